/*
 * Lets an admin pick a category layout mode from a single-choice list and tells SettingsActivity
 * on OK, but only if the pick differs from the mode the dialog opened with. Modes are held as enum
 * ordinals: currentCategoryLayoutMode keeps the opening mode and selectedCategoryLayoutMode
 * follows each tap. Both are saved in the bundle and restored in onCreateDialog.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;

public class SettingsCategoryLayoutDialogFragment extends SettingsBaseDialogFragment {

  public static SettingsCategoryLayoutDialogFragment newInstance() {

    SettingsCategoryLayoutDialogFragment f = new SettingsCategoryLayoutDialogFragment();

    // Both ordinals start equal, so pressing OK without tapping a row reports nothing.
    f.selectedCategoryLayoutMode = SettingsManager.getInstance().getAdminCategoryLayoutMode().ordinal();
    f.currentCategoryLayoutMode = f.selectedCategoryLayoutMode;

    return f;
  }

  private int selectedCategoryLayoutMode;
  private int currentCategoryLayoutMode;

  @Override
  public void onDestroy() {
    Logger.logDebug("-- onDestroy");
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    Logger.logDebug("-- onSaveInstanceState");
    super.onSaveInstanceState(savedInstanceState);

    savedInstanceState.putInt("selectedCategoryLayoutMode", selectedCategoryLayoutMode);
    savedInstanceState.putInt("currentCategoryLayoutMode", currentCategoryLayoutMode);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    if (savedInstanceState != null) {
      // If a key is missing, the THUMBNAILS ordinal is used as the default.
      currentCategoryLayoutMode =
          savedInstanceState.getInt(
              "currentCategoryLayoutMode", SettingsManager.CategoryLayoutMode.THUMBNAILS.ordinal()
          );
      selectedCategoryLayoutMode =
          savedInstanceState.getInt(
              "selectedCategoryLayoutMode", SettingsManager.CategoryLayoutMode.THUMBNAILS.ordinal()
          );
    }

    final SettingsActivity activity = (SettingsActivity) getActivity();

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The tapped row index is stored as an ordinal and turned back into a mode through values(),
    // so the rows are taken to follow values() order.
    final String[] displayModes = SettingsManager.CategoryLayoutMode.getNames();
    builder.setTitle(R.string.category_layout);
    builder.setCancelable(true);

    builder.setNegativeButton(R.string.cancel, null);

    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // Compares the selected ordinal with the opening one; for example, opening on 0 and
        // tapping row 1 reports values()[1].
        if (currentCategoryLayoutMode != selectedCategoryLayoutMode) {

          activity.onAdminCategoryLayoutSelected(SettingsManager.CategoryLayoutMode.values()[selectedCategoryLayoutMode]);
        }
      }
    });

    ListAdapter adapter = new ArrayAdapter<String>(
        activity,
        android.R.layout.select_dialog_singlechoice,
        displayModes
    );

    // The row for the current mode is preselected; taps only record the choice and do not close
    // the dialog.
    builder.setSingleChoiceItems(
        adapter,
        currentCategoryLayoutMode,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            selectedCategoryLayoutMode = which;
          }
        }
    );

    return builder.create();
  }
}
