/*
 * Holds an untyped payload with its last update time; both are set only in the constructor and
 * read through getters.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.weather;

import java.util.Date;

public class WeatherData {
	private Date lastUpdate;
	private Object data;
	
	public WeatherData(Date lastUpdate, Object data) {
		this.lastUpdate = lastUpdate;
		this.data = data;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public Object getData() {
		return data;
	}	
}
