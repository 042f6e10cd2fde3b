// Stand-in for Google Cast's device (com.google.android.gms.cast; no support-era cast library is
// served): no cast device is ever found, so none is ever made.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private final String friendlyName;

    private CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * The cast device a media route carries in its extras: none, since the only route is the
     * device's own.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        return null;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
