/*
 * Binds a list cell that shows a thumbnail next to a title, an optional publish date, a news badge
 * and video or gallery overlays. The constructor looks up the views and gives the image a default
 * thumbnail size. init fills the text for ContentItem input, styles the views through the shared
 * handler, and sizes both the cell and the image from the CellSpecs. applyCss is the hook that
 * subclasses extend, so their overrides run in the middle of init, after the image is cleared and
 * before sizing.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssFrameLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsBadgeFactory;
import com.garrotor.capi.ContentItem;

public class ThumbnailViewHolder extends VerveViewHolder {
	protected RelativeLayout badgePlaceholder;

	protected LinearLayout textBox;
	protected StaticTextView title;
	protected CssTextView date;

	protected CssFrameLayout imgBox;
	protected CssImageView image;
	protected ViewStub videoOverlay;
	protected ViewStub galleryOverlay;
	protected CssViewTypeRelativeLayout viewTypeParent;

	public ThumbnailViewHolder(View itemView) {
		super(itemView);
		badgePlaceholder = (RelativeLayout) itemView.findViewById(R.id.badgePlaceholder);
		textBox = (LinearLayout) itemView.findViewById(R.id.textBox);
		title = (StaticTextView) itemView.findViewById(R.id.textNews);
		date = (CssTextView) itemView.findViewById(R.id.textNewsDate);

		imgBox = (CssFrameLayout) itemView.findViewById(R.id.imgBox);
		image = (CssImageView) itemView.findViewById(R.id.imgIcon);

		// The image keeps this default thumbnail size until init replaces the width and height
		// from CellSpecs; init leaves it in place when the image URL is empty.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(VerveUtils.getThumbDefWidth(), VerveUtils.getThumbDefHeight());
		image.setLayoutParams(params);

		videoOverlay = (ViewStub) itemView.findViewById(R.id.imgVideoOverlay);
		galleryOverlay = (ViewStub) itemView.findViewById(R.id.imgGalleryOverlay);
		viewTypeParent = (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	/**
	 * Only ContentItem input fills the title, date and badge. Any other object leaves those views
	 * as they were and passes a null item to the corner badge and the image download.
	 */
	public void init(Object itemIn, PatternViewsHandler.CellSpecs cellSpecs, boolean showGalleryOverlay, boolean showVideoOverlay, boolean showNewsPubDate) {
		ContentItem item = null;

		if (itemIn instanceof ContentItem) {
			item = (ContentItem) itemIn;

			title.setText(item.getTitle());
			date.setText(showNewsPubDate ? VerveUtils.formatNewsPubDate(item.getPubDate()) : "");
			date.setVisibility(showNewsPubDate ? View.VISIBLE : View.GONE);

			// Undoes the GONE set below for an empty image URL, because a recycled holder keeps
			// that state.
			if (imgBox.getVisibility() != View.VISIBLE) {
				imgBox.setVisibility(View.VISIBLE);
			}

			NewsBadgeFactory.setBadge(item, badgePlaceholder, false);
		}

		videoOverlay.setVisibility(showVideoOverlay ? View.VISIBLE : View.GONE);
		galleryOverlay.setVisibility(showGalleryOverlay ? View.VISIBLE : View.GONE);

		String imageURL = cellSpecs.imageUrl;
		// Clears the old drawable first, so a recycled cell does not show the previous thumbnail
		// while the new one downloads.
		image.setImageDrawable(null);
		CssViewHelper.setImageDefaultScaleType(cellSpecs.isPortrait, image);
		applyCss();
		handler.applyCornerBadge(viewTypeParent, item);

		if (imageURL == null || imageURL.length() == 0) {
			imgBox.setVisibility(View.GONE);
		} else {
			// Changes the image's current layout params object in place rather than setting a new
			// one.
			ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
			layoutParams.width = cellSpecs.imageWidth;
			layoutParams.height = cellSpecs.imageHeight;
			VerveUtils.downloadListingImage(item, image, imageURL);
		}

		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		layoutParams.width = cellSpecs.width;
		layoutParams.height = cellSpecs.height;
		itemView.setLayoutParams(layoutParams);

		// for tablets, we only want to use 1/2 the width we would normally use set in view
		if (VerveUtils.isTablet()) {
			// Replaces only the width set from cellSpecs.imageWidth above. For example, a cell
			// width of 600 gives an image 300 wide, while the height stays at
			// cellSpecs.imageHeight or at the earlier value.
			layoutParams = image.getLayoutParams();
			layoutParams.width = cellSpecs.width / 2;
			image.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Styles the shared views through the static handler. Subclasses call this first and then
	 * style their extra views.
	 */
	protected void applyCss() {
		handler.applyThumbnailBase(viewTypeParent, title, date, image, videoOverlay, galleryOverlay, imgBox);
	}
}
