package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.facebook.FacebookEventHelper;
import com.garrotor.capi.DisplayBlock;

import java.util.Locale;

/**
 * Base of every screen. The Android lifecycle methods forward to the onV* hooks, which run only
 * once the content API is registered: without a hierarchy (a cold start on a screen other than the
 * splash screen, or a restart after process death) the screen goes through
 * showSplashScreenAndReRegister instead and the hooks never run.
 */
public abstract class VerveFragmentActivity extends FragmentActivity {

    /**
     * Intent extra naming one of the TransitionAnimationStates, applied when the screen opens.
     */
    public static final String INTENT_TRANSITION_ANIMATION = "FragmentActivity.ApplayTransitionAnimation";

    /**
     * Config key (VerveAppConfig) of the language the app shows, e.g. "es" or "es_US". When it is
     * not set the device language is used.
     */
    private static final String DEFAULT_LOCALE_KEY = "default_locale";

    /**
     * Live-streaming URL last shown, so each live stream is opened once per process.
     */
    private static String lastLiveStreamingUrl;

    /**
     * Screen transitions chosen by the starting screen through INTENT_TRANSITION_ANIMATION.
     */
    public enum TransitionAnimationStates {
        ANIMATION_NO_TRANSITION, ANIMATION_SLIDE_LEFT
    }

    /**
     * Created in onCreate for screens whose isHandlingLiveStreamingItem() is true, null otherwise.
     */
    protected LiveStreamingItemHandler liveStreamingItemHandler;

    private TransitionAnimationStates transitionAnimationState;

    /**
     * True once onVCreate ran. The other hooks are skipped while it is false.
     */
    private boolean isVCreated = false;

    private int orientation;
    private boolean isChangingOrientation = false;
    private Handler handler = new Handler();

    private BroadcastReceiver networkStatusReceiver;
    private boolean isNetworkAvailable;

    /**
     * A result received in onActivityResult, handed to onVActivityResult once the screen is
     * resumed again.
     */
    private boolean hasPendingResult = false;
    private int pendingRequestCode;
    private int pendingResultCode;
    private Intent pendingData;

    //===============================================================
    //=== Lifecycle
    //===============================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleDefaultLocale(this);

        boolean registered = isRegistered();

        // Without registration the saved fragments are not restored: the screen is left at once
        // and restored fragments would look for a hierarchy that is not there.
        super.onCreate(registered ? savedInstanceState : null);

        transitionAnimationState = getTransitionAnimationState(getIntent());
        if (transitionAnimationState == TransitionAnimationStates.ANIMATION_NO_TRANSITION) {
            overridePendingTransition(0, 0);
        } else if (transitionAnimationState == TransitionAnimationStates.ANIMATION_SLIDE_LEFT) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        orientation = getResources().getConfiguration().orientation;

        if (!registered) {
            showSplashScreenAndReRegister(savedInstanceState);
            return;
        }

        if (isHandlingLiveStreamingItem()) {
            liveStreamingItemHandler = new LiveStreamingItemHandler();
        }

