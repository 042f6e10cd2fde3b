/*
 * Fills the shared forecast layout from the WSI forecast held by the app's CAPI object. loadData
 * asks that object to load, passing this fragment as the listener, and fillView then reads the
 * cached forecast again. Units follow the user's WSI setting, and each value is taken in that unit
 * from the pairs the forecast holds.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.ForecastFragment;

/**
 * The WSI forecast: the conditions now and the coming days, for the place last chosen in the
 * settings (else the WSI forecast block's place), in the units chosen there.
 */
public class WsiForecastFragment extends ForecastFragment {

    @Override
    protected boolean hasCachedData() {
        // True for any cached forecast, however old; the cache age only matters when a load is
        // asked for.
        return VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData() != null;
    }

    @Override
    protected void loadData(boolean forceRefresh) {
        // This fragment is the listener; forceRefresh passes straight through as the load's force
        // flag.
        VerveApplication.getInstance().getCAPI().loadWsiWeatherData(forceRefresh, this);
    }

    @Override
    protected boolean fillView() {
        // Read from the cache on every call; false tells the caller nothing could be shown yet.
        WsiForecast data = VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData();
        if (data == null) {
            return false;
        }
        // 0 - Fahrenheit and mph, anything else Celsius and km/h
        boolean fahrenheit = SettingsManager.getInstance().getWsiWeatherUnitsMode() == 0;

        // State wins over country: city "Santa Fe" with state "NM" gives "Santa Fe, NM"; an empty
        // state with country "MX" gives "Santa Fe, MX"; both empty gives "Santa Fe".
        StringBuilder location = new StringBuilder(data.getCityName());
        if (!TextUtils.isEmpty(data.getStateName())) {
            location.append(", ").append(data.getStateName());
        } else if (!TextUtils.isEmpty(data.getCountryCode())) {
            location.append(", ").append(data.getCountryCode());
        }
        // Temperatures go over as numbers, while wind speed goes over as text with its unit word
        // appended, e.g. 12 becomes "12 " plus the wdt_mph string.
        showCurrent(location.toString(), VerveUtils.getWsiWeatherIcon(data.getIconCode(), getActivity()),
                fahrenheit ? data.getTempF() : data.getTempC(), data.getWeatherText(),
                fahrenheit ? data.getFeelsLikeF() : data.getFeelsLikeC(), data.getHumidity(), data.getWindDirection(),
                fahrenheit ? data.getWindSpeedMph() + " " + getString(R.string.wdt_mph)
                        : data.getWindSpeedKph() + " " + getString(R.string.wdt_kph));

        for (WsiForecast.DailyForecast day : data.getDailyForecasts()) {
            // The date string is passed as stored, with no reformatting.
            addRow(day.getDate(), VerveUtils.getWsiWeatherIcon(day.getIconCode(), getActivity()),
                    fahrenheit ? day.getMaxTempF() : day.getMaxTempC(),
                    fahrenheit ? day.getMinTempF() : day.getMinTempC(), day.getPrecipitationChance());
        }
        return true;
    }
}
