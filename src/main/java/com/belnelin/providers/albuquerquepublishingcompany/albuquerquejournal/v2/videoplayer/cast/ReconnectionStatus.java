package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

/**
 * State of the recovery of a cast session after the app was started again.
 * <p/>
 * STARTED: a route id was saved, waiting for that route to show up.
 * IN_PROGRESS: the saved route was found and is being connected.
 * FINALIZED: the session was joined; the next route selection is the router's own echo of it.
 */
public enum ReconnectionStatus {
    INACTIVE, STARTED, IN_PROGRESS, FINALIZED
}
