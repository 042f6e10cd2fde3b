package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;

/**
 * The section list of the summaries layout: one row a story with title, date, thumbnail and the
 * beginning of its text.
 */
public class NewsSummariesFragment extends NewsListFragment {

    @Override
    protected int getItemLayout() {
        return R.layout.news_summary_item;
    }

    @Override
    protected SettingsManager.CategoryLayoutMode getCategoryLayoutMode() {
        return SettingsManager.CategoryLayoutMode.SUMMARIES;
    }
}
