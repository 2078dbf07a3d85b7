/*
 * Dispatches authorization for the OAuth app install, device and OIDC management resources. The
 * upper-cased resource name selects an enum constant that names the authorization class to run.
 * For constants flagged as blueprint-client URIs, it first resolves the root identifier to an
 * OAuthMetaDataClient and stores it under the thread-local "client" for the delegates to read. It
 * then builds a fresh delegate by reflection for each request and calls its authorize. It also
 * holds the shared cache of last poll times that InstallAuthorization uses to throttle polling.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.oauth2.oauthapp.handlers.manage.device.app.DeviceSessionResource;
import com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify.VerifyInstallCpTicketToOAuthResource;
import com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify.VerifyInstallDeviceCredentialsResource;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthAppAuthorization extends ICRESTUriHandler {

	private static final Logger LOGGER=Logger.getLogger(OAuthAppAuthorization.class.getName());
	/**
	 * These build the poll-time cache: at most 1000 entries, a batch of 100, and a validity of
	 * 5*60*1000 = 300000 ms (5 minutes), read as milliseconds.
	 */
	final static int MAX_ENTRIES = 1000;
	final static int EVICTION_BATCH_SIZE = 100;
	static int TICKET_CACHE_VALIDITY = 5*60*1000;
	/**
	 * Maps a token hash to its last poll time in epoch seconds. It is created on the first
	 * getDeviceCalledTime call.
	 */
	static LRUCacheMap<String, Long> LAST_DEVICE_CALLED_TIME = null;
	/**
	 * The interval is in seconds and is added to the stored second values, not to milliseconds.
	 */
	public static final int VERIFY_INSTALL_POLL_INTERVAL = 10;
	
	protected static LRUCacheMap<String, Long> getDeviceCalledTime() {
        if(LAST_DEVICE_CALLED_TIME == null) {
            LAST_DEVICE_CALLED_TIME = new LRUCacheMap<>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
        }
        return LAST_DEVICE_CALLED_TIME;
    }
	
	/**
	 * Constant names are the upper-cased resource names, and getProvider returns that name for
	 * matching. Several resources share one authorization class.
	 */
	public enum InstallVerifyAuthorization {
		INIT(InstallAuthorization.class.getName()),
		INTERNALVERIFY(InstallAuthorization.class.getName()),
		POLL(InstallAuthorization.class.getName()),
		USERVERIFY(InstallAuthorization.class.getName()),
		APPCREDENTIALS(InstallAuthorization.class.getName()),
		DEVICE(ManageInstallAppAuthorization.class.getName()),
		DEVICEAPPLICATION(ManageInstallAppAuthorization.class.getName()),
		CLONEMOBILESESSION(CloneSessionAuthorization.class.getName()),
		APPINSTANCES(AppInstancesAuthorization.class.getName()),
		SIGNIN(InstallSignInAuthorization.class.getName()),
		CLIENTREGISTER(ClientRegisterAuthorization.class.getName()),
		USERTOKEN(UserTokenAuthorization.class.getName()),
		INSTALLATIONINFO(InstallationInfoAuthorization.class.getName()),
		DEVICECREDENTIALS(VerifyInstallDeviceCredentialsResource.ResourceAuthorization.class.getName()),
		CPTICKETTOOAUTH(VerifyInstallCpTicketToOAuthResource.ResourceAuthorization.class.getName()),
		DEVICESESSION(DeviceSessionResource.ResourceAuthorization.class.getName()),
		MANAGEOIDCAPP(ManageOIDCAppAuthorization.class.getName(), false),
		MANAGEOIDCCLIENT(ManageOIDCAppAuthorization.class.getName(), false),
		MANAGEREDIRECTURL(OIDCRedirectURLAuthorization.class.getName(), false),
		MANAGEJSDOMAINS(OIDCJSDomainAuthorization.class.getName(), false),
		ORGOAUTHCLIENTCREATION(ManageOIDCAppAuthorization.class.getName(), false);

		private String className=null;
		/**
		 * Defaults to true. The five OIDC management constants pass false, so no client lookup
		 * runs and "client" is not set for them.
		 */
		private boolean isBluePrintClientUrl = true;
		InstallVerifyAuthorization(String className) {
			this.className=className;
		}

		InstallVerifyAuthorization(String className, boolean isBluePrintClientUri) {
			this(className);
			this.isBluePrintClientUrl = isBluePrintClientUri;
		}

		public String getProvider() {
			return this.name();
		}

		public String getImplementationClass() {
			return this.className;
		}

		public boolean isBluePrintClientUri() {
			return this.isBluePrintClientUrl;
		}
	}


	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method,ICRESTRepresentation rr) throws ICRESTException {
		
		String resourceName=restUri.getRMD().getResourceName();
		InstallVerifyAuthorization aut=null;
		// A null resource name skips delegation and returns without any check.
		if(resourceName!=null) {
			resourceName=resourceName.toUpperCase();
			// valueOf throws IllegalArgumentException for a name with no constant. It sits before
			// the try, so that exception is not turned into an ICRESTException here.
			aut=InstallVerifyAuthorization.valueOf(resourceName);
			try {
				if(aut!=null) {
					if(aut.isBluePrintClientUri()) {
						String clientId = (String) restUri.getRootResourceIdentifier();
						OAuthMetaDataClient oAuthMetaDataClient = OAuthVerifyInstallUtil.getClientMapping(clientId);
						if( oAuthMetaDataClient== null) {
							LOGGER.log(Level.SEVERE,"Invalid Client sent in request.");
							throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHCLIENT);
						}
						ThreadLocalObjects.addToThreadLocal("client",oAuthMetaDataClient);
					}
					// Delegate to the authorization class registered for this resource
					IAMResourceAuthorization impl = (IAMResourceAuthorization) Class.forName(aut.getImplementationClass()).getDeclaredConstructor().newInstance();
					impl.authorize(restUri, method, rr);
				}
			} catch (ICRESTException e) {
				// Delegates' ICRESTExceptions keep their own codes, while every other exception
				// becomes GENERAL_ERROR.
				throw e;
			} catch (Exception e) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR,e);
			}
		}
	}
	
	@Override
	public String getNodeIdentifier(String identifier) {  
		if(Util.isValid(identifier)){
			if(identifier.equalsIgnoreCase("self"))
			{
			return IAMUtil.getCurrentUser().getZuid();
			}
		} 
		return super.getNodeIdentifier(identifier);
	}
}
