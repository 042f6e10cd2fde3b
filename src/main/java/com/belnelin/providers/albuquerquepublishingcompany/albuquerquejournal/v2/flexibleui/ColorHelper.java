package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.graphics.Color;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads CSS colours into ARGB ints and writes them back for HTML templates.
 */
public class ColorHelper {

    private static final Pattern RGB = Pattern.compile("rgba?\\(([^)]*)\\)");

    /**
     * Takes #RGB, #RRGGBB, #AARRGGBB (alpha first, as on Android), rgb(r, g, b), rgba(r, g, b, a)
     * with a from 0 to 1, "transparent" and the colour names Android knows. Null for anything else.
     */
    public static Integer getColor(String value) {
        String color = value.trim().toLowerCase(Locale.US);
        try {
            if (color.matches("#[0-9a-f]{3}")) {
                return Color.rgb(Integer.parseInt(color.substring(1, 2), 16) * 17,
                        Integer.parseInt(color.substring(2, 3), 16) * 17,
                        Integer.parseInt(color.substring(3, 4), 16) * 17);
            }
            if ("transparent".equals(color)) {
                return Color.TRANSPARENT;
            }
            Matcher matcher = RGB.matcher(color);
            if (matcher.matches()) {
                String[] parts = matcher.group(1).split(",");
                if (parts.length == 3 || parts.length == 4) {
                    int alpha = parts.length == 4 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                    return Color.argb(alpha, Integer.parseInt(parts[0].trim()),
                            Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
                }
                return null;
            }
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * rgba(r,g,b,a) with a from 0 to 1, e.g. rgba(81,81,81,1.00).
     */
    public static String getCssColorString(int color) {
        return String.format(Locale.US, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color),
                Color.blue(color), Color.alpha(color) / 255f);
    }
}
