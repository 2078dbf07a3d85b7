/*
 * Runs federated sign-in for client portal accounts through external identity providers.
 * handleRequest builds a state digest, caches the sign-in arguments for five minutes under an
 * encrypted form of that digest, stores the state in a cookie and redirects the browser to the
 * provider. handleResponse reads the cookie back, checks it against the returned state parameter,
 * asks the subclass to exchange the code, and restores the cached arguments. getInstance picks the
 * subclass through the ClientFederatedDetails enum, which loads it by reflection and calls init to
 * bind the request, response and IDP. The fields account, params and state are filled during these
 * calls, and helpers such as getClientID, getScopes and updateAppAccountMember read them
 * afterwards.
 */
package com.zoho.accounts.actions.client;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.client.AppleOAuthConsumer;
import com.zoho.accounts.internal.client.AzureOAuthConsumer;
import com.zoho.accounts.internal.client.FacebookOAuthConsumer;
import com.zoho.accounts.internal.client.GoogleOAuthConsumer;
import com.zoho.accounts.internal.client.LinkedinOAuthConsumer;
import com.zoho.accounts.internal.client.ZohoOAuthConsumer;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Subclasses supply the provider-specific parts: the authorization URL, the token exchange and the
 * user details. Each instance is bound by init to one request and response and keeps per-flow
 * state in its fields.
 */
public abstract class ClientOpenIDConsumer {

	public static final Logger LOGGER = Logger.getLogger(ClientOpenIDConsumer.class.getName());
	/**
	 * Built lazily from the request. In handleResponse it is reset and then refilled from the
	 * arguments cached by handleRequest.
	 */
	private AuthenticationParams params = null;
	private AccountsProto.Account account = null;
	private String domain = null;
	/**
	 * Holds the generated digest, prefixed with the portal id and a dot once handleRequest has
	 * finished; the same value goes into the cookie.
	 */
	private String state = null;
	/**
	 * Callback path used when the request URI carries no portal id and the provider is ZOHO or
	 * absent.
	 */
	public static final String REDIRECT_URL = "/accounts/extoauth/clientcallback";
	/**
	 * Non-ZOHO providers get the portal id appended to this name. The ZOHO constant uses the bare
	 * name, which is why both names are looked up on the way back.
	 */
	public static final String CLIENT_FS_COOKIE_NAME = "fs_tmpcook";

	protected HttpServletRequest request;
	HttpServletResponse response;
	/**
	 * Stays -1 until init sets it from the enum constant's IDP value.
	 */
	private int idp = -1;

