/*
 * Static helpers that read and write OAuth records through the resource URI layer (OAuthResource,
 * Accounts, AccountsInternal, AppResource). They cover the mobile device registry with its
 * per-device client and sub-client links, grant tokens, and user, service-org and app-account
 * access grants. They also issue access tokens, link session indexes, store key pairs, look up
 * device codes across data centers, manage refresh-token keys and clean up stale rows. No state is
 * shared between calls except LOGGER, and every method builds its URIs from its own arguments.
 * Some methods feed each other: addOrModifyUserDevice yields the device id the link helpers key
 * on, updateMobileVerifyStatus writes the key fetchMobileVerifyStatusfromdB reads, and
 * createRSAKeys stores pairs with the key type and use that getOAuthKeyPair filters on.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.oauthapp.CloneMobileSessionInfo;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.iam2.rest.OAuthSuperToken;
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
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OAuthDBUtil {
    public static final Logger LOGGER = Logger.getLogger(OAuthDBUtil.class.getName());

    /**
     * Pulls device id, name, model and MDM token from the JSON by the MobileDeviceDetails keys;
     * optString returns an empty string rather than null for an absent key, and the overload's
     * Util.isValid checks then decide how each value is used.
     */
    public static String addOrModifyUserDevice(JSONObject appDetails, int appType) throws ResourceException {
        return addOrModifyUserDevice(appDetails.optString(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_ID.getJsonKey()), appDetails.optString(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_NAME.getJsonKey()),
                appDetails.optString(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_MODEL.getJsonKey()), appDetails.optString(OAuthMobileSSOUtil.MobileDeviceDetails.MDM_TOKEN.getJsonKey()), appType);
    }

    /**
     * Registers or refreshes a device and returns its id. With a usable id that is already stored,
     * the record is rewritten only when a non-empty new name differs from the stored one, and the
     * id is returned without a POST. With a usable id that is not stored, a new row is created
     * under that id. With no usable id, the store assigns one and it is read back from the URI
     * after the POST.
     */
    public static String addOrModifyUserDevice(String deviceId, String deviceName, String deviceModel, String mdmToken, int appType) throws ResourceException {
        OAuthResourceProto.OAuthMobileUserDevice.Builder userDevice = OAuthResourceProto.OAuthMobileUserDevice.newBuilder().setDeviceType(appType).setDeviceName(deviceName).setDeviceModel(deviceModel);

        // The MDM token is set only when supplied, so a PUT or POST without it carries no token
        // field.
        if (Util.isValid(mdmToken)) {
            userDevice.setMdmToken(mdmToken);
        }

        // A device id of NOT_CONFIGURED, in any letter case, is handled like a missing id, so the
        // POST path lets the store generate a new id.
        boolean isvalidDeviceID = Util.isValid(deviceId) && !deviceId.equalsIgnoreCase("NOT_CONFIGURED");
        if (isvalidDeviceID) {
            OAuthResourceProto.OAuthMobileUserDevice mobileDeviceId;
            if ((mobileDeviceId = OAuthResource.getOAuthMobileUserDeviceURI(deviceId).GET()) != null) {
                // The stored name is compared with the Base64 encoding of the incoming name's
                // bytes in the platform default charset, so an unchanged name skips the PUT; a
                // change to model or MDM token alone never triggers an update on this path.
                if(Util.isValid(deviceName) && ! mobileDeviceId.getDeviceName().equals(CodecUtil.BASE64_ENCODE(deviceName.getBytes()))) {
                    OAuthResource.getOAuthMobileUserDeviceURI(deviceId).PUT(userDevice.build());
                }
                return deviceId;
            } else {
                // Reached only for a valid id with no stored row; the caller's id is put on the
                // record so the final return can hand the same id back.
                userDevice.setDeviceId(deviceId);
            }
        }
        // Collection URI with no id; after the POST it holds the generated attributes, which the
        // return statement reads when no usable id was given.
        OAuthResource.OAuthMobileUserDeviceURI deviceUri = OAuthResource.getOAuthMobileUserDeviceURI();
        deviceUri.POST(userDevice.build());

        return isvalidDeviceID ? deviceId : (String) deviceUri.getAttribute(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_ID.getJsonKey());
    }

    /**
     * Returns the stored device, or null when the id is not valid, no row exists, or the read
     * throws; a ResourceException is only logged.
     */
    public static OAuthResourceProto.OAuthMobileUserDevice getUserDevice(String deviceId) {
        if (Util.isValid(deviceId)) {
            try {
                return OAuthResource.getOAuthMobileUserDeviceURI(deviceId).GET();
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while getting deviceId ", e);
            }
        }
        return null;
    }

    /**
     * Links a refresh token to a device, user and client. An existing link with the same refresh
     * token, compared ignoring case, is left alone. A link with a different token is also left
     * alone, keeping the old token, unless enable.mobile.auto.revoke is configured as true; in
     * that case the old refresh token is deleted with reason mobile_device_auto_revoke before the
     * new link is posted. With no existing link the new one is posted directly.
     */
    public static void addAccessedClientsToUserDevice(String deviceId, OAuthResourceProto.OAuthAppGroup.OAuthClient client, String refreshToken, String userZuid) throws ResourceException {
        OAuthResource.OAuthMobileUserDeviceClientsURI clientUri = getMobileUserDeviceClientsUri(deviceId, userZuid, client.getClientZid(), true);
        // GET filtered by both user and client; null when this user has no link for this client on
        // the device.
        OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients userClient = clientUri.GET();
        if (userClient != null) {
            String oldrefreshToken = userClient.getRefreshToken();
            if (refreshToken.equalsIgnoreCase(oldrefreshToken) || !Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.mobile.auto.revoke", "false"))) {
                return;
            } else {
                OAuth2Util.deleteRefreshToken(client, oldrefreshToken, true,  AccountsInternalConst.OAuthTokenRevokeReason.mobile_device_auto_revoke , false);
            }
        }
        // The POST target is rebuilt with only the user criteria; the client zid travels in the
        // record body instead.
        clientUri = getMobileUserDeviceClientsUri(deviceId, userZuid, client.getClientZid(), false);
        OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients userclient = OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.newBuilder().setClientZid(client.getClientZid()).setRefreshToken(refreshToken).setUserZuid(userZuid).build();
        clientUri.POST(userclient);
    }

    /**
     * Builds a clients URI for one device filtered by USER_ZUID. When clientCriteria is true, the
     * CLIENT_ZID condition is ANDed into the same Criteria object held by the query string, so
     * both must match. The URI is returned unexecuted, so the caller picks GET, POST or DELETE.
     */
    public static OAuthResource.OAuthMobileUserDeviceClientsURI getMobileUserDeviceClientsUri(String deviceId, String userZuid, String clientZid, boolean clientCriteria) {
        OAuthResource.OAuthMobileUserDeviceClientsURI clientUri = OAuthResource.getOAuthMobileUserDeviceClientsURI(deviceId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.USER_ZUID, userZuid)).build();
            if (clientCriteria) {
                Criteria clientCrit = new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.CLIENT_ZID, clientZid);
                clientUri.getQueryString().getCriteria().and(clientCrit);
            }
          return clientUri;
    }

    /**
     * Records (isSignIn true) or removes (false) a sub-client row that ties clientId's client to
     * this user's OneAuth client link on the device. The client is resolved from clientId through
     * its app group, and an unknown client makes the call a no-op. Failures of the lookup or the
     * write are logged and swallowed, so the caller never sees them.
     */
    public static void addOrDeleteSubClientForOneAuthApp(String deviceId, String userZuid, String oneAuthClientZID, String clientId, boolean isSignIn) {
        try {
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
            if(client != null) {
                Criteria clientCrit = new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.CLIENT_ZID, oneAuthClientZID);
                Criteria zuidCrit = new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.USER_ZUID, userZuid);
                if (isSignIn) {
                    // The URI names the sub-client by the resolved client zid and filters the
                    // parent link by OneAuth client zid and user; the GET before the POST keeps
                    // repeated sign-ins from adding a second row.
                    OAuthResource.OAuthMobileUserDeviceSubClientsURI mdevicesubclient = OAuthResource.getOAuthMobileUserDeviceSubClientsURI(deviceId, "_@DOUBLE_SLASH@", client.getClientZid()).getQueryString().setCriteria(clientCrit.and(zuidCrit)).build();
                    if (mdevicesubclient.GET() == null) {
                        mdevicesubclient.POST(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients.newBuilder().setClientZid(client.getClientZid()).build());
                    }
                } else {
                    // The delete matches the parent link (OneAuth client and user) and the
                    // sub-client's own CLIENT_ZID together, so sub-clients of other users or other
                    // links on the same device are not touched.
                    Criteria subClientCrit = new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICESUBCLIENTS.CLIENT_ZID, client.getClientZid());
                    OAuthResource.getOAuthMobileUserDeviceSubClientsURI(deviceId, "_@DOUBLE_SLASH@").getQueryString().setCriteria(clientCrit.and(subClientCrit).and(zuidCrit)).build().DELETE();
                }
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while adding access client for deviceID ", e);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while adding access client for deviceID ", e);
        }
    }

    /**
     * Removes the device link keyed by refresh token. Any exception, not only ResourceException,
     * is logged and dropped, so callers carry on even if the row remains.
     */
    public static void deleteClientFromUserDevice(String deviceId, String refreshToken) throws ResourceException {
        try {
            OAuthResource.getOAuthMobileUserDeviceClientsURI(deviceId, refreshToken).DELETE();
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting userdevice refreshToken from db ", e);
        }
    }

    /**
     * Looks up a grant token, with its scope rows, by its hash under the client's app group and
     * client id. With isHashed false the raw token is hashed first. If hashing yields null, no
     * lookup is made and null is returned.
     */
    public static OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken getGrantToken(OAuthResourceProto.OAuthAppGroup.OAuthClient client, String grantToken, boolean isHashed) throws ResourceException {
    		String tokenHash = grantToken;
    		if (! isHashed) {
    			tokenHash = OAuth2Util.getTokenHash(grantToken, false);
    		}
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken grnttoken = tokenHash != null ? OAuthResource.getOAuthGrantTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), tokenHash).addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKENSCOPES.table()).GET() : null;
            return grnttoken;
    }

    /**
     * Applies the same hashing rule as getGrantToken and returns the result of the DELETE.
     */
    public static boolean deleteGrantToken(String oauthappGroup, String clientId, String grantToken, boolean isHashed) throws ResourceException{
    		if (! isHashed) {
    			grantToken = OAuth2Util.getTokenHash(grantToken, false);
    		}
            return OAuthResource.getOAuthGrantTokenURI(oauthappGroup, clientId, grantToken).DELETE();
    }

    /**
     * Makes sure a user-level access grant for the client exists, holding the single MOBILEACCESS
     * scope with all operations allowed. A null zaid is first resolved from the zuid. When a grant
     * already exists nothing is written, so its scopes, IP address and user agent stay as they
     * were.
     */
    public static void addMobileAccessGrant(String zaid, String zuid, String clientzid, String ipAddress, String userAgent) throws ResourceException {
        if (zaid == null) {
            zaid = CSUtil.getZAIDFromZuid(zuid);
        }
        if (Accounts.getOAuthAccessGrantURI(zaid, zuid, clientzid).GET() == null) {
            // The new grant records the caller's IP address and user agent along with the client
            // zid.
            AccountsProto.Account.User.OAuthAccessGrant.Builder oAuthGrntBuild = AccountsProto.Account.User.OAuthAccessGrant.newBuilder().setClientZid(clientzid).setIpAddress(ipAddress).setUserAgent(userAgent);
            AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes.Builder scope = AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes.newBuilder().setScopeId(AccountsInternalConst.OAuthConstants.OAuthInternalScope.MOBILEACCESS.name()).setAllowedOperations(OAuthTokenManager.OAuthScopeOperation.ALL.getValue());
            oAuthGrntBuild.addOAuthAccessGrantScopes(scope);
            Accounts.getOAuthAccessGrantURI(zaid, zuid, clientzid).POST(oAuthGrntBuild.build());
        }
    }

    /**
     * Creates or widens a service-org grant for a client. With no grant yet, it posts one holding
     * the listed scopes; when scopeDetails is null it holds a single INTERNALTOKEN scope with
     * OAuthScopeOperation.NONE, and an empty list creates a grant with no scopes. With a grant
     * present and scopeDetails null nothing changes. Otherwise each listed scope is merged into
     * the stored one by OR-ing operation bits, and a scope is written only when its merged value
     * differs from the stored value, so this path never removes operations.
     */
    public static void addServiceOrgApprovedClients(int orgtype, int suborgtype, String zsoid, String clientZid, String ipAddress, String userAgent, List<ScopeDetails> scopeDetails) throws ResourceException {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant grnt = AccountsInternal.getServiceOrgOAuthAccessGrantURI(orgtype, zsoid, suborgtype, clientZid).GET();
        if (grnt == null) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.Builder sooauthgrant = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.newBuilder().setClientZid(clientZid).setIpAddress(ipAddress).setUserAgent(userAgent);
            if (scopeDetails == null) {
                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes.Builder scope = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes.newBuilder().setScopeId(AccountsInternalConst.OAuthConstants.OAuthInternalScope.INTERNALTOKEN.name()).setAllowedOperations(OAuthTokenManager.OAuthScopeOperation.NONE.getValue());
                sooauthgrant.addSOOAuthAccessGrantScopes(scope);
            } else {
                for (ScopeDetails sd : scopeDetails) {
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes.Builder scope = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt());
                    sooauthgrant.addSOOAuthAccessGrantScopes(scope);
                }
            }
            // The new grant is posted on the sub-service collection URI without the client zid,
            // which travels in the record body.
            AccountsInternal.getServiceOrgOAuthAccessGrantURI(orgtype, zsoid, suborgtype).POST(sooauthgrant.build());
        } else {
            if (scopeDetails != null) {
                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[] allGrntScope = AccountsInternal.getSOOAuthAccessGrantScopesURI(orgtype, zsoid, suborgtype, clientZid).GETS();
                // Indexes the stored scopes by scope id; if an id appears twice, the last row read
                // wins.
                Map<String, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes> grntScopeMap = new HashMap<>();
                if (allGrntScope != null) {
                    for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes grn : allGrntScope) {
                        grntScopeMap.put(grn.getScopeId(), grn);
                    }
                }
                for (ScopeDetails sd : scopeDetails) {
                    int allowedScopes = sd.getOperationsAsInt();
                    boolean isneeded = true;
                    // Null when this scope was never granted to the client; the requested
                    // operations are then written as they are.
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes grntScope = grntScopeMap.containsKey(sd.getScopeID()) ? grntScopeMap.get(sd.getScopeID()) : null;
                    if (grntScope != null) {
                        // Worked example: stored bits {0,2} and requested {0,1} give the union
                        // {0,1,2}, which differs from the stored value and is written; requested
                        // {0} gives {0,2}, equal to the stored value, so isneeded becomes false
                        // and nothing is written.
                        final BitSet allowedScopesBitset = AccountsUtil.toBitSet(allowedScopes);
                        final BitSet alreadyApproved = AccountsUtil.toBitSet(grntScope.getAllowedOperations());
                        allowedScopesBitset.or(alreadyApproved);
                        allowedScopes = AccountsUtil.toInt(allowedScopesBitset);
                        if (allowedScopes == grntScope.getAllowedOperations()) {
                            isneeded = false;
                        }
                    }
                    if (isneeded) {
                        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes.Builder scope = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(allowedScopes);
                        // Each changed scope is written on its own scope-specific URI, one call
                        // per scope.
                        AccountsInternal.getSOOAuthAccessGrantScopesURI(orgtype, zsoid, suborgtype, clientZid, sd.getScopeID()).POSTONPUT(scope.build());
                    }

                }
            }
        }
    }

    /**
     * Applies the same create-or-widen logic as addServiceOrgApprovedClients to an app account's
     * service grant identified by zaid, zaaid and apptype. A null scope list yields INTERNALTOKEN
     * with NONE operations when the grant is created and does nothing when it exists. Listed
     * scopes are OR-merged into stored ones and written only when the value changes.
     */
    public static void addAccountOrgApprovedClients(String zaid, String zaaid, int apptype, String clientZid, String ipAddress, String userAgent, List<ScopeDetails> scopeDetails) throws ResourceException {
        AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant grnt = Accounts.getAccountOAuthAccessGrantURI(zaid, zaaid, apptype, clientZid).GET();
        if (grnt == null) {
            AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.Builder accoauthgrant = AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.newBuilder().setClientZid(clientZid).setIpAddress(ipAddress).setUserAgent(userAgent);
            if (scopeDetails == null) {
                AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes.Builder scope = AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes.newBuilder().setScopeId(AccountsInternalConst.OAuthConstants.OAuthInternalScope.INTERNALTOKEN.name()).setAllowedOperations(OAuthTokenManager.OAuthScopeOperation.NONE.getValue());
                accoauthgrant.addAccountOAuthAccessGrantScopes(scope);
            } else {
                for (ScopeDetails sd : scopeDetails) {
                    AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes.Builder scope = AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt());
                    accoauthgrant.addAccountOAuthAccessGrantScopes(scope);
                }
            }
            // Posted on the service collection URI; the client zid is carried in the record body.
            Accounts.getAccountOAuthAccessGrantURI(zaid, zaaid, apptype).POST(accoauthgrant.build());
        } else {
            if (scopeDetails != null) {
                AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[] allGrntScope = Accounts.getAccountOAuthAccessGrantScopesURI(zaid, zaaid, apptype, clientZid).GETS();
                Map<String, AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes> grntScopeMap = new HashMap<>();
                if (allGrntScope != null) {
                    for (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes grn : allGrntScope) {
                        grntScopeMap.put(grn.getScopeId(), grn);
                    }
                }
                for (ScopeDetails sd : scopeDetails) {
                    int allowedScopes = sd.getOperationsAsInt();
                    boolean isneeded = true;
                    // The stored scope row for this id, or null for a scope never granted; the bit
                    // merge below runs only when a row exists.
                    AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes grntScope = grntScopeMap.containsKey(sd.getScopeID()) ? grntScopeMap.get(sd.getScopeID()) : null;
                    if (grntScope != null) {
                        final BitSet allowedScopesBitset = AccountsUtil.toBitSet(allowedScopes);
                        final BitSet alreadyApproved = AccountsUtil.toBitSet(grntScope.getAllowedOperations());
                        allowedScopesBitset.or(alreadyApproved);
                        allowedScopes = AccountsUtil.toInt(allowedScopesBitset);
                        if (allowedScopes == grntScope.getAllowedOperations()) {
                            isneeded = false;
                        }
                    }
                    if (isneeded) {
                        AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes.Builder scope = AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(allowedScopes);
                        Accounts.getAccountOAuthAccessGrantScopesURI(zaid, zaaid, apptype, clientZid, sd.getScopeID()).POSTONPUT(scope.build());
                    }
                }
            }
        }
    }

    /**
     * Lists every approved-client grant under an org sub-service; the URI is keyed on the parent
     * org type (porgtype) and the sub-service type (orgtype). Its caller checks the result for
     * null.
     */
    public static AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] getServiceOrgApprovedClients(int porgtype, int orgtype, String zsoid) throws ResourceException {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] grnt = AccountsInternal.getServiceOrgOAuthAccessGrantURI(porgtype, zsoid, orgtype).GETS();
        return grnt;
    }

    /**
     * Lists all grants of an app account's service; getAllOrgApprovedClients checks the result for
     * null.
     */
    public static AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] getAccountApprovedClients(String zaid, String zaaid, int apptype) throws ResourceException {
        AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] grnt = Accounts.getAccountOAuthAccessGrantURI(zaid, zaaid, apptype).GETS();
        return grnt;
    }

    /**
     * Builds a JSON view of the OAuth clients approved for the user's service orgs and app
     * accounts, shaped as service name, then org name or app-account display name, then an array
     * of token detail objects with one per refresh token. A null user means the current user. An
     * error for one org or account is logged at INFO and that entry is skipped, while an error
     * outside those loops returns null. With no orgs or accounts the result is an empty object.
     */
    public static JSONObject getAllOrgApprovedClients(User user) {
        if (user == null) {
            user = IAMUtil.getCurrentUser();
        }
        try {
            JSONObject servorgmap = new JSONObject();
            List<ServiceOrg> serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(user.getZUID());
            if (serviceOrgs != null && !serviceOrgs.isEmpty()) {
                for (ServiceOrg sorg : serviceOrgs) {
                    try {
                        // Only orgs for which the user passes isUserAuthorized are listed; the
                        // others are skipped without logging.
                        if (OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.SERVICEORG, sorg.getOrgType(), sorg.getZSOID(), user.getZUID(), true)) {
                            // Grants are stored under the converted parent org type with the org's
                            // own type as the sub-service, so both values are needed for the
                            // lookup and for deleting stale grants.
                            int parentorgtype = ServiceOrgUtil.getconvertedOrgType(sorg.getOrgType());
                            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] grnts = getServiceOrgApprovedClients(parentorgtype, sorg.getOrgType(), Long.toString(sorg.getZSOID()));
                            if (grnts != null) {
                                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant grnt : grnts) {
                                    String appGrpID = OAuth2Util.getAppGroupIDFromClientZID(grnt.getClientZid());
                                    OAuthResourceProto.OAuthAppGroup.OAuthClient cli = Util.oAuthInternalAPI.getOAuthClient(appGrpID, grnt.getClientZid(), true);
                                    // A grant whose client no longer resolves is deleted on the
                                    // spot and skipped; if the delete fails it is only logged, the
                                    // grant remains, and the same cleanup is tried on the next
                                    // call.
                                    if (cli == null) {
                                        try {
                                            AccountsInternal.getServiceOrgOAuthAccessGrantURI(parentorgtype, Long.valueOf(sorg.getZSOID()), sorg.getOrgType(), grnt.getClientZid()).DELETE();
                                        } catch (Exception e) {
                                            LOGGER.log(Level.WARNING, "Exception while deleting ServiceOrgOAuth Approved client details", e);
                                        }
                                        continue;
                                    }
                                    // The org's refresh tokens for this client are found by
                                    // USER_ZID equal to the org's zsoid.
                                    OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] refToken = OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(), cli.getClientId()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, sorg.getZsoid())).build().GETS();
                                    if (refToken != null) {
                                        for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken tok : refToken) {
                                            OAuthClientGrantDetails aps = new OAuthClientGrantDetails(cli.getClientId(), cli.getClientZid(), cli.getClientName(), grnt.getIpAddress(), tok.getCreatedTime(), true);
                                            // The refresh token is passed through
                                            // CryptoUtil.EAREncrypt before it is attached, so the
                                            // JSON carries the encrypted form rather than the raw
                                            // token.
                                            aps.updateMobileUserDetails(CryptoUtil.EAREncrypt("iamsecret", tok.getRefreshToken(), true));
                                            // Service names come from each token's org type, with
                                            // the flag false here and true in the app-account
                                            // loop. Both loops write into the same servorgmap, so
                                            // an org and an app account that resolve to one
                                            // service name share one object.
                                            String servicename = ServiceOrgUtil.getServiceNameFromOrgType(tok.getOrgType(), false);
                                            // Grouping step: an existing service entry gets the
                                            // token appended under the org name, with a new array
                                            // when the name is new; otherwise a new service entry
                                            // is created. Two orgs with the same name share one
                                            // array.
                                            if (servorgmap.has(servicename)) {
                                                JSONObject sorgtknmap = servorgmap.getJSONObject(servicename);
                                                if (sorgtknmap.has(sorg.getOrgName())) {
                                                    sorgtknmap.getJSONArray(sorg.getOrgName()).put(aps.toJsonObject());
                                                } else {
                                                    JSONArray tokenarray = new JSONArray();
                                                    tokenarray.put(aps.toJsonObject());
                                                    sorgtknmap.put(sorg.getOrgName(), tokenarray);
                                                }
                                                servorgmap.put(servicename, sorgtknmap);
                                            } else {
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
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Exception while getting ServiceOrgOAuth Approved client details", e);
                    }
                }
            }
            // Second pass over the user's app accounts with the same shape as the org pass, keyed
            // by the app account's display name.
            List<AccountsProto.Account.AppAccount> appAccs = Util.appAccountAPI.getAppAccounts(user.getZUID());
            if (appAccs != null && !appAccs.isEmpty()) {
                for (AccountsProto.Account.AppAccount app : appAccs) {
                    try {
                        AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] grnts = getAccountApprovedClients(user.getZaid(), app.getZaaid(), app.getServiceType());
                        if (grnts != null) {
                            for (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant grnt : grnts) {
                                String appGrpID = OAuth2Util.getAppGroupIDFromClientZID(grnt.getClientZid());
                                OAuthResourceProto.OAuthAppGroup.OAuthClient cli = Util.oAuthInternalAPI.getOAuthClient(appGrpID, grnt.getClientZid(), true);
                                // Stale-grant cleanup as in the org pass: delete when the client
                                // is missing, log if the delete fails, then skip.
                                if (cli == null) {
                                    try {
                                        Accounts.getAccountOAuthAccessGrantURI(user.getZaid(), app.getZaaid(), app.getServiceType(), grnt.getClientZid()).DELETE();
                                    } catch (Exception e) {
                                        LOGGER.log(Level.WARNING, "Exception while deleting deleted AppAccount Approved client details", e);
                                    }
                                    continue;
                                }
                                // Refresh tokens for the app account are found by USER_ZID equal
                                // to its zaaid.
                                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] refToken = OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(), cli.getClientId()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, app.getZaaid())).build().GETS();
                                if (refToken != null) {
                                    for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken tok : refToken) {
                                        OAuthClientGrantDetails aps = new OAuthClientGrantDetails(cli.getClientId(), cli.getClientZid(), cli.getClientName(), grnt.getIpAddress(), tok.getCreatedTime(), true);
                                        aps.updateMobileUserDetails(CryptoUtil.EAREncrypt("iamsecret", tok.getRefreshToken(), true));
                                        String servicename = ServiceOrgUtil.getServiceNameFromOrgType(tok.getOrgType(), true);
                                        if (servorgmap.has(servicename)) {
                                            JSONObject accnttknmap = servorgmap.getJSONObject(servicename);
                                            if (accnttknmap.has(app.getDisplayName())) {
                                                accnttknmap.getJSONArray(app.getDisplayName()).put(aps.toJsonObject());
                                            } else {
                                                JSONArray appaccnttokenarr = new JSONArray();
                                                appaccnttokenarr.put(aps.toJsonObject());
                                                accnttknmap.put(app.getDisplayName(), appaccnttokenarr);
                                            }
                                            servorgmap.put(servicename, accnttknmap);
                                        } else {
                                            JSONArray appaccnttokenarr = new JSONArray();
                                            appaccnttokenarr.put(aps.toJsonObject());
                                            JSONObject accnttknmap = new JSONObject();
                                            accnttknmap.put(app.getDisplayName(), appaccnttokenarr);
                                            servorgmap.put(servicename, accnttknmap);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Exception while getting AccountOAuth Approved client details", e);
                    }
                }
            }
            return servorgmap;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting user OrgOAuth Approved client details", e);
        }
        return null;
    }

    /**
     * Issues a one-hour access token for a user and returns its value. Scopes are attached unless
     * scopeDetails is null or the client's type reports that access-token scopes are skipped.
     * OAuth2Util.addApprovedScopeToUser runs with a null scope argument before the token row is
     * posted. Auditing runs after the POST and its failures are only logged, so the token is
     * returned even when the audit fails.
     */
    public static String generateAccessToken(List<ScopeDetails> scopeDetails, User user, OAuthResourceProto.OAuthAppGroup.OAuthClient client, String refreshToken, String ipAddress, String userAgent, String parentResource, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation auditOperation) throws ResourceException {
        // Expiry is now plus 3600 × 1000 ms, that is 3,600,000 ms or one hour; the token is always
        // of the USER zid type and carries the user's zuid.
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.newBuilder().setUserZid(user.getZuid()).setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt()).setExpiryTime(System.currentTimeMillis() + (3600 * 1000));
        if (! AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).skipATscopes() && scopeDetails != null) {
            for (ScopeDetails sc : scopeDetails) {
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.Builder authScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.newBuilder().setScopeId(sc.getScopeID()).setAllowedOperations(sc.getOperationsAsInt());
                accBuilder.addOAuthAccessTokenScopes(authScope);
            }
        }
        // A null refresh token leaves the access token with no linked refresh token.
        if (refreshToken != null) {
            accBuilder.setRefreshToken(refreshToken);
        }
        OAuth2Util.addApprovedScopeToUser(user, client.getClientZid(), null, ipAddress, userAgent);
        OAuthResource.OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId());
        OAuthResource.OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
        try {
            OAuth2Util.auditOAuth(client, user.getZuid(), user.getZaid(), ipAddress, resp.getResourceInstance(), parentResource, null, userAgent, auditOperation, System.currentTimeMillis(), null, ClientPortalUtil.isClientAccount(user.getZaid()));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
        }
        // The value is read from the "Token" attribute of the URI object the POST was sent
        // through, not from the returned URI that is used for auditing.
        return (String) accessTokenURI.getAttribute("Token");
    }

    /**
     * Maps the user's grant to its whitelist type, giving NONE when there is no grant, the lookup
     * failed, or the whitelist sub-record is null.
     */
    public static AccountsConstants.ClientWhiteListedType isClientWhiteListedForUser(String zaid, String zuid, String clientZID) {
        AccountsProto.Account.User.OAuthAccessGrant grant = getUserOAuthAccessGrant(zaid, zuid, clientZID);
        if (grant != null && grant.getUserWhiteListedClient() != null) {
            return AccountsConstants.ClientWhiteListedType.getWLType(grant.getUserWhiteListedClient().getIsWhitelisted());
        }
        return AccountsConstants.ClientWhiteListedType.NONE;
    }


    /**
     * Reads the grant together with its USERWHITELISTEDCLIENT sub-resource; a ResourceException is
     * logged and turned into null, the same result as a missing grant.
     */
    public static AccountsProto.Account.User.OAuthAccessGrant getUserOAuthAccessGrant(String zaid, String zuid, String clientZID) {
        try {
            AccountsProto.Account.User.OAuthAccessGrant grant = Accounts.getOAuthAccessGrantURI(zaid, zuid, clientZID).addSubResource(Accounts.RESOURCE.USERWHITELISTEDCLIENT.table()).GET();
            return grant;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting oauthaccessgrant ", e);
            return null;
        }
    }

    /**
     * Generates a new session index, stores it under the user's all-domains token rawADT tagged as
     * OIDC with the client zid as app id, and returns it. Returns null when rawADT is null, after
     * logging, or when the POST fails; in both cases the generated id is discarded.
     */
    public static String createSessionIdForCurrentSession(String zaid, String zuid, String rawADT, OAuthResourceProto.OAuthAppGroup.OAuthClient client) {
        try {
            String id = SamlProviderUtil.generateID();
            AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex sessionIdx = AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex.newBuilder().setAppType(AccountsInternalConst.IdentityProviderType.OIDC.getIDPType()).setAppId(client.getClientZid()).setSessionIndex(id).build();
            if (rawADT != null) {
            	Accounts.getSamlAppSessionIndexURI(zaid, zuid, rawADT).POST(sessionIdx);
                return id;
            } else {
                LOGGER.log(Level.SEVERE, "Token Pair authtoken not found zuid: {0} userTicket {1}", new Object[] { zuid, rawADT });
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while creating session id ", e);
        }
        return null;
    }

    /**
     * Stores the same kind of session-index record as createSessionIdForCurrentSession, but tagged
     * OAUTH and using the caller's rtAID as the index. A null rawADT or a failed write is only
     * logged, and nothing is returned.
     */
    public static void linkOAuthWithCurrentWebSession(String zaid, String zuid, String rawADT, String rtAID, String clientZid) {
        try {
            if (rawADT != null) {
                AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex sessionIdx = AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex.newBuilder().setAppType(AccountsInternalConst.IdentityProviderType.OAUTH.getIDPType()).setAppId(clientZid).setSessionIndex(rtAID).build();
                Accounts.getSamlAppSessionIndexURI(zaid, zuid, rawADT).POST(sessionIdx);
            } else {
                LOGGER.log(Level.SEVERE, "Token Pair authtoken not found zuid: {0}", new Object[] { zuid });
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while linking OAuth with current web session ", e);
        }
    }

    /**
     * Defaults the key use to SIGNATURE, the same default the one-argument getOAuthKeyPair uses.
     */
    public static void createRSAKeys(String spaceId, long expiresIn) throws NoSuchAlgorithmException, ResourceException {
        createRSAKeys(spaceId, expiresIn, JWTUtil.OAuthKeyUse.SIGNATURE);
    }
    /**
     * Generates a 2048-bit key pair with the OAuth key type's algorithm and stores both encoded
     * halves under spaceId. The key id is the string from
     * MailUtil.Generator.RecoveryCode.generate(30) followed by the current time in hex; a clock of
     * 3000 ms, for example, appends bb8. Expiry is currentTime plus expiresIn, so expiresIn is in
     * milliseconds, and 86,400,000 gives one day. Older pairs are not removed here;
     * getOAuthKeyPair does the expiry cleanup.
     */
    public static void createRSAKeys(String spaceId, long expiresIn, JWTUtil.OAuthKeyUse keyUse) throws NoSuchAlgorithmException, ResourceException {
        JWTConstants.OAuthKeyType keyType = JWTConstants.OAuthKeyType.OAuth;
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyType.getAlgorithm());
        keyGen.initialize(2048);
        KeyPair pair = keyGen.generateKeyPair();
        PrivateKey priv = pair.getPrivate();
        PublicKey pub = pair.getPublic();
        // The encoded bytes of each key are copied into ByteString values for the stored record.
        ByteString publicKey = ByteString.copyFrom(pub.getEncoded());
        ByteString privateKey = ByteString.copyFrom(priv.getEncoded());
        long currentTime = System.currentTimeMillis();
        StringBuilder keyPairLabel = new StringBuilder(MailUtil.Generator.RecoveryCode.generate(30)).append(Long.toHexString(currentTime));
        OAuthResource.getOAuthKeyPairURI(spaceId, keyPairLabel).POST(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair.newBuilder().setKeyId(keyPairLabel.toString()).setPrivateKey(privateKey).setPublicKey(publicKey)
                .setExpiryTime(currentTime + expiresIn).setKeyType(keyType.getKeyType()).setAlgorithm(keyType.getAlgorithm()).setUse(keyUse.getKeyUse()).build());
    }

    public static List<OAuthResourceProto.OAuthAppGroup.OAuthKeyPair> getOAuthKeyPair(String spaceId) throws ResourceException {
        return getOAuthKeyPair(spaceId, JWTUtil.OAuthKeyUse.SIGNATURE);
    }

    /**
     * Returns the unexpired pairs of the OAuth key type and the given use, deleting expired ones
     * as a side effect. Returns null, never an empty list, both when the query finds nothing and
     * when every pair has expired. A pair whose expiry equals the current time still counts as
     * valid. A failed delete throws and ends the call.
     */
    public static List<OAuthResourceProto.OAuthAppGroup.OAuthKeyPair> getOAuthKeyPair(String spaceId, JWTUtil.OAuthKeyUse keyUse) throws ResourceException {
        Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHKEYPAIR.KEY_TYPE, JWTConstants.OAuthKeyType.OAuth.getKeyType());
        Criteria useCrt = new Criteria(OAuthResource.RESOURCE.OAUTHKEYPAIR.USE, keyUse.getKeyUse());
        crt.and(useCrt);
        OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] keyPair = OAuthResource.getOAuthKeyPairURI(spaceId).getQueryString().setCriteria(crt).build().GETS();
        if (keyPair == null) {
            return null;
        }
        List<OAuthResourceProto.OAuthAppGroup.OAuthKeyPair> validKp = null;
        for (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair kp : keyPair) {
            if (kp.getExpiryTime() < System.currentTimeMillis()) {
                // The delete URI uses the pair's own parent group id and key id rather than
                // spaceId.
                OAuthResource.getOAuthKeyPairURI(kp.getParent().getOauthAppGroupId(), kp.getKeyId()).DELETE();
            } else {
                if (validKp == null) {
                    validKp = new ArrayList<>();
                }
                validKp.add(kp);
            }
        }
        return validKp;
    }

    /**
     * Creates the app group when it is absent, using groupId as its id, name and description and
     * storing orgType. An existing group is left as is, even if its org type differs.
     */
    public static void checkOrgOAuthSpaceInit(String groupId, int orgType) throws ResourceException {
        OAuthResource.OAuthAppGroupURI groupUri = OAuthResource.getOAuthAppGroupURI(groupId);
        if (groupUri.GET() == null) {
            OAuthResourceProto.OAuthAppGroup appGroup = OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(groupId).setOauthAppGroupName(groupId).setDescription(groupId).setOrgType(orgType).build();
            groupUri.POST(appGroup);
        }
    }

    /**
     * Resolves an access-token hash to its client, with the token attached and, for org tokens,
     * the refresh token as well. The space id is derived from the hash, and no matching token row
     * gives invalid_code. The client is validated, and a USER token also needs the user's access
     * grant for the client or unauthorized_client is thrown. A ResourceException with code Z113
     * becomes general_error and any other becomes invalid_code, while OAuthExceptions raised
     * inside pass through unchanged.
     */
    public static OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthClientDetails(String oauthTokenHash) throws OAuthException {
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        String spaceID = OAuth2Util.getOAuthGroupForAccessTokenHash(oauthTokenHash);
        try {
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accToken = OAuthResource.getOAuthAccessTokenURI(spaceID, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN, oauthTokenHash)).build().GET();
            if (accToken == null) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
            }
            // The client is looked up in the same space by the access token's parent client id.
            client = Util.oAuthInternalAPI.getOAuthClient(spaceID, accToken.getParent().getClientId(), false);
            OIDCAppVO oidcApp = null;
            // app account clients: the space id is the zaaid (the servlets' space) or carries it
            // after the first '-' (the REST handlers' "<org type>-<zaaid>")
            if (client.getZidType() == 3) {
                // For example "4-9001" splits to ["4","9001"] and "9001" splits to ["9001"], so
                // the last element yields 9001 in both cases; the org type comes separately from
                // OAuth2Util.getAppAccountOrgType.
                String[] spaceSplit = client.getParent().getOauthAppGroupId().split("-");
                int orgType = OAuth2Util.getAppAccountOrgType(client.getParent().getOauthAppGroupId());
                String zaaid = spaceSplit[spaceSplit.length - 1];
                oidcApp = Util.appAccountVOAPI.getOIDCApp(orgType, zaaid, client.getZid());
            }
            // The OIDC app is passed only for the clients handled just above; all other clients
            // are validated with null.
            OAuth2Util.validateClient(false, client, ClientPortalUtil.isClientServer(), oidcApp);
            // Only org-type tokens with a non-empty refresh token get the refresh-token row
            // attached; USER tokens never do.
            boolean isRTneeded = OAuthToken.ZIDType.getzidType(accToken.getZidType()).isOrgZidType();
            if (isRTneeded && Util.isValid(accToken.getRefreshToken())) {
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refToken = Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(), client.getClientId(), accToken.getRefreshToken(), true);
                client = client.toBuilder().addOAuthRefreshToken(refToken).build();
            }
            // USER tokens pass only while the user still holds an access grant for the client, so
            // removing the grant makes this lookup reject the user's existing tokens.
            if (OAuthToken.ZIDType.USER.getZidTypeAsInt() == accToken.getZidType()) {
                String zaid = CSUtil.getZAIDFromZuid(accToken.getUserZid());
                if (Accounts.getOAuthAccessGrantURI(zaid, accToken.getUserZid(), client.getClientZid()).GET() == null) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
                }
            }
            // toBuilder and build produce a new client message with the access-token row added;
            // the client object fetched above is not changed.
            return client.toBuilder().addOAuthAccessToken(accToken).build();
        } catch (ResourceException e) {
            if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z113) {
                LOGGER.log(Level.SEVERE, "Exception while getting resource from dB", e);
                throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
            } else {
                LOGGER.log(Level.WARNING, "exception while getting access token", e);
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
            }
        }
    }

    /**
     * Checks whether a JWT id is live for a client. For APP_VERIFY_ORG and
     * APP_VERIFY_ORG_APPLICATION clients, the jti is looked up as a clone-session token and is
     * valid only when that session exists and is verified. For any other client it is valid when
     * an access-token row with that value exists for the client. A ResourceException while
     * resolving the client gives false.
     */
    public static boolean isJTIValid(String clientZid, String jti) {
        try {
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(clientZid);
            if (client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG.getType() || client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG_APPLICATION.getType()) {
                CloneMobileSessionInfo sessionInfo = OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(jti);
                if (sessionInfo !=null && sessionInfo.isVerified()) {
                    return true;
                }
                return false;
            }
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accToken = getAccessTokenOfJWTID(clientZid, jti);
            return accToken != null;
        } catch (ResourceException e) {
            LOGGER.log(Level.INFO, "Exception while verifying Jti id, clientZid {0}, jtiId {1} ", new Object[] { clientZid, jti });
        }
        return false;
    }

    /**
     * Returns the refresh token linked to the access token whose value is jtiId, or null when no
     * such token is found or the lookup fails.
     */
    public static String getRefreshTokenForJTIId(String clientZid, String jtiId) {
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accToken = getAccessTokenOfJWTID(clientZid, jtiId);
        return accToken != null ? accToken.getRefreshToken() : null;
    }

    /**
     * Fills the super token's refresh token and client id from the matching access token and
     * returns the same object; when no token is found the object is returned unchanged.
     */
    public static OAuthSuperToken setSuperTokenDetails(OAuthSuperToken suToken, String jtiId) {
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accToken = getAccessTokenOfJWTID(suToken.getClientZID(), jtiId);
        if (accToken != null) {
            suToken.setRefreshToken(accToken.getRefreshToken());
            suToken.setClientID(accToken.getParent().getClientId());
        }
        return suToken;
    }

    /**
     * Finds the access token whose value equals jtiId and whose client has clientZid, within the
     * app group derived from that client zid. Errors are logged and give null, so callers see a
     * failure the same way as "not found".
     */
    private static OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken getAccessTokenOfJWTID(String clientZid, String jtiId) {
        Criteria clientCrit = new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ZID, clientZid);
        Criteria tknCrit = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN, jtiId);
        try {
            return OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getAppGroupIDFromClientZID(clientZid), "_@DOUBLE_SLASH@").getQueryString().setCriteria(clientCrit.and(tknCrit)).build().GET();
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting access token ", e);
        }
        return null;
    }

    /**
     * Finds a device-code record, with its scopes, by verification code. SYSTEM_DEVICE codes are
     * read from the SYSTEM group and all others from OAUTH_DEVICE. In a standalone DC one local
     * lookup decides. Otherwise the code's home DC must be known, or invalid_code is thrown. If
     * the record is missing locally and its home is another DC, OAuthDCHandling.getOAuthDeviceCode
     * runs and the local lookup is repeated once. The result can be null, and any
     * ResourceException becomes invalid_code.
     */
    public static OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken fetchOAuthDeviceToken(String vCode, String clientId, OAuthDCHandling.DetailType dType) throws OAuthException {
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken devTok = null;
        // A null clientId is replaced by the literal segment that other lookups in this class also
        // pass in the client-id position.
        clientId = (clientId != null) ? clientId : "_@DOUBLE_SLASH@";
        try {
            String spaceId = (dType == OAuthDCHandling.DetailType.SYSTEM_DEVICE) ? OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID() : OAuth2Util.OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID();
            if (DCLUtil.isStandAloneDC()) {
                devTok = OAuthResource.getOAuthDeviceTokenURI(spaceId, clientId, "_@DOUBLE_SLASH@").getQueryString().setCriteria(
                        new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE, vCode)).addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
            } else {
                SystemResourceProto.DCLocation codeLocation = OAuth2Util.getDeviceCodeDCLocation(vCode);
                if (codeLocation == null) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
                }
                devTok = OAuthResource.getOAuthDeviceTokenURI(spaceId, clientId, "_@DOUBLE_SLASH@").getQueryString().setCriteria(
                        new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE, vCode)).addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
                // When the code's home is this DC, a local miss is final and null is returned; the
                // remote step is tried only for codes homed elsewhere.
                if (codeLocation != DCLUtil.getPresentLocation() && devTok == null) {
                    OAuthDCHandling.getOAuthDeviceCode(vCode, codeLocation, dType);
                    devTok = OAuthResource.getOAuthDeviceTokenURI(spaceId, clientId, "_@DOUBLE_SLASH@").getQueryString().setCriteria(
                            new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE, vCode)).addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
                }
            }
        } catch (ResourceException e) {
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
        }
        return devTok;
    }

    /**
     * Deletes one named key of a refresh token and returns the DELETE result; a ResourceException
     * is logged and gives false, the same result as an unsuccessful delete.
     */
    public static boolean deleteRefreshTokenKey(String appGroupId, String clientId, String refreshToken, AccountsInternalConst.OAuthConstants.RefreshTokenKeys key) {
        try {
            return OAuthResource.getOAuthRefreshTokenKeyURI(appGroupId, clientId, refreshToken, key.getKeyName()).DELETE();
        } catch (ResourceException e) {
            LOGGER.log(Level.INFO, "Exception while deleting refresh token key", e);
            return false;
        }
    }

    /**
     * The verification status JSON that updateMobileVerifyStatus stored under the refresh token;
     * null when none is stored.
     */
    public static String fetchMobileVerifyStatusfromdB(String clientId, String refreshToken) throws ResourceException {
        String deviceVerifyKey = AccountsInternalConst.OAuthConstants.RefreshTokenKeys.DEVICE_VERIFICATION_STATUS.getKeyName();
        // The app group is derived from clientId, the same way updateMobileVerifyStatus addresses
        // the key, so both methods reach the same row.
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey rtKey = OAuthResource.getOAuthRefreshTokenKeyURI(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, refreshToken, deviceVerifyKey).GET();
        return rtKey != null ? rtKey.getKeyValue() : null;
    }

    /**
     * Stores the device verification result against the refresh token of the current OAuth
     * request. The current token must be an OAuthSuperToken or the cast throws. The stored value
     * is JSON such as {"device_verified_status":true,"device_verified_time":<now in ms>}, which
     * fetchMobileVerifyStatusfromdB returns as a string.
     */
    public static void updateMobileVerifyStatus(boolean verifyStatus) throws ResourceException {
        OAuthSuperToken oauthToken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
        JSONObject deviceVerifyDetails = new JSONObject();
        deviceVerifyDetails.put("device_verified_status", verifyStatus);
        deviceVerifyDetails.put("device_verified_time", System.currentTimeMillis());
        String deviceVerifyKey = AccountsInternalConst.OAuthConstants.RefreshTokenKeys.DEVICE_VERIFICATION_STATUS.getKeyName();
        OAuthResource.OAuthRefreshTokenKeyURI rtKeyURI = OAuthResource.getOAuthRefreshTokenKeyURI(OAuth2Util.getOAuthGroupForClientID(oauthToken.getClientID()), oauthToken.getClientID(), oauthToken.getRefreshToken(), deviceVerifyKey);
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.Builder rtKeyBuild = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder().setKeyName(deviceVerifyKey).setKeyValue(deviceVerifyDetails.toString());
        // Each call writes a fresh timestamp with the status under the same key name of the same
        // refresh token.
        rtKeyURI.POSTONPUT(rtKeyBuild.build());
    }

    /**
     * Returns true only for a valid access token whose expiry is still in the future. An expired
     * token is deleted and false is returned even if the delete fails, and an expiry exactly equal
     * to now counts as expired. Input that Util.isValid rejects returns false with no delete.
     */
    public static boolean checkAndDeleteOAuthToken(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accessToken) {
        if (Util.isValid(accessToken)) {
            if (accessToken.getExpiryTime() > System.currentTimeMillis()) {
                return true;
            }
            try {
                OAuthResource.getOAuthAccessTokenURI(accessToken.getParent().getOauthAppGroupId(), accessToken.getParent().getClientId(), accessToken.getAccessToken()).DELETE();
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while deleting access token ", e);
            }
        }
        return false;
    }

    /**
     * Removes the scope from the client's default scopes when it no longer exists in the app scope
     * table. Any exception is logged at INFO without the exception object, so the cause is not
     * recorded.
     */
    public static void checkAndDeleteClientDefaultScope(String groupId, String clientId, String scopeId) {
        try {
            AppResourceProto.App.Scope sc = AppResource.getScopeURI("_@DOUBLE_SLASH@", scopeId).GET();
            if(sc == null) {
                OAuthResource.getOAuthClientScopesURI(groupId, clientId, scopeId).DELETE();
            }
        } catch(Exception e) {
            LOGGER.log(Level.INFO, "Exception while deleting invalid default scope");
        }
    }

    /**
     * Applies the same check as checkAndDeleteClientDefaultScope to one scope of a refresh token.
     */
    public static void checkAndDeleteRefreshTokenScopes(String groupId, String clientId, String refreshToken,  String scopeId) {
        try {
            AppResourceProto.App.Scope sc = AppResource.getScopeURI("_@DOUBLE_SLASH@", scopeId).GET();
            if(sc == null) {
                OAuthResource.getOAuthRefreshTokenScopesURI(groupId, clientId, refreshToken, scopeId).DELETE();
            }
        } catch(Exception e) {
            LOGGER.log(Level.INFO, "Exception while deleting invalid refresh token scope");
        }
    }

    /**
     * Tears down an app group in two steps. First every client whose CREATED_TIME is at least 0 is
     * deleted through OAuth2Util.deleteOAuthClient. Then one DELETE on the group carries each
     * child table as a sub-resource with a CREATED_TIME ≠ 0 condition. An exception from any
     * client delete stops the teardown before the group delete.
     */
    public static void deleteOAuthAppGroup(OAuthResourceProto.OAuthAppGroup appGroup) throws ResourceException {
        OAuthResourceProto.OAuthAppGroup.OAuthClient[] clients = OAuthResource.getOAuthClientURI(appGroup.getOauthAppGroupId()).getQueryString().setCriteria(
                new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_TIME, Criteria.Comparator.GREATER_EQUALS, 0)).build().GETS();
        if (clients != null) {
            for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
                OAuth2Util.deleteOAuthClient(client.getParent().getOauthAppGroupId(), client.getClientId());
            }
        }
        // The six sub-resource conditions cover clients and grant, access, device, refresh and API
        // tokens; rows whose CREATED_TIME is 0 match none of them.
        Criteria crt0 = new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
        Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
        Criteria crt1 = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
        Criteria crt2 = new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
        Criteria crt3 = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
        Criteria crt4 = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
        OAuthResource.getOAuthAppGroupURI(appGroup.getOauthAppGroupId()).getQueryString()
                .addSubResource(OAuthResource.RESOURCE.OAUTHCLIENT.table(), crt0)
                .addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt)
                .addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1)
                .addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2)
                .addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3)
                .addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(), crt4).build().DELETE();
    }
}
