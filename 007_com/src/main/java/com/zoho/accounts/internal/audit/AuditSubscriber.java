/*
 * Builds a map of security-audit fields (event, sub-event cause, client IP, user agent, referer
 * and optional account, user and login identifiers) and hands it to every audit server that
 * configuration enables for that event. Each public push helper funnels into the twelve-argument
 * pushAudit. That method fills one map, wraps it with the server and event in an AuditSubscriber
 * task, and submits the task to the audit executor. runTask later passes the map to the server's
 * AuditInterface. All tasks from one push share the same map instance.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.resource.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AuditSubscriber extends NotificationTaskRunnable
{
  private static final Logger LOGGER = Logger.getLogger(AuditSubscriber.class.getName());
  private AuditServers auditServer;
  private AuditEvents auditEvent;
  /**
   * The empty map set here is always replaced by the constructor argument.
   */
  private Map<String, Object> alertObj = new HashMap<>();
  
  AuditSubscriber(AuditServers auditServer, AuditEvents auditEvent, Map<String, Object> alertObject)
  {
    this.auditServer = auditServer;
    this.auditEvent = auditEvent;
    this.alertObj = alertObject;
  }

  /**
   * Each constant that names a class creates one instance of it by reflection when the enum is
   * initialised. If creation fails, the error is logged and the field stays null.
   */
  public static enum AuditServers
  {
    LOG(CriticalEventsLogSubscriber.class),
    MI(null),
    KAFKA(null);

    AuditInterface auditSubscriberObj;

    AuditServers(Class<?> classObj)
    {
      try
      {
        if(classObj != null)
        {
          auditSubscriberObj = (AuditInterface) classObj.newInstance();
        }
      }
      catch(Exception e)
      {
        LOGGER.log(Level.WARNING, "Exception while initialising AuditConst", e);
      }
    }

    /**
     * The key is built from the lower-cased names, e.g. SignInFailure on LOG reads
     * "audit.signinfailure.log.enabled". Only the exact string "true" enables, and an absent key
     * defaults to "false".
     */
    public boolean isEnabled(AuditEvents auditEvent)
    {
      return "true".equals(AccountsConfiguration.getConfiguration("audit." + auditEvent.name().toLowerCase() + "." + this.name().toLowerCase() + ".enabled", "false"));
    }

    public AuditInterface getAuditSubscriberObj()
    {
      return auditSubscriberObj;
    }
  }

  public static enum AuditEvents
  {
    SignInFailure, TFAFailure, SuspiciousLogin, SuspiciousMailFetch, SigninAudit, SignOutAudit ;
  }

  /**
   * Does nothing when user is null. The digest, invalid input, input type and identifier are
   * passed as null, so neither the password field nor the identifier is ever added on this path.
   */
  public static void pushAudit(String cause, HttpServletRequest req, User user, AuditEvents event, String loginID)
  {
    if(user != null)
    {
      pushAudit(cause, user.getZaid(), user.getZuid(), event, IAMUtil.getRemoteUserIPAddress(req), req.getHeader("User-Agent"), req.getHeader("Referer"), loginID, null, null,null,null);
    }
  }

  public static void pushAudit(String cause, String zaid, String zuid, AuditEvents event, String remoteIP, String userAgent, String referer, String loginId, String tokenDigest, String invalidInput, AccountsConstants.SignInPrimaryModes inputType, String identifier)
  {
    Map<String, Object> auditData = new HashMap<>();
    auditData.put("event", event.name());
    auditData.put("sub_event", cause);
    auditData.put("remote_ip", remoteIP);
    auditData.put("user_agent", userAgent);
    auditData.put("referer", referer);
    auditData.put("token_digest", tokenDigest);
    // The invalid input is stored as given, and only when it is valid, the sign-in mode is
    // PASSWORD and the feature flag is on.
    if(IAMUtil.isValid(invalidInput) && AccountsConstants.SignInPrimaryModes.PASSWORD==inputType && ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.critical.event.for.invalid.password", false)))
    {
    	auditData.put("_c_hashed_password", invalidInput);
    }
    // Null IDs are left out of the map rather than stored as null; zaid goes under the key "zoid".
    if(zuid != null)
    {
      auditData.put("zuid", zuid);
    }
    if(zaid != null)
    {
      auditData.put("zoid", zaid);
    }
    if(loginId != null)
    {
      auditData.put("loginID", loginId);
    }
    if(identifier != null && ((Boolean) AccountsConfiguration.getConfigurationTyped("push.identifier.to.criticalevents", false)))
    {
      auditData.put("_c_identifier", identifier);
    }
    // One task per enabled server. A submit failure for one server is logged and does not stop the
    // remaining servers.
    for(AuditServers auditServer : AuditServers.values())
    {
      if(auditServer.isEnabled(event))
      {
        try
        {
          final AuditSubscriber alert = new AuditSubscriber(auditServer, event, auditData);
          TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(alert);
        }
        catch(Exception e)
        {
          LOGGER.log(Level.WARNING, "Exception while pushing critical events ", e);
        }
      }
    }
  }

  public static void pushFailureAudit(String cause, HttpServletRequest req, User user, AuditEvents event, String loginID)
  {
    pushAudit(cause, req, user, event, loginID);
  }
  
  /**
   * Skips a null event. This is the only helper that forwards the invalid input and the input
   * type.
   */
  public static void pushSignInFailureAudit(String cause, HttpServletRequest req, String zaid, String zuid, AuditEvents event, String loginID, String invalidInput, AccountsConstants.SignInPrimaryModes inputType)
  {
    if(event != null)
    {
      pushAudit(cause, zaid, zuid, event, IAMUtil.getRemoteUserIPAddress(req), req.getHeader("User-Agent"), req.getHeader("Referer"), loginID, null, invalidInput, inputType, null);
    }
  }

  public static void pushSuspiciousLoginAudit(String cause, HttpServletRequest req, User user, String loginID)
  {
    pushAudit(cause, req, user, AuditEvents.SuspiciousLogin, loginID);
  }

  /**
   * user is read without a null check, so callers must pass a non-null user. Referer, login ID and
   * the other optional fields are null.
   */
  public static void pushSuspiciousMailFetchAudit(String cause, User user, String remoteIP, String userAgent)
  {
    pushAudit(cause, user.getZaid(), user.getZuid(), AuditEvents.SuspiciousMailFetch, remoteIP, userAgent, null, null, null, null, null, null);
  }

  /**
   * Runs on the audit executor thread, after pushAudit has returned.
   */
  @Override
  public void runTask()
  {
    auditServer.getAuditSubscriberObj().pushAudit(auditEvent, alertObj);
  }
}
