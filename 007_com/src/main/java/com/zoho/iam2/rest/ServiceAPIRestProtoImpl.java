/*
 * Administers services, roles and their settings through REST resource calls. Writes go through
 * RestProtoUtil against app resource URIs, then clear the role or app caches, and some of them
 * also broadcast a clear-cache message over Redis. Reads of services, agent configurations and
 * grid info come from static maps that reinitServiceCache rebuilds and swaps in whole, so service
 * lookups find nothing until that rebuild has run once. Agent-cache exclusions, switch-service
 * URLs and launcher texts are resolved by layering a per-service or per-label configuration over a
 * global one. validateServiceAllowedMethods keeps a per-method audit record in memcache to space
 * out alerts and, after four weeks of unlisted use, blocks the method.
 */
package com.zoho.iam2.rest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LauncherInfo;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.SwitchService;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AgentConfigurations;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResource.AppURI;
import com.zoho.accounts.AppResource.ConfigurationURI;
import com.zoho.accounts.AppResource.RESOURCE;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.AppResourceProto.App.AppAllowedMethods;
import com.zoho.accounts.AppResourceProto.App.AppKeyStore;
import com.zoho.accounts.AppResourceProto.App.AppSystemRole;
import com.zoho.accounts.AppResourceProto.App.Configuration;
import com.zoho.accounts.AppResourceProto.CacheCluster;
import com.zoho.accounts.AppResourceProto.GridName;
import com.zoho.accounts.AppResourceProto.GridName.AppGridInfo;
import com.zoho.accounts.AppResourceProto.GridName.LookupZID;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.ZIDRange;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.cache.jvm.api.ServiceAPIAgentCacheImpl;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.ResultTableHandler;
import com.zoho.resource.redis.ClusterTransferer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceAPIRestProtoImpl implements ServiceInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(ServiceAPIRestProtoImpl.class.getName());

	/**
	 * Cached services keyed by lower-cased service name. initServices replaces the whole map
	 * instead of editing it, while updatePublicKey edits a cached Service in place. The map starts
	 * empty, so getService returns null and getAllServices returns an empty view until
	 * reinitServiceCache has run.
	 */
	private static Map<String, Service> serviceCache = new HashMap<>();

	@Override
	public boolean addRole(String serviceName, String rName, String rDesc, boolean def) throws IAMException {
		AppResource.AppSystemRoleURI aruri = AppResource.getAppSystemRoleURI(serviceName);
		// The role is created under the service's system-role resource. The role cache is then
		// cleared so that getRole and getRoleId(String) reload it and see the new role.
		RestProtoUtil.POST(aruri, App.AppSystemRole.newBuilder().setSystemRoleName(rName).setDescription(rDesc).build());
		ProtoUtil.clearRolesCache();
		return true;
	}

	@Override
	public long getRoleId(String roleName, String serviceName) throws IAMException {
		App.AppSystemRole role = RestProtoUtil.GET(AppResource.getAppSystemRoleURI(serviceName, roleName));
		// A missing role becomes -1, which addChildRole and deleteChildRole read as "not found".
		return role != null ? IAMUtil.getLong(role.getRoleId()) : -1;
	}

	@Override
	public boolean deleteRole(String serviceName, String role) throws IAMException {
		boolean deleted = RestProtoUtil.DELETE(AppResource.getAppSystemRoleURI(serviceName, role));
		ProtoUtil.clearRolesCache();
		return deleted;
	}

	/**
	 * The child role is kept under the parent system role by its role id.
	 */
	@Override
	public boolean addChildRole(String serviceName, String parentRole, String childRole) throws IAMException {
		// The child is resolved by name within the same service. An unknown child returns false
		// and nothing is written.
		long childRoleId = getRoleId(childRole, serviceName);
		if (childRoleId == -1) {
			return false;
		}
		// The sub-role record holds only the child's role id, stored as a string.
		RestProtoUtil.POST(AppResource.getAppSystemSubRoleURI(serviceName, parentRole), App.AppSystemRole.AppSystemSubRole.newBuilder().setChildRoleId(String.valueOf(childRoleId)).build());
		ProtoUtil.clearRolesCache();
		return true;
	}

	@Override
	public boolean deleteChildRole(String serviceName, String parentRole, String childRole) throws IAMException {
		long childRoleId = getRoleId(childRole, serviceName);
		if (childRoleId == -1) {
			return false;
		}
		// The child's id is the key segment that addresses the sub-role record to delete.
		boolean deleted = RestProtoUtil.DELETE(AppResource.getAppSystemSubRoleURI(serviceName, parentRole, String.valueOf(childRoleId)));
		ProtoUtil.clearRolesCache();
		return deleted;
	}

	/**
	 * The names of the child roles of the system role; null when it has none.
	 */
	@Override
	public List<String> getChildRoles(String serviceName, String role) throws IAMException {
		// Each child id is resolved through the role cache via getRole. Ids that are no longer in
		// the cache are dropped, so the result can be shorter than the stored sub-roles, or even
		// empty but not null.
		App.AppSystemRole.AppSystemSubRole[] subRoles = RestProtoUtil.GETS(AppResource.getAppSystemSubRoleURI(serviceName, role));
		if (subRoles == null || subRoles.length == 0) {
			return null;
		}
		List<String> childRoles = new ArrayList<>(subRoles.length);
		for (App.AppSystemRole.AppSystemSubRole subRole : subRoles) {
			Role childRole = getRole(IAMUtil.getInt(subRole.getChildRoleId()));
			if (childRole != null) {
				childRoles.add(childRole.getRoleName());
			}
		}
		return childRoles;
	}

	@Override
	public boolean updateKeyStore(String serviceName, String label, String key) throws IAMException {
		try
		{
			AppKeyStore appKeyStore = AppKeyStore.newBuilder().setLabel(label).setPublicKey(key).build();
			// Writes the label and public key at the key-store URI for that label.
			RestProtoUtil.POSTonPUT(AppResource.getAppKeyStoreURI(serviceName, label), appKeyStore);
			// A GLOBAL clear-cache message goes out only when Redis messaging is initialised and a
			// template was built. Otherwise no message is sent and the key-store write still
			// stands.
			RedisMessageProto.IAMNotification.Builder builder = Util.getRedisMessageTemplate("Clear Cache");//No I18N
			if (RedisMessageInterface.isInited() && builder != null) {
				builder.setDestination("GLOBAL");
				builder.setMessage("clearappconfig");
				RedisMessageInterface.sendMessageHelper("GLOBAL",builder.build());
			}
			return true;
		}
		catch(Exception e)
		{
			// Any exception, including one from the Redis send, is logged and rethrown as Z101, so
			// a true result means every step completed.
			LOGGER.log(Level.WARNING, null, e);
			throw new IAMException(IAMErrorCode.Z101, e);
		}
	}

	@Override
	public boolean addService(String serviceName, String displayName, String serDesc, String url, String homePage,
			boolean allowRegistration, boolean autoRegistration, boolean isPublic, boolean isLoginNameNeeded,
			int serviceType, String roUrl, int orgModel, int orgType, int serviceOrgType, int appaccType, String app_code, 
			String internalServer, int serviceValue) throws IAMException {
		// The new id is one more than the largest cached service id, and the listing order is one
		// more than the count of cached services of the same type. Example: cached ids 3, 7 and 12
		// give id 13, and two existing services of this type give order 3. Both values are read
		// from serviceCache, so they depend on it being loaded.
		App.Builder appBuilder = App.newBuilder().setAppId(String.valueOf(getNextServiceId())).setDescription(serDesc).setDisplayName(displayName)
				.setAppName(serviceName).setDefaultSubDomain(url).setAllowRegistration(allowRegistration)
				.setAutoRegistration(autoRegistration).setListingEnabled(ProtoConverterUtil.booleanToInt(isPublic))
				.setServiceType(serviceType)
				.setListingOrder(getNextServiceOrder(serviceType))
				.setIsLoginnameRequired(isLoginNameNeeded)
				.setHomePage(homePage);
		// Optional fields are set only when valid, so invalid inputs leave the proto fields unset.
		if (Util.isValid(roUrl)) {
			appBuilder.setDefaultRoSubDomain(roUrl);
		}
		if (Util.isValid(app_code)) {
			appBuilder.setAppCode(app_code);
		}
		// serviceValue is mapped to a Services constant. A value with no constant gives null, and
		// the service field is left unset.
		AccountsInternalConst.Services service = AccountsInternalConst.Services.getService(serviceValue);
		if (service != null) {
			appBuilder.setService(service.name());
		}
		// Every service created here starts with these two configurations set to "true".
		appBuilder.addConfiguration(Configuration.newBuilder().setConfigName("use.iam.login").setConfigValue("true").build());
		appBuilder.addConfiguration(Configuration.newBuilder().setConfigName("throws.invoker.acl.exception").setConfigValue("true").build());
		
		// orgType is decoded into two flags: APPACCOUNT_SERVICEORG sets both, and any other type
		// adds no org configuration at all.
		boolean isSorg = false;
		boolean isAppAccount = false;
		// The MULTIPLE org model drives both the soid.service value and the appaccount.type entry
		// below.
		boolean isMultiAccount = orgModel == Service.OrgModel.MULTIPLE.getValue();
		
		switch (Service.OrgType.getType(orgType)) {
		case SERVICEORG:
			isSorg = true;
			break;
		case APPACCOUNT:
			isAppAccount = true;
			break;
		case APPACCOUNT_SERVICEORG:
			isSorg = true;
			isAppAccount = true;
			break;
		default:
			break;
		}
		
		if (isSorg) {
			String confValue = isMultiAccount ? "multiple" : "single";
			appBuilder.addConfiguration(Configuration.newBuilder().setConfigName("soid.service").setConfigValue(confValue).build());
			
			// -1 means no group type. A value that OrgType.valueOf cannot resolve to a type is
			// skipped as well.
			if (serviceOrgType != -1) {//No I18N
				OrgType sorgType = OrgType.valueOf(serviceOrgType, true, false);
				if(sorgType != null){
					appBuilder.addConfiguration(Configuration.newBuilder().setConfigName("soid.groupname").setConfigValue(sorgType.name()).build());//No I18N
				}
			}
		}
		
		if (isAppAccount) {
			appBuilder.addConfiguration(Configuration.newBuilder().setConfigName("appaccount.enabled").setConfigValue("true").build());
			if (isMultiAccount) {
				appBuilder.addConfiguration(Configuration.newBuilder().setConfigName("appaccount.type").setConfigValue("multiple").build());
			}
			if (appaccType != -1) {//No I18N
				OrgType sorgType = OrgType.valueOf(appaccType, true, true);
				if(sorgType != null){
					appBuilder.addConfiguration(Configuration.newBuilder().setConfigName("appaccount.groupname").setConfigValue(sorgType.name()).build());//No I18N
				}
			}
		}
		
		if (Util.isValid(internalServer)) {
			// String.replace rewrites every "accounts" substring. Example: "accounts-int" becomes
			// "accounts-ro-int", which is stored as the read-only value beside the original.
			String intRo = internalServer.replace("accounts", "accounts-ro");//No I18N
			appBuilder.addConfiguration(Configuration.newBuilder().setConfigName("iam.internal.server").setConfigValue(internalServer).setConfigRoValue(intRo).build());//No I18N
		}
		
		// One POST creates the app with all of its configurations embedded, and the cache is
		// cleared after it.
		RestProtoUtil.POST(AppResource.getAppURI(), appBuilder.build());
		Util.clearCache();
		
		// Unlike updateKeyStore, this message is addressed to "DLServer" and carries a source.
		RedisMessageProto.IAMNotification.Builder builder = Util.getRedisMessageTemplate("Clear Cache");//No I18N
		if (RedisMessageInterface.isInited() && builder != null) {
			builder.setDestination("DLServer");
			builder.setSource("AaaServer");
			builder.setMessage("clearappconfig");
			RedisMessageInterface.sendMessageHelper("DLServer",builder.build());
		}
		return true;
	}
	
	/**
	 * The service id (APP_ID) that follows the largest one in use.
	 */
	private int getNextServiceId() throws IAMException {
		// The scan starts from 0, so an empty cache yields id 1.
		int id = 0;
		for (Service service : getAllServices()) {
			id = Math.max(id, service.getServiceId());
		}
		return id + 1;
	}

	/**
	 * The count starts at 1. Example: with no other service of this type the order is 1, and with
	 * two others it is 3.
	 */
	private int getNextServiceOrder(int serviceType) throws IAMException {
		int count = 1;
		Collection<Service> values = getAllServices();
		for (Service service : values) {
			if (service.getServiceType() == serviceType) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean deleteService(String serviceName) throws IAMException
	{
		// A service missing from the cache counts as deleted and no REST call is made. After a
		// DELETE the cached Service remains until reinitServiceCache runs.
		Service ser = getService(serviceName);
		if (ser == null) {
			return true;
		}
		return RestProtoUtil.DELETE(AppResource.getAppURI(serviceName));
	}

	@Override
	public Collection<Service> getAllServices() {
		try {
			// Returns a live view of the current map. Because initServices swaps in a new map, a
			// view taken earlier keeps showing the old services.
			return serviceCache.values();
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, null, ex);
			return null;
		}
	}
	
	/**
	 * Synchronised on the class, so concurrent rebuilds run one at a time. The new map is filled
	 * completely and then assigned in one step, so readers see the old map or the new one, never a
	 * half-filled map. When no apps are returned, the previous cache is kept.
	 */
	private static synchronized void initServices() throws IAMException {
		Map<String, Service> cacheMap = null;
		App[] apps = (App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
		if (apps == null) {
			return;
		}
		cacheMap = new HashMap<>(apps.length);
		for(App app : apps)
		{
			Service s = ProtoToZliteUtil.toService(app);
			s = ProtoUtil.loadISCPublicKey(s, app.getAppName());
			// Services whose id is -1 are left out of the cache, which means name and id lookups
			// cannot find them.
			if (s.getServiceId() != -1) {
				cacheMap.put(s.getServiceName().toLowerCase(), s);
			}
		}
		serviceCache = cacheMap;
	}	
	
	/**
	 * Returns null when the id has no valid service name, when the service has no system roles, or
	 * when the REST call fails; the failure is logged.
	 */
	public Collection<Role> getRoles(int serviceId) {
		String serviceName = ProtoUtil.getServiceName(serviceId);

		if (Util.isValid(serviceName)) {
			try {
				AppSystemRole[] asrs = (AppSystemRole[]) RestProtoUtil.GETS(AppResource.getAppSystemRoleURI(serviceName));
				if (asrs != null && asrs.length > 0) {
					Collection<Role> roles = new ArrayList<>(asrs.length);
					for (AppSystemRole asr : asrs) {
						Role role = ProtoToZliteUtil.toRole(asr.getParent().getAppName(), asr);
						roles.add(role);
					}
					return roles;
				}
			} catch (IAMException ex) {
				LOGGER.log(Level.SEVERE, null, ex);
			}
		}
		return null;
	}

	@Override
	public Role getRole(int roleId) {
		try
		{
			LOGGER.log(Level.FINE, "Util.roleCache {0}", Util.getRoleCache());
			// The role cache is keyed by the role id as a string. Any exception is logged and the
			// method returns null.
			return (Role) Util.getRoleCache().get(String.valueOf(roleId));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}
	
	@Override
	public int getRoleId(String roleName) {
		// Searches the roles of all services for an exact, case-sensitive name. If several
		// services have a role with that name, the result depends on the cache's iteration order.
		Collection<Role> roleVOs = Util.getRoleCache().values();
		
		for (Role r : roleVOs)
		{
			if (r.getRoleName().equals(roleName))
			{
				return r.getRoleId();
			}
		}
		return -1;
	}
	
	@Override
	public String getRoleIds(String[] roles, int serviceId)
	{
		// A null array gives null, while roles that match nothing give an empty string.
		if(roles == null)
		{
			return null;
		}
		StringBuilder roleIds = new StringBuilder();
		Collection<Role> roleCollection = getRoles(serviceId);
		List roleList = Arrays.asList(roles);
		if(roleCollection != null)
		{
			for(Role role : roleCollection)
			{
				// Matching uses exact names through List.contains.
				if(roleList.contains(role.getRoleName()))
				{
					// Example: requested roles Admin and User with ids 4 and 9 produce "4,9,", and
					// the trailing comma is removed below to give "4,9". The order follows
					// getRoles, not the input array.
					roleIds.append(role.getRoleId()).append(',');//No I18N
				}
			}
		}
		int len = roleIds.length();
		if (len > 0) {
			roleIds.deleteCharAt(len - 1);
		}
		return roleIds.toString();
	}	
	
	@Override
	public String getRoleNames(String roleIds)
	{
		if(roleIds == null || roleIds.isEmpty())
		{
			return "";
		}
		// Ids are split on commas and trimmed. Ids that parse to -1, and ids with no cached role,
		// are skipped. Names are joined with semicolons, so "4, 9" gives "Admin;User".
		String[] rs = roleIds.split(",");//No I18N
		StringBuilder rolesSB = new StringBuilder();
		for (String rid :rs) {
			int roleId = IAMUtil.getInt(rid.trim());
			Role role = roleId != -1 ? getRole(roleId) : null;
			if (role != null) {
				rolesSB.append(role.getRoleName()).append(";");//NO I18N
			}
		}
		int len = rolesSB.length();
		if(len > 0)
		{
			rolesSB.deleteCharAt(len-1);
		}
		return rolesSB.toString();
	}	

	@Override
	public boolean updateService(int serviceId, String serviceName, String displayName, String serDesc, String url, String homePage,
			boolean allowRegistration, boolean autoRegistration, boolean isPublic, boolean isLoginNameNeeded,
			int serviceType, String roUrl, int serviceOrgAccountType, int appAccAccountType, int orgType, int serviceOrgType, int appAccOrgType, String app_code, 
			String internalServer, int serviceValue) throws IAMException
	{
			// The app is found by its APP_ID criteria rather than by name, so the name itself can
			// be changed. An unknown id returns false and nothing is written.
			AppURI auri = AppResource.getAppURI();
			auri.setQueryString(auri.getQueryString().setCriteria(
					new Criteria(AppResource.RESOURCE.APP.APP_ID, serviceId)));
			App app = RestProtoUtil.GET(auri);
			
			if (app == null) { // if service not found do nothing
				return false;
			}
			// mergeFrom copies the stored app, and the setters then override the fields this
			// method manages.
			App.Builder appBuilder = App.newBuilder().mergeFrom(app).setDescription(serDesc)
					.setDisplayName(displayName).setAppName(serviceName).setDefaultSubDomain(url)
					.setAllowRegistration(allowRegistration).setAutoRegistration(autoRegistration)
					.setListingEnabled(ProtoConverterUtil.booleanToInt(isPublic)).setServiceType(serviceType)
					.setListingOrder(getNextServiceOrder(serviceType))
					.setIsLoginnameRequired(isLoginNameNeeded)
					.setHomePage(homePage);
			// Only null is skipped here, so an empty roUrl is written as is, unlike in addService.
			if (roUrl != null) {
				appBuilder.setDefaultRoSubDomain(roUrl);
			}
			if (Util.isValid(app_code)) {
				appBuilder.setAppCode(app_code);
			}
			
			AccountsInternalConst.Services service = AccountsInternalConst.Services.getService(serviceValue);
			if (service != null) {
				appBuilder.setService(service.name());
			}
			
			// The PUT is addressed by the same APP_ID criteria as the read above.
			auri = AppResource.getAppURI().setQueryString(auri.getQueryString().setCriteria(
					new Criteria(AppResource.RESOURCE.APP.APP_ID, serviceId)));
			RestProtoUtil.PUT(auri, appBuilder.build());
			
			// After the PUT, each org-related configuration is compared with its stored value and
			// written or removed only when it differs. The configuration URIs use the new
			// serviceName.
			boolean isSorg = false;
			boolean isAppAccount = false;
			
			// appaccount.type depends only on appAccAccountType, while soid.service depends on
			// serviceOrgAccountType.
			boolean isAppAccMultiAccount = appAccAccountType == Service.OrgModel.MULTIPLE.getValue();
			
			switch (Service.OrgType.getType(orgType)) {
			case SERVICEORG:
				isSorg = true;
				break;
			case APPACCOUNT:
				isAppAccount = true;
				break;
			case APPACCOUNT_SERVICEORG:
				isSorg = true;
				isAppAccount = true;
				break;
			default:
				break;
			}
			
			// soid.service is written only when it is missing or its value differs. When the org
			// type no longer includes a service org and soid.service exists, both soid keys are
			// deleted.
			Configuration soidConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "soid.service"));
			if (isSorg) {
				String confValue = serviceOrgAccountType == Service.OrgModel.MULTIPLE.getValue() ? "multiple" : "single";//No I18N
				if (soidConf == null || !confValue.equals(soidConf.getConfigValue())) {
					RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "soid.service"), 
							Configuration.newBuilder().setConfigName("soid.service").setConfigValue(confValue).build());
				}
				
				Configuration soidTypeConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "soid.groupname"));
				// -1 deletes an existing group name. A value that cannot be resolved to a type
				// leaves the stored group name unchanged.
				if(serviceOrgType != -1){//No I18N
					OrgType sorgType = OrgType.valueOf(serviceOrgType, true, false);//No I18N
					if (sorgType != null && (soidTypeConf == null || (soidTypeConf != null && !sorgType.name().equals(soidTypeConf.getConfigValue())))) {
						RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "soid.groupname"), 
								Configuration.newBuilder().setConfigName("soid.groupname").setConfigValue(sorgType.name()).build());//No I18N
					}
				} else if (soidTypeConf != null) {
					RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "soid.groupname"));
				}
			} else {
				if (soidConf != null) {
					RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "soid.service"));
					RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "soid.groupname"));
				}
			}
			
			// The app-account keys follow the same pattern: write when missing or different, and
			// delete all three when app accounts are turned off.
			Configuration appConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "appaccount.enabled"));
			if (isAppAccount) {
				if (appConf == null || !"true".equals(appConf.getConfigValue())) {//No I18N
					RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "appaccount.enabled"), 
							Configuration.newBuilder().setConfigName("appaccount.enabled").setConfigValue("true").build());//No I18N
				}
				
				//handling multiple account
				Configuration appMultiConf = null;
				if (appConf != null) {
					appMultiConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "appaccount.enabled"));
				}
				// Only "multiple" is ever written to appaccount.type here. Nothing in this branch
				// writes a single value or removes the key while app accounts stay enabled.
				if (isAppAccMultiAccount) {
					if (appMultiConf == null || !("multiple".equalsIgnoreCase(appMultiConf.getConfigValue()))) {//No I18N
						RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "appaccount.type"), 
								Configuration.newBuilder().setConfigName("appaccount.type").setConfigValue("multiple").build());//No I18N
					}
				}
				
				Configuration soidTypeConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "appaccount.groupname"));
				if(appAccOrgType != -1){
					OrgType sorgType = OrgType.valueOf(appAccOrgType, true, true);//No I18N
					if (sorgType != null && (soidTypeConf == null || (soidTypeConf != null && 
							!sorgType.name().equals(soidTypeConf.getConfigValue())))) {
						RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "appaccount.groupname"), 
								Configuration.newBuilder().setConfigName("appaccount.groupname").setConfigValue(sorgType.name()).build());//No I18N
					}
				} else if (soidTypeConf != null) {
					RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "appaccount.groupname"));
				}
			} else if (appConf != null) {
				RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "appaccount.enabled"));
				RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "appaccount.type"));
				RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "appaccount.groupname"));
			}
			Configuration conf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "iam.internal.server"));
			// The internal server is rewritten only when a valid value differs from the stored
			// one. An empty argument leaves the stored value in place.
			if (Util.isValid(internalServer) && (conf == null || (conf != null && !conf.getConfigValue().equals(internalServer)))) { 
				String intRo = internalServer.replace("accounts", "accounts-ro"); //No I18N
				RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "iam.internal.server"), 
						Configuration.newBuilder().setConfigName("iam.internal.server").setConfigValue(internalServer).setConfigRoValue(intRo).build());//No I18N
			}
			// The local cache is cleared, but unlike addService no Redis message is sent.
			Util.clearCache();
			return true;
	}

	@Override
	public Service getService(String serviceName) {
		if (serviceName == null) {
			return null;
		}
		// Lookup is case-insensitive because both the keys and the query are lower-cased.
		return serviceCache.get(serviceName.toLowerCase());
	}

	@Override
	public Service getService(int serviceId) {
		// Linear scan over the cached services. The first service with a matching id is returned.
		for (Service service : serviceCache.values())
		{
			if (service.getServiceId() == serviceId)
			{
				return service;
			}
		}
		return null;
	}

	@Override
	public boolean changeDisplayName(String serviceName, String displayName) throws IAMException {
		
		
		try {
			// The change* methods PUT an App that carries only the one field, addressed by name.
			// They do not refresh serviceCache, so cached Service objects show the old values
			// until the next reinit.
			RestProtoUtil.PUT(AppResource.getAppURI(serviceName), App.newBuilder().setDisplayName(displayName).build());
			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, null, e);
			throw new IAMException(IAMErrorCode.Z101, e);
		}
	}

	@Override
	public boolean changeDescription(String serviceName, String serDesc) throws IAMException {
		try {
			RestProtoUtil.PUT(AppResource.getAppURI(serviceName), App.newBuilder().setDescription(serDesc).build());
			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, null, e);
			throw new IAMException(IAMErrorCode.Z101, e);
		}
	}

	@Override
	public boolean changeURL(String serviceName, String url) throws IAMException {
		RestProtoUtil.PUT(AppResource.getAppURI(serviceName), App.newBuilder().setDefaultSubDomain(url).build());
		return true;
	}

	@Override
	public boolean changeHomePage(String serviceName, String homePage) throws IAMException {
		RestProtoUtil.PUT(AppResource.getAppURI(serviceName), App.newBuilder().setHomePage(homePage).build());
		return true;
	}

	@Override
	public boolean allowRegistration(String serviceName, boolean allowRegistration) throws IAMException {
		AppURI auri = AppResource.getAppURI(serviceName);
		App app = App.newBuilder().setAllowRegistration(allowRegistration).build();
		RestProtoUtil.PUT(auri, app);
		return true;
	}

	@Override
	public boolean enableAutoRegistration(String serviceName, boolean autoRegistration) throws IAMException {
		AppURI auri = AppResource.getAppURI(serviceName);
		App app = App.newBuilder().setAutoRegistration(autoRegistration).build();
		RestProtoUtil.PUT(auri, app);
		return true;
	}

	@Override
	public boolean setPublic(String serviceName, boolean isPublic) throws IAMException {
		AppURI auri = AppResource.getAppURI(serviceName);
		App app = App.newBuilder().setListingEnabled(ProtoConverterUtil.booleanToInt(isPublic)).build();
		RestProtoUtil.PUT(auri, app);
		return true;
	}
	
	@Override
	public ArrayList<Service> getAllServicesByOrder() {
		// Returns a copy of the cached services in the map's iteration order; no sorting is done
		// here.
		return new ArrayList<>(serviceCache.values());
	}	
	//set SystemConfigurationVO
	public VO getSystemConfiguration(String serviceName) throws IAMException
	{
		return getSystemConfiguration(serviceName, null);
	}
	public VO getSystemConfiguration(String serviceName, String agentMilestone) throws IAMException
	{
		// The milestone check is skipped on-premise and for the "AaaServer" service.
		if(!Util.isOnPremise() && !serviceName.equals("AaaServer")) // No I18N
		{
			Util.validateServiceMilestone(serviceName, agentMilestone);
		}
		Map<String, Object> systemConfs = new HashMap();
		
		// Every service-specific configuration constant is evaluated for this service. Null values
		// are left out, so a key missing from the VO means the setting has no value.
		AccountsInternalConst.ServiceSpecificConfigurations[] ssconfs =AccountsInternalConst.ServiceSpecificConfigurations.values();
		for(AccountsInternalConst.ServiceSpecificConfigurations ssconf : ssconfs)
		{
			Object value = ssconf.getValue(serviceName);
			if(value != null)
			{
				systemConfs.put(ssconf.getConfigName(), value);
			}
		}
		
		return new VO(systemConfs);
	}
	
	public VO getFriewallSystemConfiguration(String serviceName) throws IAMException 
	{
		return new VO(); // Not implemented in Proto
	}
	
	public boolean isTrustedIP(String ipAddress) throws IAMException
	{
		return Util.isAdminIP(ipAddress);
	}
	
	@Override
	public boolean updateServiceOrder(int serviceId, int serviceOrder) throws IAMException {
		// The name is resolved from the cache. An uncached id or a service without a name returns
		// false and nothing is written.
		Service service = getService(serviceId);
		if (service == null) {
			return false;
		}
		String serviceName = service.getServiceName();
		if (serviceName == null) {
			return false;
		}
		
		AppURI auri = AppResource.getAppURI(serviceName);
		App app = App.newBuilder().setListingOrder(serviceOrder).build();
		RestProtoUtil.PUT(auri, app);
		return true;
	}

	@Override
	public boolean isAgentCacheEnabled(String serviceName) throws IAMException {
		return false; // Not implemented in Proto
	}
	
	@Override
	public CacheCluster getCacheCluster(String clusterName, String serviceName) throws IAMException {
		return Util.cacheAPI.getCacheCluster(clusterName, serviceName);
	}
	@Override
	public CacheCluster getCacheCluster(String clusterName, String clusterServiceName, String accessingServiceName) throws IAMException {
		return Util.cacheAPI.getCacheCluster(clusterName, clusterServiceName, accessingServiceName);
	}
	@Override
	public CacheCluster getCacheCluster(String clusterName, String clusterServiceName, String accessingServiceName,String dataCenter) throws IAMException {
		return Util.cacheAPI.getCacheCluster(clusterName, clusterServiceName, accessingServiceName, dataCenter);
	}	
	
	@Override
	public Collection<Service> _getAllServices() {
		return getAllServices();
	}
	
	public String getAgentCacheExcludeMethods(String serviceName, String labelName) throws IAMException
	{
		// Starts from the global "|"-separated list. A label that is valid and not "DUMMY" appends
		// its own list, and its allow setting, a regex, then removes each entry that fully matches
		// it. Example: exclude "getA|getB|setC" with allow "get.*" gives "setC".
		String excludeMethods = AccountsConfiguration.getConfigurationValue("agentcache.exclude.methods");
		if (IAMUtil.isValid(labelName) && !"DUMMY".equalsIgnoreCase(labelName)) {
			String cname = "agentcache.exclude.methods." + labelName;
			String excludeMethodsForLabel = AccountsConfiguration.getConfigurationValue(cname);
			excludeMethods = excludeMethods == null ? excludeMethodsForLabel : excludeMethods + "|" + excludeMethodsForLabel;

			String allowConfName = "agentcache.allow.methods." + labelName;
			String allowMethods = AccountsConfiguration.getConfigurationValue(allowConfName);
			if(excludeMethods != null && allowMethods != null) {
				StringBuilder sb = new StringBuilder();
				String apis[] = excludeMethods.split("\\|");
				for (String api : apis) {
					if (!api.matches(allowMethods)) {
						sb.append(api).append("|");
					}
				}
				String value = sb.toString();
				if(value.endsWith("|")) {
					value = value.substring(0, value.length()-1);
				}
				// If filtering leaves nothing, the method falls back to the unfiltered exclude
				// list.
				if(Util.isValid(value)) {
					return value;
				}
			}
		}
		return excludeMethods;
	}

	@Override
	public boolean isAgentCacheEnabledForService(String serviceName) throws IAMException
	{
		return (boolean)AccountsInternalConst.ServiceSpecificConfigurations.IS_AGENT_CACHE_ENABLED.getValue(serviceName);
	}
	
	@Override
	public String getIAM3AgentCacheExcludeResources(String serviceName, String labelName) throws IAMException
	{
		// When the global comma list is absent, it is built from the REST properties array with a
		// comma after each item, so ["a","b"] becomes "a,b," and keeps the trailing comma.
		String excludedResources = AccountsConfiguration.getConfiguration("redis.exclude.resources.comma", null);
		if (excludedResources == null) {
			RESTProperties rp = RESTProperties.getInstance(RESTProperties.getDefaultRestContext());
			if (rp != null && rp.getExcludeResourcesArray() != null && rp.getExcludeResourcesArray().length > 0) {
				for (String res : rp.getExcludeResourcesArray()) {
					excludedResources = (excludedResources == null ? "" : excludedResources) + res + ",";
				}
			}
		}
		if (IAMUtil.isValid(labelName) && !"DUMMY".equalsIgnoreCase(labelName)) {
			String labelspecificExcludes = AccountsConfiguration.getConfigurationValue("iam3.agentcache.exclude.resources." + labelName);
			if (labelspecificExcludes != null) {
				excludedResources = excludedResources == null ? labelspecificExcludes : excludedResources + "," + labelspecificExcludes;
			}

			String allowResources = AccountsConfiguration.getConfigurationValue("iam3.agentcache.allow.resources." + labelName);
			if(excludedResources != null && allowResources != null) {
				StringBuilder sb = new StringBuilder();
				// Allowed resources are removed by exact string match, not by regex as in
				// getAgentCacheExcludeMethods. An empty result falls back to the unfiltered list.
				List<String> allowedResources = Arrays.asList(allowResources.split(","));
				for (String resource : excludedResources.split(",")) {
					if (!allowedResources.contains(resource)) {
						sb.append(resource).append(",");
					}
				}
				String value = sb.toString();
				if(value.endsWith(",")) {
					value = value.substring(0, value.length()-1);
				}
				if(Util.isValid(value)) {
					return value;
				}
			}
		}
		return excludedResources;
	}
	
	@Override
	public boolean isIAM3AgentCacheEnabled(String serviceName) throws IAMException
	{
		if (serviceName != null) {
			// Three conditions must all hold: cluster transfer is enabled, the "AaaServer" app
			// flag is exactly "true", and the service's own flag is true (case-insensitive). The
			// service's flag defaults to the global default status. A null service name gives
			// false.
			boolean isEnabled = ClusterTransferer.isEnabled();
			boolean isAgentCacheEnabled = "true".equals(AppConfiguration.getConfiguration("AaaServer", "iam3.agentcache.enabled", "false"));
			String defaultStatus = AccountsConfiguration.getConfiguration("iam3.agentcache.defaultstatus", "false");
			isEnabled = isEnabled && isAgentCacheEnabled && "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "iam3.agentcache.enabled", defaultStatus));
			return isEnabled;
		}
		return false;
	}
	//getting all role collection
	public Collection<Role> getAllRoles(){
		return Util.getRoleCache().values();
	}
	
	@Override
	public String getIAM3AgentCacheExcludeResourceSpaces(String serviceName, String labelName) throws IAMException
	{
		String excludedResources = AccountsConfiguration.getConfiguration("redis.exclude.resourcespace.pattern", "");
		if (excludedResources == null) {
			RESTProperties rp = RESTProperties.getInstance(RESTProperties.getDefaultRestContext());
			if (rp != null && rp.getExcludeListPattern() != null) {
				excludedResources = rp.getExcludeListPattern();
			}
		}
		if (IAMUtil.isValid(labelName) && !"DUMMY".equalsIgnoreCase(labelName)) {
			String labelspecificExcludes = AccountsConfiguration.getConfigurationValue("iam3.agentcache.exclude.resourcespace." + labelName);
			if (labelspecificExcludes != null) {
				// Label-specific patterns are joined to the global pattern with "|".
				excludedResources = excludedResources == null ? labelspecificExcludes : excludedResources + "|" + labelspecificExcludes;
			}
		}
		return excludedResources;
	}
	
	@Override	
	public String getAccountsDeployment()
	{
		return DeploymentSpecificConfiguration.getDeployment();
	}
	
	/**
	 * initServices runs first because initGridInfo looks up each app id through
	 * Util.SERVICEAPI.getService. The wildcard domain map is reset so it is rebuilt on demand. An
	 * exception in any step skips the steps after it and is only logged, leaving the old maps in
	 * place for those steps.
	 */
	public static void reinitServiceCache() {
		try {
			initServices();
			initAgentConfigurations();
			initGridInfo();
			wildCardDomainsMap = null;
			CacheAPIRestProtoImpl.reInitCacheConfigs();
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while initialising service cache", e);//No I18N
		}
	}
	
	/**
	 * To update service public key in cache that is jvm level
	 * @param servicename
	 * @param publicKey
	 */
	public static void updatePublicKey(String servicename, String publicKey)
	{
		try {
			// Edits the cached Service object directly. A null name throws inside the try, and the
			// exception is logged.
			Service service = serviceCache.get(servicename.toLowerCase());
			if(service != null)
			{
				service.setPublicKey(publicKey);
			}
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	//to update the accounts build label of service
	public boolean updateAccountsBuildLabelofService(String serviceName, String key, String value) throws IAMException
	{
		try {
			// A "true" value (case-insensitive) of disable.buildtag.update on "AaaServer" turns
			// off every update, and the method still returns true.
			Configuration disableBuildTag = RestProtoUtil.GET(AppResource.getConfigurationURI("AaaServer", "disable.buildtag.update"));
			if (disableBuildTag != null && "true".equalsIgnoreCase(disableBuildTag.getConfigValue())) {
				return true;
			}
			if (IAMUtil.isValid(key)) {
				// Only keys whose first dot-separated segment is "c-root" (case-insensitive) are
				// stored. Example: "c-root.build" passes, while other contexts are logged and
				// ignored with a true result. An invalid key skips this check.
				String[] keyPart = key.split("\\.");
				String context = keyPart[0];
				if(!"c-root".equalsIgnoreCase(context)) {
					LOGGER.log(Level.INFO, "Irrelevant Context updated from service:{0}, context:{1}", new Object[] { serviceName, context});
					return true;
				}
			}
			boolean updateConfig = false;
			Configuration agentBuildTag = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, key));
			// Values are compared case-insensitively, so a change in case alone is not written. A
			// null value always triggers a write when a stored entry exists.
			if(agentBuildTag == null || !(agentBuildTag.getConfigValue().equalsIgnoreCase(value)))
			{
				updateConfig = true;
			}
			if(updateConfig)
			{
				Configuration confProto = Configuration.newBuilder().setConfigName(key).setConfigValue(value).build();
				// The "ignore.rac" attribute is added to the URI of this write. An IAMException
				// from any step is logged and gives false.
				RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, key).addAttribute("ignore.rac", "true"), confProto);
			}
			return true;
		} catch (IAMException ex) {
			LOGGER.log(Level.WARNING, "Exception while updating label info", ex);//No I18N
			return false;
		}
	}

	public Collection<Role> getAllServiceRoles(String currentServiceName, int orgType) throws IAMException {
		// An explicit orgType picks the org service by type. Otherwise the current service's
		// app-account org type is tried first, then its service-org type. With none of these, no
		// org roles are loaded.
		String orgSerName = null;
		if (orgType != -1) {
			orgSerName = ProtoUtil.getServiceNameByType(orgType);
		} else {
			OrgType ot = OrgType.getAppAccountOrgType(currentServiceName);
			if (ot != null) {
				orgSerName = ot.getServiceName();
			} else {
				ot = OrgType.getServiceOrgType(currentServiceName);
				orgSerName = ot != null ? ot.getServiceName() : null;
			}
		}
		Collection<Role> reRoles = new ArrayList<>();
		if (orgSerName != null) {
			// Roles are fetched with their operations sub-resource. Org-service roles are
			// converted with flag 1, and development-mode roles below use flag 0.
			App.Role[] roles = (App.Role[]) RestProtoUtil.GETS(AppResource.getRoleURI(orgSerName).addSubResource(AppResource.RESOURCE.APPROLEOPERATIONS.table()));
			if (roles != null) {
				for (App.Role r : roles) {
					Role ir = ProtoToZliteUtil.toRole(r, 1);
					if (ir != null) {
						reRoles.add(ir);
					}
				}
			}
		}
		// In common development mode the current service's own roles are added too, unless it is
		// the org service. An empty result is returned as null.
		if (currentServiceName != null && !currentServiceName.equalsIgnoreCase(orgSerName) && "true".equals(AccountsConfiguration.getConfiguration("is.common.development.mode", "false"))) {
			App.Role[] devRoles = (App.Role[]) RestProtoUtil.GETS(AppResource.getRoleURI(currentServiceName).addSubResource(AppResource.RESOURCE.APPROLEOPERATIONS.table()));
			if (devRoles != null) {
				for (App.Role r : devRoles) {
					Role ir = ProtoToZliteUtil.toRole(r, 0);
					if (ir != null) {
						reRoles.add(ir);
					}
				}
			}
		}
		return reRoles.isEmpty() ? null : reRoles;
	}

	public String getServicePublicKey(String serviceName, String keyLabel) throws IAMException {
		if (IAMUtil.isValid(serviceName) && IAMUtil.isValid(keyLabel)) {
			// The service must be in the cache, but the key itself is fetched from REST for each
			// call.
			Service serv = serviceCache.get(serviceName.toLowerCase());
			if (serv != null) {
				AppKeyStore aks = RestProtoUtil.GET(AppResource.getAppKeyStoreURI(serviceName, keyLabel));
				if(aks != null)
				{
					return aks.getPublicKey();
				}
			}
			return null;
		}
		return null;
	}
	
	public ArrayList<VO> _getGeoCodeDetailsData(String lang, IAMGeoDetails.GEOType type) {
		Object object = null;
		// Each geo type maps to a Util list. Any other type leaves the object null, so the method
		// returns null.
		switch (type) {
		case ALL_TIMEZONES:
			object = Util.getAllTimeZoneDetailsList(lang);
			break;
		case COMPRESSED_TIMEZONES:
			object = Util.getCompressedTimeZoneDetailsList(lang);
			break;
		case COUNTRIES:
			object = Util.getCountryDetailsList(lang);
			break;
		case LANGUAGES:
			object = Util.getLanguageDetails();
			break;
		default:
			break;
		}
		return (ArrayList) object;
	}
	
	@Override
	public Service getServiceByAliasName(String servicename) throws IAMException {
		if (IAMUtil.isValid(servicename)) {
			// Goes through Util.SERVICEAPI rather than serviceCache directly. The alias comparison
			// ignores case, and the first match is returned.
			Collection<Service> allServices = Util.SERVICEAPI.getAllServices();
			for (Service service : allServices) {
				if (servicename.equalsIgnoreCase(service.getAliasName())) {
					return service;
				}
			}
		}
		return null;
	}
	
	@Override
	public List<AppAllowedMethods> _getAppAllowedMethods(String serviceName) throws IAMException {
		Service service = IAMUtil.isValid(serviceName) ? serviceCache.get(serviceName.toLowerCase()): null;
		if (service != null) {
			// The URI uses the cached service's stored name, so the caller's casing of the name
			// does not matter.
			AppAllowedMethods[] appAllowedMethods = RestProtoUtil.getAllMessages(AppResource.getAppAllowedMethodsURI(service.getServiceName()));
			if(appAllowedMethods != null) {
				return Arrays.asList(appAllowedMethods);
			}
		}
		return null;
	}
	
	public ArrayList<Configuration> getAccountsConfigurations() throws IAMException {
		try {
			ConfigurationURI confUri = AppResource.getConfigurationURI("AaaServer");//NO I18N
			ArrayList<Configuration> serviceConfigurations = new ArrayList<>();
			List<String> configOverrideList = AppConfiguration.getAppServerOverrideConfigList();//No I18N
			// Pages are read until hasNext reports none. Names on the override list are replaced
			// first, and the result copies only each configuration's name and checked value.
			while (confUri.hasNext()) {
				Configuration[] confs = (Configuration[]) confUri.next();
				for (Configuration conf : confs) {
					if (configOverrideList != null && configOverrideList.contains(conf.getConfigName())) {// No I18N
						conf = AppConfiguration.overrideAppServerConfig(conf);
					}
					Configuration config = Configuration.newBuilder().setConfigName(conf.getConfigName()).setConfigValue(AppConfiguration.checkConfigValue(conf))
							.build();
					serviceConfigurations.add(config);
				}
			}
			return serviceConfigurations;
		} catch (ResourceException e) {
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
			// Reached only if the helper above returns instead of throwing.
			return null;
		}
	}

	public String getL7IPsConfiguration() throws IAMException {
		return AccountsConfiguration.getConfigurationValue("lb.ssl.remote.ips");
	}
	
	public String getRedisMessagingPatterns(String serviceName) throws IAMException {
		return Util.cacheAPI.getRedisMessagingPatterns(serviceName);
	}
	
	public VOMap<VOMap<String>>  _getAllStreamConfigurations() throws IAMException
	{
		return Util.cacheAPI._getAllStreamConfigurations();
	}
	
	/**
	 * Lower-cased app name mapped to configuration name and value, holding only the agent
	 * configuration keys. Apps without any of those keys have no entry.
	 */
	private static VOMap<VOMap<String>> agentConfigsMap = new VOMap<>();
	/**
	 * Builds one OR criteria over every agent configuration name and applies it both to the app
	 * list and to the configuration sub-resource. A ResourceException is logged, and whatever was
	 * collected, possibly nothing, still replaces the previous map.
	 */
	private static synchronized void initAgentConfigurations()throws IAMException {
		Criteria criteria = null;
		for (AgentConfigurations configuration : AgentConfigurations.values()) {
			if (criteria == null) {
				criteria = new Criteria(RESOURCE.CONFIGURATION.CONFIG_NAME, configuration.getConfigName());
			}else {
				criteria.or(new Criteria(RESOURCE.CONFIGURATION.CONFIG_NAME, configuration.getConfigName()));
			}
		}
		VOMap<VOMap<String>> configsMap = new VOMap<>();
		try {
			App apps[] = (App[]) AppResource.getAppURI().getQueryString().setCriteria(criteria).build().addSubResource(AppResource.RESOURCE.CONFIGURATION.table(), criteria).GETS();
			if(apps != null && apps.length > 0) {
				for(App app : apps) {
					String appName = app.getAppName().toLowerCase();
					if(app.getConfigurationCount() > 0) {
						configsMap.put(appName, new VOMap<String>());
						for(Configuration conf : (List<Configuration>) app.getConfigurationList()) {
							configsMap.get(appName).put(conf.getConfigName(), AppConfiguration.checkConfigValue(conf));
						}
					}
				}
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception when fetching agent service confs : ", e); //No I18N
		}

		agentConfigsMap = configsMap;
	}
	
	public VOMap<String> getAgentConfigurations(String serviceName) throws IAMException {
		// Lower-cased to match the keys built by initAgentConfigurations. Services without agent
		// configurations give null.
		serviceName = serviceName.toLowerCase();
		if(agentConfigsMap.containsKey(serviceName)) {
			return agentConfigsMap.get(serviceName);
		}
		return null;
	}
	
	/**
	 * Acts only when the service has no row for the method. It then creates a row with isAllowed
	 * and ACL both false and reloads the service's allowed methods, so the next validate call
	 * finds the method listed as disallowed. Errors are logged and not rethrown.
	 */
	private void blockAppAllowedMethod(String serviceName, String methodSignature) {
		try {
			AppAllowedMethods allowedMethods = AppResource.getAppAllowedMethodsURI(serviceName).getQueryString()
					.setCriteria(new Criteria(RESOURCE.APPALLOWEDMETHODS.METHOD_NAME, methodSignature)).build().GET();
			if(allowedMethods == null) {
				AppAllowedMethods appAllowedMethod = AppAllowedMethods.newBuilder().setIsAllowed(false).setIsAclEnabled(false).setMethodName(methodSignature).build();
				AppResource.getAppAllowedMethodsURI(serviceName).POST(appAllowedMethod);
				AppConfiguration.getInstance(serviceName).loadAllowedMethods();
			}
		} catch (Exception e) {
			String logMsg = "Exception while blocking "+methodSignature+" AppAllowed method for the service "+serviceName;
			LOGGER.log(Level.SEVERE, logMsg, e);
		}
	}
	
	private String computeDateTimeFormat(long milliseconds, int daysOffset) {
			try {
				// A negative value, such as the -1 used as a sentinel in
				// validateServiceAllowedMethods, gives null.
				if (milliseconds < 0) {
					return null;
				}
				if (daysOffset > 0) {
					// Example: a daysOffset of 28 moves the date four weeks later, which
					// validateServiceAllowedMethods uses to report the end of its grace period.
					milliseconds = milliseconds + TimeUnit.DAYS.toMillis(daysOffset);
				}
				Date date = new Date(milliseconds);
				SimpleDateFormat dateFormat = new SimpleDateFormat(Util.getDefaultDateFormat());
				dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));//No I18N
				String formattedDate = dateFormat.format(date);
				return formattedDate;
			}
			catch(Exception e){
				LOGGER.log(Level.INFO, "Exception while converting milliseconds to DateTime Format",e);
				return null;
			}
	}
	
	@Override
	public boolean validateServiceAllowedMethods(String methodSignature) {
		return validateServiceAllowedMethods(methodSignature, false);
	}
	
	@Override
	public boolean validateServiceAllowedMethods(String methodSignature, boolean isOurAgent) {
		boolean isAllowed = true;
		try {
			// Own-agent calls are checked against "AaaServer", and other calls against the service
			// of the current request.
			String serviceName = isOurAgent ? "AaaServer" : InvokerUtil.getRequestServiceName();
			AppAllowedMethods allowedMethod = AppConfiguration.getInstance(serviceName).getAllowedMethod(methodSignature);
			if(allowedMethod != null) {
				// A listed, allowed method returns true. With the bean cache disabled, a listed
				// method returns its flag and an unlisted one returns true. Only disallowed or
				// unlisted methods with the cache enabled reach the audit logic below.
				if(allowedMethod.getIsAllowed() || !BeanProxy.isCacheEnabled()) {
					return allowedMethod.getIsAllowed();
				}
			}
			else {
				if(!BeanProxy.isCacheEnabled()) {
					return true;
				}
			}
			// A diagnostic log for methods missing from the in-memory map but present in the
			// database.
			if(allowedMethod == null && AccountsConfiguration.getConfigurationTyped("log.iam2.api.false.alert", false)) {
				AppAllowedMethods allowedMethods = AppResource.getAppAllowedMethodsURI(serviceName).getQueryString()
						.setCriteria(new Criteria(RESOURCE.APPALLOWEDMETHODS.METHOD_NAME, methodSignature)).build().GET();
				if(allowedMethods != null) {
					LOGGER.log(Level.INFO, "Allowed methods found in DB and not found in hashmap, methodSignature: {0} , isOurAgent: {1} , serviceName: {2} , isAllowed: {3}",new Object[] {methodSignature, isOurAgent, serviceName, allowedMethods.getIsAllowed()});//No I18N
				}
			}
			// The audit value has the form initial_lastReminder_count, with "_blocked" appended
			// once the method is blocked. The count is read and incremented for the next write.
			MemCacheKey mk = MemCacheConstants.getAppAllowedMethodState(serviceName, methodSignature);
			String data =  MemCacheUtil.get(MemCacheConstants.AUDIT, mk);
			// One day is 86,400,000 ms. The arithmetic is done in int and fits without overflow.
			final long dayInMillis = 24*60*60*1000;
			String newData = null;
			long initial = -1;
			long lastRemaindertime = -1;
			int count = 0;
			// intial_lastRemaindertime_count[_blocked]
			if(IAMUtil.isValid(data)) {
				String[] temp = data.split("_");
				initial = IAMUtil.getLong(temp[0]);
				lastRemaindertime = IAMUtil.getLong(temp[1]);
				count = IAMUtil.getInt(temp[2]) + 1;
			}
			if(allowedMethod != null) {
				// A listed but disallowed method always returns false, and the alert is repeated
				// at most once a day.
				if(initial != -1 && (System.currentTimeMillis() - lastRemaindertime < dayInMillis)) { // Which is to save one day.
					return false;
				}
				isAllowed = false;

				com.zoho.accounts.internal.util.Util.sendUnAuthorizedAPIAccessAlert(!isAllowed, methodSignature, isOurAgent,  computeDateTimeFormat(initial,0),computeDateTimeFormat(allowedMethod.getCreatedTime(),0));
				// On the first alert, initial is the creation time of the allowed-method row.
				// Example: created at T0 with the check at N stores "T0_N_1_blocked".
				newData = (initial == -1 ? allowedMethod.getCreatedTime() + "_" + System.currentTimeMillis() + "_1" :  initial+"_"+System.currentTimeMillis()+"_"+count)+"_blocked";
				MemCacheInternalUtil.putString(MemCacheConstants.AUDIT, mk, newData);
				return isAllowed;
			}
			else {
				boolean isAPIBlocked = false;
				if(IAMUtil.isValid(data)) {
					// One week is 604,800,000 ms. The four-week limit is computed in long because
					// weekInMillis is long.
					final long weekInMillis = 7 * 24 * 60 * 60 * 1000;
					isAPIBlocked = data.endsWith("_blocked");
					// An unlisted method stays allowed until four weeks after its first use. While
					// allowed, a reminder is sent at most weekly, and once blocked at most daily.
					// Example: first use on day 0, call on day 29 gives false, appends "_blocked"
					// and blocks the method.
					isAllowed = !isAPIBlocked && ((System.currentTimeMillis() - initial) <= (4 * weekInMillis));
					if(System.currentTimeMillis() - lastRemaindertime < (isAllowed ? weekInMillis : dayInMillis)) {
						return isAllowed;
					}
					newData = initial+"_"+System.currentTimeMillis()+"_"+count+(isAllowed?"":"_blocked");
				}
				else {
					// First use: the record starts as "now_now_1", an alert is sent, and the call
					// is allowed.
					initial = lastRemaindertime = System.currentTimeMillis();
					newData = initial+"_"+lastRemaindertime+"_1";
				}
				// The alert reports the first-use date and that date plus 28 days.
				com.zoho.accounts.internal.util.Util.sendUnAuthorizedAPIAccessAlert(!isAllowed, methodSignature, isOurAgent, computeDateTimeFormat(initial, 0),computeDateTimeFormat(initial, 28));
				
				MemCacheInternalUtil.putString(MemCacheConstants.AUDIT, mk, newData);
				// The database block is written only on the transition to blocked, not on later
				// reminders.
				if(!isAllowed && !isAPIBlocked) {
					blockAppAllowedMethod(serviceName, methodSignature);
				}
			}
			
		}
		catch (Exception e) 
		{
			// Any exception is logged, and the current isAllowed is returned, which is true unless
			// it had already been set false.
			LOGGER.log(Level.SEVERE, "Exception while sending alert mail to service ", e);//No I18N
		}
		return isAllowed;
	}
	
	public VOMap<String> _getPubSubNodes() throws IAMException {
		return Util.cacheAPI._getPubSubNodes();
	}
	
	@Override
	public String getSwitchServiceURL(String serviceName, String apiSwitchingService)
	{
		return getSwitchService(serviceName, apiSwitchingService).getURL();
	}
	
	@Override
	public String getSwitchServiceURL(String serviceName, String apiSwitchingService, String defValue)
	{
		// Example: "X" gives the key "X.switch.service.url". The service setting, defaulting to
		// defValue, is tried first, then the global ".all" key, which defaults to "false". A value
		// of "true" means the switching service's web URL, or "false" when that service is not
		// cached.
		String switchUrlConfig = apiSwitchingService+".switch.service.url";
		String url = AppConfiguration.getConfiguration(serviceName, switchUrlConfig, defValue);
		if(!IAMUtil.isValid(url)){
			url = AccountsConfiguration.getConfiguration(switchUrlConfig +".all","false");
		}
		if("true".equalsIgnoreCase(url)){
			Service swService = getService(apiSwitchingService);
			url = swService != null ? swService.getWebUrl() : "false";
		}	
		return url;
	}

	public SwitchService getSwitchService(String serviceName, String apiSwitchingService)
	{
		// Resolves the URL in the same order as getSwitchServiceURL, but with a null service
		// default. Both timeouts fall back to the global ".all" keys and then to "-1".
		Map<String, Object> switchServiceConfig =  new HashMap<>(3);
		String switchServicePrefix = apiSwitchingService+".switch.service.";
		String url = AppConfiguration.getConfiguration(serviceName,switchServicePrefix+"url", null);
		if(!IAMUtil.isValid(url)){
			url = AccountsConfiguration.getConfiguration(switchServicePrefix +"url.all","false");
		}
		if("true".equalsIgnoreCase(url)){
			Service swService = getService(apiSwitchingService);
			url = swService != null ? swService.getWebUrl() : "false";
		}	
		switchServiceConfig.put("SWITCH_URL", url);
		String connectionTimeOut = AppConfiguration.getConfiguration(serviceName,switchServicePrefix+"connection.timeout", null);
		if(!IAMUtil.isValid(connectionTimeOut)){
			connectionTimeOut = AccountsConfiguration.getConfiguration(switchServicePrefix +"connection.timeout.all","-1");
		}	
		switchServiceConfig.put("CONNECTION_TIME_OUT", VO.getInteger(connectionTimeOut));

		String readTimeOut = AppConfiguration.getConfiguration(serviceName,switchServicePrefix+"read.timeout", null);
		if(!IAMUtil.isValid(readTimeOut)){
			readTimeOut = AccountsConfiguration.getConfiguration(switchServicePrefix +"read.timeout.all","-1");
		}	
		switchServiceConfig.put("READ_TIME_OUT", VO.getInteger(readTimeOut));

		return new SwitchService(switchServiceConfig);
	}
	
	@Override
	public HashMap<String, Long> getUniqueId() throws IAMException {
		return null; //No Need
	}
	
	@Override
	public Map<String, Long> getUniqueIds() throws IAMException {
		try {
			// Only the CLIENTZID and ZID rows are mapped, to four min and max keys. A missing row
			// leaves its keys absent, and no rows or an error give null.
			SystemResourceProto.UniqueId[] uniqueIds = SystemResource.getUniqueIdURI().GETS();
			if(uniqueIds == null || uniqueIds.length <= 0) {
				return null;
			}
			else {
				Map<String, Long> idMap = new HashMap<>();
				for(SystemResourceProto.UniqueId uniqueId : uniqueIds) {
					if("CLIENTZID".equals(uniqueId.getName())) { //No I18N
						idMap.put("clientZidMin", uniqueId.getCurrentRangeStartingValue()); //No I18N
						idMap.put("clientZidMax", uniqueId.getCurrentRangeMaxValue()); //No I18N
					}
					else if("ZID".equals(uniqueId.getName())) { //No I18N
						idMap.put("zidMin", uniqueId.getCurrentRangeStartingValue()); //No I18N
						idMap.put("zidMax", uniqueId.getCurrentRangeMaxValue()); //No I18N
					}
				}
				return idMap;
			}
		}
		catch(Exception ex) {
			LOGGER.log(Level.WARNING, "Exception occured during fetching the UniqueId resource from the system space", ex); //No I18N
			return null;
		}
	}
	
	public VOMap<ZIDRange> getUniqueIdRanges() throws IAMException {
		try {
			String tableName = "IAMUniqueIDGeneration"; //No I18N
			// Builds a select on the unique-id table for the ZID or CLIENTZID rows and runs it as
			// SQL against the system space.
			com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(tableName, SystemResource.RESOURCE.UNIQUEID.NAME.column()),"ZID", Criteria.Comparator.EQUALS.getOperatorType());//NO I18N
			criteria = criteria.or(new com.adventnet.ds.query.Criteria(Column.getColumn(tableName, SystemResource.RESOURCE.UNIQUEID.NAME.column()),"CLIENTZID", Criteria.Comparator.EQUALS.getOperatorType()));//NO I18N
			SelectQuery selectquery = QueryConstructor.get(tableName, criteria);
			String sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
			ResultTableHandler rth = DBUtil.getResultTable(AccountsService.Space.SYSTEM.getDefaultValue(), sql, false);
			if(rth == null || rth.isEmpty() || rth.rows == null || rth.rows.isEmpty()) {
				LOGGER.log(Level.SEVERE,"UniqueId resource not found"); //No I18N
				return null;
			}
			else {
				VOMap<ZIDRange> rangeMap = new VOMap<>();
				for(Object[] row : rth.rows) {
					Map<String, Object> dataMap = rth.convertToMap(row);
					String uniqueIdName = String.valueOf(dataMap.get(SystemResource.RESOURCE.UNIQUEID.NAME.name()));
					String startingValue = String.valueOf(dataMap.get(SystemResource.RESOURCE.UNIQUEID.CURRENT_RANGE_STARTING_VALUE.name()));
					String maxValue = String.valueOf(dataMap.get(SystemResource.RESOURCE.UNIQUEID.CURRENT_RANGE_MAX_VALUE.name()));
					// Example: start 100 and max 200 give "100:200". A temporary range set under
					// temp.unique.<lower-cased name>.range is appended after a comma, for example
					// "100:200,500:600".
					String range = startingValue+":"+maxValue;
					String tempRange = AccountsConfiguration.getConfiguration("temp.unique."+uniqueIdName.toLowerCase()+".range", null);
					if(IAMUtil.isValid(tempRange)) {
						range += ","+tempRange;
					}
		    		rangeMap.put(uniqueIdName, new ZIDRange(uniqueIdName, range));
				}
				return rangeMap;
			}
		}
		catch(Exception ex) {
			LOGGER.log(Level.WARNING, "Exception occured during fetching the UniqueIdRange from the system space", ex); //No I18N
			return null;
		}
	}
	
	/**
	 * Built lazily per lower-cased service name. Each entry maps a dot-prefixed domain to its bare
	 * form. A service without the configuration stores null, so later calls do not read the
	 * configuration again. reinitServiceCache resets the map.
	 */
	private static Map<String,Map<String,String>> wildCardDomainsMap = null;
	
	/**
	 * Example: "example.com, .foo.org" gives ".example.com" mapped to "example.com" and ".foo.org"
	 * mapped to "foo.org". A domain ending in a dotted key, or equal to the bare form, returns the
	 * bare form; otherwise the lower-cased domain is returned. A null argument returns the domain
	 * unchanged.
	 */
	@Override
	public String getWildCardCookieDomain(String serviceName, String domain){
		if(serviceName != null && domain != null){
			serviceName = serviceName.toLowerCase();
			domain = domain.toLowerCase();
			
			if(wildCardDomainsMap == null){
				wildCardDomainsMap = new HashMap<>();
			}
			Map<String,String> wildCardDomains = null;
			if(!wildCardDomainsMap.containsKey(serviceName)){
				String trustedDomainPatternStr = (String)AccountsInternalConst.ServiceSpecificConfigurations.TRUSTED_WILDCARD_COOKIE_DOMAINS.getValue(serviceName);
				if(trustedDomainPatternStr != null){
					String[] domains = trustedDomainPatternStr.split(",");
					wildCardDomains = new HashMap<>(domains.length);
					for(String dom:domains){
						dom = dom.trim();
						if(IAMUtil.isValid(dom)){//No I18N
							if(dom.indexOf(".")!= 0){
								wildCardDomains.put("."+dom,dom);
							} else {
								wildCardDomains.put(dom,dom.substring(1));
							}
						}
					}
				}
				wildCardDomainsMap.put(serviceName, wildCardDomains);
			} else {
				wildCardDomains = wildCardDomainsMap.get(serviceName);
			}
			if(wildCardDomains != null){
				for(String wildCardDomain : wildCardDomains.keySet()){
					if(domain.endsWith(wildCardDomain) || domain.equals(wildCardDomains.get(wildCardDomain))){
						return wildCardDomains.get(wildCardDomain);
					}
				}
			}
		}
		return domain;
	}
	
	public Map<String,LauncherInfo> getAllLauncherInfo() throws IAMException {
		return _getAllLauncherInfo();
	}
	
	public Map<String,LauncherInfo> _getAllLauncherInfo() throws IAMException {
		try {
			// Selects the get.from.db launcher configuration across apps. Each result's parent app
			// name keys the map, and its true or false value decides whether the texts come from
			// configuration or I18N.
			Configuration[] configs = RestProtoUtil.getAllMessages(AppResource.getConfigurationURI("_@DOUBLE_SLASH@").getQueryString()
					.setCriteria(
							new Criteria(RESOURCE.CONFIGURATION.CONFIG_NAME, Criteria.Comparator.EQUALS,
									"zoho.home.launcher.get.from.db")
					).build()
					);
			if(configs == null) {
				return null;
			}
			Map<String,LauncherInfo> launcherCache = new HashMap<>();
			for(Configuration config : configs) {
				String appName = config.getParent().getAppName();
				launcherCache.put(appName, getLauncherAppInfo(appName, Boolean.parseBoolean(config.getConfigValue())));
			}
			return launcherCache;
		}
		catch(IAMException e){
			LOGGER.log(Level.WARNING, "Exception occured while fetching launcher app info", e);
			throw e;
		}
	}
	
	/**
	 * @param appName
	 * @param getFromDB take the launcher texts from the app configuration instead of I18N messages
	 */
	private LauncherInfo getLauncherAppInfo(String appName, boolean getFromDB) throws IAMException {
		// Stored texts are read first. With getFromDB false, each text prefers its I18N message
		// when that message resolves and falls back to the stored value. The learn link always
		// comes from configuration.
		String displayName = AppConfiguration.getConfiguration(appName, "zoho.home.launcher.displayname", null);
		String description = AppConfiguration.getConfiguration(appName, "zoho.home.launcher.description", null);
		String learnLink = AppConfiguration.getConfiguration(appName, "zoho.home.launcher.learn.link", null);
		String linkDescription = AppConfiguration.getConfiguration(appName, "zoho.home.launcher.link.description", null);
		if(getFromDB) {
			return ProtoToZliteUtil.toLauncherInfo(displayName, description, linkDescription, learnLink);
		}
		String displayNameI18N = I18NUtil.getMessage("ZOHO.HOME.LAUNCHER.INFO."+appName.toUpperCase()+".DISPLAYNAME");
		String descriptionI18N = I18NUtil.getMessage("ZOHO.HOME.LAUNCHER.INFO."+appName.toUpperCase()+".DESCRIPTION");
		String linkDescriptionI18N = I18NUtil.getMessage("ZOHO.HOME.LAUNCHER.INFO."+appName.toUpperCase()+".LINK.DESCRIPTION");
		return ProtoToZliteUtil.toLauncherInfo(isValidI18N(displayNameI18N) ? displayNameI18N : displayName, isValidI18N(descriptionI18N) ? descriptionI18N : description, isValidI18N(linkDescriptionI18N) ? linkDescriptionI18N : linkDescription, learnLink);
	}
	
	public boolean updateLauncherInfo(String appName, LauncherInfo launcherInfo) throws IAMException {
		try {
			// An invalid app name or empty launcher data returns false and nothing is written.
			if(!IAMUtil.isValid(appName) || launcherInfo == null || launcherInfo.data == null || launcherInfo.data.isEmpty()) {
				return false;
			}
			boolean hasChanges = false;
			List<Configuration> configs = new ArrayList<>();
			if(IAMUtil.isValid(launcherInfo.getDisplayName())) {
				// Existing valid values are updated with a PUT each. Missing ones are collected
				// into one POST below.
				if(IAMUtil.isValid(AppConfiguration.getConfiguration(appName, "zoho.home.launcher.displayname", null))) {
					RestProtoUtil.PUT(AppResource.getConfigurationURI(appName, "zoho.home.launcher.displayname"), Configuration.newBuilder().setConfigValue(launcherInfo.getDisplayName()).build());
				}
				else{
					configs.add(Configuration.newBuilder().setConfigName("zoho.home.launcher.displayname").setConfigValue(launcherInfo.getDisplayName()).build());
				}
				hasChanges = true;
			}
			if(IAMUtil.isValid(launcherInfo.getDescription())) {
				if(IAMUtil.isValid(AppConfiguration.getConfiguration(appName, "zoho.home.launcher.description", null))) {
					RestProtoUtil.PUT(AppResource.getConfigurationURI(appName, "zoho.home.launcher.description"), Configuration.newBuilder().setConfigValue(launcherInfo.getDescription()).build());
				}
				else{
					configs.add(Configuration.newBuilder().setConfigName("zoho.home.launcher.description").setConfigValue(launcherInfo.getDescription()).build());
				}
				hasChanges = true;
			}
			if(IAMUtil.isValid(launcherInfo.getLearnMoreLink())) {
				if(IAMUtil.isValid(AppConfiguration.getConfiguration(appName, "zoho.home.launcher.learn.link", null))) {
					RestProtoUtil.PUT(AppResource.getConfigurationURI(appName, "zoho.home.launcher.learn.link"), Configuration.newBuilder().setConfigValue(launcherInfo.getLearnMoreLink()).build());
				}
				else{
					configs.add(Configuration.newBuilder().setConfigName("zoho.home.launcher.learn.link").setConfigValue(launcherInfo.getLearnMoreLink()).build());
				}
				hasChanges = true;
			}
			if(IAMUtil.isValid(launcherInfo.getLinkDescription())) {
				if(IAMUtil.isValid(AppConfiguration.getConfiguration(appName, "zoho.home.launcher.link.description", null))) {
					RestProtoUtil.PUT(AppResource.getConfigurationURI(appName, "zoho.home.launcher.link.description"), Configuration.newBuilder().setConfigValue(launcherInfo.getLinkDescription()).build());
				}
				else{
					configs.add(Configuration.newBuilder().setConfigName("zoho.home.launcher.link.description").setConfigValue(launcherInfo.getLinkDescription()).build());
				}
				hasChanges = true;
			}
			if(!hasChanges) {
				return false;
			}
			if(!configs.isEmpty()) {
				RestProtoUtil.POST(AppResource.getConfigurationURI(appName), configs.toArray(new Configuration[configs.size()]));
			}
			// Sets get.from.db to true so that later reads use these stored texts. Then the local
			// configuration and launcher caches are cleared, and, if Redis is initialised, two
			// clear-cache messages are sent to other servers.
			RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(appName, "zoho.home.launcher.get.from.db"), Configuration.newBuilder().setConfigValue("true").build());
			AppConfiguration.getInstance(appName).clearConfiguration();
			ServiceAPIAgentCacheImpl.clearLauncherInfoCache(null);
			if (RedisMessageInterface.isInited()) {
				RedisMessageInterface.getInstance().constructAndSend("AaaServer", AppConfiguration.class.getName(), "clearLauncherCache", appName);//No I18N
				RedisMessageInterface.getInstance().constructAndSend("ZohoHome", ServiceAPIAgentCacheImpl.class.getName(), "clearLauncherInfoCache", "");//No i18N
			}
			return true;
		}
		catch(IAMException e){
			LOGGER.log(Level.WARNING, "Exception occured while updating launcher app info", e);
			throw e;
		}
	}
	
	public boolean isValidI18N(String value) {
		// A message counts as unresolved when its text contains "???".
		return !value.contains("???");
	}
	
	public LauncherInfo getLauncherInfo(String appName) throws IAMException {
		try {
			String isAppAvailable = AppConfiguration.getConfiguration(appName, "zoho.home.launcher.get.from.db", null);
			// Returns null when the app has no get.from.db flag, which means it has no launcher
			// info.
			return IAMUtil.isValid(appName) && isAppAvailable != null ? getLauncherAppInfo(appName, Boolean.parseBoolean(isAppAvailable)) : null;
		}
		catch(IAMException e){
			LOGGER.log(Level.WARNING, "Exception occured while fetching launcher app info", e);
			throw e;
		}
	}
	
	public String getAppConfiguration(String appName, String configName) throws IAMException {
		String configurationValue = AppConfiguration.getConfiguration(appName,configName, null);
		return configurationValue;
	}

	/**
	 * App id mapped to lower-cased grid name and grid info. Each app's map also holds a "default"
	 * entry built from the service's web URL.
	 */
	private static Map<Integer, Map<String, GridName.AppGridInfo>> gridInfoMap = new HashMap<>();

	private static synchronized void initGridInfo() throws IAMException {
		AppGridInfo infos[] = (AppGridInfo[]) RestProtoUtil.getAllMessages(AppResource.getAppGridInfoURI("_@DOUBLE_SLASH@"));//NO I18N
		Map<Integer, Map<String, AppGridInfo>> tempInfoMap = new HashMap<>();
		if (infos != null && infos.length > 0) {
			for (AppGridInfo info : infos) {
				int appId = IAMUtil.getInt(info.getAppId());
				// Whether the app is a known service is checked only the first time its id
				// appears. Unknown ids are logged and skipped.
				if (!tempInfoMap.containsKey(appId)) {
					Service app = Util.SERVICEAPI.getService(appId);
					if (app == null) {
						LOGGER.log(Level.WARNING, "AppId {0} not found", appId);// NO I18N
						continue;
					}
					Map<String, AppGridInfo> tempGrid = new HashMap<>();
					tempGrid.put("default", AppGridInfo.newBuilder().setAppId(String.valueOf(appId)).setApiDomain(app.getWebUrl())
							.setExternalDomain(app.getWebUrl()).setInternalDomain(app.getWebUrl()).build());//No I18N
					tempInfoMap.put(appId, tempGrid);
				}
				tempInfoMap.get(appId).put(info.getParent().getGridName().toLowerCase(), info);
			}
		}
		gridInfoMap = tempInfoMap;
	}

	public Collection<GridName.AppGridInfo> _getAppGridInfos(int appId) throws IAMException {
		Service app = getService(appId);
		if (app == null) {
			// An uncached app id is rejected with S101.
			throw new IAMException(IAMErrorCode.S101);
		}
		Map<String, GridName.AppGridInfo> infoMap = gridInfoMap.get(appId);
		// An app without stored grid info gets a synthesised default entry, which is added to the
		// shared map for later calls.
		if (infoMap == null) {
			infoMap = new HashMap<>();
			infoMap.put("default", GridName.AppGridInfo.newBuilder().setAppId(String.valueOf(appId)).setApiDomain(app.getWebUrl())
					.setExternalDomain(app.getWebUrl()).setInternalDomain(app.getWebUrl()).build());//No I18N
			gridInfoMap.put(appId, infoMap);
		}
		return infoMap.values();
	}

	public GridName.AppGridInfo getGridInfo(int appId, String gridName) throws IAMException {
		Map<String, GridName.AppGridInfo> infoMap = gridInfoMap.get(appId);
		if (infoMap == null || infoMap.isEmpty()) {
			// Fills in the default entry first, so the re-read below finds a map for any cached
			// app.
			_getAppGridInfos(appId);
		}
		infoMap = gridInfoMap.get(appId);
		// Grid names are matched in lower case, so "EU" finds "eu". An unknown grid falls back to
		// the "default" entry.
		GridName.AppGridInfo info = infoMap.get(gridName.toLowerCase());
		if (info == null) {
			info = infoMap.get("default");
		}
		return info;
	}

	public String getGridName(String zid) throws IAMException {
		LookupZID lookup = (LookupZID) RestProtoUtil.GET(AppResource.getLookupZIDURI("_@DOUBLE_SLASH@", zid));// NO I18N
		String gridName = null;
		if (lookup != null) {
			gridName = lookup.getParent().getGridName();
		}
		// When the lookup cache is enabled, the result is stored in memcache even when no grid was
		// found and it is null.
		if (IAMProxy.isLookupCacheEnabled()) {
			MemCacheInternalUtil.putString(MemCacheConstants.LOOKUP, new MemCacheKey(zid), gridName);
		}
		return gridName;
	}
}
