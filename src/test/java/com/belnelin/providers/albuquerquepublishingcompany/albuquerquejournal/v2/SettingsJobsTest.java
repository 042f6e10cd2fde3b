/*
 * Drives the settings screen, the rate-app prompt and story sharing under Robolectric, then checks
 * what they produce: rows, dialogs, started intents and values stored in SettingsManager. A system
 * property set once for the class names RecordingHandler as the page-view handler. Its static
 * event list is cleared before each test, so each test sees only its own reports. Most tests reach
 * settings through openSettings, which taps the main screen's settings button and builds
 * SettingsActivity from the captured intent. Rows are found by matching a prefix of their joined
 * texts, and flows that end with CODE_RESTART_APP are followed back through the splash screen by
 * restartedBySettings.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ShareManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.VervePageViewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.diagnostics.EventLoggerActivity;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.Verve;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weatherstub.WeatherStubServer;

/** The settings screen's jobs from the menu's settings button, the rate-app prompt and sharing a story. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Used both as the list item to pick in the edition dialog and as the text the Edition row
     * must then show.
     */
    private static final String WEST = "West Side edition";

    /** The app's page-view handler for the content SDK, also keeping the rate-app and share events the app's handlers drop. */
    public static class RecordingHandler extends VervePageViewHandler {
        /**
         * Static because the tests never hold the handler instance; init stores the api here so
         * its getReports can be counted afterwards.
         */
        static Verve verve;
        /**
         * Shared by every test in the class; clearEvents empties it before each one, so tests can
         * compare the whole list.
         */
        public static final List<String> events = new ArrayList<>();

        @Override
        public void init(Application context, Verve api) {
            // The superclass runs first so the app's own page-view handling still happens; the
            // handler only adds the remembered api.
            super.init(context, api);
            verve = api;
        }

        @Override
        public void reportRateApp(RateAppAction action) {
            // Gives entries such as "rateApp POSITIVE" for the Rate Now button.
            events.add("rateApp " + action);
        }

        @Override
        public void reportShare(DisplayBlock displayBlock, ContentItem contentItem, String channel) {
            // Records the story's guid and the chosen app's label, for example "share w1 Chirp".
            events.add("share " + contentItem.getGuid() + " " + channel);
        }
    }

    /**
     * Set by openSettings; restartedBySettings sends the settings result back to this activity.
     */
    private NavigationActivity main;
    /**
     * The intent that started settings for result, kept so receiveResult can match it to that
     * request.
     */
    private Intent settingsIntent;
    /**
     * Kept so tests can move the open settings screen through pause, stop, restart and resume.
     */
    private ActivityController<SettingsActivity> controller;

    @BeforeClass
    public static void recordReports() {
        // Set before any activity in the class starts, so the app picks up RecordingHandler as its
        // page-view handler.
        System.setProperty("pageview.handlers", RecordingHandler.class.getName());
    }

    @AfterClass
    public static void stopRecording() {
        // Cleared so later test classes get the app's usual handlers.
        System.clearProperty("pageview.handlers");
    }

    @Before
    public void clearEvents() {
        RecordingHandler.events.clear();
    }

    private SettingsActivity openSettings() {
        return openSettings(AppDriver.startToMainScreen());
    }

    /** The menu's settings button on the main screen. */
    private SettingsActivity openSettings(NavigationActivity from) {
        main = from;
        // The settings button starts SettingsActivity for a result instead of building it, so the
        // test builds it from the captured intent.
        main.findViewById(R.id.button_settings).performClick();
        settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Removes the same start from the plain started-activity queue, so a later started(main)
        // returns the next intent and not the settings one.
        shadowOf(main).getNextStartedActivity();
        // setup() moves the activity through create, start and resume, so the first resume has
        // already run when this returns.
        controller = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        // Runs the work the screen posted during setup, such as filling its rows.
        idle();
        return controller.get();
    }

    /** The edition picked in the settings, followed through the splash screen to the main screen. */
    private NavigationActivity chooseEdition(String name) {
        SettingsActivity settings = openSettings();
        tap(row(settings, "Edition"));
        // ProgressDialog is a subclass of AlertDialog, so the latest dialog can be a loading
        // spinner at first; waits until the edition list has replaced it.
        AppDriver.idleUntil(() -> dialog() != null && !(dialog() instanceof ProgressDialog));
        assertEquals(Arrays.asList("Main edition", WEST), items(dialog()));
        // Position 0 is checked because Main edition is the current edition before any change.
        assertEquals(0, dialog().getListView().getCheckedItemPosition());
        // Finds the row by label, so WEST gives index 1 in the list checked above.
        shadowOf(dialog()).clickOnItem(items(dialog()).indexOf(name));
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming a new edition closes settings, and the app then restarts.
        assertTrue(settings.isFinishing());
        return restartedBySettings(settings);
    }

    /** The main screen back from settings that finished with CODE_RESTART_APP, through the splash screen. */
    private NavigationActivity restartedBySettings(SettingsActivity settings) {
        assertEquals(SettingsActivity.CODE_RESTART_APP, shadowOf(settings).getResultCode());
        // Hands the restart code back to the main screen, which reacts by starting the splash
        // screen.
        shadowOf(main).receiveResult(settingsIntent, SettingsActivity.CODE_RESTART_APP, null);
        AppDriver.returnTo(main);
        // Follows the main screen's next started activity, which must be the splash screen.
        Activity splash = AppDriver.follow(main);
        assertTrue(splash instanceof SplashActivity);
        NavigationActivity restarted = (NavigationActivity) AppDriver.follow(splash);
        // The restarted main screen loads its feed asynchronously, so this waits for at least one
        // story title.
        AppDriver.idleUntil(() -> !AppDriver.storyTitles(restarted).isEmpty());
        return restarted;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so clicks and posted UI work take
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row's texts, " | " between them. */
    private static List<String> rows(Activity settings) {
        // One entry per direct child of settingsContainer, in screen order.
        List<String> rows = new ArrayList<>();
        ViewGroup container = settings.findViewById(R.id.settingsContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(texts(container.getChildAt(i)));
        }
        return rows;
    }

    private static String texts(View view) {
        // Button and EditText extend TextView, so their texts count too; a TextView returns its
        // text even when it is empty.
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        List<String> texts = new ArrayList<>();
        // Views that are neither TextView nor ViewGroup skip the loop and yield "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty child texts are dropped, so a row holding "Auto play videos on Wi-Fi", "OFF"
            // and "ON" yields "Auto play videos on Wi-Fi | OFF | ON" with no stray separators.
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" | ", texts);
    }

    /** The rows whose text starts so, in screen order. */
    private static List<View> rows(Activity settings, String start) {
        List<View> found = new ArrayList<>();
        ViewGroup container = settings.findViewById(R.id.settingsContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            // A prefix match, so "" matches every row; the toggle test relies on this to walk all
            // rows.
            if (texts(container.getChildAt(i)).startsWith(start)) {
                found.add(container.getChildAt(i));
            }
        }
        // On failure the message lists every row's text, to show what the screen actually had.
        assertFalse("no row " + start + " in " + rows(settings), found.isEmpty());
        return found;
    }

    private static View row(Activity settings, String start) {
        // Takes the first match in screen order; the rows it searches are never empty, because
        // rows asserts at least one.
        return rows(settings, start).get(0);
    }

    /** A tap; the settings screen ignores a tap within 600 ms of the one before. */
    private static void tap(View view) {
        try {
            // Waits 650 ms, 50 ms past the ignore window, so taps made one after another are each
            // accepted.
            Thread.sleep(650);
        } catch (InterruptedException e) {
            // The interrupt ends the test with an unchecked exception, because the callers do not
            // declare InterruptedException.
            throw new IllegalStateException(e);
        }
        view.performClick();
        idle();
    }

    private static AlertDialog dialog() {
        // The most recently created alert dialog; a later dialog replaces an earlier one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        // getButton only returns a button once the dialog is showing, which is why this works on
        // the latest dialog.
        dialog().getButton(button).performClick();
        idle();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Chooser lists hold ResolveInfo entries whose label was set by apps(); other lists,
            // such as editions or text sizes, hold plain values read through toString.
            items.add(item instanceof ResolveInfo ? ((ResolveInfo) item).nonLocalizedLabel.toString() : item.toString());
        }
        return items;
    }

    /** Apps (label, package, ...) that answer the intent. */
    private static void apps(Intent intent, String... labelsAndPackages) {
        // Reads the arguments in pairs; an odd count makes the last labelsAndPackages[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < labelsAndPackages.length; i += 2) {
            ResolveInfo app = new ResolveInfo();
            app.nonLocalizedLabel = labelsAndPackages[i];
            app.activityInfo = new ActivityInfo();
            app.activityInfo.name = "Main";
            // The process name is set to the package name.
            app.activityInfo.packageName = app.activityInfo.processName = labelsAndPackages[i + 1];
            // Registers the app with the shadow package manager, so the app's queries for this
            // intent return it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
        }
    }

    private static void mailApps(String... labelsAndPackages) {
        // Mail apps are the ones answering ACTION_SEND with the message/rfc822 type.
        apps(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), labelsAndPackages);
    }

    private static Intent started(Activity activity) {
        // Pops the next intent the activity started; it is null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The story's web view, opened from the main screen's list. */
    private static WebView openStory(NavigationActivity main, String title) {
        // The first WebView in the story screen's window.
        return AppDriver.find(AppDriver.openStory(main, title).getWindow().getDecorView(), WebView.class).get(0);
    }

    private static int shown(View onOff) {
        // Reports the drawable resource the view's background was created from, so tests can
        // compare it with R.drawable.settings_btn_on.
        return shadowOf(onOff.getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsListTheirRowsOnEveryResumeAndReportTheSettingsPageView() {
        SettingsActivity settings = openSettings();
        // Each entry is a row's child texts joined by " | "; headers such as News have a single
        // text.
        List<String> expected = Arrays.asList("Text Size | Normal", "Auto play videos on Wi-Fi | OFF | ON", "News", "Edition | Main edition",
                "Recommend", "Contact Support", "About", "Privacy Policy", "Terms of Use", "Reset");
        assertEquals(expected, rows(settings));

        // A second resume must rebuild the same rows rather than adding duplicates.
        controller.pause().resume();

        assertEquals(expected, rows(settings));
        // Two reports: one from the resume in setup() and one from the resume just above.
        assertEquals(2, RecordingHandler.verve.getReports().stream().filter("customView guid=null block=1 partnerModule=2"::equals).count());
    }

    @Test
    public void textSizePickedInTheDialogIsStoredAndTheArticleUsesIt() {
        SettingsActivity settings = openSettings();
        tap(row(settings, "Text Size"));
        assertEquals(Arrays.asList("Small", "Normal", "Large", "Extra Large"), items(dialog()));
        // Position 1, Normal, is checked because the font size is still the default.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        // Item 3 is Extra Large.
        shadowOf(dialog()).clickOnItem(3);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Text Size | Extra Large", rows(settings).get(0));
        // Closing settings leaves main on top, so the story opened next reads the new size.
        settings.findViewById(R.id.button_close).performClick();

        // Extra Large shows as a default web font size of 21.
        assertEquals(21, openStory(main, "City council approves downtown transit plan").getSettings().getDefaultFontSize());
    }

    @Test
    public void autoPlayAndEachProvidersUnitsToggleAndACancelledPlacePickerLeavesNoProgressDialog() throws Exception {
        // A local weather server is started so the West Side edition's weather rows have an
        // endpoint to load from.
        WeatherStubServer server = new WeatherStubServer();
        server.start();
        try {
            // Set before the edition is chosen, because the restart through the splash screen
            // happens inside chooseEdition.
            System.setProperty("wdt.endpoint", server.getWdtEndpoint());
            SettingsActivity settings = openSettings(chooseEdition(WEST));
            List<View> onOff = new ArrayList<>();
            // Walks every row and taps each on/off button once, in screen order.
            for (View row : rows(settings, "")) {
                if (row.findViewById(R.id.buttonOnOff) != null) {
                    onOff.add(row.findViewById(R.id.buttonOnOff));
                    tap(row.findViewById(R.id.buttonOnOff));
                }
            }
            SettingsManager stored = SettingsManager.getInstance();
            // One tap each turns auto play on and switches all three weather providers' units mode
            // from its default to 1.
            assertEquals(Arrays.asList(true, 1, 1, 1), Arrays.asList(stored.isAutoPlayVideos(), stored.getAccuWeatherUnitsMode(), stored.getWsiWeatherUnitsMode(), stored.getWDTWeatherUnitsMode()));
            // The fourth button found must show its on image after its single tap.
            assertEquals(R.drawable.settings_btn_on, shown(onOff.get(3)));

            // The third Location row, which starts a place picker for result.
            tap(rows(settings, "Location").get(2));
            // Answers the picker with RESULT_CANCELED, as if the user backed out.
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            // The round trip through stop and restart re-runs the screen's resume path after the
            // cancelled pick.
            controller.pause().stop().restart().resume();
            // Advances the paused clock by 600 ms, letting delayed work from the resume run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertFalse("a cancelled picker leaves no progress dialog", dialog().isShowing());
        } finally {
            // The server is stopped and the property cleared even when an assertion fails, so
            // later tests do not see them.
            server.stop();
            System.clearProperty("wdt.endpoint");
        }
    }

    @Test
    public void anotherEditionReRegistersThroughTheSplashScreenAndItsFeedShows() {
        NavigationActivity edition = chooseEdition(WEST);

        // The West Side feed lists exactly these two stories, in this order.
        assertEquals(Arrays.asList("West Side library reopens after remodel", "Farmers market returns to the mesa"), AppDriver.storyTitles(edition));
        // The setting is kept across the restart, so opening settings again shows the new edition.
        assertEquals("Edition | " + WEST, texts(row(openSettings(edition), "Edition")));
    }

    @Test
    public void recommendOpensTheOnlyMailAppAtOnceAndContactSupportWritesToSupport() {
        SettingsActivity settings = openSettings();
        // With exactly one mail app installed, Recommend launches it directly without showing a
        // chooser.
        mailApps("Mail", "com.example.mail");

        tap(row(settings, "Recommend"));
        Intent mail = started(settings);
        assertEquals("com.example.mail", mail.getComponent().getPackageName());
        assertEquals("Try the News app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I am reading the news with the News app. Get it here: " + VerveUtils.getStoreUrl(settings), mail.getStringExtra(Intent.EXTRA_TEXT));
        // A recommendation goes to no preset recipient.
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(row(settings, "Contact Support"));
        Intent support = started(settings);
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        // Contact Support uses a mailto address instead of the mail-app lookup.
        assertEquals("mailto:support@example.com", support.getDataString());
    }

    @Test
    public void eMailWithoutAMailAppTellsSoAndWithSeveralOffersThemWithTheRecipientsSplit() {
        SettingsActivity settings = openSettings();
        tap(row(settings, "Recommend"));
        // No mail app has been registered yet, so Recommend shows this message instead of starting
        // anything.
        assertEquals("There are no apps configured to send emails.", shadowOf(dialog()).getMessage());
        // With activity checking on, starting an intent that nothing answers throws
        // ActivityNotFoundException; Contact Support must handle that and show the same message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(row(settings, "Contact Support"));
        assertEquals("There are no apps configured to send emails.", shadowOf(dialog()).getMessage());
        // Turned back off so the later starts in this test are recorded without needing a matching
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        mailApps("Mail", "com.example.mail", "Post", "com.example.post");
        // Calls the share manager directly with two recipients separated by a semicolon; with two
        // mail apps registered, a chooser appears.
        ShareManager.getInstance().sendEmail(settings.getSupportFragmentManager(), "a@example.com;b@example.com", "Hello", "Body", null, "Send with");
        idle();
        assertEquals(Arrays.asList("Mail", "Post"), items(dialog()));
        // Item 1 is Post.
        shadowOf(dialog()).clickOnItem(1);

        Intent mail = started(settings);
        assertEquals("com.example.post", mail.getComponent().getPackageName());
        // The semicolon-separated string arrives split into two EXTRA_EMAIL entries.
        assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void privacyAndLegalRowsOpenTheBrowserAndAboutShowsTheAppsNameAndVersion() {
        SettingsActivity settings = openSettings();
        tap(row(settings, "Privacy Policy"));
        Intent privacy = started(settings);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Both legal rows open their page with ACTION_VIEW, leaving it to whatever app handles the
        // link.
        assertEquals(Uri.parse("https://example.com/privacy.html"), privacy.getData());
        tap(row(settings, "Terms of Use"));
        assertEquals(Uri.parse("https://example.com/terms.html"), started(settings).getData());

        tap(row(settings, "About"));
        // Starts the About screen from the intent that settings started.
        Activity about = AppDriver.start(started(settings));
        assertTrue(about instanceof SettingsAboutActivity);
        // Joins every text under the content view, so the title, app name and version must appear
        // in this order.
        assertEquals("About | News | Version 1.0", texts(about.findViewById(android.R.id.content)));
    }

    @Test
    public void resetAsksFirstThenClearsTheSettingsAndRestartsThroughTheSplashScreen() {
        // A non-default size, so the reset is visible afterwards.
        SettingsManager.getInstance().setFontSize(SettingsManager.FontSize.LARGE);
        SettingsActivity settings = openSettings();
        tap(row(settings, "Reset"));
        assertEquals("Reset all settings and saved stories?", shadowOf(dialog()).getMessage());
        // Cancelling must leave the screen open and the stored size unchanged.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(settings.isFinishing());
        assertEquals(SettingsManager.FontSize.LARGE, SettingsManager.getInstance().getFontSize());

        tap(row(settings, "Reset"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsManager.FontSize.NORMAL, SettingsManager.getInstance().getFontSize());
        // Reset also starts the service with the request_configuration action.
        assertEquals("request_configuration", shadowOf(settings).getNextStartedService().getAction());
        assertTrue(settings.isFinishing());
        // The restarted main screen shows the configured main feed again.
        assertTrue(AppDriver.storyTitles(restartedBySettings(settings)).contains("City council approves downtown transit plan"));
    }

    @Test
    @Config(qualifiers = "260dpi")
    public void adminRowsShowTheDeviceAndChangeTheLayoutTheAdLocationAndTheToggles() {
        // Opened by link before the config link; its effect on the settings screen is not checked
        // directly.
        AppDriver.openLink("eventlog");
        SettingsActivity settings = openSettings(AppDriver.openLink("config?endpoint=https://config.example.com"));
        List<String> rows = rows(settings);
        // The four rows from the Admin header down, wherever that header falls in the list.
        assertEquals(Arrays.asList("Admin", "Device Type | Phone", "Device Size | normal & 260dpi", "Category Layout | Thumbnails"),
                rows.subList(rows.indexOf("Admin"), rows.indexOf("Admin") + 4));

        tap(row(settings, "Ad Location"));
        List<EditText> fields = AppDriver.find(dialog().getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("35.08449");
        fields.get(1).setText("-106.6504");
        press(AlertDialog.BUTTON_POSITIVE);
        // The entered 35.08449 and -106.6504 are shown as 35.084 and -106.65.
        assertEquals("Ad Location | 35.084, -106.65", texts(row(settings, "Ad Location")));

        for (String toggle : new String[] {"Ad Feedback", "Ad Geofence Diagnostic", "Use Native Player"}) {
            tap(row(settings, toggle).findViewById(R.id.buttonOnOff));
            // The toggle's name is the failure message, so a failing toggle is named in the
            // report.
            assertEquals(toggle, R.drawable.settings_btn_on, shown(row(settings, toggle).findViewById(R.id.buttonOnOff)));
        }
        // Two of the three toggles are also checked in SettingsManager.
        assertTrue(SettingsManager.getInstance().getAdminAdFeedback() && SettingsManager.getInstance().getUseNativePlayer());

        tap(row(settings, "Event Logs"));
        assertEquals(EventLoggerActivity.class.getName(), started(settings).getComponent().getClassName());
        tap(row(settings, "Configuration Endpoint"));
        assertEquals("request_configuration", shadowOf(settings).getNextStartedService().getAction());

        // Picking item 1 switches the category layout to PHOTO.
        tap(row(settings, "Category Layout"));
        shadowOf(dialog()).clickOnItem(1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsManager.CategoryLayoutMode.PHOTO, SettingsManager.getInstance().getCategoryLayoutMode());
        Intent restart = started(settings);
        assertEquals(NavigationActivity.class.getName(), restart.getComponent().getClassName());
        // The layout change restarts NavigationActivity with exactly these two flags, clearing the
        // activities above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }

    @Test
    public void qaPreviewOnShowsThePreviewFeedsStoriesAndOffRestoresTheConfiguredOnes() {
        Activity qa = AppDriver.follow(AppDriver.openLink("qapreview"));
        // Points QA preview at the West Side feed stub, so the preview's first story differs from
        // the configured feed's first story.
        AppDriver.find(qa.findViewById(android.R.id.content), EditText.class).get(0).setText("stubs/data/feed-westside.json");
        NavigationActivity preview = switchQaPreview(qa, "Turn QA Preview On");
        assertEquals("West Side library reopens after remodel", AppDriver.storyTitles(preview).get(0));

        SettingsActivity settings = openSettings(preview);
        tap(row(settings, "QA Preview Settings"));
        // QA Preview Settings starts the same QA screen, whose button now offers to turn the
        // preview off.
        NavigationActivity configured = switchQaPreview(AppDriver.start(started(settings)), "Turn QA Preview Off");
        assertEquals("City council approves downtown transit plan", AppDriver.storyTitles(configured).get(0));
    }

    /** Taps the QA preview screen's button, which shows the label, and follows the app through the splash screen. */
    private static NavigationActivity switchQaPreview(Activity qa, String label) {
        Button button = AppDriver.find(qa.findViewById(android.R.id.content), Button.class).get(0);
        // The label shows which way the button will switch, so a mismatch means the preview is not
        // in the expected state.
        assertEquals(label, String.valueOf(button.getText()));
        button.performClick();
        // Follows the app from the QA screen back to a main screen after it restarts.
        return AppDriver.toMainScreen(qa);
    }

    @Test
    public void rateAppPromptComesAfterTheSessionsAndDaysAndRateNowOpensTheStore() {
        // Eight days since install, together with the four sessions below, is enough for the
        // prompt to appear on the next start.
        SettingsManager.getInstance().setRateAppInstallDate(System.currentTimeMillis() - Duration.ofDays(8).toMillis());
        for (int i = 0; i < 4; i++) {
            SettingsManager.getInstance().incrementRateAppSessions();
        }
        main = AppDriver.startToMainScreen();
        // The prompt is a fragment tagged "RateApp" on the main screen.
        ViewGroup prompt = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("RateApp").getView();
        assertEquals("Enjoying the app? Please take a moment to rate it. | Rate Now | Later | No, Thanks", texts(prompt));

        ((ViewGroup) prompt.findViewById(R.id.contentView)).getChildAt(0).performClick();
        idle();

        Intent store = started(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(VerveUtils.getStoreUrl(main), store.getDataString());
        // Only the positive choice is reported; the events list was emptied before the test.
        assertEquals(Arrays.asList("rateApp POSITIVE"), RecordingHandler.events);
        // The prompt is marked as shown, so it is not offered again.
        assertTrue(SettingsManager.getInstance().wasRateAppShown());
    }

    @Test
    public void sharingAStoryOffersTheTextAppsLessTheDisabledChannelsAndTheChosenAppGetsTheLink() {
        main = chooseEdition(WEST);
        // Four apps answer plain-text sharing; the dialog below shows only Chirp and Notes.
        apps(new Intent(Intent.ACTION_SEND).setType("text/plain"), "Mail", "com.example.mail", "Chirp", "com.example.twitter",
                "Texts", "com.example.sms", "Notes", "com.example.notes");
        // Mail also answers mailto.
        apps(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "Mail", "com.example.mail");
        WebView story = openStory(main, "West Side library reopens after remodel");

        shadowOf(story).getWebViewClient().shouldOverrideUrlLoading(story, "vrv-story://share");
        idle();
        assertEquals(Arrays.asList("Chirp", "Notes"), items(dialog()));
        shadowOf(dialog()).clickOnItem(0);

        // The share starts from the story screen's activity, which is the web view's context.
        Intent shared = started((Activity) story.getContext());
        assertEquals("com.example.twitter", shared.getComponent().getPackageName());
        // The shared text is the story title, a space and the story's link.
        assertEquals("West Side library reopens after remodel https://example.com/westside/library.html", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The report names the story's guid w1 and the chosen app's label.
        assertEquals(Arrays.asList("share w1 Chirp"), RecordingHandler.events);
    }
}
