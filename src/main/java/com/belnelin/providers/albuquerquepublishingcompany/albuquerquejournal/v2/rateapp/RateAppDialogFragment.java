/*
 * Shows the rate prompt as a dialog with three buttons whose labels come from the settings object.
 * A single click handler tells the buttons apart by their tag. It reports the chosen action,
 * updates RateApp's persisted state, notifies the listener and dismisses the dialog. Cancelling
 * the dialog is treated the same as "Later". The settings survive recreation through the
 * saved-state bundle, while the listener does not, which is why every listener call is guarded by
 * a null check.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.rateapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.PageviewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

public class RateAppDialogFragment extends DialogFragment implements View.OnClickListener
{
    private static final String SAVED_SETTINGS = "dialog_fragment_saved_settings";

    private RateApp.RateAppListener rateAppListener;
    private RateAppDialogSettings   settings;

    /**
     * UNKNOWN is the fallback for a clicked view whose tag cannot be cast to this enum.
     */
    private enum RateAppType
    {
        UNKNOWN, POSITIVE, NEGATIVE, NEUTRAL
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.rate_app_dialog, container, false);

        // A recreated fragment never had setDialogSettings called on it, so its settings must come
        // from the bundle. Only what the settings parcel wrote is restored.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_SETTINGS))
        {
            this.settings = savedInstanceState.getParcelable(SAVED_SETTINGS);
        }
        // Removes the dialog's title bar. This has to happen before the dialog's content is
        // installed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With the default of false, the back key and outside touches do not cancel the dialog, so
        // onCancel runs only when cancelable is set to true.
        setCancelable(settings.getCancelable());

        Context context = getContext();

        TextView textViewMessage = (TextView)rootView.findViewById(R.id.textViewTitle);
        textViewMessage.setText(settings.getMessageText(getContext()));

        LinearLayout contentView = (LinearLayout)rootView.findViewById(R.id.contentView);

        // The buttons are built in code and tagged with their type so that onClick can dispatch on
        // the tag. They are added in the order positive, neutral, negative.
        Button buttonPositive = new Button(context);
        buttonPositive.setText(settings.getPositiveText(context));
        buttonPositive.setTag(RateAppType.POSITIVE);
        buttonPositive.setOnClickListener(this);

        Button buttonNegative = new Button(context);
        buttonNegative.setText(settings.getNegativeText(context));
        buttonNegative.setTag(RateAppType.NEGATIVE);
        buttonNegative.setOnClickListener(this);

        Button buttonNeutral = new Button(context);
        buttonNeutral.setText(settings.getNeutralText(context));
        buttonNeutral.setTag(RateAppType.NEUTRAL);
        buttonNeutral.setOnClickListener(this);

        contentView.addView(buttonPositive);
        contentView.addView(buttonNeutral);
        contentView.addView(buttonNegative);

        return rootView;
    }

    public void setRateAppListener(RateApp.RateAppListener rateAppListener)
    {
        this.rateAppListener = rateAppListener;
    }

    public void setDialogSettings(RateAppDialogSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public void onClick(View view)
    {
        RateAppType type;

        try
        {
            // A tag of another type throws ClassCastException, which is caught and mapped to
            // UNKNOWN.
            type = (RateAppType)view.getTag();
        }
        catch (Exception ignored)
        {
            type = RateAppType.UNKNOWN;
        }

        switch (type)
        {
            case POSITIVE:
            {
                VerveApplication.getInstance().getCAPI().reportRateAppAction(PageviewHandler.RateAppAction.POSITIVE);
                // Marks the prompt as answered for good before opening the store URL with an
                // ACTION_VIEW intent.
                RateApp.setRateAppShown(true);

                Context context = getContext();
                Intent intentToAppStore = new Intent(Intent.ACTION_VIEW);
                intentToAppStore.setData(Uri.parse(VerveUtils.getStoreUrl(getContext())));
                context.startActivity(intentToAppStore);
                break;
            }
            case NEGATIVE:
            {
                VerveApplication.getInstance().getCAPI().reportRateAppAction(PageviewHandler.RateAppAction.NEGATIVE);
                // Marks the prompt as answered for good, then lets the listener take the "No"
                // follow-up.
                RateApp.setRateAppShown(true);

                if (rateAppListener != null)
                {
                    rateAppListener.onNoClicked();
                }
                break;
            }
            case NEUTRAL:
            {
                VerveApplication.getInstance().getCAPI().reportRateAppAction(PageviewHandler.RateAppAction.NEUTRAL);
                // Defers the prompt instead of ending it, the same as a cancel.
                RateApp.setLater();
                break;
            }
            default:
            {
                Logger.logDebug("Type: " + type.toString());
                break;
            }
        }
        // This runs on every click path, so the showing flag in RateApp is cleared before the
        // dialog is dismissed.
        if (rateAppListener != null)
        {
            rateAppListener.onClose();
        }
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that onCreateView can restore the settings after the fragment is recreated.
        outState.putParcelable(SAVED_SETTINGS, settings);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Reported and handled as "Later", so dismissing the dialog by cancelling defers the
        // prompt.
        VerveApplication.getInstance().getCAPI().reportRateAppAction(PageviewHandler.RateAppAction.NEUTRAL);
        RateApp.setLater();
    }
}
