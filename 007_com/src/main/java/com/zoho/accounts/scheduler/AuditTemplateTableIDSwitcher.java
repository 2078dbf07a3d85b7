/*
 * Scheduled job that asks the AccountsSetup singleton to create the template tables, logging
 * before and after the call.
 */
package com.zoho.accounts.scheduler;

import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.SchedulerSetUp;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditTemplateTableIDSwitcher extends SchedulerSetUp{
        
        public static final Logger LOGGER = Logger.getLogger(AuditTemplateTableIDSwitcher.class.getName());	
    
        public void execute(long jobID)
        {
            try
            {
                LOGGER.log(Level.INFO,"Template table initializer started");
                AccountsSetup.getInstance().createTemplateTables();
                LOGGER.log(Level.INFO,"Template table initialized");
            }
            catch(Exception e)
            {
                // Every exception is logged and swallowed, so the job always returns normally and
                // a failed run is visible only in the log.
                LOGGER.log(Level.WARNING,"Exception in TemplateTableInitializer ", e);
            }
        }
}
