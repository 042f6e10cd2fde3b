package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull-to-refresh whose list need not be its direct child: a pull starts a refresh only when the
 * given RecyclerView is scrolled to its top.
 */
public class VerveSwipeRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView recyclerView;

    public VerveSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VerveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (recyclerView != null) {
            return recyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
