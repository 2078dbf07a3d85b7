package com.zoho.accounts.internal.saml;

import java.security.cert.CertificateException;
import java.util.Base64;

import javax.xml.parsers.ParserConfigurationException;

/**
 * The SAML 2.0 metadata of this server as the identity provider of an app: its entity id, its
 * signing certificate, and where it takes sign-in (HTTP-Redirect and HTTP-POST) and sign-out
 * requests.
 */
public class SamlMetaDataProvider
{
	private static final String METADATA_NS = "urn:oasis:names:tc:SAML:2.0:metadata"; //No I18N
	private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#"; //No I18N
	private static final String REDIRECT_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect"; //No I18N
	private static final String POST_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST"; //No I18N

	/**
	 * @param publicKey the identity provider's certificate (as SamlSignatureUtil.getCertificate reads it)
	 */
	public static RootElement createMetaData(String publicKey, String metaURL, String loginURL, String logoutURL) throws CertificateException
	{
		String certificate = Base64.getEncoder().encodeToString(SamlSignatureUtil.getCertificate(publicKey).getEncoded());
		RootElement root;
		try
		{
			root = new RootElement(new Namespace("md", "EntityDescriptor").getNodeName()); //No I18N
		}
		catch(ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
		root.addAttribute(new Namespace("xmlns", "md").getNodeName(), METADATA_NS); //No I18N
		root.addAttribute("entityID", metaURL); //No I18N

		ChildElement idp = new ChildElement(new Namespace("md", "IDPSSODescriptor").getNodeName(), root.getDocument()); //No I18N
		idp.addAttribute("protocolSupportEnumeration", "urn:oasis:names:tc:SAML:2.0:protocol"); //No I18N

		ChildElement keyDescriptor = new ChildElement(new Namespace("md", "KeyDescriptor").getNodeName(), root.getDocument()); //No I18N
		keyDescriptor.addAttribute("use", "signing"); //No I18N
		ChildElement keyInfo = new ChildElement(new Namespace("ds", "KeyInfo").getNodeName(), root.getDocument()); //No I18N
		keyInfo.addAttribute(new Namespace("xmlns", "ds").getNodeName(), DSIG_NS); //No I18N
		ChildElement x509Data = new ChildElement(new Namespace("ds", "X509Data").getNodeName(), root.getDocument()); //No I18N
		ChildElement x509Certificate = new ChildElement(new Namespace("ds", "X509Certificate").getNodeName(), root.getDocument()); //No I18N
		x509Certificate.appendTextNode(certificate);
		x509Data.appendNode(x509Certificate.getNode());
		keyInfo.appendNode(x509Data.getNode());
		keyDescriptor.appendNode(keyInfo.getNode());
		idp.appendNode(keyDescriptor.getNode());

		idp.appendNode(service(root, "SingleLogoutService", REDIRECT_BINDING, logoutURL).getNode()); //No I18N
		idp.appendNode(service(root, "SingleSignOnService", REDIRECT_BINDING, loginURL).getNode()); //No I18N
		idp.appendNode(service(root, "SingleSignOnService", POST_BINDING, loginURL).getNode()); //No I18N
		root.appendNode(idp.getNode());
		return root;
	}

	private static ChildElement service(RootElement root, String name, String binding, String location)
	{
		ChildElement service = new ChildElement(new Namespace("md", name).getNodeName(), root.getDocument()); //No I18N
		service.addAttribute("Binding", binding); //No I18N
		service.addAttribute("Location", location); //No I18N
		return service;
	}
}
