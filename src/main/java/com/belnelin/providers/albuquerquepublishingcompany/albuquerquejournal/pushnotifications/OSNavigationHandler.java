package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;

/**
 * Push Navigation handler for OneSignal
 */
@Keep
class OSNavigationHandler extends PushNavigationHandler {

    /**
     * Nothing to do
     * @param navigationActivity
     */
    @Override
    public void onResume(NavigationActivity navigationActivity) {}

    /**
     * Nothing to do
     * @param savedInstanceState
     */
    @Override
    public void onSavedInstanceState(Bundle savedInstanceState) {}

    /**
     * Nothing to do
     * @param navigationActivity
     * @param savedInstanceState
     */
    @Override
    public void handleBundleOnCreate(NavigationActivity navigationActivity, Bundle savedInstanceState) {}
}
