/*
 * Seeds the database with sample content. populateSampleData inserts the sample categories, and
 * prepareData inserts two tags and two custom fields and describes five sample pictures. Each
 * sample's image is then fetched with Volley. Every download callback calls check(), which waits
 * until all expected bitmaps are in, saves them to files, and, once every remaining sample has a
 * path, hands each one to addImage. addImage stores the picture through PictureManagement,
 * attaches its tags and custom field values, and lowers workerCounter, which callers can poll
 * through getWorkerCounter.
 */
package de.dorlatix.picturenotes.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.CategoryDao;
import de.dorlatix.picturenotes.CustomField;
import de.dorlatix.picturenotes.CustomFieldAssignment;
import de.dorlatix.picturenotes.CustomFieldAssignmentDao;
import de.dorlatix.picturenotes.CustomFieldDao;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.TagAssignment;
import de.dorlatix.picturenotes.TagAssignmentDao;
import de.dorlatix.picturenotes.TagDao;
import de.dorlatix.picturenotes.activity.oobe.OobePicture;
import de.dorlatix.picturenotes.helper.ImageHelper;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OobeManager {
    private static final String TAG = "OobeManager";

    private CategoryDao categoryDao;
    private PictureDao pictureDao;
    private TagDao tagDao;
    private TagAssignmentDao tagAssignmentDao;
    private CustomFieldDao customFieldDao;
    private CustomFieldAssignmentDao customFieldAssignmentDao;

    private PictureManagement pictureManagement;

    private  RequestQueue requestQueue;

    /**
     * Saved file path for each sample, filled by check() once writing the bitmap succeeded; its
     * size is compared with downloadShouldCounter to start the database pass.
     */
    private HashMap<OobePicture, String> downloadedPictures = new HashMap<>();
    /**
     * Downloads still outstanding; set to the sample count and lowered only by a successful
     * response.
     */
    private int downloadCounter;
    /**
     * Expected number of pictures. It starts at -1 so check() cannot match before
     * populateSampleData sets it. It drops by one for each image that could not be downloaded or
     * saved, so both stages in check() still fire.
     */
    private int downloadShouldCounter = -1;
    /**
     * Pictures still to be finished. It is -1 before populateSampleData, then the sample count. It
     * reaches 0 once every picture is in the database or was dropped after a failed download or
     * save.
     */
    private int workerCounter = -1;

    /**
     * Downloaded bitmap for each sample; Bitmap keeps identity equality, so every response is its
     * own key even if two images decode alike.
     */
    private HashMap<Bitmap, OobePicture> downloadedBitmaps = new HashMap<>();

    private Context mContext;

    /**
     * The DAOs are set up first because populateSampleData and every callback write through them;
     * the request queue and PictureManagement are created once and shared by all downloads.
     */
    public OobeManager(Context ctx) {
        mContext = ctx;
        initDao();
        requestQueue = Volley.newRequestQueue(mContext);
        pictureManagement = new PictureManagement(mContext);
    }

    /**
     * Reads -1 before populateSampleData has run and 0 once all samples are stored or dropped, so
     * a caller can tell "not started" from "finished".
     */
    public int getWorkerCounter() {
        return workerCounter;
    }

    /**
     * Tags and custom fields are inserted before the samples are built, since greenDAO's insert
     * fills in the row id that addImage later reads through getId() for the assignments. The first
     * sample passes -1, which addPictureToDb treats as no category; the others pass literal ids 1,
     * 2, 2 and 3.
     */
    private List<OobePicture> prepareData() {
        List<OobePicture> list = new ArrayList<>();

        Tag natureTag = new Tag();
        natureTag.setName(mContext.getString(R.string.oobe_tag_name_nature));
        tagDao.insert(natureTag);

        Tag colorfurTag = new Tag();
        colorfurTag.setName(mContext.getString(R.string.oobe_tag_name_colorfur));
        tagDao.insert(colorfurTag);

        CustomField authorField = new CustomField();
        authorField.setName(mContext.getString(R.string.oobe_cfa_name_author));
        customFieldDao.insert(authorField);

        CustomField moodField = new CustomField();
        moodField.setName(mContext.getString(R.string.oobe_cfa_name_mood));
        customFieldDao.insert(moodField);

        // Keys are the inserted CustomField objects; each entry becomes one CustomFieldAssignment
        // row for this sample in addImage.
        HashMap<CustomField, String> cfas = new HashMap<>();
        cfas.put(authorField, "PhotographerA / Pixabay");
        cfas.put(moodField, "Mysterious");

        ArrayList<Tag> tags = new ArrayList<>();
        tags.add(colorfurTag);
        tags.add(natureTag);

        list.add(new OobePicture(
                "https://samples.example/pniris/oobe/sample-images/image1.jpg",
                mContext.getString(R.string.oobe_image1_title),
                mContext.getString(R.string.oobe_image1_description),
                -1,
                tags,
                cfas
        ));

        HashMap<CustomField, String> cfas2 = new HashMap<>();
        cfas2.put(authorField, "PhotographerB / Pixabay");
        cfas2.put(moodField, "Great");

        ArrayList<Tag> tags2 = new ArrayList<>();
        tags2.add(colorfurTag);
        tags2.add(natureTag);

        list.add(new OobePicture(
                "https://samples.example/pniris/oobe/sample-images/image2.jpg",
                mContext.getString(R.string.oobe_image2_title),
                mContext.getString(R.string.oobe_image2_description),
                1,
                tags2,
                cfas2
        ));

        // The third and fourth samples carry only an author value, so they get no mood assignment.
        HashMap<CustomField, String> cfas3 = new HashMap<>();
        cfas3.put(authorField, "PhotographerC / Pixabay");

        ArrayList<Tag> tags3 = new ArrayList<>();
        tags3.add(natureTag);

        list.add(new OobePicture(
                "https://samples.example/pniris/oobe/sample-images/image3.jpg",
                mContext.getString(R.string.oobe_image3_title),
                mContext.getString(R.string.oobe_image3_description),
                2,
                tags3,
                cfas3
        ));

        HashMap<CustomField, String> cfas4 = new HashMap<>();
        cfas4.put(authorField, "PhotographerD");

        ArrayList<Tag> tags4 = new ArrayList<>();
        tags4.add(colorfurTag);
        tags4.add(natureTag);

        list.add(new OobePicture(
                "https://samples.example/pniris/oobe/sample-images/image4.jpg",
                mContext.getString(R.string.oobe_image4_title),
                mContext.getString(R.string.oobe_image4_description),
                2,
                tags4,
                cfas4
        ));

        HashMap<CustomField, String> cfas5 = new HashMap<>();
        cfas5.put(authorField, "PhotographerB");
        cfas5.put(moodField, "Happy");

        ArrayList<Tag> tags5 = new ArrayList<>();
        tags5.add(colorfurTag);

        list.add(new OobePicture(
                "https://samples.example/pniris/oobe/sample-images/image5.jpg",
                mContext.getString(R.string.oobe_image5_title),
                mContext.getString(R.string.oobe_image5_description),
                3,
                tags5,
                cfas5
        ));

        return list;
    }

    private void initDao() {
        DatabaseHelper helper = new DatabaseHelper(mContext);
        pictureDao = helper.getPictureDao();
        categoryDao = helper.getCategoryDao();
        tagDao = helper.getTagDao();
        tagAssignmentDao = helper.getTagAssignmentDao();
        customFieldDao = helper.getCustomFieldDao();
        customFieldAssignmentDao = helper.getCustomFieldAssignmentDao();
    }

    /**
     * Returns as soon as the requests are queued; the rest happens in the callbacks. Calling it
     * again would insert the categories, tags and fields a second time and reset the counters.
     */
    public void populateSampleData() {
        Resources res = mContext.getResources();
        String[] categories = res.getStringArray(R.array.oobe_sample_categories);

        for (String s : categories) {
            Category category = new Category();
            category.setName(s);
            categoryDao.insert(category);
        }

        List<OobePicture> samples = prepareData();
        // With five samples all three counters start at 5, and they are set before any request is
        // queued so no callback sees the initial -1.
        downloadCounter = samples.size();
        workerCounter = samples.size();
        downloadShouldCounter = samples.size();

        // Requests may complete in any order, which is why check() waits for the full set rather
        // than handling images one by one.
        for (final OobePicture data : samples) {
            downloadImage(data);
        }
    }

    /**
     * Volley delivers both listeners on the main thread, so the counters and maps are changed from
     * that thread only.
     */
    private void downloadImage(final OobePicture data) {
        // A maximum width and height of 0 ask Volley for the image at full size, without scaling.
        ImageRequest request = new ImageRequest(
                data.url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Records the bitmap under its sample, then lets check() test whether this
                        // was the last one expected.
                        downloadedBitmaps.put(response, data);
                        downloadCounter--;
                        check();
                    }
                },
                0,
                0,
                null,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Error while downloading image: " + error.toString());
                        // This sample is left out, as one that could not be saved.
                        downloadShouldCounter--;
                        workerCounter--;
                        check();
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Runs after every download and does nothing until all expected bitmaps have
     * arrived. It then saves each bitmap to a file. Once every remaining sample has a path, it
     * writes all pictures to the database in one pass.
     */
    private void check() {
        // Example: of 5 samples one fails to download, so downloadShouldCounter is 4 and the file
        // pass starts when the fourth bitmap arrives.
        if (downloadedBitmaps.size() == downloadShouldCounter) {
            for (Map.Entry<Bitmap, OobePicture> e : downloadedBitmaps.entrySet()) {
                try {
                    // A null path or an IOException both drop the sample from the expected and the
                    // worker count.
                    String path = ImageHelper.saveImageFileFast(e.getKey(), mContext);
                    if (path != null) {
                        downloadedPictures.put(e.getValue(), path);
                    } else {
                        downloadShouldCounter--;
                        workerCounter--;
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "IOException while saving image: " + ex.toString());
                    downloadShouldCounter--;
                    workerCounter--;
                }
            }
        }

        // With no failures this matches as soon as the loop above has saved all 5 paths; each save
        // failure lowers downloadShouldCounter in step, so the pass still starts.
        if (downloadedPictures.size() == downloadShouldCounter) {
            for (Map.Entry<OobePicture, String> e : downloadedPictures.entrySet()) {
                addImage(e.getValue(), e.getKey());
            }
        }
    }

    /**
     * Runs for each saved sample after all of them have files.
     */
    private void addImage(String path, OobePicture data) {
        // addPictureToDb returns null when this path is already stored.
        Picture pic = pictureManagement.addPictureToDb(data.name, path, data.categoryId);

        try {
            // Set after addPictureToDb so the sample text replaces any description that method
            // took from EXIF.
            pic.setDescription(data.description);
        } catch (NullPointerException ex) {
            Log.e(TAG, "NullPointer: " + ex.toString());
        }

        // update() writes the description onto the row that addPictureToDb already inserted.
        pic.update();

        // pic.getId() holds the id that the insert inside addPictureToDb assigned.
        for (Tag t : data.tags) {
            TagAssignment ta = new TagAssignment();
            ta.setPictureId(pic.getId());
            ta.setTagId(t.getId());
            tagAssignmentDao.insert(ta);
        }

        for (Map.Entry<CustomField, String> e : data.cfas.entrySet()) {
            CustomFieldAssignment cfa = new CustomFieldAssignment();
            cfa.setCustomFieldId(e.getKey().getId());
            cfa.setPictureId(pic.getId());
            cfa.setValue(e.getValue());
            customFieldAssignmentDao.insert(cfa);
        }

        // Tells the media scanner about the new file so it shows up in the system gallery; the
        // callback only logs.
        MediaScannerConnection.scanFile(
                mContext,
                new String[] {pic.getPath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i(TAG, "Informed system about new media " + uri);
                    }
                }
        );

        // Lowered after every row for this picture is written, so a caller polling the counter
        // sees the stored pictures complete.
        workerCounter--;
    }
}
