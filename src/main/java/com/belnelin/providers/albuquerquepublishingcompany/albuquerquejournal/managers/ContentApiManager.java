package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.Configuration;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherDownloader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTException;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTWeatherDataListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTWeatherDownloader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTLocationManagerFragment.ViewType;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTForecastCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherDataListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecast;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiWeatherDownloader;
import com.garrotor.advert.AdApi;
import com.garrotor.capi.CapiStatusListener;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentListener;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.HierarchyListener;
import com.garrotor.capi.Locale;
import com.garrotor.capi.LocaleListener;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.SearchListener;
import com.garrotor.capi.SearchRequest;
import com.garrotor.capi.UserPreferences;
import com.garrotor.capi.Verve;
import com.garrotor.capi.VerveError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

/**
 * The app's one door to the content SDK (Verve): the block hierarchy, content, search, editions
 * and saved items. It also holds the screens' shared state (search results, the hand-off cache,
 * values kept over a rotation), loads the weather, answers the ad settings and passes every
 * analytics event to the page-view handlers named in the configuration.
 */
public class ContentApiManager {
    /** A non-forced weather load uses data younger than this (15 minutes). */
    private static final long WEATHER_MAX_AGE = 900000L;

    private final Application application;
    private final Verve verve;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PageviewHandler> pageviewHandlers = new ArrayList<>();
    private final List<PageviewHandler> videoPlayHandlers = new ArrayList<>();
    private final HashMap<String, ContentCache> contentCaches = new HashMap<>();
    private AdApi adApi;
    private Location location;
    private boolean reRegister;
    private Locale reRegisterLocale;

    private DisplayBlock searchDisplayBlock;
    private List<ContentItem> searchContentItems;

    private WeatherData cachedWDTWeatherData;
    private String cachedWDTWeatherLocation;

    private List<AccuWeatherCity> cachedAccuWeatherCitiesOnOrientation;
    private List<WsiForecastCity> cachedWSIForecastCitiesOnOrientation;
    private List<Locale> cachedLocalesOnOrientation;
    private ContentItem cachedShareContentItemOnOrientation;
    private DisplayBlock cachedShareDisplayBlockOnOrientation;

    /**
     * A block and its items handed from one screen to the next (see addToCache).
     */
    public class ContentCache {
        private DisplayBlock displayBlock;
        private List<ContentItem> contentItems;

        public ContentCache(DisplayBlock displayBlock, List<ContentItem> contentItems) {
            this.displayBlock = displayBlock;
            this.contentItems = contentItems;
        }

        public DisplayBlock getDisplayBlock() {
            return displayBlock;
        }

        public List<ContentItem> getContentItems() {
            return contentItems;
        }
    }

    public ContentApiManager(Application application) {
        this.application = application;
        this.verve = new Verve(application);
    }

    /**
     * Called once the configuration is loaded: points the content SDK at the feed the
     * configuration names ("capi.feed"), or at the QA preview location while the QA preview is on,
     * and creates the page-view handlers it names
     * ("pageview.handlers"), each with its no-arg constructor.
     *
     * @throws IOException when a named handler cannot be created
     */
    public void initPageviewHandlers(Configuration configuration) throws IOException {
        updateFeedLocation(configuration);
        pageviewHandlers.addAll(createHandlers(configuration.getList(Configuration.PAGEVIEW_HANDLERS)));
    }

    /**
     * Creates the video-play handlers the configuration names ("videoplay.handlers"): page-view
     * handlers that are told only of video plays.
     *
     * @throws IOException when a named handler cannot be created
     */
    public void initVideoPlayHandlers(Configuration configuration) throws IOException {
        videoPlayHandlers.addAll(createHandlers(configuration.getList(Configuration.VIDEOPLAY_HANDLERS)));
    }

    private List<PageviewHandler> createHandlers(List<String> classNames) throws IOException {
        List<PageviewHandler> handlers = new ArrayList<>();
        for (String className : classNames) {
            try {
                PageviewHandler handler = (PageviewHandler) Class.forName(className).newInstance();
                handler.init(application, verve);
                handlers.add(handler);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IOException("Invalid page-view handler: " + className, e);
            }
        }
        return handlers;
    }

