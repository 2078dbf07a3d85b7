/*
 * Runs deferred per-user jobs (lock release, ticket and session cleanup, TOTP trash removal, audit
 * and notification calls) outside the calling thread. enqueue wraps a UserTask and its positional
 * arguments in an instance and submits it to a TaskExecutor. AMFA audits go to a dedicated
 * executor and all other tasks to the default one. When run, runTask dispatches on the task type
 * to a private method that casts userVals by index, so each caller must pass values in the order
 * and types that method expects.
 */
package com.zoho.accounts.internal.queue;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.announcement.EntityIntelligence;
import com.zoho.accounts.internal.oneauth.TOTPOrder;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import com.zoho.resource.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserTaskExecutionQueue extends NotificationTaskRunnable
{
	private static final Logger LOGGER = Logger.getLogger(UserTaskExecutionQueue.class.getName());
	private UserTask userTask;
	/**
	 * Positional arguments whose meaning depends on userTask; each handler reads fixed indexes.
	 */
	private Object[] userVals;
	public UserTaskExecutionQueue(UserTask userTask,Object... userVals)
	{
		this.userTask = userTask;
		this.userVals = userVals;
	}
	
	public static enum UserTask
	{
		RELEASE_ACCOUNT_LOCK,
		CLEAR_TFA_TICKETS,
		CLEAR_TOTP_TRASH,
		AUDIT_AMFA_ARM_RESPONSE,
		POST_CALL_TO_SERVICE
		;
	}
	
	@Override
	public void runTask() {
		// An empty argument list only logs a warning; no task runs.
		if(userVals.length > 0) {
			switch (userTask) {
				case RELEASE_ACCOUNT_LOCK:
					releaseAccountLock();
					break;
				case CLEAR_TFA_TICKETS:
					clearTFATickets();
					break;
				case CLEAR_TOTP_TRASH:
					clearOneAuthTOTPTrash();
					break;
				case AUDIT_AMFA_ARM_RESPONSE:
					auditARMResponse();
					break;
				case POST_CALL_TO_SERVICE:
					postCallToService();
					break;
				default:
					break;
			}
		}
		else
		{
			LOGGER.log(Level.WARNING, "The object entries for UserTaskExecution queue cannot be processed and the task : {0} and value : {1}", new Object[]{userTask,userVals});
		}
	}
	
	/**
	 * Expects User, SignInParams, three Strings, a Long and a String. With no try here, a cast or
	 * index error propagates out of runTask.
	 */
	private void auditARMResponse()
	{
		SigninUtil.auditARMScore((User)userVals[0], (SignInParams)userVals[1], (String)userVals[2], (String)userVals[3], (String)userVals[4], (Long)userVals[5], (String)userVals[6]);
	}
	private void postCallToService()
	{
		// Values: User, APIInvokerType, APIServiceModuleType and the remote IP read while the
		// request was current.
		EntityIntelligence.handleAnnIntelligenceARMRequest((User)userVals[0], (AccountsInternalConst.APIInvokerType)userVals[1], (AccountsInternalConst.APIServiceModuleType)userVals[2], (String)userVals[3]);
	}
	/**
	 * Index 0 is the String passed to releaseSigninFailureLock; null skips the call, and failures
	 * are logged.
	 */
	private void releaseAccountLock()
	{
		try
		{
			if(userVals[0]!= null){
				Util.USERAPI.releaseSigninFailureLock((String)userVals[0]);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while releasing account lock ",e);
		}
	}
	private void clearTFATickets() 
	{
		try
		{
			// Indexes 0 and 1 must be non-null. An ArrayList of tokens at index 2 deletes only
			// those tokens; otherwise index 1 is parsed as a long and all TFA sessions for it are
			// closed.
			if(userVals[0]!= null && userVals[1]!= null){
				if(userVals[2] != null) {
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(userVals[0], userVals[1]).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN, Criteria.Comparator.IN, (ArrayList<String>)userVals[2])).build());
				}
				else {
					CSPersistenceAPIImpl.closeAllTFASessions(IAMUtil.getLong((String)(userVals[1])));
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while clearing tfa authtoken ",e);
		}
	}
	private void clearOneAuthTOTPTrash()
	{
		try
		{
			List<String> trashIds = (List<String>)userVals[2];
			// Indexes 0 and 1 address the user's secret keys in the TRASH group, and index 2 lists
			// the app ids whose keys are deleted.
			URI uri = Accounts.getUserThirdPartySecretKeysURI(userVals[0],userVals[1],TOTPOrder.StaticGroupId.TRASH.getValue()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.APP_ID, Criteria.Comparator.IN, trashIds.toArray())).build();
			RestProtoUtil.DELETE(uri);
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Submission errors are logged here, not thrown, so the caller is not told when a task was
	 * never queued.
	 */
	public static void enqueue(UserTask userTask,Object... userVals) {
		try {
			TaskExecutor.getInstance(userTask == UserTask.AUDIT_AMFA_ARM_RESPONSE ? TaskExecutor.ExecutorConstants.AMFAScoreAuditExecutor : TaskExecutor.ExecutorConstants.Default).submitTask(new UserTaskExecutionQueue(userTask, userVals));
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while submitting user task ", e);
		}
	}
}
