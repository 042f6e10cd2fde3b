/*
 * Callback pair through which PaywallHandler.logout reports success or failure.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

public interface PaywallLogoutListener {
    public void onLogoutSuccess();
    public void onLogoutFailed();
}
