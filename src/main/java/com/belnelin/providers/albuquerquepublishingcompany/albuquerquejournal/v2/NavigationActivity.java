package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.Configuration;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.MediationAdView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.animation.AnimRelativeLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.BreakingNewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.PushHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.PushNavigationHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.adpreview.AdPreviewParametersActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.diagnostics.EventLoggerActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.FlexibleUiHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternNewsFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageButton;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.diagnostics.CSSDiagnosticsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.MenuFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsListFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsPhotoCentricFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsSummariesFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.StaticLinkFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SubmitStoryFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.VerveFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.qapreview.QAPreviewActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.rateapp.RateApp;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerParams;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTForecastFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.VerveWeatherFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherIconView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiRadarFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiRadarParameters;
import com.garrotor.capi.CapiStatusListener;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.HierarchyListener;
import com.garrotor.capi.Locale;
import com.garrotor.capi.PartnerModules;
import com.garrotor.capi.SearchListener;
import com.garrotor.capi.SearchRequest;
import com.garrotor.capi.SearchResponse;
import com.garrotor.capi.VerveError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Also receives the CAPI status callbacks (re-registration, update available, hierarchy updated)
 * and the sliding pane callbacks, of which only onPanelClosed does work: it applies a content
 * replacement that was deferred while the menu was open.
 */
public class NavigationActivity extends VerveFragmentActivity implements CapiStatusListener, SlidingPaneLayout.PanelSlideListener {

    /**
     * Holds the tag of the content fragment, so onVCreate can look the existing fragment up by
     * that tag in the fragment manager after recreation.
     */
    private static final String SAVED_CONTENT_KEY           = "saved_state_fragment_key";
    /**
     * The two block ids are restored only when both are greater than 0, so an id of 0 means there
     * is nothing to restore.
     */
    private static final String SAVED_MENU_SELECTED_BLOCK_KEY = "menuSelectedBlockId";
    private static final String SAVED_MENU_ACTIVE_BLOCK_KEY   = "menuActiveBlockId";
    /**
     * Whether the top bar was showing the search box; onVCreate shows it again without animation.
     */
    private static final String SAVED_MENU_SEARCH_SHOWN_KEY  = "searchMenuShown";
    private static final String SAVED_MENU_SLIDE_SHOWN_KEY  = "slideMenuShown";
    /**
     * Intent extra that carries the selected tab title of WDTForecastFragment across the restart
     * done after a hierarchy update.
     */
    private static final String WDT_TAB_SAVED_STATE         = "WDTTabSavedState";

    /**
     * Request code for SettingsActivity, matched in onVActivityResult to tell settings results
     * from all other results.
     */
    private static final int    CODE_SHOW_SETTINGS = 1310;

    /**
     * Extras written by createIntent and createIntentForHierarchyUpdate and read in onVCreate,
     * which removes them after use so the same intent is not applied a second time.
     */
    private static final String RECOVER_SELECTED_BLOCK_ID_KEY = "recoverSelectedBlockId";
    private static final String RECOVER_ACTIVE_BLOCK_ID_KEY = "recoverActiveBlockId";

    /**
     * Used when the user preference breaking_news_autorefresh_secs is missing or not positive.
     */
    private static final long   DEFAULT_AUTO_REFRESH_BREAKING_NEWS_SECS = 300; // 5 minutes
    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms; addAndRunBlueKai compares the time since the last
     * run against this value.
     */
    private static final long   RUN_BLUE_KAI_PERIOD = 3 * 24 * 60 * 60 * 1000L; // 3 days

    /**
     * Weather fragments get their own tags, and replaceContentFragment uses them to tell whether
     * the same weather screen is already shown.
     */
    private static final String TAG_ACCU_FRAGMENT = "TAG_ACCU_FRAGMENT";
    private static final String TAG_WDT_FRAGMENT = "TAG_WDT_FRAGMENT";
    private static final String TAG_WSI_FRAGMENT = "WSI_FORECAST";

    /**
     * Tag shared by every other content fragment; it is also the fallback tag when the saved state
     * carries none.
     */
    public static final String TAG_CONTENT_FRAGMENT = "content";
    public static final String TAG_MENU_FRAGMENT = "menu";

    //Push notifications
    public static final String OPEN_RICH_PUSH_NOTIFICATION = "NavigationActivity.OpenRichPushNotification";
    /**
     * Read in showSplashScreenAndReRegister and forwarded unchanged to the splash screen.
     */
    public static final String INTENT_RICH_PUSH_MESSAGE_ID = "NotificationRoutingActivity.RichPushMessageId";
    public static final String INTENT_VIDEO_URL = "NavigationActivity.videoUrl";
    /**
     * Boolean extra; onVCreate removes it from the intent after starting playback.
     */
    public static final String INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION = "NavigationActivity.playVideoFromPushNotification";

    /**
     * Wraps the SlidingPaneLayout and tracks whether the menu is open; it is created in onVCreate
     * with the restored open state.
     */
    private SlideMenuHelper         slideMenuHelper;

    private MediationAdView         adView;
    private AnimRelativeLayout      topBar;
    /**
     * True while the top bar shows its second (search) view. While it is true the hamburger button
     * does nothing, and search callbacks that arrive after it turns false are dropped.
     */
    private boolean                 searchMenuShown;
    private EditText                searchText;
    private CssImageButton          closeSearch;
    private TextView                textLeft;
    private View                    linkButtonsContainer;
    private WeatherIconView         weatherIcon;

    /**
     * Root of the menu tree, taken once from the CAPI in onVCreate; the recursive selection
     * searches all start here.
     */
    private DisplayBlock            menuHierarchy;
    /**
     * Restored from intent extras or saved state by id and saved again in onVSaveInstanceState;
     * getMenuActiveBlock falls back to the root when it is unset.
     */
    private DisplayBlock            menuActiveBlock;
    private DisplayBlock            menuSelectedBlock;
    /**
     * Flat list of leaf blocks in depth-first order, built on first request and cached for the
     * life of this instance.
     */
    private List<DisplayBlock>      menuList;

    /**
     * Set by invalidateContentFragment and consumed in onPanelClosed, so the content is replaced
     * only once the menu has slid shut.
     */
    private boolean                 contentFragmentInvalidated = false;

    private MenuFragment            menuFragment;
    private VerveFragment           contentFragment;

    /**
     * Set in onVPause and cleared in onVResume; search results and hierarchy updates check it so
     * they do not change the screen while it is in the background.
     */
    private boolean                 isPaused = false;
    /**
     * Keeps a second hierarchy update from starting while one is already waiting on
     * ensureHierarchy.
     */
    private boolean                 isRefreshingHierarchy = false;
    /**
     * Records a hierarchy update that arrived while paused; onVResume runs it.
     */
    private boolean                 isHierarchyRefreshNeeded = false;

    private PushNavigationHandler   pushNavigationHandler;

    private BreakingNewsHandler     breakingNewsHandler;
    /**
     * Last offset reported by the breaking news bar, handed to each new news or weather fragment
     * so its content starts below the bar.
     */
    private int                     scrollableOffset = 0;
    private EventLogger             eventLogger;
    /**
     * When true, getContentFragmentDisplayBlock returns the live streaming block;
     * replaceContentFragment resets it before building the next fragment.
     */
    private boolean                 isShowingLiveStreamingDisplayBlock;

    /**
     * Parents of the selected block in root-first order; the recursive setters insert at index 0
     * while unwinding, so the root ends up first.
     */
    private Stack<DisplayBlock>     menuSelectedParentBlockStack;
    private Stack<DisplayBlock>     menuActiveParentBlockStack;

    private WebView                 blueKaiWebView;

    /**
     * Created when the activity is constructed, so the refresh runnables it posts run on the main
     * thread.
     */
    private Handler                 autoRefreshBNBHandler = new Handler();
    private Runnable                autoRefreshBNBRunnable;

    /**
     * Tag picked by the latest createContentFragment call; onVCreate and replaceContentFragment
     * add the new fragment under it.
     */
    private String                  TAG_FRAGMENT = "";

    /**
     * Picks the fragment class from the block's type and content type, sets TAG_FRAGMENT as a side
     * effect, and never returns null: an unsupported block gets an empty VerveFragment.
     */
    private VerveFragment createContentFragment() {
        
        // Search results win over the live stream block, which wins over the menu selection, so
        // the type tested below is the one for whatever is about to be shown.
        DisplayBlock block = getContentFragmentDisplayBlock();
        
        String type = block.getType();
        String cType = block.getContentType();

        // When this is enabled, video and saved video blocks take the editorial branch and follow
        // the category layout setting instead of the media branch.
        boolean videoGalleryAsEditorial = VerveUtils.isVideoGalleryAsEditorialEnabledCPROV();

        VerveFragment fragment = null;
        // The contains checks are case sensitive and run in order. "savedVideos" does not contain
        // "video" and "savedPhotos" does not contain "photo", so saved photos skip the media
        // branch and reach their own branch below.
        if ("Editorial".equals(cType) || type.contains("contentModule") || type.contains("NewsModule") || type.contains("savedNews") || type.contains("search") || (videoGalleryAsEditorial && (type.contains("video") || type.contains("savedVideos")))) {

            // The user's category layout setting decides the list style; any mode other than
            // PHOTO, SUMMARIES or CSS gets the plain list.
            switch (SettingsManager.getInstance().getCategoryLayoutMode()) {
                case PHOTO:
                    fragment = new NewsPhotoCentricFragment();
                    break;
                case SUMMARIES:
                    fragment = new NewsSummariesFragment();
                    break;
                case CSS:
                    fragment = new PatternNewsFragment();
                    break;
                default:
                    fragment = new NewsListFragment();
                    break;
            }

        } else if (type.contains("video") || type.contains("savedVideos") || type.contains("photo")) {

            // Media blocks use the pattern fragment only in CSS mode and the photo-centric list
            // otherwise.
            if (SettingsManager.getInstance().getCategoryLayoutMode() == SettingsManager.CategoryLayoutMode.CSS) {
                fragment = new PatternNewsFragment();
            } else {
                fragment = new NewsPhotoCentricFragment();
            }

        } else if (type.contains("savedPhotos")) {

            // Saved photos always use PatternNewsFragment; when the layout is not CSS, the
            // flexible UI handler is initialized first, because the other layouts do not do so.
            if (SettingsManager.getInstance().getCategoryLayoutMode() != SettingsManager.CategoryLayoutMode.CSS) {
                VerveApplication.getInstance().getFlexibleUiHandler().initialize(getApplicationContext());
            }

            fragment = new PatternNewsFragment();

        } else if (type.contains("staticLink")) {

            // Can return null when the weather endpoint check fails; the fallback further down
            // then supplies an empty VerveFragment.
            fragment = createStaticLinkFragment(block);

        } else {

            // The fragment stays null here and is replaced by an empty VerveFragment below.
            Logger.logWarning("Unsupported block type:" + type + ", cType:" + cType);
        }

        // The weather fragments can only come from the static link branch; every other class
        // shares the content tag.
        if (fragment != null) {
            if (fragment instanceof AccuWeatherFragment) {
                TAG_FRAGMENT = TAG_ACCU_FRAGMENT;
            } else if (fragment instanceof WsiForecastFragment) {
                TAG_FRAGMENT = TAG_WSI_FRAGMENT;
            } else if (fragment instanceof WDTForecastFragment) {
                TAG_FRAGMENT = TAG_WDT_FRAGMENT;
            } else {
                TAG_FRAGMENT = TAG_CONTENT_FRAGMENT;
            }
        } else {
            // Fallback for unsupported blocks and for the null static link result, so callers can
            // always commit the returned fragment.
            TAG_FRAGMENT = TAG_CONTENT_FRAGMENT;
            fragment = new VerveFragment();
        }

        return fragment;
    }

