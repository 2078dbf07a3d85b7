/*
 * Supplies the static hook methods that the resource layer calls while OAuth rows are created,
 * updated or deleted: app groups, clients, scopes, versions, tokens, keys, device records and
 * data-centre details. Each hook receives a HandlerInfo and reads the row being written, the
 * DataObject holding the related client and app-group rows, and the request URI. Insert hooks
 * either validate the row, throwing an IAMException, ResourceException or OAuthException to stop
 * the write, or fill in generated values such as ids, secrets, token hashes and expiry. Plain
 * tokens go back to the caller only as URI attributes ("Token", "VCode", "clientID", "RT_AID");
 * the stored columns hold hashes. Delete hooks cascade to related tokens, user links,
 * trusted-entity entries, usage records and remote data centres, and write audit entries.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.APIValidator;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsConstants.OAuthVersionScopeType;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.PushDeviceType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant;
import com.zoho.accounts.AccountsProto.Account.User.UserOAuthApps;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientVersion;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling.DetailType;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil.MobileDeviceDetails;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthTokenThrottler;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.oauth2.oauthapp.CloneMobileSessionInfo;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthDefaultScopeType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRestrictedType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl.ThrottleRequestName;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.stats.APIStats;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMOAuthAccessToken;
import com.zoho.data.AccountsDataObject.IAMOAuthApiToken;
import com.zoho.data.AccountsDataObject.IAMOAuthAppGroup;
import com.zoho.data.AccountsDataObject.IAMOAuthClient;
import com.zoho.data.AccountsDataObject.IAMOAuthClientAccessIp;
import com.zoho.data.AccountsDataObject.IAMOAuthClientProperties;
import com.zoho.data.AccountsDataObject.IAMOAuthClientRedirectURL;
import com.zoho.data.AccountsDataObject.IAMOAuthClientScopes;
import com.zoho.data.AccountsDataObject.IAMOAuthClientVersion;
import com.zoho.data.AccountsDataObject.IAMOAuthClientVersionScopes;
import com.zoho.data.AccountsDataObject.IAMOAuthDcDetails;
import com.zoho.data.AccountsDataObject.IAMOAuthDeviceToken;
import com.zoho.data.AccountsDataObject.IAMOAuthGrantToken;
import com.zoho.data.AccountsDataObject.IAMOAuthJavaScriptDomains;
import com.zoho.data.AccountsDataObject.IAMOAuthKeyPair;
import com.zoho.data.AccountsDataObject.IAMOAuthMobileAppService;
import com.zoho.data.AccountsDataObject.IAMOAuthMobileUserDevice;
import com.zoho.data.AccountsDataObject.IAMOAuthRefreshToken;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.RESTConstants.HTTPHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the only shared state is the logger and the compiled redirect-URL
 * pattern, so the hooks can run concurrently for different rows.
 */
public class OAuthHandler {
	
	private static final Logger LOGGER = Logger.getLogger(OAuthHandler.class.getName());
	
	/**
	 * Used only by validateRedirectUrl through matches(), so the whole URL must fit: a scheme
	 * starting with a letter, "://", host characters, then an optional path.
	 */
	private static Pattern redirectUrlPattern = Pattern.compile("^[a-zA-Z][-a-zA-Z0-9+.]*://[-.\\w]*(/?)([a-zA-Z0-9\\-.?:'/\\\\+=&amp;%$_@]*)?$");
	

