// Stand-in for the maker's ad SDK (com.garrotor.advert.video): the player the SDK plays video ads
// in, implemented by the app's VideoPlayerView.
package com.garrotor.advert.video;

public interface VideoPlayer {

    void play();

    void disablePlaybackControls();

    void enablePlaybackControls();

    void addPlayerCallback(PlayerCallback playerCallback);

    void removePlayerCallback(PlayerCallback playerCallback);

    /**
     * Playback events, reported to the SDK.
     */
    interface PlayerCallback {

        void onPlay();

        void onPause();

        void onResume();

        void onCompleted();

        void onError();
    }
}