        isVCreated = true;
        onVCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isVCreated) {
            onVStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isVCreated) {
            return;
        }

        VerveApplication application = VerveApplication.getInstance();

        // Back from a splash or an interstitial ad that this same screen was showing when the ad
        // took over. The flags are set by the ad code and cleared by the next screen resumed.
        boolean fromAd = (application.isPausedForSplashAd() || application.isPausedForInterstitialAd())
                && application.getLastActivityInForegroundHash() == hashCode();

        if (application.isPausedForSplashAd()) {
            application.setPausedForSplashAd(false);
        }
        application.setPausedForInterstitialAd(false);
        application.setLastActivityInForegroundHash(hashCode());

        FacebookEventHelper.sendActivateEvent(this);

        if (hasPendingResult) {
            hasPendingResult = false;
            Intent data = pendingData;
            pendingData = null;
            onVActivityResult(pendingRequestCode, pendingResultCode, data);
        }

        onVResume(fromAd);
    }

    @Override
    protected void onPause() {
        if (isVCreated) {
            onVPause();
            FacebookEventHelper.sendDeactivateEvent(this);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (isVCreated) {
            onVStop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (isVCreated) {
            onVDestroy();
        }

        disableNetworkStatusHandler();
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (isVCreated) {
            onVSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (isVCreated) {
            onVRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * onVActivityResultBeforeRestart gets the result at once, while the screen is still stopped;
     * onVActivityResult gets it when the screen is resumed again, where fragments and dialogs can
     * be shown safely.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of requests a fragment started itself (the fragment index is in the upper bits)
        // were handed to that fragment by FragmentActivity.
        if (!isVCreated || (requestCode >> 16) != 0) {
            return;
        }

        onVActivityResultBeforeRestart(requestCode, resultCode, data);

        hasPendingResult = true;
        pendingRequestCode = requestCode;
        pendingResultCode = resultCode;
        pendingData = data;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Set before the subclasses rebuild their pages for the new orientation, and cleared once
        // that is done.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            isChangingOrientation = true;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    isChangingOrientation = false;
                }
            });
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        super.finish();

        // A screen that slid in from the right slides out to the right.
        if (transitionAnimationState == TransitionAnimationStates.ANIMATION_SLIDE_LEFT) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Marks the app as left for another app when an intent resolves outside this package, so the
     * return is not taken for a new session (no splash ad then).
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ComponentName component = intent.resolveActivity(getPackageManager());

        if (component != null && !getPackageName().equals(component.getPackageName())) {
            VerveApplication.getInstance().setBackgroundForExternalActivity();
        }

        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Asks onGetSystemService first, so screens can hand out services of their fragments (web
     * views), and falls back to the system.
     */
    @Override
    public Object getSystemService(String name) {
        Object service = onGetSystemService(name);

        return service != null ? service : super.getSystemService(name);
    }

    //===============================================================
    //=== Hooks
    //===============================================================

    protected void onVCreate(Bundle savedInstanceState) {
    }

    protected void onVStart() {
    }

    /**
     * @param resumedAfterFullscreenAd true when the screen comes back from a splash or an
     *                                 interstitial ad it was showing
     */
    protected void onVResume(boolean resumedAfterFullscreenAd) {
    }

    protected void onVPause() {
    }

    protected void onVStop() {
    }

    protected void onVDestroy() {
    }

    protected void onVSaveInstanceState(Bundle outState) {
    }

    protected void onVRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void onVActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onVActivityResultBeforeRestart(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called with the connection state each time it changes while the network status handler is
     * enabled.
     */
    public void onNetworkStatusChanged(boolean networkAvailable) {
    }

    /**
     * @return a service for the name, or null for the system's own
     */
    public Object onGetSystemService(String name) {
        return null;
    }

    /**
     * Screens that show a live stream when one is on return true; they get a
     * liveStreamingItemHandler.
     */
    protected boolean isHandlingLiveStreamingItem() {
        return false;
    }

    /**
     * Registers with the content API again through the splash screen, which then opens the
     * main screen. This screen is closed.
     */
    public void showSplashScreenAndReRegister(Bundle savedInstanceState) {
        startActivity(SplashActivity.createIntent(this));
        finish();
    }

    //===============================================================
    //=== Helpers
    //===============================================================

    public boolean isChangingOrientation() {
        return isChangingOrientation || isChangingConfigurations();
    }

    protected void enableNetworkStatusHandler() {
        if (networkStatusReceiver != null) {
            return;
        }

        isNetworkAvailable = VerveUtils.checkForNetworkConnectivity(this);

        networkStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean networkAvailable = VerveUtils.checkForNetworkConnectivity(context);

                if (networkAvailable != isNetworkAvailable) {
                    isNetworkAvailable = networkAvailable;
                    onNetworkStatusChanged(networkAvailable);
                }
            }
        };

        registerReceiver(networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void disableNetworkStatusHandler() {
        if (networkStatusReceiver != null) {
            unregisterReceiver(networkStatusReceiver);
            networkStatusReceiver = null;
        }
    }

    /**
     * Reads the limit-ad-tracking setting in the background; the callback runs on the main thread
     * unless the screen is finishing by then.
     */
    protected void handleLimitedAdTracking(GetLimitedAdTrackingTask.LimitedAdTrackingCallback callback) {
        new GetLimitedAdTrackingTask(this, callback).execute();
    }

    /**
     * Applies the configured app language (VerveAppConfig "default_locale", e.g. "es" or "es_US")
     * to the context's resources. Nothing changes when it is not configured.
     */
    public static void handleDefaultLocale(Context context) {
        String defaultLocale = VerveAppConfig.getString(DEFAULT_LOCALE_KEY, null);

        if (TextUtils.isEmpty(defaultLocale)) {
            return;
        }

        String[] parts = defaultLocale.trim().split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);

        Locale.setDefault(locale);

        Resources resources = context.getResources();
        android.content.res.Configuration config = new android.content.res.Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static boolean isRegistered() {
        ContentApiManager capi = VerveApplication.getInstance().getCAPI();

        return capi != null && capi.isRegistered() && capi.getMenuHierarchy() != null;
    }

    private static TransitionAnimationStates getTransitionAnimationState(Intent intent) {
        String name = intent != null ? intent.getStringExtra(INTENT_TRANSITION_ANIMATION) : null;

        if (name != null) {
            for (TransitionAnimationStates state : TransitionAnimationStates.values()) {
                if (state.name().equals(name)) {
                    return state;
                }
            }
        }

        return null;
    }

    /**
     * Looks for the live-streaming block of the hierarchy and, the first time a stream is seen,
     * shows it on the main screen.
     */
    protected class LiveStreamingItemHandler {

        public void requestLiveStreamingItem() {
            DisplayBlock block = VerveApplication.getInstance().getCAPI().getLiveStreamingDisplayBlock();

            if (block == null || TextUtils.isEmpty(block.getXmlUrl()) || block.getXmlUrl().equals(lastLiveStreamingUrl)) {
                return;
            }

            if (VerveFragmentActivity.this instanceof NavigationActivity && !isFinishing()) {
                lastLiveStreamingUrl = block.getXmlUrl();
                ((NavigationActivity) VerveFragmentActivity.this).showLiveStreamingStaticLink(block.getXmlUrl());
            }
        }
    }

    /**
     * The content of a screen built in code: a vertical column with paddingDip of padding all
     * round, headed by the title.
     */
    protected LinearLayout createTitledColumn(CharSequence title, int paddingDip) {
        int padding = VerveUtils.pixFromDip(paddingDip, this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);

        TextView heading = new TextView(this);
        heading.setText(title);
        heading.setTextSize(20);
        column.addView(heading);
        return column;
    }
}
