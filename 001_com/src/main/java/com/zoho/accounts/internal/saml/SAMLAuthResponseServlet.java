/*
 * Handles SAML sign-in responses that come back to the service-provider endpoint. doGet passes
 * only artifact-bound requests on to doPost. doPost reads the org id and auth-domain name from the
 * path and calls handleSAMLResponse, which fetches the response, validates it through SAMLEngine,
 * finds or provisions the user, checks org and auth-domain membership, and then redirects or
 * starts a session. A non-null status code from that method is rendered by forwardToErrorPage,
 * while null means the response was already written. The static helpers addUserPreCheck,
 * addUserPostCheck and invokerHandler notify per-app handlers listed in a comma-separated
 * "zaaid--appName" configuration value.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Representation;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAMLAuthResponseServlet extends HttpServlet
{

	private static final long serialVersionUID = 2894289058572645063L;
	private static final Logger LOGGER = Logger.getLogger(SAMLAuthResponseServlet.class.getName());

	/**
	 * GET is accepted only for the artifact binding, where the response is fetched server-side;
	 * without a SAMLart value the request goes straight to the unsupported-authentication error
	 * page.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String artifact = request.getParameter("SAMLart");
		if(IAMUtil.isValid(artifact))
		{
			doPost(request, response);
		}
		else
		{
			LOGGER.log(Level.INFO, "@@@ Unsupported operation for processing SAML response");
			forwardToErrorPage(request, response, IAMStatusCode.StatusCode.SAML_UNSUPPORTED_AUTHENTICATION);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		response.setContentType(Representation.ContentType.HTML.toString());
		String zoidStr = null, responseAuthDomain = null, requestURI = request.getRequestURI();
		String samlauth = "/signin/samlsp/";
		String zaaid = null;
		SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request);

		// Keeps the text after the first "/signin/samlsp/". For example,
		// ".../signin/samlsp/123/adfs" leaves "123/adfs", which is split at the first slash into
		// zoidStr "123" and responseAuthDomain "adfs".
		requestURI = requestURI.substring(requestURI.indexOf(samlauth) + samlauth.length(), requestURI.length());
		int index = requestURI.indexOf("/");
		if (index != -1)
		{
			zoidStr = requestURI.substring(0, requestURI.indexOf("/"));
			responseAuthDomain = requestURI.substring(requestURI.indexOf("/") + 1, requestURI.length());
		}
		else
		{
			zoidStr = requestURI;
		}

		// For client portals the path segment is the app account id
		if(IAMUtil.getCurrentClientPortal()!=null)
		{
			// In a client portal the first segment is an app account id, which is swapped for its
			// org id, and the auth domain is always zaaid + "_saml", ignoring any second path
			// segment; zaaid stays non-null and later selects the portal branches in
			// handleSAMLResponse.
			try
			{
				zaaid = zoidStr;
				zoidStr = RestProtoUtil.getZAIDFromZAAID(zaaid);
				responseAuthDomain=zaaid+"_saml";
			}
			catch (IAMException e) {
				LOGGER.log(Level.SEVERE, "Error getting zaid from zaaid while processing SAML response", e);
				forwardToErrorPage(securityRequest, response, IAMStatusCode.StatusCode.SAML_GENERAL_ERROR);
				return;
			}
		}
		// With no second segment, as in ".../signin/samlsp/123", the org's default auth domain
		// "saml" is used.
		if (!IAMUtil.isValid(responseAuthDomain))
		{
			responseAuthDomain = "saml";
		}
		// A null result means the handler already redirected or rendered a page, so only a
		// non-null code is turned into the error page.
		IAMStatusCode.StatusCode statusCode = handleSAMLResponse(zoidStr, zaaid, responseAuthDomain, securityRequest, response);
		if (statusCode != null)
		{
			LOGGER.log(Level.INFO, "@@@ Not an valid SAML response @@@ IS_ARTIFACT {0} @@@ Error : {1} @@@ Org Id {2}", new Object[] {IAMUtil.isValid(securityRequest.getParameter("SAMLart")), statusCode.getMessage(), zoidStr });
			forwardToErrorPage(securityRequest, response, statusCode);
		}
	}

	/**
	 * Returns the status code to display on failure, or null once a redirect or page has been
	 * written; checks run in order and the first failure wins, and any unexpected exception
	 * becomes SAML_GENERAL_ERROR.
	 */
	private IAMStatusCode.StatusCode handleSAMLResponse(String zoidStr, String zaaid, String responseAuthDomain, SecurityRequestWrapper securityRequest, HttpServletResponse response)
	{
		try
		{
			long ZOID = IAMUtil.getLong(zoidStr);
			Org org = Util.ORGAPI.getOrg(ZOID);
			if (org == null)
			{
				return IAMStatusCode.StatusCode.SAML_NO_SUCH_ORG;
			}
			// The SAML configuration is looked up by org id plus auth-domain name, so one org can
			// hold several SAML domains.
			AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(zoidStr, responseAuthDomain);
			if (saml == null)
			{
				return IAMStatusCode.StatusCode.SAML_NOT_CONFIGURED;
			}
			if (!saml.getIsSamlEnabled())
			{
				return IAMStatusCode.StatusCode.SAML_NOT_ENABLED;
			}

			String samlResponse = null;
			String artifact = securityRequest.getParameter("SAMLart");
			// Artifact binding: the org must have "saml.ars.url" configured; an ArtifactResolve
			// request is built for the artifact, signed when the configuration enables signatures,
			// and posted to that URL, and the reply body becomes the SAML response.
			if (IAMUtil.isValid(artifact))
			{
				AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zoidStr, "saml.ars.url"));
				if (conf == null || !IAMUtil.isValid(conf.getConfigValue()))
				{
					LOGGER.log(Level.INFO, "@@@ For ArtifactBinding, SAML Artifact Resolution Service Url is not configured for the org {0}", new Object[] { zoidStr });
					return IAMStatusCode.StatusCode.SAML_UNSUPPORTED_AUTHENTICATION;
				}

				String arsUrl = conf.getConfigValue();
				String arsXml = SAMLEngine.getSAMLARSRequest(saml, artifact, arsUrl);
				LOGGER.log(Level.INFO, "@@@ ArtifactResolveRequest has been initiated for @@@Artifact ID : {0} and  @@@ARS_REQ_XML : {1}", new Object[] { artifact, arsXml });

				if (saml.getIsSignatureEnabled())
				{
					arsXml = SAMLEngine.getSignedXML(saml, arsXml, "samlp:ArtifactResolve");
				}

				// The timeout comes from "saml.arsreq.timeout", with 5000 passed as the default.
				samlResponse = CSUtil.connectAndPost(arsUrl, (Integer) AccountsConfiguration.getConfigurationTyped("saml.arsreq.timeout", 5000), arsXml, null, null, "text/xml");
				LOGGER.log(Level.INFO, "@@@ SAMLResponse for ARS request {0}", new Object[] { samlResponse });
			}
			else
			{
				samlResponse = securityRequest.getParameter("SAMLResponse");
			}
			if (!IAMUtil.isValid(samlResponse))
			{
				return IAMStatusCode.StatusCode.INVALID_SAML_RESPONSE;
			}
			// Decoding happens only when the value looks Base64-encoded, so both encoded and raw
			// XML responses are accepted.
			if (IAMUtil.checkIfBase64Encoded(samlResponse))
			{
				samlResponse = new String(IAMUtil.BASE64_DECODE(samlResponse));
			}
			Document samlDocument = SAMLEngine.getAsDocument(samlResponse);
			if (samlDocument == null)
			{
				return IAMStatusCode.StatusCode.INVALID_SAML_RESPONSE;
			}
			try
			{
				// Decryption is attempted only when the document has no XML-DSig Signature element
				// anywhere, and any exception from it is reported as SAML_DECRYPTION_FAILED rather
				// than as a general error.
				if (samlDocument.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").getLength() == 0)
				{
					SAMLEngine.checkIfEncrypted(samlDocument, saml);
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "@@@Exception while decrypting Encrypted SAMLResponse ", e);
				return IAMStatusCode.StatusCode.SAML_DECRYPTION_FAILED;
			}
			// isLoginSuccess returns null when the IdP reported success; any other value is passed
			// through as the failure code.
			IAMStatusCode.StatusCode loginStatus = SAMLEngine.isLoginSuccess(samlDocument);
			if (loginStatus != null)
			{
				return loginStatus;
			}
			// The signature is verified and the assertion extracted before any other check; the
			// assertion id checked here is the same id cached under getSSOUniqueIdKey after
			// sign-in.
			Element assertion = SAMLEngine.verifySAMLSignatureAndFetchAssertion(samlDocument, saml);
			String assertionId = SAMLEngine.getAssertionId(assertion);
			if (!SAMLEngine.validateAssertion(assertionId))
			{
				return IAMStatusCode.StatusCode.SAML_SIGNATURE_FAILED;
			}
			if (!SAMLEngine.validateConditions(assertion))
			{
				return IAMStatusCode.StatusCode.SAML_CONDITIONS_FAILED;
			}
			if (!SAMLEngine.validateDestination(samlDocument, securityRequest))
			{
				return IAMStatusCode.StatusCode.INVALID_SAML_DESTINATION_ATTRIBUTE;
			}
			if (!SAMLEngine.validateSubjectConfirmation(assertion, securityRequest))
			{
				return IAMStatusCode.StatusCode.INVALID_SAML_SUBJECT_CONFIRMATION;
			}
			// The configured name-identifier format decides both how the user name is read from
			// the assertion and how it is parsed; a parse result with "status_code" is an error,
			// and the raw value is kept as the "email" attribute for the error page.
			int nameIdentifierVal = saml.getNameIdentifier();
			SAMLConstants.NameIdentifier nameIdentifier = SAMLConstants.NameIdentifier.getNameIdentifier(nameIdentifierVal);
			String nameIdValue = SAMLEngine.getUserName(assertion, nameIdentifier);
			if (!IAMUtil.isValid(nameIdValue))
			{
				return IAMStatusCode.StatusCode.INVALID_SAML_EMAILID;
			}
			JSONObject parse = nameIdentifier.parseNameIdValue(nameIdValue.trim());
			if (parse.has("status_code"))
			{
				securityRequest.setAttribute("email", nameIdValue);
				return ((IAMStatusCode.StatusCode) parse.get("status_code"));
			}
			String serviceUrl = null, serviceName = null, mdmToken = null, actionId = null;

			// Relay state entries are, in order, service URL, service name and MDM token. A
			// "__RAID__" marker splits an action id off the URL: "/app__RAID__42" gives serviceUrl
			// "/app" and actionId "42", and 8 is the marker's length.
			String[] relayArr = SAMLEngine.getRelayStateData(securityRequest.getParameter("RelayState"));
			if (relayArr != null)
			{
				serviceUrl = relayArr.length > 0 ? relayArr[0] : null;
				int actionIdIdx = serviceUrl != null ? serviceUrl.indexOf("__RAID__") : -1;
				actionId = actionIdIdx != -1 ? serviceUrl.substring(actionIdIdx + 8) : null;
				serviceUrl = actionIdIdx != -1 ? serviceUrl.substring(0, actionIdIdx) : serviceUrl;
				serviceName = relayArr.length > 1 ? relayArr[1] : null;
				mdmToken = relayArr.length > 2 ? relayArr[2] : null;
			}

			// When relay state names no service, the service from the SAML configuration is used.
			if (!IAMUtil.isValid(serviceName) && IAMUtil.isValid(saml.getSamlService()))
			{
				serviceName = saml.getSamlService();
			}

			AccountsProto.Account.AppAccount appAccount = null;
			int orgType = -1;
			// Client-portal path: the org type is derived from the service name and set on
			// ClientPortalUtil before the app account is read, and a missing app account is
			// reported as not configured.
			if (zaaid != null)
			{
				orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName, true);
				ClientPortalUtil.setCurrentOrgType(orgType);
				appAccount = RestProtoUtil.GET(Accounts.getAppAccountURI(zoidStr, zaaid));
				if(appAccount == null)
				{
					return IAMStatusCode.StatusCode.SAML_NOT_CONFIGURED;
				}
			}
			String loginID = parse.optString("loginId");
			User user = null;
			if (appAccount != null)
			{
				// Portal users are looked up by email within the app account. An existing user who
				// is not active is rejected, unless the user is only unapproved.
				user = Util.clientPortalAPI.getUserByEmail(orgType, appAccount.getZaaid(), loginID);
				if (user != null && !ClientPortalUtil.isUserActive(user) && !user.isUnapproved())
				{
					return IAMStatusCode.StatusCode.USER_NOT_ACTIVE;
				}
			}
			else
			{
				user = RestProtoUtil.getUser(zoidStr, loginID);
			}

			// For the email-address format, a bare login id without "@" is retried as
			// loginId@primary-domain; on a match, the bare id is posted as a non-login screen name
			// for that user.
			if (user == null && SAMLConstants.NameIdentifier.EMAIL_ADDRESS == nameIdentifier)
			{
				if (!loginID.contains("@"))
				{
					OrgDomain domain = Util.ORGAPI.getPrimaryOrgDomain(ZOID);
					if (domain != null)
					{
						String userEmail = loginID.concat("@").concat(domain.getDomainName());
						user = RestProtoUtil.getUser(zoidStr, userEmail);
						if(user != null)
						{
							AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(loginID).setIsLoginName(false).setIsZohoEmailId(false);
							Accounts.getScreenNameURI(zoidStr, user.getZuid()).POST(snameBuilder.build());							
						}
					}
				}
			}

			boolean isNewUser = false;
			try
			{
				// Just-in-time provisioning: the org's JIT attribute map names which SAML
				// attributes, looked up in lower case, supply first, last and display name.
				if (user == null)
				{
					String firstName = null, lastName = null, displayName = null;
					securityRequest.setAttribute("org", org);
					JSONObject samlRespAttrs = SAMLEngine.getAttributeValues(assertion);
					JSONObject jitAttrs = null;
					if(samlRespAttrs != null && (jitAttrs = Util.convertToJson(saml.getJitAttributes())) != null) {
						firstName = samlRespAttrs.optString(jitAttrs.optString("first_name").toLowerCase());
						lastName = samlRespAttrs.optString(jitAttrs.optString("last_name").toLowerCase());
						displayName = samlRespAttrs.optString(jitAttrs.optString("display_name").toLowerCase());
					}                   
                	
					if (!IAMUtil.isValid(firstName) && IAMUtil.isValidEmailId(loginID))
					{
						String id = loginID.split("@")[0];
						firstName = id;
						displayName = IAMUtil.isValid(displayName) ? displayName : id;
						lastName = IAMUtil.isValid(lastName)?lastName:"";						
					}
					user = DataHandler.getInstance().addUserForSAML(zoidStr, zaaid, loginID, firstName, lastName, displayName, samlRespAttrs, orgType, responseAuthDomain, serviceName);
					// A newly created but unapproved user is shown the unapproved-user page
					// directly, and null is returned so no error page is forwarded on top of it.
					if (user != null && user.isUnapproved())
					{
						TemplateLoader.loadScreenContent(securityRequest, AccountsInternalConst.ScreenFileTemplate.UNAPPROVED_USER,SignupUtil.getUserInfoForTPL(user),response.getWriter());
						return null;
					}
					isNewUser = true;

				}
			}
			catch (IAMException e)
			{
				LOGGER.log(Level.SEVERE, "Error while processing SAMLResponse", e);
				// Provisioning error codes map one-to-one to SAML status codes; O140 also exposes
				// the org's support email in morphed form to the error page, and any unlisted code
				// becomes SAML_GENERAL_ERROR.
				if (e.getErrorCodeObj() == IAMException.IAMErrorCode.O116)
				{
					return IAMStatusCode.StatusCode.SAML_USER_LIMIT_EXCEEDED;
				}
				else if (e.getErrorCodeObj() == IAMException.IAMErrorCode.O104)
				{
					return IAMStatusCode.StatusCode.SAML_ORG_DOMAIN_MISMATCH;
				}
				else if (e.getErrorCodeObj() == IAMException.IAMErrorCode.ODM01)
				{
					return IAMStatusCode.StatusCode.SAML_ORG_DOMAIN_NOT_VERIFIED;
				}
				else if (e.getErrorCodeObj() == IAMException.IAMErrorCode.SAML105)
				{
					return IAMStatusCode.StatusCode.SAML_NO_SUCH_USER;
				}
				else if (e.getErrorCodeObj() == IAMException.IAMErrorCode.SIGNUP101)
				{
					return IAMStatusCode.StatusCode.SAML_USER_PROVISIONING_FAILED;
				}
				else if(e.getErrorCodeObj() == IAMException.IAMErrorCode.O140) {
					String adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(org);
					securityRequest.setAttribute("admin_email", SigninUtil.getMorphedEmail(adminEmail));
					return IAMStatusCode.StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED;
				}
				else
				{
					return IAMStatusCode.StatusCode.SAML_GENERAL_ERROR;
				}
			}
			if (!isNewUser && zaaid==null) // IF new user, auth domain mismatch need not be checked
			{
				// A user from another org passes only if that org's policy inherits partner SAML
				// configuration, its parent id resolves to an org with SAML enabled, and that
				// parent is exactly the org in the URL; otherwise the result is INVALID_SAML_USER
				// or SAML_PARTNER_ORG_MISMATCH.
				if(ZOID != user.getZOID())
				{
					OrgPolicy policy = Util.ORGAPI.getOrgPolicy(user.getZOID());
					long parentZAID = -1;
					Org partnerOrg = null;
					// The chain short-circuits, so parentZAID and partnerOrg are assigned only as
					// far as the checks got; parentZAID is compared below only after the chain
					// succeeded.
					boolean isPartnerOrgSamlEnabled = policy!=null && policy.isPartnerSamlConfigInherited() && (parentZAID = Util.getParentZAID(user.getZOID()))!=-1 && (partnerOrg = Util.ORGAPI.getOrg(parentZAID)) != null && partnerOrg.getIsSamlEnabled();
					if(!isPartnerOrgSamlEnabled)
					{
						return IAMStatusCode.StatusCode.INVALID_SAML_USER;
					}
					if(parentZAID != ZOID)
					{
						return IAMStatusCode.StatusCode.SAML_PARTNER_ORG_MISMATCH;
					}
				}
				// The user must belong to a SAML auth domain whose name equals responseAuthDomain;
				// having no SAML domains at all gives the same mismatch code.
				List<AccountsProto.Account.AuthDomain.Saml> samlList = Util.getAllSAMLAuth(user);
				if (samlList == null || samlList.size() == 0)
				{
					return IAMStatusCode.StatusCode.SAML_AUTHDOMAIN_MISMATCH;
				}

				boolean isDomainMatched = false;
				for (AccountsProto.Account.AuthDomain.Saml samlObj : samlList)
				{
					if (samlObj.getParent().getDomainName().equals(responseAuthDomain))
					{
						isDomainMatched = true;
						break;
					}
				}
				if (!isDomainMatched)
				{
					return IAMStatusCode.StatusCode.SAML_AUTHDOMAIN_MISMATCH;
				}
			}
			String sessionId = SAMLEngine.getSessionId(assertion);
			// The SAML session record (name id, IdP session id, auth domain, org id) is attached
			// either to stored token-pair details or to the sign-in parameters below.
			JSONObject samlSession = new JSONObject();
			samlSession.put("email_id", nameIdValue);
			samlSession.put("session_id", sessionId);
			samlSession.put("auth_domain", responseAuthDomain);
			samlSession.put("zoid", zoidStr);
			
			// Re-login path: the relay URL is EAR-decrypted, and if decryption throws, the
			// undecrypted value is kept and only a warning is logged.
			if (SAMLEngine.isReloginAllowed(samlDocument))
			{
				if (IAMUtil.isValid(serviceUrl))
				{
					try
					{
						serviceUrl = CryptoUtil.EARDecrypt("accounts.ear.secret.label", serviceUrl, true);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Exception occured while decrypting relaystate while handling SAML response", e);
					}
				}
				if(IAMUtil.getCurrentTokenType()!= IAMUtil.TokenType.OAUTHTOKEN)
				{
					// For non-OAuth tokens, the SAML session is merged under "saml_auth" into the
					// existing token-pair details, and only when such details already exist.
					AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
					if(tokenPairDetails != null && tokenPairDetails.hasDetails())
					{
						JSONObject jsonObject = new JSONObject(tokenPairDetails.getDetails());
						jsonObject.put("saml_auth", samlSession);
						CSPersistenceAPIImpl.updateUserTokenPairDetails(user, jsonObject.toString());
					}
				}
				serviceUrl = Util.addReAuthCookie(securityRequest, response, user, serviceUrl, serviceName, actionId);
				response.sendRedirect(serviceUrl);
				return null;
			}
			// An OAuth-token request with a signed-in user always takes the re-auth cookie
			// redirect, even when the response does not allow re-login.
			if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN && IAMUtil.getCurrentUser() != null)
			{
				serviceUrl = Util.addReAuthCookie(securityRequest, response, user, serviceUrl, serviceName, actionId);
				response.sendRedirect(serviceUrl);
				return null;
			}
			serviceUrl = Util.getRedirectURLWithTrustedDomainCheck(user.getZUID(), securityRequest, serviceName, serviceUrl);
			SignInParams params = new SignInParams();
			params.setServiceName(serviceName);
			params.setServiceUrl(serviceUrl);
			// For mobile OAuth URLs, the client id is copied from the query:
			// "...auth?scope=a&client_id=abc" gives IAM_CID "abc". URLs with more than one "?" and
			// parameters whose value contains "=" are skipped.
			if(Util.isMobileUserAgent(securityRequest) && serviceUrl.contains("/oauth/v2/mobile/auth?") )
			{
				String[] splitURI = serviceUrl.split("\\?");
				if(splitURI.length == 2)
				{
					String queryParams =  splitURI[1];
					for(String queryParam: queryParams.split("&"))
					{
						String[] splitParam = null;
						if(queryParam.startsWith("client_id=") && ((splitParam = queryParam.split("="))).length == 2)
						{
							params.setIAM_CID(splitParam[1]);
							break;
						}
					}
				}
			}
			
			params.setMdmToken(mdmToken);
			params.setSamlSession(samlSession);
			// The assertion's session timeout is in milliseconds and is converted to seconds, so
			// 7200000 gives 7200; zero or negative values leave the default remember period.
			int date = SAMLEngine.getSessionTimeOut(assertion);
			if (date > 0)
			{
				params.setRememberInSec(date / 1000);
			}

			// If the same user is already signed in, the cookie is extended and a re-auth cookie
			// is added only when missing; otherwise a full session is created, recorded as SIGNUP
			// for new users and SIGNIN for existing ones.
			boolean isCurrentUser = IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().getZuid().equals(user.getZuid());
			if (isCurrentUser)
			{
				SigninUtil.extendValidityOfCookie(securityRequest, response, user, params);
				String cookieValue = IAMUtil.getCookie(securityRequest, (String) AccountsConfiguration.REAUTH_COOKIE_NAME.getValue());
				if (!Util.isValid(cookieValue))
				{
					Util.addReAuthCookie(securityRequest, response, user, serviceUrl, serviceName, actionId);
				}
				response.sendRedirect(serviceUrl);
			}
			else
			{
				SigninUtil.validateAndRedirectToSession(user, params, securityRequest, response, isNewUser?AccountsConstants.UserOperation.SIGNUP:AccountsConstants.UserOperation.SIGNIN, AccountsConstants.SignInPrimaryModes.SAML, false, AccountsConstants.IdentityProvider.SAML.getDomain());
			}
			
			
			// When a "notafter" request attribute is present, the assertion id is cached in the
			// optional pool until that instant, with the expiry computed as notAfter minus the
			// current time.
			Date notAfter = (Date) securityRequest.getAttribute("notafter");
			if(notAfter!=null)
			{
				long assertExpTime = notAfter.getTime();
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), MemCacheConstants.getSSOUniqueIdKey(assertionId), String.valueOf(assertExpTime), assertExpTime - System.currentTimeMillis());
			}
			
			// If a different user was signed in on this browser, that user's session is queued for
			// sign-out using the token pair read from the cookie.
			if(IAMUtil.getCurrentUser() != null && !IAMUtil.getCurrentUser().getZuid().equals(user.getZuid()))
			{
				TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(securityRequest, IAMUtil.getCurrentUser().getZaid(), DataHandler.getInstance().isClientPortal());
				SignOutQueue.enq((Ticket) IAMUtil.getCurrentUser(), com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth));
			}
			return null;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing SAMLResponse", e);
			return IAMStatusCode.StatusCode.SAML_GENERAL_ERROR;
		}
	}

	/**
	 * The configuration value lists apps as "11--alpha,22--beta"; entries without "--" are
	 * skipped, and only apps with "enable.saml.handler.invocation" set to true are queued
	 * asynchronously with zuid, zaid, zaaid and the SAML attributes. Nothing is returned.
	 */
	public static void addUserPostCheck(AccountsProto.Account.AccountConfiguration configuration, String zaid, String zuid, JSONObject samlAttrs)
	{
		if (configuration != null)
		{
			String[] apps = configuration.getConfigValue().split(",");
			for (String app : apps)
			{
				String[] appDetails = app.split("--");
				if (appDetails.length > 1)
				{
					String zaaid = appDetails[0];
					String appName = appDetails[1];
					if (Boolean.valueOf(AppConfiguration.getConfiguration(appName, "enable.saml.handler.invocation", "false")))
					{
						JSONObject details = new JSONObject();
						details.put("zuid", zuid);
						details.put("zaid", zaid);
						details.put("zaaid", zaaid);
						details.put("saml_attrs", samlAttrs);
						
						UserUpdateDispatcher.enQ(appName,details);
					}
				}
			}
		}

	}

	/**
	 * Uses the same parsing as addUserPostCheck, but calls each enabled app's "pre" handler
	 * synchronously and collects the results keyed by app name. An app whose call throws is
	 * recorded as {"status":"failure"}. The method returns null when the configuration is null,
	 * and an empty object when no entry qualifies.
	 */
	public static JSONObject addUserPreCheck(AccountsProto.Account.AccountConfiguration configuration, String zaid, String emailId, String authdomain)
	{
		if (configuration != null)
		{
			String[] apps = configuration.getConfigValue().split(",");
			JSONObject response = new JSONObject();
			for (String app : apps)
			{
				String[] appDetails = app.split("--");
				if (appDetails.length > 1)
				{
					String zaaid = appDetails[0];
					String appName = appDetails[1];
					if (Boolean.valueOf(AppConfiguration.getConfiguration(appName, "enable.saml.handler.invocation", "false")))
					{
						JSONObject details = new JSONObject();
						details.put("zaid", zaid);
						details.put("zaaid", zaaid);
						details.put("login_id", emailId);
						details.put("authdomain", authdomain);
						JSONObject result = new JSONObject();
						try
						{
							result = invokerHandler(appName, "pre", details);
						}
						catch (Exception e)
						{
							result.put("status", "failure");
							LOGGER.log(Level.SEVERE, "Error in addUser Pre check Service : {0} Error : {1}", new Object[] { appName, e.getMessage() });
						}
						response.put(appName, result);
					}
				}
			}
			return response;
		}
		return null;
	}

	/**
	 * Posts the details to the service's web URL plus "handle/saml/<method>/jit", adding a slash
	 * only if one is missing, so "/app" becomes "/app/handle/saml/pre/jit". The service is unknown
	 * gives S101, a null reply gives Z101, and a non-JSON reply fails in the JSONObject
	 * constructor.
	 */
	public static JSONObject invokerHandler(String serviceName, String method, JSONObject details) throws Exception
	{
		Service serviceObj = Util.SERVICEAPI.getService(serviceName);
		if (serviceObj == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
		String url = serviceObj.getWebUrl().endsWith("/") ? serviceObj.getWebUrl() : serviceObj.getWebUrl() + "/";
		url = url + "handle/saml/" + method + "/jit";
		String params = "saml_details=" + URLEncoder.encode(details.toString(), "UTF-8");
		// The same system signature goes into the SystemAuth header and, when enabled, also into
		// an "iscsignature" form parameter.
		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
		if (Util.isParamIscSignatureEnabled())
		{
			params = params + "&iscsignature=" + iscSignature;
		}
		String result = CSUtil.connectAndPost(url, (Integer) AccountsConfiguration.getConfigurationTyped("saml.handler.connection.timeout", 5000), params, null, headers, null);
		if (result == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		return new JSONObject(result);
	}

	/**
	 * The status code is passed to the error JSP as the "statuscode" request attribute; forwarding
	 * requires that no response has been committed yet.
	 */
	private void forwardToErrorPage(HttpServletRequest request, HttpServletResponse response, IAMStatusCode.StatusCode statusCode) throws ServletException, IOException
	{
		request.setAttribute("statuscode", statusCode);
		request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
	}
}
