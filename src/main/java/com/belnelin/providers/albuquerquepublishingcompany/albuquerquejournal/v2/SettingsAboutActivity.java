/*
 * Builds the About screen in code inside onVCreate, which runs only once the content API is
 * registered. The screen is a horizontally centered column headed by the about title, then the app
 * name at 24sp and the registration version from VerveAppConfig, which is "" when the package has
 * no version name.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;

/**
 * The About screen of the settings: the app's name and version.
 */
public class SettingsAboutActivity extends VerveFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsAboutActivity.class);
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        // Converts 16dp to pixels and uses it only as top padding, which separates the name from
        // the heading.
        int padding = VerveUtils.pixFromDip(16, this);

        LinearLayout content = createTitledColumn(getText(R.string.about), 16);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView appName = new TextView(this);
        appName.setText(R.string.app_name);
        appName.setTextSize(24);
        appName.setPadding(0, padding, 0, 0);
        content.addView(appName);

        TextView version = new TextView(this);
        // about_version is formatted with the version name as its argument.
        version.setText(getString(R.string.about_version, VerveAppConfig.getAppRegVersion()));
        content.addView(version);

        setContentView(content);
    }
}
