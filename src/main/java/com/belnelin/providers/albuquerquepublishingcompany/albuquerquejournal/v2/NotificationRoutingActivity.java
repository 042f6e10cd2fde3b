/*
 * Shows a centered spinner, then finishes after starting either the main screen alone or the main
 * screen with a details or browser screen on top. Routing runs at once when the content API is
 * registered and holds a hierarchy. Otherwise it waits on ensureHierarchy, and on failure it hands
 * cat to the splash screen under the key SplashActivity reads. The eid and cat extras are set
 * through createIntent.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.HierarchyListener;
import com.garrotor.capi.VerveError;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the target of a tapped push: the story named by eid (a content id or URL) above the main
 * screen at the block named by cat. A story that is not in the content is opened as a web page
 * when eid is a URL. The content API is registered first when the app was not running.
 */
public class NotificationRoutingActivity extends Activity {

    private static final String INTENT_EID = "NotificationRoutingActivity.Eid";
    private static final String INTENT_CAT = "NotificationRoutingActivity.Cat";
    /**
     * The value must equal the string SplashActivity uses for its constant of the same name,
     * because the extra is read there by value.
     */
    private static final String INTENT_NAVIGATION_BLOCK_NAME = "NotificationRoutingActivity.NavigationBlockName";

    public static Intent createIntent(String eid, String cat, Context context) {
        Intent intent = new Intent(context, NotificationRoutingActivity.class);
        intent.putExtra(INTENT_EID, eid);
        intent.putExtra(INTENT_CAT, cat);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = new FrameLayout(this);
        content.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);

        ContentApiManager capi = VerveApplication.getInstance().getCAPI();

        // Being registered is not enough: without a menu hierarchy, findBlockById and the main
        // screen have nothing to work from, so ensureHierarchy runs first.
        if (capi.isRegistered() && capi.getMenuHierarchy() != null) {
            route();
        } else {
            capi.ensureHierarchy(new HierarchyListener() {
                @Override
                public void onHierarchyRecieved(DisplayBlock root) {
                    // The load may finish after the user has left this screen, and routing then
                    // would start screens nobody asked for.
                    if (!isFinishing()) {
                        route();
                    }
                }

                @Override
                public void onHierarchyFailed(VerveError verveError) {
                    if (!isFinishing()) {
                        // The splash screen shows the error and retries; the block is kept.
                        Intent intent = SplashActivity.createIntent(NotificationRoutingActivity.this);
                        intent.putExtra(INTENT_NAVIGATION_BLOCK_NAME, getIntent().getStringExtra(INTENT_CAT));
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    private void route() {
        String eid = getIntent().getStringExtra(INTENT_EID);
        String cat = getIntent().getStringExtra(INTENT_CAT);

        ContentApiManager capi = VerveApplication.getInstance().getCAPI();

        Intent navigationIntent = NavigationActivity.createIntent(cat, null, this);
        // CLEAR_TOP removes any main screen already in the task, and the screens above it, so the
        // push opens on a single main screen.
        navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent contentIntent = null;

        // A null or empty eid skips the lookup, and isNetworkUrl is false for it too, so only the
        // main screen opens.
        ContentItem item = !TextUtils.isEmpty(eid) ? capi.findContentItem(eid) : null;

        if (item != null) {

            List<ContentItem> items = new ArrayList<>();
            items.add(item);

            DisplayBlock block = capi.findBlockById(item.getDisplayBlockId());
            // The details screen gets a one-item list at index 0. When the item's block id is not
            // in the hierarchy, a new empty DisplayBlock is passed instead.
            contentIntent = DetailsActivity.createIntent(block != null ? block : new DisplayBlock(), items, 0, this);

        } else if (URLUtil.isNetworkUrl(eid)) {

            // The browser title is cat, or the app name when cat is empty.
            contentIntent = BrowserActivity.createIntent(TextUtils.isEmpty(cat) ? getString(R.string.app_name) : cat, eid, this);
        }

        if (contentIntent != null) {
            // Both screens start as one stack with the content screen on top, so Back from the
            // story lands on the main screen at cat.
            startActivities(new Intent[]{navigationIntent, contentIntent});
        } else {
            startActivity(navigationIntent);
        }

        // This runs on every path, so the routing screen never stays in the back stack.
        finish();
    }
}
