// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo or a video of a story. The media type is a MIME type: "image/..." for photos, anything
 * else is played as video.
 */
public class MediaItem implements Parcelable {

    private final String url;
    private final String mediaType;
    private final String caption;
    private final int width;
    private final int height;

    public MediaItem(String url, String mediaType, String caption, int width, int height) {
        this.url = url;
        this.mediaType = mediaType;
        this.caption = caption;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getCaption() {
        return caption;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(mediaType);
        out.writeString(caption);
        out.writeInt(width);
        out.writeInt(height);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
