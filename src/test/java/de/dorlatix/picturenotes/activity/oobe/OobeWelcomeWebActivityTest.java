/*
 * Tests the first-run welcome screen end to end. Its FAB offers sample data, and a positive answer
 * asks for the storage permission. A grant shows a progress dialog while categories, tags, custom
 * fields and downloaded pictures are added. After that the screen may offer a gallery import,
 * whose positive answer asks for the permission again, imports and closes the screen. The helpers
 * chain these steps: answerSampleDialog taps and answers, answerPermission replies to the last
 * request, and waitFor idles the main looper until background work lands.
 */
package de.dorlatix.picturenotes.activity.oobe;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.CustomFieldAssignment;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static de.dorlatix.picturenotes.asynctask.ImportTaskTest.addGalleryPictures;
import static de.dorlatix.picturenotes.asynctask.ImportTaskTest.categoriesWithPictures;
import static de.dorlatix.picturenotes.asynctask.ImportTaskTest.setUpGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The welcome screen against the sample images that the local https server serves at
 * samples.example (.ci/servers.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class OobeWelcomeWebActivityTest {

    private Application app;
    private OobeWelcomeWebActivity activity;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        setUpGallery();
        activity = Robolectric.buildActivity(OobeWelcomeWebActivity.class).setup().get();
        db = new DatabaseHelper(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses wall-clock time because the work runs on other threads, while idle only runs what
        // has already reached the main looper; the 20 ms sleep gives those threads time to post.
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            // Fails the test instead of looping forever; the check only runs while the condition
            // is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static String sorted(String... items) {
        // A TreeSet gives the same sorted, duplicate-free "[a, b]" text that the collected tag and
        // field sets print, so expected and actual compare as strings.
        return new TreeSet<>(Arrays.asList(items)).toString();
    }

    private AlertDialog latestDialog(int titleId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the latest dialog is the expected one and not just any
        // dialog, and the dialog must still be open.
        assertEquals(activity.getString(titleId), shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Taps the FAB and answers the sample-data dialog. */
    private void answerSampleDialog(int button) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        click(latestDialog(R.string.oobe_dialog_title_sampledata), button);
    }

    /** Answers the screen's last permission request, granting the permission when granted. */
    private void answerPermission(int... grantResults) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission is granted in the shadow application only when the first result is
        // GRANTED; a denial or an empty result array, as after an interrupted request, only
        // reaches the callback.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
        idle();
    }

    /** Sample data through the FAB, "yes" and the storage permission; waits until it is in. */
    private void addSampleData() throws InterruptedException {
        answerSampleDialog(DialogInterface.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // Right after the grant the latest dialog must be the progress dialog; its closing is how
        // the test knows the data is in.
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void yesAddsTheSampleData() throws Exception {
        addSampleData();

        List<String> categories = new ArrayList<>();
        for (Category category : db.getCategoryDao().loadAll())
            categories.add(category.getId() + " " + category.getName());
        String[] names = activity.getResources().getStringArray(R.array.oobe_sample_categories);
        // Categories load in id order, and ids 1 to 3 follow the order of the sample category
        // names, which holds only because the database starts empty.
        assertEquals(Arrays.asList("1 " + names[0], "2 " + names[1], "3 " + names[2]), categories);
        // Only two distinct tags and two custom fields exist, shared among the five pictures.
        assertEquals(2, db.getTagDao().count());
        assertEquals(2, db.getCustomFieldDao().count());

        // Each picture: name, category, description, tags and custom field values, and its file.
        TreeMap<String, String> pictures = new TreeMap<>();
        for (Picture picture : db.getPictureDao().loadAll()) {
            TreeSet<String> tags = new TreeSet<>();
            for (Tag tag : picture.getTagList())
                tags.add(tag.getName());
            TreeSet<String> values = new TreeSet<>();
            for (CustomFieldAssignment cfa : picture.getCustomFieldAssignmentList())
                values.add(cfa.getCustomField().getName() + "=" + cfa.getValue());
            // A non-empty file shows that the picture was downloaded and not only recorded.
            assertTrue(new File(picture.getPath()).length() > 0);
            // Keyed by picture name, the value reads "categoryId description [tags]
            // [field=value]", with null for a picture without category.
            pictures.put(picture.getName(), picture.getCategoryId() + " " + picture.getDescription() + " " + tags + " " + values);
        }
        String nature = activity.getString(R.string.oobe_tag_name_nature);
        String colourful = activity.getString(R.string.oobe_tag_name_colorfur);
        String author = activity.getString(R.string.oobe_cfa_name_author) + "=";
        String mood = activity.getString(R.string.oobe_cfa_name_mood) + "=";
        TreeMap<String, String> expected = new TreeMap<>();
        // The first sample picture has no category; the others belong to categories 1, 2, 2 and 3.
        expected.put(activity.getString(R.string.oobe_image1_title), "null " + activity.getString(R.string.oobe_image1_description)
                + " " + sorted(nature, colourful) + " " + sorted(author + "PhotographerA / Pixabay", mood + "Mysterious"));
        expected.put(activity.getString(R.string.oobe_image2_title), "1 " + activity.getString(R.string.oobe_image2_description)
                + " " + sorted(nature, colourful) + " " + sorted(author + "PhotographerB / Pixabay", mood + "Great"));
        expected.put(activity.getString(R.string.oobe_image3_title), "2 " + activity.getString(R.string.oobe_image3_description)
                + " " + sorted(nature) + " " + sorted(author + "PhotographerC / Pixabay"));
        expected.put(activity.getString(R.string.oobe_image4_title), "2 " + activity.getString(R.string.oobe_image4_description)
                + " " + sorted(nature, colourful) + " " + sorted(author + "PhotographerD"));
        expected.put(activity.getString(R.string.oobe_image5_title), "3 " + activity.getString(R.string.oobe_image5_description)
                + " " + sorted(colourful) + " " + sorted(author + "PhotographerB", mood + "Happy"));
        assertEquals(expected, pictures);
    }

    @Test
    public void withoutNetworkTheSampleDataComesWithoutPictures() throws Exception {
        // Every download goes through a proxy that is not there.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "1");
        try {
            addSampleData();
        } finally {
            // Cleared in finally, so a failure does not leave later tests in this run without
            // network.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The three categories are still created, but no picture is stored when its download
        // fails, and the progress dialog still closes.
        assertEquals(3, db.getCategoryDao().count());
        assertEquals(0, db.getPictureDao().count());
    }

    @Test
    public void noClosesTheScreen() {
        answerSampleDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Declining creates no category.
        assertEquals(0, db.getCategoryDao().count());
    }

    @Test
    public void importDialogFollowsTheSampleDataAndItsYesImportsAndCloses() throws Exception {
        // Runs AsyncTask work directly on the calling thread, so the import started by the second
        // grant has finished when the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One album with one picture gives the import something to bring in.
        addGalleryPictures("Camera", "a.jpg");
        addSampleData();
        // The import dialog replaces the progress dialog, so the wait ends once the latest dialog
        // is no longer the progress one.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog importDialog = latestDialog(R.string.oobe_dialog_title_galleryimport);
        assertFalse(activity.isFinishing());

        // Once the import is offered, the FAB offers no more sample data.
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The same dialog being the latest shows that the tap created no new dialog.
        assertSame(importDialog, ShadowAlertDialog.getLatestAlertDialog());

        click(importDialog, DialogInterface.BUTTON_POSITIVE);
        // The screen stays open until the permission answer; the grant then imports and finishes
        // it.
        assertFalse(activity.isFinishing());
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.isFinishing());
        // The imported picture lands in a category named after its album, "Album: Camera", holding
        // just a.jpg.
        assertEquals(Arrays.asList("a.jpg"), categoriesWithPictures().get("Album: Camera"));
    }

    @Test
    public void aRefusedOrInterruptedPermissionRequestAddsNothing() {
        answerSampleDialog(DialogInterface.BUTTON_POSITIVE);
        // A denial, then an empty result for the same request, both leave the screen open without
        // a progress dialog or any category.
        answerPermission(PackageManager.PERMISSION_DENIED);
        answerPermission();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(0, db.getCategoryDao().count());
        assertFalse(activity.isFinishing());
    }
}
