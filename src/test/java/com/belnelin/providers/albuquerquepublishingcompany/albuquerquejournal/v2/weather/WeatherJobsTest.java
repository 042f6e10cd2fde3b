/*
 * Robolectric tests drive the app's WDT weather screens against a local weather server that is
 * started once per class, with a geocoder shadow that answers from three fixed New Mexico places.
 * Class setup starts the server and points three endpoint system properties at it, and class
 * teardown clears them; one test repoints the WDT property and restores it in a finally block.
 * Each test starts the app through AppDriver, opens a screen, and polls with idleUntil until
 * asynchronous loads have landed. It then compares view text with the WDTWeatherData cached by the
 * application's CAPI, using helpers that read labels, forecast rows and location rows out of the
 * view tree.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.activities.WDTForecastLocationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTLocationManagerFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTForecastCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.parse.WDTWeatherParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import weatherstub.WeatherStubServer;

/** The WDT weather jobs on the start feed (its weather block is WDT's), with the weather stand-in running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherJobsTest.ShadowGeocoderOfThreePlaces.class)
public class WeatherJobsTest {
    /**
     * Shared by every test in the class. It is set once in startTheWeatherStandIn and read by
     * tests that count requests or restore the WDT endpoint, so it is non-null only after class
     * setup has run.
     */
    static WeatherStubServer server;

    /** The platform geocoder has no backend here: this one knows Albuquerque, Santa Fe and Gallup, whose first address line leaves the state blank. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderOfThreePlaces {
        /**
         * Arrays.asList gives a fixed-size list whose Address elements can still be changed, which
         * the static block below relies on; index 2 must stay Gallup, or that block edits the
         * wrong place.
         */
        static final List<Address> PLACES = Arrays.asList(place("Albuquerque", 35.0844, -106.6504), place("Santa Fe", 35.687, -105.9378),
                place("Gallup", 35.5281, -108.7426));

        static {
            PLACES.get(2).setAddressLine(0, "Gallup, , USA");
            PLACES.get(2).setAddressLine(1, "Gallup, NM 87301, USA");
        }

        static Address place(String city, double latitude, double longitude) {
            Address address = new Address(Locale.US);
            address.setLocality(city);
            address.setCountryCode("US");
            address.setAddressLine(0, city + ", NM, USA");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }

        /**
         * Makes Geocoder.isPresent() report true under this shadow.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Reverse lookup sums the absolute degree differences and keeps places under 0.5, ignoring
         * max. For Albuquerque's own point, Santa Fe scores 0.6026 + 0.7126 = 1.3152 and is left
         * out, so only Albuquerque is returned. A point far from all three gives an empty list,
         * not null.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Address place : PLACES) {
                if (Math.abs(place.getLatitude() - latitude) + Math.abs(place.getLongitude() - longitude) < 0.5) {
                    found.add(place);
                }
            }
            return found;
        }

        /**
         * Forward lookup is a case-insensitive prefix match on the locality, lowercased with
         * Locale.US so the result does not depend on the default locale; max is ignored. "santa"
         * matches only Santa Fe, and an empty name matches all three.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address place : PLACES) {
                if (place.getLocality().toLowerCase(Locale.US).startsWith(name.toLowerCase(Locale.US))) {
                    found.add(place);
                }
            }
            return found;
        }
    }

    /**
     * Runs once before any test in the class, so every test sees the server and the endpoint
     * properties.
     */
    @BeforeClass
    public static void startTheWeatherStandIn() throws Exception {
        server = startWeatherStandIn();
    }

    /**
     * System properties are JVM-wide, so they are cleared after the class rather than left
     * pointing at a stopped server.
     */
    @AfterClass
    public static void stopTheWeatherStandIn() {
        stopWeatherStandIn(server);
    }

    /** Starts the stand-in and points the app's three weather endpoints at it. */
    static WeatherStubServer startWeatherStandIn() throws Exception {
        WeatherStubServer server = new WeatherStubServer();
        server.start();
        System.setProperty("wdt.endpoint", server.getWdtEndpoint());
        System.setProperty("accuweather.endpoint", server.getAccuWeatherEndpoint());
        System.setProperty("wsi.endpoint", server.getWsiEndpoint());
        return server;
    }

    /**
     * Undoes startWeatherStandIn: it stops the server and then removes all three properties that
     * start set.
     */
    static void stopWeatherStandIn(WeatherStubServer server) {
        server.stop();
        System.clearProperty("wdt.endpoint");
        System.clearProperty("accuweather.endpoint");
        System.clearProperty("wsi.endpoint");
    }

    /**
     * Searches the whole decor view, so it finds views outside the content layout as well.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * String.valueOf turns the CharSequence into a String, and a null text into "null" rather than
     * an exception; the cast fails if the id is not a TextView.
     */
    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** The label and temperature columns of the forecast rows shown. */
    static List<String> forecastRows(Activity activity) {
        // Each entry joins a row's label and temperature with one space, e.g. a label "Now" and a
        // temp "10°" give "Now 10°"; tests build the same shape to compare.
        List<String> rows = new ArrayList<>();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.layoutForecastRows);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewRowLabel)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.textViewRowTemp)).getText());
        }
        return rows;
    }

    /**
     * Returns false instead of throwing while the rows layout is not yet inflated, so it can serve
     * as an idleUntil condition before the forecast arrives.
     */
    static boolean rowsShown(Activity activity) {
        View list = activity.findViewById(R.id.layoutForecastRows);
        return list != null && ((ViewGroup) list).getChildCount() > 0;
    }

    /**
     * Fahrenheit to whole Celsius: the int product is divided by the double 9.0, so the fraction
     * survives until Math.round. For example, 33 gives 5 / 9.0 = 0.556, which rounds to "1°", and
     * 50 gives 90 / 9.0, which is "10°".
     */
    static String celsius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9.0) + "°";
    }

    /** Taps the list's third row (Add Location), searches for the name and waits for its one result. */
    static ListView searchForOnePlace(Activity locations, String name) {
        ((RecyclerView) locations.findViewById(R.id.recyclerViewLocationsList)).getChildAt(2).findViewById(R.id.frontPart).performClick();
        // The search field exists only after the Add Location click has taken effect, so the
        // helper waits for it before typing.
        AppDriver.idleUntil(() -> locations.findViewById(R.id.editTextLocationSearch) != null);
        ((EditText) locations.findViewById(R.id.editTextLocationSearch)).setText(name);
        locations.findViewById(R.id.buttonLocationSearch).performClick();
        final ListView results = (ListView) locations.findViewById(R.id.listViewSearchResults);
        // Requires the adapter to hold exactly one result; a query that matches no place or
        // several places fails this assert here.
        assertTrue(AppDriver.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        return results;
    }

    /** The rows of the WDT location list, top first. */
    static List<String> locationRows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewLocationsList);
        // A RecyclerView creates its child rows only in measure and layout, so a 480 by 1600
        // layout is forced first; only rows that fit that height are counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.textViewLocationName)).getText()));
        }
        return rows;
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so its views exist when
     * the controller returns; the intent marks it as opened from settings.
     */
    static ActivityController<WDTForecastLocationActivity> openLocations() {
        return Robolectric.buildActivity(WDTForecastLocationActivity.class, WDTForecastLocationActivity.createIntent(
                VerveApplication.getInstance(), WDTForecastLocationActivity.StartType.FROM_SETTINGS, null)).setup();
    }

    /**
     * Null until a WDT load has finished, which is why several waits check it for null before
     * reading the location.
     */
    static WDTWeatherData wdtShown() {
        return VerveApplication.getInstance().getCAPI().getCachedWDTWeatherData();
    }

    @Test
    public void theHeaderIconShowsTheWeatherAndItsTapOpensTheWeatherSection() {
        NavigationActivity main = AppDriver.startToMainScreen();
        final WeatherIconView icon = (WeatherIconView) main.findViewById(R.id.weatherIcon);
        // The icon is hidden until weather data arrives, so the assertions below wait for VISIBLE.
        assertTrue(AppDriver.idleUntil(() -> icon.getVisibility() == View.VISIBLE));

        // No unit setting is changed in this test, so the icon shows the cached temperature as is,
        // with only a degree sign added.
        assertEquals(wdtShown().getWdtCurrentForecast().getTemp() + "°", icon.getWeatherTemperature().getText().toString());
        assertNotNull(icon.getWeatherImage().getDrawable());

        icon.performClick();
        assertTrue(AppDriver.idleUntil(() -> rowsShown(main)));
        assertEquals("Weather", AppDriver.sectionTitle(main));
        assertEquals("Albuquerque, NM", text(main, R.id.textViewLocation));
    }

    @Test
    public void theWdtForecastShowsNowHourlyAndDailyInTheUnitsChosenInSettingsAndIsCached() {
        AppDriver.startToMainScreen();
        Activity settings = AppDriver.start(new Intent(VerveApplication.getInstance(), SettingsActivity.class));
        // The tests expect Celsius on the weather screen after this click, so it switches the WDT
        // units away from the start value.
        settings.getWindow().getDecorView().findViewWithTag(SettingsActivity.SettingsType.SETTINGS_WDT_WEATHER_UNITS).performClick();

        Activity weather = AppDriver.start(WeatherActivity.createIntent(WeatherIconView.WeatherProvider.WDT, null, VerveApplication.getInstance()));
        assertTrue(AppDriver.idleUntil(() -> rowsShown(weather)));
        WDTWeatherData data = wdtShown();
        assertEquals("Albuquerque, NM", text(weather, R.id.textViewLocation));
        assertEquals(celsius(data.getWdtCurrentForecast().getTemp()), text(weather, R.id.textViewCurrentTemp));
        // The hourly list is the one shown before any tab is tapped, so the row count must equal
        // the hourly forecast size.
        assertEquals(data.getHourlyForecast().size(), forecastRows(weather).size());
        assertEquals(data.getHourlyForecast().get(0).getShorttime() + " " + celsius(data.getHourlyForecast().get(0).getTemp()),
                forecastRows(weather).get(0));

        weather.findViewById(R.id.tabDaily).performClick();
        assertEquals(data.getDailyForecast().size(), forecastRows(weather).size());
        // Daily rows end with max and min in Celsius joined by " / ", so only the end of the first
        // row is compared.
        assertTrue(forecastRows(weather).get(0).endsWith(celsius(data.getDailyForecast().get(0).getMax_temp())
                + " / " + celsius(data.getDailyForecast().get(0).getMin_temp())));

        // A forced reload within ten minutes is answered from WDTCacheHandler, not the service.
        int asked = server.getRequests().size();
        // A one-element array lets the anonymous listener set the flag that the lambda below
        // reads, since both need an effectively final variable.
        final boolean[] loaded = {false};
        VerveApplication.getInstance().getCAPI().loadWDTWeatherData(true, new WeatherDataListener() {
            public void onWeatherDataReady() {
                loaded[0] = true;
            }

            public void onWeatherDataFailed(Exception ex) {
            }
        });
        assertTrue(AppDriver.idleUntil(() -> loaded[0]));
        // An unchanged request count proves the reload never reached the server.
        assertEquals(asked, server.getRequests().size());
    }

    @Test
    public void theWdtLocationListAddsAPlaceByNameAndShowsItOnTop() {
        AppDriver.startToMainScreen();
        final Activity locations = openLocations().get();
        // A first open adds the place of the WDT block on top, and selects it.
        final List<String> firstRows = Arrays.asList("Albuquerque, NM", "Current Location", "Add Location");
        // The wait also needs the cached data, because the first open adds the block's place
        // before its forecast loads.
        assertTrue(AppDriver.idleUntil(() -> locationRows(locations).equals(firstRows) && wdtShown() != null));

        ListView results = searchForOnePlace(locations, "santa");
        // The search result text is the locality, then a comma and the state, without the country.
        assertEquals("Santa Fe, NM", results.getAdapter().getItem(0));
        // Clicks position 0 with no row view and an id of 0.
        results.performItemClick(null, 0, 0);

        assertTrue(AppDriver.idleUntil(() -> "Santa Fe".equals(wdtShown().getLocation().getCity())));
        assertEquals(Arrays.asList("Santa Fe, NM", "Albuquerque, NM", "Current Location", "Add Location"), locationRows(locations));
        assertEquals("Santa Fe", SettingsManager.getInstance().getWDTSelectedLocation().getLocationName());
        // The result code is how the opener learns that WDT data must be reloaded.
        assertEquals(SettingsActivity.CODE_UPDATE_WDT_WEATHER_DATA, shadowOf(locations).getResultCode());
    }

    @Test
    public void aPlaceWithoutAStateInItsFirstAddressLineIsFoundByItsSecondLine() {
        AppDriver.startToMainScreen();
        final Activity locations = openLocations().get();
        assertTrue(AppDriver.idleUntil(() -> locationRows(locations).size() == 3));
        ListView results = searchForOnePlace(locations, "gallup");
        assertEquals("Gallup, NM", results.getAdapter().getItem(0));
    }

    @Test
    public void draggingARowToTheTopSelectsItAndADeletedRowStaysGone() {
        AppDriver.startToMainScreen();
        SettingsManager settings = SettingsManager.getInstance();
        // Marking the default place as added and saving two places lets the screen open without
        // the first-open addition; Current Location then sits after the first saved place.
        settings.setWDTDefaultLocationAdded(true);
        settings.setWDTSelectedLocation(location("Albuquerque", 35.0844, -106.6504));
        settings.setWDTAddedLocations(new ArrayList<>(Arrays.asList(location("Albuquerque", 35.0844, -106.6504), location("Santa Fe", 35.687, -105.9378))));
        ActivityController<WDTForecastLocationActivity> screen = openLocations();
        Activity locations = screen.get();
        assertEquals(Arrays.asList("Albuquerque, NM", "Current Location", "Santa Fe, NM", "Add Location"), locationRows(locations));

        // What the list's touch helper reports for a drag of the second row to the top.
        WDTLocationManagerFragment.WdtLocationsAdapter adapter = (WDTLocationManagerFragment.WdtLocationsAdapter)
                ((RecyclerView) locations.findViewById(R.id.recyclerViewLocationsList)).getAdapter();
        // Called in this order, a move and then a drop, as the list's touch helper reports them;
        // the positions count the Current Location row.
        adapter.onItemMove(2, 0);
        adapter.onItemDrop(2, 0);

        assertEquals(Arrays.asList("Santa Fe, NM", "Albuquerque, NM", "Current Location", "Add Location"), locationRows(locations));
        assertEquals("Santa Fe", settings.getWDTSelectedLocation().getLocationName());
        assertTrue(AppDriver.idleUntil(() -> wdtShown() != null && "Santa Fe".equals(wdtShown().getLocation().getCity())));

        // Its red circle opens the row for delete; the list is kept when the screen closes.
        View albuquerque = ((RecyclerView) locations.findViewById(R.id.recyclerViewLocationsList)).getChildAt(1);
        // The delete button is clicked only after the red circle has opened the row.
        albuquerque.findViewById(R.id.imageViewRemoveCircle).performClick();
        albuquerque.findViewById(R.id.backPartDelete).performClick();
        assertEquals(Arrays.asList("Santa Fe, NM", "Current Location", "Add Location"), locationRows(locations));
        // The first screen is fully torn down, so the new screen must read the shortened list from
        // what was saved.
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("Santa Fe, NM", "Current Location", "Add Location"), locationRows(openLocations().get()));
    }

    @Test
    public void aFirstOpenWithLocationOffShowsTheBlocksPlaceOnce() {
        AppDriver.startToMainScreen();
        LocationManager manager = (LocationManager) VerveApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the expected list has no Current Location row.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity locations = openLocations().get();
        // Both the empty list and the first open look the block's place up; the second answer comes last.
        assertTrue(AppDriver.idleUntil(() -> SettingsManager.getInstance().wasWDTDefaultLocationAdded()));
        assertEquals(Arrays.asList("Albuquerque, NM", "Add Location"), locationRows(locations));
    }

    /**
     * Builds a saved location in NM of the LOCATION row type, the shape these tests place straight
     * into SettingsManager.
     */
    static WDTLocation location(String name, double latitude, double longitude) {
        WDTForecastCity city = new WDTForecastCity();
        city.setCityName(name);
        city.setStateAbbr("NM");
        city.setLatLng(latitude, longitude);
        return new WDTLocation(city, WDTLocationManagerFragment.ViewType.LOCATION);
    }

    @Test
    public void theWdtServiceDownShowsNoWeather() {
        // Points WDT at a loopback address where the test expects no service; the finally block
        // restores the server's endpoint so later tests in the class still reach it.
        System.setProperty("wdt.endpoint", "http://127.0.0.1:1/wdt");
        try {
            NavigationActivity main = AppDriver.startToMainScreen();
            Activity weather = AppDriver.start(WeatherActivity.createIntent(WeatherIconView.WeatherProvider.WDT, null, VerveApplication.getInstance()));
            assertTrue(AppDriver.idleUntil(() -> weather.findViewById(R.id.textViewMessage).getVisibility() == View.VISIBLE));
            assertEquals("Weather is not available right now.", text(weather, R.id.textViewMessage));
            // A failed load also hides the header icon on the main screen.
            assertEquals(View.GONE, main.findViewById(R.id.weatherIcon).getVisibility());
        } finally {
            System.setProperty("wdt.endpoint", server.getWdtEndpoint());
        }
    }

    @Test
    public void theParserKeepsPlaceholdersForMissingValuesAndRoundsDecimals() throws Exception {
        WDTWeatherData data = new WDTWeatherParser().parse(new ByteArrayInputStream(("{\"units\":\"imperial\","
                + "\"location\":{\"city\":\"Albuquerque\",\"country\":\"US\"},"
                + "\"current\":{\"temp\":41.6,\"apparent_temp\":38,\"icon_code\":\"2\"},"
                + "\"daily\":[{\"summary_date\":\"2024-05-10\",\"max_temp\":52}]}").getBytes("UTF-8")));

        // A current temp of 41.6 is rounded to 42, while the whole 38 is kept as is.
        assertEquals(42, data.getWdtCurrentForecast().getTemp());
        assertEquals(38, data.getWdtCurrentForecast().getApparent_temp());
        // Fields missing from the JSON are reported through WDTWeatherData.isEmpty, not as zero or
        // null.
        assertTrue(WDTWeatherData.isEmpty(data.getWdtCurrentForecast().getRh()));
        assertTrue(WDTWeatherData.isEmpty(data.getWdtCurrentForecast().getWx()));
        assertTrue(WDTWeatherData.isEmpty(data.getWdtCurrentForecast().getSfc_press()));
        assertTrue(WDTWeatherData.isEmpty(data.getLocation().getRegion()));
        assertTrue(WDTWeatherData.isEmpty(data.getDailyForecast().get(0).getMin_temp()));
        // No hourly array in the input yields an empty list rather than null.
        assertTrue(data.getHourlyForecast().isEmpty());
    }
}
