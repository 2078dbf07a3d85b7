/*
 * Serves the HTML pages that users reach from emailed links: group invitations, org and
 * service-org user invitations, cross-DC invitations, org merge requests, and account confirmation
 * or password setup. doGet matches the request URI against fixed path prefixes plus the last path
 * segment, which is the digest, and hands the request to one page method. Each page method
 * resolves and validates the digest and its related records, then fills a tag map that
 * TemplateLoader.loadScreenContent renders with a ScreenFileTemplate. Expected failures arrive as
 * ICRESTException and are turned into error tags on the same page. Other exceptions reach doGet,
 * which logs them and rethrows them as IOException.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.AppService;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.SystemResourceProto.ISDCode;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.interdc.multidc.MultiDCUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.NewsLetterSubscriptionMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScreenFileTemplate;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.handlers.ConfirmationResource;
import com.zoho.accounts.webclient.handlers.GInvitationResource;
import com.zoho.accounts.webclient.handlers.OrgMergeResource;
import com.zoho.accounts.webclient.handlers.OrgUserInvitationResource;
import com.zoho.accounts.webclient.handlers.invitation.processor.InvitationProcessor;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Has no instance fields, so every page method passes its state through its arguments and a tag
 * map it creates itself, and parallel requests share nothing here.
 */
public class Confirmation extends HttpServlet {
    private static final long serialVersionUID = -1562145219656L;

    private static final Logger LOGGER = Logger.getLogger(Confirmation.class.getName());

