/*
 * Binds the trailing search cell that offers to continue the search online. For a ContentItem,
 * init puts the search label in the title slot and the continue-searching prompt in the date slot;
 * any other item leaves both texts as they are. It then sizes the whole cell from the cell specs
 * and styles it through applyCss.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSStyleSheet;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;
import com.garrotor.capi.ContentItem;

public class SearchOnlineViewHolder extends VerveViewHolder
{
	protected StaticTextView title;

	protected CssTextView date;

	protected RelativeLayout badgePlaceholder;

	protected CssViewTypeRelativeLayout viewTypeParent;

	public SearchOnlineViewHolder(View itemView)
	{
		super(itemView);

		title = (StaticTextView) itemView.findViewById(R.id.textNews);
		date = (CssTextView) itemView.findViewById(R.id.textNewsDate);
		viewTypeParent = (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
	}

	@Override
	public boolean isClickable()
	{
		return true;
	}

	public void init(final Object itemIn, final PatternViewsHandler.CellSpecs cellSpecs)
	{
		if (itemIn instanceof ContentItem)
		{
			title.setText(title.getContext().getString(R.string.search));
			date.setText(R.string.continue_searching_online_);
			date.setVisibility(View.VISIBLE);
		}

		// Sizes itemView itself, not an inner image, since this cell has no photo.
		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		layoutParams.width = cellSpecs.width;
		layoutParams.height = cellSpecs.height;
		itemView.setLayoutParams(layoutParams);

		applyCss();
	}

	@Override
	protected void applyCss()
	{
		CSSStyleSheet styleSheet = handler.getStyleSheet();

		// Without a loaded stylesheet no rules are built, so neither background nor text colours
		// change.
		if (styleSheet != null)
		{
			CSSRules.Builder builder =
					new CSSRules.Builder(styleSheet, handler.getCurrentPatternViewsHandler().getCurrentSectionCssAttrs());
			// Narrows the rule lookup to the section screen, the collection-cell view and the
			// element recorded on viewTypeParent.
			builder.addScreen("section")
				   .addView("collection-cell")
				   .addElement(viewTypeParent.getElement());

			CSSRules rules = builder.build(title.getContext().getApplicationContext());

			viewTypeParent.applyCSSRules(rules);

			Integer background = rules.getBackgroundColor();

			// Title and date both switch to white on a dark background and to black on a light
			// one, so the text stays readable on whatever background the rules set; with no
			// background colour both keep their current colour.
			if (background != null)
			{
				if (VerveUtils.isColorDark(background))
				{
					title.setTextColor(Color.WHITE);
					date.setTextColor(Color.WHITE);
				}
				else
				{
					title.setTextColor(Color.BLACK);
					date.setTextColor(Color.BLACK);
				}
			}
		}
	}
}
