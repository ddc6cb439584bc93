package de.dorlatix.picturenotes.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import de.dorlatix.picturenotes.manager.PictureManagement;

/**
 * Imports all pictures of the system gallery in the background, one category per gallery
 * folder, under the named parent category (or at the root for null).
 */
public class ImportTask extends AsyncTask<Void, Void, Void> {

    // The application context, so the task does not keep a finished activity alive.
    private Context mContext;
    private String mParentCategoryName;

    public ImportTask(Context context, String parentCategoryName) {
        mContext = context.getApplicationContext();
        mParentCategoryName = parentCategoryName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        PictureManagement pictureManagement = new PictureManagement(mContext);
        pictureManagement.importAllGalleryPictures(mParentCategoryName);
        return null;
    }
}