    /**
     * Maps a static link URL to a built-in screen when the URL contains "wlappurl". Otherwise, and
     * whenever no screen was built, it returns a StaticLinkFragment. It returns null only after
     * showing the endpoint error dialog in the wdtweather case.
     */
    @Nullable
    private VerveFragment createStaticLinkFragment(DisplayBlock block) {

        String url = block.getXmlUrl();

        VerveFragment fragment = null;

        // The substrings are tested in order and the first match wins; for example, a URL
        // containing both "wsiforecast" and "wsiradar" gets the forecast fragment.
        if (url.contains("wlappurl")) {

            if (url.contains("accuweather")) {

                fragment = new AccuWeatherFragment();

            } else if (url.contains("wsiforecast")) {

                fragment = new WsiForecastFragment();

            } else if (url.contains("wsiradar")) {

                // Radar and traffic share WsiRadarFragment and differ only in the flag passed to
                // instance; both hand over the URL's query string. If the parameters exception is
                // raised, the fallback at the end of the method supplies a StaticLinkFragment
                // whenever fragment is still null.
                try {
                    fragment = WsiRadarFragment.instance(false);
                    ((WsiRadarFragment)fragment).setUriQuery(Uri.parse(url).getQuery());
                } catch (WsiRadarParameters.WsiRadarParametersException e) {
                }

            } else if (url.contains("wsitraffic")) {

                try {
                    fragment = WsiRadarFragment.instance(true);
                    ((WsiRadarFragment)fragment).setUriQuery(Uri.parse(url).getQuery());
                } catch (WsiRadarParameters.WsiRadarParametersException e) {
                }

            } else if (url.contains("wdtweather")) {

                // Shows a dialog and returns null instead of building the forecast screen when the
                // configured endpoint does not qualify; the caller then shows an empty fragment.
                if (!VerveUtils.isWDTEndpoint(getApplicationContext())) {
                    VerveUtils.showDialogOK(getString(R.string.wdt_endpoint_error_title),
                            getString(R.string.wdt_endpoint_error_message), this);
                    return null;
                } else {
                    fragment = new WDTForecastFragment();
                }

            } else if (url.contains("usernews")) {

                // A URL containing "usernews" opens the story submission form.
                fragment = new SubmitStoryFragment();

            } else {
                // Any other wlappurl link is offered to the publisher configuration, which may
                // return its own fragment for the parsed URI or null.
                Uri uri = Uri.parse(url);
                Configuration configuration = VerveApplication.getInstance().getConfiguration();
                VerveFragment customFragment = configuration.getPublisher().getFragmentFor(uri);
                if (customFragment != null)
                    fragment = customFragment;
            }

        }

        // Covers URLs without "wlappurl", unmatched wlappurl links and radar parameter failures.
        if (fragment == null){
            fragment = new StaticLinkFragment();
        }

        return fragment;
    }

    /**
     * Broadcast action built from this class's name; any component can send it to make a resumed
     * activity reload the breaking news bar.
     */
    public final static String ACTION_REFRESH_BREAKING_NEWS_BAR = NavigationActivity.class.getName() + ".REFRESH_BREAKING_NEWS_BAR";

