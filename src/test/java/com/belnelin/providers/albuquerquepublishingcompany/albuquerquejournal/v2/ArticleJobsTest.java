/*
 * Drives the article screen under Robolectric through the taps a reader makes. Each test opens the
 * main screen through AppDriver, taps a story title and takes the DetailsActivity that the tap
 * starts, then works on the pages of its pager. Pages are found by their "pageN" tag. Each page's
 * DetailsWebView is checked through its Robolectric shadow: the HTML it was given, the last URL it
 * loaded, and its WebViewClient, which follow() calls directly to act as a link tap. Screens
 * started from an article are read as the next started intent on the activity's shadow, and
 * AppDriver.start can launch one to inspect it. ArticleRulesTest reuses the static helpers at the
 * end.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.find;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.DetailsWebView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.ViewPagerIndicatorView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.GalleryThumbsFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The article screen, opened from a story list as the user does: reading, swiping, media, save, share, comments, links. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /**
     * Fragment tag under which the article screen's fragment manager holds the video player. A
     * non-null lookup with this tag is how these tests tell that a video is playing.
     */
    private static final String VIDEO_FRAGMENT = "VideoPlayerFragmentHandler.VideoPlayerFragment";

    @Test
    public void aTappedStoryShowsItsPageAndSwipesOrLinksToItsNeighbours() {
        // The story sits second in the main list, so the pager opens at index 1.
        DetailsActivity details = openStory("River levels rise after spring runoff");

        // The counter is one-based while pager positions are zero-based, so index 1 of six stories
        // reads "2 of 6".
        assertEquals("2 of 6", counter(details));
        assertEquals("Top stories", AppDriver.sectionTitle(details));
        String html = html(page(details, 1));
        assertTrue(html.contains("<h1 class=\"title\">River levels rise after spring runoff</h1>"));
        // Builds the expected date text with the JVM's default locale and time zone, using a
        // MEDIUM date and a SHORT time. The assertion then holds on any host, as long as the app
        // formats the feed's timestamp the same way.
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date.from(Instant.parse("2024-05-10T11:00:00Z")));
        assertTrue(html.contains("<span class=\"date\">" + date + "</span> <span class=\"creator\">By Daniel Reed</span>"));
        assertTrue(html.contains("<p>Officials asked people to stay off the banks this weekend.</p>"));
        // No ###NAME### template token may be left in the rendered page. The (?s) flag lets the
        // dot cross line breaks, so a token anywhere in the document fails the check.
        assertFalse(html.matches("(?s).*###[A-Z0-9_-]+###.*"));

        pager(details).setCurrentItem(0);
        assertEquals("1 of 6", counter(details));
        pager(details).setCurrentItem(2);
        assertEquals("3 of 6", counter(details));
        // Keeps the web view of page 2 before leaving it, so that its pause can be checked after
        // the jump.
        DetailsWebView left = webView(page(details, 2));
        // A showarticle link carries a zero-based position: 1 brings the pager back to "2 of 6",
        // and the page that was left must have had onPause called on its web view.
        follow(details, "http://showarticle/1");
        assertEquals("2 of 6", counter(details));
        assertTrue(shadowOf(left).wasOnPauseCalled());
    }

    /**
     * The landscape tablet qualifiers make the page show native "more articles" tiles. The
     * portrait tablet test below gets links in the HTML instead.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
    public void moreArticlesTilesWrapAroundTheListAndJump() {
        DetailsActivity details = openStory("City council approves downtown transit plan");
        View first = page(details, 0);

        // On the first story the first tile is the previous story, which wraps round to the last
        // one in the list. The second tile is the next story.
        assertEquals("Sponsored: summer camps open registration", text(first, R.id.more_article1_title));
        assertEquals("River levels rise after spring runoff", text(first, R.id.more_article2_title));
        first.findViewById(R.id.more_article1).performClick();
        // Tapping the first tile jumps to position 5, the last of six, so the counter reads "6 of
        // 6".
        assertEquals("6 of 6", counter(details));
        // On the last page the "next" tile wraps back to the first story.
        assertEquals("City council approves downtown transit plan", text(page(details, 5), R.id.more_article2_title));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xlarge-port")
    public void theTabletPageLinksItsNeighboursAsMoreArticles() {
        String html = html(page(openStory("City council approves downtown transit plan"), 0));

        // Position 5 (the wrapped previous story) and position 1 (the next one) appear as
        // showarticle anchors in the page's HTML.
        assertTrue(html.contains("<a class=\"more-article\" href=\"http://showarticle/5\""));
        assertTrue(html.contains("<a class=\"more-article\" href=\"http://showarticle/1\""));
        assertTrue(html.contains("<span class=\"more-title\">Sponsored: summer camps open registration</span>"));
        // The same check as the phone page: no template token is left unreplaced.
        assertFalse(html.matches("(?s).*###[A-Z0-9_-]+###.*"));
    }

    @Test
    public void aStorysPhotosPageInlineWithDotsAndATapOpensTheGalleryAtThatPhoto() {
        DetailsActivity details = openStory("Balloon festival adds a night glow on Friday");
        // Page 2 is the third story, which has two media items and therefore an inline media
        // pager.
        View page = page(details, 2);
        ViewPager media = find(page, ViewPager.class).get(0);

        assertEquals(2, media.getAdapter().getCount());
        // The dots indicator is shown because there is more than one media item.
        assertEquals(View.VISIBLE, find(page, ViewPagerIndicatorView.class).get(0).getVisibility());
        // Clicking the first media child starts the gallery screen. AppDriver.start launches that
        // intent so its text views can be read.
        media.getChildAt(0).performClick();
        Activity gallery = AppDriver.start(shadowOf(details).getNextStartedActivity());

        assertTrue(gallery instanceof MixedMediaActivity);
        // The gallery opens on the tapped item, so it counts "1 of 2" and shows that item's
        // caption.
        assertTrue(texts(gallery).contains("1 of 2"));
        assertTrue(texts(gallery).contains("Balloons inflate at dawn."));
    }

    @Test
    public void aGalleryItemShowsItsThumbnailsAndATapOpensThatPhoto() {
        NavigationActivity main = section("Multimedia ›", "Photos", "Photos: Balloons over the valley");
        DetailsActivity details = open(main, "Photos: Balloons over the valley");
        // The gallery item's first page is a GalleryThumbsFragment, registered in the article
        // screen's fragment manager under the tag "page0".
        GalleryThumbsFragment thumbs = (GalleryThumbsFragment) details.getSupportFragmentManager().findFragmentByTag("page0");
        RecyclerView grid = (RecyclerView) thumbs.getView().findViewById(R.id.recyclerView);

        assertEquals(3, grid.getChildCount());
        // Clicking the second thumbnail (index 1) starts the photo screen at "2 of 3".
        grid.getChildAt(1).performClick();
        assertTrue(texts(AppDriver.start(shadowOf(details).getNextStartedActivity())).contains("2 of 3"));

        // The cache id that the article screen was started with lets a standalone thumbnails
        // screen be built over the same cached content.
        String key = details.getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
        // Starts GalleryThumbsActivity directly with item index 1 and that cache id. The check is
        // only that its grid shows two thumbnails.
        Activity hosted = AppDriver.start(GalleryThumbsActivity.createIntent(1, key, details));
        assertEquals(2, ((RecyclerView) hosted.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void aSavedStoryListsInSavedStoriesAndUnsavingItThereClosesTheScreen() {
        NavigationActivity main = AppDriver.startToMainScreen();
        DetailsActivity details = open(main, "River levels rise after spring runoff");
        DetailsWebView webView = webView(page(details, 1));

        // The save icon tells the page's script the new state by loading a javascript: URL, which
        // the shadow records as the last loaded URL.
        page(details, 1).findViewById(R.id.saveDetailsImage).performClick();
        assertEquals("javascript: storySaveState(true);", shadowOf(webView).getLastLoadedUrl());
        // The page's own save link toggles the state back, so the script is told false.
        follow(details, "vrv-story://save");
        assertEquals("javascript: storySaveState(false);", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page(details, 1).findViewById(R.id.saveDetailsImage).getVisibility());
        // Saves the story again, so that Saved stories has it when the list is opened.
        page(details, 1).findViewById(R.id.saveDetailsImage).performClick();
        details.finish();

        AppDriver.tapMenuEntry(main, "Saved stories");
        AppDriver.idleUntil(() -> !AppDriver.storyTitles(main).isEmpty());
        assertEquals("[River levels rise after spring runoff]", AppDriver.storyTitles(main).toString());
        DetailsActivity saved = open(main, "River levels rise after spring runoff");
        // The saved list holds only this story, so its article screen counts "1 of 1".
        assertEquals("1 of 1", counter(saved));
        // Unsaving from inside the saved list finishes the screen, because the story no longer
        // belongs to the list it was opened from.
        page(saved, 0).findViewById(R.id.unSaveDetailsImage).performClick();
        assertTrue(saved.isFinishing());
        AppDriver.returnTo(main);
        // The saved list may refresh after the main screen resumes, so the check waits until the
        // list is empty.
        assertTrue("the unsaved story leaves the list", AppDriver.idleUntil(() -> AppDriver.storyTitles(main).isEmpty()));
    }

    @Test
    public void shareOffersTheShareAppsAndSendsTheLink() {
        // Registers one activity that answers ACTION_SEND with text/plain in the shadow package
        // manager. The share chooser then has exactly one item, at index 0.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = notes.activityInfo.processName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Share";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        DetailsActivity details = openStory("River levels rise after spring runoff");

        follow(details, "vrv-story://share");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Runs the main looper so the work posted by the dialog click starts the share intent
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(details).getNextStartedActivity();

        assertEquals("com.example.notes.Share", sent.getComponent().getClassName());
        // The shared text carries the story's link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/news/river-levels.html"));
    }

    @Test
    public void aCommentLinkOpensTheCommentsOfThatStory() {
        DetailsActivity details = openStory("River levels rise after spring runoff");

        // The comment link starts CommentsActivity, with the story's URL passed in the
        // CommentsActivity.StoryUrl extra.
        follow(details, "vrv-story://comment");
        Activity comments = AppDriver.start(shadowOf(details).getNextStartedActivity());

        assertTrue(comments instanceof CommentsActivity);
        assertEquals("Comments", AppDriver.sectionTitle(comments));
        assertEquals("https://example.com/news/river-levels.html", comments.getIntent().getStringExtra("CommentsActivity.StoryUrl"));
    }

    @Test
    public void linksInAnArticleGoByScheme() throws InterruptedException {
        DetailsActivity details = openStory("River levels rise after spring runoff");

        // A tel: link starts an intent whose data is the same tel: URI.
        assertEquals("tel:5551234", linkTarget(details, "tel:5551234").getDataString());
        assertEquals(Intent.ACTION_SENDTO, linkTarget(details, "sms:5551234").getAction());
        // A link to another story of the same site opens that story in a new article screen, not
        // in a browser.
        Intent article = linkTarget(details, "https://example.com/news/mesa-rescue.html");
        assertTrue(html(page((DetailsActivity) AppDriver.start(article), 0)).contains("Hikers rescued from the mesa after storm"));
        // A link to another host starts a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, linkTarget(details, "https://other.example.org/page.html").getAction());
        // A file-scheme link starts no activity, so the next started intent is null.
        assertNull(linkTarget(details, "file:///data/secret.html"));
        // A link of the wlappurl form with a weather path and coordinates is routed to
        // WeatherActivity.
        assertEquals(WeatherActivity.class.getName(),
                linkTarget(details, "http://wlappurl/wdtweather?latitude=35&longitude=-106").getComponent().getClassName());
    }

    @Test
    public void aWebItemPagesInsideThePagerWithBackAndForward() {
        NavigationActivity main = section("News ›", "Local", "About this app");
        DetailsActivity details = open(main, "About this app");
        // Page 2 of this section is a web item rather than a story, and it is loaded by URL
        // instead of from generated HTML.
        DetailsWebView webView = webView(page(details, 2));

        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("stubs/data/about.html"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.link_buttons_container).getVisibility());
        // Gives the shadow web view two history entries and then fires onPageFinished, so that the
        // screen re-reads whether it can go back.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("https://example.com/next.html");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/next.html");
        assertTrue(details.findViewById(R.id.button_link_back).isEnabled());
        // With history behind it, the back button calls goBack on the web view instead of leaving
        // the pager.
        details.findViewById(R.id.button_link_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void rotationKeepsTheStoryTheMediaPositionAndThePlayingVideo() {
        Intent intent = glowIntent();
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        DetailsActivity details = controller.get();
        ViewPager media = find(page(details, 2), ViewPager.class).get(0);
        media.setCurrentItem(1);
        // The pager's children need not be in position order, so the loop clicks whichever child
        // shows the video overlay. After setCurrentItem(1), that is the video item.
        for (int i = 0; i < media.getChildCount(); i++) {
            if (media.getChildAt(i).findViewById(R.id.imgVideoOverlay).getVisibility() == View.VISIBLE) {
                media.getChildAt(i).performClick();
            }
        }
        // Starting the player is asynchronous, so the check waits until its fragment appears.
        assertTrue(AppDriver.idleUntil(() -> details.getSupportFragmentManager().findFragmentByTag(VIDEO_FRAGMENT) != null));

        // "+land" adds the landscape qualifier to the current ones. configurationChange then
        // delivers the rotation through the controller.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();

        assertEquals("3 of 6", counter(details));
        assertEquals(1, find(page(details, 2), ViewPager.class).get(0).getCurrentItem());
        assertTrue(details.getVideoUrl().endsWith("clip.mp4"));
        // In landscape with a video playing, the window has the fullscreen flag set.
        assertTrue((details.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void theMediaPositionsSurviveTheSavedStateBeingParcelled() {
        Intent intent = glowIntent();
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        find(page(controller.get(), 2), ViewPager.class).get(0).setCurrentItem(1);
        Bundle state = new Bundle();
        // The saved state is written to a Parcel and read back, so anything in it that cannot be
        // parcelled fails here instead of only on a real device.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel to position 0 before Bundle.CREATOR reads it.
        parcel.setDataPosition(0);

        // A fresh activity with the same intent and the restored bundle stands for the screen the
        // system rebuilds after the process is killed.
        DetailsActivity restored = Robolectric.buildActivity(DetailsActivity.class, intent)
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();

        assertEquals("3 of 6", counter(restored));
        assertEquals(1, find(page(restored, 2), ViewPager.class).get(0).getCurrentItem());
    }

    @Test
    public void aHighlightsScreenRecreatedFromItsSavedStateStillShowsThatHighlight() {
        // In this feed the Sports list carries a highlight row titled "More from Local".
        NavigationActivity main = section("News ›", "Sports", "More from Local");
        AppDriver.tapStory(main, "More from Local");
        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        // recreate() destroys and rebuilds the activity from its saved state. The section title
        // must still name the highlighted section.
        controller.recreate();

        assertEquals("Local", AppDriver.sectionTitle(controller.get()));
    }

    // ---- the app's screens, as the user sees them

    /** The intent a tap on the third story (a photo and a video) starts. */
    static Intent glowIntent() {
        NavigationActivity main = AppDriver.startToMainScreen();
        AppDriver.tapStory(main, "Balloon festival adds a night glow on Friday");
        // Reads, without launching, the intent the tap started. The two rotation tests build their
        // own controllers from it.
        return shadowOf(main).getNextStartedActivity();
    }

    static DetailsActivity openStory(String title) {
        // Each call starts a new main screen, so every test begins from the top of the list.
        return open(AppDriver.startToMainScreen(), title);
    }

    /** Taps the story in the list and opens the article screen it starts. */
    static DetailsActivity open(Activity list, String title) {
        return AppDriver.openStory(list, title);
    }

    static ViewPager pager(DetailsActivity details) {
        return (ViewPager) details.findViewById(R.id.details_gallery_pager);
    }

    static String counter(DetailsActivity details) {
        return String.valueOf(((TextView) details.findViewById(R.id.textRight)).getText());
    }

    static View page(DetailsActivity details, int position) {
        // Pages carry the tag "page" plus their position. findViewWithTag returns null for a page
        // the pager has not attached as a child.
        return pager(details).findViewWithTag("page" + position);
    }

    static DetailsWebView webView(View page) {
        return find(page, DetailsWebView.class).get(0);
    }

    static String html(View page) {
        // Stories are rendered through loadDataWithBaseURL, so their HTML is in that call's data.
        // It is not in the last loaded URL.
        return shadowOf(webView(page)).getLastLoadDataWithBaseURL().data;
    }

    static void follow(DetailsActivity details, String url) {
        DetailsWebView webView = webView(page(details, pager(details).getCurrentItem()));
        // Calls the page's WebViewClient directly, as a tapped link would, on the page that is
        // currently shown.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Runs the work the client posted to the main looper, so any intent or dialog it causes
        // exists before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What following the link starts; taps closer than 600 ms count as one, so each waits. */
    static Intent linkTarget(DetailsActivity details, String url) throws InterruptedException {
        // 650 ms leaves 50 ms over the 600 ms window, so each link counts as a separate tap.
        Thread.sleep(650);
        follow(details, url);
        // getNextStartedActivity removes the intent it returns. It gives null when the link
        // started nothing.
        return shadowOf(details).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Gathers every TextView under the decor view, dialogs and overlays of the window
        // included, in the order AppDriver.find returns them.
        for (TextView textView : find(activity.getWindow().getDecorView(), TextView.class)) {
            texts.add(String.valueOf(textView.getText()));
        }
        return texts;
    }
}
