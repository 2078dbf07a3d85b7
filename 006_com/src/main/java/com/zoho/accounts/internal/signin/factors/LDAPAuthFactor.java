/*
 * Authenticates a user against an LDAP directory by performing a simple bind with the user's
 * distinguished name and password. verifyPrimaryAuthentication turns the outcome of that bind into
 * a status code, with null meaning success, and re-authentication repeats the same bind. Static
 * helpers build the JNDI environment, read an org's domain-controller and SSL settings together
 * with the user's login attribute, and report through getAuthFactors whether that configuration is
 * complete. Instances are built either from such a configuration map or from an explicit host,
 * base domain, username and password.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.LDAPAuthentication;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.Rdn;

public class LDAPAuthFactor extends AuthFactor {

    private static final Logger LOGGER = Logger.getLogger(LDAPAuthFactor.class.getName());

    private String domainController = null;
    private String username = null;
    private String password = null;
    private boolean sslConnection = false;

    public LDAPAuthFactor() {
    }
    /**
     * Map keys are the LDAPConfiguration enum names produced by getLDAPAuthConfigurations, and the
     * domain controller value is used as the provider URL without adding a scheme. A missing entry
     * leaves the value null, because the default is the still-null field.
     */
    public LDAPAuthFactor(Map<String, String> ldapConfiguration, String password) {
        this.domainController = ldapConfiguration.getOrDefault(LDAPAuthentication.LDAPConfiguration.AD_DOMAIN_CONTROLLER.name(), domainController);
        this.username = ldapConfiguration.getOrDefault("ldap_login_attribute", username);
        this.password = password;
        // A missing SSL entry parses "false", so the bind then sets no SSL protocol or socket
        // factory.
        this.sslConnection = Boolean.parseBoolean(ldapConfiguration.getOrDefault(LDAPAuthentication.LDAPConfiguration.AD_SSL_CONNECTION.name(), "false"));
    }    

    /**
     * Binds as uid=username under the base domain, over ldaps to the domain controller given as
     * host[:port].
     */
    public LDAPAuthFactor(String domainController, String userBaseDomain, String username, String password) {
        // sslConnection stays false here, and JNDI uses TLS because of the ldaps scheme in the
        // URL.
        this.domainController = "ldaps://" + domainController;
        this.username = getUserDistinguishedName(userBaseDomain, username);
        this.password = password;
    }

    @Override
    public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
        return AccountsConstants.SignInPrimaryModes.LDAP;
    }

    @Override
    public IAMStatusCode.StatusCode verifyPrimaryAuthentication() throws IAMException {

        // An empty password is refused before any bind, because an LDAP simple bind with a DN and
        // an empty password can be treated by servers as an unauthenticated bind and succeed.
        if (password != null && password.isEmpty()) {
            LOGGER.log(Level.WARNING, "Invalid credentials for user");
            return IAMStatusCode.StatusCode.INVALID_AD_PASSWORD;
        }
        try {
            // Creating the context performs the bind, so reaching the return means the credentials
            // were accepted, which is signalled by null.
            getContextInstance(domainController, username, password, sslConnection);
            return null;
        } catch (CommunicationException e) {
            LOGGER.log(Level.WARNING, "Unable to communicate with the directory", e);
            return IAMStatusCode.StatusCode.AD_COMMUNICATION_ERROR;
        } catch (AuthenticationException e) {
            LOGGER.log(Level.WARNING, "Invalid credentials for user");
            return IAMStatusCode.StatusCode.INVALID_AD_PASSWORD;
        } catch (NamingException e) {
            LOGGER.log(Level.WARNING, "Failed to bind to LDAP / Get account information: ", e);
            return IAMStatusCode.StatusCode.AD_BIND_ERROR;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while validating user :", username);
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }
    @Override
    public IAMStatusCode.StatusCode verifyReAuthentication() throws IAMException {
       // Re-authentication repeats the same bind with the credentials held by this instance.
       return verifyPrimaryAuthentication();
    }
    
    public static InitialLdapContext getContextInstance(String dcUrl, String userBaseDomain, String username, String password) throws Exception {
        return getContextInstance("ldaps://" + dcUrl, getUserDistinguishedName(userBaseDomain, username), password, false);
    }

    /**
     * Rdn.escapeValue keeps the username to a single uid value: "a,b" becomes "a\,b".
     */
    private static String getUserDistinguishedName(String userBaseDomain, String username) {
        return "uid=" + (username == null ? null : Rdn.escapeValue(username)) + "," + userBaseDomain;
    }

    public static InitialLdapContext getContextInstance(String dcUrl, String username, String password, boolean sslConnection) throws Exception {
        return getContextInstance(dcUrl, username, password, sslConnection, false);
    }
    /**
     * Builds a simple-authentication JNDI environment for the given URL, principal and password.
     * With sslConnection it sets the ssl protocol and the JSSE socket factory. With isImport it
     * sets a connect timeout of 3000 ms and a read timeout of 50000 ms; otherwise no timeouts are
     * set here.
     */
    public static InitialLdapContext getContextInstance(String dcUrl, String username, String password, boolean sslConnection, boolean isImport) throws Exception {
        Hashtable<String, Object> ldapEnv = new Hashtable<>();
        ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        ldapEnv.put(Context.PROVIDER_URL, dcUrl);
        ldapEnv.put(Context.SECURITY_PRINCIPAL, username);
        ldapEnv.put(Context.SECURITY_CREDENTIALS, password);
        ldapEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
        if(sslConnection) {
        	ldapEnv.put(Context.SECURITY_PROTOCOL, "ssl");
        	ldapEnv.put("java.naming.ldap.factory.socket", "javax.net.ssl.SSLSocketFactory");
        }
        if(isImport) {
			ldapEnv.put("com.sun.jndi.ldap.connect.timeout", "3000");
			ldapEnv.put("com.sun.jndi.ldap.read.timeout", "50000");
		}
        // The constructor opens the connection and binds, so bad credentials or an unreachable
        // host throw here, and the returned context is already authenticated.
        InitialLdapContext ctx = new InitialLdapContext(ldapEnv, null);
        return ctx;
    }
    
    /**
     * Returns null for a null or non-org user and when neither setting is stored. Otherwise the
     * map has one entry per returned setting, keyed by enum name, plus ldap_login_attribute from
     * the user properties, which may be null. Example: with only the domain controller stored, the
     * map has size 2, which callers treat as incomplete.
     */
    public static Map<String, String> getLDAPAuthConfigurations(User user) throws IAMException {
        if (user != null && user.isOrgUser()) {
            Object[] configNames = new LDAPAuthentication.LDAPConfiguration[]{LDAPAuthentication.LDAPConfiguration.AD_DOMAIN_CONTROLLER,LDAPAuthentication.LDAPConfiguration.AD_SSL_CONNECTION};
            // The IN criteria limits the query to the two AD settings for the user's org.
            Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME, Criteria.Comparator.IN, configNames);
            Accounts.AccountConfigurationURI uri = Accounts.getAccountConfigurationURI(user.getZoid()).getQueryString().setCriteria(c).build();
            AccountsProto.Account.AccountConfiguration[] configs = (AccountsProto.Account.AccountConfiguration[]) RestProtoUtil.GETS(uri);
            if (configs != null && configs.length > 0) {
                Map<String, String> ldapMap = new HashMap<>();
                for (AccountsProto.Account.AccountConfiguration configuration : configs) {
                    LDAPAuthentication.LDAPConfiguration adConfig = LDAPAuthentication.LDAPConfiguration.getConfiguration(configuration.getConfigName());
                    ldapMap.put(adConfig.name(), configuration.getConfigValue());
                }
                ldapMap.put("ldap_login_attribute", getUserDistinguishedName(user));
                return ldapMap;
            }
        }
        return null;
    }
    
    /**
     * Reads the ldap_login_attribute user property, and gives null when the user or its properties
     * are null.
     */
    public static String getUserDistinguishedName(User user){
        if(user != null){
            return user.getProperties() != null ? user.getProperties().getProperty("ldap_login_attribute") : null;
        }
        return null;
    }
    
    @Override
    public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException {
        Map<String, String> ldapConfiguration = getLDAPAuthConfigurations(modesManager.getUser());
        // Uses the same completeness rule as the sign-in callers: exactly the two settings plus
        // the login attribute, none of them null.
        if (ldapConfiguration != null && ldapConfiguration.size() == 3 && !ldapConfiguration.containsValue(null)) {
            // The single null element is only a marker: callers test the array against null and
            // never use its contents.
            return new LDAPAuthFactor[]{null};
        }
        return null;
    }}
