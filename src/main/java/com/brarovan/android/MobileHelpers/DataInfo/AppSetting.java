/*
 * Holds one application setting read from a service response. populateFromJson copies
 * SettingValue, SchemeCode, LanguageId and SettingId onto the object, and the getters read them
 * back.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting extends BaseDataInfo {

	public int languageId = 0;
	public int settingId = 0;
	public String settingValue = "";

	public AppSetting(){
		super();
		
		languageId = 0;
		settingId = 0;
		settingValue = "";
	}
	
	public String getSettingValue() {
		return settingValue;
	}

	public void setSettingId(int value) {
		settingId = value;
	}

	public void setSettingValue(String value) {
		settingValue = value;
	}

	/**
	 * A key that is absent or JSON null leaves its field at the current value, so a fresh object
	 * keeps 0 or "". getInt also accepts a numeric string such as "3". A non-numeric value raises
	 * JSONException, which is swallowed, and the remaining keys are not read.
	 */
	public void populateFromJson(JSONObject data){
		try {
			if (data.has("SettingValue") && !data.isNull("SettingValue")){
				setSettingValue(data.getString("SettingValue"));
			}
			
			if (data.has("SchemeCode") && !data.isNull("SchemeCode")){
				setSchemeCode(data.getString("SchemeCode"));
			}
			
			if (data.has("LanguageId") && !data.isNull("LanguageId")){
				setLanguageId(data.getInt("LanguageId"));
			}
			
			if (data.has("SettingId") && !data.isNull("SettingId")){
				setSettingId(data.getInt("SettingId"));
			}
			
		} catch (JSONException e) {
		}
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}
	
}
