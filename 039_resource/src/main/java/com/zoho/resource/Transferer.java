package com.zoho.resource;

/**
 * Carries a URI's request to where its resource is kept (or clears what caches it). Implementers
 * such as IAMTransferer take the request as transfer(URI uri, Method method, Message
 * representation) and return a RESTRepresentation, a type over the generated RepresentationProto
 * messages; that member comes with RepresentationProto.
 */
public interface Transferer {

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
