/*
 * Holds a fixed width and height pair with no setters; toString prints both with a px suffix, e.g.
 * width 320 and height 50 give "320px 50px".
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

/**
 * Width and height in dip, as given by size.
 */
public class Size {

    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return String.format("%dpx %dpx", width, height);
    }
}
