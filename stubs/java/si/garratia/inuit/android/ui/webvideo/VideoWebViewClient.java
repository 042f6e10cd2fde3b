// Stand-in for the maker's UI library (si.garratia.inuit.android.ui.webvideo): the web view client
// of a VideoWebView.
package si.garratia.inuit.android.ui.webvideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 * Web pages load in the view; links of other schemes (mailto:, market:, geo: ...) go to the app
 * that handles them.
 */
public class VideoWebViewClient extends WebViewClient {

    public VideoWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase(Locale.US);
        }
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }

        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // nothing handles it, and the web view cannot load it either
        }
        return true;
    }
}
