package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer;

/**
 * The video to be played: title, url, caption and mime type
 */
public class VideoPlayerParams {
    private String title;
    private String videoUrl;
    private String caption;
    private String mimeType;

    public VideoPlayerParams(String title, String videoUrl, String caption, String mimeType) {
        this.title = title;
        this.videoUrl = videoUrl;
        this.caption = caption;
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The feed does not flag live streams; they come as HLS playlists, recognised by the mime type.
     */
    public boolean isLiveStream() {
        return mimeType != null
                && (mimeType.equalsIgnoreCase("application/x-mpegurl") || mimeType.equalsIgnoreCase("application/vnd.apple.mpegurl"));
    }
}
