/*
 * Routes each request by its URI to one of several account endpoints: a script or JSON endpoint
 * with the signed-in user's name, user cache clearing, timezone change, and several mobile-number
 * flows. The mobile flows cover adding or updating a mobile, resending and verifying one-time
 * codes, and configuring or verifying a mobile as login name from the profile page. doPost does
 * all the routing by comparing the URI with the context path plus a fixed suffix, and doGet
 * forwards to it. The current user is read once at the start; some branches re-read it or swap in
 * the user behind a "user" ticket parameter. The static handleUserAccount creates a service
 * account for a named user and prints a RESULT/CAUSE text, and clearCache resets the lazily
 * compiled cross-origin pattern that all requests share.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * One instance serves every endpoint below; the mutable state it holds is the servlet context
 * captured in init and the static cross-origin pattern.
 */
public class UserAction extends HttpServlet
{
	static final Logger LOGGER = Logger.getLogger(UserAction.class.getName());
	
	public static final int EMAIL_CONFIRMATION = 0;
	public static final int EMAIL_UPDATE = 1;
	public static final int EMAIL_ADD = 2;
	private static final long serialVersionUID = -821028495100675756L;
	/**
	 * Set once in init from the servlet config; left null until the container calls init.
	 */
	ServletContext context = null;

	/**
	 * Compiled lazily by the first info request from the "cross.origin.isolated.url.pattern"
	 * configuration and kept until clearCache nulls it. When the configured value is not valid it
	 * stays null, so the configuration is read again on the next info request.
	 */
	private static Pattern crossOriginIsolatedUrlPattern;
	
	/**
	 * super.init must run first so the inherited getServletConfig works; any failure is rethrown
	 * as ServletException, which tells the container the servlet could not start.
	 */
	public void init(ServletConfig config) throws ServletException 
	{
		try 
		{
			super.init(config);
			this.context = config.getServletContext();
		} 
		catch (Exception ex) 
		{
			throw new ServletException("Exception while initializing UserServlet", ex);
		}
	}
	
