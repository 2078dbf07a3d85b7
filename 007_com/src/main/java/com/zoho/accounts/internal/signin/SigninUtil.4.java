package com.zoho.accounts.internal.signin;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninUtil{
	private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());

	public static void validateAndRedirectToSession(User user, SignInParams params, HttpServletRequest request, HttpServletResponse response,AccountsConstants.UserOperation usrOpr,AccountsConstants.SignInPrimaryModes signPrimMode,boolean checkFederatedPolicy,String idp) throws Exception {
		// Defaults to a browser redirect rather than the AJAX attribute.
		validateAndRedirectToSession(user,params,request,response,usrOpr, signPrimMode,checkFederatedPolicy,idp,false);
	}
	
	public static void validateAndRedirectToSession(User user, SignInParams params, HttpServletRequest request, HttpServletResponse response,AccountsConstants.UserOperation usrOpr,AccountsConstants.SignInPrimaryModes signPrimMode,boolean checkFederatedPolicy,String idp, boolean isAjax) throws Exception {
		JSONObject json = validateAndHandleSession(user,params,request,new IAMResponse(response),usrOpr,signPrimMode,checkFederatedPolicy,idp);
		// A redirect wins over any status. For AJAX calls the URL is left as a request attribute
		// for the caller to send.
		if(json != null && json.has("redirect_uri")) {
			if(isAjax) {
				request.setAttribute("redirect_uri", json.getString("redirect_uri"));
			}
			else {
			response.sendRedirect(json.getString("redirect_uri"));
			}
			return;
		}
		// The cast holds because validateAndHandleSession stores a StatusCode object under
		// status_code.
		IAMStatusCode.StatusCode code = json != null && json.has("status_code") ? (IAMStatusCode.StatusCode)json.get("status_code") :  IAMStatusCode.StatusCode.GENERAL_ERROR;
		request.setAttribute("statuscode", code);
		request.setAttribute("serviceurl", params.getServiceUrl());
		request.getServletContext().getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
		
	}

	public static JSONObject verifyAndHandleNewSession(User user,AccountsInternalConst.AuthType authType,AuthFactor validatedFactor, HttpServletRequest request, ICRESTUri icrestURI) throws ICRESTException
	{
		// SignInParams are rebuilt from the current request.
		return verifyAndHandleNewSession(user,authType,validatedFactor,request,icrestURI,new SignInParams(request));
	}

	public static JSONObject handleMFA(User user, SignInParams params,HttpServletRequest request,ICRESTUri icrestURI) throws Exception{
		JSONObject response = null;
		
		List<String> allowedList = null;
		// Suspicious sign-ins use the AMFA modes, so no policy allow-list is fetched for them.
		if(params.getIsSuspiciousSignin() != SuspiciousSignin.Suspicious.SUSPICIOUS.getType()){
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
				allowedList = com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user,request,params);
			}else{
				allowedList = user.isOrgUser() ? com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user) : null;
			}
		}
		SignInModes modes = new SignInModes(user, request, params);
		AuthModesManager secondaryModes = params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType() ? modes.initAMFAModes() : modes.initMFAModes(allowedList);
		JSONObject mfaModesJSON = secondaryModes.toJsonString();
		if(mfaModesJSON != null){
			response = new JSONObject();
			response.put("modes", mfaModesJSON);
			if(params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()){
				response.put("isAMFA", true);
				LOGGER.log(Level.INFO, "These are the allowed AMFA modes {0} for zuid {1}", new Object[]{secondaryModes.getAllowedModes(), user.getZuid()});
			}
			else{
				//0 hides the trust option, -1 falls back to the configured number of days
				int trustMFADays = IAMUtil.getInt(String.valueOf(request.getAttribute("mfa.trust.days")));
				boolean hideTrustMFA = trustMFADays == 0;
				response.put("restrict_trust_mfa", hideTrustMFA);
				if(!hideTrustMFA){
					response.put("trust_mfa_days", trustMFADays != -1 ? trustMFADays : AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue());
				}
				// Must run before params is serialized into the token below, or the admin
				// backup-code restriction would be lost.
				if(ThreadLocalObjects.getThreadLocal("restrictBackup")!=null){
				params.setBkpcodeRestrictedByAdmin((Boolean)ThreadLocalObjects.getThreadLocal("restrictBackup"));
				}
			}

			JSONObject authTokenDetails = new JSONObject();
			if(params != null) {
				authTokenDetails.put("params", params.toJson().toString());
			}
			JSONArray enforcedModes = secondaryModes.toEnforcedModeJSON();
			if(enforcedModes != null){
				authTokenDetails.put("enforced_modes", enforcedModes.toString());
			}
			String token = generateTempAuthToken(request, user, authTokenDetails, AccountsConstants.TokenType.mfaauth);
			response.put("token", token);

			icrestURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getCode()).setMessage(IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getMessage());
		}
		// Null when no MFA mode is available; the REST status code is set only when a token was
		// issued.
		return response;
	}

	public static IAMStatusCode.StatusCode checkCaptcha(HttpServletRequest request, User user) throws JSONException {
		String[] bruteForceParams=null;
		bruteForceParams = new String[4];
		bruteForceParams[0] = null;
		// Unknown users are tracked by remote address, known users by zuid; only one of the two
		// slots is ever filled.
		bruteForceParams[1] = user == null ? request.getRemoteAddr() : null;
		bruteForceParams[2] = user == null ? null : user.getZuid();
		bruteForceParams[3] = null;
		return checkCaptcha(request,user, AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin,bruteForceParams);
	}

	public static IAMStatusCode.StatusCode checkCaptcha(HttpServletRequest request, User user,AccountsInternalConst.AdvanceBruteForceControllerUsecases usecase,String[] bruteForceParams) {
		IAMStatusCode.StatusCode out = null;
		String captcha = request.getParameter("captcha");
		// A submitted captcha forces the HIP path, so it is verified even when the brute-force
		// controller would not ask for one.
		boolean isUnderHip = Util.isValid(captcha) ? true : DosControllerUtil.isUnderSecurityHIP(request, false);
		// Without a use case or valid brute-force params no check runs and null is returned.
		if(usecase != null && Util.isValid(bruteForceParams)){
			if(!isUnderHip){
				JSONObject actionJson=null;
				actionJson = BruteForceController.getAction(usecase.name(),bruteForceParams);//check bfc

				if(actionJson !=null){//if code is captcha, then return with hip required state
					BruteForceController.Action action = (BruteForceController.Action) actionJson.opt("action");
					if(action == BruteForceController.Action.captcha) {
						isUnderHip = true;
					}
				}
			}
			if(isUnderHip){
				String cdigest = request.getParameter("cdigest");
				if(Util.isValid(captcha) && Util.isValid(cdigest)){
					if(JCaptcha.verifyCaptcha(cdigest,captcha)){
						return IAMStatusCode.StatusCode.HIP_VERIFIED;
					}
				}
				JSONObject data = new JSONObject();
				data.put("hip","true");
				// INVALID_HIP when a captcha was sent but failed or lacked cdigest; HIP_REQUIRED
				// when none was sent.
				out = request.getParameter("captcha")!=null ? IAMStatusCode.StatusCode.INVALID_HIP : IAMStatusCode.StatusCode.HIP_REQUIRED;
			}
		}
		// Null means no captcha is required.
		return out;
	}

	public static String addDevicePreference(String mode,String devicepref) {
		// Mode "x" with preference "y" gives "x.y"; a null argument is concatenated as "null".
		return mode+"."+devicepref;
	}

	public static JSONObject validateAndHandleSession(User user, SignInParams params,
			HttpServletRequest request, IAMResponse	response, AccountsConstants.UserOperation usrOpr, AccountsConstants.SignInPrimaryModes signPrimMode,
			boolean checkFederatedPolicy, String idp) {
		IAMStatusCode.StatusCode code=null;
		String loginId = null;
		AccountsConstants.IdentityProvider identityProvider = AccountsConstants.IdentityProvider.ZOHO;
		try
		{
			String mos = SigninUtil.toModeofSigninString(null, usrOpr.getValue(),signPrimMode.getPrimaryMode());
			params.setModeOfSignin(mos);
			params.setModeOfSigninV1(mos);
			params.setUserOprValue(usrOpr.getValue());
			if(IAMUtil.isValid(idp)){
				request.setAttribute("zoho.idp", idp);
				identityProvider = AccountsConstants.IdentityProvider.valueOfDomain(idp);
			}
			ArrayList<Authenticator.AuthPolicy> policies = new ArrayList<Authenticator.AuthPolicy>();
			policies.add(Authenticator.AuthPolicy.UserActivePolicy);
			policies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
			policies.add(Authenticator.AuthPolicy.UserMaxSignInLimitPolicy);
			policies.add(Authenticator.AuthPolicy.UserRestrictSignin);
			boolean isQRSigninMode = AccountsConstants.SignInPrimaryModes.QR_CODE == signPrimMode ? true : false;
			boolean isMultiDCMode = AccountsConstants.SignInPrimaryModes.MULTIDC == signPrimMode ? true : false;
			// MultiDC sign-ins skip the routing, federated and QR checks, and, below, the MFA
			// policy too.
			if(!isMultiDCMode) {
					// With routing policy flow on, the federated and QR policies are never added;
					// the primary mode is instead checked against the enforced mode list.
					if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){//routing policy allowed mfa&primary modes check
						// loginId is set only in this branch, so failure audits from other paths
						// record a null loginId.
						loginId = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getContactMobile();
					AuthModesManager manager = new SignInModes(user, request).initNewPrimaryModes(loginId);


					if(!isCurrentModeAllowed(manager.toEnforcedModeJSON(),signPrimMode.getPrimaryMode())) {
						code = IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED;
						SigninUtil.doSigninFailedAudit(loginId, user.getZaid(), user.getZuid(), request, code,com.zoho.accounts.internal.util.Util.isClientPortalUser(user),AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN,identityProvider,params,null,null);
						return new JSONObject().put("status_code",code);
					}
				}
				else if(checkFederatedPolicy){//check for federated login
					policies.add(Authenticator.AuthPolicy.OrgFederatedSigninPolicy);
				}else if(isQRSigninMode) {//check for QR code signin
					policies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
				}
			}
			// The allowed-IP policy applies to every primary mode.
			policies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
			
			if(!isQRSigninMode && !isMultiDCMode) {
			policies.add(Authenticator.AuthPolicy.UserMFAPolicy);
		}
			
			if(AccountsConstants.SignInPrimaryModes.PASSWORD == signPrimMode){
				policies.add(Authenticator.AuthPolicy.SuspiciousSigninPolicy);
			}
			
			// Policies run in insertion order. The first non-null code other than MFA_REDIRECTION
			// or SUSPICIOUS_SIGNIN stops the loop and fails the sign-in, so reordering the list
			// changes which failure is reported.
			for(Authenticator.AuthPolicy policy : policies){
				code = policy.checkPolicyAllowed(user, request,response, params);
				if(code == null){
					continue;
				}
				if(IAMStatusCode.StatusCode.MFA_REDIRECTION == code||IAMStatusCode.StatusCode.SUSPICIOUS_SIGNIN == code){
					List<String> allowedList = null;
					boolean isSuspicious = params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType() ? true : false;
				if(!isSuspicious){
					if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
						allowedList = com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user,request,params);
					}else{
						allowedList = user.isOrgUser() ? com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user) :null ;
					}
				}

				SignInModes modes = new SignInModes(user, request,params);
				
				AuthModesManager secondaryModes = isSuspicious ? modes.initAMFAModes() : modes.initMFAModes(allowedList);

				JSONObject mfaModesJSON = secondaryModes.toJsonString();

					if(mfaModesJSON != null){
						String redirectURL = handleMFARedirection(user,params,request);
						return new JSONObject().put("redirect_uri",redirectURL);
					}
					// No MFA mode is available, so the MFA or suspicious result is cleared and the
					// remaining policies still run instead of blocking the sign-in.
					code = null;
				}
				else {
					break;
				}
			}
			// A null code means every policy passed or every MFA demand had no usable mode.
			if(code == null){
				// MDM self-enrolment takes precedence over pre-sign-in announcements and session
				// creation.
				if(params.isMDMSelfEnrollAllowed()) {
					return handleManagedDeviceEnroll(user, params);
				}
				String redirectURL = Announcement.runPreAnnouncement(user, params, request, response);
				if(IAMUtil.isValid(redirectURL)) {
					return new JSONObject().put("redirect_uri",redirectURL);
				}
				SigninUtil.setModeofSigninAttribute( usrOpr.getValue(),signPrimMode.getPrimaryMode());
				return SigninUtil.handleSessionGeneration(user, params, request,response);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING ,"Exception while handling signin from other sources", e);
		}
		
		SigninUtil.doSigninFailedAudit(loginId, user.getZaid(), user.getZuid(), request, code,com.zoho.accounts.internal.util.Util.isClientPortalUser(user),AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN,identityProvider,params,null,null);
		// If code is still null here, for example after an exception before any policy returned
		// one, org.json's put with a null value stores nothing, so callers find no status_code and
		// the redirect wrapper shows GENERAL_ERROR.
		return new JSONObject().put("status_code",code);
	}

	public static String handleMFARedirection(User user,SignInParams params,
			HttpServletRequest request) throws Exception {
		JSONObject authTokenDetails = new JSONObject();
		if(params != null)
		{
			authTokenDetails.put("params", params.toJson().toString());
		}
		String tokenId = CSPersistenceAPIImpl.generateRedisTempToken(user, request, authTokenDetails, AccountsConstants.TokenType.mfaauth);
		// A token with exactly three dot-separated parts is resolved to its stored auth token id;
		// any other shape is wrapped as a temp token.
		if(tokenId.split("\\.").length == 3) {
			AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(),user.getZuid(),tokenId));
			tokenId = ""+at.getTokenId();
		}
		else {
			tokenId = TempAuthToken.generateTempToken(user.getZuid(),tokenId,AccountsConstants.TokenType.mfaauth);
		}
		StringBuilder redirectURL = new StringBuilder();
			redirectURL.append(DataHandler.getInstance().getSigninURL(request));
			try{
				String digest = CryptoUtil.EAREncrypt("accounts.ear.secret.label",System.currentTimeMillis()+":"+user.getZuid()+":"+tokenId,false);
				// The sign-in URL may already carry a query string, so the separator is chosen to
				// keep the URL well formed.
				if(redirectURL.indexOf("?") == -1){
					redirectURL.append("?idp="+Util.encode(digest));
				}
				else{
					redirectURL.append("&idp="+Util.encode(digest));
				}
				String darkmode = request.getParameter("darkmode");
				if(IAMUtil.isValid(darkmode)) {
					redirectURL.append("&darkmode=").append(Util.encode(darkmode));
				}
				// orgtype takes precedence: servicename is appended only when orgtype is -1.
				if(params.getOrgType() != -1) {
					redirectURL.append("&orgtype=").append(params.getOrgType());
				}
				else if(params.getServiceName() != null) {
					redirectURL.append("&servicename=").append(params.getServiceName());
				}
			}
			catch(Exception ex){
				LOGGER.log(Level.WARNING,"Exception while encrypting temp ticket : ",ex);
			}
		return redirectURL.toString();
	}
}
