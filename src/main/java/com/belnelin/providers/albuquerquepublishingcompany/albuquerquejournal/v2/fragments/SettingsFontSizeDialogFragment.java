/*
 * Shows a single-choice dialog of text sizes, starting on the position SettingsManager reports,
 * and tells the host SettingsActivity the new position only when OK is pressed and the pick
 * differs from the starting one. newInstance seeds both fields with that position, and each row
 * tap updates only the pending pick. Cancel, the back key or a tap outside the dialog leave
 * settings untouched. Both values go into the saved-state bundle and are read back in
 * onCreateDialog, so a recreated fragment keeps the pick the user had made.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;

public class SettingsFontSizeDialogFragment extends SettingsBaseDialogFragment {
    /**
     * Row index currently ticked; -1 makes setSingleChoiceItems tick no row, which is also what a
     * restored bundle gives when the key is missing.
     */
    private int selectedFontSizeMode = -1;
    /**
     * Position in effect when the dialog opened, kept so OK can skip a callback when nothing
     * changed.
     */
    private int currentFontSizeMode = -1;

    /**
     * A fragment built without this factory keeps both fields at -1, so no row starts ticked and
     * OK never fires the callback unless a row is tapped.
     */
    public static SettingsFontSizeDialogFragment newInstance() {
        SettingsFontSizeDialogFragment frag = new SettingsFontSizeDialogFragment();
        frag.setSelectedFontSize(SettingsManager.getInstance().getFontSize().getPos());
        return frag;
    }

    private void setSelectedFontSize(int fontSizeMode) {
        currentFontSizeMode = fontSizeMode;
        selectedFontSizeMode = fontSizeMode;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save the fragment's instance
        outState.putInt("selectedFontSizeMode", selectedFontSizeMode );
        outState.putInt("currentFontSizeMode", currentFontSizeMode );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is any other activity.
        final SettingsActivity activity = (SettingsActivity) getActivity();

        // Android recreates the fragment through its no-argument constructor, so the values set by
        // newInstance are lost and must come from the bundle.
        if (savedInstanceState != null) {
            selectedFontSizeMode = savedInstanceState.getInt("selectedFontSizeMode", -1);
            currentFontSizeMode = savedInstanceState.getInt("currentFontSizeMode", -1);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.text_size);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  // Example: opened at 1, user taps 2 then OK, and the callback gets 2; if the
                  // user taps 2 and then 1 again, no callback is made.
                  if (currentFontSizeMode != selectedFontSizeMode) {
                      activity.onSettingsFontSizeSelected(selectedFontSizeMode);
                  }
              }
           });

        // Create the adapter that will return a view for each line
        ListAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, SettingsManager.FontSize.getFontSizeNames());
        // The checked row is the pick, at first the value from getPos(), so the order of
        // getFontSizeNames() must match those positions.
        builder.setSingleChoiceItems(adapter, selectedFontSizeMode, 
            new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
                    // Only records the tap; nothing is applied until OK.
                    selectedFontSizeMode = which;
            	}
            }
        );

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
