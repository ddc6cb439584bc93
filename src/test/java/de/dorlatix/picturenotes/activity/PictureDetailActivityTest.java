/*
 * Drives the picture detail screen under Robolectric in two modes: a stored picture opened by its
 * database id, and a system gallery image opened by the special gallery id plus its file path. The
 * nested Gallery provider is registered under the MediaStore authority, so the screen's gallery
 * query returns one row per entry in Gallery.paths. Each test opens the screen through open, which
 * builds, sets up and lays out the activity. It then reads views back through properties and
 * pictureShows, while the database rows and JPEG files come from the shared Screens helpers.
 * Gallery.paths is static, so each test that uses the provider assigns it before registering the
 * provider.
 */
package de.dorlatix.picturenotes.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.manager.PictureManagement;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import static de.dorlatix.picturenotes.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureDetailActivityTest {

    /** The system gallery: one folder holding the listed paths. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so tests assign the
         * paths before calling setupContentProvider.
         */
        static String[] paths = {};

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Ignores projection, selection, arguments and sort order and always returns the same
            // two columns, one row per path with the bucket name "Camera"; an empty paths array
            // gives an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (String path : paths)
                cursor.addRow(new Object[]{path, "Camera"});
            return cursor;
        }

        /**
         * Returning true reports the provider as started; insert, delete and update below report
         * no change.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Passes the picture id and, in gallery mode, the gallery path (null for a stored picture),
     * then runs create, start and resume through setup. It lays the screen out once so the pager
     * and lists have child views before the caller inspects them.
     */
    private static ActivityController<PictureDetailActivity> open(long id, String galleryPath) {
        ActivityController<PictureDetailActivity> controller = Robolectric.buildActivity(PictureDetailActivity.class,
                new Intent(app(), PictureDetailActivity.class).putExtra(PictureDetailActivity.PIC_ID_CODE, id)
                        .putExtra(PictureDetailActivity.PIC_SYS_GALLERY_CODE, galleryPath)).setup();
        layout(controller.get());
        return controller;
    }

    /** The shown property rows as "name=value; ...", the date row as "Added". */
    private static String properties(Activity detail) {
        // Only rows attached as children at this moment are read, so the result depends on a
        // layout pass done beforehand; keeping just the name of the date row means the expected
        // strings need no date.
        RecyclerView list = detail.findViewById(R.id.recycler_properties);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.category_name)).getText().toString();
            sb.append(name.equals("Added") ? name : name + "=" + ((TextView) row.findViewById(R.id.category_value)).getText()).append("; ");
        }
        return sb.toString();
    }

    /** Waits up to twenty seconds for Glide to show the picture on the page. */
    private static boolean pictureShows(Activity detail, View page) throws InterruptedException {
        // Glide loads off the main thread, so each round sleeps 50 ms and lays out again, which
        // also idles the main looper where the result is delivered; 400 rounds of 50 ms make the
        // twenty seconds.
        for (int wait = 0; wait < 400 && ((ImageView) page.findViewById(R.id.imageView_picture_display)).getDrawable() == null; wait++) {
            Thread.sleep(50);
            layout(detail);
        }
        // Checked again after the loop so a timeout gives false instead of an exception, and the
        // caller asserts on it.
        return ((ImageView) page.findViewById(R.id.imageView_picture_display)).getDrawable() != null;
    }

    @Test
    public void showsSwipesTogglesSharesAndEdits() throws Exception {
        // The picture created outside the category shows that the pager holds only pictures from
        // the opened picture's category: two pages here, not three.
        Category trip = category("Trip", null);
        Picture first = picture("first", trip);
        Picture second = picture("second", trip);
        picture("elsewhere", null);
        // update writes the description to the database; the screen reads the picture from there,
        // so the notes would be missing without it.
        first.setDescription("notes");
        first.update();
        tag(first, "sea", "Place", "Harbour");

        ActivityController<PictureDetailActivity> controller = open(first.getId(), null);
        PictureDetailActivity detail = controller.get();
        // Rows come in the order name, date, description, category, tags, custom fields; the row
        // for an empty description is left out, as the second picture's rows show.
        assertEquals("Name=first; Added; Description=notes; Category=Trip; Tags=sea; Place=Harbour; ", properties(detail));
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Selecting page 1 simulates a swipe; the layout afterwards runs the page-change handling,
        // so the title and property rows follow the second picture.
        pager.setCurrentItem(1);
        layout(detail);
        assertEquals("second", detail.getTitle().toString());
        assertEquals("Name=second; Added; Category=Trip; ", properties(detail));
        assertTrue(pictureShows(detail, pager.getChildAt(1)));

        View toolbar = detail.findViewById(R.id.toolbar);
        BottomSheetBehavior sheet = BottomSheetBehavior.from(detail.findViewById(R.id.bottomSheet));
        // Each tap on the picture toggles full screen: the first hides the toolbar and the bottom
        // sheet, the second brings both back with the sheet collapsed, not expanded.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            detail.findViewById(R.id.imageView_picture_display).performClick();
            layout(detail);
            assertEquals(visibility, toolbar.getVisibility());
            assertEquals(visibility == View.GONE ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        }

        ShadowActivity shadow = shadowOf(detail);
        // Sharing is wrapped in a chooser, so the send intent is its EXTRA_INTENT. The stream must
        // be a content URI that the app's own resolver opens to the exact bytes of the second
        // picture's file, because that page is current.
        shadow.clickMenuItem(R.id.action_share);
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertArrayEquals(Files.readAllBytes(Paths.get(second.getPath())), IOUtils.toByteArray(detail.getContentResolver().openInputStream(stream)));

        // The edit button starts the editor for a result; the test feeds that intent to a real
        // editor, types, saves, and hands the editor's result code and intent back to the detail
        // screen.
        detail.findViewById(R.id.fab).performClick();
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        PictureEditActivity editor = Robolectric.buildActivity(PictureEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.et_name)).setText("renamed");
        ((TextView) editor.findViewById(R.id.et_tags)).setText("wave");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Pausing before the result and resuming after it follows the device lifecycle, where
        // onActivityResult runs before onResume; title and rows are checked only after that
        // resume.
        controller.pause();
        shadow.receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        layout(detail);
        assertEquals("renamed", detail.getTitle().toString());
        // The renamed picture keeps its category, and the tag typed in the editor, "wave", is now
        // its only tag.
        assertEquals("Name=renamed; Added; Category=Trip; Tags=wave; ", properties(detail));
    }

    @Test
    public void galleryPictureIsStoredFromItsFab() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.paths = new String[]{jpeg("a.jpg"), jpeg("b.jpg")};
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Opening the second path must select page 1 of the two gallery images, and the property
        // sheet starts hidden in gallery mode.
        PictureDetailActivity detail = open(PictureDetailActivity.PIC_ID_SYS_GALLERY, Gallery.paths[1]).get();
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(detail.findViewById(R.id.bottomSheet)).getState());

        // The FAB stores the current gallery image in the database before starting the save
        // screen; the stored picture is found by its path, and its id must be the only entry in
        // the id array.
        detail.findViewById(R.id.fab).performClick();
        Picture stored = new PictureManagement(detail).getPictureByPath(Gallery.paths[1]);
        Intent save = shadowOf(detail).getNextStartedActivity();
        assertEquals(SavePictureActivity.class.getName(), save.getComponent().getClassName());
        assertArrayEquals(new long[]{stored.getId()}, save.getLongArrayExtra("INTENT_EXTRA_PICTURE_ID_ARRAY"));
    }

    @Test
    public void aPictureThatIsGoneOpensAnEmptyScreen() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.paths = new String[]{jpeg("a.jpg")};
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Creating and deleting the picture leaves an id that no longer resolves, and in gallery
        // mode its path is not among the provider's rows; both modes must then open with an empty
        // pager.
        Picture removed = picture("removed", null);
        removed.delete();
        for (PictureDetailActivity detail : new PictureDetailActivity[]{open(removed.getId(), null).get(),
                open(PictureDetailActivity.PIC_ID_SYS_GALLERY, removed.getPath()).get()})
            assertEquals(0, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
