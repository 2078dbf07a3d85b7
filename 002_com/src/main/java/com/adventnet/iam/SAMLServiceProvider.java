package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.Map;

/**
 * Represents the SAML SP Apps.
 */
public class SAMLServiceProvider extends ServiceProviderApp
{
    private String idpIssuer = null;
    private String idpPrivateKey = null;
    private String idpPublicKey = null;
    private String defaultRelayState = null;
    private String signInURL = null;
    private String logoutURL = null;
    private String spIssuer = null;
    private String customNameIDRegex = null;
    private String algorithm = null;
    /**
     * The int and long fields use -1 as "not set", and getData skips any field that still holds
     * -1.
     */
    private int nameIDFormat = -1;
    private int idpInitiated = -1;
    private int logoutEnabled = -1;
    private long certificateExpiryTime = -1L;
    private long createdTime = -1L;
    private long modifiedTime = -1L;
    private SAMLResponseFormat samlResponseFormat = null;


    /**
     * To initialize the values of {@link SAMLServiceProvider} instance
     * @param appName app name
     * @param description description of the app
     * @param algorithm algorithm name
     * @param spIssuer Service Provider Issuer
     * @param signInURL signin url of the SP app
     * @param logoutURL logout url of the SP app
     * @param isLogoutEnabled To check if logout is enabled or not
     */
    public SAMLServiceProvider(String appName, String description, String algorithm, String spIssuer, String signInURL, String logoutURL, boolean isLogoutEnabled)
    {
        // The app type is always SAML for apps built through this constructor.
        super(appName, description, AccountsConstants.IDPAppType.SAML);

        setAlgorithm(algorithm);
        setSPIssuer(spIssuer);
        setSignInURL(signInURL);
        setLogoutURL(logoutURL);
        setLogoutEnabled(isLogoutEnabled);
    }


    /**
     * Initialize {@link SAMLServiceProvider}
     * @param samlValues Mapping of the Object's values to be initialized
     */
    public SAMLServiceProvider(Map<String, Object> samlValues)
    {
        super(samlValues);
        // initialize ends by calling super.initialize with the same map, so base-class
        // initialization receives it a second time after super(samlValues).
        initialize(samlValues);
    }

