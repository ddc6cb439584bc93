/*
 * Exercises the picture editor on one picture set up with category Home, tag "a" and custom field
 * Place=Harbour, plus a second category, Work, that exists only to be reused. Each test opens the
 * editor through open and types into the four text fields. It may edit custom field rows, then
 * saves through save, which requires RESULT_OK. Results are compared with the database through
 * stored and with the JPEG's EXIF description.
 */
package de.dorlatix.picturenotes.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static de.dorlatix.picturenotes.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureEditActivityTest {

    private Picture picture;

    @Before
    public void setUp() throws Exception {
        // From here on two categories exist, which the count of 2 in the second test relies on.
        category("Work", null);
        picture = picture("old", category("Home", null));
        tag(picture, "a", "Place", "Harbour");
    }

    /** Opens the screen for the picture and types the texts into name, description, category and tags. */
    private PictureEditActivity open(String... texts) {
        PictureEditActivity edit = Robolectric.buildActivity(PictureEditActivity.class, new Intent(app(), PictureEditActivity.class)
                .putExtra(PictureDetailActivity.EDIT_PIC_ID, picture.getId())).setup().get();
        // Positions follow the varargs order name, description, category, tags; a null entry
        // leaves that field as the editor filled it, and passing fewer texts leaves the remaining
        // fields untouched.
        int[] fields = {R.id.et_name, R.id.et_description, R.id.et_category, R.id.et_tags};
        for (int i = 0; i < texts.length; i++)
            if (texts[i] != null)
                ((TextView) edit.findViewById(fields[i])).setText(texts[i]);
        return edit;
    }

    /** The name (0) or value (1) box of a custom field row, counted from the first one. */
    private static TextView customField(Activity edit, int row, int box) {
        ViewGroup form = edit.findViewById(R.id.edit_linear_layout);
        // The first four children of the form are taken as the fixed fields, so custom rows start
        // at child 4; any view added before them shifts every row index.
        return (TextView) ((ViewGroup) form.getChildAt(4 + row)).getChildAt(box);
    }

    private static void save(Activity edit) {
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    private String exifDescription() throws Exception {
        return new ExifInterface(picture.getPath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
    }

    @Test
    public void everyFieldIsSavedAndTheExifDescriptionWritten() throws Exception {
        // Turns EXIF writing on; commit is synchronous, so the value is stored before the editor
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.pref_key_exif_write), true).commit();
        PictureEditActivity edit = open("new", "by the sea", "Garden", "b, a, c");
        assertEquals("Place", customField(edit, 0, 0).getText().toString());
        // Emptying the value of the existing Place row removes that field, as the stored result
        // lists only Weather.
        customField(edit, 0, 1).setText("");
        edit.findViewById(R.id.bt_add_custom_field).performClick();
        customField(edit, 1, 0).setText("Weather");
        customField(edit, 1, 1).setText("sunny");
        save(edit);
        // Tags keep the typed order, b before a, and the existing tag "a" appears only once.
        assertEquals("new/by the sea/Garden/[b, a, c]/[Weather=sunny]", stored(picture));
        assertEquals("by the sea", exifDescription());
    }

    @Test
    public void knownCategoryIsReusedEmptyOneClearsAndNoExifWithoutThePreference() throws Exception {
        // Typing the existing name Work reuses that category, so the count stays at two; with the
        // EXIF preference unset, no description reaches the file.
        save(open(null, "kept", "Work"));
        assertEquals("old/kept/Work/[a]/[Place=Harbour]", stored(picture));
        assertEquals(2, new DatabaseHelper(app()).getCategoryDao().count());
        assertNull(exifDescription());

        // A category of only a space and an empty tags field clear both, while the null entries
        // keep the loaded name and description, and the custom field stays.
        save(open(null, null, " ", ""));
        assertEquals("old/kept/null/[]/[Place=Harbour]", stored(picture));
    }
}
