/*
 * Implements the on-premise administration API by passing calls to shared user, service and org
 * helpers, and to resource URIs that read and write protobuf records. The scope methods turn
 * operation names into a BitSet mask that is stored with the scope. They then write one
 * description record for each recognised operation key, and updates and deletes clear the cached
 * scope list afterwards. The configuration methods write name/value records and then clear the
 * configuration caches, and the mail methods also reload the SMTP properties, so later reads see
 * the new values. The LDAP and client-portal template methods check the org or account first, then
 * upsert per-org records.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LDAPAuthentication;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.OnpremiseAPI;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.VOMap;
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
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.onprem.internal.AccountsService;
import com.zoho.accounts.onprem.mail.OnPremSendSMTPMail;
import com.zoho.accounts.onprem.util.OnPremiseAccountsSetup;
import com.zoho.accounts.onprem.util.OnPremiseUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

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

/**
 * Holds no state of its own besides the logger. Every method works through static helpers and
 * resource URIs, so any instance behaves the same as any other.
 */
public class OnpremiseAPIRestProtoImpl implements OnpremiseAPI{

    private static final Logger LOGGER = Logger.getLogger(OnpremiseAPIRestProtoImpl.class.getName());

    /**
     * Passes the service name and the "download" mode to the shared key helper and returns its
     * string unchanged. The service name is not checked here.
     */
    @Override
    public String getISCPrivateKey(String serviceName) throws IAMException
    {
        return Util.updatePrivateKeyAndPublicKey(serviceName,"download");
    }
   
    @Override
    public String addUsersToOrg(String emailId,String fullName,String displayName,String password,boolean isOneTimePassword,boolean isConfirmed,int expiryDays) throws IAMException
    {
        // Users added here always join the org whose admin zoid the on-premise helper reports, so
        // the caller cannot choose the org.
        long ZOID=OnPremiseUtil.getOrgAdminZoid();
        String response= Util.USERAPI.addUserToOrg(ZOID,emailId,password,fullName,displayName,isConfirmed,isOneTimePassword,expiryDays);
        // Only a confirmed user gets the follow-up email status change, with the status value 1 as
        // given. An unconfirmed user keeps whatever status addUserToOrg left.
        if(isConfirmed)
        {
            Util.USERAPI.changeEmailStatusInternal(emailId,1); 
        }
        return response;
    }

    /**
     * Forwards the caller's values and fills the remaining slots with fixed values: four false
     * flags after homepage, then -1 and null in the later positions. The boolean result is
     * returned as the service API gives it.
     */
    @Override
    public boolean addService(String servicename, String displayname, String servicedesc, String url, String homepage, int servicetype,String rourl,int orgmodel, int orgtype, int serviceorgtype, String appcode, int servicevalue) throws IAMException 
    {
        return Util.SERVICEAPI.addService(servicename, displayname, servicedesc, url, homepage,false, false, false, false, servicetype, rourl, orgmodel, orgtype, serviceorgtype,-1, appcode,null, servicevalue);
    }
    
    @Override
    public boolean updateService(String servicename, String displayname, String servicedesc, String url, String homepage, int servicetype,String rourl,int serviceorgaccounttype, int appaccaccounttype,int orgtype, int serviceorgtype , String appcode, int servicevalue) throws IAMException 
    {
        // An update needs the existing service id, so an unknown name is logged at SEVERE and
        // reported as false. The service is not created.
        Service service = Util.SERVICEAPI.getService(servicename);
        if(service == null)
        {   
            LOGGER.log(Level.SEVERE,"Service not exists: {0}. Please add service  ", new Object[]{servicename});
            return false;
        }
        // serviceorgaccounttype and appaccaccounttype are not forwarded. -1 goes in their two
        // places, next to the same fixed false, -1 and null values that addService passes.
        return Util.SERVICEAPI.updateService(service.getServiceId(), servicename, displayname, servicedesc, url, homepage, false, false,false, false, servicetype, rourl, -1, -1, orgtype, serviceorgtype, -1, appcode, null, servicevalue);
    }
    
