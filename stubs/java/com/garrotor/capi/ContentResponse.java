// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One page of a block's items. Pages count from 0.
 */
public class ContentResponse {

    private final List<ContentItem> items;
    private final List<ContentItem> highlightedItems;
    private final int pageNum;
    private final Date lastUpdate;

    public ContentResponse(List<ContentItem> items, List<ContentItem> highlightedItems, int pageNum, Date lastUpdate) {
        this.items = new ArrayList<>(items);
        this.highlightedItems = highlightedItems;
        this.pageNum = pageNum;
        this.lastUpdate = lastUpdate;
    }

    /** A list of its own, which the caller may change. */
    public List<ContentItem> getItems() {
        return items;
    }

    /** Null when the block has no highlights, and on pages after the first. */
    public List<ContentItem> getHighlightedItems() {
        return highlightedItems;
    }

    public int getPageNum() {
        return pageNum;
    }

    /** When the feed was read. */
    public Date getLastUpdate() {
        return lastUpdate;
    }
}
