// Stand-in for the maker's UI library (si.garratia.inuit.android.ui.webvideo): a WebView whose
// HTML5 videos can go full screen over the activity (through VideoWebChromeClient) and come back.
package si.garratia.inuit.android.ui.webvideo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The hosting activity forwards its pause, resume and destroy to the web view.
 */
public class VideoWebView extends WebView {

    private static final String PAUSE_MEDIA_SCRIPT =
            "javascript:(function(){var m=document.querySelectorAll('video,audio');"
                    + "for(var i=0;i<m.length;i++){m[i].pause();}})()";

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout fullScreenContainer;

    public VideoWebView(Context context) {
        super(context);
    }

    /**
     * Pauses the page's video and audio; the page itself keeps running.
     */
    public void pause() {
        loadUrl(PAUSE_MEDIA_SCRIPT);
    }

    /**
     * Leaves full screen, pauses the media and suspends the page.
     */
    public void onActivityPause() {
        hideCustomView();
        pause();
        onPause();
    }

    public void onActivityResume() {
        onResume();
    }

    public void onActivityDestroy() {
        hideCustomView();
        stopLoading();
        destroy();
    }

    /**
     * A system service this view provides to its activity in place of the activity's own; it
     * provides none.
     */
    public Object onActivityGetSystemService(String name) {
        return null;
    }

    /**
     * Shows the page's full-screen view (a video) over the whole activity window.
     */
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Activity activity = findActivity(getContext());
        if (customView != null || activity == null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;
        fullScreenContainer = new FrameLayout(activity);
        fullScreenContainer.setBackgroundColor(Color.BLACK);
        fullScreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(fullScreenContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Hands the full-screen video back to the page.
     */
    public void hideCustomView() {
        if (customView == null) {
            return;
        }

        ((ViewGroup) fullScreenContainer.getParent()).removeView(fullScreenContainer);
        fullScreenContainer.removeAllViews();
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        customView = null;
        customViewCallback = null;
        fullScreenContainer = null;
        callback.onCustomViewHidden();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
