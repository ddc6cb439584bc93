/*
 * Reads and writes CustomFieldAssignment rows of CUSTOM_FIELD_ASSIGNMENT for greenDAO. The
 * bindValues pair copies the four fields into a statement for insert or update, and the readEntity
 * pair and readKey copy cursor columns back. attachEntity gives each entity the session, so
 * getCustomField can resolve its field. _queryPicture_CustomFieldAssignmentList serves a picture's
 * assignment list from one compiled query per DAO. PICTURE_ID and CUSTOM_FIELD_ID are plain
 * INTEGER columns, so the database does not check that they name existing rows.
 */
package de.dorlatix.picturenotes;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "CUSTOM_FIELD_ASSIGNMENT".
 */
public class CustomFieldAssignmentDao extends AbstractDao<CustomFieldAssignment, Long> {

    public static final String TABLENAME = "CUSTOM_FIELD_ASSIGNMENT";

    /**
     * Properties of entity CustomFieldAssignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets of the columns; each statement index in
         * bindValues is the ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property PictureId = new Property(1, Long.class, "pictureId", false, "PICTURE_ID");
        public final static Property CustomFieldId = new Property(2, Long.class, "customFieldId", false, "CUSTOM_FIELD_ID");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    }

    /**
     * Kept only so attachEntity can give each assignment the session that getCustomField uses.
     */
    private DaoSession daoSession;


    public CustomFieldAssignmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists chooses between silently keeping an existing table and failing on it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_FIELD_ASSIGNMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"PICTURE_ID\" INTEGER," + // 1: pictureId
                "\"CUSTOM_FIELD_ID\" INTEGER," + // 2: customFieldId
                "\"VALUE\" TEXT);"); // 3: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_FIELD_ASSIGNMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomFieldAssignment entity) {
        // The statement is reused, so clearing the old bindings makes each null field NULL.
        // Without it, an assignment with a null value inserted after one holding "red" would store
        // "red".
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            // Indexes 1 to 4 follow the CREATE TABLE column order Id, pictureId, customFieldId,
            // value. A null Id leaves _id to AUTOINCREMENT.
            stmt.bindLong(1, Id);
        }
 
        Long pictureId = entity.getPictureId();
        if (pictureId != null) {
            stmt.bindLong(2, pictureId);
        }
 
        Long customFieldId = entity.getCustomFieldId();
        if (customFieldId != null) {
            stmt.bindLong(3, customFieldId);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomFieldAssignment entity) {
        // Same binding for a plain Android SQLiteStatement; the two overloads must keep the same
        // indexes.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        Long pictureId = entity.getPictureId();
        if (pictureId != null) {
            stmt.bindLong(2, pictureId);
        }
 
        Long customFieldId = entity.getCustomFieldId();
        if (customFieldId != null) {
            stmt.bindLong(3, customFieldId);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    @Override
    protected final void attachEntity(CustomFieldAssignment entity) {
        super.attachEntity(entity);
        // Without this, getCustomField on an assignment read by this DAO throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomFieldAssignment readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal; for example, offset 4 reads Id from 4,
        // pictureId from 5, customFieldId from 6 and value from 7. SQL NULL becomes null.
        CustomFieldAssignment entity = new CustomFieldAssignment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // pictureId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // customFieldId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomFieldAssignment entity, int offset) {
        // Updates an existing instance in place, keeping every reference to it current. The cached
        // CustomField is not dropped here; getCustomField reloads only when customFieldId changed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPictureId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCustomFieldId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CustomFieldAssignment entity, long rowId) {
        // For an INTEGER PRIMARY KEY, SQLite's rowid is the _id, so the inserted row id becomes
        // the entity's Id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomFieldAssignment entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CustomFieldAssignment entity) {
        // A null Id marks an assignment not yet stored; the entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "customFieldAssignmentList" to-many relationship of Picture. */
    public List<CustomFieldAssignment> _queryPicture_CustomFieldAssignmentList(Long pictureId) {
        // Built once; every call sets parameter 0 again, as in TagDao._queryPicture_TagList.
        synchronized (this) {
            // Built once under the lock; the pictureId given on this first call only fills
            // placeholder 0.
            if (picture_CustomFieldAssignmentListQuery == null) {
                QueryBuilder<CustomFieldAssignment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PictureId.eq(pictureId));
                picture_CustomFieldAssignmentListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy of the compiled query, so setting the parameter cannot
        // affect another thread's run.
        Query<CustomFieldAssignment> query = picture_CustomFieldAssignmentListQuery.forCurrentThread();
        query.setParameter(0, pictureId);
        // Returns that picture's assignments in the database's row order, since the query sets no
        // ORDER BY, or an empty list when the picture has none.
        return query.list();
    }

    /**
     * Cached per DAO instance and so per session; null until the first lookup.
     */
    private Query<CustomFieldAssignment> picture_CustomFieldAssignmentListQuery;

}
