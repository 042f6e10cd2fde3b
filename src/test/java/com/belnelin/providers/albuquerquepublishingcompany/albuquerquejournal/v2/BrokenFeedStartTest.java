/*
 * Points capi.feed at a path that does not exist, for this class only, clearing it afterwards. The
 * test starts the launcher screen and checks three things: following it yields no next screen, it
 * is not finishing, and an alert dialog was shown.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A feed that can't be read: the launcher stays, tells of the error, opens no main screen and does not crash. */
@RunWith(RobolectricTestRunner.class)
public class BrokenFeedStartTest {

    @BeforeClass
    public static void pointTheFeedNowhere() {
        // A relative path, resolved from the working directory, that names no file.
        System.setProperty("capi.feed", "stubs/data/no-such-feed.json");
    }

    @AfterClass
    public static void restoreTheFeed() {
        System.clearProperty("capi.feed");
    }

    @Test
    public void aFeedThatCannotBeReadOpensNoMainScreen() {
        Activity launcher = AppDriver.startLauncher();

        // AppDriver.follow returns null here because the launcher never started another screen.
        assertNull(AppDriver.follow(launcher));
        assertFalse(launcher.isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
