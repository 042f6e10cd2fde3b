// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A story of the feed. Verve fills it; the app only marks sentinel rows (external id) and the
 * saved state.
 */
public class ContentItem {

    String guid;
    String externalId;
    String title = "";
    String link;
    Date pubDate;
    String creator;
    String body = "";
    String plainBody = "";
    int displayBlockId;
    int highlightPosition;
    List<MediaItem> mediaItems = new ArrayList<>();
    boolean gallery;
    boolean web;
    boolean premium;
    boolean sponsored;
    private boolean saved;

    public ContentItem() {
    }

    /** The feed's id of the story, or null. */
    public String getGuid() {
        return guid;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getTitle() {
        return title;
    }

    /** The story's web address. */
    public String getLink() {
        return link;
    }

    /** Null when the feed gives none. */
    public Date getPubDate() {
        return pubDate;
    }

    /** The byline, or null. */
    public String getCreator() {
        return creator;
    }

    /** HTML. */
    public String getBody() {
        return body;
    }

    /** Text without markup. */
    public String getPlainBody() {
        return plainBody;
    }

    /** The block the story was served for. */
    public int getDisplayBlockId() {
        return displayBlockId;
    }

    /** 0: not a highlight. */
    public int getHighlightPosition() {
        return highlightPosition;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public boolean isGallery() {
        return gallery;
    }

    /** The story is a web page: its link is shown instead of a body. */
    public boolean isWeb() {
        return web;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /** The ad server's annotation of a web story; the feed has none. */
    public Object getAdCelAnnotateObject() {
        return null;
    }
}
