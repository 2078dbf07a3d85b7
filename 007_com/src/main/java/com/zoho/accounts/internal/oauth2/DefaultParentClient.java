/*
 * Builds an OAuth client's settings from a configuration map and lazily derives its org type and
 * per-service scope tables. A subclass constructor supplies the map, then calls initialize.
 * initialize reads the attributes, rejects a client with no org type, and runs the subclass
 * database check. Scope tables are built on first use through double-checked locking on this, so
 * the volatile fields are published only once fully filled. The subclass's validateAndGetScopes
 * decides which configured scope strings become ScopeDetails.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DefaultParentClient {
	private static final Logger LOGGER = Logger.getLogger(DefaultParentClient.class.getName());

	String clientId;
	String clientName;
	String zid;
	int clientType;
	boolean isClientSane = true;
	AccountsInternalConst.OAuthConstants.OAuthClientType cType = null;
	AccountsConstants.OrgType orgType = null;
	Map<String, Object> clientConfiguration;

	// scopeDetails contains the scopes configured for the client.
	// map key has service names (lower case) and value maps scope ids to operations for that service.
	// map value is being loaded in constructServiceScopeMap function

	volatile Map<String, Map<String, Integer>> scopeDetails = null;

	// scopeVersions contains the configured scope versions.
	volatile List<String> scopeVersions = null;

	// scpVersionToScopeDetails contains scope details per version.
	volatile Map<String, Map<String, Map<String, Integer>>> scpVersionToScopeDetails = null;

	protected DefaultParentClient(String clientId, Map<String, Object> clientConfiguration) {
		this.clientId = clientId;
		this.clientConfiguration = clientConfiguration;
	}

	/**
	 * The order matters because validateAttributes reads zid through getOrgType, so initAttributes
	 * must run first. Any exception stops the later steps.
	 */
	protected void initialize() throws ResourceException {
		initAttributes();
		validateAttributes();
		checkClientDBSanity();
	}

	void initAttributes() {
		clientName = (String) clientConfiguration.get("client_name");
		zid = clientConfiguration.get("zid").toString();
		clientType = (Integer) clientConfiguration.get("client_type");
	}

	void validateAttributes() throws IAMException {
		if (getOrgType() == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
	}

	/**
	 * The method is synchronized so two threads cannot both run valueOf. getOrgType calls it only
	 * while orgType is still null.
	 */
	public synchronized void initOrgType() {
		if (orgType == null) {
			orgType = AccountsConstants.OrgType.valueOf(Integer.parseInt(zid), true, true, true);
		}
	}
	/**
	 * The volatile read outside the lock lets callers skip locking once the map exists. The second
	 * check inside the lock stops a thread that waited from building the map again.
	 */
	void initServiceScopeMap() {
		if (scopeDetails == null) {
			synchronized(this) {
				if (scopeDetails == null) {
					List<String> scopes = (List) clientConfiguration.get("scopes");
					scopeDetails = constructServiceScopeMap(scopes);
				}
			}
		}
	}

	/**
	 * Here the "scopes" entry is read as a map from version to scope list. Each version is stored
	 * lower-cased, and the whole table is assigned to the field only after every version is
	 * filled.
	 */
	private void initScopeVersionMap() {
		if (this.scpVersionToScopeDetails == null) {
			synchronized(this) {
				if (this.scpVersionToScopeDetails == null) {
					Map<String, Map<String, Map<String,Integer>>> scpVersionToScopeDetails = new HashMap<String, Map<String, Map<String,Integer>>>();
					Map<String, List<String>> scopeVersionMap = (Map)clientConfiguration.get("scopes");
					for(String scpVer :scopeVersionMap.keySet()) {  //keys are scope versions
						scpVer = scpVer.toLowerCase();
						List<String> scopes = scopeVersionMap.get(scpVer);
						Map<String, Map<String, Integer>> scopeDetails = constructServiceScopeMap(scopes);
						scpVersionToScopeDetails.put(scpVer, scopeDetails);
					}
					this.scpVersionToScopeDetails = scpVersionToScopeDetails;
				}
			}
		}
	}

	/**
	 * Groups validated scopes by lower-cased service name. For example, "CRM" with scope a
	 * (operations 3) and "crm" with scope b (operations 1) become {"crm": {a: 3, b: 1}}. A
	 * repeated scope id keeps the last operations value.
	 */
	Map<String, Map<String, Integer>> constructServiceScopeMap(List<String> scopes) {
		Map<String, Map<String, Integer>> scopeMap = new HashMap<String, Map<String, Integer>>();
		try {
			List<ScopeDetails> scopeDetails = validateAndGetScopes(scopes);
			if (scopeDetails != null) {
				for (ScopeDetails sc : scopeDetails) {
					String sName = sc.getServiceName().toLowerCase();
					Map<String, Integer> serviceScopeMap;
					if (scopeMap.containsKey(sName)) {
						serviceScopeMap = scopeMap.get(sName);
					} else {
						serviceScopeMap = new HashMap<>();
					}
					serviceScopeMap.put(sc.getScopeID(), sc.getOperationsAsInt());
					scopeMap.put(sName, serviceScopeMap);
				}
			}
		}
		catch (OAuthException e) {
			LOGGER.log(Level.SEVERE, "Invalid oauth scopes configured , check yml file configuration ", e);
			isClientSane = false;	//Internal health check failed for this client
		}
		return scopeMap;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public String getZid() {
		return zid;
	}

	public int getClientType() {
		return clientType;
	}

	public boolean isClientSane() {
		return this.isClientSane;
	}

	/**
	 * The enum is looked up once and cached. This is not synchronized, but a repeated lookup only
	 * assigns the same result again.
	 */
	public AccountsInternalConst.OAuthConstants.OAuthClientType getClientTypeEnum() {
		if (cType == null) {
			cType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(clientType);
		}
		return cType;
	}

	public AccountsConstants.OrgType getOrgType() {
		if (orgType == null) {
			initOrgType();
		}
		return this.orgType;
	}

	public List<String> getScopes() {
		return (List<String>) clientConfiguration.get("scopes");
	}

	/**
	 * Returns null when the client has no scopes for the service. The name is matched
	 * case-insensitively because the keys are stored lower-cased.
	 */
	public Map<String, Integer> getScopeMapForService(String serviceName) {
		initServiceScopeMap();
		return this.scopeDetails.get(serviceName.toLowerCase());
	}

	/**
	 * Throws general_error when the version is absent or Util.isValidMap rejects its table.
	 * Otherwise it returns that version's map for the service, which can be null.
	 */
	public Map<String, Integer> getScopeMapForVersion(String serviceName, String scopeVersion) throws OAuthException {
		 initScopeVersionMap();
		 if(this.scpVersionToScopeDetails != null && Util.isValidMap(this.scpVersionToScopeDetails.get(scopeVersion))){
		 	//scope version to service to map of scopeIds and operations
			 return this.scpVersionToScopeDetails.get(scopeVersion.toLowerCase()).get(serviceName);
		 }
		 LOGGER.log(Level.SEVERE, "ScopeVersion={0} not configured", scopeVersion);
		 throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
	}

	/**
	 * The version names are copied once from the version table's keys and cached. Their order
	 * follows that HashMap's iteration order.
	 */
	public List<String> getScopeVersions () {
		if(this.scopeVersions == null) {
			synchronized(this) {
				if (this.scopeVersions == null) {
					initScopeVersionMap(); //To Load Scope versions from the configuration
					this.scopeVersions = new ArrayList<>();
					this.scopeVersions.addAll(this.scpVersionToScopeDetails.keySet());
				}
			}
		}
		return this.scopeVersions;
	}
	
	/**
	 * Called last in initialize, after the attributes have passed validation.
	 */
	abstract void checkClientDBSanity() throws ResourceException;
	abstract List<ScopeDetails> validateAndGetScopes(List<String> scopes) throws OAuthException;
}
