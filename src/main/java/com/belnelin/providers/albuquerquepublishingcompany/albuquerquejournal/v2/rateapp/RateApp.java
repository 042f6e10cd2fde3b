/*
 * Decides when to show a prompt asking the user to rate the app, and records the answer in
 * persisted settings. incrementSessionCounter is meant to run once per session: it records the
 * install time on the first run and counts sessions until the prompt has been answered for good.
 * shouldShowRateDialog combines those persisted values with a remind-later deadline and an
 * in-memory "showing" flag. showRateDialogFragment then displays the dialog, and the dialog calls
 * back into setRateAppShown or setLater with the user's choice.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.rateapp;

import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

public class RateApp
{
    private static final String TAG               = RateApp.class.getSimpleName();
    private static final long   DAY_MILLISECONDS  = DateUtils.DAY_IN_MILLIS;

    /**
     * One shared settings object is handed to every dialog this class shows, so a change to it
     * affects every later dialog.
     */
    private static final RateAppDialogSettings options = new RateAppDialogSettings();

    /**
     * Kept only in memory, so it starts as false again after a process restart. It is set just
     * before the dialog is shown and cleared by the listener's onClose.
     */
    private static boolean isRateAppShowing = false;

    public interface RateAppListener
    {
        void onNoClicked();

        void onClose();
    }

    /**
     * The install date is written only when the stored date is still 0, which happens on the first
     * call. Resetting the per-session flag here lets a new session show the prompt again.
     */
    public static void incrementSessionCounter()
    {
        SettingsManager settingsManager = SettingsManager.getInstance();
        if (isFirstLaunch())
        {
            settingsManager.setRateAppInstallDate(System.currentTimeMillis());
        }
        if (!settingsManager.wasRateAppShown()) //only increment if not already shown
        {
            settingsManager.incrementRateAppSessions();
            settingsManager.setRateAppShownThisSession(false);
        }
        else
        {
            VerveApplication.getInstance().getEventLogger().logDebugOther("RateApp-incrementSessionCounter", "RateApp - Rate app was already shown - not incrementing session counter!");
        }
    }

    public static boolean isRateAppShowing()
    {
        return isRateAppShowing;
    }

    /**
     * Clearing the per-session flag while the dialog is open lets shouldShowRateDialog pass again
     * on a later check.
     */
    public static void onAppHierarchyUpdate()
    {
        if (isRateAppShowing) //if it was open and now was updated, we can show it again on the next app start up
        {
            SettingsManager.getInstance().setRateAppShownThisSession(false);
        }
    }

    public static void setRateAppShown(boolean rateAppShown)
    {
        SettingsManager.getInstance().setRateAppShown(rateAppShown);
    }

    /**
     * Nothing happens if the activity is finishing. The showing flag is set before show() so that
     * any check made while the dialog is up returns false and no second copy opens.
     */
    public static void showRateDialogFragment(final FragmentActivity activity)
    {
        if (!activity.isFinishing())
        {
            RateAppDialogFragment dialogFragment = new RateAppDialogFragment();

            dialogFragment.setRateAppListener(new RateAppListener()
            {
                @Override
                public void onNoClicked()
                {
                    // The "No" answer is routed to a support email rather than the store.
                    VerveUtils.supportEmailIntent(activity);
                }

                @Override
                public void onClose()
                {
                    isRateAppShowing = false;
                }
            });
            dialogFragment.setDialogSettings(options);
            isRateAppShowing = true;
            dialogFragment.show(activity.getSupportFragmentManager(), TAG);
            SettingsManager.getInstance().setRateAppShownThisSession(true);
        }
    }

    /**
     * "Later" restarts the session count, so the session threshold must be met again, and pushes
     * the remind date forward. For example, with 3 configured days the date becomes now + 3 ×
     * 86,400,000 = now + 259,200,000 ms.
     */
    public static void setLater()
    {
        SettingsManager settingsManager = SettingsManager.getInstance();
        settingsManager.setRateAppShownThisSession(true);
        settingsManager.resetRateAppShownSessions();
        settingsManager.setRateAppRemindLaterDate(System.currentTimeMillis() + VerveUtils.getRateAppDays() * DAY_MILLISECONDS);
    }

    public static boolean shouldShowRateDialog()
    {
        // Every condition must hold. Because && short-circuits, the later checks and their debug
        // logs run only when the earlier ones pass.
        return !SettingsManager.getInstance().wasRateAppShown() && !SettingsManager.getInstance().wasRateAppShownThisSession() && isOverLaunchTimes() && isOverInstallDate() && isOverRemindDate() && !isRateAppShowing;
    }

    private static boolean isOverLaunchTimes()
    {
        // For example, with a threshold of 5, a stored count of 5 gives true and a count of 4
        // gives false.
        boolean isOverLaunchTimes = SettingsManager.getInstance().getRateAppSessions() >= VerveUtils.getRateAppSessions();
        VerveApplication.getInstance().getEventLogger().logDebugOther("RateApp-isOverLaunchTimes", "RateApp - Launch times condition met: " + isOverLaunchTimes);

        return isOverLaunchTimes;
    }

    private static boolean isOverInstallDate()
    {
        // For example, with an install time T and 7 days, this becomes true once now > T +
        // 604,800,000 ms. The comparison is strict, so it is false at exactly that instant.
        boolean isOverInstallDate = System.currentTimeMillis() > SettingsManager.getInstance().getRateAppInstallDate() + VerveUtils.getRateAppDays(/*is not in milliseconds*/) * DAY_MILLISECONDS;
        VerveApplication.getInstance().getEventLogger().logDebugOther("RateApp-isOverInstallDate", "RateApp - Days passed condition met: " + isOverInstallDate);

        return isOverInstallDate;
    }

    private static boolean isOverRemindDate()
    {
        boolean isOverRemindDate = System.currentTimeMillis() > SettingsManager.getInstance().getRateAppRemindLaterDate();
        VerveApplication.getInstance().getEventLogger().logDebugOther("RateApp-isOverRemindDate", "RateApp - Days passed condition met: " + isOverRemindDate);

        return isOverRemindDate;
    }

    private static boolean isFirstLaunch()
    {
        // A stored date of 0 is taken to mean that no install date has been recorded yet.
        boolean isFirstLaunch = SettingsManager.getInstance().getRateAppInstallDate() == 0;
        VerveApplication.getInstance().getEventLogger().logDebugOther("RateApp-isFirstLaunch", "Rate App - is first launch: " + isFirstLaunch);
        return isFirstLaunch;
    }
}
