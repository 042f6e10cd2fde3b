/*
 * Builds the HTML for an article detail screen by reading template assets and replacing their
 * ###NAME### placeholders with article data, stylesheet-derived CSS, badge styles, comment and
 * share controls and an optional inline ad fragment. It then loads the result into a main web view
 * and, when one is given, a separate header web view. initNewsDetails drives the whole run. The
 * static CSS helpers resolve each selector through a CSSRules.Builder whose label stack is pushed
 * by addLabel and popped by removeLast, so calls on a shared builder must stay balanced.
 * Substitution is plain String.replace, so a placeholder that no step replaces stays in the page
 * as literal text.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.VerveAdUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.DetailsWebView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.detailshandling.MiddleAdInjectionPosHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSStyleSheet;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.ColorHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewHelper;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;

import java.util.List;

/**
 * Holds one article's display settings, fixed at construction, and renders them on each
 * initNewsDetails call; the CSS and action helpers are static and take all their inputs as
 * arguments.
 */
public class DetailsContentHandler {
	
	private DetailsActivity detailsActivity;
	private DisplayBlock displayBlock;
	private List<ContentItem> contentItems;
	private boolean isTablet;
	private boolean isLandscape;
	/**
	 * Index into contentItems of the article being shown; on tablets it is also the origin for
	 * picking the neighbouring "more articles" entries.
	 */
	private int position;
	/**
	 * Pixel size requested for the thumbnails of the "more articles" entries, passed to
	 * VerveUtils.getThumbUrl.
	 */
	private int imgMoreWidth;
	private int imgMoreHeight;
	/**
	 * Written into the page verbatim in place of ###BODY_BACKGROUND_COLOR###, so it must already
	 * be a CSS color value.
	 */
	private String detailsBackgroundColor;
	private EventLogger eventLogger;

	/**
	 * Stores the arguments unchanged; only eventLogger is looked up from the application instance
	 * rather than passed in.
	 */
	public DetailsContentHandler(DetailsActivity detailsActivity, DisplayBlock displayBlock, List<ContentItem> contentItems, int position, 
			int imgMoreWidth, int imgMoreHeight, String detailsBackgroundColor, boolean isTablet, boolean isLandscape) {
		this.detailsActivity = detailsActivity;
		this.displayBlock = displayBlock;
		this.contentItems = contentItems;
		this.isTablet = isTablet;
		this.isLandscape = isLandscape;
		this.position = position;
		this.imgMoreWidth = imgMoreWidth;
		this.imgMoreHeight = imgMoreHeight;
		this.detailsBackgroundColor = detailsBackgroundColor;
		this.eventLogger = VerveApplication.getInstance().getEventLogger();
	}

