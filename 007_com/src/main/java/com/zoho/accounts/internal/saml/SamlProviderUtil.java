/*
 * Builds, signs and reads SAML 2.0 messages on the identity-provider side, and keeps the
 * service-provider app records behind them. getIDPSAMLResponse checks the app and user, and may
 * inflate and parse an incoming AuthnRequest to pick the ACS URL, request ID and issuer. It then
 * calls getSignedSamlAssertionResponse, which assembles a samlp:Response from the
 * RootElement/ChildElement helpers (issuer, status, assertion), signs the assertion, may also sign
 * the whole response, and serializes the result. Logout requests and responses are streamed with
 * StAX instead. The other methods create, update and delete app, attribute and user records
 * through REST proto calls, parse SP metadata and read fields from request documents. Every
 * element helper must get the same RootElement, since each child node is created in that root's
 * document.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAppURL;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.saml.SAMLUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SamlProviderUtil
{
	private static final Logger LOGGER = Logger.getLogger(SamlProviderUtil.class.getName());

	
	/**
	 * Unlike getIssuer, declares the saml namespace on the Issuer itself, because this Issuer sits
	 * directly under samlp:Response and the root declares only the samlp prefix.
	 */
	public static ChildElement getRootIssuer(RootElement rootEle, String issuerDetail)
	{
		Namespace protocal = new Namespace("xmlns", "saml");
		Namespace issurNp = new Namespace("saml", "Issuer");
		ChildElement issuer = new ChildElement(issurNp.getNodeName(), rootEle.getDocument());
		issuer.addAttribute(protocal.getNodeName(), "urn:oasis:names:tc:SAML:2.0:assertion");
		issuer.appendTextNode(issuerDetail);
		return issuer;
	}
	
	/**
	 * The status code is Success when isSucess is true and RequestDenied otherwise; the status
	 * element holds a single StatusCode child.
	 */
	public static ChildElement getStatus(RootElement rootEle, boolean isSucess)
	{
		Namespace statNp = new Namespace("samlp", "Status");
		ChildElement status = new ChildElement(statNp.getNodeName(), rootEle.getDocument());

		Namespace statCodNp = new Namespace("samlp", "StatusCode");
		ChildElement statusResp = new ChildElement(statCodNp.getNodeName(), rootEle.getDocument());
		String statusVal = "urn:oasis:names:tc:SAML:2.0:status:Success";
		if(!isSucess)
		{
			statusVal = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
		}
		statusResp.addAttribute("Value", statusVal);
		status.appendNode(statusResp.getNode());
		return status;
	}

	
	/**
	 * Children are appended as Issuer, Subject, Conditions, the optional AttributeStatement, then
	 * AuthnStatement, the sequence the SAML assertion schema expects, so new parts must keep that
	 * position. The assertion declares the saml, xs and xsi prefixes itself, so the
	 * unprefixed-namespace helpers below resolve inside it.
	 */
	public static ChildElement getAssersion(User user, SAMLServiceProvider spAppInfo,  RootElement rootEle, String destination, String issuerDetail, String id, String respToId, String issuerDomain, JSONObject params) throws IAMException
	{
		Namespace assNS = new Namespace("saml", "Assertion");
		ChildElement assersion = new ChildElement( assNS.getNodeName(), rootEle.getDocument());
		Namespace protocal = new Namespace("xmlns", "saml");
		assersion.addAttribute(protocal.getNodeName(), "urn:oasis:names:tc:SAML:2.0:assertion");
		Namespace protocal1 = new Namespace("xmlns", "xs");
		assersion.addAttribute(protocal1.getNodeName(), "http://www.w3.org/2001/XMLSchema");
		Namespace protocal2 = new Namespace("xmlns", "xsi");
		assersion.addAttribute(protocal2.getNodeName(), "http://www.w3.org/2001/XMLSchema-instance");
		assersion.addAttribute("ID", id);
		assersion.addAttribute("IssueInstant", getIssueInstant());
		assersion.addAttribute("Version", "2.0");

		assersion.appendNode(getIssuer(rootEle, issuerDetail).getNode());
		// Ten minutes in milliseconds, used for both the subject confirmation expiry and the
		// Conditions window on each side of now.
		long delayPeriod = 600000;
		// Defaults to an emailAddress NameID carrying the user's contact email; params and the
		// app's custom regex may replace either part below.
		String nameIDFormatKey = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
		String nameIDFormatValue = user.getContactEmail();

        boolean hasNameIdValue = false;
        // A name_id of "persistent" becomes the format
        // urn:oasis:names:tc:SAML:1.1:nameid-format:persistent. A name_id_value replaces the value
        // and also turns off the regex step below.
        if (params != null) {
            if (params.has("name_id")) {
                nameIDFormatKey = "urn:oasis:names:tc:SAML:1.1:nameid-format:" + params.optString("name_id");
            }
            if (params.has("name_id_value")) {
                hasNameIdValue = true;
                nameIDFormatValue = params.optString("name_id_value");
            }
        }

        // The custom NameID regex is applied only when params gave no explicit value. A thrown
        // error or an invalid result is logged or ignored, and the contact email is kept.
        if (!hasNameIdValue && IAMUtil.isValid(spAppInfo.getCustomNameIDRegex())) {
            String customNameId = null;
            try {
                customNameId = SAMLUtil.validateSamlNameIdRegex(spAppInfo.getCustomNameIDRegex(), getUserMap(user));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to get the custom Name Id", e);
            }
            if (IAMUtil.isValid(customNameId)) {
                nameIDFormatValue = customNameId;
            }
        }
		assersion.appendNode(getSubject(rootEle, respToId, delayPeriod, destination, nameIDFormatKey,nameIDFormatValue).getNode());
		assersion.appendNode(getCondition(rootEle, delayPeriod, issuerDomain).getNode());

		// Only ResourceException is absorbed here, and the assertion is then emitted without
		// attributes; an IAMException from getAttributes propagates to the caller.
		try {
			ChildElement attributes = getAttributes(user, spAppInfo, rootEle, params);
			if (attributes != null) {
				assersion.appendNode(attributes.getNode());
			}
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Unable to add saml  attribute", e);
		}
		// The assertion ID passed in by the caller is reused as the SessionIndex, so both
		// attributes carry the same value.
		assersion.appendNode(getAuthnStatement(rootEle, id).getNode());

		return assersion;
	}

	/**
	 * Adds no namespace declaration, so the saml prefix must be declared on an ancestor, as the
	 * assertion element does.
	 */
	public static ChildElement getIssuer(RootElement rootEle, String issuerDetail) 
	{
		Namespace issuerNp = new Namespace("saml", "Issuer");
		ChildElement issuer = new ChildElement(issuerNp.getNodeName(), rootEle.getDocument());
		issuer.appendTextNode(issuerDetail);
		return issuer;
	}

	/**
	 * The NameID is appended before SubjectConfirmation, as the schema orders them; the bearer
	 * confirmation always carries an expiry of now plus delayPeriod.
	 */
	public static ChildElement getSubject(RootElement rootEle, String respToId, long delayPeriod, String destination, String nameIDFormatKey, String nameIDFormatValue) 
	{
		Namespace subjectNp = new Namespace("saml", "Subject");
		ChildElement subject = new ChildElement(subjectNp.getNodeName(), rootEle.getDocument());

		Namespace nameIDNp = new Namespace("saml", "NameID");
		ChildElement nameID = new ChildElement(nameIDNp.getNodeName(), rootEle.getDocument());
		nameID.addAttribute("Format", nameIDFormatKey);
		nameID.appendTextNode(nameIDFormatValue);

		Namespace subjectCnfNp = new Namespace("saml", "SubjectConfirmation");
		ChildElement subjectCnf = new ChildElement(subjectCnfNp.getNodeName(), rootEle.getDocument());
		subjectCnf.addAttribute("Method", "urn:oasis:names:tc:SAML:2.0:cm:bearer");

		Namespace subjectCnfdataNp = new Namespace("saml", "SubjectConfirmationData");
		ChildElement subjectCnfdata = new ChildElement(subjectCnfdataNp.getNodeName(), rootEle.getDocument());
		// InResponseTo is present only for SP-initiated flows, where a request ID exists;
		// IDP-initiated responses leave it out.
		if(Util.isValid(respToId))
		{
			subjectCnfdata.addAttribute("InResponseTo", respToId);
		}
		subjectCnfdata.addAttribute("NotOnOrAfter", getIssueInstantWithDelay(delayPeriod));
		if(Util.isValid(destination))
		{
			subjectCnfdata.addAttribute("Recipient", destination);
		}
		subjectCnf.appendNode(subjectCnfdata.getNode());

		subject.appendNode(nameID.getNode());
		subject.appendNode(subjectCnf.getNode());

		return subject;
	}

	/**
	 * Builds a window centred on now: with delayPeriod 600000 at 12:00:00.000Z, NotBefore is
	 * 11:50:00.000Z and NotOnOrAfter is 12:10:00.000Z. The single Audience is the issuerDomain
	 * text, which callers fill with the SP's issuer.
	 */
	public static ChildElement getCondition(RootElement rootEle, long delayPeriod,String issuerDomain) 
	{
		Namespace conditionNp = new Namespace("saml", "Conditions");
		ChildElement condition = new ChildElement(conditionNp.getNodeName(), rootEle.getDocument());
		condition.addAttribute("NotBefore", getIssueInstantWithDelay(-delayPeriod));
		condition.addAttribute("NotOnOrAfter", getIssueInstantWithDelay(delayPeriod));

		Namespace audienceRestrictionNp = new Namespace("saml", "AudienceRestriction");
		ChildElement audienceRestriction = new ChildElement(audienceRestrictionNp.getNodeName(), rootEle.getDocument());

		Namespace audienceNp = new Namespace("saml", "Audience");
		ChildElement audience = new ChildElement(audienceNp.getNodeName(), rootEle.getDocument());
		audience.appendTextNode(issuerDomain);
		audienceRestriction.appendNode(audience.getNode());
		condition.appendNode(audienceRestriction.getNode());
		return condition;
	}

	public static ChildElement getAuthnStatement(RootElement rootEle, String sessionIndex) 
	{
		Namespace authnStatementNp = new Namespace("saml", "AuthnStatement");
		ChildElement authnStatement = new ChildElement(authnStatementNp.getNodeName(), rootEle.getDocument());
		// AuthnInstant is the time the statement is built, not when the user actually signed in.
		authnStatement.addAttribute("AuthnInstant", getIssueInstant());
		// Session expiry is now plus the configured minimum ticket validity, converted from hours
		// to milliseconds.
		authnStatement.addAttribute("SessionNotOnOrAfter", getIssueInstantWithDelay(AccountsConfiguration.MINIMUM_TICKET_VALIDITY_HOURS.hoursToMilliSeconds()));
		authnStatement.addAttribute("SessionIndex", sessionIndex);

		Namespace authnContextNp = new Namespace("saml", "AuthnContext");
		ChildElement authnContext = new ChildElement(authnContextNp.getNodeName(), rootEle.getDocument());

		Namespace authnContextClassRefNp = new Namespace("saml", "AuthnContextClassRef");
		ChildElement authnContextClassRef = new ChildElement(authnContextClassRefNp.getNodeName(), rootEle.getDocument());
		authnContextClassRef.appendTextNode("urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified");

		authnContext.appendNode(authnContextClassRef.getNode());
		authnStatement.appendNode(authnContext.getNode());

		return authnStatement;
	}

    /**
     * Returns null when there are neither stored app attributes nor an attribute_mapping array, so
     * the caller adds no AttributeStatement. Stored attributes are emitted first, then the
     * request's custom mappings. An empty attribute_mapping array still yields an empty
     * AttributeStatement, because only its presence is tested.
     */
    public static ChildElement getAttributes(User user, SAMLServiceProvider spAppInfo, RootElement rootEle, JSONObject params) throws ResourceException, IAMException {

        JSONArray customAttributes = params != null ? params.optJSONArray("attribute_mapping") : null;
        List<com.adventnet.iam.ServiceProviderAttribute> appAttributes = spAppInfo.getServiceProviderAttributes();
        if (customAttributes != null || (appAttributes != null && appAttributes.size() != 0)) {
            Namespace attrStmtNp = new Namespace("saml", "AttributeStatement");
            ChildElement attrStmt = new ChildElement(attrStmtNp.getNodeName(), rootEle.getDocument());
            if (appAttributes != null && appAttributes.size() > 0) {
                // User values are fetched once per call, keyed by SAMLNameID integer id, and
                // shared by every stored attribute in the loop.
                Map<Integer, String> attributesValues = getAttributeValues(user);
                for (com.adventnet.iam.ServiceProviderAttribute attr : appAttributes) {
                    com.adventnet.iam.SAMLServiceProvider.SAMLNameID nameID = attr.getSAMLAttributeValue();
                    // A stored attribute with no SAMLNameID sends its literal custom value. One
                    // whose SAMLNameID supports NameID sends the matching user value. Any other
                    // stored attribute is skipped.
                    if (nameID == null) {
                        ChildElement ele = getAttribute(rootEle, attr.getAttributeName(), attr.getCustomAttributeValue(), "basic", "xs:string");
                        attrStmt.appendNode(ele.getNode());
                    } else if (nameID.isNameIDSupported()) {
                        // If the user map has no entry for this id, the lookup yields null and
                        // getAttribute emits a Name-only attribute with no value.
                        ChildElement ele = getAttribute(rootEle, attr.getAttributeName(), attributesValues.get(nameID.getNameID()), "basic", "xs:string");
                        attrStmt.appendNode(ele.getNode());
                    }
                }
            }

            if (customAttributes != null) {
                for (int i = 0; i < customAttributes.length(); ++i) {
                    // Entries that are not JSON objects are skipped. Missing keys read as empty
                    // strings through optString, so such an attribute is still emitted, with an
                    // empty value.
                    JSONObject attr = customAttributes.optJSONObject(i);
                    if (attr != null) {
                        ChildElement ele = getAttribute(rootEle, attr.optString("attr_name"), attr.optString("attr_value"), attr.optString("format"), attr.optString("type"));
                        attrStmt.appendNode(ele.getNode());
                    }
                }
            }
            return attrStmt;
        } else {
            return null;
        }
    }

	private static Map<Integer,String> getAttributeValues(User user) throws ResourceException, IAMException 
	{
		Map<Integer,String> attrs =new HashMap<Integer,String>();
		if(user != null)
		{
			attrs.put(SAMLServiceProvider.SAMLNameID.EMAIL_ID.getNameID(), user.getContactEmail());
			String[] emailParts = user.getContactEmail().split("@");
			attrs.put(SAMLServiceProvider.SAMLNameID.FIRST_NAME.getNameID(), user.getFirstName());
			attrs.put(SAMLServiceProvider.SAMLNameID.LAST_NAME.getNameID(), user.getLastName());
			attrs.put(SAMLServiceProvider.SAMLNameID.FULL_NAME.getNameID(), user.getFullName());
			attrs.put(SAMLServiceProvider.SAMLNameID.USER_NAME.getNameID(), emailParts[0]);
		}
		return attrs;
	}

	/**
	 * With a null attrValue the element carries only Name, with no NameFormat and no
	 * AttributeValue. Otherwise nameFormat is appended to the attrname-format prefix, so "basic"
	 * gives urn:oasis:names:tc:SAML:2.0:attrname-format:basic.
	 */
	public static ChildElement getAttribute(RootElement rootEle, String attrName, String attrValue, String nameFormat, String xsiType) throws ResourceException 
	{
		Namespace attrNp = new Namespace("saml", "Attribute");
		ChildElement attr = new ChildElement(attrNp.getNodeName(), rootEle.getDocument());
		attr.addAttribute("Name", attrName);
		
		if(attrValue != null)
		{
			attr.addAttribute("NameFormat", "urn:oasis:names:tc:SAML:2.0:attrname-format:" + nameFormat);

			Namespace attrValNp = new Namespace("saml", "AttributeValue");
			ChildElement attrVal = new ChildElement(attrValNp.getNodeName(), rootEle.getDocument());
			// The xs and xsi prefixes are declared on each AttributeValue, so the xsi:type value
			// such as "xs:string" resolves wherever the element ends up.
			Namespace xsNp = new Namespace("xmlns", "xs");
			attrVal.addAttribute(xsNp.getNodeName(), "http://www.w3.org/2001/XMLSchema");
			Namespace xsiNp = new Namespace("xmlns", "xsi");
			attrVal.addAttribute(xsiNp.getNodeName(), "http://www.w3.org/2001/XMLSchema-instance");
			Namespace xsiTypNp = new Namespace("xsi", "type");
			attrVal.addAttribute(xsiTypNp.getNodeName(), xsiType);

			attrVal.appendTextNode(attrValue);

			attr.appendNode(attrVal.getNode());
		}

		return attr;
	}

	/**
	 * Formats the current time in UTC with milliseconds and a literal Z, for example
	 * 2024-01-01T12:00:00.000Z. A new SimpleDateFormat is built per call because that class is not
	 * thread-safe.
	 */
	public static String getIssueInstant()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/**
	 * Same format as getIssueInstant, shifted by delayPeriod milliseconds, which may be negative:
	 * -600000 gives a time ten minutes earlier.
	 */
	public static String getIssueInstantWithDelay(long delayPeriod)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date();
		long currentTime = System.currentTimeMillis();
		currentTime += delayPeriod;
		date.setTime(currentTime);
		return sdf.format(date);
	}

	/**
	 * Returns the serialized signed response, or null after logging when any step throws, so
	 * callers must test the result. The assertion is signed first, and the whole response may then
	 * be signed over it.
	 */
	public static String getSignedSamlAssertionResponse(User user,SAMLServiceProvider samlSP, String acsURL, String respToId,  String issuerDetail, String issuerDomain, JSONObject params)
	{
		try
		{
			Namespace sNS = new Namespace("samlp", "Response");
			RootElement rootEle = new RootElement(sNS.getNodeName());
			Namespace protocal = new Namespace("xmlns", "samlp");
			rootEle.addAttribute(protocal.getNodeName(), "urn:oasis:names:tc:SAML:2.0:protocol");
			// Destination is added only for a valid ACS URL. InResponseTo is added for any
			// non-null respToId, so it is absent in IDP-initiated flows.
			if(Util.isValid(acsURL))
			{
				rootEle.addAttribute("Destination", acsURL);
			}
			rootEle.addAttribute("ID", generateID());
			if(respToId != null)
			{
				rootEle.addAttribute("InResponseTo", respToId);
			}
			rootEle.addAttribute("IssueInstant", getIssueInstant());
			rootEle.addAttribute("Version", "2.0");

			//root Issuer
			rootEle.appendNode(getRootIssuer(rootEle, issuerDetail).getNode());
			// The Status is always Success here; denial responses are not produced by this path.
			rootEle.appendNode(getStatus(rootEle, true).getNode());
			// This one value becomes the assertion ID, its SessionIndex and the reference ID
			// handed to the assertion signer. When possible it is also stored against the user's
			// ticket, so a later logout can name it.
			String sessionIndex = getUserSamlSessionId(user, samlSP.getAppId());
			ChildElement asserNodeEle = getAssersion( user, samlSP, rootEle, acsURL, issuerDetail, sessionIndex, respToId, issuerDomain,params);
			Element ele = asserNodeEle.getNode();
			rootEle.appendNode(ele);
			// The signature algorithm is the one the IDP certificate itself was signed with;
			// without a certificate it is null and the choice is left to the signer.
			X509Certificate certificate = SamlSignatureUtil.getCertificate(samlSP.getIDPPublicKey());
			String sigAlgName = certificate != null ? certificate.getSigAlgName() : null;
			// The first stored attribute whose SAMLNameID is C14NMETHOD decides canonicalization.
			// Its attribute name, compared case-insensitively with WITHOUT_COMMENT, sets the flag;
			// with no such attribute the flag stays false.
			boolean isC14N = false;
			List<com.adventnet.iam.ServiceProviderAttribute> appAttributes = samlSP.getServiceProviderAttributes();
			if (appAttributes != null && !appAttributes.isEmpty()) {
				for (com.adventnet.iam.ServiceProviderAttribute attr : appAttributes) {
					com.adventnet.iam.SAMLServiceProvider.SAMLNameID nameID = attr.getSAMLAttributeValue();
					if (nameID != null && SAMLServiceProvider.SAMLNameID.C14NMETHOD.getNameID() == nameID.getNameID()) {
						isC14N = SAMLServiceProvider.Canonicalization.WITHOUT_COMMENT.name().equalsIgnoreCase(attr.getAttributeName());
						break;
					}
				}
			}

			// The response is re-serialized without an XML declaration and signed at the
			// saml:Assertion element, with sessionIndex as the reference ID. The key and
			// certificate are parsed from the stored IDP strings on each call.
			Document signedDocumment = SamlSignatureUtil.signFul(convertDocToString(rootEle.getAsDocumet().getDocumentElement(), true, false), sessionIndex, SamlSignatureUtil.getPrivateKey(samlSP.getIDPPrivateKey()),SamlSignatureUtil.getCertificate(samlSP.getIDPPublicKey()), "saml:Assertion", sigAlgName, isC14N);
			com.adventnet.iam.SAMLServiceProvider.SAMLResponseFormat respFormat = samlSP.getSamlResponseFormat();
			// When the app's response format asks for it, the already-signed document is signed
			// again at samlp:Response with no reference ID. The assertion signature therefore lies
			// inside the content covered by the response signature.
			if (respFormat != null && samlSP.getSamlResponseFormat().isSignResponse()) {
				signedDocumment = SamlSignatureUtil.signFul(convertDocToString(signedDocumment.getDocumentElement(), true, false),null, SamlSignatureUtil.getPrivateKey(samlSP.getIDPPrivateKey()),SamlSignatureUtil.getCertificate(samlSP.getIDPPublicKey()), "samlp:Response", sigAlgName, isC14N);
			}
			String signedDocummentStr =convertDocToString(signedDocumment.getDocumentElement(),true,false);

			return signedDocummentStr;
		}
		catch(Exception e)
		{
            // Logs the inputs for diagnosis, then the stack trace; the null return tells the
            // caller that signing failed.
            LOGGER.log(Level.INFO, "Exception occured while generationg signature for Email: {0}, ACS URL: {1}, Issuer Details: {2}, Issuer Domain:{3}, Custom params {4}", new Object[]{user.getContactEmail(), acsURL, issuerDetail, issuerDomain, String.valueOf(params)});
			LOGGER.log(Level.WARNING,"Exception occured while generationg signature",e);
			return null;
		}
	}

	/**
	 * Serializes only the given element's subtree. omitTag drops the XML declaration, as the
	 * signing and response paths need. format turns on indentation of four spaces through the xslt
	 * indent-amount output property.
	 */
	public static String convertDocToString(Element element,boolean omitTag,boolean format) throws TransformerException
	{
		TransformerFactory tf1 = TransformerFactory.newInstance();
		Transformer trans1 = tf1.newTransformer();
		if(format)
		{
			trans1.setOutputProperty(OutputKeys.INDENT, "yes");
			trans1.setOutputProperty(OutputKeys.METHOD, "xml");
			trans1.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		}
		StringWriter writer1 = new StringWriter();
		if(omitTag)
		{
			trans1.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		}
		trans1.transform(new DOMSource(element), new StreamResult(writer1));
		return writer1.toString();

	}

	/**
	 * Null or empty input returns null without parsing; otherwise the string is encoded as UTF-8
	 * bytes and parsed by the stream overload.
	 */
	public static Document toDOMDocument(String xmlString) 
	{
		if (xmlString != null && xmlString.length() != 0) 
		{
			try 
			{
				ByteArrayInputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
				return toDOMDocument(is);
			}
			catch (UnsupportedEncodingException uee) {
				LOGGER.log(Level.WARNING, "@@ SAML ", uee);
				return null; 
			}
		}
		return null;
	}

	/**
	 * The parser has external general and parameter entities off and is namespace-aware, so
	 * namespace-qualified lookups work on the result. A missing builder or any parse error is
	 * logged and gives null.
	 */
	public static Document toDOMDocument(InputStream is)
	{
		try 
		{
			Properties dbfFeatures = new Properties();
			dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
			dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
			dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
			DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
			if(documentBuilder == null) 
			{
				LOGGER.log(Level.WARNING, "XMLUtils.toDOM : null builder instance");
				return null;
			}
			return documentBuilder.parse(is); 
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "SAML ", e);
			return null;
		}
	}

	/**
	 * 32 hex digits from a UUID, with a leading underscore, make 33 characters; the current millis
	 * add 13 more, and the cut to 40 keeps the underscore, the hex digits and the first 7 millis
	 * digits. The underscore makes the value begin with a non-digit, as XML ID values must.
	 */
	public static String generateID()
	{
		String authToken = UUID.randomUUID().toString();
		authToken = authToken.replaceAll("-", "");
		authToken = "_".concat(authToken);
		authToken = (authToken + System.currentTimeMillis()).substring(0,40);
		return authToken;
	}

	/**
	 * Writes a LogoutRequest to the SP's logout URL and returns it passed through
	 * SAMLEngine.encodeSAMLRequest. The Issuer is the stored IDP issuer, or Util.getIAMURL()
	 * followed by /saml2/idp/ and the app ID. The NameID format is always emailAddress, with the
	 * value from the custom regex or else the contact email.
	 */
	public static String setLogoutRequest(SAMLServiceProvider samlSP, User user, JSONArray sessionIndexArray) throws XMLStreamException, IAMException
	{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        String logoutRequest = null;

		try
		{
	        writer = factory.createXMLStreamWriter(baos);
	        writer.writeStartElement("samlp", "LogoutRequest", "urn:oasis:names:tc:SAML:2.0:protocol");
	        writer.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
	        writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
	        writer.writeAttribute("Destination", samlSP.getLogoutURL());
	        writer.writeAttribute("ID", SamlProviderUtil.generateID());
			writer.writeAttribute("IssueInstant", SamlProviderUtil.getIssueInstant());
			writer.writeAttribute("Version", "2.0");
	        writer.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
            writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            writer.writeCharacters(IAMUtil.isValid(samlSP.getIDPIssuer()) ? samlSP.getIDPIssuer() : new StringBuilder(Util.getIAMURL()).append("/saml2/idp/").append(samlSP.getAppId()).toString());
	        writer.writeEndElement();
	        writer.writeStartElement("saml", "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
	        writer.writeAttribute("Format", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress");

            String customNameId = null;
            if (IAMUtil.isValid(samlSP.getCustomNameIDRegex())) {
                try {
                    customNameId = SAMLUtil.validateSamlNameIdRegex(samlSP.getCustomNameIDRegex(), getUserMap(user));
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Unable to get the custom Name Id", e);
                }
            }
            writer.writeCharacters(IAMUtil.isValid(customNameId) ? customNameId : user.getContactEmail());
	        writer.writeEndElement();
	 
			// One SessionIndex element is written per array entry. Each entry is cast to String,
			// so a non-string entry throws ClassCastException.
			if(IAMUtil.isValid(sessionIndexArray))
			{
            	for(Object sessionIndex : sessionIndexArray)
				{
					writer.writeStartElement("samlp", "SessionIndex", "urn:oasis:names:tc:SAML:2.0:protocol");
		            writer.writeCharacters((String) sessionIndex);
		            writer.writeEndElement();
				}
			}
	        writer.writeEndElement();
		}
		finally
		{
			if(writer != null)
			{
				try
				{
					writer.flush();
					writer.close();
				}
				catch(XMLStreamException e)
				{
					LOGGER.log(Level.SEVERE,"XML Stream exception in SAML logout  Request",e);
				}
			}
			try 
			{
				// Closing a ByteArrayOutputStream has no effect on its contents, so toString still
				// returns the XML, decoded with the platform default charset.
				baos.close();
				logoutRequest = SAMLEngine.encodeSAMLRequest(baos.toString(), true);
				
			}
			catch (IOException e)
			{
				LOGGER.log(Level.SEVERE,"IO Exception occured while constructing the SAMLlogout  Request ",e);
			}
		}

		return logoutRequest;

	}

	/**
	 * Unlike setLogoutRequest, returns the raw XML without encoding. The status string is written
	 * verbatim as the StatusCode Value and id becomes InResponseTo.
	 */
	public static String setLogoutResponse(SAMLServiceProvider samlSP, String id, String status) throws XMLStreamException
	{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        String logoutResponse = null;

		try
		{
            writer = factory.createXMLStreamWriter(baos);
     		writer.writeStartElement("samlp", "LogoutResponse", "urn:oasis:names:tc:SAML:2.0:protocol");
            writer.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
            writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            writer.writeAttribute("Destination", samlSP.getLogoutURL());
            writer.writeAttribute("ID", SamlProviderUtil.generateID());
            writer.writeAttribute("InResponseTo", id);
       		writer.writeAttribute("IssueInstant", SamlProviderUtil.getIssueInstant());
            writer.writeAttribute("Version", "2.0");
            writer.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
            writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            writer.writeCharacters(IAMUtil.isValid(samlSP.getIDPIssuer()) ? samlSP.getIDPIssuer() : new StringBuilder(Util.getIAMURL()).append("/saml2/idp/").append(samlSP.getAppId()).toString());
            writer.writeEndElement();
            // These single-argument start elements pass "samlp:Status" as a literal name and rely
            // on the samlp prefix declared on the root.
            writer.writeStartElement("samlp:Status");
            writer.writeStartElement("samlp:StatusCode");
            writer.writeAttribute("Value", status);
            writer.writeEndElement();		
            writer.writeEndElement();
			writer.writeEndElement();
		}
		finally
		{
			if(writer != null)
			{
				try
				{
					writer.flush();
					writer.close();
				}
				catch(XMLStreamException e)
				{
					LOGGER.log(Level.SEVERE,"XML Stream exception in SAML logout  Request",e);
				}
			}
			try 
			{
				baos.close();
				logoutResponse = baos.toString();
			}
			catch (IOException e)
			{
				LOGGER.log(Level.SEVERE,"IO Exception occured while constructing the SAMLlogout  Request ",e);
			}
		}

		return logoutResponse;
	}

	/**
	 * Only with ticket-based auth does this look up the API token pair for the current ticket,
	 * restricted to the API ticket domain and API type. It then stores generateID() plus "-" and
	 * the zaid as the app's session index and returns that value. Any other token type, or a
	 * ResourceException, returns a fresh generateID() that is not stored.
	 */
	public static String getUserSamlSessionId(User user, String appId)
	{
		try 
		{
			if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET)
			{
				String currentTicket = IAMUtil.getCurrentTicket();
				Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, Integer.valueOf(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()));
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(), Long.valueOf(user.getZUID()), "_@DOUBLE_SLASH@", currentTicket).getQueryString().setCriteria(c).build().GET();
				String sessionId = new StringBuilder(generateID()).append("-").append(user.getZaid()).toString();
				AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex.Builder  sessionIndexBuilder = AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex.newBuilder().setAppId(appId).setSessionIndex(sessionId);
				Accounts.getSamlAppSessionIndexURI(user.getZaid(), Long.valueOf(user.getZUID()), tpat.getParent().getToken()).POST(sessionIndexBuilder.build());
				return sessionId;
			}
		}
		catch (ResourceException e) 
		{
			LOGGER.log(Level.SEVERE, "Exception occurred when generating session id for SAML");
		}

		return generateID();
	}

	/**
	 * Returns null for an invalid zaid or appid, or when the app is not found. The fetch includes
	 * the app info and redirect URL sub-resources, and a second call resolves the org type from
	 * the parent zaaid.
	 */
	public static SAMLServiceProvider getSAMLServiceProvider(String zaid, String appid) throws IAMException
	{
		if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(appid))
		{
			return null;
		}

		AccountsProto.Account.AppAccount.SAMLSpApp spApp = (AccountsProto.Account.AppAccount.SAMLSpApp) RestProtoUtil.GET(Accounts.getSAMLSpAppURI(zaid,"_@DOUBLE_SLASH@", appid).addSubResource(Accounts.RESOURCE.SAMLSPAPPINFO.table()).addSubResource(Accounts.RESOURCE.SPAPPREDIRECTURL.table()));
		return spApp != null ? ProtoToZliteUtil.toSAMLServiceProvider(getOrgTypeFromZAAID(spApp.getParent().getZaaid()), zaid, spApp.getParent().getZaaid(), spApp) : null;
	}

    public static String addSpApp(String zaid, String zaaid, String appName, String acsUrl, String issuer, String nameId, String signinUrl, boolean isIdp_supported, String description, String algorithm, String defaultRelayState, boolean enableLogout, String logoutUrl, String idpIssuer) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp.Builder samlAppbuildr = AccountsProto.Account.AppAccount.SAMLSpApp.newBuilder();
		samlAppbuildr.setAppName(appName).setAcsUrl(acsUrl).setIdentifier(issuer).setDefaultRelayState(defaultRelayState);
        // A nameId is stored only when it is valid, is not the EMAIL_ID name (case-insensitive),
        // and the regex helper yields a non-null result for the current user; in every other case
        // the default NameID applies.
        if (IAMUtil.isValid(nameId) && !SAMLServiceProvider.SAMLNameID.EMAIL_ID.name().equalsIgnoreCase(nameId) && com.zoho.accounts.saml.SAMLUtil.validateSamlNameIdRegex(nameId, SamlProviderUtil.getUserMap(IAMUtil.getCurrentUser())) != null) {
            samlAppbuildr.setNameId(nameId);
        }
		if(Util.isValid(signinUrl))
		{
			samlAppbuildr.setSignInUrl(signinUrl);
		}
		// An app that cannot be IDP-initiated needs a sign-in URL for SP-initiated login; without
		// one this throws SAML101 before anything is saved.
		if(!isIdp_supported && !Util.isValid(signinUrl))
		{
			throw new IAMException(IAMException.IAMErrorCode.SAML101);
		}
		if(Util.isValid(description))
		{
			samlAppbuildr.setDescription(description);
		}
		if(Util.isValid(logoutUrl))
		{
			samlAppbuildr.setLogoutUrl(logoutUrl);
		}
		if(Util.isValid(idpIssuer))
		{
			samlAppbuildr.setIdpIssuer(idpIssuer);
		}
		samlAppbuildr.setIdpModeSupported(isIdp_supported).setEnableLogout(enableLogout);
		// A key pair and certificate must be generated and placed on the builder first; if that
		// fails, the method returns null and creates no record. Otherwise it returns the resource
		// instance from the POST.
		if(SamlProviderUtil.generateAndAppendSpCertToBuilder(algorithm, samlAppbuildr, null))
		{
			return RestProtoUtil.POST(Accounts.getSAMLSpAppURI(zaid, zaaid), samlAppbuildr.build()).getResourceInstance();
		}
		return null;
	}

	public static boolean updateSpApp(String zaid, String zaaid, String appid, String appName, String acsUrl, String issuer, String nameId, String signinUrl, String description, String defaultRelayState, boolean enableLogout, boolean isIdp_supported, String logoutUrl) throws IAMException {
		// The stored app must exist, or SAML102 is thrown. The PUT is addressed by the stored
		// record's app ID, and the builder sets every editable field from the arguments.
		AccountsProto.Account.AppAccount.SAMLSpApp app = Util.appAccountAPI.getSamlApp(zaaid, appid);
		if (app == null) {
			throw new IAMException(IAMException.IAMErrorCode.SAML102);
		}

		if(!isIdp_supported && !Util.isValid(signinUrl))
		{
			throw new IAMException(IAMException.IAMErrorCode.SAML101);
		}

		AccountsProto.Account.AppAccount.SAMLSpApp.Builder samlAppbuildr = AccountsProto.Account.AppAccount.SAMLSpApp.newBuilder().setSignInUrl(signinUrl);
		samlAppbuildr.setAppName(appName).setAcsUrl(acsUrl).setIdentifier(issuer).setIdpModeSupported(isIdp_supported).setDescription(description).setDefaultRelayState(defaultRelayState).setEnableLogout(enableLogout).setLogoutUrl(logoutUrl);
        if (IAMUtil.isValid(nameId) && !SAMLServiceProvider.SAMLNameID.EMAIL_ID.name().equalsIgnoreCase(nameId) && com.zoho.accounts.saml.SAMLUtil.validateSamlNameIdRegex(nameId, SamlProviderUtil.getUserMap(IAMUtil.getCurrentUser())) != null) {
            samlAppbuildr.setNameId(nameId);
        }
		RestProtoUtil.PUT(Accounts.getSAMLSpAppURI(zaid, zaaid, app.getAppId() ) , samlAppbuildr.build());
		return true;
	}


	/**
	 * Sends a builder holding only the enabled flag, so only that field is written by the PUT.
	 */
	public static boolean updateSpAppStatus(String zaid, String zaaid, String appid, boolean isEnabled) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp app = Util.appAccountAPI.getSamlApp(zaaid, appid);
		if (app == null) {
			throw new IAMException(IAMException.IAMErrorCode.SAML102);
		}
		AccountsProto.Account.AppAccount.SAMLSpApp.Builder samlAppbuildr = AccountsProto.Account.AppAccount.SAMLSpApp.newBuilder();
		if (isEnabled) {
			samlAppbuildr.setIsEnabled(true);
		} else {
			samlAppbuildr.setIsEnabled(false);
		}
		RestProtoUtil.PUT(Accounts.getSAMLSpAppURI(zaid, zaaid, app.getAppId() ) , samlAppbuildr.build());
		return true;
	}

    /**
     * Returns whatever the REST DELETE reports for the app URI.
     */
    public static boolean deleteSpApp(String zaid, String zaaid, String appid) throws IAMException {
		Accounts.SAMLSpAppURI uri = Accounts.getSAMLSpAppURI(zaid, zaaid, appid);
		return RestProtoUtil.DELETE(uri);
    }

    @Deprecated
    public static void addUserToSAMLAppViaInvitation(String argsData, String zuid) {

        try {
            JSONObject js = new JSONObject(argsData);
            if (js != null) {
                JSONArray jarray = js.optJSONArray("SAML_ARGS_DATA");
                if (jarray != null) {
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsb = jarray.optJSONObject(i);
                        User user = Util.USERAPI.getUser(Util.getLong(zuid));
                        if (user != null) {
                            if (jsb.has("saml_app_id")) {
                                AccountsProto.Account.AppAccount.SAMLSpApp sa = Accounts.getSAMLSpAppURI(user.getZaid(), "_@DOUBLE_SLASH@", jsb.optString("saml_app_id")).GET();
                                if (sa == null) {
                                    LOGGER.log(Level.INFO, "SAMLApp is null :- ", jsb.optString("saml_app_id"));
                                    return;
                                }
                                Accounts.SAMLSpUserURI uri = Accounts.getSAMLSpUserURI(user.getZaid(), sa.getParent().getZaaid(), sa.getAppId(), Long.valueOf(user.getZUID()));
                                RestProtoUtil.POST(uri, AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser.newBuilder().setZid(user.getZuid()).setIsEnabled(true).build());
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "exception while processing adding users into samlapp " + argsData, e);
        }

    }

    /**
     * Same enrolment as the string overload, but with the given zaid and zuid and no user lookup.
     * It also returns at the first missing app and logs instead of throwing.
     */
    public static void addUserToSAMLAppViaInvitation(JSONObject js, String zaid, String zuid) {

        try {
            if (js != null) {
                JSONArray jarray = js.optJSONArray("SAML_ARGS_DATA");
                if (jarray != null) {
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsb = jarray.optJSONObject(i);
                        if (jsb.has("saml_app_id")) {
                            AccountsProto.Account.AppAccount.SAMLSpApp sa = Accounts.getSAMLSpAppURI(zaid, "_@DOUBLE_SLASH@", jsb.optString("saml_app_id")).GET();
                            if (sa == null) {
                                LOGGER.log(Level.INFO, "SAMLApp is null :- ", jsb.optString("saml_app_id"));
                                return;
                            }
                            Accounts.SAMLSpUserURI uri = Accounts.getSAMLSpUserURI(zaid, sa.getParent().getZaaid(), sa.getAppId(), zuid);
                            RestProtoUtil.POST(uri, AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser.newBuilder().setZid(zuid).setIsEnabled(true).build());
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "exception while processing adding users into samlapp " + js, e);
        }

    }

    /**
     * The URI is built from zoid, zaaid, appid and zuid, and the REST DELETE result is returned.
     */
    public static boolean deleteSamlAppUser(String zoid,String zaaid, String zuid,String appid) throws IAMException {
		Accounts.SAMLSpUserURI uri = Accounts.getSAMLSpUserURI(zoid, zaaid, appid, zuid);
		return RestProtoUtil.DELETE(uri);
    }

	public static boolean updateSpAttribute(String zaid, String zaaid, String appid, String attributename, String oldattributename,String attributevalue) throws IAMException
	{
		int attribute = -1;
		// A value naming a known SAMLNameID stores its integer id; -1 marks an unknown name, and
		// the raw text is then also stored as the custom value.
		attribute = SAMLServiceProvider.SAMLNameID.getNameID(attributevalue);
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute.Builder samlAppbuildr = AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute.newBuilder();
		samlAppbuildr.setAttributeName(attributename).setAttributeValue(attribute);
		if(attribute == -1)
		{
			samlAppbuildr.setCustomAttributeValue(attributevalue);
		}
		// With no old name, a new attribute is created. Otherwise the old attribute is looked up
		// by the permalink of its name, false is returned if it is absent, and the PUT goes to the
		// permalink of the stored name.
		if (!IAMUtil.isValid(oldattributename)) {
			RestProtoUtil.POST(Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid), samlAppbuildr.build());
			return true;
		}
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute sa = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute) RestProtoUtil.GET(Accounts.getSAMLSpAppAttributeURI(zaid,"_@DOUBLE_SLASH@", appid, AccountsUtil.computeAutoPermaLink(oldattributename)));
		if (sa == null) {
			LOGGER.log(Level.SEVERE, "no fields with oldattribute :- ", oldattributename);
			return false;
		}
		RestProtoUtil.PUT(Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid, AccountsUtil.computeAutoPermaLink(sa.getAttributeName()) ), samlAppbuildr.build());
		return true;
	}

	/**
	 * Resolves the zaid for the zaaid, then the app account, and returns its service type. Failure
	 * at either step throws AA103.
	 */
	public static int getOrgTypeFromZAAID(String zaaid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid));
		if (appAcc == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return appAcc.getServiceType();
	}

    /**
     * True only when appid is valid and the user's service-provider list for the org holds an
     * entry with this app ID and the SAML app type.
     */
    public static boolean isSamlAppUser(int orgType, String zaaid, String appid, String zuid) throws IAMException {
		if(IAMUtil.isValid(appid))
		{
			List<ServiceProviderApp> spAppList = Util.appAccountVOAPI.getServiceProvidersOfUser(orgType, zaaid, zuid);
			if (spAppList != null && !spAppList.isEmpty()) {
				for (ServiceProviderApp spApp : spAppList) {
					if (appid.equals(spApp.getAppId()) && AccountsConstants.IDPAppType.SAML == spApp.getAppType()) {
						return true;
					}
				}
			}
		}
        return false;
    }

	/**
	 * Addresses the attribute by the permalink of its name, the same key updateSpAttribute uses.
	 */
	public static boolean deleteSpAttribute(String zaid, String zaaid, String appid, String attributename) throws IAMException
	{
		Accounts.SAMLSpAppAttributeURI uri = Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid, AccountsUtil.computeAutoPermaLink(attributename));
		return RestProtoUtil.DELETE(uri);
	}

	/**
	 * The issuer, ACS URL and logout URL that the metadata gives, as a SAMLSpApp; null when the
	 * metadata can't be read.
	 */
	public static AccountsProto.Account.AppAccount.SAMLSpApp parseMetaDataValuesForSAMLSpApp(String metadata) throws IAMException
	{
		SAMLServiceProvider samlSP = new SAMLServiceProvider();
		ServiceProviderAppURL spAppUrl = new ServiceProviderAppURL();
		if (!parseMetaDataValuesForSAMLSpApp(metadata, samlSP, spAppUrl)) {
			return null;
		}
		AccountsProto.Account.AppAccount.SAMLSpApp.Builder app = AccountsProto.Account.AppAccount.SAMLSpApp.newBuilder();
		// Only valid values are copied, so fields the metadata lacks stay unset on the built app.
		if (IAMUtil.isValid(samlSP.getSPIssuer())) {
			app.setIdentifier(samlSP.getSPIssuer());
		}
		if (IAMUtil.isValid(samlSP.getLogoutURL())) {
			app.setLogoutUrl(samlSP.getLogoutURL());
		}
		if (IAMUtil.isValid(spAppUrl.getRedirectURL())) {
			app.setAcsUrl(spAppUrl.getRedirectURL());
		}
		return app.build();
	}

	/**
	 * Fills samlSP and spAppUrl from metadata that may be Base64-encoded. It returns false when
	 * either target is null, the document cannot be parsed, or an exception occurs. For each
	 * element kind only the first match is read, and true is returned even when entityID or the
	 * ACS location is missing.
	 */
	public static boolean parseMetaDataValuesForSAMLSpApp(String metadata, SAMLServiceProvider samlSP, ServiceProviderAppURL spAppUrl) throws IAMException 
	{
		if (samlSP != null && spAppUrl != null) {
			try{
				if (IAMUtil.checkIfBase64Encoded(metadata)) {
					metadata = new String(IAMUtil.BASE64_DECODE(metadata));
				}
				Document spMetaDoc = SAMLEngine.getAsDocument(metadata);
				if (spMetaDoc == null) {
					return false;
				}
				// Parsing the NameIDFormat node
				NodeList nameIDFormat = spMetaDoc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat");
				// Only the first NameIDFormat is checked, and it must equal the emailAddress
				// format ignoring case and surrounding whitespace; otherwise the metadata is
				// rejected.
				String nameID = nameIDFormat != null && nameIDFormat.getLength() > 0 ? ((Element) nameIDFormat.item(0)).getTextContent() : null;
				if (!IAMUtil.isValid(nameID)
						|| !"urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress".equalsIgnoreCase(nameID.trim())) {
					throw new IAMException(IAMException.IAMErrorCode.SAML106);
				}
				
				// Parsing the entityID attribute from EntityDescriptor node
				NodeList entityDescriptor = spMetaDoc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "EntityDescriptor");
				String entityID = entityDescriptor != null && entityDescriptor.getLength() > 0 ? ((Element) entityDescriptor.item(0)).getAttribute("entityID") : null;
				if (IAMUtil.isValid(entityID)) {
					samlSP.setSPIssuer(entityID);
				}
				
				// Parsing the Location attribute from SingleLogoutService node
				NodeList singleLogout = spMetaDoc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "SingleLogoutService");
				String logoutURL = singleLogout != null && singleLogout.getLength() > 0 ? ((Element) singleLogout.item(0)).getAttribute("Location") : null;
				if (IAMUtil.isValid(logoutURL)) {
					// A logout location both sets the URL and turns logout on; metadata without
					// one leaves both untouched.
					samlSP.setLogoutURL(logoutURL);
					samlSP.setLogoutEnabled(true);
				}
				
				// Parsing the Location attribute from AssertionConsumerService node
				NodeList acsNode = spMetaDoc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:metadata", "AssertionConsumerService");
				String acsURL = acsNode != null && acsNode.getLength() > 0 ? ((Element) acsNode.item(0)).getAttribute("Location") : null;
				if (IAMUtil.isValid(acsURL)) {
					// The first ACS location becomes the default redirect URL.
					spAppUrl.setRedirectURL(acsURL);
					spAppUrl.setIsDefaultUrl(true);
				}
				return true;
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "exception while parsing metadata", e);
			}
		}
		return false;
	}

	/**
	 * Returns the ID attribute of the first protocol AuthnRequest, or null when the element, its
	 * attributes or the ID is absent.
	 */
	public static String getRequestId(Document samlReqDocument) {
		NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
		if(requestElement == null ||requestElement.getLength() == 0)
		{
			return null;
		}
		NamedNodeMap attributes = requestElement.item(0).getAttributes();
		if(attributes == null || attributes.getLength() == 0)
		{
			return null;
		}
		Node namedItem = attributes.getNamedItem("ID");
		if(namedItem == null)
		{
			return null;
		}
		return namedItem.getNodeValue();
	}

	/**
	 * Returns the text of the first assertion-namespace Issuer found anywhere under the first
	 * AuthnRequest, or null.
	 */
	public static String getIssuer(Document samlReqDocument) {
		NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
		if(requestElement == null ||requestElement.getLength() == 0)
		{
			return null;
		}
		Element node = (Element) requestElement.item(0);
		if(node == null)
		{
			return null;
		}
		NodeList namedItem = node.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer");
		if(namedItem == null || namedItem.getLength() == 0) {
			return null;
		}
		return namedItem.item(0).getTextContent();
	}
	
	/**
	 * Returns the AssertionConsumerServiceURL attribute of the first AuthnRequest, or null when
	 * absent.
	 */
	public static String getACSURL(Document samlReqDocument) {
		NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
		if(requestElement == null ||requestElement.getLength() == 0)
		{
			return null;
		}
		NamedNodeMap attributes = requestElement.item(0).getAttributes();
		if(attributes == null || attributes.getLength() == 0)
		{
			return null;
		}
		Node namedItem = attributes.getNamedItem("AssertionConsumerServiceURL");
		if(namedItem == null)
		{
			return null;
		}
		return namedItem.getNodeValue();
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; a missing attribute or any
	 * other value gives false.
	 */
	public static boolean isReauthRequired(Document samlReqDocument) {
		NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
		if(requestElement == null ||requestElement.getLength() == 0)
		{
			return false;
		}
		Element node = (Element) requestElement.item(0);
		if(node == null)
		{
			return false;
		}
		NamedNodeMap attributes = requestElement.item(0).getAttributes();
		if(attributes == null || attributes.getLength() == 0)
		{
			return false;
		}
		Node namedItem = attributes.getNamedItem("ForceAuthn");
		if(namedItem == null)
		{
			return false;
		}
		return Boolean.valueOf(namedItem.getNodeValue());
	}
	
	/**
	 * Looks up the AuthnRequest once and reads each requested field from it. Unknown field names
	 * add no key, while a known field with nothing found is stored with a null value. For example,
	 * fields "ID" and "Foo" give a map holding only "ID".
	 */
	public static Map<String,String> getDetails(Document samlReqDocument,String...fields) 
	{
		Map<String, String> rslt = new HashMap<>();
		NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
		Element element = getElement(requestElement);
		for (int x = 0; x < fields.length; x++) 
		{
			switch (fields[x]) 
			{
				case "Issuer": 
				{
					rslt.put(fields[x], getIssuer(element));
					break;
				}
				case "ID": 
				case "ForceAuthn": 
				case "AssertionConsumerServiceURL": 
				{
					rslt.put(fields[x], getNodeItem(element, fields[x]));
					break;
				}
			}
		}
		return rslt;
	}

	public static Element getElement(NodeList requestElement) 
	{
		// Returns the first node cast to Element, or null for a null or empty list.
		if(requestElement != null && requestElement.getLength() != 0)
		{
			return (Element) requestElement.item(0);
		}
		return null;
	}
	
	/**
	 * Returns the named attribute's value, or null when the element, its attributes or the
	 * attribute is absent.
	 */
	public static String getNodeItem(Element element, String key) 
	{
		if(element != null)
		{
			NamedNodeMap attributes = element.getAttributes();
			if (attributes != null && attributes.getLength() > 0) {
				Node namedItem = attributes.getNamedItem(key);
				if (namedItem != null) {
					return namedItem.getNodeValue();
				}
			}
		}
		return null;
	}
	
	/**
	 * Element-based form of the Issuer lookup; a null element gives null.
	 */
	public static String getIssuer(Element element)
	{
		if(element != null)
		{
			NodeList namedItem = element.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer");
			if (namedItem != null && namedItem.getLength() > 0) {
				return namedItem.item(0).getTextContent();
			}
		}
		return null;
	}
	

	public static VOMap<String> getIDPSAMLResponse(SAMLServiceProvider spAppInfo, int orgType, String zaaid, String appid, User user, JSONObject params) throws IAMException {
        // Checks run in a fixed order: user present, app configured, app enabled, user assigned to
        // the app. Each failure throws its own error code. The returned map holds just one of
        // three outcomes: a forced re-auth flag, a sign-in URL, or the acs_url, saml_response and
        // relay_state triple.
        if (user == null) {
            LOGGER.log(Level.SEVERE, "Current User is Null");
            throw new IAMException(IAMException.IAMErrorCode.JR104);
        }
        if (spAppInfo == null) {
            LOGGER.log(Level.SEVERE, "SAMLApp is not configured.");
            throw new IAMException(IAMException.IAMErrorCode.SAML103);
        } else if (!spAppInfo.isEnabled()) {
            LOGGER.log(Level.SEVERE, "SAMLApp is disabled.");
            throw new IAMException(IAMException.IAMErrorCode.SAML104);
        } else if (!isSamlAppUser(orgType, zaaid, appid,user.getZuid())) {
            LOGGER.log(Level.WARNING, "SAMLApp is disabled for this user");
            throw new IAMException(IAMException.IAMErrorCode.SAML105);
        }

        VOMap<String> map = new VOMap<>();
        // params is read without a null check, so callers must pass an object. A missing
        // saml_request reads as an empty string and takes the no-request branches.
        String samlRequest = params.optString("saml_request");
        String requestID = null;
        String issuer = null;
        String acsURL = null;

        if (IAMUtil.isValid(samlRequest)) 
        {
            try
            {
                // The request is Base64-decoded and then inflated; a decode or inflate failure, or
                // XML that does not parse, throws SAML111.
                samlRequest = SAMLEngine.inflate(CodecUtil.BASE64_DECODE(samlRequest));
            }
            catch(IOException | DataFormatException e)
            {
                LOGGER.log(Level.WARNING,"Invalid SAMlRequest");
                throw new IAMException(IAMException.IAMErrorCode.SAML111);
            }
			Document samlReqDocument = SAMLEngine.getAsDocument(samlRequest);
			if(samlReqDocument == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.SAML111);
			}
			Map<String, String> details = SamlProviderUtil.getDetails(samlReqDocument, "Issuer", "AssertionConsumerServiceURL", "ID", "ForceAuthn");
            acsURL = details.get("AssertionConsumerServiceURL");
            // A requested ACS URL must equal the primary SP URL, or, when more than one URL is
            // stored, one of them, ignoring case; otherwise SAML112. A request without an ACS URL
            // falls back to the primary URL.
            if (IAMUtil.isValid(acsURL)) 
            {
                if (!acsURL.equalsIgnoreCase(spAppInfo.getSPAppURL())) 
                {
                    boolean hasURL = false;
                    List<ServiceProviderAppURL> spAppUrls = spAppInfo.getAllServiceProviderAppURLs();
                    if (spAppUrls != null && spAppUrls.size() > 1) 
                    {
                        for (ServiceProviderAppURL spAppUrl : spAppUrls) 
                        {
                            if (acsURL.equalsIgnoreCase(spAppUrl.getRedirectURL())) 
                            {
                                hasURL = true;
                                break;
                            }
                        }
                    }
                    if (!hasURL) 
                    {
                        throw new IAMException(null, IAMException.IAMErrorCode.SAML112, null, acsURL);
                    }
                }
            }
            else
            {
                acsURL = spAppInfo.getSPAppURL();
            }
            issuer = details.get("Issuer");
            // A present issuer must match the stored SP issuer exactly, case included, or SAML113
            // is thrown. Whatever issuer ends up here is later sent as the Audience.
            if(IAMUtil.isValid(issuer) && !issuer.equals(spAppInfo.getSPIssuer()))
            {
                throw new IAMException(null, IAMException.IAMErrorCode.SAML113, null, issuer);
            }
            String forceAuth = details.get("ForceAuthn");
            // Only the exact string "true" counts here. When Util.isReauthRequired reports true
            // for the configured seconds (default 180), the map returns only the re-auth flag and
            // no response is built.
            Long time = (Long) AccountsConfiguration.getConfigurationTyped("saml.forefull.auth.validation.seconds", 180L);
            if (forceAuth != null && forceAuth.equals("true") && Util.isReauthRequired(time, false)) 
            {
                map.put("is_force_auth_required", "true");
                return map;
            }
            requestID = details.get("ID");
        } 
        else if (!spAppInfo.isIDPInitiated()) 
        {
            if (!IAMUtil.isValid(spAppInfo.getSignInURL())) {
                LOGGER.log(Level.SEVERE, "Either IDP mode is not supported or SigninUrl is not present");
                throw new IAMException(IAMException.IAMErrorCode.SAML101);
            }
            map.put("signin_url", spAppInfo.getSignInURL());
            return map;
        } 
        else 
        {
            // IDP-initiated: issuer and ACS come from stored config and requestID stays null, so
            // the response carries no InResponseTo.
            issuer = spAppInfo.getSPIssuer();
            acsURL = spAppInfo.getSPAppURL();
        }

        // The issuer in params wins, even when empty; next comes the stored IDP issuer, then
        // Util.getIAMURL() followed by /saml2/idp/ and the app ID.
        String issuerDetail = params.has("issuer") ? params.optString("issuer") : (IAMUtil.isValid(spAppInfo.getIDPIssuer()) ? spAppInfo.getIDPIssuer() : new StringBuilder(Util.getIAMURL()).append("/saml2/idp/").append(appid).toString());

        String samlResp = getSignedSamlAssertionResponse(user, spAppInfo, acsURL, requestID, issuerDetail, issuer, params);
        if (!IAMUtil.isValid(samlResp)) {
            LOGGER.log(Level.WARNING, "Exception while constructing SAMLResponse");
            throw new IAMException(IAMException.IAMErrorCode.SAML110);
        }

        map.put("acs_url", acsURL);
        // The response XML is Base64-encoded from its default-charset bytes. A relay_state key in
        // params overrides the app default, even with an empty value.
        map.put("saml_response", CodecUtil.BASE64_ENCODE(samlResp.getBytes()));
        map.put("relay_state", params.has("relay_state") ? params.optString("relay_state") : spAppInfo.getDefaultRelayState());
        return map;
    }

    /**
     * Builds the keys firstName, lastName, displayName and email, which the NameID regex helper
     * reads; user must be non-null.
     */
    public static Map<String, String> getUserMap(User user) throws IAMException
    {
        Map<String, String> userMap = new HashMap<String, String>();
        userMap.put("firstName", user.getFirstName());
        userMap.put("lastName", user.getLastName());
        userMap.put("displayName", user.getDisplayName());
        userMap.put("email", user.getContactEmail());

        return userMap;
    }

    public static boolean generateAndAppendSpCertToBuilder(String algorithm, AccountsProto.Account.AppAccount.SAMLSpApp.Builder samlAppBuildr, AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo.Builder appInfoBuilder) {
        // The generated list is read as public key at index 0 and private key at index 1. Nothing
        // is written unless both are valid and the public key parses as a certificate.
        List<String> certKey = Util.generateCertificate(algorithm);
        if (certKey != null && !certKey.isEmpty()) {
            String publicKey = certKey.get(0);
            String privateKey = certKey.get(1);

            X509Certificate x509Cert = null;
            try {
                if (IAMUtil.isValid(publicKey) && IAMUtil.isValid(privateKey)) {
                    x509Cert = SamlSignatureUtil.getCertificate(publicKey);
                }
            } catch (CertificateException e) {
                LOGGER.log(Level.SEVERE, "Exception while regenerating the certificate", e);
            }
            // Keys and the certificate's notAfter time, in epoch milliseconds, go into each
            // builder that is non-null. The result is true if at least one builder was filled and
            // false when both were null.
            if (x509Cert != null) {
                boolean isValid = false;
                if (appInfoBuilder != null) {
                    appInfoBuilder.setIdpPrivateKey(privateKey).setIdpPublicKey(publicKey).setCertificateExpiryTime(x509Cert.getNotAfter().getTime());
                    isValid = true;
                }
                if (samlAppBuildr != null) {
                    samlAppBuildr.setPublicKey(publicKey).setPrivateKey(privateKey).setCertificateExpiryTime(x509Cert.getNotAfter().getTime());
                    isValid = true;
                }
                return isValid;
            }
        }
        return false;
    }

}
