package com.zoho.accounts;

import com.adventnet.iam.IAMException;

import org.json.JSONObject;

/**
 * The outcome of one operation of a bulk API call: its status, the id of what it created, and the
 * error when it failed.
 */
public class IAM2APIResponse {

	/** PARTIALSUCCESS: created, but a later step of the operation failed. */
	public enum Status {
		SUCCESS, PARTIALSUCCESS, FAILURE
	}

	private Status status = Status.FAILURE;
	private String id;
	private IAMException.IAMErrorCode errorCode;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public IAMException.IAMErrorCode getIAMErrorCode() {
		return errorCode;
	}

	public void setIAMErrorCode(IAMException.IAMErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	/** The response as JSON: status, id and, on error, the error code and its description. */
	public JSONObject build() {
		JSONObject json = new JSONObject();
		json.put("status", status.name()); //No I18N
		json.putOpt("id", id); //No I18N
		if (errorCode != null) {
			json.put("error_code", errorCode.getErrorCode()); //No I18N
			json.put("message", errorCode.getDescription()); //No I18N
		}
		return json;
	}
}
