/*
 * Static hooks that take a HandlerInfo, carrying a URI, a row, a data object and a column value,
 * and either return the value or row (sometimes changed) or reject the request by throwing
 * IAMException. They validate invitee addresses, record the inviter's zuid, apply reinvite
 * restrictions based on rejection counts and resend counts, bump stored resend counters, strip
 * some args-data keys, and send invitation mail through MailTypeHandler for account invitations,
 * invitation details and service org invitations. Most restriction paths share the same gates: the
 * enable.account.reinvite.restrict and enable.reinvite.throw.error settings (both "true" by
 * default) and the reinvite.restrict and allow.restrict URI attributes. The increase methods write
 * the stored count plus one into the row, and the check methods compare stored counts against the
 * configured limits.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.mail.MailTypeHandler;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationHandler {
	private static final Logger LOGGER = Logger.getLogger(InvitationHandler.class.getName());
	
	/**
	 * Method to check if the given EmailId has valid EmailId format
	 * @param handlerInfo, the HandlerInfo which contains uri,resource & dataobject information.
	 * @return String
	 * @throws ResourceException, DataAccessException- will be thrown in case of invalid email format
	 */
	public static String validateInviteEmailId(HandlerInfo handlerInfo) throws ResourceException, DataAccessException {
		// The checked value is the column value, trimmed. A null value is not trimmed and goes to
		// the IAMUtil format checks as it is.
		URI uri = handlerInfo.getURI();
		String emailid = (String) handlerInfo.getColumnValue();
		if (emailid != null) 
			emailid = emailid.trim();
		
		// The format check is skipped whenever the X-Org-Merge URI attribute is the string "true".
		// Otherwise the value must pass either the email check or the mobile check, and a value
		// that fails both raises U104.
		if (!"true".equals(uri.getAttribute("X-Org-Merge")) && !IAMUtil.isValidEmailId(emailid) && !IAMUtil.isValidIAMMobileFormat(emailid)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		// For any resource type other than serviceorginvitation (compared ignoring case), the
		// account in the data object is consulted. A CLIENT account returns here, so it skips both
		// the duplicate check and the multi-DC check below.
		if(!uri.getResourceType().equalsIgnoreCase("serviceorginvitation")) {
        		
        		AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
    			if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(adO.getIAMAccount().getAccountType())) {
    				return emailid;
    			}
    			
    			// An existing user email record for this value under the account's zaid means the
    			// invitee already belongs to the account, so O126 is raised.
    			if (Accounts.getUserEmailURI(adO.getIAMAccount().getZaid(), "_@DOUBLE_SLASH@", emailid).GET() != null) {
    				throw new IAMException(IAMException.IAMErrorCode.O126);
    			}
        	
        }
        try {
            // Runs only when multidc.invite.enabled is true (default false). For an address the
            // user API does not know, GeoDCHandler is asked for a location, and a non-null result
            // raises Z112 with a JSON message holding that location.
            if ((Boolean) AccountsConfiguration.getConfigurationTyped("multidc.invite.enabled", false)) {
                if (!IAMProxy._getIAMInstance().getUserAPI().isEmailExist(emailid)) {
                    SystemResourceProto.DCLocation loc = GeoDCHandler.getUserLocation(emailid);
                    if (loc != null) {
                        JSONObject json = new JSONObject();
                        json.put("location", loc.getLocation());
                        throw new IAMException(IAMException.IAMErrorCode.Z112).setLocalizedMessage(json.toString());
                    }

                }
            }

        } catch (JSONException e) {
            // Only a JSONException from building the location message is caught. It is logged and
            // the email is still returned, while IAMExceptions such as Z112 pass through.
            LOGGER.log(Level.WARNING, "Exception during cross dc invitation validation", e);

        }
		return emailid;
	}
	
	/**
	 * Method to check and insert current user-zuid as invited by in invitation details
	 * @param handlerInfo, the HandlerInfo which contains uri,resource & dataobject information.
	 * @return Row
	 * @throws Exception
	 */
	public static Row checkAndAddCurrentUserZuid(HandlerInfo handlerInfo) throws Exception {
		// INVITED_BY is set only when the request has an auth header with both zaid and zuid.
		// Otherwise the row comes back unchanged.
		Row row = handlerInfo.getRow();
		if (handlerInfo.getURI() != null) {
			AuthHeader header = handlerInfo.getURI().getAuthHeader();
			if (header != null) {
				if (header.getZaid() != null && header.getZuid() != null) {
					row.set(Accounts.RESOURCE.INVITATION.INVITED_BY.column(), header.getZuid());
				}
			}
		}
		return row;
	}
	
	/**
	 * Handles an invitation row. For non-CLIENT accounts it first applies the account-level
	 * reinvite restriction to the stored invitation. Then, for incoming status 0 or 3, it rejects
	 * invitees who are already users and sends the account invitation mail. A row with no URI is
	 * returned untouched.
	 */
	public static Row checkInvitationStatusAndResend(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(row);
			int status = accountInv.getInviteStatus();
			AccountsDataObject adObj = (AccountsDataObject) handlerInfo.getDataObject();
			if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(adObj.getIAMAccount().getAccountType())) {
				return row;
			}
			// Addresses the stored invitation for this email together with its details
			// sub-resource, so the GET returns the details list that the reject count below uses.
			Accounts.InvitationURI invUri = (Accounts.InvitationURI) Accounts.getInvitationURI(adObj.getIAMAccount().getZaid(), accountInv.getEmailId()).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table());
			AccountsProto.Account.Invitation inv = invUri.GET();
			// The restriction applies only when the incoming status is neither 2 nor 1, mail is
			// enabled for the request, a stored invitation exists, the restrict setting is "true"
			// and no reinvite.restrict attribute is present.
			boolean isValidToRestrict = (status != 2 && status != 1) && MailUtil.isMailEnabled(handlerInfo.getURI());
			if (inv != null && "true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && handlerInfo.getURI().getAttribute("reinvite.restrict") == null && isValidToRestrict) {
				// A stored status of 2 raises OP110. If enable.reinvite.throw.error is anything
				// but "true", only the warning is logged and processing goes on.
				if (inv.getInviteStatus() == 2) {
					LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
					if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
						throw new IAMException(IAMException.IAMErrorCode.OP110);
					}
				}
				// The stored resend count is compared with ACCOUNT_REINVITE_MAX_LIMIT. For
				// example, with a limit of 5, a stored count of 5 or more raises OP111, while a
				// count of 4 passes.
				if (inv.getResendLimit() >= AccountsConfiguration.ACCOUNT_REINVITE_MAX_LIMIT.toIntValue()) {
					LOGGER.log(Level.WARNING, "Resend count limit reached for the invitation");
					if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
						throw new IAMException(IAMException.IAMErrorCode.OP111);
					}
				}
				List<AccountsProto.Account.Invitation.InvitationDetails> invDetLIst = inv.getInvitationDetailsList();
				// Counts the details whose reject status is 2. A null list counts as zero.
				int rejectStatusCount = 0;
				if (invDetLIst != null) {
					for (AccountsProto.Account.Invitation.InvitationDetails invdet : invDetLIst) {
						if (invdet.getRejectStatus() == 2) {
							rejectStatusCount++;
						}
					}
				}
				// With three or more rejected details, the stored invitation is marked status 2
				// before the error is thrown. That PUT persists even though OP110 follows, so
				// later calls stop at the stored-status check instead.
				if (rejectStatusCount >= 3) {
					invUri.PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(2).build());
					LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
					if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
						throw new IAMException(IAMException.IAMErrorCode.OP110);
					}
				}
			}
			// Status 0: the duplicate-member check comes before mail, so no invitation is sent to
			// an existing member.
			if (status == 0) {
				String emailid = accountInv.getEmailId();
				AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
				if (Accounts.getUserEmailURI(adO.getIAMAccount().getZaid(), "_@DOUBLE_SLASH@", emailid).GET() != null) {
					throw new IAMException(IAMException.IAMErrorCode.O126);
				}
				MailTypeHandler.sendAccountInvitation(handlerInfo);
			}
			if (status == 3) {
				// the email id is taken from the invitation's args data
				String argsData = accountInv.getArgsData();
				JSONObject json = new JSONObject(argsData);
				String emailid = json.optString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
				AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
				if (Accounts.getUserEmailURI(adO.getIAMAccount().getZaid(), "_@DOUBLE_SLASH@", emailid).GET() != null) {
					throw new IAMException(IAMException.IAMErrorCode.O126);
				}
				MailTypeHandler.sendAccountInvitation(handlerInfo);
			}

		}

		return row;
	}
	
	/**
	 * Method which will check if the invitation detail freshly created or not.
	 * If this given invitation detail (appname + role) resend the email.
	 * Also, prevents the multiple reinviation by restricting the resend limit (for specific appname)
	 * @param handlerInfo, the HandlerInfo which contains uri,resource & dataobject information.
	 * @return Row
	 * @throws Exception
	 */
	public static Row checkInvitationDetailsAndResend(HandlerInfo handlerInfo) throws Exception {
		// Resends mail for a details row (app and role) when its status is 1, after the
		// account-level and per-detail restrictions.
		Row row = handlerInfo.getRow();
		AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount();
		// CLIENT accounts skip every check and never get mail from this method.
		if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(iamAccount.getAccountType())) {
			return row;
		}
		// When skip.resend.limit.check is "true", everything is bypassed, including the
		// duplicate-member check and the mail.
		if (handlerInfo.getURI() != null && "true".equals(handlerInfo.getURI().getAttribute("skip.resend.limit.check"))) {
			return row;
		}
		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMAccountInvitationDetails accountInvDet = new AccountsDataObject.IAMAccountInvitationDetails(row);
			int status = accountInvDet.getStatus();
			
			// Without allow.restrict, restriction needs both no reinvite.restrict attribute and
			// mail enabled. With allow.restrict present, the mail-enabled requirement is dropped.
			boolean isValidToRestrict = false;
			if(handlerInfo.getURI().getAttribute("allow.restrict")==null) {
				isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null && MailUtil.isMailEnabled(handlerInfo.getURI());
			}else {
				isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null; 
			}
			if (status == 1) {
				// The parent invitation row is looked up in the data object from the details row
				// and supplies the invitee email.
				Row accInvRow = adO.getRow(Accounts.RESOURCE.INVITATION.sqlname(), row);
				AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(accInvRow);
				String emailid = accountInv.getEmailId();
				if ("true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && isValidToRestrict) {
					Accounts.InvitationURI invURI = (Accounts.InvitationURI) Accounts.getInvitationURI(iamAccount.getZaid(), emailid).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table());
					// Account-level checks run first. They may throw OP110 or OP111 and may
					// persist status 2 on the invitation before the per-detail checks.
					checkInvitationRestriction(invURI);
					AccountsProto.Account.Invitation.InvitationDetails invDet = Accounts.getInvitationDetailsURI(iamAccount.getZaid(), emailid, accountInvDet.getAppaccountInvitationId()).GET();
					int resendLimit = invDet.getResendLimit();
					// Per-detail resends use ACCOUNT_REINVITATION_LIMIT, which is a separate
					// setting from the account-level ACCOUNT_REINVITE_MAX_LIMIT.
					if (resendLimit >= AccountsConfiguration.ACCOUNT_REINVITATION_LIMIT.toIntValue()) {
						LOGGER.log(Level.WARNING, "Resend count limit reached for the appaccount invitation id " + accountInvDet.getAppaccountInvitationId());
						if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
							throw new IAMException(IAMException.IAMErrorCode.OP111);
						}
					}
					// A stored reject status of 2 on this detail raises OP110, subject to the same
					// throw-error setting.
					int rejectcStatus = invDet.getRejectStatus();
					if (rejectcStatus == 2) {
						LOGGER.log(Level.WARNING, "The user already rejected invitation for the appaccount invitation id " + accountInvDet.getAppaccountInvitationId());
						if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
							throw new IAMException(IAMException.IAMErrorCode.OP110);
						}
					}
				}
    				// The duplicate-member check runs whether or not the restriction was applied.
    				if (Accounts.getUserEmailURI(iamAccount.getZaid(), "_@DOUBLE_SLASH@", emailid).GET() != null) {
    					throw new IAMException(IAMException.IAMErrorCode.O126);
    				}
				// Mail is sent unless the incoming row's reject status is 2. The stored detail's
				// status is not consulted here.
				if (accountInvDet.getRejectStatus().intValue() != 2) {
					MailTypeHandler.sendAccountInvitationDetails(handlerInfo, iamAccount, accountInv, accountInvDet);
				}
			}
		}
		return row;
	}
	
	/**
	 * Bumps the per-detail resend counter under the same CLIENT, status 1 and restriction gates as
	 * checkInvitationDetailsAndResend.
	 */
	public static Row increaseInvdetResendLimit(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount();
		if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(iamAccount.getAccountType())) {
			return row;
		}
		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMAccountInvitationDetails accountInvDet = new AccountsDataObject.IAMAccountInvitationDetails(row);
			int status = accountInvDet.getStatus();
			if(status == 1) {
				boolean isValidToRestrict = false;
				if(handlerInfo.getURI().getAttribute("allow.restrict")==null) {
					isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null && MailUtil.isMailEnabled(handlerInfo.getURI());
				}else {
					isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null; 
				}
				if ("true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && isValidToRestrict) {
					// The new value comes from the stored detail's resend count, not the incoming
					// row's. For example, stored 2 becomes 3 in the row whatever the row held
					// before.
					Row accInvRow = adO.getRow(Accounts.RESOURCE.INVITATION.sqlname(), row);
					AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(accInvRow);
					String emailid = accountInv.getEmailId();
					AccountsProto.Account.Invitation.InvitationDetails invDet = Accounts.getInvitationDetailsURI(iamAccount.getZaid(), emailid, accountInvDet.getAppaccountInvitationId()).GET();
					int resendLimit = invDet.getResendLimit();
					row.set(Accounts.RESOURCE.INVITATIONDETAILS.RESEND_LIMIT.column(), resendLimit + 1);
				}
			}
		}
		return row;
	}
	
	/**
	 * To remove unwanted params like TEMPLATE_PARAMS, message from incoming argsdata
	 */
	public static Object removeUnwantedArgsData(HandlerInfo handlerInfo) throws Exception {
		// Only strings accepted by IAMUtil.isValid are parsed. Any other value is returned
		// unchanged.
		Object columnValue = handlerInfo.getColumnValue();
		if (columnValue instanceof String && IAMUtil.isValid((String) columnValue)) {
			JSONObject argsDataJSON = new JSONObject((String) columnValue);
			// The raw input is kept as a URI attribute before any edit, and the log message below
			// reads it back from there.
			handlerInfo.getURI().addAttribute("invitation_argsdata_original_value", columnValue);
			int oldLength = argsDataJSON.length();
			if (argsDataJSON.has("message")) {
				argsDataJSON.remove("message");
			}
			if (argsDataJSON.has("TEMPLATE_PARAMS")) {
				argsDataJSON.remove("TEMPLATE_PARAMS");
			}
			// The JSON is serialized again even when no key was removed, so its text form can
			// differ from the input.
			columnValue = argsDataJSON.toString();
			// Key counts before and after decide whether anything was removed. For example, input
			// with message plus two other keys goes from 3 to 2 and is logged.
			if (argsDataJSON.length() != oldLength) {
				LOGGER.log(Level.INFO,"Unwanted ArgsData has been removed. Original : {0}, Cleared : {1}",
						new Object[] { handlerInfo.getURI().getAttribute("invitation_argsdata_original_value"), columnValue });
			}
		}
		return columnValue;
	}
	
	public static Row validateAppNameandRole(HandlerInfo handlerInfo) throws Exception {
		// The app name must be non-null and resolve to a service, or AA100 is raised. The role
		// must resolve through ProtoUtil.getZarid, or AA105 is raised. The row is not changed and
		// the resolved id is discarded.
		Row row = handlerInfo.getRow();
		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMAccountInvitationDetails accountInv = new AccountsDataObject.IAMAccountInvitationDetails(row);
			String appName = accountInv.getAppName();
			if (appName == null || IAMProxy._getIAMInstance().getServiceAPI().getService(appName) == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA100);
			}
			String roleName = ProtoUtil.getZarid(appName, accountInv.getRoleName(), false);
			if (roleName == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}
		}
		return row;
	}
	
	public static Row checkCurrentUserIsConfirmed(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		// Rejects an unconfirmed current user only when mail is enabled. With no current user the
		// row passes. With disable.confirmed.usercheck set to "true", the case is only logged.
		User currentUser = IAMUtil.getCurrentUser(); 
		if ((MailUtil.isMailEnabled(handlerInfo.getURI())) && currentUser != null && !currentUser.isConfirmed()) {
			if (!"true".equals(AccountsConfiguration.getConfiguration("disable.confirmed.usercheck", "false"))) {
				throw new IAMException(IAMException.IAMErrorCode.U121);
			} else {
				LOGGER.log(Level.INFO,"Unconfirmed User tries to send mail" + currentUser.getZUID());
			}
		}
		return row;
	}

	public static Row increaseResendLimit(HandlerInfo handlerInfo) throws Exception {
		// Same gate as the restriction in checkInvitationStatusAndResend, except that no stored
		// invitation is required. The incoming row's own count is incremented, for example 0
		// becomes 1. Rows with status 1 or 2 are never incremented.
		Row row = handlerInfo.getRow();
		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(row);
			int status = accountInv.getInviteStatus();
			boolean isValidToRestrict = (status != 2 && status != 1) && MailUtil.isMailEnabled(handlerInfo.getURI()); 
			if ("true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && handlerInfo.getURI().getAttribute("reinvite.restrict") == null && isValidToRestrict) {
				int resendLimit = accountInv.getResendLimit();
				row.set(Accounts.RESOURCE.INVITATION.RESEND_LIMIT.column(), resendLimit + 1);
			}
		}
		return row;
	}
	
	/**
	 * Applies the account-level checks to the invitation that invUri addresses, with no gating of
	 * its own. The invitation is read without a null check, so it is expected to exist.
	 */
	public static void checkInvitationRestriction(Accounts.InvitationURI invUri) throws Exception {
		AccountsProto.Account.Invitation inv = invUri.GET();
		if (inv.getInviteStatus() == 2) {
			LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
			if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
				throw new IAMException(IAMException.IAMErrorCode.OP110);
			}
		}
		// Same limit as the inline check in checkInvitationStatusAndResend, so both paths agree on
		// when OP111 applies.
		if (inv.getResendLimit() >= AccountsConfiguration.ACCOUNT_REINVITE_MAX_LIMIT.toIntValue()) {
			LOGGER.log(Level.WARNING, "Resend count limit reached for the invitation");
			if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
				throw new IAMException(IAMException.IAMErrorCode.OP111);
			}
		}
		List<AccountsProto.Account.Invitation.InvitationDetails> invDetLIst = inv.getInvitationDetailsList();
		int rejectStatusCount = 0;
		if (invDetLIst != null) {
			for (AccountsProto.Account.Invitation.InvitationDetails invdet : invDetLIst) {
				if (invdet.getRejectStatus() == 2) {
					rejectStatusCount++;
				}
			}
		}
		// The status 2 PUT happens before the throw and persists even when OP110 is raised.
		if (rejectStatusCount >= 3) {
			invUri.PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(2).build());
			LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
			if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
				throw new IAMException(IAMException.IAMErrorCode.OP110);
			}
		}
	}
	
	public static Row increaseSorgInvResendLimit(HandlerInfo handlerInfo) throws Exception {
		// Service org version of the resend bump, with the same allow.restrict gating. It has no
		// status condition and increments the incoming row's count.
		Row row = handlerInfo.getRow();
		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMServiceOrgInvitation invDet = new AccountsDataObject.IAMServiceOrgInvitation(row);
			boolean isValidToRestrict = false;
			if(handlerInfo.getURI().getAttribute("allow.restrict")==null) {
				isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null && MailUtil.isMailEnabled(handlerInfo.getURI());
			}else {
				isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null; 
			}
			if ("true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && isValidToRestrict) {
				int resendLimit = invDet.getResendLimit();
				row.set(AccountsInternal.RESOURCE.SERVICEORGINVITATION.RESEND_LIMIT.column(), resendLimit + 1);
			}
		}
		return row;
	}
	
	public static Row checkAndAddCurrentUserZuidForSorg(HandlerInfo handlerInfo) throws Exception {
		// Service org version of inviter stamping, under the same auth-header conditions.
		Row row = handlerInfo.getRow();
		if (handlerInfo.getURI() != null) {
			AuthHeader header = handlerInfo.getURI().getAuthHeader();
			if (header != null) {
				if (header.getZaid() != null && header.getZuid() != null) {
					row.set(AccountsInternal.RESOURCE.SERVICEORGINVITATION.INVITED_BY.column(), header.getZuid());
				}
			}
		}
		return row;
	}
	
	public static Row checkInvitationStatusAndResendForSorg(HandlerInfo handlerInfo) throws Exception {
		// Walks from the invitation row to its sub-service, service org and org type rows in the
		// data object to build the URI of the stored service org invitation.
		Row row = handlerInfo.getRow();
		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMServiceOrgInvitation accountInv = new AccountsDataObject.IAMServiceOrgInvitation(row);
			int status = accountInv.getStatus();
			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			AccountsDataObject.IAMServiceOrgSubService serviceOrgsubS = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row));
			AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgsubS.getRow()));
			AccountsDataObject.IAMServiceOrgType serviceOrgType = new AccountsDataObject.IAMServiceOrgType(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), serviceOrg.getRow()));
			AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(serviceOrgType.getOrgType(), serviceOrg.getZsoid(), serviceOrgsubS.getSubOrgType(),accountInv.getEmailId());

			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = invUri.GET();
			// Gated like checkInvitationStatusAndResend, but a stored invitation is required only
			// for the restriction checks, and this method sends no mail.
			boolean isValidToRestrict = (status != 2 && status != 1) && MailUtil.isMailEnabled(handlerInfo.getURI());
			if (existingInvite != null && "true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && handlerInfo.getURI().getAttribute("reinvite.restrict") == null && isValidToRestrict) {
				// OP110 needs a stored status of 2 and the incoming row's rejected count equal to
				// SORG_INVITATION_REJECT_LIMIT. For example, with a limit of 3, a count of 3
				// raises and a count of 4 does not.
				if (existingInvite.getStatus() == 2 && accountInv.getRejectedCount() == AccountsConfiguration.SORG_INVITATION_REJECT_LIMIT.toIntValue()) {
					LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
					if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
						throw new IAMException(IAMException.IAMErrorCode.OP110);
					}
				}
				if (existingInvite.getResendLimit() >= AccountsConfiguration.ACCOUNT_REINVITE_MAX_LIMIT.toIntValue()) {
					LOGGER.log(Level.WARNING, "Resend count limit reached for the invitation");
					if ("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true"))) {
						throw new IAMException(IAMException.IAMErrorCode.OP111);
					}
				}
			}
			// For status 0, an existing user who is already a member with a user type other than 7
			// causes O126. When the incoming invitation's user type is 7 instead, the case is only
			// logged and the row passes.
			if (status == 0) {
				String emailid = accountInv.getEmailId();
				User u = Util.USERAPI.getUser(emailid);
				if (u != null) {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member = AccountsInternal.getServiceOrgMemberURI(serviceOrgType.getOrgType(), serviceOrg.getZsoid(), serviceOrgsubS.getSubOrgType(), u.getZuid()).GET();
				    if (member != null && member.getUserType() != 7) {
				    	if (accountInv.getUserType().intValue() != 7) {
				    		throw new IAMException(IAMException.IAMErrorCode.O126);
				    	}else {
				    		StringBuilder log = new StringBuilder("Member already present ");
				    		log.append(emailid).append(", zuid: ").append(member.getZuid()).append(", zsoid: ").append(serviceOrg.getZsoid()).append(" still sending invite for org case");
				    		LOGGER.log(Level.INFO,log.toString());
				    	}
				    }
				}
			}
		}
		return row;
	}
	
	
}
