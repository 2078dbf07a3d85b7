package com.zoho.resource;

import com.zoho.protobuf.Message;

/**
 * Carries a URI's request to where its resource is kept (or clears what caches it).
 */
public interface Transferer {

	/**
	 * Carries out method on uri's rows, with message the row that POST and PUT write; returns
	 * the representation of the rows read or written (or null, for a transferer that only clears
	 * what caches them).
	 */
	RESTRepresentation transfer(URI uri, Method method, Message message) throws ResourceException;

	/**
	 * The operations on a resource, named as the HTTP methods that carry them.
	 */
	enum Method {
		GET,
		POST,
		PUT,
		DELETE,
		HEAD
	}
}
