// Stand-in for the maker's ad SDK (com.garrotor.advert.video): the preroll ad played in the app's
// video player before the content video. There is no ad server, so there never is an ad.
package com.garrotor.advert.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK would play its ad through the {@link VideoPlayer} (setVideoPath, play, with the playback
 * controls disabled) and tell the listener when it is over; here there is no ad, and the listener
 * is told so at once (on the main thread).
 */
public class PrerollAd {

    public interface PrerollListener {
        /**
         * The preroll is over, or there was none: the content video may play.
         */
        void onPrerollFinished();
    }

    private final Context context;
    private final VideoPlayer videoPlayer;
    private boolean limitAdTracking;

    public PrerollAd(Context context, VideoPlayer videoPlayer) {
        this.context = context;
        this.videoPlayer = videoPlayer;
    }

    /**
     * The user's limit-ad-tracking setting, sent with the ad request.
     */
    public void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    public void play(final PrerollListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPrerollFinished();
            }
        });
    }
}