	/**
	 * Renders contentItems.get(position) into webView. When headerWebView is not null, the title,
	 * date, creator and badge go into headerWebView and those placeholders are left empty in the
	 * main page. middleAdTopOffset and scrollViewOffset reach the web view's middle ad handler
	 * only when an inline fragment is placed. loadVisibilityHandler is started just before the
	 * pages load.
	 */
	public void initNewsDetails(DetailsWebView webView, DetailsWebView headerWebView, 
			int middleAdTopOffset, int scrollViewOffset,
			DetailsActivity.LoadPageVisibilityHandler loadVisibilityHandler) {
		// Throws if position is outside contentItems.
		ContentItem item = contentItems.get(position);
		
		String cssFileName, cssHeaderFileName = null;
		String html, htmlArticleHeader = null;
		// storyDetails selects the plain layout. Phones always use it, while tablets use it only
		// with fewer than two items or in landscape. With three items in portrait it becomes
		// false, so the "and_more" templates are read and getDetailsCss later fills the
		// more-articles macros.
		boolean storyDetails = true;
		if (isTablet) {
			storyDetails = (contentItems.size() < 2 || isLandscape);
			html = VerveUtils.readAsset(storyDetails ? "v2_tablet_story_details.html" : "v2_tablet_story_details_and_more.html");
			// The "and_more" names carry ###SCREENSIZE###, which the switch below resolves; on a
			// LARGE screen this yields "v2_tablet_story_details_and_more_large.css".
			cssFileName = storyDetails ? "v2_tablet_story_details.css" : "v2_tablet_story_details_and_more###SCREENSIZE###.css";
			
			if (headerWebView != null) {
				htmlArticleHeader = VerveUtils.readAsset(storyDetails ? "v2_tablet_story_details_header.html" : "v2_tablet_story_details_and_more_header.html");
				cssHeaderFileName = storyDetails ? "v2_tablet_story_details_header.css" : "v2_tablet_story_details_and_more###SCREENSIZE###_header.css";
			}
		} else {
			html = VerveUtils.readAsset("v2_story_details.html");
			
			cssFileName = "v2_story_details.css";
			
			if (headerWebView != null) {
				htmlArticleHeader = VerveUtils.readAsset("v2_story_details_header.html");
				cssHeaderFileName = "v2_story_details_header.css";
			}
		}
		
		eventLogger.logDebugConfig("DetailsContentHandler-initNewsDetails", "css filename: " + cssFileName + ", cssHeaderFileName: " + cssHeaderFileName);
		
		// The marker is replaced in the page text and in both CSS file names, so the asset names
		// are final before getDetailsCss reads them. The default case removes the marker and
		// leaves the base name.
		switch (VerveUtils.getScreenSize(detailsActivity)) {
			case LARGE:
				html = html.replace("###SCREENSIZE###", "_large");
				
				cssFileName = cssFileName.replace("###SCREENSIZE###", "_large");
				// htmlArticleHeader is only set in the same branch that sets cssHeaderFileName, so
				// the header file name can be rewritten here without its own null check.
				if (htmlArticleHeader != null) {
					htmlArticleHeader = htmlArticleHeader.replace("###SCREENSIZE###", "_large");
					cssHeaderFileName = cssHeaderFileName.replace("###SCREENSIZE###", "_large");
				}
				eventLogger.logDebugConfig("DetailsContentHandler-initNewsDetails", "screen size: large");
				break;
			case XLARGE:
				html = html.replace("###SCREENSIZE###", "_xlarge");
				
				cssFileName = cssFileName.replace("###SCREENSIZE###", "_xlarge");
				if (htmlArticleHeader != null) {
					htmlArticleHeader = htmlArticleHeader.replace("###SCREENSIZE###", "_xlarge");
					cssHeaderFileName = cssHeaderFileName.replace("###SCREENSIZE###", "_xlarge");
				}
				eventLogger.logDebugConfig("DetailsContentHandler-initNewsDetails", "screen size: xlarge");
				break;
			default:
				html = html.replace("###SCREENSIZE###", "");
				
				cssFileName = cssFileName.replace("###SCREENSIZE###", "");
				if (htmlArticleHeader != null) {
					htmlArticleHeader = htmlArticleHeader.replace("###SCREENSIZE###", "");
					cssHeaderFileName = cssHeaderFileName.replace("###SCREENSIZE###", "");
				}
				eventLogger.logDebugConfig("DetailsContentHandler-initNewsDetails", "screen size: default");
				break;
		}
		
		html = html.replace("###DEVICETYPE###", isTablet ? "tablet" : "phone");
		html = html.replace("###DEVICEMODEL###", VerveUtils.getDeviceName());
		// The template receives the article's saved state as the text "true" or "false".
		html = html.replace("###SAVE###", String.valueOf(item.isSaved()));
		
		if (htmlArticleHeader != null) {
			htmlArticleHeader = htmlArticleHeader.replace("###DEVICETYPE###", isTablet ? "tablet" : "phone");
			htmlArticleHeader = htmlArticleHeader.replace("###DEVICEMODEL###", VerveUtils.getDeviceName());
			
			// The header CSS is always built with isMoreItems false, so the more-articles macros
			// are never filled for the header page.
			if (cssHeaderFileName != null) {
				htmlArticleHeader = htmlArticleHeader.replace("###STORY-DETAILS-CSS###", 
						getDetailsCss(webView.getContext().getApplicationContext(), cssHeaderFileName, displayBlock, false));
			}
		}
		
		// isMoreItems is the inverse of storyDetails, so the more-articles macros are only filled
		// for the tablet "and_more" layout.
		html = html.replace("###STORY-DETAILS-CSS###", 
				getDetailsCss(webView.getContext().getApplicationContext(), cssFileName, displayBlock, !storyDetails));
				
		html = html.replace("###COMMENT-SHARE-ACTION-CSS###", 
				getCommentShareActionCss(webView.getContext().getApplicationContext(), displayBlock));
				
		// Neighbour entries are filled whenever a tablet has at least two items, including
		// landscape; if the template lacks the MORE macros, these replacements change nothing.
		if (isTablet && contentItems.size() > 1) {
			eventLogger.logDebugContent("DetailsContentHandler-initNewsDetails", "inject more articles");
			html = html.replace("###MOREARTICLES###", detailsActivity.getString(R.string.more_articles));
			
			// The neighbours wrap around the list. With five items, position 0 gives more1Pos 4
			// and more2Pos 1, and position 4 gives 3 and 0.
			int more1Pos = -1, more2Pos = -1; 
			if (position > 0) {
				more1Pos = position - 1;
			} else {
				more1Pos = contentItems.size() - 1;
			}
			
			// With exactly two items only more1 is set, because the wrapped position + 1 would
			// point at the same item as more1; more2Pos then stays -1 and more2 is null.
			if (contentItems.size() > 2) {
				if (position < contentItems.size() - 1) {
					more2Pos = position + 1;
				} else {
					more2Pos = 0;
				}
			}
			
			ContentItem more1 = contentItems.get(more1Pos);
			ContentItem more2 = (more2Pos >= 0) ? contentItems.get(more2Pos) : null;
			// more1 is only null when the list itself holds a null entry, since more1Pos is always
			// in range here.
			if (more1 != null) {
				// set data for more1
				String image1URL = null;
				MediaItem media1 = VerveUtils.getMediaItemWithThumbUrl(more1);
				if (media1 != null) {
					image1URL = VerveUtils.getThumbUrl(media1, imgMoreWidth, imgMoreHeight, true);
				}
				
				// Without a usable thumbnail URL, the photo cell is hidden with display none and
				// its URL macro is emptied.
				if (image1URL != null && image1URL.length() > 0) {
					html = html.replace("###MORE1_PHOTOSHOW###", "table-cell");
					html = html.replace("###MORE1_PHOTOURL###", image1URL);
				} else {
					html = html.replace("###MORE1_PHOTOSHOW###", "none");
					html = html.replace("###MORE1_PHOTOURL###", "");
				}
				html = html.replace("###MORE1_SHOW###", "inline-table");
				// The neighbour's list index is written into the page as text.
				html = html.replace("###MORE1_POS###", String.valueOf(more1Pos));
				// Titles are HTML-encoded before insertion; a missing title yields an empty
				// string.
				html = html.replace("###MORE1_TITLE###", more1.getTitle() != null ? TextUtils.htmlEncode(more1.getTitle()) : "");
			} else {
				html = html.replace("###MORE1_SHOW###", "none");
			}
			
			if (more2 != null ) {
				// set data for more2
				String image2URL = null;
				MediaItem media2 = VerveUtils.getMediaItemWithThumbUrl(more2);
				if (media2 != null) {
					image2URL = VerveUtils.getThumbUrl(media2, imgMoreWidth, imgMoreHeight, true);
				}
				
				if (image2URL != null && image2URL.length() > 0) {
					html = html.replace("###MORE2_PHOTOSHOW###", "table-cell");
					html = html.replace("###MORE2_PHOTOURL###", image2URL);
				} else {
					html = html.replace("###MORE2_PHOTOSHOW###", "none");
					html = html.replace("###MORE2_PHOTOURL###", "");
				}
				html = html.replace("###MORE2_SHOW###", "inline-table");
				html = html.replace("###MORE2_POS###", String.valueOf(more2Pos));
				html = html.replace("###MORE2_TITLE###", more2.getTitle() != null ? TextUtils.htmlEncode(more2.getTitle()) : "");
			} else {
				html = html.replace("###MORE2_SHOW###", "none");
			}
		}
		
		// The else-if lets premium win over sponsored, so an item flagged as both only gets the
		// premium badge; htmlBadge stays empty when neither flag is set.
		String htmlBadge = "", sponsoredBadgeCss = null, premiumBadgeCss = null;
		if (item.isPremium()) {
			htmlBadge = VerveUtils.readAsset("v2_premium_badge.html");
			
			String premiumBadgeText = detailsActivity.getString(R.string.premium_content);
			// If the badge asset is missing, the badge and its style macro are blanked instead.
			if (htmlBadge != null) {
				eventLogger.logDebugContent("DetailsContentHandler-initNewsDetails", "inject premium badge");
				
				// If the resource text is null or empty, R.string.premium_default is used instead.
				if (VerveUtils.isNullOrEmpty(premiumBadgeText)) {
					eventLogger.logDebugContent("DetailsContentHandler-initNewsDetails", "premium badge text is null, using default");
					premiumBadgeText = detailsActivity.getString(R.string.premium_default);
				}
				htmlBadge = htmlBadge.replace("###PREMIUM###", premiumBadgeText);
				
				//set size, background color and text color
				int backgroundColor = detailsActivity.getResources().getColor(R.color.news_premium_text_background) & 0x00FFFFFF;
				int textColor = detailsActivity.getResources().getColor(R.color.news_premium_text_textColor) & 0x00FFFFFF;
				
				// The stylesheet values for background, text color and font size replace the
				// resource defaults only when they are present.
				CSSRules premiumRules = VerveApplication.getInstance().getFlexibleUiHandler().getStoryPremiumRules(
						detailsActivity.getApplicationContext(), displayBlock);
				Integer rulesBackground = premiumRules.getBackgroundColor();
				if (rulesBackground != null) {
					backgroundColor = rulesBackground & 0x00FFFFFF;
				}
				
				Integer rulesColor = premiumRules.getColor();
				if (rulesColor != null) {
					textColor = rulesColor & 0x00FFFFFF;
				}
				
				// Turns the dimension resource text into a bare number: "14.0sp" becomes "14.0"
				// and then "14". A rule font size of 16.0 likewise becomes "16", while 16.5 stays
				// "16.5".
				String strFontSize = detailsActivity.getString(R.dimen.news_premium_textview_textSize).replace("sp", "").replace(".0", "");
				Float fontSize = premiumRules.getFontSize();
				if (fontSize != null) {
					strFontSize = String.valueOf(fontSize).replace(".0", "");
				}
				
				premiumBadgeCss = VerveUtils.readAsset("v2_premium_badge.css");
				premiumBadgeCss = premiumBadgeCss.replace("###PREMIUM_SIZE###", strFontSize);
				premiumBadgeCss = premiumBadgeCss.replace("###PREMIUM_BACKGROUND###", String.format("#%06X", backgroundColor));
				premiumBadgeCss = premiumBadgeCss.replace("###PREMIUM_COLOR###", String.format("#%06X", textColor));
				
				//apply font styles to the premium badge
				premiumBadgeCss = handleBadgeCssFonts(premiumBadgeCss, premiumRules, "PREMIUM");
				
				// The badge CSS goes into the main page's style macro here; the header page gets
				// its copy further down.
				html = html.replace("###PREMIUM-BADGE-STYLE###", "<style type=\"text/css\">" + premiumBadgeCss + "</style>");
			} else {
				htmlBadge = "";
				html = html.replace("###PREMIUM-BADGE-STYLE###", "");
			}
		} else if (item.isSponsored()) {
			htmlBadge = VerveUtils.readAsset("v2_sponsored_badge.html");
			if (htmlBadge != null) {
				eventLogger.logDebugContent("DetailsContentHandler-initNewsDetails", "inject sponsored badge");
				
				htmlBadge = htmlBadge.replace("###SPONSORED###", detailsActivity.getString(R.string.sponsored_content));
				
				//set size, background color and text color
				int backgroundColor = detailsActivity.getResources().getColor(R.color.news_sponsored_text_background) & 0x00FFFFFF;
				int textColor = detailsActivity.getResources().getColor(R.color.news_sponsored_text_textColor) & 0x00FFFFFF;
				
				CSSRules sponsoredRules = VerveApplication.getInstance().getFlexibleUiHandler().getStorySponsoredRules(
						detailsActivity.getApplicationContext(), displayBlock);
				Integer rulesBackground = sponsoredRules.getBackgroundColor();
				if (rulesBackground != null) {
					backgroundColor = rulesBackground & 0x00FFFFFF;
				}
				
				Integer rulesColor = sponsoredRules.getColor();
				if (rulesColor != null) {
					textColor = rulesColor & 0x00FFFFFF;
				}
				
				String strFontSize = detailsActivity.getString(R.dimen.news_sponsored_textview_textSize).replace("sp", "").replace(".0", "");
				Float fontSize = sponsoredRules.getFontSize();
				if (fontSize != null) {
					strFontSize = String.valueOf(fontSize).replace(".0", "");
				}
				
				sponsoredBadgeCss = VerveUtils.readAsset("v2_sponsored_badge.css");
				sponsoredBadgeCss = sponsoredBadgeCss.replace("###SPONSORED_SIZE###", strFontSize);
				sponsoredBadgeCss = sponsoredBadgeCss.replace("###SPONSORED_BACKGROUND###", String.format("#%06X", backgroundColor));
				sponsoredBadgeCss = sponsoredBadgeCss.replace("###SPONSORED_COLOR###", String.format("#%06X", textColor));

				//apply font styles to the sponsored badge
				sponsoredBadgeCss = handleBadgeCssFonts(sponsoredBadgeCss, sponsoredRules, "SPONSORED");
				
				html = html.replace("###SPONSORED-BADGE-STYLE###", "<style type=\"text/css\">" + sponsoredBadgeCss + "</style>");
			} else {
				htmlBadge = "";
				html = html.replace("###SPONSORED-BADGE-STYLE###", "");
			}
		}
		// These blanks cover macros that no branch above filled: the premium style macro for
		// non-premium items, and the sponsored one whenever no sponsored CSS was built. For a
		// premium item the header's premium macro is kept so it can be filled below.
		if (!item.isPremium()) {
			html = html.replace("###PREMIUM-BADGE-STYLE###", "");
			if (headerWebView != null && htmlArticleHeader != null) {
				htmlArticleHeader = htmlArticleHeader.replace("###PREMIUM-BADGE-STYLE###", "");
			}
		}
		
		if (sponsoredBadgeCss == null) {
			html = html.replace("###SPONSORED-BADGE-STYLE###", "");
			if (headerWebView != null && htmlArticleHeader != null) {
				htmlArticleHeader = htmlArticleHeader.replace("###SPONSORED-BADGE-STYLE###", "");
			}
		}
		
		// With a header view, the badge markup and its style go into the header page and the main
		// page's ###BADGE### is emptied; without one, the badge goes into the main page.
		if (headerWebView != null) {
			if (htmlArticleHeader != null) {
				htmlArticleHeader = htmlArticleHeader.replace("###BADGE###", htmlBadge);
				if (sponsoredBadgeCss != null) {
					htmlArticleHeader = htmlArticleHeader.replace("###SPONSORED-BADGE-STYLE###", "<style type=\"text/css\">" + sponsoredBadgeCss + "</style>");
				} else if (premiumBadgeCss != null) {
					htmlArticleHeader = htmlArticleHeader.replace("###PREMIUM-BADGE-STYLE###", "<style type=\"text/css\">" + premiumBadgeCss + "</style>");
				}
				html = html.replace("###BADGE###", "");
			}
		} else {
			html = html.replace("###BADGE###", htmlBadge);
		}
		
		// Returns null on tablets in landscape; null is turned into an empty string so the macro
		// is still removed.
		String commentShareAction = handleCommentShareActions(detailsActivity, DetailsActivity.isShareActionVisible(item), 
				detailsActivity.isCommentActionVisible(item), isTablet, isLandscape);
		if (commentShareAction == null) {
			commentShareAction = "";
		}
		html = html.replace("###COMMENT-SHARE-ACTION###", commentShareAction);
		
		// A missing shared header or footer asset becomes an empty string.
		String htmlHeader = VerveUtils.readAsset("v2_story_header.html");
		if (htmlHeader == null) {
			htmlHeader = "";
		}
		html = html.replace("###HEADER###", htmlHeader);
		
		String htmlFooter = VerveUtils.readAsset("v2_story_footer.html");
		if (htmlFooter == null) {
			htmlFooter = "";
		}
		html = html.replace("###FOOTER###", htmlFooter);
		
		// The main page shows the title, date and creator only when there is no header view. The
		// header page always gets them, each left empty when its field is null.
		html = html.replace("###TITLE###", (item.getTitle() != null && headerWebView == null) ? TextUtils.htmlEncode(item.getTitle()) : "");
		html = html.replace("###PUBDATE###", (item.getPubDate() != null && headerWebView == null) ? 
				VerveUtils.formatNewsPubDate(item.getPubDate()) : "");
		html = html.replace("###CREATOR###", (item.getCreator() != null && headerWebView == null) ? 
				(isTablet ? "| " : "") + detailsActivity.getString(R.string.creator, TextUtils.htmlEncode(item.getCreator())) : "");
		if (htmlArticleHeader != null) {
			htmlArticleHeader = htmlArticleHeader.replace("###TITLE###", item.getTitle() != null ? TextUtils.htmlEncode(item.getTitle()) : "");
			htmlArticleHeader = htmlArticleHeader.replace("###PUBDATE###", item.getPubDate() != null ? 
					VerveUtils.formatNewsPubDate(item.getPubDate()) : "");
			htmlArticleHeader = htmlArticleHeader.replace("###CREATOR###", (item.getCreator() != null) ? 
					(isTablet ? "| " : "") + detailsActivity.getString(R.string.creator, TextUtils.htmlEncode(item.getCreator())) : "");
		}
		
		String htmlBody = item.getBody();
		
		String htmlInlineFragment = null;
		// An inline fragment is only read when the display block has an inline ad unit, and only
		// placed when both the fragment and the body are non-empty.
		if (displayBlock.isInlineAdunit()) {
			htmlInlineFragment = VerveUtils.readAsset("v2_story_inline_fragment.html");
		}
		if (!TextUtils.isEmpty(htmlInlineFragment) && !TextUtils.isEmpty(htmlBody)) {
			// Both the inject percentage and the native flag are read from the fragment text
			// itself.
			int injectPercentage = VerveUtils.getArticleInlineFragmentPosition(htmlInlineFragment);
			boolean isNativeMiddleAd = VerveUtils.isNativeMiddleAd(htmlInlineFragment);
			
			eventLogger.logDebugConfig("DetailsContentHandler-initNewsDetails", "Inline fragment inject percentage: " + injectPercentage + ", isNativeMiddleAd: " + isNativeMiddleAd);
			
			// A native middle ad is dropped on tablets in landscape. Otherwise the activity is
			// flagged for it, and in phone portrait the div's style attribute is replaced to
			// center the ad.
			if (isNativeMiddleAd) {
				if (isTablet && isLandscape) {
					// display no ad on this case
					htmlInlineFragment = null;
				} else {
					detailsActivity.setMraidMiddleAd(true);
					
					if (!isTablet && !isLandscape) {
						// center mraid ad in the middle
						String style = "\"margin-left: auto; margin-right: auto;\"";
						// replaceFirst swaps the quoted style value, up to the last quote on that
						// line, for the centering style. For <div id="a" style="width:300px"> the
						// result is <div id="a" style="margin-left: auto; margin-right: auto;">.
						htmlInlineFragment = htmlInlineFragment.replaceFirst("(<div.*style\\s*=\\s*)['\"].*['\"]", "$1" + style);
					}
				}
			}
			
			// The handler returns a character index into the body for the given percentage, or -1,
			// in which case the body is left unchanged.
			MiddleAdInjectionPosHandler injectionPosHandler = new MiddleAdInjectionPosHandler(htmlBody);
			int index = injectionPosHandler.getInjectionPositionForPercentage(injectPercentage);
			
			if (index != -1) {
				StringBuilder buff = new StringBuilder(htmlBody);
				// A placeholder is inserted rather than the fragment itself, so the fragment is
				// swapped in after the body has been merged into the page; a null fragment then
				// just clears the placeholder.
				buff.insert(index, "###INLINE_FRAGMENT###");
				htmlBody = buff.toString(); 
			}
		}
		
		// A null body becomes empty; any placeholder inserted above enters the page together with
		// the body.
		html = html.replace("###BODY###", htmlBody != null ? htmlBody : "");
		
		html = html.replace("###INLINE_FRAGMENT###", htmlInlineFragment != null ? htmlInlineFragment : "");
		
		// Tablets in landscape get no minimum height. Otherwise the 4x button size plus 8 is used:
		// "48.0dip" becomes 48, giving 56. The stripped text must be a whole number, or parseInt
		// throws.
		html = html.replace("###BODY_MINHEIGHT###", (isTablet && isLandscape) ? "0" : 
			String.valueOf(Integer.parseInt(detailsActivity.getString(R.dimen.details_item_controls_button_size_4x).replace("dip", "").replace(".0", "")) + 8));
		
		html = html.replace("###STORYLINK###", item.getLink() != null ? TextUtils.htmlEncode(item.getLink()) : "");
		
		// Runs after the body and fragment are merged, so ad script references inside them are
		// tagged too.
		html = addInlineAdQueryParams(html);
		
		// adding scripts
		if (VerveApplication.getInstance().getFlexibleUiHandler().getStyleSheet() != null) {
			html = html.replace("###CSS_BRIDGE_SCRIPT###", 
					"<script type=\"text/javascript\" src=\"file:///android_asset/v2_css_bridge_script.js\"></script>");
			
			if (htmlArticleHeader != null) {
				htmlArticleHeader = htmlArticleHeader.replace("###CSS_BRIDGE_SCRIPT###",
						"<script type=\"text/javascript\" src=\"file:///android_asset/v2_css_bridge_script.js\"></script>");
			}
		} else {
			html = html.replace("###CSS_BRIDGE_SCRIPT###", "");
			
			if (htmlArticleHeader != null) {
				htmlArticleHeader = htmlArticleHeader.replace("###CSS_BRIDGE_SCRIPT###", "");
			}
		}
		
		// Checked after the native-ad branch, so a fragment dropped on a tablet in landscape also
		// skips the detection script and the middle ad handler.
		if (!TextUtils.isEmpty(htmlInlineFragment)) {
			// we have inline fragment inject script detecting middle ad position
			eventLogger.logDebugContent("DetailsContentHandler-initNewsDetails", "Inject inline fragment, is MraidAd: " + detailsActivity.isMraidMiddleAd());
			html = html.replace("###DETECT_AD_POS_SCRIPT###", 
					"<script type=\"text/javascript\" src=\"file:///android_asset/v2_detect_ad_pos_script.js\"></script>");
			// String.replace rewrites every literal "<body>" tag, passing the MRAID flag as true
			// or false to bodyOnLoad; a body tag that has attributes is not matched.
			html = html.replace("<body>", 
					String.format("<body onLoad=\"bodyOnLoad(%s)\">", detailsActivity.isMraidMiddleAd()));
			
			// init ad position handler
			webView.initMiddleAdHandler(middleAdTopOffset, scrollViewOffset);
			
			// The visibility listener is attached only when the activity has an ad view and the
			// web view created a middle ad handler.
			if (detailsActivity.getAdView() != null &&
					webView.getMiddleAdHandler() != null) {
				webView.getMiddleAdHandler().setWebObjectVisibilityListener(detailsActivity, position);
			}
		} else {
			html = html.replace("###DETECT_AD_POS_SCRIPT###", "");
		}
		
		// details state script
		html = html.replace("###DETAILS_STATE_SCRIPT###", 
				"<script type=\"text/javascript\" src=\"file:///android_asset/v2_details_state_script.js\"></script>");
		html = html.replace("###BODY_BACKGROUND_COLOR###", detailsBackgroundColor);
		
		// Both pages load from the same template base URL, header first, so relative references
		// inside them resolve against it.
		loadVisibilityHandler.start();
		if (headerWebView != null) {
			headerWebView.loadDataWithBaseURL(detailsActivity.getString(R.string.template_base_url), 
					htmlArticleHeader, "text/html", "utf-8", null);
		}
		webView.loadDataWithBaseURL(detailsActivity.getString(R.string.template_base_url), 
				html, "text/html", "utf-8", null);
	}
	
