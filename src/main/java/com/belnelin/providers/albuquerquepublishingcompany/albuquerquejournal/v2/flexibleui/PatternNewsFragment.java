/*
 * Shows a section's content items as a grid of pattern-driven cells in a RecyclerView, with
 * pull-to-refresh and paging. onVCreateView builds the views and takes a PatternViewsHandler,
 * keyed by a cached tag, from the shared FlexibleUiHandler. onContentRecieved then replaces (page
 * 0) or extends contentItems, passes the items to that handler and appends a load-more or no-more
 * marker item. The inner adapter asks the handler for row and cell specs by position, so
 * contentItems indexes and the handler's specs must stay aligned. The same tag is used to switch
 * the handler back on resume and to remove it on destroy.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ImageLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveFragmentActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewHolderHelper.ViewType;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.BodyBelowPhotoViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.InfoItemViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.PhotoOnlyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.SearchOnlineViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.SquarishWithTitleViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TallWithBodyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyTallWithBodyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyWithBodyUnderlinedViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TextOnlyWithBodyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.ThumbnailViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.ThumbnailWithBodyViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TitleBelowPhotoViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TitleOverPhotoUnderlinedDetailsViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TitleOverPhotoViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.TitleOverPhotoViewUnderlinedHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.VerveViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.NewsFragment;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentResponse;
import com.garrotor.capi.DisplayBlock;

import java.util.Date;
import java.util.List;

/**
 * Inherited state from NewsFragment, such as contentItems, displayBlock, highlightedItems and the
 * saved/search flags, is read and written here and by the inner adapter alike.
 */
public class PatternNewsFragment extends NewsFragment {

    private VerveSwipeRefreshLayout swipeToRefreshLayout;
    private RecyclerView recyclerView;
    private CssTextView emptyList;
    private FlexibleRecyclerAdapter newsAdapter;
    /**
     * Queried by adapter position for row and cell specs; onContentRecieved follows each change to
     * contentItems with initPatternHandling so those positions keep matching.
     */
    private PatternViewsHandler<ContentItem> patternViewsHandler;
    /**
     * Null until getPatternHandlerTag first runs, which happens in onVCreateView; afterwards it
     * never changes.
     */
    private String patternHandlerTag;

    /**
     * Read from an integer resource and passed to getBodyText to cut the body text of
     * thumbnail-with-body cells.
     */
    private int plainBodyMaxChars;
    /**
     * Captured once from the inflated layout before any offset is applied, so repeated setOffsets
     * calls do not keep adding to the padding.
     */
    private int recyclerTopPadding; // to be applied plus topOffset

    /**
     * Must be set before the adapter is constructed, because the adapter's IS_GALLERY field reads
     * it in its initializer.
     */
    private boolean isVideoGalleryAsEditorial;

    @Override
    public View onVCreateView(LayoutInflater inflator, ViewGroup container,
                                 Bundle savedInstanceState) {
        // The handler tag is computed here for the first time, so it records the item counts as
        // they are at view creation.
        super.onVCreateView(inflator, container, savedInstanceState);
        VerveApplication.getInstance().getCAPI().getUserPreferences();
        isVideoGalleryAsEditorial = VerveUtils.isVideoGalleryAsEditorialEnabledCPROV();
        FlexibleUiHandler flexibleUiHandler = VerveApplication.getInstance().getFlexibleUiHandler();
        patternViewsHandler = flexibleUiHandler.switchPatternViewsHandler(getPatternHandlerTag());
        plainBodyMaxChars = getResources().getInteger(R.integer.news_list_tablet_textviewBody_numMaxChars);
        // Created only after isVideoGalleryAsEditorial is set, since IS_GALLERY is fixed when the
        // adapter is built.
        newsAdapter = new FlexibleRecyclerAdapter();
        ViewGroup root = (ViewGroup) inflator.inflate(R.layout.pattern_news_list, null);
        progressContainer = root.findViewById(R.id.progressContainer);
        contentContainer = root.findViewById(R.id.listContainer);

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(newsAdapter);
        emptyList = (CssTextView) root.findViewById(R.id.listEmpty);
        flexibleUiHandler.applySection(recyclerView, emptyList, displayBlock);
        // A one-column grid is only a placeholder; initRecyclerView replaces it with the handler's
        // column count once page 0 arrives.
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridManager);

