/*
 * Shows a list of candidate AccuWeather cities and hands the tapped one to the hosting
 * AccuWeatherLocationActivity. The list is kept in a field rather than the bundle.
 * onSaveInstanceState parks it in the app's CAPI cache, and checkCities takes it back after
 * recreation and then clears the cache. If no list can be found, the dialog dismisses itself, and
 * onAttach rejects any other host activity.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherLocationActivity;

import java.util.List;

public class SettingsAccuWeatherLocationDialogFragment extends DialogFragment {

    public static SettingsAccuWeatherLocationDialogFragment newInstance(List<AccuWeatherCity> cities) {

        SettingsAccuWeatherLocationDialogFragment f = new SettingsAccuWeatherLocationDialogFragment();
        f.setCities(cities);
        return f;
    }

    private List<AccuWeatherCity> cities;

    @Override
    public void onAttach(Activity activity) {
        // This check lets onCreateDialog cast getActivity() and call onCitySelected without
        // further checks.
        if (!(activity instanceof AccuWeatherLocationActivity)) {
            throw new IllegalStateException(String.valueOf(this.getClass()) +
                    " can be attached only to AccuWeatherLocationActivity");
        }

        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // The city list is not written to the bundle; it is handed to the app-wide cache for the
        // recreated instance to pick up.
        VerveApplication.getInstance().getCAPI().setCachedAccuWeatherCitiesOnOrientation(cities);
    }

    private void setCities(List<AccuWeatherCity> cities) {
        this.cities = cities;
    }

    /**
     * Falls back to the cache only when the field is null, and clears the cache on every call so a
     * later dialog cannot pick up a stale list. Returns whether a list is available.
     */
    private boolean checkCities(){

        if(null == cities) {

            cities = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherCitiesOnOrientation();
        }

        VerveApplication.getInstance().getCAPI().setCachedAccuWeatherCitiesOnOrientation(null);

        return cities != null;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if(!checkCities()){

            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        final AccuWeatherLocationActivity activity = (AccuWeatherLocationActivity)getActivity();
        // Keeps the soft keyboard hidden while the list is shown.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final String[] citiesNames = new String[cities.size()];
        {
            int index = 0;
            for(AccuWeatherCity city : cities){

                // The label is the city, then the admin area and postal code when non-empty, then
                // the country code, for example "City, Area, 12345, CC".
                final StringBuilder locationName = new StringBuilder(city.getCity());
                if(!TextUtils.isEmpty(city.getAdminArea())){

                    locationName.append(", ").append(city.getAdminArea());
                }
                if(!TextUtils.isEmpty(city.getPostalCode())){

                    locationName.append(", ").append(city.getPostalCode());
                }

                locationName.append(", ").append(city.getCountryCode());
                citiesNames[index++] = locationName.toString();
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.select_location);
        builder.setItems(citiesNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the row index, which matches the order of cities.
                activity.onCitySelected(cities.get(which));
            }
        });

        return builder.create();
    }
}
