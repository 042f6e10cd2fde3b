/*
 * Adds a body text view to the thumbnail cell, inflated from a stub, and switches the cell's CSS
 * classes to the with-body form of the left or right thumbnail layout. initWithBody binds the base
 * cell and then sets the body. The overridden applyCss runs inside the base init, so the body is
 * styled during that call.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewStub;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;

import java.util.Set;

public class ThumbnailWithBodyViewHolder extends ThumbnailViewHolder {
	public StaticTextView body;

	public ThumbnailWithBodyViewHolder(View itemView) {
		super(itemView);
		ViewStub bodyStub = (ViewStub) itemView.findViewById(R.id.bodyStub);
		// A ViewStub can be inflated only once, so this happens here in the constructor rather
		// than on each bind.
		View parent = bodyStub.inflate();
		body = (StaticTextView) parent.findViewById(R.id.body);

		if (IS_TABLET) {
			body.setMaxLines(4);
		}

		final Set<String> classes = viewTypeParent.getElement().getClasses();

		// A cell with neither class keeps its original element unchanged.
		if (classes.contains("thumbnail-on-left")) {
			viewTypeParent.setElement(CSSElement.createWithClassesToParse("view", "collection-cell thumbnail-on-left-with-body light"));
		} else if (classes.contains("thumbnail-on-right")) {
			viewTypeParent.setElement(CSSElement.createWithClassesToParse("view", "collection-cell thumbnail-on-right-with-body light"));
		}
	}

	public void initWithBody(Object item, PatternViewsHandler.CellSpecs cellSpecs, String bodyPopulated,
					 boolean showGalleryOverlay, boolean showVideoOverlay, boolean showNewsPubDate) {
		super.init(item, cellSpecs, showGalleryOverlay, showVideoOverlay, showNewsPubDate);

		// Items of any other type leave the body text from an earlier bind.
		if (item instanceof ContentItem) {
			body.setText(bodyPopulated);
		} else if (item instanceof MediaItem) {
			body.setText(((MediaItem) item).getCaption());
		}
	}

	protected void applyCss() {
		super.applyCss();
		handler.applyBodyOnly(viewTypeParent, body);
	}
}
