/*
 * Lets the user type a place name, runs it through GeocodingHelper's asynchronous query, lists the
 * matches as "name, country" rows, and hands the tapped match to the hosting activity. Both the
 * keyboard's search action and the search button start the same search. The results field is
 * shared between showResults, which refills it, and the row click listener, which reads it by row
 * position. The two therefore only agree while the adapter's rows are built from that list in the
 * same order.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.GeocodingHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.VerveFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.activities.WDTForecastLocationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Add location" screen of the WDT location list: a name search through the platform
 * geocoder; the tapped result goes back to WDTForecastLocationActivity, which adds it to the list.
 */
public class WDTAddLocationFragment extends VerveFragment {

    private EditText editSearch;
    private View progressSearch;
    private TextView textMessage;
    private ListView listResults;
    /**
     * The matches now shown, in adapter order, so a tapped row's position is also its index here.
     */
    private final List<WDTLocation> results = new ArrayList<>();

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdt_add_location_fragment, container, false);

        editSearch = (EditText) view.findViewById(R.id.editTextLocationSearch);
        progressSearch = view.findViewById(R.id.progressBarSearch);
        textMessage = (TextView) view.findViewById(R.id.textViewSearchMessage);
        listResults = (ListView) view.findViewById(R.id.listViewSearchResults);

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also catches the Enter key of a hardware keyboard; returning true
                // consumes the action so the keyboard's default handling does not run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.buttonLocationSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // The host must be a WDTForecastLocationActivity; under any other activity this cast
        // throws a ClassCastException on tap.
        listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((WDTForecastLocationActivity) getActivity()).onWDTLocationAdded(results.get(position));
            }
        });
        return view;
    }

    /**
     * A blank or whitespace-only query does nothing at all: no spinner, and earlier results stay
     * listed.
     */
    private void search() {
        String query = editSearch.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            return;
        }
        progressSearch.setVisibility(View.VISIBLE);
        // Hides the message left by a previous search, so an old "no results" or failure text is
        // not shown beside the spinner.
        textMessage.setVisibility(View.GONE);
        try {
            GeocodingHelper geocodingHelper = new GeocodingHelper(getContext());
            geocodingHelper.getLocationsForQueryAsync(query, new GeocodingHelper.LocationQueryCallback() {
                @Override
                public void onLocationsForQueryReceived(ArrayList<WDTLocation> locations) {
                    // The answer can arrive after the view is gone; with no view the widgets are
                    // left alone.
                    if (getView() == null) {
                        return;
                    }
                    progressSearch.setVisibility(View.GONE);
                    showResults(locations);
                }
            });
        } catch (Exception e) {
            // Any exception from creating the helper or starting the query ends the search here,
            // with the spinner hidden and a failure text in place of results.
            Logger.logWarning("WDTAddLocationFragment - no geocoder", e);
            progressSearch.setVisibility(View.GONE);
            textMessage.setText(R.string.weather_search_failed);
            textMessage.setVisibility(View.VISIBLE);
        }
    }

    private void showResults(List<WDTLocation> locations) {
        // Cleared first so rows from an earlier search never mix with new ones; a null list counts
        // as no matches.
        results.clear();
        if (locations != null) {
            results.addAll(locations);
        }
        List<String> labels = new ArrayList<>();
        for (WDTLocation location : results) {
            // A location named "Paris" in country "FR" gives the row "Paris, FR".
            labels.add(String.format("%s, %s", location.getLocationName(), location.getLocationCountry()));
        }
        // A fresh adapter replaces all previous rows at once.
        listResults.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        // On a non-empty result the message stays hidden, because search() already hid it.
        if (results.isEmpty()) {
            textMessage.setText(R.string.weather_search_no_results);
            textMessage.setVisibility(View.VISIBLE);
        }
    }
}
