/*
 * Checks the license key screen: applying a wrong key and then an empty one must show no dialog,
 * keep the screen open and store nothing in the license preferences file. The close button then
 * finishes the screen.
 */
package de.dorlatix.picturenotes.activity.licensemgr;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import de.dorlatix.picturenotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerActivityTest {

    @Test
    public void wrongAndEmptyKeysAreRefusedAndCloseFinishes() {
        LicenseManagerActivity activity = Robolectric.buildActivity(LicenseManagerActivity.class).setup().get();
        EditText key = activity.findViewById(R.id.editTextKey);
        for (String entered : new String[]{"WRONG-KEY-123", ""}) {
            key.setText(entered);
            activity.findViewById(R.id.button_apply).performClick();
            // Idling runs whatever the apply click posted, so a dialog or finish triggered later
            // on the main thread would still be caught.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(activity.isFinishing());
            // The key file staying empty after each attempt shows that neither refused key was
            // saved.
            assertTrue(activity.getSharedPreferences(activity.getString(R.string.pref_licensekey_file), Context.MODE_PRIVATE).getAll().isEmpty());
        }
        activity.findViewById(R.id.button_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
