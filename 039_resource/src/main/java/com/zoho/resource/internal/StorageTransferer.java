package com.zoho.resource.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.audit.AuditQueue;
import com.zoho.resource.util.ThreadLocalObjects;

/**
 * A transferer that keeps the rows of resources (the database, or a cache in front of it). It
 * writes the failure of a request into the request's representation, and, when REST thread local
 * storage is on, keeps the rows read in the current request so that the same read is answered
 * again without the store, until the request writes or ends (ThreadLocalObjects.clear()). The
 * rows that a request writes are queued to be audited (AuditQueue).
 */
public abstract class StorageTransferer implements Transferer {

	private static final Logger LOGGER = Logger.getLogger(StorageTransferer.class.getName());

	private static final String READ_CACHE = "rest.threadlocal.storage"; //No I18N

	private static volatile boolean threadLocalStorage;

	public static void enableRESTThreadLocalStorage(boolean enable) {
		threadLocalStorage = enable;
	}

	/**
	 * Writes e into pbrB as the failure of uri's request: its HTTP response code, error code,
	 * message and error columns (500 and Z101 for an exception that is no ResourceException).
	 * logException tells whether e is logged here.
	 */
	public static void handleException(boolean logException, URI uri, RepresentationProto.PBRepresentation.Builder pbrB, Exception e) {
		if (logException) {
			LOGGER.log(Level.WARNING, "Exception in request of " + uri, e); //No I18N
		}
		ResourceException re = e instanceof ResourceException ? (ResourceException) e : new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		pbrB.setHttpResponseCode(re.getHttpResponseCode());
		pbrB.setErrorCode(re.getErrorCode());
		if (re.getMessage() != null) {
			pbrB.setErrorCause(re.getMessage());
		}
		if (re.getLocalizedMessage() != null) {
			pbrB.setLocalizedMessage(re.getLocalizedMessage());
		}
		pbrB.clearErrorColumn().addAllErrorColumn(re.getErrorColumns());
		if (uri != null && !pbrB.hasResourceType() && uri.getResourceType() != null) {
			pbrB.setResourceType(uri.getResourceType());
		}
	}

	@Override
	public RESTRepresentation transfer(URI uri, Method method, com.zoho.protobuf.Message message) throws ResourceException {
		Map<String, RESTRepresentation> reads = threadLocalStorage ? readCache() : null;
		String key = uri.toString();
		if (reads != null && (method == Method.GET || method == Method.HEAD)) {
			RESTRepresentation read = reads.get(method + " " + key); //No I18N
			if (read == null) {
				read = store(uri, method, message);
				reads.put(method + " " + key, read); //No I18N
			}
			return read;
		}
		if (reads != null) {
			reads.clear();
		}
		RESTRepresentation written = store(uri, method, message);
		if (method != Method.GET && method != Method.HEAD) {
			List<com.zoho.protobuf.Message> rows = written.getMessages();
			AuditQueue.add(uri, method, method == Method.PUT ? written.getOldMessages() : method == Method.DELETE ? rows : Collections.<com.zoho.protobuf.Message>emptyList(), method == Method.DELETE ? Collections.<com.zoho.protobuf.Message>emptyList() : rows);
		}
		return written;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, RESTRepresentation> readCache() {
		Map<String, RESTRepresentation> reads = (Map<String, RESTRepresentation>) ThreadLocalObjects.getThreadLocal(READ_CACHE);
		if (reads == null) {
			reads = new HashMap<String, RESTRepresentation>();
			ThreadLocalObjects.addToThreadLocal(READ_CACHE, reads);
		}
		return reads;
	}

	/**
	 * Carries out the request on the store.
	 */
	protected abstract RESTRepresentation store(URI uri, Method method, com.zoho.protobuf.Message message) throws ResourceException;
}
