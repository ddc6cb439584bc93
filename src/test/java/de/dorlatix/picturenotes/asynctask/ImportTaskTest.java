/*
 * Tests ImportTask, which turns each folder of the system gallery into an album category in the
 * app database. FakeMediaStore is registered under MediaStore's authority and answers every query
 * from the static rows list. setUpGallery empties that list and registers the provider, and
 * addGalleryPictures writes real JPEG files and appends matching rows. categoriesWithPictures
 * reads the database back as a name-sorted map, so a whole import result compares as one string.
 */
package de.dorlatix.picturenotes.asynctask;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.PictureManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportTaskTest {

    /**
     * The system gallery: MediaStore's provider, answering every query with the rows added
     * through addGalleryPictures.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so that rows added by the helpers reach the provider instance Robolectric
         * creates; it outlives each test, which is why setUpGallery clears it.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored. Every query gets two columns, file
            // path and folder name, with rows in the order they were added.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (String[] row : rows)
                cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Registers an empty gallery as MediaStore's provider. */
    public static void setUpGallery() {
        FakeMediaStore.rows.clear();
        // Registering under MediaStore.AUTHORITY sends the import's media queries through the
        // content resolver to this provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a real JPEG for each name into the folder and lists it in the gallery under it. */
    public static void addGalleryPictures(String folder, String... names) throws IOException {
        // Files go under the app cache dir in gallery/<folder>, so the folder name is also the
        // last segment of each file's directory.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/" + folder);
        dir.mkdirs();
        for (String name : names) {
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An 8x8 bitmap compressed as JPEG at quality 90 gives a decodable image file
                // rather than an empty one.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The row holds the absolute path and the folder as bucket name, in the same column
            // order as query declares.
            FakeMediaStore.rows.add(new String[]{file.getAbsolutePath(), folder});
        }
    }

    /** Each category's name with the file names of its pictures, e.g. {Album: A=[a.jpg]}. */
    public static TreeMap<String, List<String>> categoriesWithPictures() {
        Application app = RuntimeEnvironment.getApplication();
        PictureManagement pictureManagement = new PictureManagement(app);
        // TreeMap sorts categories by name, so toString output does not depend on database order.
        TreeMap<String, List<String>> result = new TreeMap<>();
        for (Category category : new DatabaseHelper(app).getCategoryDao().loadAll()) {
            List<String> names = new ArrayList<>();
            for (Picture picture : pictureManagement.getAllPicturesFromDbByCategoryId(category.getId()))
                names.add(new File(picture.getPath()).getName());
            result.put(category.getName(), names);
        }
        return result;
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        setUpGallery();
    }

    private void runImport() throws Exception {
        // Blocks on the task's result for up to 10 seconds; a slower import fails the test with a
        // timeout instead of hanging it.
        new ImportTask(app, null).execute().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void importMakesAnAlbumPerFolderAndAgainAddsOnlyNewPictures() throws Exception {
        // Read access to external storage is granted here; the last test leaves it out and gets no
        // import.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addGalleryPictures("Camera", "a.jpg", "b.jpg");
        addGalleryPictures("Holiday", "c.jpg");
        runImport();
        // Each folder becomes a category named "Album: " plus the folder name, holding its
        // pictures in gallery order.
        assertEquals("{Album: Camera=[a.jpg, b.jpg], Album: Holiday=[c.jpg]}", categoriesWithPictures().toString());

        addGalleryPictures("Camera", "d.jpg");
        // The second run adds only d.jpg: the Camera album is reused and a, b and c are not
        // imported again, giving 4 pictures rather than 7.
        runImport();
        assertEquals("{Album: Camera=[a.jpg, b.jpg, d.jpg], Album: Holiday=[c.jpg]}", categoriesWithPictures().toString());
        assertEquals(4, new DatabaseHelper(app).getPictureDao().count());
    }

    @Test
    public void importWithoutReadPermissionAddsNothing() throws Exception {
        addGalleryPictures("Camera", "a.jpg");
        // Without READ_EXTERNAL_STORAGE the task still completes, but it creates neither
        // categories nor pictures.
        runImport();
        assertTrue(categoriesWithPictures().isEmpty());
        assertEquals(0, new DatabaseHelper(app).getPictureDao().count());
    }
}
