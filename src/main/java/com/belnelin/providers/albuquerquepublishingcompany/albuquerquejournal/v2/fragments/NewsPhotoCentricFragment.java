package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

/**
 * The section list of the photo layout: one row a story with a large photo across the screen, the
 * video or gallery overlay on it, and the title below. Video and photo sections use it too.
 */
public class NewsPhotoCentricFragment extends NewsListFragment {

    @Override
    protected int getItemLayout() {
        return R.layout.news_photo_item;
    }

    @Override
    protected SettingsManager.CategoryLayoutMode getCategoryLayoutMode() {
        return SettingsManager.CategoryLayoutMode.PHOTO;
    }

    /**
     * The screen width.
     */
    @Override
    protected int getImageWidth() {
        return VerveUtils.getScreenWidth(getActivity());
    }

    /**
     * 16:9 of the screen width.
     */
    @Override
    protected int getImageHeight() {
        return getImageWidth() * 9 / 16;
    }
}
