package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Static helpers for the slide and zoom animations used on weather views; no instance is ever
 * created.
 */
public class AnimationHelper {
    /** The duration of one transformation animation (e.g. Translation). */
    private static final int TRANSFORMATION_ANIMATION_DURATION = 250;
    /** The duration of one scale animation. */
    private static final int SCALE_ANIMATION_DURATION = 500;
    /**
     * An offset defining how much the view should be translated to open/close.
     */
    private static final int TRANSLATION_OFFSET = Resources.getSystem()
            .getDisplayMetrics().widthPixels / 5;
    /** An enum identifying a type of translation. */
    private enum TranslationType {
        /** Identification for "open" translation */
        OPEN,
        /** Identification for "close" translation */
        CLOSE
    }
    /** An enum identifying a type of a scale animation. */
    private enum ScaleType {
        /**
         * Grows from 1.0 to 1.5 times the view's size.
         */
        ENLARGE,
        /**
         * Returns from 1.5 to 1.0, so it should follow an ENLARGE to avoid a jump.
         */
        SHRINK
    }
    /** A simple interface to get notified when an animation ends. */
    public interface EndAnimationListener {
        /** Called when the animation has ended. */
        void onAnimationEnd();
    }
    /**
     * Forces the specified view to open.
     *
     * @param view
     *            the view to open
     */
    public static void applyOpenTranslationAnimation(final View view,
                                                     final EndAnimationListener listener) {
        // The view is held only weakly, so the pending animation does not keep it alive. If it is
        // collected first, no relayout happens and the listener is never called.
        view.startAnimation(createTranslationAnimation(
                TranslationType.OPEN, listener,
                new WeakReference<View>(view)));
    }
    /**
     * Forces the specified view to close.
     *
     * @param view
     *            the view to close
     */
    public static void applyCloseTranslationAnimation(final View view,
                                                      final EndAnimationListener listener) {
        view.startAnimation(createTranslationAnimation(
                TranslationType.CLOSE, listener,
                new WeakReference<View>(view)));
    }
    /**
     * Forces the specified view to enlarge.
     *
     * @param view the view to enlarge
     */
    public static void applyEnlargeAnimation(final ImageView view) {
        view.startAnimation(createScaleAnimation(ScaleType.ENLARGE));
    }
    /**
     * Forces the specified view to shrink.
     *
     * @param view the view to shrink
     */
    public static void applyShrinkAnimation(final ImageView view) {
        view.startAnimation(createScaleAnimation(ScaleType.SHRINK));
    }
    /**
     * Creates a specific instance of a TranslateAnimation, used to translate a
     * view.
     * <p/>
     * The created animation automatically applies the translation on view
     * layout, based on the transformation type given
     *
     * @param transformationType
     *            a translation type, that identifies if the animation is
     *            translating the view so it can be opened or closed
     * @param viewWeakReference
     *            a weak reference to the view on which is to be applied the
     *            translation
     * @return the specific translation animation
     */
    private static TranslateAnimation createTranslationAnimation(
            final TranslationType transformationType,
            final EndAnimationListener listener,
            final WeakReference<View> viewWeakReference) {
        TranslateAnimation animation;
        // OPEN slides left and CLOSE slides right by the same amount. On a 1080 px wide display
        // the offset is 216 px, so OPEN animates x from 0 to -216.
        if (transformationType == TranslationType.OPEN) {
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, -TRANSLATION_OFFSET,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, TRANSLATION_OFFSET,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        }
        animation.setDuration(TRANSFORMATION_ANIMATION_DURATION);
        // Fill-after is left off, so the translation is dropped when the animation ends and
        // onAnimationEnd moves the real bounds instead. Keeping the transformation as well would
        // shift the view twice.
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animat) {
            }
            @Override
            public void onAnimationEnd(final Animation animat) {
                // A collected view means no layout change and no listener call.
                if (viewWeakReference != null &&
                        viewWeakReference.get() != null) {
                    final View viewToTransform = viewWeakReference.get();
                    int left = viewToTransform.getLeft();
                    int top = viewToTransform.getTop();
                    int right = viewToTransform.getRight();
                    int bottom = viewToTransform.getBottom();
                    if (transformationType == TranslationType.OPEN) {
                        // Only the horizontal bounds move, so the width is kept. These bounds hold
                        // until the parent next lays the view out.
                        viewToTransform.layout(left - TRANSLATION_OFFSET, top,
                                right - TRANSLATION_OFFSET, bottom);
                    } else {
                        viewToTransform.layout(left + TRANSLATION_OFFSET, top,
                                right + TRANSLATION_OFFSET, bottom);
                    }
                    // The listener is optional and is called only after the view has been moved.
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
            }
            @Override
            public void onAnimationRepeat(final Animation animat) {
            }
        });
        return animation;
    }
    /**
     * Creates a specific instance of a ScaleAnimation, used to scale an
     * ImageView around its center.
     *
     * @param scaleType the type of scale
     * @return the specific scale animation
     */
    private static ScaleAnimation createScaleAnimation(
            final ScaleType scaleType) {
        ScaleAnimation animation;
        if (scaleType == ScaleType.ENLARGE) {
            // The pivot is the view's own centre (0.5, 0.5), so a 100 px image grows to 150 px, 25
            // px on each side.
            animation = new ScaleAnimation(1.0f, 1.5f,
                                           1.0f, 1.5f,
                                           Animation.RELATIVE_TO_SELF, 0.5f,
                                           Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new ScaleAnimation(1.5f, 1.0f,
                                           1.5f, 1.0f,
                                           Animation.RELATIVE_TO_SELF, 0.5f,
                                           Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(SCALE_ANIMATION_DURATION);
        // Keeps the last scale after the end, so an enlarged view stays at 1.5 until a shrink
        // runs.
        animation.setFillAfter(true);
        return animation;
    }
}
