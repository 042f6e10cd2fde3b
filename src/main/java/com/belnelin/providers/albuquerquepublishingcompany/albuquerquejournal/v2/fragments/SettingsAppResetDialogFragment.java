/*
 * Builds a cancelable confirmation dialog whose OK button calls onAppResetClicked on the host,
 * while Cancel or cancelling only closes it. The host must be a SettingsActivity, because
 * onCreateDialog casts it before building.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;

/**
 * Asks before the app is reset. SettingsActivity is told only when OK is pressed.
 */
public class SettingsAppResetDialogFragment extends SettingsBaseDialogFragment {

    public static SettingsAppResetDialogFragment newInstance() {
        return new SettingsAppResetDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host is cast when the dialog is built, and the OK listener keeps that reference.
        final SettingsActivity activity = (SettingsActivity) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.reset);
        builder.setMessage(R.string.reset_confirm);
        builder.setCancelable(true);
        // A null listener makes Cancel just close the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    activity.onAppResetClicked();
                }
            });

        return builder.create();
    }
}
