package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows one of its first two children at a time, and cross-fades between
 * them. The first child shows at the start.
 */
public class AnimRelativeLayout extends RelativeLayout {

    private static final long ANIMATION_DURATION_MS = 250;

    private boolean firstShown = true;
    private boolean animating = false;

    public AnimRelativeLayout(Context context) {
        super(context);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(View.VISIBLE);
            getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * @return true if the switch started, false when the first child already shows or a switch
     * is running
     */
    public boolean showFirst() {
        return switchTo(true, true);
    }

    public boolean showFirstWithoutAnimation() {
        return switchTo(true, false);
    }

    /**
     * @return true if the switch started, false when the second child already shows or a switch
     * is running
     */
    public boolean showSecond() {
        return switchTo(false, true);
    }

    public boolean showSecondWithoutAnimation() {
        return switchTo(false, false);
    }

    private boolean switchTo(boolean first, boolean animated) {
        if (getChildCount() < 2 || firstShown == first || (animated && animating)) {
            return false;
        }
        firstShown = first;

        final View in = getChildAt(first ? 0 : 1);
        final View out = getChildAt(first ? 1 : 0);
        in.animate().cancel();
        out.animate().cancel();

        if (!animated) {
            animating = false;
            in.setAlpha(1f);
            in.setVisibility(View.VISIBLE);
            out.setAlpha(1f);
            out.setVisibility(View.GONE);
            return true;
        }

        animating = true;
        in.setAlpha(0f);
        in.setVisibility(View.VISIBLE);
        in.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).setListener(null).start();
        out.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                out.animate().setListener(null);
                out.setVisibility(View.GONE);
                out.setAlpha(1f);
                animating = false;
            }
        }).start();
        return true;
    }
}
