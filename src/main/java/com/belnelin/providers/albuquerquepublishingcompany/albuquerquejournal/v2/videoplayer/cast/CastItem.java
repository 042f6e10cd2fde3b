/*
 * Builds the description of media sent to a cast device, either copied from VideoPlayerParams for
 * content or filled with fixed values for an ad URL.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.VideoPlayerParams;

/**
 * An entity holding various data about the content to be loaded to the cast device
 */
public class CastItem {
    public boolean isLiveStream;
    public String url;
    public String mimeType;
    public String title;

    public static CastItem createItem(VideoPlayerParams videoPlayerParams) {
        CastItem castItem = new CastItem();
        castItem.isLiveStream = videoPlayerParams.isLiveStream();
        castItem.url = videoPlayerParams.getVideoUrl();
        castItem.mimeType = videoPlayerParams.getMimeType();
        castItem.title = videoPlayerParams.getTitle();
        return castItem;
    }

    /**
     * Ads are always described as MP4 with a fixed title, and isLiveStream keeps its default of
     * false.
     */
    public static CastItem createForAd(String url) {
        CastItem castItem = new CastItem();
        castItem.url = url;
        castItem.mimeType = "video/mp4";
        castItem.title = "Video Ad";
        return castItem;
    }
}
