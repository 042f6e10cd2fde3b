/*
 * Supplies the swipeable media pages of a details screen. setItems fixes the list and decides
 * whether the pager runs in circular mode. instantiateItem then inflates one page per position,
 * sizes its image to the stored view dimensions, picks a thumbnail URL and scale type from the
 * aspect ratios, and starts the image load behind a progress bar. In circular mode pager positions
 * map back onto list indexes through getRealPosition, and getStartPosition gives a position near
 * the middle of the range that maps to the first item. setVideoLoading marks one index whose
 * progress bar stays visible, then rebuilds every page so the mark takes effect.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.LoadListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ImageLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssFrameLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssLoaderImageView;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class DetailsMediaAdapter extends PagerAdapter {
	
	/**
	 * Size of the virtual page range reported in circular mode; starting near its middle leaves
	 * room to swipe about a thousand pages either way.
	 */
	private final static int MAX_VALUE = 2000;
	
	private int itemCount;
	private int startPosition;
	private int currentPos;
	/**
	 * List index whose progress bar must stay visible after its thumbnail loads; -1 matches no
	 * index.
	 */
	private int videoLoadingPos = -1;

	private boolean isCircular;
	
	private String videoTitle;
	/**
	 * The activity and the click listener are held weakly, so the adapter does not keep them
	 * alive; a listener with no other strong reference can be collected, and clicks then do
	 * nothing.
	 */
	private WeakReference<VerveFragmentActivity> activityRef;
	private WeakReference<MediaItemClickListener> clickListenerRef;
	private List<MediaItem> mediaItems;
	private int viewWidth;
	private int viewHeight;
	
	public DetailsMediaAdapter(VerveFragmentActivity fragmentActivity, DisplayBlock displayBlock, int initialItemWidth, int initialItemHeight, String videoTitle) {
		this.activityRef = new WeakReference<VerveFragmentActivity>(fragmentActivity);
		this.viewWidth = initialItemWidth;
		this.viewHeight = initialItemHeight;
		this.videoTitle = videoTitle;
	}

	public void setItems(List<MediaItem> swipeItems) {
		mediaItems = swipeItems;
		itemCount = mediaItems.size();
		// Circular mode needs the platform flag and at least two items, so a single item or an
		// empty list always pages linearly.
		isCircular = VerveUtils.isCircularViewPager() && itemCount > 1;
		VerveApplication.getInstance().getEventLogger().logDebugConfig("DetailsMediaAdapter-setItems", "circular view pager: " + isCircular);
		if (isCircular) {
			// Walks down from the middle of the range to a multiple of itemCount so the start
			// position maps to index 0: with 3 items, 1000 leaves remainder 1 and the loop stops
			// at 999. Outside circular mode startPosition keeps its previous value, 0 unless set
			// earlier.
			startPosition = MAX_VALUE / 2;
			while (startPosition % itemCount != 0) startPosition--;
		}
	}
	
	private VerveFragmentActivity getActivity() {
		return activityRef != null && activityRef.get() != null ? activityRef.get() : null;
	}
	
	@Override
	public int getCount() {
		// In circular mode the pager sees MAX_VALUE pages, and getRealPosition maps each one back
		// onto a real item.
		return isCircular ? MAX_VALUE : itemCount;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged destroy and re-create all live
		// pages, which is how setVideoLoading refreshes the progress bars.
		return POSITION_NONE;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}
	
	@Override
	public void startUpdate(ViewGroup container) {}
	
	@Override
	public void finishUpdate(ViewGroup container) {}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Logger.logDebug("galleryPager - destroyItem - position:" + position);
		ViewGroup vpItem = (ViewGroup) object;
		container.removeView(vpItem);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// currentPos is shared and overwritten by every page the pager builds, so it only reflects
		// the most recent instantiateItem call.
		currentPos = getRealPosition(position);
		final Context ctx = container.getContext();
		Logger.logDebug("galleryPager - instantiateItem - position:" + currentPos);

		final MediaItem mediaItem = mediaItems.get(currentPos);

		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Inflated without a parent; the page is attached to the container further down with
		// addView.
		final ViewGroup item = (ViewGroup) inflater.inflate(R.layout.details_media_pager_item, null);
		
		final CssLoaderImageView imgIcon = (CssLoaderImageView) item.findViewById(R.id.imgIcon);
		// Any MIME type not starting with "image/" counts as video and shows the overlay.
		boolean isVideo = !mediaItem.getMediaType().startsWith("image/");
		if (isVideo) {
			item.findViewById(R.id.imgVideoOverlay).setVisibility(View.VISIBLE);
		}


		ViewGroup.LayoutParams params = imgIcon.getLayoutParams();
		params.width = viewWidth;
		params.height = viewHeight;
		imgIcon.setLayoutParams(params);


		// Compares width-to-height ratios. For a 400x300 container (1.33) and a 1600x900 image
		// (1.78) the image is wider, so only the height is requested and the image is
		// center-cropped. A relatively taller image is requested to fit both bounds and is shown
		// whole with FIT_CENTER.
		float container_ratio = (float)viewWidth / (float)viewHeight;
		float image_ratio = (float)mediaItem.getWidth() / (float)mediaItem.getHeight();

		String imageUrl;
		if (image_ratio > container_ratio) {
			imageUrl = VerveUtils.getThumbUrl(mediaItem, 0, viewHeight, false);//use minimal width
			imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageUrl = VerveUtils.getThumbUrl(mediaItem, viewWidth, viewHeight, true);
			imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}


		CssFrameLayout root = (CssFrameLayout) item.findViewById(R.id.mediaPagerItemRoot);
		VerveApplication.getInstance().getFlexibleUiHandler().applyMediaGalleryInlineItem(root);
		// An empty URL skips the load, leaving the progress bar in its layout default state and
		// the image unset.
		if (imageUrl.length() != 0) {
			final ProgressBar progressBar = (ProgressBar) item.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			imgIcon.setLoadListener(new LoadListener() {
				@Override
				public void onImageLoaded() {
					//Hide on flipping
					if (getRealPosition(position) != videoLoadingPos) {
						// Only reached when this page's index differs from the video-loading mark,
						// so the marked page keeps its spinner. The index comes from the captured
						// pager position rather than the shared currentPos.
						progressBar.setVisibility(View.GONE);
					}
					// The listener is removed after the first load, so later loads on the same
					// view do not touch this page's progress bar.
					imgIcon.setLoadListener(null);
				}

			});
			ImageLoader.getInstance(ctx).setImage(imgIcon, imageUrl);
		}
		container.addView(item);

		// Copy of this page's index for the click handler; reading currentPos at click time would
		// give whichever page was built last.
		final int tmpCurrentPos = currentPos;
		// The listener is resolved once per page. A listener set after this page was built only
		// applies to pages created later, including those rebuilt by notifyDataSetChanged.
		final MediaItemClickListener clickListener = getClickListener();
		if (clickListener != null) {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickListener.onClick(tmpCurrentPos);
				}
			});
		}

		return item;
	}

	/**
	 * Only meaningful in circular mode; otherwise it is whatever setItems left, normally 0, which
	 * is already the first item.
	 */
	public int getStartPosition() {
		return this.startPosition;
	}

	/**
	 * Maps a pager position onto an index in the media item list.
	 * @param pos pager position
	 * @return index of the media item
	 */
	public int getRealPosition(int pos) {
		// Only valid after setItems; for example, 1002 with 3 items gives 0. In linear mode
		// positions are already below itemCount and pass through unchanged.
		return pos % itemCount;
	}
	
	public interface MediaItemClickListener {
		void onClick(int position);
	}
	
	public void setOnClickListener(MediaItemClickListener mediaItemClickListener) {
		this.clickListenerRef = new WeakReference<MediaItemClickListener>(mediaItemClickListener);
	}
	
	private MediaItemClickListener getClickListener() {
		return clickListenerRef != null && clickListenerRef.get() != null ? clickListenerRef.get() : null;
	}
	
	/**
	 * Rebuilds every page through POSITION_NONE, and the new page whose list index equals this
	 * position keeps its progress bar after loading. Any value that matches no index, such as -1,
	 * clears the mark.
	 */
	public void setVideoLoading(int position) {
		videoLoadingPos = position;
		notifyDataSetChanged();
	}

	/**
	 * Indexes the list directly, so the argument must already be a real index, not a circular
	 * pager position.
	 */
	public MediaItem getMediaItem(int position) {
		return mediaItems.get(position);
	}

}