    /**
     * Registered in onVResume and unregistered in onVPause, so it only fires while the activity is
     * in the foreground.
     */
    private BroadcastReceiver refreshBreakingNewsBarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("Broadcast received - refresh breaking news bar!");
            refreshBreakingNewsBar();
        }
    };

    //===============================================================
    //=== Static methods
    //===============================================================

    public static Intent createIntent(String navigateToBlockName, String richPushMessageId, Context context) {
        // Push routing builds the intent; onVCreate later reads the block name it carries and
        // selects the block by name.
        return PushNavigationHandler.createPushIntent(navigateToBlockName, richPushMessageId, context);
    }

    /**
     * onVCreate applies these ids only when both are greater than 0; otherwise it falls through to
     * saved state or the default selection.
     */
    public static Intent createIntent(int recoverActiveBlockId, int recoverSelectedBlockId, Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);

        intent.putExtra(RECOVER_ACTIVE_BLOCK_ID_KEY, recoverActiveBlockId);
        intent.putExtra(RECOVER_SELECTED_BLOCK_ID_KEY, recoverSelectedBlockId);

        return intent;
    }

    /**
     * onVCreate starts playback from this intent before any menu selection is restored.
     */
    public static Intent createVideoPlayerIntent(String videoUrl,Context context){
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION,true);
        intent.putExtra(INTENT_VIDEO_URL, videoUrl);
        return intent;
    }

    /**
     * Clears the CAPI search block and results first, so the next content lookup falls back to the
     * menu selection. CLEAR_TOP brings back an existing instance of this activity instead of
     * stacking a new one.
     */
    public static Intent createIntentForReset(Context context) {

        VerveApplication.getInstance().getCAPI().setSearchDisplayBlock(null);
        VerveApplication.getInstance().getCAPI().setSearchContentItems(null);

        Intent intent = new Intent(context, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Reads menuActiveBlock and menuSelectedBlock directly, not through the getters that fall back
     * to defaults, so both fields have to be set before a hierarchy update calls this.
     */
    private Intent createIntentForHierarchyUpdate() {

        Intent intent = new Intent(this, NavigationActivity.class);

        intent.putExtra(RECOVER_ACTIVE_BLOCK_ID_KEY, menuActiveBlock.getId());
        intent.putExtra(RECOVER_SELECTED_BLOCK_ID_KEY, menuSelectedBlock.getId());

        // Passes the name of the enum constant as a string extra.
        intent.putExtra("FragmentActivity.ApplayTransitionAnimation", TransitionAnimationStates.ANIMATION_NO_TRANSITION.name());

        // Keeps the WDT forecast tab, which onVCreate gives back to the new fragment through
        // setSelectedTab.
        if (contentFragment instanceof WDTForecastFragment) {

            String selectedTabTitle = ((WDTForecastFragment)contentFragment).getSelectedTab();
            intent.putExtra(WDT_TAB_SAVED_STATE, selectedTabTitle);
        }

        // CLEAR_TOP, so the relaunch after a hierarchy update brings back this activity instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Forwards at most one navigation source to the splash screen, in the priority order video,
     * then push block name, then saved block ids. The rich push message id is forwarded on its
     * own, then this activity finishes.
     */
    @Override
    public void showSplashScreenAndReRegister(Bundle savedInstanceState) {
        Intent splashIntent = SplashActivity.createIntent(this);

        if (getIntent().hasExtra(NavigationActivity.INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION)) {

            splashIntent.putExtra(INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION,
                    getIntent().getBooleanExtra(INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION, false));

            splashIntent.putExtra(INTENT_VIDEO_URL,
                    getIntent().getStringExtra(INTENT_VIDEO_URL));

        } else if (getIntent().hasExtra("NotificationRoutingActivity.NavigationBlockName")) {

            splashIntent.putExtra("NotificationRoutingActivity.NavigationBlockName",
                    getIntent().getStringExtra("NotificationRoutingActivity.NavigationBlockName"));
        
         } else if (savedInstanceState != null) {

            // Missing keys default to 0, which onVCreate treats as nothing to restore.
            splashIntent.putExtra(RECOVER_ACTIVE_BLOCK_ID_KEY, savedInstanceState.getInt(SAVED_MENU_ACTIVE_BLOCK_KEY, 0));
            splashIntent.putExtra(RECOVER_SELECTED_BLOCK_ID_KEY, savedInstanceState.getInt(SAVED_MENU_SELECTED_BLOCK_KEY, 0));
        }

        if (getIntent().hasExtra(INTENT_RICH_PUSH_MESSAGE_ID)) {
            splashIntent.putExtra(INTENT_RICH_PUSH_MESSAGE_ID, getIntent().getStringExtra(INTENT_RICH_PUSH_MESSAGE_ID));
        }

        // The splash screen is started before finish(), so it is queued before this activity
        // closes.
        startActivity(splashIntent);
        finish();
    }

    //===============================================================
    //=== Lifecycle methods
    //===============================================================

    @Override
    protected void onVCreate(Bundle savedInstanceState) {

        // Order matters here. The selection is restored before the content fragment is created,
        // because createContentFragment reads it, and the views are looked up before refreshTitle,
        // which writes to them.
        super.onVCreate(savedInstanceState);

        setContentView(R.layout.navigation_activity);

        VerveApplication application = VerveApplication.getInstance();

        eventLogger = application.getEventLogger();

        // Null when the application has no push handler; every later use of pushNavigationHandler
        // checks for null.
        pushNavigationHandler = application.getPushHandler() != null ? application.getPushHandler().getNavigationHandler() : null;

        //============= search & recover previous navigation states =================
        menuHierarchy = application.getCAPI().getMenuHierarchy();

        // One source sets the selection, in priority order: video from push, block name from push,
        // recover ids, then saved instance state. The video path leaves the selection unset, so
        // the getters later fall back to the first leaf block.
        boolean playVideoFromMessage = getIntent().getBooleanExtra(INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION, false);
        String  navigateToBlockName = getIntent().getStringExtra("NotificationRoutingActivity.NavigationBlockName");

        int     recoverActiveBlockId = getIntent().getIntExtra(RECOVER_ACTIVE_BLOCK_ID_KEY, 0);
        int     recoverSelectedBlockId = getIntent().getIntExtra(RECOVER_SELECTED_BLOCK_ID_KEY, 0);

        // The play flag is removed before playback so a later read of the same intent does not
        // start the video again.
        if (playVideoFromMessage) {
            getIntent().removeExtra(INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION);
            String videoURL = getIntent().getStringExtra(INTENT_VIDEO_URL);
            startPlayingVideo(videoURL);
        } else if (navigateToBlockName != null) {

            // Passing false means the named block must be found first; from there the search
            // descends to its first leaf.
            setMenuSelectedBlock(navigateToBlockName, false, menuHierarchy);
            getIntent().removeExtra("NotificationRoutingActivity.NavigationBlockName");

        } else if (recoverActiveBlockId > 0 && recoverSelectedBlockId > 0) {

            // Each setter rebuilds its own parent stack while searching the tree from the root.
            setMenuActiveBlock(recoverActiveBlockId, menuHierarchy);
            setMenuSelectedBlock(recoverSelectedBlockId, menuHierarchy);

            getIntent().removeExtra(RECOVER_ACTIVE_BLOCK_ID_KEY);
            getIntent().removeExtra(RECOVER_SELECTED_BLOCK_ID_KEY);
        
        } else if (savedInstanceState != null) {

            // Both ids must be greater than 0, for the same reason as with the intent extras.
            int realActiveBlockId   = savedInstanceState.getInt(SAVED_MENU_ACTIVE_BLOCK_KEY, 0);
            int realSelectedBlockId = savedInstanceState.getInt(SAVED_MENU_SELECTED_BLOCK_KEY, 0);

            // TAG_FRAGMENT is restored only on this path; on every other path it is still empty at
            // the fragment lookup below.
            TAG_FRAGMENT = savedInstanceState.getString(SAVED_CONTENT_KEY, TAG_CONTENT_FRAGMENT);

            if (realActiveBlockId > 0 && realSelectedBlockId > 0) {

                setMenuActiveBlock(realActiveBlockId, menuHierarchy);
                setMenuSelectedBlock(realSelectedBlockId, menuHierarchy);
            }
        }

        //============= ads & breaking news =================
        adView = (MediationAdView) findViewById(R.id.adview_bottom);

        // The breaking news bar reports its size here; the offset is kept for future fragments and
        // pushed at once into the current fragment if it is one of the three types that accept it.
        BreakingNewsHandler.OnSizeChanged onSizeChanged = new BreakingNewsHandler.OnSizeChanged() {
            @Override
            public void onSizeChanged(int swipeY) {
                scrollableOffset = swipeY;
                if(contentFragment!=null){
                    if(contentFragment instanceof NewsFragment){
                        ((NewsFragment)contentFragment).setScrollableOffset(swipeY);
                    }else if(contentFragment instanceof VerveWeatherFragment){
                        ((VerveWeatherFragment)contentFragment).setScrollableOffset(swipeY);
                    }else if(contentFragment instanceof WsiRadarFragment){
                    	((WsiRadarFragment)contentFragment).setScrollableOffset(swipeY);
                    }
                }
            }
        };
        // The handler needs the root view and the breaking news recycler view id to show and hide
        // the bar.
        breakingNewsHandler = new BreakingNewsHandler(this, findViewById(R.id.navigationRootView), R.id.recyclerViewBreakingNews, onSizeChanged);

        //============= content =================
        // recover fragment or create new one
        VerveFragment recoverFragment = (VerveFragment)getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);

        // With no fragment under the tag, a new one is created. createContentFragment runs before
        // add(), so TAG_FRAGMENT already holds the tag chosen for that fragment.
        if (recoverFragment == null) {

            FragmentTransaction fragmentTransaction = getAnimatedFragmentTransaction();
            recoverFragment = createContentFragment();

            fragmentTransaction.add(R.id.news_placeholder, recoverFragment, TAG_FRAGMENT).commit();

        } else if (recoverFragment.isDetached()) {

            // A fragment the manager kept but detached is reattached instead of being created
            // again.
            getAnimatedFragmentTransaction().attach(recoverFragment).commit();
        }

        // contentFragment must be set before refreshTitle, refreshAd and the search handlers run,
        // since all of them branch on its class.
        contentFragment = recoverFragment;
        // The tab extra is present only after a hierarchy restart; otherwise null is passed.
        if (contentFragment instanceof WDTForecastFragment) {
            ((WDTForecastFragment)contentFragment).setSelectedTab(getIntent().getStringExtra(WDT_TAB_SAVED_STATE));
        }

        //============= menu =================
        // recover fragment or create new one
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_MENU_FRAGMENT);

        // Same recover-or-create pattern for the menu, under its own tag and placeholder.
        if (menuFragment == null) {

            menuFragment = new MenuFragment();

            FragmentTransaction fragmentTransaction = getAnimatedFragmentTransaction();
            fragmentTransaction.add(R.id.menu_placeholder, menuFragment, TAG_MENU_FRAGMENT).commit();

        } else if (menuFragment.isDetached()) {

            getAnimatedFragmentTransaction().attach(menuFragment).commit();
        }

        // Set each time, because a recovered fragment does not keep a callback that pointed to the
        // previous activity instance.
        menuFragment.setSearchCallback(searchCallback);

        //============= menu shown =================
        boolean menuShown = savedInstanceState != null && savedInstanceState.getBoolean(SAVED_MENU_SLIDE_SHOWN_KEY, false);
        // The menu reopens only if the saved state says it was open; a fresh launch starts with it
        // closed.
        slideMenuHelper = new SlideMenuHelper(this, menuShown);
        slideMenuHelper.getPanel().setPanelSlideListener(this);

        textLeft = (TextView)findViewById(R.id.textLeft);
        linkButtonsContainer = findViewById(R.id.link_buttons_container);

        weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);

        // A tap switches to the forecast screen of the icon's current provider. The CAPI's parent
        // stack is cloned so later changes to the selected stack here do not alter the CAPI's
        // copy. An unknown provider returns before any replacement.
        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                application.getCAPI().reportWeatherIconTapped();

                switch (weatherIcon.getWeatherProvider()){
                    case WSI:
                        setMenuSelectedParentBlockStack((Stack<DisplayBlock>)application.getCAPI().getWsiForecastParentBlockStack().clone());
                        setMenuSelectedBlock(application.getCAPI().getWsiForecastBlock());
                        menuFragment.refreshMenuLists();
                        break;
                    case ACCUWEATHER:
                        setMenuSelectedParentBlockStack((Stack<DisplayBlock>)application.getCAPI().getAccuWeatherParentBlockStack().clone());
                        setMenuSelectedBlock(application.getCAPI().getAccuWeatherBlock());
                        menuFragment.refreshMenuLists();
                        break;
                    case WDT:
                        setMenuSelectedParentBlockStack((Stack<DisplayBlock>)application.getCAPI().getWDTForecastParentBlockStack().clone());
                        setMenuSelectedBlock(application.getCAPI().getWDTForecastBlock());
                        menuFragment.refreshMenuLists();
                        break;
                    default:
                        return;
                }

                replaceContentFragment();
            }
        });

        // Needs textLeft, linkButtonsContainer and weatherIcon, which are assigned just above.
        refreshTitle();

        CssImageButton hamburgerButton = (CssImageButton)findViewById(R.id.hamburger_button_menu);

        // Ignored while the search box is shown, so the menu cannot open over an active search.
        hamburgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchMenuShown){
                    slideMenuHelper.toggle();
                }
            }
        });

        topBar = (AnimRelativeLayout)findViewById(R.id.topbar);
        View searchBox = findViewById(R.id.toptitle_search);

        // search
        boolean searchOpened = savedInstanceState != null && savedInstanceState.getBoolean(SAVED_MENU_SEARCH_SHOWN_KEY, false);
        // Shows the search view without animation to restore the screen as it was saved.
        if (searchOpened) {
            searchMenuShown = true;
            topBar.showSecondWithoutAnimation();
        } else {
            searchMenuShown = false;
        }

        // Tints the search icon with the color that the theme's hint attribute resolves to.
        ImageView ivSearchIcon = (ImageView)searchBox.findViewById(R.id.search_icon);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.titleSearchTextColorHint, typedValue, true);
        ivSearchIcon.setColorFilter(getResources().getColor(typedValue.resourceId), PorterDuff.Mode.SRC_ATOP);

        searchText = (EditText)searchBox.findViewById(R.id.search_text);

        // Only the keyboard's search action is handled; returning false for other actions leaves
        // them to default handling.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The keyboard is hidden and focus is moved off the text field before
                    // searching.
                    closeSearch.requestFocus();
                    doSearch(searchText.getText().toString());

                    return true;
                }

                return false;
            }
        });

        // The go button does the same as the keyboard's search action.
        CssImageButton goButton = (CssImageButton)searchBox.findViewById(R.id.button_go);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                closeSearch.requestFocus();
                doSearch(searchText.getText().toString());
            }
        });

        // Not focusable, so closing the search box cannot leave keyboard focus on the close
        // button.
        closeSearch = (CssImageButton)searchBox.findViewById(R.id.button_close);
        closeSearch.setFocusable(false);
        closeSearch.setFocusableInTouchMode(false);

        // Whether search results were shown is read before closeSearch clears the search block;
        // afterwards the content block is the menu selection, and replacing the fragment shows it.
        // If only the search box was open, the content stays as it is.
        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSearchContentShown = getContentFragmentDisplayBlock().getType().contains("search");
                closeSearch(true);
                if(isSearchContentShown)
                    replaceContentFragment();
            }
        });

        // Starts the network status callbacks; onVDestroy stops them.
        enableNetworkStatusHandler();

        // Makes this activity receive re-registration, update and hierarchy callbacks; onVDestroy
        // clears it only if it is still this instance.
        application.getCAPI().setCapiStatusListener(this);

        // Push routing may read state saved by onSavedInstanceState in an earlier instance.
        if (pushNavigationHandler != null) {
            pushNavigationHandler.handleBundleOnCreate(this, savedInstanceState);
        }

        // The cookie banner is attached to the root view only when the handler reports that it
        // should be shown.
        if (CookieConsentHandler.showBanner()){
            CookieConsentHandler cookieConsentHandler = new CookieConsentHandler();
            cookieConsentHandler.handleBanner(findViewById(R.id.navigationRootView));
        }

        //flexible ui
        application.getFlexibleUiHandler().applyHeaders(this, getContentFragmentDisplayBlock());

        //rate dialog
        if(RateApp.shouldShowRateDialog()){
            // The rate dialog is shown as a fragment only when RateApp's own rules allow it.
            RateApp.showRateDialogFragment(this);
        }
    }

    /**
     * Goes through the getters, so an unset selection still gives an id: the root or first leaf,
     * or the id of an empty DisplayBlock when there is no hierarchy.
     */
    @Override
    protected void onVSaveInstanceState(Bundle outState) {

        super.onVSaveInstanceState(outState);

        outState.putInt(SAVED_MENU_ACTIVE_BLOCK_KEY, getMenuActiveBlock().getId());
        outState.putInt(SAVED_MENU_SELECTED_BLOCK_KEY, getMenuSelectedBlock().getId());

        outState.putBoolean(SAVED_MENU_SLIDE_SHOWN_KEY, slideMenuHelper.isMenuShown());
        outState.putBoolean(SAVED_MENU_SEARCH_SHOWN_KEY, searchMenuShown);

        // The tag lets onVCreate find the same fragment again and restores TAG_FRAGMENT.
        outState.putString(SAVED_CONTENT_KEY, contentFragment.getTag());

        if (pushNavigationHandler != null) {
            pushNavigationHandler.onSavedInstanceState(outState);
        }
    }


    //===============================================================
    //=== Top bar & Ads
    //===============================================================

    public void refreshTitle() {

        // The title is the name of the block being shown, which for search is the "search results"
        // string set in createSearchBlock.
        DisplayBlock block = getContentFragmentDisplayBlock();

        textLeft.setText(block.getName());

        // Static link screens show the link buttons instead of the weather icon; all other screens
        // refresh the icon.
        if (contentFragment instanceof StaticLinkFragment){

            weatherIcon.setVisibility(View.GONE);
            linkButtonsContainer.setVisibility(View.VISIBLE);

        } else {

            weatherIcon.refreshWeatherIcon();
            linkButtonsContainer.setVisibility(View.GONE);
        }

    }

    /**
     * The flag changes only when the top bar reports that it switched, so a refused switch leaves
     * the state unchanged.
     */
    public void openSearch() {
        if (!searchMenuShown){
            if (topBar.showSecond()){
                searchMenuShown = true;
            }
        }
    }

    /**
     * With goFromSubContent true the bar animates back; otherwise it switches at once. On success
     * the keyboard is hidden, the text is cleared and the CAPI search block and results are
     * removed, so content lookups return to the menu selection.
     */
    public void closeSearch(boolean goFromSubContent) {
        if (searchMenuShown){
            if (goFromSubContent ? topBar.showFirst() : topBar.showFirstWithoutAnimation()){
                searchMenuShown = false;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(closeSearch.getWindowToken(), 0);

                closeSearch.requestFocus();

                searchText.setText("");

                VerveApplication.getInstance().getCAPI().setSearchDisplayBlock(null);
                VerveApplication.getInstance().getCAPI().setSearchContentItems(null);
            }
        }
    }

    //===============================================================
    //======= Search
    //===============================================================

    private MenuFragment.SearchCallback searchCallback = new MenuFragment.SearchCallback() {
        // Called from the menu's search entry: the search box is opened and the menu is toggled,
        // which closes it when it is open.
        @Override
        public void onSearch() {
            openSearch();
            slideMenuHelper.toggle();
            if (searchText != null){
                // Posted to the view's queue so the focus request and keyboard run after the
                // current click handling has returned.
                searchText.post(new Runnable() {

                    @Override
                    public void run() {
                        searchText.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) NavigationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
    };

    /**
     * Branches on the two search settings: local off and online on searches online straight away;
     * local on runs an offline search and may follow it with an online one; local off and online
     * optional shows an empty result page with a "search more" item. Any other combination does
     * nothing.
     */
    private void doSearch(String query) {
        VerveUtils.SearchOption searchOption = VerveUtils.getSearchOption();
        VerveUtils.SearchOption onlineSearchOption = VerveUtils.getOnlineSearchOption();

        if (searchOption == VerveUtils.SearchOption.DISABLED &&
                onlineSearchOption  == VerveUtils.SearchOption.ENABLED){

            // Direct online search does its own trimming and empty check.
            doDirectOnlineSearch(query);
        }else if (searchOption == VerveUtils.SearchOption.ENABLED) {
            // The query is trimmed, so a query of only spaces starts no search.
            query = query.trim();
            if (query.length() > 0){

                // The progress dialog is closed in both listener callbacks.
                VerveUtils.showProgressDialog(getResources().getString(R.string.local_searching_), "", this);

                // Built before the request, so both callbacks show the same block.
                final DisplayBlock searchBlock = createSearchBlock(query);

                // The offline request passes no root block; the online request in doOnlineSearch
                // passes menuHierarchy.
                SearchRequest searchRequest = new SearchRequest(null, query);
                searchRequest.setSearchOffline(true);

                VerveApplication.getInstance().getCAPI().search(searchRequest, new SearchListener() {

                    @Override
                    public void onSearchFinished(SearchResponse response) {

                        VerveUtils.closeProgressDialog();

                        //Make sure we don't switch view if the request returns after doing back or going to a different category
                        if (!isPaused && searchMenuShown){

                            // The results go to the CAPI for the new content fragment to read,
                            // then the automatic online search runs if it is enabled.
                            List<ContentItem> items = response.getItems();
                            handleSearchFragment(items,searchBlock);
                            VerveApplication.getInstance().getCAPI().reportCustomPageview(null, null, PartnerModules.SEARCH);
                            // Runs only after the local results have set the search block, which
                            // doOnlineSearch needs for its query.
                            handleAutomaticOnlineSearch();
                        } else {

                            Logger.logDebug("Search finished - too late!");
                        }
                    }

                    @Override
                    public void onSearchFailed(VerveError verveError) {

                        VerveUtils.closeProgressDialog();

                        //Make sure we don't switch view if the request returns after doing back or going to a different category
                        if (!isPaused && searchMenuShown){

                            // A failed local search still opens the results page, with an empty
                            // list, and may go on to search online.
                            List<ContentItem> items = new ArrayList<>();
                            handleSearchFragment(items, searchBlock);
                            handleAutomaticOnlineSearch();
                        } else {

                            Logger.logDebug("Search finished - too late!");
                        }

                    }
                });
            }
        }else if (searchOption == VerveUtils.SearchOption.DISABLED &&
                onlineSearchOption == VerveUtils.SearchOption.OPTIONAL && query.trim().length() > 0){
            // No local search is done; the page shows only the "search more" item that
            // addOnlineSearchItem adds when online search is optional.
            List<ContentItem> items = new ArrayList<>();
            DisplayBlock searchBlock = createSearchBlock(query);
            handleSearchFragment(items,searchBlock);
            VerveApplication.getInstance().getCAPI().reportCustomPageview(null, null, PartnerModules.SEARCH);
        }
    }

    /**
     * The placeholder is added before the list is stored, so it is the last item. Setting the
     * search block makes getContentFragmentDisplayBlock return it, which makes
     * createContentFragment choose a news fragment for the "search" type.
     */
    private void handleSearchFragment(List<ContentItem> items,DisplayBlock searchBlock){
        addOnlineSearchItem(items);
        //Regardless of where request was initiated from, bring in search results
        VerveApplication.getInstance().getCAPI().setSearchDisplayBlock(searchBlock);
        VerveApplication.getInstance().getCAPI().setSearchContentItems(items);
        replaceContentFragment();
    }

    private DisplayBlock createSearchBlock(String query) {

        DisplayBlock searchBlock = new DisplayBlock();
        searchBlock.setId(0);
        searchBlock.setAdCategoryId(999);
        searchBlock.setName(VerveApplication.getInstance().getString(R.string.search_results));
        searchBlock.setPartnerModuleId(PartnerModules.SEARCH);
        searchBlock.setParentId(menuHierarchy.getId());
        searchBlock.setType("search");
        searchBlock.setContentType("");
        searchBlock.setIconStyle("Search.png");
        searchBlock.setDisplayOrder(0);
        // the query is read back with getQueryParameter("q"), so it must be encoded
        searchBlock.setXmlUrl("http://wlappurl/search?q=" + Uri.encode(query));
        return searchBlock;
    }

    // adds a "search more" placeholder item when online search is optional
    private void addOnlineSearchItem(List<ContentItem> items) {
        // The item carries only the external id "searchMore", which removeSearchMoreItem later
        // looks for.
        VerveUtils.SearchOption onlineSearchSetting = VerveUtils.getOnlineSearchOption();
        if (onlineSearchSetting == VerveUtils.SearchOption.OPTIONAL) {
            ContentItem searchItem = new ContentItem();
            searchItem.setExternalId("searchMore");
            items.add(searchItem);
        }
    }

    /**
     * Only the ENABLED setting searches automatically; OPTIONAL waits for the "search more" item.
     */
    private void handleAutomaticOnlineSearch(){
        VerveUtils.SearchOption onlineSearchSetting = VerveUtils.getOnlineSearchOption();
        if (onlineSearchSetting == VerveUtils.SearchOption.ENABLED) {
            doOnlineSearch();
        }
    }

    /**
     * Shows an empty result page first, so the search block exists when
     * handleAutomaticOnlineSearch reads the query back from it.
     */
    private void doDirectOnlineSearch(String query){
        query = query.trim();
        if (query.length() > 0){
            DisplayBlock searchBlock = createSearchBlock(query);
            List<ContentItem> items = new ArrayList<>();
            handleSearchFragment(items, searchBlock);
            VerveApplication.getInstance().getCAPI().reportCustomPageview(null, null, PartnerModules.SEARCH);
            handleAutomaticOnlineSearch();
        }
    }

    /**
     * Does nothing unless a search block exists. The query comes back from the block's q
     * parameter, so the online search repeats the query shown on the page.
     */
    public void doOnlineSearch() {
        if (VerveApplication.getInstance().getCAPI().getSearchDisplayBlock() != null) {

            DisplayBlock searchBlock = VerveApplication.getInstance().getCAPI().getSearchDisplayBlock();
            Uri uri = Uri.parse(searchBlock.getXmlUrl());
            String query = uri.getQueryParameter("q");

            if (query.length() > 0) {
                VerveUtils.showProgressDialog(getResources().getString(R.string.online_searching_), "", this);
                // The placeholder is removed before the request, so appendOnlineSearchItems adds
                // results to a list that no longer ends with "searchMore".
                removeSearchMoreItem();

                // The online request is scoped to the menu root and marked not offline.
                SearchRequest searchRequest = new SearchRequest(menuHierarchy, query);
                searchRequest.setSearchOffline(false);

                VerveApplication.getInstance().getCAPI().search(searchRequest, new SearchListener() {
                    @Override
                    public void onSearchFinished(SearchResponse response) {
                        VerveUtils.closeProgressDialog();
                        // Results are merged into the stored list; a failure only shows an error
                        // dialog and leaves the list as it was.
                        appendOnlineSearchItems(response.getItems());
                    }

                    @Override
                    public void onSearchFailed(VerveError verveError) {
                        VerveUtils.closeProgressDialog();
                        VerveUtils.showDialogOK(NavigationActivity.this.getString(R.string.error_title), VerveUtils.getErrorString(verveError, NavigationActivity.this), NavigationActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Removes the last item only if its external id is "searchMore". For example, with 3 items,
     * index 2 is checked and removed if it is the placeholder; an empty list gives offset -1 and
     * nothing happens.
     */
    private void removeSearchMoreItem() {
        List<ContentItem> items = VerveApplication.getInstance().getCAPI().getSearchContentItems();
        int offset = items.size() > 0 ? items.size() - 1 : -1;
        if (offset >= 0) {
            ContentItem last = items.get(offset);
            if ("searchMore".equals(last.getExternalId())) {
                items.remove(offset);
                refreshList();
            }
        }
    }

    /**
     * Appends online results to the CAPI's stored list in place, skipping any item whose GUID
     * already appears there. Items with a null GUID are always added. Does nothing if no results
     * are stored.
     */
    private void appendOnlineSearchItems(List<ContentItem> items) {
        List<ContentItem> originalItems = VerveApplication.getInstance().getCAPI().getSearchContentItems();
        if (originalItems == null){
            return;
        }

        // True when there were already results, for example offline hits, so the pattern fragment
        // knows it is adding to an existing list.
        boolean isMerging = false;
        if(originalItems.size()>0){
            isMerging = true;
        }

        List<ContentItem> consolidatedItems = new ArrayList<>();
        for (ContentItem item : items) {
            boolean contains = false;
            if (item.getGuid() != null) {
                for (ContentItem originalItem : originalItems) {
                    if (item.getGuid().equals(originalItem.getGuid())) {
                        contains = true;
                        break;
                    }
                }
            }
            if (!contains) {
                consolidatedItems.add(item);
            }
        }

        // The stored list is changed in place, so the fragment reading it sees the new items when
        // it refreshes.
        originalItems.addAll(consolidatedItems);

        // The pattern fragment also receives only the newly added items; then refreshList redraws
        // whichever list fragment is shown.
        if (contentFragment instanceof PatternNewsFragment) {
            ((PatternNewsFragment) contentFragment).initOnlineSearchItems(consolidatedItems, isMerging);
        }
        refreshList();
    }

    //===============================================================
    //=== Menu
    //===============================================================

    public Stack<DisplayBlock> getMenuActiveParentBlockStack() {
        // Created on demand, because the recursive setters set the field to null when they find
        // the target and then push parents through this getter.
        if (menuActiveParentBlockStack == null) {
            menuActiveParentBlockStack = new Stack<>();
        }
        return menuActiveParentBlockStack;
    }

    public Stack<DisplayBlock> getMenuSelectedParentBlockStack() {
        if (menuSelectedParentBlockStack == null) {
            menuSelectedParentBlockStack = new Stack<>();
        }
        return menuSelectedParentBlockStack;
    }

    /**
     * Replaces the stack object instead of copying it; the weather icon handler passes a clone for
     * this reason.
     */
    public void setMenuSelectedParentBlockStack(Stack<DisplayBlock> menuSelectedParentBlockStack) {
        this.menuSelectedParentBlockStack = menuSelectedParentBlockStack;
    }

    /**
     * Without a hierarchy, a new empty block is returned each call and not stored; with one, the
     * root is stored as the active block.
     */
    public DisplayBlock getMenuActiveBlock() {

        if(menuActiveBlock == null) {

            if (menuHierarchy == null) {
                return new DisplayBlock();
            }

            menuActiveBlock = menuHierarchy;
        }

        return menuActiveBlock;
    }

    public void setMenuActiveBlock(DisplayBlock menuActiveBlock) {
        this.menuActiveBlock = menuActiveBlock;
    }

    /**
     * Depth-first search by id. On a match the stack is reset to null and the block stored; each
     * caller on the way back inserts itself at index 0. Example: root R holds A, which holds B
     * with the target id; the result is active block B and stack [R, A]. Returns false and leaves
     * the fields unchanged when no block matches.
     */
    public boolean setMenuActiveBlock(int id, DisplayBlock rootBlock) {
        if(rootBlock.getId() != id) {

            boolean result = false;

            for(DisplayBlock block : rootBlock.getDisplayBlocks()) {

                result = setMenuActiveBlock(id, block);

                if (result) {
                    getMenuActiveParentBlockStack().add(0, rootBlock);
                    break;
                }
            }

            return result;

        } else {

            menuActiveParentBlockStack = null;
            menuActiveBlock = rootBlock;

            return true;
        }
    }

    /**
     * When nothing is selected, the first leaf of the hierarchy is selected and stored; an empty
     * DisplayBlock is returned only when there is no hierarchy or no leaf is found.
     */
    public DisplayBlock getMenuSelectedBlock() {

        if (menuSelectedBlock == null) {

            if (menuHierarchy == null || !selectFirstNonGroupBlock(menuHierarchy)) {

                return new DisplayBlock();
            }
        }

        return menuSelectedBlock;
    }

    public void setMenuSelectedBlock(DisplayBlock menuSelectedBlock) {
        this.menuSelectedBlock = menuSelectedBlock;
    }

    /**
     * Finds the first leaf in depth-first order, treating a block with no children as a leaf. It
     * stores that leaf as the selection and builds the parent stack root-first in the same way as
     * the id search.
     */
    private boolean selectFirstNonGroupBlock(DisplayBlock root) {

        if(root.getDisplayBlocks().size() != 0) {

            boolean foundSelectedBlock = false;

            for(DisplayBlock subMenu : root.getDisplayBlocks()) {
                foundSelectedBlock = selectFirstNonGroupBlock(subMenu);

                if(foundSelectedBlock) {
                    getMenuSelectedParentBlockStack().add(0, root);
                    break;
                }
            }

            return foundSelectedBlock;

        } else {
            menuSelectedParentBlockStack = null;
            menuSelectedBlock = root;
        }

        return true;
    }

    /**
     * Same depth-first search and root-first stack building as setMenuActiveBlock, applied to the
     * selected block and its stack.
     */
    public boolean setMenuSelectedBlock(int id, DisplayBlock rootBlock) {
        if(rootBlock.getId() != id) {

            boolean result = false;

            for(DisplayBlock block : rootBlock.getDisplayBlocks()) {

                result = setMenuSelectedBlock(id, block);

                if (result) {
                    getMenuSelectedParentBlockStack().add(0, rootBlock);
                    break;
                }
            }

            return result;

        } else {

            menuSelectedParentBlockStack = null;
            menuSelectedBlock = rootBlock;

            return true;
        }
    }

    /**
     * Matches block names case-insensitively. Once a block's name matches, or when the flag is
     * passed as true, the search descends to that block's first leaf. Example: root Home holds
     * Sports, which holds Local and National. Searching "sports" with false passes Home, matches
     * Sports and then selects Local, with stack [Home, Sports]. A leaf that matches is selected
     * itself.
     */
    public boolean setMenuSelectedBlock(String blockName, boolean selectFirstNonGroupBlock, DisplayBlock rootBlock) {

        boolean findChildBlock = blockName.equalsIgnoreCase(rootBlock.getName()) ? true : selectFirstNonGroupBlock;

            // A block whose name does not match is searched through its children; a leaf reached
            // after a match ends the search and is selected.
            if (!findChildBlock || rootBlock.getDisplayBlocks().size() != 0) {

                boolean result = false;

                for (DisplayBlock block : rootBlock.getDisplayBlocks()) {

                    result = setMenuSelectedBlock(blockName, findChildBlock, block);

                    if (result) {
                        getMenuSelectedParentBlockStack().add(0, rootBlock);
                        break;
                    }
                }

                return result;

            } else {

                menuSelectedParentBlockStack = null;
                menuSelectedBlock = rootBlock;
                return true;
            }
    }

    /**
     * Built once and cached; later changes to menuHierarchy in this instance do not rebuild it.
     * With no hierarchy it stays empty.
     */
    public List<DisplayBlock> getMenuList() {

        if (menuList == null) {

            menuList = new ArrayList<>();

            if (menuHierarchy != null) {
                addAllNonGroupBlocksToTheList(menuHierarchy, menuList);
            }

        }

        return menuList;
    }

    /**
     * A block with no children is a leaf and is added; group blocks are not added, only their
     * leaves in depth-first order.
     */
    private void addAllNonGroupBlocksToTheList(DisplayBlock block, List<DisplayBlock> list) {

        if (block.getDisplayBlocks().size() == 0) {

            list.add(block);

        } else {

            for (DisplayBlock subBlock : block.getDisplayBlocks())
                addAllNonGroupBlocksToTheList(subBlock, list);
        }
    }

    /**
     * Search results take priority, then the live stream when its flag is set, then the menu
     * selection (which is filled in on demand by getMenuSelectedBlock).
     */
    public DisplayBlock getContentFragmentDisplayBlock() {
        return VerveApplication.getInstance().getCAPI().getSearchDisplayBlock() != null
                ? VerveApplication.getInstance().getCAPI().getSearchDisplayBlock()
                : isShowingLiveStreamingDisplayBlock
                    ? VerveApplication.getInstance().getCAPI().getLiveStreamingDisplayBlock()
                    : getMenuSelectedBlock();
    }

    /**
     * The live stream flag is cleared first, so createContentFragment works on the search block or
     * the menu selection; calling createContentFragment also sets TAG_FRAGMENT.
     */
    public void replaceContentFragment() {

        isShowingLiveStreamingDisplayBlock = false;

        VerveFragment newFragment = createContentFragment();

        // Keeps the current fragment when it is a weather screen with the same tag as the new one.
        // For example, while WsiForecastFragment (tag WSI_FORECAST) is shown, tapping the weather
        // icon again builds another forecast fragment with the same tag, so the method returns and
        // that new fragment is discarded.
        if (contentFragment != null && !contentFragment.getTag().equals(TAG_CONTENT_FRAGMENT) && contentFragment.getTag().equals(TAG_FRAGMENT)) {
            return;
        }

        DisplayBlock block = getContentFragmentDisplayBlock();

        String type = block.getType();

        // Saved news, photo and video screens do not get the breaking news offset, because the bar
        // is hidden on those screens.
        if (newFragment instanceof NewsFragment && !(type.contains("savedVideos") || type.contains("savedPhotos") || type.contains("savedNews"))) {
            ((NewsFragment)newFragment).setScrollableOffset(scrollableOffset);
        } else if(newFragment instanceof VerveWeatherFragment){
            ((VerveWeatherFragment)newFragment).setScrollableOffset(scrollableOffset);
        }

        // contentFragment is set right after the commit, so the refresh calls below branch on the
        // new fragment's class.
        getAnimatedFragmentTransaction().replace(R.id.news_placeholder, newFragment, TAG_FRAGMENT).commit();
        contentFragment = newFragment;

        // Forces the transaction to run now, so the new fragment is attached before the title,
        // breaking news bar and ad are refreshed for it.
        getSupportFragmentManager().executePendingTransactions();
        refreshTitle();
        refreshBreakingNewsBar();
        refreshAd(false);

        // Both the CAPI report and the flexible UI headers read the content block again, after the
        // selection has been applied.
        VerveApplication.getInstance().getCAPI().reportContentChanged(getContentFragmentDisplayBlock(), this);

        VerveApplication.getInstance().getFlexibleUiHandler().applyHeaders(this, getContentFragmentDisplayBlock());
    }

    public View getLinkButtonsContainer() {
        return linkButtonsContainer;
    }

    public VerveFragment getContentFragment() {
        return contentFragment;
    }

    public MenuFragment getMenuFragment() {
        return menuFragment;
    }

    public SlideMenuHelper getSlideMenuHelper() {
        return slideMenuHelper;
    }

    //===============================================================
    //=== Settings
    //===============================================================

    public void showSettings() {
        // The result comes back through onVActivityResult under CODE_SHOW_SETTINGS.
        Intent intent = SettingsActivity.createIntent(this);
        startActivityForResult(intent, CODE_SHOW_SETTINGS);
    }

    @Override
    protected void onVActivityResult(int requestCode, int resultCode, Intent data) {
        // A settings result asking for a restart skips the base class handling and ends in
        // re-registration. Other settings results update push state and the weather icon. All
        // other results go to a WDT forecast screen if one is shown.
        boolean reregistrationRequired = false;

        // CODE_RESTART_APP: settings report that re-registration is required
        if (requestCode == CODE_SHOW_SETTINGS && resultCode == SettingsActivity.CODE_RESTART_APP) {

            reregistrationRequired = true;

        } else if (requestCode == CODE_SHOW_SETTINGS) {

            if (pushNavigationHandler != null) {
                pushNavigationHandler.updatePushOnResult(resultCode);
            }

            refreshWeatherOnSettingsChange();
            // Called in both non-restart branches but not in the restart branch.
            super.onVActivityResult(requestCode, resultCode, data);

        } else {

            // The forecast fragment handles the result and the icon reloads from cache; otherwise
            // the icon is refreshed only if a forecast screen is shown.
            if (contentFragment instanceof WDTForecastFragment) {
                contentFragment.onVActivityResult(requestCode, resultCode, data);
                weatherIcon.refreshWeatherIconFromCache();
            } else {
                refreshWeatherOnSettingsChange();
            }

            super.onVActivityResult(requestCode, resultCode, data);
        }

        // Runs after the branches above, with no saved state, so the splash screen receives only
        // the push extras of the current intent.
        if (reregistrationRequired) {
            showSplashScreenAndReRegister(null);
        }
    }

    private void refreshWeatherOnSettingsChange() {
        // Only the WDT and WSI forecast screens trigger a refresh of the cached weather icon.
        if (contentFragment instanceof WDTForecastFragment || contentFragment instanceof WsiForecastFragment) {
            weatherIcon.refreshWeatherIconFromCache();
        }
    }

    //===============================================================
    //=== Pause
    //===============================================================

    @Override
    protected void onVStart() {
        // The paywall is set up on every start, after push routing has received its start
        // callback.
        super.onVStart();

        if (pushNavigationHandler != null) {
            pushNavigationHandler.onStart(this);
        }
        PaywallUtils.initPaywall();
    }

    @Override
    protected void onVResume(boolean fromAd) {

        // isPaused is cleared before anything else, so the deferred hierarchy update further down
        // is not turned away as paused.
        super.onVResume(fromAd);

        isPaused = false;

        adView.onResume();
        refreshTitle();
        refreshBreakingNewsBar();
        // The banner is reloaded unless the resume comes back from an ad.
        if (!fromAd) {
            refreshAd(false);
        }
        // Schedules the timed refresh only if none is pending; onVPause cancels it.
        enableAutoRefreshBreakingNewsBar();

        // register for bn bar refresh
        IntentFilter filter = new IntentFilter();
        // Registered on every resume to pair with the unregister in onVPause.
        filter.addAction(ACTION_REFRESH_BREAKING_NEWS_BAR);

        registerReceiver(refreshBreakingNewsBarReceiver, filter);

        // Runs the web view only when its enable flag, the three-day interval and network
        // connectivity all allow it.
        addAndRunBlueKai();

        // hierarchy refresh deferred while paused
        if (isHierarchyRefreshNeeded) {
            // A hierarchy update deferred while paused runs now. The live streaming request is
            // made only when there was no deferred update, the CAPI is registered and a handler
            // exists.
            hiearachyUpdated();
        } else if(VerveApplication.getInstance().getCAPI().isRegistered() && liveStreamingItemHandler != null) {
            liveStreamingItemHandler.requestLiveStreamingItem();
        }

        if (pushNavigationHandler != null) {
            pushNavigationHandler.onResume(this);
        }

        // At most one deep-link screen opens per resume. Each flag is cleared before its activity
        // starts, so returning to this screen does not open it again.
        if (SettingsManager.getInstance().isShowAdPreviewParametersOnDeepLink()){
            SettingsManager.getInstance().setShowAdPreviewParametersOnDeepLink(false);
            startActivity(new Intent(this, AdPreviewParametersActivity.class));
        } else if (SettingsManager.getInstance().isShowQAPreviewOnDeepLink()) {
            SettingsManager.getInstance().setShowQAPreviewOnDeepLink(false);
            startActivity(new Intent(this, QAPreviewActivity.class));
        } else if (SettingsManager.getInstance().isCSSDiagnosticsOnDeepLink()) {
            SettingsManager.getInstance().setShowCSSDiagnosticsOnDeepLink(false);
            startActivity(new Intent(this, CSSDiagnosticsActivity.class));
        } else if (SettingsManager.getInstance().isShowEventLogsOnDeepLink()) {
            SettingsManager.getInstance().setShowEventLogsOnDeepLink(false);
            startActivity(new Intent(this, EventLoggerActivity.class));
        }

        // Only the three forecast fragments reload their weather data on resume.
        if (contentFragment != null) {
            if (contentFragment instanceof WsiForecastFragment) {
                ((WsiForecastFragment) contentFragment).refreshWeatherData();
            } else if (contentFragment instanceof AccuWeatherFragment) {
                ((AccuWeatherFragment)contentFragment).refreshWeatherData();
            } else if (contentFragment instanceof WDTForecastFragment) {
                ((WDTForecastFragment) contentFragment).refreshWeatherData();
            }
        }

        // The cookie banner is hidden on every resume.
        CookieConsentHandler.hideBanner(getWindow().getDecorView().getRootView());

        FlexibleUiHandler flexibleUiHandler = VerveApplication.getInstance().getFlexibleUiHandler();
        // The status bar color follows the block being shown.
        flexibleUiHandler.applyStatusBarColor(this, getContentFragmentDisplayBlock());
    }

    @Override
    protected void onVPause() {
        // Marks the activity paused, so search and hierarchy callbacks that arrive later are
        // dropped or deferred.
        super.onVPause();

        isPaused = true;

        adView.onPause();
        // Cancels the pending refresh so nothing runs in the background; onVResume schedules a new
        // one.
        disableAutoRefreshBreakingNewsBar();

        // unregister for bn bar refresh
        unregisterReceiver(refreshBreakingNewsBarReceiver);

        // The web view added on resume is removed and destroyed on pause.
        removeBlueKai();
    }

    @Override
    protected void onVStop() {
        // Push routing receives its stop callback when the activity leaves the screen.
        super.onVStop();

        if (pushNavigationHandler != null) {
            pushNavigationHandler.onStop();
        }
    }

    @Override
    protected void onVDestroy() {
        // Releases the push routing, breaking news and ad resources and stops the network status
        // callbacks.
        super.onVDestroy();

        cleanupPushNavigationHandler();

        if(breakingNewsHandler != null){
            breakingNewsHandler.destroyHandler();
        }

        adView.onDestroy();
        disableNetworkStatusHandler();

        // Clears the CAPI listener only if it still points to this instance; another instance of
        // this activity may have set itself as the listener since then.
        if (VerveApplication.getInstance().getCAPI().getCapiStatusListener() == this) {
            VerveApplication.getInstance().getCAPI().setCapiStatusListener(null);
        }
    }

    /**
     * Cleans up this activity's navigation handler and also tells the shared push handler to clear
     * its own.
     */
    private void cleanupPushNavigationHandler() {

        if (pushNavigationHandler != null) {

            pushNavigationHandler.cleanup();
            pushNavigationHandler = null;
        }

        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();

        if (pushHandler != null) {
            pushHandler.cleanNavigationHandler();
        }
    }

    //===============================================================
    //=== Navigation
    //===============================================================

    @Override
    public void onNetworkStatusChanged(boolean networkAvailable) {
        // Network changes are passed to the content fragment, which onVCreate sets before network
        // handling is enabled.
        contentFragment.onNetworkStatusChanged(networkAvailable);
    }

    @Override
    public Object onGetSystemService(String name) {

        // The content fragment can supply the service; with no fragment, null is returned.
        if (contentFragment != null) {
            return contentFragment.onGetSystemService(name);
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first. Otherwise a static link fragment may consume the press
        // through onBackKeyPressed; any other case finishes the activity.
        if(slideMenuHelper.isMenuShown()){

            slideMenuHelper.hideMenu();

        }else if(!(contentFragment instanceof StaticLinkFragment)
                || !((StaticLinkFragment) contentFragment).onBackKeyPressed()) {
            finish();
        }
    }

    /**
     * True for the four list fragment classes; refreshAd uses it for the landscape ad rule and
     * passes it to the banner request.
     */
    public boolean isListingScreen() {

        return contentFragment instanceof NewsListFragment
                || contentFragment instanceof NewsPhotoCentricFragment
                || contentFragment instanceof NewsSummariesFragment
                || contentFragment instanceof PatternNewsFragment;
    }

    /**
     * Redraws the list after the stored search results change; the first matching class handles it
     * and the others are not checked.
     */
    private void refreshList(){
        if(contentFragment instanceof NewsListFragment) {
            ((NewsListFragment)contentFragment).refreshView();
            return;
        }
        if(contentFragment instanceof NewsPhotoCentricFragment) {
            ((NewsPhotoCentricFragment)contentFragment).refreshView();
            return;
        }
        if(contentFragment instanceof NewsSummariesFragment) {
            ((NewsSummariesFragment)contentFragment).refreshView();
            return;
        }
        if( contentFragment instanceof PatternNewsFragment ){
            ((PatternNewsFragment) contentFragment).refreshView();
        }
    }

    /**
     * Hides and clears the banner on submit story screens, on static link screens unless the URL
     * ends with the display suffix, and on list screens in landscape when landscape ads are off.
     * Otherwise it loads a banner for the content block.
     */
    public void refreshAd(boolean refreshAdBeforeBanner) {

        DisplayBlock block = getContentFragmentDisplayBlock();

        boolean isStaticLinkScreen = false;
        boolean isSubmitStoryScreen = false;
        boolean isListingScreen = isListingScreen();

        if (contentFragment instanceof StaticLinkFragment) {
            isStaticLinkScreen = true;
        } else if (contentFragment instanceof SubmitStoryFragment) {
            isSubmitStoryScreen = true;
        }

        // static links whose url ends with the display suffix still show ads
        boolean showAdForTestUrl = false;

        String currentUrl = block.getXmlUrl();

        // The URL is lowercased before the suffix test. A static link whose URL ends with the
        // suffix string resource keeps its banner.
        if(isStaticLinkScreen
                && !TextUtils.isEmpty(currentUrl)
                && currentUrl.toLowerCase().endsWith(getString(R.string.static_link_url_display_suffix))){

            showAdForTestUrl = true;
        }

        // Example: a list screen turned to landscape with allowLandscapeAds false hides the ad,
        // and the same screen in portrait loads one.
        if ((isStaticLinkScreen && !showAdForTestUrl)
                || isSubmitStoryScreen
                || (isListingScreen
                    && !getResources().getBoolean(R.bool.allowLandscapeAds)
                    && getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)) {

            adView.clear(true);
            adView.setVisibility(View.GONE);

        } else {

            adView.setVisibility(View.VISIBLE);

            // The touch interaction view passed to the banner comes from the news or weather
            // fragment; for any other fragment a forecast class looked up by reflection may supply
            // it.
            View viewForTouchInteraction = null;
            if(contentFragment!=null){
                if(contentFragment instanceof NewsFragment){
                    viewForTouchInteraction = ((NewsFragment)contentFragment).getViewForTouchInteraction();
                }else if(contentFragment instanceof VerveWeatherFragment){
                    viewForTouchInteraction = ((VerveWeatherFragment)contentFragment).getViewForTouchInteraction();
                } else {

                    // The class name is the package name plus a fixed suffix. Every reflection
                    // failure is only logged and leaves the view null, so the banner loads without
                    // it.
                    try {

                        Class<?> forecastFragmentClass = Class.forName(getApplicationContext().getPackageName() + ".opt.nbcforecast.NbcfrorecastFragment");

                        if(forecastFragmentClass.isInstance(contentFragment)) {
                            Method method = forecastFragmentClass.cast(contentFragment).getClass().getMethod("getViewForTouchInteraction");
                            viewForTouchInteraction = (View) method.invoke(forecastFragmentClass.cast(contentFragment));
                        }

                    } catch (ClassNotFoundException e) {

                        Logger.logDebug("NbcforecastFragment not found!");

                    } catch (NoSuchMethodException e) {

                        Logger.logDebug("getViewForTouchInteraction() - no method found!");

                    } catch (InvocationTargetException e) {

                        Logger.logDebug("getViewForTouchInteraction() - Invocation target exception!");

                    } catch (IllegalAccessException e) {

                        Logger.logDebug("getViewForTouchInteraction() - Illegal access exception!");
                    }

                }
            }
            // refreshAdBeforeBanner is passed through unchanged.
            adView.loadBannerAd(block, null, isListingScreen, refreshAdBeforeBanner, viewForTouchInteraction);
        }
    }

    /**
     * The bar is hidden on saved news, photo and video screens and on the submit story screen;
     * everywhere else new breaking news is requested and the bar is shown.
     */
    public void refreshBreakingNewsBar() {

        boolean isSubmitStoryScreen = false;
        boolean isSavedMediaScreen = false;

        DisplayBlock block = getContentFragmentDisplayBlock();

        if (contentFragment instanceof SubmitStoryFragment) {
            isSubmitStoryScreen = true;
        }
        // Checks the content block's type, so search and live stream screens take part too.
        if (block.getType().contains("savedNews") || block.getType().contains("savedPhotos") || block.getType().contains("savedVideos")) {
            isSavedMediaScreen = true;
        }

        if (isSavedMediaScreen || isSubmitStoryScreen) {
            breakingNewsHandler.hideBar();
        } else {
            breakingNewsHandler.requestBreakingNewsAndShowBar();
        }
    }

    public DisplayBlock getVisibleBreakingNewsBarDisplayBlock(){
        // Delegates to the handler, which knows which item the bar is showing.
        return breakingNewsHandler.getVisibleBreakingNewsBarDisplayBlock();
    }

    public ContentItem getVisibleBreakingNewsBarContentItem(){
        return breakingNewsHandler.getVisibleBreakingNewsBarContentItem();
    }

    /**
     * Checks for a pending runnable so repeated resumes never schedule more than one refresh
     * chain.
     */
    private void enableAutoRefreshBreakingNewsBar() {
        if (autoRefreshBNBRunnable == null) {
            autoRefreshBreakingNewsBar();
        }
    }

    /**
     * Removing the callbacks and clearing the field lets the next resume start a new chain.
     */
    private void disableAutoRefreshBreakingNewsBar() {
        if (autoRefreshBNBRunnable != null) {
            autoRefreshBNBHandler.removeCallbacks(autoRefreshBNBRunnable);
            autoRefreshBNBRunnable = null;
        }
    }

    /**
     * The preference is read on every cycle, so a changed interval applies from the next cycle; 0
     * or less means 300 seconds. Each run refreshes the bar and schedules the next run, until
     * disableAutoRefreshBreakingNewsBar removes the pending runnable.
     */
    private void autoRefreshBreakingNewsBar() {
        long refresh_secs = VerveApplication.getInstance().getCAPI().getUserPreferences().getLong("breaking_news_autorefresh_secs", 0);
        if (refresh_secs <= 0) {
            refresh_secs = DEFAULT_AUTO_REFRESH_BREAKING_NEWS_SECS;
        }

        // For example, the 300 second default gives 300,000 ms.
        final long refresh_millis = refresh_secs * 1000;

        autoRefreshBNBRunnable = new Runnable() {
            @Override
            public void run() {
                // Integer division, so 300 s logs 5 minutes and 90 s logs 1 minute.
                Logger.logDebug("automatically refresh breaking news bar! (every " + refresh_millis / 1000 / 60 + " minutes)");
                refreshBreakingNewsBar();

                autoRefreshBreakingNewsBar();
            }
        };

        autoRefreshBNBHandler.postDelayed(autoRefreshBNBRunnable, refresh_millis);
    }

    //===============================================================
    //=== Capi status listener
    //===============================================================

    @Override
    public void reregistrationRequired() {
        // The current CAPI locale is stored as the locale for re-registration before the splash
        // screen restarts the app flow.
        Locale locale = VerveApplication.getInstance().getCAPI().getLocale();
        VerveApplication.getInstance().getCAPI().setReRegisterLocale(locale);

        showSplashScreenAndReRegister(null);
    }

    @Override
    public void updateAvailable() {

        // The update message is a format string that takes the app name.
        VerveUtils.showDialogOK("", String.format(getResources().getString(R.string.update_available), getResources().getString(R.string.app_name)), this);
    }

    @Override
    public void hiearachyUpdated() {

        // A paused activity defers the update; a second update while one is running is dropped.
        if (isPaused) {

            Logger.logDebug("update hierarchy ignored - refresh will be done when NavigationActivity is resumed");
            isHierarchyRefreshNeeded = true;
            return;

        } else if (isRefreshingHierarchy) {

            Logger.logDebug("update hierarchy ignored - already refreshing!");
            return;
        }

        // Both flags are set before the async call, so calls arriving meanwhile hit the check
        // above.
        isRefreshingHierarchy = true;
        isHierarchyRefreshNeeded = false;

        // log the update
        eventLogger.logDebugContent("NavigationActivity-hiearachyUpdated", "update hierarchy");

        // The orientation is locked while the dialog is shown, which keeps a rotation from
        // recreating the activity mid-refresh.
        VerveUtils.showProgressDialogAndLockOrientation(getString(R.string.refreshing_, getString(R.string.menu_header).toLowerCase()), "", this);

        // The cached hierarchy is cleared first, so ensureHierarchy fetches a new one.
        VerveApplication.getInstance().getCAPI().clearHierarchy();

        VerveApplication.getInstance().getCAPI().ensureHierarchy(new HierarchyListener() {

            @Override
            public void onHierarchyRecieved(DisplayBlock rootBlock) {

                VerveUtils.closeProgressDialog();
                isRefreshingHierarchy = false;

                // The activity restarts itself with CLEAR_TOP and the current selected block ids,
                // so the new instance rebuilds its menu from the new hierarchy.
                Intent intent = createIntentForHierarchyUpdate();
                RateApp.onAppHierarchyUpdate();
                startActivity(intent);
            }

            @Override
            public void onHierarchyFailed(VerveError verveError) {

                VerveUtils.closeProgressDialog();
                // On failure the app goes back through the splash screen.
                isRefreshingHierarchy = false;

                // hierarchy update failed!
                showSplashScreenAndReRegister(null);
            }
        });

    }
    
    //===============================================================
    //=== bluekai
    //===============================================================
    
    private void addAndRunBlueKai() {

        // Runs only when enabled, when more than RUN_BLUE_KAI_PERIOD has passed since the stored
        // last run, and when a network connection exists.
        boolean enabledBlueKai = VerveUtils.isBluekaiEnabledCPROV();
        long currentTime  = new Date().getTime();
        long lastRunTime = SettingsManager.getInstance().getBlueKaiLast();

        long timeSinceLastRun = currentTime - lastRunTime;

        if (enabledBlueKai && timeSinceLastRun > RUN_BLUE_KAI_PERIOD && VerveUtils.checkForNetworkConnectivity(getApplicationContext())) {

            // The web view is created with JavaScript on and added to a placeholder in the layout;
            // removeBlueKai takes it out again on pause.
            blueKaiWebView = new WebView(this);
            VerveUtils.handleLollipopWebViewChanges(blueKaiWebView);
            blueKaiWebView.getSettings().setJavaScriptEnabled(true);

            RelativeLayout blueKaiPlaceholder = (RelativeLayout) findViewById(R.id.bluekai_placeholder);
            blueKaiPlaceholder.addView(blueKaiWebView);

            eventLogger.logDebugConfig("NavigationActivity-addAndRunBlueKai", "BlueKai webview added");

            String htmlData = VerveUtils.readAsset("v2_bluekai.html");
            // The asset's ###UID### placeholder is replaced with the CAPI device id before
            // loading.
            htmlData = htmlData.replace("###UID###", VerveApplication.getInstance().getCAPI().getDeviceId());

            blueKaiWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

            // The time is saved when the load starts, so the next run waits the full period even
            // if this load does not finish.
            SettingsManager.getInstance().setBlueKaiLast(new Date().getTime());

        }
    }

    /**
     * Does nothing if no web view was added on the last resume.
     */
    private void removeBlueKai() {

        if (blueKaiWebView != null) {

            RelativeLayout blueKaiPlaceholder = (RelativeLayout) findViewById(R.id.bluekai_placeholder);
            blueKaiPlaceholder.removeView(blueKaiWebView);

            eventLogger.logDebugContent("NavigationActivity-removeBlueKai", "BlueKai webview removed");

            blueKaiWebView.destroy();
            blueKaiWebView = null;
        }
    }

    //===============================================================
    //=== Animations
    //===============================================================

    @Override
    public void onPanelSlide(View panel, float openRatio) {

    }

    @Override
    public void onPanelOpened(View panel) {

    }

    @Override
    public void onPanelClosed(View panel) {

        // A content change requested while the menu was open is applied now, unless the activity
        // is finishing or paused; the flag is cleared after the replacement.
        if(!isFinishing() && !isPaused && contentFragmentInvalidated) {
            replaceContentFragment();
            contentFragmentInvalidated = false;
        }
    }

    public void invalidateContentFragment() {
        // Used instead of replaceContentFragment while the menu is open; onPanelClosed applies it.
        contentFragmentInvalidated = true;
    }

    /**
     * Every fragment change in this activity uses this fade in and fade out pair.
     */
    private FragmentTransaction getAnimatedFragmentTransaction() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fullscreen_fade_in, R.anim.fullscreen_fade_out);

        return fragmentTransaction;
    }

    // method for video player
    private void startPlayingVideo(String videoUrl){

        // A push without a URL is only logged and nothing is played.
        if(videoUrl == null){
            eventLogger.logDebugContent("NavigationActivity-startPlayingVideo","Cannot play video - url, it is null");
            return;
        }

        eventLogger.logDebugContent("NavigationActivity-startPlayingVideo","Video trying to play: "+videoUrl);

        try {

            // Any exception from the player goes to handleVideoPlayerError.
            VerveUtils.playVideo(new VideoPlayerParams("Video", videoUrl, "", null), this);

        } catch (Exception e) {

            handleVideoPlayerError(e, videoUrl);
        }
    }

    private void handleVideoPlayerError(Exception e, String videoUrl) {

        eventLogger.logErrorContent("NavigationActivity-handleVideoPlayerError", "Video player error: " + e.getMessage());

        // A valid URL gets the dialog offering other ways to open the video; an invalid one gets a
        // plain error dialog.
        if (URLUtil.isValidUrl(videoUrl)) {
            VerveUtils.showDialogVideoFailedOptions(videoUrl, this);
        } else {
            VerveUtils.showDialogOK(getString(R.string.video_error), getString(R.string.video_error_not_valid_url), this);
        }
    }

    public void showLiveStreamingStaticLink(String liveStreamingUrl){

        // Set before anything else, so the breaking news and ad refreshes below read the live
        // stream block through getContentFragmentDisplayBlock.
        isShowingLiveStreamingDisplayBlock = true;

        contentFragment = StaticLinkFragment.createLiveStreamingFragment(this, liveStreamingUrl);
        // Always uses the content tag and leaves TAG_FRAGMENT unchanged; unlike
        // replaceContentFragment, there is no executePendingTransactions before the refreshes.
        getAnimatedFragmentTransaction().replace(R.id.news_placeholder, contentFragment, TAG_CONTENT_FRAGMENT).commit();

        DisplayBlock block = VerveApplication.getInstance().getCAPI().getLiveStreamingDisplayBlock();

        // The title and top bar buttons are set directly here, showing the link buttons instead of
        // the weather icon.
        textLeft.setText(block.getName());

        weatherIcon.setVisibility(View.GONE);
        linkButtonsContainer.setVisibility(View.VISIBLE);

        refreshBreakingNewsBar();
        refreshAd(false);

        VerveApplication.getInstance().getCAPI().reportContentChanged(block, this);
    }

    public void showHighlightedStaticLink(DisplayBlock highlightedDisplayBlock) {

        // A null result from the WDT endpoint check is replaced by an empty fragment, as in
        // createContentFragment.
        contentFragment = createStaticLinkFragment(highlightedDisplayBlock);

        if (contentFragment == null){
                TAG_FRAGMENT = TAG_CONTENT_FRAGMENT;
                contentFragment = new VerveFragment();
        }

        getAnimatedFragmentTransaction().replace(R.id.news_placeholder, contentFragment, TAG_CONTENT_FRAGMENT).commit();
        // The menu selection and its parent stack are rebuilt by id before the menu is stepped
        // through.
        setMenuSelectedBlock(highlightedDisplayBlock.getId(), menuHierarchy);
        navigateToMenuItem(highlightedDisplayBlock);
        refreshTitle();
        refreshBreakingNewsBar();
        refreshAd(false);
        VerveApplication.getInstance().getCAPI().reportContentChanged(highlightedDisplayBlock, this);
    }

    /**
     * Walks parent ids up from the block until it reaches the menu root or a lookup returns null,
     * inserting each block at index 0, so the path runs top-down without the root. Example: root,
     * then Sports, then Local gives [Sports, Local]; each step is then clicked in order.
     */
    public void navigateToMenuItem(DisplayBlock highlightedDisplayBlock) {

        List<DisplayBlock> highlightedMenuPath = new ArrayList<>();
        DisplayBlock currentBlock = highlightedDisplayBlock;

        while(currentBlock != null && currentBlock.getId() != menuHierarchy.getId()){
            final int currentBlockParentId = currentBlock.getParentId();
            highlightedMenuPath.add(0, currentBlock);
            currentBlock = VerveApplication.getInstance().getCAPI().findBlockById(currentBlockParentId);
        }

        // The selected path was set by the caller. The menu is paged back up to its top level,
        // then each step is clicked in order so the menu opens level by level down to the block.
        ViewPager menuPager = (ViewPager) findViewById(R.id.menu_pager);
        // With an active stack of size 2, the pager is set to page 1 and then page 0 without
        // animation, ending on the top page.
        for (int level = getMenuActiveParentBlockStack().size(); level > 0; level--) {
            menuPager.setCurrentItem(level - 1, false);
        }
        for(DisplayBlock tmpBlock : highlightedMenuPath){
            menuFragment.handleItemClick(tmpBlock);
        }

        menuFragment.refreshMenuLists();
    }

    @Override
    protected boolean isHandlingLiveStreamingItem() {
        // Always true.
        return true;
    }

}
