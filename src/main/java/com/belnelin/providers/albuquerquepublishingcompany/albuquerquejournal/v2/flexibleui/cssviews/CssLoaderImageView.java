package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.LoadListener;

/**
 * Css image view that tells a listener when an image has been set, e.g. by the ImageLoader.
 */
public class CssLoaderImageView extends CssImageView
{

	private LoadListener loadListener;

	public CssLoaderImageView(Context context)
	{
		super(context);
	}

	public CssLoaderImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CssLoaderImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Null removes the listener.
	 */
	public void setLoadListener(LoadListener loadListener)
	{
		this.loadListener = loadListener;
	}

	/**
	 * setImageBitmap comes here too. A null image tells nothing.
	 */
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// Read once: the listener may clear itself while it runs.
		LoadListener listener = loadListener;
		if (drawable != null && listener != null)
		{
			listener.onImageLoaded();
		}
	}
}
