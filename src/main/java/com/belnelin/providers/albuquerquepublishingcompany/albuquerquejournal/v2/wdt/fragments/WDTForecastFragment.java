/*
 * Plugs the WDT service into ForecastFragment. loadData asks the shared CAPI to load the forecast
 * for pseudoUrl, and onWeatherDataReady copies the cached result into weatherData. fillView then
 * renders that copy through showCurrent and addRow. Switching tabs only redraws from memory, since
 * the hourly and daily lists are both held in the same data. The tab title survives recreation
 * through the saved state. The location list is opened through the activity, and any answer to its
 * request code forces a reload. The units setting is read again on every fill, so a changed
 * setting shows on the next redraw.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTLocationTypeHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.activities.WDTForecastLocationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers.WDTUnitConvertBuilder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherDataCurrent;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherDataDaily;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherDataHourly;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherLocation;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.ForecastFragment;

/**
 * The WDT forecast: the conditions now and, on two tabs, the hourly and the daily forecast, for
 * the chosen location (or, with a pseudo URL, the chosen custom location), in the units chosen in
 * the settings. Tapping the place name opens the location list. The fragment keeps the forecast it
 * was last given, since the shared cache may meanwhile hold another location's (the header badge
 * loads the normal location while a custom one is shown here).
 */
public class WDTForecastFragment extends ForecastFragment {
    /**
     * Saved-state key for the chosen tab's title.
     */
    private static final String SAVED_SELECTED_TAB = "wdt_selected_tab";

    /**
     * Holds the tab's display title itself, compared against the string resources; null means
     * hourly.
     */
    private String selectedTab;
    private WDTWeatherData weatherData;

    private ImageView imageBackground;
    private TextView tabHourly;
    private TextView tabDaily;

