/*
 * Paywall handler that never restricts anything: authorization and login report success at once,
 * login is automatic, and it offers no login intent, user id or logout. PaywallUtils returns it
 * when the paywall is disabled or no configured paywall matches.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

import android.content.Context;
import android.content.Intent;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

/**
 * Default paywall handler
 */
public class DefaultPaywallHandler extends PaywallHandler {

    @Override
    public void init(Context context) {
    }

    @Override
    public void deInit() {
    }

    @Override
    public void authorizeContent(DisplayBlock cb, ContentItem item, PaywallListener listener) {
        // Succeeds synchronously, ignoring the block, the item and the premium setting.
        listener.onAuthorizeContentSuccess();
    }

    @Override
    public loginApproach getLoginApproach() {
        return loginApproach.AUTO_LOGIN;
    }

    @Override
    public void login(PaywallListener listener) {
        listener.onLoginSuccess();
    }

    @Override
    public Intent getLoginIntent() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public void logout(PaywallLogoutListener paywallLogoutListener) {

    }

    @Override
    public boolean isLogoutEnabled() {
        return false;
    }

}
