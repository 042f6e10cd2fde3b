/*
 * Shows the user's weather locations in a RecyclerView and lets them pick, reorder, add and delete
 * them; the row at index 0 is the one treated as selected. onVCreateView reads the selection and
 * saved list from SettingsManager, builds WdtLocationsAdapter and attaches an
 * OnWDTLocationListener that stores the top row and reloads WDT weather data, whose listener then
 * recolors the activity background through startLoader. Taps, handle drags and deletes change the
 * adapter's locationList and report back through onItemDrop, onItemDismiss or addNewLocation. A
 * receiver registered between onVResume and onVPause adds or drops the GPS row, and onVDestroy
 * writes the list back to SettingsManager.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.SwipeLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.GeocodingHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.ripple.RippleHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.viewholders.ripple.RoundRectangleDrawable;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.VerveFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.ItemTouchHelperAdapter;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.ItemTouchHelperViewHolder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.OnStartDragListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.OnWDTLocationListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTException;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTWeatherDataListener;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.WDTWeatherDownloader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.activities.WDTForecastLocationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers.WDTCacheHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTForecastCity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherDataListener;
import com.garrotor.advert.internal.Utils;
import com.garrotor.capi.DisplayBlock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WDTLocationManagerFragment extends VerveFragment implements OnStartDragListener {

    /**
     * Milliseconds for the RecyclerView add and remove animations; move and change animations keep
     * DefaultItemAnimator's own timing.
     */
    private static final int RECYCLER_ANIMATION_DURATION = 500;
    /**
     * Action of the system broadcast sent when location providers are switched on or off; used
     * both as the IntentFilter and as the check inside onReceive.
     */
    private static final String LOCATION_RECEIVER_ACTION = "android.location.PROVIDERS_CHANGED";
    /**
     * Minimum gap in milliseconds between accepted row taps and handle drags, measured against
     * lastClicked; e.g. a tap accepted at t=1000 blocks the next one until after t=1300.
     */
    private static final int CLICK_WAIT = 300;


    /**
     * Built in onVCreateView and null before that, which is why onVDestroy and
     * notifyFragmentsSettingsChanged check it.
     */
    private WdtLocationsAdapter adapter;
    /**
     * Drives drags for the adapter; onStartDrag hands it the holder whose handle was pressed.
     */
    private ItemTouchHelper touchHelper;
    private EventLogger eventLogger;
    /**
     * Recreated on every onVResume and unregistered in onVPause.
     */
    private LocationSettingsStateReceiver locationSettingsStateReceiver;
    /**
     * Last location-enabled state seen, first read in onVCreateView; the receiver compares against
     * it so repeated broadcasts with no real change do nothing.
     */
    private boolean locationProviderEnabled;
    /**
     * Assigned only in onVCreateView and returned by getSelectedLocation; onWDTLocationChanged
     * uses its own local variable of the same name.
     */
    private WDTLocation selectedLocation;
    /**
     * Timestamp in milliseconds shared by row taps and handle drags, so both are rate-limited by
     * the same CLICK_WAIT window.
     */
    private long lastClicked = 0;

    /**
     * Location handed in by setNewlyAddedLocation and consumed in onVCreateView; it is set back to
     * null once it has been moved to the top, added, or its download failed.
     */
    private WDTLocation addedLocation = null;

    @Override
    public void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        // Kept for the debug weather logs written by the location listener and startLoader.
        eventLogger = VerveApplication.getInstance().getEventLogger();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from a row's hamburger handle, because long-press dragging is switched off in
        // LocationsItemTouchHelperCallback.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout_* attributes are not resolved
        // against a container here.
        View view = inflater.inflate(R.layout.wdt_location_fragment, null);

        // Baseline for LocationSettingsStateReceiver, which only acts when the enabled state
        // differs from this value.
        locationProviderEnabled = VerveUtils.isLocationEnabled(getContext());
        SettingsManager settingsManager = SettingsManager.getInstance();
        selectedLocation = settingsManager.getWDTSelectedLocation();
        // The activity keeps a second, separate selection that is used whenever it has a non-empty
        // pseudo URL.
        WDTLocation selectedPseudoLocation = settingsManager.getWDTSelectedPseudoLocation();
        // The adapter constructor may remove the default location from this same list, which later
        // checks on it have to allow for.
        List<WDTLocation> savedLocations = settingsManager.getWDTAddedLocations();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewLocationsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(RECYCLER_ANIMATION_DURATION);
        itemAnimator.setRemoveDuration(RECYCLER_ANIMATION_DURATION);
        recyclerView.setItemAnimator(itemAnimator);

        // A non-empty pseudo URL puts the pseudo selection at the top of the list; otherwise the
        // normal stored selection is used.
        if (!TextUtils.isEmpty(((WDTForecastLocationActivity) getActivity()).getPseudoURL())) {
            adapter = new WdtLocationsAdapter(selectedPseudoLocation, savedLocations, this);
        } else {
            adapter = new WdtLocationsAdapter(selectedLocation, savedLocations, this);
        }
        // Bridges adapter events to the activity and to settings; the adapter drops this listener
        // in onVDestroy through recycleWDTLocationItemsListener.
        adapter.setWDTLocationItemsListener(new OnWDTLocationListener() {
            @Override
            public void onWDTAddLocationClicked() {
                ((WDTForecastLocationActivity) getActivity()).switchToWDTAddLocation();
            }

            @Override
            public void onWDTLocationChanged() {
                // Whatever now sits at index 0 becomes the selection, so every move, insert or
                // delete that changes the top row ends up here.
                WDTLocation selectedLocation = adapter.getFirstItem();
                SettingsManager settingsManager = SettingsManager.getInstance();
                String pseudoUrl = ((WDTForecastLocationActivity) getActivity()).getPseudoURL();

                eventLogger.logDebugWeather("WDTLocationManagerFragment-onWDTLocationChanged", "New selected location: " + selectedLocation.getLocationName());

                // Only real locations are stored; if only the add-location row is left at index 0,
                // nothing is saved but the weather reload below still runs.
                switch (selectedLocation.getViewType()) {
                    case LOCATION_GPS:
                    case LOCATION:
                        // Same split as in onVCreateView: an empty pseudo URL stores the normal
                        // selection, otherwise the pseudo selection is updated.
                        if (TextUtils.isEmpty(((WDTForecastLocationActivity) getActivity()).getPseudoURL())) {
                            settingsManager.setWDTSelectedLocation(selectedLocation);
                        } else {
                            settingsManager.setWDTSelectedPseudoLocation(selectedLocation);
                        }
                        break;
                    default:
                        break;
                }

                // Reloads weather data for the pseudo URL, passing true; the result comes back to
                // weatherDataListenerImpl, which refreshes the title and background.
                VerveApplication.getInstance().getCAPI().loadWDTWeatherData(true, weatherDataListenerImpl, pseudoUrl);
            }

            @Override
            public void onWDTLocationClicked(int position) {
                // Position 0 is already the selection, and the add row has its own click handler,
                // so only lower location rows get here; e.g. with lastClicked=1000 a tap at 1250
                // is ignored because 1300 is not less than 1250.
                if (position >= 1 && lastClicked + CLICK_WAIT < System.currentTimeMillis()) {
                    //we know this is not add location item and its not first item so lets move it to top
                    adapter.onItemMove(position, 0);
                    // Passing 1 as the target makes onItemDrop apply the new top row at once,
                    // whatever the source position was.
                    adapter.onItemDrop(position, 1);
                    lastClicked = System.currentTimeMillis();
                }
            }
        });

        //new location
        if (addedLocation != null) {
            // The adapter constructor removes the stored selection from savedLocations, so the
            // selection has to be compared on its own as well.
            if (savedLocations.contains(addedLocation) || (selectedLocation != null && addedLocation.equals(selectedLocation))) {
                //this location exist we just need to move it to top
                int pos = adapter.getPositionForItem(addedLocation);
                // A result of -1 means not found and 0 means already at the top; in both cases no
                // move happens and addedLocation stays set.
                if (pos > 0) {
                    adapter.onItemMove(pos, 0);
                    adapter.onItemDrop(pos, 1);
                    addedLocation = null;
                    Toast.makeText(getContext(), getString(R.string.wdt_toast_added_existing_location), Toast.LENGTH_LONG).show();
                }

            } else {
                // A location not yet in the list is first checked by downloading its weather data,
                // and only added if that works.
                checkNewLocation(addedLocation, adapter);
            }
        }

        // The callback keeps its own reference to the adapter, and the helper is attached only
        // after the adapter has been set on the RecyclerView.
        ItemTouchHelper.Callback callback = new LocationsItemTouchHelperCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);

        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);

        // Sets the background from whatever weather data is already cached, before any reload
        // finishes.
        startLoader();

        return view;
    }

    @Override
    public void onVDestroy() {
        super.onVDestroy();
        if (adapter != null) {
            // getLocationItems takes the GPS and add-location rows out of the adapter's own list,
            // so only real saved locations are persisted.
            SettingsManager.getInstance().setWDTAddedLocations(adapter.getLocationItems());
            // Drops the listener so later adapter events no longer reach the activity or settings.
            adapter.recycleWDTLocationItemsListener();
        }
    }

    /**
     * addedLocation is read only in onVCreateView, so a value set after the view has been built
     * waits until the view is created again.
     */
    public void setNewlyAddedLocation(WDTLocation addedLocation) {
        this.addedLocation = addedLocation;
    }

    /**
     * Receives the result of loadWDTWeatherData; a null activity means the fragment is no longer
     * attached, so nothing is redrawn. Failures leave the current background as it is.
     */
    private WeatherDataListener weatherDataListenerImpl = new WeatherDataListener() {
        @Override
        public void onWeatherDataReady() {
            if (getActivity() != null) {
                ((WDTForecastLocationActivity) getActivity()).refreshTitle();
                startLoader();
            }
        }

        @Override
        public void onWeatherDataFailed(final Exception ex) {

        }
    };

    /**
     * Builds the arguments for VerveUtils.getWDTWeatherBG from cached data; without cached data or
     * a current forecast, the defaults -1, "", "" and 0.0 are passed.
     */
    private void startLoader() {
        int iconCode = -1;
        String sunrise = "";
        String sunset = "";
        double utcOffset = 0.00;

        WDTWeatherData loadedData = VerveApplication.getInstance().getCAPI().getCachedWDTWeatherData();
        if (loadedData == null || loadedData.getWdtCurrentForecast() == null) {
            //do nothing here
        } else {
            String iconText = loadedData.getWdtCurrentForecast().getIcon_code();
            // Sunrise, sunset and UTC offset are read only inside this branch, so a forecast
            // without an icon code also keeps their defaults.
            if (!WDTWeatherData.isEmpty(iconText)) {
                try {
                    // E.g. an icon code of "12" becomes 12; text that cannot be parsed leaves -1
                    // and writes a debug log line.
                    iconCode = Integer.parseInt(iconText);
                } catch (NumberFormatException e) {
                    eventLogger.logDebugWeather("WDTLocationManagerFragment-startLoader", "Cannot parse weather icon!");
                }

                if (loadedData.getWdtCurrentForecast() != null) {
                    // Sunrise and sunset are taken as a pair; if either one is empty, both keep
                    // their empty defaults.
                    if (!WDTWeatherData.isEmpty(loadedData.getWdtCurrentForecast().getSunrise()) && !WDTWeatherData.isEmpty(loadedData.getWdtCurrentForecast().getSunset())) {
                        sunrise = loadedData.getWdtCurrentForecast().getSunrise();
                        sunset = loadedData.getWdtCurrentForecast().getSunset();
                    }
                }

                if (loadedData.getLocation() != null) {
                    if (!WDTWeatherData.isEmpty(loadedData.getLocation().getUtc_offset())) {
                        // A present offset replaces the 0.0 default.
                        utcOffset = loadedData.getLocation().getUtc_offset();
                    }
                }
            }
        }

        ((WDTForecastLocationActivity) getActivity()).startLoader(VerveUtils.getWDTWeatherBG(iconCode, sunrise, sunset, utcOffset));
    }

    /**
     * Shows a progress dialog, downloads weather for the location, and closes the dialog in both
     * callbacks before deciding; a missing location or missing coordinates returns early with no
     * dialog and no toast. The callbacks update and add the field addedLocation, which is the same
     * object that onVCreateView passes in as newLocation.
     */
    private void checkNewLocation(final WDTLocation newLocation, final WdtLocationsAdapter adapter) {
        //first we need to download new data (if location is closest just fetched value)
        if (newLocation == null || newLocation.getLocationCoordinates() == null) {
            return;
        }

        VerveUtils.showProgressDialog(getString(R.string.wdt_progress_location_title),
                getString(R.string.wdt_progress_location_message), getContext());

        WDTWeatherDownloader downloader = new WDTWeatherDownloader(getContext());
        downloader.fetchWDTWeatherData(newLocation, new WDTWeatherDataListener() {
            @Override
            public void onSuccess(WDTWeatherData data) {
                VerveUtils.closeProgressDialog();
                // All four checks must pass to accept the location; otherwise a could-not-retrieve
                // toast is shown and nothing is added.
                if (data != null && data.getUnits() != null && data.getLocation() != null && newLocation.selfCheckOK()) {
                    //we have data for this location
                    if (!data.getLocation().getCity().equals(newLocation.getLocationName())) {
                        //closest location was fetched
                        addedLocation.setLocationName(data.getLocation().getCity());

                        //in US it doesn't want us to use country so set up region as country
                        if(data.getLocation().getCountry().equals("US")){
                            // For country "US" the region goes into the country field, so
                            // onBindViewHolder's "%s, %s" shows e.g. "Albuquerque, NM" instead of
                            // "Albuquerque, US".
                            addedLocation.setCountry(data.getLocation().getRegion());
                        } else {
                            addedLocation.setCountry(data.getLocation().getCountry());
                        }

                        Toast.makeText(getContext(), getString(R.string.wdt_toast_added_closest_location), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.wdt_toast_added_location), Toast.LENGTH_LONG).show();
                    }

                    //successfully fetched data so we can add location
                    adapter.addNewLocation(addedLocation);
                    addedLocation = null;

                } else {
                    Toast.makeText(getContext(), getString(R.string.wdt_toast_could_not_retrieve), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(WDTException ex) {
                VerveUtils.closeProgressDialog();
                Toast.makeText(getContext(), getString(R.string.wdt_toast_could_not_retrieve), Toast.LENGTH_LONG).show();
                addedLocation = null;
            }
        });
    }

    private void removeFromCache(WDTLocation removeLocation) {
        // GPS rows have no cache entry removed; for other locations the downloader builds the
        // cache URL, and that entry is removed from WDTCacheHandler.
        if(removeLocation != null && removeLocation.getViewType() != ViewType.LOCATION_GPS) {
            WDTWeatherDownloader downloader = new WDTWeatherDownloader(getContext());
            String url = downloader.constructUrlForCacheRemoval(removeLocation);
            WDTCacheHandler wdtCacheHandler = WDTCacheHandler.getInstance(getContext());
            wdtCacheHandler.remove(url);
        }
    }

    public WDTLocation getSelectedLocation() {
        // Returns the stored selection read in onVCreateView, or null before the view has been
        // created.
        return selectedLocation;
    }

    /*
    LOCATION RECEIVER PART
    WATCHES WHETHER LOCATION PROVIDERS GET ENABLED OR DISABLED
     */

    @Override
    public void onVResume() {
        super.onVResume();

        locationSettingsStateReceiver = new LocationSettingsStateReceiver();
        // Registered on the activity, so it has to be unregistered there in onVPause to keep the
        // register and unregister calls paired.
        getActivity().registerReceiver(locationSettingsStateReceiver, new IntentFilter(LOCATION_RECEIVER_ACTION));
    }

    @Override
    public void onVPause() {
        super.onVPause();

        // Covers a pause that comes before any resume, when no receiver exists yet.
        if (locationSettingsStateReceiver != null) {
            getActivity().unregisterReceiver(locationSettingsStateReceiver);
        }
    }

    private void notifyFragmentsSettingsChanged(boolean enabled) {
        if (adapter != null) {
            // Forwards to the adapter only once it has been built in onVCreateView.
            adapter.locationSettingChanged(enabled);
        }
    }

    private class LocationSettingsStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    LOCATION_RECEIVER_ACTION)) {
                boolean locationProviderAfterChange = Utils.isLocationsEnabled(context);

                // Only real transitions are passed on; e.g. with the stored state true, a
                // broadcast that still reads true is ignored, while false removes the GPS row.
                if (locationProviderEnabled != locationProviderAfterChange) {
                    locationProviderEnabled = locationProviderAfterChange;
                    notifyFragmentsSettingsChanged(locationProviderEnabled);
                }
            }
        }
    }


    /*
        ADAPTER PART
     */


    public class WdtLocationsAdapter extends RecyclerView.Adapter<WdtLocationsAdapter.LocationItemViewHolder> implements ItemTouchHelperAdapter {

        /**
         * The fragment itself; the row handle calls it to start a drag through touchHelper.
         */
        private final OnStartDragListener dragStartListener;
        /**
         * Normal and pressed backgrounds passed to RippleHelper.applyRipple for every location
         * row's front part.
         */
        private final RoundRectangleDrawable normalState;
        private final RoundRectangleDrawable pressedDrawable;
        /**
         * These hold color resource IDs, not colors; the constructor turns them into color values
         * for the drawables.
         */
        private final int defaultColor = R.color.appv2_wdt_white;
        private final int pressedColor = R.color.appv2_wdt_ripple_color;

        /**
         * Index 0 is treated as the selected location, and the add-location row is appended last
         * in the constructor; later inserts use index 0 or size - 1, which keeps the add row at
         * the end.
         */
        private List<WDTLocation> locationList;
        /**
         * Kept as one instance so remove(addLocationItem) in getLocationItems can find it.
         */
        private final WDTLocation addLocationItem = new WDTLocation(getContext(), ViewType.ADD_LOCATION_ITEM);
        /**
         * Replaced by the stored GPS selection in the constructor when that selection is a GPS
         * location, so removing gpsLocationItem later removes the row actually shown.
         */
        private WDTLocation gpsLocationItem = new WDTLocation(getContext(), ViewType.LOCATION_GPS);
        /**
         * Cleared in onItemDismiss when that exact object (compared with ==) is deleted by the
         * user.
         */
        private WDTLocation defaultSelectedLocation = null;
        private OnWDTLocationListener receiver;
        /**
         * The one row whose delete panel was opened with the red circle; weak, so a recycled row
         * does not keep its view alive.
         */
        private WeakReference<SwipeLayout> openedForDelete;

        /**
         * Builds the initial order: default location, then the GPS row if location is on, then
         * saved locations, then the add row. E.g. default B, saved [A, B, C], location on: saved
         * becomes [A, C], the list [B, GPS], then [B, GPS, A, C] and finally [B, GPS, A, C, ADD].
         */
        public WdtLocationsAdapter(WDTLocation defaultSelectedLocation, List<WDTLocation> listOfLocations, OnStartDragListener dragStartListener) {
            normalState = new RoundRectangleDrawable(getContext().getResources().getColor(defaultColor), 0, 0, 0);
            pressedDrawable = new RoundRectangleDrawable(getContext().getResources().getColor(pressedColor), 0, 0, 0);
            boolean isLocationEnabled = VerveUtils.isLocationEnabled(getContext());
            locationList = new ArrayList<>();

            this.defaultSelectedLocation = defaultSelectedLocation;
            this.dragStartListener = dragStartListener;

            if (this.defaultSelectedLocation == null) {
                //no location is selected, so we start with the GPS item only (if location is enabled)
                if (isLocationEnabled) {
                    locationList.add(gpsLocationItem);
                }

            } else {
                //we need to check whether location is already in array or not since we passed it as default
                if (listOfLocations.contains(this.defaultSelectedLocation)) {
                    // Removes the default from the caller's own list, i.e. the fragment's
                    // savedLocations.
                    listOfLocations.remove(this.defaultSelectedLocation);
                }

                // A stored GPS selection takes the place of the fresh GPS item, so there is only
                // one GPS row, shown only while location is on.
                if (this.defaultSelectedLocation.getViewType() == ViewType.LOCATION_GPS) {
                    //if its gps location the default is gpsItem, and then there can be only one default item
                    gpsLocationItem = defaultSelectedLocation;
                    if (isLocationEnabled) {
                        locationList.add(gpsLocationItem);
                    }
                } else {
                    locationList.add(this.defaultSelectedLocation);
                    if (isLocationEnabled) {
                        locationList.add(gpsLocationItem);
                    }
                }
            }

            if (!listOfLocations.isEmpty()) {
                // Saved entries are appended after the defaults, and any default equal to a saved
                // entry is dropped first.
                locationList = clearDuplicates(locationList, listOfLocations);
            }

            locationList.add(addLocationItem);

            // When the list holds only the add row, the default place is looked up by its
            // coordinates.
            handleEmptyList();

            notifyDataSetChanged();

            SettingsManager settingsManager = SettingsManager.getInstance();
            //if this is first opening of weather add place pointed by app to list
            if(!settingsManager.wasWDTDefaultLocationAdded()) {


                //add location that is from XMLURL
                final DisplayBlock displayBlock = VerveApplication.getInstance().getCAPI().getWDTForecastBlock();
                Uri uri = Uri.parse((displayBlock.getXmlUrl()));

                // E.g. a query of "latitude=35.08&longitude=-106.65" gives 35.08 and -106.65.
                final double lat = Double.parseDouble(uri.getQueryParameter("latitude"));
                final double lon = Double.parseDouble(uri.getQueryParameter("longitude"));

                // Uses the first geocoding result for name, country and display name, but keeps
                // the original coordinates on the new WDTForecastCity.
                final GeocodingHelper.LocationQueryCallback callback = new GeocodingHelper.LocationQueryCallback() {
                    @Override
                    public void onLocationsForQueryReceived(ArrayList<WDTLocation> locations) {

                        //as little filtering as we can we will take first entry (it is most relevant anyway)
                        if(!locations.isEmpty()) {
                            WDTForecastCity city = new WDTForecastCity();
                            city.setLatLng(lat,lon);
                            city.setStateAbbr(locations.get(0).getLocationCountry());
                            city.setCityName(locations.get(0).getLocationName());
                            city.setDisplayName(locations.get(0).getDisplayName());

                            // Works out where to insert: e.g. [B, GPS, ADD] gives pos 1 and
                            // becomes [B, NEW, GPS, ADD]; a list of just [ADD] gives pos 0 and
                            // becomes [NEW, ADD].
                            int pos = 0;
                            //check whether the last entry is the add location item
                            if(locationList.get(locationList.size() - 1).getViewType() == ViewType.ADD_LOCATION_ITEM){
                                //add item is on last position check we have more items than this one first
                                if(locationList.size() > 1){
                                    pos = locationList.size() - 2;
                                }
                            }
                            // handleEmptyList may have added this place from the same coordinates already
                            WDTLocation defaultLocation = new WDTLocation(city, ViewType.LOCATION);
                            if (!locationList.contains(defaultLocation)) {
                                locationList.add(pos, defaultLocation);
                            }

                            notifyDataSetChanged();

                            SettingsManager sm = new SettingsManager();
                            // Stored through a new SettingsManager object rather than the
                            // getInstance() one read above.
                            sm.setWDTDefaultLocationAdded(true);

                        }
                        // Runs even with no results, so the current top row is stored and weather
                        // is reloaded.
                        if (receiver != null) {
                            receiver.onWDTLocationChanged();
                        }
                    }
                };

                // Errors from creating the helper or starting the lookup are printed and
                // swallowed; the list stays as it is.
                try {
                    GeocodingHelper geocodingHelper = new GeocodingHelper(getContext());
                    geocodingHelper.getLocationsForCoordinatesAsync(lat,lon, callback);

                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public List<WDTLocation> getLocationItems() {
            // No copy is made: the GPS and add rows are removed from the adapter's own list, so
            // the adapter no longer matches what it displays after this call.
            List<WDTLocation> returnItems = locationList;
            returnItems.remove(gpsLocationItem);
            returnItems.remove(addLocationItem);
            return returnItems;
        }

        /**
         * The new location becomes the top row, which onWDTLocationChanged then stores as the
         * selection.
         */
        public void addNewLocation(WDTLocation newLocation) {
            locationList.add(0, newLocation);
            notifyDataSetChanged();
            if (receiver != null) {
                receiver.onWDTLocationChanged();
            }
        }

        private void handleEmptyList() {
            // A size of 1 means only the add row is left; this happens after the constructor,
            // after the GPS row is removed, or after a delete. E.g. [GPS, ADD] with location
            // turned off becomes [ADD] and starts this lookup.
            if (locationList.size() == 1) {

                //add location that is from XMLURL
                final DisplayBlock displayBlock = VerveApplication.getInstance().getCAPI().getWDTForecastBlock();
                Uri uri = Uri.parse((displayBlock.getXmlUrl()));

                final double lat = Double.parseDouble(uri.getQueryParameter("latitude"));
                final double lon = Double.parseDouble(uri.getQueryParameter("longitude"));

                final GeocodingHelper.LocationQueryCallback callback = new GeocodingHelper.LocationQueryCallback() {
                    @Override
                    public void onLocationsForQueryReceived(ArrayList<WDTLocation> locations) {

                        //as little filtering as we can we will take first entry (it is most relevant anyway)
                        if(!locations.isEmpty()) {
                            WDTForecastCity city = new WDTForecastCity();
                            city.setLatLng(lat,lon);
                            city.setStateAbbr(locations.get(0).getLocationCountry());
                            city.setCityName(locations.get(0).getLocationName());
                            city.setDisplayName(locations.get(0).getDisplayName());

                            // Inserted at index 0 so the listener call below stores it as the
                            // selection.
                            locationList.add(0, new WDTLocation(city, ViewType.LOCATION));

                            notifyDataSetChanged();
                        }
                        if (receiver != null) {
                            receiver.onWDTLocationChanged();
                        }
                    }
                };

                try {
                    GeocodingHelper geocodingHelper = new GeocodingHelper(getContext());
                    geocodingHelper.getLocationsForCoordinatesAsync(lat,lon, callback);

                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public WDTLocation getFirstItem() {
            // Can be the add row when no other row is left, which onWDTLocationChanged's switch
            // skips.
            return locationList.get(0);
        }

        /**
         * If location was disabled or enabled add or remove location item
         *
         * @param locationEnabled
         */
        public void locationSettingChanged(boolean locationEnabled) {
            if (locationEnabled) {
                // Inserted just before the add row, e.g. [A, ADD] becomes [A, GPS, ADD].
                locationList.add(locationList.size() - 1, gpsLocationItem);
            } else {
                locationList.remove(gpsLocationItem);
                // Removing the GPS row may leave only the add row, and then the default place is
                // looked up again.
                handleEmptyList();
            }
            notifyDataSetChanged();
        }

        public void setWDTLocationItemsListener(OnWDTLocationListener receiver) {
            this.receiver = receiver;
        }

        public void recycleWDTLocationItemsListener() {
            this.receiver = null;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the enum ordinal; onCreateViewHolder maps it back with
            // ViewType.values(), so both sides depend on the same constant order.
            return locationList.get(position).getViewType().ordinal();
        }

        @Override
        public LocationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewType viewTypeOfView = ViewType.values()[viewType];
            View v;
            LocationItemViewHolder holder = null;

            switch (viewTypeOfView) {
                case LOCATION_GPS:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.wdt_location_item, parent, false);
                    //it is not needed to delete location so, hide remove circle and never show it back
                    v.findViewById(R.id.imageViewRemoveCircle).setVisibility(View.INVISIBLE);
                    holder = new LocationItemViewHolder(v, viewTypeOfView);
                    break;
                case LOCATION:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.wdt_location_item, parent, false);
                    holder = new LocationItemViewHolder(v, viewTypeOfView);
                    break;
                case ADD_LOCATION_ITEM:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.wdt_add_location_item, parent, false);
                    holder = new LocationItemViewHolder(v, viewTypeOfView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(LocationItemViewHolder holder, final int position) {
            // A holder with no position has nothing to show, so binding is skipped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // The add row has no case because its layout needs no data.
            switch (holder.holderViewType) {
                case LOCATION_GPS:
                    holder.textViewLocationName.setText(locationList.get(position).getDisplayName());
                    break;
                case LOCATION:
                    // E.g. shows "Paris, FR" from name and country.
                    holder.textViewLocationName.setText(String.format("%s, %s", locationList.get(position).getLocationName(), locationList.get(position).getLocationCountry()));
                    //if only 1 location == delete one, cant delete default GPS or wasn't added manually
                    if (getItemCount() > 2) {
                        holder.imageViewDelete.setVisibility(View.VISIBLE);
                        holder.imageViewDelete.setClickable(true);
                    } else {
                        //dont remove elements if its only one element in adapter
                        holder.imageViewDelete.setVisibility(View.INVISIBLE);
                        holder.imageViewDelete.setClickable(false);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return locationList.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(locationList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(locationList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDrop(int fromPosition, int toPosition) {
            // The listener is null after onVDestroy, so drops after that change the order but do
            // not store a selection.
            if (receiver != null) {
                // The click and re-add paths call this with 1 on purpose so the new top item is
                // applied at once. A drag reaches here from clearView with its real positions, so
                // a drop at the top (0) or of the top row also applies the new top item.
                if (toPosition <= 1 || fromPosition == 0) {
                    //if item dropped on position 1 we immediately apply new location
                    receiver.onWDTLocationChanged();
                }
            }
        }

        /**
         * Deletes a row: clears the default and the open-row reference if they point at this row,
         * removes its cache entry, removes it, re-seeds the list if only the add row is left,
         * rebinds all rows so delete icons reflect the new count, and stores the new top row.
         */
        @Override
        public void onItemDismiss(LocationItemViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // getAdapterPosition returns -1 (NO_POSITION) for a holder no longer tied to a row;
            // such calls are ignored.
            if (position >= 0) {
                if (defaultSelectedLocation != null && locationList.get(position) == defaultSelectedLocation) {
                    //defaultSelectedLocation has been removed on user request, make sure we know it was removed
                    defaultSelectedLocation = null;
                }

                if(openedForDelete != null && openedForDelete.get() != null) {
                    // Forgets the open delete panel when it belongs to the row being deleted, so
                    // canOpenNew does not keep checking it.
                    if(viewHolder.swipeLayout.equals(openedForDelete.get())) {
                        openedForDelete = null;
                    }
                }

                //before we wipe our item out if its was location we will remove it out of cache
                removeFromCache(locationList.get(position));
                locationList.remove(position);
                handleEmptyList();
                notifyDataSetChanged();

                if (receiver != null) {
                    receiver.onWDTLocationChanged();
                }
            }
        }

        /*
            This method will return position (if exist) for location item, otherwise -1
         */
        public int getPositionForItem(WDTLocation location) {
            // Matches with equals and returns the first equal row; e.g. asking for a location not
            // in the list gives -1.
            if (locationList.contains(location)) {
                for (int i = 0; i < locationList.size(); i++) {
                    if (locationList.get(i).equals(location)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Changes oldList in place: each entry of newList first removes one equal entry from
         * oldList, then all of newList is appended in its own order. E.g. old [B, GPS] and new [A,
         * C] give [B, GPS, A, C].
         */
        private List<WDTLocation> clearDuplicates(List<WDTLocation> oldList, List<WDTLocation> newList) {
            for (WDTLocation location : newList) {
                if (oldList.contains(location)) {
                    oldList.remove(location);
                }
            }
            oldList.addAll(newList);
            return oldList;
        }

        public class LocationItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            /**
             * Package-private so the adapter can set them in onBindViewHolder.
             */
            TextView textViewLocationName;
            RelativeLayout frontPart;
            ViewType holderViewType;

            /**
             * Set only for location and GPS rows; null for the add row.
             */
            SwipeLayout swipeLayout;
            private ImageView imageViewHamburger;
            private ImageView imageViewDelete;
            private TextView layoutDelete;

            public LocationItemViewHolder(View itemView, ViewType viewType) {
                super(itemView);

                holderViewType = viewType;
                textViewLocationName = (TextView) itemView.findViewById(R.id.textViewLocationName);
                frontPart = (RelativeLayout) itemView.findViewById(R.id.frontPart);

                // The add row gets only a click handler that opens the add-location screen; the
                // handle, swipe and delete fields stay null.
                if (holderViewType == ViewType.ADD_LOCATION_ITEM) {
                    frontPart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (receiver != null) {
                                receiver.onWDTAddLocationClicked();
                            }
                        }
                    });
                } else {

                    swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
                    imageViewHamburger = (ImageView) itemView.findViewById(R.id.imageViewHamburger);
                    // Always returns true, so the handle consumes its touches. A drag starts on
                    // ACTION_DOWN only when no delete panel is open and the shared CLICK_WAIT
                    // window has passed.
                    imageViewHamburger.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(canOpenNew() && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && lastClicked + CLICK_WAIT < System.currentTimeMillis()) {
                                dragStartListener.onStartDrag(LocationItemViewHolder.this);
                                lastClicked = System.currentTimeMillis();
                            }
                            return true;
                        }
                    });
                    imageViewDelete = (ImageView) itemView.findViewById(R.id.imageViewRemoveCircle);
                    imageViewHamburger.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

                    // GPS rows cannot be deleted, so their remove circle stays hidden.
                    if(holderViewType == ViewType.LOCATION_GPS) {
                        //we dont have remove button in this case so hide it
                        imageViewDelete.setVisibility(View.INVISIBLE);
                    } else {

                        imageViewDelete.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                        // Sets the starting visibility from the current count; onBindViewHolder
                        // updates it as rows come and go.
                        if (getItemCount() > 2) {
                            imageViewDelete.setVisibility(View.VISIBLE);
                            imageViewDelete.setClickable(true);
                        } else {
                            //dont remove elements if its only one element in adapter (so we dont have 0 elements)
                            imageViewDelete.setVisibility(View.INVISIBLE);
                            imageViewDelete.setClickable(false);
                        }

                        // Opens this row's delete panel and remembers it; if another panel is
                        // open, canOpenNew closes that one and this tap does nothing more.
                        imageViewDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (canOpenNew()) {
                                    swipeLayout.open();
                                    openedForDelete = new WeakReference<SwipeLayout>(swipeLayout);
                                }
                            }
                        });

                        layoutDelete = (TextView) itemView.findViewById(R.id.backPartDelete);
                        // Tapping the revealed delete text clears the open-panel reference before
                        // the row is removed.
                        layoutDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (openedForDelete != null) {
                                    openedForDelete.clear();
                                    openedForDelete = null;
                                }
                                onItemDismiss(LocationItemViewHolder.this);
                            }
                        });
                    }

                    // A row tap moves the row to the top through onWDTLocationClicked; while
                    // another delete panel is open, the tap only closes that panel.
                    frontPart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (receiver != null && canOpenNew()) {
                                receiver.onWDTLocationClicked(getAdapterPosition());
                            }
                        }
                    });

                    RippleHelper.applyRipple(normalState, pressedDrawable, null, ContextCompat.getColor(getContext(), R.color.appv2_wdt_ripple_color), frontPart);

                }
            }



            @Override
            public void onItemSelected() {
                // Called from the callback's onSelectedChanged, so the row looks pressed while it
                // is dragged or swiped.
                frontPart.setPressed(true);
            }

            @Override
            public void onItemClear() {
                // Called from clearView when the drag or swipe ends.
                frontPart.setPressed(false);
            }

            /**
             * Returns false while a delete panel is open or moving, and closes that panel as a
             * side effect; returns true when none is tracked, it has been collected, or it is
             * closed. getMovementFlags also calls this, so computing flags can close an open
             * panel.
             */
            private boolean canOpenNew() {
                if(openedForDelete != null && openedForDelete.get() != null ) {
                    SwipeLayout swipeLayout = openedForDelete.get();
                    if(swipeLayout.getOpenStatus() == SwipeLayout.STATUS_OPEN || swipeLayout.getOpenStatus() == SwipeLayout.STATUS_MOVING) {
                        //there is already one selected we will close it, and emit touch
                        swipeLayout.close();
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
    }


    /*
        CALLBACK PART
     */

    private class LocationsItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final WdtLocationsAdapter adapterReference;
        /**
         * Null means no move in the current drag; fromPosition keeps the first source and
         * toPosition the latest target, and clearView resets both.
         */
        private Integer fromPosition = null;
        private Integer toPosition = null;

        public LocationsItemTouchHelperCallback(WdtLocationsAdapter adapterReference) {
            this.adapterReference = adapterReference;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start only from the hamburger handle through onStartDrag.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Swiping is allowed in general, but getMovementFlags decides it per row.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (viewHolder.getItemViewType() != ViewType.ADD_LOCATION_ITEM.ordinal() || viewHolder.getItemViewType() != ViewType.LOCATION_GPS.ordinal()) {
                adapterReference.onItemDismiss((WdtLocationsAdapter.LocationItemViewHolder) viewHolder);
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            int swipeFlags =  0;
            if (viewHolder.getItemViewType() == ViewType.LOCATION.ordinal()) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if (adapterReference.getItemCount() > 2) {
                    //more than default GPS and adding new
                    //enable delete (since there will be at least 1 location so we dont get stuck without location)
                    swipeFlags = ItemTouchHelper.END;
                }

                boolean isItemFree = ((WdtLocationsAdapter.LocationItemViewHolder) viewHolder).canOpenNew();
                if(isItemFree) {
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    return makeMovementFlags(dragFlags, 0);
                }

            } else if (viewHolder.getItemViewType() == ViewType.LOCATION_GPS.ordinal()) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                //dont enable delete, GPS cant be deleted so we dont want to have "delete" underneath
                swipeFlags = 0;

                return makeMovementFlags(dragFlags, swipeFlags);

            } else {
                return 0;
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Returning false keeps the add row fixed at the end of the list.
            if (source.getItemViewType() == ViewType.ADD_LOCATION_ITEM.ordinal() || target.getItemViewType() == ViewType.ADD_LOCATION_ITEM.ordinal()) {
                //AddLocation item cant be moved and nothing can be moved onto it
                return false;
            }

            // E.g. dragging the top row over two rows calls onMove(0,1) then (1,2), leaving
            // fromPosition 0 and toPosition 2, so clearView reports onItemDrop(0,2), which applies
            // the new top row.
            adapterReference.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            if (fromPosition == null) {
                //we set first starting position, we will save end position always
                fromPosition = source.getAdapterPosition();
            }
            toPosition = target.getAdapterPosition();
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The idle state passes a null holder, so only active drags or swipes mark a row as
            // pressed.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder =
                            (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(final RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder =
                        (ItemTouchHelperViewHolder) viewHolder;
                // Reverts the pressed look set in onSelectedChanged.
                itemViewHolder.onItemClear();
            }

            // A swipe or a drag that never moved leaves these null, so no drop is reported for it.
            if (fromPosition != null && toPosition != null) {
                //we only need to call one transformation, and there is proper one coming when view has been dropped
                adapterReference.onItemDrop(fromPosition, toPosition);
            }
            toPosition = null;
            fromPosition = null;
        }
    }

    /**
     * Ordinals of these constants are used as RecyclerView view-type ints by getItemViewType and
     * getMovementFlags.
     */
    public enum ViewType {
        LOCATION, LOCATION_GPS, ADD_LOCATION_ITEM
    }

}
