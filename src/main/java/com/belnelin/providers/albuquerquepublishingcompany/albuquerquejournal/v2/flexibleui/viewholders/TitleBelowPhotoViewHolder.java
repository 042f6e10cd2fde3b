package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;

public class TitleBelowPhotoViewHolder extends TitlePhotoBaseViewHolder {
	public TitleBelowPhotoViewHolder(View itemView) {
		super(itemView);
	}

	public void init(Object item, PatternViewsHandler.CellSpecs cellSpecs, boolean showGalleryOverlay, boolean showVideoOverlay, boolean showNewsPubDate, boolean isGallery) {
		super.init(item, cellSpecs, showGalleryOverlay, showVideoOverlay, showNewsPubDate);

		// This runs after the base init, so it overrides the date visibility set there. The title
		// is shown again otherwise, since a recycled holder may have hidden it.
		if (isGallery) {
			title.setVisibility(View.GONE);
			date.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing, so the cell keeps the size given by its layout.
	 */
	@Override
	protected void initWidthAndHeight(PatternViewsHandler.CellSpecs cellSpecs) {
	}

	@Override
	protected void initImageWidthAndHeight(PatternViewsHandler.CellSpecs cellSpecs) {
		image.getLayoutParams().width = cellSpecs.imageWidth;
		image.getLayoutParams().height = cellSpecs.imageHeight;
	}
}
