// Stand-in for the maker's ad SDK (com.garrotor.advert): an ad click that leaves the app.
package com.garrotor.advert;

public interface OnLeaveApplicationListener {

    void onLeaveApplication();
}
