package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.accuweather;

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
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.VerveWeatherFragment;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather.WeatherActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The AccuWeather forecast: the conditions now and the coming days, for the place chosen in the
 * settings (else the AccuWeather block's place), in the units chosen there.
 */
public class AccuWeatherFragment extends VerveWeatherFragment {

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
        if (VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData() == null) {
            setContentShown(false);
        }
        VerveApplication.getInstance().getCAPI().loadAccuWeatherData(forceRefresh, this);
    }

    @Override
    protected void refreshView() {
        // Nothing to fill before the view is made.
        if (textLocation == null) {
            return;
        }
        AccuWeatherData data = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData();
        layoutRows.removeAllViews();
        if (data == null) {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(R.string.weather_not_available);
            return;
        }
        textMessage.setVisibility(View.GONE);

        StringBuilder location = new StringBuilder(data.getLocalCity());
        String area = "US".equals(data.getLocalCountryCode()) ? data.getLocalAdminArea() : data.getLocalCountryCode();
        if (!TextUtils.isEmpty(area)) {
            location.append(", ").append(area);
        }
        textLocation.setText(location.toString());
        imageCurrentIcon.setImageDrawable(VerveUtils.getAccuWeatherSmallIcon(data.getCurrentCondWeatherIcon(), getActivity()));
        textCurrentTemp.setText(degrees(data.getCurrentCondTemperature()));
        textCurrentWx.setText(data.getCurrentCondText());

        String speedUnit = getString(AccuWeatherData.isImperial() ? R.string.wdt_mph : R.string.wdt_kph);
        textCurrentDetails.setText(getString(R.string.weather_feels_like, degrees(data.getCurrentCondRealFeel()))
                + "\n" + getString(R.string.weather_humidity, String.valueOf(data.getCurrentCondHumidity()))
                + "\n" + getString(R.string.weather_wind, data.getCurrentCondWindDirection(),
                data.getCurrentCondWindSpeed() + " " + speedUnit));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (AccuWeatherData.DailyForecast day : data.getDailyForecasts()) {
            View row = inflater.inflate(R.layout.weather_forecast_row, layoutRows, false);
            ((TextView) row.findViewById(R.id.textViewRowLabel)).setText(dayName(day.getDate()));
            ((ImageView) row.findViewById(R.id.imageViewRowIcon)).setImageDrawable(
                    VerveUtils.getAccuWeatherSmallIcon(day.getIcon(), getActivity()));
            ((TextView) row.findViewById(R.id.textViewRowTemp)).setText(getString(R.string.weather_high_low,
                    degrees(day.getMaximumTemperature()), degrees(day.getMinimumTemperature())));
            ((TextView) row.findViewById(R.id.textViewRowExtra)).setText(
                    getString(R.string.weather_precipitation, String.valueOf(day.getPrecipitationProbability())));
            layoutRows.addView(row);
        }
    }

    private String degrees(int temperature) {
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
