/*
 * Runs user sign-in device updates in the background. Each enqueue overload builds a task with
 * whatever fields it has, and the private enqueue submits that task to the default TaskExecutor.
 * runTask later either POSTs a new user-agent record under a location, or PUTs an existing record.
 * For a PUT, the record is chosen by device and browser when a location is set, and by user-agent
 * ID otherwise.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserSigninDeviceUpdater extends NotificationTaskRunnable {
	
	private User user = null;
	private String location=null;
	private String device=null;
	private String browser=null;
	/**
	 * -1 means no ID was given; the location-only overload passes it explicitly.
	 */
	private long userAgentId=-1;
	private Transferer.Method httpMethod=null;
	
	private static final Logger LOGGER = Logger.getLogger(UserSigninDeviceUpdater.class.getName());
	
	private UserSigninDeviceUpdater(User user, String currentLocation,long userAgentId, String device, String browser, Transferer.Method httpMethod) {
		this.user = user;
		this.location=currentLocation;
		this.device=device;
		this.browser=browser;
		this.userAgentId=userAgentId;
		this.httpMethod=httpMethod;
	}

	public static void enqueue(User user, String currentLocation, long userAgentId,String device,String browser, Transferer.Method httpMethod) {
		
		enqueue( new UserSigninDeviceUpdater(user, currentLocation,userAgentId, device, browser, httpMethod) );
	}
	
	public static void enqueue(User user, String currentLocation, String device, String browser, Transferer.Method httpMethod) {
		
		enqueue( user, currentLocation,-1, device, browser, httpMethod );
	}
	
	/**
	 * Passes a null location, so runTask's PUT selects the record by user-agent ID, as
	 * TrustedJWEToken's last-access refresh uses it.
	 */
	public static void enqueue(User user, long userAgentId, Transferer.Method httpMethod) {
		
		enqueue( user, null,userAgentId, null, null, httpMethod );
	}
	
	/**
	 * A scheduling failure is only logged, so callers never see it and the update is simply
	 * dropped.
	 */
	private static void enqueue( UserSigninDeviceUpdater obj ) {
		try {
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.Default).submitTask( obj );
		}
		catch (Exception e) {
			LOGGER.log( Level.WARNING, "Exception while scheduling user device details update task", e );	//No i18n
		}
	}
	
	public void runTask() {
		try {
				// Any method other than POST or PUT leaves the task doing nothing.
				if(this.httpMethod==Transferer.Method.POST) {
					Accounts.getUserSigninUserAgentURI(this.user.getZaid(), Long.valueOf(this.user.getZUID()), this.location).POST(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder()
							.setUserAgentId(this.userAgentId)
							.setDevice(this.device).setBrowser(this.browser)
							.build());
				}
				else if(this.httpMethod==Transferer.Method.PUT) {
					Accounts.UserSigninUserAgentURI uri = null;
					// With a location, the record is picked by device and browser within that
					// location. Without one, it is picked by user-agent ID under the placeholder
					// segment.
					if(Util.isValid(this.location)) {
						uri = Accounts.getUserSigninUserAgentURI(this.user.getZaid(), Long.valueOf(this.user.getZUID()), this.location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, this.device).and(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, this.browser)).build();
					}
					else {
						uri = Accounts.getUserSigninUserAgentURI(this.user.getZaid(), Long.valueOf(this.user.getZUID()),"_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID,this.userAgentId)).build();
					}
					
					// The "exclude.audit" attribute set to "true" is passed with the PUT request.
					uri.addAttribute("exclude.audit", "true");
					// The PUT body is an empty user-agent message; this code sets no field values
					// on it.
					uri.PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().build());
				}
		}
		catch (ResourceException e) {
			// Only ResourceException is caught; other runtime exceptions leave runTask uncaught.
			LOGGER.log( Level.WARNING, "Exception while user device details update", e );	//No i18n
		}
	}

}
