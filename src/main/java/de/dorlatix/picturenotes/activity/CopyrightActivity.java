package de.dorlatix.picturenotes.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.ConsentHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import ly.count.android.sdk.Countly;

public class CopyrightActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);

        WebView webCopyrightView = this.findViewById(R.id.webview_copyright);
        AssetManager assetManager = this.getAssets();

        InputStream ims = null;
        try {
            // If the asset cannot be opened, the IOException is logged and the WebView stays
            // empty.
            ims = assetManager.open("copyright.html");
            final String html = convertStreamToString(ims);

            // A null base URL means relative links in the HTML have no base to resolve against.
            webCopyrightView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);

        } catch (IOException e) {
            Log.e("Copyright", e.toString());
        }
    }

    private String convertStreamToString(InputStream inputStream) {
        if (inputStream == null)
            return "";
        // The \A delimiter matches only at the start of input, so the first token is the whole
        // stream; an empty stream yields an empty string.
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        String htmlString = s.hasNext() ? s.next() : "";
        s.close();
        return htmlString;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking starts only when checkAnalyticsConsent returns 1, and onStop uses the same
        // check to stop it.
        if ((ConsentHelper.checkAnalyticsConsent(this) == 1)) {
            Countly.sharedInstance().onStart(this);
        }
    }

    @Override
    public void onStop() {
        if ((ConsentHelper.checkAnalyticsConsent(this) == 1)) {
            Countly.sharedInstance().onStop();
        }
        super.onStop();
    }
}
