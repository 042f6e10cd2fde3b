/*
 * Shows a comment thread for a story in a StaticLinkFragment. onVCreate reads the story title and
 * url from the intent and rewrites the url with an optional regex and template taken from user
 * preferences. It also picks up the Disqus and Facebook ids and reports the cached display block
 * as the current content. getCommentsHtml then fills one of two bundled HTML templates with those
 * values, escaping the title for a quoted script string and percent-encoding the url so neither
 * can end the quoted value it lands in.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentCacheHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageButton;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments.StaticLinkFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherIconView;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.UserPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentsActivity extends VerveFragmentActivity {

    private static final String TAG_URL_FRAGMENT = "urlcontent";

    private static final String INTENT_STORY_TITLE = "CommentsActivity.StoryTitle";
    private static final String INTENT_STORY_URL = "CommentsActivity.StoryUrl";

    private String facebook_id;
    private String disqus_id;
    private String storyUrl;
    private String storyTitle;

    private StaticLinkFragment fragment;
    private View linkButtonsContainer;

    private EventLogger eventLogger;

    /**
     * contentCacheKey goes under the same extra key that the ContentCacheHandler in onVCreate
     * reads back.
     */
    public static Intent createIntent(String title, String url, String contentCacheKey, Context context) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra(INTENT_STORY_TITLE, title);
        intent.putExtra(INTENT_STORY_URL, url);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", contentCacheKey);
        return intent;
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        eventLogger = VerveApplication.getInstance().getEventLogger();
        ContentCacheHandler contentCacheHandler = new ContentCacheHandler() {
            @Override
            public String getContentCacheKey() {
                // Built inline so the cache key is read from this activity's intent at lookup
                // time.
                return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
            }
        };

        // Get the comment system id
        UserPreferences prefs = VerveApplication.getInstance().getCAPI().getUserPreferences();
        // The Disqus id comes from user preferences and, when it is not empty, takes precedence
        // over the Facebook app id in getCommentsHtml.
        disqus_id = prefs.getValue("disqus_comments", null);
        // Resources.getString does not return null, so the facebook_id null check in
        // getCommentsHtml passes and the Facebook template is used whenever the Disqus id is
        // empty.
        facebook_id = getString(R.string.facebook_app_id);

        // Get the comment url formatter
        String comment_url_formatter = prefs.getValue("comment_url_formatter", null);

        // Build the story url
        storyTitle = getIntent().getStringExtra(INTENT_STORY_TITLE);
        // Must run after eventLogger is set, since getStoryUrl logs through it.
        storyUrl = getStoryUrl(comment_url_formatter, getIntent().getStringExtra(INTENT_STORY_URL));

        eventLogger.logDebugContent("CommentsActivity-onVCreate", "Story url:  " + storyUrl);

        // Reuses a fragment already held under the tag after recreation, instead of adding a
        // second one.
        fragment = (StaticLinkFragment) getSupportFragmentManager().findFragmentByTag(TAG_URL_FRAGMENT);

        if (fragment == null) {
            fragment = new StaticLinkFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, fragment, TAG_URL_FRAGMENT).commit();
        } else if (fragment.isDetached()) {
            getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        }

        TextView title = (TextView) findViewById(R.id.textLeft);
        title.setText(R.string.comments);

        CssImageButton buttonBack = (CssImageButton) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        WeatherIconView weatherIconView = (WeatherIconView) findViewById(R.id.weatherIcon);
        weatherIconView.setVisibility(View.GONE);

        linkButtonsContainer = findViewById(R.id.link_buttons_container);
        linkButtonsContainer.setVisibility(View.VISIBLE);

        // The block comes from the content cache found by the intent's cache key.
        DisplayBlock block = contentCacheHandler.getContentCache().getDisplayBlock();
        VerveApplication.getInstance().getCAPI().reportContentChanged(block, this);

    }

    /**
     * Rewrites storyUrl when comment_url_formatter holds "<regex>;;;<template>" and the regex
     * matches the whole url. Otherwise the url is returned as given.
     */
    private String getStoryUrl(String comment_url_formatter, String storyUrl) {
        if (comment_url_formatter != null && comment_url_formatter.length() > 0) {
            // Store the matching/template info in string pair, delimited by ;;;
            String[] arr = comment_url_formatter.split(";;;");
            // An empty template is dropped by split, which then gives one part, so that case is
            // also logged as invalid.
            if (arr.length == 2) {

                // Log the url regex and template
                eventLogger.logDebugContent("CommentsActivity-getStoryUrl", "Comment formater url, regex: \"" + arr[0] + "\", template: \"" + arr[1] + "\"");
                String template = arr[1];

                // Create the regex
                Pattern pattern = Pattern.compile(arr[0]);

                // Match the regex against the story url
                Matcher matcher = pattern.matcher(storyUrl);
                // matches() needs the whole url to match, not just a part of it.
                if (matcher.matches()) {
                    // Look through the template for placeholders
                    StringBuilder ret = new StringBuilder();
                    for (int i = 0; i < template.length(); i++) {
                        char ch = template.charAt(i);
                        // A backslash followed by a digit is a placeholder. A backslash anywhere
                        // else, including at the end, is copied as is.
                        boolean validPlaceholder = i + 1 < template.length() && Character.isDigit(template.charAt(i + 1));
                        if (ch != '\\' || !validPlaceholder) {
                            ret.append(ch);
                            continue;
                        }

                        // Placeholder digits are zero-based, so \0 maps to group 1. Example: regex
                        // a(\d+)b, template id-\0 and url a42b give id-42. Only one digit is read,
                        // so \12 becomes group 2 followed by a literal 2.
                        int digit = Character.getNumericValue(template.charAt(i + 1)) + 1;
                        try {
                            ret.append(matcher.group(digit));
                            // Skips the digit so it is not copied after the group text.
                            i++;
                        } catch (Exception e) {
                            // A group number past the regex's group count throws here, and the
                            // whole url is kept unrewritten rather than a partly built one.
                            eventLogger.logErrorContent("CommentsActivity-getStoryUrl", "Invalid template, returning original story url");
                            return storyUrl;
                        }
                    }
                    storyUrl = ret.toString();
                }
            } else {
                eventLogger.logErrorContent("CommentsActivity-getStoryUrl", "Invalid comment_url_formatter (should be \"<regex>;;;<template>\")");
            }
        }
        return storyUrl;
    }

    public String getCommentsHtml() {
        // Stays empty when the Disqus id is empty and the Facebook id is null.
        String html = "";
        if (disqus_id != null && disqus_id.length() > 0) {
            html = VerveUtils.readAsset("v2_disqus_comments.html");
            // String.replace swaps every occurrence of a placeholder, not only the first.
            html = html.replace("###FORUMNAME###", disqus_id);
            // Backslashes are escaped first so the quote escaping cannot be undone by the title.
            // Line terminators and "<" are escaped too, so the title can end neither the string
            // nor the script element (no "</script>" or "<!--" reaches the page).
            html = html.replace("###THREADTITLE###", storyTitle!=null?storyTitle.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                    .replace("<", "\\u003C"):"");
            // A null story url leaves the placeholder empty rather than filling in the text null.
            html = html.replace("###THREADURL###", storyUrl!=null?encodeTemplateUrl(storyUrl):"");
        } else if (facebook_id != null) {
            html = VerveUtils.readAsset("v2_facebook_comments.html");
            html = html.replace("###FACEBOOKAPPID###", facebook_id);
            html = html.replace("###THREADURL###", storyUrl!=null?encodeTemplateUrl(storyUrl):"");
        }
        return html;
    }

    // Percent-encodes characters that are not valid unencoded in a URL and would end a quoted value in the template
    private static String encodeTemplateUrl(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            switch (ch) {
                case '"': sb.append("%22"); break;
                case '\'': sb.append("%27"); break;
                case '<': sb.append("%3C"); break;
                case '>': sb.append("%3E"); break;
                case '\\': sb.append("%5C"); break;
                case '\n': sb.append("%0A"); break;
                case '\r': sb.append("%0D"); break;
                case '\u2028': sb.append("%E2%80%A8"); break;
                case '\u2029': sb.append("%E2%80%A9"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    public View getLinkButtonsContainer() {
        return linkButtonsContainer;
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the back key first, and the activity closes only when it did not.
        if (!fragment.onBackKeyPressed()) {
            finish();
        }
    }

    @Override
    public Object onGetSystemService(final String name) {
        return fragment != null ? fragment.onGetSystemService(name) : null;
    }
}
