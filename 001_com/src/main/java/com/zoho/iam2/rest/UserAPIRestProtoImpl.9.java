package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicyLite;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

	/**
	 * Scanning stops at whichever comes first in array order: a primary entry, which is returned
	 * unchanged, or a verified non-primary entry, which is then made primary on the server. The
	 * result is null when neither is found or the list is empty.
	 */
	public String _updateAndGetPrimaryEmail(String zaid, long zuid) throws IAMException {
		String semail = null;
		AccountsProto.Account.User.UserEmail[] uemails = (AccountsProto.Account.User.UserEmail[]) RestProtoUtil.GETS(Accounts.getUserEmailURI(zaid, zuid));    // No I18N
		if (uemails != null && uemails.length > 0) {
			for (AccountsProto.Account.User.UserEmail uemail : uemails) {
				if (uemail.getIsPrimary()) {
					return uemail.getEmailId();
				}
				else if (!uemail.getIsPrimary() && uemail.getIsVerified()) {
					semail = uemail.getEmailId();
					break;
				}
			}

			if (semail != null) {
				RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, zuid, semail), AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build());
			}
			return semail;
		}
		return semail;
	}

	@Override
	public String sendVerificationCode(long zuid, String mobileNumber, String countryCode, String message, String validity, int type, String vcid) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null) {
			try {
				MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber);
				if (!mnv.isValidMobileWithCountryCode()) {
					throw new IAMException(IAMException.IAMErrorCode.PH105);
				}
				AccountsProto.Account.User u = (AccountsProto.Account.User) RestProtoUtil.GET(RestProtoUtil.getUserURI(zuid));
				// ACL handling
				if (u == null || (!String.valueOf(currentUser.getZUID()).equals(u.getZuid()) && !(u.getParent().getZaid().equals(String.valueOf(currentUser.getZOID()))))) {
					return null;
				}				
				// Any type other than the SMS value falls back to a voice call.
				SMS.SMSType s = type == SMS.SMSType.verification_sms.getIntegerValue() ? SMS.SMSType.verification_sms : SMS.SMSType.verification_call;				
				String newVcid = SMS.sendVerificationCode(u.getParent().getZaid(), u.getZuid(), mobileNumber, countryCode, u.getLanguageCode(), u.getLanguageVariant(), message, validity, s,vcid,AccountsInternalConst.MobileSMSUseCase.userapi_send_code, ProtoToZliteUtil.toUser(u));
				return newVcid;
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "@@@@Exception while send verfication code the mobile number : ", ex);
				if (ex instanceof IAMException) {
					throw (IAMException) ex;
				}							
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return null;
	}

	@Override
	public boolean verifyCode(long zuid, String code, String vcid) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null) {	
			boolean verify = false;
			User user = Util.USERAPI.getUser(zuid);
			if (CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
				verify = true;
			}
			// A failed role check returns false, the same as a wrong code.
			if(verify) {
				try {
					return SMS.validateCode(String.valueOf(zuid), code, vcid);
				} catch (ResourceException ex) {
					LOGGER.log(Level.WARNING, "@@@@Exception while verifying verfication code for the mobile number : ", ex);
					throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
				}				
			}
		}
		return false;
	}

	public boolean isOpenIDExists(String openid, boolean isSystemOpenID) throws IAMException {
		try { 
			if(!IAMUtil.isValid(openid)) {
					throw new IAMException(IAMException.IAMErrorCode.Z101);
			}	
			return OpenIDUtil.getOpenId(openid) != null;
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "exception in open id exists check",e);
			// Any failure, including an invalid id rejected above, is reported as existing, so a
			// caller treats the id as taken rather than free.
			return true;
		}
	}

	@Override
	public VOMap<Object> getUsersFromMobileNumber(ArrayList<String> mobileNo) {
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}

	@Override
	public List<UserPhone> getAllMobileNumbersForUser(long zuid) throws IAMException {
		List<UserPhone> listOfMobiles = new ArrayList<>();
		String zuidStr = String.valueOf(zuid);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
		if (zaid != null) {
			AccountsProto.Account.User.UserMobile[] userMobiles = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(zaid, zuidStr));
			if (userMobiles != null) {
				for (AccountsProto.Account.User.UserMobile u : userMobiles) {
					listOfMobiles.add(ProtoToZliteUtil.toUserPhoneNumber(u));
				}
			}
			return listOfMobiles;
		}
		// null means the ZUID could not be resolved to an account, while an empty list means the
		// user has no mobiles.
		return null;
	}

	@Override
	public SystemResourceProto.UserAnnouncementStatus getUserAnnouncementStatus(long zuid, String announcementId) throws ResourceException{

		SystemResourceProto.UserAnnouncementStatus status = 
				SystemResource.getUserAnnouncementStatusURI().getQueryString()
				.setCriteria(new Criteria(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ZUID, Long.valueOf(zuid)).and(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ANNOUNCEMENT_ID, announcementId)).build()
				.GET();
		return status;
	}

	@Override
	public VOMap getFederatedSigninProviderResponse(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}

	@Override
	public String getFederatedSigninCredentials(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
		VOMap fsData = Util.USERAPI.getFederatedSigninProviderResponse(zuid, emailId, idp);
		if(fsData != null) {
			return (String) fsData.get("fs_credentials");
		}
		return null;
	}

	@Override
	public String getZAIDFromZUID(String zuid) throws IAMException {
		if(zuid != null) {
			AgentResource.ZUIDURI uri = AgentResource.getZUIDURI("_@DOUBLE_SLASH@",zuid);
			// When slave fetch is enabled, the header lets the lookup be answered from a replica.
			if(uri != null && AccountsUtil.isIAM2SlaveFetchEnabled())
				uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
			AgentResourceProto.ZAID.ZUID zuidObj = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(uri);
			return zuidObj != null ? zuidObj.getZaid() : null;
		}
		return null;
	}

	@Override
	public List<User> importUsersToOrg(long zaaid, List<User> users) throws IAMException {
		// Resolves the service type from the app account before delegating.
		AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccountInternal(zaaid);
		return importUsersToOrg(aa.getServiceType(), zaaid, users);
	}

	public List<User> importUsersToOrg(int type, long zaaid, List<User> users) throws IAMException {
		// Checks run in this order, so an invalid app account is reported before org, input or
		// permission errors.
		if(zaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		long ZOID = Util.appAccountAPI.getZaid(type, zaaid);	
		if(ZOID == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O111);
		}
		AppAccount aa = Util.appAccountVOAPI.getAppAccount(type, zaaid);
		// Only an account with status 1 can receive imports.
		if(aa == null || (aa != null && aa.getAccountStatus() != 1)){
			throw new IAMException(IAMException.IAMErrorCode.AA111);			
		}
		Org o = Util.ORGAPI.getOrg(ZOID);
		if( o == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// The org must also have status 1.
		if(o.getOrgStatus() != 1) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		if(users == null || users.size() == 0) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}	
		User currentUser = IAMUtil.getCurrentUser();
		// The caller must be an org admin of the same org the app account resolves to, not just
		// any admin.
		if(currentUser == null || (!currentUser.isOrgAdmin() || currentUser.getZOID() != ZOID)){
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Service currentService = Util.getCurrentService();
		String referrer =  currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null; 
		// A missing or private address becomes an empty string, so only public client IPs are
		// passed on.
		remoteIPAddress = (remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress)) ? remoteIPAddress : "";
		List<User> failedUsers = new ArrayList<User>();
		for(User u : users) {			
			try {
				boolean isImportedInactive = u.getUserStatus() == 7;
				// Only the first email of each user is used, and status 7 imports the user as
				// inactive. A user with no emails throws here and is counted as failed, not
				// aborting the batch.
				String response = addUser1((((UserEmail)u.getEmails().get(0)).getEmailId()), null, o.getOrgName(), ZOID,null,u.getFullName(), u.getDisplayName(), u.getCountry(), u.getLanguage(), u.getTimezone(), remoteIPAddress, referrer, false, true, isImportedInactive);
				// Any response not starting with "SUCCESS:" counts as a failure. The returned list
				// is empty when every user was added.
				if(!response.startsWith("SUCCESS:")) {			
					failedUsers.add(u);
				}
			}
			catch(Exception e) {
				failedUsers.add(u);
				LOGGER.log(Level.WARNING, "@@@Importing users to org",e);
			}		
		}
		return failedUsers;
	}
	public long addNewOpenidUser(String newUserEmail, String servicename, String referrer, String useragent, AccountsConstants.IdentityProvider idp, String ipAddress) throws IAMException {
		if (IAMUtil.getCurrentUser() != null) {
			if (!IAMUtil.isValidEmailId(newUserEmail)) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			String response = null;
			switch (idp) {
				case AZURE: {
					try {
						String url = AccountsConfiguration.getConfiguration("gadgets.azure.api.url", "https://gadgets.example/api/office365/v1/users");
						url += "?select=" + SecurityUtil.encode(AccountsConfiguration.getConfiguration("gadgets.userinfo.fields", "givenName,displayName,surname,id")) + "&zservice=ZohoAccounts&from_iam_servicename=" + servicename + "&filter=" + URLEncoder.encode("userPrincipalName eq '" + newUserEmail + "' or mail eq '" + newUserEmail + "'", "UTF-8");
						// An OAuth token goes in the Authorization header, while a ticket is
						// appended to the URL with signed IP and user-agent headers when a request
						// exists. Any other token type leaves response null, which fails below
						// with API119.
						if (IAMUtil.TokenType.OAUTHTOKEN == IAMUtil.getCurrentTokenType()) {
							Map<String, String> headers = new HashMap<>();
							headers.put("Authorization", "Zoho-oauthtoken " + IAMUtil.getCurrentTicket());
							response = CSUtil.connectAndGet(url, headers);
						} else if (IAMUtil.TokenType.TICKET == IAMUtil.getCurrentTokenType()) {
							url += "&ticket=" + IAMUtil.getCurrentTicket();
							Map<String, String> headers = null;
							if (IAMUtil.getCurrentRequest() != null) {
								headers = new HashMap<>();
								headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
								headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
							}
							response = CSUtil.connectAndGet(url, headers);
						}
						org.json.JSONObject responseJson = response != null ? new org.json.JSONObject(response).optJSONObject("response") : null;
						if (!Util.isValid(responseJson)) {
							LOGGER.log(Level.WARNING, "@@@Token Type :: {0}", IAMUtil.getCurrentTokenType().name());
							throw new IAMException(IAMException.IAMErrorCode.API119);
						} else if (!responseJson.has("value")) {
							LOGGER.log(Level.WARNING, "Response from Gadgets::{0}", responseJson);
							throw new IAMException(IAMException.IAMErrorCode.Z101, response);
						}
						org.json.JSONArray dataJsonArray = responseJson.getJSONArray("value");
						if (dataJsonArray.length() <= 0) {
							LOGGER.log(Level.SEVERE, "@@@Invalid User: " + response);
							throw new IAMException(IAMException.IAMErrorCode.PH107);
						}
						// Only the first matching directory entry is used. Its "id" is the open id
						// stored or looked up below.
						responseJson = dataJsonArray.getJSONObject(0);
						User user = Util.USERAPI.getUser(newUserEmail);
						// An account that already exists for this email gets the open id linked
						// and its ZUID returned, and no new user is created.
						if (user != null) {
							if (FSConsumerUtil.isFederatedBlockedUser(user, idp)) {
								throw new IAMException(IAMException.IAMErrorCode.U141);
							}
							OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), newUserEmail, responseJson.optString("id"), idp.dbValue());
							return user.getZUID();
						}
						AgentResourceProto.ZAID.ZUID.SystemOpenId obj = OpenIDUtil.getOpenId(responseJson.optString("id"));
						AccountsProto.Account.User userObj = null;
						// An open id already stored for the same provider keeps its user and only
						// has its email updated.
						if (obj != null && obj.getIdp() == idp.dbValue()) {
							userObj = OpenIDUtil.updateOpenIDEmail(obj.getParent().getZaid(), obj.getParent().getZuid(), newUserEmail, obj.getEmailId(), obj.getOpenId(), idp.dbValue());
						} else {
							// New users join the caller's org only when the caller is an org
							// admin. Otherwise zaid stays null.
							String zaid = IAMUtil.getCurrentUser().isOrgAdmin() ? IAMUtil.getCurrentUser().getZaid() : null;
							// The body runs at most once because of the trailing break, so this
							// works as an if-block that the policy loop can leave early. It only
							// runs for an org admin with the routing policy flow enabled.
							while (zaid != null && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
								List<RoutingPolicy> routingPolicyList = Util.routingPolicyAPI.getAllRoutingPolicy(zaid);
								if(routingPolicyList != null && !routingPolicyList.isEmpty()) {
									// Only the first enabled policy that applies to the whole org is checked
									for (RoutingPolicy policy : routingPolicyList) {
										List<AccountsConstants.SignInPrimaryModes> modes = null;
										if (policy.isEnabled() && policy.getAppliesTo() == 0) {
											modes = policy.getSigninPrimaryModes();
											if (modes != null && !modes.contains(AccountsConstants.SignInPrimaryModes.getSignInPrimaryModes(idp))) {
												throw new IAMException(IAMException.IAMErrorCode.U141);
											}
											break;
										}
									}
								}
								break;
							}
							userObj = OpenIDUtil.addNewOpenIDUser(zaid, newUserEmail, responseJson.has("givenName") ? responseJson.optString("givenName") : responseJson.optString("displayName"), responseJson.optString("surname"), responseJson.optString("displayName"), responseJson.optString("id"), null, null, null, IAMUtil.getCurrentRequest().getLocale(), ipAddress, referrer, idp.dbValue());
						}
						if (userObj != null) {
							LOGGER.log(Level.INFO, "Zuid of created user is " + userObj.getZuid());
							return IAMUtil.getLong(userObj.getZuid());
						} else {
							LOGGER.log(Level.SEVERE, "@@@Unable to add the user: " + newUserEmail);
							// -1 signals that creation returned no user, as distinct from the
							// exceptions thrown above.
							return -1;
						}
					} catch (Exception e) {
						// IAMExceptions such as U141 or PH107 pass through unchanged, and anything
						// else is wrapped as Z101 with the raw response logged.
						if (e instanceof IAMException) {
							throw (IAMException) e;
						} else {
							LOGGER.log(Level.SEVERE, "@@@addNewOpenidUser Exception while adding new openid user. Response from Gadgets Api :: " + response, e);
							throw new IAMException(IAMException.IAMErrorCode.Z101, e);
						}
					}
				}
				// The AZURE case always returns or throws, so only other providers reach here.
				default: {
					throw new IAMException(IAMException.IAMErrorCode.U125);
				}
			}
		}
		// Reached only when there is no current user.
		throw new IAMException(IAMException.IAMErrorCode.OA101);

	}

	@Override
	public boolean isTFAEnabled(long zuid) throws IAMException {
		return Util.isTFAEnabled(Util.USERAPI.getUser(zuid));
	}

	@Override
	public boolean isPasswordPolicyExists(String zuid) throws IAMException {		
		return getPasswordPolicy(zuid) != null;
	}	
	
	@Override
	public PasswordPolicy getPasswordPolicy(String zuid) throws IAMException {
		return com.zoho.accounts.internal.util.Util.getPasswordPolicy(Util.USERAPI.getUserFromZUID(zuid));
	}

	@Override
	public boolean isTFAPrefOptionEnabled(long zuid) throws IAMException {
		User user = Util.USERAPI.getUser(zuid);
		if(user != null && user.isOrgUser()) {
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
				Map<String, String> conditionMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
				String modifiedTimeStr = null;
				// The policy modified time under "con_pol" is required; without it the answer is
				// false.
				if(conditionMap != null &&  IAMUtil.isValid(modifiedTimeStr = conditionMap.get("con_pol")) ) {
					long modifiedTime = IAMUtil.getLong(modifiedTimeStr);
					List<String> policyIds = Util.conditionalPolicyAPI.getAllowedConditionalPolicy(user.getZaid(),user.getZuid(),modifiedTime);
					if(policyIds != null && !policyIds.isEmpty()) {
						List<String> cpolicyIds = new ArrayList<>();
						for (String cPolicyId : policyIds) {
							ConditionalPolicyLite policyLite = ConditionalPolicyLite.parseLiteString(cPolicyId);
							if(policyLite != null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA.getValue() ==  policyLite.getAccessControl().getValue()) {
								cpolicyIds.add(policyLite.getConditionalId());
							}
						}
						// No ALLOW_WITH_MFA policy applies, so there is no need to fetch full
						// policies.
						if(cpolicyIds.isEmpty()) {
							return false;
						}
						List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getConditionalPolicyList(user.getZaid(),cpolicyIds);
						if(policies != null && !policies.isEmpty()) {
							for(ConditionalPolicy policy : policies) {
								// Only an enabled MFA policy that covers the web client counts.
								if(policy.isEnabled() && policy.getAccessControl() ==  ConditionalPolicy.AccessControl.ALLOW_WITH_MFA && policy.getClientApps().contains(ConditionalPolicy.ClientApp.WEBCLIENT)) {
									return true;
								}
							}
						}
					}
				}
				return false;
			}
			// Without the routing policy flow, the answer is true as soon as any of the user's
			// auth domains, in order, has an MFA policy with enable set to 1.
			Boolean isTFAEnabled = false;
			ArrayList<AccountsProto.Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
			if(authDomains != null && authDomains.size() > 0){
				AccountsProto.Account.AuthDomain.MFAPolicy mp = null;
				int i = 0;
				// A do-while is safe here because the list was checked as non-empty.
				do {
					mp = Util.authDomainAPI.getMFAPolicy(user.getZaid(), authDomains.get(i).getDomainName());				
					if(mp != null && (mp.getEnable() == 1)){
						isTFAEnabled = true;
						break;
					}	
					i++;
				}while(i < authDomains.size());	
			}
			return isTFAEnabled;
		}
		return false;
	}

	public String getZuidFromOpenID(String openID, AccountsConstants.IdentityProvider idp) throws IAMException {
		AgentResourceProto.ZAID.ZUID.SystemOpenId soid = null;
		try {
			soid = AgentResource.getSystemOpenIdURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@", openID).getQueryString()
					.setCriteria(new Criteria(AgentResource.RESOURCE.SYSTEMOPENID.IDP, Integer.valueOf(idp.dbValue()))).build()
					.GET();
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "@@@ Exception while getting openid user zuid openid:"+openID+",idp:"+idp.name(), e);
		}
		return soid != null ? soid.getParent().getZuid() : null;
	}

}
