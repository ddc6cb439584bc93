package de.dorlatix.picturenotes.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import de.dorlatix.picturenotes.manager.PictureManagement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves bitmaps as JPEG files into the picture storage directory and loads pictures upright.
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";
    private static final int JPEG_QUALITY = 100;

    /**
     * Saves the bitmap under a new name made of "IMG_" and the current time, e.g.
     * IMG_20180523_141502.jpg. When that name is taken, a counter is added
     * (IMG_20180523_141502_1.jpg), so several bitmaps saved within one second all get files of
     * their own. Returns the file's path, or null when the bitmap could not be written.
     */
    public static String saveImageFileFast(Bitmap bitmap, Context context) throws IOException {
        File storageDir = PictureManagement.getStorageDir(context);
        String baseName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(storageDir, baseName + ".jpg");
        int counter = 1;
        while (file.exists()) {
            file = new File(storageDir, baseName + "_" + counter + ".jpg");
            counter++;
        }
        return saveImageFile(bitmap, file);
    }

    /**
     * Saves the bitmap as JPEG under the given file name. An existing file of that name is
     * written over, so downloading a known picture again replaces it. Returns the file's path,
     * or null when the bitmap could not be written.
     */
    public static String saveImageFileWithCustomName(Bitmap bitmap, Context context, String fileName) throws IOException {
        File file = new File(PictureManagement.getStorageDir(context), fileName);
        return saveImageFile(bitmap, file);
    }

    private static String saveImageFile(Bitmap bitmap, File file) throws IOException {
        // getStorageDir does not promise that the directory exists.
        File storageDir = file.getParentFile();
        if (!storageDir.isDirectory()) {
            Log.e(TAG, "Storage directory not available: " + storageDir);
            return null;
        }
        boolean written;
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        } finally {
            outputStream.close();
        }
        if (!written) {
            Log.e(TAG, "Could not write image to " + file);
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Decodes the picture at path and turns it as its EXIF orientation says, so it shows upright.
     * Without a readable orientation the picture is returned as decoded. Returns null when the
     * file cannot be decoded.
     */
    public static Bitmap getRotatedBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e(TAG, "IOException while reading EXIF orientation: " + e.toString());
        }
        int rotation;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return MediaStuff.rotateBitmap(bitmap, rotation);
    }
}
