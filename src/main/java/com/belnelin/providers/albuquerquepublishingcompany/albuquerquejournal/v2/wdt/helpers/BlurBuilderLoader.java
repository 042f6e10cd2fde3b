package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A Loader that takes an image resource id and transforms
 * it into an blurred bitmap.
 *
 */
public class BlurBuilderLoader extends AsyncTaskLoader<Bitmap> {
    /** The blur radius. */
    private static final int DEFAULT_BLUR_RADIUS = 5;
    /** The resource associated with the image that needs to be transformed. */
    private int resIn;
    /**
     * The class constructor.
     *
     * @param context the context to use
     * @param resIn the resource of the image that needs to be put in memory
     *              and blurred.
     */
    public BlurBuilderLoader(Context context, int resIn) {
        super(context);
        this.resIn = resIn;
    }
    @Override
    protected void onStartLoading() {
        // Every start forces a fresh decode; a previously loaded bitmap is not delivered again.
        forceLoad();
    }
    @Override
    protected void onReset() {
        // Reset only cancels any running load.
        onStopLoading();
    }
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
    /**
     * Blurs an image with StackBlur, after scaling it down to 1/16th of its
     * size. Falls back to the unblurred image on failure.
     *
     * @param resIn the resource ID of the image to blur
     * @return a blurred bitmap
     */
    private Bitmap blurBitmap(int resIn) {
        Bitmap bitmapIn = null;
        Bitmap bitmapOut;
        BitmapFactory.Options option = new BitmapFactory.Options();
        try {
            // Downsample by a factor of 16 before blurring.
            option.inSampleSize = 16;
            option.inMutable = true;
            bitmapIn = BitmapFactory.decodeResource(getContext().getResources(),
                    resIn, option);
            // Converted to a mutable ARGB_8888 copy whatever config the decoder produced. A null
            // decode throws here and falls into the generic catch.
            bitmapIn = bitmapIn.copy(Bitmap.Config.ARGB_8888, true);
            bitmapOut = StackBlur.blur(DEFAULT_BLUR_RADIUS, bitmapIn);
        } catch (Exception e) {
            // Fallback is a full-size decode with no sample size and no blur.
            bitmapOut = BitmapFactory.decodeResource(getContext().getResources(),
                    resIn);
        } catch (OutOfMemoryError e) {
            // The partly built input is freed before retrying with a smaller decode.
            System.gc();
            System.gc();
            if (bitmapIn != null) {
                bitmapIn.recycle();
            }
            // In case of out of memory we need to load the bitmap in memory
            // again, with bigger scale ratio to be able to fit in memory.
            option.inSampleSize = 32;
            // inSampleSize 32 divides each side by 32, e.g. 2048 px becomes 64 px, against 128 px
            // at 16. This bitmap is not blurred.
            bitmapOut = BitmapFactory.decodeResource(getContext().getResources(),
                                                     resIn, option);
        }
        return bitmapOut;
    }
    @Override
    public Bitmap loadInBackground() {
        return blurBitmap(resIn);
    }
}
