/*
 * Serves each REST call through one pass: parse resolves the path against ICRESTConfiguration's
 * URI groups into an ICRESTUri, which is stored as a request attribute so every later getRestURI
 * call on that request shares it and the representation set on it. Handler objects are created by
 * reflection on each request from class names in the configuration. Headers and cookies gathered
 * in the representation are written before any body, whether JSON or file. An error reaches the
 * client through the same writeJSON path as a success, with the status taken from its error code.
 */
package com.zoho.iam.rest;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.DownloadableResourceObject;
import com.zoho.iam.rest.representation.ICRESTCookie;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The servlet of the REST APIs. It finds the resource that resources.yml gives for the request's
 * path, has the URI handler and then the resource handler authorize the call, calls the resource
 * handler's method for the request's method and identifiers, and writes its result, or the
 * ICRESTException that ended the call, as the JSON response.
 */
@MultipartConfig
public class ICRESTManager extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(ICRESTManager.class.getName());

	private static final String VIRTUAL_IDENTIFIER = "self"; //No I18N

	/** The key of a written resource's identifier when resources.yml names no identifier field. */
	private static final String IDENTIFIER = "identifier"; //No I18N

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Declared outside the try so the catch blocks pass on how far the call got; both stay
		// null when parsing fails, and then writeError writes no headers and skips handleResponse.
		ICRESTUri uri = null;
		ICRESTResourceHandler handler = null;
		try {
			uri = getRestURI(request);
			ICRESTRepresentation representation = readRepresentation(request, uri.getRMD().getResourceName());
			uri.setRESTRepresentation(representation);
			// A group with no uri_handler leaves this null, and only the resource handler
			// authorizes.
			if(uri.getURIHandler() != null) {
				uri.getURIHandler().authorize(uri, uri.getMethod(), representation);
			}
			// A resource with no handler class yields null here; a class that cannot be created
			// throws GENERAL_ERROR inside newInstance instead.
			handler = newInstance(uri.getRMD().getHandlerClassName(), ICRESTResourceHandler.class);
			if(handler == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI);
			}
			handler.authorize(uri, uri.getMethod(), representation);
			Object result = call(handler, uri, representation);
			// A downloadable result goes out as a file and never passes through handleResponse.
			if(result instanceof WriteResourceObject && ((WriteResourceObject) result).getResourceObject() instanceof DownloadableResourceObject) {
				writeFile(response, uri, (DownloadableResourceObject) ((WriteResourceObject) result).getResourceObject());
				return;
			}
			// Only a list of exactly one downloadable object is unwrapped; longer lists go to
			// toResponse as JSON.
			if(result instanceof List && ((List<?>) result).size() == 1 && ((List<?>) result).get(0) instanceof DownloadableResourceObject) {
				result = ((List<?>) result).get(0);
			}
			if(result instanceof DownloadableResourceObject) {
				writeFile(response, uri, (DownloadableResourceObject) result);
				return;
			}
			// POST answers 201 and every other method 200, so a successful DELETE answers
			// {"status_code":200} plus any custom properties.
			int status = uri.getMethod() == ICRESTConstants.Method.POST ? HttpURLConnection.HTTP_CREATED : HttpURLConnection.HTTP_OK;
			JSONObject json = toResponse(uri, result, status);
			writeJSON(response, uri, handler.handleResponse(uri, uri.getMethod(), json), status);
		}
		catch(ICRESTException e) {
			writeError(response, uri, handler, e);
		}
		catch(Exception e) {
			// Any other failure is logged with its stack, and its status comes from the code that
			// ICRESTException.getInstance picks.
			LOGGER.log(Level.SEVERE, "Exception while serving " + request.getRequestURI(), e); //No I18N
			writeError(response, uri, handler, ICRESTException.getInstance(e));
		}
	}

	/**
	 * The ICRESTUri of a request: the one already parsed for it, else parsed now from its path.
	 */
	public static ICRESTUri getRestURI(HttpServletRequest request) throws ICRESTException {
		// Another getRestURI call on the same request may already have parsed it.
		Object parsed = request.getAttribute(ICRESTConstants.REST_URI_ATTRIBUTE);
		if(parsed instanceof ICRESTUri) {
			return (ICRESTUri) parsed;
		}
		ICRESTUri uri = parse(request);
		request.setAttribute(ICRESTConstants.REST_URI_ATTRIBUTE, uri);
		return uri;
	}

	private static ICRESTUri parse(HttpServletRequest request) throws ICRESTException {
		// The path is relative to the context: with context /accounts,
		// /accounts/webclient/v1/user/self gives /webclient/v1/user/self.
		String path = request.getRequestURI().substring(request.getContextPath().length());
		ICRESTConstants.Method method;
		try {
			// HEAD, PATCH, OPTIONS and any other method fail valueOf and answer
			// UNSUPPORTED_OPERATION.
			method = ICRESTConstants.Method.valueOf(request.getMethod().toUpperCase());
		}
		catch(IllegalArgumentException e) {
			throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
		}
		apis:
		for(ICRESTConfiguration.API api : ICRESTConfiguration.getAPIs()) {
			// The "/" check stops /api/v1 from matching /api/v10; an exact match of the group path
			// is accepted too.
			if(!path.equals(api.path) && !path.startsWith(api.path + "/")) {
				continue;
			}
			List<ResourceMetaData> resources = new ArrayList<ResourceMetaData>();
			List<String> identifiers = new ArrayList<String>();
			Map<String, ResourceMetaData> next = api.resources;
			// Each segment is either a child resource of the last one matched, or that resource's
			// identifier. For example, /user/123/email/a%40b gives resources [user, email] and
			// identifiers [123, a@b], if email is a child of user. Empty segments, from the
			// leading slash or from doubled slashes, are skipped.
			for(String segment : path.substring(api.path.length()).split("/")) {
				if(segment.isEmpty()) {
					continue;
				}
				segment = decode(segment);
				// A segment that equals a child's name is always taken as that resource, even
				// where an identifier could go.
				if(next.containsKey(segment)) {
					ResourceMetaData rmd = next.get(segment);
					resources.add(rmd);
					identifiers.add(null);
					next = rmd.getChildren();
				}
				else if(!resources.isEmpty() && identifiers.get(identifiers.size() - 1) == null) {
					identifiers.set(identifiers.size() - 1, segment);
				}
				else {
					// Another group of the same path (from another file) may hold it.
					continue apis;
				}
			}
			// A path equal to the group path names no resource, so the search moves on to the next
			// group.
			if(resources.isEmpty()) {
				continue;
			}
			// Created for every matched request, not only ones with "self"; service uses it
			// afterwards to authorize.
			ICRESTUriHandler uriHandler = newInstance(api.uriHandlerClassName, ICRESTUriHandler.class);
			// A virtual identifier ("self") stands for the current user's own resource: the URI
			// handler gives its value, by the resource's identifier name when it has one.
			for(int i = 0; i < identifiers.size(); i++) {
				if(VIRTUAL_IDENTIFIER.equalsIgnoreCase(identifiers.get(i))) {
					String name = resources.get(i).getIdentifier();
					// The URI handler is asked with the resource's identifier name, for example
					// zuid. When resources.yml names none, it is asked with the segment as
					// written. A group with no URI handler gets null and fails with
					// INVALID_IDENTIFIER.
					String value = uriHandler != null ? uriHandler.getNodeIdentifier(name != null ? name : identifiers.get(i)) : null;
					if(value == null) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
					}
					identifiers.set(i, value);
				}
			}
			return new ICRESTUri(request, method, resources, identifiers, uriHandler);
		}
		// Reached when no group's prefix matches, or every matching group had a stray segment or
		// no resource segment.
		throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI);
	}

	private static String decode(String segment) {
		// '+' decodes to a space; a malformed % escape throws IllegalArgumentException, which
		// service's generic catch turns into an error response.
		return URLDecoder.decode(segment, StandardCharsets.UTF_8);
	}

	/**
	 * The resources of a JSON body: {"name": {...}} or {"name": [{...}, ...]} under the resource's
	 * name, else the whole object as the one resource. A multipart form is one resource of its
	 * fields, each file under its field's name as the UploadedFileItem that the request keeps.
	 */
	private static ICRESTRepresentation readRepresentation(HttpServletRequest request, String resourceName) throws IOException, ICRESTException {
		ICRESTRepresentation representation = new ICRESTRepresentation(resourceName);
		// The container has consumed a multipart body, so fields come from the parameter map,
		// keeping only the first value of each.
		if(request.getContentType() != null && request.getContentType().toLowerCase().startsWith("multipart/form-data")) { //No I18N
			DefaultResourceObject resource = new DefaultResourceObject();
			for(Map.Entry<String, String[]> field : request.getParameterMap().entrySet()) {
				resource.putOpt(field.getKey(), field.getValue()[0]);
			}
			for(UploadedFileItem file : SecurityRequestWrapper.getInstance(request).getMultipartFiles()) {
				resource.putOpt(file.getFieldName(), file);
			}
			representation.addResourceObject(resource);
			return representation;
		}
		StringBuilder body = new StringBuilder();
		BufferedReader reader = request.getReader();
		if(reader != null) {
			char[] buffer = new char[4096];
			// The whole body is read in 4096-character chunks before parsing.
			for(int n; (n = reader.read(buffer)) != -1;) {
				body.append(buffer, 0, n);
			}
		}
		// An empty or blank body gives a representation with no resource objects.
		if(body.toString().trim().isEmpty()) {
			return representation;
		}
		try {
			Object parsed = new JSONTokener(body.toString()).nextValue();
			// Unwrapping happens only when the top-level object has the resource's name as a key:
			// {"user":{"name":"a"}} gives {"name":"a"}, while {"name":"a"} is kept whole.
			if(parsed instanceof JSONObject && ((JSONObject) parsed).has(resourceName)) {
				parsed = ((JSONObject) parsed).get(resourceName);
			}
			if(parsed instanceof JSONArray) {
				JSONArray array = (JSONArray) parsed;
				for(int i = 0; i < array.length(); i++) {
					// Each array element must be an object; otherwise getJSONObject throws
					// JSONException, which is answered as INVALID_REPRESENTATION.
					representation.addResourceObject(new DefaultResourceObject(array.getJSONObject(i)));
				}
			}
			else if(parsed instanceof JSONObject) {
				representation.addResourceObject(new DefaultResourceObject((JSONObject) parsed));
			}
			else {
				// A scalar such as "abc" or 5, at the top level or under the name, is refused.
				throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION);
			}
		}
		catch(JSONException e) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION, e);
		}
		return representation;
	}

	/** Calls the handler's method for the request's method and identifiers. */
	private static Object call(ICRESTResourceHandler handler, ICRESTUri uri, ICRESTRepresentation representation) throws ICRESTException {
		String identifier = uri.getResourceIdentifer();
		switch(uri.getMethod()) {
		case GET:
			return identifier != null ? handler.fetch(uri, identifier) : handler.fetchAll(uri);
		case POST:
			// Two or more objects go to createAll; one or none go to create with object 0.
			if(representation.getResourceObjects().size() > 1) {
				return handler.createAll(uri, representation.getResourceObjects());
			}
			return handler.create(uri, representation.getResourceObject(0));
		case PUT:
			return handler.update(uri, identifier, representation.getResourceObject(0));
		// DELETE is the only method left for the default branch.
		default:
			boolean deleted;
			if(identifier == null) {
				deleted = handler.deleteAll(uri);
			}
			else if(identifier.contains(",")) {
				// "1,2,3" becomes deleteMulti with [1, 2, 3]; any identifier holding a comma is
				// always split.
				deleted = handler.deleteMulti(uri, identifier.split(","));
			}
			else {
				deleted = handler.delete(uri, identifier);
			}
			// A delete that returns false answers GENERAL_ERROR rather than 200.
			if(!deleted) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
			}
			return null;
		}
	}

	/**
	 * The response: the representation's custom properties and message, the status_code, and the
	 * handler's result under the resource's name (with a written resource's custom properties).
	 */
	private static JSONObject toResponse(ICRESTUri uri, Object result, int status) {
		ICRESTRepresentation representation = uri.getRESTRepresentation();
		JSONObject json = new JSONObject();
		// Custom properties go first, so message, status_code and the resource entry overwrite any
		// custom property with the same key.
		for(Map.Entry<String, Object> entry : representation.getCustomProperties().entrySet()) {
			json.putOpt(entry.getKey(), entry.getValue());
		}
		if(representation.getMessage() != null) {
			json.put(ICRESTConstants.MESSAGE, representation.getMessage());
		}
		json.put(ICRESTConstants.STATUS_CODE, status);
		String name = uri.getRMD().getResourceName();
		// A list always becomes an array, even [] for an empty list; a null result adds no
		// resource key.
		if(result instanceof List) {
			JSONArray array = new JSONArray();
			for(Object item : (List<?>) result) {
				array.put(toJSON(item));
			}
			json.put(name, array);
		}
		else if(result != null) {
			json.putOpt(name, toJSON(result));
		}
		return json;
	}

	private static JSONObject toJSON(Object item) {
		if(item instanceof WriteResourceObject) {
			WriteResourceObject wro = (WriteResourceObject) item;
			// Built from a map copy, so the identifier and properties added below leave the JSON
			// returned by toJSONObject unchanged.
			JSONObject json = wro.getResourceObject() != null ? new JSONObject(wro.getResourceObject().toJSONObject().toMap()) : new JSONObject();
			if(wro.getIdentifier() != null) {
				String identifierName = wro.getURI() != null ? wro.getURI().getRMD().getIdentifier() : null;
				// With identifier zuid in resources.yml this puts {"zuid": "123"}; with none it
				// puts {"identifier": "123"}.
				json.put(identifierName != null ? identifierName : IDENTIFIER, wro.getIdentifier());
			}
			for(Map.Entry<String, Object> entry : wro.getCustomProperties().entrySet()) {
				json.putOpt(entry.getKey(), entry.getValue());
			}
			return json;
		}
		// Anything else must be a ResourceObject; otherwise the ClassCastException reaches
		// service's generic catch.
		return item != null ? ((ResourceObject) item).toJSONObject() : null;
	}

	private static void writeHeaders(HttpServletResponse response, ICRESTUri uri) {
		if(uri == null) {
			return;
		}
		ICRESTRepresentation representation = uri.getRESTRepresentation();
		for(Map.Entry<String, String> header : representation.getHeaders().entrySet()) {
			response.setHeader(header.getKey(), header.getValue());
		}
		ICRESTHandler restHandler = ICRESTConfiguration.getICRESTHandler();
		// Cookies are set only when resources.yml names a handler.
		if(restHandler != null) {
			for(ICRESTCookie cookie : representation.getCookies()) {
				restHandler.setCookie(response, cookie);
			}
		}
	}

	private static void writeJSON(HttpServletResponse response, ICRESTUri uri, JSONObject json, int status) throws IOException {
		writeHeaders(response, uri);
		response.setStatus(status);
		response.setContentType("application/json;charset=UTF-8"); //No I18N
		response.getWriter().write(json.toString());
	}

	private static void writeFile(HttpServletResponse response, ICRESTUri uri, DownloadableResourceObject file) throws IOException {
		writeHeaders(response, uri);
		response.setStatus(HttpURLConnection.HTTP_OK);
		response.setContentType(file.getContentType());
		// Quotes are removed from the file name so it cannot end the quoted filename value early.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getFileName().replace("\"", "") + "\""); //No I18N
		response.getOutputStream().write(file.getContent());
	}

	private static void writeError(HttpServletResponse response, ICRESTUri uri, ICRESTResourceHandler handler, ICRESTException e) throws IOException {
		JSONObject json = e.toJSON();
		// handler is set only after uri, so uri is non-null here.
		if(handler != null) {
			try {
				json = handler.handleResponse(uri, uri.getMethod(), json);
			}
			catch(ICRESTException ex) {
				// If handleResponse throws, its JSON is written, but the status still comes from
				// the original exception below.
				json = ex.toJSON();
			}
		}
		writeJSON(response, uri, json, e.getErrorCode().getStatusCode());
	}

	@SuppressWarnings("unchecked")
	private static <T> T newInstance(String className, Class<T> type) throws ICRESTException {
		if(className == null) {
			// A missing class name gives null: service then answers INVALID_API_URI, and parse
			// goes on without a URI handler.
			return null;
		}
		try {
			// asSubclass throws ClassCastException for a class of another type; the class needs a
			// no-argument constructor.
			return (T) Class.forName(className).asSubclass(type).getDeclaredConstructor().newInstance();
		}
		catch(ReflectiveOperationException | ClassCastException | LinkageError e) {
			LOGGER.log(Level.SEVERE, "Unable to create " + className, e); //No I18N
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, e);
		}
	}
}
