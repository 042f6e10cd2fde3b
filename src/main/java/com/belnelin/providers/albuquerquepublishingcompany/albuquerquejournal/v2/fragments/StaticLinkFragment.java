/*
 * Hosts a video-capable web view with JavaScript and DOM storage on, under a centered progress bar
 * shown while a page loads. The page is chosen once in onVActivityCreated; the web view client
 * keeps http, https, file, about and data links inside and hands other schemes to apps. Lifecycle
 * calls are passed on to the web view until onVDestroy drops it, after which the back key, the
 * buttons and system service lookups do nothing. The link buttons are wired on each resume, and
 * their enabled state follows the history after every page load and button press.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.BrowserActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.CommentsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;

import si.garratia.inuit.android.ui.webvideo.VideoWebChromeClient;
import si.garratia.inuit.android.ui.webvideo.VideoWebView;

/**
 * Shows a web page. What it loads comes from its host: the url given to
 * {@link #createLiveStreamingFragment}, else BrowserActivity's url, CommentsActivity's comments HTML,
 * or the url of NavigationActivity's content block. The host's back and forward link buttons move
 * through the page's history, and so does the back key.
 */
public class StaticLinkFragment extends VerveFragment {

    /**
     * Argument key for the url set by createLiveStreamingFragment; when present it wins over the
     * host's own content.
     */
    private static final String ARG_URL = "StaticLinkFragment.url";

    private VideoWebView webView;
    private ProgressBar progressBar;
    private View buttonLinkBack;
    private View buttonLinkForward;

    /**
     * A fragment that plays the live stream at url.
     */
    public static StaticLinkFragment createLiveStreamingFragment(Context context, String url) {
        // The url travels in the fragment arguments, which Android keeps when it recreates the
        // fragment.
        StaticLinkFragment fragment = new StaticLinkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built in code, not inflated: the web view fills the frame and the progress bar
        // sits centered on top, hidden until a page starts.
        FrameLayout root = new FrameLayout(getActivity());

        webView = new VideoWebView(getActivity());
        webView.setWebChromeClient(new VideoWebChromeClient(webView));
        webView.setWebViewClient(new StaticLinkWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(getActivity());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        return root;
    }

    @Override
    public void onVActivityCreated(Bundle savedInstanceState) {
        super.onVActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        // Nothing loads when there is no url argument and the host is none of the three activities
        // checked.
        if (url != null) {
            webView.loadUrl(url);
        } else if (activity instanceof CommentsActivity) {
            // The comments HTML is loaded with a base url from resources, so relative references
            // in it resolve against that.
            webView.loadDataWithBaseURL(getString(R.string.template_base_url),
                    ((CommentsActivity) activity).getCommentsHtml(), "text/html", "UTF-8", null);
        } else if (activity instanceof BrowserActivity) {
            // Host urls go through loadUrl, which replaces a null or empty url; the argument url
            // above is loaded as given.
            loadUrl(((BrowserActivity) activity).getUrl());
        } else if (activity instanceof NavigationActivity) {
            loadUrl(((NavigationActivity) activity).getContentFragmentDisplayBlock().getXmlUrl());
        }
    }

    @Override
    public void onVResume() {
        super.onVResume();
        // webView is null after onVDestroy, so a late resume or pause skips it.
        if (webView != null) {
            webView.onActivityResume();
        }
        // The buttons are looked up and wired on every resume, replacing any earlier listeners on
        // them, and their state is set from the current history.
        initLinkButtons();
    }

    @Override
    public void onVPause() {
        super.onVPause();
        if (webView != null) {
            webView.onActivityPause();
        }
    }

    @Override
    public void onVDestroy() {
        super.onVDestroy();
        if (webView != null) {
            webView.onActivityDestroy();
            // Dropping the reference is what makes the back key, the buttons and the system
            // service lookup do nothing afterwards.
            webView = null;
        }
    }

    /**
     * Goes back in the page's history.
     *
     * @return false when there is no page to go back to, so the host handles the key
     */
    public boolean onBackKeyPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public Object onGetSystemService(String name) {
        // System service requests are answered by the web view, and with null before it exists or
        // after destroy.
        return webView != null ? webView.onActivityGetSystemService(name) : null;
    }

    /**
     * A relative or empty url still loads something, as on the details screen's web items.
     */
    private void loadUrl(String url) {
        if (url == null || url.length() == 0) {
            url = "http://";
        }
        webView.loadUrl(url);
    }

    private void initLinkButtons() {
        View container = null;
        Activity activity = getActivity();
        if (activity instanceof NavigationActivity) {
            container = ((NavigationActivity) activity).getLinkButtonsContainer();
        } else if (activity instanceof BrowserActivity) {
            container = ((BrowserActivity) activity).getLinkButtonsContainer();
        } else if (activity instanceof CommentsActivity) {
            container = ((CommentsActivity) activity).getLinkButtonsContainer();
        }
        // Other hosts, or a host without a container, leave the button fields as they were and
        // wire nothing.
        if (container == null) {
            return;
        }

        buttonLinkBack = container.findViewById(R.id.button_link_back);
        buttonLinkForward = container.findViewById(R.id.button_link_forward);
        if (buttonLinkBack != null) {
            buttonLinkBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView != null && webView.canGoBack()) {
                        // The click checks the history again, as the enabled state may be stale;
                        // the state is set now and again in onPageFinished when the page loads.
                        webView.goBack();
                    }
                    refreshLinkButtons();
                }
            });
        }
        if (buttonLinkForward != null) {
            buttonLinkForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward();
                    }
                    refreshLinkButtons();
                }
            });
        }
        refreshLinkButtons();
    }

    private void refreshLinkButtons() {
        if (buttonLinkBack != null) {
            // With no web view both buttons are disabled.
            buttonLinkBack.setEnabled(webView != null && webView.canGoBack());
        }
        if (buttonLinkForward != null) {
            buttonLinkForward.setEnabled(webView != null && webView.canGoForward());
        }
    }

    /**
     * Pages load in the view; dialer, SMS, mail and store links go to the apps that handle them.
     */
    private class StaticLinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The prefix test is case-sensitive: these five schemes return false and load in the
            // view, while anything else, "HTTP:" included, goes out as an ACTION_VIEW intent.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")
                    || url.startsWith("about:") || url.startsWith("data:")) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // Without an app for the link only a warning is logged.
                Logger.logWarning("StaticLinkFragment - no app for " + url);
            }
            // True in both cases, so the web view never tries to load such a link itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressBar != null) {
                // Shown at each page start; onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Refreshing here covers links followed inside the page as well as button presses.
            refreshLinkButtons();
        }
    }
}
