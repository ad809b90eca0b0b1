/*
 * Describes one item placed in an area of a mobile page, with its id, a name and a display name,
 * the area's id and name, a display order and a position. populateFromJson fills it from a service
 * response through the setters. Getters expose the id, display name, area id and position.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilePageAreaItem extends BaseDataInfo {
	private Integer mobilePageAreaItemId = 0;
	private String pageAreaItemName = "";
	private String pageAreaItemDisplayName = "";
	private Integer pageAreaId = 0;
	private String pageArea = "";
	private Integer displayOrder = 0;
	private Integer position = 0;

	public MobilePageAreaItem(){
		super();
		
		mobilePageAreaItemId = 0;
		pageAreaItemName = "";
		pageAreaItemDisplayName = "";
		pageAreaId = 0;
		pageArea = "";
		displayOrder = 0;
		position = 0;
	}
	
	public Integer getMobilePageAreaItemId() {
		return mobilePageAreaItemId;
	}

	public void setMobilePageAreaItemId(Integer value) {
		mobilePageAreaItemId = value;
	}

	public void setPageAreaItemName(String value) {
		pageAreaItemName = value;
	}

	/**
	 * Seven keys are read, each only when present and not JSON null, so missing entries keep the
	 * constructor's 0 or "". The id keys end in "ID" (MobilePageAreaItemID, PageAreaID), while
	 * DisplayOrder and Position do not, and a key spelled differently is silently ignored. Numeric
	 * keys use getInt, which accepts numbers or numeric strings. Anything else throws
	 * JSONException, which is swallowed and skips the keys after it.
	 */
	public void populateFromJson(JSONObject data){
		try {
				
			if (data.has("MobilePageAreaItemID") && !data.isNull("MobilePageAreaItemID")){
				setMobilePageAreaItemId(data.getInt("MobilePageAreaItemID"));
			}

			if (data.has("PageAreaItemName") && !data.isNull("PageAreaItemName")){
				setPageAreaItemName(data.getString("PageAreaItemName"));
			}

			if (data.has("PageAreaItemDisplayName") && !data.isNull("PageAreaItemDisplayName")){
				setPageAreaItemDisplayName(data.getString("PageAreaItemDisplayName"));
			}
			
			if (data.has("PageAreaID") && !data.isNull("PageAreaID")){
				setPageAreaId(data.getInt("PageAreaID"));
			}

			if (data.has("PageArea") && !data.isNull("PageArea")){
				setPageArea(data.getString("PageArea"));
			}
			
			if (data.has("DisplayOrder") && !data.isNull("DisplayOrder")){
				setDisplayOrder(data.getInt("DisplayOrder"));
			}
					
			if (data.has("Position") && !data.isNull("Position")){
				setPosition(data.getInt("Position"));
			}
		} catch (JSONException e) {
		}
	}

	public String getPageAreaItemDisplayName() {
		return pageAreaItemDisplayName;
	}

	public void setPageAreaId(Integer pageAreaId) {
		this.pageAreaId = pageAreaId;
	}

	public void setPageAreaItemDisplayName(String pageAreaItemDisplayName) {
		this.pageAreaItemDisplayName = pageAreaItemDisplayName;
	}

	public Integer getPageAreaId() {
		return pageAreaId;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setPageArea(String pageArea) {
		this.pageArea = pageArea;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

}
