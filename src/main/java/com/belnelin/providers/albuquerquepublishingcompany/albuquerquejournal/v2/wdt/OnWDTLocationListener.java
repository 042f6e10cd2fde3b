package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt;

/**
 * Events of the WDT location list.
 */
public interface OnWDTLocationListener {
    /**
     * The "Add location" row was tapped.
     */
    void onWDTAddLocationClicked();

    /**
     * The first row of the list, the selected location, changed.
     */
    void onWDTLocationChanged();

    /**
     * The row at position was tapped.
     */
    void onWDTLocationClicked(int position);
}
