// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

/**
 * Why a request failed.
 */
public class VerveError {

    /** No feed location, or the feed could not be read. */
    public static final int FEED_UNAVAILABLE = 1;
    /** The feed is not a feed (bad JSON, bad date ...). */
    public static final int FEED_INVALID = 2;
    /** The block asked for is not in the feed. */
    public static final int BLOCK_NOT_FOUND = 3;

    private final int code;
    private final String message;

    public VerveError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "VerveError " + code + ": " + message;
    }
}
