/*
 * Holds the string keys used as attribute names: name, content type, layout template and selected
 * menu category.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

public class CSSAttributes {
    public static final String NAME = "name";
    public static final String CONTENT_TYPE = "contentType";
    public static final String LAYOUT_TEMPLATE = "layoutTemplate";
    public static final String MENU_SELECTED_CATEGORY = "menuSelectedCategory";
}
