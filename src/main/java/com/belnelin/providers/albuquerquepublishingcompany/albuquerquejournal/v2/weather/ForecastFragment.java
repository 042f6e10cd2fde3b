package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import android.graphics.drawable.Drawable;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A weather service's forecast screen (layout weather_forecast_fragment): the conditions now and a
 * row a coming day (or hour). The subclass loads its service's forecast and fills the screen from it.
 */
public abstract class ForecastFragment extends VerveWeatherFragment {

    private TextView textLocation;
    private ImageView imageCurrentIcon;
    private TextView textCurrentTemp;
    private TextView textCurrentWx;
    private TextView textCurrentDetails;
    private LinearLayout layoutRows;
    private TextView textMessage;

    /** True when the service's forecast is in memory. */
    protected abstract boolean hasCachedData();

    protected abstract void loadData(boolean forceRefresh);

    /** Fills the screen from the forecast in memory through showCurrent and addRow; false when there is none. */
    protected abstract boolean fillView();

    /** Called once the view is made, before it is first filled. */
    protected void onViewMade(View view) {
    }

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

        onViewMade(view);
        setOffsets(scrollableOffset);
        refreshView();
        refreshData(false);

        return view;
    }

    @Override
    protected void refreshData(boolean forceRefresh) {
        if (!hasCachedData()) {
            setContentShown(false);
        }
        loadData(forceRefresh);
    }

    @Override
    protected void refreshView() {
        // Nothing to fill before the view is made.
        if (textLocation == null) {
            return;
        }
        layoutRows.removeAllViews();
        if (fillView()) {
            textMessage.setVisibility(View.GONE);
        } else {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(R.string.weather_not_available);
        }
    }

    /**
     * The conditions now; details are the feels-like temperature, the humidity, the wind's direction
     * and its speed with unit.
     */
    protected void showCurrent(String location, Drawable icon, int temperature, String text,
                               int feelsLike, int humidity, String windDirection, String windSpeed) {
        showCurrent(location, icon, degrees(temperature), text, getString(R.string.weather_feels_like, degrees(feelsLike))
                + "\n" + getString(R.string.weather_humidity, String.valueOf(humidity))
                + "\n" + getString(R.string.weather_wind, windDirection, windSpeed));
    }

    /** The conditions now as texts; a null location leaves the place name as it is. */
    protected void showCurrent(String location, Drawable icon, String temperature, String text, String details) {
        if (location != null) {
            textLocation.setText(location);
        }
        imageCurrentIcon.setImageDrawable(icon);
        textCurrentTemp.setText(temperature);
        textCurrentWx.setText(text);
        textCurrentDetails.setText(details);
    }

    /** A row for the day of date (yyyy-MM-dd). */
    protected void addRow(String date, Drawable icon, int maximum, int minimum, int precipitation) {
        addRow(dayName(date), icon, getString(R.string.weather_high_low, degrees(maximum), degrees(minimum)),
                getString(R.string.weather_precipitation, String.valueOf(precipitation)));
    }

    protected void addRow(String label, Drawable icon, String temperature, String extra) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.weather_forecast_row, layoutRows, false);
        ((TextView) row.findViewById(R.id.textViewRowLabel)).setText(label);
        ((ImageView) row.findViewById(R.id.imageViewRowIcon)).setImageDrawable(icon);
        ((TextView) row.findViewById(R.id.textViewRowTemp)).setText(temperature);
        ((TextView) row.findViewById(R.id.textViewRowExtra)).setText(extra);
        layoutRows.addView(row);
    }

    private String degrees(int temperature) {
        // the string resource is named for AccuWeather but serves every service here
        return String.format(getString(R.string.accu_weather_temperature), temperature);
    }

    /**
     * "Wed" for 2026-12-16; the text as it is when it is no such date.
     */
    protected static String dayName(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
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
