/*
 * Extends the text-only list cell with a body text view, filled from the item's plain body and
 * styled by an extra body-only CSS pass after the inherited styling. Cells of this type always
 * report themselves clickable.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.garrotor.capi.ContentItem;

public class TextOnlyWithBodyViewHolder extends TextOnlyViewHolder {
	protected StaticTextView body;

	public TextOnlyWithBodyViewHolder(View itemView) {
		super(itemView);

		body = (StaticTextView) itemView.findViewById(R.id.body);
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	/**
	 * Runs the inherited setup first, then sets the body text, so a recycled holder does not keep
	 * the previous item's body.
	 */
	public void init(ContentItem item, PatternViewsHandler.CellSpecs cellSpecs, boolean showNewsPubDate) {
		super.init(item, cellSpecs, showNewsPubDate);
		body.setText(item.getPlainBody());
	}

	protected void applyCss() {
		super.applyCss();
		handler.applyBodyOnly(viewTypeParent, body);
	}
}
