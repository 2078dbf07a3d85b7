package com.zoho.accounts.internal.saml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An element of a document being built: attributes, text and child elements are added to it, and
 * its node is appended to its parent.
 */
public class ChildElement
{
	protected final Element node;

	public ChildElement(String name, Document document)
	{
		this.node = document.createElement(name);
	}

	protected ChildElement(Element node)
	{
		this.node = node;
	}

	public void addAttribute(String name, String value)
	{
		node.setAttribute(name, value);
	}

	public void appendTextNode(String text)
	{
		node.appendChild(node.getOwnerDocument().createTextNode(text));
	}

	public void appendNode(Element child)
	{
		node.appendChild(child);
	}

	public Element getNode()
	{
		return node;
	}
}
