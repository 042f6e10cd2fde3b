package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.PatternViewHolderHelper.ViewType;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssViewHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.Selectors;
import com.garrotor.capi.DisplayBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lays a section's items out by its pattern: the rows of the section's CSS layout property,
 * repeated over the items, each row numberOfColumns cells of one cell type. It keeps one row and
 * one CellSpecs per item position. Without a layout every item gets a row of its own, a
 * thumbnail-on-right cell.
 */
public class PatternViewsHandler<T> {

    /**
     * Sizes in pixels, and the image, of one cell.
     */
    public static class CellSpecs {
        /** An image url was found; cells without one are shown in their text-only form. */
        public boolean hasImage;
        public int width;
        /** A pixel height or ViewGroup.LayoutParams.WRAP_CONTENT. */
        public int height;
        public int imageWidth;
        public int imageHeight;
        public String imageUrl;
        /** The image is taller than wide. */
        public boolean isPortrait;
        /** height is the cell's fixed height, into which the image must fit. */
        public boolean isCellHeight;
    }

    private FlexibleUiHandler flexibleUiHandler;
    private HashMap<String, String> currentSectionCssAttrs;

    /** The pattern, read from the style sheet on the first call and each time the list starts anew. */
    private List<LayoutRowSpecs> rows;
    private int columnCount = 1;
    private int horizontalSpacing;

    private ArrayList<LayoutRowSpecs> rowSpecs = new ArrayList<>();
    private ArrayList<CellSpecs> cellSpecs = new ArrayList<>();
    /** Where in the pattern the next item goes. */
    private int rowIndex;
    private int columnIndex;
    private int screenWidth;

    PatternViewsHandler(FlexibleUiHandler flexibleUiHandler) {
        this.flexibleUiHandler = flexibleUiHandler;
    }

    /**
     * append false starts the layout anew with these items; true adds them after the items given
     * before, continuing the pattern where it stopped.
     */
    public void initPatternHandling(List<T> items, DisplayBlock block, boolean append, int screenWidth, Activity context) {
        this.screenWidth = screenWidth;
        if (!append || rows == null) {
            currentSectionCssAttrs = CssViewHelper.createCSSAttributes(block);
            CSSRules rules = flexibleUiHandler.getSectionRules(context, currentSectionCssAttrs);
            rows = new ArrayList<>();
            if (rules.getLayout() != null) {
                rows.addAll(rules.getLayout().getRows());
            }
            if (rows.isEmpty()) {
                rows.add(new LayoutRowSpecs(1, ViewType.DEF_THUMBNAIL_ON_RIGHT));
            }
            columnCount = 1;
            for (LayoutRowSpecs row : rows) {
                columnCount = leastCommonMultiple(columnCount, row.numberOfColumns);
            }
            InterCellSpacing spacing = rules.getInterCellSpacing();
            horizontalSpacing = spacing != null ? VerveUtils.pixFromDip(spacing.horizontal, context) : 0;

            rowSpecs.clear();
            cellSpecs.clear();
            rowIndex = 0;
            columnIndex = 0;
        }

        for (T item : items) {
            LayoutRowSpecs row = rows.get(rowIndex);
            rowSpecs.add(row);
            cellSpecs.add(createCellSpecs(item, row));
            columnIndex++;
            if (columnIndex >= row.numberOfColumns) {
                columnIndex = 0;
                rowIndex = (rowIndex + 1) % rows.size();
            }
        }
    }

    /**
     * The grid's span count: a multiple of every row's number of cells, so that each cell spans
     * columnCount / numberOfColumns grid columns.
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * A position with no item of the pattern (e.g. a row added after it) gets a full-width
     * text-only row.
     */
    public LayoutRowSpecs getRowSpecs(int position) {
        if (position < rowSpecs.size()) {
            return rowSpecs.get(position);
        }
        return new LayoutRowSpecs(1, ViewType.DEF_TEXT_ONLY);
    }

    /**
     * A position with no item of the pattern gets a full-width cell without image.
     */
    public CellSpecs getCellSpecs(int position) {
        if (position < cellSpecs.size()) {
            return cellSpecs.get(position);
        }
        CellSpecs specs = new CellSpecs();
        specs.width = screenWidth - horizontalSpacing;
        specs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return specs;
    }

    /**
     * The attributes (name, contentType) of the section last laid out; null before that.
     */
    public HashMap<String, String> getCurrentSectionCssAttrs() {
        return currentSectionCssAttrs;
    }

    /**
     * Each cell takes an equal share of the screen width, less the spacing (half of it on each
     * side, see FlexibleUiHandler.applySection). Thumbnails are the default thumbnail size; other
     * images are as wide as the cell, at 16:9. Photo cells are as high as their image, squarish
     * cells square and tall ones 4:3 high; the rest take the height of their content.
     */
    private CellSpecs createCellSpecs(T item, LayoutRowSpecs row) {
        CellSpecs specs = new CellSpecs();
        specs.width = screenWidth / row.numberOfColumns - horizontalSpacing;
        specs.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        int viewType = ViewType.viewType(row.cellType);
        if (viewType == ViewType.TEXT_ONLY || viewType == ViewType.TEXT_ONLY_WITH_BODY
                || viewType == ViewType.TEXT_ONLY_TALL_WITH_BODY || viewType == ViewType.TEXT_ONLY_UNDERLINED_WITH_DETAILS
                || viewType == ViewType.TEXT_ONLY_WITH_BODY_UNDERLINED) {
            return specs;
        }

        if (row.cellType.startsWith(Selectors.THUMBNAIL)) {
            specs.imageWidth = Math.min(VerveUtils.getThumbDefWidth(), specs.width);
            specs.imageHeight = VerveUtils.getThumbDefHeight();
        } else {
            specs.imageWidth = specs.width;
            specs.imageHeight = specs.width * 9 / 16;
        }

        boolean[] isVertical = new boolean[1];
        specs.imageUrl = PatternViewHolderHelper.getCellImageURL(item, specs.imageWidth, specs.imageHeight, isVertical);
        specs.hasImage = !TextUtils.isEmpty(specs.imageUrl);
        specs.isPortrait = isVertical[0];

        if (specs.hasImage) {
            if (viewType == ViewType.TITLE_OVER_PHOTO || viewType == ViewType.PHOTO_ONLY) {
                specs.height = specs.imageHeight;
            } else if (viewType == ViewType.SQUARISH_WITH_TITLE_ABOVE || viewType == ViewType.SQUARISH_WITH_TITLE_BELOW) {
                specs.height = specs.width;
                specs.isCellHeight = true;
            } else if (viewType == ViewType.TALL_WITH_BODY) {
                specs.height = specs.width * 4 / 3;
                specs.isCellHeight = true;
            }
        }
        return specs;
    }

    private static int leastCommonMultiple(int a, int b) {
        int x = a;
        int y = b;
        while (y != 0) {
            int rest = x % y;
            x = y;
            y = rest;
        }
        return a / x * b;
    }
}
