/*
 * Holds the rate dialog's text and behaviour. Each label uses the configured text when it is
 * non-empty and falls back to a bundled string resource otherwise. It is Parcelable so the dialog
 * fragment can save and restore it. The parcel carries only the cancelable flag, written as one
 * byte.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.rateapp;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

final class RateAppDialogSettings implements Parcelable
{
    /**
     * These fallback resources are used whenever the configured text for a label is null or empty.
     */
    private static final int messageResId      = R.string.rate_app_message;
    private static final int textPositiveResId = R.string.rate_app_yes_button;
    private static final int textNeutralResId  = R.string.rate_app_later_button;
    private static final int textNegativeResId = R.string.rate_app_no_button;

    /**
     * Defaults to a custom alert style. It is not written to the parcel, so a restored copy keeps
     * this default.
     */
    private int dialogStyleResId = R.style.AlertDialogCustom;
    private boolean cancelable = false;

    public RateAppDialogSettings()
    {

    }

    /**
     * Reads the single byte that writeToParcel writes, and any nonzero value means true. Both
     * methods must read and write the same fields in the same order.
     */
    public RateAppDialogSettings(Parcel in)
    {
        this.cancelable = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR, and Bundle.getParcelable uses it to rebuild the
     * object.
     */
    public static final Creator<RateAppDialogSettings> CREATOR = new Creator<RateAppDialogSettings>()
    {
        @Override
        public RateAppDialogSettings createFromParcel(Parcel in)
        {
            return new RateAppDialogSettings(in);
        }

        @Override
        public RateAppDialogSettings[] newArray(int size)
        {
            return new RateAppDialogSettings[size];
        }
    };

    public boolean getCancelable()
    {
        return this.cancelable;
    }

    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
    }

    public String getMessageText(Context context)
    {
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // resource string.
        String messageText = VerveUtils.getRateAppMessage();
        if (TextUtils.isEmpty(messageText))
        {
            messageText = context.getString(messageResId);
        }

        return messageText;
    }

    public String getPositiveText(Context context)
    {
        String positiveText = VerveUtils.getRateAppYesText();
        if (TextUtils.isEmpty(positiveText))
        {
            positiveText = context.getString(textPositiveResId);
        }

        return positiveText;
    }

    public String getNeutralText(Context context)
    {
        String neutralText = VerveUtils.getRateAppLaterText();
        if (TextUtils.isEmpty(neutralText))
        {
            neutralText = context.getString(textNeutralResId);
        }
        return neutralText;
    }

    public String getNegativeText(Context context)
    {
        String negativeText = VerveUtils.getRateAppNoText();
        if (TextUtils.isEmpty(negativeText))
        {
            negativeText = context.getString(textNegativeResId);
        }

        return negativeText;
    }

    public void setDialogStyle(int dialogStyleResId)
    {
        this.dialogStyleResId = dialogStyleResId;
    }

    public int getDialogStyleResId()
    {
        return dialogStyleResId;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes true as 1 and false as 0.
        dest.writeByte((byte)(this.cancelable ? 1 : 0));
    }
}
