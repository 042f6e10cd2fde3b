package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.support.v4.widget.SlidingPaneLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;

/**
 * Opens and closes the side menu, the left pane of the main screen's SlidingPaneLayout.
 */
public class SlideMenuHelper {

    private NavigationActivity navigationActivity;
    private SlidingPaneLayout panel;

    /**
     * @param menuShown true to start with the menu open
     */
    public SlideMenuHelper(NavigationActivity navigationActivity, boolean menuShown) {
        this.navigationActivity = navigationActivity;
        this.panel = (SlidingPaneLayout) navigationActivity.findViewById(R.id.sliding_pane_layout);

        if (menuShown) {
            panel.openPane();
        } else {
            panel.closePane();
        }
    }

    public SlidingPaneLayout getPanel() {
        return panel;
    }

    /**
     * When both panes fit side by side the menu is always visible, and it counts as closed.
     */
    public boolean isMenuShown() {
        return panel.isSlideable() && panel.isOpen();
    }

    public void toggle() {
        if (isMenuShown()) {
            hideMenu();
        } else {
            panel.openPane();
        }
    }

    /**
     * Closes the menu. The panel reports the close to its listener once the slide ends; a menu
     * that is already closed (or cannot slide) reports it at once, so a content change waiting
     * for the close is applied either way.
     */
    public void hideMenu() {
        if (isMenuShown()) {
            panel.closePane();
        } else {
            navigationActivity.onPanelClosed(panel);
        }
    }
}
