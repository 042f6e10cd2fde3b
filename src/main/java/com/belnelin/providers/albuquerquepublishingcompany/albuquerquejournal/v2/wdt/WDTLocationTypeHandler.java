package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt;

import android.net.Uri;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.garrotor.capi.DisplayBlock;

/**
 * Tells how the user may choose the WDT forecast location. The WDT block's link names it in its
 * query parameter "locationType", e.g. http://wlappurl/wdtweather?latitude=..&amp;longitude=..&amp;locationType=lock;
 * "lock" keeps the forecast at the block's coordinates.
 */
public class WDTLocationTypeHandler {
    private static final String LOCATION_TYPE_PARAMETER = "locationType";

    /**
     * The location type of the WDT block, or "" when it names none (the user may choose).
     */
    public String getLocationType() {
        DisplayBlock block = VerveApplication.getInstance().getCAPI().getWDTForecastBlock();
        if (block == null || block.getXmlUrl() == null) {
            return "";
        }
        String type = Uri.parse(block.getXmlUrl()).getQueryParameter(LOCATION_TYPE_PARAMETER);
        return type != null ? type : "";
    }
}
