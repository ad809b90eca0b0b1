package com.brarovan.android.MobileHelpers.enums;

/**
 * One of the pre-defined menu display location.
 *
 */
public enum MenuLocation {
	Footer(3), 
	LeftSideMenu(4), 
	MobileHome(6);

	private int code;

	private MenuLocation(int id) {
		this.code = id;
	}

	public int getCode() {
		return code;
	}
}
