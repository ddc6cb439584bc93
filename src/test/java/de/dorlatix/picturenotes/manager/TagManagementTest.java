/*
 * Checks that assigning a tag or custom field by name reuses the stored entry of that name and
 * creates a new one only for an unseen name, counting the entries afterwards.
 */
package de.dorlatix.picturenotes.manager;

import de.dorlatix.picturenotes.CustomFieldAssignment;
import de.dorlatix.picturenotes.TagAssignment;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** TagManagement.assignTag and CustomFieldManagement.assignCustomField. */
@RunWith(RobolectricTestRunner.class)
public class TagManagementTest {

    /**
     * The counts of 2 assume no tags or custom fields were stored before the test.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void assignTagReusesExistingNameAndCreatesNewOne() {
        // The picture ids 1 and 2 are never added as pictures; the assignments are made by id
        // alone.
        TagAssignment first = TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), 1L, "sun");
        TagAssignment again = TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), 2L, "sun");
        TagAssignment other = TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), 1L, "sea");
        // sun on two pictures shares one tag row, while sea gets its own.
        assertEquals(first.getTagId(), again.getTagId());
        assertNotEquals(first.getTagId(), other.getTagId());
        assertEquals(2, db.getTagDao().count());
        assertEquals("sea", db.getTagDao().load(other.getTagId()).getName());
    }

    @Test
    public void assignCustomFieldReusesExistingNameAndCreatesNewOne() {
        CustomFieldAssignment first = CustomFieldManagement.assignCustomField(db.getCustomFieldDao(), db.getCustomFieldAssignmentDao(), 1L, "Place", "Berlin");
        // The field is reused though the value differs, so the value belongs to the assignment,
        // not the field.
        CustomFieldAssignment again = CustomFieldManagement.assignCustomField(db.getCustomFieldDao(), db.getCustomFieldAssignmentDao(), 2L, "Place", "Rome");
        CustomFieldAssignment other = CustomFieldManagement.assignCustomField(db.getCustomFieldDao(), db.getCustomFieldAssignmentDao(), 1L, "Person", "Ann");
        assertEquals(first.getCustomFieldId(), again.getCustomFieldId());
        assertNotEquals(first.getCustomFieldId(), other.getCustomFieldId());
        assertEquals(2, db.getCustomFieldDao().count());
        assertEquals("Person", db.getCustomFieldDao().load(other.getCustomFieldId()).getName());
    }
}
