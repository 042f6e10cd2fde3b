/*
 * Holds two nested test classes that Enclosed runs. Jobs drives the app on the stub feed through
 * registration, the first-run question, topic tags, received notifications and taps. Rules swaps
 * in a feed with an unusual tags configuration and checks tag parsing and the choice of push
 * handler. Shared static helpers play OneSignal's server side by reflection, read tags and
 * subscription back through OneSignal's API, find the push question among shown dialogs and
 * flatten a view's text. Each test forgets the player id afterwards, because OneSignal keeps it in
 * statics.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NotificationRoutingActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import shortlinkstub.ShortLinkStubServer;

/**
 * Push notifications through the real OneSignal 3.16.1 SDK. Its service can't be reached, so the SDK never gets a
 * player id by itself: the tests do what the SDK does when its server answers the registration (it keeps the player
 * id and fires the ids callback) and read what the app made of it through the SDK's own API (tags, subscription).
 * A tap goes through the SDK (OneSignal.handleNotificationOpen, as its open receiver does); a received notification is
 * handed to the app's handler and extender as the SDK's result objects.
 */
@RunWith(Enclosed.class)
public class PushJobsTest {

    /** What OneSignal does when its server answers the registration: keep the player id, fire the ids callback. */
    static void oneSignalRegisters(String playerId) throws Exception {
        // saveUserId and fireIdsAvailableCallback are called by reflection; idling afterwards
        // delivers whatever the callback posts to the main looper.
        sdk("saveUserId", playerId);
        sdk("fireIdsAvailableCallback");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's statics outlive a test: forget the player id again. */
    static void oneSignalForgets() throws Exception {
        // The null is cast to String so it becomes one argument, which makes sdk pick the
        // one-String overload rather than the no-argument method.
        sdk("saveUserId", (String) null);
    }

    private static void sdk(String name, String... arg) throws Exception {
        // The number of strings picks the method: none means the no-argument method, otherwise the
        // one taking a single String. A second string would also be passed and make invoke throw.
        Method method = arg.length == 0 ? OneSignal.class.getDeclaredMethod(name) : OneSignal.class.getDeclaredMethod(name, String.class);
        method.setAccessible(true);
        // The cast passes the strings as the argument list; for sdk("saveUserId", (String) null)
        // that list is a single null.
        method.invoke(null, (Object[]) arg);
    }

    /** The tags OneSignal holds for this device (OneSignal.getTags). */
    static Set<String> oneSignalTags() {
        BlockingQueue<JSONObject> answer = new ArrayBlockingQueue<>(1);
        // getTags answers through a callback. The one-slot queue hands the answer back to this
        // thread, with a null answer turned into an empty object.
        OneSignal.getTags(tags -> answer.offer(tags != null ? tags : new JSONObject()));
        Set<String> keys = new HashSet<>();
        try {
            // poll waits up to five seconds and returns null if no answer came. Calling keys on
            // that null throws NullPointerException, which is caught, so the method returns null.
            for (Iterator<String> it = answer.poll(5, TimeUnit.SECONDS).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        } catch (InterruptedException | NullPointerException e) {
            return null;
        }
        return keys;
    }

    /** Waits for the app's tag sync to reach OneSignal, then gives OneSignal's tags. */
    static Set<String> oneSignalTagsOnceThey(String... expected) {
        Set<String> want = new HashSet<>(Arrays.asList(expected));
        Set<String> tags = null;
        // Keeps idling and re-reading for up to 20 seconds until the tags equal the expected set
        // exactly. It then returns the last read, which may be null or different, so the caller's
        // assertEquals shows what OneSignal held.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !want.equals(tags); ) {
            shadowOf(Looper.getMainLooper()).idle();
            tags = oneSignalTags();
        }
        return tags;
    }

    static List<AlertDialog> pushDialogs() {
        String question = RuntimeEnvironment.getApplication().getString(R.string.do_you_want_to_enable_notifications);
        List<AlertDialog> found = new ArrayList<>();
        // getShownDialogs lists the dialogs shown during the test, dismissed ones included, so the
        // count also tells how often the question appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && question.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    /** The main screen, push started, the first-run question answered with yes. */
    static void mainScreenWithPushStarted(String playerId) throws Exception {
        AppDriver.startToMainScreen();
        oneSignalRegisters(playerId);
        // Presses yes on the first push question; get(0) throws if registration did not bring the
        // question up.
        pushDialogs().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Flattens a view's text depth first. A TextView gives its own text, a group joins its
     * children's non-empty texts with single spaces, and any other view gives an empty string. A
     * settings row with a label and two buttons thus reads as Sports OFF ON.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            text.append(text.length() > 0 && !child.isEmpty() ? " " : "").append(child);
        }
        return text.toString();
    }

    static OSNotificationPayload payload(String additionalData) throws Exception {
        OSNotificationPayload payload = new OSNotificationPayload();
        // additionalData is the JSON object the app's handlers read; the rest of the payload keeps
        // its defaults.
        payload.additionalData = new JSONObject(additionalData);
        return payload;
    }

    /** The jobs, on the feed of stubs/data ("breaking|Breaking news|on, sports|Sports|off, weather|Weather alerts|on"). */
    @RunWith(RobolectricTestRunner.class)
    public static class Jobs {

        /**
         * Only the tests that need short links start it; tearDown stops it when it is set.
         */
        private ShortLinkStubServer links;

        @After
        public void tearDown() throws Exception {
            oneSignalForgets();
            if (links != null) {
                links.stop();
            }
        }

        @Test
        public void atLaunchOneSignalIsStartedWithTheAppsIdsAndTheMainScreenIsToldOnceWhenItIsUp() throws Exception {
            VerveApplication app = VerveApplication.getInstance();
            PushHandler handler = app.getPushHandler();

            // The handler type and the SDK's appId and project-number statics show that OneSignal
            // was initialised with the app's own string resources.
            assertTrue(handler instanceof OSPushHandler);
            assertEquals(app.getString(R.string.onesignal_push_app_id), sdkField("appId"));
            assertEquals(app.getString(R.string.onesignal_push_google_proj_num), sdkField("mGoogleProjectNumber"));
            // No event-log entry may record a call to setUAComponentsEnabled.
            for (String entry : app.getEventLogger().getEntries()) {
                assertFalse(entry, entry.contains("PushHandler-setUAComponentsEnabled, "));
            }

            AppDriver.startToMainScreen();
            // Without a player id, the handler is not started and the question is not asked.
            assertFalse(handler.isStarted());
            assertTrue(pushDialogs().isEmpty());

            // Registering starts the handler, hands it the player id and shows the question
            // exactly once.
            oneSignalRegisters("player-1");
            assertTrue(handler.isStarted());
            assertEquals("player-1", ((OSPushHandler) handler).getUserId());
            assertEquals(1, pushDialogs().size());

            // the SDK fires its ids callback again (as when the push token comes): the main screen was told already
            oneSignalRegisters("player-1");
            assertEquals(1, pushDialogs().size());
        }

        private static Object sdkField(String name) throws Exception {
            Field field = OneSignal.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        }

        @Test
        public void theFirstRunQuestionTurnsTheSubscriptionOffOnNoAndIsNotAskedAgain() throws Exception {
            NavigationActivity main = AppDriver.startToMainScreen();
            oneSignalRegisters("player-2");
            AlertDialog question = pushDialogs().get(0);
            assertEquals("Push Notifications", String.valueOf(shadowOf(question).getTitle()));

            // Answering no closes the question, turns push off in the app's settings and turns
            // OneSignal's user subscription off.
            question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(question.isShowing());
            assertFalse(SettingsManager.getInstance().isPushEnabled());
            assertFalse(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting());

            // Starting the main screen again adds no question; the count stays at the one shown
            // before.
            AppDriver.start(new Intent(main, NavigationActivity.class));
            assertEquals(1, pushDialogs().size());
        }

        @Test
        public void topicTagsAreSettingsRowsAndAChangeIsSentToOneSignalOnReturnToTheMainScreen() throws Exception {
            mainScreenWithPushStarted("player-3");
            // sports is configured off: the first sync leaves it out
            assertEquals(new HashSet<>(Arrays.asList("breaking", "weather", "v1_0")), oneSignalTagsOnceThey("breaking", "weather", "v1_0"));

            // The test builds its own main screen so it can pause and stop it while settings is
            // open and restart it afterwards, as happens around an activity started for a result.
            ActivityController<NavigationActivity> mainScreen = Robolectric.buildActivity(NavigationActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)).setup();
            NavigationActivity main = mainScreen.get();
            main.findViewById(R.id.button_settings).performClick();
            // The settings intent is taken from the started-for-result record, so its result can
            // be handed back through receiveResult.
            Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
            mainScreen.pause().stop();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
            LinearLayout rows = settings.findViewById(R.id.settingsContainer);
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                texts.add(texts(rows.getChildAt(i)));
            }
            // The six rows from Alerts on are checked in order, so alerts + 2 is Sports and alerts
            // + 4 is Vibrate.
            int alerts = texts.indexOf("Alerts OFF ON");
            assertEquals(Arrays.asList("Alerts OFF ON", "Breaking news OFF ON", "Sports OFF ON", "Weather alerts OFF ON",
                    "Vibrate OFF ON", "Sound OFF ON"), texts.subList(alerts, alerts + 6));
            View sports = rows.getChildAt(alerts + 2).findViewById(R.id.buttonOnOff);
            // The button's state is read from the drawable resource its background was created
            // from.
            assertEquals(R.drawable.settings_btn_off, shadowOf(sports.getBackground()).getCreatedFromResId());

            sports.performClick();
            rows.getChildAt(alerts + 4).findViewById(R.id.buttonOnOff).performClick();
            assertEquals(R.drawable.settings_btn_on, shadowOf(sports.getBackground()).getCreatedFromResId());
            // vibrate goes to OneSignal at once, the tags only on return
            assertTrue(AppDriver.idleUntil(() -> !settings.getSharedPreferences("OneSignal", 0).getBoolean("GT_VIBRATE_ENABLED", true)));
            assertEquals(new HashSet<>(Arrays.asList("breaking", "weather", "v1_0")), oneSignalTags());

            settings.finish();
            // Handing the settings result back and restarting the main screen is the step that
            // sends the changed tags.
            shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
            mainScreen.restart().resume();

            assertEquals(new HashSet<>(Arrays.asList("breaking", "sports", "weather", "v1_0")),
                    oneSignalTagsOnceThey("breaking", "sports", "weather", "v1_0"));
            // Changing tags leaves the user's subscription on.
            assertTrue(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting());
        }

