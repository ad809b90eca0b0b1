/*
 * Holds one top-up fee option from a service response. populateFromJson fills the description,
 * charge text, fee code, help text, order and scheme code, and getters return the description and
 * charge text.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TopupFeeOption extends BaseDataInfo {
	private Integer displayOrder = 0;
	private Integer displayFeeCode = 0;
	private String description = "";
	private String displayTopupCharge = "";
	private String helpText = "";

	public TopupFeeOption(){
		super();
		
		displayOrder = 0;
		displayFeeCode = 0;
		description = "";
		displayTopupCharge = "";
		helpText = "";
		setSchemeCode("");
	}
	
	public String getDescription() {
		return description;
	}

	public void populateFromJson(JSONObject data){
		try {
				
			if (data.has("Description") && !data.isNull("Description")){
				description = data.getString("Description");
			}

			if (data.has("DisplayTopupCharge") && !data.isNull("DisplayTopupCharge")){
				displayTopupCharge = data.getString("DisplayTopupCharge");
			}

			// DisplayTopupCharge is kept as the service's text, while DisplayFeeCode is read as an
			// int.
			if (data.has("DisplayFeeCode") && !data.isNull("DisplayFeeCode")){
				displayFeeCode = data.getInt("DisplayFeeCode");
			}
			
			if (data.has("HelpText") && !data.isNull("HelpText")){
				helpText = data.getString("HelpText");
			}

			// The JSON key is "Order" although the field is displayOrder. If the key is renamed on
			// either side, this branch stops matching and displayOrder silently stays 0.
			if (data.has("Order") && !data.isNull("Order")){
				displayOrder = data.getInt("Order");
			}
			
			if (data.has("SchemeCode") && !data.isNull("SchemeCode")){
				setSchemeCode(data.getString("SchemeCode"));
			}
			
		} catch (JSONException e) {
		}
	}

	public String getDisplayTopupCharge() {
		return displayTopupCharge;
	}
}
