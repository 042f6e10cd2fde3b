/*
 * Shows a dismissible cookie-consent banner until the user closes it. handleBanner reads a boolean
 * flag from private shared preferences, which starts true. If the policy text resource is empty,
 * it clears the flag without showing anything. Otherwise it checks the configured locale list,
 * inflates the banner from a ViewStub, positions it and wires the close button to clear the flag
 * and hide the banner. showBanner and hideBanner read the same flag, so other screens can hide an
 * already inflated banner once it has been dismissed.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;

import java.util.Locale;

public class CookieConsentHandler {

    private static final String PREFERENCES_NAME = "EuCookieConsent";
    private static final String PREFERENCES_KEY = "ShowBanner";
    private static final boolean SHOW_DEFAULT_VALUE = true;

    private static final String BANNER_TOP = "banner-top";
    private static final String BANNER_MIDDLE = "banner-middle";

    public void handleBanner(View rootView) {
        final SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final boolean bannerShown = settings.getBoolean(PREFERENCES_KEY, SHOW_DEFAULT_VALUE);
        if (bannerShown) {
            String euPolicyText = rootView.getContext().getString(R.string.eu_policy_text);
            if (TextUtils.isEmpty(euPolicyText)) {
                // An empty policy text clears the flag, so later calls skip the banner even if the
                // text is set afterwards.
                setAlreadyShown(settings);
            }else if (showBasedOnLocales(rootView)) {
                ViewStub bannerStub = (ViewStub) rootView.findViewById(R.id.cookie_consent_banner);
                final View banner = bannerStub.inflate();
                handleBannerPosition(banner);
                View close = banner.findViewById(R.id.close_banner);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The flag is written before hiding, so the banner stays gone on later
                        // launches.
                        setAlreadyShown(settings);
                        banner.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void setAlreadyShown(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFERENCES_KEY, false);
        editor.apply();
    }

    private boolean showBasedOnLocales(View rootView) {
        boolean result;
        String locales = rootView.getContext().getString(R.string.eu_locales);
        // A blank locale list means the banner shows for every locale.
        if (TextUtils.isEmpty(locales.trim())) {
            result = true;
        } else {
            Locale current = rootView.getResources().getConfiguration().locale;
            String[] availableLocales = TextUtils.split(locales, ",");
            result = canShowBanner(current, availableLocales);
        }
        return result;
    }

    /**
     * Returns true at the first entry that cannot be split into two parts, is not a valid locale,
     * or equals the current language and country ignoring case. It returns false only when every
     * entry is valid and none matches. Example: list de-DE,fr_FR with current locale fr_FR. de-DE
     * is valid and differs; for fr_FR the hyphen split gives one part, so the underscore split
     * gives fr and FR, which match, so the result is true.
     */
    private boolean canShowBanner(Locale current, String[] availableLocales) {
        boolean result = true;
        for (String localeStr : availableLocales) {
            String[] localeParts = TextUtils.split(localeStr, "-");
            if (localeParts == null || localeParts.length < 2) {
                localeParts = TextUtils.split(localeStr, "_");
                if (localeParts == null || localeParts.length < 2) {
                    return result;
                }
            }
            Locale locale = new Locale(localeParts[0], localeParts[1]);
            // An invalid configured locale or a match with the current one shows the banner
            if (!VerveUtils.isValidLocale(locale)
                    || locale.getLanguage().equalsIgnoreCase(current.getLanguage())
                    && locale.getCountry().equalsIgnoreCase(current.getCountry())) {
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Only banner-top and banner-middle, ignoring case, move the banner, and any other value keeps
     * the layout's own placement. The cast requires the banner's layout params to be
     * RelativeLayout params.
     */
    private void handleBannerPosition(View banner) {
        String display = banner.getContext().getString(R.string.eu_display);
        if (!TextUtils.isEmpty(display)) {
            int rule = -1;
            if (BANNER_TOP.equalsIgnoreCase(display)) {
                rule = RelativeLayout.ALIGN_PARENT_TOP;
            } else if (BANNER_MIDDLE.equalsIgnoreCase(display)) {
                rule = RelativeLayout.CENTER_IN_PARENT;
            }
            if (rule != -1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
                // reset
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                // apply
                params.addRule(rule);
                if (rule == RelativeLayout.ALIGN_PARENT_TOP) {
                    // A top banner gets a top margin equal to the top bar height dimension.
                    params.topMargin = banner.getResources().getDimensionPixelSize(R.dimen.top_bar_height);
                }
                banner.setLayoutParams(params);
            }
        }
    }

    public static boolean showBanner() {
        return VerveApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREFERENCES_KEY, SHOW_DEFAULT_VALUE);
    }

    public static void hideBanner(View rootView) {
        // Acts only after dismissal. The banner is looked up by its inflated id, and nothing
        // happens if it was never inflated.
        if (!showBanner()) {
            View bannerView = rootView.findViewById(R.id.cookie_consent_banner_infl);
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        }
    }
}
