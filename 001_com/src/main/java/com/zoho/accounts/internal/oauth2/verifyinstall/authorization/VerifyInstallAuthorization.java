/*
 * Authorizes verify-install REST requests before the resource handlers run. It turns the root
 * resource identifier into client metadata, stores that metadata in a thread-local under "client",
 * and then applies one of three checks chosen by resource name. InternalVerify validates a device
 * token fetched by its verification code. Poll throttles repeated calls and reports a device
 * token's verification state. Manageapp passes the request through the client's own sanity
 * checker. A per-process cache of last poll times, keyed by token hash, backs the poll throttling.
 */
package com.zoho.accounts.internal.oauth2.verifyinstall.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.LRUCacheMap;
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
import com.zoho.accounts.internal.oauth2.verifyinstall.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceVerificationStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VerifyInstallAuthorization extends ICRESTUriHandler {

	private static final Logger	LOGGER						= Logger.getLogger(VerifyInstallAuthorization.class.getName());
	
	/**
	 * Capacity and eviction batch size of the poll-time cache; entries also lapse after
	 * TICKET_CACHE_VALIDITY, which is 300000 ms, or five minutes.
	 */
	final static int		MAX_ENTRIES					= 1000;
	
	/**
	 * Minimum gap in seconds between polls for one token; it is compared with stored epoch
	 * seconds, not milliseconds.
	 */
	public static final int VERIFY_INSTALL_POLL_INTERVAL = 10;
	
	final static int		EVICTION_BATCH_SIZE			= 100;
	
	static int		TICKET_CACHE_VALIDITY				= 300000;
	
	/**
	 * Maps a token hash to the epoch second of its last pending poll; it is built lazily by
	 * getDeviceCalledTime, which every reader in this class goes through.
	 */
	static LRUCacheMap<String, Long> LAST_DEVICE_CALLED_TIME = null;
	
	public static LRUCacheMap<String, Long> getDeviceCalledTime() {
		if(LAST_DEVICE_CALLED_TIME == null) {
			LAST_DEVICE_CALLED_TIME = new LRUCacheMap<String, Long>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
		}
		return LAST_DEVICE_CALLED_TIME;
	}
	
	/**
	 * Refuses a request by throwing ICRESTException; on success it returns normally. It leaves
	 * "client" in thread-local storage for the handler, and also "devToken" for InternalVerify and
	 * for a verified poll.
	 */
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {

		String clientId = (String) restUri.getRootResourceIdentifier();
		OAuthMetaDataClient oAuthMetaDataClient = OAuthVerifyInstallUtil.getClientMapping(clientId);
		// Unknown client ids are rejected before anything is put in thread-local storage.
		if (oAuthMetaDataClient == null) {
			LOGGER.log(Level.SEVERE, "Invalid Client sent in request.");
			throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHCLIENT);
		}
		ThreadLocalObjects.addToThreadLocal("client", oAuthMetaDataClient);
		// Names are matched case-insensitively; the first two branches test the current resource,
		// while manageapp is tested on the root resource.
		if(restUri.getRMD().getResourceName().equalsIgnoreCase("InternalVerify")) {
			ResourceObject resource = rr.getResourceObject(0);
			String vCode = (String)resource.get("vCode");
			try {
				OAuthDeviceToken devTok = OAuthDBUtil.fetchOAuthDeviceToken(vCode, clientId, DetailType.SYSTEM_DEVICE);
				if(devTok == null) {
					throw new IAMException(IAMErrorCode.AT100);
				}
				// Device codes live ten minutes, or 600000 ms after creation; a token created at
				// 1,000,000 ms fails with AT105 at 1,600,001 ms.
				if(devTok.getCreatedTime() + (10 * 60 * 1000) < System.currentTimeMillis()) {
					throw new IAMException(IAMErrorCode.AT105);
				}
				OAuthClientType cType = OAuthClientType.getClienType(oAuthMetaDataClient.getClientType());
				User user = IAMUtil.getCurrentUser();
				String app_id = (String) resource.get("app_id");
				int org_type = Integer.parseInt(oAuthMetaDataClient.getZid());
				String zid;
				// APP_VERIFY_ORG clients name the target org in the request body as zid; other
				// client types act on the current user's own zuid.
				if(cType == OAuthClientType.APP_VERIFY_ORG) {
					zid = (String) resource.get("zid");
				}else {
					zid = user.getZuid();
				}
				// When the client has no implementation class, the request passes without this
				// check.
				OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();
				if(sanityChecker != null) {
					sanityChecker.checkRequestSanity(org_type, zid, user.getZuid(), app_id);
				}
				ThreadLocalObjects.addToThreadLocal("devToken", devTok);
			}catch(OAuthException e) {
				// OAuth errors become a GENERAL_ERROR that carries the OAuth code name and message
				// as custom fields.
				ICRESTException exp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode().name()).setCustomErrorMessage(e.getMessage());
				throw exp;
			}catch(IAMException e) {
				LOGGER.log(Level.SEVERE,"Exception while getting device code", e);
				throw Util.getICRESTException(e);
			}
		}else if(restUri.getRMD().getResourceName().equalsIgnoreCase("poll")) {
			
			ResourceObject resource = rr.getResourceObject(0);
			String code = (String)resource.get("code");
			// The token is looked up by a hash of the submitted code, and the same hash keys the
			// throttle cache.
			String tokenHash = OAuth2Util.getTokenHash(code, true);
			// Rejects a poll made less than 10 seconds after the last pending one; a poll recorded
			// at second 1000 blocks calls until second 1010, when 1010 > 1010 is false.
			if(getDeviceCalledTime().get(tokenHash) != null && (long)getDeviceCalledTime().get(tokenHash) + VERIFY_INSTALL_POLL_INTERVAL > (System.currentTimeMillis()/1000)) {
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES);
			}
			OAuthDeviceToken devTok = null;
			try {
				// Loads the device token, with its org info sub-resource, from the group that owns
				// this client.
				devTok = (OAuthDeviceToken) OAuthResource.getOAuthDeviceTokenURI(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, tokenHash).getQueryString().addSubResource(RESOURCE.OAUTHDEVICETOKENORGINFO.table()).build().GET();
				if(devTok == null) {
					throw new OAuthException(OAuthErrorCode.invalid_code);
				}
				// When the token is tied to a user, that user's details are set on the logging
				// thread-local, keyed by the token hash.
				if(Util.isValid(devTok.getUserZid())) {
					LogsThreadLocal.encryptAndSetUserInfo(tokenHash, devTok.getUserZid(), CSUtil.getZAIDFromZuid(devTok.getUserZid()));
				}
					
				DeviceVerificationStatus status = DeviceVerificationStatus.getDeviceVerificationType(devTok.getVerificationStatus());
				
				// Only VERIFIED lets the request through; each other listed state ends in an
				// OAuthException that the catch below maps.
				switch(status) {
					case VERIFIED:{
						ThreadLocalObjects.addToThreadLocal("devToken", devTok);
						break;
					}
					case REJECTED:{
						throw new OAuthException(OAuthErrorCode.access_denied);
					}
					case CROSSDC:{
						throw new OAuthException(OAuthErrorCode.other_dc);
					}
					case UNVERIFIED:{
						// The poll time is recorded before the expiry check, so the next poll is
						// throttled for expired tokens as well as pending ones.
						getDeviceCalledTime().put(tokenHash, System.currentTimeMillis()/1000);
						if(devTok.getCreatedTime() + (10 * 60 * 1000) < System.currentTimeMillis()) {
							throw new OAuthException(OAuthErrorCode.expired);
						}
						throw new OAuthException(OAuthErrorCode.authorization_pending);
					}
				}
				
			}catch(ResourceException e) {
				LOGGER.log(Level.SEVERE,"Exception while getting device code", e);
				throw Util.getICRESTException(e);
			}catch(OAuthException e) {
				ICRESTException exp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode().name()).setCustomErrorMessage(e.getMessage());
				// For other_dc, the token's user location is added to the error as user_location
				// custom data.
				if(e.getErrorCode() == OAuthErrorCode.other_dc && devTok != null) {
					exp.addCustomData("user_location", devTok.getUserLocation());
				}
				throw exp;
			}
		}else if(restUri.getRMD().getRootResource().getResourceName().equalsIgnoreCase("manageapp")) {
			try {
				OAuthAppInterface helper = oAuthMetaDataClient.getClassImpl();
				if(helper == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
				}
				
				// rr can be null on requests without a body; the app id then comes from the
				// deviceapplication path identifier instead.
				ResourceObject resource = rr!=null? rr.getResourceObject(0):null;
				User user = IAMUtil.getCurrentUser();
				String zid = (String) restUri.getResourceIdentifer("device");
				String zuid = user.getZuid();
				String appId = resource!=null?(String) resource.get("app_id"):(String)restUri.getResourceIdentifer("deviceapplication");
				helper.checkRequestSanity(Integer.parseInt(oAuthMetaDataClient.getZid()), zid, zuid, appId);
			}catch(NumberFormatException | IAMException | OAuthException e) {
				throw Util.getICRESTException(e);
			}
		}
	}
	
	/**
	 * Resolves the path identifier "self", in any case, to the current user's zuid; other
	 * identifiers go to the default resolution.
	 */
	@Override
	public String getNodeIdentifier(String identifier) {
		
		if(Util.isValid(identifier) && identifier.equalsIgnoreCase("self")) {
			return IAMUtil.getCurrentUser().getZuid();
		}
		return super.getNodeIdentifier(identifier);
	}
	
}
