package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One selector: simple selectors separated by spaces (or '>'), each matching an element further
 * down the element chain. A simple selector is a kind or '*', then any number of ".class" and
 * "[attribute=value]" parts, e.g. "screen.section[name='Top Stories'] view.collection-cell label".
 * Kinds compare ignoring case. Attribute conditions test the attributes given with the whole chain
 * (name, contentType, ...); "[attribute]" only asks that it is set.
 */
public class CSSSelector {

    private List<SimpleSelector> simpleSelectors = new ArrayList<>();
    private int specificity;
    private int order;

    private CSSSelector() {
    }

    /**
     * Null when the text is empty or does not read as a selector. order is the selector's place in
     * the style sheet; among selectors of equal specificity a later one wins.
     */
    public static CSSSelector parse(String text, int order) {
        CSSSelector selector = new CSSSelector();
        selector.order = order;
        for (String part : split(text.trim())) {
            SimpleSelector simple = SimpleSelector.parse(part);
            if (simple == null) {
                Logger.logWarning("CSSSelector: cannot parse selector: " + text);
                return null;
            }
            selector.simpleSelectors.add(simple);
            selector.specificity += simple.specificity();
        }
        return selector.simpleSelectors.isEmpty() ? null : selector;
    }

    /**
     * True when the last simple selector matches the element at index last and the ones before it
     * match elements before it, in order.
     */
    public boolean matches(List<CSSElement> chain, int last, Map<String, String> attrs) {
        int s = simpleSelectors.size() - 1;
        if (!simpleSelectors.get(s).matches(chain.get(last), attrs)) {
            return false;
        }
        int e = last - 1;
        for (s--; s >= 0; s--, e--) {
            while (e >= 0 && !simpleSelectors.get(s).matches(chain.get(e), attrs)) {
                e--;
            }
            if (e < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Classes and attribute conditions count 100 each, kinds 1.
     */
    public int getSpecificity() {
        return specificity;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Splits on spaces and '>' outside of [...].
     */
    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean inBrackets = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[') {
                inBrackets = true;
            } else if (c == ']') {
                inBrackets = false;
            }
            if (!inBrackets && (Character.isWhitespace(c) || c == '>')) {
                if (part.length() > 0) {
                    parts.add(part.toString());
                    part.setLength(0);
                }
            } else {
                part.append(c);
            }
        }
        if (part.length() > 0) {
            parts.add(part.toString());
        }
        return parts;
    }

    private static class SimpleSelector {
        private String kind;
        private Set<String> classes = new HashSet<>();
        private Map<String, String> attributes = new HashMap<>();

        static SimpleSelector parse(String text) {
            SimpleSelector simple = new SimpleSelector();
            int i = 0;
            if (text.startsWith("*")) {
                i = 1;
            } else {
                int end = identifierEnd(text, 0);
                if (end > 0) {
                    simple.kind = text.substring(0, end);
                    i = end;
                }
            }
            while (i < text.length()) {
                char c = text.charAt(i);
                if (c == '.') {
                    int end = identifierEnd(text, i + 1);
                    if (end == i + 1) {
                        return null;
                    }
                    simple.classes.add(text.substring(i + 1, end));
                    i = end;
                } else if (c == '[') {
                    int end = text.indexOf(']', i);
                    if (end < 0) {
                        return null;
                    }
                    String condition = text.substring(i + 1, end);
                    int equals = condition.indexOf('=');
                    if (equals < 0) {
                        simple.attributes.put(condition.trim(), null);
                    } else {
                        String value = condition.substring(equals + 1).trim();
                        if (value.length() >= 2 && (value.startsWith("\"") || value.startsWith("'"))) {
                            value = value.substring(1, value.length() - 1);
                        }
                        simple.attributes.put(condition.substring(0, equals).trim(), value);
                    }
                    i = end + 1;
                } else {
                    return null;
                }
            }
            return simple;
        }

        private static int identifierEnd(String text, int start) {
            int i = start;
            while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '-' || text.charAt(i) == '_')) {
                i++;
            }
            return i;
        }

        int specificity() {
            return (classes.size() + attributes.size()) * 100 + (kind != null ? 1 : 0);
        }

        /**
         * An element's class string may hold several classes separated by spaces (e.g. the label
         * "story actions"); each counts.
         */
        boolean matches(CSSElement element, Map<String, String> attrs) {
            if (element == null) {
                return false;
            }
            if (kind != null && !kind.equalsIgnoreCase(element.getKind())) {
                return false;
            }
            if (!classes.isEmpty()) {
                Set<String> elementClasses = new HashSet<>();
                if (element.getClasses() != null) {
                    for (String cssClass : element.getClasses()) {
                        if (cssClass != null) {
                            for (String single : cssClass.trim().split("\\s+")) {
                                elementClasses.add(single);
                            }
                        }
                    }
                }
                if (!elementClasses.containsAll(classes)) {
                    return false;
                }
            }
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                String value = attrs != null ? attrs.get(attribute.getKey()) : null;
                if (value == null || (attribute.getValue() != null && !attribute.getValue().equals(value))) {
                    return false;
                }
            }
            return true;
        }
    }
}
