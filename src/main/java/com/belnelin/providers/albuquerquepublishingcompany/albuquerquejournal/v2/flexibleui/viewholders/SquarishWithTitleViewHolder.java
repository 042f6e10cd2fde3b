/*
 * Binds a squarish story card with a header, photo, footer, author line and save, unsave and share
 * buttons, built on the title-over-photo binding. init fills the author, wires the buttons to the
 * item and display block, then hands off to the parent init. The two overridden size hooks change
 * the parent's sizing: when the cell has a fixed height the photo is shrunk so header, footer and
 * photo fit inside it.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewHolderHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

public class SquarishWithTitleViewHolder extends TitleOverPhotoViewHolder
{

	private View save;
	private View unSave;
	private View share;
	private CssTextView author;
	private View header;
	private View footer;
	private FrameLayout photoParent;

	public SquarishWithTitleViewHolder(View itemView)
	{
		super(itemView);

		save = itemView.findViewById(R.id.btn_save);
		unSave = itemView.findViewById(R.id.btn_unsave);
		share = itemView.findViewById(R.id.btn_share);

		author = (CssTextView) itemView.findViewById(R.id.author);

		header = itemView.findViewById(R.id.header);
		footer = itemView.findViewById(R.id.footer);
		photoParent = (FrameLayout) itemView.findViewById(R.id.photoParent);

	}

	public void init(final ContentItem item, final DisplayBlock displayBlock, final PatternViewsHandler.CellSpecs cellSpecs,
					 final boolean showGalleryOverlay, final boolean showVideoOverlay, final boolean showNewsPubDate, final VerveFragmentActivity activity)
	{
		author.setText(item.getCreator());
		header = itemView.findViewById(R.id.header);
		footer = itemView.findViewById(R.id.footer);

		PatternViewHolderHelper.initViewActions(item, displayBlock, save, unSave, share, activity);

		super.init(item, cellSpecs, showGalleryOverlay, showVideoOverlay, showNewsPubDate);

	}

	@Override
	protected void applyCss()
	{
		handler.applySquarish(viewTypeParent, photoParent, title, date, author, image, videoOverlay,  galleryOverlay);
	}

	@Override
	protected void initWidthAndHeight(PatternViewsHandler.CellSpecs cellSpecs)
	{
		// Without isCellHeight the item keeps the size its layout gives it.
		if (cellSpecs.isCellHeight)
		{
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			params.width = cellSpecs.width;
			params.height = cellSpecs.height;
			itemView.setLayoutParams(params);
		}
	}

	@Override
	protected void initImageWidthAndHeight(PatternViewsHandler.CellSpecs cellSpecs)
	{
		if (cellSpecs.isCellHeight)
		{
			int substractHeight = 0;

			// Header and footer are measured at the exact cell width with no height limit, to
			// learn how tall their content wants to be.
			header.measure(View.MeasureSpec.makeMeasureSpec(cellSpecs.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			substractHeight += header.getMeasuredHeight();

			footer.measure(View.MeasureSpec.makeMeasureSpec(cellSpecs.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			substractHeight += footer.getMeasuredHeight();

			// If the photo would not fit in the space left, its height becomes that space minus a
			// pixFromDip(12) margin and its width scales by the same factor to keep the aspect
			// ratio; e.g. cell height 600, header 80, footer 70 leaves 450, and a 400x500 image
			// with a 24 px margin gives height 426, koef 0.852 and width 340 after the int cast
			// truncates 340.8.
			if (cellSpecs.imageHeight > cellSpecs.height - substractHeight)
			{
				ViewGroup.LayoutParams params = image.getLayoutParams();
				params.height = cellSpecs.height - substractHeight - VerveUtils.pixFromDip(12, header.getContext());

				float koef = (float) (params.height) / cellSpecs.imageHeight;
				params.width = (int) ((float)cellSpecs.imageWidth * koef);

				image.setLayoutParams(params);
			}
			else
			{
				ViewGroup.LayoutParams params = image.getLayoutParams();
				params.height = cellSpecs.imageHeight;
				params.width = cellSpecs.imageWidth;
				image.setLayoutParams(params);
			}
		}
		else
		{
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = cellSpecs.imageWidth;
			params.height = cellSpecs.imageHeight;
			image.setLayoutParams(params);
		}
	}
}
