package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The vertical scroll view of an article page.
 * <p/>
 * It reports its scroll position to one listener (the in-article ad handler), keeps the height of
 * the header web view above the article as additional margin, and while the inline video plays it
 * stays at the top, where the video is laid over the page, and does not scroll.
 */
public class DetailsScrollView extends ScrollView {

	private ScrollListener scrollListener;
	private int additionalMargin;
	private boolean videoIsPlaying;

	public DetailsScrollView(Context context) {
		super(context);
	}

	public DetailsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The listener is told the current position at once, and then every change. Null removes it.
	 */
	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
		if (scrollListener != null) {
			scrollListener.onScrollChanged(getScrollY(), getHeight());
		}
	}

	public int getAdditionalMargin() {
		return additionalMargin;
	}

	/**
	 * Height of the header web view above the article web view
	 */
	public void setAdditionalMargin(int additionalMargin) {
		this.additionalMargin = additionalMargin;
	}

	/**
	 * While the video plays the page goes back to the top and is held there
	 */
	public void setVideoIsPlaying(boolean videoIsPlaying) {
		this.videoIsPlaying = videoIsPlaying;
		if (videoIsPlaying) {
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !videoIsPlaying && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !videoIsPlaying && super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(t, getHeight());
		}
	}

	public interface ScrollListener {
		/**
		 * @param scrollY the scroll position
		 * @param viewportHeight the height of the scroll view
		 */
		void onScrollChanged(int scrollY, int viewportHeight);
	}
}
