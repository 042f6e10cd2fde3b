/*
 * Plugs AccuWeather into the shared place-picking screen: it gives the result code, the shared
 * AccuWeatherDownloader for city searches, and a dialog listing the found cities. When the dialog
 * reports a tap, the city is stored in the settings before onCityKept runs.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SettingsAccuWeatherLocationDialogFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherLocationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherServiceDownloader;

import java.util.List;

/**
 * Lets the user choose the AccuWeather place, offered in SettingsAccuWeatherLocationDialogFragment;
 * the result is SettingsActivity.CODE_UPDATE_ACCUWEATHER_DATA.
 */
public class AccuWeatherLocationActivity extends WeatherLocationActivity<AccuWeatherCity> {

    public static Intent createIntent(Context context) {
        return new Intent(context, AccuWeatherLocationActivity.class);
    }

    @Override
    protected int getResultCode() {
        // The value SettingsActivity.CODE_UPDATE_ACCUWEATHER_DATA is what this screen hands back
        // as its result.
        return SettingsActivity.CODE_UPDATE_ACCUWEATHER_DATA;
    }

    @Override
    protected WeatherServiceDownloader<?, AccuWeatherCity> getDownloader() {
        // The singleton parses the search results into AccuWeatherCity through its parseCity.
        return AccuWeatherDownloader.getInstance();
    }

    @Override
    protected DialogFragment createCitiesDialog(List<AccuWeatherCity> cities) {
        return SettingsAccuWeatherLocationDialogFragment.newInstance(cities);
    }

    /**
     * Called by the dialog with the place the user tapped: keeps it and closes the screen.
     */
    public void onCitySelected(AccuWeatherCity city) {
        // Saved first, so the place is already in the settings when onCityKept runs, and
        // AccuWeatherDownloader.getChosenPlaceQuery builds its key= query from it.
        SettingsManager.getInstance().setAccuWeatherCity(city);
        onCityKept();
    }
}
