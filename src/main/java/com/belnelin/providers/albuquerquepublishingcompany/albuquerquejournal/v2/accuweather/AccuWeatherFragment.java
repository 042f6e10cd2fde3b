/*
 * Shows the AccuWeather forecast held in the app's CAPI cache: the hooks answer whether data is
 * cached, ask CAPI to load it (forced or not) with this fragment passed along, and fill the view
 * from the cached AccuWeatherData. fillView writes a location line and the current conditions,
 * then one row per daily forecast.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather;

import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.ForecastFragment;

/**
 * The AccuWeather forecast: the conditions now and the coming days, for the place chosen in the
 * settings (else the AccuWeather block's place), in the units chosen there.
 */
public class AccuWeatherFragment extends ForecastFragment {

    @Override
    protected boolean hasCachedData() {
        return VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData() != null;
    }

    @Override
    protected void loadData(boolean forceRefresh) {
        VerveApplication.getInstance().getCAPI().loadAccuWeatherData(forceRefresh, this);
    }

    @Override
    protected boolean fillView() {
        AccuWeatherData data = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData();
        // Nothing cached yet: returns false without touching the view.
        if (data == null) {
            return false;
        }
        StringBuilder location = new StringBuilder(data.getLocalCity());
        // A US place shows its state, any other its country code, e.g. "Albuquerque, New Mexico"
        // or "Toronto, CA"; an empty area leaves only the city.
        String area = "US".equals(data.getLocalCountryCode()) ? data.getLocalAdminArea() : data.getLocalCountryCode();
        if (!TextUtils.isEmpty(area)) {
            location.append(", ").append(area);
        }
        // The label comes from the same units setting the getters read, so the speed number and
        // its unit agree.
        String speedUnit = getString(AccuWeatherData.isImperial() ? R.string.wdt_mph : R.string.wdt_kph);
        showCurrent(location.toString(), VerveUtils.getAccuWeatherSmallIcon(data.getCurrentCondWeatherIcon(), getActivity()),
                data.getCurrentCondTemperature(), data.getCurrentCondText(), data.getCurrentCondRealFeel(),
                data.getCurrentCondHumidity(), data.getCurrentCondWindDirection(), data.getCurrentCondWindSpeed() + " " + speedUnit);

        // An empty forecast list adds no rows.
        for (AccuWeatherData.DailyForecast day : data.getDailyForecasts()) {
            addRow(day.getDate(), VerveUtils.getAccuWeatherSmallIcon(day.getIcon(), getActivity()),
                    day.getMaximumTemperature(), day.getMinimumTemperature(), day.getPrecipitationProbability());
        }
        return true;
    }
}