    /**
     * Dispatches on exact URI equality rather than prefix matching, so each invitation kind needs
     * its own branch here. Expects a non-null path info, because the digest is cut from it before
     * any branch is tested. If no branch matches, nothing is written and the response stays empty.
     */
    public void doGet ( HttpServletRequest request , HttpServletResponse response ) throws IOException {

        String uri = request.getRequestURI() ; 
        String cPath = request.getContextPath();
        String pathInfo = (String)request.getPathInfo();
        // The digest is everything after the last '/': a path info of "/org/user/abc123" gives
        // "abc123".
        String digest = pathInfo.substring(pathInfo.lastIndexOf('/') + 1) ;
        
        // The request URI is the context path plus the servlet path plus the path info, so this
        // test holds whenever the servlet path is /invitation/group, whatever the path info holds.
        if(uri.equals(cPath + "/invitation/group" + pathInfo)){
        	
            try {
				showGroupInvitationPage( request , response) ;
			} catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while rendering groupuserinvitation webpage", e);
        		// Wrapping the exception keeps doGet within its IOException signature while the
        		// cause stays attached for the container's logs.
        		throw new IOException(e);
			}
        }
        else
        {
            // Each remaining branch needs the URI to be exactly prefix plus digest.
            // "/invitation/org/user/x/abc" gives the digest "abc", but the expected URI
            // "/invitation/org/user/abc" differs, so no branch matches and that path gets an empty
            // response.
            if(uri.equals(cPath + "/invitation/org/user/"+ digest)  )
            {
            	try
            	{
					showAccountInvitationPage(request, response);
				}
            	catch(Exception e)
            	{
                    LOGGER.log(Level.WARNING, "Exception while rendering orguserinvitation webpage", e);
            	    throw new IOException(e);
            	}
            }
            else if(uri.equals(cPath + "/invitation/multidc/user/"+ digest)  )
            {
            	try
            	{
            	    showMultidcInvitationPage(request, response);
			    }
            	catch(Exception e)
            	{
                    LOGGER.log(Level.WARNING, "Exception while rendering multidc userinvitation webpage", e);
            	    throw new IOException(e);
            	}
            }
            else if(uri.equals(cPath + "/invitation/org/user/redirection/idp/"+digest))
            {
    	    	// This tag map is only filled by the catch below and is not passed to any
    	    	// template.
    	    	Map<String , Object> tagMap = new HashMap<String, Object>() ;
            	try
            	{
            		// Gives the same last segment as before, because the branch test already
            		// required the URI to end with the digest.
            		digest=uri.substring((uri.lastIndexOf('/')+1));
            		// Throws ICRESTException for a digest that fails validation, which sends
            		// control to the first catch below.
            		AccountsProto.Account.Digest digestObj = OrgUserInvitationResource.validateDigest(digest);
            		JSONObject digestJson = new JSONObject(digestObj.getArgsData());
            		// Starts from the default provider value, so a missing invitation leads to the
            		// plain-text message rather than a redirect.
            		int idp=AccountsConstants.IdentityProvider.ZOHO.dbValue();
            		// Service-org digests keep the org type in their args. If ORG_TYPE is missing,
            		// getInt throws a JSONException, which the generic catch turns into an
            		// IOException.
            		if(digestObj.getZidType().equalsIgnoreCase("sorg"))
            		{
                        int type = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
                        int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
                        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation sorgInvitation = AccountsInternal.getServiceOrgInvitationURI(sorgType, digestObj.getZid(), type, digestObj.getEmailId()).GET();
            			if(sorgInvitation !=null) {
            				idp = sorgInvitation.getIdp();
            			}
            		}
            		else
            		{
            			// Ordinary org invitations are keyed by the zaid that
            			// OrgUserInvitationResource derives from the digest, together with the
            			// invited email.
            			AccountsProto.Account.Invitation orgInvitation = Accounts.getInvitationURI(OrgUserInvitationResource.getZaid(digestObj), digestObj.getEmailId()).GET();
                        if(orgInvitation != null) {
            				idp = orgInvitation.getIdp();
                        }
            		}
            		// Redirects only when the invitation names a provider other than the default
            		// and valueOfInt recognises that number. Otherwise control falls through to
            		// the plain-text line.
            		if(idp != AccountsConstants.IdentityProvider.ZOHO.dbValue())
            		{
            			AccountsConstants.IdentityProvider provider=AccountsConstants.IdentityProvider.valueOfInt(idp);
            			if(provider!=null)
            			{
                        	// The federated actions object for org invitations builds the
                        	// provider's sign-in URL from this request and response. The return is
                        	// needed because nothing may be written to the response after
                        	// sendRedirect.
                        	String redirectUrl = FederatedActions.getInstance(FederatedActions.FederatedActionsImpls.ORG_INVITATION,request, response, provider.name()).initiateFSRequest(new JSONObject());
            				response.sendRedirect(redirectUrl);
            				return;
            	        }
            		}
                	// Reached when the invitation uses the default provider or an unknown one, and
                	// the reply is plain text rather than a template.
                	response.getWriter().println("try click invited link sent to email");
            	}
            	catch(ICRESTException e)
            	{
            		String errorCode=e.getCustomErrorCode();
			    	tagMap.put("error_code", errorCode);
            	    // An expected validation failure ends the request without writing anything to
            	    // the response.
            	    return;
            	}
            	catch(Exception e)
            	{
                    LOGGER.log(Level.WARNING, "Exception while redirecting to idp", e);
                    throw new IOException(e);
            	}
            }
            else if(uri.equals(cPath + "/invitation/org/merge/" + digest) )
            {
              	try 
              	{
					showOrgMergePage(request, response);
				} 
              	catch (Exception e) 
              	{
                    LOGGER.log(Level.WARNING, "Exception while rendering org merge invitation", e);
					throw new IOException(e);
				}
              	
            }
            else 
            {
              // The account-access link leads to the password page for a user whose email is being
              // confirmed.
              if(uri.equals(cPath + "/access/zoho/account/" + digest) )
              {
            	try 
            	{
            		showPasswordPageForConfirmedUser(request, response);
				} 
            	catch (Exception e) 
            	{
                    LOGGER.log(Level.WARNING, "Exception while rendering account confi webpage", e);
                    throw new IOException(e);
				}
              } 
            }
        }
    }	

    /**
     * Validates an org merge digest, loads the matching invitation, checks the signed-in user
     * against the contacts named by the digest, and puts the initiating admin's email and both org
     * names into the tags. A failure reported as ICRESTException becomes error_code and
     * Error_message tags. The ORG_MERGE_REQUEST template is rendered in every case that does not
     * throw another exception.
     */
    private void showOrgMergePage(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	Map<String, Object> tagMap = new HashMap<String, Object>() ;
    	try {
	    	response.setContentType("text/html");
	    	String uri = request.getRequestURI();
			// The digest is taken from the request URI here, not from the path info.
			String rawDigest = uri.substring(uri.lastIndexOf('/')+1);
			AccountsProto.Account.Invitation invitation = null;
			// The raw digest is put into the tags before validation, so the error page still has
			// it.
			tagMap.put("digest", rawDigest);
			AccountsProto.Account.Digest digestObj = OrgMergeResource.validateDigest(rawDigest);
			// The invitation is keyed by the digest's zid and its email-id field.
			Accounts.InvitationURI invUri = Accounts.getInvitationURI(digestObj.getZid(), digestObj.getEmailId());
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			// The JSONObject constructor never yields null, so the has check alone decides between
			// the detailed lookup and the plain one. When the args name an app-account invitation
			// id, that id is used as a criterion on the invitation-details sub-resource.
			if ( digestJson != null && digestJson.has(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue())) {
				invitation = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.APPACCOUNT_INVITATION_ID, digestJson.get(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue()))));
			}
			else {
				// Invitation is still null at this point, so this always falls back to the plain
				// invitation GET.
				invitation = invitation == null ? invUri.GET() : invitation;
			}
			String fromOrgContactEmail = digestJson.optString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
			
			User currentUser =  IAMUtil.getCurrentUser();
			// OrgMergeResource.validateUser is expected to throw ICRESTException when the
			// signed-in user matches neither the from-org contact email nor the digest's email id,
			// and the error page is then rendered.
			OrgMergeResource.validateUser( currentUser, fromOrgContactEmail, digestObj.getEmailId());
			
			Org initiating_org= Util.ORGAPI.getOrg(Util.getLong(digestObj.getZid()));
			// Picks the initiator's email in order: the inviting user's contact email, then the
			// contact email of the initiating org's contact user, then an empty string when the
			// org is not found.
			String initating_adminEmail =invitation.getInvitedBy() != null ? Util.USERAPI.getUserFromZUID(String.valueOf(invitation.getInvitedBy())).getContactEmail() : initiating_org != null ? Util.USERAPI.getUserFromZUID(String.valueOf(initiating_org.getOrgContact())).getContactEmail() : "";
			tagMap.put("initatior_contacat_email", initating_adminEmail);
			// Org names are HTML-encoded because the template places them into markup.
			tagMap.put("initatior_org_name", IAMEncoder.encodeHTML(initiating_org.getOrgName()));
			// The digest's email-id field is parsed as a number here and used as the invited org's
			// id.
			Org invited_org= Util.ORGAPI.getOrg(Util.getLong(digestObj.getEmailId()));
			tagMap.put("invited_org_name", IAMEncoder.encodeHTML(invited_org.getOrgName()));
		} catch (ICRESTException e) {
	    	String errorCode = e.getCustomErrorCode();
			tagMap.put("error_code", errorCode);
			tagMap.put("Error_message", e.getCustomData("localized_message"));
		}
		TemplateLoader.loadScreenContent(request, ScreenFileTemplate.ORG_MERGE_REQUEST , tagMap, response.getWriter());
    }
    
    /**
     * Renders the email confirmation page for a digest of type account confirmation or account
     * invitation. It decides on at most one error code in a fixed order, then fills the tags for
     * the user, the password state and the redirect. newConfirmation selects the newer template
     * and adds the sign-in redirect and the signed-in-user check. Without it, the redirect goes to
     * the digest's service URL.
     */
    public static void showAccountConfirmationPage(HttpServletRequest request , HttpServletResponse response , boolean isPasswordNeeded, boolean newConfirmation) throws Exception {

        response.setContentType("text/html");
        String digest = request.getParameter("digest");
        // The lowercase parameter wins, and the uppercase one is read only when the lowercase one
        // is absent.
        if(digest == null) {
            digest = request.getParameter("DIGEST");
        }
        AccountsProto.Account.Digest digestObj = null;
        if(digest != null) {
            // The or-criteria accepts both digest types, so a digest of any other type resolves to
            // null and gives INVALID_DIGEST below.
            Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
            criteria.or(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
            digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, criteria);
        }
            
        UserEmail ue = null;
        User user = null;
        
        Map<String , Object> tagMap = new HashMap<String, Object>() ;
        String digestEmailId = null;
        String errorCode = null;
        boolean hasPassword = false;
        
        if(digestObj != null) {
            digestEmailId = digestObj.getEmailId();
            // When the digest carries no usable email id, the args JSON may hold it under the
            // EMAIL_ID key.
            if(!Util.isValid(digestEmailId) && digestObj.hasArgsData()) {
                JSONObject args = Util.convertToJson(digestObj.getArgsData());
                if(args != null && args.has(AccountsConstants.DigestParams.EMAIL_ID.name())) {
                    digestEmailId = args.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
                }
            }
            user = Util.USERAPI.getUser(digestEmailId);
            // No user for the email gives INVALID_DIGEST. Every later check runs only while
            // errorCode is still null, so the first failure found is the one shown.
            errorCode = user == null ?  StatusCode.INVALID_DIGEST.getCode() : null;
            if(errorCode != null) {
                LOGGER.log(Level.INFO, "Invalid confirmation url. User not found for inited emailId {0}", digestEmailId);
            }
        }
        else {
            errorCode = StatusCode.INVALID_DIGEST.getCode();
        }
        if(errorCode == null) {
            // A password exists when the password resource GET returns a non-null record.
            hasPassword = Accounts.getPasswordURI(user.getZaid(), user.getZuid()).GET() != null;

            ue = user.getEmail(digestEmailId);
            // The email must belong to the user it resolved to. Otherwise the link is treated as
            // invalid.
            if(ue == null) {
                LOGGER.log(Level.INFO, "Invalid confirmation url. Digest email id is not associated with digest zuid account");
                errorCode = StatusCode.INVALID_DIGEST.getCode();
            }
            else if(ue.isConfirmed() && hasPassword) {
                errorCode = StatusCode.DIGEST_ALREADY_VALIDATED.getCode();
            }
        }
        // Expiry is checked last, so an already-used digest reports DIGEST_ALREADY_VALIDATED
        // rather than DIGEST_EXPIRED.
        if(errorCode == null && digestObj.getExpiryTime() < System.currentTimeMillis()) {
            errorCode = StatusCode.DIGEST_EXPIRED.getCode();
        }
        
        tagMap.put("emailId",digestEmailId);
        tagMap.put("digest", digest);
        tagMap.put("service_name", request.getParameter("servicename"));
        
        String serverUrl = Util.getCurrentIAMServerURL(request);
		String redirectUrl = serverUrl;
 
        
        // When this holds for the new flow, the redirect becomes the sign-in page for the digest's
        // app. For example, app name "app1" gives serverUrl + "/signin?serviceName=app1", and a
        // null or empty app name uses the fixed fallback service name.
        if(newConfirmation && (errorCode == null || (digestEmailId != null || errorCode == StatusCode.DIGEST_ALREADY_VALIDATED.getCode()))){
        	StringBuilder sb = new StringBuilder(redirectUrl).append("/signin?serviceName=").append(digestObj.getAppName() == null || (digestObj.getAppName().equals("")) ? "AaaServer" : digestObj.getAppName());
        	redirectUrl = sb.toString();
        }
        
        if(errorCode !=null) {
            tagMap.put("error_code", errorCode);
            
            // Gives the template each error code by name, so it can compare error_code without
            // hard-coding the values.
            Map<String,Object> errorCodeMap = new HashMap<String,Object>();
            errorCodeMap.put("DIGEST_EXPIRED", StatusCode.DIGEST_EXPIRED.getCode());
            errorCodeMap.put("DIGEST_ALREADY_VALIDATED", StatusCode.DIGEST_ALREADY_VALIDATED.getCode());
            errorCodeMap.put("INVALID_DIGEST", StatusCode.INVALID_DIGEST.getCode());
            errorCodeMap.put("CONFIRMED_ACCOUNT", StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode());
            tagMap.put("ErrorCode", errorCodeMap);
            
            if(errorCode.equals(StatusCode.DIGEST_EXPIRED.getCode()) && newConfirmation){
            	// Only an expired digest in the new flow gets serverUrl: the IAM URL with its
            	// first eight characters dropped.
            	tagMap.put("serverUrl", Util.getIAMURL().substring(8));
             	}
        }
        
        if(user!=null) {
            // Also reports true when the isZohoAuthAllowed check fails for the user, so the
            // template does not ask such a user to create a password.
            tagMap.put("hasPassword" , (hasPassword || !Util.isZohoAuthAllowed(user)));
            // Asking for the current password needs an existing password and a yes from
            // ConfirmationResource for this remote address and user.
            boolean isPasswordRequired = (hasPassword && ConfirmationResource.isPasswordRequired(request.getRemoteAddr(),user));
            tagMap.put("isPasswordRequired", isPasswordRequired);
            tagMap.put("passwordPolicy",WebClientUtil.getPasswordPolicy(user, null));
            tagMap.put("isUserConfirmed", user.isConfirmed());
            tagMap.put("isEmailVerified", ue.isConfirmed());
            boolean logoutNeeded = false;       
            if(newConfirmation){
            	// Stays an empty string when nobody is signed in, which keeps the logout check
            	// below from running.
            	String currentUserEmail = IAMUtil.getCurrentUser() !=null ? IAMUtil.getCurrentUser().getPrimaryEmail() : "" ;
            	tagMap.put("currentUserEmail", currentUserEmail);
            	if(currentUserEmail!= "") {
            		// Becomes true when the signed-in account is not the digest's user, and the
            		// template then offers LogoutURL.
            		logoutNeeded = isSameUserLoggedIn(user);
            	}
            	tagMap.put("logoutNeeded", logoutNeeded);
				if(logoutNeeded)
					tagMap.put("LogoutURL", Util.getCurrentLogoutURL(request,"AaaServer",""));
            }
            else
            	{	
                // In the older flow, the redirect goes to the digest's service URL after
                // Util.getTrustedURL has checked it for this user's ZUID. Without a service URL,
                // it stays at the server URL.
                redirectUrl = digestObj.getServiceUrl() != null ? Util.getTrustedURL(IAMUtil.getLong(user.getZuid()), digestObj.getServiceUrl()) : redirectUrl ;

            	}
        }
        

		// The reset-password link is the server URL followed by the recovery page path.
		String resetPassUrl = new StringBuilder(serverUrl).append(Util.AccountsUIURLs.RECOVERY_PAGE.getURI()).toString();
        tagMap.put("resetPassUrl", resetPassUrl);
		// With no digest, a null app name is passed, so the default terms and privacy links are
		// used. Both are attribute-encoded because they go into HTML attributes.
		tagMap.put("tos_link", IAMEncoder.encodeHTMLAttribute(Util.getTermsOfServiceURL(request,digestObj!=null? digestObj.getAppName() : null)));
        tagMap.put("privacy_link", IAMEncoder.encodeHTMLAttribute(Util.getPrivacyURL(request,digestObj!=null? digestObj.getAppName() : null)));
        tagMap.put("redirectUrl", redirectUrl);
        tagMap.put("is_mobile", Util.isMobileUserAgent(request));
        tagMap.put("is_new_confirmation",newConfirmation );
        if(newConfirmation){
        	TemplateLoader.loadScreenContent(request , ScreenFileTemplate.NEW_ACCOUNT_EMAIL_CONFIRMATION , tagMap, response.getWriter());
        }
        else
           TemplateLoader.loadScreenContent(request , ScreenFileTemplate.ACCOUNT_EMAIL_CONFIRMATION , tagMap, response.getWriter());
    }
    
    /**
     * Renders the password page reached from an account-access link. The digest is the last URI
     * segment and must be an account-confirmation digest. Exactly one error code, or none, is
     * chosen by checking the validated flag, then expiry, then the user, then the signed-in
     * session. With no error, the tags describe the password state, pick the header text and set
     * the redirect, and the ACCOUNT_PASSWORD template renders either way.
     */
    public static void showPasswordPageForConfirmedUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
          response.setContentType("text/html");
          String uri = request.getRequestURI();
          String digest = uri.substring(uri.lastIndexOf('/') + 1);
      
          AccountsProto.Account.Digest digestObj = null;
          // substring never returns null, so this test always passes. An empty segment is passed
          // on as an empty digest.
          if(digest != null) {
            Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
            digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, criteria);
          }
          
          User currentUser = IAMUtil.getCurrentUser();
          User user = null ;
          
          Map<String , Object> tagMap = new HashMap<String, Object>() ;
          String digestEmailId = null;
          long digestZUID = -1;
          String errorCode = null;
          // A digest that is missing or of the wrong type is shown as INVALID_DIGEST.
          if(digestObj == null) {
            errorCode = StatusCode.INVALID_DIGEST.getCode();
          }
          else if(digestObj.getIsValidated()){
              if(currentUser != null && (user = Util.USERAPI.getUserFromZUID(digestObj.getZid())) != null) {
            	  if (currentUser.getZUID() == user.getZUID()){
                	  JSONObject argJson = new JSONObject(digestObj.getArgsData());
                	  if(argJson.has(AccountsConstants.DigestParams.ACCOUNT_NAME.name())) {
                		  tagMap.put("ACCOUNT_NAME", argJson.getString(AccountsConstants.DigestParams.ACCOUNT_NAME.dbValue()));
                	  }
                	  errorCode = StatusCode.DIGEST_ALREADY_VALIDATED.getCode();
                  }
                  else{
                	  errorCode = StatusCode.INVALID_DIGEST.getCode();
                  }
              }
              else {
                  errorCode = StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode();
              }
          }
          else if(digestObj.getExpiryTime() < System.currentTimeMillis()) {
            errorCode = StatusCode.DIGEST_EXPIRED.getCode();
          }
          else {
            digestEmailId = digestObj.getEmailId();
            // A value of -1 turns off the ZUID match below, so only the email has to resolve to a
            // user.
            digestZUID = Util.getLong(digestObj.getZid());
            user = Util.USERAPI.getUser(digestEmailId);
            if(user == null) {
                LOGGER.log(Level.INFO,"Invalid confirmation url. User not found for inited emailId {0}",digestEmailId);
                errorCode = StatusCode.INVALID_DIGEST.getCode();
            }
            else if((digestZUID != -1 && user.getZUID() != digestZUID)) {
                LOGGER.log(Level.INFO,"Invalid confirmation url. Digest email id is not associated with digest zuid account");
                errorCode = StatusCode.INVALID_DIGEST.getCode();
            }
            else if ( currentUser != null && (currentUser.getZUID() != user.getZUID()))  {

            	 JSONObject argJson = new JSONObject(digestObj.getArgsData());

   			  	 if(argJson.has(AccountsConstants.DigestParams.ACCOUNT_NAME.name())) {
   				  	 tagMap.put("ACCOUNT_NAME", argJson.getString(AccountsConstants.DigestParams.ACCOUNT_NAME.dbValue()));
   			     }      	 
   			  	 tagMap.put("current_user_email", currentUser.getPrimaryEmail());
   			  	 tagMap.put("LogoutURL", IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request,"AaaServer","")));
   			  	 errorCode = StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode();
            }
           
            
          }
          
          tagMap.put("emailId" , digestEmailId);
          tagMap.put("digest", digest);
          // Stays the IAM URL unless a valid digest carries a service URL.
          String redirectUrl = Util.getIAMURL();
          if(errorCode !=null) {
            tagMap.put("error_code", errorCode);
            
            Map<String,Object> errorCodeMap = new HashMap<String,Object>();
            errorCodeMap.put("DIGEST_ALREADY_VALIDATED", StatusCode.DIGEST_ALREADY_VALIDATED.getCode());
            errorCodeMap.put("ORG_USER_INVITATION_INVALID_USER", StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode());
            errorCodeMap.put("ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG", StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode());
            tagMap.put("ErrorCode", errorCodeMap);
          }
          else {
            if(user != null){
                boolean hasPassword = Accounts.getPasswordURI(user.getZaid(), user.getZuid()).GET() != null;
                // Unlike the confirmation page, these flags are stored as the strings "true" and
                // "false".
                tagMap.put("hasPassword" , String.valueOf(hasPassword || !Util.isZohoAuthAllowed(user)));
                boolean isPasswordRequired = (hasPassword && ConfirmationResource.isPasswordRequired(request.getRemoteAddr(),user));
                tagMap.put("isPasswordRequired", String.valueOf(isPasswordRequired));
                tagMap.put("passwordPolicy",WebClientUtil.getPasswordPolicy(user, null));
                
                // Header key: no password gives the PASSWORD header, a password that must be
                // re-entered gives the CONFIRM header, and anything else the plain one. For
                // example, hasPassword true and isPasswordRequired false keep
                // "IAM.ACCOUNTACCESS.HEADER".
                String headerText = "IAM.ACCOUNTACCESS.HEADER";
                if(!hasPassword) {
                    headerText = "IAM.ACCOUNTACCESS.PASSWORD.HEADER";
                }
                else if(isPasswordRequired) {
                    headerText = "IAM.ACCOUNTACCESS.CONFIRM.HEADER";
                }

                tagMap.put("HEADER", headerText);
                
                // A service URL on the digest is passed through Util.getTrustedURL for this user
                // before it becomes the redirect.
                redirectUrl = digestObj.getServiceUrl() != null ? Util.getTrustedURL(IAMUtil.getLong(user.getZuid()), digestObj.getServiceUrl()) : redirectUrl ;
            }
          }
          tagMap.put("tos_link", IAMEncoder.encodeHTMLAttribute(Util.getTermsOfServiceURL(request,digestObj!=null? digestObj.getAppName() : null)));
          tagMap.put("privacy_link", IAMEncoder.encodeHTMLAttribute(Util.getPrivacyURL(request,digestObj!=null? digestObj.getAppName() : null)));
          tagMap.put("redirectUrl", redirectUrl);
          tagMap.put("is_mobile", Util.isMobileUserAgent(request));
          TemplateLoader.loadScreenContent(request , ScreenFileTemplate.ACCOUNT_PASSWORD , tagMap, response.getWriter());
    }
    
    



	/**
     * This method helps to user to display group invitation page for sign-up
     * @param request
     * @param response
     * @throws Exception If there has been any potential exception happened while executing this method
     */
    public static void showGroupInvitationPage(HttpServletRequest request,HttpServletResponse response) throws Exception {
        
        Map<String , Object> tagMap = new HashMap<String, Object>();
        String digest = null;
        String emailId = null;
        AccountsProto.Account.Digest digestObj = null;
        try
        {
            response.setContentType("text/html");
            String cPath = request.getContextPath();
            String uri = request.getRequestURI();
            
            // Under the group invitation path, the digest is the last URI segment. Any other
            // caller must pass it as the DIGEST parameter.
            if(uri.startsWith(cPath + "/invitation/group")) {
	            digest = uri.substring(uri.lastIndexOf('/')+1);
            }
            else {
        	   digest = request.getParameter("DIGEST");
            }
            
						// Any digest problem is thrown as ICRESTException and handled by the catch
						// below, which shows the error page.
						digestObj = GInvitationResource.validateDigest(digest);
            JSONObject args = new JSONObject(digestObj.getArgsData());
	    
            long ZGID = Util.getLong(digestObj.getZid());
            // When the digest's zid does not give a group id, a ZGID in the args is used.
            // GInvitationResource.validateGroup then loads or rejects that group.
            if(ZGID == -1 && args.has(AccountsConstants.DigestParams.ZGID.name())) {
                ZGID = args.getLong(AccountsConstants.DigestParams.ZGID.dbValue());
            }
            Group grp = GInvitationResource.validateGroup(ZGID);
            
            emailId = digestObj.getEmailId();
            // The email falls back to the args the same way the group id does.
            if(!Util.isValid(emailId) && args.has(AccountsConstants.DigestParams.EMAIL_ID.name())) {
                emailId = args.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
            }
            
            User targetUser = GInvitationResource.validateUser(emailId);
            User currentUser = IAMUtil.getCurrentUser();
            // A signed-in user blocks the invitation when the invited email has no account, or has
            // an account other than theirs.
            if( (targetUser == null && currentUser != null) || (targetUser != null && currentUser !=null && !targetUser.getZuid().equals(currentUser.getZuid())) )
            {
    	    	String contactDetails = null;
    	    	// Contact details for the message come from the contact email, then the contact
    	    	// mobile, then the login name.
    	    	if(currentUser.getContactEmail() != null) {
            		contactDetails = currentUser.getContactEmail();
            	}
            	else if(currentUser.getContactMobile() != null) {
            		contactDetails = currentUser.getContactMobile();
            	}
            	else if(currentUser.getLoginName() != null) {
            		contactDetails = currentUser.getLoginName();
            	}
            	// LogoutURL is put before the throw so it stays in the tag map that the error page
            	// renders.
            	tagMap.put("LogoutURL", IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request,"AaaServer","")));
            	throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
	                                                .setCustomErrorCode(StatusCode.GROUPINVITATION_SESSION_EXISTS.getCode())
	                                                .setCustomErrorMessage(StatusCode.GROUPINVITATION_SESSION_EXISTS.getMessage())
	                                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.FAILED.DIFFERENT_USER", contactDetails));
            }
            if(targetUser != null)
            {
                // A target user who is already in the group gets GROUP_MEMBER_ALREADY_EXISTS
                // instead of the join page.
                if(IAMUtil.isValid(Util.GROUPAPI.getGroupMember(ZGID, targetUser.getZUID()))) {
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    		.setCustomErrorCode(StatusCode.GROUP_MEMBER_ALREADY_EXISTS.getCode())
                    		.setCustomErrorMessage(StatusCode.GROUP_MEMBER_ALREADY_EXISTS.getMessage());
                }
                tagMap.put("signupRequired", "false");
                // Marks the page as signed in only when the session belongs to the invited
                // account.
                if(currentUser != null && targetUser.getZuid().equals(currentUser.getZuid())) {
                    tagMap.put("user_loggedIn", "true");
                }
            }
            else {
               // An invited email without an account gets the sign-up form, which needs countries,
               // states, newsletter modes and the default password policy.
               List<JSONObject> countryList = getCountryList();
	               if(countryList.size() > 0)
	                   tagMap.put("Countries", countryList) ;
					tagMap.put("newsletter_subscription_mode", getNewsletterSubscriptionMode());
	             	tagMap.put("CountryStates", getStateList());
	               tagMap.put("passwordPolicy", WebClientUtil.getPasswordPolicy(null, null));
               tagMap.put("signupRequired", "true");
            }
            
            
            // The inviter is optional in the args, and -1 means there is none to show.
            long inviterZuid= args.has("inviter_zuid") ? args.getLong("inviter_zuid") : -1 ;
            User invitedBy = inviterZuid != -1 ? Util.USERAPI.getUser(inviterZuid) : null ;
            
            if(invitedBy != null) {
                tagMap.put("inviter_name", IAMEncoder.encodeHTML(invitedBy.getDisplayName()) ); 
            }
            
            // The group photo URL points at the contacts server, and the request's secure flag
            // chooses the scheme. The nps parameter is passed through as given.
            String photourl= IAMProxy.getContactsServerURL(IAMUtil.getCurrentRequest().isSecure()) + "/file?fs=thumb&t=group&ID="+ZGID+"&nps=404";
            
            Map<String , Object> groupMap = new HashMap<String, Object>();
            groupMap.put("name", IAMEncoder.encodeHTML(grp.getGroupName()));
            groupMap.put("description", grp.getDescription()==null ? "" : IAMEncoder.encodeHTML(grp.getDescription()));
            groupMap.put("photourl", photourl);
            
            tagMap.put("group", groupMap);
            tagMap.put("is_mobile", Util.isMobileUserAgent(request));
            // The expiry time is shown in the date format that Util.getDateFormat returns for
            // these flags.
            DateFormat df = Util.getDateFormat(true,false,null); 
            tagMap.put("expiry_time", df.format(new Date(digestObj.getExpiryTime())));
            // The email is encoded twice, once for HTML text and once for use inside JavaScript.
            tagMap.put("emailId", IAMEncoder.encodeHTML(emailId));
            tagMap.put("emailId_ejs", IAMEncoder.encodeJavaScript(emailId));
            tagMap.put("digest", digest);
			tagMap.put("ip_country", Util.getCountryCodeFromRequestUsingIP(request));
			IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
			tagMap.put("userState", ipInfo != null ? ipInfo.getRegion() : "");	
			tagMap.put("tos_link", Util.getTermsOfServiceURL(request, digestObj.getAppName()));
			tagMap.put("privacy_link", Util.getPrivacyURL(request, digestObj.getAppName()));
            
        } 
        catch(ICRESTException e)
        {
        	String errorCode = e.getCustomErrorCode();
            // Each known error code picks its own heading and description keys. Two of them reuse
            // the localized_message that came with the exception.
            if(errorCode.equals(StatusCode.DIGEST_ALREADY_VALIDATED.getCode())) {
                tagMap.put("error_head", Util.getI18NMsg(request, "IAM.GROUPINVITATION.ERROR.HEADER.ALREADYUSED"));
                tagMap.put("error_desc", e.getCustomData("localized_message"));
            }
            else if(errorCode.equals(StatusCode.GROUPINVITATION_SESSION_EXISTS.getCode())) {
            	tagMap.put("error_head", Util.getI18NMsg(request, "IAM.INVITATION.DIFFERENT.ACCOUNT.HEADER"));
            	tagMap.put("error_desc",e.getCustomData("localized_message"));
            }
            else if(errorCode.equals(StatusCode.GROUPINVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()) ) {
            	tagMap.put("error_head", Util.getI18NMsg(request, "IAM.ACCOUNT.ALREADY.EXISTS"));
            	tagMap.put("error_desc",e.getCustomData("localized_message"));
            }
            else if(errorCode.equals(StatusCode.GROUP_MEMBER_ALREADY_EXISTS.getCode())) {
                tagMap.put("error_head", Util.getI18NMsg(request, "IAM.GROUP.MEMBER.ALREADY.JOINED"));
                tagMap.put("error_desc", Util.getI18NMsg(request, "IAM.GROUP.INVITE.ALREADY.ACCEPTED", Util.getIAMURL() + "/home#groups/allgroups"));
            }
            else {
            	// Unknown codes are rewritten to GROUPINVITATION_INVALID_GROUP_CONFIRMATION only
            	// on the exception. The error_code tag still gets the original code, while the
            	// audit receives the rewritten one.
            	e.setCustomErrorCode(StatusCode.GROUPINVITATION_INVALID_GROUP_CONFIRMATION.getCode());
                tagMap.put("error_head", Util.getI18NMsg(request, "IAM.GROUPINVITATION.ERROR.HEADER.INVALID"));
                tagMap.put("error_desc", Util.getI18NMsg(request, "IAM.ERROR.INVALID.URL.DESC"));
            }
            tagMap.put("error_code", errorCode);
            // Each failure is audited as a group-invitation sign-up failure, with the digest's app
            // name when the digest was resolved.
            SignupUtil.doAudit(AccountsAuditConstants.FeatureStatisticsAudit.SignupFailureAudit, AccountsAuditConstants.AuditSignupType.GROUP_INVITATION, AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, IdentityProvider.ZOHO, emailId, digestObj != null ? digestObj.getAppName() : null, e.getCustomErrorCode(), digest);
        }
        
		    // Rendered on success and after any ICRESTException. Other exceptions skip the page
		    // and go up to doGet.
		    TemplateLoader.loadScreenContent(request , ScreenFileTemplate.GROUP_INVITATION , tagMap, response.getWriter());
    }
    
    /**
     * This method helps to display Org User Invitation Page
     * @param request
     * @param response
     * @throws Exception
     */
    private void showAccountInvitationPage(HttpServletRequest request , HttpServletResponse response) throws Exception{
    	
        Map<String, Object> tagMap = new HashMap<String, Object>();
        response.setContentType("text/html");
        String rawDigest =  null;
        AccountsProto.Account.Digest digestObj = null;
        try {
            String uri = request.getRequestURI();
        	rawDigest =  uri.substring(uri.lastIndexOf('/')+1);
            tagMap.put("digest", rawDigest);
            // No type criteria is given, so any digest type resolves here. validateDigest then
            // rejects unusable ones and throws the ICRESTException handled below.
            digestObj = com.zoho.accounts.internal.util.Util.getDigest(rawDigest, null);
            OrgUserInvitationResource.validateDigest(digestObj, true);
            JSONObject digestJson = new JSONObject(digestObj.getArgsData());
            boolean isNetwork = digestJson.optBoolean("is_network");
            // A zid type of "sorg" marks a service-org invitation, which is read from a different
            // resource.
            boolean isServiceOrgInvite = digestObj.getZidType().equals("sorg");
            
            if(isServiceOrgInvite) {
            	populateSorgInviteData(request, digestObj, rawDigest, digestJson, tagMap);
            }
            else {
            	populateOrgInviteData(request, digestObj, rawDigest, digestJson, tagMap);
            }
            
            // Tells the template whether the invitation still needs OTP validation.
            tagMap.put("otp_validation_required", OrgUserInvitationResource.isUnverifiedInvitation(digestObj));
			String serviceLogoName = digestJson.optString(AccountsConstants.DigestParams.SERVICE_LOGO_NAME.dbValue());
			if(IAMUtil.isValid(serviceLogoName)) {
				tagMap.put("service_logo_name", serviceLogoName);
			}
            tagMap.put("tos_link", Util.getTermsOfServiceURL(request,digestObj.getAppName()));
            tagMap.put("privacy_link", Util.getPrivacyURL(request,digestObj.getAppName()));
            tagMap.put("is_network", isNetwork);
            tagMap.put("is_serviceorg_invite", isServiceOrgInvite);
            tagMap.put("is_mobile", Util.isMobileUserAgent(request));

		} catch(ICRESTException e) {
            // The populate methods may already have put tags, such as idp_provider, before
            // throwing, and those tags survive into the error page.
            LOGGER.log(Level.INFO,"!!!!Exception while Loading invitation", e); 
	    	String errorCode = e.getCustomErrorCode();
	    	
	    	// An already-member error also carries the redirect link that the exception supplies.
	    	if(errorCode.equals(StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode())) {
	    		tagMap.put("redirect_link", e.getCustomData("redirect_link"));
	            tagMap.put("Error_heading", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY.ACCEPTED.HEADING"));
	    	}
	    	
			// Reads the provider the populate methods may have set. When there is none, the audit
			// records the default provider.
			String idp = (String) tagMap.get("idp_provider");
			String serviceName = null;
			String emailId = null;
			// digestObj is null when the failure came before the digest was read. The service logo
			// name then comes from the exception's custom data.
			if(digestObj != null) {
				serviceName = digestObj.getAppName();
				emailId = digestObj.getEmailId();
                JSONObject digestJson = new JSONObject(digestObj.getArgsData());
                String serviceLogoName = digestJson.optString(AccountsConstants.DigestParams.SERVICE_LOGO_NAME.dbValue());
                if(Util.isValid(serviceLogoName)) {
                    tagMap.put("service_logo_name", serviceLogoName);
                }
			}
			else {
                String serviceLogoName =(String)e.getCustomData("service_logo_name");
                if(Util.isValid(serviceLogoName)) {
                    tagMap.put("service_logo_name", serviceLogoName);
                }
            }
			SignupUtil.doAudit(AccountsAuditConstants.FeatureStatisticsAudit.SignupFailureAudit, AccountsAuditConstants.AuditSignupType.ORGUSER_INVITATION, AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, idp != null ? IdentityProvider.valueOfString(idp) : IdentityProvider.ZOHO, emailId, serviceName, errorCode, rawDigest);

	    	tagMap.put("error_code", errorCode);
	    	if(StatusCode.ORG_USER_INVITATION_RESTRICTED_IP_RANGE.getCode().equals(errorCode)) {
                tagMap.put("Error_heading", I18NUtil.getMessage("IAM.ERRORJSP.IP.NOT.ALLOWED.TITLE"));
	    	}
	        tagMap.put("Error_message", e.getCustomData("localized_message"));
	        // is_network comes from the exception and defaults to false.
	        tagMap.put("is_network", e.getCustomData("is_network") != null ? e.getCustomData("is_network"): false);
        }
        
        
		TemplateLoader.loadScreenContent(request, ScreenFileTemplate.ORG_INVITATION, tagMap, response.getWriter());

    }
    
    /**
     * Fills the tags for a regular org invitation. It loads the org, validates the invitation and
     * the caller's IP through validateAndGetOrgInvitation, works out an allowed federated
     * provider, and sorts the target and signed-in users into one case. It then adds the sign-up,
     * multi-DC, service-name, IdP, inviter and org data. User-state problems are written as error
     * tags rather than thrown, while failed validations throw ICRESTException to the caller.
     */
    private void populateOrgInviteData(HttpServletRequest request, AccountsProto.Account.Digest digestObj, String rawDigest, JSONObject digestJson, Map<String, Object> tagMap) throws Exception{
        String zaid = OrgUserInvitationResource.getZaid(digestObj);
        Org org= Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));
        AccountsProto.Account.Invitation invitation = validateAndGetOrgInvitation(org, digestObj, digestJson);
        
    	AccountsConstants.IdentityProvider provider=null;
        // A provider is kept only when the invitation names one other than the default and
        // InvitationProcessor allows that federated provider for the org.
        if(invitation != null && invitation.getIdp() != IdentityProvider.ZOHO.dbValue())
    	{
    		AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(invitation.getIdp());
    	    if (InvitationProcessor.isFederatedIDPAllowed(zaid, idp))
    	    {		    	  
    	    	provider = idp;
    		}
    	}
        
        String emailId = digestObj.getEmailId();
        User targetUser = Util.USERAPI.getUser(emailId);
        User currentUser = IAMUtil.getCurrentUser();
        
        // The org type comes from the digest's ORG_TYPE, else from the digest's app name. -1 means
        // no app account is involved and turns off the membership and service-name steps.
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
        
        String zaaid = null;
        // The app-account id comes from the first invitation detail, when there is one.
        if (invitation.getInvitationDetailsCount() > 0) {
        	zaaid = invitation.getInvitationDetails(0).getZaaid();
		}
        
        // The same session-mismatch rule as on the group page, except that the result is written
        // as tags and the page still renders.
        if( (targetUser == null && currentUser != null) || (targetUser != null && currentUser !=null && !targetUser.getZuid().equals(currentUser.getZuid())) )
        {
    	    tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode());
            
        	String contactDetails = null;
        	if(currentUser.getContactEmail() != null) {
        		contactDetails = currentUser.getContactEmail();
        	}
        	else if(currentUser.getContactMobile() != null) {
        		contactDetails = currentUser.getContactMobile();
        	}
        	else if(currentUser.getLoginName() != null) {
        		contactDetails = currentUser.getLoginName();
        	}
        	tagMap.put("Error_heading", I18NUtil.getMessage("IAM.INVITATION.DIFFERENT.ACCOUNT.HEADER"));
        	tagMap.put("Error_message", I18NUtil.getMessage("IAM.ORGINVITATION.FAILED.DIFFERENT_USER", contactDetails));
        	tagMap.put("LogoutURL", IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request,"AaaServer","")));
        }
        else if(targetUser != null) {
            if(targetUser.isOrgUser() )
            {
                // The target is already in this org. They count as a member unless the app-account
                // check for the invitation's zaaid says no, and a failing check keeps the default
                // true. For example, orgType -1 skips the check, so the already-accepted heading
                // and redirect link are shown.
                if(targetUser.getZaid().equals(zaid)) {
                	//dont throw exception instead add redirection and grayed accept button
                	boolean isMemberAdded = true;
                	 if(orgType!=-1 && IAMUtil.isValid(zaaid)){
                		 try{
                			 isMemberAdded = Util.appAccountVOAPI.isMember(orgType, IAMUtil.getLong(zaaid), targetUser.getZUID());
                		 } catch(Exception e) {
                			 LOGGER.log(Level.INFO,"Exception while validating account member in invitation");
                		 }
                	 }
                	 if(isMemberAdded){
                		tagMap.put("redirect_link", digestObj.getServiceUrl() );
                        tagMap.put("Error_heading", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY.ACCEPTED.HEADING"));
                        tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode());
                        tagMap.put("Error_message", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW", IAMEncoder.encodeHTML(org.getOrgName())));
                	 }
                }
                else {
                	// A user who belongs to another org cannot join this one.
                	tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode());
                	tagMap.put("Error_message", I18NUtil.getMessage("IAM.ORGINVITATION.FAILED.DIFFERENT_ORG"));
                }
            }
            else if(targetUser.isClonedUser() && !ServiceOrgUtil.isAppAccountAndExternalSupported(orgType)){
               tagMap.put("error_code", StatusCode.MULTIDC_ACCOUNT_RESTRICTED_TO_JOIN_ORG.getCode());
               tagMap.put("Error_message", I18NUtil.getMessage("MULTIDC.ACCOUNT.RESTRICTED.TO.JOIN.ORG"));
            }
            else if(provider!=null){
            	// When the email is not yet linked with the provider, the template gets the
            	// redirect-to-IdP URL that doGet handles.
            	if(!OpenIDUtil.isMailLinkedWithIdp(targetUser.getZaid(), targetUser.getZuid(), digestObj.getEmailId(), provider.dbValue()))
            	{
            		tagMap.put("idp_account", "true");        		
            		tagMap.put("idp_url", Util.getIAMURL()+"/invitation/org/user/redirection/idp/"+rawDigest);
            	}
            }
            // Set even after the error tags above whenever the session belongs to the target user.
            if(currentUser != null && targetUser.getZuid().equals(currentUser.getZuid())) {
                tagMap.put("user_loggedIn", "true");
            }
        }
        else {

			JSONObject userInfo = null;
			try {
				// Other DCs are asked about the email only when the org has multi-DC enabled. A
				// lookup failure is logged and treated as no account found.
				if ((org  != null) && (MultiDCUtil.isMultidcEnabled(org.getZOID())))
				{
					userInfo = GeoDCHandler.getUserDetailsFromOtherDCs(emailId);
				}
			}
			catch(Exception e){
				LOGGER.log(Level.WARNING, "Exception when fetching cross-dc user info", e);
			}

			JSONObject argsData = invitation.getInvitationDetailsCount() > 0 ? Util.convertToJson(invitation.getInvitationDetails( 0 ).getArgsData()) : null;

			// If the user exists in another DC and the org accepts multi-DC invites, the page
			// links to that DC instead of showing the sign-up form.
			if (org != null && userInfo != null && MultiDCUtil.isOrgConfiguredForMultiDcInvite(org.getZOID(), userInfo))
			{
				SystemResourceProto.DCLocation userLoc = MultiDCUtil.getUserLocationFromUserInfo( userInfo );
				// The invitation detail args decide whether the user is added as external.
				boolean isExternalUserInvite = argsData!=null ? argsData.optBoolean("add_multidc_user_as_external") : false ;
				addMultiDcInviteRelatedData(tagMap, rawDigest, userLoc, emailId, zaid, isExternalUserInvite);
			}
			else
			{
				tagMap.put("signupRequired", "true");
				tagMap.put("first_name", invitation.getFirstName());
				tagMap.put("last_name", invitation.getLastName());
				// Builds the same country list as getCountryList, reading the name and code
				// through toJSONObject. Codes are uppercased, and a country without an ISD code
				// record gets newsletter mode -1.
				List<CountryDetails> details = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails();
				ArrayList<JSONObject> countryList =new ArrayList<JSONObject>();
				if(details != null) {
					String code=null;
					int newsletterSubscriptionMode=-1;
					for (CountryDetails country : details) {
						JSONObject jsonObject=country.toJSONObject();
						code=jsonObject.getString("ISO2_CODE").toUpperCase();
						ISDCode codeProto=SMSUtil.getISDCodeProto(country.getISO2CountryCode());
						newsletterSubscriptionMode=codeProto != null ? codeProto.getNewsletterSubscriptionMode() : -1;
						String display_name = jsonObject.getString("DISPLAY_NAME") ;
						countryList.add( new JSONObject().putOpt("display_name", display_name ).putOpt("code" , code).putOpt("newsletterSubscriptionMode", newsletterSubscriptionMode)) ;
					}
				}
				if(countryList.size() > 0)
					tagMap.put("country_code_details", countryList) ;
				JSONObject newsletterSubscriptionMode = new JSONObject();
				NewsLetterSubscriptionMode[] nlsm = NewsLetterSubscriptionMode.values();
				for (NewsLetterSubscriptionMode n : nlsm)
				{
					newsletterSubscriptionMode.put(n.name(), n.getType());
				}
				tagMap.put("newsletter_subscription_mode", newsletterSubscriptionMode);
				HashMap<String,List<String>> countryStates = Util.getCountryVsStateList();
				JSONObject States_Json = new JSONObject();
				if(countryStates != null && !countryStates.isEmpty())
				{
					Iterator<String> stateCountries = countryStates.keySet().iterator();
					while(stateCountries.hasNext())
					{
						String stateCountry = stateCountries.next();
						StringBuffer stateOptions = new StringBuffer();
						for(String state : countryStates.get(stateCountry))
						{
							// Each state becomes an option element that uses the state as both its
							// value and its label.
							stateOptions.append("<option value=\"").append(state).append("\">").append(state).append("</option>");
						}
						States_Json.put(stateCountry, stateOptions.toString());
					}
				}
				tagMap.put("States", States_Json);
				// The default country code is chosen from the request, the zaid and the invitation
				// args.
				String countryCode = com.zoho.accounts.internal.util.Util.getUserInvitationCountryCode(request, zaid, argsData);
				tagMap.put("default_country_code", countryCode);
				// An org whose default sign-in is through an IdP needs no password field.
				// Otherwise the org's own password policy is shown.
				if(Util.isIDPEnabledInDefault(zaid)) {
					tagMap.put("isPasswordRequired", false);
				}
				else {
					tagMap.put("isPasswordRequired", true);
					PasswordPolicy pol = Util.ORGAPI.getPasswordPolicy(IAMUtil.getLong(zaid));
					tagMap.put("passwordPolicy",WebClientUtil.getPasswordPolicy(pol));
				}
			}
        }
        
        int bundleType = -1;
        if(orgType!=-1 && IAMUtil.isValid(zaaid)){
        	// When the app account's service info has a bundle type, the service name is looked up
        	// by that bundle type instead of the org type.
        	AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo appAccServiceInfo = Accounts.getAppAccountServiceInfoURI(org.getZOID(), zaaid, orgType).GET();
        	if(appAccServiceInfo != null && appAccServiceInfo.getBundleType()!=-1) {
        		bundleType = appAccServiceInfo.getBundleType();
        	}

        	populateServiceName(bundleType!=-1?bundleType:orgType,tagMap, true);
        }
        
        // A permitted provider always gets the IdP tags, overwriting the idp_url set in the branch
        // above.
        if(provider!=null){
        	tagMap.put("idp_account", "true");    
        	tagMap.put("idp_provider", provider.name());
    		tagMap.put("idp_url", Util.getIAMURL()+"/invitation/org/user/redirection/idp/"+rawDigest);
    	}
        
        // An inviter on the first invitation detail overrides the invitation's own inviter.
        String inviterZuid = IAMUtil.isValid(invitation.getInvitedBy()) ? invitation.getInvitedBy() : null;
        if(invitation.getInvitationDetailsCount() > 0) {
        	AccountsProto.Account.Invitation.InvitationDetails invDet = invitation.getInvitationDetails(0);
        	if(IAMUtil.isValid(invDet.getInvitedBy())) {
        		inviterZuid = invDet.getInvitedBy();
        	}
        }
        
        User invitedBy = inviterZuid != null ? Util.USERAPI.getUserFromZUID(inviterZuid) : null;
        
        if(invitedBy != null) {
            setInviterDetails(invitedBy, tagMap);
        }
        else {
            // Without an inviter, the support email for the current user is shown as the contact.
            tagMap.put("contact_email", IAMEncoder.encodeHTML(Util.getSupportEmailId(currentUser)));
        }
        
        // An invitation sent to a mobile number puts it under mobile_number, and the template then
        // shows it as a phone number.
        if(IAMUtil.isValidIAMMobileFormat(emailId)) {
            tagMap.put("mobile_number",emailId);
        }
        else {
            tagMap.put("emailId", emailId);
        }
        
        tagMap.put("Org_details", getOrgDetails(org, invitation, digestJson));
        
    }

    /**
     * The countries of the invitation pages, in the user's language: the display name, the ISO2
     * code and the newsletter subscription mode of each.
     */
    public static List<JSONObject> getCountryList() throws Exception {
        List<CountryDetails> details = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails();
        List<JSONObject> countryList = new ArrayList<JSONObject>();
        if(details != null) {
            for (CountryDetails country : details) {
                // A country without an ISD code record gets newsletter mode -1.
                ISDCode codeProto = SMSUtil.getISDCodeProto(country.getISO2CountryCode());
                int newsletterSubscriptionMode = codeProto != null ? codeProto.getNewsletterSubscriptionMode() : -1;
                countryList.add(new JSONObject().putOpt("display_name", country.getDisplayName()).putOpt("code", country.getISO2CountryCode().toUpperCase()).putOpt("newsletterSubscriptionMode", newsletterSubscriptionMode));
            }
        }
        return countryList;
    }

    /**
     * The newsletter subscription modes by name.
     */
    public static JSONObject getNewsletterSubscriptionMode() {
        JSONObject newsletterSubscriptionMode = new JSONObject();
        for (NewsLetterSubscriptionMode n : NewsLetterSubscriptionMode.values()) {
            // Each constant of NewsLetterSubscriptionMode is stored under its name with its type
            // number, so the template can look modes up by name.
            newsletterSubscriptionMode.put(n.name(), n.getType());
        }
        return newsletterSubscriptionMode;
    }

    /**
     * The states of each country that has them, as the option elements of a select.
     */
    public static JSONObject getStateList() {
        HashMap<String,List<String>> countryStates = Util.getCountryVsStateList();
        JSONObject States_Json = new JSONObject();
        if(countryStates != null && !countryStates.isEmpty()) {
            for(String stateCountry : countryStates.keySet()) {
                StringBuffer stateOptions = new StringBuffer();
                for(String state : countryStates.get(stateCountry)) {
                    // A country with states A and B gives "<option value=\"A\">A</option><option
                    // value=\"B\">B</option>".
                    stateOptions.append("<option value=\"").append(state).append("\">").append(state).append("</option>");
                }
                States_Json.put(stateCountry, stateOptions.toString());
            }
        }
        return States_Json;
    }

    /**
     * Puts the inviter's name and contact (the contact email, else the mobile number) into the
     * template's tags.
     */
    public static void setInviterDetails(User invitedBy, Map<String, Object> tagMap) {
        tagMap.put("inviter_name", IAMEncoder.encodeHTML(invitedBy.getDisplayName()));
        String contactEmail = invitedBy.getContactEmail();
        boolean isContactMobile = false ;
        // When the contact email is not valid, the mobile screen name is used if the inviter has
        // one.
        if(!IAMUtil.isValid(contactEmail) && invitedBy.getMobileScreenName() != null) {
            String phoneNoWithCountry = invitedBy.getMobileScreenName().getEmailId();
            if(IAMUtil.isValid(phoneNoWithCountry)) {
                // The mobile screen name has the form "<country code>-<number>"; a value without
                // '-' fails at index 1.
                String[] parts = phoneNoWithCountry.split("-");
                contactEmail = UserPhone.formatToDisplayMobile(parts[0], parts[1]);
                isContactMobile = true;
            }
        }
        tagMap.put("contact_email", IAMEncoder.encodeHTML(contactEmail) );
        // Tells the template whether contact_email holds a phone number rather than an email.
        tagMap.put("is_contact_mobile", isContactMobile) ;
    }

    /**
     * The org block of the invitation template for an invitation read through the org API, as
     * getOrgDetails builds it: ORG_NAME in the invitation's args overrides the org's own name.
     */
    public static Map<String,Object> getOrgDetail(Org org, com.adventnet.iam.Invitation invitation, JSONObject digestJson) throws IAMException {
        // Wraps the API invitation as a proto with a single InvitationDetails that carries its
        // args and ZAAID, so getOrgDetails can read ORG_NAME and the logo id. A null invitation
        // passes null on.
        AccountsProto.Account.Invitation details = invitation == null ? null : AccountsProto.Account.Invitation.newBuilder().addInvitationDetails(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setArgsData(invitation.getArgsJSON().toString()).setZaaid(String.valueOf(invitation.getZAAID()))).build();
        return getOrgDetails(org, details, digestJson);
    }

    /**
     * Builds the org block for the invitation template. The name comes from the org, unless the
     * first invitation detail's args hold ORG_NAME. An app-service logo URL is added when the
     * digest asks for one and it exists. Otherwise the first two characters of the name serve as
     * logo text, and display_name joins the org's name and display name.
     */
    public static Map<String,Object> getOrgDetails(Org org, AccountsProto.Account.Invitation invitation, JSONObject digestJson) throws IAMException{
    	Map<String,Object> orgMap = new HashMap<String, Object>();
    	String OrgName=org.getOrgName();
    	boolean useLogo = false;
    	if(invitation != null && invitation.getInvitationDetailsCount() > 0) {
    		AccountsProto.Account.Invitation.InvitationDetails invDetails = invitation.getInvitationDetails(0);
    		if(invDetails!=null) {
    			if(IAMUtil.isValid(invDetails.getArgsData())){
    				JSONObject invjsonObject = new JSONObject(invDetails.getArgsData());
	    			if(invjsonObject.has("ORG_NAME"))
	    				OrgName= invjsonObject.getString("ORG_NAME");
    			}
    			// The logo is considered only when the digest args have both USE_APPSERVICE_LOGO
    			// and ORG_TYPE, and it is used only if that app account has a logo.
    			if(digestJson.has(AccountsConstants.DigestParams.USE_APPSERVICE_LOGO.dbValue()) && digestJson.has(AccountsConstants.DigestParams.ORG_TYPE.dbValue())) {
    				int orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
    				if(Util.appAccountVOAPI.isAppAccountLogoExist(orgType, IAMUtil.getLong(invDetails.getZaaid()))) {
    				    useLogo = true;
    					orgMap.put("use_appservice_logo",IAMProxy.getContactsServerURL(true) + "/file?fs=thumb&t=appaccount&ID="+invDetails.getZaaid()+"&nps=404");
    				}
    			}
    		}
    	}
        orgMap.put("name", IAMEncoder.encodeHTML(OrgName));
        if(!useLogo) {
        	// Quotes are dropped before the logo text is cut. A name such as "Acme" gives "Ac",
        	// and names of two characters or fewer get no logo text.
        	OrgName= OrgName.replaceAll("'","").replaceAll("\"","");
			if(OrgName.length() > 2) {
				orgMap.put("logo_txt", IAMEncoder.encodeHTML((OrgName.replaceAll("'","").replaceAll("\"",""))).substring(0, 2));		
			}
        }
        
        // Uses the org's own name even when ORG_NAME overrode the name above, and gives "name -
        // display name" when a display name exists.
        orgMap.put("display_name", org.getDisplayName()==null ? IAMEncoder.encodeHTML(org.getOrgName()) : IAMEncoder.encodeHTML(org.getOrgName() + " - "+org.getDisplayName()));
        
    	return orgMap;
    }
    
    /**
     * This method is used to populate org invite details for ServiceOrg
     * @param request
     * @param digestObj
     * @param rawDigest
     * @param digestJson
     * @param tagMap
     * @throws Exception
     */
    private void populateSorgInviteData(HttpServletRequest request, AccountsProto.Account.Digest digestObj,
			String rawDigest, JSONObject digestJson, Map<String, Object> tagMap) throws Exception {

    	// Service-org digests must carry ORG_TYPE. Without it, getInt throws and the invitation
    	// page reaches neither of its handled outcomes.
    	int orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
        // Get Invitation Details
    	AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation = null;
    	AccountsInternal.ServiceOrgInvitationURI invUri=AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType, digestObj.getEmailId());
		invitation=(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(invUri);
		String adminEmail = "";
    	// The inviter's contact email goes into the error messages below. It stays empty when the
    	// inviter is unknown or has no valid email.
    	if(invitation != null && IAMUtil.isValidZid(invitation.getInvitedBy())) {
			User user = Util.USERAPI.getUserFromZUID(invitation.getInvitedBy());
			if(user != null && IAMUtil.isValid(user.getContactEmail())) {
				adminEmail = user.getContactEmail();
			}
		}
    	// Throws ICRESTException when validateSorgInvitation rejects the invitation.
    	OrgUserInvitationResource.validateSorgInvitation(invitation, adminEmail);
        // An invitation created after the digest means the link was superseded. For example, a
        // digest created at 100 and an invitation at 200 give ORG_USER_INVITATION_NOT_EXISTS.
        if(invitation.getCreatedTime() > digestObj.getCreatedTime() ) {
        		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
        								.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode())
        								.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage())
        								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }
        // An empty ZOID means the invitation is not for an org, and later branches treat it as a
        // member invite.
        String zoid = digestJson.optString(AccountsConstants.DigestParams.ZOID.dbValue());
        boolean isAppServiceNotActive = false;
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService soss = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) AccountsInternal.getServiceOrgSubServiceURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType)
				.addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICEINFO.table()).GET();
		// Only an account status of 1 counts as active. A missing sub-service or any other status
		// stops the invitation.
		if(soss == null || soss.getAccountStatus()!=1){
			isAppServiceNotActive = true;
		}
		// A service org that has moved to an org uses the zaid derived from the digest's zid, and
		// the app-account service status must be 1 as well.
		if(!isAppServiceNotActive && soss.getMigratedToOrg()){
			zoid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
			AccountsProto.Account.AppAccount.AppAccountService appAccServ = Accounts.getAppAccountServiceURI(zoid, digestObj.getZid(), orgType).GET();
			if(appAccServ!=null && appAccServ.getAccountStatus()!=1){
				isAppServiceNotActive = true;
			}
		}
        // An inactive service gives SORG111 with the inviter's email in the localized message.
        if(isAppServiceNotActive){
        	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			.setCustomErrorCode(IAMException.IAMErrorCode.SORG111.getErrorCode())
			.setCustomErrorMessage(IAMException.IAMErrorCode.SORG111.getDescription())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.SORGINVITATION.SORG.NOT.ACTIVE",adminEmail));
        }
        
        int bundleType = -1;
        if(soss.hasServiceOrgSubServiceInfo()) {
        	AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo sorgSubInfo = soss.getServiceOrgSubServiceInfo();
        	if(sorgSubInfo.getBundleType()!=-1) {
        		bundleType = sorgSubInfo.getBundleType();
        	}
        }
        // isAppAccountInvite is false here, so the service name is looked up as a service-org
        // name.
        populateServiceName(bundleType!=-1?bundleType:orgType,tagMap, false);
        
		// Get IDP Provider if exists
        AccountsConstants.IdentityProvider provider=null;
        // Any provider other than the default is taken as it stands. Unlike the org path, no
        // per-org permission check is made.
        if(invitation != null && invitation.getIdp() != IdentityProvider.ZOHO.dbValue()) {
    		provider=AccountsConstants.IdentityProvider.valueOfInt(invitation.getIdp());
    	}
		String emailId = digestObj.getEmailId();
		User targetUser = Util.USERAPI.getUser(emailId);

		User currentUser = IAMUtil.getCurrentUser();

		JSONObject invjsonObject = null;
		if (IAMUtil.isValid(invitation.getArgsData())) {
			invjsonObject = new JSONObject(invitation.getArgsData());
		}
		//populate response vars
		if ((targetUser == null && currentUser != null)
				|| (targetUser != null && currentUser != null && !targetUser.getZuid().equals(currentUser.getZuid()))) {

			String contactDetails = null;
			if (currentUser.getContactEmail() != null) {
				contactDetails = currentUser.getContactEmail();
			} else if (currentUser.getContactMobile() != null) {
				contactDetails = currentUser.getContactMobile();
			} else if (currentUser.getLoginName() != null) {
				contactDetails = currentUser.getLoginName();
			}
    	    tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode());
        	tagMap.put("Error_heading", I18NUtil.getMessage("IAM.INVITATION.DIFFERENT.ACCOUNT.HEADER"));
        	tagMap.put("Error_message", I18NUtil.getMessage("IAM.ORGINVITATION.FAILED.DIFFERENT_USER", contactDetails));
        	tagMap.put("LogoutURL", IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request,"AaaServer","")));
        	
		} else if (targetUser != null) {
			// An existing target with nobody signed in gets no extra tags here.
			if (currentUser != null) {
				tagMap.put("user_loggedIn", "true");
				if (IAMUtil.isValid(zoid)) {
					//for org user
					Util.ORGAPI.getOrg(Long.parseLong(zoid));
					if (targetUser.isOrgUser()) {
						// Only the presence of the is_network key is checked, whatever its value.
						boolean isNetwork = digestJson.has("is_network");
						if (!targetUser.getZaid().equals(zoid)) {
							// For a user of another org, org types that support conversion show
							// restricted access and the user's primary org name. Other org types
							// get the BELONGS_TO_ANOTHER_ORG error.
							if(Util.isConvertToOrgSupported(orgType)) {
								tagMap.put("restricted_acess", "true");
								tagMap.put("primary_org_name", IAMEncoder
										.encodeHTML(Util.ORGAPI.getOrg(Util.getLong(targetUser.getZoid())).getOrgName()));
							}
							else {
								tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode());
								tagMap.put("Error_message", I18NUtil.getMessage(isNetwork ? "IAM.SORGINVITATION.FAILED.DIFFERENT_ORG" : "IAM.ORGINVITATION.FAILED.DIFFERENT_ORG"));
							}
						}
					}
					else if (provider != null && !OpenIDUtil.isMailLinkedWithIdp(targetUser.getZaid(),
							targetUser.getZuid(), digestObj.getEmailId(), provider.dbValue())) {
						tagMap.put("idp_account", "true");
						tagMap.put("idp_url", Util.getIAMURL() + "/invitation/org/user/redirection/idp/" + rawDigest);
					}
				}
				else {
					//for orgmember invite
					if (provider != null && !OpenIDUtil.isMailLinkedWithIdp(targetUser.getZaid(),
							targetUser.getZuid(), digestObj.getEmailId(), provider.dbValue())) {
						tagMap.put("idp_account", "true");
						tagMap.put("idp_url", Util.getIAMURL() + "/invitation/org/user/redirection/idp/" + rawDigest);
					}
				}

			}
		} else {
			JSONObject userInfo = null;
			boolean isOrgInvite = Util.isValid(zoid);
			// For a non-org invite, the inviter's org decides whether other DCs are asked.
			String invitorZoid = isOrgInvite ? zoid : MultiDCUtil.getInviterZoid(invitation.getInvitedBy());
			try {
				if (IAMUtil.isValid(invitorZoid) && MultiDCUtil.isMultidcEnabled(IAMUtil.getLong(invitorZoid))) {
					userInfo = GeoDCHandler.getUserDetailsFromOtherDCs(emailId);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception when fetching cross-dc user info", e);
			}
			if (userInfo!=null && MultiDCUtil.isOrgConfiguredForMultiDcInvite(IAMUtil.getLong(invitorZoid), userInfo)) {
				SystemResourceProto.DCLocation userLoc = MultiDCUtil.getUserLocationFromUserInfo( userInfo );
				// The user is cloned as personal when the invite is not for an org, or when the
				// args ask for the user to be added as external.
				boolean addAsPersonal = !Util.isValid(zoid)
						|| (invjsonObject!=null && invjsonObject.optBoolean("add_multidc_user_as_external"));
				addMultiDcInviteRelatedData(tagMap, rawDigest, userLoc, emailId, invitorZoid, addAsPersonal);
			}
			else {
				tagMap.put("signupRequired", "true");
				tagMap.put("first_name", invitation.getFirstName());
				tagMap.put("last_name", invitation.getLastName());
				List<CountryDetails> details = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails();
				ArrayList<JSONObject> countryList =new ArrayList<JSONObject>();
				if(details != null) {
					String code = null;
					int newsletterSubscriptionMode=-1;
					for (CountryDetails country : details) {
						JSONObject jsonObject = country.toJSONObject();
						code=jsonObject.getString("ISO2_CODE").toUpperCase();
						ISDCode codeProto=SMSUtil.getISDCodeProto(country.getISO2CountryCode());
						newsletterSubscriptionMode=codeProto != null ? codeProto.getNewsletterSubscriptionMode() : -1;
						String display_name = jsonObject.getString("DISPLAY_NAME") ;
						countryList.add( new JSONObject().putOpt("display_name", display_name ).putOpt("code" , code).putOpt("newsletterSubscriptionMode", newsletterSubscriptionMode)) ;
					}
				}
				if(countryList.size() > 0)
					tagMap.put("country_code_details", countryList) ;
				JSONObject newsletterSubscriptionMode = new JSONObject();
				NewsLetterSubscriptionMode[] nlsm = NewsLetterSubscriptionMode.values();
				for (NewsLetterSubscriptionMode n : nlsm)
				{
					newsletterSubscriptionMode.put(n.name(), n.getType());
				}
				tagMap.put("newsletter_subscription_mode", newsletterSubscriptionMode);
				HashMap<String,List<String>> countryStates = Util.getCountryVsStateList();
				JSONObject States_Json = new JSONObject();
				if(countryStates != null && !countryStates.isEmpty())
				{
					Iterator<String> stateCountries = countryStates.keySet().iterator();
					while(stateCountries.hasNext())
					{
						String stateCountry = stateCountries.next();
						StringBuffer stateOptions = new StringBuffer();
						for(String state : countryStates.get(stateCountry))
						{
							stateOptions.append("<option value=\"").append(state).append("\">").append(state).append("</option>");
						}
						States_Json.put(stateCountry, stateOptions.toString());
					}
				}
				tagMap.put("States", States_Json);
				// The default country comes from the IP lookup, then the request locale, and is
				// lowercased. When neither gives one, Util.getDefaultCountry is used.
				String countryCode = null;
				IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
				if(ipInfo!=null && ipInfo.getCountryCode()!=null) {
					countryCode = ipInfo.getCountryCode();
				} else if(request.getLocale()!=null && request.getLocale().getCountry()!=null ) {
					countryCode = request.getLocale().getCountry();
				}
				countryCode = Util.isValid(countryCode) ? countryCode.toLowerCase() : Util.getDefaultCountry();
				tagMap.put("default_country_code", countryCode);
				// Org invites follow the org's IdP default and password policy, while non-org
				// invites always need a password under the default policy.
				if (isOrgInvite) {
					if (Util.isIDPEnabledInDefault(zoid)) {
						tagMap.put("isPasswordRequired", false);
					} else {
						tagMap.put("isPasswordRequired", true);
						PasswordPolicy pol = Util.ORGAPI.getPasswordPolicy(IAMUtil.getLong(zoid));
						tagMap.put("passwordPolicy", WebClientUtil.getPasswordPolicy(pol));
					}
				} else {
					tagMap.put("isPasswordRequired", true);
					tagMap.put("passwordPolicy", WebClientUtil.getPasswordPolicy(null));
				}
			}
		}

		if(provider!=null){
	        	tagMap.put("idp_account", "true");
	        	tagMap.put("idp_provider", provider.name());
	    		tagMap.put("idp_url", Util.getIAMURL()+"/invitation/org/user/redirection/idp/"+rawDigest);
	    }

		// Unlike the org path, only the invitation's own inviter is used, and no detail record can
		// override it.
		String inviterZuid = IAMUtil.isValid(invitation.getInvitedBy()) ? invitation.getInvitedBy() : null;
        
        User invitedBy = inviterZuid != null ? Util.USERAPI.getUserFromZUID(inviterZuid) : null;
        
        if(invitedBy != null) {
            tagMap.put("inviter_name", IAMEncoder.encodeHTML(invitedBy.getDisplayName()));
            String contactEmail = invitedBy.getContactEmail();
            boolean isContactMobile = false ;
            if(!IAMUtil.isValid(contactEmail) && invitedBy.getMobileScreenName() != null) {
                String phoneNoWithCountry = invitedBy.getMobileScreenName().getEmailId();
                if(IAMUtil.isValid(phoneNoWithCountry)) {
                    String countryCode = phoneNoWithCountry.split("-")[0];
                    String phoneNo = phoneNoWithCountry.split("-")[1];
                    contactEmail = UserPhone.formatToDisplayMobile(countryCode, phoneNo);
                    isContactMobile = true;
                }
            }
            tagMap.put("contact_email", IAMEncoder.encodeHTML(contactEmail) );
            tagMap.put("is_contact_mobile", isContactMobile) ;
        }
        else {
            tagMap.put("contact_email", IAMEncoder.encodeHTML(Util.getSupportEmailId(currentUser)));
        }
        
        if(IAMUtil.isValidIAMMobileFormat(emailId)) {
            tagMap.put("mobile_number",emailId);
        }
        else {
            tagMap.put("emailId", emailId);
        }
        // A convert-to-org invite hides the reject option.
        if(invjsonObject != null && invjsonObject.has("isConvertToOrgInvite") && invjsonObject.getBoolean("isConvertToOrgInvite")) {
			tagMap.put("disable_reject", true);
        }

		// Returns null when the app service is not found, and Org_details is then left unset.
		Map<String, Object> orgMap = addServiceOrgTemplateDetails(orgType, digestObj.getZid(), invitation, invjsonObject,
				digestJson.has(AccountsConstants.DigestParams.USE_APPSERVICE_LOGO.dbValue()));
        
		if(orgMap!=null) {
			tagMap.put("Org_details", orgMap);
		}
		// For this org type, the extra terms are required unless the existing user's "vikkraTos"
		// property is "true". A new user always gets them, and the links come from the app
		// configuration, with built-in defaults.
		if(orgType == AccountsConstants.OrgType.ZOHOONDC.getType()) {
			boolean isVikkraTosNeeded = true ;
			if(targetUser == null) {
				tagMap.put("isVikraTosRequired", "true");
			}
			else if("true".equals(targetUser.getUserProperty("vikkraTos"))) {
				tagMap.put("isVikraTosRequired", "false");
				isVikkraTosNeeded = false ;
			}
			else {
				tagMap.put("isVikraTosRequired", "true");
			}
			
			if(isVikkraTosNeeded) {
				String privacyLink = AppConfiguration.getConfiguration(AccountsConstants.OrgType.ZOHOONDC.getServiceName(), "vikra_privacy_link", "https://www.partner.example/policy/privacy-policy/") ;
				String tosLink = AppConfiguration.getConfiguration(AccountsConstants.OrgType.ZOHOONDC.getServiceName(), "vikra_tos_link", "https://www.partner.example/policy/terms/") ;

				tagMap.put("vikra_privacy_link", privacyLink);
				tagMap.put("vikra_tos_link", tosLink);
			}

		}

	}


	/**
	 * Builds the org block for a service-org invitation from the app service for this org type and
	 * id. It returns null when no app service is found. ORG_NAME in the args overrides the service
	 * org's name, and a logo URL is used when requested and present. Otherwise up to two
	 * characters of the quote-stripped name become the logo text, and display_name equals the
	 * name.
	 */
	public static Map<String, Object> addServiceOrgTemplateDetails(int orgType, String zsoid,
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation,
		JSONObject invjsonObject, boolean useAppServiceLogo) throws IAMException {
		Map<String,Object> orgMap = null;
        AppService sorg = AppModelUtil.checkAndGetAppService(orgType, IAMUtil.getLong(zsoid));
		if(sorg != null) {
			orgMap = new HashMap<String, Object>();
			String orgName = sorg.getOrgName() != null ? sorg.getOrgName() : "";
			boolean useLogo = false;
			if (invjsonObject != null && invjsonObject.has("ORG_NAME")) {
				orgName = invjsonObject.getString("ORG_NAME");
			}
			if (useAppServiceLogo && Util.serviceOrgAPI.isServiceOrgLogoExist(orgType, sorg.getZID())) {
				// The logo URL carries the org type as ot, because service-org logos are looked up
				// by type and id together.
				orgMap.put("use_appservice_logo",
						IAMProxy.getContactsServerURL(true) + "/file?fs=thumb&ot=" + orgType + "&t=serviceorg&ID="
								+ sorg.getZID() + "&nps=404");
				useLogo = true;
			}
			orgMap.put("name", IAMEncoder.encodeHTML(orgName));

			if (!useLogo && orgName.length() > 2) {
				orgMap.put("logo_txt", IAMEncoder.encodeHTML((orgName.replaceAll("'", "").replaceAll("\"", "")))
						.substring(0, 2));
			}

			orgMap.put("display_name", IAMEncoder.encodeHTML(orgName));
		}
		return orgMap;
	}

    /**
	 * Populate invitation details for multi-dc user Invitation
     * @param tagMap
     * @param rawDigest
     * @param userLoc
     * @param emailId
     * @param zoid
     * @param isCloneAsPersonal - add the user as a personal user of the new org
     */
	private static void addMultiDcInviteRelatedData(Map<String, Object> tagMap, String rawDigest, SystemResourceProto.DCLocation userLoc, String emailId, String zoid, boolean isCloneAsPersonal) {
		tagMap.put ("multi_dc_invite", "true");
		tagMap.put("is_auth_page", false) ;
		// clone_dc is this DC, where the org is, and origin_dc is the DC where the user's account
		// already lives.
		tagMap.put("clone_dc", DCLUtil.getLocation());
		tagMap.put("origin_dc",userLoc.getLocation());
		// The link points at the user's home DC. For example: server URL + multi-DC page path +
		// digest + "?clone_dc=X&clone_zoid=Z&invitation_email=<encoded email>". Only the email is
		// URL-encoded.
		StringBuilder multiDcInvitationUrl = new StringBuilder(userLoc.getServerUrl())
				.append(Util.AccountsUIURLs.MULTIDC_INVITATION_PAGE.getURI()).append(rawDigest)
				.append("?clone_dc=").append(DCLUtil.getLocation())
				.append("&clone_zoid=").append(zoid)
				.append("&invitation_email=").append(Util.encode(emailId));
		if(isCloneAsPersonal){
			multiDcInvitationUrl.append("&is_clone_as_personal=true");
		}
		tagMap.put("auth_page_url", multiDcInvitationUrl.toString());
		tagMap.put("learn_more_link", AccountsConfiguration.getConfiguration("multidc.help.doc", null));
	}

    /**
	 * This method views the multidc invitation page
     * @param request
     * @param response
     * @throws Exception
     */
	private static void showMultidcInvitationPage(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Map<String, Object> tagMap = new HashMap<String, Object>();
		response.setContentType("text/html");
		String uri = request.getRequestURI();
		String rawDigest = uri.substring(uri.lastIndexOf('/')+1);
		String invitationEmail = request.getParameter("invitation_email");
		String cloneDc = request.getParameter("clone_dc");
		String cloneZoid = request.getParameter("clone_zoid");
		boolean isCloneAsPersonal = "true".equals( request.getParameter("is_clone_as_personal") );
		try
		{
			// Checks the signed-in user and the query parameters before anything is read from the
			// cloning DC.
			MultiDCUtil.validateExport(IAMUtil.getCurrentUser(), invitationEmail, cloneDc, cloneZoid, isCloneAsPersonal);
			JSONObject digestInfo = MultiDCUtil.getCrossDcInvitationInfo(cloneDc, rawDigest, IAMUtil.getCurrentUser());
			// The query parameters must match what the cloning DC recorded for this digest. Any
			// difference in email, org id or the personal flag is reported as an invitation that
			// does not exist.
			if(!invitationEmail.equals(digestInfo.getString("invitation_email"))
					|| !cloneZoid.equals(digestInfo.getString("clone_zoid"))
					|| isCloneAsPersonal != digestInfo.optBoolean("is_clone_as_personal"))
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode())
						.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
			}

			tagMap.put("multi_dc_invite", "true");
			tagMap.put("is_auth_page", true) ;
			tagMap.put("digest", rawDigest);
			// On this page the roles swap: this DC is the origin and the DC from the query is
			// where the clone goes.
			tagMap.put("origin_dc",DCLUtil.getLocation());
			tagMap.put("clone_dc",cloneDc);
			tagMap.put("clone_zoid",cloneZoid);
			tagMap.put("is_clone_as_personal",""+isCloneAsPersonal);
			tagMap.put("emailId",invitationEmail);
			tagMap.put("inviter_name",digestInfo.getString("contact_email"));
			tagMap.put("learn_more_link", AccountsConfiguration.getConfiguration("multidc.help.doc", null));

			String serviceName = digestInfo.getString("app_name");
			tagMap.put("is_tos_needed",false);
			tagMap.put("privacy_link", Util.getPrivacyURL(request,serviceName));
			JSONObject orgDetailsObj = digestInfo.optJSONObject("org_details");
			if(orgDetailsObj!=null) {
				Map<String,Object> orgDetails = new HashMap<>();
				// The org details are copied key by key into a map, because the template reads
				// Org_details as a map.
				for(String k : orgDetailsObj.keySet()) {
					orgDetails.put(k,orgDetailsObj.get(k));
				}
				tagMap.put("Org_details", orgDetails);
			}

			tagMap.put("logout_data",WebClientUtil.getLogoutData(request,IAMUtil.getCurrentUser()));
			tagMap.put("is_mobile", Util.isMobileUserAgent(request));
		}
		catch(ICRESTException e)
		{
			// Only the invalid-user error gets a logout link, so that the user can switch
			// accounts.
			if (IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode().equals(e.getCustomErrorCode())) {
				tagMap.put("LogoutURL", IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request, "AaaServer", "")));
			}
			String errorHeading = (String)e.getCustomData("localized_heading");
			if(IAMUtil.isValid(errorHeading)){
				tagMap.put("Error_heading", errorHeading);
			}
			tagMap.put("error_code",e.getCustomErrorCode());
			tagMap.put("Error_message", e.getCustomData("localized_message"));
		}

		TemplateLoader.loadScreenContent(request , ScreenFileTemplate.ORG_INVITATION , tagMap, response.getWriter());
	}



	/**
	 * Renders the org invitation template after a federated sign-in for an invitation. The status
	 * JSON decides the case: "success" fills the IdP sign-up tags with the pending invitation
	 * digest, "error" shows the error code with a general message, and any other status renders
	 * the page with no tags. Exceptions are logged and shown as error tags, so the method throws
	 * only if writing the template fails.
	 */
	public static void showIdpSignupTemplateForOrgInvitation(HttpServletRequest request, HttpServletResponse response, JSONObject status) throws IOException {
		Map<String,Object> tagMap = new HashMap<String,Object>() ;
		response.setContentType("text/html");
		try {
			
			if("success".equals(status.getString("status"))) {
				String digest = OrgUserInvitationResource.getDigest();
				tagMap.put("digest", digest);
				tagMap.put("idp_confirmation", "true");
				tagMap.put("idp_provider", status.get("provider"));
				tagMap.put("first_name", status.opt("first_name"));
				tagMap.put("last_name", status.opt("last_name"));
				tagMap.put("idp_email", status.get("email"));
				tagMap.put("idp_dp", status.opt("picture_url"));
				// The country is passed on only when the provider returned a valid one.
				if(status.has("country") && IAMUtil.isValid(status.get("country"))) {
					tagMap.put("curr_country", status.get("country"));
				}
			}	
			if("error".equals(status.getString("status"))){
				tagMap.put("error_code", status.get("error_code"));
				tagMap.put("Error_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
        catch(Exception e){
        	LOGGER.log(Level.WARNING,"Exception while opening idp signup template", e);
			if(e instanceof ICRESTException){
				tagMap.put("error_code", ((ICRESTException) e).getCustomErrorCode());
				tagMap.put("Error_message", ((ICRESTException) e).getCustomData("localized_message"));
			}
        	else{
				tagMap.put("error_code", StatusCode.GENERAL_ERROR);
				tagMap.put("Error_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        	}
        }
		
		TemplateLoader.loadScreenContent(request , ScreenFileTemplate.ORG_INVITATION , tagMap, response.getWriter());
		
	}

	/**
	 * Writes a page only for an "error" status. For any other status it returns without touching
	 * the response, and a failure while rendering is logged instead of thrown.
	 */
	public static void showOrgInvitationPage(HttpServletRequest request, HttpServletResponse response,JSONObject status) {
		
		if("error".equals(status.getString("status"))){
			Map<String,Object> tagMap = new HashMap<String,Object>() ;
			response.setContentType("text/html");
				tagMap.put("error_code", status.get("error_code"));
				tagMap.put("Error_message", status.get("localized_message"));
			try {
				TemplateLoader.loadScreenContent(request , ScreenFileTemplate.ORG_INVITATION , tagMap, response.getWriter());
			} catch (Exception e) {
	        	LOGGER.log(Level.SEVERE,"@@@Exception while linking existing user with idp/showing idp signup page for new user ", e);
			}
			
			return;
		}
		
	}
	
    /**
     * Loads the org invitation for the digest and checks it through OrgUserInvitationResource,
     * including the rule on which IP addresses may accept it for the invited role. It throws when
     * any check fails and returns the invitation otherwise.
     */
    public static AccountsProto.Account.Invitation validateAndGetOrgInvitation(Org org, AccountsProto.Account.Digest digestObj , JSONObject digestJson) throws Exception {
    	AccountsProto.Account.Invitation invitation = null;
    	
        String zaid = OrgUserInvitationResource.getZaid(digestObj);
        // The org contact's email is passed to the detail validation for its messages, and is
        // empty when the org is null.
        String adminEmail = org != null ? Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact())).getContactEmail() : "" ;
        Accounts.InvitationURI invUri = Accounts.getInvitationURI(zaid, digestObj.getEmailId());
		AccountsProto.Account.Invitation.InvitationDetails inviDet = null;
        // With an app-account invitation id, the matching detail is loaded and validated against
        // the app name and org. Otherwise inviDet stays null and only the invitation itself is
        // checked.
        if ( digestJson != null && digestJson.has(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue())) {
	          invitation  = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.APPACCOUNT_INVITATION_ID, digestJson.get(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue()))));
	          OrgUserInvitationResource.validateInvitation(invitation);
	          
	 	      inviDet = OrgUserInvitationResource.validateInvitationDetails(invitation, digestObj.getAppName(), org, adminEmail);
        }
        else{
	        invitation = invitation == null ? invUri.GET() : invitation;
	        OrgUserInvitationResource.validateInvitation(invitation);
        }
        
        // The role comes from the detail when present, else from the digest args.
        int userRole=OrgUserInvitationResource.getUserRole(inviDet,digestJson);
        String ipaddress=IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
        //Validate IP using Rules
        String inviterZuid = IAMUtil.isValid(invitation.getInvitedBy()) ? invitation.getInvitedBy() : null;
        User invitedBy = inviterZuid != null ? Util.USERAPI.getUserFromZUID(inviterZuid) : null;
        // The contact passed to the IP check is the detail's invitedBy value, or else the
        // inviter's contact email, or else an empty string.
        String contact_email = (inviDet != null ? inviDet.getInvitedBy() : (invitedBy != null ? invitedBy.getContactEmail() : ""));
		OrgUserInvitationResource.validateIPAddress(ipaddress,IAMUtil.getLong(zaid), userRole,contact_email);
		return invitation;
    }
    
    // Returns true when the logged-in user differs from the given user
    public static boolean isSameUserLoggedIn (User user) throws Exception
	{
		// Gives false when nobody is signed in or no user is given, so callers show no logout
		// option then.
		if(IAMUtil.getCurrentUser() !=null && user !=null)
    	{
    		String currUserZuid = IAMUtil.getCurrentUser().getZuid();
    		String userZuid = user.getZuid();
    		return !currUserZuid.equals(userZuid);
    	}
		return false;
	}
    
    /**
     * Does nothing for an org type of -1. Otherwise it puts the service name for the type, and a
     * display name taken from the service's display name, then its service name, then the IAM
     * service name when the service is not found.
     */
    private void populateServiceName(int orgType,Map<String, Object> tagMap, boolean isAppAccountInvite) throws Exception {
    if(orgType!=-1){
    	String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, isAppAccountInvite);
    	tagMap.put("servicename", serviceName);
    	
    	Service service = Util.SERVICEAPI.getService(serviceName);
    	String serviceDisplayName = Util.getIAMServiceName();
    	if(service != null) {
    		serviceDisplayName = IAMUtil.isValid(service.getDisplayName()) ? service.getDisplayName() : service.getServiceName();
    	}  
    	tagMap.put("service_display_name", serviceDisplayName);
    }
    }
}
