/*
 * Drives CameraActivity's capture and next buttons under Robolectric, with background saves made
 * synchronous. The first test checks that the save screen starts only once the saves have posted
 * back to the main looper. It also checks that each capture became a stored JPEG picture in the
 * chosen category. The second test makes the storage folder unwritable and checks that the flow
 * still reaches the save screen.
 */
package de.dorlatix.picturenotes.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.manager.PictureManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static de.dorlatix.picturenotes.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void twoCapturesAreStoredAndHandedToSaveOnceSaved() throws Exception {
        // The background saves run at once on the posting thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Category category = category("Trip", null);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(app(), CameraActivity.class)
                .putExtra(CameraActivity.INTENT_CAT_ID, category.getId())).setup().get();
        camera.findViewById(R.id.take_picture).performClick();
        camera.findViewById(R.id.take_picture).performClick();
        camera.findViewById(R.id.imageButton_next).performClick();
        // The saves have already run, but their results wait on the main looper, so the progress
        // dialog is up and nothing has been started yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(camera).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        List<Picture> pictures = new PictureManagement(camera).getAllPicturesFromDbByCategoryId(category.getId());
        assertEquals(2, pictures.size());
        // listFiles returns null when the folder is missing, so this also requires the storage
        // folder to exist; exactly two entries means no stray files were written.
        List<File> files = Arrays.asList(PictureManagement.getStorageDir(camera).listFiles());
        assertEquals(2, files.size());
        for (Picture picture : pictures) {
            assertTrue(files.contains(new File(picture.getPath())));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picture.getPath(), options);
            assertEquals("image/jpeg", options.outMimeType);
            // EXIF DateTime text has the form yyyy:MM:dd HH:mm:ss.
            assertTrue(new ExifInterface(picture.getPath()).getAttribute(ExifInterface.TAG_DATETIME)
                    .matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        Intent save = shadowOf(camera).getNextStartedActivity();
        assertEquals(SavePictureActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(camera.isFinishing());
        long[] ids = save.getLongArrayExtra("INTENT_EXTRA_PICTURE_ID_ARRAY");
        long[] stored = {pictures.get(0).getId(), pictures.get(1).getId()};
        // Both sides are sorted because the database's order need not match the order of the ids
        // in the intent.
        Arrays.sort(ids);
        Arrays.sort(stored);
        assertArrayEquals(stored, ids);
    }

    @Test
    public void aFailedSaveStillLetsNextGoOn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A file where the storage folder should be: the picture cannot be written.
        File storage = PictureManagement.getStorageDir(app());
        // delete succeeds only if something exists at the storage path and, if it is a folder, it
        // is empty; createNewFile then succeeds only if the name is free.
        assertTrue(storage.delete() && storage.createNewFile());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.take_picture).performClick();
        camera.findViewById(R.id.imageButton_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed save adds no id, yet the extra is still present as an empty array rather than
        // null.
        assertArrayEquals(new long[0], shadowOf(camera).getNextStartedActivity().getLongArrayExtra("INTENT_EXTRA_PICTURE_ID_ARRAY"));
    }
}
