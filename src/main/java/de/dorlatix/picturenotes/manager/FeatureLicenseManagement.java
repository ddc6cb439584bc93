/*
 * Decides whether a feature is unlocked by comparing a license key with one fixed accepted value,
 * and keeps that key in a private SharedPreferences file. The key is read once in the constructor,
 * so setLicenseKey and deleteLicenseKey affect later instances, not this instance's checks.
 * checkNewLicense swaps the in-memory key without saving it.
 */
package de.dorlatix.picturenotes.manager;

import android.content.Context;
import android.content.SharedPreferences;

import de.dorlatix.picturenotes.R;

public class FeatureLicenseManagement {
    /**
     * Fallback key used when there is no context or no stored key. It differs from the accepted
     * value, so checks made with it fail.
     */
    private static final String nullKey = "NO_LICENSE_KEY";

    private String key;
    private Context mContext;

    public enum Feature {
        ALL, SYNC
    }

    public FeatureLicenseManagement(Context context) {
        this.mContext = context;
        this.key = getLicenseKey();
    }

    private String getLicenseKey() {
        if (this.mContext == null)
            return nullKey;
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.pref_licensekey_file), Context.MODE_PRIVATE);
        return prefs.getString(this.mContext.getString(R.string.pref_licensekey_key), nullKey);
    }

    public boolean checkLicense(FeatureLicenseManagement.Feature feature) {
        if (this.key == null)
            return false;
        // ALL and SYNC are both granted by the same key match, and a null feature returns false.
        if (feature == FeatureLicenseManagement.Feature.ALL || feature == FeatureLicenseManagement.Feature.SYNC) {
            return this.key.equals("LICENSE_KEY_PLACEHOLDER");
        }
        return false;
    }

    public boolean checkNewLicense(FeatureLicenseManagement.Feature feature, String key) {
        this.key = key;
        return checkLicense(feature);
    }

    public boolean setLicenseKey(String key) {
        if (this.mContext == null || key.equals(""))
            return false;
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.pref_licensekey_file), Context.MODE_PRIVATE).edit();
        editor.putString(this.mContext.getString(R.string.pref_licensekey_key), key);
        editor.apply();
        return true;
    }

    public boolean deleteLicenseKey() {
        if (this.mContext == null)
            return false;
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.pref_licensekey_file), Context.MODE_PRIVATE).edit();
        // clear removes every entry in the license preferences file, not only the key, and apply
        // writes to disk in the background.
        editor.clear();
        editor.apply();
        return true;
    }
}
