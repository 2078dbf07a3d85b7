/*
 * Implements the service internal API on top of REST resource calls: it creates, updates and
 * deletes app records and the configuration entries stored under each app, and answers service
 * lookups from a static in-memory map. That map starts empty and is only filled when
 * reinitServiceCache runs initServices, which fetches every app and swaps in a freshly built map,
 * so name, id, alias-free and key lookups return nothing before that call. Role lookups go through
 * the shared role cache in Util or through per-service REST reads. The remaining methods assemble
 * agent-cache, firewall, switch-service and unique-id settings from global and per-service
 * configuration, and track calls to methods without an allowed-method entry in a cached state
 * string that can end in a persisted block.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.SwitchService;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.PartnerAccountUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.RequestFirewall;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResource.AppURI;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.AppResourceProto.App.AppKeyStore;
import com.zoho.accounts.AppResourceProto.App.AppSystemRole;
import com.zoho.accounts.AppResourceProto.App.Configuration;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.Services;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.redis.ClusterTransferer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceAPIRestProtoImpl implements ServiceInternalAPI{

    private static final Logger LOGGER = Logger.getLogger(ServiceAPIRestProtoImpl.class.getName());

   //--------SERVICE  RELATED METHODS-------------------------------------------------------------

    private static Map<String,Service> serviceCache = new HashMap();
    
    @Override
    public boolean addRole(String serviceName, String rName, String rDesc, boolean def) throws IAMException {
        // Posts a system role with the given name and description under the app's system-role
        // resource.
        AppResource.AppSystemRoleURI aruri = AppResource.getAppSystemRoleURI(serviceName);
        RestProtoUtil.POST(aruri,AppSystemRole.newBuilder().setSystemRoleName(rName).setDescription(rDesc).build());
        // The role cache is cleared after the POST so that getRole, getRoleId and getAllRoles,
        // which all read Util.getRoleCache, do not keep serving the role set from before the new
        // role was posted.
        ProtoUtil.clearRolesCache();
        return true;
    }

	@Override
    public boolean updateKeyStore(String serviceName, String label, String key) throws IAMException {
        // The key store entry carries the label and the public key, and is sent with POSTonPUT to
        // the URI addressed by both service name and label.
        AppKeyStore appKeyStore = AppKeyStore.newBuilder().setLabel(label).setPublicKey(key).build();
        RestProtoUtil.POSTonPUT(AppResource.getAppKeyStoreURI(serviceName, label), appKeyStore);
		    return true;
	}
	
	@Override
    public boolean addService(String serviceName, String displayName, String serDesc, String url, String homePage, boolean allowRegistration, boolean autoRegistration, boolean isPublic,boolean isLoginNameNeeded,int serviceType, String roUrl, int orgModel, int orgType, int serviceOrgType, int appaccType, String app_code,String internalServer,int serviceValue) throws IAMException
	{
        // The listing order comes from getNextServiceOrder, which counts cached services of the
        // same type, so the new app is placed after them; for example, with three cached services
        // of type 2 a new type-2 app gets order 4. This count depends on serviceCache having been
        // loaded, and an empty cache gives order 1.
        App.Builder appBuilder = App.newBuilder().setDescription(serDesc).setDisplayName(displayName).setAppName(serviceName)
                                    .setDefaultSubDomain(url).setAllowRegistration(allowRegistration).setAutoRegistration(autoRegistration)
                                    .setListingEnabled(ProtoConverterUtil.booleanToInt(isPublic)).setServiceType(serviceType)
                                    .setListingOrder(getNextServiceOrder(serviceType))
                                    .setIsLoginnameRequired(isLoginNameNeeded)
                                    .setHomePage(homePage);
        
        // The read-only subdomain and app code are only set when Util.isValid accepts them, so
        // absent values leave those fields unset in the posted message.
        if (Util.isValid(roUrl)) {
            appBuilder.setDefaultRoSubDomain(roUrl);
        }
        if(Util.isValid(app_code))
        {
        	appBuilder.setAppCode(app_code);
        }
        // The numeric serviceValue is mapped to a Services constant; its name is stored only when
        // a constant matches, otherwise the service field stays unset.
        Services service = Services.getService(serviceValue);
        if(service!=null)
        {
        	appBuilder.setService(service.name());
        }
        
        // The app record is posted before any configuration entries, because each configuration
        // URI below is addressed under serviceName.
        RestProtoUtil.POST(AppResource.getAppURI(), appBuilder.build());
        boolean isSorg = false;
        boolean isAppAccount = false;
        // Only the MULTIPLE org model counts as multi-account; every other orgModel value gives
        // single. The switch decides which configuration groups get written: SERVICEORG writes the
        // soid entries, APPACCOUNT the appaccount entries, APPACCOUNT_SERVICEORG both, and any
        // other type neither.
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
        }

        if (isSorg) {
            // soid.service records the org model as the text multiple or single.
            String confValue = isMultiAccount ? "multiple" : "single";
            RestProtoUtil.POST(
                AppResource.getConfigurationURI(serviceName, "soid.service"),
                Configuration.newBuilder()
                                .setConfigName("soid.service")
                                .setConfigValue(confValue).build()
            );
            // A serviceOrgType of -1 means no group; a value that OrgType.valueOf cannot map
            // returns null, and then soid.groupname is not written either.
            if (serviceOrgType != -1) {
                OrgType sorgType = OrgType.valueOf(serviceOrgType, true, false);
                if(sorgType != null) {
                    RestProtoUtil.POST(
                        AppResource.getConfigurationURI(serviceName, "soid.groupname"),
                        Configuration.newBuilder()
                                        .setConfigName("soid.groupname")
                                        .setConfigValue(sorgType.name()).build()
                    );
                }
            }
        }
        
        if (isAppAccount) {
            RestProtoUtil.POST(
                AppResource.getConfigurationURI(serviceName, "appaccount.enabled"),
                Configuration.newBuilder()
                                .setConfigName("appaccount.enabled")
                                .setConfigValue("true").build()
            );
            // appaccount.type is only written for the multi-account model; a single-account app
            // gets no appaccount.type entry at all.
            if (isMultiAccount) {
                RestProtoUtil.POST(
                    AppResource.getConfigurationURI(serviceName, "appaccount.type"),
                    Configuration.newBuilder()
                                    .setConfigName("appaccount.type")
                                    .setConfigValue("multiple").build()
                );
            }
            // Same rule as the service-org group, but OrgType.valueOf is called with the second
            // flag true, so the same number may map differently than in the soid case.
            if (appaccType != -1) {
                OrgType sorgType = OrgType.valueOf(appaccType, true, true);
                if(sorgType != null) {
                    RestProtoUtil.POST(
                        AppResource.getConfigurationURI(serviceName, "appaccount.groupname"),
                        Configuration.newBuilder()
                                        .setConfigName("appaccount.groupname")
                                        .setConfigValue(sorgType.name()).build()
                    );
                }
            }
        }
        
        // use.iam.login is set to true for every app created here, whatever the other arguments.
        RestProtoUtil.POST(
            AppResource.getConfigurationURI(serviceName, "use.iam.login"),
            Configuration.newBuilder()
                            .setConfigName("use.iam.login")
                            .setConfigValue("true").build()
        );
                                        
        if(Util.isValid(internalServer))
        {
            // String.replace changes every occurrence of accounts, so a value such as
            // internal-accounts becomes internal-accounts-ro; the derived value is stored as the
            // read-only variant of the same entry.
            String intRo = internalServer.replace("accounts", "accounts-ro");

        	RestProtoUtil.POST(
                AppResource.getConfigurationURI(serviceName, "iam.internal.server"),
                Configuration.newBuilder()
                                .setConfigName("iam.internal.server")
                                .setConfigValue(internalServer).setConfigRoValue(intRo).build()
            );
        }
        // After the local cache is cleared, a clearappconfig message is sent from AaaServer to
        // DLServer, but only when the messaging interface is initialised and a message template
        // was obtained; otherwise no other server is notified.
        Util.clearCache();
        RedisMessageProto.IAMNotification.Builder builder = Util.getRedisMessageTemplate("Clear Cache");
        if (RedisMessageInterface.isInited() && builder != null) {
            builder.setDestination("DLServer");
            builder.setSource("AaaServer");
            builder.setMessage("clearappconfig");
            RedisMessageInterface.sendMessageHelper("DLServer", builder.build());
        }
        return true;
    }

    /**
     * Counts cached services whose type equals serviceType and adds one, so the result is always
     * at least 1; for example two matching services give 3.
     */
    private int getNextServiceOrder(int serviceType) throws IAMException {

        int count = 1;
        Collection<Service> values = getAllServices();
        for (Service service : values) {
            if(service.getServiceType() == serviceType) {
                ++count;
            }
        }

        return count;
    }
   
   @Override
   public boolean deleteService(String serviceName) throws IAMException {
        // A name not found in serviceCache counts as success without any request, which also holds
        // when the cache has not been loaded yet. Otherwise the result of the DELETE is returned.
        Service ser = getService(serviceName);
        if(ser == null) {
            return true;
        }
        return RestProtoUtil.DELETE(AppResource.getAppURI(serviceName));
    }
    
    @Override
    public Collection<Service> getAllServices() {
        try {
            // values() returns a live view of the map the field refers to at this moment; after
            // initServices assigns a new map, a view obtained earlier keeps showing the old map.
            return serviceCache.values();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
    private static synchronized void initServices() throws IAMException {
            Map<String,Service> cacheMap = null;
            AppResourceProto.App[] apps = RestProtoUtil.getAllMessages(AppResource.getAppURI());
            if(apps == null) {
                return;
            }
            cacheMap = new HashMap(apps.length);
            for (App app : apps)
            {
                Service s = ProtoToZliteUtil.toService(app);
                s = ProtoUtil.loadISCPublicKey(s, app.getAppName());
                if (s.getServiceId() != -1) {
                    cacheMap.put(s.getServiceName().toLowerCase(), s);
                }
            }
            serviceCache = cacheMap;
    }
	//ROLE RELATED METHODS-------------------------------------------------------------------------

    public Collection<Role> getRoles(int serviceId) {

        // The service id is turned into a name first; the method returns null when the name is
        // invalid, when the app has no system roles, or when the GETS fails (the exception is
        // logged), so callers never receive an empty collection from it.
        String serviceName = ProtoUtil.getServiceName(serviceId);
        if (Util.isValid(serviceName)) {
            try{
            AppResourceProto.App.AppSystemRole[] asrs = RestProtoUtil.GETS(AppResource.getAppSystemRoleURI(serviceName));

            if (asrs != null && asrs.length > 0) {
                Collection<Role> roles = new ArrayList<>(asrs.length);
                for (AppSystemRole asr : asrs) {
                    // Each role is converted using the app name taken from the role's parent, not
                    // the name resolved above.
                    Role role = ProtoToZliteUtil.toRole(asr.getParent().getAppName(), asr);
                    roles.add(role);
                }
                return roles;
            }
        } catch(IAMException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    @Override
    public Role getRole(int roleId) {
        try {
            // The role cache is keyed by the decimal text of the role id, so role 42 is looked up
            // under the key 42. Any exception is logged and turned into a null return.
            LOGGER.log(Level.FINE,"Util.roleCache {0}",Util.getRoleCache());
            return Util.getRoleCache().get(String.valueOf(roleId));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,null,e);
        }
         return null;
    }

    @Override
    public int getRoleId(String roleName) {
        // Scans every cached role across all services and returns the id of the first whose name
        // matches exactly, with case counting; the order in which the cache values are iterated
        // decides which one wins when names repeat. Returns -1 when nothing matches.
        Collection<Role> roleVOs = Util.getRoleCache().values();
        for (Role r : roleVOs) {
            if (r.getRoleName().equals(roleName)) {
                return r.getRoleId();
            }
        }
        return -1;
    }

    @Override
    public String getRoleIds(String[] roles, int serviceId) {
        // Only a null array yields null; a service without roles, or no matching names, yields an
        // empty string.
        if(roles == null) {
            return null;
        }
        StringBuilder roleIds = new StringBuilder();
        Collection<Role> roleCollection = getRoles(serviceId);
        List roleList = Arrays.asList(roles);
        if(roleCollection != null) {
            // Ids are appended in the order getRoles returns the roles, not the order of the input
            // names; for example roles Admin (5) and User (7) requested as User, Admin still give
            // 5,7 after the trailing comma is removed.
            for (Role role : roleCollection) {
                if(roleList.contains(role.getRoleName())) {
                    roleIds.append(role.getRoleId()).append(',');
                }
            }
        }
        int len = roleIds.length();
        if(len > 0) {
            roleIds.deleteCharAt(len-1);
        }
        return roleIds.toString();
    }

    @Override
    public String getRoleNames(String roleIds) {
        // Ids are split on commas and trimmed, and any id that parses to -1 or has no cached role
        // is skipped without error. Names are joined with semicolons, not commas; for example 5,
        // 7, 9 with only 5 and 7 cached gives Admin;User. Null or empty input returns an empty
        // string.
        if((roleIds != null) && !roleIds.isEmpty()) {
            String[] rs = roleIds.split(",");
            StringBuilder rolesSB = new StringBuilder();
            for (String rid : rs) {
                int roleId = IAMUtil.getInt(rid.trim());
                Role role = (roleId != -1) ? getRole(roleId) : null;
                if(role != null) {
                    rolesSB.append(role.getRoleName()).append(";");
                }
            }
            int len = rolesSB.length();
            if(len > 0) {
                rolesSB.deleteCharAt(len-1);
            }
            return rolesSB.toString();
        }
        return "";        
    }
    
    @Override
    public boolean updateService(int serviceId, String serviceName, String displayName, String serDesc, String url, String homePage, boolean allowRegistration, boolean autoRegistration,boolean isPublic,boolean isLoginNameNeeded,int serviceType, String roUrl, int orgModel, int orgType, int serviceOrgType, int appAccOrgType, String app_code,String internalServer,int serviceValue) throws IAMException {
        // The existing app is read through a criteria query on APP_ID; if none is found the method
        // returns false and writes nothing.
        AppURI auri = AppResource.getAppURI();
        auri.setQueryString(auri.getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.APP.APP_ID, serviceId)));
        App app = RestProtoUtil.GET(auri);
        if(app == null) {
            return false;
        }

        // mergeFrom copies the stored app first, so fields not set below keep their current
        // values. The listing order is recomputed from the cached count of services of this type,
        // which includes this service when its type is unchanged; with three such services,
        // including this one, the app gets order 4.
        App.Builder appBuilder = App.newBuilder().mergeFrom(app).setDescription(serDesc)
                                    .setDisplayName(displayName).setAppName(serviceName).setDefaultSubDomain(url)
                                    .setAllowRegistration(allowRegistration).setAutoRegistration(autoRegistration)
                                    .setListingEnabled(ProtoConverterUtil.booleanToInt(isPublic)).setServiceType(serviceType)
                                    .setListingOrder(getNextServiceOrder(serviceType))
                                    .setIsLoginnameRequired(isLoginNameNeeded)
                                    .setHomePage(homePage);

        // Unlike addService, the read-only subdomain is set whenever roUrl is non-null, even when
        // empty.
        if(roUrl != null) {
            appBuilder.setDefaultRoSubDomain(roUrl);
        }
        
        if(Util.isValid(app_code))
        {
            appBuilder.setAppCode(app_code);
        }
        Services service = Services.getService(serviceValue);
        if(service!=null)
        {
            appBuilder.setService(service.name());
        }

        // The merged app is written back with PUT to the same criteria-qualified URI used for the
        // read.
        RestProtoUtil.PUT(auri, appBuilder.build());

        boolean isSorg = false;
        boolean isAppAccount = false;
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
        }

        // Each configuration group is reconciled with what is stored: an entry is written only
        // when it is absent or holds a different value, and entries that no longer apply are
        // deleted.
        Configuration soidConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "soid.service"));
        if (isSorg) {
            String confValue = isMultiAccount ? "multiple" : "single";
            if (soidConf == null || !confValue.equals(soidConf.getConfigValue())) {
                RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "soid.service"),
                    Configuration.newBuilder()
                                .setConfigName("soid.service")
                                .setConfigValue(confValue).build()
                );
            }
            Configuration soidTypeConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "soid.groupname"));
            // A serviceOrgType of -1 deletes an existing soid.groupname; a value OrgType.valueOf
            // cannot map leaves the stored group unchanged.
            if (serviceOrgType != -1) {
                OrgType sorgType = OrgType.valueOf(serviceOrgType, true, false);
                if(sorgType != null && (soidTypeConf == null || (soidTypeConf != null && !sorgType.name().equals(soidTypeConf.getConfigValue())))) {
                    RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "soid.groupname"),
                        Configuration.newBuilder()
                                        .setConfigName("soid.groupname")
                                        .setConfigValue(sorgType.name()).build()
                    );
                }
            } else if (soidTypeConf != null) {
                RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "soid.groupname"));
            }
        } else if (soidConf != null) {
            RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "soid.service"));
            RestProtoUtil.DELETE(AppResource.getConfigurationURI(serviceName, "soid.groupname"));
        }
        
        Configuration appConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "appaccount.enabled"));
        if (isAppAccount) {
            if (appConf == null || !"true".equals(appConf.getConfigValue())) {
                RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "appaccount.enabled"),
                    Configuration.newBuilder()
                                    .setConfigName("appaccount.enabled")
                                    .setConfigValue("true").build()
                );
            }
            // appMultiConf stays null when appConf was null, so enabling app accounts for the
            // first time with the multiple model always writes appaccount.type.
            Configuration appMultiConf=null;
            if(appConf!=null)
            {
                appMultiConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "appaccount.enabled"));
            }
            // With the single-account model no appaccount.type write or delete happens here, so an
            // existing multiple value stays in place.
            if (isMultiAccount && (appMultiConf == null || !"multiple".equalsIgnoreCase(appMultiConf.getConfigValue()))) {
                RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "appaccount.type"),
                    Configuration.newBuilder()
                                    .setConfigName("appaccount.type")
                                    .setConfigValue("multiple").build()
                );
            }
            Configuration soidTypeConf = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "appaccount.groupname"));
            // Same -1 and null rules as for soid.groupname, using the app-account mapping of
            // OrgType.valueOf.
            if (appAccOrgType != -1) {
                OrgType sorgType = OrgType.valueOf(appAccOrgType, true, true);
                if(sorgType != null && (soidTypeConf == null || (soidTypeConf != null && !sorgType.name().equals(soidTypeConf.getConfigValue())))) {
                    RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, "appaccount.groupname"),
                        Configuration.newBuilder()
                                        .setConfigName("appaccount.groupname")
                                        .setConfigValue(sorgType.name()).build()
                    );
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
          
        // The internal server entry is written only when the argument is valid and differs exactly
        // from the stored value; an empty or invalid argument never removes an existing entry. The
        // read-only value is derived by the same replace as in addService.
        if(Util.isValid(internalServer) && (conf == null || (conf!=null && !conf.getConfigValue().equals(internalServer))))
        {
            String intRo = internalServer.replace("accounts", "accounts-ro");
        	RestProtoUtil.POSTonPUT(
                AppResource.getConfigurationURI(serviceName, "iam.internal.server"),
                Configuration.newBuilder()
                                .setConfigName("iam.internal.server")
                                .setConfigValue(internalServer)
                                .setConfigRoValue(intRo).build()
            );
        }
        // Unlike addService, no clearappconfig message is sent after an update.
        Util.clearCache();
         return true;
    }

     @Override
    public Service getService(String serviceName) {
        // Lookup by name ignores case because both the stored keys and the argument are
        // lowercased; a null name returns null.
        if (serviceName == null) {
            return null;
        }
        return serviceCache.get(serviceName.toLowerCase());
    }

    @Override
    public Service getService(int serviceId) {
        // Lookup by id is a linear scan of the cached services and returns null when the id is
        // missing or the cache is not loaded.
        for (Service service : serviceCache.values()) {
            if (service.getServiceId() == serviceId) {
                return service;
            }
        }
        return null;
    }
    
    @Override
    public boolean changeDisplayName(String serviceName, String displayName) throws IAMException {
        try {
            // The PUT body carries only the display name. Any failure is logged and rethrown as
            // IAMException with code Z101; changeDescription does the same, while changeURL and
            // changeHomePage let exceptions through without this wrapping.
            RestProtoUtil.PUT(AppResource.getAppURI(serviceName),App.newBuilder().setDisplayName(displayName).build());
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,null,e);
            throw new IAMException(IAMErrorCode.Z101,e);
        } 
    }

    @Override
    public boolean changeDescription(String serviceName, String serDesc) throws IAMException {
        try {
            RestProtoUtil.PUT(AppResource.getAppURI(serviceName),App.newBuilder().setDescription(serDesc).build());
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,null,e);
            throw new IAMException(IAMErrorCode.Z101,e);
        } 
    }

    @Override
    public boolean changeURL(String serviceName, String url) throws IAMException {
         RestProtoUtil.PUT(AppResource.getAppURI(serviceName),App.newBuilder().setDefaultSubDomain(url).build());
         return true;
    }

    @Override
    public boolean changeHomePage(String serviceName, String homePage) throws IAMException {
         RestProtoUtil.PUT(AppResource.getAppURI(serviceName),App.newBuilder().setHomePage(homePage).build());
         return true;
    }

    @Override
    public boolean allowRegistration(String serviceName, boolean allowRegistration) throws IAMException {
        AppURI auri =  AppResource.getAppURI(serviceName);
        App app = App.newBuilder().setAllowRegistration(allowRegistration).build();
        RestProtoUtil.PUT(auri, app);
        return true;
    }

    @Override
    public boolean enableAutoRegistration(String serviceName, boolean autoRegistration) throws IAMException {
        AppURI auri =  AppResource.getAppURI(serviceName);
        App app = App.newBuilder().setAutoRegistration(autoRegistration).build();
        RestProtoUtil.PUT(auri, app);
        return true;  
    }

     @Override
    public boolean setPublic(String serviceName, boolean isPublic) throws IAMException {
        AppURI auri =  AppResource.getAppURI(serviceName);
        // The listing flag is stored as an int, converted from the boolean by
        // ProtoConverterUtil.booleanToInt, as addService does.
        App app = App.newBuilder().setListingEnabled(ProtoConverterUtil.booleanToInt(isPublic)).build();
        RestProtoUtil.PUT(auri, app);
        return true;  
    }

   @Override
    public ArrayList<Service> getAllServicesByOrder() {
        // Returns a new list in the HashMap's iteration order; no sorting by listing order is
        // applied here.
        return new ArrayList<>(serviceCache.values());
    }

 /*----------------------------------Config related methods------------------------------------*/

    public VO getSystemConfiguration(String serviceName) throws IAMException {

        // Every ServiceSpecificConfigurations constant is evaluated for the service, and only
        // non-null values are kept, keyed by the constant's config name.
        Map<String,Object> systemConfs = new HashMap<>();
        AccountsInternalConst.ServiceSpecificConfigurations[] ssconfs = AccountsInternalConst.ServiceSpecificConfigurations.values();
        for (AccountsInternalConst.ServiceSpecificConfigurations ssconf : ssconfs) {
            Object value = ssconf.getValue(serviceName);
            if(value != null) {
                systemConfs.put(ssconf.getConfigName(), value);
            }
        }

        return new VO(systemConfs);
    }

    public VO getFriewallSystemConfiguration(String serviceName) throws IAMException {
    
        HashMap serviceConfigurations = new HashMap();
        try {
            
            // All firewall pattern names are fetched in one query with an IN criterion. When
            // anything comes back, only the returned entries are used and missing names are not
            // filled from global settings; only a null result makes every name fall back to the
            // global configuration. On any exception the map collected so far, possibly empty, is
            // returned.
            Criteria criteria = new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_NAME, Criteria.Comparator.IN, RequestFirewall.REQUEST_FIREWALL_PATTERN_NAMES_LIST.toArray());
            AppResourceProto.App.Configuration[] serviceSystemConfigs = AppResource.getConfigurationURI(serviceName).getQueryString().setCriteria(criteria).build().GETS();
            
            if (serviceSystemConfigs != null) {
                for (AppResourceProto.App.Configuration config : serviceSystemConfigs) {
                    serviceConfigurations.put(config.getConfigName(), config.getConfigValue());
                }
            } else {
                // fall back to the default configuration if the service doesnt have any configuration
                for (String key : RequestFirewall.REQUEST_FIREWALL_PATTERN_NAMES_LIST) {
                    serviceConfigurations.put(key, AccountsConfiguration.getConfiguration(key, null));
                }
                
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, " Exception occurred while getting Service level configuration ", e.getMessage());
        }
        return new VO(serviceConfigurations);
    }

    public boolean isTrustedIP(String ipAddress) throws IAMException {
        return Util.isAdminIP(ipAddress);
    }

    @Override
    public boolean updateServiceOrder(int serviceId, int serviceOrder) throws IAMException {
        // The id is resolved to a name through serviceCache; an uncached id returns false without
        // a request.
        Service service = getService(serviceId);
        String serviceName = (service != null) ? service.getServiceName() : null;
        if (serviceName == null) {
            return false;
        }
        AppURI auri =  AppResource.getAppURI(serviceName);
        App app = App.newBuilder().setListingOrder(serviceOrder).build();
        RestProtoUtil.PUT(auri, app);
        return true;  
    }
    
    @Override
    public PartnerAccount getPartnerAccount(String domainNameOrPartnerID) {
        // The org cache is read first; a miss or a cached null marker triggers a load from
        // PartnerAccountUtil, and the result, which may itself be null, is stored back only when
        // BeanProxy reports caching enabled.
        VO vo = MemCacheUtil.getVO(MemCacheConstants.ORG, MemCacheConstants.getPartnerAccountKey(domainNameOrPartnerID));
        PartnerAccount pacc = null;
        if(vo == null || MemCacheUtil.isNullValue(vo))
        {
            pacc = PartnerAccountUtil.getPartnerAccount(domainNameOrPartnerID);
            if(BeanProxy.isCacheEnabled())
            {
                MemCacheInternalUtil.put(MemCacheConstants.ORG,MemCacheConstants.getPartnerAccountKey(domainNameOrPartnerID), pacc);
            }           
            
        }  else {
            pacc = (PartnerAccount)vo;
        }
        return pacc;
    }

    //Cluster
    @Override
    public boolean isAgentCacheEnabled(String serviceName) throws IAMException {
        return false;
    }

    @Override
    public AppResourceProto.CacheCluster getCacheCluster(String clusterName,String serviceName) throws IAMException {
        // All three getCacheCluster variants pass their arguments straight to Util.cacheAPI.
        return Util.cacheAPI.getCacheCluster(clusterName,serviceName);
    }
     public AppResourceProto.CacheCluster getCacheCluster(String clusterName,String clusterServiceName,String accessingServiceName) throws IAMException {
        return Util.cacheAPI.getCacheCluster(clusterName,clusterServiceName,accessingServiceName);
    }

    public AppResourceProto.CacheCluster getCacheCluster(String clusterName,String clusterServiceName,String accessingServiceName,String dataCenter) throws IAMException {
        return Util.cacheAPI.getCacheCluster(clusterName,clusterServiceName,accessingServiceName,dataCenter);
    }

   
    @Override
    public Collection<Service> _getAllServices     () {
        return getAllServices();
    }

    public String getAgentCacheExcludeMethods(String serviceName,String labelName) throws IAMException {
        //AgentCacheExcludeMethods configurations
        //Get default userConfigurations
        String excludeMethods = AccountsConfiguration.getConfigurationValue("agentcache.exclude.methods");
        if(IAMUtil.isValid(labelName) && !"DUMMY".equalsIgnoreCase(labelName)) {
            //for this user based on categories get userConfigurations
            String cname = "agentcache.exclude.methods."+labelName;
            String excludeMethodsForLabel = AccountsConfiguration.getConfigurationValue(cname);

            excludeMethods = (excludeMethods == null) ? excludeMethodsForLabel : excludeMethods+"|"+excludeMethodsForLabel;
            //Allow patterns at label level
            String allowConfName = "agentcache.allow.methods."+labelName;
            String allowMethods = AccountsConfiguration.getConfigurationValue(allowConfName);
            // allowMethods is a regular expression and String.matches must match the whole entry;
            // for example a|b|c with allow pattern b becomes a|c. If every entry is removed, the
            // empty result fails Util.isValid and the unfiltered list is kept.
            if(excludeMethods != null && allowMethods != null) {
                StringBuilder sb = new StringBuilder();
                String[] apis =excludeMethods.split("\\|"); 
                for (String api : apis) {
                    if(!api.matches(allowMethods)) {
                        sb.append(api).append("|");
                    }
                } 
                String value = sb.toString();
                if(value.endsWith("|")) {
                    value = value.substring(0, value.length()-1);
                }
                if(Util.isValid(value)) {
                    excludeMethods = value;
                }
            }
        }
        return excludeMethods;
    }

    @Override
    public boolean isAgentCacheEnabledForService(String serviceName) throws IAMException {
        return (Boolean) AccountsInternalConst.ServiceSpecificConfigurations.IS_AGENT_CACHE_ENABLED.getValue(serviceName);
    }

    @Override
    public String getIAM3AgentCacheExcludeResources(String serviceName,String labelName) throws IAMException {
        // The global list is comma-separated; when it is absent, each entry of the REST properties
        // array is appended with a trailing comma, so x and y give x,y, before any label handling.
        String excludedResources = AccountsConfiguration.getConfiguration("redis.exclude.resources.comma", null);
        if(excludedResources == null) {
            RESTProperties rp = RESTProperties.getInstance(RESTProperties.getDefaultRestContext());
            
                if(rp != null && rp.getExcludeResourcesArray() != null && !rp.getExcludeResourcesArray().isEmpty()) {
                    
                    for (String res : rp.getExcludeResourcesArray())
                    {
                        excludedResources = ((excludedResources == null) ? "" : excludedResources)+res+",";
                    }
                    
                }
        }
        if(IAMUtil.isValid(labelName) && !"DUMMY".equalsIgnoreCase(labelName)) {
            String labelspecificExcludes = AccountsConfiguration.getConfigurationValue("iam3.agentcache.exclude.resources."+labelName);
            if(labelspecificExcludes != null) {
                excludedResources = (excludedResources == null) ? labelspecificExcludes : (excludedResources+","+labelspecificExcludes);
            }
            String allowResources = AccountsConfiguration.getConfigurationValue("iam3.agentcache.allow.resources."+labelName);
            // Allowed resources are matched by exact list membership, not by pattern; for example
            // x,y,z with allow list y gives x,z. String.split drops trailing empty parts, so a
            // trailing comma adds no empty entry. If all entries are removed, the previous list is
            // kept.
            if(excludedResources != null && allowResources != null) {
                StringBuilder sb = new StringBuilder();
                List<String> allowedResources = Arrays.asList(allowResources.split(","));
                for (String resource : excludedResources.split(",")) {
                    if(!allowedResources.contains(resource)) {
                        sb.append(resource).append(",");
                    }
                } 
                String value = sb.toString();
                if(value.endsWith(",")) {
                    value = value.substring(0, value.length()-1);
                }
                if(Util.isValid(value)) {
                    excludedResources = value;
                }
            }
        }
        return excludedResources;
    }

    @Override
    public boolean isIAM3AgentCacheEnabled(String serviceName) throws IAMException {
        // All three checks must hold: the cluster transferer is enabled, AaaServer's
        // iam3.agentcache.enabled is exactly true, and the service's own setting is true ignoring
        // case, where the service default comes from iam3.agentcache.defaultstatus. A null service
        // name gives false.
        if(serviceName != null) {
            boolean isEnabled =  ClusterTransferer.isEnabled();
            boolean isAgentCacheEnabled =  "true".equals(AppConfiguration.getConfiguration("AaaServer", "iam3.agentcache.enabled", "false"));
            String defaultStatus = AccountsConfiguration.getConfiguration("iam3.agentcache.defaultstatus", "false");
            isEnabled = isEnabled && isAgentCacheEnabled && "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "iam3.agentcache.enabled",defaultStatus));
            return isEnabled;
        }
        return false;
    }

    public Collection<Role> getAllRoles() {
        return Util.getRoleCache().values();
    }
    
    @Override
    public String getIAM3AgentCacheExcludeResourceSpaces(String serviceName,String labelName) throws IAMException {
        // Resource-space exclusions are patterns joined with a pipe rather than commas, and unlike
        // the method and resource lists there is no allow-list filtering step.
        String excludedResources = AccountsConfiguration.getConfiguration("redis.exclude.resourcespace.pattern", "");
        if(excludedResources == null) {
            RESTProperties rp = RESTProperties.getInstance(RESTProperties.getDefaultRestContext());
                if(rp != null && rp.getExcludeListPattern() != null) {
                    excludedResources = rp.getExcludeListPattern();
                }
        }
        if(IAMUtil.isValid(labelName) && !"DUMMY".equalsIgnoreCase(labelName)) {
            String labelspecificExcludes = AccountsConfiguration.getConfigurationValue("iam3.agentcache.exclude.resourcespace."+labelName);
            if(labelspecificExcludes != null) {
                excludedResources = (excludedResources == null) ? labelspecificExcludes : (excludedResources+"|"+labelspecificExcludes);
            }
        }
        return excludedResources;
    }

    @Override
    public String getAccountsDeployment() {
        return DeploymentSpecificConfiguration.getDeployment();
    }

    /**
     * Rebuilds the service map and then the cache configurations; any exception is logged and
     * swallowed. Because initServices assigns the map only at the end, a failure during fetch
     * keeps the previous service map, while a failure in the cache reinit leaves the new service
     * map in place.
     */
    public static void reinitServiceCache() {
        try {
            initServices();
            CacheAPIRestProtoImpl.reInitCacheConfigs();
        }catch(Exception e){
            LOGGER.log(Level.WARNING,"Exception while initialising service cache",e);
        }
    }

	public static void updatePublicKey(String servicename, String publicKey)
	{
		try 
		{
            // The cached Service is changed in place, so every holder of that object sees the new
            // key; an unknown name is ignored, and a null name raises an exception that is caught
            // and logged.
            Service service= serviceCache.get(servicename.toLowerCase());
			if(service != null)
			{
				service.setPublicKey(publicKey);
			}
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, null,e);
		}
	}

    public boolean updateAccountsBuildLabelofService(String serviceName,String key,String value) throws IAMException{
        try{
            // The entry is written only when absent or different ignoring case, and the request
            // carries the ignore.rac attribute. The method returns false only when an IAMException
            // occurs, which is logged.
            AppResourceProto.App.Configuration agentBuildTag = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, key));
            if(agentBuildTag == null || !agentBuildTag.getConfigValue().equalsIgnoreCase(value)){
                Configuration confProto = Configuration.newBuilder().setConfigName(key).setConfigValue(value).build();
                RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI(serviceName, key)
                    .addAttribute("ignore.rac", "true"), confProto);
            }            
            return true;
        }catch(IAMException ex){
            LOGGER.log(Level.WARNING, "Exception while updating label info", ex);
        }
        return false;
    }
    
    public Collection<Role> getAllServiceRoles(String currentServiceName,int orgType) throws IAMException {
        String orgSerName = null;
        // The org service is found by type when orgType is given, otherwise from the app-account
        // org type of the current service; if neither resolves, only the development-mode roles
        // below can be returned.
        if(orgType != -1) {
            orgSerName = ProtoUtil.getServiceNameByType(orgType);
        } else {
            OrgType ot = OrgType.getAppAccountOrgType(currentServiceName);
            if(ot != null) {
                orgSerName = ot.getServiceName();
            }
        }
        Collection<Role> reRoles = new ArrayList();
       if(orgSerName != null) {
        AppResourceProto.App.Role[] roles = RestProtoUtil.GETS(AppResource.getRoleURI(orgSerName).addSubResource(AppResource.RESOURCE.APPROLEOPERATIONS.table()));
            if(roles != null) {
                for (AppResourceProto.App.Role r : roles) {
                    // Roles of the org service are converted with flag 1, and the current
                    // service's own roles below with flag 0.
                    Role ir = ProtoToZliteUtil.toRole(r,1);
                    if(ir != null) {
                        reRoles.add(ir);
                    }
                }
            }
        }
       // The current service's roles are added only in common development mode and only when it is
       // not the org service itself, compared ignoring case. An empty result is returned as null.
       if (currentServiceName != null && !currentServiceName.equalsIgnoreCase(orgSerName) && "true".equals(AccountsConfiguration.getConfiguration("is.common.development.mode", "false"))) {
        AppResourceProto.App.Role[] devRoles = RestProtoUtil.GETS(AppResource.getRoleURI(currentServiceName).addSubResource(AppResource.RESOURCE.APPROLEOPERATIONS.table()));
            if(devRoles != null) {
                for (AppResourceProto.App.Role r : devRoles) {
                    Role ir = ProtoToZliteUtil.toRole(r, 0);
                    if(ir != null) {
                        reRoles.add(ir);
                    }
                }
            }
        }
        return reRoles.isEmpty() ? null : reRoles;      
    }

    public String getServicePublicKey(String serviceName, String keyLabel) throws IAMException {
        if(IAMUtil.isValid(serviceName) && IAMUtil.isValid(keyLabel)) {
            // The key store is only queried for services present in serviceCache; an unknown
            // service, invalid arguments or a missing entry all return null.
            Service serv = serviceCache.get(serviceName.toLowerCase());
            if(serv != null) {
                AppKeyStore aks = RestProtoUtil.GET(AppResource.getAppKeyStoreURI(serviceName, keyLabel));
                if(aks != null) {
                    return aks.getPublicKey();
                }
            }
            return null;
        }
        return null;
    }

    public ArrayList<VO> _getGeoCodeDetailsData(String lang,IAMGeoDetails.GEOType type) {
        Object object = null;
        // Each GEOType selects one Util list; LANGUAGES ignores the language argument, and any
        // type without a case leaves the result null. The unchecked cast trusts each helper to
        // return an ArrayList of VO.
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
        }
        return (ArrayList<VO>) object;
    }

    @Override
    public Service getServiceByAliasName(String servicename) throws IAMException{
        if(IAMUtil.isValid(servicename)){
            // Alias lookup goes through Util.SERVICEAPI rather than this instance, compares
            // ignoring case, and returns the first match or null.
            Collection<Service> allServices = Util.SERVICEAPI.getAllServices();
            for(Service service : allServices){
                if(servicename.equalsIgnoreCase(service.getAliasName())){
                    return service;
                }
            }                
        }
        return null;      
    }
    
    @Override
    public List<App.AppAllowedMethods> _getAppAllowedMethods(String serviceName) throws IAMException {
        // The cached Service supplies the name used in the URI, so the stored casing is used
        // whatever case the caller passed; an uncached service or no entries returns null.
        Service service = IAMUtil.isValid(serviceName) ? serviceCache.get(serviceName.toLowerCase()) : null;
        if(service != null) {
            App.AppAllowedMethods[] appAllowedMethods = RestProtoUtil.getAllMessages(AppResource.getAppAllowedMethodsURI(service.getServiceName()));
            if(appAllowedMethods != null) {
                return Arrays.asList(appAllowedMethods);
            }
        }
        return null;
    }

    public ArrayList<Configuration> getAccountsConfigurations() throws IAMException {
        try{
        App.Configuration[] confs = AppResource.getConfigurationURI("AaaServer").GETS();
        if(confs == null){
            return null;
        }
        ArrayList<Configuration> serviceConfigurations = new ArrayList<>(confs.length);
        for(App.Configuration conf : confs){
            // Each entry is rebuilt with only its name and the value returned by
            // AppConfiguration.checkConfigValue, dropping all other fields. A ResourceException is
            // handed to throwIAMException, and the final null is reached only if that helper
            // returns normally.
            Configuration config = Configuration.newBuilder().setConfigName(conf.getConfigName()).setConfigValue(AppConfiguration.checkConfigValue(conf)).build();
            serviceConfigurations.add(config);
        }
        return serviceConfigurations;
        }catch(ResourceException e){ com.zoho.accounts.internal.util.Util.throwIAMException(e);}
        return null;
    }

    public String getL7IPsConfiguration() throws IAMException {
        return AccountsConfiguration.getConfigurationValue("lb.ssl.remote.ips");
    }

    public String getRedisMessagingPatterns(String serviceName) throws IAMException {
        return Util.cacheAPI.getRedisMessagingPatterns(serviceName);
    }

    public com.adventnet.iam.VOMap<com.adventnet.iam.VOMap<String>> _getAllStreamConfigurations()throws IAMException{
        return Util.cacheAPI._getAllStreamConfigurations();
    }
    
    private void blockAppAllowedMethod(String serviceName, String methodSignature) {
        try{
            // Looks for an existing allowed-method entry by method name; only when none exists is
            // a denying entry posted, with both isAllowed and ACL off, and the service's allowed
            // methods reloaded so that later getAllowedMethod calls find it. An existing entry is
            // never changed; failures are logged.
            App.AppAllowedMethods allowedMethods = AppResource.getAppAllowedMethodsURI(serviceName).getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.APPALLOWEDMETHODS.METHOD_NAME,methodSignature)).build().GET();
    
            if(allowedMethods == null){
                    App.AppAllowedMethods appAllowedMethod = App.AppAllowedMethods.newBuilder().setIsAllowed(false).setIsAclEnabled(false).setMethodName(methodSignature).build();
                    AppResource.getAppAllowedMethodsURI(serviceName).POST(appAllowedMethod);
                    AppConfiguration.getInstance(serviceName).loadAllowedMethods();
                } 
        }catch(Exception e){
          String exp = "Exception while blocking "+ methodSignature + " AppAllowed method for the service " + serviceName;
          LOGGER.log(Level.SEVERE,exp,e);
        }        
    }

    @Override
    public boolean validateServiceAllowedMethods(String methodSignature) {
        return validateServiceAllowedMethods(methodSignature,false);
    }

    @Override
    public boolean validateServiceAllowedMethods(String methodSignature, boolean isOurAgent) {
        boolean isAllowed = true;
        try{
            // Calls from our own agent are checked against AaaServer, all others against the
            // service of the current request.
            String serviceName = isOurAgent ? "AaaServer" : InvokerUtil.getRequestServiceName();
            App.AppAllowedMethods allowedMethod = AppConfiguration.getInstance(serviceName).getAllowedMethod(methodSignature);
            // A stored allowed-method entry decides outright, and without caching every unlisted
            // method is allowed; the timing rules below apply only to methods with no entry.
            if(allowedMethod != null){
                return allowedMethod.getIsAllowed();
            }else if(!BeanProxy.isCacheEnabled()){
                return true;
            }
            // The state string holds the first-seen time, the last alert time and a count, with a
            // blocked suffix once denied.
            MemCacheKey mk = MemCacheConstants.getAppAllowedMethodState(serviceName,methodSignature);

            // cached state: <first seen>_<last reminder>_<count>[_blocked]
            String data = MemCacheUtil.get(MemCacheConstants.AUDIT,mk);
            String newData = null;
            // A week is 604,800,000 ms and a day 86,400,000 ms; the grace period is four weeks,
            // 2,419,200,000 ms from the first-seen time.
            long weekInMillis = 7 * 24 * 60 * 60 * 1000L;
            long dayInMillis = 24 * 60 * 60 * 1000L;        
            if(Util.isValid(data)){
                String[] temp = data.split("_");
                long initial = IAMUtil.getLong(temp[0]);
                long lastRemaindertime = IAMUtil.getLong(temp[1]);
                // Once the blocked suffix is present the method stays denied regardless of time.
                // Alerts are throttled to one per week while allowed and one per day once denied.
                // Example: first seen on day 0, a call on day 3 returns true with no alert, a call
                // on day 8 raises the count to 2 and alerts, and a call on day 29 exceeds four
                // weeks, so it is denied, marked blocked and alerted.
                isAllowed = !data.endsWith("_blocked") && ( System.currentTimeMillis()-initial ) <= weekInMillis * 4;
                if((System.currentTimeMillis() - lastRemaindertime) < (isAllowed ? weekInMillis : dayInMillis)){
                    return isAllowed;
                } else {
                    int count = IAMUtil.getInt(temp[2]) +1 ;
                    newData = initial+"_"+System.currentTimeMillis()+"_"+count+(isAllowed ? "" : "_blocked");
                }
            } else {
                // First sighting stores the current time as both first-seen and last-alert with
                // count 1, then alerts and allows.
                newData = System.currentTimeMillis()+"_"+System.currentTimeMillis()+"_"+1;
            }     
            // The alert is flagged as a denial when isAllowed is false; the new state is stored
            // only after the alert call returns.
            com.zoho.accounts.internal.util.Util.sendUnAuthorizedAPIAccessAlert(!isAllowed,methodSignature, isOurAgent);
            MemCacheInternalUtil.putString(MemCacheConstants.AUDIT, mk, newData);
            if(!isAllowed){
                // Denial also posts a persistent blocking entry, after which the check at the top
                // returns false directly from the allowed-method entry.
                blockAppAllowedMethod(serviceName,methodSignature);
            }
            return isAllowed;
        }catch(ResourceException e){
            LOGGER.log(Level.SEVERE,"Exception while sending alert mail to service ",e);
        }
      return isAllowed;
    }

	public VOMap<String> _getPubSubNodes() throws IAMException{	
        return Util.cacheAPI._getPubSubNodes();
    }

    @Override
    public String getSwitchServiceURL(String serviceName,String apiSwitchingService){
        // Builds the full switch-service configuration and returns only its URL.
        return getSwitchService(serviceName, apiSwitchingService).getURL();
    }

    @Override
    public String getSwitchServiceURL(String serviceName,String apiSwitchingService,String defValue) {
        // The service-level url setting is read with defValue as its default, so a valid defValue
        // prevents the global url.all fallback, which itself defaults to false. The literal true
        // is replaced by the switching service's web URL, or false when that service is not
        // cached.
        String switchUrlConfig = apiSwitchingService+".switch.service.url";
        String url = AppConfiguration.getConfiguration(serviceName,switchUrlConfig,defValue);
        if(!IAMUtil.isValid(url)) {
            url = AccountsConfiguration.getConfiguration(switchUrlConfig+".all","false");
        }
        if("true".equalsIgnoreCase(url)) {
            Service swService = getService(apiSwitchingService);
            url = (swService != null) ? swService.getWebUrl() : "false";
        }
        return url;
    }
    
    public SwitchService getSwitchService(String serviceName, String apiSwitchingService)
    {
        // The URL follows the same order as getSwitchServiceURL with a null default. Each timeout
        // is read from the service-level setting first, then from the global .all setting
        // defaulting to -1, and is converted with VO.getInteger before being stored.
        Map<String,Object> switchServiceConfig=new HashMap<>(3);
        String switchServicePrefix=apiSwitchingService+".switch.service.";

        String url=AppConfiguration.getConfiguration(serviceName, switchServicePrefix+"url", null);
        if(!IAMUtil.isValid(url))
        {
            url=AccountsConfiguration.getConfiguration(switchServicePrefix+"url.all", "false");
        }
        if("true".equalsIgnoreCase(url))
        {
            Service swService=getService(apiSwitchingService);
            url=(swService != null) ? swService.getWebUrl() : "false";
        }
        switchServiceConfig.put("SWITCH_URL", url);

        String connectionTimeOut=AppConfiguration.getConfiguration(serviceName,switchServicePrefix+"connection.timeout",null);
        if(!IAMUtil.isValid(connectionTimeOut))
        {
            connectionTimeOut=AccountsConfiguration.getConfiguration(switchServicePrefix+"connection.timeout.all","-1");
        }
        switchServiceConfig.put("CONNECTION_TIME_OUT", VO.getInteger(connectionTimeOut));

        String readTimeOut=AppConfiguration.getConfiguration(serviceName,switchServicePrefix+"read.timeout",null);
        if(!IAMUtil.isValid(readTimeOut))
        {
            readTimeOut=AccountsConfiguration.getConfiguration(switchServicePrefix+"read.timeout.all","-1");
        }
        switchServiceConfig.put("READ_TIME_OUT", VO.getInteger(readTimeOut));

        return new SwitchService(switchServiceConfig);


    }

    public HashMap<String, Long> getUniqueId() throws IAMException {
        return null;

    }

    public Map<String,Long> getUniqueIds() throws IAMException {
        // CLIENTZID and ZID ranges are copied into four keys with their start and max values;
        // other names are ignored, so a missing name leaves its keys out. No results, or any
        // exception (logged), give null.
        try {
            SystemResourceProto.UniqueId[] uniqueIds = SystemResource.getUniqueIdURI().GETS();
            if (uniqueIds != null && uniqueIds.length > 0) {
                Map<String,Long> idMap = new HashMap<>();
                for (SystemResourceProto.UniqueId uniqueId : uniqueIds) {
                    if ("CLIENTZID".equals(uniqueId.getName())) {
                        idMap.put("clientZidMin", uniqueId.getCurrentRangeStartingValue());
                        idMap.put("clientZidMax", uniqueId.getCurrentRangeMaxValue());
                    }
                    else if ("ZID".equals(uniqueId.getName())) {
                        idMap.put("zidMin", uniqueId.getCurrentRangeStartingValue());
                        idMap.put("zidMax", uniqueId.getCurrentRangeMaxValue());


                    }
                }
                return idMap;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception occured during fetching the UniqueId resource from the system space",ex);
        }
        return null;
    }

}
