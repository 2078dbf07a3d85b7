package com.zoho.iam.rest;

/**
 * Names shared by the REST framework: the HTTP methods that a resource handler serves and the keys
 * of the request and response representations.
 */
public interface ICRESTConstants {

	/** The request attribute that holds the ICRESTUri of the request being served. */
	String REST_URI_ATTRIBUTE = "com.zoho.iam.rest.ICRESTUri"; //No I18N

	String STATUS_CODE = "status_code"; //No I18N
	String ERRORS = "errors"; //No I18N
	String CODE = "code"; //No I18N
	String MESSAGE = "message"; //No I18N
	String FIELD = "field"; //No I18N
	String FIELDS = "fields"; //No I18N
	String INCLUDE = "include"; //No I18N
	String SEARCH = "search"; //No I18N
	String PAGE = "page"; //No I18N
	String PER_PAGE = "per_page"; //No I18N

	enum Method {
		GET, POST, PUT, DELETE;
	}
}
