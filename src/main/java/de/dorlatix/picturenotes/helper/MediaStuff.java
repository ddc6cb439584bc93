package de.dorlatix.picturenotes.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap operations.
 */
public class MediaStuff {

    /**
     * Returns the bitmap turned clockwise by rotation degrees. A rotation of 0 (or a full turn)
     * returns the given bitmap itself.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
