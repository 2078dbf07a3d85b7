/*
 * Renders the page that asks a user to add a mobile number or email address, or redirects them
 * away when there is nothing to add. doGet first sends the user to the configured Arattai URL when
 * that URL is set and Util.isArattai() holds. It then forwards to the older JSP unless the new UI
 * flag is on. Otherwise the request URI picks the mobile-login, mobile-recovery or email case.
 * That case sets the flags for blocks from org policy, and it decides between a redirect to the
 * trusted back-to URL and filling a data map for the CONFIGURE template. Any failure is logged and
 * rethrown as an IOException.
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
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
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

public class ConfigureServlet extends HttpServlet
{
	private static final long		serialVersionUID	= 1L;
	
	private static final Logger	LOGGER				= Logger.getLogger(ConfigureServlet.class.getName());
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String redirectArattaiURL = AccountsConfiguration.ARATTAI_HOME_REDIRECTION_URL.toStringValue();
		if(Util.isValid(redirectArattaiURL) && Util.isArattai())
		{
			response.sendRedirect(redirectArattaiURL);
			return;
		}
		// The flag defaults to false, so unless it is set the JSP handles the page and nothing
		// below runs.
		if(!(Boolean)AccountsConfiguration.getConfigurationTyped("enable.configure.newui", false))
		{
			request.getRequestDispatcher("/ui/settings/configure.jsp").forward(request, response);
			return;
		}
		
		try
		{
			User user = IAMUtil.getCurrentUser();
			String serviceName = request.getParameter("servicename");
			// A missing servicename falls back to the IAM service name, which is also the name
			// used later to look up the display name.
			serviceName = Util.isValid(serviceName)?serviceName:Util.getIAMServiceName();
			String backToURL = Util.getBackToURL(serviceName, request.getParameter("serviceurl"));
			// This URL is both the redirect target when nothing needs configuring and the
			// "redirect_url" value the page receives.
			String redirectUrl = Util.getTrustedURL(IAMUtil.getLong(user.getZuid()), backToURL);
			boolean isMobileUA = Util.isMobileUserAgent(request);
			boolean isRecovery = false;
			boolean isEmail = false;
			boolean isPrimary = false;
			boolean blockMobileNumberAddition =false;
			boolean blockAddRecovery =false;
			// Redirect starts as true, so a URI that matches none of the three branches below
			// sends the user straight back.
			boolean redirect = true;
			String email = null;
			String orgContact = null;
			
			String cPath = request.getContextPath();
			String uri = request.getRequestURI();
			if(uri.equals(cPath + "/ui/configure/mobile/login"))
			{
				// Org policy must allow both SMS operations and configuring a primary mobile.
				// Otherwise the page shows a block, plus the org contact's email when the org has
				// a contact (a zuid other than -1).
				if( !(IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())
						&& IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName()))){
					blockMobileNumberAddition =true;
					long orgContactZuid = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid())).getOrgContact();
					orgContact = orgContactZuid != -1 ? Util.USERAPI.getUserFromZUID(String.valueOf(orgContactZuid)).getContactEmail() : null;
				}
				// A user who already has a verified mobile screen name is redirected instead of
				// shown the page.
				redirect = user.hasVerifiedMobileScreenName();
				
			}
			else if(uri.equals(cPath + "/ui/configure/mobile/recovery"))
			{
				// Policy blocks apply only to org users. Both checks look up the same org contact,
				// so when both fail, orgContact is simply set twice.
				if(user.isOrgUser()){
					if(!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName())){
						blockAddRecovery =true;
						long orgContactZuid = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid())).getOrgContact();
						orgContact = orgContactZuid != -1 ? Util.USERAPI.getUserFromZUID(String.valueOf(orgContactZuid)).getContactEmail() : null;
					}
					if(!(IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())
							&& IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName()))){
						blockMobileNumberAddition =true;
						long orgContactZuid = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid())).getOrgContact();
						orgContact = orgContactZuid != -1 ? Util.USERAPI.getUserFromZUID(String.valueOf(orgContactZuid)).getContactEmail() : null;
					}
				}
				AccountsProto.Account.User.UserMobile[] temp = PhoneUtil.getUserRecoveryNumbers(user);
				// At least one recovery number means the user is redirected; a null or empty array
				// shows the page.
				redirect = temp != null && temp.length >0;
				isRecovery = true;
			}
			else if(uri.startsWith(cPath + "/ui/configure/email"))
			{
				isEmail = true;
				redirect = false;
				email = request.getParameter("email_id");
				email = email != null && IAMUtil.isStandardEmailId(email) ? email : "";
				if(uri.equals(cPath + "/ui/configure/email/secondary"))
				{
					List<UserEmail> emailIds = user.getEmails();				
					if(emailIds != null)
					{
						int count = 0;
						for(UserEmail ue : emailIds)
						{
							// Because && short-circuits, count only grows for confirmed email ids
							// that are not Zoho emails. For example, with addresses [confirmed A,
							// Zoho B, confirmed C], count reaches 2 at C and the user is
							// redirected.
							if(ue.isEmailId() && !ue.isZohoEmail() && ue.isConfirmed() && ++count ==2)
							{
								redirect = true;
								break;
							}
						}
					}
				}
				else
				{
					redirect = user.getVerifiedPrimaryEmail() != null;
				}
				
				// The assignment runs only when redirect is false. It marks the primary case, and
				// the unverified primary email then replaces email_id so the page can show it.
				if(!redirect && (isPrimary = user.getVerifiedPrimaryEmail() == null))
				{
					email = EmailAuthFactor.getUnVerifiedPrimaryEmail(user);
				}
			}
			if(redirect)
			{
				response.sendRedirect(redirectUrl);
				return;
			}
			
			// An unknown service name falls back to the IAM service, so app has a display name to
			// read.
			Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			
			if(app == null)
			{
				serviceName = Util.getIAMServiceName();
				app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			}
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("app_display_name", app.getDisplayName());
			dataMap.put("redirect_url", redirectUrl);
			dataMap.put("mob_plc_holder", AccountsConfiguration.getConfigurationTyped("mobile.placeholder.enable", false));
			dataMap.put("is_mobile_ua", isMobileUA);
			dataMap.put("is_email", isEmail);
			dataMap.put("is_primary", isPrimary);
			dataMap.put("is_recovery", isRecovery);
			dataMap.put("block_add_recovery", blockAddRecovery);
			dataMap.put("block_mob_num_addition", blockMobileNumberAddition);
			dataMap.put("country_code", Util.getCountryList());
			// The country derived from the IP sets the default country and its dialing code on the
			// page.
			String userCountry = Util.getCountryCodeFromRequestUsingIP(request);
			dataMap.put("req_country", userCountry);
			dataMap.put("user_dialing_code", SMSUtil.getISDCode(userCountry));
			
			// The contact only exists when a policy block was hit and the org has a contact.
			if(orgContact != null){
				dataMap.put("org_contact",orgContact);
			}
			
			if(IAMUtil.isValid(email)){
				dataMap.put("email", email);
			}
			
			TemplateLoader.loadScreenContent(request, response, AccountsInternalConst.ScreenFileTemplate.CONFIGURE, dataMap);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while rendering configure webpage", e);
			// This also covers failures of sendRedirect, which are wrapped here too.
			throw new IOException(e);
		}
		
		
	}
}
