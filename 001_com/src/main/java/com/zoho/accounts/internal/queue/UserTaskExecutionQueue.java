/*
 * Runs one of three user cleanup jobs in the background on the default TaskExecutor. enqueue packs
 * a task kind and its positional arguments into an instance and submits it, and runTask later
 * picks the job from the kind. Each job catches its own exceptions, so a failed job never reaches
 * the executor.
 */
package com.zoho.accounts.internal.queue;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.oneauth.TOTPOrder;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserTaskExecutionQueue extends TaskRunnable{

	private static final Logger LOGGER = Logger.getLogger(UserTaskExecutionQueue.class.getName());
	private UserTask userTask;
	/**
	 * Positional arguments: indexes 0 and 1 feed the URI builders or a user id string, and index 2
	 * holds a list of tokens or ids.
	 */
	private Object[] userVals;
	
	public UserTaskExecutionQueue(UserTask userTask,Object... userVals) {
		this.userTask = userTask;
		this.userVals = userVals;
	}

	public static enum UserTask {
		RELEASE_ACCOUNT_LOCK,
		CLEAR_TFA_TICKETS,
		CLEAR_TOTP_TRASH
	}
	
	@Override
	public void runTask() {
		// This only checks that the array is non-empty, so a missing index throws inside the job
		// and lands in that job's catch block.
		if(userVals.length > 0) {
			switch(userTask) {
			case RELEASE_ACCOUNT_LOCK:
				releaseAccountLock();
				break;
			case CLEAR_TFA_TICKETS:
				clearTFATickets();
				break;
			case CLEAR_TOTP_TRASH:
				clearOneAuthTOTPTrash();
				break;
			default:
			}
		}
		else {
			LOGGER.log(Level.WARNING, "The object entries for UserTaskExecution queue cannot be processed and the task : {0} and value : {1}" , new Object[] {userTask, userVals});
		}
	}

	private void releaseAccountLock() {
		try {
			if(userVals[0] !=  null) {
				Util.USERAPI.releaseSigninFailureLock((String)userVals[0]);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while releasing account lock "  , e);
		}
	}

	private void clearTFATickets() {
		try {
			// Index 1 is also read as a string and parsed to a long for the fallback branch below.
			if(userVals[0] != null && userVals[1] != null) {
				if(userVals[2] != null) {
					// Index 2 must be an ArrayList, and only tokens whose TOKEN value is in it are
					// deleted through the IN criteria.
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(userVals[0], userVals[1]).getQueryString().setCriteria( new Criteria( Accounts.RESOURCE.AUTHTOKEN.TOKEN, Criteria.Comparator.IN, (ArrayList) userVals[2] )).build());
				}
				else {
					// No specific tokens given: close every TFA session of the user
					CSPersistenceAPIImpl.closeAllTFASessions(IAMUtil.getLong((String)userVals[1]));
				}
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while clearing tfa authtoken "  , e);
		}
	}
	
	private void clearOneAuthTOTPTrash() {
		try {
			// The ids become IN values, so only those entries under the trash group are deleted.
			List<String> trashIds = (List<String>) userVals[2];
			URI uri = Accounts.getUserThirdPartySecretKeysURI(userVals[0], userVals[1], TOTPOrder.StaticGroupId.TRASH.getValue()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.APP_ID, Criteria.Comparator.IN, trashIds.toArray())).build();
			RestProtoUtil.DELETE(uri);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * If submission throws, the task is dropped after a warning.
	 */
	public static void enqueue(UserTask userTask, Object... userVals) {
		try {
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.Default).submitTask(new UserTaskExecutionQueue(userTask, userVals));
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while submitting user task "  , e);
		}
	}
}
