/*
 * Starts the IAM layer. The config directory comes from the "conf.dir" system property. The base
 * properties file and an optional client file are loaded into BeanUtil, then the beans are built
 * and API validation is initialised. start then looks up each API bean by name and publishes it in
 * static fields on both IAMProxy and Util. Bean setup must finish before start, since start only
 * reads beans that BeanUtil already holds.
 */
package com.adventnet.zoho;

import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.CacheAPI;
import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.ConditionalPolicyAPI;
import com.adventnet.iam.CryptoAPI;
import com.adventnet.iam.EventAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.PushAPI;
import com.adventnet.iam.RoutingPolicyAPI;
import com.adventnet.iam.SearchAPI;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.api.internal.ClientPortalInternalAPI;
import com.adventnet.iam.api.internal.OAuthInternalAPI;
import com.adventnet.iam.internal.APIValidator;
import com.adventnet.iam.internal.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Loads IAM
 */
public class Main {

	public static final Logger logger = Logger.getLogger(Main.class
			.getName());
	

	/**
	 * confPath is read lazily from "conf.dir" on first use and kept from then on, so later changes
	 * to the property are not seen.
	 */
	public static String resourcePackagePrefix = "iam.resources.",
			confPath = null;
	
	public static String getConfPath() {
		if (confPath == null) {
			confPath = System.getProperty("conf.dir");
		}
		return confPath;
	}

	public static String getIAMPath() {
		// For example, conf.dir "/opt/conf" gives "/opt/conf/Accounts/IAM".
		String IAMPath = getConfPath() + "/Accounts/IAM";
		return IAMPath;
	}

	/**
	 * Not a JVM entry point, since it takes one String. It loads zoholite.properties and then the
	 * client file, if one is given. Any exception is logged and swallowed, so the caller gets no
	 * failure signal and start may never have run.
	 */
	public static void main(String clientconf) {

		String conffile = getIAMPath() + "/zoholite.properties";
		try {
			BeanUtil.initialize(conffile);
			if (clientconf != null && !clientconf.isEmpty()) {
				BeanUtil.initialize(clientconf);
			}
			// Runs only after every configuration file is loaded, so beans are built from the
			// combined settings.
			BeanUtil.setUpBeans();
			APIValidator.init();
			start();
			
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while initializing IAM2 ", e);
		}
	}

	public static void main() {
		main(null);
	}

	public static void start() {
		// Each chained assignment stores the same bean in Util and in IAMProxy. A bean whose name
		// is missing or whose type differs from the cast fails here.
		IAMProxy.serv_serviceAPI = Util.SERVICEAPI = (ServiceInternalAPI) BeanUtil.lookup("serviceapi");
		IAMProxy.serv_orgAPI =  Util.ORGAPI= (OrgInternalAPI) BeanUtil.lookup("orgapi");
		IAMProxy.serv_groupAPI = Util.GROUPAPI = (GroupInternalAPI) BeanUtil.lookup("groupapi");
		IAMProxy.serv_userAPI = Util.USERAPI = (UserInternalAPI) BeanUtil.lookup("userapi");
		IAMProxy.serv_authAPI =  Util.AUTHAPI = (AuthInternalAPI) BeanUtil.lookup("authapi");
		IAMProxy.serv_cryptoAPI = Util.CRYPTOAPI = (CryptoAPI) BeanUtil.lookup("cryptoapi");
		IAMProxy.serv_eventAPI = Util.EVENTAPI = (EventAPI) BeanUtil.lookup("eventapi");
		IAMProxy.serv_searchAPI = Util.SEARCHAPI = (SearchAPI) BeanUtil.lookup("searchapi");

		IAMProxy.serv_serviceOrgAPI = Util.serviceOrgAPI = (ServiceOrgAPI) BeanUtil.lookup("serviceorgapi");
		
		IAMProxy.serv_authDomainAPI = Util.authDomainAPI = (AuthDomainAPI)BeanUtil.lookup("authdomainapi");
		IAMProxy.serv_appAccountAPI = Util.appAccountAPI = (AppAccountInternalAPI)BeanUtil.lookup("appaccountapi");
		IAMProxy.serv_clientPortalAPI = Util.clientPortalAPI = (ClientPortalAPI)BeanUtil.lookup("clientportalapi");
		
		IAMProxy.serv_oauthAPI = Util.oauthAPI = (OAuthDeprecatedAPI)BeanUtil.lookup("oauthapi");
		IAMProxy.serv_auditAPI = Util.auditAPI = (AuditInternalAPI)BeanUtil.lookup("auditapi");
		IAMProxy.serv_appAccountVOAPI = Util.appAccountVOAPI = (AppAccountVOAPI)BeanUtil.lookup("appaccountvoapi");
		
		IAMProxy.serv_pushAPI = Util.pushAPI = (PushAPI)BeanUtil.lookup("pushapi");
		IAMProxy.serv_routingPolicyAPI = Util.routingPolicyAPI = (RoutingPolicyAPI)BeanUtil.lookup("routingpolicyapi");
		IAMProxy.serv_conditionalPolicyAPI = Util.conditionalPolicyAPI = (ConditionalPolicyAPI)BeanUtil.lookup("conditionalpolicyapi");
		IAMProxy.serv_cacheAPI = Util.cacheAPI = (CacheAPI)BeanUtil.lookup("cacheapi");
		// These three beans are published only through Util, with no IAMProxy field.
		Util.oAuthInternalAPI = (OAuthInternalAPI)BeanUtil.lookup("oauthinternalapi");
		Util.cacheInternalAPI = (CacheInternalAPI)BeanUtil.lookup("cacheinternalapi");
		Util.clientPortalInternalAPI = (ClientPortalInternalAPI)BeanUtil.lookup("clientportalinternalapi");
	}

	public static String loadAsString(String fileName) throws Exception{
		return com.zoho.accounts.internal.util.Util.loadAsString(fileName);
	}
}
