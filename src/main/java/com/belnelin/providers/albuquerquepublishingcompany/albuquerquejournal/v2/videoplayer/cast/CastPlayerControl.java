/*
 * Offers the player-control interface on top of CastManager.getInstance(): play, pause and seek
 * are forwarded, duration and position are read from the manager and narrowed to int, and the
 * playing state is a local flag rather than a device query.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerControlHandler;

/**
 * PLayer control implementation specific for CastManager
 */
public class CastPlayerControl implements VideoPlayerControlHandler.PlayerControlHandlerInterface {
    private CastManager mng;
    private boolean playing;

    public CastPlayerControl() {
        super();
        mng = CastManager.getInstance();
    }

    /**
     * Lets outside code sync the flag with the device, since start and pause change it only when
     * issued through this control.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void start() {
        playing = true;
        mng.play();
    }

    @Override
    public void pause() {
        playing = false;
        mng.pause();
    }

    @Override
    public int getDuration() {
        return (int) mng.getMediaDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) mng.getCurrentMediaPosition();
    }

    @Override
    public void seekTo(int pos) {
        mng.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not tracked while casting, so this is always 0.
        return 0;
    }

    @Override
    public void setCasting( boolean casting ) {
        // do nothing
    }
}
