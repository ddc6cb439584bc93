// Stand-in for the cameraview library's (com.otaliastudios.cameraview, 1.x API) Gesture, as this
// app calls it; written from the app's callers (activity/CameraActivity.java).
package com.otaliastudios.cameraview;

/**
 * Touch gestures that CameraView.mapGesture can bind to a GestureAction.
 */
public enum Gesture {
    PINCH,
    TAP
}
