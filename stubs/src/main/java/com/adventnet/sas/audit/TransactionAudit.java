/*
 * Stand-in for the application-server framework's transaction audit (com.adventnet.sas.audit),
 * which no registry serves: logs how each job's transaction ended.
 */
package com.adventnet.sas.audit;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

public class TransactionAudit {

    private static final Logger LOGGER = Logger.getLogger(TransactionAudit.class.getName());

    public static void handleJob(TransactionManager manager) {
        try {
            int status = manager.getStatus();
            LOGGER.log(Level.FINE, "Job transaction ended, thread transaction status {0}", status == Status.STATUS_NO_TRANSACTION ? "none" : String.valueOf(status)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while auditing the job transaction", e); //No I18N
        }
    }
}
