package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.SAMLSpAppAttributeURI;
import com.zoho.accounts.Accounts.SAMLSpAppURI;
import com.zoho.accounts.Accounts.SAMLSpUserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.saml.SAMLConstants.SAMLResponseFormat;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.SAMLNameId.NameIDs;
import com.zoho.accounts.saml.SAMLUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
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
import org.xml.sax.SAXException;

/**
 * Every member is static. The element builders all take the RootElement so that each new node is
 * created in the one DOM document that is later serialized and signed.
 */
public class SamlProviderUtil { 
    private static final Logger LOGGER = Logger.getLogger(SamlProviderUtil.class.getName());

    /**
     * Builds the Issuer placed directly under samlp:Response. Unlike getIssuer, it declares the
     * assertion namespace on the element itself. The Response root declares only the samlp prefix,
     * so without this the saml prefix of this Issuer would be unbound when the response is
     * serialized.
     */
    public static ChildElement getRootIssuer(RootElement rootEle, String issuerDetail) {
        Namespace protocal = new Namespace("xmlns", "saml");
        Namespace issurNp = new Namespace("saml", "Issuer");
        ChildElement issuer = new ChildElement(issurNp.getNodeName(), rootEle.getDocument());
        issuer.addAttribute(protocal.getNodeName(), "urn:oasis:names:tc:SAML:2.0:assertion");
        issuer.appendTextNode(issuerDetail);
        return issuer;
    }

    /**
     * Returns a samlp:Status holding one StatusCode: the Success URI when isSucess is true,
     * RequestDenied otherwise. The only call in this class passes true, so a response built here
     * always reports success.
     */
    public static ChildElement getStatus(RootElement rootEle, boolean isSucess) {
        Namespace statNp = new Namespace("samlp", "Status");
        ChildElement status = new ChildElement(statNp.getNodeName(), rootEle.getDocument());
        Namespace statCodNp = new Namespace("samlp", "StatusCode");
        ChildElement statusResp = new ChildElement(statCodNp.getNodeName(), rootEle.getDocument());
        String statusVal = "urn:oasis:names:tc:SAML:2.0:status:Success";
        if (!isSucess) {
            statusVal = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
        }
        statusResp.addAttribute("Value", statusVal);
        status.appendNode(statusResp.getNode());
        return status;
    }

