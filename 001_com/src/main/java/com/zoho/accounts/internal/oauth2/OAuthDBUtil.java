/*
 * Persistence helpers for the OAuth layer: mobile SSO devices and the clients used from them,
 * grant tokens, user and org approved-client grants, access tokens, OIDC session indexes, RSA key
 * pairs and device-code tokens. Each public static method builds an OAuthResource, Accounts or
 * AccountsInternal URI and issues GET, GETS, POST, PUT, POSTONPUT or DELETE on it, with no state
 * shared between calls beyond the logger. Most writes check first and create only when the record
 * is missing, so repeated calls do not add duplicate rows. Lookup failures are either logged and
 * turned into null, or rethrown as an OAuthException carrying an OAuth error code.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.JWTConstants.OAuthKeyType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResource.OAuthAppGroupURI;
import com.zoho.accounts.OAuthResource.OAuthMobileUserDeviceClientsURI;
import com.zoho.accounts.OAuthResource.OAuthMobileUserDeviceURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthKeyPair;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling.DetailType;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.IdentityProviderType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailUtil.Generator.RecoveryCode;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OAuthDBUtil
{
  /**
   * Shared logger; most read helpers log a ResourceException here and return null instead of
   * rethrowing it.
   */
  public static final java.util.logging.Logger LOGGER = Logger.getLogger(OAuthDBUtil.class.getName()); 
	/**
	 * Pulls device id, name, model and MDM token out of the JSON by their MobileDeviceDetails
	 * keys; optString gives an empty string for a missing key, and the overload below treats that
	 * the same as no value.
	 */
	public static String addOrModifyUserDevice(JSONObject appDetails,int appType) throws ResourceException
	{
		return addOrModifyUserDevice(appDetails.optString(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_ID.getJsonKey()),
				appDetails.optString(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_NAME.getJsonKey()),
				appDetails.optString(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_MODEL.getJsonKey()),
				appDetails.optString(OAuthMobileSSOUtil.MobileDeviceDetails.MDM_TOKEN.getJsonKey()),
				appType);
	}

	public static String addOrModifyUserDevice(String deviceId,String deviceName,String deviceModel,String mdmToken,int appType) throws ResourceException
	{
		// The builder is shared by all three outcomes below (PUT to an existing device, POST with
		// the caller's id, POST with a generated id), so the type, name, model and optional MDM
		// token are set once here.
		OAuthMobileUserDevice.Builder userDevice = OAuthMobileUserDevice.newBuilder().setDeviceType(appType).setDeviceName(deviceName).setDeviceModel(deviceModel);
		if(Util.isValid(mdmToken)){
			userDevice.setMdmToken(mdmToken);
		}
		// The literal NOT_CONFIGURED is handled like a missing id, so such a device always gets a
		// newly generated id rather than being looked up.
		boolean isvalidDeviceID = Util.isValid(deviceId) && ! deviceId.equalsIgnoreCase("NOT_CONFIGURED");
		if(isvalidDeviceID)
		{
			OAuthMobileUserDevice mobileDeviceId=null;
			// Case 1 of 3: the id is usable and the device already exists. Nothing new is created
			// and the caller's id is returned.
			if((mobileDeviceId = OAuthResource.getOAuthMobileUserDeviceURI(deviceId).GET())!=null)
			{
				// The stored name is compared with the Base64 encoding of the incoming name, so it
				// is held in encoded form. A PUT happens only when a non-empty name was sent and
				// differs; a blank name never overwrites the stored one.
				if(Util.isValid(deviceName) && !mobileDeviceId.getDeviceName().equals(CodecUtil.BASE64_ENCODE(deviceName.getBytes()))){
					OAuthResource.getOAuthMobileUserDeviceURI(deviceId).PUT(userDevice.build()); // modify the device if not same
				}
				return deviceId;
			}
		  	// Case 2: usable id but no stored device, so the POST below creates it under that id.
		  	userDevice.setDeviceId(deviceId);
		}
		OAuthMobileUserDeviceURI deviceUri = OAuthResource.getOAuthMobileUserDeviceURI();
		deviceUri.POST(userDevice.build());
		// Case 3: with no usable id the store assigns one, read back from the URI's DEVICE_ID
		// attribute after the POST. Example: deviceId "NOT_CONFIGURED" returns the generated id,
		// while "abc" returns "abc".
		return isvalidDeviceID?deviceId : (String)deviceUri.getAttribute(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_ID.getJsonKey());
	}
	/**
	 * Returns null both for a blank id and for a failed lookup; the ResourceException is logged,
	 * not thrown.
	 */
	public static OAuthMobileUserDevice getUserDevice(String deviceId){
		if(Util.isValid(deviceId))
		{
			try {
				return OAuthResource.getOAuthMobileUserDeviceURI(deviceId).GET();
			} catch (ResourceException e) {
			    LOGGER.log(Level.WARNING,"Exception while getting deviceId ",e);
			}
		}
		return null;
	}

	/**
	 * Links a client's refresh token to a user's device. When a link already exists with a
	 * different token and enable.mobile.auto.revoke is true, the old refresh token is revoked with
	 * reason mobile_device_auto_revoke before the new link is posted.
	 */
	public static void addAccessedClientsToUserDevice(String deviceId,OAuthClient client,String refreshToken,String userZuid) throws ResourceException 
	{
		// Passing true narrows the URI to this client's zid, so the GET returns only the existing
		// link for this client, if any.
		OAuthResource.OAuthMobileUserDeviceClientsURI clientUri = getMobileUserDeviceClientsUri(deviceId,userZuid,client.getClientZid(),true);
		OAuthMobileUserDeviceClients userClient = clientUri.GET();
		if(userClient != null)
		{
			String oldrefreshToken = userClient.getRefreshToken();
			// Returns early, keeping the existing link, if the token is unchanged (compared
			// ignoring case) or auto revoke is off (the default is "false"). So with auto revoke
			// off, a second login from the same device keeps the first token's link and the new
			// token is never recorded.
			if(refreshToken.equalsIgnoreCase(oldrefreshToken) || !Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.mobile.auto.revoke","false"))){
				return;
			}
			// The old token is deleted before the new link is posted, so the device ends up
			// holding only the newest token for this client.
			OAuth2Util.deleteRefreshToken(client, oldrefreshToken, true, AccountsInternalConst.OAuthTokenRevokeReason.mobile_device_auto_revoke, false);
		}
 
		// Rebuilt without the client criteria because the POST targets the device and user
		// collection rather than a filtered query.
		clientUri = getMobileUserDeviceClientsUri(deviceId, userZuid,client.getClientZid(), false);
		OAuthMobileUserDeviceClients userclient = OAuthMobileUserDeviceClients.newBuilder().setClientZid(client.getClientZid()).
		setRefreshToken(refreshToken).setUserZuid(userZuid).build();
		clientUri.POST(userclient);
	}
	
	/**
	 * With clientCriteria true the URI is filtered to one CLIENT_ZID, for GET and DELETE; with
	 * false it addresses every client row of the device and user, for POST.
	 */
	public static OAuthResource.OAuthMobileUserDeviceClientsURI getMobileUserDeviceClientsUri(String deviceId,String userZuid,String clientZid,boolean clientCriteria){
		 OAuthMobileUserDeviceClientsURI clientUri = OAuthResource.getOAuthMobileUserDeviceClientsURI(deviceId, userZuid);
		if(clientCriteria)
	    {
	       Criteria clientCrit = new Criteria(RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.CLIENT_ZID, clientZid);
		   clientUri.getQueryString().setCriteria(clientCrit).build();
        }	  
    return clientUri;	   
	}
	
	/**
	 * Keeps the sub-client rows of a one-auth client on a device in step with sign-in and sign-out
	 * of another client, given by clientId. All IAMException and ResourceException failures are
	 * logged and swallowed, so callers never see an error.
	 */
	public static void addOrDeleteSubClientForOneAuthApp(String deviceId,String userZuid,String oneAuthClientZID,String clientId,boolean isSignIn){
		try {
			   // The client is resolved from its clientId through its app group; if it cannot be
			   // found, neither the add nor the delete branch runs.
			   OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			 	if(client != null){
			 		// Criteria on the device-clients CLIENT_ZID column set to the one-auth client
			 		// zid; both branches use it to pick the parent client row.
			 		Criteria clientCrit = new Criteria(RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.CLIENT_ZID, oneAuthClientZID);
			 		if(isSignIn){
			 		OAuthResource.OAuthMobileUserDeviceSubClientsURI mdevicesubclient =  OAuthResource.getOAuthMobileUserDeviceSubClientsURI(deviceId, userZuid, client.getClientZid())
				 			.getQueryString()
			 				.setCriteria(clientCrit)
				 				.build();
			 		// Posted only when the filtered GET finds nothing, so repeating a sign-in does
			 		// not duplicate the sub-client row.
			 		if(mdevicesubclient.GET()== null)
			 		{
			 			mdevicesubclient.POST(OAuthMobileUserDeviceSubClients.newBuilder().setClientZid(client.getClientZid()).build());
			 		}
			 		}else{
			 			// On sign-out both criteria are ANDed, so only the sub-client row of this
			 			// client under the one-auth client is deleted, and sibling sub-clients
			 			// stay.
			 			Criteria subClientCrit = new Criteria(RESOURCE.OAUTHMOBILEUSERDEVICESUBCLIENTS.CLIENT_ZID, client.getClientZid());
			 			OAuthResource.getOAuthMobileUserDeviceSubClientsURI(deviceId,userZuid).getQueryString()
			 				.setCriteria(clientCrit.and(subClientCrit)).build().DELETE();
			 		}
			 	}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception while adding access client for deviceID ",e);
		} catch (ResourceException e) {
		    LOGGER.log(Level.WARNING,"Exception while adding access client for deviceID ",e);
		}
	 }


	public static void deleteClientFromUserDevice(String deviceId, String refreshToken) throws ResourceException 
	{
		try{
			// Deletes every client row of the device whose REFRESH_TOKEN matches; any exception is
			// logged and not rethrown, so a failed delete is silent to the caller.
			OAuthResource.getOAuthMobileUserDeviceClientsURI(deviceId).getQueryString()
			.setCriteria(new Criteria(RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.REFRESH_TOKEN,refreshToken))
			.build().DELETE();	
		}catch(Exception e){
		    LOGGER.log(Level.WARNING,"Exception while deleting userdevice refreshToken from db ",e);
		}
	}

	/**
	 * Fetches a grant token together with its scopes sub-resource. When isHashed is false the raw
	 * token is hashed first with OAuth2Util.getTokenHash, because rows are looked up by hash.
	 */
	public static OAuthGrantToken getGrantToken(OAuthClient client, String grantToken,boolean isHashed) throws ResourceException
	{
		String tokenHash = grantToken;
		if(!isHashed)
		{
			tokenHash = OAuth2Util.getTokenHash(grantToken, false);
		}
		// A null hash skips the lookup and returns null; otherwise the row is addressed by the
		// client's app group id, client id and hash.
		OAuthGrantToken grnttoken = tokenHash!=null? (OAuthGrantToken) (Object) OAuthResource.getOAuthGrantTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), tokenHash).addSubResource(RESOURCE.OAUTHGRANTTOKENSCOPES.table()).GET():null;
		return grnttoken;
	}

	
	/**
	 * Same hashing rule as getGrantToken; returns the boolean result of the DELETE.
	 */
	public static boolean deleteGrantToken(String oauthappGroup, String clientId,String grantToken,boolean isHashed) throws ResourceException
	{
		if(!isHashed)
		{
			grantToken=OAuth2Util.getTokenHash(grantToken, false);
		}
		return OAuthResource.getOAuthGrantTokenURI(oauthappGroup, clientId, grantToken).DELETE();
	}
	/**
	 * Creates the user's grant for a mobile client only if none exists; an existing grant is left
	 * as it is, even if it lacks the MOBILEACCESS scope.
	 */
	public static void  addMobileAccessGrant(String zaid,String zuid,String clientzid,String ipAddress,String userAgent) throws ResourceException {
		// A null zaid is looked up from the zuid, so callers may pass only the user id.
		if(zaid == null){
			zaid = CSUtil.getZAIDFromZuid(zuid);
		}
		OAuthAccessGrant grnt = Accounts.getOAuthAccessGrantURI(zaid, zuid, clientzid).GET();
		if(grnt == null){
		    OAuthAccessGrant.Builder oAuthGrntBuild = OAuthAccessGrant.newBuilder().setClientZid(clientzid).
					setIpAddress(ipAddress).setUserAgent(userAgent);
		    // A new grant carries a single scope, MOBILEACCESS, with every operation allowed
		    // (OAuthScopeOperation.ALL).
		    OAuthAccessGrantScopes.Builder scope = OAuthAccessGrantScopes.newBuilder().setScopeId(OAuthInternalScope.MOBILEACCESS.name())
		    		.setAllowedOperations(OAuthScopeOperation.ALL.getValue());
		    oAuthGrntBuild.addOAuthAccessGrantScopes(scope);
		    Accounts.getOAuthAccessGrantURI(zaid, zuid, clientzid).POST(oAuthGrntBuild.build());
		}
	}


	/**
	 * Records or widens a service org's approval of a client. A missing grant is created with
	 * every requested scope; for an existing grant each scope's operations are merged with what is
	 * already approved, and only scopes that gain something are written.
	 */
	public static void addServiceOrgApprovedClients(int orgtype, int suborgtype, String zsoid, String clientZid,
			String ipAddress, String userAgent, List<ScopeDetails> scopeDetails) throws ResourceException 
	{
		ServiceOrgOAuthAccessGrant grnt = AccountsInternal.getServiceOrgOAuthAccessGrantURI(orgtype, zsoid, suborgtype, clientZid).GET();
		if(grnt == null)
		{
			ServiceOrgOAuthAccessGrant.Builder sooauthgrant = ServiceOrgOAuthAccessGrant.newBuilder().setClientZid(clientZid).
					setIpAddress(ipAddress).setUserAgent(userAgent);
			for(ScopeDetails sd:scopeDetails)
			{
				SOOAuthAccessGrantScopes.Builder scope = SOOAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt());
				sooauthgrant.addSOOAuthAccessGrantScopes(scope);
			}
			// The new grant is posted to the org and sub-org collection URI, which has no client
			// zid, with the scopes nested in the same object.
			AccountsInternal.getServiceOrgOAuthAccessGrantURI(orgtype, zsoid, suborgtype).POST(sooauthgrant.build());
		}
		else
		{
			// All scopes already approved for this client are loaded once and indexed by scope id
			// in the map below, so the loop makes one lookup per requested scope instead of one
			// GET.
			SOOAuthAccessGrantScopes[] allGrntScope = AccountsInternal.getSOOAuthAccessGrantScopesURI(orgtype, zsoid, suborgtype, clientZid).GETS();
			Map<String, SOOAuthAccessGrantScopes> grntScopeMap = new HashMap<String, SOOAuthAccessGrantScopes>();
			if(allGrntScope != null)
			{
				for(SOOAuthAccessGrantScopes grn : allGrntScope)
				{
					// A scope id appearing twice keeps the last entry.
					grntScopeMap.put(grn.getScopeId(),grn);
				}
			}
			for(ScopeDetails sd:scopeDetails)
			{
				// The requested operations start as the value to write; a scope with no existing
				// row is always written with these unchanged.
				int allowedScopes = sd.getOperationsAsInt();
				boolean isneeded = true;
				SOOAuthAccessGrantScopes grntScope = grntScopeMap.containsKey(sd.getScopeID())?grntScopeMap.get(sd.getScopeID()):null;
				if(grntScope != null)
				{
					// The requested and approved operation masks are ORed, so approval only grows
					// and an existing right is never removed here. Example: requested 5 (binary
					// 101) with approved 3 (011) gives 7 (111), which differs from 3 and is
					// written; requested 1 with approved 3 gives 3, so nothing is written.
					BitSet allowedScopesBitset = AccountsUtil.toBitSet(allowedScopes);
					BitSet alreadyApproved = AccountsUtil.toBitSet(grntScope.getAllowedOperations());
					allowedScopesBitset.or(alreadyApproved);
					allowedScopes = AccountsUtil.toInt(allowedScopesBitset);
					if(allowedScopes == grntScope.getAllowedOperations()){
						isneeded=false;
					}
				}
				if(isneeded)
				{
					SOOAuthAccessGrantScopes.Builder scope = SOOAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(allowedScopes);
					// POSTONPUT on the per-scope URI covers both an existing scope row and a new
					// one.
					AccountsInternal.getSOOAuthAccessGrantScopesURI(orgtype, zsoid, suborgtype, clientZid,sd.getScopeID()).POSTONPUT(scope.build());
				}			
			}
		}
	}
	
	/**
	 * Same create-or-widen logic as addServiceOrgApprovedClients, applied to an app account's
	 * grant, keyed by zaid, zaaid and app type.
	 */
	public static void addAccountOrgApprovedClients(String zaid,String zaaid,int apptype,String clientZid,String ipAddress,String userAgent,List<ScopeDetails> scopeDetails) throws ResourceException
	{
		// Read back to decide between creating the whole grant and merging scopes into it.
		AccountOAuthAccessGrant grnt = Accounts.getAccountOAuthAccessGrantURI(zaid, zaaid, apptype,clientZid).GET();
		if(grnt == null)
		{
			AccountOAuthAccessGrant.Builder accoauthgrant = AccountOAuthAccessGrant.newBuilder().setClientZid(clientZid).
					setIpAddress(ipAddress).setUserAgent(userAgent);
			for(ScopeDetails sd:scopeDetails)
			{
				AccountOAuthAccessGrantScopes.Builder scope = AccountOAuthAccessGrantScopes.newBuilder()
						.setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt());
				accoauthgrant.addAccountOAuthAccessGrantScopes(scope);
			}
			Accounts.getAccountOAuthAccessGrantURI(zaid, zaaid, apptype).POST(accoauthgrant.build());
		}
		else
		{
			// Indexes existing scope rows by id, so that a duplicate scope id in the store
			// collapses to its last row.
			AccountOAuthAccessGrantScopes[] allGrntScope = Accounts.getAccountOAuthAccessGrantScopesURI(zaid, zaaid, apptype, clientZid).GETS();
			Map<String, AccountOAuthAccessGrantScopes> grntScopeMap = new HashMap<String, AccountOAuthAccessGrantScopes>();
			if(allGrntScope != null)
			{
				for(AccountOAuthAccessGrantScopes grn : allGrntScope)
				{
					grntScopeMap.put(grn.getScopeId(),grn);
				}
			}
			// For each requested scope, the operations are ORed with any approved ones and written
			// only when the merged mask differs from the stored one.
			for(ScopeDetails sd:scopeDetails)
			{
				int allowedScopes = sd.getOperationsAsInt();
				boolean isneeded = true;
				AccountOAuthAccessGrantScopes grntScope = grntScopeMap.containsKey(sd.getScopeID())?grntScopeMap.get(sd.getScopeID()):null;
				if(grntScope != null)
				{
					// Example: requested 2 (10) with approved 1 (01) merges to 3, which differs
					// from 1, so 3 is written.
					BitSet allowedScopesBitset = AccountsUtil.toBitSet(allowedScopes);
					BitSet alreadyApproved = AccountsUtil.toBitSet(grntScope.getAllowedOperations());
					allowedScopesBitset.or(alreadyApproved);
					allowedScopes = AccountsUtil.toInt(allowedScopesBitset);
					if(allowedScopes == grntScope.getAllowedOperations()){
						isneeded=false;
					}
				}
				if(isneeded)
				{
					
					AccountOAuthAccessGrantScopes.Builder scope = AccountOAuthAccessGrantScopes.newBuilder()
							.setScopeId(sd.getScopeID()).setAllowedOperations(allowedScopes);
					// Written through POSTONPUT at the scope's own URI, so the same call both
					// updates and inserts.
					Accounts.getAccountOAuthAccessGrantScopesURI(zaid, zaaid, apptype, clientZid,sd.getScopeID()).POSTONPUT(scope.build());
				}
			}
		}
	}


	/**
	 * Returns every approved-client grant of one service org, or whatever the GETS yields when
	 * none exist; the caller below checks for null.
	 */
	public static ServiceOrgOAuthAccessGrant[] getServiceOrgApprovedClients(int porgtype, int orgtype, String zsoid) throws ResourceException 
	{
		ServiceOrgOAuthAccessGrant[] grnt = AccountsInternal.getServiceOrgOAuthAccessGrantURI(porgtype, zsoid, orgtype).GETS();
		return grnt;
	}
	/**
	 * Returns every approved-client grant of one app account; as above, callers must handle null.
	 */
	public static AccountOAuthAccessGrant[] getAccountApprovedClients(String zaid,String zaaid,int apptype) throws ResourceException
	{
		AccountOAuthAccessGrant[] grnt = Accounts.getAccountOAuthAccessGrantURI(zaid, zaaid, apptype).GETS();
		return grnt;
	}


	/**
	 * Builds a JSON map from service name to org or app-account display name to an array of
	 * granted client details, covering every service org the user may manage and every app account
	 * of the user. Returns null if the outer block fails.
	 */
	public static JSONObject getAllOrgApprovedClients(User user)
	{
		// A null user falls back to the user of the current request.
		if(user==null)	
		{
			user = IAMUtil.getCurrentUser();
		}
		try
		{
			JSONObject servorgmap = new JSONObject();
			// Service orgs come first, then app accounts; both write into the same servorgmap, so
			// a service name produced by both paths shares one entry.
			List<ServiceOrg> serviceOrgs =  ServiceOrgUtil.getUserServiceOrgs(user.getZUID());
			if(serviceOrgs != null && !serviceOrgs.isEmpty())
			{
				for(ServiceOrg sorg : serviceOrgs)
				{
					try
					{
						// Orgs where isUserAuthorized returns false are skipped, so their grants
						// are neither listed nor cleaned up.
						if(OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.SERVICEORG, sorg.getOrgType(), sorg.getZSOID(), user.getZUID(),true)){
							// Grants are stored under the parent org type converted from the org's
							// own type, and both are needed to address them.
							int parentorgtype = ServiceOrgUtil.getconvertedOrgType(sorg.getOrgType());
							ServiceOrgOAuthAccessGrant[] grnts = getServiceOrgApprovedClients(parentorgtype, sorg.getOrgType(), Long.toString(sorg.getZSOID()));
							if(grnts != null)
							{
								for( ServiceOrgOAuthAccessGrant grnt : grnts )
								{
									// Each grant's client is resolved by its app group; a null
									// result means the client no longer exists.
									String appGrpID=OAuth2Util.getAppGroupIDFromClientZID(grnt.getClientZid());
									OAuthClient cli= Util.oAuthInternalAPI.getOAuthClient(appGrpID, grnt.getClientZid(), true);
									// A grant whose client is gone is deleted as it is found, so
									// listing also prunes stale grants; a failed delete is only
									// logged.
									if(cli == null)
									{
										try
										{
										AccountsInternal.getServiceOrgOAuthAccessGrantURI(parentorgtype,sorg.getZSOID(),sorg.getOrgType(),grnt.getClientZid()).DELETE();
										}
										catch(Exception e)
										{
										    LOGGER.log(Level.WARNING,"Exception while deleting ServiceOrgOAuth Approved client details",e);
										}
									}
									else
									{
										// Every refresh token of this client whose USER_ZID equals
										// the org's zsoid is listed, one JSON entry per token.
										OAuthRefreshToken[] refToken = (OAuthRefreshToken[]) OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(),cli.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,sorg.getZsoid())).build().GETS();
										if(refToken!=null){
											for(OAuthRefreshToken tok : refToken)
											{
												OAuthClientGrantDetails aps = new OAuthClientGrantDetails(cli.getClientId(),cli.getClientZid(), cli.getClientName(), grnt.getIpAddress(), tok.getCreatedTime(),true);
												// The refresh token is encrypted with CryptoUtil
												// before being placed in the entry, so the plain
												// token does not appear in the JSON.
												aps.updateMobileUserDetails(CryptoUtil.encrypt("iamsecret", tok.getRefreshToken()));
												// The false flag is the service-org form of this
												// name lookup; the app-account loop below passes
												// true.
												String servicename=ServiceOrgUtil.getServiceNameFromOrgType(tok.getOrgType(),false);
												// The first token for a service creates the inner
												// map and array, and later ones append to the org's
												// array; an org name repeated under the same service
												// shares one array.
												if(servorgmap.has(servicename))
												{
													JSONObject sorgtknmap = servorgmap.getJSONObject(servicename);
													if(sorgtknmap.has(sorg.getOrgName()))
													{
														sorgtknmap.getJSONArray(sorg.getOrgName()).put(aps.toJsonObject());
													}
													else
													{
														JSONArray tokenarray = new JSONArray();
														tokenarray.put(aps.toJsonObject());
														sorgtknmap.put(sorg.getOrgName(), tokenarray);
													}
													// Putting back the object just read from the map
													// leaves it unchanged; the append above has already
													// changed it in place.
													servorgmap.put(servicename, sorgtknmap);
												}
												else
												{
													// First entry for this service, so the org's array
													// and the service's inner map are created together.
													JSONArray tokenarray = new JSONArray();
													tokenarray.put(aps.toJsonObject());
													JSONObject sorgtknmap = new JSONObject();
													sorgtknmap.put(sorg.getOrgName(), tokenarray);
													servorgmap.put(servicename, sorgtknmap);
												}
											}
										}
									}
								}
							}
						}
					}
						catch(Exception e){
						    // A failure for one org is logged at INFO and the loop moves on to the
						    // next org, so one bad org does not empty the result.
						    LOGGER.log(Level.INFO,"Exception while getting ServiceOrgOAuth Approved client details",e);
						}
				}
			}
			// The second pass repeats the same steps for app accounts, keyed by display name
			// rather than org name.
			List<AppAccount> appAccs = Util.appAccountAPI.getAppAccounts(user.getZUID());
			if(appAccs != null && !appAccs.isEmpty())
			{
				for( AppAccount app : appAccs)
				{
					try{
					// Grants are read under the user's zaid with each app account's zaaid and
					// service type.
					AccountOAuthAccessGrant[] grnts = OAuthDBUtil.getAccountApprovedClients(user.getZaid(), app.getZaaid(), app.getServiceType());
						if(grnts != null)
						{			
							for( AccountOAuthAccessGrant grnt : grnts )
							{
								String appGrpID=OAuth2Util.getAppGroupIDFromClientZID(grnt.getClientZid());
								// A null client marks the grant as stale, as in the service-org
								// loop.
								OAuthClient cli= Util.oAuthInternalAPI.getOAuthClient(appGrpID, grnt.getClientZid(), true);
								if(cli == null)
								{
									try
									{
								// A stale app-account grant is deleted; a failure is logged and
								// the loop continues.
								Accounts.getAccountOAuthAccessGrantURI(user.getZaid(), app.getZaaid(), app.getServiceType(), grnt.getClientZid()).DELETE();
									}catch(Exception e)
									{
									    LOGGER.log(Level.WARNING,"Exception while deleting deleted AppAccount Approved client details",e);
									}
								}
								else
								{
									// Here tokens are matched on USER_ZID equal to the app
									// account's zaaid.
									OAuthRefreshToken[] refToken = (OAuthRefreshToken[]) OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(),cli.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,app.getZaaid())).build().GETS();
									if(refToken!=null){
										for(OAuthRefreshToken tok : refToken)
										{
											OAuthClientGrantDetails aps = new OAuthClientGrantDetails(cli.getClientId(),cli.getClientZid(), cli.getClientName(), grnt.getIpAddress(), tok.getCreatedTime(),true);
											aps.updateMobileUserDetails(CryptoUtil.encrypt("iamsecret", tok.getRefreshToken()));
											// true requests the app-account form of the service
											// name.
											String servicename=ServiceOrgUtil.getServiceNameFromOrgType(tok.getOrgType(),true);
											if(servorgmap.has(servicename))
											{
												JSONObject accnttknmap = servorgmap.getJSONObject(servicename);
												if(accnttknmap.has(app.getDisplayName()))
												{
													accnttknmap.getJSONArray(app.getDisplayName()).put(aps.toJsonObject());
												}
												else
												{ 
													JSONArray appaccnttokenarr = new JSONArray();
													appaccnttokenarr.put(aps.toJsonObject());
													accnttknmap.put(app.getDisplayName(), appaccnttokenarr  );
												}
												// Re-putting the same inner map after the in-place
												// append has no further effect.
												servorgmap.put(servicename, accnttknmap);
											}
											else
											{
												JSONArray appaccnttokenarr = new JSONArray();
												appaccnttokenarr.put(aps.toJsonObject());
												JSONObject accnttknmap = new JSONObject();
												accnttknmap.put(app.getDisplayName(), appaccnttokenarr  );
												servorgmap.put(servicename, accnttknmap);
											}
										}
									}
								}
							}
						}
				}
					 catch(Exception e){
					     LOGGER.log(Level.INFO,"Exception while getting AccountOAuth Approved client details",e);
					 }
				}
			}
			// An empty object is returned when the user has neither service orgs nor app accounts
			// with live grants.
			return servorgmap;
		}
		catch(Exception e)
		{
		    // Any failure outside the per-org and per-account blocks, such as while listing the
		    // user's orgs, ends here and the method returns null.
		    LOGGER.log(Level.WARNING,"Exception while getting user OrgOAuth Approved client details",e);
		}
	    return null;
	}


	/**
	 * Creates a one-hour user access token for a client, records the user's approval of the
	 * client, audits the issue and returns the new token string.
	 */
	public static String generateAccessToken(List<ScopeDetails> scopeDetails, User user, OAuthClient client, String refreshToken, String ipAddress, String userAgent,String parentResource,OAuthConstants.OAuthAuditOpeation auditOperation) throws ResourceException 
	{
		// Expiry is now plus 3600000 ms, exactly one hour; the token is bound to the user's ZUID
		// with the USER zid type.
		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(String.valueOf(user.getZUID())).setZidType(ZIDType.USER.getZidTypeAsInt())
				.setExpiryTime(System.currentTimeMillis()+3600000L);
		// Scopes are attached only when the client type does not skip them and a list was given;
		// otherwise the token has no scope rows.
		if(!OAuthClientType.getClienType(client.getClientType()).skipATscopes() && scopeDetails!=null)
		{
			for(ScopeDetails sc : scopeDetails)
			{
				OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(sc.getScopeID())
						.setAllowedOperations(sc.getOperationsAsInt());
				accBuilder.addOAuthAccessTokenScopes(authScope);
			}
		}
		// The refresh token is optional; when given it links this access token to it, which
		// getRefreshTokenForJTIId reads back.
		if(refreshToken != null)
		{
			accBuilder.setRefreshToken(refreshToken);
		}
		// Approval is recorded before the token is stored, so a token that later fails to post
		// still leaves the approval in place.
		OAuth2Util.addApprovedScopeToUser(user, client.getClientZid(), null, ipAddress, userAgent);
		// Access tokens live under the client's app group id and client id.
		OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId());
		// The POST response supplies the resource instance for the audit entry below.
		OAuthAccessTokenURI resp= accessTokenURI.POST(accBuilder.build());
		try 
		{
			// Audit failures are caught and logged so they never undo or block the token issue;
			// the audit also notes whether the zaid is a client account.
			OAuth2Util.auditOAuth(client, user.getZuid(), user.getZaid(), ipAddress, resp.getResourceInstance(), parentResource, userAgent, auditOperation, System.currentTimeMillis(), null,ClientPortalUtil.isClientAccount(user.getZaid()));
		} catch (Exception e) 
		{
		    LOGGER.log(Level.WARNING,"Exception while pushing OAuthaudit",e);;
		}
		// The token string is read from the Token attribute of the URI after the POST.
		return (String)accessTokenURI.getAttribute("Token");
	}

	/**
	 * Maps the whitelist flag of the user's grant to a ClientWhiteListedType, and gives NONE when
	 * there is no grant or no whitelist sub-resource.
	 */
	public static ClientWhiteListedType isClientWhiteListedForUser(String zuid,String clientZID)
	{
		OAuthAccessGrant grant=getUserOAuthAccessGrant(zuid, clientZID);
		if(grant!=null && grant.getUserWhiteListedClient()!=null)
		{
			return ClientWhiteListedType.getWLType(grant.getUserWhiteListedClient().getIsWhitelisted());
		}
		return ClientWhiteListedType.NONE;
	}

	/**
	 * Loads the user's grant for a client with its user whitelist sub-resource attached, deriving
	 * zaid from zuid; a ResourceException is logged and turned into null.
	 */
	public static OAuthAccessGrant getUserOAuthAccessGrant(String zuid,String clientZID)
     {
     	try
		{
           String zaid = CSUtil.getZAIDFromZuid(zuid);       
     	   // The double cast is needed because GET with a sub-resource is not statically typed as
     	   // OAuthAccessGrant.
     	   OAuthAccessGrant grant=(OAuthAccessGrant) (Object) Accounts.getOAuthAccessGrantURI(zaid, zuid, clientZID).addSubResource(Accounts.RESOURCE.USERWHITELISTEDCLIENT.table()).GET();
     	   return grant;
     	}
     	catch(ResourceException e)
		{
		    LOGGER.log(Level.WARNING,"Exception while getting oauthaccessgrant ",e);
		}
     	return null;
     }

	 /**
	  * Creates an OIDC session index for the client under the user's raw ADT and returns its
	  * generated id, or null when rawADT is null or the POST fails.
	  */
	 public static  String createSessionIdForCurrentSession(String zaid,String zuid,String rawADT,OAuthClient client)
	    {         
		 try{
			  // The id comes from the SAML provider generator, and the index is stored with the
			  // OIDC IDP type and the client zid as app id.
			  String id = SamlProviderUtil.generateID();
              SamlAppSessionIndex sessionIdx =  SamlAppSessionIndex.newBuilder()
            		              .setAppType(IdentityProviderType.OIDC.getIDPType())
                                  .setAppId(client.getClientZid())
                                  .setSessionIndex(id)
                                  .build();
                                  
				// Without a raw ADT there is no parent to store the index under, so it is logged
				// at SEVERE and null is returned.
				if(rawADT != null)
				{
					Accounts.getSamlAppSessionIndexURI(zaid, zuid, rawADT).POST(sessionIdx);
					return id;
				}
				LOGGER.log(Level.SEVERE,"Token Pair authtoken not found zuid: {0} userTicket {1}", new Object[]{zuid,rawADT});
				}
				catch(ResourceException e){
				    LOGGER.log(Level.SEVERE,"Exception while creating session id ",e);
				}
			return null;
	    }


	/**
	 * Generates an RSA-style key pair for the OAuth key type and stores both encoded keys under a
	 * new label in the given space, with an expiry of now plus expiresIn milliseconds.
	 */
	public static void createRSAKeys(String spaceId,long expiresIn) throws NoSuchAlgorithmException, ResourceException 
	{
		OAuthKeyType keyType=OAuthKeyType.OAuth;
		KeyPairGenerator keyGen;
		// The algorithm comes from OAuthKeyType.OAuth and is stored with the key, so readers know
		// how to decode it.
		keyGen = KeyPairGenerator.getInstance(keyType.getAlgorithm());
		// 2048 is the key size in bits.
		keyGen.initialize(2048);   
		KeyPair pair = keyGen.generateKeyPair();
		PrivateKey priv = pair.getPrivate();
		PublicKey pub = pair.getPublic();
		// getEncoded gives the standard encodings of the keys (X.509 for a public key, PKCS#8 for
		// a private key), and these bytes are stored as is.
		ByteString publicKey = ByteString.copyFrom(pub.getEncoded());
		ByteString privateKey = ByteString.copyFrom(priv.getEncoded());
		long currentTime=System.currentTimeMillis();
		// The label is the RecoveryCode.generate(30) output followed by the current time in hex;
		// for example a currentTime of 255 would append ff.
		StringBuilder keyPairLabel = new StringBuilder(RecoveryCode.generate(30)).append(Long.toHexString(currentTime)); 
		// The label is both the URI key and the stored key id, so the key pair is later found by
		// it.
		OAuthResource.getOAuthKeyPairURI(spaceId, keyPairLabel).POST(OAuthKeyPair.newBuilder()
                     .setKeyId(keyPairLabel.toString())
                     .setPrivateKey(privateKey)
                     .setPublicKey(publicKey)
                     .setExpiryTime(currentTime+expiresIn)
                     .setKeyType(keyType.getKeyType()) 
                     .setAlgorithm(keyType.getAlgorithm())
                     .build());
	}


	/**
	 * Lists only the key pairs of the OAuth key type in the space, matching the type that
	 * createRSAKeys writes.
	 */
	public static OAuthKeyPair[] getOAuthKeyPair(String spaceId) throws ResourceException
	{
		return OAuthResource.getOAuthKeyPairURI(spaceId).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHKEYPAIR.KEY_TYPE, OAuthKeyType.OAuth.getKeyType())).build().GETS();
	}


	/**
	 * Creates the OAuth app group for an app account on first use, using the account id as group
	 * id, name and description.
	 */
	public static void checkOrgOAuthSpaceInit(String appAccountId, int orgType) throws ResourceException 
	{
		OAuthAppGroupURI groupUri = OAuthResource.getOAuthAppGroupURI(appAccountId);
		// A GET that finds nothing triggers the POST, so calling this again does no further work.
		if(groupUri.GET() == null)
		{
			OAuthAppGroup appGroup = OAuthAppGroup.newBuilder().setOauthAppGroupId(appAccountId)
					.setOauthAppGroupName(appAccountId).setDescription(appAccountId).setOrgType(orgType)
					.build();
			groupUri.POST(appGroup);
		}
	}
	
	/**
	 * Resolves an access token hash to its client, with the token (and for org zid types the
	 * refresh token) attached, after validating the client. Any failure surfaces as an
	 * OAuthException.
	 */
	public static OAuthClient getOAuthClientDetails(String oauthTokenHash) throws OAuthException
	{
		OAuthClient client = null;
		// The app group is found from the hash alone, and the token is then found by its
		// ACCESS_TOKEN criteria rather than by a client id.
		String spaceID=OAuth2Util.getOAuthGroupForAccessTokenHash(oauthTokenHash);
		 try
		 {
			 OAuthAccessToken accToken= OAuthResource.getOAuthAccessTokenURI(spaceID,"_@DOUBLE_SLASH@").getQueryString()
					   .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN, oauthTokenHash)).build().GET();
			 // An unknown hash gives invalid_code; this OAuthException is not a ResourceException,
			 // so it passes the catch below unchanged.
			 if(accToken == null)
			 {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
			 }
			 client = Util.oAuthInternalAPI.getOAuthClient(spaceID, accToken.getParent().getClientId(), false);
			 OIDCAppVO oidcApp = null;
			 // Only clients with zid type 3 have their OIDC app record loaded; for the rest
			 // validateClient receives null.
			 if(client.getZidType()==3)
			 {	
				 oidcApp = Util.appAccountVOAPI.getOIDCApp(OAuth2Util.getAppAccountOrgType(client.getParent().getOauthAppGroupId()), client.getParent().getOauthAppGroupId(), client.getZid()); 
			 }
			 OAuth2Util.validateClient(false,client,ClientPortalUtil.isClientServer(),oidcApp);
			 if(accToken != null)
			 {
				// The refresh token is attached only for org zid types whose access token names a
				// refresh token.
				boolean isRTneeded = ZIDType.getzidType(accToken.getZidType()).isOrgZidType(); 
				if(isRTneeded && Util.isValid(accToken.getRefreshToken()))
		     	{
		     		OAuthRefreshToken refToken=  Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(), client.getClientId(), accToken.getRefreshToken(),true);
		     		client = client.toBuilder().addOAuthRefreshToken(refToken).build();
		     	}
		     }
			 // For user tokens the user must still hold a grant for this client, otherwise
			 // unauthorized_client is thrown even though the token exists.
			 if(ZIDType.USER.getZidTypeAsInt() == accToken.getZidType())
			 {
			     String zaid = CSUtil.getZAIDFromZuid(accToken.getUserZid());
			     OAuthAccessGrant grant = Accounts.getOAuthAccessGrantURI(zaid, accToken.getUserZid(), client.getClientZid()).GET();
			     if(grant == null)
			     {
			    	 throw new OAuthException(OAuthErrorCode.unauthorized_client);
			     }
			 }
			 // The returned client is a new copy that carries the found access token.
			 return client.toBuilder().addOAuthAccessToken(accToken).build();
		 }
		 catch(ResourceException e)
		 {
		     LOGGER.log(Level.WARNING,"exception while getting access token",e);
		 }
		 // Reached only after a logged ResourceException, which is reported as invalid_code.
		 throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
	}

	/**
	 * Returns true if jti is valid(Access token not revoked )
	 */

	public static boolean isJTIValid(String clientZid,String jti){
		// A jti counts as valid while a matching access token row exists; lookup errors also give
		// false.
		OAuthAccessToken accToken = getAccessTokenOfJWTID(clientZid,jti);
		return accToken!=null;
	}

	/**
	 * Returns the Refresh Token of the Access Token for Jti Id
	 */

	public static String getRefreshTokenForJTIId(String clientZid,String jtiId){
		// null when no token matches or the token cannot be read.
		OAuthAccessToken accToken = getAccessTokenOfJWTID(clientZid, jtiId);
		 return accToken != null?accToken.getRefreshToken():null;
	}

	/**
	 * Finds the access token whose ACCESS_TOKEN equals the jti, ANDed with the client zid, in the
	 * client's app group; ResourceException is logged at SEVERE and gives null.
	 */
	private static OAuthAccessToken getAccessTokenOfJWTID(String clientZid,String jtiId){
		Criteria clientCrit = new Criteria(RESOURCE.OAUTHCLIENT.CLIENT_ZID, clientZid);
		Criteria tknCrit = new Criteria(RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN, jtiId); 
		try {
		    return OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getAppGroupIDFromClientZID(clientZid),"_@DOUBLE_SLASH@")
		  	     .getQueryString().setCriteria(clientCrit.and(tknCrit))
		  	     .build()
		  	     .GET();
		} catch (ResourceException e) {
		    LOGGER.log(Level.SEVERE,"Exception while getting access token ",e);
		}
		return null;
	}

	
	/**
	 * Loads a device token with its scopes by verification code. On multi-DC setups it first
	 * resolves the code's DC and, when needed, calls OAuthDCHandling before querying the local
	 * store again.
	 */
	public static OAuthDeviceToken fetchOAuthDeviceToken(String vCode,String clientId,DetailType dType) throws OAuthException
	{
		OAuthDeviceToken devTok=null;
		// A null clientId is replaced by the fixed literal, and the verification code criteria
		// then select the row.
		clientId=(clientId != null)?clientId:"_@DOUBLE_SLASH@";
		try
		{
			// SYSTEM_DEVICE tokens come from the SYSTEM app group; every other detail type uses
			// OAUTH_DEVICE.
			String spaceId=(dType == DetailType.SYSTEM_DEVICE)?OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID():OAuth2Util.OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID();
			// A standalone DC makes a single local query, and the result may be null.
			if(DCLUtil.isStandAloneDC())
			{
				devTok =  (OAuthDeviceToken) (Object) OAuthResource.getOAuthDeviceTokenURI(spaceId, clientId, "_@DOUBLE_SLASH@").getQueryString()
						.setCriteria(new Criteria(RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE,vCode)).addSubResource(RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
			}
			else
			{
				// An unknown DC location for the code gives invalid_code before any query.
				DCLocation codeLocation = OAuth2Util.getDeviceCodeDCLocation(vCode);
				if(codeLocation==null)
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
				devTok = (OAuthDeviceToken) (Object) OAuthResource.getOAuthDeviceTokenURI(spaceId, clientId, "_@DOUBLE_SLASH@").getQueryString()
						.setCriteria(new Criteria(RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE,vCode)).addSubResource(RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
				// Only a code owned by another DC and missing locally triggers the cross-DC call;
				// a code owned by this DC that is not found returns null.
				if(codeLocation!=DCLUtil.getPresentLocation() && devTok==null)
				{
					// After this call the same local query is repeated, and its result, possibly
					// still null, is returned.
					OAuthDCHandling.getOAuthDeviceCode(vCode, codeLocation, dType);
					devTok = (OAuthDeviceToken) (Object) OAuthResource.getOAuthDeviceTokenURI(spaceId, clientId, "_@DOUBLE_SLASH@").getQueryString()
							.setCriteria(new Criteria(RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE,vCode)).addSubResource(RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
				}
			}
			return devTok;
		} 
		catch (ResourceException e) 
		{
			// A ResourceException from any query is reported as invalid_code, and the cause is not
			// logged.
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}
	}
}
