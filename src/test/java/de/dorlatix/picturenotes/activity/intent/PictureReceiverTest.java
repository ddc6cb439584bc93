/*
 * Checks that the receiver screen installs the toolbar from its layout as its support action bar,
 * by setting a title through the action bar and reading it back from the toolbar.
 */
package de.dorlatix.picturenotes.activity.intent;

import android.support.v7.widget.Toolbar;

import de.dorlatix.picturenotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class PictureReceiverTest {

    @Test
    public void showsLayoutWithToolbarAsActionBar() {
        PictureReceiver activity = Robolectric.buildActivity(PictureReceiver.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        // The title only reaches this toolbar if it is the view acting as the action bar.
        activity.getSupportActionBar().setTitle("Received");
        assertEquals("Received", toolbar.getTitle());
    }
}
