/*
 * Holds one SYNC_PAIR row as a plain object whose fields SyncPairDao fills in constructor order.
 * Once the DAO attaches it, __setDaoSession stores the session and looks up the SyncPairDao.
 * getCategory, delete and update rely on those two, and on a detached instance they throw a
 * DaoException. The category is loaded lazily and cached together with the key it was loaded for.
 */
package de.dorlatix.picturenotes;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "SYNC_PAIR". pictureDiscoveryEnabled and enabled came with schema
 * version 4; pairs stored before it read false for both.
 */
public class SyncPair {

    private Long Id;
    private String name;
    /**
     * Stored in a NOT NULL column, so it is a primitive and always written; a new instance starts
     * at 0.
     */
    private int type;
    private Long categoryId;
    private String host;
    private String username;
    private String password;
    private String remotePath;
    /**
     * This and pictureDownloadDisabled are primitives for NOT NULL columns and start out false.
     */
    private boolean recursive;
    private boolean pictureDownloadDisabled;
    /**
     * Boxed, so an unsaved pair can hold null; SyncPairDao stores null as SQL NULL but reads NULL
     * back as false.
     */
    private Boolean pictureDiscoveryEnabled;
    private Boolean enabled;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SyncPairDao myDao;

    /**
     * Cached result of getCategory, valid only while category__resolvedKey equals categoryId.
     */
    private Category category;
    /**
     * Key the cached category was loaded for; null means nothing resolved yet or a null key.
     */
    private Long category__resolvedKey;

    public SyncPair() {
    }

    public SyncPair(Long Id, String name, int type, Long categoryId, String host, String username, String password, String remotePath, boolean recursive, boolean pictureDownloadDisabled, Boolean pictureDiscoveryEnabled, Boolean enabled) {
        this.Id = Id;
        this.name = name;
        this.type = type;
        this.categoryId = categoryId;
        this.host = host;
        this.username = username;
        this.password = password;
        this.remotePath = remotePath;
        this.recursive = recursive;
        this.pictureDownloadDisabled = pictureDownloadDisabled;
        this.pictureDiscoveryEnabled = pictureDiscoveryEnabled;
        this.enabled = enabled;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields become null, and delete and update then
        // throw.
        myDao = daoSession != null ? daoSession.getSyncPairDao() : null;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean getPictureDownloadDisabled() {
        return pictureDownloadDisabled;
    }

    public void setPictureDownloadDisabled(boolean pictureDownloadDisabled) {
        this.pictureDownloadDisabled = pictureDownloadDisabled;
    }

    public Boolean getPictureDiscoveryEnabled() {
        return pictureDiscoveryEnabled;
    }

    public void setPictureDiscoveryEnabled(Boolean pictureDiscoveryEnabled) {
        this.pictureDiscoveryEnabled = pictureDiscoveryEnabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * To-one relationship, resolved on first access and again after categoryId changed. A null
     * categoryId gives null.
     */
    public Category getCategory() {
        Long __key = this.categoryId;
        // With a null categoryId the resolved key stays null, so every such call loads again
        // instead of using the cache; a cached category is still returned after detaching as long
        // as the key matches.
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryDao targetDao = daoSession.getCategoryDao();
            // load returns null when no CATEGORY row has that id.
            Category categoryNew = targetDao.load(__key);
            // Category and key are set together under the lock so both change as one step.
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so an instance created with new and never attached
        // fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Same check as delete; update writes every column of this entity to the row with its Id.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

}
