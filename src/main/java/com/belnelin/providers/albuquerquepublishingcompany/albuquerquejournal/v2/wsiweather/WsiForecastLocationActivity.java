/*
 * Plugs the WSI service into the shared location screen: the shared WSI downloader runs the name
 * search, the settings dialog fragment lists the places found, and the tapped place is saved in
 * SettingsManager before the screen closes with the WSI result code.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SettingsWsiForecastLocationDialogFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherLocationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherServiceDownloader;

import java.util.List;

/**
 * Lets the user choose the WSI forecast place, offered in SettingsWsiForecastLocationDialogFragment;
 * the result is SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA.
 */
public class WsiForecastLocationActivity extends WeatherLocationActivity<WsiForecastCity> {

    public static Intent createIntent(Context context) {
        // Carries no extras; the screen needs no arguments.
        return new Intent(context, WsiForecastLocationActivity.class);
    }

    @Override
    protected int getResultCode() {
        return SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA;
    }

    @Override
    protected WeatherServiceDownloader<?, WsiForecastCity> getDownloader() {
        // The shared downloader instance, so the search uses the same endpoint setting as the WSI
        // forecast loads.
        return WsiWeatherDownloader.getInstance();
    }

    @Override
    protected DialogFragment createCitiesDialog(List<WsiForecastCity> cities) {
        return SettingsWsiForecastLocationDialogFragment.newInstance(cities);
    }

    /**
     * Called by the dialog with the place the user tapped: keeps it and closes the screen.
     */
    public void onCitySelected(WsiForecastCity city) {
        // Saved before onCityKept finishes the screen, so the chosen city is already stored when
        // the settings act on the result code.
        SettingsManager.getInstance().setWsiWeatherLastCity(city);
        onCityKept();
    }
}
