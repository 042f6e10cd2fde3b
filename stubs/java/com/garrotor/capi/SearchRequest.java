// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

/**
 * A text search. Offline searches the items already served; online searches the feed under root
 * (the whole feed when root is null).
 */
public class SearchRequest {

    private final DisplayBlock root;
    private final String query;
    private boolean searchOffline;

    public SearchRequest(DisplayBlock root, String query) {
        this.root = root;
        this.query = query;
    }

    public DisplayBlock getRoot() {
        return root;
    }

    public String getQuery() {
        return query;
    }

    public boolean isSearchOffline() {
        return searchOffline;
    }

    public void setSearchOffline(boolean searchOffline) {
        this.searchOffline = searchOffline;
    }
}
