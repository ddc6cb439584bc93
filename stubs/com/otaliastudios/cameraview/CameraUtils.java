// Stand-in for the cameraview library's (com.otaliastudios.cameraview, 1.x API) CameraUtils, as
// this app calls it; written from the app's callers (activity/CameraActivity.java).
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helpers for the pictures a CameraView hands out.
 */
public class CameraUtils {

    /**
     * Receives the bitmap decoded by decodeBitmap.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Decodes the JPEG bytes with BitmapFactory and hands the bitmap to the callback, on the
     * calling thread (CameraView calls its listeners on the main thread). The bitmap is null when
     * the bytes cannot be decoded.
     */
    public static void decodeBitmap(byte[] source, BitmapCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
        callback.onBitmapReady(bitmap);
    }
}
