/*
 * Builds a black frame holding the video view, the control overlay and a centred spinner, and
 * plays one video through it. The preroll ad plays first, then the content url is opened locally
 * and handed to the shared CastManager. The fragment is the view's prepared, completion and error
 * listener and the control handler's seek listener, so the state of local playback comes back
 * here. The same object is registered with CastManager, whose callbacks switch the view between
 * local and cast mode through the casting flag. Arguments must come from newInstance, because
 * onCreate reads every key back from the bundle. The view exists only between onCreateView and
 * onDestroyView, which is why the getters and the cast callbacks check videoView for null.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer;

import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.PageviewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast.CastItem;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast.CastManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast.CastManagerListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast.ChromeCastException;
import com.garrotor.advert.video.PrerollAd;

/**
 * Plays one video in a {@link VideoPlayerView} with its controls and a loading spinner.
 * <p/>
 * The preroll ad is asked for first, then the content video is played. Playback moves to the cast
 * device when a cast session starts, and back to the phone when it ends.
 */
public class VideoPlayerFragment extends Fragment implements VideoPlayerView.VideoReadyCallback,
        VideoProgressBarVisibilityCallback, VideoSeekListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        CastManagerListener {

    /**
     * The argument keys: newInstance writes each one and onCreate reads each one back, so a key
     * renamed in one place must be renamed in the other.
     */
    private static final String ARG_TITLE = "VideoPlayerFragment.Title";
    private static final String ARG_URL = "VideoPlayerFragment.Url";
    private static final String ARG_CAPTION = "VideoPlayerFragment.Caption";
    private static final String ARG_MIME_TYPE = "VideoPlayerFragment.MimeType";
    private static final String ARG_DETAILS_ACTIVITY = "VideoPlayerFragment.IsDetailsActivity";
    private static final String ARG_LIMITED_AD_TRACKING = "VideoPlayerFragment.IsLimitedAdTracking";

    /**
     * Rebuilt in onCreate from the argument strings; its mime type decides isLiveStream.
     */
    private VideoPlayerParams params;
    private boolean isDetailsActivity;
    private boolean isLimitedAdTrackingEnabled;

    private VideoPlayerView videoView;
    private ProgressBar progressBar;
    private VideoPlayerControlHandler controlHandler;

    /**
     * Stays 0 by 0 until onPrepared, so getVideoSize returns (0, 0) before the first prepare.
     */
    private Point videoSize = new Point(0, 0);
    /**
     * Set by onSeekStart and read by onSeekEnd, so playback resumes after a drag only if it was
     * running when the drag began.
     */
    private boolean wasPlayingBeforeSeek;
    /**
     * True from onCastManagerItemPrepared until onCastDisconnected; while it is set, onPrepared
     * does not start the local player.
     */
    private boolean casting;

    /**
     * @param isDetailsActivity true for the player inlined in an article, false for the full-screen media viewer
     * @param isLimitedAdTrackingEnabled the user's limit-ad-tracking setting, passed on to the ad request
     */
    public static VideoPlayerFragment newInstance(VideoPlayerParams params, boolean isDetailsActivity, boolean isLimitedAdTrackingEnabled) {
        // VideoPlayerParams is flattened into four strings here and rebuilt from them in onCreate.
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, params.getTitle());
        args.putString(ARG_URL, params.getVideoUrl());
        args.putString(ARG_CAPTION, params.getCaption());
        args.putString(ARG_MIME_TYPE, params.getMimeType());
        args.putBoolean(ARG_DETAILS_ACTIVITY, isDetailsActivity);
        args.putBoolean(ARG_LIMITED_AD_TRACKING, isLimitedAdTrackingEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing string key reads back as null, which gives a params object with null fields;
        // isLiveStream then returns false.
        Bundle args = getArguments();
        params = new VideoPlayerParams(args.getString(ARG_TITLE), args.getString(ARG_URL),
                args.getString(ARG_CAPTION), args.getString(ARG_MIME_TYPE));
        isDetailsActivity = args.getBoolean(ARG_DETAILS_ACTIVITY);
        isLimitedAdTrackingEnabled = args.getBoolean(ARG_LIMITED_AD_TRACKING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built in code, and children draw in the order they are added, so the
        // spinner (added last) is drawn over the controls and the controls over the video.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);

        videoView = new VideoPlayerView(inflater.getContext());
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // The handler gets this fragment as its seek listener, and the forwarder for close and
        // full-screen taps; that forwarder is a field initialised at construction, so it is
        // already set here.
        controlHandler = new VideoPlayerControlHandler(inflater.getContext(), videoView, this, closeAndFullScreenForwarder);
        root.addView(controlHandler.getView());

        progressBar = new ProgressBar(inflater.getContext());
        // Hidden until onShowProgress, which onViewCreated calls before the preroll.
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is configured and every listener attached before the preroll ad is given the
        // view below.
        videoView.setIsDetailsActivity(isDetailsActivity);
        videoView.setContentVideoPath(params.getVideoUrl());
        videoView.setVideoPlayerControlHandler(controlHandler);
        videoView.setProgressBarCallback(this);
        videoView.setVideoReadyCallback(this);
        // Both play and pause only refresh the play/pause button of the controls.
        videoView.setStateListener(new VideoPlayerView.VideoPlayerViewListener() {
            @Override
            public void onStart(boolean isUserInteraction) {
                controlHandler.updatePlayPause();
            }

            @Override
            public void onPause() {
                controlHandler.updatePlayPause();
            }
        });
        // Report callbacks are optional: an activity that does not implement ReportVideoCallback
        // gets none.
        if (getActivity() instanceof ReportVideoCallback) {
            videoView.setReportVideoCallback((ReportVideoCallback) getActivity());
        }
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        // the ad sdk plays its preroll first; once it is over (or there is none) the content video is played
        onShowProgress();
        // The spinner shown above stays until onPrepared, onError or a cast loading callback hides
        // it.
        PrerollAd prerollAd = new PrerollAd(getActivity(), videoView);
        prerollAd.setLimitAdTracking(isLimitedAdTrackingEnabled);
        prerollAd.play(new PrerollAd.PrerollListener() {
            @Override
            public void onPrerollFinished() {
                // The ad may finish after onDestroyView has set videoView to null; this check
                // keeps playContentVideo from running without a view.
                if (videoView != null) {
                    playContentVideo();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removed first, so no cast callback reaches a view that is being torn down;
        // removeCastManagerListener also clears the cast item, but only if this fragment is still
        // the registered listener.
        CastManager.getInstance().removeCastManagerListener(this);
        controlHandler.release();
        videoView.stopPlayback();
        // The null checks in the getters, the preroll listener and the cast callbacks rely on this
        // to tell that the view is gone.
        videoView = null;
        super.onDestroyView();
    }

    private void playContentVideo() {
        videoView.setVideoPath(params.getVideoUrl());
        // a running cast session takes the new video at once
        CastManager.getInstance().setCastManagerListener(this);
        // setCastItem asks the listener proxy for the start position, and the line above gave the
        // proxy this fragment, whose getCurrentPosition answers from the local view.
        CastManager.getInstance().setCastItem(CastItem.createItem(params));
    }

    /**
     * Does nothing before onCreateView has built the controls.
     */
    public void setFullScreen(boolean fullScreen) {
        if (controlHandler != null) {
            controlHandler.setFullScreen(fullScreen);
        }
    }

    public String getVideoUrl() {
        return params.getVideoUrl();
    }

    public String getVideoTitle() {
        return params.getTitle();
    }

    public String getVideoCaption() {
        return params.getCaption();
    }

    /**
     * Decided by the mime type alone, whatever state the player is in.
     */
    public boolean isLiveStream() {
        return params.isLiveStream();
    }

    public boolean isVideoPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * In seconds
     */
    public float getVideoCurrentPosition() {
        // The view reports milliseconds, so 12345 ms becomes 12.345 s; without a view the result
        // is 0.
        return videoView != null ? videoView.getCurrentPosition() / 1000f : 0f;
    }

    /**
     * In seconds
     */
    public float getVideoDuration() {
        return videoView != null ? videoView.getDuration() / 1000f : 0f;
    }

    /**
     * Width and height of the video itself, known once it is prepared
     */
    public Point getVideoSize() {
        // A new Point is returned so that callers cannot change the stored size.
        return new Point(videoSize);
    }

    public Point getVideoViewSize() {
        // The size of the view on screen in pixels, (0, 0) once the view is destroyed; it is not
        // the video's own resolution, which getVideoSize gives.
        return videoView != null ? new Point(videoView.getWidth(), videoView.getHeight()) : new Point(0, 0);
    }

    // --- player callbacks

    @Override
    public void onPrepared(MediaPlayer mp) {
        onHideProgress();
        // The size changes only when a player is passed; otherwise the previous size stays.
        if (mp != null) {
            videoSize = new Point(mp.getVideoWidth(), mp.getVideoHeight());
        }
        if (videoView.isPlayingContentVideo()) {
            // setVideoPath disabled the controls outside the article for the ad; the content may be controlled
            videoView.enablePlaybackControls();
        }
        // onCastManagerItemPrepared calls start itself after switching the view to cast mode, so a
        // prepare during a session must not start the local player.
        if (!casting) {
            videoView.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the end of the content is reported, not the end of the ad; the controls are shown
        // in either case.
        if (videoView.isPlayingContentVideo()) {
            reportVideo(PageviewHandler.VideoAction.VIDEO_END);
        }
        controlHandler.show();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The spinner is hidden and the ad player is told of the error as well; the toast is
        // skipped when the fragment is no longer attached to an activity.
        onHideProgress();
        videoView.videoAdPlayerCallbackOnError();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.video_error, Toast.LENGTH_LONG).show();
        }
        // handled here, VideoView must not show its own dialog
        return true;
    }

    @Override
    public void onVideoReadyCallback() {
        controlHandler.show();
    }

    @Override
    public void onShowProgress() {
        // progressBar is null only before onCreateView has run.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    // --- seek bar: playback pauses while the thumb is dragged

    @Override
    public void onSeekStart(int position) {
        // Pausing keeps the video from running on while the thumb moves; the position argument is
        // used only when the drag ends.
        wasPlayingBeforeSeek = videoView.isPlaying();
        if (wasPlayingBeforeSeek) {
            videoView.pause();
        }
    }

    @Override
    public void onSeekEnd(int position) {
        // Seeks first and then resumes; a video that was paused before the drag stays paused at
        // the new position.
        videoView.seekTo(position);
        if (wasPlayingBeforeSeek) {
            videoView.start();
        }
    }

    /**
     * The close and full screen buttons, passed on to the activity
     */
    private final VideoCloseAndFullScreenCallback closeAndFullScreenForwarder = new VideoCloseAndFullScreenCallback() {
        @Override
        public void onCloseVideo() {
            // Taps are dropped when the activity does not implement the callback, or when the
            // fragment is detached, where getActivity is null and instanceof is false.
            if (getActivity() instanceof VideoCloseAndFullScreenCallback) {
                ((VideoCloseAndFullScreenCallback) getActivity()).onCloseVideo();
            }
        }

        @Override
        public void onToggleFullScreenVideo() {
            if (getActivity() instanceof VideoCloseAndFullScreenCallback) {
                ((VideoCloseAndFullScreenCallback) getActivity()).onToggleFullScreenVideo();
            }
        }
    };

    // --- cast

    @Override
    public void onCastManagerLoadingStarted() {
        // Loading on the cast device uses the same spinner as local loading.
        onShowProgress();
    }

    @Override
    public void onCastManagerLoadingFinished() {
        onHideProgress();
    }

    @Override
    public void onCastManagerItemError(Exception e) {
        // Errors only hide the spinner; the casting flag and the view are left as they are.
        onHideProgress();
    }

    @Override
    public void onCastManagerChromeCastConnectionError(ChromeCastException e) {
        onHideProgress();
    }

    /**
     * Where the cast device should start the video: the local position
     */
    @Override
    public int getCurrentPosition() {
        // In milliseconds, 0 once the view is destroyed, and the device is then told to start at
        // 0.
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    /**
     * The cast device has the video: the local player stops and the controls drive the device
     */
    @Override
    public void onCastManagerItemPrepared(boolean waitForSeek) {
        // casting is set before start so that a later onPrepared does not start the local player;
        // with waitForSeek true, starting is left to onCastManagerSeek.
        if (videoView == null) {
            return;
        }
        casting = true;
        videoView.setCasting(true);
        if (!waitForSeek) {
            videoView.start();
        }
    }

    @Override
    public void onCastManagerItemFinished() {
        if (videoView == null) {
            return;
        }
        // The cast version of onCompletion: it marks the view as stopped, reports the end and
        // shows the controls, with no check for content because only the content item is handed to
        // CastManager.
        videoView.setPlaying(false);
        reportVideo(PageviewHandler.VideoAction.VIDEO_END);
        controlHandler.show();
    }

    @Override
    public void onCastManagerPlayingStatusUpdate(boolean playing) {
        if (videoView == null) {
            return;
        }
        // The device's play state is pushed into the view first, and the play/pause button is then
        // redrawn from it.
        videoView.setPlaying(playing);
        controlHandler.updatePlayPause();
    }

    @Override
    public void onCastManagerSeek(int millis) {
        if (videoView == null) {
            return;
        }
        // Comes after the device accepts a seek; the position argument is not used here.
        videoView.start();
    }

    /**
     * The session ended: local playback goes on where the cast device was
     */
    @Override
    public void onCastDisconnected() {
        // Ignored unless a cast item was prepared for this fragment.
        if (videoView == null || !casting) {
            return;
        }
        casting = false;
        // The position is read before setCasting(false) switches the view back; casting is already
        // false, so the onPrepared of the reopened video starts playback after this seek.
        int position = videoView.getCurrentPosition();
        videoView.setCasting(false);
        // stopPlayback released the local player when casting began, so the video is opened again
        videoView.setVideoPath(params.getVideoUrl());
        videoView.seekTo(position);
    }

    private void reportVideo(PageviewHandler.VideoAction action) {
        // Reports are dropped when the activity does not implement ReportVideoCallback.
        if (getActivity() instanceof ReportVideoCallback) {
            ((ReportVideoCallback) getActivity()).onVideoPlay(action);
        }
    }

    /**
     * Told when the close or the full-screen button of the player is tapped
     */
    public interface VideoCloseAndFullScreenCallback {
        void onCloseVideo();

        void onToggleFullScreenVideo();
    }
}
