/*
 * Asks a remote DL server to clear or repopulate the cached entry for one resource type and
 * identifier. The constructor stores the mode and target and captures the current request ID. When
 * the notification runner calls runTask, updateDCL signs the call, builds the URL from the stored
 * fields and either calls CSUtil.connectAndDelete (CLEAR) or posts a JSON body (POPULATE). Errors
 * are logged and not rethrown.
 */
package com.zoho.accounts.dispatcher;

import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCLUpdateTask extends NotificationTaskRunnable
{
    private static final Logger LOGGER = Logger.getLogger(HandlerUtil.class.getName());

    public enum Mode {POPULATE, CLEAR};

    Mode myMode = null;
    String resourceType = null;
    String identifier = null;
    String rsreq =  null;

    public DCLUpdateTask(Mode mode, String resource, String id)
    {
        myMode = mode;
        resourceType = resource;
        identifier = id;
        // Read at construction, so the ID sent is that of the request that created the task, even
        // if runTask later runs on another thread.
        rsreq = LogsRequestThreadlocal.getRequestID();
    }

    @Override
    public void runTask()
    {
        updateDCL();
    }
    
    
    public void updateDCL()
    {
        try
        {
            // The URL ends in "?" so that rsreq can be appended as a query parameter; for
            // resourceType "user" and identifier "123" the final URL is the server URL plus
            // "user/123?rsreq=<id>".
            String url = GeoDCHandler.getDLServerURL() + resourceType + "/" + identifier + "?";
            // The system signature goes in the ZS-SystemAuthorization header as "SystemAuth
            // <signature>" for both modes.
            String iscSignature = SecurityUtil.sign();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
            // A null mode matches neither branch, so nothing is sent.
            if(myMode == Mode.CLEAR)
            {
                if("true".equalsIgnoreCase( AccountsConfiguration.getConfiguration("debug.delete.mobile","false") ))
                {
                    LOGGER.log(Level.INFO,"inside clear cache task scheduler for "+resourceType+"/"+identifier);
                }
                CSUtil.connectAndDelete(url + "rsreq=" + rsreq, GeoDCHandler.getDLServerTimeout(), headers);
            }
            else if(myMode == Mode.POPULATE)
            {
                // POPULATE sends the body from GeoDCHandler.getPersistPostBody() as
                // application/json, with the same timeout and headers as CLEAR.
                CSUtil.connectAndPost(url + "rsreq=" + rsreq, GeoDCHandler.getDLServerTimeout(), GeoDCHandler.getPersistPostBody(), null, headers, "application/json");
            }
        }
        catch(Exception e) 
        {
            // Any failure, including signing or URL building, ends here; the task is not retried.
            LOGGER.log(Level.WARNING,"exception during DCL cache clearance for " + resourceType + "," + identifier,e);
        }
    }
    
    @Override
    public String toString()
    {
        return myMode+" : "+resourceType+" : "+identifier;
    }

    public String getResourceType()
    {
        return resourceType;
    }
    
    public String getIdentifier()
    {
        return identifier;
    }
    
    /**
     * Joins type and identifier with an underscore, for example "user_123".
     */
    public String getTaskName()
    {
        return resourceType+"_"+identifier;
    }
    
}
