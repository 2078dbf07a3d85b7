/*
 * Decides per request whether a resource's rows live in the cache or in the database, handing
 * every non-primary-storage or joined request to a LocalTransferer. Cached resources are served
 * from one Redis-backed cache: GET and HEAD read either the row of the URI's id or the rows listed
 * under its parent's id; POST inserts; PUT merges into the cached row; DELETE reads the row before
 * removing it. Failures other than a ResourceException are logged and wrapped as Z101.
 */
package com.zoho.resource.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceType;
import com.zoho.resource.URI;
import com.zoho.resource.internal.redis.RedisCacheStorageTransfererImpl;
import com.zoho.resource.util.RESTUtil;

/**
 * The transferer of primary storage: the rows of the resources that RESTProperties names as
 * primary storage resources are kept in the cache (CacheStorageTransfererInterface, over Redis) in
 * place of the database, each under its id and listed under its parent's id; a resource without an
 * id column is kept under its custom identifier ("resource.column" in the primary storage custom
 * identifiers). Every other resource, and every joined request, goes to the database.
 */
public class CacheStorageTransferer extends StorageTransferer {

	private static final Logger LOGGER = Logger.getLogger(CacheStorageTransferer.class.getName());

	private final CacheStorageTransfererInterface cache = new RedisCacheStorageTransfererImpl();

	private final LocalTransferer database = new LocalTransferer();

	public static CacheStorageTransferer getNewInstance() {
		return new CacheStorageTransferer();
	}

	@Override
	protected RESTRepresentation store(URI uri, Method method, Message message) throws ResourceException {
		RESTProperties rp = uri.getRESTProperties();
		// The type is the segment before the first dot, so "User.Email" gives User. A missing
		// resource type or a join leaves it null, which sends the request to the database.
		ResourceType type = uri.getResourceType() == null || uri.getType().isJoin() ? null : ResourceType.getInstance(uri.getResourceType().split("\\.")[0]);
		if (type == null || !contains(rp.getPrimaryStorageAllowedResources(), type.getResourceName())) {
			return database.store(uri, method, message);
		}
		String pool = type.getResourceName();
		String db = uri.getServiceName();
		String identifier = ResourceMetaDataUtil.getInstance(pool).getIdentifier();
		String id = uri.getResourceInstance();
		String parentId = uri.getParentResourceInstance();
		Criteria criteria = uri.hasQueryString() ? uri.getQueryString().getCriteria() : null;
		RESTRepresentation rep = new RESTRepresentation(RepresentationProto.PBRepresentation.newBuilder().setResourceType(pool).setHttpResponseCode(200));
		try {
			switch (method) {
			case GET:
				// GET and HEAD share read, so HEAD's count is exactly the number of rows GET would
				// return.
				for (Message row : read(db, pool, identifier, id, parentId, criteria)) {
					rep.addMessage(row);
				}
				break;
			case HEAD:
				rep.setCount(read(db, pool, identifier, id, parentId, criteria).size());
				break;
			case POST:
				String customId = customIdentifier(rp, pool);
				// The row is filed under the value of the custom identifier column when one is
				// configured, else under the parent's id. The cast picks String.valueOf(Object),
				// so an unset field becomes "null".
				cache.insertData(db, pool, message, parentId != null, customId != null ? String.valueOf((Object) RESTUtil.getField(message, customId)) : parentId);
				rep.addMessage(message);
				rep.getPbrBuilder().setHttpResponseCode(201);
				break;
			case PUT:
				// A PUT without an id, or one whose row isn't cached, answers 200 with no
				// messages.
				Message old = id == null ? null : cache.getData(db, pool, identifier, id, criteria);
				if (old != null) {
					// Fields the request sets override the cached ones; repeated fields are
					// appended, as protobuf's mergeFrom does.
					Message updated = old.toBuilder().mergeFrom(message).build();
					// The old and new rows reach the answer only when the cache reports the update
					// done.
					if (cache.updateData(db, pool, identifier, id, criteria, updated, rp.isPrimaryStorageDeleteEnabled())) {
						rep.getOldMessages().add(old);
						rep.addMessage(updated);
					}
				}
				break;
			case DELETE:
				// The row is read first so the answer can carry what was deleted.
				Message row = id == null ? null : cache.getData(db, pool, identifier, id, criteria);
				if (row != null && cache.deleteData(db, pool, identifier, id, parentId, criteria)) {
					rep.addMessage(row);
				}
				break;
			default:
				throw new ResourceException(ResourceException.ResourceErrorCode.R103, String.valueOf(method));
			}
		} catch (ResourceException e) {
			// Rethrown unchanged so its error code reaches the caller.
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Cache storage failure on " + uri, e); //No I18N
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
		return rep;
	}

	/**
	 * The row of the id, or the rows listed under the parent's id.
	 */
	private List<Message> read(String db, String pool, String identifier, String id, String parentId, Criteria criteria) throws Exception {
		if (id != null) {
			Message row = cache.getData(db, pool, identifier, id, criteria);
			return row == null ? Collections.<Message>emptyList() : Collections.singletonList(row);
		}
		List<Message> rows = new ArrayList<Message>();
		// With neither id nor parent id, nothing is read and the list is empty.
		if (parentId == null) {
			return rows;
		}
		List<Object> found = cache.getMultiData(db, pool, identifier, parentId, criteria, System.currentTimeMillis(), 0, -1);
		if (found != null) {
			for (Object bytes : found) {
				// Each cached entry is taken as the bytes of a serialized row of pool.
				rows.add(ResourceType.getInstance(pool).getNewBuilder().mergeFrom((byte[]) bytes).build());
			}
		}
		return rows;
	}

	private static boolean contains(String names, String name) {
		if (names != null) {
			// Entries are trimmed and compared ignoring case, so "user, Account" contains "User".
			for (String each : names.split(",")) {
				if (each.trim().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The column of pool named in the custom identifiers ("resource.column", comma separated).
	 */
	private static String customIdentifier(RESTProperties rp, String pool) {
		String identifiers = rp.getPrimaryStorageCustomIdentifiers();
		if (identifiers != null) {
			for (String each : identifiers.split(",")) {
				// "User.zuid" gives zuid for pool User; entries not of exactly two parts are
				// skipped, and the first match wins.
				String[] parts = each.trim().split("\\.");
				if (parts.length == 2 && parts[0].equalsIgnoreCase(pool)) {
					return parts[1];
				}
			}
		}
		return null;
	}
}
