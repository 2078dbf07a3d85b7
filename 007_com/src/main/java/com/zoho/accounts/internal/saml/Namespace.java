package com.zoho.accounts.internal.saml;

/**
 * A prefixed XML name, e.g. "saml:Issuer", or "xmlns:saml" for the declaration of a prefix.
 */
public class Namespace
{
	private final String prefix;
	private final String localName;

	public Namespace(String prefix, String localName)
	{
		this.prefix = prefix;
		this.localName = localName;
	}

	public String getNodeName()
	{
		return prefix + ":" + localName;
	}
}
