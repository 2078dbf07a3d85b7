package com.zoho.accounts.base;

import com.zoho.resource.URI;

/**
 * Common type of the resource holders of the "accounts" service (com.zoho.accounts.Accounts,
 * AppResource, AuditResource, OAuthResource, AgentResource, SystemResource, AccountsInternal).
 * Each holder keeps one nested enum a table in its RESOURCE class, whose column(), table() and
 * sqlname() name the table's columns, its resource name and its SQL table, and one typed URI
 * class a resource. Nothing is created of the holders: they are used through their static
 * members alone.
 */
public abstract class Accounts
{
	/**
	 * The service that every URI of the holders names.
	 */
	public static final String SERVICE = "accounts"; //No I18N

	protected Accounts()
	{
	}

	/**
	 * An untyped URI of the service from its path segments, given in order and joined with '/':
	 * table names (a dotted "parent.child" names a child table reached through its parent) and the
	 * keys that follow them, e.g. setPath("account.user", zuid, "user", zuid).
	 */
	public static URI setPath(Object... path)
	{
		return new URI(SERVICE, URI.combine('/', path));
	}

	/**
	 * An untyped URI of the service from the part of a REST URL that follows the service's REST
	 * context, e.g. "Account/5/User/8".
	 */
	public static URI getInstance(String restUri)
	{
		return new URI(SERVICE, restUri);
	}
}
