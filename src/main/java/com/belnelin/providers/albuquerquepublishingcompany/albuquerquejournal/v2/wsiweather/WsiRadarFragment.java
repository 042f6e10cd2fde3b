package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data.ImageLoader;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.VerveFragment;

/**
 * The WSI radar map (or, in traffic mode, the traffic map) around the place a radar block's link
 * names. The map is an image from the WSI service; without a service or valid parameters a
 * "not available" text is shown.
 */
public class WsiRadarFragment extends VerveFragment {
    private static final String ARG_TRAFFIC_MODE = "traffic_mode";
    private static final String ARG_URI_QUERY = "uri_query";

    private WsiRadarParameters parameters;
    private View rootView;
    private int scrollableOffset = 0;

    /**
     * @param trafficMode false for the radar map, true for the traffic map
     */
    public static WsiRadarFragment instance(boolean trafficMode) {
        WsiRadarFragment fragment = new WsiRadarFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_TRAFFIC_MODE, trafficMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Takes the map parameters from the query of the block's link.
     *
     * @throws WsiRadarParameters.WsiRadarParametersException when they name no valid map
     */
    public void setUriQuery(String query) throws WsiRadarParameters.WsiRadarParametersException {
        parameters = new WsiRadarParameters(query);
        getArguments().putString(ARG_URI_QUERY, query);
    }

    @Override
    public void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        // A fragment the system made again has only its arguments.
        if (parameters == null && getArguments() != null && getArguments().getString(ARG_URI_QUERY) != null) {
            try {
                parameters = new WsiRadarParameters(getArguments().getString(ARG_URI_QUERY));
            } catch (WsiRadarParameters.WsiRadarParametersException e) {
                Logger.logWarning("WsiRadarFragment - " + e.getMessage());
            }
        }
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wsi_radar_fragment, container, false);
        setScrollableOffset(scrollableOffset);

        ImageView imageRadar = (ImageView) rootView.findViewById(R.id.imageViewRadar);
        boolean trafficMode = getArguments() != null && getArguments().getBoolean(ARG_TRAFFIC_MODE);
        String url = parameters != null ? WsiWeatherDownloader.getInstance().getRadarUrl(parameters, trafficMode) : null;
        if (url == null) {
            imageRadar.setVisibility(View.GONE);
            rootView.findViewById(R.id.textViewRadarMessage).setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance(getActivity()).setImage(imageRadar, url);
        }
        return rootView;
    }

    /**
     * Moves the map below a bar of the given height shown over the top of the screen.
     */
    public void setScrollableOffset(int offsetY) {
        scrollableOffset = offsetY;
        if (rootView != null) {
            rootView.setPadding(rootView.getPaddingLeft(), offsetY, rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
    }
}
