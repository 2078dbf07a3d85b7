/*
 * Runs the forgot-password and reset-password flow for one servlet. doPost hands every request to
 * doGet, which routes by exact URI: /password goes to DO, /password/reset goes to CHANGE, and
 * three inline branches handle choosing a recovery option, checking an OTP and resending one. DO
 * picks its handler by which request parameter is present. SEND finds the user, checks the captcha
 * or a cross-data-center token, and may relay the request to another data center. sendEmail either
 * mails reset links or, through isBackupEmailorMobile, returns a list of recovery emails and
 * mobiles to choose from. Later steps find the same user through a temp token of type fp that SEND
 * or TOREMOTEDC set.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * All handlers are static and take the request, the response and the servlet context as arguments,
 * so the only per-instance state is the context captured in init.
 */
public class Password extends HttpServlet {
    
    private static final long serialVersionUID = -6516888381038529061L;
    public static final Logger logger=Logger.getLogger(Password.class.getName());
    /**
     * Set once in init and passed into the static handlers, which use it to forward to the JSP
     * pages.
     */
    ServletContext context=null;
    
    @Override
    public void init(ServletConfig config) throws ServletException{
        super.init(config);
        context = config.getServletContext();
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
        // GET and POST are handled the same way. Only SEND looks at the HTTP method, for its
        // cross-data-center captcha bypass.
        doGet(req,res);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
        
        HttpServletRequest request=req;
        HttpServletResponse response=res;
        String uri= request.getRequestURI();
        String path= request.getContextPath();
        
        logger.log(Level.FINE,"Password URI {0}",uri);
        // Matching is exact on the context path plus a suffix. A URI that matches none of the five
        // routes falls through and writes nothing.
        if(uri.equals(path+"/password")){
            DO(request,response,context);
        }
        else if(uri.equals(path+"/password/reset")){
            CHANGE(request,response,context);
        } else if (uri.equals(path+"/password/selectpref")) {
            // A missing prefOption makes the equals calls below throw, and the catch at the end of
            // this branch turns that into the generic Z101 error.
            String prefOption=request.getParameter("prefOption");
                try {
                	User user = IAMUtil.getCurrentUser(); //TempToken Cookie present by DO method
                	String portalid=request.getParameter("portal_id");
                            String portalName=request.getParameter("portal_name");
                            String portalDomain=request.getParameter("portal_domain");
                            // When portal_id is given it must equal the user's zaid, so one
                            // portal's form cannot start recovery for a user of another.
                            if (Util.isValid(portalid) && !portalid.equalsIgnoreCase(user.getZaid())) {
                                    Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.UNAUTHORIZED.REQUEST"));
                                    return;
                            }
                            if (prefOption.equals("otp")) {
                                    String phoneNumber = request.getParameter("mobile");
                                    // The submitted number must match one of the user's recovery
                                    // numbers exactly as a string. A null number or no recovery
                                    // numbers leaves isRecoveryNumber false, and PH107 is thrown
                                    // and answered with the generic error.
                                    AccountsProto.Account.User.UserMobile[] recoveryNumbers = PhoneUtil.getUserRecoveryNumbers(user);
                                    boolean isRecoveryNumber = false;
                                    if (phoneNumber != null && recoveryNumbers != null) {
                                            for (AccountsProto.Account.User.UserMobile recoveryNumber : recoveryNumbers) {
                                                    if (phoneNumber.equals(recoveryNumber.getMobile())) {
                                                            isRecoveryNumber = true;
                                                            break;
                                                    }
                                            }
                                    }
                                    if (!isRecoveryNumber) {
                                            throw new IAMException(IAMException.IAMErrorCode.PH107);
                                    }
                                    // sendVerificationCode returns the verification code id, and
                                    // updateTempTokenForUser stores it with the mobile and
                                    // language on the temp token. verifyotp and resendcode later
                                    // read that id back to find the code.
                                    updateTempTokenForUser(user, phoneNumber, SMS.sendVerificationCode(String.valueOf(user.getZUID()), phoneNumber, SMS.SMSType.verification_sms, null, SMSUtil.getMobileVerificationMessage(user.getZUID(), user.getLanguage(), null), null, AccountsInternalConst.MobileSMSUseCase.fp, user), req, res);
                                    // At most one portal parameter is appended, in the order
                                    // portal_id, portal_domain, portal_name. For example,
                                    // portal_id=5 together with portal_name=x yields
                                    // "?portal_id=5".
                                    String verifyMobileUrl = Util.getIAMURL()+"/ui/unauth/verifyMobile.jsp";
                                    if (Util.isValid(portalid)) {
                                            verifyMobileUrl += "?portal_id=" + Util.encode(portalid);
                                    }
                                    else if (Util.isValid(portalDomain)) {
                                            verifyMobileUrl += "?portal_domain=" + Util.encode(portalDomain);
                                    }
                                    else if (Util.isValid(portalName)) {
                                        verifyMobileUrl += "?portal_name=" + Util.encode(portalName);
                                    }
                                    // serviceurl is URL-encoded before it is appended, while
                                    // servicename is appended as received.
                                    verifyMobileUrl = (Util.isValid(request.getParameter("serviceurl"))) ? IAMUtil.appendParam(verifyMobileUrl, "serviceurl", Util.encode(request.getParameter("serviceurl"))) : verifyMobileUrl;
                                    verifyMobileUrl = (Util.isValid(request.getParameter("servicename"))) ? IAMUtil.appendParam(verifyMobileUrl, "servicename", request.getParameter("servicename")) : verifyMobileUrl;
                                    Util.setSuccessResponse(response, verifyMobileUrl, null);
                            } 
                            else if (prefOption.equals("email")) {
                                    String emailid=request.getParameter("email");
                                    // The chosen email must resolve to the same ZUID as the
                                    // temp-token user, so a user can only pick one of their own
                                    // addresses.
                                    if(Util.USERAPI.getUser(emailid).getZUID() != user.getZUID()) {
                                            throw new IAMException(IAMException.IAMErrorCode.PH107);
                                    }
                                    // prefOption is present on this request, so
                                    // isBackupEmailorMobile returns false at once and sendEmail
                                    // cannot return "selectpref" here. It either sends mail or
                                    // returns a message.
                                    String msg = sendEmail(request, response, emailid, user,"", AccountsConstants.AccountType.PERSONAL.name());
                                    // The email path finishes the recovery, so the fp temp token
                                    // is removed before the answer is written.
                                    Util.clearTempToken(request, response, AccountsConstants.TokenType.fp);
                                    if(msg != null ){
                                        response.setHeader("Content-Type", "text/plain");
                                        response.getWriter().print(msg);
                                    } else{
                                        Util.setSuccessResponse(response, null, Util.getI18NMsg(request, "IAM.FORGOTPASS.SUCCESS.TXT",formatEmail(emailid)));
                                    }
                            }
                } catch (Exception e) {
	                Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.ERROR.CODE.Z101"));  //NO I18N
	                logger.log(Level.WARNING, "Exception occurred while sending OTP code for password reset" + e); //NO I18N
                }
        }
        else if(uri.equals(path+"/password/verifyotp")) {
            // A request without otpcode returns with an empty response.
            String otpcode = request.getParameter("otpcode");
            try{
            	if(otpcode == null) {
            		return;
            	}
            	// The thread-local data is the JSON that updateTempTokenForUser saved, so vcid
            	// exists only after the otp option was chosen.
            	JSONObject jsonResponse = Util.getTempAuthTokenDataFromThreadLocal();
            	String vcid = jsonResponse.getString("vcid");
            	AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
            	AccountsProto.Account.User.UserVerificationCode uv = Util.getValidUserVerificationCode(at.getParent().getZaid(), at.getParent().getZuid(), vcid);
            	// The code must still be valid for this account and user, and must equal the
            	// submitted text exactly.
            	if(uv != null && uv.getVerificationCode().equals(otpcode)) {
            		User user = Util.USERAPI.getUser(IAMUtil.getLong(at.getParent().getZuid()));
            		// The stored code is replaced with a fixed value, so the code just accepted no
            		// longer matches on a second try.
            		AccountsProto.Account.User.UserVerificationCode verificationCode = AccountsProto.Account.User.UserVerificationCode.newBuilder().setVerificationCode("0").build();  //NO I18N
            		RestProtoUtil.PUT(Accounts.getUserVerificationCodeURI(user.getZaid(), Long.valueOf(user.getZUID()), vcid), verificationCode);
            		String serviceurl = Announcement.getReturnUrl(request, user, new com.zoho.accounts.internal.signin.SignInParams(request));
                    // The reset link is tied to the mobile number held in the verification record,
                    // not to any request parameter. The temp token is cleared only after the link
                    // is written.
                    String url = Util.getResetPassordLink(user, Util.getPasswordDigestExpiryHours(), serviceurl, uv.getMobileNo(), request);
            		Util.setSuccessResponse(response, url, null);
            		Util.clearTempToken(request, response, AccountsConstants.TokenType.fp);  //NO I18N
            		return;
            	} else {
            		Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.PHONE.INVALID.VERIFY.CODE"));
            		return;
            	}
            } catch (Exception e) {
	            Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.ERROR.CODE.Z101"));  //NO I18N
	            logger.log(Level.WARNING, "Exception occurred while verifying OTP code for password reset" + e); //NO I18N
            }
        }
        else if(uri.equals(path+"/password/resendcode")) {
            // Resending reuses the same vcid, so the new SMS belongs to the existing verification
            // record. The language comes from the temp-token JSON.
            try{
            	JSONObject jsonResponse = Util.getTempAuthTokenDataFromThreadLocal();
            	AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
    			// Without a temp auth token there is no user to send to, so the generic error is
    			// returned.
    			if(at != null) {
    				String vcid = jsonResponse.getString("vcid");
    				AccountsProto.Account.User.UserVerificationCode uv = Util.getValidUserVerificationCode(at.getParent().getZaid(), at.getParent().getZuid(), vcid);
    				SMS.sendVerificationCode(String.valueOf(at.getParent().getZuid()), uv.getMobileNo(), SMS.SMSType.verification_sms, vcid, SMSUtil.getMobileVerificationMessage(IAMUtil.getLong(at.getParent().getZuid()), jsonResponse.optString("lang"), null), null, AccountsInternalConst.MobileSMSUseCase.fp_resend, null); //NO I18N
                    Util.setSuccessResponse(response, null, Util.getI18NMsg(request, "IAM.RECOVERY.CODE.SENT"));
                    return;
    			}else{
    				logger.log(Level.WARNING, "user is null. Response: "+jsonResponse.toString());   //NO I18N
                    Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.ERROR.CODE.Z101"));    //NO I18N
                    return;
    			}
            } catch (Exception e) {
	            Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.ERROR.CODE.Z101"));  //NO I18N
	            logger.log(Level.WARNING, "@@@@FEDERATED SIGNIN: Exception in Authenticating user", e);
            }
        }

    }
    
