package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.AppDriver.section;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.follow;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.html;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.open;
import static com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.ArticleJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;

/**
 * Article rules the stock feed does not reach, on a copy of it: a story both premium and sponsored, a story without a
 * link, and media pagers that go round (circular_view_pager).
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleRulesTest {

    @BeforeClass
    public static void useAnEditedFeed() throws IOException {
        AppDriver.useFeed(json -> {
            json = edit(json, "\"disqus_comments\": \"\",", "\"disqus_comments\": \"\", \"circular_view_pager\": \"true\",");
            json = edit(json, "\"premium\": true,", "\"premium\": true, \"sponsored\": true,");
            return edit(json, "\"link\": \"https://example.com/news/food-hall.html\",", "");
        });
    }

    @AfterClass
    public static void useTheStockFeed() {
        System.clearProperty("capi.feed");
    }

    @Test
    public void aPremiumAndSponsoredStoryShowsThePremiumBadgeAndNoRawToken() {
        String html = html(page(open(AppDriver.startToMainScreen(), "State budget sets aside money for new schools"), 3));

        assertTrue(html.contains("<div class=\"badge premium-badge\">Premium Content</div>"));
        assertFalse(html.contains("###SPONSORED-BADGE-STYLE###"));
    }

    @Test
    public void aStoryWithoutALinkHidesShareAndSaysWhyItCannotBeShared() {
        NavigationActivity main = section("News ›", "Local", "New food hall opens in the old rail yard");
        DetailsActivity details = open(main, "New food hall opens in the old rail yard");

        assertTrue(html(page(details, 1)).contains("href=\"vrv-story://share\" style=\"display: none;\""));
        follow(details, "vrv-story://share");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This story cannot be shared.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aVideoFirstStoryPlaysItsVideoOnOpeningWhenAutoplayIsOnOverWifi() {
        SettingsManager.getInstance().setAutoPlayVideos(true);
        SettingsManager.getInstance().setAutoPlayDialogShown(true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NavigationActivity main = section("Multimedia ›", "Video", "Video: The night glow from the air");

        DetailsActivity details = open(main, "Video: The night glow from the air");

        assertTrue(AppDriver.idleUntil(() -> details.getVideoUrl().endsWith("clip.mp4")));
    }

    private static String edit(String json, String from, String to) {
        assertTrue(from, json.contains(from));
        return json.replace(from, to);
    }
}
