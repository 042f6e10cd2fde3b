// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One reading of the content feed: the block tree with ids (root 1, then depth first), the items
 * of each block, editions and preferences. Relative urls in it resolve against the feed's location.
 */
final class Feed {

    String version;
    int minAppVersion;
    List<Locale> locales = new ArrayList<>();
    UserPreferences preferences;
    DisplayBlock root;
    DisplayBlock breakingNews;
    Map<Integer, DisplayBlock> blocks = new HashMap<>();
    Map<Integer, List<ContentItem>> items = new HashMap<>();
    /** A block's highlights: rows that stand for another block (by name in the feed), at a position. */
    Map<Integer, List<ContentItem>> highlights = new HashMap<>();
    Date read = new Date();

    private URI base;
    private int nextId = 1;

    /** Location: a file path, a file: url or an http(s): url. */
    static Feed read(String location) throws IOException, JSONException {
        if (location == null || location.length() == 0) {
            throw new IOException("No feed location");
        }
        URI base = location.matches("(?i)(https?|file):.*") ? URI.create(location) : new File(location).getAbsoluteFile().toURI();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = base.toURL().openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return parse(bytes.toString("UTF-8"), base);
    }

    static Feed parse(String json, URI base) throws JSONException {
        Feed feed = new Feed();
        feed.base = base;
        JSONObject o = new JSONObject(json);
        feed.version = o.optString("version", "");
        feed.minAppVersion = o.optInt("minAppVersion", 0);
        JSONArray locales = o.optJSONArray("locales");
        for (int i = 0; locales != null && i < locales.length(); i++) {
            JSONObject locale = locales.getJSONObject(i);
            feed.locales.add(new Locale(locale.getString("name"), locale.has("feed") ? feed.resolve(locale.getString("feed")) : null));
        }
        Map<String, String> values = new HashMap<>();
        JSONObject preferences = o.optJSONObject("preferences");
        if (preferences != null) {
            for (Iterator<String> keys = preferences.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, preferences.get(key).toString());
            }
        }
        feed.preferences = new UserPreferences(values);
        feed.root = feed.parseBlock(o.getJSONObject("hierarchy"), 0);
        for (List<ContentItem> list : feed.highlights.values()) {
            for (ContentItem highlight : list) {
                for (DisplayBlock block : feed.blocks.values()) {
                    if (block.getName().equals(highlight.externalId)) {
                        highlight.displayBlockId = block.getId();
                    }
                }
                highlight.externalId = null;
            }
        }
        if (o.has("breakingNews")) {
            feed.breakingNews = feed.parseBlock(o.getJSONObject("breakingNews"), 0);
        }
        return feed;
    }

    private DisplayBlock parseBlock(JSONObject o, int parentId) throws JSONException {
        DisplayBlock block = new DisplayBlock();
        block.setId(nextId++);
        block.setParentId(parentId);
        block.setName(o.optString("name", ""));
        block.setType(o.optString("type", ""));
        block.setContentType(o.optString("contentType", ""));
        block.setXmlUrl(resolve(o.optString("xmlUrl", "")));
        block.setIconStyle(o.optString("iconStyle", ""));
        block.setAdCategoryId(o.optInt("adCategoryId", 0));
        block.setInlineAdunit(o.optBoolean("inlineAdunit", false));
        blocks.put(block.getId(), block);

        List<ContentItem> list = new ArrayList<>();
        JSONArray array = o.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parseItem(array.getJSONObject(i), block.getId()));
        }
        items.put(block.getId(), list);

        JSONArray highlighted = o.optJSONArray("highlights");
        for (int i = 0; highlighted != null && i < highlighted.length(); i++) {
            JSONObject h = highlighted.getJSONObject(i);
            ContentItem highlight = new ContentItem();
            highlight.externalId = h.getString("block"); // the block's name until the tree is read
            highlight.title = h.optString("title", highlight.externalId);
            highlight.highlightPosition = h.getInt("position");
            highlights.computeIfAbsent(block.getId(), id -> new ArrayList<>()).add(highlight);
        }

        JSONArray children = o.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            block.getDisplayBlocks().add(parseBlock(children.getJSONObject(i), block.getId()));
        }
        return block;
    }

    private ContentItem parseItem(JSONObject o, int blockId) throws JSONException {
        ContentItem item = new ContentItem();
        item.guid = o.optString("guid", null);
        item.externalId = o.optString("externalId", item.guid);
        item.title = o.optString("title", "");
        item.link = o.has("link") ? resolve(o.getString("link")) : null;
        item.pubDate = o.has("pubDate") ? new Date(OffsetDateTime.parse(o.getString("pubDate")).toInstant().toEpochMilli()) : null;
        item.creator = o.optString("creator", null);
        item.body = o.optString("body", "");
        item.plainBody = o.has("plainBody") ? o.getString("plainBody") : Html.fromHtml(item.body, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        item.displayBlockId = blockId;
        item.gallery = o.optBoolean("gallery", false);
        item.web = o.optBoolean("web", false);
        item.premium = o.optBoolean("premium", false);
        item.sponsored = o.optBoolean("sponsored", false);
        JSONArray media = o.optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject m = media.getJSONObject(i);
            item.mediaItems.add(new MediaItem(resolve(m.getString("url")), m.optString("type", "image/jpeg"),
                    m.optString("caption", ""), m.optInt("width", 0), m.optInt("height", 0)));
        }
        return item;
    }

    /** Urls with a scheme (http:, tel:, ...) stay as they are; others are taken relative to the feed. */
    private String resolve(String url) {
        if (url.length() == 0 || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return url;
        }
        return base.resolve(url).toString();
    }

    /** The items of every block under and including the given one, in tree order. */
    void collect(DisplayBlock block, List<ContentItem> into) {
        List<ContentItem> own = items.get(block.getId());
        if (own != null) {
            into.addAll(own);
        }
        for (DisplayBlock child : block.getDisplayBlocks()) {
            collect(child, into);
        }
    }

    /** Every item, the breaking-news ones included. */
    List<ContentItem> allItems() {
        List<ContentItem> all = new ArrayList<>();
        collect(root, all);
        if (breakingNews != null) {
            collect(breakingNews, all);
        }
        return all;
    }
}
