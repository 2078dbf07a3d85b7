package com.zoho.resource;

/**
 * A resource kept in template tables: one table an instance, named after the resource's table
 * with the instance's id appended (IAMAccountAudit_5 for instance 5). Registered in
 * RESTProperties.getTemplateTableClassMap() under the resource's table name.
 */
public interface TemplateTableInterface {

	/**
	 * The id of the instance whose table the rows go to now.
	 */
	String getInstanceID();

	/**
	 * Reads the instance id afresh.
	 */
	void reInitInstanceID();
}
