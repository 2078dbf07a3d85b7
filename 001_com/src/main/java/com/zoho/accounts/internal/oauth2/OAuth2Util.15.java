package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.OAuthAccessGrantURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResource.OAuthMobileUserDeviceClientsURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2Util {

  static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());
  

  /**
   * Used to migrate RefreshToken from oldoauthClient to newOauthClient.
   */
  public static String cloneRefreshToken(OAuthClient newClient, OAuthRefreshToken refToken, User u,
      boolean deleteExistingRefreshToken, String ipAddress,
      String userAgent) {
    // The new token starts as a copy of every set field of refToken.
    OAuthRefreshToken newRefreshToken = OAuthRefreshToken.newBuilder().mergeFrom(refToken).build();
    OAuthRefreshTokenURI newTokenURI = OAuthResource
        .getOAuthRefreshTokenURI(newClient.getParent().getOauthAppGroupId(),
            newClient.getClientId());
    try {
      OAuthRefreshTokenURI resp = newTokenURI.POST(newRefreshToken);
      auditOAuth(newClient, refToken.getUserZid(), u.getZaid(),
          ipAddress, resp.getResourceInstance(),
          OAuthTokenRevokeReason.user_accesstoken_revoked.getReason(), userAgent,
          OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN,
          System.currentTimeMillis(), null);
      OAuthClient oldclient = com.adventnet.iam.internal.Util.oAuthInternalAPI
              .getOAuthClient(refToken.getParent().getOauthAppGroupId(),
              refToken.getParent().getClientId(), false);
      if (Util.isValid(refToken.getDeviceName())) {
        try {
          // A device name that parses as JSON is left alone. Only a non-JSON device name is
          // treated as a device key, and its client link is moved to the new client and new token.
          new JSONObject(refToken.getDeviceName());
        } catch (JSONException e) {
          // The device record is looked up by the current request user's ZUID, not by u.
          OAuthMobileUserDeviceClientsURI deviceclienturi = OAuthDBUtil
              .getMobileUserDeviceClientsUri(refToken.getDeviceName(), IAMUtil.getCurrentUser().getZuid(),
                    oldclient.getClientZid(), true);
          deviceclienturi.PUT(OAuthMobileUserDevice.OAuthMobileUserDeviceClients.newBuilder().setClientZid(newClient.getClientZid())
              .setRefreshToken(resp.getResourceInstance()).build());
        }
      }
      // The old token is removed only after the new token is posted and the device link is moved.
      // On an earlier failure the old token stays.
      if (deleteExistingRefreshToken) {
        deleteRefreshToken(oldclient, refToken, OAuthTokenRevokeReason.mobile_client_migration, u.getZaid(), false);
      }
      OAuthClientType clientType = OAuthClientType.getClienType(newClient.getClientType());
      // Mobile clients get a fresh mobile access grant. External clients instead inherit the old
      // client's grant.
      if (clientType.getIsMobileApp()) {
        OAuthDBUtil.addMobileAccessGrant(u.getZaid(), u.getZuid(), newClient.getClientZid(),
            ipAddress, userAgent);
      } else if (clientType.isExternalType()) {
        try {
          OAuthAccessGrantURI newAccessGrantURI = Accounts
              .getOAuthAccessGrantURI(u.getZaid(), u.getZuid(), newClient.getClientZid());
          // An access grant, with its scopes, is copied from the old client only when the new
          // client has none yet. A failure here is logged and does not stop the token being
          // returned.
          if (newAccessGrantURI.GET() == null) {
            OAuthAccessGrant accessGrant = (OAuthAccessGrant) Accounts
                .getOAuthAccessGrantURI(u.getZaid(), u.getZuid(), oldclient.getClientZid())
                .addSubResource(Accounts.RESOURCE.OAUTHACCESSGRANTSCOPES.table()).GET();
            OAuthAccessGrant newAccessGrant = OAuthAccessGrant.newBuilder().mergeFrom(accessGrant)
                .setClientZid(newClient.getClientZid()).build();
            newAccessGrantURI.POST(newAccessGrant);
          }
        } catch (Exception e) {
          LOGGER.log(Level.SEVERE,"Exception while adding access grant ",e);
        }
      }
      // The token is read from newTokenURI's "Token" attribute, not from resp.
      return (String) newTokenURI.getAttribute("Token");
    } catch (ResourceException e) {
      LOGGER.log(Level.SEVERE, "Exception while creating new refresh token", e);
    }catch(Exception e){
      LOGGER.log(Level.SEVERE, "Exception while creating new refresh token ",e);
    }
    // Null means some step failed, possibly after the new token was already stored.
    return null;
  }
  
  //For internal clients
  public static OAuthRefreshToken cloneInternalRefreshToken(OAuthClient newClient,
      OAuthRefreshToken refToken, String ipAddress, String userAgent,
      String zid) {
    
    // The copy keeps every field of refToken except its scopes.
    OAuthRefreshToken newRefreshToken = OAuthRefreshToken.newBuilder().mergeFrom(refToken)
        .clearOAuthRefreshTokenScopes().build();
    
    OAuthRefreshTokenURI newTokenURI = (OAuthRefreshTokenURI) OAuthResource
        .getOAuthRefreshTokenURI(newClient.getParent().getOauthAppGroupId(), newClient.getClientId())
        .addAttribute("IGNORE_REFRESH_TOKEN", true);
    
    try {
      OAuthClient oldclient = com.adventnet.iam.internal.Util.oAuthInternalAPI
              .getOAuthClient(refToken.getParent().getOauthAppGroupId(),
              refToken.getParent().getClientId(), false);

      User user = null;
      // A user is resolved only for USER_INTERNAL clients. For any other type, zaid stays null in
      // the deletion and the audit.
      if(newClient.getClientType() == OAuthConstants.OAuthClientType.USER_INTERNAL.getType()) {
        user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zid);
      }
      String zaid = user != null ? user.getZaid() : null;
      
      // The old token is deleted before the new one is posted, so if the POST or a later step
      // throws, the old token is already gone and the method returns null.
      deleteRefreshToken(oldclient, refToken, OAuthTokenRevokeReason.internal_client_migration, zaid, false);
      
      OAuthRefreshTokenURI resp = newTokenURI.POST(newRefreshToken);
      auditOAuth(newClient, refToken.getUserZid(), zaid,
          ipAddress, resp.getResourceInstance(),
          null, userAgent,
          OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN,
          System.currentTimeMillis(), null);
      // Scopes are approved, and the user is stored in the thread-local under "user", only when a
      // user was resolved and the token's zid type is 1.
      if (user != null && refToken.getZidType() == 1) {
        addApprovedScopeToUser(user, newClient.getClientZid(), null, ipAddress, userAgent);
        ThreadLocalObjects.addToThreadLocal("user", user);
      }
      return resp.GET();
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while migrating RefreshTokens from old to new clients ", e);
    }
    return null;
  }  
  
  /**
   * Returns null when the current request is not OAuth-token based or the lookup fails.
   */
  public static OAuthAccessToken getAccessTokenForMFAApp() {
    if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
      String accToken = IAMUtil.getCurrentTicket();
      // The stored access token is found by its hash, not by the raw ticket.
      String accTokenHash = getTokenHash(accToken, true);
      try {
        OAuthAccessToken tok = OAuthResource.getOAuthAccessTokenURI(getOAuthGroupForAccessTokenHash(accTokenHash),"_@DOUBLE_SLASH@", accTokenHash).GET();
        return tok;
      } catch (ResourceException e) {
        LOGGER.log(Level.SEVERE,"Exception while getting current access token",e);
      }
    }
    return null;
  }

  public static void removeAllApiSessions(User u) throws IAMException {

    // When this setting is off, password-reset cleanup is skipped entirely.
    if (!AccountsConfiguration.IS_OAUTH_SEESION_EXPIRES_PASSWORD_RESET.toBooleanValue()) {
      return;
    }
    List<OAuthClient> retLis = getAllUserApprovedClients(u, null);
    if (retLis != null) {
      for (OAuthClient re : retLis) {
        // SSO mobile clients go through the device-aware path with reason password_reset, so
        // primary or verified devices keep their tokens.
        if (re.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
          checkAndDeleteSSOToken(re, u);
        } else {
          deleteToken(re, u, true);
        }
      }
    }
  }
  /**
   * Defaults isClientPortal to false.
   */
  private static void deleteToken(OAuthClient re,User u,boolean deleteAccessGrant) {
    deleteToken(re,u,deleteAccessGrant,false);
  }
  private static void deleteToken(OAuthClient re, User u, boolean deleteAccessGrant,
      boolean isClientPortal) {
    // Any failure is logged and swallowed, so some tokens may already be deleted when it stops.
    try {
      List<OAuthRefreshToken> toklis = re.getOAuthRefreshTokenList();
      for (OAuthRefreshToken rt : toklis) {
        deleteRefreshToken(re, rt, OAuthTokenRevokeReason.user_revoked, u.getZaid(), isClientPortal);
      }

      // The grant is deleted only after every refresh token of the client has been processed.
      if (deleteAccessGrant) {
        Accounts.getOAuthAccessGrantURI(u.getZaid(), Long.valueOf(u.getZUID()), re.getClientZid())
            .addHeader("X-Refresh-Token-Deleted", "true").DELETE();
      }

    } catch (Exception e) {
    	LOGGER.log(Level.WARNING,"Exception while deleting refresh token",e);
    }
  }

  public static void deleteClientTokens(User u, boolean deleteApprovedMobileApps,
      boolean includeOneauth, boolean deleteApprovedExternal) throws IAMException {
    if (!AccountsConfiguration.IS_OAUTH_SEESION_EXPIRES_PASSWORD_RESET.toBooleanValue()) {
      return;
    }
    removeOtherSessions(u, null, null, deleteApprovedMobileApps, includeOneauth, deleteApprovedExternal);
    

  }

  public static void removeOtherSessions(User u, String clientId, String skipToken,
      boolean deleteApprovedMobileApps, boolean includeOneauth, boolean deleteApprovedExternal)
      throws IAMException {
    removeOtherSessions(u, clientId, skipToken, deleteApprovedMobileApps, includeOneauth, deleteApprovedExternal, false);
  }

  public static void removeOtherSessions(User u, String clientId, String skipToken,
    boolean deleteMobileAppOnly, boolean includeOneauth, boolean deleteExternalAppOnly, boolean isClientPortal)
      throws IAMException {
    
    // With both flags false nothing is removed, so includeOneauth alone has no effect.
    if(!deleteMobileAppOnly && !deleteExternalAppOnly) {
      return;
    }
    
    List<OAuthClient> retLis = getAllUserApprovedClients(u, skipToken);
    if (retLis != null) {
      for (OAuthClient re : retLis) {
        if (deleteMobileAppOnly) {
          if (re.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()
              && includeOneauth) {
            checkAndDeleteSSOToken(re, re.getOAuthRefreshTokenList(), u,
                OAuthTokenRevokeReason.user_revoked);
          } else if (re.getClientType() == OAuthConstants.OAuthClientType.MOBILE_APP.getType()) {
              // The access grant is kept for the client whose id equals clientId, but its tokens
              // are still deleted. With a null clientId every grant is deleted.
              deleteToken(re, u, !re.getClientId().equals(clientId), isClientPortal);
            }
          }
        // A client can match both branches when both flags are set. This call always passes
        // isClientPortal as false.
        if (deleteExternalAppOnly && !OAuthConstants.OAuthClientType
            .getClienType(re.getClientType()).isInternalMobileClient()) {
            deleteToken(re, u, !re.getClientId().equals(clientId));
          }
      }
  }
  }

  public static void checkAndDeleteSSOToken(OAuthClient client, List<OAuthRefreshToken> refTokens,
      User u, OAuthTokenRevokeReason reason, boolean inActiveMFADevice) {
    try {
      // The map is filled only for SSO_MOBILEAPP clients. For any other client every token misses
      // the map and is deleted.
      Map<String, UserDevice> maps = new HashMap<String, UserDevice>();
      if (client
          .getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
        UserDevice ds[] = Accounts.getUserDeviceURI(u.getZaid(), String.valueOf(u.getZUID())).GETS();
        if(ds != null) {
          for (UserDevice ud : ds) {
            if (Util.isValid(ud.getRefreshToken())) {
              maps.put(ud.getRefreshToken(), ud);
            }
          }
        }
      }
      for (OAuthRefreshToken rt : refTokens) {
        UserDevice ud = maps.get(rt.getRefreshToken());
        if (ud == null) {
          deleteRefreshToken(client, rt, reason, u.getZaid(),false);
          continue;
        }
        // A secondary, unverified device loses its token. The device record is removed only if
        // that token deletion reported success.
        if (AccountsConfiguration.REMOVE_SECONDARY_DEVICES_ON_SESSIONINVALIDATE
            .toBooleanValue() && !ud.getIsPrimary() && !ud.getIsVerified()) {
          if (deleteRefreshToken(client, rt, reason, u.getZaid(), false)) {
            Accounts.getUserDeviceURI(u.getZaid(), u.getZuid(), ud.getDeviceTokenApl()).DELETE();
          }
          continue;
        }
        // Tokens of primary or verified devices are never deleted here. With inActiveMFADevice
        // they get IsActive 2 and are audited as DELETE_REFRESH; otherwise they are left
        // unchanged.
        if (inActiveMFADevice) {
          OAuthResource
              .getOAuthRefreshTokenURI(rt.getParent().getOauthAppGroupId(),
                  rt.getParent().getClientId(), rt.getRefreshToken())
              .PUT(OAuthRefreshToken.newBuilder()
                  .setIsActive(2).build());
          // Without a current request, "local" and "UNKNOWN" are audited in place of the IP and
          // user agent.
          String ipAddress =
              IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
          String uAgent =
              IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
          auditOAuth(client, rt.getUserZid(), u.getZaid(), ipAddress, rt.getRefreshToken(), null,
              uAgent, OAuthConstants.OAuthAuditOpeation.DELETE_REFRESH, System.currentTimeMillis(),
              null);
        }
      }
    } catch (ResourceException e) {
    	LOGGER.log(Level.WARNING,"Exception while deleting SSO token",e);
    }
  }

  private static void checkAndDeleteSSOToken(OAuthClient client, User u) {
    List<OAuthRefreshToken> toklis = client.getOAuthRefreshTokenList();
    checkAndDeleteSSOToken(client, toklis, u, OAuthTokenRevokeReason.password_reset, true);
  }

  private static void checkAndDeleteSSOToken(OAuthClient client,
      List<OAuthRefreshToken> refTokens, User u, OAuthTokenRevokeReason reason) {

    // This overload always passes inActiveMFADevice as true.
    checkAndDeleteSSOToken(client, refTokens, u, reason, true);

  }

  public static void activeRefershToken(UserDevice device, User user) {
    if (device != null && Util.isValid(device.getRefreshToken())) {
      try {
        OAuthRefreshToken rt = com.adventnet.iam.internal.Util.oAuthInternalAPI
            .getRefreshToken(device.getRefreshToken(), true);
        // Sets IsActive to 1 on the token bound to the device, where checkAndDeleteSSOToken sets
        // 2.
        OAuthResource
            .getOAuthRefreshTokenURI(rt.getParent().getOauthAppGroupId(),
                rt.getParent().getClientId(), rt.getRefreshToken())
            .PUT(OAuthRefreshToken.newBuilder()
                .setIsActive(1).build());

        OAuthClient oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI
            .getOAuthClient(rt.getParent().getOauthAppGroupId(), rt.getParent().getClientId(), false);
        String ipAddress =
            IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
        String uAgent =
            IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
        auditOAuth(oauthclient, rt.getUserZid(), user.getZaid(), ipAddress, rt.getRefreshToken(),
            null, uAgent, OAuthConstants.OAuthAuditOpeation.ACTIVATE_MOBILE_REFRESH_TOKEN,
            System.currentTimeMillis(), null);
      } catch (ResourceException e) {
        LOGGER.log(Level.WARNING,"Exception while changing SSO token",e);
      }
    }

  }
  
  public static boolean deleteOAuthClient(String clientId)
  {
    return deleteOAuthClient(null, clientId);
  }
  
  public static boolean deleteOAuthClient(String groupId,String clientId)
  {
    return deleteOAuthClient(groupId, clientId,null);
  }
  public static boolean deleteOAuthClient(String groupId,String clientId, String header)
  {
    try {
    	// A blank clientId returns false without any lookup.
    	if(!Util.isValid(clientId))
    	{
    		return false;
    	}
    	// A null groupId is resolved from the clientId.
    	groupId = groupId !=null ? groupId : getOAuthGroupForClientID(clientId);
	  // Each token type is deleted by a CREATED_TIME != 0 filter before the client itself, and the
	  // client DELETE repeats the same filters.
	  Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthGrantTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt).build().DELETE();
	
	  Criteria crt1 = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthAccessTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1).build().DELETE();
	  
	  Criteria crt2 = new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthDeviceTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2).build().DELETE();
	  
	  Criteria crt3 = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthRefreshTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3).build().DELETE();
	  
	  Criteria crt4 = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthApiTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(), crt4).build().DELETE();
	 
      OAuthClientURI clientURI =  (OAuthClientURI) OAuthResource.getOAuthClientURI(groupId, clientId).getQueryString()
         .addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt)
         .addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1)
         .addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2)
         .addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3)
         .addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(), crt4)
         .build();
      // A non-null header is sent as "true" on both the DELETE and the check that follows.
      if(header!=null)
      {
    	  clientURI.addHeader(header, "true");
      }
      clientURI.DELETE();
      
      if(header!=null)
      {
    	  // Success is decided by reading the client back: true only if it no longer exists.
    	  return OAuthResource.getOAuthClientURI(groupId, clientId).addHeader(header, "true").GET() == null;
      }

      return OAuthResource.getOAuthClientURI(groupId, clientId).GET() == null;
      
	} catch (Exception e) {
		LOGGER.log(Level.WARNING,"Exception while deleting the oauthclient",e);
	}
  	return false;
  }


  }
