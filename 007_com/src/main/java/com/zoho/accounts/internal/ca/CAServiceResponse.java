/*
 * Wraps one handler's JSON reply for a portal or a user. It reads status_code into a
 * CloseAccountUtil.StatusCode and reads modified_time, and it offers the fields the apps page
 * displays. Per-user replies nested under critical_users or users are wrapped as new
 * CAServiceResponse objects. After a close has run, the handle methods turn success status codes
 * into AppServiceAPIInvoker calls that close the app, close the member or remove the member. A
 * blank or malformed string leaves the JSON and the status code null and modifiedTime at -1.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.CloseAccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CAServiceResponse {

	private CloseAccountUtil.StatusCode statusCode;
	/**
	 * -1 marks a reply that has no modified_time.
	 */
	private long modifiedTime = -1L;
	private JSONObject serviceResponseJson;
	
	public CAServiceResponse(String serviceResponse) {

		// A blank string or a JSONException leaves the fields at their defaults, and
		// inInvalidOrErrorResponse then reports true.
		if(Util.isValid(serviceResponse)) {
			try {
				init(new JSONObject(serviceResponse));
			}
			catch (JSONException e) {
			}
		}
	}
	
	public CAServiceResponse(JSONObject serviceResponse) {
		init(serviceResponse);
	}
	
	private void init(JSONObject serviceResponse) {
		this.serviceResponseJson = serviceResponse;
		String code = this.serviceResponseJson.optString("status_code");
		// A null status code here is treated as invalid by inInvalidOrErrorResponse and as neither
		// blocking nor in progress.
		this.statusCode = CloseAccountUtil.StatusCode.getStatusCode(code);
		this.modifiedTime = this.serviceResponseJson.optLong("modified_time",-1L);
	}
	
	public CloseAccountUtil.StatusCode getStatusCode() {
		return this.statusCode;
	}
	
	public boolean inInvalidOrErrorResponse() {
		return (this.statusCode == null || this.statusCode.isError());
	}
	
	public boolean isBlockingStatus() {
		// Blocking means the status code's warning flag is set.
		return (this.statusCode != null && this.statusCode.isWarning());
	}
	
	public boolean isInProgress() {
		return (this.statusCode != null && this.statusCode.isInProgress());
	}
	
	public long getModifiedTime() {
		return this.modifiedTime;
	}
	
	// Return time gap in seconds
	public int getTimeElapsedSinceLastUpdate() {
		// Integer division truncates; for example, a reply updated 12,500 ms ago gives 12.
		return (int) ((System.currentTimeMillis() - getModifiedTime()) / 1000);
	}
	
	public String getRedirectUrl() {
		return this.serviceResponseJson.optString("service_url");
	}
	
	public String getCustomMessage() {
		String message = this.serviceResponseJson.optString("custom_message");

		// When custom_message is empty, the status code's generic message is used; getMessage does
		// the same for message.
		if (!Util.isValid(message) && this.statusCode != null) {
			message = this.statusCode.getMessage();
		}

		return message;
	}
		
	public String getMessage() {
		String message = this.serviceResponseJson.optString("message");

		if (!Util.isValid(message) && this.statusCode != null) {
			message = this.statusCode.getMessage();
		}

		return message;
	}
	
	
	private JSONObject getCriticalUsers() {
		return this.serviceResponseJson != null ? this.serviceResponseJson.optJSONObject("critical_users"): null;
	}
	
	/**
	 * Returns null when there is no critical_users object or no entry for this zuid.
	 */
	public CAServiceResponse getCriticalUserInfo(String zuid) {
		JSONObject criticalUsers = getCriticalUsers();
		return parseResponseForZUID(criticalUsers, zuid);
	}
	
	public CAServiceResponse getResponseForUser(String zuid) {
		if (this.serviceResponseJson != null) {
			JSONObject usersResp = this.serviceResponseJson.optJSONObject("users");
			return parseResponseForZUID(usersResp, zuid);
		}

		return null;
	}
	
	private static CAServiceResponse parseResponseForZUID(JSONObject overallJson, String zuid) {
		if (overallJson != null) {
			JSONObject userJson = overallJson.optJSONObject(zuid);
			if (userJson != null) {
				return new CAServiceResponse(userJson);
			}
		}
		return null;
	}
	
	public String getHelpLink()
	{
		if (this.serviceResponseJson != null)
		{
			String helpLink = this.serviceResponseJson.optString("help_link");
			
			// A help link outside a trusted domain is dropped and null is returned.
			if(Util.isValid(helpLink) && IAMUtil.isTrustedDomain(helpLink))
			{
				return helpLink;
			}
		}
		
		return null;
	}
	
	public String getActionLabel()
	{
		if (this.serviceResponseJson != null)
		{
			String actionLabel = this.serviceResponseJson.optString("custom_action_label");
			
			if(Util.isValid(actionLabel))
			{
				return actionLabel;
			}
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		return this.serviceResponseJson != null ? this.serviceResponseJson.toString() : null;
	}

	public void handleCloseAccountHandlerResponse(AppService appService) throws Exception {
		// Both CLOSE_ACCOUNT_SUCCESS and CLOSE_ACCOUNT_CLOSED close the app through the invoker
		// chosen for this AppService; any other code does nothing.
		if (this.getStatusCode() == CloseAccountUtil.StatusCode.CLOSE_ACCOUNT_SUCCESS || this.getStatusCode() == CloseAccountUtil.StatusCode.CLOSE_ACCOUNT_CLOSED)
		{
            AppServiceAPIInvoker.getInstance(appService).closeApp(appService);
		}
	}

	public void handleCloseMemberHandlerResponse(AppService appService, String zuidToClose) throws Exception {
		
		// CLOSE_MEMBERS_SUCCESS changes the member's status, CLOSE_MEMBERS_SUCCESS_CAN_REMOVE_USER
		// removes the member entirely, and any other code does nothing.
		if (this.getStatusCode() == CloseAccountUtil.StatusCode.CLOSE_MEMBERS_SUCCESS)
		{
			this.closeMember(appService, zuidToClose);
		}
		else if (this.getStatusCode() == CloseAccountUtil.StatusCode.CLOSE_MEMBERS_SUCCESS_CAN_REMOVE_USER)
		{
			this.removeMember(appService, zuidToClose);
		}
	}

	private void closeMember(AppService app, String zuidToClose) throws IAMException {
		AppServiceAPIInvoker.getInstance(app).closeMember(app, zuidToClose);
	}

	private void removeMember(AppService app, String zuid) throws IAMException {
    AppServiceAPIInvoker.getInstance(app).removeMember(app, zuid);
  }
}
