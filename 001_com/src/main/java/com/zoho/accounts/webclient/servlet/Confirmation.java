/*
 * Renders invitation, org-merge and email-confirmation pages. doGet matches the request URI
 * against four path shapes and either hands off to a page builder or, for the IdP redirection
 * path, looks up the invitation's identity provider and redirects to a federated sign-in. Each
 * builder validates a digest token taken from the URI or a request parameter, gathers org, user,
 * inviter and signup data into a tag map, and passes that map with a screen template to
 * TemplateLoader. Validation failures arrive as ICRESTException, whose custom error code and
 * localized message go into the same map, so the template renders an error state instead of
 * failing. The public static builders take a prepared request or a status JSON and can be called
 * without going through doGet.
 */
package com.zoho.accounts.webclient.servlet;

import static com.zoho.accounts.AccountsAuditConstants.FeatureStatisticsAudit.SignupFailureAudit;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.InvitationURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsAuditConstants.AuditSignupType;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResourceProto.ISDCode;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.actions.fs.FederatedActions.FederatedActionsImpls;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.NewsLetterSubscriptionMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScreenFileTemplate;
import com.zoho.accounts.internal.util.AccountsInternalConst.SignupMode;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.handlers.ConfirmationResource;
import com.zoho.accounts.webclient.handlers.GInvitationResource;
import com.zoho.accounts.webclient.handlers.OrgMergeResource;
import com.zoho.accounts.webclient.handlers.OrgUserInvitationResource;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.ArrayList;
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
 * The only fields are the serial id and the logger; all request data lives in locals and a
 * per-call tag map, so calls never share mutable state through the instance.
 */
public class Confirmation extends HttpServlet{

