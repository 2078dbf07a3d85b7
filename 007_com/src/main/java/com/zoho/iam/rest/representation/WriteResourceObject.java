package com.zoho.iam.rest.representation;

import com.zoho.iam.rest.ICRESTUri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a create or update hands back: the resource written or its identifier, if any, and
 * custom properties that go into the response beside it.
 */
public class WriteResourceObject {

	private final ICRESTUri uri;
	private final Object identifier;
	private ResourceObject resourceObject;
	private final Map<String, Object> customProperties = new LinkedHashMap<String, Object>();

	public WriteResourceObject(ICRESTUri uri) {
		this(uri, null);
	}

	/** A write whose resource the client names by identifier in later calls. */
	public WriteResourceObject(ICRESTUri uri, Object identifier) {
		this.uri = uri;
		this.identifier = identifier;
	}

	public ICRESTUri getURI() {
		return uri;
	}

	public Object getIdentifier() {
		return identifier;
	}

	public WriteResourceObject setResourceObject(ResourceObject resourceObject) {
		this.resourceObject = resourceObject;
		return this;
	}

	public ResourceObject getResourceObject() {
		return resourceObject;
	}

	public WriteResourceObject addCustomProperty(String key, Object value) {
		customProperties.put(key, value);
		return this;
	}

	public WriteResourceObject removeCustomProperty(String key) {
		customProperties.remove(key);
		return this;
	}

	public Map<String, Object> getCustomProperties() {
		return customProperties;
	}
}
