/*
 * Sends page views to the Verve API: content listings, content items and custom views. Every other
 * PageviewHandler event is accepted and ignored. init must run before any report call, because api
 * stays null until then. setHierarchy must run before reportCustomPageview is called with a null
 * displayBlockId, because root stays null until then. Each event that is reported is first logged
 * through the EventLogger taken from the application at construction.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers;

import android.app.Application;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.Verve;

public class VervePageViewHandler implements PageviewHandler {

	/**
	 * Set only by init; the Application passed there is not kept.
	 */
	private Verve api;
	private EventLogger eventLogger;
	/**
	 * The hierarchy root, used only as the fallback display block for custom page views.
	 */
	private DisplayBlock root;

	public VervePageViewHandler() {
		// The application instance must already exist when this handler is constructed.
		eventLogger = VerveApplication.getInstance().getEventLogger();
	}

	@Override
	public void init(Application context, Verve api) {
		this.api = api;
	}
	
	@Override
	public void reportCustomPageview(String guid, Integer displayBlockId, Integer partnerModuleId) {
		eventLogger.logDebugAnalytics("VervePageViewHandler-reportCustomPageview", "Reporting page view, guid:" + guid + ", dbId:" + displayBlockId+", partner:"+partnerModuleId);
		// A null displayBlockId falls back to the root's id: (guid, null, 5) reports root.getId()
		// with partner 5, while partnerModuleId is passed on as given, null included.
		api.reportCustomView(guid, displayBlockId == null ? root.getId() : displayBlockId, partnerModuleId);
	}

	@Override
	public void reportPageview(DisplayBlock displayBlock, ContentItem contentItem, boolean onSwipe, DisplayBlock visibleBrakingBlock, SettingsManager.CategoryLayoutMode cat) {
		// A null contentItem means a listing view and otherwise an item view; displayBlock is read
		// in both branches, so it must not be null, and onSwipe, the breaking block and the layout
		// mode are not used.
		if (contentItem == null) {
			eventLogger.logDebugAnalytics("VervePageViewHandler-reportPageview", "Reporting " + displayBlock.getName() + " page view");
			api.reportContentListing(displayBlock);
		} else {
			eventLogger.logDebugAnalytics("VervePageViewHandler-reportPageview", "Reporting " + displayBlock.getName() + " - " + contentItem.getTitle() + " page view");
			api.reportContentView(displayBlock, contentItem);
		}
	}

	/**
	 * This and the following report methods send nothing, so those events produce no API calls or
	 * debug log entries here.
	 */
	@Override
	public void reportMediaThumbsView(DisplayBlock displayBlock, ContentItem contentItem) {
	}

	@Override
	public void reportMediaView(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isStoryMedia, int swipePosition, boolean onSwipe) {
	}

	@Override
	public void reportVideoPlay(String url, DisplayBlock display, ContentItem contentItem, MediaItem videos, boolean isStoryMedia, int position, VideoAction action) {
	}

	@Override
	public void reportShare(DisplayBlock displayBlock, ContentItem contentItem, String channel) {
	}

	@Override
	public void reportComment(DisplayBlock displayBlock, ContentItem contentItem) {
	}

	@Override
	public void reportSaveStory(DisplayBlock displayBlock, ContentItem contentItem) {
	}

	@Override
	public void reportSaveVideo(DisplayBlock displayBlock, ContentItem contentItem, int position) {
	}

	@Override
	public void reportSavePhoto(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, int swipe) {
	}

	@Override
	public void reportStaticLink(DisplayBlock displayBlock, ContentItem contentItem, String url, DisplayBlock visibleBreakingBlock) {
	}

	@Override
	public void reportTappingBreakingNewsBar(DisplayBlock displayBlock, ContentItem contentItem) {
	}

	@Override
	public void reportTappingPushNotification() {
	}

	@Override
	public void reportLiveStreamingTapped() {
	}

	@Override
	public void reportSplashAdRequest() {
	}

	@Override
	public void reportInterstitialAdRequest(boolean waitingForNews) {
	}

	@Override
	public void reportMenuOpen() {
	}

	@Override
	public void setHierarchy(DisplayBlock hierarchy) {
		// Replaces any earlier root; reset does not clear it.
		this.root = hierarchy;
	}

	/**
	 * Does nothing, so api and root keep their values after a reset.
	 */
	@Override
	public void reset() {
	}

	@Override
	public void reportWeatherIconTapped() {
	}

	/**
	 * The outcomes of the rate and location dialogs are not reported either.
	 */
	@Override
	public void reportRateApp(RateAppAction action) {
	}

	@Override
	public void reportAllowLocationDialog(AllowLocationAction action) {
	}

}
