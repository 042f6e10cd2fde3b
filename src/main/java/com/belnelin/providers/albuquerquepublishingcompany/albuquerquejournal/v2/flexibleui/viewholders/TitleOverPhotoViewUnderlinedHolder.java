/*
 * Adds an underline view to the title-over-photo cell, styled by an extra CSS pass after the base
 * styling. Before each bind it gives the title-and-date strip a translucent black background.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssView;

public class TitleOverPhotoViewUnderlinedHolder extends TitleOverPhotoViewHolder {
	private CssView underineLine;
	private View titleAndDateParent;

	public TitleOverPhotoViewUnderlinedHolder(View itemView) {
		super(itemView);
		titleAndDateParent = itemView.findViewById(R.id.title_and_date);
		underineLine = (CssView) itemView.findViewById(R.id.underineLine);
	}

	public void init(Object item, PatternViewsHandler.CellSpecs cellSpecs, boolean showGalleryOverlay,
					 boolean showVideoOverlay, boolean showNewsPubDate) {
		// 0x99000000 is ARGB black with alpha 0x99, about 60% opaque. It is set before the base
		// init, and the CSS pass inside that init runs afterwards.
		titleAndDateParent.setBackgroundColor(0x99000000);
		super.init(item, cellSpecs, showGalleryOverlay, showVideoOverlay, showNewsPubDate);
	}

	@Override
	protected void applyCss() {
		super.applyCss();
		// Reaches the handler through the same application getter that sets the inherited handler
		// field.
		VerveApplication.getInstance().getFlexibleUiHandler().applyUnderline(viewTypeParent, underineLine);
	}
}