    public SAMLServiceProvider()
    {

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(Map<String, Object> samlValues)
    {
        // A null map leaves every field here at its default, but super.initialize is still called
        // with null.
        if(samlValues != null)
        {
            // These casts throw ClassCastException if the map holds a non-String value under the
            // key.
            this.idpIssuer = (String) samlValues.get("IDP_ISSUER");
            this.idpPrivateKey =  (String) samlValues.get("IDP_PRIVATE_KEY");
            this.idpPublicKey = (String) samlValues.get("IDP_PUBLIC_KEY");
            this.certificateExpiryTime = getLong(samlValues.get("CERTIFICATE_EXPIRY_TIME"));
            this.defaultRelayState = (String) samlValues.get("DEFAULT_RELAY_STATE");
            // Whenever a map is given, idpInitiated and logoutEnabled become 0 or 1, never -1, so
            // getData always writes them afterwards.
            this.idpInitiated = getBoolean(samlValues.get("IDP_INITIATED")) ? 1 : 0;
            this.signInURL =  (String) samlValues.get("SIGN_IN_URL");
            this.logoutEnabled = getBoolean(samlValues.get("ENABLE_LOGOUT")) ? 1 : 0;
            this.logoutURL = (String) samlValues.get("LOGOUT_URL");
            this.spIssuer = (String) samlValues.get("SP_ISSUER");
            this.nameIDFormat = getInteger(samlValues.get("NAMEID_FORMAT"));
            this.customNameIDRegex = (String) samlValues.get("NAMEID_VALUE");
            // getSAMLFormat never returns null, so a missing or unknown number becomes
            // UNSIGNED_RESPONSE_SIGNED_ASSERTION here.
            this.samlResponseFormat = SAMLResponseFormat.getSAMLFormat(getInteger(samlValues.get("SAML_RESPONSE_FORMAT")));
            this.createdTime = getLong(samlValues.get("CREATED_TIME"));
            this.modifiedTime = getLong(samlValues.get("MODIFIED_TIME"));
        }

        super.initialize(samlValues);
    }

    /**
     * To set Idp Issuer value
     * @param issuer idp issuer value
     */
    public void setIDPIssuer(String issuer)
    {
        this.idpIssuer = issuer;
    }

    /**
     * To get idp issuer value
     * @return returns idp issuer value
     */
    public String getIDPIssuer()
    {
        return this.idpIssuer;
    }


    /**
     * To set algorithm value
     * @param algorithm algroithm value as a string
     */
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * To get algorithm value
     * @return returns algorithm value
     */
    public String getAlgorithm()
    {
        return this.algorithm;
    }


    /**
     * To clear IDP private key
     */
    public void setIDPPrivateKeyAsNull()
    {
        this.idpPrivateKey = null;
    }


    /**
     * To get IDP private key
     * @return returns idp private key
     */
    public String getIDPPrivateKey()
    {
        return this.idpPrivateKey;
    }

    /**
     * To get IDP public key
     * @return returns idp public key
     */
    public String getIDPPublicKey()
    {
        return this.idpPublicKey;
    }


    /**
     * To get Certificate expiry time value
     * @return returns the certificate expiry time in form of long
     */
    public long getCertificateExpiryTime()
    {
        return this.certificateExpiryTime;
    }

    /**
     * To set default relay state value
     * @param relayState default relay state value
     */
    public void setDefaultRelayState(String relayState)
    {
        this.defaultRelayState = relayState;
    }

    /**
     * To get default relay state value
     * @return returns default relay state value
     */
    public String getDefaultRelayState()
    {
        return this.defaultRelayState;
    }


    /**
     * To set IDP initiated value
     * @param IDPInitiated IDP initiated value
     */
    public void setIDPInitiated(boolean IDPInitiated)
    {
        // The flag is stored as 1 or 0 so that getData can tell it apart from the unset value -1.
        this.idpInitiated = IDPInitiated ? 1 : 0;
    }


    /**
     * To get IDP initiated value
     * @return returns IDP initiated value
     */
    public int getIDPInitiated()
    {
        return this.idpInitiated;
    }

    /**
     * To check if IDP is initiated
     */
    public boolean isIDPInitiated()
    {
        return this.idpInitiated == 1;
    }

    /**
     * To set SignIn URL value
     * @param signInURL SignIn URL value
     */
    public void setSignInURL(String signInURL)
    {
        this.signInURL = signInURL;
    }


    /**
     * To get SignIn URL value
     * @return returns SignIn URL value
     */
    public String getSignInURL()
    {
        return this.signInURL;
    }

    /**
     * To set logout enabled value
     * @param logoutEnabled logout enabled value
     */
    public void setLogoutEnabled(boolean logoutEnabled)
    {
        this.logoutEnabled = logoutEnabled ? 1 : 0;
    }


    /**
     * To get logout enabled value
     * @return returns logout enabled value
     */
    public int getLogoutEnabled()
    {
        return this.logoutEnabled;
    }

    /**
     * To check weather the logout enabled or not
     */
    public boolean isLogoutEnabled()
    {
        return this.logoutEnabled == 1;
    }


    /**
     * To set logout URL value
     * @param logoutURL logout URL value
     */
    public void setLogoutURL(String logoutURL)
    {
        this.logoutURL = logoutURL;
    }


    /**
     * To get logout URL value
     * @return returns logout URL value
     */
    public String getLogoutURL()
    {
        return this.logoutURL;
    }

    /**
     * To set SP issuer value
     * @param spIssuer SP Issuer value
     */
    public void setSPIssuer(String spIssuer)
    {
        this.spIssuer = spIssuer;
    }

    /**
     * To get SP issuer value
     * @return returns SP Issuer value
     */
    public String getSPIssuer()
    {
        return this.spIssuer;
    }

    /**
     * To get NameID format value
     * @return returns Name ID format value
     */
    public int getNameIDFormat()
    {
        return this.nameIDFormat;
    }


    /**
     * To set customNameIDRegex value
     * @param customNameIDRegex custom Name ID ReGex
     */
    public void setCustomNameIDRegex(String customNameIDRegex)
    {
        this.customNameIDRegex = customNameIDRegex;
    }


    /**
     * To get customNameIDRegex
     * @return returns custom Name ID ReGex
     */
    public String getCustomNameIDRegex()
    {
        return this.customNameIDRegex;
    }

    /**
     * To set samlResponseFormat value
     * @param samlResponseFormat samlResponseFormat value
     */
    public void setSamlResponseFormat(SAMLResponseFormat samlResponseFormat)
    {
        // A null argument falls back to UNSIGNED_RESPONSE_SIGNED_ASSERTION, so this setter never
        // stores null. The field is null only when no format was ever set.
        this.samlResponseFormat = samlResponseFormat != null ? samlResponseFormat : SAMLResponseFormat.UNSIGNED_RESPONSE_SIGNED_ASSERTION;
    }


    /**
     * To get SamlResponseFormat value
     * @return returns SamlResponseFormat value
     */
    public SAMLResponseFormat getSamlResponseFormat()
    {
        return this.samlResponseFormat;
    }

    @Override
    public long getCreatedTime() {
        return this.createdTime;
    }

    @Override
    public long getModifiedTime() {
        return this.modifiedTime;
    }

    /**
     * Returns null when there is no default app URL.
     */
    public String getSPAppURL() {
        ServiceProviderAppURL url = super.getDefaultServiceProviderAppURL();
        if(url != null) {
            return url.getRedirectURL();
        }
        return null;
    }

    /**
     * To get SAML values with its mapped values
     * @return returns The SAML values
     */
    @Override
    public Map<String, Object> getData()
    {
        // This adds to the map built by the superclass. Strings go in only when IAMUtil.isValid
        // accepts them, and numbers only when they are not -1.
        Map<String, Object> samlValues = super.getData();

        if (IAMUtil.isValid(this.algorithm))
        {
            samlValues.put("ALGORITHM", this.algorithm);
        }

        if (IAMUtil.isValid(this.idpIssuer))
        {
            samlValues.put("IDP_ISSUER", this.idpIssuer);
        }

        if (IAMUtil.isValid(this.idpPrivateKey))
        {
            samlValues.put("IDP_PRIVATE_KEY", this.idpPrivateKey);
        }

        if (IAMUtil.isValid(this.idpPublicKey))
        {
            samlValues.put("IDP_PUBLIC_KEY", this.idpPublicKey);
        }

        if (this.certificateExpiryTime != -1L)
        {
            samlValues.put("CERTIFICATE_EXPIRY_TIME", this.certificateExpiryTime);
        }

        if (IAMUtil.isValid(this.defaultRelayState))
        {
            samlValues.put("DEFAULT_RELAY_STATE", this.defaultRelayState);
        }

        if (this.idpInitiated != -1)
        {
            samlValues.put("IDP_INITIATED", this.idpInitiated);
        }

        if (IAMUtil.isValid(this.signInURL))
        {
            samlValues.put("SIGNIN_URL", this.signInURL);
        }

        if (this.logoutEnabled != -1)
        {
            samlValues.put("ENABLE_LOGOUT", this.logoutEnabled);
        }

        if (IAMUtil.isValid(this.logoutURL))
        {
            samlValues.put("LOGOUT_URL", this.logoutURL);
        }

        if (IAMUtil.isValid(this.spIssuer))
        {
            samlValues.put("SP_ISSUER", this.spIssuer);
        }

        samlValues.put("NAMEID_FORMAT", SAMLNameID.EMAIL_ID.getNameID());

        if (IAMUtil.isValid(this.customNameIDRegex))
        {
            samlValues.put("NAMEID_VALUE", this.customNameIDRegex);
        }

        if(this.samlResponseFormat != null)
        {
            samlValues.put("SAML_RESPONSE_FORMAT", this.samlResponseFormat.getValue());
        }

        if(super.getAllServiceProviderAppURLs() != null) {
            samlValues.put("SP_APP_URLS", super.getAllServiceProviderAppURLs());
        }

        if(this.createdTime != -1L) {
            samlValues.put("CREATED_TIME", this.createdTime);
        }

        if(this.modifiedTime != -1L) {
            samlValues.put("MODIFIED_TIME", this.modifiedTime);
        }

        return samlValues;
    }


    /**
     * value = 2 when the response is signed, plus 1 when the assertion is signed, plus 4 when the
     * assertion is encrypted. For example, SIGNED_RESPONSE_ENCRYPTED_ASSERTION is 2 + 4 = 6. No
     * constant has the all-false value 0.
     */
    public enum SAMLResponseFormat
    {
        UNSIGNED_RESPONSE_SIGNED_ASSERTION(1, false, true, false),
        SIGNED_RESPONSE_UNSIGNED_ASSERTION(2, true, false, false),
        SIGNED_RESPONSE_SIGNED_ASSERTION(3, true, true, false),
        UNSIGNED_RESPONSE_ENCRYPTED_ASSERTION(4, false, false, true),
        UNSIGNED_RESPONSE_ENCRYPTED_SIGNED_ASSERTION(5, false, true, true),
        SIGNED_RESPONSE_ENCRYPTED_ASSERTION(6, true, false, true),
        SIGNED_RESPONSE_ENCRYPTED_SIGNED_ASSERTION(7, true, true, true);


        private int value;
        private boolean signResponse;
        private boolean signAssertion;
        private boolean encyptAssertion;

        private SAMLResponseFormat(int value, boolean signResponse, boolean signAssertion, boolean encyptAssertion)
        {
            this.value = value;
            this.signResponse = signResponse;
            this.signAssertion = signAssertion;
            this.encyptAssertion = encyptAssertion;
        }

        public boolean isSignResponse()
        {
            return signResponse;
        }

        public boolean isSignAssertion()
        {
            return signAssertion;
        }

        public boolean isEncyptAssertion()
        {
            return encyptAssertion;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * An unmatched value, such as 0 or 8, returns UNSIGNED_RESPONSE_SIGNED_ASSERTION, so this
         * method never returns null.
         */
        public static SAMLResponseFormat getSAMLFormat(int value)
        {
            for (SAMLResponseFormat samlResponseFormat : values()) {
                if (samlResponseFormat.getValue() == value) {
                    return samlResponseFormat;
                }
            }
            return UNSIGNED_RESPONSE_SIGNED_ASSERTION;
        }
    }

    /**
     * Canonicalization of the signed response, named by a service provider attribute whose value
     * is SAMLNameID.C14NMETHOD.
     */
    public enum Canonicalization {
        WITH_COMMENT,
        WITHOUT_COMMENT
    }

    public enum SAMLNameID {
        EMAIL_ID(1),
        FIRST_NAME(2),
        LAST_NAME(3),
        FULL_NAME(4),
        USER_NAME(5),
        C14NMETHOD(6);

        private int nameID = -1;
        /**
         * This is true for every constant in this code. The lookups below still check it, so
         * clearing it would hide a constant from both lookups.
         */
        private boolean isNameIDSupported = true;

        private SAMLNameID(int nameID) {
            this.nameID = nameID;
        }

        public int getNameID() {
            return this.nameID;
        }

        public boolean isNameIDSupported() {
            return isNameIDSupported;
        }

        /**
         * Matches the constant name ignoring case, so "full_name" gives 4. An input
         * IAMUtil.isValid rejects, or an unknown name, gives -1.
         */
        public static int getNameID(String name) {
            if(IAMUtil.isValid(name)) {
                for (SAMLNameID nameIdentifier : SAMLNameID.values()) {
                    if (nameIdentifier.isNameIDSupported && nameIdentifier.name().equalsIgnoreCase(name)) {
                        return nameIdentifier.getNameID();
                    }
                }
            }
            return -1;
        }

        public static SAMLNameID getSAMLNameID(int nameID) {
            // Zero or a negative number returns null without scanning the constants.
            if(nameID > 0) {
                for (SAMLNameID nameIdentifier : SAMLNameID.values()) {
                    if (nameIdentifier.isNameIDSupported && nameIdentifier.getNameID() == nameID) {
                        return nameIdentifier;
                    }
                }
            }
            return null;
        }
    }
}
