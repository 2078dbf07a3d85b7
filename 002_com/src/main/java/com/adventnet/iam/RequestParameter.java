package com.adventnet.iam;

import java.util.Map;

/**
 * A custom parameter that a SAML or JWT authentication of an org sends with its login or logout
 * request, as ProtoToZliteUtil.toRequestParameter fills it: REQUEST_TYPE, PARAM_NAME and
 * PARAM_VALUE.
 */
public class RequestParameter extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The request that a parameter goes with.
	 */
	public enum RequestType {
		LOGIN_REQUEST,
		LOGOUT_REQUEST
	}

	private String paramName = null;
	private String paramValue = null;

	public RequestParameter() {
	}

	public RequestParameter(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.paramName = getString(map.get("PARAM_NAME"));
		this.paramValue = getString(map.get("PARAM_VALUE"));
		super.initialize(map);
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamValue() {
		return paramValue;
	}
}
