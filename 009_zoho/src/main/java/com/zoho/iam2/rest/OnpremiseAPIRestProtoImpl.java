/*
 * Carries out on-premise administration by turning each call into REST requests that send protobuf
 * messages to account, app, and OAuth resources. It creates orgs with an admin user, registers
 * services and OAuth scopes, writes and deletes SMTP and LDAP settings, stores client-portal
 * templates, and creates OAuth clients. Most write paths build a message, send it through
 * RestProtoUtil or a resource URI's POSTONPUT, and then clear cached configuration or scope data
 * so later reads see the change. Apart from the logger, the only shared state is a static map of
 * parent-client metadata. That map is loaded lazily, once, from a YAML file under a class-level
 * lock, and createClient depends on it. Error handling differs between methods: some throw
 * IAMException, while others log and return false or a JSON object with an "error" key.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LDAPAuthentication;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.OnpremiseAPI;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.onprem.internal.AccountsService;
import com.zoho.accounts.onprem.internal.util.OAuthClientMetaData;
import com.zoho.accounts.onprem.mail.OnPremSendSMTPMail;
import com.zoho.accounts.onprem.util.OnPremiseAccountsSetup;
import com.zoho.accounts.onprem.util.OnPremiseUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

/**
 * Stateless per call except for the lazily built internalClientsMap, so a single instance can
 * serve every caller.
 */
public class OnpremiseAPIRestProtoImpl implements OnpremiseAPI{

    private static final Logger LOGGER = Logger.getLogger(OnpremiseAPIRestProtoImpl.class.getName());
    
    /**
     * Gets the key through Util in "download" mode, then broadcasts a config clear and rebuilds
     * the service cache. The caches are refreshed only after the key call returns, so a failure
     * there throws before any cache is touched.
     */
    @Override
    public String getISCPrivateKey(String servicename) throws IAMException{
        String key = Util.updatePrivateKeyAndPublicKey(servicename,"download") ;
        // Tells other nodes, through the Redis message path, to drop their cached app
        // configuration.
        AuthenticationProviderImpl.redisMessageClearAppConfig();
        // Reloads this node's service cache after the key change.
        ServiceAPIRestProtoImpl.reinitServiceCache();
        return key;
    }
    
    /**
     * Needs an org name plus at least one of the admin email or login name. The account and its
     * admin user are created in one POST. The user is then granted the IAMAdmininistrator system
     * role of AaaServer, and the created org is read back from the returned URI.
     */
    @Override
    public Org createOrg(String orgName, String adminEmail, boolean isVerified, String firstName, String loginName, String adminPassword, boolean isOneTimePassword) throws IAMException{
        // For example, orgName "Acme" with a null email and loginName "admin" passes this check.
        // "Acme" with both email and login name invalid throws Z103.
        if(!IAMUtil.isValid(orgName) || (!IAMUtil.isValid(adminEmail) && !IAMUtil.isValid(loginName))){
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        // The duplicate check is by email only. An existing user with that address fails the call
        // with U170 before anything is written.
        User userInDB = Util.USERAPI.getUser(adminEmail);
    
        if(userInDB != null){
            throw new IAMException(IAMException.IAMErrorCode.U170);
        }                
        
        AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
        
        if(IAMUtil.isValid(firstName)){
            userBuilder.setFirstName(firstName);
        }
        if(IAMUtil.isValid(loginName)){
            AccountsProto.Account.User.ScreenName screenName = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(loginName).setIsLoginName(true).build();
            userBuilder.addScreenName(screenName);
        }
        if(IAMUtil.isValid(adminEmail)){
            AccountsProto.Account.User.UserEmail.Builder emailBuilder = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(adminEmail);
            // The verified flag is set only when true; otherwise the field keeps its protobuf
            // default.
            if(isVerified){
                emailBuilder.setIsVerified(true);
            }
            userBuilder.addUserEmail(emailBuilder);
        }
        // The password and its one-time flag are attached only when a password is given. With no
        // password, isOneTimePassword is ignored.
        if(IAMUtil.isValid(adminPassword)){
            AccountsProto.Account.User.Password.Builder passVOBuilder = AccountsProto.Account.User.Password.newBuilder().setPassword(adminPassword).setIsOneTimePassword(isOneTimePassword);
            userBuilder.setPassword(passVOBuilder);
        }
        // The role value 2 is applied to the admin user on every call.
        userBuilder.setUserRole(2);
        AccountsProto.Account.Builder orgBuilder = AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.ORG.name()).setAccountName(orgName).addUser(userBuilder);
        
        // POST creates the account and the admin user together; the returned URI is kept to build
        // the result.
        URI orgURI = RestProtoUtil.POST(Accounts.getAccountURI(),orgBuilder.build());
        // The user is read again after creation because the zuid needed for the role grant only
        // exists once the server has stored the user.
        User user = IAMProxy.getInstance().getUserAPI().getUser(adminEmail);
        URI userSystemRolesURI = AppResource.getUserSystemRolesURI("AaaServer","IAMAdmininistrator",user.getZuid());
        AppResourceProto.App.AppSystemRole.UserSystemRoles systemRoles = AppResourceProto.App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(user.getZuid()).build();
        // The grant is sent with POSTonPUT to the user-system-roles URI keyed by that zuid.
        RestProtoUtil.POSTonPUT(userSystemRolesURI,systemRoles);

        // Converts the created account resource into the Org returned to the caller.
        return ProtoToZliteUtil.toOrg(orgURI);
    }

    /**
     * Delegates to the service API. The four boolean flags are fixed to false, and the extra int
     * and object arguments are fixed to -1 and null, so callers cannot set them here.
     */
    @Override
    public boolean addService(String servicename,String displayname, String servicedesc, String url,String homepage,int servicetype,String rourl,int orgmodel,int serviceorgaccType,int serviceorgtype,String appcode,int servicevalue) throws IAMException{
      return  Util.SERVICEAPI.addService(servicename, displayname, servicedesc, url, homepage, false, false, false, false, servicetype, rourl, orgmodel, serviceorgaccType, serviceorgtype, -1, appcode, null, servicevalue);
    }

