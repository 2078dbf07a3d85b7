/*
 * Holds the SAML 2.0 XML element and attribute names, namespace URIs with their prefixes, and
 * status, format and binding URNs as string constants, plus enums that map stored integer codes to
 * SAML options. Each enum lookup scans values() in declaration order and returns the first match.
 * The response-format and name-identifier lookups fall back to a default constant for unknown
 * codes, while the dynamic-param lookup returns null. Three NameIdentifier constants override
 * parseNameIdValue to turn NameID text into a JSONObject holding either a "loginId" or a
 * "status_code" key; the rest throw.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SAMLConstants {

  private static final Logger LOGGER = Logger.getLogger(SAMLConstants.class.getName());

  /**
   * The 'Z' is a quoted literal, not a zone field, so formatted text only denotes UTC if the
   * formatter using this pattern is itself set to UTC.
   */
  public static final String SAML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  /**
   * Namespace URI and prefix pairs are meant to be used together when building or querying
   * namespaced elements, e.g. "saml:Assertion" under SAML20_NS.
   */
  public static final String SAML20_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
  public static final String SAML20_PREFIX = "saml";

  public static final String SAML20P_NS = "urn:oasis:names:tc:SAML:2.0:protocol";
  public static final String SAML20P_PREFIX = "samlp";

  /**
   * Prefix and namespace for the SOAP 1.1 envelope that wraps artifact resolution messages.
   */
  public static final String SAML_SOAPENV_PREFIX = "SOAP-ENV";
  public static final String SAML_SOAPENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String SAML_RESPONSE = "Response";
  public static final String SAML_ISSUER = "Issuer";
  public static final String SAML_STATUS = "Status";
  public static final String SAML_STATUS_CODE = "StatusCode";
  /**
   * VERSION is the attribute name and SAML_VERSION its only value written here, giving
   * Version="2.0".
   */
  public static final String VALUE = "Value";
  public static final String SAML_VERSION = "2.0";
  public static final String VERSION = "Version";

  /**
   * Local element names inside an Assertion; they carry no prefix, so callers pair them with
   * SAML20_NS.
   */
  public static final String SAML_ASSERTION = "Assertion";
  public static final String SAML_SUBJECT = "Subject";
  public static final String SAML_NAME_ID = "NameID";
  public static final String SAML_SUBJECT_CONFIRAMTION = "SubjectConfirmation";
  public static final String SAML_SUBJECT_CONFIRAMTION_DATA = "SubjectConfirmationData";
  public static final String SAML_CONDITION = "Conditions";
  public static final String SAML_AUDIENCE_RESTRICTION = "AudienceRestriction";
  public static final String SAML_AUDIENCE = "Audience";
  public static final String SAML_AUTH_STATEMENT = "AuthnStatement";

  public static final String SAML_SESSION_INDEX = "SessionIndex";
  public static final String SAML_AUTH_CNTXT = "AuthnContext";
  public static final String SAML_AUTH_CLASS_REF = "AuthnContextClassRef";
  public static final String SAML_ARTIFACT = "Artifact";
  public static final String SAML_SOAP_ENV = "Envelope";
  public static final String SAML_SOAP_BODY = "Body";
  public static final String SAML_ATTRIBUTE_STATEMENT = "AttributeStatement";
  public static final String SAML_ATTRIBUTE = "Attribute";
  public static final String SAML_ATTRIBUTE_VALUE = "AttributeValue";
  public static final String SAML_ATTRIBUTE_NAME = "Name";
  public static final String SAML_ATTRIBUTE_NAME_FORMAT = "NameFormat";

  /**
   * Prefixes and URIs needed to declare xs and xsi so an AttributeValue can carry
   * xsi:type="xs:string" or "xs:anyType".
   */
  public static final String SAML_XS = "xs";
  public static final String SAML_XS_VALUE = "http://www.w3.org/2001/XMLSchema";
  public static final String SAML_XSI = "xsi";
  public static final String SAML_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance";
  public static final String SAML_XSI_TYPE = "type";
  public static final String SAML_XSI_TYPE_VALUE = "xs:anyType";
  public static final String SAML_XSI_TYPE_STRING_VALUE = "xs:string";
  public static final String SAML_BASIC_NAME_FORMAT = "basic";

  /**
   * Top-level status code URNs; the logout servlet answers with Success when a request validates
   * and Requester otherwise.
   */
  public static final String SAML_SUCESS_STATUS = "urn:oasis:names:tc:SAML:2.0:status:Success";
  public static final String SAML_PARTIAL_STATUS = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";
  public static final String SAML_REQUESTER_STATUS = "urn:oasis:names:tc:SAML:2.0:status:Requester";
  public static final String SAML_RESPONDER_STATUS = "urn:oasis:names:tc:SAML:2.0:status:Responder";
  public static final String SAML_FAILURE_STATUS = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";

  public static final String SAML_EMAIL_FORMAT = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
  /**
   * A prefix, not a full format: appending "emailAddress" yields exactly SAML_EMAIL_FORMAT.
   */
  public static final String SAML_NAME_ID_FORMAT = "urn:oasis:names:tc:SAML:1.1:nameid-format:";

  public static final String SAML_AUTH_CLASSES = "urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified";
  /**
   * Also a prefix: appending SAML_BASIC_NAME_FORMAT ("basic") gives
   * "urn:oasis:names:tc:SAML:2.0:attrname-format:basic".
   */
  public static final String SAML_NAME_FORMAT = "urn:oasis:names:tc:SAML:2.0:attrname-format:";
  public static final String SAML_SUBJECT_CONFIRMATION_METHOS = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
  public static final String SAML20PTHRPTY_NS = "urn:oasis:names:tc:SAML:protocol:ext:third-party";
  public static final String SAML20PTHRPTY_PREFIX = "thrpty";
  public static final String SAML20MD_NS = "urn:oasis:names:tc:SAML:2.0:metadata";
  public static final String SAML20MDQUERY_NS = "urn:oasis:names:tc:SAML:metadata:ext:query";
  public static final String SAML20MDQUERY_PREFIX = "query";
  public static final String SAML20MD_PREFIX = "md";
  public static final String SAML20AC_NS = "urn:oasis:names:tc:SAML:2.0:ac";
  public static final String SAML20AC_PREFIX = "ac";
  public static final String SAML20ECP_NS = "urn:oasis:names:tc:SAML:2.0:profiles:SSO:ecp";
  public static final String SAML20ECP_PREFIX = "ecp";
  public static final String SAML20DCE_NS = "urn:oasis:names:tc:SAML:2.0:profiles:attribute:DCE";
  public static final String SAML20DCE_PREFIX = "DCE";
  public static final String SAML20X500_NS = "urn:oasis:names:tc:SAML:2.0:profiles:attribute:X500";
  public static final String SAML20X500_PREFIX = "x500";
  public static final String SAML20XACML_NS = "urn:oasis:names:tc:SAML:2.0:profiles:attribute:XACML";
  public static final String SAML20XACML_PREFIX = "xacmlprof";
  /**
   * Protocol binding URIs, as written in ProtocolBinding attributes and metadata Binding
   * attributes.
   */
  public static final String SAML2_ARTIFACT_BINDING_URI = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact";
  public static final String SAML2_POST_BINDING_URI = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
  public static final String SAML2_POST_SIMPLE_SIGN_BINDING_URI = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST-SimpleSign";
  public static final String SAML2_REDIRECT_BINDING_URI = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
  public static final String SAML2_SOAP11_BINDING_URI = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
  public static final String XMLNS = "xmlns";
  /**
   * Element and schema type local names for an ArtifactResolve message.
   */
  public static final String DEFAULT_ELEMENT_LOCAL_NAME = "ArtifactResolve";
  public static final String TYPE_LOCAL_NAME = "ArtifactResolveType";
  /**
   * Names read from or written to SAML metadata (EntityDescriptor and its endpoint and
   * NameIDFormat children).
   */
  public static final String SAML_ENTITY_DESCRIPTOR = "EntityDescriptor";
  public static final String SAML_ENTITY_ID = "entityID";
  public static final String SAML_LOGOUT = "SingleLogoutService";
  public static final String SAML_SIGNON = "SingleSignOnService";
  public static final String SAML_NAMEID_FORMAT = "NameIDFormat";
  public static final String SAML_ACS = "AssertionConsumerService";
  /**
   * Protocol message element names and their attribute names for AuthnRequest, LogoutRequest and
   * LogoutResponse.
   */
  public static final String SAML_LOGOUT_REQUEST = "LogoutRequest";
  public static final String SAML_LOGOUT_RESPONSE = "LogoutResponse";
  public static final String SAML_ID = "ID";
  public static final String SAML_ISSUE_INSTANT = "IssueInstant";
  public static final String SAML_DESTINATION = "Destination";
  public static final String SAML_FORMAT = "Format";
  public static final String SAML_IN_RESPONSE_TO = "InResponseTo";
  public static final String SAML_AUTHNREQUEST = "AuthnRequest";
  public static final String SAML_ACS_URL = "AssertionConsumerServiceURL";
  public static final String SAML_NAMEID_POLICY = "NameIDPolicy";
  public static final String SAML_FORCE_AUTHN = "ForceAuthn";
  public static final String SAML_ISPASSIVE = "IsPassive";
  public static final String SAML_PROTOCOL_BINDING = "ProtocolBinding";
  public static final String SAML_PROVIDER_NAME = "ProviderName";
  public static final String SAML_ALLOW_CREATE = "AllowCreate";
  /**
   * PEM armor lines, used to wrap or strip the base64 body of an X509Certificate value.
   */
  public static final String SAML_BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
  public static final String SAML_END_CERT = "-----END CERTIFICATE-----";
  public static final String SAML_X509_CERT = "X509Certificate";
  public static final String SAML_BINDING = "Binding";
  public static final String SAML_LOCATION = "Location";

  /**
   * Named placeholders whose constant names must match the incoming text exactly.
   */
  public enum SAMLDynamicParam {
    ZLOGINID, ZEMAIL;

    /**
     * Comparison is case sensitive, so "zemail" finds nothing; a null or unknown value returns
     * null, and callers must check for it.
     */
    public static SAMLDynamicParam getSAMLDynamicParam(String paramValue) {
      for (SAMLDynamicParam param : SAMLDynamicParam.values()) {
        if (param.name().equals(paramValue)) {
          return param;
        }
      }
      return null;
    }
  }

  /**
   * Integer codes 0 to 2 for SAML configuration variants; there is no reverse lookup here.
   */
  public enum SAMLConfigType {
    WITH_OLD_ACS_URL(0), WITH_NEW_ACS_URL(1), WITH_ADVANCE_CONFIG(2);

    int value = 0;

    private SAMLConfigType(int value) {

      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }


  /**
   * Each code equals 1 if the assertion is signed, plus 2 if the response is signed, plus 4 if the
   * assertion is encrypted; for example SIGNED_RESPONSE_ENCRYPTED_ASSERTION is 2 + 4 = 6. No
   * constant has code 0, nothing signed.
   */
  public enum SAMLResponseFormat {

    UNSIGNED_RESPONSE_SIGNED_ASSERTION(1, false, true, false), SIGNED_RESPONSE_UNSIGNED_ASSERTION(2, true, false, false), SIGNED_RESPONSE_SIGNED_ASSERTION(
        3, true, true, false), UNSIGNED_RESPONSE_ENCRYPTED_ASSERTION(4, false, false, true), UNSIGNED_RESPONSE_ENCRYPTED_SIGNED_ASSERTION(5, false,
            true, true), SIGNED_RESPONSE_ENCRYPTED_ASSERTION(6, true, false, true), SIGNED_RESPONSE_ENCRYPTED_SIGNED_ASSERTION(7, true, true, true);

    private int value;
    private boolean signResponse;
    private boolean signAssertion;
    private boolean encyptAssertion;

    private SAMLResponseFormat(int value, boolean signResponse, boolean signAssertion, boolean encyptAssertion) {

      this.value = value;
      this.signResponse = signResponse;
      this.signAssertion = signAssertion;
      this.encyptAssertion = encyptAssertion;
    }

    public boolean isSignResponse() {
      return signResponse;
    }

    public boolean isSignAssertion() {
      return signAssertion;
    }

    public boolean isEncyptAssertion() {
      return encyptAssertion;
    }

    public int getValue() {
      return value;
    }

    /**
     * Unknown codes, including 0 and 8, fall back to UNSIGNED_RESPONSE_SIGNED_ASSERTION instead of
     * null, so a bad stored value silently means "sign only the assertion".
     */
    public static SAMLResponseFormat getSAMLFormat(int value) {
      for (SAMLResponseFormat format : SAMLResponseFormat.values()) {
        if (format.getValue() == value) {
          return format;
        }
      }
      return UNSIGNED_RESPONSE_SIGNED_ASSERTION;
    }
  }

  /**
   * Integer codes separating login (0) from logout (1) requests.
   */
  public enum SAMLRequestType {

    LOGIN_REQUEST(0), LOGOUT_REQUEST(1);

    int value = 0;

    private SAMLRequestType(int value) {

      this.value = value;
    }

    public int getValue() {
      return value;
    }

  }

  /**
   * Maps stored integer codes to NameID format URNs; each constant's parseNameIdValue turns the
   * NameID text into a lookup key.
   */
  public enum NameIdentifier {

    /**
     * Accepts only a valid screen name; anything else yields INVALID_SAML_USERNAME under
     * "status_code".
     */
    UNSPECIFIED(0, "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified", true) {

      @Override
      public JSONObject parseNameIdValue(String value) {
        JSONObject obj = new JSONObject();
        if(IAMUtil.isValidScreenName(value)) {
          obj.put("loginId", value);
          return obj;
        }
        obj.put("status_code", IAMStatusCode.StatusCode.INVALID_SAML_USERNAME);
        return obj;
      }
    },
    /**
     * Tries an email address first, then a screen name, logging the screen-name case; only when
     * both checks fail does it return INVALID_SAML_EMAILID.
     */
    EMAIL_ADDRESS(1, "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress", true) {

      @Override
      public JSONObject parseNameIdValue(String value) {
        JSONObject obj = new JSONObject();
        if (IAMUtil.isValidEmailId(value)) {
          obj.put("loginId", value);
          return obj;
        }
        if(IAMUtil.isValidScreenName(value)) {
          obj.put("loginId", value);
          LOGGER.log(Level.INFO, "@@@ SAML request with username in Email NameId Format, username : {0}", new Object[] {value});
          return obj;
        }
        obj.put("status_code", IAMStatusCode.StatusCode.INVALID_SAML_EMAILID);
        return obj;
      }
    },
    /**
     * Shares code 1 with EMAIL_ADDRESS; because EMAIL_ADDRESS is declared first,
     * getNameIdentifier(1) always returns EMAIL_ADDRESS and never this constant.
     */
    EMAIL(1, "urn:oasis:names:tc:SAML:2.0:nameid-format:email", false),
    X509_SUBJECT_NAME(2, "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName", false),
    /**
     * Keeps the text after the first backslash, so "CORP\jdoe" becomes "jdoe" and "A\B\c" becomes
     * "B\c" before the screen-name check; null, text with no backslash, or an invalid name yield
     * INVALID_SAML_WINDOW_DOMAIN_NAME.
     */
    WINDOWS_DOMAIN_QUALIFIED_NAME(3, "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName", true) {

      @Override
      public JSONObject parseNameIdValue(String value) {
        // domain\\username
        int index = -1;
        JSONObject obj = new JSONObject();
        if (value != null && (index = value.indexOf("\\")) != -1) {
          value = value.substring(index + 1, value.length());
          if(IAMUtil.isValidScreenName(value)) {
            obj.put("loginId", value);
            return obj;
          }
        }
        obj.put("status_code", IAMStatusCode.StatusCode.INVALID_SAML_WINDOW_DOMAIN_NAME);
        return obj;
      }
    },
    KERBEROS_PRINCIPAL_NAME(4, "urn:oasis:names:tc:SAML:2.0:nameid-format:kerberos", false),
    ENTITY_IDENTIFIER(5, "urn:oasis:names:tc:SAML:2.0:nameid-format:entity", false),
    PERSISTENT_IDENTIFIER(6, "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent", false),
    TRANSIENT_IDENTIFIER(7, "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", false);

    int value;
    String format;

    /**
     * Stores only the code and the format URN.
     */
    private NameIdentifier(int value, String format, boolean isSupported) {
      this.value = value;
      this.format = format;
    }

    public int getValue() {
      return value;
    }

    public String getFormat() {
      return format;
    }

    /**
     * The default for constants without an override, so calling it on X509_SUBJECT_NAME,
     * KERBEROS_PRINCIPAL_NAME, ENTITY_IDENTIFIER, PERSISTENT_IDENTIFIER, TRANSIENT_IDENTIFIER or
     * EMAIL throws instead of returning a status.
     */
    public JSONObject parseNameIdValue(String value) {
      throw new UnsupportedOperationException("Parse NameId not supported for the " + this.name());
    }

    /**
     * Unknown codes return EMAIL_ADDRESS, so an unset or bad configured value is parsed as an
     * email or screen name.
     */
    public static NameIdentifier getNameIdentifier(int value) {

      for (NameIdentifier destType : NameIdentifier.values()) {
        if (destType.getValue() == value) {
          return destType;
        }
      }

      return EMAIL_ADDRESS;

    }
  }

  /**
   * Constant names match standard JCA signature algorithm names, so name() can be passed where
   * such a name is expected.
   */
  public enum Signature {

    SHA1withDSA, SHA1withRSA, SHA256withRSA, SHA384withRSA, SHA512withRSA

  }

}
