/*
 * Image view base for CssImageButton, with the CSS scaling modes of CssScaleTypeImageView.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.util.AttributeSet;

public class CssImageButtonInternal extends CssScaleTypeImageView
{

	public CssImageButtonInternal(Context context)
	{
		super(context, null);
	}

	public CssImageButtonInternal(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
	}

	public CssImageButtonInternal(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected boolean onSetAlpha(int alpha)
	{
		// Returning false leaves alpha to View's normal drawing rather than having ImageView apply
		// it to the drawable.
		return false;
	}
}
