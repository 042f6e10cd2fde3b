/*
 * Compact header widget showing the current weather icon and temperature. At construction it picks
 * one provider from whichever display block exists first, checked in the order AccuWeather, WSI,
 * WDT, builds a 30dp icon and a temperature label, and draws from cached data. refreshWeatherIcon
 * starts that provider's load with this view as listener; success and failure both redraw from
 * cache, so a failed load still shows the last cached values. showWeatherScreen opens
 * WeatherActivity for any known provider.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather.AccuWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.CSSElement;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.ScalingMode;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssLinearLayout;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers.WDTUnitConvertBuilder;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model.WDTWeatherData;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather.WsiForecast;

public class WeatherIconView extends CssLinearLayout implements WeatherDataListener {

	// this view can handle one of these providers
	public enum WeatherProvider
	{
		/**
		 * Used when no weather block exists; the view hides itself and showWeatherScreen does
		 * nothing.
		 */
		UNKNOWN,
		ACCUWEATHER,
		WSI,
		WDT;
	}
	
	public WeatherIconView(Context context) {
		super(context);
		initialize();
	}
	
	public WeatherIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	/**
	 * Fixed once in initialize; later block changes do not switch it.
	 */
	private WeatherProvider provider;
	
	private CssImageView imgCurrentCondWeather;
	private CssTextView textCurrentCondTemperature;
	
	private void initialize() {
		
		// Order sets priority: with both AccuWeather and WDT blocks present, ACCUWEATHER wins.
		if (VerveApplication.getInstance().getCAPI().getAccuWeatherBlock() != null) {
			provider = WeatherProvider.ACCUWEATHER;
		}
		else if (VerveApplication.getInstance().getCAPI().getWsiForecastBlock() != null) {
			provider = WeatherProvider.WSI;
		}
		else if (VerveApplication.getInstance().getCAPI().getWDTForecastBlock() != null) {
			provider = WeatherProvider.WDT;
		}
		else {
			provider = WeatherProvider.UNKNOWN;
		}

		setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

		imgCurrentCondWeather = new CssImageView(getContext());
		imgCurrentCondWeather.setId(VerveUtils.generateViewId());
        imgCurrentCondWeather.setScalingMode(ScalingMode.FIT_CENTER);
        // The 30dp square is converted to pixels for the layout params.
        addView(imgCurrentCondWeather, new LinearLayout.LayoutParams(VerveUtils.pixFromDip(30, getContext()), VerveUtils.pixFromDip(30, getContext())));

		imgCurrentCondWeather.setElement(CSSElement.createWithClass("imageView", "weather-icon"));

		// if primary color is dark, temperature text will be white, otherwise black. this is to ensure that there is a contrast.
		boolean isPrimaryColorDark = VerveUtils.isColorDark(getResources().getColor(R.color.appv2_primary));

		textCurrentCondTemperature = new CssTextView(getContext());
		textCurrentCondTemperature.setId(VerveUtils.generateViewId());
        // 5dp of left padding separates the text from the icon.
        textCurrentCondTemperature.setPadding(VerveUtils.pixFromDip(5, getContext()), 0, 0, 0);
        textCurrentCondTemperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textCurrentCondTemperature.setTextColor(getResources().getColor(isPrimaryColorDark ? R.color.solid_white : R.color.solid_black));
        addView(textCurrentCondTemperature, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		textCurrentCondTemperature.setElement(CSSElement.createWithClass("label", "weather-temperature"));
		
		// The first draw reads cache only and hides the view when the cache is empty.
		refreshView();
	}

	public WeatherProvider getWeatherProvider() {
		return provider;
	}

	public void refreshWeatherIcon() {
		switch (provider) {
		case ACCUWEATHER:
			// The load result arrives through onWeatherDataReady or onWeatherDataFailed.
			VerveApplication.getInstance().getCAPI().loadAccuWeatherData(false, this);
			break;
		case WSI:
			VerveApplication.getInstance().getCAPI().loadWsiWeatherData(false, this);
			break;
		case WDT:
			VerveApplication.getInstance().getCAPI().loadWDTWeatherData(false, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Redraws without loading; WeatherActivity calls this after a WDT location change.
	 */
	public void refreshWeatherIconFromCache() {
		refreshView();
	}
	
	@Override
	public void onWeatherDataReady() {
		refreshView();
	}

	@Override
	public void onWeatherDataFailed(Exception ex) {
		// On failure the cache is redrawn, so the last data stays shown, or the view hides if none
		// exists.
		refreshView();
	}
	
	private void refreshView() {
		switch (provider) {
		case ACCUWEATHER:
			AccuWeatherData accuWeatherData = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData();
			if (accuWeatherData == null) {
				// Hidden until data is cached; a later redraw with data sets VISIBLE again.
				this.setVisibility(GONE);
				return;
			}
			
			imgCurrentCondWeather.setImageDrawable(
                    VerveUtils.getAccuWeatherSmallIcon(accuWeatherData.getCurrentCondWeatherIcon(), getContext()));

			textCurrentCondTemperature.setText(
                    String.format(getResources().getString(R.string.accu_weather_temperature),
                    accuWeatherData.getCurrentCondTemperature()));
			
			setVisibility(VISIBLE);
			
			break;
		case WSI:
			WsiForecast wsiWeatherData = VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData();
			if (wsiWeatherData == null) {
				this.setVisibility(GONE);
				return;
			}
			
			// 0 - degrees, measured in Fahrenheit, 1 - measured in Celsius
			int unitsMode = SettingsManager.getInstance().getWsiWeatherUnitsMode();
			
			// Any units mode other than 0 takes getTempC below, not only 1.
			imgCurrentCondWeather.setImageDrawable(
                    VerveUtils.getWsiWeatherIcon(wsiWeatherData.getIconCode(), getContext()));
			
			// the string resource is named for AccuWeather but is also used for WSI
			textCurrentCondTemperature.setText(
                    String.format(getResources().getString(R.string.accu_weather_temperature),
                    unitsMode == 0 ?  wsiWeatherData.getTempF() : wsiWeatherData.getTempC()));
			setVisibility(VISIBLE);
			
			break;
		case WDT:
			WDTWeatherData wdtWeatherData = VerveApplication.getInstance().getCAPI().getCachedWDTWeatherData();
			if (wdtWeatherData == null) {
				this.setVisibility(GONE);
				return;
			}
			
			int wdtunitsMode = SettingsManager.getInstance().getWDTWeatherUnitsMode();
			// The view is made visible only when the forecast, icon code and temperature are all
			// present and the code parses; otherwise visibility and content stay as they were, not
			// GONE.
			if (wdtWeatherData.getWdtCurrentForecast() != null) {
				String iconIdStr = wdtWeatherData.getWdtCurrentForecast().getIcon_code();
				if (!TextUtils.isEmpty(iconIdStr) && !WDTWeatherData.isEmpty(wdtWeatherData.getWdtCurrentForecast().getTemp())) {
					try {
						// A non-numeric code throws here and is only logged, leaving the previous
						// icon and text in place.
						int iconIdInt = Integer.parseInt(iconIdStr);
						imgCurrentCondWeather.setImageDrawable(
                                VerveUtils.getDefaultWdtWeatherIcon(iconIdInt, getContext()));
						textCurrentCondTemperature.setText(
                                WDTUnitConvertBuilder.toDegrees(getContext(), wdtWeatherData.getWdtCurrentForecast().getTemp(), wdtunitsMode));
						setVisibility(VISIBLE);
						
					} catch (NumberFormatException e) {
						Logger.logDebug("WeatherIconView - WDT weather icon cannot be shown.");						
					}
				}
			}
			
			break;
		default:
			// UNKNOWN hides the view.
			this.setVisibility(GONE);
			break;
		}
	}
	
	public void showWeatherScreen(Context context) {
		switch (provider) {
		case ACCUWEATHER:
		case WSI:
		case WDT:
            // A null url means the screen opens with no custom location.
            Intent intent = WeatherActivity.createIntent(provider, null, context);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	public CssImageView getWeatherImage() {
		return imgCurrentCondWeather;
	}
	
	public CssTextView getWeatherTemperature() {
		return textCurrentCondTemperature;
	}
}
