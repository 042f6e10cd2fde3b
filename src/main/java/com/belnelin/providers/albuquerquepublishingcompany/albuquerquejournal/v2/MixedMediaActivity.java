/*
 * Shows one content item's media in a pager, fed through the content API cache: createIntent
 * stores the display block and item under a cache id carried in the intent, onVCreate reads them
 * back through a ContentCacheHandler, and onVDestroy removes the entry once the screen is
 * finishing. mediaPosition is the state shared by the pager listener, the counter, saving,
 * reporting and video playback. Playback waits for the limited-ad-tracking result before it adds a
 * fragment to a container laid over the pager. The video getters required by the reporting base
 * class forward to that fragment, or give empty defaults when none is showing.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ImageLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentCacheHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.PageviewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerParams;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the photos and videos of one content item, swiped sideways.
 * <p/>
 * Photos can be saved to the device's pictures. A video page plays its video when tapped (or at
 * once, if asked for in the intent) in a {@link VideoPlayerFragment} over the pager. Every media
 * shown and every photo saved is reported.
 */
public class MixedMediaActivity extends VideoPlayerReportingActivity {

	/**
	 * Used both as an intent extra and as the saved-state key for the current page.
	 */
	private static final String INTENT_MEDIA_POSITION = "MixedMediaActivity.MediaPosition";
	private static final String INTENT_PLAY_VIDEO = "MixedMediaActivity.PlayVideo";
	private static final String VIDEO_FRAGMENT_TAG = "MixedMediaActivity.VideoPlayerFragment";

	private ContentCacheHandler contentCacheHandler;
	private DisplayBlock displayBlock;
	private ContentItem contentItem;
	private List<MediaItem> mediaItems;
	/**
	 * Index into mediaItems of the page on screen, kept in step with the pager by onPageSelected.
	 */
	private int mediaPosition;
	/**
	 * Read by the asynchronous playVideo callback so that a result arriving after onVPause starts
	 * no video.
	 */
	private boolean isPaused;

	private ViewPager mediaPager;
	private TextView counterText;
	private TextView captionText;
	private ImageButton saveButton;
	private FrameLayout videoContainer;

	/**
	 * @param mediaPosition index of the media item shown first
	 * @param playVideo whether the video at mediaPosition starts playing at once
	 */
	public static Intent createIntent(DisplayBlock displayBlock, ContentItem contentItem, int mediaPosition, boolean playVideo, Context context) {
		List<ContentItem> items = new ArrayList<ContentItem>();
		items.add(contentItem);
		// The item goes in as a one-element list, which is why onVCreate reads index 0.
		ContentApiManager.ContentCache data = VerveApplication.getInstance().getCAPI().new ContentCache(displayBlock, items);
		String uniqueCacheId = VerveApplication.getInstance().getCAPI().addToCache(data);

		Intent intent = new Intent(context, MixedMediaActivity.class);
		// This extra name must match the one read back in getContentCacheKey.
		intent.putExtra("ContentApiManager.VerveActivityCacheId", uniqueCacheId);
		intent.putExtra(INTENT_MEDIA_POSITION, mediaPosition);
		intent.putExtra(INTENT_PLAY_VIDEO, playVideo);
		return intent;
	}

