/*
 * Defers or dispatches background account maintenance tasks, each described by an OPERATION and an
 * untyped argument array read by position. enqueue either submits a task at once to the executor
 * its operation names or, for operations in the configured list, parks it in a per-thread map
 * keyed by operation and arguments so repeats collapse until processAllTasks submits them. An
 * executor later calls runTask, which switches to a private worker and then publishes
 * notifications. Each worker catches and logs its own exceptions.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.NotificationUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskQueue extends NotificationTaskRunnable {
	
	private static final Logger LOGGER = Logger.getLogger(TaskQueue.class.getName()); 
	/**
	 * Filled by enqueue and emptied by processAllTasks on the same thread, so tasks parked on a
	 * thread that never calls processAllTasks are never submitted.
	 */
	private static final ThreadLocal<HashMap<String, TaskQueue>> TASKS = new ThreadLocal<HashMap<String,TaskQueue>>();
	
	/**
	 * Each constant pairs the integer checked against the configured list in enqueue with the
	 * executor pool that runs its tasks.
	 */
	public enum OPERATION {
		NONE(0, TaskExecutor.ExecutorConstants.Default), APPACCOUNT_UPDATE(1,TaskExecutor.ExecutorConstants.NotificationExecutor),SERVICEORG_UPDATE(2,TaskExecutor.ExecutorConstants.NotificationExecutor),ENFORCE_PHOTO_VIEW_PERMISSION(3, TaskExecutor.ExecutorConstants.UserAccountsExecutor), REMOVE_APP_PWD(4,TaskExecutor.ExecutorConstants.UserAccountsExecutor),ENFORCE_TIMEZONE(5,TaskExecutor.ExecutorConstants.UserAccountsExecutor),APPACCOUNT_MEMBER_CLEARANCE(6,TaskExecutor.ExecutorConstants.NotificationExecutor);
		int operation_value;
		TaskExecutor.ExecutorConstants exconConstant;
		OPERATION(int dbvalue, TaskExecutor.ExecutorConstants exconConstant){
			this.operation_value=dbvalue;
			this.exconConstant=exconConstant;
		}
		public int getDBValue(){
			return operation_value;
		}
		public TaskExecutor.ExecutorConstants getExecutorConstant(){
			return exconConstant;
		}
	}
	private OPERATION operation = OPERATION.NONE;
	/**
	 * The array given to the constructor is kept as is and returned by getObjs.
	 */
	private Object[] objs = null;
	
	public TaskQueue(OPERATION operation,Object[] entry){
		this.operation = operation;
		this.objs = entry;
	} 
	
	public OPERATION getOperation()
	{
		return operation;
	}
	
	public Object[] getObjs()
	{
		return objs;
	}
	/**
	 * Sends a ticket-clear notification for every app account member, page by page: GETS returns
	 * the first page, and next() returns each further page while hasNext() holds. An exception on
	 * any page skips the remaining pages and is only logged.
	 */
	private void clearAllAppAccountMembers() {
		try {
			long startTime = System.currentTimeMillis();
			// objs[0] to objs[2] go to the URI as given; objs[2] must also be an Integer, since it
			// is cast to int as the org type for every notification.
			Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(objs[0], objs[1], objs[2]);
			notifyForAppAccountMembers(uri.GETS(),(int)objs[2]);
			while(uri.hasNext())
			{
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] memArray = uri.next();
				notifyForAppAccountMembers(memArray,(int)objs[2]);
			}
			long endtime = System.currentTimeMillis();
			long totalTimeTaken = endtime-startTime;
			// Logged only above one minute and in whole minutes by integer division, e.g. 150000
			// ms is reported as 2.
			if(totalTimeTaken > 60000)
			{
				LOGGER.log(Level.INFO,"AppAccount {0} notification total time taken {1} minutes",new Object[] {objs[1],totalTimeTaken/60000});
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while executing notify task",e);
		}
	}
	private void clearAllServiceOrgMembers() {
		try {
			long startTime = System.currentTimeMillis();
			// The converted type addresses the member URI, while notifications still carry the
			// unconverted objs[0].
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType((int)objs[0]);
			AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, objs[1], objs[0]);
			notifyForServiceOrgMembers(uri.GETS(), (int)objs[0]);
			while(uri.hasNext())
			{
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] memArray = uri.next();
				notifyForServiceOrgMembers(memArray, (int)objs[0]);
			}
			long endtime = System.currentTimeMillis();
			long totalTimeTaken = endtime-startTime;
			if(totalTimeTaken > 60000)
			{
				LOGGER.log(Level.INFO,"Serviceorg {0} notification total time taken {1} minutes",new Object[] {objs[1],totalTimeTaken/60000});
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while executing notify task",e);
		}
	}
	
	/**
	 * Null pages are skipped; each member's zid is sent with the caller's org type.
	 */
	private void notifyForAppAccountMembers(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] appMemList,int orgType)
	{
		if(appMemList != null)
		{
			for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember appMem:appMemList)
			{
				NotificationUtil.notifyUserTicketClear(appMem.getZid(), orgType);
			}
		}
	}
	
	private void notifyForServiceOrgMembers(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] memberList,int orgType)
	{
		if(memberList != null)
		{
			for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember serviceOrgMember:memberList)
			{
				NotificationUtil.notifyUserTicketClear(serviceOrgMember.getZuid(), orgType);
			}
		}
	}
	
	/**
	 * objs[1] must be an Integer holding the permission to enforce. Each PUT targets photos whose
	 * permission differs, limited to 50 at offset 0; count sums each call's updated messages and
	 * is logged only in the catch block, the loop's sole exit.
	 */
	private void enforcePhotoViewPermission() {
		int count = 0;
		try {
			int policyPermission = (Integer)objs[1];
			Accounts.UserPhotoURI photoURI = Accounts.getUserPhotoURI(objs[0], "_@DOUBLE_SLASH@").getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERPHOTO.VIEW_PERMISSION, Criteria.Comparator.NOT_EQUALS, policyPermission)).setLimit(0, 50).build();
			// Runs until an update throws
			while(true) {
				RestProtoUtil.PUT(photoURI, AccountsProto.Account.User.UserPhoto.newBuilder().setViewPermission(policyPermission).build());
				count +=photoURI.getUpdatedMessages(false).size();
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while updating photo viewPermission ",e);
			LOGGER.log(Level.INFO, "Number of UserPhotos updated : {0}", count);
		}
	}
	
	/**
	 * objs[1] must be an Integer; -1 deletes the app passwords under objs[0] with no role filter,
	 * and any other value, e.g. 3, limits the delete to users with role values below 3.
	 */
	private void removeAppPasswords() {
		try {
			int role = (Integer)objs[1];
			Accounts.AppPasswordURI uri = Accounts.getAppPasswordURI(objs[0], "_@DOUBLE_SLASH@");
			if(role!=-1) {
				uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_ROLE, Criteria.Comparator.LESS_THAN, role));
			}
			RestProtoUtil.DELETE(uri);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while removing app pwds ",e);
		}
	}
	
