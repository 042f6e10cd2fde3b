// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

/**
 * An edition of the feed (not java.util.Locale).
 */
public class Locale {

    private final String name;

    public Locale(String name) {
        this.name = name;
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