    /**
     * Checks run in a fixed order: crossdcDigest, then DIGEST, then email, then resetoptiondigest
     * or count together with ispasswordOption, and otherwise the blank forgot page. For example, a
     * request carrying both DIGEST and email goes to CONFIRM.
     */
    public static void DO(HttpServletRequest request,HttpServletResponse response, ServletContext context) throws ServletException, IOException{
        
        String digest=request.getParameter("DIGEST");
        String emailid = request.getParameter("email");
        String resetoptiondigest=request.getParameter("resetoptiondigest");
        String userEmailcount=request.getParameter("count");
        
        String ispasswordOption = request.getParameter("ispasswordOption");
        String crossdcDigest = request.getParameter("crossdcDigest");
        if(Util.isValid(crossdcDigest)){
            TOREMOTEDC(request, response, context);
        } else if(Util.isValid(digest)){
            CONFIRM(request, response, context);
        }
        else if(Util.isValid(emailid)){
            SEND(request, response, context);
        }
        else if((Util.isValid(resetoptiondigest) || Util.isValid(userEmailcount)) && Util.isValid(ispasswordOption)){
            PASSWORDOPTIONS(request,response);
        }
        else{
            context.getRequestDispatcher("/ui/unauth/forgot.jsp").forward(request,response);
        }
    }
    
    
    /**
     * Checks a reset-password digest from a mailed link and, if it holds, shows the page where a
     * new password is entered.
     */
    public static void CONFIRM(HttpServletRequest request,HttpServletResponse response, ServletContext context) throws ServletException, IOException{
        
        String digest=request.getParameter("DIGEST");
        // DO only calls this when DIGEST is non-empty. A DIGEST of exactly 32 characters is
        // rejected before any lookup.
        if(digest.length() == 32){
            request.setAttribute("msg", Util.getI18NMsg(request, "IAM.ERROR.INVALID_PASSWORD_RESET"));
            context.getRequestDispatcher("/ui/unauth/forgot.jsp").forward(request,response);
            return;
        }
        String failure=null;
        
        String serviceurl=null;
        User user=null;
        
        
        try{
        	// Only digests of type RESET_PASSWORD are accepted here.
        	AccountsProto.Account.Digest accDigest = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.RESET_PASSWORD.dbValue()));
        	if(accDigest != null){
        		try{
    	            serviceurl=accDigest.getServiceUrl();
                    // The digest must name a user and must not have expired. Otherwise failure
                    // holds the invalid-reset key.
                    if(Util.isValid(accDigest.getZid())){
                            if(accDigest.getExpiryTime() > System.currentTimeMillis())
                            {
                                    long zuid = Long.parseLong(accDigest.getZid());
                                    
                                    user=Util.USERAPI.getUser(zuid);
                                    String digestEmail = accDigest.getEmailId();
                                    // A digest sent to an email needs that email to still belong
                                    // to the user. One sent to a phone needs the number to be one
                                    // of the user's mobiles or equal to the primary email.
                                    if(IAMUtil.isValidEmailId(digestEmail) && user.getEmail(digestEmail) == null) {
                                            failure = "IAM.ERROR.INVALID_PASSWORD_RESET"; //The email the digest was sent to is no longer associated with the user
                                     } else if(Util.isValidPhone(digestEmail)){
                                            AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), Long.valueOf(user.getZUID()), digestEmail).GET();
        					if(um == null && !user.getPrimaryEmail().equals(digestEmail)){
        						failure = "IAM.ERROR.INVALID_PASSWORD_RESET";
        					}
                                     }
                            }
                            else
                            {
                            	failure = "IAM.ERROR.INVALID_PASSWORD_RESET";
                            }
                    }
                    else{
                        failure = "IAM.ERROR.INVALID_PASSWORD_RESET";
                        logger.log(Level.WARNING, "Invalid Enteries found in Password reset");
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, null, ex);
                }
        	}
            // On success the security question, if any, and the user go to password.jsp. The
            // digest is passed on as uid, which is the parameter CHANGE reads.
            if(user != null && failure == null){
                AccountsProto.Account.User.SecurityQA qa = Accounts.getSecurityQAURI(user.getZaid(), user.getZUID()).GET();
                if(qa != null){
                    request.setAttribute("passInfo",qa.getQuestion());  
                }
                request.setAttribute("USER",user);
                if(Util.isValid(serviceurl.trim())) {
                    request.setAttribute("serviceurl", serviceurl);
                }
                context.getRequestDispatcher("/ui/unauth/password.jsp?uid="+digest).forward(request,response);
                return;
            }
        }catch(Exception sqe){
            logger.log(Level.WARNING ,"Exception occured while processing password DIGEST :: "+digest,sqe);
            failure="IAM.ERROR.REMOTE_SERVER_ERROR";
        }
        try{
            // The failure key is turned into a localized message. If that throws, the raw key
            // remains in failure.
            failure= Util.getI18NMsg(request, failure);
        }
        catch (Exception e){
            logger.log(Level.INFO, "@@@Password : Exception occured while getting I18N message", e );
        }
        request.setAttribute("msg",failure);
        context.getRequestDispatcher("/ui/unauth/forgot.jsp").forward(request,response);
        
    }
    
    /**
     * Handles the submitted new password. It writes a plain-text token or message to the response:
     * "invalid_answer", "loginName_same", "success", or a localized error.
     */
    public static void CHANGE(HttpServletRequest request,HttpServletResponse response, ServletContext context) throws ServletException, IOException{
        
        String password=request.getParameter("pwd");
        String digestEmailid = "";

        // Boolean.valueOf gives true only for "true" in any letter case, so a missing flag keeps
        // those sessions.
        boolean removedevicesessions=Boolean.valueOf(request.getParameter("removedevicesessions"));
        boolean removewebsessions=Boolean.valueOf(request.getParameter("removewebsessions"));
        if(password != null)
        {
            password=password.trim();
        }
        String answer=request.getParameter("ans");
        if(answer != null){
            answer=answer.trim();
        }
        // uid carries the digest that CONFIRM placed in the password.jsp URL.
        String digest=request.getParameter("uid");
        if(!Util.isValid(digest))
        {
            request.setAttribute("msg", Util.getI18NMsg(request, "IAM.ERROR.INVALID_PASSWORD_RESET"));
            context.getRequestDispatcher("/ui/unauth/forgot.jsp").forward(request,response);
            return;
        }
        
        
        User user=null;
        try
        {
        	// The digest is checked again here because this request is separate from the one
        	// CONFIRM handled.
        	AccountsProto.Account.Digest accDigest = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.RESET_PASSWORD.dbValue()));
        	if(accDigest != null){
        		try{
                    // Kept for the email-confirmation step after a successful reset.
                    digestEmailid = accDigest.getEmailId();
                    if(Util.isValid(accDigest.getZid())){
                            if(accDigest.getExpiryTime() > System.currentTimeMillis())
                            {
                                    Long zuid = Long.parseLong(accDigest.getZid());
                                    user=Util.USERAPI.getUser(zuid.longValue());
                                    
                                    String digestEmail = accDigest.getEmailId();
                                    // The stored value passes if it is still one of the user's
                                    // emails or one of the user's mobiles. Otherwise user is set
                                    // back to null and the reset is refused.
                                    if(Util.isValid(digestEmail) && user.getEmail(digestEmail) == null && Accounts.getUserMobileURI(user.getZaid(), Long.valueOf(user.getZUID()), digestEmail).GET() == null) {
                                            user=null;                               //The email or mobile the digest was sent to is no longer associated with the user
                                            logger.log(Level.INFO, "Reset Password - Trying to reset password with the DIGEST which is sent to user disassociated email address. ZUID is {0}, disassociated email is {1}", new Object[]{zuid, digestEmail});
                                    }
                            }
                            else
                            {
                            	logger.log(Level.INFO, "Failed - Expired digest given to reset password");
                            	// An expired digest is deleted so it cannot be looked up again. A
                            	// failed delete is only logged.
                            	try{
                            		Accounts.getDigestURI("system", accDigest.getDigest()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.RESET_PASSWORD)).build().DELETE(); //Delete digest
                    	        }catch (Exception e){
                                    logger.log(Level.INFO,"Exception in Deleting Invitation", e);
                            	}
                            }
                    }
                    else{
                        logger.log(Level.WARNING, "Invalid Enteries found in Password reset");
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, null, ex);
                }
        	}
            // user stays null for a missing, expired or mismatched digest and for a lookup error,
            // and all of these give the same invalid-reset message.
            if(user == null)
            {
                response.getWriter().println(Util.getI18NMsg(request, "IAM.ERROR.INVALID_PASSWORD_RESET"));
            }
            else{
                if(!Util.isValid(password))
                {
                    response.getWriter().println(Util.getI18NMsg(request, "IAM.ERROR.PASS.EMPTY"));
                }
                else{
                    logger.log(Level.FINE, "The user to be updated is {0}", user);
                    AccountsProto.Account.User.SecurityQA qa = Accounts.getSecurityQAURI(user.getZaid(), user.getZUID()).GET();
                    // The answer is checked only when a question is set. The comparison ignores
                    // case and uses the trimmed answer, and a missing ans parameter never matches.
                    if(( qa !=null && Util.isValid(qa.getQuestion()) && qa.getAnswer() != null && !qa.getAnswer().equalsIgnoreCase(answer)))
                    {
                        response.getWriter().println("invalid_answer");
                    }
                    else if(user.getZohoID() !=null && user.getZohoID().equals(password))
                    {
                        response.getWriter().println("loginName_same");
                    }
                    else{
                    	
                        // A false result is reported as an expired link. An IAMException from here
                        // goes to the catch below and is reported as a password-policy message.
                        boolean result = CSPersistenceAPIImpl.resetPassword(user.getZUID(), password);
                        
                        if(result)
                        {
                            // The digest is deleted only after a successful reset, so the link
                            // works once. A failed delete does not undo the reset.
                            try{
                            	Accounts.getDigestURI("system", accDigest.getDigest()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.RESET_PASSWORD)).build().DELETE(); //Delete digest
                            }
                            catch (Exception e){
                                logger.log(Level.INFO,"Exception in Deleting reset password digest", e);
                            }
                            // Web sessions and device sessions are closed in separate try blocks,
                            // so a failure in one still lets the other run and "success" be
                            // written.
                            try{
                                if(removewebsessions){
                                    Util.USERAPI.closeAllSessions(user.getZUID());
                                }
                            }
                            catch (Exception e)
                            {
                                logger.log(Level.WARNING, "Exception occurred while close old sessions for the ZUID "+user.getZUID(), e);
                            }
                            try{
                                if(removedevicesessions){
                                	Util.AUTHAPI.deleteAllISCTicket(user.getZUID(),false);
                                	OAuth2Util.removeAllApiSessions(user);
                                }
                            }
                            catch (Exception e)
                            {
                                logger.log(Level.WARNING, "Exception occurred while deleting existing authtokens for the ZUID "+user.getZUID(), e);
                            }
                            // Only when the user has exactly one email-type address, that address
                            // received this digest, and it is unconfirmed and primary, is its
                            // status changed through changeUserEmailStatus with 1.
                            List<UserEmail> email_ids = user.getEmails();
                            List<UserEmail> email_only = new ArrayList<UserEmail>();
                            for (UserEmail userEmail : email_ids) {
                                if (userEmail.isEmailId()) {
                                    email_only.add(userEmail);
                                }
                            }

                            if (email_only.size() == 1) {
                                String invitedEmail = email_only.get(0).getEmailId();
                                if (digestEmailid.equals(invitedEmail)) {
                                    boolean isConfirmedMail = user.getEmail(invitedEmail).isConfirmed();

                                    if (!isConfirmedMail) {
                                        try {

                                            if (user.getEmail(invitedEmail).isPrimary()) {
                                                boolean changeEmailStatus = CSPersistenceAPIImpl.changeUserEmailStatus(invitedEmail, 1);
                                                logger.log(Level.INFO, "email status Changed successfully ", Boolean.valueOf(changeEmailStatus));
                                            }
                                        } catch (Exception e) {
                                            logger.log(Level.WARNING, "Exception occured while change Email Status");
                                        }
                                    }
                                }
                            }
                            response.getWriter().println("success");
                            
                        }
                        else
                        {
                            response.getWriter().println(Util.getI18NMsg(request, "IAM.PASS.LINK.EXPIRED"));
                        }
                    }
                }
            }
        }catch (IAMException sqe) {
            // An IAMException is mapped to a password-policy message by its error code object.
            response.getWriter().println(Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
            logger.log(Level.WARNING, "Error while resetting the password ",sqe);
            logger.log(Level.WARNING, "Password update failed {0}",sqe.getMessage());
            logger.log(Level.WARNING, "For user {0}",user);
            logger.log(Level.WARNING, null, sqe);
        } catch (Exception e) {
            response.getWriter().println(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            logger.log(Level.WARNING, "Password update failed {0}",e.getMessage());
            logger.log(Level.WARNING, "For user {0}",user);
            logger.log(Level.WARNING, null, e);
        }
        
    }
    
    
    /**
     * Handles a forgot-password request for an email or login name: checks the captcha, finds the
     * user, and hands mail sending to sendEmail.
     */
    public static void SEND(HttpServletRequest request,HttpServletResponse response, ServletContext context) throws ServletException, IOException{
        
        String captcha=request.getParameter("captcha");
        // A request with no captcha parameter just shows the forgot page with an empty message.
        if(captcha == null){
            
            request.setAttribute("msg","");
            context.getRequestDispatcher("/ui/unauth/forgot.jsp").forward(request,response);
            return;
        }
        String emailid=request.getParameter("email");
        String cdigest=request.getParameter("cdigest");
        
        
        String dcCSRFDigest = request.getParameter("dcdigest");

        // DO only gets here with a non-empty email, so lowercasing is safe. The same lowercased
        // value is used for lookup and for the cross-data-center token.
        emailid=emailid.toLowerCase();
        
			// A wrong or missing captcha is allowed only for a POST whose dcdigest is accepted for
			// this email and the dsrc value, which is the token another instance adds at the relay
			// below. Such requests get cross-origin headers. Everything else gets "invalid_hip".
			if(!Util.isValid(captcha) || !Util.isValid(cdigest) || !com.zoho.accounts.actions.unauth.JCaptcha.verifyCaptcha(cdigest, captcha)) {
				if ("post".equalsIgnoreCase(request.getMethod()) && dcCSRFDigest != null
						&& com.zoho.accounts.internal.util.Util.validateDCCsrfCookie(emailid, dcCSRFDigest, request.getParameter("dsrc"))) {
					CrossDomainUtil.setAccessControlHeaders(request, response);
				} else {
					response.getWriter().println("invalid_hip");
					return;
				}
			}
        
        long ZUID = -1;
        User user=null;
        String accountType = AccountsConstants.AccountType.PERSONAL.name();
        String msg = "success";
        
        try{
            user=Util.USERAPI.getUser(emailid);
            String orgemail=null;
            if(user != null)
            {
            	//If the user is a SAML user, alert him
            	AccountsProto.Account.AuthDomain.Saml saml = Util.getSamlAuthDomainForUser(user);
				// Users of a SAML-enabled auth domain are told to contact their org, with the org
				// contact's primary email when the org has one.
				if (saml != null && saml.getIsSamlEnabled()) {
					Org org = Util.ORGAPI.getOrg(user.getZOID());
                    Long orgContact = org.getOrgContact();
                    // An org contact of -1 is treated as no contact, so the message without an
                    // email is used.
                    if(orgContact.longValue() != -1L) {
                        UserEmail userPrimaryEmail = Util.USERAPI.getPrimaryEmail(orgContact);
                        orgemail = (userPrimaryEmail != null) ? userPrimaryEmail.getEmailId() : orgemail;
                        
                        response.getWriter().println("saml_user:" + Util.getI18NMsg(request, "IAM.SAML.FORGET.PASSWORD.ERRORMSG", orgemail)); //NO I18N
                    }
                    else {
                    	response.getWriter().println("saml_user:" + Util.getI18NMsg(request, "IAM.SAML.FORGET.PASSWORD.ERROR")); //NO I18N
                    }
					return;
				}
				// The fp temp token set here is what the selectpref, verifyotp and resendcode
				// branches read later.
				Util.setTempTokenCookie(request, response, null, AccountsConstants.TokenType.fp, user, -1L);
            }
        }catch(Exception sqe){
            logger.log(Level.WARNING, "Exception occured while getting the user "+ZUID,sqe);
        }
        
        Boolean isPhoneNumberSignupEnabled = AccountsConfiguration.SIGNUP_PHONENUMBER_REQUIRED.toBooleanValue();
        // A user not found locally may live in another data center. The original parameters are
        // posted to that location's /password with dcdigest, dsrc and crossdc=true added, 2000 is
        // passed as the connect-and-post time argument, and the remote reply is written back
        // unchanged.
        if(user == null)
        {
        	SystemResourceProto.DCLocation location = GeoDCHandler.getUserLocation(emailid);
        	if(location != null){
        		HashMap<String, String> headersMap = new HashMap<String, String>();
        		headersMap.put("Origin",DCLUtil.getPresentLocation().getServerUrl());
        		headersMap.put("Referer",DCLUtil.getPresentLocation().getServerUrl());
        		
        		String dcMsg = CSUtil.connectAndPost(location.getServerUrl().concat("/password"), 2000, IAMUtil.getParameterString(request).concat("&dcdigest="+com.zoho.accounts.internal.util.Util.generateDCCsrfCookie(emailid)).concat("&dsrc="+DCLUtil.getLocation()).concat("&crossdc=true"), null, headersMap, false);
        		
            	DCLUtil.setDCLCookies(response, location);
        		response.getWriter().println(dcMsg);
        	}else{
        		logger.log(Level.FINE, "Wrong emailid for password reset {0}",emailid);
        		// The reply text depends on whether phone-number signup is enabled in the
        		// configuration.
        		if(isPhoneNumberSignupEnabled){
					response.getWriter().println("no_such_email_or_mobile");
				}
				else{
					response.getWriter().println("no_such_email");
				}
        	}
            return;
        }
        
        String portalid=request.getParameter("portal_id");
        String portalDomain=request.getParameter("portal_domain");
        
        OrgDomain od = null;
        
        // If the org domain lookup fails, od stays null and the check below then treats the
        // request as not authorized.
        if(Util.isValid(portalDomain)){
            try {
                od  = Util.ORGAPI.getOrgDomain(portalDomain);
            } catch (IAMException iex) {
                logger.log(Level.WARNING, "Exception occured while getting org domain object "+portalDomain, iex);
            }
        }
        
        // portal_id must equal the user's zaid, and portal_domain must belong to the user's org.
        if((Util.isValid(portalid) && !portalid.equalsIgnoreCase(user.getZaid()))||(Util.isValid(portalDomain) && (od == null || od.getZOID() != user.getZOID()))){
            response.getWriter().println("not_authorized_access");
            return;
        }
        
        if(!user.isActive()){           //In active user
            logger.log(Level.FINE,"in active user{0}",emailid);
            response.getWriter().println("inactive_user");
            return;
        }
        // An unconfirmed user is stopped only when a mobile screen name is set. Other unconfirmed
        // users continue.
        if (!user.isConfirmed()) {
              if (user.getMobileScreenName() !=null) {
                logger.log(Level.FINE," Unverified Mobile number for password reset {0}",emailid);
                response.getWriter().println("unconfirmed_primary_number"); //No I18N
                return;
                } 
        }        
        
        accountType = AccountsConstants.AccountType.ORG.name();
        Org org = null;
        try {
			org = user.isOrgUser() ? Util.ORGAPI.getOrg(user.getZOID()) : null;
			// For an org that uses SAML, and a user not excluded from it, "success" is printed and
			// no mail is sent.
			if(org != null && org.isUsingSAMLAuthentication() && !Util.isSAMLExcludedUser(user, "saml")) //No I18N
			{
				logger.log(Level.FINE,"Password reset request for SAML account. emailId is {0}, SAML is {1}",new Object[] { emailid,org.getChangePasswordURL() });
				response.getWriter().print("success");
				return;
			}
		} catch (IAMException ex) {
            logger.log(Level.SEVERE,null,ex);
		}
        
        // If sendEmail throws an IAMException, msg keeps its "success" value.
        try{
            msg = sendEmail(request, response, emailid, user,msg, accountType);
            }catch (IAMException e) {
            logger.log(Level.SEVERE,"Exception ocurred while sending mail for password reset",e);
            }
        
       // "selectpref" means isBackupEmailorMobile has already written the JSON response, so
       // nothing more is written and the captcha is kept.
       if ("selectpref".equals(msg)) { //No i18n
       return;
       }
           
        response.setHeader("Content-Type", "text/plain");
        response.getWriter().println(msg);
        // The captcha is deleted after the reply, so the same captcha cannot pass a second
        // request.
        com.zoho.accounts.actions.unauth.JCaptcha.deleteCaptcha(cdigest);
        return;
    }
    
    public static String formatEmail(String emailId) {
		try {
			if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailId)) {
				return emailId;
			}

			int index = emailId.indexOf('@');
			return emailId.substring(0, 2) + (index - 1 >= 2 ? emailId.substring(2, index - 1).replaceAll("[\\p{L}\\p{M}\\p{N}.]", "*") : "") + emailId.substring(index > 2 ? index - 1 : index + 2, index + 2) + emailId.substring(index + 2).replaceAll("[\\p{L}\\p{M}\\p{N}.]", "*");

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while formatting email", emailId);
		}

		return emailId;
	}
    
    /**
     * Returns false, so the caller goes on to send mail, when prefOption is set or the user has no
     * recovery email or mobile. Otherwise it writes the recovery choices, or a cross-data-center
     * link, to the response and returns true. It also returns true after writing an error.
     */
    public static boolean isBackupEmailorMobile(HttpServletRequest request, HttpServletResponse response, User user,
            String emailid) {
        if (null != request.getParameter("prefOption")) {
            return false;
        }
        try {
            response.setContentType("application/json"); //No I18N
            String crossdc = request.getParameter("crossdc");
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            AccountsProto.Account.User.UserMobile[] userMobiles = PhoneUtil.getUserRecoveryNumbers(user);
            ArrayList<String> recoveryMobiles = new ArrayList<String>();
            if(userMobiles != null) {
                for(AccountsProto.Account.User.UserMobile mobile : userMobiles) {
                    recoveryMobiles.add(mobile.getMobile());
                }
            }
            // The email list is whatever getBlockedDomainReoveryOptions returns. Each entry
            // carries the masked address and a CryptoUtil-encrypted copy of the full address.
            List<String> confirmeduserEmails = getBlockedDomainReoveryOptions(user);
            if (confirmeduserEmails != null && confirmeduserEmails.size() > 0) {
                for (String ue : confirmeduserEmails) {
                    String formattedEmail = formatEmail(ue);
                    if(Util.isValid(formattedEmail)){
                        jsonArray.put(new JSONObject().put("email", formattedEmail).put("encryptedval",
                                CryptoUtil.encrypt("tfasecret", ue))); //No I18N
                    }
                }
            }
            boolean noRecovery = true;
            json.put("listofemails", jsonArray); //No I18N
            if (jsonArray.length() != 0) {
                noRecovery = false;
            }

            jsonArray = new JSONArray();
            for (String mobile : recoveryMobiles) {
                // Every digit except the last two is masked. For example, "9876543210" becomes
                // "********10".
                jsonArray.put(new JSONObject()
                        .put("mobile", mobile.substring(0, mobile.length() - 2).replaceAll("[0-9]", "*") + mobile.substring(mobile.length() - 2))
                        .put("encryptedval", CryptoUtil.encrypt("tfasecret", mobile)));//No I18N
            }
            json.put("listofmobiles", jsonArray); //No I18N
            if (jsonArray.length() != 0) {
                noRecovery = false;
            }
            if (noRecovery) {
                return false;
            }
            json.put("status", "select_prefoption"); //No I18N
            // The crossdc parameter is present when another data center relayed this request. The
            // choices are then saved in a digest on this instance, and only a link to it is
            // returned.
            if (crossdc != null) {
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, so the digest expires one day after it is
                // created.
                long resetPeriodinMilliseconds = System.currentTimeMillis() + 24 * 60 * 60 * 1000; //24 hours;
                String serviceurl = request.getParameter("serviceurl") != null ? request.getParameter("serviceurl") : Util.getIAMURL();
                String servicename = request.getParameter("servicename") != null ? request.getParameter("servicename") : Util.getIAMServiceName();
                AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest
                        .newBuilder().setZid(user.getZaid())
                        .setServiceUrl(serviceurl).setExpiryTime(resetPeriodinMilliseconds).setZidType("account")
                        .setEmailId(emailid).setAppName(servicename).setArgsData(json.toString())
                        .setDigestType(AccountsConstants.DigestType.PASSWORDRESET_OPTION.dbValue());

                // The options JSON is stored as the digest's args data with type
                // PASSWORDRESET_OPTION, which is what TOREMOTEDC loads.
                Accounts.DigestURI digestURI = Accounts.getDigestURI("system").POST(digestBuilder.build());
                String digest = digestURI.getResourceInstance(); // No I18N
                

                // The resource instance returned by the POST is decrypted with CryptoUtil before
                // it goes into the URL as crossdcDigest.
                digest = CryptoUtil.decrypt("iamsecret", digest);
                JSONObject urlJson = new JSONObject();
                urlJson.put("crossdc", crossdc); // State that the URL is cross dc operation
                // The relaying instance receives this JSON as text and passes it through to the
                // browser unchanged.
                urlJson.put("load_password_url", DCLUtil.getPresentLocation().getServerUrl() + "/password?crossdcDigest=" + digest+ "&email=" + Util.encode(request.getParameter("email")));
                response.getWriter().print(urlJson);
                return true;
            }
            response.getWriter().print(json);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception ocurred while sending OTP to the mobile : " + emailid, e);
            Util.setErrorResponse(response, Util.getI18NMsg(request, "IAM.ERROR.GENERAL")); //NO I18N 
        }
        
        return true;
    }
    
    /**
     * Chooses how the reset proceeds based on the requested email's domain. It returns
     * "selectpref" when recovery choices were written, a localized error when mail sending failed,
     * and otherwise "success-" plus a hint such as a masked admin email, "norecoveryoptions" or
     * "contactsupport".
     */
    public static String sendEmail(HttpServletRequest request, HttpServletResponse response, String emailid, User user,
            String msg, String accountType) throws IAMException {
        // The domain is the part after the @ when the address has exactly one @, and "" otherwise.
        String emailIdDomain = emailid.split("@").length == 2 ? emailid.split("@")[1] : "";
        OrgDomain orgDomain = null;
        boolean isHostedDomain = false;
        UserEmail orgSuperAdminEmailid = null;

        if (user.isOrgUser()) {
            try {
                orgDomain = user.isOrgUser() ? Util.ORGAPI.getOrgDomain(emailIdDomain) : null;
            } catch (IAMException ex) {
                logger.log(Level.SEVERE, "Exception ocurred while getting Org domain", ex);
            }
            // The domain counts as hosted only when it is verified, belongs to the user's org and
            // is hosted with mail.
            isHostedDomain = orgDomain != null && orgDomain.isVerified() && orgDomain.getZOID() == user.getZOID()
                    ? Util.isDomainHostedWithMail(orgDomain.getDomainName())
                    : false;
            Org org = user.isOrgUser() ? Util.ORGAPI.getOrg(user.getZOID()) : null;
            try {
                orgSuperAdminEmailid = Util.USERAPI.getPrimaryEmail(org.getOrgContact());
            } catch (IAMException e) {
                logger.log(Level.SEVERE, "Exception ocurred while getting OrgContact", e);
            }
        }
        String language = user.getLanguage();
        String country = user.getCountry();
        Locale localeInfo = I18NUtil.getLocale(language, country);
        String localeLanguage = localeInfo != null ? localeInfo.toString() : language;
        String fName = user.getFirstName();

        String secondaryEmails = getVerifiedSecondaryEmail(user);
        boolean emailHaveSecondaryEmail = Util.isValid(secondaryEmails);
        String primaryAndSecEmails = emailHaveSecondaryEmail ? emailid + "," + secondaryEmails
                : emailid;
        String primaryEmail = user.getPrimaryEmail();
        boolean isPrimaryEmail = primaryEmail.equals(emailid);
        String to = isPrimaryEmail ? primaryAndSecEmails : primaryEmail + "," + emailid;
        String serviceurl = request.getParameter("serviceurl");
        // serviceurl is used only when it is trusted for this user, and the IAM URL is used
        // otherwise.
        serviceurl = Util.isValid(serviceurl) && IAMUtil.isTrustedDomain(user.getZUID(), serviceurl) ? serviceurl : Util.getIAMURL();
        List<String> recoveryEmailIDs = new ArrayList<String>();
        String list = "";

        Boolean isPhoneNumberSignupEnabled = AccountsConfiguration.SIGNUP_PHONENUMBER_REQUIRED.toBooleanValue();
		// No reset mail is sent for an address in the blocked domain. The user gets recovery
		// choices, a masked super-admin email or "norecoveryoptions".
		if (Util.getBlockedEmailIdDomain().equals(emailIdDomain)) {
			recoveryEmailIDs = getBlockedDomainReoveryOptions(user);
			if (isPhoneNumberSignupEnabled && isBackupEmailorMobile(request, response, user, emailid)) {
				return "selectpref";
			}
			if(recoveryEmailIDs == null || recoveryEmailIDs.isEmpty()) {
				if (user.isOrgUser() && !user.isOrgSuperAdmin()) {
					list = orgSuperAdminEmailid != null ? getHiddenEmail(orgSuperAdminEmailid.getEmailId()) : "";
				}
			}
		} else if (!isHostedDomain) {
			try {
				if (isPhoneNumberSignupEnabled
						&& isBackupEmailorMobile(request, response, user, emailid)) {
					return "selectpref";
				}
				String supportEmailID = (String) AccountsConfiguration.SUPPORT_EMAILID.getValue(); // No I18N
				JSONObject dataJson = new JSONObject();
				dataJson.put(MailUtil.MailConstants.FIRST_NAME.toString(), fName);
				dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".."
						+ File.separator + "images");
				dataJson.put("SUPPORT_EMAIL_ID", supportEmailID);
				
				// Each valid address gets its own reset link. dataJson is reused, with URL
				// overwritten before each send.
				String[] toAddress = to.split(",");
				for (String address : toAddress) {
					if (IAMUtil.isValidEmailId(address)) {
						String url = Util.getResetPassordLink(user, Util.getPasswordDigestExpiryHours(), serviceurl,
								address, request);
						dataJson.put("URL", url);
						SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.RESET_PASSWORD, address, dataJson);
						sendMail.setLanguage(localeLanguage);
						sendMail.send();
						
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured while send reset password template for the emailId "
						+ emailid, e);
				// Any failure while building or sending mail gives a remote-server-error message
				// instead of a "success-" string.
				return Util.getI18NMsg(request, "IAM.ERROR.REMOTE_SERVER_ERROR");
			}
		} else {
			// No reset mail is sent for an address on the org's hosted domain. Recovery can only
			// go through confirmed addresses outside hosted domains, or through the org super
			// admin.
			recoveryEmailIDs = getUserAletrnateEmailAddress(user);
			if (isPhoneNumberSignupEnabled && isBackupEmailorMobile(request, response, user, emailid)) {
				return "selectpref";
			}

			if (user.isOrgUser() && !user.isOrgSuperAdmin()
					&& (recoveryEmailIDs == null || recoveryEmailIDs.isEmpty())) {
				list = orgSuperAdminEmailid != null ? getHiddenEmail(orgSuperAdminEmailid.getEmailId()) : "";

			}
		}
		// The hint is settled last. For a blocked domain with no recovery emails it is
		// "norecoveryoptions". For a hosted domain with none, it is "contactsupport" for a super
		// admin and the masked super-admin email for anyone else.
		if (!Util.isValid(list) && Util.getBlockedEmailIdDomain().equals(emailIdDomain)
				&& (recoveryEmailIDs == null || recoveryEmailIDs.isEmpty())) {
			list = "norecoveryoptions";
		} else if (!Util.isValid(list) && isHostedDomain
				&& (recoveryEmailIDs == null || recoveryEmailIDs.isEmpty())) {

			if (user.isOrgSuperAdmin()) {
				list = "contactsupport";
			} else {
				list = (orgSuperAdminEmailid != null) ? getHiddenEmail(orgSuperAdminEmailid.getEmailId()) : "";
			}
		}
        // With nothing to add the result is exactly "success-".
        msg = "success-" + list;       
        return msg;

	}
    
    public static String getHiddenEmail(String email) {
        String emailPartition[] = email.split("@");
        String name = emailPartition[0];
        String domain = emailPartition[1];
        int n = Math.round(name.length() / 3);
        String nameFirst = name.substring(0, n);
        String nameLast = name.substring(n, name.length()).replaceAll(".", "*");
        String firstDomain = domain.substring(0, domain.indexOf('.'));
        String lastDomain = domain.substring(firstDomain.length(), domain.length());
        int m = Math.round(firstDomain.length() / 3);
        String firsDomainFirst = firstDomain.substring(0, m);
        String firstDomainLast = firstDomain.substring(m, firstDomain.length()).replaceAll(".", "*");
        String emailid = nameFirst + nameLast + "@" + firsDomainFirst + firstDomainLast + lastDomain;
        return emailid;

    }

	private static String getVerifiedSecondaryEmail(User user) {
		List<UserEmail> listEmail = user.getEmails();
		String emailList = "";
		int i=0;
        for (UserEmail userEmail : listEmail) {
            if(userEmail.isConfirmed() && !userEmail.isPrimary() && userEmail.isEmailId()) {
            	if(i == 2) {
            		break;
            	}
				emailList += userEmail.getEmailId() + ",";
				i = i + 1;
            }
        }
		return emailList;
	}

    /**
     * Sends reset mail to the addresses picked from a PASSWORDRESET_OPTION digest. The digest's
     * args data must hold emailCount, requestedEmail and email0 to emailN-1, and count holds the
     * chosen indexes.
     */
    public static void PASSWORDOPTIONS(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
    {
        
        String resetoptiondigest=request.getParameter("resetoptiondigest");
        String requestedEmail="";
        String emailIds[] = null;
        String userEmailcount=request.getParameter("count");
        String serviceurl=request.getParameter("serviceurl");
        Boolean ispasswordOption=Boolean.valueOf(request.getParameter("ispasswordOption"));
        
        
        long ZUID = -1;
        User user=null;
        AccountsProto.Account.Digest digest = null;
        String to = "";
        String accountType = AccountsConstants.AccountType.PERSONAL.name();
        
        if(Util.isValid(resetoptiondigest)){
            try {
                digest = com.zoho.accounts.internal.util.Util.getDigest(resetoptiondigest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.PASSWORDRESET_OPTION.dbValue()));
            } catch (Exception ex) {
                logger.log(Level.WARNING, "", ex);
            }
        }
        
        // Proceeds only with a valid, unexpired digest that has args data, a count, and
        // ispasswordOption true. When the user cancelled and the digest exists, it is deleted and
        // "cancel_password_option" is returned.
        if(!Util.isValid(resetoptiondigest) || !Util.isValid(digest) || !Util.isValid(digest.getArgsData()) || digest.getExpiryTime() <= System.currentTimeMillis() || !Util.isValid(userEmailcount) || !ispasswordOption){
            
            if(!ispasswordOption && Util.isValid(digest)){
                try {
                    Accounts.getDigestURI("system", digest.getDigest()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.PASSWORDRESET_OPTION)).build().DELETE();
                } catch (ResourceException ex) {
                    logger.log(Level.WARNING, "", ex);
                }
                response.getWriter().println("cancel_password_option");
                return;
            }
            response.getWriter().println("invalid_password_reset");
            return;
        }
        try{
            JSONObject jobj = new JSONObject(digest.getArgsData());
            // If parsing fails, requestedEmail stays "" or emailIds stays unset, and the user
            // lookup or selection below then rejects or skips the request.
            int emailCount=Integer.parseInt(jobj.getString("emailCount"));
            requestedEmail=jobj.getString("requestedEmail");
            emailIds=new String[emailCount];
            for(int count=0;count<emailCount;count++){
                emailIds[count]=jobj.getString("email" + count)!=null?jobj.getString("email" + count):"";
            }
        }catch(Exception e){
            logger.log(Level.WARNING, "jsonException: " + requestedEmail, e);
        }       
        try{
            user=Util.USERAPI.getUser(requestedEmail);
            if(user!=null)
            {
                ZUID=user.getZUID(); 
            }
        }catch(Exception sqe){
            logger.log(Level.WARNING, "Exception occured while getting the user "+ZUID,sqe);
        }
        if(user == null){
            logger.log(Level.FINE, "Wrong emailid for password reset {0}",requestedEmail);
            response.getWriter().println("no_such_email");
            return;
        }
        if(!user.isActive()){           //In active user 
            logger.log(Level.FINE,"in active user{0}",requestedEmail);
            response.getWriter().println("inactive_user");
            return;
        }
        if(Util.isValid(userEmailcount) && user != null && Util.isValid(emailIds)){
            
            accountType = AccountsConstants.AccountType.ORG.name();
            
            for(int i = 0;i<emailIds.length;i++){
                // A single index without a comma, with more than one stored email, picks one
                // address. For example, count "1" with [a, b] gives "b". Any other count adds each
                // listed index with a trailing comma: "0,2" with [a, b, c] gives "a,c,", and "0"
                // with only [a] gives "a,".
                if(userEmailcount.indexOf(',') == -1 && user != null && emailIds.length > 1){
                    int ueCount = Integer.parseInt(userEmailcount);
                    if(i == ueCount){
                        to = emailIds[i];
                    }
                } else{
                    String[] userEmailNumber = userEmailcount.split(",");
                    for(String ueNumber: userEmailNumber){
                        int counts = Integer.parseInt(ueNumber);
                        if(i == counts){
                            to=to+emailIds[i]+",";
                        }
                    }
                }
            }
        }
        try{
            String language = user.getLanguage();
            String country = user.getCountry();
            Locale localeInfo = I18NUtil.getLocale(language, country);
            String localeLanguage = localeInfo != null ? localeInfo.toString(): language;
            String fName = user.getFirstName();            
            serviceurl = Util.isValid(serviceurl) ? serviceurl : Util.getIAMURL(); 
            String supportEmailID = (String) AccountsConfiguration.SUPPORT_EMAILID.getValue(); //No I18N
            JSONObject dataJson = new JSONObject();
			dataJson.put(MailUtil.MailConstants.FIRST_NAME.toString(), fName);
			dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".."
					+ File.separator + "images");
            dataJson.put("SUPPORT_EMAIL_ID", supportEmailID);
            // A comma in to means the address came from the list path and may hold several.
            // Otherwise to is sent as one address.
            if(to.indexOf(',') != -1){
                String[] toAddress = to.split(",");
                for(String address: toAddress){
                    if(IAMUtil.isValidEmailId(address)){
                        String url = Util.getResetPassordLink(user, Util.getPasswordDigestExpiryHours(), serviceurl, address, request);
						dataJson.put("URL", url);
						SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.RESET_PASSWORD, address, dataJson);
						sendMail.setLanguage(localeLanguage);
						sendMail.send();
                    }
                }
            } else{
                String url = Util.getResetPassordLink(user, Util.getPasswordDigestExpiryHours(), serviceurl, to, request);
				dataJson.put("URL", url);
				SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.RESET_PASSWORD, to, dataJson);
				sendMail.setLanguage(localeLanguage);
				sendMail.send();
            }
            
            // The options digest is deleted only after all mails are sent, so one selection link
            // sends mail once.
            Accounts.getDigestURI("system", digest.getDigest()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.PASSWORDRESET_OPTION)).build().DELETE();
            
            response.getWriter().println("password_reset_email_sent");
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Exception occured while send reset password template for the emailId "+requestedEmail, e);
            response.getWriter().println(Util.getI18NMsg(request, "IAM.ERROR.REMOTE_SERVER_ERROR"));
            return;
        }
        
    }
    
    /**
     * Opens, on this data center, the recovery choices that isBackupEmailorMobile stored for a
     * relayed request. It puts them on the forgot page as prefData with crossdc set.
     */
    public static void TOREMOTEDC(HttpServletRequest request,HttpServletResponse response, ServletContext context) throws ServletException, IOException
    {
        
        String digest = request.getParameter("crossdcDigest");
        
        String failure=null;
        try{
        	AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.PASSWORDRESET_OPTION.dbValue()));
        	if(digestObj != null){
        		if(digestObj.getExpiryTime() > System.currentTimeMillis()){
        			String digestArgs = digestObj.getArgsData();
                    request.setAttribute("prefData", digestArgs);
                    request.setAttribute("crossdc", true);
                    try{
                    	// The digest is deleted before the page is shown, so the link works once.
                    	// A failed delete is only logged.
                    	Accounts.getDigestURI("system", digestObj.getDigest()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.PASSWORDRESET_OPTION.dbValue())).build().DELETE(); //Delete digest
                    }
                    catch (Exception e){
                        logger.log(Level.WARNING,"Exception while deleting cross dc digest " +digest, e);
                    }
                    User user = Util.USERAPI.getUser(digestObj.getEmailId());
                    if(user != null){
                    	// The fp temp token lets the following selectpref request find the user on
                    	// this data center.
                    	Util.setTempTokenCookie(request, response, null, AccountsConstants.TokenType.fp, user, -1L);
                    }
                    context.getRequestDispatcher("/ui/unauth/forgot.jsp").forward(request,response);
                    return;
        		}
        	}
        }catch(Exception e){
            logger.log(Level.WARNING ,"Exception while handling password reset from remote dc " +digest, e);
            failure="IAM.ERROR.REMOTE_SERVER_ERROR";
        }
        
        try{
            failure= Util.getI18NMsg(request, failure);
        }
        catch (Exception e){
            logger.log(Level.WARNING, null, e);
        }
        // Reached when the digest is missing, has expired or caused an error, and the forgot page
        // then shows the failure message.
        request.setAttribute("msg",failure);
        context.getRequestDispatcher("/ui/unauth/forgot.jsp").forward(request,response);
        
    }
    
    /**
     * For org users this returns getUserAletrnateEmailAddress. For others it returns every
     * email-type address whose domain, the text after the first @, differs from the blocked
     * domain, whether confirmed or not.
     */
    public static List<String> getBlockedDomainReoveryOptions(User user) {
        List<UserEmail> userEmails = user.getEmails();
        List<String> userEmailList = new ArrayList<String>();
        if (user.isOrgUser()) {
            userEmailList = getUserAletrnateEmailAddress(user);          
        } else {
            for (UserEmail userEmail : userEmails) {
                String ue = userEmail.getEmailId();
                if(userEmail.isEmailId()) {
                String useremailIdDomain = ue.split("@") != null ? ue.split("@")[1] : "";
                    if (!Util.getBlockedEmailIdDomain().equals(useremailIdDomain)) {
                        userEmailList.add(ue);
                    }
                }
            }
        }
        return userEmailList;
    }
    
    /**
     * Same filtering as getBlockedDomainReoveryOptions, but it returns UserEmail objects. Org
     * users get the result of getOrgUserAletrnateEmailAddress instead.
     */
    public static List<UserEmail> getOtherDomainUserEmails(User user){
        List<UserEmail> userEmails = user.getEmails();
        List<UserEmail> userEmailList = new ArrayList<UserEmail>();
        if (!user.isOrgUser()) {
            for (UserEmail userEmail : userEmails) {
                String ue = userEmail.getEmailId();
                if(userEmail.isEmailId()) {
                String useremailIdDomain = ue.split("@") != null ? ue.split("@")[1] : "";
                    if (!Util.getBlockedEmailIdDomain().equals(useremailIdDomain)) {
                        userEmailList.add(userEmail);
                    }
                }
            }
        }
        if (user.isOrgUser()) {
            userEmailList = getOrgUserAletrnateEmailAddress(user);
        }
        return userEmailList;
    }
    
    /**
     * Returns an org user's email-type addresses whose domain is not a verified, own-org,
     * mail-hosted domain. An address whose domain lookup throws IAMException is left out.
     */
    public static List<UserEmail> getOrgUserAletrnateEmailAddress(User user){
        Map<String,Boolean> isDomainHosted= new  HashMap<String,Boolean>();
        List<UserEmail> alternateEmails= new ArrayList<UserEmail>();
        if(user.isOrgUser()){
            boolean isOrgUserHostedDomain = false;
            List<UserEmail> userEmails = user.getEmails();
            for(UserEmail email: userEmails){
                if(email.isEmailId()) {
                String userEmail = email.getEmailId();
                String userEmailDomain = userEmail.split("@") !=null?userEmail.split("@")[1]:"";
                try {
                    // The hosted result is cached per domain, so each domain is looked up once per
                    // call.
                    if(!isDomainHosted.containsKey(userEmailDomain)) {
                        OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(userEmailDomain);
                        isOrgUserHostedDomain = ((orgDomain != null) && orgDomain.isVerified() && orgDomain.getZOID() == user.getZOID() && !userEmailDomain.equals(Util.getBlockedEmailIdDomain())) ? Util.isDomainHostedWithMail(orgDomain.getDomainName()) : false;
                        isDomainHosted.put(userEmailDomain,isOrgUserHostedDomain);
                    }
                    else {
                        isOrgUserHostedDomain = isDomainHosted.get(userEmailDomain);
                    }
                    if(!isOrgUserHostedDomain){
                        alternateEmails.add(email);
                    }
                } catch (IAMException e) {
                    logger.log(Level.SEVERE, "Exception ocurred while getting the org domain", e);
                }
                }
            }
        }
        return alternateEmails;
    }
    
    public static String getuserHiddenEmail(String email){
        
        String emailPartition[] = email.split("@");
        String name =emailPartition[0];
        String domain=emailPartition[1];
        String nameLast="";
        String nameMiddle="";
        String nameFirst="";
        int n = Math.round(name.length()/3);
        if(name.length() <10){
            nameFirst = name.substring(0, n);
            nameLast = name.substring(n,name.length()).replaceAll(".","*");
        }
        else if(name.length() >= 10){
             nameFirst = name.substring(0,3);
             nameMiddle = name.substring(3,name.length()-2).replaceAll(".","*");
             nameLast = name.substring(name.length()-2,name.length());
        }
        String firstDomain=domain.substring(0, domain.indexOf('.'));
        String lastDomain=domain.substring(firstDomain.length(), domain.length());
        int m=Math.round(firstDomain.length()/3);
        String firsDomainFirst=firstDomain.substring(0,m);
        String firstDomainLast=firstDomain.substring(m, firstDomain.length()).replaceAll(".","*");
        String emailid=nameFirst+ nameMiddle + nameLast + "@" + firsDomainFirst + firstDomainLast + lastDomain;
        return emailid;
        
    }
    
    /**
     * Returns the confirmed email-type addresses of an org user whose domain is not a verified,
     * own-org, mail-hosted domain. A non-org user gets an empty list.
     */
    public static List<String> getUserAletrnateEmailAddress(User user) {
        Map<String,Boolean> isDomainHosted= new  HashMap<String,Boolean>();
        List<String> alternateEmails = new ArrayList<String>();
        if (user.isOrgUser()) {
            boolean isOrgUserHostedDomain = false;
            List<UserEmail> userEmails = user.getEmails();
            for (UserEmail email : userEmails) {
                if(email.isEmailId()) {
                    String userEmail = email.getEmailId();
                    String userEmailDomain = userEmail.split("@") != null ? userEmail.split("@")[1] : "";
                    try {
                        // The org domain is fetched for every address. The map only saves
                        // repeating the hosted-with-mail check for a domain already seen.
                        OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(userEmailDomain);
                        if(!isDomainHosted.containsKey(userEmailDomain)){
                            isOrgUserHostedDomain = ((orgDomain != null) && orgDomain.isVerified() && orgDomain.getZOID() == user.getZOID() && !userEmailDomain.equals(Util.getBlockedEmailIdDomain())) ? Util.isDomainHostedWithMail(orgDomain.getDomainName()) : false;
                            isDomainHosted.put(userEmailDomain,isOrgUserHostedDomain);
                        }
                        else{
                            isOrgUserHostedDomain=isDomainHosted.get(userEmailDomain);
                        }                       
                        if ( !isOrgUserHostedDomain && email.isConfirmed())
                        {
                            alternateEmails.add(userEmail);
                        }
                    } catch (IAMException e) {
                        logger.log(Level.SEVERE, "Exception ocurred while getting the org domain", e);
                    }
                }
            }
        }
        return alternateEmails;
    }
    

	
    /**
     * Attaches vcid, mobile and the user's language, which putOpt leaves out when null, to the
     * current temp auth token. verifyotp and resendcode read them back from the thread-local data.
     * A failure here is only logged and is not reported to the client.
     */
    private static void updateTempTokenForUser(User user, String mobile, String vcid, HttpServletRequest request, HttpServletResponse response) {
    	JSONObject json = new JSONObject();
    	try {
    		json.put("vcid", vcid);  //NO I18N
    		json.put("mobile", mobile);  //NO I18N
    		json.putOpt("lang", user.getLanguage()); //NO I18N
			AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
			CSPersistenceAPIImpl.updateTempTokenDetails(user, at.getToken(), json.toString());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception ocurred while updating temp token for the user. Mobile : " +mobile ,e);
		}
	}
    
}
