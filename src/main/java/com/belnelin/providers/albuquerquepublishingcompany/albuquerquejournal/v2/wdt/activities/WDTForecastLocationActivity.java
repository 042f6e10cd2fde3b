package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTAddLocationFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTLocationManagerFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers.BlurBuilderLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherIconView;

/**
 * The WDT location screen: the list of saved locations (WDTLocationManagerFragment) and, from its
 * "Add location" row, a name search (WDTAddLocationFragment) whose pick is added to the list. The
 * background is the blurred weather picture of the selected location. With a pseudo URL (a custom
 * location opened from an article) the choice is kept as the custom selection. The result is
 * always SettingsActivity.CODE_UPDATE_WDT_WEATHER_DATA, so the settings reload the weather.
 */
public class WDTForecastLocationActivity extends VerveFragmentActivity {
    private static final String EXTRA_START_TYPE = "wdt_start_type";
    private static final String EXTRA_PSEUDO_URL = "wdt_pseudo_url";
    private static final String TAG_LOCATIONS = "wdt_locations";
    private static final String TAG_ADD_LOCATION = "wdt_add_location";
    private static final String ARG_BACKGROUND = "background";
    private static final int LOADER_BACKGROUND = 1;

    /**
     * Where the screen was opened from.
     */
    public enum StartType {
        FROM_SETTINGS, FROM_FORECAST
    }

    private StartType startType;
    private String pseudoURL;
    private WeatherIconView weatherIcon;
    private ImageView imageBackground;

    public static Intent createIntent(Context context, StartType startType, String pseudoUrl) {
        Intent intent = new Intent(context, WDTForecastLocationActivity.class);
        intent.putExtra(EXTRA_START_TYPE, startType);
        intent.putExtra(EXTRA_PSEUDO_URL, pseudoUrl);
        return intent;
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        setContentView(R.layout.wdt_forecast_location_activity);
        setResult(SettingsActivity.CODE_UPDATE_WDT_WEATHER_DATA);

        startType = (StartType) getIntent().getSerializableExtra(EXTRA_START_TYPE);
        pseudoURL = getIntent().getStringExtra(EXTRA_PSEUDO_URL);

        ((TextView) findViewById(R.id.textLeft)).setText(R.string.settings_weather_location);
        findViewById(R.id.button_back).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });
        weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);
        imageBackground = (ImageView) findViewById(R.id.imageViewLocationBackground);

        if (getSupportFragmentManager().findFragmentById(R.id.location_fragment_placeholder) == null) {
            showLocations(null);
        }
    }

    public StartType getStartType() {
        return startType;
    }

    /**
     * The custom location's link this screen chooses for, or null for the normal selection.
     */
    public String getPseudoURL() {
        return pseudoURL;
    }

    /**
     * Replaces the list by the name search. The list fragment is destroyed, which saves its rows.
     */
    public void switchToWDTAddLocation() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.location_fragment_placeholder, new WDTAddLocationFragment(), TAG_ADD_LOCATION)
                .commit();
    }

    /**
     * Called by the name search with the picked location: back to the list, which checks and adds it.
     */
    public void onWDTLocationAdded(WDTLocation location) {
        showLocations(location);
    }

    private void showLocations(WDTLocation addedLocation) {
        WDTLocationManagerFragment fragment = new WDTLocationManagerFragment();
        if (addedLocation != null) {
            fragment.setNewlyAddedLocation(addedLocation);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.location_fragment_placeholder, fragment, TAG_LOCATIONS)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.location_fragment_placeholder);
        if (current instanceof WDTAddLocationFragment) {
            showLocations(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Redraws the weather badge from the weather loaded last.
     */
    public void refreshTitle() {
        weatherIcon.refreshWeatherIconFromCache();
    }

    /**
     * Shows the drawable, blurred, as the background; 0 leaves the background as it is.
     */
    public void startLoader(int backgroundResource) {
        if (backgroundResource == 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt(ARG_BACKGROUND, backgroundResource);
        getSupportLoaderManager().restartLoader(LOADER_BACKGROUND, args, new LoaderManager.LoaderCallbacks<Bitmap>() {
            @Override
            public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
                return new BlurBuilderLoader(WDTForecastLocationActivity.this, args.getInt(ARG_BACKGROUND));
            }

            @Override
            public void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
                if (bitmap != null) {
                    imageBackground.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoaderReset(Loader<Bitmap> loader) {
            }
        });
    }
}
