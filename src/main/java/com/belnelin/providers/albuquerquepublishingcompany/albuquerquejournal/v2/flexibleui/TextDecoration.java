package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.graphics.Paint;

/**
 * The text-decoration value. Only "underline" (or "underlined") means something: it gives
 * Paint.UNDERLINE_TEXT_FLAG. Any other value gives 0, which readers take as "no underline".
 */
public class TextDecoration {

    private int value;

    public TextDecoration(String decoration) {
        String lower = decoration.trim().toLowerCase();
        if ("underline".equals(lower) || "underlined".equals(lower)) {
            value = Paint.UNDERLINE_TEXT_FLAG;
        }
    }

    public int getValue() {
        return value;
    }
}
