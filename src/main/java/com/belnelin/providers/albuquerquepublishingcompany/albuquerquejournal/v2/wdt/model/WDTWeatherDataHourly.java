/*
 * Plain holder for one hourly forecast slot. It keeps a display time string, temperature, wind
 * speed and direction, icon code and a UTC epoch value. Equality requires every one of these
 * fields to match.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model;

public class WDTWeatherDataHourly {
    private String shorttime;
    private int temp;
    private int wnd_spd;
    private String wnd_dir;
    private String icon_code;
    private long epochUTC;
    public String getShorttime() {
        return shorttime;
    }
    public void setShorttime(String shorttime) {
        this.shorttime = shorttime;
    }
    public int getTemp() {
        return temp;
    }
    public void setTemp(int temp) {
        this.temp = temp;
    }
    public int getWnd_spd() {
        return wnd_spd;
    }
    public void setWnd_spd(int wnd_spd) {
        this.wnd_spd = wnd_spd;
    }
    public String getWnd_dir() {
        return wnd_dir;
    }
    public void setWnd_dir(String wnd_dir) {
        this.wnd_dir = wnd_dir;
    }
    public String getIcon_code() {
        return icon_code;
    }
    public void setIcon_code(String icon_code) {
        this.icon_code = icon_code;
    }
    public long getEpochUTC() {
        return epochUTC;
    }
    public void setEpochUTC(long epochUTC) {
        this.epochUTC = epochUTC;
    }
    @Override
    public boolean equals(Object another) {
        // A null or unrelated object is never equal. A subclass instance passes this check and
        // goes on to the field comparison.
        if (another == null
                || !WDTWeatherDataHourly.class.isAssignableFrom(another
                .getClass())) {
            return false;
        }
        WDTWeatherDataHourly other = (WDTWeatherDataHourly) another;
        // Strings are compared null-safely, so both null counts as a match. Two entries with the
        // same shorttime but different epochUTC values are still unequal.
        return (this.shorttime == null ? other.shorttime == null
                : this.shorttime.equals(other.shorttime))
                && (this.icon_code == null ? other.icon_code == null
                        : this.icon_code.equals(other.icon_code))
                && (this.wnd_dir == null ? other.wnd_dir == null
                        : this.wnd_dir.equals(other.wnd_dir))
                && (this.temp == other.temp)
                && (this.wnd_spd == other.wnd_spd && this.epochUTC == other.epochUTC);
    }
}