/**
 * objs[0] and objs[1] must be Strings; on failure the method returns early, so the count line is
 * logged only after a completed update.
 */
private void enforceTimeZoneValue() {
		
		String tz=null, zoid = null;
		int count =0;
		try {
			zoid = (String)objs[0];
			tz=(String)objs[1];
			count = Util.updateTimeZoneForOrg(zoid, tz);
			
		} catch (Exception e) {
			String msg = "@@@@TASKQUEUE: Exception occured while updating enforced timezone value for the given zoid ("+objs[0]+") ";
			LOGGER.log(Level.WARNING, msg, e);
			return;
		}
		LOGGER.log(Level.INFO, "@@@@TASKQUEUE: TimeZone ({0}) enforced. Number of users whose timezone was updated for the given zoid ({1}) : {2}", new Object[] {objs[1],objs[0],count});
	}

	/**
	 * objs[0] and objs[1] become longs through their string form, objs[2] becomes the service
	 * name, and objs[3] is cast unchecked to the member ZUID list whose cache keys are cleared in
	 * one call.
	 */
	private void clearAppAccountMembersIAM2Cache() {
		try {
			long startTime = System.currentTimeMillis();
			long zaid = IAMUtil.getLong(objs[0]+"");
			long zaaid = IAMUtil.getLong(objs[1]+"");
			String serviceName = String.valueOf(objs[2]);
			List<String> memberZuids = (List<String>)objs[3];
			MemCacheInternalUtil.clearAccountMembersKey(zaid, zaaid, serviceName, memberZuids);
			long endtime = System.currentTimeMillis();
			long totalTimeTaken = endtime-startTime;
			if(totalTimeTaken > 60000)
			{
				LOGGER.log(Level.INFO,"AppAccountMember {0} notification total time taken {1} minutes",new Object[] {objs[1],totalTimeTaken/60000});
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while executing notify task",e);
		}
	}
	
	/**
	 * NONE matches no case and does no work; publishNotifications runs after every branch, whether
	 * or not the worker succeeded.
	 */
	@Override
	public void runTask() {
		switch(operation) {
			case APPACCOUNT_UPDATE:
				clearAllAppAccountMembers();
				break;
			case SERVICEORG_UPDATE:
				clearAllServiceOrgMembers();
				break;
			case ENFORCE_PHOTO_VIEW_PERMISSION:
				enforcePhotoViewPermission();
				break;
			case REMOVE_APP_PWD:
				removeAppPasswords();
				break;
			case ENFORCE_TIMEZONE:
				enforceTimeZoneValue();
				break;
			case APPACCOUNT_MEMBER_CLEARANCE:
				clearAppAccountMembersIAM2Cache();
				break;
		}
		NotificationUtil.publishNotifications();
	}
	
	/**
	 * e.g. APPACCOUNT_UPDATE with (5, "a", 3) gives "APPACCOUNT_UPDATE:[5, a, 3]", so equal
	 * argument values dedupe even when passed in different arrays.
	 */
	private static String getUniqueKey(OPERATION operation,Object... entry) {
		return operation + ":" + Arrays.deepToString(entry);
	}
	
	@SuppressWarnings("unchecked")
	public static void enqueue(OPERATION operation, Object... entry) {
		// The list defaults to the values of APPACCOUNT_UPDATE and SERVICEORG_UPDATE; any other
		// operation skips deduplication and is submitted at once.
		List<Integer> configuredOperations = (List<Integer>) AccountsConfiguration.getConfigurationTyped("store.enqueue.allowed.operations",Arrays.asList(OPERATION.APPACCOUNT_UPDATE.getDBValue(),OPERATION.SERVICEORG_UPDATE.getDBValue()));
		if(!configuredOperations.contains(operation.getDBValue())){
			enqueueTask(operation, entry);
			return;
		}
		HashMap<String,TaskQueue> taskMap  = TASKS.get();
		if(taskMap==null) {
			taskMap = new HashMap<String, TaskQueue>();
			TASKS.set(taskMap);
		}
		String unquieKey = getUniqueKey(operation, entry);
		// The first task for a key wins; later identical calls are only logged until
		// processAllTasks empties the map.
		if(!taskMap.containsKey(unquieKey)) {	
			taskMap.put(unquieKey, new TaskQueue(operation, entry));
		}
		else {
			LOGGER.log(Level.FINE, "TaskQueue already updated in ThreadLocal --- Key : {0}", unquieKey);
		}
	}
	
	/**
	 * A submission failure is logged and the task is dropped.
	 */
	public static void enqueueTask(OPERATION operation, Object... entry) {
		try{
			TaskExecutor.getInstance(operation.getExecutorConstant()).submitTask(new TaskQueue(operation, entry));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: ", e);
		}
	}
	
	/**
	 * The thread map is copied and cleared before submitting, so later enqueues start a fresh
	 * batch. Submission follows HashMap order, not enqueue order, and a task whose submission
	 * throws is logged and dropped while the rest still go.
	 */
	public static void processAllTasks() {
		HashMap<String, TaskQueue> tasksToProcess = null;
		HashMap<String,TaskQueue> tasksFromThread  = TASKS.get();
		if(tasksFromThread !=null && !tasksFromThread.isEmpty() ){
			if(tasksToProcess==null) {
				tasksToProcess = new HashMap<String, TaskQueue>();
			}
			tasksToProcess.putAll(tasksFromThread);
			tasksFromThread.clear();
		}
		if(tasksToProcess!=null && !tasksToProcess.isEmpty()) {
			for(TaskQueue taskQueue: tasksToProcess.values()){
				try{
					TaskExecutor.getInstance(taskQueue.getOperation().getExecutorConstant()).submitTask(taskQueue);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: ", e);
				}
			}
		}
	}
	
}
