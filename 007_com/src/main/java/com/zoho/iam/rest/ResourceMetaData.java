package com.zoho.iam.rest;

import com.zoho.iam.rest.authorization.AccessControlData;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One resource of resources.yml: its name, the name of its identifier, the handler that serves it,
 * the access rule of each method, its parent and its sub-resources.
 */
public class ResourceMetaData {

	private final String resourceName;
	private final String identifier;
	private final ResourceMetaData parent;
	private final String handlerClassName;
	private final Map<ICRESTConstants.Method, AccessControlData> accessControl = new EnumMap<ICRESTConstants.Method, AccessControlData>(ICRESTConstants.Method.class);
	private final Map<String, ResourceMetaData> children = new LinkedHashMap<String, ResourceMetaData>();

	ResourceMetaData(String resourceName, String identifier, ResourceMetaData parent, String handlerClassName) {
		this.resourceName = resourceName;
		this.identifier = identifier;
		this.parent = parent;
		this.handlerClassName = handlerClassName;
	}

	public String getResourceName() {
		return resourceName;
	}

	/** The name of the field that identifies one resource of this kind, e.g. zuid. */
	public String getIdentifier() {
		return identifier;
	}

	public ResourceMetaData getParent() {
		return parent;
	}

	public ResourceMetaData getRootResource() {
		return parent == null ? this : parent.getRootResource();
	}

	/** The resource's names from the root down, joined by dots: e.g. account.user.device. */
	public String getUniqueName() {
		return parent == null ? resourceName : parent.getUniqueName() + "." + resourceName;
	}

	public AccessControlData getAccessControlData(ICRESTConstants.Method method) {
		return accessControl.get(method);
	}

	/** The handler that serves this resource, or null when resources.yml names none. */
	String getHandlerClassName() {
		return handlerClassName;
	}

	void setAccessControlData(ICRESTConstants.Method method, AccessControlData data) {
		accessControl.put(method, data);
	}

	Map<String, ResourceMetaData> getChildren() {
		return children;
	}
}
