package com.adventnet.iam;

import java.util.Collection;

/**
 * The saved contacts of a user, kept by the contacts service (ZohoContacts): the accounts server
 * holds none, so every call goes to that service through its switch URL
 * ("ZohoContacts.switch.service.url").
 */
public interface ContactAPI
{
	/**
	 * The user's contacts, the most used first when byUsage is set, from start, count of them.
	 */
	@IAMProxy.SwitchRemoteService(switchService="ZohoContacts")
	Collection<UserContact> getContactsByUsage(long zuid, boolean byUsage, long start, long count) throws IAMException;

	/**
	 * The user's contacts that match query, sorted by sortColumn (ascending when ascending is
	 * set), perPage of them from start.
	 */
	@IAMProxy.SwitchRemoteService(switchService="ZohoContacts")
	Collection<UserContact> search(long zuid, String query, int category, String sortColumn, boolean ascending, int start, int perPage) throws IAMException;
}
