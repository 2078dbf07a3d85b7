/*
 * Dispatches authorization for install and verify REST resources. The upper-cased resource name
 * selects an enum constant, and that constant names the authorizer class, which is created
 * reflectively for each request. For constants flagged as blueprint-client URIs, it first resolves
 * the client metadata from the root identifier and stores it under the thread-local "client". It
 * also owns a lazily built LRU cache of last poll times per token hash, which InstallAuthorization
 * uses for throttling. A "self" node identifier resolves to the current user's zuid.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants.Method;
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

	private static final Logger LOGGER = Logger.getLogger(OAuthAppAuthorization.class.getName());

	static final int MAX_ENTRIES = 1000;
	static final int EVICTION_BATCH_SIZE = 100;
	/**
	 * Poll-time entries expire after 5 * 60 * 1000 = 300000 ms.
	 */
	static int TICKET_CACHE_VALIDITY = 5 * 60 * 1000;
	static LRUCacheMap<String, Long> LAST_DEVICE_CALLED_TIME = null;
	/**
	 * This interval is in seconds and is compared against currentTimeMillis()/1000.
	 */
	public static final int VERIFY_INSTALL_POLL_INTERVAL = 10;


	protected static LRUCacheMap<String, Long> getDeviceCalledTime() {

		// The cache is built on first use, holding up to 1000 entries and evicting in batches of
		// 100.
		if (LAST_DEVICE_CALLED_TIME == null) {
			LAST_DEVICE_CALLED_TIME = new LRUCacheMap<String, Long>(MAX_ENTRIES,
					EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY,
					TimeUnit.MILLISECONDS);
		}
		return LAST_DEVICE_CALLED_TIME;
	}

	public static enum InstallVerifyAuthorization{
		INIT(InstallAuthorization.class.getName()), 
		INTERNALVERIFY(InstallAuthorization.class.getName()),
		POLL(InstallAuthorization.class.getName()),
		USERVERIFY(InstallAuthorization.class.getName()),	
		DEVICE(ManageInstallAppAuthorization.class.getName()),
		DEVICEAPPLICATION(ManageInstallAppAuthorization.class.getName()),
		CLONEMOBILESESSION(CloneSessionAuthorization.class.getName()),
		APPINSTANCES(AppInstancesAuthorization.class.getName()),
		/**
		 * A false flag makes the dispatcher skip the client lookup and the "client" thread-local
		 * for these resources.
		 */
		MANAGEOIDCAPP(ManageOIDCAppAuthorization.class.getName(),false),
		MANAGEOIDCCLIENT(ManageOIDCAppAuthorization.class.getName(),false),
		MANAGEREDIRECTURL(OIDCRedirectURLAuthorization.class.getName(),false),
		MANAGEJSDOMAINS(OIDCJSDomainAuthorization.class.getName(),false),
		ORGOAUTHCLIENTCREATION(ManageOIDCAppAuthorization.class.getName(),false)

		;
		private String className=null;
		private boolean isBluePrintClientUrl = true;

		private InstallVerifyAuthorization(String Classname){
			this.className = Classname;
		}
		private InstallVerifyAuthorization(String Classname, boolean isBluePrintClientUri){
			this.className = Classname;
			isBluePrintClientUrl = isBluePrintClientUri;
		}

		public String getProvider() {
			return this.name();
		}

		public String getImplementationClass() {
			return this.className;
		}
		public boolean isBluePrintClientUri() {
			return isBluePrintClientUrl;
		}

	}

	public void authorize(ICRESTUri restUri, Method method, ICRESTRepresentation rr) throws ICRESTException {


		String resourceName = restUri.getRMD().getResourceName();
		if(resourceName != null) {
			resourceName =  resourceName.toUpperCase();	
			// valueOf throws IllegalArgumentException for an unlisted name, and the generic catch
			// below wraps it as GENERAL_ERROR.
			InstallVerifyAuthorization aut = InstallVerifyAuthorization.valueOf( resourceName);
			try {

				// The client must be in the thread-local before impl.authorize runs, because
				// InstallAuthorization reads it there.
				if (aut.isBluePrintClientUri()) {
					String clientId = (String) restUri.getRootResourceIdentifier();
					OAuthMetaDataClient oAuthMetaDataClient = OAuthVerifyInstallUtil.getClientMapping(clientId);
					if (oAuthMetaDataClient == null) {
						LOGGER.log(Level.SEVERE, "Invalid Client sent in request.");
						throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHCLIENT);
					}
					ThreadLocalObjects.addToThreadLocal("client", oAuthMetaDataClient);
				}
				// Each named class needs a no-argument constructor and must extend
				// IAMResourceAuthorization, or the call fails and is wrapped as GENERAL_ERROR.
				IAMResourceAuthorization impl = (IAMResourceAuthorization) Class.forName(aut.getImplementationClass()).getDeclaredConstructor().newInstance();
				impl.authorize(restUri, method, rr);
			}catch(ICRESTException e) {
				throw e;
			}
			catch(Exception e) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, e);
			}
		}
	}
	
	@Override
	public String getNodeIdentifier(String identifier) {
		// "self" matches case-insensitively. Other identifiers go to the default handling.
		if(Util.isValid(identifier) && identifier.equalsIgnoreCase("self")) {
			return IAMUtil.getCurrentUser().getZuid();
		}
		return super.getNodeIdentifier(identifier);
	}
}
