/*
 * Runs a place search screen for a weather service whose subclass supplies the downloader, the
 * result code and the results dialog. The keyboard's search action or the search button calls
 * search, which hands the trimmed text to the downloader and shows a progress view until a
 * listener callback hides it. Found places open the subclass's dialog, while an empty list or a
 * failure shows a message in the same text view. The isResumed flag, set in onVResume and cleared
 * in onVPause, decides whether a dialog may be shown when results arrive.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;

import java.util.List;

/**
 * Lets the user choose a weather service's place: a name search whose results of type C are
 * offered in the service's dialog, which calls the subclass's onCitySelected. The result is
 * always the service's settings code, so the settings reload the weather.
 */
public abstract class WeatherLocationActivity<C> extends VerveFragmentActivity {
    /**
     * Tag under which the results dialog is added to the support fragment manager.
     */
    private static final String TAG_CITIES_DIALOG = "weather_cities_dialog";

    private EditText editSearch;
    private View progressSearch;
    private TextView textMessage;
    /**
     * True only between onVResume and onVPause; when results come in while it is false, no dialog
     * is shown and only the progress view is hidden.
     */
    private boolean isResumed = false;

    /** The SettingsActivity result code that makes the settings reload this service's weather. */
    protected abstract int getResultCode();

    /**
     * Only its city search is used here, so the forecast type is left as a wildcard.
     */
    protected abstract WeatherServiceDownloader<?, C> getDownloader();

    /** The dialog offering the places found. */
    protected abstract DialogFragment createCitiesDialog(List<C> cities);

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        setContentView(R.layout.weather_location_activity);
        // Set at creation, so the settings get the code even when the screen is left through
        // button_back or the system back key without choosing a place.
        setResult(getResultCode());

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
                // IME_NULL is the action a hardware Enter key reports; returning true consumes it,
                // and any other action returns false so the default handling runs.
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
        // Trimmed first, so a query of only spaces, e.g. "   ", becomes empty and starts nothing.
        String query = editSearch.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Earlier searches are not cancelled; every search that finishes runs its own callback
        // against the same views.
        progressSearch.setVisibility(View.VISIBLE);
        textMessage.setVisibility(View.GONE);
        getDownloader().searchCities(query, new WeatherServiceDownloader.CitySearchListener<C>() {
            @Override
            public void onCitiesFound(List<C> cities) {
                // Once finish has run, the callback leaves the views and the fragment manager
                // untouched.
                if (isFinishing()) {
                    return;
                }
                progressSearch.setVisibility(View.GONE);
                // An empty list shows the no-results message whether or not the screen is resumed.
                if (cities.isEmpty()) {
                    showMessage(R.string.weather_search_no_results);
                } else if (isResumed) {
                    createCitiesDialog(cities).show(getSupportFragmentManager(), TAG_CITIES_DIALOG);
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

    /**
     * Takes a string resource id, not text.
     */
    private void showMessage(int text) {
        textMessage.setText(text);
        textMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the screen once the subclass has kept the place the user tapped.
     */
    protected void onCityKept() {
        setResult(getResultCode());
        finish();
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        isResumed = true;
    }

    @Override
    protected void onVPause() {
        // Cleared before the superclass pause runs.
        isResumed = false;
        super.onVPause();
    }
}
