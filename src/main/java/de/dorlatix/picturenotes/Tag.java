package de.dorlatix.picturenotes;

/**
 * Entity mapped to table "TAG".
 */
public class Tag {

    private Long Id;
    private String name;
    private int colorRgb;

    /** Set by TagDao when the entity is loaded or inserted. */
    private transient DaoSession daoSession;

    public Tag() {
    }

    public Tag(Long Id, String name, int colorRgb) {
        this.Id = Id;
        this.name = name;
        this.colorRgb = colorRgb;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColorRgb() {
        return colorRgb;
    }

    public void setColorRgb(int colorRgb) {
        this.colorRgb = colorRgb;
    }

}
