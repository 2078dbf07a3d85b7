package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicyLite;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements UserInternalAPI by reading and writing account resources through the Accounts and
 * AgentResource REST proto URIs.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

	private void sendMail(User user,Org org,String emailId,String appName,boolean sendPassword,boolean isNewUser) throws Exception{
		// Only users whose real status is 6 are mailed; any other status fails with U417 before
		// any mail data is built.
		if(user.getUserRealStatus()!=6){
			throw new IAMException(IAMException.IAMErrorCode.U417);
		}
		com.zoho.accounts.mail.SendMail.MailType mType = com.zoho.accounts.mail.SendMail.MailType.W_PL_ACCOUNT;
		JSONObject dataJson = new JSONObject();
		String fullName = user.getFullName();
		dataJson.put(MailUtil.MailConstants.FULL_NAME.toString(), fullName);
		dataJson.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
		dataJson.put(MailUtil.MailConstants.LAST_NAME.toString(), user.getLastName(true));
		String accountName=org.getDisplayName();
		dataJson.put(MailUtil.MailConstants.ACCOUNT_NAME.toString(), accountName);
		dataJson.put("SUPPORT_HELP_LINK", AccountsConfiguration.getConfiguration("support.help.link", "https://help.vendor.example/portal/helpdesk"));
		dataJson.put("SHOW_QRCODE", AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue());
		dataJson.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(user.getCountry()));
		dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
		
		dataJson.put("SHOW_DIGEST_URL", true);
		dataJson.put("CONFIRMED_USER", false);
		dataJson.put("IMPORTED_USER", true);
		dataJson.put("ACCOUNT_NAME",accountName);
		if(Util.isValid(org.getOrgContact())){
			User admin = Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));
			if(admin!=null){
				dataJson.put("ADMIN_FULL_NAME",Util.isValid(admin.getFullName())?admin.getFullName():admin.getContactEmail());
				dataJson.put("ADMIN_EMAIL_ID", admin.getContactEmail());
			}
		}
		String loginUserFullName = "Administrator";
		String loginUserEmail = "";
		User current_user = IAMUtil.getCurrentUser();
		if(current_user != null) {
			loginUserFullName = current_user.getFullName();
			if(! current_user.getEmails().isEmpty()) {
				// The loop stops at the first email that is both primary and confirmed. If there
				// is none, loginUserEmail is left holding the last email in the list.
				for(UserEmail uEmail : current_user.getEmails() ) {
					loginUserEmail = uEmail.getEmailId();
					if(uEmail.isPrimary() && uEmail.isConfirmed()) {
						break;
					}
				}
			}
		}
		dataJson.put(MailUtil.MailConstants.LOGIN_USER_FIRST_NAME.toString(), loginUserFullName);
		dataJson.put(MailUtil.MailConstants.ACCOUNT_TYPE.toString(), org.getAccountType());
		dataJson.put(MailUtil.MailConstants.EMAIL_ID.toString(), emailId);
		// An invalid registration IP is sent as an empty string. The country falls back to US when
		// the IP lookup returns null.
		String ipAddress = Util.isValid(user.getRegistrationIpAddress()) ? user.getRegistrationIpAddress() : "";
		IPInfo ipf = IPInfo.getIPInfo(ipAddress);
		String countryCode = "US";
		if(ipf != null) {
			countryCode = ipf.getCountryCode();
		}
		dataJson.put(MailUtil.MailConstants.IP_COUNTRY.toString(), countryCode);
		dataJson.put(MailUtil.MailConstants.IP_ADDRESS.toString(), ipAddress);
		String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@vendor.example");
		dataJson.put("ABUSE_EMAILID", abuseEmailId);
		if(Util.isValid(loginUserEmail)) {
			dataJson.put("current_user_mailId", loginUserEmail);
		}
		String serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(appName);
		AccountsProto.Account.Digest.Builder digestBuilder = null;
		int confirmationPeriodDays = MailUtil.getConfirmationPeriod(user.getZaid());
		// mType is fixed to W_PL_ACCOUNT, so whether a digest is built depends only on that type.
		// Without a URL, digestBuilder stays null when it is passed to setDigestBuilder.
		if (mType.hasURL()) {
			JSONObject json = new JSONObject();
			json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailId);
			json.put(AccountsConstants.DigestParams.ZAID.dbValue(), user.getZaid());
			json.put(AccountsConstants.DigestParams.ZUID.dbValue(), user.getZuid());
			json.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), appName);
			json.put("Generated_Time", System.currentTimeMillis());
			String argsData = json.toString();
			// The long literal keeps the multiplication in long arithmetic, so large day counts do
			// not overflow int. For example, 7 days adds 604,800,000 ms to the current time.
			long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 86400000L);
			digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(resetPeriodinMilliseconds).setArgsData(argsData).setZidType("user").setEmailId(emailId).setAppName(appName).setServiceUrl(serviceURL).setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
		}
		// valueOf throws IllegalArgumentException if the org's account type string matches no
		// AccountType constant.
		AccountsConstants.AccountType accountType = AccountsConstants.AccountType.valueOf(org.getAccountType());
		com.zoho.accounts.mail.SendMail sendMail = com.zoho.accounts.mail.SendMail.getNewInstance(mType, emailId, accountType, dataJson);
		sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(I18NUtil.getLanguageCode(user.getLanguage(),user.getLanguageVariant())).setDigestBuilder(digestBuilder);
		sendMail.addOptData(MailUtil.MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays);
		sendMail.send();
	}
	public long addNewOpenidUser(String newUserEmail,String servicename,String referrer,String useragent,AccountsConstants.IdentityProvider idp, String ipAddress) throws IAMException{
		if (IAMUtil.getCurrentUser() == null) {
			throw new IAMException(IAMException.IAMErrorCode.OA101);
		}
		if(!IAMUtil.isValidEmailId(newUserEmail)){
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		String response=null;
		switch(idp){
		case AZURE:{
			try{
				String url=AccountsConfiguration.getConfiguration("gadgets.azure.api.url", "https://gadgets.vendor.example/api/office365/v1/users") +
						"?select="+com.adventnet.iam.security.SecurityUtil.encode(AccountsConfiguration.getConfiguration("gadgets.userinfo.fields", "givenName,displayName,surname,id"))+
						"&zservice=ZohoAccounts&from_iam_servicename="+servicename+
						"&filter="+URLEncoder.encode("userPrincipalName eq '"+newUserEmail+"' or mail eq '"+newUserEmail+"'","UTF-8");
				// The token type decides how the call is authenticated. An OAuth token goes in the
				// Authorization header, and a ticket goes in the query string. With any other
				// type, response stays null and the call fails with API119.
				if(IAMUtil.TokenType.OAUTHTOKEN==IAMUtil.getCurrentTokenType()){
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Zoho-oauthtoken "+IAMUtil.getCurrentTicket());
					response=CSUtil.connectAndGet(url, headers);
				}else if(IAMUtil.TokenType.TICKET==IAMUtil.getCurrentTokenType()){
					url+="&ticket="+IAMUtil.getCurrentTicket();
					Map<String, String> headers=null;
					// The signed remote-IP and user-agent headers are sent only when a request is
					// bound to the current thread; otherwise headers stay null.
					if (IAMUtil.getCurrentRequest() != null) {
						headers = new HashMap<>();
						headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
						headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
					}
					response=CSUtil.connectAndGet(url, headers);
				}
				// A null response or one without a "response" object gives API119. Malformed JSON
				// throws here and is wrapped as Z101 below.
				JSONObject responseJson=response!=null?new JSONObject(response).optJSONObject("response"):null;
				if(!Util.isValid(responseJson)){
					LOGGER.log(Level.WARNING, "@@@Token Type :: {0}", IAMUtil.getCurrentTokenType().name());
					throw new IAMException(IAMException.IAMErrorCode.API119);
				}
				if(!responseJson.has("value")){
					LOGGER.log(Level.WARNING, "Response from Gadgets::{0}", responseJson);
					throw new IAMException(IAMException.IAMErrorCode.Z101, response);
				}
				JSONArray dataJsonArray = responseJson.getJSONArray("value");
				// An empty "value" array means the directory has no such user (PH107). Only the
				// first entry is used.
				if(dataJsonArray.length()<=0){
					LOGGER.log(Level.SEVERE,"@@@Invalid User: "+response);
					throw new IAMException(IAMException.IAMErrorCode.PH107);
				}
				responseJson=dataJsonArray.getJSONObject(0);
				// An account that already exists for this email only gets the OpenID linked and
				// returns its ZUID. The routing policy check below is never applied to it.
				User user=Util.USERAPI.getUser(newUserEmail);
				if(user!=null){
					IAMException.IAMErrorCode errorCode = FSConsumerUtil.isFederatedBlockedUser(user,idp);
					if(errorCode != null){
						throw new IAMException(errorCode);
					}
					OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), newUserEmail,responseJson.optString("id"), idp.dbValue());
					return user.getZUID();
				}
				AgentResourceProto.ZAID.ZUID.SystemOpenId obj = OpenIDUtil.getOpenId(responseJson.optString("id"));
				AccountsProto.Account.User userObj=null;
				// When the OpenID id is already stored for the same IdP, that account's email is
				// updated instead of creating a new user.
				if(obj!=null && obj.getIdp()==idp.dbValue()){
					userObj = OpenIDUtil.updateOpenIDEmail(obj.getParent().getZaid(), obj.getParent().getZuid(), newUserEmail, obj.getEmailId(), obj.getOpenId(), idp.dbValue());
				} else{
					// Only an org admin's ZAID is used. For other callers, zaid is null, the
					// routing policy check is skipped, and null is passed to addNewOpenIDUser.
					String zaid = IAMUtil.getCurrentUser().isOrgAdmin() ? IAMUtil.getCurrentUser().getZaid():null; 
					if(zaid != null && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
						List<RoutingPolicy> routingPolicyList = Util.routingPolicyAPI.getAllRoutingPolicy(zaid);
						if(routingPolicyList != null && !routingPolicyList.isEmpty()){
							List<AccountsConstants.SignInPrimaryModes> modes = null;
							// Only the first enabled policy with appliesTo 0 is checked
							for(RoutingPolicy policy:routingPolicyList){
								if(policy.isEnabled() && policy.getAppliesTo() == 0){
									if(policy.getClientApps().contains(ConditionalPolicy.ClientApp.WEBCLIENT)){
										modes = policy.getSigninPrimaryModes();
										// A policy with null modes places no restriction on the
										// sign-in mode.
										if(modes != null && !modes.contains(AccountsConstants.SignInPrimaryModes.getSignInPrimaryModes(idp))){
											throw new IAMException(IAMException.IAMErrorCode.U169);
										}
									}
									break;
								}
							}
						}
					}
					// givenName is the first name when present; otherwise displayName is used.
					userObj = OpenIDUtil.addNewOpenIDUser(zaid, newUserEmail,responseJson.has("givenName")?responseJson.optString("givenName"):responseJson.optString("displayName"), 
							responseJson.optString("surname"), responseJson.optString("displayName"),responseJson.optString("id"), null, null, null, IAMUtil.getCurrentRequest().getLocale(),ipAddress,referrer,idp.dbValue());
				}
				if (userObj!=null) {
					LOGGER.log(Level.INFO,"Zuid of created user is "+userObj.getZuid());
					return IAMUtil.getLong(userObj.getZuid());
				}
				LOGGER.log(Level.SEVERE,"@@@Unable to add the user: "+newUserEmail);
			}catch(Exception e){
				// IAMExceptions raised inside the try keep their own error code. Everything else
				// becomes Z101, and the raw response is logged.
				if(e instanceof IAMException){
					throw (IAMException)e;
				}
				LOGGER.log(Level.SEVERE,"@@@addNewOpenidUser Exception while adding new openid user. Response from Gadgets Api :: "+response,e);
				throw new IAMException(IAMException.IAMErrorCode.Z101,e);
			}
			break;
		}
		default:{
			throw new IAMException(IAMException.IAMErrorCode.U125);
		}
		}
		// Reached only when the AZURE branch got a null user object back.
		return -1;
	}
	
	@Override
	public boolean isTFAEnabled(long zuid) throws IAMException {
		return Util.isTFAEnabled(Util.USERAPI.getUser(zuid));
	}
	
	@Override
	public boolean isPasswordPolicyExists(String zuid) throws IAMException {
		return getPasswordPolicy(zuid)!=null;
	}
	
	@Override
	public PasswordPolicy getPasswordPolicy(String zuid) throws IAMException {
		return com.zoho.accounts.internal.util.Util.getPasswordPolicy(Util.USERAPI.getUserFromZUID(zuid));
	}
	
	@Override
	public boolean isTFAPrefOptionEnabled(long zuid) throws IAMException {
		User user = Util.USERAPI.getUser(zuid);
		if(user != null && user.isOrgUser()) {
			// With the routing policy flag on, the answer comes only from conditional policies.
			// Auth domain MFA policies are consulted only when the flag is off.
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
				Map<String, String> conditionMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
				String modifiedTimeStr = null;
				// The "con_pol" entry supplies the modified time that scopes the allowed policy
				// lookup. If it is absent or invalid, the result is false.
				if(conditionMap != null && IAMUtil.isValid(modifiedTimeStr = conditionMap.get("con_pol"))){
					long modifiedTime = IAMUtil.getLong(modifiedTimeStr);
					List<String> policyIds = Util.conditionalPolicyAPI.getAllowedConditionalPolicy(user.getZaid(), user.getZuid(), modifiedTime);
					if(policyIds != null && !policyIds.isEmpty()) {
						List<String> cpolicyIds = new ArrayList<>();
						for(String cPolicyId:policyIds){
							ConditionalPolicyLite policyLite = ConditionalPolicyLite.parseLiteString(cPolicyId);
							// The lite strings are filtered to ALLOW_WITH_MFA before the full
							// policies are fetched. The full policy must still be enabled, be
							// ALLOW_WITH_MFA and include WEBCLIENT.
							if(policyLite!=null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA.getValue() == policyLite.getAccessControl().getValue()){
								cpolicyIds.add(policyLite.getConditionalId());
							}
						}	
						if(cpolicyIds.isEmpty()){
							return false;
						}
						List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getConditionalPolicyList(user.getZaid(), cpolicyIds);
						if(policies!= null && ! policies.isEmpty()){
							for(ConditionalPolicy policy:policies){
								if(policy.isEnabled() && policy.getAccessControl() == ConditionalPolicy.AccessControl.ALLOW_WITH_MFA && policy.getClientApps().contains(ConditionalPolicy.ClientApp.WEBCLIENT)){
									return true;
								}
							}
						}
					}
				}
				return false;
			}
			Boolean isTFAEnabled = false;
			ArrayList<AccountsProto.Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
			if(authDomains != null && authDomains.size() > 0) {
				AccountsProto.Account.AuthDomain.MFAPolicy mp = null;
				for(int i=0;i<authDomains.size();i++) {
					mp = Util.authDomainAPI.getMFAPolicy(user.getZaid(), authDomains.get(i).getDomainName());
					// The first auth domain, in the returned order, whose MFA policy has
					// getEnable() equal to 1 makes the result true.
					if(mp != null && mp.getEnable() == 1) {
						isTFAEnabled = true;
						break;
					}
				}
			}
			return isTFAEnabled;
		}
		return false;
	}
	
	public String getZuidFromOpenID(String openID,AccountsConstants.IdentityProvider idp) throws IAMException {
		AgentResourceProto.ZAID.ZUID.SystemOpenId soid=null;
		try {
			// A lookup failure is logged and yields null, so null means either no match or a
			// failed lookup.
			soid=AgentResource.getSystemOpenIdURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",openID).getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.SYSTEMOPENID.IDP, idp.dbValue())).build().GET();
		}catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "@@@ Exception while getting openid user zuid openid:"+openID+",idp:"+idp.name(),e);
		}
		return soid!=null?soid.getParent().getZuid():null;
	}
	
	/**
	 * To get users reset password history last modified time 
	 */
	public long getPasswordLastModifiedTime(String zuid) throws IAMException {
		
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if (user.isClosed()) {
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		
		if(user.getUserStatus() == 0) {
			throw new IAMException(IAMException.IAMErrorCode.AT104);
		}
		AccountsProto.Account.User.Password pwd = RestProtoUtil.GET(Accounts.getPasswordURI(RestProtoUtil.getZAIDFromZUID(IAMUtil.getLong(zuid)), zuid));
		// Returns -1 when no password record exists.
		return pwd != null ? pwd.getModifiedTime() : -1;
	}

	public long getUserLastLoginTimeUsingZuid(String zuid) throws IAMException, ResourceException{
		return getUserLastLoginTime(zuid);
	}
	
	/**
	 * To get users latest login time
	 */
	@Override
	public long getUserLastLoginTime(String zuid) throws IAMException, ResourceException {

		User user = Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		//Allowing user's info who is not active Admin to super admin
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		boolean isAllowed = false;
		if(req != null){
			isAllowed =	Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));	
		}
		if(!isAllowed){
			if (user.isClosed()) {
				throw new IAMException(IAMException.IAMErrorCode.U127);
			}
			if(user.getUserStatus() == 0) {
				throw new IAMException(IAMException.IAMErrorCode.AT104);
			}
		}
		
		AccountsProto.Account.User.UserAccountsProperties uap = Accounts.getUserAccountsPropertiesURI(user.getZaid(), user.getZuid()).GET();
		// Returns -1 when the properties are missing or the last login time is 0.
		return uap != null && uap.getLastLoginTime() != 0 ? uap.getLastLoginTime() : -1;
	}
	
	public boolean resetUserPassword(String ZUID, String newPassword, boolean removeAuthTokens) throws IAMException {
		try {
			User user = Util.getValidatedUser(ZUID);
			if (!IAMUtil.isValid(newPassword)) {
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
			// The new password is stored marked as one-time.
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(true).build();
			Accounts.PasswordURI passwordURI = Accounts.getPasswordURI(user.getZaid(), ZUID);
			RestProtoUtil.POSTonPUT(passwordURI, p);
			if(removeAuthTokens) {
				AgentResource.ISCTicketURI iscTicketURI = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", ZUID);
				// Only ISC tickets whose INTERNAL field is 0 are deleted.
				iscTicketURI.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, 0));
				RestProtoUtil.DELETE(iscTicketURI);
				com.zoho.accounts.internal.oauth2.OAuth2Util.removeAllApiSessions(user);
			}
			/*removing the user's tokens across all domains on password reset*/
			RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(user.getZaid(), ZUID));
			return true;
		} catch (IAMException sqe) {
			// Error codes that PasswordValidator has a message for are rethrown with the password
			// policy message. Other codes are rethrown unchanged.
			if (Util.isValid(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), sqe.getErrorCodeObj()))) {
				throw new IAMException(sqe.getErrorCodeObj(), Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
			} else {
				throw sqe;
			}
		}
	}
	
}
