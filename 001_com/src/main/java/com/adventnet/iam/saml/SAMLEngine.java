/*
 * Builds and reads SAML 2.0 messages for a service provider. The builders write AuthnRequest,
 * ArtifactResolve, LogoutRequest, LogoutResponse and SP metadata with StAX into byte buffers, and
 * encodeSAMLRequest and inflate handle base64 and raw DEFLATE encoding. Incoming responses are
 * parsed with namespace awareness, and their XML signatures are checked against the IdP
 * certificate in the Saml record. Encrypted assertions are decrypted with the SP private key, then
 * checked for status, conditions, audience, destination, recipient and replay before the NameID,
 * attributes and session index are read. Request IDs taken from SamlAuthType come back as
 * InResponseTo, which isReloginAllowed reads. getRelayState and getRelayStateData encode and split
 * the relay state.
 */
package com.adventnet.iam.saml;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.saml.SAMLBinding;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.saml.SAMLConstants.NameIdentifier;
import com.zoho.accounts.internal.saml.SAMLConstants.SAMLDynamicParam;
import com.zoho.accounts.internal.saml.SAMLConstants.SAMLRequestType;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam2.rest.ClientPortalAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.zoho.resource.Criteria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI;
import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every member is static and the class keeps no instance state; the logger is its only shared
 * field.
 */
public class SAMLEngine
{
	/**
	 * Timestamp pattern with milliseconds and a literal Z. getIssueInstant writes it in UTC, and
	 * parseDate tries it first.
	 */
	private static final String SAML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	
	/**
	 * Same pattern without fractional seconds; parseDate falls back to it when the millisecond
	 * form does not parse.
	 */
	private static final String SAML20_DATE_FORMAT =  "yyyy-MM-dd'T'HH:mm:ss'Z'";
    static final Logger logger = Logger.getLogger(SAMLEngine.class.getName());

