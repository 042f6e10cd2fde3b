/*
 * Sits between the cast manager and the real listener: each call is logged at debug level and then
 * forwarded to the listener set by setOrgListener, if there is one. With no listener set, every
 * event is dropped after logging and getCurrentPosition answers 0. The listener can be replaced or
 * cleared at any time, and later events go to whichever one is current.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

/**
 * Proxy for CastManager potential internal use
 */
class CastManagerListenerProxy implements CastManagerListener {
    private CastManagerListener listener;

    /**
     * Passing null detaches the current listener; events after that are only logged.
     */
    public void setOrgListener(CastManagerListener l) {
        listener = l;
    }

    @Override
    public void onCastManagerLoadingStarted() {
        Logger.logDebug("CastManagerListenerProxy -> onCastManagerLoadingStarted");

        if (listener != null) {
            listener.onCastManagerLoadingStarted();
        }
    }

    @Override
    public void onCastManagerLoadingFinished() {
        Logger.logDebug("CastManagerListenerProxy -> onCastManagerLoadingFinished");

        if (listener != null) {
            listener.onCastManagerLoadingFinished();
        }
    }

    @Override
    public void onCastManagerItemError(Exception e) {
        // e must not be null, since toString is called on it before the listener check; its stack
        // trace is printed only when debug logging is on.
        Logger.logDebug("CastManagerListenerProxy -> onCastManagerItemError: " + e.toString());
        if (Logger.isDebugEnabled()) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onCastManagerItemError(e);
        }
    }

    @Override
    public void onCastManagerChromeCastConnectionError(ChromeCastException e) {
        Logger.logDebug("CastManagerListenerProxy -> onCastManagerChromeCastConnectionError");

        if (listener != null) {
            listener.onCastManagerChromeCastConnectionError(e);
        }
    }

    @Override
    public void onCastManagerItemPrepared(boolean waitForSeek) {
        Logger.logDebug("CastManagerListenerProxy -> onCastManagerItemPrepared");

        if (listener != null) {
            listener.onCastManagerItemPrepared(waitForSeek);
        }
    }

    @Override
    public void onCastManagerItemFinished() {
        Logger.logDebug("CastManagerListenerProxy -> onCastManagerItemFinished");

        if (listener != null) {
            listener.onCastManagerItemFinished();
        }
    }

    @Override
    public void onCastManagerPlayingStatusUpdate(boolean playing) {
        Logger.logDebug("CastManagerListenerProxy -> onCastManagerPlayingStatusUpdate: " + playing);

        if (listener != null) {
            listener.onCastManagerPlayingStatusUpdate(playing);
        }
    }

    @Override
    public void onCastManagerSeek(int millis) {
        Logger.logDebug("CastManagerListenerProxy -> onCastManagerSeek: " + millis);

        if (listener != null) {
            listener.onCastManagerSeek(millis);
        }
    }

    @Override
    public int getCurrentPosition() {
        Logger.logDebug("CastManagerListenerProxy -> getCurrentPosition");

        if (listener != null) {
            return listener.getCurrentPosition();
        }
        // With no listener the position falls back to 0 instead of failing.
        return 0;
    }

    @Override
    public void onCastDisconnected() {
        Logger.logDebug("CastManagerListenerProxy -> onCastDisconnected");

        if (listener != null) {
            listener.onCastDisconnected();
        }
    }
}
