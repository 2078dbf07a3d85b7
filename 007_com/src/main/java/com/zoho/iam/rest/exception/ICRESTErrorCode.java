package com.zoho.iam.rest.exception;

/**
 * The errors that a REST call ends with. Each carries the HTTP status of the response and the
 * default message; the response names the error by its constant.
 */
public enum ICRESTErrorCode {

	GENERAL_ERROR(500, "An error occurred while processing the request"), //No I18N
	INVALID_IDENTIFIER(400, "Invalid resource identifier"), //No I18N
	INVALID_FIELD_VALUE(400, "Invalid value for a field"), //No I18N
	INVALID_REQUEST_DATA(400, "Invalid request data"), //No I18N
	INVALID_REPRESENTATION(400, "Invalid representation of the resource"), //No I18N
	MANDATORY_FIELD(400, "A mandatory field is missing"), //No I18N
	MORE_THAN_MAX_LENGTH(400, "A field exceeds its maximum length"), //No I18N
	MORE_THAN_ALLOWED_LIMIT(400, "More than the allowed limit"), //No I18N
	MORE_THAN_ALLOWED_MEMBERS(400, "More than the allowed members"), //No I18N
	MEMBERS_NOT_ALLOWED(400, "Members are not allowed"), //No I18N
	MAX_ACCOUNT_LIMIT_REACHED(400, "The maximum number of accounts is reached"), //No I18N
	INVALID_USER(400, "Invalid user"), //No I18N
	INVALID_ORG(400, "Invalid organization"), //No I18N
	INVALID_PORTAL(400, "Invalid portal"), //No I18N
	INVALID_DOMAIN(400, "Invalid domain"), //No I18N
	DOMAIN_NOT_VERIFIED_YET(400, "The domain is not verified yet"), //No I18N
	INVALID_PASSWORD(400, "Invalid password"), //No I18N
	PASSWORD_REQUIREMENTS_NOT_MATCHED(400, "The password does not meet the requirements"), //No I18N
	INVALID_OAUTHCLIENT(400, "Invalid OAuth client"), //No I18N
	CLOSE_ACCOUNT_FAILED(400, "The account could not be closed"), //No I18N
	UNSUPPORTED_FILE_TYPE(400, "Unsupported file type"), //No I18N
	FILE_SIZE_MORE_THAN_ALLOWED(400, "The file is larger than allowed"), //No I18N
	INVALID_AUTHTOKEN(401, "Invalid authtoken"), //No I18N
	INVALID_OAUTHTOKEN(401, "Invalid OAuth token"), //No I18N
	TOKEN_EXPIRED(401, "The token has expired"), //No I18N
	UNAUTHORIZED(401, "Unauthorized"), //No I18N
	NO_PERMISSION(403, "No permission to perform this operation"), //No I18N
	SCOPE_MISMATCH(403, "The token's scope does not allow this operation"), //No I18N
	RESOURCE_NOT_FOUND(404, "The resource is not found"), //No I18N
	INVALID_API_URI(404, "Invalid API URI"), //No I18N
	UNSUPPORTED_OPERATION(405, "The operation is not supported"), //No I18N
	RESOURCE_ALREADY_EXISTS(409, "The resource already exists"), //No I18N
	ACCOUNT_ALREADY_EXISTS(409, "The account already exists"), //No I18N
	MEMBER_ALREADY_EXIST(409, "The member already exists"), //No I18N
	USER_EXISTS_DIFFERENTORG(409, "The user exists in a different organization"), //No I18N
	TRY_AFTER_SOMETIMES(429, "Too many requests, try again after some time"); //No I18N

	private final int statusCode;
	private final String message;

	ICRESTErrorCode(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	/** The HTTP status of a response that ends with this error. */
	public int getStatusCode() {
		return statusCode;
	}

	public String getErrorCode() {
		return name();
	}

	public String getMessage() {
		return message;
	}
}
