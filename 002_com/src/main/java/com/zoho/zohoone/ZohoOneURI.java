/*
 * Turns a servlet request's query parameters into list-query settings (included resources, sort
 * order, pagination, filters and search) and collects the ZODResponse that callers fill in. The
 * request constructor parses the parameters once; a caller must then create the response through
 * setResourceType, setErrorObjects or addErrorObject before calling addSuccessObject or
 * setResourceObjects, which throw otherwise. Pagination is split between the two halves: paginate
 * asks for one row more than the page size, and setResourceObjects drops that extra row and uses
 * it to set hasMore. getResponse serializes whatever response has been built.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ZohoOneURI {
	private List<String> includes;
	private Map<String, String> filters;
	private String sortBy;
	private boolean isAsc = true;
	private boolean isPaginationRequired = false;
	private int page = 1;
	/**
	 * -1 means paginate was never called, so getStartIndex works the start out from page and
	 * perPage instead.
	 */
	private int startIndex = -1;
	private int origPerPage = -1;
	/**
	 * Once paginate runs this holds the requested size plus one; origPerPage keeps the requested
	 * size.
	 */
	private int perPage = 100;
	private String searchStr;
	private JSONObject searchProperties;
	public static final String FILTER_PREFIX = "filter_";
	private Widget.WidgetType widgetType;
	private String widgetAction;
	private List<ZODResourceObject> requestData;
	private boolean needCurrentUserValidation = false;
	private JSONObject params;
	private ZODResponse zodResponse;

	
	public ZohoOneURI(String widgetAction, String widgetType) throws ZohoOneException {
		if(widgetType != null) {
			this.widgetType = Widget.WidgetType.getInstanceByName(widgetType);
		}
		if(widgetAction != null) {
			this.widgetAction = widgetAction;
		}
	}
	
	public ZohoOneURI(HttpServletRequest request) throws ZohoOneException {
		this(request, null, null);
	}
	
	public ZohoOneURI(HttpServletRequest request, String widgetId, String widgetType) throws ZohoOneException {
		this(widgetId, widgetType);
		Map<String, String[]> parameterMap = request.getParameterMap();
		
		if(parameterMap == null || parameterMap.isEmpty()) {
			return;
		}
		
		// Only the first value of each parameter is read; later repeats of the same name are
		// ignored.
		for(Map.Entry<String, String[]> e:parameterMap.entrySet()) {
			String key = e.getKey();
			String value = e.getValue()[0];
			if(key.equals("include")) {  //No I18N
				this.include(value);
			} else if(key.equals("sortBy")) {  //No I18N
				// Any sort_order other than the exact string "true" gives descending order; with
				// no sort_order the order is ascending.
				boolean asc = parameterMap.containsKey("sort_order") ? "true".equals(parameterMap.get("sort_order")[0]) : true;  //No I18N
				this.setSortBy(value, asc);
			} else if(key.equals("page")) {  //No I18N
				// per_page must come with page, because Integer.parseInt throws
				// NumberFormatException on a missing or non-numeric value and the constructor
				// fails.
				this.paginate(Integer.parseInt(value), Integer.parseInt(request.getParameter("per_page")));  //No I18N
			} else if(key.equals("filters")) {  //No I18N
				if(!IAMUtil.isValid(value)) {
					continue;
				}
				JSONObject filtersJson = new JSONObject(value);
				Iterator<String> keys = filtersJson.keys();
				while(keys.hasNext()) {
					String jsonKey = keys.next();
					String filterValue = filtersJson.optString(jsonKey);
					// Entries whose value IAMUtil.isValid rejects are dropped; a repeated key
					// replaces the earlier value in the filters map.
					if(IAMUtil.isValid(filterValue)) {
						this.filter(jsonKey, filterValue);
						// The flag is set only when the filter_currentuser value itself reads as
						// boolean true.
						if(jsonKey.equals(ZohoOneURI.FILTER_PREFIX + "currentuser") && filtersJson.optBoolean(ZohoOneURI.FILTER_PREFIX + "currentuser")) {  //No I18N
							needCurrentUserValidation = true;
						}
					}
				}
			} else if(key.equals("q")) { //No I18N
				this.setSearchValue(value);
			} else if(key.equals("search_properties")) {  //No I18N
				if(IAMUtil.isValid(value)) {
					this.setSearchProperties(new JSONObject(value));
				}
			}
		}
	}

	/**
	 * Each call appends the trimmed comma-separated names, so "a, b" adds "a" and "b"; duplicates
	 * are kept.
	 */
	public ZohoOneURI include(String resource) {
		if(includes == null) {
			includes = new ArrayList<>();
		}
		String arr[] = resource.split(",");
		for(String r:arr) {
			includes.add(r.trim());
		}
		return this;
	}

	public ZohoOneURI setSortBy(String sortBy, boolean isAsc) {
		this.sortBy = sortBy;
		this.isAsc = isAsc;
		return this;
	}
	
	public String getSortBy() {
		return this.sortBy;
	}
	
	public boolean isAsc() {
		return this.isAsc;
	}
	
	public ZohoOneURI setParams(JSONObject paramJson) {
		this.params = paramJson;
		return this;
	}
	
	public JSONObject getParams() {
		return this.params;
	}

	public ZohoOneURI setErrorObjects(List<ZODErrorObject> errors) {
		if(zodResponse == null) {
			zodResponse = new ZODResponse();
		}

		zodResponse.setErrors(errors);
		return this;
	}

	public ZohoOneURI addErrorObject(ZODErrorObject errorObject) {
		if(zodResponse == null) {
			zodResponse = new ZODResponse();
		}

		zodResponse.addError(errorObject);
		return this;
	}
	
	protected <T extends ZODResourceObject> ZohoOneURI addRequestData(T resourceObject) {
		if(requestData == null) {
			requestData = new ArrayList<>();
		}
		requestData.add(resourceObject);
		return this;
	}
	
	protected <T extends ZODResourceObject> List<T> getRequestData() {
		// The cast is unchecked; a caller asking for the wrong subtype fails only when it reads an
		// element.
		return (List<T>) requestData;
	}

	public ZohoOneURI setResourceType(ZODUtil.ZODResource resource) {
		if(zodResponse == null) {
			zodResponse = new ZODResponse();
		}
		zodResponse.setResourceType(resource);
		return this;
	}

	public <T extends ZODResourceObject> ZohoOneURI addSuccessObject(String identifier, T resourceObject) throws ZohoOneException {
		if(zodResponse == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		zodResponse.addSuccessResponse(identifier, resourceObject);
		return this;
	}

	protected <T extends ZODResourceObject> ZohoOneURI setResourceObjects(List<T> resourceObjects) throws ZohoOneException {
		if(zodResponse == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}


		// Trimming happens only after paginate; an empty or null list skips it and hasMore is left
		// unset.
		if(isPaginationRequired && !ZODUtil.isEmpty(resourceObjects)) {
			boolean hasMore = false;
			if(resourceObjects.size() > this._getOrigPerPage()) {
				hasMore = true;
				// Example: origPerPage 20 and 21 rows fetched gives hasMore true, and the row at
				// index 20 is removed so 20 are returned.
				resourceObjects.remove(origPerPage); // Removing the extra element fetched to detect further pages
			}
			zodResponse.setHasMore(hasMore);
		}
		zodResponse.setResourceObjects(this, resourceObjects);
		return this;
	}
	
	/**
	 * Example: page 3 with perPage 20 gives startIndex 41 and stores perPage 21; page 1 always
	 * gives startIndex 1.
	 */
	public void paginate(int page, int perPage) {
		if(page == 1) {
			this.startIndex = page;
		} else {
			int startIndex = (page * perPage) - perPage + 1;

			this.startIndex = startIndex;
		}

		isPaginationRequired = true;
		origPerPage = perPage;
		this.page = page;
		this.perPage = perPage + 1;
	}

	public int getStartIndex() {
		if(startIndex != -1) {
			return startIndex;
		} else if(page == -1) {
			return 1;
		} else {
			// Without paginate, page 1 and perPage 100 give a start index of 1.
			return (this.page * this.perPage) - this.perPage + 1;
		}
	}
	
	public int getPage() {
		return this.page;
	}
	
	public int getPerPage() {
		return this.perPage;
	}

	public int _getOrigPerPage() {
		return this.origPerPage;
	}

	public List<String> getIncludes() {
		return includes;
	}
	
	public ZohoOneURI filter(String filterName, String value) {
		if(filters == null) {
			filters = new HashMap<>();
		}
		filters.put(filterName, value);
		return this;
	}

	public String filter(String filterName) {
		return filters != null ? filters.get(filterName) : null;
	}

	public Map<String, String> getFilters() {
		return this.filters;
	}

	public boolean needCurrentUserValidation() {
		return needCurrentUserValidation;
	}

	public ZohoOneURI setSearchValue(String searchString) {
		this.searchStr = searchString;
		return this;
	}

	public String getSearchValue() {
		return this.searchStr;
	}

	public ZohoOneURI setSearchProperties(JSONObject searchProps) {
		this.searchProperties = searchProps;
		return this;
	}

	public JSONObject getSearchProperties() {
		return this.searchProperties;
	}

	public Widget.WidgetType getWidgetType() {
		return this.widgetType;
	}
	
	public String getWidgetAction() {
		return this.widgetAction;
	}

	public JSONObject getResponse() {
		if(zodResponse == null) {
			// A fresh, empty response is serialized when nothing has been set, so callers never
			// receive null.
			return new ZODResponse().toJSONObject();
		}
		return zodResponse.toJSONObject();
	}
}
