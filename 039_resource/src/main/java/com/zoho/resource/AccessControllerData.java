package com.zoho.resource;

/**
 * What an access check is made on: the resource type and the operation of a request.
 */
public class AccessControllerData {

	private final String resourceType;
	private final Transferer.Method method;

	public AccessControllerData(String resourceType, Transferer.Method method) {
		this.resourceType = resourceType;
		this.method = method;
	}

	public String getResourceType() {
		return resourceType;
	}

	public Transferer.Method getMethod() {
		return method;
	}
}
