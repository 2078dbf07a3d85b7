/*
 * Updates a user's stored sign-in user-agent records off the request thread. The public enqueue
 * overloads fill unused fields with null or -1, wrap the values in a task and submit it to the
 * default TaskExecutor. Later, runTask either creates a record with POST, or issues a PUT against
 * records chosen by device and browser under a location, or by agent id alone. Failures at
 * submission are only logged, so callers never see them.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserSigninDeviceUpdater extends TaskRunnable {

	private User user = null;
	private String location = null;
	private String device = null;
	private String browser = null;
	/**
	 * -1 when the caller gave no id, as in the location-based overload.
	 */
	private long userAgentId = -1;
	private Transferer.Method httpMethod = null;

	private static final Logger LOGGER = Logger.getLogger(UserSigninDeviceUpdater.class.getName());

	private UserSigninDeviceUpdater(User user, String location, long userAgentId, String device, String browser,
			Transferer.Method httpMethod) {
		this.user = user;
		this.location = location;
		this.device = device;
		this.browser = browser;
		this.userAgentId = userAgentId;
		this.httpMethod = httpMethod;
	}

	public static void enqueue(User user, String location, long userAgentId, String device, String browser,
			Transferer.Method httpMethod) {
		enqueue(new UserSigninDeviceUpdater(user, location, userAgentId, device, browser, httpMethod));
	}

	public static void enqueue(User user, String location, String device, String browser, Transferer.Method httpMethod) {
		enqueue(user, location, -1, device, browser, httpMethod);
	}

	/**
	 * Id-only form; TrustedJWEToken calls it with PUT after a successful match.
	 */
	public static void enqueue(User user, long userAgentId, Transferer.Method httpMethod) {
		enqueue(user, null, userAgentId, null, null, httpMethod);
	}

	private static void enqueue(UserSigninDeviceUpdater obj) {
		try {
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.Default).submitTask(obj);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while scheduling user device details update task", e);
		}
	}

	/**
	 * Runs on the executor's thread. Only POST and PUT do anything, and any other method makes the
	 * task a no-op. A ResourceException is logged and swallowed.
	 */
	public void runTask() {
		try {
			if (httpMethod == Transferer.Method.POST) {
				// POST creates a record under the given location that carries the agent id, device
				// and browser.
				Accounts.getUserSigninUserAgentURI(user.getZaid(), Long.valueOf(user.getZUID()), location)
						.POST(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder()
								.setUserAgentId(userAgentId).setDevice(device)
								.setBrowser(browser).build());
			} else if (httpMethod == Transferer.Method.PUT) {
				Accounts.UserSigninUserAgentURI uri = null;
				// A location that Util.isValid accepts selects rows by matching device and
				// browser. Otherwise rows are selected by agent id under the fixed
				// "_@DOUBLE_SLASH@" segment.
				if (Util.isValid(location)) {
					uri = Accounts.getUserSigninUserAgentURI(user.getZaid(), Long.valueOf(user.getZUID()), location)
							.getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, device)
									.and(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, browser))
							.build();
				} else {
					uri = Accounts.getUserSigninUserAgentURI(user.getZaid(), Long.valueOf(user.getZUID()),
							"_@DOUBLE_SLASH@").getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID,
									Long.valueOf(userAgentId)))
							.build();
				}
				uri.addAttribute("exclude.audit", "true");
				// The body is an empty record, so the criteria built above are the only values
				// that vary between calls.
				uri.PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().build());
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while user device details update", e);
		}
	}
}
