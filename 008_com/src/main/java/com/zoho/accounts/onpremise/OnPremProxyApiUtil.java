/*
 * Installs JDK dynamic proxies for the internal API interfaces and stores each one in the static
 * fields of Util and, for most of them, IAMProxy. Calls made through those fields then reach
 * OnPremBeanProxy, which picks a REST bean per method. initClientPortalInstance registers client
 * bean definitions from a properties file under the IAM path with the "client" prefix.
 * OnPremBeanProxy and OnpremClientBean pass that same prefix when they look up client-portal
 * beans. After updateProxyInstances runs, every later read of those fields returns the proxies it
 * installed.
 */
package com.zoho.accounts.onpremise;

import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.ConditionalPolicyAPI;
import com.adventnet.iam.CryptoAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.PushAPI;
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
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanUtil;
import com.adventnet.zoho.Main;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class OnPremProxyApiUtil
{
    /**
     * Must equal the name passed to BeanUtil.initialize below, or client-prefixed bean lookups
     * would not match the registered definitions.
     */
    public static final String CLIENT_PORTAL_PREFIX = "client";
    
    public static void initClientPortalInstance() throws Exception
    {
        String iamCPPropFile = Main.getIAMPath()+"/zoholite-client.properties";
        // Registers the client bean configuration under the same "client" name as
        // CLIENT_PORTAL_PREFIX.
        BeanUtil.initialize(iamCPPropFile,"client");
    }
    
    /**
     * Each chained assignment stores one proxy object in both a Util field and an IAMProxy field.
     * Every proxy is created with the calling thread's context class loader and gets its own
     * OnPremBeanProxy handler.
     */
    public static void updateProxyInstances(){
		IAMProxy.serv_serviceAPI = Util.SERVICEAPI = (ServiceInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { ServiceInternalAPI.class }, getDefaultProxyHandler("serviceapi"));

        IAMProxy.serv_orgAPI = Util.ORGAPI = (OrgInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { OrgInternalAPI.class }, getDefaultProxyHandler("orgapi"));

        IAMProxy.serv_groupAPI = Util.GROUPAPI = (GroupInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { GroupInternalAPI.class }, getDefaultProxyHandler("groupapi"));

        // Util.USERAPI is the field getOrgAdminZoid calls to look up the admin user, so that
        // lookup goes through this proxy.
        IAMProxy.serv_userAPI = Util.USERAPI = (UserInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { UserInternalAPI.class }, getDefaultProxyHandler("userapi"));

        IAMProxy.serv_authAPI = Util.AUTHAPI = (AuthInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { AuthInternalAPI.class }, getDefaultProxyHandler("authapi"));

        // Util.CRYPTOAPI is what decryptConfigurationValue uses for "op_" values, so those
        // decryptions also go through this proxy.
        IAMProxy.serv_cryptoAPI = Util.CRYPTOAPI = (CryptoAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { CryptoAPI.class }, getDefaultProxyHandler("cryptoapi"));

        IAMProxy.serv_searchAPI = Util.SEARCHAPI = (SearchAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { SearchAPI.class }, getDefaultProxyHandler("searchapi"));
        
        IAMProxy.serv_serviceOrgAPI = Util.serviceOrgAPI = (ServiceOrgAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { ServiceOrgAPI.class }, getDefaultProxyHandler("serviceorgapi"));

        IAMProxy.serv_authDomainAPI =  Util.authDomainAPI = (AuthDomainAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { AuthDomainAPI.class }, getDefaultProxyHandler("authdomainapi"));
        
		IAMProxy.serv_appAccountAPI = Util.appAccountAPI = (AppAccountInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { AppAccountInternalAPI.class }, getDefaultProxyHandler("appaccountapi"));


        IAMProxy.serv_clientPortalAPI = Util.clientPortalAPI = (ClientPortalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { ClientPortalAPI.class }, getDefaultProxyHandler("clientportalapi"));

		IAMProxy.serv_oauthAPI = Util.oauthAPI = (OAuthDeprecatedAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { OAuthDeprecatedAPI.class }, getDefaultProxyHandler("oauthapi"));

        IAMProxy.serv_auditAPI = Util.auditAPI = (AuditInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { AuditInternalAPI.class }, getDefaultProxyHandler("auditapi"));

        IAMProxy.serv_appAccountVOAPI = Util.appAccountVOAPI = (AppAccountVOAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { AppAccountVOAPI.class }, getDefaultProxyHandler("appaccountvoapi"));

        IAMProxy.serv_pushAPI = Util.pushAPI = (PushAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { PushAPI.class }, getDefaultProxyHandler("pushapi"));

        IAMProxy.serv_conditionalPolicyAPI = Util.conditionalPolicyAPI = (ConditionalPolicyAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { ConditionalPolicyAPI.class }, getDefaultProxyHandler("conditionalpolicyapi"));

        // These last three are stored only in Util; IAMProxy gets no counterpart field for them.
        Util.oAuthInternalAPI = (OAuthInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { OAuthInternalAPI.class }, getDefaultProxyHandler("oauthinternalapi"));

        Util.cacheInternalAPI = (CacheInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { CacheInternalAPI.class }, getDefaultProxyHandler("cacheinternalapi"));

        Util.clientPortalInternalAPI = (ClientPortalInternalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[] { ClientPortalInternalAPI.class }, getDefaultProxyHandler("clientportalinternalapi"));
    }

    /**
     * The bean name is kept in the handler, but OnPremBeanProxy.invoke picks the bean from the
     * called Method.
     */
    private static InvocationHandler getDefaultProxyHandler(String beanName)
    {
        return new OnPremBeanProxy(beanName);
    }
}