	/**
	 * Appends a fragment carrying the inline ad query to every "vervetag.js" reference:
	 * src="vervetag.js" becomes src="vervetag.js#" followed by the query. Pages without such a
	 * reference are returned unchanged.
	 */
	private String addInlineAdQueryParams(String html) {
		if (html.contains("vervetag.js")) {
			return html.replace("vervetag.js", "vervetag.js#" + VerveAdUtils.getInlineAdQuery(displayBlock));
		} else {
			return html;
		}
	}
	
	/**
	 * Picks the light icon variant on a dark article background and the dark one on a light
	 * background, then returns its drawable URL; an action type without a case here yields null.
	 */
	public static String createWebviewDrawableUrl(Context context, DetailsActivity.ActionType actionType) {
		String drawableName = null;
		
		int detailsColor = context.getResources().getColor(R.color.appv2_article_background);
		boolean isDarkColor = VerveUtils.isColorDark(detailsColor);
		
		switch (actionType) {
		case SAVE:
			drawableName = createWebviewDrawableUrl(isDarkColor ? "btn_save_light" : "btn_save_dark");
			break;
		case UNSAVE:
			drawableName = createWebviewDrawableUrl(isDarkColor ? "btn_unsave_light" : "btn_unsave_dark");
			break;
		case COMMENT:
			drawableName = createWebviewDrawableUrl(isDarkColor ? "btn_comment_light" : "btn_comment_dark");
			break;
		case SHARE:
			drawableName = createWebviewDrawableUrl(isDarkColor ? "btn_share_light" : "btn_share_dark");
			break;
		}
		
		return drawableName;
	}
	
