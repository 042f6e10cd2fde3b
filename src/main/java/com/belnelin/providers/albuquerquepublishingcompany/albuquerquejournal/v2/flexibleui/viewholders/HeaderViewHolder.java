/*
 * A list header cell that cannot be clicked, is never recycled for another position, and applies
 * no CSS styling.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.view.View;

public class HeaderViewHolder extends VerveViewHolder
{
	public HeaderViewHolder(View itemView)
	{
		super(itemView);
		setIsRecyclable(false);
	}

	@Override
	public boolean isClickable() { return false; }

	@Override
	protected void applyCss()
	{

	}
}
