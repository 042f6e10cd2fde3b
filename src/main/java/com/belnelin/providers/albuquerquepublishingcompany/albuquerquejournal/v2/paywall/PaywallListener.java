package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

/**
 * Listener for receiving paywall event callbacks
 */
public interface PaywallListener {

    /** Called after successful authorization of some content item  */
    void onAuthorizeContentSuccess();

    /**
     * Called if authorization of some content item failed.
     * @param  exception Thrown exception
     */
    void onAuthorizeContentFailed(Exception exception);

    /**
     * Called if user is not logged in and need to login
     **/
    void onRequiresLogin();

    /** Called after successful login */
    void onLoginSuccess();

    /**
     * Called if login failed.
     *
     * @param exception thrown exception
     */
    void onLoginFailed(Exception exception);
}
