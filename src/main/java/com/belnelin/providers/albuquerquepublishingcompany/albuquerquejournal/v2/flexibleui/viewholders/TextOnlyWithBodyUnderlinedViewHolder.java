/*
 * A text-with-body cell with an extra underline view, always clickable; applyCss runs the
 * inherited styling first and then styles the underline.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssView;

public class TextOnlyWithBodyUnderlinedViewHolder extends TextOnlyWithBodyViewHolder
{

	private CssView underineLine;

	public TextOnlyWithBodyUnderlinedViewHolder(View itemView)
	{
		super(itemView);

		underineLine = (CssView) itemView.findViewById(R.id.underineLine);
	}

	@Override
	public boolean isClickable()
	{
		return true;
	}

	@Override
	protected void applyCss()
	{
		super.applyCss();

		// Goes through the application's shared flexible UI handler and the inherited
		// viewTypeParent, so the underline follows the same cell rules.
		VerveApplication.getInstance().getFlexibleUiHandler().applyUnderline(viewTypeParent, underineLine);
	}
}
