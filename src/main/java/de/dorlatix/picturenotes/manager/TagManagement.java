package de.dorlatix.picturenotes.manager;

import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.TagAssignment;
import de.dorlatix.picturenotes.TagAssignmentDao;
import de.dorlatix.picturenotes.TagDao;

import java.util.List;

/**
 * Provides a set of tools and functions for tag management
 */
public class TagManagement {

    /**
     * Will create a new {@link Tag} in database if it not exists and assigns it to the picture. Existing {@link Tag} will be reused for a new {@link TagAssignment}
     * @param tagDao
     * @param tagAssignmentDao
     * @param pictureId
     * @param tagName
     * @return concrete {@link TagAssignment}
     */
    public static TagAssignment assignTag(TagDao tagDao, TagAssignmentDao tagAssignmentDao, long pictureId, String tagName) {
        List<Tag> tags;
        Tag tag;

        // Tags are matched by exact name, and the first hit is reused.
        tags = tagDao.queryBuilder().where(TagDao.Properties.Name.eq(tagName)).list();
        if (tags.size() > 0) {
            tag = tags.get(0);
        } else {
            tag = new Tag();
            tag.setName(tagName);
            // greenDAO's insert fills in the new tag's id, which the assignment below needs.
            tagDao.insert(tag);
        }

        TagAssignment tagAssignment;
        // A new assignment is inserted on every call without checking for an existing one, so
        // callers clear old assignments first.
        tagAssignment = new TagAssignment();
        tagAssignment.setPictureId(pictureId);
        tagAssignment.setTagId(tag.getId());
        tagAssignmentDao.insert(tagAssignment);

        return tagAssignment;
    }
}
