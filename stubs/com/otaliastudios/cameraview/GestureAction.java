// Stand-in for the cameraview library's (com.otaliastudios.cameraview, 1.x API) GestureAction, as
// this app calls it; written from the app's callers (activity/CameraActivity.java).
package com.otaliastudios.cameraview;

/**
 * What a mapped Gesture does on the camera.
 */
public enum GestureAction {
    ZOOM,
    FOCUS_WITH_MARKER
}
