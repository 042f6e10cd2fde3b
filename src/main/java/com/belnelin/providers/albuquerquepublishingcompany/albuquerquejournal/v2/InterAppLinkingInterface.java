package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

/**
 * Told by {@link InterAppLinkHandler} when a link does not lead to an article of the app
 */
public interface InterAppLinkingInterface {
	void onArticleNotFound(String url);
}
