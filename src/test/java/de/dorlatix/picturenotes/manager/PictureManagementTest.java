/*
 * Checks PictureManagement: how addPictureToDb fills in the capture date and name, how root and
 * category lists follow the sorting preference, recursive listing, moving pictures between
 * categories and deleting the selected one. jpeg() produces real image files carrying chosen EXIF
 * tags, while other tests use paths under /none that need no file. Reads through a new
 * PictureManagement check what was stored rather than instance state.
 */
package de.dorlatix.picturenotes.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.preference.PreferenceManager;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PictureManagementTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PictureManagement pm = new PictureManagement(context);

    private static Date date(String text) throws Exception {
        // Builds the expected Date from "yyyy-MM-dd HH:mm:ss" text in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
    }

    /** A real JPEG written by the app, with the given EXIF attributes (tag, value, ...). */
    private String jpeg(String fileName, String... exif) throws Exception {
        // The bitmap content does not matter; the file only needs to be a JPEG that ExifInterface
        // can rewrite.
        String path = ImageHelper.saveImageFileWithCustomName(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), context, fileName);
        ExifInterface exifInterface = new ExifInterface(path);
        // exif holds tag and value in turns, so it must have an even length; each pair is set
        // before saveAttributes writes them all into the file.
        for (int i = 0; i < exif.length; i += 2)
            exifInterface.setAttribute(exif[i], exif[i + 1]);
        exifInterface.saveAttributes();
        return path;
    }

    private static List<String> names(List<Picture> pictures) {
        List<String> names = new ArrayList<>();
        for (Picture p : pictures)
            names.add(p.getName());
        return names;
    }

    @Test
    public void addReadsExifDateTimeOriginalGeneratesNameAndRefusesSamePath() throws Exception {
        Category a = new CategoryManagement(context).addCategory("A");
        String path = jpeg("exif.jpg", ExifInterface.TAG_DATETIME_ORIGINAL, "2017:03:04 05:06:07",
                ExifInterface.TAG_DATETIME, "2019:01:01 00:00:00");
        // A null name asks the manager to make one up.
        pm.addPictureToDb(null, path, a.getId());

        Picture stored = new PictureManagement(context).getPictureByPath(path);
        // DateTimeOriginal wins over the later DateTime that the file also carries.
        assertEquals(date("2017-03-04 05:06:07"), stored.getExifDateTimeOriginal());
        assertTrue(stored.getName(), stored.getName().matches("Picture \\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
        assertEquals(a.getId(), stored.getCategoryId());
        // The same path is refused with null even by a new manager, so the check is against stored
        // pictures.
        assertNull(new PictureManagement(context).addPictureToDb("again", path, -1L));
        assertNull(pm.addPictureToDb("no path", null, -1L));
        assertEquals("Named", pm.addPictureToDb("Named", jpeg("named.jpg"), -1L).getName());
        // Only Named is at the root: the EXIF picture is in A, and the two refused calls stored
        // nothing.
        assertEquals(Arrays.asList("Named"), names(new PictureManagement(context).getAllRootPicturesFromDb()));
    }

    @Test
    public void addFallsBackToExifDateTimeThenWhatsAppName() throws Exception {
        Picture dateTime = pm.addPictureToDb("x", jpeg("IMG-20180523-WA0001.jpg", ExifInterface.TAG_DATETIME, "2016:01:02 03:04:05"), -1L);
        // Without DateTimeOriginal the DateTime tag is used, ahead of the date in the file name.
        assertEquals(date("2016-01-02 03:04:05"), dateTime.getExifDateTimeOriginal());
        Picture whatsApp = pm.addPictureToDb("y", jpeg("IMG-20180523-WA0004.jpg"), -1L);
        // Without any EXIF date, the eight digits after "IMG-" give the day at midnight:
        // IMG-20180523-WA0004.jpg yields 2018-05-23 00:00:00.
        assertEquals(date("2018-05-23 00:00:00"), whatsApp.getExifDateTimeOriginal());
        // no readable file: still added, with the date of its name
        assertEquals(date("2018-05-24 00:00:00"), pm.addPictureToDb("w", "/missing/IMG-20180524-WA0001.jpg", -1L).getExifDateTimeOriginal());
    }

    @Test
    public void listsRootAndCategorySortedByPreference() throws Exception {
        Category a = new CategoryManagement(context).addCategory("A");
        // name, added, EXIF date: each sort order gives another sequence
        String[][] rows = {{"b", "2020-01-01", "2010-01-03"}, {"a", "2020-01-02", "2010-01-01"}, {"c", "2020-01-03", "2010-01-02"}};
        // The same three rows go into the root (-1L) and into A; the path includes the category id
        // so no two paths clash.
        for (long category : new long[]{-1L, a.getId()}) {
            for (String[] row : rows) {
                Picture p = pm.addPictureToDb(row[0], "/none/" + category + row[0], category);
                p.setAdded(date(row[1] + " 00:00:00"));
                p.setExifDateTimeOriginal(date(row[2] + " 00:00:00"));
                p.update();
            }
        }
        // Traced from the rows: by added date b (01) comes before a (02) and c (03); by EXIF date
        // a (01), c (02), b (03); an unrecognized value falls back to the name order.
        String[][] expected = {{"name_ascending", "[a, b, c]"}, {"name_descending", "[c, b, a]"},
                {"added_ascending", "[b, a, c]"}, {"added_descending", "[c, a, b]"},
                {"exif_0x9003_ascending", "[a, c, b]"}, {"exif_0x9003_descending", "[b, c, a]"},
                {"unknown", "[a, b, c]"}};
        for (String[] row : expected) {
            // commit() writes the preference synchronously, before the next manager is built.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.pref_key_pl_sorting), row[0]).commit();
            PictureManagement sorted = new PictureManagement(context);
            // The preference value is the failure message, naming the order that broke.
            assertEquals(row[0], row[1], names(sorted.getAllRootPicturesFromDb()).toString());
            assertEquals(row[0], row[1], names(sorted.getAllPicturesFromDbByCategoryId(a.getId())).toString());
        }
    }

    @Test
    public void listsPicturesRecursively() {
        CategoryManagement cm = new CategoryManagement(context);
        Category a = cm.addCategory("A");
        Category a1 = cm.addCategory("A1", a.getId());
        for (Category c : new Category[]{a, a1, cm.addCategory("A1x", a1.getId()), cm.addCategory("B")})
            pm.addPictureToDb("in" + c.getName(), "/none/" + c.getName(), c.getId());
        pm.addPictureToDb("inRoot", "/none/root", -1L);

        // TreeSet sorts the names, so only membership is checked, not the order of the recursive
        // result.
        assertEquals("[inA, inA1, inA1x]", new TreeSet<>(names(pm.getAllPicturesRecursively(a.getId()))).toString());
        // From -1L the pictures of every category are included, but inRoot, which has no category,
        // is not.
        assertEquals("[inA, inA1, inA1x, inB]", new TreeSet<>(names(pm.getAllPicturesRecursively(-1L))).toString());
    }

    @Test
    public void movesPicturesToCategoryAndRoot() {
        Category a = new CategoryManagement(context).addCategory("A");
        Picture p1 = pm.addPictureToDb("p1", "/none/p1", -1L);
        Picture p2 = pm.addPictureToDb("p2", "/none/p2", -1L);
        assertTrue(pm.setPictureCategoryByPictureIds(Arrays.asList(p1.getId(), p2.getId()), a.getId()));
        assertTrue(pm.setPictureCategoryByPictureIds(Arrays.asList(p2.getId()), -1L));
        PictureManagement fresh = new PictureManagement(context);
        assertEquals(Arrays.asList("p2"), names(fresh.getAllRootPicturesFromDb()));
        assertEquals(Arrays.asList("p1"), names(fresh.getAllPicturesFromDbByCategoryId(a.getId())));
        // An empty id list reports false.
        assertFalse(pm.setPictureCategoryByPictureIds(new ArrayList<Long>(), a.getId()));
    }

    @Test
    public void deletesTheSelectedPicture() {
        Picture p = pm.addPictureToDb("p", "/none/p", -1L);
        pm.addPictureToDb("q", "/none/q", -1L);
        PictureManagement other = new PictureManagement(context);
        // No picture has this id, so nothing is selected and deletion reports false.
        other.setPictureById(4711L);
        assertFalse(other.deletePicture());
        other.setPictureById(p.getId());
        assertTrue(other.deletePicture());
        // Only p, selected on the other instance, was deleted.
        assertEquals(Arrays.asList("q"), names(new PictureManagement(context).getAllRootPicturesFromDb()));
    }
}
