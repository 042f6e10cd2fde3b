/*
 * Binds a cell that shows only a photo, with optional video or gallery overlays and a news badge.
 * init sizes the image from the cell specs, sets overlay visibility, attaches the badge for
 * ContentItem input, applies CSS and the corner badge, and then downloads the image only when the
 * bound URL has changed. imgURL holds the URL last loaded into this holder, so a rebind with the
 * same URL and an existing drawable skips the download.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsBadgeFactory;
import com.garrotor.capi.ContentItem;

public class PhotoOnlyViewHolder extends VerveViewHolder
{
	public String imgURL;

	public CssImageView image;

	public ViewStub videoOverlay;

	public ViewStub galleryOverlay;

	public RelativeLayout badgePlaceholder;

	protected CssViewTypeRelativeLayout viewTypeParent;

	public PhotoOnlyViewHolder(View itemView)
	{
		super(itemView);
		image = (CssImageView) itemView.findViewById(R.id.imgIcon);
		videoOverlay = (ViewStub) itemView.findViewById(R.id.imgVideoOverlay);
		galleryOverlay = (ViewStub) itemView.findViewById(R.id.imgGalleryOverlay);
		badgePlaceholder = (RelativeLayout) itemView.findViewById(R.id.badgePlaceholder);
		viewTypeParent = (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
	}

	@Override
	public boolean isClickable() { return true; }

	public void init(final Object itemIn, PatternViewsHandler.CellSpecs cellSpecs, final boolean showGalleryOverlay,
					 final boolean showVideoOverlay)
	{
		ViewGroup.LayoutParams params = image.getLayoutParams();

		params.width = cellSpecs.width;
		params.height = cellSpecs.height;

		image.setLayoutParams(params);

		videoOverlay.setVisibility(showVideoOverlay ? View.VISIBLE : View.GONE);
		galleryOverlay.setVisibility(showGalleryOverlay ? View.VISIBLE : View.GONE);

		// Stays null for a MediaItem or other input, so no badge is set and applyCornerBadge gets
		// null.
		ContentItem contentItem = null;
		if (itemIn instanceof ContentItem)
		{
			contentItem = (ContentItem) itemIn;
			NewsBadgeFactory.setBadge(contentItem, badgePlaceholder, false);
		}

		ViewGroup.LayoutParams imageParams = image.getLayoutParams();

		params.width = cellSpecs.imageWidth;
		params.height = cellSpecs.imageHeight;

		image.setLayoutParams(imageParams);

		CssViewHelper.setImageDefaultScaleType(cellSpecs.isPortrait, image);

		applyCss();

		handler.applyCornerBadge(viewTypeParent, contentItem);

		// Reloads when the view has no drawable, nothing was loaded yet, or the URL differs; for
		// example a holder moved from an item with URL A to one with URL B clears A's picture
		// before fetching B, so the old photo is not shown meanwhile.
		if (image.getDrawable() == null || imgURL == null || !imgURL.equals(cellSpecs.imageUrl))
		{
			image.setImageDrawable(null);

			imgURL = cellSpecs.imageUrl;

			// An empty or null URL still becomes imgURL but leaves the image blank.
			if (!TextUtils.isEmpty(imgURL))
			{
				VerveUtils.downloadListingImage(contentItem, image, imgURL);
			}
		}
	}

	@Override
	protected void applyCss()
	{
		handler.applyOnlyPhoto(viewTypeParent, image, videoOverlay, galleryOverlay);
	}
}
