/*
 * Holds a fixed set of named thread-pool settings for audit executors, exposed through
 * ExecutorInterface. Each setting is a core thread count, a maximum thread count, a queue size, a
 * queue-extension size, a warning threshold and a rejection handler. When the enum is initialized,
 * each number can be overridden by a system property keyed on the lowercased constant name. The
 * getters then return the resolved values.
 */
package com.zoho.accounts.internal.audit;

import com.zoho.resource.task.ExecutorInterface;

import java.util.concurrent.RejectedExecutionHandler;

public enum AuditExecutorConstants implements ExecutorInterface{
    /**
     * Arguments in order are core threads, max threads, queue size, extended size and warning
     * size. Every constant gets its own new AuditRejectionHandler.
     */
    Audit_ResourceAuditExecutor(2,5, 10000, 10000, 10000, new AuditRejectionHandler()),

    Audit_ZAIDSMSAuditExecutor(1,5, 10000, 10000, 10000, new AuditRejectionHandler()),

    Audit_UserAuditExecutor(2,10, 25000, 10000, 25000, new AuditRejectionHandler()),

    Audit_OAuthAuditExecutor(2,10, 100000, 5000, 25000, new AuditRejectionHandler()),

    Audit_AccountRecoveryAuditExecutor(1,2, 5000, 5000, 5000, new AuditRejectionHandler()),

    Audit_ApiAuditExecutor(1,2, 10000, 10000, 10000, new AuditRejectionHandler()),


    Audit_ReauthExecutor(0, 5, 1000, 500, 500, new AuditRejectionHandler()),

    Audit_Common1Executor(0, 2, 10000, 10000, 10000, new AuditRejectionHandler()),

    Audit_Common2Executor(0, 2, 10000, 10000, 10000, new AuditRejectionHandler()),

    Audit_CRMExecutor(0,2, 10000, 10000, 10000, new AuditRejectionHandler()),

    Audit_Default(0, 2, 10000, 10000, 10000, new AuditRejectionHandler())
    ;

    private int corePoolSize = 1;
    private int threadPoolSize = 0;
    private int queueSize = 0;
    private int extendedThreadSize = this.queueSize;
    private int warningThreadSize = -1;
    private boolean isUniqueQueue = false;

    private RejectedExecutionHandler handler = null;

    /**
     * Every constant goes through this constructor, so isUniqueQueue is always passed as false.
     */
    private AuditExecutorConstants(int corePoolSize, int threadPoolSize,int queueSize,int extendedThreadSize, int warningThreadSize, RejectedExecutionHandler handler){

        init(corePoolSize, threadPoolSize,  queueSize,  extendedThreadSize,  warningThreadSize, handler, false);

    }

    private void init(int corePoolSize, int threadPoolSize, int queueSize,int extendedThreadSize,
                      int warningThreadSize, RejectedExecutionHandler handler, boolean isUniqueQueue){

        // For example, Audit_UserAuditExecutor reads
        // "taskexecutor.aec.audit_userauditexecutor.max.count", and if that property is absent the
        // coded default of 10 is used.
        String prefix = "taskexecutor.aec." + this.name().toLowerCase() + ".";

        String coreSize = System.getProperty(prefix + "start.count", String.valueOf(corePoolSize));
        // A non-numeric property value makes parseInt throw here. That throw happens during enum
        // constant construction, so the whole enum fails to initialize.
        corePoolSize = Integer.parseInt(coreSize);

        String maxSize = System.getProperty(prefix + "max.count", String.valueOf(threadPoolSize));
        threadPoolSize = Integer.parseInt(maxSize);

        String queSize =  System.getProperty(prefix + "queue.size", String.valueOf(queueSize));
        queueSize = Integer.parseInt(queSize);

        String thrdSize = System.getProperty(prefix + "queue.thread.extend.size", String.valueOf(extendedThreadSize));
        extendedThreadSize = Integer.parseInt(thrdSize);

        String thrdWarngSize = System.getProperty(prefix + "warning.thread.size",String.valueOf(warningThreadSize));
        warningThreadSize = Integer.parseInt(thrdWarngSize);

        // The parameters now hold the property-resolved values. Only at this point are they stored
        // into the fields.
        this.corePoolSize = corePoolSize;
        this.threadPoolSize = threadPoolSize;
        this.queueSize = queueSize;
        this.extendedThreadSize = extendedThreadSize;
        this.warningThreadSize = warningThreadSize;
        this.handler = handler;
        this.isUniqueQueue = isUniqueQueue;
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public int getExtendedThreadSize() {
        return extendedThreadSize;
    }

    public int getWarningThreadSize() {
        return warningThreadSize;
    }

    public RejectedExecutionHandler getExecutionHandler() {
        return handler;
    }

    /**
     * Always false for these constants, because init is only ever called with false.
     */
    public boolean getIsUniqueQueue(){
        return isUniqueQueue;
    }



}
