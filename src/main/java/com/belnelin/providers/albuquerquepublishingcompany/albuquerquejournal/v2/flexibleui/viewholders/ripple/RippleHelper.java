package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.ripple;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewHelper;

/**
 * Gives a view a press feedback background.
 */
public class RippleHelper {

	/**
	 * From Lollipop on, a ripple of rippleColor over normal, limited by mask (null: the ripple may
	 * spread over the whole view). Before that, pressed while pressed and normal otherwise.
	 */
	public static void applyRipple(Drawable normal, Drawable pressed, Drawable mask, int rippleColor, View target) {
		Drawable background;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			background = new RippleDrawable(ColorStateList.valueOf(rippleColor), normal, mask);
		} else {
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[]{android.R.attr.state_pressed}, pressed);
			states.addState(new int[]{}, normal);
			background = states;
		}
		CssViewHelper.setBackgroundDrawable(target, background);
	}
}
