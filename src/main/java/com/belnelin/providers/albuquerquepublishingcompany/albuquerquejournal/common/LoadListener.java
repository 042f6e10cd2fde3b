package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

/**
 * Told when an image view has got the image it was loading.
 */
public interface LoadListener {

	void onImageLoaded();
}
