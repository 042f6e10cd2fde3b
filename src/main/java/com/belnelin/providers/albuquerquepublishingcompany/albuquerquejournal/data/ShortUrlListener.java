/*
 * Receives a short URL lookup's outcome; onFailed may receive null.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

public interface ShortUrlListener {
    public void onResolved(String url);

    public void onFailed(Exception e);
}
