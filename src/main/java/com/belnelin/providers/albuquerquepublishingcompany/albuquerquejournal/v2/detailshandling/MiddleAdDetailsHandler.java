package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.detailshandling;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tracks the in-article ad placeholder (the "web object") of one article web view.
 * <p/>
 * The page script reports the placeholder's rectangle; every scroll of the details scroll view
 * then tests whether it is on screen, and a change is reported to the
 * {@link WebObjectVisibilityChangeCallback}. A native (MRAID) middle ad is kept over the
 * placeholder.
 * <p/>
 * Screen positions: at scroll 0 the web view starts middleAdTopOffset px from the top of the
 * screen, plus the height of a header web view above it. The scroll view itself starts
 * scrollViewOffset px from the top of the screen.
 */
public class MiddleAdDetailsHandler {
	
	public interface WebObjectVisibilityChangeCallback {
		/**
		 * @param visible 1 when the placeholder came into view, 0 when it left it
		 * @param pagePos the details page of the web view
		 */
		void onWebObjectVisibilityChanged(int visible, int pagePos);
	}
	
	public interface RefreshMiddleMraidAdCallback {
		void refreshMiddleMraidAd(int pagePosition);
	}
	
	private final View webView;
	private final int middleAdTopOffset;
	private final int scrollViewOffset;
	private int additionalHeaderAboveOffset;
	
	/** The placeholder in web view pixels; webObjectTop is -1 until the page reports it. */
	private int webObjectTop = -1;
	private int webObjectHeight;
	
	private int scrollY;
	private int viewportHeight;
	private boolean isScrollable = true;
	private boolean videoPlaying;
	
	/** The visibility reported last: -1 none yet, else 0 or 1. */
	private int reportedVisibility = -1;
	private WebObjectVisibilityChangeCallback visibilityCallback;
	private int visibilityPage;
	
	private View middleAdView;
	private int middleAdVisibility = View.VISIBLE;
	private RefreshMiddleMraidAdCallback refreshCallback;
	private int refreshPage;
	
	/**
	 * @param webView the article web view, also used to run the page's reports on the UI thread
	 * @param middleAdTopOffset screen y of the web view's top at scroll 0, without a header above
	 * @param scrollViewOffset screen y of the scroll view's top
	 */
	public MiddleAdDetailsHandler(View webView, int middleAdTopOffset, int scrollViewOffset) {
		this.webView = webView;
		this.middleAdTopOffset = middleAdTopOffset;
		this.scrollViewOffset = scrollViewOffset;
	}
	
	public void setWebObjectVisibilityListener(WebObjectVisibilityChangeCallback callback, int page) {
		this.visibilityCallback = callback;
		this.visibilityPage = page;
	}
	
	/**
	 * The details page of the web view, as given with the visibility listener.
	 */
	public int getWebObjectVisibilityPage() {
		return visibilityPage;
	}
	
	/**
	 * The native middle ad's parent (in the web view's container) and who loads the ad. The ad is
	 * loaded once the placeholder is known, and again on each {@link #refreshMiddleMraidAd()}.
	 */
	public void setMiddleMraidAd(View middleAdView, RefreshMiddleMraidAdCallback callback, int page) {
		this.middleAdView = middleAdView;
		this.refreshCallback = callback;
		this.refreshPage = page;
		if (webObjectTop >= 0) {
			updateCoordinates();
			refreshMiddleMraidAd();
		}
	}
	
	/**
	 * Asks for the native middle ad again, once the placeholder is known.
	 */
	public void refreshMiddleMraidAd() {
		if (refreshCallback != null && webObjectTop >= 0) {
			refreshCallback.refreshMiddleMraidAd(refreshPage);
		}
	}
	
	/**
	 * The placeholder's rectangle as the page reports it, in web view pixels. May be called from
	 * the page's script thread.
	 */
	public void setWebObjectPosition(final int top, final int height) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				boolean first = webObjectTop < 0;
				webObjectTop = top;
				webObjectHeight = height;
				updateCoordinates();
				checkVisibility();
				if (first) {
					refreshMiddleMraidAd();
				}
			}
		});
	}
	
	/**
	 * Height of the header web view above the article web view.
	 */
	public void setAdditionalHeaderAboveOffset(int offset) {
		this.additionalHeaderAboveOffset = offset;
		checkVisibility();
	}
	
	/**
	 * Fed by the details scroll view on each scroll, and once with the current position when the
	 * listener is set.
	 */
	public void onScrollChanged(int scrollY, int viewportHeight) {
		this.scrollY = scrollY;
		this.viewportHeight = viewportHeight;
		checkVisibility();
	}
	
	/**
	 * A page that does not scroll shows the whole article, so its placeholder counts as visible.
	 */
	public void setIsScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
		checkVisibility();
	}
	
	/**
	 * Moves the native middle ad over the placeholder.
	 */
	public void updateCoordinates() {
		if (middleAdView != null && webObjectTop >= 0
				&& middleAdView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) middleAdView.getLayoutParams();
			params.topMargin = webView.getTop() + webObjectTop;
			middleAdView.setLayoutParams(params);
		}
	}
	
	/**
	 * While an article video plays the native middle ad is hidden; afterwards it comes back as it
	 * was.
	 */
	public void setVideoPlaying(boolean videoPlaying) {
		if (this.videoPlaying == videoPlaying) {
			return;
		}
		this.videoPlaying = videoPlaying;
		if (middleAdView != null) {
			if (videoPlaying) {
				middleAdVisibility = middleAdView.getVisibility();
				middleAdView.setVisibility(View.INVISIBLE);
			}
			else {
				middleAdView.setVisibility(middleAdVisibility);
			}
		}
	}
	
	private void checkVisibility() {
		if (webObjectTop < 0) {
			return;
		}
		
		boolean visible;
		if (!isScrollable) {
			visible = true;
		}
		else if (viewportHeight <= 0) {
			// no scroll reported yet
			return;
		}
		else {
			int objectScreenTop = middleAdTopOffset + additionalHeaderAboveOffset + webObjectTop - scrollY;
			visible = objectScreenTop < scrollViewOffset + viewportHeight
					&& objectScreenTop + webObjectHeight > scrollViewOffset;
		}
		
		int visibility = visible ? 1 : 0;
		if (visibility != reportedVisibility) {
			reportedVisibility = visibility;
			if (visibilityCallback != null) {
				visibilityCallback.onWebObjectVisibilityChanged(visibility, visibilityPage);
			}
		}
	}
}
