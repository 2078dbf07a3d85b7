/*
 * Holds one account's Active Directory connection settings and its AD sign-in and sync flags, and
 * converts them to and from a string-keyed map. The map keys are the LDAPConfiguration constant
 * names and the OrgPolicy policy names. The map constructor and the full constructor both fill the
 * fields through initialize, and getData writes the same keys back out. The no-argument
 * constructor leaves every field at its default.
 */
package com.adventnet.iam;

import com.adventnet.iam.internal.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * This handles Active Directory related data
 */
public class LDAPAuthentication extends VO {

	/**
	 * Class name of the JNDI LDAP context factory that ships with the JDK, for use as the initial
	 * context factory setting.
	 */
	public static final String INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	
	private String zaid = null;
	private String domainController = null;
	private String baseDomain = null;
	private String username = null;
	private String password = null;
	private boolean isADSigninEnabled = false;
	private boolean isADSyncEnabled = false;
	private boolean isADSigninEnforced = false;
	private boolean sslConnection = false;
	/**
	 * -1 is also the value initialize falls back to when the map has no sync interval.
	 */
	private int schedulerIntervalInDays = -1;
	
	/**
	 * This will be passing zaid, domain controller, base domain, username with domain, password and scheduler interval in days.
	 * @param zaid				IAM account zaid
	 * @param domainController	Domain Controller (ldap://ad.example)
	 * @param baseDomain		Base Domain (dc=ad,dc=example)
	 * @param username			Username (username@ad.example)
	 * @param password			Password
	 * @param schedulerIntervalInDays	scheduler interval
	 * @param isADSigninEnabled	boolean type to check sign in using AD is enabled or not
	 * @param isADSyncEnabled	boolean type to check sync AD data is enabled or not
	 * @param mandateADSignin	boolean type to check sign in using AD is enforced or not
	 */
	public LDAPAuthentication(String zaid, String domainController, String baseDomain, String username, String password, int schedulerIntervalInDays, boolean isADSigninEnabled, boolean isADSyncEnabled, boolean mandateADSignin) {
		// Builds the same map that initialize reads, so the key names here must match the ones
		// read there. The SSL key is left out, so sslConnection ends up false through initialize's
		// default.
		Map<String,Object> data = new HashMap<>();
			data.put("ZAID", zaid);
			data.put(LDAPConfiguration.AD_DOMAIN_CONTROLLER.name(), domainController);
			data.put(LDAPConfiguration.AD_BASEDOMAIN.name(), baseDomain);
			data.put(LDAPConfiguration.AD_USERNAME.name(), username);
			data.put(LDAPConfiguration.AD_PASSWORD.name(), password);
			data.put(LDAPConfiguration.AD_SYNC_INTERVAL.name(), schedulerIntervalInDays);
			data.put(OrgPolicy.Policy.AD_SIGNIN_ENABLED.getName(), isADSigninEnabled);
 			data.put(OrgPolicy.Policy.AD_SYNC_ENABLED.getName(), isADSyncEnabled);
			data.put(OrgPolicy.Policy.AD_SIGNIN_ENFORCED.getName(), mandateADSignin);
	 	this.initialize(data);
	}
	
	public LDAPAuthentication(Map<String, Object> map) {
		super(map);
		this.initialize(map);
	}

	public LDAPAuthentication() {
		
	}
	
	/**
	 * Any flag key missing from the map gives false, and a missing sync interval gives -1.
	 */
	@Override
	public void initialize(Map<String,Object> map) {
		super.initialize(map);
		this.zaid = getString(map.get("ZAID"));
		this.domainController = getString(map.get(LDAPConfiguration.AD_DOMAIN_CONTROLLER.name()));
		this.baseDomain = getString(map.get(LDAPConfiguration.AD_BASEDOMAIN.name()));
		this.username  = getString(map.get(LDAPConfiguration.AD_USERNAME.name()));
		this.password = getString(map.get(LDAPConfiguration.AD_PASSWORD.name()));
		this.schedulerIntervalInDays = getInteger(map, LDAPConfiguration.AD_SYNC_INTERVAL.name(), -1);
		this.isADSigninEnabled = getBooleanValue(map, OrgPolicy.Policy.AD_SIGNIN_ENABLED.getName(), false);
		this.isADSyncEnabled = getBooleanValue(map, OrgPolicy.Policy.AD_SYNC_ENABLED.getName(), false);
		this.isADSigninEnforced = getBooleanValue(map, OrgPolicy.Policy.AD_SIGNIN_ENFORCED.getName(), false);
		this.sslConnection = getBooleanValue(map, LDAPConfiguration.AD_SSL_CONNECTION.name(), false);
	}
	
