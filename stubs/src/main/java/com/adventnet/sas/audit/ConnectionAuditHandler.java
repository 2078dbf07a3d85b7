/*
 * Stand-in for the application-server framework's ConnectionAuditHandler (com.adventnet.sas.audit),
 * which no registry serves: where reports of connection problems go, from the server's
 * configuration (system properties): the mail addresses to and from, and the script that copies the
 * dumped traces for monitoring.
 */
package com.adventnet.sas.audit;

import com.zoho.conf.Configuration;

public class ConnectionAuditHandler {

    public static String zohoMailID = Configuration.getString("zoho-mail-id"); //No I18N
    public static String zorroMailID = Configuration.getString("zorro-mail-id"); //No I18N
    public static String fromZohoMailID = Configuration.getString("from-zoho-mail-id"); //No I18N
    public static final String MI_COPY_FILES_SCRIPT_FILE = Configuration.getString("mi.copyfiles.script", "copy_mi_files.sh"); //No I18N
}
