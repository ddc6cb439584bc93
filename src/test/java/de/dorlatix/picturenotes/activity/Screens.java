/*
 * Shared static helpers for the screen tests. They put real JPEG files under the app's storage
 * directory, create categories, pictures, tags and custom fields through the app's management
 * classes, and read results back from the database or the view tree. layout and tap drive the UI
 * step by step: a fixed 1080x1920 measure and layout pass, then the main looper is run. Callers
 * therefore inspect views only after calling one of them. Every helper works on the Robolectric
 * application of the current test.
 */
package de.dorlatix.picturenotes.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.CustomFieldAssignment;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.CategoryManagement;
import de.dorlatix.picturenotes.manager.CustomFieldManagement;
import de.dorlatix.picturenotes.manager.PictureManagement;
import de.dorlatix.picturenotes.manager.TagManagement;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Setup shared by the screen tests. */
class Screens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A small real JPEG where the app stores its pictures, DCIM lying in external storage as on a device. */
    static String jpeg(String name) throws IOException {
        // Points the public external storage directory at the external storage root so DCIM
        // beneath it resolves as on a device; this must happen before the storage directory is
        // asked for.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File file = new File(PictureManagement.getStorageDir(app()), name);
        // Creates the directory chain on first use; an existing file with the same name is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 16x12 bitmap compressed at quality 90 gives a valid JPEG that Glide and
            // ExifInterface can read.
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    static Category category(String name, Category parent) {
        // A null parent makes a top-level category.
        return new CategoryManagement(app()).addCategory(name, parent == null ? null : parent.getId());
    }

    static Picture picture(String name, Category category) throws IOException {
        // Without a category, -1 is passed for the category id; the file is named after the
        // picture, so "old" becomes old.jpg.
        return new PictureManagement(app()).addPictureToDb(name, jpeg(name + ".jpg"), category == null ? -1 : category.getId());
    }

    static void tag(Picture picture, String tag, String field, String value) {
        DatabaseHelper db = new DatabaseHelper(app());
        // Both assignments use the DAOs of a fresh DatabaseHelper on the application, which is the
        // database the screens read.
        TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), picture.getId(), tag);
        CustomFieldManagement.assignCustomField(db.getCustomFieldDao(), db.getCustomFieldAssignmentDao(), picture.getId(), field, value);
    }

    /** The picture as "name/description/category/[tags]/[fields]", read anew from the database. */
    static String stored(Picture picture) {
        // Looked up again by path instead of using the passed object, so changes written by the
        // screens are seen.
        Picture p = new PictureManagement(app()).getPictureByPath(picture.getPath());
        List<String> tags = new ArrayList<>();
        for (Tag tag : p.getTagList())
            tags.add(tag.getName());
        List<String> fields = new ArrayList<>();
        for (CustomFieldAssignment field : p.getCustomFieldAssignmentList())
            fields.add(field.getCustomField().getName() + "=" + field.getValue());
        // A null description or category prints as the word null, e.g.
        // "old/kept/null/[]/[Place=Harbour]".
        return p.getName() + "/" + p.getDescription() + "/" + (p.getCategory() == null ? null : p.getCategory().getName()) + "/" + tags + "/" + fields;
    }

    /** Lays the screen out and runs what is posted. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The exact size gives lists and pagers room to create their child views; idling
        // afterwards runs the work posted during layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on the list row at the adapter position, a second after the last one. */
    static void tap(Activity activity, RecyclerView list, int position) {
        // Moving the looper clock one second ahead keeps consecutive taps a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        // Down and up land 5 px inside the row's top-left corner, 10 ms apart, so the list sees a
        // short tap on that row; the row must be laid out, because findViewByPosition returns null
        // otherwise.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        layout(activity);
    }

    /** The titles of the shown rows, e.g. "Back|B|p2". */
    static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            sb.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.rv_tv1)).getText());
        return sb.toString();
    }

    static String started(Activity activity) {
        // Consumes the next started intent, so each started screen can be read only once.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
