package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.FlexibleUiHandler;

/**
 * Base for the flexible-UI list holders. Each subclass binds its own views and applies CSS through
 * the shared handler.
 */
public abstract class VerveViewHolder extends RecyclerView.ViewHolder {
	public static final boolean HANDLE_IMAGE_CROP = true;

	/**
	 * Read once, when the class is loaded.
	 */
	protected static final boolean IS_TABLET = VerveUtils.isTablet();
	/**
	 * This field is static and every constructor reassigns it, so all holders share one handler.
	 */
	protected static FlexibleUiHandler handler;

	public VerveViewHolder(View itemView) {
		super(itemView);
		handler = VerveApplication.getInstance().getFlexibleUiHandler();
	}

	/**
	 * Based on the holder, some cells may or may not be clickable, thus we give those responsibility to
	 * the holders themselves
	 */
	public abstract boolean isClickable();

	/**
	 * Sets the click listener on the holder's view
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		if (itemView != null) {
			itemView.setOnClickListener(clickListener);
		}
	}

	/**
	 * Each holder will be responsible to apply css to its views
	 */
	protected abstract void applyCss();
}
