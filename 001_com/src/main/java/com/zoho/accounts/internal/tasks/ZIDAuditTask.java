/*
 * Queues an asynchronous audit of a zid. enqueue builds a task holding the zid and its entity type
 * and submits it to the audit executor; when that executor runs the task, runTask posts a ZIDAudit
 * protobuf message to the audit resource. Failures at either step are logged as warnings, not
 * rethrown.
 */
package com.zoho.accounts.internal.tasks;

import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZIDAuditTask extends TaskRunnable{
	private static final Logger LOGGER= Logger.getLogger(ZIDAuditTask.class.getName());

	/**
	 * Submits an audit task for the given zid to the audit executor
	 * @param zid the zid to audit
	 * @param type the entity type of the zid
	 */
	public static void enqueue(String zid,AccountsInternalConst.ZIDEntities type) {
		ZIDAuditTask  zidAT=new ZIDAuditTask(zid, type);
		try {
			// Any exception from submitting is caught and logged, so callers of enqueue never
			// receive one.
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(zidAT);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@ZIDAUDITTASK: Exception at enqueuing {0}, {1}, {2}", new Object[] {zid, type, e});
		}
	}

	private String zid=null;
	private AccountsInternalConst.ZIDEntities type = null;
	
	public ZIDAuditTask(String zid,AccountsInternalConst.ZIDEntities type) {
		this.zid = zid;
		this.type = type;
	}

	@Override
	public void runTask() {
		// A null zid makes the task do nothing, so no audit is posted.
		if(zid != null)
		{
			try {
				// The entity type is sent as its getValue() result rather than the enum itself.
				AuditResource.getZIDAuditURI().POST(AuditResourceProto.ZIDAudit.newBuilder().setZid(zid).setType(this.type.getValue()).build());
			} 
			catch (ResourceException e) {
				// Only ResourceException from the POST is caught here, and runTask itself makes no
				// further attempt after logging.
				LOGGER.log(Level.WARNING,"@@@@ZIDAUDITTASK: Exception at enqueuing {0}, {1}, {2}", new Object[] {this.zid,this.type,e});
			}
		}
	}
}