	private static String createWebviewDrawableUrl(String drawable) {
		return String.format("file:///android_res/drawable/%s.png", drawable);
	}
	
	/**
	 * Fills the comment and share action CSS asset, or returns null if the asset is missing. With
	 * a stylesheet, the comment color comes from the "story actions" label and the share color
	 * from "actions share", both under the "story" screen; without one, both stay #515151. Fonts
	 * for both actions go through handleCssFonts.
	 */
	public static String getCommentShareActionCss(Context context, DisplayBlock displayBlock) {
		String commentShareCss = VerveUtils.readAsset("v2_details_comment_share_action.css");
		
		if (commentShareCss != null) {
			String commentColor = "#515151";
			String shareColor = "#515151";
			
			final CSSStyleSheet styleSheet = VerveApplication.getInstance().getFlexibleUiHandler().getStyleSheet();
			if (styleSheet != null) {
				CSSRules.Builder builder = new CSSRules.Builder(styleSheet, CssViewHelper.createCSSAttributes(displayBlock));
				
				builder.addScreen("story");
				
				builder.addMulti(CSSElement.CSSKind.LABEL, "story actions");
				
				CSSRules rules = builder.build(context);
				Integer color = rules.getColor();
				
				if (color != null) {
					commentColor = ColorHelper.getCssColorString(color);
				}
				// Pops the label so the builder holds only the screen before the next lookup; each
				// later addMulti or handleCssFonts must likewise be undone.
				builder.removeLast();
				
				// handleCssFonts looks up "actions share" under the "story actions" label but
				// fills the SHARE macros.
				commentShareCss = handleCssFonts(context, builder, commentShareCss, "actions share");
				
				color = builder.addMulti(CSSElement.CSSKind.LABEL, "actions share").build(context).getColor();
				
				if (color != null) {
					shareColor = ColorHelper.getCssColorString(color);
				}
				builder.removeLast();
				
				commentShareCss = handleCssFonts(context, builder, commentShareCss, "actions comment");
			} else {
				// With no stylesheet, empty rules are used, so both actions get the "story
				// actions" defaults: sans-serif, 100%, #515151, normal weight and normal style.
				commentShareCss = handleCssFonts(context, null, commentShareCss, "actions comment");
				commentShareCss = handleCssFonts(context, null, commentShareCss, "actions share");
			}
			
			// These color macros are separate from the FONT-COLOR ones filled by handleCssFonts.
			commentShareCss = commentShareCss.replace("###COMMENT-ACTION-TEXT-COLOR###", commentColor)
											 .replace("###SHARE-ACTION-TEXT-COLOR###", shareColor);
		}
		
		return commentShareCss;
	}
	
