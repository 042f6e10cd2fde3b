/*
 * Drives the app end to end under Robolectric through AppDriver, starting at the main screen and
 * checking the story lists against the stub feed. It covers rows, thumbnails and badges in each
 * layout mode, paging and pull to refresh, and a refresh whose feed file is gone. It also covers
 * saved media, the send-your-news mail form and a highlight row opening in the details pager. A
 * class-level setup copies stubs/data to a temp directory and points the capi.feed system property
 * at the copy, so a test may delete the feed and put it back. The private helpers find the content
 * fragment by its tag, read the children of its RecyclerView, and wait with AppDriver.idleUntil;
 * open waits for a section's first page, so the row helpers read a laid-out list after it.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternNewsFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The story lists on a copy of stubs/data/feed.json, from the launcher: the three layouts, paging and pull to refresh,
 * saved videos and photos, user news and a highlighted category in the details pager.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryListJobsTest {

    /** The tests read a copy of stubs/data, so that one can take the feed away. */
    @BeforeClass
    public static void copyTheFeed() throws IOException {
        // The path is relative, so the tests must run with the module directory as working
        // directory, or listFiles returns null and the loop throws; files are copied flat into the
        // fresh temp directory.
        File data = Files.createTempDirectory("data").toFile();
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        // Set before any test starts the app; aRefreshThatFailsKeepsTheStoriesShown reads the
        // property back to delete and restore that copied file.
        System.setProperty("capi.feed", new File(data, "feed.json").getPath());
    }

    @AfterClass
    public static void forgetTheCopy() {
        // Clearing the property keeps later test classes in the same JVM from reading this copy;
        // the temp directory itself stays on disk.
        System.clearProperty("capi.feed");
    }

    @Test
    public void eachLayoutListsTitlesDatesThumbnailsAndBadges() {
        // With no layout mode set, the top section shows as the plain list, NewsListFragment, and
        // row 0 is the feed's first story.
        NavigationActivity main = AppDriver.startToMainScreen();
        assertTrue(content(main) instanceof NewsListFragment);
        View first = row(main, 0);
        assertEquals("City council approves downtown transit plan", text(first, R.id.textNews));
        assertTrue(text(first, R.id.textNewsDate).contains("2024"));
        // Thumbnails arrive asynchronously, so the test waits until row 0's ImageView holds a
        // BitmapDrawable; thumbnail gives null for any other drawable.
        AppDriver.idleUntil(() -> thumbnail(row(main, 0)) != null);
        Bitmap photo = thumbnail(first);
        // 96 by 64 matches the stub image's own size, so the bitmap came from that file.
        assertEquals(96, photo.getWidth()); // stubs/data/council.png
        assertEquals(64, photo.getHeight());
        // The first story carries no badge, so its placeholder is GONE; badge() scrolls to the
        // other two stories and reads their labels.
        assertEquals(View.GONE, first.findViewById(R.id.badgePlaceholder).getVisibility());
        assertEquals("Premium", badge(main, "State budget sets aside money for new schools"));
        assertEquals("Sponsored", badge(main, "Sponsored: summer camps open registration"));

        // The mode is set before the section opens, since the fragment type is picked on opening:
        // Local then shows as NewsPhotoCentricFragment.
        SettingsManager.getInstance().setAdminCategoryLayoutMode(SettingsManager.CategoryLayoutMode.PHOTO);
        open(main, "News ›", "Local");
        assertTrue(content(main) instanceof NewsPhotoCentricFragment);
        assertEquals("Neighbors fight to save historic theater", text(row(main, 0), R.id.textNews));
        AppDriver.idleUntil(() -> thumbnail(row(main, 0)) != null);

        SettingsManager.getInstance().setAdminCategoryLayoutMode(SettingsManager.CategoryLayoutMode.SUMMARIES);
        // Top stories is a top-level entry, so no group is opened; in SUMMARIES mode each row also
        // carries a body text.
        open(main, null, "Top stories");
        assertTrue(content(main) instanceof NewsSummariesFragment);
        assertEquals("City council approves downtown transit plan", text(row(main, 0), R.id.textNews));
        assertTrue(text(row(main, 0), R.id.body).startsWith("The city council voted 7-2"));
    }

    @Test
    public void aPlainStartShowsTheLayoutTheConfigurationNames() {
        // The category.layout property picks the layout at start without SettingsManager; the
        // finally clears it so other tests start with the default list.
        System.setProperty("category.layout", "SUMMARIES");
        try {
            assertTrue(content(AppDriver.startToMainScreen()) instanceof NewsSummariesFragment);
        } finally {
            System.clearProperty("category.layout");
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheShortLastPageAndPullingReloadsPageZero() {
        NavigationActivity main = AppDriver.startToMainScreen();
        open(main, "News ›", "Briefs"); // 23 stories
        RecyclerView list = list(main);
        // Page 0 holds 21 of the 23 Briefs stories, and the adapter adds one loading row after
        // them: 21 + 1 = 22.
        assertEquals(22, list.getAdapter().getItemCount()); // a full page of 21 and the loading row

        // Bringing the loading row at position 21 into view loads the next page: the 2 remaining
        // stories make 23 + 1 = 24 items.
        list.scrollToPosition(21);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 24);
        list.scrollToPosition(23);
        // A condition that never holds lets idleUntil run pending work until it gives up, so the
        // footer has settled before it is read.
        AppDriver.idleUntil(() -> false);
        // The last laid-out child is the footer, which shows the end text once no page is left.
        assertEquals("No more items", text(row(main, list.getChildCount() - 1), R.id.infoText));

        list.scrollToPosition(0);
        AppDriver.idleUntil(() -> false);
        // Pulling reloads from page 0, so the list drops back to 21 stories plus the loading row,
        // 22 items, and a toast reports the time.
        AppDriver.pull((SwipeRefreshLayout) main.findViewById(R.id.swipeToRefresh));
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 22);
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Up to date as of"));
    }

    @Test
    public void aRefreshThatFailsKeepsTheStoriesShown() throws Exception {
        NavigationActivity main = AppDriver.startToMainScreen();
        AppDriver.idleUntil(() -> false); // the start's loads done
        // Copied into a new list, so the comparison below checks the items from before the pull.
        List<com.garrotor.capi.ContentItem> shown = new ArrayList<>(content(main).contentItems);
        File feed = new File(System.getProperty("capi.feed"));
        // Deleting the copied feed makes the refresh fail; the finally restores it from stubs/data
        // so later tests in the class can read it.
        assertTrue(feed.delete()); // the feed can no longer be read
        try {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeToRefresh);
            AppDriver.pull(swipe);
            // The spinner must stop even on failure, the items must stay the same and the empty
            // view stays hidden.
            AppDriver.idleUntil(() -> !swipe.isRefreshing());
            assertFalse(swipe.isRefreshing());
            assertEquals(shown, content(main).contentItems);
            assertEquals("City council approves downtown transit plan", text(row(main, 0), R.id.textNews));
            assertEquals(View.GONE, main.findViewById(R.id.listEmpty).getVisibility());
        } finally {
            Files.copy(new File("stubs/data/feed.json").toPath(), feed.toPath());
        }
    }

    @Test
    public void savedVideosAndSavedPhotosListWhatWasSaved() {
        NavigationActivity main = AppDriver.startToMainScreen();
        open(main, "Multimedia ›", "Video");
        Activity details = tap(main, 0);
        // The save button is on the pager page in view, which currentPage picks by scroll
        // position.
        currentPage(details).findViewById(R.id.saveDetailsImage).performClick();
        details.finish();
        AppDriver.returnTo(main);
        open(main, null, "Saved videos");
        assertEquals(Arrays.asList("Video: The night glow from the air"), AppDriver.storyTitles(main));

        open(main, null, "Photos");
        // the save that list cells make (PatternViewHolderHelper.initViewActions)
        DetailsActivity.onSaveItemClicked(content(main).contentItems.get(1), main.getContentFragmentDisplayBlock(), null, null);
        open(main, null, "Saved photos");
        // Saved photos shows as a PatternNewsFragment holding just that one story.
        assertTrue(content(main) instanceof PatternNewsFragment);
        assertEquals("Photos: Opening day at the ballpark", content(main).contentItems.get(0).getTitle());
        assertEquals(1, list(main).getAdapter().getItemCount());
    }

    @Test
    public void userNewsHandsAStoryToTheMailAppButNotAnEmptyOne() {
        NavigationActivity main = AppDriver.startToMainScreen();
        open(main, "More ›", "Send us your news");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Robolectric resolves no activity by default; registering one for ACTION_SEND with type
        // message/rfc822 gives the form a mail app to hand the story to.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);

        ((TextView) main.findViewById(R.id.submitStoryHeadline)).setText("Owl nests on the library roof");
        // With only a headline the form refuses: no activity is started and a toast asks for both
        // fields.
        main.findViewById(R.id.submitStorySend).performClick();
        AppDriver.idleUntil(() -> false);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Please enter a headline and your story.", ShadowToast.getTextOfLatestToast());

        ((TextView) main.findViewById(R.id.submitStoryText)).setText("It has been there all week.");
        ((TextView) main.findViewById(R.id.submitStoryName)).setText("Ann Reader");
        main.findViewById(R.id.submitStorySend).performClick();
        AppDriver.idleUntil(() -> false);
        // With headline and story filled in, the intent goes to the registered component, with a
        // subject built from the headline and a text holding the story and the sender's name.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mail.app.Compose", mail.getComponent().getClassName());
        assertEquals(Arrays.asList("news@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Story submission: Owl nests on the library roof", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("It has been there all week."));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ann Reader"));
    }

    @Test
    public void aHighlightOpensItsCategoryListInTheDetailsPager() {
        NavigationActivity main = AppDriver.startToMainScreen();
        open(main, "News ›", "Sports");
        // Row 1 of Sports is a highlight of the Local category rather than a story.
        assertEquals("More from Local", text(row(main, 1), R.id.textNews)); // highlight position 2

        Activity details = tap(main, 1);
        // The category list inside the pager page loads asynchronously; the wait ends once its
        // first RecyclerView exists and has 3 rows laid out.
        AppDriver.idleUntil(() -> !find(currentPage(details), RecyclerView.class).isEmpty()
                && find(currentPage(details), RecyclerView.class).get(0).getChildCount() == 3);
        assertEquals("Local", ((TextView) details.findViewById(R.id.textLeft)).getText().toString());
        RecyclerView local = find(currentPage(details), RecyclerView.class).get(0);
        assertEquals("Neighbors fight to save historic theater", text(local.getChildAt(0), R.id.textNews));
        // The category page reuses NewsListFragment, the same list type as the main screen.
        assertTrue(((DetailsActivity) details).getSupportFragmentManager().getFragments().get(0) instanceof NewsListFragment);
    }

    // ---- helpers

    /** Chooses a menu entry, after opening its group (an entry of the menu page shown now) when one is given. */
    private static void open(NavigationActivity main, String group, String section) {
        // With a group, the first tap opens a submenu page, and the wait makes sure the section is
        // listed there before it is tapped.
        if (group != null) {
            AppDriver.tapMenuEntry(main, group);
            AppDriver.idleUntil(() -> AppDriver.menuEntries(main).contains(section));
        }
        AppDriver.tapMenuEntry(main, section);
        // Returns only once the title names the section and shown() finds its content in place.
        AppDriver.idleUntil(() -> section.equals(AppDriver.sectionTitle(main)) && shown(main, section));
    }

    /** The section's screen is in place; a list has its first page laid out. */
    private static boolean shown(NavigationActivity main, String section) {
        Object fragment = main.getSupportFragmentManager().findFragmentByTag(NavigationActivity.TAG_CONTENT_FRAGMENT);
        if (!(fragment instanceof NewsFragment)) {
            // A screen that is not a NewsFragment counts as shown once its view exists.
            return fragment != null && ((VerveFragment) fragment).getView() != null;
        }
        NewsFragment list = (NewsFragment) fragment;
        // A list counts only for the section's own display block, after a load has set lastUpdate,
        // and with rows laid out unless it has no stories; without the name check, the previous
        // section's fragment could pass.
        return section.equals(list.displayBlock.getName()) && list.lastUpdate != null
                && (list(main).getChildCount() > 0 || list.contentItems.isEmpty());
    }

    private static NewsFragment content(NavigationActivity main) {
        return (NewsFragment) main.getSupportFragmentManager().findFragmentByTag(NavigationActivity.TAG_CONTENT_FRAGMENT);
    }

    private static RecyclerView list(NavigationActivity main) {
        // Searched under news_placeholder, so a recyclerView id elsewhere in the layout is not
        // picked.
        return (RecyclerView) main.findViewById(R.id.news_placeholder).findViewById(R.id.recyclerView);
    }

    private static View row(NavigationActivity main, int index) {
        // The index counts laid-out children, not adapter positions: after scrolling, 0 is the
        // first row on screen.
        return list(main).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Bitmap thumbnail(View row) {
        ImageView image = (ImageView) row.findViewById(R.id.imgIcon);
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** The badge text on the story's row, scrolled to. */
    private static String badge(NavigationActivity main, String title) {
        // The first pass scrolls to each adapter position whose story has the title, so its row is
        // laid out; the second pass finds it among the children.
        List<com.garrotor.capi.ContentItem> items = content(main).contentItems;
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).getTitle())) {
                list(main).scrollToPosition(i);
                AppDriver.idleUntil(() -> false);
            }
        }
        for (int i = 0; i < list(main).getChildCount(); i++) {
            if (title.equals(text(row(main, i), R.id.textNews))) {
                View badge = row(main, i).findViewById(R.id.badgePlaceholder);
                // A hidden badge gives null; otherwise the first TextView inside the placeholder
                // holds the label.
                return badge.getVisibility() == View.VISIBLE ? find(badge, TextView.class).get(0).getText().toString() : null;
            }
        }
        // Fails the test with the title when no laid-out row carries it.
        throw new AssertionError("no row " + title);
    }

    /** Taps the row of the content's list and follows to the details screen it opens. */
    private static Activity tap(NavigationActivity main, int index) {
        row(main, index).performClick();
        // Under Robolectric the click only records the intent; AppDriver.start launches that
        // activity.
        Activity details = AppDriver.start(shadowOf(main).getNextStartedActivity());
        AppDriver.idleUntil(() -> false);
        return details;
    }

    /** The page of the details pager in view: the one laid out where the pager has scrolled to. */
    private static View currentPage(Activity details) {
        ViewGroup pager = (ViewGroup) details.findViewById(R.id.details_gallery_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages beside the one in view are laid out too, so the page whose left edge equals
            // the pager's scrollX is taken rather than child 0.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }
}
