/*
 * Notified when a new media route becomes available for casting.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

public interface CastManagerRouteListener {
    void onNewRouteAdded();
}