	/**
	 * Reads cssAssetName and fills its font, color, size, weight, style and display macros for
	 * body, title, byline and date, plus the related-stories macros when isMoreItems is set;
	 * returns null if the asset is missing. The builder's stack decides which rules apply: body
	 * under story and web-content, title-container added for title, byline and date, then a
	 * rebuilt stack for the related stories.
	 */
	public static String getDetailsCss(Context context, String cssAssetName, DisplayBlock displayBlock, boolean isMoreItems) {
		String detailsCss = VerveUtils.readAsset(cssAssetName);
		CSSRules.Builder builder = null;
		
		if (detailsCss != null) {
			final CSSStyleSheet styleSheet = VerveApplication.getInstance().getFlexibleUiHandler().getStyleSheet();
			
			if (styleSheet != null) {
				builder = new CSSRules.Builder(styleSheet, CssViewHelper.createCSSAttributes(displayBlock));
				
				builder.addScreen("story").addView("web-content");
			} else {
				// With no stylesheet the font-face and font-family macros are blanked here, and the
				// related stories get their default background. The remaining macros get selector
				// defaults from empty rules.
				detailsCss = detailsCss.replace("###TITLE-FONT-FACE###", "")
					   .replace("###BYLINE-FONT-FACE###", "")
					   .replace("###DATE-FONT-FACE###", "")
					   .replace("###BODY-FONT-FACE###", "")
					   .replace("###TITLE-FONT-FAMILY###", "")
					   .replace("###BODY-FONT-FAMILY###", "")
					   .replace("###BYLINE-FONT-FAMILY###", "")
					   .replace("###DATE-FONT-FAMILY###", "");
				
				if (isMoreItems) {
					detailsCss = detailsCss.replace("###MORE-ARTICLES-TITLE-FONT-FACE###", "")
										   .replace("###MORE-ARTICLES-ITEM-FONT-FACE###", "")
										   .replace("###MORE-ARTICLES-BACKGROUND-COLOR###", "#f6f6f6");
				}
			}
			
			// Body is resolved before title-container is added, so body rules don't include that
			// view.
			detailsCss = handleCssFonts(context, builder, detailsCss, "body");
			
			if (builder != null) {
				// This view stays on the stack for title, byline and date, since handleCssFonts
				// only pops the label it adds.
				builder.addView("title-container");
			}
			
			detailsCss = handleCssFonts(context, builder, detailsCss, "title");
			
			detailsCss = handleCssFonts(context, builder, detailsCss, "byline");
			
			detailsCss = handleCssFonts(context, builder, detailsCss, "date");
			
			if (isMoreItems) {
				if (builder != null) {
					// clear discards the web-content and title-container views, so the
					// related-stories lookups start from the story screen.
					builder.clear();
					builder.addScreen("story").addView("related-stories-collection");
					
					// The background color is masked to RGB for "#%06X"; an absent rule falls back
					// to #f6f6f6, the same value used when there is no stylesheet.
					Integer moreBackground = builder.build(context, false).getBackgroundColor();
					if (moreBackground != null) {
						moreBackground = moreBackground & 0x00FFFFFF;
					}
					
					detailsCss = detailsCss.replace("###MORE-ARTICLES-BACKGROUND-COLOR###", 
							(moreBackground != null) ? String.format("#%06X", moreBackground) : "#f6f6f6");
				}
				
				detailsCss = handleCssFonts(context, builder, detailsCss, "collection-cell", true);
				
				if (builder != null) {
					// Resets to the story screen alone for the related-stories title and the
					// visibility check.
					builder.clear();
					builder.addScreen("story");
				}
				
				detailsCss = handleCssFonts(context, builder, detailsCss, "related-stories-title", true);
				
				detailsCss = handleCssFonts(context, builder, detailsCss, "collection-cell", true);
				
				detailsCss = handleCssMoreVisible(context, builder, detailsCss, "related-stories-collection");
			}
		}
		
		return detailsCss;
	}
	
