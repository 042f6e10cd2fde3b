package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.DetailsWebView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.DetailsActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssFrameLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssLinearLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewImpl;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.Selectors;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.diagnostics.CSSAutoRefreshHandler;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the app's style sheet and styles the Css* views with it. The sheet is the bundled asset
 * that the configuration names under {@link #STYLE_SHEET_ASSET}; it is loaded by initialize(), or
 * at first use while the category layout mode is CSS. A remote sheet fetched through the CSS
 * diagnostics replaces it.
 *
 * Each apply method builds the element chain of the views it is given (a screen, then the
 * enclosing elements, then the view's own element) and hands the view the rules found for it. A
 * view styled before first gets back the look it had before it was first styled, so nothing of an
 * earlier style stays behind. Without a sheet the apply methods do nothing.
 *
 * It also keeps one PatternViewsHandler per pattern list, by tag; the one switched to last is the
 * current one.
 */
public class FlexibleUiHandler {

    /** The configuration setting that names the style sheet asset. */
    public static final String STYLE_SHEET_ASSET = "css.stylesheet";

    private static final int DEFAULT_REFRESH_SECONDS = 60;

    private Context context;
    private CSSStyleSheet styleSheet;
    private boolean initialized;

    private HashMap<String, PatternViewsHandler<ContentItem>> patternViewsHandlers = new HashMap<>();
    private PatternViewsHandler<ContentItem> currentPatternViewsHandler;

    /** Views whose look before the first styling has been stored. */
    private Set<CssViewImpl> styledViews = Collections.newSetFromMap(new WeakHashMap<CssViewImpl, Boolean>());

    private CSSAutoRefreshHandler autoRefreshHandler = new CSSAutoRefreshHandler();
    private CSSAutoRefreshHandler.CssStreamCallback remoteCssCallback = new CSSAutoRefreshHandler.CssStreamCallback() {
        @Override
        public void onSuccess(String cssStream) {
            styleSheet = new CSSStyleSheet(context, cssStream);
            initialized = true;
            Logger.logDebug("FlexibleUiHandler: remote CSS loaded");
        }

        @Override
        public void onError() {
            Logger.logWarning("FlexibleUiHandler: remote CSS could not be loaded");
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * initialize true loads the style sheet at once.
     */
    public FlexibleUiHandler(Context context, boolean initialize) {
        this.context = context;
        if (initialize) {
            initialize(context);
        }
    }

    //===============================================================
    //=== Style sheet
    //===============================================================

    /**
     * Loads the bundled style sheet. A missing asset gives a sheet without rules.
     */
    public void initialize(Context context) {
        String assetName = VerveApplication.getInstance().getConfiguration().getString(STYLE_SHEET_ASSET, null);
        String css = assetName != null ? VerveUtils.readAsset(assetName) : null;
        if (css == null) {
            Logger.logWarning("FlexibleUiHandler: no style sheet asset: " + assetName);
        }
        styleSheet = new CSSStyleSheet(context, css);
        initialized = true;
    }

    /**
     * Drops the style sheet and the pattern handlers. The current handler stays current until a
     * list switches to another, since a list on screen still reads its section attributes.
     */
    public void deinitialize() {
        styleSheet = null;
        initialized = false;
        patternViewsHandlers.clear();
    }

    /**
     * Null when no sheet is loaded, which means "no CSS". In CSS layout mode the sheet is loaded
     * here on first use.
     */
    public CSSStyleSheet getStyleSheet() {
        if (!initialized && SettingsManager.getInstance().getCategoryLayoutMode() == SettingsManager.CategoryLayoutMode.CSS) {
            initialize(context);
        }
        return styleSheet;
    }

    /**
     * The rules of the section screen; empty rules without a sheet.
     */
    CSSRules getSectionRules(Context context, HashMap<String, String> attrs) {
        CSSStyleSheet sheet = getStyleSheet();
        if (sheet == null) {
            return new CSSRules();
        }
        return new CSSRules.Builder(sheet, attrs).addScreen(Selectors.SECTION).build(context);
    }

    //===============================================================
    //=== Pattern handlers
    //===============================================================

    /**
     * The handler of this tag, made if there is none yet, becomes the current one.
     */
    public PatternViewsHandler<ContentItem> switchPatternViewsHandler(String tag) {
        getStyleSheet();
        PatternViewsHandler<ContentItem> patternViewsHandler = patternViewsHandlers.get(tag);
        if (patternViewsHandler == null) {
            patternViewsHandler = new PatternViewsHandler<>(this);
            patternViewsHandlers.put(tag, patternViewsHandler);
        }
        currentPatternViewsHandler = patternViewsHandler;
        return patternViewsHandler;
    }

    public void removePatternViewsHandler(String tag) {
        patternViewsHandlers.remove(tag);
    }

    public PatternViewsHandler<ContentItem> getCurrentPatternViewsHandler() {
        return currentPatternViewsHandler;
    }

    //===============================================================
    //=== Pattern list
    //===============================================================

    /**
     * The section's background colour on the list, its inter-cell spacing between the cells
     * (half of it on each side of every cell), and the empty-list text.
     */
    public void applySection(RecyclerView recyclerView, CssTextView emptyList, DisplayBlock displayBlock) {
        if (getStyleSheet() == null) {
            return;
        }
        CSSRules.Builder builder = screenBuilder(CssViewHelper.createCSSAttributes(displayBlock), Selectors.SECTION);
        CSSRules rules = builder.build(context);
        if (rules.getBackgroundColor() != null) {
            recyclerView.setBackgroundColor(rules.getBackgroundColor());
        }
        InterCellSpacing spacing = rules.getInterCellSpacing();
        if (spacing != null) {
            recyclerView.addItemDecoration(new CellSpacingDecoration(VerveUtils.pixFromDip(spacing.horizontal, context),
                    VerveUtils.pixFromDip(spacing.vertical, context)));
        }
        styleLeaf(builder, emptyList);
    }

    public void applyTitlePhotoBase(CssViewTypeRelativeLayout viewTypeParent, StaticTextView title, CssTextView date,
                                    CssImageView image, ViewStub videoOverlay, ViewStub galleryOverlay,
                                    CssLinearLayout titleAndDate) {
        if (getStyleSheet() == null) {
            return;
        }
        CSSRules.Builder builder = cellBuilder();
        style(builder, viewTypeParent);
        styleLeaf(builder, titleAndDate);
        styleLabel(builder, Selectors.TITLE, title);
        styleLeaf(builder, date);
        styleLeaf(builder, image);
        applyOverlays(builder, videoOverlay, galleryOverlay);
    }

    /**
     * Moves the badge placeholder of a premium or sponsored item by the -vrv-badge offset of its
     * badge.
     */
    public void applyCornerBadge(CssViewTypeRelativeLayout viewTypeParent, ContentItem item) {
        if (getStyleSheet() == null || item == null || !(item.isPremium() || item.isSponsored())) {
            return;
        }
        View badgePlaceholder = viewTypeParent.findViewById(R.id.badgePlaceholder);
        if (badgePlaceholder != null) {
            CSSRules rules = cellBuilder().addElement(viewTypeParent.getElement())
                    .addViewMulti(item.isPremium() ? Selectors.BADGE_PREMIUM : Selectors.BADGE_SPONSORED)
                    .build(context);
            Point offset = rules.getVrvBadge();
            if (offset != null) {
                badgePlaceholder.setTranslationX(VerveUtils.pixFromDip(offset.x, context));
                badgePlaceholder.setTranslationY(VerveUtils.pixFromDip(offset.y, context));
            }
        }
    }

    public void applyUnderline(CssViewTypeRelativeLayout viewTypeParent, CssView underline) {
        if (getStyleSheet() == null) {
            return;
        }
        styleLeaf(cellBuilder().addElement(viewTypeParent.getElement()), underline);
    }

    public void applyTitleOverPhotoUnderlinedWithDetails(CssViewTypeRelativeLayout viewTypeParent, CssTextView author,
                                                         CssTextView date, CssView underline) {
        if (getStyleSheet() == null) {
            return;
        }
        CSSRules.Builder builder = cellBuilder().addElement(viewTypeParent.getElement());
        styleLeaf(builder, author);
        styleLeaf(builder, date);
        styleLeaf(builder, underline);
    }

    public void applyBodyOnly(CssViewTypeRelativeLayout viewTypeParent, StaticTextView body) {
        if (getStyleSheet() == null) {
            return;
        }
        styleLabel(cellBuilder().addElement(viewTypeParent.getElement()), Selectors.BODY, body);
    }

    public void applyOnlyPhoto(CssViewTypeRelativeLayout viewTypeParent, CssImageView image, ViewStub videoOverlay,
                               ViewStub galleryOverlay) {
        if (getStyleSheet() == null) {
            return;
        }
        CSSRules.Builder builder = cellBuilder();
        style(builder, viewTypeParent);
        styleLeaf(builder, image);
        applyOverlays(builder, videoOverlay, galleryOverlay);
    }

    public void applySquarish(CssViewTypeRelativeLayout viewTypeParent, FrameLayout photoParent, StaticTextView title,
                              CssTextView date, CssTextView author, CssImageView image, ViewStub videoOverlay,
                              ViewStub galleryOverlay) {
        if (getStyleSheet() == null) {
            return;
        }
        CSSRules.Builder builder = cellBuilder();
        style(builder, viewTypeParent);
        styleLabel(builder, Selectors.TITLE, title);
        styleLeaf(builder, date);
        styleLeaf(builder, author);
        styleLeaf(builder, image);
        applyOverlays(builder, videoOverlay, galleryOverlay);
    }

    public void applyTextOnly(CssViewTypeRelativeLayout viewTypeParent, StaticTextView title, CssTextView date) {
        if (getStyleSheet() == null) {
            return;
        }
        CSSRules.Builder builder = cellBuilder();
        style(builder, viewTypeParent);
        styleLabel(builder, Selectors.TITLE, title);
        styleLeaf(builder, date);
    }

    public void applyThumbnailBase(CssViewTypeRelativeLayout viewTypeParent, StaticTextView title, CssTextView date,
                                   CssImageView image, ViewStub videoOverlay, ViewStub galleryOverlay,
                                   CssFrameLayout imgBox) {
        if (getStyleSheet() == null) {
            return;
        }
        CSSRules.Builder builder = cellBuilder();
        style(builder, viewTypeParent);
        styleLabel(builder, Selectors.TITLE, title);
        styleLeaf(builder, date);
        style(builder, imgBox);
        styleLeaf(builder, image);
        applyOverlays(builder, videoOverlay, galleryOverlay);
    }

    //===============================================================
    //=== Screens, menu and settings
    //===============================================================

    /**
     * The background colour of view.system-status-bar on the section screen.
     */
    public void applyStatusBarColor(Activity activity, DisplayBlock displayBlock) {
        if (getStyleSheet() == null) {
            return;
        }
        Integer color = screenBuilder(CssViewHelper.createCSSAttributes(displayBlock), Selectors.SECTION)
                .addView(Selectors.SYSTEM_STATUS_BAR).build(context).getBackgroundColor();
        if (color != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Every Css* view of the activity outside its lists and fragment containers, on the story
     * screen for the details and on the section screen otherwise.
     */
    public void applyHeaders(Activity activity, DisplayBlock displayBlock) {
        if (getStyleSheet() == null) {
            return;
        }
        String screen = activity instanceof DetailsActivity ? Selectors.STORY : Selectors.SECTION;
        styleTree(screenBuilder(CssViewHelper.createCSSAttributes(displayBlock), screen),
                activity.findViewById(android.R.id.content));
    }

    public void applySettingsRules(View root) {
        if (getStyleSheet() == null || root == null) {
            return;
        }
        styleTree(screenBuilder(null, Selectors.SETTINGS_SCREEN), root);
    }

    /**
     * The subtitle of a menu page, with the attributes of the block the page shows.
     */
    public void applyMenuSubHeader(View page, String name, String type) {
        if (getStyleSheet() == null) {
            return;
        }
        View subtitle = page.findViewById(R.id.side_menu_subtitle);
        if (subtitle != null) {
            styleTree(screenBuilder(CssViewHelper.createCSSAttributes(name, type, null), Selectors.MENU), subtitle);
        }
    }

    /**
     * The background colour of view.separator on the menu screen as the list's divider.
     */
    public void applyMenuSeparator(ListView listView) {
        if (getStyleSheet() == null) {
            return;
        }
        Integer color = screenBuilder(null, Selectors.MENU).addView(Selectors.SEPARATOR).build(context).getBackgroundColor();
        if (color != null) {
            // setDivider takes the height of the drawable, which a colour has not.
            int height = listView.getDividerHeight();
            listView.setDivider(new ColorDrawable(color));
            listView.setDividerHeight(height);
        }
    }

    public void applyMenuHeader(Context context, View page) {
        if (getStyleSheet() == null) {
            return;
        }
        styleTree(screenBuilder(null, Selectors.MENU), page);
    }

    public void applyMenuFooter(View root) {
        if (getStyleSheet() == null) {
            return;
        }
        styleTree(screenBuilder(null, Selectors.MENU), root);
    }

    //===============================================================
    //=== Story details
    //===============================================================

    /**
     * The story screen's background colour on the activity's content.
     */
    public void applyDetailsScreen(DetailsActivity activity, DisplayBlock displayBlock) {
        if (getStyleSheet() == null) {
            return;
        }
        Integer color = screenBuilder(CssViewHelper.createCSSAttributes(displayBlock), Selectors.STORY)
                .build(context).getBackgroundColor();
        if (color != null) {
            activity.findViewById(android.R.id.content).setBackgroundColor(color);
        }
    }

    /**
     * The background colour of the story's web content; null when the sheet sets none.
     */
    public Integer getStoryBackgroundColor(Context context, DisplayBlock displayBlock) {
        if (getStyleSheet() == null) {
            return null;
        }
        return screenBuilder(CssViewHelper.createCSSAttributes(displayBlock), Selectors.STORY)
                .addView(Selectors.WEB_CONTENT).build(context).getBackgroundColor();
    }

    public void applyLandscapeStoryActions(View actionsContainer) {
        if (getStyleSheet() == null) {
            return;
        }
        styleTree(screenBuilder(null, Selectors.STORY), actionsContainer);
    }

    /**
     * Gives the story's web views (the header's may be null) the web content's background colour,
     * so the native page and the styled HTML page behind the bridge script look the same.
     */
    public void applyDetailsCssBridge(Context context, DisplayBlock displayBlock, DetailsWebView detailsWebView,
                                      DetailsWebView headerWebView) {
        if (getStyleSheet() == null) {
            return;
        }
        Integer color = getStoryBackgroundColor(context, displayBlock);
        if (color != null) {
            if (detailsWebView != null) {
                detailsWebView.setBackgroundColor(color);
            }
            if (headerWebView != null) {
                headerWebView.setBackgroundColor(color);
            }
        }
    }

    public void applyWebView(DetailsWebView webView, DisplayBlock displayBlock) {
        if (getStyleSheet() == null) {
            return;
        }
        Integer color = getStoryBackgroundColor(context, displayBlock);
        if (color != null) {
            webView.setBackgroundColor(color);
        }
    }

    /**
     * True unless the story's inline media gallery has display: none.
     */
    public boolean isStoryImageShown(Context context) {
        return !isDisplayNone(context, Selectors.MEDIA_GALLERY_INLINE);
    }

    /**
     * True unless the story's inline media gallery paging has display: none.
     */
    public boolean isStoryImagePagerShown(Context context) {
        return !isDisplayNone(context, Selectors.MEDIA_GALLERY_INLINE_PAGING);
    }

    public void applyDetailsPortraitSaveUnsaveActions(CssImageView save, CssImageView unSave, DisplayBlock displayBlock) {
        if (getStyleSheet() == null) {
            return;
        }
        CSSRules.Builder builder = screenBuilder(CssViewHelper.createCSSAttributes(displayBlock), Selectors.STORY);
        styleLeaf(builder, save);
        styleLeaf(builder, unSave);
    }

    public void applyDetailsItem(View page, DisplayBlock displayBlock) {
        if (getStyleSheet() == null) {
            return;
        }
        styleTree(screenBuilder(CssViewHelper.createCSSAttributes(displayBlock), Selectors.STORY), page);
    }

    /**
     * True when the story's related stories have display: none.
     */
    public boolean isMoreArticlesHidden(Context context) {
        return isDisplayNone(context, Selectors.RELATED_STORIES_COLLECTION);
    }

    public void applyMoreArticlesTabletLandscape(View container) {
        if (getStyleSheet() == null) {
            return;
        }
        styleTree(screenBuilder(null, Selectors.STORY).addView(Selectors.RELATED_STORIES_COLLECTION), container);
    }

    public void applyMediaGalleryInlineItem(CssFrameLayout root) {
        if (getStyleSheet() == null) {
            return;
        }
        styleTree(screenBuilder(null, Selectors.STORY), root);
    }

    /**
     * Never null: empty rules without a sheet.
     */
    public CSSRules getStoryPremiumRules(Context context, DisplayBlock displayBlock) {
        return getStoryBadgeRules(context, displayBlock, Selectors.BADGE_PREMIUM);
    }

    /**
     * Never null: empty rules without a sheet.
     */
    public CSSRules getStorySponsoredRules(Context context, DisplayBlock displayBlock) {
        return getStoryBadgeRules(context, displayBlock, Selectors.BADGE_SPONSORED);
    }

    /**
     * The story's comment action; null without a sheet.
     */
    public CSSRules getCommentRules(Context context) {
        if (getStyleSheet() == null) {
            return null;
        }
        return screenBuilder(null, Selectors.STORY).addMulti(CSSElement.CSSKind.LABEL, Selectors.STORY_ACTIONS_COMMENT)
                .build(context);
    }

    /**
     * The story's share action; null without a sheet.
     */
    public CSSRules getShareRules(Context context) {
        if (getStyleSheet() == null) {
            return null;
        }
        return screenBuilder(null, Selectors.STORY).addMulti(CSSElement.CSSKind.LABEL, Selectors.STORY_ACTIONS_SHARE)
                .build(context);
    }

    //===============================================================
    //=== Remote CSS (diagnostics)
    //===============================================================

    /**
     * Fetches the style sheet at url once; it replaces the current one when it arrives.
     */
    public void diagnosticsRefresh(String url) {
        autoRefreshHandler.refresh(url, remoteCssCallback);
    }

    /**
     * Fetches the style sheet at url now and then every refreshTimeSec seconds (at least one).
     */
    public void diagnosticsAutoRefresh(String url, int refreshTimeSec) {
        autoRefreshHandler.startAutoRefresh(url, Math.max(refreshTimeSec, 1), remoteCssCallback);
    }

    /**
     * Auto refresh with the url and interval saved in the settings.
     */
    public void diagnosticsAutoRefresh() {
        SettingsManager settings = SettingsManager.getInstance();
        int refreshTimeSec;
        try {
            refreshTimeSec = Integer.parseInt(String.valueOf(settings.getCSSDiagnosticsRefreshTime()).trim());
        } catch (NumberFormatException e) {
            refreshTimeSec = DEFAULT_REFRESH_SECONDS;
        }
        diagnosticsAutoRefresh(settings.getCSSDiagnosticsUrl(), refreshTimeSec);
    }

    public void stopDiagnosticsAutoRefresh() {
        autoRefreshHandler.cancelAutoRefresh();
    }

    public boolean isAutoRefreshInProgress() {
        return autoRefreshHandler.isAutoRefreshInProgress();
    }

    //===============================================================
    //=== Helpers
    //===============================================================

    private CSSRules.Builder screenBuilder(HashMap<String, String> attrs, String screen) {
        return new CSSRules.Builder(styleSheet, attrs).addScreen(screen);
    }

    /**
     * section > collection-cell, with the attributes of the current pattern list's section.
     */
    private CSSRules.Builder cellBuilder() {
        HashMap<String, String> attrs = currentPatternViewsHandler != null
                ? currentPatternViewsHandler.getCurrentSectionCssAttrs() : null;
        return screenBuilder(attrs, Selectors.SECTION).addView(Selectors.COLLECTION_CELL);
    }

    /**
     * Adds the view's element to the chain and styles the view; the element stays in the chain
     * for the views inside it. Image views keep their image: theirs is content, not look.
     */
    private void style(CSSRules.Builder builder, CssViewImpl view) {
        builder.addElement(view.getElement());
        CSSRules rules = builder.build(context);
        if (!(view instanceof CssImageView)) {
            if (styledViews.add(view)) {
                view.storeDefaults();
            } else {
                view.applyDefaults();
            }
        }
        view.applyCSSRules(rules);
    }

    /**
     * Styles a view with nothing inside it to style; null is left alone.
     */
    private void styleLeaf(CSSRules.Builder builder, CssViewImpl view) {
        if (view != null) {
            style(builder, view);
            builder.removeLast();
        }
    }

    /**
     * A StaticTextView carries no element: it is styled as label.cssClass.
     */
    private void styleLabel(CSSRules.Builder builder, String cssClass, StaticTextView view) {
        if (view != null) {
            CssViewHelper.applyStaticTextViewRules(view, builder.addLabel(cssClass).build(context));
            builder.removeLast();
        }
    }

    /**
     * Places and sizes the overlay icons by the origin, offset and size of
     * imageView.video-overlay and imageView.gallery-overlay.
     */
    private void applyOverlays(CSSRules.Builder builder, ViewStub videoOverlay, ViewStub galleryOverlay) {
        CssViewHelper.setOverlayGravityAndSize(context, builder, videoOverlay, Selectors.VIDEO_OVERLAY);
        CssViewHelper.setOverlayGravityAndSize(context, builder, galleryOverlay, Selectors.GALLERY_OVERLAY);
    }

    /**
     * Styles view and every Css* view inside it, each under the Css* views that enclose it.
     */
    private void styleTree(CSSRules.Builder builder, View view) {
        boolean isCssView = view instanceof CssViewImpl;
        if (isCssView) {
            style(builder, (CssViewImpl) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!isStyledElsewhere(child)) {
                    styleTree(builder, child);
                }
            }
        }
        if (isCssView) {
            builder.removeLast();
        }
    }

    /**
     * Lists, pagers, web pages and fragment containers are styled by their own code, and so is a
     * menu page's subtitle (with its block's attributes).
     */
    private static boolean isStyledElsewhere(View view) {
        int id = view.getId();
        return view instanceof RecyclerView || view instanceof AbsListView || view instanceof ViewPager
                || view instanceof WebView || id == R.id.news_placeholder || id == R.id.menu_placeholder
                || id == R.id.fragment_placeholder || id == R.id.side_menu_subtitle;
    }

    private boolean isDisplayNone(Context context, String viewClass) {
        if (getStyleSheet() == null) {
            return false;
        }
        Display display = screenBuilder(null, Selectors.STORY).addView(viewClass).build(context).getDisplay();
        return display != null && display.isDisplayNone();
    }

    private CSSRules getStoryBadgeRules(Context context, DisplayBlock displayBlock, String badgeClasses) {
        if (getStyleSheet() == null) {
            return new CSSRules();
        }
        return screenBuilder(CssViewHelper.createCSSAttributes(displayBlock), Selectors.STORY)
                .addViewMulti(badgeClasses).build(context);
    }

    /**
     * Half the spacing on each side of every cell, so neighbouring cells are the whole spacing
     * apart.
     */
    private static class CellSpacingDecoration extends RecyclerView.ItemDecoration {
        private int horizontal;
        private int vertical;

        CellSpacingDecoration(int horizontal, int vertical) {
            this.horizontal = horizontal;
            this.vertical = vertical;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(horizontal / 2, vertical / 2, horizontal - horizontal / 2, vertical - vertical / 2);
        }
    }
}
