/*
 * Holds string constants that name style selectors for the flexible UI views. Most values are a
 * single hyphenated token, and some join two or three tokens with spaces, such as a base name
 * followed by "primary" or "secondary". Several multi-token values reuse the value of another
 * constant, so changing a single token here can change more than one selector.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

/**
 * Only static constants are declared, so nothing here ever creates an instance.
 */
public class Selectors {

	public static final String SYSTEM_STATUS_BAR = "system-status-bar";
	public static final String WEATHER_ICON = "weather-icon";
	public static final String WEATHER_TEMPERATURE = "weather-temperature";
	/**
	 * The space separates two tokens, so this value is "menu-icon" plus "primary" rather than one
	 * hyphenated name.
	 */
	public static final String MENU_ICON_PRIMARY = "menu-icon primary";
	public static final String LIVE_STREAMING_ICON_PRIMARY = "live-streaming-icon primary";
	public static final String BREAKING_NEWS = "breaking-news";
	public static final String WEB_CONTENT = "web-content";
	public static final String NAVIGATION_HEADER_PRIMARY = "navigation-header primary";
	public static final String NAVIGATION_SUBHEADER_SECONDARY = "navigation-subheader secondary";
	/**
	 * This extends the NAVIGATION_HEADER_PRIMARY value with the SEPARATOR token, so the two
	 * constants must stay in step if either token is renamed.
	 */
	public static final String NAVIGATION_HEADER_PRIMARY_SEPARATOR = "navigation-header primary separator";
	public static final String MENU = "menu";
	public static final String NAVIGATION_BACKWARD = "navigation-backward";
	public static final String NAVIGATION_FORWARD = "navigation-forward";
	/**
	 * The value is "search-button" and not a "secondary" variant, so use the string here rather
	 * than the constant name when matching style rules.
	 */
	public static final String SEARCH_SECONDARY = "search-button";
	public static final String SEARCH_GO = "search-go";
	public static final String SEARCH_CLOSE = "search-close";
	public static final String MEDIA_GALLERY_INLINE_PAGING = "media-gallery-inline-paging";
	public static final String MEDIA_GALLERY_COLLECTION = "media-gallery-collection";
	public static final String ACTIVITY_INDICATOR = "activity-indicator";
	public static final String LABEL = "label";
	/**
	 * Unlike the other single-token values, this one is camel case ("imageView"), so a hyphenated
	 * form will not match it.
	 */
	public static final String IMAGE_VIEW = "imageView";
	public static final String PAGING = "paging";
	public static final String SQUARE_AD_CONTAINER = "square-ad-container";
	public static final String VIDEO_OVERLAY = "video-overlay";
	public static final String SETTINGS_SCREEN = "settings-screen";
	public static final String BACK_PRIMARY = "back primary";
	public static final String BACK_SECONDARY = "back secondary";
	public static final String SECTION = "section";
	public static final String BUTTON = "button";
	/**
	 * The value is the two tokens "settings" and "button", and it does not contain "footer".
	 */
	public static final String FOOTER_SETTINGS = "settings button";
	public static final String INCLINED_BADGE = "inclined-badge";
	public static final String TITLE_CONTAINER = "title-container";
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	public static final String SUBHEADER = "subheader";
	public static final String BODY = "body";
	public static final String PREMIUM = "premium";
	public static final String SPONSORED = "sponsored";
	public static final String STORY_ACTIONS_CONTAINER = "story-actions-container";
	public static final String HEADER_SECONDARY = "header secondary";
	/**
	 * This joins the STORY and MEDIA_GALLERY_INLINE values, so it is the inline gallery token
	 * qualified by "story".
	 */
	public static final String STORY_MEDIA_ITEM = "story media-gallery-inline";
	public static final String BY_LINE = "byline";
	public static final String DATE = "date";
	public static final String STORY_ACTION_SAVE = "save";
	public static final String STORY_ACTION_COMMENT = "comment";
	public static final String STORY_ACTION_SHARE = "share";
	/**
	 * The plural "actions" is a token distinct from the single actions "save", "comment" and
	 * "share" above, which it precedes in the three values below.
	 */
	public static final String STORY_ACTIONS = "story actions";
	public static final String STORY_ACTIONS_SHARE = "actions share";
	public static final String STORY_ACTIONS_COMMENT = "actions comment";
	public static final String STORY_ACTIONS_SAVE = "actions save";
	public static final String STORY = "story";
	public static final String FOOTER = "footer";
	public static final String SEPARATOR = "separator";
	public static final String MASTHEAD = "masthead";
	public static final String UNDERLINE = "underline";
	public static final String GALLERY_OVERLAY = "gallery-overlay";
	public static final String UNSELECTED_INDICATOR = "unselected-indicator";
	public static final String SELECTED_INDICATOR = "selected-indicator";
	public static final String ARROW = "arrow";
	public static final String THUMBNAIL = "thumbnail";
	public static final String THUMBNAIL_ON_LEFT = "thumbnail-on-left";
	public static final String THUMBNAIL_ON_RIGHT = "thumbnail-on-right";
	public static final String RELATED_STORIES_COLLECTION = "related-stories-collection";
	public static final String RELATED_STORIES_TITLE = "related-stories-title";
	public static final String BADGE = "badge";
	/**
	 * This joins the BADGE and PREMIUM values, and the next line does the same with SPONSORED.
	 */
	public static final String BADGE_PREMIUM = "badge premium";
	public static final String BADGE_SPONSORED = "badge sponsored";
	public static final String MEDIA_GALLERY_INLINE = "media-gallery-inline";
	public static final String SECTION_TITLE = "section-title";
	public static final String COLLECTION_CELL = "collection-cell";
	/**
	 * This extends the COLLECTION_CELL value with a "text-background" token.
	 */
	public static final String COLLECTION_CELL_TEXT_BACKGROUND = "collection-cell text-background";
	public static final String ICON = "icon";
	public static final String CELL = "cell";
	public static final String SCREEN = "screen";
	public static final String VIEW = "view";
}
