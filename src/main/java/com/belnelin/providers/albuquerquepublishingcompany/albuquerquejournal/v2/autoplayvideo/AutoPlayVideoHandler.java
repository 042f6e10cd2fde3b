/*
 * Decides when the auto-play dialog appears and whether videos should play, using stored settings,
 * a forced-on configuration flag and the Wi-Fi check. A static flag marks the dialog as showing
 * from just before show() until its close callback runs. While that flag is set,
 * shouldShowAutoPlayVideoDialog returns false. The caller's listener is wrapped so the flag is
 * cleared first, then the result is passed on.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.autoplayvideo;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;

public class AutoPlayVideoHandler {

    private static final String TAG = "AutoVideoPlay";
    /**
     * Static, so it is shared by all callers; only the wrapped listener resets it.
     */
    private static boolean isAutoPlayVideoDialogShowing = false;

    public static void showAutoPlayVideoDialog(FragmentActivity fragmentActivity, final AutoPlayVideoDialogListener listener) {
        // A finishing activity gets no dialog, and neither the flag nor the stored shown-state
        // changes.
        if (!fragmentActivity.isFinishing()) {
            AutoPlayDialogFragment dialogFragment = new AutoPlayDialogFragment();
            dialogFragment.setAutoPlayVideoDialogListener(new AutoPlayVideoDialogListener() {
                @Override
                public void onClose(boolean isAutoPlayAllowed) {
                    isAutoPlayVideoDialogShowing = false;
                    if (listener != null) {
                        listener.onClose(isAutoPlayAllowed);
                    }
                }
            });
            AutoPlayVideoHandler.isAutoPlayVideoDialogShowing = true;
            dialogFragment.show(fragmentActivity.getSupportFragmentManager(), TAG);
            // Recorded as shown when displayed, before the user answers.
            SettingsManager.getInstance().setAutoPlayDialogShown(true);
        }
    }

    public static boolean shouldShowAutoPlayVideoDialog(Context context) {
        SettingsManager settingsManager = SettingsManager.getInstance();
        // The first clause reduces to forced or the saved preference. Example: forced off,
        // preference on, not yet shown, on Wi-Fi and no dialog up gives true. The same case with a
        // dialog already showing gives false.
        return (VerveUtils.isForcedAutoPlayVideosEnabled() || (!VerveUtils.isForcedAutoPlayVideosEnabled() && SettingsManager.getInstance().isAutoPlayVideos())) && !settingsManager.wasAutoPlayVideosShown() && VerveUtils.isWifiForAutoPlayVideo(context) && !AutoPlayVideoHandler.isAutoPlayVideoDialogShowing;
    }

    public static boolean isAutoPlayVideoDialogShowing() {
        return AutoPlayVideoHandler.isAutoPlayVideoDialogShowing;
    }

    /**
     * Unlike the dialog check, the forced flag is ignored here; only Wi-Fi and the saved
     * preference count.
     */
    public static boolean shouldAutoPlayVideo(Context context) {
        boolean isWifi = VerveUtils.isWifiForAutoPlayVideo(context);
        return isWifi && SettingsManager.getInstance().isAutoPlayVideos();
    }

    public static void handleSettingsView() {
        // Before any dialog is recorded as shown, a forced configuration turns the stored
        // preference on.
        if (!SettingsManager.getInstance().wasAutoPlayVideosShown() && VerveUtils.isForcedAutoPlayVideosEnabled()) {
            SettingsManager.getInstance().setAutoPlayVideos(true);
        }
    }

    public static void handleSettingsChange() {
        // Same condition as above, but it records the dialog as shown so it is not offered later.
        if (!SettingsManager.getInstance().wasAutoPlayVideosShown() && VerveUtils.isForcedAutoPlayVideosEnabled()) {
            SettingsManager.getInstance().setAutoPlayDialogShown(true);
        }
    }

    public interface AutoPlayVideoDialogListener {
        void onClose(boolean isAutoPlayAllowed);
    }
}
