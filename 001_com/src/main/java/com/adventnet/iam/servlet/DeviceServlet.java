/*
 * Handles the phone-app side of MFA sign-in and device management for the IAM web app. doGet draws
 * PNG QR codes for a pending sign-in, and doPost runs the one JSON action whose path matches the
 * request. Before doPost dispatches, it authenticates every path except /device/verify/browser,
 * /device/push/resend and /device/offline/code: it loads the user device named by the devicetoken
 * parameter and checks the Signature header against that device's stored public key. Those three
 * paths instead work from the temp auth token and details that Util holds for the current thread.
 * Sign-in approval spans two calls: /device/mfa/verify sets signin status 1 on the mfaauth temp
 * token, and /device/verify/browser issues the user ticket only when it finds that status.
 */
package com.adventnet.iam.servlet;

import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditOperation.SETUP;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditOperation.SIGNIN;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.ACTIVESESSIONSFETCH;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.APPROVEDFROMDEVICE;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.APPROVEDFROMSECONDARYDEVICE;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.COMPLETE;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFADELETEPHOTO;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFADISABLEAPPROVED;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFADISABLEAPPROVEDBYADMIN;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFADISABLED;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFADISABLEDBYADMIN;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFADISABLEINIT;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFALOCKAPP;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFAMAKEPRIMARY;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFAMAKEPRIMARYFROMDEVICETAB;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFAMAKEPRIMARYFROMSECONDARYDEVICESETUP;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFARESENDPUSH;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFARESET;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFARESETINIT;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFASECONDARYAPPROVALCODE;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFASIGNOUT;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFAUNLOCKAPP;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MFAUPDATEDDEVICEDETAILS;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MODEMFAPUSH;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MODEMFAQR;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.MODEMFATOUCHID;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.ONEAUTHSYNC;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.SECONDARY;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.TERMINATEALLSESSIONS;
import static com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditStatus.TERMINATESESSION;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.internal.MFAAuditUpdater;
import com.adventnet.iam.internal.MFAAuditUpdater.MFAAuditError;
import com.adventnet.iam.internal.TFAServlet;
import com.adventnet.iam.internal.TFAUserDetails;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation.ContentType;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceServlet extends HttpServlet {

    /**
     * Shared by both handlers; messages pass ZUIDs and token ids as {0} parameters rather than
     * concatenating them.
     */
    private static final  Logger LOGGER = java.util.logging.Logger.getLogger(DeviceServlet.class.getName());
	
	/**
	 * Maximum age, in milliseconds, of the Time value that a device signs on /device/mfa/verify
	 * and code-less /device/approval calls. 2*60*1000 = 120000, so a difference of exactly 120000
	 * ms passes and 120001 ms is refused with cause timeout.
	 */
	public static final int MFA_DEVICE_TIMEOUT = 2*60*1000;
	/**
	 * Validity passed to generateTempToken for the mfaauth token that /device/tfapref/deactivate
	 * creates. 5*60 = 300, in whatever unit that method takes.
	 */
	public static final int MFA_TEMP_TICKET_VALIDITY = 5*60;
	
	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);
	}
	
	/**
	 * Serves the two QR images, chosen by path prefix. Both read the current thread's temp auth
	 * token and its JSON details through Util. Any other GET path returns an empty response.
	 */
	public void doGet(javax.servlet.http.HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException
	{
	    String uri = request.getRequestURI();
        String cPath = request.getContextPath();
	    TFAUserDetails userDetails = null;
	    User user = null;
	    // Matched with startsWith, so any suffix after /device/qr/qrcode also lands here.
	    if(uri.startsWith(cPath + "/device/qr/qrcode"))
        {
	        try 
	        {
	            // The content type is set before the image is written. Only IAMException is caught
	            // here; any other exception from this block propagates to the servlet container.
	            response.setContentType("image/png");
	            AuthToken at = Util.getTempAuthTokenFromThreadLocal();
	            String tmpTicket = at.getToken();
	            JSONObject jsonMfaAuthDetails = Util.getTempAuthTokenDataFromThreadLocal();
	            userDetails = new TFAUserDetails(jsonMfaAuthDetails.toString(),tmpTicket);
	            user = userDetails.getUser();
                // The QR encodes the temp token's numeric id rather than the token string,
                // followed by the IAM base URL. For example, id 42 yields code=42&url= followed by
                // Util.getIAMURL().
                long tempTokenId = CSPersistenceAPIImpl.getTokenIdForTempToken(tmpTicket,user);
                String qrCode = "code="+String.valueOf(tempTokenId)+ "&url=" + Util.getIAMURL();
                CSPersistenceAPIImpl.generateQrForCode(response, qrCode);
                AccountsSetup.getInstance().incrementAuditStats("MFA-QR-SHOWN");
            } catch (IAMException ie) {
                LOGGER.log(Level.WARNING, "Exception while generating ScanQR Signin QR Code :: ",ie);
            }
        }
        else if(uri.startsWith(cPath + "/device/offline/qrcode"))
        {
            try
            {
                response.setContentType("image/png");
                JSONObject jsonMfaAuthDetails = Util.getTempAuthTokenDataFromThreadLocal();
                AuthToken at = Util.getTempAuthTokenFromThreadLocal();
                String tmpTicket = at.getToken();
	            userDetails = new TFAUserDetails(jsonMfaAuthDetails.toString(),tmpTicket);
	            user = userDetails.getUser();
	            // wmsId is the value that POST /device/offline/code generates and stores on this
	            // same temp token when none exists yet. A null wmsId makes the substring below
	            // throw into the catch.
	            String wmsId = userDetails.getWMSId();
	            
	            // The primary device is found by querying the user's devices with IS_PRIMARY set
	            // to true. If the user has none, the GET result is null and the audit call below
	            // throws into the catch, so no image is drawn.
	            URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID());
            	deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY,true));
	            UserDevice userPrimaryDevice = (UserDevice) deviceURI.GET();
	            
                // The audit records that offline access started before the code is drawn, keyed by
                // the primary device's name and token and by the temp ticket.
                CSPersistenceAPIImpl.updateMFAAudit(request, user, MFAAuditUpdater.MFAAuditOperation.SIGNIN.getValue(), 
                		MFAAuditUpdater.MFAAuditStatus.MFAOFFLINEACCESSINIT.getValue(), null, userPrimaryDevice.getDeviceName(), userPrimaryDevice.getDeviceToken(), tmpTicket, null);
                
                // Only the last seven characters are encoded. If generate(7) in
                // /device/offline/code returns seven characters, the stored id is eight long and
                // this becomes substring(1), dropping the leading "$". An id shorter than seven
                // characters throws StringIndexOutOfBoundsException, which is logged below.
                String randomCode = wmsId.substring(wmsId.length() - 7);
                CSPersistenceAPIImpl.generateQrForCode(response, randomCode);
                AccountsSetup.getInstance().incrementAuditStats("MFA-OFFLINE-QR-SHOWN");
            }
            catch (Exception e) 
            {
                LOGGER.log(Level.WARNING, "Exception while generating offline Qr code :: ",e);
            }
        }
    }
	
	/**
	 * Works in three stages. First it authenticates the caller and resolves user and userDevice,
	 * then it sets the JSON content type, then it runs the single branch whose path equals the
	 * request URI. Branches that return early without printing leave the response body empty.
	 */
	public void doPost(javax.servlet.http.HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, IOException
	{
		String uri = request.getRequestURI();
        String cPath = request.getContextPath();

        // The session user, if any. When it is null, the user is resolved below from the ZUID
        // request parameter instead.
        User user = IAMUtil.getCurrentUser();
        
        // Set by whichever authentication path runs and read by later branches for their audit
        // entries. It stays null for the three unsigned paths, and their branches never read it.
        UserDevice userDevice = null;
        JSONObject jsonresp = new JSONObject();
        
		if(user == null) 
		{
			try {
			// These three paths are driven by the browser's thread-local temp token, so they skip
			// both the user lookup and the signature check. For them, user and userDevice both
			// stay null.
			if(!(uri.equals(cPath + "/device/verify/browser") || uri.equals(cPath + "/device/push/resend") || uri.equals(cPath + "/device/offline/code")))
	        {				
    				String Signature = request.getHeader("Signature");
    				String ZUID_FromDevice = request.getParameter("ZUID");
    				String Time = request.getParameter("Time");
    				String deviceToken = request.getParameter("devicetoken");
    				
    				// Without a session, the user comes straight from the ZUID parameter. The
    				// signature check below is what ties the request to that user's registered
    				// device.
    				user = Util.USERAPI.getUser(IAMUtil.getLong(ZUID_FromDevice));
    				
    				if(user == null)
    				{
    					response.setContentType(ContentType.JSON.name());
    					LOGGER.log(java.util.logging.Level.WARNING,"Error: No valid user found for the Zuid : {0} received from user device",ZUID_FromDevice);
    					jsonresp.put("status", "error");
    					jsonresp.put("cause", "user_null");
    					response.getWriter().print(jsonresp);
    					return;
    				}
    				
    				// The device is looked up under that user by the devicetoken parameter. Its
    				// stored public key is what the Signature header must verify against.
    				userDevice = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).GET();
    				
    				if(userDevice == null)
    				{
    					response.setContentType(ContentType.JSON.name());
    					LOGGER.log(java.util.logging.Level.WARNING,"Error: No user device is found for the user : {0}",ZUID_FromDevice);
    					jsonresp.put("status", "error");
    					jsonresp.put("cause", "no_device");
    					response.getWriter().print(jsonresp);
    					return;
    				}
    				
    				// Read only for the code-less test in the condition below. The
    				// /device/approval branch reads the parameter again itself.
    				final String PublicKey = userDevice.getPublicKey();
    				String code = request.getParameter("code");
    				
    				String SignedData;
    				
    				// && binds tighter than ||, so this matches every /device/mfa/verify request,
    				// or a /device/approval request without a valid code. Those requests sign ZUID
    				// followed by Time and must be fresh. An approval that carries a backup code
    				// falls to the last else and signs ZUID alone.
    				if(uri.equals(cPath + "/device/mfa/verify") || uri.equals(cPath + "/device/approval") && !Util.isValid(code))
    				{	
    					// For example, ZUID "123" and Time "5000" give the signed data "1235000".
    					// A missing Time makes concat throw into the catch below.
    					SignedData = ZUID_FromDevice.concat(Time);
    					long deviceTime = Long.valueOf(Time);
    					long currentTime = System.currentTimeMillis();
    					// Time is compared with System.currentTimeMillis(), so the device must
    					// send milliseconds. For example, a server time of 1000000 and a Time of
    					// 879000 differ by 121000, which exceeds 120000, so the reply is timeout.
    					if((currentTime - deviceTime) > MFA_DEVICE_TIMEOUT)
    					{
    						LOGGER.log(java.util.logging.Level.WARNING,"Error: TimeOut : Late response from User Device");
    						jsonresp.put("status", "error");
    						jsonresp.put("cause", "timeout");
    						response.getWriter().print(jsonresp);
    						return;
    					}
                    }
                    else if(uri.equals(cPath + "/device/lockapp"))
                    {
                        // The lockapp flag is part of the signed data. For example, ZUID 123 with
                        // lockapp true signs "123true", and the /device/lockapp branch later reads
                        // the same parameter to decide between lock and unlock.
                        String lock_app = request.getParameter("lockapp");
                        SignedData = ZUID_FromDevice.concat(lock_app);
                    }
    				else
    					SignedData = ZUID_FromDevice;
    				
    				// A false result replies signature_failed. Any exception raised during the
    				// lookup or verification lands in the catch, which sends Util's JSON exception
    				// response.
    				if(!PushUtil.verifySignedData(PublicKey, SignedData, Signature)) {
    					response.setContentType(ContentType.JSON.name());
    					LOGGER.log(java.util.logging.Level.SEVERE,"Error: Signature Verification Failed for user : {0} ",ZUID_FromDevice);
    					jsonresp.put("status", "error");
    					jsonresp.put("cause", "signature_failed");
    					response.getWriter().print(jsonresp);
    					return;
    				}
        			
    			}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception occured when user is null in device servlet ::",e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}
		} else {
			try
			{
				// With a session, the same three paths are exempt. For the rest, the device is
				// loaded by devicetoken under the session user, and the signature is checked over
				// the ZUID parameter alone, whatever the path.
				if(!(uri.equals(cPath + "/device/verify/browser") || uri.equals(cPath + "/device/push/resend") || uri.equals(cPath + "/device/offline/code")))
                {
					String Signature = request.getHeader("Signature");
					String ZUID_FromDevice = request.getParameter("ZUID");
					String deviceToken = request.getParameter("devicetoken");
					userDevice = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).GET();
					if(userDevice == null)
					{
						response.setContentType(ContentType.JSON.name());
						LOGGER.log(java.util.logging.Level.WARNING,"Error: No user device is found for the user : {0}",ZUID_FromDevice);
						jsonresp.put("status", "error");
						// The cause here is no_primary_device, while the sessionless branch uses
						// no_device, even though both do the same single-device GET by token.
						jsonresp.put("cause", "no_primary_device");
						response.getWriter().print(jsonresp);
						return;
					}
					
					final String PublicKey = userDevice.getPublicKey();
					// No Time or lockapp value is mixed in on this branch, so the freshness check
					// above applies only to sessionless calls.
					String SignedData = ZUID_FromDevice;
					if(!PushUtil.verifySignedData(PublicKey, SignedData, Signature)) {
						response.setContentType(ContentType.JSON.name());
						LOGGER.log(java.util.logging.Level.SEVERE,"Error: Signature Verification Failed for user : {0} ",ZUID_FromDevice);
						jsonresp.put("status", "error");
						jsonresp.put("cause", "signature_failed");
						response.getWriter().print(jsonresp);
						return;
					}
        			
				}
			}
			catch(Exception e)
			{
				LOGGER.log(java.util.logging.Level.SEVERE,"Exception occured in device servlet for the user : {0}",user.getZUID());
				LOGGER.log(java.util.logging.Level.SEVERE,null,e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}
		}
		
		// -1 only for the three unsigned paths without a session. Every other path that reaches
		// this line has a non-null user.
		long ZUID = user == null ? -1 : user.getZUID();
		
		// Set for every branch below, including the few that print plain text such as offline/code
		// and the TOTP fallbacks.
		response.setContentType(ContentType.JSON.name());
		
		// USER MADE ACTION TO VERIFY OR NOT AT DEVICE
		//MFA VERIFY CASE :
		
		if(uri.equals(cPath + "/device/mfa/verify"))
		{
		    try
            {
		        // Approve-from-device step of sign-in. The mfaauth temp token named by tokenid is
		        // looked up for the resolved user; its details are rebuilt into TFAUserDetails and
		        // given signin status 1, which /device/verify/browser requires before it issues a
		        // ticket.
		        String tokenId = request.getParameter("tokenid");
		        // The lookup is scoped to this user, so a tokenid that belongs to someone else
		        // resolves to null and gets at_null.
		        AuthToken at = CSPersistenceAPIImpl.getAuthTokenForTokenId(tokenId, TokenType.mfaauth.name(), user);
		        if(at != null)
                {	
		            String tempTicket = at.getToken();
		            JSONObject jsonMfaAuthDetails = Util.convertToJson(at.getAuthTokenDetails().getDetails());
		            TFAUserDetails userDetails = new TFAUserDetails(jsonMfaAuthDetails.toString(),tempTicket);
		            String wmsID = userDetails.getWMSId();
		            userDetails.setSigninStatus(1);
		            // The status is saved on the temp token before the checkStatus message is
		            // sent, so anything that reads the token after receiving the message already
		            // finds status 1.
		            CSPersistenceAPIImpl.updateTempTokenDetails(user,tempTicket,userDetails.toJsonString());
                    LOGGER.log(Level.FINE, "Mfa SignIn Status Success");
                    if(wmsID != null)
                    {
                        // wmsID is the message channel stored in the token details. When it is
                        // null, only the push is skipped and approval still succeeds.
                        AccountsSetup.getInstance().sendCustomMessage(wmsID, "checkStatus");
                    }   
                    jsonresp.put("status", "success");
                    response.getWriter().print(jsonresp);
                    // The success reply has already been written at this point. The audit status
                    // and the stat counter depend only on whether the approving device is the
                    // primary one.
                    if(userDevice.getIsPrimary())
                    {
                    	CSPersistenceAPIImpl.updateMFAAudit(request, user, SIGNIN.getValue(), 
                    			APPROVEDFROMDEVICE.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tempTicket, null);
                    	AccountsSetup.getInstance().incrementAuditStats("MFA-PRIMARY-DEVICE-ARRPOVE-SUCCESS");
                    }
                    else
                    {
                    	CSPersistenceAPIImpl.updateMFAAudit(request, user, SIGNIN.getValue(), 
                    			APPROVEDFROMSECONDARYDEVICE.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tempTicket, null);
                    	AccountsSetup.getInstance().incrementAuditStats("MFA-SECONDARY-DEVICE-ARRPOVE-SUCCESS");
                    }
                }
		        else
                {	
		            // Reached when tokenid is not an mfaauth token of this user, for example after
		            // the token has been consumed or has expired in storage.
		            LOGGER.log(Level.SEVERE, "Error: TempAuthToken is Null for token id: {0}", tokenId);
                    jsonresp.put("status", "error");
                    jsonresp.put("cause", "at_null");
                    jsonresp.put("message", "AuthToken is null");
                    response.getWriter().print(jsonresp);
                    return;
                }   
		    }
		    catch (Exception e) 
		    {
		        LOGGER.log(Level.WARNING, "Exception occured during mfa verify from device", e);Util.sendJsonExceptionErrorResponse(response, e);
                return;
		    }
		} 
		else if(uri.equals(cPath + "/device/smartsignin/oneauth"))
		{
			try {
				// Smart sign-in approval. The smartsignin temp token must still hold status 0; it
				// is then rewritten with status "1" and the approving ZUID. That ZUID comes from
				// IAMUtil.getCurrentUser() again, not from the signature-resolved user. Without a
				// session user the call throws, and the catch here only logs, so no body is sent.
				String tokenID = request.getParameter("tokenid");
				String smartZUID = String.valueOf(IAMUtil.getCurrentUser().getZUID());
				// Looked up by token string and type only, with no user argument. The update below
				// likewise passes a null user.
				AuthToken at = CSPersistenceAPIImpl.validateTempToken(tokenID, TokenType.smartsignin.name());
				JSONObject jsonSmartAuthDetails = Util.convertToJson(at.getAuthTokenDetails().getDetails());
				if (jsonSmartAuthDetails == null) {
					return;
				}
				// Any status other than 0 returns with no reply, including the "1" written below
				// by an earlier approval. A token therefore flips only once.
				int status = jsonSmartAuthDetails.getInt("status");
				if( status != 0) {
					return;
				}
				jsonSmartAuthDetails.put("status", "1");
				jsonSmartAuthDetails.put("ZUID", smartZUID);
				// The whole details object is written back, so keys other than status and ZUID are
				// kept as they were.
				CSPersistenceAPIImpl.updateTempTokenDetails(null, tokenID, jsonSmartAuthDetails.toString());
				jsonresp.put("status", "success");
                response.getWriter().print(jsonresp);
			} catch (Exception e) {
				LOGGER.log(java.util.logging.Level.WARNING,"Exception occured during mfa verify from browser", e);

			}
		}
		///VERIFY FROM REMOTE(browser) WHOLE FLOW OF MFA FROM REMOTE
		else if(uri.equals(cPath + "/device/verify/browser"))
		{
		    try
            {   
                boolean rememberTfa = false;
                // Final browser step of device sign-in, run without a device signature from the
                // thread-local temp token. It completes only when signin status is 1 and a user
                // ticket could be generated; otherwise it returns with an empty body.
                AuthToken at = Util.getTempAuthTokenFromThreadLocal();
                String tmpTicket = at.getToken();
                JSONObject jsonMfaAuthDetails = Util.getTempAuthTokenDataFromThreadLocal();
                TFAUserDetails userDetails = new TFAUserDetails(jsonMfaAuthDetails.toString(),tmpTicket);
                User mfaUser = userDetails.getUser();
                UserPreference up = mfaUser.getUserPreference();
                String tfaremember = request.getParameter("tfaremember");
                // parseBoolean is true only for "true" in any case, so a missing or misspelled
                // tfaremember means no remember cookie.
                rememberTfa = Boolean.parseBoolean(tfaremember);
                int status = userDetails.getSigninStatus();
                if(status != 1)
                {
                    return;
                }
                // secureOnly becomes the Secure flag of the remember cookie set below.
                boolean secureOnly = IAMUtil.isSecure(mfaUser.getZOID(),userDetails.getServiceUrl());
                com.zoho.accounts.internal.signin.SigninUtil.setModeofSigninAttribute(userDetails.getModeOfSignin(), new int[]{userDetails.getPrefOption()});
                // The ticket lifetime is TICKET_EXPIRY_DAYS when getRememberSignIn() is not -1,
                // and MINIMUM_TICKET_VALIDITY_DAYS otherwise, both converted to seconds. The
                // request's remote address is bound into the ticket.
                String ticket = ProtoUtil.generateUserTicket(userDetails.getUser(),request.getRemoteAddr(),userDetails.getRememberSignIn() != -1 ? AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToSeconds() : AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds() );
                if(ticket == null)
                {
                    return;
                }
                
                // The audit mode follows the user's current TFA preference, not the device or
                // method that approved. A preference outside touch ID, QR and push records no
                // sign-in audit.
                if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOUCH_ID)
                {
                	CSPersistenceAPIImpl.updateMFAAudit(request, mfaUser, SIGNIN.getValue(), 
                			MODEMFATOUCHID.getValue(), null, null, null, tmpTicket, null);
                	AccountsSetup.getInstance().incrementAuditStats("MFA-SIGNIN-TOUCHID-SUCCESS");
                }
                else if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_QR)
                {
                	CSPersistenceAPIImpl.updateMFAAudit(request, mfaUser, SIGNIN.getValue(), 
                			MODEMFAQR.getValue(), null, null, null, tmpTicket, null);
                	AccountsSetup.getInstance().incrementAuditStats("MFA-SIGNIN-QR-SUCCESS");
                }
                else if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_PUSH)
                {
                	CSPersistenceAPIImpl.updateMFAAudit(request, mfaUser, SIGNIN.getValue(), 
                			MODEMFAPUSH.getValue(), null, null, null, tmpTicket, null);
                	AccountsSetup.getInstance().incrementAuditStats("MFA-SIGNIN-PUSH-SUCCESS");
                }
                
                // The TFA ticket is stored as a cookie whose name depends on the ZUID and whose
                // lifetime is TFAServlet.getTFATicketValidity(). The boolean flags after
                // secureOnly are passed as they stand.
                if(rememberTfa)
                {
                    String tfaToken = CSPersistenceAPIImpl.generateTFATicket(request,userDetails.getUser(),userDetails.toJsonString());
                    IAMUtil.addCookie(response,Util.getTFACookieName(userDetails.getUser().getZUID()) , tfaToken , null , TFAServlet.getTFATicketValidity() , secureOnly,true, true);
                }       
                // The session is marked TFA-complete and persisted against the token's resource
                // instance before callSuccess receives the new ticket. After this, the temp
                // token's signin status no longer gates anything in this class.
                userDetails.setTFACompleteForCurrSession(true);
                CSPersistenceAPIImpl.updateTFADetails(userDetails.getUser(), userDetails.getResourceInstance(), userDetails.toJsonString());
                TFAServlet.callSuccess(request, response, userDetails, ticket);
            }
		    catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occured during mfa verify from browser", e);
			}
		} 
		else if(uri.equals(cPath + "/device/approval"))
		{
			try 
			{
				LOGGER.log(Level.FINE, "Mfa disable request is approved from device");
				// Device approval, selected by purpose. With an mfaauth token for tokenid, purpose
				// 0 disables TFA for the user and purpose 1 verifies the secondary device named in
				// the token's mfa_secret. Without such a token, a backup code with purpose 1
				// verifies the calling device as a secondary.
				String tokenId = request.getParameter("tokenid");
				String deviceToken = request.getParameter("devicetoken");
				String purposeString = request.getParameter("purpose");
				int purpose = IAMUtil.getInt(purposeString);
				String code = request.getParameter("code");
				
				// The token is scoped to the user resolved during authentication. A null result
				// sends the request to the backup-code branch rather than straight to an error.
				AuthToken at = CSPersistenceAPIImpl.getAuthTokenForTokenId(tokenId, TokenType.mfaauth.name(), user);
				
				if(at != null)
				{
					String tempTicket = at.getToken();
					if(purpose == 0)
					{
						// Credentials are cleared and the approval audited before
						// changeTFAPreference is called. If that call returns false, the reply is
						// a bare error status and the cleared credentials stay cleared.
						Util.clearTFACredentials(user);
						
						AccountsSetup.getInstance().incrementAuditStats("MFA-DISABLE-PUSH-APPROVED");
						
						// The status is 0 for ordinary users and 2 for org admins, passed to
						// changeTFAPreference together with the SMS option.
						int tfastatus = 0;
						
						if(user.isOrgAdmin()) 
						{
							tfastatus = 2;
							CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFADISABLEAPPROVEDBYADMIN.getValue(),
									null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tempTicket, null);
						}
						else
						{
							CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFADISABLEAPPROVED.getValue(),
									null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tempTicket, null);
							AccountsSetup.getInstance().incrementAuditStats("MFA-DISABLE-APPROVED-SUCCESS");
						}
						if(CSPersistenceAPIImpl.changeTFAPreference(ZUID, tfastatus, AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS))
					    {
							// reset the device to SMS mode and drop its primary flag
							UserDevice setUserDeviceDetail = UserDevice.newBuilder().setSetupMode(AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS)
									.setIsPrimary(false).build();
							// The PUT targets the devicetoken parameter, which is the same device
							// that signed this request. It is moved to SMS setup mode and loses
							// its primary flag.
							Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).PUT(setUserDeviceDetail);
					    	JSONObject jsonMfaAuthDetails = Util.convertToJson(at.getAuthTokenDetails().getDetails());
					    	TFAUserDetails userDetails = new TFAUserDetails(jsonMfaAuthDetails.toString(),tempTicket);
					    	// Signin status 2 is written here, where /device/mfa/verify writes 1.
					    	// The checkisDisableApproved message then goes to a channel named by
					    	// the user's ZUID, not by wmsId.
					    	userDetails.setSigninStatus(2);
					        CSPersistenceAPIImpl.updateTempTokenDetails(user,tempTicket,userDetails.toJsonString());
					    	jsonresp.put("status", "success");
							response.getWriter().print(jsonresp);
							// The reply is printed before the message, the audits and the mail. An
							// exception after this point still reaches the catch, which sends the
							// JSON exception response.
							AccountsSetup.getInstance().sendCustomMessage(String.valueOf(user.getZUID()), "checkisDisableApproved");
							
	                        AccountsSetup.getInstance().incrementAuditStats("MFA-DISABLE-SUCCESS");
	                        if(user.isOrgAdmin()) 
	    					{
	                        	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFADISABLEDBYADMIN.getValue(),
	                        			null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tempTicket, null);
	    					}
	                        else
	                        {
	                        	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFADISABLED.getValue(),
	                        			null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tempTicket, null);
	                        }
							LOGGER.log(Level.FINE, "Mfa is Disabled for user : {0}", ZUID);
							Util.sendTFAStatusNotificationMail(request, user, true);
							return;
					    }
						jsonresp.put("status", "error");
						response.getWriter().print(jsonresp);
						return;
					}
					else if(purpose == 1) //Setting up MFA through primary device approval
					{
						JSONObject jsonMfaAuthDetails = Util.convertToJson(at.getAuthTokenDetails().getDetails());
						// mfa_secret is an &-joined list of name=value pairs, and only sectoken is
						// read here. For example, "a=1&sectoken=abc" gives abc. A missing
						// mfa_secret key makes get throw into the catch, and "sectoken" with no
						// value throws ArrayIndexOutOfBoundsException the same way.
						String Secret = String.valueOf(jsonMfaAuthDetails.get("mfa_secret"));
						String secDeviceToken = null;
						if(Util.isValid(Secret))
                        {	
                            String[] secretParams = Secret.split("&");
                            for (String secretParam : secretParams) 
                            {
                                String secretParamName = secretParam.split("=")[0];
                                if("sectoken".equals(secretParamName))
                                {
                                    secDeviceToken = secretParam.split("=")[1];
                                    break;
                                }
                            }
                        }
		                TFAUserDetails tud = new TFAUserDetails();
                        // The secondary device named by sectoken is pushed first, with type
                        // argument 2 and the numeric tokenid. A null secDeviceToken is passed
                        // through as it is.
                        PushUtil.sendPushNotificationToDevice(request,user, secDeviceToken, Long.valueOf(tokenId), 2, -1, null,tud);	
                        // The primary's setup mode is copied onto the secondary. With no primary
                        // device, no device update or mode audit happens, but the reply is still
                        // success.
                        URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID());
                    	deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY,true));
            	        UserDevice primaryuserDevice = (UserDevice) deviceURI.GET();
                        if(primaryuserDevice != null)
                        {	
                        	int setupMode = primaryuserDevice.getSetupMode();
                        	UserDevice userSecondaryDevice = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),secDeviceToken).GET();
                        	
                        	if(userSecondaryDevice != null)
                        	{	
        	                    // The secondary becomes verified, non-primary and unlocked, in the
        	                    // same mode as the primary. Only these four fields are set on the
        	                    // builder.
        	                    UserDevice userSecondaryDeviceBuilder = UserDevice.newBuilder().setIsVerified(true).setIsPrimary(false).setIsLocked(false).setSetupMode(setupMode).build();
                        		Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),secDeviceToken).PUT(userSecondaryDeviceBuilder);
                        	}
                        	AccountsSetup.getInstance().incrementAuditStats("MFA-DISABLE-APPROVED-SUCCESS");
                            if(setupMode == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOUCH_ID )
                            {
                            	LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA Secondary Device mode TouchID Activated----@@@@@@@@@@@@@@@@ ::: ");
                                CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MODEMFATOUCHID.getValue()+'|'+SECONDARY.getValue()+'|'+COMPLETE.getValue(),
                                		null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                                AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-SETUP-TOUCHID-SUCCESS");
                            }
                            else if(setupMode == AccountsConstants.TFAPrefOption.ENABLE_TFA_QR)
                            {
                            	LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA Secondary Device mode ScanQR Activated----@@@@@@@@@@@@@@@@ ::: ");
                                CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MODEMFAQR.getValue()+'|'+SECONDARY.getValue()+'|'+COMPLETE.getValue(),
                                		null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                                AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-SETUP-QR-SUCCESS");
                            }
                            else if(setupMode == AccountsConstants.TFAPrefOption.ENABLE_TFA_PUSH)
                            {
                            	LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA Secondary Device mode PushNotification Activated----@@@@@@@@@@@@@@@@ ::: ");
                                CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MODEMFAPUSH.getValue()+'|'+SECONDARY.getValue()+'|'+COMPLETE.getValue(),
                                		null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                                AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-SETUP-PUSH-SUCCESS");
                            }
                        	
                        }
                        AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-SETUP-USING-PRIMARY-SUCCESS");
                        jsonresp.put("status", "success");
                        response.getWriter().print(jsonresp);
						
					}
					// Reached for every purpose once a token was found. Only purposes 0 and 1
					// wrote a reply, so any other purpose ends with an empty body.
					return;
				}
				else //Setting up MFA through backup code verification
				{
					// The code is verified before purpose is tested. A correct code sent with a
					// purpose other than 1 therefore still answers invalid_code.
					if(code != null)
					{
						// verifyRecoveryCode checks the code against the resolved user's ZUID.
						boolean isBackupCodeVerified = CSPersistenceAPIImpl.verifyRecoveryCode(code, user.getZUID());
						if(isBackupCodeVerified && purpose == 1)
						{
							URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID());
		                	deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY,true));
		        	        UserDevice primaryuserDevice = (UserDevice) deviceURI.GET();
                        	if(primaryuserDevice != null)
                        	{
                        		int setupMode = primaryuserDevice.getSetupMode();
                        		// Here the device being verified is the caller itself, named by
                        		// devicetoken, unlike the approval path, where it came from
                        		// sectoken.
                        		UserDevice userSecondaryDevice = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).GET();
                            	
                            	if(userSecondaryDevice != null)
                            	{	
                            		UserDevice  userSecondaryDeviceBuilder = UserDevice.newBuilder().setIsVerified(true).setIsPrimary(false).setIsLocked(false).setSetupMode(setupMode).build();
                            		Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).PUT(userSecondaryDeviceBuilder);
                            	}
                            	
                                if(setupMode == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOUCH_ID )
                                {
                                	LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA Secondary Device mode TouchID Activated----@@@@@@@@@@@@@@@@ ::: ");
                                    // MFASECONDARYAPPROVALCODE is added to the audit status, so
                                    // this path can be told apart from the primary-approval path
                                    // that records the same mode with SECONDARY and COMPLETE only.
                                    CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MODEMFATOUCHID.getValue()+'|'+SECONDARY.getValue()+'|'+MFASECONDARYAPPROVALCODE.getValue()+'|'+COMPLETE.getValue()
                                    ,null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                                    AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-SETUP-TOUCHID-SUCCESS");
                                }
                                else if(setupMode == AccountsConstants.TFAPrefOption.ENABLE_TFA_QR)
                                {
                                	LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA Secondary Device mode ScanQR Activated----@@@@@@@@@@@@@@@@ ::: ");
                                    CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MODEMFAQR.getValue()+'|'+SECONDARY.getValue()+'|'+MFASECONDARYAPPROVALCODE.getValue()+'|'+COMPLETE.getValue()
                                    ,null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                                	AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-SETUP-QR-SUCCESS");
                                }
                                else if(setupMode == AccountsConstants.TFAPrefOption.ENABLE_TFA_PUSH)
                                {
                                	LOGGER.log(Level.INFO, "@@@@@@@@@@@@----MFA Secondary Device mode PushNotification Activated----@@@@@@@@@@@@@@@@ ::: ");
                                    CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MODEMFAPUSH.getValue()+'|'+SECONDARY.getValue()+'|'+MFASECONDARYAPPROVALCODE.getValue()+'|'+COMPLETE.getValue()
                                    ,null, userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                                	AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-SETUP-PUSH-SUCCESS");
                                }
                                
                                AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-SETUP-USING-CODE-SUCCESS");
                                jsonresp.put("status", "success");
                                response.getWriter().print(jsonresp);
                                return;
                        	}
                        	else
                        	{
                        		jsonresp.put("status", "error");
                                jsonresp.put("cause", "no_primary");
                                jsonresp.put("message", "No Primary Device");
                                response.getWriter().print(jsonresp);
                                return;
                        	}
						}
						else
						{
							LOGGER.log(Level.SEVERE, "Error: Invalid Backup Code: {0}", code);
		                    jsonresp.put("status", "error");
		                    jsonresp.put("cause", "invalid_code");
		                    jsonresp.put("message", "Invalid Backup Code");
		                    response.getWriter().print(jsonresp);
		                    return;
						}
	                }
					else
	                {	
	                    // Reached only when there is neither an mfaauth token for tokenid nor any
	                    // code parameter.
	                    LOGGER.log(Level.SEVERE, "Error: TempAuthToken is Null for token id: {0}", tokenId);
	                    jsonresp.put("status", "error");
	                    jsonresp.put("cause", "at_null");
	                    jsonresp.put("message", "AuthToken is null");
	                    response.getWriter().print(jsonresp);
	                    return;
	                }
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured during disable approval from device", e);Util.sendJsonExceptionErrorResponse(response, e);
                return;
			}
		}
		else if(uri.equals(cPath + "/device/launch/sync"))
		{
			try 
			{
				// App launch sync. It returns the user's other secondary devices, the TFA mode (-1
				// when TFA is off), this device's details and reauth need, and, for a non-primary
				// caller, the primary device's name and trimmed info.
				LOGGER.log(Level.FINE, "Fetch Mode from device by user : {0}",ZUID);
				// status is set to success up front and overwritten by the no_device_entry error
				// below when the calling device has no record.
				jsonresp.put("status","success");
				String deviceToken = request.getParameter("devicetoken");
                URI secDeviceURI = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID()).getQueryString()
                		.setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY,false)).build();

				JSONArray jsonSecDevicesArray = new JSONArray();		
                
		        UserDevice[] secondaryDevices = RestProtoUtil.getAllMessages(secDeviceURI);
		        if(secondaryDevices != null && secondaryDevices.length > 0)
                {
                	for (UserDevice secondaryDevice : secondaryDevices) 
                	{
                		if(secondaryDevice != null)
		                {
                			JSONObject secDeviceDetails = new JSONObject();
                			// The calling device is left out of its own list, so secdevicescount
                			// counts only the other non-primary devices.
                			if(!secondaryDevice.getDeviceToken().equals(deviceToken))
                			{
                				secDeviceDetails.put("secdevicename", secondaryDevice.getDeviceName());
                				secDeviceDetails.put("secdeviceinfo", secondaryDevice.getDeviceInfo());
                				secDeviceDetails.put("secdevicetoken", secondaryDevice.getDeviceToken());
                				secDeviceDetails.put("secisverified", secondaryDevice.getIsVerified());
                				jsonSecDevicesArray.put(secDeviceDetails);
                			}
                        }
                    }
                }
		        jsonresp.put("secdevicescount", jsonSecDevicesArray.length());
                jsonresp.put("secdevices", jsonSecDevicesArray);
                
                boolean isPrimaryDevice = false;
                
                if(Util.isTFAEnabled(user))
                {
                	UserPreference up = user.getUserPreference();
					jsonresp.put("mode", up.getTFAPrefOption());
				}
				else
				{
					jsonresp.put("mode", -1);
				}
                
				// Fetched by devicetoken under the resolved user. If it is null, the reply is the
				// no_device_entry error alone and the remaining fields are not sent.
				UserDevice thisDevice = Accounts.getUserDeviceURI(user.getZaid(), (Long) user.getZUID(), deviceToken).GET();

				if(thisDevice == null){
					jsonresp.put("status", "error");
					jsonresp.put("cause", "no_device_entry");
					response.getWriter().print(jsonresp);
					return;
				}
				if(thisDevice.getIsPrimary()){
					isPrimaryDevice = true;
				}
				jsonresp.put("ser_os_version",thisDevice.getDeviceOsVersion());
				jsonresp.put("ser_device_name",thisDevice.getDeviceName());
				jsonresp.put("ser_device_info",thisDevice.getDeviceInfo());

				// isReAuthNeeded may first store the hash of the supplied refresh_token on this
				// device. The result is sent here as 1 or 0; the v2 path sends a boolean.
				boolean isReauth = isReAuthNeeded(thisDevice,request);
				
				jsonresp.put("isReauth",isReauth?1:0);

			        if(isPrimaryDevice)
                {
                	jsonresp.put("primary", 1);
                }
                else
                {
		        	jsonresp.put("primary", 0);
                    URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID());
                	deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY,true));
        	        // userDevice now points at the primary device rather than the caller. The
        	        // audit below uses thisDevice, so it still names the caller.
        	        userDevice = (UserDevice) deviceURI.GET();
                    if(userDevice != null)
                    {
                        String sendPrimaryDeviceName = userDevice.getDeviceName(); 
                        String sendPrimaryDeviceInfo = null;
                        String DeviceDetails = userDevice.getDeviceInfo();
                        // Everything from the last '[' onward is stripped. For example, "Model A
                        // [v2]" becomes "Model A ", and info without '[' is sent unchanged.
                        if(DeviceDetails != null && DeviceDetails.contains("["))
                        {	
                            int index = DeviceDetails.lastIndexOf('[');
                            sendPrimaryDeviceInfo = DeviceDetails.substring(0,index);
                        }
                        else
                        {
                            sendPrimaryDeviceInfo = DeviceDetails;
                        }
                        int setupMode = userDevice.getSetupMode();
                        if(Util.isTFAEnabled(user))
        				{
        					UserPreference up = user.getUserPreference();
        					// primarymode is sent only when TFA is on and the primary's setup mode
        					// equals the user's TFA preference. Otherwise the key is absent.
        					if(up.getTFAPrefOption() == setupMode)
        					{
        						jsonresp.put("primarymode", setupMode);
        					}
        				}
                        
                        jsonresp.put("devicename", sendPrimaryDeviceName);
                        jsonresp.put("deviceinfo", sendPrimaryDeviceInfo);
                    }
                }
		        // incrementing one auth stats
                AccountsSetup.getInstance().incrementAuditStats("ONEAUTH-LAUNCH-SYNC");
                // The audit is keyed by the calling device's name and the devicetoken parameter,
                // with "0" as the ticket.
                CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), ONEAUTHSYNC.getValue()+"|"+COMPLETE.getValue(), null, thisDevice.getDeviceName(), deviceToken, "0", null);
		        
                jsonresp.put("emailid", user.getPrimaryEmail());
                jsonresp.put("displayname", user.getDisplayName());
                // mfapolicymodes is added only when Util returns a non-null string.
                String mfaPolicyModes = Util.getUserAuthDomainMFAPolicyModes(user);
                if(mfaPolicyModes != null)
                {
                	jsonresp.put("mfapolicymodes", mfaPolicyModes);
                }
                response.getWriter().print(jsonresp);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured when fetching mode", e);Util.sendJsonExceptionErrorResponse(response, e);
                return;
            }
        }
		else if(uri.equals(cPath + "/device/v2/launch/sync"))
		{
			try 
			{
				// Version 2 of the sync returns every device, primary included, each flagged
				// is_current, and points at the primary by its index in that array instead of
				// repeating its details.
				LOGGER.log(Level.FINE, "Fetch Mode v2 from device by user : {0}",ZUID);
				jsonresp.put("status","success");
				int primaryId = -1;
				boolean isPrimaryFound = false;
				String deviceToken = request.getParameter("devicetoken");
				UserDevice thisDevice =  null;
				JSONArray deviceArray = new JSONArray();
				
				final UserDevice[] devices = RestProtoUtil.getAllMessages(Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID()));
				if(devices != null && devices.length > 0)
		        {
                	for (UserDevice device : devices) 
                	{
                		if(device != null)
		                {
                			final JSONObject deviceDetais = new JSONObject();
                			deviceDetais.put("devicename", device.getDeviceName());
                			deviceDetais.put("devicetoken", device.getDeviceToken());
                			deviceDetais.put("deviceinfo", device.getDeviceInfo());
                			deviceDetais.put("is_primary", device.getIsPrimary());
                			deviceDetais.put("is_locked", device.getIsLocked());
                			deviceDetais.put("is_verified", device.getIsVerified());
                			deviceDetais.put("is_current", device.getDeviceToken().equals(deviceToken));
                			if(device.getDeviceToken().equals(deviceToken)){
                				thisDevice = device;
                			}
                			deviceArray.put(deviceDetais);
                			// primaryId counts non-null devices up to and including the first
                			// primary, so it ends as that device's index in deviceArray. For
                			// example, [secondary, primary, secondary] gives 0, then 1 with found
                			// set, so primary_idx is 1. With no primary, primary_idx is reported
                			// as -1.
                			if(!isPrimaryFound){
                				primaryId++;
                				if(device.getIsPrimary()){
                					isPrimaryFound = true;
                				}
                			}
                        }
                    }
                }

				if(thisDevice == null){
					jsonresp.put("status", "error");
					jsonresp.put("cause", "no_device_entry");
					response.getWriter().print(jsonresp);
					return;
				}
				boolean isReauth = isReAuthNeeded(thisDevice,request);
				jsonresp.put("isReauth",isReauth);

				jsonresp.put("devices", deviceArray);
				jsonresp.put("has_primary", isPrimaryFound);
				// has_primary and primary_idx come from the same loop, so the index is only
				// meaningful when has_primary is true.
				jsonresp.put("primary_idx", isPrimaryFound ? primaryId : -1);

				if(thisDevice.getIsPrimary())
				{
					jsonresp.put("primary", 1);
				}
				else
				{
					jsonresp.put("primary", 0);

				}
				
				if(Util.isTFAEnabled(user))
				{
					UserPreference up = user.getUserPreference();
					jsonresp.put("mode", up.getTFAPrefOption());
				}
				else
				{
					jsonresp.put("mode", -1);
				}
				jsonresp.put("email_id", user.getPrimaryEmail());
				jsonresp.put("display_name", user.getDisplayName());
				String mfaPolicyModes = Util.getUserAuthDomainMFAPolicyModes(user);
                if(mfaPolicyModes != null)
                {
                	jsonresp.put("mfapolicymodes", mfaPolicyModes);
                }
                response.getWriter().print(jsonresp);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured when fetching mode", e);Util.sendJsonExceptionErrorResponse(response, e);
                return;
            }
        }
		else if(uri.equals(cPath + "/device/reauth")){
            // Re-authentication by password for the calling device. On success,
            // OAuth2Util.activeRefershToken is called with the device found by devicetoken; a
            // wrong password answers invalid_password.
            String passwordFromRequest = request.getParameter("password");
            try{
                // The password is checked against the user's Zaid and ZUID string. A null password
                // is passed through to verifyPassword as it is.
                if(AuthUtil.verifyPassword(user.getZaid(), String.valueOf(user.getZUID()),passwordFromRequest)){
					String deviceToken = request.getParameter("devicetoken");
					UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), (Long) user.getZUID(), deviceToken).GET();
					OAuth2Util.activeRefershToken(device, user);
					jsonresp.put("status","success");
					response.getWriter().print(jsonresp);
				}else{
					jsonresp.put("status","error");
					jsonresp.put("cause","invalid_password");
					response.getWriter().print(jsonresp);
				}
			}catch(Exception e){
				LOGGER.log(Level.WARNING, "Exception occured while reauth", e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}
		}
		else if(uri.equals(cPath + "/device/secondary/configure"))
                {
			try 
			{
				// Puts the calling device into the primary's setup mode. With makeprimary=true it
				// also becomes primary and the old primary is demoted. Both paths first rewrite
				// the TFA preference with the primary's mode.
				String deviceToken = request.getParameter("devicetoken");
				String makeprimary = request.getParameter("makeprimary");
				boolean make_primary = Boolean.parseBoolean(makeprimary);
				
				URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID());
            	deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY,true));
    	        UserDevice primaryuserDevice = (UserDevice) deviceURI.GET();
    	        if(primaryuserDevice != null)
                {
                	int primaryMode = primaryuserDevice.getSetupMode();
                    if(make_primary)
                    {
                    	String oldPrimaryDeviceToken = primaryuserDevice.getDeviceToken();
                    	// The status passed to changeTFAPreference is 1 when the user may disable
                    	// TFA and 3 otherwise. The isTFAEnabled call on the next line returns a
                    	// value that nothing reads.
                    	int userMFAStatus = Util.isUserAllowedToDisableTFA(user) ? 1 : 3;
						Util.isTFAEnabled(user);
		                    if(CSPersistenceAPIImpl.changeTFAPreference(ZUID, userMFAStatus, primaryMode))
		                    {
		                    	// The new primary is written first, as verified, unlocked and in
		                    	// the primary's mode. The old primary is then cleared by the token
		                    	// captured before the update.
		                    	UserDevice userDeviceBuilder = UserDevice.newBuilder().setIsVerified(true).setIsPrimary(true).setIsLocked(false).setSetupMode(primaryMode).build();
		                		Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).PUT(userDeviceBuilder);
		                		
		                		// setting the primary device isprimary to false.
		                		
		                		UserDevice oldprimaryuserDeviceBuilder = UserDevice.newBuilder().setIsPrimary(false).build();
		                		// Only the primary flag is set on this builder, so the old
		                		// primary's other fields are not part of the PUT.
		                		Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),oldPrimaryDeviceToken).PUT(oldprimaryuserDeviceBuilder);
		                		jsonresp.put("status", "success");
				            	response.getWriter().print(jsonresp);
				            	return;
		                    }
                    	
                    }
                    else
                    {	
                    	int userMFAStatus = Util.isUserAllowedToDisableTFA(user) ? 1 : 3;
						Util.isTFAEnabled(user);
	                    	if(CSPersistenceAPIImpl.changeTFAPreference(ZUID, userMFAStatus, primaryMode))
	                    	{
		                		UserDevice userDeviceBuilder = UserDevice.newBuilder().setIsVerified(true).setIsPrimary(false).setIsLocked(false).setSetupMode(primaryMode).build();
		                		Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).PUT(userDeviceBuilder);
		                		jsonresp.put("status", "success");
				            	response.getWriter().print(jsonresp);
				            	return;
		                    }
                    	
                    }
                    
                }
    	        // Reached when the user has no primary device or changeTFAPreference returns
    	        // false.
    	        jsonresp.put("status", "error");
                response.getWriter().print(jsonresp);
                return;
            } catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured when Configuring Secondary device", e);Util.sendJsonExceptionErrorResponse(response, e);
			return;
		    }
		}
		else if(uri.equals(cPath + "/device/pending/notification"))
		{
			try 
			{
				// Resends a pending setup-approval push to the calling device, based on the user's
				// current mfaauth temp token found by type alone.
				String deviceToken = request.getParameter("devicetoken");
				AuthToken at = CSPersistenceAPIImpl.getAuthTokenHavingTokenType(TokenType.mfaauth.name(), user);
				if(at != null)
                {	
					JSONObject jsonMfaAuthDetails = Util.convertToJson(at.getAuthTokenDetails().getDetails());
					jsonresp.put("status", "success");
                    response.getWriter().print(jsonresp);
					// Success has already been printed. A token whose details lack mfa_secret gets
					// no push.
					if(jsonMfaAuthDetails.has("mfa_secret"))
					{
						String Secret = String.valueOf(jsonMfaAuthDetails.get("mfa_secret"));
						String ip = null;
						if(Util.isValid(Secret))
                        {	
                            String[] secretParams = Secret.split("&");
                            for (String secretParam : secretParams) 
                            {
                                String secretParamName = secretParam.split("=")[0];
                                // ip is read with an unlimited split, so for "ip=a=b" only "a" is
                                // taken.
                                if("ip".equals(secretParamName))
                                {
                                    ip = secretParam.split("=")[1];
                                    break;
                                }
                            }
                        }
						
						JSONObject secretJson = new JSONObject();
						for (String secretParam : Secret.split("&"))
						{
							// The limit of 2 keeps any '=' inside a value, so "x=a=b" maps x to
							// "a=b", and a bare name such as "flag" maps to the empty string.
							String[] nameValue = secretParam.split("=", 2);
							secretJson.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
						}
						// The secret pairs are sent as a JSON payload to the calling device under
						// the SETUP_APPROVAL category, along with the ip read above, which may be
						// null.
						PushUtil.sendPush(user, deviceToken, "Pending Resend", secretJson, ip, 0,
								"SETUP_APPROVAL", null, "Pending Resend","true", "false");
					}
                }
				else
				{
					jsonresp.put("status", "error");
					jsonresp.put("cause", "at_null");
					jsonresp.put("message", "temp token is null");
                    response.getWriter().print(jsonresp);
				}
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occured when getting pending notification", e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}	
		}
		else if(uri.equals(cPath + "/device/remotelogout/getactivesessions"))
		{
			try 
			{
				// Lists the user's sessions. A null list is answered the same way as an empty one,
				// and the audit uses the signing device's name with the devicetoken parameter.
				String deviceToken = request.getParameter("devicetoken");
				LOGGER.log(Level.FINE, "Get ActiveSessions request from device by user : {0}", ZUID);
				List<UserSession> allSessions = Util.USERAPI.getAllSessions(ZUID);
				if(allSessions != null)
				{
					// org.json builds the array from the UserSession objects themselves, so each
					// entry's fields come from that class's getters.
					JSONArray jsonSessions = new JSONArray(allSessions);
					jsonresp.put("status", "success");
					jsonresp.put("sessions", jsonSessions);
	 	            response.getWriter().print(jsonresp);
				}
				else
				{
					JSONArray jsonSessions = new JSONArray();
					jsonresp.put("status", "success");
					jsonresp.put("sessions", jsonSessions);
		            response.getWriter().print(jsonresp);
				}
				AccountsSetup.getInstance().incrementAuditStats("ONEAUTH-ACTIVE-SESSIONS-FETCH");
			 	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), ACTIVESESSIONSFETCH.getValue(), 
			 			null, userDevice.getDeviceName(), deviceToken, "0", null); 
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occured when getting the activesessions", e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}
			
		}
		else if(uri.equals(cPath + "/device/v2/remotelogout/getactivesessions"))
		{
			try 
			{
				String deviceToken = request.getParameter("devicetoken");
				LOGGER.log(Level.FINE, "Get ActiveSessions request from device by user : {0}", ZUID);
				List<UserSession> allSessions = Util.USERAPI.getAllSessions(ZUID);
				if(allSessions != null)
				{
					JSONArray jsonSessions = new JSONArray();
					// Each session's getData() is parsed as a JSON object, then given browser, OS
					// and device type from its user agent. IP info is added only when IPInfo
					// returns an entry for the source address.
					for(UserSession u: allSessions){
						JSONObject j =  new JSONObject(u.getData());
						UserAgent ua = new UserAgent(u.getUserAgent());
						j.put("browser", ua.getBrowserName());
						j.put("os", ua.getOsName());
						j.put("devicetype", ua.getDeviceType());
						// A null IPInfo leaves the IPInfo key off that session rather than failing
						// the list.
						IPInfo ifo = IPInfo.getIPInfo(u.getFromIP());
						if(ifo != null){
							j.put("IPInfo", ifo.getAsJson());
						}
						jsonSessions.put(j);
					}
					jsonresp.put("status", "success");
					jsonresp.put("sessions", jsonSessions);
					response.getWriter().print(jsonresp);
				}
				else
				{
					JSONArray jsonSessions = new JSONArray();
					jsonresp.put("status", "success");
					jsonresp.put("sessions", jsonSessions);
		            response.getWriter().print(jsonresp);
				}
				AccountsSetup.getInstance().incrementAuditStats("ONEAUTH-ACTIVE-SESSIONS-FETCH");
			 	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), ACTIVESESSIONSFETCH.getValue(),
						null, userDevice.getDeviceName(), deviceToken, "0", null);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception occured when getting the activesessions", e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}

		}
		else if(uri.equals(cPath + "/device/remotelogout/terminateall"))
		{
			try 
			{
				String deviceToken = request.getParameter("devicetoken");
				// closeAllSessions returns whether it succeeded. On false, the reply names
				// closeAllSessions as the cause and no audit is written.
				if(Util.USERAPI.closeAllSessions(ZUID))
				{
					LOGGER.log(Level.FINE, "Terminated All Active Sessions for user: {0}",ZUID);
					jsonresp.put("status", "success");
	 	            response.getWriter().print(jsonresp);	
	 	            AccountsSetup.getInstance().incrementAuditStats("ONEAUTH-TERMINATE-ALL-SESSIONS");
		 	    	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), TERMINATEALLSESSIONS.getValue(),
		 	    			null, userDevice.getDeviceName(), deviceToken, "0", null);
					return;
				}
				else
				{
					LOGGER.log(Level.WARNING, "Error: Problem during Terminating All Active Sessions for user: {0}", ZUID);
					jsonresp.put("status", "error");
	 	            jsonresp.put("cause", "closeAllSessions");
	 	            jsonresp.put("message", "Something went wrong when terminating all sessions");
					response.getWriter().print(jsonresp);
		            return;
				}
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occured during terminating all session", e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}		
		}
		else if(uri.equals(cPath + "/device/remotelogout/terminate"))
		{
			try 
			{
				String ticket = request.getParameter("ticket");
				String deviceToken = request.getParameter("devicetoken");
	            // The ticket arrives encrypted and is decrypted with CryptoUtil. An absent or
	            // empty value becomes null and leads to ticketuser_null.
	            ticket = Util.isValid(ticket) ? CryptoUtil.decrypt("iamsecret", ticket) : null;
				// user is non-null on every signed path, so the outcome here depends on whether
				// the decrypted ticket is non-null.
				if(user != null && ticket != null)
				{
				    com.zoho.accounts.internal.util.Util.deleteTokenPairDBTicket(user,ticket);
					LOGGER.log(Level.FINE, "Remote Logout Terminated a Session for user: {0}",ZUID);
					jsonresp.put("status", "success");
	 	            response.getWriter().print(jsonresp);
	 	            AccountsSetup.getInstance().incrementAuditStats("ONEAUTH-TERMINATE-A-SESSION");
		 	    	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), TERMINATESESSION.getValue(),
		 	    			null, userDevice.getDeviceName(), deviceToken, "0", null);
					return;
				}
				else
				{
					LOGGER.log(Level.WARNING, "Error: Problem Terminating Session for ticket received from user device");
					jsonresp.put("status", "error");
					jsonresp.put("cause", "ticketuser_null");
					jsonresp.put("message", "Not a valid ticket");
					response.getWriter().print(jsonresp);
		            return;
				}
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occured during terminating a session", e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}		
		}
		else if(uri.equals(cPath + "/device/remotelogout/terminateselected"))
		{
			try{
				
				// ticketCol is a comma-separated list of encrypted tickets. A null parameter makes
				// split throw into the catch.
				String ticketParam = request.getParameter("ticketCol");
				
	            String[] tickets = ticketParam.split(",");
	            
	            for(String s: tickets){
	            	
	            	String ticket = s;
	            	
	            	// Each entry is decrypted independently, and an empty entry between two commas
	            	// becomes null.
	            	ticket = Util.isValid(ticket) ? CryptoUtil.decrypt("iamsecret", ticket) : null;
					
	            	User ticketUser = Util.USERAPI.getTicketUser(ticket);
					
					// A ticket is deleted only if its ticket user has this ZUID. The loop stops at
					// the first ticket that fails, so tickets deleted earlier stay deleted while
					// the reply is an error.
					if(ticketUser != null && ticketUser.getZUID() == ZUID){
						
						com.zoho.accounts.internal.util.Util.deleteTokenPairDBTicket(ticketUser,ticket);
						
						LOGGER.log(Level.FINE, "Remote Logout Terminated a Session for user: {0}",ZUID);
						
					}
					
					else{
						
						LOGGER.log(Level.WARNING, "Error: Problem Terminating Session for ticket received from user device");
						
						jsonresp.put("status", "error");
						jsonresp.put("cause", "ticketuser_null");
						jsonresp.put("message", "Not a valid ticket");
						response.getWriter().print(jsonresp);
						
			            return;
					}
	            }
	            
	            jsonresp.put("status", "success");
				response.getWriter().print(jsonresp);
				
			} catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occured during terminating a session", e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}
		}
		else if(uri.equals(cPath + "/device/lockapp"))
		{
            try
            {
                // This value was signed together with the ZUID in the authentication step.
                // parseBoolean makes anything other than "true" in any case an unlock.
                String lock_app = request.getParameter("lockapp");
                boolean is_locked = Boolean.parseBoolean(lock_app);
                String deviceToken = request.getParameter("devicetoken");
                
                // Only isLocked is set on the builder, and the PUT targets the device named by
                // devicetoken.
                UserDevice setUserDeviceDetail = UserDevice.newBuilder().setIsLocked(is_locked).build();
                Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).PUT(setUserDeviceDetail);
                
                if(is_locked)
                {
                	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFALOCKAPP.getValue(), 
                			null, userDevice.getDeviceName(), deviceToken, "0", null);
                    AccountsSetup.getInstance().incrementAuditStats("ONEAUTH-LOCK-APP");
                    LOGGER.log(Level.FINE, "Mfa OneAuth App is Locked by user : {0}",ZUID);
                    jsonresp.put("status", "locked");
                	response.getWriter().print(jsonresp);
                }
                else
                {
                	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFAUNLOCKAPP.getValue(), 
                			null, userDevice.getDeviceName(), deviceToken, "0", null);
                	AccountsSetup.getInstance().incrementAuditStats("ONEAUTH-UNLOCK-APP");
                	LOGGER.log(Level.FINE, "Mfa OneAuth App is UnLocked by user : {0}",ZUID);
                	jsonresp.put("status", "unlocked");
                    response.getWriter().print(jsonresp);
                }
            }
            catch (Exception e) 
            {
			    LOGGER.log(Level.WARNING,"Exception occured during lock/unlock mfa app", e);Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}		
		}
		
		else if(uri.equals(cPath + "/device/signout"))
		{
            try
            {
                // The primary check uses userDevice, loaded by this same devicetoken during
                // authentication, so a primary device cannot remove itself here.
                String deviceToken = request.getParameter("devicetoken");
                if(userDevice.getIsPrimary())
                {
                	jsonresp.put("status", "failure");
                	jsonresp.put("reason", "primary_device");
                	response.getWriter().print(jsonresp);
                 	return;
                }
                
                // DELETE reports whether a record was removed.
                boolean isDeleted = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).DELETE();
                // A false result returns with no body and no audit.
                if(!isDeleted)
                {
                	return;
                }
                
                CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFASIGNOUT.getValue(), 
            			null, userDevice.getDeviceName(), deviceToken, "0", null);
                AccountsSetup.getInstance().incrementAuditStats("ONEAUTH-SIGNOUT");
                jsonresp.put("status", "success");
             	response.getWriter().print(jsonresp);
                
            }
            catch (Exception e) 
            {
                LOGGER.log(Level.WARNING,"Exception occured during lock/unlock mfa app", e);Util.sendJsonExceptionErrorResponse(response, e);
                return;
            }       
        }
		
		else if(uri.equals(cPath + "/device/update"))
		{
		    try
            {
		        // The device record is found by its old devicetoken and rewritten with the new
		        // token, OS version, info and name. Later calls must then send newdevicetoken as
		        // devicetoken, because signatures are checked against the record found by that
		        // value.
		        String deviceToken = request.getParameter("devicetoken");
                String deviceOsVersion = request.getParameter("osversion");
                String device_info = request.getParameter("deviceinfo");
                String newDeviceToken = request.getParameter("newdevicetoken");
                String deviceName = request.getParameter("devicename");
                
                UserDevice userDeviceBuilder = UserDevice.newBuilder().setDeviceToken(newDeviceToken)
                		.setDeviceOsVersion(deviceOsVersion).setDeviceInfo(device_info).setDeviceName(deviceName).build();
                // The audit that follows records the new name and new token, not the values that
                // were replaced.
                Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).PUT(userDeviceBuilder);
                
                // "0" is recorded in the ticket slot, as in the other device-only audits of this
                // servlet.
                CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFAUPDATEDDEVICEDETAILS.getValue(), 
            			null, deviceName, newDeviceToken, "0", null);
            	jsonresp.put("status", "success");
                response.getWriter().print(jsonresp);
		    }
		    catch (Exception ie) 
		    {
                LOGGER.log(Level.WARNING, "Exception while updating device details :: ", ie);Util.sendJsonExceptionErrorResponse(response, ie);
				return;
		    }
		}
		else if(uri.equals(cPath + "/device/totp/secret"))
		{
		    try
            {
                // Creates a TOTP secret of the oneauth type. If generateSecretKey returns an
                // invalid string, the call returns with no body.
                String secretKeyJson = CSPersistenceAPIImpl.generateSecretKey(request,user,com.zoho.accounts.internal.util.AccountsInternalConst.TotpType.oneauth);
                if (!Util.isValid(secretKeyJson)) {
                    return;
                }
                JSONObject json = new JSONObject(secretKeyJson);
                jsonresp.put("status", "success");
                jsonresp.put("secretkey", json.getString("secretkey"));
                // The generated token is returned encrypted. /device/totp/verify takes a token
                // parameter along with the code and passes both to verifyTOTPCode.
                String encrptedToken = CryptoUtil.encrypt("iamsecret", json.getString("token"));
                jsonresp.put("token", encrptedToken);
                response.getWriter().print(jsonresp);
            }
		    catch (Exception ie) 
		    {
                LOGGER.log(Level.WARNING, "Exception while generating secret key in TOTP :: ", ie);
            }
		}
		else if(uri.equals(cPath + "/device/totp/secsecret"))
		{
		    try
            {
                // Only a secret key that is both primary and verified qualifies. When none
                // matches, the reply is usk_null.
                UserSecretKey usk = Accounts.getUserSecretKeyURI(user.getZaid(),(Long)user.getZUID()).getQueryString()
                		.setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY,true)
                			.and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED,true)))
                				.build().GET();
                if(usk != null)
                {	
                    // The stored key is decrypted with CryptoUtil before it is returned in plain
                    // form in the reply.
                    String secretKey = CryptoUtil.decrypt("recovery_secret", usk.getSecretKey()); 
                    jsonresp.put("status", "success");
                    jsonresp.put("secretkey", secretKey);
                    response.getWriter().print(jsonresp);
                    return;
                }
                else
                {	
                    jsonresp.put("status", "error");
                    jsonresp.put("cause", "usk_null");
                    response.getWriter().print(jsonresp);
                    return;
                }
		    }
		    catch (Exception ie) 
		    {
                LOGGER.log(Level.WARNING, "Exception while generating Sec secret key in TOTP :: ", ie);
            }
		}
		else if(uri.startsWith(cPath + "/device/totp/verify"))
		{
			try
		    {
		        // Matched by prefix. /device/totp/secverify does not start with
		        // /device/totp/verify, so the two branches never overlap.
		        String code = request.getParameter("code");
	            String token = request.getParameter("token");
	            if (!Util.isValid(code)) {
	                jsonresp.put("status", "error");
	                jsonresp.put("cause", "invalid_code");
                    response.getWriter().print(jsonresp);
                    return;
                }
		        // verifyTOTPCode receives the request, the user, the code and the token exactly as
		        // the client sent them.
		        if(CSPersistenceAPIImpl.verifyTOTPCode(request,user, code,token))
                {
                    jsonresp.put("status", "success");
                    response.getWriter().print(jsonresp);
                    return;
                }
		        else
                {
		            jsonresp.put("status", "error");
	                jsonresp.put("cause", "invalid_code");
                    response.getWriter().print(jsonresp);
		            return;
                }
		    }
		    catch (JSONException ex) 
		    {
                LOGGER.log(Level.WARNING, "Json Exception while verifying secret key in totp :: ", ex);
            }
		    catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception while verifying secret key in totp :: ", e);
            }
		    // Reached only after an exception has been logged. The reply is then the plain text
		    // "error" rather than a JSON object.
		    response.getWriter().print("error");
		}
		else if(uri.startsWith(cPath + "/device/totp/secverify"))
		{
			try
		    {
		        // Unlike /device/totp/verify, no token parameter is read. The code is checked
		        // against the user's stored oneauth TOTP secret.
		        String code = request.getParameter("code");
	            if (!Util.isValid(code)) {
	                jsonresp.put("status", "error");
	                jsonresp.put("cause", "invalid_code");
                    response.getWriter().print(jsonresp);
                    return;
                }
		        // Exceptions skip the JSON reply and fall through to the plain "error" printed
		        // after the catches.
		        if(CSPersistenceAPIImpl.verifyTOTP(user, code, com.zoho.accounts.internal.util.AccountsInternalConst.TotpType.oneauth))
                {
                    jsonresp.put("status", "success");
                    response.getWriter().print(jsonresp);
		            return;
                }
		        else
                {
		            jsonresp.put("status", "error");
	                jsonresp.put("cause", "invalid_code");
                    response.getWriter().print(jsonresp);
		            return;
                }
		    }
		    catch (JSONException ex) 
		    {
                LOGGER.log(Level.WARNING, "Json Exception while verifying sec secret key in totp :: ", ex);
            }
		    catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception while verifying sec secret key in totp :: ", e);
            }
		    response.getWriter().print("error");
		}
		else if(uri.equals(cPath + "/device/push/resend"))
		{
			try 
			{
				// Unsigned path driven by the thread-local temp token. It resends the sign-in push
				// to the device named by devicetoken, or to the primary device when none is given.
				String deviceToken = request.getParameter("devicetoken");
				AuthToken at = Util.getTempAuthTokenFromThreadLocal();
	            String tmpTicket = at.getToken();
	            JSONObject jsonMfaAuthDetails = Util.getTempAuthTokenDataFromThreadLocal();
	            TFAUserDetails userDetails = new TFAUserDetails(jsonMfaAuthDetails.toString(),tmpTicket);
	            User mfaUser = userDetails.getUser();
	            String deviceName = null;
	            long tempTokenId = CSPersistenceAPIImpl.getTokenIdForTempToken(tmpTicket,mfaUser);
	            // When there is no primary device, deviceToken and deviceName stay as they were
	            // (null or invalid) and are passed on that way to the audit and the push.
	            if(!Util.isValid(deviceToken))
                {	
                    URI deviceURI = Accounts.getUserDeviceURI(mfaUser.getZaid(),(Long)mfaUser.getZUID());
                	deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY,true));
        	        UserDevice primaryuserDevice = (UserDevice) deviceURI.GET();
                    if(primaryuserDevice != null)
                    {
                        deviceToken = primaryuserDevice.getDeviceToken();
                        deviceName = primaryuserDevice.getDeviceName();
                    }
                }
	            else
                {	
	                UserDevice secondaryDevice = Accounts.getUserDeviceURI(mfaUser.getZaid(),(Long)mfaUser.getZUID(),deviceToken).GET();
	                // A token that matches no device makes secondaryDevice null, so this line
	                // throws. The catch only logs, so no body is sent.
	                deviceName = secondaryDevice.getDeviceName();
                }
	            
                CSPersistenceAPIImpl.updateMFAAudit(request, mfaUser, SIGNIN.getValue(), MFARESENDPUSH.getValue(), 
                		null, deviceName, deviceToken, tmpTicket, null);
                AccountsSetup.getInstance().incrementAuditStats("MFA-PUSHNOTIFICATION-RESEND-PUSH-SENT");
	            // -1 is passed as the type argument here, where the purpose-1 approval path passes
	            // 2. The user's preferred option and the TFAUserDetails go with the push.
	            PushUtil.sendPushNotificationToDevice(request,mfaUser, deviceToken, tempTokenId, -1,userDetails.getPrefOption(), null,userDetails);
	            jsonresp.put("status", "success");
				response.getWriter().print(jsonresp);
	            return;
            }
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occured during mfa resend push", e);
            }
		}
		else if(uri.equals(cPath + "/device/offline/code"))
		{
           try
           {
               // Unsigned path that creates, once per temp token, the offline code drawn by GET
               // /device/offline/qrcode. The reply is the wmsId as plain text.
               AuthToken at = Util.getTempAuthTokenFromThreadLocal();
               String tmpTicket = at.getToken();
               JSONObject jsonMfaAuthDetails = Util.getTempAuthTokenDataFromThreadLocal();
               TFAUserDetails userDetails = new TFAUserDetails(jsonMfaAuthDetails.toString(),tmpTicket);
               User mfaUser = userDetails.getUser();
               String wmsId = userDetails.getWMSId();
               // An existing wmsId is returned unchanged. Otherwise it becomes "$" followed by
               // generate(7) and is saved on the temp token before it is printed.
               if(wmsId == null)
               {	
                   wmsId = "$";
                   String random = MailUtil.Generator.VerificationCode.generate(7);
                   wmsId = wmsId.concat(random);
                   
                   userDetails.setWMSId(wmsId);
                   CSPersistenceAPIImpl.updateTempTokenDetails(mfaUser,tmpTicket,userDetails.toJsonString());
                   AccountsSetup.getInstance().incrementAuditStats("MFA-GENERATE_OFFLINE-CODE");
               }     
               // Printed whether it was just created or already stored, so repeated calls return
               // the same value.
               response.getWriter().print(wmsId);
           }
           catch (Exception e) 
           {
              LOGGER.log(Level.WARNING, "Exception occured during generating offline code", e);
           }
        }
		
		else if(uri.equals(cPath + "/device/tfapref/deactivate"))
		{
			try 
			{
				// The stored JSON puts the device name under the key deviceToken. The new token
				// string is used as the ticket in every audit of this request.
				JSONObject jsonUserTempData = new JSONObject();
			    jsonUserTempData.put("deviceToken",userDevice.getDeviceName());
			    // The token is created, and the init audit written, before the password is
			    // checked. A wrong password still leaves a new mfaauth token with validity
			    // MFA_TEMP_TICKET_VALIDITY.
			    String tmpTicket = CSPersistenceAPIImpl.generateTempToken(request,user, jsonUserTempData.toString(), true, MFA_TEMP_TICKET_VALIDITY, TokenType.mfaauth.name());
				
				// The init audit records disable for a primary device and reset for a secondary,
				// matching the two outcomes below.
				if(userDevice.getIsPrimary())
				{
					CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFADISABLEINIT.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
				}
				else
				{
					CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFARESETINIT.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
				}
				String password = request.getParameter("password");
				String deviceToken = request.getParameter("devicetoken");
				
				// A failed password replies invalidpassword and adds an audit carrying the
				// INVALID_PASSWORD error.
				if(!CSPersistenceAPIImpl.verifyPassword(user, password))
				{
			    	jsonresp.put("status", "invalidpassword");
                    response.getWriter().print(jsonresp);
                    CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), null, MFAAuditError.INVALID_PASSWORD.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
                 	return;
			    }
				else
				{
					// A secondary device is reset to setup mode 0 and marked unverified. The
					// user's TFA preference is left as it is.
					if(!userDevice.getIsPrimary())
					{
                        UserDevice setUserDeviceDetail = UserDevice.newBuilder().setSetupMode(0).setIsVerified(false).build();
						Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).PUT(setUserDeviceDetail);
						jsonresp.put("status", "success");
						response.getWriter().print(jsonresp);
						CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFARESET.getValue(), null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
						AccountsSetup.getInstance().incrementAuditStats("MFA-RESET-SUCCESS");
						return;
					}
					
					// For the primary, disabling requires isUserAllowedToDisableTFA. Otherwise the
					// reply is update_not_allowed with a DISABLE_NOT_ALLOWED audit.
					if(!Util.isUserAllowedToDisableTFA(user))
					{
						jsonresp.put("status", "update_not_allowed");
                        response.getWriter().print(jsonresp);
                        CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), null, MFAAuditError.DISABLE_NOT_ALLOWED.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
						return;
					}
					else
					{
						// Credentials are cleared before changeTFAPreference is called with status
						// 0 and the SMS option. On a false return the reply is a bare error and
						// the credentials stay cleared.
						Util.clearTFACredentials(user);
						
						if(CSPersistenceAPIImpl.changeTFAPreference(ZUID, 0, AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS))
	                    {
							// reset the device to SMS mode, not primary and not verified
							UserDevice setUserDeviceDetail = UserDevice.newBuilder()
									.setSetupMode(AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS).setIsPrimary(false).setIsVerified(false).build();
							Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),deviceToken).PUT(setUserDeviceDetail);
							jsonresp.put("status", "success");
					    	response.getWriter().print(jsonresp);
					    	CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), MFADISABLED.getValue(),
					    			null, userDevice.getDeviceName(), userDevice.getDeviceToken(), tmpTicket, null);
		                    AccountsSetup.getInstance().incrementAuditStats("MFA-DISABLE-SUCCESS");
		                    Util.sendTFAStatusNotificationMail(request, user, true);
		                    return;
				    	}
				    	else
				    	{
				    		jsonresp.put("status", "error");
	                        response.getWriter().print(jsonresp);
	                        return;
				    	}	
					}
					
				}				
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING,"Error while updating preference for the ZUID {0}",ZUID);
				Util.sendJsonExceptionErrorResponse(response, e);
				return;
			}
		}
		else if(uri.equals(cPath + "/device/photo/delete"))
    	{
    		try
    		{
    			// In read-only mode the deletion is refused. The localized write-not-allowed
    			// message goes in cause, and the audit carries the MFARO error.
    			if(Util.isReadOnlyMode())
    			{
    				CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), null, MFADELETEPHOTO.getValue()+"|"+MFAAuditError.MFARO.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
    				jsonresp.put("status","error");
            		jsonresp.put("cause", Util.getI18NMsg(request,"IAM.WRITEOPERATION.NOT.ALLOWED"));
            		response.getWriter().print(jsonresp);
            		return;
    			}
    			
    			// The photo is deleted by ZUID. The audit and stat follow only when no exception
    			// is thrown.
    			Util.USERAPI.deleteUserPhoto(ZUID);	
    			CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), null, MFADELETEPHOTO.getValue()+"|"+COMPLETE.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
    			AccountsSetup.getInstance().incrementAuditStats("MFA-DELETE-PHOTO-SUCCESS");
    			jsonresp.put("status","success");
        		response.getWriter().print(jsonresp);
    			return;		
    		}
    		catch (Exception ex) {
				LOGGER.log(Level.WARNING, null, ex);
				// On an exception the reply is the localized general error as plain text, not
				// JSON.
				response.getWriter().println(Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
			}
    	}
		
		else if(uri.equals(cPath + "/device/makeprimary"))
		{
			try 
			{
				// Moves the primary flag to the device named by secdevicetoken. This is different
				// from devicetoken, which named the signing device.
				String secdeviceToken = request.getParameter("secdevicetoken");
				String password = request.getParameter("password");
				// A password, when sent, must verify. Without one, the call is audited as coming
				// from secondary-device setup and proceeds on the device signature alone.
				if(password != null)
				{
					CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), null, MFAMAKEPRIMARYFROMDEVICETAB.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
					if(!CSPersistenceAPIImpl.verifyPassword(user, password))
					{
				    	jsonresp.put("status", "invalidpassword");
	                    response.getWriter().print(jsonresp);
	                    CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), null, MFAAuditError.MP_INVALID_PASSWORD.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
	                 	return;
				    }
				}
				else
				{
					// The audit is written to the status slot's neighbour, as in the other
					// makeprimary audits, so the first status argument stays null.
					CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), null, MFAMAKEPRIMARYFROMSECONDARYDEVICESETUP.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
				}
				
            	URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID());
            	deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY,true));
    	        UserDevice primaryuserDevice = (UserDevice) deviceURI.GET();
    	        if(primaryuserDevice != null)
                {
                	String makeSecondaryDeviceToken = primaryuserDevice.getDeviceToken();
                	// Tokens are compared ignoring case. If the requested device is already
                	// primary, nothing is written, but the reply is still success.
                	if(!makeSecondaryDeviceToken.equalsIgnoreCase(secdeviceToken))
                	{
                		// The new primary is set first and the old one demoted second, each PUT
                		// carrying only the primary flag.
                		UserDevice userMakePrimaryDeviceBuilder = UserDevice.newBuilder().setIsPrimary(true).build();
                		Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),secdeviceToken).PUT(userMakePrimaryDeviceBuilder);
                		
                		// setting the primary device isprimary to false.
                		
                		UserDevice userMakeSecondaryDeviceBuilder = UserDevice.newBuilder().setIsPrimary(false).build();
                		Accounts.getUserDeviceURI(user.getZaid(),(Long)user.getZUID(),makeSecondaryDeviceToken).PUT(userMakeSecondaryDeviceBuilder);
                		
                		CSPersistenceAPIImpl.updateMFAAudit(request, user, SETUP.getValue(), null, MFAMAKEPRIMARY.getValue()+"|"+COMPLETE.getValue(), userDevice.getDeviceName(), userDevice.getDeviceToken(), "0", null);
                		AccountsSetup.getInstance().incrementAuditStats("MFA-MAKE-PRIMARY-SUCCESS");
                	}
                	jsonresp.put("status", "success");
                	response.getWriter().print(jsonresp);
                 	return;
              	}
	           	else
	            {
	            	jsonresp.put("status", "error");
	                jsonresp.put("cause", "no_primary");
	                jsonresp.put("message", "No Primary Device");
	                response.getWriter().print(jsonresp);
	                return;
	            }
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, null, ex);
				response.getWriter().println(Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
			}
		}
	}
	private boolean isReAuthNeeded(UserDevice thisDevice, HttpServletRequest request) {
		// Decides whether the device must re-authenticate: true when OAuth2Util.isActiveToken
		// rejects it. A null device returns false.
		if(thisDevice == null){
			return false;
		}
		String refToken = request.getParameter("refresh_token");

		// A refresh token is attached only when the device has none stored and the request
		// supplies one. Its hash is looked up, and stored on the device only when a matching
		// refresh-token record exists.
		if(!Util.isValid(thisDevice.getRefreshToken()) && Util.isValid(refToken)) {
			try {
				String refTokenHash = OAuth2Util.getTokenHash(refToken, true);
				OAuthRefreshToken reft = OAuth2Util.getRefreshTokenObject(refTokenHash);
				if (reft != null) {
					// The device is keyed by its parent's Zaid and ZUID and its own token. It is
					// then reloaded so that the activity check below sees the stored hash.
					Accounts.getUserDeviceURI(thisDevice.getParent().getZaid(),thisDevice.getParent().getZuid(),thisDevice.getDeviceToken()).PUT(UserDevice.newBuilder().setRefreshToken(refTokenHash).build());
					thisDevice = Accounts.getUserDeviceURI(thisDevice.getParent().getZaid(), thisDevice.getParent().getZuid(), thisDevice.getDeviceToken()).GET();
				}
			} catch (ResourceException e) {
				// A ResourceException during this sync is logged, and the check continues with the
				// device as it was loaded.
				LOGGER.log(Level.WARNING, "Exception while syncing", e);
			}
		}
		// Returns true only when isActiveToken is false for the device, possibly after the
		// refresh-token update above.
		if(!OAuth2Util.isActiveToken(thisDevice)){
			return true;
		}
		return false;
	}
}
