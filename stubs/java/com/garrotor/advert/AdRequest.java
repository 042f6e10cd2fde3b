// Stand-in for the maker's ad SDK (com.garrotor.advert): the targeting sent with an ad request.
package com.garrotor.advert;

import android.location.Location;

/**
 * Targeting for one request: the ad category, content keywords, the URL of the content the ad is
 * shown with, and a location that replaces the device's. The stand-in SDK only logs it.
 */
public class AdRequest {

    private String category;
    private String keywords;
    private String contentUrl;
    private Location location;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "AdRequest{category=" + category + ", keywords=" + keywords + ", contentUrl=" + contentUrl
                + ", location=" + location + "}";
    }
}
