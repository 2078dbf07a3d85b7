/*
 * Handles the service-provider side of SAML sign-in: it receives an identity provider's response
 * and signs the user in, or forwards to an error page. doGet accepts only artifact requests and
 * hands them to doPost. doPost reads the org id and auth domain from the path and calls
 * handleSAMLResponse. That method validates the document and assertion, finds or provisions the
 * user, checks that the user's org and auth domain match, then redirects into a session. The
 * static helpers split an app list from an account configuration value and call each enabled app's
 * SAML handler, before or after a user is added.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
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
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.ScreenName;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.saml.SAMLConstants.NameIdentifier;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Representation.ContentType;

import java.io.IOException;
import java.net.URLEncoder;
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

/**
 * To process sso response
 * url="/signin/samlsp/(any id)/(any id)"
 *
 */
public class SAMLAuthResponseServlet extends HttpServlet
{
	
	private static final long serialVersionUID = 2894289058572645063L;

	private static final Logger LOGGER = Logger.getLogger(SAMLAuthResponseServlet.class.getName());

	/**
	 * A GET is processed only when it carries a SAMLart artifact. Any other GET, such as a
	 * POST-binding response sent by GET, gets the unsupported-authentication error page.
	 */
	@Override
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
			forwardToErrorPage(request, response, StatusCode.SAML_UNSUPPORTED_AUTHENTICATION);
		}
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// The content type is set before any branch runs, so the unapproved-user screen and the
		// session redirects all go out as HTML.
		response.setContentType(ContentType.HTML.toString());
		
		String zoidStr = null;
		String responseAuthDomain = null;
		String requestURI = request.getRequestURI();
		String samlauth = "/signin/samlsp/";
		String zaaid = null;
		SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request);
		
		// Keeps only the part of the path after "/signin/samlsp/". For example,
		// "/signin/samlsp/123/corp" leaves "123/corp".
		requestURI = requestURI.substring(requestURI.indexOf(samlauth) + samlauth.length(), requestURI.length());

		int index = requestURI.indexOf("/");
		
		// The text before the first slash is the org id and everything after it is the auth
		// domain. So "123/a/b" gives the domain "a/b", and "123" alone leaves the domain null.
		if(index != -1)
		{
			zoidStr = requestURI.substring(0 , requestURI.indexOf("/"));
			responseAuthDomain = requestURI.substring(requestURI.indexOf("/") + 1, requestURI.length());
		}
		else
		{
			zoidStr = requestURI;
		}
		
		// In a client portal, the first path segment is an app account id. It is kept in zaaid for
		// the later app-account user lookup and replaced by the org id it maps to; a failed
		// mapping ends at the general error page.
		if(IAMUtil.getCurrentClientPortal() != null)
		{
			try
			{
				zaaid = zoidStr;
				zoidStr = RestProtoUtil.getZAIDFromZAAID(zaaid);
			}
			catch (IAMException e)
			{
				LOGGER.log(Level.SEVERE, "Error getting zaid from zaaid while processing SAML response",e);		
				forwardToErrorPage(securityRequest, response, StatusCode.SAML_GENERAL_ERROR);
				return;
			}
		}
		
		// With no domain segment, the default routing policy id is used when the routing-policy
		// flow is on, and "saml" otherwise.
		if(!IAMUtil.isValid(responseAuthDomain))
		{
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
			{
				responseAuthDomain = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
			}
			else
			{
				responseAuthDomain = "saml";
			}
		}
		
		// A null result means handleSAMLResponse has already written the response itself (redirect
		// or screen). Only a non-null code leads to logging and the error page.
		StatusCode statusCode = handleSAMLResponse(zoidStr, zaaid, responseAuthDomain, securityRequest, response);
		
		if(statusCode != null)
		{
			// The "email" attribute is set by handleSAMLResponse only on some failures. When it is
			// absent, the email-form name id is read from a "saml_document" request attribute if
			// one exists, and only a morphed form of it is logged.
			String userId = (String)securityRequest.getAttribute("email");
			
			if(userId == null)
			{
				Document samlDocument = (Document)securityRequest.getAttribute("saml_document");
				if(samlDocument != null)
				{
					Element element = SAMLEngine.getAssertion(samlDocument);
					if(element != null)
					{
						userId = SAMLEngine.getUserName(element, NameIdentifier.EMAIL_ADDRESS);
					}
				}
			}
			
			LOGGER.log(Level.INFO, "@@@ Not an valid SAML response @@@ IS_ARTIFACT {0} @@@ Error : {1} @@@ Org Id : {2} @@@ User Id : {3}", 
				new Object[] { IAMUtil.isValid(securityRequest.getParameter("SAMLart")), statusCode.getMessage(), zoidStr, SigninUtil.getMorphedIdentifier(userId) });

			forwardToErrorPage(securityRequest, response, statusCode);
		}
	}	
	
	/**
	 * Returns a status code to show on the error page, or null once it has itself redirected or
	 * rendered a screen. Every exception that escapes is logged and mapped to SAML_GENERAL_ERROR
	 * by the outer catch.
	 */
	private StatusCode handleSAMLResponse(String zoidStr, String zaaid, String responseAuthDomain, SecurityRequestWrapper securityRequest, HttpServletResponse response)
	{
		try
		{
			long ZOID = IAMUtil.getLong(zoidStr);
			
			Org org = Util.ORGAPI.getOrg(ZOID);
			
			if(org == null)
			{
				return StatusCode.SAML_NO_SUCH_ORG;
			}
			
			Saml saml = null;
			
			// The SAML settings come from the routing-policy store or from the org, depending on
			// the same flag that chose the default auth domain in doPost.
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
			{
				saml = ProtoToZliteUtil.toSaml(zoidStr, Util.routingPolicyAPI._getSAMLAuthentication(zoidStr, responseAuthDomain));
			}
			else
			{
				saml = Util.ORGAPI.getSaml(zoidStr, responseAuthDomain);
			}
			
			if(saml == null)
			{
				return StatusCode.SAML_NOT_CONFIGURED;
			}

			if(!saml.getIsSamlEnabled())
			{
				return StatusCode.SAML_NOT_ENABLED;
			}
			
			String samlResponse = null;
			
			String artifact = securityRequest.getParameter("SAMLart");
			
			// With artifact binding, the response is fetched from the org's "saml.ars.url"
			// configuration value. The ArtifactResolve XML is signed when signing is enabled and
			// posted with a "saml.arsreq.timeout" setting that defaults to 5000.
			if(IAMUtil.isValid(artifact))
			{
				AccountConfiguration conf = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zoidStr, "saml.ars.url"));
				
				if(conf == null || !IAMUtil.isValid(conf.getConfigValue()))
				{
					LOGGER.log(Level.INFO, "@@@ For ArtifactBinding, SAML Artifact Resolution Service Url is not configured for the org {0}", new Object[]{zoidStr});
					return StatusCode.SAML_UNSUPPORTED_AUTHENTICATION;
				}
				String arsUrl = conf.getConfigValue();
				String arsXml = SAMLEngine.getSAMLARSRequest(saml, artifact, arsUrl);
				LOGGER.log(Level.INFO, "@@@ ArtifactResolveRequest has been initiated for @@@Artifact ID : {0} and  @@@ARS_REQ_XML : {1}", new Object[]{artifact, arsXml});
				
				if(saml.getIsSignatureEnabled())
				{
					arsXml = SAMLEngine.getSignedXML(saml, arsXml, "samlp:ArtifactResolve");
				}
				
				samlResponse = CSUtil.connectAndPost(arsUrl, ((Integer)AccountsConfiguration.getConfigurationTyped("saml.arsreq.timeout", 5000)).intValue(), arsXml, null, null, "text/xml");
				LOGGER.log(Level.INFO, "@@@ SAMLResponse received for ARS request, valid : {0}", new Object[]{IAMUtil.isValid(samlResponse)});
			}
			else
			{
				samlResponse = securityRequest.getParameter("SAMLResponse");
			}
			
			if(!IAMUtil.isValid(samlResponse))
			{
				return StatusCode.INVALID_SAML_RESPONSE;
			}
			
			// Only input that looks Base64-encoded is decoded; raw XML passes through unchanged.
			if(IAMUtil.checkIfBase64Encoded(samlResponse))
			{
				samlResponse = new String(IAMUtil.BASE64_DECODE(samlResponse));
			}
			
			Document samlDocument = SAMLEngine.getAsDocument(samlResponse);
			// The checks run in order: document validation, then signature verification with
			// assertion extraction, then assertion validation. Each returns a non-null code on
			// failure, and the first failure ends processing.
			StatusCode statusCode = SAMLEngine.validateSAMLDocument(saml, samlDocument, securityRequest);
			
			if(statusCode != null)
			{
				return statusCode;
			}
			
			Element assertion = SAMLEngine.verifySAMLSignatureAndFetchAssertion(samlDocument, saml);
			statusCode = SAMLEngine.validateSAMLAssertion(assertion, securityRequest);
			
			if(statusCode != null)
			{
				return statusCode;
			}
			
			// The org's configured name-identifier type decides which value is read from the
			// assertion. parseNameIdValue then returns either a "loginId" or a "status_code" that
			// rejects the value.
			NameIdentifier nameIdentifier = NameIdentifier.getNameIdentifier(saml.getNameIdentifier());
			String nameIdValue = SAMLEngine.getUserName(assertion, nameIdentifier);
			if(!IAMUtil.isValid(nameIdValue))
			{
				return StatusCode.INVALID_SAML_EMAILID;
			}
			
			JSONObject parse = nameIdentifier.parseNameIdValue(nameIdValue.trim());
			
			if(parse.has("status_code"))
			{
				securityRequest.setAttribute("email", nameIdValue);
				return (StatusCode) parse.get("status_code");
			}
				
			String serviceUrl=null, serviceName =null, mdmToken= null, iam_ovtt= null, actionId = null;
			boolean postAction = false;
				
			// RelayState fields are positional: 0 service URL, 1 service name, 2 mdm token, 3
			// post-action flag, 4 verify token. Missing or empty entries leave null, or false for
			// the flag.
			String[] relayArr = SAMLEngine.getRelayStateData(securityRequest.getParameter("RelayState"));
			
			if(relayArr!=null)
			{
				serviceUrl = (relayArr.length > 0) ? relayArr[0] : null ;
				// "__RAID__" is 8 characters long, so for "u/x__RAID__42" the action id is "42"
				// and the service URL becomes "u/x".
				int actionIdIdx = serviceUrl != null ? serviceUrl.indexOf("__RAID__") : -1;
				actionId = actionIdIdx != -1 ? serviceUrl.substring(actionIdIdx + 8) : null;
				serviceUrl = actionIdIdx != -1 ? serviceUrl.substring(0, actionIdIdx) : serviceUrl;
				serviceName = (relayArr.length > 1) ? relayArr[1] : null ;
				mdmToken = (relayArr.length > 2 && IAMUtil.isValid(relayArr[2])) ? relayArr[2] : null;
				postAction = Boolean.valueOf((relayArr.length > 3) ? relayArr[3] : "false");
				iam_ovtt = (relayArr.length > 4 && IAMUtil.isValid(relayArr[4])) ? relayArr[4] : null;
			}
			
			// The org's configured SAML service is used only when the relay state named no
			// service.
			if(!IAMUtil.isValid(serviceName) && IAMUtil.isValid(saml.getSamlService()))
			{
				serviceName = saml.getSamlService();
			}
			
			AppAccount appAccount = null;
			
			if(zaaid != null)
			{
				// The app account is fetched together with its service sub-resource, because the
				// client-portal branch below reads its service list.
				appAccount = (AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zoidStr, zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()));
				if(appAccount == null)
				{
					return StatusCode.SAML_NOT_CONFIGURED;
				}
			}
			
			int orgType = ClientPortalUtil.getCurrentOrgType();	
			
			DataHandler dataHandler = DataHandler.getInstance();
			
			// When no org type is set for a client portal, it is derived from the named service.
			// With no service name, or "AaaServer", the app account's first service supplies both
			// the service name and the org type.
			if(dataHandler.isClientPortal() && orgType == -1)
			{
				if(!IAMUtil.isValid(serviceName) || "AaaServer".equalsIgnoreCase(serviceName))
				{
					List<AppAccountService> appServiceList = appAccount.getAppAccountServiceList();
					if(appServiceList != null)
					{
						AppAccountService appService = appServiceList.get(0);
						serviceName = appService.getAppName();
						orgType = appService.getSubServiceType();
					}
					
				}
				else
				{
					orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName, true);
				}

				ClientPortalUtil.setCurrentOrgType(orgType);
			}
			
			// optString yields an empty string when "loginId" is absent, so the lookups below
			// never receive null.
			String loginID = parse.optString("loginId");
			User user = null;
			
			if(appAccount != null)
			{
				user = Util.clientPortalAPI.getUserByEmail(orgType, appAccount.getZaaid(), loginID);
				
				// An inactive user is rejected only when not unapproved; unapproved users continue
				// so the unapproved flow can handle them.
				if(user != null && !ClientPortalUtil.isUserActive(user) && !user.isUnapproved()) 
				{
					return StatusCode.USER_NOT_ACTIVE;
				}
			}
			else
			{
				user = RestProtoUtil.getUser(zoidStr, loginID);
			}
			
			//Name ID without a domain: look the user up with the org's primary domain and add the login ID as a screen name
			if(user == null && NameIdentifier.EMAIL_ADDRESS == nameIdentifier && !loginID.contains("@"))
			{
				OrgDomain domain = Util.ORGAPI.getPrimaryOrgDomain(ZOID);
				if(domain != null)
				{
					String userEmail = loginID.concat("@").concat(domain.getDomainName());
					user = RestProtoUtil.getUser(zoidStr, userEmail);
					if(user != null)
					{
						ScreenName.Builder snameBuilder = ScreenName.newBuilder()
														.setScreenName(loginID)
														.setIsLoginName(false)
														.setIsZohoEmailId(false);
						
						Accounts.getScreenNameURI(zoidStr, user.getZuid()).POST(snameBuilder.build());
					}
				}
			}
			
			boolean isNewUser = false;
			
			try
			{
				// No matching user means just-in-time provisioning. The org is put on the request
				// for addUserForSAML, and an unapproved result renders its own screen and returns
				// null so no session is created.
				if(user == null)
				{
					securityRequest.setAttribute("org", org);
					
					JSONObject samlRespAttrs = SAMLEngine.getAttributeValues(assertion);

					user = dataHandler.addUserForSAML(zoidStr, zaaid, loginID, samlRespAttrs, saml.getJitAttributes(), orgType, responseAuthDomain, serviceName);
					
					if(user != null && user.isUnapproved())
					{
						//This is to restrict the user to access any application while unapproved.
						TemplateLoader.loadScreenContent(securityRequest, AccountsInternalConst.ScreenFileTemplate.UNAPPROVED_USER, SignupUtil.getUserInfoForTPL(user), response.getWriter());
						return null;
					}
					
					isNewUser = true;
				}
			}
			catch (IAMException e)
			{
				LOGGER.log(Level.SEVERE,"Error while processing SAMLResponse", e);
				
				// Provisioning error codes map to specific status codes. SAML105 also stores the
				// login id, which doPost then logs in morphed form, and O140 exposes a morphed
				// support email; any other code becomes a general error.
				if(e.getErrorCodeObj() == IAMErrorCode.O116)
				{
					return StatusCode.SAML_USER_LIMIT_EXCEEDED;
				}
				
				if(e.getErrorCodeObj() == IAMErrorCode.O104)
				{
					return StatusCode.SAML_ORG_DOMAIN_MISMATCH;
				}

				if(e.getErrorCodeObj() == IAMErrorCode.ODM01)
				{
					return StatusCode.SAML_ORG_DOMAIN_NOT_VERIFIED;
				}
				
				if(e.getErrorCodeObj() == IAMErrorCode.SAML105)
				{
					securityRequest.setAttribute("email", loginID);
					return StatusCode.SAML_NO_SUCH_USER;
				}
				
				if(e.getErrorCodeObj() == IAMErrorCode.SIGNUP101)
				{
					return StatusCode.SAML_USER_PROVISIONING_FAILED;
				}
				
				if(e.getErrorCodeObj() == IAMErrorCode.O140)
				{
					String adminEmail = dataHandler.getOrgContactSupportEmail(org);
					securityRequest.setAttribute("admin_email", SigninUtil.getMorphedEmail(adminEmail));
					return StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED;
				}
				
				return StatusCode.SAML_GENERAL_ERROR;
			}

			// Only existing users are checked for org and auth-domain match here. Newly
			// provisioned users and app-account users skip these checks.
			if(!isNewUser)
			{
				if(zaaid == null)
				{
					boolean isPartnerOrgSamlEnabled = false;
					long parentZAID = -1L;
					// A user from another org is accepted only if that org inherits partner SAML
					// config, has a parent org with SAML enabled, and that parent is this org. The
					// short-circuit chain assigns parentZAID as a side effect, and the routing
					// check below reuses it.
					if(ZOID != user.getZOID())
					{
						OrgPolicy policy = Util.ORGAPI.getOrgPolicy(user.getZOID());
						
						Org partnerOrg = null;
						isPartnerOrgSamlEnabled = policy != null && policy.isPartnerSamlConfigInherited() && (parentZAID = Util.getParentZAID(user.getZOID())) != -1 && (partnerOrg = Util.ORGAPI.getOrg(parentZAID)) != null && partnerOrg.getIsSamlEnabled();
						
						if(!isPartnerOrgSamlEnabled)
						{
							return StatusCode.INVALID_SAML_USER;
						}
						if(parentZAID != ZOID)
						{
							return StatusCode.SAML_PARTNER_ORG_MISMATCH;
						}
					}
					
					// For a partner user, the parent's OLD_SAML routing policy is used; otherwise
					// the user's highest-priority policy is used. The response's auth domain must
					// be one of that policy's SAML auth ids.
					if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
					{
						RoutingPolicy policy = null;
						if(isPartnerOrgSamlEnabled)
						{
							policy = Util.routingPolicyAPI.getRoutingPolicy(String.valueOf(parentZAID), ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId());
						}
						else
						{
							policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
						}
						if(policy == null || !policy.isEnabled() || policy.getSAMLAuthIds() == null)
						{
							return StatusCode.SAML_AUTHDOMAIN_MISMATCH;
						}
						
						boolean isDomainMatched = false;
						for(String samlId : policy.getSAMLAuthIds())
						{
							if(samlId.equals(responseAuthDomain))
							{
								isDomainMatched = true;
								break;
							}
						}
						
						if(!isDomainMatched)
						{
							return StatusCode.SAML_AUTHDOMAIN_MISMATCH;
						}
						
					}
					else
					{
						List<Saml> samlList = Util.getAllSAMLAuth(user);
						
						if(samlList == null || samlList.size() == 0)
						{
							return StatusCode.SAML_AUTHDOMAIN_MISMATCH;
						}
						
						boolean isDomainMatched = false;
						
						// In the legacy flow, the auth domain is compared with the domain name of
						// each SAML configuration's parent.
						for(Saml samlObj : samlList)
						{
							if(samlObj.getParent().getDomainName().equals(responseAuthDomain))
							{
								isDomainMatched = true;
								break;
							}
						}

						if(!isDomainMatched)
						{
							return StatusCode.SAML_AUTHDOMAIN_MISMATCH;
						}
					}
				}
			}
			
			String sessionId = SAMLEngine.getSessionId(assertion);
			
			// This session record travels with the token pair or the sign-in params, keeping the
			// raw name id, the assertion's session id, the domain and the org.
			JSONObject samlSession = new JSONObject();
			samlSession.put("email_id", nameIdValue);
			samlSession.put("session_id", sessionId);
			samlSession.put("auth_domain", responseAuthDomain);
			samlSession.put("zoid", zoidStr);
			
			boolean isCurrentUser = IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().getZuid().equals(user.getZuid());
				
			// A relogin response is valid only for the user already signed in. On that path, the
			// relay URL is decrypted, and a decryption failure is logged and the URL left as
			// received. Token-pair details are upserted unless the request used an OAuth token,
			// then the re-auth redirect is issued.
			if(SAMLEngine.isReloginAllowed(samlDocument))
			{
				if(!isCurrentUser)
				{
					return StatusCode.SAML_INVALID_SESSION;
				}
				
				if(IAMUtil.isValid(serviceUrl))
				{
					try
					{
						serviceUrl = CryptoUtil.EARDecrypt("accounts.ear.secret.label", serviceUrl, true);
					}
					catch(Exception e)
					{
						LOGGER.log(Level.WARNING, "Exception occured while decrypting relaystate while handling SAML response", e);
					}
				}

				if(IAMUtil.TokenType.OAUTHTOKEN != IAMUtil.getCurrentTokenType())
				{
					CSPersistenceAPIImpl.upsertTokenPairDetails(user.getZaid(), user.getZuid(), null, "saml_auth", samlSession);
				}
				
				ReauthUtil.handleReAuthAndRedirectToSession(securityRequest, response, user, serviceUrl, serviceName, actionId, postAction, AccountsConstants.IdentityProvider.SAML, AuthType.primary, false);
				
				return null;
			}
			
			// For client portals, the redirect target must pass the trusted-domain check unless
			// the configuration turns it off; the default is on.
			if(dataHandler.isClientPortal() && "true".equals(AccountsConfiguration.getConfiguration("enable.portal.saml.trusted.domain.validation", "true")))
			{
				if(!dataHandler.isTrustedDomain(securityRequest, user, serviceName, serviceUrl))
				{
					LOGGER.log(Level.WARNING, "Exception occured during trusted domain check for client portal  for servicename : {0} , serviceurl : {1} ", new Object[]{serviceName, serviceUrl});
					return StatusCode.UNTRUSTED_REDIRECT_DOMAIN;
				}
			}
			
			SignInParams params = new SignInParams();
			params.setServiceName(serviceName);
			params.setServiceUrl(serviceUrl);
			params.setOrgType(ClientPortalUtil.getCurrentOrgType());
			// For a mobile OAuth URL such as ".../oauth/v2/mobile/auth?client_id=abc&x=1", the
			// client id "abc" is copied into the params. A URL with more than one "?", or a
			// parameter like "client_id=a=b", is skipped.
			if(IAMUtil.isValid(serviceUrl) && serviceUrl.contains("/oauth/v2/mobile/auth?"))
			{
				String[] splitURI = serviceUrl.split("\\?");
				if(splitURI.length == 2) 
				{
					String queryParams = splitURI[1];
					for(String queryParam: queryParams.split("&"))
					{
						String[] splitParam = null;
						if(queryParam.startsWith("client_id=") && (splitParam = queryParam.split("=")).length == 2) 
						{
							params.setIAM_CID(splitParam[1]);
							break;
						}
					}
				}
			}
			params.setMdmToken(mdmToken);
			params.setSamlSession(samlSession);
			params.setOAuthorizeVerifyToken(iam_ovtt);
			
			// The session timeout is treated as milliseconds and converted to seconds, so 3600000
			// gives 3600. Zero or negative values keep the default.
			int date = SAMLEngine.getSessionTimeOut(assertion);
			if(date > 0)
			{
				params.setRememberInSec(date / 1000);
			}
			
			// A response for the user already signed in extends the existing cookie and
			// re-authenticates that session instead of starting a new sign-in.
			if(isCurrentUser)
			{
				SigninUtil.extendValidityOfCookie(securityRequest, response, user, params);
				ReauthUtil.handleReAuthAndRedirectToSession(securityRequest, response, user, serviceUrl, serviceName, actionId, false, AccountsConstants.IdentityProvider.SAML, AuthType.primary, true);
				return null;
			}
			
			SigninUtil.validateAndRedirectToSession(user, params, securityRequest, response, isNewUser ? UserOperation.SIGNUP : UserOperation.SIGNIN, SignInPrimaryModes.SAML, false, AccountsConstants.IdentityProvider.SAML.getDomain());
			
			// When sign-in leaves a current user, that ticket is queued on SignOutQueue with a
			// digest built from the token pair in the cookie.
			if(IAMUtil.getCurrentUser() != null)
			{
				TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(securityRequest,IAMUtil.getCurrentUser().getZaid(),dataHandler.isClientPortal());
				SignOutQueue.enq((Ticket) IAMUtil.getCurrentUser(), com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth));
			}
			
			return null;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Error while processing SAMLResponse", e);
			return StatusCode.SAML_GENERAL_ERROR;
		}
	}
	
    /**
     * Reads app entries "zaaid--appName" separated by commas, for example "100--crm,200--desk".
     * For each app whose "enable.saml.handler.invocation" setting is true, the new user's ids and
     * SAML attributes are queued for that app's dispatcher. Entries without "--" are ignored.
     */
    public static void addUserPostCheck(AccountConfiguration configuration, String zaid, String zuid, JSONObject samlAttrs){
		if(configuration != null)
		{
			String[] apps = configuration.getConfigValue().split(",");
			
			for(String app:apps)
			{
				String[] appDetails = app.split("--");
				if(appDetails.length > 1)
				{
					String zaaid = appDetails[0];
					String appName = appDetails[1];
					
					if(Boolean.valueOf(AppConfiguration.getConfiguration(appName, "enable.saml.handler.invocation", "false")))
					{
						JSONObject details = new JSONObject();
						details.put("zuid", zuid);
						details.put("zaid", zaid);
						details.put("zaaid", zaaid);
						details.put("saml_attrs", samlAttrs);
						
						UserUpdateDispatcher.enQ(appName, details);
					}
				}
			}
		}
    }
    
    /**
     * Uses the same "zaaid--appName" list as addUserPostCheck, but calls each enabled app's "pre"
     * handler synchronously. It returns a JSON object keyed by app name, or null when there is no
     * configuration.
     */
    public static JSONObject addUserPreCheck(AccountConfiguration configuration, String zaid, String emailId, String authdomain){
		if(configuration != null)
		{
			String[] apps = configuration.getConfigValue().split(",");
			JSONObject response = new JSONObject();
			
			for(String app:apps)
			{
				String[] appDetails = app.split("--");
				if(appDetails.length > 1)
				{
					String zaaid = appDetails[0];
					String appName = appDetails[1];
					
					if(Boolean.valueOf(AppConfiguration.getConfiguration(appName, "enable.saml.handler.invocation", "false")))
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
							LOGGER.log(Level.SEVERE, "Error in addUser Pre check Service : {0} Error : {1}", new Object[]{appName, e.getMessage()});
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
     * Posts the details, URL-encoded as the "saml_details" form field, to the service's SAML JIT
     * handler. The request carries a system-signature authorization header and uses the
     * "saml.handler.connection.timeout" setting (default 5000); the reply body is parsed as JSON.
     */
    public static JSONObject invokerHandler(String serviceName, String method, JSONObject details) throws Exception
    {
    	Service serviceObj = Util.SERVICEAPI.getService(serviceName);
    	
    	if(serviceObj == null)
		{
    		throw new IAMException(IAMErrorCode.S101);
		}
		else
		{
			// A slash is added only when the web URL lacks one, so for method "pre" the path ends
			// in "/handle/saml/pre/jit" either way.
			String url = (serviceObj.getWebUrl().endsWith("/") ? serviceObj.getWebUrl() : serviceObj.getWebUrl() + "/") + "handle/saml/" + method + "/jit";
			String params = "saml_details=" + URLEncoder.encode(details.toString(),"UTF-8");
			
			String iscSignature = (SecurityUtil.sign());
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			
			String result = CSUtil.connectAndPost(url, ((Integer)AccountsConfiguration.getConfigurationTyped("saml.handler.connection.timeout", 5000)).intValue(), params, null, headers, null);
      
			// A null reply throws Z101. A non-JSON reply makes the JSONObject constructor throw,
			// and addUserPreCheck turns that into a failure entry.
			if(result == null)
			{
				throw new IAMException(IAMErrorCode.Z101);
			}
			else
			{
				return new JSONObject(result);
			}
		}
    }
    
	/**
	 * The status code is passed to the error JSP as the "statuscode" request attribute through a
	 * server-side forward, so it must run before any response output is committed.
	 */
	private void forwardToErrorPage(HttpServletRequest request, HttpServletResponse response, StatusCode statusCode) throws ServletException, IOException
	{	
		request.setAttribute("statuscode", statusCode);
		request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
	}

}
