/*
 * Declares the on-premises administration operations as one interface: creating orgs, registering
 * and updating services, scopes and clients, writing system and mail configuration, and reading or
 * writing LDAP settings per org. Every method declares IAMException, so callers handle one checked
 * failure type across the whole contract. Only signatures are given here, and each implementation
 * decides how these settings are stored.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public interface OnpremiseAPI {

	public String getISCPrivateKey(String parentZuid) throws IAMException;

	public Org createOrg(String zuid,String orgName, boolean existingUserOrg,String contactEmail,String phone,String domainId,boolean isTrialOrg) throws IAMException;

	/**
	 * addService takes clientIds as one String plus int status, mode and signup flags, while
	 * updateService identifies the service by orgId, clientid and an int serviceId and can also
	 * set serviceUrl and clientSecret.
	 */
	public boolean addService(String parentOrgZuid,String serviceId, String orgId, String serviceName,String serviceType, int status,String redirectUrl,int cachePolicy,int mode,int signupAllowed,String clientIds,int type)throws IAMException;

	public boolean updateService(String orgId, String clientid, String serviceName,String serviceType,String serviceUrl, int status,String redirectUrl,int cachePolicy,int mode,int signupAllowed,int type,String clientSecret,int serviceId)throws IAMException;
	
	public boolean addScope(String orgId,  String resourceName,
                    String description, ArrayList<String> groups,
                    HashMap<String, String> roles, int serviceId, int type) throws IAMException;

	public boolean addSubScope(String orgId, String serviceName,ArrayList<String> allowedOrgs) throws IAMException;

	public boolean updateScope(String orgId, String resourceName,String description, int type, int serviceId,ArrayList<String> allowedOrgs,HashMap<String,String> scopeValues) throws IAMException;

	public boolean deleteScope(String orgId, String scopeName) throws IAMException;

	/**
	 * Unlike most setters here it returns an int rather than a boolean, and all keys are passed
	 * together in one VOMap.
	 */
	public int updateSystemConfigurations(VOMap<Object> configKey) throws IAMException;

	public JSONObject getClientDetails(String orgId,String clientId) throws IAMException;

	public boolean updateMailSystemConfigurations(String smtpServer,String smtpType,String smtpUsername,String smtpPwd,String smtpEmail,String mailCategory,String senderName) throws IAMException;

	/**
	 * This overload carries token credentials (client id, secret, refresh token and token URL) and
	 * a SASL flag and takes no password, so callers pick it by the kind of login their mail server
	 * uses.
	 */
	public boolean updateMailSystemConfigurations(String host, String portNumber, String fromEmail, String userName, String connectionProtocol, boolean saslEnabled, String clientId, String clientSecret, String refreshToken, String tokenUrl) throws IAMException;

	/**
	 * Takes no arguments, so callers cannot limit the deletion to one org or mail category.
	 */
	public boolean deleteMailSystemConfigurations() throws IAMException;

	/**
	 * The setter returns a String, while getLDAPAuthentication returns the full LDAPAuthentication
	 * object for the same orgId.
	 */
	public String updateLDAPAuthentication(String orgId, LDAPAuthentication obj) throws IAMException;

	public LDAPAuthentication getLDAPAuthentication(String orgId) throws IAMException;

	public boolean updateAppAccountTemplate(int accountType,String userName, int isFname,AccountsProto.Account.AppAccount.Template template) throws IAMException;

	public String getZarid(String serviceZOID, String targetOrgZuid) throws IAMException;

	public JSONObject createClient(String clientid, String clientName,String orgId) throws IAMException;
}
