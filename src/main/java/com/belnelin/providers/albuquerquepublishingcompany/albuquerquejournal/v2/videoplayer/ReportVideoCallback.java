package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.PageviewHandler;

/**
 * Callback through which the {@link VideoPlayerView} reports the start of a preroll ad or of the
 * content video, and the player the end of the content video
 */
public interface ReportVideoCallback {
    void onVideoPlay(PageviewHandler.VideoAction action);
}
