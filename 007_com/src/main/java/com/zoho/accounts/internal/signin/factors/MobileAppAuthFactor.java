/*
 * Runs password-recovery verification through a push notification to a registered mobile app.
 * generateForRecoveryAuthentication reads the app's push tokens from the thread-local "ar_data"
 * map, sends a push carrying device, location and a random-number challenge, and writes the
 * allowed number, a pending status, a unique id and the push type back into that same map.
 * verifyRecoveryAuthentication later reads the map's "status", so the generate call must populate
 * it first. This class only ever writes the pending status, so acceptance or rejection has to be
 * stored in the map by other code before verification can succeed.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.OrgMergeUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileAppAuthFactor extends AuthFactor {
	
	private static final Logger LOGGER = Logger.getLogger(MobileAppAuthFactor.class.getName());

	/**
	 * The app name selects the token array in the cached data, is used to look up the registered
	 * app, and is emitted as "servicename" by toJson.
	 */
	private String appName = null;
	public MobileAppAuthFactor(User user, HttpServletRequest request, String appName) {
		this(user,request, null, appName);
	}
	
	public MobileAppAuthFactor(User user, HttpServletRequest request,ResourceObject ro, String appName) {
		super(ro,user, request);
		this.appName = appName;
	}
	
	public MobileAppAuthFactor() {
	}

	public AccountsConstants.RecoveryAuditData getRecoveryMode() {
		return AccountsConstants.RecoveryAuditData.MOBILE_APP;
	}
	
	@Override
	public JSONObject generateForRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException {
		
		try {
			User u = getUser();
			JSONObject mobData = new JSONObject();
			// Both values come from thread-local storage, so this method relies on them having
			// been set earlier on the same thread.
			String sessionId = (String) ThreadLocalObjects.getThreadLocal("sid");
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");

            // "available_apps" holds JSON text keyed by app name; each value is an array of push
            // tokens that later become the push targets.
            String cacheData = arData.get("available_apps");
            
			if(cacheData != null) {
            
				JSONObject cacheDataJson = Util.convertToJson(cacheData);
				JSONArray acsTokens = cacheDataJson.optJSONArray(this.appName);
				
				if(acsTokens != null) {
					// Tokens alone are not enough: the app must also resolve through
					// OAuthResource, otherwise the invalid-input error below is thrown.
					OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName mobApp = OAuthResource.getOAuthMobileAppNameURI("_@DOUBLE_SLASH@",this.appName).GET();
					// the mobile app must be registered
					if(mobApp != null) {
						
						String ipaddress = IAMUtil.getRemoteUserIPAddress(this.getRequest());
						String useragent = this.getRequest().getHeader("User-Agent"); 
						UserAgent ua = new UserAgent(useragent);

						mobData.put("device", ua.getDeviceName());
						mobData.put("browser",ua.getBrowserName());
						mobData.put("ip",ipaddress);
						
						String pushMsg = null;
						
						// The lookup may return null; in that case the payload omits country and
						// city, and the message without location is used.
						IPInfo ipInfo = IPInfo.getIPInfoWithoutException(ipaddress);
						
						if(ipInfo != null) {
							mobData.put("country", ipInfo.getCountryName());
							mobData.put("city", ipInfo.getCity());
							pushMsg = I18NUtil.getMessage("IAM.PASSWORD.RECOVERY.PUSH.VERIFY.MESSAGE.WITH.LOCALE", u.getDisplayName(), ua.getBrowserName() , ipInfo.getCity(), ipInfo.getCountryName());
							mobData.put("push_msg", pushMsg);
							
						} else {
							pushMsg = I18NUtil.getMessage("IAM.PASSWORD.RECOVERY.PUSH.VERIFY.MESSAGE", u.getDisplayName(), ua.getBrowserName());
							mobData.put("push_msg", pushMsg);
						}
						
						mobData.put("watch_title",I18NUtil.getMessage("IAM.PASSWORD.RECOVERY.PUSH.VERIFY.WATCH.TITLE"));
						mobData.put("decline_msg",I18NUtil.getMessage("IAM.CANCEL"));
						mobData.put("session_token",sessionId);
						// The 4-character code is placed in both the push payload and ar_data
						// under "unique_id", and is also passed to sendPNSPush.
						String uniqueId = MailUtil.Generator.VerificationCode.generate(4);
						mobData.put("unique_id", uniqueId);
						mobData.put("push_type",PushUtil.PushType.PWD_RECOVERY_PUSH.name());
						mobData.put("time", System.currentTimeMillis());
						// Element 0 is the set of numbers shown in the push, and element 1 is the
						// allowed value, which is saved in ar_data and returned to the client as
						// "rnd".
						String[] randNum= DeviceAuthFactor.generateTupleOfRandomNumbersWithAllowedValue();
						mobData.put("random_numbers", randNum[0]);
						mobData.put("zuid", u.getZuid());
						
						String allowedRandomNumber = randNum[1];
						// These writes go into the same map object held in thread-local storage,
						// so later readers of that object see the pending state.
						arData.put("allowed_number", allowedRandomNumber);
						arData.put("status",String.valueOf(AccountsInternalConst.DevicePushStatus.PENDING.getStatus()));
						arData.put("unique_id", uniqueId);
						arData.put("push_type",PushUtil.PushType.PWD_RECOVERY_PUSH.name());
						List<String> availableACSTokens = OrgMergeUtil.convertJSONArrayToList(acsTokens);
						String serviceName = mobApp.getParent().getServiceName();
						// The push goes to every token listed for this app, under the service name
						// of the app's parent record.
						AccountsSetup.getInstance().sendPNSPush(u.getZuid(), serviceName, availableACSTokens, pushMsg,mobData.toString(), uniqueId);
						JSONObject clientData = new JSONObject();
						// The client receives the session id encrypted with EAREncrypt under the
						// given label, plus the allowed number.
						clientData.put("token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", sessionId, true));
						clientData.put("rnd", allowedRandomNumber);
						return clientData;
					}
				} 
			}
			// Reached when there is no cached app data, no token array for this app, or no
			// registered app; the catch below rethrows it unchanged if it is an IAMException,
			// otherwise wraps it as Z101.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while generating push for mobile app",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e); 
		}
	}
	
	public IAMStatusCode.StatusCode verifyRecoveryAuthentication(AccountsInternalConst.AuthType type)
			throws IAMException {
		
		try {
			HashMap<String, String> ardata = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			if(IAMUtil.isValidMap(ardata) && ardata.containsKey("status")) {
				int status = IAMUtil.getInt(ardata.get("status"));
				// ACCEPTED maps to null, which means verified; REJECTED maps to its own status
				// code; any other value, including PENDING, maps to PENDING's status code.
				return AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus() == status ? null : AccountsInternalConst.DevicePushStatus.REJECTED.getStatus() == status ? AccountsInternalConst.DevicePushStatus.REJECTED.getStatusCode() :AccountsInternalConst.DevicePushStatus.PENDING.getStatusCode();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while verifying device push",ex);
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		// A missing or invalid map, or one with no "status" key, gives INVALID_INPUT.
		return IAMStatusCode.StatusCode.INVALID_INPUT;
	}

	public JSONObject toJson() {
		
		JSONObject data = new JSONObject();
		data.put("servicename", this.appName);
		return data;
    }
	
}
