// Stand-in for the cameraview library's (com.otaliastudios.cameraview, 1.x API) Facing, as this
// app calls it; written from the app's callers (activity/CameraActivity.java).
package com.otaliastudios.cameraview;

/**
 * Which camera the view uses.
 */
public enum Facing {
    BACK,
    FRONT
}
