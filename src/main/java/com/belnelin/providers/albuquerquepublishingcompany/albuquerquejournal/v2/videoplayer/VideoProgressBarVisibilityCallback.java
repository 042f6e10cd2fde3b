package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer;

/**
 * Callback to handle the visibility of the progress/spinny of the {@link VideoPlayerView}
 */
interface VideoProgressBarVisibilityCallback {
    void onHideProgress();

    /**
     * VideoPlayerView calls this whenever a new video path is set.
     */
    void onShowProgress();
}
