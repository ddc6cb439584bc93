/*
 * Shows the about screen with a version line, and it starts and stops Countly session tracking
 * alongside the activity's own start and stop.
 */
package de.dorlatix.picturenotes.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.ConsentHelper;

import ly.count.android.sdk.Countly;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView mAboutTextViewVersion = findViewById(R.id.textView_version);
        // The version text is formatted into the about_version string resource.
        mAboutTextViewVersion.setText(getString(R.string.about_version, "0.10"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking runs only when checkAnalyticsConsent returns 1, and onStop checks the same
        // condition so that starts and stops stay paired.
        if (ConsentHelper.checkAnalyticsConsent(this) == 1) {
            Countly.sharedInstance().onStart(this);
        }
    }

    @Override
    public void onStop() {
        if (ConsentHelper.checkAnalyticsConsent(this) == 1) {
            Countly.sharedInstance().onStop();
        }
        super.onStop();
    }
}
