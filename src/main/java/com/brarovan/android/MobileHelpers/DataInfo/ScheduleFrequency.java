/*
 * Holds one schedule frequency choice from a service response. populateFromJson sets its detail
 * text, id and scheme code, and getters return the detail and id.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFrequency extends BaseDataInfo {

	private String scheduleFrequencyDetail = "";
	private Integer scheduleFrequencyId = 0;

	public String getScheduleFrequencyDetail() {
		return scheduleFrequencyDetail;
	}

	/**
	 * With no constructor, the fields start at their initialisers, "" and 0. They keep those
	 * values when a key is missing or null, or after a JSONException stops parsing.
	 */
	public void populateFromJson(JSONObject data){
		try {
				
			if (data.has("ScheduleFrequencyDetail") && !data.isNull("ScheduleFrequencyDetail")){
				scheduleFrequencyDetail = data.getString("ScheduleFrequencyDetail");
			}

			if (data.has("ScheduleFrequencyID") && !data.isNull("ScheduleFrequencyID")){
				scheduleFrequencyId = data.getInt("ScheduleFrequencyID");
			}
		
			if (data.has("SchemeCode") && !data.isNull("SchemeCode")){
				setSchemeCode(data.getString("SchemeCode"));
			}
			
		} catch (JSONException e) {
		}
	}

	public Integer getScheduleFrequencyId() {
		return scheduleFrequencyId;
	}
}
