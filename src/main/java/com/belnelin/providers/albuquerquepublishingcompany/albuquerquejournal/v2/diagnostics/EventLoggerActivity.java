/*
 * Shows the event log in a titled column: an empty-state text, then a list that fills the rest of
 * the height. onVCreate builds the views with an empty adapter, and onVResume refills that adapter
 * from the application's logger and jumps to the last row, so it relies on onVCreate having run
 * first.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.diagnostics;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;

import java.util.ArrayList;

/**
 * Lists the entries of the app's EventLogger, oldest first, read again on each resume.
 */
public class EventLoggerActivity extends VerveFragmentActivity {

    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        LinearLayout content = createTitledColumn(getText(R.string.diagnostics_event_logs), 16);

        // Added before the list and set as its empty view, so the list view shows it only while
        // the adapter holds no rows.
        TextView empty = new TextView(this);
        empty.setText(R.string.event_logger_empty);
        content.addView(empty);

        listView = new ListView(this);
        listView.setEmptyView(empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // Height 0 with weight 1 gives the list whatever height the title and empty text leave.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(content);
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);

        // Clearing first keeps entries from appearing twice on a later resume.
        adapter.clear();
        adapter.addAll(VerveApplication.getInstance().getEventLogger().getEntries());

        // Newest entries are at the end.
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }
}
