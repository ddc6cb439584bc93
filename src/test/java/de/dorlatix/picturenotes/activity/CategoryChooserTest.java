/*
 * Covers CategoryChooser's browsing, its result and its Up button. The tree is A with child B,
 * plus C, and a top-level picture that the chooser leaves out of its rows. Applying returns the
 * category opened last, together with the selection lists that were passed in. Up goes through a
 * shadow that starts the parent screen and closes the chooser.
 */
package de.dorlatix.picturenotes.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

import java.util.ArrayList;
import java.util.Arrays;

import static de.dorlatix.picturenotes.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryChooserTest {

    @Test
    public void walkingDownAndApplyingReturnsTheCategoryAndTheSelections() throws Exception {
        Category a = category("A", null);
        Category b = category("B", a);
        category("C", null);
        picture("p", null);
        // The selection ids are plain strings that only have to come back unchanged, so no stored
        // rows stand behind them.
        CategoryChooser chooser = Robolectric.buildActivity(CategoryChooser.class, new Intent(app(), CategoryChooser.class)
                .putStringArrayListExtra(CategoryChooser.EXTRA_SELECTION_PICTURE_IDS, new ArrayList<>(Arrays.asList("5", "6")))
                .putStringArrayListExtra(CategoryChooser.EXTRA_SELECTION_CATEGORY_IDS, new ArrayList<>(Arrays.asList("7")))).setup().get();
        layout(chooser);
        RecyclerView list = chooser.findViewById(R.id.recycler_category_chooser);
        assertEquals("A|C", rows(list));
        // A false result means that long-pressing a chooser row opens no context menu.
        assertFalse(list.getChildAt(0).showContextMenu());

        tap(chooser, list, 0);
        assertEquals("A", chooser.getTitle().toString());
        assertEquals("B", rows(list));
        tap(chooser, list, 0);
        // B has no children, so opening it leaves an empty list.
        assertEquals("", rows(list));

        shadowOf(chooser).clickMenuItem(R.id.apply_category);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // B is the category opened last; 0 is only the fallback for an absent extra.
        assertEquals((long) b.getId(), result.getLongExtra(CategoryChooser.EXTRA_NEW_CATEGORY_ID, 0));
        assertEquals(Arrays.asList("5", "6"), result.getStringArrayListExtra(CategoryChooser.EXTRA_SELECTION_PICTURE_IDS));
        assertEquals(Arrays.asList("7"), result.getStringArrayListExtra(CategoryChooser.EXTRA_SELECTION_CATEGORY_IDS));
    }

    /** The system's part of Up, which Robolectric leaves out: the screen closes and its parent comes forward. */
    @Implements(NavUtils.class)
    public static class ShadowNavigateUp {
        @Implementation
        public static void navigateUpTo(Activity activity, Intent upIntent) {
            // Starting the intent before finishing lets the test read both the started screen and
            // the finishing state afterwards.
            activity.startActivity(upIntent);
            activity.finish();
        }
    }

    @Test
    @Config(shadows = ShadowNavigateUp.class)
    public void upLeavesForTheMainScreen() {
        CategoryChooser chooser = Robolectric.buildActivity(CategoryChooser.class).setup().get();
        // android.R.id.home is the id that the action bar's Up button sends.
        shadowOf(chooser).clickMenuItem(android.R.id.home);
        assertTrue(chooser.isFinishing());
        assertEquals(MainActivity.class.getName(), started(chooser));
    }
}
