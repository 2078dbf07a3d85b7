/*
 * Accepts or rejects a group invitation named by a digest string: update accepts it and delete
 * rejects it. Both paths run validateDigest first and read the group id from the digest's JSON
 * args under "ZGID". Both finish by marking the digest as validated, so a later call with the same
 * digest fails with DIGEST_ALREADY_VALIDATED. On accept, a user who already has an account with
 * the digest's email is confirmed into the group. Otherwise processNewUser registers an account
 * from the request body, adds it to the group and sets the invitation status to 1. Rejection sets
 * the status to 2.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RegisterURI;
import com.zoho.accounts.AccountsAuditConstants.AuditSignupType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsProto.Account.Group.GroupInvitation;
import com.zoho.accounts.AccountsProto.Register;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.SignupMode;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto.PBRepresentationOrBuilder;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants.HTTPHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * REST handler for invitation digests; the update and delete verbs map to accepting and rejecting
 * the invitation.
 */
public class GInvitationResource extends ICRESTResourceHandler 
{
	private static final Logger LOGGER = Logger.getLogger(GInvitationResource.class.getName());

	/**
	 * Validates the digest, then the group, then the user before it changes anything. The digest
	 * is marked validated only after membership succeeds, so a failure leaves the invitation
	 * usable for another try. On success the response body carries the digest's service URL as
	 * redirect_url; on any error the method returns null instead of throwing.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String digest, ResourceObject resObject) throws ICRESTException 
	{

	    HttpServletRequest request = IAMUtil.getCurrentRequest();
		// Declared outside the try so both catch blocks can read the app name and email for the
		// audit; it stays null if validateDigest itself throws.
		Digest invDigest = null;
		try
		{
			invDigest = validateDigest(digest);
			JSONObject digestDetails = new JSONObject(invDigest.getArgsData());
			// org.json getLong throws when ZGID is absent or not numeric, and that exception ends
			// in the generic catch below.
			long zgid = digestDetails.getLong("ZGID");

			Group grp = validateGroup(zgid);
			
			User user = validateUser(invDigest.getEmailId());
			
			boolean result = false;
			// A non-null user means the email already has an account here; null means validateUser
			// let a brand-new signup through.
			if(user != null)
			{
				result = Util.GROUPAPI.confirmGroupMembership(zgid, user, invDigest.getEmailId());
			}
			else
			{
                // Only the new-user path stores the raw digest in thread-local storage under
                // "audit_token_digest", and it does so before registration runs.
                ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);
				result = processNewUser(uri,resObject,invDigest.getEmailId(),grp);
			}
			
			// False comes either from confirmGroupMembership or from processNewUser when the
			// register call did not answer 200.
			if(!result)
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			
			Accounts.getDigestURI("system", invDigest.getDigest()).PUT(Digest.newBuilder().setIsValidated(true).build());
			
			uri.getRESTRepresentation()
            .addCustomProperty("code", StatusCode.GROUPINVITATION_ACCEPT_SUCCESS.getCode())
            .setMessage(StatusCode.GROUPINVITATION_ACCEPT_SUCCESS.getMessage())
            .addCustomProperty("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.GROUP.INVITATION.ACCEPTED.SUCCESS"));
            
		    return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("redirect_url", invDigest.getServiceUrl())));
		}
		catch (ICRESTException e) 
		{
		    // The REST error is not rethrown; it is handed with the email and app name to the
		    // audit helper, and the caller gets null.
		    String serviceName = null;
		       String emailId   = null;
		       if(invDigest!=null)
		       {
		    	   serviceName = invDigest.getAppName();
		    	   emailId  = invDigest.getEmailId();
		    	   }
			SignupUtil.handleExceptionWithAudit(AuditSignupType.GROUP_INVITATION,SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION,
					IdentityProvider.ZOHO,emailId,serviceName,e);
		    return null;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Error while accessing the group invitation", e);
			ICRESTException exception = null;
			// Only exceptions that are both ResourceException and IAMException are mapped here. A
			// password-validator message becomes INVALID_PASSWORD on the "password" column. U130
			// is checked afterwards, so it replaces the password mapping if both match.
			if(e instanceof ResourceException && e instanceof IAMException)
			{
				IAMException ex = (IAMException)e;
				String i18Nmsg = null;
				// The password policy comes from a request attribute and may be null; it only
				// shapes the validator's message.
				PasswordPolicy passwordPolicy = (PasswordPolicy)IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
				if((i18Nmsg = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), ex.getErrorCodeObj(), passwordPolicy)) != null)
				{
					exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
						.setErrorColumn("password")
						.addCustomData("localized_message", i18Nmsg);
				}
				if(ex.getErrorCodeObj() == IAMErrorCode.U130)
				{
				    exception = new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ERROR.USER.RESTRICTED")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			   String serviceName = null;
		       String emailId   = null;
		       if(invDigest!=null)
		       {
		    	   serviceName = invDigest.getAppName();
		    	   emailId  = invDigest.getEmailId();
		    	   }
			SignupUtil.handleExceptionWithAudit(AuditSignupType.GROUP_INVITATION,SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION,
					IdentityProvider.ZOHO,emailId,serviceName,( exception!= null?exception: com.zoho.accounts.internal.util.Util.getICRESTException(e)));
		    return null;
		}
	}

	/**
	 * Rejects the invitation and reports success. The group is looked up directly rather than
	 * through validateGroup, so an inactive group can still be rejected. A missing group skips
	 * both writes, yet the reject-success response is still returned.
	 */
	@Override
	public boolean delete(ICRESTUri restURI, String digest) throws ICRESTException 
	{
	    HttpServletRequest request = IAMUtil.getCurrentRequest();
		try
		{
			Digest invDigest = validateDigest(digest);
			
			JSONObject digestDetails = new JSONObject(invDigest.getArgsData());
			long zgid = digestDetails.getLong("ZGID");
			
			Group grp = Util.GROUPAPI.getGroup(zgid);
			if(grp != null)
			{
				// The invitation, keyed by the group's zaid, the zgid and the email, gets status 2
				// before the digest is marked validated.
				RestProtoUtil.PUT(Accounts.getGroupInvitationURI(grp.getZaid(), zgid, invDigest.getEmailId()), GroupInvitation.newBuilder().setInviteStatus(2).build());
				Accounts.getDigestURI("system", invDigest.getDigest()).PUT(Digest.newBuilder().setIsValidated(true).build());
			}
            
			restURI.getRESTRepresentation()
            .addCustomProperty("code", StatusCode.GROUPINVITATION_REJECT_SUCCESS.getCode())
            .setMessage(StatusCode.GROUPINVITATION_REJECT_SUCCESS.getMessage())
            .addCustomProperty("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.GROUP.INVITATION.REJECTED.SUCCESS"));
			
			return true;
		}
		catch (ICRESTException e) 
		{
			// Errors from validateDigest pass through unchanged so their specific codes reach the
			// client.
			throw e;
		}
		catch(Exception e)
		{
		    LOGGER.log(Level.WARNING,"Error while rejecting the group invitation", e);
		    // A ResourceException keeps its own error code and description; any other exception
		    // becomes GENERAL_ERROR.
		    if(e instanceof ResourceException)
		    {
		        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		        .setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode())
		        .setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription())
		        .addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		    }
		    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		    .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
		    .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
		
	}
	
	/**
	 * Registers an account for the invited email from the body fields, then adds it to the group.
	 * Returns true whenever the register call answers 200, even if adding to the group fails;
	 * otherwise it returns false. A missing "newsletter" value fails when it is unboxed and ends
	 * in update's generic catch.
	 */
	private boolean processNewUser(ICRESTUri uri,ResourceObject resObject,String emailId,Group grp)throws Exception
	{
		String password = (String)resObject.get("password");
		String firstName = (String)resObject.get("firstname");
		String lastName = (String)resObject.get("lastname");
		boolean newsLetter = (Boolean)resObject.get("newsletter");
		String country = (String)resObject.get("country");
        String country_state = (String)resObject.get("country_state");
		// When "tos.enabled.for.group.invitation" is on (the default is true), the body's tos must
		// be true; when it is off, tos counts as accepted.
		boolean tos = ((Boolean) AccountsConfiguration.getConfigurationTyped("tos.enabled.for.group.invitation", true)).booleanValue() ? resObject.getBoolean("tos") : true;

		if(!tos)
		{
		    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		    .setCustomErrorCode(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode())
		    .setCustomErrorMessage(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.SIGNUP.POLICY.ERROR.TEXT")); //$NON-NLS-1$ //$NON-NLS-2$
    	}
		
        Register.Builder registerB = Register.newBuilder()
            .setAcceptTos(tos)
            .setEmail(emailId)
            .setPassword(password)
            .setFirstName(firstName)
            .setLastName(lastName)
            .setCountry(country)
            .setNewsletter(newsLetter)
            .setCountryState(country_state)
            ;
        // The invitation already proves the email address, so no confirmation mail or captcha is needed
        RegisterURI registerURI = Accounts.getRegisterURI();
        registerURI.addHeader(HTTPHeader.DISABLE_MAIL.getName(), "true");
        registerURI.addAttribute(emailId+"_verified", "true");	//No I18N
        registerURI.addAttribute("isSkipCaptcha", "true");
		try
		{
			// The current REST URI is attached before the POST so the register call receives it as
			// a request attribute.
			registerURI.addAttribute("ZA_CURRENT_ICREST_URI", uri);
			registerURI.POST(registerB.build());
		}
		catch (ResourceException ex)
		{
			LOGGER.log(Level.SEVERE,"Exception while adding the using through group invitation", ex);
			// A registration failure is logged here and rethrown, so update's generic catch maps
			// and audits it.
			throw ex;
		}

        RESTRepresentation representation = registerURI.getRepresentation();
        PBRepresentationOrBuilder pbr = representation.getPBROrBuilder();
        // Only HTTP 200 counts as success; the first message in the response is the created
        // Register, which carries the new zuid.
        if(pbr.getHttpResponseCode() == 200)
        {
        	Register reg = (Register) representation.getMessages().get(0);
        	// The invitation is marked accepted (status 1) only when adding the member succeeds;
        	// the method still returns true if it does not.
        	if(Util.GROUPAPI.addMemberInGroup(grp.getZGID(), IAMUtil.getLong(reg.getZuid()), false, false, true))
        	{
        		RestProtoUtil.PUT(Accounts.getGroupInvitationURI(grp.getZaid(), grp.getZGID(), emailId), GroupInvitation.newBuilder().setInviteStatus(1).build());
        	}
            return true;
        }
        return false;
	}
	
    /**
     * Looks up the digest limited to the GROUP_INVITATION type and checks in order: missing or
     * args failing Util.isValid gives INVALID_DIGEST, already validated gives
     * DIGEST_ALREADY_VALIDATED, and an expiry before now gives DIGEST_EXPIRED. For example, an
     * expiry 1000 ms in the past is rejected as expired. Missing and expired digests share one
     * localized message.
     */
    public static Digest validateDigest(String digest) throws Exception
    {
    	HttpServletRequest request = IAMUtil.getCurrentRequest();
        Digest invDigest = com.zoho.accounts.internal.util.Util.getDigest(digest,new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, DigestType.GROUP_INVITATION.dbValue()));
    	if (invDigest == null || !Util.isValid(invDigest.getArgsData()))
        {
        	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
            .setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode())
            .setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage())
			.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.GROUPINVITATION.INVALID_DIGEST"));
        }
        else if (invDigest.getIsValidated())
        {
        	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
            .setCustomErrorCode(StatusCode.DIGEST_ALREADY_VALIDATED.getCode())
            .setCustomErrorMessage(StatusCode.DIGEST_ALREADY_VALIDATED.getMessage())
			.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.GROUPINVITATION.ALREADY_ACCEPTED_REJECTED"));
        }
        else if (invDigest.getExpiryTime() < System.currentTimeMillis())
        {
        	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
            .setCustomErrorCode(StatusCode.DIGEST_EXPIRED.getCode())
            .setCustomErrorMessage(StatusCode.DIGEST_EXPIRED.getMessage())
			.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.GROUPINVITATION.INVALID_DIGEST"));
        }
        return invDigest;
    }
    
    /**
     * A missing group gives NO_SUCH_GROUP and an inactive group gives CANNOT_JOIN_INACTIVE_GROUP;
     * both show the invalid-digest text to the user.
     */
    public static Group validateGroup(long zgid)throws Exception
    {
    	 Group grp = Util.GROUPAPI.getGroup(zgid);
         if(grp == null)
         {
         	 throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
		         .setCustomErrorCode(StatusCode.GROUPINVITATION_NO_SUCH_GROUP.getCode())
		         .setCustomErrorMessage(StatusCode.GROUPINVITATION_NO_SUCH_GROUP.getMessage())
				 .addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUPINVITATION.INVALID_DIGEST"));
         	
         }
         else if(!grp.isActive())
         {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
		        .setCustomErrorCode(StatusCode.GROUPINVITATION_CANNOT_JOIN_INACTIVE_GROUP.getCode())
		        .setCustomErrorMessage(StatusCode.GROUPINVITATION_CANNOT_JOIN_INACTIVE_GROUP.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUPINVITATION.INVALID_DIGEST"));
         }
         return grp;
    }
    
    /**
     * Returns the existing account for the email. When there is none, it first throws
     * RESOURCE_ALREADY_EXISTS if "multidc.invite.enabled" (default false) is on and the email has
     * a location in another DC. It then throws SESSION_EXISTS if someone is signed in on this
     * request. So null is returned only when no account was found and no session is present.
     */
    public static User validateUser(String emailId) throws Exception
    {
    	User user = com.adventnet.iam.internal.Util.USERAPI.getUser(emailId); 
    	if(user == null)
    	{
    		if((Boolean)AccountsConfiguration.getConfigurationTyped("multidc.invite.enabled", false))
    		{
    			DCLocation loc = GeoDCHandler.getUserLocation(emailId);
	    		if(loc != null)
	    		{
	    			throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
						.setCustomErrorCode(StatusCode.GROUPINVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())
						.setCustomErrorMessage(StatusCode.GROUPINVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUP.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", loc.getDescription(), com.adventnet.iam.internal.Util.getSupportEmailId(user)));
	    		}
    		}
    		if(IAMUtil.getCurrentUser() != null)
    		{
    			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.GROUPINVITATION_SESSION_EXISTS.getCode())
					.setCustomErrorMessage(StatusCode.GROUPINVITATION_SESSION_EXISTS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUP.INVITATION.SIGNOUT.AND.CONTINUE", emailId));	
    		}
    	}
    	return user;
    }


}
