// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import java.util.ArrayList;
import java.util.List;

/**
 * The items found. The list is the caller's to change.
 */
public class SearchResponse {

    private final List<ContentItem> items;

    public SearchResponse(List<ContentItem> items) {
        this.items = new ArrayList<>(items);
    }

    public List<ContentItem> getItems() {
        return items;
    }
}