    //===============================================================
    //=== Hand-off cache
    //===============================================================

    /**
     * Keeps the cache in memory and returns its key.
     */
    public String addToCache(ContentCache contentCache) {
        String key = UUID.randomUUID().toString();
        contentCaches.put(key, contentCache);
        return key;
    }

    /**
     * The cache of the key, or null (for example after the process was restarted).
     */
    public ContentCache getFromCache(String key) {
        return contentCaches.get(key);
    }

    public void removeFromCache(String key) {
        contentCaches.remove(key);
    }

    //===============================================================
    //=== Hierarchy
    //===============================================================

    /**
     * The root of the menu hierarchy, or null before it is loaded.
     */
    public DisplayBlock getMenuHierarchy() {
        return verve.getMenuHierarchy();
    }

    /**
     * Drops the loaded hierarchy. The next load reads the QA preview location while the QA preview
     * is on, else the configured feed.
     */
    public void clearHierarchy() {
        updateFeedLocation(VerveApplication.getInstance().getConfiguration());
        verve.clearHierarchy();
    }

    private void updateFeedLocation(Configuration configuration) {
        SettingsManager settings = SettingsManager.getInstance();
        String preview = settings.isQAPreviewOn() ? settings.getQAPreviewLocation() : null;
        verve.setFeedLocation(TextUtils.isEmpty(preview) ? configuration.getString(Configuration.CAPI_FEED, null) : preview);
    }

    /**
     * Loads the hierarchy when it is not loaded and calls back on the main thread. A locale set
     * with setReRegisterLocale is applied first and the hierarchy is loaded again for it.
     */
    public void ensureHierarchy(final HierarchyListener listener) {
        if (reRegister) {
            verve.setLocale(reRegisterLocale);
            verve.clearHierarchy();
            reRegister = false;
        }
        verve.ensureHierarchy(new HierarchyListener() {
            @Override
            public void onHierarchyRecieved(DisplayBlock root) {
                for (PageviewHandler handler : pageviewHandlers) {
                    handler.setHierarchy(root);
                }
                for (PageviewHandler handler : videoPlayHandlers) {
                    handler.setHierarchy(root);
                }
                listener.onHierarchyRecieved(root);
            }

            @Override
            public void onHierarchyFailed(VerveError error) {
                listener.onHierarchyFailed(error);
            }
        });
    }

    public boolean isHierarchyObsolete() {
        return verve.isHierarchyObsolete();
    }

    public boolean isRegistered() {
        return verve.isRegistered();
    }

    public DisplayBlock findBlockById(int id) {
        return verve.findBlockById(id);
    }

    /**
     * The block of the breaking-news bar, or null.
     */
    public DisplayBlock getBreakingNewsBlock() {
        return verve.getBreakingNewsBlock();
    }

    /**
     * One page (from 0) of the block's items, delivered on the main thread.
     */
    public void getContent(DisplayBlock block, int pageNum, ContentListener listener) {
        verve.getContent(block, pageNum, listener);
    }

    /**
     * The item of the loaded content whose guid, external id or link is the given id, or null.
     */
    public ContentItem findContentItem(String id) {
        return verve.findContentItem(id);
    }

    /**
     * The root-first path from the root to the first block that matches, without the block; the
     * block is the last element. Empty when none matches.
     */
    private Stack<DisplayBlock> findPath(DisplayBlock block, String xmlUrlPart, String typePart) {
        Stack<DisplayBlock> path = new Stack<>();
        if (block != null && findPath(block, xmlUrlPart, typePart, path)) {
            return path;
        }
        return new Stack<>();
    }

    private boolean findPath(DisplayBlock block, String xmlUrlPart, String typePart, Stack<DisplayBlock> path) {
        path.push(block);
        String xmlUrl = block.getXmlUrl() != null ? block.getXmlUrl().toLowerCase(java.util.Locale.US) : "";
        String type = block.getType() != null ? block.getType().toLowerCase(java.util.Locale.US) : "";
        if ((xmlUrlPart != null && xmlUrl.contains("wlappurl") && xmlUrl.contains(xmlUrlPart))
                || (typePart != null && type.contains(typePart))) {
            return true;
        }
        for (DisplayBlock child : block.getDisplayBlocks()) {
            if (findPath(child, xmlUrlPart, typePart, path)) {
                return true;
            }
        }
        path.pop();
        return false;
    }