        @Test
        public void aReceivedNotificationRefreshesTheBreakingNewsBarAndIsDroppedWhilePushIsOff() throws Exception {
            links = new ShortLinkStubServer();
            links.start();
            NavigationActivity main = AppDriver.startToMainScreen();
            View bar = main.findViewById(R.id.recyclerViewBreakingNews);
            // Waits for the feed to show the bar and then hides it, so seeing it again proves the
            // received notification refreshed it.
            AppDriver.idleUntil(() -> bar.getVisibility() == View.VISIBLE);
            bar.setVisibility(View.GONE);

            OSNotification notification = new OSNotification();
            notification.payload = payload("{}");
            notification.displayType = OSNotification.DisplayType.Notification;
            // The handler is called directly with an empty payload, as the SDK would call it when
            // a notification arrives.
            new OSPushReceivedHandler().notificationReceived(notification);

            assertTrue(AppDriver.idleUntil(() -> bar.getVisibility() == View.VISIBLE));
            assertEquals("Storm warning issued for the metro area until 9 p.m.", texts(bar));

            // OneSignal finds the extender by its action, and asks it before it shows a notification
            Application app = RuntimeEnvironment.getApplication();
            // queryIntentServices finds services by their declared intent filter, so the extender
            // must be registered for this action in this package.
            List<ResolveInfo> extenders = app.getPackageManager().queryIntentServices(
                    new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName()), 0);
            assertEquals(OSPExtenderService.class.getName(), extenders.get(0).serviceInfo.name);
            OSPExtenderService extender = Robolectric.setupService(OSPExtenderService.class);
            OSNotificationReceivedResult received = new OSNotificationReceivedResult();
            received.payload = payload("{\"SEID\": \"" + links.getLink("n1") + "\"}");

