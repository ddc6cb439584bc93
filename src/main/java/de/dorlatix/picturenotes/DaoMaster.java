package de.dorlatix.picturenotes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * A change of the schema needs a higher version here and a migration in PnirisDbOpenHelper.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PictureDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        TagAssignmentDao.createTable(db, ifNotExists);
        CustomFieldDao.createTable(db, ifNotExists);
        CustomFieldAssignmentDao.createTable(db, ifNotExists);
        SyncPairDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        PictureDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        TagAssignmentDao.dropTable(db, ifExists);
        CustomFieldDao.dropTable(db, ifExists);
        CustomFieldAssignmentDao.dropTable(db, ifExists);
        SyncPairDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered DAO class gets a DaoConfig, read from its TABLENAME and Properties.
        registerDaoClass(PictureDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(TagAssignmentDao.class);
        registerDaoClass(CustomFieldDao.class);
        registerDaoClass(CustomFieldAssignmentDao.class);
        registerDaoClass(SyncPairDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. Subclasses
     * decide what an upgrade does.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A new database gets every table at the current version, so no migration runs on it.
            createAllTables(db, false);
        }
    }

}
