package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.VerveFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a publisher adds to the common app: screens for its own http://wlappurl/ links and rows
 * of its own on the settings screen. This publisher adds none.
 */
public class Publisher {

    /**
     * The screen for a wlappurl link that no built-in screen claims, or null to show the link in
     * the web view.
     */
    public VerveFragment getFragmentFor(Uri uri) {
        return null;
    }

    /**
     * Rows added to the settings screen after the general rows; never null.
     */
    public List<View> getPublisherSpecificSettings(Activity activity) {
        return new ArrayList<>();
    }
}
