// Stand-in for the Chartbeat analytics SDK's Tracker (com.chartbeat.androidsdk): sends nothing;
// it keeps what it was told until stopTracker.
package com.chartbeat.androidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The getters let tests read back the current view, its sections and authors.
 */
public final class Tracker {

    private static String accountId;
    private static String viewId;
    private static List<String> sections = Collections.emptyList();
    private static List<String> authors = Collections.emptyList();

    private Tracker() {
    }

    /**
     * Starts tracking for the account on the domain; starting again with the same account and
     * domain changes nothing.
     */
    public static synchronized void startTrackerWithAccountId(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
    }

    /**
     * A new view; its sections and authors start empty. Ignored while the tracker is stopped.
     */
    public static synchronized void trackView(String viewId, String viewTitle) {
        if (accountId != null) {
            Tracker.viewId = viewId;
            sections = Collections.emptyList();
            authors = Collections.emptyList();
        }
    }

    /**
     * One section, or a comma-separated list, for the current view.
     */
    public static synchronized void setSections(String sections) {
        setSections(Arrays.asList(sections.split("\\s*,\\s*")));
    }

    public static synchronized void setSections(List<String> sections) {
        if (viewId != null) {
            Tracker.sections = Collections.unmodifiableList(new ArrayList<>(sections));
        }
    }

    /**
     * One author, or a comma-separated list, for the current view.
     */
    public static synchronized void setAuthors(String authors) {
        setAuthors(Arrays.asList(authors.split("\\s*,\\s*")));
    }

    public static synchronized void setAuthors(List<String> authors) {
        if (viewId != null) {
            Tracker.authors = Collections.unmodifiableList(new ArrayList<>(authors));
        }
    }

    /**
     * Stops tracking and forgets everything.
     */
    public static synchronized void stopTracker() {
        accountId = null;
        viewId = null;
        sections = Collections.emptyList();
        authors = Collections.emptyList();
    }

    public static synchronized String getViewId() {
        return viewId;
    }

    public static synchronized List<String> getSections() {
        return sections;
    }

    public static synchronized List<String> getAuthors() {
        return authors;
    }
}
