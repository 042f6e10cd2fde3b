/*
 * Shows a set of content items as horizontally swipeable pages, one page per item. The items are
 * held in a shared content cache whose key comes in the intent. The inner GalleryAdapter builds
 * each page either as a fragment (photo galleries, highlighted categories) or as an inflated view
 * (web items, articles), and tags it "page"+index so findPage can look it up again. The field
 * position follows the selected page. It drives the paging label, the title, the delayed paywall
 * check, the page-view reports, the delayed banner-ad request and video autoplay. Web view clients
 * report finished loads to LoadPageVisibilityHandler, which waits for measured heights before
 * showing a page. Two page-indexed BitSets record middle-ad visibility and load state, and
 * together they decide whether the bottom banner is shown.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.MediationAdView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.MiddleMediationAdView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.VerveAdUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.DetailsScrollView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.DetailsWebView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.ViewPagerIndicatorView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ImageLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentCacheHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.PageviewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ShareManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.autoplayvideo.AutoPlayVideoHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.detailshandling.MiddleAdDetailsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternNewsFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageButton;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.GalleryThumbsFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsListFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsPhotoCentricFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsSummariesFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.PaywallUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerFragmentHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerParams;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherIconView;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.UserPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import si.garratia.inuit.android.ui.webvideo.VideoWebChromeClient;
import si.garratia.inuit.android.ui.webvideo.VideoWebView;
import si.garratia.inuit.android.ui.webvideo.VideoWebViewClient;

/**
 * Provides horizontal scrollable list of articles positioned as last selected
 * 
 * Passed parameters:
 * <ul>
 * <li>position: position of NewsItem which user has clicked on</li>
 * </ul>
 */
