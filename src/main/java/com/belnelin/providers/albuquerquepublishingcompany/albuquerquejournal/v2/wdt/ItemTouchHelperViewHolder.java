package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt;

/**
 * A row of the WDT location list that shows when it is picked up for a drag or a swipe.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * The row was picked up.
     */
    void onItemSelected();

    /**
     * The row was let go.
     */
    void onItemClear();
}
