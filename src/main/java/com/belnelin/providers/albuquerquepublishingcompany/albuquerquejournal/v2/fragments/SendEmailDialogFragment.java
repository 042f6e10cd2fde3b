/*
 * Lets the user send an email with preset recipients, subject, body and an optional attachment URI
 * through an installed app that handles "message/rfc822" send intents. newInstance stores the
 * values in fields, onSaveInstanceState writes them to the bundle, and onCreateDialog reads them
 * back before querying the package manager. With no matching app it shows an error dialog, with
 * exactly one it starts that app at once, and with several it shows a list of apps whose click
 * handler builds and starts the intent for the chosen one. Each extra is added only when its value
 * is non-null and non-empty.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

import java.util.List;

public class SendEmailDialogFragment extends DialogFragment {

  /**
   * The values go into fields, not the arguments bundle, so after the fragment is recreated they
   * exist only because onSaveInstanceState stored them.
   */
  public static SendEmailDialogFragment newInstance(String[] to, String subject, String content,
                                                          String attachment,
                                                          String dialogTitle) {
    SendEmailDialogFragment f = new SendEmailDialogFragment();

    f.to = to;
    f.subject = subject;
    f.content = content;
    f.attachment = attachment;
    f.dialogTitle = dialogTitle;

    return f;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    //noinspection ConstantConditions
    savedInstanceState.putStringArray("to", to);
    savedInstanceState.putString("subject", subject);
    savedInstanceState.putString("content", content);
    savedInstanceState.putString("attachment", attachment);
    savedInstanceState.putString("dialogTitle", dialogTitle);
  }

  private String[] to;
  private String subject;
  private String content;
  private String attachment = null;
  private String dialogTitle;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // A fresh instance gets a null bundle and keeps what newInstance set; after recreation the
    // saved copies replace the fields.
    if (savedInstanceState != null) {
      to = savedInstanceState.getStringArray("to");
      subject = savedInstanceState.getString("subject");
      content = savedInstanceState.getString("content");
      attachment = savedInstanceState.getString("attachment");
      dialogTitle = savedInstanceState.getString("dialogTitle");
    }

    final Activity activity = getActivity();
    final PackageManager pm = VerveApplication.getInstance().getPackageManager();
    Dialog dialog;
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("message/rfc822");
    // The number of matching activities picks the branch below: zero shows an error, one launches
    // directly, more shows a chooser list.
    final List<ResolveInfo> activitiesEmail = pm.queryIntentActivities(emailIntent, 0);
    if (activitiesEmail.size() <= 0) {

      Logger.logDebug("Sending email failed. No supporting activities.");
      // show the "There are no apps configured to send emails"
      VerveUtils.showDialogOK(
          activity.getString(R.string.error_title),
          activity.getString(R.string.error_there_are_no_apps_configured_to_send_emails),
          activity
      );
      // The fragment dismisses itself, but onCreateDialog must still return a Dialog, so a plain
      // base dialog is returned.
      dismiss();
      dialog = super.onCreateDialog(savedInstanceState);

    } else if (activitiesEmail.size() == 1) {

      if (to != null && to.length > 0) {
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
      }
      if (subject != null && subject.length() > 0) {
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      }
      if (content != null && content.length() > 0) {
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
      }
      if (attachment != null && attachment.length() > 0) {
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachment));
      }
      // Naming the one matching activity makes the intent explicit, so the system shows no chooser
      // of its own.
      emailIntent.setClassName(activitiesEmail.get(0).activityInfo.packageName,
          activitiesEmail.get(0).activityInfo.name);

      //noinspection ConstantConditions
      activity.startActivity(emailIntent);

      dismiss();
      dialog = super.onCreateDialog(savedInstanceState);

    } else {

      // Each row is inflated fresh from share_row and shows the app's icon and label, both loaded
      // through the package manager; convertView is not reused.
      ListAdapter adapter = new ArrayAdapter<ResolveInfo>(activity,
          R.layout.share_row, activitiesEmail) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

          // The cast holds because the adapter was built with the hosting activity as its context.
          final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
          View view = inflater.inflate(R.layout.share_row, null);

          ImageView viewIcon = (ImageView) view.findViewById(R.id.imgShare);
          viewIcon.setImageDrawable(getItem(position).loadIcon(pm));

          TextView text = (TextView) view.findViewById(R.id.textShare);
          text.setText(getItem(position).loadLabel(pm).toString());

          return view;
        }
      };

      class DialogButtonListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Button clicks pass the negative button constants, while list taps pass a row index of
          // 0 or more, so the final branch handles only row taps.
          if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
          } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
          } else {

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");

            if (to != null && to.length > 0) {
              emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            }
            if (subject != null && subject.length() > 0) {
              emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (content != null && content.length() > 0) {
              emailIntent.putExtra(Intent.EXTRA_TEXT, content);
            }
            if (attachment != null && attachment.length() > 0) {
              emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachment));
            }
            // The row index maps straight onto activitiesEmail, the list behind the adapter;
            // tapping the second row gives which = 1 and launches activitiesEmail.get(1).
            emailIntent.setClassName(activitiesEmail.get(which).activityInfo.packageName,
                activitiesEmail.get(which).activityInfo.name);

            activity.startActivity(emailIntent);
            dialog.dismiss();
          }
        }
      }

      DialogButtonListener listener = new DialogButtonListener();

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      if (dialogTitle != null && dialogTitle.length() > 0) {
        builder.setTitle(dialogTitle);
      }

      builder.setNegativeButton(R.string.cancel, listener);
      // -1 leaves no row preselected, and the same listener handles both list taps and the cancel
      // button.
      builder.setSingleChoiceItems(adapter, -1, listener);

      dialog = builder.create();
    }

    return dialog;
  }
}
