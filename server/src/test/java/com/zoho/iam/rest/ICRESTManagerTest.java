/*
 * Sends proxy-built servlet requests through ICRESTManager.service and inspects what the proxy
 * response recorded. A temporary resources.yml, written once before the tests, names the nested
 * classes as the global handler, the URI handler of the /api/v1 path, the handler of user under
 * account, and the handler of the top-level photo resource. Each test goes through call, which
 * builds the request and response proxies and fills a Response with the status, headers, written
 * text and written bytes. The tests cover field filtering, creation with custom properties, error
 * status codes, parsing of another server's error body, multipart uploads and file downloads.
 */
package com.zoho.iam.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Requests through ICRESTManager to the handlers that a resources.yml of the test names. */
public class ICRESTManagerTest {

	/**
	 * deserialize casts its argument to a Map, so any other message type fails with
	 * ClassCastException. getI18nMessage returns the key unchanged and ignores the params.
	 * getNodeIdentifier maps only "zaid" to "1001" and any other name to null. setCookie does
	 * nothing.
	 */
	public static class TestRESTHandler extends ICRESTHandler {
		@Override
		public JSONObject deserialize(Object message) {
			return new JSONObject((Map<?, ?>) message);
		}

		@Override
		public String getI18nMessage(HttpServletRequest request, String key, Object... params) {
			return key;
		}

		@Override
		public String getNodeIdentifier(String identifier) {
			return "zaid".equals(identifier) ? "1001" : null;
		}

		@Override
		public void setCookie(HttpServletResponse response, ICRESTCookie cookie) {
		}
	}

