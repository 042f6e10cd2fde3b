package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentListener;
import com.garrotor.capi.ContentResponse;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.VerveError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the section lists. It finds its block, loads the block's stories page by page through the
 * ContentApiManager, keeps them with the highlighted items and the sentinel rows in contentItems,
 * and opens DetailsActivity on a tap. Subclasses build the views: onVCreateView here only sets the
 * state up and returns null, so they call super first.
 *
 * Inside DetailsActivity (a highlighted category page) the block comes from the arguments under
 * {@link #HIGHLIGHT_CATEGORY_BLOCK}; otherwise it is NavigationActivity's content block.
 */
public abstract class NewsFragment extends VerveFragment {

    public static final String HIGHLIGHT_CATEGORY_BLOCK = "NewsFragment.HighlightCategoryBlock";

    /**
     * Items of a full page. A page with fewer ends the list.
     */
    public static final int PAGE_SIZE = 21;

    private static final String SAVED_ORIENTATION_PORTRAIT = "orientation_portrait";

    private static final String LOAD_MORE_ID = "loadMore";
    private static final String NO_MORE_ITEMS_ID = "noMoreItems";
    private static final String SEARCH_MORE_ID = "searchMore";

    protected View progressContainer;
    protected View contentContainer;

    protected DisplayBlock displayBlock;
    protected List<ContentItem> contentItems = new ArrayList<ContentItem>();
    protected List<ContentItem> highlightedItems;
    /**
     * How many of highlightedItems are in contentItems already. Highlights go in by position, so
     * those beyond the loaded pages wait for later pages.
     */
    protected int highlightedItemsInserted = 0;
    protected Date lastUpdate;
    protected boolean isLoading = false;

    protected boolean isHighlightedContent;
    protected boolean isSavedNews;
    protected boolean isSavedVideos;
    protected boolean isSavedPhotos;
    protected boolean isSearchBlock;
    protected boolean isPhotoGalleryBlock;
    protected boolean showNewsPubDate = true;

    protected int scrollableOffset = 0;

    protected boolean isOrientationNowPortrait;
    protected boolean isOrientationPreviousPortrait;

    private boolean contentShown = true;
    /**
     * The page asked for last. Answers for other pages come too late and are dropped.
     */
    private int pageNum = 0;

    @Override
    public void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        // a fragment the manager brings back after a configuration change
        if (savedInstanceState != null) {
            setWasConfigurationChange(true);
        }
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isOrientationNowPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_ORIENTATION_PORTRAIT)) {
                isOrientationPreviousPortrait = savedInstanceState.getBoolean(SAVED_ORIENTATION_PORTRAIT);
            } else {
                isOrientationPreviousPortrait = isOrientationNowPortrait;
            }
        } else {
            isOrientationPreviousPortrait = isOrientationNowPortrait;
        }

        Bundle args = getArguments();
        if (args != null && args.containsKey(HIGHLIGHT_CATEGORY_BLOCK)) {
            displayBlock = args.getParcelable(HIGHLIGHT_CATEGORY_BLOCK);
            isHighlightedContent = true;
        } else {
            displayBlock = ((NavigationActivity) getActivity()).getContentFragmentDisplayBlock();
            isHighlightedContent = false;
        }

        // String.contains is case-sensitive: "savedPhotos" and "savedVideos" do not contain "photo"
        // or "video".
        String type = displayBlock.getType();
        isSavedNews = type.contains("savedNews");
        isSavedVideos = type.contains("savedVideos");
        isSavedPhotos = type.contains("savedPhotos");
        isSearchBlock = type.contains("search");
        isPhotoGalleryBlock = type.contains("photo");
        showNewsPubDate = !(isPhotoGalleryBlock || isSavedPhotos);

        return null;
    }

    @Override
    public void onVActivityCreated(Bundle savedInstanceState) {
        super.onVActivityCreated(savedInstanceState);
        // The views are new, also when the fragment comes back from the back stack or a detach:
        // show the list if a page was received, else the progress while page 0 loads.
        contentShown = lastUpdate != null;
        showContainers(contentShown, false);
        if (lastUpdate == null) {
            refreshData(false);
        } else {
            refreshView();
        }
    }

    @Override
    public void onVResume() {
        super.onVResume();
        // Saved lists are read again, so an item unsaved on the details screen leaves the list.
        if ((isSavedNews || isSavedVideos || isSavedPhotos) && lastUpdate != null) {
            refreshData(true);
        }
    }

    @Override
    public void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);
        outState.putBoolean(SAVED_ORIENTATION_PORTRAIT, isOrientationNowPortrait);
    }

    /**
     * setOffsets runs only when the value changes.
     */
    public void setScrollableOffset(int offsetY) {
        if (offsetY != scrollableOffset) {
            scrollableOffset = offsetY;
            setOffsets(offsetY);
        }
    }

    // -------------
    // loading

    /**
     * Loads page 0 again; its answer replaces the list. forceRefresh is a reload the user asked for
     * (pull to refresh) or a saved list read again: the list stays on screen meanwhile. Otherwise
     * the progress shows while nothing is listed.
     *
     * A search block has no pages: its items are the search results the ContentApiManager keeps.
     */
    protected void refreshData(boolean forceRefresh) {
        if (!forceRefresh && contentItems.size() == 0) {
            setContentShown(false);
        }
        pageNum = 0;
        isLoading = true;
        if (isSearchBlock) {
            List<ContentItem> searchItems = VerveApplication.getInstance().getCAPI().getSearchContentItems();
            onContentRecieved(new ContentResponse(searchItems != null ? searchItems : new ArrayList<ContentItem>(), null, 0, new Date()));
        } else {
            VerveApplication.getInstance().getCAPI().getContent(displayBlock, 0, new PageListener(0));
        }
    }

    /**
     * Asks for the page after the last one. Does nothing while a page is loading.
     */
    protected void loadMoreData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        pageNum++;
        VerveApplication.getInstance().getCAPI().getContent(displayBlock, pageNum, new PageListener(pageNum));
    }

    /**
     * Answers of the ContentApiManager for one page. Only the page asked for last is passed on.
     */
    private class PageListener implements ContentListener {
        private final int page;

        PageListener(int page) {
            this.page = page;
        }

        @Override
        public void onContentRecieved(ContentResponse response) {
            if (page == pageNum) {
                NewsFragment.this.onContentRecieved(response);
            }
        }

        @Override
        public void onContentFailed(VerveError error) {
            if (page != pageNum || getActivity() == null) {
                return;
            }
            isLoading = false;
            // the same page is asked for again when the load-more row shows again
            if (page > 0) {
                pageNum = page - 1;
            }
            setContentShown(true);
            onDataFailed();
        }
    }

    /**
     * Takes one page into contentItems: page 0 replaces the list, later pages are appended. A full
     * page ends with a load-more row, a short page after the first with a no-more row.
     */
    public void onContentRecieved(ContentResponse response) {
        if (getActivity() == null) {
            return;
        }

        final int responseCount = response.getItems().size();

        if (response.getHighlightedItems() != null) {
            highlightedItems = response.getHighlightedItems();
        }

        if (contentItems.size() > 0 && isLoadMoreItem(contentItems.size() - 1)) {
            contentItems.remove(contentItems.size() - 1);
        }
        if (contentItems.size() > 0 && isNoMoreItem(contentItems.size() - 1)) {
            contentItems.remove(contentItems.size() - 1);
        }

        List<ContentItem> items = filterReceivedContent(response);

        if (response.getPageNum() == 0) {
            highlightedItemsInserted = 0;
            contentItems = items;
        } else {
            contentItems.addAll(items);
        }
        mergeWithHighlightedItems();

        lastUpdate = response.getLastUpdate() == null ? new Date() : response.getLastUpdate();

        if (!isSavedPhotos && !isSavedNews && !isSavedVideos && !isSearchBlock && responseCount % PAGE_SIZE == 0) {
            if (responseCount > 0 && !isFiltered()) {
                ContentItem loadMore = new ContentItem();
                loadMore.setExternalId(LOAD_MORE_ID);
                contentItems.add(loadMore);
            }
        } else if (canAddNoMoreItem(responseCount)) {
            addNoMoreItem();
        }

        onDataReceived();

        setContentShown(true);
        refreshView();
        isLoading = false;
        if (response.getPageNum() == 0) {
            reportPageView();
        } else if (isHighlightedContent) {
            ((DetailsActivity) getActivity()).refreshAdOnCurrentPage();
        } else {
            ((NavigationActivity) getActivity()).refreshAd(true);
        }
    }

    /**
     * The items of a page that this list shows. A search block shows the ContentApiManager's own
     * result list, so the results that NavigationActivity adds to it later show as well. A video
     * gallery shows only the items that have a video.
     */
    protected List<ContentItem> filterReceivedContent(ContentResponse response) {
        if (isSearchBlock) {
            List<ContentItem> searchItems = VerveApplication.getInstance().getCAPI().getSearchContentItems();
            if (searchItems != null) {
                return searchItems;
            }
        }
        if (!isFiltered()) {
            return response.getItems();
        }
        List<ContentItem> items = new ArrayList<ContentItem>();
        for (ContentItem item : response.getItems()) {
            if (hasVideo(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * True for a video block listed as a gallery (video gallery as editorial is off): only its video
     * items are listed, and it is not paged.
     */
    protected boolean isFiltered() {
        return displayBlock != null
                && displayBlock.getType().contains("video")
                && !VerveUtils.isVideoGalleryAsEditorialEnabledCPROV();
    }

    /**
     * Puts the highlighted items into contentItems at their positions (highlight position n is
     * index n - 1), as far as the list reaches.
     */
    protected void mergeWithHighlightedItems() {
        if (highlightedItems == null) {
            return;
        }
        while (highlightedItemsInserted < highlightedItems.size()) {
            ContentItem highlight = highlightedItems.get(highlightedItemsInserted);
            int index = Math.max(highlight.getHighlightPosition() - 1, 0);
            if (index > contentItems.size()) {
                break;
            }
            contentItems.add(index, highlight);
            highlightedItemsInserted++;
        }
    }

    /**
     * A list that had more than one page ends with a no-more row once a short page came. Saved
     * lists and search results have none.
     */
    protected boolean canAddNoMoreItem(int responseCount) {
        return !isSavedNews && !isSavedVideos && !isSavedPhotos && !isSearchBlock
                && pageNum > 0
                && responseCount < PAGE_SIZE
                && contentItems.size() > 0
                && !isNoMoreItem(contentItems.size() - 1);
    }

    protected void addNoMoreItem() {
        ContentItem noMoreItems = new ContentItem();
        noMoreItems.setExternalId(NO_MORE_ITEMS_ID);
        contentItems.add(noMoreItems);
    }

    public boolean isLoadMoreItem(int position) {
        return hasExternalId(position, LOAD_MORE_ID);
    }

    public boolean isNoMoreItem(int position) {
        return hasExternalId(position, NO_MORE_ITEMS_ID);
    }

    public boolean isSearchOnlineItem(int position) {
        return hasExternalId(position, SEARCH_MORE_ID);
    }

    private boolean hasExternalId(int position, String externalId) {
        return contentItems != null && position >= 0 && position < contentItems.size()
                && externalId.equals(contentItems.get(position).getExternalId());
    }

    /**
     * Whether the item's cell shows the gallery overlay: a gallery in a list that is not a gallery
     * itself.
     */
    protected boolean showGalleryOverlay(ContentItem item) {
        return item.isGallery() && !isPhotoGalleryBlock;
    }

    /**
     * Whether the item's cell shows the play overlay: its first media item is a video.
     */
    protected boolean showVideoOverlay(ContentItem item) {
        return hasVideo(item);
    }

    private static boolean hasVideo(ContentItem item) {
        List<MediaItem> mediaItems = item.getMediaItems();
        if (mediaItems == null) {
            return false;
        }
        for (MediaItem mediaItem : mediaItems) {
            if (mediaItem.getMediaType() != null && mediaItem.getMediaType().startsWith("video/")) {
                return true;
            }
        }
        return false;
    }

    // -------------
    // click

    /**
     * Opens the story at position in DetailsActivity, with the whole list to swipe through. A
     * highlighted item opens its category: a static link in NavigationActivity, anything else as
     * the only page of DetailsActivity. The search-more row starts the online search; the other
     * sentinel rows do nothing.
     */
    protected void onNewsItemClick(int position) {
        if (isLoadMoreItem(position) || isNoMoreItem(position)) {
            return;
        }
        if (isSearchOnlineItem(position)) {
            ((NavigationActivity) getActivity()).doOnlineSearch();
            return;
        }

        boolean isHighlight = contentItems.get(position).getHighlightPosition() > 0;
        if (isHighlight && getActivity() instanceof NavigationActivity) {
            DisplayBlock highlightBlock = VerveApplication.getInstance().getCAPI()
                    .findBlockById(contentItems.get(position).getDisplayBlockId());
            if (highlightBlock != null && highlightBlock.getType().contains("staticLink")) {
                ((NavigationActivity) getActivity()).showHighlightedStaticLink(highlightBlock);
                return;
            }
        }

        Intent intent = DetailsActivity.createIntent(displayBlock, contentItems, position, getActivity());
        if (isHighlight) {
            intent.putExtra(DetailsActivity.SHOW_ONLY_HIGHLIGHTED_CATEGORY, true);
        }
        startActivity(intent);
    }

    // -------------
    // views

    /**
     * Switches between the progress and the list, with a fade. Does nothing when the state is
     * unchanged.
     */
    protected void setContentShown(boolean shown) {
        if (contentShown != shown) {
            contentShown = shown;
            showContainers(shown, true);
        }
    }

    private void showContainers(boolean shown, boolean animate) {
        if (progressContainer != null) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), shown ? R.anim.fast_fade_out : R.anim.fast_fade_in));
            }
            progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        if (contentContainer != null) {
            if (animate) {
                contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), shown ? R.anim.fast_fade_in : R.anim.fast_fade_out));
            }
            contentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reports the page view of the list's first page.
     */
    protected abstract void reportPageView();

    /**
     * A page could not be loaded; the items shown stay.
     */
    protected abstract void onDataFailed();

    /**
     * A page was taken into contentItems; the views are refreshed right after.
     */
    protected abstract void onDataReceived();

    public abstract void refreshView();

    public abstract View getViewForTouchInteraction();

    /**
     * The list starts offsetY pixels lower, below the breaking-news bar.
     */
    protected abstract void setOffsets(int offsetY);
}
