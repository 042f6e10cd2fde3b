/*
 * Turns Android Geocoder results into display names and WDTLocation lists for weather locations.
 * Each lookup runs on an AsyncTask: coordinates or a text query go to the Geocoder, and the
 * returned Address list is filtered to entries with a locality and a country code. US entries also
 * need a two-letter state parsed from an address line. Results reach the caller through
 * LocationQueryCallback or LocationNameReceivedCallback on the main thread, except in
 * getLocationsForQueryBlocking, which waits on the task and returns the list. Every public lookup
 * throws GeocoderHelperException when no Geocoder is held.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTForecastCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class GeocodingHelper {
    /**
     * Source-only constants that tag GeocoderHelperException error codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
        int NO_QUERY = 0;
        int NO_GEOCODER_INSTANCE = 1;
    }

    /**
     * Upper bound on the addresses requested from the Geocoder per lookup.
     */
    private static final int LOCATION_MAX_RESULTS = 20;
    /**
     * Placed between the locality and the state or country code, producing names such as "Paris
     * ,FR", with the space before the comma.
     */
    private static final String LOCATION_COUNTRY_STATE_DELIMITER = " ,";
    private static final String US_COUNTRY_ABBREVIATION = "US";

    private Geocoder geocoder;

    public interface LocationQueryCallback {
        void onLocationsForQueryReceived(ArrayList<WDTLocation> locations);
    }

    public interface LocationNameReceivedCallback {
        void onLocationNameReceived(String locationName);
    }

    /**
     * Fails at construction when the platform has no geocoding backend, so any instance that
     * exists holds a Geocoder; results are requested in English.
     */
    public GeocodingHelper(Context context) throws GeocoderHelperException {
        if (!Geocoder.isPresent()) {
            throw new GeocoderHelperException("No Geocoder", ErrorType.NO_GEOCODER_INSTANCE);
        }
        geocoder = new Geocoder(context, Locale.ENGLISH);
    }

    /**
     * Scans the addresses in order and reports the first usable name: "locality ,CC" for a non-US
     * country code, or "locality ,ST" for a US address whose first line yields a state. A US
     * address with no state is skipped and the scan continues.
     */
    public void getLocationNameAsync(final double lat, final double lon, final LocationNameReceivedCallback locationNameReceivedListener) throws GeocoderHelperException {
        if (geocoder == null) {
            throw new GeocoderHelperException("No Geocoder", ErrorType.NO_GEOCODER_INSTANCE);
        }
        AsyncTask<Void, String, String> findCityTask = new AsyncTask<Void, String, String>() {
            LocationNameReceivedCallback locationNameReceivedCallback = locationNameReceivedListener;

            @Override
            protected String doInBackground(Void... params) {
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocation(lat, lon, LOCATION_MAX_RESULTS);
                } catch (IOException e) {
                    addresses = new ArrayList<>();
                }
                if (addresses.size() > 0) {
                    for (Address address : addresses) {
                        if (!TextUtils.isEmpty(address.getLocality())
                                && !TextUtils.isEmpty(address.getCountryCode())) {
                            String name = "";
                            name += address.getLocality();
                            if (!address.getCountryCode().equals(US_COUNTRY_ABBREVIATION)) {
                                name += LOCATION_COUNTRY_STATE_DELIMITER + address.getCountryCode();
                                return name;
                            } else {
                                String state = getStateFromAddress(address.getAddressLine(0));
                                if (!TextUtils.isEmpty(state)) {
                                    name += LOCATION_COUNTRY_STATE_DELIMITER + state;
                                    return name;
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String locationName) {
                super.onPostExecute(locationName);
                // No callback is made for a null or empty name, so a failed lookup is silent to
                // the caller.
                if (locationNameReceivedCallback != null && !TextUtils.isEmpty(locationName)) {
                    locationNameReceivedCallback.onLocationNameReceived(locationName);
                }
            }
        };
        findCityTask.execute();
    }

    /**
     * Reverse-geocodes the coordinates off the main thread and hands the converted list, possibly
     * empty, to the callback.
     */
    public void getLocationsForCoordinatesAsync(double lat, double lon, LocationQueryCallback locationQueryCallback) throws GeocoderHelperException {
        if (geocoder == null) {
            throw new GeocoderHelperException("No Geocoder", ErrorType.NO_GEOCODER_INSTANCE);
        }
        AsyncTask<Void, List<WDTLocation>, List<WDTLocation>> asyncTask = getAsyncTaskForCoordinates(lat, lon, locationQueryCallback);
        asyncTask.execute();
    }

    /**
     * Unlike the blocking variant, this one does not check the query before passing it to the
     * Geocoder.
     */
    public void getLocationsForQueryAsync(String query, LocationQueryCallback locationQueryCallback) throws GeocoderHelperException {
        if (geocoder == null) {
            throw new GeocoderHelperException("No Geocoder", ErrorType.NO_GEOCODER_INSTANCE);
        }

        AsyncTask<Void, List<WDTLocation>, List<WDTLocation>> asyncTask = getAsyncTaskForQuery(query, locationQueryCallback);
        asyncTask.execute();
    }

    @Nullable
    public ArrayList<WDTLocation> getLocationsForQueryBlocking(String query) throws GeocoderHelperException {
        if (geocoder == null) {
            throw new GeocoderHelperException("No Geocoder", ErrorType.NO_GEOCODER_INSTANCE);
        }
        if (TextUtils.isEmpty(query)) {
            throw new GeocoderHelperException("Empty query", ErrorType.NO_QUERY);
        }

        AsyncTask<Void, List<WDTLocation>, List<WDTLocation>> asyncTask = getAsyncTaskForQuery(query, null);
        List<WDTLocation> locations = null;
        try {
            locations = asyncTask.execute().get();
        } catch (InterruptedException | ExecutionException e) {
            locations = null;
        }
        // The cast holds because getWDTLocations always builds an ArrayList.
        return (ArrayList<WDTLocation>) locations;
    }

    @Nullable
    private List<Address> getPossibleAddresses(String query){
        List<Address> addresses = null;
        try {
            // An I/O failure is logged and yields null, which getWDTLocations treats as no
            // addresses.
            addresses = geocoder.getFromLocationName(query, LOCATION_MAX_RESULTS);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addresses;
    }

    @Nullable
    private List<Address> getPossibleAddresses(double latitude, double longitude){
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, LOCATION_MAX_RESULTS);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addresses;
    }

    /**
     * Converts addresses in order into WDTLocations, each needing a locality and a country code.
     * Non-US addresses use the country code as their state abbreviation. US addresses try the
     * state from the first address line, then from the second, and are dropped if neither yields
     * one. Never returns null.
     */
    private List<WDTLocation> getWDTLocations(@Nullable List<Address> addresses){
        List<WDTLocation> locations = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                try {
                    if (!TextUtils.isEmpty(address.getLocality()) && !TextUtils.isEmpty(address.getCountryCode())) {
                        WDTForecastCity city = new WDTForecastCity();
                        city.setCityName(address.getLocality());
                        if (address.getCountryCode().equals(US_COUNTRY_ABBREVIATION)) {
                            String stateAbbrNotEmpty = getStateFromAddress(address.getAddressLine(0));
                            if (TextUtils.isEmpty(stateAbbrNotEmpty)) {
                                stateAbbrNotEmpty = getStateFromAddress(address.getAddressLine(1));
                            }
                            if (!TextUtils.isEmpty(stateAbbrNotEmpty)) {
                                city.setStateAbbr(stateAbbrNotEmpty);
                                city.setLatLng(address.getLatitude(), address.getLongitude());
                                locations.add(new WDTLocation(city));
                            }
                        } else {
                            city.setStateAbbr(address.getCountryCode());
                            city.setLatLng(address.getLatitude(), address.getLongitude());
                            locations.add(new WDTLocation(city));
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return locations;
    }

    /**
     * Returns the first two characters of the second comma-separated field. For "Springfield, IL
     * 62701, USA" that field is " IL 62701", giving "IL". A line with no comma, or a field shorter
     * than two characters after trimming, gives null.
     */
    private String getStateFromAddress(String addressLine) {
        if (addressLine != null) {
            String[] split = addressLine.split(",");

            if (split.length > 1 && split[1].trim().length() > 1) {
                return split[1].trim().substring(0, 2);
            }
        }
        return null;
    }
    
    /**
     * Carries one of the ErrorType codes alongside the message, so callers can tell a missing
     * Geocoder from an empty query.
     */
    private class GeocoderHelperException extends Exception {

        private int errorCode;

        public GeocoderHelperException(String message, @ErrorType int errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    //AsyncTasks

    private AsyncTask<Void, List<WDTLocation>, List<WDTLocation>> getAsyncTaskForQuery(final String query, final LocationQueryCallback queryCallback) {
        // The callback is copied in onPreExecute on the main thread. The blocking caller passes
        // null and reads the result through get() instead.
        AsyncTask<Void, List<WDTLocation>, List<WDTLocation>> asyncTask = new AsyncTask<Void, List<WDTLocation>, List<WDTLocation>>() {
            private LocationQueryCallback locationQueryCallback;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                locationQueryCallback = queryCallback;
            }

            @Override
            protected List<WDTLocation> doInBackground(Void... params) {
                List<Address> addresses = getPossibleAddresses(query);
                return getWDTLocations(addresses);
            }

            @Override
            protected void onPostExecute(List<WDTLocation> wdtLocations) {
                super.onPostExecute(wdtLocations);
                if (locationQueryCallback != null) {
                    locationQueryCallback.onLocationsForQueryReceived((ArrayList<WDTLocation>) wdtLocations);
                }
            }
        };
        return asyncTask;
    }

    private AsyncTask<Void, List<WDTLocation>, List<WDTLocation>> getAsyncTaskForCoordinates(final double lat, final double lon, final LocationQueryCallback queryCallback) {
        AsyncTask<Void, List<WDTLocation>, List<WDTLocation>> asyncTask = new AsyncTask<Void, List<WDTLocation>, List<WDTLocation>>() {
            LocationQueryCallback locationQueryCallback;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                locationQueryCallback = queryCallback;
            }

            @Override
            protected ArrayList<WDTLocation> doInBackground(Void... params) {
                List<Address> addresses = getPossibleAddresses(lat, lon);
                return (ArrayList<WDTLocation>) getWDTLocations(addresses);
            }

            @Override
            protected void onPostExecute(List<WDTLocation> wdtLocations) {
                super.onPostExecute(wdtLocations);
                if (locationQueryCallback != null) {
                    locationQueryCallback.onLocationsForQueryReceived((ArrayList<WDTLocation>) wdtLocations);
                }
            }
        };
        return asyncTask;
    }
}
