package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SettingsWsiForecastLocationDialogFragment;

import java.util.List;

/**
 * Lets the user choose the WSI forecast place: a name search whose results are offered in
 * SettingsWsiForecastLocationDialogFragment. The chosen place is kept in the settings. The result
 * is always SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA, so the settings reload the weather.
 */
public class WsiForecastLocationActivity extends VerveFragmentActivity {
    private static final String TAG_CITIES_DIALOG = "wsi_cities_dialog";

    private EditText editSearch;
    private View progressSearch;
    private TextView textMessage;
    private boolean isResumed = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, WsiForecastLocationActivity.class);
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        setContentView(R.layout.weather_location_activity);
        setResult(SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA);

        ((TextView) findViewById(R.id.textLeft)).setText(R.string.settings_weather_location);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editSearch = (EditText) findViewById(R.id.editTextLocationSearch);
        progressSearch = findViewById(R.id.progressBarSearch);
        textMessage = (TextView) findViewById(R.id.textViewSearchMessage);

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.buttonLocationSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        String query = editSearch.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            return;
        }
        progressSearch.setVisibility(View.VISIBLE);
        textMessage.setVisibility(View.GONE);
        WsiWeatherDownloader.getInstance().searchCities(query, new WsiWeatherDownloader.CitySearchListener() {
            @Override
            public void onCitiesFound(List<WsiForecastCity> cities) {
                if (isFinishing()) {
                    return;
                }
                progressSearch.setVisibility(View.GONE);
                if (cities.isEmpty()) {
                    showMessage(R.string.weather_search_no_results);
                } else if (isResumed) {
                    SettingsWsiForecastLocationDialogFragment.newInstance(cities).show(getSupportFragmentManager(), TAG_CITIES_DIALOG);
                }
            }

            @Override
            public void onSearchFailed(Exception ex) {
                if (isFinishing()) {
                    return;
                }
                progressSearch.setVisibility(View.GONE);
                showMessage(R.string.weather_search_failed);
            }
        });
    }

    private void showMessage(int text) {
        textMessage.setText(text);
        textMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the dialog with the place the user tapped: keeps it and closes the screen.
     */
    public void onCitySelected(WsiForecastCity city) {
        SettingsManager.getInstance().setWsiWeatherLastCity(city);
        setResult(SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA);
        finish();
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        isResumed = true;
    }

    @Override
    protected void onVPause() {
        isResumed = false;
        super.onVPause();
    }
}
