package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wsiweather;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.VerveWeatherFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The WSI forecast: the conditions now and the coming days, for the place last chosen in the
 * settings (else the WSI forecast block's place), in the units chosen there.
 */
public class WsiForecastFragment extends VerveWeatherFragment {

    private TextView textLocation;
    private ImageView imageCurrentIcon;
    private TextView textCurrentTemp;
    private TextView textCurrentWx;
    private TextView textCurrentDetails;
    private LinearLayout layoutRows;
    private TextView textMessage;

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onVCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.weather_forecast_fragment, container, false);
        progressContainer = view.findViewById(R.id.progressContainer);
        forecastScrollView = (ScrollView) view.findViewById(R.id.forecastScrollView);
        contentContainer = forecastScrollView;
        textLocation = (TextView) view.findViewById(R.id.textViewLocation);
        imageCurrentIcon = (ImageView) view.findViewById(R.id.imageViewCurrentIcon);
        textCurrentTemp = (TextView) view.findViewById(R.id.textViewCurrentTemp);
        textCurrentWx = (TextView) view.findViewById(R.id.textViewCurrentWx);
        textCurrentDetails = (TextView) view.findViewById(R.id.textViewCurrentDetails);
        layoutRows = (LinearLayout) view.findViewById(R.id.layoutForecastRows);
        textMessage = (TextView) view.findViewById(R.id.textViewMessage);

        setOffsets(scrollableOffset);
        refreshView();
        refreshData(false);

        return view;
    }

    @Override
    protected void refreshData(boolean forceRefresh) {
        if (VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData() == null) {
            setContentShown(false);
        }
        VerveApplication.getInstance().getCAPI().loadWsiWeatherData(forceRefresh, this);
    }

    @Override
    protected void refreshView() {
        // Nothing to fill before the view is made.
        if (textLocation == null) {
            return;
        }
        WsiForecast data = VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData();
        layoutRows.removeAllViews();
        if (data == null) {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(R.string.weather_not_available);
            return;
        }
        textMessage.setVisibility(View.GONE);

        // 0 - Fahrenheit and mph, anything else Celsius and km/h
        boolean fahrenheit = SettingsManager.getInstance().getWsiWeatherUnitsMode() == 0;

        StringBuilder location = new StringBuilder(data.getCityName());
        if (!TextUtils.isEmpty(data.getStateName())) {
            location.append(", ").append(data.getStateName());
        } else if (!TextUtils.isEmpty(data.getCountryCode())) {
            location.append(", ").append(data.getCountryCode());
        }
        textLocation.setText(location.toString());
        imageCurrentIcon.setImageDrawable(VerveUtils.getWsiWeatherIcon(data.getIconCode(), getActivity()));
        textCurrentTemp.setText(degrees(fahrenheit ? data.getTempF() : data.getTempC()));
        textCurrentWx.setText(data.getWeatherText());
        textCurrentDetails.setText(getString(R.string.weather_feels_like, degrees(fahrenheit ? data.getFeelsLikeF() : data.getFeelsLikeC()))
                + "\n" + getString(R.string.weather_humidity, String.valueOf(data.getHumidity()))
                + "\n" + getString(R.string.weather_wind, data.getWindDirection(), fahrenheit
                ? data.getWindSpeedMph() + " " + getString(R.string.wdt_mph)
                : data.getWindSpeedKph() + " " + getString(R.string.wdt_kph)));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (WsiForecast.DailyForecast day : data.getDailyForecasts()) {
            View row = inflater.inflate(R.layout.weather_forecast_row, layoutRows, false);
            ((TextView) row.findViewById(R.id.textViewRowLabel)).setText(dayName(day.getDate()));
            ((ImageView) row.findViewById(R.id.imageViewRowIcon)).setImageDrawable(
                    VerveUtils.getWsiWeatherIcon(day.getIconCode(), getActivity()));
            ((TextView) row.findViewById(R.id.textViewRowTemp)).setText(getString(R.string.weather_high_low,
                    degrees(fahrenheit ? day.getMaxTempF() : day.getMaxTempC()),
                    degrees(fahrenheit ? day.getMinTempF() : day.getMinTempC())));
            ((TextView) row.findViewById(R.id.textViewRowExtra)).setText(
                    getString(R.string.weather_precipitation, String.valueOf(day.getPrecipitationChance())));
            layoutRows.addView(row);
        }
    }

    private String degrees(int temperature) {
        // the string resource is named for AccuWeather but is also used for WSI
        return String.format(getString(R.string.accu_weather_temperature), temperature);
    }

    /**
     * "Wed" for 2026-12-16; the text as it is when it is no such date.
     */
    private static String dayName(String date) {
        try {
            return new SimpleDateFormat("EEE", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    @Override
    protected void setOffsets(int offsetY) {
        if (forecastScrollView != null) {
            forecastScrollView.setPadding(forecastScrollView.getPaddingLeft(), offsetY,
                    forecastScrollView.getPaddingRight(), forecastScrollView.getPaddingBottom());
        }
    }

    @Override
    public void refreshWeatherData() {
        refreshData(false);
    }

    @Override
    public void onWeatherDataReady() {
        if (isAdded() && getView() != null) {
            refreshView();
            setContentShown(true);
            if (getActivity() instanceof WeatherActivity) {
                ((WeatherActivity) getActivity()).refreshTitle();
            }
        }
    }

    @Override
    public void onWeatherDataFailed(Exception ex) {
        if (isAdded() && getView() != null) {
            refreshView();
            setContentShown(true);
        }
    }
}