	private static final long serialVersionUID = -1562145219656L;
    private static final Logger LOGGER = Logger.getLogger(Confirmation.class.getName());
	/**
	 * Dispatches on the full request URI, compared exactly against the context path plus a fixed
	 * prefix. Example: with context "/accounts" and URI "/accounts/invitation/org/user/abc",
	 * digest is "abc" and the second branch matches. A URI that matches none of the four shapes
	 * gets no body from this method.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException{
		String uri = request.getRequestURI();
		String cPath = request.getContextPath();
		String pathInfo = request.getPathInfo();
		// lastIndexOf('/') + 1 gives the text after the final slash; if the path info has no slash
		// the index is 0 and the whole path info becomes the digest.
		String digest = pathInfo.substring(pathInfo.lastIndexOf('/')+1);
		
		// This branch compares against the full path info rather than the digest, so it matches
		// whenever the servlet path itself is exactly /invitation/group, whatever depth follows.
		if(uri.equals(cPath+"/invitation/group"+pathInfo)){
			try {
				showGroupInvitationPage(request, response);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while rendering groupuserinvitation webpage", e);
				// Wrapping in IOException lets doGet keep its declared throws clause while the
				// original cause stays attached for the container's error handling.
				throw new IOException(e); 
			}
		}else if(uri.equals(cPath+"/invitation/org/user/"+digest)){
			try {
				showAccountInvitationPage(request, response);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while rendering orguserinvitation webpage", e);
				throw new IOException(e); 
			}
		}else if(uri.equals(cPath+"/invitation/org/user/redirection/idp/"+digest)){
			Map<String, Object> tagMap=new HashMap<>();
			try{
				// The digest is re-read from the URI's last segment, which equals the digest
				// variable computed above.
				Digest digestObj = OrgUserInvitationResource.validateDigest(uri.substring(uri.lastIndexOf('/') + 1));
				JSONObject digestJson = new JSONObject(digestObj.getArgsData());
				
				// Starts from the default provider; it stays that way when no invitation record is
				// found.
				int idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
				// An ORG_TYPE argument in the digest marks a service-org invitation, read from the
				// service-org invitation resource after ServiceOrgUtil converts the type; without
				// it the plain org invitation for the digest's zid and email is read.
				if(digestJson != null && digestJson.has(DigestParams.ORG_TYPE.dbValue())) {
					int type = digestJson.getInt(DigestParams.ORG_TYPE.dbValue());
					int sorgType=ServiceOrgUtil.getconvertedOrgType(type);
					ServiceOrgSubService.ServiceOrgInvitation sorgInvitation = AccountsInternal.getServiceOrgInvitationURI(sorgType, digestObj.getZid(), type, digestObj.getEmailId()).GET();
					if (sorgInvitation != null) {
						idp = sorgInvitation.getIdp();
					}
				}
				else
				{
					Invitation orgInvitation = Accounts.getInvitationURI(digestObj.getZid(), digestObj.getEmailId()).GET();
					if(orgInvitation != null) {
						idp = orgInvitation.getIdp();
					}
				}
				
				// Only a non-default provider value that maps to a known IdentityProvider starts a
				// federated request with the ORG_INVITATION implementation; the returned URL is
				// sent as a redirect and the method returns before anything else is written.
				if(idp != AccountsConstants.IdentityProvider.ZOHO.dbValue()){
					IdentityProvider provider = AccountsConstants.IdentityProvider.valueOfInt(idp);
					if (provider != null) {
						String redirectUrl = FederatedActions.getInstance(FederatedActionsImpls.ORG_INVITATION, request, response, provider.name()).initiateFSRequest(new JSONObject());
						response.sendRedirect(redirectUrl);
						return;
					}
				}
				// Plain-text reply for the default provider, a missing invitation record, or a
				// provider value that valueOfInt does not recognise.
				response.getWriter().println("try click invited link sent to email");
				return;
			}
			catch(ICRESTException e){
				tagMap.put("error_code", e.getCustomErrorCode());
				return;
			} catch(Exception e){
				LOGGER.log(Level.WARNING,"Exception while redirecting to idp", e);
				throw new IOException(e); 
			}
		}
		else if(uri.equals(cPath+"/invitation/org/merge/"+digest)) {
			try {
				showOrgMergePage(request, response);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while rendering org merge invitation", e);
				throw new IOException(e); 
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showOrgMergePage(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Map<String, Object> tagMap = new HashMap<String, Object>();
		try {
			response.setContentType("text/html");
			String uri = request.getRequestURI();
			String rawDigest = uri.substring(uri.lastIndexOf('/') + 1);
			Account.Invitation invitation = null;
			// Put before validation so an error render still carries the digest.
			tagMap.put("digest", rawDigest);
			Digest digestObj = OrgMergeResource.validateDigest(rawDigest);
			InvitationURI invUri = Accounts.getInvitationURI(digestObj.getZid(), digestObj.getEmailId());

			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			// An APPACCONT_INV_ID argument selects the INVITATIONDETAILS sub-resource filtered by
			// that app-account invitation id.
			if(digestJson != null && digestJson.has(DigestParams.APPACCONT_INV_ID.dbValue())) {
				invitation = (Account.Invitation) RestProtoUtil.GET(invUri.addSubResource(RESOURCE.INVITATIONDETAILS.table(), new Criteria(RESOURCE.INVITATIONDETAILS.APPACCOUNT_INVITATION_ID, digestJson.get(DigestParams.APPACCONT_INV_ID.dbValue()))));
			}
			else {
				invitation = (invitation == null ? invUri.GET() : invitation);
			}
			// optString yields an empty string when the digest has no EMAIL_ID argument.
			String fromOrgContactEmail = digestJson.optString(DigestParams.EMAIL_ID.dbValue());
			User currentUser = IAMUtil.getCurrentUser();
			// Any ICRESTException from this check skips the org lookups below, so the screen shows
			// only the digest and the error tags.
			OrgMergeResource.validateUser(currentUser, fromOrgContactEmail,digestObj.getEmailId());
			Org initiating_org =  Util.ORGAPI.getOrg(Util.getLong(digestObj.getZid()));
			// Inviter contact email comes from the invitation's invitedBy user when set, else from
			// the initiating org's contact user, else an empty string when that org is not found.
			String initating_adminEmail = invitation.getInvitedBy() !=null? Util.USERAPI.getUserFromZUID(String.valueOf(invitation.getInvitedBy())).getContactEmail(): 
				initiating_org !=null ? Util.USERAPI.getUserFromZUID(String.valueOf(initiating_org.getOrgContact())).getContactEmail():"";
			tagMap.put("initatior_contacat_email", initating_adminEmail);  
			tagMap.put("initatior_org_name", IAMEncoder.encodeHTML(initiating_org.getOrgName()));
			// The digest's email id field is parsed as a number and used as the invited org's id,
			// so in merge digests that field carries an org id rather than an address.
			Org invited_org =Util.ORGAPI.getOrg(Util.getLong(digestObj.getEmailId()));
			tagMap.put("invited_org_name", IAMEncoder.encodeHTML(invited_org.getOrgName()));
			
			
			
		} catch (ICRESTException e) {
			String errorCode = e.getCustomErrorCode();
			tagMap.put("error_code",errorCode);
			tagMap.put("Error_message",e.getCustomData("localized_message"));
		}
		// Loaded outside the try so the screen renders for both the success tags and the
		// ICRESTException tags.
		TemplateLoader.loadScreenContent(request, ScreenFileTemplate.ORG_MERGE_REQUEST, tagMap, response.getWriter());	
	}

	@SuppressWarnings("deprecation")
	public static void showAccountConfirmationPage(HttpServletRequest request, HttpServletResponse response) throws Exception{
		response.setContentType("text/html");
		String digest = request.getParameter("digest");
		if(digest == null) {
			digest = request.getParameter("DIGEST");
		}
		Digest digestObj=null;
		if(digest != null) {
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, DigestType.ACCOUNT_CONFIRMATION.dbValue());
			criteria.or(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, DigestType.ACCOUNT_INVITATION.dbValue()));
			digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, criteria);
		}
		
		User user = null;
		Map<String, Object> tagMap = new HashMap<String, Object>();
		String digestEmailId = null;
		// -1 means no account id is known; the id match check below is skipped in that case.
		long digestZUID = -1;
		String errorCode = null;
		if(digestObj == null) {
			errorCode = StatusCode.INVALID_DIGEST.getCode();
		}
		if(errorCode == null) {
			JSONObject args = new JSONObject(digestObj.getArgsData());
			// The digest's own columns are preferred; the args JSON is consulted only when the
			// column value is not valid.
			digestEmailId = digestObj.getEmailId();
			if(!Util.isValid(digestEmailId)) {
				if(args.has(DigestParams.EMAIL_ID.name())) {
					digestEmailId = args.getString(DigestParams.EMAIL_ID.dbValue());
				}
			}
			digestZUID = Util.getLong(digestObj.getZid());
			if(digestZUID == -1) {
				if(args.has(DigestParams.ZUID.name())) {
					digestZUID = args.getLong(DigestParams.ZUID.dbValue());
				}
			}
			UserEmail ue = Util.USERAPI.getEmail(digestEmailId);
			// Example: digest ZUID 100 with an email registered to ZUID 200 gives INVALID_DIGEST;
			// with ZUID -1 the email only has to exist and be unconfirmed.
			if(ue == null || (digestZUID != -1 && ue.getZUID() != digestZUID)) {
				LOGGER.log(Level.INFO, "Invalid confirmation url. Digest email id is not associated with digest zuid account");
				errorCode = StatusCode.INVALID_DIGEST.getCode();
			}
			else if(ue.isConfirmed()) {
				errorCode = StatusCode.DIGEST_ALREADY_VALIDATED.getCode();
			}
		}
		// Expiry is compared in epoch milliseconds and only after the email checks, so an
		// already-confirmed email reports DIGEST_ALREADY_VALIDATED even when its digest has also
		// expired.
		if(errorCode == null && digestObj.getExpiryTime() < System.currentTimeMillis()) {
			errorCode = StatusCode.DIGEST_EXPIRED.getCode();
		}
		
		// The assignment happens inside the condition, so user stays null whenever an earlier
		// check already failed.
		if(errorCode == null &&  (user = Util.USERAPI.getUser(digestEmailId)) == null) {
			LOGGER.log(Level.INFO, "Invalid confirmation url. User not found for inited emailId {0}",digestEmailId);
			errorCode = StatusCode.INVALID_DIGEST.getCode();
		}
		
		// These two tags are set on both paths and may be null when the digest was missing or
		// unknown.
		tagMap.put("emailId", digestEmailId);
		tagMap.put("digest", digest);
		// Default target after confirmation; replaced below by the digest's service URL, passed
		// through getTrustedURL, when one is present.
		String redirectUrl = Util.getIAMURL();
		if(errorCode != null) {
			tagMap.put("error_code",errorCode);
			// Gives the template named constants to compare error_code against instead of raw code
			// strings.
			Map<String, Object> errorCodeMap = new HashMap<String, Object>();
			errorCodeMap.put("DIGEST_EXPIRED", StatusCode.DIGEST_EXPIRED.getCode());
			errorCodeMap.put("DIGEST_ALREADY_VALIDATED", StatusCode.DIGEST_ALREADY_VALIDATED.getCode());
			errorCodeMap.put("INVALID_DIGEST", StatusCode.INVALID_DIGEST.getCode());
			errorCodeMap.put("CONFIRMED_ACCOUNT", StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode());
			tagMap.put("ErrorCode", errorCodeMap);
		}
		else if(user != null) {
			// A stored password record means the user has a password; the tag is also true when
			// the auth-allowed check on the user fails, so the template does not ask such users to
			// set one.
			boolean hasPassword = Accounts.getPasswordURI(user.getZaid(), user.getZuid()).GET() != null ? true : false;
			tagMap.put("hasPassword", String.valueOf(hasPassword || !Util.isZohoAuthAllowed(user)));
			// Can be true only when a password exists; ConfirmationResource decides from the
			// remote address and the user.
			boolean isPasswordRequired = hasPassword && ConfirmationResource.isPasswordRequired(request.getRemoteAddr(), user);
			tagMap.put("isPasswordRequired", String.valueOf(isPasswordRequired));
			tagMap.put("passwordPolicy", WebClientUtil.getPasswordPolicy(user,null));
			tagMap.put("isUserConfirmed", String.valueOf(user.isConfirmed()));
			redirectUrl = digestObj.getServiceUrl() != null ? Util.getTrustedURL(IAMUtil.getLong(user.getZuid()), digestObj.getServiceUrl()) : redirectUrl;
		}
		String serverUrl = Util.getCurrentIAMServerURL(request);
		// The reset link is the current server URL followed by the recovery page path.
		String resetPassUrl = new StringBuilder(serverUrl).append(Util.AccountsUIURLs.RECOVERY_PAGE.getURI()).toString();
		tagMap.put("resetPassUrl", resetPassUrl);
		// A null digest passes a null app name, so these links are built even on the
		// invalid-digest path; attribute encoding fits their use inside HTML attributes.
		tagMap.put("tos_link", IAMEncoder.encodeHTMLAttribute(Util.getTermsOfServiceURL(request, digestObj != null ? digestObj.getAppName() : null)));
		tagMap.put("privacy_link", IAMEncoder.encodeHTMLAttribute(Util.getPrivacyURL(request, digestObj != null ? digestObj.getAppName() : null)));
		tagMap.put("redirectUrl", redirectUrl);
		tagMap.put("is_mobile", Util.isMobileUserAgent(request));
		TemplateLoader.loadScreenContent(request, ScreenFileTemplate.ACCOUNT_EMAIL_CONFIRMATION, tagMap, response.getWriter());
	}
	@SuppressWarnings("deprecation")
	public static void showGroupInvitationPage(final HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map<String, Object> tagMap =  new HashMap<String, Object>();
		String digest = null;
		String emailId = null;
		Digest digestObj = null;
		try {
			response.setContentType("text/html");
			String cPath=request.getContextPath();
			String uri = request.getRequestURI();
			if(uri.startsWith(cPath+"/invitation/group"))
			{
				digest = uri.substring(uri.lastIndexOf('/')+1);
			}
			else
			{
				 digest = request.getParameter("DIGEST");
			}
			digestObj = GInvitationResource.validateDigest(digest);
			JSONObject args = new JSONObject(digestObj.getArgsData());
			
			//get zgid
			long ZGID = Util.getLong(digestObj.getZid());
			// The zid column is preferred; the ZGID argument in the args JSON is the fallback when
			// the column does not parse.
			if(ZGID == -1) {
				if(args.has(DigestParams.ZGID.name())) {
					ZGID = args.getLong(DigestParams.ZGID.dbValue());
				}
			}
			Group grp = GInvitationResource.validateGroup(ZGID);
			//get email id
			emailId = digestObj.getEmailId();
			if(!Util.isValid(emailId)) {
				if(args.has(DigestParams.EMAIL_ID.name())) {
					emailId = args.getString(DigestParams.EMAIL_ID.dbValue());
				}
			}
			User user = GInvitationResource.validateUser(emailId);
			// A non-null user means the email already has an account, so the signup form is not
			// needed.
			if(user != null){
				//Account already exist
				tagMap.put("signupRequired", "false");
			}
			else {
				// Country list in the resolved UI language; each entry has the upper-cased ISO2
				// code (e.g. "in" becomes "IN") and the newsletter mode from the ISD code record,
				// or -1 when no record exists.
				List<CountryDetails> details = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails();
				ArrayList<JSONObject> countryList = new ArrayList<JSONObject>();
				if(details != null)
				{
					String code = null;
					int newsletterSubscriptionMode = -1;
					
					for(CountryDetails country : details){
						code = country.getISO2CountryCode().toUpperCase();						
						ISDCode codeProto = SMSUtil.getISDCodeProto(country.getISO2CountryCode());
						newsletterSubscriptionMode = (codeProto == null) ? -1 : codeProto.getNewsletterSubscriptionMode();
						String display_name =  country.getDisplayName();
						countryList.add(new JSONObject().putOpt("display_name", display_name).putOpt("code", code).putOpt("newsletterSubscriptionMode", newsletterSubscriptionMode));
					}
				}
				// The Countries tag is left out entirely when the list is empty.
				if(countryList.size() > 0)
				{
					tagMap.put("Countries", countryList);
				}
				// Maps each NewsLetterSubscriptionMode name to its type value so the template can
				// match the per-country mode numbers.
				JSONObject newsletterSubscriptionMode = new JSONObject();
				NewsLetterSubscriptionMode  nlsm[] =  NewsLetterSubscriptionMode.values();
	          	for(NewsLetterSubscriptionMode n : nlsm){
	          		newsletterSubscriptionMode.put(n.name(), n.getType());
				}
				tagMap.put("newsletter_subscription_mode", newsletterSubscriptionMode);
				HashMap<String, List<String>> countryStates = Util.getCountryVsStateList();
				JSONObject States_Json = new JSONObject();
				// For each country key, builds one HTML string of option elements in which every
				// state is both value and label.
				if(countryStates != null && !countryStates.isEmpty()){					
					Iterator<String> stateCountries = countryStates.keySet().iterator();					
					while(stateCountries.hasNext()){
						String stateCountry = stateCountries.next();
						StringBuffer stateOptions = new StringBuffer();
						for(String state : countryStates.get(stateCountry)){
							stateOptions.append("<option value=\"").append(state).append("\">").append(state).append("</option>");
						}
						States_Json.put(stateCountry, stateOptions.toString());
					}
				}
				tagMap.put("CountryStates", States_Json);

				tagMap.put("passwordPolicy", WebClientUtil.getPasswordPolicy(null, null));
				tagMap.put("signupRequired", "true");				
			}
			// The inviter id comes from the args JSON; -1 marks it absent, and no inviter_name tag
			// is set then.
			long inviterZuid = args.has("inviter_zuid") ? args.getLong("inviter_zuid") : -1;
			User invitedBy = inviterZuid != -1 ? Util.USERAPI.getUser(inviterZuid) : null;
			if(invitedBy != null) {
				tagMap.put("inviter_name", IAMEncoder.encodeHTML(invitedBy.getDisplayName()));
			}
			// Photo URL uses the contacts server URL for the current request's secure flag plus
			// the group id.
			String photourl=IAMProxy.getContactsServerURL(IAMUtil.getCurrentRequest().isSecure())+"/file?fs=thumb&t=group&ID="+ZGID+"&nps=404"; 
			Map<String,Object> groupMap = new HashMap<String, Object>();
			groupMap.put("name", IAMEncoder.encodeHTML(grp.getGroupName()));
			// A null description becomes an empty string so the template always gets a value.
			groupMap.put("description", grp.getDescription() == null ? "" : IAMEncoder.encodeHTML(grp.getDescription()));
			groupMap.put("photourl", photourl);
			tagMap.put("group",groupMap);
			tagMap.put("emailId", emailId);
			tagMap.put("digest", digest);
		}
		catch(ICRESTException e){
			if(e.getCustomErrorCode().equals(StatusCode.DIGEST_ALREADY_VALIDATED.getCode())){
				tagMap.put("error_code",Util.getI18NMsg(request, "IAM.GROUPINVITATION.ERROR.HEADER.ALREADYUSED"));
				tagMap.put("error_desc",e.getCustomData("localized_message"));
			}
			else if(e.getCustomErrorCode().equals(StatusCode.GROUPINVITATION_SESSION_EXISTS.getCode())){
				tagMap.put("error_code",Util.getI18NMsg(request, "IAM.ERROR.INVALID.EMAIL.TITLE"));
				tagMap.put("error_desc",e.getCustomData("localized_message"));
			}
			else if(e.getCustomErrorCode().equals(StatusCode.GROUPINVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())) {
			    tagMap.put("error_code", Util.getI18NMsg(request, "IAM.GROUP.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC.HEADER"));
			    tagMap.put("error_desc", e.getCustomData("localized_message"));
			}
			else{
				
				e.setCustomErrorCode(StatusCode.GROUPINVITATION_INVALID_GROUP_CONFIRMATION.getCode());
				tagMap.put("error_code",Util.getI18NMsg(request, "IAM.GROUPINVITATION.ERROR.HEADER.INVALID"));
				tagMap.put("error_desc",Util.getI18NMsg(request, "IAM.ERROR.INVALID.URL.DESC"));
				
			}
			// emailId, digest and digestObj may still be null when the failure happened before
			// they were set; the app name is null-guarded here.
			SignupUtil.doAudit(SignupFailureAudit, AuditSignupType.GROUP_INVITATION, SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, IdentityProvider.ZOHO, emailId, digestObj != null ? digestObj.getAppName() : null, e.getCustomErrorCode(), digest);
		}
		// Loaded in every case, with either the group data or the error tags.
		TemplateLoader.loadScreenContent(request, ScreenFileTemplate.GROUP_INVITATION, tagMap, response.getWriter());
	}
	
	@SuppressWarnings("deprecation")
	private void showAccountInvitationPage(final HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map<String, Object> tagMap = new HashMap<String, Object>();
		response.setContentType("text/html");
		String rawDigest = null;
		Digest digestObj = null;
		try {
			String uri = request.getRequestURI();
			rawDigest = uri.substring(uri.lastIndexOf('/') + 1);
			tagMap.put("digest", rawDigest);
			digestObj = OrgUserInvitationResource.validateDigest(rawDigest);
			
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			// optBoolean yields false when the argument is missing.
			boolean isNetwork=digestJson.optBoolean("is_network");

			if (digestObj.getZidType().equals("sorg")) {
				populateSorgInviteData(request, digestObj, rawDigest, digestJson, tagMap);
			} else {
				populateOrgInviteData(request, digestObj, rawDigest, digestJson, tagMap);
			}
			tagMap.put("is_network",isNetwork);
			tagMap.put("is_mobile",Util.isMobileUserAgent(request));
		} catch (ICRESTException e) {
			LOGGER.log(Level.INFO,"!!!!Exception while Loading invitation",e);
			String errorCode = e.getCustomErrorCode();
			// The already-member code also carries a redirect link, shown under a dedicated
			// heading.
			if (errorCode.equals(StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode())) {
				tagMap.put("redirect_link", e.getCustomData("redirect_link"));
				tagMap.put("Error_heading", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY.ACCEPTED.HEADING"));
			}
			// Tags set by a builder before it threw stay in the map, so the provider may already
			// be known here.
			String idp = (String) tagMap.get("idp_provider");
			String serviceName = null;
			String emailId = null;
			if(digestObj != null) {
				serviceName = digestObj.getAppName();
				emailId = digestObj.getEmailId();
			}
			SignupUtil.doAudit(SignupFailureAudit, AuditSignupType.ORGUSER_INVITATION, SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, idp != null ? IdentityProvider.valueOfString(idp) : IdentityProvider.ZOHO , emailId, serviceName , errorCode, rawDigest);
			tagMap.put("error_code", errorCode);
			tagMap.put("Error_message", e.getCustomData("localized_message"));
			tagMap.put("is_network",e.getCustomData("is_network")!=null?e.getCustomData("is_network"):false);
		}
		TemplateLoader.loadScreenContent(request, ScreenFileTemplate.ORG_INVITATION, tagMap, response.getWriter());
	}

	/**
	 * Fills tagMap for an invitation into a plain org. It loads and validates the invitation,
	 * resolves a non-default identity provider, then compares the user owning the invited email
	 * with the logged-in user: a different logged-in user gets an error with a logout link, an
	 * existing account gets membership and IdP checks, and an unknown email gets signup form data.
	 * Provider, inviter, email-or-mobile and org display tags are added afterwards whenever
	 * nothing threw.
	 */
	private void populateOrgInviteData(HttpServletRequest request, Digest digestObj, String rawDigest, JSONObject digestJson, Map<String, Object> tagMap) throws Exception {
		Account.Invitation invitation = null;
		Org org = Util.ORGAPI.getOrg(Util.getLong(digestObj.getZid()));
		// The admin email comes from the org's contact user and is an empty string when the org is
		// not found.
		String adminEmail = org!=null ? Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact())).getContactEmail() : "";
		InvitationURI invUri = Accounts.getInvitationURI(digestObj.getZid(), digestObj.getEmailId());
		
		// With an app-account invitation id the matching detail is loaded and also checked against
		// the app name, org and admin email.
		if(digestJson != null && digestJson.has(DigestParams.APPACCONT_INV_ID.dbValue())) {
			invitation = (Account.Invitation) RestProtoUtil.GET(invUri.addSubResource(RESOURCE.INVITATIONDETAILS.table(), new Criteria(RESOURCE.INVITATIONDETAILS.APPACCOUNT_INVITATION_ID, digestJson.get(DigestParams.APPACCONT_INV_ID.dbValue()))));
			OrgUserInvitationResource.validateInvitation(invitation);
			OrgUserInvitationResource.validateInvitationDetails(invitation, digestObj.getAppName(), org, adminEmail);
		}
		else {
		invitation = (invitation == null ? invUri.GET() : invitation);
		OrgUserInvitationResource.validateInvitation(invitation);
		}
		IdentityProvider provider = null;
		// provider stays null for the default provider or when there is no invitation.
		if(invitation != null && invitation.getIdp() != IdentityProvider.ZOHO.dbValue()) {
			provider = AccountsConstants.IdentityProvider.valueOfInt(invitation.getIdp());
		}
		
		//set invite accept link
		String emailId = digestObj.getEmailId();
		User targetUser = Util.USERAPI.getUser(emailId);
		User currentUser = IAMUtil.getCurrentUser();
		
		// Error when someone is logged in while the email has no account, or is logged in as a
		// different account than the email's; a visitor who is not logged in falls through to the
		// other branches.
		if((targetUser == null && currentUser != null) || (targetUser != null && currentUser != null && !targetUser.getZuid().equals(currentUser.getZuid()))) {
			tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_INVALID_USER);
			// currentUser is non-null in both arms of the condition above, so its contact email is
			// available here.
			tagMap.put("Error_message", I18NUtil.getMessage("IAM.ORGINVITATION.FAILED.DIFFERENT_USER", currentUser.getContactEmail()));
			tagMap.put("LogoutURL", IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request, "AaaServer", "")));
		}
		else if(targetUser != null) {
			if(targetUser.isOrgUser()) {
				// An org user whose account id equals the digest's zid is already a member and is
				// sent to the digest's service URL; an org user of any other org gets the
				// different-org error.
				if(targetUser.getZaid().equals(digestObj.getZid())) {
					tagMap.put("redirect_link", digestObj.getServiceUrl());
					tagMap.put("Error_heading", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY.ACCEPTED.HEADING"));
					tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG);
					tagMap.put("Error_message", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW",IAMEncoder.encodeHTML(org.getOrgName())));		
				}
				else {
					tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG);
					tagMap.put("Error_message", I18NUtil.getMessage("IAM.ORGINVITATION.FAILED.DIFFERENT_ORG"));
				}
			}
			else if(provider != null && !OpenIDUtil.isMailLinkedWithIdp(targetUser.getZaid(), targetUser.getZuid(), digestObj.getEmailId(), provider.dbValue())) {
				tagMap.put("idp_account", "true");
				tagMap.put("idp_url", Util.getIAMURL()+"/invitation/org/user/redirection/idp/"+rawDigest);
			}
			// Set only when the logged-in user is the invited user.
			if(currentUser != null && targetUser.getZuid().equals(currentUser.getZuid())) {
				tagMap.put("user_loggedIn", "true");
			}
		}
		else{
			// Signup path for an email with no account; names are prefilled from the invitation.
			tagMap.put("signupRequired", "true");
			tagMap.put("first_name", invitation.getFirstName());
			tagMap.put("last_name", invitation.getLastName());
			List<CountryDetails> details = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails();
			ArrayList<JSONObject> countryList = new ArrayList<JSONObject>();
			if(details != null)
			{
				String code = null;
				int newsletterSubscriptionMode = -1;
				for(CountryDetails country : details){
					JSONObject jsonObject = country.toJSONObject();
					code = jsonObject.getString("ISO2_CODE").toUpperCase();
					ISDCode codeProto = SMSUtil.getISDCodeProto(country.getISO2CountryCode());
					newsletterSubscriptionMode = (codeProto == null) ? -1 : codeProto.getNewsletterSubscriptionMode();
					String display_name = jsonObject.getString("DISPLAY_NAME");
					countryList.add(new JSONObject().putOpt("display_name", display_name).putOpt("code", code).putOpt("newsletterSubscriptionMode", newsletterSubscriptionMode));
				}
			}
			if(countryList.size() > 0){
				tagMap.put("country_code_details", countryList);
			}
			JSONObject newsletterSubscriptionMode = new JSONObject();
          	NewsLetterSubscriptionMode  nlsm[] =  NewsLetterSubscriptionMode.values();
          	for(NewsLetterSubscriptionMode n : nlsm){
          		newsletterSubscriptionMode.put(n.name(), n.getType());
			}
			tagMap.put("newsletter_subscription_mode", newsletterSubscriptionMode);
			HashMap<String, List<String>> countryStates = Util.getCountryVsStateList();
			JSONObject States_Json = new JSONObject();
			if(countryStates != null && !countryStates.isEmpty()){					
				Iterator<String> stateCountries = countryStates.keySet().iterator();					
				while(stateCountries.hasNext()){
					String stateCountry = stateCountries.next();
					StringBuffer stateOptions = new StringBuffer();
					for(String state : countryStates.get(stateCountry)){
						stateOptions.append("<option value=\"").append(state).append("\">").append(state).append("</option>");
					}
					States_Json.put(stateCountry, stateOptions.toString());
				}
			}
			tagMap.put("States", States_Json);
			// The default country code is resolved from the request, the org id and the first
			// invitation detail's args when the invitation has any details.
			String countryCode = com.zoho.accounts.internal.util.Util.getUserInvitationCountryCode(request, digestObj.getZid(), invitation.getInvitationDetailsCount() > 0 ? Util.convertToJson(invitation.getInvitationDetails(0).getArgsData()) : null);
			tagMap.put("default_country_code", countryCode);
			// No password field when the org has an IdP enabled by default; otherwise the org's
			// password policy is sent to the form.
			if(Util.isIDPEnabledInDefault(digestObj.getZid())){
				tagMap.put("isPasswordRequired", false);
			}
			else {
				tagMap.put("isPasswordRequired", true);
				PasswordPolicy pol=Util.ORGAPI.getPasswordPolicy(IAMUtil.getLong(digestObj.getZid()));
				tagMap.put("passwordPolicy", WebClientUtil.getPasswordPolicy(pol));
			}
			
		}
		// Set after the branches so every path with a provider gets the provider name; idp_url is
		// written again with the same value.
		if(provider != null) {
			tagMap.put("idp_account", "true");
			tagMap.put("idp_provider",provider.name() );
			tagMap.put("idp_url", Util.getIAMURL()+"/invitation/org/user/redirection/idp/"+rawDigest);
		}
		
		//populate invited by
		String inviterZuid = IAMUtil.isValid(invitation.getInvitedBy()) ? invitation.getInvitedBy() : null;
		User invitedBy = inviterZuid != null ? Util.USERAPI.getUserFromZUID(inviterZuid) : null;
		if(invitedBy != null) {
			tagMap.put("inviter_name", IAMEncoder.encodeHTML(invitedBy.getDisplayName()));
			tagMap.put("contact_email", IAMEncoder.encodeHTML(invitedBy.getContactEmail()));
		}
		else{
			tagMap.put("contact_email", IAMEncoder.encodeHTML(Util.getSupportEmailId(currentUser)));
		}
		//emailId
		if(IAMUtil.isValidIAMMobileFormat(emailId)) {
			tagMap.put("mobile_number", emailId);
		}
		else {
			tagMap.put("emailId", emailId);
		}
		
		
		Map<String,Object> orgMap = new HashMap<String, Object>();
		String OrgName = org.getOrgName();
		boolean useLogo=false;
		// ORG_NAME in the first invitation detail's args overrides the org name; the app-account
		// logo is used only when the digest asks for it, carries ORG_TYPE, and that app account
		// has a logo.
		if(invitation != null && invitation.getInvitationDetailsCount() > 0) {
			AccountsProto.Account.Invitation.InvitationDetails invDetails = invitation.getInvitationDetails(0);
			if(invDetails!=null) {

				if (IAMUtil.isValid(invDetails.getArgsData())) {
					JSONObject invjsonObject = new JSONObject(invDetails.getArgsData());
					if (invjsonObject.has("ORG_NAME")) {
						OrgName = invjsonObject.getString("ORG_NAME");
					}
				}
				if (digestJson.has(AccountsConstants.DigestParams.USE_APPSERVICE_LOGO.dbValue())
						&& digestJson.has(DigestParams.ORG_TYPE.dbValue())) {
					int orgType = digestJson.getInt(DigestParams.ORG_TYPE.dbValue());
					if (Util.appAccountVOAPI.isAppAccountLogoExist(orgType, Long.valueOf(invDetails.getZaaid()))) {
						useLogo= true;
						orgMap.put("use_appservice_logo",
								IAMProxy.getContactsServerURL(true) + "/file?fs=thumb&t=appaccount&ID=" + invDetails.getZaaid()
										+ "&nps=404");
					}
				}
			}
		} 
		orgMap.put("name",IAMEncoder.encodeHTML(OrgName));
		if(!useLogo) {
			// Letter logo: quotes are stripped and the first two characters of the encoded name
			// are kept, only for names longer than two characters. Example: "Acme" gives "Ac"; a
			// name like "AB" gets no logo_txt.
			OrgName = OrgName.replaceAll("'","").replaceAll("\"", "");
			if(OrgName.length() > 2){
				orgMap.put("logo_txt",IAMEncoder.encodeHTML(OrgName.replaceAll("'","").replaceAll("\"", "")).substring(0,2));
			}
		}
		// Uses the org's stored name, not the ORG_NAME override: "Name - DisplayName" when a
		// display name exists, otherwise the name alone.
		orgMap.put("display_name",org.getDisplayName()==null? IAMEncoder.encodeHTML(org.getOrgName()): IAMEncoder.encodeHTML(org.getOrgName()+" - "+org.getDisplayName()));
		tagMap.put("Org_details",orgMap);
	}
	
	/**
	 * Service-org counterpart of populateOrgInviteData. It reads ORG_TYPE from the digest (getInt
	 * throws when it is absent), loads and validates the service-org invitation, and takes the
	 * backing org id from the ZOID argument, replaced by the id derived from the zid once the
	 * sub-service has migrated to an org. An existing account gets tags here only when someone is
	 * logged in, and org-membership checks run only when an org id is known. Password policy
	 * follows that org id, and the display comes from the service org.
	 */
	private void populateSorgInviteData(HttpServletRequest request, Digest digestObj, String rawDigest, JSONObject digestJson, Map<String, Object> tagMap) throws Exception {
		int orgType = digestJson.getInt(DigestParams.ORG_TYPE.dbValue());
		ServiceOrgSubService.ServiceOrgInvitation invitation = null;
		AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType),
				digestObj.getZid(), orgType, digestObj.getEmailId());
		invitation = (ServiceOrgInvitation) RestProtoUtil.GET(invUri);
		OrgUserInvitationResource.validateSorgInvitation(invitation);

		String zoid = digestJson.optString(DigestParams.ZOID.dbValue());

		ServiceOrgSubService soss = AccountsInternal.getServiceOrgSubServiceURI(ServiceOrgUtil.getconvertedOrgType(orgType),
				digestObj.getZid(), orgType).GET();
		// After migration the org id is derived from the zid rather than trusted from the digest
		// argument.
		if(soss.getMigratedToOrg()) {
			zoid=RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
		}
		
		IdentityProvider provider = null;
		if (invitation != null && invitation.getIdp() != AccountsConstants.IdentityProvider.ZOHO.dbValue()) {
			provider = AccountsConstants.IdentityProvider.valueOfInt(invitation.getIdp());
		}

		// set invite accept link
		String emailId = digestObj.getEmailId();
		User targetUser = Util.USERAPI.getUser(emailId);
		User currentUser = IAMUtil.getCurrentUser();

		if ((targetUser == null && currentUser != null)
				|| (targetUser != null && currentUser != null && !targetUser.getZuid().equals(currentUser.getZuid()))) {
			tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_INVALID_USER);
			tagMap.put("Error_message", I18NUtil.getMessage("IAM.ORGINVITATION.FAILED.DIFFERENT_USER", currentUser.getContactEmail()));
			tagMap.put("LogoutURL", IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request, "AaaServer", "")));
		} else if (targetUser != null) {
			// With an existing account but no one logged in, this branch adds nothing; the
			// provider tags below still apply.
			if(currentUser != null) {
				tagMap.put("user_loggedIn", "true");
				if(IAMUtil.isValid(zoid)){
					Util.ORGAPI.getOrg(Long.parseLong(zoid));
					if(targetUser.isOrgUser()) {
						boolean isNetwork=digestJson.has("is_network");
						/*
						 * If user belongs to the signup org, let the user accept the invite as usual.
						 * If user belongs to another support corp org, he can enter into this network as limited seat.
						 * Else the accept would be prevented and the user has to contact the admin to proceed.
						*/
						if (targetUser.getZaid().equals(zoid)) {
							//Same org user
						} else if (Util.isConvertToOrgSupported(orgType)) {
							// A user of another org may join as a restricted member when the org
							// type supports conversion; the user's primary org name is shown.
							tagMap.put("restricted_acess", "true");
							tagMap.put("primary_org_name", Util.ORGAPI.getOrg(Util.getLong(targetUser.getZoid())).getOrgName());
						} else {
							tagMap.put("error_code", StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG);
							// The message depends only on whether is_network is present in the
							// digest, not on its value.
							tagMap.put("Error_message",isNetwork? I18NUtil.getMessage("IAM.SORGINVITATION.FAILED.DIFFERENT_ORG"):I18NUtil.getMessage("IAM.ORGINVITATION.FAILED.DIFFERENT_ORG"));
						}
					}
					else if(provider != null && !OpenIDUtil.isMailLinkedWithIdp(targetUser.getZaid(), targetUser.getZuid(), digestObj.getEmailId(), provider.dbValue())) {
						tagMap.put("idp_account", "true");
						tagMap.put("idp_url", Util.getIAMURL()+"/invitation/org/user/redirection/idp/"+rawDigest);
					}
					
				}
				else{
					// Without an org id, only the IdP linking check applies.
					if(provider != null && !OpenIDUtil.isMailLinkedWithIdp(targetUser.getZaid(), targetUser.getZuid(), digestObj.getEmailId(), provider.dbValue())) {
						tagMap.put("idp_account", "true");
						tagMap.put("idp_url", Util.getIAMURL()+"/invitation/org/user/redirection/idp/"+rawDigest);
					}
				}
			}
		} else {
			tagMap.put("signupRequired", "true");
			tagMap.put("first_name", invitation.getFirstName());
			tagMap.put("last_name", invitation.getLastName());
			List<CountryDetails> details = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails();
			ArrayList<JSONObject> countryList = new ArrayList<JSONObject>();
			if (details != null) {
				String code = null;
				int newsletterSubscriptionMode = -1;
				for (CountryDetails country : details) {
					JSONObject jsonObject = country.toJSONObject();
					code = jsonObject.getString("ISO2_CODE").toUpperCase();
					ISDCode codeProto = SMSUtil.getISDCodeProto(country.getISO2CountryCode());
					newsletterSubscriptionMode = (codeProto == null) ? -1 : codeProto.getNewsletterSubscriptionMode();
					String display_name = jsonObject.getString("DISPLAY_NAME");
					countryList
							.add(new JSONObject().putOpt("display_name", display_name).putOpt("code", code).putOpt("newsletterSubscriptionMode", newsletterSubscriptionMode));
				}
			}
			if (countryList.size() > 0) {
				tagMap.put("country_code_details", countryList);
			}
			JSONObject newsletterSubscriptionMode = new JSONObject();
			NewsLetterSubscriptionMode nlsm[] = NewsLetterSubscriptionMode.values();
			for (NewsLetterSubscriptionMode n : nlsm) {
				newsletterSubscriptionMode.put(n.name(), n.getType());
			}
			tagMap.put("newsletter_subscription_mode", newsletterSubscriptionMode);
			HashMap<String, List<String>> countryStates = Util.getCountryVsStateList();
			JSONObject States_Json = new JSONObject();
			if (countryStates != null && !countryStates.isEmpty()) {
				Iterator<String> stateCountries = countryStates.keySet().iterator();
				while (stateCountries.hasNext()) {
					String stateCountry = stateCountries.next();
					StringBuffer stateOptions = new StringBuffer();
					for (String state : countryStates.get(stateCountry)) {
						stateOptions.append("<option value=\"").append(state).append("\">").append(state).append("</option>");
					}
					States_Json.put(stateCountry, stateOptions.toString());
				}
			}
			tagMap.put("States", States_Json);
			String countryCode = null;
			// Default country: IP geolocation first, then the request locale's country,
			// lower-cased; if neither is valid, Util.getDefaultCountry() supplies it. Example: an
			// IP country "IN" becomes "in".
			IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
			if (ipInfo != null && ipInfo.getCountryCode() != null) {
				countryCode = ipInfo.getCountryCode();
			}
			else if (request.getLocale() != null && request.getLocale().getCountry() != null) {
				countryCode = request.getLocale().getCountry();
			}
			countryCode = Util.isValid(countryCode) ? countryCode.toLowerCase() : Util.getDefaultCountry();
			tagMap.put("default_country_code", countryCode);
			// Without an org id a password is always required and the policy is built with no org
			// policy.
			if(IAMUtil.isValid(zoid)) {
				if (Util.isIDPEnabledInDefault(zoid)) {
					tagMap.put("isPasswordRequired", false);
				} else {
					tagMap.put("isPasswordRequired", true);
					PasswordPolicy pol = Util.ORGAPI.getPasswordPolicy(IAMUtil.getLong(zoid));
					tagMap.put("passwordPolicy", WebClientUtil.getPasswordPolicy(pol));
				}
			}
			else {
				tagMap.put("isPasswordRequired", true);
				tagMap.put("passwordPolicy", WebClientUtil.getPasswordPolicy(null));

			}
		}
		if (provider != null) {
			tagMap.put("idp_account", "true");
			tagMap.put("idp_provider", provider.name());
			tagMap.put("idp_url", Util.getIAMURL()+"/invitation/org/user/redirection/idp/"+rawDigest);
		}

		// populate invited by
		String inviterZuid = IAMUtil.isValid(invitation.getInvitedBy()) ? invitation.getInvitedBy() : null;
		User invitedBy = inviterZuid != null ? Util.USERAPI.getUserFromZUID(inviterZuid) : null;
		if (invitedBy != null) {
			tagMap.put("inviter_name", IAMEncoder.encodeHTML(invitedBy.getDisplayName()));
			tagMap.put("contact_email", IAMEncoder.encodeHTML(invitedBy.getContactEmail()));
		} else {
			tagMap.put("contact_email", IAMEncoder.encodeHTML(Util.getSupportEmailId(currentUser)));
		}
		// emailId
		if (IAMUtil.isValidIAMMobileFormat(emailId)) {
			tagMap.put("mobile_number", emailId);
		} else {
			tagMap.put("emailId", emailId);
		}

		// The whole Org_details tag is left out when the service org is not found.
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(digestObj.getZid()));
		if (sorg != null) {
			Map<String, Object> orgMap = new HashMap<String, Object>();

			String orgName = sorg.getOrgName();
			boolean useLogo = false;
			if (invitation != null && IAMUtil.isValid(invitation.getArgsData())) {
				JSONObject invjsonObject = new JSONObject(invitation.getArgsData());
				if (invjsonObject.has("ORG_NAME")) {
					orgName = invjsonObject.getString("ORG_NAME");
				}
			}
			// Logo URL carries the org type and the service org's id, used only when the digest
			// asks for it and a logo exists.
			if (digestJson.has(AccountsConstants.DigestParams.USE_APPSERVICE_LOGO.dbValue()) && Util.serviceOrgAPI.isServiceOrgLogoExist(orgType, sorg.getZSOID())) {
				orgMap.put("use_appservice_logo", IAMProxy.getContactsServerURL(true) + "/file?fs=thumb&ot=" + orgType + "&t=serviceorg&ID=" + sorg.getZSOID() + "&nps=404");
				useLogo = true;
			}
			orgMap.put("name", IAMEncoder.encodeHTML(orgName));
			// Same two-character letter logo rule as for plain orgs, skipped when an image logo is
			// used.
			if (!useLogo && orgName.length() > 2) {
				orgMap.put("logo_txt", IAMEncoder.encodeHTML(orgName.replaceAll("'", "").replaceAll("\"", "")).substring(0, 2));
			}
			orgMap.put("display_name", IAMEncoder.encodeHTML(orgName));
			tagMap.put("Org_details", orgMap);
		}
	}
	
	/**
	 * Renders the org invitation screen after a federated sign-in from a status JSON. "success"
	 * fills the IdP signup fields, with the digest taken from
	 * OrgUserInvitationResource.getDigest(); "error" copies the error_code with a general message;
	 * any other status renders with an empty map. Any exception, including a missing key read with
	 * get or getString, is caught and turned into error tags, using the ICRESTException code when
	 * available.
	 */
	public static void showIdpSignupTemplateForOrgInvitation(HttpServletRequest request,HttpServletResponse response,JSONObject status) throws IOException{
		Map<String,Object> tagMap=new HashMap<String,Object>();
		response.setContentType("text/html");
		try{
			if("success".equals(status.getString("status")))
			{
				String digest=OrgUserInvitationResource.getDigest();
				tagMap.put("digest", digest);
				tagMap.put("idp_confirmation","true");
				tagMap.put("idp_provider", status.get("provider"));
				tagMap.put("first_name", status.opt("first_name"));
				tagMap.put("last_name", status.opt("last_name"));
				tagMap.put("idp_email", status.get("email"));
				tagMap.put("idp_dp", status.opt("picture_url"));
				// The country tag is added only when the key is present and its value is valid.
				if(status.has("country") && IAMUtil.isValid(status.get("country"))){
					tagMap.put("curr_country", status.get("country"));
				}
			}
			if("error".equals(status.getString("status"))){

				tagMap.put("error_code",status.get("error_code"));
				tagMap.put("Error_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception while opening idp signup template",e);
			if(e instanceof ICRESTException){
				tagMap.put("error_code", ((ICRESTException) e).getCustomErrorCode());
				tagMap.put("Error_message", ((ICRESTException) e).getCustomData("localized_message"));
			}
			else{
				tagMap.put("error_code",StatusCode.GENERAL_ERROR);
				tagMap.put("Error_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
		TemplateLoader.loadScreenContent(request, ScreenFileTemplate.ORG_INVITATION, tagMap, response.getWriter());
	}
	
	/**
	 * Handles only the "error" status: renders the status JSON's error code and localized message,
	 * and logs any template failure instead of throwing. For any other status it writes nothing
	 * and leaves the response to the caller.
	 */
	public static void showOrgInvitationPage(HttpServletRequest request,HttpServletResponse response,JSONObject status){
		
		if("error".equals(status.getString("status"))){
			Map<String,Object> tagMap=new HashMap<String,Object>();
			response.setContentType("text/html");
			tagMap.put("error_code",status.get("error_code"));
			tagMap.put("Error_message", status.get("localized_message"));
			try {
				TemplateLoader.loadScreenContent(request, ScreenFileTemplate.ORG_INVITATION, tagMap, response.getWriter());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"@@@Exception while linking existing user with idp/showing idp signup page for new user ",e);
			}
			return;
		}
	}

}
