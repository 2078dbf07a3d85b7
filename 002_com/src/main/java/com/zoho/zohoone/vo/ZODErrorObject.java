package com.zoho.zohoone.vo;

import org.json.JSONObject;

import com.zoho.zohoone.ZohoOneException;

/**
 * An error of a Zoho One response: its code and, where given, its message and custom code.
 */
public class ZODErrorObject extends ZODResourceObject {

	public ZODErrorObject(JSONObject json) {
		super(json);
	}

	public ZODErrorObject(ZohoOneException.ErrorCode errorCode) {
		super(new JSONObject().put("error_code", errorCode.name())); //No I18N
	}
}
