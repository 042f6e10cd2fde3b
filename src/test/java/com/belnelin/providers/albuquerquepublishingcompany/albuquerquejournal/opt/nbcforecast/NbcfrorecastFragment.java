package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.opt.nbcforecast;

import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.VerveFragment;

/**
 * Stands in for the optional forecast module, which NavigationActivity looks up by this name to hand its
 * getViewForTouchInteraction to the banner; with it on the test class path, the tests run as a build that has it.
 */
public class NbcfrorecastFragment extends VerveFragment {

    public View getViewForTouchInteraction() {
        return getView();
    }
}
