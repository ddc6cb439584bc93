/*
 * Maps Picture entities to and from the PICTURE table for greenDAO. createTable and dropTable
 * manage the schema. The two bindValues overloads write an entity's nine fields into statement
 * parameters 1 to 9. The readEntity overloads read the same fields back from the cursor columns
 * offset to offset + 8. Parameter positions, Properties ordinals and cursor offsets all follow one
 * order, so a new column must take the same place in each. updateKeyAfterInsert copies the
 * generated _id into the entity, attachEntity hands the DAO session to each attached entity, and
 * _queryCategory_Pictures lists the pictures whose CATEGORY_ID matches a value.
 */
package de.dorlatix.picturenotes;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PICTURE".
 */
public class PictureDao extends AbstractDao<Picture, Long> {

    /**
     * createTable and dropTable write the same table name out in quotes instead of using this
     * constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "PICTURE";

    /**
     * Properties of entity Picture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the bind position minus one and the cursor column minus offset, and only
         * Id is the primary key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        // Dates are stored as milliseconds since the epoch.
        public final static Property Added = new Property(4, Date.class, "added", false, "ADDED");
        public final static Property LastEdit = new Property(5, Date.class, "lastEdit", false, "LAST_EDIT");
        public final static Property ExifDateTimeOriginal = new Property(6, Date.class, "exifDateTimeOriginal", false, "EXIF_DATE_TIME_ORIGINAL");
        public final static Property Uuid = new Property(7, String.class, "uuid", false, "UUID");
        /**
         * This is the column _queryCategory_Pictures filters on.
         */
        public final static Property CategoryId = new Property(8, Long.class, "categoryId", false, "CATEGORY_ID");
    }

    /**
     * Handed to each entity in attachEntity.
     */
    private DaoSession daoSession;

    public PictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With an empty constraint the plain CREATE TABLE fails if PICTURE already exists; passing
        // true makes the call do nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EXIF_DATE_TIME_ORIGINAL came with schema version 3; PnirisDbOpenHelper adds it to older
        // tables, where it ends up as the last column. Columns are always named in queries, so
        // their order does not matter.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"ADDED\" INTEGER," + // 4: added
                "\"LAST_EDIT\" INTEGER," + // 5: lastEdit
                "\"EXIF_DATE_TIME_ORIGINAL\" INTEGER," + // 6: exifDateTimeOriginal
                "\"UUID\" TEXT," + // 7: uuid
                "\"CATEGORY_ID\" INTEGER);"); // 8: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Picture entity) {
        // clearBindings sets every parameter back to NULL first, so a null field just skips its
        // bind and is stored as NULL instead of keeping a value from an earlier use of the
        // statement.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        Date added = entity.getAdded();
        if (added != null) {
            // Dates are bound as getTime() milliseconds: a Date one second after the epoch binds
            // 1000, and readEntity turns 1000 back into that same instant.
            stmt.bindLong(5, added.getTime());
        }
 
        Date lastEdit = entity.getLastEdit();
        if (lastEdit != null) {
            stmt.bindLong(6, lastEdit.getTime());
        }
 
        Date exifDateTimeOriginal = entity.getExifDateTimeOriginal();
        if (exifDateTimeOriginal != null) {
            stmt.bindLong(7, exifDateTimeOriginal.getTime());
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(8, uuid);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(9, categoryId);
        }
    }

    /**
     * Same positions and conversions as the DatabaseStatement overload, for the Android statement
     * type; the two must stay identical or rows written through one path would differ from the
     * other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Picture entity) {
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        Date added = entity.getAdded();
        if (added != null) {
            stmt.bindLong(5, added.getTime());
        }
 
        Date lastEdit = entity.getLastEdit();
        if (lastEdit != null) {
            stmt.bindLong(6, lastEdit.getTime());
        }
 
        Date exifDateTimeOriginal = entity.getExifDateTimeOriginal();
        if (exifDateTimeOriginal != null) {
            stmt.bindLong(7, exifDateTimeOriginal.getTime());
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(8, uuid);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(9, categoryId);
        }
    }

    /**
     * Runs the base attach, then gives the entity this DAO's session so it can use that session
     * afterwards.
     */
    @Override
    protected final void attachEntity(Picture entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block in the cursor; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Picture readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so with offset 0 the name is column 1 and the
        // category id column 8. Every column goes through isNull, so SQL NULL becomes a Java null,
        // not 0 or an epoch Date.
        Picture entity = new Picture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // added
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // lastEdit
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // exifDateTimeOriginal
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uuid
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Picture entity, int offset) {
        // Refills an existing instance in place: every field is overwritten, and a NULL column
        // sets it to null instead of keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdded(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setLastEdit(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setExifDateTimeOriginal(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setUuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCategoryId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Picture entity, long rowId) {
        // The row id returned for the insert is the _id, because that column is INTEGER PRIMARY
        // KEY; writing it back lets later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Picture entity) {
        // A null entity yields a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Picture entity) {
        // An entity without an Id counts as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets update calls write changed entities back to their rows.
        return true;
    }
    
    /** Internal query to resolve the "pictures" to-many relationship of Category. */
    public List<Picture> _queryCategory_Pictures(Long categoryId) {
        // Built once; every call sets parameter 0 again, as in TagDao._queryPicture_TagList.
        synchronized (this) {
            // The categoryId passed on the very first call only fills the template condition; the
            // cached query then serves any category because the value is replaced below.
            if (category_PicturesQuery == null) {
                QueryBuilder<Picture> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CategoryId.eq(categoryId));
                category_PicturesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // cannot change the value another thread is about to run with.
        Query<Picture> query = category_PicturesQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        // Loads all matching rows at once; the list is empty when no picture carries that category
        // id.
        return query.list();
    }

    /**
     * Built lazily and guarded by the synchronized block on this DAO.
     */
    private Query<Picture> category_PicturesQuery;

}
