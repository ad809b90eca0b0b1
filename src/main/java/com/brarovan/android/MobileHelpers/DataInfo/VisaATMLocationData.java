/*
 * Holds one ATM location read from JSON and lets it pass between Android components as a
 * Parcelable. parseJson fills five of the six text fields, and extra is set only through setExtra.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * is what the platform calls to rebuild instances.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VisaATMLocationData extends BaseDataInfo implements Parcelable {

	private String address = "";
	private String latitude = "";
	private String longitude = "";
	private String ownerBusinessName  = "";
	private String placeName = "";
	private String extra = "";
	
	public VisaATMLocationData()
	{
		address = "";
		latitude = "";
		longitude = "";
		ownerBusinessName = "";
		placeName = "";
		extra = "";
	}
	
	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each writeValue here has a matching readValue at the same position in the Parcel
		// constructor. Adding, removing or reordering a field means changing both, or values end
		// up in the wrong fields.
		dest.writeValue(address);
		dest.writeValue(latitude);
		dest.writeValue(longitude);
		dest.writeValue(ownerBusinessName);		
		dest.writeValue(placeName);
		dest.writeValue(extra);		
	}

	public VisaATMLocationData(Parcel in) {
		// Reads back in the order writeToParcel wrote: address, latitude, longitude, owner
		// business name, place name, extra.
		ClassLoader cl = getClass().getClassLoader();
		
		address = (String) in.readValue(cl);
		latitude = (String) in.readValue(cl);
		longitude = (String) in.readValue(cl);
		ownerBusinessName = (String) in.readValue(cl);		
		placeName = (String) in.readValue(cl);
		extra = (String) in.readValue(cl);	
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public VisaATMLocationData createFromParcel(Parcel source) {
			return new VisaATMLocationData(source);
		}

		@Override
		public VisaATMLocationData[] newArray(int size) {
			return new VisaATMLocationData[size];
		}
	};
	
	public void parseJson(JSONObject jsonObject) {
		// Any exception, not only a JSONException, stops parsing and keeps the fields set so far.
		try {
			if (jsonObject.has("Address") && !jsonObject.isNull("Address")) {
				address = jsonObject.getString("Address");
			}
			if (jsonObject.has("Latitude") && !jsonObject.isNull("Latitude")) {
				latitude = jsonObject.getString("Latitude");
			}
			if (jsonObject.has("Longitude") && !jsonObject.isNull("Longitude")) {
				longitude = jsonObject.getString("Longitude");
			}
			// The JSON key is OwnerBusName, while the field it fills is ownerBusinessName.
			if(jsonObject.has("OwnerBusName") && !jsonObject.isNull("OwnerBusName")) {
				ownerBusinessName = jsonObject.getString("OwnerBusName");
			}
			if (jsonObject.has("PlaceName") && !jsonObject.isNull("PlaceName")) {
				placeName = jsonObject.getString("PlaceName");
			}
		} catch (Exception e) {

		}
	}

	public String getAddress() {
		return address;
	}

	
	public String getLatitude() {
		return latitude;
	}



	public String getLongitude() {
		return longitude;
	}



	public String getOwnerBusinessName() {
		return ownerBusinessName;
	}


	public void setExtra(String extra) {
		this.extra = extra;
	}	

	public String getExtra() {
		return extra;
	}
	
}
