package com.zoho.accounts.internal.saml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * The root element of a new XML document (a SAML response or metadata); the elements of the
 * document are made with its getDocument.
 */
public class RootElement extends ChildElement
{
	public RootElement(String name) throws ParserConfigurationException
	{
		super(newDocument().createElement(name));
		node.getOwnerDocument().appendChild(node);
	}

	private static Document newDocument() throws ParserConfigurationException
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public Document getDocument()
	{
		return node.getOwnerDocument();
	}

	/** The document, with this element as its root. */
	public Document getAsDocumet()
	{
		return getDocument();
	}
}
