/*
 * Validates and prepares account and service-org invitation data, as static hooks that each take a
 * HandlerInfo holding the request URI, the row or column value being written and the surrounding
 * data object. Most hooks hand back that row or value, sometimes changed, and signal rejection by
 * throwing IAMException codes. Email checks share checkEmailExists, and reinvite checks share one
 * pattern: a stored rejected status, a resend count against a configured limit and, for accounts,
 * a count of rejected detail entries. Separate hooks raise the stored resend counters.
 * Configuration keys and URI attributes such as "reinvite.restrict", "allow.restrict" and
 * "send.mail" switch individual checks per request.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.interdc.multidc.MultiDCUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailTypeHandler;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationHandler {
	private static final Logger LOGGER = Logger.getLogger( InvitationHandler.class.getName() );
	
	/**
	 * Runs up to three stages and returns silently when all pass: format, existing membership in
	 * the account, then a cross-DC lookup. The format stage is skipped when URI attribute
	 * "X-Org-Merge" is "true". Otherwise the id must pass either the email check or the IAM
	 * mobile-format check, or U104 is thrown.
	 */
	public static void checkEmailExists(HandlerInfo handlerInfo, URI uri,String emailid) throws ResourceException, DataAccessException{
    	if( !("true".equals(uri.getAttribute("X-Org-Merge"))) && !IAMUtil.isValidEmailId(emailid) && !IAMUtil.isValidIAMMobileFormat(emailid))
    	{
    		throw new IAMException( IAMException.IAMErrorCode.U104 );
    	}
    	
    	// The membership stage applies only to POST requests on resources other than
    	// "serviceorginvitation". For CLIENT accounts the method returns here, so the cross-DC
    	// stage below is skipped as well.
    	if(!uri.getResourceType().equalsIgnoreCase("serviceorginvitation") && (handlerInfo.getOperationType() == Transferer.Method.POST))
    	{
    		AccountsDataObject adO= (AccountsDataObject) handlerInfo.getDataObject();
    		if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(adO.getIAMAccount().getAccountType())) {	    		
    			return;
    		}
    		// A non-null GET means this email already belongs to a user of the account, which
    		// raises O126.
    		if (Accounts.getUserEmailURI(adO.getIAMAccount().getZaid(), "_@DOUBLE_SLASH@",emailid).GET() != null)
    		{
    			throw new IAMException( IAMException.IAMErrorCode.O126 );
    		}
    	}
    	
		// Only JSONException is caught and logged here. The Z112 thrown below and every other
		// exception still reach the caller.
		try {
			if (((Boolean) AccountsConfiguration.getConfigurationTyped("multidc.invite.enabled", false))) {
				// The cross-DC lookup runs only when the feature flag is on and the email is
				// unknown to the local user API.
				boolean isUserExists = IAMProxy._getIAMInstance().getUserAPI().isEmailExist(emailid);
				if (!isUserExists) {
					SystemResourceProto.DCLocation loc = null;
					String zaid = MultiDCUtil.getZoidFromInvitation(handlerInfo, uri);
					// For an org with multi-DC enabled, a user that exists in another DC is
					// accepted when the org is configured for multi-DC invites. If not, the
					// location is taken from the same user info. Other orgs fall back to the
					// GeoDCHandler lookup.
					if (MultiDCUtil.isMultidcEnabled(IAMUtil.getLong(zaid))) {
						JSONObject userInfo = MultiDCUtil.getCrossDcUserInfo(uri, emailid);
						if (userInfo != null && userInfo.optBoolean("userExists") && MultiDCUtil.isOrgConfiguredForMultiDcInvite(IAMUtil.getLong(zaid), userInfo)) {
							return;
						}
						loc = MultiDCUtil.getUserLocationFromUserInfo(userInfo);
					} else {
						loc = GeoDCHandler.getUserLocation(emailid);
					}

					// Any resolved location makes the invite fail with Z112. Its localized message
					// is a JSON string with a single "location" key, so the caller can read where
					// the user lives.
					if (loc != null) {
						JSONObject json = new JSONObject();
						json.put("location", loc.getLocation());
						throw new IAMException(IAMException.IAMErrorCode.Z112).setLocalizedMessage(json.toString());
					}
				}
			}
		} catch (JSONException e) {
			LOGGER.log(Level.WARNING, "Exception during cross dc invitation validation", e);
		}
	}

	/**
	 * The trimmed id is both checked and returned, so surrounding whitespace never reaches the
	 * stored column. A null value is passed to checkEmailExists untrimmed.
	 */
	public static String validateInviteEmailId(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
	{
		URI uri=handlerInfo.getURI();
		String emailid=(String)handlerInfo.getColumnValue();
		if(emailid!=null)
		{
			emailid=emailid.trim();
		}

		checkEmailExists(handlerInfo, uri, emailid);
		return emailid;
	}

	/**
	 * For a reinvite the email comes from the URI's resource instance, not from the row. It is
	 * checked only when mail is enabled for the request, and the row is returned unchanged.
	 */
	public static Row validateReInvitedEmailIdExists(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
	{
		URI uri=handlerInfo.getURI();
		if(MailUtil.isMailEnabled(handlerInfo.getURI())) {
			String emailid = uri.getResourceInstance().trim();
			checkEmailExists(handlerInfo, uri, emailid);
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Returns the invitation's args-data JSON string, adding "add_multidc_user_as_external": true
	 * when the org policy asks for multi-DC users to be added as external. It can also throw O150.
	 * Any other failure is logged and the input string is returned as it came.
	 */
	public static String checkAndAddMultidcInviteParams(HandlerInfo handlerInfo) throws ResourceException, DataAccessException {
		URI uri = handlerInfo.getURI();
		String argsDataStr = (String) handlerInfo.getColumnValue();
		try {
			String zaid = null, emailId = null;
			boolean isServiceOrgInvite = uri.getResourceType().equalsIgnoreCase("serviceorginvitation");
			
			// An empty or invalid value starts from an empty JSON object, so the flag can still be
			// added.
			JSONObject argsData = Util.isValid(argsDataStr) ? new JSONObject(argsDataStr) : new JSONObject();
			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			
			// Service-org invites take the org id from the ZOID key of the args data. Account
			// invites take it from the account in the data object.
			if(isServiceOrgInvite) {
				if(adO != null)
				{
					emailId = adO.getIAMServiceOrgInvitation().getEmailId();
				}
				zaid = argsData.optString(AccountsConstants.DigestParams.ZOID.dbValue());
			}
			else {
				if(adO != null)
				{
					emailId = adO.getIAMAccountInvitation().getEmailId();
					AccountsDataObject.IAMAccount account = adO.getIAMAccount();
					if(account != null)
					{
						zaid = account.getZaid();
					}
				}
			}
			
			// Without a valid org id no policy is loaded, and the string is returned unchanged.
			OrgPolicy orgPolicy = null;
			if(Util.isValid(zaid)) {
				orgPolicy = Util.ORGAPI.getOrgPolicy(Util.getLong(zaid));
			}
			if(orgPolicy != null && orgPolicy.isAddMultiDcUserAsExternal()) {
				// The conflict check covers only account invites whose app name maps to an org
				// type that does not support app account plus external. Example: the user is found
				// locally as a cloned user of a different org, or is unknown locally but the
				// cross-DC info says "userExists"; either case raises O150.
				if(!isServiceOrgInvite && adO != null)
				{
					AccountsDataObject.IAMAccountInvitationDetails invDetails = adO.getIAMAccountInvitationDetails();
					if(invDetails != null) {
						String appName = invDetails.getAppName();
						AccountsConstants.OrgType ot = AccountsConstants.OrgType.getAppAccountOrgType(appName);
						if(ot != null) {
							int orgType = ot.getType();
							if(!ServiceOrgUtil.isAppAccountAndExternalSupported(orgType)) {
								User invitedUser = Util.USERAPI.getUser(emailId);
								boolean throwError = false;
								if(invitedUser != null) {
									if(invitedUser.isClonedUser() && !invitedUser.getZaid().equals(zaid)) {
										throwError = true;
									}
								}
								else {
									JSONObject userInfo = MultiDCUtil.getCrossDcUserInfo(uri, emailId);
									if(userInfo != null && userInfo.optBoolean("userExists")) {
										throwError = true;
									}
								}
								
								if(throwError) {
									throw new IAMException(IAMException.IAMErrorCode.O150);
								}
							}
						}
					}
					
				}	
				// The flag is added even when the conflict check was skipped, such as for
				// service-org invites or supported org types.
				argsData.put("add_multidc_user_as_external", true);
				argsDataStr = argsData.toString();
			}
		}
		catch(Exception e) {
			// O150 is the only exception passed on from this catch-all, so a policy conflict still
			// rejects the invite while lookup errors only get logged.
			if(e instanceof IAMException && IAMException.IAMErrorCode.O150.getErrorCode().equals(((IAMException) e).getErrorCode())) {
				throw e;
			}
			else {
				LOGGER.log(Level.WARNING, "Exception occurred while checking if multi-DC external is applicable for this invite.", e);
			}
		}
		return argsDataStr;
	}
	
	/**
	 * Records the caller's zuid from the auth header as the inviter. The header must carry both a
	 * zaid and a zuid for this to happen. During a user migration an already-set inviter is kept.
	 * The wrapper's row is returned because it holds the update.
	 */
	public static Row checkAndAddCurrentUserZuid(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		URI uri=handlerInfo.getURI();
		AccountsDataObject.IAMAccountInvitation invitation = new AccountsDataObject.IAMAccountInvitation(row);
		if(IAMUtil.isValid(invitation.getInvitedBy()) && HandlerUtil.isUserMigration(uri)) {
			return row;
		}
		if(handlerInfo.getURI() != null)
		{			
			AuthHeader header = handlerInfo.getURI().getAuthHeader();
			if(header != null && header.getZaid() != null && header.getZuid() != null)
			{
				invitation.setInvitedBy(header.getZuid());				
			}			
		}
		return invitation.getRow();
	}
	
	/**
	 * Guards a resend of an account invitation and sends the mail. Client accounts return
	 * untouched. The restriction checks run only when the stored invitation exists, restriction is
	 * enabled in configuration, "reinvite.restrict" is absent, the row's status is neither 1 nor 2
	 * and mail is enabled. Row statuses 0 and 3 then send the invitation.
	 */
	public static Row checkInvitationStatusAndResend(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		if(handlerInfo.getURI() != null)
		{			
			AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(row);
			int status = accountInv.getInviteStatus();
			AccountsDataObject adObj = (AccountsDataObject) handlerInfo.getDataObject();
			if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(adObj.getIAMAccount().getAccountType())) {	    		
		   		 return row;
		   	 }
			// The URI adds the details sub-resource so that the fetched invitation carries the
			// details list counted below.
			Accounts.InvitationURI invUri = ((Accounts.InvitationURI)Accounts.getInvitationURI(adObj.getIAMAccount().getZaid(), accountInv.getEmailId()).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
			com.zoho.accounts.AccountsProto.Account.Invitation inv = invUri.GET();
			boolean isValidToRestrict = false;
			
			isValidToRestrict = !(status == 2 || status == 1) && MailUtil.isMailEnabled(handlerInfo.getURI());
			if(inv != null && "true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && handlerInfo.getURI().getAttribute("reinvite.restrict") == null && isValidToRestrict )
			{
				// With "enable.reinvite.throw.error" at its default "true", each restriction
				// throws. When it is set otherwise, each one is only logged and the flow goes on
				// to send.
				if(inv.getInviteStatus() == 2) {
					LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
					if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
					{
						throw new IAMException( IAMException.IAMErrorCode.OP110 );
					}
				}
				// A stored resend count equal to or above ACCOUNT_REINVITE_MAX_LIMIT stops the
				// resend with OP111.
				if(inv.getResendLimit() >= AccountsConfiguration.ACCOUNT_REINVITE_MAX_LIMIT.toIntValue()) {		
						LOGGER.log(Level.WARNING, "Resend count limit reached for the invitation");
						if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
						{
							throw new IAMException( IAMException.IAMErrorCode.OP111 );
						}
				}
				List<AccountsProto.Account.Invitation.InvitationDetails> invDetLIst = inv.getInvitationDetailsList();
				int  rejectStatusCount = 0;
				if(invDetLIst != null) {
					for(AccountsProto.Account.Invitation.InvitationDetails invdet : invDetLIst) {
						if(invdet.getRejectStatus() == 2)
							{
								rejectStatusCount ++;
							}
						}
				}
				// Example: details with reject statuses 2, 0, 2, 2 count 3. The stored invitation
				// is then PUT with status 2 before OP110, so later checks fail early on the status
				// test above.
				if(rejectStatusCount >= 3)
				{
					invUri.PUT(com.zoho.accounts.AccountsProto.Account.Invitation.newBuilder().setInviteStatus(2).build());
					LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
					if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
					{
						throw new IAMException( IAMException.IAMErrorCode.OP110 );
					}
				}		
					
			}
			
			// Both statuses repeat the membership check before sending. They differ only in where
			// the email comes from.
			if(status == 0)
			{
				String emailid = accountInv.getEmailId();
				AccountsDataObject adO= (AccountsDataObject) handlerInfo.getDataObject();
				if (Accounts.getUserEmailURI(adO.getIAMAccount().getZaid(), "_@DOUBLE_SLASH@",emailid).GET() != null)
		    	{
		    		throw new IAMException( IAMException.IAMErrorCode.O126 );
		    	}
				MailTypeHandler.sendAccountInvitation(handlerInfo);		
			}
			
			if(status == 3)
			{
				// The e-mail id for this status is taken from the invitation's args data
				String argsData = accountInv.getArgsData();
				JSONObject json = new JSONObject (argsData);
				String emailid = json.optString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
				AccountsDataObject adO= (AccountsDataObject) handlerInfo.getDataObject();
				if (Accounts.getUserEmailURI(adO.getIAMAccount().getZaid(), "_@DOUBLE_SLASH@",emailid).GET() != null)
		    	{
		    		throw new IAMException( IAMException.IAMErrorCode.O126 );
		    	}
				MailTypeHandler.sendAccountInvitation(handlerInfo);				
			}			
			
		}
		return row;
	}
	

	/**
	 * Guards a resend of one app-account invitation detail and sends its mail. Client accounts and
	 * requests with "skip.resend.limit.check" set to "true" return untouched. Only detail status 1
	 * does anything.
	 */
	public static Row checkInvitationDetailsAndResend(HandlerInfo handlerInfo) throws Exception {
		Row row = null;
		row = handlerInfo.getRow();
		AccountsDataObject adO= (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount();
		if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(iamAccount.getAccountType())) {	    		
    		 return row;
    	 }

		if(handlerInfo.getURI() != null && "true".equals(handlerInfo.getURI().getAttribute("skip.resend.limit.check" )))
		{
			return row;
		}

		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMAccountInvitationDetails accountInvDet = new AccountsDataObject.IAMAccountInvitationDetails(row);
			int status = accountInvDet.getStatus();

			boolean isValidToRestrict =false;
			// If "allow.restrict" is absent, restriction also needs mail to be enabled. If it is
			// present, only the absence of "reinvite.restrict" is required.
			if(handlerInfo.getURI().getAttribute("allow.restrict") == null) {
			isValidToRestrict = (handlerInfo.getURI().getAttribute("reinvite.restrict") == null) && MailUtil.isMailEnabled(handlerInfo.getURI());
			}
			else {

				isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null;
			}
			if(status == 1) {
				// The parent invitation row is looked up in the data object through its relation
				// to this detail row, and its email drives every lookup below.
				Row accInvRow = adO.getRow(Accounts.RESOURCE.INVITATION.sqlname(), row);
				AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(accInvRow);
				int rejectcStatus = 0;
				int resendLimit = 0;
				String emailid = accountInv.getEmailId();
				if("true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && isValidToRestrict ) {
					Accounts.InvitationURI invURI = ((Accounts.InvitationURI)Accounts.getInvitationURI(iamAccount.getZaid(), emailid).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
					// The whole-invitation checks run first and may mark the invitation rejected.
					// The detail's own resend count is then compared with
					// ACCOUNT_REINVITATION_LIMIT, a different key from the invitation-level
					// maximum.
					checkInvitationRestriction(invURI);
					AccountsProto.Account.Invitation.InvitationDetails invDet = Accounts.getInvitationDetailsURI(iamAccount.getZaid(), emailid, accountInvDet.getAppaccountInvitationId()).GET();
					resendLimit=invDet.getResendLimit();
					
					if (resendLimit >= AccountsConfiguration.ACCOUNT_REINVITATION_LIMIT.toIntValue()) {
						LOGGER.log(Level.WARNING, "Resend count limit reached for the appaccount invitation id "+ accountInvDet.getAppaccountInvitationId());
						if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
						{
							throw new IAMException( IAMException.IAMErrorCode.OP111 );
						}
					}
					rejectcStatus = invDet.getRejectStatus();
					if (rejectcStatus == 2) {
						LOGGER.log(Level.WARNING, "The user already rejected invitation for the appaccount invitation id "+ accountInvDet.getAppaccountInvitationId());
						if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
						{
							throw new IAMException( IAMException.IAMErrorCode.OP110 );
						}
					}
				}

				// The membership check runs whether or not the restriction checks ran.
				if (Accounts.getUserEmailURI(iamAccount.getZaid(), "_@DOUBLE_SLASH@",emailid).GET() != null)
		    	{
		    		throw new IAMException( IAMException.IAMErrorCode.O126 );
		    	}
				// The mail is skipped when the row's reject status is 2. This also covers the case
				// where the error switch is off and the checks above only logged.
				if (!(accountInvDet.getRejectStatus() == 2)) {
					MailTypeHandler.sendAccountInvitationDetails(handlerInfo, iamAccount, accountInv, accountInvDet);
				}
			}
		}
		return row;
	}
	
	/**
	 * Raises the stored resend count of an app-account invitation detail that has status 1, unless
	 * the account is a client account. The new value is the stored record's count plus one, not
	 * the row's count. Example: the stored count is 4, so the row gets 5.
	 */
	public static Row increaseInvdetResendLimit(HandlerInfo handlerInfo) throws Exception{
		Row row = handlerInfo.getRow();
		AccountsDataObject adO= (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount();
		if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(iamAccount.getAccountType())) {	    		
    		 return row;
    	 }
		
		if(handlerInfo.getURI() != null)
		{			
			AccountsDataObject.IAMAccountInvitationDetails accountInvDet = new AccountsDataObject.IAMAccountInvitationDetails(row);
			int status = accountInvDet.getStatus();
			if(status == 1) {
				boolean isValidToRestrict = false;
				if(handlerInfo.getURI().getAttribute("allow.restrict") == null) {
					isValidToRestrict = (handlerInfo.getURI().getAttribute("reinvite.restrict") == null) && MailUtil.isMailEnabled(handlerInfo.getURI());
					}
					else {

						isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null;
					}
				// A "skip.resend.limit.update" value of "true" (any case) leaves the row
				// unchanged, even though the restriction flag was already worked out.
				if(handlerInfo.getURI().hasAttribute("skip.resend.limit.update")) {
					if("true".equalsIgnoreCase((String) handlerInfo.getURI().getAttribute("skip.resend.limit.update")))
					{
						return row;
					}
				}

				if("true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && isValidToRestrict )
				{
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
	 * Strips the "message" and "TEMPLATE_PARAMS" keys from the args-data JSON before storage.
	 * Non-string and empty values are returned as they came.
	 */
	public static Object removeUnwantedArgsData(HandlerInfo handlerInfo) throws Exception {
		Object columnValue = handlerInfo.getColumnValue();
		if (columnValue instanceof String && IAMUtil.isValid((String) columnValue)) {
			JSONObject argsDataJSON = new JSONObject((String) columnValue);
			// The raw value is kept on the URI before any change, so other code on the same
			// request can still read it.
			handlerInfo.getURI().addAttribute("invitation_argsdata_original_value", columnValue);
			int oldLength = argsDataJSON.length();
			if (argsDataJSON.has("message")) {
				argsDataJSON.remove("message");
			}
			if (argsDataJSON.has("TEMPLATE_PARAMS")) {
				argsDataJSON.remove("TEMPLATE_PARAMS");
			}
			// The value is re-serialized even when no key was removed. A log entry is written only
			// when the key count dropped.
			columnValue = argsDataJSON.toString();
			if (argsDataJSON.length() != oldLength) {
				LOGGER.log(Level.INFO, "Unwanted ArgsData has been removed. Original : {0}, Cleared : {1}", new Object[] {
						handlerInfo.getURI().getAttribute("invitation_argsdata_original_value"), columnValue });
			}
		}
		return columnValue;
	}

	/**
	 * Rejects the detail row with AA100 when the app name is null or names no known service. It
	 * rejects with AA105 when the role name cannot be resolved through ProtoUtil.getZarid for that
	 * app. The row is otherwise returned unchanged.
	 */
	public static Row validateAppNameandRole(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		if (handlerInfo.getURI() != null) {
			AccountsDataObject.IAMAccountInvitationDetails accountInv = new AccountsDataObject.IAMAccountInvitationDetails(row);
			String appName = accountInv.getAppName();
			if (appName == null || IAMProxy._getIAMInstance().getServiceAPI().getService(appName) == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA100);
			}
			String roleName = ProtoUtil.getZarid(appName, accountInv.getRoleName(), false);
			if (roleName == null)
				throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		return row;
	}
	
	/**
	 * Blocks mail-sending requests from a current user who is not confirmed, with U121. Setting
	 * "disable.confirmed.usercheck" to "true" turns the block into a log entry. Requests with no
	 * current user pass.
	 */
	public static Row checkCurrentUserIsConfirmed(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		User currentUser = IAMUtil.getCurrentUser();
		if(MailUtil.isMailEnabled(handlerInfo.getURI()) && currentUser != null && !currentUser.isConfirmed()) {
			if(!"true".equals(AccountsConfiguration.getConfiguration("disable.confirmed.usercheck", "false"))) {
				throw new IAMException( IAMException.IAMErrorCode.U121 );
			}
			else {
				LOGGER.log(Level.INFO, "Unconfirmed User tries to send mail"+currentUser.getZUID());
			}
		}
		return row;
	}
	
	/**
	 * Checks the identity provider on an account or service-org invitation row, unless
	 * "enable.invitation.idp.validation" is false.
	 */
	public static Row validateIDP(HandlerInfo handlerInfo) throws Exception
   {
	  Row row = handlerInfo.getRow();
		if(!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.invitation.idp.validation", true)) {
			return row;
		}
		// The value -1 stays when the row belongs to neither invitation table.
		int idp = -1;
		if(Accounts.RESOURCE.INVITATION.sqlname().equals(row.getTableName())) {
			AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(row);
			idp=accountInv.getIdp();
		}
		else if(AccountsInternal.RESOURCE.SERVICEORGINVITATION.sqlname().equals(row.getTableName())) {
			AccountsDataObject.IAMServiceOrgInvitation sOrgInv= new AccountsDataObject.IAMServiceOrgInvitation(row);
			idp=sOrgInv.getIdp();
		}
		// A value that maps to no provider is logged and replaced with the default constant, which
		// is also written back into the row's IDP column.
		AccountsConstants.IdentityProvider  provider = AccountsConstants.IdentityProvider.valueOfInt(idp);
		if(provider == null) {
			LOGGER.log(Level.WARNING, "@@@Invalid IDP : {0} has been sent by the service : {1} ",new Object[] {idp,InvokerUtil.getActualServiceName()});
			provider =AccountsConstants.IdentityProvider.ZOHO;
			row.set(Accounts.RESOURCE.INVITATION.IDP.column(), provider.dbValue());
		}
		// AA132 is raised only when both tests fail: the provider's own-IdP flag is false and
		// common FS is not enabled for the provider's enum name.
		if(!provider.isZohoIdp() && !Util.isCommonFSEnabledFor(provider.name()))
		{
			LOGGER.log(Level.SEVERE, "@@@Provided IDP : {0} is not valid in current DC by the service : {1} ",new Object[] {idp,InvokerUtil.getActualServiceName()});
			throw new IAMException( IAMException.IAMErrorCode.AA132 );
		}
	   return row;
	   
   }
	
	/**
	 * Raises the account invitation's RESEND_LIMIT by one, starting from the row's own value. It
	 * uses the same conditions as the restriction branch of checkInvitationStatusAndResend: status
	 * neither 1 nor 2, mail enabled, restriction enabled and no "reinvite.restrict". A "send.mail"
	 * value of "false" (any case) skips the update.
	 */
	public static Row increaseResendLimit(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();	
		if(handlerInfo.getURI() != null)
		{			
			AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(row);
			int status = accountInv.getInviteStatus();
			int resendLimit = 0;
			boolean isValidToRestrict = false;				
			isValidToRestrict = !(status == 2 || status == 1) && MailUtil.isMailEnabled(handlerInfo.getURI());
			if(handlerInfo.getURI().hasAttribute("send.mail")) {
				if("false".equalsIgnoreCase((String) handlerInfo.getURI().getAttribute("send.mail")))
				{
					return row;
				}
			}
			if("true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && handlerInfo.getURI().getAttribute("reinvite.restrict") == null && isValidToRestrict)
			{
				resendLimit = accountInv.getResendLimit();
				resendLimit=resendLimit + 1;	
				row.set(Accounts.RESOURCE.INVITATION.RESEND_LIMIT.column(), resendLimit);
			}
		}
			return row;
	}
	
	/**
	 * Applies the invitation-level reinvite checks: stored status 2, a resend count at or above
	 * the maximum, and three or more rejected details. The last case also PUTs status 2. It
	 * expects the GET to return an invitation, and it is called from
	 * checkInvitationDetailsAndResend.
	 */
	public static void checkInvitationRestriction(Accounts.InvitationURI invUri) throws Exception {
		com.zoho.accounts.AccountsProto.Account.Invitation inv = invUri.GET();
		if(inv.getInviteStatus() == 2) {
			LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
			if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
			{
				throw new IAMException( IAMException.IAMErrorCode.OP110 );
			}
		}
		if(inv.getResendLimit() >= AccountsConfiguration.ACCOUNT_REINVITE_MAX_LIMIT.toIntValue()) {		
				LOGGER.log(Level.WARNING, "Resend count limit reached for the invitation");
				if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
				{
					throw new IAMException( IAMException.IAMErrorCode.OP111 );
				}
		}
		List<AccountsProto.Account.Invitation.InvitationDetails> invDetLIst = inv.getInvitationDetailsList();
		int  rejectStatusCount = 0;
		if(invDetLIst != null) {
			for(AccountsProto.Account.Invitation.InvitationDetails invdet : invDetLIst) {
				if(invdet.getRejectStatus() == 2)
					{
						rejectStatusCount ++;
					}
				}
		}
		if(rejectStatusCount >= 3)
		{
			invUri.PUT(com.zoho.accounts.AccountsProto.Account.Invitation.newBuilder().setInviteStatus(2).build());
			LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
			if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
			{
				throw new IAMException( IAMException.IAMErrorCode.OP110 );
			}
		}
	}

	
	/**
	 * Raises a service-org invitation's RESEND_LIMIT by one, reading the current value from the
	 * row through IAMUtil.getInt. It uses the same "allow.restrict" rule as the detail version and
	 * the same "send.mail" skip.
	 */
	public static Row increaseSorgInvResendLimit(HandlerInfo handlerInfo) throws Exception{
		Row row = handlerInfo.getRow();
		if(handlerInfo.getURI() != null)
		{			
			AccountsDataObject.IAMServiceOrgInvitation invDet = new AccountsDataObject.IAMServiceOrgInvitation(row);
			boolean isValidToRestrict = false;
			if(handlerInfo.getURI().getAttribute("allow.restrict") == null) {
				isValidToRestrict = (handlerInfo.getURI().getAttribute("reinvite.restrict") == null) && MailUtil.isMailEnabled(handlerInfo.getURI());
				}
				else {

					isValidToRestrict = handlerInfo.getURI().getAttribute("reinvite.restrict") == null;
				}
			if(handlerInfo.getURI().hasAttribute("send.mail")) {
				if("false".equalsIgnoreCase((String) handlerInfo.getURI().getAttribute("send.mail")))
				{
					return row;
				}
			}
			if("true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && isValidToRestrict)
			{		
							
				int resendLimit = IAMUtil.getInt(invDet.getResendLimit());			
				row.set(AccountsInternal.RESOURCE.SERVICEORGINVITATION.RESEND_LIMIT.column(), resendLimit + 1);
			}
		}
		return row;
	}
	
	/**
	 * Works like checkAndAddCurrentUserZuid, but for service-org invitation rows.
	 */
	public static Row checkAndAddCurrentUserZuidForSorg(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		URI uri=handlerInfo.getURI();
		AccountsDataObject.IAMServiceOrgInvitation invitation = new AccountsDataObject.IAMServiceOrgInvitation(row);
		if(IAMUtil.isValid(invitation.getInvitedBy()) && HandlerUtil.isUserMigration(uri)) {
			return row;
		}
		if(handlerInfo.getURI() != null)
		{			
			AuthHeader header = handlerInfo.getURI().getAuthHeader();
			if(header != null && header.getZaid() != null && header.getZuid() != null)
			{
				invitation.setInvitedBy(header.getZuid());				
			}			
		}
		return invitation.getRow();
	}
	
	
	/**
	 * Guards a service-org invitation resend. It sends no mail itself.
	 */
	public static Row checkInvitationStatusAndResendForSorg(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		if(handlerInfo.getURI() != null)
		{			
			AccountsDataObject.IAMServiceOrgInvitation accountInv = new AccountsDataObject.IAMServiceOrgInvitation(row);
			int status = accountInv.getStatus();
			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			
			// The data object is walked upward from the invitation to its sub-service, service org
			// and org type. Their keys build the URI of the stored invitation.
			AccountsDataObject.IAMServiceOrgSubService serviceOrgsubS = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),row));
			AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),serviceOrgsubS.getRow()));
			AccountsDataObject.IAMServiceOrgType serviceOrgType = new AccountsDataObject.IAMServiceOrgType(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(),serviceOrg.getRow()));
			com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI invUri =AccountsInternal.getServiceOrgInvitationURI(serviceOrgType.getOrgType(),serviceOrg.getZsoid(),serviceOrgsubS.getSubOrgType(),accountInv.getEmailId());
			
			com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = invUri.GET();
			boolean isValidToRestrict = !(status == 2 || status == 1) && MailUtil.isMailEnabled(handlerInfo.getURI());
			if(existingInvite != null &&  "true".equals(AccountsConfiguration.getConfiguration("enable.account.reinvite.restrict", "true")) && handlerInfo.getURI().getAttribute("reinvite.restrict") == null  && isValidToRestrict)
			{				
				// The rejection only applies when the stored status is 2 and the row's rejected
				// count exactly equals SORG_INVITATION_REJECT_LIMIT. Any other count lets the
				// resend through.
				if(existingInvite.getStatus() == 2  && accountInv.getRejectedCount() == AccountsConfiguration.SORG_INVITATION_REJECT_LIMIT.toIntValue()) {
					LOGGER.log(Level.WARNING, "The user already rejected the three appaccount invitation");
					if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
					{
						throw new IAMException( IAMException.IAMErrorCode.OP110 );
					}
				}
				if(existingInvite.getResendLimit() >= AccountsConfiguration.ACCOUNT_REINVITE_MAX_LIMIT.toIntValue()) {		
							LOGGER.log(Level.WARNING, "Resend count limit reached for the invitation");
							if("true".equals(AccountsConfiguration.getConfiguration("enable.reinvite.throw.error", "true")))
							{
								throw new IAMException( IAMException.IAMErrorCode.OP111 );
							}
				}				
			}
			
			// For status 0, a local user with that email is checked for existing membership in the
			// same sub-service.
			if(status == 0)
			{
				String emailid = accountInv.getEmailId();
				User u = Util.USERAPI.getUser(emailid);
				if (u != null) {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member = AccountsInternal
							.getServiceOrgMemberURI(serviceOrgType.getOrgType(), serviceOrg.getZsoid(),
									serviceOrgsubS.getSubOrgType(), u.getZuid())
							.GET();
					// An existing member is rejected unless either side has user type 7
					if (member != null && member.getUserType() != 7) {
						if (accountInv.getUserType().intValue() != 7) {
							throw new IAMException(IAMException.IAMErrorCode.O126);
						} else {
							String log = "Member already present " + emailid + ", zuid: " + member.getZuid()
									+ ", zsoid: " + serviceOrg.getZsoid() + " still sending invite for org case";
							LOGGER.log(Level.INFO, log);
						}
					}
				}
			}					
		}
		return row;
	}
	
	/**
	 * On non-client servers with "update.invitation.modified.time" enabled, stamps the
	 * invitation's modified time with the current clock through a PUT. The data object must hold
	 * both the account row and the invitation row.
	 */
	public static void updateInvitationModifiedTime(HandlerInfo handlerInfo) throws Exception {
		if (!ClientPortalUtil.isClientServer() && (Boolean) AccountsConfiguration.getConfigurationTyped("update.invitation.modified.time", true)) {
			// Requests whose path starts with the invoker UI prefix are skipped, unless the URI
			// attribute of the same name is "true".
			if (IAMUtil.getCurrentRequest().getRequestURI()
					.startsWith(Util.AccountsUIURLs.INVOKER.getURI())
					&& !"true".equals(handlerInfo.getURI().getAttribute("update.invitation.modified.time"))) {
				return;
			}
			DataObject dO = handlerInfo.getDataObject();
			Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname());
			Row invitationRow = dO.getRow(Accounts.RESOURCE.INVITATION.sqlname());
			Object zaid = accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column());
			Object emailId = invitationRow.get(Accounts.RESOURCE.INVITATION.EMAIL_ID.column());
			com.zoho.accounts.AccountsProto.Account.Invitation.Builder invbuilder = com.zoho.accounts.AccountsProto.Account.Invitation
					.newBuilder().setModifiedTime(System.currentTimeMillis());
			// The PUT carries "skip.handlers" set to "true", and only the modified time is set in
			// the built invitation.
			Accounts.getInvitationURI(zaid, emailId).addAttribute("skip.handlers", "true").PUT(invbuilder.build());
		}
	}
}
