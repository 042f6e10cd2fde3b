/*
 * Callbacks a cast manager uses to report loading, errors, preparation, completion, play state,
 * seeks and disconnects, plus a getter through which it asks for the current playback position.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

public interface CastManagerListener {
    void onCastManagerLoadingStarted();

    void onCastManagerLoadingFinished();

    void onCastManagerItemError(Exception e);

    void onCastManagerChromeCastConnectionError(ChromeCastException e);

    int getCurrentPosition();

    void onCastManagerItemPrepared(boolean waitForSeek);

    void onCastManagerItemFinished();

    void onCastManagerPlayingStatusUpdate(boolean playing);

    void onCastManagerSeek(int millis);

    void onCastDisconnected();
}
