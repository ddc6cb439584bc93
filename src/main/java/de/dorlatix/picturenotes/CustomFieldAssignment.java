/*
 * Entity for one CUSTOM_FIELD_ASSIGNMENT row, linking a picture id and a custom field id to a text
 * value. The DAO attaches the session, which getCustomField needs in order to load the CustomField
 * named by customFieldId. The loaded field is cached together with the key it was loaded for.
 */
package de.dorlatix.picturenotes;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "CUSTOM_FIELD_ASSIGNMENT". One row holds the value of one custom field
 * for one picture.
 */
public class CustomFieldAssignment {

    private Long Id;
    private Long pictureId;
    private Long customFieldId;
    private String value;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private CustomField customField;
    /**
     * Key the cached customField was loaded for. Null means nothing is loaded yet; a different
     * customFieldId makes the next getCustomField load again.
     */
    private Long customField__resolvedKey;

    public CustomFieldAssignment() {
    }

    public CustomFieldAssignment(Long Id, Long pictureId, Long customFieldId, String value) {
        this.Id = Id;
        this.pictureId = pictureId;
        this.customFieldId = customFieldId;
        this.value = value;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public Long getPictureId() {
        return pictureId;
    }

    public void setPictureId(Long pictureId) {
        this.pictureId = pictureId;
    }

    public Long getCustomFieldId() {
        return customFieldId;
    }

    public void setCustomFieldId(Long customFieldId) {
        this.customFieldId = customFieldId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** To-one relationship, resolved on first access and again after customFieldId changed. */
    public CustomField getCustomField() {
        Long __key = this.customFieldId;
        // Comparing with the current customFieldId means setCustomFieldId(5) after a load for 3
        // leads to a load for 5. When customFieldId is null the stored key is null as well, so
        // this check holds on every call and load runs each time.
        if (customField__resolvedKey == null || !customField__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomFieldDao targetDao = daoSession.getCustomFieldDao();
            CustomField customFieldNew = targetDao.load(__key);
            synchronized (this) {
                // Object and key are set together under the lock, so they describe the same load.
                customField = customFieldNew;
                customField__resolvedKey = __key;
            }
        }
        return customField;
    }

}
