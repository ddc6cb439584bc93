// Stand-in for the cameraview library's (com.otaliastudios.cameraview, 1.x API) CameraListener, as
// this app calls it; written from the app's callers (activity/CameraActivity.java).
package com.otaliastudios.cameraview;

/**
 * Receives camera events. Subclasses override the callbacks they need; the defaults do nothing.
 */
public abstract class CameraListener {

    /**
     * Called with the JPEG bytes of each picture taken through CameraView.capturePicture.
     */
    public void onPictureTaken(byte[] jpeg) {
    }
}
