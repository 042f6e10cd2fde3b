package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers;

import android.content.Context;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.wsi.android.framework.utils.UnitsConvertor;

/**
 * A helper class for creation of temperature, speed and atmospheric pressure
 * metric units.
 */
public class WDTUnitConvertBuilder {
    /** Space character. */
    private static final String SPACE = " ";
    /**
     * Builds a string with metric degrees unit. Depending on the specified
     * unit, it returns the degrees in Fahrenheit or Celsius.
     *
     * @param context the context to use for accessing string resources
     * @param tempFahrenh the temperature in degrees
     * @param metric the unit to which the degrees need to be built into
     * @return metric degrees in Fahrenheit or Celsius
     */
    public static String toDegrees(Context context, int tempFahrenh,
                                   int metric) {
        StringBuilder tempUnits = new StringBuilder();
        // A metric value of 0 selects imperial units; any other value selects metric.
        if (metric == 0) {
            // No space between the number and the degree string, unlike speed and pressure.
            tempUnits.append(String.valueOf(tempFahrenh));
            tempUnits.append(
                    context.getResources()
                            .getString(R.string.wdt_degrees));
        } else {
            // The converted value is rounded to the nearest whole degree, e.g. a result of 23.9 is
            // shown as 24.
            int tempCelsius =
                    (int) Math.round(UnitsConvertor
                            .convertFahrenheitToCelsius(tempFahrenh));
            tempUnits.append(String.valueOf(tempCelsius));
            tempUnits.append(
                    context.getResources()
                            .getString(R.string.wdt_degrees));
        }
        return tempUnits.toString();
    }
    /**
     * Builds a string with the metric units of speed. Depending on the
     * specified unit, it returns miles/hour or km/h.
     *
     * @param context the context to use for accessing string resources
     * @param mph the speed to build in miles/hour
     * @param metric the unit to which the speed need to be built into
     * @return metric speed in miles/hour or km/h
     */
    public static String toSpeed(Context context, int mph,
                                 int metric) {
        StringBuilder tempUnits = new StringBuilder();
        if (metric == 0) {
            tempUnits.append(String.valueOf(mph));
            tempUnits.append(SPACE);
            tempUnits.append(
                    context.getResources()
                            .getString(R.string.wdt_mph));
        } else {
            // The convertor returns an int, so any rounding of km/h happens there.
            int kph = UnitsConvertor.convertMPHToKPH(mph);
            tempUnits.append(String.valueOf(kph));
            tempUnits.append(SPACE);
            tempUnits.append(
                    context.getResources()
                            .getString(R.string.wdt_kph));
        }
        return tempUnits.toString();
    }
    /**
     * Builds a string with the metric units of pressure. Depending on the
     * specified unit, it returns inches or millibar.
     *
     * @param context the context to use for accessing string resources
     * @param pressureInches the pressure specified in inches
     * @param metric the unit to which the pressure need to be built into
     * @return metric pressure in inches or millibar
     */
    public static String toPressure(Context context, double pressureInches,
                                    int metric) {
        StringBuilder tempUnits = new StringBuilder();
        if (metric == 0) {
            // The inches value is appended as a raw double with no rounding, e.g. 29.92 gives
            // "29.92" and 30 gives "30.0".
            tempUnits.append(pressureInches);
            tempUnits.append(SPACE);
            tempUnits.append(
                    context.getResources()
                            .getString(R.string.wdt_in));
        } else {
            // Narrowed to float before conversion; the millibar result is a whole number.
            int pressureMillibars =
                    UnitsConvertor
                            .convertInchesToMillibars((float) pressureInches);
            tempUnits.append(pressureMillibars);
            tempUnits.append(SPACE);
            tempUnits.append(
                    context.getResources()
                            .getString(R.string.wdt_mbar));
        }
        return tempUnits.toString();
    }
}