    /**
     * Reads the text as an X.509 certificate, turned into bytes with the platform default charset,
     * and returns only its public key. Any parse failure propagates as an exception.
     */
    public static PublicKey getEncodedPublicKey(String publicKey) throws Exception
    {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(publicKey.getBytes()));
            return cert.getPublicKey();
    }

    public static String getIssueInstant()
    {
            // SimpleDateFormat keeps mutable state, so a new instance per call avoids sharing one
            // across threads. UTC is set so the literal Z in the pattern holds true.
            final SimpleDateFormat sdf = new SimpleDateFormat(SAML_DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(new Date());
    }
    
    public static String getSAMLAuthRequest(final Saml saml, final boolean relogin) throws XMLStreamException
    {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();

        XMLStreamWriter xmlStreamWriter = null;

        try {
            xmlStreamWriter = xmlOutputFactory.createXMLStreamWriter(byteArrayOutputStream);
            xmlStreamWriter.writeStartElement("samlp", "AuthnRequest", "urn:oasis:names:tc:SAML:2.0:protocol");
            xmlStreamWriter.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
            // The ID comes from the auth type, so the InResponseTo of a later response can tell
            // relogin from normal login; isReloginAllowed checks for the relogin prefix.
            xmlStreamWriter.writeAttribute("ID", relogin ? AccountsInternalConst.SamlAuthType.RELOGIN.getID() : AccountsInternalConst.SamlAuthType.LOGIN.getID());
            xmlStreamWriter.writeAttribute("Version", "2.0");
            xmlStreamWriter.writeAttribute("IssueInstant", getIssueInstant());
            // ForceAuthn mirrors relogin, asking the IdP to authenticate again instead of reusing
            // its own session.
            xmlStreamWriter.writeAttribute("ForceAuthn", String.valueOf(relogin));
            xmlStreamWriter.writeAttribute("IsPassive", Boolean.FALSE.toString());
            // Names the binding the IdP should use to return its response: artifact when the
            // configured login binding is artifact, otherwise POST.
            xmlStreamWriter.writeAttribute("ProtocolBinding", SAMLBinding.SAMLBindingImpl.getSAMLBindingImpl(saml.getLoginBinding()).isArtifact() ?
                    "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact" : "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");

            final String acsUrl = DataHandler.getInstance().getSamlAcsUrl(saml);

            xmlStreamWriter.writeAttribute("AssertionConsumerServiceURL", acsUrl);
            xmlStreamWriter.writeAttribute("Destination", saml.getSamlLoginUrl());
            xmlStreamWriter.writeAttribute("ProviderName", getProvider());
            xmlStreamWriter.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
            xmlStreamWriter.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            // Falls back to the configured issuer domain when the Saml record has no issuer of its
            // own; each message builder here uses the same fallback.
            xmlStreamWriter.writeCharacters(Util.isValid(saml.getIssuer()) ? saml.getIssuer() : getIssuerDomain());
            xmlStreamWriter.writeEndElement();
            xmlStreamWriter.writeStartElement("samlp", "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol");
            xmlStreamWriter.writeAttribute("AllowCreate", Boolean.TRUE.toString());
            // The format comes from the configured name identifier, which is the same format
            // getUserName later expects on the returned NameID.
            xmlStreamWriter.writeAttribute("Format", SAMLConstants.NameIdentifier.getNameIdentifier(saml.getNameIdentifier()).getFormat());
            xmlStreamWriter.writeEndElement();
            xmlStreamWriter.writeEndElement();
        }
        finally {
            // The writer is flushed before close so buffered events reach the byte array before
            // toString reads it. Closing a StAX writer does not close its underlying stream, so
            // the buffer is closed on its own below.
            if (xmlStreamWriter != null) {
                try {
                    xmlStreamWriter.flush();
                    xmlStreamWriter.close();
                }
                catch (final XMLStreamException xse) {
                    logger.log(Level.SEVERE, "XML Stream occured while constructing the SAML Request", xse);
                }
            }
            try {
                byteArrayOutputStream.close();
            }
            catch (final IOException e) {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML Request ", e);
            }
        }
        // The bytes are turned into text with the platform default charset.
        return byteArrayOutputStream.toString();
    }

    @Deprecated
    public static String getRequest(final Saml saml, final boolean relogin, final boolean isClientPortalUser,
        String acsURL) throws XMLStreamException, IAMException
    {
		// issuer stays null for client portal users; in that case the Issuer text falls back to
		// the record's issuer or the issuer domain below.
		String issuer = null;

        // For client portal users the caller's acsURL is kept as is; otherwise it is rebuilt from
        // the Saml configuration.
        if (!isClientPortalUser && saml != null) {
            // Configurations not marked WITH_OLD_ACS_URL get the /signin/samlsp/<zaid> form, with
            // /<domain name> added unless the auth domain is the default one named saml. For
            // example, zaid 42 with domain hr gives <server>/signin/samlsp/42/hr.
            if (saml.getIsNewSamlConfig() != SAMLConstants.SAMLConfigType.WITH_OLD_ACS_URL.getValue()) {
                acsURL = new StringBuilder(Util.getCurrentIAMServerURL(IAMUtil.getCurrentRequest())).append("/signin/samlsp/").append(saml.getParent().getZaid()).toString();
                if (!saml.getParent().getDomainName().equals("saml")) {
                    acsURL += ("/" + saml.getParent().getDomainName());
                }
            }
            else {
                // The /samlresponse/ form needs an org domain: the primary one if set, else the
                // first of all the org domains.
                OrgDomain orgDomain = Util.ORGAPI.getPrimaryOrgDomain(Util.getLong(saml.getParent().getZaid()));
                if (orgDomain == null) {
                    final List<OrgDomain> allOrgDomains = Util.ORGAPI.getAllOrgDomain(Util.getLong(saml.getParent().getZaid()));
                    if (allOrgDomains != null && allOrgDomains.size() > 0) {
                        orgDomain = allOrgDomains.get(0);
                    }
                }
                // Domainless configurations put the zaid where the org domain name would go.
                acsURL = Util.getIAMURL() + "/samlresponse/" + (!saml.getIsDomainless() ? orgDomain.getDomainName() : saml.getParent().getZaid());
                acsURL = (saml.getParent().getDomainName().equals("saml")) ? acsURL : (acsURL + "/" + saml.getParent().getDomainName());
            }
			issuer = saml.getIssuer();
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final XMLOutputFactory factory = XMLOutputFactory.newInstance();

        XMLStreamWriter writer = null;

        try {
            writer = factory.createXMLStreamWriter(baos);
            writer.writeStartElement("samlp", "AuthnRequest", "urn:oasis:names:tc:SAML:2.0:protocol");
            writer.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
            writer.writeAttribute("ID", relogin ? AccountsInternalConst.SamlAuthType.RELOGIN.getID() : AccountsInternalConst.SamlAuthType.LOGIN.getID());
            writer.writeAttribute("Version", "2.0");
            writer.writeAttribute("IssueInstant", getIssueInstant());
            writer.writeAttribute("ForceAuthn", String.valueOf(relogin));
            writer.writeAttribute("IsPassive", "false");
            // Unlike getSAMLAuthRequest, this always asks for POST and an email NameID format, and
            // it sends no ProviderName.
            writer.writeAttribute("ProtocolBinding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
            writer.writeAttribute("AssertionConsumerServiceURL", acsURL);
            writer.writeAttribute("Destination", saml.getSamlLoginUrl());
            writer.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
            writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			writer.writeCharacters(Util.isValid(issuer) ? issuer : (Util.isValid(saml.getIssuer()) ? saml.getIssuer() : getIssuerDomain()));
            writer.writeEndElement();
            writer.writeStartElement("samlp", "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol");
            writer.writeAttribute("AllowCreate", "true");
            writer.writeAttribute("Format", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress");
            writer.writeEndElement();
            writer.writeEndElement();
        }
        finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                }
                catch (final XMLStreamException xse) {
                    logger.log(Level.SEVERE, "XML Stream exception in SAML Request", xse);
                }
            }
            try {
                baos.close();
            }
            catch (final IOException ee) {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML Request ", ee);
            }
        }
        return baos.toString();
    }
    
    /**
     * Returns null or empty input unchanged. Without deflate, the text is only base64 encoded from
     * platform default charset bytes. With deflate, the UTF-8 bytes are compressed raw, with no
     * zlib header, and then base64 encoded; inflate reverses this deflated form.
     */
    public static String encodeSAMLRequest(final String samlRequest, final boolean deflate) throws IOException {
        if (samlRequest == null || "".equals(samlRequest)) {
            return samlRequest;
        }
        
        if (!deflate) {
            return IAMUtil.BASE64_ENCODE(samlRequest.getBytes());
        }
        
        ByteArrayOutputStream bos = null;
        DeflaterOutputStream dos = null;
        try {
            // Uses compression level 8. nowrap true leaves out the zlib header and checksum,
            // matching the nowrap Inflater in inflate.
            final Deflater deflater = new Deflater(8, true);
            final byte[] b = samlRequest.getBytes("UTF-8");
            bos = new ByteArrayOutputStream();
            dos = new DeflaterOutputStream(bos, deflater);
            dos.write(b, 0, b.length);
            // finish writes the remaining compressed bytes into bos before it is read; without it
            // the encoded output would be cut short.
            dos.finish();
            final String encMessage = IAMUtil.BASE64_ENCODE(bos.toByteArray());
            return encMessage;
        }
        finally {
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (final Exception e) {
                    logger.log(Level.WARNING, "@@@SAMLEngine Exception occured while closing file", e);
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (final Exception e) {
                    logger.log(Level.WARNING, "@@@SAMLEngine Exception occured while closing file", e);
                }
            }
        }
    }

    /**
     * Joins an underscore, the 32 hex digits of a random UUID with its dashes removed, and the
     * current millisecond time, then keeps 40 characters: 1 plus 32 leaves the first 7 digits of
     * the timestamp. The leading underscore keeps the ID from starting with a digit, which an XML
     * ID may not do.
     */
    private static String generateRequestId() {
        String authToken = UUID.randomUUID().toString();
        authToken = authToken.replaceAll("-", "");
        authToken = "_".concat(authToken);
        return (authToken + System.currentTimeMillis()).substring(0, 40);
    }
    
    /**
     * Decrypts in place, using the SP private key from the Saml record, only when the document
     * holds an xmlenc EncryptedData element. A null document, or one with no encrypted data, is
     * left as it is. After decryption the whole plain document is logged at INFO.
     */
    public static void checkIfEncrypted(final Document doc, final Saml saml) throws Exception {
        if (doc == null) {
            return;
        }
        
        final NodeList encryptedDataList = doc.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData");

        if (encryptedDataList.getLength() == 0) {
            return;
        }

        SAMLEngine.decryptResponse(doc, SamlSignatureUtil.getPrivateKey(saml.getSpPrivateKey()));
        logger.log(Level.INFO, "@@@ Decrypted SAMLResponse for an Encrypted Document {0}", new Object[] { SamlProviderUtil.convertDocToString(doc.getDocumentElement(), true, true) });
    }
    
    /**
     * Only the first EncryptedData element is decrypted. Mode 2 is XMLCipher.DECRYPT_MODE. doFinal
     * replaces the encrypted element inside the given document with its plain content, so callers
     * go on reading the same Document.
     */
    public static void decryptResponse(final Document document, final PrivateKey privateKey) throws Exception {
        final Element encryptedDataElement = (Element)document.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData").item(0);
        final Key secretKey = SAMLEngine.loadDecryptionKey(document, privateKey);
        final XMLCipher xmlCipher = XMLCipher.getInstance();
        xmlCipher.init(2, secretKey);
        xmlCipher.doFinal(document, encryptedDataElement);
    }
    
    /**
     * Returns the symmetric key that encrypted the data, unwrapped with the SP private key. It
     * returns null when no EncryptedKey is found, either in KeyInfo or in the document.
     */
    private static Key loadDecryptionKey(final Document document, final PrivateKey privateKey) throws Exception {
        final Element encryptedDataElement = (Element)document.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData").item(0);
        // Init.init sets up the XML security library, which must happen before any XMLCipher is
        // used.
        Init.init();
        XMLCipher cipher = XMLCipher.getInstance();
        // A cipher in decrypt mode with no key is enough to load the EncryptedData and
        // EncryptedKey structures; it decrypts nothing itself.
        cipher.init(2, null);
        final EncryptedData encryptedData = cipher.loadEncryptedData(document, encryptedDataElement);
        if (encryptedData == null) {
            throw new Exception("EncryptedData is null");
        }
        if (encryptedData.getKeyInfo() == null) {
            throw new Exception("KeyInfo of the EncryptedData is null");
        }
        EncryptedKey ek = encryptedData.getKeyInfo().itemEncryptedKey(0);
        Key key = null;

        // Fall back to a standalone EncryptedKey element when KeyInfo does not embed one
        if (ek == null) {
            final Element encryptedKeyElement = (Element)document.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedKey").item(0);
            ek = cipher.loadEncryptedKey(document, encryptedKeyElement);
        }

        if (ek != null) {
            final XMLCipher keyCipher = XMLCipher.getInstance();
            // Mode 4 is XMLCipher.UNWRAP_MODE. The data's encryption algorithm is passed to
            // decryptKey so the cipher knows what kind of key to rebuild from the wrapped bytes.
            keyCipher.init(4, privateKey);
            key = keyCipher.decryptKey(ek, encryptedData.getEncryptionMethod().getAlgorithm());
        }
        return key;
    }
    
    /**
     * Parses with namespace awareness on and external entities off. A SAX or IO error is logged
     * and null is returned, so callers must check for null. The string becomes bytes in the
     * platform default charset.
     */
    public static Document getAsDocument(final String samlString) {
        try {
            final Properties features = getDocumentProperties();
            final DocumentBuilder samlDocument = SecurityUtil.getDocumentBuilder(false, false, features);
            return samlDocument.parse(new ByteArrayInputStream(samlString.getBytes()));
        }
        catch (SAXException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        catch (IOException ex2) {
            logger.log(Level.SEVERE, null, ex2);
        }
        return null;
    }
    
    /**
     * Same as the string overload, but it parses the stream directly, so the parser reads the
     * encoding from the XML itself.
     */
    public static Document getAsDocument(final InputStream stream) {
        try {
            final Properties features = getDocumentProperties();
            final DocumentBuilder samlDocument = SecurityUtil.getDocumentBuilder(false, false, features);
            return samlDocument.parse(stream);
        }
        catch (SAXException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        catch (IOException ex2) {
            logger.log(Level.SEVERE, null, ex2);
        }
        return null;
    }
    
    /**
     * Namespace awareness is required because every lookup here uses getElementsByTagNameNS, which
     * finds nothing in a document parsed without it. The two entity features stop the parser from
     * loading external entities.
     */
    public static Properties getDocumentProperties() {
        final Properties properties = new Properties();
        properties.put("http://xml.org/sax/features/external-general-entities", false);
        properties.put("http://xml.org/sax/features/external-parameter-entities", false);
        properties.put("http://xml.org/sax/features/namespaces", true);
        return properties;
    }
    
    /**
     * Returns false when no key is given or no Signature exists. Otherwise it validates only the
     * first Signature and returns the library's verdict; exceptions from unmarshalling or
     * validation propagate to the caller.
     */
    public static boolean verifyLogoutRequest(final Document samlDocument, final PublicKey publicKey) throws Exception {
        DOMValidateContext valContext = null;
        XMLSignature signature = null;
        boolean success = false;
        if (publicKey == null) {
            return success;
        }
        final NodeList nl = samlDocument.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
        if (nl.getLength() == 0) {
            logger.log(Level.WARNING, "Cannot find Signature element");
            return success;
        }

        valContext = new DOMValidateContext(publicKey, nl.item(0));
        final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", new XMLDSigRI());
        final Element el = (Element)nl.item(0).getParentNode();
        // The signature's Reference points at its parent element by ID. Marking ID as an ID-type
        // attribute lets that reference resolve, since a parser without a schema does not treat ID
        // as an identifier.
        el.setIdAttribute("ID", true);
        // cacheReference keeps the digested content so it can be read back from the Reference
        // after validation.
        valContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
        signature = fac.unmarshalXMLSignature(valContext);
        success = signature.validate(valContext);
        return success;
    }
    
    /**
     * Checks every Signature in the document against the IdP certificate from getKey. The first
     * valid signature supplies the assertion: its referenced content is parsed again, decrypted if
     * needed, and its first Assertion is taken. Later valid signatures are only checked, and any
     * invalid one returns null, even after an assertion was found. An exception on one signature
     * is logged and the loop moves on. Example: a first valid signature with an assertion followed
     * by an invalid one gives null.
     */
    public static Element verifySAMLSignatureAndFetchAssertion(final Document samlDocument, final Saml saml) throws Exception {
        final PublicKey publicKey = getKey(saml);
        // Without a configured certificate no signature can be checked, so no assertion is
        // returned.
        if (publicKey == null) {
            return null;
        }
        final NodeList nl = samlDocument.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
        if (nl.getLength() == 0) {
            logger.log(Level.WARNING, "Cannot find Signature element");
            return null;
        }

        Element assertion = null;
        boolean success = false;

        for (int t = 0; t < nl.getLength(); ++t) {
            try {
                final Node item = nl.item(t);
                final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", new XMLDSigRI());
                DOMValidateContext valContext = new DOMValidateContext(publicKey, item);
                final XMLSignature signature = fac.unmarshalXMLSignature(valContext);
                final Element el = (Element)item.getParentNode();
                // As in verifyLogoutRequest, the parent's ID attribute is registered so the
                // reference URI resolves during validate.
                el.setIdAttribute("ID", true);
                valContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
                success = signature.validate(valContext);
                logger.log(Level.FINE, "The SAML signature validation is :::::::", success);

                // The assertion is taken only from the bytes that a validated signature digested,
                // read back from its Reference, not from the original tree.
                if (success && assertion == null) {
                    final Iterator i = signature.getSignedInfo().getReferences().iterator();

                    while (i.hasNext()) {
                        InputStream is = null;
                        try {
                            final Reference reference = (Reference)i.next();
                            final Document doc = getDocFromReference(reference);

                            if (doc == null) {
                                continue;
                            }

                            // Decryption runs on the parsed copy after the signature check, so an
                            // encrypted assertion inside signed content is decrypted here.
                            SAMLEngine.checkIfEncrypted(doc, saml);
                            assertion = SAMLEngine.getAssertion(doc);
                            // A reference whose content holds no Assertion is skipped, and the
                            // next reference is tried.
                            if (assertion == null) {
                                continue;
                            }
                            break;
                        }
                        finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                    }
                }
                else {
                    if (success) {
                        continue;
                    }
                    return null;
                }
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in SAML signature", ex);
            }
        }
        return assertion;
    }
    
    /**
     * Reads the cached pre-digest bytes of a validated reference; they exist only because
     * cacheReference was set before validate. Returns null when the stream is empty or when the
     * bytes fail to parse or cannot be read.
     */
    private static Document getDocFromReference(final Reference reference) {
        InputStream is = null;
        try {
            is = reference.getDigestInputStream();
            Document doc = null;
            // A stream reporting nothing available is treated as no content and gives null rather
            // than a parse error.
            if (is.available() > 0) {
                final Properties dbfFeatures = new Properties();
                dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
                dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
                dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
                final DocumentBuilder builder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
                doc = builder.parse(is);
            }
            return doc;
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while parsing the signed content from saml response", ex);
            return null;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception e) {
                    logger.log(Level.FINE, null, e);
                }
            }
        }
    }
    
    /**
     * Returns null when the certificate or the algorithm is missing from the configuration, or
     * when the certificate text fails to parse, which is logged. The algorithm value itself is not
     * otherwise used here.
     */
    public static PublicKey getKey(final Saml saml) {
        PublicKey publicKey = null;
        try {
            if (saml.getPublicKey() == null || saml.getAlgorithm() == null) {
                return null;
            }
             publicKey = getEncodedPublicKey(saml.getPublicKey());
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        return publicKey;
    }
    
    /**
     * Only the first Conditions element is checked. No Conditions at all passes, but Conditions
     * with no attributes fails. Now equal to NotBefore passes, and now equal to NotOnOrAfter also
     * passes, since only a notAfter earlier than now fails. A date that matches neither pattern
     * throws ParseException.
     */
    public static boolean validateConditions(final Element assertion) throws ParseException {
        final NodeList conditions = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Conditions");

        if (conditions == null || conditions.getLength() == 0) {
            logger.log(Level.FINE, "No conditions specified. Returing true");
            return true;
        }
        
        final NamedNodeMap attributes = conditions.item(0).getAttributes();
        if (attributes == null || attributes.getLength() == 0) {
            logger.log(Level.FINE, "Conditions specified. But there are no attributes. #Fail");
            return false;
        }
        final Date date = new Date();
        Node namedItem = attributes.getNamedItem("NotBefore");

        if (namedItem != null) {
            final Date notBefore = parseDate(namedItem.getNodeValue());
            if (date.compareTo(notBefore) < 0) {
                logger.log(Level.FINE, "NotBefore condition failed. #Fail");
                return false;
            }
        }
        
        namedItem = attributes.getNamedItem("NotOnOrAfter");

        if (namedItem != null) {
            final Date notAfter = parseDate(attributes.getNamedItem("NotOnOrAfter").getNodeValue());
            // The parsed NotOnOrAfter is stored on the current request under notafter for later
            // steps of that request. It is set before the comparison, so it is stored even when
            // the check fails.
            IAMUtil.getCurrentRequest().setAttribute("notafter", notAfter);
            if (notAfter.compareTo(date) < 0) {
                logger.log(Level.FINE, "NotAfter condition failed. #Fail");
                return false;
            }
        }
        logger.log(Level.FINE, "All conditions satisfied. Returning true.");
        return true;
    }
    
    /**
     * Returns the SessionIndex of the first AuthnStatement, or null when there is no statement or
     * no such attribute. getSAMLLogoutRequest can send this value back as its SessionIndex.
     */
    public static String getSessionId(final Element assertion) {
        String sessionIndex = null;
        final NodeList authStatement = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement");

        if (authStatement == null || authStatement.getLength() == 0) {
            return sessionIndex;
        }
        
        final NamedNodeMap attributes = authStatement.item(0).getAttributes();
        if (attributes == null || attributes.getLength() == 0) {
            return sessionIndex;
        }
        Node namedItem = attributes.getNamedItem("SessionIndex");

        if (namedItem != null) {
            sessionIndex = namedItem.getNodeValue();
        }
        return sessionIndex;
    }
    
    /**
     * Returns the milliseconds from now until SessionNotOnOrAfter on the first AuthnStatement, or
     * 0 when that is absent. A time already past gives a negative value. For example, a session
     * ending 90 seconds from now gives about 90000. The long difference is narrowed with intValue.
     */
    public static int getSessionTimeOut(final Element assertion) throws ParseException {
        int timeOut = 0;
        final NodeList authStatement = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement");

        if (authStatement == null || authStatement.getLength() == 0) {
            logger.log(Level.FINE, "No authstatements specified. Returing true");
            return timeOut;
        }
        
        final NamedNodeMap attributes = authStatement.item(0).getAttributes();
        if (attributes == null || attributes.getLength() == 0) {
            logger.log(Level.FINE, "authstatements specified. But there are no attributes. #Fail");
            return timeOut;
        }
        Node namedItem = attributes.getNamedItem("SessionNotOnOrAfter");

        if (namedItem != null) {
            final Date sessionNotOnOrAfter = parseDate(attributes.getNamedItem("SessionNotOnOrAfter").getNodeValue());
            final Long diff = sessionNotOnOrAfter.getTime() - System.currentTimeMillis();
            timeOut = diff.intValue();
        }
        return timeOut;
    }
    
    /**
     * Walks every StatusCode in document order, so the top-level code comes before any nested
     * sub-code. Success codes are skipped, and the first other value decides: Responder and
     * Requester map to their own failures, and any other value, or a code with no Value, maps to
     * INVALID_SAML_STATUS_CODE. A null return means every code was Success. Example: an outer
     * Requester code with an inner sub-code returns SAML_REQUESTER_LOGIN_FAILED at the first
     * element.
     */
    public static StatusCode isLoginSuccess(final Document samlDocument) {
        final NodeList statusElement = samlDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "StatusCode");
        NamedNodeMap attributes = null;
        Node namedItem = null;

        // A response with no StatusCode at all is treated as invalid, not as successful.
        if (statusElement == null || statusElement.getLength() == 0) {
            return StatusCode.INVALID_SAML_STATUS_CODE;
        }
        
        for (int i = 0; i < statusElement.getLength(); ++i) {
            attributes = statusElement.item(i).getAttributes();

            if (attributes == null || attributes.getLength() == 0) {
                return StatusCode.INVALID_SAML_STATUS_CODE;
            }
            namedItem = attributes.getNamedItem("Value");
            if (namedItem == null) {
                return StatusCode.INVALID_SAML_STATUS_CODE;
            }
            if (namedItem.getNodeValue().equals("urn:oasis:names:tc:SAML:2.0:status:Success")) {
                continue;
            }
            if (namedItem.getNodeValue().equals("urn:oasis:names:tc:SAML:2.0:status:Responder")) {
                return StatusCode.SAML_RESPONDER_LOGIN_FAILED;
            }
            if (namedItem.getNodeValue().equals("urn:oasis:names:tc:SAML:2.0:status:Requester")) {
                return StatusCode.SAML_REQUESTER_LOGIN_FAILED;
            }
            return StatusCode.INVALID_SAML_STATUS_CODE;
        }
		// All status codes were Success
		return null;
    }
    
    /**
     * Reads the ID of the first LogoutRequest, or returns null. getSAMLLogutResponse takes this
     * value as its InResponseTo.
     */
    public static String getLogoutRequestId(final Document document) {
        final NodeList logoutRequest = document.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "LogoutRequest");
        if (logoutRequest == null || logoutRequest.getLength() == 0) {
            return null;
        }
        final NamedNodeMap attributes = logoutRequest.item(0).getAttributes();
        if (attributes == null || attributes.getLength() == 0) {
            return null;
        }
        final Node nameItem = attributes.getNamedItem("ID");
        if (nameItem != null) {
            return nameItem.getNodeValue();
        }
        return null;
    }
    
    /**
     * Reads InResponseTo from the first LogoutResponse, or returns null when the element or the
     * attribute is missing. It can be matched against the ID that getSAMLLogoutRequest sent.
     */
    public static String getLogoutInResponseToId(final Document document) {
        final NodeList logoutResponse = document.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "LogoutResponse");
        if (logoutResponse == null || logoutResponse.getLength() == 0) {
            return null;
        }
        final NamedNodeMap attributes = logoutResponse.item(0).getAttributes();
        if (attributes == null || attributes.getLength() == 0) {
            return null;
        }
        final Node nameItem = attributes.getNamedItem("InResponseTo");
        if (nameItem != null) {
            return nameItem.getNodeValue();
        }
        return null;
    }
    
    /**
     * True only when the first Response carries an InResponseTo that starts with the relogin
     * prefix. This is how a response to an AuthnRequest built with relogin true is recognised. A
     * missing Response or attribute gives false.
     */
    public static boolean isReloginAllowed(final Document doc) {
		final NodeList samlResponse = doc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "Response");
		if (samlResponse == null || samlResponse.getLength() == 0) {
			return false;
        }
        final NamedNodeMap attributes = samlResponse.item(0).getAttributes();
        if (attributes == null || attributes.getLength() == 0) {
            return false;
        }
        final Node nameItem = attributes.getNamedItem("InResponseTo");
		return (nameItem != null) && nameItem.getNodeValue().startsWith(AccountsInternalConst.SamlAuthType.RELOGIN.getPrefixConst());
    }
    
    /**
     * Returns the first Assertion in document order, or null when there is none.
     */
    public static Element getAssertion(final Document doc) {
        final NodeList assertions = doc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
        if (assertions == null || assertions.getLength() == 0) {
            return null;
        }
        return (Element)assertions.item(0);
    }
    
    /**
     * Reads the first NameID. If it has a Format, its text is returned only when that format
     * matches the given identifier; EMAIL_ADDRESS also accepts the EMAIL format. With no Format,
     * the text is returned only when the assertion holds exactly one NameID, and its other
     * attributes are logged. Every other case returns null. Example: identifier EMAIL_ADDRESS with
     * a NameID of any other format gives null.
     */
    public static String getUserName(final Element assertion, final NameIdentifier identifier) {
        final NodeList nameIds = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID");
        if (nameIds == null || nameIds.getLength() == 0) {
            return null;
        }
        final Node nameIdNode = nameIds.item(0);
        Node formatItem = null;
        final NamedNodeMap attributes = nameIdNode.getAttributes();
        if (attributes != null && attributes.getLength() > 0) {
            formatItem = attributes.getNamedItem("Format");
        }
        if (formatItem == null) {
            if (nameIds.getLength() == 1) {
                // namedItems collects the NameID's other attributes as " & name=value" pairs, used
                // only for the log line.
                String namedItems = "";
                if (attributes != null && attributes.getLength() > 0) {
                    for (int id = 0; id < attributes.getLength(); ++id) {
                        final Node nodeItem = attributes.item(id);
                        namedItems = namedItems + " & " + nodeItem.getNodeName() + "=" + nodeItem.getNodeValue();
                    }
                }
                logger.log(Level.INFO, "Returning user without Format ::: "+namedItems);
                return nameIdNode.getTextContent();
            }
            return null;
        }
        else {
            if (formatItem.getNodeValue().equalsIgnoreCase(identifier.getFormat())) {
                return nameIdNode.getTextContent();
            }
            if (identifier == NameIdentifier.EMAIL_ADDRESS && formatItem.getNodeValue().equalsIgnoreCase(NameIdentifier.EMAIL.getFormat())) {
                return nameIdNode.getTextContent();
            }
            return null;
        }
    }
    
    /**
     * Parses the string, signs the whole document and turns it back into text. The Signature goes
     * before the first element with the given tag name, saml:Issuer by default. If no such element
     * exists or signing fails, null is returned. getElementsByTagName matches the prefixed name
     * exactly as written.
     */
    public static String signSAMLString(String samlString, final PrivateKey privKey, final PublicKey pubKey, final String locationTagName) throws TransformerException {
        Document document = SAMLEngine.getAsDocument(samlString);
        final String tagName = (locationTagName == null) ? "saml:Issuer" : locationTagName;
        final NodeList insertLocations = document.getElementsByTagName(tagName);
        if (insertLocations == null || insertLocations.getLength() == 0) {
            return null;
        }
        document = signSAMLDocument(document, privKey, pubKey, insertLocations.item(0));
        if (document == null) {
            return null;
        }
        final TransformerFactory tf = TransformerFactory.newInstance();
        final Transformer trans = tf.newTransformer();
        final StringWriter writer = new StringWriter();
        trans.transform(new DOMSource(document), new StreamResult(writer));
        samlString = writer.toString();
        return samlString;
    }
    
    /**
     * Adds an enveloped signature over the whole document. The empty reference URI selects the
     * document, and the enveloped transform keeps the signature out of its own digest. The digest
     * is SHA-1, and canonicalization is inclusive with comments. The signature method follows the
     * key type, DSA or RSA; any other type returns null. The public key is embedded as a KeyValue.
     * Any failure is logged and null returned; on success the same, now modified, Document is
     * returned.
     */
    public static Document signSAMLDocument(final Document root, final PrivateKey privKey, final PublicKey pubKey, final Node signNatureInsertLocation) {
        try {
            final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", new XMLDSigRI());
            Reference reference = null;
            final List<Transform> transforms = Collections.singletonList(fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", (TransformParameterSpec)null));
            reference = fac.newReference("", fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), transforms, (String)null, (String)null);
            final CanonicalizationMethod cm = fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", (C14NMethodParameterSpec)null);
            SignatureMethod sm;
            if (pubKey instanceof DSAPublicKey) {
                sm = fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#dsa-sha1", null);
            }
            else {
                if (!(pubKey instanceof RSAPublicKey)) {
                    logger.log(Level.WARNING, "Key not supported {0}", pubKey);
                    return null;
                }
                sm = fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null);
            }

            final SignedInfo signedInfo = fac.newSignedInfo(cm, sm, Collections.singletonList(reference));

            final KeyInfoFactory keyInfoFac = fac.getKeyInfoFactory();
            final KeyValue kvp = keyInfoFac.newKeyValue(pubKey);
            final KeyInfo keyInfo = keyInfoFac.newKeyInfo(Collections.singletonList(kvp));
            final DOMSignContext dsc = new DOMSignContext(privKey, root.getDocumentElement());
            // Without an insert location, the Signature is added as the last child of the document
            // element; with one, it goes just before that node.
            if (signNatureInsertLocation != null) {
                dsc.setNextSibling(signNatureInsertLocation);
            }
            final XMLSignature signature = fac.newXMLSignature(signedInfo, keyInfo);
            signature.sign(dsc);
            return root;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while Signing an SAML Document {0}", e.getMessage());
            logger.log(Level.SEVERE, null, e);
            return null;
        }
    }
    
    /**
     * Passes when there is no AudienceRestriction. Otherwise only the first one is read. It passes
     * when a child whose node name, including any prefix, equals Audience ignoring case has
     * trimmed text equal to the full request URL, also ignoring case. No match fails.
     */
    public static boolean validateAudienceRestrictions(final Element assertion, final SecurityRequestWrapper request) {
        final NodeList audienceRestriction = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AudienceRestriction");
        if (audienceRestriction == null || audienceRestriction.getLength() == 0) {
            return true;
        }
        final String requestURI = request.getRequestURL().toString();
        final Node aRs = audienceRestriction.item(0);
        final NodeList audiences = aRs.getChildNodes();
        for (int i = 0; i < audiences.getLength(); ++i) {
            final Node audience = audiences.item(i);
            if (audience != null && "Audience".equalsIgnoreCase(audience.getNodeName())) {
                if (audience.getTextContent() != null) {
                    final String audienceURI = audience.getTextContent().trim();
                    if (requestURI.equalsIgnoreCase(audienceURI)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Requires a protocol Response element, but a Response without a Destination attribute passes.
     * A present Destination is rewritten by changeToNewURL from the /samlresponse/ form to the
     * /signin/samlsp/ form, then compared with the request URL ignoring case. If the rewrite
     * returns null, the comparison fails.
     */
    public static boolean validateDestination(final Document samlDocument, final SecurityRequestWrapper request) {
        final NodeList responseEles = samlDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "Response");
        if (responseEles == null || responseEles.getLength() == 0) {
            return false;
        }
        final NamedNodeMap attributes = responseEles.item(0).getAttributes();
        if (attributes == null) {
            return false;
        }
        final Node destinationItem = attributes.getNamedItem("Destination");
        if (destinationItem == null) {
            return true;
        }
        final String requestURL = request.getRequestURL().toString();
        if (destinationItem.getNodeValue() != null) {
            String destinationURL = destinationItem.getNodeValue();
            destinationURL = changeToNewURL(destinationURL);
            if (!requestURL.equalsIgnoreCase(destinationURL)) {
                logger.log(Level.INFO, "Expected Destination ::: {0},  Received Destination ::: {1}", new Object[] { requestURL, destinationURL });
                return false;
            }
        }
        else {
            logger.log(Level.INFO, "Expected Destination ::: {0},  Received Destination ::: {1}", new Object[] { requestURL, destinationItem.getNodeValue() });
            return false;
        }
        return true;
    }
    
    /**
     * Unlike the destination check, a missing SubjectConfirmationData fails here. Only the first
     * one is read. No Recipient attribute passes; otherwise the trimmed Recipient, rewritten by
     * changeToNewURL, must equal the request URL ignoring case.
     */
    public static boolean validateSubjectConfirmation(final Element assertion, final SecurityRequestWrapper request) {
        final NodeList subjectConfirmationData = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "SubjectConfirmationData");
        if (subjectConfirmationData.getLength() == 0) {
            logger.log(Level.INFO, "Invalid recipient specified");
            return false;
        }
        final Node element = subjectConfirmationData.item(0);
        final NamedNodeMap attributes = element.getAttributes();
        final Node recipient = attributes.getNamedItem("Recipient");
        if (recipient == null) {
            return true;
        }
        final String requestURL = request.getRequestURL().toString();
        if (recipient.getNodeValue() != null) {
            String recipientURL = recipient.getNodeValue().trim();
            recipientURL = changeToNewURL(recipientURL);
            if (!requestURL.equalsIgnoreCase(recipientURL)) {
                logger.log(Level.INFO, "Invalid recipient specified  Received recipient ::: {0}, expected recipient ::: {1}", new Object[] { recipientURL, requestURL });
                return false;
            }
        }
        else {
            logger.log(Level.INFO, "Invalid recipient specified  Received recipient ::: {0}, expected recipient ::: {1}", new Object[] { recipient.getNodeValue(), requestURL });
            return false;
        }
        return true;
    }
    
    /**
     * Tries the millisecond pattern and then the seconds-only pattern, both in UTC; text matching
     * neither throws the second ParseException. Example: a value ending in ":05Z" fails the first
     * pattern, which wants a dot there, and parses with the second.
     */
    public static Date parseDate(final String source) throws ParseException {
		try {
			final SimpleDateFormat sdf = new SimpleDateFormat(SAML_DATE_FORMAT);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.parse(source);
		}
		catch (ParseException pe) {
			final SimpleDateFormat sdf = new SimpleDateFormat(SAML20_DATE_FORMAT);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.parse(source);
		}
    }
    
    /**
     * Escapes the five XML special characters. & is replaced first so the & inside the later
     * entities is not escaped a second time; for example, a<b becomes a&lt;b. A null value throws.
     */
    public static String xmlEncode(String value) {
        value = value.replaceAll("&", "&amp;");
        value = value.replaceAll("\"", "&quot;");
        value = value.replaceAll("'", "&apos;");
        value = value.replaceAll("<", "&lt;");
        value = value.replaceAll(">", "&gt;");
        return value;
    }
    
    /**
     * Undoes the raw deflate from encodeSAMLRequest. Bytes that are not valid deflate data raise a
     * ZipException, which is logged, and the input is then returned as text unchanged, so plain
     * XML passes through. The result uses the platform default charset.
     */
    public static String inflate(final byte[] b) throws IOException, DataFormatException {
        ByteArrayOutputStream bos = null;
        InflaterOutputStream dos = null;
        try {
            final Inflater inflater = new Inflater(true);
            bos = new ByteArrayOutputStream();
            dos = new InflaterOutputStream(bos, inflater);
            dos.write(b, 0, b.length);
            dos.finish();
            final String encMessage = new String(bos.toByteArray());
            return encMessage;
        }
        catch (ZipException ze) {
            logger.log(Level.INFO, "exception while inflating ", ze);
            return new String(b);
        }
        finally {
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (Exception ex) {
                    logger.log(Level.FINE, null, ex);
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (Exception ex2) {
                    logger.log(Level.FINE, null, ex2);
                }
            }
        }
    }
    
    /**
     * Provider name written into ProviderName, read from configuration with a built-in default.
     */
    public static String getProvider() {
        final String provider = AccountsConfiguration.getConfiguration("saml.provider.name", "Acme");
        return provider;
    }
    
    /**
     * Issuer and entity ID used whenever a Saml record has no issuer, read from configuration with
     * a built-in default.
     */
    public static String getIssuerDomain() {
        final String issuerDomain = AccountsConfiguration.getConfiguration("saml.issuer.domain", "acme.example");
        return issuerDomain;
    }
    
    /**
     * Maps each Attribute's Name, trimmed and lowercased, to the node value under the first
     * child's first child, which is read as the AttributeValue text. Attributes with no such value
     * node are skipped. A later Attribute with the same name overwrites an earlier one. No
     * Attribute elements gives null, not an empty object.
     */
    public static JSONObject getAttributeValues(final Element assertion) {
        final NodeList nameIds = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
        if (nameIds == null || nameIds.getLength() == 0) {
            return null;
        }
        final JSONObject jsonAttr = new JSONObject();
        for (int j = 0; j < nameIds.getLength(); ++j) {
            final Node element = nameIds.item(j);
            final NamedNodeMap attributes = element.getAttributes();
            final Node attributeName = attributes.getNamedItem("Name");
            final Node attributeValue = element.getChildNodes().item(0).getFirstChild();
            if (attributeValue != null) {
                jsonAttr.put(attributeName.getNodeValue().trim().toLowerCase(), attributeValue.getNodeValue());
            }
        }
        return jsonAttr;
    }
    
    /**
     * Uses the Saml record's JIT attribute mapping. Each Attribute whose Name matches, ignoring
     * case, the configured name for first_name, last_name or display_name is stored under that
     * key. The checks run in that order, so when two keys share one name only first_name gets it.
     * Returns null when there are no Attributes, no Saml or no mapping.
     */
    @Deprecated
    public static HashMap<String, String> getAttributeValues(final Element assertion, final Saml saml) throws IAMException {
        final HashMap<String, String> map = new HashMap<String, String>();
        final NodeList nameIds = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
        if (nameIds == null || nameIds.getLength() == 0) {
            return null;
        }
        if (saml == null) {
            return null;
        }
        final JSONObject jitAttributes = Util.convertToJson(saml.getJitAttributes());
        if (jitAttributes == null) {
            return null;
        }
        for (int j = 0; j < nameIds.getLength(); ++j) {
            final Node element = nameIds.item(j);
            final NamedNodeMap attributes = element.getAttributes();
            final Node attributeName = attributes.getNamedItem("Name");
            final NodeList attributeValue = element.getChildNodes();
			if (attributeName.getNodeValue().trim().equalsIgnoreCase(jitAttributes.optString("first_name"))) {
				map.put("first_name", attributeValue.item(0).getFirstChild().getNodeValue());
            }
			else if (attributeName.getNodeValue().trim().equalsIgnoreCase(jitAttributes.optString("last_name"))){
				map.put("last_name", attributeValue.item(0).getFirstChild().getNodeValue());
            }
			else if (attributeName.getNodeValue().trim().equalsIgnoreCase(jitAttributes.optString("display_name"))) {
				map.put("display_name", attributeValue.item(0).getFirstChild().getNodeValue());
            }
        }
        return map;
    }
    
	/**
	 * Builds the SAML service provider metadata for the current user's account.
	 * @return
	 * @throws IAMException
	 * @throws XMLStreamException
	 */
	public static String getSamlSpMetadataAuthdomain(final Saml saml) throws IAMException,XMLStreamException{
		// The account comes from the current user and the base URL from the IAM URL; the overload
		// below builds the metadata.
		final String zaid = IAMUtil.getCurrentUser().getZaid();
		return getSamlSpMetadataAuthdomain(zaid, Util.getIAMURL(),saml);
    }
    
	/**
	 * Builds the SAML service provider metadata for the given account and base URL.
	 * @return
	 * @throws IAMException
	 * @throws XMLStreamException
	 */
	public static String getSamlSpMetadataAuthdomain(String zaid, String url, final Saml saml) throws IAMException,XMLStreamException{
        // Writes SP metadata: an entity ID, then an SPSSODescriptor that asks for signed
        // assertions and says requests are not signed. It adds a POST SingleLogoutService, the
        // email NameIDFormat, and two AssertionConsumerService entries at one location: POST as
        // the default index 0 and artifact as index 1. Example: base URL U, zaid 42 and domain hr
        // give U/signin/samlsp/42/hr for the ACS and U/logout/samlsp/42/hr for logout.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final XMLOutputFactory factory = XMLOutputFactory.newInstance();

        XMLStreamWriter writer = null;

        try {
            writer = factory.createXMLStreamWriter(baos);
            writer.writeStartElement("md", "EntityDescriptor", "urn:oasis:names:tc:SAML:2.0:metadata");
            writer.writeNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            // saml may be null here; then the configured issuer domain becomes the entity ID and
            // no domain suffix is added below.
            writer.writeAttribute("entityID", saml != null && Util.isValid(saml.getIssuer()) ? saml.getIssuer() : getIssuerDomain());
            writer.writeStartElement("md", "SPSSODescriptor", "urn:oasis:names:tc:SAML:2.0:metadata");
            writer.writeAttribute("AuthnRequestsSigned", "false");
            writer.writeAttribute("WantAssertionsSigned", "true");
            writer.writeAttribute("protocolSupportEnumeration", "urn:oasis:names:tc:SAML:2.0:protocol");
            
            // KeyDescriptors are written only when SAML logout is enabled; the signing and the
            // encryption entries carry the same SP certificate.
            if (saml != null && saml.getIsSamlLogoutEnabled()) {
                String[] keyDescUseCases =  new String[] {"signing","encryption"}; 
                for (String useCase : keyDescUseCases) {
                    writer.writeStartElement("md", "KeyDescriptor", "urn:oasis:names:tc:SAML:2.0:metadata");
                    writer.writeAttribute("use", useCase);
                    writer.writeStartElement("ds", "KeyInfo", "http://www.w3.org/2000/09/xmldsig#");
                    writer.writeNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");

                    writer.writeStartElement("ds", "X509Data", "http://www.w3.org/2000/09/xmldsig#");
                    writer.writeStartElement("ds", "X509Certificate", "http://www.w3.org/2000/09/xmldsig#");
                    String cert = saml.getSpCertificate();
                    if (Util.isValid(cert)) {
                        // Strips the PEM header and footer so only the base64 body goes into
                        // X509Certificate. The replacements match only when those lines are joined
                        // to the body by \n.
                        cert = cert.replace("-----BEGIN CERTIFICATE-----\n", "");
                        cert = cert.replace("\n-----END CERTIFICATE-----", "");
                        writer.writeCharacters(cert);
                    }
                    writer.writeEndElement();
                    writer.writeEndElement();
                    writer.writeEndElement();
                    writer.writeEndElement();
                }
            }
            
			writer.writeStartElement("md", "SingleLogoutService", "urn:oasis:names:tc:SAML:2.0:metadata");
            writer.writeAttribute("Binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
			final StringBuilder locationBuilder = new StringBuilder(url).append("/logout/samlsp/").append(zaid);
			// The default auth domain is named saml and gets no suffix; any other domain name is
			// appended to the path.
			if (saml != null && !saml.getParent().getDomainName().equals("saml")) {
				locationBuilder.append("/").append(saml.getParent().getDomainName());
			}
			writer.writeAttribute("Location", locationBuilder.toString());

			writer.writeEndElement();

            writer.writeStartElement("md", "NameIDFormat", "urn:oasis:names:tc:SAML:2.0:metadata");
            writer.writeCharacters("urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress");
            writer.writeEndElement();
            writer.writeStartElement("md", "AssertionConsumerService", "urn:oasis:names:tc:SAML:2.0:metadata");
            writer.writeAttribute("Binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");

			final StringBuilder acsUrlBuilder = new StringBuilder(url).append("/signin/samlsp/").append(zaid);
			if (saml != null && !saml.getParent().getDomainName().equals("saml")) {
				acsUrlBuilder.append("/").append(saml.getParent().getDomainName());
            }
			writer.writeAttribute("Location", acsUrlBuilder.toString());
            writer.writeAttribute("index", "0");
            writer.writeAttribute("isDefault", "true");
            writer.writeEndElement();

            writer.writeStartElement("md", "AssertionConsumerService", "urn:oasis:names:tc:SAML:2.0:metadata");
            writer.writeAttribute("Binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact");
			writer.writeAttribute("Location", acsUrlBuilder.toString());
            writer.writeAttribute("index", "1");
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeEndElement();
        }
        finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                }
                catch (final XMLStreamException xse) {
                    logger.log(Level.SEVERE, "XML Stream exception in metadata", xse);
                }
            }
            try {
                baos.close();
            }
            catch (final IOException ee) {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML Metadata ", ee);
            }
        }
        return baos.toString();

	}
	
	/*
	 * For SAML Logout
	 */
	public static String getSAMLLogoutRequest(String ZUID, final Saml saml, final String loginId,
			final String sessionId) throws Exception {
		// Builds a LogoutRequest for the IdP logout URL that names the user by loginId in the
		// configured NameID format. SessionIndex is added only when a session ID is given.
		final ByteArrayOutputStream logoutRequest = new ByteArrayOutputStream();
		final XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = null;

		try {
			writer = factory.createXMLStreamWriter(logoutRequest);
			writer.writeStartElement("samlp", "LogoutRequest", "urn:oasis:names:tc:SAML:2.0:protocol");
			writer.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
			// Both prefixes are declared on the root, so the saml: children below need no
			// declaration of their own.
			writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");

			// The ID is a fresh request ID plus "-" and the ZUID, so the user's ZUID travels in
			// the ID and comes back in the IdP's InResponseTo.
			writer.writeAttribute("ID", generateRequestId() + "-" + ZUID);
			writer.writeAttribute("Version", "2.0");
			writer.writeAttribute("IssueInstant", getIssueInstant());

			writer.writeAttribute("Destination", saml.getSamlLogoutUrl());
			writer.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
			writer.writeCharacters(Util.isValid(saml.getIssuer()) ? saml.getIssuer() : getIssuerDomain());
			writer.writeEndElement();

			writer.writeStartElement("saml", "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
			writer.writeAttribute("Format", NameIdentifier.getNameIdentifier(saml.getNameIdentifier()).getFormat());
			writer.writeCharacters(loginId);
			writer.writeEndElement();

			if (IAMUtil.isValid(sessionId)) {
				writer.writeStartElement("samlp", "SessionIndex", "saml");
				writer.writeCharacters(sessionId);
				writer.writeEndElement();
			}

			writer.writeEndElement();

		} finally {
			if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                }
				catch (final XMLStreamException xse) {
					logger.log(Level.SEVERE, "XML Stream exception in SAML logout", xse);
                }
			}
			try {
				logoutRequest.close();
            }
			catch (final IOException ee) {
				logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML logout ", ee);
            }
        }
		return logoutRequest.toString();
	}

	/**
	 * Answers an IdP LogoutRequest. InResponseTo carries that request's ID, as read by
	 * getLogoutRequestId, and status is written unchanged as the StatusCode Value.
	 */
	public static String getSAMLLogutResponse(final Saml saml, String requestId, final String status) throws Exception {
		final ByteArrayOutputStream logoutResponse = new ByteArrayOutputStream();
		final XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = null;

		try {
			writer = factory.createXMLStreamWriter(logoutResponse);
			writer.writeStartElement("samlp", "LogoutResponse", "urn:oasis:names:tc:SAML:2.0:protocol");
			writer.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
			writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");

			// A fresh ID without the ZUID suffix that getSAMLLogoutRequest adds.
			writer.writeAttribute("ID", generateRequestId());
			writer.writeAttribute("Version", "2.0");
			writer.writeAttribute("IssueInstant", getIssueInstant());

			writer.writeAttribute("Destination", saml.getSamlLogoutUrl());
			writer.writeAttribute("InResponseTo", requestId);
			writer.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
			writer.writeCharacters(Util.isValid(saml.getIssuer()) ? saml.getIssuer() : getIssuerDomain());
			
			writer.writeEndElement();
			
			writer.writeStartElement("samlp", "Status", "urn:oasis:names:tc:SAML:2.0:protocol");
			writer.writeStartElement("samlp", "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol");
			writer.writeAttribute("Value", status);
			writer.writeEndElement(); // end status code
			writer.writeEndElement(); // end status

			writer.writeEndElement(); // end logout response

		} finally {
			if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                }
				catch (final XMLStreamException xse) {
					logger.log(Level.SEVERE, "XML Stream exception in SAML logout", xse);
                }
			}
			try {
				logoutResponse.close();
            }
			catch (final IOException ee) {
				logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML logout ", ee);
            }
        }
		return logoutResponse.toString();
	}

	
    @Deprecated
	public static String getSamlLogoutXML(final String emailAddress, final String destination, final String status,
			final String issuer, final String sessionId)
            throws XMLStreamException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final XMLOutputFactory factory = XMLOutputFactory.newInstance();

        XMLStreamWriter writer = null;
		// A valid status makes this a LogoutResponse with that status; otherwise it is a
		// LogoutRequest that names emailAddress, with a SessionIndex when one is given.
		String res = IAMUtil.isValid(status) ? "LogoutResponse" : "LogoutRequest";

        try {
            writer = factory.createXMLStreamWriter(baos);
			writer.writeStartElement("samlp", res, "urn:oasis:names:tc:SAML:2.0:protocol");
            writer.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
            writer.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");

			writer.writeAttribute("ID", generateRequestId());
            writer.writeAttribute("Version", "2.0");
            writer.writeAttribute("IssueInstant", getIssueInstant());

			writer.writeAttribute("Destination", destination);
			writer.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
			writer.writeCharacters(Util.isValid(issuer) ? issuer : getIssuerDomain());
			writer.writeEndElement();

			if ("LogoutRequest".equals(res)) {
				writer.writeStartElement("saml", "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
				writer.writeAttribute("Format", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress");
				writer.writeCharacters(emailAddress);
				writer.writeEndElement();
				if (IAMUtil.isValid(sessionId)) {
					writer.writeStartElement("samlp", "SessionIndex", "saml");
					writer.writeCharacters(sessionId);
					writer.writeEndElement();
				}
			} else {
				writer.writeStartElement("samlp", "Status", "urn:oasis:names:tc:SAML:2.0:protocol");
				writer.writeStartElement("samlp", "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol");
				writer.writeAttribute("Value", status);
				writer.writeEndElement();
				writer.writeEndElement();
			}

			writer.writeEndElement();
        }
        finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                }
                catch (final XMLStreamException xse) {
                    logger.log(Level.SEVERE, "XML Stream exception in SAML logout", xse);
                }
            }
            try {
                baos.close();
            }
            catch (final IOException ee) {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML logout ", ee);
            }
		}
		return baos.toString();
	}
    
    /**
     * Returns the display name of the named service, or null when the service is not found.
     */
    public static String getSAMLService(final String servicename) {
        final Service service = Util.SERVICEAPI.getService(servicename);
        if (service != null) {
            return service.getDisplayName();
        }
        return null;
    }

	@Deprecated
	public static void setSamlErrorMessage(final String msg, final HttpServletRequest request,
			final HttpServletResponse res)
            throws ServletException, IOException
    {
		// The message is set as a request attribute before the error page is included, so the page
		// can read it. include adds to the current response instead of replacing it.
		request.setAttribute("ERROR_MESSAGE", msg);
		request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, res);
	}
	
    /**
     * A value that Util.getLong reads as something other than -1 is taken as the ID itself.
     * Otherwise the value is looked up as an org domain name, giving -1 when no such domain
     * exists. Example: "42" returns 42, and an unknown name returns -1.
     */
    public static long getZoid(final String orgDomain) throws IAMException {
        final Long orgId = Util.getLong(orgDomain);
        if (orgId == -1L) {
            final OrgDomain domain = Util.ORGAPI.getOrgDomain(orgDomain);
            if (domain == null) {
                return -1L;
            }
            return (long)domain.getZOID();
        }
        else {
            return orgId.longValue();
        }
    }

	/**
	 * Creates a just-in-time SAML user. When a current request exists, the remote IP (left blank
	 * when missing or private) and the User-Agent come from it. The referrer is the domain of the
	 * current service's web URL, or else of the IAM URL. Country, language and timezone are copied
	 * from adminDetails when it is given.
	 */
	public static void addJitUserToOrg(final String ZOID, final boolean isClient, String fullName,
		String displayName, String loginID, User adminDetails, boolean isDomainConfirmed)
            throws IAMException
    {
        final HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
        String remoteIPAddress = (currentRequest != null) ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
        remoteIPAddress = (remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress)) ? remoteIPAddress : "";
        Service currentService = Util.getCurrentService();
        String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());
        String userAgent = (currentRequest != null) ? currentRequest.getHeader("User-Agent"):null;
        String country = null, language = null, timezone = null;
        if (adminDetails != null) {
            country = adminDetails.getCountry();
            language = adminDetails.getLanguage();
            timezone = adminDetails.getTimezone();
        }
        String userEmailAddress = null, screenName = null;
        // A loginID that is a valid email becomes the email address; anything else becomes the
        // screen name, and the other value stays null.
        if (IAMUtil.isValidEmailId(loginID)) {
            userEmailAddress = loginID;
        }
        else {
            screenName = loginID;
        }
        // Members go through the user API marked with the SAML identity provider; client users go
        // through the client portal API.
        if (!isClient) {

			new UserAPIRestProtoImpl().addUser1(userEmailAddress, screenName, null, null, IAMUtil.getLong(ZOID), null,
					fullName, displayName, country, language, timezone, remoteIPAddress, referrer, userAgent, false,
					null, false, false, -1, isDomainConfirmed,
					AccountsConstants.IdentityProvider.SAML.dbValue());
        }
        else {
			new ClientPortalAPIRestProtoImpl().addUser(ZOID, userEmailAddress, screenName, null, fullName, null,
					displayName, country, language, timezone, remoteIPAddress, referrer, userAgent, false);
		}
    }

	/*
	 * Rewrites a legacy /samlresponse/<orgDomain> URL to the /signin/samlsp/<zoid> form.
	 * Returns null if the org lookup fails.
	 */
	private static String changeToNewURL(String url) {
		// Only URLs in the /samlresponse/ form are rewritten; others are returned unchanged. The
		// org domain is the path segment right after /samlresponse/. Example:
		// .../samlresponse/myorg/hr becomes .../signin/samlsp/<zoid of myorg>/hr.
		if (url.contains("/samlresponse/")) {
			String[] destination = url.split("/samlresponse/");
			String orgDomain = null;
			if (destination.length > 1) {
				if (destination[1].contains("/")) {
					orgDomain = destination[1].split("/")[0];
				} else {
					orgDomain = destination[1];
				}
			}
			try {
				String zoid = String.valueOf(getZoid(orgDomain));
				// A numeric segment that already equals its zoid is left as it is.
				if (!orgDomain.equals(zoid)) {
					// replaceAll reads orgDomain as a regular expression and replaces every
					// occurrence in the whole URL.
					url = url.replaceAll(orgDomain, zoid);
				}
			} catch (IAMException e) {
				logger.log(Level.INFO, "Error Occured while Changing new URL", e);
				// A failed lookup returns null; validateDestination and
				// validateSubjectConfirmation then compare against null and fail.
				return null;
			}
			url = url.replaceAll("/samlresponse/", "/signin/samlsp/");
		}
		return url;
	}
	
	public static Map<String, Object> converToTemplateMap(final String logoutURL, final String action,
			String logoutXML, final String relayState) {
		// Base64 encodes the logout XML from platform default charset bytes, then stores it with
		// the URL, action and relay state under fixed template keys.
		logoutXML = IAMUtil.BASE64_ENCODE(logoutXML.getBytes());
		final Map<String, Object> tagMap = new HashMap<String, Object>();
		tagMap.put("ACTION", action);
		tagMap.put("LOGOUT_URL", logoutURL);
		tagMap.put("SAML_MSG", logoutXML);
		tagMap.put("RELAY_STATE_URL", relayState);
		return tagMap;
	}
	
	public static StringBuilder getCustomParams(final Saml saml, final SAMLRequestType requestType, final User user,
			final String loginId)
            throws IAMException
    {
		// Fetches this auth domain's SAML params for the request type and joins them as name=value
		// pairs separated by &, with values encoded by Util.encode. A value naming a dynamic param
		// is replaced: ZLOGINID by loginId, and ZEMAIL by the user's contact email. A param whose
		// value ends up null is left out. Example: a=x plus a ZEMAIL param with a null user gives
		// a=x. Returns null when no pair is written.
		final SAMLParams[] params = (SAMLParams[])RestProtoUtil.GETS(
				Accounts.getSAMLParamsURI(saml.getParent().getZaid(), saml.getParent().getDomainName(), 0)
						.getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.SAMLPARAMS.REQUEST_TYPE, Integer.valueOf(requestType.getValue())))
						.build());
        StringBuilder builder = null;
        if (params != null) {

            for (int i = 0; i < params.length; ++i) {
                String paramValue = params[i].getParamValue();
                SAMLDynamicParam dynamicParam = SAMLDynamicParam.getSAMLDynamicParam(paramValue);
                if(dynamicParam != null) {
                    switch(dynamicParam) 
                    {
                        case ZLOGINID:
                        {
                            paramValue = loginId;
                            break;
                        }
                        case ZEMAIL:
                        {
                            paramValue = ((user != null) ? user.getContactEmail() : null);
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (paramValue != null) {
					// The builder is created on the first written pair, so & appears only between
					// pairs.
					if (builder == null) {
						builder = new StringBuilder();
					}
					else {
						builder.append("&");
					}
					builder.append(params[i].getParamName()).append("=");
					builder.append(Util.encode(paramValue));
                }
            }
        }
		return builder;
    }


	/**
	 * 
	 * @param request
	 * @param encryptionRequired whether the service URL is encrypted before it is put in the relay state
	 * @return relay state
	 * @throws Exception
	 */
	public static String getRelayState(final HttpServletRequest request, boolean encryptionRequired)
            throws Exception
    {
		// Builds the service URL (EAR-encrypted when asked), then __RAID__actionId when an action
		// ID is given, __IAM__serviceName, and __IAM__token when a token is given, and base64
		// encodes the result. Example: URL S, no action ID, service svc and token T give
		// S__IAM__svc__IAM__T before encoding.
		final String serviceName = request.getParameter("servicename");
		String serviceUrl = getServiceURL(request);
		final String mdmToken = request.getParameter("token");
		final String actionId = request.getParameter("actionid");

		if (encryptionRequired) {
			serviceUrl = CryptoUtil.EAREncrypt("accounts.ear.secret.label", serviceUrl, true);
        }

		String relayStateURL = IAMUtil.isValid(actionId) ? (serviceUrl + "__RAID__" + actionId) : serviceUrl;
        // The service name is always appended; an absent parameter shows up as the text null.
        relayStateURL += ("__IAM__" + serviceName);
		relayStateURL += (IAMUtil.isValid(mdmToken) ? "__IAM__" + mdmToken : "");
		return IAMUtil.BASE64_ENCODE(relayStateURL.getBytes());
	}
	
	/**
	 * Reads the ID attribute of the assertion element itself. Returns null when the assertion, its
	 * attributes or the ID are missing.
	 */
	public static String getAssertionId(Element assertion) {
		String assertionID = null;

		if (assertion != null) {
			final NamedNodeMap attributes = assertion.getAttributes();
			if (attributes == null || attributes.getLength() == 0) {
				return assertionID;
			}
			assertionID = attributes.getNamedItem("ID") != null ? attributes.getNamedItem("ID").getNodeValue() : null;
		}
		return assertionID;
	}

	/**
	 * Replay check: passes only when the ID is valid and the cache holds nothing under its SSO
	 * key. A stored value, logged as the expiry time, means the assertion was seen before. An
	 * invalid ID also fails. This method only reads the cache.
	 */
	public static boolean validateAssertion(final String assertionId) {
		if (IAMUtil.isValid(assertionId)) {
			String assertExpTime = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(),
					MemCacheConstants.getSSOUniqueIdKey(assertionId));
			if (!IAMUtil.isValid(assertExpTime)) {
				return true;
			}
			logger.log(Level.INFO, "The SAML Assertion Id {0} already exist, its expiry time {1}",
					new Object[] { assertionId, assertExpTime });
		}
		return false;
	}


    /**
     * serviceurl takes precedence over backtourl. The chosen value, which may be null, is passed
     * with the service name to Util.getBackToURL, which returns the final URL.
     */
    public static String getServiceURL(HttpServletRequest request) {
        String serviceurl;
        serviceurl = request.getParameter("serviceurl");
        serviceurl = ((serviceurl == null) ? request.getParameter("backtourl") : serviceurl);
        serviceurl = Util.getBackToURL(request.getParameter("servicename"), serviceurl);
        return serviceurl;
    }
    
    /**
     * Wraps an ArtifactResolve in a SOAP envelope and body, addressed to the artifact resolution
     * URL. The artifact from the IdP goes in Artifact, and the ID comes from the ARTIFACT auth
     * type.
     */
    public static String getSAMLARSRequest(final Saml saml, final String artifact, final String arsUrl) throws XMLStreamException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        XMLStreamWriter xmlStreamWriter = null;

        try {
            xmlStreamWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(byteArrayOutputStream);
            xmlStreamWriter.writeStartElement("SOAP-ENV", "Envelope", "http://schemas.xmlsoap.org/soap/envelope/");
            xmlStreamWriter.writeNamespace("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
            xmlStreamWriter.writeStartElement("SOAP-ENV", "Body", "http://schemas.xmlsoap.org/soap/envelope/");

            xmlStreamWriter.writeStartElement("samlp", "ArtifactResolve", "urn:oasis:names:tc:SAML:2.0:protocol");
            xmlStreamWriter.writeNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
            xmlStreamWriter.writeAttribute("ID", AccountsInternalConst.SamlAuthType.ARTIFACT.getID());
            xmlStreamWriter.writeAttribute("Version", "2.0");
            xmlStreamWriter.writeAttribute("IssueInstant", getIssueInstant());
            xmlStreamWriter.writeAttribute("Destination", arsUrl);
            xmlStreamWriter.writeAttribute("ProviderName", SAMLEngine.getProvider());

            xmlStreamWriter.writeStartElement("saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
            xmlStreamWriter.writeNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            xmlStreamWriter.writeCharacters(Util.isValid(saml.getIssuer()) ? saml.getIssuer() : getIssuerDomain());
            xmlStreamWriter.writeEndElement();
            xmlStreamWriter.writeStartElement("samlp", "Artifact", "urn:oasis:names:tc:SAML:2.0:protocol");
            xmlStreamWriter.writeCharacters(artifact);
            xmlStreamWriter.writeEndElement();

            // These three end elements close ArtifactResolve, Body and Envelope, in that order.
            xmlStreamWriter.writeEndElement();
            xmlStreamWriter.writeEndElement();
            xmlStreamWriter.writeEndElement();
        }
        finally {
            if (xmlStreamWriter != null) {
                try {
                    xmlStreamWriter.flush();
                    xmlStreamWriter.close();
                }
                catch (final XMLStreamException xse) {
                    logger.log(Level.SEVERE, "XML Stream Exception occured while constructing the SAML ARS Request", xse);
                }
            }
            try {
                byteArrayOutputStream.close();
            }
            catch (final IOException e) {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML ARS Request ", e);
            }
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Signs only when both the SP certificate and the private key are set; otherwise the XML is
     * returned unchanged. The signature algorithm follows the certificate's own, and node is
     * passed straight to signFul.
     */
    public static String getSignedXML(Saml saml, String xml, String node) throws Exception {
        String spCert = saml.getSpCertificate();
        String spPvtKey = saml.getSpPrivateKey();

        if (IAMUtil.isValid(spCert) && IAMUtil.isValid(spPvtKey)) {

            X509Certificate x509Cert = SamlSignatureUtil.getCertificate(spCert);

            String sigAlgName = (x509Cert != null ? x509Cert.getSigAlgName() : null);
            Document doc = SamlSignatureUtil.signFul(xml, null, SamlSignatureUtil.getPrivateKey(spPvtKey), x509Cert, node, sigAlgName);
            xml = SamlProviderUtil.convertDocToString(doc.getDocumentElement(), true, false);
        }

        return xml;
    }
	
	/**
	 * Reverses getRelayState: base64 decodes when the text looks encoded, then splits on __IAM__.
	 * Example: S__IAM__svc__IAM__T gives S, svc and T, or just S and svc when there is no token.
	 * The first part may still hold __RAID__, and it is still encrypted if it was encrypted. Null
	 * or invalid input returns null.
	 */
	public static String[] getRelayStateData(String relayState) {
        if (IAMUtil.isValid(relayState)) {
            if (IAMUtil.checkIfBase64Encoded(relayState)) {
                relayState = Util.B2S(IAMUtil.BASE64_DECODE(relayState));
            }
            return relayState.split("__IAM__");
        }
        return null;
	}
	
}
