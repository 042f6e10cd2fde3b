// Stand-in for the maker's ad SDK (com.garrotor.advert): told when the app comes to the
// foreground (the activity) or goes to the background (null).
package com.garrotor.advert;

import android.app.Activity;

public interface AppBackgroundListener {

    void onAppBackgroundStateChanged(Activity activity);
}
