/*
 * Maps Tag objects to rows of the SQLite table TAG through greenDAO, with the columns _id, NAME
 * and COLOR_RGB. The column order in createTable, the Properties indexes, the 1-based bind
 * positions in bindValues and the 0-based cursor offsets in readEntity all describe the same
 * order. They must change together. After an insert, greenDAO hands the new row id back through
 * updateKeyAfterInsert. _queryPicture_TagList lists the tags of one picture by joining through
 * TagAssignment rows, and it caches the query it builds on the first call.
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
 * DAO for table "TAG".
 */
public class TagDao extends AbstractDao<Tag, Long> {

    public static final String TABLENAME = "TAG";

    /**
     * Properties of entity Tag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column index and must match the cursor offsets in
         * readEntity; true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as primitive int, so the column is NOT NULL and is always bound and read, with
         * no null check.
         */
        public final static Property ColorRgb = new Property(2, int.class, "colorRgb", false, "COLOR_RGB");
    }

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands a null
     * session to the entity.
     */
    private DaoSession daoSession;


    public TagDao(DaoConfig config) {
        super(config);
    }
    
    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite assign the key when an insert leaves column 1 unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"NAME\" TEXT," + // 1: name
                "\"COLOR_RGB\" INTEGER NOT NULL );"); // 2: colorRgb
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Tag entity) {
        // Clearing is needed because null Id or name skip their bind calls, and without it the
        // values bound for the previous entity on this reused statement would be written instead
        // of NULL.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            // Positions are 1-based, so _id is 1, NAME is 2 and COLOR_RGB is 3, one above the
            // Properties indexes.
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getColorRgb());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Tag entity) {
        // Same binding as the DatabaseStatement overload above; the two must stay in step.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getColorRgb());
    }

    @Override
    protected final void attachEntity(Tag entity) {
        super.attachEntity(entity);
        // Each entity loaded or inserted through this DAO gets the session this DAO was created
        // with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tag readEntity(Cursor cursor, int offset) {
        // The offset lets this read a Tag whose columns start partway along a wider joined row;
        // the three columns follow in the order _id, NAME, COLOR_RGB.
        Tag entity = new Tag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2) // colorRgb
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tag entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColorRgb(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Tag entity, long rowId) {
        // The SQLite row id of the new row becomes the Tag's key, so after an insert the entity's
        // id is no longer null.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Tag entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Tag entity) {
        // Unlike getKey, this reads the id without a null check, so the entity passed in must not
        // be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tagList" to-many relationship of Picture. */
    public List<Tag> _queryPicture_TagList(Long pictureId) {
        // The lock guards only the lazy build of the shared query, so two threads cannot both
        // create it.
        synchronized (this) {
            if (picture_TagListQuery == null) {
                QueryBuilder<Tag> queryBuilder = queryBuilder();
                // Joins each Tag's primary key to TagAssignment.TagId and keeps the tags whose
                // assignment has the given PictureId.
                queryBuilder.join(TagAssignment.class, TagAssignmentDao.Properties.TagId)
                    .where(TagAssignmentDao.Properties.PictureId.eq(pictureId));
                picture_TagListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter
        // cannot disturb a caller on another thread.
        Query<Tag> query = picture_TagListQuery.forCurrentThread();
        // The pictureId baked in at build time belongs to the first caller, so parameter 0 is set
        // again on every call.
        query.setParameter(0, pictureId);
        return query.list();
    }

    /**
     * Built on the first _queryPicture_TagList call and reused after that.
     */
    private Query<Tag> picture_TagListQuery;

}
