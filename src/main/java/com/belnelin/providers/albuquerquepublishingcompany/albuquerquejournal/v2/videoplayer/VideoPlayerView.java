/*
 * Wraps Android's VideoView so one player serves the app's controls, the ad SDK's VideoPlayer
 * interface and, while casting, a remote device. Every play, pause, seek and query goes to the
 * local VideoView unless setCasting has installed a CastPlayerControl, in which case it goes there
 * instead. A small PlaybackState machine turns start, pause and completion into the play, resume,
 * pause and completed events sent to the registered PlayerCallbacks. setVideoPath compares each
 * path with contentVideoPath to decide between content and ad, reports that start and picks the
 * control layout before loading it. The control handler and the ready, progress and report
 * callbacks are held only through weak references.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.PageviewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast.CastPlayerControl;
import com.garrotor.advert.video.VideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Specialization of a VideoView that also serves as the ad sdk {@link VideoPlayer}
 * <p/>
 * The core functionality is ad handling here
 */
class VideoPlayerView extends VideoView implements MediaPlayer.OnCompletionListener, VideoPlayer, VideoPlayerControlHandler.PlayerControlHandlerInterface {

    /**
     * Weakly held like the other WeakReference fields; the getters return null once it is unset or
     * collected, and each caller then skips its call.
     */
    private WeakReference<VideoPlayerControlHandler> controlHandlerRef;
    private WeakReference<VideoReadyCallback> videoReadyCallbackRef;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    /**
     * Set by onCompletion and cleared by start and by every seek; while true, start rewinds to 0
     * and a non-programmatic seek on a stopped player restarts playback.
     */
    private boolean videoAtEnd;
    private boolean isDetailsActivity;
    /**
     * Compared with each path given to setVideoPath; any other path, and every path while this is
     * null, is handled as an ad.
     */
    private String contentVideoPath;
    private boolean playingContentVideo;
    private String currentVideoUrl;
    private WeakReference<VideoProgressBarVisibilityCallback> progressBarCallbackRef;
    private VideoPlayerViewListener stateListener;
    private VideoPlayerViewSeekListener seekListener;
    /**
     * Tracks only what has been reported to the ad callbacks; it is never read back from the
     * VideoView or the cast device.
     */
    private PlaybackState mPlaybackState;
    /**
     * May hold the same callback twice, in which case it is notified twice; removePlayerCallback
     * drops one occurrence per call.
     */
    private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<PlayerCallback>(1);
    /**
     * Non-null exactly while casting; every playback call checks it to choose between the cast
     * device and the local VideoView.
     */
    private CastPlayerControl castPlayerControl;
    private WeakReference<ReportVideoCallback> reportVideoCallback;

