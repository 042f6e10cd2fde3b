// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

/**
 * An edition of the feed (not java.util.Locale). An edition may have a feed of its own, read in
 * place of the configured one while the edition is chosen.
 */
public class Locale {

    private final String name;
    /** The edition's own feed (a location as for Verve.setFeedLocation), or null for the configured feed. */
    final String feed;

    public Locale(String name) {
        this(name, null);
    }

    Locale(String name, String feed) {
        this.name = name;
        this.feed = feed;
    }

    public String getName() {
        return name;
    }

    /** The edition list shows this. */
    @Override
    public String toString() {
        return name;
    }
}
