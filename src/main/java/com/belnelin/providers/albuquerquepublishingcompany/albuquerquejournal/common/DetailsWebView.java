package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.MiddleMediationAdView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.detailshandling.MiddleAdDetailsHandler;

import si.garratia.inuit.android.ui.webvideo.VideoWebView;

/**
 * The web view of an article page (or of its header), or of a web item page.
 * <p/>
 * For an article with an in-article ad it owns the {@link MiddleAdDetailsHandler}: the page's
 * v2_detect_ad_pos_script.js reports the ad placeholder through the JavaScript interface
 * {@value #AD_POSITION_INTERFACE}, the details scroll view reports the scrolling, and a native
 * middle ad can be laid over the placeholder.
 */
public class DetailsWebView extends VideoWebView {

	/**
	 * Name of the JavaScript object through which the page reports the ad placeholder:
	 * DetailsWebViewAdPosition.setWebObjectPosition(top, height), in CSS pixels
	 */
	public static final String AD_POSITION_INTERFACE = "DetailsWebViewAdPosition";

	private boolean isWebItem;
	private boolean webItemWithAd;
	private boolean destroyed;
	private MiddleAdDetailsHandler middleAdHandler;
	private MiddleMediationAdView middleMraidAd;

	public DetailsWebView(Context context) {
		super(context);
	}

	public boolean isWebItem() {
		return isWebItem;
	}

	/**
	 * The page shows the item's link as a plain web page
	 */
	public void setIsWebItem(boolean isWebItem) {
		this.isWebItem = isWebItem;
	}

	/**
	 * Whether the bottom banner shows on this web item
	 */
	public boolean isWebItemWitihAd() {
		return webItemWithAd;
	}

	public void setWebItemWitihAd(boolean webItemWithAd) {
		this.webItemWithAd = webItemWithAd;
	}

	/**
	 * Creates the handler of the in-article ad and lets the page report the ad placeholder
	 *
	 * @param middleAdTopOffset screen y of this view's top at scroll 0
	 * @param scrollViewOffset screen y of the scroll view's top
	 */
	public void initMiddleAdHandler(int middleAdTopOffset, int scrollViewOffset) {
		middleAdHandler = new MiddleAdDetailsHandler(this, middleAdTopOffset, scrollViewOffset);
		addJavascriptInterface(new AdPositionInterface(), AD_POSITION_INTERFACE);
	}

	/**
	 * Null unless the page has an in-article ad
	 */
	public MiddleAdDetailsHandler getMiddleAdHandler() {
		return middleAdHandler;
	}

	/**
	 * Loads the native middle ad again
	 */
	public void shouldRefreshMiddleAd() {
		if (middleAdHandler != null) {
			middleAdHandler.refreshMiddleMraidAd();
		}
	}

	public MiddleMediationAdView getMiddleMraidAd() {
		return middleMraidAd;
	}

	/**
	 * Puts a native middle ad, in a parent that stays hidden until the ad loads, into the page's
	 * container; the handler places it over the placeholder and asks the callback to load it
	 */
	public void addMiddleMraidAd(DetailsActivity activity, ViewGroup webViewContainer,
			MiddleAdDetailsHandler.RefreshMiddleMraidAdCallback refreshCallback) {
		FrameLayout middleAdParent = new FrameLayout(activity);
		middleAdParent.setVisibility(View.INVISIBLE);
		middleMraidAd = new MiddleMediationAdView(activity);
		middleAdParent.addView(middleMraidAd, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.Gravity.CENTER_HORIZONTAL));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		webViewContainer.addView(middleAdParent, params);
		middleAdHandler.setMiddleMraidAd(middleAdParent, refreshCallback, middleAdHandler.getWebObjectVisibilityPage());
	}

	/**
	 * The scroll view's positions go to the ad handler
	 */
	public void setMiddleAdHandlerScrollLilstener(DetailsScrollView scrollView) {
		scrollView.setScrollListener(new DetailsScrollView.ScrollListener() {
			@Override
			public void onScrollChanged(int scrollY, int viewportHeight) {
				middleAdHandler.onScrollChanged(scrollY, viewportHeight);
			}
		});
	}

	/**
	 * Height of the header web view above this one
	 */
	public void setAdditionalHeaderAboveOffset(int offset) {
		middleAdHandler.setAdditionalHeaderAboveOffset(offset);
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public void onActivityDestroy() {
		destroyed = true;
		if (middleMraidAd != null) {
			middleMraidAd.onDestroy();
		}
		super.onActivityDestroy();
	}

	/**
	 * Called by the page's script, not on the UI thread
	 */
	private class AdPositionInterface {
		@JavascriptInterface
		public void setWebObjectPosition(int top, int height) {
			// CSS pixels are scaled by the density in this web view (no wide view port)
			float density = getResources().getDisplayMetrics().density;
			middleAdHandler.setWebObjectPosition((int) (top * density), (int) (height * density));
		}
	}
}
