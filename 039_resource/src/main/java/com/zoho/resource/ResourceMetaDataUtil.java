package com.zoho.resource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The metadata of the resources (ResourceProto.ResourceMetaData): the resource's name, its SQL
 * table, the field of its id and its parent resource, as ResourceType reads them from the
 * resource holders. Kept once read, until updateRMDTableName reads a service's afresh.
 */
public class ResourceMetaDataUtil {

	private static final Map<String, ResourceProto.ResourceMetaData> CACHE = new ConcurrentHashMap<String, ResourceProto.ResourceMetaData>();

	/**
	 * The metadata of resourceName (case ignored), null for a resource that no holder describes.
	 */
	public static ResourceProto.ResourceMetaData getInstance(String resourceName) {
		if (resourceName == null) {
			return null;
		}
		ResourceProto.ResourceMetaData rmd = CACHE.get(resourceName.toLowerCase());
		if (rmd == null) {
			ResourceType type = ResourceType.getInstance(resourceName);
			if (type == null) {
				return null;
			}
			ResourceProto.ResourceMetaData.Builder builder = ResourceProto.ResourceMetaData.newBuilder().setResourceName(type.getResourceName()).setBaseTableName(type.getTableName());
			if (type.getIdentifier() != null) {
				builder.setIdentifier(type.getIdentifier());
			}
			if (type.getParent() != null) {
				builder.setParentResourceName(type.getParent().getResourceName());
			}
			rmd = builder.build();
			CACHE.put(resourceName.toLowerCase(), rmd);
		}
		return rmd;
	}

	/**
	 * Whether resourceName is a root resource (has no parent).
	 */
	public static boolean isRootResource(String resourceName) {
		ResourceProto.ResourceMetaData rmd = getInstance(resourceName);
		return rmd != null && !rmd.hasParentResourceName();
	}

	/**
	 * The metadata of the resources kept in template tables (those of the default service's
	 * template table map), by resource name.
	 */
	public static Map<String, ResourceProto.ResourceMetaData> getTemplateTablesRMD() {
		Map<String, ResourceProto.ResourceMetaData> rmds = new LinkedHashMap<String, ResourceProto.ResourceMetaData>();
		for (String table : RESTProperties.getDefaultInstance().getTemplateTableClassMap().keySet()) {
			ResourceProto.ResourceMetaData rmd = getInstance(table);
			if (rmd != null) {
				rmds.put(rmd.getResourceName(), rmd);
			}
		}
		return rmds;
	}

	/**
	 * Drops the metadata read of the service's resources, so that their table names are read
	 * afresh (the read-only switch and the template tables' instances may have changed them).
	 */
	public static void updateRMDTableName(String serviceName) {
		CACHE.clear();
	}
}