    /**
     * Updates are keyed by service id, so the service is looked up by name first. A missing
     * service is logged at SEVERE and reported as false rather than thrown.
     */
    @Override
    public boolean updateService(String servicename,String displayname, String servicedesc, String url,String homepage,int servicetype,String rourl,int serviceorgaccType,int appaccaccType,int orgType,int serviceorgtype,String appcode,int servicevalue) throws IAMException{
        Service service = Util.SERVICEAPI.getService(servicename);
        if (service == null)
        {
            LOGGER.log(Level.SEVERE, "Service not exists: {0}. Please add service  ", new Object[]
                    {
                        servicename
                    });
            return false;
        }
      // Only some of the received arguments reach the update. The positions for orgmodel and the
      // two account-type values are sent as -1.
      return  Util.SERVICEAPI.updateService(service.getServiceId(),servicename, displayname, servicedesc, url, homepage, false, false, false, false, servicetype, rourl, -1,-1, orgType, serviceorgtype, -1, appcode, null, servicevalue);
    }

    /**
     * Validates the service and scope name and defaults the description. It then normalises the
     * scope type, folds the operation names into a bit set, creates the scope, and writes one
     * description record per recognised operation key. Any exception is logged and turned into
     * false.
     */
    @Override
    public boolean addScope(String servicename,String scopename,String scopedescription,ArrayList<String> operationlist,HashMap<String,String> operationsdescription,int internal, int isexposed) throws IAMException{
       try
        {
            Service service = Util.SERVICEAPI.getService(servicename);
            if (service == null)
            {
                LOGGER.log(Level.INFO, "No such service: {0}  ", new Object[]
                        {
                            servicename
                        });
                return false;
            }
            if (!Util.isValid(scopename))
            {
                LOGGER.log(Level.INFO, "Invalid scopename:");
                return false;
            }
            // Trims a given description and otherwise reuses the scope name. For example, "  Read
            // contacts  " becomes "Read contacts", and a null description becomes the scope name.
            scopedescription = Util.isValid(scopedescription) ? scopedescription.trim() : scopename;
            // Only APIKEY, GROUPSCOPE and OEMBED are kept as passed. Any other value, for example
            // 99, is replaced by the OAUTH type value.
            internal=(internal != AccountsInternalConst.ScopeType.APIKEY.getScopeAsInt() && internal != AccountsInternalConst.ScopeType.GROUPSCOPE.getScopeAsInt() && internal != AccountsInternalConst.ScopeType.OEMBED.getScopeAsInt()) ? AccountsInternalConst.ScopeType.OAUTH.getScopeAsInt(): internal;
            // Each recognised operation whose getIsOpeartion is true sets the bit at its value.
            // Recognised entries that are not operations are skipped silently, and unknown names
            // are logged and skipped.
            BitSet allowedoperations = new BitSet();
            String scpid=null;
            if (operationlist != null)
            {
                OAuthTokenManager.OAuthScopeOperation ops;
                for (String op : operationlist)
                {
                    ops = OAuthTokenManager.OAuthScopeOperation.getValue(op);
                    if (ops != null)
                    {
                        if (ops.getIsOpeartion())
                        {
                            allowedoperations.set(ops.getValue());
                        }
                    }
                    else
                    {
                        LOGGER.log(Level.WARNING, "Invalid operation provided for scope {0} operation {1}", new Object[]
                                    {
                                        scopename, op
                                    });
                    }
                }
            }
            // The bit set is turned into an int with AccountsUtil.toInt before storing. The
            // returned scope id is what the description URIs below are keyed on.
            scpid=CSPersistenceAPIImpl.createScope(service.getServiceId(), scopename, scopedescription, internal, isexposed, AccountsUtil.toInt(allowedoperations));
            // Description keys are matched case-sensitively against the eight operation names, and
            // any other key is ignored. A null key makes the string switch throw, which the catch
            // below turns into false.
            if (operationsdescription != null)
            {
               Iterator<Map.Entry<String, String>> itr = operationsdescription.entrySet().iterator();
                    
                while(itr.hasNext())
                {
                        Map.Entry<String, String> entry = itr.next();
                        String operation = entry.getKey();
                        String operationdesc= entry.getValue();
                       AppResourceProto.App.Scope.ScopeDescriptions.Builder scbdesc =null;

                        switch (operation) {
                    
                        // Each branch stores the text as a non-i18n description under the new
                        // scope id and the operation name.
                        case "ALL": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("ALL").setIsI18N(false);
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"ALL").POSTONPUT(scbdesc.build()); break;
                        case "WRITE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("WRITE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"WRITE").POSTONPUT(scbdesc.build()); break;
                        case "CREATE-UPDATE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CREATE-UPDATE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"CREATE-UPDATE").POSTONPUT(scbdesc.build()); break;
                        case "READ": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("READ").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"READ").POSTONPUT(scbdesc.build()); break;
                        case "CREATE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CREATE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"CREATE").POSTONPUT(scbdesc.build()); break;
                        case "UPDATE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("UPDATE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"UPDATE").POSTONPUT(scbdesc.build()); break;
                        case "DELETE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("DELETE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"DELETE").POSTONPUT(scbdesc.build()); break;
                        case "CUSTOM": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CUSTOM").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"CUSTOM").POSTONPUT(scbdesc.build()); break;  
             }                              
        }
    }
            // As after an update or delete, the scope cache is cleared so the new scope is found.
            OAuthScope.clearScopeCache();
            // True means the scope and any matched descriptions were written and the cache was
            // cleared.
            return true;
        }
        catch (Exception ex)
        {
            // A failure after createScope leaves the scope stored even though the method returns
            // false.
            LOGGER.log(Level.SEVERE, "Exception occurred while adding OAuthScope", ex);
        }
        return false;
    }

    /**
     * Resolves the parent scope with a non-API-key lookup and uses its group id as the parent.
     * Each valid entry is posted as a sub-scope whose scope id is the given string. A null list
     * still returns true with nothing added.
     */
    @Override
    public boolean addSubScope(String servicename,String parentscope,ArrayList<String>subscopelist) throws IAMException{
       try
       {
            if(!Util.isValid(parentscope))
            {
               LOGGER.log(Level.INFO, "Invalid parentscope:{0}", new Object[]
                    {
                        parentscope
                    });
               return false;
            }     
            // If no such scope exists, the getGroupID call below throws, and the catch turns that
            // into false.
            OAuthScope scp=OAuthScope.getOAuthScope(servicename, parentscope, false);
            String scpid=scp.getGroupID();
            if (subscopelist != null )
            {
                for(String subscope : subscopelist)
                {
                    // Invalid entries are logged and skipped without failing the call, so true can
                    // be returned even when some entries were dropped.
                    if(Util.isValid(subscope))
                    {
                       RestProtoUtil.POST(AppResource.getSubScopesURI(servicename, scpid),AppResourceProto.App.Scope.SubScopes.newBuilder().setScopeId(subscope).build());
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "Invalid subscope: {0}", new Object[]
                            {
                                subscope
                            });
                    } 
                }   
            }
            return true;
       }
       catch(Exception ex)
       {
        LOGGER.log(Level.SEVERE, "Exception occurred while adding OAuthSubScope", ex); 

       }
       return false;
        
    }

    /**
     * Unlike addScope, the scope type is passed through unchanged. It only decides whether the
     * existing scope is looked up as an API-key scope. Descriptions are then written against the
     * id returned by the update.
     */
    @Override
    public boolean updateScope(String servicename,String scopename,String scopedescription,int internal,int isexposed,ArrayList<String> operationlist,HashMap<String,String>operationsdescription) throws IAMException{
        try
        {
            if (!Util.isValid(scopename))
            {
                LOGGER.log(Level.INFO, "Invalid scopename: {0}  ", new Object[]
                        {
                            scopename
                        });
                return false;
            }
            
            // Only the APIKEY type switches the lookup to the API-key scope set.
            boolean isApiKey =  internal == AccountsInternalConst.ScopeType.APIKEY.getScopeAsInt();
            OAuthScope scp = OAuthScope.getOAuthScope(servicename, scopename, isApiKey);
            Service service = Util.SERVICEAPI.getService(servicename);
            // Uses the same description default as addScope: trimmed text, or the scope name when
            // none is given.
            scopedescription = Util.isValid(scopedescription) ? scopedescription.trim() : scopename;
            BitSet allowedoperations = new BitSet();
            // Builds the operation bit set by the same rules as addScope.
            if (operationlist != null)
            {
                for (String op : operationlist)
                {
                    OAuthTokenManager.OAuthScopeOperation ops = OAuthTokenManager.OAuthScopeOperation.getValue(op);
                    if (ops != null)
                    {
                        if (ops.getIsOpeartion())
                        {
                            allowedoperations.set(ops.getValue());
                        }
                    }
                    else
                    {
                        LOGGER.log(Level.WARNING, "Invalid operation provided for scope {0} : operation {1}", new Object[]
                                    {
                                        scopename, op
                                    });
                    }
                }
            }
            String scpid=null;
            if(scp != null)
            { 
               // The id returned here keys the description records written below.
               scpid = CSPersistenceAPIImpl.updateScope(service.getServiceId(), scp.getGroupID(), scopename, scopedescription, internal, isexposed, AccountsUtil.toInt(allowedoperations));
            }
            // The same eight case-sensitive operation keys as in addScope are recognised, and all
            // other keys are ignored.
            if (operationsdescription != null)
            {
               Iterator<Map.Entry<String, String>> itr = operationsdescription.entrySet().iterator();
                    
                while(itr.hasNext())
                {
                        Map.Entry<String, String> entry = itr.next();
                        String operation = entry.getKey();
                        String operationdesc= entry.getValue();
                       AppResourceProto.App.Scope.ScopeDescriptions.Builder scbdesc =null;

                        switch (operation) {
                    
                        case "ALL": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("ALL").setIsI18N(false);
                                    AppResource.getScopeDescriptionsURI(servicename,scpid,"ALL").POSTONPUT(scbdesc.build()); break;
                        case "WRITE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("WRITE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(servicename,scpid,"WRITE").POSTONPUT(scbdesc.build()); break;
                        case "CREATE-UPDATE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CREATE-UPDATE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(service.getServiceName(),scpid,"CREATE-UPDATE").POSTONPUT(scbdesc.build()); break;
                        case "READ": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("READ").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(servicename,scpid,"READ").POSTONPUT(scbdesc.build()); break;
                        case "CREATE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CREATE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(servicename,scpid,"CREATE").POSTONPUT(scbdesc.build()); break;
                        case "UPDATE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("UPDATE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(servicename,scpid,"UPDATE").POSTONPUT(scbdesc.build()); break;
                        case "DELETE": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("DELETE").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(servicename,scpid,"DELETE").POSTONPUT(scbdesc.build()); break;
                        case "CUSTOM": scbdesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CUSTOM").setIsI18N(false);;
                                    AppResource.getScopeDescriptionsURI(servicename,scpid,"CUSTOM").POSTONPUT(scbdesc.build()); break;  
                 }            
            }
    }
            // Cleared after the update so later scope lookups see the new values.
            OAuthScope.clearScopeCache();
            return true;
        }
        catch (Exception ex)
        {
            // Only the scope name is logged, without the exception itself, and the caller receives
            // false.
            LOGGER.log(Level.WARNING, "Exception occurred while updating OauthScope :{0}", new Object[]
                    {
                        scopename
                    });
        }
        return false;
    }

    /**
     * Deletes by the group id of the non-API-key scope with that name and then clears the scope
     * cache. A missing scope makes getGroupID throw, which is logged and returned as false.
     */
    @Override
    public boolean deleteScope(String servicename, String scopename) throws IAMException{
        try
        {
            if (!Util.isValid(scopename))
            {
                LOGGER.log(Level.INFO, "Invalid scopename: {0}  ", new Object[]
                        {
                            scopename
                        });
                return false;
            }

            OAuthScope scp = OAuthScope.getOAuthScope(servicename, scopename, false);
            CSPersistenceAPIImpl.deletScope(servicename, scp.getGroupID());
            OAuthScope.clearScopeCache();
            return true;
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Exception occurred while deleting Outhscope: {0}", new Object[]
                    {
                        scopename
                    });
        }
        return false;
    }
    
    /**
	 * This method should be used to update system configurations to ON-PREMISE system
	 * @param configurations - Map of all properties to be updated
	 * @return count of updated properties
	 * @throws IAMException 
	 */
    @Override
    public int updateSystemConfigurations(VOMap<Object> configurations) throws IAMException  {
		// Stays 0 when the system is not on-premise or the map is empty, so a 0 result means
		// nothing was written.
		int count = 0;
		// On cloud deployments this is a no-op.
		if(Util.isOnPremise() && IAMUtil.isValid(configurations)) {
			Map<String, Object> configMap = configurations.getAllData();
			if(IAMUtil.isValid(configMap) && !configMap.isEmpty()) {
				// Every entry is upserted in one call, and both the global and the AaaServer
				// configuration caches are cleared afterwards.
				AccountsService.upsertSystemConfiguration(configMap);
                AccountsConfiguration.clearConfiguration();
                AppConfiguration.getInstance("AaaServer").clearConfiguration();
				// The count is the number of submitted entries, not a confirmed write count. For
				// example, a map with 3 entries returns 3.
				count = configMap.size();
			}
		}
		return count;
	}

    /**
     * Reports problems through an "error" key in the returned JSON instead of throwing. On success
     * it returns the client's id, secret and redirect URLs.
     */
    @Override
	public JSONObject getClientDetails(String space, String name) throws IAMException {
		JSONObject json = new JSONObject();
		if (!Util.isOnPremise()) {
			json.put("error", "API not allowed for oncloud");
			return json;
		}
		if (!Util.isValid(space) || !Util.isValid(name)) {
			json.put("error", "Invalid space or client name");
			return json;
		}
		try {
			// Matches the client by exact name within the given space. The last Criteria argument
			// is passed as false.
			Criteria c = new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_NAME, Criteria.Comparator.EQUALS, name, false);
			// Loads the redirect-URL sub-resource in the same GET, so the URL list is filled
			// without a second request.
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) OAuthResource.getOAuthClientURI(space).getQueryString().setCriteria(c)
					.addSubResource(OAuthResource.RESOURCE.OAUTHREDIRECTURL.table()).build().GET();
			if (client == null) {
				json.put("error", "Client ID does not exist");
				return json;
			}
			json.put("client_id", client.getClientId());
			json.put("client_secret", client.getClientSecret());
			JSONArray array = null;
			// With no redirect URLs the array stays null. org.json's put with a null value removes
			// the key, so "redirect_urls" is then absent from the result.
			if (Util.isValid(client.getOAuthRedirectURLList())) {
				array = new JSONArray();
				for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL url : client.getOAuthRedirectURLList()) {
					array.put(url.getRedirectUrl());
				}
			}
			json.put("redirect_urls", array);
		} catch (ResourceException e) {
			json.put("error", "Exception while fetching client");
		}
		return json;
	}
    
	/**
	 * Writes the shared SMTP settings and then the basic-auth settings. Every value is stored as
	 * an AaaServer configuration. Any failure is logged and rethrown as Z101. Caches are refreshed
	 * only if at least one value was written.
	 */
	@Override
	public boolean updateMailSystemConfigurations(String host, String portNumber, String fromEmail,
			String userName, String password, String isSMTPAuthEnabled,
			String connectionProtocol) throws IAMException {
		boolean isConfigsUpdated = false;
		try {
		    isConfigsUpdated = configureCommonSMTPConfigurations(host, portNumber, fromEmail, connectionProtocol, isSMTPAuthEnabled, userName);
			// The auth type is set to BASIC whenever the flag string is valid, even when that
			// string is "false".
			if (IAMUtil.isValid(isSMTPAuthEnabled)) {
				AppResourceProto.App.Configuration smtpAuthTypeConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("smtp.auth.type").setConfigValue("BASIC").build();
				AppResource.getConfigurationURI("AaaServer", "smtp.auth.type").POSTONPUT(smtpAuthTypeConfig);
				isConfigsUpdated = true;
			}
			if (IAMUtil.isValid(password)) {
				// The password is stored only after encryption with the "iamsecret" label, never
				// as the plain value.
				AppResourceProto.App.Configuration SMTPPasswordConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("smtp.password").setConfigValue(OnPremiseAccountsSetup.getInstance().encrypt("iamsecret", password, false)).build();
                AppResource.getConfigurationURI("AaaServer", "smtp.password").POSTONPUT(SMTPPasswordConfig);
				isConfigsUpdated = true;
			}
		} catch(Exception e) {
		    LOGGER.log(Level.WARNING, "Exception occurred while updating mail server configurations", e);
		    throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
    
		// Clears both configuration caches and then reloads the SMTP properties so mail sending
		// uses the stored values. When nothing was written, nothing is refreshed.
		if (isConfigsUpdated) {
		    AccountsConfiguration.clearConfiguration();
		    AppConfiguration.getInstance("AaaServer").clearConfiguration();
                    OnPremSendSMTPMail.reInitSMTPProperties();
		}   
		return isConfigsUpdated;
	}
    
     /**
      * OAuth variant. SMTP auth is always enabled by passing "true" to the shared writer. The
      * OAuth client settings and the SASL flag are stored, with auth type OAUTH. Failures and
      * cache refresh are handled as in the basic variant.
      */
     @Override
    public boolean updateMailSystemConfigurations(String host, String portNumber, String fromEmail, String userName, String connectionProtocol, boolean saslEnabled, String clientId, String clientSecret, String refreshToken, String tokenUrl) throws IAMException {
		boolean isConfigsUpdated = false;
		try {
		    isConfigsUpdated = configureCommonSMTPConfigurations(host, portNumber, fromEmail, connectionProtocol, Boolean.TRUE.toString(), userName);
		    // Collects the OAuth settings so each one can be written only when its value is valid.
		    // Because this is a HashMap, the write order is not fixed.
		    Map<String, String> configVsValue = new HashMap<>();
		    configVsValue.put("smtp.auth.type", "OAUTH");
		    configVsValue.put("smtp.oauth.client.id", clientId);
		    configVsValue.put("smtp.oauth.client.secret", clientSecret);
		    configVsValue.put("smtp.oauth.refresh.token", refreshToken);
		    configVsValue.put("smtp.oauth.token.url", tokenUrl);
		    // The SASL flag is always the string "true" or "false", so it is written whenever the
		    // loop runs.
		    configVsValue.put("mail.smtp.sasl.enable", String.valueOf(saslEnabled));
		    for (String configName : configVsValue.keySet()) {
			String configValue = configVsValue.get(configName);
			if (IAMUtil.isValid(configValue)) {
			    AppResourceProto.App.Configuration config = AppResourceProto.App.Configuration.newBuilder().setConfigName(configName).setConfigValue(configValue).build();
			    AppResource.getConfigurationURI("AaaServer", configName).POSTONPUT(config);
			    isConfigsUpdated = true;
			}
		    }
		} catch (Exception e) {
		    LOGGER.log(Level.WARNING, "Exception occurred while updating mail server configurations", e);
		    throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
	
		if (isConfigsUpdated) {
		    AccountsConfiguration.clearConfiguration();
		    AppConfiguration.getInstance("AaaServer").clearConfiguration();
		    OnPremSendSMTPMail.reInitSMTPProperties();
		}
		return isConfigsUpdated;
    }
     
    /**
     * Writes each valid argument as one AaaServer configuration and returns true if any was
     * written. Exceptions are left to the public callers, which wrap them as Z101.
     */
    private boolean configureCommonSMTPConfigurations(String hostName, String portNumber, String fromEmail, String connectionProtocol, String isSMTPAuthEnabled, String userName) throws Exception {
	boolean isConfigsUpdated = false;
	if (IAMUtil.isValid(hostName)) {
	    AppResourceProto.App.Configuration hostConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName(AccountsConfiguration.MAIL_SMTP_HOST.getConfigName()).setConfigValue(hostName).build();
	    AppResource.getConfigurationURI("AaaServer", AccountsConfiguration.MAIL_SMTP_HOST.getConfigName()).POSTONPUT(hostConfig);
	    isConfigsUpdated = true;
	}
	if (IAMUtil.isValid(portNumber)) {
	    AppResourceProto.App.Configuration portNumberConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName(AccountsConfiguration.MAIL_SMTP_PORT.getConfigName()).setConfigValue(portNumber).build();
	    AppResource.getConfigurationURI("AaaServer", AccountsConfiguration.MAIL_SMTP_PORT.getConfigName()).POSTONPUT(portNumberConfig);
	    isConfigsUpdated = true;
	}
	if (IAMUtil.isValid(fromEmail)) {
	    AppResourceProto.App.Configuration fromEmailConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName()).setConfigValue(fromEmail).build();
	    AppResource.getConfigurationURI("AaaServer", AccountsConfiguration.MAIL_SMTP_FROM.getConfigName()).POSTONPUT(fromEmailConfig);
	    isConfigsUpdated = true;
	}
	if (IAMUtil.isValid(connectionProtocol)) {
	    AppResourceProto.App.Configuration connectionProtocolConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("mail.smtp.secureconnection.protocol").setConfigValue(connectionProtocol).build();
	    AppResource.getConfigurationURI("AaaServer", "mail.smtp.secureconnection.protocol").POSTONPUT(connectionProtocolConfig);
	    isConfigsUpdated = true;
	}
	if (IAMUtil.isValid(isSMTPAuthEnabled)) {
	    // The flag is parsed with Boolean.valueOf, so anything other than a case-insensitive
	    // "true" is stored as "false". For example, "yes" becomes "false".
	    boolean isAuthEnabled = Boolean.valueOf(isSMTPAuthEnabled);
	    AppResourceProto.App.Configuration SMTPAuthConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("smtp.auth.enable").setConfigValue(String.valueOf(isAuthEnabled)).build();
	    AppResource.getConfigurationURI("AaaServer", "smtp.auth.enable").POSTONPUT(SMTPAuthConfig);
	    isConfigsUpdated = true;
	}
	if (IAMUtil.isValid(userName)) {
	    AppResourceProto.App.Configuration usernameConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("smtp.username").setConfigValue(userName).build();
	    AppResource.getConfigurationURI("AaaServer", "smtp.username").POSTONPUT(usernameConfig);
	    isConfigsUpdated = true;
	}
	return isConfigsUpdated;
    }
	
  /**
   * Removes all 13 mail setting names in a single DELETE, then refreshes the caches and the SMTP
   * properties. The list covers every name that either update variant writes.
   */
  @Override
    public boolean deleteMailSystemConfigurations() throws IAMException {
	List<String> configNames = new ArrayList<>();
	configNames.add(AccountsConfiguration.MAIL_SMTP_HOST.getConfigName());
	configNames.add(AccountsConfiguration.MAIL_SMTP_PORT.getConfigName());
	configNames.add(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName());
	configNames.add("smtp.username");
	configNames.add("smtp.password");
	configNames.add("smtp.auth.enable");
	configNames.add("smtp.auth.type");
	configNames.add("mail.smtp.sasl.enable");
	configNames.add("mail.smtp.secureconnection.protocol");
	configNames.add("smtp.oauth.client.id");
	configNames.add("smtp.oauth.client.secret");
	configNames.add("smtp.oauth.refresh.token");
	configNames.add("smtp.oauth.token.url");
	// The IN criteria selects exactly the names listed above.
	Criteria criteria = new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_NAME, Criteria.Comparator.IN, configNames);
	// The configuration URI is built with the "__DOUBLE_SLASH_" name argument, and the criteria
	// narrows the delete to the listed names.
	RestProtoUtil.DELETE(AppResource.getConfigurationURI("AaaServer", "__DOUBLE_SLASH_").getQueryString().setCriteria(criteria).build());
	AccountsConfiguration.clearConfiguration();
	AppConfiguration.getInstance("AaaServer").clearConfiguration();
	OnPremSendSMTPMail.reInitSMTPProperties();
	// Returns true on every path that reaches this line.
	return true;
    }
    
    
    /**
     * Collects the org's LDAP configuration values under their enum names, then adds the org id
     * and the sign-in and sync flags. Any exception is logged, and whatever was gathered up to
     * that point is still returned.
     */
    @Override
    public LDAPAuthentication getLDAPAuthentication(String ZOID) throws IAMException {
        if(!IAMUtil.isValid(ZOID))
        {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }
        Map<String, Object> data = new HashMap<String, Object>();
        try {
            // Fetches every account configuration whose name starts with the LDAP prefix in one
            // GETS call.
            Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME, Criteria.Comparator.STARTS_WITH,LDAPAuthentication.LDAPConfiguration.getConfigurationPrefix() );
            Accounts.AccountConfigurationURI uri = Accounts.getAccountConfigurationURI(ZOID).getQueryString().setCriteria(c).build();
            AccountsProto.Account.AccountConfiguration[] confs = (AccountsProto.Account.AccountConfiguration[])RestProtoUtil.GETS(uri) ;
            if(confs != null)
            {
                for(AccountsProto.Account.AccountConfiguration conf : confs){
                    String configValue = conf.getConfigValue();
                    LDAPAuthentication.LDAPConfiguration adConfig = LDAPAuthentication.LDAPConfiguration.getConfiguration(conf.getConfigName());
                    // The stored AD password is skipped, so it is never put into the returned
                    // data.
                    if(adConfig == LDAPAuthentication.LDAPConfiguration.AD_PASSWORD)
                    {
                        continue;
                    }
                    data.put(adConfig.name(), configValue);
                }
            }
            data.put("ZAID",ZOID);
            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(ZOID));

            boolean isLDAPSigninEnabled = false;
            // In the routing-policy flow, LDAP sign-in counts as enabled only when the default
            // policy lists LDAP as a primary mode and that mode's record has a valid auth mode.
            // Otherwise the org policy flag is used.
            if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
            {
                RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(ZOID, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                if (policy != null && policy.getSigninPrimaryModes().contains(AccountsConstants.SignInPrimaryModes.LDAP))
                {
                    AccountsProto.Account.RoutingPolicy.RoutingPolicyMode routingPolicyMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode)RestProtoUtil.GET(Accounts.getRoutingPolicyModeURI(ZOID, policy.getPolicyId(), AccountsConstants.SignInPrimaryModes.LDAP.getPrimaryMode()));
                    isLDAPSigninEnabled = routingPolicyMode != null && IAMUtil.isValid(routingPolicyMode.getAuthMode());
                }
            }
            else
            {
                isLDAPSigninEnabled = orgPolicy.isSigninUsingADEnabled();
            }

            data.put(OrgPolicy.Policy.AD_SIGNIN_ENABLED.getName(), isLDAPSigninEnabled);
            data.put(OrgPolicy.Policy.AD_SYNC_ENABLED.getName(), orgPolicy.isADSyncEnabled());

        }
        catch (Exception e) {
            // Falls through, so an LDAPAuthentication is built from partial data instead of the
            // error reaching the caller.
            LOGGER.log(Level.SEVERE, "Exception while fetching AD data for: {0} {1}", new Object[] {ZOID,e});
        }
        LDAPAuthentication ldap = new LDAPAuthentication(data);
    
        return ldap;
    }

    /**
     * Needs a valid org id, a permitted caller role (ACL01 otherwise) and an org whose status is
     * not 0 (O123). It writes the supplied LDAP settings, then the sign-in and sync flags. It
     * returns a message with the next scheduled ADUserSync run.
     */
    @Override
    public String updateLDAPAuthentication(String ZOID,LDAPAuthentication ldapAuth) throws IAMException  {
    if(!IAMUtil.isValid(ZOID))
    {
        throw new IAMException(IAMException.IAMErrorCode.O111);
    }
    if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), IAMUtil.getLong(ZOID), true, null)){
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }
    
    try {
        Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));
        if(org == null || org.getOrgStatus() == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }

        // Each text setting is written only when supplied, so blank fields leave the stored values
        // unchanged.
        if(IAMUtil.isValid(ldapAuth.getDomainController())) {
            RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID,LDAPAuthentication.LDAPConfiguration.AD_DOMAIN_CONTROLLER), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(ldapAuth.getDomainController()).build());
        }
        if(IAMUtil.isValid(ldapAuth.getBaseDomain())) {
            RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID,LDAPAuthentication.LDAPConfiguration.AD_BASEDOMAIN), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(ldapAuth.getBaseDomain()).build());
        }
        if(IAMUtil.isValid(ldapAuth.getUserName()))
        {
            RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID,LDAPAuthentication.LDAPConfiguration.AD_USERNAME), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(ldapAuth.getUserName()).build());
        }
        if(IAMUtil.isValid(ldapAuth.getPassword())) {
            // The password is encrypted with the "accounts.ear.secret.label" label before it is
            // stored.
            RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID,LDAPAuthentication.LDAPConfiguration.AD_PASSWORD), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(AccountsSetup.getInstance().encrypt("accounts.ear.secret.label", ldapAuth.getPassword(), false)).build());
        }
        // An interval of 0 or less keeps the stored sync interval.
        if(ldapAuth.getSchedulerIntervalInDays() > 0){
            RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID,LDAPAuthentication.LDAPConfiguration.AD_SYNC_INTERVAL), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(""+ldapAuth.getSchedulerIntervalInDays()).build());
        }
        // The SSL flag is always written, so an unset flag in the request stores "false".
        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID,LDAPAuthentication.LDAPConfiguration.AD_SSL_CONNECTION), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(""+ldapAuth.isSSLConnection()).build());
        if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
        {
            AccountsProto.Account.RoutingPolicy.Builder builder = AccountsProto.Account.RoutingPolicy.newBuilder().setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
            BitSet bitSet = null;
            // Enabling sign-in replaces the allowed modes with a set that holds only the LDAP bit.
            if(ldapAuth.isADSigninEnabled())
            {
                bitSet = new BitSet();
                bitSet.set(AccountsConstants.SignInPrimaryModes.LDAP.getPrimaryMode(), true) ;
            }
            else
            {
                // Disabling sign-in starts from the default policy's current allowed modes. It
                // clears the LDAP bit and deletes the LDAP mode record only if that bit was set.
                RoutingPolicy defaultRoutingPolicy = Util.routingPolicyAPI.getRoutingPolicy(ZOID, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                if(defaultRoutingPolicy != null && IAMUtil.isValid(defaultRoutingPolicy.getAllowedModes()))
                {
                    bitSet = AccountsUtil.toBitSet(defaultRoutingPolicy.getAllowedModes());
                    if(bitSet.get(AccountsConstants.SignInPrimaryModes.LDAP.getPrimaryMode())){
                        bitSet.set(AccountsConstants.SignInPrimaryModes.LDAP.getPrimaryMode(),false);
                        RestProtoUtil.DELETE(Accounts.getRoutingPolicyModeURI(ZOID,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId(),AccountsConstants.SignInPrimaryModes.LDAP.getPrimaryMode()));
                    }
                }
            }
            // The allowed modes are stored as a Base64 URL-encoded bit set on the default routing
            // policy.
            builder.setAllowedModes(AccountsUtil.toBase64URLEncodedString(bitSet));
            RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(ZOID,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()),builder.build());
            if (ldapAuth.isADSigninEnabled()) {
                // When enabled, the LDAP mode record is written with the default policy id as its
                // auth mode.
                RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyModeURI(ZOID,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId(), AccountsConstants.SignInPrimaryModes.LDAP.getPrimaryMode()), AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder().setAuthMode(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()).build());
            }
        }
        else
        {
            // Without the routing-policy flow, sign-in is stored as a plain org policy value.
            RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(ZOID,OrgPolicy.Policy.AD_SIGNIN_ENABLED.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyValue(""+ldapAuth.isADSigninEnabled()).build());
        }
        // The sync flag is written in both flows.
        RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(ZOID,OrgPolicy.Policy.AD_SYNC_ENABLED.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyValue(""+ldapAuth.isADSyncEnabled()).build());
        // The time is formatted as day/month/year-hour:minute:second in the server's default time
        // zone.
        return "Next sync will happen only at "+new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss").format(new Date(OnPremiseUtil.getSchedulerExecutionTime("ADUserSync")));

    } catch (Exception e) {
        // An IAMException, such as the O123 above, is rethrown unchanged. Every other exception is
        // logged with the connection details and wrapped as Z101.
        if(e instanceof IAMException)
        {
            throw (IAMException)e;
        }
        LOGGER.log(Level.SEVERE,"Exception while adding LDAPAuthentication for org : ZOID: {0} dc url: {1} basedomain : {2}" ,new Object[] {ZOID,ldapAuth.getDomainController(),ldapAuth.getBaseDomain() });
        throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
    }
}
    
    /**
     * Only client accounts are accepted (O101), and the template value must map to a known
     * client-portal template (CP106). The given template is stored under that template's database
     * name at the account's template URI.
     */
    @Override
    public boolean updateAppAccountTemplate(int orgType,String zaaid, int templateValue, AccountsProto.Account.AppAccount.Template template) throws IAMException {
        
        if (!ClientPortalUtil.isClientAccount(zaaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // When no zaid can be derived, the account is treated as not migrated and the zaaid
        // doubles as the zaid.
        String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
        boolean isMigratedAcc = true;
        if(!Util.isValid(zaid)) {
            zaid= zaaid;
            isMigratedAcc = false;
        }
        
        AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate.valueOfInt(templateValue);
        if (tpl == null) {
            throw new IAMException(IAMException.IAMErrorCode.CP106);
        }
    
        // The service name comes from the current request's service if there is one, and otherwise
        // from the org type.
        String serviceName= Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType); 
        // True only for template value 4 when the service is the CREATOR org type's service,
        // compared case-insensitively.
        boolean isServiceAllowed = 4 == tpl.getTemplateValue() && AccountsConstants.OrgType.CREATOR.getServiceName().equalsIgnoreCase(serviceName);
        boolean isSMStpl = AccountsInternalConst.Template.SMS.getTemplateType()==template.getTemplateType();
    
        // For non-migrated accounts, SMS templates and the case above are stored under the rebrand
        // app account's zaaid instead.
        if(!isMigratedAcc &&(isSMStpl || isServiceAllowed)){
            zaaid=ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);                
        }
    
        String tplName = tpl.getDbName();
        // Merges the caller's template and overrides only its name with the database name of the
        // matched template.
        AccountsProto.Account.AppAccount.Template.Builder tplbuilder = AccountsProto.Account.AppAccount.Template.newBuilder().mergeFrom(template).setTemplateName(tplName);
        RestProtoUtil.POSTonPUT(Accounts.getTemplateURI(zaid,zaaid,tplName), tplbuilder.build());
        return true;
    }
    
    /**
     * Delegates directly to ProtoUtil.
     */
    @Override
    public String getZarid(String appname, String rolename) throws IAMException {
        return ProtoUtil.getZarid(appname,rolename);
    }

    /**
     * Stays null until one load succeeds, so a failed load is retried on the next lookup. It is
     * read without the lock but assigned only inside the synchronized initializer.
     */
    private static Map<String, OAuthClientMetaData> internalClientsMap = null;
    
    /**
     * Loads the map on first use and returns metadata only when the client id is present and
     * isClientSane passes. In every other case it returns null.
     */
    public OAuthClientMetaData getClientMapping(String clientName){
        if(internalClientsMap == null){
            initClientConfigMap();
        }
        OAuthClientMetaData clientMetaData = internalClientsMap != null ? internalClientsMap.get(clientName) : null;
        if(clientMetaData != null && clientMetaData.isClientSane()){
            return clientMetaData;
        }
        return null;
    }
    
    /**
     * Reads the YAML file at server.home/conf/internal-parentclients.yml. Top-level keys are
     * client ids, and each value is that client's detail map.
     */
    private static synchronized void initClientConfigMap(){
        // Checked again under the lock so that concurrent first callers load the file only once.
        if(internalClientsMap == null){
            // If server.home is unset, string concatenation produces a path starting with "null".
            String filePath = System.getProperty("server.home") + "/conf" + "/internal-parentclients.yml";
            FileInputStream fileInput = null;
            Map<String, OAuthClientMetaData> clientMap = new HashMap<String, OAuthClientMetaData>();

            try{
                fileInput = new FileInputStream(filePath);
                Yaml yaml = new Yaml();
                // An empty file makes load return null, and the keySet call then throws. The catch
                // below leaves the map null.
                Map<String, Map<String, Object>> configMap = (Map<String, Map<String, Object>>) yaml.load(fileInput);
                for(String clientId : configMap.keySet()){
                    Map<String, Object> clientDetails = configMap.get(clientId);
                    OAuthClientMetaData client = new OAuthClientMetaData(clientId, clientDetails);
                    clientMap.put(clientId, client);
                }                
                // The map is built locally and published only after every entry has parsed, so a
                // partial map never becomes visible.
                internalClientsMap = clientMap;
            } catch(Exception ex){
                LOGGER.log(Level.WARNING, "Exception in getting client metadata", ex);
            } finally {
                // Closed in the finally block so the file handle is released even when parsing
                // fails.
                if(fileInput != null){
                    try {
                        fileInput.close();
                    } catch (IOException ex) {
                        LOGGER.log(Level.WARNING, "Exception in closing File Input Stream", ex);
                    }
                }
            }
        }
    }

    /**
     * Needs a valid parent client id with sane metadata (OA105 otherwise). It creates a child
     * client of the parent's type in the app group chosen by that type and returns the new
     * client's id, secret and zid.
     */
    @Override
    public JSONObject createClient(String parentClientId, String clientName, String description) throws IAMException{                
        if(!Util.isValid(parentClientId)){
            LOGGER.log(Level.WARNING, "Invalid Parent Client Id");
            throw new IAMException(IAMException.IAMErrorCode.OA105);
        }
        OAuthClientMetaData metaData = getClientMapping(parentClientId);
        if(!Util.isValid(metaData)){
            LOGGER.log(Level.WARNING, "Invalid Client MetaData");
            throw new IAMException(IAMException.IAMErrorCode.OA105);
        }
        
        if(!Util.isValid(clientName)){
            // With no name given, the client takes the name from the parent's metadata.
            clientName = metaData.getClientName();
        }
        JSONObject json = new JSONObject();
        try {    	
            // The creator is the current user, and the parent client id is recorded as the client
            // domain.
            OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder oauth = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder()
                .setClientName(clientName)
                .setCreatedBy(IAMUtil.getCurrentUser().getZuid())
                .setZid(metaData.getZid())
                .setClientType(metaData.getClientType())
                .setClientDomain(parentClientId);


            OAuthResource.OAuthClientURI clientURI;
            // APPACCOUNT_INTERNAL clients go to the org app group and USER_INTERNAL clients to the
            // space app group.
            switch(metaData.getClientTypeEnum()){
                case APPACCOUNT_INTERNAL :
                    clientURI = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_ORG.getOAuthAppGroupID());
                    break;
                case USER_INTERNAL :
                    clientURI = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
                    break;
                default :
                    // This throw sits inside the try, so the catch below logs it and the method
                    // returns an empty JSON object.
                    throw new IAMException(IAMException.IAMErrorCode.OA108);
            }

            if(Util.isValid(description)){
                oauth.setDescription(description);
            }

            // The client is POSTed and then read back, because the generated id and secret are
            // only known after creation.
            URI createdClient = RestProtoUtil.POST((URI) (Object) clientURI, oauth.build());
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient)RestProtoUtil.GET(createdClient);
            json.put("client_id", client.getClientId());
            json.put("client_secret", client.getClientSecret());
            json.put("client_zid", client.getClientZid());
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while creating client", e);
        }
        return json;
    }
}
