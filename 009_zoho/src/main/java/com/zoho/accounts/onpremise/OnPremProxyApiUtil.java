/*
 * Builds dynamic proxies for the internal IAM API interfaces and publishes them into static fields
 * of IAMProxy and Util, so callers reach the beans through OnPremBeanProxy. Each proxy's handler
 * looks up its default and client beans by name once, when it is created. The beans must therefore
 * be registered before updateProxyInstances runs, and beans registered later are not seen.
 * initClientPortalInstance loads a second bean set from zoholite-client.properties under the
 * client prefix. loadOnPremiseAPIBeans assigns the two on-premise API beans directly, without
 * proxies.
 */
package com.zoho.accounts.onpremise;

import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.ConditionalPolicyAPI;
import com.adventnet.iam.CryptoAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OnpremiseAPI;
import com.adventnet.iam.OnpremiseIAMProxy;
import com.adventnet.iam.OnpremiseUserAPI;
import com.adventnet.iam.PushAPI;
import com.adventnet.iam.SearchAPI;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.api.internal.ClientPortalInternalAPI;
import com.adventnet.iam.api.internal.OAuthInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class OnPremProxyApiUtil {

	public static final String CLIENT_PORTAL_PREFIX = "client";
	
	public static void initClientPortalInstance() throws Exception {
		BeanUtil.initialize(Main.getIAMPath() + "/zoholite-client.properties", CLIENT_PORTAL_PREFIX);
	}

	/**
	 * Overwrites whatever OnpremiseIAMProxy held before; calling it again repeats the lookups.
	 */
	public static void loadOnPremiseAPIBeans() {

		// Plain lookups with casts and no proxy, so a bean of another type fails here with
		// ClassCastException and no client variant is consulted.
		OnpremiseIAMProxy.onpremiseAPI = (OnpremiseAPI) BeanUtil.lookup("onpremiseapi");
		OnpremiseIAMProxy.onpremiseUserAPI = (OnpremiseUserAPI) BeanUtil.lookup("onpremiseuserapi");

	}

	/**
	 * Calling this again replaces every published proxy with fresh ones backed by new lookups.
	 */
	public static void updateProxyInstances() {

		// Each chained assignment stores the same proxy in both IAMProxy and Util, so both entry
		// points share one handler and one pair of looked-up beans. The bean name string must
		// match the name the bean is registered under.
		IAMProxy.serv_serviceAPI = Util.SERVICEAPI = (ServiceInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {ServiceInternalAPI.class},
				getDefaultProxyHandler("serviceapi")));

		IAMProxy.serv_orgAPI = Util.ORGAPI = (OrgInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {OrgInternalAPI.class},
				getDefaultProxyHandler("orgapi")));

		IAMProxy.serv_groupAPI = Util.GROUPAPI = (GroupInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {GroupInternalAPI.class},
				getDefaultProxyHandler("groupapi")));

		IAMProxy.serv_userAPI = Util.USERAPI = (UserInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {UserInternalAPI.class},
				getDefaultProxyHandler("userapi")));

		IAMProxy.serv_authAPI = Util.AUTHAPI = (AuthInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {AuthInternalAPI.class},
				getDefaultProxyHandler("authapi")));

		IAMProxy.serv_cryptoAPI = Util.CRYPTOAPI = (CryptoAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {CryptoAPI.class},
				getDefaultProxyHandler("cryptoapi")));
		IAMProxy.serv_searchAPI = Util.SEARCHAPI = (SearchAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {SearchAPI.class},
				getDefaultProxyHandler("searchapi")));

		IAMProxy.serv_serviceOrgAPI = Util.serviceOrgAPI = (ServiceOrgInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {ServiceOrgInternalAPI.class},
				getDefaultProxyHandler("serviceorgapi")));
		
		IAMProxy.serv_authDomainAPI = Util.authDomainAPI= (AuthDomainAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {AuthDomainAPI.class},
				getDefaultProxyHandler("authdomainapi")));

		// Util gets a client-portal proxy on every server. IAMProxy.serv_clientPortalAPI below is
		// set only on a client server and otherwise keeps its prior value. The two are separate
		// proxy instances with their own lookups.
		Util.clientPortalAPI = (ClientPortalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {ClientPortalAPI.class},
				getDefaultProxyHandler("clientportalapi")));

		// Evaluated once here, unlike the per-call check inside OnPremBeanProxy.invoke.
		if(ClientPortalUtil.isClientServer()) {
			IAMProxy.serv_clientPortalAPI = (ClientPortalAPI) ( Proxy.newProxyInstance(
					Thread.currentThread().getContextClassLoader(), new Class[] {ClientPortalAPI.class},
					getDefaultProxyHandler("clientportalapi")));
		}
		
		IAMProxy.serv_oauthAPI = Util.oauthAPI = (OAuthDeprecatedAPI) (Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {OAuthDeprecatedAPI.class},
				getDefaultProxyHandler("oauthapi")));

		IAMProxy.serv_auditAPI = Util.auditAPI = (AuditInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {AuditInternalAPI.class},
				getDefaultProxyHandler("auditapi")));
		
		IAMProxy.serv_appAccountVOAPI = Util.appAccountVOAPI = (AppAccountVOInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {AppAccountVOInternalAPI.class},
				getDefaultProxyHandler("appaccountvoapi")));
		
		IAMProxy.serv_pushAPI = Util.pushAPI = (PushAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {PushAPI.class},
				getDefaultProxyHandler("pushapi")));
		
		IAMProxy.serv_conditionalPolicyAPI = Util.conditionalPolicyAPI =  (ConditionalPolicyAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {ConditionalPolicyAPI.class},
				getDefaultProxyHandler("conditionalpolicyapi")));
		
		// These last four proxies are published only through Util, with no IAMProxy counterpart.
		Util.appAccountAPI = (AppAccountInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {AppAccountInternalAPI.class},
				getDefaultProxyHandler("appaccountapi")));
		Util.oAuthInternalAPI = (OAuthInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {OAuthInternalAPI.class},
				getDefaultProxyHandler("oauthinternalapi")));
		Util.cacheInternalAPI = (CacheInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {CacheInternalAPI.class},
				getDefaultProxyHandler("cacheinternalapi")));
		Util.clientPortalInternalAPI = (ClientPortalInternalAPI) ( Proxy.newProxyInstance(
				Thread.currentThread().getContextClassLoader(), new Class[] {ClientPortalInternalAPI.class},
				getDefaultProxyHandler("clientportalinternalapi")));
	}
	
	/**
	 * Creates a new handler, and so new bean lookups, on every call; handlers are not shared
	 * between proxies.
	 */
	private static InvocationHandler getDefaultProxyHandler(String beanName) {
		return new OnPremBeanProxy(beanName);
	}

}
