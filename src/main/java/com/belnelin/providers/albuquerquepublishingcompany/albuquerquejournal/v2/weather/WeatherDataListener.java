/*
 * Callback pair signalling that a weather load finished or failed.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

public interface WeatherDataListener {	
	void onWeatherDataReady();
	void onWeatherDataFailed(Exception ex);
}
