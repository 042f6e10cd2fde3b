package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed style sheet. It answers the rules for an element chain (screen, then view, then
 * label...): the rules of every entry whose media fits the screen and whose selector matches,
 * lowest specificity first and, within equal specificity, in source order. Inheritable properties
 * pass from each element of the chain to the next; the others come only from the last element.
 */
public class CSSStyleSheet {

    private static final Comparator<CSSEntry> CASCADE_ORDER = new Comparator<CSSEntry>() {
        @Override
        public int compare(CSSEntry a, CSSEntry b) {
            int bySpecificity = a.getSelector().getSpecificity() - b.getSelector().getSpecificity();
            return bySpecificity != 0 ? bySpecificity : a.getSelector().getOrder() - b.getSelector().getOrder();
        }
    };

    private LinkedHashMap<CSSMedia, List<CSSEntry>> entries;

    /**
     * Keyed by a copy of the chain and of the attributes. Emptied when the screen size changes,
     * since the media that fit change with it.
     */
    private HashMap<List<Object>, CSSRules> elementStyleCache = new HashMap<>();
    private int screenWidth;
    private int screenHeight;

    /**
     * Null or empty text gives a sheet without rules.
     */
    public CSSStyleSheet(Context context, String css) {
        entries = CSSUIParser.parse(context, css);
    }

    /**
     * Never null: a chain nothing matches gives empty rules. attrs may be null. The chain is not
     * kept. Rules found are kept for the next call with the same chain and attributes only when
     * updateElementStyleCache is true.
     */
    public CSSRules rulesForElementChain(Context context, ArrayList<CSSElement> chain, HashMap<String, String> attrs,
                                         boolean updateElementStyleCache) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics.widthPixels != screenWidth || metrics.heightPixels != screenHeight) {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            elementStyleCache.clear();
        }

        List<Object> key = Arrays.<Object>asList(new ArrayList<>(chain), attrs != null ? new HashMap<>(attrs) : null);
        CSSRules rules = elementStyleCache.get(key);
        if (rules == null) {
            rules = cascade(chain, attrs);
            if (updateElementStyleCache) {
                elementStyleCache.put(key, rules);
            }
        }
        return rules;
    }

    private CSSRules cascade(List<CSSElement> chain, Map<String, String> attrs) {
        List<CSSEntry> candidates = new ArrayList<>();
        for (Map.Entry<CSSMedia, List<CSSEntry>> mediaEntries : entries.entrySet()) {
            if (fitsScreen(mediaEntries.getKey())) {
                candidates.addAll(mediaEntries.getValue());
            }
        }
        Collections.sort(candidates, CASCADE_ORDER);

        CSSRules result = new CSSRules();
        for (int level = 0; level < chain.size(); level++) {
            CSSRules levelRules = new CSSRules();
            for (CSSEntry entry : candidates) {
                if (entry.getSelector().matches(chain, level, attrs)) {
                    levelRules.mergeRules(entry.getRules(), true);
                }
            }
            result.mergeRules(levelRules, level == chain.size() - 1);
        }
        return result;
    }

    private boolean fitsScreen(CSSMedia media) {
        return media.getMinWidth() <= screenWidth && screenWidth <= media.getMaxWidth()
                && media.getMinHeight() <= screenHeight && screenHeight <= media.getMaxHeight();
    }
}