    @Override
    public void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        // A tab already set before creation is not overwritten by the saved one.
        if (savedInstanceState != null && selectedTab == null) {
            selectedTab = savedInstanceState.getString(SAVED_SELECTED_TAB);
        }
    }

    @Override
    protected void onViewMade(View view) {
        imageBackground = (ImageView) view.findViewById(R.id.imageViewWeatherBackground);
        tabHourly = (TextView) view.findViewById(R.id.tabHourly);
        tabDaily = (TextView) view.findViewById(R.id.tabDaily);

        view.findViewById(R.id.layoutTabs).setVisibility(View.VISIBLE);
        tabHourly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only redraws; no reload is needed, because the daily rows come from the same
                // data.
                setSelectedTab(getString(R.string.weather_tab_hourly));
            }
        });
        tabDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedTab(getString(R.string.weather_tab_daily));
            }
        });
        view.findViewById(R.id.textViewLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocations();
            }
        });

        // The base onVCreateView calls this before refreshView and refreshData, so a forecast
        // taken from the cache here fills the screen at once and keeps the spinner hidden. With a
        // pseudo URL the cache may hold the normal location's forecast, so the field stays empty
        // until the custom one loads.
        if (weatherData == null && !isPseudoUrl()) {
            weatherData = VerveApplication.getInstance().getCAPI().getCachedWDTWeatherData();
        }
    }

    @Override
    public void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);
        outState.putString(SAVED_SELECTED_TAB, selectedTab);
    }

    /**
     * The title of the tab shown ("Hourly" or "Daily").
     */
    public String getSelectedTab() {
        return selectedTab != null ? selectedTab : getString(R.string.weather_tab_hourly);
    }

    /**
     * Shows the tab with this title; null leaves the tab as it is, another title shows "Hourly".
     */
    public void setSelectedTab(String tabTitle) {
        if (tabTitle == null) {
            return;
        }
        selectedTab = tabTitle;
        // refreshView returns early before the view is made, so an early call only records the
        // tab.
        refreshView();
    }

    private boolean isDailyTabSelected() {
        // Null or any title other than "Daily" counts as hourly.
        return selectedTab != null && selectedTab.equals(getString(R.string.weather_tab_daily));
    }

    /**
     * Opens the location list through the activity, so the hosting screen sees the result
     * (request code SettingsActivity.CODE_CHANGE_WDT_WEATHER_LOCATION) and passes it here.
     */
    private void openLocations() {
        // Compared in lower case, so "LOCK" or "Lock" also blocks opening the list.
        if (new WDTLocationTypeHandler().getLocationType().toLowerCase().equals("lock")) {
            Toast.makeText(getActivity(), getString(R.string.wdt_toast_location_locked), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = WDTForecastLocationActivity.createIntent(getActivity(),
                WDTForecastLocationActivity.StartType.FROM_FORECAST, pseudoUrl);
        getActivity().startActivityForResult(intent, SettingsActivity.CODE_CHANGE_WDT_WEATHER_LOCATION);
    }

    @Override
    public void onVActivityResult(int requestCode, int resultCode, Intent data) {
        super.onVActivityResult(requestCode, resultCode, data);

        // Reloads on any result code, cancel included; refreshData shows the spinner only while
        // weatherData is null.
        if (requestCode == SettingsActivity.CODE_CHANGE_WDT_WEATHER_LOCATION) {
            refreshData(true);
        }
    }

    @Override
    protected boolean hasCachedData() {
        // True keeps refreshData from hiding the content while the new forecast loads.
        return weatherData != null;
    }

    @Override
    protected void loadData(boolean forceRefresh) {
        // This fragment is the listener, so the outcome comes back through onWeatherDataReady or
        // onWeatherDataFailed.
        VerveApplication.getInstance().getCAPI().loadWDTWeatherData(forceRefresh, this, pseudoUrl);
    }

    @Override
    protected boolean fillView() {
        // Tab states are set before the empty check, so the tabs match the selection even when
        // nothing can be shown.
        tabHourly.setSelected(!isDailyTabSelected());
        tabDaily.setSelected(isDailyTabSelected());

        WDTWeatherData data = weatherData;
        // Returning false makes the base class show its "not available" text.
        if (data == null || data.getWdtCurrentForecast() == null) {
            return false;
        }

        int units = SettingsManager.getInstance().getWDTWeatherUnitsMode();
        WDTWeatherDataCurrent current = data.getWdtCurrentForecast();
        WDTWeatherLocation location = data.getLocation();

        double utcOffset = 0;
        // A null place makes showCurrent keep the name already shown.
        String place = null;
        if (location != null) {
            // US places show the region, others the country: city "Denver", region "CO", country
            // "US" gives "Denver, CO"; city "Lyon", country "FR" gives "Lyon, FR"; an empty area
            // leaves the city alone.
            String area = "US".equals(location.getCountry()) ? location.getRegion() : location.getCountry();
            place = WDTWeatherData.isEmpty(area) ? location.getCity() : location.getCity() + ", " + area;
            // An unset offset stays 0, so the background is chosen as if local time were UTC.
            if (!WDTWeatherData.isEmpty(location.getUtc_offset())) {
                utcOffset = location.getUtc_offset();
            }
        }

        // Kept as a number because both the icon and the background are chosen from it; -1 when
        // there is none.
        int iconCode = iconCode(current.getIcon_code());

        // Each detail that has a value becomes one line; missing ones are skipped without leaving
        // gaps.
        StringBuilder details = new StringBuilder();
        if (!WDTWeatherData.isEmpty(current.getApparent_temp())) {
            appendLine(details, getString(R.string.weather_feels_like, WDTUnitConvertBuilder.toDegrees(getActivity(), current.getApparent_temp(), units)));
        }
        if (!WDTWeatherData.isEmpty(current.getRh())) {
            appendLine(details, getString(R.string.weather_humidity, String.valueOf(current.getRh())));
        }
        if (!WDTWeatherData.isEmpty(current.getWnd_spd())) {
            // A missing wind direction is passed as an empty string, so the line still shows the
            // speed.
            appendLine(details, getString(R.string.weather_wind, WDTWeatherData.isEmpty(current.getWnd_dir()) ? "" : current.getWnd_dir(),
                    WDTUnitConvertBuilder.toSpeed(getActivity(), current.getWnd_spd(), units)));
        }
        if (!WDTWeatherData.isEmpty(current.getSfc_press())) {
            appendLine(details, getString(R.string.weather_pressure, WDTUnitConvertBuilder.toPressure(getActivity(), current.getSfc_press(), units)));
        }
        if (!WDTWeatherData.isEmpty(current.getDewp())) {
            appendLine(details, getString(R.string.weather_dew_point, WDTUnitConvertBuilder.toDegrees(getActivity(), current.getDewp(), units)));
        }
        // Sunrise and sunset are shown only as a pair.
        if (!WDTWeatherData.isEmpty(current.getSunrise()) && !WDTWeatherData.isEmpty(current.getSunset())) {
            appendLine(details, getString(R.string.weather_sunrise_sunset, current.getSunrise(), current.getSunset()));
        }
        // A missing temperature or condition text is shown as empty rather than as the placeholder
        // value.
        showCurrent(place, icon(iconCode),
                WDTWeatherData.isEmpty(current.getTemp()) ? "" : WDTUnitConvertBuilder.toDegrees(getActivity(), current.getTemp(), units),
                WDTWeatherData.isEmpty(current.getWx()) ? "" : current.getWx(), details.toString());

        int background = VerveUtils.getWDTWeatherBG(iconCode,
                WDTWeatherData.isEmpty(current.getSunrise()) ? "" : current.getSunrise(),
                WDTWeatherData.isEmpty(current.getSunset()) ? "" : current.getSunset(), utcOffset);
        // A result of 0 means no matching image, so the previous background stays.
        if (background != 0) {
            imageBackground.setImageResource(background);
        }

        // Daily rows show "high/low", with "-" for a missing value, and the precipitation chance
        // or nothing.
        if (isDailyTabSelected()) {
            for (WDTWeatherDataDaily day : data.getDailyForecast()) {
                String high = WDTWeatherData.isEmpty(day.getMax_temp()) ? "-" : WDTUnitConvertBuilder.toDegrees(getActivity(), day.getMax_temp(), units);
                String low = WDTWeatherData.isEmpty(day.getMin_temp()) ? "-" : WDTUnitConvertBuilder.toDegrees(getActivity(), day.getMin_temp(), units);
                // dayName turns "2026-12-16" into "Wed" and leaves any other text as it is.
                addRow(dayName(day.getSummary_date()), icon(iconCode(day.getIcon_code())),
                        getString(R.string.weather_high_low, high, low),
                        WDTWeatherData.isEmpty(day.getPop()) ? "" : getString(R.string.weather_precipitation, String.valueOf(day.getPop())));
            }
        } else {
            // Hourly rows show the wind as direction, space, speed ("NW " plus the speed). With no
            // direction only the speed is shown, and with no speed the cell is empty even when a
            // direction exists.
            for (WDTWeatherDataHourly hour : data.getHourlyForecast()) {
                addRow(hour.getShorttime(), icon(iconCode(hour.getIcon_code())),
                        WDTWeatherData.isEmpty(hour.getTemp()) ? "" : WDTUnitConvertBuilder.toDegrees(getActivity(), hour.getTemp(), units),
                        WDTWeatherData.isEmpty(hour.getWnd_spd()) ? "" : (WDTWeatherData.isEmpty(hour.getWnd_dir()) ? "" : hour.getWnd_dir() + " ")
                                + WDTUnitConvertBuilder.toSpeed(getActivity(), hour.getWnd_spd(), units));
            }
        }
        return true;
    }

    private Drawable icon(int iconCode) {
        // A negative code gives a null drawable, which clears the icon rather than keeping the
        // previous one.
        return iconCode >= 0 ? VerveUtils.getDefaultWdtWeatherIcon(iconCode, getActivity()) : null;
    }

    private static void appendLine(StringBuilder text, String line) {
        // The separator goes only between lines, so the text never starts or ends with a newline.
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }

    /**
     * The icon code as a number, or -1 when there is none.
     */
    private static int iconCode(String code) {
        // "12" gives 12; an empty value or one that is not a number, such as "12a", gives -1.
        if (WDTWeatherData.isEmpty(code)) {
            return -1;
        }
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onWeatherDataReady() {
        // The copy must come before super, whose refreshView draws from weatherData. On failure
        // nothing is copied, so the last forecast stays shown.
        weatherData = VerveApplication.getInstance().getCAPI().getCachedWDTWeatherData();
        super.onWeatherDataReady();
    }
}
