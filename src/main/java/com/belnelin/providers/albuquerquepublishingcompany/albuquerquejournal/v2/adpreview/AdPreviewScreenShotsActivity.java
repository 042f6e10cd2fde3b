/*
 * Admin screen that shows the ad preview screenshots: it finds the PNG and JPEG files in the app's
 * external "adpreview" folder, sorts them newest first, and adds each file's name above its
 * full-width image in a scrolling column. With no files, a "No screenshots" line is shown instead.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.adpreview;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Ad preview (admin): shows the screenshots kept for ad preview, the PNG and JPEG files in the
 * app's external files folder "adpreview", newest first.
 */
public class AdPreviewScreenShotsActivity extends VerveFragmentActivity {

    private static final String SCREENSHOTS_FOLDER = "adpreview";

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        // 12 dp turned into pixels; used as the top gap of each name and of the empty notice.
        int padding = VerveUtils.pixFromDip(12, this);
        LinearLayout list = createTitledColumn("Ad preview screenshots", 12);

        File[] screenshots = findScreenshots();
        // findScreenshots never returns null, so an absent folder lands here too.
        if (screenshots.length == 0) {
            TextView empty = new TextView(this);
            empty.setText("No screenshots");
            empty.setPadding(0, padding, 0, 0);
            list.addView(empty);
        }
        for (File screenshot : screenshots) {
            TextView name = new TextView(this);
            name.setText(screenshot.getName());
            name.setPadding(0, padding, 0, 0);
            list.addView(name);

            ImageView image = new ImageView(this);
            // With full width and wrapped height, adjustViewBounds keeps each image at its own
            // aspect ratio.
            image.setAdjustViewBounds(true);
            // decodeFile returns null for a file it can't decode, which leaves that image empty.
            image.setImageBitmap(BitmapFactory.decodeFile(screenshot.getPath()));
            list.addView(image, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    private File[] findScreenshots() {
        // getExternalFilesDir can give null when external storage is unavailable, and the list is
        // then empty.
        File folder = getExternalFilesDir(SCREENSHOTS_FOLDER);
        File[] files = folder != null ? folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Locale.US keeps lower-casing independent of the device language, so "SHOT.PNG"
                // matches ".png".
                String lowerCaseName = name.toLowerCase(Locale.US);
                return lowerCaseName.endsWith(".png") || lowerCaseName.endsWith(".jpg") || lowerCaseName.endsWith(".jpeg");
            }
        }) : null;
        // listFiles gives null on an I/O error or when the path is not a folder.
        if (files == null) {
            return new File[0];
        }

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by descending time: files modified at 200 and 100
                // come out 200 first; Long.compare avoids the overflow a subtraction could hit.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }
}