	/**
	 * Every endpoint therefore behaves the same for GET and POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		doPost(request, response);
	}

	/**
	 * Each branch is chosen by an exact URI match, except the unauthenticated info form, which
	 * uses a regex; a URI matching no branch gets an empty text/html response.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		String uri = request.getRequestURI();
		String cPath = (request.getContextPath());
		// Must come before any getParameter call, because the character encoding only applies to
		// parameters read after it is set.
		request.setCharacterEncoding("UTF-8");
		response.setContentType ("text/html;charset=UTF-8");
		
		User user=IAMUtil.getCurrentUser();
		// -1 stands for "no signed-in user" and is only used by the referer check below.
		long ZUID=user==null?-1:user.getZUID();
		
		Pattern patt = null;
		// When the exact /u/info test succeeds, the regex is never compiled and patt stays null;
		// patt is non-null only when the regex was tried. So inside this branch, patt != null
		// means the unauthenticated form matched, e.g. "/accounts/p/123/u/unauth/info" or
		// "/u/unauth/info", both matched against the full URI.
		if(uri.equals(cPath+"/u/info") || ((patt = Pattern.compile("(/accounts/p/[0-9]+)?/u/unauth/info")).matcher(uri).matches()))
		{
			boolean isTrustedReferer = false;
			String referer = request.getHeader("Referer");
			String referrerDomain = IAMUtil.getDomain(referer);
			// A missing or empty Referer header leaves the flag false, so the request is refused
			// below.
			if(Util.isValid(referer)) {
				isTrustedReferer = Util.isTrustedURl(ZUID, referer);
				// Fallback when Util.isTrustedURl rejects the referer: the configured
				// "iam.trusted.referer.pattern" regex is matched against the referer's domain
				// only, and it is recompiled on every request.
				if( !isTrustedReferer && Util.isValid(referrerDomain) ) {
					Pattern iamTrustedReferrerPattern = null;
					String str = AccountsConfiguration.getConfiguration("iam.trusted.referer.pattern",null);
					if(str!=null)
					{
						iamTrustedReferrerPattern = Pattern.compile( str );
					}
					isTrustedReferer = iamTrustedReferrerPattern != null && iamTrustedReferrerPattern.matcher(referrerDomain).matches();
				}
			}
			if(!isTrustedReferer) 
			{
				LOGGER.log(Level.INFO, "@@@@@Hacking attempt detected by embedding {0} URI from unknown referer {1}", new Object[]{uri, referer});
				// Ends the request with 401 and no body of ours; nothing below runs.
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Permission Denied");
				return;
			}
			// Overrides the text/html type set at the top, since the body is a script or JSON.
			response.setContentType("text/javascript");
			if(crossOriginIsolatedUrlPattern == null) {
				String pattern = AccountsConfiguration.getConfigurationValue("cross.origin.isolated.url.pattern");
				crossOriginIsolatedUrlPattern = Util.isValid(pattern) ? Pattern.compile(pattern) : null;
			}
			// The two isolation headers are added only when the referer domain matches the
			// configured pattern; with no pattern configured they are never sent.
			if(crossOriginIsolatedUrlPattern != null && crossOriginIsolatedUrlPattern.matcher(referrerDomain).matches()) {
				response.setHeader("Cross-Origin-Resource-Policy", "same-site");
				response.setHeader("Cross-Origin-Embedder-Policy", "require-corp");
			}
			// Unauthenticated form: the user comes from the token-pair cookie instead of the
			// session, and every way out of this block ends the request.
			if(patt!= null) {
				try {
					//client portal unauthenticated state
					String clientZaid = ClientPortalUtil.getZAIDFromURI(request);
					// The last argument tells the token-pair lookup whether a ZAID was found in
					// the URI.
					TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, clientZaid, IAMUtil.isValid(clientZaid));
					if(tokenPairAuth != null) {
						AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken authtoken = Authenticator.validateTokenPairAndGetAuthToken(tokenPairAuth);
						// An empty string makes the isValid check fail, so a rejected token falls
						// through to the error JSON below.
						String zuid = authtoken != null ? authtoken.getParent().getZuid() : "";
						if(IAMUtil.isValid(zuid)) {
							JSONObject jsonObj = new JSONObject();
							User userObj = IAMProxy._getIAMInstance().getUserAPI(clientZaid).getUserFromZUID(zuid);
							// Falls back to the first name when there is no display name, and to
							// the display id when there is no contact email.
							String displayName = IAMUtil.isValid(userObj.getDisplayName()) ? userObj.getDisplayName() : userObj.getFirstName();
							String emailId = userObj.getContactEmail() != null ? userObj.getContactEmail() : userObj.getDisplayId();
							jsonObj.put("DISPLAY_NAME", IAMEncoder.encodeHTML(displayName));
							// The email is passed through SigninUtil.getMorphedEmail and then
							// HTML-encoded before it is output.
							jsonObj.put("EMAIL_ID", IAMEncoder.encodeHTML(SigninUtil.getMorphedEmail(emailId)));
							response.getWriter().print(jsonObj.toString());
							return;
						}
					}
				}
				catch(Exception e) {
					LOGGER.log(Level.WARNING, ">>>Error while getting user info ", e);
				}
				// Covers no cookie, a rejected token and any exception; the 401 appears only
				// inside the JSON, while the HTTP status is left as is.
				response.getWriter().print(new JSONObject().put("error_code", HttpServletResponse.SC_UNAUTHORIZED).put("error_message", "Invalid Session").toString());
				return;
			}
			// With a callback the output is JSONP, callback(json);, with the callback name
			// JavaScript-encoded. Otherwise it is a global variable assignment. A caller without a
			// session gets an empty object either way.
			String callback = request.getParameter("callback");
			JSONObject jsonObj = new JSONObject();
			if (user != null) {
				Map<String, String> map = new HashMap<>(2);
				map.put("DISPLAY_NAME",user.getDisplayName()==null ? "" : IAMEncoder.encodeJavaScript(user.getDisplayName().trim()));
				map.put("FULL_NAME", user.getFullName()==null ? "" : IAMEncoder.encodeJavaScript(user.getFullName()));
				// DC_INFO and COUNTRY_CODE are added only when a value exists, so clients must
				// treat them as optional.
				if(DCLUtil.getLocation() != null) {
					map.put("DC_INFO", DCLUtil.getLocation());
				}
				if(user.getCountry()!=null){
					map.put("COUNTRY_CODE", user.getCountry().toLowerCase());
				}
				jsonObj = new JSONObject(map);
			}
			if (callback != null) {
				response.getWriter().print(IAMEncoder.encodeJavaScript(callback) + "(" + jsonObj.toString() + ");");
			} else {
				response.getWriter().print("var zohouser = " + jsonObj.toString() + ";");
			}
		}
		else if(uri.equals(cPath+"/u/clearusercache"))
		{
			// Drops the cached ticket data for this request under the IAM service name; no body is
			// written.
			IAMUtil.clearTicketCache(request, Util.getIAMServiceName());
		}
		else if(uri.equals(cPath+"/u/timezone"))
		{
			// Writes are refused in read-only mode before the user API is touched.
			if(Util.isReadOnlyMode())
			{
				response.getWriter().println(Util.getI18NMsg(request,"IAM.WRITEOPERATION.NOT.ALLOWED"));
				return;
			}
			boolean result=false;
			try 
			{
				// Only the timezone parameter is passed; the two other locale arguments are null.
				result = Util.USERAPI.changeLocale(user.getZUID(), null, null, request.getParameter("timezone"));
				if(result)
				{
					response.getWriter().println("success");
					// Clears the cached user after a successful change so the next request reads
					// the new timezone.
					TicketManager.clearCurrentUserCache();
					return ;
				}
			} 
			catch (IAMException ex) 
			{
				LOGGER.log(Level.WARNING, "Error while updating the timezone ", ex);
			}
			// Reached both when changeLocale returns false and when it throws IAMException.
			response.getWriter().println(Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
		}
		else if(uri.equals(cPath+"/u/updateMobile"))
		{
			String mobileNo=request.getParameter("mobile");
			String oldMobile=request.getParameter("oldmobile");
			String countryCode=request.getParameter("code");
			String updateSelected=request.getParameter("selectedupdate");
			AccountsProto.Account.User.UserMobile[] unverifiedNo = null;
			try {
				unverifiedNo = PhoneUtil.getUserUnVerifiedNumber(user);
				// Blocks adding yet another number when the user already has too many unverified
				// ones; switching the screen name or replacing an old number skips the check.
				// Example with the default limit "3": a user with 3 unverified numbers is refused.
				// A failed lookup is only logged, and the update goes ahead.
				if(!"screenname".equals(updateSelected) && !Util.isValid(oldMobile) && unverifiedNo != null && unverifiedNo.length >= IAMUtil.getInt(AccountsConfiguration.getConfiguration("phone.block.unverified.addphone.count", "3")))
				{
					Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.MOBILE.LIMIT.EXCEEDED"));
					return;
				}
			}
			catch (ResourceException e1) {
				LOGGER.log(Level.WARNING,"ERROR while fetching unverified numbers of the user ",e1);
			}
			try
			{
				// Re-read here because the branch below may replace the user with the ticket user.
				user=IAMUtil.getCurrentUser();
				AccountsInternalConst.MobileSMSUseCase usecase=null;
				String ticket=request.getParameter("user");
				AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
				// The use case comes from how the caller is identified: session plus temporary
				// auth token means signup_update, session alone means add_recovery_mobile, and no
				// session but a "user" ticket means blockunconfirmed_update. With none of these it
				// stays null.
				if(user != null)
				{
					if(at != null)
					{
						usecase=AccountsInternalConst.MobileSMSUseCase.signup_update;
					}
					else
					{
						usecase=AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile;
					}
				}
				else if(ticket != null)
				{
					usecase=AccountsInternalConst.MobileSMSUseCase.blockunconfirmed_update;
					user=Util.USERAPI.getTicketUser(ticket);
				}
				
				UserEmail ue = user.getMobileScreenName();
				String mobileScreen = ue !=  null ? ue.getEmailId() : "";
				// Submitting the number that is already the mobile screen name, outside the
				// recovery flow, only resends the code. The update use case is switched to its
				// resend counterpart first.
				if(mobileScreen.equals(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode)+"", mobileNo)) && usecase!=AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile )
				{
					if(usecase==AccountsInternalConst.MobileSMSUseCase.blockunconfirmed_update){
						usecase=AccountsInternalConst.MobileSMSUseCase.blockunconfirmed_resend;
					}
					else if(usecase== AccountsInternalConst.MobileSMSUseCase.signup_update){
						usecase=AccountsInternalConst.MobileSMSUseCase.signup_resend;
					}
					CSPersistenceAPIImpl.resendUserMobileVerification(user, new UserPhone(mobileScreen).getPhoneNumber(),usecase);
					Util.setSuccessResponse(response, null, null);
					return;
				}
				
				// Normalizes the country code before it is used in validation and formatting.
				countryCode = com.zoho.accounts.internal.util.Util.getValidCountryCode(request, countryCode) ;
				
				if("screenname".equals(updateSelected) || com.zoho.accounts.internal.util.Util.isValidPhoneNumber(mobileNo,countryCode))
				{
					// An existing record for this number is kept only when verified, and its
					// stored country code then replaces the submitted one.
					UserPhone up = ProtoToZliteUtil.toUserPhoneNumber((AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), mobileNo)));
					if(up != null && up.isVerified()) {
						countryCode = up.getCountryCode();
					} else {
						up = null;
					}
					// Screen-name switch: the password must match and the number must already be
					// verified; an unverified number throws into the catch block below. The
					// screen-name resource is addressed by the current screen name, or by the
					// number itself when there is none, and is set with status 1.
					if("screenname".equals(updateSelected)) {
						String password=request.getParameter("passwd");
						boolean status=CSPersistenceAPIImpl.verifyPassword(user,password);
						if(status) {
							if(up != null && up.isVerified()) {
								TicketManager.clearCurrentUserCache();
								RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZUID(), Util.isValid(mobileScreen) ? mobileScreen : up.getIAMFormatMobile()), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(up.getIAMFormatMobile()).setUserMobileStatus(1).build());
								Util.clearCurrentUserCache(user);
							}
							else {
								throw new IAMException("Invalid mobile '"+mobileNo+"'");
							}
						} else {
							Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.ERROR.INVALID_PASSWORD"));
							return;
						}
					}
					// IAM-format form of the target number, taken from the verified record when
					// one exists so its country code is used.
					String string = up != null ? up.getIAMFormatMobile(): UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode)+"", mobileNo);
					// Only with no selectedupdate at all: the screen name moves to the new number
					// with status 0. An empty selectedupdate also passes here, but not the null
					// check below.
					if(!Util.isValid(updateSelected) && !mobileScreen.equals(string)) {
						RestProtoUtil.PUT(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZUID(), mobileScreen), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(string).setUserMobileStatus(0).build());
						Util.clearCurrentUserCache(user);
					}
					if(updateSelected == null || (Util.isValid(updateSelected) && updateSelected.equals("usermobile")))
					{
						// A number already verified for this user is rejected; the message depends
						// on whether its stored mode is the recovery mode or not.
						if(up != null && up.isVerified()) {
							if(up.getMode() != AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()) {
								Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.MOBILE.ALREADY.EXIST.RECOVERY"));
								return;
							}
							else {
								Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.PHONE.MOBILE.ALREADY.EXIST"));
								return;
							}
						}
						else {
							try {
								String mobile = Util.getPhoneNumberWithDailingCode(mobileNo, countryCode);
								// Spam check with the tfa_setup use case and the client address; a
								// rejection is answered as a failure JSON built from the
								// exception's error code, and nothing is stored.
								SMSQueue.checkSpamStatus(mobile, String.valueOf(user.getZUID()), user.getZaid(), AccountsInternalConst.MobileSMSUseCase.tfa_setup, countryCode, request.getRemoteAddr());
							} catch (IAMException e) {
								response.getWriter().print(new JSONObject().put("status", "failure").put("message", SMSUtil.getErrorMessage(request, e.getErrorCodeObj().getErrorCode())).toString());
								return;
							}
							
							// The signup and blocked-unconfirmed flows pass the recovery mode
							// explicitly; the other flows use the overload without a mode.
							if(usecase==AccountsInternalConst.MobileSMSUseCase.blockunconfirmed_update || usecase == AccountsInternalConst.MobileSMSUseCase.signup_update )
							{
								CSPersistenceAPIImpl.updateUserMobile(user, countryCode, mobileNo, SMS.SMSType.verification_sms.getIntegerValue(), AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue(), usecase);
							}
							else {
								CSPersistenceAPIImpl.updateUserMobile(user, countryCode, mobileNo, SMS.SMSType.verification_sms.getIntegerValue(), usecase);
							}
						}
					}
					// The old number is normalized through UserPhone. Its record is deleted only
					// when the new number is not the screen name, an old number was given, and it
					// differs from the new one.
					oldMobile = new UserPhone(oldMobile).getPhoneNumber();
					if(!UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode)+"", mobileNo).equals(mobileScreen) && Util.isValid(oldMobile) && !oldMobile.equals(mobileNo)) {
						RestProtoUtil.DELETE(Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), oldMobile));
					}
					Util.setSuccessResponse(response, null, null);
				}
				else
				{
					Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.MOBILE.ENTER.INVALID.MOBILE"));
				}
			}
			catch(Exception e)
			{
				// Error codes U118, Z102 and Z112 all mean the number is taken. U129 means the
				// number is linked to too many accounts, reported with the configured limit. AS101
				// means the number is spam-restricted. Anything else gets the generic Z101 message
				// and is logged.
				if(e instanceof IAMException) {
					if(IAMException.IAMErrorCode.U118.equals(((IAMException)e).getErrorCodeObj())||ResourceException.ResourceErrorCode.Z102.getErrorCode().equals(((IAMException)e).getErrorCodeObj().getErrorCode())||IAMException.IAMErrorCode.Z112.equals(((IAMException)e).getErrorCodeObj()))
					{
						LOGGER.log(Level.WARNING, "@@@@Mobile No already exists. MobileNo:"+mobileNo,e);
						Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.ERROR.PHONENUMBER.MOBILE.ALREADY.EXISTS"));
						return;
					}
					else if(IAMException.IAMErrorCode.U129.equals(((IAMException)e).getErrorCodeObj()))
					{
						Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.MOBILE.MAX.LINK.EXCEEDED",(String) AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue()));
						return;
					}
					else if(IAMException.IAMErrorCode.AS101.equals(((IAMException)e).getErrorCodeObj()))
					{
						Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.ERROR.SPAM.MOBILE.RESTRICTED"));
						return;
					}
				}
				Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.ERROR.CODE.Z101"));
				LOGGER.log(Level.WARNING, "@@@@Exception while updating mobile for the user. MobileNo:"+mobileNo, e);
			}
		}
		else if(uri.equals(cPath+"/u/resendCode"))
		{
			try
			{
				// Same caller-based choice of use case as in updateMobile, using the resend
				// variants; the code is always resent to the number in the user's mobile screen
				// name.
				user=IAMUtil.getCurrentUser();
				AccountsInternalConst.MobileSMSUseCase mobileUseCase=null;
				AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
				String ticket=request.getParameter("user");
				if(user != null)
				{
					if(at != null)
					{
						mobileUseCase=AccountsInternalConst.MobileSMSUseCase.signup_resend;
					}
					else
					{
						mobileUseCase=AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile_resend;
					}
				}
				else if(ticket != null)
				{
					mobileUseCase=AccountsInternalConst.MobileSMSUseCase.blockunconfirmed_resend;
					user=Util.USERAPI.getTicketUser(ticket);
				}
				// Covers a caller with neither a session nor a ticket, and a ticket that resolves
				// to no user.
				if(user == null)
				{
					LOGGER.log(Level.WARNING, "user is null.");
					Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.ERROR.CODE.Z101"));
					return;
				}
				CSPersistenceAPIImpl.resendUserMobileVerification(user, new UserPhone(user.getMobileScreenName().getEmailId()).getPhoneNumber(),mobileUseCase);
				Util.setSuccessResponse(response, null, Util.getI18NMsg(request,"IAM.RECOVERY.CODE.SENT"));
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "@@@@FEDERATED SIGNIN: Exception in resending verification code to the user: "+user, ex);
				Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.ERROR.CODE.Z101"));
			}
		}
		else if(uri.equals(cPath+"/u/verifyotp"))
		{
			try 
			{
				String ticket = request.getParameter("user");
				boolean mobileSignupOrBlockUnconfirmed=false;
				// A ticket or a temporary auth token marks a signup or blocked-unconfirmed flow,
				// which later confirms the screen name and signs the user in.
				if(ticket != null)
				{
					user = Util.USERAPI.getTicketUser(ticket);
					mobileSignupOrBlockUnconfirmed = true;
				}
				else if(Util.getTempAuthTokenFromThreadLocal() != null)
				{
					user=IAMUtil.getCurrentUser();
					mobileSignupOrBlockUnconfirmed=true;
				}
				else
				{
					user=IAMUtil.getCurrentUser();
				}
				String verificationCode=request.getParameter("otpcode");
				String mobileNo = request.getParameter("mobile");
				boolean isVerified=false;
				UserEmail ue = user.getMobileScreenName();
				String mobileScreen = ue !=  null ? ue.getEmailId() : "";
				// Verification is attempted only with a non-empty code; the number comes from the
				// "mobile" parameter or, when that is missing, from the mobile screen name.
				if (user != null && Util.isValid(verificationCode))
				{
					isVerified = CSPersistenceAPIImpl.verifyUserMobile(user,verificationCode, Util.isValid(mobileNo) ? mobileNo : new UserPhone(mobileScreen).getPhoneNumber(), false);
				}
				if (isVerified)
				{
					String serviceUrl=request.getParameter("serviceurl");
					String serviceName=request.getParameter("servicename");
					try {	
						// The steps after a successful check are each wrapped so that their
						// failures are only logged and do not undo the verification.
						Util.changeCountrySignupCount(request, false);
						if(mobileSignupOrBlockUnconfirmed) {
							// Sets only the status on the existing screen name to 1, marking it
							// confirmed.
							RestProtoUtil.PUT(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZUID(), mobileScreen), AccountsProto.Account.User.MobileScreenName.newBuilder().setUserMobileStatus(1).build());
							
							Util.clearCurrentUserCache(user);
							Service service=Util.SERVICEAPI.getService(serviceName);
							try {
								String userAgent = com.zoho.accounts.internal.util.Util.getUserAgent(Util.getUserAgentForSignin(request), 249);
								AuditResourceProto.AccountAuditTemplate.Builder aa = AuditResourceProto.AccountAuditTemplate.newBuilder();
								aa.setZaid(user.getZaid()).setZuid(user.getZuid()).setCreatedTime(System.currentTimeMillis()).setOperationId(AccountsConstants.AuditOperation.MOB_SIGNUP_SUC.operationId()).setIpAddress(request.getRemoteAddr())
										.setReferrer(serviceUrl).setAppId(service != null ? service.getServiceId():-1).setUserAgent(userAgent).setTokenDigest("-1");
								
								// Audit failures are logged and do not affect the response.
								AuditProxy.getAuditAPI().doAccountSignUpAudit(aa.build(), AccountsConstants.AuditOperation.MOB_SIGNUP_SUC, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), -1L); 
							}
							catch (Exception e) {
								LOGGER.log(Level.WARNING, "Exception in Auditing", e);
							}
						}
					} 
					catch(Exception ex) {
						LOGGER.log(Level.WARNING, "@@@@Exception while updating screenname. User registered "+TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()-user.getRegisteredTime())+"minutes ago.", ex);
					}
					try {	
						// A user with a mail-domain id gets that address marked verified if its
						// record exists and is still unverified.
						String zohoId = user.getZohoID();
						if(zohoId != null) {
							String zohoEmail = user.getZohoID()+"@"+IAMProxy.getMailDomain();
							AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(Accounts.getUserEmailURI(user.getZaid(), user.getZUID(), zohoEmail));
							if(email != null && !email.getIsVerified()) {
								RestProtoUtil.PUT(Accounts.getUserEmailURI(user.getZaid(), user.getZUID(), zohoEmail), AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
							}
						}
					} 
					catch(Exception ex) {
						LOGGER.log(Level.WARNING, "@@@@Exception while updating screenname. User registered "+TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()-user.getRegisteredTime())+"minutes ago.", ex);
					}
					// A plain session user just gets success; the signup flows continue with the
					// token and sign-in handling.
					if(!mobileSignupOrBlockUnconfirmed) {
						Util.setSuccessResponse(response, null, null);
					} else {
						JSONObject jobj = Util.getTempAuthTokenDataFromThreadLocal();
						// When temporary token data is present, the sign-in mode is recorded as a
						// password signup and the temporary token is cleared.
						if(Util.isValid(jobj)) {
							SigninUtil.setModeofSigninAttribute(SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.SIGNUP.getValue(), AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode()));
							Util.clearTempToken(request, response, AccountsConstants.TokenType.ms);
						}
						if(ticket != null) {
							// The base ends in "?" and each optional parameter starts with "&",
							// e.g. "...confirmedUserSuccessPage.jsp?&servicename=x"; only
							// serviceurl is encoded.
							String redirectUrl = Util.getIAMURL() + "/ui/unauth/confirmedUserSuccessPage.jsp?";
							redirectUrl = Util.isValid(serviceName) ? redirectUrl + "&servicename=" +serviceName : redirectUrl;
							redirectUrl = Util.isValid(serviceUrl) ? redirectUrl + "&serviceurl=" +Util.encode(serviceUrl) : redirectUrl;
							Util.setSuccessResponse(response, redirectUrl, null);
						
						}else {
							// This code writes no response of its own when the returned JSON has
							// no redirect_uri.
							JSONObject json = SigninUtil.handleSessionGeneration(user, new SignInParams(request), request, new IAMResponse(response));
							if(json!=null && json.has("redirect_uri")) {
								Util.setSuccessResponse(response, json.getString("redirect_uri"), null);
							}
						}
					}
				}
				else
				{
					Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.PHONE.INVALID.VERIFY.CODE"));
				}
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "@@@@Exception while manipulating json during mobile signup" , e);
				Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.ERROR.CODE.Z101"));
			}
		}
		else if(uri.equals(cPath+"/u/profileconfigureMobile"))
		{
			String mobileNo=request.getParameter("mobile");
			String password = request.getParameter("passwd");
			String countryCode = request.getParameter("countrycode");
			boolean prev = false;
			// The number is checked before the password so malformed input fails fast.
			if(!Util.isValidPhone(mobileNo))
			{
				Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.MOBILE.ENTER.INVALID.MOBILE"));
				return;
			}
			boolean status=CSPersistenceAPIImpl.verifyPassword(user,password);
			if(status) {
				try
				{
					AccountsProto.Account.User.UserMobile um = null;
					try {
						um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(),user.getZUID(), mobileNo));
						// Looks up any user owning the number, formatted with the stored country
						// code when the record is verified or the submitted one otherwise. A
						// different owner blocks the request.
						User muser = Util.USERAPI.getUser(UserPhone.formatToIAMMobile(SMSUtil.getISDCode((um != null && um.getIsVerified())?um.getCountryCode():countryCode)+"", mobileNo));
						if(muser != null && user.getZUID() != muser.getZUID()) {
							Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.PHONE.MOBILE.ALREADY.EXIST"));
							return;
						}
						// prev marks a number this user has already verified; only unverified or
						// new numbers go through format and global-count checks.
						if(um != null && um.getIsVerified()) {
							prev = true;
						} else {
							if(!PhoneUtil.isValidNumber(mobileNo, countryCode.toUpperCase())) {
								Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.MOBILE.ENTER.INVALID.MOBILE"));
								return;
							}
							// The global mapping count is checked for new numbers and for a
							// changed country code. Example: with MOBILE_MAP_COUNT_LIMIT "5" and a
							// count of 5, the request is refused.
							if(um == null || !um.getCountryCode().equals(countryCode)) {
								SystemResourceProto.MobileCount mc = SystemResource.getMobileCountURI(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode)+"", mobileNo)).GET();
								if(mc != null && mc.getCount() >= IAMUtil.getInt((String) AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue())) {
									Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.MOBILE.MAX.LINK.EXCEEDED",(String) AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue()));
									return;
								}
							}
						}
						if(!prev && um == null)
						{
							AccountsProto.Account.User.UserMobile[] unVerifiedNo = PhoneUtil.getUserUnVerifiedNumber(user);
							if(unVerifiedNo != null && unVerifiedNo.length >= IAMUtil.getInt(AccountsConfiguration.getConfiguration("phone.block.unverified.addphone.count", "3")))
							{
								Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.MOBILE.LIMIT.EXCEEDED"));
								return;
							}
						}
					}
					catch(Exception ex)
					{
						LOGGER.log(Level.WARNING, "ERROR WHILE parsing mobile number ::: "+mobileNo+" in profile configure Mobile page::::"+ex, ex);
						Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.MOBILE.ENTER.INVALID.MOBILE"));
						return;
					}
					if(!prev) {
						// A brand-new number is validated and stored as an unverified, non-primary
						// recovery-mode record with code "0", then read back so the code can be
						// sent to the stored record.
						if(um == null) {
							MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNo, AccountsInternalConst.MobileSMSUseCase.add_login_mobile, request, user);
							mnv.validateUserMobile();
							AccountsProto.Account.User.UserMobile.Builder mob =  AccountsProto.Account.User.UserMobile.newBuilder();
							mob.setCountryCode(countryCode).setMobile(mobileNo).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsPrimary(false).setIsVerified(false).setVerificationCode("0");
							Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), mobileNo).POST(mob.build());
							um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), mobileNo));
						}
						else if(!um.getCountryCode().equals(countryCode)) {
							AccountsProto.Account.User.UserMobile.Builder mob =  AccountsProto.Account.User.UserMobile.newBuilder();
							mob.setCountryCode(countryCode).setIsVerified(false);
							Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), mobileNo).PUT(mob.build());
						}
					} else if(System.currentTimeMillis() <= (IAMUtil.getInt((AccountsConfiguration.getConfiguration("exclude.mobile.verify.days", "30"))) * (24*60*60*1000L)) + um.getCreatedTime()) {
						// The screen-name resource is addressed by the "oumobile" parameter when
						// given, otherwise by the number's own IAM format; "finish" tells the
						// client no code is needed.
						RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZUID(), request.getParameter("oumobile") != null ? request.getParameter("oumobile") : ProtoToZliteUtil.toUserPhoneNumber(um).getIAMFormatMobile()), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(ProtoToZliteUtil.toUserPhoneNumber(um).getIAMFormatMobile()).setUserMobileStatus(1).build());
						Util.setSuccessResponse(response,null,"finish");
						return;
					}
					// Reached for new or changed unverified numbers, and for verified ones older
					// than the window; "vercode" tells the client to ask for the code.
					CSPersistenceAPIImpl.sendVerificationCode(request, user, um,AccountsInternalConst.MobileSMSUseCase.add_login_mobile);
					Util.setSuccessResponse(response,null,"vercode");
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.WARNING, "ERROR WHILE setting mobile number ::: "+mobileNo+" as login name::::"+ex,ex);
					if(ex instanceof IAMException && ((IAMException)ex).getErrorCodeObj()==IAMException.IAMErrorCode.AS101)
					{
						Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.ERROR.SPAM.MOBILE.RESTRICTED"));
						return;
					}
					Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.ERROR.CODE.Z101"));
				}
			} else {
				Util.setErrorResponse(response,Util.getI18NMsg(request,"IAM.ERROR.INVALID_PASSWORD"));
			}
		}
		else if(uri.equals(cPath+"/u/profileverifyMobile"))
		{
			String verificationCode=request.getParameter("otpcode");
			String mobileNo=request.getParameter("mobileno");
			boolean isVerified = false;
			if(Util.isValid(verificationCode) && Util.isValidPhone(mobileNo))
			{
				try {
					// The ms parameter defaults to true when missing, so the request attribute is
					// set unless the caller passes a false value.
					if(com.zoho.accounts.internal.util.Util.getBoolean(request.getParameter("ms") ,true))
					{
						request.setAttribute("ms", "true");
					}
					
					isVerified = CSPersistenceAPIImpl.verifyUserVerification(user,mobileNo,verificationCode,request);
					if(isVerified)
					{
						UserPhone up = CSPersistenceAPIImpl.getUserPhone(user.getZUID(), mobileNo);
						// After verification, a different previous screen-name number given in
						// "oumobile" loses both its screen-name entry and its mobile record.
						if(Util.isValid(request.getParameter("oumobile")) && !request.getParameter("oumobile").equals(up.getIAMFormatMobile())) {
							Accounts.getMobileScreenNameURI(user.getZaid(), user.getZUID(), request.getParameter("oumobile")).DELETE();
							Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), new UserPhone(request.getParameter("oumobile")).getPhoneNumber()).DELETE();
						}
						Util.setSuccessResponse(response,null,null);
						// The cache is cleared after success is written, so later requests see the
						// updated mobile data.
						Util.clearCurrentUserCache(user);
						return ;
					}
				}
				catch(Exception ex)
				{
					// Same "number already taken" codes as in updateMobile; every other exception
					// gets the generic message.
					if(ex instanceof IAMException && (IAMException.IAMErrorCode.U118.equals(((IAMException)ex).getErrorCodeObj())||ResourceException.ResourceErrorCode.Z102.getErrorCode().equals(((IAMException)ex).getErrorCodeObj().getErrorCode())||IAMException.IAMErrorCode.Z112.equals(((IAMException)ex).getErrorCodeObj())))
					{
						LOGGER.log(Level.WARNING, "@@@@Mobile No already exists.", ex);
						Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.ERROR.PHONENUMBER.MOBILE.ALREADY.EXISTS"));
						return;
					}
					else
					{
						LOGGER.log(Level.WARNING, "Exception while verifying mobile number in configure mobile page :::",ex);
						Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.ERROR.CODE.Z101"));
						return;
					}
				}
			}
			// Covers a wrong code and a missing code or malformed number.
			if (!isVerified)
			{
				Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.PHONE.INVALID.VERIFY.CODE"));
			}
		}
		else if(uri.equals(cPath+"/u/profileresendMobile"))
		{
			String mobileNo=request.getParameter("mobileno");
			if(Util.isValid(mobileNo))
			{
				try
				{
					AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()+"", mobileNo).GET();
					// A false result from sendVerificationCode and any exception both end in the
					// generic error below.
					if(CSPersistenceAPIImpl.sendVerificationCode(request, user, um,AccountsInternalConst.MobileSMSUseCase.add_login_mobile_resend))
					{
						Util.setSuccessResponse(response,null,Util.getI18NMsg(request,"IAM.RECOVERY.CODE.SENT"));
						return;
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while resend mobile number in configure mobile page :::",e);
				}
			}
			Util.setErrorResponse(response, Util.getI18NMsg(request,"IAM.ERROR.CODE.Z101"));
		}
	}
	
	/**
	 * Accepts the login from the first non-null of username, LOGIN_ID, EMAIL_ID and email, and the
	 * service from servicename or SERVICE_NAME. It replies in plain text with RESULT=TRUE, or
	 * RESULT=FALSE plus a CAUSE line. Checks run in order: read-only mode, missing input, unknown
	 * service, unknown user, then account creation. Example: an unknown service prints
	 * "RESULT=FALSE" and "CAUSE=NO_SUCH_SERVICE".
	 */
	public static void handleUserAccount(HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException
	{
		String username=request.getParameter("username");
		username=username==null?request.getParameter("LOGIN_ID"):username;
		username=username==null?request.getParameter("EMAIL_ID"):username;
		username=username==null?request.getParameter("email"):username;
		String servicename=request.getParameter("servicename");
		servicename=servicename==null?request.getParameter("SERVICE_NAME"):servicename;
		String cause= null;
		try
		{
			Service service=null;
			User user = null;
			if(Util.isReadOnlyMode())
			{
				cause="RESULT=FALSE\nCAUSE=WRITE_OPERATION_NOT_ALLOWED";
			}
			else if(servicename!=null && username!=null)
			{
				if((service=Util.SERVICEAPI.getService(servicename))==null) {
					cause="RESULT=FALSE\nCAUSE=NO_SUCH_SERVICE";
				}
				else if((user = Util.USERAPI.getUser(username))==null) {
					cause="RESULT=FALSE\nCAUSE=NO_SUCH_EMAIL";
				}
				else if(!Util.USERAPI.createAccount(user.getZaid(), user.getZUID(), service.getServiceId())) {
					cause="RESULT=FALSE\nCAUSE=ACCOUNT_CREATION_FAILED";
				}
				else {
					cause="RESULT=TRUE";	
				}			
			}
			else
			{
				cause="RESULT=FALSE\nCAUSE=INSUFFICIENT_INPUT";
			}
		}
		catch(IAMException ex)
		{
			// Any IAMException from the lookups or creation becomes the cause text.
			cause="RESULT=FALSE\nCAUSE="+ ex.getMessage();
		}
		LOGGER.log(Level.INFO,"The user account creation result is {0}",cause);
		response.setContentType("text/plain");
		response.getWriter().println(cause);
	}
	
	/**
	 * Drops the cached cross-origin pattern so the next info request reads the configuration
	 * again.
	 */
	public static void clearCache() {
		crossOriginIsolatedUrlPattern=null;	
	}
}
