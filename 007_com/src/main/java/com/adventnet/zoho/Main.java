/*
 * Boots the IAM layer in a fixed order: it loads a base properties file from the configuration
 * directory, optionally loads a client configuration file, sets up the beans, runs API validation
 * unless on-premise, and then wires the looked-up API beans into static fields. start() only looks
 * beans up, so it depends on BeanUtil having been initialized and set up first. Most of the API
 * objects are published twice, to IAMProxy and to Util, so code using either class reaches the
 * same instances. The configuration directory comes from the conf.dir system property and is
 * cached after it is first read.
 */
package com.adventnet.zoho;

import com.adventnet.iam.AppServiceAPI;
import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.AuthDomainVOAPI;
import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.ConditionalPolicyAPI;
import com.adventnet.iam.CryptoAPI;
import com.adventnet.iam.DirectoryAPI;
import com.adventnet.iam.EventAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.MultiDCAPI;
import com.adventnet.iam.PushAPI;
import com.adventnet.iam.RadiusVOAPI;
import com.adventnet.iam.SearchAPI;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.BulkUserInternalAPI;
import com.adventnet.iam.api.CacheDeprecatedAPI;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.RoutingPolicyInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.api.internal.ClientPortalInternalAPI;
import com.adventnet.iam.api.internal.OAuthInternalAPI;
import com.adventnet.iam.internal.APIValidator;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Main {

    public static final Logger logger = Logger.getLogger(Main.class.getName());
    public static String resourcePackagePrefix = "iam.resources.";
    /**
     * Cached configuration directory; null until getConfPath finds the property, and it can also
     * be assigned directly because it is public.
     */
    public static String confPath = null;
    
    public static String getConfPath() {
        // If conf.dir is unset the field stays null, so the property is read again on the next
        // call.
        if(confPath == null)
        {
            confPath = System.getProperty("conf.dir");
        }
        return confPath;
    }
    
    public static String getIAMPath() {
        // For example, conf.dir set to /opt/app/conf gives /opt/app/conf/Accounts/IAM. With no
        // conf.dir, string concatenation gives "null/Accounts/IAM".
        String IAMPath = getConfPath() +"/Accounts/IAM";
        return IAMPath;
    }
    
    /**
     * Takes a client configuration path rather than the usual String[] array, so the JVM will not
     * treat it as a program entry point.
     */
    public static void main(String clientconf) {
    String conffile = getIAMPath() + "/zoholite.properties";
    try {
        BeanUtil.initialize(conffile);
        // The client file is read only when a non-empty path is given, and always after the base
        // file.
        if(clientconf != null && !clientconf.isEmpty()) {
        	BeanUtil.initialize(clientconf);
        }
		// Beans are set up only after every configuration file has been loaded.
		BeanUtil.setUpBeans();
		if (!Util.isOnPremise()) {
			APIValidator.init();
		}
		start();
    } catch (Exception e) {
        logger.log(Level.WARNING, "Exception while initializing IAM2 ", e);
    }
}
    
    /**
     * Starts with the base configuration alone.
     */
    public static void main() {
    	main(null);
    }

    public static void start() {
		// Each chained assignment stores one looked-up bean in both classes. A bean of the wrong
		// type fails the cast with a ClassCastException.
		IAMProxy.serv_serviceAPI = Util.SERVICEAPI = (ServiceInternalAPI) BeanUtil.lookup("serviceapi");
		IAMProxy.serv_orgAPI = Util.ORGAPI = (OrgInternalAPI) BeanUtil.lookup("orgapi");
		IAMProxy.serv_groupAPI = Util.GROUPAPI = (GroupInternalAPI) BeanUtil.lookup("groupapi");
		IAMProxy.serv_userAPI = Util.USERAPI = (UserInternalAPI) BeanUtil.lookup("userapi");
		IAMProxy.serv_authAPI = Util.AUTHAPI = (AuthInternalAPI) BeanUtil.lookup("authapi");
		IAMProxy.serv_cryptoAPI = Util.CRYPTOAPI = (CryptoAPI) BeanUtil.lookup("cryptoapi");
		IAMProxy.serv_eventAPI = Util.EVENTAPI = (EventAPI) BeanUtil.lookup("eventapi");
		IAMProxy.serv_searchAPI = Util.SEARCHAPI = (SearchAPI) BeanUtil.lookup("searchapi");
		IAMProxy.serv_serviceOrgAPI=Util.serviceOrgAPI = (ServiceOrgInternalAPI) BeanUtil.lookup("serviceorgapi");
		IAMProxy.serv_authDomainAPI = Util.authDomainAPI = (AuthDomainAPI) BeanUtil.lookup("authdomainapi");
		IAMProxy.serv_authDomainVOAPI=Util.authDomainVOAPI = (AuthDomainVOAPI) BeanUtil.lookup("authdomainvoapi");
		// Set on Util only. IAMProxy gets no reference to this API.
		Util.appAccountAPI = (AppAccountInternalAPI) BeanUtil.lookup("appaccountapi");
		// The client portal API is wired only on a client server. Otherwise both fields keep
		// whatever value they already held.
		if(ClientPortalUtil.isClientServer()) {
			IAMProxy.serv_clientPortalAPI = Util.clientPortalAPI=(ClientPortalAPI) BeanUtil.lookup("clientportalapi");
		}
		IAMProxy.serv_oauthAPI = Util.oauthAPI = (OAuthDeprecatedAPI) BeanUtil.lookup("oauthapi");
		IAMProxy.serv_auditAPI = Util.auditAPI = (AuditInternalAPI) BeanUtil.lookup("auditapi");
		IAMProxy.serv_appAccountVOAPI = Util.appAccountVOAPI = (AppAccountVOInternalAPI) BeanUtil
				.lookup("appaccountvoapi");
		IAMProxy.serv_pushAPI = Util.pushAPI = (PushAPI) BeanUtil.lookup("pushapi");
		IAMProxy.serv_routingPolicyAPI = Util.routingPolicyAPI = (RoutingPolicyInternalAPI) BeanUtil.lookup("routingpolicyapi");
		IAMProxy.serv_conditionalPolicyAPI = Util.conditionalPolicyAPI = (ConditionalPolicyAPI) BeanUtil.lookup("conditionalpolicyapi");
		IAMProxy.serv_cacheAPI = Util.cacheAPI = (CacheDeprecatedAPI) BeanUtil.lookup("cacheapi");
		IAMProxy.serv_unifiedGroupAPI = Util.unifiedGroupAPI = (UnifiedGroupInternalAPI) BeanUtil.lookup("unifiedgroupapi");
		IAMProxy.serv_bulkUserAPI = Util.bulkUserAPI = (BulkUserInternalAPI) BeanUtil.lookup("bulkuserapi");
		IAMProxy.serv_radiusVOAPI = Util.radiusVOAPI = (RadiusVOAPI) BeanUtil.lookup("radiusvoapi");
		IAMProxy.serv_multiDCAPI = Util.multiDCAPI = (MultiDCAPI) BeanUtil.lookup("multidcapi");
		IAMProxy.serv_directoryAPI = Util.directoryAPI = (DirectoryAPI) BeanUtil.lookup("directoryapi");
		IAMProxy.serv_appServiceAPI = Util.appServiceAPI = (AppServiceAPI) BeanUtil.lookup("appserviceapi");
		// The internal OAuth, cache and client portal APIs below are also published only through
		// Util.
		Util.oAuthInternalAPI = (OAuthInternalAPI) BeanUtil.lookup("oauthinternalapi");
		Util.cacheInternalAPI = (CacheInternalAPI) BeanUtil.lookup("cacheinternalapi");
		Util.clientPortalInternalAPI = (ClientPortalInternalAPI) BeanUtil.lookup("clientportalinternalapi");
	}
    
    /**
     * Delegates directly to the accounts utility of the same name.
     */
    public static String loadAsString(String fileName) throws Exception
	{
		return com.zoho.accounts.internal.util.Util.loadAsString(fileName);
	}
}
