package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.townnews;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

/**
 * TownNews (BLOX) paywall: logins and authorizations go to the API at api, authorized with the API
 * key and secret. The three may be top-level settings or chained in the paywall value
 * ("town-news, api=..., key=..., secret=...").
 */
public class TownNewsPaywallHandler extends ServicePaywallHandler {

    private static final String API = "api";
    private static final String KEY = "key";
    private static final String SECRET = "secret";

    public TownNewsPaywallHandler() {
        super(PaywallUtils.Paywalls.TOWNNEWS.getPaywallId());
    }

    /**
     * The keys this paywall reads, lowercase, as they may be chained in the paywall value.
     */
    public static String[] getParameters() {
        return new String[]{API, KEY, SECRET};
    }

    @Override
    protected String getLoginUrl() {
        return getSetting(API);
    }

    @Override
    protected String getApiKey() {
        return getSetting(KEY);
    }

    @Override
    protected String getApiSecret() {
        return getSetting(SECRET);
    }
}
