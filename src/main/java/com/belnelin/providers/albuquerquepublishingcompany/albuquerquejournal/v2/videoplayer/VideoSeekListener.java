/*
 * Receives a position when a seek begins and again when it ends.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer;

/**
 * Interface for onSeek events
 */
public interface VideoSeekListener {
    void onSeekStart(int position);
    void onSeekEnd(int position);
}
