package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.graphics.Point;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the numeric CSS values. A number may carry a unit (px, pt, dp, sp, mm, ...); the unit is
 * dropped and the number kept, since every reader takes the number as dip. Whole-number values are
 * rounded. A value that does not read gives null.
 */
public class CssParserHelper {

    private static final Pattern NUMBER = Pattern.compile("(-?\\d*\\.?\\d+)\\s*[a-zA-Z%]*");

    /**
     * "14px" and "14" both give 14.0.
     */
    public static Float getFontSize(String value) {
        return getNumber(value);
    }

    /**
     * One to four values in CSS order: "a" (all sides), "a b" (top/bottom, left/right),
     * "a b c" (top, left/right, bottom), "a b c d" (top, right, bottom, left).
     */
    public static Padding getPaddingFromString(String value) {
        List<Integer> numbers = getInts(value);
        switch (numbers.size()) {
            case 1:
                return new Padding(numbers.get(0), numbers.get(0), numbers.get(0), numbers.get(0));
            case 2:
                return new Padding(numbers.get(0), numbers.get(1), numbers.get(0), numbers.get(1));
            case 3:
                return new Padding(numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(1));
            case 4:
                return new Padding(numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3));
            default:
                return null;
        }
    }

    /**
     * "h v", or one value for both.
     */
    public static InterCellSpacing getSpacingFromString(String value) {
        List<Integer> numbers = getInts(value);
        if (numbers.size() == 1) {
            return new InterCellSpacing(numbers.get(0), numbers.get(0));
        } else if (numbers.size() == 2) {
            return new InterCellSpacing(numbers.get(0), numbers.get(1));
        }
        return null;
    }

    /**
     * Words top, bottom, left, right and center, joined by spaces or dashes, e.g. "top-right".
     */
    public static LayoutOrigin getOriginFromString(String value) {
        int gravity = 0;
        for (String word : value.trim().toLowerCase().split("[\\s-]+")) {
            if ("top".equals(word)) {
                gravity |= Gravity.TOP;
            } else if ("bottom".equals(word)) {
                gravity |= Gravity.BOTTOM;
            } else if ("left".equals(word)) {
                gravity |= Gravity.LEFT;
            } else if ("right".equals(word)) {
                gravity |= Gravity.RIGHT;
            } else if ("center".equals(word)) {
                gravity |= Gravity.CENTER;
            } else {
                return null;
            }
        }
        return new LayoutOrigin(value.trim(), gravity);
    }

    /**
     * "x y", or one value for both.
     */
    public static Point getOffsetFromString(String value) {
        List<Integer> numbers = getInts(value);
        if (numbers.size() == 1) {
            return new Point(numbers.get(0), numbers.get(0));
        } else if (numbers.size() == 2) {
            return new Point(numbers.get(0), numbers.get(1));
        }
        return null;
    }

    /**
     * "width height", or one value for a square.
     */
    public static Size getSizeFromString(String value) {
        List<Integer> numbers = getInts(value);
        if (numbers.size() == 1) {
            return new Size(numbers.get(0), numbers.get(0));
        } else if (numbers.size() == 2) {
            return new Size(numbers.get(0), numbers.get(1));
        }
        return null;
    }

    /**
     * 0 when the value does not read.
     */
    public static int getInt(String value) {
        Float number = getNumber(value);
        return number != null ? Math.round(number) : 0;
    }

    private static Float getNumber(String value) {
        Matcher matcher = NUMBER.matcher(value.trim());
        if (matcher.matches()) {
            return Float.valueOf(matcher.group(1));
        }
        return null;
    }

    /**
     * Empty when any of the space-separated values does not read.
     */
    private static List<Integer> getInts(String value) {
        List<Integer> numbers = new ArrayList<>();
        for (String part : value.trim().split("\\s+")) {
            Float number = getNumber(part);
            if (number == null) {
                return new ArrayList<>();
            }
            numbers.add(Math.round(number));
        }
        return numbers;
    }
}
