/*
 * Handles a REST create call that marks the current user's devices and OAuth apps as trusted or
 * untrusted for account recovery, storing each choice as a user trusted entity. create runs
 * updateTrustedDevices and then updateTrustedApps in one transaction, so a failure in either step
 * rolls back both. Trusting a device also deletes the app entries whose refresh tokens sit on that
 * device. An app is only recorded when its device is not already trusted. App entity ids use the
 * form "appGroupId.refreshTokenAutoId", for example "g1.42", both when they are written and when
 * they are deleted.
 */
package com.zoho.accounts.webclient.handlers.account.user.recovery;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.AccountsTransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST handler whose only request entry point is create; the static helpers take the user
 * explicitly.
 */
public class TrustedAppsResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(TrustedAppsResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObj) throws ICRESTException {
        // The user comes from the current request, so every write below is scoped to that user's
        // zaid and zuid.
        User user = IAMUtil.getCurrentUser();
        try {
            // Devices are written before apps, so the trusted-device lookup in updateTrustedApps
            // is issued after this request's device entries have been posted.
            AccountsTransactionManager.beginNewTransaction();
            updateTrustedDevices(user, resourceObj);
            updateTrustedApps(user, resourceObj);
            AccountsTransactionManager.commitTransaction();
            // The success message is added only after the commit has succeeded.
            restURI.getRESTRepresentation().addCustomProperty("localized_message", I18NUtil.getMessage("IAM.RECOVERY.APPS.UPDATE.SUCCESS"));
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject()));
        } catch (Exception e) {
            // Any exception lands here, including malformed JSON such as a missing "is_trusted"
            // key, and the caller always sees GENERAL_ERROR.
            LOGGER.log(Level.WARNING, "Exception while updating trusted recovery apps and devices for the user " + user.getZuid(), e);
            AccountsTransactionManager.rollbackTransaction();
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
            .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
            .addCustomData("localized_message", I18NUtil.getMessage(IAMUtil.getCurrentRequest(), "IAM.RECOVERY.APPS.UPDATE.ERROR"));
        }
    }

    /**
     * Reads the "devices" array, whose entries each need "device_id" and "is_trusted". A null
     * resource, a missing key or an empty array makes this a no-op. A value that is not a
     * JSONArray fails the cast.
     */
    public static void updateTrustedDevices(User user, ResourceObject resourceObj) throws IAMException, ResourceException {
        JSONArray devices = resourceObj != null && resourceObj.has("devices") ? (JSONArray) resourceObj.get("devices") : null;
        if (devices != null && devices.length() != 0) {
            // The sets drop duplicate ids. An id sent both as trusted and untrusted lands in both
            // sets, so it is posted first and then deleted below.
            Set<String> trustedDevices = new HashSet<>();
            Set<String> unTrustedDevices = new HashSet<>();
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    if (device.getBoolean("is_trusted")) {
                        trustedDevices.add(device.getString("device_id"));
                    } else {
                        unTrustedDevices.add(device.getString("device_id"));
                    }
                }
            if (!trustedDevices.isEmpty()) {
                // The array is sized to the set, and i fills it in set iteration order.
                AccountsProto.Account.User.UserTrustedEntity[] trustedEntities = new AccountsProto.Account.User.UserTrustedEntity[trustedDevices.size()];
                int i = 0;
                for (String deviceID : trustedDevices) {
                    trustedEntities[i] = AccountsProto.Account.User.UserTrustedEntity.newBuilder().setEntityId(deviceID)
                        .setEntityType(AccountsConstants.TrustedEntityType.DEVICE.getEntityType()).build();
                    i++;
                }
                // All trusted devices go in one POST. App entries on those devices are then
                // cleared, because device trust now covers them.
                RestProtoUtil.POST(Accounts.getUserTrustedEntityURI(user.getZaid(), user.getZuid()), trustedEntities);
                removeAppEntriesOnDeviceTrust(user, trustedDevices);
            }
            if (!unTrustedDevices.isEmpty()) {
                // The delete matches on ENTITY_ID alone, with no entity type filter.
                RestProtoUtil.DELETE(Accounts.getUserTrustedEntityURI(user.getZaid(), user.getZuid()).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERTRUSTEDENTITY.ENTITY_ID, Criteria.Comparator.IN, unTrustedDevices))
                .build());
            }
        }
    }

    /**
     * Finds this user's mobile device-client rows for the given devices. It resolves each row's
     * refresh token, rebuilds the "appGroupId.autoId" entity id and deletes trusted entities with
     * those ids.
     */
    public static void removeAppEntriesOnDeviceTrust(User user, Set<String> deviceIds) throws ResourceException, IAMException {
        OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] clients = OAuthResource.getOAuthMobileUserDeviceClientsURI("__DOUBLE_SLASH_")
        .getQueryString()
        .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.USER_ZUID, user.getZuid())
        .and(new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICE.DEVICE_ID, Criteria.Comparator.IN, deviceIds)))
        .build()
        .GETS();
        // A null result from the lookup means nothing is deleted.
        if (clients != null) {
            List<String> refreshTokenIds = new ArrayList<>(clients.length);
            for (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients client : clients) {
                OAuthResourceProto.OAuthAppGroup.OAuthClient cli = OAuth2Util.getOAuthClient(client.getClientZid());
                // The refresh token is looked up through the client's own app group and client id.
                // A null result skips that client.
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken ref = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(cli.getClientId()), cli.getClientId(), client.getRefreshToken(), true);
                if (ref != null) {
                    // Example: app group "g1" and token auto id 42 give "g1.42", the same form
                    // updateTrustedApps writes.
                    refreshTokenIds.add(cli.getParent().getOauthAppGroupId() + "." + ref.getOauthRefreshTokenAutoId());
                }
            }
            Accounts.getUserTrustedEntityURI(user.getZaid(), user.getZuid()).getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.USERTRUSTEDENTITY.ENTITY_ID, Criteria.Comparator.IN, refreshTokenIds))
            .build()
            .DELETE();
        }
    }

    /**
     * Reads the "apps" array, whose entries each need "app_id" shaped
     * "appGroupId.refreshTokenAutoId" and "is_trusted". A null resource, a missing key or an empty
     * array makes this a no-op.
     */
    public static void updateTrustedApps(User user, ResourceObject resourceObj) throws ResourceException, IAMException {
        JSONArray apps = resourceObj != null && resourceObj.has("apps") ? (JSONArray) resourceObj.get("apps") : null;
        if (apps != null && apps.length() != 0) {
            Map<String, Set<String>> appGroupVstrustedAppIDs = new HashMap<>();
            Set<String> unTrustedApps = new HashSet<>();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    String appIdWithGroupId = app.getString("app_id");
                    // The split is on a literal dot. An id with no dot has no appId[1], and
                    // "g1.42.7" yields group "g1" and id "42" when trusted.
                    String[] appId = appIdWithGroupId.split("\\.");
                    if (app.getBoolean("is_trusted")) {
                        // Trusted ids are grouped by app group so each group needs one
                        // refresh-token query.
                        appGroupVstrustedAppIDs.computeIfAbsent(appId[0], k -> new HashSet<>()).add(appId[1]);
                    } else {
                        // Untrusted apps keep the full string as sent, since it is matched
                        // directly against entity ids.
                        unTrustedApps.add(appIdWithGroupId);
                    }
                }
            if (!appGroupVstrustedAppIDs.isEmpty()) {
                for (String appGroupID : appGroupVstrustedAppIDs.keySet()) {
                    Set<String> trustedApps = appGroupVstrustedAppIDs.get(appGroupID);
                    // Only tokens owned by this user and listed in the request are returned, so
                    // ids belonging to other users find no token.
                    OAuthResource.OAuthRefreshTokenURI refreshTokenURI = OAuthResource.getOAuthRefreshTokenURI(appGroupID, "__DOUBLE_SLASH_")
                    .getQueryString()
                    .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())
                    .and(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.OAUTH_REFRESH_TOKEN_AUTO_ID, Criteria.Comparator.IN, trustedApps)))
                    .build();
                    OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] refreshTokens = refreshTokenURI.GETS();
                    if (refreshTokens != null && refreshTokens.length > 0) {
                        Map<String, String> refreshTokenMap = new HashMap<>(); 
                        for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token: refreshTokens) {
                            // Keys are stringified auto ids so they match the string ids taken
                            // from the request.
                            refreshTokenMap.put("" + token.getOauthRefreshTokenAutoId(), token.getRefreshToken());
                        }
                        for (String appId: trustedApps) {
                            String refreshToken = refreshTokenMap.get(appId);
                            // Ids with no matching token for this user are logged and skipped, and
                            // no entry is written for them.
                            if (refreshToken == null) {
                                LOGGER.log(Level.INFO, "Refresh token is not present for the given app ID {0}", new Object[] { appId });
                                continue;
                            }
                            // The trusted devices are re-fetched for every app, inside the loop.
                            AccountsProto.Account.User.UserTrustedEntity[] utes = Accounts.getUserTrustedEntityURI(user.getZaid(), user.getZuid()).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.USERTRUSTEDENTITY.ENTITY_TYPE, AccountsConstants.TrustedEntityType.DEVICE.getEntityType()))
                            .build()
                            .GETS();
                            Set<String> trustedDeviceIds = new HashSet<>();
                            if (utes != null) {
                                for (AccountsProto.Account.User.UserTrustedEntity ut: utes) {
                                    trustedDeviceIds.add(ut.getEntityId());
                                }
                            }
                            // The device-client row is looked up by the refresh token itself. When
                            // there is none, nothing is recorded for the app.
                            OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients client = OAuthResource.getOAuthMobileUserDeviceClientsURI("__DOUBLE_SLASH_", refreshToken)
                            .getQueryString().build().GET();
                            if (client != null) {
                                String deviceID = client.getParent().getDeviceId();
                                // An app whose device is already trusted is not stored, matching
                                // removeAppEntriesOnDeviceTrust.
                                if (!trustedDeviceIds.contains(deviceID)) {
                                    // The entity id is rebuilt as group plus "." plus auto id, for
                                    // example "g1.42".
                                    AccountsProto.Account.User.UserTrustedEntity ute = AccountsProto.Account.User.UserTrustedEntity.newBuilder()
                                    .setEntityId(appGroupID + "." + appId)
                                    .setEntityType(AccountsConstants.TrustedEntityType.APP.getEntityType())
                                    .build();
                                    RestProtoUtil.POST(Accounts.getUserTrustedEntityURI(user.getZaid(), user.getZuid()), ute);
                                } else {
                                    LOGGER.log(Level.INFO, "Device itself already trusted for the app ID {0} and device ID {1}", new Object[] { appId, deviceID });
                                }
                            }
                        }
                    }
                }
            }

            if (!unTrustedApps.isEmpty()) {
                // The delete matches the ids exactly as sent, on ENTITY_ID alone.
                RestProtoUtil.DELETE(Accounts.getUserTrustedEntityURI(user.getZaid(), user.getZuid()).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERTRUSTEDENTITY.ENTITY_ID, Criteria.Comparator.IN, unTrustedApps))
                .build());
            }
        }
    }
}
