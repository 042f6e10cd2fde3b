/*
 * Plain holder for one day's forecast. Its equality covers every field, so two entries match only
 * when the date, icon, both temperatures and pop are all the same.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.model;

public class WDTWeatherDataDaily {
    private String summary_date;
    private int max_temp;
    private int min_temp;
    private int pop;
    private String icon_code;
    public String getSummary_date() {
        return summary_date;
    }
    public void setSummary_date(String summary_date) {
        this.summary_date = summary_date;
    }
    public int getMax_temp() {
        return max_temp;
    }
    public void setMax_temp(int max_temp) {
        this.max_temp = max_temp;
    }
    public int getMin_temp() {
        return min_temp;
    }
    public void setMin_temp(int min_temp) {
        this.min_temp = min_temp;
    }
    public int getPop() {
        return pop;
    }
    public void setPop(int pop) {
        this.pop = pop;
    }
    public String getIcon_code() {
        return icon_code;
    }
    public void setIcon_code(String icon_code) {
        this.icon_code = icon_code;
    }
    @Override
    public boolean equals(Object another) {
        // The check uses isAssignableFrom, so an instance of a subclass is accepted as a candidate
        // and then compared field by field.
        if (another == null
                || !WDTWeatherDataDaily.class.isAssignableFrom(another
                .getClass())) {
            return false;
        }
        WDTWeatherDataDaily other = (WDTWeatherDataDaily) another;
        // String fields are compared null-safely, so two days that both have a null summary_date
        // can still be equal. Int fields must match exactly.
        return (this.summary_date == null ? other.summary_date == null
                : this.summary_date.equals(other.summary_date))
                && (this.icon_code == null ? other.icon_code == null : this.icon_code
                .equals(other.icon_code))
                && (this.max_temp == other.max_temp)
                && (this.min_temp == other.min_temp) && (this.pop == other.pop);
    }
}