    /**
     * Assembles saml:Assertion. The id argument serves twice, as the assertion ID and as the
     * AuthnStatement SessionIndex; getSignedSamlAssertionResponse passes the same value to signFul
     * together with the saml:Assertion tag. Children are appended in the order the SAML assertion
     * schema requires: Issuer, Subject, Conditions, the optional AttributeStatement, then
     * AuthnStatement. IAMException propagates, while a ResourceException from the attribute lookup
     * is only logged.
     */
    public static ChildElement getAssersion(User user, SAMLSpApp app, RootElement rootEle, String destination, String issuerDetail, String id, String respToId, String issuerDomain, JSONObject params) throws IAMException {
        Namespace assNS = new Namespace("saml", "Assertion");
        ChildElement assersion = new ChildElement(assNS.getNodeName(), rootEle.getDocument());
        Namespace protocal = new Namespace("xmlns", "saml");
        // Declaring saml, xs and xsi on the assertion binds, within the assertion itself, every
        // prefix that its descendants use, including the xs types named in xsi:type on attribute
        // values.
        assersion.addAttribute(protocal.getNodeName(), "urn:oasis:names:tc:SAML:2.0:assertion");
        Namespace protocal1 = new Namespace("xmlns", "xs");
        assersion.addAttribute(protocal1.getNodeName(), "http://www.w3.org/2001/XMLSchema");
        Namespace protocal2 = new Namespace("xmlns", "xsi");
        assersion.addAttribute(protocal2.getNodeName(), "http://www.w3.org/2001/XMLSchema-instance");
        assersion.addAttribute("ID", id);
        assersion.addAttribute("IssueInstant", SamlProviderUtil.getIssueInstant());
        assersion.addAttribute("Version", "2.0");
        assersion.appendNode(getIssuer(rootEle, issuerDetail).getNode());
        // Ten minutes in milliseconds. It sets the bearer confirmation expiry and, in both
        // directions, the Conditions window, so the assertion is valid from ten minutes before
        // issue to ten minutes after.
        long delayPeriod = 600000;
        
        // Name ID resolution starts from the emailAddress format with the contact email. A params
        // name_id replaces only the format suffix; for example, "persistent" gives
        // ...nameid-format:persistent. A params name_id_value replaces the value and also stops
        // the app's own name ID pattern from being applied.
        String nameIDFormatKey = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
        String nameIDFormatValue = user.getContactEmail();
        boolean hasNameIdValue = false;
        
        if(params != null) {
            if(params.has("name_id")) {
                nameIDFormatKey = "urn:oasis:names:tc:SAML:1.1:nameid-format:"+params.optString("name_id");
            }
            if(params.has("name_id_value")) {
                hasNameIdValue = true;
                nameIDFormatValue = params.optString("name_id_value");
            }
        }
        
        // The app's stored name ID pattern is resolved against the user's name and email fields
        // from getUserMap. Any failure or a null result leaves the earlier value. The format stays
        // as chosen above, so with no params it is still emailAddress even when the value is
        // custom.
        if(!hasNameIdValue && IAMUtil.isValid(app.getNameId())) {
            String customNameId = null;
            try {
                customNameId = SAMLUtil.validateSamlNameIdRegex(app.getNameId(),getUserMap(user));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to get the custom Name Id", e);
            }
            if(customNameId != null) {
                nameIDFormatValue = customNameId;
            }
        }
       
        assersion.appendNode(getSubject(rootEle, respToId, delayPeriod, destination, nameIDFormatKey,nameIDFormatValue).getNode());
        assersion.appendNode(getCondition(rootEle, delayPeriod, issuerDomain).getNode());
        try {
            // A null return means the app has no stored attributes and params carries no
            // attribute_mapping, so no AttributeStatement is emitted at all.
            ChildElement attributes = getAttributes(user, app.getAppId(), rootEle, params);
            if (attributes != null) {
                assersion.appendNode(attributes.getNode());
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Unable to add saml  attribute", e);
        }
        assersion.appendNode(getAuthnStatement(rootEle, id).getNode());
        return assersion;
    }

    /**
     * Issuer used inside the assertion. No namespace declaration is added because the enclosing
     * saml:Assertion already declares the saml prefix.
     */
    public static ChildElement getIssuer(RootElement rootEle, String issuerDetail) {
        Namespace issuerNp = new Namespace("saml", "Issuer");
        ChildElement issuer = new ChildElement(issuerNp.getNodeName(), rootEle.getDocument());
        issuer.appendTextNode(issuerDetail);
        return issuer;
    }

    /**
     * Builds saml:Subject with the NameID first and a bearer SubjectConfirmation second.
     * InResponseTo and Recipient are added only when the request ID and the destination pass
     * Util.isValid, so a response with no request ID carries neither. NotOnOrAfter is always now
     * plus delayPeriod.
     */
    public static ChildElement getSubject(RootElement rootEle, String respToId, long delayPeriod, String destination, String nameIDFormatKey, String nameIDFormatValue) {
        Namespace subjectNp = new Namespace("saml", "Subject");
        ChildElement subject = new ChildElement(subjectNp.getNodeName(), rootEle.getDocument());
        
        Namespace nameIDNp = new Namespace("saml", "NameID");
        ChildElement  nameID = new ChildElement(nameIDNp.getNodeName(), rootEle.getDocument());
        nameID.addAttribute("Format", nameIDFormatKey);
        nameID.appendTextNode(nameIDFormatValue);
        Namespace subjectCnfNp = new Namespace("saml", "SubjectConfirmation");
        ChildElement subjectCnf = new ChildElement(subjectCnfNp.getNodeName(), rootEle.getDocument());
        subjectCnf.addAttribute("Method", "urn:oasis:names:tc:SAML:2.0:cm:bearer");
        Namespace subjectCnfdataNp = new Namespace("saml", "SubjectConfirmationData");
        ChildElement subjectCnfdata = new ChildElement(subjectCnfdataNp.getNodeName(), rootEle.getDocument());
        if (Util.isValid(respToId)) {
            subjectCnfdata.addAttribute("InResponseTo", respToId);
        }
        subjectCnfdata.addAttribute("NotOnOrAfter", SamlProviderUtil.getIssueInstantWithDelay(delayPeriod));
        if (Util.isValid(destination)) {
            subjectCnfdata.addAttribute("Recipient", destination);
        }
        subjectCnf.appendNode(subjectCnfdata.getNode());
        subject.appendNode(nameID.getNode());
        subject.appendNode(subjectCnf.getNode());
        return subject;
    }

    /**
     * The Conditions window is symmetric around the current time. With delayPeriod 600000,
     * NotBefore is now minus ten minutes and NotOnOrAfter is now plus ten minutes, which allows
     * for clock difference on the receiving side. The audience is the issuerDomain text as given.
     */
    public static ChildElement getCondition(RootElement rootEle, long delayPeriod, String issuerDomain) {
        Namespace conditionNp = new Namespace("saml", "Conditions");
        ChildElement condition = new ChildElement(conditionNp.getNodeName(), rootEle.getDocument());
        condition.addAttribute("NotBefore", SamlProviderUtil.getIssueInstantWithDelay(-delayPeriod));
        condition.addAttribute("NotOnOrAfter", SamlProviderUtil.getIssueInstantWithDelay(delayPeriod));
        Namespace audienceRestrictionNp = new Namespace("saml", "AudienceRestriction");
        ChildElement audienceRestriction = new ChildElement(audienceRestrictionNp.getNodeName(), rootEle.getDocument());
        Namespace audienceNp = new Namespace("saml", "Audience");
        ChildElement audience = new ChildElement(audienceNp.getNodeName(), rootEle.getDocument());
        audience.appendTextNode(issuerDomain);
        audienceRestriction.appendNode(audience.getNode());
        condition.appendNode(audienceRestriction.getNode());
        return condition;
    }

    /**
     * AuthnInstant comes from a fresh clock read, so it can differ by a few milliseconds from the
     * assertion's IssueInstant. SessionNotOnOrAfter lies MINIMUM_TICKET_VALIDITY_DAYS ahead,
     * converted by daysToMillSeconds. The context class is always unspecified.
     */
    public static ChildElement getAuthnStatement(RootElement rootEle, String sessionIndex) {
        Namespace authnStatementNp = new Namespace("saml", "AuthnStatement");
        ChildElement authnStatement = new ChildElement(authnStatementNp.getNodeName(), rootEle.getDocument());
        authnStatement.addAttribute("AuthnInstant", SamlProviderUtil.getIssueInstant());
        authnStatement.addAttribute("SessionNotOnOrAfter", SamlProviderUtil.getIssueInstantWithDelay(AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToMillSeconds()));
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
     * Combines two attribute sources into one AttributeStatement: the app's stored attribute
     * records, fetched by zaid and appid, and the attribute_mapping array in params. Stored
     * attributes come first, in the order GETS returns them, and then the params entries in array
     * order; a name present in both is emitted twice. Returns null when neither source has
     * entries.
     */
    public static ChildElement getAttributes(User user, String appid, RootElement rootEle, JSONObject params) throws ResourceException, IAMException {
        
        JSONArray customAttributes = params != null ? params.optJSONArray("attribute_mapping") : null;
        SAMLSpAppAttribute[] appAttributes = Accounts.getSAMLSpAppAttributeURI(user.getZaid(), "_@DOUBLE_SLASH@", appid).GETS();
        
        if(customAttributes == null && (appAttributes == null || appAttributes.length == 0))
        {
            return null;
        }

        Namespace attrStmtNp = new Namespace("saml", "AttributeStatement");
        ChildElement attrStmt = new ChildElement(attrStmtNp.getNodeName(), rootEle.getDocument());

        if (appAttributes != null && appAttributes.length > 0) {
            // Stored attribute values are numeric codes looked up in this map, which is built once
            // per call. A code with no map entry yields null, and getAttribute then writes an
            // Attribute with only its Name.
            Map<Integer, String> attributesValues = getAttributeValues(user);
            for (SAMLSpAppAttribute attr : appAttributes) {
                // -1 marks a custom value stored on the attribute itself
                ChildElement ele = getAttribute(rootEle, attr.getAttributeName(), attr.getAttributeValue() != -1 ? attributesValues.get(attr.getAttributeValue()) : attr.getCustomAttributeValue(), "basic", "xs:string");
                attrStmt.appendNode(ele.getNode());
            }
        }

        if (customAttributes != null) {
            for (int i = 0; i < customAttributes.length(); i++) {
                // Entries that are not JSON objects are skipped. optString returns an empty string
                // for a missing key, so these attributes always get a value element, and a missing
                // format yields a NameFormat that ends in "attrname-format:".
                JSONObject attr = customAttributes.optJSONObject(i);
                if (attr != null) {
                    ChildElement ele = getAttribute(rootEle, attr.optString("attr_name"), attr.optString("attr_value"), attr.optString("format"), attr.optString("type"));
                    attrStmt.appendNode(ele.getNode());
                }
            }
        }
        return attrStmt;
    }

    /**
     * Codes 1 to 5 map to the contact email, first name, last name, full name, and the part of the
     * email before the first @. For an email whose local part is "jdoe", code 5 gives "jdoe"; an
     * email with no @ gives the whole string. A null user yields an empty map.
     */
    private static Map<Integer, String> getAttributeValues(User user) throws ResourceException, IAMException {
        Map<Integer, String> attrs = new HashMap<>();
        if (user != null) {
            attrs.put(1, user.getContactEmail());

            String[] str = user.getContactEmail().split("@");
            attrs.put(2, user.getFirstName());
            attrs.put(3, user.getLastName());
            attrs.put(4, user.getFullName());
            attrs.put(5, str[0]);
        }
        return attrs;
    }

    /**
     * Builds saml:Attribute. With a null attrValue only the Name is set. Otherwise NameFormat
     * becomes the attrname-format URI plus nameFormat (stored attributes pass "basic"), and a
     * single AttributeValue is added that declares xs and xsi itself, so its xsi:type, such as
     * "xs:string", resolves.
     */
    public static ChildElement getAttribute(RootElement rootEle, String attrName, String attrValue, String nameFormat, String xsiType) throws ResourceException {
        Namespace attrNp = new Namespace("saml", "Attribute");
        ChildElement attr = new ChildElement(attrNp.getNodeName(), rootEle.getDocument());
        attr.addAttribute("Name", attrName);
        if (attrValue != null) {
            attr.addAttribute("NameFormat", "urn:oasis:names:tc:SAML:2.0:attrname-format:" + nameFormat);
            Namespace attrValNp = new Namespace("saml", "AttributeValue");
            ChildElement attrVal = new ChildElement(attrValNp.getNodeName(), rootEle.getDocument());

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
     * Current time as an ISO-8601 UTC timestamp with milliseconds and a literal Z. A new
     * SimpleDateFormat is built on each call because one instance must not be shared between
     * threads.
     */
    public static String getIssueInstant() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Same format, shifted by delayPeriod milliseconds, which may be negative: 600000 gives ten
     * minutes ahead and -600000 ten minutes back. getCondition uses the negative case for
     * NotBefore.
     */
    public static String getIssueInstantWithDelay(long delayPeriod) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        long currentTime = System.currentTimeMillis();
        currentTime += delayPeriod;
        date.setTime(currentTime);
        return sdf.format(date);
    }

    public static org.w3c.dom.Document getAsDocument(String samlString) {
        try {
            Properties dbfFeatures=new Properties();
            dbfFeatures.put("http://xml.org/sax/features/external-general-entities",false);
            dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities",false);
            dbfFeatures.put("http://xml.org/sax/features/namespaces",true);
            
            DocumentBuilder samlDocument = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
            return samlDocument.parse(new ByteArrayInputStream(samlString.getBytes()));
        } catch (SAXException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Main single sign-on path: builds samlp:Response, appends the issuer, a success status and
     * the assertion, then signs. The session index from getUserSamlSessionId becomes the assertion
     * ID, and signFul receives it with the saml:Assertion tag. If the app's SAMLSpAppInfo format
     * asks for a signed response, the signed document is serialized again and signed as a whole,
     * with no ID and the samlp:Response tag, so the assertion signature sits inside the response
     * signature. Any exception is logged and null is returned.
     */
    public static String getSignedSamlAssertionResponse(User user, SAMLSpApp app, String acsURL, String respToId, String issuerDetail, String issuerDomain, JSONObject params) {
        try {

            Namespace sNS = new Namespace("samlp", "Response");
            RootElement rootEle = new RootElement(sNS.getNodeName());
            Namespace protocal = new Namespace("xmlns", "samlp");
            rootEle.addAttribute(protocal.getNodeName(), "urn:oasis:names:tc:SAML:2.0:protocol");
            if (Util.isValid(acsURL)) {
                rootEle.addAttribute("Destination", acsURL);
            }
            // The ID comes from generateID. InResponseTo is added whenever respToId is not null,
            // so an empty string is written here even though getSubject omits it.
            rootEle.addAttribute("ID", SamlProviderUtil.generateID());
            if (respToId != null) {
                rootEle.addAttribute("InResponseTo", respToId);
            }
            rootEle.addAttribute("IssueInstant", SamlProviderUtil.getIssueInstant());
            rootEle.addAttribute("Version", "2.0");
            rootEle.appendNode(getRootIssuer(rootEle, issuerDetail).getNode());
            rootEle.appendNode(getStatus(rootEle, true).getNode());
            String sessionIndex = SamlProviderUtil.getUserSamlSessionId(user, app.getAppId());
            ChildElement asserNodeEle = getAssersion(user, app, rootEle, acsURL, issuerDetail, sessionIndex, respToId, issuerDomain, params);
            org.w3c.dom.Element ele = asserNodeEle.getNode();
            rootEle.appendNode(ele);
            // The stored public key is parsed as an X.509 certificate, and its signature algorithm
            // name, such as SHA256withRSA, is passed to signFul. A null certificate passes a null
            // name.
            X509Certificate certificate = SamlSignatureUtil.getCertificate(app.getPublicKey());
            String sigAlgName = certificate != null ? certificate.getSigAlgName() : null;
        
            org.w3c.dom.Document signedDocumment = SamlSignatureUtil.signFul(SamlProviderUtil.convertDocToString(rootEle.getAsDocumet().getDocumentElement(), true, false), sessionIndex, SamlSignatureUtil.getPrivateKey(app.getPrivateKey()), SamlSignatureUtil.getCertificate(app.getPublicKey()), "saml:Assertion",sigAlgName);
            // The app info is read through the app's parent zaid and zaaid. A missing info record
            // leaves only the assertion signed.
            SAMLSpAppInfo appInfo = RestProtoUtil.GET(Accounts.getSAMLSpAppInfoURI(app.getParent().getZaid(), app.getParent().getZaaid(), app.getAppId()));
            if(appInfo!=null&&(SAMLResponseFormat.getSAMLFormat(appInfo.getSamlResponseFormat()).isSignResponse())){
                signedDocumment = SamlSignatureUtil.signFul(SamlProviderUtil.convertDocToString(signedDocumment.getDocumentElement(),true,false),null,SamlSignatureUtil.getPrivateKey(app.getPrivateKey()),SamlSignatureUtil.getCertificate(app.getPublicKey()),"samlp:Response",sigAlgName);
            }
            // Serialized without the XML declaration and without indentation, because added
            // whitespace would alter the signed content.
            String signedDocummentStr = SamlProviderUtil.convertDocToString(signedDocumment.getDocumentElement(), true, false);

            return signedDocummentStr;

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occured while generationg signature for Email: {0}, ACS URL: {1}, Issuer Details: {2}, Issuer Domain:{3}, Custom params {4}", new Object[]{user.getContactEmail(), acsURL, issuerDetail, issuerDomain, String.valueOf(params)});
            LOGGER.log(Level.WARNING, "Exception occured while generationg signature", e);
        }
        return null;
    }

    /**
     * Serializes an element with an identity transformer. omitTag drops the XML declaration, and
     * format turns on indentation by four spaces. Every call in this class passes omitTag true and
     * format false.
     */
    public static String convertDocToString(org.w3c.dom.Element element, boolean omitTag, boolean format) throws TransformerException {
        TransformerFactory tf1 = TransformerFactory.newInstance();
        Transformer trans1 = tf1.newTransformer();
        if (format) {
            trans1.setOutputProperty(OutputKeys.INDENT, "yes");
            trans1.setOutputProperty(OutputKeys.METHOD, "xml");
            trans1.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        }
        StringWriter writer1 = new StringWriter();
        if (omitTag) {
            trans1.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }
        trans1.transform(new DOMSource(element), new StreamResult(writer1));
        return writer1.toString();
    }

    /**
     * Returns null for a null or empty string; otherwise it encodes the string as UTF-8 and
     * delegates to the stream overload. Every Java platform must support UTF-8, so the encoding
     * catch does not fire in practice.
     */
    public static org.w3c.dom.Document toDOMDocument(String xmlString) {
        if (xmlString == null || xmlString.length() == 0) {
            return null;
        }
        Document document = null;
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            document = toDOMDocument(is);
        } catch (UnsupportedEncodingException uee) {
            LOGGER.log(Level.WARNING, "@@ SAML ", uee);
        }
        return document;
    }

    /**
     * Uses the same parser settings as getAsDocument. A null builder from SecurityUtil and any
     * parse exception both give null after logging, so callers must check for null.
     */
    public static Document toDOMDocument(InputStream is) {
        Document document = null;
        try {
            Properties dbfFeatures=new Properties();
            dbfFeatures.put("http://xml.org/sax/features/external-general-entities",false);
            dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities",false);
            dbfFeatures.put("http://xml.org/sax/features/namespaces",true);
            
            DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
            if (documentBuilder == null) {
                LOGGER.log(Level.WARNING, "XMLUtils.toDOM : null builder instance");
                return null;
            }
            document = documentBuilder.parse(is);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SAML ", e);
        }
        return document;
    }

    /**
     * Produces a 40-character ID. An underscore plus the 32 hex digits of a random UUID with its
     * dashes removed makes 33 characters; the 13-digit current millisecond count is appended, and
     * cutting at 40 keeps only its first 7 digits. The leading underscore keeps the ID from
     * starting with a digit, which the XML ID type forbids.
     */
    public static String generateID() {
        String authToken = UUID.randomUUID().toString();
        authToken = authToken.replaceAll("-", "");
        authToken = "_".concat(authToken);
        return (authToken + System.currentTimeMillis()).substring(0, 40);
    }

    /**
     * Writes a SAML LogoutRequest with StAX and returns it after SAMLEngine.encodeSAMLRequest with
     * true. The Issuer is the app's IdP issuer when set, else the IAM URL plus /saml2/idp/ plus
     * the app ID, the same rule setLogoutResponse uses. Each sessionIndexArray entry becomes one
     * samlp:SessionIndex and must be a String, since it is cast.
     */
    public static String setLogoutRequest(SAMLSpApp app, User user, JSONArray sessionIndexArray) throws XMLStreamException, IAMException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        String logoutRequest = null;
        try {
            writer = factory.createXMLStreamWriter(baos);

        // A default StAX writer does not repair namespaces, so the writeNamespace calls right
        // after each start tag are what emit the xmlns declarations for the prefixes used.
        writer.writeStartElement("samlp", "LogoutRequest", "urn:oasis:names:tc:SAML:2.0:protocol");
        writer.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
        writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
        writer.writeAttribute("Destination", app.getLogoutUrl());
        writer.writeAttribute("ID", generateID());
        writer.writeAttribute("IssueInstant", SamlProviderUtil.getIssueInstant());
        writer.writeAttribute("Version", "2.0");
        writer.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
        writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
        writer.writeCharacters(IAMUtil.isValid(app.getIdpIssuer()) ? app.getIdpIssuer() : (new StringBuilder(Util.getIAMURL())).append("/saml2/idp/").append(app.getAppId()).toString());
        
        writer.writeEndElement();
        writer.writeStartElement("saml", "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
        
        // The NameID format is fixed to emailAddress even when the app's name ID pattern supplies
        // the value. The pattern is resolved as in getAssersion, and a failure or a null result
        // falls back to the contact email.
        String customNameId = null;
        writer.writeAttribute("Format", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress");
        if(IAMUtil.isValid(app.getNameId())) {
            try {
                customNameId=SAMLUtil.validateSamlNameIdRegex(app.getNameId(),getUserMap(user));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to get the custom Name Id", e);
            }
        }
        writer.writeCharacters(customNameId!=null?customNameId:user.getContactEmail());
        writer.writeEndElement();
        if (IAMUtil.isValid(sessionIndexArray)) {
            for(Object sessionIndex:sessionIndexArray) {
                writer.writeStartElement("samlp", "SessionIndex", "urn:oasis:names:tc:SAML:2.0:protocol");
                writer.writeCharacters((String) sessionIndex);
                writer.writeEndElement();
            }
        }
        writer.writeEndElement();
        } finally {
            if(writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (XMLStreamException e) {
                    LOGGER.log(Level.SEVERE, "XML Stream exception in SAML logout  Request", e);
                }
            }
            try {
                baos.close();
                logoutRequest=SAMLEngine.encodeSAMLRequest(baos.toString(),true);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "IO Exception occured while constructing the SAMLlogout  Request ", e);
            }
        }
        return logoutRequest;
    }
    
    /**
     * Writes a LogoutResponse that answers request id, placing status verbatim in the StatusCode
     * Value. Unlike setLogoutRequest, it returns the raw XML text without encoding.
     */
    public static String setLogoutResponse( SAMLSpApp spDetails, String id, String status) throws XMLStreamException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        String logoutResponse = null;
        try {
            writer = factory.createXMLStreamWriter(baos);

        writer.writeStartElement("samlp", "LogoutResponse", "urn:oasis:names:tc:SAML:2.0:protocol");
        writer.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
        writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
        writer.writeAttribute("Destination", spDetails.getLogoutUrl());
        writer.writeAttribute("ID", SamlProviderUtil.generateID());
        writer.writeAttribute("InResponseTo", id);
        writer.writeAttribute("IssueInstant", SamlProviderUtil.getIssueInstant());
        writer.writeAttribute("Version", "2.0");
        writer.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
        writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
        writer.writeCharacters(IAMUtil.isValid(spDetails.getIdpIssuer()) ? spDetails.getIdpIssuer() : (new StringBuilder(Util.getIAMURL())).append("/saml2/idp/").append(spDetails.getAppId()).toString());

        writer.writeEndElement();
        // The prefixed names are passed as literal local names, which works only because samlp is
        // already declared on the root. The three end calls close StatusCode, Status and
        // LogoutResponse in that order.
        writer.writeStartElement("samlp:Status");
        writer.writeStartElement("samlp:StatusCode");
        writer.writeAttribute("Value", status);
        writer.writeEndElement();
        writer.writeEndElement();
        writer.writeEndElement();
        } finally {
            if(writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (XMLStreamException e) {
                    LOGGER.log(Level.SEVERE, "XML Stream exception in SAML logout  Request", e);
                }
            }
            try {
                baos.close();
                logoutResponse=baos.toString();
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "IO Exception occured while constructing the SAMLlogout  Request ", e);
            }
        }
        return logoutResponse;
    }
    
    /**
     * Creates the session index that becomes the assertion ID. When the current request uses a
     * ticket, it finds that ticket's token-pair record with the API ticket domain and API type,
     * builds generateID plus "-" plus the zaid, and stores it with the app ID under the record's
     * parent token before returning it. For any other token type, or when a resource call fails,
     * it returns a plain generateID value and stores nothing.
     */
    public static String getUserSamlSessionId(User user, String appId) {
        try {
            if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET) {
                
                String currentTicket = IAMUtil.getCurrentTicket();
                Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN , IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
                TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(),user.getZUID(), "_@DOUBLE_SLASH@", currentTicket).getQueryString().setCriteria(c).build().GET();
                String sessionId = generateID()+"-"+user.getZaid();
                SamlAppSessionIndex.Builder sessionIndexBuilder = SamlAppSessionIndex.newBuilder().setAppId(appId).setSessionIndex(sessionId);
                Accounts.getSamlAppSessionIndexURI(user.getZaid() , user.getZUID(),tpat.getParent().getToken()).POST(sessionIndexBuilder.build());
                return sessionId;
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred when generating session id for SAML");
        }
        return generateID();
    }
    
  
    /**
     * Reads an app by zaid and app ID, passing in the zaaid slot the same fixed marker string used
     * by the other lookups in this class.
     */
    public static SAMLSpApp getSamlSpApp(String zaid, String appid) throws IAMException, ResourceException {
        SAMLSpApp samlApp = Accounts.getSAMLSpAppURI(zaid, "_@DOUBLE_SLASH@", appid).GET();
        return samlApp;
    }
    
    /**
     * Creates an app record and returns the new resource instance. It returns null, and posts
     * nothing, when no certificate could be generated. nameId is stored only when it is not
     * EMAIL_ID (in any case) and resolves to a non-null value against the current user's fields.
     * With isIdp_supported false, a valid sign-in URL is required, else SAML101 is thrown; this
     * check runs after the name ID pattern is evaluated.
     */
    public static String addSpApp(String zaid, String zaaid,  String appName, String acsUrl, String issuer, String nameId, String signinUrl, boolean isIdp_supported, String description, String algorithm, String defaultRelayState,boolean enableLogout, String logoutUrl, String idpIssuer) throws IAMException {
         SAMLSpApp.Builder samlAppbuildr = SAMLSpApp.newBuilder();
         samlAppbuildr.setAppName(appName).setAcsUrl(acsUrl).setIdentifier(issuer).setDefaultRelayState(defaultRelayState);
         if (nameId != null && !NameIDs.EMAIL_ID.name().equalsIgnoreCase(nameId) && SAMLUtil.validateSamlNameIdRegex(nameId, getUserMap(IAMUtil.getCurrentUser())) != null) {
             samlAppbuildr.setNameId(nameId);
         }
         if (Util.isValid(signinUrl)) {
             samlAppbuildr.setSignInUrl(signinUrl);
         }

        
         if (!isIdp_supported && !Util.isValid(signinUrl)) {
              throw new IAMException(IAMErrorCode.SAML101);
         }
         
         if(Util.isValid(description)) {
             samlAppbuildr.setDescription(description);
         }
         
         if(Util.isValid(logoutUrl)) {
             samlAppbuildr.setLogoutUrl(logoutUrl);
         }
         if(Util.isValid(idpIssuer)) {
             samlAppbuildr.setIdpIssuer(idpIssuer);
         }
         samlAppbuildr.setIdpModeSupported(isIdp_supported).setEnableLogout(enableLogout);
         
         // The key pair and certificate expiry are added to the builder before the POST, so an app
         // created here always carries signing keys.
         if(generateAndAppendSpCertToBuilder(algorithm, samlAppbuildr)) {
           return RestProtoUtil.POST(Accounts.getSAMLSpAppURI(zaid, zaaid), samlAppbuildr.build()).getResourceInstance();
         }
         return null;
    }
    
  
    /**
     * Replaces the editable fields of an existing app found by zaaid and appid. It throws SAML102
     * if the app is absent, and SAML101 if isIdp_supported is false with no valid sign-in URL.
     * Optional fields are set from the arguments as given, unlike addSpApp, which skips invalid
     * ones; nameId follows addSpApp's acceptance rule. Keys are untouched, and the PUT targets the
     * found app's ID.
     */
    public static boolean updateSpApp(String zaid, String zaaid, String appid, String appName, String acsUrl, String issuer, String nameId, String signinUrl, String description, String defaultRelayState,boolean enableLogout, boolean isIdp_supported, String logoutUrl) throws IAMException {
      SAMLSpApp app = Util.appAccountAPI.getSamlApp(zaaid, appid);
      
      if (app == null) {
        throw new IAMException(IAMErrorCode.SAML102);
      }
      
      if (!isIdp_supported && !Util.isValid(signinUrl)) {
        throw new IAMException(IAMErrorCode.SAML101);
      }
      
      SAMLSpApp.Builder samlAppbuildr = SAMLSpApp.newBuilder().setSignInUrl(signinUrl);
      samlAppbuildr.setAppName(appName).setAcsUrl(acsUrl).setIdentifier(issuer).setIdpModeSupported(isIdp_supported).setDescription(description)
                   .setDefaultRelayState(defaultRelayState).setEnableLogout(enableLogout).setLogoutUrl(logoutUrl);
      if (nameId != null && !NameIDs.EMAIL_ID.name().equalsIgnoreCase(nameId) && SAMLUtil.validateSamlNameIdRegex(nameId, getUserMap(IAMUtil.getCurrentUser())) != null) {
        samlAppbuildr.setNameId(nameId);
      }
      RestProtoUtil.PUT(Accounts.getSAMLSpAppURI(zaid, zaaid, app.getAppId()), samlAppbuildr.build());
      return true;
    }
  
    
    /**
     * Sends a builder carrying only the enabled flag to the app's resource. It throws SAML102 when
     * no app exists for that zaaid and appid.
     */
    public static boolean updateSpAppStatus(String zaid,String zaaid,  String appid, boolean isEnabled) throws IAMException{
      SAMLSpApp app = Util.appAccountAPI.getSamlApp(zaaid, appid);

      if (app == null)
        throw new IAMException(IAMErrorCode.SAML102);

      SAMLSpApp.Builder samlAppbuildr = SAMLSpApp.newBuilder();
      samlAppbuildr.setIsEnabled(isEnabled);
      RestProtoUtil.PUT(Accounts.getSAMLSpAppURI(zaid, zaaid, app.getAppId()), samlAppbuildr.build());
      return true;
    }
    
    
    /**
     * Returns the DELETE result directly, without first checking that the app exists.
     */
    public static boolean deleteSpApp(String zaid, String zaaid,  String appid) throws IAMException{
      SAMLSpAppURI uri = Accounts.getSAMLSpAppURI(zaid, zaaid , appid);
      return RestProtoUtil.DELETE(uri);
    }
    
    /**
     * Deprecated variant that loads the user from zuid on each loop pass and uses that user's
     * zaid. For each SAML_ARGS_DATA entry with saml_app_id, it posts an enabled SAMLSpUser. The
     * first unknown app ends the whole run, so later entries are not processed. Malformed JSON and
     * any other exception are logged with argsData and swallowed.
     */
    @Deprecated
    public static void addUserToSAMLAppViaInvitation(String argsData, String zuid){
        try{
        JSONObject js = new JSONObject(argsData);
        if(js!=null){
            JSONArray jarray=js.optJSONArray("SAML_ARGS_DATA");
            if (jarray !=null) {
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsb = jarray.optJSONObject(i);
                User user = Util.USERAPI.getUser(Util.getLong(zuid));
                if (user != null && jsb.has("saml_app_id")) {
                    SAMLSpApp sa = Accounts.getSAMLSpAppURI(user.getZaid(), "_@DOUBLE_SLASH@", jsb.optString("saml_app_id")).GET();
                    if (sa == null) {
                        LOGGER.log(Level.INFO, "SAMLApp is null :- ", jsb.optString("saml_app_id"));
                        return;
                    }
                    SAMLSpUserURI uri = Accounts.getSAMLSpUserURI(user.getZaid(), sa.getParent().getZaaid(), sa.getAppId(), user.getZUID());
                    RestProtoUtil.POST(uri, SAMLSpUser.newBuilder().setZid(Long.toString(user.getZUID())).setIsEnabled(true).build());
                }
            }
            }
        }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "exception while processing adding users into samlapp "+argsData, e);
        }
    }
    
    /**
     * Same flow, but the caller's zaid and zuid are used directly, so no user lookup happens and
     * zuid goes into the Zid field as given. A non-object array entry makes optJSONObject return
     * null, and the resulting exception is caught, ending the run.
     */
    public static void addUserToSAMLAppViaInvitation(String argsData, String zaid, String zuid){
        try{
        JSONObject js = new JSONObject(argsData);
        if (js != null) {
            JSONArray jarray = js.optJSONArray("SAML_ARGS_DATA");
            if (jarray != null) {
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsb = jarray.optJSONObject(i);
                    if (jsb.has("saml_app_id")) {
                        SAMLSpApp sa = Accounts.getSAMLSpAppURI(zaid, "_@DOUBLE_SLASH@", jsb.optString("saml_app_id")).GET();
                        if (sa == null) {
                            LOGGER.log(Level.INFO, "SAMLApp is null :- ", jsb.optString("saml_app_id"));
                            return;
                        }
                        SAMLSpUserURI uri = Accounts.getSAMLSpUserURI(zaid, sa.getParent().getZaaid(), sa.getAppId(), zuid);
                        RestProtoUtil.POST(uri, SAMLSpUser.newBuilder().setZid(zuid).setIsEnabled(true).build());
                    }
                }
            }
        }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "exception while processing adding users into samlapp "+argsData, e);
        }
    }
    
    
    /**
     * Removes one user's assignment to an app. The URI builder takes appid before zuid, the
     * reverse of this method's argument order.
     */
    public static boolean deleteSamlAppUser(String zoid, String zaaid, String zuid, String appid) throws IAMException {
      SAMLSpUserURI uri = Accounts.getSAMLSpUserURI(zoid, zaaid , appid, zuid);
      return RestProtoUtil.DELETE(uri);
    }
  
    /**
     * Stores an attribute mapping. getNameID turns attributevalue into a numeric code; -1 means it
     * is not a known code, so the raw text is kept as the custom value, which getAttributes later
     * emits verbatim. A blank oldattributename posts a new record. Otherwise the old record is
     * fetched by the permalink of its name: if it is missing, the method returns false; if found,
     * the new name and value are PUT at that record's permalink.
     */
    public static boolean updateSpAttribute(String zaid, String zaaid, String appid, String attributename, String oldattributename, String attributevalue) throws IAMException {
      int attribute = AccountsInternalConst.SAMLNameId.getNameID(attributevalue);
      SAMLSpAppAttribute.Builder samlAppbuildr = SAMLSpAppAttribute.newBuilder().setAttributeName(attributename).setAttributeValue(attribute);
      if (attribute == -1) {
        samlAppbuildr.setCustomAttributeValue(attributevalue);
      }
      if (!IAMUtil.isValid(oldattributename)) {
        RestProtoUtil.POST(Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid), samlAppbuildr.build());
        return true;
      }
      
      SAMLSpAppAttribute sa = RestProtoUtil.GET(Accounts.getSAMLSpAppAttributeURI(zaid, "_@DOUBLE_SLASH@", appid, AccountsUtil.computeAutoPermaLink(oldattributename)));
      if (sa == null) {
        LOGGER.log(Level.SEVERE, "no fields with oldattribute :- ", oldattributename);
        return false;
      }
     
      RestProtoUtil.PUT(Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid, AccountsUtil.computeAutoPermaLink(sa.getAttributeName())), samlAppbuildr.build());
      return true;
    }
    
    /**
     * Returns true when the app ID appears, by exact string equality, among the apps listed for
     * this user and zaaid. A null list gives false.
     */
    public static boolean getSamlSpAppUser(String zaaid, String appId, String zuid) throws IAMException {
      List<SAMLSpApp> samlAppList = Util.appAccountAPI.getSamlAppsofUser(zuid, zaaid);
      if (samlAppList != null) {
        for (SAMLSpApp samlApp : samlAppList) {
          if (samlApp.getAppId().equals(appId)) {
            return true;
          }
        }
      }
      return false;
    }
    
    /**
     * The attribute is addressed by the auto permalink of its name, the same key updateSpAttribute
     * uses.
     */
    public static boolean deleteSpAttribute(String zaid, String zaaid,  String appid, String attributename) throws IAMException{
      SAMLSpAppAttributeURI uri = Accounts.getSAMLSpAppAttributeURI(zaid, zaaid , appid , AccountsUtil.computeAutoPermaLink(attributename));
      return RestProtoUtil.DELETE(uri);
    }
  
    
    /**
     * Reads SP metadata from the file path in io with a streaming parser, matching local names
     * case-insensitively, so any prefix is accepted. entityID becomes the identifier. When several
     * SingleLogoutService or AssertionConsumerService elements occur, the last Location wins.
     * Returns null on a missing file or a stream error; the returned app has no name and no keys.
     */
    public static SAMLSpApp parseMetaDataValuesForSAMLSpApp(String io) throws IAMException {
      
      XMLInputFactory inputFactory = XMLInputFactory.newInstance();
      // metadata comes from outside; external entities are not resolved
      inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
      SAMLSpApp.Builder appBuildr =SAMLSpApp.newBuilder();
      try {
      InputStream input = new FileInputStream(io);
      XMLStreamReader  xmlStreamReader = inputFactory.createXMLStreamReader(input);
      while(xmlStreamReader.hasNext()) {
          int event = xmlStreamReader.next();
          if(event == XMLStreamReader.START_ELEMENT&&xmlStreamReader.getLocalName().equalsIgnoreCase("EntityDescriptor"))
          {
              appBuildr.setIdentifier(xmlStreamReader.getAttributeValue(null, "entityID"));
          }
          else if (event==XMLStreamReader.START_ELEMENT&&xmlStreamReader.getLocalName().equalsIgnoreCase("NameIDFormat"))
          {
              // Steps to the next event and reads its text, which expects the format URI to follow
              // the start tag directly as character data.
              xmlStreamReader.next();
              String name = xmlStreamReader.getText();
              // only the email address name id format is supported
              if(!"urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress".equalsIgnoreCase(name.trim())) 
              {
                  throw new IAMException(IAMErrorCode.SAML106);
              }
          }
          else if (event==XMLStreamReader.START_ELEMENT&&xmlStreamReader.getLocalName().equalsIgnoreCase("SingleLogoutService"))
          {
              appBuildr.setLogoutUrl(xmlStreamReader.getAttributeValue(null, "Location"));    
          }
          else if (event==XMLStreamReader.START_ELEMENT&&xmlStreamReader.getLocalName().equalsIgnoreCase("AssertionConsumerService"))
          {
              appBuildr.setAcsUrl(xmlStreamReader.getAttributeValue(null, "Location"));      
          }
              
      }   
      return appBuildr.build();
      } catch(FileNotFoundException e) {
          LOGGER.log( Level.SEVERE, "exception while parsing metadata" ,e);
      } catch (XMLStreamException e) {
          LOGGER.log( Level.SEVERE, "exception while parsing XMLStream" ,e);
      }
      return null;
    }

    public static String getRequestId(org.w3c.dom.Document samlReqDocument) {
        NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
        if (requestElement == null || requestElement.getLength() == 0) { //No I18N
            return null;
        }
        NamedNodeMap attributes = requestElement.item(0).getAttributes();
        if(attributes == null || attributes.getLength()==0){
            return null;
        }
        Node namedItem = attributes.getNamedItem("ID"); //No I18N
        if (namedItem == null) {
            return null;
        }
        return namedItem.getNodeValue();
    }

    /**
     * Returns the text of the first saml:Issuer beneath the first AuthnRequest, in document order,
     * or null when either is missing.
     */
    public static String getIssuer(org.w3c.dom.Document samlReqDocument) {
        NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
        if (requestElement == null || requestElement.getLength() == 0) { //No I18N
            return null;
        }
        Element node = (Element) requestElement.item(0);
        if (node == null) {
            return null;
        }
        NodeList namedItem = node.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer"); //No I18N
        if (namedItem == null || namedItem.getLength() == 0) {
            return null;
        }
        return namedItem.item(0).getTextContent();
    }

    /**
     * Returns AssertionConsumerServiceURL from the first AuthnRequest exactly as written, or null
     * when the request or the attribute is absent.
     */
    public static String getACSURL(org.w3c.dom.Document samlReqDocument) {
        NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
        if (requestElement == null || requestElement.getLength() == 0) { //No I18N
            return null;
        }
        NamedNodeMap attributes = requestElement.item(0).getAttributes();
        if(attributes == null || attributes.getLength()==0){
            return null;
        }
        Node namedItem = attributes.getNamedItem("AssertionConsumerServiceURL");
        if (namedItem == null) {
            return null;
        }
        return namedItem.getNodeValue();
    }
    
    /**
     * Reads ForceAuthn from the first AuthnRequest. Boolean.valueOf yields true only for "true" in
     * any letter case, so a missing attribute, "false" or "1" all give false.
     */
    public static boolean isReauthRequired(org.w3c.dom.Document samlReqDocument){
      NodeList requestElement = samlReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest");
      if (requestElement == null || requestElement.getLength() == 0) { //No I18N
        return false;
      }
      Element node = (Element) requestElement.item(0);
      if (node == null) {
        return false;
      }

      NamedNodeMap attributes = requestElement.item(0).getAttributes();
      if (attributes == null || attributes.getLength() == 0) {
        return false;
      }
      Node namedItem = attributes.getNamedItem("ForceAuthn");
      if (namedItem == null) {
        return false;
      }
      return Boolean.valueOf(namedItem.getNodeValue());
    }
    
    /**
     * Holds the four user fields that name ID patterns are resolved against, under the keys
     * firstName, lastName, displayName and email. Values are stored as returned and may be null.
     */
    public static Map<String,String> getUserMap(User user) throws IAMException{
        Map<String,String> userMap = new HashMap<>();
        userMap.put("firstName", user.getFirstName());
        userMap.put("lastName", user.getLastName());
        userMap.put("displayName", user.getDisplayName());
        userMap.put("email", user.getContactEmail());
        return userMap;
    }
    
    /**
     * Replaces the keys of an existing app by PUTting a builder that holds only the new keys and
     * the expiry. Throws SAML102 if the app is absent, and returns false, sending nothing, when
     * generation fails.
     */
    public static boolean regenerateSpAppCertificate(String zaid, String zaaid, String appid, String algorithm) throws IAMException {
      SAMLSpApp app = Util.appAccountAPI.getSamlApp(zaaid, appid);
      if (app == null) {
        throw new IAMException(IAMErrorCode.SAML102);
      }
      
      SAMLSpApp.Builder samlAppBuildr = SAMLSpApp.newBuilder();
      if(generateAndAppendSpCertToBuilder(algorithm, samlAppBuildr)) {
        RestProtoUtil.PUT(Accounts.getSAMLSpAppURI(zaid, zaaid, app.getAppId()), samlAppBuildr.build());
        return true;
      }
      return false;
    }

  /**
   * Util.generateCertificate is read as returning the certificate text at index 0 and the private
   * key at index 1. The certificate is parsed only to read its NotAfter time, stored in
   * milliseconds as the expiry. It returns false for a null or empty list, a blank entry, an
   * unparsable certificate or a null builder, and changes the builder only on success.
   */
  public static boolean generateAndAppendSpCertToBuilder(String algorithm, SAMLSpApp.Builder samlAppBuildr) {
    List<String> certKey = Util.generateCertificate(algorithm);
    if(certKey != null && !certKey.isEmpty()) {
      String publicKey = certKey.get(0);
      String privateKey = certKey.get(1);
      X509Certificate x509Cert = null;
      try {
        if(IAMUtil.isValid(publicKey) && IAMUtil.isValid(privateKey)) {
          x509Cert = SamlSignatureUtil.getCertificate(publicKey);
        }
      } catch( CertificateException e) {
       LOGGER.log(Level.SEVERE, "Exception while regenerating the certificate", e);
      }
      if( x509Cert != null && samlAppBuildr != null) {
        samlAppBuildr.setPublicKey(publicKey).setPrivateKey(privateKey).setCertificateExpiryTime(x509Cert.getNotAfter().getTime());
        return true;
      }
    }
    return false;
  }
}
