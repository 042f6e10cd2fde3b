/*
 * Binds a text-only story cell: title, publication date, news badge and corner badge, with no
 * photo. init fills the texts from a ContentItem, or uses a MediaItem caption as the title, then
 * sizes the whole cell from the cell specs, applies the text-only CSS and finally the corner
 * badge.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsBadgeFactory;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;

public class TextOnlyViewHolder extends VerveViewHolder
{
	protected StaticTextView title;

	protected CssTextView date;

	protected RelativeLayout badgePlaceholder;

	protected CssViewTypeRelativeLayout viewTypeParent;

	public TextOnlyViewHolder(View itemView)
	{
		super(itemView);
		title = (StaticTextView) itemView.findViewById(R.id.textNews);
		date = (CssTextView) itemView.findViewById(R.id.textNewsDate);
		badgePlaceholder = (RelativeLayout) itemView.findViewById(R.id.badgePlaceholder);
		viewTypeParent = (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
	}

	@Override
	public boolean isClickable()
	{
		return true;
	}

	public void init(final Object itemIn, PatternViewsHandler.CellSpecs cellSpecs, final boolean showNewsPubDate)
	{
		// Stays null for a MediaItem or any other input, so applyCornerBadge then gets null and no
		// news badge is set.
		ContentItem contentItem = null;

		if (itemIn instanceof ContentItem)
		{
			contentItem = (ContentItem) itemIn;

			title.setText(contentItem.getTitle());
			date.setText(showNewsPubDate ? VerveUtils.formatNewsPubDate(contentItem.getPubDate()) : "");
			// The date view is shown only when showNewsPubDate is true and collapsed otherwise.
			date.setVisibility(showNewsPubDate ? View.VISIBLE : View.GONE);
			date.setText(VerveUtils.formatNewsPubDate(contentItem.getPubDate()));
			NewsBadgeFactory.setBadge(contentItem, badgePlaceholder, false);
		}
		else if (itemIn instanceof MediaItem)
		{
			// Media items only supply a caption, shown in the title slot.
			MediaItem item = (MediaItem) itemIn;
			title.setText(item.getCaption());
		}

		// Resizes the item view to the cell size given by the pattern layout.
		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		layoutParams.width = cellSpecs.width;
		layoutParams.height = cellSpecs.height;
		itemView.setLayoutParams(layoutParams);

		// CSS runs before the corner badge so the badge is applied to the already styled
		// viewTypeParent.
		applyCss();

		handler.applyCornerBadge(viewTypeParent, contentItem);
	}

	@Override
	protected void applyCss()
	{
		handler.applyTextOnly(viewTypeParent, title, date);
	}
}
