/*
 * Declares the on-premise administration operations: reading a private key, adding users to an
 * org, managing services, scopes and sub-scopes, system and mail settings, app account templates,
 * and an account's LDAP settings. Callers get an implementation from OnpremiseIAMProxy as a
 * dynamic proxy, so every call here goes through one shared invocation handler. Every method can
 * throw IAMException, and many take an admin auth token as an argument.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public interface OnpremiseAPI {
	
	String getISCPrivateKey(String iscAdmAuthToken) throws IAMException;

	/**
	 * Returns a String rather than a boolean, unlike most of the write operations here.
	 */
	String addUsersToOrg(String iscAdmAuthToken, String zaid, String emailId, String firstName, boolean doSendEmail, boolean trustIndomain, int customRoleId) throws IAMException;

	boolean addService(String name, String policyId, String infoUrl, String description, String iscAdmAuthToken, int maxAllocationLimit, String order, int status, int serviceType, int pageType, String redirectionURL, int cookieType) throws IAMException;

	boolean updateService(String serviceId, String name, String policyId, String description, String iscAdmAuthToken, int maxAllocationLimit, String order, int status, int serviceType, int pageType, int cookieType, String redirectionURL, int serviceFileId) throws IAMException;

	boolean addScope(String token, String name, String serviceId, ArrayList<String> clientIds, HashMap<String, String> fields, int order, int status) throws IAMException;

	/**
	 * Attaches each of the child scope ids to the given parent scope.
	 */
	boolean addSubScope(String token, String parentScopeId, ArrayList<String> childScopeIds) throws IAMException;

	boolean updateScope(String scopeId, String name, String token, int order, int status, ArrayList<String> clientIds, HashMap<String, String> scopeFields) throws IAMException;

	boolean deleteScope(String token, String scopeId) throws IAMException;

	int updateSystemConfigurations(VOMap<Object> configMap) throws IAMException;

	JSONObject getClientDetails(String clientId, String iscAdmAuthToken) throws IAMException;

	boolean updateMailSystemConfigurations(String mailHost, String mailPort, String fromAddress, String mailUser, String mailPassword, String encryption, String iscAdmAuthToken) throws IAMException;

	boolean deleteMailSystemConfigurations() throws IAMException;
	boolean updateAppAccountTemplate(int serviceId, String templateName, int status, AccountsProto.Account.AppAccount.Template templateProto) throws IAMException;
	/**
	 * The account's zaid is passed separately from the zaid field that LDAPAuthentication itself
	 * carries.
	 */
	String updateLDAPAuthentication(String zaid, LDAPAuthentication ldapAuthentication) throws IAMException;

	/**
	 * Returns the settings as an LDAPAuthentication object, so callers can use its typed getters
	 * or its getData map.
	 */
	LDAPAuthentication getLDAPAuthentication(String zaid) throws IAMException;
}
