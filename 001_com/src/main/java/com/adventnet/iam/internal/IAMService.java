/*
 * Looks up each internal API bean by name through BeanUtil and publishes it in two places at once:
 * a static field of IAMProxy and the matching static field of Util, which code in this package
 * reads (the close-account dispatcher uses Util.SERVICEAPI and Util.USERAPI). start has to run
 * before those fields are used. The lookups run in order inside one try block, so an exception
 * from any lookup or cast leaves that field and every later one unassigned and is only logged at
 * WARNING.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.CryptoAPI;
import com.adventnet.iam.EventAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.SearchAPI;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.zoho.BeanUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMService { 
    
    public static final Logger logger = Logger.getLogger(IAMService.class.getName());
    
    public static void start()
    {
        try {
            // Chained assignment: the cast result goes to Util first and the same reference to
            // IAMProxy, so both always point to one instance.
            IAMProxy.serv_serviceAPI = Util.SERVICEAPI = (ServiceInternalAPI) BeanUtil.lookup("serviceapi");
            IAMProxy.serv_orgAPI = Util.ORGAPI = (OrgInternalAPI) BeanUtil.lookup("orgapi");
            IAMProxy.serv_groupAPI = Util.GROUPAPI = (GroupInternalAPI) BeanUtil.lookup("groupapi");
            IAMProxy.serv_userAPI = Util.USERAPI = (UserInternalAPI) BeanUtil.lookup("userapi");
            IAMProxy.serv_authAPI = Util.AUTHAPI = (AuthInternalAPI) BeanUtil.lookup("authapi");
            IAMProxy.serv_cryptoAPI = Util.CRYPTOAPI = (CryptoAPI) BeanUtil.lookup("cryptoapi");
            IAMProxy.serv_eventAPI = Util.EVENTAPI = (EventAPI) BeanUtil.lookup("eventapi");
            IAMProxy.serv_searchAPI = Util.SEARCHAPI = (SearchAPI) BeanUtil.lookup("searchapi");
            
            // A ClassCastException here, from a bean of another type, also stops the remaining
            // lookups.
            IAMProxy.serv_serviceOrgAPI = Util.serviceOrgAPI = (ServiceOrgInternalAPI) BeanUtil.lookup("serviceorgapi");
            IAMProxy.serv_authDomainAPI = Util.authDomainAPI = (AuthDomainAPI) BeanUtil.lookup("authdomainapi");
            IAMProxy.serv_appAccountAPI = Util.appAccountAPI = (AppAccountInternalAPI) BeanUtil.lookup("appaccountapi");
            IAMProxy.serv_clientPortalAPI = Util.clientPortalAPI = (ClientPortalAPI) BeanUtil.lookup("clientportalapi");	
            IAMProxy.serv_oauthAPI = Util.oauthAPI = (OAuthDeprecatedAPI) BeanUtil.lookup("oauthapi");
            IAMProxy.serv_auditAPI = Util.auditAPI = (AuditInternalAPI) BeanUtil.lookup("auditapi");
        } catch (Exception e) {
            logger.log(Level.WARNING,"",e);
        }
    }

}
