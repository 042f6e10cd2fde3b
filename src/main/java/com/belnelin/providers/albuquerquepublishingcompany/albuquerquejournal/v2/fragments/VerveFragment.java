package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. The fragment lifecycle methods forward to the onV* hooks, which
 * subclasses override. A plain instance shows nothing; it is the fallback content screen for
 * blocks no other screen handles.
 */
public class VerveFragment extends Fragment {
    private boolean wasConfigurationChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onVCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onVCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onVActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onVResume();
    }

    @Override
    public void onPause() {
        onVPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        onVDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onVSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onVActivityResult(requestCode, resultCode, data);
    }

    public void onVCreate(Bundle savedInstanceState) {
    }

    /**
     * @return the fragment's view, or null for none
     */
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onVActivityCreated(Bundle savedInstanceState) {
    }

    public void onVResume() {
    }

    public void onVPause() {
    }

    public void onVDestroy() {
    }

    public void onVSaveInstanceState(Bundle outState) {
    }

    /**
     * Called for results of requests this fragment started, and by the hosting screen for results
     * it passes on.
     */
    public void onVActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called by the hosting screen when the connection state changes.
     */
    public void onNetworkStatusChanged(boolean networkAvailable) {
    }

    /**
     * @return a service for the name that the hosting screen should hand out, or null for the
     * system's own
     */
    public Object onGetSystemService(String name) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        wasConfigurationChange = true;
    }

    /** Whether a configuration change came (or the fragment was restored) since the flag was cleared. */
    public boolean wasConfigurationChange() {
        return wasConfigurationChange;
    }

    public void setWasConfigurationChange(boolean wasConfigurationChange) {
        this.wasConfigurationChange = wasConfigurationChange;
    }
}
