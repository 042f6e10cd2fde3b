/*
 * Runs the main screen in the CSS category layout mode and checks what the flexible UI does with a
 * style sheet: colours, sizes, backgrounds, grid layout and cell types, paging and refresh, save
 * and share, search, overlay icons and remote sheet polling. A CssStubServer, started once for the
 * class, serves the sheets fetched by useSheet and by the diagnostics screen. Each swap is awaited
 * by watching the handler's sheet reference change. The rule tests at the end build CSSStyleSheet
 * objects from strings and resolve CSSRules for screen, view and label chains through the rules
 * helper, without opening any screen.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.diagnostics.CSSDiagnosticsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.ShareDialogFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cssstub.CssStubServer;

/**
 * The flexible UI's jobs on the main screen in the CSS category layout mode, with the bundled style sheet or
 * one fetched from a stand-in server; then the style sheet rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexibleUiJobsTest {

    private static final String GLOW = "Balloon festival adds a night glow on Friday";
    private static final String GLOW_VIDEO = "Video: The night glow from the air";
    /**
     * Shared by all tests; it is started before the first test and stopped after the last.
     */
    private static CssStubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new CssStubServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void cssMode() {
        // Set before each test because the mode lives in a singleton and every job test expects
        // CSS layouts.
        SettingsManager.getInstance().setAdminCategoryLayoutMode(SettingsManager.CategoryLayoutMode.CSS);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void bundledSheetLoadsOnANormalStartAndStylesTheMainScreen() {
        NavigationActivity main = AppDriver.startToMainScreen();
        TextView title = main.findViewById(R.id.textLeft);
        // Sizes in the sheet are px scaled by density, so 20px is 20 * density pixels. The bold
        // check masks the style, so a bold-italic face would also pass.
        assertEquals(0xFFF5F5F5, title.getCurrentTextColor());
        assertEquals(20 * density(), title.getTextSize(), 0.1);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle() & Typeface.BOLD);
        // The background colour is checked on the title's parent, not on the label itself.
        assertEquals(0xFF1B3A5C, ((ColorDrawable) ((View) title.getParent()).getBackground()).getColor());
        assertEquals(0xFFE8E8E8, ((ColorDrawable) list(main).getBackground()).getColor());
    }

    @Test
    public void cssSectionShowsItsStoriesInTheGridOfItsLayout() {
        // layout: 1 title-over-photo, 2 title-below-photo, 1 thumbnail-on-right, ...; inter-cell-spacing: 4px
        NavigationActivity main = AppDriver.startToMainScreen();
        RecyclerView list = list(main);
        // Two spans match the layout's widest row, which has two title-below-photo cells.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        int[] types = {0, 1, 1, 7}; // the 4th story has no photo: text-only
        for (int i = 0; i < types.length; i++) {
            assertEquals("cell " + i, types[i], list.getChildViewHolder(list.getChildAt(i)).getItemViewType());
        }
        View top = list.getChildAt(0), left = list.getChildAt(1), right = list.getChildAt(2);
        assertEquals(Color.WHITE, ((TextView) top.findViewById(R.id.textNews)).getCurrentTextColor());
        // Only the top cell hides its date; the half-width cell still shows it.
        assertEquals("display: none", View.GONE, top.findViewById(R.id.textNewsDate).getVisibility());
        assertEquals(View.VISIBLE, left.findViewById(R.id.textNewsDate).getVisibility());
        // Equal tops show that both half-width cells sit in one row.
        assertEquals(left.getTop(), right.getTop());
        // The gap between the columns is the 4px inter-cell-spacing times density; the tolerance
        // of 1 absorbs rounding.
        assertEquals("spacing between the columns", 4 * density(), right.getLeft() - left.getRight(), 1);
        // The full-width top cell is as wide as the list minus one spacing.
        assertEquals(list.getWidth() - 4 * density(), top.getWidth(), 1);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingReloadsTheFirst() {
        NavigationActivity main = AppDriver.startToMainScreen();
        open(main, "News \u203a", "Briefs");
        RecyclerView list = list(main);
        // With 21 stories on the first page the adapter holds 22 items, and position 21 is the
        // trailing cell of type 17. Scrolling to it loads the next page, giving 23 stories plus a
        // trailing cell of type 18, so the count becomes 24.
        assertEquals("after 21 stories", 17, list.getAdapter().getItemViewType(21));
        list.scrollToPosition(21);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 24);
        assertEquals("after 23 stories", 18, list.getAdapter().getItemViewType(23));

        list.scrollToPosition(0);
        // SwipeRefreshLayout only starts a pull while its child cannot scroll up, so the list must
        // be back at the top first.
        AppDriver.idleUntil(() -> !list.canScrollVertically(-1));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeToRefresh);
        AppDriver.pull(swipe);
        // The refresh ends by showing a toast, so its appearance marks completion. The count is
        // then 22 again: page 0's 21 stories plus the trailing cell.
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Up to date"));
        assertFalse(swipe.isRefreshing());
        assertEquals("page 0 again", 22, list.getAdapter().getItemCount());
    }

    @Test
    public void squarishTallAndTextOnlyTallCellsSaveUnsaveAndShare() {
        NavigationActivity main = AppDriver.startToMainScreen();
        // The sheet is swapped after the main screen opens, so the section is opened afterwards to
        // lay out cells with the new sheet.
        useSheet("squarish-tall-text-only.css");
        open(main, "News \u203a", "Local", "Top stories");
        RecyclerView list = list(main);
        List<String> titles = new ArrayList<>();
        // Each of the first three cells has its own tall cell type. In each one, saving must hide
        // the save button and show unsave.
        int[] types = {15, 11, 9};
        for (int i = 0; i < types.length; i++) {
            // cell scrolls to the position first, since a tall cell may be off screen and have no
            // holder yet.
            View cell = cell(list, i);
            assertEquals(types[i], list.getChildViewHolder(cell).getItemViewType());
            titles.add(((TextView) cell.findViewById(R.id.textNews)).getText().toString());
            assertEquals(View.GONE, cell.findViewById(R.id.btn_unsave).getVisibility());
            assertTrue(cell.findViewById(R.id.btn_save).performClick());
            assertEquals(View.GONE, cell.findViewById(R.id.btn_save).getVisibility());
            assertEquals(View.VISIBLE, cell.findViewById(R.id.btn_unsave).getVisibility());
        }
        View first = cell(list, 0);
        // Unsaving the first story leaves only the second and third saved.
        assertTrue(first.findViewById(R.id.btn_unsave).performClick());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_save).getVisibility());
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = notes.activityInfo.processName = notes.activityInfo.name = "notes.app";
        // Registers an app that accepts plain-text ACTION_SEND so the share dialog has a target.
        // The dialog fragment is looked up among the activity's fragments after the main looper
        // idles.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        assertTrue(first.findViewById(R.id.btn_share).performClick());
        idle();
        ShareDialogFragment share = (ShareDialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareDialogFragment).findFirst().orElse(null);
        assertTrue(share.getDialog().isShowing());
        share.dismiss();

        // Shows the saved stories block. Its order, third title before second, shows that the
        // newest saved story comes first.
        main.setMenuSelectedBlock("Saved stories", false, VerveApplication.getInstance().getCAPI().getMenuHierarchy());
        main.replaceContentFragment();
        AppDriver.idleUntil(() -> AppDriver.storyTitles(main).size() == 2);
        assertEquals("newest first", Arrays.asList(titles.get(2), titles.get(1)), AppDriver.storyTitles(main));
    }

    @Test
    public void onlineSearchResultsAreAppendedAfterTheContinueSearchingOnlineCell() {
        NavigationActivity main = AppDriver.startToMainScreen();
        main.findViewById(R.id.hamburger_button_menu).performClick();
        ViewPager pager = main.findViewById(R.id.menu_pager);
        // Only the pager child tagged with the current item index is the visible menu page, so
        // only its search button is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                pager.getChildAt(i).findViewById(R.id.button_search).performClick();
            }
        }
        EditText text = main.findViewById(R.id.search_text);
        text.setText("night glow");
        // The search IME action submits the query just as the keyboard's search key does.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idleUntil(() -> AppDriver.storyTitles(main).contains(GLOW));
        RecyclerView list = list(main);
        // The last laid-out child is the continue-online cell, view type 19, whose label sits in
        // the date field. Clicking it adds online results such as the video story.
        View online = list.getChildAt(list.getChildCount() - 1);
        assertEquals(19, list.getChildViewHolder(online).getItemViewType());
        assertEquals("Continue searching online…", ((TextView) online.findViewById(R.id.textNewsDate)).getText().toString());
        assertTrue(online.performClick());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.storyTitles(main).contains(GLOW_VIDEO)));
    }

    @Test
    public void overlayIconsArePlacedAndSizedByOriginOffsetAndSize() {
        NavigationActivity main = AppDriver.startToMainScreen();
        useSheet("video-overlay-bottom-left.css");
        open(main, "News \u203a", "Local", "Top stories");
        // The overlay is whichever other ImageView shares a frame with the third cell's image.
        View image = cell(list(main), 2).findViewById(R.id.imgIcon);
        ViewGroup frame = (ViewGroup) image.getParent();
        View overlay = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) != image && frame.getChildAt(i) instanceof ImageView) {
                overlay = frame.getChildAt(i);
            }
        }
        assertNotNull("the video's play icon", overlay);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        // The sheet's origin becomes the gravity, its offset the margins, and its size the width
        // and height. Each px value is multiplied by density and rounded; for example, 6px at
        // density 2 becomes a margin of 12.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
        assertEquals(Math.round(6 * density()), params.leftMargin);
        assertEquals(Math.round(4 * density()), params.topMargin);
        assertEquals(Math.round(40 * density()), params.width);
        assertEquals(Math.round(30 * density()), params.height);
    }

    @Test
    public void cellsOfAnUnknownTypeShowAsTextOnly() {
        NavigationActivity main = AppDriver.startToMainScreen();
        useSheet("unknown-cells.css");
        open(main, "News \u203a", "Local", "Top stories");
        RecyclerView list = list(main);
        // A cell type the code does not know gets a TextOnlyViewHolder but still keeps its place
        // in the layout, beside the second cell.
        assertTrue(list.getChildViewHolder(list.getChildAt(0)) instanceof TextOnlyViewHolder);
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
        assertEquals("City council approves downtown transit plan", ((TextView) list.getChildAt(0).findViewById(R.id.textNews)).getText().toString());
    }

    @Test
    public void diagnosticsScreenFetchesARemoteSheetOnceOrKeepsPollingIt() {
        NavigationActivity main = AppDriver.startToMainScreen();
        String url = server.getUrl("green-section-title.css");
        // Counting requests from here isolates this test's fetch from those of earlier tests on
        // the shared server.
        int before = server.getRequestCount();
        CSSDiagnosticsActivity diagnostics = (CSSDiagnosticsActivity) AppDriver.start(new Intent(main, CSSDiagnosticsActivity.class));
        ((EditText) diagnostics.findViewById(R.id.css_url)).setText(url);
        ((EditText) diagnostics.findViewById(R.id.css_refresh_time)).setText("1");
        assertTrue(diagnostics.findViewById(R.id.button_refresh).performClick());
        AppDriver.idleUntil(() -> server.getRequestCount() > before);
        idle();
        assertEquals(url, SettingsManager.getInstance().getCSSDiagnosticsUrl());
        assertEquals("1", SettingsManager.getInstance().getCSSDiagnosticsRefreshTime());
        // The sheet was fetched and its URL and interval saved, but the screen already open keeps
        // its old title colour.
        assertEquals("not yet on the open screen", 0xFFF5F5F5, ((TextView) main.findViewById(R.id.textLeft)).getCurrentTextColor());

        assertTrue(diagnostics.findViewById(R.id.button_polling).performClick());
        // While polling runs, the handler reports an auto refresh in progress and the one-off
        // refresh button is disabled.
        assertTrue(handler().isAutoRefreshInProgress());
        assertFalse(diagnostics.findViewById(R.id.button_refresh).isEnabled());
        int first = server.getRequestCount();
        // Advances the main looper clock by 1.1 seconds at a time, at most six times, until at
        // least two more requests arrive at the one-second interval.
        for (int i = 0; i < 6 && server.getRequestCount() < first + 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            AppDriver.idleUntil(() -> false);
        }
        assertTrue("polled every second", server.getRequestCount() >= first + 2);
        // A second click on the polling button stops polling.
        assertTrue(diagnostics.findViewById(R.id.button_polling).performClick());
        assertFalse(handler().isAutoRefreshInProgress());
        diagnostics.finish();

        AppDriver.returnTo(main);
        open(main, "News \u203a", "Local");
        // A section opened after returning uses the fetched sheet: green title text in a bold
        // serif face.
        assertEquals("the next screen", 0xFF00FF00, ((TextView) main.findViewById(R.id.textLeft)).getCurrentTextColor());
        assertEquals("its font family in its font style", new ShadowTypeface.FontDesc("serif", Typeface.BOLD),
                shadowOf(((TextView) main.findViewById(R.id.textLeft)).getTypeface()).getFontDescription());
    }

    @Test
    public void pollingEveryFewWeeksFetchesOnceThenWaits() {
        NavigationActivity main = AppDriver.startToMainScreen();
        CSSDiagnosticsActivity diagnostics = (CSSDiagnosticsActivity) AppDriver.start(new Intent(main, CSSDiagnosticsActivity.class));
        ((EditText) diagnostics.findViewById(R.id.css_url)).setText(server.getUrl("green-section-title.css"));
        ((EditText) diagnostics.findViewById(R.id.css_refresh_time)).setText("2200000"); // 25 days
        int before = server.getRequestCount();
        assertTrue(diagnostics.findViewById(R.id.button_polling).performClick());
        // With a 25-day interval the second request should never come, so the wait returns without
        // it and exactly one fetch is counted.
        AppDriver.idleUntil(() -> server.getRequestCount() > before + 1);
        assertEquals(before + 1, server.getRequestCount());
        assertTrue(diagnostics.findViewById(R.id.button_polling).performClick());
    }

    /** The list's pattern handler (with its section's attributes) is current again when the list is back in front. */
    @Test
    public void aListBackInFrontKeepsTheStylesOfItsSection() {
        NavigationActivity main = AppDriver.startToMainScreen();
        useSheet("red-top-stories-titles.css");
        AppDriver.returnTo(main);
        RecyclerView list = list(main);
        // Rebinding after returnTo restyles the cells with the section attributes now current, so
        // the second child must show the red title.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0xFFFF0000, ((TextView) list.getChildAt(1).findViewById(R.id.textNews)).getCurrentTextColor());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void selectorsMatchDescendantsAndTheMoreSpecificThenTheLaterRuleWinsWithInheritance() {
        // Each rule sets a distinct colour, so the winning rule can be read off the resolved
        // value.
        CSSStyleSheet sheet = sheet("label.title { color: #000001; }\n"
                + "view.cell label.title { color: #000002; }\n"
                + "label.title { color: #000003; }\n"
                + "screen.section { color: #000004; background-color: #000005; font-size: 9px; }\n"
                + "screen.section[contentType=video] view.cell label.title { color: #000006; }\n"
                + "view.other label { color: #000007; }\n"
                + "IMAGEVIEW.icon { tint-color: #000008; }\n"
                + "label.title { color: nonsense; }");
        // view.cell label.title, with two classes and two kinds, beats the later but less specific
        // label.title.
        assertEquals("a class and kind more than the later label.title", 0xFF000002, (int) rules(sheet, null, "cell", "title").getColor());
        // In a box view the view.cell rule does not match, so the equal label.title rules tie and
        // the later #000003 wins. The invalid value in the last rule does not override it.
        assertEquals("equal specificity: the later", 0xFF000003, (int) rules(sheet, null, "box", "title").getColor());
        HashMap<String, String> video = new HashMap<>();
        video.put("contentType", "video");
        // The attribute selector on the screen makes this rule more specific than view.cell
        // label.title.
        assertEquals("an attribute adds specificity", 0xFF000006, (int) rules(sheet, video, "cell", "title").getColor());
        CSSRules body = rules(sheet, null, "cell", "body");
        // No rule names label.body, so its colour and font size come from screen.section, while
        // its background colour does not carry over.
        assertEquals("colour and size inherited from the screen", 0xFF000004, (int) body.getColor());
        assertEquals(9f, body.getFontSize(), 0);
        assertNull("background not inherited", body.getBackgroundColor());
        // IMAGEVIEW in upper case still matches an image view element.
        assertEquals("kinds ignore case", 0xFF000008, (int) new CSSRules.Builder(sheet, null).addScreen("section")
                .addImageView("icon").build(context()).getTintColor());
    }

    @Test
    public void mediaRulesApplyOnlyWhileTheScreenWidthIsWithinTheirBounds() {
        CSSStyleSheet sheet = sheet("label.a { color: #000001; }\n"
                + "@media (min-width: 600px) { label.a { color: #000002; } }\n"
                + "@media (max-width: 400px) { label.a { font-size: 11px; } }");
        // Qualifiers set the screen width in dp. At 320 the 400px maximum applies the font size;
        // at 700 the 600px minimum applies the colour.
        RuntimeEnvironment.setQualifiers("w320dp-h480dp");
        CSSRules narrow = rules(sheet, null, "cell", "a");
        assertEquals(0xFF000001, (int) narrow.getColor());
        assertEquals(11f, narrow.getFontSize(), 0);
        RuntimeEnvironment.setQualifiers("w700dp-h480dp");
        CSSRules wide = rules(sheet, null, "cell", "a");
        assertEquals(0xFF000002, (int) wide.getColor());
        // Outside its bounds the max-width rule leaves the font size unset.
        assertNull(wide.getFontSize());
    }

    @Test
    public void rulesForAnElementChainAreNeverNull() {
        // Null, empty, malformed and non-matching sheets all still yield a rules object with zero
        // set properties.
        for (CSSStyleSheet sheet : new CSSStyleSheet[] {sheet(null), sheet(""), sheet("}{ label { color"), sheet("label.x { color: red; }")}) {
            CSSRules rules = rules(sheet, null, "cell", "title");
            assertNotNull(rules);
            assertEquals(0, rules.numberOfSetProperties());
        }
    }

    @Test
    public void layoutReadsIntoRowsOfColumnsOfKnownCellTypes() {
        // Without classes, rules resolves screen.section itself.
        CSSRules rules = rules(sheet("screen.section { layout: 2 title-below-photo, text-only,3 no-such-cell, 0 photo-only, 1 photo only; }"), null);
        // 2 title-below-photo, text-only with a count of 1, and 3 no-such-cell remain. The 0-count
        // entry and the space-separated "photo only" are dropped.
        assertEquals("[2 title-below-photo, 1 text-only, 3 no-such-cell]", rules.getLayout().getRows().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static FlexibleUiHandler handler() {
        return VerveApplication.getInstance().getFlexibleUiHandler();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static float density() {
        return context().getResources().getDisplayMetrics().density;
    }

    private static CSSStyleSheet sheet(String css) {
        return new CSSStyleSheet(context(), css);
    }

    /** The rules of label.(last) in view.(others) in screen.section. */
    private static CSSRules rules(CSSStyleSheet sheet, HashMap<String, String> attrs, String... classes) {
        // Every chain starts at screen.section; all classes but the last become views and the last
        // a label. So rules(sheet, a, "cell", "title") resolves view.cell label.title.
        CSSRules.Builder builder = new CSSRules.Builder(sheet, attrs).addScreen("section");
        for (int i = 0; i < classes.length; i++) {
            if (i < classes.length - 1) {
                builder.addView(classes[i]);
            } else {
                builder.addLabel(classes[i]);
            }
        }
        return builder.build(context());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app fetches a sheet of stubs/data/css from the stand-in server as the diagnostics screen does; it replaces the style sheet. */
    private static void useSheet(String name) {
        CSSStyleSheet before = handler().getStyleSheet();
        handler().diagnosticsRefresh(server.getUrl(name));
        // A change of the handler's sheet reference marks the fetched sheet as installed.
        assertTrue(AppDriver.idleUntil(() -> handler().getStyleSheet() != before));
    }

    /** Taps the menu entries in turn, then waits for the section's stories. */
    private static void open(NavigationActivity main, String... entries) {
        for (String entry : entries) {
            AppDriver.tapMenuEntry(main, entry);
        }
        // The last entry names the section whose title and non-empty story list the wait expects.
        String section = entries[entries.length - 1];
        AppDriver.idleUntil(() -> section.equals(AppDriver.sectionTitle(main)) && !AppDriver.storyTitles(main).isEmpty());
    }

    private static RecyclerView list(NavigationActivity main) {
        // The list is the first RecyclerView found depth-first under the news placeholder.
        return find(main.findViewById(R.id.news_placeholder));
    }

    /** The laid-out cell of the position, scrolled to. */
    private static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // A view that is not a group ends the loop at once and yields null; otherwise children are
        // searched in order and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
