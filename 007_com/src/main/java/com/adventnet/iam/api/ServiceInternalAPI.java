/*
 * Declares administration of registered services: creating, updating and deleting them, editing
 * single fields, managing roles and child roles, and reading agent-cache and cache-cluster
 * settings. It extends ServiceAPI and holds no state of its own, so all behaviour lives in
 * implementing classes. Most methods report success as a boolean and signal failure with
 * IAMException. A few methods are deprecated or declare no checked exception.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPI;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ServiceInternalAPI extends ServiceAPI {

	public boolean addRole(String serviceName, String roleName, String screenName, boolean includeParent) throws IAMException;

	/**
	 * Its arguments are positional and many share a type, such as nine ints and four booleans in a
	 * row. A swapped pair still compiles, so callers must follow this exact order.
	 */
	boolean addService(String serviceName, String displayName, String url, String description, String otroServiceName, boolean status, boolean autoRegister, boolean addToExistingDC, boolean isElevationEnabled, int authType, String certificate, int tokenValidity, int certificateValidity, int dc, int limit, String listenerClass, String loginURL, int splitDC) throws IAMException;

	boolean updateKeyStore(String serviceName, String certificate, String otroServiceName) throws IAMException;

	boolean deleteService(String serviceName) throws IAMException;

	/**
	 * This takes the numeric serviceId alongside serviceName and adds fields that addService
	 * lacks, such as logoutURL, privacyURL and loginLimit. The shared fields appear in a different
	 * order here than in addService.
	 */
	boolean updateService(int serviceId, String serviceName, String screenName, String webURL, String iconStyleClass,
			String privacyURL, boolean status, boolean autoRegister, boolean addToExistingDC, boolean isElevationEnabled,
			int authType, String logoutURL, int limit, int loginLimit, int tokenValidity, int certValidity, int dc, String loginURL, String listenerClass, int splitDC) throws IAMException;

	/**
	 * Each single-field changer from here on identifies the service by name, while updateService
	 * and updateServiceOrder take the numeric id.
	 */
	boolean changeDisplayName(String serviceName, String newDisplayName) throws IAMException;

	boolean changeDescription(String serviceName, String newDescription) throws IAMException;

	boolean changeURL(String serviceName, String newURL) throws IAMException;

	boolean changeHomePage(String serviceName, String newHomePageURL) throws IAMException;

	boolean allowRegistration(String serviceName, boolean flag) throws IAMException;

	boolean enableAutoRegistration(String serviceName, boolean flag) throws IAMException;

	boolean setPublic(String serviceName, boolean flag) throws IAMException;

	boolean updateServiceOrder(int serviceId, int order) throws IAMException;

	boolean isAgentCacheEnabled(String serviceName) throws IAMException;

	public String getAccountsDeployment() throws IAMException;
	
	Service getServiceByAliasName(String aliasServiceName) throws IAMException;

	String getIAM3AgentCacheExcludeResources(String iamAgentCacheApp, String resourceType) throws IAMException;

	boolean isIAM3AgentCacheEnabled(String appName) throws IAMException;

	String getIAM3AgentCacheExcludeResourceSpaces(String iamAgentCacheApp, String resourceType) throws IAMException;

	public boolean isAgentCacheEnabledForService(String serviceName) throws IAMException;

	long getRoleId(String roleName, String serviceName) throws IAMException;

	String getSwitchServiceURL(String serviceLink, String gsc, String grcValue);

	/**
	 * This older overload takes only a method name. The overload below takes a service name plus a
	 * cachePopulation flag instead.
	 */
	@Deprecated
	boolean validateServiceAllowedMethods(String methodName);

	/**
	 * Both deprecated id getters set validateACL to false in a restrict RoleConfig. They differ
	 * only in the declared return type, HashMap versus Map.
	 */
	@Deprecated
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL=false)
	HashMap<String, Long>  getUniqueId() throws IAMException;

	@Deprecated
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL=false)
	Map<String, Long> getUniqueIds() throws IAMException;

	public String getWildCardCookieDomain(String currentDomainURL, String serviceName);

	/**
	 * The three overloads add region and then dc to aliasName and clusterName. All of them carry
	 * the same ProxyThreadLocalStore and LoggableInvokerParam annotations, which a new overload
	 * would need too.
	 */
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.LoggableInvokerParam
	AppResourceProto.CacheCluster getCacheCluster(String aliasName, String clusterName) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.LoggableInvokerParam
	AppResourceProto.CacheCluster getCacheCluster(String aliasName, String clusterName, String region) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.LoggableInvokerParam
	AppResourceProto.CacheCluster getCacheCluster(String aliasName, String clusterName, String region, String dc) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public boolean validateServiceAllowedMethods(String serviceName, boolean cachePopulation);
	
	/**
	 * The child-role methods identify a parent and child role by name within one service.
	 * addRole's includeParent flag is a separate setting given when the role is created.
	 */
	boolean addChildRole(String serviceName,String parentRole,String childRole)throws IAMException;

	boolean deleteChildRole(String serviceName,String parentRole,String childRole)throws IAMException;

	boolean deleteRole(String serviceName,String role)throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public List<String> getChildRoles(String serviceName,String role)throws IAMException;
}
