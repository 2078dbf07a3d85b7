/*
 * Caches one SystemRoleUtil per service name, creating it on first request after checking that the
 * service exists. The name "AaaServer" goes to the base class's shared instance instead. Clearing
 * removes one entry, every entry, or the base instance, and each path also clears the roles cache.
 * clearServiceCache lets a Redis notification start the same clear, using the message text as the
 * service name.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.SystemRoleUtil;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.resource.CaseInsensitiveKeyMap;
import com.zoho.resource.RedisMessageProto;

import java.util.Map;

public class AccountsSystemRoleUtil extends SystemRoleUtil {
    
    private static Map<String, SystemRoleUtil> instanceMap = new CaseInsensitiveKeyMap();
    
   
    public static SystemRoleUtil getInstance(String serviceName) throws IAMException {
        
        if(Util.SERVICEAPI.getService(serviceName) == null) {
            throw new IAMException(IAMException.IAMErrorCode.S101);
        }
        
        if (serviceName.equalsIgnoreCase("AaaServer")) {
            return SystemRoleUtil.getInstance();
        }
        
        if(!instanceMap.containsKey(serviceName))
        {
            // Interned strings give threads with the same name one lock object; the inner recheck
            // stops a second instance being created when two threads pass the outer check
            // together.
            synchronized(serviceName.intern())
            {
                if(!instanceMap.containsKey(serviceName))
                {
                    instanceMap.put(serviceName, new AccountsSystemRoleUtil(serviceName));
                }
            }
        }
        
        return instanceMap.get(serviceName);
    }

    protected AccountsSystemRoleUtil(String serviceName) {
        super(serviceName);
    }
    
    public static void clear(String serviceName) {
        // "all" empties the whole map and the base instance.
        if("all".equalsIgnoreCase(serviceName)) {
            clear();
        }
        else if (serviceName.equalsIgnoreCase("AaaServer")){
            SystemRoleUtil.clear();
        }
        else {
            instanceMap.remove(serviceName);
        }
        // This runs after every branch, so any clear also clears the roles cache.
        com.zoho.iam2.rest.ProtoUtil.clearRolesCache();
    }
    @RedisMessageHandle
    public static void clearServiceCache(RedisMessageProto.IAMNotification msg) {
        // Because the message text is passed on as is, a message of "all" clears every cached
        // instance.
        clear(msg.getMessage());
    }
    public static void clear() {
        instanceMap.clear();
        SystemRoleUtil.clear();
    }
}
