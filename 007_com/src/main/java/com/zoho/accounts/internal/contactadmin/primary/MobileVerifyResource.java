/*
 * Runs contact-admin primary authentication by mobile OTP for the user held in the thread-local
 * "user", with the mobile number sent EAR-encrypted as the resource identifier. create sends an
 * OTP to that number; update checks the OTP for the same encrypted number and, on success, returns
 * the people the user can contact for help. Both read the thread-local "user" and "sid" set
 * earlier in the request, audit each outcome under the PRIMARYAUTH request type and MOBILE mode,
 * and send every exception through LookupResource.handleException. The contacts come from the
 * org's contacts, then its admin contacts, then the members holding the contact-admin role, then
 * the org's contact user.
 */
package com.zoho.accounts.internal.contactadmin.primary;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgContact;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.contactadmin.LookupResource;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileVerifyResource  extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(MobileVerifyResource.class.getName());
	
	/**
	 * Sends the OTP only when a user is bound to the thread and the decrypted number matches one
	 * of that user's mobile records; the factor receives both the encrypted and the resolved
	 * mobile.
	 */
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException 
	{
		User user = (User)ThreadLocalObjects.getThreadLocal("user");
		
		try 
		{
			String eMobile = (String) restURI.getResourceIdentifer();
			String mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eMobile, false);
			AccountsProto.Account.User.UserMobile userMobile = null;
			
			if(user != null && (userMobile= (AccountsProto.Account.User.UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile))) != null)
			{
				MobileAuthFactor factor = new MobileAuthFactor(resourceObject, userMobile, user, eMobile, IAMUtil.getCurrentRequest());
				JSONObject data = factor.generateForContactAdminPrimaryAuth();
				// A null result from the factor means the OTP could not be generated for this
				// input; the invalid-input exception thrown below is caught in this method and
				// audited as a failure.
				if(data != null)
				{
					restURI.getRESTRepresentation().addCustomProperty("code",IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
					.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
					.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
					
					// Success is audited with the OTP-sent status code and the session id from the
					// thread-local store.
					AuditUtil.doAudit(user.getZaid(), user.getZuid(), (String)ThreadLocalObjects.getThreadLocal("sid"), AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType(), AccountsConstants.RecoveryAuditData.MOBILE.getMode(), 1, IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode(), null,AccountsAuditConstants.FeatureStatisticsAudit.ContactAdminAudit);
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
				}
				else
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
				}
			}
			else
			{
				// Audited as a failure, but answered with the same response as a known number
				AuditUtil.doAudit("TRANSIENT_USER", "TRANSIENT_USER", (String)ThreadLocalObjects.getThreadLocal("sid"), AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType(), AccountsConstants.RecoveryAuditData.MOBILE.getMode(), 0, IAMStatusCode.StatusCode.INVALID_MOBILE.getCode(), null,AccountsAuditConstants.FeatureStatisticsAudit.ContactAdminAudit);
				restURI.getRESTRepresentation().addCustomProperty("code",IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
				.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
				return new WriteResourceObject(restURI);
			}
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while verifying mobile number for contactadmin.", e);
			throw LookupResource.handleException(user, e,  (String)ThreadLocalObjects.getThreadLocal("sid"), AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType(), AccountsConstants.RecoveryAuditData.MOBILE.getMode(), 0, null);
		}
	}
	
	/**
	 * Takes the encrypted mobile as a separate argument and the submitted OTP data in
	 * loginDataObject, and returns the contact list only after the factor accepts the code.
	 */
	public WriteResourceObject update(ICRESTUri restURI, String eMobile, ResourceObject loginDataObject) throws ICRESTException
	{
		User user = (User)ThreadLocalObjects.getThreadLocal("user");
		
		try
		{		
			String mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eMobile, false);
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			AccountsProto.Account.User.UserMobile userMobile = null;
			// A null code means verification succeeded; any non-null value ends in the exception
			// built after the if block.
			IAMStatusCode.StatusCode code = null;
			
			if(user != null && (userMobile= (AccountsProto.Account.User.UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile))) != null)
			{
				MobileAuthFactor factor = new MobileAuthFactor(loginDataObject, userMobile, user, eMobile, request);
				
				// The factor returns null when the OTP is accepted and a status code otherwise,
				// and that code is reported in the error below.
				if((code = factor.verifyForContactAdminPrimaryAuth()) == null)
				{
					
					JSONObject responseData = new JSONObject();
					
					JSONArray adminsArray = new JSONArray();
					
					// Plain org contacts are used first, and the admin-contact type is fetched
					// only when the plain list is null or empty.
					List<OrgContact> orgContacts = Util.ORGAPI.getAllOrgContacts(user.getZaid(), OrgContact.OrgContactType.ORG_CONTACT);
					
					if(orgContacts == null || orgContacts.isEmpty())
					{
						orgContacts = Util.ORGAPI.getAllOrgContacts(user.getZaid(), OrgContact.OrgContactType.ORG_ADMIN_CONTACT);
					}
					
					
					if(orgContacts != null && !orgContacts.isEmpty())
					{
						for(OrgContact orgContact : orgContacts )
						{
							JSONObject jsonObj = new JSONObject();
							// Fields are added only when present, so a contact with no name, email
							// or number still appears as an empty object in the list.
							if(IAMUtil.isValid(orgContact.getDisplayName()))
							{
								jsonObj.put("display_name", orgContact.getDisplayName());
							}
							if(orgContact.getEmailsList() != null && !orgContact.getEmailsList().isEmpty())
							{
								JSONArray emailArray = new JSONArray();
								for(String email : orgContact.getEmailsList())
								{
									emailArray.put(email);
								}
								jsonObj.put("email", emailArray);
							}
							
							if(orgContact.getContactNumerList() != null && !orgContact.getContactNumerList().isEmpty())
							{
								JSONArray mobileArray = new JSONArray();
								
								for(String contactNumber : orgContact.getContactNumerList())
								{
									mobileArray.put(contactNumber);
								}
								jsonObj.put("mobile", mobileArray);
							}
							adminsArray.put(jsonObj);
						}
					}

					// No org contacts: fall back to the contact admins, then to the org's contact user
					if(adminsArray.isEmpty())
					{
						// Runs only when no org contact of either type gave an entry; at most 1000
						// contact-admin members are requested.
						List<AccountMember> accMembers = getDelegatedAdmins(user.getZaid(), 1000);
						
						if(accMembers == null || accMembers.isEmpty())
						{
							// If the org cannot be found, the list stays empty and the response
							// carries an empty admins array.
							accMembers = new ArrayList<AccountMember>(1);
							
							Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZaid()));
							if(org != null)
							{
								AccountMember accMem = new AccountMember();
								accMem.setZUID(org.getOrgContact());
								accMembers.add(accMem);
							}
						}

						// The config value is either "excludeAll", which hides the mobile of every
						// admin, or a comma-separated list of zuids; for example "101,202" hides
						// the mobile of admin 202 but not of admin 303.
						com.zoho.accounts.AccountsProto.Account.AccountConfiguration accountConfiguration = (com.zoho.accounts.AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(), "nic.exclude.mobile.in.dapage.zuids"));

						for(AccountMember accMember : accMembers)
						{
							// Members whose zuid does not resolve to a user are skipped and left
							// out of the list.
							User admin = Util.USERAPI.getUserFromZUID(accMember.getZuid());
							if(admin != null)
							{
								boolean fetchMobile = true;
								if(accountConfiguration != null)
								{
									String value = accountConfiguration.getConfigValue();
									if(IAMUtil.isValid(value))
									{
										if("excludeAll".equals(value))
										{
											fetchMobile = false;
										}
										else
										{
											List<String> zuidList = Arrays.asList(String.valueOf(value).split(","));
											fetchMobile = !zuidList.contains(admin.getZuid());
										}
									}
								}
								
								List<UserPhone> userRecoveryNumbers = null;
								if(fetchMobile)
								{
									userRecoveryNumbers = Util.USERAPI.getUserRecoveryMobileNumbers(admin.getZuid());
								}
								JSONObject jsonObj = new JSONObject();
								jsonObj.put("display_name", admin.getDisplayName());
								jsonObj.put("email", new JSONArray().put(admin.getVerifiedPrimaryEmail()));
								
								if(userRecoveryNumbers != null && !userRecoveryNumbers.isEmpty())
								{
									// Only the first recovery number is shown, even when the admin
									// has several.
									jsonObj.put("mobile", new JSONArray().put(userRecoveryNumbers.get(0).getIAMFormatMobile()));
								}
								adminsArray.put(jsonObj);
							}	
						}
					}
					
					responseData.put("recoverytype", AccountsInternalConst.RecoveryType.contactadmin.name());
					responseData.put("status", "success");
					responseData.put("admins", adminsArray);
					
					// Success is audited only after the full list is built; an exception while
					// building it is audited as a failure in the catch block.
					AuditUtil.doAudit(user.getZaid(), user.getZuid(), (String)ThreadLocalObjects.getThreadLocal("sid"), AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType(), AccountsConstants.RecoveryAuditData.MOBILE.getMode(), 1, null, null ,AccountsAuditConstants.FeatureStatisticsAudit.ContactAdminAudit);
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(responseData));
				}
			}
			else
			{
				code = IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
			}
			
			// Reached when the OTP is rejected or when the number does not belong to the user;
			// both cases answer with a status code and a localized message chosen for the request
			// and user.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(code.getCode())
			.setCustomErrorMessage(code.getMessage())
			.addCustomData("localized_message", RecoveryUtil.getI18NKeyForPolicyError(request, code, user, null));
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while verifying mobile otp for contactadmin.", e);
			throw LookupResource.handleException(user, e, (String)ThreadLocalObjects.getThreadLocal("sid"), AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType(), AccountsConstants.RecoveryAuditData.MOBILE.getMode(), 0, null);
		}
	}
	
	/**
	 * Finds the account's app account by the screen name made of the service name, a dot and the
	 * zaid, then lists its members with the contact-admin role, up to limit entries. Returns null
	 * when there is no such app account, and callers treat that the same as an empty list.
	 */
	public static List<AccountMember> getDelegatedAdmins(String zaid, int limit) throws IAMException
	{
		AppAccount appaccount = Util.appAccountVOAPI.getAppAccountByScreenName(AccountsConstants.OrgType.ACCOUNTS.getType(), IAMUtil.getLong(zaid), AccountsConstants.OrgType.ACCOUNTS.getServiceName() + "." + zaid);
		if(appaccount != null)
		{
			long zaaid = appaccount.getZAAID();
			
			return Util.appAccountVOAPI.getMembers(AccountsConstants.OrgType.ACCOUNTS.getType(), zaaid, 1, com.zoho.iam2.rest.ProtoUtil.getZarid(AccountsConstants.OrgType.ACCOUNTS.getServiceName(), AccountsConstants.OrgCustomRole.CONTACT_ADMIN.getVal()), 1, limit);
		}
		return null;
	}
}
