package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): `mvn -B -q test -Dtest=AppStart` starts the app from its launcher on the content feed
 * stubs/data/feed.json (another with -Dcapi.feed=PATH_OR_URL) and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        NavigationActivity main = AppDriver.startToMainScreen();
        if (main == null) {
            System.out.println("The app did not reach its main screen.");
            return;
        }
        System.out.println("Section: " + AppDriver.sectionTitle(main));
        System.out.println("Menu:");
        for (String entry : AppDriver.menuEntries(main)) {
            System.out.println("  " + entry);
        }
        System.out.println("Stories:");
        for (String title : AppDriver.storyTitles(main)) {
            System.out.println("  " + title);
        }
    }
}
