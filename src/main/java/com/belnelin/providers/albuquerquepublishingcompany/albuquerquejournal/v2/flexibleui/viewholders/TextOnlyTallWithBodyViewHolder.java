/*
 * A tall text-only card with a body plus save, unsave and share buttons. initTall first runs the
 * inherited three-argument init for the text, then wires the three buttons to the item and its
 * display block through PatternViewHolderHelper, so callers need initTall rather than the
 * inherited init for the buttons to be bound.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewHolderHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewsHandler;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

public class TextOnlyTallWithBodyViewHolder extends TextOnlyWithBodyViewHolder
{
	private View save;
	private View unSave;
	private View share;

	public TextOnlyTallWithBodyViewHolder(View itemView)
	{
		super(itemView);

		save = itemView.findViewById(R.id.btn_save);
		unSave = itemView.findViewById(R.id.btn_unsave);
		share = itemView.findViewById(R.id.btn_share);

	}

	@Override
	public boolean isClickable()
	{
		return true;
	}

	/**
	 * The display block goes only to the button wiring, not to the text binding.
	 */
	public void initTall(final ContentItem item, final DisplayBlock displayBlock, PatternViewsHandler.CellSpecs cellSpecs, boolean showNewsPubDate, final VerveFragmentActivity activity)
	{
		super.init(item, cellSpecs, showNewsPubDate);

		PatternViewHolderHelper.initViewActions(item, displayBlock, save, unSave, share, activity);
	}



}
