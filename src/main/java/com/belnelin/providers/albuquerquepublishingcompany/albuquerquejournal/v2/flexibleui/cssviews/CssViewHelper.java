package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.StaticTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSRules;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.FontHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.FontStyle;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.LayoutOrigin;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.ScalingMode;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.Size;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.TextDecoration;
import com.garrotor.capi.DisplayBlock;

import java.util.HashMap;

/**
 * Helper class used for css views
 */
public class CssViewHelper {

	// Static created instance of font helper used for creating custom fonts
	@Nullable
	private static FontHelper fontHelper;

	/**
	 * Returns null when block is null. The name and type values are stored as the block returns
	 * them, even if null.
	 */
	@Nullable
	public static HashMap<String, String> createCSSAttributes(DisplayBlock block) {
		HashMap<String, String> cssParams = null;
		if (block != null) {
			cssParams = new HashMap<String, String>();
			cssParams.put("contentType", block.getType());
			cssParams.put("name", block.getName());
		}
		return cssParams;
	}

	@Nullable
	public static HashMap<String, String> createCSSAttributes(String name, String type, String menuCategory) {
		HashMap<String, String> cssParams = null;
		// The map is null unless a name or a type is given. A menu category alone never creates a
		// map.
		if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(type)) {
			cssParams = new HashMap<String, String>();
			if (!TextUtils.isEmpty(name)) {
				cssParams.put("name", name);
			}
			if (!TextUtils.isEmpty(type)) {
				cssParams.put("contentType", type);
			}
			if (!TextUtils.isEmpty(menuCategory)) {
				cssParams.put("menuSelectedCategory", menuCategory);
			}
		}
		return cssParams;
	}

	/**
	 * Method creates {@link CSSElement} object
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @return {@link CSSElement} CSSElement object
	 */
	public static CSSElement createCssElement(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CssProperties);
		String name = null;
		String style = null;
		try {
			// If the name attribute is missing, trim() throws, the exception is caught and both
			// values stay null. If only the style is missing, name is kept and style stays null.
			name = a.getString(R.styleable.CssProperties_cssElement).trim();
			style = a.getString(R.styleable.CssProperties_cssClass).trim();
		} catch (Exception e) {
		} finally {
			// Recycled in finally so the TypedArray is released even when reading fails.
			a.recycle();
		}
		return CSSElement.createWithClassesToParse(name, style);
	}

	/**
	 * Method used for applying CSS rules specific for CssImageButton View class
	 * @param view Child of CssImageButton
	 * @param rules Defined CSS rules
	 */
	static void applyImageButtonRules(CssImageButtonInternal view, @Nullable CSSRules rules) {
		if (rules != null) {
			// Image rules are applied first, and then the background color becomes a
			// ColorDrawable.
			applyImageViewRules(view, rules);
			Integer color = rules.getBackgroundColor();
			if (color != null) {
				setBackgroundDrawable(view, new ColorDrawable(color));
			}
		}
	}

	/**
	 * Method used for applying CSS rules specific for CssImageView View class
	 * @param view Child of CssScaleTypeImageView
	 * @param rules Defined CSS rules
	 */
	static void applyImageViewRules(CssScaleTypeImageView view, @Nullable CSSRules rules) {
		if (rules != null) {
			String name = rules.getBackgroundImage();
			if (!TextUtils.isEmpty(name)) {
				// If no drawable has that name, the current image is kept.
				Drawable drawable = getImageDrawable(view.getContext(), name);
				if (drawable != null) {
					view.setImageDrawable(drawable);
				}
			}
			ScalingMode scalingMode = rules.getScalingMode();
			if (scalingMode != null) {
				view.setScalingMode(scalingMode);
			}
			Integer color = rules.getTintColor();
			applyImageTint(view, color);

		}
	}

	/**
	 * Method used for applying CSS rules specific for View class
	 * @param view Child of View
	 * @param rules Defined CSS rules
	 */
	static void applyViewRules(View view, @Nullable CSSRules rules) {
		if (rules != null) {
			Integer color = rules.getBackgroundColor();
			if (color != null) {
				view.setBackgroundColor(color);
			}
			String name = rules.getBackgroundImage();
			if (!TextUtils.isEmpty(name)) {
				final Drawable drawable = getViewBackgroundDrawable (view.getContext (), name, rules.getScalingMode());
				if (drawable != null) {
					// setBackground() exists only from Jelly Bean; older releases need
					// setBackgroundDrawable().
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						view.setBackground(drawable);
					} else {
						view.setBackgroundDrawable(drawable);
					}
				}
			}
		}
	}

	/**
	 * Method used for applying CSS rules specific for TextView class
	 * @param textView Child of TextView
	 * @param rules Defined CSS rules
	 */
	static void applyTextViewRules(TextView textView, @Nullable CSSRules rules) {
		if (rules != null) {
			Integer color = rules.getColor();
			if (color != null) {
				textView.setTextColor(color);
			}

			Float fontSize = rules.getFontSize();
			if (fontSize != null) {
				// The CSS font size is read as dip, so the view scales it to pixels for the screen
				// density.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize.floatValue());
			}

			TextDecoration textDecoration = rules.getTextDecoration();
			if (textDecoration != null) {
				// Only an underline decoration sets the flag. Any other decoration, or none,
				// clears it, so an earlier underline never survives.
				if (textDecoration.getValue() == Paint.UNDERLINE_TEXT_FLAG) {
					textView.setPaintFlags(textView.getPaintFlags() | textDecoration.getValue());
				} else {
					textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
				}
			} else {
				textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
			}

			Typeface typeface = null;

			String font = rules.getFont();
			// A named font takes precedence over a font family. If neither is given, the current
			// typeface is kept.
			if (!TextUtils.isEmpty(font)) {

				// If current static field used for font helper is null then create it
				if (fontHelper == null) {
					// Created on first use and shared by all views through this static field.
					fontHelper = new FontHelper();
				}

				typeface = fontHelper.createFont(font, textView.getContext());
			} else {
				String fontFamily = rules.getFontFamily();
				if (!TextUtils.isEmpty(fontFamily)) {
					typeface = Typeface.create(fontFamily, Typeface.NORMAL);
				}
			}

			if (typeface != null) {
				textView.setTypeface(typeface);
			}

			FontStyle fontStyle = rules.getFontStyle();
			if (fontStyle != null) {
				textView.setTypeface(textView.getTypeface(), fontStyle.getValue());
			}
		}
	}

	/**
	 * Method used for applying CSS rules to given view visibility
	 * @param view Given view
	 * @param rules Defined CSS rules
	 */
	static void applyVisibilityRules(View view, @Nullable CSSRules rules) {
		// Acts only when a display rule exists and the view implements CssViewImpl. Other views
		// keep their visibility.
		if (rules != null && rules.getDisplay() != null && view instanceof CssViewImpl) {
			((CssViewImpl) view).setVisibilityLock(false);
			// The view is unlocked for this one change and relocked afterwards, so later
			// setVisibility() calls are ignored until something unlocks it.
			setVisibility(view, rules);
			((CssViewImpl) view).setVisibilityLock(true);
		}
	}

	/**
	 * Set indeterminate drawable color with given value (if value for color is not null)
	 * @param progressBar Progressbar
	 * @param rules Defined CSS rules
	 */
	static void applyProgressBarColor(CssProgressBar progressBar, CSSRules rules) {
		if (rules != null) {
			Integer color = rules.getTintColor();
			if (color != null) {
				// SRC_IN keeps the drawable's shape and replaces its pixels with the tint color.
				progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}		
	}

	/**
	 * Method used for static types of text view
	 * @param view Given static text view
	 * @param rules Defined CSS rules
     */
	public static void applyStaticTextViewRules(StaticTextView view, CSSRules rules) {
		if (rules != null) {
			Integer color = rules.getColor();
			if (color != null) {
				view.setTextColor(color);
			}

			Float fontSize = rules.getFontSize();
			if (fontSize != null) {
				// intValue() truncates, so 14.7 becomes 14 dip before the conversion to pixels.
				view.setTextSize(VerveUtils.pixFromDip(fontSize.intValue(), view.getContext()));
			}

			TextDecoration textDecoration = rules.getTextDecoration();
			if (textDecoration != null) {
				// As with TextView rules, anything other than underline turns underlining off.
				view.setUnderlined(textDecoration.getValue() == Paint.UNDERLINE_TEXT_FLAG);
			} else {
				view.setUnderlined(false);
			}

			Typeface typeface = null;

			String font = rules.getFont();
			if (!TextUtils.isEmpty(font)) {

				// If current static field used for font helper is null then create it
				if (fontHelper == null) {
					fontHelper = new FontHelper();
				}

				typeface = fontHelper.createFont(font, view.getContext());
			} else {
				String fontFamily = rules.getFontFamily();
				if (!TextUtils.isEmpty(fontFamily)) {
					typeface = Typeface.create(fontFamily, Typeface.NORMAL);
				}
			}

			if (typeface != null) {
				view.setCustomTypeface(typeface);
			}

			FontStyle fontStyle = rules.getFontStyle();
			if (fontStyle != null) {
				// The style is applied on top of the chosen typeface. With no typeface, the
				// default family is used in that style.
				typeface = Typeface.create(typeface, fontStyle.getValue());
				view.setCustomTypeface(typeface);
			}
		}
	}

	public static void setOverlayGravityAndSize(Context context, CSSRules.Builder builder, ViewStub imageOverlayIcon, String category) {
		if (imageOverlayIcon != null) {
			CSSRules cssRules;
			// The image-view entry is pushed for this lookup and popped by removeLast(), so the
			// builder ends unchanged.
			builder.addImageView(category);
			cssRules = builder.build(context);
			if (cssRules != null) {
				FrameLayout.LayoutParams frameParams = null;
				LayoutOrigin layoutOrigin = cssRules.getOrigin();
				if (layoutOrigin != null) {
					int cssGravity = layoutOrigin.getGravity();
					// Layout params are fetched only once some rule needs them. They are cast to
					// FrameLayout params, so the stub must sit in a FrameLayout.
					frameParams = (FrameLayout.LayoutParams) imageOverlayIcon.getLayoutParams();
					frameParams.gravity = cssGravity;
				}
				Point offset = cssRules.getOffset();
				if (offset != null) {
					if (frameParams == null) {
						frameParams = (FrameLayout.LayoutParams) imageOverlayIcon.getLayoutParams();
					}
					int left = VerveUtils.pixFromDip(offset.x, imageOverlayIcon.getContext());
					int top = VerveUtils.pixFromDip(offset.y, imageOverlayIcon.getContext());

					// The offset is mirrored: offset (4, 8) dip gives left/right margins of 4 dip
					// and top/bottom margins of 8 dip, in pixels.
					frameParams.setMargins(left, top, left, top);
				}
				Size size = cssRules.getSize();
				if (size != null) {
					if (frameParams == null) {
						frameParams = (FrameLayout.LayoutParams) imageOverlayIcon.getLayoutParams();
					}
					frameParams.width = VerveUtils.pixFromDip(size.getWidth(), imageOverlayIcon.getContext());
					frameParams.height = VerveUtils.pixFromDip(size.getHeight(), imageOverlayIcon.getContext());
				}
				if (frameParams != null) {
					// Reassigned only when a rule changed them, so the layout is requested only
					// then.
					imageOverlayIcon.setLayoutParams(frameParams);
				}
			}
			builder.removeLast();
		}
	}

	/**
	 * Set view background image according to OS API version
	 * @param view Given view
	 * @param drawable Source drawable
	 */
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	/**
	 * Set default scale type for given image view
	 * @param fitCenter True to fit the image in the center, false to crop it to the view bounds
	 * @param imageView Given image view
	 */
	public static void setImageDefaultScaleType(boolean fitCenter, CssImageView imageView) {
		if (fitCenter) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	/**
	 * Method retuns static instance of font helper
	 * @return FontHelper font helper
	 */
	public static FontHelper getFontHelper() {
		return fontHelper;
	}

	/**
	 * Set font helper
	 * @param fontHelperIn Instance of FontHelper class
	 */
	public static void setFontHelper(FontHelper fontHelperIn) {
		fontHelper = fontHelperIn;
	}

	/**
	 * Get background drawable built from drawable resource with given name
	 * @param context The application context
	 * @param name Name of drawable from CSS style
	 * @param scalingMode Image scaling mode
	 * @return Drawable
	 */
	@Nullable
	private static Drawable getViewBackgroundDrawable(Context context, String name, ScalingMode scalingMode) {
		String imageTag;
		int index = name.indexOf(".");
		if (index > 0) {
			imageTag = name.substring(0, index);
		} else {
			imageTag = name;
		}
		Resources resources = context.getResources();
		final int resourceId = resources.getIdentifier(imageTag, "drawable", context.getPackageName());
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), resourceId);
		// No bitmap when no drawable has that name (id 0) or the drawable is not a bitmap.
		if (image == null) {
			return null;
		}
		// The bitmap is decoded from the resource id, and BackgroundBitmapDrawable applies the
		// scaling mode.
		return new BackgroundBitmapDrawable(resources, image, scalingMode);
	}

	/**
	 * Method returns drawable resource with given name
	 * @param context Application context
	 * @param name Name of drawable from CSS style
	 * @return Drawable
	 */
	@Nullable
	private static Drawable getImageDrawable(Context context, String name) {
		String imageTag;
		int index = name.indexOf(".");
		// Only the part before the first dot is used, so "logo.png" becomes "logo". A name
		// starting with a dot is kept whole.
		if (index > 0) {
			imageTag = name.substring(0, index);
		} else {
			imageTag = name;
		}
		Drawable result = null;
		Resources resources = context.getResources();
		final int resourceId = resources.getIdentifier(imageTag, "drawable", context.getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Id 0 means no drawable with that name exists, and null is returned.
			if (resourceId != 0) {
				// Theme-aware lookup, available from Lollipop.
				result = resources.getDrawable(resourceId, context.getTheme());
			}
		} else {
			if (resourceId != 0) {
				result = resources.getDrawable(resourceId);
			}
		}
		return result;
	}

	/**
	 * Apply image tint color to given image view
	 * @param view Given image view
	 * @param color Tint color
	 */
	private static void applyImageTint(ImageView view, Integer color) {
		if (color != null) {
			// SRC_ATOP tints only where the image already has pixels.
			view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Set view visibility for given value
	 * @param view Given value
	 * @param rules Defined CSS rules
	 */
	private static void setVisibility(View view, CSSRules rules) {
		if (rules.getDisplay().isDisplayNone()) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}


}
