package com.zoho.iam.rest;

import com.zoho.iam.rest.representation.ICRESTRepresentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * One REST call as ICRESTManager parsed it: the method, the resources of the path from the root
 * down with the identifier each one was given, the query parameters (fields, include, search,
 * page, per_page) and the representation of the body.
 */
public class ICRESTUri {

	private final HttpServletRequest request;
	private final ICRESTConstants.Method method;
	private final List<ResourceMetaData> resources;
	private final List<String> identifiers;
	private final ICRESTUriHandler uriHandler;
	private ICRESTRepresentation representation;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	ICRESTUri(HttpServletRequest request, ICRESTConstants.Method method, List<ResourceMetaData> resources, List<String> identifiers, ICRESTUriHandler uriHandler) {
		this.request = request;
		this.method = method;
		this.resources = resources;
		this.identifiers = identifiers;
		this.uriHandler = uriHandler;
		this.representation = new ICRESTRepresentation(getRMD().getResourceName());
	}

	public ICRESTConstants.Method getMethod() {
		return method;
	}

	/** The resource that the call is for: the last one of the path. */
	public ResourceMetaData getRMD() {
		return resources.get(resources.size() - 1);
	}

	public ICRESTUriHandler getURIHandler() {
		return uriHandler;
	}

	public ICRESTRepresentation getRESTRepresentation() {
		return representation;
	}

	void setRESTRepresentation(ICRESTRepresentation representation) {
		this.representation = representation;
	}

	/** The identifier of the resource that the call is for, or null for a collection. */
	public String getResourceIdentifer() {
		return identifiers.get(identifiers.size() - 1);
	}

	/** The identifier that the path gives the named resource, or null. */
	public String getResourceIdentifer(String resourceName) {
		for(int i = resources.size() - 1; i >= 0; i--) {
			if(resources.get(i).getResourceName().equalsIgnoreCase(resourceName)) {
				return identifiers.get(i);
			}
		}
		return null;
	}

	public String getParentIdentifier() {
		return identifiers.size() > 1 ? identifiers.get(identifiers.size() - 2) : null;
	}

	public String getRootResourceIdentifier() {
		return identifiers.get(0);
	}

	/** The name of the path's first resource, e.g. password in .../password/{zuid}/... */
	/** The first segment of the API's path: "password" for /password/v2/..., as RecoveryType names it. */
	public String getCurrentBaseURI() {
		String path = request.getRequestURI().substring(request.getContextPath().length());
		return path.split("/")[1];
	}

	/** A value that one step of the call hands to a later one. */
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public boolean isCollectonURI() {
		return getResourceIdentifer() == null;
	}

	public String getRemoteIp() {
		return request.getRemoteAddr();
	}

	public String getUserAgent() {
		return request.getHeader("User-Agent"); //No I18N
	}

	/** The fields that the fields parameter (comma separated) asks for, or null. */
	public List<String> getFields() {
		return getList(ICRESTConstants.FIELDS);
	}

	/** The sub-resources that the include parameter (comma separated) asks for, or null. */
	public List<String> getIncludes() {
		return getList(ICRESTConstants.INCLUDE);
	}

	public boolean isIncluded(String resourceName) {
		List<String> includes = getIncludes();
		if(includes != null) {
			for(String include : includes) {
				if(include.equalsIgnoreCase(resourceName)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getSearchValue() {
		return request.getParameter(ICRESTConstants.SEARCH);
	}

	/** The page parameter; 1 when absent or not a number. */
	public int getPage() {
		return getInt(ICRESTConstants.PAGE, 1);
	}

	/** The per_page parameter; 0 when absent or not a number. */
	public int getPerPage() {
		return getInt(ICRESTConstants.PER_PAGE, 0);
	}

	private List<String> getList(String name) {
		String value = request.getParameter(name);
		if(value == null || value.trim().isEmpty()) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for(String item : Arrays.asList(value.split(","))) {
			if(!item.trim().isEmpty()) {
				list.add(item.trim());
			}
		}
		return list;
	}

	private int getInt(String name, int defaultValue) {
		try {
			return Integer.parseInt(request.getParameter(name));
		}
		catch(NumberFormatException e) {
			return defaultValue;
		}
	}
}
