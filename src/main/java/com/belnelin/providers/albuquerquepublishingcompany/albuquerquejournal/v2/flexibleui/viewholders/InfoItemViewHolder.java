/*
 * Shows a status row at the end of a list: either a loading message or a no-more-items message,
 * chosen by init. init sets the text and then runs applyCss, which reads the current section's
 * background colour from the stylesheet and picks white or black text to contrast with it.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.graphics.Color;
import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;

public class InfoItemViewHolder extends VerveViewHolder
{
	public static final String TAG = "InfoItem";

	private CssTextView infoText;

	public InfoItemViewHolder(View itemView)
	{
		super(itemView);

		itemView.setTag(TAG);

		setIsRecyclable(false);

		infoText = (CssTextView) itemView.findViewById(R.id.infoText);
	}

	public void init(boolean isNoMoreItems)
	{
		infoText.setText(itemView.getContext().getString(isNoMoreItems ? R.string.info_view_no_more_items : R.string.info_view_loading));

		applyCss();
	}

	@Override
	public boolean isClickable() { return false; }

	@Override
	protected void applyCss()
	{
		CSSRules rules = new CSSRules.Builder(handler.getStyleSheet(),
											  handler.getCurrentPatternViewsHandler()
													 .getCurrentSectionCssAttrs())
				.addScreen("section")
				.build(infoText.getContext().getApplicationContext());

		Integer background = rules.getBackgroundColor();

		// When the section rules give no background colour, the text colour is left as it is;
		// otherwise a dark background gets white text and a light one black.
		if (background != null)
		{
			if (VerveUtils.isColorDark(background))
			{
				infoText.setTextColor(Color.WHITE);
			}
			else
			{
				infoText.setTextColor(Color.BLACK);
			}
		}
	}
}
