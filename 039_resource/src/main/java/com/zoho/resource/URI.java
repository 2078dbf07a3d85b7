package com.zoho.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.zoho.protobuf.Message;
import com.zoho.resource.util.RESTConstants;

/**
 * Names a resource of a service: a path of resource types, each followed by the id of its row,
 * such as Account/1/User/2/UserEmail, where the last type is the resource and the ids before it
 * name its parents. A URI carries the query string, auth header, headers and attributes of the
 * requests made on it (GET, POST, PUT, DELETE, ...), which its service's Transferers carry.
 */
public class URI {

	private static final Logger LOGGER = Logger.getLogger(URI.class.getName());

	private static volatile String currentAppName;

	private static final ThreadLocal<URI> CURRENT_URI = new ThreadLocal<URI>();
	private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<HttpServletRequest>();

	private final String serviceName;
	private final String uniqueResourceName;
	private QueryString queryString;
	private AuthHeader authHeader;
	private String restContext;
	private String switchedRemoteContext;
	private String appName;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private List<Message> deletedMessages = Collections.emptyList();
	private boolean hasNext = true;
	private boolean paged;
	private boolean postOnPut;
	private String resourceSpace;
	private String remoteIp;
	private RESTRepresentation representation;
	private List<Message> addedMessages = Collections.emptyList();
	private List<Message> updatedMessages = Collections.emptyList();
	private List<Message> oldMessages = Collections.emptyList();
	private boolean logDisabled;
	private Message[] idPage;
	private int idIndex;
	private boolean pageFull;

	/**
	 * resourceName is the path, the resource types and ids joined with '/' (see combine); null
	 * for a URI that names no resource yet.
	 */
	public URI(String serviceName, String resourceName) {
		this.serviceName = serviceName;
		this.uniqueResourceName = resourceName;
	}

	/**
	 * The URI of the service's resource named by the path, such as Account/1/User/2.
	 */
	public static URI setPath(String serviceName, String resourceName) {
		return new URI(serviceName, resourceName);
	}

	/**
	 * The path of a request with each of its '/'-separated parts percent-decoded (UTF-8), so
	 * that an id such as an email address reads as it was sent.
	 */
	public static String decodeResourceValues(String path) {
		if (path == null) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		for (String part : path.split("/", -1)) { //No I18N
			parts.add(java.net.URLDecoder.decode(part.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8)); //No I18N
		}
		return String.join("/", parts); //No I18N
	}

