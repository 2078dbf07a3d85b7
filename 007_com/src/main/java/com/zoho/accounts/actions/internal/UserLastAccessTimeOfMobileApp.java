/*
 * Records when a user last used the mobile app, as a sign-in user agent under a location built
 * from a country name. enqueue hands a task to the OAuth last-activity executor unless the system
 * is in read-only mode. runTask then creates the location with a mobile user agent, or adds the
 * agent to an existing location, or updates the agent's last access time. Resource auditing is
 * turned off for the thread while it runs and turned back on in a finally block.
 */
package com.zoho.accounts.actions.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.text.WordUtils;

public class UserLastAccessTimeOfMobileApp extends NotificationTaskRunnable
{
    private static final Logger LOGGER = Logger.getLogger(UserLastAccessTimeOfMobileApp.class.getName());
    private String zuid;
    private String zaid;
    private String countryName;
    /**
     * Written as the user agent's last accessed time, both on create and on update.
     */
    private long lastAccessTime;

    public void runTask()
    {
        try
        {
            // The finally block sets this back to true whatever it was before the task ran.
            ThreadLocalObjects.addToThreadLocal("allow.resource.audit", false);
            if (IAMUtil.isValid(countryName))
            {
                // capitalizeFully lowercases and then capitalizes each word, so "united STATES"
                // becomes "United States".
                String country = WordUtils.capitalizeFully(countryName);
                // This gives "mob|, , United States": two empty parts sit between the prefix and
                // the country.
                StringBuilder location = new StringBuilder().append("mob|").append(", ").append(", ").append(country);
                // There are three cases: no location yet, so create it with the agent; a location
                // with no Mobile/MobileApp agent, so add one; otherwise update that agent.
                if (Accounts.getUserSigninLocationURI(zaid, zuid, location.toString()).GET() == null)
                {
                    // The new agent gets a fresh id and a null user-agent string, with device
                    // "Mobile" and browser "MobileApp", which are the values the criteria below
                    // search for.
                    long userAgentID = UniqueIDGenerator.getNextDefaultLongID();
                    AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent signinUA = AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setDevice("Mobile").setBrowser("MobileApp").setUserAgentId(userAgentID).setUserAgent(null).setLastAccessedTime(lastAccessTime).build();
                    // Both writes carry exclude.audit and skip.handlers, as the update below does
                    // too.
                    Accounts.getUserSigninLocationURI(zaid, zuid).addAttribute("exclude.audit", "true").addAttribute("skip.handlers", "true").POST(AccountsProto.Account.User.UserSigninLocation.newBuilder().setLocation(location.toString()).addUserSigninUserAgent(signinUA).build());
                }
                else if (Accounts.getUserSigninUserAgentURI(zaid, zuid, location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, "Mobile").and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, "MobileApp"))).build().GET() == null)
                {
                    long userAgentID = UniqueIDGenerator.getNextDefaultLongID();
                    AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent signinUA = AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setDevice("Mobile").setBrowser("MobileApp").setUserAgentId(userAgentID).setUserAgent(null).setLastAccessedTime(lastAccessTime).build();
                    Accounts.getUserSigninUserAgentURI(zaid, zuid, location).addAttribute("exclude.audit", "true").addAttribute("skip.handlers", "true").POST(signinUA);
                }
                else
                {
                    Accounts.UserSigninUserAgentURI uri = Accounts.getUserSigninUserAgentURI(zaid, zuid, location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, "Mobile").and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, "MobileApp"))).build();;
                    uri.addAttribute("exclude.audit", "true");
                    uri.addAttribute("skip.handlers", "true");
                    // The PUT body sets only the last accessed time; the criteria on the URI picks
                    // which agent is changed.
                    uri.PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setLastAccessedTime(lastAccessTime).build());
                }
            }
            else
            {
                // An invalid country writes nothing, and the finally block still restores
                // auditing.
                LOGGER.log(Level.FINE, "Given data is not valid country: {0}", new Object[]{countryName});
                return;
            }
        }

        catch (Exception e)
        {
            // Errors are logged with both ids and not rethrown, so a failed update is lost.
            LOGGER.log(Level.WARNING, "Exception while adding locations for mobile app user zuid " + zuid + " and zaid " + zaid, e);
        }
        finally
        {
            ThreadLocalObjects.addToThreadLocal("allow.resource.audit", true);
        }
    }

    public UserLastAccessTimeOfMobileApp(String zuid, String zaid, String countryName, long lastAccessTime)
    {
        this.zuid = zuid;
        this.zaid = zaid;
        this.countryName = countryName;
        this.lastAccessTime = lastAccessTime;
    }

    public static void enqueue(String zuid, String zaid, String countryName, long lastAccessTime)
    {
        try
        {
            // In read-only mode the update is dropped without logging.
            if (Util.isReadOnlyMode())
            {
                return;
            }
            // The task runs through the executor's submitTask, not on the caller's stack, so
            // runTask's exceptions never reach the caller.
            TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.OAuthLastActivityExecutor).submitTask(new UserLastAccessTimeOfMobileApp(zuid, zaid, countryName, lastAccessTime));;
        }
        catch (Exception e)
        {
            // A failure to submit is only logged, and the caller gets no sign of it.
            LOGGER.log(Level.WARNING, "@@@@UserLastAccessTimeOfMobileApp: Exception while submitting the tast :: {0} ", e);
        }
    }
}