    private DisplayBlock findBlock(String xmlUrlPart, String typePart) {
        Stack<DisplayBlock> path = findPath(getMenuHierarchy(), xmlUrlPart, typePart);
        return path.isEmpty() ? null : path.peek();
    }

    private Stack<DisplayBlock> findParentBlockStack(String xmlUrlPart) {
        Stack<DisplayBlock> path = findPath(getMenuHierarchy(), xmlUrlPart, null);
        if (!path.isEmpty()) {
            path.pop();
        }
        return path;
    }

    /** The block whose link is http://wlappurl/accuweather..., or null. */
    public DisplayBlock getAccuWeatherBlock() {
        return findBlock("accuweather", null);
    }

    /** The block whose link is http://wlappurl/wsiforecast..., or null. */
    public DisplayBlock getWsiForecastBlock() {
        return findBlock("wsiforecast", null);
    }

    /** The block whose link is http://wlappurl/wsiradar..., or null. */
    public DisplayBlock getWsiRadarBlock() {
        return findBlock("wsiradar", null);
    }

    /** The block whose link is http://wlappurl/wdtweather..., or null. */
    public DisplayBlock getWDTForecastBlock() {
        return findBlock("wdtweather", null);
    }

    /** The block whose type names live streaming ("liveStreaming"), or null. */
    public DisplayBlock getLiveStreamingDisplayBlock() {
        return findBlock(null, "livestreaming");
    }

    /** The root-first ancestors of the AccuWeather block; empty without one. */
    public Stack<DisplayBlock> getAccuWeatherParentBlockStack() {
        return findParentBlockStack("accuweather");
    }

    /** The root-first ancestors of the WSI forecast block; empty without one. */
    public Stack<DisplayBlock> getWsiForecastParentBlockStack() {
        return findParentBlockStack("wsiforecast");
    }

    /** The root-first ancestors of the WDT forecast block; empty without one. */
    public Stack<DisplayBlock> getWDTForecastParentBlockStack() {
        return findParentBlockStack("wdtweather");
    }

    //===============================================================
    //=== Search
    //===============================================================

    public DisplayBlock getSearchDisplayBlock() {
        return searchDisplayBlock;
    }

    public void setSearchDisplayBlock(DisplayBlock searchDisplayBlock) {
        this.searchDisplayBlock = searchDisplayBlock;
    }

    public List<ContentItem> getSearchContentItems() {
        return searchContentItems;
    }

    public void setSearchContentItems(List<ContentItem> searchContentItems) {
        this.searchContentItems = searchContentItems;
    }

    public void search(SearchRequest request, SearchListener listener) {
        verve.search(request, listener);
    }

    //===============================================================
    //=== Registration, editions, status
    //===============================================================

    public Locale getLocale() {
        return verve.getLocale();
    }

    public void getLocales(LocaleListener listener) {
        verve.getLocales(listener);
    }

    /**
     * The edition to register with: the next ensureHierarchy applies it and loads the hierarchy
     * again.
     */
    public void setReRegisterLocale(Locale locale) {
        this.reRegister = true;
        this.reRegisterLocale = locale;
    }

    /**
     * App reset: forgets the registration, the loaded content, saved items and every cached value.
     */
    public void reset() {
        verve.reset();
        contentCaches.clear();
        reRegister = false;
        reRegisterLocale = null;
        searchDisplayBlock = null;
        searchContentItems = null;
        cachedWDTWeatherData = null;
        cachedWDTWeatherLocation = null;
        cachedAccuWeatherCitiesOnOrientation = null;
        cachedWSIForecastCitiesOnOrientation = null;
        cachedLocalesOnOrientation = null;
        cachedShareContentItemOnOrientation = null;
        cachedShareDisplayBlockOnOrientation = null;
    }

    public String getDeviceId() {
        return verve.getDeviceId();
    }

