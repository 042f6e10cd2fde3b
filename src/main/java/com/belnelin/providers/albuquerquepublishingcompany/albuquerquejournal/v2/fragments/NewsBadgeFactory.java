/*
 * Builds a premium or sponsored badge for a content item and makes it the only child of the given
 * container, or empties and hides the container when the item is neither. Styling comes from the
 * app stylesheet, selected under the "section" screen and "collection-cell" view plus a
 * badge-specific selector. The same premium-before-sponsored order decides both the CSS rules and
 * the inflated layout, so the two always match.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSStyleSheet;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssRelativeLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.capi.ContentItem;

/**
 * This utility class creates a badge either premium and sponsored based on the css provided.
 * It will add this badge in the pass in container.
 */
public class NewsBadgeFactory {
    /**
     * Creates the badge and adds it to the parent view provided.
     *
     * @param contentItem
     * @param parent
     * @param isFeaturedLayout
     */
    public static void setBadge(ContentItem contentItem, ViewGroup parent, boolean isFeaturedLayout) {
        CSSStyleSheet stylesheet = VerveApplication.getInstance().getFlexibleUiHandler().getStyleSheet();

        // Stays null when no stylesheet is loaded; the badge is still built and given these null
        // rules.
        CSSRules cssRules = null;
        CssRelativeLayout badge = null;
        String badgeName;
        CssTextView badgeTextView = null;
        LayoutInflater inflater;

        if (stylesheet != null) {
            CSSRules.Builder builder = new CSSRules.Builder(stylesheet, null);
            builder.addScreen("section").addView("collection-cell");
            // Premium is tested first, so an item flagged both premium and sponsored is treated as
            // premium only.
            if (contentItem.isPremium()) {
                cssRules = builder.addViewMulti("badge premium").build(parent.getContext().getApplicationContext());
            } else if (contentItem.isSponsored()) {
                cssRules = builder.addViewMulti("badge sponsored").build(parent.getContext().getApplicationContext());
            }
        }


        if (contentItem.isPremium()) {
            badgeName = parent.getContext().getString(R.string.premium);
            // Falls back to the premium_default string when the premium string is null or empty.
            if (VerveUtils.isNullOrEmpty(badgeName)) {
                badgeName = parent.getContext().getString(R.string.premium_default);
            }

            inflater = LayoutInflater.from(parent.getContext());

            // Inflated with attachToRoot false so the parent's layout params apply, but the badge
            // joins the parent only after the old children are cleared below.
            badge = (CssRelativeLayout) inflater.inflate(isFeaturedLayout
                    ? R.layout.news_badge_premium_featured
                    : R.layout.news_badge_premium, parent, false);
            badgeTextView = (CssTextView) badge.findViewById(R.id.premiumTextView);
            badgeTextView.setText(badgeName);
        } else if (contentItem.isSponsored()) {
            inflater = LayoutInflater.from(parent.getContext());

            badge = (CssRelativeLayout) inflater.inflate(isFeaturedLayout
                    ? R.layout.news_badge_sponsored_featured
                    : R.layout.news_badge_sponsored, parent, false);

            // The sponsored label keeps the layout's own text; only the premium label is set in
            // code.
            badgeTextView = (CssTextView) badge.findViewById(R.id.sponsoredTextView);
        }

        if (badge != null) {
            badge.applyCSSRules(cssRules);

            if (badgeTextView != null) {
                badgeTextView.applyCSSRules(cssRules);
            }

            // Clearing first means repeated calls on the same container leave exactly one badge.
            parent.removeAllViews();
            parent.addView(badge);
            parent.setVisibility(View.VISIBLE);
        } else {
            // Removes any badge from an earlier call and hides the container so it takes no space.
            parent.removeAllViews();
            parent.setVisibility(View.GONE);
        }
    }
}
