package de.dorlatix.picturenotes.helper;

import android.content.Context;

/**
 * Information about the device's screen.
 */
public class DeviceHelper {

    private Context mContext;

    public DeviceHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns the current screen width in pixels, which follows the orientation.
     */
    public int getWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }
}
