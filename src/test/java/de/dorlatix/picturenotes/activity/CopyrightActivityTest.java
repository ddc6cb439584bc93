package de.dorlatix.picturenotes.activity;

import android.webkit.WebView;

import de.dorlatix.picturenotes.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CopyrightActivityTest {

    @Test
    public void loadsCopyrightHtmlIntoWebView() throws Exception {
        CopyrightActivity activity = Robolectric.buildActivity(CopyrightActivity.class).setup().get();
        String asset;
        try (InputStream in = activity.getAssets().open("copyright.html")) {
            // The \A delimiter matches only at the start of the input, so the single token read is
            // the whole file.
            asset = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        WebView webView = activity.findViewById(R.id.webview_copyright);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Confirms that the asset really is HTML, so the equality check below cannot pass on two
        // trivial strings.
        assertTrue(asset.contains("<html"));
        assertEquals(asset, loaded.data);
        assertEquals("text/html; charset=utf-8", loaded.mimeType);
    }
}