	/**
	 * Generates the zid column value for a new row and prefixes it with the owning app group id,
	 * so with group id G and a generated value 123 the column becomes "G.123". An existing value
	 * is kept as-is in three cases: no current request URI, migration mode, or an X-OAuth-Sync
	 * header equal to "true". With no current URI and a null value, it still falls through to
	 * generation.
	 */
	public static String generateZIDWithMigCheck(HandlerInfo handlerInfo) throws Exception {
		String exValue = (String) handlerInfo.getColumnValue();
		if(URI.getCurrentURI()==null&&exValue!=null) {
			return exValue;
		}
		if (URI.getCurrentURI()!=null&&exValue != null && URI.getCurrentURI().isMigrationMode()) {
			return exValue;
		}
		// A synced write carries its zid from the sending side, so regenerating it here would give
		// the same row a different id on each side.
		if (handlerInfo.getURI()!=null && handlerInfo.getURI().getHeader("X-OAuth-Sync") != null && "true".equals(handlerInfo.getURI().getHeader("X-OAuth-Sync")) && exValue!=null) {
			return exValue;
		}
		String zid = ZIDGenerationHandler.generateZID(exValue, handlerInfo);
		Row row = handlerInfo.getRow();
		DataObject dO = handlerInfo.getDataObject();
		// Finds the app-group row that is the parent of this row in the same DataObject; its id
		// becomes the prefix.
		IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), row));
		zid=oauthGroup.getOauthAppGroupId()+"."+zid;
		return zid;
	}
	
	/**
	 * Validates the zid column of a client on insert. Migration and sync writes skip validation
	 * when a value is present. Otherwise a null zid is rejected with U101, the literal "system"
	 * (any case) passes unchecked, and every other value is checked against the client's zid type
	 * by checkZidSanity.
	 */
	public static String checkZid(HandlerInfo handlerInfo) throws Exception {
		String exValue = (String) handlerInfo.getColumnValue();
		if (URI.getCurrentURI()!=null&&exValue != null && URI.getCurrentURI().isMigrationMode()) {
			return exValue;
		}
		if (handlerInfo.getURI()!=null && handlerInfo.getURI().getHeader("X-OAuth-Sync") != null && "true".equals(handlerInfo.getURI().getHeader("X-OAuth-Sync")) && exValue!=null) {
			return exValue;
		}
		if(exValue==null) {
			throw new IAMException(IAMErrorCode.U101);
		}
		if("system".equalsIgnoreCase(exValue)) {
			return exValue;
		}
		IAMOAuthClient clientValue = new IAMOAuthClient(handlerInfo.getRow());
		checkZidSanity(exValue,clientValue,handlerInfo.getDataObject());
		return exValue;
	}
	
	/**
	 * Update-time counterpart of checkZid, with two differences: a null zid is allowed and
	 * returned unchanged, and the X-OAuth-Sync header gives no bypass. Migration mode and "system"
	 * still skip the check.
	 */
	public static String updateZid(HandlerInfo handlerInfo) throws Exception {
		String exValue = (String) handlerInfo.getColumnValue();
		if (URI.getCurrentURI()!=null&&exValue != null && URI.getCurrentURI().isMigrationMode()) {
			return exValue;
		}
		if(exValue==null) {
			return null;
		}
		if("system".equalsIgnoreCase(exValue)) {
			return exValue;
		}
		IAMOAuthClient clientValue = new IAMOAuthClient(handlerInfo.getRow());
		checkZidSanity(exValue,clientValue,handlerInfo.getDataObject());
		return exValue;
	}
	
	/**
	 * Dispatches on the client's zid type and checks that the zid names a live owner of the
	 * expected kind. Any type not listed, and any check that fails, throws. Several cases look up
	 * the parent app-group row to learn its org type first.
	 */
	private static void checkZidSanity(String exValue, IAMOAuthClient clientValue,DataObject dO) throws Exception {
		switch(clientValue.getZidType()) {
		case 1: checkUserSanity(exValue);break;
		case 4:
			// Case 4 reads the zid itself as an integer org type, so a non-numeric value fails in
			// Integer.valueOf before the AA115 check is reached.
			OrgType oType = OrgType.valueOf(Integer.valueOf(exValue), false, true, true);
			if (oType == null) {
				throw new IAMException(IAMErrorCode.AA115);
			}
			break;
		case 2:
			IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), clientValue.getRow()));
			checkAppAccountSanity(oauthGroup.getOrgType(),exValue);break;
		case 6:
			IAMOAuthAppGroup oauthGroup2 = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), clientValue.getRow()));
			checkServiceOrgSanity(oauthGroup2.getOrgType(),exValue);break;
		// Case 3 takes the account id from the client zid, not from exValue: the group id is split
		// on "-" and its second segment is validated as an app account. exValue is then used as
		// the OIDC app id under that account, and the app must exist and be enabled (SAML102).
		case 3:
			String clientZid = clientValue.getClientZid();
			String groupId = OAuth2Util.getAppGroupIDFromClientZID(clientZid);
			String[] spaceSplit = groupId.split("-");
			IAMOAuthAppGroup oauthGroup3 = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), clientValue.getRow()));
			int orgType = oauthGroup3.getOrgType();
			String zaaid = spaceSplit[1];
			checkAppAccountSanity(orgType,zaaid);
			OIDCAppVO oidcApp = Util.appAccountVOAPI.getOIDCApp(orgType, zaaid, exValue);
			if(oidcApp==null||!oidcApp.isEnabled()) {
				throw new IAMException(IAMErrorCode.SAML102);
			}
			break;
		// Types 9 and 7 share one check: the client type must be internal (OA108), and the zid
		// must resolve either to a service-org type or, failing that, to an app-account org type
		// (AA115).
		case 9 : 
		case 7:
			if(!AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(clientValue.getClientType()).getIsInternal()) {
				throw new IAMException(IAMErrorCode.OA108);
			}
			OrgType oType1 = OrgType.getServiceOrgType(exValue)!=null?OrgType.getServiceOrgType(exValue):OrgType.getAppAccountOrgType(exValue);
			if(oType1==null) {
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
			break;
		// For case 5 the client type decides what is checked. The org-style verify types, the
		// agent user app and parent-child API key types validate the org embedded in the client
		// zid. The two user verify types validate exValue as a user. Any other client type is
		// rejected with OA108.
		case 5:
			if(clientValue.getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG.getType()||clientValue.getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG_APPLICATION.getType()||clientValue.getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG_USER.getType() || clientValue.getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.AGENT_USER_APP.getType() || clientValue.getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_APPLICATION.getType() || AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(clientValue.getClientType()).isParentChildApiKeyModel()) {
				IAMOAuthAppGroup oauthGroup4 = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), clientValue.getRow()));
				int orgType1 = oauthGroup4.getOrgType();
				checkOrgSanity(orgType1, clientValue.getClientZid());
			}else if(clientValue.getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_USER.getType()||clientValue.getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_USER_APPLICATION.getType()) {
				checkUserSanity(exValue);
			}else {
				throw new IAMException(IAMErrorCode.OA108);
			}
			break;
		// Case 10 validates the org from the client zid, using the client-portal check when this
		// server runs as the client server and the ordinary org check otherwise.
		case 10: 
			IAMOAuthAppGroup oauthGroup5 = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), clientValue.getRow()));
			int orgType2 = oauthGroup5.getOrgType();
			if(ClientPortalUtil.isClientServer()) {
				OAuth2Util.checkClientPortalSanity(orgType2, clientValue.getClientZid());
			}else {
				checkOrgSanity(orgType2, clientValue.getClientZid());
			}
			break;
		default: throw new IAMException(IAMErrorCode.OA108);
		
		}
	}

	/**
	 * Accepts a zuid that maps to an account id only when its user exists (U101), is confirmed
	 * (U121) and is active (U120), checked in that order so a missing user always reports U101. A
	 * zuid with no account id is accepted only if it resolves to a client-portal account.
	 */
	private static void checkUserSanity(String zuid) throws Exception {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid==null) {
			
			Account acc = ClientPortalUtil.validateAndGetClientAccount(zuid);
			if(acc!=null) {
				return;
			}
			throw new IAMException(IAMErrorCode.U101);
		}
		User user=Util.USERAPI.getUserFromZUID(zuid);
		if(user==null) {
			throw new IAMException(IAMErrorCode.U101);
		}
		else if(!user.isConfirmed()) {
			throw new IAMException(IAMErrorCode.U121);
		}
		else if(!user.isActive()) {
			throw new IAMException(IAMErrorCode.U120);
		}
	}

	/**
	 * A zaaid with no account-id mapping is accepted only when the account behind it has account
	 * type CLIENT (compared case-insensitively). Otherwise the app account must exist and be
	 * enabled, or AA103 is thrown. Long.parseLong throws on a non-numeric zaaid.
	 */
	private static void checkAppAccountSanity(int orgType, String zaaid) throws Exception {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid==null) {
			Account acc = Accounts.getAccountURI(zaaid).GET();
			if(acc!=null && ((com.zoho.accounts.AccountsConstants.AccountType.CLIENT.name().toLowerCase()).equalsIgnoreCase(acc.getAccountType()))) {
				return ;
			}
			throw new IAMException(IAMErrorCode.AA103);
		}
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType,Long.parseLong(zaaid));
		if(appAcc==null||!appAcc.isEnabled()) {
			throw new IAMException(IAMErrorCode.AA103);
		}
	}
	
	/**
	 * Rejects with SORG108 when the service org is missing or disabled for the given org type.
	 */
	private static void checkServiceOrgSanity(int orgType, String zsoid) throws Exception {
		ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType,IAMUtil.getLong(zsoid));
		if(sOrg==null||!sOrg.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
	}
	
	/**
	 * Takes the second "-" segment of the client's group id as the org id. For a group id shaped
	 * like prefix-123 that is "123". It then validates that id as a service org or an app account,
	 * depending on the org type. An unknown org type is rejected with AA115; a known type that is
	 * neither kind passes without a lookup.
	 */
	private static void checkOrgSanity(int orgType,String clientZid) throws Exception {
		String groupId = OAuth2Util.getAppGroupIDFromClientZID(clientZid);
		String[] spaceSplit = groupId.split("-");
		String zid = spaceSplit[1];
		OrgType oType = OrgType.valueOf(orgType, false, true, true);
		if (oType == null) {
			throw new IAMException(IAMErrorCode.AA115);
		} 
		if (oType.isServiceOrg()) {
			checkServiceOrgSanity(orgType,zid);
		}
		else if(oType.isAppAccountType()) {
			checkAppAccountSanity(orgType,zid);
		}
		
	}

	/**
	 * Fills in client id and secret for a new client row. A row written with no request URI that
	 * already has both values is returned untouched. With a URI, the client id is regenerated (and
	 * made unique per data centre) unless X-OAuth-Sync is "true", and the secret is regenerated
	 * unless X-OAuth-unified-secret is "true". With no URI, neither regeneration branch runs.
	 */
	public static Row setClientCredentials(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		DataObject dO = handlerInfo.getDataObject();
		IAMOAuthClient oauth = new IAMOAuthClient(row);
		IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), row));
		String clientID =oauth.getClientId();
		String clientSecret = oauth.getClientSecret();
		if(handlerInfo.getURI()==null && clientID != null && clientSecret != null) {
			return row;
		}
		// Sync writes keep the client id sent by the other data centre so both copies share one
		// id; the DC-unique step makes ids from different centres distinct.
		if (handlerInfo.getURI() != null && (handlerInfo.getURI().getHeader("X-OAuth-Sync") == null || !("true".equals(handlerInfo.getURI().getHeader("X-OAuth-Sync"))))) {
			clientID = AccountsUtil.generateClientCredentials(null,oauthGroup.getOauthAppGroupId(),true);
			clientID = DCLUtil.generateDCUniqueString(clientID);
			oauth.setClientId(clientID);
		} 
		if (handlerInfo.getURI() != null && (handlerInfo.getURI().getHeader("X-OAuth-unified-secret") == null || !("true".equals(handlerInfo.getURI().getHeader("X-OAuth-unified-secret"))))) {
			oauth.setClientSecret(AccountsUtil.generateClientCredentials(oauth.getZid(),oauthGroup.getOauthAppGroupId(),false));
		} 
		
		// For a group id that is not one of the predefined OAuthAppGroup values but maps to an ORG
		// account, the client defaults to the org_client restriction. A restriction the caller
		// already set is kept.
		if(OAuth2Util.OAuthAppGroup.getOAuthAppGroup(oauthGroup.getOauthAppGroupId())==null) {
			String zaid = OAuth2Util.getAccountIdForGroupId(oauthGroup.getOauthAppGroupId(), AccountsConstants.AccountType.ORG);
			if(zaid!=null) {
				if(oauth.getIsRestricted()==null) {
					oauth.setIsRestricted(OAuthRestrictedType.org_client.getType());
				}
			}
		}	
		// Hands the credentials back to the caller through URI attributes, because the hook's
		// return value is the row.
		if(handlerInfo.getURI()!=null) {
			handlerInfo.getURI().addAttribute("clientID", clientID);
			handlerInfo.getURI().addAttribute("clientSecret", clientSecret);
		}
		return row;
	}
	
	/**
	 * Gives a client a fresh secret only when its secret is blank and its primary data centre is
	 * set and differs from this one. This covers a client copied in from another centre without a
	 * usable secret; clients owned here keep their secret.
	 */
	public static  Row recreateOAuthClientSecret(HandlerInfo handlerInfo) throws Exception {
		Row clientRow = handlerInfo.getRow();
        IAMOAuthClient oauth = new IAMOAuthClient(clientRow);
        String clientSecret = oauth.getClientSecret();
        if (!Util.isValid(clientSecret) && oauth.getPrimaryDc() != null && !oauth.getPrimaryDc().equalsIgnoreCase(DCLUtil.getLocation())) {
            oauth.setClientSecret(AccountsUtil.generateClientCredentials(oauth.getZid(), null, false));
        }
        return clientRow;
    }
	
	/**
	 * Creates a grant token for the row unless the URI attribute IGNORE_GRANT_TOKEN is true. The
	 * plain token is returned in the "Token" attribute; only its hash is stored.
	 */
	public static Row setGrantTokenInfo(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		if(handlerInfo.getURI()!=null&&handlerInfo.getURI().getAttribute("IGNORE_GRANT_TOKEN")!=null&&(Boolean)handlerInfo.getURI().getAttribute("IGNORE_GRANT_TOKEN")) {
			return row;
		}
		IAMOAuthGrantToken grtToken = new IAMOAuthGrantToken(row);
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
		// Each ticket is a truncated base-16 SHA-512 digest (length argument 32) over the user zid
		// joined with the client id or secret, plus a random code and the current time. The random
		// part makes two tokens issued for the same user and client in the same millisecond still
		// differ.
		String ticket1=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {grtToken.getUserZid()+oauthClient.getClientId(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		String ticket2=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {grtToken.getUserZid()+oauthClient.getClientSecret(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		// The stored value is G.sha512Hex(ticket1, ticket2) while the caller receives
		// G.ticket1.ticket2, for group id G. A presented token can be re-hashed to find its row,
		// and the group prefix lets the owning group be found without a lookup.
		String tokenHash=CodecUtil.sha512Hex(new String[] {ticket1,ticket2});
		tokenHash = oauthGroup.getOauthAppGroupId() + "." + tokenHash;
		grtToken.setGrantToken(tokenHash);
		if(handlerInfo.getURI()!=null) {
			handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
		}
		return row;
	}
	
	/**
	 * Same scheme as setGrantTokenInfo applied to refresh tokens, skipped when the URI attribute
	 * IGNORE_REFRESH_TOKEN is true.
	 */
	public static Row setRefreshTokenInfo(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		if(handlerInfo.getURI()!=null&&handlerInfo.getURI().getAttribute("IGNORE_REFRESH_TOKEN")!=null&&(Boolean)handlerInfo.getURI().getAttribute("IGNORE_REFRESH_TOKEN")) {
			return row;
		}
		IAMOAuthRefreshToken refToken = new IAMOAuthRefreshToken(row);
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
		String ticket1=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {refToken.getUserZid()+oauthClient.getClientId(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		String ticket2=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {refToken.getUserZid()+oauthClient.getClientSecret(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		String tokenHash=CodecUtil.sha512Hex(new String[] {ticket1,ticket2});
		tokenHash = oauthGroup.getOauthAppGroupId() + "." + tokenHash;
		refToken.setRefreshToken(tokenHash);
		if(handlerInfo.getURI()!=null) {
			handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
		}
		return row;
	}
    
	/**
	 * Builds a new refresh-token hash in the same format but does not write it to the row. It
	 * returns the hash as the column value and publishes the plain token in the "Token" attribute,
	 * so the caller rotates the token value through the returned column.
	 */
	public static String updateRefreshToken(HandlerInfo handlerInfo) throws Exception{
		Row row = handlerInfo.getRow();
		IAMOAuthRefreshToken refToken = new IAMOAuthRefreshToken(row);
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
		String ticket1=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {refToken.getUserZid()+oauthClient.getClientId(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		String ticket2=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {refToken.getUserZid()+oauthClient.getClientSecret(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		String tokenHash=CodecUtil.sha512Hex(new String[] {ticket1,ticket2});
		tokenHash = oauthGroup.getOauthAppGroupId() + "." + tokenHash;
		if(handlerInfo.getURI()!=null) {
			handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
		}
		return tokenHash;
	}
	
	/**
	 * Generates the access-token hash only when the row has none, so a caller-supplied token is
	 * kept and no "Token" attribute is published for it.
	 */
	public static Row setAccessTokenInfo(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		IAMOAuthAccessToken accToken = new IAMOAuthAccessToken(row);
		DataObject dO = handlerInfo.getDataObject();
		if(accToken.getAccessToken()==null) {
			Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
			IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
			IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
			String ticket1=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {accToken.getUserZid()+oauthClient.getClientId(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
			String ticket2=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {accToken.getUserZid()+oauthClient.getClientSecret(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
			String tokenHash=CodecUtil.sha512Hex(new String[] {ticket1,ticket2});
			tokenHash = oauthGroup.getOauthAppGroupId() + "." + tokenHash;
			accToken.setAccessToken(tokenHash);
			if(handlerInfo.getURI()!=null) {
				handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
			}
		}
		// A missing expiry defaults to one hour: 60*60*1000 = 3,600,000 ms added to the current
		// time.
		if(accToken.getExpiryTime()==null) {
			accToken.setExpiryTime(System.currentTimeMillis()+(60*60*1000L));
		}
		return row;
	}
	
	/**
	 * Runs before a refresh token is stored and refuses it with OA117 when the user already holds
	 * the allowed number of tokens for this client. Tokens with user zid "-1" skip the check. Only
	 * OA117 leaves the method; any other failure is logged and the row is returned, so a broken
	 * check does not block issuing.
	 */
	public static Row checkRTlimitforInternal(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthRefreshToken refreshToken = new IAMOAuthRefreshToken(row);
			if("-1".equals(refreshToken.getUserZid()))
			{
				return row;
			}
			DataObject dO = handlerInfo.getDataObject();
			// The optional IAMOAuthRefreshTokenOrgInfo row in the same write supplies the org zid
			// used by the org-specific count; without it orgId stays null.
			boolean orgInfoPresent = dO.getRow("IAMOAuthRefreshTokenOrgInfo")!=null;
			String orgId = orgInfoPresent ? (String) dO.getRow("IAMOAuthRefreshTokenOrgInfo").getAsJSON().get("zid") :null;
			Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
			IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
			OAuthClientCategory ct = OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
			if(ct.isRTcheckneeded())
			{ 
				if(isRefreshTokenLimitExcededforInternal(oauthClient, refreshToken.getUserZid(), orgId, ct))
				{
					LOGGER.log(Level.FINE, "Max Refresh token limit reached for client {0} and zuid {1}",new String[]{oauthClient.getClientId(), refreshToken.getUserZid()});
					throw new IAMException(IAMException.IAMErrorCode.OA117);
				}
			}
		} catch (Exception e) {
			if(e instanceof IAMException && ((IAMException) e).getErrorCodeObj()==IAMException.IAMErrorCode.OA117)
				throw (IAMException) e;
			LOGGER.log(Level.SEVERE, "Exception while checking RT limit for internalOAuth ",e);
		}
		return row;
		
	}
   
	/**
	 * Counts the user's existing refresh tokens for the client and compares the count with a
	 * threshold. The threshold comes from the client's ALLOWED_REFRESH_TOKEN property when set,
	 * otherwise from the category default. For EXTERNAL_INSTALLABLE clients that default is
	 * lowered to the mapped maximum instance count when that is smaller. The limit counts as
	 * reached when count >= threshold.
	 */
	private static boolean isRefreshTokenLimitExcededforInternal(IAMOAuthClient client, String userZid,String orgId,OAuthClientCategory ct) throws ResourceException
	{
		OAuthClientType type = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType());
		String clientId = client.getClientId();
		OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),
				clientId, false);
		String prop = OAuth2Util.getClientPropertyValue(oauthclient, OAuthClientPropertiesConstants.ALLOWED_REFRESH_TOKEN.getOAuthClientProperty());
		// A client cloned into other spaces keeps tokens under each space's group as well, so
		// those group ids are collected. A property value "g1:a-g2:b" yields g1 and g2 (the part
		// before each ':'), added after the client's own group.
		String clientInSpaces = OAuth2Util.getClientPropertyValue(oauthclient,OAuthClientPropertiesConstants.OAUTH_CLIENT_CLONED_IN_SPACES.getOAuthClientProperty());
		List<String> groupIds = new ArrayList<String>();
		groupIds.add(oauthclient.getParent().getOauthAppGroupId());
		if(Util.isValid(clientInSpaces)) {
			String[] spaces = clientInSpaces.split("-");
			for(String sp : spaces) {
				String[] ss = sp.split(":");
				groupIds.add(ss[0]);
			}
		}
		int nthresold = -1;
		if(prop!=null) {
			nthresold=IAMUtil.getInt(prop);
		}
		long tokenCount =0;
	 switch (type) {
		// Org-specific types count only in the client's own group and only tokens whose org-info
		// zid equals orgId. Every other type sums the user's tokens across the own group and all
		// cloned groups.
		case USER_INTERNAL_ORG_SPECIFIC:
		case APP_VERIFY_ORG_APPLICATION:
		case APP_VERIFY_USER_APPLICATION:
			Criteria orgInfoCriteria = new Criteria(RESOURCE.OAUTHREFRESHTOKENORGINFO.ZID, orgId);
			tokenCount = OAuthResource
					.getOAuthRefreshTokenURI(oauthclient.getParent().getOauthAppGroupId(), clientId).getQueryString().setCriteria(
							new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, userZid)
							.and(orgInfoCriteria)
							)
					.build().COUNT();
			break;

		default:
			for(String grp : groupIds)
			{
				tokenCount+=OAuthResource
						.getOAuthRefreshTokenURI(grp, clientId).getQueryString().setCriteria(
								new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, userZid)
								)
						.build().COUNT();
			}
			break;
		}
	 if (nthresold == -1) {
		 nthresold = OAuthTokenThrottler.getRefreshTokenThreshold(ct);
		 if (AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE == ct) {
			 OAuthMetaDataClient metaClient = OAuthVerifyInstallUtil.getClientMapping(client.getClientDomain());
			 if (metaClient != null && metaClient.getMaxLimitOfInstances() < nthresold) {
				 nthresold = metaClient.getMaxLimitOfInstances();
			 }
		 }
	 }

	 // With the CLEANUP_TOKENS_BASED_ON_LAT property true, stale tokens are deleted once the count
	 // passes half the threshold (integer division), and the deletions are subtracted. With
	 // threshold 5, half is 2, so a count of 3 triggers cleanup; if one token is deleted the count
	 // becomes 2, under the limit.
	 if (Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(clientId, false, OAuthClientPropertiesConstants.CLEANUP_TOKENS_BASED_ON_LAT.getOAuthClientProperty()))
			 && tokenCount > (nthresold / 2)) {
		 int tokensDeleted = deleteUnusedTokens(clientId, groupIds, userZid, client);
		 tokenCount -= tokensDeleted;
	 }
	 if(tokenCount>=nthresold) 
	 	return true;
	 else
		return false;
	
   }

	/**
	 * Deletes the user's refresh tokens across the given groups that have no usage record, or
	 * whose last activity is more than 7 whole days old, and returns how many it deleted. The
	 * token list is read with SLAVE_FETCH. Usage is looked up under the key "group.autoId", the
	 * same key removeRTUsage deletes.
	 */
	private static int deleteUnusedTokens(String clientId, List<String> groupIds, String userZid, IAMOAuthClient client) throws ResourceException {
		int tokensDeleted = 0;
		OAuthClient cli = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
		for (String grp : groupIds) {
			OAuthRefreshToken[] tokens = (OAuthRefreshToken[]) OAuthResource
			.getOAuthRefreshTokenURI(grp, clientId).getQueryString().setCriteria(
					new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, userZid)
					).build().addHeader(HTTPHeader.SLAVE_FETCH, "true").GETS();
			
			if(tokens == null) {
				continue;
			}
			
			for (OAuthRefreshToken token : tokens) {
				long rtAutoId = IAMUtil.getLong(token.getOauthRefreshTokenAutoId());
				OAuthTokenUsageInfo info = OAuthResource.getOAuthTokenUsageInfoURI(client.getClientZid(), grp + "." + rtAutoId).GET();
				if (info == null) {
					OAuth2Util.deleteRefreshToken(cli, token, OAuthTokenRevokeReason.oauth_admin_revoke);
					tokensDeleted++;
				} else {
					long lastActivityTimestamp = info.getLastActivityTimestamp();
					long currentTimestamp = System.currentTimeMillis();
					long difference = currentTimestamp - lastActivityTimestamp;
					// toDays truncates, so activity 7 days and 23 hours ago gives 7 and the token
					// is kept; only 8 or more whole days deletes it.
					long daysDifference = TimeUnit.MILLISECONDS.toDays(difference);
					if (daysDifference > 7) {
						OAuth2Util.deleteRefreshToken(cli, token, OAuthTokenRevokeReason.oauth_admin_revoke);
						tokensDeleted++;
					}
				}
			}
		}
		
		return tokensDeleted;
	}
  
	/**
	 * For client categories that do not enforce the refresh-token limit at insert time, hands the
	 * new token to the throttler queue instead, with the request IP or "local". The custom-space
	 * group is left out. Failures are logged and never block the write.
	 */
	public static void removeOldRefreshToken(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthRefreshToken refreshToken = new IAMOAuthRefreshToken(row);
			DataObject dO = handlerInfo.getDataObject();
			Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
			IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
			OAuthClientCategory ct = OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
			if(!ct.isRTcheckneeded()) {
				IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(
						dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
				String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : "local";
				if (!oauthGroup.getOauthAppGroupId().equals(OAuthAppGroup.OAUTH_CUSTOM_SPACE.getOAuthAppGroupID())) {
					OAuthTokenThrottler.enqueueRefreshToken(oauthGroup.getOauthAppGroupId(), oauthClient.getClientId(),
						refreshToken.getUserZid(), ipAddress, ct);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while clearing old refreshToken ", e);
		}
	}
    
	/**
	 * Publishes the stored row's refresh-token auto id as the URI attribute RT_AID so the caller
	 * can reference the new token; failures are only logged.
	 */
	public static void getRTAutoID(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthRefreshToken refreshToken = new IAMOAuthRefreshToken(row);
			handlerInfo.getURI().addAttribute("RT_AID", refreshToken.getOauthRefreshTokenAutoId());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while setting RT auto ID ", e);
		}
	}
	
	/**
	 * Queues an access token with the throttler only when it belongs to a refresh token and the
	 * client category does not check the access-token limit at insert. Failures are logged and not
	 * rethrown.
	 */
	public static void removeOldAccessToken(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthAccessToken accToken = new IAMOAuthAccessToken(row);
			if (Util.isValid(accToken.getRefreshToken())) {
				DataObject dO = handlerInfo.getDataObject();
				Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
				OAuthClientCategory ct = OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
				if(!ct.isATcheckneeded()) {
					IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(
							dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
					OAuthTokenThrottler.enqueueAccessToken(oauthGroup.getOauthAppGroupId(), oauthClient.getClientId(),
							accToken.getUserZid(), accToken.getRefreshToken(), "", ct);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while clearing old accessToken ", e);
		}
	}


	/**
	 * Creates a device token and its user-facing verification code, unless the IGNORE_DEVICE_TOKEN
	 * header is "true" (any case). The token uses the same two-ticket hash scheme as the other
	 * tokens. The plain token and code are returned in the "Token" and "VCode" attributes.
	 */
	public static Row setDeviceTokenInfo(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		IAMOAuthDeviceToken devToken = new IAMOAuthDeviceToken(row);
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		IAMOAuthAppGroup oauthGroup = new IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
		if(handlerInfo.getURI()!=null && "true".equalsIgnoreCase(handlerInfo.getURI().getHeader("IGNORE_DEVICE_TOKEN"))) {
			return row;
		}
		String ticket1=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {devToken.getUserZid()+oauthClient.getClientId(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		String ticket2=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {devToken.getUserZid()+oauthClient.getClientSecret(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		String tokenHash=CodecUtil.sha512Hex(new String[] {ticket1,ticket2});
		String appCode;
		// A standalone data centre uses a 4-character app code. Otherwise a 3-character code is
		// made unique per data centre, so codes issued by different centres do not clash. The
		// verification code is appCode + "-" + a 4-character code.
		if(DCLUtil.isStandAloneDC()) {
			appCode = MailUtil.Generator.AppCode.generate(4);
		}
		else {
			appCode = MailUtil.Generator.AppCode.generate(3);
			appCode = DCLUtil.generateDCUniqueString(appCode);
		}
		String vcode=appCode+"-"+MailUtil.Generator.VerificationCode.generate(4);
		tokenHash = oauthGroup.getOauthAppGroupId() + "." + tokenHash;
		devToken.setVerificationCode(vcode);
		devToken.setDeviceToken(tokenHash);
		if(handlerInfo.getURI()!=null) {
			handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
			handlerInfo.getURI().addAttribute("VCode", vcode);
		}
		return row;
	}

	/**
	 * Keeps the user's list of owned OAuth apps in step with the client's zid. When an update
	 * moves the client to another zid, the link under the old zid is removed and a link under the
	 * new zid is written with POSTONPUT, which also covers an unchanged zid. Only zids that map to
	 * an account id, that is user zids, get a link. Errors are logged and rethrown so the client
	 * write fails too.
	 */
	public static void updateDetailsToUser(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		try {
			if (handlerInfo.getURI() != null) {
				IAMOAuthClient oauth = new IAMOAuthClient(row);
				String old_zid = null;
				if (handlerInfo.getOldMessage() != null) {
					old_zid = ((OAuthClient) handlerInfo.getOldMessage()).getZid();
				}
				if (old_zid != null && !old_zid.equals(oauth.getZid())) {
					String z_id = old_zid;
					String zaid = RestProtoUtil.getZAIDFromZUID(z_id);
					if (zaid != null) {
						Accounts.getUserOAuthAppsURI(zaid, z_id, oauth.getClientZid()).DELETE();
					}
				}
				String z_id = oauth.getZid();
				if (z_id != null) {
					String zaid = RestProtoUtil.getZAIDFromZUID(z_id);
					if (zaid != null) {
						Accounts.getUserOAuthAppsURI(zaid, z_id, oauth.getClientZid()).POSTONPUT(UserOAuthApps
								.newBuilder().setAppClientZid(oauth.getClientZid()).build());
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while Updating details to user ", e);
			throw e;
		}
	}
	
	/**
	 * Removes the owning user's app link when a client is deleted; zids with no account-id mapping
	 * are skipped. Errors are rethrown.
	 */
	public static void deleteDetailsFromUser(HandlerInfo handlerInfo) throws Exception {
		
		try {
			OAuthClient cli = (OAuthClient) handlerInfo.getMessage();
			String z_id = cli.getZid();
			if (z_id != null) {
				String zaid = RestProtoUtil.getZAIDFromZUID(z_id);
				if (zaid != null) {
					Accounts.getUserOAuthAppsURI(zaid, z_id,cli.getClientZid()).DELETE();
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting details to user ", e);
			throw e;
		}
	}
	
	/**
	 * When a refresh-token key whose name contains "rawadt-" is deleted, its JSON value (with adt,
	 * zaid and zuid) identifies an all-domains token. That token is deleted with sign-out type
	 * RTO, so the web session bound to it ends along with the key.
	 */
	public static void logoutWebSessionHandler(HandlerInfo handlerInfo) throws Exception {

		try {
			OAuthRefreshTokenKey refreshTokenKey = (OAuthRefreshTokenKey) handlerInfo.getMessage();
			if (refreshTokenKey.getKeyName().contains("rawadt-")) {
				JSONObject json = new JSONObject(refreshTokenKey.getKeyValue());
				if (json != null && json.has("adt") && json.has("zaid") && json.has("zuid")) {
					Accounts.UserAllDomainsTokenURI uadturi = Accounts.getUserAllDomainsTokenURI(json.get("zaid"), json.get("zuid"), json.get("adt")); 
					uadturi.addAttribute("signout_type".toString(), AuditOperation.RTO.dbValue());
					uadturi.DELETE();
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting details to user ", e);
			throw e;
		}

	}

	/**
	 * Runs when a user revokes an app's access grant. It deletes the user's access tokens and
	 * refresh tokens for that client in its own group and every cloned space, then the OpenID
	 * record in the own group. It is skipped during user migration and when
	 * X-Refresh-Token-Deleted is "true", and returns early when the grant lacks a client zid or
	 * account id, or the client no longer exists.
	 */
	public static void handleRevokeFromUser(HandlerInfo handlerInfo) throws Exception {
		
		try {
			if (HandlerUtil.isUserMigration(handlerInfo.getURI()) || "true".equals(handlerInfo.getURI().getHeader("X-Refresh-Token-Deleted"))) {
				return ;
			}
			OAuthAccessGrant cli = (OAuthAccessGrant) handlerInfo.getMessage();
			String clientZid = cli.getClientZid();
			if (clientZid == null || cli.getParent().getZaid() == null) {
				return;
			}
			String appGroupID = OAuth2Util.getAppGroupIDFromClientZID(clientZid);
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(appGroupID, clientZid, true);
			if (client == null) {
				return;
			}
			String clientInSpaces = OAuth2Util.getClientPropertyValue(client,OAuthClientPropertiesConstants.OAUTH_CLIENT_CLONED_IN_SPACES.getOAuthClientProperty());
			List<String> groupIds = new ArrayList<String>();
			groupIds.add(appGroupID);
			if(Util.isValid(clientInSpaces)) {
				String[] spaces = clientInSpaces.split("-");
				for(String sp : spaces) {
					String[] ss = sp.split(":");
					groupIds.add(ss[0]);
				}
			}
			for(String groupId : groupIds) {
				// All of the user's access tokens for the client in this group are removed in one
				// criteria delete.
				OAuthResource.getOAuthAccessTokenURI(groupId, client.getClientId()).getQueryString()
				.setCriteria(new Criteria(RESOURCE.OAUTHACCESSTOKEN.USER_ZID, cli.getParent().getZuid())).build().DELETE();
				OAuthRefreshTokenURI refUri =  OAuthResource.getOAuthRefreshTokenURI(groupId, client.getClientId()).getQueryString()
						.setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, cli.getParent().getZuid())).build();
						OAuthRefreshToken[] refTokens = refUri.GETS();
						if (refTokens != null) {
							for (OAuthRefreshToken token : refTokens) {
								// Refresh tokens are deleted one by one, with AUDITING_DONE set,
								// so auditDeleteRefreshToken skips them; the entry is written here
								// instead, with the user_revoked reason and the request IP and
								// agent, or "local" and "UNKNOWN" when there is no request.
								OAuthRefreshTokenURI refToken =
										OAuthResource.getOAuthRefreshTokenURI(groupId, client.getClientId(), token.getRefreshToken());
								refToken.addHeader(HTTPHeader.AUDITING_DONE, "true");
								boolean result = refToken.DELETE();
								if (result) {
									String ipAddress = (IAMUtil.getCurrentRequest() != null) ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
									String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
									OAuth2Util.auditOAuth(client, cli.getParent().getZuid(), cli.getParent().getZaid(), ipAddress,token.getRefreshToken(), OAuthTokenRevokeReason.user_revoked.name(), null, uAgent, OAuthAuditOpeation.DELETE_REFRESH, System.currentTimeMillis(), null, ClientPortalUtil.getCurrentZAID() != null);
								}
							}
						}
			}
			OAuthResource.getOAuthOpenIdURI(appGroupID, client.getClientId(), cli.getParent().getZuid()).DELETE();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting details to user ", e);
			throw e;
		}
	}
	
	/**
	 * Deleting a refresh token also deletes every access token issued from it, unless the request
	 * sets Disable-Access-Token-Clearance to "true". Deletions with no request URI do not cascade.
	 */
	public static void handleDeleteRefreshToken(HandlerInfo handlerInfo) throws Exception {
		
		try {
			OAuthRefreshToken refToken = (OAuthRefreshToken) handlerInfo.getMessage();
			if(refToken != null && handlerInfo.getURI() != null && !"true".equals(handlerInfo.getURI().getHeader("Disable-Access-Token-Clearance"))) {
				OAuthAccessTokenURI tokenUri = OAuthResource.getOAuthAccessTokenURI(refToken.getParent().getOauthAppGroupId(),refToken.getParent().getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN, refToken.getRefreshToken())).build(); //NO i18N
				tokenUri.DELETE();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting details to user ", e);
			throw e;
		}
	}
	
	/**
	 * Clone-session keys come in pairs that point at each other, so deleting one removes its
	 * partner. A CLONE_SESSION_INFO key on a device token names the mobile client and refresh
	 * token holding the CLONE_SESSION_ASSOCIATED_TOKEN partner. An associated-token key decodes to
	 * session info naming the device token holding the CLONE_SESSION_INFO partner.
	 */
	public static void handleDeleteRefreshTokenKey(HandlerInfo handlerInfo) throws Exception {

		OAuthRefreshTokenKey refreshTokenKey = (OAuthRefreshTokenKey) handlerInfo.getMessage();
		switch (AccountsInternalConst.OAuthConstants.RefreshTokenKeys.getKey(refreshTokenKey.getKeyName())) {
			case CLONE_SESSION_INFO:
				CloneMobileSessionInfo sessionInfo = new CloneMobileSessionInfo(refreshTokenKey.getKeyValue());
				String mClientId = sessionInfo.getMobileClientId();
				String mRToken = sessionInfo.getMobileRefreshToken();
				OAuthDBUtil.deleteRefreshTokenKey(OAuth2Util.getOAuthGroupForClientID(mClientId), mClientId,
						mRToken, AccountsInternalConst.OAuthConstants.RefreshTokenKeys.CLONE_SESSION_ASSOCIATED_TOKEN);
				break;
			case CLONE_SESSION_ASSOCIATED_TOKEN:
				// Failures while removing the partner or writing the CLONE_SESSION_TERMINATION
				// audit are logged at INFO and do not stop the delete.
				try {
					String encryptedToken = refreshTokenKey.getKeyValue();
					CloneMobileSessionInfo sessionTokenInfo = OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(encryptedToken);
					if (sessionTokenInfo != null) {
						OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(sessionTokenInfo.getClientId()), sessionTokenInfo.getClientId(), false);
						boolean status = OAuthDBUtil.deleteRefreshTokenKey(client.getParent().getOauthAppGroupId(), client.getClientId(), sessionTokenInfo.getDeviceRefreshToken(), AccountsInternalConst.OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO);
						try {
							if (status) {
								HttpServletRequest req = IAMUtil.getCurrentRequest();
								OAuth2Util.auditOAuth(client, sessionTokenInfo.getZuid(), client.getZid(), IAMProxy._getIAMInstance().getRemoteIPAddr(IAMUtil.getCurrentRequest()), encryptedToken, sessionTokenInfo.getDeviceRefreshToken(), null, req.getHeader("User-Agent"), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.CLONE_SESSION_TERMINATION, System.currentTimeMillis(), null);
							}
						} catch (Exception ee) {
							LOGGER.log(Level.INFO, "Exception while auditing ", ee);
						}
					}
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while deleting session Token", e);
				}
				break;
		}
	}
	
	/**
	 * A device name that does not parse as a JSON object is taken as a device id, and this refresh
	 * token's client is detached from that user device. A JSON device name leaves device records
	 * alone. Errors are only logged.
	 */
	public static void handleDeviceDetailsRemoval(HandlerInfo handlerInfo) throws Exception {
		
		OAuthRefreshToken refToken = (OAuthRefreshToken) handlerInfo.getMessage();
		try {
			if (refToken == null) {
				return ;
			}
			String deviceInfo = refToken.getDeviceName();
			if (Util.isValid(deviceInfo)) {
				try {
					new JSONObject(deviceInfo);
				}
				catch (JSONException e) { //not a json object.
					OAuthDBUtil.deleteClientFromUserDevice(deviceInfo, refToken.getRefreshToken());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting details to user ", e);
		}
	}
	
	/**
	 * Creates an API key with the two-ticket hash scheme, keyed on the token's zid, unless the URI
	 * attribute IGNORE_API_TOKEN is true. The group prefix comes from the client loaded through
	 * the internal API, not from the DataObject.
	 */
	public static Row setOAuthApiTokenInfo(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		if(handlerInfo.getURI()!=null&&handlerInfo.getURI().getAttribute("IGNORE_API_TOKEN")!=null&&(Boolean)handlerInfo.getURI().getAttribute("IGNORE_API_TOKEN")) {
			return row;
		}
		IAMOAuthApiToken apiToken = new IAMOAuthApiToken(row);
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		OAuthClient oauthClientObj = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(oauthClient.getClientId()), oauthClient.getClientId(), false);
		boolean apiLengthConstraint = Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(oauthClientObj, OAuthClientPropertiesConstants.API_TOKEN_LENGTH_CONSTRAINT.getOAuthClientProperty()));
		String ticket1=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {apiToken.getZid()+oauthClient.getClientId(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		String ticket2=CodecUtil.getTruncatedSHA512HashUsingBase16(null,32,new String[] {apiToken.getZid()+oauthClient.getClientSecret(),MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis())});
		// With API_TOKEN_LENGTH_CONSTRAINT true, both tickets are cut to 20 characters before
		// hashing, so the key handed out is group + "." + 20 + "." + 20 characters; the stored
		// hash is over the cut tickets, so lookups still match.
		if (apiLengthConstraint) {
			ticket1 = ticket1.substring(0, 20);
			ticket2 = ticket2.substring(0, 20);
		}
		String tokenHash=CodecUtil.sha512Hex(new String[] {ticket1,ticket2});
		tokenHash = oauthClientObj.getParent().getOauthAppGroupId() + "." + tokenHash;
		apiToken.setApiKey(tokenHash);
		if(handlerInfo.getURI()!=null) {
			handlerInfo.getURI().addAttribute("Token" ,  oauthClientObj.getParent().getOauthAppGroupId()+"."+ticket1+"."+ticket2);
		}
		return row;
	}

	/**
	 * Refuses a new API key with OA118 once the zid already holds the threshold number of keys for
	 * this client. With threshold 3, a zid with 2 keys may add a third, and a fourth attempt sees
	 * count 3 and fails.
	 */
	public static Row checkLimitOnApiToken(HandlerInfo handlerInfo) throws Exception {
		
		Row row = handlerInfo.getRow();
		IAMOAuthApiToken apiToken = new IAMOAuthApiToken(row);
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		String clientId = oauthClient.getClientId();
		OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
		int threshold = OAuthKeyUtil.getOrDefaultApiKeyThreshold(oauthclient);
		long tokenCount = OAuthResource
				.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForClientID(clientId), clientId).getQueryString().setCriteria(
						new Criteria(RESOURCE.OAUTHAPITOKEN.ZID, apiToken.getZid())
						).build().COUNT();
		 if (tokenCount >= threshold) {
		    	throw new IAMException(IAMErrorCode.OA118);
		    } 
		return handlerInfo.getRow();
	}
	
	/**
	 * Writes the DELETE_REFRESH audit entry for a refresh token deleted outside
	 * handleRevokeFromUser; an AUDITING_DONE header of "true" means that entry already exists. The
	 * reason is the request URI when there is a request, else unknown_revoke. Audit failures are
	 * logged and never block the delete.
	 */
	public static Row auditDeleteRefreshToken(HandlerInfo handlerInfo) throws Exception {
		try {
			if("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.AUDITING_DONE.getName()))) {
				return handlerInfo.getRow();
			}
			OAuthRefreshToken token = (OAuthRefreshToken) handlerInfo.getMessage();
			if(token!=null) {
				String clientId = token.getParent().getClientId();
				OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
				String ipAddress = (IAMUtil.getCurrentRequest() != null) ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
				String uAgent = (IAMUtil.getCurrentRequest() != null) ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
				String reason = OAuthTokenRevokeReason.unknown_revoke.getReason();
				if(IAMUtil.getCurrentRequest() != null) {
					reason = IAMUtil.getCurrentRequest().getRequestURI();
				}
				// A group id that is not a predefined OAuthAppGroup but is a client account marks
				// a client-portal token, whose audit account id is the group id itself. Org-type
				// zids get no account id; user tokens get it from the user zid.
				boolean isClientPortal = OAuthAppGroup.valueByGroupID(token.getParent().getOauthAppGroupId(), true) == null ? ClientPortalUtil.isClientAccount(token.getParent().getOauthAppGroupId()) : false;
				String zaid = isClientPortal ? token.getParent().getOauthAppGroupId() : (OAuthToken.ZIDType.getzidType(token.getZidType()).isOrgZidType() ? null : CSUtil.getZAIDFromZuid(token.getUserZid()));
				OAuth2Util.auditOAuth(oauthClient, token.getUserZid(), zaid, ipAddress, token.getRefreshToken(), reason, null, uAgent, OAuthAuditOpeation.DELETE_REFRESH, System.currentTimeMillis(), null, isClientPortal);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while auditing oauth refreshtoken ", e);
		}
		return handlerInfo.getRow();
	}
	
	public static Row checkJSDomainPattern(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		IAMOAuthJavaScriptDomains dom = new IAMOAuthJavaScriptDomains(row);
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		boolean isValidationRequired =  ((oauthClient.getClientType().intValue()  != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH_INSTALLABLE.getType()) && 
				(oauthClient.getClientType().intValue() != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH_BROWSER_BASED.getType()));
		if(isValidationRequired) {
			String domainStr = dom.getDomain();
			if(!domainStr.startsWith("http")) {
				throw new IAMException(IAMErrorCode.OA115);
			}
			String domainss = domainStr.split("://")[1];
			if(domainss.contains("/")) {
				throw new IAMException(IAMErrorCode.OA115);
			} 
			if(!domainStr.contains("://")) {
				throw new IAMException(IAMErrorCode.OA115);
			}
			if(domainStr.contains("*")) {
				throw new IAMException(IAMErrorCode.OA115);
			}
		}
		return handlerInfo.getRow();
	}

	/**
	 * Refuses a new access token with OA116 when the limit is reached. INTERNAL_LDAP_CLIENT
	 * clients are always checked, even without a refresh token. Other types are checked only when
	 * the token belongs to a refresh token and the category requires it. Other failures are logged
	 * at WARNING and let the token through.
	 */
	public static Row checkATlimitForInternal(HandlerInfo handlerInfo) throws IAMException {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthAccessToken accToken = new IAMOAuthAccessToken(row);
			DataObject dO = handlerInfo.getDataObject();
			Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
			IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
			OAuthClientType clientType = OAuthClientType.getClienType(oauthClient.getClientType());
			switch (clientType) {
				case INTERNAL_LDAP_CLIENT :
					if (isAccessTokenLimitExceded(clientType, oauthClient, accToken.getRefreshToken(), accToken.getUserZid())) {
						throw new IAMException(IAMException.IAMErrorCode.OA116);
					}
					break;
					
				default :
					OAuthClientCategory ct = OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
					if(Util.isValid(accToken.getRefreshToken()) && ct.isATcheckneeded()) {
						if (isAccessTokenLimitExceded(clientType, oauthClient, accToken.getRefreshToken(), accToken.getUserZid())) {
							throw new IAMException(IAMException.IAMErrorCode.OA116);
						}
					}
					
			}
		} catch (Exception e) {
			if(e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.OA116)
				throw (IAMException) e;
			LOGGER.log(Level.WARNING, "Exception while cheking the access token limit ", e);
		}
		return row;
		
	}
	
	/**
	 * Counts the client's unexpired access tokens (expiry later than now) using SLAVE_FETCH,
	 * narrowed to one refresh token when given. The threshold is the ALLOWED_ACCESS_TOKEN
	 * property, or the per-type default when the property is absent. A count below the threshold
	 * passes; reaching it logs the details and reports exceeded. A ResourceException counts as not
	 * exceeded.
	 */
	private static boolean isAccessTokenLimitExceded(OAuthClientType clientType, IAMOAuthClient client, String refreshToken, String zid) {
		try {
			String clientId = client.getClientId();
			OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			String prop = OAuth2Util.getClientPropertyValue(oauthclient, OAuthClientPropertiesConstants.ALLOWED_ACCESS_TOKEN.getOAuthClientProperty());
			int nthresold = -1;
			if(prop!=null) {
				nthresold=IAMUtil.getInt(prop);
			}
			int threshold = nthresold != -1 ? nthresold :OAuthTokenThrottler.getAccessTokenThreshold(clientType);
			Criteria crt = new Criteria(RESOURCE.OAUTHACCESSTOKEN.EXPIRY_TIME, Criteria.Comparator.GREATER_THAN, System.currentTimeMillis());
			if (Util.isValid(refreshToken)) {
				crt = crt.and(RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN, refreshToken);
			}
			long tokenCount = OAuthResource
					.getOAuthAccessTokenURI(oauthclient.getParent().getOauthAppGroupId(), oauthclient.getClientId()).getQueryString().setCriteria(crt).build()
					.addHeader(HTTPHeader.SLAVE_FETCH.getName(), "true").COUNT();
			if(tokenCount < threshold) {
				return false;
			}
			
			LOGGER.log(Level.SEVERE, "The token limit reached for Client id {0} :: user zuid {1} :: client name {2} :: dB count {3}:: allowed count:: {4}", new Object[] {oauthclient.getClientId(), zid, oauthclient.getClientName(), tokenCount, threshold});
			return true;
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting the access token limit",e);
		}
		return false;
	}
	
	/**
	 * Validates a scope attached to a client. IAM2 method scopes must name a method hash present
	 * in the API stats map. Internal scopes pass unchecked. Any other scope must exist (A102),
	 * have an exposed type usable by the client's request type (OA106), have scope type 4 when the
	 * client is API-key based (A102), and request only operations the scope allows (OA119).
	 */
	public static Row checkIsScopeCompatable(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		IAMOAuthClientScopes oauthScope = new IAMOAuthClientScopes(row);
		if(oauthScope.getScopeType() == OAuthDefaultScopeType.IAM2_METHOD.getType()) {
			 if(!APIStats.getMethodHashMap().containsValue(Long.parseLong(oauthScope.getScopeId()))) {
				 LOGGER.log(Level.SEVERE, "Invalid iam2scope methodId passed {0}", oauthScope.getScopeId());
				 throw new IAMException(IAMErrorCode.OA106);
			 }
		}
		else if(!AccountsInternalConst.OAuthConstants.OAuthInternalScope.isInternalscope(oauthScope.getScopeId())){
			DataObject dO = handlerInfo.getDataObject();
			Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
			IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
			OAuthScope scope = OAuthScope.getOAuthScope(oauthScope.getScopeId());
			if (scope == null) {
				LOGGER.log(Level.WARNING, "Invalid scope passed {0}", new Object[] { oauthScope.getScopeId() });
				throw new ResourceException(ResourceException.ResourceErrorCode.A102);
			}
			OAuthRequestType requestType = OAuthRequestType.getRequestType(oauthClient.getClientType());
			if (!requestType.isScopeCompatableForRequest(scope.getScopeExposedType())) {
				LOGGER.log(Level.WARNING, "Incompatible exposed type passed {0}.{1}",
						new Object[] { scope.getAppName(), scope.getScopeName() });
				throw new IAMException(IAMErrorCode.OA106);
			}
			boolean isApiKey = OAuthClientType.getClienType(oauthClient.getClientType()).isApiKeyBased();
			if(isApiKey && oauthScope.getScopeType()!=4) {
				LOGGER.log(Level.WARNING, "Invalid api scope passed {0}.{1} ", new Object [] { scope.getAppName(), scope.getScopeName() });
				throw new ResourceException(ResourceException.ResourceErrorCode.A102);
			}
			if(!(OAuthScopeDetails.isOperationAllowed(scope.getAllowedOperationType(), oauthScope.getAllowedOperations()))) {
				LOGGER.log(Level.WARNING, "Incompatible operation type passed{0}.{1}",
						new Object[] { scope.getAppName(), scope.getScopeName() });
				throw new IAMException(IAMErrorCode.OA119);
			}
		}
		return row;
	}
	
	/**
	 * Writes a CROSS_DC_DEVICE_TOKEN_ACCEPT audit entry when a device token's user location
	 * differs from this data centre. Tokens without a location are not audited, and audit failures
	 * are logged only.
	 */
	public static Row auditOAuthUserLocation(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthDeviceToken deviceToken = new IAMOAuthDeviceToken(row);
			if(deviceToken.getUserLocation() != null && !DCLUtil.getLocation().equalsIgnoreCase(deviceToken.getUserLocation())) {
				DataObject dO = handlerInfo.getDataObject();
				Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
				OAuth2Util.auditOAuth("AaaServer", oauthClient.getClientZid(), oauthClient.getClientType(), null, null, handlerInfo.getURI().getRemoteIp(), deviceToken.getDeviceToken(), null, null, handlerInfo.getURI().getHeader("User-Agent"), OAuthAuditOpeation.CROSS_DC_DEVICE_TOKEN_ACCEPT, System.currentTimeMillis(), null, false, -1, false);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while adding cross dc audit ", e);
		}
		return row;
	}
	
	/**
	 * When a refresh token is stored with an is-active value other than 1, its access tokens are
	 * deleted. The group is derived from the token hash, and the literal client segment shown is
	 * passed instead of a client id, with the refresh-token criteria selecting the rows.
	 */
	public static void removeAllValidAccessToken(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthRefreshToken refToken = new IAMOAuthRefreshToken(row);
			String refreshToken = refToken.getRefreshToken();
			if (refToken.getIsActive() != 1) {
				OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(refreshToken), "__DOUBLE_SLASH_").getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN, refreshToken)).build().DELETE();
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while removing access tokens of refresh token", e);
		}
	}
	
	/**
	 * Stores the device model and name Base64-encoded on every write that reaches this hook; both
	 * must be non-null or the encoding fails and is logged. On POST with no device id, random
	 * 19-character ids are made unique per data centre and redrawn until no existing device uses
	 * one. The chosen id is returned in the device-id attribute.
	 */
	public static Row handelDeviceDetails(HandlerInfo handlerInfo) throws Exception {

		Row row = handlerInfo.getRow();
		try {
			IAMOAuthMobileUserDevice mobileDevice = new IAMOAuthMobileUserDevice(row);
			mobileDevice.setDeviceModel(CodecUtil.BASE64_ENCODE(mobileDevice.getDeviceModel().getBytes()));
			mobileDevice.setDeviceName(CodecUtil.BASE64_ENCODE(mobileDevice.getDeviceName().getBytes()));
			if (handlerInfo.getOperationType() == Transferer.Method.POST) {
				if (mobileDevice.getDeviceId() == null) {
					String deviceId;
					do {
						deviceId = MailUtil.Generator.RandomCode.generate(19);
						deviceId=DCLUtil.generateDCUniqueString(deviceId);
					} while (OAuthDBUtil.getUserDevice(deviceId) != null);
					mobileDevice.setDeviceId(deviceId);
					if (handlerInfo.getURI() != null) {
						handlerInfo.getURI().addAttribute(MobileDeviceDetails.DEVICE_ID.getJsonKey(), deviceId);
					}
				}
				else if (!java.util.regex.Pattern.matches("[a-zA-Z0-9]+", mobileDevice.getDeviceId())) {
					LOGGER.log(Level.SEVERE, "Untrusted Device id found {0}", mobileDevice.getDeviceId());
					throw new ResourceException(ResourceException.ResourceErrorCode.A103);
				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while base64 updating/adding ", e);
		}
		return row;
	}
	
	/**
	 * Before a client's details for another data centre are stored, the location must be one of
	 * the known data centres (R103), and the client must be pushed to that centre. The push counts
	 * as successful when the remote reply's "result" is "success", or when reading the remote
	 * client secret returns the same client_id, which covers a client already present there. Any
	 * other outcome, including an empty reply, throws OA121.
	 */
	public static Row handelPOSTCrossDcSync(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		IAMOAuthDcDetails dcDetails = new IAMOAuthDcDetails(row);
		String dcLocation = dcDetails.getDcLocation();
		Collection<DCLocation> locationsPossible = DCLUtil.getLocationList();
		boolean locationPresent =false;
		for(DCLocation loc:locationsPossible) {
			if(loc.getLocation().equalsIgnoreCase(dcLocation)) {
				locationPresent=true;
				break;
			}
		}
		if(!locationPresent) {
			throw new ResourceException(ResourceException.ResourceErrorCode.R103);
		}
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		String remoteAddr = null;
		boolean skipScope =false;
		if(handlerInfo.getURI()!=null) {
			remoteAddr = handlerInfo.getURI().getRemoteIp();
			if(Util.isValid(handlerInfo.getURI().getAttribute("skipinvalidscope"))) {
				skipScope = Boolean.parseBoolean(handlerInfo.getURI().getAttribute("skipinvalidscope").toString());
			}
		}
		String result = addRemoteClient(oauthClient.getClientId(), dcLocation, OAuth2Util.getOAuthGroupForClientID(oauthClient.getClientId()),remoteAddr,skipScope);
		if(Util.isValid(result)) {
			try {
				JSONObject res =new JSONObject(result);
				if("success".equals(res.optString("result"))) {
					return row;
				}
				String resrem = OAuthDCHandling.getRemoteClientSecret(oauthClient.getClientId(), dcLocation, OAuth2Util.getOAuthGroupForClientID(oauthClient.getClientId()));
				JSONObject remResp = new JSONObject(resrem);
				if(oauthClient.getClientId().equals(remResp.getString("client_id"))) {
					return row;
				}
			} catch (JSONException e) {
				LOGGER.log(Level.SEVERE, "Exception while parsing json ",e);
			}
		}
		LOGGER.log(Level.INFO, "result received {0}", result);
		throw new IAMException(IAMErrorCode.OA121);
	}

	/**
	 * Builds the copy of a client sent to another data centre and POSTs it with the system auth
	 * header, returning the raw reply or "" on any failure. The copy names this centre as primary,
	 * drops the DC-details list and rewrites each scope id to "app.scope" form so the remote side
	 * can resolve it. The third parameter receives the client's group id.
	 */
	private static String addRemoteClient(String clientID, String location,String clientType,String remoteAddr,boolean skipScope) {
		String result = "";
		try {
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(clientType, clientID, false);
			if (client == null) {
				return result;
			}
			List<OAuthClientScopes> sopeList = client.getOAuthClientScopesList();
			OAuthClient.Builder remoteClient = OAuthClient.newBuilder().mergeFrom(client).setPrimaryDc(DCLUtil.getLocation());
			remoteClient.clearOAuthDcDetails();
			// The skip.service.scope.for.dc.mig setting lists service names, comma-separated. Each
			// name is expanded with its alias, or with the real name when the entry is itself an
			// alias, so either spelling matches a scope's app name.
			String skipservice = AccountsConfiguration.getConfiguration("skip.service.scope.for.dc.mig","");
			List<String> skipServices =new ArrayList<String>();
			if (Util.isValid(skipservice)) {
				String[] services = skipservice.split(",");
				for (String service : services) {
					skipServices.add(service);
					Service skipSer = Util.SERVICEAPI.getService(service);
					if (skipSer == null) {
						try {
							skipSer = Util.SERVICEAPI.getServiceByAliasName(service);
							skipServices.add(skipSer.getServiceName());
						}catch (IAMException e) {
							LOGGER.log(Level.INFO, "Exception while fetching currentService by ServiceAliasName", e);
						}
					} else {
						skipServices.add(skipSer.getAliasName());
					}
				}
			}
			if (sopeList != null && !sopeList.isEmpty()) {
				int index = 0;
				// index tracks the copy's list, not the source: a removed scope shifts later ones
				// down, so index only grows for kept scopes. For source scopes [A (skipped), B], A
				// is removed at 0, and B, now at 0, is rewritten at 0.
				for (OAuthClientScopes c : sopeList) {
					String scopeID = c.getScopeId();
					OAuthScope scope = OAuthScope.getOAuthScope(scopeID);
					// Unknown scopes and scopes of type 3 keep their raw id; the rest are renamed
					// to app name "." scope name.
					String scopeshrt = (scope != null && scope.getScopeType() != 3) ? scope.getAppName() + "." + scope.getScopeName() : scopeID;
					if(Util.isValid(scope) && skipServices.contains(scope.getAppName())) {
						remoteClient.removeOAuthClientScopes(index);
					}
					else {
					com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.Builder buid = com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.newBuilder().mergeFrom(c)
							.setScopeId(scopeshrt);
							remoteClient.setOAuthClientScopes(index, buid.build());
					index++;
					}
				}
			}
			String url = OAuthDCHandling.getDLOAuthUrl(location, clientID, clientType, DetailType.CLIENT.getDisplayName());
			return CSUtil.connectAndPostwithException(url, Representation.toJSONString(remoteClient.build()), Util.getSystemAuthHeader(),-1,remoteAddr,"application/json");
		}
		catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while adding Client: ",e);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding Client: ",e);
		}
		return result;
	}
	
	/**
	 * Deletes the client's details in the remote data centre before the local row goes. The delete
	 * succeeds only when the first result has a "location" and a "result" equal to "success". Any
	 * other reply, or an IOException, throws OA121 and keeps the local row.
	 */
	public static Row handelDELETECrossDcSync(HandlerInfo handlerInfo) throws Exception {
		OAuthDcDetails details = (OAuthDcDetails) handlerInfo.getMessage();
		try {
			JSONArray resultjArr = OAuthDCHandling.handleRemteDc(new OAuthDcDetails[] {details}, details.getParent().getClientId(), details.getParent().getOauthAppGroupId(), null, Transferer.Method.DELETE,DetailType.CLIENT);
			if(resultjArr.length()>0) {
				JSONObject res =resultjArr.getJSONObject(0);
				if(res!=null && res.has("location")&& res.has("result") && "success".equals(res.getString("result"))) {
					return handlerInfo.getRow();
				}
			}
			LOGGER.log(Level.SEVERE, "response received {0}",resultjArr);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "IO Exception ",e);
		}
		throw new IAMException(IAMErrorCode.OA121);
	}
	
	/**
	 * Gives back one device-code throttle slot for the client and IP once a device token has a
	 * verification status above 0. A token from this data centre uses the current request's
	 * address; one from elsewhere uses the remote_ip header; with no URI the IP is "". Errors are
	 * ignored.
	 */
	public static void decrementCacheCount(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthDeviceToken deviceToken = new IAMOAuthDeviceToken(row);
			if (deviceToken.getVerificationStatus() > 0) {
				DataObject dO = handlerInfo.getDataObject();
				Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
				String ip = "";
				com.zoho.resource.URI uri = handlerInfo.getURI();
				if (uri != null) {
					if (DCLUtil.getLocation().equals(deviceToken.getUserLocation())) {
						ip = URI.getCurrentRequest().getRemoteAddr();
					} else {
						ip = uri.getHeader("remote_ip");
					}
				}
				SecurityDOSThrottlerImpl.decrementCount(ThrottleRequestName.DEVICE_CODE, oauthClient.getClientId(), ip);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rejects an IP range with Z107 when the from address cannot be converted (IP_LONG returns -1)
	 * or the to address converts to a smaller number. Equal ends are allowed and mean a single
	 * address.
	 */
	public static Row checkForIpSanity(HandlerInfo handlerInfo) throws Exception{
		Row row = handlerInfo.getRow();
		IAMOAuthClientAccessIp clientAccessIP = new IAMOAuthClientAccessIp(row);
		String fromIp = clientAccessIP.getFromIp();
		String toIp = clientAccessIP.getToIp();
		long longFromIp = IPUtil.IP_LONG(fromIp);
		if(longFromIp == -1L || IPUtil.IP_LONG(toIp) < longFromIp) {
			throw new ResourceException(ResourceException.ResourceErrorCode.Z107); // No I18N
		}
		return row;
	}
	
	/**
	 * A mobile-app service row must name a service that exists, or S101 is thrown.
	 */
	public static Row validateServiceforMobileApp(HandlerInfo handlerInfo) throws IAMException {
		Row row = handlerInfo.getRow();
		IAMOAuthMobileAppService mappservice = new IAMOAuthMobileAppService(row);
		if(com.zoho.accounts.internal.util.Util.getApp(mappservice.getServiceName())==null) {
			throw new IAMException(IAMErrorCode.S101);
		}
		return row;
	}
	
	/**
	 * Key columns may arrive as protobuf ByteString values; they are rewritten as plain byte
	 * arrays through the typed setters before the row is stored.
	 */
	public static Row addOAuthKeyPair(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		IAMOAuthKeyPair sk  =new IAMOAuthKeyPair(row);
		Object priKey=row.get(RESOURCE.OAUTHKEYPAIR.PRIVATE_KEY.column());
		if (priKey != null && priKey instanceof ByteString) {
			byte[] psk = ((ByteString) priKey).toByteArray();
			sk.setPrivateKey(psk);
		}
		Object pubKey=row.get(RESOURCE.OAUTHKEYPAIR.PUBLIC_KEY.column());
		if (pubKey != null && pubKey instanceof ByteString) {
			byte[] psk = ((ByteString) pubKey).toByteArray();
			sk.setPublicKey(psk);
		}
		return sk.getRow();
	}
	
	
	/**
	 * Setting OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT or USE_ONLY_DEFAULT_SCOPES to true requires
	 * the stored client to already have scopes, or OA106 is thrown. The check is skipped when the
	 * same write also carries client scopes, when the property is false, or when the URI attribute
	 * skip.client.scope.check is "true".
	 */
	public static Row checkForClientScopes(HandlerInfo handlerInfo) throws Exception{
		Row row=handlerInfo.getRow();
		IAMOAuthClientProperties prop = new IAMOAuthClientProperties(row);
		if(handlerInfo.getDataObject().containsTable(RESOURCE.OAUTHCLIENTSCOPES.sqlname())) {
			return row;
		}
		if(prop.getPropName().equals(AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty()) || prop.getPropName().equals(OAuthClientPropertiesConstants.USE_ONLY_DEFAULT_SCOPES.getOAuthClientProperty())) {
			if("true".equals(handlerInfo.getURI().getAttribute("skip.client.scope.check"))) {
				return row;
			}
			if(Boolean.parseBoolean(prop.getPropValue())) {
				DataObject dO = handlerInfo.getDataObject();
				Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
				OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(oauthClient.getClientId()), oauthClient.getClientId(), false);
				List<OAuthClientScopes> scopeList = client.getOAuthClientScopesList();
				if(scopeList == null || scopeList.isEmpty()) {
					throw new IAMException(IAMErrorCode.OA106);
				}
			}
		}
		return row;
		
	}
	
	/**
	 * Redirect URLs must fully match redirectUrlPattern, except for the two external installable
	 * and browser-based client types. A mismatch is logged and rejected with invalid_redirect_uri.
	 */
	public static Row validateRedirectUrl(HandlerInfo handlerInfo)throws Exception{
		Row row=handlerInfo.getRow();
		IAMOAuthClientRedirectURL redirectURL = new IAMOAuthClientRedirectURL(row);
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		boolean isValidationRequired =  ((oauthClient.getClientType().intValue()  
											!= AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH_INSTALLABLE.getType()) && 
								        (oauthClient.getClientType().intValue() 
								        	!= AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH_BROWSER_BASED.getType()));
		if(isValidationRequired) {
			boolean validRedirectUrl = redirectUrlPattern.matcher(redirectURL.getRedirectUrl()).matches();
			if (!validRedirectUrl) {
				LOGGER.log(Level.WARNING, "Invalid Redirect URL-{0}", new Object[] { redirectURL.getRedirectUrl() });
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_redirect_uri);
			}
		}
		return row;
	}
	
	/**
	 * A redirect URL of the trusted-domain type is rewritten for this data centre's location, and
	 * its auto perma link is computed from the rewritten URL so the two columns stay consistent.
	 * Other redirect types are stored as given.
	 */
	public static Row isValidRedirectUrlDomain(HandlerInfo handlerInfo)throws Exception{
		Row row=handlerInfo.getRow();
		IAMOAuthClientRedirectURL redirectURL = new IAMOAuthClientRedirectURL(row);
		if(redirectURL.getRedirectUrlType() == OAuthRedirectType.ZOHO_TRUSTED_DOMAIN.getValue()) {
			String validateRedirecturl = DCLUtil.transformUrl(redirectURL.getRedirectUrl(), null, DCLUtil.getDCLocation(DCLUtil.getLocation()), false);
			String redirecturlapl = AccountsUtil.computeAutoPermaLink(validateRedirecturl);
			redirectURL.setRedirectUrl(validateRedirecturl);
			redirectURL.setRedirectUrlApl(redirecturlapl);
		}
		return row;
	}

	/**
	 * Deleting a client deletes its usage-info record, keyed by client zid.
	 */
	public static void removeClientUsage(HandlerInfo handlerInfo) throws Exception {
		OAuthClient oauthClient = (OAuthClient) handlerInfo.getMessage();
		OAuthResource.getOAuthClientUsageInfoURI(oauthClient.getClientZid()).DELETE();
	}

	/**
	 * Deletes the usage record of a deleted refresh token, keyed by group id "." auto id, the same
	 * key deleteUnusedTokens reads.
	 */
	public static void removeRTUsage(HandlerInfo handlerInfo) throws Exception {
		OAuthRefreshToken oauthRefreshToken =(OAuthRefreshToken) handlerInfo.getMessage();
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), handlerInfo.getRow());
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		OAuthResource.getOAuthTokenUsageInfoURI(oauthClient.getClientZid(), oauthRefreshToken.getParent().getOauthAppGroupId()+"."+oauthRefreshToken.getOauthRefreshTokenAutoId()).DELETE();
	}	
	
	/**
	 * Only PUSH or VOIP internal tokens are audited on deletion, with the owning refresh token's
	 * user zid.
	 */
	public static void auditDeleteACSToken(HandlerInfo handlerInfo) throws Exception {
		OAuthInternalToken internalToken =(OAuthInternalToken) handlerInfo.getMessage();
		if(internalToken.getTokenName().equalsIgnoreCase(PushDeviceType.PUSH.getKeyName()) || internalToken.getTokenName().equalsIgnoreCase(PushDeviceType.VOIP.getKeyName())) {
			DataObject dO=handlerInfo.getDataObject();
			Row oauthRefreshTokenRow = dO.getRow(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.sqlname(),handlerInfo.getRow());
			IAMOAuthRefreshToken refreshToken = new IAMOAuthRefreshToken(oauthRefreshTokenRow);
			AuditProxy.getAuditAPI().doACSTokenAudit(refreshToken.getUserZid(), internalToken.getTokenValue());
		}
	}
	/**
	 * Limits how many versions a client may have: internal, scheduler and directory-auth
	 * categories may store only their first version (count 0), and other categories up to five
	 * (counts 0 to 4). A further version is refused with OA127.
	 */
	public static Row checkForNumberOfVersions(HandlerInfo handlerInfo) throws Exception {
		Row row=handlerInfo.getRow();
		DataObject dO=handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), handlerInfo.getRow());
		IAMOAuthClient client = new IAMOAuthClient(oauthclientRow);
		Row appGroupRow = dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow);
		IAMOAuthAppGroup appGroup = new IAMOAuthAppGroup(appGroupRow);
		OAuthClientCategory cc = OAuthClientCategory.getOAuthClientCategory(client.getClientType());
		long count = OAuthResource.getOAuthClientVersionURI(appGroup.getOauthAppGroupId(), client.getClientId()).COUNT();
			switch (cc) {
			case INTERNAL:
			case INTERNAL_SCHEDULER:
			case INTERNAL_DIRECTORY_AUTH:
					if (count == 0) {
						return row;
					}
					break;
	
				default:
					if (count < 5) {
						return row;
					}
					break;
			}
		throw new IAMException(IAMErrorCode.OA127);
	}

	/**
	 * Internal categories always use the fixed id DEFAULT_CLIENT_VERSION, overwriting any given
	 * id. Other categories keep a supplied id. Without one they take the digits of each existing
	 * id, skip ids with no digits, and add one to the largest: existing v1, v3 and beta give 1, 3
	 * and nothing, so the new id is v4; no versions gives v1.
	 */
	public static Row createClientVersionId(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), handlerInfo.getRow());
		IAMOAuthClient client = new IAMOAuthClient(oauthclientRow);
		IAMOAuthClientVersion clientVersion = new IAMOAuthClientVersion(row);
		OAuthClientCategory cc = OAuthClientCategory.getOAuthClientCategory(client.getClientType());
			switch (cc) {
			case INTERNAL:
			case INTERNAL_SCHEDULER:
			case INTERNAL_DIRECTORY_AUTH:
				clientVersion.setVersionId("DEFAULT_CLIENT_VERSION");
				break;

			default:
				if (clientVersion.getVersionId() == null) {
					int maxVersion = 0;
					OAuthClientVersion[] versionList = OAuthResource
							.getOAuthClientVersionURI(OAuth2Util.getOAuthGroupForClientID(client.getClientId()), client.getClientId()).GETS();

					if (versionList != null) {
						// Digits are joined, not read as a number with separators, so an id like
						// v1.2 counts as 12.
						maxVersion = Arrays.stream(versionList).map(item -> item.getVersionId().replaceAll("[^\\d]", ""))
								.filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).max().orElse(0);
					}
					clientVersion.setVersionId("v" + (maxVersion + 1));
				}
				break;
			}
		return row;
	}
	
	/**
	 * Validates a scope attached to a client version. IAM2 method scopes must resolve to a known
	 * method. NORMAL scopes must exist, suit the client's request type and allow the requested
	 * operations, all rejected with OA106. The client is reached through the version row. Other
	 * scope types pass unchecked.
	 */
	public static Row checkScopesCompatibility(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		IAMOAuthClientVersionScopes scope = new IAMOAuthClientVersionScopes(row);
		OAuthVersionScopeType versionScopeType = OAuthVersionScopeType.getScopeType(scope.getScopeType());
		switch (versionScopeType) {
		case IAM2_METHOD:
			if (APIValidator.getMethodFromHash(Long.parseLong(scope.getScopeId())) == null) {
				LOGGER.log(Level.SEVERE, "Invalid iam2scope methodId passed {0}", scope.getScopeId());
				throw new IAMException(IAMErrorCode.OA106);
			}
			break;

		case NORMAL:
			OAuthScope oauthScope = OAuthScope.getOAuthScope(scope.getScopeId());
			if (oauthScope == null) {
				throw new IAMException(IAMErrorCode.OA106);
			}
			DataObject dO = handlerInfo.getDataObject();
			Row oauthclientVersion = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENTVERSION.sqlname(), row);
			Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), oauthclientVersion);
			IAMOAuthClient oauthclient = new IAMOAuthClient(oauthclientRow);
			OAuthRequestType requestType = OAuthRequestType.getRequestType(oauthclient.getClientType());
			if (!requestType.isScopeCompatableForRequest(oauthScope.getScopeExposedType())) {
				LOGGER.log(Level.INFO, "Scope not compatible for client,  scopeName {0}.{1}, clientId {2}",
						new Object[] { oauthScope.getAppName(), oauthScope.getScopeName(), oauthclient.getClientId() });
				throw new IAMException(IAMErrorCode.OA106);
			}
			if (!OAuthScopeDetails.isOperationAllowed(oauthScope.getAllowedOperationType(),
					scope.getAllowedOperations())) {
				LOGGER.log(Level.WARNING, "Incompatible operation type passed{0}.{1}",
						new Object[] { oauthScope.getAppName(), oauthScope.getScopeName() });
				throw new IAMException(IAMErrorCode.OA106);
			}
			break;

		default:
			break;
		}

		return row;
	}
	
	
	/**
	 * When a mobile-app client's refresh token is deleted, removes the user's trusted-entity entry
	 * keyed by app group id "." token auto id. Tokens of other client types, user migrations and
	 * unknown users are skipped. Failures are logged and do not block the delete.
	 */
	public static void deleteTrustedApp(HandlerInfo handlerInfo) throws Exception {
		
		try {
			if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
				return ;
			}
			OAuthRefreshToken refreshToken = (OAuthRefreshToken) handlerInfo.getMessage();
			DataObject dO = handlerInfo.getDataObject();
			String appGroupId = null;
			Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), handlerInfo.getRow());
			if (oauthclientRow != null) {
				IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
				if (oauthClient.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType()) {
					return ;
				}
				appGroupId = OAuth2Util.getAppGroupIDFromClientZID(oauthClient.getClientZid());
			}
			User user = Util.USERAPI.getUserFromZUID(refreshToken.getUserZid());
			if(user!=null) {			
				RestProtoUtil.DELETE(Accounts.getUserTrustedEntityURI(user.getZaid(), user.getZuid() , appGroupId + "." + refreshToken.getOauthRefreshTokenAutoId()));
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while deleting trusted apps entry on refresh token deletion", e);
		}
	}
	
	/**
	 * For internal mobile clients, a deleted refresh token logs the user out of WMS for the
	 * session id derived from the token.
	 */
	public static void notifyWMSLogout(HandlerInfo handlerInfo) throws Exception {
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), handlerInfo.getRow());
		IAMOAuthClient oauthClient = new IAMOAuthClient(oauthclientRow);
		if(OAuthClientType.getClienType(oauthClient.getClientType()).isInternalMobileClient()) {
			OAuthRefreshToken refreshToken = (OAuthRefreshToken) handlerInfo.getMessage();
			AccountsSetup.getInstance().logoutWMS(refreshToken.getUserZid(), OAuth2Util.getRefreshTokenSessionId(refreshToken.getRefreshToken()));
		}
	}
	
	/**
	 * Clients with a NOTIFICATION_TOKEN property get the same WMS logout on refresh-token
	 * deletion, once for each matching property entry.
	 */
	public static void handleDeleteNotificationToken(HandlerInfo handlerInfo) throws Exception {
		OAuthRefreshToken refToken = (OAuthRefreshToken) handlerInfo.getMessage();
		if (refToken != null) {
			OAuthClient cli = OAuth2Util.getClientFromClientID(refToken.getParent().getClientId());
			List<OAuthClientProperties> properties = cli.getOAuthClientPropertiesList();
			if (properties != null && !properties.isEmpty()) {
				for (OAuthClientProperties prop : properties) {
					if (prop.getPropName().equalsIgnoreCase(OAuthClientPropertiesConstants.NOTIFICATION_TOKEN.getOAuthClientProperty())) {
						AccountsSetup.getInstance().logoutWMS(refToken.getUserZid(), OAuth2Util.getRefreshTokenSessionId(refToken.getRefreshToken()));
					}
				}
			}
		}
	}
	
	/**
	 * A client with zid type 9 can be deleted only when the LDAP_CLIENT_DELETE header is "true";
	 * otherwise LDAP002 is thrown. Other zid types are not checked.
	 */
	public static Row validateClientDeletion(HandlerInfo handlerInfo) throws Exception {
		URI uri = handlerInfo.getURI();
		Row row = handlerInfo.getRow();
		AccountsDataObject dO = (AccountsDataObject)handlerInfo.getDataObject();
		IAMOAuthClient oauthClient = dO.getIAMOAuthClient();
		if(oauthClient.getZidType() == 9) {
			if("true".equals(uri.getHeader(HTTPHeader.LDAP_CLIENT_DELETE))) {
				return row;
			}
			throw new IAMException(IAMErrorCode.LDAP002);
		}
		return row;
	}
}
