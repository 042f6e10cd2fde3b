/*
 * Shared binding for cells that pair a title and an optional date with a photo, overlays and a
 * news badge. init fills the text from a ContentItem, or a caption from a MediaItem, and then runs
 * the overridable applyCss. When the layout has an image view, init also sets overlay visibility,
 * shifts overlays below the corner badge, sizes the image through a subclass hook and downloads
 * the image when the URL changed. imgURL remembers the last requested URL, so a recycled holder
 * skips reloading the same image.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssLinearLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsBadgeFactory;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;

public abstract class TitlePhotoBaseViewHolder<T> extends VerveViewHolder {
	protected StaticTextView title;
	protected CssTextView date;

	protected CssImageView image;
	protected ViewStub videoOverlay;
	protected ViewStub galleryOverlay;
	protected RelativeLayout badgePlaceholder;

	protected CssViewTypeRelativeLayout viewTypeParent;
	/**
	 * The last URL requested for this holder. It is null until the first bind in a layout with an
	 * image view.
	 */
	protected String imgURL;
	protected CssLinearLayout titleAndDate;

	public TitlePhotoBaseViewHolder(View itemView) {
		super(itemView);

		title = (StaticTextView) itemView.findViewById(R.id.textNews);
		date = (CssTextView) itemView.findViewById(R.id.textNewsDate);

		image = (CssImageView) itemView.findViewById(R.id.imgIcon);
		videoOverlay = (ViewStub) itemView.findViewById(R.id.imgVideoOverlay);
		galleryOverlay = (ViewStub) itemView.findViewById(R.id.imgGalleryOverlay);
		badgePlaceholder = (RelativeLayout) itemView.findViewById(R.id.badgePlaceholder);
		titleAndDate = (CssLinearLayout) itemView.findViewById(R.id.title_and_date);

		// the view that makes use of the @View element
		viewTypeParent = (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	public void init(Object item, final PatternViewsHandler.CellSpecs cellSpecs, boolean showGalleryOverlay, final boolean showVideoOverlay, boolean showNewsPubDate) {
		final ContentItem ci;

		if (item instanceof ContentItem) {
			ci = (ContentItem) item;
			title.setText(ci.getTitle());

			date.setText(showNewsPubDate ? VerveUtils.formatNewsPubDate(ci.getPubDate()) : "");
			date.setVisibility(showNewsPubDate ? View.VISIBLE : View.GONE);

			// Cell sizing runs only for ContentItem input; other items keep the size from an
			// earlier bind.
			initWidthAndHeight(cellSpecs);

			NewsBadgeFactory.setBadge(ci, badgePlaceholder, false);
		} else {
			ci = null;

			// Unchecked cast to the class's type parameter. Only a MediaItem changes the title
			// here, so items of other types keep the previous title.
			T typedItem = (T) item;
			if (typedItem instanceof MediaItem) {
				title.setText(((MediaItem) typedItem).getCaption());
			}
			// A recycled holder may still show an earlier item's date and badge.
			date.setText("");
			date.setVisibility(View.GONE);
			badgePlaceholder.removeAllViews();
			badgePlaceholder.setVisibility(View.GONE);
		}

		if (image != null) {
			CssViewHelper.setImageDefaultScaleType(cellSpecs.isPortrait, image);
		}

		// Runs after the text and scale type are set and before the overlay visibility and image
		// size below, so those later assignments are what remain for those properties.
		applyCss();

		// some layouts have no image view
		if (image != null) {
			videoOverlay.setVisibility(showVideoOverlay ? View.VISIBLE : View.GONE);
			galleryOverlay.setVisibility(showGalleryOverlay ? View.VISIBLE : View.GONE);

			// The badge shift needs the ContentItem's sponsored and premium flags, so input that
			// is not a ContentItem skips it.
			if (ci != null) {
				handleOverlayPosition(ci, videoOverlay, showVideoOverlay);
				handleOverlayPosition(ci, galleryOverlay, showGalleryOverlay);
			}

			initImageWidthAndHeight(cellSpecs);

			// Reloads only when there is no drawable, no earlier URL or a new URL. For example, a
			// rebind with the same URL whose bitmap is still set keeps that bitmap. An empty URL
			// clears the image and is stored without a download.
			if (image.getDrawable() == null || imgURL == null || !imgURL.equals(cellSpecs.imageUrl)) {
				image.setImageDrawable(null);
				imgURL = cellSpecs.imageUrl;

				if (!TextUtils.isEmpty(imgURL)) {
					VerveUtils.downloadListingImage(ci, image, imgURL);
				}
			}
		}

		handler.applyCornerBadge(viewTypeParent, ci);
	}

	/**
	 * If the card is sponsored/premium, and if the overlay icon is in the top right corner, we should
	 * make sure that it's below the corner badge.
	 */
	private void handleOverlayPosition(final ContentItem ci, final View overlay, boolean showOverlay) {
		if (showOverlay && (ci.isSponsored() || ci.isPremium())) {
			if (badgePlaceholder != null && viewTypeParent != null) {
				// Deferred to the next pre-draw because the badge height is only known after
				// layout. The listener removes itself, so it runs once per bind.
				viewTypeParent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						viewTypeParent.getViewTreeObserver().removeOnPreDrawListener(this);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) overlay.getLayoutParams();
						int badgeHeight = badgePlaceholder.getHeight();
						// Only a TOP|RIGHT overlay nearer the top than the badge height moves. For
						// example, a top margin of 8 with a 40-pixel badge becomes 48.
						if (lp.gravity == (Gravity.TOP | Gravity.RIGHT)
								&& lp.topMargin < badgeHeight) {
							lp.topMargin += badgeHeight;
							overlay.setLayoutParams(lp);
							viewTypeParent.requestLayout();
						}

						// Returning false cancels the current drawing pass, even when nothing
						// moved.
						return false;
					}
				});
			}
		}
	}

	protected void applyCss() {
		handler.applyTitlePhotoBase(viewTypeParent, title, date, image, videoOverlay, galleryOverlay, titleAndDate);
	}

	protected abstract void initWidthAndHeight(PatternViewsHandler.CellSpecs cellSpecs);

	protected abstract void initImageWidthAndHeight(PatternViewsHandler.CellSpecs cellSpecs);
}
