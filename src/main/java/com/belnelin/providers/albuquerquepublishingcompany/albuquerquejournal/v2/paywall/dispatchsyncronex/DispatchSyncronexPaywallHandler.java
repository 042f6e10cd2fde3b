package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.dispatchsyncronex;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallLoginDialog;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.ServicePaywallHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatch's Syncronex paywall: logins are posted to login_url and articles authorized at
 * authorization_url; the login form links to forgot_my_password_url. The three may be top-level
 * settings or chained in the paywall value ("dispatch-syncronex, login_url=..., ...").
 */
public class DispatchSyncronexPaywallHandler extends ServicePaywallHandler {

    private static final String AUTHORIZATION_URL = "authorization_url";
    private static final String LOGIN_URL = "login_url";
    private static final String FORGOT_MY_PASSWORD_URL = "forgot_my_password_url";

    public DispatchSyncronexPaywallHandler() {
        super(PaywallUtils.Paywalls.DISPATCH_SYNCRONEX.getPaywallId());
    }

    /**
     * The keys this paywall reads, lowercase, as they may be chained in the paywall value.
     */
    public static String[] getParameters() {
        return new String[]{AUTHORIZATION_URL, LOGIN_URL, FORGOT_MY_PASSWORD_URL};
    }

    @Override
    protected String getLoginUrl() {
        return getSetting(LOGIN_URL);
    }

    @Override
    protected String getAuthorizeUrl() {
        return getSetting(AUTHORIZATION_URL);
    }

    @Override
    protected List<PaywallLoginDialog.Link> getLoginLinks() {
        List<PaywallLoginDialog.Link> links = new ArrayList<>();
        links.add(new PaywallLoginDialog.Link(R.string.paywall_forgot_password, getSetting(FORGOT_MY_PASSWORD_URL)));
        return links;
    }
}
