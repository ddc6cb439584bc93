/*
 * Walks the launcher screen through a category tree built for the test. It opens categories, steps
 * back, starts the camera and detail screens, moves and removes rows through the context menu, and
 * opens each menu screen. Category changes go through CategoryChooser. The test hands back the
 * chooser's answer itself while the main screen is paused, the way a result arrives on a device.
 */
package de.dorlatix.picturenotes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.activity.licensemgr.LicenseManagerActivity;
import de.dorlatix.picturenotes.activity.oobe.OobeWelcomeWebActivity;
import de.dorlatix.picturenotes.activity.sync.SyncPairsActivity;
import de.dorlatix.picturenotes.manager.PictureManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static de.dorlatix.picturenotes.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Long-presses the row and picks the context menu entry (0 remove, 1 change category). */
    private static void contextMenu(RecyclerView list, int position, int entry) {
        // findViewByPosition returns null for a row that is not laid out, so callers lay the list
        // out first.
        list.getLayoutManager().findViewByPosition(position).showContextMenu();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(entry);
    }

    /** Answers the started CategoryChooser as it does: its selections and the chosen category. */
    private static void chooserAnswers(ActivityController<?> controller, int resultCode, long categoryId) {
        ShadowActivity shadow = shadowOf(controller.get());
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CategoryChooser.class.getName(), chooser.getComponent().getClassName());
        // Pausing, delivering and resuming keeps the order a real result follows, arriving before
        // onResume.
        controller.pause();
        // The answer copies the request intent, so the selections it carried come back together
        // with the category id.
        shadow.receiveResult(chooser, resultCode, new Intent(chooser).putExtra(CategoryChooser.EXTRA_NEW_CATEGORY_ID, categoryId));
        controller.resume();
        // The list is laid out again before its rows are read.
        layout(controller.get());
    }

    @Test
    public void launcherBrowsesTheTreeAndMovesRemovesAndOpens() throws Exception {
        Category a = category("A", null);
        Category b = category("B", a);
        category("C", null);
        Picture p1 = picture("p1", null);
        Picture p2 = picture("p2", a);

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity main = controller.get();
        // On the first launch, the main screen starts the welcome screen.
        assertEquals(OobeWelcomeWebActivity.class.getName(), started(main));
        layout(main);
        String rootTitle = main.getTitle().toString();
        RecyclerView list = main.findViewById(R.id.recycler_main);
        assertEquals("A|C|p1", rows(list));

        tap(main, list, 0);
        // Row 1 of A's list is B, which holds nothing, so only the back row remains.
        tap(main, list, 1);
        assertEquals("Back", rows(list));
        // The back row returns to A, whose title and rows appear again.
        tap(main, list, 0);
        assertEquals("A", main.getTitle().toString());
        assertEquals("Back|B|p2", rows(list));
        main.findViewById(R.id.fab).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera receives the open category, A.
        assertEquals((long) a.getId(), camera.getLongExtra(CameraActivity.INTENT_CAT_ID, 0));
        tap(main, list, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals((long) p2.getId(), detail.getLongExtra(PictureDetailActivity.PIC_ID_CODE, 0));

        // Entry 1 on p2, with B chosen, moves p2 into B, so A no longer lists it.
        contextMenu(list, 2, 1);
        chooserAnswers(controller, Activity.RESULT_OK, b.getId());
        assertEquals("Back|B", rows(list));
        contextMenu(list, 1, 1);
        // A cancelled answer leaves B where it is.
        chooserAnswers(controller, Activity.RESULT_CANCELED, -1);
        assertEquals("Back|B", rows(list));
        contextMenu(list, 1, 1);
        // An accepted -1 moves B to the top level, which leaves A with only its back row.
        chooserAnswers(controller, Activity.RESULT_OK, -1);
        assertEquals("Back", rows(list));

        tap(main, list, 0);
        assertEquals(rootTitle, main.getTitle().toString());
        assertEquals("A|B|C|p1", rows(list));
        contextMenu(list, 3, 0);
        layout(main);
        assertNull(new PictureManagement(main).getPictureByPath(p1.getPath()));
        // With p1 gone, row 1 is B; removing B leaves p2, which was inside it, listed at the top
        // level.
        contextMenu(list, 1, 0);
        layout(main);
        assertEquals("A|C|p2", rows(list));

        int[] items = {R.id.action_sync_pairs, R.id.action_gallery, R.id.action_license_manager, R.id.action_about, R.id.action_copyright};
        Class<?>[] screens = {SyncPairsActivity.class, SystemGalleryActivity.class, LicenseManagerActivity.class, AboutActivity.class, CopyrightActivity.class};
        // Each menu entry must start the screen at the same index in the second array.
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), started(main));
        }
        // The welcome screen opens only on the first launch.
        shadowOf(main).clearNextStartedActivities();
        // The started-activity record was cleared just before, so null here means the second
        // launch started nothing.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }
}
