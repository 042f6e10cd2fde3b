// Stand-in for the maker's UI library (si.garratia.inuit.android.ui.webvideo): the chrome client
// that lets a VideoWebView's HTML5 video go full screen and come back.
package si.garratia.inuit.android.ui.webvideo;

import android.view.View;
import android.webkit.WebChromeClient;

public class VideoWebChromeClient extends WebChromeClient {

    private final VideoWebView webView;

    public VideoWebChromeClient(VideoWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        webView.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        webView.hideCustomView();
    }
}
