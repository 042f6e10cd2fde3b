package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.qapreview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SplashActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;

/**
 * The QA preview settings screen of the admin tools: the preview content location, and a button
 * that turns the QA preview on or off. While it is on the content is read from that location.
 * Either change is applied as an edition change is: the app registers again through the splash
 * screen, which opens the main screen anew.
 */
public class QAPreviewActivity extends VerveFragmentActivity {

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        final SettingsManager settings = SettingsManager.getInstance();
        LinearLayout content = createTitledColumn(getText(R.string.qa_preview_settings), 16);

        final EditText location = new EditText(this);
        location.setHint(R.string.qa_preview_location);
        location.setText(settings.getQAPreviewLocation());
        content.addView(location);

        Button button = new Button(this);
        button.setText(settings.isQAPreviewOn() ? R.string.qa_preview_turn_off : R.string.qa_preview_turn_on);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setQAPreviewLocation(location.getText().toString().trim());
                settings.setQAPreviewOn(!settings.isQAPreviewOn());

                Intent intent = SplashActivity.createIntent(QAPreviewActivity.this);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        content.addView(button);

        setContentView(content);
    }
}
