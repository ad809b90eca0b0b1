/*
 * Holds one announcement record filled from a JSON object by readJson, which copies each
 * recognised key through its setter and leaves fields at their constructor defaults when a key is
 * absent or JSON null. Dates pass through AppUtils.parseJsonDate, while the other values use the
 * org.json typed getters.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

public class Announcement extends BaseDataInfo {

	private Integer announcementId;
	private String title;
	private String announcementDescription;
	private boolean active;
	private Date startDate;
	private Date endDate;
	private boolean deleted;
	private String schemeName;
	
	/**
	 * Defaults keep every field non-null before readJson runs; both dates start at whatever
	 * AppUtils.getMinDate returns, so an announcement whose JSON lacks StartDate or EndDate keeps
	 * that value.
	 */
	public Announcement() {
		announcementId = 0;
		title = "";
		announcementDescription = "";
		active = false;
		startDate = AppUtils.getMinDate();
		endDate = AppUtils.getMinDate();
		deleted = false;
		schemeName = "";
	}

	public String getTitle() {
		return title;
	}
	
	public void setAnnouncementId(Integer announcementId) {
		this.announcementId = announcementId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Keys are matched case-sensitively and read in the order below. If a value cannot be
	 * converted, for example IsActive holding "maybe", getBoolean throws and the empty catch
	 * swallows it. SchemeName, StartDate and Title then keep their earlier values, while the
	 * fields already set stay changed.
	 */
	public void readJson(JSONObject source) {
		try {
			if (source.has("AnnouncementDescription") && !source.isNull("AnnouncementDescription")) 
				this.setAnnouncementDescription(source.getString("AnnouncementDescription"));
			
			if (source.has("AnnouncementID") && !source.isNull("AnnouncementID")) 
				this.setAnnouncementId(source.getInt("AnnouncementID"));
			
			if (source.has("Deleted") && !source.isNull("Deleted")) 
				this.setDeleted(source.getBoolean("Deleted"));
			
			if (source.has("EndDate") && !source.isNull("EndDate")) 
				this.setEndDate(AppUtils.parseJsonDate(source.getString("EndDate")));
			
			if (source.has("IsActive") && !source.isNull("IsActive")) 
				this.setActive(source.getBoolean("IsActive"));
			
			if (source.has("SchemeName") && !source.isNull("SchemeName")) 
				this.setSchemeName(source.getString("SchemeName"));
			
			if (source.has("StartDate") && !source.isNull("StartDate")) 
				this.setStartDate(AppUtils.parseJsonDate(source.getString("StartDate")));
			
			if (source.has("Title") && !source.isNull("Title")) 
				this.setTitle(source.getString("Title"));
				
		} catch (JSONException jex) {
		
		} 
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getAnnouncementDescription() {
		return announcementDescription;
	}

	public void setAnnouncementDescription(String announcementDescription) {
		this.announcementDescription = announcementDescription;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}
	
	
}