	/**
	 * For the "related-stories-collection" selector, replaces ###MORE-ARTICLES-DISPLAY### with
	 * "display: <value>;" from the stylesheet; any other selector changes nothing. An absent
	 * display, or one that is none, becomes an empty string, so this macro never carries display
	 * none. The label pushed here is popped before returning.
	 */
	private static String handleCssMoreVisible(Context context, CSSRules.Builder builder, String detailsCss, String selector) {
		CSSRules rules;
		if (builder != null) {
			rules = builder.addLabel(selector).build(context, false);
		} else {
			rules = new CSSRules();
		}
		
		String replaceArticles = null;
		
		String macroPrefix = null;
		
		if ("related-stories-collection".equals(selector)) {
			macroPrefix = "MORE-ARTICLES";
		}
		
		if (macroPrefix != null) {
			replaceArticles = getMacroString(macroPrefix, "DISPLAY");
		}
		
		if (!TextUtils.isEmpty(macroPrefix)) {
			String display = null;
			
			if (rules.getDisplay() != null && !rules.getDisplay().isDisplayNone()) {
				display = getDisplayCssString(rules.getDisplay().getStringValue());
			}
			
			if (display == null) {
				display = "";
			}
			
			detailsCss = detailsCss.replace(replaceArticles, display);
		}
		
		if (builder != null) {
			builder.removeLast();
		}
		
		return detailsCss;
	}
	
	private static String createFontFaceStr(String name, String font) {
		return String.format("@font-face {font-family: %s; src: url('file:///android_asset/fonts/%s')}", name, font);
	}
	
	private static String handleCssFonts(Context context, CSSRules.Builder builder, String detailsCss, String selector) {
		return handleCssFonts(context, builder, detailsCss, selector, false);
	}
	