public class DetailsActivity extends VideoPlayerReportingActivity implements
		PaywallListener , VideoPlayerFragment.VideoCloseAndFullScreenCallback, MiddleAdDetailsHandler.WebObjectVisibilityChangeCallback {
	// parameters
	public static final String SHOW_ONLY_HIGHLIGHTED_CATEGORY = "DetailsActivity.showOnlyHighlightedCategory";
	/**
	 * Keys for the instance-state bundle: onVSaveInstanceState writes them and
	 * onVRestoreInstanceState or onVCreate reads them back.
	 */
	private static final String VIDEO_URL = "DetailsActivity.VideoUrl";
	private static final String VIDEO_TITLE = "DetailsActivity.VideoTitle";
	private static final String VIDEO_CAPTION = "DetailsActivity.VideoCaption";
	/**
	 * Serves both as the intent extra and as the saved-state key, so after recreation the restored
	 * page index wins over the one the intent carried.
	 */
	private static final String PASSED_POSITION_KEY = "position";
	private static final String MEDIA_ITEMS_POSITIONS = "DetailsActivity.MediaItemsPositions";
	/**
	 * These ids are generated once, when the class is loaded, and every page the adapter builds
	 * reuses them. Lookups must therefore start from a page view returned by findPage, or they
	 * could match a view on another page.
	 */
	@SuppressLint("NewApi")
	private static final int MEDIA_VIEWPAGER_RES_ID = VerveUtils.generateViewId();
	@SuppressLint("NewApi")
	private static final int MEDIA_INDICATOR_RES_ID = VerveUtils.generateViewId();
	@SuppressLint("NewApi")
	private static final int ARTICLE_HEADER_RES_ID = VerveUtils.generateViewId();
	@SuppressLint("NewApi")
	private static final int ARTICLE_WEBVIEW_RES_ID = VerveUtils.generateViewId();
	
	/**
	 * Keys that save the media item of the last started video and its 1-based index, which
	 * reportVideoPlay sends with each video event.
	 */
	private static final String LAST_CLICKED_VIDEO_ITEM = "DetailsActivity.lastVideoClickedItem";
	private static final String LAST_CLICKED_VIDEO_POSITION = "DetailsActivity.lastVideoClickedPosition";
	
	/**
	 * Both delays are 500 ms. During that window, paging again cancels the pending paywall check
	 * or banner request, so fast swiping only acts on the page where the user stops.
	 */
	private static final int PAYWALL_DELAY_CALL_MILLIS = 500;
	private static final int BANNER_AD_DELAY_CALL_MILLIS = 500;
	
	// ui
	private DisplayBlock displayBlock;
	/**
	 * Starts as the cached list; onVCreate may swap it for a filtered copy, and onRemoveItem
	 * removes entries in saved-news mode, so the page count can change while the screen is open.
	 */
	private List<ContentItem> contentItems;
	private View linkButtonsContainer;
	// link.back button
	private CssImageButton buttonLinkBack;
	// link.forward
	private CssImageButton buttonLinkForward;
	
	private WeatherIconView weatherIcon;
	private TextView titleText;
	private TextView textRight;
	
	/**
	 * The background as a color int for the web views, and as a "#"-prefixed hex string of the
	 * same value that is passed to DetailsContentHandler for article markup.
	 */
	int backgroundColor;
	String detailsBackgroundColor;
	
	private EventLogger eventLogger;
	
	/**
	 * Title, URL and caption of the video being started. They are saved across recreation and
	 * reused inside the asynchronous ad-tracking callbacks.
	 */
	private String videoUrl = null;
	private String videoTitle = null;
	private String videoCaption = null;
	private boolean showOnlyHighlightedCategory;
	private SparseArray<String> highlightedBlockNames;
	private ViewPager galleryPager;
	private MediationAdView adView;
	private MediationAdView rectangleAd;
	/**
	 * Index into contentItems of the selected page. Every "current page" lookup in this class
	 * reads it, and onPageSelected updates it before doing anything else.
	 */
	private int position = 0;
	/**
	 * Pixel sizes computed by calcImageSize: the 16:9 header image, the more-articles thumbnails
	 * and the media pager container.
	 */
	private int imgHeight;
	private int imgMoreWidth;
	private int imgMoreHeight;
	private int imgContainerWidth;
	private int imgContainerHeight;
	private boolean isTablet = false;
	private boolean isLandscape = false;
	/**
	 * Set in onVPause and cleared in onVResume; it blocks the login UI and the creation of a video
	 * fragment while the screen is not in front.
	 */
	private boolean isPaused = false;
	private VideoPlayerFragmentHandler videoFragmentHandler;
	/**
	 * Set from outside through setMraidMiddleAd; it switches the in-article middle ad between the
	 * MRAID path and the plain path in the pause, resume, visibility and banner logic.
	 */
	private boolean isMraidMiddleAd;
	
	private boolean isSavedNews = false;
	private boolean isCommentsEnabled = false;
	/**
	 * Set on each resume and cleared by the first media-pager selection on the current page, which
	 * then restarts autoplay once.
	 */
	private boolean playVideoAfterOnResume = false;
	
	private PaywallHandler paywallHandler;
	
	/**
	 * Main-thread handlers for the delayed paywall and banner calls; the banner handler is created
	 * lazily by refreshAd.
	 */
	private Handler paywallDelayedCallHandler;
	private Handler bannerAdDelayedCallHandler;
	
	private ContentCacheHandler contentCacheHandler;
	
	/**
	 * Time of the last link tap that was accepted, used by DetailsWebViewClient to drop taps that
	 * come within 600 ms of it.
	 */
	private long lastOnClickEvent = 0;
	
	/**
	 * Maps a page index to the selected media index in that page's media pager; it is parcelled so
	 * the selection survives recreation.
	 */
	private MediaItemsSparseArray mediaItemsPosition = new MediaItemsSparseArray();
	/**
	 * The index is stored 1-based: a tap on media index 0 stores 1.
	 */
	private MediaItem lastVideoClickedItem = null;
	private int lastVideoClickedPosition = 1;
	/**
	 * Used to cancel old BannerAdRequestRunnable.
	 * Prevent situation of requesting more than one ad for one page.
	 */
	private BannerAdRequestRunnable bannerAdRunnable;
	/**
	 * Time of the banner refresh done in onVResume; BasicWebViewClientRefreshAd only refreshes
	 * again once more than 5 seconds have passed since then.
	 */
	private long lastOnResumeRefreshAdTime;
	
	/**
	 * One bit per page index: whether the page's middle ad is visible on screen, and whether its
	 * MRAID middle ad has loaded. showBannerAdView reads both bits to hide or show the bottom
	 * banner.
	 */
	private BitSet middleAdVisibilityBitSet;
	private BitSet middleAdLoadedBitSet;
	
	/**
	 * Builds the launch intent. The items are copied, a trailing paging sentinel is dropped, and
	 * the block and items are stored in the application content cache; only the cache key and the
	 * start position go into the intent. Example: eleven items ending with a "loadMore" entry
	 * cache ten items.
	 */
	public static Intent createIntent(DisplayBlock displayBlock,
																		List<ContentItem> contentItems, 
																		int position, 
																		Context context) {
		// Copied so that dropping the sentinel does not change the caller's list.
		List<ContentItem> items = new ArrayList<ContentItem>();
		items.addAll(contentItems);
		//remove "end of items" items
		String externalId = items.size() > 0 ? items.get(items.size()-1).getExternalId() : null;
		if (items.size() > 0
				&& ("searchMore".equals(externalId)
					||"loadMore".equals(externalId)
					||"noMoreItems".equals(externalId))) {
			items.remove(items.size()-1);
		}
		ContentApiManager.ContentCache data;
		// ContentCache is an inner class of the content API manager, so an instance is created
		// through that manager.
		data = VerveApplication.getInstance().getCAPI().new ContentCache(
				displayBlock, items);
		String uniqueCacheId = VerveApplication.getInstance().getCAPI()
				.addToCache(data);

		Intent intent = new Intent(context, DetailsActivity.class);
		intent.putExtra(PASSED_POSITION_KEY, position);
		// onVCreate reads this key back through contentCacheHandler, and onVDestroy removes the
		// cache entry when the activity is finishing.
		intent.putExtra("ContentApiManager.VerveActivityCacheId",
				uniqueCacheId);
		
		return intent;
	}
	
	/**
	 * Setup order matters: cache lookup, position restore and list filtering come first, because
	 * the bit sets, the label, the pager's start page and the title all depend on the final list
	 * and position.
	 */
	@Override
	protected void onVCreate(Bundle savedInstanceState) {
		super.onVCreate(savedInstanceState);
		setContentView(R.layout.details_activity);
		
		// Hardware acceleration is requested on every API level except 16.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		eventLogger = VerveApplication.getInstance().getEventLogger();
		
		// The cache key always comes from the launch intent; the same handler later supplies it to
		// gallery fragments and to the comments screen.
		contentCacheHandler = new ContentCacheHandler() {
			@Override
			public String getContentCacheKey() {
				return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
			}
		};
		ContentApiManager.ContentCache contentCache = contentCacheHandler.getContentCache();
		
		displayBlock = contentCache.getDisplayBlock();
		contentItems = contentCache.getContentItems();
		// On recreation, the saved page index and the media-pager selections replace the intent's
		// values.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(PASSED_POSITION_KEY,0);
			mediaItemsPosition = savedInstanceState.getParcelable(MEDIA_ITEMS_POSITIONS);
		} 
		else {
			position = getIntent().getIntExtra(PASSED_POSITION_KEY, 0);
		}
		
		// Saved-news blocks skip the paywall check and remove an item from the pager when it is
		// unsaved.
		if (displayBlock.getType().contains("savedNews")) {
			isSavedNews = true;
		}
		showOnlyHighlightedCategory = getIntent().getBooleanExtra(SHOW_ONLY_HIGHLIGHTED_CATEGORY, false);
		// A tap on a highlight shows only that item, at position 0. The item is taken at the
		// intent's position, as a restored position is one of the filtered list.
		if (showOnlyHighlightedCategory){
			//remove not highlighted items from list
			ContentItem item = contentItems.get(getIntent().getIntExtra(PASSED_POSITION_KEY, 0));
			contentItems = new ArrayList<>();
			contentItems.add(item);
			position = 0;
		} 
		else {
			//if not from click on highlight section ignore highlights
			// check if all original articles are shown so there is no need for highlighted
			if (!VerveUtils.isShowHighlightBetweenStories()) {
				// Highlighted items are dropped and the position is shifted left once for each
				// dropped item before it. Example: [A, H, B, C] with H at highlight position 2 and
				// position 3 (C): H has index 1 < 3, so position becomes 2, which is still C in
				// [A, B, C].
				int tmpPos = position;
				for (Iterator<ContentItem> iterator = contentItems.iterator(); iterator.hasNext();) {
					ContentItem item = iterator.next();
					// Highlight positions are 1-based, so any value of 0 or less marks an ordinary
					// item.
					int highlightPos = item.getHighlightPosition() - 1;
					if (highlightPos > -1) {
						iterator.remove();
						if (position > highlightPos) {
							tmpPos--;
						}
					}
				}
				position = tmpPos;
			}
		}
		
		// init middle ad handler bit sets
		middleAdVisibilityBitSet = new BitSet(contentItems.size());
		middleAdLoadedBitSet = new BitSet(contentItems.size());
		
		UserPreferences prefs = VerveApplication.getInstance().getCAPI()
				.getUserPreferences();
		// Comment actions are offered when either configured comment id is a non-empty string.
		String disqus_id = prefs.getValue("disqus_comments", null);
		String facebook_id = getString(R.string.facebook_app_id);
		isCommentsEnabled =
			(disqus_id != null && disqus_id.length() > 0)
			|| (facebook_id != null && facebook_id.length() > 0);
		
		
		// detectOrientation must run before calcImageSize, because every image size depends on
		// isLandscape.
		isTablet = VerveUtils.isTablet();
		detectOrientation();
		calcImageSize();
		
		// Defaults to the app article background; a story background from the flexible UI replaces
		// both the int and the hex form.
		backgroundColor = getResources().getColor(R.color.appv2_article_background);
		detailsBackgroundColor = String.format("#%06X", backgroundColor);
		Integer storyBackground = VerveApplication.getInstance().getFlexibleUiHandler()
				.getStoryBackgroundColor(getApplicationContext(), displayBlock);
		if (storyBackground != null) {
			backgroundColor = storyBackground;
			detailsBackgroundColor = String.format("#%06X", storyBackground);
		}
		
		weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);
		weatherIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VerveApplication.getInstance().getCAPI().reportWeatherIconTapped();
				weatherIcon.showWeatherScreen(DetailsActivity.this);
			}
		});
		
		linkButtonsContainer = findViewById(R.id.link_buttons_container);
		
		buttonLinkBack = (CssImageButton)findViewById(R.id.button_link_back);
		buttonLinkBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onGoBack();
			}
		});
		buttonLinkForward = (CssImageButton)findViewById(R.id.button_link_forward);
		buttonLinkForward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onGoForward();
			}
		});
		
		titleText = (TextView) findViewById(R.id.textLeft);
		
		CssImageButton buttonBack = (CssImageButton) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		textRight = (TextView) findViewById(R.id.textRight);
		// The page label gets position+1 and the item count; onPageSelected and onRemoveItem
		// rewrite it the same way.
		textRight.setText(String.format(
				getString(R.string.page_of_total), position + 1,
				contentItems.size()));
		textRight.getBackground().setColorFilter(
				getResources().getColor(R.color.appv2_secondary),
				PorterDuff.Mode.SRC_ATOP);
		// Only made visible when several items are paged; in single-highlight mode it keeps its
		// layout visibility.
		if (!showOnlyHighlightedCategory) {
			textRight.setVisibility(View.VISIBLE);
		}
		
		galleryPager = (ViewPager) findViewById(R.id.details_gallery_pager);
		// The page-change listener is added only after setCurrentItem, so the start page gets no
		// onPageSelected. The label and title are therefore set here, and onVResume handles the
		// paywall, reports and ad for it.
		galleryPager.setAdapter(new GalleryAdapter());
		galleryPager.setCurrentItem(position);
		// A highlighted start item needs its block name stored under its index before updateTitle
		// reads it.
		ContentItem item = contentItems.get(position);
		if (item.getHighlightPosition() - 1 > -1) {
			DisplayBlock highlightBlock = VerveApplication.getInstance().getCAPI()
					.findBlockById(item.getDisplayBlockId());
			if (highlightedBlockNames == null) {
				highlightedBlockNames = new SparseArray<String>();
			}
			highlightedBlockNames.put(position, highlightBlock.getName());
		}
		updateTitle(item);
		galleryPager.addOnPageChangeListener(new OnPageChangeListener() {
			
			// Display size is fetched lazily on the first cross-page scroll and then reused.
			Point p;
			@SuppressWarnings("deprecation")
			Display display = getWindowManager().getDefaultDisplay();
			
			// In tablet landscape the video overlay sits left of the 70dp gap plus the side
			// control column, so that width is added to its horizontal offset while paging.
			private int controlsOffset = isTablet && isLandscape ? VerveUtils.pixFromDip(70,DetailsActivity.this)+getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width) : 0 ;
			
			@Override
			public void onPageSelected(int position) {
				// The old index is read before the field is overwritten, so the previous page's
				// web views and ads can be paused.
				int posOld = DetailsActivity.this.position;
				int posNew = position;
				DetailsActivity.this.position = posNew;
				
				
				// stop / start articleView
				VideoWebView oldHeaderView = findVideoWebView(posOld,ARTICLE_HEADER_RES_ID);
	        	// Only the selected page keeps its web views running: the old page's header and
	        	// article views are paused and the new page's are resumed.
	        	if (oldHeaderView != null) 	oldHeaderView.onActivityPause();
	        	VideoWebView newHeaderView = findVideoWebView(posNew,ARTICLE_HEADER_RES_ID);
	        	if (newHeaderView != null) newHeaderView.onActivityResume();
				
	        	VideoWebView oldView = findVideoWebView(posOld,ARTICLE_WEBVIEW_RES_ID);
	        	if (oldView != null) 	oldView.onActivityPause();
	        	VideoWebView newView = findVideoWebView(posNew,ARTICLE_WEBVIEW_RES_ID);
	        	if (newView != null) newView.onActivityResume();
	        	
	        	// On a web-item page the bottom banner follows the item's ad flag; on an article
	        	// page with a middle-ad handler, the banner visibility is worked out again from
	        	// the middle-ad bits.
	        	if(newView != null && newView instanceof DetailsWebView) {
	        		if(((DetailsWebView)newView).isWebItem()) {
	        			if(adView != null) {
	        				if(((DetailsWebView)newView).isWebItemWitihAd()) {
	        					adView.setVisibility(View.VISIBLE);
	        				}
	        				else {
	        					adView.setVisibility(View.GONE);
	        				}
	        			}
	        		}
	        		else {
	        			if(((DetailsWebView)newView).getMiddleAdHandler() != null && adView != null) {
	            			showBannerAdView();
	            		}
	        			
	        			if(isMraidMiddleAd) {
	        				((DetailsWebView)newView).shouldRefreshMiddleAd();
	        			}
	        		}
	        	}
	        	
	        	// Page ads follow the same switch: the shared rectangle ad and the old page's
	        	// MRAID middle ad pause, and the new page's resume.
	        	View oldPage = findPage(posOld);
	            if (oldPage != null) {
	            	pauseAdOnPage(oldPage);
	            }
	        	View newPage = findPage(posNew);
	        	if (newPage != null) {
	        		resumeAdOnPage(newPage);
	        	}
				
				// news paging
				textRight.setText(String.format(
						getString(R.string.page_of_total), position + 1,
						contentItems.size()));		
				// The item at the new index drives the title, the delayed paywall check, the
				// reports and the weather or link-button choice.
				ContentItem item = contentItems.get(position);
				updateTitle(item);
				// The check is delayed by 500 ms and replaces any pending one, so swiping past
				// several pages within that time checks only the last page.
				authorizeContent(item);
				VerveApplication.getInstance().getCAPI()
						.reportPageView(displayBlock, contentItems.get(position), true, null, null);
				VerveApplication.getInstance().getCAPI()
						.reportContentChanged(displayBlock, DetailsActivity.this);
				showWeatherIconOrLinkButtons();
				refreshAd();
				// Clears any loading marker, closes a playing video and tries autoplay of the new
				// page's first media item.
				showVideoLoadingOnMediaViewPager(-1);
				onCloseVideo();
				handleAutoPlayVideo(posNew, 0);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// Moves the video overlay along with the pages. Example with 1080 px width and
				// offset 0: dragging from page 3 toward 4 reports position 3, so the overlay moves
				// by -pixels; dragging back toward 2 reports 2, so it goes from x = 0 at the start
				// to x = 1080 when page 2 fills the screen.
				if (videoFragmentHandler.isVideoViewCreated()) {
			        // fragment is created and not animating
					if (DetailsActivity.this.position != position) {
						// going back or forward to nex page -> move offset between width and positionOffsetPixels
						if (p == null) {
							p = new Point();
				            display.getSize(p);
						}
						// move view from 0, 
						// current page going out -> move from 0 to p.x
						// next page onscreen -> move back from p.x to 0
				        videoFragmentHandler.moveXOffset(p.x - positionOffsetPixels + controlsOffset);
					} 
					else {
						// same page -> little change in positionOffsetPixels (side bounce or scrolling)
						videoFragmentHandler.moveXOffset(- positionOffsetPixels);
					}
		     	}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		
		// The bottom banner is hidden in tablet landscape, where each page carries the rectangle
		// ad instead.
		adView = (MediationAdView) findViewById(R.id.adview_bottom);
		if (isTablet && isLandscape) {
			adView.setVisibility(View.GONE);
		}
		
		initPaywallHandler(prefs);
		
		videoFragmentHandler = new VideoPlayerFragmentHandler();
		
		if (CookieConsentHandler.showBanner()){
			CookieConsentHandler consentHandler = new CookieConsentHandler();
			View rootView = this.findViewById(R.id.detailsRootView);
			consentHandler.handleBanner(rootView);
		}
		
		VerveApplication.getInstance().getFlexibleUiHandler()
				.applyHeaders(this, displayBlock);
		
		VerveApplication.getInstance().getFlexibleUiHandler()
				.applyDetailsScreen(this, displayBlock);
	}
	
	/**
	 * Resumes the current page's web views and ads and checks the paywall again. When returning
	 * from a full-screen ad, the reports, the weather refresh and the banner refresh are skipped,
	 * so that page view is not counted twice.
	 */
	@Override
	protected void onVResume(boolean resumedAfterFullscreenAd) {
		super.onVResume(resumedAfterFullscreenAd);
		
		isPaused = false;

		// The next selection in the current page's media pager restarts autoplay once.
		playVideoAfterOnResume = true;
		
		VideoWebView currentHeaderWebView = findVideoWebView(position,ARTICLE_HEADER_RES_ID);
		if (currentHeaderWebView != null) currentHeaderWebView.onActivityResume();
		
		VideoWebView currentWebView = findVideoWebView(position,ARTICLE_WEBVIEW_RES_ID);
		if (currentWebView != null) currentWebView.onActivityResume();
		
		final View page = findPage(position);
		if (page != null) {
			resumeAdOnPage(page);
		}
		if (adView != null) {
			adView.onResume();
		}
		
		authorizeContent(contentItems.get(position));
		if (!resumedAfterFullscreenAd) {
			VerveApplication.getInstance().getCAPI()
					.reportPageView(displayBlock, contentItems.get(position), false, null, null);
			VerveApplication.getInstance().getCAPI()
					.reportContentChanged(displayBlock, DetailsActivity.this);
			showWeatherIconOrLinkButtons();
			if(weatherIcon.getVisibility() == View.VISIBLE){
				weatherIcon.refreshWeatherIcon();
			}
			// Recorded before refreshAd so that web-item navigation within the next 5 seconds does
			// not request a second banner.
			lastOnResumeRefreshAdTime = System.currentTimeMillis();
			refreshAd();
			
			// The MRAID middle ad on the current article is told to reload as well.
			if (page != null && isMraidMiddleAd) {
				DetailsWebView detailsWebView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
				if (detailsWebView != null) {
					detailsWebView.shouldRefreshMiddleAd();
				}
			}
		}
		
		// The cookie consent banner is hidden on each resume, whatever onVCreate showed.
		CookieConsentHandler.hideBanner(findViewById(R.id.detailsRootView));
	}
	
	/**
	 * Mirror of onVResume: it clears the media loading marker, pauses the current page's web views
	 * and ads, and closes any video.
	 */
	@Override
	protected void onVPause() {
		super.onVPause();
		
		isPaused = true;
		
		showVideoLoadingOnMediaViewPager(-1);
		
		VideoWebView currentHeaderWebView = findVideoWebView(position,ARTICLE_HEADER_RES_ID);
		if (currentHeaderWebView != null) currentHeaderWebView.onActivityPause();
		
		VideoWebView currentWebView = findVideoWebView(position,ARTICLE_WEBVIEW_RES_ID);
		if (currentWebView != null) currentWebView.onActivityPause();
		
		if (adView != null) {
			adView.onPause();
		}
		final View page = findPage(position);
		if (page != null) {
			pauseAdOnPage(page);
		}
		stopVideo();
	}
	
	/**
	 * Detaching the adapter makes the pager destroy every live page, which destroys their web
	 * views and detaches the shared rectangle ad. A NullPointerException thrown there is only
	 * logged, so the rest of the teardown still runs.
	 */
	@Override
	protected void onVDestroy() {
		super.onVDestroy();
		
		try {
			galleryPager.setAdapter(null);
		}
		catch (NullPointerException npe) {
			VerveApplication.getInstance().getEventLogger().logWarningOther("DetailsActivity-onVDestroy", npe.getMessage());
		}
		
		// A banner request that is still pending must not run against a destroyed ad view.
		cancelAdRequestDelay();
		if (adView != null) {
			adView.onDestroy();
		}
		if (rectangleAd != null) {
			rectangleAd.onDestroy();
		}
		
		deInitPaywallHandler();
		
		// The cache entry survives recreation for a configuration change and is removed only when
		// the screen really closes.
		if (isFinishing()) {
			contentCacheHandler.removeContentCache();
		}
	}
	
	/**
	 * The page index and media selections are read back in onVCreate; the video fields are read in
	 * onVRestoreInstanceState.
	 */
	@Override
	protected void onVSaveInstanceState(Bundle outState) {
		super.onVSaveInstanceState(outState);
		
		outState.putInt(PASSED_POSITION_KEY, position);
		outState.putString(VIDEO_TITLE, videoTitle);
		outState.putString(VIDEO_URL, videoUrl);
		outState.putString(VIDEO_CAPTION, videoCaption);
		outState.putParcelable(MEDIA_ITEMS_POSITIONS, mediaItemsPosition);
		
		outState.putParcelable(LAST_CLICKED_VIDEO_ITEM, lastVideoClickedItem);
		outState.putInt(LAST_CLICKED_VIDEO_POSITION, lastVideoClickedPosition);
		
	}
	
	/**
	 * If the bundle has no value for the last-clicked index, it defaults to 1, the same value as
	 * the field's initializer.
	 */
	@Override
	protected void onVRestoreInstanceState(Bundle savedInstanceState) {
		super.onVRestoreInstanceState(savedInstanceState);
		
		if(savedInstanceState != null) {
			videoTitle = savedInstanceState.getString(VIDEO_TITLE);
			videoUrl = savedInstanceState.getString(VIDEO_URL);
			videoCaption = savedInstanceState.getString(VIDEO_CAPTION);
			lastVideoClickedItem = savedInstanceState.getParcelable(LAST_CLICKED_VIDEO_ITEM);
			lastVideoClickedPosition = savedInstanceState.getInt(LAST_CLICKED_VIDEO_POSITION, 1);
		}
	}
	
	/**
	 * A null or ordinary item shows the block name; a highlighted item shows the block name stored
	 * for the current page index by onVCreate or instantiateHighlightedCategory.
	 */
	void updateTitle(ContentItem item) {
		if (item == null || item.getHighlightPosition() - 1 <= -1) {
			titleText.setText(displayBlock.getName());
		}
		else {
			titleText.setText(highlightedBlockNames.get(position));
		}
	}
	
	private void detectOrientation() {
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	
	/**
	 * Header images are 16:9 (width / 16 * 9, truncated). Phone portrait with width 1080 gives
	 * height 607. Phone landscape starts from the screen height instead. Tablet portrait subtracts
	 * 20dp from the width; tablet landscape subtracts 120dp and the control column width.
	 */
	private void calcImageSize() {
		int screenWidth = VerveUtils.getScreenWidth(this);
		int screenHeight = VerveUtils.getScreenHeight(this);
		if (isTablet) {
			if (isLandscape) {
				int imgWidth = screenWidth - VerveUtils.pixFromDip(120,this) - getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
				imgHeight = (int) ((double)imgWidth / 16 * 9);
				imgContainerWidth = imgWidth;
				imgContainerHeight = imgHeight;
			} 
			else {
				int imgWidth = screenWidth - VerveUtils.pixFromDip(20,this);
				imgHeight = (int) ((double)imgWidth / 16 * 9);
				imgContainerWidth = imgWidth;
				imgContainerHeight = imgHeight;
			}
		} 
		else {
			imgHeight = (int) ((double)(isLandscape ? screenHeight : screenWidth) / 16 * 9);
			imgContainerWidth = screenWidth;
			imgContainerHeight = imgHeight;
		}
		// Thumbnail sizes for the more-articles entries come from dimension resources, not from
		// the screen size.
		imgMoreWidth = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_more_article_img_width);
		imgMoreHeight = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_more_article_img_height);
	}
	
	/**
	 * Web items get back/forward buttons instead of the weather icon; the button enable states are
	 * then synced to the current web view.
	 */
	private void showWeatherIconOrLinkButtons() {
		ContentItem item = contentItems.get(position);
		if (item.isWeb()) {
			weatherIcon.setVisibility(View.GONE);
			linkButtonsContainer.setVisibility(View.VISIBLE);
		}
		else {
			weatherIcon.setVisibility(View.VISIBLE);
			linkButtonsContainer.setVisibility(View.GONE);
		}
		refreshLinkButtons();
	}
	
	/**
	 * When the current page has no web view yet, both buttons are disabled; BasicWebViewClient
	 * calls this again when the current page finishes loading.
	 */
	private void refreshLinkButtons() {
		VideoWebView webView = findVideoWebView(position,ARTICLE_WEBVIEW_RES_ID);
		if (webView != null) {
			buttonLinkBack.setEnabled(webView.canGoBack());
			buttonLinkForward.setEnabled(webView.canGoForward());
		}
		else {
			buttonLinkBack.setEnabled(false);
			buttonLinkForward.setEnabled(false);
		}
	}
	
	// -------------
	// bottom ad
	// ---------
	private void refreshAd() {
		// No banner is requested while a video plays full screen. Otherwise any pending request is
		// cancelled and a new one is posted 500 ms later, so several calls in a row produce one
		// request for the page shown at that time.
		if(videoFragmentHandler == null || !videoFragmentHandler.isPlaying() || !videoFragmentHandler.isFullScreen()) {
			if(bannerAdDelayedCallHandler == null) {
				bannerAdDelayedCallHandler = new Handler();
			}
			
			cancelAdRequestDelay();
			
			bannerAdRunnable = new BannerAdRequestRunnable();
			bannerAdDelayedCallHandler.postDelayed(bannerAdRunnable,BANNER_AD_DELAY_CALL_MILLIS);
		}
	}
	
	/**
	 * The cancel flag stops a runnable that is already past removal, and removeCallbacks drops one
	 * that is still queued.
	 */
	private void cancelAdRequestDelay() {
		if(bannerAdRunnable != null) {
			bannerAdRunnable.cancel();
		}
		
		if(bannerAdDelayedCallHandler != null) {
			if(bannerAdRunnable != null) {
				bannerAdDelayedCallHandler.removeCallbacks(bannerAdRunnable);
			}
		}
	}
	
	/** this class requests banner ad when pager is in right position */
	private final class BannerAdRequestRunnable implements Runnable {
		
		/**
		 * Volatile so that a cancel() call is seen by run().
		 */
		private volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				// In tablet landscape the ad lives on the page; when the page is not attached yet,
				// the adapter is asked to refresh once that page becomes primary.
				if (isTablet && isLandscape) {
					// right adView is located on each page
					// need to find current page
					if (!refreshAdOnCurrentPage()) {
						((GalleryAdapter) galleryPager.getAdapter()).refreshAdWhenPageIsReady(position);
					}
				} 
				else {
					// portrait
					// there is only one adView and it doesn't need to be placed on each page
					View page = findPage(position);
					// The scroll view of the current page is passed when the page exists,
					// otherwise null.
					adView.loadBannerAd(displayBlock, contentItems.get(position),
							page != null ? page.findViewById(R.id.detailsScrollView) : null);
				}
			}
		}

		public void cancel() {
			running = false;
		}
	}
	
	/**
	 * Looks up a page view by the tag set in instantiateWebItem or instantiateDetailsItem; it
	 * returns null when no such view is attached, for example outside the pager's offscreen
	 * window.
	 */
	private View findPage(int position) {
		if(galleryPager == null) {
			return null;
		}
		
		String tag = "page"+position;
		return galleryPager.findViewWithTag(tag);
	}
	
	/**
	 * Returns false when the current page is not attached yet, so BannerAdRequestRunnable can
	 * defer the refresh to setPrimaryItem.
	 */
	public boolean refreshAdOnCurrentPage() {
		boolean isRefreshed = true;
		final View page = findPage(position);
		if (page != null) {
			refreshAdOnPage(page);
		}
		else {
			isRefreshed = false;
			Logger.logDebug("refreshAdOnCurrentPage - current page not ready!!!");
		}
		return isRefreshed;
	}
	
	/**
	 * A single rectangle ad is moved between pages: it is inflated into the first page that has a
	 * placeholder, and later detached from its old parent and added to the new one, invisible. The
	 * bottom banner is cleared and hidden in that case. Pages without a placeholder use the bottom
	 * banner.
	 */
	private void refreshAdOnPage(View page) {
		ViewGroup rectangleAdParentLay = (ViewGroup) page.findViewById(R.id.rectAdViewPlaceholder);
		MediationAdView currentAdView;
		if (rectangleAdParentLay != null) {
			if (rectangleAd == null) {
				LayoutInflater.from(this).inflate(R.layout.rectangle_mediation_adview, rectangleAdParentLay);
				rectangleAd = (MediationAdView) rectangleAdParentLay.findViewById(R.id.adview_rectangle);
			} 
			else {

				ViewGroup rectangleAdParent = (ViewGroup) rectangleAd.getParent();
				if(rectangleAdParent != null) {
					rectangleAdParent.removeView(rectangleAd);
				}
				rectangleAd.setVisibility(View.INVISIBLE);
				rectangleAdParentLay.addView(rectangleAd);
			}
			currentAdView = rectangleAd;
			adView.clear(true);
			adView.setVisibility(View.GONE);
		} 
		else {
			showBannerAdView();
			currentAdView = adView;
		}
		currentAdView.loadBannerAd(displayBlock, contentItems.get(position),page.findViewById(R.id.detailsScrollView));
	}
	
	/**
	 * The shared rectangle ad is resumed whatever page it is on; the MRAID middle ad is resumed
	 * only for the given page's article view.
	 */
	private void resumeAdOnPage(View page) {
		if (rectangleAd != null) {
			rectangleAd.onResume();
		}
		
		if(isMraidMiddleAd) {
			DetailsWebView detailsWebView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
			if(detailsWebView != null) {
				MediationAdView middleMraidAd = detailsWebView.getMiddleMraidAd();
				if(middleMraidAd != null) {
					middleMraidAd.onResume();
				}
			}
		}
		
	}
	
	/**
	 * Pausing follows the same rule as resumeAdOnPage.
	 */
	private void pauseAdOnPage(View page) {
		if (rectangleAd != null) {
			rectangleAd.onPause();
		}
		
		if(isMraidMiddleAd) {
			DetailsWebView detailsWebView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
			if(detailsWebView != null) {
				MediationAdView middleMraidAd = detailsWebView.getMiddleMraidAd();
				if(middleMraidAd != null) {
					middleMraidAd.onPause();
				}
			}
		}
	}
	
	/**
	 * The shared rectangle ad is only detached from the page being destroyed, not destroyed,
	 * because refreshAdOnPage re-attaches it to the next page.
	 */
	private void destroyAdOnPage(View page) {
		ViewGroup rectangleAdPlaceholder = (ViewGroup) page.findViewById(R.id.rectAdViewPlaceholder);
		if(rectangleAdPlaceholder != null && rectangleAd != null) {
			rectangleAdPlaceholder.removeView(rectangleAd);
		}
	}
	
	/** Inits paywall handler.
	 * @param pref - details screen user preferences
	 */
	private void initPaywallHandler(UserPreferences pref) {
		// The paywall handler is created and initialized once per activity; deInitPaywallHandler
		// drops its pending delayed calls.
		paywallDelayedCallHandler = new Handler();
		paywallHandler = PaywallUtils.createPaywallHandler();
		paywallHandler.init(this);
	}
	
	/**
	 * Pending delayed checks are dropped before deInit, so none of them reaches the handler
	 * afterwards.
	 */
	private void deInitPaywallHandler() {
		paywallDelayedCallHandler.removeCallbacksAndMessages(null);
		paywallHandler.deInit();
	}
	
	/**
	 * Saved news counts as authorized straight away. Other items are checked 500 ms later, and any
	 * earlier pending check is removed first. The result comes back through the PaywallListener
	 * callbacks below.
	 */
	private void authorizeContent(final ContentItem item) {
		if ( !isSavedNews ) {
			//cancel all previous delayed invocations
			paywallDelayedCallHandler.removeCallbacksAndMessages(null);
			paywallDelayedCallHandler.postDelayed( new Runnable() {
				@Override
				public void run() {
					paywallHandler.authorizeContent(displayBlock,item,DetailsActivity.this);
				}
			},PAYWALL_DELAY_CALL_MILLIS);
		} 
		else {
			onAuthorizeContentSuccess();
		}
	}
	
	// PaywallListener implements
	@Override
	public void onAuthorizeContentSuccess() {

	}
	
	/**
	 * Any failed authorization is handled like a missing login.
	 */
	@Override
	public void onAuthorizeContentFailed(Exception ex) {
		onRequiresLogin();
	}

	/**
	 * No login UI opens while paused. The login result arrives either through the handler
	 * callbacks or as request code 1500 in onVActivityResult.
	 */
	@Override
	public void onRequiresLogin() {
		if( !isPaused ) {
			switch ( paywallHandler.getLoginApproach() ) {
				case USE_LOGIN:
					paywallHandler.login(this);
					break;
				case USE_LOGIN_INTENT:
					Intent intent = paywallHandler.getLoginIntent();
					startActivityForResult(intent, 1500);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * After login the current page is checked again, not the page where the login started.
	 */
	@Override
	public void onLoginSuccess() {
		//authorize again to get content rights
		authorizeContent(contentItems.get(position));
	}
	
	/**
	 * A failed or cancelled login closes the screen.
	 */
	@Override
	public void onLoginFailed(Exception ex) {
		finish();
	}
	// end of PaywallListener implements
	
	private void initNewsDetailsControls(View dc, int position, boolean isDetailsGallery) {
		// Resolves the item at the given page and delegates to the item-based overload.
		ContentItem item = contentItems.get(position);
		initNewsDetailsControls(dc, item, isDetailsGallery);
	}

	/**
	 * The click listeners read the activity's position field when clicked, not a captured index,
	 * so they act on the page shown at that time. Tablet landscape article pages get share,
	 * comment, save and remove buttons in a side column; other layouts get only save and unsave.
	 */
	public void initNewsDetailsControls(View dc, ContentItem item, boolean isDetailsGallery){
			if (isTablet && isLandscape && !isDetailsGallery) {
				View btn_share = dc.findViewById(R.id.button_share);
				View btn_comment = dc.findViewById(R.id.button_comment);
				final View btn_save = dc.findViewById(R.id.button_save);
				final View btn_remove = dc.findViewById(R.id.button_remove);
				
				btn_share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						onShareItem(position);
					}
				});
				btn_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						onCommentItem(position);
					}
				});
				btn_save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						onSaveItem(position, btn_save, btn_remove);
					}
				});
				btn_remove.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						onRemoveItem(position, btn_save, btn_remove);
					}
				});
				
				btn_share.setVisibility(isShareActionVisible(item) ? View.VISIBLE : View.GONE);
				btn_comment.setVisibility(isCommentActionVisible(item) ? View.VISIBLE : View.GONE);
				btn_save.setVisibility(item.isSaved()?View.GONE:View.VISIBLE);
				btn_remove.setVisibility(item.isSaved()?View.VISIBLE:View.GONE);

				// The free width is split evenly between the visible buttons. Example: a 300 px
				// column, 60 px buttons and a hidden share button give 2 buttons, space 180 and
				// margin 180 / 6 = 30.
				int num_of_buttons = 3;
				if (btn_share.getVisibility() == View.GONE) num_of_buttons--;
				if (btn_comment.getVisibility() == View.GONE) num_of_buttons--;
				
				int space = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width)
						- getResources().getDimensionPixelSize(R.dimen.details_item_controls_button_size) * num_of_buttons;
				int margin = space / ((num_of_buttons+1)*2);
				
				((LinearLayout.LayoutParams)btn_share.getLayoutParams()).setMargins(margin, 0, margin, 0);
				((LinearLayout.LayoutParams)btn_comment.getLayoutParams()).setMargins(margin, 0, margin, 0);
				// The save and remove buttons use a fixed 10dp left margin instead of the computed
				// one.
				int saveMarginLeft = VerveUtils.pixFromDip(10, DetailsActivity.this);
				((LinearLayout.LayoutParams)btn_save.getLayoutParams()).setMargins(saveMarginLeft, 0, margin, 0);
				((LinearLayout.LayoutParams)btn_remove.getLayoutParams()).setMargins(saveMarginLeft, 0, margin, 0);
				
				// set button background
				VerveApplication.getInstance().getFlexibleUiHandler()
						.applyLandscapeStoryActions(dc);
			}
			else {
				// In the other layouts the views passed in must contain saveDetailsImage and
				// unSaveDetailsImage, such as the save view built by instantiateDetailsItem.
				final View btn_save = dc.findViewById(R.id.saveDetailsImage);
				setActionImage((ImageView) btn_save, ActionType.SAVE);
				final View btn_remove = dc.findViewById(R.id.unSaveDetailsImage);
				setActionImage((ImageView) btn_remove, ActionType.UNSAVE);
				
				btn_save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						onSaveItem(position, btn_save, btn_remove);
					}
				});
				btn_remove.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						onRemoveItem(position, btn_save, btn_remove);
					}
				});
				btn_save.setVisibility(item.isSaved()?View.GONE:View.VISIBLE);
				btn_remove.setVisibility(item.isSaved()?View.VISIBLE:View.GONE);
			}
	}
	/**
	 * Sharing needs a non-empty link; isCommentActionVisible also requires comments to be enabled.
	 */
	public static boolean isShareActionVisible(ContentItem item) {
		return item.getLink() != null && item.getLink().length() > 0;
	}

	public boolean isCommentActionVisible(ContentItem item) {
		return isCommentsEnabled && item.getLink() != null && item.getLink().length() > 0;
	}
	
	public void setMraidMiddleAd(boolean mraidMiddleAd) {
		this.isMraidMiddleAd = mraidMiddleAd;
	}

	public boolean isMraidMiddleAd() {
		return isMraidMiddleAd;
	}

	public MediationAdView getAdView() {
		return adView;
	}
	
	/**
	 * Shows a finished page: the progress container is swapped for the content. Before that, in
	 * phone or portrait layouts it updates the MRAID middle-ad handler's coordinates with the
	 * header offset, sets whether the ad's scroll view can scroll, and applies the CSS bridge to
	 * both web views.
	 */
	private void handlePageVisibility(int page) {
		final View containerPage = findPage(page);
		DetailsWebView headerWebView = null;
		DetailsWebView detailsWebView = null;
		
		if(containerPage != null) {
			// init fields
			headerWebView = (DetailsWebView) containerPage.findViewById(ARTICLE_HEADER_RES_ID);
			detailsWebView = (DetailsWebView) containerPage.findViewById(ARTICLE_WEBVIEW_RES_ID);
			DetailsScrollView detailsScrollView = (DetailsScrollView) containerPage.findViewById(R.id.detailsScrollView);
			
			// update middle ad coordinates and scrollability mode if scroll is enabled 
			// middle ad handler could be null if middle ad is not enabled or if anything goes wrong in middle ad initialization process
			if(!isTablet || !isLandscape) {
				if(isMraidMiddleAd) {
					if(headerWebView != null && detailsWebView != null && detailsWebView.getMiddleAdHandler() != null) {
						if(detailsScrollView != null) {
							detailsWebView.setAdditionalHeaderAboveOffset(detailsScrollView.getAdditionalMargin());
						}
						detailsWebView.getMiddleAdHandler().updateCoordinates();
					}
				}
			}
			
			// update scrollability of middle mraid ad view
			View placeHolder = containerPage.findViewById(R.id.webview_placeholder);
			if (isMraidMiddleAd && detailsScrollView != null && placeHolder != null &&
					detailsWebView != null && detailsWebView.getMiddleAdHandler() != null) {
			    // there is scrolling only if content is higher than container height
			    int scrollViewChildHeight = placeHolder.getHeight();
			    // The content scrolls only when it is taller than the scroll view. Example: a 1500
			    // px scroll view with no padding and a 2400 px placeholder gives true.
			    boolean isScrollable = detailsScrollView.getHeight() < detailsScrollView.getPaddingTop()
									+ scrollViewChildHeight
									+ detailsScrollView.getPaddingBottom();
			    detailsWebView.getMiddleAdHandler().setIsScrollable(isScrollable);
			}
			
			VerveApplication.getInstance().getFlexibleUiHandler()
					.applyDetailsCssBridge(getApplicationContext(), displayBlock, detailsWebView, headerWebView);
			
			// The page layout has to contain both containers; this is the point where a loading
			// page becomes visible.
			View contentContainer = containerPage.findViewById(R.id.contentContainer);
			contentContainer.setVisibility(View.VISIBLE);
			View progressContainer = containerPage.findViewById(R.id.progressContainer);
			progressContainer.setVisibility(View.GONE);
		}
	}
	
	// ------------
	// video player
	// ------------
	private void onMediaItemClick(int mediaPosition){
		// Images open the mixed media screen at the tapped index. Other media start inline video
		// once the ad-tracking setting is known, and only if the screen is still active and still
		// on the same page. Indexes past the item's media list are only logged.
		ContentItem item = contentItems.get(position);
		int size = item.getMediaItems().size();
		if(size > 0 && mediaPosition < size) {
			MediaItem mediaItem = item.getMediaItems().get(mediaPosition);
			if (!mediaItem.getMediaType().startsWith("image/")) {
				videoTitle = item.getTitle();
				videoUrl = mediaItem.getUrl();
				videoCaption = mediaItem.getCaption();
				
				String mimeType = mediaItem.getMediaType();
				videoTitle = item.getTitle();
				
				if(videoUrl != null) {
					lastVideoClickedItem = mediaItem;
					// Stored 1-based for video reporting: media index 0 is reported as 1.
					lastVideoClickedPosition = mediaPosition + 1;
					
					final int playPosition = position;
					
					handleLimitedAdTracking(new GetLimitedAdTrackingTask.LimitedAdTrackingCallback() {
						@Override
						public void onSuccess(boolean isLimitedAdTrackingEnabled) {
							// The answer is asynchronous, so the page, pause and finishing state
							// are checked again here before a fragment is created.
							if(!isFinishing() && !isPaused && playPosition == DetailsActivity.this.position) {
								boolean isHighlightLanscape = !VerveUtils.isTablet() && isLandscape;
								final ViewGroup page = (ViewGroup) findPage(DetailsActivity.this.position);
								videoFragmentHandler.createVideoFragmentAndPlaceholder(
										DetailsActivity.this, 
										new VideoPlayerParams(videoTitle, videoUrl, videoCaption, mimeType), 
										DetailsActivity.this.position, 
										isHighlightLanscape, 
										isLimitedAdTrackingEnabled);
								showVideoLoadingOnMediaViewPager(-1);
								// Only items with more than one media item tell the middle-ad
								// handler that video is playing.
								if(size > 1) {
									DetailsWebView webView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
									MiddleAdDetailsHandler middleAdHandler = webView.getMiddleAdHandler();
									if (middleAdHandler != null) {
										middleAdHandler.setVideoPlaying(true);
									}
								}
							}
						}
					});
					
					// The loading marker appears on the tapped media right away and is cleared
					// once the fragment is created.
					showVideoLoadingOnMediaViewPager(mediaPosition);
				}
			} 
			else {
				Intent intent = MixedMediaActivity.createIntent(displayBlock, item, mediaPosition, false, this);
				startActivity(intent);
				
			}
		}
		else {
			eventLogger.logWarningContent("DetailsActivity-onMediaItemClick", "mediaPosition out of bounds");
		}
	}
	
	/**
	 * Passing -1 clears the loading marker; any other value marks that media index in the current
	 * page's media pager.
	 */
	private void showVideoLoadingOnMediaViewPager(int mediaPosition){
		View page = findPage(position);
		if (page != null) {
			ViewPager mediaViewPager = (ViewPager) page.findViewById(MEDIA_VIEWPAGER_RES_ID);
			if(mediaViewPager != null) {
				((DetailsMediaAdapter)mediaViewPager.getAdapter()).setVideoLoading(mediaPosition);
			}
		}
	}
	
	/**
	 * Indexes outside the list are ignored, including numbers parsed from in-article links.
	 */
	private void moveToItem(int position) {
		if (position >= 0 && position <= contentItems.size()-1) {
			galleryPager.setCurrentItem(position);
		}
	}
	
	/**
	 * If the web view cannot go back, the buttons are only re-synced, which disables the back
	 * button.
	 */
	private void onGoBack() {
		VideoWebView webView = findVideoWebView(position,ARTICLE_WEBVIEW_RES_ID);
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
		else {
			refreshLinkButtons();
		}
	}
	
	private void onGoForward() {
		VideoWebView webView = findVideoWebView(position,ARTICLE_WEBVIEW_RES_ID);
		if (webView != null && webView.canGoForward()) {
			webView.goForward();
		}
		else {
			refreshLinkButtons();
		}
	}
	
	/**
	 * An item without a link shows an error dialog instead of the share sheet.
	 */
	private void onShareItem(int position) {
		ContentItem item = contentItems.get(position);
		if(!TextUtils.isEmpty(item.getLink())) {
			ShareManager.getInstance().share(getSupportFragmentManager(), displayBlock, contentItems.get(position));
		}
		else {
			VerveUtils.showDialogOK(getString(R.string.details_error_dialog_title),
					getString(R.string.details_error_dialog_share), this);
		}
	}
	
	/**
	 * The comments screen gets the same cache key, so it can reach the cached block and items.
	 */
	private void onCommentItem(int position) {
		ContentItem item = contentItems.get(position);
		if(!TextUtils.isEmpty(item.getLink())) {
			Intent intent = CommentsActivity.createIntent(item.getTitle(), item.getLink(), contentCacheHandler.getContentCacheKey(), this);
			startActivity(intent);
			VerveApplication.getInstance().getCAPI()
					.reportCommenting(displayBlock, item);
		}
		else {
			VerveUtils.showDialogOK(getString(R.string.details_error_dialog_title),
					getString(R.string.details_error_dialog_comment), this);
		}
	}
	
	/**
	 * Chooses save or remove from the item's current saved flag; article-link taps go through
	 * here.
	 */
	private synchronized void toggleSavedItem(int position, final View btn_save, final View btn_remove){
		final ContentItem item = contentItems.get(position);
		
		if(item.isSaved()){
			onRemoveItem(position, btn_save, btn_remove);
		}else{
			onSaveItem(position, btn_save, btn_remove);
		}
	}

	/**
	 * After saving, the article page's script is told the new state.
	 */
	private void onSaveItem(int pos, final View btn_save, final View btn_remove) {
		ContentItem item = contentItems.get(pos);
		Logger.logDebug("save item - position:"+pos);
		
		onSaveItemClicked(item, displayBlock, btn_save, btn_remove);
				
		reportSaveStateToArticleJS(pos, true);
	}
	
	/**
	 * Shared with other screens. An item that is already saved only gets its button states
	 * updated, and null buttons are skipped.
	 */
	public static void onSaveItemClicked(ContentItem item, DisplayBlock displayBlock, View btn_save, View btn_remove){
		if (!item.isSaved()) {
			boolean saveToSavedVideos = VerveUtils.isItemFromVideoBlock(item, displayBlock);
			VerveApplication.getInstance().getCAPI().saveContent(item, saveToSavedVideos);
			item.setSaved(true);
			if(saveToSavedVideos) {
				VerveApplication.getInstance().getCAPI().reportSavingVideo(displayBlock, item, 0);
			}
			else {
				VerveApplication.getInstance().getCAPI().reportSavingStory(displayBlock, item);
			}
		}
		if(btn_save!=null)
		btn_save.setVisibility(View.GONE);
		if(btn_remove!=null)
		btn_remove.setVisibility(View.VISIBLE);
	}
	
	/**
	 * In saved-news mode an unsaved item is also removed from the pager. An empty list closes the
	 * screen. The rest of the method still runs on the index that was removed.
	 */
	private void onRemoveItem(int pos, final View btn_save, final View btn_remove) {
		ContentItem item = contentItems.get(pos);
		if (item.isSaved()) {
			boolean removeFromSavedVideos = VerveUtils.isItemFromVideoBlock(item, displayBlock);
			VerveApplication.getInstance().getCAPI().unsaveContent(item, removeFromSavedVideos);
			item.setSaved(false);
			if (isSavedNews) {
				contentItems.remove(pos);
				// The video handler gets the same config-change flag as in onConfigurationChanged
				// before every page is rebuilt.
				videoFragmentHandler.setConfigChanged(true);
				galleryPager.getAdapter().notifyDataSetChanged();
				if (contentItems.size() == 0) {					
					this.finish();
					return;
				} 
				else {
					// Example: with three items, removing index 2 leaves two, so pos equals the
					// new size and only a log line is written here; otherwise the label is redrawn
					// with the new count.
					if (pos == contentItems.size() ) {
						Logger.logDebug("galleryPager - after remove - moved to previous position:"+position);
					}
					else {
						textRight.setText(String.format(getString(R.string.page_of_total), position + 1, contentItems.size()));
						Logger.logDebug("galleryPager - after remove - stayed at current position:"+position);
					}
				}
			}
		}
		if(btn_save!=null)
		btn_save.setVisibility(View.VISIBLE);
		if(btn_remove!=null)
		btn_remove.setVisibility(View.GONE);
		
		reportSaveStateToArticleJS(pos, false);
	}
	
	public static void onRemoveItemClicked(ContentItem item, DisplayBlock displayBlock, View btn_save, View btn_remove){
		if (item.isSaved()) {
			boolean removeFromSavedVideos = VerveUtils.isItemFromVideoBlock(item, displayBlock);
			VerveApplication.getInstance().getCAPI().unsaveContent(item, removeFromSavedVideos);
			item.setSaved(false);
		}
		if(btn_save!=null)
		btn_save.setVisibility(View.VISIBLE);
		if(btn_remove!=null)
		btn_remove.setVisibility(View.GONE);
	}
	
	/**
	 * Calls storySaveState(true) or storySaveState(false) in the article page; %s of a boolean
	 * gives the words true or false.
	 */
	private void reportSaveStateToArticleJS(int position, boolean state) {
		final View page = findPage(position);
		if (page != null) {
			DetailsWebView webView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
			if(webView != null && !webView.isDestroyed())  {
				webView.loadUrl(String.format("javascript: storySaveState(%s);", state));
			}
		}
	}
	
	@Override
	public void onVActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request code 1500 matches the login intent started in onRequiresLogin; other result
		// codes for it are ignored.
		if (requestCode == 1500) {
			if (resultCode == RESULT_OK) {
				onLoginSuccess();
			}
			else if (resultCode == RESULT_CANCELED) {
				onLoginFailed(new IllegalStateException("login failed"));
			}
		}
	}
	
	// lets the current page's web view provide the system service first
	@Override
	public Object getSystemService(String name) {
		// With View.NO_ID only a web view without an id can answer first. Otherwise the
		// normal system service is returned.
		VideoWebView webView = findVideoWebView(position,View.NO_ID);
		if(webView != null) {
			Object o = webView.onActivityGetSystemService(name);
			if(o != null) {
				return o; 
			}
		}
		
		return super.getSystemService(name);
	}
	
	/** finds VideoWebView on the specific page */
	private VideoWebView findVideoWebView(int pagePosition, int resId) {
		// Looks only in the given page, so offscreen pages' web views are never matched by
		// mistake.
		View page = findPage(pagePosition);
		return page == null ? null : findVideoWebView(page,resId);
	}
	
	/** finds VideoWebView inside given container for specific resource id */
	private VideoWebView findVideoWebView(Object container, int resId) {
		if(container != null && container instanceof ViewGroup) {
			ViewGroup webViewContainer = (ViewGroup) ((ViewGroup)container).findViewById(R.id.webview_placeholder);
			if(webViewContainer != null && webViewContainer.getChildCount() > 0) {
				// Only direct children of the web view placeholder are searched, and the first one
				// matches. A child matches if its id equals resId or it has no id.
				int size = webViewContainer.getChildCount();
				for (int i = 0; i < size; i++) {
					View child = webViewContainer.getChildAt(i);
					if(child instanceof VideoWebView
							&& (child.getId() == resId 
								|| child.getId() == View.NO_ID)) {
						return (VideoWebView) child;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Handles details screen UI views due to video playback on the specific page position.
	 * The views are only reordered when the header is above the story (see {@link VerveUtils#getHeaderLocation()}).
	 * 	
	 * @param videoVisible
	 * @param pagePos
	 */
	public void handleViewsVisibilityOnVideoPlay(boolean videoVisible, int pagePos) {
		// Restores or reorders a page for inline video: the media pager goes INVISIBLE, keeping
		// its space, so the video overlay can sit there, and the indicator is GONE. The header,
		// pager and save view are removed and added again so their layering and relative positions
		// fit the new state.
		View page = findPage(pagePos);
		
		if(page != null) {
			// video player and header image
			final View mediaPager = page.findViewById(MEDIA_VIEWPAGER_RES_ID);
			
			if(mediaPager != null) {
				boolean isHeaderAbove = VerveUtils.getHeaderLocation() == HeaderLocation.ABOVE;
				
				// The visibility change is applied in both header positions; the reordering below
				// is only done for the header-above layout.
				mediaPager.setVisibility(videoVisible ? View.INVISIBLE : View.VISIBLE);
				View pagerIndicator = page.findViewById(MEDIA_INDICATOR_RES_ID);
				if(pagerIndicator != null) {
					pagerIndicator.setVisibility(videoVisible ? View.GONE : View.VISIBLE);
				}
				
				// detach parts 
				// add them again in new order to ensure proper layering
				if (isHeaderAbove) {
					// The margins match those used in tablet landscape by instantiateDetailsItem:
					// 10dp on the left, and 70dp plus the control column on the right.
					final View headerView = page.findViewById(ARTICLE_HEADER_RES_ID);
					final View saveView = page.findViewById(R.id.saveView);
					int marginLeft = 0;
					int marginRight = 0;
					if (isTablet && isLandscape) {
						marginLeft = VerveUtils.pixFromDip(10,DetailsActivity.this);
						marginRight = VerveUtils.pixFromDip(70,DetailsActivity.this)
								+ getResources().getDimensionPixelSize(
										R.dimen.tablet_details_item_landscape_controls_width);
					}
					ViewGroup webViewContainer = (ViewGroup) page.findViewById(R.id.webview_placeholder);
					// Views are removed before being added again with new rules; re-adding a view
					// that is still attached would fail.
					webViewContainer.removeView(headerView);
					webViewContainer.removeView(mediaPager);
					webViewContainer.removeView(saveView);
					
					// While video plays: pager at the top, header below the pager, article below
					// the header, save button below the pager at the right.
					if (videoVisible) {
						RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) mediaPager.getLayoutParams();
						pagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						// A zero anchor removes the BELOW rule left over from the header-above
						// layout.
						pagerParams.addRule(RelativeLayout.BELOW, 0);
						webViewContainer.addView(mediaPager,pagerParams);
						
						RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						headerParams.addRule(RelativeLayout.BELOW, MEDIA_VIEWPAGER_RES_ID);
						headerParams.setMargins(marginLeft, 0, marginRight, 0);
						webViewContainer.addView(headerView, headerParams);
						
						View articleWebView = page.findViewById(ARTICLE_WEBVIEW_RES_ID);
						RelativeLayout.LayoutParams articleWebViewParams = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						articleWebViewParams.addRule(RelativeLayout.BELOW, ARTICLE_HEADER_RES_ID);
						articleWebViewParams.setMargins(marginLeft, 0, marginRight, 0);
						articleWebView.setLayoutParams(articleWebViewParams);
						
						if (saveView != null) {
							// re-attach
							RelativeLayout.LayoutParams detailsSaveParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							detailsSaveParams.addRule(RelativeLayout.BELOW, MEDIA_VIEWPAGER_RES_ID);
							webViewContainer.addView(saveView, detailsSaveParams);
						}
					} 
					else {
						RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						headerParams.setMargins(marginLeft, 0, marginRight, 0);
						webViewContainer.addView(headerView, headerParams);
						
						if (saveView != null) {
							RelativeLayout.LayoutParams detailsSaveParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							webViewContainer.addView(saveView, detailsSaveParams);
						}
						
						RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) mediaPager.getLayoutParams();
						// The reverse layout: the header comes back to the top, the pager goes
						// below it, and the article anchors below the indicator if there is one,
						// otherwise below the pager.
						pagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
						pagerParams.addRule(RelativeLayout.BELOW,ARTICLE_HEADER_RES_ID);
						webViewContainer.addView(mediaPager,pagerParams);
						
						
						View articleWebView = page.findViewById(ARTICLE_WEBVIEW_RES_ID);
						RelativeLayout.LayoutParams articleWebViewParams = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						int idBelowId = MEDIA_VIEWPAGER_RES_ID;
						if(page.findViewById(MEDIA_INDICATOR_RES_ID) != null) {
							idBelowId = MEDIA_INDICATOR_RES_ID;
						}
						articleWebViewParams.addRule(RelativeLayout.BELOW, idBelowId);
						articleWebViewParams.setMargins(marginLeft, 0, marginRight, 0);
						articleWebView.setLayoutParams(articleWebViewParams);
					}
					
					//force redraw
					webViewContainer.requestLayout();
					// Layout is requested and the container redrawn so the new rules take effect
					// at once.
					webViewContainer.invalidate();
				}
			}
			
			// swipe article container
			if (!VerveUtils.isTablet() || !isLandscape) {
				// The page's scroll view is told whether video plays, except in tablet landscape.
				final DetailsScrollView detailsScrollView = (DetailsScrollView) page.findViewById(R.id.detailsScrollView);
				if(detailsScrollView != null) {
					detailsScrollView.setVideoIsPlaying(videoVisible);
				}
			}
		}
	}
	
	/**
	 * Sizes are recomputed, every page is rebuilt (getItemPosition returns POSITION_NONE) and the
	 * banner is requested again. Switching a tablet to portrait destroys the rectangle ad, so
	 * landscape later inflates a new one.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		detectOrientation();
		calcImageSize();
		videoFragmentHandler.setConfigChanged(true);
		if (isTablet && isLandscape) {
			adView.setVisibility(View.GONE);
		} else if(isTablet && !isLandscape && rectangleAd != null){
			rectangleAd.onDestroy();
			rectangleAd = null;
		}
		
		galleryPager.getAdapter().notifyDataSetChanged();
		refreshAd();
	}
	
	/**
	 * Each video getter below reads from the player fragment when one exists, and returns a
	 * neutral value otherwise: an empty string, false, 0 or a 0x0 point.
	 */
	@Override
	public String getVideoUrl() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.getVideoUrl();
			}
		}
		return "";
	}
	
	@Override
	public String getVideoTitle() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.getVideoTitle();
			}
		}
		return "";
	}
	
	@Override
	public String getVideoCaption() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.getVideoCaption();
			}
		}
		return "";
	}
	
	@Override
	public boolean isLiveStream() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.isLiveStream();
			}
		}
		return false;
	}
	
	@Override
	public boolean isVideoPlaying() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.isVideoPlaying();
			}
		}
		return false;
	}
	
	@Override
	public float getVideoCurrentPosition() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.getVideoCurrentPosition();
			}
		}
		return 0.0f;
	}
	
	@Override
	public float getVideoDuration() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.getVideoDuration();
			}
		}
		return 0.0f;
	}
	
	@Override
	public Point getVideoSize() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.getVideoSize();
			}
		}
		return new Point(0, 0);
	}
	
	@Override
	public Point getVideoViewSize() {
		if (videoFragmentHandler != null) {
			VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
			if (videoPlayerFragment != null) {
				return videoPlayerFragment.getVideoViewSize();
			}
		}
		return new Point(0, 0);
	}
	
	/**
	 * Reports with the stored video URL, the current page's item and the last media item started
	 * with its 1-based index.
	 */
	@Override
	protected void reportVideoPlay(PageviewHandler.VideoAction action) {
		VerveApplication.getInstance().getCAPI()
				.reportVideoPlay(videoUrl, displayBlock, contentItems.get(position), lastVideoClickedItem, true,
						lastVideoClickedPosition, action);
	}
	
	/**
	 * Autoplay applies only when the given media index is not an image. On first use a dialog asks
	 * the user and playback starts if it allows autoplay. Otherwise playback starts when the
	 * autoplay setting allows it and no dialog is showing.
	 */
	public synchronized void handleAutoPlayVideo(final int item_page_position, final int item_media_item_position) {
		View page = findPage(item_page_position);
		if (page != null) {
			ViewPager mediaViewPager = (ViewPager) page.findViewById(MEDIA_VIEWPAGER_RES_ID);
			if (mediaViewPager != null) {
				DetailsMediaAdapter adapter = (DetailsMediaAdapter) mediaViewPager.getAdapter();
				if (adapter != null) {
					final MediaItem mediaItem = adapter.getMediaItem(item_media_item_position);
					if (mediaItem != null && !mediaItem.getMediaType().startsWith("image/")) {
						if (AutoPlayVideoHandler.shouldShowAutoPlayVideoDialog(getApplicationContext())) {
							AutoPlayVideoHandler.showAutoPlayVideoDialog(this,
									new AutoPlayVideoHandler.AutoPlayVideoDialogListener() {
										@Override
										public void onClose(boolean canAutoPlay) {
											if (canAutoPlay) {
												playVideo(mediaItem, item_page_position, item_media_item_position);
											}
										}
									});
						}
						else if (AutoPlayVideoHandler.shouldAutoPlayVideo(this)
								&& !AutoPlayVideoHandler.isAutoPlayVideoDialogShowing()) {
							playVideo(mediaItem, item_page_position, item_media_item_position);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The video is created only if the screen is still active, and still on the item's page, when
	 * the ad tracking result arrives.
	 */
	private void playVideo(MediaItem mediaItem, final int item_page_position, int item_media_item_position) {
		// Same flow as the video branch of onMediaItemClick, but the title comes from the given
		// page's item.
		videoUrl = mediaItem.getUrl();
		final String mimeType = mediaItem.getMediaType();
		videoTitle = contentItems.get(item_page_position).getTitle();
		videoCaption = mediaItem.getCaption();
		if (videoUrl != null) {
			lastVideoClickedItem = mediaItem;
			// Stored 1-based, as in onMediaItemClick.
			lastVideoClickedPosition = item_media_item_position + 1;
			handleLimitedAdTracking(new GetLimitedAdTrackingTask.LimitedAdTrackingCallback() {
				@Override
				public void onSuccess(boolean isLimitedAdTrackingEnabled) {
					// The callback is asynchronous, so the page, pause and finishing state are
					// checked again before any view is touched.
					if (!isFinishing() && !isPaused && item_page_position == DetailsActivity.this.position) {
						boolean isHighlightLanscape = !VerveUtils.isTablet() && isLandscape;
						final ViewGroup page = (ViewGroup) findPage(DetailsActivity.this.position);
						videoFragmentHandler.createVideoFragmentAndPlaceholder(
								DetailsActivity.this,
								new VideoPlayerParams(videoTitle, videoUrl, videoCaption, mimeType),
								DetailsActivity.this.position,
								isHighlightLanscape,
								isLimitedAdTrackingEnabled);
						showVideoLoadingOnMediaViewPager(-1);
						// Unlike onMediaItemClick, the middle-ad handler is told about playback
						// whatever the media count.
						DetailsWebView webView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
						MiddleAdDetailsHandler middleAdHandler = webView.getMiddleAdHandler();
						if (middleAdHandler != null) {
							middleAdHandler.setVideoPlaying(true);
						}
					}
				}
			});
			// The loading marker is shown at once; the callback clears it once the fragment
			// exists.
			showVideoLoadingOnMediaViewPager(item_media_item_position);
		}
	}
	
	/**
	 * Closes the video without touching the middle-ad state; onCloseVideo also resets that.
	 */
	public synchronized void stopVideo() {
		videoFragmentHandler.handleVideoClose(this);
	}
	
	/**
	 * Closes the player and tells the current page's middle-ad handler that no video is playing.
	 */
	@Override
	public void onCloseVideo() {
		videoFragmentHandler.handleVideoClose(this);
		View page = findPage(position);
		if (page != null) {
			DetailsWebView webView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
			if (webView != null) {
				MiddleAdDetailsHandler middleAdHandler = webView.getMiddleAdHandler();
				if (middleAdHandler != null) {
					middleAdHandler.setVideoPlaying(false);
				}
			}
		}
	}
	
	/**
	 * Before going full screen, an expanded banner is collapsed.
	 */
	@Override
	public void onToggleFullScreenVideo() {
		if (!videoFragmentHandler.isFullScreen() && adView != null) {
			adView.closeExpandedAd();
		}
		videoFragmentHandler.toggleVideoFullScreen(this);
	}
	
	/**
	 * Back first leaves full-screen video; only otherwise does it close the screen.
	 */
	@Override
	public void onBackPressed() {
		if (videoFragmentHandler.isPlaying() && videoFragmentHandler.isFullScreen()) {
			videoFragmentHandler.toggleVideoFullScreen(this);
		}
		else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Only matters when the bottom banner is in use, which means no rectangle ad exists. A value
	 * of 1 means visible. The banner update runs through runOnUiThread, and it is skipped if the
	 * user has paged away in the meantime.
	 */
	@Override
	public void onWebObjectVisibilityChanged(int visible, final int pagePos) {
		if (rectangleAd == null && adView != null) {
			setMiddleAdVisibilityFlags(pagePos, visible == 1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (position == pagePos && adView != null && !isFinishing()) {
						showBannerAdView();
					}
				}
			});
		}
	}
	
	private void showBannerAdView() {
		if (adView != null) {
			int visibility;
			// The banner is hidden when the middle ad is on screen. For MRAID it must also have
			// loaded. Example: MRAID page, visible bit set but loaded bit clear, gives VISIBLE.
			if (isMraidMiddleAd && isMiddleAdVisible(position) && isMiddleAdLoaded(position)) {
				visibility = View.GONE;
			}
			else if (!isMraidMiddleAd && isMiddleAdVisible(position)) {
				visibility = View.GONE;
			}
			else {
				visibility = View.VISIBLE;
			}
			adView.setVisibility(visibility);
		}
	}
	
	/**
	 * Indexed by page; destroyItem clears both bits when a page is destroyed.
	 */
	private void setMiddleAdVisibilityFlags(int pagePos, boolean visible) {
		if (visible) {
			middleAdVisibilityBitSet.set(pagePos);
		}
		else {
			middleAdVisibilityBitSet.clear(pagePos);
		}
	}
	
	private boolean isMiddleAdVisible(int pagePos) {
		return middleAdVisibilityBitSet.get(pagePos);
	}
	
	private void setMiddleAdLoadedFlags(int pagePos, boolean loaded) {
		if (loaded) {
			middleAdLoadedBitSet.set(pagePos);
		}
		else {
			middleAdLoadedBitSet.clear(pagePos);
		}
	}
	
	private boolean isMiddleAdLoaded(int pagePos) {
		return middleAdLoadedBitSet.get(pagePos);
	}
	
	public boolean isLandscape() {
		return isLandscape;
	}
	
	/**
	 * This screen reports that it handles live-streaming items itself.
	 */
	@Override
	protected boolean isHandlingLiveStreamingItem() {
		return true;
	}
		
	/**
	 * Adapter for the main pager. Every item change rebuilds all pages, and pager state is not
	 * saved. Page objects are either fragments added through the fragment manager with a
	 * "page"+index tag, or plain views added directly to the container.
	 */
	private final class GalleryAdapter extends PagerAdapter {
		
		/**
		 * Page index whose ad refresh waits for setPrimaryItem; -1 means nothing is waiting.
		 */
		private int refreshAdOnPage = -1;
		
		/**
		 * One listener serves every media pager; it always acts on the activity's current page.
		 */
		private DetailsMediaAdapter.MediaItemClickListener mediaItemClickListener =
				new DetailsMediaAdapter.MediaItemClickListener() {
					@Override
					public void onClick(int mediaPosition) {
						onMediaItemClick(mediaPosition);
					}
				};

		@Override
		public int getCount() {
			return contentItems.size();
		}
		
		public void refreshAdWhenPageIsReady(int position) {
			refreshAdOnPage = position;
		}

		/**
		 * Fragment pages are matched through their root view, and view pages by identity.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (object instanceof GalleryThumbsFragment) {
				return ((GalleryThumbsFragment)object).getView() == view;
			}
			else if (object instanceof NewsFragment) {
				return ((NewsFragment)object).getView() == view;
			}
			else {
				return object == view;
			}
		}
		
		/**
		 * Returning null means the pager keeps no page state; pages are rebuilt from contentItems
		 * and mediaItemsPosition.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			// empty
		}

		@Override
		public void startUpdate(ViewGroup container) {
			// empty
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// empty
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Runs a deferred ad refresh once. Example: BannerAdRequestRunnable found no page 4,
			// so 4 was stored here; when page 4 becomes primary and its view exists, the marker
			// goes back to -1 before the refresh.
			if (refreshAdOnPage == position) {
				View page;
				if (object instanceof GalleryThumbsFragment) {
					// details item fragment -> news gallery
					page = ((GalleryThumbsFragment)object).getView();
				}
				else if (object instanceof NewsFragment) {
					// details item fragment -> news highlight
					page = ((NewsFragment)object).getView();
				}
				else {
					// details named item -> details web or details article
					page = (View)object;
				}
				if (page != null) {
					refreshAdOnPage = -1;
					refreshAdOnPage(page);
				}
			}
		}

		/**
		 * Page type is chosen in this order: highlighted items open their category; items from a
		 * video block get the article page even if they are galleries or web items; then
		 * galleries, web items, and the article page for everything else.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			Object o = null;
			
			ContentItem item = contentItems.get(position);
			if (item.getHighlightPosition() - 1 > -1) {
				DisplayBlock highlightBlock = VerveApplication.getInstance().getCAPI()
						.findBlockById(item.getDisplayBlockId());
				o = instantiateHighlightedCategory(container, highlightBlock, position);
			} 
			else {
				if(VerveUtils.isItemFromVideoBlock(item, displayBlock)) {
					o = instantiateDetailsItem(container, position);
				}
				else if (item.isGallery()) {
					o = instantiateGalleryItem(container, position);
				} 
				else if (item.isWeb()) {
					boolean isWebItemWithAd = VerveAdUtils.showBannerOnWebItem(item.getAdCelAnnotateObject());
					o = instantiateWebItem(container, position,isWebItemWithAd);
				} 
				else {
					o = instantiateDetailsItem(container, position);
				}
			}
			
			return o;
		}
		
		/**
		 * An existing fragment with the tag is reattached if it was detached, or replaced if it
		 * survived a configuration change; otherwise it is reused as it is.
		 */
		private Object instantiateGalleryItem(ViewGroup container, int position) {
			String tag = "page" + position;

			GalleryThumbsFragment fragment = (GalleryThumbsFragment) getSupportFragmentManager()
					.findFragmentByTag(tag);
			
			if (fragment == null) {
				fragment = createGalleryThumbsFragment(container, position, tag);
			} 
			else if(fragment.isDetached()) {
				// page is present only attach
				getSupportFragmentManager().beginTransaction().attach(fragment).commit();
			}
			else if(fragment.wasConfigurationChange()) {
				// page is not present AND there was a configuration change
				getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				// The removal is executed at once, so a new fragment with the same tag does not
				// meet the old one.
				getSupportFragmentManager().executePendingTransactions();
				fragment = createGalleryThumbsFragment(container, position, tag);
			}
			
			fragment.setWasConfigurationChange(false);
			
			return fragment;
		}
		
		private Object instantiateHighlightedCategory(ViewGroup container, DisplayBlock highlightBlock, int position) {

			String tag = "page" + position;
			
			// The block name is stored for updateTitle; a null block stores nothing.
			if (highlightedBlockNames == null) {
				highlightedBlockNames = new SparseArray<String>();
			}
			if (highlightBlock != null) {
				highlightedBlockNames.put(position,highlightBlock.getName());
			}
			
			NewsFragment fragment = (NewsFragment) getSupportFragmentManager()
					.findFragmentByTag(tag);
			
			if (fragment == null) {
				fragment = createNewsFragment(container, highlightBlock, tag);
			} 
			else if(fragment.isDetached()) {
				// page is present only attach
				getSupportFragmentManager().beginTransaction().attach(fragment).commit();
			}
			else if(fragment.wasConfigurationChange()) {
				// page is not present AND there was a configuration change
				getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				fragment = createNewsFragment(container, highlightBlock, tag);
			}
			
			fragment.setWasConfigurationChange(false);
			
			return fragment;
		}
		/**
		 * Added to the pager container with the page tag; menu and visibility hints start off.
		 */
		private GalleryThumbsFragment createGalleryThumbsFragment(ViewGroup container, int position, String tag) {
			GalleryThumbsFragment fragment = GalleryThumbsFragment.newInstance(position,
					contentCacheHandler.getContentCacheKey());
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
			getSupportFragmentManager()
					.beginTransaction().add(container.getId(), fragment, tag)
					.commitAllowingStateLoss();
			
			return fragment;
		}
		/**
		 * The fragment class depends on the block type and content type, and the substring checks
		 * are case-sensitive. Example: "savedVideos" does not contain "video", so it is tested by
		 * name, and "savedPhotos" passes the video/photo test and reaches its own branch.
		 */
		private NewsFragment createNewsFragment(ViewGroup container, DisplayBlock highlightBlock, String tag) {

			NewsFragment fragment;
			boolean videoGalleryAsEditorial = VerveUtils.isVideoGalleryAsEditorialEnabledCPROV();
			String type = highlightBlock.getType();
			String cType = highlightBlock.getContentType();
			if ("Editorial".equals(cType) || type.contains("contentModule")
					|| type.contains("NewsModule") || type.contains("savedNews")
					|| type.contains("search")
					|| (videoGalleryAsEditorial
							&& (type.contains("video") || type.contains("savedVideos")))) {
				fragment = getFragmentByCategoryLayout();
			} 
			else if (type.contains("video") || type.contains("savedVideos")
					|| type.contains("photo")) {
				// In CSS layout mode video and photo blocks use the pattern fragment; otherwise
				// the photo-centric list.
				if (SettingsManager.getInstance().getCategoryLayoutMode() == SettingsManager.CategoryLayoutMode.CSS) {
					fragment = new PatternNewsFragment();
				} 
				else {
					fragment = new NewsPhotoCentricFragment();
				}
			} 
			else if (type.contains("savedPhotos")) {
				// Saved photos always use the pattern fragment; outside CSS mode the flexible UI
				// is initialized first.
				if (SettingsManager.getInstance().getCategoryLayoutMode() != SettingsManager.CategoryLayoutMode.CSS) {
					VerveApplication.getInstance().getFlexibleUiHandler()
							.initialize(getApplicationContext());
				}
				fragment = new PatternNewsFragment();
			} 
			else {
				fragment = getFragmentByCategoryLayout();
			}

			// The highlighted block is passed as an argument, so the fragment lists that block's
			// items.
			if (highlightBlock != null) {
				Bundle args = new Bundle();
				args.putParcelable(
						"NewsFragment.HighlightCategoryBlock", highlightBlock);
				fragment.setArguments(args);
			}
			getSupportFragmentManager()
					.beginTransaction().add(container.getId(), fragment, tag)
					.commitAllowingStateLoss();

			
			return fragment;
		}
		
		/**
		 * Maps the user's category layout setting to a list fragment; any other mode gets the
		 * plain list.
		 */
		private NewsFragment getFragmentByCategoryLayout() {
			NewsFragment fragment;
			switch (SettingsManager.getInstance().getCategoryLayoutMode()) {
			case PHOTO:
				fragment = new NewsPhotoCentricFragment();
				break;
			case SUMMARIES:
				fragment = new NewsSummariesFragment();
				break;
			case CSS:
				fragment = new PatternNewsFragment();
				break;
			default:
				fragment = new NewsListFragment();
				break;
			}
			
			return fragment;
		}
		
		private Object instantiateWebItem(ViewGroup container, int position,boolean isWebItemWithAd) {
			View view = getLayoutInflater().inflate(R.layout.details_web_item, null);
			
			DetailsWebView webView = new DetailsWebView(DetailsActivity.this);
			webView.setId(ARTICLE_WEBVIEW_RES_ID);
			
			webView.setWebChromeClient(new VideoWebChromeClient(webView));
			
			webView.setIsWebItem(true);
			
			webView.setWebItemWitihAd(isWebItemWithAd);
			webView.setWebViewClient(new BasicWebViewClientRefreshAd(position,isWebItemWithAd));
			
			webView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			webView.setBackgroundColor(backgroundColor);
			
			VerveApplication.getInstance().getFlexibleUiHandler().applyWebView(webView, displayBlock);
			
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setHorizontalScrollBarEnabled(true);
			webView.setVerticalScrollBarEnabled(true);
			
			WebSettings settings = webView.getSettings();
			settings.setUseWideViewPort(false);
			settings.setBuiltInZoomControls(false);
			settings.setJavaScriptEnabled(true);
			
			ViewGroup webViewContainer = (ViewGroup) view.findViewById(R.id.webview_placeholder);
			webViewContainer.addView(webView);
			
			String url = contentItems.get(position).getLink();
			if (url == null || url.length() == 0) {
				url = "http://";
			}
			webView.loadUrl(url);
			
			view.setTag("page" + position);
			container.addView(view);
			
			return view;
		}
		
		private void initDetailsWebViews(int position, LoadPageVisibilityHandler loadHandler, DetailsWebView...webViews) {
			// Null entries are skipped, since the header view exists only in header-above mode.
			// Each view gets a client that reports its first load to the shared visibility
			// handler.
			for (DetailsWebView detailsWebView : webViews) {
				if (detailsWebView != null) {
					detailsWebView.setWebChromeClient(new VideoWebChromeClient(detailsWebView));
					
					detailsWebView.setWebViewClient(new DetailsWebViewClient(position, loadHandler));
					
					detailsWebView.setBackgroundColor(backgroundColor);
					
					VerveApplication.getInstance().getFlexibleUiHandler()
							.applyWebView(detailsWebView, displayBlock);
					
					detailsWebView.setHorizontalScrollBarEnabled(false);
					detailsWebView.setVerticalScrollBarEnabled(false);
					WebSettings settings = detailsWebView.getSettings();
					
					settings.setUseWideViewPort(false);
					settings.setBuiltInZoomControls(false);
					settings.setJavaScriptEnabled(true);
					// Article text size follows the font-size setting.
					settings.setDefaultFontSize(SettingsManager.getInstance()
							.getFontSize().getWebSize());
				}
			}
		}
		
		/**
		 * Builds an article page inside the web view placeholder, using RelativeLayout id rules:
		 * optional header web view, media pager with indicator, save view, and article web view.
		 * It also computes the middle-ad and scroll offsets, loads the content and sets up the
		 * middle ad. Views are tied together through the shared generated ids.
		 */
		private Object instantiateDetailsItem(ViewGroup container, final int position) {
			boolean isStoryImageShown = VerveApplication.getInstance().getFlexibleUiHandler()
					.isStoryImageShown(getApplicationContext());
			boolean isStoryImagePagerShown = VerveApplication.getInstance().getFlexibleUiHandler()
					.isStoryImagePagerShown(getApplicationContext());
			
			View view = getLayoutInflater().inflate(
					isTablet ? R.layout.tablet_details_item : R.layout.details_item, null);
			
			// Tablet landscape pages get icons for the side control column.
			if (isTablet && isLandscape) {
				setActionImage(((ImageView) view.findViewById(R.id.saveImage)), ActionType.SAVE);
				setActionImage(((ImageView) view.findViewById(R.id.unsaveImage)), ActionType.UNSAVE);
				setActionImage(((ImageView) view.findViewById(R.id.shareImage)), ActionType.SHARE);
				setActionImage(((ImageView) view.findViewById(R.id.commentImage)), ActionType.COMMENT);
			}
			
			final DetailsWebView webView = new DetailsWebView(DetailsActivity.this);
			webView.setId(ARTICLE_WEBVIEW_RES_ID);
			
			final ViewGroup webViewContainer = (ViewGroup) view.findViewById(R.id.webview_placeholder);
			
			final ContentItem item = contentItems.get(position);
			ViewPager mediaViewPager = null;
			final DetailsMediaAdapter mediaPagerAdapter;
			final int itemSize = item.getMediaItems().size();
			
			int marginLeft = 0;
			int marginRight = 0;
			boolean hasImg = false;
			
			//init 
			String imageURL = null;
			// The page counts as having an image only when a thumbnail URL exists; without one the
			// header cannot go above.
			MediaItem media = VerveUtils.getMediaItemWithThumbUrl(item);
			if (media != null) {
				imageURL = VerveUtils.getThumbUrl(media,
						0, imgHeight, false);
			}
			hasImg = (imageURL != null && imageURL.length() > 0);
			
			boolean isHeaderAbove = VerveUtils.getHeaderLocation() == HeaderLocation.ABOVE && hasImg;
			eventLogger.logDebugConfig("DetailsActivity-instantiateDetailsItem", "isHeaderAbove: "+isHeaderAbove);

			//NOTE: multi-itemView <touch vs horizontal swipe>
			final boolean moreMediaItems = itemSize > 1;
			
			// middleAdTopOffset adds up the heights above the article. Example: status bar 75,
			// image 607, title 100, 14sp = 42, 2dp = 6, indicator 30 gives 860 px on a phone with
			// three media items.
			int statusbarHeight = VerveUtils.getStatusBarHeight(DetailsActivity.this);
			int middleAdTopOffset = statusbarHeight;
			
			// init media pager and header if needed
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			if (item.getMediaItems().size() > 0) {
				// With several media items, a horizontal move inside the media pager keeps the
				// outer pager from taking the swipe.
				mediaViewPager = new ViewPager(DetailsActivity.this) {
					
					@Override
					public boolean dispatchTouchEvent(MotionEvent ev) {
						
						// keep parent gallery from taking the swipe event
						if(moreMediaItems && ev.getAction() == MotionEvent.ACTION_MOVE) {
							galleryPager.requestDisallowInterceptTouchEvent(true);
						}
						return super.dispatchTouchEvent(ev);
					}
				};
				mediaViewPager.setId(MEDIA_VIEWPAGER_RES_ID);
				RelativeLayout.LayoutParams params;
				// The container height is fixed to the 16:9 size only when story images are shown;
				// it then adds to the middle-ad offset.
				if(isStoryImageShown) {
					params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							imgContainerHeight));
					middleAdTopOffset += imgContainerHeight;
				}
				else {
					params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
				
				// The pager goes below the header web view in header-above mode, otherwise to the
				// top.
				if(isHeaderAbove) {
					params.addRule(RelativeLayout.BELOW, ARTICLE_HEADER_RES_ID);
				}
				else {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				
				// Tablets add a 10dp top margin; landscape also adds the side margins used for the
				// web views.
				int marginTop = 0;
				if (isTablet) {
					marginTop = VerveUtils.pixFromDip(10,DetailsActivity.this);
					if (isLandscape) {
						marginLeft = VerveUtils.pixFromDip(10,DetailsActivity.this);
						marginRight = VerveUtils.pixFromDip(70,DetailsActivity.this)
								+ getResources().getDimensionPixelSize(
										R.dimen.tablet_details_item_landscape_controls_width);
					}
					middleAdTopOffset += marginTop;
				}
				params.setMargins(marginLeft, marginTop, marginRight, 0);
				
				mediaPagerAdapter = new DetailsMediaAdapter(
						DetailsActivity.this,
						displayBlock, 
						imgContainerWidth,
						imgContainerHeight, 
						item.getTitle());
				mediaPagerAdapter.setOnClickListener(mediaItemClickListener);
				mediaPagerAdapter.setItems(contentItems.get(position).getMediaItems());
				mediaViewPager.setAdapter(mediaPagerAdapter);
				// The first non-image media item tells the video handler the inline player's size
				// and position; later ones do not change it.
				for (MediaItem mediaItem : item.getMediaItems()) {
					if (!mediaItem.getMediaType().startsWith("image/")) {
						videoFragmentHandler.setInlineContainerSizeAndMargin(
								DetailsActivity.this,
								imgContainerWidth, 
								imgContainerHeight, 
								marginLeft, 
								marginTop);
						break;
					}
				}
				if (moreMediaItems) {
					
					// Restores the page's last media selection, or 0.
					Integer cachedPos = (Integer) mediaItemsPosition.get(position);
					int intValue;
					if ( cachedPos != null ) {
						intValue = cachedPos.intValue();
					} 
					else {
						intValue = 0;
					}
					final ViewPagerIndicatorView indicatorView = new ViewPagerIndicatorView(DetailsActivity.this);
					indicatorView.initialize(DetailsActivity.this, itemSize, imgContainerWidth, intValue);
					RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(R.dimen.details_media_items_indicator_height)));
					indicatorParams.addRule(RelativeLayout.BELOW, MEDIA_VIEWPAGER_RES_ID);
					indicatorParams.setMargins(marginLeft, 0, marginRight, 0);
					
					indicatorView.setId(MEDIA_INDICATOR_RES_ID);
					webViewContainer.addView(indicatorView, indicatorParams);
					
					mediaViewPager.setOnPageChangeListener(new OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int pos) {
							// Adapter positions are offset from media indexes by getStartPosition;
							// getRealPosition maps back before the index is stored and the
							// indicator updated.
							int realPos = mediaPagerAdapter.getRealPosition(pos);
							mediaItemsPosition.put(position, realPos);
							indicatorView.selectIndicator(realPos);
							
							// move to part if needed
							showVideoLoadingOnMediaViewPager(-1);
							
							// Only the current page uses this, and only once after each resume.
							if(playVideoAfterOnResume && position == DetailsActivity.this.position) {
								playVideoAfterOnResume = false;
								// The page is added to the pager only after it is built, so autoplay waits for it.
								galleryPager.post(new Runnable() {
									@Override
									public void run() {
										stopVideo();
										handleAutoPlayVideo(position, 0);
									}
								});
							}
						}
						
						@Override
						public void onPageScrolled(int pos, float positionOffset,int positionOffsetPixels) {
						}
						
						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
					
					// The pager starts at the adapter's start offset plus the restored index.
					int startPosition = mediaPagerAdapter.getStartPosition();
					mediaViewPager.setCurrentItem(startPosition + intValue);
					if(!isStoryImagePagerShown) {
						indicatorView.setVisibility(View.GONE);
					}
				}
				webViewContainer.addView(mediaViewPager,params);
			} 
			// With story images hidden the pager stays in the layout but GONE, so id-based rules
			// that refer to it stay valid.
			if(!isStoryImageShown && mediaViewPager != null) {
				mediaViewPager.setVisibility(View.GONE);
			}
			
			final View saveView;
			// The floating save view exists only outside tablet landscape, which uses the side
			// column instead.
			if (!isTablet || !isLandscape) {
				// init save view
				saveView = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.details_save_view, null);
				final CssImageView saveImageView = (CssImageView) saveView.findViewById(R.id.saveDetailsImage);
				setActionImage(saveImageView, ActionType.SAVE);
				final CssImageView unSaveImageView = (CssImageView) saveView.findViewById(R.id.unSaveDetailsImage);
				setActionImage(unSaveImageView, ActionType.UNSAVE);
				
				// Top padding is 30dp on tablets and 20dp on phones.
				int paddingTop = VerveUtils.pixFromDip((isTablet ? 30 : 20),DetailsActivity.this);
				saveImageView.setPadding(
						saveImageView.getPaddingLeft(), paddingTop, 
						saveImageView.getPaddingRight(), saveImageView.getPaddingBottom());
				unSaveImageView.setPadding(
						unSaveImageView.getPaddingLeft(), paddingTop, 
						unSaveImageView.getPaddingRight(), unSaveImageView.getPaddingBottom());
				//setting background for save button
				VerveApplication.getInstance().getFlexibleUiHandler().applyDetailsPortraitSaveUnsaveActions(saveImageView, unSaveImageView, displayBlock);
			}
			else {
				saveView = null;
			}
			
			// init header web view if needed
			DetailsWebView headerWebView = null;
			// The header web view goes at the top, and the portrait save view at its top right.
			if(isHeaderAbove) {
				RelativeLayout.LayoutParams headerWebViewParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				headerWebViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				headerWebView = new DetailsWebView(DetailsActivity.this);
				headerWebView.setId(ARTICLE_HEADER_RES_ID);
				webViewContainer.addView(headerWebView,headerWebViewParams);

				// save button for portrait in header above mode
				if(saveView != null) {
					RelativeLayout.LayoutParams detailsSaveParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					webViewContainer.addView(saveView, detailsSaveParams);
				}
			}
			
			// The article goes below the indicator when there are several media items, otherwise
			// below the pager.
			webViewParams.addRule(RelativeLayout.BELOW,
					(moreMediaItems ? MEDIA_INDICATOR_RES_ID : MEDIA_VIEWPAGER_RES_ID));
			// One handler tracks both web views; a null header is left out, so it waits for
			// exactly the views that exist.
			LoadPageVisibilityHandler loadVisibilityHandler = new LoadPageVisibilityHandler(position,new WebView[] {webView, headerWebView});
			initDetailsWebViews(position, loadVisibilityHandler, webView, headerWebView);
			webViewContainer.addView(webView, webViewParams);
			
			// Without a header above, the save view sits right below the media.
			if(saveView != null && !isHeaderAbove) {
				// save button on image when header is not above story
				RelativeLayout.LayoutParams detailsSaveParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				detailsSaveParams.addRule(RelativeLayout.BELOW,
						(moreMediaItems ? MEDIA_INDICATOR_RES_ID : MEDIA_VIEWPAGER_RES_ID));
				webViewContainer.addView(saveView, detailsSaveParams);
				
			}
			
			// news details controls
			Resources res = getResources();
			// title height
			middleAdTopOffset += res.getDimensionPixelSize(R.dimen.details_title_height) 
					+ (int) VerveUtils.spToPix(14, DetailsActivity.this) + VerveUtils.pixFromDip(2,DetailsActivity.this);
			if (isStoryImageShown) {
				// controls height
				middleAdTopOffset += moreMediaItems ? 
						res.getDimensionPixelSize(R.dimen.details_media_items_indicator_height) : 0;
			}

			// scrollViewOffset is the status bar plus the title height plus 14sp plus 2dp. With
			// the numbers above that is 75 + 100 + 42 + 6 = 223 px.
			int scrollViewOffset = statusbarHeight;
			scrollViewOffset += res.getDimensionPixelSize(R.dimen.details_title_height);
			scrollViewOffset = (int) (scrollViewOffset+ VerveUtils.spToPix(14, DetailsActivity.this) + VerveUtils.pixFromDip(2,DetailsActivity.this));
			
			// news details
			initNewsDetails(
					webView, 
					headerWebView, 
					hasImg, 
					position,
					middleAdTopOffset,
					scrollViewOffset,
					loadVisibilityHandler);

			// more articles
			View moreArticlesContainer = view.findViewById(R.id.more_articles);
			// Fills the more-articles entries if this layout has them.
			initMoreArticlesContainer(moreArticlesContainer, position);
			
			final DetailsScrollView detailsScrollView = (DetailsScrollView) view.findViewById(R.id.detailsScrollView);
			
			// tablet detail controlls
			if (isTablet && isLandscape) {
				// Tablet landscape gives both web views the side margins (10dp left; 70dp plus the
				// control column right), matching the media pager.
				View detailsControls = view.findViewById(R.id.detail_controls);
				initNewsDetailsControls(detailsControls,position,false);
				marginLeft = VerveUtils.pixFromDip(10,DetailsActivity.this);
				marginRight = VerveUtils.pixFromDip(70,DetailsActivity.this) 
						+ getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
				
				((RelativeLayout.LayoutParams)webView.getLayoutParams()).setMargins(
						marginLeft, 0, marginRight, 0);
				if(headerWebView != null) {
					((RelativeLayout.LayoutParams)headerWebView.getLayoutParams()).setMargins(
							marginLeft, 0, marginRight, 0);
				}
			}
			else {
				initNewsDetailsControls(saveView,position,false);
			}
			
			// The middle-ad handler is set up during initNewsDetails; without it there is no
			// middle ad or scroll tracking.
			if (webView.getMiddleAdHandler() != null) {
				if (isMraidMiddleAd) {
					webView.addMiddleMraidAd(DetailsActivity.this,
										 webViewContainer,
										 new MiddleAdDetailsHandler.RefreshMiddleMraidAdCallback() {
												
												@Override
												public void refreshMiddleMraidAd(final int pagePosition) {
													// The refresh callback gets the page index, so a
													// load marks the loaded bit for that page even if
													// the user has paged on.
													final MiddleMediationAdView middleMraidAd = webView.getMiddleMraidAd();
													if(middleMraidAd != null) {
														middleMraidAd.loadBannerAdWithCallback(
																displayBlock,
																contentItems.get(pagePosition),
																new MiddleMediationAdView.MiddleAdLoadCallback() {
																	@Override
																	public void onAdLoaded() {
																		((View) middleMraidAd.getParent()).setVisibility(View.VISIBLE);
																		// Once loaded, the ad's parent is shown, the loaded
																		// bit set and the bottom banner re-evaluated, which
																		// hides it if the middle ad is also visible.
																		setMiddleAdLoadedFlags(pagePosition,true);
																		showBannerAdView();
																	}
																}, 
																new MiddleMediationAdView.ResizeMiddleAdPlaceCallback() {
																	@Override
																	public void onResizePlace() {
																		if (!isFinishing()) {
																			// The page script gets a device string on API 16; on
																			// other levels %s of null passes the text null.
																			String dump = null;
																			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
																				dump = "Manufacturer: "+Build.MANUFACTURER+", Board: "+Build.BOARD
																						+", Display: "+Build.DISPLAY+ ", API: "+Build.VERSION.SDK_INT;
																			}
																			if(webView != null && !webView.isDestroyed()) {
																				webView.loadUrl(String.format(
																					"javascript: setMiddleMraidAdLoadedSize('%s');",dump));
																			}
																		}
																	}
																},
																detailsScrollView);
													}
												}
										});
				}
				
				// Scroll events of the page drive the middle-ad handler.
				if (detailsScrollView != null) {
					// add scroll handler for detailsWebView
					webView.setMiddleAdHandlerScrollLilstener(detailsScrollView);
				}
			}
			
			// add views and execute scripts fo initial page position
			view.setTag("page" + position);
			// The tag must be set before the view is added, so findPage can find the page as soon
			// as it is attached.
			container.addView(view);
			// The video handler reapplies its visibility state to the page after a rebuild.
			videoFragmentHandler.handleViewsVisibilityAfterConfigChanges(DetailsActivity.this, position);
			
			VerveApplication.getInstance().getFlexibleUiHandler().applyDetailsItem(view, displayBlock);
			
			return view;
			
		}
		
		/**
		 * Picks up to two other items as links, wrapping at the ends. Two slots: previous and
		 * next, for example position 0 of 5 gives 4 and 1. Short screens get one slot: next, so
		 * position 4 of 5 gives 0. With exactly two items the second slot is empty.
		 */
		private void initMoreArticlesContainer(View container, int position) {
			if (container != null) {
				// A single item has nothing to suggest; a hidden container is still filled in when
				// there are two or more items.
				if (contentItems.size() < 2) {
					container.setVisibility(View.GONE);
				} 
				else {
					if(VerveApplication.getInstance().getFlexibleUiHandler()
							.isMoreArticlesHidden(DetailsActivity.this.getApplicationContext())) {
						container.setVisibility(View.GONE);
					}
					
					int more1_pos;
					int more2_pos;
					int screenHeight = VerveUtils.getScreenHeightWithoutStatusBar(DetailsActivity.this);
					int minScreenHeight = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_minScreenHeight);
					boolean onlyOneMoreArticle = screenHeight < minScreenHeight;
					if (onlyOneMoreArticle)  {
						if (position < contentItems.size() - 1) {
							more1_pos = position + 1;
						} 
						else {
							more1_pos = 0;
						}
						more2_pos = -1;
					} 
					else {
						if (position > 0) {
							more1_pos = position - 1;
						} 
						else {
							more1_pos = contentItems.size() - 1;
						}
						
						if (contentItems.size() > 2) {
							if (position < contentItems.size() - 1) {
								more2_pos = position + 1;
							} 
							else {
								more2_pos = 0;
							}
						} else {
							more2_pos = -1;
						}
					}

					ContentItem more1 = contentItems.get(more1_pos);
					ContentItem more2 = more2_pos >= 0 ? contentItems.get(more2_pos) : null;

					if (more1 != null) {
						StaticTextView more_article1_title = (StaticTextView) container.findViewById(R.id.more_article1_title);
						ImageView more_article1_imgIcon = (ImageView) container.findViewById(R.id.more_article1_imgIcon);
						more_article1_title.setText(more1.getTitle() != null ? more1.getTitle() : "");

						// Copied into a local for the click listener, which moves the pager
						// through moveToItem.
						int i = more1_pos;
						String image1URL = null;
						MediaItem media1 = VerveUtils.getMediaItemWithThumbUrl(more1);
						if (media1 != null) {
							image1URL = VerveUtils.getThumbUrl(media1,
									imgMoreWidth, imgMoreHeight, true);
						}
						if (image1URL != null && image1URL.length() > 0) {
							ImageLoader.getInstance(DetailsActivity.this).setImage(more_article1_imgIcon, image1URL);
						} else {
							container.findViewById(R.id.more_article1_imgBox).setVisibility(View.GONE);
						}
						container.findViewById(R.id.more_article1).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								moveToItem(i);
							}
						});
					} 
					else {
						container.findViewById(R.id.more_article1).setVisibility(View.GONE);
					}

					if (more2 != null) {
						StaticTextView more_article2_title = (StaticTextView) container.findViewById(R.id.more_article2_title);
						ImageView more_article2_imgIcon = (ImageView) container.findViewById(R.id.more_article2_imgIcon);
						more_article2_title.setText(more2.getTitle() != null ? more2.getTitle() : "");

						String image2URL = null;
						MediaItem media2 = VerveUtils.getMediaItemWithThumbUrl(more2);
						if (media2 != null) {
							image2URL = VerveUtils.getThumbUrl(media2, imgMoreWidth, imgMoreHeight, true);
						}

						if (image2URL != null && image2URL.length() > 0) {
							ImageLoader.getInstance(DetailsActivity.this).setImage(more_article2_imgIcon, image2URL);
						} 
						else {
							container.findViewById(R.id.more_article2_imgBox).setVisibility(View.GONE);
						}

						int i = more2_pos;
						container.findViewById(R.id.more_article2).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								moveToItem(i);
							}
						});
					} 
					else {
						container.findViewById(R.id.more_article2).setVisibility(View.GONE);
					}
					
					VerveApplication.getInstance().getFlexibleUiHandler().applyMoreArticlesTabletLandscape(container);
				}
			}
		}
		
		/**
		 * DetailsContentHandler builds the markup for both web views and is given the load handler
		 * for this page.
		 */
		private void initNewsDetails(DetailsWebView webView,DetailsWebView headerWebView, 
				boolean hasImage, int position, int middleAdTopOffset, int scrollViewOffset, LoadPageVisibilityHandler loadVisibilityHandler) {
			DetailsContentHandler contentHandler = new DetailsContentHandler(
					DetailsActivity.this, 
					displayBlock,
					contentItems,
					position, 
					imgMoreWidth, 
					imgMoreHeight,
					detailsBackgroundColor, 
					isTablet, 
					isLandscape);
			contentHandler.initNewsDetails(webView, headerWebView, middleAdTopOffset, scrollViewOffset, loadVisibilityHandler);
		}

		/**
		 * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages;
		 * configuration changes and saved-news removal rely on this.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			// Fragment pages are removed only while the activity is neither finishing nor changing
			// orientation; failures are logged.
			if((object instanceof GalleryThumbsFragment) || object instanceof NewsFragment) {
				if(!isFinishing() && !isChangingOrientation()) {
					// remove fragment from adapter and fragment manager
					Fragment fragment = (Fragment) object;
					try {
						getSupportFragmentManager().beginTransaction()
								.remove(fragment).commitAllowingStateLoss();
					} 
					catch (IllegalStateException ise) {
						VerveApplication.getInstance().getEventLogger().logWarningOther("DetailsActivity-GalleryAdapter-destroyItem",
								ise.getMessage());
					}
				}
			}
			else {
				// View pages are cleaned up in order: the scroll listener is dropped, the view
				// removed and the media adapter detached. Then the web views get their destroy
				// call and the shared rectangle ad is detached.
				DetailsScrollView detailsScrollView = (DetailsScrollView) ((View)object).findViewById(R.id.detailsScrollView);
				if(detailsScrollView != null) {
					detailsScrollView.setScrollListener(null);
				}
				
				container.removeView((View) object);
				
				ViewPager mediaViewPager = (ViewPager) ((View)object).findViewById(MEDIA_VIEWPAGER_RES_ID);
				if(mediaViewPager != null) {
					mediaViewPager.setAdapter(null);
				}
				
				VideoWebView webHeaderView = findVideoWebView(object,ARTICLE_HEADER_RES_ID);
				if(webHeaderView != null) webHeaderView.onActivityDestroy();
				VideoWebView webView = findVideoWebView(object,ARTICLE_WEBVIEW_RES_ID);
				if(webView != null) webView.onActivityDestroy();
				
				destroyAdOnPage((View) object);
				
				// clean up mid ad handler bit sets
				middleAdVisibilityBitSet.clear(position);
				// Both middle-ad bits for this index are cleared, so a rebuilt page starts without
				// them.
				middleAdLoadedBitSet.clear(position);
			}
		}
	}
	
	/**
	 * Handles every link tap inside article web views and returns true in every case, so the web
	 * view itself never navigates. App actions are taken from special URLs, and other links are
	 * reported and opened outside.
	 */
	public class DetailsWebViewClient extends BasicWebViewClient {
		
		private static final int CLICK_IGNORE_TIME_MILLISECONDS = 600;
		
		/**
		 * The first four URL forms trigger app actions; WDT_WEATHER_LINK opens the weather screen.
		 */
		private static final String VRV_SHOW_ARTICLE = "http://showarticle/";
		private static final String VRV_STORY_URL = "vrv-story://";
		private static final String VRV_COMMENT = "comment";
		private static final String VRV_SHARE = "share";
		private static final String VRV_SAVE = "save";
		private static final String VRV_OLD_ACTION_COMMENT = "http://comment_action";
		private static final String VRV_OLD_ACTION_SHARE = "http://share_action";
		private static final String VRV_OLD_ACTION_SAVE = "http://save_action";
		private static final String WDT_WEATHER_LINK = "http://wlappurl/wdtweather?";

		public DetailsWebViewClient(int page, LoadFinishListener loadFinishListener) {
			super(page, loadFinishListener);
		}
		
		/**
		 * Picks the save buttons that match the page layout and toggles the saved state.
		 */
		private void handleSave(int position) {
			View view = findPage(position);
			final View btn_save;
			final View btn_remove;
			
			if(isTablet && isLandscape)
			{
				btn_save = view.findViewById(R.id.button_save);
				btn_remove = view.findViewById(R.id.button_remove);
			}
			else
			{
				btn_save = view.findViewById(R.id.saveDetailsImage);
				btn_remove = view.findViewById(R.id.unSaveDetailsImage);
			}
			
			toggleSavedItem(position, btn_save, btn_remove);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Taps within 600 ms of the last accepted tap are dropped, and a dropped tap does not
			// move the reference time. Example: taps at 1000, 1400 and 1700 ms: the second is
			// dropped, and the third passes because 700 > 600.
			long now = new Date().getTime();
			if (now - lastOnClickEvent <= CLICK_IGNORE_TIME_MILLISECONDS) {
				Logger.logDebug("Ignored double click on link");
			} 
			else {
				lastOnClickEvent = now;
				
				// Actions use the activity's current page, not this client's page index.
				ContentItem item = contentItems.get(position);
	
				if (url.contains(VRV_SHOW_ARTICLE)) {
					try {
						int pos = Integer.parseInt(url.replace(VRV_SHOW_ARTICLE, ""));
						moveToItem(pos);
					} 
					catch (Exception e) {
						eventLogger.logErrorContent("DetailsActivity-DetailsWebViewClient-shouldOverrideUrlLoading",e.getMessage());
					}
				} 
				else if (url.contains(VRV_OLD_ACTION_COMMENT)) {
					onCommentItem(position);
				} 
				else if (url.contains(VRV_OLD_ACTION_SHARE)) {
					onShareItem(position);
				} 
				else if (url.contains(VRV_OLD_ACTION_SAVE)) {
					handleSave(position);
				} 
				else if (url.startsWith(VRV_STORY_URL)) {
					String section = url.replace(VRV_STORY_URL, "");
					switch (section) {
					case VRV_SAVE:
						handleSave(position);
						break;
					case VRV_SHARE:
						onShareItem(position);
						break;
					case VRV_COMMENT:
						onCommentItem(position);
						break;
					default:
						eventLogger.logDebugContent("DetailsActivity-DetailsWebViewClient-shouldOverrideUrlLoading",
								"Cannot handle url:"+url);
						break;
					}
				}
				else if(url.startsWith("file://")) {
					// file URLs are never opened; they are only logged.
					eventLogger.logWarningContent("DetailsActivity-DetailsWebViewClient-shouldOverrideUrlLoading",
							"Disabled loading of: %s" + url);
				}
				else if (url.contains(WDT_WEATHER_LINK)) {
					// The dialog comes first; the weather screen still opens whenever a WDT
					// forecast block exists.
					if (!VerveUtils.isWDTEndpoint(getApplicationContext())) {
						VerveUtils.showDialogOK(
								getString(R.string.wdt_endpoint_error_title), 
								getString(R.string.wdt_endpoint_error_message),
								DetailsActivity.this);
					}
					if(VerveApplication.getInstance().getCAPI().getWDTForecastBlock()!=null){
						Intent intent = WeatherActivity.createIntent(WeatherIconView.WeatherProvider.WDT, url, DetailsActivity.this);
						startActivity(intent);
					}else{
						eventLogger.logWarningContent("DetailsActivity-DetailsWebViewClient-shouldOverrideUrlLoading",
								"Cannot load: "+url+" , no WDT weather block!");
					}
				}
				else {
					// Any other link is reported, then phone and SMS links go to their apps.
					// Remaining links are checked for an in-app article, and the browser opens
					// when none is found.
					VerveApplication.getInstance().getCAPI()
							.reportStaticLinking(displayBlock, item, url, null);
					
					if (url.startsWith("tel:")) {
						ShareManager.getInstance().openDialer(url,DetailsActivity.this);
					} 
					else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
						ShareManager.getInstance().openSMSApp(url,DetailsActivity.this);
					} 
					else {
						InterAppLinkHandler interAppLinkHandler =
								new InterAppLinkHandler(item.getLink(), url, DetailsActivity.this);
						interAppLinkHandler.findArticle(
								new InterAppLinkingInterface() {
									@Override
									public void onArticleNotFound(String url) {
										ShareManager.getInstance().openBrowser(
												url, 
												DetailsActivity.this);
									}
								});
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * For web items: when refreshAdOnNewPage is set, in-page navigation more than 5 seconds after
	 * the last resume-time refresh requests a new banner. Example: a resume at t, a tap at t+3s
	 * gives no request, a tap at t+6s gives one.
	 */
	public class BasicWebViewClientRefreshAd extends BasicWebViewClient {

		private boolean refreshAdOnNewPage;
		
		public BasicWebViewClientRefreshAd(int page, boolean refreshAdOnNewPage) {
			super(page);
			this.refreshAdOnNewPage = refreshAdOnNewPage;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(refreshAdOnNewPage && System.currentTimeMillis() - lastOnResumeRefreshAdTime > 5000 ) {
				refreshAd();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Base client for page web views, with the index of the page it belongs to.
	 */
	private class BasicWebViewClient extends VideoWebViewClient {
		
		protected int page;
		
		LoadFinishListener loadFinishListener;
		
		public BasicWebViewClient(int page) {
			this.page = page;
		}
		
		public BasicWebViewClient(int page, LoadFinishListener loadFinishListener) {
			super();
			this.page = page;
			this.loadFinishListener = loadFinishListener;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// A finished load on the current page syncs the back/forward buttons; a finished load
			// on another page pauses that web view.
			if (page == position) {
				refreshLinkButtons();
			} 
			else {
				// pause webview if page is not current
				((VideoWebView)view).pause();
				eventLogger.logDebugContent("BasicWebViewClient-onPageFinished", 
						String.format("Pausing video web view (page : %d) %s", page, view.hashCode()));
			}
			
			// set media pager height and show webview after finish
			if(loadFinishListener != null) {
				// The listener is used once per client: the first finish counts toward the page's
				// visibility handler, and later finishes, such as in-page navigation, go straight
				// to handlePageVisibility.
				loadFinishListener.onLoadFinished(view);
				loadFinishListener = null;
			}
			else {
				handlePageVisibility(page);
			}
		}
	}
	
	public static enum ActionType {
		SAVE,
		UNSAVE,
		COMMENT,
		SHARE
	}
	
	/**
	 * The drawable depends on the action and the view's context.
	 */
	public static void setActionImage(ImageView imageView, ActionType actionType) {
		imageView.setImageResource(VerveUtils.getActionDrawable(actionType, imageView.getContext()));
	}
	
	/**
	 * Wraps a RelativeLayout rule constant; handleViewsVisibilityOnVideoPlay and
	 * instantiateDetailsItem compare against ABOVE.
	 */
	public static enum HeaderLocation {
		ABOVE(RelativeLayout.ABOVE),
		BELOW(RelativeLayout.BELOW);
		
		private int location;
		
		/**
		 * @param location - related id
		 */
		HeaderLocation(int location) {
			this.location = location;
		}

		public int getLocation() {
			return location;
		}
	}
	
	/**
	 * Page index to selected media index, made parcelable for the saved state. writeToParcel
	 * writes the array itself; reading builds a temporary array and copies each entry into the new
	 * instance.
	 */
	private static class MediaItemsSparseArray extends SparseArray<Object> implements Parcelable {

		public static final Parcelable.Creator<MediaItemsSparseArray> CREATOR =
	            new Parcelable.Creator<MediaItemsSparseArray>() {
					
					@Override
					public MediaItemsSparseArray createFromParcel(Parcel in) {
						return new MediaItemsSparseArray(in);
					}

					@Override
					public MediaItemsSparseArray[] newArray(int size) {
						return new MediaItemsSparseArray[size];
					}
	            };
		
		private SparseArray<Object> sparseArray;
		
		public MediaItemsSparseArray() {
			super();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeSparseArray(this);
		}
		
		private MediaItemsSparseArray(Parcel in) {
			// The class's own loader is passed so the stored values can be rebuilt.
			sparseArray = in.readSparseArray(MediaItemsSparseArray.class.getClassLoader());
			for (int i = 0; i < sparseArray.size(); i++) {
				put(sparseArray.keyAt(i), sparseArray.valueAt(i));
			}
		}
	}
	
	public interface LoadFinishListener {
		public void onLoadFinished(WebView view);
	}

	/**
	 * Waits until all web views of a details page have finished loading
	 * and have a height (or until a timeout), then sets the header height
	 * as additional scroll margin and shows the page content.
	 */
	public class LoadPageVisibilityHandler implements LoadFinishListener {
		
		/**
		 * After 10 seconds the page is shown even if heights never arrive.
		 */
		private static final int LOADER_TIMEOUT_MS = 10000;
		/**
		 * Height of the header web view, used as extra scroll margin for the page.
		 */
		private int headerHeight;
		
		private TimeoutRunnable timeoutRunnable;
		private Handler timeoutHandler;
		
		private int page;
		private ArrayList<WeakReference<WebView>> webViewsList;
		/**
		 * Number of web views still loading; start() sets it and each onLoadFinished takes one
		 * off.
		 */
		private int loadingCount;

		/**
		 * Views are held weakly, so a destroyed page's views can be freed while a poll or timeout
		 * is pending.
		 */
		public LoadPageVisibilityHandler(int page, WebView[] webViews) {
			this.page = page;
			webViewsList = new ArrayList<WeakReference<WebView>>();
			for (WebView detailsWebView : webViews) {
				if (detailsWebView != null) {
					webViewsList.add(new WeakReference<WebView>(detailsWebView));
				}
			}
		}
		
		/**
		 * Any earlier timeout is cancelled first, so only one is pending.
		 */
		private void startTimeout() {
			cancelTimeout();
			timeoutHandler = new Handler();
			timeoutRunnable = new TimeoutRunnable();
			timeoutHandler.postDelayed(timeoutRunnable,LOADER_TIMEOUT_MS);
		}
		
		private void cancelTimeout() {
			if(timeoutHandler != null) {
				if(timeoutRunnable != null) {
					timeoutRunnable.cancel();
					timeoutHandler.removeCallbacks(timeoutRunnable);
					timeoutRunnable = null;
				}
				
				timeoutHandler = null;
			}
		}

		private class TimeoutRunnable implements Runnable {
			
			private volatile boolean running = true;

			@Override
			public void run() {
				if(running) {
					finishHandling();
				}
			}
			
			public void cancel() {
				running = false;
			}
		}
		
		/**
		 * Sets the counter to the number of tracked web views and arms the timeout; finishes
		 * counted before this call would be overwritten.
		 */
		public void start() {
			loadingCount = webViewsList.size();
			startTimeout();
		}
		
		@Override
		public void onLoadFinished(WebView webView) {
			// Example with header and article: start sets 2, the header finish gives 1, the
			// article finish gives 0 and the height check begins.
			loadingCount--;
			if(loadingCount == 0) {
				handleContentHeight();
			}
		}
		
		/**
		 * Polls every 100 ms until each tracked view has a height or has been freed; freed views
		 * count as done. Then the timeout is cancelled, the header height becomes the scroll
		 * view's extra margin and the page is shown.
		 */
		private void handleContentHeight() {
			int hasHeightCount = 0;
			if (webViewsList != null) {
				WeakReference<WebView> webViewRef;
				WebView webView;
				for (Iterator<WeakReference<WebView>> it = webViewsList.iterator(); it.hasNext();) {
					webViewRef = it.next();
					webView = null;
					if (webViewRef != null && webViewRef.get() != null) {
						webView = webViewRef.get();
					}
					if (webView != null) {
						if (webView.getHeight() > 0) {
							if (webView.getId() == ARTICLE_HEADER_RES_ID) {
								headerHeight = webView.getHeight();
							}
							hasHeightCount++;
						}
					} else {
						// released web view does not need to be checked for height
						hasHeightCount++;
					}
				}
				
				if(hasHeightCount == webViewsList.size()) {
					cancelTimeout();
					
					View containerPage = findPage(page);
					if (containerPage != null) {
						DetailsScrollView detailsScrollView = (DetailsScrollView) containerPage.findViewById(R.id.detailsScrollView);
						if (detailsScrollView != null) {
							detailsScrollView.setAdditionalMargin(headerHeight);
						}
					}
					
					finishHandling();
				}
				else {
				
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							handleContentHeight();
						}
					}, 100);
				}
			}
			else {
				// After finishHandling the list is null, so a poll still pending ends here and
				// does nothing more.
				finishHandling();
			}
		}
		
		private void finishHandling() {
			// Nulling the list makes this run once, whichever comes first: the heights or the
			// timeout.
			if (webViewsList != null) {
				webViewsList.clear();
				webViewsList = null;
				
				handlePageVisibility(page);
			}
		}
	}
}
