/*
 * Tests video in the article screen: inline playback over the media pager, full screen, auto-play
 * after a swipe, and hand-off to a cast device. Class setup rewrites the feed to add a second
 * video story and registers Recorder through the videoplay.handlers property. The tests then
 * compare the Recorder's log strings, and the log is emptied before each test. The helpers drive
 * the screen as a user would: tapVideo clicks the video page of the story's media pager and waits
 * until VideoPlayerFragmentHandler finds a player fragment with a view.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer;

import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.find;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.openStory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.VervePageViewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast.CastManager;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Video in the article: inline, full screen, auto-play, casting. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    private static final String BALLOONS = "Balloon festival adds a night glow on Friday";
    private static final String GLOW_VIDEO = "Video: The night glow from the air";
    private static final String LANDING_VIDEO = "Video: Balloons land at the park";

    /** A video-play handler (videoplay.handlers) keeping the reports. */
    public static class Recorder extends VervePageViewHandler {
        /**
         * Static because the handler instance is created from the property, not by the tests,
         * which read the log directly.
         */
        static final List<String> log = new ArrayList<>();

        @Override
        public void reportVideoPlay(String url, DisplayBlock block, ContentItem item, MediaItem video, boolean story, int position, VideoAction action) {
            // Each entry is the action, the URL after its last slash, the caption and the
            // position. For example, VIDEO_START for ".../clip.mp4" with caption "Last year's
            // night glow." at position 2 gives "VIDEO_START clip.mp4 Last year's night glow. 2".
            log.add(action + " " + url.replaceAll(".*/", "") + " " + video.getCaption() + " " + position);
        }
    }

    /** The feed with a second video story before the night glow, and the video plays reported to the recorder. */
    @BeforeClass
    public static void secondVideoAndRecorder() throws IOException {
        // The search text must match the opening of the Video section's items exactly, including
        // the line break and indentation. The v0 landing story is inserted there as the first
        // item. If the feed's spacing differs, String.replace matches nothing and the feed stays
        // unchanged.
        AppDriver.useFeed(json -> json.replace("\"name\": \"Video\", \"type\": \"video\", \"contentType\": \"Video\",\n            \"items\": [",
                "\"name\": \"Video\", \"type\": \"video\", \"contentType\": \"Video\",\n            \"items\": ["
                + "{\"guid\": \"v0\", \"title\": \"" + LANDING_VIDEO + "\", \"pubDate\": \"2024-05-10T21:30:00Z\", \"body\": \"<p>Landing.</p>\","
                + " \"media\": [{\"url\": \"landing.mp4\", \"type\": \"video/mp4\", \"caption\": \"The landing.\"}]},"));
        System.setProperty("videoplay.handlers", Recorder.class.getName());
    }

    @AfterClass
    public static void plainFeed() {
        System.clearProperty("capi.feed");
        System.clearProperty("videoplay.handlers");
    }

    @Before
    public void clearLog() {
        Recorder.log.clear();
    }

    @Test
    public void aTappedVideoPlaysOverTheMediaPagerAndItsStartIsReported() {
        DetailsActivity details = openStory(AppDriver.startToMainScreen(), BALLOONS);
        VideoPlayerFragment player = tapVideo(details);
        VideoView video = find(player.getView(), VideoView.class).get(0);

        // The balloon story's video is clip.mp4, and that file is what the player loaded.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/clip.mp4"));
        // The media pager is made INVISIBLE rather than GONE while the player covers it.
        assertEquals(View.INVISIBLE, mediaPager(details).getVisibility());
        assertEquals("[VIDEO_START clip.mp4 Last year's night glow. 2]", Recorder.log.toString());
        // Calls the player's own prepared listener by hand, after which the player reports that it
        // is playing.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(player.isVideoPlaying());
    }

    @Test
    public void fullScreenFillsTheScreenAndBackLeavesItBeforeTheArticle() {
        DetailsActivity details = openStory(AppDriver.startToMainScreen(), BALLOONS);
        VideoPlayerFragment player = tapVideo(details);
        // The video is prepared the same way as in the first test before its controls are used.
        shadowOf(find(player.getView(), VideoView.class).get(0)).getOnPreparedListener().onPrepared(null);
        // The container is the player's parent, and full screen changes its layout params.
        View container = (View) player.getView().getParent();

        button(player, R.string.video_full_screen).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        assertTrue((details.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first back press only leaves full screen: the activity keeps running, the flag is
        // cleared and the width goes back to a pixel size. Only the second back press finishes the
        // article.
        details.onBackPressed();
        assertFalse(details.isFinishing());
        assertTrue((details.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        assertTrue(container.getLayoutParams().width > 0);
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void onWifiTheVideoOfAnArticleSwipedToPlaysByItselfOnceTheUserAllowedItInTheOneTimeDialog() {
        SettingsManager.getInstance().setAutoPlayVideos(true);
        NavigationActivity main = AppDriver.section("Multimedia \u203a", "Video", GLOW_VIDEO);

        // No Wi-Fi network is set here, so the swipe must start no player and ask nothing.
        // idleUntil with an always-false condition runs until AppDriver gives up, which lets
        // pending work finish before the null checks.
        DetailsActivity onMobileData = swipeToNextStory(openStory(main, LANDING_VIDEO));
        AppDriver.idleUntil(() -> false);
        assertNull(player(onMobileData));
        assertNull(onMobileData.getSupportFragmentManager().findFragmentByTag("AutoVideoPlay"));

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // From here on, the active network is a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DetailsActivity details = openStory(main, LANDING_VIDEO);
        AppDriver.idleUntil(() -> false);
        // Opening a video story directly does not ask; only swiping to the next story does.
        assertNull(details.getSupportFragmentManager().findFragmentByTag("AutoVideoPlay"));
        swipeToNextStory(details);
        AppDriver.idleUntil(() -> details.getSupportFragmentManager().findFragmentByTag("AutoVideoPlay") != null);
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("AutoVideoPlay");
        // The first button in the one-time dialog is the one that allows auto-play.
        find(dialog.getDialog().getWindow().getDecorView(), Button.class).get(0).performClick();
        assertTrue(AppDriver.idleUntil(() -> player(details) != null));
        // The swiped-to night-glow video is reported at position 1.
        assertEquals("[VIDEO_START clip.mp4 The night glow from the air. 1]", Recorder.log.toString());

        // On a new swipe the player starts without the dialog, so the answer given once is kept.
        DetailsActivity again = swipeToNextStory(openStory(main, LANDING_VIDEO));
        assertTrue(AppDriver.idleUntil(() -> player(again) != null));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("AutoVideoPlay"));
    }

    @Test
    public void theCastButtonShowsWhileACastRouteIsThereAndTheCastDeviceTakesThePlaybackAndHandsItBack() {
        VideoPlayerFragment player = tapVideo(openStory(AppDriver.startToMainScreen(), BALLOONS));
        VideoView video = find(player.getView(), VideoView.class).get(0);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        View cast = button(player, R.string.video_cast);
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        // While only the default route exists, the cast button is GONE.
        assertEquals(View.GONE, cast.getVisibility());

        MediaRouter.RouteInfo tv = router.addRoute("tv", "Living room TV");
        MediaRouter.RouteInfo speaker = router.addRoute("speaker", "Kitchen");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cast.getVisibility());
        // With the default route and the TV removed, the speaker route alone keeps the media
        // button visible. Removing the speaker hides it.
        router.removeRoute(router.getDefaultRoute());
        router.removeRoute(tv);
        assertTrue(CastManager.getInstance().isMediaButtonVisible());
        router.removeRoute(speaker);
        assertFalse(CastManager.getInstance().isMediaButtonVisible());

        // what CastManager tells the player once the device plays the video, and when the session ends
        player.onCastManagerItemPrepared(false);
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertTrue(player.isVideoPlaying());
        button(player, R.string.video_play_pause).performClick();
        assertFalse(player.isVideoPlaying());
        // A seek on the local view while casting is reflected in CastManager's position.
        video.seekTo(30000);
        assertEquals(30000, CastManager.getInstance().getCurrentMediaPosition());
        // After disconnecting, local playback resumes with the same file at the position the cast
        // device reached.
        player.onCastDisconnected();
        assertEquals(30000, video.getCurrentPosition());
        assertTrue(shadowOf(video).getVideoPath().endsWith("/clip.mp4"));
    }

    // ---- helpers

    static DetailsActivity swipeToNextStory(DetailsActivity details) {
        // Idles first so the story pager has its pages before it moves to the next item.
        AppDriver.idleUntil(() -> false);
        ViewPager pager = details.findViewById(R.id.details_gallery_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        return details;
    }

    static VideoPlayerFragment player(DetailsActivity details) {
        // A new handler is made on each call to look the player fragment up in the activity.
        return new VideoPlayerFragmentHandler().getVideoPlayerFragment(details);
    }

    static ViewPager mediaPager(DetailsActivity details) {
        // The story page tagged "page2" holds a nested ViewPager, and that nested pager is the
        // media pager.
        return find(details.findViewById(R.id.details_gallery_pager).findViewWithTag("page2"), ViewPager.class).get(0);
    }

    /** Swipes the balloon story's media to its video and taps it; the player that opens. */
    static VideoPlayerFragment tapVideo(DetailsActivity details) {
        ViewPager media = mediaPager(details);
        // Item 1 is the video. The loop clicks whichever child shows the video overlay, because
        // pager children need not be in item order.
        media.setCurrentItem(1);
        for (int i = 0; i < media.getChildCount(); i++) {
            if (media.getChildAt(i).findViewById(R.id.imgVideoOverlay).getVisibility() == View.VISIBLE) {
                media.getChildAt(i).performClick();
            }
        }
        // Waits until the fragment and its view both exist, then idles once more so work the
        // fragment posted has run.
        assertTrue(AppDriver.idleUntil(() -> player(details) != null && player(details).getView() != null));
        shadowOf(Looper.getMainLooper()).idle();
        return player(details);
    }

    static View button(VideoPlayerFragment player, int description) {
        // Matches the control by its content description, using the same string resource the
        // player uses. If none matches, it throws an AssertionError that names the missing
        // control.
        for (View view : find(player.getView(), View.class)) {
            if (player.getString(description).contentEquals(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        }
        throw new AssertionError("no button " + player.getString(description));
    }
}