	/**
	 * Pushes one label for selector onto builder, builds its rules, fills the seven macros of the
	 * selector's prefix, then pops the label. A null builder uses empty rules, so only defaults
	 * apply. Selectors without a prefix change nothing, and neither does "title" with
	 * isMoreArticles true; "related-stories-title" is handled only when isMoreArticles is true.
	 */
	private static String handleCssFonts(Context context, CSSRules.Builder builder, String detailsCss, String selector, boolean isMoreArticles) {
		CSSRules rules;
		if (builder != null) {
			String tmpSelector = selector;
			// The action selectors share the "story actions" label. selector is restored right
			// after, so the prefix choice below can still tell share from comment.
			if ("actions share".equals(selector) || "actions comment".equals(selector)) {
				selector = "story actions";
			}
			rules = builder.addLabel(selector).build(context, false);
			selector = tmpSelector;
		} else {
			rules = new CSSRules();
		}
		
		String faceStr = null;
		String replaceFontStr = null;
		String replaceFamilyStr = null;
		String replaceFontSize = null;
		String replaceFontColor = null;
		String replaceFontWeight = null;
		String replaceFontStyle = null;
		String replaceFontDisplay = null;
		String macroPrefix = null;
		
		if ("title".equals(selector) && !isMoreArticles) {
			faceStr = "TitleFont";
			macroPrefix = "TITLE";
		} else if ("byline".equals(selector)) {
			faceStr = "ByLineFont";
			macroPrefix = "BYLINE";
		} else if ("date".equals(selector)) {
			faceStr = "DateFont";
			macroPrefix = "DATE";
		} else if ("body".equals(selector)) {
			faceStr = "BodyFont";
			macroPrefix = "BODY";
		} else if ("actions share".equals(selector)) {
			// Switching back to "story actions" makes the default lookups below use the action
			// defaults.
			selector = "story actions";
			faceStr = "ShareFont";
			macroPrefix = "SHARE";
		} else if ("actions comment".equals(selector)) {
			selector = "story actions";
			faceStr = "CommentFont";
			macroPrefix = "COMMENT";
		} else if ("related-stories-title".equals(selector) && isMoreArticles) {
			faceStr = "MoreArticlesTitleFont";
			macroPrefix = "MORE-ARTICLES-TITLE";
		} else if ("collection-cell".equals(selector)) {
			faceStr = "MoreArticlesItemFont";
			macroPrefix = "MORE-ARTICLES-ITEM";
		}
		
		if (macroPrefix != null) {
			replaceFontStr = getMacroString(macroPrefix, "FONT-FACE");
			replaceFamilyStr = getMacroString(macroPrefix, "FONT-FAMILY");
			replaceFontSize = getMacroString(macroPrefix, "FONT-SIZE");
			replaceFontColor = getMacroString(macroPrefix, "FONT-COLOR");
			replaceFontWeight = getMacroString(macroPrefix, "FONT-WEIGHT");
			replaceFontStyle = getMacroString(macroPrefix, "FONT-STYLE");
			replaceFontDisplay = getMacroString(macroPrefix, "DISPLAY");
		}
		
		if (!TextUtils.isEmpty(macroPrefix)) {
			String font = rules.getFont();
			String fontFamily = rules.getFontFamily();
			
			// A font file wins and becomes an @font-face with the generated family name, such as
			// TitleFont. A plain family name comes next; otherwise only "story actions" gets a
			// default family. handleBadgeCssFonts checks these two in the opposite order.
			if (!TextUtils.isEmpty(font)) {
				detailsCss = detailsCss.replace(replaceFontStr, createFontFaceStr(faceStr, font));
				detailsCss = detailsCss.replace(replaceFamilyStr, String.format("font-family: %s;", faceStr));
			} else if (!TextUtils.isEmpty(fontFamily)){
				detailsCss = detailsCss.replace(replaceFontStr, "");
				detailsCss = detailsCss.replace(replaceFamilyStr, String.format("font-family: %s;", fontFamily));
			} else {
				detailsCss = detailsCss.replace(replaceFontStr, "");
				
				String defFontFamily = getDefaultFontFamily(selector);
				detailsCss = detailsCss.replace(replaceFamilyStr, (defFontFamily != null) ? 
				String.format("font-family: %s;", defFontFamily) : "");
			}
			
			String fontSizeStr = getDefaultFontSize(selector);
			Float fontSize = rules.getFontSize();
			if (fontSize != null) {
				// intValue truncates, so 15.7 becomes "15px"; the defaults are percentages or
				// pixel strings from getDefaultFontSize.
				fontSizeStr = String.format("%dpx", fontSize.intValue());
			}
			
			detailsCss = detailsCss.replace(replaceFontSize, fontSizeStr);
			
			String colorStr = getDefaultFontColor(selector);
			Integer color = rules.getColor();
			if (color != null) {
				colorStr = ColorHelper.getCssColorString(color);
			}
			
			detailsCss = detailsCss.replace(replaceFontColor, colorStr);
			
			String fontWeight = rules.getWebFontWeight();
			if (TextUtils.isEmpty(fontWeight)) {
				fontWeight = getDefaultFontWeight(selector);
			}
			
			// If both the rules and the defaults give an empty weight, no font-weight declaration
			// is written.
			String fontWeightCss = getFontWeightCssString(fontWeight);
			if (fontWeightCss == null) {
				fontWeightCss = "";
			}
			
			detailsCss = detailsCss.replace(replaceFontWeight, fontWeightCss);
			
			String display = null;
			// Unlike handleCssMoreVisible, isDisplayNone is not checked here, so the rule's string
			// value is written as is.
			if (rules.getDisplay() != null) {
				display = getDisplayCssString(rules.getDisplay().getStringValue());
			}
			if (display == null) {
				display = "";
			}
			
			detailsCss = detailsCss.replace(replaceFontDisplay, display);
			
			String fontStyle = rules.getWebFontStyle();
			if (TextUtils.isEmpty(fontStyle)) {
				fontStyle = getDefaultFontStyle(selector);
			}
			
			String fontStyleCss = getFontStyleCssString(fontStyle);
			if (fontStyleCss == null) {
				fontStyleCss = "";
			}
			
			detailsCss = detailsCss.replace(replaceFontStyle, fontStyleCss);
		}
		
		if (builder != null) {
			builder.removeLast();
		}
		
		return detailsCss;
	}
	
	public static String handleBadgeCssFonts(String cssStr, CSSRules rules, String badgeName) {
		String font = rules.getFont();
		String fontFamily = rules.getFontFamily();
		
		String withFonts;
		if (!TextUtils.isEmpty(fontFamily)){
			withFonts = cssStr
					.replace(String.format("###%s-BADGE-FONT-FACE###", badgeName), "")
					.replace(String.format("###%s-BADGE-FONT-FAMILY###", badgeName), String.format("font-family: %s;", fontFamily));
		} else if (!TextUtils.isEmpty(font)) {
			withFonts = cssStr.replace(String.format("###%s-BADGE-FONT-FACE###", badgeName), 
					createFontFaceStr(String.format("%sBadgeFont", badgeName), font))
					.replace(String.format("###%s-BADGE-FONT-FAMILY###", badgeName), String.format("font-family: %sBadgeFont;", badgeName));
		} else {
			withFonts = cssStr.replace(String.format("###%s-BADGE-FONT-FACE###", badgeName), "")
										.replace(String.format("###%s-BADGE-FONT-FAMILY###", badgeName), "");
		}
		
		String fontWeight = rules.getWebFontWeight();
		String fontWeightCss = getFontWeightCssString(fontWeight);
		String weightMacro = String.format("###%s-BADGE-FONT-WEIGHT###", badgeName);
		if (fontWeightCss == null) {
			fontWeightCss = "";
		}
		
		String withWeight = withFonts.replace(weightMacro, fontWeightCss);
		
		String fontStyle = rules.getWebFontStyle();
		String fontStyleCss = getFontStyleCssString(fontStyle);
		String styleMacro = String.format("###%s-BADGE-FONT-STYLE###", badgeName);
		if (fontStyleCss == null) {
			fontStyleCss = "";
		}
		
		return withWeight.replace(styleMacro, fontStyleCss);
	}
	