    public CapiStatusListener getCapiStatusListener() {
        return verve.getCapiStatusListener();
    }

    public void setCapiStatusListener(CapiStatusListener capiStatusListener) {
        verve.setCapiStatusListener(capiStatusListener);
    }

    /**
     * The server's settings; null before the content is loaded.
     */
    public UserPreferences getUserPreferences() {
        return verve.getUserPreferences();
    }

    //===============================================================
    //=== Saved content
    //===============================================================

    public void saveContent(ContentItem item, boolean toSavedVideos) {
        verve.saveContent(item, toSavedVideos);
    }

    public void unsaveContent(ContentItem item, boolean fromSavedVideos) {
        verve.unsaveContent(item, fromSavedVideos);
    }

    //===============================================================
    //=== Weather
    //===============================================================

    private void postWeatherFailed(final WeatherDataListener listener, final Exception ex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeatherDataFailed(ex);
            }
        });
    }

    /**
     * Loads the AccuWeather forecast from the service the setting "accuweather.endpoint" names
     * (see AccuWeatherDownloader) and calls back on the main thread.
     */
    public void loadAccuWeatherData(boolean force, WeatherDataListener listener) {
        AccuWeatherDownloader.getInstance().loadWeatherData(force, listener);
    }

    /**
     * Loads the WSI forecast from the service the setting "wsi.endpoint" names (see
     * WsiWeatherDownloader) and calls back on the main thread.
     */
    public void loadWsiWeatherData(boolean force, WeatherDataListener listener) {
        WsiWeatherDownloader.getInstance().loadWeatherData(force, listener);
    }

    public void loadWDTWeatherData(boolean force, WeatherDataListener listener) {
        loadWDTWeatherData(force, listener, null);
    }

    /**
     * Loads the WDT weather of the chosen location (the chosen custom location when pseudoUrl, an
     * http://wlappurl/wdtweather?latitude=..&longitude=.. link, is given) and calls back on the
     * main thread. Without a chosen location the coordinates of pseudoUrl, else of the WDT block,
     * are used. Data of the same place younger than 15 minutes is used again unless force is set.
     */
    public void loadWDTWeatherData(boolean force, final WeatherDataListener listener, String pseudoUrl) {
        final WDTLocation wdtLocation = getWDTLocation(pseudoUrl);
        if (wdtLocation == null) {
            postWeatherFailed(listener, new Exception("No WDT location"));
            return;
        }
        final String locationKey = wdtLocation.getLocationCoordinates().latitude + "," + wdtLocation.getLocationCoordinates().longitude;
        if (!force && cachedWDTWeatherData != null && locationKey.equals(cachedWDTWeatherLocation)
                && System.currentTimeMillis() - cachedWDTWeatherData.getLastUpdate().getTime() < WEATHER_MAX_AGE) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWeatherDataReady();
                }
            });
            return;
        }
        new WDTWeatherDownloader(application).fetchWDTWeatherData(wdtLocation, new WDTWeatherDataListener() {
            @Override
            public void onSuccess(WDTWeatherData data) {
                cachedWDTWeatherData = new WeatherData(new Date(), data);
                cachedWDTWeatherLocation = locationKey;
                listener.onWeatherDataReady();
            }

            @Override
            public void onFailed(WDTException ex) {
                listener.onWeatherDataFailed(ex);
            }
        });
    }

    /**
     * The location to load: the chosen one with its coordinates (a chosen "current location" row
     * takes the device location), else the coordinates of pseudoUrl or of the WDT block; null
     * when there are none.
     */
    private WDTLocation getWDTLocation(String pseudoUrl) {
        boolean isPseudo = !TextUtils.isEmpty(pseudoUrl);
        SettingsManager settings = SettingsManager.getInstance();
        WDTLocation selected = isPseudo ? settings.getWDTSelectedPseudoLocation() : settings.getWDTSelectedLocation();
        if (selected != null && selected.getViewType() == ViewType.LOCATION_GPS) {
            Location deviceLocation = location != null ? location : settings.getLastLocation();
            if (deviceLocation != null) {
                WDTForecastCity city = new WDTForecastCity();
                city.setCityName(selected.getLocationName());
                city.setDisplayName(selected.getDisplayName());
                city.setStateAbbr(selected.getLocationCountry());
                city.setLatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude());
                return new WDTLocation(city, ViewType.LOCATION_GPS);
            }
        } else if (selected != null && selected.getLocationCoordinates() != null) {
            return selected;
        }

        String url = pseudoUrl;
        if (!isPseudo) {
            DisplayBlock block = getWDTForecastBlock();
            url = block != null ? block.getXmlUrl() : null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        try {
            WDTForecastCity city = new WDTForecastCity();
            city.setLatLng(Double.parseDouble(uri.getQueryParameter("latitude")), Double.parseDouble(uri.getQueryParameter("longitude")));
            return new WDTLocation(city);
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** The AccuWeather forecast loaded last, or null. */
    public AccuWeatherData getCachedAccuWeatherData() {
        return AccuWeatherDownloader.getInstance().getCachedWeatherData();
    }

    /** The WSI forecast loaded last, or null. */
    public WsiForecast getCachedWsiWeatherData() {
        return WsiWeatherDownloader.getInstance().getCachedWeatherData();
    }

    /**
     * The WDT weather loaded last, or null.
     */
    public WDTWeatherData getCachedWDTWeatherData() {
        return cachedWDTWeatherData != null ? (WDTWeatherData) cachedWDTWeatherData.getData() : null;
    }

    //===============================================================
    //=== Values kept over a screen rotation
    //===============================================================

    public List<AccuWeatherCity> getCachedAccuWeatherCitiesOnOrientation() {
        return cachedAccuWeatherCitiesOnOrientation;
    }

    public void setCachedAccuWeatherCitiesOnOrientation(List<AccuWeatherCity> cities) {
        this.cachedAccuWeatherCitiesOnOrientation = cities;
    }

    public List<WsiForecastCity> getCachedWSIForecastCitiesOnOrientation() {
        return cachedWSIForecastCitiesOnOrientation;
    }

    public void setCachedWSIForecastCitiesOnOrientation(List<WsiForecastCity> cities) {
        this.cachedWSIForecastCitiesOnOrientation = cities;
    }

    public List<Locale> getCachedLocalesOnOrientation() {
        return cachedLocalesOnOrientation;
    }

    public void setCachedLocalesOnOrientation(List<Locale> locales) {
        this.cachedLocalesOnOrientation = locales;
    }

    public ContentItem getCachedShareContentItemOnOrientation() {
        return cachedShareContentItemOnOrientation;
    }

    public void setCachedShareContentItemOnOrientation(ContentItem contentItem) {
        this.cachedShareContentItemOnOrientation = contentItem;
    }

    public DisplayBlock getCachedShareDisplayBlockOnOrientation() {
        return cachedShareDisplayBlockOnOrientation;
    }

    public void setCachedShareDisplayBlockOnOrientation(DisplayBlock displayBlock) {
        this.cachedShareDisplayBlockOnOrientation = displayBlock;
    }

    //===============================================================
    //=== Ads and location
    //===============================================================

    /**
     * The ad SDK's object, which knows the device location.
     */
    public AdApi getAdApi() {
        if (adApi == null) {
            adApi = new AdApi(application);
        }
        return adApi;
    }

    /**
     * The latest device location; it is also used for the weather of the "current location".
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    private String getPreference(String key, String def) {
        UserPreferences userPreferences = getUserPreferences();
        return userPreferences != null ? userPreferences.getValue(key, def) : def;
    }

    private long getPreferenceLong(String key, long def) {
        UserPreferences userPreferences = getUserPreferences();
        return userPreferences != null ? userPreferences.getLong(key, def) : def;
    }

    /** The server setting "splash_ad_active", false by default. */
    public boolean isSplashAdActive() {
        return "true".equalsIgnoreCase(getPreference("splash_ad_active", "false").trim());
    }

    /** Least time between two splash ads in ms: "splash_ad_interval_secs", 30 minutes by default. */
    public long getSplashAdInterval() {
        return getPreferenceLong("splash_ad_interval_secs", 1800) * 1000;
    }

    /** How long a splash ad is waited for in ms: "splash_ad_timeout_secs", 5 s by default. */
    public long getSplashAdTimeout() {
        return getPreferenceLong("splash_ad_timeout_secs", 5) * 1000;
    }

    /** How long a splash ad is shown in ms: "splash_ad_duration_secs", 5 s by default. */
    public long getSplashAdDuration() {
        return getPreferenceLong("splash_ad_duration_secs", 5) * 1000;
    }

    //===============================================================
    //=== Analytics: each event goes to every page-view handler
    //===============================================================

    public void reportPageView(DisplayBlock displayBlock, ContentItem contentItem, boolean onSwipe, DisplayBlock visibleBreakingBlock, SettingsManager.CategoryLayoutMode layoutMode) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportPageview(displayBlock, contentItem, onSwipe, visibleBreakingBlock, layoutMode);
        }
    }

    public void reportCustomPageview(String guid, Integer displayBlockId, Integer partnerModuleId) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportCustomPageview(guid, displayBlockId, partnerModuleId);
        }
    }

    /**
     * Notes the block now on screen (null for a screen without one) in the event log.
     */
    public void reportContentChanged(DisplayBlock displayBlock, Activity activity) {
        VerveApplication.getInstance().getEventLogger().logDebugContent("ContentApiManager-reportContentChanged",
                (displayBlock != null ? displayBlock.getName() : "no block") + " on " + activity.getClass().getSimpleName());
    }

    public void reportMediaThumbsView(DisplayBlock displayBlock, ContentItem contentItem) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportMediaThumbsView(displayBlock, contentItem);
        }
    }

    public void reportMediaView(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isStoryMedia, int swipePosition, boolean onSwipe) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportMediaView(displayBlock, contentItem, mediaItem, isStoryMedia, swipePosition, onSwipe);
        }
    }

    /**
     * Goes to the page-view handlers and to the video-play handlers.
     */
    public void reportVideoPlay(String url, DisplayBlock displayBlock, ContentItem contentItem, MediaItem video, boolean isStoryMedia, int position, PageviewHandler.VideoAction action) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportVideoPlay(url, displayBlock, contentItem, video, isStoryMedia, position, action);
        }
        for (PageviewHandler handler : videoPlayHandlers) {
            handler.reportVideoPlay(url, displayBlock, contentItem, video, isStoryMedia, position, action);
        }
    }

    public void reportSharing(DisplayBlock displayBlock, ContentItem contentItem, String channel) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportShare(displayBlock, contentItem, channel);
        }
    }

    public void reportCommenting(DisplayBlock displayBlock, ContentItem contentItem) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportComment(displayBlock, contentItem);
        }
    }

    public void reportSavingStory(DisplayBlock displayBlock, ContentItem contentItem) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportSaveStory(displayBlock, contentItem);
        }
    }

    public void reportSavingVideo(DisplayBlock displayBlock, ContentItem contentItem, int position) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportSaveVideo(displayBlock, contentItem, position);
        }
    }

    public void reportSavingPhoto(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, int swipe) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportSavePhoto(displayBlock, contentItem, mediaItem, swipe);
        }
    }

    public void reportStaticLinking(DisplayBlock displayBlock, ContentItem contentItem, String url, DisplayBlock visibleBreakingBlock) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportStaticLink(displayBlock, contentItem, url, visibleBreakingBlock);
        }
    }

    public void reportTappingBreakingNewsBar(DisplayBlock displayBlock, ContentItem contentItem) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportTappingBreakingNewsBar(displayBlock, contentItem);
        }
    }

    public void reportTappingPushNotification() {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportTappingPushNotification();
        }
    }

    public void reportWeatherIconTapped() {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportWeatherIconTapped();
        }
    }

    public void reportRateAppAction(PageviewHandler.RateAppAction action) {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reportRateApp(action);
        }
    }

    /**
     * App reset: every handler starts over.
     */
    public void resetPageViewHandlers() {
        for (PageviewHandler handler : pageviewHandlers) {
            handler.reset();
        }
        for (PageviewHandler handler : videoPlayHandlers) {
            handler.reset();
        }
    }
}
