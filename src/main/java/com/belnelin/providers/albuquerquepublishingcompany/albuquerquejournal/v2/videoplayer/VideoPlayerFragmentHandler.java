package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

/**
 * Places the inline {@link VideoPlayerFragment} of the details screen.
 * <p/>
 * The player lives in a container laid over the article pager, at the place of the page's media
 * pager (which the details screen moves to the top of the page and hides while the video plays).
 * The container follows the swipes of the pager, fills the screen in full-screen mode and goes
 * away when the video is closed.
 */
public class VideoPlayerFragmentHandler {

    private static final String VIDEO_FRAGMENT_TAG = "VideoPlayerFragmentHandler.VideoPlayerFragment";

    private FrameLayout videoContainer;
    private VideoPlayerFragment videoFragment;
    private int videoPage = -1;
    private boolean fullScreen;
    private boolean configChanged;

    private int inlineWidth;
    private int inlineHeight;
    private int inlineMarginLeft;
    private int inlineMarginTop;

    public boolean isVideoViewCreated() {
        return videoFragment != null && videoFragment.getView() != null;
    }

    /**
     * Moves the video sideways with the pager while it is swiped
     */
    public void moveXOffset(int px) {
        if (videoContainer != null && !fullScreen) {
            videoContainer.setTranslationX(px);
        }
    }

    public boolean isPlaying() {
        return videoFragment != null && videoFragment.isVideoPlaying();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setConfigChanged(boolean configChanged) {
        this.configChanged = configChanged;
    }

    /**
     * Size of the media pager on the article pages, and its margins inside the page
     */
    public void setInlineContainerSizeAndMargin(Context context, int width, int height, int marginLeft, int marginTop) {
        this.inlineWidth = width;
        this.inlineHeight = height;
        this.inlineMarginLeft = marginLeft;
        this.inlineMarginTop = marginTop;
    }

    public VideoPlayerFragment getVideoPlayerFragment(FragmentActivity activity) {
        return (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(VIDEO_FRAGMENT_TAG);
    }

    /**
     * Opens the player over the media pager of the given page; on a phone in landscape it opens in
     * full screen. A video already open is closed first.
     */
    public void createVideoFragmentAndPlaceholder(DetailsActivity activity, VideoPlayerParams params, int pagePosition,
                                                  boolean isHighlightLandscape, boolean isLimitedAdTrackingEnabled) {
        handleVideoClose(activity);

        videoPage = pagePosition;
        configChanged = false;
        activity.handleViewsVisibilityOnVideoPlay(true, pagePosition);

        videoContainer = new FrameLayout(activity);
        videoContainer.setId(View.generateViewId());
        videoContainer.setBackgroundColor(Color.BLACK);
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView.addView(videoContainer, new FrameLayout.LayoutParams(inlineWidth, inlineHeight, Gravity.TOP | Gravity.LEFT));

        videoFragment = VideoPlayerFragment.newInstance(params, true, isLimitedAdTrackingEnabled);
        activity.getSupportFragmentManager().beginTransaction()
                .add(videoContainer.getId(), videoFragment, VIDEO_FRAGMENT_TAG)
                .commitAllowingStateLoss();

        if (isHighlightLandscape) {
            setFullScreen(activity, true);
        } else {
            placeInlineAfterLayout(activity);
        }
    }

    /**
     * Removes the player, leaves full screen and gives the page its media pager back
     */
    public void handleVideoClose(DetailsActivity activity) {
        if (videoFragment == null && videoContainer == null) {
            return;
        }
        if (videoFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(videoFragment).commitAllowingStateLoss();
            videoFragment = null;
        }
        if (fullScreen) {
            setFullScreen(activity, false);
        }
        if (videoContainer != null) {
            ViewGroup parent = (ViewGroup) videoContainer.getParent();
            if (parent != null) {
                parent.removeView(videoContainer);
            }
            videoContainer = null;
        }
        int page = videoPage;
        videoPage = -1;
        activity.handleViewsVisibilityOnVideoPlay(false, page);
    }

    public void toggleVideoFullScreen(DetailsActivity activity) {
        if (videoContainer != null) {
            setFullScreen(activity, !fullScreen);
        }
    }

    /**
     * After a rotation the pages are built again: the page with the video hides its media pager
     * again and the player takes its new place. A phone in landscape shows the video in full
     * screen, in portrait inlined.
     */
    public void handleViewsVisibilityAfterConfigChanges(DetailsActivity activity, int page) {
        if (configChanged && videoContainer != null && page == videoPage) {
            configChanged = false;
            activity.handleViewsVisibilityOnVideoPlay(true, page);
            boolean phoneLandscape = !VerveUtils.isTablet() && activity.isLandscape();
            if (phoneLandscape != fullScreen) {
                setFullScreen(activity, phoneLandscape);
            }
            if (!fullScreen) {
                placeInlineAfterLayout(activity);
            }
        }
    }

    private void setFullScreen(DetailsActivity activity, boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoContainer.setTranslationX(0);
            videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (videoContainer != null) {
                placeInlineAfterLayout(activity);
            }
        }
        if (videoFragment != null) {
            videoFragment.setFullScreen(fullScreen);
        }
    }

    /**
     * The page is laid out anew after its views were moved; the player is placed once that is done
     */
    private void placeInlineAfterLayout(final DetailsActivity activity) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                placeInline(activity);
            }
        });
        placeInline(activity);
    }

    /**
     * Puts the container where the media pager of the video's page is: the page's view container
     * plus the pager's margins inside it
     */
    private void placeInline(DetailsActivity activity) {
        if (videoContainer == null || fullScreen) {
            return;
        }
        View contentView = activity.findViewById(android.R.id.content);
        View galleryPager = activity.findViewById(R.id.details_gallery_pager);
        View page = galleryPager != null ? galleryPager.findViewWithTag("page" + videoPage) : null;
        View pageContainer = page != null ? page.findViewById(R.id.webview_placeholder) : null;

        int[] contentLocation = new int[2];
        contentView.getLocationInWindow(contentLocation);
        int[] anchorLocation = new int[2];
        if (pageContainer != null) {
            pageContainer.getLocationInWindow(anchorLocation);
        } else if (galleryPager != null) {
            galleryPager.getLocationInWindow(anchorLocation);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(inlineWidth, inlineHeight, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = anchorLocation[0] - contentLocation[0] + inlineMarginLeft;
        params.topMargin = anchorLocation[1] - contentLocation[1] + inlineMarginTop;
        videoContainer.setTranslationX(0);
        videoContainer.setLayoutParams(params);
    }
}
