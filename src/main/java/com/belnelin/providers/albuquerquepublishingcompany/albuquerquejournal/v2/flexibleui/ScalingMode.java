package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

/**
 * The scaling-mode value, named by the CSSRules.SCALE_* strings.
 */
public enum ScalingMode {
    CENTER(CSSRules.SCALE_CENTER),
    LEFT(CSSRules.SCALE_LEFT),
    RIGHT(CSSRules.SCALE_RIGHT),
    CENTER_CROP(CSSRules.SCALE_ASPECT_FILL),
    FIT_CENTER(CSSRules.SCALE_ASPECT_FIT),
    FIT_XY(CSSRules.SCALE_TO_FIT);

    private String name;

    ScalingMode(String name) {
        this.name = name;
    }

    /**
     * The CSS string of this mode, e.g. "scale-aspect-fill" for CENTER_CROP.
     */
    public String getName() {
        return name;
    }

    /**
     * Null for a value that names no mode.
     */
    public static ScalingMode mode(String value) {
        for (ScalingMode mode : values()) {
            if (mode.name.equalsIgnoreCase(value.trim())) {
                return mode;
            }
        }
        return null;
    }
}
