/*
 * Wraps only the scheme code held by BaseDataInfo, for requests that need nothing else.
 * buildPayload joins a one-element list and toJson writes a single SchemeCode key; both ignore the
 * operation.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class SchemeCodeData extends BaseDataInfo {

	@Override
	public String buildPayload(ServiceOperation operation){
		java.util.ArrayList<String> list = new java.util.ArrayList<String>(); 
		
		list.add(getSchemeCode().toString());
		
		return AppUtils.joinWithAmpersand(list);
	}
	
	public JSONObject toJson(ServiceOperation operation){
		JSONObject json = new JSONObject();
		try {
				json.put("SchemeCode", getSchemeCode());
					
		} catch (JSONException e) {}
		
		return json;
	}
}
