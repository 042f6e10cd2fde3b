package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows a link from an article to another article of the same site inside the app.
 * <p/>
 * A link to the host of the story's own link is looked up among the app's content; if the article
 * is there it opens in the details screen, otherwise (and for links to other sites) the
 * {@link InterAppLinkingInterface} is told.
 */
public class InterAppLinkHandler {

	private String storyLink;
	private String url;
	private Activity activity;

	/**
	 * @param storyLink link of the article the link is in
	 * @param url the followed link
	 */
	public InterAppLinkHandler(String storyLink, String url, Activity activity) {
		this.storyLink = storyLink;
		this.url = url;
		this.activity = activity;
	}

	public void findArticle(InterAppLinkingInterface linkingInterface) {
		ContentItem item = null;
		if (isSameSite()) {
			item = VerveApplication.getInstance().getCAPI().findContentItem(url);
		}
		if (item != null) {
			DisplayBlock block = VerveApplication.getInstance().getCAPI().findBlockById(item.getDisplayBlockId());
			List<ContentItem> items = new ArrayList<ContentItem>();
			items.add(item);
			Intent intent = DetailsActivity.createIntent(block, items, 0, activity);
			activity.startActivity(intent);
		}
		else {
			linkingInterface.onArticleNotFound(url);
		}
	}

	/**
	 * Example: story link https://www.example.com/news/a.html and url
	 * http://example.com/news/b.html are on the same site; "www." is not counted.
	 */
	private boolean isSameSite() {
		String storyHost = storyLink != null ? Uri.parse(storyLink).getHost() : null;
		String urlHost = Uri.parse(url).getHost();
		if (storyHost == null || urlHost == null) {
			return false;
		}
		return stripWww(storyHost).equalsIgnoreCase(stripWww(urlHost));
	}

	private static String stripWww(String host) {
		return host.startsWith("www.") ? host.substring(4) : host;
	}
}
