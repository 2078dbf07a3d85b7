/*
 * Sets up a Transmail service org for the OAuth client that makes the current request. It reads
 * the Transmail client id from a property of that client, creates a service org with admin
 * members, issues an org refresh token for the Transmail client, and then asks the Transmail
 * service to reserve a dataspace. A failed step returns a failure JSON with a reason code, and
 * later failures undo earlier steps. While the reservation call runs, a device-verification key on
 * the caller's own refresh token is set true and then reset to false.
 */
package com.zoho.accounts.internal.serviceszodoor;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TransmailServicesZodoorIntegration implements ServicesZodoorIntegration{
    
   private static final Logger LOGGER = Logger.getLogger(TransmailServicesZodoorIntegration.class.getName());
   /**
    * Local parts that are joined with the input email's domain to find extra admins. Each user
    * found in the same zoid is added to the new org.
    */
   private static final List<String> EMAIL_PREFIXS = Arrays.asList("admin","transmail");
   
   /**
     * This method is invoked for Service side integration.
     * @param orgType
     * @param emailId
     * @param adminZuid
     * @param memberZuid
     * @param zoid
     * @return Json containing the refreshToken
     * @throws Exception 
     */
    
    @Override
    public JSONObject initServiceIntegration(int orgType, String emailId, String adminZuid,String memberZuid, String zoid) throws Exception{
        JSONObject responseJson = new JSONObject();

        // The master client is the client of the OAuth token behind the current call. Its stored
        // properties hold the Transmail client id used below.
        String masterClientId = (String) AccountsUtil.getCurrentOAuthToken().getData().get("CLIENT_ID");
        if (!IAMUtil.isValid(masterClientId)) {
            return buildFailureResponse("master_clientid_missing");
        }

        String clientidProp = AccountsInternalConst.OAuthClientPropertiesConstants.SERVICES_ZODOOR_TRANSMAIL_CLIENTID;
        // The property is looked up under the master client's own OAuth group. A null result means
        // the property was never stored for this client.
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties masterClientClientidProperties = OAuthResource.getOAuthClientPropertiesURI(OAuth2Util.getOAuthGroupForClientID(masterClientId),masterClientId,clientidProp).GET();

        if(masterClientClientidProperties == null){
            return buildFailureResponse("clientid_property_missing");
        }

        String transmailClientId = masterClientClientidProperties.getPropValue();
        if (!IAMUtil.isValid(transmailClientId)) {
            return buildFailureResponse("clientid_missing");
        }
        //Creating org in AS by using iam-service api
        String zsoid = createOrg(orgType,emailId,memberZuid,zoid);
        // createOrg catches its own exceptions and returns null, so any org creation error ends up
        // here with nothing to undo.
        if (!IAMUtil.isValid(zsoid)) {
            return buildFailureResponse("org_not_created");
        }
        //generating refresh token
        String refreshToken = generateRefreshToken(zsoid,adminZuid,transmailClientId, orgType);
        if (!IAMUtil.isValid(refreshToken)) {
            // Deletes the org just created so that it does not remain without a refresh token.
            AccountsInternal.getServiceOrgURI(orgType, zsoid).DELETE();
            return buildFailureResponse("refreshtoken_not_generated");
        }
        // On a reservation failure, both the org and the refresh token are removed. The Transmail
        // client is fetched because deleteRefreshToken takes the client object, not its id.
        if(!reserveDataSpaceInService(zsoid, memberZuid, masterClientId)){
            AccountsInternal.getServiceOrgURI(orgType, zsoid).DELETE();
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(transmailClientId),transmailClientId).GET();
            //To delete the refreshToken in case of dataspace creation failure.
            OAuth2Util.deleteRefreshToken(client, refreshToken, false, AccountsInternalConst.OAuthTokenRevokeReason.oauth_admin_revoke, false);
            return buildFailureResponse("dataspace_not_reserved_in_serviceside");
        }
        responseJson.put("status", "success");
        responseJson.put("refresh_token", refreshToken);
        return responseJson;
    }
    
    /**
     * This method is invoked to reserve dataspace in service side
     * @param zsoid
     * @param zuid
     * @param masterClientId
     * @return Boolean
     * @throws Exception 
     */
    public boolean reserveDataSpaceInService(String zsoid, String zuid, String masterClientId) throws Exception{    
        JSONObject requestJson = new JSONObject();
        requestJson.put("operation", "create_org");
        requestJson.put("zsoid", zsoid);
        requestJson.put("zuid", zuid);
        String response; 
        try{ 
            Service service = Util.SERVICEAPI.getService("Transmail");
            if(service == null){
                return false;
            }            
            String serviceUrl= service.getWebUrl();
            // A trailing slash is added only when missing, so a base of "host" and a base of
            // "host/" both give "host/internal/v1.0/_accounts/notifications".
            String connectionUrl = serviceUrl+(serviceUrl.endsWith("/")?"":"/")+"internal/v1.0/_accounts"+"/notifications";
            String iscSignature = SecurityUtil.sign();
            Map<String, String> requestHeaders = new HashMap<>();
            // The request carries two credentials: a system signature from SecurityUtil.sign and
            // the current user's ticket, sent as an OAuth token.
            requestHeaders.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
            requestHeaders.put("Authorization", "Zoho-oauthtoken " + IAMUtil.getCurrentTicket());

            // Marks the caller's refresh token as device-verified just before the post. The
            // finally block writes false on every exit from the try, including the null-service
            // return, where true was never set.
            updateMobileVerifyStatus(true, masterClientId);
            response = CSUtil.connectAndPost(connectionUrl, requestJson.toString(), requestHeaders, Representation.ContentType.JSON.toString());
            LOGGER.log(Level.INFO, "@@@@@@@@@@@ response to reserve dataspace in service side @@@@@@@@@: {0}", response);
            // A null reply from connectAndPost counts as a failure, without logging.
            if (response == null) {
                return false;
            }
            JSONObject responseJson = new JSONObject(response);
            // optString gives an empty string when "status" is absent, so a reply without a status
            // also counts as failure. The match ignores case.
            if (!responseJson.optString("status").equalsIgnoreCase("success")) {
                LOGGER.log(Level.WARNING, "[Error] Dataspace not reserved in service side :  ZSOID-{0} and Response-{1}", new Object[]{zsoid,response});
                return false;                
            } 
            LOGGER.log(Level.INFO, "Transmail API response for dataspace reservation :  ZSOID-{0} and Response-{1}", new Object[]{zsoid,response});
        }
        catch(Exception e){
            // Any exception in the try block, including one from the first
            // updateMobileVerifyStatus call, is logged and reported as false.
            LOGGER.log(Level.WARNING, "Exception while reserving dataspace in service side", e);
            return false;
        }finally {
            // An exception thrown here leaves the method in place of the boolean result, since the
            // method declares throws Exception.
            updateMobileVerifyStatus(false, masterClientId);
        }
        return true;
    }
    
    /**
     * This method is invoked to create service org in AS by using iam-service api
     * @param orgType
     * @param emailId
     * @param memberZuid
     * @param zoid
     * @return String
     */
    public String createOrg(int orgType, String emailId, String memberZuid, String zoid){
        String emailSubString = emailId.split("@")[0];
        String domain = emailId.split("@")[1];
        String zsoid = null;
        String email = null;
        try{
            List<ServiceOrgMember> members = new ArrayList<>();
            // The requesting member is always the first ADMIN, whether or not any of the prefixed
            // users are found.
            ServiceOrgMember member = new ServiceOrgMember(IAMUtil.getLong(memberZuid), AppServiceMember.UserRole.ADMIN.getRoleInt());
            members.add(member);
            //Adding the default admin and transmail users to the org we create in AS
            for(String emailPrefix : EMAIL_PREFIXS){
                email = emailPrefix+"@"+domain;
                try{
                    User user = Util.USERAPI.getUser(email);
                    // Users that are missing or that belong to another zoid are skipped. A lookup
                    // exception in the catch below likewise skips only that email, so the org is
                    // still created with fewer members.
                    if (user == null || !zoid.equals(user.getZoid())){
                        LOGGER.log(Level.WARNING, "ERROR : User doesn't exist. Email : {0}", new Object[]{email});
                        continue;
                    }
                    ServiceOrgMember serviceOrgMember = new ServiceOrgMember(user.getZuid(), AppServiceMember.UserRole.ADMIN.getRoleInt());
                    members.add(serviceOrgMember);
                }
                catch(Exception e){
                    LOGGER.log(Level.WARNING,"Exception while creating serviceOrg member. Email : {0}", new Object[] {email});
                }
            }
            // The org is named after the email local part and owned by memberZuid. The id returned
            // by addServiceOrg is turned into the zsoid string.
            ServiceOrg serviceOrg = new ServiceOrg(-1L, emailSubString, orgType, IAMUtil.getLong(memberZuid), true);             
            zsoid = String.valueOf(Util.serviceOrgAPI.addServiceOrg(orgType, serviceOrg, members));
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING, "Exception while creating a serviceOrg", e);
        }
        // Stays null if building the members or addServiceOrg threw.
        return zsoid;
    }
    
    /**
     * This method is invoked to generate refreshToken for particular org type 
     * @param zsoid
     * @param zuid
     * @param clientid
     * @param orgType
     * @return RefreshToken
     */
    public String generateRefreshToken(String zsoid, String zuid, String clientid, int orgType){
        String refreshToken = null;
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        try
        {
            // Confirms that the Transmail client exists before any token is issued. An unknown id
            // returns null, which the caller treats as refreshtoken_not_generated.
            client = OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(clientid),clientid).GET();
            if (client == null) {
                LOGGER.log(Level.WARNING, "[ERROR] : Invalid clientID");
                return null;
            }       
            User user = Util.USERAPI.getUserFromZUID(zuid); 
            // The token is issued to the Transmail client with the service org as its owner and
            // the admin user's zaid. If the user lookup gives null, the resulting exception is
            // caught and the method returns null.
            refreshToken = OAuth2Util.generateInternalOrgRefreshToken(clientid, zsoid, OAuthToken.ZIDType.SERVICEORG,orgType, null , user.getZaid(),null, null); 
        }
        catch(Exception e){
             LOGGER.log(Level.WARNING, "Exception while refreshToken generation", e);
        }

        return refreshToken;
    }

    /**
     * This is the single failure shape for initServiceIntegration: status "failure" plus a short
     * reason code that tells which step stopped the flow.
     */
    private JSONObject buildFailureResponse(String reason) {
        return new JSONObject()
            .put("status", "failure")
            .put("reason", reason);
    }
    
    /**
     * Stores a JSON of the given status and the current time in milliseconds under the
     * device-verification key. It targets the current request's refresh token under masterClientId
     * and writes through POSTONPUT. Errors are thrown as ResourceException.
     */
    public static void updateMobileVerifyStatus(boolean verifyStatus, String masterClientId) throws ResourceException {

            // The refresh token comes from the current request's token data, so only the token the
            // caller authenticated with is changed. It must belong to masterClientId for the key
            // URI to match.
            String refreshToken = (String) AccountsUtil.getCurrentOAuthToken().getData().get("REFRESH_TOKEN");
            
            // verified status and time
            JSONObject deviceVerifyDetails = new JSONObject();
            deviceVerifyDetails.put("device_verified_status", verifyStatus);
            deviceVerifyDetails.put("device_verified_time", System.currentTimeMillis());

            String deviceVerifyKey = AccountsInternalConst.OAuthConstants.RefreshTokenKeys.DEVICE_VERIFICATION_STATUS.getKeyName();

            OAuthResource.OAuthRefreshTokenKeyURI rtKeyURI = OAuthResource.getOAuthRefreshTokenKeyURI(OAuth2Util.getOAuthGroupForClientID(masterClientId), masterClientId, refreshToken, deviceVerifyKey);
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.Builder rtKeyBuild = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder().setKeyName(deviceVerifyKey)
                    .setKeyValue(deviceVerifyDetails.toString());
            rtKeyURI.POSTONPUT(rtKeyBuild.build());
    
    }
        
}
