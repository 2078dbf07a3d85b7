/*
 * Service-provider SAML 2.0 handling, as static helpers. StAX writers build outgoing AuthnRequest,
 * ArtifactResolve, LogoutRequest/LogoutResponse and SP metadata XML in byte buffers, and
 * encodeSAMLRequest or converToTemplateMap Base64-encode them. For incoming responses,
 * getAsDocument parses with a hardened DOM builder and validateSAMLDocument checks decryption,
 * status and destination. verifySAMLSignatureAndFetchAssertion checks signatures against the
 * configured IdP certificate and takes the assertion from the signed bytes; validateSAMLAssertion
 * checks conditions, recipient and replay. Request attributes link the steps: validateConditions
 * stores "notafter", which validateSAMLAssertion reads afterwards to size the replay-cache entry.
 * getRelayState builds a "__IAM__"-joined Base64 relay state that getRelayStateData splits again.
 */
package com.adventnet.iam.saml;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.SAMLJITAttribute;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.DummyEntityResolver;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.saml.SAMLBinding;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.saml.SAMLConstants.NameIdentifier;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.JITUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ClientPortalAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import javax.xml.parsers.DocumentBuilderFactory;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SAMLEngine
{
    /**
     * Pattern with milliseconds and a literal 'Z'. getIssueInstant writes every outgoing timestamp
     * in this form, and parseDate tries it first on incoming values.
     */
    private static final String           SAML_DATE_FORMAT      = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Same pattern without fractional seconds. parseDate falls back to it when the millisecond
     * form fails, since identity providers may send either shape.
     */
    private static final String           SAML20_DATE_FORMAT    = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    static final Logger            logger = Logger.getLogger( SAMLEngine.class.getName() );

    /**
     * Get the public key from the given X509 certificate.
     * @return public key of the certificate
     * @throws Exception if the certificate cannot be parsed.
     */
    public static PublicKey getEncodedPublicKey( String publicKey ) throws Exception
    {
        // The argument is the certificate text itself, not a bare key. Its bytes in the platform
        // default charset are parsed as X.509, and a parse failure surfaces as the thrown
        // CertificateException.
        CertificateFactory cf = CertificateFactory.getInstance( "X509" );
        X509Certificate cert = ( X509Certificate ) cf.generateCertificate( new ByteArrayInputStream( publicKey.getBytes() ) );
        return cert.getPublicKey();
    }

    /**
     * Get the current UTC time in ISO format
     * @return current time in ISO format
     */
    public static String getIssueInstant()
    {
        // A new SimpleDateFormat is built per call because SimpleDateFormat is not thread-safe and
        // these static methods run concurrently. Setting UTC keeps the literal 'Z' suffix
        // truthful.
        SimpleDateFormat sdf = new SimpleDateFormat( SAML_DATE_FORMAT );
        sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        return sdf.format( new java.util.Date() );
    }

    /**
     * Get the AuthRequest based on the SAML service details.
     * @throws javax.xml.stream.XMLStreamException
     */
    public static String getSAMLAuthRequest( Saml saml, boolean reLogin ) throws XMLStreamException
    {
        // The whole message is written to this in-memory buffer and returned through
        // baos.toString(), so nothing is sent from here. The caller encodes and delivers the
        // string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        try
        {
            writer = factory.createXMLStreamWriter( baos );
            writer.writeStartElement( "samlp", "AuthnRequest", "urn:oasis:names:tc:SAML:2.0:protocol" );
            writer.writeNamespace( "samlp", "urn:oasis:names:tc:SAML:2.0:protocol" );
            // The ID is a fixed value from SamlAuthType, not a random one. The IdP echoes it in
            // the Response's InResponseTo, and isReloginAllowed tests that value for the RELOGIN
            // prefix to tell a relogin answer from a plain login.
            writer.writeAttribute( "ID", reLogin ? AccountsInternalConst.SamlAuthType.RELOGIN.getID() : AccountsInternalConst.SamlAuthType.LOGIN.getID() );
            writer.writeAttribute( "Version", "2.0" );
            writer.writeAttribute( "IssueInstant", getIssueInstant() );
            // ForceAuthn is true only for relogin, asking the IdP to re-authenticate the user
            // instead of reusing its own session.
            writer.writeAttribute( "ForceAuthn", String.valueOf(reLogin) );
            writer.writeAttribute( "IsPassive", Boolean.FALSE.toString() );
            // The configured login binding picks the binding the IdP must answer with. Artifact
            // makes the IdP return an artifact that is later resolved with getSAMLARSRequest; any
            // other binding gets HTTP-POST.
            writer.writeAttribute( "ProtocolBinding", SAMLBinding.SAMLBindingImpl.getSAMLBindingImpl(saml.getLoginBinding()).isArtifact() ? "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact" : "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST" );

            String acsUrl = DataHandler.getInstance().getSamlAcsUrl( saml );
            writer.writeAttribute( "AssertionConsumerServiceURL", acsUrl );
            writer.writeAttribute( "Destination", saml.getSamlLoginUrl() );
            writer.writeAttribute( "ProviderName", getProvider() );
            writer.writeStartElement( "saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion" );
            writer.writeNamespace( "saml", "urn:oasis:names:tc:SAML:2.0:assertion" );
            // An Issuer configured on the auth domain wins; otherwise the global issuer domain
            // from configuration is used. The same fallback appears in every builder below, so the
            // IdP always sees one consistent entity ID.
            writer.writeCharacters( Util.isValid( saml.getIssuer() ) ? saml.getIssuer() : getIssuerDomain() );
            writer.writeEndElement(); // saml:Issuer

            writer.writeStartElement( "samlp", "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol" );
            writer.writeAttribute( "AllowCreate", Boolean.TRUE.toString() );
            // The requested NameID format follows the configured NameIdentifier. getUserName later
            // accepts a returned NameID only when its Format matches this same identifier.
            writer.writeAttribute( "Format", NameIdentifier.getNameIdentifier(saml.getNameIdentifier()).getFormat() );
            writer.writeEndElement(); // samlp:NameIDPolicy
            
            writer.writeEndElement(); // samlp:AuthnRequest
        }
        finally
        {
            // Flush and close failures are only logged. A failure inside the try block still
            // propagates, but a failure here alone lets the method return whatever reached the
            // buffer.
            if( writer != null )
            {
                try
                {
                    writer.flush();
                    writer.close();
                }
                catch (XMLStreamException e)
                {
                    logger.log(Level.SEVERE, "XML Stream occured while constructing the SAML Request", e);
                }
            }

            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML Request ", e);
            }
        }
        return baos.toString();
    }

    /**
     * Get the AuthRequest based on the SAML service details.
     * @throws javax.xml.stream.XMLStreamException
     * @throws com.adventnet.iam.IAMException
     */
    @Deprecated
    public static String getRequest( Saml saml, boolean relogin, boolean isClientPortalUser, String acsURL ) throws XMLStreamException, IAMException
    {
        String issuer = null;
        // Client portal users, and calls without a Saml, keep the caller-supplied acsURL
        // unchanged. Otherwise the URL is rebuilt from the configuration type.
        if( !isClientPortalUser && saml != null )
        {
            // New-style configs post to the current server's /signin/samlsp/<zaid> path, with the
            // auth domain name added unless it is the default "saml". For example, zaid 42 with
            // domain "hr" gives .../signin/samlsp/42/hr, while domain "saml" gives
            // .../signin/samlsp/42.
            if( saml.getIsNewSamlConfig() != SAMLConstants.SAMLConfigType.WITH_OLD_ACS_URL.getValue() )
            {
                acsURL = new StringBuilder( Util.getCurrentIAMServerURL( IAMUtil.getCurrentRequest() ) ).append( "/signin/samlsp/" ).append(saml.getParent().getZaid()).toString();
                if( !saml.getParent().getDomainName().equals( "saml" ) )
                {
                    acsURL = acsURL + "/" + saml.getParent().getDomainName();
                }
            }
            else
            {
                // Old-style configs use the /samlresponse/ path keyed by the org's primary domain
                // name. When no primary domain is set, the first of all org domains is taken;
                // domainless configs use the zaid instead of a domain name.
                OrgDomain primaryOrgDomain = Util.ORGAPI.getPrimaryOrgDomain( Util.getLong( saml.getParent().getZaid() ) );
                if( primaryOrgDomain == null )
                {
                    List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain( Util.getLong( saml.getParent().getZaid() ) );
                    if( domains != null && domains.size() > 0 )
                    {
                        primaryOrgDomain = domains.get( 0 );
                    }
                }
                acsURL = Util.getIAMURL() + "/samlresponse/" + ( !saml.getIsDomainless() ? primaryOrgDomain.getDomainName() : saml.getParent().getZaid() );
                // The same suffix rule as the new-style branch: the auth domain name is appended
                // unless it is "saml".
                acsURL = saml.getParent().getDomainName().equals( "saml" ) ? acsURL : acsURL + "/" + saml.getParent().getDomainName();
            }
            issuer = saml.getIssuer();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        try
        {
            writer = factory.createXMLStreamWriter( baos );
            writer.writeStartElement( "samlp", "AuthnRequest", "urn:oasis:names:tc:SAML:2.0:protocol" );
            writer.writeNamespace( "samlp", "urn:oasis:names:tc:SAML:2.0:protocol" );
            writer.writeAttribute( "ID", relogin ? AccountsInternalConst.SamlAuthType.RELOGIN.getID() : AccountsInternalConst.SamlAuthType.LOGIN.getID() );
            writer.writeAttribute( "Version", "2.0" );
            writer.writeAttribute( "IssueInstant", getIssueInstant() );
            writer.writeAttribute( "ForceAuthn", String.valueOf( relogin ) );
            writer.writeAttribute( "IsPassive", "false" );
            // This variant always asks for HTTP-POST and the email-address NameID format, whatever
            // the Saml config holds, unlike getSAMLAuthRequest.
            writer.writeAttribute( "ProtocolBinding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST" );
            writer.writeAttribute( "AssertionConsumerServiceURL", acsURL );
            writer.writeAttribute( "Destination", saml.getSamlLoginUrl() );
            writer.writeStartElement( "saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion" );
            writer.writeNamespace( "saml", "urn:oasis:names:tc:SAML:2.0:assertion" );
            // The issuer captured from the config above is tried first, then the config's issuer
            // again, then the configured global issuer domain.
            writer.writeCharacters( Util.isValid( issuer ) ? issuer : Util.isValid( saml.getIssuer() ) ? saml.getIssuer() : getIssuerDomain() );
            writer.writeEndElement();
            writer.writeStartElement( "samlp", "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol" );
            writer.writeAttribute( "AllowCreate", "true" );
            writer.writeAttribute( "Format", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress" );
            writer.writeEndElement();
            writer.writeEndElement();
        }
        finally
        {
            if( writer != null )
            {
                try
                {
                    writer.flush();
                    writer.close();
                }
                catch (XMLStreamException e)
                {
                    logger.log(Level.SEVERE, "XML Stream exception in SAML Request", e);
                }
            }

            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML Request ", e);
            }

        }
        return baos.toString();
    }

    /**
     * BASE64 Encode the saml request, deflating it first when requested
     */
    public static String encodeSAMLRequest( String samlRequest, boolean deflate )
    {
        // Null or empty input is returned as is, so callers get no Base64 of an empty message.
        if ( samlRequest == null || "".equals( samlRequest ) ) { //No i18n
            return samlRequest;
        }
        // Without deflate the raw request bytes in the platform default charset are
        // Base64-encoded.
        if(!deflate){
        	return IAMUtil.BASE64_ENCODE(samlRequest.getBytes());
        }
        // With deflate the UTF-8 bytes are compressed by CodecUtil before Base64, so the receiver
        // must Base64-decode and then inflate; inflate() below does the second step for this code.
        byte[] deflatedValue = CodecUtil.deflate(samlRequest, 8, StandardCharsets.UTF_8);
        return IAMUtil.BASE64_ENCODE(deflatedValue);
    }

    /**
     * Random authentication request ID for SAML
     * @return random authentication request ID
     */
    private static String generateRequestId()
    {
        // Builds an ID that starts with a letter-safe character. Example: the 36-char UUID loses
        // its 4 dashes (32 hex chars) and gets "_" (33 chars). The 13-digit millisecond clock
        // makes it 46, and substring keeps the first 40: "_", the 32 hex chars and the first 7
        // clock digits.
        String authToken = UUID.randomUUID().toString();
        authToken = authToken.replaceAll( "-", "" ); //No i18n
        // The leading underscore keeps the value a valid XML ID, since an NCName may not start
        // with a hex digit.
        authToken = "_".concat( authToken ); //No i18n
        authToken += System.currentTimeMillis();
        return authToken.substring( 0, 40 );
    }

    /**
     * Checks for existence of EncryptedData tag and decrypts the same
     * @throws java.lang.Exception
     */
    public static void checkIfEncrypted( Document doc, Saml saml ) throws Exception
    {
        // Decryption runs only when at least one xmlenc EncryptedData element exists, and the key
        // comes from the SP private key configured on the auth domain. A document without such an
        // element is left untouched.
        if ( doc != null && doc.getElementsByTagNameNS( "http://www.w3.org/2001/04/xmlenc#", "EncryptedData" ).getLength() != 0 ) //No i18n
        {
            decryptResponse( doc, SamlSignatureUtil.getPrivateKey( saml.getSpPrivateKey() ) );
            // The decrypted document is logged at INFO after the in-place replacement, so the log
            // shows the plaintext form.
            logger.log(Level.INFO,"@@@ Decrypted SAMLResponse for an Encrypted Document {0}", new Object[]{SamlProviderUtil.convertDocToString(doc.getDocumentElement(), true, true)});
        }
    }

    /**
     * Decrypt the encrypted XML document in place with the given private key.
     * @throws java.lang.Exception
     */
    public static void decryptResponse( Document encryptedXML, PrivateKey privateKey ) throws Exception
    {
        // Only the first EncryptedData element in document order is handled. Further encrypted
        // elements stay encrypted.
        Element encryptedDataElement = ( Element ) encryptedXML.getElementsByTagNameNS( "http://www.w3.org/2001/04/xmlenc#", "EncryptedData" ).item( 0 );
        Key secretKey = loadDecryptionKey( encryptedXML, privateKey );
        XMLCipher xmlCipher = XMLCipher.getInstance();
        xmlCipher.init( XMLCipher.DECRYPT_MODE, secretKey );
        // doFinal replaces the EncryptedData element in the DOM with its plaintext content, so
        // callers keep using the same Document object afterwards.
        xmlCipher.doFinal( encryptedXML, encryptedDataElement );
    }

    private static Key loadDecryptionKey( Document encryptedXML, PrivateKey privateKey ) throws Exception
    {
        Key key = null;
        Element e = ( Element ) encryptedXML.getElementsByTagNameNS( "http://www.w3.org/2001/04/xmlenc#", "EncryptedData" ).item( 0 ); //No i18n
        // Initialises the XML security library before XMLCipher.getInstance is used. The method
        // may run before any other code has done so.
        Init.init();
        XMLCipher cipher = XMLCipher.getInstance();
        // This cipher gets no key because it only parses the EncryptedData and EncryptedKey
        // structures; the actual unwrapping uses the separate keyCipher below.
        cipher.init( XMLCipher.DECRYPT_MODE, null );
        EncryptedData encryptedData = cipher.loadEncryptedData( encryptedXML, e );
        if ( encryptedData == null )
        {
            throw new Exception( "EncryptedData is null" );
        }
        if( encryptedData.getKeyInfo() == null )
        {
            throw new Exception( "KeyInfo of the EncryptedData is null" );
        }
        // The wrapped symmetric key is looked for first inside the EncryptedData's own KeyInfo.
        EncryptedKey ek = encryptedData.getKeyInfo().itemEncryptedKey( 0 );
        if ( ek == null )
        {
            // If KeyInfo holds no EncryptedKey, the first EncryptedKey anywhere in the document is
            // used, covering responses that place it beside the EncryptedData instead of inside
            // it.
            e = ( Element ) encryptedXML.getElementsByTagNameNS( "http://www.w3.org/2001/04/xmlenc#", "EncryptedKey" ).item( 0 ); //No i18n
            ek = cipher.loadEncryptedKey( encryptedXML, e );
        }
        if ( ek != null )
        {
            XMLCipher keyCipher = XMLCipher.getInstance();
            // The SP private key unwraps the symmetric key. Passing the data's encryption
            // algorithm URI lets decryptKey build a key of the matching type for the decryption
            // step.
            keyCipher.init( XMLCipher.UNWRAP_MODE, privateKey );
            key = keyCipher.decryptKey( ek, encryptedData.getEncryptionMethod().getAlgorithm() );
        }

        // Null when no EncryptedKey was found in either place; decryptResponse then initialises
        // its cipher with that null key.
        return key;
    }

    /**
     * Convert the saml String to Document
     * @return the saml as document
     */
    public static Document getAsDocument( String samlString )
    {
        try
        {
            DocumentBuilder samlDocument;
            // The "enable.iam.docbuilder" setting, true by default, chooses between the local
            // createDocumentBuilder and SecurityUtil's builder. Both receive the feature set from
            // getDocumentProperties.
            boolean enableCreateBuilder = (boolean) AccountsConfiguration.getConfigurationTyped("enable.iam.docbuilder", true);
            samlDocument = enableCreateBuilder ? createDocumentBuilder() : SecurityUtil.getDocumentBuilder(false, false, getDocumentProperties());
            // The string is turned into bytes with the platform default charset before parsing.
            return samlDocument.parse( new ByteArrayInputStream( samlString.getBytes() ) );
        }
        catch (SAXException ex)
        {
            logger.log( Level.SEVERE, null, ex );
        }
        catch (IOException ex)
        {
            logger.log( Level.SEVERE, null, ex );
        } catch(Exception ex) {
        	logger.log(Level.SEVERE, "Exception while generating document", ex);
        }
        // Any parse or setup failure is logged and turns into null, so every caller must
        // null-check. validateSAMLDocument, for instance, maps null to INVALID_SAML_RESPONSE.
        return null;
    }

    /**
     * Convert the saml inputstream to Document
     * @return the saml as document
     */
    public static Document getAsDocument( InputStream stream )
    {
        try
        {
        	DocumentBuilder samlDocument;
            boolean enableCreateBuilder = (boolean) AccountsConfiguration.getConfigurationTyped("enable.iam.docbuilder", true);
            samlDocument = enableCreateBuilder ? createDocumentBuilder() : SecurityUtil.getDocumentBuilder(false, false, getDocumentProperties());
            // The stream is parsed as is and not closed here; getDocFromReference closes it in its
            // own finally block.
            return samlDocument.parse( stream );
        }
        catch (SAXException ex)
        {
            logger.log( Level.SEVERE, null, ex );
        }
        catch (IOException ex)
        {
            logger.log( Level.SEVERE, null, ex );
        } catch(Exception ex) {
        	logger.log(Level.SEVERE, "Exception while generating document", ex);
        }
        return null;
    }
    
    public static DocumentBuilder createDocumentBuilder()
    {
    	try
    	{
    		 final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		 Properties properties = getDocumentProperties();
    		 if(properties != null)
    		 {
    			// Each property name is set as a parser feature. The stored Boolean objects are
    			// read back through toString and parseBoolean, so a value other than "true"
    			// becomes false.
    			for(Iterator iter=properties.keySet().iterator();iter.hasNext();)
    			{
    				String propName = iter.next().toString();
    				boolean propvalue = Boolean.parseBoolean(properties.get(propName).toString());
    				// An unsupported feature makes setFeature throw, which the catch turns into a
    				// null builder. getAsDocument then hits a NullPointerException on parse,
    				// catches it, and returns null.
    				factory.setFeature(propName, propvalue);
    			}
    		 }
             // Namespace awareness is required because every lookup in this class uses
             // getElementsByTagNameNS. Without it, elements carry no namespace URI and those
             // lookups find nothing.
             factory.setNamespaceAware(true);
             factory.setXIncludeAware(false);
             factory.setExpandEntityReferences(false);
             final DocumentBuilder builder = factory.newDocumentBuilder();
             builder.setEntityResolver(new DummyEntityResolver());
             return builder;
    	}
    	catch(Exception e)
    	{
    		logger.log(Level.WARNING, "Exception while generating DocumentBuilder", e);
    		return null;
    	}
    }

	/**
	 * Features for the parser: secure processing on, any DOCTYPE declaration rejected, external
	 * DTDs and general or parameter entities off, no entity-reference nodes, and namespaces on. A
	 * document carrying a DOCTYPE therefore fails to parse, and getAsDocument returns null.
	 */
	public static Properties getDocumentProperties() {
		 Properties properties = new Properties();
         properties.put("http://javax.xml.XMLConstants/feature/secure-processing", true);
         properties.put("http://apache.org/xml/features/disallow-doctype-decl", true);
         properties.put("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         properties.put("http://xml.org/sax/features/external-general-entities", false);
         properties.put("http://xml.org/sax/features/external-parameter-entities", false);
         properties.put("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
         properties.put("http://xml.org/sax/features/namespaces", true);
		return properties;
	}

    public static boolean verifyLogoutRequest(Document samlDocument, PublicKey publicKey)
    throws Exception
    {
        // Without a public key the request is treated as unverified rather than raising an error.
        if(publicKey == null)
        {
            return false;
        }
        
        // Only the first Signature element in document order is checked, even when the document
        // holds several.
        NodeList nl = samlDocument.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
        if(nl.getLength() == 0)
        {
                logger.log(Level.WARNING, "Cannot find Signature element");
                return false;
        }
        DOMValidateContext valContext = new DOMValidateContext(publicKey, nl.item(0));
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", new XMLDSigRI()); //No i18n
        // The signed element's "ID" attribute is registered as an XML ID so the Reference URI
        // "#id" can be dereferenced. A DOM parsed without a schema does not know ID attributes,
        // and validation would fail to resolve the reference.
        Element el = ((Element)nl.item(0).getParentNode());
        el.setIdAttribute("ID", true); //No i18n
        // Reference caching keeps the digested bytes available after validation;
        // verifySAMLSignatureAndFetchAssertion relies on this through
        // Reference.getDigestInputStream.
        valContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE); //No i18n
        XMLSignature signature = fac.unmarshalXMLSignature(valContext);
        // validate checks the signature value over SignedInfo and each reference digest; either
        // mismatch gives false.
        boolean success = signature.validate(valContext);
        return success;
    }

    /**
     * Verify the SAMLSignature that is in the Document and return the Assertion if the signature was valid.
     * @return the Element object of the Assertion
     * @throws java.lang.Exception
     */
    public static Element verifySAMLSignatureAndFetchAssertion( Document samlDocument, Saml saml ) throws Exception
    {
        // The IdP certificate configured on the auth domain supplies the key. getKey returns null
        // when it is missing or unparsable, and then no assertion is returned.
        PublicKey publicKey = getKey(saml);
        if(publicKey == null)
        {
            return null;
        }
        NodeList nl = samlDocument.getElementsByTagNameNS( "http://www.w3.org/2000/09/xmldsig#", "Signature" );
        if(nl.getLength() == 0)
        {
            logger.log(Level.WARNING, "Cannot find Signature element");
            return null;
        }
        Element assertion = null;
        boolean success       = false;
        // Every Signature in the document is processed, for example one on the Response and one on
        // the Assertion, in document order.
        for(int t = 0 ; t < nl.getLength(); t++)
        {
            try
            {
                Node item               = nl.item(t);
                XMLSignatureFactory fac = XMLSignatureFactory.getInstance( "DOM", new XMLDSigRI() ); //No i18n
                DOMValidateContext valContext = new DOMValidateContext( publicKey, item );

                XMLSignature signature = fac.unmarshalXMLSignature( valContext );

                Element el = ( ( Element ) item.getParentNode() );
                // As in verifyLogoutRequest, the parent's ID attribute is registered so the "#id"
                // reference resolves; the call comes after unmarshalling but before validate,
                // which is when resolution happens.
                el.setIdAttribute( "ID", true ); //No i18n
                
                valContext.setProperty( "javax.xml.crypto.dsig.cacheReference", Boolean.TRUE ); //No i18n
                success = signature.validate( valContext );
                logger.log(Level.FINE,"The SAML signature validation is :::::::", success);
                // Only the first valid signature supplies the assertion. Later ones are still
                // validated but cannot replace it.
                if ( success && ( assertion == null ) )
                {

                    Iterator i = signature.getSignedInfo().getReferences().iterator();
                    while(i.hasNext())
                    {
                        InputStream is = null;
                        try
                        {
                            Reference reference = ( Reference ) i.next();
                            // The assertion is rebuilt from the bytes that were actually digested,
                            // not read from the outer DOM. The returned Element therefore belongs
                            // to a new Document made from signed content only.
                            Document doc = getDocFromReference( reference );
                            if( doc == null )
                            {
                                continue;
                            }
                            // Encrypted content inside the signed bytes is decrypted after
                            // validation, so the signature covered the encrypted form.
                            checkIfEncrypted( doc, saml );
                            // For a Response-level signature, the rebuilt document is the whole
                            // Response and its first Assertion is taken; for an Assertion-level
                            // signature, it is the Assertion itself.
                            assertion = getAssertion( doc );
                            if ( assertion != null ) {
                                break;
                            }
                        }
                        finally {
                            if( is != null ) {
                                is.close();
                            }
                        }
                    }
                }
                else
                {
                    // Reached when validation fails, or when a later signature is valid after an
                    // assertion was already found. Example: first signature valid and assertion
                    // set, second invalid; success is false and null is returned despite the
                    // earlier assertion.
                    if( !success ) {
                        return null;
                    }
                }
            }
            catch (Exception e)
            {
                // An exception while handling one Signature is logged and the loop continues with
                // the next one instead of returning.
                logger.log(Level.WARNING, "Exception occured in SAML signature", e);
            }
        }
        // Null when no valid signature's references produced an assertion.
        return assertion;
    }

    private static Document getDocFromReference(Reference reference)
    {
        InputStream is = null;
        try {
        	is =  reference.getDigestInputStream();
                Document doc = null;
                // An empty stream yields a null document, and the caller skips that reference.
                if(is.available() > 0)
                {
                    doc = getAsDocument(is);
                }
                return doc;
        }catch(Exception e){
        	logger.log(Level.WARNING, "Exception while parsing the signed content from saml response", e);
        	return null;
        }
        finally {
        	if( is != null ) {
        		try {
        			is.close();
        		}
        		catch ( Exception e ) {
        			logger.log(Level.FINE,null, e);
        		}
        	}
        }
	}

    public static PublicKey getKey(Saml saml)
    {
        try
        {
            // Both the certificate text and an algorithm value must be set; the algorithm itself
            // is not used further here.
            if(saml.getPublicKey() == null || saml.getAlgorithm() == null)
            {
                return null;
            }
            return getEncodedPublicKey( saml.getPublicKey() );
        }
        catch (Exception ex)
        {
            logger.log( Level.SEVERE, null, ex );
            return null;
        }
    }

    /**
     * Validates the given assertion for Conditions(NotBefore and NotAfter)
     *
     * @throws java.text.ParseException
     */
    public static boolean validateConditions( Element assertion ) throws ParseException
    {
        // Only the first Conditions element is examined, and a missing one counts as satisfied.
        NodeList conditions = assertion.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:assertion", "Conditions" ); //No i18n
        if( conditions == null || conditions.getLength() == 0 )
        {
            logger.log(Level.FINE, "No conditions specified. Returing true");
            return true;
        }
        NamedNodeMap attributes = conditions.item( 0 ).getAttributes();
        // A Conditions element with no attributes at all is rejected instead of being treated as
        // unbounded.
        if( attributes == null || attributes.getLength() == 0 )
        {
            logger.log(Level.FINE, "Conditions specified. But there are no attributes. #Fail");
            return false;
        }
        // Both bounds are compared exactly against the current server time.
        Date date = new Date();
        Node namedItem = attributes.getNamedItem( "NotBefore" ); //No i18n
        if( namedItem != null )
        {
            Date notBefore = parseDate( namedItem.getNodeValue() );
            // Rejects when now is earlier than NotBefore; equal times pass.
            if( date.compareTo( notBefore ) < 0 )
            {
                logger.log(Level.FINE, "NotBefore condition failed. #Fail");
                return false;
            }
        }
        namedItem = attributes.getNamedItem( "NotOnOrAfter" ); //No i18n
        if( namedItem != null )
        {
            Date notAfter = parseDate( attributes.getNamedItem( "NotOnOrAfter" ).getNodeValue() ); //No i18n
            // The parsed NotOnOrAfter is stored on the current request before the comparison, so
            // it stays set even when the check fails. validateSAMLAssertion reads it to size the
            // replay-cache entry.
            IAMUtil.getCurrentRequest().setAttribute( "notafter", notAfter );
            // Rejects only when NotOnOrAfter is strictly before now; a value equal to the current
            // millisecond passes. An unparsable date throws ParseException out of this method.
            if( notAfter.compareTo( date ) < 0 )
            {
                logger.log(Level.FINE, "NotAfter condition failed. #Fail");
                return false;
            }
        }
        logger.log(Level.FINE, "All conditions satisfied. Returning true.");
        return true;
    }

    /**
     * Returns the session index from the assertion.
     *
     * @return the session index from the assertion.
     */
    public static String getSessionId( Element assertion )
    {
        // The SessionIndex of the first AuthnStatement is returned; any other statement is
        // ignored, and null comes back when the statement or attribute is absent.
        NodeList authStatement = assertion.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement" ); //No i18n
        if( authStatement == null || authStatement.getLength() == 0 )
        {
            return null;
        }
        NamedNodeMap attributes = authStatement.item( 0 ).getAttributes();
        if( attributes == null || attributes.getLength() == 0 )
        {
            return null;
        }
        Node namedItem = attributes.getNamedItem( "SessionIndex" ); //No i18n
        if( namedItem != null )
        {
            return namedItem.getNodeValue();
        }
        return null;
    }
    
    /**
     * Returns the session indexes from the logout request.
     *
     * @return the session indexes from the logout request.
     */
    public static List<String> getLogoutSessionId( Element assertion )
    {
        // Collects the text of every protocol-namespace SessionIndex in order; null, not an empty
        // list, when there is none.
        NodeList sessionIndex = assertion.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:protocol", "SessionIndex" ); //No i18n
        if( sessionIndex == null || sessionIndex.getLength() <= 0 )
        {
            return null;
        }
        List<String> sessionIDList = new ArrayList<>( sessionIndex.getLength() );
        for ( int id = 0; id < sessionIndex.getLength(); id++ )
        {
        	sessionIDList.add( sessionIndex.item( id ).getTextContent() );
        }
        return sessionIDList;
    }

    /**
     * Get the remaining session time in milliseconds.
     */
    public static int getSessionTimeOut( Element assertion ) throws ParseException
    {
        // Returns the milliseconds left until the first AuthnStatement's SessionNotOnOrAfter; 0
        // when the statement or attribute is absent, and negative once the time has passed.
        NodeList authStatement = assertion.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement" ); //No i18n
        if( authStatement == null || authStatement.getLength() == 0 )
        {
            logger.log(Level.FINE, "No authstatements specified. Returing true");
            return 0;
        }
        NamedNodeMap attributes = authStatement.item( 0 ).getAttributes();
        if( attributes == null || attributes.getLength() == 0 )
        {
            logger.log(Level.FINE, "authstatements specified. But there are no attributes. #Fail");
            return 0;
        }
        Node namedItem = attributes.getNamedItem( "SessionNotOnOrAfter" ); //No i18n
        if( namedItem != null )
        {
            Date sessionNotOnOrAfter = parseDate( attributes.getNamedItem( "SessionNotOnOrAfter" ).getNodeValue() ); //No i18n
            // The long difference is narrowed to int, so only differences inside int range (about
            // 24.8 days in milliseconds) come back unchanged.
            int diffDays = (int)(sessionNotOnOrAfter.getTime() - System.currentTimeMillis());
            return diffDays;
        }
        return 0;
    }

    /**
     * Parse the given String into a date. This method tries to parse the String in SAML format first. If the parsing fails, then it tries to
     * parse it in SAML2.0 format. If that parsing succeeds, then, it returns the Date created from the SAML2.0 value.
     * @throws java.text.ParseException
     */
    public static Date parseDate( String source ) throws ParseException
    {
        try
        {
            // A value with milliseconds parses here. A value without fractional seconds fails and
            // is retried with SAML20_DATE_FORMAT; a failure there propagates to the caller.
            SimpleDateFormat sdf = new SimpleDateFormat( SAML_DATE_FORMAT );
            sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            return sdf.parse( source );
        }
        catch (ParseException pe)
        {
            SimpleDateFormat sdf = new SimpleDateFormat( SAML20_DATE_FORMAT );
            sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            return sdf.parse( source );
        }
    }

    /**
     * Checks the status codes of the given response document
     *
     * @return null if the login is success, and the failure StatusCode otherwise.
     */
    public static StatusCode isLoginSuccess( Document samlDocument )
    {
        // Every StatusCode in the document, top-level and nested, is checked in document order.
        // Null is returned only if all of them carry the Success value.
        NodeList statusElement = samlDocument.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:protocol", "StatusCode" ); //No i18n
        if( statusElement == null || statusElement.getLength() == 0 )
        {
            return StatusCode.INVALID_SAML_STATUS_CODE;
        }
        NamedNodeMap attributes = null;
        Node namedItem = null;
        for( int i = 0; i < statusElement.getLength(); i++ )
        {
            attributes = statusElement.item( i ).getAttributes();
            if( attributes == null || attributes.getLength() == 0 )
            {
                // A StatusCode without attributes or without a Value is reported as an invalid
                // status rather than skipped.
                return StatusCode.INVALID_SAML_STATUS_CODE;
            }
            namedItem = attributes.getNamedItem( "Value" ); //No i18n
            if( namedItem == null )
            {
                return StatusCode.INVALID_SAML_STATUS_CODE;
            }
            if( namedItem.getNodeValue().equals( "urn:oasis:names:tc:SAML:2.0:status:Success" ) ) //No i18n
            {
                continue;
            }
            else if( namedItem.getNodeValue().equals( "urn:oasis:names:tc:SAML:2.0:status:Responder" ) )  //No i18n
            {
                // The first non-success code decides the result. Example: a top-level Responder
                // with a nested detail code returns SAML_RESPONDER_LOGIN_FAILED, because the
                // top-level element comes first.
                return StatusCode.SAML_RESPONDER_LOGIN_FAILED;
            }
            else if( namedItem.getNodeValue().equals( "urn:oasis:names:tc:SAML:2.0:status:Requester" ) ) //No i18n
            {
                return StatusCode.SAML_REQUESTER_LOGIN_FAILED;
            }
            else
            {
                return StatusCode.INVALID_SAML_STATUS_CODE;
            }
        }
        return null;
    }
    
    /**
     * Returns the ID in LogoutRequest
     *
     * @return the ID of the logout request.
     */
    public static String getLogoutRequestId( Document document )
    {
        // Reads the ID of the first LogoutRequest. getSAMLLogutResponse writes its requestId
        // argument as InResponseTo, so this value is what the answer should carry.
        NodeList logoutRequest = document.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:protocol", "LogoutRequest" ); //No i18n
        if( logoutRequest == null || logoutRequest.getLength() == 0 )
        {
            return null;
        }
        NamedNodeMap attributes = logoutRequest.item( 0 ).getAttributes();
        if( attributes == null || attributes.getLength() == 0 )
        {
            return null;
        }
        Node nameItem = attributes.getNamedItem( "ID" ); //No i18n
        if( nameItem != null )
        {
            return nameItem.getNodeValue();
        }
        return null;
    }
    
    /**
     * Returns the InResponseTo in LogoutResponse
     *
     * @return the InResponseTo value of the logout response.
     */
    public static String getLogoutInResponseToId( Document document )
    {
        // Reads InResponseTo of the first LogoutResponse, which identifies the LogoutRequest this
        // response answers; null when absent.
        NodeList logoutResponse = document.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:protocol", "LogoutResponse" ); //No i18n
        if( logoutResponse == null || logoutResponse.getLength() == 0 )
        {
            return null;
        }
        NamedNodeMap attributes = logoutResponse.item( 0 ).getAttributes();
        if( attributes == null || attributes.getLength() == 0 )
        {
            return null;
        }
        Node nameItem = attributes.getNamedItem( "InResponseTo" ); //No i18n
        if( nameItem != null )
        {
            return nameItem.getNodeValue();
        }
        return null;
    }
    
    
    /**
     * Returns if Relogin Assertion
     *
     * @return boolean
     */
    public static boolean isReloginAllowed( Document doc )
    {
        NodeList samlResponse = doc.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:protocol", "Response" ); //No i18n
        if( samlResponse == null || samlResponse.getLength() == 0 )
        {
            return false;
        }
        NamedNodeMap attributes = samlResponse.item( 0 ).getAttributes();
        if( attributes == null || attributes.getLength() == 0 )
        {
            return false;
        }
        Node nameItem = attributes.getNamedItem( "InResponseTo" ); //No i18n
        // getSAMLAuthRequest sends RELOGIN.getID() as the request ID for relogins; this checks
        // whether the echoed InResponseTo starts with RELOGIN's prefix constant. A missing
        // attribute or any other prefix means false.
        if( nameItem != null && nameItem.getNodeValue().startsWith(AccountsInternalConst.SamlAuthType.RELOGIN.getPrefixConst()))
        {
            return true;
        }
        return false;
    }

    /**
     * Get the assertion Element from the SAML doc.
     */
    public static Element getAssertion( Document doc )
    {
        // The first Assertion in document order is returned. A response whose assertion is still
        // encrypted has none and yields null.
        NodeList assertions = doc.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:assertion", "Assertion" ); //No i18n
        if( assertions == null || assertions.getLength() == 0 )
        {
            return null;
        }
        return ( Element ) assertions.item( 0 );
    }

    /**
     * Returns the NameID value from the given assertion when its format matches the given identifier
     *
     * @return the NameID value in the assertion
     */
    public static String getUserName(Element assertion, NameIdentifier identifier)
    {
        NodeList nameIds = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID"); //No i18n
        if(nameIds == null || nameIds.getLength() == 0)
        {
            return null;
        }
        // Only the first NameID is considered, even if several exist.
        Node nameIdNode = nameIds.item(0);
        Node formatItem = null;
        NamedNodeMap attributes = nameIdNode.getAttributes();
        if(attributes != null && attributes.getLength() > 0)
        {
            formatItem = attributes.getNamedItem("Format"); //No i18n
        }
        // The NameID format, or "" when absent, is recorded on the current request as
        // "format_nameid" before any matching, so it is set even when null is returned.
        IAMUtil.getCurrentRequest().setAttribute("format_nameid",formatItem != null ? formatItem.getNodeValue() : ""); //No i18n
        if(formatItem == null)
        {
            // A NameID without Format is accepted only when it is the sole NameID in the
            // assertion. Its attributes are logged for tracing.
            if(nameIds.getLength() == 1)
            {
                String namedItems = "";
                if(attributes != null && attributes.getLength() > 0)
                {
                    for(int id = 0; id < attributes.getLength(); id++)
                    {
                        Node nodeItem = attributes.item(id);
                        namedItems = namedItems + " & " + nodeItem.getNodeName() + "=" + nodeItem.getNodeValue();
                    }
                }
                logger.log(Level.INFO,"Returning user without Format ::: " + namedItems);
                return nameIdNode.getTextContent();
            }
            else
            {
                return null;
            }
        }
        // Format values are compared case-insensitively with the configured identifier's format.
        if( formatItem.getNodeValue().equalsIgnoreCase(identifier.getFormat()) )
        {
            return nameIdNode.getTextContent();
        }
        else if( (identifier == NameIdentifier.EMAIL_ADDRESS) && formatItem.getNodeValue().equalsIgnoreCase(NameIdentifier.EMAIL.getFormat()) )
        {
            return nameIdNode.getTextContent();
        }
        return null;
    }

    /**
     * Signs the samlString, placing the signature before the given location tag.
     */

    public static String signSAMLString(String samlString, PrivateKey privKey, PublicKey pubKey, String locationTagName) throws TransformerException
    {
        Document document = getAsDocument(samlString);
        if(locationTagName == null)
        {
            // With no tag name given, the signature is placed before the first element literally
            // named "saml:Issuer"; getElementsByTagName matches the qualified name, prefix
            // included.
            locationTagName = "saml:Issuer"; //No i18n
        }
        NodeList insertLocations = document.getElementsByTagName(locationTagName);
        if(insertLocations == null || insertLocations.getLength() == 0)
        {
            return null;
        }
        // The location node must be a direct child of the document element, because the signature
        // is inserted into that element before it. A deeper node makes signing fail and null is
        // returned.
        document = signSAMLDocument(document, privKey, pubKey, insertLocations.item(0));
        if(document == null)
        {
            return null;
        }
        // A default Transformer serialises the signed DOM, so the output also carries an XML
        // declaration.
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer trans = tf.newTransformer();
        StringWriter writer = new StringWriter();
        trans.transform(new DOMSource(document), new StreamResult(writer));
        String returnStr = writer.toString();
        return returnStr;
    }       
    
    /**
     * Signs the given SAML document with an enveloped signature.
     * @return the signed Document, or null if signing failed
     */

    public static Document signSAMLDocument( Document root, PrivateKey privKey, PublicKey pubKey, Node signNatureInsertLocation )
    {
        try
        {
            XMLSignatureFactory fac             = XMLSignatureFactory.getInstance( "DOM", new XMLDSigRI() ); //No i18n
            // The enveloped transform removes the signature from its own digest input. The empty
            // reference URI means the whole document is signed.
            List<Transform> et                      = Collections.singletonList( fac.newTransform( Transform.ENVELOPED, ( TransformParameterSpec ) null ) );
            // SHA-1 is the digest; the signature method below is picked separately from the key
            // type.
            Reference ref                       = fac.newReference( "", fac.newDigestMethod( "http://www.w3.org/2000/09/xmldsig#sha1", null ), et, null, null );
            // Inclusive canonicalization with comments, so comments are part of the signed
            // content.
            CanonicalizationMethod cm           = fac.newCanonicalizationMethod( "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", ( C14NMethodParameterSpec ) null );
            SignatureMethod sm                  = null;
            // The signature algorithm follows the public key type: DSA gives dsa-sha1, RSA gives
            // rsa-sha1. Any other key type logs a warning and returns null without signing.
            if ( pubKey instanceof DSAPublicKey ) {
            	sm = fac.newSignatureMethod( "http://www.w3.org/2000/09/xmldsig#dsa-sha1", null ); 
            }
            else if ( pubKey instanceof RSAPublicKey ) {
            	sm = fac.newSignatureMethod( "http://www.w3.org/2000/09/xmldsig#rsa-sha1", null ); 
            }
            else {
            	logger.log( Level.WARNING, "Key not supported {0}", pubKey );
                return null;
            }
            SignedInfo signedInfo               = fac.newSignedInfo( cm, sm, Collections.singletonList( ref ) );
            KeyInfoFactory keyInfoFac           = fac.getKeyInfoFactory();
            // KeyInfo carries the raw public key value rather than a certificate.
            KeyValue kvp                        = keyInfoFac.newKeyValue( pubKey );
            KeyInfo keyInfo                     = keyInfoFac.newKeyInfo( Collections.singletonList( kvp ) );
            // The signature is added under the document element, at the end unless an insert
            // location is set below.
            DOMSignContext dsc                  = new DOMSignContext(privKey, root.getDocumentElement());
            if(signNatureInsertLocation != null)
            {
                dsc.setNextSibling( signNatureInsertLocation );
            }
            XMLSignature signature = fac.newXMLSignature( signedInfo, keyInfo );
            // Signing mutates the given document in place; the returned root is the same object
            // that was passed in.
            signature.sign( dsc );
            return root;
        }
        catch ( Exception e )
        {
            logger.log(Level.SEVERE,"Exception while Signing an SAML Document {0}",e.getMessage()); //No i18n
            logger.log(Level.SEVERE,null,e);
            return null;
        }
    }

    /**
     * Validate the Audience Restrictions given in the Assertion against the request URL.
     *
     * @return true if there are no audience restrictions or any of them matches the request URL.
     */
    public static boolean validateAudienceRestrictions(Element assertion, SecurityRequestWrapper request)
    {
        // Only the first AudienceRestriction is checked, and an assertion without one passes.
        NodeList audienceRestriction = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AudienceRestriction"); //No i18n
        if(audienceRestriction == null || audienceRestriction.getLength() == 0)
        {
            return true;
        }
        // getRequestURL holds scheme, host and path but no query string, so audiences are compared
        // against that form.
        String requestURI = request.getRequestURL().toString();
        Node aRs = audienceRestriction.item(0);
        NodeList audiences = aRs.getChildNodes();
        for(int i = 0; i < audiences.getLength(); i++)
        {
            Node audience = audiences.item(i);
            if(audience != null && "Audience".equalsIgnoreCase(audience.getNodeName()) && audience.getTextContent() != null) //No i18n
            {
                // Audience text is trimmed and compared case-insensitively; one match is enough
                // for true, and no match gives false.
                String audienceURI = audience.getTextContent().trim();
                if(requestURI.equalsIgnoreCase(audienceURI))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Validates the destination in SAML Response
     */
    public static boolean validateDestination(Document samlDocument, SecurityRequestWrapper request)
    {
        NodeList responseEles = samlDocument.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:protocol", "Response" ); //No i18n
        if( responseEles == null || responseEles.getLength() == 0 )
        {
            // A document with no protocol Response element fails the destination check.
            return false;
        }
        NamedNodeMap attributes = responseEles.item( 0 ).getAttributes();
        if( attributes == null )
        {
            return false;
        }
        Node destinationItem = attributes.getNamedItem( "Destination" ); //No i18n
        if( destinationItem == null )
        {
            // A Response without a Destination attribute is accepted.
            return true;
        }
        String requestURL = request.getRequestURL().toString(); 
        if(destinationItem.getNodeValue()!=null){
        	String destinationURL = destinationItem.getNodeValue();
        	// Old-style destinations are rewritten to the current path before comparing. Example:
        	// .../samlresponse/example.com/hr, with example.com resolving to 456, becomes
        	// .../signin/samlsp/456/hr. If the org lookup throws, null comes back and the
        	// comparison fails.
        	destinationURL = changeToNewURL(destinationURL);
        	if( !requestURL.equalsIgnoreCase(destinationURL )){
        		logger.log(Level.INFO,"Expected Destination ::: {0},  Received Destination ::: {1}",new Object[]{requestURL,destinationURL});
        		return false;
        	}
        	return true;
        }
        // Reached only when the Destination attribute exists but its node value is null.
        logger.log(Level.INFO,"Expected Destination ::: {0},  Received Destination ::: {1}",new Object[]{requestURL,destinationItem.getNodeValue()});
        return false;
    }
    
    /**
     * Validates the recipient in SAML Subject confirmation
     */
    public static boolean validateSubjectConfirmation(Element assertion, SecurityRequestWrapper request)
    {
        NodeList subjectConfirmationData = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "SubjectConfirmationData"); //No i18n
        // Unlike the other checks, a missing SubjectConfirmationData rejects the assertion; only
        // the first one is examined.
        if(subjectConfirmationData.getLength() == 0)
        {
            logger.log(Level.INFO,"Invalid recipient specified");
            return false;
        }
        Node element = subjectConfirmationData.item(0);
        NamedNodeMap attributes = element.getAttributes();
        Node recipient = attributes.getNamedItem("Recipient"); //No i18n
        if(recipient == null)
        {
            // SubjectConfirmationData without Recipient is accepted.
            return true;
        }
        String requestURL = request.getRequestURL().toString();
        if(recipient.getNodeValue()!=null){
        	String recipientURL = recipient.getNodeValue().trim(); 
        	// The Recipient is trimmed, rewritten from an old /samlresponse/ form through
        	// changeToNewURL, and compared case-insensitively with the request URL.
        	recipientURL = changeToNewURL(recipientURL);
        	if( !requestURL.equalsIgnoreCase(recipientURL)) { 
        		logger.log(Level.INFO,"Invalid recipient specified  Received recipient ::: {0}, expected recipient ::: {1}",new Object[]{recipientURL,requestURL});
        		return false; 
        	}
        	return true;
        } 
    	logger.log(Level.INFO,"Invalid recipient specified  Received recipient ::: {0}, expected recipient ::: {1}",new Object[]{recipient.getNodeValue(),requestURL});
        return false;
    }

    /**
     * General utility method to escape special characters in XML entities.
     */
    public static String xmlEncode( String value )
    {
        // "&" is escaped first. Escaping it later would turn the entities produced by the other
        // replacements into "&amp;lt;" and the like.
        value = value.replaceAll( "&", "&amp;" ); //No i18n
        // Example after all steps: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. None of the
        // replaced characters or replacement texts are special in replaceAll, so each is handled
        // literally.
        value = value.replaceAll( "\"", "&quot;" ); //No i18n
        value = value.replaceAll( "'", "&apos;" ); //No i18n
        value = value.replaceAll( "<", "&lt;" ); //No i18n
        value = value.replaceAll( ">", "&gt;" ); //No i18n
        return value;
    }

    public static String inflate( byte[] b ) throws IOException, DataFormatException
    {
        // Reverses the deflate step of encodeSAMLRequest; callers pass the Base64-decoded bytes.
        return CodecUtil.inflate(b);
    }

    public static String getProvider() {
        // The configured provider name is written as ProviderName in AuthnRequest and
        // ArtifactResolve, with a built-in default when unset.
        String provider = AccountsConfiguration.getConfiguration( "saml.provider.name", "ExampleCorp" ); //No i18n
        return provider;
    }

    public static String getIssuerDomain() {
        // The configured issuer domain serves as the fallback Issuer and entityID wherever an auth
        // domain has no valid issuer of its own.
        String issuerDomain = AccountsConfiguration.getConfiguration( "saml.issuer.domain", "examplecorp.example" ); //No i18n
        return issuerDomain;
    }

    public static JSONObject getAttributeValues( Element assertion )
    {
        // Builds a JSON object keyed by each Attribute's Name, trimmed and lower-cased, whose
        // values are arrays of the attribute's value texts. getUserNamesFromSAML lower-cases
        // configured names to match these keys; null when the assertion has no Attribute.
        NodeList nameIds = assertion.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:assertion", "Attribute" ); //No i18n
        if( nameIds == null || nameIds.getLength() == 0 )
        {
            return null;
        }
        JSONObject jsonAttr = new JSONObject();
        for( int j = 0; j < nameIds.getLength(); j++ )
        {
            Node element = nameIds.item( j );
            NamedNodeMap attributes = element.getAttributes();
            Node attributeName = attributes.getNamedItem( "Name" ); //No i18n
            NodeList attributesChildNodes = element.getChildNodes();
            Node attributeValue = null;
            JSONArray attrValueArray = new JSONArray();
            for( int i = 0; i < attributesChildNodes.getLength(); i++ )
            {
                // Each child's first child holds the value text. Whitespace text nodes between
                // AttributeValue elements have no child and are skipped, as are blank values.
                attributeValue = attributesChildNodes.item( i ).getFirstChild();
                if( attributeValue != null && IAMUtil.isValid( attributeValue.getNodeValue() ) )
                {
                    attrValueArray.put( attributeValue.getNodeValue() );
                }
            }
            if( ! attrValueArray.isEmpty() )
            {
                // Attributes without any usable value are left out. When two Attributes share a
                // name after lower-casing, the later one replaces the earlier.
                jsonAttr.put( attributeName.getNodeValue().trim().toLowerCase() , attrValueArray );
            }
        }
        return jsonAttr;
    }

    public static String[] getUserDetails(String zaid, String authdomain, String loginID, JSONObject samlRespAttrs, String jitAttrsStr) throws IAMException{
    	String[] userName = getUserNamesFromSAML(zaid, authdomain, samlRespAttrs, jitAttrsStr);
    	String firstName = userName[0];
    	String lastName = userName[1];
    	String displayName = userName[2];
        if(!IAMUtil.isValid(firstName))
        { 
            firstName = getUserNameFromEmail(loginID);
        	displayName = IAMUtil.isValid(displayName) ? displayName : firstName;
        	lastName = IAMUtil.isValid(lastName) ? lastName : "";
        }
        return new String[] { firstName, lastName, displayName };
    }

    @Deprecated
    public static HashMap<String, String> getAttributeValues( Element assertion, Saml saml ) throws IAMException
    {
        // Maps attributes to first_name, last_name and display_name by matching their Names
        // case-insensitively against the auth domain's JIT configuration. Returns null when there
        // are no attributes, no Saml, or no JIT JSON.
        HashMap<String,String> map = new HashMap<>();
        NodeList nameIds = assertion.getElementsByTagNameNS( "urn:oasis:names:tc:SAML:2.0:assertion", "Attribute" ); //No i18n
        if( nameIds == null || nameIds.getLength() == 0 )
        {
            return null;
        }
        if( saml == null )
        {
            return null;
        }
        JSONObject jitAttributes = Util.convertToJson( saml.getJitAttributes() );
        if( jitAttributes == null )
        {
            return null;
        }
        for( int j = 0; j < nameIds.getLength(); j++ )
        {
            Node element = nameIds.item( j );
            NamedNodeMap attributes = element.getAttributes();
            Node attributeName = attributes.getNamedItem( "Name" ); //No i18n
            NodeList attributeValue = element.getChildNodes();
            if( attributeName.getNodeValue().trim().equalsIgnoreCase( jitAttributes.optString( "first_name" ) ) ) //No i18n
            {
                // Takes the text under the attribute's first child node; any further values of the
                // same attribute are ignored.
                map.put( "first_name", attributeValue.item( 0 ).getFirstChild().getNodeValue() ); //No i18n
            }
            else if( attributeName.getNodeValue().trim().equalsIgnoreCase( jitAttributes.optString( "last_name" ) ) ) //No i18n
            {
                map.put( "last_name", attributeValue.item( 0 ).getFirstChild().getNodeValue() ); //No i18n
            }
            else if( attributeName.getNodeValue().trim().equalsIgnoreCase( jitAttributes.optString( "display_name" ) ) ) //No i18n
            {
                map.put( "display_name", attributeValue.item( 0 ).getFirstChild().getNodeValue() ); //No i18n
            }
        }
        return map;
    }

    public static String getSamlSpMetadataAuthdomain( String zaid, String url,Saml saml) throws IAMException,XMLStreamException
    {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        try
        {
            writer = factory.createXMLStreamWriter( baos );
            writer.writeStartElement( "md", "EntityDescriptor", "urn:oasis:names:tc:SAML:2.0:metadata" );
            writer.writeNamespace( "md", "urn:oasis:names:tc:SAML:2.0:metadata" );

            // The auth domain issuer, or the global issuer domain, becomes the SP entityID; it
            // should match the Issuer sent in requests.
            writer.writeAttribute( "entityID", saml != null && Util.isValid(saml.getIssuer()) ? saml.getIssuer() : getIssuerDomain());
            writer.writeStartElement( "md", "SPSSODescriptor", "urn:oasis:names:tc:SAML:2.0:metadata" );
            // Requests are advertised as unsigned while assertions are required to be signed,
            // matching verifySAMLSignatureAndFetchAssertion, which needs a valid signature.
            writer.writeAttribute( "AuthnRequestsSigned", "false" );
            writer.writeAttribute( "WantAssertionsSigned", "true" );
            writer.writeAttribute( "protocolSupportEnumeration", "urn:oasis:names:tc:SAML:2.0:protocol" );
            
            String cert = null;
            if(saml != null && IAMUtil.isValid(cert = saml.getSpCertificate()))
            {
            	String[] keyDescUseCases = new String[] {"signing","encryption"};
            	
            	// The PEM header and footer are stripped so only the Base64 body goes into
            	// X509Certificate. They are removed only in exactly this newline form; other line
            	// endings leave them in place.
            	cert = cert.replace("-----BEGIN CERTIFICATE-----\n", "");
            	cert = cert.replace("\n-----END CERTIFICATE-----", "");
            	
            	// One certificate is advertised for both signing and encryption. IdPs encrypting
            	// to it produce content that checkIfEncrypted decrypts with the matching SP
            	// private key.
            	for(String useCase :keyDescUseCases)
            	{
            		writer.writeStartElement( "md", "KeyDescriptor", "urn:oasis:names:tc:SAML:2.0:metadata" );
                    writer.writeAttribute( "use", useCase );
                    writer.writeStartElement( "ds", "KeyInfo", "http://www.w3.org/2000/09/xmldsig#" );
                    writer.writeNamespace( "ds", "http://www.w3.org/2000/09/xmldsig#" );
                    writer.writeStartElement( "ds", "X509Data", "http://www.w3.org/2000/09/xmldsig#" );
                    writer.writeStartElement( "ds", "X509Certificate", "http://www.w3.org/2000/09/xmldsig#" );
                    writer.writeCharacters( cert );
                    writer.writeEndElement(); //ds:X509Certificate
                    writer.writeEndElement(); //ds:X509Data
                    writer.writeEndElement(); //ds:KeyInfo
                    writer.writeEndElement(); //md:KeyDescriptor
            	}
            }
            writer.writeStartElement( "md", "SingleLogoutService", "urn:oasis:names:tc:SAML:2.0:metadata" );
            writer.writeAttribute( "Binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST" );
            // The logout endpoint is <url>/logout/samlsp/<zaid>, with an optional auth domain
            // suffix decided below.
            StringBuilder locationBuilder = new StringBuilder( url ).append( "/logout/samlsp/" ).append(zaid);
            // With the routing policy flow on, the suffix is skipped for the default policy ID;
            // otherwise it is skipped for the domain name "saml". Example: domain "hr" gives
            // .../logout/samlsp/42/hr either way.
            if( "true".equals( AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue() ) ) 
            {
            	if( saml != null && !saml.getParent().getDomainName().equals( ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId() ) )
            	{
            		locationBuilder.append( "/" ).append(saml.getParent().getDomainName());
                }
            }
            else if( saml != null && !saml.getParent().getDomainName().equals( "saml" ) )
            {
            	locationBuilder.append( "/" ).append(saml.getParent().getDomainName());
            }
            writer.writeAttribute( "Location", locationBuilder.toString());
            writer.writeEndElement(); // md:SingleLogoutService
            writer.writeStartElement( "md", "NameIDFormat", "urn:oasis:names:tc:SAML:2.0:metadata" );
            // With no Saml config, the email-address format is advertised.
            String nameIdFormat = saml != null ? NameIdentifier.getNameIdentifier(saml.getNameIdentifier()).getFormat() :  "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
            writer.writeCharacters( nameIdFormat );
            writer.writeEndElement(); // md:NameIDFormat
            
            writer.writeStartElement( "md", "AssertionConsumerService", "urn:oasis:names:tc:SAML:2.0:metadata" );
            writer.writeAttribute( "Binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST" );
            // The ACS path follows the same suffix rules as the logout endpoint and must match
            // what getSAMLAuthRequest sends as AssertionConsumerServiceURL.
            StringBuilder acsUrlBuilder = new StringBuilder( url ).append( "/signin/samlsp/" ).append(zaid);
            if( "true".equals( AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue() ) ) 
            {
            	if( saml != null && !saml.getParent().getDomainName().equals( ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId() ) )
            	{
            		acsUrlBuilder.append( "/" ).append(saml.getParent().getDomainName());
                }
            }
            else if( saml != null && !saml.getParent().getDomainName().equals( "saml" ) )
            {
            	acsUrlBuilder.append( "/" ).append(saml.getParent().getDomainName());
            }
            writer.writeAttribute( "Location", acsUrlBuilder.toString() );
            writer.writeAttribute( "index", "0" );
            writer.writeAttribute( "isDefault", "true" );
            writer.writeEndElement(); // md:AssertionConsumerService
            
            // The same location is also advertised for the Artifact binding at index 1, while POST
            // stays the default at index 0.
            writer.writeStartElement( "md", "AssertionConsumerService", "urn:oasis:names:tc:SAML:2.0:metadata" );
            writer.writeAttribute( "Binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact" );
            writer.writeAttribute( "Location", acsUrlBuilder.toString() );
            writer.writeAttribute( "index", "1" );
            writer.writeEndElement(); // md:AssertionConsumerService
       
            writer.writeEndElement(); // md:SPSSODescriptor
            writer.writeEndElement(); // md:EntityDescriptor
        }
        finally
        {
            if( writer != null )
            {
                try
                {
                    writer.flush();
                    writer.close();
                }
                catch (XMLStreamException e)
                {
                    logger.log(Level.SEVERE, "XML Stream exception in metadata", e);
                }
            }

            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML Metadata ", e);
            }
        }
        return baos.toString();
    }
    
    public static String getSAMLLogoutRequest( String ZUID, Saml saml, String loginId, String sessionId ) throws Exception {
        ByteArrayOutputStream logoutRequest = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        try{
        	writer = factory.createXMLStreamWriter( logoutRequest );
        	
        	writer.writeStartElement( "samlp", "LogoutRequest", "urn:oasis:names:tc:SAML:2.0:protocol" );
        	writer.writeNamespace( "samlp", "urn:oasis:names:tc:SAML:2.0:protocol" );
        	writer.writeNamespace( "saml", "urn:oasis:names:tc:SAML:2.0:assertion" );
        	
        	// The ID is the 40-character random ID, then "-" and the ZUID, so it is unique per
        	// request and names the user.
        	writer.writeAttribute( "ID", generateRequestId() + "-" + ZUID );
        	writer.writeAttribute( "Version", "2.0" );
	        writer.writeAttribute( "IssueInstant", getIssueInstant() );
            // Sent to the auth domain's configured logout URL.
            writer.writeAttribute( "Destination", saml.getSamlLogoutUrl() );
            
            writer.writeStartElement( "saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion" );	            
            writer.writeCharacters( (Util.isValid( saml.getIssuer() ) ? saml.getIssuer() : getIssuerDomain()) );
        	writer.writeEndElement(); // saml:Issuer
        	
        	writer.writeStartElement( "saml", "NameID", "urn:oasis:names:tc:SAML:2.0:assertion" );
	        // The NameID format follows the auth domain's configured identifier, and loginId is
	        // written as its text.
	        writer.writeAttribute( "Format", NameIdentifier.getNameIdentifier(saml.getNameIdentifier()).getFormat() );
        	writer.writeCharacters( loginId );
        	writer.writeEndElement(); // saml:NameID
        	
        	// SessionIndex is written only when a valid session ID is given.
        	if( IAMUtil.isValid( sessionId ) )
        	{
	        	writer.writeStartElement( "samlp", "SessionIndex", "saml" );
	        	writer.writeCharacters( sessionId );
	        	writer.writeEndElement(); // samlp:SessionIndex
        	}
        	
        	writer.writeEndElement(); // samlp:LogoutRequest
        		 
        } finally{
        	if( writer != null ){
        		try{
        			writer.flush();
        			writer.close();
        		}catch( XMLStreamException e ){
        			logger.log( Level.SEVERE, "XML Stream exception in SAML logout", e );
        		}
        	}
        	
        	try{
        		logoutRequest.close();
        	}catch( IOException e ){
        		logger.log( Level.SEVERE, "IO Exception occured while constructing the SAML logout ", e );
        	}
        }             
        return logoutRequest.toString();
    }
    
    public static String getSAMLLogutResponse(Saml saml, String requestId, String status )
        throws Exception
    {
        ByteArrayOutputStream logoutResponse = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        try{
        	writer = factory.createXMLStreamWriter( logoutResponse );
        	
        	writer.writeStartElement( "samlp", "LogoutResponse", "urn:oasis:names:tc:SAML:2.0:protocol" );
        	writer.writeNamespace( "samlp", "urn:oasis:names:tc:SAML:2.0:protocol" );
        	writer.writeNamespace( "saml", "urn:oasis:names:tc:SAML:2.0:assertion" );
        	
        	// Each response gets a fresh random ID.
        	writer.writeAttribute( "ID", generateRequestId() );
        	writer.writeAttribute( "Version", "2.0" );
	        writer.writeAttribute( "IssueInstant", getIssueInstant() );
            writer.writeAttribute( "Destination", saml.getSamlLogoutUrl() );
            // InResponseTo ties this response to the received LogoutRequest; see
            // getLogoutRequestId.
            writer.writeAttribute( "InResponseTo", requestId );
            
            writer.writeStartElement( "saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion" );	            
            writer.writeCharacters( (Util.isValid( saml.getIssuer() ) ? saml.getIssuer() : getIssuerDomain()) );
        	writer.writeEndElement(); // saml:Issuer
        	
        	writer.writeStartElement( "samlp", "Status", "urn:oasis:names:tc:SAML:2.0:protocol" );
        	writer.writeStartElement( "samlp", "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol" );
        	// The caller's status URI is written verbatim as the StatusCode value, with no check
        	// on it here.
        	writer.writeAttribute( "Value", status );
        	writer.writeEndElement(); // samlp:StatusCode
        	writer.writeEndElement(); // samlp:Status
        	
        	writer.writeEndElement(); // samlp:LogoutResponse
        } finally{
        	if( writer != null ){
        		try{
        			writer.flush();
        			writer.close();
        		}catch( XMLStreamException e ){
        			logger.log( Level.SEVERE, "XML Stream exception in SAML logout", e );
        		}
        	}
        	
        	try{
        		logoutResponse.close();
        	}catch( IOException e ){
        		logger.log( Level.SEVERE, "IO Exception occured while constructing the SAML logout ", e );
        	}
        }
        return logoutResponse.toString();
    }

    /**
     * Get the LogoutRequest/Response xml.
     * @throws XMLStreamException
     */
    @Deprecated
    public static String getSamlLogoutXML( String emailAddress, String destination, String status, String issuer, String sessionId ) throws XMLStreamException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter writer = null;
        // A valid status means a LogoutResponse is written; without one the method writes a
        // LogoutRequest.
        String res = IAMUtil.isValid( status ) ? "LogoutResponse" : "LogoutRequest";
        try{
        	writer = factory.createXMLStreamWriter( baos );
        	
        	writer.writeStartElement( "samlp", res, "urn:oasis:names:tc:SAML:2.0:protocol" );
        	writer.writeNamespace( "samlp", "urn:oasis:names:tc:SAML:2.0:protocol" );
        	writer.writeNamespace( "saml", "urn:oasis:names:tc:SAML:2.0:assertion" );
        	
        	writer.writeAttribute( "ID", generateRequestId() );
        	writer.writeAttribute( "Version", "2.0" );
	        writer.writeAttribute( "IssueInstant", getIssueInstant() );
            writer.writeAttribute( "Destination", destination );
            
            writer.writeStartElement( "saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion" );	            
            writer.writeCharacters( (Util.isValid( issuer ) ? issuer : getIssuerDomain()) );
        	writer.writeEndElement(); // saml:Issuer
        	
        	// Requests carry the email NameID and an optional SessionIndex; responses carry only
        	// the Status block.
        	if( "LogoutRequest".equals( res ) ) {
	        	writer.writeStartElement( "saml", "NameID", "urn:oasis:names:tc:SAML:2.0:assertion" );
		        writer.writeAttribute( "Format", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress" );
		        writer.writeCharacters( emailAddress );
		        writer.writeEndElement(); // saml:NameID
		        if( IAMUtil.isValid( sessionId ) ) {
		        	writer.writeStartElement( "samlp", "SessionIndex", "saml" );
		        	writer.writeCharacters( sessionId );
		        	writer.writeEndElement(); // samlp:SessionIndex
		        }
        	}
        	else {
        		writer.writeStartElement( "samlp", "Status", "urn:oasis:names:tc:SAML:2.0:protocol" );
        		writer.writeStartElement( "samlp", "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol" );
        		writer.writeAttribute( "Value", status );
        		writer.writeEndElement(); // samlp:StatusCode
        		writer.writeEndElement(); // samlp:Status
        	}
        	
        	writer.writeEndElement(); // samlp:LogoutRequest or samlp:LogoutResponse
        } finally{
        	if( writer != null ){
        		try{
        			writer.flush();
        			writer.close();
        		}catch( XMLStreamException e ){
        			logger.log( Level.SEVERE, "XML Stream exception in SAML logout", e );
        		}
        	}
        	
        	try{
        		baos.close();
        	}catch( IOException e ){
        		logger.log( Level.SEVERE, "IO Exception occured while constructing the SAML logout ", e );
        	}
        }
        return baos.toString();
    }

    public static String getSAMLService( String servicename )
    {
        // Returns the service's display name, or null when the service name is unknown.
        Service service = Util.SERVICEAPI.getService( servicename );
        if( service != null )
        {
            return service.getDisplayName();
        }
        return null;
    }
    
    @Deprecated
    public static void setSamlErrorMessage(String msg, HttpServletRequest request, HttpServletResponse res) throws ServletException, IOException {
    	 // include rather than forward, so the caller still owns the response after the error page
    	 // is rendered.
    	 request.setAttribute( "ERROR_MESSAGE", msg );
         request.getRequestDispatcher( "/ui/unauth/samlerror.jsp" ).include( request, res );
    }

    public static long getZoid( String orgDomain ) throws IAMException
    {
        // A numeric argument is returned as the org ID directly. A -1 from Util.getLong means the
        // text is a domain name to look up, and -1 comes back when no such domain exists. Example:
        // "example.com" resolves to that domain's ZOID.
        Long orgId = Util.getLong( orgDomain );
        if( orgId.longValue() == -1 )
        {
            OrgDomain domain = Util.ORGAPI.getOrgDomain( orgDomain );
            if( domain == null ) {
                return -1;
            }
            return domain.getZOID();
        }
        return orgId;
    }

    public static void addJitUserToOrg(String ZOID, boolean isClient, String fullName, String displayName, String loginID, User adminDetails, boolean isDomainConfirmed) throws IAMException {
    	HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
    	// The user's IP is recorded only when it is a public address; private or missing addresses
    	// become "".
    	String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
    	remoteIPAddress = (remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress)) ? remoteIPAddress : "";
    	Service currentService = Util.getCurrentService();
	    // The referrer is the current service's web domain, or the IAM URL's domain when no
	    // service is set.
	    String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());
	    String userAgent = currentRequest != null ? currentRequest.getHeader("User-Agent") : null;
    	String country = null;
    	String language = null;
    	String timezone = null;
    	// Country, language and time zone are copied from the admin's profile when one is given,
    	// otherwise they stay null.
    	if(adminDetails != null) {
    	country = adminDetails.getCountry();
    	language = adminDetails.getLanguage();
    	timezone = adminDetails.getTimezone();
    	}
    	String userEmailAddress = null;
    	String screenName = null;
    	
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy( AccountsUtil.getLong( ZOID ) );
    	// The login ID becomes the screen name when the org policy asks for that or when it is not
    	// a valid email; otherwise it is stored as the email. The && binds first, so a non-email
    	// ID takes the screen-name path whatever the policy.
    	if (policy != null && policy.isAddLoginIDInScreenName() || !IAMUtil.isValidEmailId(loginID)) {
    		screenName = loginID;
		} else {
			userEmailAddress = loginID;
		}
    	
    	// Regular org users are created through the user API with SAML as identity provider;
    	// client portal users go through the client portal API.
    	if( !isClient ) {
    		new UserAPIRestProtoImpl().addUser1( userEmailAddress, screenName, null, null, IAMUtil.getLong( ZOID ), null , fullName, displayName, country, language, timezone, remoteIPAddress, referrer, userAgent, false, null, false, false, -1, isDomainConfirmed, AccountsConstants.IdentityProvider.SAML.dbValue());
    	}
    	else {
    		new ClientPortalAPIRestProtoImpl().addUser( ZOID, userEmailAddress, screenName, null, fullName, null, displayName, country, language, timezone, remoteIPAddress, referrer, userAgent, false);
    	}
    }

    private static String changeToNewURL(String url) {
    	// Only old-style /samlresponse/ URLs change; anything else is returned unchanged.
    	if(url.contains("/samlresponse/")){
    		String[] destination = url.split("/samlresponse/");
    		String orgDomain = null;
    		if(destination.length > 1){
    			// The org domain is the path segment right after /samlresponse/, cut at the next
    			// "/" when an auth domain suffix follows.
    			if(destination[1].contains("/")){
    				orgDomain = destination[1].split("/")[0];
    			}else{
    				orgDomain = destination[1];
    			}

    		}  
    		try{
    			String zoid = String.valueOf(getZoid(orgDomain));
    			if(!orgDomain.equals(zoid)){
    				// Every occurrence of the domain text is replaced by the ZOID, treated as a
    				// regular expression. An unknown domain is replaced by "-1", because getZoid
    				// returns -1 for it.
    				url = url.replaceAll(orgDomain,zoid);
    			}
    		}catch(IAMException e ){    
    			logger.log(Level.INFO,"Error Occured while Changing new URL", e );
    			// A lookup exception yields null, which the destination and recipient checks treat
    			// as a mismatch.
    			return null;
    		}
    		// Finally the path is mapped to the current ACS form, e.g. .../samlresponse/456/hr
    		// becomes .../signin/samlsp/456/hr.
    		url = url.replaceAll("/samlresponse/", "/signin/samlsp/");
    	}
    	return url;
	}

	public static Map<String,Object> converToTemplateMap(String logoutURL, String action, String logoutXML, String relayState) {
    	// The logout XML is Base64-encoded from its default-charset bytes without deflate, for a
    	// form-post template.
    	logoutXML = IAMUtil.BASE64_ENCODE(logoutXML.getBytes());
    	Map<String,Object> tagMap = new HashMap<>();
    	tagMap.put("ACTION", action);
    	tagMap.put("LOGOUT_URL", logoutURL);
    	tagMap.put("SAML_MSG", logoutXML);
    	tagMap.put("RELAY_STATE_URL", relayState);

    	return tagMap;
	}
    
    /**
	 * Builds the query string of custom request parameters configured for the SAML auth domain.
	 * @throws IAMException 
	 */
	public static StringBuilder getCustomParams(Saml saml, RequestParameter.RequestType requestType, User user, String loginId) throws IAMException {
		List<RequestParameter> params = null;
		// With the routing policy flow, parameters come from the routing policy API; otherwise
		// from the older SAMLParams resource, already filtered by request type and converted to
		// RequestParameter.
		if( "true".equals( AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue() ) ) {
			params = Util.routingPolicyAPI.getAllRequestParameter( saml.getParent().getZaid(), AccountsConstants.SignInPrimaryModes.SAML, saml.getParent().getDomainName() );
		}
		else {
			Saml.SAMLParams[] oldParams = (Saml.SAMLParams[]) RestProtoUtil.GETS ( Accounts.getSAMLParamsURI( saml.getParent().getZaid() , saml.getParent().getDomainName() , 0 ).getQueryString().setCriteria( new Criteria ( Accounts.RESOURCE.SAMLPARAMS.REQUEST_TYPE , Integer.valueOf( requestType.getValue() ) ) ).build() );
			if( oldParams != null ) {
				params = new ArrayList<>( oldParams.length );
				for ( Saml.SAMLParams samlParams : oldParams ) {
					params.add( new RequestParameter( requestType, samlParams.getParamName(), samlParams.getParamValue() ) );
				}
			}
		}
        StringBuilder builder = null;
        if ( params != null ) {
        	for ( RequestParameter param : params ) {
    			// Entries of another request type are skipped, since the routing policy API
    			// returns all types.
    			if( requestType != param.getRequestType() ) {
    				continue;
    			}
    			String paramValue = param.getParamValue();
    			// Placeholder values are substituted: ZLOGINID becomes the login ID and ZEMAIL the
    			// user's contact email, null without a user. Other placeholders keep their literal
    			// value.
    			RequestParameter.DynamicParamValue dynamicParam = RequestParameter.DynamicParamValue.getDynamicParamValue( paramValue );
    			if ( dynamicParam != null ) {
    				switch ( dynamicParam ) {
					case ZLOGINID:
						paramValue = loginId ;
						break;
						
					case ZEMAIL:
						paramValue = user != null ? user.getContactEmail() : null;
						break;
						
					default:
						break;
					}
    			}
    			// Parameters whose value resolved to null are dropped.
    			if ( paramValue == null ) {
    				continue;
    			}
    			if ( builder == null ) {
                    builder = new StringBuilder();
                }
                else {
                    builder.append( "&" ); //No i18n
                }
                if ( Util.isValid( param.getParamName() )  && Util.isValid( paramValue ) ) {
                    // Values are URL-encoded and names are appended as stored. The builder stays
                    // null when no parameter got this far.
                    builder.append( param.getParamName() ).append( "=" ).append( Util.encode( paramValue ) ); //No i18n
                }
            }
        }

		return builder;
	}

	/**
	 * The relay state of a request that carries no digest (its slot stays empty).
	 */
	public static String getRelayState( HttpServletRequest request, boolean encryptionRequired ) throws Exception {
		// Same layout as the three-argument form, with the digest slot left empty.
		return getRelayState( request, encryptionRequired, null );
	}

	public static String getRelayState( HttpServletRequest request, boolean encryptionRequired, String digest ) throws Exception {
		String serviceName = DataHandler.getInstance().getServiceName( request );
		String serviceUrl = getServiceURL( request );
		String mdmToken = request.getParameter( "token" );
		String iam_ovtt = request.getParameter( "iam_ovtt" );
		String actionId = request.getParameter( "actionid" );
		String wmsSessionId = request.getParameter( "wms_sid" );
		boolean post = "true".equals( request.getParameter( "post" ) );
		String portal_id = request.getParameter( "portal_id" );
		String regionalDC = request.getParameter( "dc" );		

		// When encryption is required, the service URL is encrypted with the EAR secret label
		// before being embedded.
		if( encryptionRequired ) {
			serviceUrl = CryptoUtil.EAREncrypt( "accounts.ear.secret.label", serviceUrl, true );
		}
		
		// Layout: serviceUrl (plus __RAID__actionId), serviceName, token, post, iam_ovtt, wms_sid,
		// digest, portal_id and dc, joined by "__IAM__". Index 0 through 8 after getRelayStateData
		// splits it.
		String relayStateURL = ( IAMUtil.isValid( actionId ) ? serviceUrl + "__RAID__" + actionId : serviceUrl ) + "__IAM__" ;
		relayStateURL += serviceName + "__IAM__" + ( IAMUtil.isValid( mdmToken ) ? mdmToken : "" );
		relayStateURL += "__IAM__" + post;
		relayStateURL += "__IAM__"+ ( IAMUtil.isValid( iam_ovtt ) ? iam_ovtt : "" );
		relayStateURL += "__IAM__"+ ( IAMUtil.isValid( wmsSessionId ) ? wmsSessionId : "" );
		// A digest, when given, is EAR-encrypted into its slot; absent optional values leave their
		// slots empty so the positions stay fixed.
		relayStateURL += "__IAM__" + ( IAMUtil.isValid( digest ) ? CryptoUtil.EAREncrypt( "accounts.ear.secret.label", digest, false ) : "" );
		relayStateURL += "__IAM__" + ( IAMUtil.isValid( portal_id ) ? portal_id : "" );
		relayStateURL += "__IAM__" + ( IAMUtil.isValid( regionalDC ) ? regionalDC : "" );
		// The joined string is Base64-encoded from its default-charset bytes; getRelayStateData
		// decodes it again.
		relayStateURL = IAMUtil.BASE64_ENCODE( relayStateURL.getBytes() );
		return relayStateURL;
	}

	public static String getAssertionId(Element assertion) {
		// Null-safe: a missing assertion, or one without attributes or without ID, gives null.
		if( assertion == null ) {
			return null;
		}
		NamedNodeMap attributes = assertion.getAttributes();
		if(attributes == null || attributes.getLength() == 0){
			return null;
		}
		
		return (attributes.getNamedItem("ID") != null) ? attributes.getNamedItem("ID").getNodeValue() : null;
	}
	
	/**
	 * Validates the SAML response document, decrypting it first when it is encrypted and unsigned.
	 * @return null if the document is valid, and the failure StatusCode otherwise
	 * @throws Exception
	 */
	public static StatusCode validateSAMLDocument(Saml saml, Document samlDocument, SecurityRequestWrapper securityRequest)
			throws Exception 
	{
		if(samlDocument == null)
		{
			return StatusCode.INVALID_SAML_RESPONSE;
		}
		
		try 
		{
			if( samlDocument.getElementsByTagNameNS( "http://www.w3.org/2000/09/xmldsig#", "Signature" ) .getLength() == 0) {
				// No signature found outside, so decrypt the EncryptedData in place
				checkIfEncrypted( samlDocument, saml );
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "@@@Exception while decrypting Encrypted SAMLResponse ",e);
			return StatusCode.SAML_DECRYPTION_FAILED;
		}
		// The document is kept on the request as "saml_document" before the checks, so it is
		// available even when one fails.
		securityRequest.setAttribute( "saml_document", samlDocument );
		// The status check runs before the destination check, so an IdP error status is reported
		// even if the destination would also fail. Null means both passed.
		StatusCode statusCode = SAMLEngine.isLoginSuccess( samlDocument );
		if ( statusCode != null ) {
			return statusCode;
		}
		if( !SAMLEngine.validateDestination( samlDocument, securityRequest ) ) {
			return StatusCode.INVALID_SAML_DESTINATION_ATTRIBUTE;
		}
		return null ;
		
	}

	/**
	 * Validates the assertion and rejects assertions that were already used.
	 * @return null if the assertion is valid, and the failure StatusCode otherwise
	 * @throws Exception
	 */
	public static StatusCode validateSAMLAssertion( Element assertion, SecurityRequestWrapper securityRequest)
			throws Exception {
		
		String assertionId = SAMLEngine.getAssertionId( assertion );
		// An assertion without an ID cannot be tracked for replay and is reported as a signature
		// failure.
		if( !IAMUtil.isValid( assertionId ) ) {
			return StatusCode.SAML_SIGNATURE_FAILED;		
		}	
	
		// Conditions must run before the cache step, because validateConditions stores the
		// "notafter" value read below.
		if( !SAMLEngine.validateConditions( assertion ) ) {
			return StatusCode.SAML_CONDITIONS_FAILED;
		}
		if( !SAMLEngine.validateSubjectConfirmation( assertion, securityRequest ) ) {
			return StatusCode.INVALID_SAML_SUBJECT_CONFIRMATION;
		}
		
		// Replay check: any cache entry for this assertion ID means it was already used, reported
		// as SAML_ASSERTION_EXPIRED.
		String assertExpTime = Util.cacheInternalAPI.getCache( MemCacheConstants.getOptionalPool(), MemCacheConstants.getSSOUniqueIdKey( assertionId ) );
		if( IAMUtil.isValid( assertExpTime ) ) {
			logger.log( Level.INFO, "The SAML Assertion Id {0} already exist, its expiry time {1}", new Object[]{assertionId,assertExpTime} );
			return StatusCode.SAML_ASSERTION_EXPIRED;
		}
		Date notAfter = (Date) securityRequest.getAttribute( "notafter" );
		if( notAfter != null ) {
			long expTime = notAfter.getTime();
			// The entry stores the NotOnOrAfter time and expires then. Example: NotOnOrAfter five
			// minutes ahead gives a 300000 ms lifetime. With no NotOnOrAfter, no entry is written.
			Util.cacheInternalAPI.upsertWithExpiry( MemCacheConstants.getOptionalPool(), MemCacheConstants.getSSOUniqueIdKey( assertionId ), String.valueOf( expTime ), ( expTime - System.currentTimeMillis() ) );
		}
		
		return null;
	}

	public static String getServiceURL( HttpServletRequest request ) {
		// serviceurl is preferred, backtourl is the fallback, and the result is passed through
		// Util.getBackToURL together with the service name.
		String serviceurl = request.getParameter( "serviceurl" );
        serviceurl = serviceurl == null ? request.getParameter( "backtourl" ) : serviceurl; //No i18n
        String servicename = request.getParameter( "servicename" );
        serviceurl = Util.getBackToURL( servicename, serviceurl );
        return serviceurl;
	}
	
	/**
     * Get the ArtifactResolve request for the given artifact.
     * @throws javax.xml.stream.XMLStreamException
     */
    public static String getSAMLARSRequest( Saml saml, String artifact, String arsUrl ) throws XMLStreamException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLStreamWriter writer = null;
        try
        {
        	XMLOutputFactory factory = XMLOutputFactory.newInstance();
            writer = factory.createXMLStreamWriter( baos );

        	// The ArtifactResolve is wrapped in a SOAP envelope and body, as back-channel artifact
        	// resolution uses SOAP.
        	writer.writeStartElement( "SOAP-ENV", "Envelope", "http://schemas.xmlsoap.org/soap/envelope/" );
        	writer.writeNamespace( "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/" );
        	writer.writeStartElement( "SOAP-ENV", "Body", "http://schemas.xmlsoap.org/soap/envelope/" );
            
            writer.writeStartElement( "samlp", "ArtifactResolve", "urn:oasis:names:tc:SAML:2.0:protocol" );
            writer.writeNamespace( "samlp", "urn:oasis:names:tc:SAML:2.0:protocol" );
            // The ID is the fixed ARTIFACT value from SamlAuthType, not a random one.
            writer.writeAttribute( "ID", AccountsInternalConst.SamlAuthType.ARTIFACT.getID() );
            writer.writeAttribute( "Version", "2.0" );
            writer.writeAttribute( "IssueInstant", getIssueInstant() );
            writer.writeAttribute( "Destination", arsUrl );
            writer.writeAttribute( "ProviderName", getProvider() );
            
            writer.writeStartElement( "saml", "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion" );
            writer.writeNamespace( "saml", "urn:oasis:names:tc:SAML:2.0:assertion" );
            writer.writeCharacters( Util.isValid( saml.getIssuer() ) ? saml.getIssuer() : getIssuerDomain() );
            writer.writeEndElement(); // saml:Issuer

            writer.writeStartElement( "samlp", "Artifact", "urn:oasis:names:tc:SAML:2.0:protocol" );
            // The artifact received from the IdP is sent back verbatim for resolution.
            writer.writeCharacters( artifact );
            writer.writeEndElement(); // samlp:Artifact
            
            writer.writeEndElement(); // samlp:ArtifactResolve
            
            writer.writeEndElement(); // SOAP-ENV:Body
            writer.writeEndElement(); // SOAP-ENV:Envelope

        }
        finally
        {
            if( writer != null )
            {
                try
                {
                    writer.flush();
                    writer.close();
                }
                catch (XMLStreamException e)
                {
                    logger.log(Level.SEVERE, "XML Stream Exception occured while constructing the SAML ARS Request", e);
                }
            }

            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                logger.log(Level.SEVERE, "IO Exception occured while constructing the SAML ARS Request ", e);
            }
        }
        return baos.toString();
    }
    
    public static String getSignedXML( Saml saml, String xml, String node ) throws Exception {
        String spCert = saml.getSpCertificate();
        String spPvtKey = saml.getSpPrivateKey();
        // Signing happens only when both the SP certificate and the private key are configured;
        // otherwise the XML is returned unsigned and unchanged.
        if ( IAMUtil.isValid( spCert ) && IAMUtil.isValid( spPvtKey )) {
        	X509Certificate x509Cert = SamlSignatureUtil.getCertificate( spCert );
        	// The certificate's own signature algorithm name is passed on to
        	// SamlSignatureUtil.signFul, or null when the certificate could not be read.
        	String sigAlgName = x509Cert != null ? x509Cert.getSigAlgName() : null;
        	Document doc = SamlSignatureUtil.signFul( xml, null, SamlSignatureUtil.getPrivateKey( spPvtKey ), x509Cert, node, sigAlgName );
        	// The signed document is serialised back to a string for the caller.
        	xml = SamlProviderUtil.convertDocToString( doc.getDocumentElement(), true, false );
        }
        return xml;
    }
    
    public static String[] getRelayStateData( String relayState ){
		if( IAMUtil.isValid( relayState )) {
			// Base64 input is decoded first, but a plain joined string is accepted as well.
			if ( IAMUtil.checkIfBase64Encoded( relayState ) ) {
				relayState = Util.B2S( IAMUtil.BASE64_DECODE( relayState ) );
			}
			// split drops trailing empty fields, so the array can be shorter than nine. Example:
			// "u__IAM__s__IAM____IAM__false" followed by five empty slots gives only 4 elements;
			// callers must check the length.
			String[] stateData = relayState.split( "__IAM__" );
			return stateData;
		}
		return null;
		
	}
    
    public static boolean isValidUserName(String username){ 
    	 // A valid name must be non-empty, consist of allowed characters, match the start and end
    	 // patterns, and not match contDots.
    	 return (IAMUtil.isValid(username) && IAMUtil.USERNAME_VALID_CHARS.matcher(username).matches() && IAMUtil.STARTS_WITH_PAT.matcher(username).
    			 matches() && IAMUtil.END_WITH_PAT.matcher(username).matches() && !IAMUtil.contDots.matcher(username).matches());
    }

	/**
	 * Fetch org contact details for display in error page
	 */
	public static String getOrgContactEmailForError(HttpServletRequest request) {
		String adminEmail = null;
		try {
			// The org comes from the request's "org" attribute; any failure is logged and the
			// method falls back to "".
			Org org = (Org) request.getAttribute("org"); //No i18n
			adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(org);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while fetch Org Contact for Error Display", e);
		}
		// The address is morphed through SigninUtil before display, and "" is returned when none
		// is found, so the error page always gets a string.
		return IAMUtil.isValid(adminEmail) ? SigninUtil.getMorphedEmail(adminEmail) : ""; //No i18n
	}


	/**
	 * Syncs the SAML attributes of an existing user to the auto provisioned services.
	 */
	public static void syncSAMLAttributesToServices(boolean isNewUser, Org org, User user, Element assertion) {
		try {
			// Runs only for existing users outside the client portal when the autoprovision sync
			// feature is enabled for the user.
			if (user != null && !isNewUser && !DataHandler.getInstance().isClientPortal() && Util.isUserAllowedForFeature( "saml.autoprovisionsync.enable", "saml.autoprovisionsync.enable.alpha", user.getZaid(), user.getZuid() )) { //No i18n
				 OrgPolicy policy = Util.ORGAPI.getOrgPolicy( org.getZOID() );
				 Org partnerOrg = null;
	             // Auto-provisioning must be allowed, and the org must not inherit a partner's
	             // SAML config, unless the parent org is missing or has SAML disabled.
	             if (policy != null && policy.isAutoProvisionAllowed() && 
	            		 		(!policy.isPartnerSamlConfigInherited() || ((partnerOrg = Util.ORGAPI.getOrg(org.getParentZAID())) == null 
	            		 				|| !partnerOrg.getIsSamlEnabled()))) {
	            	 AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET( Accounts.getAccountConfigurationURI( user.getZaid(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName() ) );
		             // The configured auto-provision app account settings and the assertion's
		             // attribute JSON are handed to JITUtil.addUserPostCheck.
		             JITUtil.addUserPostCheck( AccountsConstants.IdentityProvider.SAML, configuration, user.getZaid(), user.getZuid(), SAMLEngine.getAttributeValues(assertion) );
	             }
			}
		}
		catch (Exception e) {
			// Sync failures are logged and swallowed, so they never propagate to the caller.
			logger.log(Level.SEVERE, "Exception while syncing SAML Attributes User Data to services", e);
		}
		
	}
	
	private static String[] getUserNamesFromSAML(String zaid, String authdomain, JSONObject samlRespAttrs, String jitAttrsStr) throws IAMException {
		String firstName = null;
		String lastName = null;
		String displayName = null;
		
		if( samlRespAttrs != null ) {
			if ( "true".equals( AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue ( ) ) ) {
				List<SAMLJITAttribute> attributes = Util.routingPolicyAPI.getAllSAMLJITAttribute( zaid, authdomain );
				if ( attributes != null && !attributes.isEmpty()) {
					for ( SAMLJITAttribute attribute : attributes ) {
						String attributeName = attribute.getAttributeName();
						if( IAMUtil.isValid( attributeName ) ) { 
							attributeName = attributeName.toLowerCase();
							// Configured attribute names are lower-cased to match the keys that
							// getAttributeValues produced, and only the first value of each
							// attribute is used.
							JSONArray jitArray = samlRespAttrs.optJSONArray( attributeName );
							if ( jitArray != null && !jitArray.isEmpty() ) {
								// The field name picks the target; a later attribute mapped to the
								// same field overwrites an earlier one.
								switch ( attribute.getFieldName() ) {
									case "first_name":
										firstName = jitArray.optString( 0 );
										break;
									case "last_name":
										lastName = jitArray.optString( 0 );
										break;
									case "display_name":
										displayName = jitArray.optString( 0 );
										break;
									default:
										break;
								}
							}
						}
					}
				}
			}
			else {
				// Without routing policy, jitAttrsStr maps field names to attribute names.
				// optString yields "" when a mapping or attribute is missing, so names here can be
				// "" instead of null.
				JSONObject jitAttrs = null;
				if ( ( jitAttrs = Util.convertToJson(jitAttrsStr) ) != null ) {
					firstName = samlRespAttrs.optString( jitAttrs.optString( SAMLJITAttribute.FIELD_NAME.FIRST_NAME.getValue() ).toLowerCase() );
					lastName = samlRespAttrs.optString( jitAttrs.optString( SAMLJITAttribute.FIELD_NAME.LAST_NAME.getValue() ).toLowerCase() );
					displayName = samlRespAttrs.optString( jitAttrs.optString( SAMLJITAttribute.FIELD_NAME.DISPLAY_NAME.getValue() ).toLowerCase() );
				}
			}
		}
		return new String[] { firstName, lastName, displayName };
	}

	public static String getUserNameFromEmail(String emailId) {
		return ( IAMUtil.isValidEmailId( emailId ) ) ? emailId.split( "@" )[0] : null; //No i18n
	}

	public static String[] getUserNames(String zaid, String authdomain, String loginID, JSONObject samlRespAttrs, String jitAttrsStr, Invitation invitation, AccountsProto.Account.Digest digestObject, JSONObject samlJson) throws IAMException {
		String[] userName = getUserNamesFromSAML(zaid, authdomain, samlRespAttrs, jitAttrsStr);
    	String firstName = userName[0];
    	String lastName = userName[1];
    	String displayName = userName[2];
    	JSONObject arguments = new JSONObject();
    	boolean validUserNames = false;
    	// First and last names from SAML are used only as a pair; one invalid value rejects both.
    	if( IAMUtil.isValidUserName( firstName, false ) && IAMUtil.isValidUserName( lastName, false ) ) {
    		arguments.put( SAMLJITAttribute.FIELD_NAME.FIRST_NAME.getValue(), firstName );
    		arguments.put( SAMLJITAttribute.FIELD_NAME.LAST_NAME.getValue(), lastName );
    		validUserNames = true;
    	}
    	if( IAMUtil.isValidUserName( displayName, false ) ) {
    		arguments.put( SAMLJITAttribute.FIELD_NAME.DISPLAY_NAME.getValue(), displayName );
    	}
    	// Any valid SAML-derived names are merged into samlJson and saved on the digest token
    	// under "samlDetails".
    	if ( arguments.length() > 0 ) {
			for ( String key : arguments.keySet() ) {
				samlJson.put( key, arguments.get( key ) );
			}
			CSPersistenceAPIImpl.updateDigestTokenDetails( digestObject, "samlDetails", samlJson );
		}
    	// Invitation names are the fallback, again only when both are valid.
    	if ( !validUserNames && invitation != null && IAMUtil.isValidUserName( invitation.getFirstName(), false ) && IAMUtil.isValidUserName( invitation.getLastName(), false ) ) {
    		firstName = invitation.getFirstName();
    		lastName = invitation.getLastName();
    		validUserNames = true;
    	}
        if(!validUserNames)
        { 
            // Last resort: the email local part with an empty last name. Only first and last names
            // are returned; the display name goes only to the digest.
            firstName = getUserNameFromEmail(loginID);
        	lastName = "";
        }
        return new String[] { firstName, lastName };
	}
}
