/*
 * Admin screen that lists the values the app hands to ads, one text row each: the partner keyword,
 * the ad user id and its source, the admin ad location, the ad SDK's device location, the ad
 * feedback setting and the geofence diagnostic flag. Rows are built in code into a titled column
 * wrapped in a ScrollView. Every value is read once in onVCreate, so the screen shows them as they
 * were when it was created.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.adpreview;

import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.VerveAdUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.advert.adattribution.AdvAttributionSettings;

/**
 * Ad preview (admin): lists the parameters the app gives the ad SDK, so a preview can be checked
 * against them.
 */
public class AdPreviewParametersActivity extends VerveFragmentActivity {

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        LinearLayout list = createTitledColumn("Ad preview parameters", 12);

        SettingsManager settings = SettingsManager.getInstance();
        SettingsManager.AdUI adUI = settings.getAdUI();
        addRow(list, "Partner keyword", VerveAdUtils.getAdKeyword());
        // With no AdUI both the id row and the source row show "-".
        addRow(list, "Ad user id", adUI != null ? adUI.getUi() : null);
        addRow(list, "Ad user id source", adUI != null ? adUI.getSource() : null);
        addRow(list, "Ad location (admin)", formatLocation(settings.getAdminAdLocation()));
        addRow(list, "Device location (ad SDK)",
                formatLocation(VerveApplication.getInstance().getCAPI().getAdApi().getLocation()));
        addRow(list, "Ad feedback", String.valueOf(settings.getAdminAdFeedback()));
        addRow(list, "Geofence diagnostic mode", String.valueOf(AdvAttributionSettings.isDiagnosticModeEnabled(this)));

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        // A ScrollView takes a single child, so the column holding every row is the one view
        // added.
        setContentView(scrollView);
    }

    private void addRow(LinearLayout list, String name, String value) {
        TextView row = new TextView(this);
        // A null value shows as "-", e.g. "Ad user id: -"; otherwise "Ad user id: abc".
        row.setText(name + ": " + (value != null ? value : "-"));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The 8 dp top gap is turned into pixels for this screen's density.
        row.setPadding(0, VerveUtils.pixFromDip(8, this), 0, 0);
        list.addView(row);
    }

    private static String formatLocation(Location location) {
        // Latitude then longitude in degrees, e.g. "35.08, -106.65"; a null location gives null,
        // which addRow shows as "-".
        return location != null ? location.getLatitude() + ", " + location.getLongitude() : null;
    }
}
