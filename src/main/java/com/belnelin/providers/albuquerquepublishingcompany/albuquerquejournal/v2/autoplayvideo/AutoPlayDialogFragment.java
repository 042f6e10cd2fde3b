/*
 * Shows a cancelable, title-less dialog that asks whether videos may play automatically. Its two
 * buttons are built in code and tagged, so one click handler can tell them apart. A click saves
 * the choice in SettingsManager, tells the listener whether playback may start now, and dismisses
 * the dialog. Cancelling tells the listener false and saves nothing. The listener must be set
 * before the dialog is shown, or neither path reports anything.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.autoplayvideo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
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
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AutoPlayDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Tag values put on the buttons and read back in onClick; UNKNOWN is the fallback when a tag
     * cannot be read as a String.
     */
    @StringDef({DialogButton.POSITIVE, DialogButton.NEGATIVE, DialogButton.UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogButton {
        String POSITIVE = "positive";
        String NEGATIVE = "negative";
        String UNKNOWN = "unknown";
    }

    private static final boolean IS_CANCELABLE = true;
    private AutoPlayVideoHandler.AutoPlayVideoDialogListener listener;

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_play_videos_dialog, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(IS_CANCELABLE);

        Context context = getContext();
        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewText);
        textViewMessage.setText(getContext().getText(R.string.auto_play_dialog_message));

        TextView textViewMessageSecondary = (TextView) view.findViewById(R.id.textViewTextSecondary);
        textViewMessageSecondary.setText(getContext().getText(R.string.auto_play_dialog_message_secondary));

        LinearLayout contentView = (LinearLayout) view.findViewById(R.id.contentView);

        // Both buttons are appended to whatever contentView already holds from the layout,
        // positive first.
        Button buttonPositive = new Button(context);
        buttonPositive.setText(getContext().getText(R.string.auto_play_dialog_button_positive));
        buttonPositive.setTag(DialogButton.POSITIVE);
        buttonPositive.setOnClickListener(this);

        Button buttonNegative = new Button(context);
        buttonNegative.setText(getContext().getText(R.string.auto_play_dialog_button_negative));
        buttonNegative.setTag(DialogButton.NEGATIVE);
        buttonNegative.setOnClickListener(this);

        contentView.addView(buttonPositive);
        contentView.addView(buttonNegative);

        return view;
    }

    /**
     * Holds a single callback; a later call replaces it, and null turns reporting off.
     */
    public void setAutoPlayVideoDialogListener(AutoPlayVideoHandler.AutoPlayVideoDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClose(false);
        }
    }

    @Override
    public void onClick(View v) {
        String type = DialogButton.UNKNOWN;
        try {
            // A tag that is not a String makes the cast throw, so type keeps UNKNOWN.
            type = (String) v.getTag();
        } catch (Exception e) {

        }

        boolean playAllNow = false;

        switch (type) {
            // The setting is turned on either way, but playAllNow is true only when the Wi-Fi
            // check passes, so on mobile data the caller gets false.
            case DialogButton.POSITIVE:
                SettingsManager.getInstance().setAutoPlayVideos(true);
                if (VerveUtils.isWifiForAutoPlayVideo(v.getContext())) {
                    playAllNow = true;
                }
                break;
            case DialogButton.NEGATIVE:
                // With no break here, control runs on into the logging below after the setting is
                // turned off; playAllNow stays false.
                SettingsManager.getInstance().setAutoPlayVideos(false);
            default:
            case DialogButton.UNKNOWN:
                Logger.logDebug("Type: " + type);
                break;
        }

        // Reached for every button, including UNKNOWN, which reports false.
        if (listener != null) {
            listener.onClose(playAllNow);
        }

        dismiss();
    }
}
