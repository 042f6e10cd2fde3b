/*
 * Opens external apps from URLs and shows the email and share dialogs. openDialer, openSMSApp and
 * openBrowser each build an intent from the url and start it with the given context. If no app can
 * handle the intent, each one catches ActivityNotFoundException and shows an OK dialog with a
 * matching error string instead of throwing. sendEmail and share only create a dialog fragment and
 * show it on the given FragmentManager. The class keeps no state, so getInstance always returns
 * the one instance created when the class loads.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.SendEmailDialogFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.ShareDialogFragment;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

public class ShareManager {

    private static ShareManager me = new ShareManager();

    public static ShareManager getInstance()  {
        return me;
    }

    public void openDialer(String url, Context context) {
        try {
            Intent dialer = new Intent(Intent.ACTION_DIAL);
            // Uri.parse does not check the url, so the scheme in it decides which apps match; if
            // none match, the catch below handles it.
            dialer.setData(Uri.parse(url));
            context.startActivity(dialer);
        } catch (ActivityNotFoundException ae) {
            VerveUtils.showDialogOK(context.getString(R.string.error_title), context.getString(R.string.error_there_are_no_apps_configured_to_dial_number), context);
        }
    }

    public void openSMSApp(String url, Context context) {
        try {
            // ACTION_SENDTO targets whatever app handles the URI's scheme, and failing to find one
            // shows the messaging error.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            smsIntent.setData(Uri.parse(url));
            context.startActivity(smsIntent);
        } catch (ActivityNotFoundException ae) {
            VerveUtils.showDialogOK(context.getString(R.string.error_title), context.getString(R.string.error_there_are_no_apps_configured_to_send_messages), context);
        }
    }

    public void openBrowser(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            VerveUtils.showDialogOK(context.getString(R.string.error_title), context.getString(R.string.error_there_are_no_apps_configured_to_open_web_page), context);
            // Only the browser failure is also written to the debug log.
            Logger.logDebug("Opening browser failed. No supporting activities.");
        }
    }

    /**
     * ';' and ',' both separate recipients: "a@x;b@y" gives ["a@x", "b@y"]. Entries are not
     * trimmed, so "a@x; b@y" keeps " b@y". A null or empty to leaves emails null.
     */
    public void sendEmail(FragmentManager fragmentManager, String to, String subject, String content, String attachment, String dialogTitle) {
        String[] emails = null;
        try {
            // split drops trailing empty strings but keeps leading ones, so "a@x;" gives ["a@x"]
            // while ";a@x" gives ["", "a@x"].
            emails = to.isEmpty() ? null : to.replace(';', ',').split(",");
        } catch (Exception e) {
            // Ignored; the dialog will be opened without recipients.
        }
        // A null tag means the dialog cannot be looked up later by tag.
        SendEmailDialogFragment.newInstance(emails, subject, content, attachment, dialogTitle).show(fragmentManager, null);
    }

    public void share(FragmentManager fragmentManager, DisplayBlock block, ContentItem content) {
        // The block and item are passed unchanged to the dialog, which does the actual sharing.
        ShareDialogFragment.newInstance(block, content).show(fragmentManager, null);
    }
}
