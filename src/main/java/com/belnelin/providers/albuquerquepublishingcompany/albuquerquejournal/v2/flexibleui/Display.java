package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

/**
 * The display value, kept as written ("none", "block", ...).
 */
public class Display {

    private String value;

    public Display(String value) {
        this.value = value;
    }

    public boolean isDisplayNone() {
        return "none".equalsIgnoreCase(value);
    }

    public String getStringValue() {
        return value;
    }
}
