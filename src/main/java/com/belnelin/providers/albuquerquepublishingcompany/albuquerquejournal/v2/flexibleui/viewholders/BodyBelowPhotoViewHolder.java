/*
 * Binds a ContentItem or MediaItem into a cell whose body text sits under the photo, on top of the
 * title-below-photo binding from the parent. The parent's init runs first, then this class fills
 * the body and hides title and date for gallery and media cells; applyCss layers body styling onto
 * the parent's styling.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;

public class BodyBelowPhotoViewHolder extends TitleBelowPhotoViewHolder {

	private StaticTextView body;

	public BodyBelowPhotoViewHolder(View itemView) {
		super(itemView);
		this.body = (StaticTextView) itemView.findViewById(R.id.body);
		// Tags the layout root with these classes so the stylesheet can match rules for this cell
		// type.
		viewTypeParent.setElement(CSSElement.createWithClassesToParse("view", "collection-cell body-below-photo light"));
	}

	@Override
	public void init(final Object itemIn, final PatternViewsHandler.CellSpecs cellSpecs, final boolean showGalleryOverlay,
					 final boolean showVideoOverlay, final boolean showNewsPubDate, final boolean isGallery) {
		super.init(itemIn, cellSpecs, showGalleryOverlay, showVideoOverlay, showNewsPubDate);

		// Any other item type keeps only what the parent bound, and isGallery has no effect
		// outside the ContentItem branch.
		if (itemIn instanceof ContentItem) {
			body.setText(((ContentItem) itemIn).getPlainBody());
			if (isGallery) {
				body.setMaxLines(2);
				title.setVisibility(View.GONE);
				date.setVisibility(View.GONE);
			}
		}
		else if (itemIn instanceof MediaItem) {
			title.setVisibility(View.GONE);
			date.setVisibility(View.GONE);
			body.setText(((MediaItem) itemIn).getCaption());
		}
	}

	@Override
	protected void applyCss() {

		super.applyCss();
		handler.applyBodyOnly(viewTypeParent,  body);
	}
}