    /**
     * Returns false, without throwing, for an unknown service, an invalid scope name or any
     * exception. If a description write fails after createScope has succeeded, the result is also
     * false, but the created scope stays in place.
     */
    @Override
    public boolean addScope(String servicename, String scopename,String scopedescription,ArrayList<String> operationlist,HashMap<String, String> operationsdescription,int internal, int isexposed) throws IAMException 
    {
        try
        {
            Service service=Util.SERVICEAPI.getService(servicename);

            if(service == null) 
            {
                LOGGER.log(Level.INFO,"No such service: {0}  ",new Object[]{servicename});
                return false;
            }

            if(!Util.isValid(scopename)) 
            {
                LOGGER.log(Level.INFO,"Invalid scopename:");
                return false;
            }
            // An invalid description is replaced by the scope name, and a valid one is stored
            // trimmed. For example, a null description with scope name "Contacts.READ" stores
            // "Contacts.READ".
            scopedescription = Util.isValid(scopedescription)?scopedescription.trim():scopename;
            // Normalises the scope type. Only APIKEY, GROUPSCOPE and OEMBED are kept as given, and
            // every other int, including unknown values, becomes OAUTH.
            internal = (internal != AccountsInternalConst.ScopeType.APIKEY.getScopeAsInt()) && (internal != AccountsInternalConst.ScopeType.GROUPSCOPE.getScopeAsInt()) && (internal != AccountsInternalConst.ScopeType.OEMBED.getScopeAsInt()) ? AccountsInternalConst.ScopeType.OAUTH.getScopeAsInt() :internal;
            BitSet allowedoperations = new BitSet();
            // A null list leaves the mask empty. Each name that resolves and reports itself as an
            // operation sets the bit at its value. Names that resolve but are not operations are
            // skipped silently, and unknown names are only logged.
            if(operationlist != null){
                for(String op : operationlist)
                {
                    OAuthTokenManager.OAuthScopeOperation ops = OAuthTokenManager.OAuthScopeOperation.getValue(op);
                    if(ops != null)
                    {
                        if(ops.getIsOpeartion())
                        {
                            allowedoperations.set(ops.getValue());
                        }
                    }
                    else
                    {
                        LOGGER.log(Level.WARNING, "Invalid operation provided for scope {0} operation {1}", new Object[]{scopename, op});
                    }
                }
            }
            // AccountsUtil.toInt flattens the mask to an int before it is persisted. The scope id
            // returned here is the key for every description URI below.
            String scpid = CSPersistenceAPIImpl.createScope(service.getServiceId(), scopename, scopedescription, internal,isexposed,AccountsUtil.toInt(allowedoperations));
            // A null map skips the description writes, so the scope is created with no
            // per-operation descriptions.
            if(operationsdescription!=null)
            {
                for(Iterator<Map.Entry<String, String>> itr = operationsdescription.entrySet().iterator(); itr.hasNext();)
                {
                    Map.Entry<String, String> entry = itr.next();
                    String operation = entry.getKey();
                    String operationdesc = entry.getValue();
                    AppResourceProto.App.Scope.ScopeDescriptions.Builder scbdesc = null;
                    // Keys match the eight fixed operation types case-sensitively. Any other key,
                    // such as "read", matches no case and is ignored. A null key throws inside the
                    // switch, and the method then returns false.
                    switch(operation)
                    {
                        case "ALL":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("ALL").setIsI18N(false);
                            // Each case upserts a non-i18n description under the same string it
                            // matched. A new operation type needs a case whose label and operation
                            // type are the same string.
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "ALL").POSTONPUT(scbdesc.build());
                            break;
                        case "WRITE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("WRITE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "WRITE").POSTONPUT(scbdesc.build());
                            break;
                        case "CREATE-UPDATE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CREATE-UPDATE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "CREATE-UPDATE").POSTONPUT(scbdesc.build());
                            break;
                        case "READ":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("READ").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "READ").POSTONPUT(scbdesc.build());
                            break;
                        case "CREATE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CREATE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "CREATE").POSTONPUT(scbdesc.build());
                            break;
                        case "UPDATE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("UPDATE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "UPDATE").POSTONPUT(scbdesc.build());
                            break;
                        case "DELETE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("DELETE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "DELETE").POSTONPUT(scbdesc.build());
                            break;
                        case "CUSTOM":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CUSTOM").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "CUSTOM").POSTONPUT(scbdesc.build());
                            break;
                    }
                }

            }
            return true;    
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while adding OAuthScope",ex);
            return false;
        }
    }
    
    @Override
    public boolean addSubScope(String servicename, String parentscope, ArrayList<String> subscopelist) throws IAMException 
    {
        try 
        {
            if(!Util.isValid(parentscope)) 
            {
                LOGGER.log(Level.INFO,"Invalid parentscope:{0}",new Object[]{parentscope});
                return false;
            }
            // The third argument false looks the parent up as a non-API-key scope, the same flag
            // updateScope derives from the scope type.
            OAuthScope scp = OAuthScope.getOAuthScope(servicename, parentscope,false);
            String scpid = scp.getGroupID();
            // A null list still returns true after the parent lookup, with nothing attached.
            if(subscopelist != null)
            {
               for(String subscope : subscopelist)
                {   
                    // Invalid subscope names are logged and skipped. An exception stops the loop
                    // and returns false, and the subscopes already posted stay attached.
                    if(Util.isValid(subscope))
                    {
                        // The subscope string is sent as the scope id of the sub-scope record
                        // under the parent's group id. It is not resolved or checked against
                        // existing scopes here.
                        RestProtoUtil.POST(AppResource.getSubScopesURI(servicename, scpid),AppResourceProto.App.Scope.SubScopes.newBuilder().setScopeId(subscope).build());
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "Invalid subscope: {0}", new Object[]{subscope});
                    }
                }  
            }
            return true;
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while adding OAuthSubScope",ex);
            return false;
        }
    }

    @Override
    public boolean updateScope(String servicename, String scopename, String scopedescription,int internal, int isexposed, ArrayList<String> operationlist, HashMap<String, String> operationsdescription) throws IAMException 
    {
        try
        {
            if(!Util.isValid(scopename)) 
            {
                LOGGER.log(Level.INFO,"Invalid scopename: {0}  ",new Object[]{scopename});
                return false;
            }
            // Unlike addScope, the type is not normalised and is persisted as given. Here it only
            // decides whether the existing scope is looked up among API-key scopes.
            boolean isApiKey = internal == AccountsInternalConst.ScopeType.APIKEY.getScopeAsInt();
            OAuthScope scp = OAuthScope.getOAuthScope(servicename, scopename,isApiKey);
            Service service=Util.SERVICEAPI.getService(servicename);
            // Applies the same description fallback as addScope: an invalid value becomes the
            // scope name, and a valid one is trimmed.
            scopedescription = Util.isValid(scopedescription)?scopedescription.trim():scopename;
            BitSet allowedoperations = new BitSet();
            // Builds the allowed-operations mask the same way as addScope. Only resolved names
            // that report themselves as operations set bits.
            if(operationlist != null)
            {
                for(String op : operationlist)
                {
                    OAuthTokenManager.OAuthScopeOperation ops = OAuthTokenManager.OAuthScopeOperation.getValue(op);
                    if(ops != null)
                    {
                        if(ops.getIsOpeartion())
                        {
                            allowedoperations.set(ops.getValue());
                        }
                    }
                    else
                    {
                        LOGGER.log(Level.WARNING, "Invalid operation provided for scope {0} : operation {1}", new Object[]{scopename, op});
                    }
                }
            }
            // Only an existing scope is updated. The id returned by updateScope, not the group id
            // that was looked up, is the key for the description writes below.
            String scpid = null;
            if(scp != null){
                scpid = CSPersistenceAPIImpl.updateScope(service.getServiceId(), scp.getGroupID(), scopename, scopedescription, internal,isexposed,AccountsUtil.toInt(allowedoperations));
            }
            // Descriptions are upserted per operation key, so keys missing from the map keep their
            // stored descriptions.
            if(operationsdescription!=null)
            {
                for(Iterator<Map.Entry<String, String>> itr = operationsdescription.entrySet().iterator(); itr.hasNext();)
                {
                    Map.Entry<String, String> entry = itr.next();
                    String operation = entry.getKey();
                    String operationdesc = entry.getValue();
                    AppResourceProto.App.Scope.ScopeDescriptions.Builder scbdesc = null;
                    // The switch follows addScope. Matching is case-sensitive, unknown keys are
                    // ignored, and each matched key writes a non-i18n description under the same
                    // operation type.
                    switch(operation)
                    {
                        case "ALL":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("ALL").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(servicename, scpid, "ALL").POSTONPUT(scbdesc.build());
                            break;
                        case "WRITE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("WRITE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(servicename, scpid, "WRITE").POSTONPUT(scbdesc.build());
                            break;
                        case "CREATE-UPDATE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CREATE-UPDATE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(), scpid, "CREATE-UPDATE").POSTONPUT(scbdesc.build());
                            break;
                        case "READ":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("READ").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(servicename, scpid, "READ").POSTONPUT(scbdesc.build());
                            break;
                        case "CREATE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CREATE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(servicename, scpid, "CREATE").POSTONPUT(scbdesc.build());
                            break;
                        case "UPDATE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("UPDATE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(servicename, scpid, "UPDATE").POSTONPUT(scbdesc.build());
                            break;
                        case "DELETE":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("DELETE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(servicename, scpid, "DELETE").POSTONPUT(scbdesc.build());
                            break;
                        case "CUSTOM":
                            scbdesc =  AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(operationdesc).setOperationType("CUSTOM").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(servicename, scpid, "CUSTOM").POSTONPUT(scbdesc.build());
                            break;
                    }
                }

            }
            // The scope cache is cleared only after all writes succeed, so readers then see the
            // new type, mask and descriptions. On an exception the method returns before this
            // line, and the cache is left as it was.
            OAuthScope.clearScopeCache();
            return true;  
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Exception occurred while updating OauthScope :{0}",new Object[]{scopename});
            return false;
        }
    }
    
    @Override
    public boolean deleteScope(String servicename, String scopename)throws IAMException 
    {
        try
        {
            // An invalid name returns false before any lookup.
            if(!Util.isValid(scopename)) 
            {
                LOGGER.log(Level.INFO,"Invalid scopename: {0}  ",new Object[]{scopename});
                return false;
            }
            // Resolves the scope as a non-API-key scope, deletes it by group id, then clears the
            // cache. Any failure, including a name that resolves to no scope, ends in the catch
            // and returns false.
            OAuthScope scp = OAuthScope.getOAuthScope(servicename, scopename,false);
            CSPersistenceAPIImpl.deletScope(servicename, scp.getGroupID());
            OAuthScope.clearScopeCache();
            return true;
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Exception occurred while deleting Outhscope: {0}",new Object[]{scopename});
            return false;
        }
    }
    
    @Override
    public int updateSystemConfigurations(VOMap<Object> configurations) throws IAMException
    {
        // Returns the number of entries written. It is 0 on non-on-premise deployments and for an
        // invalid or empty map. For example, a map holding two keys upserts both and returns 2.
        int count = 0;
        if(Util.isOnPremise() && IAMUtil.isValid(configurations))
        {
            Map<String,Object> configMap = configurations.getAllData();
            if(IAMUtil.isValid(configMap) && !configMap.isEmpty())
            {
                // All entries go to the system configuration in one upsert call. The count below
                // is the map size, not a number the upsert reports.
                AccountsService.upsertSystemConfiguration(configMap);
                // Clears both the accounts-wide cache and the app-level configuration cache, so
                // later reads fetch the upserted values rather than cached ones.
                AccountsConfiguration.clearConfiguration();
                AppConfiguration.getInstance("AaaServer").clearConfiguration();
                count = configMap.size();
            }
        }
        return count;
    }

    /**
     * Reports rejections and lookup failures as an "error" field in the returned object instead of
     * throwing. Only a ResourceException from the lookup is converted this way.
     */
    @Override
    public JSONObject getClientDetails(String space,String clientName) throws IAMException{
		JSONObject json = new JSONObject();
        // Returns at once off-premise, before the inputs are checked.
        if(!Util.isOnPremise()){
            json.put("error","API not allowed for oncloud");
            return json;
        }
        if(!Util.isValid(space)||!Util.isValid(clientName)){
            json.put("error", "Invalid space or client name");
            return json;
        }
        try{
            // Matches the client by exact name within the given space. The redirect URLs are
            // requested as a sub-resource of the same GET, so no second call is needed.
            Criteria criteria = new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_NAME, Criteria.Comparator.EQUALS, clientName,false);
            OAuthResourceProto.OAuthAppGroup.OAuthClient client =(OAuthResourceProto.OAuthAppGroup.OAuthClient) OAuthResource.getOAuthClientURI(space).getQueryString().setCriteria(criteria).addSubResource(OAuthResource.RESOURCE.OAUTHREDIRECTURL.table()).build().GET();
            // A lookup that finds no matching client comes back as null and is reported as an
            // error, not thrown.
            if(client==null){
                json.put("error", "Client ID does not exist");
                return json;
            }
            // The client id and secret are copied from the fetched record into the response.
            json.put("client_id",client.getClientId());
            json.put("client_secret",client.getClientSecret());
            // redirect_urls stays null when the client has no valid redirect list. org.json's put
            // with a null value removes the key, so the field is then absent rather than an empty
            // array.
            JSONArray array = null;
            if(Util.isValid(client.getOAuthRedirectURLList())){
                array = new JSONArray();
                for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL url: client.getOAuthRedirectURLList()){
                    array.put(url.getRedirectUrl());
                }
            }
            json.put("redirect_urls",array);
            return json;
        }catch(ResourceException e){
            json.put("error","Exception while fetching client");
            return json;
        }
		 
    }

    @Override
    public boolean updateMailSystemConfigurations(String host, String portNumber, String fromEmail,String userName, String password,String isSMTPAuthEnabled, String connectionProtocol) throws IAMException
    {
        // Each parameter is written only when valid, so callers can update a subset. Passing only
        // host and port upserts two records, leaves the other five untouched and returns true.
        boolean isConfigsUpdated = false;
        try
        {
            if(IAMUtil.isValid(host))
            {
                // Host, port and sender use the names from AccountsConfiguration constants. The
                // four settings below use literal names, which deleteMailSystemConfigurations must
                // list the same way.
                AppResourceProto.App.Configuration hostConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName(AccountsConfiguration.MAIL_SMTP_HOST.getConfigName()).setConfigValue(host).build();
                AppResource.getConfigurationURI("AaaServer", AccountsConfiguration.MAIL_SMTP_HOST.getConfigName()).POSTONPUT(hostConfig);
                isConfigsUpdated = true;
            }
            if(IAMUtil.isValid(portNumber))
            {
                AppResourceProto.App.Configuration portNumberConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName(AccountsConfiguration.MAIL_SMTP_PORT.getConfigName()).setConfigValue(portNumber).build();
                AppResource.getConfigurationURI("AaaServer", AccountsConfiguration.MAIL_SMTP_PORT.getConfigName()).POSTONPUT(portNumberConfig);
                isConfigsUpdated = true;
            }
            if(IAMUtil.isValid(fromEmail))
            {
                AppResourceProto.App.Configuration fromEmailConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName()).setConfigValue(fromEmail).build();
                AppResource.getConfigurationURI("AaaServer", AccountsConfiguration.MAIL_SMTP_FROM.getConfigName()).POSTONPUT(fromEmailConfig);
                isConfigsUpdated = true;
            }
            if(IAMUtil.isValid(userName))
            {
                AppResourceProto.App.Configuration SMTPUserNameConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("smtp.username").setConfigValue(userName).build();
                AppResource.getConfigurationURI("AaaServer", "smtp.username").POSTONPUT(SMTPUserNameConfig);
                isConfigsUpdated = true;
            }
            if(IAMUtil.isValid(password))
            {
                // The SMTP password is encrypted with the setup's encrypt call under the given
                // label before it is stored. The plain password is never written to the record.
                AppResourceProto.App.Configuration SMTPPasswordConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("smtp.password").setConfigValue(OnPremiseAccountsSetup.getInstance().encrypt("iamsecret", password, false)).build();
                AppResource.getConfigurationURI("AaaServer", "smtp.password").POSTONPUT(SMTPPasswordConfig);
                isConfigsUpdated = true;
            }
            if(IAMUtil.isValid(isSMTPAuthEnabled))
            {
                // Boolean.valueOf gives true only for "true" in any letter case. For example,
                // "yes" or "1" is stored as "false".
                boolean isAuthEnabled=Boolean.valueOf(isSMTPAuthEnabled);
                AppResourceProto.App.Configuration SMTPAuthConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("smtp.auth.enable").setConfigValue(String.valueOf(isAuthEnabled)).build();
                AppResource.getConfigurationURI("AaaServer", "smtp.auth.enable").POSTONPUT(SMTPAuthConfig);
                isConfigsUpdated = true;
            }
            if(IAMUtil.isValid(connectionProtocol))
            {
                AppResourceProto.App.Configuration connectionProtocolConfig = AppResourceProto.App.Configuration.newBuilder().setConfigName("mail.smtp.secureconnection.protocol").setConfigValue(connectionProtocol).build();
                AppResource.getConfigurationURI("AaaServer", "mail.smtp.secureconnection.protocol").POSTONPUT(connectionProtocolConfig);
                isConfigsUpdated = true;
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occurred while updating mail server configurations", e);
            // Any write failure is rethrown as Z101. Records written before the failure stay in
            // place, and the caches are not cleared because the block below is never reached.
            throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
        }
        // Clearing the caches and reloading SMTP happen only when something was written. A call
        // with every parameter invalid changes nothing and returns false.
        if(isConfigsUpdated)
        {
            AccountsConfiguration.clearConfiguration();
            AppConfiguration.getInstance("AaaServer").clearConfiguration();
            OnPremSendSMTPMail.reInitSMTPProperties();
        }
        return isConfigsUpdated;
    }

    @Override
    public boolean deleteMailSystemConfigurations() throws IAMException
    {
        // Lists the seven config names that updateMailSystemConfigurations can write. A new mail
        // setting added there must also be added here, or it will survive a delete.
        List<String> configNames = new ArrayList<String>();
        configNames.add(AccountsConfiguration.MAIL_SMTP_HOST.getConfigName());
        configNames.add(AccountsConfiguration.MAIL_SMTP_PORT.getConfigName());
        configNames.add(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName());
        configNames.add("smtp.username");
        configNames.add("smtp.password");
        configNames.add("smtp.auth.enable");
        configNames.add("mail.smtp.secureconnection.protocol");
        // The IN criteria selects every listed name, so all the records go in a single DELETE.
        Criteria criteria = new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_NAME, Criteria.Comparator.IN, configNames);
        // The URI's name segment is fixed to the literal shown. The criteria, not that segment,
        // decides which records are removed.
        RestProtoUtil.DELETE(AppResource.getConfigurationURI("AaaServer", "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build());
        AccountsConfiguration.clearConfiguration();
        AppConfiguration.getInstance("AaaServer").clearConfiguration();
        // Clears the same caches and reloads SMTP as the update path. The result is true whenever
        // the DELETE call does not throw.
        OnPremSendSMTPMail.reInitSMTPProperties();
        return true;
    }

    @Override
    public LDAPAuthentication getLDAPAuthentication(String ZOID) throws IAMException{
        // A blank ZOID is rejected with O111 before any lookup.
        if(!IAMUtil.isValid(ZOID)){
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }
        Map<String, Object> data = new HashMap<String, Object>();
        try
        {
            // Selects every account configuration whose name starts with the LDAP configuration
            // prefix, so new LDAP keys are picked up without changes here.
            Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME, Criteria.Comparator.STARTS_WITH, LDAPAuthentication.Configuration.getConfigurationPrefix());
            Accounts.AccountConfigurationURI uri = Accounts.getAccountConfigurationURI(ZOID).getQueryString().setCriteria(c).build();
            AccountsProto.Account.AccountConfiguration[] confs = (AccountsProto.Account.AccountConfiguration[]) RestProtoUtil.GETS(uri);
            if (confs != null)
            {
                for (AccountsProto.Account.AccountConfiguration conf : confs)
                {
                    String configValue = conf.getConfigValue();
                    // getConfiguration maps each stored name back to its enum constant. That
                    // constant's name() becomes the key in the map.
                    LDAPAuthentication.Configuration adConfig = LDAPAuthentication.Configuration.getConfiguration(conf.getConfigName());
                    // AD_PASSWORD is left out of the map, so the returned object does not carry
                    // the stored encrypted password.
                    if (adConfig != LDAPAuthentication.Configuration.AD_PASSWORD)
                    {
                        data.put(adConfig.name(), configValue);
                    }
                }
            }
            // Stores the org id under the key "ZAID", next to the config entries and the three AD
            // policy flags read from OrgPolicy.
            data.put("ZAID", ZOID);
            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(ZOID));
            data.put(OrgPolicy.Policy.AD_SIGNIN_ENABLED.getName(), orgPolicy.isSigninUsingADEnabled());
            data.put(OrgPolicy.Policy.AD_SYNC_ENABLED.getName(), orgPolicy.isADSyncEnabled());
            data.put(OrgPolicy.Policy.AD_SIGNIN_ENFORCED.getName(), orgPolicy.isADSigninEnforced());
        }
        catch (Exception e)
        {
            // Failures are only logged. The caller still gets an object built from whatever
            // entries were collected before the failure, possibly none.
            LOGGER.log(Level.SEVERE, "Exception while fetching AD data for: {0} {1}", new Object[]{ZOID, e});
        }
        return new LDAPAuthentication(data);
    }

    @Override
    public String updateLDAPAuthentication(String ZOID,LDAPAuthentication ldapAuth) throws IAMException
    {
        if(!IAMUtil.isValid(ZOID))
        {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }
        // The current user's role is checked against the target org before any read or write. A
        // failed check throws ACL01.
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), IAMUtil.getLong(ZOID), false, null))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        try
        {
            Org org=Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));
            // An absent org, or one with status 0, throws O123. That throw is inside the try, so
            // it reaches the caller rewrapped as Z101 with O123's message.
            if(org==null || org.getOrgStatus()==0)
            {
                throw new IAMException(IAMException.IAMErrorCode.O123);
            }
            // Each AD setting is upserted only when valid, so blank fields keep their stored
            // values.
            if(IAMUtil.isValid(ldapAuth.getDomainController()))
            {
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID, LDAPAuthentication.Configuration.AD_DOMAIN_CONTROLLER), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(ldapAuth.getDomainController()).build());
            }
            if(IAMUtil.isValid(ldapAuth.getBaseDomain()))
            {
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID, LDAPAuthentication.Configuration.AD_BASEDOMAIN), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(ldapAuth.getBaseDomain()).build());
            }
            if(IAMUtil.isValid(ldapAuth.getUserName()))
            {
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID, LDAPAuthentication.Configuration.AD_USERNAME), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(ldapAuth.getUserName()).build());
            }
            if(IAMUtil.isValid(ldapAuth.getPassword()))
            {
                // The AD password is encrypted under the given label before it is stored, and is
                // then skipped when getLDAPAuthentication reads the settings back.
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID, LDAPAuthentication.Configuration.AD_PASSWORD), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(AccountsSetup.getInstance().encrypt("accounts.ear.secret.label", ldapAuth.getPassword(), false)).build());
            }
            // The sync interval is written only when positive. Zero or a negative value keeps the
            // stored interval.
            if(ldapAuth.getSchedulerIntervalInDays()>0)
            {
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(ZOID, LDAPAuthentication.Configuration.AD_SYNC_INTERVAL), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(""+ldapAuth.getSchedulerIntervalInDays()).build());
            }
            // The three policy flags are always written as strings, because a boolean has no blank
            // state. A false isADSyncEnabled, for example, stores "false" and overwrites a stored
            // "true".
            RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(ZOID,OrgPolicy.Policy.AD_SIGNIN_ENABLED.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyValue(ldapAuth.isADSigninEnabled()+"").build());
            RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(ZOID,OrgPolicy.Policy.AD_SYNC_ENABLED.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyValue(ldapAuth.isADSyncEnabled()+"").build());
            RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(ZOID,OrgPolicy.Policy.AD_SIGNIN_ENFORCED.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyValue(ldapAuth.isADSigninEnforced()+"").build());
            // The message gives the next execution time of the ADUserSync scheduler, formatted as
            // day/month/year-hours:minutes:seconds in the server's default time zone.
            return "Next sync will happen only at "+new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss").format(new Date(OnPremiseUtil.getSchedulerExecutionTime("ADUserSync")));
        }
        catch (Exception e)
        {
            // The failure log carries the ZOID, domain controller and base domain, but not the
            // password.
            LOGGER.log(Level.SEVERE, "Exception while adding LDAPAuthentication for org : ZOID: {0} dc url: {1} basedomain : {2}", new Object[]{ZOID, ldapAuth.getDomainController(), ldapAuth.getBaseDomain()});
            throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
        }
    }

    @Override
    public boolean updateAppAccountTemplate(int orgType,String zaaid, int templateValue, AccountsProto.Account.AppAccount.Template template) throws IAMException 
    {
        // Only client accounts are accepted. Any other ZAAID throws O101 before any lookup.
        if(!ClientPortalUtil.isClientAccount(zaaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        boolean isMigratedAcc = true;
        // When no ZAID can be derived from the ZAAID, the account is treated as not migrated and
        // the ZAAID is also used as the ZAID.
        if(!Util.isValid(zaid))
        {
            zaid = zaaid;
            isMigratedAcc = false;
        }
        // The template value must map to a known ClientPortalTemplate, otherwise CP106 is thrown.
        AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate.valueOfInt(templateValue);
        if(tpl == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.CP106);
        }
        String serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null;
        // Needs both template value 4 and a current service whose name matches the CREATOR org
        // type's service name, ignoring case. With no current service the name is null and the
        // check is false.
        boolean isServiceAllowed = 4 == tpl.getTemplateValue() && AccountsConstants.OrgType.CREATOR.getServiceName().equalsIgnoreCase(serviceName);
        boolean isSMStpl = AccountsInternalConst.Template.SMS.getTemplateType() == template.getTemplateType();
        // Only non-migrated accounts are moved to the rebrand ZAAID, and only for SMS templates or
        // the allowed-service case. Migrated accounts keep the ZAAID passed in.
        if(!isMigratedAcc && (isSMStpl || isServiceAllowed))
        {
            zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);
        }
        String tplName = tpl.getDbName();
        // Copies the caller's template and overwrites its name with the template's DB name, so the
        // stored name always matches the name segment of the URI.
        AccountsProto.Account.AppAccount.Template.Builder tplbuilder = AccountsProto.Account.AppAccount.Template.newBuilder().mergeFrom(template).setTemplateName(tplName);
        // Upserts under the ZAID, the possibly replaced ZAAID and the template name. There is no
        // catch here, so exceptions from the write reach the caller.
        RestProtoUtil.POSTonPUT(Accounts.getTemplateURI(zaid, zaaid, tplName), tplbuilder.build());
        return true;
    }

}
