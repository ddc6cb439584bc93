/*
 * Maps SyncPair entities to and from the SYNC_PAIR table for greenDAO. createTable and dropTable
 * manage the schema. The two bindValues overloads write the twelve fields into statement
 * parameters 1 to 12, turning booleans into 0 or 1. The readEntity overloads read them back from
 * the cursor columns offset to offset + 11. Parameter positions, Properties ordinals and cursor
 * offsets share one order, so a new column must take the same place in each. updateKeyAfterInsert
 * copies the generated _id into the entity, and attachEntity gives the DAO session that SyncPair's
 * getCategory, delete and update depend on.
 */
package de.dorlatix.picturenotes;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYNC_PAIR".
 */
public class SyncPairDao extends AbstractDao<SyncPair, Long> {

    /**
     * createTable and dropTable write this name out in quotes, so a rename has to touch all three
     * places.
     */
    public static final String TABLENAME = "SYNC_PAIR";

    /**
     * Properties of entity SyncPair.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the bind position minus one and the cursor column minus offset; only Id
         * is the primary key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Type, Recursive and PictureDownloadDisabled use primitive classes, matching their NOT
         * NULL columns and their unconditional binds.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property CategoryId = new Property(3, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property Host = new Property(4, String.class, "host", false, "HOST");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property RemotePath = new Property(7, String.class, "remotePath", false, "REMOTE_PATH");
        public final static Property Recursive = new Property(8, boolean.class, "recursive", false, "RECURSIVE");
        public final static Property PictureDownloadDisabled = new Property(9, boolean.class, "pictureDownloadDisabled", false, "PICTURE_DOWNLOAD_DISABLED");
        // The last two came with schema version 4 and are NULL in rows stored before it.
        public final static Property PictureDiscoveryEnabled = new Property(10, Boolean.class, "pictureDiscoveryEnabled", false, "PICTURE_DISCOVERY_ENABLED");
        public final static Property Enabled = new Property(11, Boolean.class, "enabled", false, "ENABLED");
    }

    /**
     * Handed to each SyncPair in attachEntity.
     */
    private DaoSession daoSession;


    public SyncPairDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With an empty constraint the plain CREATE TABLE fails if SYNC_PAIR already exists; true
        // makes the call do nothing then.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0 or 1. PICTURE_DISCOVERY_ENABLED and ENABLED stay
        // nullable, like the columns PnirisDbOpenHelper adds to older tables.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_PAIR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"CATEGORY_ID\" INTEGER," + // 3: categoryId
                "\"HOST\" TEXT," + // 4: host
                "\"USERNAME\" TEXT," + // 5: username
                "\"PASSWORD\" TEXT," + // 6: password
                "\"REMOTE_PATH\" TEXT," + // 7: remotePath
                "\"RECURSIVE\" INTEGER NOT NULL ," + // 8: recursive
                "\"PICTURE_DOWNLOAD_DISABLED\" INTEGER NOT NULL ," + // 9: pictureDownloadDisabled
                "\"PICTURE_DISCOVERY_ENABLED\" INTEGER," + // 10: pictureDiscoveryEnabled
                "\"ENABLED\" INTEGER);"); // 11: enabled
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNC_PAIR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncPair entity) {
        // Every parameter starts as NULL, so skipped binds below store NULL instead of a value
        // from an earlier use of the statement.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // type is a primitive and always bound, so the NOT NULL TYPE column never gets NULL here;
        // a fresh SyncPair stores 0.
        stmt.bindLong(3, entity.getType());
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(4, categoryId);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(5, host);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }
 
        String remotePath = entity.getRemotePath();
        if (remotePath != null) {
            stmt.bindString(8, remotePath);
        }
        // Always bound, as 1 for true and 0 for false, to satisfy the NOT NULL columns.
        stmt.bindLong(9, entity.getRecursive() ? 1L: 0L);
        stmt.bindLong(10, entity.getPictureDownloadDisabled() ? 1L: 0L);
 
        // A null flag leaves parameter 11 NULL; true binds 1, false binds 0.
        Boolean pictureDiscoveryEnabled = entity.getPictureDiscoveryEnabled();
        if (pictureDiscoveryEnabled != null) {
            stmt.bindLong(11, pictureDiscoveryEnabled ? 1L: 0L);
        }
 
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            stmt.bindLong(12, enabled ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncPair entity) {
        // Same positions and conversions as the DatabaseStatement overload; the two must stay
        // identical or rows would differ by write path.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getType());
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(4, categoryId);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(5, host);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }
 
        String remotePath = entity.getRemotePath();
        if (remotePath != null) {
            stmt.bindString(8, remotePath);
        }
        stmt.bindLong(9, entity.getRecursive() ? 1L: 0L);
        stmt.bindLong(10, entity.getPictureDownloadDisabled() ? 1L: 0L);
 
        Boolean pictureDiscoveryEnabled = entity.getPictureDiscoveryEnabled();
        if (pictureDiscoveryEnabled != null) {
            stmt.bindLong(11, pictureDiscoveryEnabled ? 1L: 0L);
        }
 
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            stmt.bindLong(12, enabled ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(SyncPair entity) {
        super.attachEntity(entity);
        // Base attach first, then the session that SyncPair needs for getCategory, delete and
        // update.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SyncPair readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal. Text and id columns go through isNull, but type
        // and the four flags do not: getInt and getShort give 0 for NULL, so the flags read false,
        // and any non-zero value such as 1 reads true.
        SyncPair entity = new SyncPair( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // categoryId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // host
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // password
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remotePath
            cursor.getShort(offset + 8) != 0, // recursive
            cursor.getShort(offset + 9) != 0, // pictureDownloadDisabled
            cursor.getShort(offset + 10) != 0, // pictureDiscoveryEnabled
            cursor.getShort(offset + 11) != 0 // enabled
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SyncPair entity, int offset) {
        // Refills an existing instance in place, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setCategoryId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setHost(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemotePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRecursive(cursor.getShort(offset + 8) != 0);
        entity.setPictureDownloadDisabled(cursor.getShort(offset + 9) != 0);
        // Unlike the text and id fields above, these two never become null here: a NULL column
        // sets false.
        entity.setPictureDiscoveryEnabled(cursor.getShort(offset + 10) != 0);
        entity.setEnabled(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SyncPair entity, long rowId) {
        // The returned row id is the _id because that column is INTEGER PRIMARY KEY, so later
        // update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SyncPair entity) {
        // A null entity yields a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SyncPair entity) {
        // An entity without an Id counts as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets update calls write changed pairs back.
        return true;
    }
    
}
