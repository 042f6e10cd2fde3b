/*
 * Drives the app through AppDriver from launch to the main navigation screen, then checks the
 * section title, menu entries and story titles that it reads back. The second test taps a
 * top-level entry, waits for its submenu, taps a child entry, and waits for the new section before
 * asserting. Loading is asynchronous, so each wait must succeed before the next step.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start: launcher to the main screen on stubs/data/feed.json, and a menu choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreenWithTheMenuAndTheFirstSectionsStories() {
        NavigationActivity main = AppDriver.startToMainScreen();

        assertNotNull("the main screen did not open", main);
        assertEquals("Top stories", AppDriver.sectionTitle(main));
        assertEquals(Arrays.asList("News ›", "Multimedia ›", "Saved stories", "Weather", "More ›"), AppDriver.menuEntries(main));
        assertTrue(AppDriver.storyTitles(main).contains("City council approves downtown transit plan"));
    }

    @Test
    public void choosingAnotherSectionFromTheMenuShowsItsStories() {
        NavigationActivity main = AppDriver.startToMainScreen();
        AppDriver.tapMenuEntry(main, "News ›");
        // The child entry only exists once the submenu has opened, so tapping it any earlier would
        // find nothing.
        AppDriver.idleUntil(() -> AppDriver.menuEntries(main).contains("Local"));
        AppDriver.tapMenuEntry(main, "Local");
        // Waiting on both conditions avoids asserting while the title has already switched but the
        // previous section's stories are still listed.
        AppDriver.idleUntil(() -> "Local".equals(AppDriver.sectionTitle(main))
                && !AppDriver.storyTitles(main).contains("City council approves downtown transit plan"));

        assertEquals("Local", AppDriver.sectionTitle(main));
        assertTrue(AppDriver.storyTitles(main).size() > 0);
        assertTrue(!AppDriver.storyTitles(main).contains("City council approves downtown transit plan"));
    }
}
