// Stand-in for the maker's ad SDK (com.garrotor.advert): the SDK object the app asks for the
// device location and hands to a splash ad.
package com.garrotor.advert;

import android.content.Context;
import android.location.Location;

import com.garrotor.advert.location.LocationProxy;

public class AdApi {

    private final Context context;

    public AdApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The latest fix the location handler stored, or null when there is none yet.
     */
    public Location getLocation() {
        return LocationProxy.getLocation(context);
    }
}
