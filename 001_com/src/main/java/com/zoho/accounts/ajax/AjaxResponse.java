package com.zoho.accounts.ajax;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The JSON answer to an ajax call of the sign-in, sign-up and invitation pages: its errors
 * (a plain message goes under "msg"), its data, and for a MESSAGE response the message of the
 * REST call that it reports.
 */
public class AjaxResponse {

	public enum Type {
		JSON, MESSAGE
	}

	private static final String MSG = "msg"; //No I18N

	private final Type type;
	private HttpServletResponse response = null;
	private JSONObject errors = new JSONObject();
	private JSONObject data = new JSONObject();
	private Object message = null;

	public AjaxResponse(Type type) {
		this.type = type;
	}

	public AjaxResponse setResponse(HttpServletResponse response) {
		this.response = response;
		return this;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public AjaxResponse addError(String message) {
		return addError(MSG, message);
	}

	public AjaxResponse addError(String key, String message) {
		errors.put(key, message);
		return this;
	}

	public JSONObject getErrors() {
		return errors;
	}

	public AjaxResponse addToData(String key, Object value) {
		data.put(key, value);
		return this;
	}

	public AjaxResponse setData(JSONObject data) {
		this.data = data != null ? data : new JSONObject();
		return this;
	}

	public AjaxResponse setData(Map<String, ?> data) {
		return setData(data != null ? new JSONObject(data) : null);
	}

	public AjaxResponse addMessage(Object message) {
		this.message = message;
		return this;
	}

	/** Writes this answer to the response that was set. */
	public void print() throws IOException {
		response.setContentType("application/json;charset=UTF-8"); //No I18N
		response.getWriter().print(toString());
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		if(errors.length() > 0) {
			json.put("errors", errors); //No I18N
		}
		if(data.length() > 0) {
			json.put("data", data); //No I18N
		}
		if(type == Type.MESSAGE && message != null) {
			json.put("message", message instanceof JSONObject ? message : String.valueOf(message)); //No I18N
		}
		return json.toString();
	}
}
