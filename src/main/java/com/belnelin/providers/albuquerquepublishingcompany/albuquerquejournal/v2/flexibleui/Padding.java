package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

/**
 * Four sides in dip, as given by padding or margin.
 */
public class Padding {

    public int top;
    public int right;
    public int bottom;
    public int left;

    public Padding(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    /**
     * CSS order: top right bottom left.
     */
    @Override
    public String toString() {
        return String.format("%dpx %dpx %dpx %dpx", top, right, bottom, left);
    }
}
