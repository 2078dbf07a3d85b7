/*
 * Supplies the audit template-table instance ID, fetched from AccountsSetup and cached;
 * getInstanceID refetches while the cached value fails Util.isValidString.
 */
package com.zoho.accounts.internal;

import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.TemplateTableInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditTemplateTableInterface implements  TemplateTableInterface {
    public static final Logger  LOGGER = Logger.getLogger(AuditTemplateTableInterface.class.getName());
    private String instanceID = null ;
    @Override
    public void reInitInstanceID() {
        try {
			// On failure the previous value is kept and the error is logged.
			instanceID = AccountsSetup.getInstance().auditTemplateTableInstanceID();
		} catch (Exception e1) {
			LOGGER.log(Level.WARNING, "instance ID exception ", e1); //No I18N
		}

    }
    @Override
    public String getInstanceID() {
        if(!Util.isValidString(instanceID)) {
            reInitInstanceID();
        }
        return instanceID;
    }
}
