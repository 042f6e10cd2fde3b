/*
 * Builds the paywall login dialog in code. The inflated form sits at the top of a vertical layout,
 * with one tappable text row under it for each link that has a URL; a tap opens that URL with an
 * ACTION_VIEW intent. The owner creates the dialog with a Callback and calls show(). While the
 * request runs, it drives the dialog with setLoading and showError, and closes it with dismiss().
 * Cancel reaches callback.onCancel through the dialog's cancel listener.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

import java.util.List;

import si.garratia.paywall.townnews.R;

/**
 * The paywall login dialog (layout paywall_dialog): user name and password with clear buttons,
 * Login with a progress indicator, an error line and Cancel, plus the paywall's links (register,
 * forgot password, ...) under it. The dialog only collects the input; the handler does the login.
 */
public class PaywallLoginDialog {

    /**
     * What the dialog reports to its paywall handler.
     */
    public interface Callback {
        void onLogin(String username, String password);

        /** Cancel, back or a tap outside. */
        void onCancel();
    }

    /**
     * A link shown under the form, opened in the browser.
     */
    public static class Link {
        /**
         * A Link with a null or empty url is skipped when the rows are built.
         */
        final int labelResId;
        final String url;

        public Link(int labelResId, String url) {
            this.labelResId = labelResId;
            this.url = url;
        }
    }

    /**
     * Kept to resolve the button colors and to start the browser for links.
     */
    private final Context context;
    private final Dialog dialog;
    private final EditText username;
    private final EditText password;
    private final Button loginButton;
    private final View progress;
    private final TextView error;

    public PaywallLoginDialog(final Context context, List<Link> links, final Callback callback) {
        this.context = context;

        dialog = new Dialog(context, R.style.TownNewsDialog);

        // Inflated without a parent because the form is then added to a layout built in code.
        View form = LayoutInflater.from(context).inflate(R.layout.paywall_dialog, null);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(form);

        // Rows follow the list order.
        for (final Link link : links) {
            if (TextUtils.isEmpty(link.url)) {
                continue;
            }

            TextView linkView = new TextView(context);
            linkView.setText(link.labelResId);
            // 8 dp is turned into pixels, so the row spacing looks the same on every screen
            // density.
            int padding = VerveUtils.pixFromDip(8, context);
            linkView.setPadding(0, padding, 0, padding);
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(link.url);
                }
            });
            content.addView(linkView);
        }

        dialog.setContentView(content);

        ((TextView) form.findViewById(R.id.townNewsTitle)).setText(R.string.townnews_authentication_required);

        username = (EditText) form.findViewById(R.id.townNewsUsername);
        password = (EditText) form.findViewById(R.id.townNewsPassword);
        loginButton = (Button) form.findViewById(R.id.townNewsLoginButton);
        progress = form.findViewById(R.id.townNewsProgress);
        error = (TextView) form.findViewById(R.id.townNewsError);

        form.findViewById(R.id.townNewsUsernameClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username.setText("");
            }
        });

        form.findViewById(R.id.townNewsPasswordClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password.setText("");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old error is hidden on each attempt. It comes back only when the owner calls
                // showError for this attempt.
                error.setVisibility(View.GONE);
                // The user name is trimmed, but the password is passed exactly as typed. The
                // button is not disabled here; the owner must call setLoading(true) to block
                // repeated taps.
                callback.onLogin(username.getText().toString().trim(), password.getText().toString());
            }
        });

        form.findViewById(R.id.townNewsCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() so the cancel listener runs and the callback
                // hears onCancel. The dismiss() method below closes the dialog without reporting
                // anything.
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onCancel();
            }
        });

        // Starts idle: the Login button is enabled with the normal text color and the progress
        // indicator is hidden.
        setLoading(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * While loading the Login button is disabled and the progress indicator shown.
     */
    public void setLoading(boolean loading) {
        loginButton.setEnabled(!loading);
        // The text color changes along with the enabled state, using one color resource for
        // loading and one for idle.
        loginButton.setTextColor(ContextCompat.getColor(context, loading ? R.color.townnews_button_text_loading : R.color.townnews_button_text));
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The message stays visible until the next Login tap hides it.
     */
    public void showError(int messageResId) {
        error.setText(messageResId);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * If no installed app can open the URL, the ActivityNotFoundException is only logged, so the
     * tap does nothing visible.
     */
    private void openLink(String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logDebug("PaywallLoginDialog: no app for " + url);
        }
    }
}