	/**
	 * Joins the parts' text with separator; a null part gives "null".
	 */
	public static String combine(char separator, Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/**
	 * The URI whose request the current thread carries out (set while a request of a URI runs, so
	 * the handlers it reaches can read it); null outside one.
	 */
	public static URI getCurrentURI() {
		return CURRENT_URI.get();
	}

	/**
	 * The HTTP request the current thread serves, as setCurrentRequest set it.
	 */
	public static HttpServletRequest getCurrentRequest() {
		return CURRENT_REQUEST.get();
	}

	public static void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			CURRENT_REQUEST.remove();
		} else {
			CURRENT_REQUEST.set(request);
		}
	}

	/**
	 * The parts of value between the separators (the separator taken literally); empty for null.
	 */
	public static ArrayList<String> split(String value, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		if (value == null) {
			return parts;
		}
		int from = 0;
		int at;
		while ((at = value.indexOf(separator, from)) >= 0) {
			parts.add(value.substring(from, at));
			from = at + separator.length();
		}
		parts.add(value.substring(from));
		return parts;
	}

	/**
	 * The values joined with separator.
	 */
	public static String concat(List<String> values, String separator) {
		return String.join(separator, values);
	}

	/**
	 * value without its trailing slashes.
	 */
	public static String trim_slash(String value) {
		String trimmed = value;
		while (trimmed.endsWith("/")) { //No I18N
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed;
	}

	/**
	 * Reads a URI from its text, [scheme://host][/restContext]/path[?query], as toString() writes
	 * it: the REST context names the service, the path is the resource name.
	 */
	public static URI getInstance(String restContext, String switchedRemoteContext, String selfUrl) {
		String path = selfUrl;
		int scheme = path.indexOf("://"); //No I18N
		if (scheme >= 0) {
			int slash = path.indexOf('/', scheme + 3);
			path = slash < 0 ? "" : path.substring(slash); //No I18N
		}
		String query = null;
		int q = path.indexOf('?');
		if (q >= 0) {
			query = path.substring(q + 1);
			path = path.substring(0, q);
		}
		String context = restContext == null ? "" : trim_slash(restContext.startsWith("/") ? restContext : "/" + restContext); //No I18N
		if (!context.isEmpty() && (path.equals(context) || path.startsWith(context + "/"))) { //No I18N
			path = path.substring(context.length());
		}
		path = trim_slash(path);
		while (path.startsWith("/")) { //No I18N
			path = path.substring(1);
		}
		URI uri = new URI(context.isEmpty() ? null : context.substring(1), path.isEmpty() ? null : path);
		uri.restContext = restContext;
		uri.switchedRemoteContext = switchedRemoteContext;
		if (query != null && !query.isEmpty()) {
			uri.setQueryString(new QueryString(uri, query));
		}
		return uri;
	}

	public static URI getInstance(String restContext, String selfUrl) {
		return getInstance(restContext, null, selfUrl);
	}

	/**
	 * Carries this URI's auth header, headers, attributes, app name and contexts over to uri, and
	 * returns uri (which stands for this one from then on).
	 */
	public URI copy(URI uri) {
		uri.authHeader = authHeader;
		uri.headers.putAll(headers);
		uri.attributes.putAll(attributes);
		uri.appName = appName;
		uri.restContext = restContext;
		uri.switchedRemoteContext = switchedRemoteContext;
		uri.resourceSpace = resourceSpace;
		uri.remoteIp = remoteIp;
		return uri;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getUniqueResourceName() {
		return uniqueResourceName;
	}

	private List<String> segments() {
		if (uniqueResourceName == null || uniqueResourceName.isEmpty()) {
			return Collections.emptyList();
		}
		return Arrays.asList(uniqueResourceName.split("/"));
	}

	/**
	 * The resource type the path ends in (the last type of the path).
	 */
	public String getResourceType() {
		List<String> segments = segments();
		if (segments.isEmpty()) {
			return null;
		}
		return segments.get((segments.size() - 1) / 2 * 2);
	}

	/**
	 * The id of the row the path names, null when the path ends in a resource type.
	 */
	public String getResourceInstance() {
		List<String> segments = segments();
		return segments.size() % 2 == 0 && !segments.isEmpty() ? segments.get(segments.size() - 1) : null;
	}

	/**
	 * The id of the parent row: the id before the last resource type.
	 */
	public String getParentResourceInstance() {
		List<String> segments = segments();
		int typeIndex = (segments.size() - 1) / 2 * 2;
		return typeIndex >= 2 ? segments.get(typeIndex - 1) : null;
	}

	/**
	 * The first resource type of the path; of a joined one (account.user), the resource that it
	 * names through its child (account).
	 */
	public String getRootResource() {
		List<String> segments = segments();
		return segments.isEmpty() ? null : segments.get(0).split("\\.")[0];
	}

	/**
	 * The id that follows resourceType in the path (the type compared ignoring case), null when
	 * the path holds no such type or no id after it.
	 */
	public String getIdentifier(String resourceType) {
		List<String> segments = segments();
		for (int i = 0; i + 1 < segments.size(); i += 2) {
			if (segments.get(i).equalsIgnoreCase(resourceType)) {
				return segments.get(i + 1);
			}
		}
		return null;
	}

	/**
	 * Whether the path names one row (ends in an id).
	 */
	public boolean isInstance() {
		return getResourceInstance() != null;
	}

	public boolean hasIdentifier(String resourceType) {
		return getIdentifier(resourceType) != null;
	}

	/**
	 * The resource types of the path, from the root.
	 */
	public List<String> getResources() {
		List<String> segments = segments();
		List<String> resources = new ArrayList<String>();
		for (int i = 0; i < segments.size(); i += 2) {
			resources.add(segments.get(i));
		}
		return resources;
	}

	/**
	 * The resource types of the path that no id follows; null when each has its id.
	 */
	public List<String> getResourcesWithoutIdentifier() {
		List<String> segments = segments();
		List<String> resources = new ArrayList<String>();
		for (int i = 0; i < segments.size(); i += 2) {
			if (i + 1 >= segments.size()) {
				resources.add(segments.get(i));
			}
		}
		return resources.isEmpty() ? null : resources;
	}

	/**
	 * The path of the service, before any resource: [/restContext]/service.
	 */
	public String getBaseURI() {
		String context = getRESTContext();
		return context == null ? "" : trim_slash(context.startsWith("/") ? context : "/" + context); //No I18N
	}

	public String getResourceSpace() {
		return resourceSpace;
	}

	public URI setResourceSpace(String resourceSpace) {
		this.resourceSpace = resourceSpace;
		return this;
	}

	/**
	 * The server that made the request this URI serves, when another server made it (the current
	 * thread's, as AuthHeader.setRemoteRequest set it).
	 */
	public RemoteRequest getRemoteRequest() {
		return AuthHeader.getRemoteRequest();
	}

	public boolean hasRemoteRequest() {
		return getRemoteRequest() != null;
	}

	public boolean isRemoteRequest() {
		return hasRemoteRequest();
	}

	/**
	 * The client IP of the remote request, unless set on this URI; a request that no other server
	 * made is this server's own (its loopback address), as the handlers that trust an internal
	 * request's migration flags read it.
	 */
	public String getRemoteIp() {
		if (remoteIp != null) {
			return remoteIp;
		}
		RemoteRequest remote = getRemoteRequest();
		return remote != null ? remote.getIpAddress() : java.net.InetAddress.getLoopbackAddress().getHostAddress();
	}

	public URI setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
		return this;
	}

	public String getRemoteAppName() {
		RemoteRequest remote = getRemoteRequest();
		return remote != null ? remote.getAppName() : null;
	}

	public String getUserAgent() {
		RemoteRequest remote = getRemoteRequest();
		return remote != null ? remote.getUserAgent() : null;
	}

	/**
	 * Whether the request running is a POSTONPUT.
	 */
	public boolean isPOSTonPUT() {
		return postOnPut;
	}

	public URI setQueryString(QueryString queryString) {
		this.queryString = queryString;
		return this;
	}

	public URI setQueryString(String queryString) {
		return setQueryString(new QueryString(this, queryString));
	}

	public QueryString getQueryString() {
		if (queryString == null) {
			queryString = new QueryString(this);
		}
		return queryString;
	}

	public boolean hasQueryString() {
		return queryString != null;
	}

	public URI setAuthHeader(AuthHeader authHeader) {
		this.authHeader = authHeader;
		return this;
	}

	public AuthHeader getAuthHeader() {
		return authHeader;
	}

	/**
	 * The context path the URI's resources are served under; the service name unless set.
	 */
	public String getRESTContext() {
		return restContext != null ? restContext : serviceName;
	}

	public URI setRESTContext(String restContext) {
		this.restContext = restContext;
		return this;
	}

	public String getSwitchedRemoteContext() {
		return switchedRemoteContext;
	}

	public URI setSwitchedRemoteContext(String switchedRemoteContext) {
		this.switchedRemoteContext = switchedRemoteContext;
		return this;
	}

	public URI setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	/**
	 * The app the request is made for; the current app (setCurrentAppName) unless set.
	 */
	public String getAppName() {
		return appName != null ? appName : currentAppName;
	}

	/**
	 * Names the app this server runs as.
	 */
	public static void setCurrentAppName(String appName) {
		currentAppName = appName;
	}

	/**
	 * Whether this server runs in development mode (the system property development.mode is
	 * "true").
	 */
	public static boolean isDevelopmentMode() {
		return "true".equalsIgnoreCase(System.getProperty("development.mode")); //No I18N
	}

	/**
	 * The IP address of the client that sent request.
	 */
	public static String getRemoteIP(HttpServletRequest request) {
		return request.getRemoteAddr();
	}

	/**
	 * Whether the request is made in migration mode (the MIGRATION_MODE header, or the attribute
	 * X-Migration-Mode that the program's callers set, is "true"): the handlers then keep the
	 * values the request gives (ids, times, keys) instead of making their own.
	 */
	public boolean isMigrationMode() {
		return "true".equalsIgnoreCase(getHeader(RESTConstants.HTTPHeader.MIGRATION_MODE)) || "true".equalsIgnoreCase(String.valueOf(getAttribute("X-Migration-Mode"))); //No I18N
	}

	/**
	 * Leaves this URI's requests out of the URI log.
	 */
	public URI disableLog(boolean disable) {
		this.logDisabled = disable;
		return this;
	}

	/**
	 * The segments of the path: resource types (a dotted one, parent.child, joins a child to its
	 * parent) and the ids that follow them.
	 */
	public String[] getNodes() {
		return segments().toArray(new String[0]);
	}

	/**
	 * The resource types of the path that join a child to its parent (the dotted ones).
	 */
	public List<String> getJoinedNodes() {
		List<String> joined = new ArrayList<String>();
		for (String resource : getResources()) {
			if (resource.indexOf('.') >= 0) {
				joined.add(resource);
			}
		}
		return joined;
	}

	/**
	 * The kind of path: JOIN when a resource type of it joins a child to its parent.
	 */
	public Type getType() {
		return getJoinedNodes().isEmpty() ? Type.RESOURCE : Type.JOIN;
	}

	public enum Type {
		RESOURCE,
		JOIN;

		public boolean isJoin() {
			return this == JOIN;
		}
	}

	public URI addHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public URI addHeader(RESTConstants.HTTPHeader header, String value) {
		return addHeader(header.getName(), value);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public String getHeader(RESTConstants.HTTPHeader header) {
		return getHeader(header.getName());
	}

	/**
	 * Whether the request asks that no mail be sent (the DISABLE_MAIL header is "true").
	 */
	public boolean isMailDisabled() {
		return "true".equalsIgnoreCase(getHeader(RESTConstants.HTTPHeader.DISABLE_MAIL)); //No I18N
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Attributes travel with the requests made on this URI to the handlers of its resource.
	 */
	@SuppressWarnings("unchecked")
	public <T extends URI> T addAttribute(String name, Object value) {
		attributes.put(name, value);
		return (T) this;
	}

	public URI setAttribute(String name, Object value) {
		return addAttribute(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * Asks that the rows be fetched with their rows of subResource.
	 */
	public URI addSubResource(String subResource) {
		getQueryString().addSubResource(subResource);
		return this;
	}

	/**
	 * Asks that the rows be fetched with those of their rows of subResource that meet criteria.
	 */
	public URI addSubResource(String subResource, Criteria criteria) {
		getQueryString().addSubResource(subResource, criteria);
		return this;
	}

	/**
	 * Asks that the rows be fetched with their rows of subResources, in place of those asked before.
	 */
	public URI setSubResources(List<String> subResources) {
		getQueryString().getSubResources().clear();
		for (String subResource : subResources) {
			addSubResource(subResource);
		}
		return this;
	}

	public List<String> getSubResources() {
		return hasQueryString() ? getQueryString().getSubResources() : new ArrayList<String>();
	}

	/**
	 * The representation of the last request carried out on this URI: its status and the rows it
	 * read or wrote.
	 */
	public RESTRepresentation getRepresentation() {
		return representation;
	}

	public URI setRepresentation(RESTRepresentation representation) {
		this.representation = representation;
		return this;
	}

	/**
	 * The settings of this URI's service.
	 */
	public RESTProperties getRESTProperties() {
		return RESTProperties.getInstance(serviceName);
	}

	/**
	 * The resource that the path ends in, null when no holder of the service describes it.
	 */
	public ResourceType getResource() {
		return ResourceType.getInstance(getResourceType());
	}

	/**
	 * The metadata of the resource that the path ends in, null when no holder describes it.
	 */
	public ResourceProto.ResourceMetaData getResourceMetaData() {
		return ResourceMetaDataUtil.getInstance(getResourceType());
	}

	/**
	 * Carries out a request of this URI, after the access check, with this URI as the current one,
	 * through the resource's own handler or the service's local transferer; the representation it
	 * gives (or, for a failed request, the failure) is kept as this URI's representation.
	 */
	private RESTRepresentation transfer(Transferer.Method method, Message message) throws ResourceException {
		AccessController.checkAccess(this, method);
		URI previous = CURRENT_URI.get();
		CURRENT_URI.set(this);
		try {
			long start = System.currentTimeMillis();
			RESTProperties rp = getRESTProperties();
			RESTRepresentation result = transferer(rp).transfer(handle(rp.getRESTHandler(), method), method, message);
			if (result == null) {
				throw new ResourceException(serviceName, ResourceException.ResourceErrorCode.Z101, "No representation for " + method + " " + this); //No I18N
			}
			long took = System.currentTimeMillis() - start;
			if (!logDisabled && rp.isURILogEnabled() && took >= rp.getURILogTimeThreshold()) {
				LOGGER.log(Level.INFO, "{0} {1} took {2} ms", new Object[] {method, this, took}); //No I18N
			}
			representation = result;
			if (method == Transferer.Method.POST) {
				addedMessages = result.getMessages();
			} else if (method == Transferer.Method.PUT) {
				updatedMessages = result.getMessages();
				oldMessages = result.getOldMessages();
			}
			return result;
		} catch (ResourceException e) {
			RepresentationProto.PBRepresentation.Builder pbrB = RepresentationProto.PBRepresentation.newBuilder();
			com.zoho.resource.internal.StorageTransferer.handleException(false, this, pbrB, e);
			representation = new RESTRepresentation(pbrB);
			throw e;
		} finally {
			if (previous == null) {
				CURRENT_URI.remove();
			} else {
				CURRENT_URI.set(previous);
			}
		}
	}

	/**
	 * The transferer of the request: the resource's own handler, else the service's local one.
	 */
	private Transferer transferer(RESTProperties rp) throws ResourceException {
		try {
			return rp.getTransferer(getResourceType());
		} catch (ReflectiveOperationException e) {
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
	}

	/**
	 * The URI that the request runs on, once the service's REST handler (when it has one) let
	 * it run: the canonical URI of a joined one, else this one.
	 */
	private URI handle(RESTHandler handler, Transferer.Method method) throws ResourceException {
		if (handler == null) {
			return this;
		}
		handler.blockCUDForMigratingPortal(this, method);
		if (!handler.isAllowed(this, method)) {
			throw new ResourceException(serviceName, ResourceException.ResourceErrorCode.A103, method + " " + this); //No I18N
		}
		try {
			return handler.canonicalize(handler.setResourceSpaceAndGetRootResource(this, method), this, method);
		} catch (ResourceException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
	}

	/**
	 * The rows of the request as an array of their message class (null for none), so that the
	 * typed URIs can cast it to their own message array.
	 */
	private Message[] request(Transferer.Method method, Message message) throws ResourceException {
		List<Message> rows = transfer(method, message).getMessages();
		if (rows.isEmpty()) {
			return null;
		}
		Message[] typed = (Message[]) java.lang.reflect.Array.newInstance(rows.get(0).getClass(), rows.size());
		return rows.toArray(typed);
	}

	/**
	 * The first row that the query selects, null when it selects none. The row is of the message
	 * class of the URI's resource, which the caller names by the type it takes the row as.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Message> T GET() throws ResourceException {
		Message[] rows = request(Transferer.Method.GET, null);
		return rows == null || rows.length == 0 ? null : (T) rows[0];
	}

	/**
	 * The rows that the query selects; hasNext() then tells whether rows follow the page.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Message> T[] GETS() throws ResourceException {
		paged = true;
		Message[] rows = request(Transferer.Method.GET, null);
		QueryString qs = hasQueryString() ? getQueryString() : null;
		hasNext = rows != null && qs != null && qs.hasLimit() && rows.length >= qs.getNoOfResults();
		return (T[]) rows;
	}

	/**
	 * Whether rows may follow: before the first page, or when the last GETS (or next, previous)
	 * filled its page, so that next() may give more rows.
	 */
	public boolean hasNext() {
		return hasNext;
	}

	/**
	 * Fetches the first page, or after one moves the limit one page on and fetches it.
	 */
	public Message[] next() throws ResourceException {
		QueryString qs = getQueryString();
		if (paged && qs.hasLimit()) {
			qs.setLimit(Math.max(1, qs.getStartIndex()) + qs.getNoOfResults(), qs.getNoOfResults());
		}
		return GETS();
	}

	/**
	 * Moves the limit one page back and fetches it.
	 */
	public Message[] previous() throws ResourceException {
		QueryString qs = getQueryString();
		if (qs.hasLimit()) {
			qs.setLimit(Math.max(0, qs.getStartIndex() - qs.getNoOfResults()), qs.getNoOfResults());
		}
		return GETS();
	}

	public long COUNT() throws ResourceException {
		return transfer(Transferer.Method.HEAD, null).getCount();
	}

	/**
	 * Adds the row; when this URI ends in the resource type, gives the URI of the row added (this
	 * one followed by the row's id), else this one.
	 */
	public URI POST(Message message) throws ResourceException {
		Message[] added = request(Transferer.Method.POST, message);
		ResourceType type = getResource();
		com.zoho.protobuf.Descriptors.FieldDescriptor id = added == null || added.length != 1 || isInstance() || type == null || type.getIdentifier() == null ? null : added[0].getDescriptorForType().findFieldByName(type.getIdentifier());
		if (id == null || !added[0].hasField(id)) {
			return this;
		}
		URI self = copy(new URI(serviceName, uniqueResourceName + "/" + added[0].getField(id)));
		self.addedMessages = addedMessages;
		self.representation = representation;
		return self;
	}

	/**
	 * Adds the rows, one after another; getAddedMessages() then gives them all.
	 */
	public URI POST(Message[] messages) throws ResourceException {
		List<Message> added = new ArrayList<Message>();
		for (Message message : messages) {
			request(Transferer.Method.POST, message);
			added.addAll(addedMessages);
		}
		addedMessages = added;
		return this;
	}

	public URI PUT(Message message) throws ResourceException {
		request(Transferer.Method.PUT, message);
		return this;
	}

	/**
	 * Updates the row, or adds it when there is none to update. A URI that ends in its resource
	 * type names the rows under its parents: those of a message that names no row of its own (a
	 * resource its parent holds once, such as a user's preference or photo).
	 */
	public URI POSTONPUT(Message message) throws ResourceException {
		postOnPut = true;
		try {
			ResourceType type = getResource();
			boolean named = getResourceInstance() != null || (type != null && (type.getIdentifier() == null || com.zoho.resource.util.RESTUtil.getField(message, type.getIdentifier()) == null));
			if (named && COUNT() > 0) {
				return PUT(message);
			}
			return POST(message);
		} finally {
			postOnPut = false;
		}
	}

	/**
	 * Adds the row and returns it as stored.
	 */
	public Message POSTnGET(Message message) throws ResourceException {
		Message[] rows = request(Transferer.Method.POST, message);
		return rows == null ? null : rows[0];
	}

	/**
	 * Deletes the rows; getDeletedMessages() then gives them. Whether any row was deleted.
	 */
	public boolean DELETE() throws ResourceException {
		Message[] deleted = request(Transferer.Method.DELETE, null);
		deletedMessages = deleted == null ? Collections.<Message>emptyList() : Arrays.asList(deleted);
		return !deletedMessages.isEmpty();
	}

	public List<Message> getDeletedMessages() {
		return deletedMessages;
	}

	/**
	 * The rows the last POST added.
	 */
	public List<Message> getAddedMessages() {
		return addedMessages;
	}

	/**
	 * The rows the last PUT updated: as they are now, or (old) as they were before it.
	 */
	public List<Message> getUpdatedMessages(boolean old) {
		return old ? oldMessages : updatedMessages;
	}

	/**
	 * The rows the requests of this URI added, updated and deleted.
	 */
	public List<Message> getAllModifiedMessages() {
		List<Message> all = new ArrayList<Message>(addedMessages);
		all.addAll(updatedMessages);
		all.addAll(deletedMessages);
		return all;
	}

	/**
	 * The id of the next row that the query selects, page by page as the limit gives them (null
	 * after the last); hasNext() tells whether more may follow.
	 */
	public String nextID() throws ResourceException {
		if (idPage == null || idIndex >= idPage.length) {
			idPage = idPage == null ? GETS() : (hasNext ? next() : null);
			idIndex = 0;
			pageFull = hasNext;
			if (idPage == null || idPage.length == 0) {
				hasNext = false;
				return null;
			}
		}
		Message row = idPage[idIndex++];
		hasNext = idIndex < idPage.length || pageFull;
		ResourceType type = getResource();
		Object id = type == null ? null : com.zoho.resource.util.RESTUtil.getField(row, type.getIdentifier());
		return id == null ? null : id.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getBaseURI());
		if (uniqueResourceName != null) {
			sb.append('/').append(uniqueResourceName);
		}
		String query = hasQueryString() ? getQueryString().toString() : ""; //No I18N
		if (!query.isEmpty()) {
			sb.append('?').append(query);
		}
		return sb.toString();
	}
}
