package com.adventnet.iam.internal;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.DoSController;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Per-username sign-in counting and lockout, keyed by the "hip_username" request attribute. The
 * counts live in in-memory caches held by this class.
 */
public class DosControllerUtil 
{
	static final Logger LOGGER = Logger.getLogger(DosControllerUtil.class.getName());
	static final LRUCacheMap<String,Object> USER_IP_REQUEST_COUNT_MAP = new LRUCacheMap<String,Object>(5000, 1000, 1, TimeUnit.HOURS);
	/**
	 * Despite the name, this holds the time of the latest counted attempt; setUserSignInCount
	 * overwrites it on every call.
	 */
	private static final LRUCacheMap<String,Long> USER_IP_LOCK_STARTED_TIME = new LRUCacheMap<>(5000, 1000, 1, TimeUnit.HOURS);
	
	/**
	 * 
	 * @return true if enabled dos controller in conf
	 */
	public static boolean isEnabledDosController() 
	{
		return "true".equals(AccountsConfiguration.getConfiguration("enable.dos.controller","true"));
	}
	/**
	 * 
	 * @return dos controller lockperiod in milliseconds
	 */
	public static int getSignInLockPeriodTime() 
	{
		String lockPeriodStr = AccountsConfiguration.getConfiguration("dos.controller.lockperiod","10");
		// Minutes to milliseconds: the default "10" gives 600000.
		return Integer.parseInt(lockPeriodStr)*1000*60;
	}
	
	/**
	 * 
	 * @return dos controller time duration in milliseconds
	 */
	public static int getSignInLockDuration() 
	{
		String duration = AccountsConfiguration.getConfiguration("dos.controller.duration","1");
		// Minutes to milliseconds: the default "1" gives 60000.
		return Integer.parseInt(duration)*1000*60;
	}
	
	/**
	 * 
	 * @return Maximum allowed signIn count 
	 */
	public static int getMaxAllowedSignInCount() 
	{
		return Integer.parseInt(AccountsConfiguration.getConfiguration("dos.controller.maxallowed.count","5"));
	}
	
	/**
	 * 
	 * @param request
	 * @return if signin from particular Ip has exceeded maximum allowed count then return true else false
	 */
	public static boolean isUnderHIPControl(HttpServletRequest request)
	{
		return isUnderHIPControl(request, getMaxAllowedSignInCount(), getSignInLockPeriodTime());
	}
	/**
	 * 
	 * @param request
	 * @param limit - The maximum allowed count
	 * @return if signin from particular Ip has exceeded maximum allowed count then return true else false
	 */
	public static boolean isUnderHIPControl(HttpServletRequest request,long limit)
	{
		return isUnderHIPControl(request, limit, getSignInLockPeriodTime());
	}
	/**
	 * 
	 * @param request
	 * @param limit - The maximum allowed count
	 * @param duration lock period in millis
	 * @return if signin from particular Ip has exceeded maximum allowed count then return true else false
	 */
	public static boolean isUnderHIPControl(HttpServletRequest request,long limit,long duration)
	{
		// True only when the user has an entry, the count has reached limit and the last attempt
		// is within duration. With limit 5 and 600000 ms, a check 599999 ms after the fifth
		// attempt is locked. After 600001 ms the counts are cleared and the check returns false.
		boolean result = false;
		String userName = (String) request.getAttribute("hip_username");
		if(isEnabledDosController() && Util.isValid(userName)) 
		{
			if(USER_IP_LOCK_STARTED_TIME.containsKey(userName)) 
			{
				long lockedTime = USER_IP_LOCK_STARTED_TIME.get(userName);
				if(getUserSignInCount(userName) >= limit )
				{
					if(System.currentTimeMillis() - lockedTime > duration) 
					{
						clearUserSignInCount(userName);
						result = false;
					}
					else 
					{
						result = true;
					}	
				}
			}
		}
		return result;
	}
	
