/*
 * Collects the parameters of a location search and writes them as a JSON object whose values are
 * all strings. Only distance, latitude and longitude have setters here; the unit, range and sort
 * fields are sent with their empty or zero defaults.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchRequest extends BaseDataInfo {
	
	private Integer distance = 0;
	private String distanceUnit = "";
	private String latitude = "";
	private String longitude = "";
	private Integer rangeCount = 0;
	private Integer rangeStart = 0;
	private String sortDirection = "";
	private String sortPrimary = "";

	public LocationSearchRequest() {
		this.distance = 0;
		this.distanceUnit = "";
		this.latitude = "";
		this.longitude = "";
		this.rangeCount = 0;
		this.rangeStart = 0;
		this.sortDirection = "";
		this.sortPrimary = "";
	}

	/**
	 * Integers go through "%d", so distance 5 is sent as "5"; coordinates are sent exactly as set.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("Distance", String.format("%d", this.distance));
			json.put("DistanceUnit", this.distanceUnit);
			json.put("Latitude", this.latitude);
			json.put("Longitude", this.longitude);
			json.put("RangeCount", String.format("%d", this.rangeCount));
			json.put("RangeStart", String.format("%d", this.rangeStart));
			json.put("SortDirection", this.sortDirection);
			json.put("SortPrimary", this.sortPrimary);
		} catch (JSONException ex) {
		}

		return json;
	}

	public void setDistance(Integer val) {
		this.distance = val;
	}

	public void setLatitude(String val) {
		this.latitude = val;
	}

	public void setLongitude(String val) {
		this.longitude = val;
	}
}
