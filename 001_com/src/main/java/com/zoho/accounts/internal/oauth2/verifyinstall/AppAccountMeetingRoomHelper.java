/*
 * Backs the OAuth install-verification interface with devices stored under an app account, where
 * each application id serves as a device id. Each device operation derives the parent account id
 * from zid via RestProtoUtil.getZAIDFromZAAID and uses that account's device resource through
 * Accounts. Register POSTs a new enabled device and fetch lists devices as JSON. Modify and delete
 * first GET the device and fail with A102 if it is absent. The two validators succeed only for an
 * existing enabled device and otherwise throw A101. Most catch blocks log at INFO, rethrow an
 * IAMException unchanged and turn any other caught failure into Z101.
 */
package com.zoho.accounts.internal.oauth2.verifyinstall;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppAccountMeetingRoomHelper implements OAuthAppInterface {
    
    private static final Logger LOGGER = Logger.getLogger(AppAccountMeetingRoomHelper.class.getName());
    
    @Override
    public void checkRequestSanity(int orgType, String zid, String zuid, String applicationId) throws IAMException {
        try {
            // Both zid and zuid must parse as longs. The user check runs for the APPACCOUNT zid
            // type with the last flag set to true. A parse error or OAuthException becomes Z101
            // unless it already is an IAMException.
            OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, orgType, Long.parseLong(zid), 
                    Long.parseLong(zuid), true);
        } catch (NumberFormatException | OAuthException e) {
            LOGGER.log(Level.INFO, "Exception while validating meeting room params", e);
            if( e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }
    
    @Override
    public void registerApplication(int orgType, String zid, String zuid, String applicationId, String displayName) throws IAMException {
        try {
            // New devices are always created enabled, with applicationId as the device id and the
            // given display name.
            AccountsProto.Account.AppAccount.AppAccountDevices device = AccountsProto.Account.AppAccount.AppAccountDevices.newBuilder()
                                            .setDisplayName(displayName)
                                            .setIsEnabled(OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.ENABLED.getStatus())
                                            .setDeviceId(applicationId)
                                            .build();
            // The device URI takes the parent account id, the app account id and the device id, so
            // the POST targets exactly that device.
            Accounts.getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid), zid, applicationId).POST(device);
        } catch (ResourceException | NumberFormatException e) {
            LOGGER.log(Level.INFO, "Exception while creating meeting room", e);
            if( e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        
    }
    
    @Override
    public JSONArray fetchAllApplications(int orgType, String zid, String zuid) throws IAMException {
        JSONArray jarr = new JSONArray();
        try {
            // Each device maps to display_name, device_id and a status derived from its enabled
            // value; a null array leaves the result empty.
            AccountsProto.Account.AppAccount.AppAccountDevices devices[] = Accounts.getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid), zid).GETS();
            if(devices != null) {
                for(AccountsProto.Account.AppAccount.AppAccountDevices device : devices) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("display_name", device.getDisplayName());
                    jobj.put("device_id", device.getDeviceId());
                    jobj.put("status", OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.getDeviceStatus(device.getIsEnabled(), true));
                    jarr.put(jobj);                
                }
            }
         } catch (ResourceException | NumberFormatException e) {
             // other failures are only logged; whatever was collected is returned
             LOGGER.log(Level.INFO, "Exception while fetching all meeting rooms", e);
             if(e instanceof IAMException) {
                 throw (IAMException) e;
             }
         }
        return jarr;
    }
      
    @Override
    public void modifyApplication(int orgType, String zid, String zuid, String applicationId, int applicationStatus, String devicename) throws IAMException {
        try {
            // The existence check comes first, so a missing device is reported as A102 rather than
            // as a failed PUT.
            AccountsProto.Account.AppAccount.AppAccountDevices device = Accounts.getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid), zid, applicationId).GET();
            if(device == null) {
                throw new IAMException(IAMException.IAMErrorCode.A102);
            }
            // A PUT is sent only when the requested status differs from the stored one. An equal
            // status leaves the device untouched. The update body carries only the enabled value:
            // requesting status s on a device that stores a different value sends a device holding
            // just isEnabled = s.
            if (device.getIsEnabled() != applicationStatus) {
                OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.getDeviceStatus(applicationStatus, false);
                device = AccountsProto.Account.AppAccount.AppAccountDevices.newBuilder().setIsEnabled(applicationStatus).build();
                Accounts.getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid), zid, applicationId).PUT(device);
            }
        } catch (ResourceException | NumberFormatException e) {
            LOGGER.log(Level.INFO, "Exception while managing meeting device", e);
            if(e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    @Override
    public void deleteApplication(int orgType, String zid, String zuid, String applicationId) throws IAMException {
        try {
            // The parent account id is resolved once and reused for both the existence GET and the
            // DELETE.
            String zoid = RestProtoUtil.getZAIDFromZAAID(zid);
            AccountsProto.Account.AppAccount.AppAccountDevices device = Accounts.getAppAccountDevicesURI(zoid, zid, applicationId).GET();
            // An unknown device fails with A102 and no DELETE is issued.
            if(device == null) {
                throw new IAMException(IAMException.IAMErrorCode.A102);
            }
            Accounts.getAppAccountDevicesURI(zoid, zid, applicationId).DELETE();
        } catch (ResourceException | NumberFormatException e) {
            LOGGER.log(Level.INFO, "Exception while managing meeting device", e);
            if(e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }
    
    @Override
    public void validateRequestParamsForTokenAssociation(int orgType, String zid, String zuid, String applicationId) throws IAMException {
        try {
            // Token association passes only for a device that exists and whose enabled value
            // equals ENABLED's status. Any other state, including a null GET result, falls through
            // to the log of zid, zuid and applicationId and to A101 below.
            AccountsProto.Account.AppAccount.AppAccountDevices device = Accounts.getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid), zid, applicationId).GET();
            if(device != null && device.getIsEnabled() == OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.ENABLED.getStatus()) {
                return;
            }
        } catch (ResourceException | NumberFormatException e) {
            LOGGER.log(Level.INFO, "Exception while getting the meeting device", e);
            if(e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        LOGGER.log(Level.INFO, "meeting device is either not present or is not enabled, params {0}, {1}, {2}", new Object[] {zid, zuid, applicationId});
        throw new IAMException(IAMException.IAMErrorCode.A101);
    }
    
    @Override
    public void validateRequest(int orgType, String zid, String zuid, String applicationId) throws IAMException {
        try {
            // This is the same check as validateRequestParamsForTokenAssociation, but only
            // ResourceException is caught and mapped, so a NumberFormatException raised here
            // propagates unwrapped instead of becoming Z101.
            AccountsProto.Account.AppAccount.AppAccountDevices device = Accounts.getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid), zid, applicationId).GET();
            if(device != null && device.getIsEnabled() == OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.ENABLED.getStatus()) {
                return;
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.INFO, "Exception while getting the meeting device", e);
            if(e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        LOGGER.log(Level.INFO, "meeting device is either not present or is not enabled, params {0}, {1}, {2}", new Object[] {zid, zuid, applicationId});
        throw new IAMException(IAMException.IAMErrorCode.A101);
    }
}
