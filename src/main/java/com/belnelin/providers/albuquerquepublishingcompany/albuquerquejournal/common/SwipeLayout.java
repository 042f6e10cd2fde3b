package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row with a back part (the first child) under a front part (the last child). open() slides the
 * front part to the left by the width of the back part, so the back part shows; close() slides it
 * back.
 */
public class SwipeLayout extends FrameLayout {

	public static final int STATUS_CLOSED = 0;
	public static final int STATUS_MOVING = 1;
	public static final int STATUS_OPEN = 2;

	private static final long ANIMATION_DURATION_MS = 200;

	private int openStatus = STATUS_CLOSED;

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void open() {
		if (getChildCount() < 2) {
			return;
		}
		slideFront(-getChildAt(0).getWidth(), STATUS_OPEN);
	}

	public void close() {
		if (getChildCount() < 2) {
			return;
		}
		slideFront(0, STATUS_CLOSED);
	}

	/**
	 * @return STATUS_CLOSED, STATUS_MOVING while the front part slides, or STATUS_OPEN
	 */
	public int getOpenStatus() {
		return openStatus;
	}

	private void slideFront(float translationX, final int endStatus) {
		View front = getChildAt(getChildCount() - 1);
		front.animate().cancel();
		openStatus = STATUS_MOVING;
		front.animate().translationX(translationX).setDuration(ANIMATION_DURATION_MS)
				.setListener(new AnimatorListenerAdapter() {
					private boolean canceled;

					@Override
					public void onAnimationCancel(Animator animation) {
						canceled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (!canceled) {
							openStatus = endStatus;
						}
					}
				}).start();
	}
}
