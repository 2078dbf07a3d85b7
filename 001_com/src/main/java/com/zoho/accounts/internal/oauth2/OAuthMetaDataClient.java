/*
 * Wraps one client's configuration map and, while being constructed, makes sure a client record
 * with that ID exists in the system app group, posting a new one when the lookup finds none. The
 * zid and client_type values are read from the map during that check, so the getters only hold
 * them once the constructor has run. getClassImpl creates the class named by "class_path" through
 * its no-argument constructor on first use and keeps it. getScopeMap builds a per-service map from
 * scope ID to operation bits out of the "scopes" list and keeps it for later calls.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.resource.ResourceException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads clients configured in app-verify-clients.yml
 */
public class OAuthMetaDataClient {
	
	private static final Logger LOGGER = Logger.getLogger(OAuthMetaDataClient.class.getName());
	
	private String clientId;
	private String zid;
	private int clientType;
	
	Map<String,Object> clientConfiguration;
	
	private Map<String,Map<String,Integer>> scopeDetails = null;
	
	private OAuthAppInterface classImpl = null;
	
	public OAuthMetaDataClient(String clientId,Map<String,Object> clientConfig)
	{
		this.clientId = clientId;
		this.clientConfiguration = clientConfig;
		
		/**
		 * Sanity check for system applications 
		 */
		checkClientDBSanity();
	}
	
	/**
	 * zid and clientType are read before the null test, so they are set whether or not the client
	 * already exists. zid goes through toString, so any value type works, but client_type must be
	 * an Integer or the cast throws.
	 */
	private void checkClientDBSanity() {
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
		String clientName = (String) clientConfiguration.get("client_name");
		zid = clientConfiguration.get("zid").toString();
		clientType = (Integer)clientConfiguration.get("client_type");
		if( client == null) {
			try {
				OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder clientBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setClientId(clientId).setClientDomain(clientId).setClientType(clientType)
						.setZidType(4).setZid(zid).setClientName(clientName);
						
				
				// A ResourceException from the POST is only logged, so the object is still
				// constructed even if no client record was created.
				OAuthResource.OAuthClientURI clientURI = (OAuthResource.OAuthClientURI) OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.SYSTEM.getSpaceName()).addHeader("X-OAuth-Sync","true");
				clientURI.POST(clientBuilder.build());

			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while creating system client for app verify ",e);
			}
		}
		
		
	}
	
	/**
	 * Any failure is logged and rethrown as IAMException Z228: a missing class, no public
	 * no-argument constructor, or a class that is not an OAuthAppInterface.
	 */
	private synchronized void initClassImpl(String classPath) throws IAMException {
        try {
            Class<?> clazz = Class.forName(classPath);
            Constructor<?> ctor = clazz.getConstructor();
            classImpl = (OAuthAppInterface) ctor.newInstance();
        } catch (Exception e) {
        	LOGGER.log(Level.SEVERE, "Exception while setting class path for custom scope interface",e);
            throw new IAMException(IAMException.IAMErrorCode.Z228);
        }
    }
	
	/**
	 * Returns null when "class_path" fails IAMUtil.isValid. Otherwise the instance is created on
	 * the first call and the same instance is returned after that.
	 */
	public OAuthAppInterface getClassImpl() throws IAMException
	{
		String classPath = (String) clientConfiguration.get("class_path");
		if(IAMUtil.isValid(classPath))
		{
			if(!IAMUtil.isValid(classImpl)) {
				initClassImpl(classPath);
			}
			return classImpl;
		}
		return null;
	}
	
	/**
	 * The map for all services is built once, and later calls only look up the requested service.
	 * Keys are lower-cased both when stored and when looked up. For example, scopes of service
	 * "CRM" are stored under "crm", so getScopeMap("Crm") finds them. A service with no configured
	 * scopes gives null.
	 */
	public Map<String,Integer> getScopeMap(String serviceName)
	{
		if(scopeDetails == null)
		{
			synchronized (this) {				
				Map<String, Map<String, Integer>> scopeMap = new HashMap<String, Map<String,Integer>>();
				List<String> scopes = (List<String>) clientConfiguration.get("scopes");
				String scp[] = new String[scopes.size()];
				scp = scopes.toArray(scp);
				
				try {
					// On OAuthException the empty map is still stored, so later calls return null
					// for every service and do not retry.
					List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scp, false));
					
					if(scopeDetails != null )
					{
						for(ScopeDetails sc : scopeDetails)
						{
							String sName = sc.getServiceName().toLowerCase();
							Map<String, Integer> serviceScopeMap;
							// Reusing the existing inner map lets several scopes of one service
							// build up under one key. The put is still needed to register a map
							// that was just created.
							if(scopeMap.containsKey(sName))
							{
								serviceScopeMap = scopeMap.get(sName);
							}
							else
							{
								serviceScopeMap = new HashMap<String, Integer>(); 
							}
							serviceScopeMap.put(sc.getScopeID(), sc.getOperationsAsInt());
							scopeMap.put(sName, serviceScopeMap);
						}
					}
				} catch (OAuthException e) {
					LOGGER.log(Level.SEVERE,"Invalid oauth scopes configured , check app-verify-clients.yml ",e);
				}
				this.scopeDetails = scopeMap;
			}
		}
		return scopeDetails.get(serviceName.toLowerCase());
	}

	public String getZid() {
		return zid;
	}

	public String getClientId() {
		return clientId;
	}

	public int getClientType() {
		return clientType;
	}

}
