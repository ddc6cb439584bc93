// Stand-in for the cameraview library's (com.otaliastudios.cameraview, 1.x API) CameraView, as
// this app calls it; written from the app's callers (activity/CameraActivity.java). A camera is a
// device, so this view has none: it shows a plain frame and a capture hands out a JPEG of that
// frame.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A camera preview. Listeners added with addCameraListener receive every captured picture.
 */
public class CameraView extends View {

    /**
     * Color of the plain frame that the preview shows and that captures contain.
     */
    private static final int FRAME_COLOR = Color.DKGRAY;
    /**
     * Size of a captured frame while the view has not been laid out yet.
     */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private final List<CameraListener> mListeners = new ArrayList<>();
    private final Map<Gesture, GestureAction> mGestureMap = new EnumMap<>(Gesture.class);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Facing mFacing = Facing.BACK;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(FRAME_COLOR);
    }

    /**
     * Binds a gesture to an action. Without a camera no action has an effect; the mapping is
     * only kept.
     */
    public void mapGesture(Gesture gesture, GestureAction action) {
        mGestureMap.put(gesture, action);
    }

    public void addCameraListener(CameraListener listener) {
        mListeners.add(listener);
    }

    public Facing getFacing() {
        return mFacing;
    }

    public void setFacing(Facing facing) {
        mFacing = facing;
    }

    /**
     * Takes a picture: a JPEG of a plain frame of the view's size (or 640 x 480 before layout).
     * As with a real camera the result arrives later: every added listener gets onPictureTaken on
     * the main thread.
     */
    public void capturePicture() {
        int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        frame.recycle();
        final byte[] jpeg = bos.toByteArray();

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(mListeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    /**
     * Opens the camera. There is none, so the frame shows at once.
     */
    public void start() {
    }

    /**
     * Closes the camera. There is none.
     */
    public void stop() {
    }

    /**
     * Releases the camera for good. There is none; the listeners are dropped.
     */
    public void destroy() {
        mListeners.clear();
    }
}
