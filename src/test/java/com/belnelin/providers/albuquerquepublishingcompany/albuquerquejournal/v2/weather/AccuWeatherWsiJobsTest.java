/*
 * Tests the ACCUWEATHER and WSI weather features against the local weather server started through
 * WeatherJobsTest. The start feed's weather link is rewritten to the accuweather URL, and Forecast
 * and Radar static links are added for WSI. Location is picked in two steps. searchFromSettings
 * taps a settings row and searches a name in the picker. pickFromSettings then picks the first
 * city and hands the picker's result back to the settings activity by stopping and restarting it.
 * The tests share the static server, the capi.feed property and the wsi.endpoint property; one
 * test changes the endpoint and puts it back.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherJobsTest.rowsShown;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity.SettingsType;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import weatherstub.WeatherStubServer;

/**
 * The AccuWeather and WSI jobs, on the start feed whose weather entry links to AccuWeather and which has a WSI
 * forecast and a WSI radar entry beside it, with the weather stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class AccuWeatherWsiJobsTest {
    /**
     * Static so that class setup, teardown and the radar test's request check all use the same
     * server.
     */
    static WeatherStubServer server;

    @BeforeClass
    public static void startTheStandInOnAFeedOfAccuWeatherAndWsi() throws Exception {
        server = WeatherJobsTest.startWeatherStandIn();
        // The same coordinates go into all three links. They reappear in the radar request that
        // the server records.
        String place = "latitude=35.0844&longitude=-106.6504";
        // The match ends at the closing quote and brace of the weather entry's link. The
        // replacement closes that entry with the accuweather URL, then appends the Forecast and
        // Radar entries after a comma.
        AppDriver.useFeed(json -> json.replace(
                "\"http://wlappurl/wdtweather?" + place + "\"}",
                "\"http://wlappurl/accuweather?" + place + "\"},"
                        + " {\"name\": \"Forecast\", \"type\": \"staticLink\", \"xmlUrl\": \"http://wlappurl/wsiforecast?" + place + "\"},"
                        + " {\"name\": \"Radar\", \"type\": \"staticLink\", \"xmlUrl\": \"http://wlappurl/wsiradar?" + place + "&zoom=7\"}"));
    }

    @AfterClass
    public static void stopTheStandIn() {
        WeatherJobsTest.stopWeatherStandIn(server);
        System.clearProperty("capi.feed");
    }

    static View row(Activity settings, SettingsType type) {
        // Settings rows carry their SettingsType as the view tag.
        return settings.getWindow().getDecorView().findViewWithTag(type);
    }

    /** Taps the settings row, types the name in the picker it opens and searches. */
    static Activity searchFromSettings(Activity settings, SettingsType type, String name) throws InterruptedException {
        Thread.sleep(700); // the settings screen takes no second tap within 600 ms
        row(settings, type).performClick();
        // AppDriver.follow gives the activity that the row's click started.
        Activity picker = AppDriver.follow(settings);
        ((EditText) picker.findViewById(R.id.editTextLocationSearch)).setText(name);
        picker.findViewById(R.id.buttonLocationSearch).performClick();
        return picker;
    }

    /**
     * Searches the name from the settings row, picks the first city offered and goes back to the settings screen,
     * which gets the picker's result and reloads the weather; the row then names the city.
     */
    static void pickFromSettings(ActivityController<SettingsActivity> settings, SettingsType type, String name,
                                 String offered, int resultCode, String title) throws InterruptedException {
        Activity picker = searchFromSettings(settings.get(), type, name);
        // The search result appears as an AlertDialog list, and the first offered name must match
        // before it is picked.
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(offered, cities.getListView().getAdapter().getItem(0));
        shadowOf(cities).clickOnItem(0);
        // Picking a city sets the picker's result code, and that code tells the settings screen
        // which weather to reload.
        assertEquals(resultCode, shadowOf(picker).getResultCode());

        // The settings screen is stopped and then restarted after the result is delivered, in the
        // order an activity gets a result on return. One second of idle time lets the reload
        // start; then the test waits for the row's right-hand text to become the city title.
        settings.pause().stop();
        shadowOf(settings.get()).receiveResult(picker.getIntent(), resultCode, null);
        settings.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppDriver.idleUntil(() -> title.equals(text(row(settings.get(), type), R.id.textRight))));
    }

    static ActivityController<SettingsActivity> openSettings(Activity from) {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(from, SettingsActivity.class)).setup();
    }

    @Test
    public void theAccuWeatherPickerReturnsTheCityAndItsForecastShowsInTheChosenUnits() throws Exception {
        NavigationActivity main = AppDriver.startToMainScreen();
        WeatherIconView icon = (WeatherIconView) main.findViewById(R.id.weatherIcon);
        assertTrue(AppDriver.idleUntil(() -> icon.getVisibility() == View.VISIBLE));
        // The icon uses the ACCUWEATHER provider and shows the cached current temperature followed
        // by a degree sign.
        assertEquals(WeatherIconView.WeatherProvider.ACCUWEATHER, icon.getWeatherProvider());
        assertEquals(VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData().getCurrentCondTemperature() + "°",
                icon.getWeatherTemperature().getText().toString());

        ActivityController<SettingsActivity> settings = openSettings(main);
        // Tapping the units row switches the units before the pick, so the forecast loads in the
        // other unit.
        row(settings.get(), SettingsType.SETTINGS_ACCUWEATHER_UNITS).performClick();
        pickFromSettings(settings, SettingsType.SETTINGS_ACCUWEATHER_LOCATION, "lon", "London, England, SW1A, GB",
                SettingsActivity.CODE_UPDATE_ACCUWEATHER_DATA, "London, GB");

        Activity weather = AppDriver.start(WeatherActivity.createIntent(WeatherIconView.WeatherProvider.ACCUWEATHER, null, main));
        assertTrue(AppDriver.idleUntil(() -> rowsShown(weather)));
        assertEquals("London, GB", text(weather, R.id.textViewLocation));
        AccuWeatherData data = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData();
        int celsius = data.getCurrentCondTemperature();
        SettingsManager.getInstance().setAccuWeatherUnitsMode(0);
        // Mode 0 gives Fahrenheit. For example, 59 becomes (59 − 32) × 5 / 9.0 = 15.0, within 1 of
        // a Celsius reading of 15; the tolerance allows for the integer temperatures.
        assertTrue(Math.abs(celsius - (data.getCurrentCondTemperature() - 32) * 5 / 9.0) <= 1);
        // The screen was drawn before the mode changed, so it still shows the Celsius value.
        assertEquals(celsius + "°", text(weather, R.id.textViewCurrentTemp));
    }

    @Test
    public void theWsiPickerReturnsTheCityAndItsForecastShows() throws Exception {
        NavigationActivity main = AppDriver.startToMainScreen();
        pickFromSettings(openSettings(main), SettingsType.SETTINGS_WSI_WEATHER_LOCATION, "den", "Denver, CO, US",
                SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA, "Denver, CO");

        Activity weather = AppDriver.start(WeatherActivity.createIntent(WeatherIconView.WeatherProvider.WSI, null, main));
        assertTrue(AppDriver.idleUntil(() -> rowsShown(weather)));
        WsiForecast data = VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData();
        assertEquals("Denver, CO", text(weather, R.id.textViewLocation));
        assertEquals(data.getTempF() + "°", text(weather, R.id.textViewCurrentTemp));
        // The WSI forecast screen lists seven forecast rows.
        assertEquals(7, WeatherJobsTest.forecastRows(weather).size());
    }

    @Test
    public void theRadarEntryShowsTheWsiRadarMap() {
        NavigationActivity main = AppDriver.startToMainScreen();
        AppDriver.tapMenuEntry(main, "Radar");
        assertTrue(AppDriver.idleUntil(() -> main.findViewById(R.id.imageViewRadar) != null
                && ((ImageView) main.findViewById(R.id.imageViewRadar)).getDrawable() != null));
        // The radar message stays hidden once the map image has loaded.
        assertEquals(View.GONE, main.findViewById(R.id.textViewRadarMessage).getVisibility());
        // The request adds layer=radar to the coordinates and zoom from the Radar link.
        assertTrue(server.getRequests().contains("/wsi/radar?latitude=35.0844&longitude=-106.6504&zoom=7&layer=radar"));
    }

    @Test
    public void searchesForAnUnknownPlaceOrWithTheServiceDownSaySo() throws Exception {
        NavigationActivity main = AppDriver.startToMainScreen();
        Activity settings = openSettings(main).get();
        Activity accu = searchFromSettings(settings, SettingsType.SETTINGS_ACCUWEATHER_LOCATION, "atlantis");
        assertTrue(AppDriver.idleUntil(() -> accu.findViewById(R.id.textViewSearchMessage).getVisibility() == View.VISIBLE));
        assertEquals("No locations found.", text(accu, R.id.textViewSearchMessage));

        // Points the WSI endpoint at an address where the search fails, so the picker shows its
        // failure message.
        System.setProperty("wsi.endpoint", "http://127.0.0.1:1/wsi");
        try {
            Activity wsi = searchFromSettings(settings, SettingsType.SETTINGS_WSI_WEATHER_LOCATION, "den");
            assertTrue(AppDriver.idleUntil(() -> wsi.findViewById(R.id.textViewSearchMessage).getVisibility() == View.VISIBLE));
            assertEquals("The location search failed. Please try again.", text(wsi, R.id.textViewSearchMessage));
        } finally {
            // Restored in finally so that later tests reach the server even if an assertion above
            // fails.
            System.setProperty("wsi.endpoint", server.getWsiEndpoint());
        }
    }
}
