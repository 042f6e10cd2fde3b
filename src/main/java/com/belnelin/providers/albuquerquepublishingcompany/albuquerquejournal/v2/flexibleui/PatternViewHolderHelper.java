/*
 * Maps layout names from content configuration to integer cell types, and turns those types into
 * inflated views and their matching view holders for a pattern-based list. A layout string goes
 * through ViewType.viewType to get an int, and getViewHolder uses that int to inflate a layout and
 * pick a holder class. getView finds each regular layout by converting the type back to a name
 * with ViewType.getString and resolving it as a layout resource through getLayout. The remaining
 * static helpers fill cells: an image URL with its orientation, body text trimmed to fit beside an
 * image, and the save, unsave and share controls bound to one content item.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ShareManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.BodyBelowPhotoViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.InfoItemViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.PhotoOnlyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.SearchOnlineViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.SquarishWithTitleViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TallWithBodyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyTallWithBodyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyWithBodyUnderlinedViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyWithBodyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.ThumbnailViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.ThumbnailWithBodyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TitleBelowPhotoViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TitleOverPhotoUnderlinedDetailsViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TitleOverPhotoViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TitleOverPhotoViewUnderlinedHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.VerveViewHolder;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;

public class PatternViewHolderHelper {
	/**
	 * Integer cell types paired with layout strings; the ints act as the view type values that
	 * getViewHolder switches on, so each must stay unique.
	 */
	public static class ViewType {
		public static final int TITLE_OVER_PHOTO = 0;
		public static final int TITLE_BELOW_PHOTO = 1;
		public static final int THUMBNAIL_ON_RIGHT = 2;
		public static final int THUMBNAIL_ON_RIGHT_WITH_BODY = 3;
		public static final int THUMBNAIL_ON_LEFT = 4;
		public static final int THUMBNAIL_ON_LEFT_WITH_BODY = 5;
		public static final int PHOTO_ONLY = 6;
		public static final int TEXT_ONLY = 7;
		public static final int TEXT_ONLY_WITH_BODY = 8;
		public static final int TEXT_ONLY_TALL_WITH_BODY = 9;
		public static final int TEXT_ONLY_UNDERLINED_WITH_DETAILS = 10;
		public static final int TALL_WITH_BODY = 11;
		public static final int TITLE_OVER_PHOTO_UNDERLINED = 12;
		public static final int TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS = 13;
		public static final int SQUARISH_WITH_TITLE_ABOVE = 14;
		public static final int SQUARISH_WITH_TITLE_BELOW = 15;
		public static final int BODY_BELOW_PHOTO = 16;
		/**
		 * These three types have no layout string; getView inflates their layouts directly instead
		 * of going through getString.
		 */
		public static final int LOAD_MORE_VIEW = 17;
		public static final int NO_MORE_ITEMS_INFO_VIEW = 18;
		public static final int SEARCH_ONLINE_VIEW = 19;
		public static final int TEXT_ONLY_WITH_BODY_UNDERLINED = 20;

		/**
		 * Each string, with hyphens changed to underscores, must match a layout resource name,
		 * because getLayout looks layouts up by that converted name.
		 */
		public static final String DEF_TITLE_OVER_PHOTO = "title-over-photo";
		public static final String DEF_TITLE_BELOW_PHOTO = "title-below-photo";
		public static final String DEF_TITLE_OVER_PHOTO_UNDERLINED = "title-over-photo-underlined";
		public static final String DEF_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS = "title-over-photo-underlined-with-details";
		public static final String DEF_THUMBNAIL_ON_LEFT_WITH_BODY = "thumbnail-on-left-with-body";
		public static final String DEF_THUMBNAIL_ON_RIGHT_WITH_BODY = "thumbnail-on-right-with-body";
		public static final String DEF_THUMBNAIL_ON_LEFT = "thumbnail-on-left";
		public static final String DEF_THUMBNAIL_ON_RIGHT = "thumbnail-on-right";
		public static final String DEF_PHOTO_ONLY = "photo-only";
		public static final String DEF_TEXT_ONLY = "text-only";
		public static final String DEF_TEXT_ONLY_WITH_BODY = "text-only-with-body";
		public static final String DEF_TEXT_ONLY_WITH_BODY_UNDERLINED = "text-only-with-body-underlined";
		public static final String DEF_TEXT_ONLY_TALL_WITH_BODY = "text-only-tall-with-body";
		public static final String DEF_TEXT_ONLY_UNDERLINED_WITH_DETAILS = "text-only-underlined-with-details";
		public static final String DEF_TALL_WITH_BODY = "tall-with-body";
		public static final String DEF_SQUARISH_WITH_TITLE_ABOVE = "squarish-with-title-above";
		public static final String DEF_SQUARISH_WITH_TITLE_BELOW = "squarish-with-title-below";
		public static final String DEF_BODY_BELOW_PHOTO = "body-below-photo";

		/**
		 * Calling equals on the constant means a null argument matches nothing and falls through
		 * to -1 instead of throwing.
		 */
		public static int viewType(String cssLayoutString) {
			if (DEF_TITLE_OVER_PHOTO.equals(cssLayoutString))
				return TITLE_OVER_PHOTO;
			else if (DEF_TITLE_BELOW_PHOTO.equals(cssLayoutString))
				return TITLE_BELOW_PHOTO;
			else if (DEF_THUMBNAIL_ON_RIGHT.equals(cssLayoutString))
				return THUMBNAIL_ON_RIGHT;
			else if (DEF_THUMBNAIL_ON_RIGHT_WITH_BODY.equals(cssLayoutString))
				return THUMBNAIL_ON_RIGHT_WITH_BODY;
			else if (DEF_THUMBNAIL_ON_LEFT.equals(cssLayoutString))
				return THUMBNAIL_ON_LEFT;
			else if (DEF_THUMBNAIL_ON_LEFT_WITH_BODY.equals(cssLayoutString))
				return THUMBNAIL_ON_LEFT_WITH_BODY;
			else if (DEF_PHOTO_ONLY.equals(cssLayoutString))
				return PHOTO_ONLY;
			else if (DEF_TEXT_ONLY.equals(cssLayoutString))
				return TEXT_ONLY;
			else if (DEF_TEXT_ONLY_WITH_BODY.equals(cssLayoutString))
				return TEXT_ONLY_WITH_BODY;
			else if (DEF_TEXT_ONLY_TALL_WITH_BODY.equals(cssLayoutString))
				return TEXT_ONLY_TALL_WITH_BODY;
			else if (DEF_TEXT_ONLY_UNDERLINED_WITH_DETAILS.equals(cssLayoutString))
				return TEXT_ONLY_UNDERLINED_WITH_DETAILS;
			else if (DEF_TALL_WITH_BODY.equals(cssLayoutString))
				return TALL_WITH_BODY;
			else if (DEF_TITLE_OVER_PHOTO_UNDERLINED.equals(cssLayoutString))
				return TITLE_OVER_PHOTO_UNDERLINED;
			else if (DEF_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS.equals(cssLayoutString))
				return TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS;
			else if (DEF_SQUARISH_WITH_TITLE_ABOVE.equals(cssLayoutString))
				return SQUARISH_WITH_TITLE_ABOVE;
			else if (DEF_SQUARISH_WITH_TITLE_BELOW.equals(cssLayoutString))
				return SQUARISH_WITH_TITLE_BELOW;
			else if (DEF_BODY_BELOW_PHOTO.equals(cssLayoutString))
				return BODY_BELOW_PHOTO;
			else if (DEF_TEXT_ONLY_WITH_BODY_UNDERLINED.equals(cssLayoutString))
				return TEXT_ONLY_WITH_BODY_UNDERLINED;

			// Unknown layout strings give -1, which getViewHolder does not list as a case, so its
			// default branch builds a text-only cell.
			return -1;
		}

		/**
		 * This is not an exact inverse of viewType, because several types share one layout:
		 * viewType("thumbnail-on-right-with-body") gives 3, but getString(3) gives
		 * "thumbnail-on-right".
		 */
		public static String getString(int viewType) {
			switch (viewType) {
			case TITLE_OVER_PHOTO:
				return DEF_TITLE_OVER_PHOTO;
			case TITLE_BELOW_PHOTO:
				return DEF_TITLE_BELOW_PHOTO;
			case THUMBNAIL_ON_RIGHT:
			case THUMBNAIL_ON_RIGHT_WITH_BODY:
				return DEF_THUMBNAIL_ON_RIGHT;
			case THUMBNAIL_ON_LEFT_WITH_BODY:
			case THUMBNAIL_ON_LEFT:
				return DEF_THUMBNAIL_ON_LEFT;
			case PHOTO_ONLY:
				return DEF_PHOTO_ONLY;
			case TEXT_ONLY_WITH_BODY:
				return DEF_TEXT_ONLY_WITH_BODY;
			case TEXT_ONLY_WITH_BODY_UNDERLINED:
				return DEF_TEXT_ONLY_WITH_BODY_UNDERLINED;
			case TEXT_ONLY_TALL_WITH_BODY:
				return DEF_TEXT_ONLY_TALL_WITH_BODY;
			case TALL_WITH_BODY:
				return DEF_TALL_WITH_BODY;
			case TEXT_ONLY_UNDERLINED_WITH_DETAILS:
				return DEF_TEXT_ONLY_UNDERLINED_WITH_DETAILS;
			case TEXT_ONLY:
			// The search-online type reuses the text-only name, though getView inflates its own
			// layout before it would ever ask for this name.
			case SEARCH_ONLINE_VIEW:
				return DEF_TEXT_ONLY;
			case TITLE_OVER_PHOTO_UNDERLINED:
				return DEF_TITLE_OVER_PHOTO_UNDERLINED;
			case TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS:
				return DEF_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS;
			case SQUARISH_WITH_TITLE_ABOVE:
				return DEF_SQUARISH_WITH_TITLE_ABOVE;
			case SQUARISH_WITH_TITLE_BELOW:
				return DEF_SQUARISH_WITH_TITLE_BELOW;
			case BODY_BELOW_PHOTO:
				return DEF_BODY_BELOW_PHOTO;
			// LOAD_MORE_VIEW, NO_MORE_ITEMS_INFO_VIEW and -1 all reach this branch and get null.
			default:
				return null;
			}
		}
	}

	/**
	 * isVertical is an out-parameter that needs at least one slot; it is only ever set to true, so
	 * the caller must set it to false first.
	 */
	public static String getCellImageURL(Object item, int width, int height, boolean[] isVertical) {
		MediaItem mediaItem = null;
		String imageUrl = null;
		// A null item, an item that is neither a ContentItem nor a MediaItem, or a ContentItem
		// with no thumbnail media all return null.
		if (item != null) {
			if (item instanceof ContentItem) {
				mediaItem = VerveUtils.getMediaItemWithThumbUrl((ContentItem) item);
			} else if (item instanceof MediaItem) {
				mediaItem = (MediaItem) item;
			}
			if (mediaItem != null) {
				// Only a strictly taller image counts as vertical; a square 500x500 image takes
				// the landscape branch.
				if (mediaItem.getHeight() > mediaItem.getWidth()) {
					isVertical[0] = true;
					// For a portrait image only the height is requested, with width 0 and false as
					// the last argument, so a 600x900 image is sized by the cell height alone.
					imageUrl = VerveUtils.getThumbUrl(mediaItem, 0, height, false);
				} else {
					imageUrl = VerveUtils.getThumbUrl(mediaItem, width, height, true);
				}
			}
		}
		return imageUrl;
	}

	/**
	 * Items that are neither ContentItem nor MediaItem keep the empty body, so an empty string is
	 * returned.
	 */
	public static String getBodyText(Object itemIn, PatternViewsHandler.CellSpecs cellSpecs, int maxChars) {
		String body = "";
		if (itemIn instanceof ContentItem) {
			body = ((ContentItem) itemIn).getPlainBody();
		} else if (itemIn instanceof MediaItem) {
			body = ((MediaItem) itemIn).getCaption();
		}

		String result = "";
		if (!cellSpecs.hasImage) {
			result = body.substring(0, Math.min(maxChars, body.length()));
		} else {
			// Calculate ratio of item width to image size and limit body
			// length based on that
			int ratio = (int) (cellSpecs.width / (double) cellSpecs.imageWidth);
			// Math.min keeps the end index within the body, so a short body is returned whole.
			result = body.substring(0, Math.min(maxChars / ratio, body.length()));
		}
		return result;
	}

	/**
	 * Android resource names cannot contain hyphens, so "title-over-photo" becomes
	 * "title_over_photo"; null or empty input is returned unchanged.
	 */
	private static String getLayoutName(String cssLayoutString) {
		if(!TextUtils.isEmpty(cssLayoutString)){
			return cssLayoutString.replace("-", "_");
		}
		return cssLayoutString;
		
	}

	/**
	 * Returns the layout resource id for a layout string; the id stays -1 only when the lookup
	 * throws, and the exception is logged instead of passed on.
	 */
	public static int getLayout(Context context, String cssLayoutString) {
		int identifier = -1;
		try {
			// Resources.getIdentifier returns 0 rather than throwing when no layout has that name,
			// so callers can get 0 as well as -1.
			identifier = context.getResources().getIdentifier(getLayoutName(cssLayoutString), "layout",
					context.getPackageName());
		} catch (Exception e) {
			VerveApplication.getInstance().getEventLogger()
					.logErrorContent("PatternViewHolderHelper-getLayout", "Configured css Layout is not supported: " + e.getMessage());
		}
		return identifier;
	}

	/**
	 * The inflated view is not attached to parent (attachToRoot is false), which list adapters
	 * need because the list attaches the view itself.
	 */
	private static View getView(ViewGroup parent, int viewType) {
		View view;
		Context context = parent.getContext();
		if (viewType == ViewType.SEARCH_ONLINE_VIEW) {
			view = LayoutInflater.from(context).inflate(R.layout.search_online_item, parent, false);
		} else if (viewType == ViewType.LOAD_MORE_VIEW || viewType == ViewType.NO_MORE_ITEMS_INFO_VIEW) {
			view = LayoutInflater.from(context).inflate(R.layout.pattern_info_view, parent, false);
		} else {
			// A type without a layout name (an unknown cell type) inflates the text-only layout
			// rather than layout -1; getViewHolder then gives it the text-only holder.
			String layoutName = ViewType.getString(viewType);
			view = LayoutInflater.from(context).inflate(getLayout(context, layoutName != null ? layoutName : ViewType.DEF_TEXT_ONLY), parent,
					false);
		}
		return view;
	}

	/**
	 * getView runs first, so every holder wraps a view already inflated for its type.
	 */
	public static VerveViewHolder getViewHolder(ViewGroup parent, int viewType) {
		VerveViewHolder holder;
		View view = getView(parent, viewType);
		switch (viewType) {
		case ViewType.TITLE_OVER_PHOTO:
			holder = new TitleOverPhotoViewHolder(view);
			break;
		case ViewType.TITLE_BELOW_PHOTO:
			holder = new TitleBelowPhotoViewHolder(view);
			break;
		// Left and right thumbnail variants share one holder class, so any difference between them
		// has to come from the layouts.
		case ViewType.THUMBNAIL_ON_LEFT_WITH_BODY:
		case ViewType.THUMBNAIL_ON_RIGHT_WITH_BODY:
			holder = new ThumbnailWithBodyViewHolder(view);
			break;
		case ViewType.THUMBNAIL_ON_LEFT:
		case ViewType.THUMBNAIL_ON_RIGHT:
			holder = new ThumbnailViewHolder(view);
			break;
		case ViewType.PHOTO_ONLY:
			holder = new PhotoOnlyViewHolder(view);
			break;
		case ViewType.TEXT_ONLY:
			holder = new TextOnlyViewHolder(view);
			break;
		case ViewType.TEXT_ONLY_WITH_BODY:
			holder = new TextOnlyWithBodyViewHolder(view);
			break;
		case ViewType.TEXT_ONLY_WITH_BODY_UNDERLINED:
			holder = new TextOnlyWithBodyUnderlinedViewHolder(view);
			break;
		case ViewType.TEXT_ONLY_TALL_WITH_BODY:
			holder = new TextOnlyTallWithBodyViewHolder(view);
			break;
		case ViewType.TALL_WITH_BODY:
			holder = new TallWithBodyViewHolder(view);
			break;
		// The text-only details type shares a holder with the photo details type while keeping its
		// own text-only layout.
		case ViewType.TEXT_ONLY_UNDERLINED_WITH_DETAILS:
		case ViewType.TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS:
			holder = new TitleOverPhotoUnderlinedDetailsViewHolder(view);
			break;
		case ViewType.TITLE_OVER_PHOTO_UNDERLINED:
			holder = new TitleOverPhotoViewUnderlinedHolder(view);
			break;
		case ViewType.SQUARISH_WITH_TITLE_ABOVE:
		case ViewType.SQUARISH_WITH_TITLE_BELOW:
			holder = new SquarishWithTitleViewHolder(view);
			break;
		case ViewType.BODY_BELOW_PHOTO:
			holder = new BodyBelowPhotoViewHolder(view);
			break;
		case ViewType.NO_MORE_ITEMS_INFO_VIEW:
		case ViewType.LOAD_MORE_VIEW:
			holder = new InfoItemViewHolder(view);
			break;
		case ViewType.SEARCH_ONLINE_VIEW:
			holder = new SearchOnlineViewHolder(view);
			break;
		// Unknown types, such as the -1 from viewType, log a warning and inflate the text-only
		// layout, replacing the view getView returned.
		default:
			Logger.logWarning("invalid View holder type, defaulting to text only");
			view = LayoutInflater.from(parent.getContext()).inflate(
					getLayout(parent.getContext(), ViewType.DEF_TEXT_ONLY), parent, false);
			holder = new TextOnlyViewHolder(view);
			break;
		}
		return holder;
	}

	private static void initCornerBadge(VerveViewHolder holder) {
	}

	/**
	 * item must be non-null, since isSaved is called on it right away; each call replaces the
	 * click listeners left by an earlier call on the same views.
	 */
	public static void initViewActions(final ContentItem item, final DisplayBlock displayBlock, final View save, final View unSave,
			final View share, final VerveFragmentActivity activity) {
		// Exactly one of save and unsave is visible at a time, chosen from the item's current
		// saved state.
		if (item.isSaved()) {
			unSave.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);
		} else {
			unSave.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
		}
		// The listeners capture this item and block, so a view reused for another item needs this
		// method called again to point them at the new item.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same save and unsave views are passed on so the click handler can switch
				// which of them is visible.
				DetailsActivity.onSaveItemClicked(item, displayBlock, save, unSave);
			}
		});
		unSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailsActivity.onRemoveItemClicked(item, displayBlock, save, unSave);
			}
		});
		// The share view is shown and made clickable only when DetailsActivity allows sharing for
		// this item.
		if (DetailsActivity.isShareActionVisible(item)) {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// activity is read only when the user taps share, to supply the fragment
					// manager the share flow uses.
					ShareManager.getInstance().share(activity.getSupportFragmentManager(), displayBlock, item);
				}
			});
		} else {
			share.setVisibility(View.GONE);
			// The listener is removed so a hidden share view keeps no handler tied to an item it
			// showed earlier.
			share.setOnClickListener(null);
		}
	}

}
