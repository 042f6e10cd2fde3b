package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;

/**
 * Title over the photo. Both the whole cell and the image take their size from the CellSpecs.
 */
public class TitleOverPhotoViewHolder extends TitlePhotoBaseViewHolder {
	public TitleOverPhotoViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * The base init calls this only when binding a ContentItem.
	 */
	@Override
	protected void initWidthAndHeight(PatternViewsHandler.CellSpecs pager) {
		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		layoutParams.width = pager.width;
		layoutParams.height = pager.height;
		itemView.setLayoutParams(layoutParams);
	}

	@Override
	protected void initImageWidthAndHeight(PatternViewsHandler.CellSpecs pager) {
		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
		layoutParams.width = pager.imageWidth;
		layoutParams.height = pager.imageHeight;
		image.setLayoutParams(layoutParams);
	}
}