	/**
	 * To get the appropriate instance for ClientOpenIDConsumer from
	 * ClientFederatedDetails
	 * 
	 * @param req         {@link HttpServletRequest}
	 * @param resp        {@link HttpServletResponse}
	 * @return ClientOpenIDConsumer for the matching provider
	 * @throws Exception
	 */
	public static ClientOpenIDConsumer getInstance(HttpServletRequest req, HttpServletResponse resp, boolean isResponse)
			throws Exception {
		// For a callback, the provider is recovered from the cache entry keyed by the cookie
		// digest; otherwise it comes from the provider request parameter.
		String providerName = null;
		if (isResponse) {
			String digest = null;
			String zaid = ClientPortalUtil.getCurrentZAID();
			// Falls back to the portal id parsed from the callback path, for example "123" from
			// /accounts/extoauth/123/clientcallback.
			zaid = Util.isValid(zaid) ? zaid : getPortalID(req);
			if (Util.isValid(zaid)) {
				digest = IAMUtil.getCookie(req, CLIENT_FS_COOKIE_NAME + zaid);
			}
			// The portal-specific cookie is preferred; the generic cookie is the one set for the
			// ZOHO provider.
			if (digest == null) {
				digest = IAMUtil.getCookie(req, CLIENT_FS_COOKIE_NAME);
			}
			if (Util.isValid(digest)) {
				// Cookie values have the form "portalid.digest". When the split gives exactly two
				// parts, only the second part is used for the cache key. Any other shape leaves
				// the whole value as the digest.
				String[] data = digest.split("\\.");
				String zid = null;
				if (data.length == 2) {
					zid = data[0];
					digest = data[1];
				}
				// The key is derived exactly as in handleRequest, by encrypting the unprefixed
				// digest.
				MemCacheKey key = MemCacheConstants
						.getPortalFederatedLoginDigestKey(CryptoUtil.encrypt("iamsecret", digest));
				String response = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, key);
				if (Util.isValid(response)) {

					JSONObject cacheObj = new JSONObject(response);
					providerName = cacheObj.getString("zidtype");
					// Makes the cached portal the current client portal before the subclass
					// instance is created.
					IAMUtil.setCurrentClientPortal(cacheObj.getString("zid"));

				}
			}
		} else {
			providerName = req.getParameter("provider");
		}
		if (providerName != null) {
			// Enum valueOf needs an exact constant name such as GOOGLE and throws
			// IllegalArgumentException for anything else.
			ClientFederatedDetails federatedDetails = ClientFederatedDetails.valueOf(providerName);
			return federatedDetails.getImplClass(req, resp, federatedDetails.getIDP());
		}
		// Null when no cookie, cache entry or provider parameter was found.
		return null;

	}

	/**
	 * To get the appropriate instance for ClientOpenIDConsumer from
	 * ClientFederatedDetails
	 * 
	 * @param req         {@link HttpServletRequest}
	 * @param resp        {@link HttpServletResponse}
	 * @return ClientOpenIDConsumer for the matching provider
	 * @throws Exception
	 */

	public static ClientOpenIDConsumer getInstance(HttpServletRequest req, HttpServletResponse resp,
			ClientFederatedDetails clientFederatedDetails) throws Exception {
		// A null constant yields null instead of an instance.
		if (clientFederatedDetails != null) {
			return clientFederatedDetails.getImplClass(req, resp, clientFederatedDetails.getIDP());
		}
		return null;

	}

	/**
	 * To get access token from idp.
	 */
	public abstract ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException;

	/**
	 * To get the redirect URL of the idp.
	 * 
	 * @return String - the request URL
	 */
	public abstract String getClientRequest();

	/**
	 * To get user details from the id provider.
	 * 
	 * @return Map - User details
	 */
	public abstract Map<String, String> getUserDetails();

	/**
	 * Default hooks that return null or the input unchanged; subclasses override them where their
	 * provider needs it.
	 */
	public String getSessionId() {

		return null;
	}

	public ClientFederatedConsumerDetails getUserFromIDToken(String zaid, String idToken,
			String autorizedClientId, boolean clientCheckNeeded) throws ResourceException {
		return null;

	}

	public String updateRedirectURL(String serviceurl, String servicename, String zaid, String appname) throws Exception {
		return serviceurl;
	}

	/**
	 * Keeps the raw identity-provider response for 24 hours (24*60*60*1000 = 86,400,000 ms). This
	 * only happens when caching is enabled and the portal has custom scopes configured for this
	 * provider's prefix. getScopes reads the account field, so an account must already be loaded.
	 */
	public void putDatainMemCache(String zaid, String zuid, int idp, ClientFederatedConsumerDetails cosDet) {
		if (BeanProxy.isCacheEnabled()) {
			ClientFederatedDetails fedDetails = ClientFederatedDetails.valueOfInt(idp);
			String customScopes = getScopes(fedDetails.getProviderPrefix());
			if (Util.isValid(customScopes) ) {
				JSONObject idResponse = cosDet.getIdProviderResponse();
				if (idResponse != null) {
					MemCacheInternalUtil.putString(MemCacheConstants.CLIENT,
							MemCacheConstants.getPortalFederatedSigninTokenKey(zaid, zuid, idp), idResponse.toString(),
							(24 * 60 * 60 * 1000L));
				}
			}
		}
	}

	/**
	 * To handle the Client request event
	 * 
	 * @throws Exception
	 */
	public void handleRequest() throws Exception {
		// Flow order: resolve the portal, check that it is a CLIENT account, cache the arguments
		// under a fresh digest, then redirect either to an intermediate page or straight to the
		// provider.
		String providerName = request.getParameter("provider");
		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		// True only when the portal id comes from the current request context rather than from the
		// zaid or portal parameters.
		boolean isFromNewSignin = Util.isValid(zaid) ? true : false;
		if (!Util.isValid(zaid)) {
			zaid = request.getParameter("zaid");
			zaid = Util.isValid(zaid) ? zaid : request.getParameter("portal");
		}
		if (Util.isValid(zaid)) {
			account = Accounts.getAccountURI(zaid).GET();
		}
		// Non-CLIENT accounts, or no account at all, end in invalid_account.
		if (account != null
				&& account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
			// Clears data left by any earlier digest before a new one is issued.
			FSConsumerUtil.clearDataFromDigest(request, response);
			if (this.params == null) {
				this.params = new AuthenticationParams(request);
			}
			this.params.setClientUser(true);
			this.params.setPortal(zaid);
			JSONObject fsDetails = this.params.toJson();
			fsDetails.put("provider", providerName);
			String digest = null;
			JSONObject cacheObj = new JSONObject();
			cacheObj.put("zidtype", providerName);
			cacheObj.put("zid", zaid);
			cacheObj.put("argsdata", fsDetails.toString());
			// The digest hashes the portal id and the argument values together with time and
			// randomness, so each sign-in attempt gets a new value.
			state = generateDigest(zaid, fsDetails);
			digest = state;
			String cacheKey = CryptoUtil.encrypt("iamsecret", digest);
			// The entry expires after 300000 ms, which is five minutes. A callback arriving later
			// finds no entry, and handleResponse returns null.
			Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.CLIENT,
					MemCacheConstants.getPortalFederatedLoginDigestKey(cacheKey), cacheObj.toString(),
					300000L);

			if (Util.isValid(zaid)) {
				// For example, zaaid 55 and digest D produce state "55.D". The zaaid is used when
				// present, otherwise the zaid. handleResponse splits on this dot.
				state = Util.isValid(zaaid) ? zaaid + "." + state : zaid + "." + state;
			}
			// Called after state is final, so the subclass can put the prefixed value in the
			// provider URL through getState.
			String redirectURL = getClientRequest();
			// The intermediate page is used only for the ZOHO provider when the configuration flag
			// (true by default) is set and the sign-in is new. It receives the unprefixed digest
			// as state, and no cookie is set on this path.
			if (providerName.equalsIgnoreCase(ClientFederatedDetails.ZOHO.name())
					&& "true".equals(AccountsConfiguration.getConfiguration("portal.IDP.intermediate.page", "true"))
					&& isFromNewSignin) {
				String url = IAMProxy.getClientServerURL();
				url = url.endsWith("/") ? url : url + "/";
				url = url + "accounts/p/" + (Util.isValid(zaaid) ? zaaid : zaid) + "/clientidpmanage";
				String params = "?state=" + digest + "&provider=" + providerName + "&redirecturl="
						+ URLEncoder.encode(redirectURL, "UTF-8") + "&fromnewsignin=" + isFromNewSignin;
				url = url + params;
				response.sendRedirect(url);
				return;
			} else {
				if (providerName.equalsIgnoreCase(ClientFederatedDetails.ZOHO.name())) {
					// The cookie name matches what handleResponse and getInstance look up: the
					// bare name for ZOHO, and the name plus portal id for the others.
					IAMUtil.addCookie(response, CLIENT_FS_COOKIE_NAME, state, request.getServerName(), -1, true, true);
				} else {
					IAMUtil.addCookie(response, CLIENT_FS_COOKIE_NAME + zaid, state, request.getServerName(), -1, true,
							true);
				}
			}
			response.sendRedirect(redirectURL);
			return;
		} else {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_account);
		}
	}

	/**
	 * To handle the Client response event
	 * 
	 * @throws Exception
	 */
	public ClientFederatedConsumerDetails handleResponse() throws Exception {
		// Returns null when no state cookie exists. Throws OA100 when the state parameter is
		// missing or differs from the cookie; both are compared in their prefixed form.
		String digest = null;
		String portalZaid = ClientPortalUtil.getCurrentZAID();
		portalZaid = Util.isValid(portalZaid) ? portalZaid : getPortalID(request);
		if (Util.isValid(portalZaid)) {
			digest = IAMUtil.getCookie(request, CLIENT_FS_COOKIE_NAME + portalZaid);
		}
		if (digest == null) {
			digest = IAMUtil.getCookie(request, CLIENT_FS_COOKIE_NAME);
		}
		if (Util.isValid(digest)) {
			String stateFromResponse = request.getParameter("state");
			if (stateFromResponse == null || !stateFromResponse.equals(digest)) {
				throw new IAMException(IAMException.IAMErrorCode.OA100);
			}
		} else {
			return null;
		}
		// Removes the portal prefix so the cache key matches the one written by handleRequest.
		String[] data = digest.split("\\.");
		String zid = null;
		if (data.length == 2) {
			zid = data[0];
			digest = data[1];
		}

		String zaid = null;
		String argsData = null;
		MemCacheKey key = MemCacheConstants
				.getPortalFederatedLoginDigestKey(CryptoUtil.encrypt("iamsecret", digest));
		String response = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, key);
		// A missing entry, whether expired or already consumed, leaves zaid null, and the method
		// returns null.
		if (Util.isValid(response)) {
			JSONObject cacheObj = new JSONObject(response);
			zaid = cacheObj.getString("zid");
			argsData = cacheObj.getString("argsdata");
		}
		if (zaid != null) {
			if (Util.isValid(zaid)) {
				account = Accounts.getAccountURI(zaid).GET();
			}
			if (account != null
					&& account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
				// The subclass token exchange runs before params is rebuilt, so it sees the fresh
				// request, not the cached arguments.
				ClientFederatedConsumerDetails cosDet = getClientAccessToken(zaid);
				if (params == null) {
					params = new AuthenticationParams(request);
				}
				params.setClientUser(true);
				// Clears the current state, then loads the arguments saved by handleRequest.
				this.params.resetState();
				this.params.updateParams(argsData);
				// The redirect URL passes through the updateRedirectURL hook, which by default
				// leaves it unchanged.
				this.params.setRedirectURL(
						updateRedirectURL(params.getRedirectUri(), params.getAppName(), zaid, params.getServiceAppName()));
				// Deleting the entry makes each digest usable only once; a replayed callback finds
				// nothing and gets null.
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.CLIENT, key);
				return cosDet;
			} else {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_account);
			}
		}
		return null;
	}

	/**
	 * To handle the Native response event
	 * 
	 * @throws Exception
	 */
	public ClientFederatedConsumerDetails handleNativeResponse(String zaid, String idToken, String configuredClient) throws Exception {
		// Native clients send an ID token directly, so there is no cookie or cached state.
		// getUserFromIDToken is called with the client check enabled.
		if (Util.isValid(zaid)) {
			account = Accounts.getAccountURI(zaid).GET();
		}
		if (account != null
				&& account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
			ClientFederatedConsumerDetails cosDet = getUserFromIDToken(zaid, idToken, configuredClient, true);
			return cosDet;
		}
		else {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_account);
		}
	}	


	/**
	 * To link the openid to a valid email user, or to make the email address
	 * returned by the id provider the user's primary email when it differs from
	 * the one stored with the openid.
	 * 
	 * @param zaid         - Zaid
	 * @param user         - the portal user
	 * @param emailAddress - Validated email address of the user
	 * @param isEmailUser  - {@link boolean}
	 * @param cosDet       - {@link ClientFederatedConsumerDetails} containing the
	 *                     openid of the user and other details
	 * @param idp          - IDP
	 * @throws ResourceException
	 */
	public void updateAndGetUser(String zaid, AccountsProto.Account.User user, String emailAddress, boolean isEmailUser,
			ClientFederatedConsumerDetails cosDet, int idp) throws ResourceException {
		// For an email user, any open id already stored for this email is removed before the new
		// provider id is posted. This leaves one open id per email for the user.
		if (isEmailUser) {
			AccountsProto.Account.User.OpenId oldOpe = Accounts.getOpenIdURI(zaid, user.getZuid()).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, emailAddress)).build().GET();
			if (oldOpe != null) {

				Accounts.getOpenIdURI(zaid, user.getZuid(), oldOpe.getOpenIdApl()).DELETE();
			}
			AccountsProto.Account.User.OpenId openId = AccountsProto.Account.User.OpenId.newBuilder()
					.setEmailId(emailAddress).setOpenId(cosDet.getOpenId()).setIdp(idp).build();
			Accounts.getOpenIdURI(zaid, user.getZuid()).POST(openId);
		} else {
			// Otherwise, when the email on the stored open id differs (ignoring case) from the one
			// the provider returned, the new address becomes primary and verified. Only then are
			// the old address deleted and the open id repointed. Users with no emails are left
			// unchanged.
			if (user.getUserEmailCount() > 0) {
				AccountsProto.Account.User.OpenId openid = Accounts.getOpenIdURI(zaid, user.getZuid(), cosDet.getOpenId())
						.GET();
				if (!openid.getEmailId().equalsIgnoreCase(emailAddress)) {
					boolean emailPresent = false;
					for (AccountsProto.Account.User.UserEmail ue : user.getUserEmailList()) {
						if (ue.getEmailId().equalsIgnoreCase(emailAddress)) {
							Accounts.getUserEmailURI(zaid, user.getZuid(), emailAddress)
									.PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true)
											.setIsVerified(true).build());
							emailPresent = true;
							break;
						}
					}
					if (!emailPresent) {
						// The address is added as primary and verified, with an ACL-ignore
						// attribute, when the user does not have it yet.
						Accounts.getUserEmailURI(zaid, user.getZuid(), emailAddress)
								.addAttribute("X--Ignore-ACL", "true")
								.POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailAddress)
										.setIsPrimary(true).setIsVerified(true).build());
					}
					Accounts.getUserEmailURI(zaid, user.getZuid(), openid.getEmailId()).DELETE();
					Accounts.getOpenIdURI(zaid, user.getZuid(), cosDet.getOpenId())
							.PUT(AccountsProto.Account.User.OpenId.newBuilder().setEmailId(emailAddress).build());
				}
			}
		}
	}

	/**
	 * To add a new portal user with the OpenID of the id provider, if signup is
	 * allowed for the portal.
	 * 
	 * @param zaid         - zaid
	 * @param emailAddress - Validated email address of the user
	 * @param cosDet       - {@link ClientFederatedConsumerDetails} containing the
	 *                     openid of the user and other details
	 * @param consImpl     - Current class implementation
	 * @param idp          - IDP
	 * @return the newly added user
	 * @throws OAuthException
	 */
	public AccountsProto.Account.User addnewUser(String zaid, String emailAddress, ClientFederatedConsumerDetails cosDet,
			ClientOpenIDConsumer consImpl, int idp, HttpServletRequest request)
			throws ResourceException, OAuthException {
		// A current zaaid marks a migrated SSO account, and signup permission is then checked
		// against the zaaid instead of the zaid.
		boolean isMigSSOAcc = false;
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		if (Util.isValid(zaaid)) {
			isMigSSOAcc = true;
		}
		boolean isSignupAllowed = ClientPortalUtil.isPortalSignupAllowed(isMigSSOAcc ? zaaid : zaid);
		boolean isUserAddAllowed = ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid);
		if (!isUserAddAllowed) {
			// The user limit is enforced only while enable.max.user.check is true, which is the
			// default. Otherwise the overflow is only logged and the user is still added.
			if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.max.user.check", "true"))) {
				throw new OAuthException(OAuthException.OAuthErrorCode.user_limit_reached);
			} else {
				LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", zaid);
			}
		}
		if (isSignupAllowed) {
			Map<String, String> userdetails = consImpl.getUserDetails();
			String firstName ="";
			String lastName = "";
			String displayName ="";
			// Names come from the subclass's user details; the display name falls back to the
			// first name when the provider gives no name.
			if (userdetails != null) {
				firstName = userdetails.get("first_name");
				lastName = userdetails.get("last_name");
				displayName = userdetails.get("name");
			}

			Accounts.getUserURI(zaid).addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL, "true")
					.POST(AccountsProto.Account.User.newBuilder().setAuthType("PORTAL")
							.setRegistrationIpAddress(request.getRemoteAddr())
							.addUserEmail(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailAddress))
							.setDisplayName(displayName != null ? displayName : firstName).setFirstName(firstName).setLastName(lastName)
							.setIdp(idp).build());

			// The new user is fetched again by email to get the zuid, which is needed to attach
			// the open id.
			AccountsProto.Account.User user = (AccountsProto.Account.User) Accounts
					.setPath(new Object[] { Accounts.RESOURCE.ACCOUNT.table(), zaid,
							Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.USEREMAIL.table(), emailAddress })
					.GET();

			AccountsProto.Account.User.OpenId openId = AccountsProto.Account.User.OpenId.newBuilder().setEmailId(emailAddress)
					.setOpenId(cosDet.getOpenId()).setIdp(idp).build();
			Accounts.getOpenIdURI(zaid, user.getZuid()).POST(openId);
			// The email is marked verified with mail disabled, since the provider has already
			// confirmed the address.
			Accounts.getUserEmailURI(zaid, user.getZuid(), emailAddress)
					.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL, "true")
					.PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
			return AuthenticationUtil.getUserWithSubResourceForClient(zaid, emailAddress, true);
		} else {
			// Portals that do not allow signup reject unknown users with invalid_user.
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_user);
		}

	}

	/**
	 * To check if the portal user is a valid account user. If not add the user as
	 * Account User.
	 * 
	 * @param zaaid - Zaaid of the account
	 * @param zuid  - Zuid of the user.
	 */
	public void updateAppAccountMember(String zaaid, String zuid) {
		// Any failure is logged and swallowed, so sign-in goes on. Reads params, which must
		// already be set.
		try {
			ClientPortalUtil.addPortalAccountMember(zuid, zaaid, this.params.getAppName());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while updating account member, zuid {0} zaaid{1} ex{2}",
					new Object[] { zuid, zaaid, e });
		}
	}

	private String getDomain() {
		if (domain == null) {
			// Computed once and reused; an empty zaid is passed when no account is loaded.
			domain = ClientPortalUtil.getDomain(request, account != null ? account.getZaid() : "");
		}
		return domain;
	}

	/**
	 * A per-account setting such as client.google.clientid wins. If it is missing or the lookup
	 * fails, the global configuration is used, with an empty string as its default.
	 */
	public String getClientID(String providerPrefix) {
		try {
			AccountsProto.Account.AccountConfiguration conf = Accounts
					.getAccountConfigurationURI(account.getZaid(), "client." + providerPrefix + ".clientid").GET();
			if (conf != null) {
				return conf.getConfigValue();
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting custom conf", e);
		}
		return AccountsConfiguration.getConfiguration("client." + providerPrefix + ".clientid", "");
	}

	/**
	 * Same lookup order as getClientID, using the clientsecret key.
	 */
	public String getClientSecret(String providerPrefix) {
		try {
			AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(account.getZaid(),
					"client." + providerPrefix + ".clientsecret").GET();
			if (conf != null) {
				return conf.getConfigValue();
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting custom conf", e);
		}
		return AccountsConfiguration.getConfiguration("client." + providerPrefix + ".clientsecret", "");
	}

	/**
	 * To get the scope for this IDP
	 * 
	 * @return String - scope
	 */
	public String getScopes(String providerPrefix) {
		// Unlike the client id and secret, there is no global fallback. Null means the portal has
		// set no custom scopes, or the lookup failed.
		try {
			AccountsProto.Account.AccountConfiguration conf = Accounts
					.getAccountConfigurationURI(account.getZaid(), "client." + providerPrefix + ".scopes").GET();
			return conf == null ? null : conf.getConfigValue();
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting custom conf", e);
		}
		return null;
	}

	public String getState() {
		return state;
	}

	/**
	 * To get the redirect URL of the idp.
	 * 
	 * @return String - the request URL
	 */
	public String getRedirectURL() {
	       // The callback URL is chosen in three ways. With a current zaid and backward
	       // compatibility off, the portal IDP callback is used. With no portal in the path and
	       // the provider empty or ZOHO, the generic REDIRECT_URL is used. Otherwise it is
	       // /accounts/extoauth/<zaid>/clientcallback, which needs account to be loaded.
	       String zaid = ClientPortalUtil.getCurrentZAID();
	       String zaaid = ClientPortalUtil.getCurrentZAAID();
	       boolean backWardURLCompatibility = false;
	       try {
	         backWardURLCompatibility = "true".equals(Util.clientPortalAPI.getClientPortalConfiguration(account != null ? account.getZaid() : zaid, AccountsInternalConst.ClientPortalConfiguration.IDP_URL_BACKWARD_COMPATIBILITY.getConfigName()));
	       } catch (IAMException e) {
	         LOGGER.log(Level.WARNING, "Exception while getting IDP backward compatability conf", e);
	       }
	       String providerName = request.getParameter("provider");
	       if (Util.isValid(zaid) && !backWardURLCompatibility) {
	         return ClientPortalUtil.getIDPCallBackURL(zaid, zaaid, request, providerName);
	       } else {
	         String portal = getPortalID(request);
	         if (portal == null && (!Util.isValid(providerName) || providerName.equals(ClientFederatedDetails.ZOHO.name()))) {
	           return ClientPortalUtil.getDomain(request, account != null ? account.getZaid() : "")
	               + request.getContextPath() + REDIRECT_URL;
	         } else {
	           return ClientPortalUtil.getDomain(request, account != null ? account.getZaid() : "")
	               + request.getContextPath() + "/accounts/extoauth/" + account.getZaid() + "/clientcallback";
	         }
	       }
	}

	/**
	 * Each constant holds the implementation class name, the prefix used in configuration keys,
	 * the stored IDP value, the scope delimiter and the default scopes.
	 */
	public static enum ClientFederatedDetails {
		FACEBOOK(FacebookOAuthConsumer.class.getName(), "facebook", AccountsConstants.IdentityProvider.FACEBOOK.dbValue(),
				",", new String[] { "email" }),
		GOOGLE(GoogleOAuthConsumer.class.getName(), "google", AccountsConstants.IdentityProvider.GOOGLE.dbValue(), " ",
				new String[] { "email,profile" }),
		ZOHO(ZohoOAuthConsumer.class.getName(), "zoho", AccountsConstants.IdentityProvider.ZOHO_FS.dbValue(), ",",
				new String[] { "email,AAAServer.profile.READ" }),
		LINKEDIN(LinkedinOAuthConsumer.class.getName(), "linkedin", AccountsConstants.IdentityProvider.LINKEDIN.dbValue(),
				" ", new String[] { "r_liteprofile,r_emailaddress"}),
		AZURE(AzureOAuthConsumer.class.getName(), "azure", AccountsConstants.IdentityProvider.AZURE.dbValue(),
				" ", new String[] { "User.Read" }),
		APPLE(AppleOAuthConsumer.class.getName(), "apple", AccountsConstants.IdentityProvider.APPLE.dbValue(),
				" ", new String[] { "name email" });

		private String implementationClassName;
		/**
		 * These defaults remain only for constants built with the one-argument constructor.
		 */
		private String providerPrefix = "null";
		private int idp = -1;
		private String scopeDelimiter = "";
		private String[] defaultScopes = null;

		private ClientFederatedDetails(String className, String providerPrefx, int iDP, String delimiter, String[]defaultScopes) {
			try {
				this.implementationClassName = className;
				this.providerPrefix = providerPrefx;
				this.idp = iDP;
				this.scopeDelimiter = delimiter;
				this.defaultScopes = defaultScopes;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while getting initializing class conf", e);
			}

		}

		public String getProviderPrefix() {
			return providerPrefix;
		}

		public int getIDP() {
			return idp;
		}

		public String getScopeDelimiter() {
			return scopeDelimiter;
		}
		
		public String[] getDefaultScopes()
		{
			return defaultScopes;
		}
		 
		/**
		 * Matches on the stored IDP value. -1 never matches, and an unknown value returns null.
		 */
		public static ClientFederatedDetails valueOfInt(int val) {
			for (ClientFederatedDetails idp : ClientFederatedDetails.values()) {
				if (val != -1 && idp.getIDP() == val) {
					return idp;
				}
			}
			return null;
		}
		/**
		 * Sets only the class name, so the prefix stays "null", the IDP -1 and the delimiter
		 * empty.
		 */
		private ClientFederatedDetails(String className) {
			try {
				this.implementationClassName = className;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while getting initializing class conf", e);
			}

		}

		/**
		 * Creates a new instance on each call through the public no-argument constructor, then
		 * binds it with init. Every implementation class therefore needs that constructor.
		 */
		public ClientOpenIDConsumer getImplClass(HttpServletRequest req, HttpServletResponse resp, int idp)
				throws Exception {
			ClientOpenIDConsumer impl = (ClientOpenIDConsumer) Class.forName(implementationClassName).newInstance();
			impl.init(req, resp, idp);
			return impl;

		}

	}

	/**
	 * Carries the result of a provider exchange: the open id, the email, the matched portal user
	 * and the raw provider response.
	 */
	public static class ClientFederatedConsumerDetails {
		private String emailAddress;
		private String openID;
		private AccountsProto.Account.User user;
		private boolean isEmailUser;
		private JSONObject idProviderResponse;

		public void setOpenId(String openid) {
			this.openID = openid;
		}

		public String getOpenId() {
			return openID;
		}

		public String getEmailAddress() {
			return emailAddress;
		}

		public void setEmailAddress(String email) {
			// The email is trimmed on the way in, so it must not be null.
			this.emailAddress = email.trim();
		}

		/**
		 * The user and the isEmailUser flag are always set together.
		 */
		public void setUser(AccountsProto.Account.User usr, boolean isemailUser) {
			this.user = usr;
			this.isEmailUser = isemailUser;
		}

		public AccountsProto.Account.User getUser() {
			return user;
		}

		public boolean getIsEmailUser() {
			return isEmailUser;
		}
		
		public void setIdProviderResponse(JSONObject jsonResponse) {
			this.idProviderResponse = jsonResponse;
		}
		
		public JSONObject getIdProviderResponse() {
			return idProviderResponse;
		}
		
	}

	/**
	 * Must run before any handler, since the handlers read request and response.
	 */
	public void init(HttpServletRequest req, HttpServletResponse resp, int idpValue) {
		request = req;
		response = resp;
		idp = idpValue;
	}

	public AuthenticationParams getParams() {
		return params;
	}

	public AccountsProto.Account getAccount() {
		return account;
	}

	public int getIDP() {
		return idp;
	}

	/**
	 * For /accounts/extoauth/123/clientcallback this returns "123". For
	 * /accounts/extoauth/clientcallback the "/client" match sits just before the start index, so
	 * the difference is -1 and the result is null. Ids shorter than two characters also give null.
	 */
	public static String getPortalID(HttpServletRequest req) {
		String account_uri = req.getRequestURI();
		int start_index = account_uri.indexOf("extoauth/") + 9;
		int last_index = account_uri.lastIndexOf("/client");
		if (last_index - start_index > 1) {
			return account_uri.substring(start_index, last_index);
		}
		return null;
	}

	/**
	 * Concatenates the zaid (null becomes "null") with the JSON values in key-iteration order. It
	 * hashes this with the current time and a random code, strips non-alphanumerics and cuts to
	 * DIGEST_MAX_LENGTH. It then adds the OPENID digest prefix. Any exception is logged and null
	 * is returned.
	 */
	public static String generateDigest(String zaid, JSONObject jobj) {
		try {
			List<Object> jsonValues = new ArrayList<Object>();
			if (jobj != null) {
				for (@SuppressWarnings("unchecked")
				Iterator<String> itKeys = jobj.keys(); itKeys.hasNext();) {
					String key = itKeys.next();
					jsonValues.add(jobj.get(key));
				}
			}
			StringBuffer plain = new StringBuffer(zaid + "");
			plain.append(jsonValues.toString());
			String digest = CodecUtil.sha512UsingBase64(new String[] { plain.toString(),
					String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate() });
			digest = digest.replaceAll("[^a-zA-Z0-9]", "");
			int digestLength = AccountsConfiguration.DIGEST_MAX_LENGTH.toIntValue();
			if (digestLength < digest.length()) {
				digest = digest.substring(0, digestLength);
			}
			String digestWithPrefix = AccountsConstants.DigestType.valueOf("OPENID")
					.getDigestPrefix() + digest;
					
			return digestWithPrefix;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating the digest", e);
		}
		return null;
	}

}
