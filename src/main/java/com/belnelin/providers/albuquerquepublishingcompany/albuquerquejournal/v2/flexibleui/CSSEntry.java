/*
 * Pairs a selector with the rules that apply under it; both are set once in the constructor and
 * afterwards only read through getters.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

public class CSSEntry {
    private CSSSelector selector;
    private CSSRules rules;

    public CSSEntry(CSSSelector selector, CSSRules rules) {
        this.selector = selector;
        this.rules = rules;
    }

    public CSSSelector getSelector() {
        return selector;
    }

    public CSSRules getRules() {
        return rules;
    }
}
