package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

/**
 * The origin value (e.g. "top-right" or "bottom left") as android.view.Gravity flags.
 */
public class LayoutOrigin {

    private String origin;
    private int gravity;

    public LayoutOrigin(String origin, int gravity) {
        this.origin = origin;
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    public String toString() {
        return origin;
    }
}
