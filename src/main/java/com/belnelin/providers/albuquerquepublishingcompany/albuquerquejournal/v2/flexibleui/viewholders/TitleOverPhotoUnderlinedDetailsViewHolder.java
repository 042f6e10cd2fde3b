/*
 * Extends the title-over-photo cell with an underlined author line and a line view, both styled by
 * an extra CSS pass. The author line shows the creator for ContentItem input and the caption for
 * MediaItem input. The video overlay is pinned to the left at construction. The base class only
 * moves TOP|RIGHT overlays below the corner badge, so that adjustment does not apply to this
 * overlay.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssView;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;

public class TitleOverPhotoUnderlinedDetailsViewHolder extends TitleOverPhotoViewHolder {
	private CssTextView author;
	private CssView underlineLine;

	public TitleOverPhotoUnderlinedDetailsViewHolder(View itemView) {
		super(itemView);

		if (videoOverlay != null) {
			FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) videoOverlay.getLayoutParams();
			// Gravity.NO_GRAVITY is zero, so this sets the gravity to LEFT alone and drops any
			// vertical gravity the layout had.
			videoLayoutParams.gravity = Gravity.NO_GRAVITY | Gravity.LEFT;
			videoOverlay.setLayoutParams(videoLayoutParams);
		}

		author = (CssTextView) itemView.findViewById(R.id.author);
		underlineLine = (CssView) itemView.findViewById(R.id.underineLine);
	}

	public void init(Object item, PatternViewsHandler.CellSpecs cellSpecs, boolean showGalleryOverlay,
					 boolean showVideoOverlay, boolean showNewsPubDate) {
		super.init(item, cellSpecs, showGalleryOverlay, showVideoOverlay, showNewsPubDate);

		// Items of any other type keep the author text from an earlier bind.
		if (item instanceof ContentItem) {
			// set the author
			author.setText(((ContentItem) item).getCreator());
		} else if (item instanceof MediaItem) {
			author.setText(((MediaItem) item).getCaption());
		}

		// no matter what, we want the underlying underline
		author.setPaintFlags(author.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// without an image, give the parent view a white background
		if (image == null) {
			// Only layouts that have no image view reach this line.
			viewTypeParent.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	protected void applyCss() {
		super.applyCss();
		// Runs after the base styling, which the base init triggers, so this pass is applied on
		// top of it.
		handler.applyTitleOverPhotoUnderlinedWithDetails(viewTypeParent, author, date, underlineLine);
	}
}