	/**
	 * Only methods that carry access-control data in the resource metadata are checked, and for
	 * those the root identifier must be "1001". In the YAML only POST on user has access data, so
	 * a POST under account 7 is refused with NO_PERMISSION, which the tests expect as 403, while
	 * GETs pass unchecked.
	 */
	public static class TestUriHandler extends ICRESTUriHandler {
		@Override
		public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
			if(restUri.getRMD().getAccessControlData(method) != null && !"1001".equals(restUri.getRootResourceIdentifier())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
			}
		}
	}

	/**
	 * fetch builds the user from the URI alone and filters it to the requested fields, keeping the
	 * identifier. For id 42 with fields=name, that leaves name and zuid, two keys. create throws
	 * MANDATORY_FIELD with code U101, column name and a localized message when name is absent.
	 * Otherwise it adds the code U200 and the message "created" to the representation and returns
	 * the name with the root account id.
	 */
	public static class UserHandler extends ICRESTResourceHandler {
		@Override
		public ResourceObject fetch(ICRESTUri uri, String identifier) throws ICRESTException {
			Map<String, Object> user = new HashMap<String, Object>();
			user.put("zuid", identifier);
			user.put("zaid", uri.getParentIdentifier());
			user.put("name", "user" + identifier);
			return DefaultResourceObject.getInstatnceFromMessage(user).filterResource(uri.getFields(), uri.getIncludes(), uri.getRMD().getIdentifier());
		}

		@Override
		public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
			if(!resourceObject.has("name")) {
				throw new ICRESTException(ICRESTErrorCode.MANDATORY_FIELD).setCustomErrorCode("U101").setErrorColumn("name").addCustomData("localized_message", "Enter a name");
			}
			uri.getRESTRepresentation().addCustomProperty("code", "U200").setMessage("created");
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("name", (String) resourceObject.get("name")).put("zaid", uri.getRootResourceIdentifier())));
		}
	}

	/**
	 * create reads the upload under "picture" and returns width, cast to String, with the file's
	 * size. fetchAll returns a one-item list holding a plain-text download.
	 */
	public static class PhotoHandler extends ICRESTResourceHandler {
		@Override
		public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
			UploadedFileItem picture = resourceObject.get("picture");
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("width", (String) resourceObject.get("width")).put("size", picture.getFileSize())));
		}

		@Override
		public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
			return Arrays.<ResourceObject>asList(new DownloadableResourceObject("codes.txt", "text/plain", "1. ABCD".getBytes(StandardCharsets.UTF_8)));
		}
	}

	@BeforeClass
	public static void configure() throws Exception {
		// The indentation sets the nesting: user sits under account with identifier zuid, and
		// photo is a sibling of account with no identifier.
		File yml = File.createTempFile("resources", ".yml");
		yml.deleteOnExit();
		String config = "handler: " + TestRESTHandler.class.getName() + "\n"
				+ "apis:\n"
				+ "  - path: /api/v1\n"
				+ "    uri_handler: " + TestUriHandler.class.getName() + "\n"
				+ "    resources:\n"
				+ "      account:\n"
				+ "        identifier: zaid\n"
				+ "        resources:\n"
				+ "          user:\n"
				+ "            identifier: zuid\n"
				+ "            handler: " + UserHandler.class.getName() + "\n"
				+ "            access: {POST: admin}\n"
				+ "      photo:\n"
				+ "        handler: " + PhotoHandler.class.getName() + "\n";
		Files.write(yml.toPath(), config.getBytes(StandardCharsets.UTF_8));
		ICRESTConfiguration.initRESTConfig(yml.getPath());
	}

	/**
	 * "self" stands in the account position; only name is requested, so the user has two keys once
	 * the identifier zuid is kept.
	 */
	@Test
	public void fetchResolvesSelfAndFiltersFields() throws Exception {
		Map<String, String> params = Collections.singletonMap("fields", "name");
		Response response = call("GET", "/api/v1/account/self/user/42", params, null);
		assertEquals(200, response.status);
		JSONObject user = response.json().getJSONObject("user");
		assertEquals("user42", user.getString("name"));
		assertEquals("42", user.getString("zuid"));
		assertEquals(2, user.length());
		// getRestURI is asked after service returns, with the same request proxy, whose attribute
		// map lives as long as that proxy.
		assertEquals("user", ICRESTManager.getRestURI(response.request).getRMD().getResourceName());
		assertEquals("api", ICRESTManager.getRestURI(response.request).getCurrentBaseURI());
	}

	@Test
	public void createReadsTheBodyAndWritesCustomProperties() throws Exception {
		Response response = call("POST", "/api/v1/account/1001/user", null, "{\"user\":{\"name\":\"ann\"}}");
		assertEquals(201, response.status);
		JSONObject json = response.json();
		assertEquals("U200", json.getString("code"));
		assertEquals("created", json.getString("message"));
		assertEquals("ann", json.getJSONObject("user").getString("name"));
		assertEquals("1001", json.getJSONObject("user").getString("zaid"));
	}

	@Test
	public void errorsBecomeTheErrorResponse() throws Exception {
		Response response = call("POST", "/api/v1/account/1001/user", null, "{\"user\":{}}");
		assertEquals(400, response.status);
		JSONObject json = response.json();
		assertEquals(400, json.getInt("status_code"));
		assertEquals("U101", json.getJSONArray("errors").getJSONObject(0).getString("code"));
		assertEquals("name", json.getJSONArray("errors").getJSONObject(0).getString("field"));
		assertEquals("Enter a name", json.getString("localized_message"));

		// 403 comes from authorize for account 7. 405 is expected for DELETE on the user
		// collection, and 404 with INVALID_API_URI for group, which the YAML does not define.
		assertEquals(403, call("POST", "/api/v1/account/7/user", null, "{\"user\":{\"name\":\"x\"}}").status);
		assertEquals(405, call("DELETE", "/api/v1/account/1001/user", null, null).status);
		Response unknown = call("GET", "/api/v1/account/1001/group/3", null, null);
		assertEquals(404, unknown.status);
		assertEquals("INVALID_API_URI", unknown.json().getJSONArray("errors").getJSONObject(0).getString("code"));
	}

	@Test
	public void parsesAnotherServersResponse() throws Exception {
		// A success body yields the object named by its resource key, here user.
		assertEquals("ann", ICRESTHandler.parseICRESTResponse("{\"status_code\":200,\"user\":{\"name\":\"ann\"}}").getString("name"));
		try {
			ICRESTHandler.parseICRESTResponse(call("GET", "/api/v1/account/1001/group/3", null, null).body.toString());
		}
		catch(ICRESTException e) {
			assertEquals(404, e.getErrorCode().getStatusCode());
			assertEquals("INVALID_API_URI", e.getCustomErrorCode());
			return;
		}
		// assertNull with a non-null value always fails, so reaching this line fails the test when
		// no exception was thrown.
		assertNull("an error response must throw", "no exception");
	}

	/** A multipart form is one resource of its fields, with each file as the request's uploaded file item. */
	@Test
	public void multipartFormIsReadWithItsFiles() throws Exception {
		// Only the name, file name and a five-byte stream are answered; every other Part method
		// returns null.
		Part picture = (Part) Proxy.newProxyInstance(ICRESTManagerTest.class.getClassLoader(), new Class<?>[] {Part.class}, (proxy, m, args) -> {
			switch(m.getName()) {
			case "getName": return "picture";
			case "getSubmittedFileName": return "me.png";
			case "getInputStream": return new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5});
			default: return null;
			}
		});
		// The content type marks the request as multipart, and width arrives as a plain parameter
		// beside the part.
		Response response = call("POST", "/api/v1/photo", Collections.singletonMap("width", "80"), null, "multipart/form-data; boundary=x", Collections.singletonList(picture));
		assertEquals(201, response.status);
		assertEquals("80", response.json().getJSONObject("photo").getString("width"));
		// A size of 5 matches the five bytes the part's stream yields.
		assertEquals(5, response.json().getJSONObject("photo").getInt("size"));
	}

	/** A handler's list that holds one download is written as that file. */
	@Test
	public void downloadInAListIsWrittenAsTheFile() throws Exception {
		Response response = call("GET", "/api/v1/photo", null, null);
		assertEquals(200, response.status);
		// The header comes through setHeader and the bytes through getOutputStream, both captured
		// by call.
		assertEquals("attachment; filename=\"codes.txt\"", response.headers.get("Content-Disposition"));
		assertEquals("1. ABCD", response.file.toString("UTF-8"));
	}

	/**
	 * Holds what the response proxy recorded: body gets text from getWriter and file gets bytes
	 * from getOutputStream.
	 */
	private static class Response {
		HttpServletRequest request;
		int status;
		StringWriter body = new StringWriter();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		Map<String, String> headers = new HashMap<String, String>();

		JSONObject json() {
			return new JSONObject(body.toString());
		}
	}

	/**
	 * A request with no content type and no parts.
	 */
	private static Response call(String method, String path, Map<String, String> params, String body) throws Exception {
		return call(method, path, params, body, null, Collections.<Part>emptyList());
	}

	private static Response call(String method, String path, Map<String, String> params, String body, String contentType, List<Part> parts) throws Exception {
		Response result = new Response();
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The URI is the context "/accounts" plus the path, and getReader builds a new reader over
		// the body, empty when it is null, on each call. Parameter values are wrapped in
		// one-element arrays, as getParameterMap returns them. Unlisted methods return null, which
		// throws NullPointerException for any method with a primitive return type.
		result.request = (HttpServletRequest) Proxy.newProxyInstance(ICRESTManagerTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch(m.getName()) {
			case "getRequestURI": return "/accounts" + path;
			case "getContextPath": return "/accounts";
			case "getMethod": return method;
			case "getReader": return new BufferedReader(new StringReader(body == null ? "" : body));
			case "getParameter": return params == null ? null : params.get(args[0]);
			case "getParameterMap": return params == null ? Collections.emptyMap() : params.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> new String[] {e.getValue()}));
			case "getContentType": return contentType;
			case "getParts": return parts;
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute": attributes.put((String) args[0], args[1]); return null;
			case "getRemoteAddr": return "127.0.0.1";
			default: return null;
			}
		});
		// Only setStatus, getWriter, setHeader and getOutputStream are recorded; other calls, such
		// as addHeader, are dropped. Each getWriter call wraps the same body in a new autoflush
		// PrintWriter.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ICRESTManagerTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> {
			switch(m.getName()) {
			case "setStatus": result.status = (Integer) args[0]; return null;
			case "getWriter": return new PrintWriter(result.body, true);
			case "setHeader": result.headers.put((String) args[0], (String) args[1]); return null;
			// Each call returns a new stream that appends every byte to the same buffer; it always
			// reports ready and ignores listeners.
			case "getOutputStream": return new ServletOutputStream() {
				@Override
				public void write(int b) {
					result.file.write(b);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener listener) {
				}
			};
			default: return null;
			}
		});
		// The Response is read only after service returns.
		new ICRESTManager().service(result.request, response);
		return result;
	}
}
