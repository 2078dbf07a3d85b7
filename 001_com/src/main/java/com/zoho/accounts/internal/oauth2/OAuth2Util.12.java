package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserOAuthApps;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthMobileUserDeviceSubClientsURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for OAuth clients, access-token deletion and the lists of clients a user has
 * approved. The list methods return null instead of an empty list when nothing is found, and most
 * of them log exceptions and return null instead of throwing.
 */
public class OAuth2Util {
    
    static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

    /**
     * Returns false for a null token or when no stored internal token matches. A missing client
     * surfaces as IAMException from getClientfromClientZID. A ResourceException is rethrown as
     * IAMException Z101.
     */
    public static boolean deleteAcsToken(String acsToken) throws IAMException
    {
        if(acsToken == null)
        {
            return false;
        }
        
        String cZid = getClientZidFromACSToken(acsToken);
        try
        {
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = getClientfromClientZID(cZid);
            // For SSO_MOBILEAPP clients the method reports success without deleting anything.
            if ( client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
            {
                return true;
            }
            
            // The token is looked up under the client using the fixed refresh-token segment. The
            // DELETE below then uses the refresh token from the stored record's parent, not that
            // segment.
            OAuthInternalToken acstok = OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(),client.getClientId(),"_@DOUBLE_SLASH@", acsToken).GET(); 
            if(acstok == null)
            {
                return false; 
            }
            return OAuthResource.getOAuthInternalTokenURI(acstok.getParent().getOauthAppGroupId(),acstok.getParent().getClientId(), acstok.getParent().getRefreshToken(), acsToken).DELETE();
            
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while generating acs token ", e);
            throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorCodeObj().getDescription());
        }
    }
    
    /**
     * The client ZID is the text before the first '-'. For example, "1000.55-abc-9" gives
     * "1000.55". A token without '-' is returned whole. Tokens rejected by IAMUtil.isValid give
     * null.
     */
    public static String getClientZidFromACSToken(String acsToken)
    {
        if(IAMUtil.isValid(acsToken)){
            String[] acsParts = acsToken.split("-");
            return acsParts[0];
        }
        else
        {
            return null;
        }
    }
    
    /**
     * The input must not be null. Exactly two dot-separated parts give the first part, so "42.7"
     * gives "42". Any other shape, such as "42" or "42.7.1", gives the OAUTH_SPACE default group.
     */
    public static String getAppGroupIDFromClientZID(String clientZid){
        String[] splited = clientZid.split("\\.");
        if(splited.length == 2)
        {
            return splited[0];
        }
        else
        {
            return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
        }
    }
    
    /**
     * Throws IAMException with the invalid_code description when no client is found. The catch
     * passes the IAMException on unchanged.
     */
    public static OAuthClient getClientfromClientZID(String cID) throws IAMException
    {

        try{
            OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getAppGroupIDFromClientZID(cID), cID,true);
              if(cli == null)
              {
                 throw new IAMException(OAuthException.OAuthErrorCode.invalid_code.getDescription());
              }
              return cli;
            
          }catch(IAMException e)
          {
              throw e;
          } 
        
    }
     /**
     * To get all OAuth clients of a user from the user's OAuth apps. 
     * 
     * @param user - User
     * @return list of OAuth clients, or null if there are none
     */
    public static List<OAuthClient> getAllUserOAuthClients(User user)
    {
        try
        {
            UserOAuthApps[] oauthApps = null;
            
            // With a null user the lookup is skipped, so the method returns null.
            if(user != null){
                oauthApps = Accounts.getUserOAuthAppsURI(user.getZaid(), Long.valueOf(user.getZUID())).GETS();
            }
            
            if(oauthApps == null || oauthApps.length < 1){
                return null;
            }
            
            List<OAuthClient> list = new ArrayList<OAuthClient>();
            for(UserOAuthApps oauthApp : oauthApps)
            {
                if(oauthApp != null)
                {   
                    OAuthClient oauthClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(oauthApp.getAppClientZid()),oauthApp.getAppClientZid(), true);
                    if(oauthClient != null)
                    {
                        list.add(oauthClient);
                    }
                }
            }
            
            // An empty result is reported as null, just as when there are no apps or an error
            // occurs.
            return list.isEmpty()? null : list;  
		
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting user oauth client details", e);
            return null;
        }     
    }
    
    public static List<OAuthClient> getAllPortalUserOAuthClients(String zaid)
    {
        try
        {    
            // Only clients with STATUS 1 are fetched. Redirect URLs, scopes and JavaScript domains
            // are attached as sub-resources.
            OAuthClient[] oauthclient = (OAuthClient[]) OAuthResource.getOAuthClientURI(zaid).addSubResource(RESOURCE.OAUTHREDIRECTURL.table()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.STATUS,1)).addSubResource(RESOURCE.OAUTHCLIENTSCOPES.table()).addSubResource(RESOURCE.OAUTHJAVASCRIPTDOMAINS.table()).build().GETS();
            if(oauthclient == null){
                    return null;
            }

          ArrayList<OAuthClient> list = new ArrayList<OAuthClient>();
          for(OAuthClient client : oauthclient)
          {
              if(client != null)
              {
                 list.add(client);
              }
          }

          return list.isEmpty()? null : list;  
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting user oauth client details for the portal "+zaid, e);
            return null;
        }     
    }
    
    /**
     * Groups scope descriptions by lowercased service name. The first scope of a service creates
     * its entry with DisplayName, which falls back to the service name, and a Description array.
     * Scopes whose description is null are skipped.
     */
    public static JSONObject scopesasJSON(List<OAuthScopeDetails> scopeDetails, HttpServletRequest req) throws JSONException{
        JSONObject allservicescpsjson = new JSONObject();
        for(OAuthScopeDetails scopeDetail : scopeDetails)
        {
            List<String> scopeDesc = scopeDetail.getDescription(req);
            if(scopeDesc == null)
            {
                continue;
            }
            String servicename = scopeDetail.getAppName().toLowerCase(); //No i18n
            if(allservicescpsjson.has(servicename))
            {
                // accumulate appends to the existing Description array. Items from later scopes
                // therefore come after the configured default description.
                allservicescpsjson.getJSONObject(servicename).accumulate("Description", getViewable(scopeDesc));
                continue; 
            }
            Service app = com.adventnet.iam.internal.Util.SERVICEAPI.getService(servicename);          
            String displayName = Util.isValid(app.getDisplayName()) ? app.getDisplayName() : app.getServiceName();
            JSONObject servicejson = new JSONObject();
            servicejson.put("DisplayName", displayName);
            servicejson.put("Description", new JSONArray().put(getViewable(scopeDetail.getDescription(req))));
            String defaultdesc = AppConfiguration.getConfiguration(servicename, "default.oauth.scope.desc", null);
            if(defaultdesc != null)
            {
                // The default description is added only when a service is first seen, so it
                // appears at most once per service.
                servicejson.accumulate("Description", "<li>"+IAMEncoder.encodeHTML(defaultdesc)+"</li>"); // No I18N
            }
            allservicescpsjson.put(servicename, servicejson);
           
        }
        return allservicescpsjson;
    }
    
    /**
     * Wraps each entry, HTML-encoded, in an li element. An empty list gives "".
     */
    private static String getViewable(List<String> desc)
    {
        String result = "";
        for(String des : desc)
        {
            result = result+"<li>"+IAMEncoder.encodeHTML(des)+"</li>";
        }
        return result;
    }

    public static String generateTempUserToken(HttpServletRequest request, String zaid, String zuid, String deviceId) throws IAMException {
        String tmpTicket= CSPersistenceAPIImpl.generateTempToken(request,zaid, zuid, deviceId, true, 300L, AccountsConstants.TokenType.mobileLogin.name());
        return tmpTicket;
    }

    /**
     * A null user falls back to the current user. Returns null when the client is unknown, the
     * user has no refresh tokens, or any exception occurs.
     */
    public static  List<OAuthClientGrantDetails> getAllUserApprovedMobileClients(User user, String clientId)
    {
        if(user == null)
        {
           user = IAMUtil.getCurrentUser();
        }
        try
        {
        
          List<OAuthClientGrantDetails> clientTokenList = new ArrayList<>();
          String appGrpID = getAppGroupIDFromClientZID(clientId);
          OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(appGrpID, clientId,false);
           
                if(cli == null)
                {
                    return null;
                }
                OAuthRefreshToken[] refTokens = OAuthResource.getOAuthRefreshTokenURI(appGrpID,clientId).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,Long.valueOf(user.getZUID()))).build().GETS();
                
                String devicedetails;
                if(refTokens != null)
                {
                    // One entry is built per refresh token the user holds for this client.
                    for(OAuthRefreshToken refToken : refTokens )
                    {
                        devicedetails = null;
                        boolean canbedeleted = true;
                        if(cli.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())
                        {
                            URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),Long.valueOf(user.getZUID()));
                            deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.REFRESH_TOKEN,refToken.getRefreshToken()));
                            UserDevice userdevice = (UserDevice) deviceURI.GET();
                            if(userdevice != null)
                            {
                                // The primary device's session cannot be deleted from this
                                // listing.
                                if(userdevice.getIsPrimary())
                                {
                                    canbedeleted = false;
                                }
                                devicedetails =  OAuthMobileAction.getDeviceInfo(userdevice.getDeviceInfo(),userdevice.getDeviceName());
                            }
                        }
                        OAuthClientGrantDetails grantDetails = new OAuthClientGrantDetails(clientId,cli.getClientZid(), cli.getClientName(),null, refToken.getCreatedTime(),canbedeleted);  
                        // Falls back to the device name stored on the refresh token when no device
                        // record was found or the client is not SSO_MOBILEAPP.
                        if(devicedetails == null)
                        {
                            devicedetails = refToken.getDeviceName();
                        }
                        grantDetails.updateMobileAppDetails(devicedetails);
                        // The refresh token is only placed in the result in encrypted form.
                        grantDetails.updateMobileUserDetails(CryptoUtil.encrypt("iamsecret", refToken.getRefreshToken()));
                        if (com.adventnet.iam.internal.Util.isArattai())
                        {
                            // The Base64 text of a SHA-512 digest (64 bytes) is 88 characters
                            // long, so taking the first 40 never runs past its end.
                            grantDetails.updateUniqueSessionID(CodecUtil.sha512UsingBase64(refToken.getRefreshToken()).substring(0, 40));
                        }
                        clientTokenList.add(grantDetails);
                    }
                }         
              return clientTokenList.isEmpty()? null : clientTokenList; 

        }
        catch(com.zoho.resource.ResourceException ex)
        {
            LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details",ex);
            return null;
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting user oauth Approved client details", ex);
            return null;
        }
    }
    
    
    /**
     * A null user falls back to the current user. isMobileApps selects MOBILE_APP and
     * SSO_MOBILEAPP clients; otherwise external client types are selected. Mobile clients give one
     * entry per refresh token, others one entry per client.
     */
    public static List<OAuthClientGrantDetails> getAllUserApprovedClients(User user,boolean isMobileApps)
    {
        if(user == null){
           user = IAMUtil.getCurrentUser();
        }
        try
        {
            OAuthAccessGrant[] grants= Accounts.getOAuthAccessGrantURI(user.getZaid(), Long.valueOf(user.getZUID())).GETS();
            
            if(grants == null){
                return null;
            }
            
            List<OAuthClientGrantDetails> retLis = new ArrayList<OAuthClientGrantDetails>();
            for(OAuthAccessGrant grant : grants)
            {  
                String appGrpID = getAppGroupIDFromClientZID(grant.getClientZid());
                OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(appGrpID, grant.getClientZid(),true);
                if(cli == null)
                {
                    try
                    {
                        // Listing also removes grants whose client no longer exists. A failure
                        // here is logged, and the loop goes on with the next grant.
                        Accounts.getOAuthAccessGrantURI(user.getZaid(), Long.valueOf(user.getZUID()), grant.getClientZid()).DELETE();
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING,"Exception while deleting deleted Approved client details",e);
                    }
                }
                else
                {
                    boolean isNeeded = !isMobileApps ? OAuthConstants.OAuthClientType.isExternalClinetType(cli.getClientType()) : (cli.getClientType()== OAuthConstants.OAuthClientType.MOBILE_APP.getType() || cli.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType());
                    if(isNeeded)
                      {    
                         if(isMobileApps)
                         {   
                              String devicedetails;
                              OAuthRefreshToken[] refToken = OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(), cli.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, Long.valueOf(user.getZUID()))).build().GETS();  
                              if(refToken != null)
                              {
                                for(OAuthRefreshToken tok : refToken)
                                {
                                    devicedetails = null;
                                    boolean canbedeleted = true;
                                    
                                    if(cli.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())
                                    {
                                        URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),Long.valueOf(user.getZUID()));
                                        deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.REFRESH_TOKEN,tok.getRefreshToken()));
                                        UserDevice userdevice = (UserDevice) deviceURI.GET();
                                        if(userdevice != null)
                                        {
                                            if(userdevice.getIsPrimary())
                                            {
                                                canbedeleted = false; 
                                            }
                                            devicedetails =  OAuthMobileAction.getDeviceInfo(userdevice.getDeviceInfo(),userdevice.getDeviceName());
                                        }
                                    }
                                    
                                    OAuthClientGrantDetails aps = new OAuthClientGrantDetails(cli.getClientId(), cli.getClientZid(), cli.getClientName(), grant.getIpAddress(), tok.getCreatedTime(),canbedeleted);
                                    
                                    if(devicedetails == null)
                                    {
                                        devicedetails = tok.getDeviceName();
                                    }
                                    aps.updateMobileAppDetails(devicedetails);
                                    aps.updateMobileUserDetails(CryptoUtil.encrypt("iamsecret", tok.getRefreshToken()));
                                    if (com.adventnet.iam.internal.Util.isArattai())
                                    {
                                        aps.updateUniqueSessionID(CodecUtil.sha512UsingBase64(tok.getRefreshToken()).substring(0, 40));
                                    }
                                    retLis.add(aps);
                                    
                                    IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
                                    // Sub-clients are expanded only for SSO_MOBILEAPP tokens, and
                                    // only when one of two conditions holds: an OAuth-token
                                    // request sends the X-Include-OneAuth-Sign-Ins header as true,
                                    // or a ticket request runs with display.oneauth.signin.enable
                                    // set. The device name must also not be JSON, because it is
                                    // used as the device key in the sub-client lookup.
                                    if(cli.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() && ((tokenType.equals(IAMUtil.TokenType.OAUTHTOKEN) && Boolean.parseBoolean(IAMUtil.getCurrentRequest().getHeader("X-Include-OneAuth-Sign-Ins"))) || (tokenType.equals(IAMUtil.TokenType.TICKET) && Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("display.oneauth.signin.enable")))) && !(com.adventnet.iam.internal.Util.isValidJSON(tok.getDeviceName())))
                                    {
                                       try
                                       {
                                            OAuthMobileUserDeviceSubClientsURI subClientsURI =  OAuthResource.getOAuthMobileUserDeviceSubClientsURI(tok.getDeviceName(), user.getZuid());
                                            OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] subClients = subClientsURI.getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.CLIENT_ZID,cli.getClientZid())).build().GETS();
                                            if(subClients != null)
                                            { 
                                                for(OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients subClient : subClients)
                                                {
                                                   String groupId = getAppGroupIDFromClientZID(subClient.getClientZid());
                                                   OAuthClient subclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(groupId, subClient.getClientZid(),true);
                                                   if(subclient == null)
                                                   {
                                                       continue;
                                                   }
                                                   // Each sub-client entry reuses the parent token's
                                                   // created time, deletable flag, device details and
                                                   // encrypted token. Only the client identity and the
                                                   // OneAuth marker differ from the parent entry.
                                                   aps = new OAuthClientGrantDetails(subclient.getClientId(),subclient.getClientZid(), subclient.getClientName(), grant.getIpAddress(), tok.getCreatedTime(), canbedeleted);
                                                   aps.updateMobileAppDetails(devicedetails);
                                                   aps.updateMobileUserDetails(CryptoUtil.encrypt("iamsecret", tok.getRefreshToken()));
                                                   aps.setLoginViaOneAuth(true);
                                                   retLis.add(aps);
                                                }
                                            }
                                       }
                                       catch(ResourceException ex)
                                       {
                                           // A lookup failure here is only logged. The parent
                                           // entry was already added above, so it stays in the
                                           // result.
                                           LOGGER.warning("Exception occured while getting sub client details: "+ex);
                                       }
                                    }
                                }  
                              }
                         }
                         else
                         {
                            // Number of refresh tokens this user holds for the client, shown with
                            // the web-app entry.
                            long count = OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(), cli.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, Long.valueOf(user.getZUID()))).build().COUNT();
                            String clientDC = cli.getPrimaryDc();
                            // The data-center location is hidden for clients owned by "System". It
                            // is also hidden unless enable.client.dc.location.info.conn.apps is
                            // set, which defaults to false.
                            if("System".equalsIgnoreCase(cli.getZid()) || !(Boolean)AccountsConfiguration.getConfigurationTyped("enable.client.dc.location.info.conn.apps", false))
                            {
                                clientDC = null;
                            }
                            OAuthClientGrantDetails aps = new OAuthClientGrantDetails(cli.getClientId(), cli.getClientZid(), cli.getClientName(), count,clientDC, grant.getIpAddress(), grant.getCreatedTime(),grant.getUserAgent());
                            retLis.add(aps);
                         }
                      }
               } 
           }
           // An empty list is reported as null, the same as when there are no grants or an error
           // occurs.
           return retLis.isEmpty()? null : retLis;

        }
        catch(com.zoho.resource.ResourceException ex)
        {
            LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details",ex);
            return null;
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting user oauth Approved client details", ex);
            return null;
        }
    }
    
    
}