	/**
	 * ("TITLE", "FONT-SIZE") gives "###TITLE-FONT-SIZE###".
	 */
	private static String getMacroString(String prefix, String suffix) {
		return String.format("###%s-%s###", prefix, suffix);
	}
	
	/**
	 * Null or empty input is returned unchanged; callers turn null into an empty string.
	 */
	private static String getFontWeightCssString(String fontWeight) {
		return !TextUtils.isEmpty(fontWeight) ? String.format("font-weight: %s;", fontWeight) : fontWeight;
	}
	
	private static String getFontStyleCssString(String fontStyle) {
		return !TextUtils.isEmpty(fontStyle) ? String.format("font-style: %s;", fontStyle) : fontStyle;
	}
	
	private static String getDisplayCssString(String display) {
		return !TextUtils.isEmpty(display) ? String.format("display: %s;", display) : display;
	}
	
	/**
	 * Sizes for the related-stories selectors depend on the application's screen size; any unknown
	 * selector gets 100%.
	 */
	private static String getDefaultFontSize(String selector) {
		String fontSize = "100%";
		
		if ("title".equals(selector)) {
			fontSize = "140%";
		} else if ("byline".equals(selector)) {
			fontSize = "80%";
		} else if ("date".equals(selector)) {
			fontSize = "100%";
		} else if ("body".equals(selector)) {
			fontSize = "100%";
		} else if ("story actions".equals(selector)) {
			fontSize = "100%";
		} else if ("related-stories-title".equals(selector) || "collection-cell".equals(selector)) {
			switch (VerveUtils.getScreenSize(VerveApplication.getInstance().getApplicationContext())) {
			case LARGE:
				fontSize = "15px";
				break;
			case XLARGE:
				fontSize = "18px";
				break;
			default:
				fontSize = "12px";
				break;
			}
		}
		
		return fontSize;
	}
	
	/**
	 * Only the action buttons get a default family; every other selector gets no declaration.
	 */
	private static String getDefaultFontFamily(String selector) {
		String fontFamily = null;
		
		if ("story actions".equals(selector)) {
			fontFamily = "sans-serif";
		}
		
		return fontFamily;
	}
	
	/**
	 * Phone bylines and action buttons default to normal, and the related-stories title to bold.
	 * All others, including bylines on tablets, get null and so no weight declaration.
	 */
	private static String getDefaultFontWeight(String selector) {
		return !VerveUtils.isTablet() && "byline".equals(selector) ? "normal" :
				"related-stories-title".equals(selector) ? "bold" :
				"story actions".equals(selector) ? "normal" :
				null;
	}
	
	/**
	 * Dates default to italic and every other selector to normal, so a style declaration is always
	 * written.
	 */
	private static String getDefaultFontStyle(String selector) {
		return "date".equals(selector) ? "italic" : "normal";
	}
	
	/**
	 * "title", "body", "story actions" and any unlisted selector all get #515151.
	 */
	private static String getDefaultFontColor(String selector) {
		String fontColor = "#515151";
		
		if ("title".equals(selector)) {
			fontColor = "#515151";
		} else if ("byline".equals(selector)) {
			fontColor = "#808080";
		} else if ("date".equals(selector)) {
			fontColor = "#252525";
		} else if ("body".equals(selector)) {
			fontColor = "#515151";
		} else if ("story actions".equals(selector)) {
			fontColor = "#515151";
		} else if ("related-stories-title".equals(selector) || "collection-cell".equals(selector)) {
			fontColor = "black";
		}
		
		return fontColor;
	}
	
	/**
	 * Returns null on tablets in landscape; otherwise fills the comment and share template with
	 * icon URLs, labels and display values. A stylesheet display that isn't none wins and clears
	 * that action's flag; otherwise the isXVisible argument chooses block or none. The separator
	 * line shows only while a flag is still set, so actions shown solely through the stylesheet
	 * don't turn it on.
	 */
	public static String handleCommentShareActions(Context context, boolean isShareVisible, boolean isCommentVisible, final boolean isTablet, final boolean isLandscape) {
		String commentShareAction = null;
		if (!isTablet || !isLandscape) {
			boolean share, comment;
			commentShareAction = VerveUtils.readAsset("v2_details_comment_share_action.html");
			
			String commentImageStr = createWebviewDrawableUrl(context, DetailsActivity.ActionType.COMMENT);
			String shareImageStr = createWebviewDrawableUrl(context, DetailsActivity.ActionType.SHARE);
			
            // Guards the replace against a null URL, since createWebviewDrawableUrl returns null
            // for action types it doesn't handle.
            if (commentImageStr == null) {
            	commentImageStr = "";
            }
            commentShareAction = commentShareAction.replace("###IMAGE-URL-COMMENT-ACTION###", commentImageStr);
            
            if (shareImageStr == null) {
            	shareImageStr = "";
            }
            commentShareAction = commentShareAction.replace("###IMAGE-URL-SHARE-ACTION###", shareImageStr);
            commentShareAction = commentShareAction.replace("###TEXT-COMMENT-ACTION###", context.getString(R.string.article_comment));
            commentShareAction = commentShareAction.replace("###TEXT-SHARE-ACTION###", context.getString(R.string.article_share));
            
            CSSRules commentRules = VerveApplication.getInstance().getFlexibleUiHandler().getCommentRules(context);
            CSSRules shareRules = VerveApplication.getInstance().getFlexibleUiHandler().getShareRules(context);
            
            if (commentRules != null && commentRules.getDisplay() != null && !commentRules.getDisplay().isDisplayNone()) {
            	commentShareAction = commentShareAction.replace("###COMMENT-DISPLAY###", getDisplayCssString(commentRules.getDisplay().getStringValue()));
            	comment = false;
            } else {
            	commentShareAction = commentShareAction.replace("###COMMENT-DISPLAY###", 
            			isCommentVisible ? getDisplayCssString("block") : getDisplayCssString("none"));
            	comment = isCommentVisible;
            }
            
            if (shareRules != null && shareRules.getDisplay() != null && !shareRules.getDisplay().isDisplayNone()) {
            	commentShareAction = commentShareAction.replace("###SHARE-DISPLAY###", getDisplayCssString(shareRules.getDisplay().getStringValue()));
            	share = false;
            } else {
            	commentShareAction = commentShareAction.replace("###SHARE-DISPLAY###", 
            			isShareVisible ? getDisplayCssString("block") : getDisplayCssString("none"));
            	share = isShareVisible;
            }
            
            if (share || comment) {
            	commentShareAction = commentShareAction.replace("###VISIBILITY-LINE-ACTION###", "block");
            } else {
            	commentShareAction = commentShareAction.replace("###VISIBILITY-LINE-ACTION###", "none");
            }
		}
		return commentShareAction;
	}
	
}
