/*
 * Tests the screen that writes the same name, description, category and tags to several pictures
 * at once, opened with the ids of the two pictures from setUp. open fills the four fields, save
 * taps save and expects the screen to finish, and stored reads each picture back from the
 * database. One test fills the fields from a simulated speech result. The other checks that
 * categories are reused and that blank fields leave pictures unchanged.
 */
package de.dorlatix.picturenotes.activity;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.CategoryManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static de.dorlatix.picturenotes.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavePictureActivityTest {

    private Picture one, two;

    @Before
    public void setUp() throws Exception {
        one = picture("one", category("Holidays", null));
        two = picture("two", null);
    }

    /** Opens the screen for both pictures, types the texts into the fields and saves. */
    private SavePictureActivity open(String... texts) {
        // The extra key must match the one the screen reads; the detail screen test checks the
        // same key on the intent it starts.
        SavePictureActivity save = Robolectric.buildActivity(SavePictureActivity.class, new Intent(app(), SavePictureActivity.class)
                .putExtra("INTENT_EXTRA_PICTURE_ID_ARRAY", new long[]{one.getId(), two.getId()})).setup().get();
        int[] fields = {R.id.et_save_name, R.id.et_save_description, R.id.et_save_category, R.id.et_save_tags};
        // Unlike in the editor test, every given text is set, including empty strings.
        for (int i = 0; i < texts.length; i++)
            ((TextView) save.findViewById(fields[i])).setText(texts[i]);
        return save;
    }

    private static void save(Activity save) {
        shadowOf(save).clickMenuItem(R.id.action_save);
        assertTrue(save.isFinishing());
    }

    @Test
    public void spokenFieldsReachEveryPicture() {
        SavePictureActivity save = open();
        // A drawable in the first slider child shows that the pictures were loaded into the
        // preview.
        assertNotNull(((ImageView) ((ViewGroup) save.findViewById(R.id.slider_save)).getChildAt(0)).getDrawable());
        save.findViewById(R.id.bt_save_speech).performClick();
        ShadowActivity shadow = shadowOf(save);
        Intent speech = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // The recognizer result lists candidates best first; only the first is used, split at the
        // spoken words Description, Category and Tags into the fields, with the tag words joined
        // by a comma.
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("Beach day Description hot sun Category Summer Tags sun sea", "worse guess"));
        shadow.receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("sun, sea", ((TextView) save.findViewById(R.id.et_save_tags)).getText().toString());

        save(save);
        assertEquals("Beach day/hot sun/Summer/[sun, sea]/[]", stored(one));
        assertEquals("Beach day/hot sun/Summer/[sun, sea]/[]", stored(two));
        // A category created by this screen gets no parent.
        assertNull(new CategoryManagement(save).getCategoryByName("Summer").getParentId());
    }

    @Test
    public void existingCategoryIsReusedAndEmptyFieldsChangeNothing() throws Exception {
        // Empty name and description keep "one" and "two" and leave the description null; the tags
        // typed here are replaced by the next save.
        save(open("", "", "", "red,"));
        // Holidays already exists, so both pictures get it and the category count stays at one.
        save(open("", "", "Holidays", "blue, green"));
        assertEquals("one/null/Holidays/[blue, green]/[]", stored(one));
        assertEquals("two/null/Holidays/[blue, green]/[]", stored(two));
        assertEquals(1, new DatabaseHelper(app()).getCategoryDao().count());

        // A name of only spaces counts as empty, and an unchanged last-edit date shows the
        // pictures were not written at all.
        Date edited = new DatabaseHelper(app()).getPictureDao().load(one.getId()).getLastEdit();
        save(open("  "));
        assertEquals("one/null/Holidays/[blue, green]/[]", stored(one));
        assertEquals(edited, new DatabaseHelper(app()).getPictureDao().load(one.getId()).getLastEdit());
    }
}
