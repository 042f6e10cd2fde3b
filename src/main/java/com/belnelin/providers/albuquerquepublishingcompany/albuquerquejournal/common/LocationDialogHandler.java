package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

/**
 * Asks the user, once per app run, to turn on location services when they are off. "Allow" opens
 * the system's location settings; the result comes back through {@link #handleActivityResult}.
 */
public class LocationDialogHandler {

	public static final int REQUEST_LOCATION_SETTINGS = 1600;

	/**
	 * Shared by every handler, so the dialog appears only once per process.
	 */
	private static boolean asked = false;

	private Context context;

	public void handleLocation(final Activity activity) {
		if (asked || activity == null || activity.isFinishing() || VerveUtils.isLocationEnabled(activity)) {
			return;
		}
		asked = true;
		context = activity.getApplicationContext();

		new AlertDialog.Builder(activity)
				.setTitle(R.string.location_dialog_title)
				.setMessage(R.string.location_dialog_message)
				.setPositiveButton(R.string.location_dialog_allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
					}
				})
				.setNegativeButton(R.string.location_dialog_dont_allow, null)
				.show();
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOCATION_SETTINGS && context != null) {
			Logger.logDebug("LocationDialogHandler - back from location settings, enabled: " + VerveUtils.isLocationEnabled(context));
		}
	}
}
