/*
 * Sends SMS audit records asynchronously: enqueue wraps a caller's template builder in a task and
 * submits it to the audit executor. When the executor runs the task, runTask builds the template
 * and POSTs it to the SMS audit resource URI, logging any failure instead of rethrowing.
 */
package com.zoho.accounts.phone;

import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto.ZAIDSMSAuditTemplate;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskExecutor.ExecutorConstants;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SMSAuditQueue extends TaskRunnable {
    private static final Logger LOGGER = Logger.getLogger(SMSAuditQueue.class.getName());
    /**
     * Held until runTask and built only then, not at enqueue time.
     */
    private ZAIDSMSAuditTemplate.Builder smsAuditBuilder = null;

    public SMSAuditQueue(ZAIDSMSAuditTemplate.Builder builder){
        smsAuditBuilder = builder;
    }

    public static boolean enqueue(ZAIDSMSAuditTemplate.Builder smsAuditBuilder) {
        try{
            if(smsAuditBuilder == null)
                return false;
            TaskExecutor.getInstance(ExecutorConstants.AuditExecutor).submitTask(new SMSAuditQueue(smsAuditBuilder));
            return true;
        }
        catch (Exception ex){
            LOGGER.log(Level.WARNING, "Exception while enqueue in SMS AUdit Queue", ex);
        }
        // Reached only when getting the executor or submitting the task threw.
        return false;
    }

    public void runTask() {
        try
        {
            AuditResource.getZAIDSMSAuditTemplateURI().POST(smsAuditBuilder.build());
        }
        catch (Exception rex)
        {
            LOGGER.log(Level.WARNING, "Error in auditing sms audit :: {0}", rex);
        }
    }
}
