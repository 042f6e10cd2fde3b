package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

/**
 * One row of a pattern: numberOfColumns cells of one cell type (a PatternViewHolderHelper.ViewType
 * DEF_* name, e.g. "title-over-photo").
 */
public class LayoutRowSpecs {

    public int numberOfColumns;
    public String cellType;

    public LayoutRowSpecs(int numberOfColumns, String cellType) {
        this.numberOfColumns = numberOfColumns;
        this.cellType = cellType;
    }

    /**
     * The view type that shows a cell of this type when its item has no image. Text-only types
     * keep their own type; types with a body or with details keep them in text form; the rest
     * become plain text-only.
     */
    public static int getTextOnlyComplementViewType(String cellType) {
        if (PatternViewHolderHelper.ViewType.DEF_TEXT_ONLY_WITH_BODY_UNDERLINED.equals(cellType)) {
            return PatternViewHolderHelper.ViewType.TEXT_ONLY_WITH_BODY_UNDERLINED;
        } else if (PatternViewHolderHelper.ViewType.DEF_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS.equals(cellType)
                || PatternViewHolderHelper.ViewType.DEF_TEXT_ONLY_UNDERLINED_WITH_DETAILS.equals(cellType)) {
            return PatternViewHolderHelper.ViewType.TEXT_ONLY_UNDERLINED_WITH_DETAILS;
        } else if (PatternViewHolderHelper.ViewType.DEF_TALL_WITH_BODY.equals(cellType)
                || PatternViewHolderHelper.ViewType.DEF_TEXT_ONLY_TALL_WITH_BODY.equals(cellType)) {
            return PatternViewHolderHelper.ViewType.TEXT_ONLY_TALL_WITH_BODY;
        } else if (PatternViewHolderHelper.ViewType.DEF_THUMBNAIL_ON_LEFT_WITH_BODY.equals(cellType)
                || PatternViewHolderHelper.ViewType.DEF_THUMBNAIL_ON_RIGHT_WITH_BODY.equals(cellType)
                || PatternViewHolderHelper.ViewType.DEF_BODY_BELOW_PHOTO.equals(cellType)
                || PatternViewHolderHelper.ViewType.DEF_TEXT_ONLY_WITH_BODY.equals(cellType)) {
            return PatternViewHolderHelper.ViewType.TEXT_ONLY_WITH_BODY;
        }
        return PatternViewHolderHelper.ViewType.TEXT_ONLY;
    }

    @Override
    public String toString() {
        return numberOfColumns + " " + cellType;
    }
}
