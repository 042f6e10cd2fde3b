package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.qapreview;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;

/**
 * The QA preview settings screen of the admin tools. The content preview service it would set up
 * belongs to the content provider's back office, which this build does not reach, so the screen
 * says so.
 */
public class QAPreviewActivity extends VerveFragmentActivity {

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        LinearLayout content = createTitledColumn(getText(R.string.qa_preview_settings), 16);

        TextView message = new TextView(this);
        message.setText(R.string.qa_preview_not_available);
        content.addView(message);

        setContentView(content);
    }
}
