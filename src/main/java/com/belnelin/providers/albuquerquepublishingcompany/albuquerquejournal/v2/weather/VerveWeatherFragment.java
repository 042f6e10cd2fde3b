/*
 * Base for weather screens that restores whether the device was in portrait before the current
 * view creation, keeps an optional custom location string across saved state, fades between a
 * progress view and a content view, and passes resume and activity results to a location dialog
 * handler. Subclasses supply the containers, the scroll view and the refresh logic through the
 * abstract methods. onVCreateView here only restores state and returns null, so the real view must
 * come from an overriding method. State written in onVSaveInstanceState is read back in the next
 * onVCreateView.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.LocationDialogHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.VerveFragment;

public abstract class VerveWeatherFragment extends VerveFragment implements WeatherDataListener {
    /**
     * Bundle key for pseudoUrl; read in onVCreateView and written in onVSaveInstanceState.
     */
    private final String SAVED_STATE_CUSTOM_LOCATION = "SAVED_STATE_CUSTOM_LOCATION";
    private static final String SAVED_ORIENTATION_PORTRAIT = "orientation_portrait";

    protected View progressContainer;
    protected View contentContainer;

    protected boolean isPaused = false;
    /**
     * Starts true, so a first setContentShown(true) does nothing and the progress view only
     * appears after setContentShown(false).
     */
    protected boolean contentShown = true;

    protected ScrollView forecastScrollView = null;
    /**
     * Last offset passed to setOffsets; since it starts at 0, setScrollableOffset(0) on a fresh
     * instance never reaches setOffsets.
     */
    protected int scrollableOffset = 0;

    protected boolean isOrientationNowPortrait;
    protected boolean isOrientationPreviousPortrait;

    /**
     * Custom location; null or empty means none, as isPseudoUrl checks.
     */
    protected String pseudoUrl = null;

    LocationDialogHandler locationDialogHandler;

    /**
     * Null until a subclass assigns forecastScrollView; WeatherActivity passes this view to the
     * banner ad load.
     */
    public View getViewForTouchInteraction() {
        return forecastScrollView;
    }

    @Override
    public void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        locationDialogHandler = new LocationDialogHandler();
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Worked case: portrait saves true; after rotating, now is false while previous is
        // restored as true, which lets subclasses see that the orientation changed.
        isOrientationNowPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // With no saved state there was no rotation: previous equals now.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_ORIENTATION_PORTRAIT)) {
                isOrientationPreviousPortrait = savedInstanceState.getBoolean(SAVED_ORIENTATION_PORTRAIT);
            } else {
                isOrientationPreviousPortrait = isOrientationNowPortrait;
            }

            // A null pseudoUrl saved with putString still stores the key, so this restores null.
            if (savedInstanceState.containsKey(SAVED_STATE_CUSTOM_LOCATION)) {
                pseudoUrl = savedInstanceState.getString(SAVED_STATE_CUSTOM_LOCATION);
            }
        } else {
            isOrientationPreviousPortrait = isOrientationNowPortrait;
        }

        return null;
    }

    protected void setContentShown(boolean shown) {

        // Same-value calls return early, so the fade animations are not restarted.
        if (contentShown != shown) {
            contentShown = shown;

            if (shown) {
                if (progressContainer != null) {
                    // Each container is null-checked separately, since a subclass may set only
                    // one; the animation starts before the visibility change.
                    progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
                    progressContainer.setVisibility(View.GONE);
                }
                if (contentContainer != null) {
                    contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
                    contentContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressContainer != null) {
                    progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
                    progressContainer.setVisibility(View.VISIBLE);
                }
                if (contentContainer != null) {
                    contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
                    contentContainer.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);
        // The current orientation is saved so it becomes the previous orientation after
        // recreation.
        outState.putBoolean(SAVED_ORIENTATION_PORTRAIT, isOrientationNowPortrait);
        outState.putString(SAVED_STATE_CUSTOM_LOCATION, pseudoUrl);
    }

    protected abstract void refreshData(boolean forceRefresh);

    protected abstract void refreshView();

    protected abstract void setOffsets(int offsetY);

    public abstract void refreshWeatherData();

    public void setScrollableOffset(int offsetY) {
        // Duplicate offsets are skipped, so setOffsets runs only on a real change.
        if(offsetY != scrollableOffset) {
            scrollableOffset = offsetY;
            setOffsets(offsetY);
        }
    }

    public void setPseudoUrl(String pseudoUrl) {
        this.pseudoUrl = pseudoUrl;
    }

    protected boolean isPseudoUrl() {
        // False for both null and "".
        return !TextUtils.isEmpty(pseudoUrl);
    }

    @Override
    public void onVResume() {
        super.onVResume();

        // Runs on every resume, not only the first.
        locationDialogHandler.handleLocation(getActivity());
    }

    @Override
    public void onVActivityResult(int requestCode, int resultCode, Intent data) {
        // The location handler sees the result before the superclass does.
        locationDialogHandler.handleActivityResult(requestCode, resultCode, data);

        super.onVActivityResult(requestCode, resultCode, data);
    }
}
