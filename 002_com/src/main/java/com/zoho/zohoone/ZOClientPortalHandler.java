/*
 * Declares an abstract handler with no members beyond the interface it implements.
 */
package com.zoho.zohoone;

public abstract class ZOClientPortalHandler implements ZohoOneCommonHandler{
	
}
