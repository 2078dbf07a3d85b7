/*
 * Serves the REST create, update and delete calls on the signed-in user's email addresses. Create
 * and update work out whether the address is already the user's primary one and pass the rest of
 * the work to EmailMobileICRESTUtil. Update receives the address only in encrypted form. Delete
 * runs a fixed series of checks: the address belongs to the user, org policy, blocked domain, mail
 * hosting, and remaining login and recovery options. It then removes the address and its OpenID
 * records and clears the cached user. Each rejection is thrown as an ICRESTException carrying a
 * status code, a message and localized text.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.EmailMobileICRESTUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class EmailResource extends ICRESTResourceHandler
{ 
	
	private static final Logger LOGGER = Logger.getLogger(EmailResource.class.getName());
	/**
	 * Help link shown to an org super admin when deletion is refused because the address is hosted
	 * in mail; read from configuration, with a built-in default when the key is absent.
	 */
	private String aliasHelplink = AccountsConfiguration.getConfiguration("hosted.mail.creadtealias.helplink","https://help.example/mail/help/adminconsole/email-administration.html#alink1");
	/**
	 * Second help link for the same super-admin message, about changing the mailbox; it is only
	 * read in the hosted-mail branch of delete.
	 */
	private String mailboxHelpLink = AccountsConfiguration.getConfiguration("hosted.mail.changemailbox.helplink","https://help.example/mail/help/adminconsole/email-administration.html#alink5");	
	
	/*
	 * To create new email id.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		// Any email_id that fails IAMUtil.isValidEmailId goes to the invalid-input error below,
		// before the current user is looked up.
		String emailId = (String)resourceObject.get("email_id");
		if(IAMUtil.isValidEmailId(emailId))
		{
			User currentUser = IAMUtil.getCurrentUser();				
			// For an address the user does not have yet, userEmail is null and isPrimary is false;
			// it is true only when the address already exists and is the primary one.
			UserEmail userEmail = currentUser.getEmail(emailId);
			boolean isPrimary = (userEmail != null && userEmail.isPrimary())?true:false;			
			return EmailMobileICRESTUtil.createEmail(restURI, resourceObject, IAMUtil.getCurrentRequest(), currentUser, isPrimary);
		}
		else
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}		
	}	
			
	/*
	 * To update the existing email.
	 */	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String encryptedData, ResourceObject resourceObject) throws ICRESTException
	{		
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User currentUser = IAMUtil.getCurrentUser();
		String emailId = null;
		try
		{			
			// The identifier is an encrypted email address; decrypting it with the accounts EAR
			// label gives the plain address used for every lookup below.
			emailId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedData, false);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while decrypting encrypted email",e);
			// Any decryption failure is logged and reported as invalid input, so the update never
			// runs without a known address.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
		try
		{
			UserEmail userEmail = currentUser.getEmail(emailId);
			boolean isPrimary = (userEmail != null && userEmail.isPrimary())?true:false;					
			// updateEmail still receives the encrypted form, alongside the isPrimary flag worked
			// out from the decrypted address.
			WriteResourceObject wro = EmailMobileICRESTUtil.updateEmail(uri, encryptedData, resourceObject, request, currentUser,isPrimary);			
			// When the body carries a code, the user is reloaded by address so the reply shows the
			// email as it is after the update, in UI JSON with created_time in the user's date
			// format.
			if(resourceObject != null  && resourceObject.has("code"))
			{			
				User user = DataHandler.getInstance().getUser(emailId, request);			
				UserEmail ue = user.getEmail(emailId);			
				JSONObject newEmail = WebClientUtil.toUiEmailJson(ue); 				
				WebClientUtil.includeFormatedTimeInJson(WebClientUtil.getUserDateFormat(request,currentUser), newEmail, "created_time"); 				
				wro.setResourceObject(new DefaultResourceObject(newEmail));			
			}
			return wro;
		}
		catch(Exception e)
		{			
			// Every failure in this block is passed to Util.getICRESTException for conversion,
			// including an ICRESTException thrown by updateEmail.
			throw Util.getICRESTException(e);
		}		
	}	
	
	/*
	 * To delete existing email id.
	 */	
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException
	{	
		String emailid = identifier;
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();		
		try
		{			
			// The checks run in this order, and the first one that fails decides the error:
			// address on the user, org policy, blocked domain, mail hosting, other login options,
			// other recovery options.
			UserEmail ue = user.getEmail(emailid);			
			if (ue != null) 
			{				
				IAMProxy.getInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrg(user.getZOID());			
				IAMProxy.getInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());											
				// A primary address needs the CHANGE_PRIMARY_EMAIL policy and a secondary one
				// needs ADD_SECONDARY_EMAIL; without it the user gets access denied, with a
				// message that matches the address type.
				if(!IAMUtil.checkOrgPolicy(user, ue.isPrimary() ? OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName() : OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName()))
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, ue.isPrimary() ? "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.PRIMARYEMAIL" : "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.SECONDARYEMAIL"));
				}				
				else if (IAMUtil.isEmailHavingBlockedEmailDomain(emailid))
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.ZOHO_EMAIL_CANT_DELETE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ZOHO_EMAIL_CANT_DELETE.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.ERROR.ZOHO.EMAIL.NOT.DELETE"));
				}				
				else
				{                                    		
					String orgDomainStr = emailid.split("@")[1];				
					AccountsProto.Account.Domain[] domains = Accounts.getDomainURI(user.getZaid()).GETS();			
					if(domains != null)
					{					
						for (AccountsProto.Account.Domain domain : domains) 
						{					
							// Deletion is refused only when all three hold: the domain equals one
							// of the account's domains, that domain is verified, and the address
							// is hosted in mail.
							if(domain.getDomain().equals(orgDomainStr) && domain.getIsVerified() && CSPersistenceAPIImpl.isEmailHostedInMail(emailid))
							{
								throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.EMAIL_ID_HOSTED_IN_MAIL.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.EMAIL_ID_HOSTED_IN_MAIL.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.ERROR.ZOHO.EMAIL.NOT.DELETE"));
							}				
						}					
					}					
					
					// The address cannot be removed if that would leave the user no other way to
					// sign in, or if it is the last recovery option; when both fail, the sign-in
					// error is the one thrown.
					if(!WebClientUtil.hasOtherLoginOptions(user, emailid))
					{
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.SCREEN_EMAIL_CANT_DELETE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.SCREEN_EMAIL_CANT_DELETE.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.ERROR.PRIMARY.NOTDELETE"));
					}								
					else if(!WebClientUtil.hasOtherRecoveryOption(user, emailid))
					{
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.RECOVERY_EMAIL_CANT_DELETE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.RECOVERY_EMAIL_CANT_DELETE.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.ERROR.NO.RECOVERY.OPTION.MESSAGE"));
					}
										
					// Removal runs in this order: the OpenID email record, then the user email,
					// then every OpenID entry with this email, and last the cached user, so later
					// reads see the change.
					CSPersistenceAPIImpl.deleteOpenIdEmail(IAMUtil.getLong(user.getZuid()),emailid);
					Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), emailid).DELETE();
					Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, emailid)).build().DELETE();
					com.adventnet.iam.internal.Util.clearCurrentUserCache(user);
							
					// Success details go on the URI's REST representation, because the method
					// itself returns only true.
					uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.EMAIL_DELETED_SUCCESSFULL.getCode()).setMessage(IAMStatusCode.StatusCode.EMAIL_DELETED_SUCCESSFULL.getMessage()).addCustomProperty("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.SUCCESS.EMAIL.DELETE"));                               
				
					return true;
				}				
			} 
			else
			{
			    // An address the user does not have is reported as not found, before any policy
			    // check runs.
			    throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(IAMStatusCode.StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.ERROR.NO.EMAIL"));
			}				
		}
		catch(ICRESTException e1)
		{
			// Rethrown unchanged so the specific errors built above are not replaced by the
			// general error in the next catch.
			throw e1;
		}		
		catch(Exception e)
		{			
			LOGGER.log(Level.WARNING, "@@@@Error while deleting email id", e);										
			// DHE101 is the only IAMException code that gets a mail-hosting message; every other
			// exception becomes the general error.
			if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.DHE101)
			{
	            LOGGER.log(Level.INFO, "Access denied :: Email is hosted with mail {0}", user.getZuid());	        															
				// A super admin gets the alias and mailbox help links and the HTML-encoded
				// address; other users are pointed to the org owner's address instead.
				if (user.isOrgSuperAdmin()) 
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).setCustomErrorMessage(com.adventnet.iam.internal.Util.getI18NMsg(request, "HOSTED_" + com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.HOSTED.EMAIL.DELETE.CHECK.SUPERADMIN",aliasHelplink,mailboxHelpLink,IAMEncoder.encodeHTML(emailid),IAMEncoder.encodeHTML("support@mail.example"))));								
				} 
				else
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).setCustomErrorMessage(com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.HOSTED.EMAIL.DELETE.CHECK", IAMEncoder.encodeHTML(getCurrentOrgOwnerAddress(user.getZOID()))));
				}										
			} 
			else
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
		}
	}	
	
	/**
	 * Looks up the contact of the given org and returns that user's primary email address. It
	 * returns an empty string when the org is not found (the -1 marker) or when an IAMException is
	 * raised, so the error message can still be built.
	 */
	private static String getCurrentOrgOwnerAddress(long zoid) 
	{			
		try 
		{			
			Org currentOrg = com.adventnet.iam.internal.Util.ORGAPI.getOrg(zoid);
			long orgOwnerZUID = currentOrg != null ? currentOrg.getOrgContact() : -1;			
			return (orgOwnerZUID != -1) ? com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(orgOwnerZUID).getEmailId() : "";		
		} 
		catch (IAMException e) 
		{
			LOGGER.log(Level.WARNING, "ERROR WHILE GETTING CURRENT ORG OWNER EMAIL :::");		
		}
		return "";
	}
}