	public String getDomainController() {
		return domainController;
	}
	public void setDomainController(String domainController) {
		this.domainController = domainController;
	}

	public String getBaseDomain() {
		return baseDomain;
	}
	public void setBaseDomain(String baseDomain) {
		this.baseDomain = baseDomain;
	}

	public String getUserName() {
		return username;
	}
	public void setUserName(String userNameWithDomain) {
		this.username = userNameWithDomain;
	}

	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public boolean isADSigninEnabled() {
		return isADSigninEnabled;
	}
	public void setADSigninEnabled(boolean isADSigninEnabled) {
		this.isADSigninEnabled = isADSigninEnabled;
	}
	
	public boolean isADSigninEnforced() {
		return isADSigninEnforced;
	}

	public void setADSigninEnforced(boolean isADSigninEnforced) {
		this.isADSigninEnforced = isADSigninEnforced;
	}
	
	public boolean isADSyncEnabled() {
		return isADSyncEnabled;
	}
	public void setADSyncEnabled(boolean isADSyncEnabled) {
		this.isADSyncEnabled = isADSyncEnabled;
	}
	
	public int getSchedulerIntervalInDays() {
		return schedulerIntervalInDays;
	}
	public void setSchedulerIntervalInDays(int schedulerIntervalInDays) {
		this.schedulerIntervalInDays = schedulerIntervalInDays;
	}
	
	public boolean isSSLConnection() {
		return sslConnection;
	}
	public void setSSLConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getZaid() {
		return zaid;
	}
	
	/**
	 * Writes the same ten keys that initialize reads, so a map from here can rebuild an equal
	 * object through the map constructor. Any new field must be added in both places.
	 */
	public Map<String,Object> getData(){
		Map<String, Object> data = new HashMap<>();
		data.put("ZAID", zaid);
		data.put(LDAPConfiguration.AD_DOMAIN_CONTROLLER.name(), domainController);
		data.put(LDAPConfiguration.AD_BASEDOMAIN.name(), baseDomain);
		data.put(LDAPConfiguration.AD_USERNAME.name(), username);
		data.put(LDAPConfiguration.AD_PASSWORD.name(), password);
		data.put(LDAPConfiguration.AD_SYNC_INTERVAL.name(), schedulerIntervalInDays);
		data.put(OrgPolicy.Policy.AD_SIGNIN_ENABLED.getName(), isADSigninEnabled);
		data.put(OrgPolicy.Policy.AD_SYNC_ENABLED.getName(), isADSyncEnabled);
		data.put(OrgPolicy.Policy.AD_SIGNIN_ENFORCED.getName(), isADSigninEnforced);
		data.put(LDAPConfiguration.AD_SSL_CONNECTION.name(), sslConnection);
		return data;
	}
	

	/**
	 * The constant names serve as map keys and all start with the prefix below. AD_LAST_SYNCTIME
	 * is not read or written by this class.
	 */
	public enum LDAPConfiguration {
		AD_DOMAIN_CONTROLLER,
		AD_BASEDOMAIN,
		AD_USERNAME,
		AD_PASSWORD,
		AD_SYNC_INTERVAL,
		AD_LAST_SYNCTIME,
		AD_SSL_CONNECTION;
		
		public static String getConfigurationPrefix() {
			return "AD_"; 
		}
		
		/**
		 * Scans values() and ignores case, so "ad_basedomain" returns AD_BASEDOMAIN. It returns
		 * null when Util.isValid rejects the name or when no constant matches.
		 */
		public static LDAPConfiguration getConfiguration(String name) {
			
			if(Util.isValid(name)) {
				LDAPConfiguration[] values = values();
				for(LDAPConfiguration config : values) {
					
					if(config.name().equalsIgnoreCase(name)) {
						return config;
					}
				}
			}
			
			return null;
		}
	}
}
