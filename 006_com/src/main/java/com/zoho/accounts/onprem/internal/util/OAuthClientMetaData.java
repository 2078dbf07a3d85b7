/*
 * Holds an OAuth client's details taken from a map. During construction it also makes sure the
 * client exists in the system app group, creating the group and then the client when the lookup by
 * client ID finds nothing. Building an instance can therefore issue resource GET and POST calls.
 * The getters then return the values read from the map.
 */
package com.zoho.accounts.onprem.internal.util;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthClientMetaData {
	
	private static final Logger LOGGER = Logger.getLogger(OAuthMetaDataClient.class.getName());
	
	
	private String clientId;
	private String zid;
	private int clientType;
	private String clientName;
	Map<String, Object> clientDetails;
	/**
	 * Starts true and becomes false only when creating the group or the client throws a
	 * ResourceException.
	 */
	private boolean isClientSane = true;
	/**
	 * Caches the result of getClientTypeEnum, filled on its first call.
	 */
	private AccountsInternalConst.OAuthConstants.OAuthClientType cType = null;
	
	
	public OAuthClientMetaData(String clientId, Map<String, Object> clientDetails) {
		this.clientId = clientId;
		this.clientDetails = clientDetails;
		checkClientDBSanity();
	}
	private void checkClientDBSanity() {
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientFromClientID(this.clientId);
		
		clientName = (String) this.clientDetails.get("client_name");

		zid = (String) this.clientDetails.get("zid");
		// The map must hold an Integer under client_type. A missing entry throws
		// NullPointerException on unboxing, and a value of another type throws ClassCastException.
		clientType = (Integer) this.clientDetails.get("client_type");
		if (client == null) {
			try {
				String appGroupId = OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID();
				OAuthResourceProto.OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(appGroupId).GET();
				// The group is created only when the GET result is not valid, so that it exists
				// before the client is posted into it.
				if (!Util.isValid(appGroup)) {
					OAuthResourceProto.OAuthAppGroup.Builder appgroup = OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(appGroupId)
							.setOauthAppGroupName(OAuth2Util.OAuthAppGroup.SYSTEM.getSpaceName()).setDescription("System space");
					OAuthResource.getOAuthAppGroupURI(appGroupId).POST(appgroup.build());
				}
				// The client ID also serves as the client domain, and the zid type is fixed at 1.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder clientBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setClientId(this.clientId).setClientDomain(this.clientId)
						.setClientType(clientType).setZidType(1).setZid(zid)
						.setClientName(clientName);
				OAuthResource.OAuthClientURI clientURI = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.SYSTEM.getSpaceName());
				clientURI.addHeader("X-OAuth-Sync", "true");//No I18N
				clientURI.POST(clientBuilder.build());
			} catch (ResourceException e) {
				// The failure is recorded and logged rather than thrown, so the constructor still
				// returns and callers must check isClientSane.
				isClientSane = false;
				LOGGER.log(Level.SEVERE, "Exception while creating system client", e);
			}
		}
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
	public boolean isClientSane() {
		return isClientSane;
	}
	public AccountsInternalConst.OAuthConstants.OAuthClientType getClientTypeEnum() {
		if(cType==null) {
			cType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(this.clientType);
		}
		return cType;
	}
	public String getClientName() {
		return clientName;
	}

}
