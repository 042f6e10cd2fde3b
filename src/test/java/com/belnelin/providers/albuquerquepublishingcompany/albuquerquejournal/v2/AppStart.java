package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weatherstub.WeatherStubServer;

/**
 * The start (not a test): `mvn -B -q test -Dtest=AppStart` starts the app from its launcher on the content feed
 * stubs/data/feed.json (another with -Dcapi.feed=PATH_OR_URL), with the weather stand-in running, and prints what the
 * main screen shows. -Dapp.link=TOOL starts it from the app's link PACKAGE://TOOL instead, and prints the screen that
 * the main screen opened for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static WeatherStubServer weather;

    /** Starts the weather stand-in and points the app's weather endpoints at it. */
    @BeforeClass
    public static void startTheStandInServers() throws Exception {
        weather = new WeatherStubServer();
        weather.start();
        System.setProperty("wdt.endpoint", weather.getWdtEndpoint());
        System.setProperty("accuweather.endpoint", weather.getAccuWeatherEndpoint());
        System.setProperty("wsi.endpoint", weather.getWsiEndpoint());
    }

    @AfterClass
    public static void stopTheStandInServers() {
        weather.stop();
    }

    @Test
    public void start() {
        String link = System.getProperty("app.link");
        NavigationActivity main = link == null ? AppDriver.startToMainScreen() : AppDriver.openLink(link);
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
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        if (opened != null) {
            System.out.println("Opened: " + opened.getComponent().getShortClassName());
        }
    }
}
