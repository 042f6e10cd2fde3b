/*
 * A Chartbeat handler variant that also reads a producer and a section and prefers the sub-domain
 * when starting the tracker. It reports two kinds of page view. With a category layout mode it
 * tracks the section page by block name. Otherwise it tracks the article by its link's path and
 * query, tagged with the configured section and two author labels. Titles are not truncated here.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.chartbeat;

import android.text.TextUtils;

import com.chartbeat.androidsdk.Tracker;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ChartbeatPageViewHandlerRaycom extends ChartbeatPageViewHandler
{
  private String producer;
  private String section;

  @Override
  protected void configure()
  {
    // Reads the base settings without the base debug log, then adds producer and section. Because
    // it re-reads the suffix, it also undoes any suffix replacement made by reportPageview.
    prefix = VerveUtils.getPrefix();
    suffix = VerveUtils.getSuffix();
    truncateValue = VerveUtils.getMaxTitleLength();
    active = VerveUtils.isChartbeatActive();
    accountId = VerveUtils.getChartbeatAccountID();
    domain = VerveUtils.getChartbeatDomain();
    subDomain = VerveUtils.getChartbeatSubDomain();
    producer = VerveUtils.getProducer();
    section = VerveUtils.getSection();
    eventLogger.logDebugAnalytics("ChartbeatPageViewHandlerRaycom", "producer: " + producer + " section: " + section);

    isConfigured = true;
  }

  @Override
  protected boolean ensureConfiguration()
  {
    if (api.getUserPreferences() != null)
    {
      if (!isConfigured)
      {
        configure();
      }

      if (active && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(domain))
      {
        // Starts with the sub-domain when one is set, but the check above and the result still
        // require a non-empty domain.
        Tracker.startTrackerWithAccountId(accountId, getSubDomainOrDomain(), app);
      }

      return isConfigured && active && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(domain);
    }
    return false;
  }

  private String getSubDomainOrDomain()
  {
    return !TextUtils.isEmpty(subDomain) ? subDomain : domain;
  }

  @Override
  public void reportPageview(DisplayBlock displayBlock, ContentItem contentItem, boolean fromSwipe, DisplayBlock prevVisibleBlock, SettingsManager.CategoryLayoutMode categorylayoutmode)
  {
    if (!ensureConfiguration())
    {
      Logger.logWarning("Chartbeat not configured, page reporting disabled");
      return;
    }
    if (displayBlock != null)
    {
      if (categorylayoutmode != null)
      {
        // An empty configured suffix is replaced by the app's label and kept until the next
        // configure.
        if (suffix.isEmpty())
        {
          suffix = app.getResources().getString(app.getApplicationInfo().labelRes);
        }

        String trackId = displayBlock.getName();
        if (trackId == null)
        {
          // Chartbeat then gets the literal text "null" as ID, and the title also reads "null"
          // plus the suffix.
          trackId = "null";
        }
        Tracker.trackView(trackId, displayBlock.getName() + suffix);
        // Only the configured section is sent, not the block name.
        Tracker.setSections(section);
      }
      else if (contentItem != null)
      {
        String title = contentItem.getTitle();
        if (suffix.isEmpty())
        {
          suffix = app.getResources().getString(app.getApplicationInfo().labelRes);
        }

        String trackId = contentItem.getLink();
        if (trackId == null)
        {
          trackId = "null";
        }
        else
        {
          trackId = formatUrl(trackId);
        }

        Tracker.trackView(trackId, title + suffix);
        List<String> authors = new ArrayList<>();
        List<String> sections = new ArrayList<>();
        sections.add(section);
        Tracker.setSections(sections);
        // Example: producer "metro" gives the authors metro-articles and all-articles.
        authors.add(producer + "-articles");
        authors.add("all-articles");
        Tracker.setAuthors(authors);
      }
    }
  }

  private String formatUrl(String url)
  {

    try
    {
      // the path and query of the link
      url = new URL(url).getFile();
    }
    catch (MalformedURLException ex)
    {
      // The input is returned unchanged, so a malformed link is tracked as given.
      eventLogger.logWarningAnalytics("formatUrl", "Cannot format url, returning original!");
    }

    return url;
  }

}
