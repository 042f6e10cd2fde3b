// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The content SDK. It reads a JSON feed from a file path, a file: url or an http(s): url (see
 * stubs/data/feed.json for its shape) on a loader thread, and answers the block tree, pages of
 * items, search, editions and preferences. Every listener is called on the main thread. Saved
 * stories, the device id and the chosen edition are kept in SharedPreferences; report calls are
 * kept in a list (getReports) and go nowhere.
 */
public class Verve {

    /** Items in a page of getContent. */
    public static final int PAGE_SIZE = 21;

    private static final String PREFS = "com.garrotor.capi";
    private static final String SAVED_NEWS = "savedNews";
    private static final String SAVED_VIDEOS = "savedVideos";
    private static final String SAVED_PHOTOS = "savedPhotos";

    private static Executor loaderThread;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String feedLocation;
    private Feed feed;
    private boolean registered;
    private boolean loading;
    private boolean updateAnnounced;
    private final List<FeedCallback> waiting = new ArrayList<>();
    private final Map<Object, ContentItem> served = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private CapiStatusListener capiStatusListener;

    private interface FeedCallback {
        void onFeed(Feed feed);

        void onError(VerveError error);
    }

    public Verve(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The one background thread that reads feeds. */
    private static synchronized Executor getExecutor() {
        if (loaderThread == null) {
            loaderThread = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "capi-feed-loader");
                thread.setDaemon(true);
                return thread;
            });
        }
        return loaderThread;
    }

    // ---------------------------------------------------------------- feed and hierarchy

    /** A file path, a file: url or an http(s): url. A new location drops the loaded feed. */
    public void setFeedLocation(String location) {
        if (feedLocation == null ? location != null : !feedLocation.equals(location)) {
            feed = null;
        }
        feedLocation = location;
    }

    /** True once a feed has been read. */
    public boolean isRegistered() {
        return registered;
    }

    public void ensureHierarchy(final HierarchyListener listener) {
        withFeed(false, new FeedCallback() {
            @Override
            public void onFeed(Feed feed) {
                listener.onHierarchyRecieved(feed.root);
            }

            @Override
            public void onError(VerveError error) {
                listener.onHierarchyFailed(error);
            }
        });
    }

    /** The root block, or null when no feed is loaded. */
    public DisplayBlock getMenuHierarchy() {
        return feed != null ? feed.root : null;
    }

    /** Forgets the loaded feed; the next request reads it again. */
    public void clearHierarchy() {
        feed = null;
    }

    public boolean isHierarchyObsolete() {
        return feed == null;
    }

    /** Null when the id is not in the loaded feed. */
    public DisplayBlock findBlockById(int id) {
        return feed != null ? feed.blocks.get(id) : null;
    }

    /** The feed's breaking-news block, which is not in the menu tree, or null. */
    public DisplayBlock getBreakingNewsBlock() {
        return feed != null ? feed.breakingNews : null;
    }

    // ---------------------------------------------------------------- content

    /**
     * Page pageNum (from 0) of the block's items, PAGE_SIZE to a page. Page 0 reads the feed
     * again. savedNews and savedVideos blocks give the saved stories, the latest first; savedPhotos
     * the saved galleries of both. Page 0 carries the block's highlights.
     */
    public void getContent(final DisplayBlock block, final int pageNum, final ContentListener listener) {
        withFeed(pageNum == 0, new FeedCallback() {
            @Override
            public void onFeed(Feed feed) {
                List<ContentItem> all;
                if (block.getType().contains(SAVED_NEWS)) {
                    all = savedItems(feed, SAVED_NEWS);
                } else if (block.getType().contains(SAVED_VIDEOS)) {
                    all = savedItems(feed, SAVED_VIDEOS);
                } else if (block.getType().contains(SAVED_PHOTOS)) {
                    all = new ArrayList<>();
                    for (ContentItem item : savedItems(feed, SAVED_NEWS)) {
                        if (item.isGallery()) {
                            all.add(item);
                        }
                    }
                } else {
                    all = feed.items.get(block.getId());
                }
                if (all == null) {
                    listener.onContentFailed(new VerveError(VerveError.BLOCK_NOT_FOUND, "No block " + block.getId() + " in the feed"));
                    return;
                }
                int from = Math.min(pageNum * PAGE_SIZE, all.size());
                List<ContentItem> page = all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
                for (ContentItem item : page) {
                    served.put(item.getGuid() != null ? item.getGuid() : item, item);
                }
                listener.onContentRecieved(new ContentResponse(page, pageNum == 0 ? feed.highlights.get(block.getId()) : null, pageNum, feed.read));
            }

            @Override
            public void onError(VerveError error) {
                listener.onContentFailed(error);
            }
        });
    }

    /** The loaded feed's item whose guid, external id or link is id, or null. */
    public ContentItem findContentItem(String id) {
        if (feed != null && id != null) {
            for (ContentItem item : feed.allItems()) {
                if (id.equals(item.getGuid()) || id.equals(item.getExternalId()) || id.equals(item.getLink())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Case-insensitive search of titles and plain bodies. Offline: the items served so far.
     * Online: the feed's items under the request's root (all when it is null).
     */
    public void search(final SearchRequest request, final SearchListener listener) {
        if (request.isSearchOffline()) {
            final List<ContentItem> found = match(new ArrayList<>(served.values()), request.getQuery());
            mainHandler.post(() -> listener.onSearchFinished(new SearchResponse(found)));
            return;
        }
        withFeed(false, new FeedCallback() {
            @Override
            public void onFeed(Feed feed) {
                DisplayBlock root = request.getRoot() != null ? feed.blocks.get(request.getRoot().getId()) : null;
                List<ContentItem> items = new ArrayList<>();
                feed.collect(root != null ? root : feed.root, items);
                listener.onSearchFinished(new SearchResponse(match(items, request.getQuery())));
            }

            @Override
            public void onError(VerveError error) {
                listener.onSearchFailed(error);
            }
        });
    }

    /** Matches in order, one per guid; nothing for an empty query. */
    private static List<ContentItem> match(List<ContentItem> items, String query) {
        Map<Object, ContentItem> found = new LinkedHashMap<>();
        String q = query == null ? "" : query.trim().toLowerCase(java.util.Locale.ROOT);
        if (q.length() > 0) {
            for (ContentItem item : items) {
                if (item.getTitle().toLowerCase(java.util.Locale.ROOT).contains(q)
                        || item.getPlainBody().toLowerCase(java.util.Locale.ROOT).contains(q)) {
                    found.put(item.getGuid() != null ? item.getGuid() : item, item);
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    // ---------------------------------------------------------------- saved stories

    public void saveContent(ContentItem item, boolean toSavedVideos) {
        String list = toSavedVideos ? SAVED_VIDEOS : SAVED_NEWS;
        List<String> guids = savedGuids(list);
        guids.remove(item.getGuid());
        guids.add(0, item.getGuid());
        prefs.edit().putString(list, new JSONArray(guids).toString()).apply();
        item.setSaved(true);
    }

    public void unsaveContent(ContentItem item, boolean fromSavedVideos) {
        String list = fromSavedVideos ? SAVED_VIDEOS : SAVED_NEWS;
        List<String> guids = savedGuids(list);
        guids.remove(item.getGuid());
        prefs.edit().putString(list, new JSONArray(guids).toString()).apply();
        item.setSaved(isSaved(item.getGuid()));
    }

    private List<String> savedGuids(String list) {
        List<String> guids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(list, "[]"));
            for (int i = 0; i < array.length(); i++) {
                guids.add(array.getString(i));
            }
        } catch (JSONException e) {
            // a damaged list counts as empty
        }
        return guids;
    }

    private boolean isSaved(String guid) {
        return savedGuids(SAVED_NEWS).contains(guid) || savedGuids(SAVED_VIDEOS).contains(guid);
    }

    private List<ContentItem> savedItems(Feed feed, String list) {
        Map<String, ContentItem> byGuid = new LinkedHashMap<>();
        for (ContentItem item : feed.allItems()) {
            if (item.getGuid() != null && !byGuid.containsKey(item.getGuid())) {
                byGuid.put(item.getGuid(), item);
            }
        }
        List<ContentItem> items = new ArrayList<>();
        for (String guid : savedGuids(list)) {
            if (byGuid.containsKey(guid)) {
                items.add(byGuid.get(guid));
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- editions, preferences, status

    /** The chosen edition, else the feed's first, else null. */
    public Locale getLocale() {
        String name = prefs.getString("locale", null);
        if (feed != null) {
            for (Locale locale : feed.locales) {
                if (name == null || locale.getName().equals(name)) {
                    return locale;
                }
            }
        }
        return name != null ? new Locale(name) : null;
    }

    /** Remembers the chosen edition, and the feed it is read from; null forgets it. */
    public void setLocale(Locale locale) {
        prefs.edit().putString("locale", locale != null ? locale.getName() : null)
                .putString("localeFeed", locale != null ? locale.feed : null).apply();
    }

    public void getLocales(final LocaleListener listener) {
        withFeed(false, new FeedCallback() {
            @Override
            public void onFeed(Feed feed) {
                listener.onLocalesRecieved(new ArrayList<>(feed.locales));
            }

            @Override
            public void onError(VerveError error) {
                listener.onLocalesFailed(error);
            }
        });
    }

    /** The feed's preferences; none (never null, as the app's callers expect) until a feed is loaded. */
    public UserPreferences getUserPreferences() {
        return feed != null ? feed.preferences : new UserPreferences(new HashMap<String, String>());
    }

    /** A random id, kept until reset. */
    public String getDeviceId() {
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public CapiStatusListener getCapiStatusListener() {
        return capiStatusListener;
    }

    public void setCapiStatusListener(CapiStatusListener capiStatusListener) {
        this.capiStatusListener = capiStatusListener;
    }

    // ---------------------------------------------------------------- reporting

    public void reportContentListing(DisplayBlock block) {
        reports.add("contentListing block=" + block.getId() + " " + block.getName());
    }

    public void reportContentView(DisplayBlock block, ContentItem item) {
        reports.add("contentView block=" + block.getId() + " guid=" + item.getGuid());
    }

    public void reportCustomView(String guid, int displayBlockId, Integer partnerModuleId) {
        reports.add("customView guid=" + guid + " block=" + displayBlockId + " partnerModule=" + partnerModuleId);
    }

    /** The report calls so far, oldest first. */
    public List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /** Forgets the feed, saved stories, chosen edition, device id, served items and reports. */
    public void reset() {
        prefs.edit().clear().apply();
        feed = null;
        registered = false;
        served.clear();
        reports.clear();
    }

    // ---------------------------------------------------------------- loading

    /**
     * Calls back on the main thread with the loaded feed, reading it first when there is none or
     * when fresh is set (from the chosen edition's own feed, if it has one). Requests that come
     * while a read is running wait for it.
     */
    private void withFeed(boolean fresh, final FeedCallback callback) {
        if (!fresh && feed != null) {
            final Feed loaded = feed;
            mainHandler.post(() -> callback.onFeed(loaded));
            return;
        }
        waiting.add(callback);
        if (!loading) {
            read();
        }
    }

    /** Reads the chosen edition's feed on the loader thread, for loaded() on the main thread. */
    private void read() {
        loading = true;
        final String location = prefs.getString("localeFeed", feedLocation);
        getExecutor().execute(() -> {
            Feed read = null;
            VerveError error = null;
            try {
                read = Feed.read(location);
            } catch (IOException e) {
                error = new VerveError(VerveError.FEED_UNAVAILABLE, "Cannot read the feed " + location + ": " + e.getMessage());
            } catch (JSONException | RuntimeException e) {
                error = new VerveError(VerveError.FEED_INVALID, "Bad feed " + location + ": " + e.getMessage());
            }
            final Feed result = read;
            final VerveError failure = error;
            mainHandler.post(() -> loaded(result, failure, location));
        });
    }

    private void loaded(Feed read, VerveError error, String location) {
        loading = false;
        if (!java.util.Objects.equals(location, prefs.getString("localeFeed", feedLocation))) {
            // the edition changed during the read: the waiting requests get the new edition's feed
            read();
            return;
        }
        boolean versionChanged = false;
        boolean editionGone = false;
        if (read != null) {
            if (feed != null && feed.version.equals(read.version)) {
                // same version: keep the tree the app holds, take the new items
                read.root = feed.root;
                read.blocks = feed.blocks;
                read.breakingNews = feed.breakingNews;
            } else if (feed != null) {
                versionChanged = true;
            }
            String edition = prefs.getString("locale", null);
            if (feed != null && edition != null) {
                editionGone = true;
                for (Locale locale : read.locales) {
                    editionGone &= !locale.getName().equals(edition);
                }
            }
            feed = read;
            registered = true;
            for (ContentItem item : feed.allItems()) {
                item.setSaved(isSaved(item.getGuid()));
            }
        }
        List<FeedCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (FeedCallback callback : callbacks) {
            if (read != null) {
                callback.onFeed(read);
            } else {
                callback.onError(error);
            }
        }
        if (read != null && capiStatusListener != null) {
            if (!updateAnnounced && read.minAppVersion > appVersionCode()) {
                updateAnnounced = true;
                capiStatusListener.updateAvailable();
            }
            if (editionGone) {
                capiStatusListener.reregistrationRequired();
            } else if (versionChanged) {
                capiStatusListener.hiearachyUpdated();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private int appVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
