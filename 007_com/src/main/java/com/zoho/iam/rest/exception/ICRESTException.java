package com.zoho.iam.rest.exception;

import com.zoho.iam.rest.ICRESTConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The error that ends a REST call. It names an ICRESTErrorCode (the HTTP status), and may carry the
 * program's own error code and message, the fields in error and custom data; toJSON gives the
 * error response.
 */
public class ICRESTException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ICRESTErrorCode errorCode;
	private String customErrorCode;
	private String customErrorMessage;
	private final List<String> errorColumns = new ArrayList<String>();
	private final Map<String, Object> customData = new LinkedHashMap<String, Object>();

	public ICRESTException(ICRESTErrorCode errorCode) {
		super(errorCode.getMessage());
		this.errorCode = errorCode;
	}

	/** The error for the named field. */
	public ICRESTException(ICRESTErrorCode errorCode, String column) {
		this(errorCode);
		addErrorColumn(column);
	}

	public ICRESTException(ICRESTErrorCode errorCode, Throwable cause) {
		super(errorCode.getMessage(), cause);
		this.errorCode = errorCode;
	}

	/**
	 * An ICRESTException is handed back as it is; any other exception becomes a GENERAL_ERROR with
	 * it as the cause.
	 */
	public static ICRESTException getInstance(Throwable e) {
		if(e instanceof ICRESTException) {
			return (ICRESTException) e;
		}
		return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, e);
	}

	public ICRESTErrorCode getErrorCode() {
		return errorCode;
	}

	public ICRESTException setCustomErrorCode(String customErrorCode) {
		this.customErrorCode = customErrorCode;
		return this;
	}

	public String getCustomErrorCode() {
		return customErrorCode;
	}

	public ICRESTException setCustomErrorMessage(String customErrorMessage) {
		this.customErrorMessage = customErrorMessage;
		return this;
	}

	public String getCustomErrorMessage() {
		return customErrorMessage;
	}

	/** The error's message: the custom message when one is set, else the error code's. */
	@Override
	public String getMessage() {
		return customErrorMessage != null ? customErrorMessage : errorCode.getMessage();
	}

	/** The field in error, in place of any named before. */
	public ICRESTException setErrorColumn(String column) {
		errorColumns.clear();
		return addErrorColumn(column);
	}

	public ICRESTException addErrorColumn(String column) {
		if(column != null) {
			errorColumns.add(column);
		}
		return this;
	}

	public List<String> getErrorColumns() {
		return errorColumns;
	}

	public ICRESTException addCustomData(String key, Object value) {
		customData.put(key, value);
		return this;
	}

	public Object getCustomData(String key) {
		return customData.get(key);
	}

	public Map<String, Object> getCustomData() {
		return customData;
	}

	/**
	 * The error response: status_code, errors (one entry, with the code, the message and the
	 * fields in error) and the custom data as top-level keys.
	 */
	public JSONObject toJSON() {
		JSONObject error = new JSONObject();
		error.put(ICRESTConstants.CODE, customErrorCode != null ? customErrorCode : errorCode.getErrorCode());
		error.put(ICRESTConstants.MESSAGE, getMessage());
		if(!errorColumns.isEmpty()) {
			error.put(ICRESTConstants.FIELD, errorColumns.get(0));
			if(errorColumns.size() > 1) {
				error.put(ICRESTConstants.FIELDS, new JSONArray(errorColumns));
			}
		}
		JSONObject json = new JSONObject();
		for(Map.Entry<String, Object> entry : customData.entrySet()) {
			json.putOpt(entry.getKey(), entry.getValue());
		}
		json.put(ICRESTConstants.STATUS_CODE, errorCode.getStatusCode());
		json.put(ICRESTConstants.ERRORS, new JSONArray().put(error));
		return json;
	}
}
