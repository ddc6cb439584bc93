/*
 * Checks that a picture loaded through one DatabaseHelper picks up the name, category, tag and
 * custom field that a second DatabaseHelper on the same context saved later. The first helper
 * loads the picture while it is still bare. The second edits it through its own DAOs. Only then
 * are the first helper's DAO and the loaded entity refreshed.
 */
package de.dorlatix.picturenotes;

import android.content.Context;

import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.CustomFieldManagement;
import de.dorlatix.picturenotes.manager.PictureManagement;
import de.dorlatix.picturenotes.manager.TagManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    /** As PictureDetailActivity.loadPictureData shows what the edit screen saved. */
    @Test
    public void refreshShowsWhatAnotherHelperSaved() {
        Context context = RuntimeEnvironment.getApplication();
        // The category id -1 leaves the new picture without a category, which the null check below
        // relies on; no file needs to exist at the path.
        long id = new PictureManagement(context).addPictureToDb("old", "/none/p.jpg", -1L).getId();
        DatabaseHelper shown = new DatabaseHelper(context);
        Picture picture = shown.getPictureDao().load(id);
        // The empty lists and null category are read before the edit, so the later asserts show
        // that refreshing replaces relations that were already loaded.
        assertTrue(picture.getTagList().isEmpty());
        assertTrue(picture.getCustomFieldAssignmentList().isEmpty());
        assertNull(picture.getCategory());

        DatabaseHelper edit = new DatabaseHelper(context);
        Picture edited = edit.getPictureDao().load(id);
        Category category = new Category();
        category.setName("Holiday");
        edit.getCategoryDao().insert(category);
        edited.setName("new");
        // The id is read after the insert so that the picture points at the stored row.
        edited.setCategoryId(category.getId());
        edited.update();
        TagManagement.assignTag(edit.getTagDao(), edit.getTagAssignmentDao(), id, "sun");
        CustomFieldManagement.assignCustomField(edit.getCustomFieldDao(), edit.getCustomFieldAssignmentDao(), id, "Place", "Rome");

        shown.refreshDao();
        picture.refresh();
        assertEquals("new", picture.getName());
        assertEquals("Holiday", picture.getCategory().getName());
        assertEquals("sun", picture.getTagList().get(0).getName());
        assertEquals("Rome", picture.getCustomFieldAssignmentList().get(0).getValue());
        assertEquals("Place", picture.getCustomFieldAssignmentList().get(0).getCustomField().getName());
    }
}
