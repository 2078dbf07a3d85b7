/*
 * Authenticates a user against a directory by attempting an LDAP simple bind over ldaps and
 * turning the outcome into a status code. verifyPrimaryAuthentication rejects an empty password
 * first, then passes the credentials given at construction to getContextInstance. A successful
 * bind returns null; communication, credential and other naming failures each map to their own
 * status code, and any other exception is rethrown as an IAMException.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.zoho.accounts.AccountsConstants;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.Rdn;

/**
 * 
 * Provides implementation for LDAP Username and Password authentication.
 */
public class LDAPAuthFactor extends AuthFactor {

	private static final Logger LOGGER = Logger.getLogger(LDAPAuthFactor.class.getName());
	private String domainController = null, userBaseDomain = null, username = null, password = null;

	public LDAPAuthFactor(String domainController, String userBaseDomain, String username, String password)
	{
		this.domainController = domainController;
		this.userBaseDomain = userBaseDomain;
		this.username = username;
		this.password = password;
	}

	@Override
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode()
	{
		return AccountsConstants.SignInPrimaryModes.LDAP;
	}

	@Override
	public IAMStatusCode.StatusCode verifyPrimaryAuthentication() throws IAMException {
		// A simple bind with an empty password is an unauthenticated bind and always succeeds
		if (password == null || password.isEmpty()) {
			return IAMStatusCode.StatusCode.INVALID_AD_PASSWORD;
		}
		try {
			getContextInstance(domainController, userBaseDomain, username, password);
		} catch(CommunicationException e) {
			LOGGER.log(Level.WARNING, "Unable to communicate with the directory", e);
            return IAMStatusCode.StatusCode.AD_COMMUNICATION_ERROR;
		} 
		catch (AuthenticationException e) {
			LOGGER.log(Level.WARNING, "Invalid credentials for user");
            return IAMStatusCode.StatusCode.INVALID_AD_PASSWORD;
		} 
		catch (NamingException e) {
			LOGGER.log(Level.WARNING, "Failed to bind to LDAP / Get account information: ", e);
            return IAMStatusCode.StatusCode.AD_BIND_ERROR;
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while validating user :", username);
	        throw new IAMException(IAMException.IAMErrorCode.Z101, e);
	    }
	    // A successful bind is signalled by null rather than by a status code, so callers must
	    // treat null as verified.
	    return null;
	}

	/**
	 * Used to initialize context from directory server using provided credentials
	 */
	public static InitialLdapContext getContextInstance(String dcUrl, String userBaseDomain, String username, String password) throws Exception {

		Hashtable<String, Object> ldapEnv = new Hashtable<String, Object>();
		
		ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// dcUrl is used as host[:port] with the ldaps scheme added here, so the bind is made over
		// TLS (default port 636).
		ldapEnv.put(Context.PROVIDER_URL, "ldaps://" + dcUrl);
		// The bind DN is uid=<username>,<userBaseDomain>. Rdn.escapeValue keeps a username from
		// adding extra RDNs; for example, "a,b" becomes "uid=a\,b,ou=people".
		ldapEnv.put(Context.SECURITY_PRINCIPAL, "uid=" + (username == null ? null : Rdn.escapeValue(username)) +"," + userBaseDomain);
		ldapEnv.put(Context.SECURITY_CREDENTIALS, password);
		ldapEnv.put(Context.SECURITY_AUTHENTICATION, "simple");

		// Constructing the context performs the bind itself, so bad credentials or an unreachable
		// server surface here as NamingException subclasses.
		return new InitialLdapContext(ldapEnv, null);
	}
	
}
