package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherData;

/**
 * Result of one WDT weather download; both are called on the main thread.
 */
public interface WDTWeatherDataListener {
    void onSuccess(WDTWeatherData data);

    void onFailed(WDTException ex);
}