	@Override
	protected void onVCreate(Bundle savedInstanceState) {
		super.onVCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		contentCacheHandler = new ContentCacheHandler() {
			@Override
			public String getContentCacheKey() {
				return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
			}
		};
		ContentApiManager.ContentCache contentCache = contentCacheHandler.getContentCache();
		displayBlock = contentCache.getDisplayBlock();
		contentItem = contentCache.getContentItems().get(0);
		mediaItems = contentItem.getMediaItems();

		// Saved state wins over the intent, so a recreated screen keeps the swiped page: opened at
		// 2, swiped to 4, then rotated, it shows 4.
		if (savedInstanceState != null) {
			mediaPosition = savedInstanceState.getInt(INTENT_MEDIA_POSITION, 0);
		}
		else {
			mediaPosition = getIntent().getIntExtra(INTENT_MEDIA_POSITION, 0);
		}

		setContentView(createContentView());

		// The listener is added only after setCurrentItem, so the first page is not reported as a
		// swipe; onVResume reports it with onSwipe false.
		mediaPager.setAdapter(new MediaPagerAdapter());
		mediaPager.setCurrentItem(mediaPosition);
		updateMediaInfo();
		mediaPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Closing first stops the previous page's video before the position moves on.
				closeVideo();
				mediaPosition = position;
				updateMediaInfo();
				reportMediaView(true);
			}
		});

		// Autoplay applies only on first creation, so a recreated screen does not start the video
		// again.
		if (savedInstanceState == null && getIntent().getBooleanExtra(INTENT_PLAY_VIDEO, false)) {
			playVideo(mediaPosition);
		}
	}

	private View createContentView() {
		float density = getResources().getDisplayMetrics().density;
		// 48 density-independent pixels in pixels, e.g. 96 px at density 2.0.
		int buttonSize = (int) (48 * density);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		mediaPager = new ViewPager(this);
		// The pager gets a generated id so Android can save and restore its state.
		mediaPager.setId(View.generateViewId());
		root.addView(mediaPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout topBar = new LinearLayout(this);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		// ARGB black at alpha 0x99, a translucent bar over the media.
		topBar.setBackgroundColor(0x99000000);
		root.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonSize, Gravity.TOP));

		ImageButton closeButton = new ImageButton(this);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setContentDescription(getString(R.string.media_close));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.addView(closeButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

		counterText = new TextView(this);
		counterText.setTextColor(Color.WHITE);
		counterText.setGravity(Gravity.CENTER);
		topBar.addView(counterText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		saveButton = new ImageButton(this);
		saveButton.setImageResource(android.R.drawable.ic_menu_save);
		saveButton.setBackgroundColor(Color.TRANSPARENT);
		saveButton.setContentDescription(getString(R.string.media_save_photo));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto(mediaPosition);
			}
		});
		topBar.addView(saveButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

		captionText = new TextView(this);
		captionText.setTextColor(Color.WHITE);
		captionText.setBackgroundColor(0x99000000);
		int padding = (int) (10 * density);
		captionText.setPadding(padding, padding, padding, padding);
		root.addView(captionText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// Added last, the container lies above the pager and bars; it stays hidden until playVideo
		// and its id is the target of the fragment transaction.
		videoContainer = new FrameLayout(this);
		videoContainer.setId(View.generateViewId());
		videoContainer.setVisibility(View.GONE);
		root.addView(videoContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return root;
	}

	@Override
	protected void onVResume(boolean resumedAfterFullscreenAd) {
		super.onVResume(resumedAfterFullscreenAd);
		isPaused = false;
		// Coming back from a fullscreen ad is not counted as a new view of the media or content.
		if (!resumedAfterFullscreenAd) {
			reportMediaView(false);
			VerveApplication.getInstance().getCAPI().reportContentChanged(displayBlock, this);
		}
	}

	@Override
	protected void onVPause() {
		super.onVPause();
		isPaused = true;
		// video playback ends whenever the screen pauses
		closeVideo();
	}

	@Override
	protected void onVDestroy() {
		super.onVDestroy();
		// On a recreation such as rotation the cache entry is kept, because the new instance reads
		// it with the same intent id.
		if (isFinishing()) {
			contentCacheHandler.removeContentCache();
		}
	}

	@Override
	protected void onVSaveInstanceState(Bundle outState) {
		super.onVSaveInstanceState(outState);
		outState.putInt(INTENT_MEDIA_POSITION, mediaPosition);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a playing video, and only then leaves the screen.
		if (videoContainer.getVisibility() == View.VISIBLE) {
			closeVideo();
		}
		else {
			super.onBackPressed();
		}
	}

	private boolean isVideo(MediaItem mediaItem) {
		// Anything whose type does not start with "image/" is treated as video: "image/jpeg" is a
		// photo, "video/mp4" a video.
		return !mediaItem.getMediaType().startsWith("image/");
	}

	/**
	 * Counter "N of M", caption and the save button (photos only) of the media shown
	 */
	private void updateMediaInfo() {
		MediaItem mediaItem = mediaItems.get(mediaPosition);
		// Shown 1-based: position 0 of 5 items gives the arguments 1 and 5.
		counterText.setText(String.format(getString(R.string.page_of_total), mediaPosition + 1, mediaItems.size()));
		String caption = mediaItem.getCaption();
		captionText.setText(caption);
		// A null or empty caption hides the caption bar entirely.
		captionText.setVisibility(caption != null && caption.length() > 0 ? View.VISIBLE : View.GONE);
		saveButton.setVisibility(isVideo(mediaItem) ? View.GONE : View.VISIBLE);
	}

	private void reportMediaView(boolean onSwipe) {
		// The position is reported 1-based; onSwipe tells a swipe apart from the screen being
		// shown or resumed.
		VerveApplication.getInstance().getCAPI().reportMediaView(displayBlock, contentItem,
				mediaItems.get(mediaPosition), true, mediaPosition + 1, onSwipe);
	}

	/**
	 * The limit-ad-tracking setting is read first; the video starts only if the screen is still
	 * active and on the same media by then
	 */
	private void playVideo(final int position) {
		final MediaItem mediaItem = mediaItems.get(position);
		// Without a URL nothing is played and the ad-tracking setting is not requested.
		if (mediaItem.getUrl() == null) {
			return;
		}
		handleLimitedAdTracking(new GetLimitedAdTrackingTask.LimitedAdTrackingCallback() {
			@Override
			public void onSuccess(boolean isLimitedAdTrackingEnabled) {
				// The result can arrive late: after a tap on page 3 and a swipe to page 4,
				// position 3 no longer equals mediaPosition 4, so no video appears.
				if (!isFinishing() && !isPaused && position == mediaPosition) {
					VideoPlayerFragment fragment = VideoPlayerFragment.newInstance(
							new VideoPlayerParams(contentItem.getTitle(), mediaItem.getUrl(), mediaItem.getCaption(), mediaItem.getMediaType()),
							false,
							isLimitedAdTrackingEnabled);
					videoContainer.setVisibility(View.VISIBLE);
					// replace keeps at most one video fragment in the container; state loss is
					// allowed because the callback may run after state has been saved.
					getSupportFragmentManager().beginTransaction()
							.replace(videoContainer.getId(), fragment, VIDEO_FRAGMENT_TAG)
							.commitAllowingStateLoss();
				}
			}
		});
	}

	private void closeVideo() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		if (fragment != null) {
			// The container is hidden even when no fragment was found.
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		videoContainer.setVisibility(View.GONE);
	}

	private VideoPlayerFragment getVideoPlayerFragment() {
		return (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag(VIDEO_FRAGMENT_TAG);
	}

	/**
	 * Saves the photo shown on the page to the device's pictures
	 */
	private void savePhoto(int position) {
		// Looks up the page by the tag set in instantiateItem; a missing page, view or drawable
		// leaves savedUri null and gives the not-saved message.
		View page = mediaPager.findViewWithTag("media" + position);
		ImageView imageView = page != null ? (ImageView) page.findViewWithTag("image") : null;
		Drawable drawable = imageView != null ? imageView.getDrawable() : null;
		String savedUri = null;
		// Until the loader has put a bitmap into the view, there is nothing to save.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			MediaItem mediaItem = mediaItems.get(position);
			// insertImage returns null when the insert fails, which leads to the not-saved
			// message.
			savedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
					contentItem.getTitle(), mediaItem.getCaption());
		}
		if (savedUri != null) {
			Toast.makeText(this, R.string.media_photo_saved, Toast.LENGTH_SHORT).show();
			// Only a successful save is reported, with a 1-based position.
			VerveApplication.getInstance().getCAPI().reportSavingPhoto(displayBlock, contentItem,
					mediaItems.get(position), position + 1);
		}
		else {
			Toast.makeText(this, R.string.media_photo_not_saved, Toast.LENGTH_SHORT).show();
		}
	}

	// --- VideoPlayerReportingActivity

	@Override
	public String getVideoUrl() {
		// These getters may be called with no video showing, so each falls back to an empty
		// string, false, zero or a 0x0 point.
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null ? fragment.getVideoUrl() : "";
	}

	@Override
	public String getVideoTitle() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null ? fragment.getVideoTitle() : "";
	}

	@Override
	public String getVideoCaption() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null ? fragment.getVideoCaption() : "";
	}

	@Override
	public boolean isLiveStream() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null && fragment.isLiveStream();
	}

	@Override
	public boolean isVideoPlaying() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null && fragment.isVideoPlaying();
	}

	@Override
	public float getVideoCurrentPosition() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null ? fragment.getVideoCurrentPosition() : 0.0f;
	}

	@Override
	public float getVideoDuration() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null ? fragment.getVideoDuration() : 0.0f;
	}

	@Override
	public Point getVideoSize() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null ? fragment.getVideoSize() : new Point(0, 0);
	}

	@Override
	public Point getVideoViewSize() {
		VideoPlayerFragment fragment = getVideoPlayerFragment();
		return fragment != null ? fragment.getVideoViewSize() : new Point(0, 0);
	}

	@Override
	protected void reportVideoPlay(PageviewHandler.VideoAction action) {
		// mediaPosition is the video's own page, since a swipe closes the video before the
		// position changes.
		MediaItem mediaItem = mediaItems.get(mediaPosition);
		VerveApplication.getInstance().getCAPI()
				.reportVideoPlay(mediaItem.getUrl(), displayBlock, contentItem, mediaItem, true, mediaPosition + 1, action);
	}

	/**
	 * One page per media item: the photo, or a play mark for a video
	 */
	private final class MediaPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per media item; an empty list gives no pages.
			return mediaItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself serves as the key object returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			MediaItem mediaItem = mediaItems.get(position);
			FrameLayout page = new FrameLayout(MixedMediaActivity.this);
			// This tag and "image" below let savePhoto find the page's ImageView.
			page.setTag("media" + position);

			ImageView imageView = new ImageView(MixedMediaActivity.this);
			imageView.setTag("image");
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (!isVideo(mediaItem)) {
				// The thumbnail is requested at screen size; an empty URL loads nothing and leaves
				// the page black.
				String imageUrl = VerveUtils.getThumbUrl(mediaItem,
						VerveUtils.getScreenWidth(MixedMediaActivity.this), VerveUtils.getScreenHeight(MixedMediaActivity.this), false);
				if (imageUrl.length() > 0) {
					ImageLoader.getInstance(MixedMediaActivity.this).setImage(imageView, imageUrl);
				}
			}
			else {
				// a video has no picture of its own: a play mark on black
				ImageView playMark = new ImageView(MixedMediaActivity.this);
				playMark.setImageResource(android.R.drawable.ic_media_play);
				page.addView(playMark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				// Only video pages respond to taps, starting playback for their own position.
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(position);
					}
				});
			}

			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager no longer keeps are removed, so savePhoto's lookup can only find
			// pages still attached.
			container.removeView((View) object);
		}
	}
}
