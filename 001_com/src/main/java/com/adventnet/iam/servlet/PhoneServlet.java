/*
 * Handles POSTs that manage a signed-in user's two-factor phone numbers, choosing one action by
 * which path follows the context path: /p/update, /p/setup, /p/verify, /p/prefverify, /p/delete,
 * /p/resend, /p/primary, /p/genbackup, /p/setastfano or /p/addasbackupno. Each action reads
 * request parameters, checks them against the user's stored mobiles, password or TFA preference,
 * calls the persistence helpers and writes a short status token or JSON as the body. The setup
 * actions write TFA audit records when they start and when they fail. IAMException, JSONException
 * and ResourceException from any action are caught at the end, logged and in two IAMException
 * cases turned into a token.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.TFAAuditUpdater;
import com.adventnet.iam.internal.TFAServlet;
import com.adventnet.iam.internal.TFAUserDetails;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only fields are the serial id and the static logger, and all per-request data lives in
 * locals, so one instance can serve concurrent requests.
 */
public class PhoneServlet extends HttpServlet
{
	private static final long serialVersionUID = 207315868562930258L;
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger
				.getLogger(PhoneServlet.class.getName());
	/**
	 * Read-only mode is checked before any path, and the /p/genbackup precondition runs ahead of
	 * the main if/else chain. The first matching prefix then wins. Some failures write nothing to
	 * the body, so an empty response is a valid outcome.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
		String uri = request.getRequestURI();
		String cPath = request.getContextPath();
		User user = IAMUtil.getCurrentUser();
		String serviceName = "AaaServer";
		String serviceURL = null;
		boolean isUnAuthenticatedPage = false;
		// A temporary auth token on the thread marks a request from the pending TFA login page. In
		// that case the service name and URL come from the current TFA details instead of the
		// default "AaaServer" and null, and missing details stop the request with "error".
		if (Util.getTempAuthTokenFromThreadLocal() != null)
		{
			try
			{
				isUnAuthenticatedPage = true;
				TFAUserDetails userDetails = TFAServlet.getCurrentTFAUserDetails();
				if (userDetails == null)
				{
					response.getWriter().print("error");
					return;
				}
				serviceName = userDetails.getServiceName();
				serviceURL = userDetails.getServiceUrl();
			}

			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				response.getWriter().print("error");
				return;
			}
		}
		long zuid = user.getZUID();
		// Every audit call below passes this flag, which is derived from the user's org and the
		// service URL chosen above.
		boolean secureOnly = IAMUtil.isSecure(user.getZOID(), serviceURL);
		try
		{
			if (Util.isReadOnlyMode())
			{
			    response.getWriter().print("ro_update_not_allowed");
			    return;
			}
			// This only checks that TFA is enabled; the codes are generated later in the
			// /p/genbackup branch of the chain. If the preference lookup throws, the request ends
			// with an empty body after the warning.
			if (uri.startsWith(cPath + "/p/genbackup"))
			{
				try
				{
					UserPreference userpref = Util.USERAPI.getUserPreference(zuid);
					if(userpref==null ||!userpref.isTFAEnabled())
					{
						response.getWriter().println("error");
						return;
					}
				}
				catch (IAMException e)
				{
					LOGGER.log(Level.WARNING, "Error: TFA Not Enabled for the ZUID {0} for generating backup code", zuid);
					return;
				}
			}
			if (uri.startsWith(cPath + "/p/update") || uri.startsWith(cPath + "/p/setup"))
			{
				// Only /p/update requires a confirmed account; /p/setup skips this check.
				if (uri.startsWith(cPath + "/p/update") && !user.isConfirmed())
				{// if user is unconfirmed we don't let him add phone.
					response.getWriter().print("err_tfa_confirm_account");
					return;
				}
				String newPhoneNo = request.getParameter("mobile");
				String countryCode = request.getParameter("countrycode");
				// The status starts as ADDPHONE and becomes EDITPHONE when TFA is already on,
				// unless the user is an org user coming from the unauthenticated page. Example: an
				// org user with TFA on, posting from the login page, is audited as ADDPHONE.
				TFAAuditUpdater.TFAAuditStatus tfaStatus = TFAAuditUpdater.TFAAuditStatus.ADDPHONE;
				if (Util.isTFAEnabled(user))
				{
					if (!user.isOrgUser()) {
						tfaStatus = TFAAuditUpdater.TFAAuditStatus.EDITPHONE;
					}
					else if (!isUnAuthenticatedPage)
					{
						tfaStatus = TFAAuditUpdater.TFAAuditStatus.EDITPHONE;
					}
				}
				ArrayList<AccountsProto.Account.User.UserMobile> unVerifiedMobileNo = new ArrayList<>();
				ArrayList<AccountsProto.Account.User.UserMobile> verifiedMobileNo = new ArrayList<>();
				AccountsProto.Account.User.UserMobile usermobile = null;
				CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue()
						,tfaStatus.getValue(),null,secureOnly);
				try
				{
					if (!PhoneUtil.isValidNumber(newPhoneNo, countryCode)) {
						CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.INVALID_MOBILE.getValue(), secureOnly);
						response.getWriter().print("invalid_mobile");
						return;
					}
					// One pass splits the stored mobiles into verified and unverified and picks
					// the entry whose number equals the posted one. The match compares only the
					// number text, not the country code.
					AccountsProto.Account.User.UserMobile userMoblieList[]=RestProtoUtil.GETS(Accounts.getUserMobileURI(user.getZaid(), user.getZUID()));
					if(userMoblieList!=null)
					{
						for (AccountsProto.Account.User.UserMobile um : userMoblieList)
						{
							if(um.getIsVerified())
							{
								verifiedMobileNo.add(um);
							}
							else
							{
								unVerifiedMobileNo.add(um);
							}
							if(um.getMobile().equals(newPhoneNo))
							{
								usermobile=um;
							}
						}

					}
					if(usermobile!=null&&usermobile.getIsVerified())
					{
						CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.MOB_ALREADY_EXIST.getValue(), secureOnly);
						response.getWriter().print("EXIST");
						return;
					}
					// The count is used only in the next check. A posted number already stored in
					// recovery mode is refused when the user has at most one verified mobile and
					// no blocked-domain recovery options. Example: one verified recovery mobile
					// and a count of 0 gives "mobile_configured_for_recovery".
					int mailCount = Password.getBlockedDomainReoveryOptions(user).size();
					if((usermobile!=null)&&(usermobile.getMode()==AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())&&(verifiedMobileNo.size()<=1)&&(mailCount<1))
					{
						response.getWriter().print("mobile_configured_for_recovery");
						return;
					}
					// The limit comes from configuration and defaults to "3". With three
					// unverified entries already stored, any further add is blocked and audited as
					// EXCEEDED_ADD_THRESHOLD.
					if(unVerifiedMobileNo!=null&&(unVerifiedMobileNo.size()>= IAMUtil.getInt(AccountsConfiguration.getConfiguration("phone.block.unverified.addphone.count", "3"))))
					{
						response.getWriter().print("err_phone_unverified_block");
						CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.EXCEEDED_ADD_THRESHOLD.getValue(), secureOnly);
						return;
					}
					// The global link count is checked only for a number not yet stored, or for an
					// unverified one posted with a different country code. The number is first
					// joined with its ISD code so the lookup uses the stored form.
					if(usermobile==null||(!usermobile.getIsVerified()&&!usermobile.getCountryCode().equals(countryCode)))
					{
						String isdCode = SMSUtil.getISDCode(countryCode)+"";
						String formattedMobile = UserPhone.formatToIAMMobile(isdCode, newPhoneNo);
						SystemResourceProto.MobileCount mc =SystemResource.getMobileCountURI(formattedMobile).GET();
						if(mc!=null && mc.getCount()>=IAMUtil.getInt((String)AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue()))
						{
							response.getWriter().print("err_phone_max_linked_block");
							return;
						}
					}
				}
				catch (Exception ex)
				{
					// Any exception from validation or from the lookups above is reported to the
					// client as "invalid_mobile" and audited the same way as a failed number
					// check.
					LOGGER.log(Level.WARNING, null, ex);
					response.getWriter().print("invalid_mobile");
					CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.INVALID_MOBILE.getValue(), secureOnly);
					return;
				}
				// SMS is the default. When voice calls are enabled, the client picks the type
				// through the integer "verifytype" parameter, and a call type switches the use
				// case to tfa_setup_call.
				int verifyType = SMS.SMSType.verification_sms.getIntegerValue();
				if (Util.isTFAVoiceCallEnabled())
				{
					verifyType = Integer.parseInt(request.getParameter("verifytype"));
				}

				AccountsInternalConst.MobileSMSUseCase usecase = AccountsInternalConst.MobileSMSUseCase.tfa_setup;

				if (verifyType == SMS.SMSType.verification_call.getIntegerValue())
					usecase = AccountsInternalConst.MobileSMSUseCase.tfa_setup_call;


				try
				{
					String phoneNo = Util.getPhoneNumberWithDailingCode(newPhoneNo, countryCode);
					// The spam check signals a block by throwing IAMException. Its error code is
					// turned into a localized message and sent as JSON of the form {"message":
					// ...}.
					SMSQueue.checkSpamStatus(phoneNo, String.valueOf(zuid), user.getZaid(), usecase, countryCode, request.getRemoteAddr());
				}
				catch (IAMException e)
				{
					CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), null, TFAAuditUpdater.TFAAuditError.SPAM_MOBILE.getValue(), secureOnly);
					response.getWriter().print(new JSONObject().put("message",SMSUtil.getErrorMessage(request, e.getErrorCodeObj().getErrorCode())).toString());
					return;
				}

				// The number is stored in TFA mode. If the update returns false, nothing is
				// written to the body.
				if (CSPersistenceAPIImpl.updateUserMobile(user, countryCode, newPhoneNo, verifyType, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue(),usecase))
				{
					response.getWriter().print("success");
					// The cached user is cleared after each change so later requests read the new
					// phone state; every later success branch does the same.
					TicketManager.clearCurrentUserCache();
				}
			}
			else if (uri.startsWith(cPath + "/p/verify"))
			{
				// The password must match before the code is checked. A valid code then marks the
				// mobile as a TFA number.
				String password = request.getParameter("password");
				if (!CSPersistenceAPIImpl.verifyPassword(user, password))
				{
					response.getWriter().print("invalid_password");
					return;
				}
				String newPhoneNo = request.getParameter("mobile");
				String code = request.getParameter("code");
				if (CSPersistenceAPIImpl.verifyUserMobile(user, code, newPhoneNo))
				{
					RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), newPhoneNo), AccountsProto.Account.User.UserMobile
							.newBuilder().setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()).build());
					response.getWriter().print("success");
					TicketManager.clearCurrentUserCache();
				}
				else
				{
					response.getWriter().print("invalid_code");
				}
			}
			else if (uri.startsWith(cPath + "/p/prefverify"))
			{
				String newPhoneNo = request.getParameter("mobile");
				String code = request.getParameter("code");
				// Unlike /p/verify, no password is asked here. VERIFYPHONE is audited before the
				// check, and a wrong code adds an INVALID_CODE audit.
				CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName,
						TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(),TFAAuditUpdater.TFAAuditStatus.VERIFYPHONE.getValue()
						,null,secureOnly);
				if (CSPersistenceAPIImpl.verifyUserMobileForTFA(user, code, newPhoneNo))
				{
					response.getWriter().print("success");
					TicketManager.clearCurrentUserCache();
				}
				else
				{
					response.getWriter().print("invalid_code");
					CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName,
							TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(),null
							,TFAAuditUpdater.TFAAuditError.INVALID_CODE.getValue(),secureOnly);
				}
			}
			else if (uri.startsWith(cPath + "/p/delete"))
			{
				String password = request.getParameter("password");
				if (!CSPersistenceAPIImpl.verifyPassword(user, password))
				{
					response.getWriter().print("invalid_password");
					return;
				}
				String mobile = request.getParameter("mobile");
				// An invalid mobile parameter or an unknown number ends the request with an empty
				// body.
				if (Util.isValid(mobile))
				{
					Accounts.UserMobileURI umURI = Accounts.getUserMobileURI(user.getZaid(), zuid , mobile);
					AccountsProto.Account.User.UserMobile um = RestProtoUtil.GET(umURI);
					if(um!=null)
					{
							// Removing the primary TFA number while SMS-based TFA is active first
							// turns TFA off. Org admins get preference status 2 and others 0; the
							// user is then notified and their TFA credentials are cleared.
							if(((um.getMode())== (AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())) && um.getIsPrimary())
							{
								UserPreference userPreference = Util.USERAPI.getUserPreference(zuid);
								if (userPreference != null && userPreference.isTFAEnabled() && userPreference.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS)
								{
									// A user not allowed to disable TFA gets "update_not_allowed",
									// and the number is left unchanged.
									if(!Util.isUserAllowedToDisableTFA(user)) {
										response.getWriter().print("update_not_allowed");
										return;
									}
									int tfastatus=0;
									if(user.isOrgAdmin()) {
										tfastatus=2;
									}
									CSPersistenceAPIImpl.changeTFAPreference(zuid, tfastatus, AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS);
									Util.sendTFAStatusNotificationMail(request, user, false);
									Util.clearTFACredentials(user);
								}

							}

						UserEmail ue=user.getMobileScreenName();
						// When the user has no mobile screen name, the empty string is used for
						// the comparison below.
						String mScreenName=ue!=null?new UserPhone(ue.getEmailId()).getPhoneNumber():"";
						// A number that is also the user's mobile screen name is kept and switched
						// to recovery mode instead of being deleted.
						if(mScreenName!=null&&mScreenName.equals(mobile)&&um!=null)//check recovery
						{
							RestProtoUtil.PUT(umURI, AccountsProto.Account.User.UserMobile.newBuilder().setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build());
							response.getWriter().print("success");
							return;
						}
						// If the delete returns false, no body is written.
						if(CSPersistenceAPIImpl.deleteUserMobile(user, mobile))
						{

							TicketManager.clearCurrentUserCache();
							response.getWriter().print("success");
							return;
						}
					}
				}
			}
			else if (uri.startsWith(cPath + "/p/resend"))
			{
				String phoneNo = request.getParameter("mobile");

				// Resending uses the tfa_setup_resend use case. A failure writes no body, but is
				// audited as RESEND_FAILED.
				if(CSPersistenceAPIImpl.resendUserMobileVerification(user, phoneNo,AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend))
				{
					CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName,
							TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(),TFAAuditUpdater.TFAAuditStatus.RESENDSMS.getValue()
							,null,secureOnly);
					response.getWriter().print("success");
					return;
				}
				CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName,
						TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(),TFAAuditUpdater.TFAAuditStatus.RESENDSMS.getValue()
						,TFAAuditUpdater.TFAAuditError.RESEND_FAILED.getValue(),secureOnly);
				return;
			}
			else if (uri.startsWith(cPath + "/p/primary"))
			{
				String password = request.getParameter("password");
				if (!CSPersistenceAPIImpl.verifyPassword(user, password))
				{
					response.getWriter().print("invalid_password");
					return;
				}
				String phoneNo = request.getParameter("mobile");
				// Only a stored and verified number can become primary. Any other case returns an
				// empty body.
				UserPhone up = CSPersistenceAPIImpl.getUserPhone(user.getZUID(), phoneNo);
				if (up != null && up.isVerified())
				{
					if (CSPersistenceAPIImpl.changePrimaryUserMobile(user, phoneNo))
					{
						response.getWriter().print("success");
						TicketManager.clearCurrentUserCache();
					}
				}
			}

			else if (uri.startsWith(cPath + "/p/genbackup"))
			{
				// Codes are generated first and then read back, so the response carries exactly
				// what was stored.
				boolean goodstatus = CSPersistenceAPIImpl.generateRecoveryCodes(user.getZUID());
				if (goodstatus)
				{
					Map recoveryCodes = CSPersistenceAPIImpl.getRecoveryCodes(zuid);
					if(recoveryCodes!=null)
					{
						String codes=(String)recoveryCodes.get("RECOVERY_CODES");
						// CREATED_TIME, the codes' time as text, must be present.
						Long time=Long.valueOf((String)recoveryCodes.get("CREATED_TIME"));
						// The stored time is a millisecond count as text, and it is shown in the
						// date format chosen from the request and the user. The JSON holds result,
						// recoveryCode and createdtime.
						DateFormat df = Util.getDateFormat(request, user);
						String createdTime = df.format(new Date(time));
						JSONObject jSONrecoveryCode = new JSONObject();
						jSONrecoveryCode.put("result", "success");
						jSONrecoveryCode.put("recoveryCode", codes);
						jSONrecoveryCode.put("createdtime",createdTime);
						response.getWriter().print(jSONrecoveryCode);
					}
				}
			}
			else if (uri.startsWith(cPath + "/p/setastfano"))
			{
				String mobileNo = request.getParameter("mobileNo");
				String password = request.getParameter("password");
				// This branch and the next report errors through the shared helper with localized
				// messages, not through the plain tokens used above.
				if(!CSPersistenceAPIImpl.verifyPassword(user, password)) {
					Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.TFA.INVALID.PASSWORD"));
					return;
				}
				if(CSPersistenceAPIImpl.setAsTFANumber(user, mobileNo)) {

					AccountsProto.Account.User.UserDevice  primaryuserDevice = null;
					
					
					// After the number is set as the TFA number, the device marked primary is
					// looked up with an IS_PRIMARY criterion. If one exists, it is updated with
					// setup mode 0 and no longer primary.
					URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZUID());
					deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
					primaryuserDevice = deviceURI.GET();
				
					if(primaryuserDevice!=null){
						AccountsProto.Account.User.UserDevice setUserDeviceDetail = AccountsProto.Account.User.UserDevice.newBuilder()
								.setSetupMode(0).setIsPrimary(false).build();
						Accounts.getUserDeviceURI(user.getZaid(), user.getZUID(), primaryuserDevice.getDeviceToken()).PUT(setUserDeviceDetail);
					}
					
					TicketManager.clearCurrentUserCache();
					Util.setSuccessResponse(response, null, null);
					return;
				}
				Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
				return;
			}		
			else if (uri.startsWith(cPath + "/p/addasbackupno"))
			{
				String mobileNo = request.getParameter("mobileNo");
				String password = request.getParameter("password");
				if(!CSPersistenceAPIImpl.verifyPassword(user, password)) {
					Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.TFA.INVALID.PASSWORD"));
					return;
				}
				
				// Only a verified stored number can be added as a backup. It is saved in TFA mode
				// with the primary flag off, so the existing primary number keeps its role.
				UserPhone backupPhone = CSPersistenceAPIImpl.getUserPhone(user.getZUID(), mobileNo);
				if (backupPhone == null || !backupPhone.isVerified()) {
					Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
					return;
				}
				RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(), user.getZUID(),mobileNo), AccountsProto.Account.User.UserMobile
                        .newBuilder().setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()).setIsPrimary(false).build());
				Util.setSuccessResponse(response, null, null);
				return;
			}
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.WARNING, null, e);
			// A "Duplicate entry" message from the store is reported as "EXIST_IN_ORG" and audited
			// as MOB_EXIST_IN_ORG. Error code U129 becomes "err_phone_max_linked_block"; any other
			// IAMException is only logged.
			if(e.getMessage().contains("Duplicate entry")){
				response.getWriter().print("EXIST_IN_ORG");
				CSPersistenceAPIImpl.updateTFAAudit(request, response, user, serviceName,
						TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(),null,
						TFAAuditUpdater.TFAAuditError.MOB_EXIST_IN_ORG.getValue(),secureOnly);
				return;
			}
			if(e.getErrorCodeObj()==IAMException.IAMErrorCode.U129)
				response.getWriter().print("err_phone_max_linked_block");		
		}

		catch (JSONException e) {
			// These exceptions are only logged, so the client gets whatever was written before the
			// failure, which may be nothing.
			LOGGER.log(Level.WARNING, null, e);
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
    }
}
