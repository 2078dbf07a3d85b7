/*
 * Records that the current user has verified a pending device token, and attaches
 * organisation-level and application-level grants to that token. The device token and the metadata
 * client come from thread-local values set before this handler runs, and both are dereferenced
 * without a null check. The client type decides whether the token is bound to the user or to the
 * request's zid. The token record is PUT first, then the org and app entries are POSTed under it,
 * and then an audit entry is written. Resource failures become REST exceptions, while audit
 * failures are only logged.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceVerificationStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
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

public class VerifyInstallInternalVerifyResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = java.util.logging.Logger.getLogger(VerifyInstallInternalVerifyResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		OAuthDeviceToken devTok = (OAuthDeviceToken) ThreadLocalObjects.getThreadLocal("devToken");

		String app_id = (String) resourceObject.get("app_id");
		String zid = (String) resourceObject.get("zid");
		OAuthMetaDataClient client = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		// The client's zid is parsed as a numeric org type; a non-numeric value throws
		// NumberFormatException before the try block is entered. The value -1 later switches the
		// audit from the request zid to the user's zaid.
		int org_type = Integer.parseInt(client.getZid());
		try {

			OAuthAppInterface sanityChecker = client.getClassImpl();
			// Client-specific parameter checks run only when the client provides an
			// implementation; any ResourceException they throw is converted by the catch below.
			if (sanityChecker != null) {
				sanityChecker.validateRequestParamsForTokenAssociation(org_type,zid,user.getZuid(), app_id);
			}
		
			
			
			// Each path starts from a builder already marked VERIFIED; only the zid fields differ
			// between the two client types.
			OAuthDeviceToken.Builder licBuilder = OAuthDeviceToken.newBuilder().setVerificationStatus(DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus());
			OAuthDeviceTokenOrgInfo orgInfo = null;
			
			AccountsConstants.OrgType oType = null;
			// For APP_VERIFY_USER clients the token belongs to the user. Org info is added only
			// when a zid was sent and the "zid_sanity_checked" thread-local parses as true. A
			// missing value or any text other than "true" yields false.
			if (client.getClientType() == OAuthClientType.APP_VERIFY_USER.getType()) {

				licBuilder.setZidType(ZIDType.USER.getZidTypeAsInt());
				licBuilder.setUserZid(user.getZuid());
				boolean zid_check_done = Boolean.parseBoolean((String) ThreadLocalObjects.getThreadLocal("zid_sanity_checked"));
				if(Util.isValid(zid) && zid_check_done){
					oType = client.getOrgType();
					// App-account org types map to APPACCOUNT and all others to SERVICEORG; the
					// same rule is applied in the else branch.
					ZIDType zidType = oType.isAppAccountType() ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG;
					orgInfo = OAuthDeviceTokenOrgInfo.newBuilder().setZidtype(zidType.getZidTypeAsInt()).setServiceName(oType.getServiceName()).setOrgType(oType.getType()).setZid(zid).build();
				}
			} else {
				
				// For other client types the request's zid itself becomes the token's user zid,
				// with the zid type derived from the client's org type.
				oType = client.getOrgType();
				ZIDType zidType = oType.isAppAccountType() ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG;
				licBuilder.setZidType(zidType.getZidTypeAsInt());
				licBuilder.setUserZid(zid);
			}
			// The token record is written before any org info is POSTed under the same
			// device-token URI.
			OAuthResource.getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(),devTok.getDeviceToken()).PUT(licBuilder.build());
			
			if(orgInfo != null){
				// Grant access at organisation level
				OAuthResource.getOAuthDeviceTokenOrgInfoURI(devTok.getParent().getOauthAppGroupId(),devTok.getParent().getClientId(),devTok.getDeviceToken()).POST(orgInfo);
			}
			
			// A non-empty app_id adds an APPLICATION_BASED entry. oType is still null here only on
			// the user path without org info, and in that case it is rebuilt from org_type.
			if (IAMUtil.isValid(app_id)) {
				oType = oType != null ? oType : AccountsConstants.OrgType.valueOf(org_type, true, true, true);
				OAuthDeviceTokenOrgInfo appInfo = OAuthDeviceTokenOrgInfo.newBuilder().setZid(app_id).setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt()).setServiceName(oType.getServiceName()).setOrgType(oType.getType()).build();
				OAuthResource.getOAuthDeviceTokenOrgInfoURI( devTok.getParent().getOauthAppGroupId(),devTok.getParent().getClientId(),devTok.getDeviceToken()).POST(appInfo);
			}
			
			try
			{	
				// The audited zid is the request zid unless org_type is -1, in which case the
				// user's zaid is used. For example, a client zid of "-1" records the zaid.
				OAuth2Util.auditOAuth(OAuth2Util.getClientFromClientID(client.getClientId()),  IAMUtil.getCurrentUser().getZuid(),  (org_type != -1? zid : IAMUtil.getCurrentUser().getZaid()),  IAMUtil.getCurrentRequest().getRemoteAddr(),  devTok.getDeviceToken(), null,  null,  IAMUtil.getCurrentRequest().getHeader("User-Agent"), OAuthConstants.OAuthAuditOpeation.UPDATE_VERIFY, System.currentTimeMillis(), null, false);
			}
			catch (Exception e) 
			{
				// Audit errors are swallowed, so the verification still succeeds and returns
				// "verified".
				LOGGER.log(Level.INFO,"Exception while auditing device token verification", e);
			}
			
		} catch (ResourceException e) {
			// Covers the validation step, the PUT and both POSTs. Writes completed before the
			// failure are not undone here.
			LOGGER.log(Level.INFO,"Exception while updating device token", e);
			throw Util.getICRESTException(e);	
		}

		return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("status", "verified")));
	}

}
