// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

/**
 * Status pushed by Verve, on the main thread.
 */
public interface CapiStatusListener {

    /** The chosen edition is no longer in the feed. */
    void reregistrationRequired();

    /** The feed asks for a newer app (its minAppVersion is above the app's versionCode). */
    void updateAvailable();

    /** A re-read feed carries a new version, so the menu hierarchy may have changed. */
    void hiearachyUpdated();
}
