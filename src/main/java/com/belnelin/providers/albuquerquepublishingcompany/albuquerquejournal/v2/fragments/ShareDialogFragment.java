/*
 * Builds a custom chooser that shares a content item's title and link as plain text.
 * onCreateDialog composes subject and body, asks the PackageManager for ACTION_SEND handlers and
 * removes those whose channel VerveUtils reports disabled. It then shows the rest with icon and
 * label, and a tap reports the share through CAPI and starts the chosen activity by explicit
 * component. The display block and item survive recreation through a CAPI cache that
 * onSaveInstanceState writes and checkData reads and clears. A static flag shared by all instances
 * stops show(FragmentManager, String) from opening a second chooser until one is dismissed or
 * destroyed.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

import java.util.Iterator;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {

    /**
     * Passed to reportSharing along with the item when a target is picked.
     */
    private DisplayBlock displayBlock;
    /**
     * Supplies the title and link used in every share text.
     */
    private ContentItem item;
    /**
     * Static, so it spans all instances, including one recreated after rotation.
     */
    private static boolean isShowing;

    public static ShareDialogFragment newInstance(DisplayBlock displayBlock, ContentItem item) {
        ShareDialogFragment frag = new ShareDialogFragment();
        frag.displayBlock = displayBlock;
        frag.item = item;
        return frag;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before showing, so a repeated call made before this dialog closes does nothing.
        if (this.isShowing == false) {
            this.isShowing = true;
            super.show(manager, tag);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // This overload only checks the flag and does not set it.
        if (this.isShowing == true) {
            return -1;
        } else {
            return super.show(transaction, tag);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared here too because a dialog closed by the back key or an outside tap does not pass
        // through the dismiss override below.
        this.isShowing = false;
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        this.isShowing = false;
        super.dismiss();
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        // Same recovery as in the location chooser: fields missing after recreation come from the
        // CAPI cache, and with no data the fragment dismisses itself and returns a base Dialog.
        if(!checkData()) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        final PackageManager pm = VerveApplication.getInstance().getPackageManager();
        final Context context = getActivity();
        String app_name = context.getString(R.string.app_name);
        // Store link built from this app's package name, so the body points to the app's own
        // listing.
        String site_url = String.format("https://play.google.com/store/apps/details?id=%s", VerveApplication.getInstance().getPackageName());
        // Arguments fill the share_body placeholders in this order: title, link, app name, store
        // link.
        final String body = context.getString(R.string.share_body, item.getTitle(), item.getLink(), app_name, site_url);
        final String title = context.getString(R.string.share_title, app_name, item.getTitle());

        Logger.logDebug("Sharing with title:" + title + ", and body:" + body);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Flag 0 applies no extra filter; the result is filtered below and then backs the adapter.
        final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
        // With no handler at all, an error dialog is shown and the chooser closes without
        // appearing.
        if (activityList.size() == 0) {
            VerveUtils.showDialogOK(
            	    context.getString(R.string.error_title),
                    context.getString(R.string.error_there_are_no_apps_configured_to_share),
                    context);
            Logger.logDebug("Sharing failed. No supporting activities.");
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // Filled only when email sharing is off, so mail clients whose process name lacks "email"
        // are removed as well.
        List<ResolveInfo> emailCapApps = null;
        if (!VerveUtils.isSharingEnabled("email")) {
            emailCapApps = getEmailCapableApps();
        }

        //hide the restricted apps from the list
        for (Iterator<ResolveInfo> resListIter = activityList.iterator(); resListIter.hasNext();) {
            ResolveInfo resInfo = resListIter.next();
            // Matches on process-name substrings and the first matching branch wins; the
            // email-client check runs only when none of the four names matched.
            if (resInfo.activityInfo.processName.contains("twitter") && !VerveUtils.isSharingEnabled("twitter")) {
                resListIter.remove();
            } else if (resInfo.activityInfo.processName.contains("facebook") && !VerveUtils.isSharingEnabled("facebook")) {
                resListIter.remove();
            } else if (resInfo.activityInfo.processName.contains("email") && !VerveUtils.isSharingEnabled("email")) {
                resListIter.remove();
            } else if (resInfo.activityInfo.processName.contains("sms") && !VerveUtils.isSharingEnabled("sms")) {
                resListIter.remove();
            } else if (emailCapApps != null) {
                // Compared by process name, so every share entry from a mail client's process is
                // dropped.
                for (ResolveInfo email : emailCapApps) {
                    if (email.activityInfo.processName.equals(resInfo.activityInfo.processName)) {
                        resListIter.remove();
                        break;
                    }
                }
            }
        }

        // Backed by the filtered list, so a row position is also the index into activityList used
        // by the click listener.
        ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(context, R.layout.share_row, activityList) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // Inflates a new row on each call and does not reuse convertView.
                View row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.share_row, null);
                ImageView shareImg = (ImageView) row.findViewById(R.id.imgShare);
                shareImg.setImageDrawable(getItem(position).loadIcon(pm));
                TextView shareTxt = (TextView) row.findViewById(R.id.textShare);
                shareTxt.setText(getItem(position).loadLabel(pm).toString());
                return row;
            }
        };

        class DialogButtonListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same listener serves the Cancel button and list taps; button constants are
                // negative and row positions start at 0, so they cannot collide.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                } else {
                    ActivityInfo activity = activityList.get(which).activityInfo;
                    String modifiedBody = body;
                    // Twitter gets a shorter title-and-link text, Bluetooth gets the bare link and
                    // others get the full body; this test uses packageName, while filtering used
                    // processName.
                    if (activity.packageName.contains("twitter")) {
                        modifiedBody = context.getString(R.string.share_twitter, item.getTitle(), item.getLink());
                    } else if (activity.packageName.contains("bluetooth")) {
                        modifiedBody = item.getLink();
                    }

                    String shareName = activityList.get(which).loadLabel(pm).toString();
                    // The share is reported before the target app is launched.
                    VerveApplication.getInstance().getCAPI().reportSharing(displayBlock, item, shareName);

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, modifiedBody);
                    // An explicit component sends the intent straight to the chosen activity with
                    // no system chooser.
                    intent.setClassName(activity.packageName, activityList.get(which).activityInfo.name);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            }
        };
        DialogButtonListener listener = new DialogButtonListener();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.share_using_);
        builder.setNegativeButton(R.string.cancel, listener);
        // -1 leaves no row ticked, so each tap arrives as a fresh position.
        builder.setSingleChoiceItems(adapter, -1, listener);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The chooser's data is put in the CAPI cache rather than the bundle; checkData takes it
        // back.
        VerveApplication.getInstance().getCAPI().setCachedShareDisplayBlockOnOrientation(this.displayBlock);
        VerveApplication.getInstance().getCAPI().setCachedShareContentItemOnOrientation(this.item);
    }

    private boolean checkData() {
        if(this.displayBlock==null) {
            this.displayBlock = VerveApplication.getInstance().getCAPI().getCachedShareDisplayBlockOnOrientation();
        }
        if(this.item==null) {
            this.item = VerveApplication.getInstance().getCAPI().getCachedShareContentItemOnOrientation();
        }
        // Both cache slots are cleared on every call, so a later chooser cannot pick up this item.
        VerveApplication.getInstance().getCAPI().setCachedShareDisplayBlockOnOrientation(null);
        VerveApplication.getInstance().getCAPI().setCachedShareContentItemOnOrientation(null);
        // Both are required to build the share text and the report.
        return this.displayBlock!=null && this.item!=null;
    }

    private List<ResolveInfo> getEmailCapableApps() {
        List<ResolveInfo> emailCapApps = null;
        // Resolution uses the action and the mailto: data, so apps registered for mailto: match;
        // the extras play no part in which activities are returned.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject of email");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Body of email");
        emailCapApps = VerveApplication.getInstance().getPackageManager().queryIntentActivities(emailIntent , 0);
        return emailCapApps;
    }
}
