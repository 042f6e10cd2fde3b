/*
 * Shows one gallery item's media as square thumbnails, three columns on a phone and five on a
 * tablet, each as wide as the screen divided by that count. onVCreateView must set contentItem,
 * displayBlock and thumbSize before it attaches ThumbsAdapter, because the adapter and its holders
 * read those fields on every bind and tap. A tap passes the tapped index, and whether that entry
 * counts as a video, to MixedMediaActivity.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ImageLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentCacheHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.MixedMediaActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;

import java.util.List;

/**
 * A grid of the thumbnails of one gallery item's photos and videos. The item is
 * contentItems[itemPosition] of the content cache entry under the key; a tap opens
 * MixedMediaActivity on that photo, or plays that video.
 */
public class GalleryThumbsFragment extends VerveFragment {

    /**
     * Argument keys: newInstance writes them and onVCreateView reads them back, so a fragment
     * recreated from its Bundle finds the same item again.
     */
    private static final String ARG_ITEM_POSITION = "GalleryThumbsFragment.ItemPosition";
    private static final String ARG_CONTENT_CACHE_KEY = "GalleryThumbsFragment.ContentCacheKey";

    private static final int COLUMNS_PHONE = 3;
    private static final int COLUMNS_TABLET = 5;

    private RecyclerView recyclerView;
    private DisplayBlock displayBlock;
    private ContentItem contentItem;
    /**
     * Side of each square cell in pixels, set in onVCreateView.
     */
    private int thumbSize;


    public static GalleryThumbsFragment newInstance(int itemPosition, String contentCacheKey) {
        GalleryThumbsFragment fragment = new GalleryThumbsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_POSITION, itemPosition);
        args.putString(ARG_CONTENT_CACHE_KEY, contentCacheKey);
        fragment.setArguments(args);
        return fragment;
    }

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
        ContentCacheHandler contentCacheHandler = new ContentCacheHandler() {
            @Override
            public String getContentCacheKey() {
                return getArguments().getString(ARG_CONTENT_CACHE_KEY);
            }
        };
        ContentApiManager.ContentCache contentCache = contentCacheHandler.getContentCache();
        displayBlock = contentCache.getDisplayBlock();
        // The position defaults to 0 when absent; it must be inside the cached list, or get throws
        // IndexOutOfBoundsException.
        contentItem = contentCache.getContentItems().get(getArguments().getInt(ARG_ITEM_POSITION, 0));

        int columns = VerveUtils.isTablet() ? COLUMNS_TABLET : COLUMNS_PHONE;
        // Integer division drops the remainder, e.g. a 1080 px wide phone gives 1080 / 3 = 360 and
        // a 1081 px one also gives 360, leaving 1 px unused.
        thumbSize = VerveUtils.getScreenWidth(getActivity()) / columns;

        View root = inflater.inflate(R.layout.gallery_thumbs_fragment, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        // The grid uses the same column count as thumbSize, so the cells together span the screen
        // width less that remainder.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        recyclerView.setAdapter(new ThumbsAdapter());
        ImageLoader.getInstance(getActivity()).suspendOnScroll(recyclerView);
        return root;
    }

    /**
     * Null until onVCreateView has run.
     */
    public View getViewForTouchInteraction() {
        return recyclerView;
    }

    private class ThumbsAdapter extends RecyclerView.Adapter<ThumbViewHolder> {

        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbs_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The fixed size replaces whatever the item layout declares, so every cell is
            // thumbSize by thumbSize.
            params.width = thumbSize;
            params.height = thumbSize;
            view.setLayoutParams(params);
            return new ThumbViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ThumbViewHolder holder, int position) {
            // Indexes the same media list that getItemCount counts, read afresh on each call.
            holder.bind(contentItem.getMediaItems().get(position));
        }

        @Override
        public int getItemCount() {
            List<MediaItem> mediaItems = contentItem.getMediaItems();
            // A null media list gives an empty grid rather than an exception.
            return mediaItems != null ? mediaItems.size() : 0;
        }
    }

    private class ThumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final View videoOverlay;

        ThumbViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imgIcon);
            videoOverlay = itemView.findViewById(R.id.imgVideoOverlay);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem mediaItem) {
            boolean isVideo = isVideo(mediaItem);
            videoOverlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            // Clearing first keeps a recycled cell from showing the previous entry's picture, and
            // leaves it empty when no URL follows.
            image.setImageDrawable(null);
            // a video has no picture of its own; its cell shows the play overlay only
            String url = isVideo ? null : VerveUtils.getThumbUrl(mediaItem, thumbSize, thumbSize, true);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance(getActivity()).setImage(image, url);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an adapter entry, e.g. while it is
            // being removed, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The tapped entry's index and its video flag are passed together, so the flag must
            // come from the same list entry.
            boolean playVideo = isVideo(contentItem.getMediaItems().get(position));
            startActivity(MixedMediaActivity.createIntent(displayBlock, contentItem, position, playVideo, getActivity()));
        }
    }

    /**
     * Any media type other than "image/..." counts as video, e.g. "audio/mpeg" does; a null type
     * counts as a picture.
     */
    private static boolean isVideo(MediaItem mediaItem) {
        return mediaItem.getMediaType() != null && !mediaItem.getMediaType().startsWith("image/");
    }
}
