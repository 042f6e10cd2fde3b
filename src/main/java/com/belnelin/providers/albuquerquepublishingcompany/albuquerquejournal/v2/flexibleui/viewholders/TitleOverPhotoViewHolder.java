/*
 * Fills the two sizing hooks of the title-photo base cell. The whole cell takes the CellSpecs
 * width and height, and the image takes the CellSpecs image size.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;

public class TitleOverPhotoViewHolder extends TitlePhotoBaseViewHolder {
	public TitleOverPhotoViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	protected void initWidthAndHeight(PatternViewsHandler.CellSpecs cellSpecs) {
		// The base init calls this only for ContentItem input, so other items keep the cell's
		// previous size.
		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		layoutParams.width = cellSpecs.width;
		layoutParams.height = cellSpecs.height;
		itemView.setLayoutParams(layoutParams);
	}

	@Override
	protected void initImageWidthAndHeight(PatternViewsHandler.CellSpecs cellSpecs) {
		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
		layoutParams.width = cellSpecs.imageWidth;
		layoutParams.height = cellSpecs.imageHeight;
		image.setLayoutParams(layoutParams);
	}
}
