/*
 * Parses media-query size limits from text into pixel bounds and renders them back as a query
 * string. mediaFromString finds each min/max width or height pair, strips a "px" suffix, converts
 * the number from dip to pixels for the given context and stores it. Unset minimums stay 0 and
 * unset maximums stay Integer.MAX_VALUE, which toString treats as absent. The parser never assigns
 * orientation, so it stays ANY.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.content.Context;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSSMedia {

    private static final String MIN_WIDTH = "min-width";
    private static final String MIN_HEIGHT = "min-height";
    private static final String MAX_WIDTH = "max-width";
    private static final String MAX_HEIGHT = "max-height";

    private int minWidth;
    private int minHeight;
    /**
     * Integer.MAX_VALUE marks a missing upper bound; toString leaves out a maximum while it holds
     * this value.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private MediaOrientation orientation = MediaOrientation.ANY;

    enum MediaOrientation {
        PORTRAIT, LANDSCAPE, ANY
    }

    private CSSMedia() {
    }

    public static CSSMedia mediaFromString(Context context, String stringToParse) {
        CSSMedia cssMedia = new CSSMedia();
        // Keys match regardless of case, and the value runs up to the next closing parenthesis,
        // e.g. "(max-width: 600px)" gives key "max-width" and value "600px".
        Pattern pattern = Pattern.compile("(min-width|max-width|min-height|max-height):\\s*([^)]+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(stringToParse);

        // A later match for the same key overwrites the earlier value.
        while (matcher.find()) {
            if (matcher.groupCount() == 2) {
                String key = CSSUIParser.removeWhiteSpaces(matcher.group(1));
                String value = CSSUIParser.removeWhiteSpaces(matcher.group(2));
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (MIN_WIDTH.equalsIgnoreCase(key)) {
                        // For example, "600px" becomes "600", is read as 600 and is then converted
                        // from dip to pixels using the context.
                        cssMedia.minWidth = VerveUtils.pixFromDip(CssParserHelper.getInt(value.replace("px", "")), context);
                    } else if (MAX_WIDTH.equalsIgnoreCase(key)) {
                        cssMedia.maxWidth = VerveUtils.pixFromDip(CssParserHelper.getInt(value.replace("px", "")), context);
                    } else if (MIN_HEIGHT.equalsIgnoreCase(key)) {
                        cssMedia.minHeight = VerveUtils.pixFromDip(CssParserHelper.getInt(value.replace("px", "")), context);
                    } else if (MAX_HEIGHT.equalsIgnoreCase(key)) {
                        cssMedia.maxHeight = VerveUtils.pixFromDip(CssParserHelper.getInt(value.replace("px", "")), context);
                    }
                }
            }
        }
        return cssMedia;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // A zero minimum counts as unset and is skipped. Later parts are joined with " and", e.g.
        // "(min-width: 300px) and(max-width: 600px)", where the numbers are the stored pixel
        // values.
        if (minWidth > 0) {
            if (stringBuilder.length() > 0)
                stringBuilder.append(" and");
            stringBuilder.append(String.format("(min-width: %dpx)", minWidth));
        }
        if (minHeight > 0) {
            if (stringBuilder.length() > 0)
                stringBuilder.append(" and");
            stringBuilder.append(String.format("(min-height: %dpx)", minHeight));
        }
        if (maxWidth < Integer.MAX_VALUE) {
            if (stringBuilder.length() > 0)
                stringBuilder.append(" and");
            stringBuilder.append(String.format("(max-width: %dpx)", maxWidth));
        }
        if (maxHeight < Integer.MAX_VALUE) {
            if (stringBuilder.length() > 0)
                stringBuilder.append(" and");
            stringBuilder.append(String.format("(max-height: %dpx)", maxHeight));
        }
        if (orientation != MediaOrientation.ANY) {
            if (stringBuilder.length() > 0)
                stringBuilder.append(" and");
            stringBuilder.append(String.format("orientation: %s", orientation == MediaOrientation.LANDSCAPE ? "landscape" : "portrait"));
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (this == o)
            return true;

        if (!(o instanceof CSSMedia))
            return false;

        CSSMedia cssMedia = (CSSMedia) o;

        // All four bounds and the orientation must match.
        return minWidth == cssMedia.minWidth && minHeight == cssMedia.minHeight &&
                maxWidth == cssMedia.maxWidth && maxHeight == cssMedia.maxHeight && orientation == cssMedia.orientation;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public MediaOrientation getOrientation() {
        return orientation;
    }

    @Override
    public int hashCode() {
        // Orientation is left out, which still gives equal objects equal hashes. Shifts wrap on
        // overflow: with default bounds, MAX_VALUE << 4 is -16, and adding MAX_VALUE gives
        // 2147483631.
        int result = minWidth << 16;
        result += minHeight << 12;
        result += maxWidth << 4;
        result += maxHeight;
        return result;
    }
}
