/*
 * Renders the page where a signed-in user adds a secondary or primary email, a login mobile or a
 * recovery mobile. When the "enable.configure.newui" setting is off, the request is forwarded to a
 * JSP instead. Otherwise the request URI picks the flow, and the user is redirected back to a
 * trusted return URL if they already have what that flow would add. If not, org-policy blocks, the
 * org contact email and country details are gathered into a map, and the CONFIGURE template is
 * rendered from it. Any failure is logged and rethrown as an IOException.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet to render the page for configuring
 * secondary email, login mobile and recovery mobile in the new ui.
 */
public class ConfigureServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = Logger.getLogger(ConfigureServlet.class.getName());
    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	// The setting defaults to false when unset, so the JSP path is taken unless the new UI is
    	// switched on; the return stops the rest of the method from running.
    	if(!(Boolean)AccountsConfiguration.getConfigurationTyped("enable.configure.newui",false)) {
    		request.getRequestDispatcher("/ui/settings/configure.jsp").forward(request, response);
    		return;
    	}
		try {
			User user = IAMUtil.getCurrentUser();
			String serviceName = request.getParameter("servicename");
			// A missing or invalid "servicename" parameter falls back to the IAM service name,
			// which is also used again below if the service lookup finds nothing.
			serviceName = Util.isValid(serviceName) ? serviceName : Util.getIAMServiceName();
			String backToURL = Util.getBackToURL(serviceName, request.getParameter("serviceurl"));
			// The same URL is the redirect target when nothing needs configuring and the
			// "redirect_url" the rendered page returns to.
			String redirectUrl = Util.getTrustedURL(IAMUtil.getLong(user.getZuid()), backToURL);
			boolean isMobileUA = Util.isMobileUserAgent(request);
			boolean isRecovery = false;
			boolean isEmail = false;
			boolean isPrimary = false;
			boolean blockMobileNumberAddition =  false;
			boolean blockAddRecovery = false;
			// Starting at true means any URI that matches none of the branches below is redirected
			// rather than rendered.
			boolean redirect = true;
			String email = null;
			String orgContact = null;
			String cPath = request.getContextPath();
			String uri = request.getRequestURI();
			// For login mobile, the page is skipped once the user has a verified mobile screen
			// name; a policy block only sets flags and still renders the page.
			if(uri.equals(cPath + "/ui/configure/mobile/login")) {
				if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
					blockMobileNumberAddition = true;
					long orgContactZuid = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid())).getOrgContact();
					// An org contact ZUID of -1 leaves orgContact null, so "org_contact" is never
					// added to the map.
					orgContact = orgContactZuid != -1 ? Util.USERAPI.getUserFromZUID(String.valueOf(orgContactZuid)).getContactEmail() : null;
				}
				redirect = user.hasVerifiedMobileScreenName();
			}
			else if(uri.equals(cPath + "/ui/configure/mobile/recovery")) {
				// The recovery policies are only checked for org users, and both checks write the
				// same org contact email.
				if(user.isOrgUser()){
					if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName())){
						blockAddRecovery = true;
						long orgContactZuid = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid())).getOrgContact();
						orgContact = orgContactZuid != -1 ? Util.USERAPI.getUserFromZUID(String.valueOf(orgContactZuid)).getContactEmail() : null;
					}
					if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())){
						blockMobileNumberAddition = true;
						long orgContactZuid = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid())).getOrgContact();
						orgContact = orgContactZuid != -1 ? Util.USERAPI.getUserFromZUID(String.valueOf(orgContactZuid)).getContactEmail() : null;
					}
				}
				AccountsProto.Account.User.UserMobile[] temp = PhoneUtil.getUserRecoveryNumbers(user);
				// The page is skipped once at least one recovery number exists; a null or empty
				// array renders it.
				redirect = (temp != null && temp.length > 0);
				isRecovery = true;
			}
			else if(uri.startsWith(cPath + "/ui/configure/email")) {
				isEmail = true;
				redirect = false;
				email = request.getParameter("email_id");		
				// A missing or invalid "email_id" becomes an empty string instead of being passed
				// on as given.
				email = (email!=null && IAMUtil.isValidEmailId(email)) ? email : "";
				if(uri.equals(cPath + "/ui/configure/email/secondary")) {
					List<UserEmail> emailIds = user.getEmails();
					if(emailIds != null) {
						int count =0;
						// Redirect once two confirmed non-Zoho email ids are present
						for(UserEmail ue : emailIds) {
							
							if(ue.isEmailId() && !ue.isZohoEmail() && ue.isConfirmed()) {
								// For example, with a confirmed external address, then an
								// unconfirmed one, then another confirmed external address, the
								// count reaches 2 on the third and the loop stops.
								if(++count == 2) {
									redirect = true;
									break;
								}
							}
						}
					}
				}
				else {
					isPrimary = true;
					redirect = user.hasVerifiedEmail();
				}
			}
			if (redirect) {
				response.sendRedirect(redirectUrl);
				return;
			}
			Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			// An unknown service name is retried once as the IAM service, and the result is then
			// used without another null check.
			if (app == null) {
				serviceName = Util.getIAMServiceName();
				app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			}
			Map<String,Object> dataMap = new HashMap<>();
			dataMap.put("app_display_name",app.getDisplayName());
			dataMap.put("redirect_url", redirectUrl);
			dataMap.put("mob_plc_holder", AccountsConfiguration.getConfigurationTyped("mobile.placeholder.enable", false));
			dataMap.put("is_mobile_ua", isMobileUA);
			dataMap.put("is_email",isEmail);
			dataMap.put("is_primary",isPrimary);
			dataMap.put("is_recovery", isRecovery);
			dataMap.put("block_add_recovery", blockAddRecovery);
			dataMap.put("block_mob_num_addition", blockMobileNumberAddition);
			dataMap.put("country_code", Util.getCountryList());
			// The country found from the request's IP fills both "req_country" and the dialing
			// code shown.
			String userCountry = Util.getCountryCodeFromRequestUsingIP(request);
			dataMap.put("req_country", userCountry);
			dataMap.put("user_dialing_code", SMSUtil.getISDCode(userCountry));

			if(orgContact != null) {
				dataMap.put("org_contact",orgContact);
			}
			if(IAMUtil.isValid(email)) {
				dataMap.put("email",email);
			}
			TemplateLoader.loadScreenContent(request, response, AccountsInternalConst.ScreenFileTemplate.CONFIGURE, dataMap);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while rendering configure webpage", e);
			throw new IOException(e);
		}
	}
}
