/*
 * Checks ImageLoader end to end on local file URLs. A photo loaded once must be served again from
 * the disk cache after its source file is gone and the singleton has been reset. A URL that cannot
 * be read must leave an ImageView's existing drawable in place.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** ImageLoader with its disk cache (FileCache), on the feed's photos (file: URLs into stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void aSecondLoadAfterARestartIsServedFromTheDiskCache() throws Exception {
        // A temporary copy, so the test can delete the source without touching the shared stub
        // file.
        File photo = File.createTempFile("photo", ".png");
        Files.copy(new File("stubs/data/river.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String url = photo.toURI().toString();

        // The first load reads the file itself; the stub photo is 96 pixels wide.
        assertEquals(96, load(url).getWidth());

        // The source is gone and the process starts again (nothing in memory): only the disk cache has the photo.
        assertTrue(photo.delete());
        // Setting the private static instance to null makes the next getInstance build a new
        // loader with an empty memory cache, as after a process restart.
        Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Bitmap again = load(url);
        assertEquals(96, again.getWidth());
        assertEquals(64, again.getHeight());
    }

    @Test
    public void aBrokenImageUrlLeavesThePlaceholder() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Drawable placeholder = new ColorDrawable(0xFFCCCCCC);
        view.setImageDrawable(placeholder);

        ImageLoader.getInstance(view.getContext()).setImage(view, new File("stubs/data/missing.png").toURI().toString());
        // The condition should never become true. idleUntil gives the failed load its time and
        // then gives up, after which the placeholder must still be shown.
        AppDriver.idleUntil(() -> view.getDrawable() != placeholder);

        assertSame(placeholder, view.getDrawable());
    }

    private static Bitmap load(String url) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance(view.getContext()).setImage(view, url);
        // Waits for a BitmapDrawable to replace the view's empty drawable; if none arrives, the
        // return line throws.
        AppDriver.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
