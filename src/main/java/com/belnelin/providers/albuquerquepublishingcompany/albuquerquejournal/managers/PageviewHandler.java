package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers;

import android.app.Application;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.Verve;

/**
 * The interface declares the page view and event reporting handlers.
 */
public interface PageviewHandler {

	/**
	 * These are possible actions for allow location dialog
	 */
	public static enum AllowLocationAction {
		/**
		 * Values passed to reportAllowLocationDialog. CANCELED means the dialog closed without a
		 * choice.
		 */
		ALLOW_LOCATION, DISALLOW_LOCATION, CANCELED
	}

	/**
	 * These are possible actions for rate dialog
	 */
	public static enum RateAppAction {
		/**
		 * Values passed to reportRateApp, one for each of the three dialog buttons.
		 */
		POSITIVE, NEUTRAL, NEGATIVE
	}

	/**
	 * These are possible actions for video browser
	 */
	public static enum VideoAction {
		/**
		 * Values passed to reportVideoPlay. They mark the preroll ad start, then the video start
		 * and end, for one playback.
		 */
		PREROLL_AD_START, VIDEO_START, VIDEO_END
	}

	/**
	 * Initialize the pageview handler and sets context and api.
	 * 
	 * @param context
	 * @param api
	 */
	public void init(Application context, Verve api);

	/**
	 * Reports a content listing or content item page view
	 * 
	 * @param displayBlock
	 * @param contentItem
	 */
	public void reportPageview(DisplayBlock displayBlock, ContentItem contentItem, boolean onSwipe, DisplayBlock visibleBrakingBlock, SettingsManager.CategoryLayoutMode layoutMode);

	/**
	 * Reports a media thumbs page view
	 * 
	 * @param displayBlock
	 * @param contentItem
	 */
	public void reportMediaThumbsView(DisplayBlock displayBlock, ContentItem contentItem);

	/**
	 * Reports a media view event
	 * 
	 * @param displayBlock
	 * @param contentItem
	 * @param mediaItem
	 * @param isStoryMedia
	 * @param swipePosition
	 * @param onSwipe
	 */
	public void reportMediaView(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isStoryMedia, int swipePosition, boolean onSwipe);

	/**
	 * Reports an video event
	 * 
	 * @param url
	 * @param display
	 * @param contentItem
	 * @param video
	 * @param isStoryMedia
	 * @param position
	 * @param action
	 */
	public void reportVideoPlay(String url, DisplayBlock display, ContentItem contentItem, MediaItem video, boolean isStoryMedia, int position, VideoAction action);

	/**
	 * Reports a user sharing the content
	 * 
	 * @param displayBlock
	 * @param contentItem
	 */
	public void reportShare(DisplayBlock displayBlock, ContentItem contentItem, String shareType);

	/**
	 * Reports a user commenting on content
	 * 
	 * @param displayBlock
	 * @param contentItem
	 */
	public void reportComment(DisplayBlock displayBlock, ContentItem contentItem);

	/**
	 * Reports that a user saved the story
	 * 
	 * @param displayBlock
	 * @param contentItem
	 */
	public void reportSaveStory(DisplayBlock displayBlock, ContentItem contentItem);

	/**
	 * Reports that a user saved the video
	 * 
	 * @param displayBlock
	 * @param contentItem
	 */
	public void reportSaveVideo(DisplayBlock displayBlock, ContentItem contentItem, int position);

	/**
	 * Reports that a user saved the photo
	 * 
	 * @param displayBlock
	 * @param contentItem
	 * @param mediaItem
	 */
	public void reportSavePhoto(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, int swipe);

	/**
	 * Reports that a user opened a static link
	 * 
	 * @param displayBlock
	 * @param contentItem
	 * @param url
	 */
	public void reportStaticLink(DisplayBlock displayBlock, ContentItem contentItem, String url, DisplayBlock visibleBreakingBlock);

	/**
	 * Reports that a user tapped breaking news bar
	 * 
	 * @param displayBlock
	 * @param contentItem
	 */
	public void reportTappingBreakingNewsBar(DisplayBlock displayBlock, ContentItem contentItem);

	/**
	 * Reports that a user tapped push notification
	 */
	public void reportTappingPushNotification();

	/**
	 * Reports that a user tapped live streaming
	 */
	public void reportLiveStreamingTapped();

	/**
	 * Reports that a splashscreen ad request was made
	 */
	public void reportSplashAdRequest();

	/**
	 * Reports that User tapped on weather icon
	 */
	public void reportWeatherIconTapped();

	/**
	 * Reports that an interstitial ad request was made
	 */
	public void reportInterstitialAdRequest(boolean waitingForNews);

	/**
	 * Reports that side menu was opened.
	 */
	public void reportMenuOpen();

    /**
     * Reports a custom page view identified by guid
     * @param guid
     * @param displayBlockId
     * @param partnerModuleId
     */
    public void reportCustomPageview(String guid, Integer displayBlockId, Integer partnerModuleId);

	/**
	 * Sets the hierarchy that was created.
	 * 
	 * @param hierarchy
	 */
	public void setHierarchy(DisplayBlock hierarchy);

	/**
	 * Reports the user's action on the rate app dialog
	 * 
	 * @param action
	 */
	public void reportRateApp(RateAppAction action);

	/**
	 * Reports the user's action on the allow location dialog
	 * 
	 * @param action
	 */
	public void reportAllowLocationDialog(AllowLocationAction action);

	/**
	 * Resets the handler state
	 */
	public void reset();
}
