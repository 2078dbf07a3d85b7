package com.zoho.iam.rest.representation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The representation of one REST call: the resources that the request body carries, and what the
 * handlers add for the response (a message, custom properties, headers and cookies).
 */
public class ICRESTRepresentation {

	private final String resourceName;
	private final List<ResourceObject> resourceObjects = new ArrayList<ResourceObject>();
	private final Map<String, Object> customProperties = new LinkedHashMap<String, Object>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<ICRESTCookie> cookies = new ArrayList<ICRESTCookie>();
	private String message;

	public ICRESTRepresentation(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceName() {
		return resourceName;
	}

	public ICRESTRepresentation addResourceObject(ResourceObject resourceObject) {
		resourceObjects.add(resourceObject);
		return this;
	}

	/** The index-th resource of the request body, or null when the body holds fewer. */
	public ResourceObject getResourceObject(int index) {
		return index < resourceObjects.size() ? resourceObjects.get(index) : null;
	}

	public List<ResourceObject> getResourceObjects() {
		return resourceObjects;
	}

	public ICRESTRepresentation addCustomProperty(String key, Object value) {
		customProperties.put(key, value);
		return this;
	}

	public Map<String, Object> getCustomProperties() {
		return customProperties;
	}

	public ICRESTRepresentation setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public ICRESTRepresentation setHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public ICRESTRepresentation addCookie(ICRESTCookie cookie) {
		cookies.add(cookie);
		return this;
	}

	public List<ICRESTCookie> getCookies() {
		return cookies;
	}
}
