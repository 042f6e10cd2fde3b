/*
 * Lists forecast cities as "City, State, Country" labels and passes the tapped city to the host
 * WsiForecastLocationActivity. The city list is not put in the saved-state bundle. Instead
 * onSaveInstanceState hands it to a cache on the CAPI object, and checkCities, called from
 * onCreateDialog, takes it back and clears that cache. If neither the field nor the cache holds a
 * list, the fragment dismisses itself and returns a plain Dialog. onAttach refuses any other host,
 * so the cast in onCreateDialog holds.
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
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastLocationActivity;

import java.util.List;

public class SettingsWsiForecastLocationDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {

	/**
	 * Null in a recreated fragment until checkCities refills it from the CAPI cache.
	 */
	private List<WsiForecastCity> cities;

	public static SettingsWsiForecastLocationDialogFragment newInstance(List<WsiForecastCity> cities) {
		SettingsWsiForecastLocationDialogFragment frag = new SettingsWsiForecastLocationDialogFragment();
		frag.setCities(cities);
		return frag;
	}

    @Override
    public void onAttach(Activity activity) {
        // Fails at attach time rather than later when onCitySelected is called on the host.
        if (!(activity instanceof WsiForecastLocationActivity)) {
            throw new IllegalStateException(String.valueOf(getClass()) + " can be attached only to WsiForecastLocationActivity");
        }
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list travels through the CAPI cache rather than the bundle, and checkCities reads it
        // back there.
        VerveApplication.getInstance().getCAPI().setCachedWSIForecastCitiesOnOrientation(this.cities);
    }

	private void setCities(List<WsiForecastCity> cities) {
		this.cities = cities;
	}

    /**
     * Returns whether a list is available. The cache is cleared on every call, even when the field
     * was already set, so a list left from an earlier rotation cannot reach a later dialog.
     */
    private boolean checkCities() {
        if(this.cities==null) {
            this.cities = VerveApplication.getInstance().getCAPI().getCachedWSIForecastCitiesOnOrientation();
        }
        VerveApplication.getInstance().getCAPI().setCachedWSIForecastCitiesOnOrientation(null);
        if(this.cities==null) {
            return  false;
        }
        return true;
    }

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

        if(!checkCities()) {
            // onCreateDialog must still return a non-null Dialog, so the base one is returned
            // after the dismiss.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
		
		final WsiForecastLocationActivity activity = (WsiForecastLocationActivity) getActivity();
		// Keeps the soft keyboard hidden while the chooser is up.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Row i of the dialog shows cities.get(i); the click handler relies on this order.
		final String[] items = new String[this.cities.size()];
		{
			int i = 0;
			for(WsiForecastCity city:this.cities) {
				// Example: name "Albuquerque", state "NM", country "US" gives "Albuquerque, NM,
				// US"; with an empty state it gives "Albuquerque, US".
				StringBuilder sb = new StringBuilder(city.getCityName());
				if(!TextUtils.isEmpty(city.getStateName())) {
					sb.append(", ");
					sb.append(city.getStateName());
				}
				if(!TextUtils.isEmpty(city.getCountryCode())) {
					sb.append(", ");
					sb.append(city.getCountryCode());
				}
				items[i] =sb.toString();
				i++;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_location);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int item) {
                       // item is the tapped row index, which equals the list index because the
                       // labels were built in list order.
                       activity.onCitySelected(SettingsWsiForecastLocationDialogFragment.this.cities.get(item));
		           }
		});
        return builder.create();
	}
}
