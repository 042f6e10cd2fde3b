/*
 * Base for settings dialogs: onAttach throws IllegalStateException for any host other than
 * SettingsActivity, so subclasses can cast getActivity() to SettingsActivity.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;

public class SettingsBaseDialogFragment extends DialogFragment{

    @Override
    public void onAttach(Activity activity) {
        if (!(activity instanceof SettingsActivity)) {
            throw new IllegalStateException(String.valueOf(this.getClass()) +
                    " can be attached only to SettingsActivity");
        }
        super.onAttach(activity);
    }
}
