/*
 * Provides a settings screen for loading the app's stylesheet from a typed url, either once or on
 * a timed repeat. On open it fills the url and interval fields from SettingsManager and resumes
 * polling if it was left on. Both buttons save the field text to settings before passing the url
 * to the application's FlexibleUiHandler.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.diagnostics;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.FlexibleUiHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageButton;

public class CSSDiagnosticsActivity extends VerveFragmentActivity {

    private EditText cssUrl;
    private EditText refreshTime;
    private Button autoRefreshButton;

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        setContentView(R.layout.css_diagnostics_activity);

        TextView titleText = (TextView) findViewById(R.id.textLeft);
        titleText.setText(getString(R.string.css_diagnostics));

        CssImageButton buttonBack = (CssImageButton) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final SettingsManager settings = SettingsManager.getInstance();
        cssUrl = (EditText) findViewById(R.id.css_url);
        // The fields start from the values saved by an earlier use of this screen.
        cssUrl.setText(settings.getCSSDiagnosticsUrl());
        refreshTime = (EditText) findViewById(R.id.css_refresh_time);
        // The interval is saved as the raw text of the field but read back as a number, hence
        // String.valueOf.
        refreshTime.setText(String.valueOf(settings.getCSSDiagnosticsRefreshTime()));


        final FlexibleUiHandler handler = VerveApplication.getInstance().getFlexibleUiHandler();
        final View refreshButton = findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeSettings();
                handler.diagnosticsRefresh(cssUrl.getText().toString());
            }
        });

        autoRefreshButton = (Button) findViewById(R.id.button_polling);
        boolean enabled = settings.isCSSAutoRefreshEnabled();
        // Besides setting the label, this writes the same flag back to settings.
        updateAutoRefreshText(enabled);
        // The single refresh button stays disabled for as long as auto refresh is on.
        refreshButton.setEnabled(!enabled);
        // Polling is restarted only if the handler is not already running it, for example when the
        // screen is reopened after it was turned on.
        if (enabled && !VerveApplication.getInstance().getFlexibleUiHandler().isAutoRefreshInProgress()) {
            handler.diagnosticsAutoRefresh(cssUrl.getText().toString(), getRefreshTimeVal());
        }

        autoRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are saved first, so the handler and the stored settings both get the
                // current text.
                storeSettings();
                // The new state is the opposite of the stored flag, not of the button label.
                boolean enabled = !settings.isCSSAutoRefreshEnabled();
                updateAutoRefreshText(enabled);
                refreshButton.setEnabled(!enabled);
                if(enabled){
                    handler.diagnosticsAutoRefresh(cssUrl.getText().toString(), getRefreshTimeVal());
                }else{
                    handler.stopDiagnosticsAutoRefresh();
                }

                settings.setCSSAutoRefreshEnabled(enabled);
            }
        });
    }

    private int getRefreshTimeVal() {
        // Any text that is not a whole number, such as "" or "10s", gives -1, which is logged and
        // passed on unchanged.
        int refreshVal = -1;
        try {
            refreshVal = Integer.parseInt(refreshTime.getText().toString());
        } catch (NumberFormatException nfe) {
            Logger.logWarning("Refresh Remote CSS: " + nfe.getMessage());
        }
        return refreshVal;
    }

    private void updateAutoRefreshText(boolean isRefreshing) {
        SettingsManager.getInstance().setCSSAutoRefreshEnabled(isRefreshing);
        // The label names the action the next press takes, so when refresh is on it offers to
        // disable it.
        autoRefreshButton.setText(isRefreshing ? R.string.css_disable_auto_refresh: R.string.css_enable_auto_refresh);
    }

    private void storeSettings(){
        storeUrlToSettings();
        storeRefreshTimeToSettings();
    }

    private void storeUrlToSettings() {
        SettingsManager.getInstance().setCSSDiagnosticsUrl(cssUrl.getText().toString());
    }

    private void storeRefreshTimeToSettings() {
        // The raw text is stored even when it does not parse as a number.
        SettingsManager.getInstance().setCSSDiagnosRefreshTime(refreshTime.getText().toString());
    }

}
