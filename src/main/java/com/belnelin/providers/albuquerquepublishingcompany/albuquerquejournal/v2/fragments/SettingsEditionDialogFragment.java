/*
 * Lets the user pick an edition locale from a single-choice list and tells SettingsActivity on OK
 * when the pick differs from the current one. The locale list travels through the CAPI cache
 * across recreation, while the current and selected indexes go in the bundle. If the cache is
 * empty after recreation, the dialog dismisses itself and asks the activity to fetch the locales
 * again.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.garrotor.capi.Locale;

import java.util.List;

public class SettingsEditionDialogFragment extends SettingsBaseDialogFragment {

  public static SettingsEditionDialogFragment newInstance(List<Locale> locales,
                                                          int currentLocaleIndex,
                                                          int selectedLocaleIndex) {

    final SettingsEditionDialogFragment f = new SettingsEditionDialogFragment();

    f.locales = locales;
    f.currentLocaleIndex = currentLocaleIndex;
    f.selectedLocaleIndex = selectedLocaleIndex;

    return f;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("currentLocaleIndex", currentLocaleIndex);
    savedInstanceState.putInt("selectedLocaleIndex", selectedLocaleIndex);

    // The locale list is not written to the bundle; it is left in the app cache for the recreated
    // instance.
    VerveApplication.getInstance().getCAPI().setCachedLocalesOnOrientation(locales);
  }

  private List<Locale> locales;
  private int currentLocaleIndex;
  private int selectedLocaleIndex;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    final SettingsActivity activity = (SettingsActivity) getActivity();

    // Only a recreated instance reads the cache; a fresh one already has locales from newInstance.
    if(null == locales && null != savedInstanceState){

      locales = VerveApplication.getInstance().getCAPI().getCachedLocalesOnOrientation();
      // A missing key gives -1, which means no row is preselected.
      currentLocaleIndex = savedInstanceState.getInt("currentLocaleIndex", -1);
      selectedLocaleIndex = savedInstanceState.getInt("selectedLocaleIndex", -1);

      if(null == locales){

        dismiss();

        // The activity is asked to obtain the locales, since this dialog can no longer show them.
        activity.onAppEditionLocalesNeeded();

        return super.onCreateDialog(savedInstanceState);
      }
    }

    // The cache is cleared on each build, so a later dialog cannot reuse the list.
    VerveApplication.getInstance().getCAPI().setCachedLocalesOnOrientation(null);

    final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    builder.setTitle(R.string.select_locale);
    builder.setCancelable(true);

    builder.setNegativeButton(R.string.cancel, null);

    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // For example, with current 0 and a tap on row 2, selectedLocaleIndex becomes 2 and
        // locales.get(2) is reported.
        if (currentLocaleIndex != selectedLocaleIndex) {

          activity.onAppEditionSelected(locales.get(selectedLocaleIndex));
        }
      }
    });

    // ArrayAdapter shows each Locale using its toString text.
    ListAdapter adapter = new ArrayAdapter<Locale>(
        this.getActivity(),
        android.R.layout.select_dialog_singlechoice,
        locales
    );

    // The selected index, not the current one, is preselected, so a pending choice stays marked
    // after recreation.
    builder.setSingleChoiceItems(
        adapter,
        selectedLocaleIndex,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            selectedLocaleIndex = which;
          }
        }
    );

    return builder.create();
  }
}
