package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.util.AttributeSet;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;

/**
 * Contract for views that carry a CSS element, take CSS rules, and can record and restore their
 * default look.
 */
public interface CssViewImpl {

	void createCssElement(AttributeSet attrs);

	CSSElement getElement();

	void setElement(CSSElement element);

	void applyCSSRules(CSSRules cssRules);

	/**
	 * Calling this method you can rollback changes in previously applied CSS rules, depends on
	 * previously recorded defaults (see storeDefaults() method)
	 */
	void applyDefaults();

	/**
	 * Calling this method you can record view element default values
	 * (which will be used in rolling methods further)
	 */
	void storeDefaults();

	/**
	 * If has been set to true then further visibility changes of current view are ignored
	 */
	void setVisibilityLock(boolean visibilityDefined);

}