            // With push on, the extender returns false and resolves the short link under SEID,
            // which shows up as a request for /n1 at the stub server.
            assertFalse(extender.onNotificationProcessing(received));
            assertTrue(AppDriver.idleUntil(() -> links.getRequests().contains("/n1")));

            SettingsManager.getInstance().setPushEnabled(false);
            received.payload = payload("{\"seid\": \"" + links.getLink("n2") + "\"}");
            // With push off, it returns true and never requests /n2. idleUntil on a condition that
            // is never true runs until it gives up, so a late request would still be caught.
            assertTrue(extender.onNotificationProcessing(received));
            AppDriver.idleUntil(() -> false);
            assertEquals(Arrays.asList("/n1"), links.getRequests());
        }

        @Test
        public void openingANotificationOpensItsStorySectionOrVideo() throws Exception {
            links = new ShortLinkStubServer();
            links.start();
            AppDriver.startToMainScreen();
            Application app = RuntimeEnvironment.getApplication();

            // a story by its id, above the main screen at its section
            // (the story and the main screen below it are started together: the last one is the next one seen)
            Activity routing = AppDriver.start(open("{\"eid\": \"s1\", \"cat\": \"Top stories\"}", NotificationRoutingActivity.class));
            assertEquals("City council approves downtown transit plan", storyOf(shadowOf(routing).getNextStartedActivity()));
            assertEquals("Top stories", shadowOf(routing).getNextStartedActivity().getStringExtra("NotificationRoutingActivity.NavigationBlockName"));

            // a short link is resolved first, then opens the story it leads to
            routing = AppDriver.start(open("{\"seid\": \"" + links.getLink("n1") + "\"}", NotificationRoutingActivity.class));
            assertEquals("City council approves downtown transit plan", storyOf(shadowOf(routing).getNextStartedActivity()));

            // a section by its name
            NavigationActivity section = (NavigationActivity) AppDriver.start(open("{\"cat\": \"Local\"}", NavigationActivity.class));
            assertTrue(AppDriver.idleUntil(() -> "Local".equals(AppDriver.sectionTitle(section))));

            // a video: the main screen hands it to the player
            Activity main = AppDriver.start(open("{\"vdo\": \"Y\", \"eid\": \"https://example.com/video/clip.mp4\"}", NavigationActivity.class));
            Intent play = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals("https://example.com/video/clip.mp4", String.valueOf(play.getData()));
        }

        /** The app's opened handler given what OneSignal hands it on a tap; the screen the app then opens. */
        private static Intent open(String additionalData, Class<? extends Activity> expected) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Drains the starts left by earlier screens, so the next one read is the one this tap
            // causes.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // earlier screens' starts
            }
            // Builds the bundle as OneSignal's open receiver gets it: the alert text, plus under
            // custom a JSON string holding the notification id as i and the additional data as a.
            JSONObject bundle = new JSONObject().put("alert", "News alert")
                    .put("custom", new JSONObject().put("i", "notification-1").put("a", new JSONObject(additionalData)).toString());
            OneSignal.handleNotificationOpen(app, new org.json.JSONArray().put(bundle), false, "notification-1");
            Intent[] started = new Intent[1];
            AppDriver.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
            // A second start would mean OneSignal launched a screen of its own besides the app's
            // handler.
            assertNull("OneSignal opened a screen as well", shadowOf(app).getNextStartedActivity());
            assertEquals(expected.getName(), started[0].getComponent().getClassName());
            return started[0];
        }

        private static String storyOf(Intent details) {
            assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
            // The details intent carries only a cache id; the story is the first content item of
            // the cached entry.
            return VerveApplication.getInstance().getCAPI().getFromCache(details.getStringExtra("ContentApiManager.VerveActivityCacheId"))
                    .getContentItems().get(0).getTitle();
        }
    }

    /** The rules under the jobs: the parsing of the tags configuration, and the choice of the push handler. */
    @RunWith(RobolectricTestRunner.class)
    public static class Rules {

        /**
         * Entries cover each shape: key, name and default; key and default; key and name; a bare
         * key; an unrecognised default; and a key with an empty name.
         */
        private static final String TAGS = "breaking|Breaking news|on, sports|off, traffic|Traffic, local, promo|Promotions|maybe, news|";

        @BeforeClass
        public static void aFeedWithOtherTags() throws Exception {
            // Copies the stub feed with os_tags_config replaced and points the capi.feed property
            // at the copy, which is deleted when the JVM exits.
            JSONObject feed = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/feed.json").toPath()), StandardCharsets.UTF_8));
            feed.getJSONObject("preferences").put("os_tags_config", TAGS);
            File copy = File.createTempFile("push-feed", ".json");
            copy.deleteOnExit();
            Files.write(copy.toPath(), feed.toString().getBytes(StandardCharsets.UTF_8));
            System.setProperty("capi.feed", copy.getPath());
        }

        @AfterClass
        public static void theFeedAgain() {
            // Clears the property so later classes read the stub feed again.
            System.clearProperty("capi.feed");
        }

        @After
        public void tearDown() throws Exception {
            oneSignalForgets();
        }

        @Test
        public void eachTagEntryGivesAKeyANameAndADefaultAndAUsersChoiceOutlivesTheDefault() throws Exception {
            mainScreenWithPushStarted("player-4");
            SettingsManager settings = SettingsManager.getInstance();

            List<String> keys = Arrays.asList("breaking", "sports", "traffic", "local", "promo", "news");
            assertEquals(keys, Arrays.asList(settings.getPushTags()));
            List<String> names = new ArrayList<>();
            List<Boolean> enabled = new ArrayList<>();
            for (String key : keys) {
                names.add(settings.getPushTagsName(key));
                enabled.add(settings.isPushNotificationTagEnabled(key));
            }
            // "key|on/off" is named by its key, a bad on/off counts as on, "news|" has no name (so no settings row)
            assertEquals(Arrays.asList("Breaking news", "sports", "Traffic", "local", "Promotions", ""), names);
            // Traced: sports|off is the only entry switched off. traffic|Traffic and local give no
            // default and are on, and maybe is not off, so promo is on as well.
            assertEquals(Arrays.asList(true, false, true, true, true, true), enabled);
            // The first sync sends every enabled key plus v1_0, so sports is the one left out.
            assertEquals(new HashSet<>(Arrays.asList("breaking", "traffic", "local", "promo", "news", "v1_0")),
                    oneSignalTagsOnceThey("breaking", "traffic", "local", "promo", "news", "v1_0"));

            // The user's off for breaking survives the restart, where the configured default on
            // would otherwise apply again, and the next sync drops breaking.
            settings.setPushNotificationTag("breaking", false);
            AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
            assertFalse(settings.isPushNotificationTagEnabled("breaking"));
            assertEquals(new HashSet<>(Arrays.asList("traffic", "local", "promo", "news", "v1_0")),
                    oneSignalTagsOnceThey("traffic", "local", "promo", "news", "v1_0"));
        }

        @Test
        public void theHandlerIsChosenByTheConfiguredTypeWhateverItsCaseAndByAValidConfiguration() {
            // push_notification_type is "OneSignal": the Urban Airship validator passes it on
            PushValidator chain = new UAValidator();
            // OSValidator sits after UAValidator in the chain and yields the OneSignal handler for
            // the configured type.
            chain.setNextValidator(new OSValidator());
            assertTrue(chain.getPushForConfig() instanceof OSPushHandler);

            // a type that matches in another case, but no Urban Airship keys are configured
            PushValidator typeWithoutKeys = new UAValidator() {
                @Override
                String getType() {
                    return "ONESIGNAL";
                }
            };
            assertNull(typeWithoutKeys.getPushForConfig());

            // the Urban Airship handler is not in this build: a valid match for it gives no handler
            PushValidator missingHandler = new OSValidator() {
                @Override
                protected String getPushHandlerClassName() {
                    return new UAValidator().getPushHandlerClassName();
                }
            };
            assertNull(missingHandler.getPushForConfig());
        }
    }
}
