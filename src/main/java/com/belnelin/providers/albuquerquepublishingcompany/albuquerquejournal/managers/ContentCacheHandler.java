/*
 * Base for cache users whose subclass supplies a key; reads and removals go to the
 * ContentApiManager taken from the application at construction.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

public abstract class ContentCacheHandler {
    private ContentApiManager capi;

    public ContentCacheHandler() {
        super();
        capi = VerveApplication.getInstance().getCAPI();
    }

    /**
     * Called by both getContentCache and removeContentCache, so it must return the same key each
     * time.
     */
    public abstract String getContentCacheKey();

    public ContentApiManager.ContentCache getContentCache() {
        return capi.getFromCache(getContentCacheKey());
    }

    public void removeContentCache() {
        capi.removeFromCache(getContentCacheKey());
    }
}
