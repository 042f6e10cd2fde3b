/*
 * Extends the squarish card with a plain-text body. init fills the body before running the
 * squarish init, and applyCss adds the body styling after the squarish styling.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

public class TallWithBodyViewHolder extends SquarishWithTitleViewHolder
{
	private StaticTextView body;


	public TallWithBodyViewHolder(View itemView)
	{
		super(itemView);

		body = (StaticTextView) itemView.findViewById(R.id.body);
	}

	@Override
	public void init(final ContentItem item, final DisplayBlock displayBlock, final PatternViewsHandler.CellSpecs cellSpecs,
					 final boolean showGalleryOverlay, final boolean showVideoOverlay, final boolean showNewsPubDate, final VerveFragmentActivity activity)
	{
		// Set before super.init, so any measuring or styling that init triggers already sees the
		// final body text.
		body.setText(item.getPlainBody());
		super.init(item, displayBlock, cellSpecs, showGalleryOverlay, showVideoOverlay, showNewsPubDate, activity);
	}

	@Override
	protected void applyCss()
	{
		super.applyCss();
		// Styles the body within the same viewTypeParent as the rest of the card.
		handler.applyBodyOnly(viewTypeParent, body);
	}

}
