package de.dorlatix.picturenotes.helper;

import android.content.Context;
import android.content.SharedPreferences;

import de.dorlatix.picturenotes.R;

/**
 * Reads the user's stored analytics consent from the app's preference file.
 */
public class ConsentHelper {

    /**
     * Returns the stored consent value: 1 means given, 0 refused and -1 not asked yet. Callers
     * start and stop analytics only for 1.
     */
    public static int checkAnalyticsConsent(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(context.getString(R.string.pref_key_analytics_consent), -1);
    }
}
