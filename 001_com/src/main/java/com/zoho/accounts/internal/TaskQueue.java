package com.zoho.accounts.internal;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.ServiceOrgMember;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to process tasks in a specific business logic
 * task can added by using {@link #enqueue(OPERATION, Object...)}
 */
public class TaskQueue extends TaskRunnable{
	
	private static final Logger LOGGER = Logger.getLogger(TaskQueue.class.getName());
	
	/**
	 * Enum denotes the type of operation for {@link TaskQueue}
	 *
	 *@see OPERATION#APPACCOUNT_UPDATE
	 *@see OPERATION#SERVICEORG_UPDATE
	 */
	public static enum OPERATION
	{
		/** Task used to notify all users linked to AppAccount*/
		APPACCOUNT_UPDATE,
		/** Task used to notify all users linked to serviceorgid*/
		SERVICEORG_UPDATE,
		/** Task used to enforce orgpolicy*/
		ENFORCE_ORGPOLICY,
		/** Dummy operation */
		NONE,
		/** Remove app passwords, limited to users below the provided role unless it is -1 */
		REMOVE_APP_PWD
	}
	
	private OPERATION operation=OPERATION.NONE;
	/**
	 * Arguments per operation: APPACCOUNT_UPDATE takes three account member URI arguments;
	 * SERVICEORG_UPDATE takes an Integer and a numeric String; ENFORCE_ORGPOLICY and
	 * REMOVE_APP_PWD take a URI argument and an Integer.
	 */
	private Object[] objs=null;
	
	public TaskQueue(OPERATION operation,Object[] entry){
		this.operation=operation;
		this.objs=entry;
	}
	
	/**
	 * Clears all users tickets linked to AppAccount
	 */
	private void clearAllAppAccountMembers(){
		try
		{
			long startTime=System.currentTimeMillis();
			
			Accounts.AccountMemberURI uri=Accounts.getAccountMemberURI(this.objs[0], this.objs[1], this.objs[2]);
			
			// GETS returns the first page and next() returns the later ones; both may be null and
			// are handled by the notifier.
			notifyForAppAccountMembers(uri.GETS());
			
			while(uri.hasNext()){
				notifyForAppAccountMembers(uri.next());
			}
			
			long endtime=System.currentTimeMillis();
			
			long totalTimeTaken=endtime-startTime;
			
			// Logged only for runs over a minute, and the minutes are truncated; for example,
			// 150,000 ms logs 2.
			if(totalTimeTaken > 60_000L)
	    	{
	    		LOGGER.log(Level.INFO,"AppAccount {0} notification total time taken {1} minutes",new Object[]{objs[1],(totalTimeTaken/60_000L)});
	    	}
			
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while executing notify task",e);
		}
	}
	
	/**
	 * Clears all users tickets linked to ServiceOrg
	 */
	private void clearAllServiceOrgMembers()
	{
		try
		{
			long startTime=System.currentTimeMillis();
			
			// objs[0] must be an Integer, because a Long would fail the cast, and objs[1] must be
			// a String that parses as a long.
			Iterator<ServiceOrgMember> it=IAMProxy._getIAMInstance().getServiceOrgAPI().getMembersIterator((int)objs[0], Long.parseLong((String)objs[1]));
			
			while (it.hasNext()) 
			{
				ServiceOrgMember som = (ServiceOrgMember) it.next();
				if(som != null)
				{
					RedisMessageInterface.notifyUserTicketClear(String.valueOf(som.getZUID()));
				}
				
			}
			
			long endtime=System.currentTimeMillis();
			
			long totalTimeTaken=endtime-startTime;
			
			if(totalTimeTaken > 60_000L)
	    	{
	    		LOGGER.log(Level.INFO,"Serviceorg {0} notification total time taken {1} minutes",new Object[]{objs[1],(totalTimeTaken/60_000L)});
	    	}
			
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while executing notify task",e);
		}
		
	}
	
	/**
	 * Clears the tickets of the given AppAccount members
	 * @param appMemList members to notify, may be null
	 */
	private void notifyForAppAccountMembers(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] appMemList){
		if(appMemList != null)
		{
			for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember appMem:appMemList)
			{
				RedisMessageInterface.notifyUserTicketClear(appMem.getZid());
			}
		}
	}
	
	private void enforcePhotoViewPermission(){
		
		int count = 0;
		
		try{
			
			int policyPermission = (int) objs[1];
			// Matches photos whose permission differs from the policy, 50 per request; each PUT
			// sets them to the policy, so fewer rows match on every pass.
			Accounts.UserPhotoURI photoURI =  Accounts.getUserPhotoURI(objs[0],"_@DOUBLE_SLASH@").getQueryString()
																.setCriteria(new Criteria(Accounts.RESOURCE.USERPHOTO.VIEW_PERMISSION, Criteria.Comparator.NOT_EQUALS, policyPermission))
																.setLimit(0, 50).build();
			
			// runs until the update fails
			while(true){
					
				RestProtoUtil.PUT(photoURI,AccountsProto.Account.User.UserPhoto.newBuilder().setViewPermission(policyPermission).build());
				
				count += photoURI.getUpdatedMessages(false).size();
				
			}
				
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Exception occured while updating photo viewPermission ",e);
		}
		
		// Reached only after an exception ends the loop; count covers the batches updated before
		// that.
		LOGGER.log(Level.INFO,"Number of UserPhotos updated : {0}",new Object[]{count});
	}
	
	private void removeAppPasswords() {
		try {
			int role = (int) objs[1];
			
			Accounts.AppPasswordURI uri = Accounts.getAppPasswordURI(objs[0],"_@DOUBLE_SLASH@");
			
			// A role of -1 removes app passwords for all users; otherwise only users with a role
			// value below it are affected.
			if(role != -1) {
				uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_ROLE, Criteria.Comparator.LESS_THAN, role));
			}
			
			RestProtoUtil.DELETE(uri);
			
		}catch(Exception ex) {
			LOGGER.log(Level.WARNING,"Exception occured while removing app pwds ",ex);
		}
	}
	
	public void runTask() {
		switch (operation) {
		case APPACCOUNT_UPDATE:
			clearAllAppAccountMembers();
			break;
		case SERVICEORG_UPDATE:
			clearAllServiceOrgMembers();
			break;
		case ENFORCE_ORGPOLICY:
			enforcePhotoViewPermission();
			break;
		case REMOVE_APP_PWD:
			removeAppPasswords();
			break;

		// NONE does nothing.
		default:
			break;
		}
		
	}
	
	/**
	 * Adds task to {@link TaskExecutor} for the thread pool
	 * @param operation One of value from {@link OPERATION}
	 * @param entry Optional field for usage in Task execution with respective {@link #operation}
	 */
	public static void enqueue(final OPERATION operation,final Object...entry)
	{
		try
		{
			 // Org policy and app password tasks go to the user accounts executor; every other
			 // operation, including NONE, goes to the notification executor.
			 if(OPERATION.ENFORCE_ORGPOLICY == operation) {
				 TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.UserAccountsExecutor).submitTask(new TaskQueue(operation,entry));
			 }else if(OPERATION.REMOVE_APP_PWD == operation) {
				 TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.UserAccountsExecutor).submitTask(new TaskQueue(operation,entry));
			 }else {
				 TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.NotificationExecutor).submitTask(new TaskQueue(operation,entry));
			 }
		}catch(Exception e)
		{
			// A failed submit is only logged, and the task is dropped.
			LOGGER.log(Level.WARNING,"@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: ",e);
		}
	}
}
