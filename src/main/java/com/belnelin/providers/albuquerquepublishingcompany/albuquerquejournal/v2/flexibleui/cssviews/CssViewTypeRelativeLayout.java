/*
 * Adds padding and margin from CSS rules on top of the rules CssRelativeLayout already applies.
 * Each side is given in dip and turned into pixels by VerveUtils.pixFromDip, one side at a time.
 * Margins can only be set when the layout's params belong to a FrameLayout or RelativeLayout
 * parent.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.Padding;

public class CssViewTypeRelativeLayout extends CssRelativeLayout{

    public CssViewTypeRelativeLayout(Context context) {
        super(context);
    }

    public CssViewTypeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CssViewTypeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyCSSRules(CSSRules cssRules) {
        // The inherited rules run first, so padding and margin here are applied after them.
        super.applyCSSRules(cssRules);
        if (cssRules != null) {
            Padding padding = cssRules.getPadding();
            // A padding rule replaces all four sides at once; there is no way to change a single
            // side.
            if (padding != null) {
                int left = VerveUtils.pixFromDip(padding.left, getContext());
                int top = VerveUtils.pixFromDip(padding.top, getContext());
                int right = VerveUtils.pixFromDip(padding.right, getContext());
                int bottom = VerveUtils.pixFromDip(padding.bottom, getContext());
                setPadding(left, top, right, bottom);
            }
            Padding margin = cssRules.getMargin();
            if (margin != null) {
                int left = VerveUtils.pixFromDip(margin.left, getContext());
                int top = VerveUtils.pixFromDip(margin.top, getContext());
                int right = VerveUtils.pixFromDip(margin.right, getContext());
                int bottom = VerveUtils.pixFromDip(margin.bottom, getContext());
                // Before the view has layout params, this is null; instanceof is false for null,
                // so the margin is skipped.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                    frameParams.setMargins(left, top, right, bottom);
                    // Setting the params again makes the view request a new layout so the margin
                    // takes effect.
                    setLayoutParams(frameParams);
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                    relativeParams.setMargins(left, top, right, bottom);
                    setLayoutParams(relativeParams);
                }
            }
        }
    }
}
