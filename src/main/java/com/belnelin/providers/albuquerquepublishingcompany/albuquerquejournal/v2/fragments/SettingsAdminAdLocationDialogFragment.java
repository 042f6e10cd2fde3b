/*
 * Lets an admin type a latitude and a longitude for the ad location and passes the trimmed text to
 * SettingsActivity on OK. newInstance pre-fills the fields from the location stored in
 * SettingsManager. onSaveInstanceState saves whatever is typed so that onCreateDialog restores the
 * edits after recreation. The text is passed on as typed, with no parsing here.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SettingsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

public class SettingsAdminAdLocationDialogFragment extends SettingsBaseDialogFragment {

  public static SettingsAdminAdLocationDialogFragment newInstance() {

    final SettingsAdminAdLocationDialogFragment f = new SettingsAdminAdLocationDialogFragment();

    // With no stored location, both values keep their empty-string defaults and the fields open
    // blank.
    Location oldLocation = SettingsManager.getInstance().getAdminAdLocation();
    if(oldLocation != null) {
      f.valueLat =  String.valueOf(oldLocation.getLatitude());
      f.valueLong = String.valueOf(oldLocation.getLongitude());
      Logger.logDebug("-- old location: " + f.valueLat + "  ,  " + f.valueLong);
    }
    else{
      Logger.logDebug("-- NO old location --");
    }

    return f;
  }

  private String valueLat = "";
  private String valueLong = "";
  private EditText editTextLat;
  private EditText editTextLong;

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // The edit fields exist only after onCreateDialog has run, so each one is checked for null
    // before its text is saved.
    if(editTextLat != null){

      savedInstanceState.putString("input_lat", editTextLat.getText().toString());
    }
    if(editTextLong != null){

      savedInstanceState.putString("input_long", editTextLong.getText().toString());
    }

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Saved input overrides the pre-filled values, so edits survive a rotation.
    if (savedInstanceState != null) {

      valueLat = savedInstanceState.getString("input_lat");
      valueLong = savedInstanceState.getString("input_long");
    }

    // The cast holds because SettingsBaseDialogFragment allows only a SettingsActivity host.
    final SettingsActivity activity = (SettingsActivity) getActivity();

    // 10dp is converted to pixels and used for the outer padding and for the gap above the
    // longitude label.
    final int paddingPix = VerveUtils.pixFromDip(10, activity);

    LinearLayout inputLayout = new LinearLayout(activity);
    inputLayout.setOrientation(LinearLayout.VERTICAL);
    inputLayout.setPadding(paddingPix, paddingPix, paddingPix, paddingPix);

    TextView textLat = new TextView(activity);
    textLat.setText(R.string.latitude_);
    editTextLat = new EditText(activity);
    editTextLat.setText(valueLat);

    TextView textLong = new TextView(activity);
    textLong.setText(R.string.longitude_);
    textLong.setPadding(0, paddingPix, 0, 0);
    editTextLong = new EditText(activity);
    editTextLong.setText(valueLong);

    inputLayout.addView(textLat, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    );

    inputLayout.addView(editTextLat, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    );

    inputLayout.addView(textLong, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    );

    inputLayout.addView(editTextLong, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    );

    final AlertDialog.Builder edit = new AlertDialog.Builder(activity);
    edit.setTitle(R.string.enter_location);
    edit.setCancelable(true);
    edit.setView(inputLayout);

    // A null listener makes Cancel simply close the dialog.
    edit.setNegativeButton(R.string.cancel, null);
    edit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // The fields are read when OK is clicked, so the last edits are sent, trimmed of
        // surrounding whitespace.
        activity.onAdminAdLocationChanged(editTextLat.getText().toString().trim(), editTextLong.getText().toString().trim());
      }
    });

    return edit.create();
  }
}
