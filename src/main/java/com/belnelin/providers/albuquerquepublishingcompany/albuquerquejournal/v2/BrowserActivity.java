/*
 * Full-screen activity that shows a titled page in a StaticLinkFragment. createIntent stores the
 * title and url as extras, and onVCreate reads them back, sets the header text, hides the weather
 * icon and shows the link buttons container. Back presses and system service lookups go to the
 * fragment first.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageButton;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.StaticLinkFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherIconView;

public class BrowserActivity extends VerveFragmentActivity {

    private static final String TAG_URL_FRAGMENT = "urlcontent";
    private StaticLinkFragment fragment;

    private View linkButtonsContainer;
    private String url;

    public static Intent createIntent(String title, String url, Context context) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);

        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        // After a configuration change the fragment manager may already hold the fragment under
        // this tag. Reusing it avoids stacking a second fragment in the placeholder, and a
        // detached one is reattached.
        fragment = (StaticLinkFragment) getSupportFragmentManager().findFragmentByTag(TAG_URL_FRAGMENT);

        if (fragment == null) {
            fragment = new StaticLinkFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, fragment, TAG_URL_FRAGMENT).commit();
        } else if (fragment.isDetached()) {
            getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        }

        TextView titleText = (TextView) findViewById(R.id.textLeft);
        titleText.setText(title);

        CssImageButton buttonBack = (CssImageButton) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        WeatherIconView weatherIconView = (WeatherIconView) findViewById(R.id.weatherIcon);
        weatherIconView.setVisibility(View.GONE);

        linkButtonsContainer = findViewById(R.id.link_buttons_container);
        linkButtonsContainer.setVisibility(View.VISIBLE);

        // No display block is passed here, unlike the comments screen, which reports the cached
        // block.
        VerveApplication.getInstance().getCAPI().reportContentChanged(null, this);

    }

    /**
     * Returns the url extra read in onVCreate, or null before then.
     */
    public String getUrl() {
        return url;
    }

    public View getLinkButtonsContainer() {
        return linkButtonsContainer;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at the back key, and the activity finishes only when
        // the fragment reports it did not handle it.
        if (!fragment.onBackKeyPressed()) {
            finish();
        }
    }

    @Override
    public Object onGetSystemService(final String name) {
        // Returns null until onVCreate has set the fragment.
        return fragment != null ? fragment.onGetSystemService(name) : null;
    }

    @Override
    protected boolean isHandlingLiveStreamingItem() {
        return true;
    }

}
