// Stand-in for the WSI weather SDK's unit conversions (com.wsi.android.framework.utils), computed
// with the standard factors.
package com.wsi.android.framework.utils;

public final class UnitsConvertor {

    private static final double KM_PER_MILE = 1.609344;
    private static final double MILLIBARS_PER_INCH_OF_MERCURY = 33.8639;

    private UnitsConvertor() {
    }

    /**
     * Unrounded, e.g. 75 °F gives 23.89 °C.
     */
    public static double convertFahrenheitToCelsius(int fahrenheit) {
        return (fahrenheit - 32) * 5.0 / 9.0;
    }

    /**
     * Rounded to whole km/h, e.g. 10 mph gives 16.
     */
    public static int convertMPHToKPH(int mph) {
        return (int) Math.round(mph * KM_PER_MILE);
    }

    /**
     * Rounded to whole millibars, e.g. 29.92 inHg gives 1013.
     */
    public static int convertInchesToMillibars(float inches) {
        return (int) Math.round(inches * MILLIBARS_PER_INCH_OF_MERCURY);
    }
}
