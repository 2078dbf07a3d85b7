/*
 * Renders the page shown after an account-linking attempt with an external identity provider. It
 * reads attributes that earlier request handling left on the request, picks a title and message,
 * and then either redirects to the back URL or fills a tag map and renders the link-account
 * callback template. The message is chosen in this order: error code 22, then plain success with
 * default texts, then an explicit error message and title, and finally a lookup in FSConsumerUtil
 * by error code. Any exception replaces the message with a general error, and the newAppleError
 * flag overrides everything.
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

public class LinkAccountsCallback extends HttpServlet{

	private static final long serialVersionUID = 1L;
    
    public void doGet( HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/html; charset=utf-8");
        // Status defaults to the empty string so the later status.equals calls cannot throw on a
        // missing attribute.
        String status = (String) (request.getAttribute("status") != null ? request.getAttribute("status") :"");
        // The provider comes from the enum attribute's name, else the "idp" string, else the empty
        // string, so it is never null for the comparison and message arguments below.
        String provider = (IAMUtil.isValid(request.getAttribute("provider"))) ? (((AccountsConstants.IdentityProvider) request.getAttribute("provider")).name()): ((IAMUtil.isValid(request.getAttribute("idp")))?(String)request.getAttribute("idp"):"");
        String email = (String) request.getAttribute("email");
        String usr_email = (String) request.getAttribute("usr_email");
        Map<String, Object> tagMap = new HashMap<>();
        tagMap.put("provider_name", provider);
        tagMap.put("email", email);
        tagMap.put("usr_email",usr_email);
        String servicename = null;
        String serviceurl = null;
        String cause=null, title=null;
        int errorCode = -1;
        try {
        	JSONObject fsJson = (JSONObject) request.getAttribute("token_details");
        	if(IAMUtil.isValid(fsJson)) {
        		servicename = fsJson.optString("servicename");
        		serviceurl = fsJson.optString("serviceurl");
        	}

            // Values from the token details win; otherwise the service name falls back to
            // "AaaServer" and the URL to the request parameter.
            servicename = Util.isValid(servicename) ? servicename : "AaaServer";
            serviceurl = Util.isValid(serviceurl) ? serviceurl : request.getParameter("serviceurl");

            String backToUrl = Util.getBackToURL(servicename, serviceurl);
            
        	// The attribute is unboxed with an int cast, so a non-Integer value throws and ends in
        	// the general-error catch.
        	errorCode = (request.getAttribute("ERROR_CODE") == null) ? -1 : (int)request.getAttribute("ERROR_CODE");
            Object dataString = request.getAttribute("data");
            String[] data = null;
            if (dataString != null)
            {
                // By default "a,b" becomes ["a","b"] for the message lookup; the flag keeps the
                // whole value as one element, for text that itself contains commas.
                if ("true".equals(request.getAttribute("data_split_not_needed")))
                {
                    data = new String[] { dataString.toString() };
                }
                else {
                    data = dataString.toString().split(",");
                }
            }
            // Code 22 takes its back URL from the redirectURL attribute. If neither message
            // attribute is set, cause stays null and the request is redirected below.
            if (errorCode == 22) {
           	 	backToUrl = (String) request.getAttribute("redirectURL");
            	if(request.getAttribute("ERROR_MESSAGE") != null) {
                    cause = (String) request.getAttribute("ERROR_MESSAGE");
                    title = I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.LINK.ACCOUNT.ERROR");
                }
                else if(request.getAttribute("SUCCESS_MESSAGE") != null) {
               	 status = "success";
               	 title = (String) request.getAttribute("SUCCESS_TITLE");
               	 cause = (String) request.getAttribute("SUCCESS_MESSAGE");
                }
           }
           else if ((status.equals("success")) && (!Util.isValid(cause) && !Util.isValid(title)))
           {
        	   cause = I18NUtil.getMessage("IAM.LINKEDACCOUNTS.LINK.SUCCESS.MSG", provider);
        	   title = I18NUtil.getMessage("IAM.FEDERATED.LINK_ACCOUNT.SUCCESS.TITLE");
           }
           else if(request.getAttribute("ERROR_MESSAGE") != null && request.getAttribute("ERROR_TITLE")!=null ){
               cause= (String) request.getAttribute("ERROR_MESSAGE");
               title= (String) request.getAttribute("ERROR_TITLE");
           }
           else
        	{
        	   cause = FSConsumerUtil.getErrorMessage(errorCode, request, provider, data);
        	   title = FSConsumerUtil.getErrorTitle(errorCode, request);
           }
            
            // Only the message is replaced here; the title from the branch above is kept.
            if(AccountsConstants.IdentityProvider.AZURE.name().equalsIgnoreCase(provider) && errorCode == 7){
                cause= I18NUtil.getMessage("IAM.OAUTH.AZURE.ACCESS.DENIED");
            }
            
         // A null cause means there is nothing to show, so the user is redirected without
         // rendering. If the back URL is also null, the page renders with a null message.
         if(cause == null && backToUrl!=null){
        	 response.sendRedirect(backToUrl);
        	 return;
         }
        
// When a temporary auth token is present, go back through the next pre-announcement page
         Object tempToken = ThreadLocalObjects.getThreadLocal("temp_authtoken");
         boolean isAnnouncementPage = (tempToken!=null);
         if(isAnnouncementPage)
         {
        	 // The temporary token is read from a thread-local, so it has to be set earlier on
        	 // this same request thread.
        	 backToUrl = Util.getCurrentIAMServerURL(request) + Util.getNextPreAnnouncementUrl("pfa-enforcement");
        	 tagMap.put("showNextPreannouncement", status.equals("success"));
         }
         tagMap.put("backToUrl",backToUrl);
        }
        catch(Exception e){
        	// After an exception, backToUrl may never reach the tag map, because the put at the
        	// end of the try is skipped.
        	cause= I18NUtil.getMessage("IAM.GENERAL.ERROR.DESCRIPTION");
        	title =I18NUtil.getMessage("IAM.ERROR.GENERAL");
        }
        
        // This check runs after the try/catch, so it overrides even the general-error texts.
        if("true".equals(request.getAttribute("newAppleError"))){
            tagMap.put("showAppleError","true");
            tagMap.put("redirectURL", Util.getCurrentIAMServerURL(request) + "/signin");
            cause= I18NUtil.getMessage("IAM.SIWA.SIGNUP.ERROR.ANNOUNCEMENT.DESCRIPTION");
            title=I18NUtil.getMessage("IAM.SIWA.SIGNUP.ERROR.ANNOUNCEMENT.HEAD");
        }

        tagMap.put("status", status);
        tagMap.put("title",title);
        tagMap.put("message",cause);
        TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.LINKACCOUNT_CALLBACK, tagMap, response.getWriter());
    }

    @Override
    public void doPost( HttpServletRequest request, HttpServletResponse response) throws IOException {
        // POST is handled exactly like GET.
        doGet(request, response);
    }
}
