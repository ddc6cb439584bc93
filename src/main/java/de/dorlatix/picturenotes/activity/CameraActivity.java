/*
 * Runs a camera preview, saves each captured photo as a JPEG in the app's storage directory,
 * records it in the database and then passes the ids of the saved pictures to SavePictureActivity.
 * A capture travels from the capture button through CameraView's callback, is decoded to a bitmap
 * and then goes to a SavePictureTask. That task writes the file and the EXIF time in the
 * background, and it adds the row to takenPictures. pictureProcessingCount counts captures that
 * have not finished. When the user presses next, goToSavePictureActivity waits behind a progress
 * dialog until that count reaches zero, and the last task to finish calls it again.
 */
package de.dorlatix.picturenotes.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Gesture;
import com.otaliastudios.cameraview.GestureAction;

import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.ConsentHelper;
import de.dorlatix.picturenotes.manager.PictureManagement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ly.count.android.sdk.Countly;

public class CameraActivity extends AppCompatActivity {

    private static final String TAG = "PN/CAct";
    /**
     * Intent extra holding the category new pictures are filed under; -1 when absent.
     */
    public static final String INTENT_CAT_ID = "intent_category";
    private static final String ACTION_TAKE_PICTURE = "de.dorlatix.picturenotes.TAKEP";

    /**
     * Filled by SavePictureTask in the background and turned into the id array when leaving the
     * screen.
     */
    private ArrayList<Picture> takenPictures = new ArrayList<>();
    private CameraView cameraView;
    private long mActiveCategoryId = -1;
    private ImageButton imageButtonTakePicture;
    private ImageButton imageButtonNextStep;
    private ImageButton imageButtonSwitch;
    /**
     * Set by saveImageFile to the file it just wrote, then read by galleryAddPic and passed to
     * addPictureToDb for the same capture.
     */
    private String mCurrentPhotoPath;
    /**
     * Raised on each capture click and lowered in onPostExecute, whether the save worked or not,
     * so above zero means captures are still being processed.
     */
    private int pictureProcessingCount = 0;
    /**
     * Created only when next is pressed with captures pending; while it exists, onPostExecute
     * takes over moving on to the next screen.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Largest pending count seen while the dialog is shown, used as the denominator of the
     * progress percentage.
     */
    private int pictureProcessingCountMax = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mActiveCategoryId = getIntent().getLongExtra(INTENT_CAT_ID, -1);

        cameraView = findViewById(R.id.camera);
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        cameraView.mapGesture(Gesture.TAP, GestureAction.FOCUS_WITH_MARKER);

        // Inside the anonymous listener, this means the listener, so the activity is captured here
        // for the task.
        final CameraActivity activityRef = this;
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
                // CameraView delivers JPEG bytes; they are decoded to a Bitmap, which
                // saveImageFile then compresses again.
                CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        new SavePictureTask(activityRef).execute(bitmap);
                    }
                });
            }
        });


        imageButtonTakePicture = this.findViewById(R.id.take_picture);
        imageButtonNextStep = this.findViewById(R.id.imageButton_next);
        imageButtonSwitch = this.findViewById(R.id.imageButton_switch);

        imageButtonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next becomes usable only once at least one capture is under way.
                imageButtonNextStep.setVisibility(View.VISIBLE);
                // Counted before capturing so that a next press in between already sees this
                // picture as pending.
                pictureProcessingCount++;
                cameraView.capturePicture();
            }
        });
        imageButtonNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSavePictureActivity();
            }
        });

        imageButtonNextStep.setVisibility(View.INVISIBLE);

        imageButtonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between front and back; any other facing value switches to the front
                // camera.
                switch (cameraView.getFacing()) {
                    case FRONT:
                        cameraView.setFacing(Facing.BACK);
                        break;
                    case BACK:
                        cameraView.setFacing(Facing.FRONT);
                        break;
                    default:
                        cameraView.setFacing(Facing.FRONT);
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        if ((ConsentHelper.checkAnalyticsConsent(this) == 1)
                && (Countly.sharedInstance() != null)) {
            Countly.sharedInstance().onStart(this);
        }
    }

    @Override
    public void onStop() {
        if ((ConsentHelper.checkAnalyticsConsent(this) == 1)
                && (Countly.sharedInstance() != null)) {
            Countly.sharedInstance().onStop();
        }
        super.onStop();
    }
    ////////////// basic camera actions ////////////////////////////////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the activity is in the foreground, and onDestroy releases it.
        cameraView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }



////////////// goToSavePictureActivity ////////////////////////////////////////////////////////////
    private void goToSavePictureActivity() {
        // With captures pending, this only shows the dialog or updates its maximum and returns;
        // onPostExecute calls it again when the count reaches zero.
        if (pictureProcessingCount > 0) {
            /**
             * Picture is still processing.
             * Open a ProgressDialog to inform user.
             */
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait while processing images");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
            else {
                // A repeated press while the dialog is up only records a higher pending count for
                // the progress math.
                pictureProcessingCountMax = pictureProcessingCount > pictureProcessingCountMax ? pictureProcessingCount : pictureProcessingCountMax;
            }
            return;
        }

        /**
         * Create long array of picture IDs
         */
        long[] picIdList = new long[takenPictures.size()];
        for (int i = 0; i < takenPictures.size(); i++) {
            // Failed saves never reach takenPictures, so the array holds only pictures that have a
            // database row.
            picIdList[i] = takenPictures.get(i).getId();
        }

        /**
         * Call SavePictureActivity
         */
        Intent intent = new Intent(this, SavePictureActivity.class);
        intent.putExtra("INTENT_EXTRA_PICTURE_ID_ARRAY", picIdList);
        startActivity(intent);
        // Finishing takes the camera off the back stack once SavePictureActivity is started.
        this.finish();
    }


////////////// AsyncTask to generate image ////////////////////////////////////////////////////////////
    private static class SavePictureTask extends AsyncTask<Bitmap, Void, Boolean> {
        /**
         * The task keeps only a weak reference to the activity and checks it in doInBackground and
         * onPostExecute.
         */
        private WeakReference<CameraActivity> activityReference;

        // only retain a weak reference to the activity
        SavePictureTask(CameraActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Only the first bitmap is processed; each capture starts its own task.
            Bitmap bitmap = params[0];
            // Held until the save is done, so the activity is not collected half way. A screen
            // already gone saves nothing.
            CameraActivity activity = activityReference.get();
            if (activity == null) {
                return false;
            }

            try {
                // The file is written first so that mCurrentPhotoPath names it before
                // galleryAddPic and the database insert read it.
                saveImageFile(bitmap);
                // The database row is created only when a path was recorded.
                if (galleryAddPic()) {
                    PictureManagement pictureManagement = new PictureManagement(activity);
                    // The new row gets the saved file's path and the active category; the null
                    // first argument is passed as it stands.
                    Picture picture = pictureManagement.addPictureToDb(null, activity.mCurrentPhotoPath, activity.mActiveCategoryId);

                    if (picture != null) {
                        activity.takenPictures.add(picture);
                    }

                    // Returns true even when addPictureToDb gives no picture; the return value is
                    // not read by onPostExecute.
                    return true;
                }
            }
            catch (IOException e){
                Log.e(TAG, e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CameraActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // A failed save is finished too; only its picture is missing from takenPictures.
            activity.pictureProcessingCount--;
            // Without a dialog the user has not pressed next yet, so finishing a save changes
            // nothing on screen.
            if (activity.progressDialog != null) {
                if (activity.pictureProcessingCount == 0) {
                    activity.progressDialog.dismiss();
                    // Called with the count at zero, goToSavePictureActivity now goes past its
                    // wait branch and starts the next screen.
                    activity.goToSavePictureActivity();
                } else {
                    activity.pictureProcessingCountMax = activity.pictureProcessingCount > activity.pictureProcessingCountMax ? activity.pictureProcessingCount : activity.pictureProcessingCountMax;
                    // Percent of the pending captures that are done.
                    activity.progressDialog.setProgress(100 * (activity.pictureProcessingCountMax - activity.pictureProcessingCount) / activity.pictureProcessingCountMax);
                }
            }
        }

        private void saveImageFile(Bitmap bitmap) throws IOException {
            // Names have one-second resolution. A capture within a second already named gets the
            // first free numbered name, so every capture is written to its own file.
            String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
            // EXIF DateTime uses colons in the date part, unlike the file name format above.
            String currentTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());

            File filesDir = PictureManagement.getStorageDir(activityReference.get());
            File image = new File(filesDir, imageFileName);
            // Example: if IMG_20240101_120000.jpg exists, IMG_20240101_120000_1.jpg is tried, then
            // _2, and so on.
            for (int i = 1; image.exists(); i++)
                image = new File(filesDir, imageFileName.replace(".jpg", "_" + i + ".jpg"));
            // If the file appeared between the check and the create, nothing is written and
            // mCurrentPhotoPath keeps its earlier value.
            if (image.createNewFile()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 keeps the re-encoded JPEG as close as possible to the decoded
                // bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapData = bos.toByteArray();

                FileOutputStream fos;

                fos = new FileOutputStream(image);
                fos.write(bitmapData);
                fos.flush();
                fos.close();
                // EXIF is written after the bytes are closed, because ExifInterface edits the file
                // that is already on disk.
                ExifInterface ei = new ExifInterface(image.getAbsolutePath());
                ei.setAttribute(ExifInterface.TAG_DATETIME, currentTime);
                ei.saveAttributes();

                // Save path of file in activity
                activityReference.get().mCurrentPhotoPath = image.getAbsolutePath();
            }
        }

        private boolean galleryAddPic() {
            if (activityReference.get().mCurrentPhotoPath == null) {
                // No picture has been taken
                Log.e(TAG, "Couldn't add picture to gallery");
                return false;
            }
            // The media scanner broadcast asks the system to index the new file so it shows up in
            // galleries.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(activityReference.get().mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            activityReference.get().sendBroadcast(mediaScanIntent);
            return true;
        }
    }
}
