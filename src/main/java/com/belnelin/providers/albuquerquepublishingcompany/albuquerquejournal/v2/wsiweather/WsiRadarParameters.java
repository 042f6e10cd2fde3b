package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The map a radar or traffic block asks for, read from the query of its link, e.g.
 * http://wlappurl/wsiradar?latitude=35.08&amp;longitude=-106.65&amp;zoom=7: the centre (required) and
 * the zoom level (1 to 15, 8 when not given).
 */
public class WsiRadarParameters {
    private static final int DEFAULT_ZOOM = 8;
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 15;

    private final double latitude;
    private final double longitude;
    private final int zoom;

    /**
     * The query of the link is missing or names no valid map.
     */
    public static class WsiRadarParametersException extends Exception {
        public WsiRadarParametersException(String message) {
            super(message);
        }
    }

    /**
     * @param query the query of the block's link, without the '?'
     * @throws WsiRadarParametersException when the centre is missing or out of range, or the zoom
     * is not a number in range
     */
    public WsiRadarParameters(String query) throws WsiRadarParametersException {
        if (TextUtils.isEmpty(query)) {
            throw new WsiRadarParametersException("No radar parameters");
        }
        Uri uri = Uri.parse("wsi://radar?" + query);
        latitude = parseDouble(uri.getQueryParameter("latitude"), "latitude");
        longitude = parseDouble(uri.getQueryParameter("longitude"), "longitude");
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new WsiRadarParametersException("Radar centre out of range: " + latitude + "," + longitude);
        }
        String zoomValue = uri.getQueryParameter("zoom");
        if (TextUtils.isEmpty(zoomValue)) {
            zoom = DEFAULT_ZOOM;
        } else {
            try {
                zoom = Integer.parseInt(zoomValue);
            } catch (NumberFormatException e) {
                throw new WsiRadarParametersException("Invalid radar zoom: " + zoomValue);
            }
            if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
                throw new WsiRadarParametersException("Radar zoom out of range: " + zoom);
            }
        }
    }

    private static double parseDouble(String value, String name) throws WsiRadarParametersException {
        if (TextUtils.isEmpty(value)) {
            throw new WsiRadarParametersException("No radar " + name);
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new WsiRadarParametersException("Invalid radar " + name + ": " + value);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getZoom() {
        return zoom;
    }
}
