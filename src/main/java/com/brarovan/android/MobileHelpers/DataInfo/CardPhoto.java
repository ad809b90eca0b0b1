/*
 * Carries a card holder's photo between the server and the app as Base64 image text plus ids, size
 * and a primary flag. fromJson fills it from a server object, setThumbnail fills it from a device
 * Bitmap, and getBitmap decodes the stored Base64 back into a Bitmap. buildPayload and toJson
 * write it out in two formats: buildPayload sends holder id, photo id and the primary flag as
 * True/False, while toJson sends every field as strings with 1/0 flags.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

/**
 * A card holder's photo.
 */
public class CardPhoto extends BaseDataInfo {
	
	private boolean deleted = false;
	private Integer height = 0;
	private String imgBytes = "";
	private String imgBase64 = "";
	private boolean isPrimaryImage = true;
	private Integer photoId = 0;
	private Integer cardHolderId = 0;
	private Integer width = 0;
	private Bitmap bitmap = null;

	/**
	 * Constructor values override the field initializers, so a new photo starts with
	 * isPrimaryImage false.
	 */
	public CardPhoto() {
		this.deleted = false;
		this.height = 0;
		this.imgBytes = "";
		this.isPrimaryImage = false;
		this.photoId = 0;
		this.cardHolderId = 0;
		this.width = 0;
		this.bitmap = null;
		this.imgBase64 = "";
	}

	/**
	 * Parameters go in the order holder id, photo id, primary flag; for holder 12, photo 5 and
	 * primary true the list is "12", "5", "True" before AppUtils.joinWithAmpersand combines them.
	 * The operation argument is not consulted.
	 */
	@Override
	public String buildPayload(ServiceOperation operation) {
		ArrayList<String> parameters = new ArrayList<String>();
		parameters.add(this.getCardHolderId().toString());
		parameters.add(this.getPhotoId().toString());
		parameters.add(this.isPrimaryImage() ? "True" : "False");

		return AppUtils.joinWithAmpersand(parameters);
	}

	/**
	 * Any exception, such as from a null bitmap, is swallowed before imgBase64, height or width
	 * change, leaving the photo as it was.
	 */
	public void setThumbnail(Bitmap bitmap) {
		try {
			// scaled to a fixed 100x100 JPEG thumbnail
			Bitmap movieBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100,
					true);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			movieBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					byteArrayOutputStream);

			byte[] byteArray = byteArrayOutputStream.toByteArray();

			// Base64.DEFAULT wraps the output with line breaks; getBitmap decodes with the same
			// flag.
			String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

			this.imgBase64 = encoded;

			// Size is always recorded as 100 by 100 to match the scaled image, whatever the source
			// dimensions.
			this.setHeight(100);
			this.setWidth(100);
		} catch (Exception ex) {
		}
	}

	public void setHeight(Integer val) {
		this.height = val;
	}

	public void fromJson(JSONObject json) {
		try {
			if (json.has("Deleted") && !json.isNull("Deleted"))
				this.deleted = json.getBoolean("Deleted");

			if (json.has("Height") && !json.isNull("Height"))
				this.height = json.getInt("Height");

			if (json.has("ImgBytes") && !json.isNull("ImgBytes"))
				this.imgBytes = json.getString("ImgBytes");

			if (json.has("IsPrimaryImage") && !json.isNull("IsPrimaryImage"))
				this.isPrimaryImage = json.getBoolean("IsPrimaryImage");

			if (json.has("PhotoID") && !json.isNull("PhotoID"))
				this.photoId = json.getInt("PhotoID");

			if (json.has("CardHolderID") && !json.isNull("CardHolderID"))
				this.cardHolderId = json.getInt("CardHolderID");

			if (json.has("Width") && !json.isNull("Width"))
				this.width = json.getInt("Width");

			if (json.has("ImgBase64") && !json.isNull("ImgBase64"))
				this.imgBase64 = json.getString("ImgBase64");
		} catch (Exception ex) {
		}
	}

	public void setPrimaryImage(boolean val) {
		this.isPrimaryImage = val;
	}

	public boolean isPrimaryImage() {
		return this.isPrimaryImage;
	}

	public Integer getPhotoId() {
		return this.photoId;
	}

	public void setPhotoId(Integer val) {
		this.photoId = val;
	}

	public Integer getCardHolderId() {
		return this.cardHolderId;
	}

	public void setCardHolderId(Integer val) {
		this.cardHolderId = val;
	}

	public Bitmap getBitmap() {
		try {
			// Returns null when decoding throws, for example on malformed Base64, and also when
			// BitmapFactory cannot read the bytes as an image.
			byte[] encodeByte = Base64.decode(this.imgBase64, Base64.DEFAULT);

			Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
					encodeByte.length);

			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public void setWidth(Integer val) {
		this.width = val;
	}

	/**
	 * Booleans become "1"/"0" and numbers become decimal strings, unlike buildPayload's
	 * True/False; a JSONException leaves the object partly filled.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("Deleted", (this.deleted ? "1" : "0"));
			json.put("Height", this.height.toString());
			json.put("ImgBytes", this.imgBytes);
			json.put("IsPrimaryImage", (this.isPrimaryImage ? "1" : "0"));
			json.put("PhotoID", String.format("%d", this.photoId));
			json.put("CardHolderID", String.format("%d", this.cardHolderId));
			json.put("Width", String.format("%d", this.width));
			json.put("ImgBase64", this.imgBase64);
		} catch (JSONException ex) {
		}

		return json;
	}
}
