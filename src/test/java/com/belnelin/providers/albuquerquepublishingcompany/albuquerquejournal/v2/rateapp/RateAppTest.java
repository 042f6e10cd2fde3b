/*
 * Tests when the rate-app prompt may show, what its "No" and "Later" buttons do, and how a shown
 * prompt survives saved state. The decision depends on RateApp's static session counter and on
 * install and remind-later dates stored in SettingsManager. Page-view reports go to
 * SettingsJobsTest.RecordingHandler through the pageview.handlers property, which is set for the
 * whole class and cleared after it. The recorded events are emptied before each test, so each
 * event list holds only that test's reports.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsJobsTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The rate-app rules: when the prompt comes, what "No" does, and the prompt surviving the process. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {
    /**
     * Install and remind dates are moved by whole days of this length; it is a long, so days * DAY
     * cannot overflow int.
     */
    private static final long DAY = DateUtils.DAY_IN_MILLIS;

    @BeforeClass
    public static void recordReports() {
        System.setProperty("pageview.handlers", SettingsJobsTest.RecordingHandler.class.getName());
    }

    @AfterClass
    public static void stopRecording() {
        System.clearProperty("pageview.handlers");
    }

    @Before
    public void clearEvents() {
        SettingsJobsTest.RecordingHandler.events.clear();
    }

    /** After the configured sessions and days. */
    private static void installedDaysAgo(int days) {
        SettingsManager.getInstance().setRateAppInstallDate(System.currentTimeMillis() - days * DAY);
        // Four sessions is one short of the prompt: the first test shows that a fifth increment
        // turns shouldShowRateDialog true.
        for (int i = 0; i < 4; i++) {
            RateApp.incrementSessionCounter();
        }
    }

    private static ViewGroup buttons(FragmentActivity activity) {
        // Finds the prompt by its "RateApp" tag. Child 1 of contentView is the button labelled
        // "Later" and child 2 is the "No" button.
        return activity.getSupportFragmentManager().findFragmentByTag("RateApp").getView().findViewById(R.id.contentView);
    }

    @Test
    public void thePromptWaitsForTheSessionsAndTheDaysAndLaterWaitsTheDaysAgain() {
        SettingsManager settings = SettingsManager.getInstance();
        installedDaysAgo(8);
        assertFalse(RateApp.shouldShowRateDialog());
        RateApp.incrementSessionCounter();
        assertTrue(RateApp.shouldShowRateDialog());
        // With five sessions, an install date six days back still gives false, so the day count
        // must be met as well as the session count.
        settings.setRateAppInstallDate(System.currentTimeMillis() - 6 * DAY);
        assertFalse(RateApp.shouldShowRateDialog());
        settings.setRateAppInstallDate(System.currentTimeMillis() - 8 * DAY);

        // setLater puts the remind date seven days ahead, and five more sessions do not bring the
        // prompt back before that date.
        RateApp.setLater();
        for (int i = 0; i < 5; i++) {
            RateApp.incrementSessionCounter();
        }
        // The one-second tolerance covers the time that passes between setLater and this check.
        assertEquals(System.currentTimeMillis() + 7 * DAY, settings.getRateAppRemindLaterDate(), 1000);
        assertFalse(RateApp.shouldShowRateDialog());
        // A remind date one millisecond in the past is enough to allow the prompt again.
        settings.setRateAppRemindLaterDate(System.currentTimeMillis() - 1);
        assertTrue(RateApp.shouldShowRateDialog());
    }

    @Test
    public void noWritesToSupportAndThePromptNeverComesAgain() {
        installedDaysAgo(8);
        FragmentActivity activity = AppDriver.startToMainScreen();
        // Idling the main looper lets the work posted by the click run before the intent and the
        // reports are checked.
        buttons(activity).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals(Arrays.asList("rateApp NEGATIVE"), SettingsJobsTest.RecordingHandler.events);
        // wasRateAppShown staying true after "No" is what keeps the prompt from coming back.
        assertTrue(SettingsManager.getInstance().wasRateAppShown());
    }

    @Test
    public void thePromptComesBackAfterTheProcessWasGoneAndLaterStartsTheCountAgain() {
        // A plain FragmentActivity holds the prompt, so only the fragment's own saved state is
        // tested, not the app's screens.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        RateAppDialogFragment prompt = new RateAppDialogFragment();
        prompt.setDialogSettings(new RateAppDialogSettings());
        prompt.show(controller.get().getSupportFragmentManager(), "RateApp");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved);
        // Writing the saved Bundle to a Parcel and reading it back makes the fragment state go
        // through real marshalling, as after the process is gone. State that cannot be parcelled
        // would fail here.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup(restored).get();

        assertEquals("Later", ((TextView) buttons(activity).getChildAt(1)).getText().toString());
        buttons(activity).getChildAt(1).performClick();
        assertEquals(Arrays.asList("rateApp NEUTRAL"), SettingsJobsTest.RecordingHandler.events);
        // "Later" also resets the session count to zero, so the sessions must build up again.
        assertEquals(0, SettingsManager.getInstance().getRateAppSessions());
    }
}
