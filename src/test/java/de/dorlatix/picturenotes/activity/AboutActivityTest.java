/*
 * Starts the about screen through its full lifecycle and checks that the version label shows
 * exactly the expected text.
 */
package de.dorlatix.picturenotes.activity;

import android.widget.TextView;

import de.dorlatix.picturenotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionText() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.textView_version);
        // getText gives a CharSequence, so it is turned into a String for the equality check.
        assertEquals("Version 0.10", version.getText().toString());
    }
}
