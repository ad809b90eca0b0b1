/*
 * Card kinds, each with a fixed integer code from getCode; no constant has code 5.
 */
package com.brarovan.android.MobileHelpers.enums;

/**
 * One of the pre-defined card type
 *
 */
public enum CardType {
	None(0),
	Virtual(1),
	PersonalTopup(2),
	MerchantPersonal(3),
	MerchantBusiness(4),
	PayOnOrder(6),
	WiFiOnly(7),
	NominalAccount(8);
	
	private int code;

	private CardType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
	
}
