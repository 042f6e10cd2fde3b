package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt;

/**
 * A WDT weather download or parse failed.
 */
public class WDTException extends Exception {

    public WDTException(String message) {
        super(message);
    }

    public WDTException(String message, Throwable cause) {
        super(message, cause);
    }
}
