/*
 * Renders the result page for a federated link or sign-in attempt from request attributes left by
 * the forwarding action (status, provider or idp, emails, token_details, error codes and
 * messages). It derives the page to go back to and picks a title and message by precedence: code
 * 22 messages, default success text, explicit error text, then text looked up from the error code.
 * It redirects straight to the back URL when there is no message; otherwise it fills the
 * LINKACCOUNT_CALLBACK template. POST is served the same way as GET.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class LinkAccountsCallback extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/html; charset=utf-8");
		// A missing status becomes an empty string, so the later status comparisons never see
		// null.
		String status = request.getAttribute("status")!=null?(String)request.getAttribute("status"):"";
		String provider = "";
		if(IAMUtil.isValid(request.getAttribute("provider"))) {
			// The "provider" attribute may be an IdentityProvider enum, which LinkedAccounts sets,
			// or a plain String; without it, "idp" is used and then the request parameter.
			provider = request.getAttribute("provider") instanceof AccountsConstants.IdentityProvider ? ((AccountsConstants.IdentityProvider)request.getAttribute("provider")).name(): (String)request.getAttribute("provider");
		}else {
			provider = IAMUtil.isValid(request.getAttribute("idp"))? (String)request.getAttribute("idp") : request.getParameter("provider");
		}
		String email = (String) request.getAttribute("email");
		String usr_email = (String) request.getAttribute("usr_email");
		Map<String,Object> tagMap = new HashMap<String,Object>();
		tagMap.put("provider_name",provider);
		tagMap.put("email",email);
		tagMap.put("usr_email",usr_email);
		tagMap.put("isEmailID",IAMUtil.isValidEmailId(email));
		String servicename = null;
		String serviceurl = null;
		String backToUrl;
		String cause = null;
		String title = null;
		int errorCode =-1;
		try {
			JSONObject fsJson = (JSONObject) request.getAttribute("token_details");
			if(IAMUtil.isValid(fsJson)) {
				servicename = fsJson.optString("servicename");
				serviceurl = fsJson.optString("serviceurl");
			}
			// Defaults apply when token_details is absent or has no service: servicename
			// "AaaServer" and serviceurl from the request parameter.
			servicename = Util.isValid(servicename) ? servicename : "AaaServer";
			serviceurl = Util.isValid(serviceurl)?  serviceurl : (String)request.getParameter("serviceurl");
			backToUrl = Util.getBackToURL(servicename, serviceurl);
			
			// Gadgets handling needs both "hd" and "zuid"; IdentityProvider.valueOf throws for an
			// unknown provider name, which lands in the catch and shows the general error.
			if(IAMUtil.isValid(request.getAttribute("hd")) && IAMUtil.isValid(request.getAttribute("zuid"))) {
				backToUrl = FSConsumerUtil.validateAndGetGadgetsURL((String)request.getAttribute("zuid"), AccountsConstants.IdentityProvider.valueOf(provider), backToUrl, servicename, null, FederatedActions.GadgetsFSActions.ASSOCIATE, (String)request.getAttribute("hd"), true);
			}
			
			// A missing ERROR_CODE becomes -1.
			errorCode = request.getAttribute("ERROR_CODE")==null? -1 : (Integer)request.getAttribute("ERROR_CODE");
			Object dataString = request.getAttribute("data");
			String[] data = null;
			// Data is split on commas unless "data_split_not_needed" is "true"; for example, "a,b"
			// becomes ["a","b"], while with the flag set it stays ["a,b"].
			if(dataString != null ) {
				if("true".equals(request.getAttribute("data_split_not_needed"))){
					data = new String[]{dataString.toString()};
				}else {
					data = dataString.toString().split(",");
				}
			}
				
			// Code 22 replaces the back URL with "redirectURL"; an error message wins over a
			// success message, and with neither, cause stays null and the page redirects.
			if(errorCode == 22) {
		    	backToUrl = (String) request.getAttribute("redirectURL");
		    	if(request.getAttribute("ERROR_MESSAGE")!=null){
		    		cause =(String)request.getAttribute("ERROR_MESSAGE");
			    	title = I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.LINK.ACCOUNT.ERROR");
		    	}else if(request.getAttribute("SUCCESS_MESSAGE")!=null){
		    		status = "success";
			    	title = (String)request.getAttribute("SUCCESS_TITLE");
		    		cause =(String)request.getAttribute("SUCCESS_MESSAGE");
		    	}
		    }else if(status.equals("success") && !Util.isValid(cause) && !Util.isValid(title)) {
		    	cause =  I18NUtil.getMessage("IAM.LINKEDACCOUNTS.LINK.SUCCESS.MSG",provider);
		    	title = I18NUtil.getMessage("IAM.FEDERATED.LINK_ACCOUNT.SUCCESS.TITLE");
		    }else if(request.getAttribute("ERROR_MESSAGE")!=null && request.getAttribute("ERROR_TITLE")!=null ){
		    	cause =(String)request.getAttribute("ERROR_MESSAGE");
				title =(String)request.getAttribute("ERROR_TITLE");
			}else {
				cause = FSConsumerUtil.getErrorMessage(errorCode, request, provider, data);
				title = FSConsumerUtil.getErrorTitle(errorCode, request);
			}
			// error code 7 marks an access denied response from the provider
			if(AccountsConstants.IdentityProvider.AZURE.name().equalsIgnoreCase(provider) && errorCode == 7)	{
				cause = I18NUtil.getMessage("IAM.OAUTH.AZURE.ACCESS.DENIED");
			}
			// With no message to show, the user is redirected instead of seeing a page; if
			// backToUrl is also null, the template renders with a null message.
			if(cause == null && backToUrl != null) {
				response.sendRedirect(backToUrl);
				return;
			}
			Object tempToken = ThreadLocalObjects.getThreadLocal("temp_authtoken");
			// A temp_authtoken on the thread marks the announcement flow, which sends the user on
			// to the next pre-announcement page instead of the service.
			boolean isAnnouncementPage = tempToken != null;
			if(isAnnouncementPage) {
				backToUrl = Util.getCurrentIAMServerURL(request)+Util.getNextPreAnnouncementUrl("pfa-enforcement");
				tagMap.put("showNextPreannouncement", "success".equals(status)); 
			}
			tagMap.put("backToUrl",backToUrl);
		}catch(Exception e) {
			// Any failure above shows the general error, and backToUrl is then never added to the
			// template data.
			cause = I18NUtil.getMessage("IAM.GENERAL.ERROR.DESCRIPTION");
	    	title = I18NUtil.getMessage("IAM.ERROR.GENERAL");
		}
		// The Apple signup error overrides every earlier outcome, including the exception path.
		if("true".equals(request.getAttribute("newAppleError"))) {
			tagMap.put("showAppleError", "true");
			tagMap.put("redirectURL", Util.getCurrentIAMServerURL(request)+"/signin");
			cause = I18NUtil.getMessage("IAM.SIWA.SIGNUP.ERROR.ANNOUNCEMENT.DESCRIPTION");
			title = I18NUtil.getMessage("IAM.SIWA.SIGNUP.ERROR.ANNOUNCEMENT.HEAD");
		}
		tagMap.put("status",status);
		tagMap.put("title",title);
		tagMap.put("message",cause);
		TemplateLoader.loadScreenContent(request,AccountsInternalConst.ScreenFileTemplate.LINKACCOUNT_CALLBACK,tagMap,response.getWriter());
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}
}
