package de.dorlatix.picturenotes;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "PICTURE". A null categoryId places the picture at the root.
 */
public class Picture {

    private Long Id;
    private String name;
    private String path;
    private String description;
    private Date added;
    private Date lastEdit;
    private Date exifDateTimeOriginal;
    private String uuid;
    private Long categoryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PictureDao myDao;

    private Category category;
    private Long category__resolvedKey;

    private List<Tag> tagList;
    private List<CustomFieldAssignment> customFieldAssignmentList;

    public Picture() {
    }

    public Picture(Long Id, String name, String path, String description, Date added, Date lastEdit, Date exifDateTimeOriginal, String uuid, Long categoryId) {
        this.Id = Id;
        this.name = name;
        this.path = path;
        this.description = description;
        this.added = added;
        this.lastEdit = lastEdit;
        this.exifDateTimeOriginal = exifDateTimeOriginal;
        this.uuid = uuid;
        this.categoryId = categoryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPictureDao() : null;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getAdded() {
        return added;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

    public Date getLastEdit() {
        return lastEdit;
    }

    public void setLastEdit(Date lastEdit) {
        this.lastEdit = lastEdit;
    }

    public Date getExifDateTimeOriginal() {
        return exifDateTimeOriginal;
    }

    public void setExifDateTimeOriginal(Date exifDateTimeOriginal) {
        this.exifDateTimeOriginal = exifDateTimeOriginal;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * To-one relationship, resolved on first access and again after categoryId changed. A null
     * categoryId gives null.
     */
    public Category getCategory() {
        Long __key = this.categoryId;
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryDao targetDao = daoSession.getCategoryDao();
            Category categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    /**
     * To-many relationship through TagAssignment, resolved on first access. The list is kept until
     * refresh().
     */
    public List<Tag> getTagList() {
        if (tagList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TagDao targetDao = daoSession.getTagDao();
            List<Tag> tagListNew = targetDao._queryPicture_TagList(Id);
            synchronized (this) {
                if(tagList == null) {
                    tagList = tagListNew;
                }
            }
        }
        return tagList;
    }

    /**
     * To-many relationship, resolved on first access. The list is kept until refresh().
     */
    public List<CustomFieldAssignment> getCustomFieldAssignmentList() {
        if (customFieldAssignmentList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomFieldAssignmentDao targetDao = daoSession.getCustomFieldAssignmentDao();
            List<CustomFieldAssignment> customFieldAssignmentListNew = targetDao._queryPicture_CustomFieldAssignmentList(Id);
            synchronized (this) {
                if(customFieldAssignmentList == null) {
                    customFieldAssignmentList = customFieldAssignmentListNew;
                }
            }
        }
        return customFieldAssignmentList;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Reloads the columns from the database and drops the cached category, tag list and custom
     * field assignments, so the next get call queries them again. That way tags and custom fields
     * saved through another session appear too. For fresh related entities the session's
     * identity scope has to be cleared first (DatabaseHelper.refreshDao).
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
        synchronized (this) {
            category = null;
            category__resolvedKey = null;
            tagList = null;
            customFieldAssignmentList = null;
        }
    }

}
