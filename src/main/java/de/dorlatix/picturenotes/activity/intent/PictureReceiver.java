/*
 * Screen that only inflates its layout and installs that layout's toolbar as the action bar; it
 * reads nothing from its intent and reacts to no input.
 */
package de.dorlatix.picturenotes.activity.intent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import de.dorlatix.picturenotes.R;

public class PictureReceiver extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_receiver);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

}
