/*
 * Plain holder for one TAG_ASSIGNMENT row, filled and read field by field by TagAssignmentDao; it
 * keeps no DAO session and has no relation getters or delete and update calls of its own.
 */
package de.dorlatix.picturenotes;

/**
 * Entity mapped to table "TAG_ASSIGNMENT". One row links one picture to one tag.
 */
public class TagAssignment {

    /**
     * All three ids are boxed, so each can be null and is then stored as SQL NULL.
     */
    private Long Id;
    private Long pictureId;
    private Long tagId;

    public TagAssignment() {
    }

    public TagAssignment(Long Id, Long pictureId, Long tagId) {
        this.Id = Id;
        this.pictureId = pictureId;
        this.tagId = tagId;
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

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

}
