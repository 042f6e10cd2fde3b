/*
 * Plain holder for current conditions. Each field is set separately through its setter. Until a
 * setter runs, int and double fields read as 0 and string fields read as null, so an unset value
 * looks the same as a real zero. Callers that need to tell them apart compare values with
 * WDTWeatherData.isEmpty.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model;

public class WDTWeatherDataCurrent {
    private int temp;
    private int rh;
    private String wnd_dir;
    private int wnd_spd;
    private String wx;
    private int apperent_temp;
    private String icon_code;
    private int dewp;
    /**
     * Stored as a double, unlike the other numeric readings, which are whole numbers.
     */
    private double sfc_press;
    private String sunrise;
    private String sunset;
    public int getTemp() {
        return temp;
    }
    public void setTemp(int temp) {
        this.temp = temp;
    }
    public int getRh() {
        return rh;
    }
    public void setRh(int rh) {
        this.rh = rh;
    }
    public String getWnd_dir() {
        return wnd_dir;
    }
    public void setWnd_dir(String wnd_dir) {
        this.wnd_dir = wnd_dir;
    }
    public int getWnd_spd() {
        return wnd_spd;
    }
    public void setWnd_spd(int wnd_spd) {
        this.wnd_spd = wnd_spd;
    }
    public String getWx() {
        return wx;
    }
    public void setWx(String wx) {
        this.wx = wx;
    }
    public String getIcon_code() {
        return icon_code;
    }
    public void setIcon_code(String icon_code) {
        this.icon_code = icon_code;
    }
    /**
     * The getter and setter for this field are spelled differently: the value is read with
     * getApparent_temp and written with setApperent_temp.
     */
    public int getApparent_temp() {
        return apperent_temp;
    }
    public void setApperent_temp(int apperent_temp) {
        this.apperent_temp = apperent_temp;
    }
    public int getDewp() {
        return dewp;
    }
    public void setDewp(int dewp) {
        this.dewp = dewp;
    }
    public double getSfc_press() {
        return sfc_press;
    }
    public void setSfc_press(double sfc_press) {
        this.sfc_press = sfc_press;
    }
    public String getSunrise() {
        return sunrise;
    }
    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }
    public String getSunset() {
        return sunset;
    }
    public void setSunset(String sunset) {
        this.sunset = sunset;
    }
}
