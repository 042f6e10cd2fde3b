package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.content.Context;
import android.graphics.Typeface;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.util.HashMap;

/**
 * Makes typefaces from the font files in assets/fonts/ (the android-font value names the file),
 * once per file.
 */
public class FontHelper {

    private HashMap<String, Typeface> fonts = new HashMap<>();

    /**
     * Null when the file is missing or is no font; that answer is kept too.
     */
    public Typeface createFont(String font, Context context) {
        if (!fonts.containsKey(font)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            } catch (RuntimeException e) {
                Logger.logWarning("FontHelper: cannot create font " + font + ": " + e.getMessage());
            }
            fonts.put(font, typeface);
        }
        return fonts.get(font);
    }
}
