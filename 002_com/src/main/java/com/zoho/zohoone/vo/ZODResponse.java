package com.zoho.zohoone.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneURI;

/**
 * The response of a Zoho One request: the resources that it returns under the name of their
 * type, its errors, whether more pages follow, and any other fields of the response.
 * As JSON: {"status_code": 200, "resource_name": ..., NAME: [...], "errors": [...], "has_more": ...}.
 */
public class ZODResponse {

	private ZODUtil.ZODResource resourceType;
	private final List<ZODResourceObject> successResponses = new ArrayList<>();
	private List<ZODErrorObject> errors = new ArrayList<>();
	private Boolean hasMore;
	private JSONObject json;

	public void setResourceType(ZODUtil.ZODResource resourceType) {
		this.resourceType = resourceType;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setErrors(List<ZODErrorObject> errors) {
		this.errors = errors == null ? new ArrayList<ZODErrorObject>() : new ArrayList<ZODErrorObject>(errors);
	}

	public void addError(ZODErrorObject error) {
		errors.add(error);
	}

	/**
	 * Adds a resource of the response; the identifier (may be null) is the value of its own key
	 * that names it, which the resource already holds.
	 */
	public void addSuccessResponse(String identifier, ZODResourceObject resourceObject) {
		successResponses.add(resourceObject);
	}

	/**
	 * The resources of the response in place of those added so far (null for none).
	 */
	public <T extends ZODResourceObject> void setResourceObjects(ZohoOneURI zohoOneURI, List<T> resourceObjects) {
		successResponses.clear();
		if (resourceObjects != null) {
			for (T resourceObject : resourceObjects) {
				addSuccessResponse(null, resourceObject);
			}
		}
	}

	/**
	 * The other fields of the response.
	 */
	public void setJSONObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJSONObject() {
		JSONObject response = json == null ? new JSONObject() : new JSONObject(json, JSONObject.getNames(json) == null ? new String[0] : JSONObject.getNames(json));
		response.put("status_code", 200); //No I18N
		String resourceName = resourceType == null ? ZODUtil.ZODResource.RESOURCE_OBJECT.getResourceName() : resourceType.getResourceName();
		if (resourceType == null || resourceType.needToExposeInResponse()) {
			response.put("resource_name", resourceName); //No I18N
		}
		if (!successResponses.isEmpty()) {
			response.put(resourceName, new JSONArray(successResponses));
		}
		if (!errors.isEmpty()) {
			response.put("errors", new JSONArray(errors)); //No I18N
		}
		if (hasMore != null) {
			response.put("has_more", hasMore.booleanValue()); //No I18N
		}
		return response;
	}
}
