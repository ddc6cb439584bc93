/*
 * Drives the sync pair screens under Robolectric: SyncPairAddActivity for creating and editing a
 * pair, and SyncPairsActivity for listing, deleting, reopening and syncing pairs. Each test seeds
 * pairs through management() from SyncPairManagementTest, builds an activity, works its views, and
 * reads the store back through management() and describe(). The describe() string lists a pair's
 * fields in the same order as addSyncSetting's arguments. The tests run pending main-looper work
 * with idle() after spinner changes, dialog clicks and returned results, so the views have caught
 * up before they are checked.
 */
package de.dorlatix.picturenotes.activity.sync;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.SyncPair;
import de.dorlatix.picturenotes.activity.CategoryChooser;
import de.dorlatix.picturenotes.manager.CategoryManagement;
import de.dorlatix.picturenotes.service.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import static de.dorlatix.picturenotes.manager.SyncPairManagementTest.describe;
import static de.dorlatix.picturenotes.manager.SyncPairManagementTest.management;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncPairsActivityTest {

    /**
     * Reads a view's text as a String; the cast means id must name a TextView or a subclass of it,
     * such as an EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills a field with setText, so no key events or input method are involved.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Stores a pair with fixed host, user, password and path values; only name, type, category and
     * enabled vary. The list rows below show host and path joined as "hostpath".
     */
    private static SyncPair addPair(String name, int type, long categoryId, boolean enabled) {
        return management().addSyncSetting(name, type, categoryId, "host", "pnsync", "secret", "path", false, false, true, enabled);
    }

    /**
     * Renders the row at a child index as "title / subtitle". A child index equals the adapter
     * position here only because every row is laid out from the top with none scrolled off.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.ssi_title)).getText() + " / "
                + ((TextView) list.getChildAt(position).findViewById(R.id.ssi_subtitle)).getText();
    }

    @Test
    public void addActivitySavesNewPairWithTypeFromSpinnerAndChosenCategory() {
        // The category comes from the store, so the id the chooser returns below names an existing
        // category.
        long tripId = new CategoryManagement(RuntimeEnvironment.getApplication()).addCategory("Trip").getId();
        SyncPairAddActivity activity = Robolectric.buildActivity(SyncPairAddActivity.class).setup().get();
        type(activity, R.id.ss_new_sync_name, "Nas");
        type(activity, R.id.ss_new_host, "nas.local");
        type(activity, R.id.ss_new_username, "pnsync");
        type(activity, R.id.ss_new_password, "secret");
        type(activity, R.id.ss_new_path, "pnshare");
        ((Spinner) activity.findViewById(R.id.ss_new_type_spinner)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.ss_enabled)).setChecked(true);
        // Lets the spinner's selection take effect before saving; spinner position 1 ends up as
        // stored type 2.
        shadowOf(Looper.getMainLooper()).idle();

        // The select button must start CategoryChooser for a result; the test answers that request
        // itself with Trip's id as the new category id.
        activity.findViewById(R.id.button_select).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CategoryChooser.class.getName(), chooser.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(CategoryChooser.EXTRA_NEW_CATEGORY_ID, tripId));
        // The fab saves: the activity finishes with RESULT_OK and exactly one pair is stored.
        activity.findViewById(R.id.fab).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<SyncPair> pairs = management().getSyncSettingList();
        assertEquals(1, pairs.size());
        // Expected: name Nas, type 2 from spinner position 1, the chosen category id, the typed
        // host, user, password and path, three false flags, and enabled true from the checkbox.
        assertEquals("Nas 2 " + tripId + " nas.local pnsync secret pnshare false false false true", describe(pairs.get(0)));
    }

    @Test
    public void addActivityEditsStoredPairWithoutShowingOrOverwritingPassword() {
        // Type 3 and the flags false, true, true, true differ from the add test, so the check
        // below shows that editing keeps every field not touched on screen.
        SyncPair stored = management().addSyncSetting("Cloud", 3, 5L, "host", "pnsync", "secret", "path", false, true, true, true);
        // The "pair_id" extra makes SyncPairAddActivity load and edit that pair.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SyncPairAddActivity.class).putExtra("pair_id", stored.getId());
        SyncPairAddActivity activity = Robolectric.buildActivity(SyncPairAddActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The form shows the category as the bare id 5 and leaves the password field empty, which
        // gives the double space between pnsync and path.
        assertEquals("Cloud 5 host pnsync  path", text(activity, R.id.ss_new_sync_name) + " " + text(activity, R.id.ss_new_category)
                + " " + text(activity, R.id.ss_new_host) + " " + text(activity, R.id.ss_new_username) + " "
                + text(activity, R.id.ss_new_password) + " " + text(activity, R.id.ss_new_path));
        // Type 3 appears as spinner position 2, the same offset of one as in the add test.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.ss_new_type_spinner)).getSelectedItemPosition());

        type(activity, R.id.ss_new_sync_name, "Cloud 2");
        // Saving with the password field still empty keeps the stored secret, and the count of 1
        // shows the pair is updated in place, not added again.
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Cloud 2 3 5 host pnsync secret path false true true true", describe(management().getSyncPairById(stored.getId())));
        assertEquals(1, management().getSyncSettingList().size());
    }

    @Test
    public void pairsActivityListsAndDeletesAfterConfirming() {
        long tripId = new CategoryManagement(RuntimeEnvironment.getApplication()).addCategory("Trip").getId();
        // Trip appears by name in this pair's subtitle, while the -1 pair below appears as root.
        SyncPair ftp = addPair("Ftp", 1, tripId, true);
        // CategoryChooser returns -1 when applied at the root level
        addPair("Dav", 3, -1L, true);
        SyncPairsActivity activity = Robolectric.buildActivity(SyncPairsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ssi_recycler);
        // Rows follow insertion order; each subtitle is the type label, the category, then host
        // and path joined without a separator.
        assertEquals(2, list.getChildCount());
        assertEquals("Ftp / FTP, category Trip: hostpath", row(list, 0));
        assertEquals("Dav / WebDAV, category root: hostpath", row(list, 1));

        // A long click only opens a confirmation dialog, so both pairs are still stored until its
        // positive button is pressed.
        list.getChildAt(0).performLongClick();
        assertEquals(2, management().getSyncSettingList().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the deletion, so the list has dropped the Ftp row before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(management().getSyncPairById(ftp.getId()));
        assertEquals(1, list.getChildCount());
        assertEquals("Dav / WebDAV, category root: hostpath", row(list, 0));
    }

    @Test
    public void editedPairShowsItsNewNameInTheList() {
        addPair("Ftp", 1, -1L, true);
        SyncPair dav = addPair("Dav", 3, -1L, true);
        SyncPairsActivity activity = Robolectric.buildActivity(SyncPairsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ssi_recycler);

        // A short click on a row starts SyncPairAddActivity for a result with the pair's id as
        // "pair_id"; the test then builds that activity itself from the same intent.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals((long) dav.getId(), opened.getLongExtra("pair_id", -1));
        SyncPairAddActivity edit = Robolectric.buildActivity(SyncPairAddActivity.class, opened).setup().get();
        type(edit, R.id.ss_new_sync_name, "Cloud");
        edit.findViewById(R.id.fab).performClick();
        // Hands the editor's result code back to the list with no data intent, so the list must
        // reload from the store to show the new name in the same row.
        shadowOf(activity).receiveResult(opened, shadowOf(edit).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cloud / WebDAV, category root: hostpath", row(list, 1));
    }

    @Test
    public void syncNowQueuesEveryEnabledPairWithNotificationOnSyncChannel() {
        SyncPair ftp = addPair("Ftp", 1, -1L, true);
        // Disabled pair; the sync action must skip it.
        addPair("Off", 2, -1L, false);
        SyncPair dav = addPair("Dav", 3, -1L, true);
        SyncPairsActivity activity = Robolectric.buildActivity(SyncPairsActivity.class).setup().get();

        // The menu action starts SimpleSyncService once. SimpleSyncServiceTest.handle runs the
        // service for that intent, and the service then starts one further service intent per
        // enabled pair.
        shadowOf(activity).clickMenuItem(R.id.action_sync_now);
        Intent syncAll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SimpleSyncService.class.getName(), syncAll.getComponent().getClassName());
        SimpleSyncService service = SimpleSyncServiceTest.handle(null, syncAll);

        List<String> queued = new ArrayList<>();
        Intent intent;
        // Drains every further started service. For each one it keeps the action text after the
        // last underscore (the greedy .* runs up to it) and the pair id extra.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            queued.add(intent.getAction().replaceAll(".*_", "") + " " + intent.getLongExtra("de.dorlatix.picturenotes.service.extra.PAIR_ID", -1));
        // Only the enabled pairs Ftp and Dav are queued, in stored order, as FTP and WEBDAV.
        assertEquals("[FTP " + ftp.getId() + ", WEBDAV " + dav.getId() + "]", queued.toString());

        // The sync_channel channel must exist and carry the single notification posted while
        // handling the sync-all intent.
        NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
        assertNotNull(notificationManager.getNotificationChannel("sync_channel"));
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("sync_channel", notifications.get(0).getChannelId());
    }
}
