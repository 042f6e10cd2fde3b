/*
 * Lists a section's stories in a RecyclerView inside a pull-to-refresh layout, plus an info row
 * for loading, no more items or searching online. onVCreateView builds the views and a single
 * adapter that holds no data of its own: it reads the inherited contentItems on every call, so
 * refreshView only has to notify it and set the empty text. Subclasses change the row layout, the
 * reported layout mode and the image size through the four protected getters. setOffsets may run
 * before the views exist, so onVCreateView calls it again at its end with scrollableOffset.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ImageLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;

/**
 * The section list of the thumbnails layout: one row a story with title, date, badge and a
 * thumbnail. NewsPhotoCentricFragment and NewsSummariesFragment are this list with other rows.
 */
public class NewsListFragment extends NewsFragment {

    /**
     * Story rows and info rows get different layouts: getItemViewType maps the loading, no-more
     * and search-online positions to VIEW_TYPE_INFO and the rest to VIEW_TYPE_STORY, and
     * onCreateViewHolder inflates by that value.
     */
    private static final int VIEW_TYPE_STORY = 0;
    private static final int VIEW_TYPE_INFO = 1;

    private SwipeRefreshLayout swipeToRefreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyList;
    private NewsAdapter newsAdapter;

    /**
     * Read from a resource in onVCreateView, before the adapter can bind a row; getBodyText cuts
     * each plain body to at most this many characters.
     */
    private int plainBodyMaxChars;
    /**
     * Captured once, before setOffsets first changes the padding, so offsets never add up: with a
     * padding of 8 and an offset of 56 the top padding becomes 64, and a later offset of 0 puts it
     * back to 8.
     */
    private int recyclerTopPadding; // to be applied plus the offset

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onVCreateView(inflater, container, savedInstanceState);
        plainBodyMaxChars = getResources().getInteger(R.integer.news_list_tablet_textviewBody_numMaxChars);

        View root = inflater.inflate(R.layout.news_list, container, false);
        progressContainer = root.findViewById(R.id.progressContainer);
        contentContainer = root.findViewById(R.id.listContainer);

        newsAdapter = new NewsAdapter();
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(newsAdapter);
        emptyList = (TextView) root.findViewById(R.id.listEmpty);

        swipeToRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeToRefresh);
        swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
                // The breaking news bar is refreshed only outside highlighted content, and then
                // the host is cast to NavigationActivity, so the host must be one in that case.
                if (!isHighlightedContent) {
                    ((NavigationActivity) getActivity()).refreshBreakingNewsBar();
                }
            }
        });
        // Saved lists and search results cannot be refreshed by pulling.
        swipeToRefreshLayout.setEnabled(!(isSavedNews || isSavedVideos || isSearchBlock || isSavedPhotos));

        ImageLoader.getInstance(getActivity()).suspendOnScroll(recyclerView);
        // The original top padding must be read here, before setOffsets overwrites it; setOffsets
        // runs now because any earlier call found the views null and did nothing.
        recyclerTopPadding = recyclerView.getPaddingTop();
        setOffsets(scrollableOffset);
        return root;
    }

    /**
     * The row layout: textNews, textNewsDate, badgePlaceholder and imgIcon; optionally body,
     * imgVideoOverlay and imgGalleryOverlay.
     */
    protected int getItemLayout() {
        return R.layout.news_list_item;
    }

    protected SettingsManager.CategoryLayoutMode getCategoryLayoutMode() {
        return SettingsManager.CategoryLayoutMode.THUMBNAILS;
    }

    protected int getImageWidth() {
        return VerveUtils.getThumbDefWidth();
    }

    protected int getImageHeight() {
        return VerveUtils.getThumbDefHeight();
    }

    @Override
    protected void onDataFailed() {
        // A failed load only stops the spinner; the earlier list stays, and the empty text shows
        // only when no items are held at all.
        if (swipeToRefreshLayout.isRefreshing()) {
            swipeToRefreshLayout.setRefreshing(false);
        }
        emptyList.setVisibility(contentItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDataReceived() {
        // The toast answers a pull to refresh only.
        if (swipeToRefreshLayout.isRefreshing()) {
            swipeToRefreshLayout.setRefreshing(false);
            String message;
            // Connectivity is checked when the data arrives: with a network the toast gives the
            // time of lastUpdate, without one it says there is no connection.
            if (VerveUtils.checkForNetworkConnectivity(getActivity())) {
                message = getString(R.string.ptr_up_to_date_as_of_, lastUpdate.toLocaleString());
            } else {
                message = getString(R.string.ptr_no_connection);
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        emptyList.setVisibility(contentItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void reportPageView() {
        // Highlighted content reports no breaking news block; otherwise the block the bar shows
        // now goes with the page view, along with the layout mode of the subclass in use.
        DisplayBlock adDisplayBlock = isHighlightedContent ? null : ((NavigationActivity) getActivity()).getVisibleBreakingNewsBarDisplayBlock();
        VerveApplication.getInstance().getCAPI().reportPageView(displayBlock, null, false, adDisplayBlock, getCategoryLayoutMode());
    }

    @Override
    public void refreshView() {
        // Null until onVCreateView has run, so earlier calls do nothing.
        if (newsAdapter == null) {
            return;
        }
        newsAdapter.notifyDataSetChanged();
        // Uses the adapter's count, which is zero while contentItems is null, whereas the data
        // callbacks read contentItems directly.
        emptyList.setVisibility(newsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getViewForTouchInteraction() {
        return recyclerView;
    }

    @Override
    public void setOffsets(int offset) {
        // Both views are null until onVCreateView has run.
        if (recyclerView != null && swipeToRefreshLayout != null) {
            // The pull distance is a twentieth of the screen height: on a 1920-pixel screen it is
            // 96, so the spinner starts at the offset and rests 96 pixels below it, while the
            // list's top padding grows by the same offset.
            int swipeLength = VerveUtils.getScreenHeight(getActivity()) / 20;
            swipeToRefreshLayout.setDistanceToTriggerSync(swipeLength);
            swipeToRefreshLayout.setProgressViewOffset(true, offset, swipeLength + offset);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerTopPadding + offset, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            // After a change of orientation the list goes back to its first row.
            if (isOrientationNowPortrait != isOrientationPreviousPortrait) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    private String getBodyText(ContentItem item) {
        String body = item.getPlainBody();
        // A story without a plain body shows an empty body.
        if (body == null) {
            return "";
        }
        // With a limit of 150, a 400-character body gives its first 150 characters and an
        // 80-character body is returned whole.
        return body.substring(0, Math.min(plainBodyMaxChars, body.length()));
    }

    private class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The three info checks come from the base class and work on positions; getItemCount
            // counts only contentItems, so the info row's position lies inside that list.
            return isLoadMoreItem(position) || isNoMoreItem(position) || isSearchOnlineItem(position)
                    ? VIEW_TYPE_INFO
                    : VIEW_TYPE_STORY;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_INFO) {
                return new InfoViewHolder(inflater.inflate(R.layout.news_list_info_item, parent, false));
            }
            return new StoryViewHolder(inflater.inflate(getItemLayout(), parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatches on the holder's class, which onCreateViewHolder chose from
            // getItemViewType; a story holder takes the item at the same position.
            if (holder instanceof InfoViewHolder) {
                ((InfoViewHolder) holder).bind(position);
            } else {
                ((StoryViewHolder) holder).bind(contentItems.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return contentItems != null ? contentItems.size() : 0;
        }
    }

    private class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title;
        private final TextView date;
        private final TextView body;
        private final ViewGroup badgePlaceholder;
        private final ImageView image;
        private final View videoOverlay;
        private final View galleryOverlay;

        /**
         * Body and the two overlays may be missing from a row layout, and bind checks them for
         * null; title, date, badge placeholder and image are used unchecked, so every layout given
         * by getItemLayout must have them.
         */
        StoryViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textNews);
            date = (TextView) itemView.findViewById(R.id.textNewsDate);
            body = (TextView) itemView.findViewById(R.id.body);
            badgePlaceholder = (ViewGroup) itemView.findViewById(R.id.badgePlaceholder);
            image = (ImageView) itemView.findViewById(R.id.imgIcon);
            videoOverlay = itemView.findViewById(R.id.imgVideoOverlay);
            galleryOverlay = itemView.findViewById(R.id.imgGalleryOverlay);
            itemView.setOnClickListener(this);
        }

        void bind(ContentItem item) {
            title.setText(item.getTitle());
            // Without showNewsPubDate the date is emptied and taken out of the layout.
            date.setText(showNewsPubDate ? VerveUtils.formatNewsPubDate(item.getPubDate()) : "");
            date.setVisibility(showNewsPubDate ? View.VISIBLE : View.GONE);
            if (body != null) {
                body.setText(getBodyText(item));
            }
            NewsBadgeFactory.setBadge(item, badgePlaceholder, false);
            if (videoOverlay != null) {
                // Each overlay is shown only when the base class's test for it is true for this
                // item, and hidden otherwise.
                videoOverlay.setVisibility(showVideoOverlay(item) ? View.VISIBLE : View.GONE);
            }
            if (galleryOverlay != null) {
                galleryOverlay.setVisibility(showGalleryOverlay(item) ? View.VISIBLE : View.GONE);
            }

            // A recycled row must not show the earlier story's image while this one loads.
            image.setImageDrawable(null);
            String imageUrl = null;
            MediaItem mediaItem = VerveUtils.getMediaItemWithThumbUrl(item);
            if (mediaItem != null) {
                // The thumbnail url is asked for at the subclass's size: the default thumbnail
                // size here, and for the photo layout the screen width by 16:9, so a 1080-pixel
                // screen asks for 1080 by 607.
                imageUrl = VerveUtils.getThumbUrl(mediaItem, getImageWidth(), getImageHeight(), true);
            }
            // No media item with a thumbnail, or an empty url, hides the image; otherwise it is
            // made visible again, since a recycled row may have hidden it.
            if (TextUtils.isEmpty(imageUrl)) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getActivity()).setImage(image, imageUrl);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The position is NO_POSITION while the row is being removed or the adapter has
            // changes not yet laid out; such clicks are dropped.
            if (position != RecyclerView.NO_POSITION) {
                onNewsItemClick(position);
            }
        }
    }

    /**
     * The row after the stories: "loading" while the next page loads (binding it asks for that
     * page), "no more items", or the search-more row that starts the online search.
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView infoText;

        InfoViewHolder(View itemView) {
            super(itemView);
            infoText = (TextView) itemView.findViewById(R.id.infoText);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            // Search-online is tested first, then no more items; any other info position is the
            // loading row.
            if (isSearchOnlineItem(position)) {
                infoText.setText(R.string.continue_searching_online_);
            } else if (isNoMoreItem(position)) {
                infoText.setText(R.string.info_view_no_more_items);
            } else {
                infoText.setText(R.string.info_view_loading);
                // Each bind of this row asks for the next page again, including a rebind after
                // notifyDataSetChanged while it is shown.
                loadMoreData();
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Info rows hand their position to onNewsItemClick just as story rows do.
                onNewsItemClick(position);
            }
        }
    }
}
