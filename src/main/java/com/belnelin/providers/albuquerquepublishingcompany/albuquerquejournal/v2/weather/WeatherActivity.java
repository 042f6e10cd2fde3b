/*
 * Hosts one provider's weather fragment, chosen from the provider enum in the launching intent,
 * with a title from that provider's display block, a bottom banner ad and a breaking news bar.
 * onVCreate restores the saved fragment tag and custom location, lets setProviderFragment reuse or
 * create the fragment, and adds it only when both fragment and display block exist; onVResume
 * finishes the activity when either is missing. A WDT location-change result can rebuild the
 * fragment and forward the result to it. The header icon, for WDT with a custom location, restarts
 * the screen with none.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.MediationAdView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.BreakingNewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageButton;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTForecastFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecastFragment;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

public class WeatherActivity extends VerveFragmentActivity {
    private final static String SAVED_PROVIDER = "provider";
    private final static String SAVED_PSEUDO_URL = "saved_pseudo_url";

    private BreakingNewsHandler breakingNewsHandler;

    private static final String TAG_WEATHER_FRAGMENT_ACCU = "weathercontent_accu";
    private static final String TAG_WEATHER_FRAGMENT_WSI = "weathercontent_wsi";
    private static final String TAG_WEATHER_FRAGMENT_WDT = "weathercontent_wdt";
    private static final String SAVED_STATE_FRAGMENT = "selected_fragment";
    /**
     * Tag of the current fragment; restored from saved state so findFragmentByTag can reuse the
     * fragment after recreation, and replaced whenever setProviderFragment creates a new fragment.
     */
    private String TAG_FRAGMENT = "";

    private VerveWeatherFragment fragment;
    private MediationAdView adView;

    /**
     * Custom location; an intent extra overrides any value restored from saved state.
     */
    private String pseudoURL;

    private WeatherIconView weatherIcon;
    private DisplayBlock weatherBlock;

    public static Intent createIntent(WeatherIconView.WeatherProvider provider, String url, Context context) {
        // Null becomes UNKNOWN, because the enum switch in setProviderFragment throws on null;
        // UNKNOWN takes the default branch, leaving weatherBlock null so onVResume finishes.
        WeatherIconView.WeatherProvider p = provider == null ? WeatherIconView.WeatherProvider.UNKNOWN : provider;

        Intent intent = new Intent(context, WeatherActivity.class);
        intent.putExtra(SAVED_PROVIDER, p);

        // Null or empty urls leave the extra out, so the receiver sees no custom location key.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(SAVED_PSEUDO_URL, url);
        }

        return intent;
    }


    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        setContentView(R.layout.weather_activity);

        // Saved state is read first so the intent extra below can override it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_STATE_FRAGMENT)) {
                TAG_FRAGMENT = savedInstanceState.getString(SAVED_STATE_FRAGMENT);
            }

            if (savedInstanceState.containsKey(SAVED_PSEUDO_URL)) {
                pseudoURL = savedInstanceState.getString(SAVED_PSEUDO_URL);
            }
        }

        WeatherIconView.WeatherProvider weatherProvider = (WeatherIconView.WeatherProvider) getIntent().getSerializableExtra(SAVED_PROVIDER);

        Bundle extras = getIntent().getExtras();
        // The intent extra wins over the saved value when present.
        if(extras != null && extras.containsKey(SAVED_PSEUDO_URL)) {
            pseudoURL = extras.getString(SAVED_PSEUDO_URL);
        }

        final TextView titleText = (TextView) findViewById(R.id.textLeft);

        CssImageButton buttonBack = (CssImageButton) findViewById(R.id.button_back);

        breakingNewsHandler =
                new BreakingNewsHandler(this, findViewById(R.id.weatherActivityRootView), R.id.recyclerViewBreakingNews, null);

        adView = (MediationAdView) findViewById(R.id.adview_bottom);

        weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);

        weatherIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // here should step in wdt case only and if:
                if (!TextUtils.isEmpty(pseudoURL) && weatherIcon.getWeatherProvider() == WeatherIconView.WeatherProvider.WDT
                        && VerveApplication.getInstance().getCAPI().getWDTForecastBlock() != null) {
                    // Starts a WDT screen with a null url, so the new instance has no custom
                    // location, and closes this one.
                    Intent i = WeatherActivity.createIntent(WeatherIconView.WeatherProvider.WDT, null, WeatherActivity.this);
                    startActivity(i);
                    finish();
                }
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets fragment, weatherBlock and TAG_FRAGMENT together.
        setProviderFragment(weatherProvider);

        // Without both, nothing is placed and onVResume finishes the activity.
        if (fragment != null && weatherBlock != null) {
            // The tag is stored with the fragment so the next findFragmentByTag can find it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, fragment, TAG_FRAGMENT)
                    .commit();

            // A reused fragment may still be detached and is attached again here.
            if(fragment.isDetached()) {
                getSupportFragmentManager().beginTransaction().attach(fragment).commit();
            }

            String title = weatherBlock.getName();
            titleText.setText(title);
        }
    }

    private void setProviderFragment(WeatherIconView.WeatherProvider weatherProvider) {
        // Each case keeps the fragment found under the saved tag only if its class matches the
        // provider; otherwise it creates a new one and updates the tag.
        fragment = (VerveWeatherFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        switch (weatherProvider) {
            case ACCUWEATHER:
                weatherBlock = VerveApplication.getInstance().getCAPI().getAccuWeatherBlock();
                if(fragment == null || !(fragment instanceof AccuWeatherFragment)) {
                    fragment = new AccuWeatherFragment();
                    TAG_FRAGMENT = TAG_WEATHER_FRAGMENT_ACCU;
                }
                break;
            case WSI:
                weatherBlock = VerveApplication.getInstance().getCAPI().getWsiForecastBlock();
                if(fragment == null || !(fragment instanceof WsiForecastFragment)) {
                    fragment = new WsiForecastFragment();
                    TAG_FRAGMENT = TAG_WEATHER_FRAGMENT_WSI;
                }
                break;
            case WDT:
                // WDT also needs its endpoint; without it a dialog is shown and fragment and tag
                // are cleared, so the activity finishes on resume.
                if (VerveUtils.isWDTEndpoint(getApplicationContext())) {
                    weatherBlock = VerveApplication.getInstance().getCAPI().getWDTForecastBlock();
                    if(fragment == null || !(fragment instanceof WDTForecastFragment))  {
                        fragment = new WDTForecastFragment();
                        TAG_FRAGMENT = TAG_WEATHER_FRAGMENT_WDT;

                        // Only a newly created WDT fragment gets the custom location; a reused one
                        // keeps what it restored itself.
                        fragment.setPseudoUrl(pseudoURL);
                    }
                } else if(!VerveUtils.isWDTEndpoint(getApplicationContext())) {
                    VerveUtils.showDialogOK(getString(R.string.wdt_endpoint_error_title), getString(R.string.wdt_endpoint_error_message), this);
                    fragment = null;
                    TAG_FRAGMENT = "";
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);

        adView.onResume();
        // finish() does not leave this method, so the breaking news request below still runs; the
        // ad load has its own null check.
        if (fragment == null || weatherBlock == null) {
            finish();
        }

        breakingNewsHandler.requestBreakingNewsAndShowBar();

        // The banner is not reloaded when returning from a fullscreen ad.
        if (!resumedAfterFullscreenAd && weatherBlock != null) {
            View interactionView = null;

            if (fragment != null) {
                interactionView = fragment.getViewForTouchInteraction();
            }

            adView.loadBannerAd(weatherBlock, null, interactionView);
        }
    }

    @Override
    protected void onVPause() {
        super.onVPause();

        adView.onPause();
    }

    @Override
    protected void onVDestroy() {
        super.onVDestroy();

        breakingNewsHandler.destroyHandler();
        adView.onDestroy();
    }

    public DisplayBlock getVisibleBreakingNewsBarDisplayBlock() {
        return breakingNewsHandler.getVisibleBreakingNewsBarDisplayBlock();
    }

    public ContentItem getVisibleBreakingNewsBarContentItem() {
        return breakingNewsHandler.getVisibleBreakingNewsBarContentItem();
    }

    public void refreshTitle() {
        weatherIcon.refreshWeatherIcon();
    }

    @Override
    public void onNetworkStatusChanged(boolean connected) {
        fragment.onNetworkStatusChanged(connected);
    }

    @Override
    protected boolean isHandlingLiveStreamingItem() {
        return true;
    }

    @Override
    protected void onVActivityResult(int requestCode, int resultCode, Intent data) {
        super.onVActivityResult(requestCode, resultCode, data);

        // Only the WDT location change is handled here.
        if (requestCode == SettingsActivity.CODE_CHANGE_WDT_WEATHER_LOCATION) {
            DisplayBlock block = VerveApplication.getInstance().getCAPI().getWDTForecastBlock();
            if (block != null) {
                // Fragment is null when the WDT endpoint was missing at creation, so it is rebuilt
                // from the intent's provider.
                if (fragment == null) {
                    WeatherIconView.WeatherProvider weatherProvider =
                            (WeatherIconView.WeatherProvider) getIntent().getSerializableExtra(SAVED_PROVIDER);

                    setProviderFragment(weatherProvider);
                }

                // Only a WDT fragment gets the result, after which the header icon redraws from
                // cache without loading.
                if (fragment instanceof WDTForecastFragment) {
                    fragment.onVActivityResult(requestCode, resultCode, data);
                    weatherIcon.refreshWeatherIconFromCache();
                }
            } else {
                // Without a WDT block the screen has nothing to show and closes.
                finish();
            }
        }
    }

    public String getPseudoUrl() {
        return pseudoURL;
    }

    @Override
    protected void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);
        // Only the tag is saved here; the fragment keeps its own custom location in its saved
        // state.
        outState.putString(SAVED_STATE_FRAGMENT, TAG_FRAGMENT);
    }

    @Override
    protected void onVActivityResultBeforeRestart(int requestCode, int resultCode, Intent data) {
        super.onVActivityResultBeforeRestart(requestCode, resultCode, data);
    }
}
