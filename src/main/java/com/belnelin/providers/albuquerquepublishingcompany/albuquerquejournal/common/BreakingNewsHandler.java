/*
 * Loads the stories of the content's breaking-news block through the content manager into one list
 * that the adapter, the visibility checks and the tap handler all read.
 * requestBreakingNewsAndShowBar replaces that list and turns the RecyclerView on or off; showing,
 * hiding and each layout change all end in reportSize, which passes on the height only when it
 * differs from the last one passed. After destroyHandler the list is empty and late answers are
 * ignored, so the bar counts as not shown.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentListener;
import com.garrotor.capi.ContentResponse;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.VerveError;

import java.util.ArrayList;
import java.util.List;

/**
 * The breaking-news bar: the RecyclerView (in the screen's root view) shows the stories of the
 * content's breaking-news block, one title at a time (swiped sideways), and stays hidden while
 * there are none. A tap opens the story. The bar's height goes to OnSizeChanged (0 when hidden), so that lists can
 * start below it.
 */
public class BreakingNewsHandler {

    public interface OnSizeChanged {
        void onSizeChanged(int heightPx);
    }

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final OnSizeChanged onSizeChanged;
    private final BreakingNewsAdapter adapter = new BreakingNewsAdapter();
    private DisplayBlock breakingNewsBlock;
    private List<ContentItem> items = new ArrayList<>();
    private boolean destroyed;
    /**
     * Starts at -1 so the first report always goes out, even a 0 for a bar that starts hidden.
     */
    private int reportedHeight = -1;

    public BreakingNewsHandler(Activity activity, View rootView, int recyclerViewId, OnSizeChanged onSizeChanged) {
        this.activity = activity;
        this.onSizeChanged = onSizeChanged;
        recyclerView = (RecyclerView) rootView.findViewById(recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.GONE);
        // Right after the bar turns visible its height can still be the one from before layout;
        // this listener reports the measured height once layout has run.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                reportSize();
            }
        });
    }

    /**
     * Loads the breaking-news stories again and shows the bar when there are any.
     */
    public void requestBreakingNewsAndShowBar() {
        final ContentApiManager capi = VerveApplication.getInstance().getCAPI();
        final DisplayBlock block = capi.getBreakingNewsBlock();
        // Without a breaking-news block no request is made and the bar reports 0.
        if (block == null) {
            hideBar();
            return;
        }
        capi.getContent(block, 0, new ContentListener() {
            @Override
            public void onContentRecieved(ContentResponse response) {
                // The handler may have been destroyed while the request was running; then the
                // answer must not touch the list or the views.
                if (destroyed) {
                    return;
                }
                // The block is stored only with its answer, so the block used by taps and by
                // getVisibleBreakingNewsBarDisplayBlock always matches the items in the list.
                breakingNewsBlock = block;
                items = response.getItems();
                adapter.notifyDataSetChanged();
                // An answer with no stories hides the bar just as a failure does.
                if (items.isEmpty()) {
                    hideBar();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    reportSize();
                }
            }

            @Override
            public void onContentFailed(VerveError error) {
                if (!destroyed) {
                    Logger.logWarning("BreakingNewsHandler - " + VerveUtils.getErrorString(error, activity));
                    hideBar();
                }
            }
        });
    }

    public void hideBar() {
        recyclerView.setVisibility(View.GONE);
        reportSize();
    }

    /**
     * Stops the handler: answers that arrive later are dropped.
     */
    public void destroyHandler() {
        destroyed = true;
        // An empty list makes the adapter show nothing and makes isBarShown false even while the
        // view is still visible.
        items = new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    /**
     * The breaking-news block while the bar is shown, else null.
     */
    public DisplayBlock getVisibleBreakingNewsBarDisplayBlock() {
        return isBarShown() ? breakingNewsBlock : null;
    }

    /**
     * The first story visible in the bar while it is shown, else null.
     */
    public ContentItem getVisibleBreakingNewsBarContentItem() {
        if (!isBarShown()) {
            return null;
        }
        // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when nothing is laid
        // out yet; with 3 stories and -1 the first story is returned, and isBarShown has already
        // ruled out an empty list, so index 0 exists.
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return items.get(position >= 0 && position < items.size() ? position : 0);
    }

    private boolean isBarShown() {
        return recyclerView.getVisibility() == View.VISIBLE && !items.isEmpty();
    }

    private void reportSize() {
        // A hidden bar counts as 0 whatever its last measured height: a 48 px bar that is hidden
        // reports 0 once, and a second hideBar sees 0 equal to reportedHeight and reports nothing.
        int height = recyclerView.getVisibility() == View.VISIBLE ? recyclerView.getHeight() : 0;
        if (onSizeChanged != null && height != reportedHeight) {
            reportedHeight = height;
            onSizeChanged.onSizeChanged(height);
        }
    }

    private class BreakingNewsAdapter extends RecyclerView.Adapter<BreakingNewsAdapter.TitleHolder> {

        class TitleHolder extends RecyclerView.ViewHolder {
            final TextView title;

            TitleHolder(TextView title) {
                super(title);
                this.title = title;
            }
        }

        @Override
        public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a plain TextView built in code: one line, cut with an ellipsis at the
            // end, with 8 dp padding on every side converted to pixels.
            TextView title = new TextView(parent.getContext());
            int padding = VerveUtils.pixFromDip(8, parent.getContext());
            title.setPadding(padding, padding, padding, padding);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            // Full width in a horizontal list makes each title as wide as the bar, so one title
            // shows at a time.
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TitleHolder(title);
        }

        @Override
        public void onBindViewHolder(final TitleHolder holder, int position) {
            holder.title.setText(items.get(position).getTitle());
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not captured at bind time, because the
                    // list can change after binding; NO_POSITION means the row is being removed.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    VerveApplication.getInstance().getCAPI().reportTappingBreakingNewsBar(breakingNewsBlock, items.get(position));
                    // The details screen gets the whole list and the tapped index, not just the
                    // one story.
                    activity.startActivity(DetailsActivity.createIntent(breakingNewsBlock, items, position, activity));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
