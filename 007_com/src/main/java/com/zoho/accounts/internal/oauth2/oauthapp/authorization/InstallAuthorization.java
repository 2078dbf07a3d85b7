/*
 * Authorizes the install-and-verify endpoints for a device app, choosing a branch from the
 * request's resource name: internal verification of a code, polling for the verification result,
 * user verification of an encoded code, and app credential creation. Each branch reads the OAuth
 * client that OAuthAppAuthorization stored under the thread-local "client" and checks the request
 * body. On success it leaves objects such as "devToken", "deviceUser" or the "zid_sanity_checked"
 * flag in thread-local storage for the handler that runs next. OAuthException failures become
 * GENERAL_ERROR responses carrying the OAuth error code name and message, and IAMException
 * failures are converted by the shared utility.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceVerificationStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallAuthorization extends IAMResourceAuthorization {

	private static final Logger LOGGER = Logger.getLogger(InstallAuthorization.class.getName());
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		String clientId = (String) restUri.getRootResourceIdentifier();
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		if(restUri.getRMD().getResourceName().equalsIgnoreCase(OAuthAppAuthorization.InstallVerifyAuthorization.INTERNALVERIFY.getProvider()))   {
			ResourceObject resource=rr.getResourceObject(0);
			String vCode = (String)resource.get("vCode");
			try {
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken devTok=OAuthDBUtil.fetchOAuthDeviceToken(vCode, clientId, com.zoho.accounts.actions.oauth2.OAuthDCHandling.DetailType.SYSTEM_DEVICE);
				if(devTok==null) {
					throw new IAMException(IAMErrorCode.AT100);
				}
				// Verification codes are valid for 10 minutes
				if(devTok.getCreatedTime()+600000L < System.currentTimeMillis()) {
					// Worked example: a token created at 1,000,000 ms is accepted up to 1,600,000
					// ms; after that it fails with AT105.
					throw new IAMException(IAMErrorCode.AT105);
				}
				OAuthClientType cType = OAuthClientType.getClienType(oAuthMetaDataClient.getClientType());
				User user = IAMUtil.getCurrentUser();
				// The meta client's zid is parsed as the int org type. A non-numeric value throws
				// NumberFormatException, which neither catch below handles, so the dispatcher's
				// generic catch turns it into GENERAL_ERROR.
				int orgType = Integer.parseInt(oAuthMetaDataClient.getZid());
				String appId = (String)resource.get("app_id");
				String zid = (String)resource.get("zid");
				// Only org-based client types require zid. For other types it may stay null and is
				// passed as null to the sanity check.
				if(cType.isAppVerifyOrgBased() && zid == null) {
					throw new OAuthException(OAuthErrorCode.invalid_request, "Missing zid param in the request body");
				}
				// For APP_VERIFY_ORG_USER, app_id is looked up as a ZUID. That user must have
				// status 12, the app account (orgType, zid) must exist, and the user must be a
				// member. The app account is then made current. The user captured above was read
				// before this, so the sanity check still gets the requesting user's ZUID.
				if(cType == OAuthClientType.APP_VERIFY_ORG_USER) {
					com.adventnet.iam.User deviceUser = Util.USERAPI.getUserFromZUID(appId);
					if(deviceUser == null){
						throw new IAMException(IAMErrorCode.U102);
					}
					if(deviceUser.getUserStatus() != 12) {
						throw new IAMException(IAMErrorCode.U107);
					}
					// Long.parseLong fails with NumberFormatException on a non-numeric zid, which
					// escapes these catches like the org type parse.
					AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zid));
					if(appAccount == null) {
						throw new IAMException(IAMErrorCode.AA103);
					}
					AccountMember accountMember = Util.appAccountVOAPI.getMember(orgType, appAccount.getZAAID(), deviceUser.getZUID());
					if(accountMember == null) {
						throw new IAMException(IAMErrorCode.AA120);
					}
					
					IAMUtil.setCurrentAppAccount(appAccount, accountMember);
					ThreadLocalObjects.addToThreadLocal("deviceUser", deviceUser);
				}
				OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();
				// The sanity check is optional. The "zid_sanity_checked" flag is set only when an
				// implementation exists and its check returns without throwing.
				if (sanityChecker != null) {
					sanityChecker.checkRequestSanity(orgType,
							zid, user.getZuid(), appId);
					ThreadLocalObjects.addToThreadLocal("zid_sanity_checked", "true");
				}
				// The device token is stored last, so it is present only when every earlier check
				// passed.
				ThreadLocalObjects.addToThreadLocal("devToken", devTok);
			} catch (OAuthException e) {
				ICRESTException exp=new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode().name()).setCustomErrorMessage(e.getMessage());
				throw exp;
			} catch (IAMException e) {
				LOGGER.log(Level.SEVERE,"Exception while getting device code",e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		} else if(restUri.getRMD().getResourceName().equalsIgnoreCase(OAuthAppAuthorization.InstallVerifyAuthorization.POLL.getProvider())){
			ResourceObject resource=rr.getResourceObject(0);
			String code = (String)resource.get("code");
			// The hashed code is both the throttle cache key and the lookup key for the device
			// token.
			String tokenHash=OAuth2Util.getTokenHash(code, true);
			// Reject polls that arrive before the poll interval (in seconds) has passed
			if(OAuthAppAuthorization.getDeviceCalledTime().get(tokenHash)!=null && (OAuthAppAuthorization.getDeviceCalledTime().get(tokenHash)+OAuthAppAuthorization.VERIFY_INSTALL_POLL_INTERVAL)>(System.currentTimeMillis()/1000L))  {
				// Worked example with an interval of 10 s: a last poll recorded at 1000 s blocks a
				// call at 1005 s, because 1010 > 1005, and allows one at 1010 s. A hash with no
				// entry is never throttled.
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES);
			}
			// Declared outside the try so the OAuthException catch can read the user location for
			// other_dc.
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken devTok = null;
			try {
				devTok = OAuthResource.getOAuthDeviceTokenURI(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, tokenHash).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKENORGINFO.table()).build().GET();
				if(devTok==null) {
					throw new OAuthException(OAuthErrorCode.invalid_code);
				}
				if(com.zoho.accounts.internal.util.Util.isValid(devTok.getUserZid())) {
					LogsThreadLocal.encryptAndSetUserInfo(tokenHash, devTok.getUserZid(), CSUtil.getZAIDFromZuid(devTok.getUserZid()));
				}
				DeviceVerificationStatus status = DeviceVerificationStatus.getDeviceVerificationType(devTok.getVerificationStatus());
				switch (status) {
					case UNVERIFIED:
						// The poll time is recorded before the expiry check, so both the expired
						// reply and the pending reply throttle the next poll.
						OAuthAppAuthorization.getDeviceCalledTime().put(tokenHash, System.currentTimeMillis()/1000L);
						if(devTok.getCreatedTime()+600000L < System.currentTimeMillis()) {
							throw new OAuthException(OAuthErrorCode.expired);
						}
						throw new OAuthException(OAuthErrorCode.authorization_pending);
					case REJECTED:
						throw new OAuthException(OAuthErrorCode.access_denied);
					case VERIFIED:
						// VERIFIED is the only status that stores the token and lets the request
						// through. An unmapped status reaches default and also passes, without
						// storing it.
						ThreadLocalObjects.addToThreadLocal("devToken",devTok);
					break;
					case CROSSDC:
						throw new OAuthException(OAuthErrorCode.other_dc);
					default:
					break;
				}
			}
			catch(ResourceException e) {
				LOGGER.log(Level.SEVERE,"Exception while getting device code",e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}catch (OAuthException e) {
				ICRESTException exp=new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode().name()).setCustomErrorMessage(e.getMessage());
				// For a cross-DC token the response also carries the user's location so the client
				// can retry there.
				if(e.getErrorCode() == OAuthErrorCode.other_dc && devTok != null) {
					exp.addCustomData("user_location", devTok.getUserLocation());
				}
				throw exp;
			}
		}
		else if(restUri.getRMD().getResourceName().equalsIgnoreCase("UserVerify")) {
			ResourceObject Ip=rr.getResourceObject(0);
			String vCode = (String)Ip.get("vCode");
			// This branch receives the code base64-encoded and decodes it with the platform
			// default charset before the same lookup and 10-minute check as INTERNALVERIFY. It
			// runs no client-type or zid checks.
			String vCodedecoded = new String(IAMUtil.BASE64_DECODE(vCode));
			try {
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken devTok=OAuthDBUtil.fetchOAuthDeviceToken(vCodedecoded, clientId, com.zoho.accounts.actions.oauth2.OAuthDCHandling.DetailType.SYSTEM_DEVICE);
				if(devTok==null) {
					throw new IAMException(IAMErrorCode.AT100);
				}
				if(devTok.getCreatedTime()+600000L < System.currentTimeMillis()) {
					throw new IAMException(IAMErrorCode.AT105);
				}
				ThreadLocalObjects.addToThreadLocal("devToken", devTok);
			} catch (OAuthException e) {
				ICRESTException exp=new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode().name()).setCustomErrorMessage(e.getMessage());
				throw exp;
			}
			catch (IAMException e) {
				LOGGER.log(Level.SEVERE,"Exception while getting device code",e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		} else if(restUri.getRMD().getResourceName().equalsIgnoreCase("appcredentials")) {
			try{
				// The body may be absent. That is allowed unless the client type is org-based,
				// which is checked only after the body handling below.
				ResourceObject resource=rr!=null?rr.getResourceObject(0):null;
				OAuthClientType cType = OAuthClientType.getClienType(oAuthMetaDataClient.getClientType());
				if(resource != null) {
					User user = IAMUtil.getCurrentUser();
					int orgType = Integer.parseInt(oAuthMetaDataClient.getZid());
					String appId = (String)resource.get("app_id");
					String zid = (String)resource.get("zid");
					if(cType.isAppVerifyOrgBased() && zid == null) {
						throw new OAuthException(OAuthErrorCode.invalid_request, "Missing zid param in the request body");
					}
					// A zid is sanity-checked only when present, so non-org-based clients may omit
					// it.
					if(zid != null) {
						OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();
						if (sanityChecker != null) {
							sanityChecker.checkRequestSanity(orgType, zid, user.getZuid(), appId);
							ThreadLocalObjects.addToThreadLocal("zid_sanity_checked", "true");
						}
					}
				}
				// An org-based client with no body fails here with "Empty request body". With a
				// body but no zid, it already failed above with "Missing zid".
				if(cType.isAppVerifyOrgBased() && resource == null) {
					throw new OAuthException(OAuthErrorCode.invalid_request, "Empty request body");
				}
			}
			catch(IAMException e) {
				LOGGER.log(Level.SEVERE,"Exception while creating appcredentials",e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			} catch (OAuthException oe) {
				ICRESTException exp=new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(oe.getErrorCode().name()).setCustomErrorMessage(oe.getMessage());
				throw exp;
			}
		}
	}
	

}
