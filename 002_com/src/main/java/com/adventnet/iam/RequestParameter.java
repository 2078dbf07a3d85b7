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
		LOGOUT_REQUEST;

		/**
		 * The number REQUEST_TYPE stores: 0 for a login request, 1 for a logout request.
		 */
		public int getValue() {
			return ordinal();
		}

		/**
		 * The type of a REQUEST_TYPE value: the type itself, or its number (the order above).
		 */
		public static RequestType getRequestType(Object value) {
			if (value instanceof RequestType) {
				return (RequestType) value;
			}
			int index = IAMUtil.isValid(value) ? IAMUtil.getInt(value) : -1;
			return index >= 0 && index < values().length ? values()[index] : null;
		}
	}

	/**
	 * The values that stand for a value of the request in hand: the login id, the user's email
	 * and the service URL. A parameter whose value is such a name gets that value.
	 */
	public enum DynamicParamValue {
		ZLOGINID, ZEMAIL, ZSERVICE_URL;

		public static DynamicParamValue getDynamicParamValue(String value) {
			for (DynamicParamValue dynamic : values()) {
				if (dynamic.name().equalsIgnoreCase(value)) {
					return dynamic;
				}
			}
			return null;
		}
	}

	private RequestType requestType = null;
	private String paramName = null;
	private String paramValue = null;

	public RequestParameter() {
	}

	public RequestParameter(RequestType requestType, String paramName, String paramValue) {
		this.requestType = requestType;
		this.paramName = paramName;
		this.paramValue = paramValue;
	}

	public RequestParameter(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.requestType = RequestType.getRequestType(map.get("REQUEST_TYPE"));
		this.paramName = getString(map.get("PARAM_NAME"));
		this.paramValue = getString(map.get("PARAM_VALUE"));
		super.initialize(map);
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamValue() {
		return paramValue;
	}
}
