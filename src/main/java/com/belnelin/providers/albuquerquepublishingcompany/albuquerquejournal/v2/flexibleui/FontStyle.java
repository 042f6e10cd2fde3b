package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.graphics.Typeface;

/**
 * The android-font-style value: normal, bold, italic or bold-italic ("bold italic" works too),
 * held as a Typeface style.
 */
public class FontStyle {

    private String style;
    private int value;

    public FontStyle(String style) {
        this.style = style;
        String lower = style.toLowerCase();
        boolean bold = lower.contains("bold");
        boolean italic = lower.contains("italic");
        if (bold && italic) {
            value = Typeface.BOLD_ITALIC;
        } else if (bold) {
            value = Typeface.BOLD;
        } else if (italic) {
            value = Typeface.ITALIC;
        } else {
            value = Typeface.NORMAL;
        }
    }

    /**
     * Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC.
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return style;
    }
}