    public VideoPlayerView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPlaybackState = PlaybackState.STOPPED;
        // The override of setOnCompletionListener only stores outside listeners, so registering
        // this view through super makes it receive completion first and forward it itself.
        super.setOnCompletionListener(this);
    }

    public void setStateListener(VideoPlayerViewListener listener) {
        this.stateListener = listener;
    }

    public void setSeekListener(VideoPlayerViewSeekListener listener) {
        this.seekListener = listener;
    }

    /**
     * Keeps the listener to be informed after this view handled the completion itself
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    /**
     * All play/pause state changes got to go through here
     * <p/>
     * Act like a proxy based on casting state, inform listener about state changes too
     *
     * @param triggeredByUser informaion about whether the call originated from a user action or programmatically
     */
    public void start(boolean triggeredByUser) {
        // Rewinding with triggeredByCall true keeps seekTo from calling start itself, which would
        // re-enter this method while it is already starting.
        if (videoAtEnd) {
            // the video has ended, reset the player to the beginning
            seekTo(0, true);
            videoAtEnd = false;
        }
        if (castPlayerControl == null) {
            super.start();
        } else {
            castPlayerControl.start();
        }

        if (stateListener != null) {
            stateListener.onStart(triggeredByUser);
        }
        // Remember the previous state to report either a play or a resume to the ad callbacks
        PlaybackState oldPlaybackState = mPlaybackState;
        mPlaybackState = PlaybackState.PLAYING;
        // From STOPPED this reports onPlay, from PAUSED onResume; a start while already PLAYING
        // reports nothing, so repeated starts do not duplicate events.
        switch (oldPlaybackState) {
            case STOPPED:
                videoAdPlayerCallbackOnPlay();
                break;
            case PAUSED:
                videoAdPlayerCallbackOnResume();
                break;
            default:
                //no one cares
                break;
        }
    }

    /**
     * {@link android.widget.MediaController.MediaPlayerControl}
     */
    @Override
    public void start() {
        //treated as triggered by the user
        start(true);
        //the video is ready now
        VideoReadyCallback videoReadyCallback = getVideoReadyCallback();
        // Fires on every start() call, including each play() from the ad SDK, not only the first
        // one.
        if (videoReadyCallback != null) videoReadyCallback.onVideoReadyCallback();
    }

    /**
     * Needed by the ad sdk {@link VideoPlayer} interface
     */
    @Override
    public void play() {
        // Routing through start() makes an ad SDK play count as user-triggered and also fire the
        // ready callback.
        start();
    }

    @Override
    public void pause() {
        if (castPlayerControl == null) {
            super.pause();
        } else {
            castPlayerControl.pause();
        }
        if (stateListener != null) {
            stateListener.onPause();
        }
        // A pause while STOPPED leaves the state STOPPED, so the next start still reports onPlay
        // rather than onResume; the pause event itself is always sent.
        if (mPlaybackState == PlaybackState.PLAYING) {
            mPlaybackState = PlaybackState.PAUSED;
        }
        videoAdPlayerCallbackOnPause();
    }

    /**
     * Worked case: after completion videoAtEnd is true; a user seek to 5000 while stopped clears
     * the flag, seeks, then calls start(), which plays from 5000 without rewinding because the
     * flag is already false.
     */
    public void seekTo(int msec, boolean triggeredByCall) {
        // Both values are captured before the seek so the restart check afterwards sees the state
        // as it was when the seek began.
        boolean isPlaying = isPlaying();
        boolean vidAtEnd = videoAtEnd;
        videoAtEnd = false;

        if (seekListener != null) {
            // The listener gets the position before the seek as from, msec as to, and
            // triggeredByCall as its third argument.
            seekListener.onSeek(getCurrentPosition(), msec, triggeredByCall);
        }
        if (castPlayerControl == null) {
            super.seekTo(msec);
        } else {
            castPlayerControl.seekTo(msec);
        }

        if (vidAtEnd && !triggeredByCall && !isPlaying) {
            start();
        }
    }

    @Override
    public void seekTo(int milliSec) {
        // A plain seek is treated as not programmatic, so it may restart an ended, stopped video.
        seekTo(milliSec, false);
    }

    @Override
    public void setCasting(boolean cast) {
        // Moving to cast stops local playback first; calling with true while already casting, or
        // false while not casting, does nothing.
        if (cast && castPlayerControl == null) {
            // we want to move to chromecast
            stopPlayback();
            castPlayerControl = new CastPlayerControl();
        }
        if (!cast && castPlayerControl != null) {
            // we want to move to local playing
            int vidPos = castPlayerControl.getCurrentPosition();
            // The control is dropped before seeking so that the seek reaches the local VideoView
            // instead of going back to the cast device.
            castPlayerControl = null;
            // and seek to the current position of chromecast
            seekTo(vidPos);
        }
    }

    @Override
    public void disablePlaybackControls() {
        // Inside the details activity the controls are left as they are.
        if (!isDetailsActivity) {
            VideoPlayerControlHandler controlHandler = getVideoControlHandler();
            if (controlHandler != null) controlHandler.setEnabled(false);
        }
    }

    @Override
    public void enablePlaybackControls() {
        if (!isDetailsActivity) {
            VideoPlayerControlHandler controlHandler = getVideoControlHandler();
            if (controlHandler != null) controlHandler.setEnabled(true);
        }
    }

    @Override
    public void addPlayerCallback(PlayerCallback playerCallback) {
        mVideoPlayerCallbacks.add(playerCallback);
    }

    @Override
    public void removePlayerCallback(PlayerCallback playerCallback) {
        mVideoPlayerCallbacks.remove(playerCallback);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //remember that the video reached its end
        videoAtEnd = true;
        //pass the completion on to the containing class
        if (onCompletionListener != null) {
            // The outside listener runs before the state change and before the ad callbacks see
            // onCompleted.
            onCompletionListener.onCompletion(mp);
            mPlaybackState = PlaybackState.STOPPED;
            videoAdPlayerCallbackOnCompleted();
        }
    }

    /**
     * Reports completion to the ad callbacks without touching videoAtEnd.
     */
    public void setEnded() {
        mPlaybackState = PlaybackState.STOPPED;
        videoAdPlayerCallbackOnCompleted();
    }

    /**
     * Each event method notifies every registered callback in insertion order; a callback must not
     * add or remove callbacks while being notified, since the for-each over the ArrayList would
     * then throw ConcurrentModificationException.
     */
    public void videoAdPlayerCallbackOnPlay() {
        for (PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onPlay();
        }
    }

    public void videoAdPlayerCallbackOnPause() {
        for (PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onPause();
        }
    }

    public void videoAdPlayerCallbackOnResume() {
        for (PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onResume();
        }
    }

    public void videoAdPlayerCallbackOnCompleted() {
        for (PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onCompleted();
        }
    }

    public void videoAdPlayerCallbackOnError() {
        for (PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onError();
        }
    }

    private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }


    public void setReportVideoCallback(ReportVideoCallback callback) {
        // Each setter wraps its argument in a fresh WeakReference; passing null is allowed and
        // makes the matching getter return null.
        reportVideoCallback = new WeakReference<>(callback);
    }

    public void setVideoReadyCallback(VideoReadyCallback videoReadyCallback) {
        videoReadyCallbackRef = new WeakReference<>(videoReadyCallback);
    }

    private VideoReadyCallback getVideoReadyCallback() {
        return videoReadyCallbackRef != null && videoReadyCallbackRef.get() != null ? videoReadyCallbackRef.get() : null;
    }

    private VideoPlayerControlHandler getVideoControlHandler() {
        return controlHandlerRef != null && controlHandlerRef.get() != null ? controlHandlerRef.get() : null;
    }

    public void setVideoPlayerControlHandler(VideoPlayerControlHandler controlHandler) {
        controlHandlerRef = new WeakReference<>(controlHandler);
    }

    /**
     * Take special action nedded to handle Ad playback:
     * - outside the details activity, disable the videocontroller
     * - report the start of the content video or of the preroll ad
     * - pick the controls type for content or ad and hide the controls
     *
     * @param videoPath video that should be played
     */
    @Override
    public void setVideoPath(String videoPath) {

        // Recorded first, so getCurrentVideoUrl reflects ad paths as well as the content path.
        currentVideoUrl = videoPath;
        VideoPlayerControlHandler controlHandler = getVideoControlHandler();
        //if we ain't the details activity, disable the controllbar
        if (controlHandler != null && !isDetailsActivity) {
            // Outside the details activity the bar is disabled and set to mixed media first; the
            // content or ad branch may then replace the controls type.
            controlHandler.setEnabled(false);
            controlHandler.showControls(VideoPlayerControlHandler.ControlsType.TYPE_MIXED_MEDIA);
        }
        VideoProgressBarVisibilityCallback progressBarCallback = getProgressBarCallback();
        if (progressBarCallback != null) progressBarCallback.onShowProgress();
        // videoPath must not be null, since equals is called on it. Worked case: with
        // contentVideoPath "a.mp4", setVideoPath("a.mp4") reports VIDEO_START and sets
        // playingContentVideo, while any other path reports PREROLL_AD_START.
        if (videoPath.equals(contentVideoPath)) {
            if (reportVideoCallback != null && reportVideoCallback.get() != null)
                reportVideoCallback.get().onVideoPlay(PageviewHandler.VideoAction.VIDEO_START);
            playingContentVideo = true;
            if (controlHandler != null && isDetailsActivity) {
                controlHandler.showControls(isDetailsActivity ? VideoPlayerControlHandler.ControlsType.TYPE_INLINED : VideoPlayerControlHandler.ControlsType.TYPE_MIXED_MEDIA);
            }
        } else {
            //if we are not playing a content video, then we're playing an Ad
            if (reportVideoCallback != null && reportVideoCallback.get() != null)
                reportVideoCallback.get().onVideoPlay(PageviewHandler.VideoAction.PREROLL_AD_START);
            // Ads always get an ad controls type: inlined in the details activity, the full one
            // otherwise.
            if (controlHandler != null)
                controlHandler.showControls(isDetailsActivity ? VideoPlayerControlHandler.ControlsType.TYPE_AD_PLAYING_INLINED : VideoPlayerControlHandler.ControlsType.TYPE_AD_PLAYING);
        }
        // Controls are hidden after their type is chosen and before the new video is loaded.
        if (controlHandler != null) controlHandler.hide();

        //feed the player the actual video path
        super.setVideoPath(videoPath);
    }

    public void setIsDetailsActivity(boolean isDetailsActivity) {
        this.isDetailsActivity = isDetailsActivity;
    }

    public void setContentVideoPath(String contentVideoPath) {
        this.contentVideoPath = contentVideoPath;
    }

    public boolean isPlayingContentVideo() {
        return playingContentVideo;
    }

    public void setIsPlayingContentVideo(boolean isPlayingContentVideo) {
        // setVideoPath only ever sets this flag to true, so this setter is the way to clear it.
        this.playingContentVideo = isPlayingContentVideo;
    }

    /**
     * Setting the callback for the progress bar
     *
     * @param progressBarCallback {@link VideoProgressBarVisibilityCallback}
     */
    public void setProgressBarCallback(VideoProgressBarVisibilityCallback progressBarCallback) {
        progressBarCallbackRef = new WeakReference<>(progressBarCallback);
    }

    public VideoProgressBarVisibilityCallback getProgressBarCallback() {
        return progressBarCallbackRef != null && progressBarCallbackRef.get() != null ? progressBarCallbackRef.get() : null;
    }

    /**
     * Duration, position and playing state come from the cast control while casting and from the
     * VideoView otherwise.
     */
    @Override
    public int getDuration() {
        if (castPlayerControl == null) {
            return super.getDuration();
        } else {
            return castPlayerControl.getDuration();
        }
    }

    @Override
    public int getCurrentPosition() {
        if (castPlayerControl == null) {
            return super.getCurrentPosition();
        } else {
            return castPlayerControl.getCurrentPosition();
        }
    }

    @Override
    public boolean isPlaying() {
        if (castPlayerControl == null) {
            return super.isPlaying();
        } else {
            // While casting this is the control's own flag, set by start, pause and setPlaying,
            // not a query to the device.
            return castPlayerControl.isPlaying();
        }
    }

    /**
     * Has an effect only while casting; locally the VideoView's own state is used.
     */
    public void setPlaying(boolean playing) {
        if (castPlayerControl != null) {
            castPlayerControl.setPlaying(playing);
        }
    }

    public String getCurrentVideoUrl() {
        return currentVideoUrl;
    }

    interface VideoReadyCallback {
        void onVideoReadyCallback();
    }

    /**
     * Called from start(boolean) and pause after the command is sent and before the ad callbacks
     * are notified.
     */
    interface VideoPlayerViewListener {
        void onStart(boolean isUserInteraction);

        void onPause();
    }

    /**
     * Called before the seek is sent, so from still holds the old position.
     */
    interface VideoPlayerViewSeekListener {
        void onSeek(int from, int to, boolean fromUserInteraction);
    }
}
