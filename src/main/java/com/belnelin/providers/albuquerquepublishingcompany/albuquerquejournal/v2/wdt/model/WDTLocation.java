package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments.WDTLocationManagerFragment.ViewType;

/**
 * A location model.
 *
 */
public class WDTLocation {
    /** A city associated with the location. */
    private WDTForecastCity city;
    /** A type of the view associated with the location. */
    private ViewType viewType;
    /**
     * The class constructor.
     */
    public WDTLocation(WDTForecastCity city) {
        // A location built from a city alone is always of type LOCATION.
        this.city = city;
        viewType = ViewType.LOCATION;
    }
    /**
     * The class constructor.
     * @param context a context to use
     * @param viewType a type of view associated with the location
     */
    public WDTLocation(Context context, ViewType viewType) {
        this.viewType = viewType;
        // The placeholder city gets only a display name, and only for ADD_LOCATION_ITEM and
        // LOCATION_GPS. Its name, state and coordinates stay null, so selfCheckOK returns false.
        city = new WDTForecastCity();
        switch (viewType) {
            case ADD_LOCATION_ITEM:
                city.setDisplayName(context.getResources()
                        .getString(R.string.wdt_add_location));
                break;
            case LOCATION_GPS:
                city.setDisplayName(context.getResources()
                        .getString(R.string.wdt_location_gps));
                break;
            default:
                break;
        }
    }
    /**
     * The class constructor.
     * @param city a city to associate with the location
     * @param viewType a type of view associated with the location
     */
    public WDTLocation(WDTForecastCity city, ViewType viewType) {
        // city must not be null: every getter and setter dereferences it.
        this.city = city;
        this.viewType = viewType;
    }
    /**
     * Gets the display name.
     * @return the display name
     */
    public String getDisplayName() {
        return city.getDisplayName();
    }
    /**
     * Gets the name.
     * @return the name
     */
    public String getLocationName() {
        return city.getCityName();
    }
    /**
     * Gets the country.
     * @return the country
     */
    public String getLocationCountry() {
        return city.getStateAbbr();
    }
    /**
     * Gets the location coordinates.
     * @return the location coordinates
     */
    public LatLng getLocationCoordinates() {
        return city.getLatLng();
    }
    /**
     * Gets the type of view associated with the location.
     */
    public ViewType getViewType() {
        return viewType;
    }
    /**
     * Sets the location name.
     *
     * @param name the name of the location
     */
    public void setLocationName(String name) {
        city.setCityName(name);
    }
    /**
     * Sets the location country.
     *
     * @param country the country in which the location resides
     */
    public void setCountry(String country) {
        city.setStateAbbr(country);
    }
    /**
     * Sets the location display name.
     *
     * @param name the display name of the location
     */
    public void setDisplayName(String name) {
        city.setDisplayName(name);
    }
    @Override
    public boolean equals(Object other) {
        boolean isEqual = false;
        if (other == null) {
            return isEqual;
        }
        if (!(other instanceof WDTLocation)) {
            return isEqual;
        }
        WDTLocation loc = (WDTLocation) other;
        // A field counts as matching when it is null on either side; only values present on both
        // are compared. A location with a null name therefore matches any name with equal other
        // fields. Coordinates are not compared, and viewType must be identical.
        boolean sameName = true;
        if (loc.getLocationName() != null && this.getLocationName() != null) {
            sameName = this.getLocationName().equals(loc.getLocationName());
        }
        boolean sameDisplayName = true;
        if (loc.getDisplayName() != null && this.getDisplayName() != null) {
            sameDisplayName = this.getDisplayName().equals(loc.getDisplayName());
        }
        boolean sameCountry = true;
        if (loc.getLocationCountry() != null
                && this.getLocationCountry() != null) {
            sameCountry = this.getLocationCountry()
                    .equals(loc.getLocationCountry());
        }
        if (sameName && sameDisplayName && sameCountry
                && this.viewType == loc.viewType) {
            isEqual = true;
        }
        return isEqual;
    }
    /**
     * Returns <code>true</code> if the location has all mandatory fields filled
     * in.
     *
     * @return <code>true</code> if the location has all mandatory fields filled
     * in, <code>false</code> otherwise
     */
    public boolean selfCheckOK() {
        // The display name is not required; coordinates count only once setLatLng has been called
        // on the city.
        return getLocationName() !=  null && getLocationCoordinates() != null &&
                getLocationCountry() !=  null;
    }
}
