package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Counts the distinct articles read for free in the current metering period. It is kept in its own
 * preferences file, per paywall, so neither a new handler instance nor an app reset starts the
 * count again.
 */
public class PaywallMeter {

    /**
     * The preferences file of the paywall handlers: login state and meters.
     */
    public static final String PREFERENCES_NAME = "Paywall";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final String paywallId;
    private final int freeViews;
    private final long periodMillis;

    /**
     * @param paywallId the paywall the meter belongs to
     * @param freeViews distinct articles free per period; -1 (not configured) or 0 means none
     * @param reset     the metering period: "daily", "weekly", "monthly" (30 days) or a number of
     *                  days; anything else, or null, never starts a new period
     */
    public PaywallMeter(String paywallId, int freeViews, String reset) {
        this.paywallId = paywallId;
        this.freeViews = freeViews;
        this.periodMillis = getPeriodMillis(reset);
    }

    /**
     * Counts a view of the item.
     *
     * @param itemKey the item's id; null items are never free
     * @return true when the view is free: the item was already read this period, or the period
     * still has a free view left
     */
    public boolean countView(String itemKey) {
        if (freeViews <= 0 || TextUtils.isEmpty(itemKey)) {
            return false;
        }

        SharedPreferences preferences = getPreferences();
        long now = System.currentTimeMillis();
        long start = preferences.getLong(paywallId + ".meterStart", 0);
        Set<String> items = new HashSet<>(preferences.getStringSet(paywallId + ".meterItems", new HashSet<String>()));

        // A clock set back keeps the running period.
        if (start == 0 || (periodMillis > 0 && now >= start + periodMillis)) {
            start = now;
            items.clear();
        }

        boolean free;
        if (items.contains(itemKey)) {
            free = true;
        } else if (items.size() < freeViews) {
            items.add(itemKey);
            free = true;
        } else {
            free = false;
        }

        preferences.edit()
                .putLong(paywallId + ".meterStart", start)
                .putStringSet(paywallId + ".meterItems", items)
                .apply();

        return free;
    }

    static SharedPreferences getPreferences() {
        return VerveApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static long getPeriodMillis(String reset) {
        if (reset == null) {
            return 0;
        }

        String value = reset.trim().toLowerCase(Locale.US);

        if ("daily".equals(value) || "day".equals(value)) {
            return DAY_MILLIS;
        } else if ("weekly".equals(value) || "week".equals(value)) {
            return 7 * DAY_MILLIS;
        } else if ("monthly".equals(value) || "month".equals(value)) {
            return 30 * DAY_MILLIS;
        }

        try {
            return Math.max(0, Long.parseLong(value)) * DAY_MILLIS;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
