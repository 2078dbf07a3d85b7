package com.zoho.resource;

import com.zoho.resource.Transferer.Method;

/**
 * The service's part in the requests of its resources: before a request of a URI reaches the
 * store, the handler may refuse it, names the resource space it runs in and gives the canonical
 * URI of a joined one (RESTProperties.initRESTHandler sets it up).
 */
public interface RESTHandler {

	/**
	 * Readies the handler; whether it is ready.
	 */
	boolean init();

	/**
	 * Whether the request may run.
	 */
	boolean isAllowed(URI uri, Method method);

	/**
	 * Sets the resource space of the URI's request, and gives the id of the root resource that
	 * it runs under (null when there is none).
	 */
	String setResourceSpaceAndGetRootResource(URI uri, Method operation) throws ResourceException;

	/**
	 * The URI that the request runs on: a joined URI's own, else uri.
	 */
	URI canonicalize(String rootResourceValue, URI uri, Method method) throws Exception;

	/**
	 * The resource space of a URI whose root resource keeps its rows in a space of its own; null
	 * for the others.
	 */
	String getResourceSpace(URI uri);

	/**
	 * Marks the current request as one of the instrumentation.
	 */
	void setSkeletonURIForIntrumentationRequest();

	/**
	 * Refuses (by an exception) a change of a portal that is being moved.
	 */
	void blockCUDForMigratingPortal(URI uri, Method httpMethod);
}
