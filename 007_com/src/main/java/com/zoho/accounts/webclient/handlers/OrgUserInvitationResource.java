/*
 * Accepts and rejects invitations that add a person to an org, an app account or a service org,
 * each identified by an invitation digest string. create always hands off to
 * NewOrgUserInvitationResource. update and delete first load and type-check the digest, and hand
 * off to that class when a per-zid-type configuration flag is on; otherwise they run the flow in
 * this class. Acceptance runs validateDigest, then processServiceOrgInvite for "sorg" digests or
 * processAppAccountInvite for others. Each of those checks the stored invitation, moves or
 * verifies an existing user or registers a new one through processNewUser, adds the membership,
 * optionally calls the inviting service back, and marks the invitation and digest as used.
 * Rejection records the rejection, deletes the digest and offers a redirect only to a trusted
 * domain.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Org;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.interdc.multidc.MultiDCImportResource;
import com.zoho.accounts.internal.interdc.multidc.MultiDCUtil;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.webclient.handlers.invitation.processor.InvitationProcessor;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST handler whose resource identifier in update and delete is the raw digest string taken from
 * the invitation link. The public static helpers are also used on their own, and several of them
 * write to the current request or to ThreadLocalObjects so that later code in the same request can
 * read what they stored.
 */
public class OrgUserInvitationResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(OrgUserInvitationResource.class.getName());
    /**
     * Results returned by validateUserforSorg. SAMEORG means the user already belongs to the
     * target org. ADDTOORG means a personal user who must be moved into it. DIFFORG means the user
     * stays in another org, or is a cloned user. Callers turn DIFFORG into member type 4.
     */
    private static final int SAMEORG = 0;
    private static final int ADDTOORG = 1;
    private static final int DIFFORG = 2;

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
    	// Creating invitations is not handled here at all; the call and its result pass straight
    	// through.
    	NewOrgUserInvitationResource obj = new NewOrgUserInvitationResource();
		return obj.create(restURI, resourceObject);		
    }
    
    @Override
    public boolean delete(ICRESTUri restURI, String digest) throws ICRESTException {
    	AccountsProto.Account.Digest digestObj=null;
    	  try {
	    	    digestObj=Util.getDigest(digest,null);
	    	    // Only the two invitation digest types pass. A missing digest or any other type is
	    	    // reported as an invalid URL before any configuration is read.
	    	    if(digestObj == null || (!AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue().equals(digestObj.getDigestType()) && !AccountsConstants.DigestType.UNVERIFIED_INVITATION.dbValue().equals(digestObj.getDigestType()))) {
	    	    	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
	    	    }
	    		// The key ends with the digest's zid type, so a service-org digest reads
	    		// "invitation.unification.api.flow.sorg". The default is false, which keeps the
	    		// request on the flow in this class.
	    		boolean isUnifyEnabled = (boolean)AccountsConfiguration.getConfigurationTyped("invitation.unification.api.flow." + digestObj.getZidType(), false);
	      		if(isUnifyEnabled) {
	      			NewOrgUserInvitationResource obj = new NewOrgUserInvitationResource();
	      			return obj.delete(restURI, digest, digestObj);
	      		}
    	  }
  	   catch(ICRESTException e){
   		   // An ICRESTException is rethrown as it is, so that the generic handler below does not
   		   // replace its specific error code.
   		   throw e;
   	   }  
    	  catch(Exception e){
    	    	LOGGER.log(Level.SEVERE, "Exeption while accepting org user invitation", e);
    	    	// Any other failure during routing becomes a precheck-validation error with a
    	    	// general localized message, and the cause goes only to the log.
    	    	throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    	    }
    	try {
   		  	// The stored digest is checked again here. With the flag true, a digest already marked
   		  	// validated always makes validateDigest throw, and so does an expired one. A link that
   		  	// was already accepted, or that has run out, therefore cannot be rejected.
   		  	digestObj=validateDigest(digestObj, true);
   		 	// The digest's args JSON supplies the org type, the app account invitation id and the
   		 	// fallback reject callback URL used below.
   		 	JSONObject digestJson=new JSONObject(digestObj.getArgsData());
   		 	String rejectUrl=null;
   		 	boolean isCallback=false;
   		 	// Service-org invitations are stored under the org type converted by ServiceOrgUtil.
   		 	// The invitation is read first, so that its reject URL and callback flag come from the
   		 	// copy taken before the status update.
   		 	if("sorg".equalsIgnoreCase(digestObj.getZidType())) {
   		 		int orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
   		 		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
   				AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, digestObj.getZid(),orgType, digestObj.getEmailId());
   				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation sorgInv = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(invUri);
   				// The stored rejected count is raised by one, for example from 3 to 4. The PUT
   				// sends only the status (2) and this count.
   				int rejectedCount=sorgInv.getRejectedCount();
   				rejectedCount++;
   				invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, digestObj.getZid(),orgType, digestObj.getEmailId());
   				invUri.PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setStatus(2).setRejectedCount(rejectedCount).build());
   				(Accounts.getDigestURI("system", digestObj.getDigest())).DELETE();
				rejectUrl = sorgInv.getRejectUrl();
   				String argsData = sorgInv.getArgsData();
   				// A callback is made only when the invitation's own args data holds "callback":
   				// true. Args that are missing or do not contain that key leave it off.
   				if(IAMUtil.isValid(argsData)){
   					JSONObject sorgArgsData = new JSONObject(sorgInv.getArgsData());
   					if(sorgArgsData.has("callback") && sorgArgsData.getBoolean("callback")){
   						isCallback = true;
   					}
   				}
   		 	}
   		 	else {
		 		// Invitation details are fetched only when the digest carries an app account
		 		// invitation id. Otherwise invdetails stays null, the role comes from the digest,
		 		// and the whole invitation is marked rejected instead.
		 		AccountsProto.Account.Invitation.InvitationDetails invdetails=null;
		 		Accounts.InvitationDetailsURI invdet=null;
		 		String zaid = getZaid(digestObj);
		 		if(digestJson != null && digestJson.has(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue())) {
			 		invdet = Accounts.getInvitationDetailsURI(zaid, digestObj.getEmailId(),digestJson.get(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue()));
					invdetails = invdet.GET();
		 		}
		   		// getUserRole prefers the org role on the details, then ZA_USER_ROLE in the
		   		// digest, then 0. The role picks which allowed-IP ranges apply.
		   		int userRole = getUserRole(invdetails, digestJson);
		 		String ipaddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
		 		// The inviter's contact email appears in the restricted-IP error message. It stays
		 		// empty when the details name no inviter or that user has no contact email.
		 		String contact_email = "";
		   		if(invdetails != null && IAMUtil.isValid(invdetails.getInvitedBy())){
		   			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(invdetails.getInvitedBy());
		   			if(user!=null && IAMUtil.isValid(user.getContactEmail())){
		   				contact_email=user.getContactEmail();
		   			}
		   		}
		   		// Rejecting is also bound by the org's allowed IP ranges for the invited role. A
		   		// client outside every configured range gets UNAUTHORIZED before anything is
		   		// written.
		   		validateIPAddress(ipaddress,IAMUtil.getLong(zaid),userRole,contact_email);
		 		if(invdetails != null)
		   		{
			 		invdet = Accounts.getInvitationDetailsURI(zaid,digestObj.getEmailId(), digestJson.get(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue()));  
					// Only the details record for this app account invitation gets reject status
					// 2. The request also carries a "reinvite.restrict" attribute set to false.
					invdet.addAttribute("reinvite.restrict", false).PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setRejectStatus(2).build());
					rejectUrl = invdetails.getRejectUrl();
					String argsData = invdetails.getArgsData();
		   			if(IAMUtil.isValid(argsData)){
		   				JSONObject argsDataJson = new JSONObject(argsData);
		   				if(argsDataJson.has("callback") && argsDataJson.getBoolean("callback")){
		   					isCallback = true;
		   				}
		   			}
		   		}
		   		else
		   		{
			 		(Accounts.getInvitationURI(zaid,digestObj.getEmailId())).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(2).build());
		   		}
		 		(Accounts.getDigestURI("system", digestObj.getDigest())).DELETE();
			}
   		 	// When the invitation gives no reject URL, the digest's REJECT_CALLBACK_URL is used,
   		 	// and the callback is switched off. For example, an invitation with no reject URL but
   		 	// a digest with one gets a plain redirect and no server call.
   		 	if(!IAMUtil.isValid(rejectUrl)) {
   		 		rejectUrl = digestJson.has(AccountsConstants.DigestParams.REJECT_CALLBACK_URL.dbValue()) ? digestJson.getString(AccountsConstants.DigestParams.REJECT_CALLBACK_URL.dbValue()) : null;
   		 		isCallback = false;
   		 	}
   		 	// The rejected status is put on the response before any redirect handling, so the
   		 	// reply reports a rejection even when no redirect URL is added.
   		 	restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.ORG_USER_INVITATION_REJECTED.getCode()).setMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_REJECTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.INVITATION.REJECTED.TITLE"));
   		    // A null or untrusted rejectUrl only logs a warning here. Whether it is used is
   		    // decided below.
   		    boolean isTrustedDomain = IAMUtil.isTrustedDomain(rejectUrl);
   		 	if(!isTrustedDomain) {
   		 		LOGGER.log(Level.WARNING, "!!!Given reject url {0} is not trusted", new Object[]{rejectUrl});
   		 	}
   		 	if(isCallback) {
   		 		String response = null;
   		 		JSONObject resObj = null;
   		 	    String rejectRedirectUrl=null;
   		 		// The server fetches the reject URL itself only when it is trusted, or when the
   		 		// "inv.skip.trusted.check" setting is true. Otherwise response stays null and no
   		 		// redirect is returned.
   		 		if(Boolean.valueOf(AccountsConfiguration.getConfiguration("inv.skip.trusted.check", "false")) ||  isTrustedDomain) {
   		 			response = CSUtil.connectAndGet(rejectUrl);
   		 			LOGGER.log(Level.INFO, "Invitaion reject Callback Response: {0}", new Object[]{response});
   		 		}
   		 		try {
		 			// An empty or unparsable callback body leaves resObj null. It is logged and
		 			// not treated as an error, and the result is the "not valid" warning below.
		 			if(IAMUtil.isValid(response)){
		   				resObj = new JSONObject(response);
		 			}
		   		 }
		   		 catch(Exception ex) {
		   			 LOGGER.log(Level.WARNING, "Invalid reject Callback Response provided - {0}",new Object[] {response});
		   		 }
   		 		if(resObj != null && resObj.has("redirectUrl")) {
   		 			rejectRedirectUrl = resObj.getString("redirectUrl");
   		 		}
   		 		// A redirectUrl returned by the callback is trusted on its own domain check,
   		 		// separately from the reject URL. On success the method returns at once with that
   		 		// URL in the response.
   		 		if(IAMUtil.isValid(rejectRedirectUrl)) {
   		 			isTrustedDomain = IAMUtil.isTrustedDomain(rejectRedirectUrl);
   		 			if(isTrustedDomain) {
   		 				restURI.getRESTRepresentation().addCustomProperty("redirectUrl", rejectRedirectUrl);
   		 				return true;
   		 			}
   		 			LOGGER.log(Level.WARNING, "!!!Respose reject redirect url {0} is Not Trusted", new Object[]{rejectRedirectUrl});
   		 		}
   		 		else {
   		 			// The callback gave no usable redirect URL, so the response carries only the
   		 			// rejected status and the method still returns true below.
   		 			LOGGER.log(Level.WARNING, "!!!Respose reject redirect url {0} is not Vaild", new Object[]{rejectUrl});
   		 		}
   		 	}
   		 	else {
   		 		// Without a callback, the reject URL is offered to the client as a redirect only
   		 		// when its domain is trusted. An untrusted URL has only been logged.
   		 		if(isTrustedDomain) {
   		 			restURI.getRESTRepresentation().addCustomProperty("redirectUrl", rejectUrl);
   		 		}
   		 	}
   	   }
   	   catch(ICRESTException e){
   		   throw e;
   	   }  
   	   catch(Exception e){
   		    LOGGER.log(Level.WARNING,"Exception while rejecting the org invitation" , e);
		    	// A ResourceException keeps its own error code and description in the REST error.
		    	// Every other failure becomes a general error.
		    	if(e instanceof ResourceException){   	
		    		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	           }
		    	throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    	   }
    	return true;
    	}
    
    public static AccountsProto.Account.Digest validateDigest(String digest)throws Exception {
    	// Same as the two-argument form with skipValidatedDigest set to true, so an already
    	// validated digest is always refused.
    	return validateDigest(digest, true);
    }

	public static AccountsProto.Account.Digest validateDigest(String digest, boolean skipValidatedDigest) throws Exception
	{
		// The lookup is filtered to the account-invitation digest type, and the digest object is
		// then checked by the overload below.
		AccountsProto.Account.Digest digestObj=Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));						
		return validateDigest(digestObj, skipValidatedDigest);	
	}
	
	/**
	 * Returns the same digest object only when it is of an invitation type, is not expired and, if
	 * skipValidatedDigest is true, has not been validated yet. With the flag true, a validated
	 * digest never returns: every branch below throws an error that tells a used link apart for
	 * the invitee, for another signed-in user, or for a visitor with no session. With the flag
	 * false, a validated digest gets only the expiry check.
	 */
	public static AccountsProto.Account.Digest validateDigest(AccountsProto.Account.Digest digestObj, boolean skipValidatedDigest) throws Exception
	{
		if(digestObj == null || (!AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue().equals(digestObj.getDigestType()) && !AccountsConstants.DigestType.UNVERIFIED_INVITATION.dbValue().equals(digestObj.getDigestType()))) {
   			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
    	}
    	 else {
    		 JSONObject digestJson=new JSONObject(digestObj.getArgsData());	
    		 // The service logo name defaults to an empty string through optString. It is attached
    		 // to the errors below so the error page can carry it.
    		 String serviceLogoName = digestJson.optString(AccountsConstants.DigestParams.SERVICE_LOGO_NAME.dbValue());
			 if(digestObj.getIsValidated() && skipValidatedDigest) {
				 // The configured level controls the freshness check for service-org links. At 0
				 // or below it is skipped. At 1 a stale link is only logged. At 2 or more a stale
				 // link is reported as a missing invitation instead of as an already-used one.
				 int configVal = (int)AccountsConfiguration.VALIDATE_INVITATION_ON_DIGEST_VALIDATION.toIntValue(); 
                 // By default the redirect offered to the invitee is the service URL stored on the
                 // digest. When the app setting "use.redirecturl.validated.invite" is "true", the
                 // web URL of the digest's service replaces it.
                 String redirect_link = digestObj.getServiceUrl();//No I18N
                 User currentUser = IAMUtil.getCurrentUser();
                 if("true".equals(AppConfiguration.getConfiguration(digestObj.getAppName(), "use.redirecturl.validated.invite", "false"))) {//No I18N
                 // Use the service's web URL as the redirect link for an already validated invitation
                	 redirect_link = com.adventnet.iam.internal.Util.SERVICEAPI.getService(digestObj.getAppName()).getWebUrl();
                 }
   				 if(digestObj.getZidType().equalsIgnoreCase("sorg")) {
   					int orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
				    // The service org is loaded only to put its HTML-encoded name into the
				    // messages below.
				    ServiceOrg Sorg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(digestObj.getZid()));
				    boolean isInValid = false;
				    if(configVal > 0) {
		                AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType, digestObj.getEmailId());
		                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(invUri);
		                // The link counts as stale when the invitation is gone or was created
		                // after the digest. For example, an invitation created at time 2000 and a
		                // digest from time 1000 means the invitation was issued again after this
		                // link.
		                if(invitation == null || invitation.getCreatedTime() > digestObj.getCreatedTime()) {
		                	isInValid = true;
		                }
				    }
					if(currentUser != null) {
						// The signed-in user owns the invited email, so the error is
						// MEMBER_ALREADY_EXIST with a redirect link. The "is_network" digest key
						// chooses the service-org or the org wording.
						if(currentUser.containsEmail(digestObj.getEmailId())){
							if(isInValid) {
			                	LOGGER.log(Level.WARNING, "User accessed invalid Invitation : EMAIL_ID : {0}, ORG_TYPE : {1}, ZSOID : {2}", new Object[] {SigninUtil.getMorphedEmail(digestObj.getEmailId()), orgType, digestObj.getZid()});
			                	if(configVal >= 2) {
			                		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC")).addCustomData("service_logo_name",serviceLogoName);
			                	}
							}
							throw new ICRESTException(ICRESTErrorCode.MEMBER_ALREADY_EXIST).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("redirect_link", redirect_link).addCustomData("is_network", digestJson.has("is_network")).addCustomData("localized_message", I18NUtil.getMessage(digestJson.has("is_network")?"IAM.SORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW":"IAM.ORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW",IAMEncoder.encodeHTML(Sorg.getOrgName()))).addCustomData("service_logo_name",serviceLogoName);
						}
						// Someone else is signed in, so the message names that user's contact
						// email as the wrong account for this used link.
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("is_network", digestJson.has("is_network")).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.VALIDATED.INCORRECT.USER", currentUser.getContactEmail())).addCustomData("service_logo_name",serviceLogoName);
					} else {
						// With no session, the stale check can still produce a not-exists error;
						// otherwise the visitor is told the invitation was already used.
						if(isInValid) {
		                	LOGGER.log(Level.WARNING, "User accessed invalid Invitation : EMAIL_ID : {0}, ORG_TYPE : {1}, ZSOID : {2}", new Object[] {SigninUtil.getMorphedEmail(digestObj.getEmailId()), orgType, digestObj.getZid()});
		                	if(configVal >= 2) {
		                	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC")).addCustomData("service_logo_name",serviceLogoName);
		                	}
						}
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(digestJson.has("is_network")?"IAM.SORGINVITATION.ALREADY_INCLUDED":"IAM.ORGINVITATION.ALREADY_INCLUDED" , IAMEncoder.encodeHTML(Sorg.getOrgName()))).addCustomData("service_logo_name",serviceLogoName);
					}
   				 }
   				 else {
   					// Org invitations get no freshness check. The org is resolved through getZaid
   					// only to put its encoded name into the messages.
   					String zaid = getZaid(digestObj);
   					Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));
   					if(currentUser != null) {
			    		if(currentUser.containsEmail(digestObj.getEmailId())) {
			    			throw new ICRESTException(ICRESTErrorCode.MEMBER_ALREADY_EXIST).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("redirect_link", redirect_link).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW", IAMEncoder.encodeHTML(org.getOrgName()))).addCustomData("service_logo_name",serviceLogoName);
			    		} else {
			    			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.VALIDATED.INCORRECT.USER", currentUser.getContactEmail())).addCustomData("service_logo_name",serviceLogoName);
			    		}
		    		} else {
		    			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY_INCLUDED", IAMEncoder.encodeHTML(org.getOrgName()))).addCustomData("service_logo_name",serviceLogoName);
		    		}
   				 }
   			 }
			 else if(digestObj.getExpiryTime() < System.currentTimeMillis()){
		    	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.EXPIRED.URL.DESC")).addCustomData("service_logo_name",serviceLogoName);
		     }
	     return digestObj;	    	
    	}
	}
	
    /**
     * Throws ORG_USER_INVITATION_NOT_EXISTS for a missing invitation, and an already-rejected
     * error when the invite status is 2, the value delete writes. Before the status check it
     * stores the invitation's identity provider in the request attribute "idp", which update's
     * error handling reads for auditing, so the attribute is set even when the rejection error
     * follows.
     */
    public static void validateInvitation(AccountsProto.Account.Invitation invitation) throws ICRESTException{
    	if(invitation == null){
    		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
    	}
    	else {
    		IAMUtil.getCurrentRequest().setAttribute("idp", invitation.getIdp());
    		if(invitation.getInviteStatus()==2){
        		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.INVITATION.ALREADY.REJECTED"));
        	}
    	}
    }
    
    public static AccountsProto.Account.Invitation.InvitationDetails validateInvitationDetails(AccountsProto.Account.Invitation invitation,String appName,Org org,String adminEmail) throws Exception{
    	// Only the first details entry is examined. processAppAccountInvite fetches the invitation
    	// filtered to the digest's app account invitation id, so that entry is the matching one.
    	AccountsProto.Account.Invitation.InvitationDetails inviDet=(invitation !=null && invitation.getInvitationDetailsCount()>0) ? invitation.getInvitationDetails(0) : null;
    	if(inviDet == null){
    			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_DETAILS_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_DETAILS_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
    	}
    	// The org check comes after the details check, so a missing invitation is reported before
    	// a missing org, and both use the same details-not-exists code.
    	if(org == null){
    		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_DETAILS_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_DETAILS_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
    	}
    	else {
    		//Check invitation Reject Status
    		if(inviDet.getRejectStatus()==2){
        		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_INVITATION_REJECTED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_INVITATION_REJECTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.INVITATION.ALREADY.REJECTED"));
        	}
        	if(inviDet.getRejectStatus()==1){
        		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCEPTED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCEPTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCEPTED"));
        	}
    		//Check for Inactive App Account
    		if(inviDet.getStatus() != 1){
    			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INACTIVE_APP_ACCOUNT_INVITATION.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INACTIVE_APP_ACCOUNT_INVITATION.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.INACTIVE.INVITATION",adminEmail));
    		}
    		//Check for the user Limit of app Account 
    		if(!CSUtil.isUserAvailableInAppAccountLicense(appName, String.valueOf(org.getZOID()), inviDet.getZaaid(), true)){
    			throw new ICRESTException(ICRESTErrorCode.MAX_ACCOUNT_LIMIT_REACHED).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_USER_LIMIT_EXCEEDED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_USER_LIMIT_EXCEEDED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.MAX.APPACCOUNT.USER.LIMIT.EXCEEDED"));
    		}
    	}
    	return inviDet;
    }
    
    /**
     * Checks run in a fixed order: missing invitation, status 2, inactive flag, then status 1. An
     * invitation that is both inactive and has status 1 is therefore reported as inactive. As in
     * validateInvitation, the "idp" request attribute is stored before the status checks.
     */
    public static void validateSorgInvitation(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation,String adminEmail) throws ICRESTException{
    	if(invitation == null){
    		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
    	}
    	else {
    		IAMUtil.getCurrentRequest().setAttribute("idp", invitation.getIdp());
			if(invitation.getStatus()==2){
        		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.INVITATION.ALREADY.REJECTED"));
        	}
    		if(invitation.getIsActive()!=1){
    			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.SORG_USER_INVITATION_INACTIVE_SERVICEORG_INVITATION.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.SORG_USER_INVITATION_INACTIVE_SERVICEORG_INVITATION.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SORGINVITATION.ERROR.INACTIVE",adminEmail));
    		}
			if(invitation.getStatus()==1){
        		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCEPTED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCEPTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCEPTED"));
        	}
    	}
    }
    
    /**
     * Requires a signed-in user whose zuid equals the target user's zuid, and throws
     * ORG_USER_INVITATION_INVALID_USER otherwise. The email argument plays no part in the check.
     */
    private static void validateUser(User targetUser,String emailId) throws Exception{
        User currentUser=IAMUtil.getCurrentUser();
    	if(currentUser == null){
    		throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
    	}
    	else {
    		if(!currentUser.getZuid().equals(targetUser.getZuid())){
    			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
    		}
    	}
    }
    
    /**
     * Same session check as the two-argument form, with more checks for org users. An org user
     * from a different org gets NO_PERMISSION naming both orgs and the admin email. An org user
     * from the same org who is already a member of the invited app account gets
     * RESOURCE_ALREADY_EXISTS. A personal (non-org) user passes, and is moved into the org later
     * by the caller.
     */
    private static void validateUser(User targetUser,String emailId,Org targetOrg,String adminEmail,AccountsProto.Account.Invitation invitation,JSONObject digestJson,String appName) throws Exception{
    	User currentUser=IAMUtil.getCurrentUser();
    	if(currentUser == null){
    		throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
    	}
    	else {
    		if(!currentUser.getZuid().equals(targetUser.getZuid())){
    			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
    		}else{
    			if(targetUser.isOrgUser()){
    				// The user's current org is read only for its display name in the cross-org
    				// error message.
    				Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(targetUser.getZOID());
					if(targetUser.getZOID() != targetOrg.getZOID()) {	
	        			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.CANNOT.JOIN.ANOTHER.ORG", emailId,org.getDisplayName(),targetOrg.getDisplayName(), adminEmail));
	        		}
        			// When isAccountMemberAdded cannot tell the org type or the app account, it
        			// returns true, so in that case this check also refuses the acceptance as
        			// already joined.
        			boolean isMemberAdded = isAccountMemberAdded(targetUser, appName, invitation, digestJson);
	        		if(isMemberAdded){
	        			throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.ALREADY.JOINED.IN.ORG"));
	        		}
    			}
    		}
    	}
    }
    
    /**
     * Returns false only when both an org type and a matching app account id are known and the
     * app-account API finds no member record for the user. In every other case it returns true.
     * For example, a digest without ORG_TYPE, for an app that has no app-account org type, yields
     * -1, the lookup is skipped and the result is true.
     */
    public static boolean isAccountMemberAdded(User targetUser, String appName, AccountsProto.Account.Invitation invitation, JSONObject digestJson) throws Exception {
    	int orgType = -1;
		// The digest's ORG_TYPE takes precedence, and the app name's app-account org type is the
		// fallback. -1 means neither is known.
		if(digestJson.has(AccountsConstants.DigestParams.ORG_TYPE.dbValue())) {
			orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
		}
		else {
			AccountsConstants.OrgType ot = AccountsConstants.OrgType.getAppAccountOrgType(appName);
			if(ot != null) {
				orgType = ot.getType();
			}
		}
		String zaaid = null;
		if(invitation.getInvitationDetailsCount() > 0) {
			// The details entry is matched case-insensitively on the digest's app account
			// invitation id. The digest is expected to carry that id whenever the invitation has
			// details, since getString throws when the key is absent.
			for(AccountsProto.Account.Invitation.InvitationDetails invDet : invitation.getInvitationDetailsList()) {
				if(invDet.getAppaccountInvitationId().equalsIgnoreCase(digestJson.getString(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue()))) {
					zaaid = invDet.getZaaid();
					break;
				}
			}
		}
		boolean isMemberAdded = true;
		if(orgType != -1 && IAMUtil.isValid(zaaid)) {
    			AccountMember member = com.adventnet.iam.internal.Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(targetUser.getZuid()));
    			if(member == null){
    				isMemberAdded = false;
    			}
		}
		else {
			LOGGER.log(Level.INFO, "Member validation skipped in inivtation flow. ORGT_YPE : {0}, zsoid : {1}", new Object[] {orgType, zaaid, targetUser.getZuid()});
		}
		return isMemberAdded;
	}

    
    /**
     * Classifies the signed-in invitee against the target org and returns one of the three org
     * constants. An org user of the same org gives SAMEORG. An org user of another org gives
     * DIFFORG when allowExternal is true and otherwise throws NO_PERMISSION. A personal cloned
     * user gives DIFFORG, and any other personal user gives ADDTOORG. A missing session, or a
     * session for someone other than the invitee, throws.
     */
    private static int validateUserforSorg(User targetUser,String emailId,Org targetOrg,String adminEmail, boolean allowExternal) throws Exception{
    	User currentUser=IAMUtil.getCurrentUser();
    	if(currentUser == null){
    		throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
    	}
    	else {
    		if(!currentUser.getZuid().equals(targetUser.getZuid())){
    			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
    		}else{
    			if(targetUser.isOrgUser()){
    				Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(targetUser.getZOID());
					if(targetUser.getZOID() != targetOrg.getZOID()) {
						if(!allowExternal) {	
				        throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.CANNOT.JOIN.ANOTHER.ORG", emailId,org.getDisplayName(),targetOrg.getDisplayName(), adminEmail));
						}
						return DIFFORG;
	        		}else{
	        			return SAMEORG;
	        		}
    			}
    			else{
    				if(targetUser.isClonedUser()){
    					return DIFFORG;
    				}
    			}
    		}
    	}
    	return ADDTOORG;
    }
	
    /**
     * Moves a personal user into the target org with the invited role and confirms the invited
     * address. It snapshots the user with all subresources, migrates that snapshot with the new
     * role through CSUtil, sends notifications without letting them fail the move, marks the email
     * or mobile confirmed if it was not already, and clears the current user's ticket cache so
     * that later reads in this request see the moved account.
     */
    public static void moveUserToOrg(User targetUser,String emailId,String targetZoid,int userRole) throws ResourceException {
		// An invited admin role is lowered to moderator, so a user moved in through an invitation
		// never arrives as an org admin.
		if(userRole == AppServiceMember.UserRole.ADMIN.getRoleInt()){
			userRole = AppServiceMember.UserRole.MODERATOR.getRoleInt();
		}
		Accounts.UserURI targetUserURI = Accounts.getUserURI(targetUser.getZaid(), targetUser.getZuid());
		// The snapshot is taken through a plain user URI. Both URIs used for the move then carry
		// the user-migration-mode attribute set to "true".
		AccountsProto.Account.User movableTargetUser = ProtoToZliteUtil.toUserWithAllSubResources(targetUserURI);
	    targetUserURI = (Accounts.UserURI) Accounts.getUserURI(targetUser.getZaid(), targetUser.getZuid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true");
	    Accounts.UserURI targetZoidURI = (Accounts.UserURI) Accounts.getUserURI(targetZoid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true");
		CSUtil.handlerUserMovement(targetUser, targetUserURI , targetZoidURI , AccountsProto.Account.User.newBuilder().mergeFrom(movableTargetUser).setUserRole(userRole).build());
		// Language and ticket-clear notifications run after the move. Their failures are logged at
		// FINE and do not undo or stop the move.
		try {
			AccountsSetup.getInstance().notifyLanguageChange(targetUser.getZuid(), "");
			NotificationUtil.notifyUserTicketClear(targetUser.getZuid());
		}catch(Exception ex){
			LOGGER.log(Level.FINE, null, ex);
		}
		// A mobile-format identifier confirms the mobile screen name. Anything else is treated as
		// an email, and only that email's verified flag is set.
		if(IAMUtil.isValidIAMMobileFormat(emailId)){
			if(!targetUser.getEmail(emailId).isMobileLoginNameConfirmed()){
				RestProtoUtil.PUT(Accounts.getMobileScreenNameURI(targetZoid, targetUser.getZuid(), emailId), AccountsProto.Account.User.MobileScreenName.newBuilder().setUserMobileStatus(1).build());
			}
		}else{
			if(!targetUser.getEmail(emailId).isConfirmed()){
				Accounts.getUserEmailURI(targetZoid, targetUser.getZuid(), emailId).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
			}
		}
		TicketManager.clearCurrentUserCache();
    }
    
	/**
	 * Registers a new account for the invitee and returns its zuid, or null when the register call
	 * did not answer with HTTP 200. It checks terms acceptance, builds the Register message from
	 * the signup params, chooses between federated sign-in, org default identity provider and
	 * password, tags the request with role, audit type and anti-spam data, POSTs it, and finally
	 * links the federated identity when one was used.
	 */
	public static String processNewUser(SignupParams sp,String emailId,String targetZoid,int userRole,String identifierDigest,int idp,JSONObject digestJson,ICRESTUri uri,String appName, JSONObject argsJSON, boolean isServiceOrgInvite) throws Exception{
		// When "tos.enabled.for.org.invitation" is true (its default), the user's own acceptance
		// counts. Otherwise terms count as accepted. The error is raised only when acceptance is
		// false and the signup params actually carry a terms field.
		boolean tos = (boolean)AccountsConfiguration.getConfigurationTyped("tos.enabled.for.org.invitation", true) ? sp.isTosAccepted() : true;
		if(!tos && sp.hasTos()){
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.TERMS.POLICY"));
		}
		// Marks in the thread that the second terms flag was supplied, for code later in the same
		// request to read.
		if(sp.hasVikkraTos()) {
			ThreadLocalObjects.addToThreadLocal("vikkra_tos_accepted", true);
		}
		// When the second terms flag is present, its value decides acceptTos. Otherwise the result
		// computed above does.
		AccountsProto.Register.Builder registerB=AccountsProto.Register.newBuilder().setAcceptTos(sp.hasVikkraTos() ? sp.isVikkraTosAccepted() : tos).setFirstName(sp.getFirstName()).setLastName(sp.getLastName()).setNewsletter(sp.isNewsletter());
		// An empty target org id leaves the zaid unset, so the registration is not tied to an org
		// by this field.
		if(IAMUtil.isValid(targetZoid)) {
			registerB.setZaid(targetZoid);
		}
		JSONObject resourceParamsJSON = new JSONObject();
		// Only keys with the "r_" prefix are copied, without the prefix, into the resource params.
		// For example {"r_user.country_code":"XX","note":1} becomes {"user.country_code":"XX"}.
		if(argsJSON != null) {
			for(String key : argsJSON.keySet()) {
				if(key.startsWith("r_")) {
					resourceParamsJSON.put(key.substring("r_".length()), argsJSON.get(key));
				}
			}
		}
		// A country given in the signup params replaces any country code carried through the
		// invitation args.
		if(sp.getCountry() != null){
			resourceParamsJSON.remove("user.country_code");
			registerB.setCountry(sp.getCountry()).setCountryState(sp.getCountryState());
		}
		if(resourceParamsJSON.length() > 0) {
			registerB.setResourceParams(resourceParamsJSON.toString());
		}
		Accounts.RegisterURI registerURI=Accounts.getRegisterURI();		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// Mobile identifiers register the phone number and add two attributes named after it, one
		// ending "_cc" with the country code and one ending "_verified". An email gets only the
		// "_verified" attribute. In both cases the invited address is registered as already
		// verified.
		if(IAMUtil.isValidIAMMobileFormat(emailId)){
			UserPhone up = new UserPhone(emailId);				
			registerB.setMobile(up.getPhoneNumber());
			registerURI.addAttribute(up.getPhoneNumber()+"_cc", up.getCountryCode());
			registerURI.addAttribute(up.getPhoneNumber()+"_verified", "true");
		}
		else{
			registerB.setEmail(emailId);
			registerURI.addAttribute(emailId+"_verified", "true");
		}
		// Service-org invitations always allow a federated provider. App-account invitations ask
		// InvitationProcessor whether the org allows this provider.
		boolean isFederatedIDPAllowed = isServiceOrgInvite || InvitationProcessor.isFederatedIDPAllowed(targetZoid, AccountsConstants.IdentityProvider.valueOfInt(idp));
		// The federated branch is taken only when validateTempDigest returns true. For any
		// provider other than the default one it either returns true or throws, so a missing or
		// mismatched federated cookie ends the signup here instead of falling back to a password.
		if(isFederatedIDPAllowed
				&& validateTempDigest(emailId, digestJson.optJSONObject("fsDetails"), request, new IAMResponse(uri), identifierDigest, idp, null)){
			registerB.setIdp(idp);
			registerURI.addAttribute("skip_password", "true");
		}
		else if(IAMUtil.isValid(targetZoid) && com.adventnet.iam.internal.Util.isIDPEnabledInDefault(targetZoid)){
			registerURI.addAttribute("skip_password", "true");
		}
		else {
			registerB.setPassword(sp.getPassword());
		}
		// The register call is told not to send mail and to skip captcha. The invitation link has
		// already tied the request to this address.
		registerURI.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(), "true");
		registerURI.addAttribute("isSkipCaptcha", "true");
		if(digestJson.has(AccountsConstants.DigestParams.DISPLAY_NAME.dbValue())) {
			registerURI.addAttribute("display_name", digestJson.getString(AccountsConstants.DigestParams.DISPLAY_NAME.dbValue()));
		}
		// The service name comes from the app name when it is valid, otherwise from APP_NAME in
		// the digest. When neither is present no servicename parameter is sent.
		QueryString qs = registerURI.getQueryString();
		if(com.adventnet.iam.internal.Util.isValid(appName)) {
			qs.addParameter("servicename", appName);
		} else if(digestJson.has(AccountsConstants.DigestParams.APP_NAME.dbValue())) {
			qs.addParameter("servicename", digestJson.getString(AccountsConstants.DigestParams.APP_NAME.dbValue()));
		}
		try{
			// The anti-spam event needs the "ZID" and "ADMIN_EMAIL_ID" keys, which both callers
			// put into digestJson just before calling.
			if(digestJson != null && digestJson.has(AccountsConstants.DigestParams.ORG_TYPE.dbValue())){
				threadLocalObjectToNotifyAntiSpam(digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue()), digestJson.getString("ZID"), isServiceOrgInvite, digestJson.getString("ADMIN_EMAIL_ID"));
			}
			// These attributes pass the role, the calling REST URI and the audit type along to the
			// register handling.
			registerURI.addAttribute("user_role", userRole);
			registerURI.addAttribute("ZA_CURRENT_ICREST_URI", uri);		
			registerURI.addAttribute("audit_signup_type", getAuditType(isServiceOrgInvite));
			registerURI.POST(registerB.build());
		}
		catch (ResourceException ex) {
			// Register failures are logged and rethrown unchanged, so update maps them to
			// user-facing errors such as password or domain rules.
			LOGGER.log(Level.SEVERE,"Exception while adding the using through org invitation",ex);
			throw ex;
		}
		RESTRepresentation representation = registerURI.getRepresentation();
		RepresentationProto.PBRepresentationOrBuilder pbr = representation.getPBROrBuilder();
		int httpStatusCode = pbr.getHttpResponseCode();
	    String zuid = null;
		// Only an HTTP 200 response yields a zuid, read from the first message in the response.
		if(httpStatusCode == 200){
			AccountsProto.Register reg = (AccountsProto.Register) representation.getMessages().get(0);
			zuid = reg.getZuid();
		}
		// Identity linking runs only for a non-default provider on a path where federation was
		// allowed. It uses the zuid just read, which can be null if the register response was not
		// 200.
		if(idp != AccountsConstants.IdentityProvider.ZOHO.dbValue() && isFederatedIDPAllowed){
			addOpenIdForUser(digestJson.optJSONObject("fsDetails"), emailId, targetZoid, idp, zuid, sp.getPhotoViewPermission(), request, new IAMResponse(uri));
		}
		return zuid;		
	}
	
	/**
	 * Returns false to mean that no federated sign-in applies: the provider is the default one, no
	 * provider is set and there are no details, or the target user already has this email linked
	 * to the provider. Otherwise it returns true only when the decrypted "_iamoi" cookie equals
	 * identifierDigest, the details are state-verified, the token is unexpired and the email
	 * matches. Every other case throws.
	 */
	public static boolean validateTempDigest(String emailId, JSONObject fsdetails, HttpServletRequest request, IAMResponse iamResponse, String identifierDigest, int idp, User targetUser) throws ICRESTException, JSONException, ResourceException{
		if(idp == AccountsConstants.IdentityProvider.ZOHO.dbValue() || (idp == -1 && fsdetails == null) || (targetUser != null && OpenIDUtil.isMailLinkedWithIdp(targetUser.getZaid(), targetUser.getZuid(), emailId, idp)))
		{
			return false;
		}
		String digest  = null;		
		if(fsdetails != null && IAMUtil.isValid(digest = getDigest()) && identifierDigest.equals(digest) && fsdetails.optBoolean("state_verified")){
			// A token_validity of 0, which optLong returns when the key is missing, is always in
			// the past, so such details are treated as expired. Expiry also clears the digest
			// cookie before throwing.
			if(System.currentTimeMillis() > fsdetails.optLong("token_validity")){
				LOGGER.log(Level.WARNING, "@@@Temp digest token expired ");
				com.adventnet.iam.internal.Util.clearDigestToken(request, iamResponse);
				throw new ICRESTException(ICRESTErrorCode.TOKEN_EXPIRED).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_TEMP_INVITATION_TOKEN_EXPIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_TEMP_INVITATION_TOKEN_EXPIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.OPENID.SESSION.EXPIRED"));
			}
			else{
				if(!emailId.equalsIgnoreCase(fsdetails.getString("email"))){
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_MISMATCHING_EMAIL_ID.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_MISMATCHING_EMAIL_ID.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.EMAIL.ID.MISMATCHING"));
				}
				return true;
			}
		}
		// Reached when the cookie is missing, differs from the link's digest, or the details are
		// not state-verified.
		throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_INVITATION_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_INVITATION_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
	
	/**
	 * Links the provider's uid to the new account and copies the provider's picture with the
	 * chosen view permission. Without a target org id, the user's own zaid is looked up from the
	 * zuid. The digest cookie is cleared whenever details are present, even when they hold no uid.
	 * Null details do nothing.
	 */
	public static void addOpenIdForUser(JSONObject fsdetails, String emailId, String targetZoid, int idp, String zuid, int permission, HttpServletRequest request, IAMResponse iamResponse) throws ICRESTException, ResourceException{
		if(fsdetails != null){
			if(fsdetails.has("uid")){
				String openId = fsdetails.getString("uid");								
				if(IAMUtil.isValid(targetZoid)){
					OpenIDUtil.addOpenId(targetZoid, zuid, emailId, openId, idp);
					if(fsdetails.has("picture_url")){
						OpenIDUtil.changeUserPhoto(targetZoid,zuid, fsdetails.getString("picture_url"), permission);
					}
				}
				else {
					targetZoid=RestProtoUtil.getZAIDFromZUID(zuid);
					OpenIDUtil.addOpenId(targetZoid, zuid, emailId,openId, idp);
					if(fsdetails.has("picture_url")){
						OpenIDUtil.changeUserPhoto(targetZoid,zuid, fsdetails.getString("picture_url"), permission);
					}
				}
			}
			com.adventnet.iam.internal.Util.clearDigestToken(request, iamResponse);
		}
	}

		
    /**
     * Adds or updates the user's role in an app account. It returns silently when the app has no
     * app-account type (-1). A disabled or missing app account, or a role name the app does not
     * define, is only logged, so acceptance continues without the membership.
     */
    private static void addUserToAppAccount(String zaid,String zuid,String appName,String zaaid,String role) throws ResourceException {
    	int orgType = IAMUtil.getAppAccountTypeByServiceName(appName);
    	if(orgType == -1) {
    		return;
    	}
    	AppAccount appAcc = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
    	if(appAcc != null){
    		if(appAcc.isEnabled()){
    				// An empty role name falls back to "User". An existing member gets the role
    				// added through POSTonPUT, and anyone else is created as a member holding that
    				// single role.
    				role = !IAMUtil.isValid(role) ? "User" : role;
    				AppResourceProto.App.Role userRole = AppResource.getRoleURI(appName, role).GET();
    				Accounts.AccountMemberURI accountMemURI = Accounts.getAccountMemberURI(zaid,zaaid,orgType,zuid);
					if(userRole != null) {
						if(RestProtoUtil.GET(accountMemURI) != null){
							RestProtoUtil.POSTonPUT(Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid, userRole.getZarid()), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(userRole.getZarid()).build());
						}
						else{
							AccountsProto.Account.AppAccount.AppAccountService.AccountMember aam = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setZid(zuid).setZidType("user").addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(userRole.getZarid())).build();
							Accounts.AccountMemberURI accountMemberURI = Accounts.getAccountMemberURI(zaid, zaaid, orgType);
							accountMemberURI.POST(aam);
						}
					} else {
            			LOGGER.log(Level.WARNING,"User Role is null in Adding app account requested role  {0}",new Object[]{role});
    				}      				
    		}
    		else{
        		LOGGER.log(Level.WARNING,"AppAccount is not in the Active state. while user accepting the invitation ORG_TYPE {0} :: ZAAID {1} :: STATUS {2}",new Object[]{orgType,zaaid,appAcc.getAccountStatus()});
    		}
    	}
    	else{
    		LOGGER.log(Level.WARNING,"AppAccount Does not Exist while user accepting the invitation ORG_TYPE {0} :: ZAAID {1}",new Object[]{orgType,zaaid});
    	}
    }
    
    /**
     * Adds the user to an app account as an external member holding the external-user role and
     * user type 4, plus the given role id when there is one. A user who is already a member gets
     * an error naming the account. A disabled or missing account is only logged.
     */
    public static void addExternalUserToAppAccount(int orgType,String zaaid,String zuid, String zarid) throws ICRESTException,IAMException {
    	AppAccount app = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(orgType,com.adventnet.iam.internal.Util.getLong(zaaid));
    	if(app!=null){
    		if(app.isEnabled()){
    			if(com.adventnet.iam.internal.Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid)) != null) {
    				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_EXTERNAL_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_EXTERNAL_MEMBER_IN_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.EXTERNAL.ALREADY_INCLUDED",IAMUtil.isValid(app.getOrgName())?app.getOrgName():""));
        		}
        		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
			memberB.setZuid(zuid);
			memberB.setUserRole(AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt());
			memberB.setUserType(4);
			if(zarid != null) {
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole role = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
				memberB.addServiceOrgMemberRole(role);
			}
			// The member is posted under the converted org type, with the app account id standing
			// as the service org id.
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType), memberB.build());				
    		}
    		else{
    			LOGGER.log(Level.WARNING,"AppAccount is not Active. while user accepting the invitation ORG_TYPE {0} :: ZAAID {1} :: STATUS {2}",new Object[]{orgType,zaaid,app.getAccountStatus()});
    		}
    	}else{
    		LOGGER.log(Level.WARNING,"AppAccount Does not Exist while user accepting the invitation ORG_TYPE {0} :: ZAAID {1}",new Object[]{orgType,zaaid});
    	}
    }
    
    /**
     * Adds the user to an enabled service org with the given role. An existing membership throws
     * an already-included error. A disabled or missing service org is only logged, so the caller
     * still continues.
     */
    public static void addUserToServiceOrg(int orgType,String zsoid,String zuid,int role) throws IAMException, ICRESTException{
    	ServiceOrg sorg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
    	if(sorg!=null){
    		if(sorg.isEnabled()){
	    		if(com.adventnet.iam.internal.Util.serviceOrgAPI.isMember(orgType,IAMUtil.getLong(zsoid), IAMUtil.getLong(zuid))) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY_INCLUDED",IAMUtil.isValid(sorg.getOrgName())?sorg.getOrgName():""));
				}
				ServiceOrgMember som = new ServiceOrgMember(Long.parseLong(zuid),role);	
				com.adventnet.iam.internal.Util.serviceOrgAPI.addMember(orgType, Long.parseLong(zsoid), som);
    		}
    		else{
    			LOGGER.log(Level.WARNING,"ServiceOrg is not Active. while user accepting the invitation ORG_TYPE {0} :: ZSOID {1} :: STATUS {2}",new Object[]{orgType,zsoid,sorg.getAccountStatus()});
    		}
    	}
    	else{
			LOGGER.log(Level.WARNING,"ServiceOrg Does not Exist while user accepting the invitation ORG_TYPE {0} :: ZSOID {1}",new Object[]{orgType,zsoid});
		}
    }
    
    /**
     * Copies optional profile data from the invitation args into the new member's account: dates,
     * home address, extended info, location, department and groups. It is best effort. Any
     * exception is logged and stops the remaining steps, while writes already made stay.
     */
    public static void updateAccountInvitationDetails(JSONObject args, String zaid, String zuid)
	{
		try{
			if(args != null)
			{
				JSONObject userInfo=args.optJSONObject(AccountsConstants.DigestParams.USER_INFO.dbValue());
				if(userInfo != null)
				{
					Accounts.UserURI uri=Accounts.getUserURI(zaid, zuid);
					// Missing dates are written as 0, because optLong supplies 0 when a key is
					// absent.
					uri.PUT(AccountsProto.Account.User.newBuilder().setDateOfBirth(userInfo.optLong("date_of_birth")).setDateOfJoining(userInfo.optLong("date_of_joining")).build());
				}
				JSONObject address=args.optJSONObject(AccountsConstants.DigestParams.ADDRESS.dbValue());
				if(address != null)
				{
					(Accounts.getAddressURI(zaid, zuid, AccountsConstants.AddressType.HOME.getIntType())).POSTONPUT(AccountsProto.Account.User.Address.newBuilder().setMobile(address.optString("mobile")).setPhone(address.optString("phone")).setExtension(address.optString("extension")).setStreetAddress(address.optString("street_address")).setPostalCode(address.optString("postal_code")).setCity(address.optString("city")).setState(address.optString("state")).setCountry(address.optString("country")).setSeatingLocation(address.optString("seating_location")).setFacebookUrl(address.optString("facebook_url")).setLinkedinUrl(address.optString("linkedin_url")).setTwitterUrl(address.optString("twitter_url")).build());
				}
				JSONObject userextendedInfo=args.optJSONObject(AccountsConstants.DigestParams.USER_EXTENDED_INFO.dbValue());
				if(userextendedInfo != null)
				{
					Accounts.getUserExtendedInfoURI(zaid, zuid).POSTONPUT(AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDesignationId(userextendedInfo.optString("designation_id")).setManagerZuid(userextendedInfo.optString("manager_zuid")).setEmployeeId(userextendedInfo.optString("employee_id")).build());
				}
				// The named location must already exist in the org. An unknown name raises O139,
				// which the catch below turns into a warning, and the department and group steps
				// are skipped.
				String userLocation=args.optString(AccountsConstants.DigestParams.USER_LOCATION.dbValue());
				if(IAMUtil.isValid(userLocation))
				{
					AccountsProto.Account.Location location = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(zaid, userLocation));
					if(location==null){
						throw new IAMException(IAMException.IAMErrorCode.O139);
					}
					(Accounts.getUserLocationURI(zaid,zuid)).POST(AccountsProto.Account.User.UserLocation.newBuilder().setZuid(zuid).setLocationNameApl(userLocation).setLocationId(location.getLocationId()).build());
				}
				JSONObject department=args.optJSONObject(AccountsConstants.DigestParams.DEPARTMENT.dbValue());
				// A department or group is joined only when it has a zgid and a non-negative
				// is_moderator. A missing is_moderator reads as -1 through optInt and is skipped.
				if(department !=null && IAMUtil.isValid(department.optString("zgid")) && IAMUtil.isValidNonNegativeNumber(department.optInt("is_moderator",-1)))
				{
					(Accounts.getGroupMemberURI(zaid, department.optString("zgid"))).POST(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(department.getInt("is_moderator")).build());
				}
				JSONArray groups=args.optJSONArray(AccountsConstants.DigestParams.GROUPS.dbValue());
				if(groups != null){
					for(int i=0;i<groups.length();i++){
						JSONObject group = groups.getJSONObject(i);
						if(IAMUtil.isValid(group.optString("zgid")) && IAMUtil.isValidNonNegativeNumber(group.optInt("is_moderator",-1))){
							Accounts.getGroupMemberURI(zaid, group.optString("zgid")).POST(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(group.getInt("is_moderator")).build());
						}
					}
				}				
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while updating invitation details",e);
		}
	}

	/**
	 * Returns the "_iamoi" cookie value, EAR-decrypted with the configured secret label. An absent
	 * or empty cookie is returned unchanged. When decryption throws, the warning is logged and the
	 * cookie value is returned as read.
	 */
	public static String getDigest() {
		String digest = IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamoi");
       	if(IAMUtil.isValid(digest)){
    	    try {
	                    digest = CryptoUtil.EARDecrypt("accounts.ear.secret.label", digest, false);
	            } catch (Exception e) {
	                LOGGER.log(Level.WARNING,"@@@Exception while ear decryption",e);
	            }
       	} 
		return digest;
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String digest, ResourceObject resourceObject) throws ICRESTException {
		AccountsProto.Account.Digest digestObj=null;
    	String adminEmail="";
		try {
   	    	digestObj=Util.getDigest(digest,null);
   	    	if(digestObj == null || (!AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue().equals(digestObj.getDigestType()) && !AccountsConstants.DigestType.UNVERIFIED_INVITATION.dbValue().equals(digestObj.getDigestType())))
   	    	{
   		    	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
	    	}
   	    	User currentUser = IAMUtil.getCurrentUser();
   	    	// For example, a cloned user who signed in with the invited address always stays on
   	    	// the flow in this class, even when unification is enabled.
   	    	boolean isClonedUser = currentUser != null && currentUser.isClonedUser() && currentUser.containsEmail(digestObj.getEmailId());
	    	boolean isUnifyEnabled = (boolean)AccountsConfiguration.getConfigurationTyped("invitation.unification.api.flow." + digestObj.getZidType(), false);
   			if(isUnifyEnabled && !isClonedUser) {
   				NewOrgUserInvitationResource obj = new NewOrgUserInvitationResource();
	    		return obj.update(restURI, digest, resourceObject, digestObj);
	    		
	    	} 
   	    }
   	   catch(ICRESTException e){
   		   throw e;
   	   }  
   	    catch(Exception e){
    	    LOGGER.log(Level.SEVERE, "Exeption while accepting org user invitation", e);
    	    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    	}
    	try {
    		// As in delete, a digest already validated is refused here, so the same link cannot be
    		// accepted twice.
    		digestObj=validateDigest(digestObj, true);
    		User targetUser = com.adventnet.iam.internal.Util.USERAPI.getUser(digestObj.getEmailId());
			// Only invitees with no existing account must supply the one-time code from the
			// request's "code" field. Existing users are checked later against their session
			// instead.
			if(targetUser == null) {
			   InvitationProcessor.validateOtp(String.valueOf((Object) resourceObject.get("code")), digestObj);
			}
 			String redirectUrl=null;
 			// The digest is stored in the thread for audit records written later in this request.
 			ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);
	    	if("sorg".equalsIgnoreCase(digestObj.getZidType())) {
	    		redirectUrl = processServiceOrgInvite(restURI, digest, resourceObject, digestObj, false);
			}
	    	else {
	    		String zoid = getZaid(digestObj);
	    		Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(zoid));
				// The org contact's email is captured for the error mapping below, where the
				// domain-restriction and parent-account messages name it.
				if(org != null) {
					User orgAdmin = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));
					if(orgAdmin != null) {
						adminEmail = orgAdmin.getContactEmail();
					}
				}
				redirectUrl = processAppAccountInvite(restURI, digest, resourceObject, digestObj, false);
			}
	    	 return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("redirectUrl", redirectUrl)));			   		 	
    	   }
    	catch(ICRESTException e){
    	    	// Specific REST errors are audited with the signup type for the digest's zid type
    	    	// and the provider from the "idp" request attribute. The default provider is used
    	    	// when that attribute is not valid.
    	    	String serviceName = null;
    	    	String emailId = null;
    		AccountsAuditConstants.AuditSignupType signupType = AccountsAuditConstants.AuditSignupType.ORGUSER_INVITATION;
		if(digestObj != null)
		{
	    		serviceName =digestObj.getAppName();
			emailId = digestObj.getEmailId();
            signupType = "sorg".equalsIgnoreCase(digestObj.getZidType()) ? AccountsAuditConstants.AuditSignupType.SERVICEORG_INVITATION : AccountsAuditConstants.AuditSignupType.ORGUSER_INVITATION;
		}
	    	String idp = String.valueOf((Object) IAMUtil.getCurrentRequest().getAttribute("idp"));
			SignupUtil.handleExceptionWithAudit(signupType, AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION,IAMUtil.isValid(idp) ? AccountsConstants.IdentityProvider.valueOfString(idp) : AccountsConstants.IdentityProvider.ZOHO, emailId, serviceName, e);
			return null;
    	}
    	catch(Exception e){
    	    	LOGGER.log(Level.SEVERE, "Exeption while accepting org user invitation", e);
    	    	ICRESTException exception = null;
    	    	// Only errors that are both ResourceException and IAMException are mapped. The
    	    	// checks run in order, and a later match replaces an earlier one, for example a
    	    	// spam error replacing a password-policy message.
    	    	if(e instanceof ResourceException && e instanceof IAMException){ 
    				IAMException ex = (IAMException) e;
    				String i18Nmsg = null;
    				AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = (AccountsProto.Account.AuthDomain.PasswordPolicy)IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
    				// PasswordValidator turns password-policy failures into a localized message,
    				// using the policy the request stored under "PASSWORD_POLICY_ERROR_MESSSAGE",
    				// and the error points at the password field.
    				if((i18Nmsg = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(),ex.getErrorCodeObj(),passwordPolicy)) != null) {
    					exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage()).setErrorColumn("password").addCustomData("localized_message", i18Nmsg);
    				}
    				if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.A103){
    					exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage()).addCustomData("localized_message", IAMUtil.isValid(ex.getLocalizedMessage())?ex.getLocalizedMessage():I18NUtil.getMessage("IAM.ERROR.GENERAL"));		
    				}
    				if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.U131) {
    					exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.U131")).setErrorColumn("email");
    				}
    				if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
    					exception = new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.DIFFERENT.DC", com.adventnet.iam.internal.Util.getSupportEmailId()));
    				}
    				if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.U130) {
    					exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.EMAIL.DOMAIN.RESTRICTED", adminEmail)).setErrorColumn("email");
    				}
    				if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.AA106) {
    					exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.NOT.MEMBER.OF.PARENT.APPACCOUNT", adminEmail));
    				}
    				if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.SIGNUP101) {
    					exception = new ICRESTException(ICRESTErrorCode.MEMBERS_NOT_ALLOWED).setCustomErrorCode(IAMStatusCode.StatusCode.SIGNUP_NOT_ALLOWED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.SIGNUP_NOT_ALLOWED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SIGNUP.NOT.ALLOWED"));		
    				}
    	    	}
    	    	String serviceName = null;
    	    	String emailId = null;
    	    	if(digestObj != null)
    	    	{
    	    		serviceName =digestObj.getAppName();
    				emailId = digestObj.getEmailId();
    	    	}
    	    	// An error left unmapped is converted by Util.getICRESTException before the audit
    	    	// handling, and the method then returns null.
    	    	SignupUtil.handleExceptionWithAudit("sorg".equalsIgnoreCase(digestObj.getZidType())?AccountsAuditConstants.AuditSignupType.SERVICEORG_INVITATION:AccountsAuditConstants.AuditSignupType.ORGUSER_INVITATION, AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, AccountsConstants.IdentityProvider.valueOfInt((Integer)IAMUtil.getCurrentRequest().getAttribute("idp")), emailId, serviceName, (exception != null) ? exception : Util.getICRESTException(e));
    	    	return null;
    	    }
	}

	/**
	 * For an account-invitation digest the zid is already the org id. For the other invitation
	 * type the zid is an app account id, and the org id is looked up from it. Returns null for an
	 * invalid digest.
	 */
	public static String getZaid(AccountsProto.Account.Digest digest) throws IAMException {
		if(IAMUtil.isValid(digest)) {
			if (AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue().equals(digest.getDigestType())) {
				return digest.getZid();
			} else {
				return RestProtoUtil.getZAIDFromZAAID(digest.getZid());
			}
		}
		return null;
	}
	
	/**
	 * True only for a valid digest of the unverified-invitation type. An invalid digest gives
	 * false.
	 */
	public static boolean isUnverifiedInvitation(AccountsProto.Account.Digest digest) throws IAMException {
		if(IAMUtil.isValid(digest)) {
			return AccountsConstants.DigestType.UNVERIFIED_INVITATION.dbValue().equals(digest.getDigestType());
		}
		return false;
	}
	
	/**
	 * The details' org role wins when set. Otherwise the digest's ZA_USER_ROLE is converted with
	 * AccountsUtil.getInt, and 0 is the fallback. For example, no details and ZA_USER_ROLE "2"
	 * give 2, while neither source gives 0.
	 */
	public static int getUserRole(AccountsProto.Account.Invitation.InvitationDetails inviDet, JSONObject digestJson) {
		if(inviDet != null && inviDet.hasOrgRole()) {
			return inviDet.getOrgRole();
		}
		else {
			return digestJson != null && digestJson.has(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue()) ? AccountsUtil.getInt(digestJson.get(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue())) : 0;
		}
	}

	/**
	 * Accepts an org or app-account invitation and returns the final redirect URL. It validates
	 * the invitation and its details, enforces the IP ranges, imports, moves, verifies or
	 * registers the user, resolves the redirect and any callback, adds app-account membership, and
	 * then marks the invitation accepted and the digest validated. Those two writes come last, so
	 * a failure earlier leaves the link usable for another try.
	 */
	public static String processAppAccountInvite(ICRESTUri restURI, String digest, ResourceObject resourceObject, AccountsProto.Account.Digest digestObj, boolean isMultiDcAccount) throws Exception {
		String redirectUrl=null,zuid=null,zaaid=null;
		JSONObject digestJson=new JSONObject(digestObj.getArgsData());
		int idp=AccountsConstants.IdentityProvider.ZOHO.dbValue();
		int userType=-1;
		boolean isCallback=false;
		JSONObject argsDataJson = null;
		AccountsProto.Account.Invitation.InvitationDetails inviDet=null;
		String zaid = getZaid(digestObj);
		Accounts.InvitationURI invUri = Accounts.getInvitationURI(zaid,digestObj.getEmailId());
		AccountsProto.Account.Invitation invitation=null;
		Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(com.adventnet.iam.internal.Util.getLong(zaid));
		String adminEmail = "";
		// The admin email is the org contact's email. It appears in the inactive-invitation and
		// cross-org messages, and stays empty when the org or its contact is unknown.
		if(org != null && IAMUtil.isValidZid(String.valueOf(org.getOrgContact()))) {
			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));
			if(user!=null && IAMUtil.isValid(user.getContactEmail())){
				adminEmail=user.getContactEmail();
			}
		}
		if(digestJson!=null && digestJson.has(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue())){
			// The invitation is fetched with only the details whose app account invitation id
			// matches the digest, which validateInvitationDetails depends on.
			invitation = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(),new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.APPACCOUNT_INVITATION_ID, digestJson.get(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue()))));
			validateInvitation(invitation);
			inviDet = validateInvitationDetails(invitation, digestObj.getAppName(),org,adminEmail);
			// With details, the accept URL, app account id and callback flag all come from the
			// details record.
			redirectUrl=inviDet.getAcceptUrl();
			zaaid=inviDet.getZaaid();
			String argsData = inviDet.getArgsData();
			if(IAMUtil.isValid(argsData)){
				argsDataJson = new JSONObject(argsData);
				if(argsDataJson.has("callback") && argsDataJson.getBoolean("callback")){
					isCallback = true;
				}
			}
		}
		else{
			// Without an invitation id, the digest's accept URL is used and the invitation's from
			// URL is the fallback. The app account id stays null, so the membership steps further
			// down are skipped.
			redirectUrl=digestJson.optString(AccountsConstants.DigestParams.ACCEPT_CALLBACK_URL.dbValue());
			invitation = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri);
			validateInvitation(invitation);
			redirectUrl=!IAMUtil.isValid(redirectUrl)?invitation.getFromUrl():redirectUrl;
		}
		int userRole = getUserRole(inviDet, digestJson);
		String ipaddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
		String contact_email = "";
		if(inviDet != null && IAMUtil.isValid(inviDet.getInvitedBy())){
			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(inviDet.getInvitedBy());
			if(user!=null && IAMUtil.isValid(user.getContactEmail())){
				contact_email=user.getContactEmail();
			}
		}
		// The IP-range check runs before any account is moved or created, so a refused address
		// changes nothing.
		validateIPAddress(ipaddress,IAMUtil.getLong(zaid),userRole,contact_email);
		idp = invitation.getIdp();
		User targetUser = com.adventnet.iam.internal.Util.USERAPI.getUser(digestObj.getEmailId());
		SignupParams signupParams = new SignupParams(resourceObject);
		// Set from the details args. It decides whether a multi-DC import is treated as an
		// external member, in which case the invite URL is returned below.
		boolean addAsExternalUser = (argsDataJson != null) ? argsDataJson.optBoolean("add_multidc_user_as_external") : false;
 		// A multi-DC import that adds the user as external returns the invite URL at once, without
 		// the redirect, membership or status updates below.
 		if(isMultiDcAccount) {
 			zuid = MultiDCImportResource.importMultiDCUser(restURI, resourceObject, zaid, userRole, addAsExternalUser);
 			if(addAsExternalUser) {
 				return SendMail.URLInfo.constructUrl(SendMail.MailType.INVITE_ACCOUNT, digest);
 			}
 		}
		else if(targetUser != null){
   			// Existing users must be signed in as themselves and pass the org checks. Only
   			// personal, non-cloned users are moved into the inviting org, and org and cloned users
   			// keep their account where it is.
   			validateUser(targetUser,digestObj.getEmailId(), org, adminEmail, invitation, digestJson, digestObj.getAppName());
			if(!targetUser.isClonedUser() && !targetUser.isOrgUser()) {
    			moveUserToOrg(targetUser, digestObj.getEmailId(), zaid, userRole);
    		}
			zuid = targetUser.getZuid();
		} else {
			// With no local account, an email already placed in another data center is refused
			// instead of registering a duplicate.
			SystemResourceProto.DCLocation loc = GeoDCHandler.getUserLocation(digestObj.getEmailId());
			if(loc != null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", loc.getLocation(), AccountsConfiguration.ACCOUNTS_EXITST_DIFFERENT_DC_HELP_DOCUMENT.getValue()));
			}
			// These two keys feed the anti-spam event in processNewUser. The details args are
			// passed so their "r_" keys become resource params.
			digestJson.put("ZID", zaaid);
			digestJson.put("ADMIN_EMAIL_ID", contact_email);
			zuid = processNewUser(signupParams, digestObj.getEmailId(), zaid, userRole, digest, idp, digestJson, restURI, digestObj.hasAppName() ? digestObj.getAppName() : "", (inviDet != null) ? com.adventnet.iam.internal.Util.convertToJson(inviDet.getArgsData()) : null, false);
		}
		// Without a redirect URL no callback can be made. Otherwise the URL is resolved against
		// the app through Util.getAppURL, and an empty one falls back to the IAM URL.
		if(!IAMUtil.isValid(redirectUrl)){
			isCallback = false;
		}
		redirectUrl=IAMUtil.isValid(redirectUrl)?Util.getAppURL(digestObj.getAppName(),redirectUrl):com.adventnet.iam.internal.Util.getIAMURL();
		if(isCallback)
		{
			// The callback result replaces the redirect. When the call fails its trust check or
			// returns no usable redirectUrl, the user goes to the IAM URL instead of the accept
			// URL.
			JSONObject responseObj = validateRedirectURL(zuid, redirectUrl); 	 									
			redirectUrl=com.adventnet.iam.internal.Util.getIAMURL();
			if(responseObj != null && responseObj.has("redirectUrl")){
				String responseUrl = responseObj.getString("redirectUrl");
				if(IAMUtil.isValid(responseUrl)){
					redirectUrl=responseUrl;
				}				
			}
		}
		// The org type is worked out the same way as in isAccountMemberAdded. It controls
		// external-member support and whether the accepted details are deleted at the end.
		int orgType = -1;
		if(digestJson.has(AccountsConstants.DigestParams.ORG_TYPE.dbValue())) {
			orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
		}
		else {
			AccountsConstants.OrgType ot = AccountsConstants.OrgType.getAppAccountOrgType(digestObj.getAppName());
			if(ot != null) {
				orgType = ot.getType();
			}
		}
		if(IAMUtil.isValid(zaaid)){
			// org and inviDet are non-null here, because the app account id is set only after
			// validateInvitationDetails has checked both. A cloned user from another org joins
			// only as an external member, and only where ServiceOrgUtil reports app-account
			// external support.
			if(targetUser != null && targetUser.isClonedUser() && targetUser.getZOID() != org.getZOID()){
				if(!ServiceOrgUtil.isAppAccountAndExternalSupported(orgType)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.MULTIDC_ACCOUNT_RESTRICTED_TO_JOIN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.MULTIDC_ACCOUNT_RESTRICTED_TO_JOIN_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("MULTIDC.ACCOUNT.RESTRICTED.TO.JOIN.ORG"));
				}
				boolean skipExternalMemberAddition = (boolean)AccountsConfiguration.getConfigurationTyped("multidc.external.invite.skip.member.addition", true);
				// With "multidc.external.invite.skip.member.addition" at its default of true,
				// types ONE and DIRECTORY skip the external member entirely. For example, type ONE
				// adds nobody, while another supported type adds the member with the role's id.
				if(!skipExternalMemberAddition || (orgType != AccountsConstants.OrgType.ONE.getType() && orgType != AccountsConstants.OrgType.DIRECTORY.getType())) {
					String role = inviDet.getRoleName();
					role = !IAMUtil.isValid(role) ? "User" : role;
    					AppResourceProto.App.Role ur = AppResource.getRoleURI(digestObj.getAppName(), role).GET();
					com.adventnet.iam.internal.Util.appAccountVOAPI.addExternalMember(orgType, com.adventnet.iam.internal.Util.getLong(zaaid), com.adventnet.iam.internal.Util.getLong(zuid), ur.getZarid());
				}
			}
			else{
				// Regular members get the app-account role, then SAML app access and profile
				// details from the details args when those args are present.
				addUserToAppAccount(zaid,zuid,digestObj.getAppName(),zaaid,inviDet.getRoleName());
				if(IAMUtil.isValid(inviDet.getArgsData()))
				{
					SamlProviderUtil.addUserToSAMLAppViaInvitation(new JSONObject(inviDet.getArgsData()), zaid, zuid);
					updateAccountInvitationDetails(new JSONObject(inviDet.getArgsData()), zaid, zuid);
				}
			}
			(Accounts.getInvitationDetailsURI(zaid,digestObj.getEmailId(), digestJson.getString(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue()))).addAttribute("skip.resend.limit.check", "true").PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setRejectStatus(1).build());
		}
		// For the identity provider in this condition, when the invited email is not in the domain
		// named here, FSConsumerUtil may swap in a redirect through its gadgets URL. The last
		// argument tells it whether a new account was created.
		if(idp == AccountsConstants.IdentityProvider.GOOGLE.dbValue() && digestObj != null && IAMUtil.isValidEmailId(digestObj.getEmailId()) && !IAMUtil.getDomainFromEmail(digestObj.getEmailId()).equalsIgnoreCase("gmail.com")){
			redirectUrl=FSConsumerUtil.validateAndGetGadgetsURL(zuid, AccountsConstants.IdentityProvider.valueOfInt(idp),redirectUrl,digestObj.getAppName(),null, FederatedActions.GadgetsFSActions.ORG_INVITATION,IAMUtil.getDomainFromEmail(digestObj.getEmailId()),targetUser == null);
		}
		(Accounts.getInvitationURI(zaid,digestObj.getEmailId())).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
    		AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder();
    		if(isCallback)
    		{
    	        digestBuilder.setServiceUrl(redirectUrl);
    		}
    		(Accounts.getDigestURI("system", digestObj.getDigest())).PUT(digestBuilder.setIsValidated(true).build());
		restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCEPTED.getCode()).setMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCEPTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCEPTED"));
		// Some org types, as decided by toDeleteAcceptInvitation, drop the accepted details record
		// entirely.
		if(orgType != -1 && com.adventnet.iam.internal.Util.toDeleteAcceptInvitation(orgType)) {
    		RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(zaid,digestObj.getEmailId(),digestJson.getString(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue())));
    	}
		// The final redirect goes through the trusted-domain check tied to the user and app before
		// it is returned to update.
		return com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(zuid), IAMUtil.getCurrentRequest(), digestObj.getAppName(), redirectUrl);
   }
	
		/**
		 * Accepts a service-org invitation and returns the redirect URL. It validates the
		 * invitation and its freshness against the digest, checks that the service and, for
		 * migrated services, the app account service are active, and then takes one of two paths.
		 * User type 7 requires an existing user who already has a service-org member record. Any
		 * other type imports, moves, verifies or registers the user, runs an optional pre-callback
		 * and adds membership according to the invitation's args. The callback, status and digest
		 * updates follow.
		 */
		public static String processServiceOrgInvite(ICRESTUri restURI, String digest, ResourceObject resourceObject, AccountsProto.Account.Digest digestObj, boolean isMultiDcAccount) throws Exception {
			String redirectUrl=null,zuid=null,zaid=null;
			// The "external" field of the request lets an org user from another org accept as an
			// external member instead of getting NO_PERMISSION.
			boolean allowExternal = resourceObject.getBoolean("external");
			JSONObject digestJson=new JSONObject(digestObj.getArgsData());
			int idp=AccountsConstants.IdentityProvider.ZOHO.dbValue();
			int userType=-1;
			int memberAdditionMode=0;
			boolean isCallback=false;
			boolean isPreCallback=false;
			redirectUrl=digestJson.optString(AccountsConstants.DigestParams.ACCEPT_CALLBACK_URL.dbValue());
			String zsoid = digestObj.getZid();
			int orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation sorgInv = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, digestObj.getZid(), orgType,digestObj.getEmailId()));
			String adminEmail = "";
			// The inviter's contact email names the admin in the inactive and cross-org messages,
			// and is empty if the inviter is unknown.
			if(IAMUtil.isValidZid(sorgInv.getInvitedBy())) {
				User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(sorgInv.getInvitedBy());
				if(user != null && IAMUtil.isValid(user.getContactEmail())) {
					adminEmail=user.getContactEmail();
				}
			}
			validateSorgInvitation(sorgInv,adminEmail);
			// A digest older than the current invitation record belongs to an earlier invitation,
			// so it is refused as a missing invitation. For example, a digest from time 1000
			// cannot accept an invitation recreated at time 2000.
			if(sorgInv.getCreatedTime() > digestObj.getCreatedTime()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
			}
			// The digest's accept URL wins. The invitation's accept URL is used only when the
			// digest has none.
			redirectUrl=!IAMUtil.isValid(redirectUrl)?sorgInv.getAcceptUrl():redirectUrl;
			JSONObject sorgArgsData = null;
			String argsData = sorgInv.getArgsData();
			if(IAMUtil.isValid(argsData))
			{
				sorgArgsData = new JSONObject(sorgInv.getArgsData());
				if(sorgArgsData.has("callback") && sorgArgsData.getBoolean("callback")){
					isCallback = true;
				}
				// member_addition_mode defaults to 0. It decides below whether an existing
				// membership is updated, deleted and re-added, or must not exist.
				if(sorgArgsData.has("member_addition_mode")){
					memberAdditionMode = sorgArgsData.getInt("member_addition_mode");
				}
				if(sorgArgsData.has("precallback") && sorgArgsData.getBoolean("precallback")){
					isPreCallback = true;
				}
			}
			// An ADD_TO_ORG flag points the acceptance at the org named by the digest's ZOID.
			// Without it, zaid stays null unless a migrated service sets it below.
			if(digestJson!=null && digestJson.has(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue()) && digestJson.getBoolean(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue())) {
				zaid = digestJson.getString(AccountsConstants.DigestParams.ZOID.dbValue());
			}
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService soss = AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, digestObj.getZid(),orgType).GET();
			if(soss != null) {
				boolean isAppServiceNotActive = false;
				if(soss.getAccountStatus() != 1) {
					isAppServiceNotActive = true;
				}
				// Only migrated service have to check app account service
				if(!isAppServiceNotActive && (soss.getMigratedToOrg()!= false)){
					zaid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
					AccountsProto.Account.AppAccount.AppAccountService appAccServ = Accounts.getAppAccountServiceURI(zaid, digestObj.getZid(), orgType).GET();
					if(appAccServ != null && appAccServ.getAccountStatus() != 1){
						isAppServiceNotActive = true;
					}
				}
				if(isAppServiceNotActive) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMException.IAMErrorCode.SORG111.getErrorCode()).setCustomErrorMessage(IAMException.IAMErrorCode.SORG111.getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SORGINVITATION.SORG.NOT.ACTIVE",adminEmail));
				}
			}
			// Role, identity provider and user type all come from the service-org invitation
			// record, not from the digest.
			int userRole = sorgInv.getUserRole();
			idp = sorgInv.getIdp();
			userType = sorgInv.getUserType();
			User targetUser=com.adventnet.iam.internal.Util.USERAPI.getUser(digestObj.getEmailId());
			// For user type 7 an account must already exist (otherwise A101). The user must
			// already hold a service-org member record (otherwise SORG103), and an org must be
			// resolvable (otherwise A101). There is no new signup, callback-based pre-check or
			// membership creation on this path. An empty service org id leaves the existing user
			// untouched.
			if(userType==7) {				
				if(zaid == null) {
					zaid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
				}
				int userstatus =-1;
				int memberType =  1;
				if(targetUser!=null){
					if(IAMUtil.isValid(zsoid))
					{
						zuid=targetUser.getZuid();
						ServiceOrgMember sorgMember = validateServiceOrgMember(orgType,zsoid, zuid);
						if(IAMUtil.isValid(zaid)){
							Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(com.adventnet.iam.internal.Util.getLong(zaid));
							userstatus = validateUserforSorg(targetUser, digestObj.getEmailId(), org, adminEmail, allowExternal);
							if(userstatus == ADDTOORG) {
								moveUserToOrg(targetUser, digestObj.getEmailId(), zaid, userRole);
							}
		        		}
						else{
							throw new IAMException(IAMException.IAMErrorCode.A101);
						}
						// A user who stays in another org becomes member type 4. Only type 1
						// members are also added to the org's app account below.
						if(userstatus == DIFFORG) {
							memberType =  4;
						}
						if(sorgMember.getUserType() == 7){
							// The stored member role is mapped for the app account: admin gives 2,
							// moderator gives 1, and any other role gives 0. For example, a
							// moderator member is added with role 1.
							int memberRole = sorgMember.getUserRole() == AppServiceMember.UserRole.ADMIN.getRoleInt() ? 2 : sorgMember.getUserRole() == AppServiceMember.UserRole.MODERATOR.getRoleInt()? 1: 0;
							if(memberType == 1) {
								CSPersistenceAPIImpl.addMemberInAppAccount(zaid, zsoid, Long.valueOf(zuid), memberRole, false, null, false, orgType);
	    					}
							com.adventnet.iam.internal.Util.serviceOrgAPI.updateMemberType(orgType, Long.valueOf(zsoid), sorgMember.getZUID(), memberType);
						}
					}
				} else {
					throw new IAMException(IAMException.IAMErrorCode.A101);
				}
			}
			else{
				int memberType =  1;
				SignupParams signupParams = new SignupParams(resourceObject);
				// An explicit refusal of the second terms flag stops the signup before any account
				// is touched.
				if(signupParams.hasVikkraTos() && !signupParams.isVikkraTosAccepted()){
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.TERMS.POLICY"));
				}
				if(isMultiDcAccount) {
					boolean addAsExternalUser = (sorgArgsData != null) ? sorgArgsData.optBoolean("add_multidc_user_as_external") : false;
					String inviterZoid;
					boolean isCloneAsPersonal;
					// With a known org, the import is attached to it and stays personal only when
					// the args ask for an external user. Without one, the inviter's org from
					// MultiDCUtil is used and the clone is always personal.
					if(com.adventnet.iam.internal.Util.isValid(zaid)) { // Adding account belongs to particular Org
						inviterZoid = zaid;
						isCloneAsPersonal = addAsExternalUser;
					}
					else {
						inviterZoid = MultiDCUtil.getInviterZoid(sorgInv.getInvitedBy());
						isCloneAsPersonal = true;
					}
					zuid = MultiDCImportResource.importMultiDCUser(restURI, resourceObject, inviterZoid, userRole, isCloneAsPersonal);
					if(addAsExternalUser) {
 		 				return SendMail.URLInfo.constructUrl(SendMail.MailType.INVITE_ACCOUNT, digest);
 		 			}
				}
				else if(targetUser != null){
					// With a target org, validateUserforSorg decides between moving the user in,
					// leaving them in place, or marking them external. Without one, only the
					// session-matches-invitee check runs.
					if(IAMUtil.isValid(zaid)){
						Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(com.adventnet.iam.internal.Util.getLong(zaid));
						int userstatus =validateUserforSorg(targetUser, digestObj.getEmailId(), org, adminEmail, allowExternal);
		        		if(userstatus == ADDTOORG) {
		    				moveUserToOrg(targetUser, digestObj.getEmailId(), zaid, userRole);
        				}
        				else if(userstatus == DIFFORG) {
        					memberType =  4;
	        			}
		    		}
		    		else {
		    			validateUser(targetUser,digestObj.getEmailId());
					}
					zuid=targetUser.getZuid();
					// A user who accepts the second terms for the first time gets the "vikkraTos"
					// property recorded as "true". An existing property is left alone.
					if(signupParams.hasVikkraTos() && targetUser.getUserProperty("vikkraTos") == null) {
						Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(targetUser.getZaid(), zuid);
						RestProtoUtil.POST(propuri, AccountsProto.Account.User.Properties.newBuilder().setPropName("vikkraTos").setPropValue("true").build());
					}
				} else {
					SystemResourceProto.DCLocation loc = GeoDCHandler.getUserLocation(digestObj.getEmailId());
					if(loc != null) {
						throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", loc.getLocation(), AccountsConfiguration.ACCOUNTS_EXITST_DIFFERENT_DC_HELP_DOCUMENT.getValue()));
					}
		    		// The anti-spam event in processNewUser reads these keys, here with the
		    		// service org id and the inviter's email.
		    		digestJson.put("ZID", zsoid);
		    		digestJson.put("ADMIN_EMAIL_ID", adminEmail);
					zuid = processNewUser(signupParams, digestObj.getEmailId(), zaid, userRole, digest, idp, digestJson, restURI, digestObj.hasAppName() ? digestObj.getAppName() : "", null, true);
				}
				// The pre-callback calls the accept URL after the user exists but before any
				// membership is added. Its exceptions are only logged, and the redirect falls back
				// to the IAM URL. A "success" result may supply a responseUrl that replaces the
				// redirect, and later callback handling then uses that replaced URL.
				if(isPreCallback) {
					JSONObject preResponseJson = null;
					try {
						preResponseJson = validateRedirectURL(zuid, redirectUrl);
					}catch(Exception ex) {
						LOGGER.log(Level.WARNING, "Exception while pre Callback Check", ex);
					}
					redirectUrl=com.adventnet.iam.internal.Util.getIAMURL();
					if(preResponseJson != null){
						LOGGER.log(Level.INFO, "Invitation preCallback Response: ", preResponseJson.toString());
						if("success".equals(preResponseJson.optString("result"))){
							if(IAMUtil.isValid(preResponseJson.optString("responseUrl"))){
								redirectUrl = preResponseJson.getString("responseUrl");
							}
						}
						else if("failure".equals(preResponseJson.optString("result")) && IAMUtil.isValid(preResponseJson.optString("error_content")))
						{
							String responseUrl = preResponseJson.optString("responseUrl");
							if(responseUrl != null){
					 	    	boolean isTrustedDomain = IAMUtil.isTrustedDomain(IAMUtil.getLong(zuid), responseUrl);
					 	    	if(!isTrustedDomain) {
						 			LOGGER.log(Level.WARNING, "!!!Given preCallback responseUrl {0} is not trusted", new Object[]{responseUrl});
						 			responseUrl=null;
						 		}
							}
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED.getMessage()).addCustomData("redirect_link", responseUrl).addCustomData("localized_message",preResponseJson.getString("error_content"));
						}
					}
				}
				if(IAMUtil.isValid(zsoid)){
					argsData = sorgInv.getArgsData();
					JSONObject argsDataObj = null;
					if(IAMUtil.isValid(argsData)) {
						argsDataObj = new JSONObject(argsData);
					}
        			boolean isAddToServiceOrg = true; 
        			if(argsDataObj != null) {
        				// Membership is skipped only when the args hold "skipAddingToServiceOrg":
        				// true. Missing args or a missing key mean the user is added.
        				isAddToServiceOrg = !argsDataObj.has("skipAddingToServiceOrg") || !argsDataObj.getBoolean("skipAddingToServiceOrg");
        			}
					if(isAddToServiceOrg) {
        				// Services with app-account external support always add the user through
        				// addExternalUserToAppAccount, using the "zarid" from the args, whatever
        				// the member type.
        				if(ServiceOrgUtil.isAppAccountAndExternalSupported(orgType)) {
							String zarid = null;
							if(argsDataObj != null) {
								zarid = argsDataObj.optString("zarid");
							}
							addExternalUserToAppAccount(orgType, zsoid, zuid, zarid);
        				}
        				else if(memberType == 1) {
        				    // Type 1 members set IGNORE_CONVERT_CHECK in the thread before the
        				    // membership write.
        				    ThreadLocalObjects.addToThreadLocal("IGNORE_CONVERT_CHECK", "true");
					    	// UPDATE_IF_EXISTS writes the member as active with a PUT and skips
					    	// the already-member check. DELETE_AND_ADD removes any existing member
					    	// first so that addUserToServiceOrg does not fail. Any other mode
					    	// adds, and fails if the user is already a member.
					    	if(memberAdditionMode != Invitation.MemberAdditionMode.UPDATE_IF_EXISTS.getMode()) {
					    		if(memberAdditionMode == Invitation.MemberAdditionMode.DELETE_AND_ADD.getMode()) {
					    			RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid));
					    		}
					    		addUserToServiceOrg(orgType, zsoid, zuid, userRole);
							}
							else{
								ServiceOrg sorg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
					    		if(sorg!=null){
					    			if(sorg.isEnabled()){
					    				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
					    				memberBuilder.setZuid(zuid).setUserRole(userRole).setUserType(memberType).setIsActive(1);
					    				RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(ServiceOrgUtil.getconvertedOrgType(orgType), zsoid, orgType, zuid), memberBuilder.build());
					    			}
					    			else{
					    				LOGGER.log(Level.WARNING,"ServiceOrg is not Active. while user accepting the invitation ORG_TYPE {0} :: ZSOID {1} :: STATUS {2}",new Object[]{orgType,zsoid,sorg.getAccountStatus()});
					    			} 
					    		}
								else{
			    					LOGGER.log(Level.WARNING,"ServiceOrg Does not Exist while user accepting the invitation ORG_TYPE {0} :: ZSOID {1}",new Object[]{orgType,zsoid});
								}
						   }
					    } else {
				    		// Type 4 members are posted with "add_member_to_user" set to false
				    		// after the same membership check. As in addUserToServiceOrg, a
				    		// disabled or missing service org is only logged.
				    		ServiceOrg sorg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
				    		if(sorg!=null){
				    			if(sorg.isEnabled()){
				    				if(com.adventnet.iam.internal.Util.serviceOrgAPI.isMember(orgType, IAMUtil.getLong(zsoid), IAMUtil.getLong(zuid))) {
				    					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY_INCLUDED",IAMUtil.isValid(sorg.getOrgName())?sorg.getOrgName():""));
				    				}
				    				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
							memberB.setZuid(zuid).setUserRole(userRole).setUserType(memberType);
				    				RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
				    			}
				    			else{
				    				LOGGER.log(Level.WARNING,"ServiceOrg is not Active. while user accepting the invitation ORG_TYPE {0} :: ZSOID {1} :: STATUS {2}",new Object[]{orgType,zsoid,sorg.getAccountStatus()});
				    			} 
				    		}
					    	else{
        					LOGGER.log(Level.WARNING,"ServiceOrg Does not Exist while user accepting the invitation ORG_TYPE {0} :: ZSOID {1}",new Object[]{orgType,zsoid});
					    	}
				  	   }
					}
				}
			}
			// Unlike the app-account flow, the callback here calls the unresolved URL, and
			// Util.getAppURL is applied to whichever URL results afterwards.
			if(!IAMUtil.isValid(redirectUrl)){
				isCallback = false;
			}
			if(isCallback)
			{
				JSONObject resObj =  validateRedirectURL(zuid, redirectUrl);
				redirectUrl=com.adventnet.iam.internal.Util.getIAMURL();
				if(resObj != null && resObj.has("redirectUrl")){
					String rurl = resObj.getString("redirectUrl");
					if(IAMUtil.isValid(rurl)){
						redirectUrl=rurl;
					}
				}
			}
			redirectUrl=IAMUtil.isValid(redirectUrl)?Util.getAppURL(digestObj.getAppName(),redirectUrl):com.adventnet.iam.internal.Util.getIAMURL();
			// The same provider-specific redirect swap as in processAppAccountInvite, except that
			// the excluded domain is compared case-sensitively here.
			if(idp == AccountsConstants.IdentityProvider.GOOGLE.dbValue() && digestObj != null && IAMUtil.isValidEmailId(digestObj.getEmailId()) && !IAMUtil.getDomainFromEmail(digestObj.getEmailId()).equals("gmail.com")){
				redirectUrl=FSConsumerUtil.validateAndGetGadgetsURL(zuid, AccountsConstants.IdentityProvider.valueOfInt(idp), redirectUrl,digestObj.getAppName(),null, FederatedActions.GadgetsFSActions.ORG_INVITATION,IAMUtil.getDomainFromEmail(digestObj.getEmailId()),targetUser == null);
			}
			// The trusted-domain check runs before the status writes, so the digest stores the
			// checked URL as its service URL.
			redirectUrl = com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(zuid), IAMUtil.getCurrentRequest(), digestObj.getAppName(), redirectUrl);
			int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternal.ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(sorgType, digestObj.getZid(), orgType, digestObj.getEmailId());
			// Status 1 marks the service-org invitation accepted, so validateSorgInvitation
			// refuses it next time. Flagging the digest validated makes validateDigest refuse the
			// link, and the redirect is kept as the digest's service URL after a callback or
			// pre-callback.
			invURI.PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setStatus(1).build());
    		AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder();
    		if(isCallback || isPreCallback) 	{
    	        digestBuilder.setServiceUrl(redirectUrl);
    		}
    		(Accounts.getDigestURI("system", digestObj.getDigest())).PUT(digestBuilder.setIsValidated(true).build());
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCEPTED.getCode()).setMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCEPTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCEPTED"));
			// Some org types, as decided by toDeleteAcceptInvitation, remove the accepted
			// invitation record after the response is prepared.
			if(com.adventnet.iam.internal.Util.toDeleteAcceptInvitation(orgType)){
				invURI = AccountsInternal.getServiceOrgInvitationURI(sorgType, digestObj.getZid(), orgType, digestObj.getEmailId());
				RestProtoUtil.DELETE(invURI);
			}
			return redirectUrl;
		}
		/**
		 * Calls the invitation callback URL and returns its body parsed as JSON. It returns null
		 * when the URL is untrusted for this user and the skip setting is off, or when the body is
		 * empty or not JSON. Request errors from CSUtil propagate to the caller.
		 */
		public static JSONObject validateRedirectURL(String zuid,String redirectUrl) throws Exception{
			boolean isTrustedDomain = IAMUtil.isTrustedDomain(IAMUtil.getLong(zuid), redirectUrl);
		 	if(!isTrustedDomain) {
		 			LOGGER.log(Level.WARNING, "!!!Given Callback url {0} is not trusted", new Object[]{redirectUrl});
		 	}
		 	if(Boolean.valueOf(AccountsConfiguration.getConfiguration("inv.skip.trusted.check", "false")) || isTrustedDomain)
		 	{
				Map<String,String> headers = new HashMap<String,String>();
				// The API ticket stored on the request comes first, and the current ticket is the
				// fallback.
				String apiTicket = (String)IAMUtil.getCurrentRequest().getAttribute("API_TICKET");
				if(apiTicket == null){
					apiTicket = IAMUtil.getCurrentTicket();
				}
				// Ticket authorization, the signed client IP and the user agent are sent only to
				// trusted domains. With the skip setting on, an untrusted URL is still called, but
				// without these headers.
				if(apiTicket != null && isTrustedDomain){
					headers.put("Authorization", "Zoho-Ticket "+apiTicket);
					headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));			
					headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
				}
		 		String response = CSUtil.connectAndGet(redirectUrl,headers);
		 		JSONObject resObj=null;
		 		LOGGER.log(Level.INFO, "Invitation Callback Response: {0}", new Object[]{response});
			   	try {
	 				if(!IAMUtil.isValid(response)){
	 					return null;
	 				}
					resObj=new JSONObject(response);
			   	}
			   	catch(Exception ex) {
	 		   		LOGGER.log(Level.WARNING, "Exception while processing callback response.", ex);
	 		   		return null;
			   	}
			   	return resObj;
		 	}
		 	return null;
		}
		/**
		 * Returns the service-org member record for the user. A user without one triggers SORG103,
		 * which processServiceOrgInvite relies on to refuse type 7 invitations for non-members.
		 */
		public static ServiceOrgMember validateServiceOrgMember(int orgType,String zsoid,String zuid) throws IAMException {
			AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, false, false, true);
	   		ServiceOrgMember sorgMember = com.adventnet.iam.internal.Util.serviceOrgAPI.getMember(ot.getType(),Long.valueOf(zsoid),Long.valueOf(zuid));
	   		if(sorgMember == null){
	   			throw new IAMException(IAMException.IAMErrorCode.SORG103);
    		}
    		return sorgMember;
		}
		
		/**
		 * No configured ranges (null or empty) means every address passes. Otherwise the client IP
		 * must fall within at least one range for the org and role. For example, with a single
		 * range covering one subnet, a client outside it is refused with UNAUTHORIZED, and the
		 * message shows the IP and the HTML-encoded contact email.
		 */
		public static void validateIPAddress(String ipaddress, long zaid, int userRole, String contact_email) throws Exception{
			List<IPRange> allowedIPs=com.adventnet.iam.internal.Util.ORGAPI.getAllowedIPsForOrgRole(zaid, userRole);
		 	if(allowedIPs != null && !allowedIPs.isEmpty())
		  	{
		  		boolean isValidaIP = false;
		  		for(IPRange aip : allowedIPs)
		  		{
		  			if(aip.isWithinRange(ipaddress))
		  			{
		  				isValidaIP = true;
		  				break;
		  			}
		  		}
		  		if(!isValidaIP)
		  		{
      					throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_RESTRICTED_IP_RANGE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_RESTRICTED_IP_RANGE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.RESTRICTED.IPRANGE",ipaddress,IAMEncoder.encodeHTML(contact_email)));   		  				
	  			}
		  	}
		}
		/**
		 * Stores an anti-spam event under "ANTISPAM_EVENT_NOTIFY" in the thread for code later in
		 * the same request. MODULE is "ServiceOrg" or "AppAccount" depending on the invitation
		 * kind.
		 */
		public static void threadLocalObjectToNotifyAntiSpam(int orgType, String zid, boolean isServiceOrgInvite, String inviterEmail)
		{
			JSONObject eventJson = new JSONObject();
			eventJson.put("ORG_TYPE", orgType);
			eventJson.put("ZID", zid);
			eventJson.put("MODULE", isServiceOrgInvite ? "ServiceOrg" : "AppAccount");
			eventJson.put("INVITER_EMAIL", inviterEmail);
			ThreadLocalObjects.addToThreadLocal("ANTISPAM_EVENT_NOTIFY", eventJson);
		}
		
		public static AccountsAuditConstants.AuditSignupType getAuditType(boolean isServiceOrg)
		{
			// Service-org invitations are audited as SERVICEORG_INVITATION and all others as
			// ORGUSER_INVITATION. processNewUser passes this value to the register call.
			return isServiceOrg ? AccountsAuditConstants.AuditSignupType.SERVICEORG_INVITATION : AccountsAuditConstants.AuditSignupType.ORGUSER_INVITATION;
		}
}
