/*
 * Holds one SAML identity-provider sign-in configuration as a value object, filled either through
 * setters or from a column map given to initialize, and turned back into a fresh map by getData.
 * Integer flags and bindings use -1 for "unset", and getData leaves those keys out while they are
 * -1; string fields are always put, even when null. The two nested enums turn the stored int codes
 * into typed values and give null for an unknown code. Request parameters and JIT attributes are
 * fetched lazily through the IAM proxy's routing policy API and kept in fields once found.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAMLAuthentication extends VO {

    private String zaid;
    private String samlId;
    private String displayName;
    private String loginURL;
    /**
     * -1 means no binding chosen: getLoginBinding then returns null and getData omits
     * LOGIN_BINDING; logoutBinding below follows the same rule.
     */
    private int loginBinding = -1;
    private String artifactURL;
    private String logoutURL;
    private int logoutBinding = -1;
    private String publicKey;
    /**
     * Holds a SAMLNameIdFormat code; the codes run 0, 1, 3, so a stored 2, like -1, makes
     * getNameIdFormat return null.
     */
    private int nameId= -1;
    /**
     * Three states: 1 on, 0 off, -1 unset; the boolean setters only ever write 0 or 1, so -1
     * survives only until a setter or a mapped column replaces it.
     */
    private int enabled= -1;
    private int signEnabled = -1;
    private int encEnabled = -1;
    private String issuer;
    private String signCertificate;
    private String spPrivateKey;
    private String service;
    private int newSAMLConfig = -1;
    /**
     * Starts at 0, not -1, and getData writes it on every call, so an unset expiry goes out as 0.
     */
    private long certExpiry;
    /**
     * Cache for getSAMLAttribute, null until a load returns a list; params below caches
     * getRequestParameters the same way.
     */
    private List<SAMLJITAttribute> attributes;
    private List<RequestParameter> params;

    public enum SAMLBinding {

        HTTP_REDIRECT(0),
        HTTP_POST(1);

        private int value;

        private SAMLBinding(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Linear scan over the constants; an unmatched code such as -1 yields null rather than an
         * exception, so callers of getLoginBinding and getLogoutBinding must handle null.
         */
        public static SAMLBinding getValueof(int value) {
            for (SAMLBinding samlBinding : values()) {
                if (samlBinding.getValue() == value) {
                    return samlBinding;
                }
            }
            return null;
        }
    }

    public enum SAMLNameIdFormat {

        UNSPECIFIED(0),
        EMAIL_ADDRESS(1),
        WINDOWS_DOMAIN_QUALIFIED_NAME(3);

        private int value;

        private SAMLNameIdFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static SAMLNameIdFormat getValueof(int value) {
            for (SAMLNameIdFormat samlNameIdFormat : values()) {
                if (samlNameIdFormat.getValue() == value) {
                    return samlNameIdFormat;
                }
            }
            return null;
        }
    }


    public SAMLAuthentication() { }
    public SAMLAuthentication(String displayName, String loginURL, String logoutURL, String publicKey)
    {
        this.displayName = displayName;
        this.loginURL = loginURL;
        this.logoutURL = logoutURL;
        this.publicKey = publicKey;
    }

    /**
     * Goes through initialize, so the base VO handling of the map runs here too.
     */
    public SAMLAuthentication(Map<String, Object> samlValues)
    {
        initialize(samlValues);
    }

    @Override
    public void initialize(Map<String, Object> samlValues)
    {
        // The base VO gets the map before the SAML columns are copied into fields.
        super.initialize(samlValues);
        this.zaid = getString(samlValues.get("ZAID"));
        this.samlId = getString(samlValues.get("SAML_ID"));
        this.displayName = getString(samlValues.get("DISPLAY_NAME"));
        this.loginURL = getString(samlValues.get("LOGIN_URL"));
        // The field's current value is passed as the fallback argument, which on a new object is
        // -1.
        this.loginBinding = getInteger(samlValues, "LOGIN_BINDING", this.loginBinding);
        this.logoutURL = getString(samlValues.get("LOGOUT_URL"));
        this.logoutBinding = getInteger(samlValues, "LOGOUT_BINDING", this.logoutBinding );
        this.artifactURL = getString(samlValues.get("ARTIFICT_URL"));
        this.publicKey = getString( samlValues.get("PUBLIC_KEY"));
        this.nameId = getInteger(samlValues, "NAME_ID", this.nameId);
        this.enabled = getInteger(samlValues, "ENABLED", this.enabled);
        this.signEnabled = getInteger(samlValues, "SIGN_ENABLED", this.enabled);
        this.issuer = getString(samlValues.get("ISSUER"));
        this.signCertificate = getString(samlValues.get("SIGN_CERTIFICATE"));
        // The fallback here is the current expiry, 0 on a new object.
        this.certExpiry = getLongValue(samlValues, "CERTIFICATE_EXPIRY", this.certExpiry);
        this.spPrivateKey = getString( samlValues.get("SP_PRIVATE_KEY"));
        this.service = getString(samlValues.get("SERVICE"));
        this.newSAMLConfig = getInteger(samlValues, "NEW_SAML_CONFIG", this.newSAMLConfig);
    }

    public String getSamlId()
    {
        return this.samlId;
    }

    /**
     * The id that names this SAML configuration in its org (IDENTIFIER), else its SAML id.
     */
    public String getIdentifier()
    {
        // If data is null or has no IDENTIFIER, the SAML id is returned instead, and that may
        // itself be null.
        String identifier = data == null ? null : getString(data.get("IDENTIFIER")); //No I18N
        return identifier != null ? identifier : this.samlId;
    }

    /**
     * 1 when users may sign in by this SAML configuration without an org domain, 0 when not, -1
     * when unset.
     */
    public int getDomainLessEnabled()
    {
        return getInteger(data, "DOMAINLESS_ENABLED", -1); //No I18N
    }

    /**
     * Stores the id as text, so 42 becomes "42" and getData emits that string under SAML_ID.
     */
    public void setSamlId(long id)
    {
        this.samlId = String.valueOf(id);
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getLoginURL()
    {
        return this.loginURL;
    }

    /**
     * Defaults the binding to HTTP_REDIRECT (code 0), so after this call the binding is never
     * unset.
     */
    public void setLoginURL(String loginURL)
    {
        setLoginURL(loginURL, SAMLBinding.HTTP_REDIRECT);
    }

    /**
     * loginBinding must not be null, since getValue is called on it; the same holds for
     * setLogoutURL and setNameIdFormat.
     */
    public void setLoginURL(String loginURL, SAMLBinding loginBinding)
    {
        this.loginURL = loginURL;
        this.loginBinding = loginBinding.getValue();
    }

    public SAMLBinding getLoginBinding()
    {
        return SAMLBinding.getValueof(this.loginBinding);
    }

    public String getArtifactURL()
    {
        return this.artifactURL;
    }

    public void setArtifactURL(String artifactURL)
    {
        this.artifactURL = artifactURL;
    }

    public String getLogoutURL()
    {
        return this.logoutURL;
    }

    public void setLogoutURL(String logoutURL)
    {
        setLogoutURL(logoutURL, SAMLBinding.HTTP_REDIRECT);
    }

    public void setLogoutURL(String logoutURL, SAMLBinding logoutBinding)
    {
        this.logoutURL = logoutURL;
        this.logoutBinding = logoutBinding.getValue();
    }

    public SAMLBinding getLogoutBinding()
    {
        return SAMLBinding.getValueof(this.logoutBinding);
    }

    public void setPublicKey(String publicKey)
    {
        this.publicKey = publicKey;
    }

    public String getPublicKey()
    {
        return this.publicKey;
    }

    public SAMLNameIdFormat getNameIdFormat() {
        return SAMLNameIdFormat.getValueof(this.nameId);
    }

    public void setNameIdFormat(SAMLNameIdFormat nameId) {
        this.nameId = nameId.getValue();
    }

    /**
     * Only 1 counts as enabled: both 0 and the unset -1 read false, so use getEnabled when the
     * difference matters.
     */
    public boolean isEnabled()
    {
        return this.enabled == 1;
    }

    public int getEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled ? 1 : 0;
    }

    public boolean isSignEnabled() {
        return this.signEnabled== 1;
    }

    public int getSignEnabled() {
        return this.signEnabled;
    }

    public void setSignEnabled(boolean signEnabled)
    {
        this.signEnabled = signEnabled ? 1 : 0;
    }

    public String getZaid()
    {
        return this.zaid;
    }

    /**
     * The stored flag has no getter here; it leaves the object only as ENC_ENABLED in getData.
     */
    public void setEncryptEnabled(boolean encEnabled)
    {
        this.encEnabled=encEnabled?1:0;
    }

    public String getIssuer()
    {
        return this.issuer;
    }

    public void setIssuer(String issuer)
    {
        this.issuer = issuer;
    }

    public String getSignatureCertificate()
    {
        return this.signCertificate;
    }

    public long getCertificateExprity()
    {
        return this.certExpiry;
    }

    /**
     * After this, getData still puts the SP_PRIVATE_KEY key, now with a null value.
     */
    public void setNullSpPrivateKey()
    {
        this.spPrivateKey = null;
    }

    public String getSpPrivateKey() {
        return this.spPrivateKey;
    }

    public int getNewSAMLConfig() {
        return this.newSAMLConfig;
    }

    public String getService()
    {
        return this.service;
    }

    /**
     * Returns the cached list when present; otherwise it loads only when both zaid and samlId are
     * set, and returns null without a call if either is missing. A null result from the API is not
     * cached, so the next call asks again; an IAMException from the API propagates.
     */
    public List<RequestParameter> getRequestParameters() throws IAMException
    {
        if(this.params != null)
        {
            return this.params;
        }
        else if(this.zaid != null && this.samlId != null)
        {
             this.params =  IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllRequestParameter(this.zaid, AccountsConstants.SignInPrimaryModes.SAML, this.samlId);
        }
        return params;
    }

    /**
     * Same lazy pattern as getRequestParameters: cached list first, a load only with both zaid and
     * samlId, and a null result is retried on the next call.
     */
    public List<SAMLJITAttribute> getSAMLAttribute() throws IAMException {
        if(this.attributes != null) {
            return this.attributes;
        }
        else if(this.zaid != null && this.samlId != null) {
            this.attributes = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllSAMLJITAttribute(this.zaid, this.samlId);
        }
        return this.attributes;
    }

    @Override
    public Map<String, Object> getData()
    {
        // A new HashMap each call; it accepts null values, so unset string fields still appear as
        // keys mapped to null.
        Map<String, Object> samlValues = new HashMap<>();
        samlValues.put("SAML_ID", this.samlId);
        samlValues.put("DISPLAY_NAME", this.displayName);
        samlValues.put("LOGIN_URL", this.loginURL);
        samlValues.put("LOGOUT_URL", this.logoutURL);
        samlValues.put("ARTIFACT_URL", this.artifactURL);
        samlValues.put("PUBLIC_KEY", this.publicKey);
        samlValues.put("ISSUER", this.issuer);
        // Flags are added only when set: a new object after setEnabled(true) yields ENABLED=1 but
        // no SIGN_ENABLED or ENC_ENABLED.
        if(this.enabled != -1) {
            samlValues.put("ENABLED", this.enabled);
        }
        if(this.signEnabled != -1) {
            samlValues.put("SIGN_ENABLED", this.signEnabled);
        }
        if(this.encEnabled != -1) {
            samlValues.put("ENC_ENABLED", this.encEnabled);
        }
        if(loginBinding != -1)
        {
            samlValues.put("LOGIN_BINDING", this.loginBinding);
        }
        if(logoutBinding != -1)
        {
            samlValues.put("LOGOUT_BINDING", this.logoutBinding);
        }
        if(this.nameId != -1)
        {
            samlValues.put("NAME_ID", this.nameId);
        }
        samlValues.put("SP_PRIVATE_KEY", this.spPrivateKey);
        samlValues.put("SIGN_CERTIFICATE", this.signCertificate);
        samlValues.put("CERTIFICATE_EXPIRY" , this.certExpiry);
        if(this.newSAMLConfig != -1) {
            samlValues.put("NEW_SAML_CONFIG", this.newSAMLConfig);
        }
        samlValues.put("SERVICE", this.service);

        samlValues.put("ZAID", this.zaid);
        return samlValues;
    }
}
