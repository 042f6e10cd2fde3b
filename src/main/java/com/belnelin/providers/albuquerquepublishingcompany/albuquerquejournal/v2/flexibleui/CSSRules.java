/*
 * Holds one resolved set of style properties and builds it from CSS-like declaration text. parse
 * scans "key: value;" pairs with a regex and passes each one to addRule, which matches the key
 * against the CSSProperties names, converts the value through the parser helpers and stores it in
 * a typed field. A field left null means the property was never set; mergeRules, toString and
 * numberOfSetProperties all rely on that. mergeRules layers another instance over this one,
 * copying only its set fields and copying the non-inheritable ones only when asked. Builder
 * collects a chain of CSSElement entries and hands it, with an attribute map, to the style sheet,
 * which returns the resulting CSSRules.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances start with every object field null and both flags false, and are filled through
 * parse/addRule or mergeRules; no setters exist.
 */
public class CSSRules {

    // Font
    private String fontFamily;//android-font-family
    /**
     * Boxed so that null can mean "not set", which is distinct from a size of 0.
     */
    private Float fontSize;//font-size
    private String font;//android-font
    private String webFontWeight;//android-web-font-weight
    private String webFontStyle;//android-web-font-style
    private FontStyle fontStyle;//android-font-style
    private TextDecoration textDecoration;

    // Color
    private Integer color;
    private Integer backgroundColor;
    /**
     * Set instead of backgroundColor when background-color is the literal "gradient"; mergeRules
     * can turn it on but never turns it off.
     */
    private boolean isBackgroundGradient;
    private String backgroundImage; //background-image
    private Integer tintColor; //tint-color
    private LayoutSpecs layout;
    private Padding padding; //padding: 2pt 2pt 2pt 2pt
    private Padding margin; //margin: 1pt 2.7pt 2pt 3pt
    private InterCellSpacing interCellSpacing; //inter-cell-spacing: 2mm 2mm;
    private ScalingMode scalingMode;
    private LayoutOrigin origin; //origin
    /**
     * Integer point, so toString prints it with %d; the x and y come from
     * CssParserHelper.getOffsetFromString.
     */
    private Point offset; //offset: 2 8px
    private Point vrvBadge; //-vrv-badge: 8pt 0pt;
    private Size size;
    private Integer selectedColor;
    private Display display;
    /**
     * Becomes true on the first recognised key in addRule and never goes back to false; unknown
     * keys leave it unchanged.
     */
    private boolean available;

    /**
     * Maps each property to the exact key string matched in addRule and printed by toString; the
     * match is case-sensitive, so "Color" is ignored.
     */
    enum CSSProperties {
        FONT_FAMILY("android-font-family"),
        FONT_STYLE("android-font-style"),
        FONT_WEIGHT("android-web-font-weight"),
        FONT_WEB_STYLE("android-web-font-style"),
        FONT_SIZE("font-size"),
        TEXT_DECORATION("text-decoration"),
        COLOR("color"),
        DISPLAY("display"),
        BACKGROUND_COLOR("background-color", false),
        BACKGROUND_IMAGE("background-image", false),
        TINT_COLOR("tint-color", false),
        LAYOUT("layout"),
        PADDING("padding", false),
        MARGIN("margin", false),
        INTER_CELL_SPACING("inter-cell-spacing", false),
        SCALING_MODE("scaling-mode", false),
        FONT("android-font"),
        ORIGIN("origin", false),
        OFFSET("offset", false),
        SIZE("size", false),
        SELECTOR_COLOR("android-selector-color", false),
        TEXT_BACKGROUND("text-background"),
        VRV_BADGE("-vrv-badge");

        String value;
        /**
         * True unless the two-argument constructor passes false; mergeRules does not read this
         * flag and instead gates the same set of non-inheritable properties itself through
         * updateNonInheritable.
         */
        boolean inheritable=true;

        CSSProperties (String value) {
            this.value = value;
        }