        swipeToRefreshLayout = (VerveSwipeRefreshLayout) root.findViewById(R.id.swipeToRefresh);
        swipeToRefreshLayout.setRecyclerView(recyclerView);
        swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
                // Highlighted content is hosted by a DetailsActivity (see the ad refresh below),
                // so the NavigationActivity cast is made only for regular sections.
                if (!isHighlightedContent) {
                    ((NavigationActivity) getActivity()).refreshBreakingNewsBar();
                }
            }
        });

        // Saved news, videos and photos and search results cannot be refreshed by pulling.
        boolean swipeEnabled = !(isSavedNews || isSavedVideos || isSearchBlock || isSavedPhotos);
        swipeToRefreshLayout.setEnabled(swipeEnabled);
        ImageLoader.getInstance(getActivity()).suspendOnScroll(recyclerView);
        // Must run before setOffsets, otherwise the top padding would become just the offset and
        // lose the layout's own padding.
        recyclerTopPadding = recyclerView.getPaddingTop();
        setOffsets(scrollableOffset);
        return root;
    }

    @Override
    public void onVResume() {
        // Makes this fragment's handler current again under its cached tag; the returned handler
        // is not reassigned, so patternViewsHandler keeps the instance obtained at creation.
        VerveApplication.getInstance().getFlexibleUiHandler().switchPatternViewsHandler(getPatternHandlerTag());
        super.onVResume();
    }

    @Override
    public void onVDestroy() {
        // Uses the same cached tag as creation and resume, so the handler removed is the one this
        // fragment switched to.
        VerveApplication.getInstance().getFlexibleUiHandler().removePatternViewsHandler(getPatternHandlerTag());
        super.onVDestroy();
    }

    /**
     * Rebuilds the grid with the handler's column count; it is called only for page 0, after the
     * handler has been initialized with the full list. For example, with 6 columns a row of 3
     * cells gives each cell a span of 2, and a row of 4 gives 6 / 4 = 1 by integer division.
     * numberOfColumns must be nonzero.
     */
    private void initRecyclerView() {
        final int columnCount = patternViewsHandler.getColumnCount();
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), columnCount);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Marker items are tested first, so the handler is never asked for row specs at
                // their positions; they always span the full width.
                return isLoadMoreItem(position) || isNoMoreItem(position)
                        ? columnCount
                        : columnCount / patternViewsHandler.getRowSpecs(position).numberOfColumns; // number of grid columns a cell spans
            }
        });
        recyclerView.setLayoutManager(gridManager);
    }

    /**
     * Stops the refresh spinner and shows the empty view only when no items remain, so a failed
     * refresh keeps earlier content on screen.
     */
    @Override
    protected void onDataFailed() {
        if (swipeToRefreshLayout.isRefreshing()) {
            swipeToRefreshLayout.setRefreshing(false);
        }
        emptyList.setVisibility(contentItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * A toast appears only when the update ends a pull-to-refresh; lastUpdate has already been set
     * by onContentRecieved.
     */
    @Override
    protected void onDataReceived() {
        if (swipeToRefreshLayout.isRefreshing()) {
            swipeToRefreshLayout.setRefreshing(false);
            String message;
            // The message depends on connectivity at the moment of the call, not on where the
            // received data came from.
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
    public void onContentRecieved(ContentResponse response) {
        // A detached fragment ignores the response, since the code below calls getActivity
        // repeatedly.
        if (getActivity() == null) {
            return;
        }

        // Counted before filtering, so the paging decision below uses the number of items the
        // server returned, not the number kept.
        final int responseCount = response.getItems().size();

        // When a response has no highlighted items, the previous ones are kept.
        if (response.getHighlightedItems() != null) {
            highlightedItems = response.getHighlightedItems();
        }

        // Trailing markers from the previous page are removed before new items are merged.
        // Load-more is checked first, and then no-more, so at most one of each comes off the end.
        if (contentItems.size() > 0 && isLoadMoreItem(contentItems.size() - 1)) {
            contentItems.remove(contentItems.size() - 1);
        }
        if (contentItems.size() > 0 && isNoMoreItem(contentItems.size() - 1)) {
            contentItems.remove(contentItems.size() - 1);
        }

        List<ContentItem> items = filterReceivedContent(response);

        // Page 0 replaces the list and resets the highlighted-insert count; the handler restarts
        // from the merged list (append flag false) and the grid is rebuilt. Later pages append,
        // and the handler receives only the new items with the append flag true.
        if (response.getPageNum() == 0) {
            highlightedItemsInserted = 0;
            contentItems = items;
            mergeWithHighlightedItems();
            patternViewsHandler.initPatternHandling(contentItems, displayBlock, false, VerveUtils.getScreenWidth(getActivity()), getActivity());
            initRecyclerView();
        } else {
            contentItems.addAll(items);
            mergeWithHighlightedItems();
            patternViewsHandler.initPatternHandling(items, displayBlock, true, VerveUtils.getScreenWidth(getActivity()), getActivity());
        }

        // Falls back to the current time when the response carries no update date.
        lastUpdate = response.getLastUpdate() == null ? new Date() : response.getLastUpdate();

        /* add load more item at the end */
        if (!isSavedPhotos && !isSavedNews && !isSavedVideos && !isSearchBlock && responseCount % PAGE_SIZE == 0) {
            if (contentItems.size() > 0 && isNoMoreItem(contentItems.size() - 1)) {
                contentItems.remove(contentItems.size() - 1);
            }
            if (responseCount > 0 && !isFiltered()) {
                // A bare ContentItem with external id "loadMore" serves as the marker; creating
                // its holder in the adapter starts the next page load.
                ContentItem loadMore = new ContentItem();
                loadMore.setExternalId("loadMore");
                contentItems.add(loadMore);
            }
        } else {
            // Reached for saved or search lists and for short pages; canAddNoMoreItem decides
            // whether the end marker is shown.
            if (canAddNoMoreItem(responseCount)) {
                addNoMoreItem();
            }
        }

        // Called once the list is final, so its empty-view check counts the marker items too.
        onDataReceived();

        setContentShown(true);
        refreshView();
        // Cleared only after the adapter has been notified, so a load-more triggered by that
        // rebind happens while isLoading is still true.
        isLoading = false;
        // A page view is reported only for the first page; later pages refresh the ad on whichever
        // activity hosts the list.
        if (response.getPageNum() == 0) {
            reportPageView();
        } else if (isHighlightedContent) {
            ((DetailsActivity) getActivity()).refreshAdOnCurrentPage();
        } else {
            ((NavigationActivity) getActivity()).refreshAd(true);
        }
    }

    /**
     * Feeds online search results to the handler; isAdd true appends specs, false starts over, as
     * with the page-0 flag in onContentRecieved. contentItems is not changed here, so the caller
     * must keep it aligned with these items.
     */
    public void initOnlineSearchItems(List<ContentItem> onlineItems, boolean isAdd) {
        patternViewsHandler.initPatternHandling(onlineItems, displayBlock, isAdd, VerveUtils.getScreenWidth(getActivity()), getActivity());
    }

    @Override
    protected void reportPageView() {
        // Highlighted content reports with a null ad block and skips the NavigationActivity cast.
        DisplayBlock adDisplayBlock = isHighlightedContent ? null : ((NavigationActivity) getActivity()).getVisibleBreakingNewsBarDisplayBlock();
        VerveApplication.getInstance().getCAPI().reportPageView(displayBlock, null, false, adDisplayBlock, SettingsManager.CategoryLayoutMode.CSS);
    }

    @Override
    public void refreshView() {
        newsAdapter.notifyDataSetChanged();
        // The adapter count includes marker items, so a list holding only a marker does not show
        // the empty view.
        emptyList.setVisibility(newsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getViewForTouchInteraction() {
        return recyclerView;
    }

    @Override
    public void setOffsets(int offset) {
        // Both views exist only after onVCreateView, so earlier calls do nothing.
        if ((recyclerView != null && (swipeToRefreshLayout != null))) {
            // The trigger distance is a twentieth of the screen height; on a 1920-pixel screen
            // that is 96, and the spinner then travels from offset to offset + 96.
            int swipeLength = VerveUtils.getScreenHeight(getActivity()) / 20;
            swipeToRefreshLayout.setDistanceToTriggerSync(swipeLength);
            swipeToRefreshLayout.setProgressViewOffset(true, offset, swipeLength + offset);
            swipeToRefreshLayout.invalidate();
            // Top padding is always the layout's original padding plus the current offset, for
            // example 16 + 120 = 136.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerTopPadding + offset, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.invalidate();
            // handle orientation changes
            if (isOrientationNowPortrait != isOrientationPreviousPortrait) {
                // scroll back to the first item when the orientation changed
                ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }

            // disable overscrolling while the list is offset
            if (offset > 0) {
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            } else {
                recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            }
        }
    }

    /**
     * The tag is made once, from the item counts when the view is created, for example
     * "Top;contentItems:0;highlightedItems:null", so resume and destroy find the same handler.
     */
    private String getPatternHandlerTag() {
        if (patternHandlerTag == null) {
            // displayBlock must already be set on the first call.
            patternHandlerTag = displayBlock.getName() +
                ";contentItems:" + contentItems.size() +
                ";highlightedItems:" + (highlightedItems != null ? highlightedItems.size() : "null");
        }
        return patternHandlerTag;
    }

    /**
     * Positions are contentItems indexes; the view type for each comes from marker checks first
     * and then from the handler's specs.
     */
    public class FlexibleRecyclerAdapter extends RecyclerView.Adapter<VerveViewHolder> {

        /**
         * Evaluated once when the adapter is built in onVCreateView; passed only to the
         * title-below-photo and body-below-photo holders.
         */
        private final boolean IS_GALLERY = (isPhotoGalleryBlock || isFiltered()) && !isVideoGalleryAsEditorial;

        /**
         * Markers and the online-search item are resolved without the handler; other cells take
         * the row's cell type, mapped to its text-only complement when the cell has no image.
         */
        @Override
        public int getItemViewType(int position) {
            if (isLoadMoreItem(position)) {
                return ViewType.LOAD_MORE_VIEW;
            } else if (isNoMoreItem(position)) {
                return ViewType.NO_MORE_ITEMS_INFO_VIEW;
            } else if (isSearchOnlineItem(position)) {
                return ViewType.SEARCH_ONLINE_VIEW;
            }

            PatternViewsHandler.CellSpecs cellSpecs = patternViewsHandler.getCellSpecs(position);
            if (!cellSpecs.hasImage) {
                return LayoutRowSpecs.getTextOnlyComplementViewType(patternViewsHandler.getRowSpecs(position).cellType);
            } else {
                return PatternViewHolderHelper.ViewType.viewType(patternViewsHandler.getRowSpecs(position).cellType);
            }
        }

        @Override
        public VerveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The next page loads when a load-more holder is created, not when a recycled one is
            // rebound.
            if (ViewType.LOAD_MORE_VIEW == viewType) {
                loadMoreData();
            }
            return PatternViewHolderHelper.getViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final VerveViewHolder vh, final int position) {
            // Recomputed from the position, so the holder class cast below follows the current
            // specs.
            final int viewType = getItemViewType(position);
            ContentItem item = contentItems.get(position);

            // The cases must match the types that getItemViewType returns and the holders that
            // PatternViewHolderHelper.getViewHolder creates, because every branch casts vh to a
            // specific class.
            switch (viewType) {
                case ViewType.TITLE_OVER_PHOTO:
                    ((TitleOverPhotoViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item), showNewsPubDate);
                    break;
                case ViewType.TITLE_BELOW_PHOTO:
                    ((TitleBelowPhotoViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item), showNewsPubDate, IS_GALLERY);
                    break;
                // Left and right thumbnails share one holder class.
                case ViewType.THUMBNAIL_ON_RIGHT:
                case ViewType.THUMBNAIL_ON_LEFT:
                    ((ThumbnailViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item), showNewsPubDate);
                    break;
                case ViewType.THUMBNAIL_ON_RIGHT_WITH_BODY:
                case ViewType.THUMBNAIL_ON_LEFT_WITH_BODY:
                    // The body text is cut to plainBodyMaxChars by the helper using these specs.
                    PatternViewsHandler.CellSpecs cellSpecs = patternViewsHandler.getCellSpecs(position);
                    ((ThumbnailWithBodyViewHolder) vh).initWithBody(item,
                            cellSpecs,
                            PatternViewHolderHelper.getBodyText(item, cellSpecs, plainBodyMaxChars),
                            showGalleryOverlay(item),
                            showVideoOverlay(item),
                            showNewsPubDate);
                    break;
                case ViewType.PHOTO_ONLY:
                    ((PhotoOnlyViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item));
                    break;
                case ViewType.TEXT_ONLY:
                    ((TextOnlyViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showNewsPubDate);
                    break;
                case ViewType.TEXT_ONLY_WITH_BODY:
                    ((TextOnlyWithBodyViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showNewsPubDate);
                    break;
                case ViewType.TEXT_ONLY_TALL_WITH_BODY:
                    ((TextOnlyTallWithBodyViewHolder) vh).initTall(item, displayBlock, patternViewsHandler.getCellSpecs(position), showNewsPubDate, (VerveFragmentActivity) getActivity());
                    break;
                // The text-only underlined type and the title-over-photo underlined type share one
                // holder class.
                case ViewType.TEXT_ONLY_UNDERLINED_WITH_DETAILS:
                case ViewType.TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS:
                    ((TitleOverPhotoUnderlinedDetailsViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item), showNewsPubDate);
                    break;
                case ViewType.TALL_WITH_BODY:
                    ((TallWithBodyViewHolder) vh).init(item, displayBlock, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item), showNewsPubDate, (VerveFragmentActivity) getActivity());
                    break;
                case ViewType.TITLE_OVER_PHOTO_UNDERLINED:
                    ((TitleOverPhotoViewUnderlinedHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item), showNewsPubDate);
                    break;
                case ViewType.SQUARISH_WITH_TITLE_ABOVE:
                case ViewType.SQUARISH_WITH_TITLE_BELOW:
                    ((SquarishWithTitleViewHolder) vh).init(item, displayBlock, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item), showNewsPubDate, (VerveFragmentActivity) getActivity());
                    break;
                case ViewType.BODY_BELOW_PHOTO:
                    ((BodyBelowPhotoViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showGalleryOverlay(item), showVideoOverlay(item), showNewsPubDate, IS_GALLERY);
                    break;
                case ViewType.LOAD_MORE_VIEW:
                case ViewType.NO_MORE_ITEMS_INFO_VIEW:
                    ((InfoItemViewHolder) vh).init(isNoMoreItem(position));
                    break;
                case ViewType.SEARCH_ONLINE_VIEW:
                    ((SearchOnlineViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position));
                    break;
                case ViewType.TEXT_ONLY_WITH_BODY_UNDERLINED:
                    ((TextOnlyWithBodyUnderlinedViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showNewsPubDate);
                    break;
                // Binding as text-only relies on getViewHolder having created a TextOnlyViewHolder
                // for the unmatched type.
                default:
                    Logger.logWarning("No ViewHolder Type found, defaulting to Text only");
                    ((TextOnlyViewHolder) vh).init(item, patternViewsHandler.getCellSpecs(position), showNewsPubDate);
            }

            // The listener captures the position at bind time; refreshView's notifyDataSetChanged
            // rebinds, so clicks use the current indexes.
            if (vh.isClickable()) {
                vh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNewsItemClick(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 while contentItems is null.
            return contentItems != null ? contentItems.size() : 0;
        }
    }
}
