/*
 * Marks a pending device token as verified. The current user, the device token under thread-local
 * "devToken", the client metadata under "client", and app_id and zid from the body are gathered
 * first. The client helper validates these, and a device-token update with VERIFIED status is
 * built. Its zid type and user zid are chosen by client type, and it is PUT to the token's URI.
 * Org info and application info records are then POSTed under the token when present, and the
 * verification is audited. The response is always {"status":"verified"}.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import static com.zoho.accounts.OAuthResource.getOAuthDeviceTokenOrgInfoURI;
import static com.zoho.accounts.OAuthResource.getOAuthDeviceTokenURI;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG_USER;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_USER;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_USER_APPLICATION;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceVerificationStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This class helps in verifying a device token
 */
public class VerifyInstallInternalVerifyResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(VerifyInstallInternalVerifyResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		OAuthDeviceToken devTok = (OAuthDeviceToken) ThreadLocalObjects.getThreadLocal("devToken");		
		String app_id = (String) resourceObject.get("app_id");
		String zid = (String) resourceObject.get("zid");
		OAuthMetaDataClient client = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		// The client's zid is parsed as the org type, which is used for request validation and for
		// the audit's -1 check.
		int org_type = Integer.parseInt(client.getZid());
		try {
			OAuthAppInterface sanityChecker = client.getClassImpl();
			// Validation runs only when a helper exists; with no helper the request proceeds
			// unchecked.
			if(sanityChecker!=null) {
				sanityChecker.validateRequestParamsForTokenAssociation(org_type, zid, user.getZuid(), app_id);
			}

			OAuthDeviceToken.Builder licBuilder = OAuthDeviceToken.newBuilder()
					.setVerificationStatus(DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus());
			OAuthDeviceTokenOrgInfo orgInfo = null;
			OrgType oType = client.getOrgType();
			OAuthClientType cType = client.getClientTypeEnum();
			// For user-specific clients the token is typed USER. Its user zid is the thread-local
			// "deviceUser" when present, else the caller. When a device user is present, app_id is
			// cleared so that no application record is posted later.
			if(cType == APP_VERIFY_USER || cType == APP_VERIFY_USER_APPLICATION || cType == APP_VERIFY_ORG_USER){   //user specific client
				licBuilder.setZidType(ZIDType.USER.getZidTypeAsInt());
				User deviceUser = (User) ThreadLocalObjects.getThreadLocal("deviceUser");
				if(deviceUser != null) {
					licBuilder.setUserZid(deviceUser.getZuid());
					app_id = null;
				} else {
					licBuilder.setUserZid(user.getZuid());
				}
				// Org info is recorded only when the body zid is valid and "zid_sanity_checked"
				// holds "true", case-insensitively. A null value parses as false.
				boolean zid_check_done = Boolean.parseBoolean((String)ThreadLocalObjects.getThreadLocal("zid_sanity_checked"));
				if(Util.isValid(zid) && zid_check_done) {
					ZIDType zidType = oType.isAppAccountType() ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG;
					orgInfo = OAuthDeviceTokenOrgInfo.newBuilder().setZidtype(zidType.getZidTypeAsInt()).setServiceName(oType.getServiceName()).setOrgType(oType.getType()).setZid(zid).build();
				}
			}
			else if(client.getClientType() == APP_VERIFY_ORG_USER.getType()) {
				licBuilder.setZidType(ZIDType.USER.getZidTypeAsInt());			
				User deviceUser = (User) ThreadLocalObjects.getThreadLocal("deviceUser");
				licBuilder.setZidType(ZIDType.USER.getZidTypeAsInt());				
				licBuilder.setUserZid(deviceUser.getZuid());				
			}else {	//Hence client is org based
				// Org-based clients store the body zid as the token's user zid, typed APPACCOUNT
				// for app-account orgs or SERVICEORG otherwise.
				ZIDType zidType = oType.isAppAccountType() ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG;
				licBuilder.setZidType(zidType.getZidTypeAsInt());
				licBuilder.setUserZid(zid);
			}

			//Update the device token status as VERIFIED
			getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(), devTok.getDeviceToken()).PUT(licBuilder.build());

			// These records are posted only after the token's status update, under the same group,
			// client and device-token path.
			if(orgInfo != null) {
			    getOAuthDeviceTokenOrgInfoURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(), devTok.getDeviceToken()).POST(orgInfo);
			}
			// The app id is stored as another org-info record, typed APPLICATION_BASED, with the
			// org's service name and type.
			if(IAMUtil.isValid(app_id)) {
			    OAuthDeviceTokenOrgInfo appInfo = OAuthDeviceTokenOrgInfo.newBuilder().setZid(app_id).setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt()).setServiceName(oType.getServiceName()).setOrgType(oType.getType()).build();
			    getOAuthDeviceTokenOrgInfoURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(), devTok.getDeviceToken()).POST(appInfo);
			}

			// Audit failures are logged at INFO and swallowed, so verification still reports
			// success. The audited zid is the body zid unless the org type is -1, in which case
			// the caller's zaid is used.
			try{OAuth2Util.auditOAuth(OAuth2Util.getClientFromClientID(client.getClientId()),IAMUtil.getCurrentUser().getZuid(),org_type!=-1?zid:IAMUtil.getCurrentUser().getZaid(),IAMUtil.getCurrentRequest().getRemoteAddr(),devTok.getDeviceToken(),null,null,IAMUtil.getCurrentRequest().getHeader("User-Agent"),OAuthAuditOpeation.UPDATE_VERIFY,System.currentTimeMillis(),null,false);}catch(Exception e){LOGGER.log(Level.INFO, "Exception while auditing device token verification",e);}
		} catch (ResourceException e) {
			// Failures from validation, the PUT or the POSTs are logged at INFO and converted.
			LOGGER.log(Level.INFO, "Exception while updating device token",e);
			throw Util.getICRESTException(e);
		}
		// The response body is fixed and does not echo the stored token data.
		return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("status", "verified")));
	}
	
}
