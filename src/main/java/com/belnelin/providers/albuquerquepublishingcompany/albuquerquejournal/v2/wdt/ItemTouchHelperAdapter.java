package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTLocationManagerFragment;

/**
 * Receives the moves, drops and dismissals of the rows of the WDT location list.
 */
public interface ItemTouchHelperAdapter {
    /**
     * A row was dragged from one position to another; called for every step of a drag.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * A drag ended: the row that started at fromPosition was dropped at toPosition.
     */
    void onItemDrop(int fromPosition, int toPosition);

    /**
     * A row was swiped away or its delete part was tapped.
     */
    void onItemDismiss(WDTLocationManagerFragment.WdtLocationsAdapter.LocationItemViewHolder viewHolder);
}