	/**
	 * @param request
	 * @param startStage true to require the HIP one access earlier
	 * @return true if the highest throttle access count of the current request reaches the HIP threshold
	 */
	public static boolean isUnderSecurityHIP(HttpServletRequest request, boolean startStage)
	{
		if(Util.isBruteForceControllerEnabled())
		{
			int count = 0;
			try
			{
				List<AccessInfo> accessInfoList = DoSController.getAccessInfoListFromThreadLocal();
				if(accessInfoList != null && accessInfoList.size() > 0) 
				{
					for(AccessInfo accessInfo : accessInfoList) 
					{
						// Uses only the first duration key that the rule map's iterator yields.
						long throttleDuration =  accessInfo.getThrottlesRule().getThrottleRuleMap().keySet().iterator().next();
						// Rules named "common_..." count at one third, with integer division, e.g.
						// 14 accesses give 4.
						int currentAccessCount = accessInfo.getThrottlesRule().getName() != null && accessInfo.getThrottlesRule().getName().startsWith("common_") ? (accessInfo.getAccessCount(throttleDuration)/3) : accessInfo.getAccessCount(throttleDuration);
						if(currentAccessCount > count) {
							count = currentAccessCount;
						}
					}
				}
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception while fetching access info in dos controller", e);
				// If the access info cannot be read, no HIP is demanded.
				return false;
			}
			int t = 5;
			// Threshold 5, or 4 when startStage is set. A count of 4 gives true only for
			// startStage.
			return count >= (startStage ? (t - 1) : t);
		}
		return false;
	}
		
	/**
	 * 
	 * @param userName
	 * @return Return users signIn count for lockPeriodTime 
	 */
	public static int getUserSignInCount(String userName)
	{
		int count=0;
		try
		{
			// A missing entry unboxes null and throws. The catch turns this into 0.
			count=(int)USER_IP_REQUEST_COUNT_MAP.get(userName);
		}
		catch(Exception e)
		{
			count=0;
		}
		return count<0?0:count;
	}
	
	/**
	 * 
	 * @param request 
	 * Increment signin count and add to cache
	 */
	public static void setUserSignInCount(HttpServletRequest request) 
	{
		setUserSignInCount(request, getSignInLockDuration());
	}
	/**
	 * 
	 * @param request
	 * @param duration Time duration between signIn request from particular IP
	 * Increment signin count and add to cache
	 */
	public static void setUserSignInCount(HttpServletRequest request,long duration) 
	{
		String userName = (String) request.getAttribute("hip_username");
		if(isEnabledDosController() && Util.isValid(userName)) 
		{
			int count = getUserSignInCount(userName) +1;
			if(USER_IP_LOCK_STARTED_TIME.containsKey(userName)) 
			{
				long lastAddedTime = USER_IP_LOCK_STARTED_TIME.get(userName);
				// The window is measured from the previous attempt, not the first one. With the
				// default 60000 ms, attempts 30 s apart keep counting up, while a gap over a
				// minute restarts the count at 1.
				if(System.currentTimeMillis() - lastAddedTime > duration) 
				{
					count=1;
				}
			}
			USER_IP_REQUEST_COUNT_MAP.put(userName, count) ; 
			USER_IP_LOCK_STARTED_TIME.put(userName, System.currentTimeMillis());
		}
	}
	/**
	 * 
	 * @param request 
	 * Remove user's signin count and start time from cache
	 */
	public static void clearUserSignInCount(HttpServletRequest request) 
	{
		String userName = (String) request.getAttribute("hip_username");
		clearUserSignInCount(userName);
	}
	/**
	 * 
	 * @param userName 
	 * Remove user's signin count and start time from cache
	 */
	public static void clearUserSignInCount(String userName) 
	{
		// When the controller is disabled, nothing is cleared.
		if(Util.isValid(userName) && isEnabledDosController()) 
		{
			if(USER_IP_REQUEST_COUNT_MAP.containsKey(userName)) 
			{
				USER_IP_REQUEST_COUNT_MAP.remove(userName);
			}
			if(USER_IP_LOCK_STARTED_TIME.containsKey(userName)) 
			{
				USER_IP_LOCK_STARTED_TIME.remove(userName);
			}
		}
	}
	/**
	 * @param params
	 * @return true if user exceeds transaction limit 
	 */
	public static boolean isUserTransactionLimitExceeded(String[] params)
	{
		JSONObject actionJson = BruteForceController.getAction(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(), params);
		// A result without an "action" also counts as exceeded, since null is not allow. Only a
		// null result from getAction counts as not exceeded.
		return actionJson != null && (BruteForceController.Action) actionJson.opt("action") != BruteForceController.Action.allow;
	}
	/**
	 * Throws when the reauth request needs a captcha.
	 * @param request
	 */
	public static void validateReauthRequest(HttpServletRequest request) throws ICRESTException {
		// Captcha check against the current user. HIP_REQUIRED becomes a REST error carrying the
		// REAUTH_INVALID_USER code and message.
		IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, IAMUtil.getCurrentUser());
		if(code == IAMStatusCode.StatusCode.HIP_REQUIRED) {
			throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT)
			.setCustomErrorCode(IAMStatusCode.StatusCode.REAUTH_INVALID_USER.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.REAUTH_INVALID_USER.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.REAUTH.URL.THOTTLE.ERROR"));
		}	
	}
}
