package com.zoho.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The failure of a resource call: it carries the ErrorCode, the message given with it, the name
 * of the resource it concerns and the columns found in error.
 */
public class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The framework's own error codes. The constant name is the code; the description and the HTTP
	 * status follow the same codes of IAMException.IAMErrorCode.
	 */
	public enum ResourceErrorCode implements ErrorCode {
		Z101("General Exception", 500), //No I18N
		Z102("Duplicate Value", 400), //No I18N
		Z105("Invalid value", 400), //No I18N
		Z106("Invalid Key", 400), //No I18N
		Z107("Resource not found", 404), //No I18N
		Z113("User Temporary Authentication failed", 401), //No I18N
		A102("Not found", 404), //No I18N
		A103("Access Denied", 403), //No I18N
		R102("Invalid resource space", 400), //No I18N
		R103("Invalid URI", 400), //No I18N
		R104("Invalid value for the column", 400), //No I18N
		R106("Column cannot be updated", 400), //No I18N
		R109("Operation not allowed in read only mode", 403), //No I18N
		INPUT_ERROR_101("Invalid input", 400), //No I18N
		INPUT_ERROR_102("Invalid parameter", 400), //No I18N
		DDH101("Criteria must name the ZID column", 400), //No I18N
		DDH102("Invalid criteria", 400), //No I18N
		DDH103("Invalid criteria", 400), //No I18N
		DDH104("Invalid criteria column", 400), //No I18N
		DDH105("Only the EQUALS comparator is allowed", 400); //No I18N

		private final String description;
		private final int httpResponseCode;

		ResourceErrorCode(String description, int httpResponseCode) {
			this.description = description;
			this.httpResponseCode = httpResponseCode;
		}

		@Override
		public String getErrorCode() {
			return name();
		}

		@Override
		public String getDescription() {
			return description;
		}

		public int getHttpResponseCode() {
			return httpResponseCode;
		}
	}

	private final ErrorCode errorCode;
	private final String errorMessage;
	private String resourceName;
	private String localizedMessage;
	private final List<String> errorColumns = new ArrayList<String>();

	public ResourceException(ErrorCode errorCode) {
		this(null, errorCode, null);
	}

	public ResourceException(ErrorCode errorCode, String errorMessage) {
		this(null, errorCode, errorMessage);
	}

	public ResourceException(String resourceName, ErrorCode errorCode, String errorMessage) {
		super(errorMessage != null ? errorMessage : errorCode != null ? errorCode.getDescription() : null);
		this.resourceName = resourceName;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * The cause's message, or else the code's description, becomes the error message.
	 */
	public ResourceException(ErrorCode errorCode, Throwable cause) {
		this(null, errorCode, cause != null && cause.getMessage() != null ? cause.getMessage() : errorCode != null ? errorCode.getDescription() : null);
		initCause(cause);
	}

	public ErrorCode getErrorCodeObj() {
		return errorCode;
	}

	/**
	 * The code as a string, null when the exception has no code.
	 */
	public String getErrorCode() {
		return errorCode != null ? errorCode.getErrorCode() : null;
	}

	public boolean hasErrorMessage() {
		return errorMessage != null;
	}

	/**
	 * The message given with the code, or else the code's description.
	 */
	public String getErrorMessage() {
		if (errorMessage != null) {
			return errorMessage;
		}
		return errorCode != null ? errorCode.getDescription() : null;
	}

	public String getResourceName() {
		return resourceName;
	}

	public ResourceException setResourceName(String resourceName) {
		this.resourceName = resourceName;
		return this;
	}

	/**
	 * column is a column name, or a constant of a resource's column enum (whose column name is its
	 * name).
	 */
	public String getErrorResource() {
		return resourceName;
	}

	/**
	 * The message to show the user, in place of getMessage().
	 */
	public ResourceException setLocalizedMessage(String localizedMessage) {
		this.localizedMessage = localizedMessage;
		return this;
	}

	@Override
	public String getLocalizedMessage() {
		return localizedMessage != null ? localizedMessage : getMessage();
	}

	public ResourceException addErrorColumn(Object column) {
		errorColumns.add(column instanceof Enum ? ((Enum<?>) column).name() : String.valueOf(column));
		return this;
	}

	/**
	 * Makes column the only column in error.
	 */
	public ResourceException setErrorColumn(String column) {
		errorColumns.clear();
		errorColumns.add(column);
		return this;
	}

	/**
	 * Names the resource (table) the error concerns.
	 */
	public ResourceException setErrorResource(String resource) {
		this.resourceName = resource;
		return this;
	}

	public List<String> getErrorColumns() {
		return errorColumns;
	}

	public String getErrorColumn(int index) {
		return errorColumns.get(index);
	}

	public int getErrorColumnCount() {
		return errorColumns.size();
	}

	/**
	 * The HTTP status of the code: a ResourceErrorCode's own, 500 for other codes.
	 */
	public int getHttpResponseCode() {
		return errorCode instanceof ResourceErrorCode ? ((ResourceErrorCode) errorCode).getHttpResponseCode() : 500;
	}

	@Override
	public String getMessage() {
		String code = getErrorCode();
		String message = getErrorMessage();
		return code == null ? message : code + ":" + message; //No I18N
	}
}