        CSSProperties (String value, boolean inheritable) {
            this.value = value;
            this.inheritable = inheritable;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Keyword strings for scaling-mode values.
     */
    public final static String SCALE_ASPECT_FILL = "scale-aspect-fill";
    public final static String SCALE_CENTER = "center";
    public final static String SCALE_LEFT = "left";
    public final static String SCALE_RIGHT = "right";
    public final static String SCALE_ASPECT_FIT = "scale-aspect-fit";
    public final static String SCALE_TO_FIT = "scale-to-fill";

    /**
     * Stores one declaration by testing the key against each property name in turn; the first
     * match wins and later calls with the same key overwrite the earlier value. Keys that match
     * nothing are dropped silently. Values are converted by ColorHelper, CssParserHelper or the
     * value type constructors, so what a malformed value produces depends on those helpers.
     */
    public void addRule(String key, String value) {
        if (CSSProperties.FONT_FAMILY.value.equals(key)) {  // Font family
            fontFamily = value;
            available=true;
        }
        else if (CSSProperties.FONT_SIZE.value.equals(key)) {  // Font size
            fontSize = CssParserHelper.getFontSize(value);
            available=true;
        }
        else if (CSSProperties.FONT_WEIGHT.value.equals(key)) {// Font weight
            webFontWeight = value;
            available=true;
        }
        else if (CSSProperties.FONT_STYLE.value.equals(key)) { // Font style
            fontStyle = new FontStyle(value);
            available=true;
        }
        else if (CSSProperties.FONT_WEB_STYLE.value.equals(key)) { // Web font style
            webFontStyle = value;
            available=true;
        }
        else if (CSSProperties.TEXT_DECORATION.getValue().equals(key)) { // Font text-decoration
            textDecoration = new TextDecoration(value);
            available=true;
        }
        else if (CSSProperties.COLOR.value.equals(key)) { // Color
            color = ColorHelper.getColor(value);
            available = true;
        }
        else if (CSSProperties.BACKGROUND_COLOR.value.equals(key)) { // Background color
            // The exact lowercase word "gradient" only sets the flag and leaves any earlier
            // backgroundColor in place, so both can be set at once; any other value clears the
            // flag.
            if ("gradient".equals(value)) {
                isBackgroundGradient=true;
            } else {
                isBackgroundGradient=false;
                backgroundColor = ColorHelper.getColor(value);
            }
            available=true;
        }
        else if (CSSProperties.BACKGROUND_IMAGE.value.equals(key)) {// Background image
            backgroundImage = value;
            available=true;
        }
        else if (CSSProperties.TINT_COLOR.value.equals(key)) { // Tint color
            tintColor = ColorHelper.getColor(value);
            available=true;
        }
        else if (CSSProperties.LAYOUT.value.equals(key)) { // Layout
            layout = LayoutSpecs.specWithStringSpecification(value);
            available=true;
        }
        else if (CSSProperties.PADDING.value.equals(key)) { // Padding
            padding = CssParserHelper.getPaddingFromString(value);
            available=true;
        }
        else if (CSSProperties.MARGIN.value.equals(key)) { // Margin
            // Margin reuses the padding parser, so it accepts the same four-value shorthand and is
            // stored as a Padding.
            margin = CssParserHelper.getPaddingFromString(value);
            available=true;
        }
        else if (CSSProperties.INTER_CELL_SPACING.value.equals(key)) { // Inter-cell spacing
            interCellSpacing = CssParserHelper.getSpacingFromString(value);
            available=true;
        }
        else if (CSSProperties.SCALING_MODE.value.equals(key)) { // Scaling mode
            scalingMode = ScalingMode.mode(value);
            available=true;
        }
        else if(CSSProperties.FONT.value.equals(key)){//Font
            font = value;
            available=true;
        }
        else if(CSSProperties.ORIGIN.value.equals(key)){//Origin
            origin = CssParserHelper.getOriginFromString(value);
            available=true;
        }
        else if(CSSProperties.OFFSET.value.equals(key)){ //Offset
            offset = CssParserHelper.getOffsetFromString(value);
            available=true;
        }
        else if(CSSProperties.SIZE.value.equals(key)){ //size
            size = CssParserHelper.getSizeFromString(value);
            available=true;
        }
        else if(CSSProperties.SELECTOR_COLOR.value.equals(key)){ //selected-color
            selectedColor = ColorHelper.getColor(value);
            available=true;
        }
        else if(CSSProperties.VRV_BADGE.value.equals(key)) { // -vrv-badge
            // Parsed with the same helper as offset, so it accepts the same two-value form, for
            // example "8pt 0pt".
            vrvBadge = CssParserHelper.getOffsetFromString(value);
            available=true;
        }else if(CSSProperties.DISPLAY.value.equals(key)) { // display
            display = new Display(value);
            available=true;
        }
    }

    /**
     * Never returns null: null or empty input gives an empty instance with available still false.
     * Parsing stops at the first pair whose key or value is blank, and the pairs already added are
     * kept.
     */
    public static CSSRules parse(String input) {
        CSSRules rules = new CSSRules();


        if (TextUtils.isEmpty(input)) {
            Logger.logWarning("VerveCSSRules: parse - input string is empty !!!");
            return rules;
        }

        // Key is one or more characters other than ':', '{' and '}', and the value runs up to ';',
        // '{' or '}'. Each pair must end with one of those three characters, so in "color: red;
        // size: 4 4" only color is read. For "a { font-size: 12px; }" find() yields key "a" and
        // value "font-size"? No: "a " cannot be followed by ':' before '{', so the first match is
        // key "font-size" and value "12px".
        String patternString = "\\s*([^:{}]+)\\s*[:]\\s*([^;{}]+)\\s*[;{}]\\s*";
        // The pattern has no letters, so CASE_INSENSITIVE has no effect here; key matching in
        // addRule stays case-sensitive.
        Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            // The pattern always has exactly two groups, so this check holds on every match.
            if (matcher.groupCount() == 2) {
                String key = matcher.group(1).trim();
                String value = matcher.group(2).trim();
                // Group 1 can be whitespace only, as in "  : red;", where the leading \s* gives
                // back a space so the group can match it. After trim the key is empty, and the
                // loop logs and breaks instead of skipping that pair.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    rules.addRule(key, value);
                } else {
                    Logger.logWarning("VerveCSSRules: parse - Error occurred while parsing CSS: no key or value!");
                    break;
                }
            }
        }

