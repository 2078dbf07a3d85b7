/*
 * Reports, for the user whose ZUID arrives in the "zuid" request header, a JSON summary of their
 * OneAuth setup. The summary covers whether the user exists, the passphrase and third-party-secret
 * sync flags, counts of third-party secret keys and of their distinct groups, the primary device's
 * preference option, and whether any recovery option exists. Each lookup after the user read is a
 * REST read sent with the slave-fetch header set to "true". The recovery check stops at the first
 * source that answers yes: passphrase first, then qualifying devices, then a recovery code. Any
 * exception is logged and turns the reply into a failed status.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.RecoveryCode;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.UserDeviceUtil.DeviceStatus;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.util.RESTConstants;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class OneAuthYearEndWrapped extends HttpServlet {
    
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(OneAuthYearEndWrapped.class.getName());

    /**
     * Every path ends by writing respJSON to the response writer. Status is "success" only when
     * the zuid header is valid and the lookups complete. A valid zuid with no matching user still
     * counts as success, with user_exists false.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException{
        JSONObject respJSON = new JSONObject();
        try {
            String zuid = request.getHeader("zuid");
            if(IAMUtil.isValid(zuid)){
                User user = Util.USERAPI.getUserFromZUID(zuid);
                if(user == null){
                    respJSON.put("status", "success");
                    respJSON.put("user_exists", false);
                    response.getWriter().write(respJSON.toString());
                    return;
                }
                respJSON.put("status", "success");
                respJSON.put("user_exists", true);

                boolean hasPassPhrase = false;
                boolean hasTPsecretSync = false;
                
                // A missing preference leaves both flags false and omits the two count fields from
                // the reply entirely, rather than reporting zero.
                OneAuthPreference oneAuthPref = RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid())
                                                        .addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));

                if(oneAuthPref != null){
                    hasPassPhrase = IAMUtil.isValid(oneAuthPref.getPassPhrase());
                    hasTPsecretSync = oneAuthPref.getTpSecretSync();
                    
                    UserThirdPartySecretKeys[] userTPSecrets = RestProtoUtil.GETS(
                                                                    Accounts.getUserThirdPartySecretKeysURI(
                                                                                user.getZaid(),
                                                                                user.getZuid(),
                                                                                "_@DOUBLE_SLASH@")
                                                                                .getQueryString().build()
                                                                    .addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
                    
                    // A null array and an empty array both yield 0.
                    int tpSecretKeysCount = (userTPSecrets != null && userTPSecrets.length > 0) ? userTPSecrets.length : 0;

                    respJSON.put("tpsecretkeys_count",tpSecretKeysCount);

                    // Keys are collapsed by their parent's group id, so three keys in groups A, A
                    // and B report tpsecretkeys_count 3 and tpsecretgroup_count 2.
                    Set<String> groupCount = new HashSet<String>();

                    if(userTPSecrets != null && userTPSecrets.length > 0){
                        for(UserThirdPartySecretKeys userTPSecret : userTPSecrets){
                            groupCount.add(userTPSecret.getParent().getGroupId());
                        }
                    }

                    respJSON.put("tpsecretgroup_count", groupCount.size());
                }

                respJSON.put("is_passphrase_added", hasPassPhrase);
                respJSON.put("is_tpsync_enabled", hasTPsecretSync);

                // Only a device with IS_PRIMARY true is matched; when none is found,
                // device_pref_option is left out of the reply.
                UserDevice device = RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())
                                                        .getQueryString()
                                                        .setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true))
                                                        .build().addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));

                if(device != null){
                    DevicePrefOption devicePrefOption = DevicePrefOption.valueOf(device.getPrefOption());
                    respJSON.put("device_pref_option", devicePrefOption.getValue());
                }

                boolean hasRecoveryOptions = false;
                // A passphrase alone counts as a recovery option, so both the device lookup and
                // the recovery-code lookup below are skipped when one is set.
                hasRecoveryOptions = hasPassPhrase;

                if(!hasRecoveryOptions){
                    // A device qualifies when its app version is neither the text "null" nor
                    // "1.0", its setup mode is not the inactive status code, and its mode is
                    // either unset or the recovery mode; the inner or groups only the two mode
                    // conditions.
                    Criteria criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "null")
                                            .and(new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "1.0"))
                                            .and(new Criteria(Accounts.RESOURCE.USERDEVICE.SETUP_MODE, Comparator.NOT_EQUALS, DeviceStatus.INACTIVE.getDeviceStatusCode()))
                                            .and(new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, null)
                                                .or(Accounts.RESOURCE.USERDEVICE.MODE, DeviceAuthMode.recovery.getIntValue()));

                    UserDevice[] recoveryDevices = RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())
                                                                        .getQueryString()
                                                                        .setCriteria(criteria)
                                                                        .build().addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
                                                                    
                    
                    // Any one matching device is enough.
                    if(recoveryDevices != null && recoveryDevices.length > 0){
                        hasRecoveryOptions = true;
                    }
                    
                }
                
                if(!hasRecoveryOptions){
                    // Last fallback, reached only when neither a passphrase nor a qualifying
                    // device was found; any non-null recovery code record counts as an option.
                    RecoveryCode recoveryCode = RestProtoUtil.GET(Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid())
                                                                        .addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
                    
                    hasRecoveryOptions = (recoveryCode != null);
                }

                respJSON.put("has_recovery_options", hasRecoveryOptions);
                response.getWriter().write(respJSON.toString());
                return;
            }
            else{
                respJSON.put("status", "failed");
                response.getWriter().write(respJSON.toString());
                return;
            }
            
        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while processing OneAuth YearEnd Wrapped : ", e);
            // Fields already put before the failure stay in the reply; only status is overwritten
            // with "failed".
            respJSON.put("status", "failed");
            response.getWriter().write(respJSON.toString());
            return;
        }
    }
}
