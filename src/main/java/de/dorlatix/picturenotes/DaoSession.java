/*
 * Builds one set of DAOs that share a database and give each entity type an identity scope of the
 * chosen type. The constructor clones each config from the master's map, gives it a new scope,
 * creates the DAO with this session and registers it by entity class. Entities reach these DAOs
 * through the getters after __setDaoSession. clear() empties all seven scopes at once.
 */
package de.dorlatix.picturenotes;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * The cloned configs are kept so clear() can reach each DAO's identity scope later.
     */
    private final DaoConfig pictureDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig tagAssignmentDaoConfig;
    private final DaoConfig customFieldDaoConfig;
    private final DaoConfig customFieldAssignmentDaoConfig;
    private final DaoConfig syncPairDaoConfig;

    /**
     * One DAO per entity type for the whole session; each getter returns the same instance on
     * every call.
     */
    private final PictureDao pictureDao;
    private final CategoryDao categoryDao;
    private final TagDao tagDao;
    private final TagAssignmentDao tagAssignmentDao;
    private final CustomFieldDao customFieldDao;
    private final CustomFieldAssignmentDao customFieldAssignmentDao;
    private final SyncPairDao syncPairDao;

    /**
     * daoConfigMap must hold an entry for each of the seven DAO classes; a missing one makes get
     * return null, and clone then throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Every session clones the master's configs, so each session has its own identity scope.
        pictureDaoConfig = daoConfigMap.get(PictureDao.class).clone();
        // With IdentityScopeType.Session a row loaded twice in this session gives the same object;
        // with None no scope is created and each load builds a new object.
        pictureDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        tagAssignmentDaoConfig = daoConfigMap.get(TagAssignmentDao.class).clone();
        tagAssignmentDaoConfig.initIdentityScope(type);

        customFieldDaoConfig = daoConfigMap.get(CustomFieldDao.class).clone();
        customFieldDaoConfig.initIdentityScope(type);

        customFieldAssignmentDaoConfig = daoConfigMap.get(CustomFieldAssignmentDao.class).clone();
        customFieldAssignmentDaoConfig.initIdentityScope(type);

        syncPairDaoConfig = daoConfigMap.get(SyncPairDao.class).clone();
        syncPairDaoConfig.initIdentityScope(type);

        // The DAOs are created after their configs, since each constructor takes its prepared
        // config and this session. That session is what attachEntity later hands to Category,
        // Picture and CustomFieldAssignment objects.
        pictureDao = new PictureDao(pictureDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        tagAssignmentDao = new TagAssignmentDao(tagAssignmentDaoConfig, this);
        customFieldDao = new CustomFieldDao(customFieldDaoConfig, this);
        customFieldAssignmentDao = new CustomFieldAssignmentDao(customFieldAssignmentDaoConfig, this);
        syncPairDao = new SyncPairDao(syncPairDaoConfig, this);

        // Registering by entity class lets query joins find the DAO of the joined entity.
        registerDao(Picture.class, pictureDao);
        registerDao(Category.class, categoryDao);
        registerDao(Tag.class, tagDao);
        registerDao(TagAssignment.class, tagAssignmentDao);
        registerDao(CustomField.class, customFieldDao);
        registerDao(CustomFieldAssignment.class, customFieldAssignmentDao);
        registerDao(SyncPair.class, syncPairDao);
    }
    
    /**
     * Empties every identity scope of this session. Entities already handed out stay usable, but
     * later queries build new ones from the database.
     */
    public void clear() {
        // Only cached objects are dropped; the DAOs and their compiled relation queries stay in
        // place.
        pictureDaoConfig.clearIdentityScope();
        categoryDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
        tagAssignmentDaoConfig.clearIdentityScope();
        customFieldDaoConfig.clearIdentityScope();
        customFieldAssignmentDaoConfig.clearIdentityScope();
        syncPairDaoConfig.clearIdentityScope();
    }

    /**
     * Entities call this from __setDaoSession and their lazy getters, so it must return the DAO
     * bound to this session.
     */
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
