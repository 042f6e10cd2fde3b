/*
 * Reacts to MediaRouter route events for a CastManager: a selected route has its id saved and the
 * cast device from its extras passed to castManager.onRouteSelected, while an unselected route
 * goes to onRouteUnselected. It also counts non-default routes so the cast button is shown when
 * the first one appears and hidden when the last one goes. While the manager's reconnection status
 * is STARTED, each added route is matched against the saved id so an earlier session can be picked
 * up again. That reconnection status is shared state that both this callback and the manager read
 * and change.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

/**
 * Internal cast media router callback implementation
 * <p/>
 * The selected route id is stored in the preferences and read back from there when recovering a session
 */
class CastMediaRouterCallback extends MediaRouter.Callback {

    private final CastManager castManager;
    /**
     * Counts non-default routes seen through onRouteAdded and onRouteRemoved; the button changes
     * only on the step from 0 to 1 and from 1 to 0.
     */
    private int routeCount = 0;

    public CastMediaRouterCallback(CastManager castManager) {
        this.castManager = castManager;
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
        Logger.logDebug("onRouteSelected: info=" + info);
        // A select arriving once reconnection is FINALIZED only resets the status to INACTIVE; no
        // id is saved and no device is passed on.
        if (castManager.getReconnectionStatus() == ReconnectionStatus.FINALIZED) {
            castManager.setReconnectionStatus(ReconnectionStatus.INACTIVE);
            return;
        }

        // The id is saved before the device check, so a later reconnection looks for this route
        // even when it carries no cast device.
        castManager.getPreferenceAccessor().saveStringToPreference("route-id", info.getId());

        CastDevice device = CastDevice.getFromBundle(info.getExtras());
        if (device != null) {
            castManager.onRouteSelected(device);
        } else {
            // A route without a cast device in its extras is handled as an unselect.
            castManager.onRouteUnselected();
        }
        Logger.logDebug("onRouteSelected: mSelectedDevice="
                + (device != null ? device.getFriendlyName() : "Null"));
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        Logger.logDebug("onRouteUnselected: route=" + route);
        castManager.onRouteUnselected();
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
        Logger.logDebug("onRouteAdded " + info.getName());
        // The default route never counts towards showing the cast button.
        if (!router.getDefaultRoute().equals(info)) {
            castManager.onNewRouteAdded();
            // Worked case: routes A then B are added, the count goes to 1 then 2, and the button
            // is shown only at A; removing both brings the count back to 0 and hides it.
            if (++routeCount == 1) {
                castManager.setMediaButtonVisibility(true);
            }
        }

        if (castManager.getReconnectionStatus() == ReconnectionStatus.STARTED) {
            String routeId = castManager.getPreferenceAccessor().getStringFromPreference( "route-id");

            if (info.getId().equals(routeId)) {
                Logger.logDebug("onRouteAdded: Attempting to recover a session with info=" + info);
                // Moving to IN_PROGRESS before passing the device on means later added routes no
                // longer pass the STARTED check while that status holds.
                castManager.setReconnectionStatus(ReconnectionStatus.IN_PROGRESS);

                CastDevice device = CastDevice.getFromBundle(info.getExtras());
                Logger.logDebug("onRouteAdded: Attempting to recover a session with device: "
                        + (device != null ? device.getFriendlyName() : "Null"));

                if (device != null) {
                    castManager.onRouteSelected(device);
                } else {
                    castManager.onRouteUnselected();
                }
            }
        }
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
        // The button is hidden when the count drops back to 0; the default route was never counted,
        // and a route found before the callback was added makes the count no lower than 0.
        if (!router.getDefaultRoute().equals(routeInfo) && routeCount > 0 && --routeCount == 0) {
            castManager.setMediaButtonVisibility(false);
        }
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
    }
}
