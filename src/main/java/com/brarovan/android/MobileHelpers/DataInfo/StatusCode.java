/*
 * Pairs an integer status code with a message; both are set in the constructor and only read
 * afterwards.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

public class StatusCode {
	private int code = 0;
	private String message = "";
	
	public StatusCode(int code, String message) 
	{
		this.code = code;
		this.message = message;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
}
