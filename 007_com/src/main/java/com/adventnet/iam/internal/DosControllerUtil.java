/*
 * Tracks sign-in attempts per username, taken from the request attribute "hip_username", in two
 * expiring caches, one holding an attempt count and one the time of the latest attempt, and uses
 * them to decide when a verification challenge applies. setUserSignInCount records an attempt,
 * isUnderHIPControl compares the count with a limit within a period, and clearUserSignInCount
 * removes both entries. All three do nothing unless "enable.dos.controller" is "true", which is
 * its default. isUnderSecurityHIP instead reads throttle counts from the DoSController
 * thread-local, and isUserTransactionLimitExceeded asks BruteForceController.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.DoSController;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DosControllerUtil {

  static final Logger LOGGER = Logger.getLogger(DosControllerUtil.class.getName());
  /**
   * Both caches are keyed by username and written together by setUserSignInCount, so a lock time
   * exists only for users with a recorded count.
   */
  static final LRUCacheMap<String, Object> USER_IP_REQUEST_COUNT_MAP = new LRUCacheMap<String, Object>(5000, 1000, 1, TimeUnit.HOURS);
  private static final LRUCacheMap<String, Long> USER_IP_LOCK_STARTED_TIME = new LRUCacheMap<String, Long>(5000, 1000, 1, TimeUnit.HOURS);

  public static boolean isEnabledDosController()
  {
    return "true".equals(AccountsConfiguration.getConfiguration("enable.dos.controller", "true"));
  }
  public static int getSignInLockPeriodTime()
  {
    String lockPeriodStr = AccountsConfiguration.getConfiguration("dos.controller.lockperiod", "10");
    // Configured in minutes and returned in milliseconds: the default 10 gives 600000.
    return Integer.parseInt(lockPeriodStr) * 1000 * 60;
  }
  public static int getSignInLockDuration()
  {
    String duration = AccountsConfiguration.getConfiguration("dos.controller.duration", "1");
    // Also minutes to milliseconds: the default 1 gives 60000.
    return Integer.parseInt(duration) * 1000 * 60;
  }
  public static int getMaxAllowedSignInCount()
  {
    return Integer.parseInt(AccountsConfiguration.getConfiguration("dos.controller.maxallowed.count", "5"));
  }
  public static boolean isUnderHIPControl(HttpServletRequest request) {
    return isUnderHIPControl(request, getMaxAllowedSignInCount(), getSignInLockPeriodTime());
  }
  public static boolean isUnderHIPControl(HttpServletRequest request, long limit) {
    return isUnderHIPControl(request, limit, getSignInLockPeriodTime());
  }
  /**
   * True only while the count has reached the limit and no more than duration has passed since the
   * latest recorded attempt. Once the period has passed, both entries are cleared and false is
   * returned. Example: limit 5, count 5, latest attempt 11 minutes ago with the default 10-minute
   * period clears the entries and returns false.
   */
  public static boolean isUnderHIPControl(HttpServletRequest request, long limit, long duration) {
    boolean result = false;

    String userName = (String) request.getAttribute("hip_username");
    if (isEnabledDosController() && Util.isValid(userName) && USER_IP_LOCK_STARTED_TIME.containsKey(userName)) {
      long lockedTime = (Long) USER_IP_LOCK_STARTED_TIME.get(userName);
      if (getUserSignInCount(userName) >= limit) {
        if ((System.currentTimeMillis() - lockedTime) > duration) {
          clearUserSignInCount(userName);
          result = false;
        }
        else {
          result = true;
        }
      }
    }
    return result;
  }
  public static boolean isUnderSecurityHIP(HttpServletRequest request, boolean startStage) {
    if(Util.isBruteForceControllerEnabled())
    {
      int count = 0;
      try {
        List<AccessInfo> accessInfoList = DoSController.getAccessInfoListFromThreadLocal();
        if(accessInfoList != null && accessInfoList.size() > 0){
          for(AccessInfo accessInfo : accessInfoList){
            // The first key of the rule's throttle map is used as the window for reading the
            // access count.
            long throttleDuration = (long)accessInfo.getThrottlesRule().getThrottleRuleMap().keySet().iterator().next();
            // Rules named with the "common_" prefix count one third, by integer division, so 14
            // accesses count as 4.
            int currentAccessCount = (accessInfo.getThrottlesRule().getName()!=null && accessInfo.getThrottlesRule().getName().startsWith("common_"))?
                accessInfo.getAccessCount(throttleDuration)/3:accessInfo.getAccessCount(throttleDuration);
            if(currentAccessCount > count){
              count = currentAccessCount;
            }
          }
        }
      }
      catch (Exception e) {
        LOGGER.log(Level.WARNING, "Exception while fetching access info in dos controller", e);
        return false;
      }
      int t1 = 5;
      // Uses the highest count across all rules. It needs 5, or 4 at the start stage, and returns
      // false if reading the counts fails or the controller is disabled.
      return count >= (startStage? t1-1:t1);
    }
    return false;
  }
  public static int getUserSignInCount(String userName) {
    int count;
    try {
      // A missing or non-integer entry makes the unboxing cast throw, which is treated as 0;
      // negative stored values also read as 0.
      count = (int) USER_IP_REQUEST_COUNT_MAP.get(userName);
    }
    catch (Exception e) {
      count = 0;
    }
    return (count < 0) ? 0 : count;
  }

  public static void setUserSignInCount(HttpServletRequest request) {
    setUserSignInCount(request, getSignInLockDuration());
  }
  public static void setUserSignInCount(HttpServletRequest request, long duration) {
    String userName = (String) request.getAttribute("hip_username");
    if (isEnabledDosController() && Util.isValid(userName))
    {
      // The count restarts at 1 when the last attempt is older than duration (1 minute by
      // default), so only attempts close together build up.
      int count = (getUserSignInCount(userName)) + 1;
      if (USER_IP_LOCK_STARTED_TIME.containsKey(userName))
      {
        long lastAddedTime = (long) USER_IP_LOCK_STARTED_TIME.get(userName);
        if ((System.currentTimeMillis() - lastAddedTime) > duration) {
          count = 1;
        }
      }
      USER_IP_REQUEST_COUNT_MAP.put(userName, count);
      // The timestamp is refreshed on every attempt, so the lock period in isUnderHIPControl runs
      // from the latest attempt.
      USER_IP_LOCK_STARTED_TIME.put(userName, System.currentTimeMillis());
    }
  }

  public static void clearUserSignInCount(HttpServletRequest request)
  {
    String userName = (String) request.getAttribute("hip_username");
    clearUserSignInCount(userName);
  }

  public static void clearUserSignInCount(String userName)
  {
    if (Util.isValid(userName) && isEnabledDosController())
    {
      if (USER_IP_REQUEST_COUNT_MAP.containsKey(userName))
      {
        USER_IP_REQUEST_COUNT_MAP.remove(userName);
      }
      if (USER_IP_LOCK_STARTED_TIME.containsKey(userName))
      {
        USER_IP_LOCK_STARTED_TIME.remove(userName);
      }
    }
  }

  public static boolean isUserTransactionLimitExceeded(String[] params)
  {
    JSONObject actionJson = BruteForceController.getAction(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(),params);
    // Exceeded when BruteForceController returns an action other than allow; a null result means
    // not exceeded.
    return ( actionJson != null && (BruteForceController.Action)actionJson.opt("action") != BruteForceController.Action.allow);
  }
}
