package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.HierarchyListener;
import com.garrotor.capi.VerveError;

/**
 * The launcher. It registers with the content API (loading the menu hierarchy again, in the
 * edition set with setReRegisterLocale if one was chosen) and then opens the main screen, passing
 * on the push and recovery extras it was started with. Every re-registration (edition change, app
 * reset, a failed hierarchy update, a QA preview change, process death) comes through here. A
 * link of the app's own scheme (its package name) starts it too: see handleDeepLink.
 */
public class SplashActivity extends FragmentActivity {

    private static final String INTENT_NAVIGATION_BLOCK_NAME = "NotificationRoutingActivity.NavigationBlockName";
    private static final String INTENT_RECOVER_ACTIVE_BLOCK_ID = "recoverActiveBlockId";
    private static final String INTENT_RECOVER_SELECTED_BLOCK_ID = "recoverSelectedBlockId";

    private AlertDialog errorDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VerveFragmentActivity.handleDefaultLocale(this);

        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);

        TextView appName = new TextView(this);
        appName.setText(R.string.app_name);
        appName.setTextSize(24);
        appName.setGravity(Gravity.CENTER);
        content.addView(appName);

        ProgressBar progressBar = new ProgressBar(this);
        content.addView(progressBar);

        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (savedInstanceState == null) {
            handleDeepLink(getIntent().getData());
        }

        // After a rotation a load started by the previous instance may still run; it is simply
        // asked for again.
        register(savedInstanceState == null);
    }

    @Override
    protected void onDestroy() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Switches on the admin rows of the settings and the admin tool that the link names, and sets
     * the tool's one-shot flag so that the main screen opens its screen once. The links, with the
     * package name as scheme: //admin, //adpreview, //qapreview, //cssdiagnostics, //eventlog and
     * //config?endpoint=URL (the configuration endpoint). Other intents carry no such link.
     */
    private void handleDeepLink(Uri link) {
        if (link == null || !getPackageName().equals(link.getScheme())) {
            return;
        }

        SettingsManager settings = SettingsManager.getInstance();
        settings.setAdmin(true);

        String tool = link.getHost();
        if ("adpreview".equals(tool)) {
            settings.setAdPreviewActivated(true);
            settings.setShowAdPreviewParametersOnDeepLink(true);
        } else if ("qapreview".equals(tool)) {
            settings.setQAPreviewActivated(true);
            settings.setShowQAPreviewOnDeepLink(true);
        } else if ("cssdiagnostics".equals(tool)) {
            settings.setRemoteCssActivated(true);
            settings.setShowCSSDiagnosticsOnDeepLink(true);
        } else if ("eventlog".equals(tool)) {
            settings.setDiagnosticsEventLoggerEnabled(true);
            settings.setShowEventLogsOnDeepLink(true);
        } else if ("config".equals(tool)) {
            settings.setDiagnosticsConfigEndpoint(link.getQueryParameter("endpoint"));
        }
    }

    /**
     * @param reload true to drop the hierarchy held now, so it is loaded again for the edition to
     *               register with
     */
    private void register(boolean reload) {
        ContentApiManager capi = VerveApplication.getInstance().getCAPI();

        if (reload) {
            capi.clearHierarchy();
        }

        capi.ensureHierarchy(new HierarchyListener() {
            @Override
            public void onHierarchyRecieved(DisplayBlock root) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                startActivity(createNavigationIntent());
                finish();
            }

            @Override
            public void onHierarchyFailed(VerveError verveError) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                showError(verveError);
            }
        });
    }

    private void showError(VerveError verveError) {
        errorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(VerveUtils.getErrorString(verveError, this))
                .setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog = null;
                        register(true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog = null;
                        finish();
                    }
                })
                .create();

        errorDialog.show();
    }

    /**
     * The main screen with what this screen was given: a video to play from a push, a block to
     * open from a push, or the menu position to recover, in that order, plus a rich push message
     * id.
     */
    private Intent createNavigationIntent() {
        Intent source = getIntent();
        Intent intent;

        if (source.getBooleanExtra(NavigationActivity.INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION, false)) {

            intent = NavigationActivity.createVideoPlayerIntent(source.getStringExtra(NavigationActivity.INTENT_VIDEO_URL), this);

        } else if (source.hasExtra(INTENT_NAVIGATION_BLOCK_NAME)) {

            intent = NavigationActivity.createIntent(source.getStringExtra(INTENT_NAVIGATION_BLOCK_NAME), null, this);

        } else if (source.getIntExtra(INTENT_RECOVER_ACTIVE_BLOCK_ID, 0) > 0 && source.getIntExtra(INTENT_RECOVER_SELECTED_BLOCK_ID, 0) > 0) {

            intent = NavigationActivity.createIntent(source.getIntExtra(INTENT_RECOVER_ACTIVE_BLOCK_ID, 0),
                    source.getIntExtra(INTENT_RECOVER_SELECTED_BLOCK_ID, 0), this);

        } else {

            intent = new Intent(this, NavigationActivity.class);
        }

        if (source.hasExtra(NavigationActivity.INTENT_RICH_PUSH_MESSAGE_ID)) {
            intent.putExtra(NavigationActivity.INTENT_RICH_PUSH_MESSAGE_ID, source.getStringExtra(NavigationActivity.INTENT_RICH_PUSH_MESSAGE_ID));
        }

        return intent;
    }
}
