package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Splits style sheet text into its rule blocks. Comments are dropped; "@media (...) { ... }"
 * blocks give their rules to that media; other at-rules are skipped. Each "selector, selector
 * { body }" block gives one CSSEntry per selector, all sharing the rules parsed from the body.
 */
public class CSSUIParser {

    private static final Pattern COMMENT = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
    private static final String MEDIA = "@media";

    public static String removeWhiteSpaces(String text) {
        return text.replaceAll("\\s+", "");
    }

    /**
     * Entries grouped by media, in the order the media first appear. Rules outside any @media
     * block go to a media without bounds. Selectors are numbered in source order across all media.
     */
    public static LinkedHashMap<CSSMedia, List<CSSEntry>> parse(Context context, String css) {
        LinkedHashMap<CSSMedia, List<CSSEntry>> entries = new LinkedHashMap<>();
        if (css != null) {
            String text = COMMENT.matcher(css).replaceAll(" ");
            parseBlocks(context, text, CSSMedia.mediaFromString(context, ""), entries, new int[1]);
        }
        return entries;
    }

    private static void parseBlocks(Context context, String text, CSSMedia media,
                                    LinkedHashMap<CSSMedia, List<CSSEntry>> entries, int[] order) {
        int position = 0;
        int open;
        while ((open = text.indexOf('{', position)) >= 0) {
            String prelude = text.substring(position, open);
            // Statements such as @charset "x"; end with ';' and come before the selector.
            prelude = prelude.substring(prelude.lastIndexOf(';') + 1).trim();
            int close = findClosingBrace(text, open);
            String body = text.substring(open + 1, close);

            if (prelude.startsWith(MEDIA)) {
                parseBlocks(context, body, CSSMedia.mediaFromString(context, prelude.substring(MEDIA.length())), entries, order);
            } else if (!prelude.startsWith("@") && prelude.length() > 0) {
                // CSSRules.parse needs every pair ended, so the last one gets its ';'.
                CSSRules rules = CSSRules.parse(body + ";");
                for (String selectorText : prelude.split(",")) {
                    CSSSelector selector = CSSSelector.parse(selectorText, order[0]++);
                    if (selector != null) {
                        List<CSSEntry> list = entries.get(media);
                        if (list == null) {
                            list = new ArrayList<>();
                            entries.put(media, list);
                        }
                        list.add(new CSSEntry(selector, rules));
                    }
                }
            }
            position = close + 1;
        }
    }

    /**
     * The index of the '}' that closes the '{' at open, or the text's length when it is never
     * closed.
     */
    private static int findClosingBrace(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return text.length();
    }
}
