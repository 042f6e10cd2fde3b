package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

/**
 * The space between the cells of a pattern, in dip: horizontal between the cells of a row,
 * vertical between rows.
 */
public class InterCellSpacing {

    public int horizontal;
    public int vertical;

    public InterCellSpacing(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public String toString() {
        return String.format("%dpx %dpx", horizontal, vertical);
    }
}
