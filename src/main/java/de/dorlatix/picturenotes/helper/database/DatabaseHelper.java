/*
 * Opens the "picture-db" database through PnirisDbOpenHelper, wraps it in a greenDAO DaoMaster and
 * DaoSession, and caches one DAO per entity for callers. The constructor does all of this, so each
 * instance owns its own open helper and session. refreshDao clears that session and reads the DAOs
 * again.
 */
package de.dorlatix.picturenotes.helper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.dorlatix.picturenotes.CategoryDao;
import de.dorlatix.picturenotes.CustomFieldAssignmentDao;
import de.dorlatix.picturenotes.CustomFieldDao;
import de.dorlatix.picturenotes.DaoMaster;
import de.dorlatix.picturenotes.DaoSession;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.SyncPairDao;
import de.dorlatix.picturenotes.TagAssignmentDao;
import de.dorlatix.picturenotes.TagDao;

public class DatabaseHelper {
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private PictureDao pictureDao;
    private CategoryDao categoryDao;
    private TagDao tagDao;
    private TagAssignmentDao tagAssignmentDao;
    private CustomFieldDao customFieldDao;
    private CustomFieldAssignmentDao customFieldAssignmentDao;
    private SyncPairDao syncPairDao;
    private PnirisDbOpenHelper helper;

    public DatabaseHelper(Context context) {
        initDao(context);
    }

    private void initDao(Context context) {
        helper = new PnirisDbOpenHelper(context, "picture-db", null);
        // Getting the writable database first runs table creation or PnirisDbOpenHelper.onUpgrade
        // when the stored schema is missing or older, so the DAOs are built against the migrated
        // schema.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        // This must follow newSession, because getDaos returns early and leaves every DAO field
        // null while the session is null.
        getDaos();
    }

    private void getDaos() {
        if (daoSession == null)
            return;
        pictureDao = daoSession.getPictureDao();
        categoryDao = daoSession.getCategoryDao();
        tagDao = daoSession.getTagDao();
        tagAssignmentDao = daoSession.getTagAssignmentDao();
        customFieldDao = daoSession.getCustomFieldDao();
        customFieldAssignmentDao = daoSession.getCustomFieldAssignmentDao();
        syncPairDao = daoSession.getSyncPairDao();
    }

    public void refreshDao() {
        // Clearing the session drops the entities greenDAO has cached, so later queries load rows
        // from the database instead of returning objects kept from earlier reads.
        daoSession.clear();
        getDaos();
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public PictureDao getPictureDao() {
        return pictureDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public TagAssignmentDao getTagAssignmentDao() {
        return tagAssignmentDao;
    }

    public CustomFieldDao getCustomFieldDao() {
        return customFieldDao;
    }

    public CustomFieldAssignmentDao getCustomFieldAssignmentDao() {
        return customFieldAssignmentDao;
    }

    public SyncPairDao getSyncPairDao() {
        return syncPairDao;
    }
}
