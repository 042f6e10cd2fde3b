/*
 * Shows a story's media thumbnails by hosting GalleryThumbsFragment beneath a header with a back
 * button, a weather icon and a bottom banner ad. The content cache key and the item position
 * arrive as intent extras built by createIntent. onVCreate adds or reattaches the fragment and
 * styles the headers from the cached display block. onVResume reports the thumbs view and the
 * content change and reloads the banner. The ad view's resume, pause and destroy calls follow the
 * activity's own lifecycle callbacks.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.MediationAdView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentCacheHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageButton;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.GalleryThumbsFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherIconView;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

@Deprecated
public class GalleryThumbsActivity extends VerveFragmentActivity {

	private static final String INTENT_CONTENT_ITEM_POSITION = "GalleryThumbsActivity.ContentItemPosition";

	private static final String TAG_GALLERY_FRAGMENT = "galleryfragment";

	private ContentCacheHandler contentCacheHandler;
	private WeatherIconView weatherIcon;
	private MediationAdView adView;
	
	private GalleryThumbsFragment fragment;
	private int position;
	
	/**
	 * The cache key extra name must match the one read back in getContentCacheKey, since the
	 * cached content is looked up by that string alone.
	 */
	public static Intent createIntent(int contentItemPosition, String cachedContentKay, Context context) {
		Intent intent = new Intent(context, GalleryThumbsActivity.class);
		intent.putExtra(INTENT_CONTENT_ITEM_POSITION, contentItemPosition);
		intent.putExtra("ContentApiManager.VerveActivityCacheId", cachedContentKay);
		return intent;
	}

	@Override
	protected void onVCreate(Bundle savedInstanceState) {
		super.onVCreate(savedInstanceState);
		setContentView(R.layout.gallery_thumbs_activity);

		// Reads the key from the intent on every call rather than storing it, so getContentCache
		// resolves against whatever intent the activity currently holds.
		contentCacheHandler = new ContentCacheHandler() {
			@Override
			public String getContentCacheKey() {
				return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
			}
		};

		// A missing extra falls back to the first content item.
		position = getIntent().getIntExtra(INTENT_CONTENT_ITEM_POSITION, 0);

		// After recreation the fragment manager already holds the fragment under this tag. Reusing
		// it avoids stacking a second copy, and a detached one is reattached instead of replaced.
		fragment = (GalleryThumbsFragment)getSupportFragmentManager().findFragmentByTag(TAG_GALLERY_FRAGMENT);
		//restore
		if (fragment == null) {
			fragment = GalleryThumbsFragment.newInstance(position, contentCacheHandler.getContentCacheKey());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, fragment, TAG_GALLERY_FRAGMENT).commit();
		} else if (fragment.isDetached()) {
			getSupportFragmentManager().beginTransaction().attach(fragment).commit();
		}

		TextView titleText = (TextView) findViewById(R.id.textLeft);
		titleText.setText(getResources().getString(R.string.story_media));
		CssImageButton buttonBack = (CssImageButton) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);
		weatherIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				weatherIcon.showWeatherScreen(GalleryThumbsActivity.this);
			}
		});

		adView = (MediationAdView) findViewById(R.id.adview_bottom);
		
		// Header styling comes from the cached display block for this key, the same block
		// onVResume uses for reporting and for the banner ad.
		final ContentApiManager.ContentCache contentCache = this.contentCacheHandler.getContentCache();
		final DisplayBlock block = contentCache.getDisplayBlock();
		VerveApplication.getInstance().getFlexibleUiHandler().applyHeaders(this, block);
	}

	@Override
	protected void onVResume(boolean resumedAfterFullscreenAd) {
		super.onVResume(resumedAfterFullscreenAd);
		adView.onResume();
		weatherIcon.refreshWeatherIcon();
		// Returning from a full-screen ad skips the view reports and the banner reload, so those
		// run only on ordinary resumes.
		if (!resumedAfterFullscreenAd) {
			final ContentApiManager.ContentCache contentCache = this.contentCacheHandler.getContentCache();
			final DisplayBlock block = contentCache.getDisplayBlock();

			// position indexes the cached content list directly and must be within that list's
			// bounds.
			final ContentItem item = contentCache.getContentItems().get(position);

			VerveApplication.getInstance().getCAPI().reportMediaThumbsView(block, item);
			VerveApplication.getInstance().getCAPI().reportContentChanged(block, this);

			// The fragment's touch view is passed to the ad view when available; null is passed if
			// no fragment is held.
			View viewForTouchInteraction = null;
			if (fragment != null) {
				viewForTouchInteraction = fragment.getViewForTouchInteraction();
			}
			adView.loadBannerAd(block, null, viewForTouchInteraction);
		}
	}

	@Override
	protected void onVPause() {
		super.onVPause();
		adView.onPause();
	}

	@Override
	protected void onVDestroy() {
		super.onVDestroy();
		adView.onDestroy();
	}
}
