/*
 * Authorizes three device-verification REST resources for an OAuth client, picking the branch by
 * resource name: InternalVerify, poll and UserVerify. Each branch finds the device token for the
 * client id in the URI and rejects a missing token or one more than ten minutes old. On success it
 * stores the token under the thread-local key "devToken" for later handling. InternalVerify also
 * reads the client metadata that OAuthAppAuthorization puts under "client" before it calls this
 * class. Poll shares that class's per-token poll-time cache to throttle repeated polls. Failures
 * are rethrown as ICRESTException, with OAuth error names as custom codes.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling.DetailType;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceVerificationStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants.Method;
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
	public void authorize(ICRESTUri restUri, Method method, ICRESTRepresentation rr) throws ICRESTException {

		// The client id in the URI path is the lookup key for the device token in every branch.
		String clientId = (String) restUri.getRootResourceIdentifier();

		// Only the InternalVerify branch reads this metadata, for the client type, org type and
		// sanity checker.
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");


		if (restUri.getRMD().getResourceName().equalsIgnoreCase("InternalVerify")) {
			ResourceObject resource = rr.getResourceObject(0);
			String vCode = (String) resource.get("vCode");


			try {
				OAuthDeviceToken devTok = OAuthDBUtil.fetchOAuthDeviceToken(vCode,clientId, DetailType.SYSTEM_DEVICE);
				if (devTok == null) {
					throw new IAMException(IAMErrorCode.AT100);
				}
				// A token is valid for 10*60*1000 = 600000 ms. One created at time T fails with
				// AT105 for any request after T+600000 ms.
				if (devTok.getCreatedTime() +(10 * 60 * 1000)< System.currentTimeMillis()) {
					throw new IAMException(IAMErrorCode.AT105);
				}

				// The client type decides where the zid comes from below.
				OAuthConstants.OAuthClientType cType = OAuthConstants.OAuthClientType
						.getClienType(oAuthMetaDataClient.getClientType());

				User user = IAMUtil.getCurrentUser();

				String app_id = (String) resource.get("app_id");
				// The org type is parsed from the metadata's zid string. A non-numeric value
				// throws NumberFormatException, which the dispatcher wraps as GENERAL_ERROR.
				int org_type = Integer.parseInt(oAuthMetaDataClient.getZid());
				String zid = null;


				// Org-verifying client types must send zid in the request. Other types fall back
				// to the current user's zuid when zid is absent.
				if (cType == OAuthConstants.OAuthClientType.APP_VERIFY_ORG
						|| cType == OAuthConstants.OAuthClientType.APP_VERIFY_ORG_APPLICATION) {
					zid = (String) resource.get("zid");
				} else {
					zid = resource.has("zid") ? (String) resource.get("zid") : user.getZuid();
				}
				OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();
				// The sanity check runs only when the client has an implementation class. The
				// thread-local flag records that the zid was checked.
				if (sanityChecker != null) {
					sanityChecker.checkRequestSanity(org_type, zid, user.getZuid(), app_id);
					ThreadLocalObjects.addToThreadLocal("zid_sanity_checked", "true");
				}
				ThreadLocalObjects.addToThreadLocal("devToken", devTok);
			} catch (OAuthException e) {
				// An OAuthException becomes GENERAL_ERROR, carrying the OAuth error code name and
				// message as custom fields.
				ICRESTException exp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
				exp.setCustomErrorCode(e.getErrorCode().name())
				.setCustomErrorMessage(e.getMessage());
				throw exp;
			} catch (IAMException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting device code", e);
				throw Util.getICRESTException(e);
			}
		}
		else if (restUri.getRMD().getResourceName().equalsIgnoreCase("poll")) {
			ResourceObject resource = rr.getResourceObject(0);
			String code = (String) resource.get("code");
			// Poll looks the token up by the hash of the code, and the same hash keys the
			// poll-time cache.
			String tokenHash = OAuth2Util.getTokenHash(code, true);

			// Cached times are in seconds. If the last pending poll was recorded at 1000 s, a poll
			// before 1010 s gets TRY_AFTER_SOMETIMES.
			if (OAuthAppAuthorization.getDeviceCalledTime().get(tokenHash) != null && ((OAuthAppAuthorization.getDeviceCalledTime().get(tokenHash) + OAuthAppAuthorization.VERIFY_INSTALL_POLL_INTERVAL) > System.currentTimeMillis() / 1000)) {
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES);
			}

			OAuthDeviceToken devTok = null;
			try {
				// The fetch includes the org-info sub-resource.
				devTok = OAuthResource.getOAuthDeviceTokenURI(
						OAuth2Util.getOAuthGroupForClientID(clientId),
						clientId, tokenHash)
						.getQueryString()
						.addSubResource(RESOURCE.OAUTHDEVICETOKENORGINFO.table())
						.build()
						.GET();
				if (devTok == null) {
					throw new OAuthException(OAuthErrorCode.invalid_code);
				}
				// User info is set on the logs thread-local only when the token has a valid user
				// zid.
				if (Util.isValid(devTok.getUserZid())) {
					LogsThreadLocal.encryptAndSetUserInfo(tokenHash, devTok.getUserZid(), CSUtil.getZAIDFromZuid(devTok.getUserZid()));
				}
				DeviceVerificationStatus status = DeviceVerificationStatus.getDeviceVerificationType(devTok.getVerificationStatus());
				switch (status) {
				case UNVERIFIED:
					// The poll time is recorded before the expiry check, so polls on both pending
					// and expired tokens are throttled.
					OAuthAppAuthorization.getDeviceCalledTime().put(tokenHash, (System.currentTimeMillis() / 1000));
					if (devTok.getCreatedTime()+ (10 * 60 * 1000) < System.currentTimeMillis()) {
						// An unverified token past ten minutes reports expired instead of
						// authorization_pending.
						throw new OAuthException(OAuthErrorCode.expired);
					}
					throw new OAuthException(OAuthErrorCode.authorization_pending);
				case VERIFIED:
					ThreadLocalObjects.addToThreadLocal("devToken", devTok);
					break;
				case REJECTED:
					throw new OAuthException(OAuthErrorCode.access_denied);
				case CROSSDC:
					throw new OAuthException(OAuthErrorCode.other_dc);
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting device code", e);
				throw Util.getICRESTException(e);
			}
			catch (OAuthException e) {
				ICRESTException exp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
				exp.setCustomErrorCode(e.getErrorCode().name())
				.setCustomErrorMessage(e.getMessage());
				// An other_dc error carries the user's location in its custom data. devTok is
				// non-null here whenever the CROSSDC case was reached.
				if (e.getErrorCode() == OAuthErrorCode.other_dc && devTok != null) {
					exp.addCustomData("user_location", devTok.getUserLocation());
				}
				throw exp;
			}
		}
		else if (restUri.getRMD().getResourceName().equalsIgnoreCase("UserVerify")) {
			ResourceObject resource = rr.getResourceObject(0);
			String vCode = (String) resource.get("vCode");
			// UserVerify receives the code Base64-encoded and decodes it with the platform default
			// charset before the lookup.
			String vCodeDecoded = new String(IAMUtil.BASE64_DECODE(vCode));

			try {
				OAuthDeviceToken devTok = OAuthDBUtil.fetchOAuthDeviceToken(vCodeDecoded, clientId, DetailType.SYSTEM_DEVICE);
				if (devTok == null) {
					throw new IAMException(IAMErrorCode.AT100);
				}
				if (devTok.getCreatedTime() + (10 * 60 * 1000) < System.currentTimeMillis()) {
					throw new IAMException(IAMErrorCode.AT105);
				}
				ThreadLocalObjects.addToThreadLocal("devToken", devTok);
			} catch (OAuthException e) {
				ICRESTException exp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
				exp.setCustomErrorCode(e.getErrorCode().name())
				.setCustomErrorMessage(e.getMessage());
				throw exp;
			} catch (IAMException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting device code", e);
				throw Util.getICRESTException(e);
			}
		}
	}
}
