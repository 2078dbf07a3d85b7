/*
 * Renders the re-authentication page for the current user. doGet builds a template map with
 * optional client-portal branding and the primary auth modes. For a cloned user whose origin data
 * centre is known, those modes hold a multi-DC entry; otherwise they are the regular reauth modes.
 * Outside the multi-DC case it adds many page settings, then loads the REAUTH_PAGE template. When
 * the modes include jwt, setDataInDigest first stores the service, trusted URL, action id and post
 * flag in the user's auxiliary cache. An ICRESTException is turned into a forward to an error
 * page; other failures are rethrown as IOException.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReauthServlet extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(ReauthServlet.class.getName());
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		
		User user = IAMUtil.getCurrentUser();
	   try
		{
		response.setContentType("text/html");
		Map<String,Object> dataMap = new HashMap<String, Object>();
		// The same empty identifier is exposed as the loginid attribute and passed to both mode
		// builders below.
		String identifier = "";
	    request.setAttribute("loginid", identifier);
		// The DataHandler instance is queried right after this call for the client-portal flag,
		// URI prefix, service name and trusted-domain check.
		SignInModes modes = DataHandler.getInstance().getSignInModesInstance(user, request, null, AccountsConstants.UserOperation.REAUTH);
		Boolean isClientPortal = DataHandler.getInstance().isClientPortal();
		dataMap.put("isClientPortal", isClientPortal);
			if(isClientPortal) {
				dataMap.put("app_display_name", ClientPortalUtil.getAppDisplayName());
				String css_url = "";
				// A supplied stylesheet URL is kept only if its domain resolves and is trusted.
				// Otherwise css_url stays empty, so the template always receives the key.
				if(request.getParameter("css_url") != null) {
					String tmpcss_url = request.getParameter("css_url");
					String domain = ClientPortalUtil.getDomain(tmpcss_url, request);
					if(Util.isValid(domain) && DataHandler.getInstance().isTrustedDomain(request, null, null, domain)) {
						css_url = tmpcss_url;
					}
				}
				dataMap.put("css_url", css_url);
			}
				
		dataMap.put("uri_prefix",DataHandler.getInstance().getRequestUriPrefix());
		JSONObject modesJson = null;
		boolean isMultiDC = false;
		// The multi-DC path needs all three conditions: the setting enabled, a current user, and a
		// cloned user.
		if (SigninUtil.isMultiDCAuthEnabled() && user != null && user.isClonedUser()) {
			AccountsProto.Account.User.UserMultiDCInfo multidcInfo = DCLUtil.getOriginDCLocForUser(user);
			if (multidcInfo != null && IAMUtil.isValid(multidcInfo.getDc())) {
				AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.primary, -1, request, identifier, AccountsConstants.UserOperation.REAUTH);
				modesManager.addMultiDC(multidcInfo);
				modesJson = modesManager.toJsonString();
				dataMap.put("multiDC", true);
				dataMap.put("userEmailAddress", user.getVerifiedEmail());
				isMultiDC = true;
			}
			// A cloned user whose origin DC is unknown, or whose modes lack a multidc entry, is
			// refused with an exception handled by the catch below.
			if (modesJson == null || !modesJson.has("multidc")) {
				throw new IAMSecurityException("UNAUTHORISED");
			}
		}else {
			modesJson = modes.initReauthModes(identifier);
			dataMap.put("multiDC", false);
		}
		dataMap.put("primaryAuthModes",modesJson);
		// parseBoolean returns false for a missing parameter and for anything but "true" in any
		// case.
		boolean postAction = Boolean.parseBoolean(request.getParameter("post"));
		String servicename = DataHandler.getInstance().getServiceName(request);
		String serviceurl = request.getParameter("serviceurl");
		// Without a user, -1L is passed as the zuid when resolving the trusted service URL.
		serviceurl = Util.getTrustedURL(user != null ? user.getZUID() : -1L, servicename, serviceurl);
		String actionId = request.getParameter("actionid");
		// The digest data is written only when the computed modes contain a jwt entry, and before
		// the page renders.
		if (modesJson.has("jwt")) {
			setDataInDigest(servicename, serviceurl, actionId, postAction);
		}
		// The multi-DC page gets only the flags, email, modes, prefix and loader already set;
		// every other key below is for the regular page.
		if (!isMultiDC) {
			dataMap.put("isAuth", Util.getTempAuthTokenFromThreadLocal() == null);
			dataMap.put("wmsjsurl",WebClientUtil.getWMSJSURL(request));
			dataMap.put("wmsjsintegrity",WebClientUtil.getWMSIntegritry(false));
			dataMap.put("wmsSRIValues",WebClientUtil.getWMSIntegritry(true));
			dataMap.put("userEmail",SigninUtil.getMorphedIdentifier(user.getDisplayId()));
			// The forgot-password link is hidden only when hide_fp is exactly "true".
			dataMap.put("showForgotPwdLink", !("true".equals(request.getParameter("hide_fp"))));
			// The template receives the mobile flag as 1 or 0, not as a boolean.
			int isMobile = Util.isMobileUserAgent(request)? 1 : 0;
			dataMap.put("isMobile",isMobile);
			dataMap.put("saml",modesJson.has("saml"));
			updateOpenIdDetails(dataMap,modesJson);
			dataMap.put("zuid",user.getZuid());
			dataMap.put("userLoginName",user.getLoginName());
			dataMap.put("copy_right_year",Util.getCopyRightYear());
			dataMap.put("post_action",postAction);
			dataMap.put("csrfParam",SecurityUtil.getCSRFParamName(request));
			dataMap.put("csrfCookieName",SecurityUtil.getCSRFCookieName(request));
			dataMap.put("contextpath",request.getContextPath());
			dataMap.put("resetPassUrl",request.getContextPath()+"/password");
			dataMap.put("isZohoAccount",user.getIDP() != AccountsConstants.IdentityProvider.ZOHO.dbValue());
			dataMap.put("passKeyHelpDoc",AccountsConfiguration.getConfiguration("passkey.howtoresolve.url","https://help.zoho.com/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-in/articles/passkey-sign-in-failed-on-mac"));
			dataMap.put("service_url",serviceurl);
			dataMap.put("service_name",servicename);
			dataMap.put("hideUserChange","true".equals(request.getParameter("hide_change")));
			dataMap.put("LogoutURL",com.zoho.accounts.internal.util.Util.getLogoutURL(request, servicename, serviceurl));
			dataMap.put("iam_URL",Util.getIAMURL());
			dataMap.put("UrlScheme",AccountsConfiguration.getConfiguration("OneAuth.App.urlscheme","ZOA"));
			dataMap.put("actionid",actionId);
			dataMap.put("isDarkmode","true".equals(request.getParameter("darkmode")));
			dataMap.put("otp_length",MailUtil.Generator.VerificationCode.getLength());
			dataMap.put("totp_size",AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
			dataMap.put("supportEmailID",Util.getSupportEmailId());
			dataMap.put("lookup_data_enabled", AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue());
			dataMap.put("oneAuthLearnMore",AccountsConfiguration.ONEAUTH_LEARN_MORE.toStringValue());
		}
		// The static content loader is added on both paths, so the template can use SCL either
		// way.
		dataMap.put("SCL",new StaticContentLoader());
		TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.REAUTH_PAGE, dataMap, response.getWriter());
		return ;
		 }
		 catch (Exception e)
		 {
			 LOGGER.log(Level.WARNING,"Exception while rendering reauth webpage", e);
			if (e instanceof ICRESTException) {
				IAMStatusCode.StatusCode statusCode = IAMStatusCode.StatusCode.GENERAL_ERROR;
				// The sign-in-mode-not-allowed status replaces GENERAL_ERROR only when the REST
				// error's custom code matches it exactly.
				if (IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED.getCode().equals(((ICRESTException) e).getCustomErrorCode())) {
					statusCode = IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED;
	
					String adminEmail = null;
					// A failed org-contact lookup is only logged, so the error page may receive a
					// null admin_email.
					try {
						adminEmail = SigninUtil.getMorphedEmail(com.zoho.accounts.internal.util.Util.getOrgContactEmailId(user));
					} catch (Exception ex) {
						LOGGER.log(Level.WARNING,"Exception while getting org contact email in reauth page ", ex);
					}
					request.setAttribute("admin_email", adminEmail);
				}
				request.setAttribute("statuscode", statusCode);
				// Forwarding ends the request here; only non-REST exceptions reach the IOException
				// below.
				request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
				return;
			}
			throw new IOException(e);
		 }
	}
	
	private void updateOpenIdDetails(Map<String,Object> dataMap,JSONObject modesJson)
	{
		// Nothing is added when modes lack a federated entry. For example, data
		// [{idp:"a"},{idp:"b"}] gives idpList {a:true, b:true} and IDP_Count 2. A repeated idp
		// collapses to one key, but IDP_Count still counts every array entry.
		if(modesJson.has("federated"))
		{
			JSONArray arr = modesJson.getJSONObject("federated").getJSONArray("data");
			Map<String,Object> idpMap = new HashMap<String, Object>();
			for(int i=0;i<arr.length();i++)
			{
				JSONObject json = arr.getJSONObject(i);
				idpMap.put(json.getString("idp"),true);
			}
			dataMap.put("idpList",idpMap);
			dataMap.put("IDP_Count",arr.length());
		}
		
	}
	
	private void setDataInDigest(String serviceName, String serviceUrl, String actionId, boolean isPostAction) {
		JSONObject reauthJson = new JSONObject();
		// Service name, URL and action id are stored only when valid; isPostAction is always
		// written.
		if(Util.isValid(serviceName)) {
			reauthJson.put("servicename", serviceName);
		}
		if(Util.isValid(serviceUrl)) {
			reauthJson.put("serviceurl", serviceUrl);
		}
		reauthJson.put("isPostAction", isPostAction);
		if(Util.isValid(actionId)) {
			reauthJson.put("actionid", actionId);
		}
		try {
			MemCacheKey reauthTempDataKey = MemCacheConstants.getReauthTempDataKey();
			
			String jsonStr = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, reauthTempDataKey);
			// An existing cached object is reused, so other keys in the entry survive and only
			// jwt_ra_data is replaced.
			JSONObject json = com.adventnet.iam.internal.Util.convertToJson(jsonStr);
			if(json == null) {
				json = new JSONObject();
			}
			json.put("jwt_ra_data", reauthJson);
			// The token validity is scaled by 1000 before it is used as the expiry, so 300 becomes
			// 300000.
			Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, reauthTempDataKey, json.toString(), Util.getTempTokenValidity() * 1000);
		}
		catch (Exception e) {
			// A cache failure is only logged, so the page still renders without the stored reauth
			// data.
			LOGGER.log(Level.SEVERE, "Error while setting user JWT token details for re-auth :: {0}, Error messgae is :: {1}", new Object[] {reauthJson, e});
		}
	}
}
