/*
 * Reads and writes OAuth records in the resource store so internal callers can look up refresh
 * tokens and clients, turn access tokens or API keys into an OAuthSuperToken, issue per-client
 * open-id claims, check implicit session grants, verify mobile devices, pick a signing key and
 * read client version scopes. Most lookups build a resource URI, attach sub-resources, then GET,
 * and turn a ResourceException into IAMException Z101. The two validate methods return null for
 * most failures and log a masked token hash instead of throwing. getOAuthOpenIdClaim and
 * getRPMClientConfig fetch clients through the shared Util.oAuthInternalAPI instance rather than
 * calling this object directly.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.phone.MTSImplementation;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OAuthInternalAPIRestProtoImpl extends Cacheable implements OAuthInternalAPI {

 private static final Logger LOGGER = Logger.getLogger(OAuthInternalAPIRestProtoImpl.class.getName());

 @Override
 public OAuthRefreshToken getRefreshToken(String refreshTokenHash, boolean isHashed) throws IAMException{
  // A null or invalid hash returns null without touching the store.
  if(Util.isValid(refreshTokenHash)){
   try{
    // A raw token is hashed first, so the lookup below is always by hash whichever form the caller
    // passed.
    if(!isHashed){
     refreshTokenHash = OAuth2Util.getTokenHash(refreshTokenHash, true);
    }

    // The app group is derived from the hash itself, and the literal "_@DOUBLE_SLASH@" takes the
    // client-id position, whereas the four-argument overload below passes a real client id.
    OAuthRefreshTokenURI tokenURI = OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(refreshTokenHash), "_@DOUBLE_SLASH@", refreshTokenHash);
    // Scopes, org info, internal token and key rows are requested as children, so one GET returns
    // them inside the refresh-token proto; callers reading those children depend on this list.
    tokenURI.addSubResource(RESOURCE.OAUTHREFRESHTOKENSCOPES.table()).addSubResource(RESOURCE.OAUTHREFRESHTOKENORGINFO.table()).addSubResource(RESOURCE.OAUTHINTERNALTOKEN.table()).addSubResource(RESOURCE.OAUTHREFRESHTOKENKEY.table());
    return (OAuthRefreshToken) tokenURI.GET();
   }
   catch(ResourceException re){
    LOGGER.log(Level.SEVERE,"Exception while getting ref token from db", re);
    // The store error is only logged; the caller sees a generic Z101.
    throw new IAMException(IAMErrorCode.Z101);
   }
  }
  return null;
 }

 @Override
 public OAuthRefreshToken getRefreshToken(String groupId, String clientId, String refreshToken, boolean isHashed) throws IAMException{
  // All three identifiers must be valid, otherwise null is returned.
  if(Util.isValid(refreshToken) && Util.isValid(clientId) && Util.isValid(groupId)){
   try{
    if(!isHashed){
     refreshToken = OAuth2Util.getTokenHash(refreshToken, true);
    }
    OAuthRefreshTokenURI tokenURI = OAuthResource.getOAuthRefreshTokenURI(groupId, clientId, refreshToken);
    tokenURI.addSubResource(RESOURCE.OAUTHREFRESHTOKENSCOPES.table()).addSubResource(RESOURCE.OAUTHREFRESHTOKENORGINFO.table()).addSubResource(RESOURCE.OAUTHINTERNALTOKEN.table()).addSubResource(RESOURCE.OAUTHREFRESHTOKENKEY.table());
    return (OAuthRefreshToken) tokenURI.GET();
   }
   catch(ResourceException re){
    LOGGER.log(Level.SEVERE,"Exception while getting ref token from db", re);
    throw new IAMException(IAMErrorCode.Z101);
   }
  }
  return null;
 }

 @Override
 public OAuthSuperToken validate(String oauthToken, String serviceName, String ipaddress, String userAgent) throws IAMException {
  String cause = null;
  // Hashes with false as the second argument, where the refresh-token lookups pass true.
  String tokenHash = OAuth2Util.getTokenHash(oauthToken, false);
  OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;

  // An unusable hash is the one input failure that throws (U108); later failures end in a logged
  // null.
  if (!Util.isValid(tokenHash) ) {
   throw new IAMException(IAMErrorCode.U108);
  }
  OAuthClient client = null;
  OAuthAccessToken oauthTokenObj = null;
  try {
   if(Util.isValid(tokenHash)){
    client = OAuth2Util.getOAuthClientDetails(tokenHash);
    if(client!=null){
     // Exactly one access token must come back with the client: an absent, empty or multi-entry
     // list, or a null first entry, marks invalid_code; the assignment inside the condition
     // captures that single token.
     if(client.getOAuthAccessTokenList() == null || client.getOAuthAccessTokenList().isEmpty() || client.getOAuthAccessTokenList().size() > 1 || (oauthTokenObj = client.getOAuthAccessTokenList().get(0)) == null){
      cause = OAuthException.OAuthErrorCode.invalid_code.name();
     }
    }
   }
   // Covers both an unknown hash (no client) and a rejected token list: log the masked hash and
   // return null.
   if(oauthTokenObj == null){
    cause = OAuthException.OAuthErrorCode.invalid_code.name();
    LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, IP_ADDRESS is {3}" , new Object[] { cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress });
    return null;
   }
   Long zid = IAMUtil.getLong(oauthTokenObj.getUserZid());
   zidType = OAuthToken.ZIDType.getzidType(oauthTokenObj.getZidType());

   // Combines the token row with client fields; the expiry time is in milliseconds and -1 means no
   // expiry, as the check below relies on.
   OAuthSuperToken validatedToken = new OAuthSuperToken(zidType, oauthTokenObj.getUserZid(), client.getClientZid(), client.getClientId(), client.getClientName(), oauthToken, oauthTokenObj.getExpiryTime(), client.getClientType(), oauthTokenObj.getRefreshToken(), client.getCreatedTime());

   // For example, expiry 1000 against a current time of 2000 is expired, while -1 is never treated
   // as expired.
   if(validatedToken != null && validatedToken.getExpiryTime() != -1 && validatedToken.getExpiryTime() < System.currentTimeMillis()) {
    // OAuth token expired
    try{
     // The expired token row is deleted; a failed delete is only logged, since the method returns
     // null either way once cause is set.
     OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(),client.getClientId(), client.getOAuthAccessToken(0).getAccessToken()).DELETE();
    }
    catch (Exception e){
     LOGGER.log(Level.WARNING, "Exception while deleting auth token ", e);
    }
    cause = OAuthException.OAuthErrorCode.invalid_code.name();
   }

   // Only USER zid types whose user still exists yield a token; other zid types, expired tokens
   // and missing users fall through to the log and return null.
   if(cause == null && zidType == OAuthToken.ZIDType.USER){
    User usr = Util.USERAPI.getUser(zid.longValue());
    if(usr != null){
     validatedToken.setUser(usr);
     return validatedToken;
    }
   }
  } catch (IAMSecurityException sqe) {
   // A security exception's own error code becomes the logged cause.
   cause = sqe.getErrorCode();
  }
  catch (IAMException sqe) {
   LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1}, IP_ADDRESS is {2}" , new Object[] { OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress });
   LOGGER.log(Level.WARNING, null, sqe);
   cause = Util.encode(sqe.getMessage());
  }
  catch (OAuthException e){
   LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1}, IP_ADDRESS is {2}" , new Object[] { OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress });
   LOGGER.log(Level.WARNING, null, e);
   cause = Util.encode(e.getErrorCode().name());
  }

  // Every validation failure that reaches here is logged with the masked hash, service name and IP
  // before returning null.
  LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, IP_ADDRESS is {3}" , new Object[] { cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress });
  return null;
 }

 @Override
 public OAuthClient getOAuthClient(String appgroupId, String clientId,boolean isclientzid) throws IAMException{
  // Both ids must be valid, although in the zid branch appgroupId takes no other part.
  if(Util.isValid(clientId) && Util.isValid(appgroupId)){
   try{
    // Here clientId carries a client zid: the group comes from the zid and a CLIENT_ZID criteria
    // selects the client instead of a client-id path.
    if(isclientzid){
     OAuthClientURI clienturi = OAuthResource.getOAuthClientURI(OAuth2Util.getAppGroupIDFromClientZID(clientId));
     clienturi.getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHCLIENT.CLIENT_ZID, clientId));
     // Attaches all client sub-resources so the returned client is fully populated.
     clienturi = (OAuthClientURI) OAuthDCHandling.toOAuthWithAllSubResources(clienturi);
     // Returns the fetched client, or null when none matches the zid.
     if(clienturi.GET() != null) {
      return clienturi.GET();
     }
     return null;
    }
    URI clientURI = OAuthResource.getOAuthClientURI(appgroupId, clientId);
    clientURI = OAuthDCHandling.toOAuthWithAllSubResources(clientURI);
    return (OAuthClient) clientURI.GET();
   }
   catch (ResourceException re){
    LOGGER.log(Level.SEVERE, "Exception while getting client {0} from db", clientId);
    // An IAMException raised as the resource failure is rethrown unchanged; any other resource
    // error becomes Z101.
    if(re instanceof IAMException) {
     throw (IAMException) re;
    }
    else {
     throw new IAMException(IAMErrorCode.Z101);
    }
   }
  }
  return null;
 }

 @Override
 public OAuthSuperToken validateOAuthAPIKey(String apiKey, String serviceName, String ipAddress, String userAgent) throws IAMException {
  String cause = null;
  String tokenHash = OAuth2Util.getTokenHash(apiKey, false);
  OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;

  if (!Util.isValid(tokenHash) ) {
   throw new IAMException(IAMErrorCode.U108);
  }
  OAuthClient client = null;
  OAuthApiToken apiToken = null;
  try {
   if(Util.isValid(tokenHash)){
    client = OAuthKeyUtil.getOAuthApiClientDetails(tokenHash);
    if(client!=null){
     if(client.getOAuthApiTokenList() == null || client.getOAuthApiTokenList().isEmpty() || client.getOAuthApiTokenList().size() > 1 || (apiToken = client.getOAuthApiTokenList().get(0)) == null){
      cause = OAuthException.OAuthErrorCode.invalid_code.name();
     }
    }
   }
   if(apiToken == null){
    return null;
   }
   Long zid = IAMUtil.getLong(apiToken.getZid());
   zidType = OAuthToken.ZIDType.getzidType(apiToken.getZidType());

   OAuthSuperToken validatedToken = new OAuthSuperToken(zidType, apiToken.getZid(), client.getClientZid(), client.getClientId(), client.getClientName(), apiKey, -1L, client.getClientType(), null, client.getCreatedTime());

   if(cause == null && zidType == OAuthToken.ZIDType.USER){
    User usr = Util.USERAPI.getUser(zid.longValue());
    if(usr != null){
     validatedToken.setUser(usr);
     return validatedToken;
    }
   }
  } catch (IAMSecurityException sqe) {
   cause = sqe.getErrorCode();
  }
  catch (IAMException sqe) {
   LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1}, IP_ADDRESS is {2}" , new Object[] { OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipAddress });
   LOGGER.log(Level.WARNING, null, sqe);
   cause = Util.encode(sqe.getMessage());
  }
  catch (OAuthException e){
   LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1}, IP_ADDRESS is {2}" , new Object[] { OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipAddress });
   LOGGER.log(Level.WARNING, null, e);
   cause = Util.encode(e.getErrorCode().name());
  }

  return null;
 }

 @Override
 public String getOAuthOpenIdClaim(String appgroupId, String clientZid, String userZuid) throws IAMException {
  if(Util.isValid(appgroupId) && Util.isValid(clientZid) && Util.isValid(userZuid)){
   try{
    // Resolves the client by zid (the true flag) to get the client id the open-id URI needs.
    OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(appgroupId,clientZid, true);
    if(client == null){
     LOGGER.log(Level.INFO, "Invalid client Zid {0}", clientZid);
     return null;
    }
    OAuthOpenId userOpenId = (OAuthOpenId) OAuthResource.getOAuthOpenIdURI(appgroupId,client.getClientId(), userZuid).GET();
    // An existing claim is returned as is, so repeated calls for the same user and client give the
    // same value.
    if(userOpenId != null){
     return userOpenId.getOpenId();
    }
    // A new claim is the user zuid, a dot and a generated long, e.g. zuid 123 and id 456 give
    // "123.456"; it is stored with POST before being returned.
    String openIdClaimID = userZuid + "."+ UniqueIDGenerator.getNextLongID();
    OAuthOpenId openId = OAuthOpenId.newBuilder().setOpenId(openIdClaimID).setZid(userZuid).build();
    URI openIDURI = OAuthResource.getOAuthOpenIdURI(appgroupId,client.getClientId(), userZuid);
    openIDURI.POST(openId);
    return openIdClaimID;
   }
   catch (ResourceException re){
    LOGGER.log(Level.SEVERE,"Exception while getting the openId ", re);
    throw new IAMException(IAMErrorCode.Z101);
   }
  }
  return null;
 }

 @Override
 public String isImplicitGranted(User user, String ticket, String clientZid) throws IAMException {
  // The result is a JSON string: {"status":true} plus optional orgInfo when a grant exists,
  // otherwise {"status":false}.
  JSONObject sessiongrantdetails = new JSONObject();
  if(Util.isValid(user) && Util.isValid(ticket) && Util.isValid(clientZid)){
   try{
    // The ticket is looked up with the "_@DOUBLE_SLASH@" literal in the parent position; the token
    // pair's parent token then keys the session-grant lookup for this client zid.
    TokenPairAuthToken tokenPairAuthToken = (TokenPairAuthToken) Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", ticket).GET();
    if(tokenPairAuthToken != null){
     OAuthSessionGrant sessiongrant = (OAuthSessionGrant) Accounts.getOAuthSessionGrantURI(user.getZaid(), user.getZuid(),tokenPairAuthToken.getParent().getToken(), clientZid).GET();
     if(sessiongrant != null){
      sessiongrantdetails.put("status", true);
      if(Util.isValid(sessiongrant.getOrgInfo())){
       sessiongrantdetails.put("orgInfo",sessiongrant.getOrgInfo());
      }
      return sessiongrantdetails.toString();
     }
    }
   }
   catch (ResourceException re){
    LOGGER.log(Level.SEVERE,"Exception while getting implicit grant details ", re);
    throw new IAMException(IAMErrorCode.Z101);
   }
  }
  // Invalid input, an unknown ticket or no session grant all produce {"status":false}.
  sessiongrantdetails.put("status", false);
  return sessiongrantdetails.toString();
 }

 @Override
 public boolean isDeviceVerified(String deviceVerifyToken, String deviceType, String appid, String clientId, String rtHash){
  // Passes a null zuid; on the MTS path string concatenation then writes it as "zuid=null".
  return isDeviceVerified(deviceVerifyToken, deviceType, appid, clientId, rtHash, null);
 }

 @Override
 public boolean isDeviceVerified(String deviceVerifyToken, String deviceType, String appid, String clientId, String rtHash, String zuid){
  boolean isVerified = false;
  try {
   if(Util.isValid(deviceVerifyToken)){
    // A missing device type becomes 0; a non-numeric one throws NumberFormatException, which the
    // outer catch turns into false.
    int dtype = deviceType != null ? Integer.parseInt(deviceType) : 0;
    AccountsInternalConst.MobileDevicesType type = AccountsInternalConst.MobileDevicesType.getDeviceType(dtype);
    switch (type) {
     case ANDROID:
      isVerified = OAuthMobileSSOUtil.verifyToken(deviceVerifyToken, clientId);
      break;

     case IOS:
      // When mts.verify.device is "true", iOS devices are checked through MTSImplementation and
      // the HTTP path below is skipped.
      if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("mts.verify.device", "false"))){
       try{
        String params = "device_token=" + Util.encode(deviceVerifyToken) + "&app_name=" + appid + "&apnsmode=" + "PRD" + "&zuid=" + zuid;
        isVerified = new MTSImplementation().verifyDevice(params);
       }
       catch (Exception e){
        LOGGER.log(Level.WARNING, "exception while handling device verification through MTS" , e);
        // MTS failed, the device stays unverified
        isVerified = false;
       }
       // This break is inside the MTS branch, so MTS results never fall through to the HTTP post.
       break;
      }
      // The verification server base comes from cans.server.url, with a built-in default when the
      // setting is absent.
      String euriDomain = AccountsConfiguration.getConfiguration("cans.server.url", "https://notify-server.example");
      String url = euriDomain + "/device/verrify/ios";
      String params = "device_token=" + Util.encode(deviceVerifyToken) + "&appid=" + appid + "&apnsmode=" + "PRD";
      // The same signature always goes in the ZS-SystemAuthorization header and is also appended
      // as a parameter when that option is enabled.
      String iscSignature = PushUtil.getISCSignature();
      Map<String,String> headers = new HashMap<String,String>();
      headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);

      if(Util.isParamIscSignatureEnabled()){
       params += "&iscsignature=" + iscSignature;
      }
      String resp = CSUtil.connectAndPost(url, params, headers);
      LOGGER.log(Level.FINE, "IOS Device Verify Response Received ", resp);
      if(Util.isValid(resp)){
       try{
        JSONObject job = new JSONObject(resp);
        // Only status "success" together with res_code 200 counts; a body that is not JSON leaves
        // the device unverified.
        if("success".equals(job.optString("status")) && job.optInt("res_code") == 200){
         isVerified = true;
        }
       }
       catch (Exception e){
        LOGGER.log(Level.WARNING, "exception while handling device verification response" , e);
       }
       // An empty response is not logged here; a non-empty rejected one is.
       if(!isVerified){
        LOGGER.log(Level.WARNING, "Response Received ", resp);
       }
      }
      break;

     default:
      isVerified = false;
    }
   }
  }
  catch (Exception e){
   // Any other failure, including a bad device type number, reports the device as unverified.
   LOGGER.log(Level.WARNING, "Exception while verifying Device ", e);
   return false;
  }
  return isVerified;
 }

 @Override
 public JWPrivateKey getRandomPrivateKey(String orgId) throws IAMException {
  Map<String, JWPrivateKey> privKeyMapping = null;
  // Seconds, not milliseconds, so the chosen key changes once per second.
  long currentTime = System.currentTimeMillis()/1000;
  if(orgId == null){
   privKeyMapping = JWKKeys.getAccountsPrivateKeys();
  }
  else{
   // Without an org the shared account keys are used; with one, the org's own key map is used.
   privKeyMapping = JWKKeys.checkAndGeneratePrivateKeySanity(orgId);
  }

  List<String> keys = new ArrayList<String>(privKeyMapping.keySet());
  // Index is current seconds modulo key count, e.g. 3 keys at 1000 s pick index 1 in key-set
  // order; an empty map makes the modulo throw ArithmeticException.
  return privKeyMapping.get(keys.get((int) (currentTime % keys.size())));
 }

 @Override
 public int getRPMClientConfig(String clientID) throws IAMException {
  // The client is found through its own client id and the group derived from it.
  OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID),clientID, false);
  int rpm = IAMUtil.getInt(OAuth2Util.getClientPropertyValue(client,AccountsInternalConst.OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty()));
  // -1 means the client sets no per-minute limit, so the configured default applies.
  return rpm != -1 ? rpm : ((Integer) AccountsConfiguration.OAUTH_CLIENT_DEFAULT_RPM.getValue()).intValue();
 }

    @Override
    public boolean verifyMobileApp(String deviceVerifyToken, String appid,String clientId, String refreshTokenHash, String zuid, com.adventnet.iam.ManagedDeviceDetails deviceDetails) {
        return verifyMobileApp(deviceVerifyToken, appid, clientId, refreshTokenHash, zuid, deviceDetails, false);
    }
    /**
     * Status is settled in order: the stored record, then managed-device details, then a fresh
     * device-token check, each able to override the previous result.
     */
    public boolean verifyMobileApp(String deviceVerifyToken, String appid, String clientId, String refreshTokenHash, String zuid, com.adventnet.iam.ManagedDeviceDetails deviceDetails, boolean isPlayIntgVerified) {
        boolean verifyStatus=false;
        // Validity time defaults to now; a stored record replaces it and managed-device details
        // set it to -1.
        long validityRefTime=System.currentTimeMillis();
        try {
            com.zoho.accounts.internal.oauth2.OAuthMobileDetails details = OAuthMobileSSOUtil.getAppDetails(clientId);
            com.zoho.accounts.OAuthAgentConstants.MobileDevicesType deviceType = com.zoho.accounts.OAuthAgentConstants.MobileDevicesType.NONE;
            if (details != null) {
                deviceType = com.zoho.accounts.OAuthAgentConstants.MobileDevicesType.getDeviceType(details.getDevice().getAppType());
            }
            // The stored status is JSON carrying device_verified_status and device_verified_time
            // for this client and refresh-token hash.
            String deviceVerifyStatus=com.zoho.accounts.internal.oauth2.OAuthDBUtil.fetchMobileVerifyStatusfromdB(clientId, refreshTokenHash);
            if(deviceVerifyStatus!=null){
                JSONObject deviceVerifyDetails=new JSONObject(deviceVerifyStatus);
                verifyStatus=deviceVerifyDetails.getBoolean("device_verified_status");
                validityRefTime=deviceVerifyDetails.getLong("device_verified_time");
                // When the caller asks for the stricter check on Android, a stored success also
                // needs is_play_integrity_verified, and a record without that key counts as
                // unverified.
                if(isPlayIntgVerified && deviceType == com.zoho.accounts.OAuthAgentConstants.MobileDevicesType.ANDROID && verifyStatus){
                    verifyStatus = deviceVerifyDetails.has("is_play_integrity_verified")?deviceVerifyDetails.getBoolean("is_play_integrity_verified") : false;
                }
            }
            // Managed-device details force a verified status with validity -1 and persist it,
            // regardless of the stored record.
            if(deviceDetails != null) {
                verifyStatus = true;
                validityRefTime = -1;
                com.zoho.accounts.internal.oauth2.OAuthDBUtil.updateMobileVerifyStatus(verifyStatus);
            }
            // A device token triggers a fresh check whose result is persisted; for NONE or other
            // types the current status is persisted unchanged.
            if(Util.isValid(deviceVerifyToken)){
                switch (deviceType) {
                case IOS:
                    try {
                        String params = "device_token=" + Util.encode(deviceVerifyToken) + "&app_name=" + appid + "&apnsmode=PRD&zuid=" + zuid;
                        // If MTS throws, the status keeps whatever the earlier steps set.
                        verifyStatus = MTSImplementation.class.newInstance().verifyDevice(params);
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Exception while handling device verification through MTS", e);
                    }
                    break;
                case ANDROID:
                    com.zoho.accounts.internal.oauth2.OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(clientId);
                    // Android tokens go to the instance-ID token verifier together with the app
                    // details for this client.
                    com.zoho.accounts.internal.oauth2.IntegrityTokenVerifier verifier = new com.zoho.accounts.internal.oauth2.GoogleInstanceIDTokenVerifier();
                    verifyStatus = verifier.verifyToken(deviceVerifyToken, clientId, mobileDetails);
                    break;
                default:
                    break;
                }
                com.zoho.accounts.internal.oauth2.OAuthDBUtil.updateMobileVerifyStatus(verifyStatus);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifying mobile application : ", e);
        }
        // Set even after an exception, so callers can always read device_verify_validity from the
        // current request.
        IAMUtil.getCurrentRequest().setAttribute("device_verify_validity", validityRefTime);
        return verifyStatus;
    }

    @Override
	public boolean getOAuthClientVersionStatus(String clientId, String versionId) throws IAMException {
		// Invalid ids report the version as not enabled.
		if(Util.isValid(clientId) && Util.isValid(versionId)) {
			try{
				com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientVersion clientVersion=OAuthResource.getOAuthClientVersionURI(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,  versionId).GET();
				if(clientVersion == null){
					return false;
				}
				// A missing version counts as disabled; otherwise its enabled flag decides.
				return clientVersion.getIsEnabled();
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Failed to retrieve oauth client version for versionID {0} from client {1}", new Object[] {versionId, clientId});
				throw new IAMException(IAMErrorCode.Z101);
			}
		}
		return false;
	}
    
    @Override
	public Map<String, org.json.JSONArray> getOAuthClientVersionScopesMap(String clientId, String versionId) throws IAMException {
		if(Util.isValid(clientId) && Util.isValid(versionId)) {
			try{
				// GETS fetches every scope row of the version as an array.
				com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientVersion.OAuthClientVersionScopes clientVersionScopes[]=OAuthResource.getOAuthClientVersionScopesURI(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,  versionId).GETS();
				if(clientVersionScopes == null){
					return null;
				}
				
				Map<String, org.json.JSONArray> versionScopeMap = new HashMap<>();
				for(com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientVersion.OAuthClientVersionScopes scp : clientVersionScopes) {
					String key = null;
					// IAM2 method scopes are grouped under "IAM2Scopes"; other scopes group under
					// their app name in lower case, and scope ids with no known OAuthScope are
					// skipped.
					if(scp.getScopeType() == com.zoho.accounts.AccountsConstants.OAuthVersionScopeType.IAM2_METHOD.getScopeType()) {
					    key = "IAM2Scopes";
					}
					else {
	                    com.zoho.accounts.internal.oauth2.OAuthScope isc = com.zoho.accounts.internal.oauth2.OAuthScope.getOAuthScope(scp.getScopeId());
	                    key = (isc != null) ? isc.getAppName().toLowerCase() : null;
					}
					if(key != null) {
					    org.json.JSONArray arr = versionScopeMap.computeIfAbsent(key, k -> new org.json.JSONArray());
					    // Each entry records scope_id, ops and scope_type, so two scopes of one
					    // app give a two-element array under that app's key.
					    arr.put(new JSONObject().put("scope_id", scp.getScopeId()).put("ops", scp.getAllowedOperations()).put("scope_type", scp.getScopeType()));
					}
				}
				return versionScopeMap;
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Failed to retrieve oauth client version scopes for version {0} from client {1}", new Object[] {versionId, clientId});
				throw new IAMException(IAMErrorCode.Z101);
			}
		}
		// Invalid ids return null rather than an empty map.
		return null;
	}
}
