/*
 * Sends article page views to Chartbeat through its static Tracker. init stores the application
 * and API. Each report then calls ensureConfiguration, which reads settings from VerveUtils once,
 * until reset clears the flag. It also starts the tracker whenever Chartbeat is active with an
 * account ID and a domain. A view is tracked by the item's external ID, with a title framed by
 * prefix and suffix and capped at a configured length. The block name is sent as the section,
 * along with a cleaned author, and every other reporting hook does nothing.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.chartbeat;

import android.app.Application;
import android.text.TextUtils;

import com.chartbeat.androidsdk.Tracker;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.PageviewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.Verve;

public class ChartbeatPageViewHandler implements PageviewHandler {
    protected Application app;
    protected Verve api;

    protected boolean active;
    protected boolean isConfigured;
    protected String accountId;
    protected String prefix;
    protected String suffix;
    protected int truncateValue;
    /**
     * Fetched when the handler is constructed, so the application instance must already exist by
     * then.
     */
    protected EventLogger eventLogger = VerveApplication.getInstance().getEventLogger();
    protected String domain;
    protected String subDomain;



    @Override
    public void init(Application app, Verve api) {
        this.app = app;
        this.api = api;
    }

    protected boolean ensureConfiguration() {
        // Without user preferences nothing is configured or started, and reporting stays off.
        if (api.getUserPreferences() != null) {
            if (!isConfigured) {
                configure();
            }

            if (active && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(domain)) {
                // Runs on every call that gets this far, not only the first.
                Tracker.startTrackerWithAccountId(accountId, domain, app);
            }

            // isConfigured is true here once configure() has run, so the result comes down to
            // active plus a non-empty account ID and domain.
            return isConfigured && active && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(domain);
        }
        return false;
    }

    /**
     * Fills all settings from VerveUtils and logs them; subclasses override it to read more.
     */
    protected void configure() {
        active = VerveUtils.isChartbeatActive();
        accountId = VerveUtils.getChartbeatAccountID();
        prefix = VerveUtils.getPrefix();
        suffix = VerveUtils.getSuffix();
        truncateValue = VerveUtils.getMaxTitleLength();
        domain = VerveUtils.getChartbeatDomain();
        subDomain = VerveUtils.getChartbeatSubDomain();

        eventLogger.logDebugConfig("ChartbeatPageViewHandler", "active: "+active +"accountId: "+accountId+", domain: " +domain+"sub-domain: "+subDomain+
                ", prefix: "+prefix+", suffix: "+suffix+", truncateValue: "+truncateValue);

        isConfigured = true;
    }

    @Override
    public void reset() {
        // Makes the next ensureConfiguration re-read settings before the tracker starts again.
        isConfigured = false;
        Tracker.stopTracker();
    }

    @Override
    public void reportPageview(DisplayBlock displayBlock, ContentItem contentItem, boolean fromSwipe, DisplayBlock prevVisibleBlock, SettingsManager.CategoryLayoutMode categorylayoutmode) {
        if (!ensureConfiguration()){
            eventLogger.logWarningAnalytics("ChartbeatPageViewHandler-reportPageview","Chartbeat not configured, page reporting disabled");
            return;
        }
        if (displayBlock != null && contentItem != null && !TextUtils.isEmpty(contentItem.getExternalId())) {
            String title = contentItem.getTitle();
            // A negative cap turns truncation off.
            if (truncateValue >= 0) {
                // don't mangle suffix
                if (truncateValue > suffix.length() + prefix.length()) {
                    // Only the title is cut, so prefix and suffix stay whole. Example: a cap of 60
                    // with a 4-char prefix and a 10-char suffix gives 46, so an 80-char title
                    // becomes 46 chars and the full string is 60. A cap no larger than prefix plus
                    // suffix leaves the title untouched.
                    int effectiveMaxTitleLength = truncateValue - (prefix.length() + suffix.length());
                    if (title.length() > effectiveMaxTitleLength) {
                        title = title.substring(0, effectiveMaxTitleLength);
                    }
                }
            }
            // Capacity matches the exact final length.
            StringBuilder sb = new StringBuilder(prefix.length() + title.length() + suffix.length());
            sb.append(prefix)
                    .append(title)
                    .append(suffix);

            Tracker.trackView(contentItem.getExternalId(), sb.toString());
            // The block name serves as the section.
            Tracker.setSections(displayBlock.getName());
            String author = contentItem.getCreator();
            if (!TextUtils.isEmpty(author)){
                // Trims the author, then removes a leading word "By" or "by" and the spaces after it.
                String processedAuthor = author.trim().replaceAll("^[Bb]y\\s+", "");
                // Example: "  By Staff Writer " becomes "Staff Writer", while "Byron" is kept
                // because whitespace must follow the word.
                Tracker.setAuthors(processedAuthor);
                eventLogger.logDebugAnalytics("ChartbeatPageViewHandler-reportPageview", processedAuthor);
            }
        }
    }

    @Override
    public void reportCustomPageview(String pageParam, Integer dborpartnerid, Integer isDevideid) {

    }

    @Override
    public void reportMediaThumbsView(DisplayBlock displayBlock, ContentItem contentItem) {

    }

    @Override
    public void reportMediaView(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isQuickLookMedia, int mediaIndex, boolean isSwipe) {

    }


    @Override
    public void reportVideoPlay(String videoUrl, DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isQuickLookMedia, int mediaIndex, VideoAction videoAction) {

    }

    @Override
    public void reportShare(DisplayBlock displayBlock, ContentItem contentItem, String shareType) {

    }

    @Override
    public void reportComment(DisplayBlock displayBlock, ContentItem contentItem) {

    }

    @Override
    public void reportSaveStory(DisplayBlock displayBlock, ContentItem contentItem) {

    }

    @Override
    public void reportSaveVideo(DisplayBlock displayBlock, ContentItem contentItem, int index) {

    }

    @Override
    public void reportSavePhoto(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, int index) {

    }

    @Override
    public void reportStaticLink(DisplayBlock displayBlock, ContentItem contentItem, String url, DisplayBlock prevVisibleBlock) {

    }

    @Override
    public void reportTappingBreakingNewsBar(DisplayBlock displayBlock, ContentItem contentItem) {

    }

    @Override
    public void reportTappingPushNotification() {

    }

    @Override
    public void reportSplashAdRequest() {

    }

    @Override
    public void reportInterstitialAdRequest(boolean isQuickLook) {

    }

    @Override
    public void reportMenuOpen() {

    }

    @Override
    public void reportLiveStreamingTapped() {

    }

    @Override
    public void reportWeatherIconTapped() {

    }

    @Override
    public void setHierarchy(DisplayBlock displayBlock) {

    }

    @Override
    public void reportRateApp(RateAppAction action) {

    }

    @Override
    public void reportAllowLocationDialog(AllowLocationAction weatherTapped) {

    }
}
