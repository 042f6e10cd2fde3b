/*
 * Describes a styled element as a kind string plus a set of class names, built only through two
 * static factories because the constructor is private. equals and hashCode use both fields, so
 * elements can act as set or map keys. Classes are kept in a HashSet, so their order and any
 * repeated names do not affect equality.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CSSElement {

    public enum CSSKind {
        VIEW,
        BUTTON,
        SCREEN,
        LABEL,
        IMAGEVIEW,
        A;

        /**
         * Lower-cases the constant name with the root locale so the result does not depend on the
         * device language, e.g. IMAGEVIEW gives "imageview".
         */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private String cssKind;
    private Set<String> cssClasses;

    private CSSElement() {
    }

    public static CSSElement createWithClass(String elementKind, String cssClass) {
        CSSElement cssElement = new CSSElement();
        cssElement.cssClasses = new HashSet<>();
        cssElement.cssClasses.add(cssClass);
        cssElement.cssKind = elementKind;
        return cssElement;
    }

    public static CSSElement createWithClassesToParse(String elementKind, String cssClassesToParse) {
        CSSElement cssElement = new CSSElement();
        // A null or empty input leaves cssClasses null rather than an empty set, so getClasses can
        // return null.
        if (!TextUtils.isEmpty(cssClassesToParse)) {
            if (cssClassesToParse.contains(" ")) {
                // Splitting on a single space means adjacent spaces add an empty name, e.g. "a  b"
                // gives {"a", "", "b"}.
                String[] split = TextUtils.split(cssClassesToParse, " ");
                cssElement.cssClasses = new HashSet<>(Arrays.asList(split));
            } else {
                cssElement.cssClasses = new HashSet<>();
                cssElement.cssClasses.add(cssClassesToParse);
            }
        }
        cssElement.cssKind = elementKind;
        return cssElement;
    }

    public Set<String> getClasses() {
        return cssClasses;
    }

    public String getKind() {
        return cssKind;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CSSElement))
            return false;

        CSSElement that = (CSSElement) o;

        // Null class sets are equal only to other null sets, which is the state left by
        // createWithClassesToParse on empty input.
        if (cssClasses != null ? !cssClasses.equals(that.cssClasses) : that.cssClasses != null)
            return false;
        return !(cssKind != null ? !cssKind.equals(that.cssKind) : that.cssKind != null);

    }

    @Override
    public int hashCode() {
        int result = cssClasses != null ? cssClasses.hashCode() : 0;
        result = 31 * result + (cssKind != null ? cssKind.hashCode() : 0);
        return result;
    }
}
