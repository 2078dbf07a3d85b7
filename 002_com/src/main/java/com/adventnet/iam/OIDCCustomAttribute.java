package com.adventnet.iam;

import java.util.Map;

/**
 * An attribute of an OpenID Connect identity provider: the claim (attribute name) of the
 * provider's user info that fills a user field (field name) for a service. Some field names
 * instead configure the sign-in request: the prompt, the scope parameter and its delimiter.
 */
public class OIDCCustomAttribute extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The user fields: the key each is kept under, the claim it is read from by default, and what
	 * a value must look like. The request fields have no default claim.
	 */
	public enum OIDCFieldName {
		UID("uid", "sub"), //No I18N
		EMAIL("email", "email"), //No I18N
		EMAIL_VERIFIED("email_verified", "email_verified"), //No I18N
		FIRST_NAME("first_name", "given_name"), //No I18N
		LAST_NAME("last_name", "family_name"), //No I18N
		PICTURE_URL("picture_url", "picture"), //No I18N
		CUSTOM_PROMPT_NAME("custom_prompt_name", null), //No I18N
		CUSTOM_PROMPT_VALUE("custom_prompt_value", null), //No I18N
		SCOPE_NAME("scope_name", null), //No I18N
		SCOPE_DELIMITER("scope_delimiter", null), //No I18N
		LAUNCH_PARAM_NAME("launch", null); //No I18N

		private final String fieldKey;
		private final String defaultAttrName;

		OIDCFieldName(String fieldKey, String defaultAttrName) {
			this.fieldKey = fieldKey;
			this.defaultAttrName = defaultAttrName;
		}

		public String getFieldKey() {
			return fieldKey;
		}

		public String geDefaultAttrName() {
			return defaultAttrName;
		}

		/**
		 * A value is kept when it is not blank; an email must be a valid address and the
		 * verified flag true or false.
		 */
		public boolean validateFieldValue(String value) {
			if (!IAMUtil.isValid(value)) {
				return false;
			}
			if (this == EMAIL) {
				return IAMUtil.isValidEmailId(value);
			}
			if (this == EMAIL_VERIFIED) {
				return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value); //No I18N
			}
			return true;
		}
	}

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String serviceId;
	private String fieldName;
	private String attributeName;

	public OIDCCustomAttribute(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.serviceId = getString(map.get("SERVICE_ID"));
		this.fieldName = getString(map.get("FIELD_NAME"));
		this.attributeName = getString(map.get("ATTRIBUTE_NAME"));
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getAttributeName() {
		return attributeName;
	}
}