        return rules;
    }

    /**
     * True once at least one recognised key has been stored through addRule; mergeRules does not
     * change it.
     */
    public boolean isAvailable() {
        return available;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public Float getFontSize() {
        return fontSize;
    }

    public String getWebFontWeight() {
        return webFontWeight;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public String getWebFontStyle() {
        return webFontStyle;
    }

    public TextDecoration getTextDecoration() {
        return textDecoration;
    }

    public Integer getColor() {
        return color;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Refers only to the gradient keyword; getBackgroundColor may still return a colour set
     * earlier.
     */
    public boolean isBackgroundGradient() {
        return isBackgroundGradient;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public Integer getTintColor() {
        return tintColor;
    }

    public LayoutSpecs getLayout() {
        return layout;
    }

    public Padding getPadding() {
        return padding;
    }

    public Padding getMargin() {
        return margin;
    }

    public InterCellSpacing getInterCellSpacing() {
        return interCellSpacing;
    }

    public ScalingMode getScalingMode() {
        return scalingMode;
    }

    public String getFont() {
        return font;
    }

    public Integer getSelectedColor() {
        return selectedColor;
    }

    public LayoutOrigin getOrigin() {
        return origin;
    }

    public Point getOffset() {
        return offset;
    }

    public Point getVrvBadge() {
        return vrvBadge;
    }

    public Size getSize() {
        return size;
    }

    public Display getDisplay() {
        return display;
    }

    /**
     * Prints one "key: value;" line for each set field, as a debugging aid. Colours are printed as
     * decimal ints, so an int with the high bit set prints as a negative number. A font size of 12
     * prints as "12.00px", and offsets print as "xpx ypx".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        if (fontFamily != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.FONT_FAMILY.value, fontFamily));
        }
        if (fontSize != null) {
            result.append(String.format("%s: %.2fpx;%n", CSSProperties.FONT_SIZE.value, fontSize));
        }
        if (webFontWeight != null) {
            result.append(String.format("%s: %s;%n", CSSProperties.FONT_WEIGHT.value, webFontWeight));
        }
        if (fontStyle != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.FONT_STYLE.value, fontStyle));
        }
        if (webFontStyle != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.FONT_WEB_STYLE.value, webFontStyle));
        }
        if (font != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.FONT.value, font));
        }
        if (textDecoration != null) {
            // Reports only whether the stored flag value equals Paint.UNDERLINE_TEXT_FLAG exactly;
            // any other value prints as "not underlined".
            result.append(String.format("%s: %s;%n", CSSProperties.TEXT_DECORATION.value, (textDecoration.getValue()==Paint.UNDERLINE_TEXT_FLAG? "underlined": "not underlined")));
        }
        if (color != null) {
            result.append(String.format("%s: %d;%n", CSSProperties.COLOR.value, color));
        }
        if (backgroundColor != null) {
            result.append(String.format("%s: %d;%n", CSSProperties.BACKGROUND_COLOR.value, backgroundColor));
        }
        if (backgroundImage != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.BACKGROUND_IMAGE.value, backgroundImage));
        }
        if (tintColor != null) {
            result.append(String.format("%s: %d;%n", CSSProperties.TINT_COLOR.value, tintColor));
        }
        if (layout != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.LAYOUT.value, layout.toString()));
        }
        if (padding != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.PADDING.value, padding.toString()));
        }
        if (margin != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.MARGIN.value, margin.toString()));
        }
        if (interCellSpacing != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.INTER_CELL_SPACING.value, interCellSpacing.toString()));
        }
        if (scalingMode != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.SCALING_MODE.value, scalingMode.getName()));
        }
        if (offset != null) {
            result.append(String.format("%s: %dpx %dpx;%n", CSSProperties.OFFSET.value, offset.x, offset.y));
        }
        if (vrvBadge != null) {
            result.append(String.format("%s: %dpx %dpx;%n", CSSProperties.VRV_BADGE.value, vrvBadge.x, vrvBadge.y));
        }
        if (origin != null) {
            result.append(String.format("%s: %s;%n",CSSProperties.ORIGIN.value, origin.toString()));
        }
        if (size != null) {
            result.append(String.format("%s: %s;%n", CSSProperties.SIZE.value, size.toString()));
        }
        if (selectedColor != null) {
            result.append(String.format("%s: %d;%n", CSSProperties.SELECTOR_COLOR.value, selectedColor));
        }
        if (isBackgroundGradient) {
            result.append("background gradient");
        }
        // Display is printed only when it is not "none".
        if (display != null && !(display.isDisplayNone())) {
            result.append(String.format("%s: %s;%n", CSSProperties.DISPLAY.value, display.getStringValue()));
        }
        return result.toString();
    }

    /**
     * Counts the set fields by testing each one for null or true in turn; font is not among the
     * fields tested.
     */
    public int numberOfSetProperties() {
        int numberOfSetProperties = 0;

        if (fontFamily != null) {
            numberOfSetProperties++;
        }
        if (fontSize != null) {
            numberOfSetProperties++;
        }
        if (webFontWeight != null) {
            numberOfSetProperties++;
        }
        if (fontStyle != null) {
            numberOfSetProperties++;
        }
        if (webFontStyle != null) {
            numberOfSetProperties++;
        }
        if (textDecoration != null) {
            numberOfSetProperties++;
        }
        if (backgroundColor != null) {
            numberOfSetProperties++;
        }
        if (backgroundImage != null) {
            numberOfSetProperties++;
        }
        if (tintColor != null) {
            numberOfSetProperties++;
        }
        if (color != null) {
            numberOfSetProperties++;
        }
        if (layout != null) {
            numberOfSetProperties++;
        }
        if (padding != null) {
            numberOfSetProperties++;
        }
        if (margin != null) {
            numberOfSetProperties++;
        }
        if (interCellSpacing != null) {
            numberOfSetProperties++;
        }
        if (scalingMode != null) {
            numberOfSetProperties++;
        }
        if (origin != null) {
            numberOfSetProperties++;
        }
        if (offset != null) {
            numberOfSetProperties++;
        }
        if (vrvBadge != null) {
            numberOfSetProperties++;
        }
        if (size != null) {
            numberOfSetProperties++;
        }
        if (selectedColor != null) {
            numberOfSetProperties++;
        }
        if (isBackgroundGradient) {
            numberOfSetProperties++;
        }
        // Display counts only when it is "none".
        if (display != null && display.isDisplayNone()) {
            numberOfSetProperties++;
        }
        return numberOfSetProperties;
    }

    /**
     * Overlays otherRules onto this instance, field by field, and only where the other value is
     * set, so nulls in otherRules never clear anything here. Inheritable properties (font
     * settings, color, text decoration, layout, the badge offset and display) are always copied.
     * The rest are copied only when updateNonInheritable is true. Values are assigned by
     * reference, so mutable objects such as Point end up shared between the two instances.
     * otherRules must not be null.
     */
    public void mergeRules(CSSRules otherRules, boolean updateNonInheritable) {

        // fontFamily and font are treated as exclusive: setting one clears the other. If
        // otherRules has both, font is handled later and wins. For example, family "Serif" plus
        // font "X" merges to font "X" and a null fontFamily.
        if (otherRules.fontFamily != null) {
            fontFamily = otherRules.fontFamily;
            font = null;
        }

        if (otherRules.fontSize != null) {
            fontSize = otherRules.fontSize;
        }
        if (otherRules.webFontWeight != null) {
            webFontWeight = otherRules.webFontWeight;
        }

        if (otherRules.fontStyle != null) {
            fontStyle = otherRules.fontStyle;
        }

        if (otherRules.webFontStyle != null) {
            webFontStyle = otherRules.webFontStyle;
        }

        if (otherRules.font != null) {
            font = otherRules.font;
            fontFamily = null;
        }

        if (otherRules.color != null) {
            color = otherRules.color;
        }

        if (otherRules.textDecoration != null) {
            textDecoration = otherRules.textDecoration;
        }

        if (updateNonInheritable && otherRules.backgroundColor != null) {
            backgroundColor = otherRules.backgroundColor;
        }

        // Only copies true, so a parent's gradient survives a child that sets a plain background
        // colour, and both fields can end up set.
        if (updateNonInheritable && otherRules.isBackgroundGradient) {
            isBackgroundGradient = otherRules.isBackgroundGradient;
        }

        if (updateNonInheritable && otherRules.backgroundImage != null) {
            backgroundImage = otherRules.backgroundImage;
        }

        if (updateNonInheritable && otherRules.tintColor != null) {
            tintColor = otherRules.tintColor;
        }

        if (otherRules.layout != null) {
            layout = otherRules.layout;
        }

        if (updateNonInheritable && otherRules.padding != null) {
            padding = otherRules.padding;
        }

        if (updateNonInheritable && otherRules.margin != null) {
            margin = otherRules.margin;
        }

        if (updateNonInheritable && otherRules.interCellSpacing != null) {
            interCellSpacing = otherRules.interCellSpacing;
        }

        if (updateNonInheritable && otherRules.scalingMode != null) {
            scalingMode = otherRules.scalingMode;
        }

        if (updateNonInheritable && otherRules.origin != null) {
            origin = otherRules.origin;
        }

        if (updateNonInheritable && otherRules.offset != null) {
            offset = otherRules.offset;
        }

        // Copied regardless of updateNonInheritable, which matches the enum, where the badge keeps
        // the default inheritable flag.
        if (otherRules.vrvBadge != null) {
            vrvBadge = otherRules.vrvBadge;
        }

        if (updateNonInheritable && otherRules.size != null) {
            size = otherRules.size;
        }

        if (updateNonInheritable && otherRules.selectedColor != null) {
            selectedColor = otherRules.selectedColor;
        }

        if (otherRules.display != null) {
            display = otherRules.display;
        }
    }

    /**
     * Accumulates an ordered element chain and leaves the lookup and merging to
     * CSSStyleSheet.rulesForElementChain. A Builder can be reused: removeLast and clear edit the
     * chain between builds.
     */
    public static class Builder {
        /**
         * Selects the CSSElement factory: CLASS passes the class string as given, and
         * PARSE_CLASSES passes it to createWithClassesToParse.
         */
        enum Type
        {
            CLASS,
            PARSE_CLASSES
        };

        private CSSStyleSheet styleSheet;
        private ArrayList<CSSElement> elementChain = new ArrayList<>();
        /**
         * Kept by reference and passed as-is to the style sheet on every build, so later changes
         * by the caller to this map affect later builds.
         */
        private HashMap<String, String> attrs;

        public Builder(CSSStyleSheet styleSheet, HashMap<String, String> attrs) {

            this.styleSheet = styleSheet;
            this.attrs = attrs;
        }

        /**
         * Appends a new element made from the kind's name and the class string, then returns this
         * so calls can be chained. The switch covers both Type values, so newElement is set on
         * every path.
         */
        private Builder addWithType(CSSElement.CSSKind cssKind, String cssClass, Type type) {

            CSSElement newElement = null;

            switch (type) {
                case CLASS:
                    newElement = CSSElement.createWithClass(cssKind.getName(), cssClass);
                    break;
                case PARSE_CLASSES:
                    newElement = CSSElement.createWithClassesToParse(cssKind.getName(), cssClass);
                    break;
            }

            elementChain.add(newElement);
            return this;
        }

        /**
         * Same as add but uses the PARSE_CLASSES factory, for a styleClass string handled by
         * createWithClassesToParse.
         */
        public Builder addMulti(CSSElement.CSSKind cssKind, String styleClass) {
            return this.addWithType(cssKind, styleClass, Type.PARSE_CLASSES);
        }

        public Builder add(CSSElement.CSSKind cssKind, String styleClass) {
            return this.addWithType(cssKind, styleClass, Type.CLASS);
        }

        public Builder addScreen(String screenClass) {
            return this.addWithType(CSSElement.CSSKind.SCREEN, screenClass, Type.CLASS);
        }

        public Builder addView(String viewClass) {
            return this.addWithType(CSSElement.CSSKind.VIEW, viewClass, Type.CLASS);
        }

        public Builder addViewMulti(String viewClass) {
            return this.addWithType(CSSElement.CSSKind.VIEW, viewClass, Type.PARSE_CLASSES);
        }

        public Builder addLabel(String labelClass) {
            return this.addWithType(CSSElement.CSSKind.LABEL, labelClass, Type.CLASS);
        }

        public Builder addImageView(String imageViewClass) {
            return this.addWithType(CSSElement.CSSKind.IMAGEVIEW, imageViewClass, Type.CLASS);
        }

        public Builder addButton(String buttonClass) {
            return this.addWithType(CSSElement.CSSKind.BUTTON, buttonClass, Type.CLASS);
        }

        /**
         * Appends a prebuilt element unchanged; a null argument is stored as-is.
         */
        public Builder addElement(CSSElement element) {

            elementChain.add(element);
            return this;
        }

        /**
         * Does nothing on an empty chain instead of throwing, so it pairs with an earlier add and
         * is also harmless when extra calls are made.
         */
        public Builder removeLast() {
            int size = elementChain.size();

            if (size > 0) {
                 elementChain.remove(size-1);
            }

            return this;
        }

        public Builder clear() {

            elementChain.clear();
            return this;
        }

        /**
         * Defaults to updating the style sheet's element style cache.
         */
        public CSSRules build(Context context) {

            return build(context, true);
        }

        /**
         * The chain list itself is passed, not a copy, so the style sheet sees later changes made
         * to this Builder.
         */
        public CSSRules build(Context context, boolean updateElementStyleCache) {

            return styleSheet.rulesForElementChain(context, elementChain, attrs, updateElementStyleCache);
        }
    }
}
