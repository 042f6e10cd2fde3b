package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.wehco;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallLoginDialog;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * WEHCO paywall: logins and authorizations go to wehco_authentication_url for the publication
 * group wehco_pub_group; the login form links to wehco_registration_url. Its own
 * wehco_free_page_views is the free view count, over a chained free=.
 */
public class WehcoPaywallHandler extends ServicePaywallHandler {

    public WehcoPaywallHandler() {
        super(PaywallUtils.Paywalls.WEHCO.getPaywallId());
    }

    @Override
    protected String getLoginUrl() {
        return getSetting("wehco_authentication_url");
    }

    @Override
    protected void addServiceParameters(Map<String, String> parameters) {
        parameters.put("pub_group", getSetting("wehco_pub_group"));
    }

    @Override
    protected List<PaywallLoginDialog.Link> getLoginLinks() {
        List<PaywallLoginDialog.Link> links = new ArrayList<>();
        links.add(new PaywallLoginDialog.Link(R.string.paywall_register, getSetting("wehco_registration_url")));
        return links;
    }

    /**
     * wehco_free_page_views when it is a number, else the chained free=.
     */
    @Override
    protected int getFreeViews() {
        try {
            return Integer.parseInt(getSetting("wehco_free_page_views"));
        } catch (NumberFormatException e) {
            return freeViewsCount;
        }
    }
}
