/*
 * Turns scope strings such as "app.scope.operation" into scope objects and per-operation scope
 * details, backed by four static maps that are built lazily from the scope records of every
 * service. initOAuthScopeCache pages through each service's scope records and wraps each one in an
 * OAuthScope tagged with a type. It then fills maps from a lower-cased "service_scope" key (plus
 * "_api" for API-key scopes) to scope ID, from scope ID to OAuthScope, and from service name to
 * its OAuth and API scope IDs. Lookups build these maps first when they are null, and
 * clearScopeCache nulls them so the next lookup rebuilds them. Group scopes expand into their
 * sub-scopes' records on their first getScopes call. Further helpers check scope exposure and a
 * user's restricted-scope grants, build HTML-encoded description JSON, and swap device-token scope
 * IDs with "app.scope" text.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.ScopeExposedType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResource.RESOURCE;
import com.zoho.accounts.AppResource.ScopeURI;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions;
import com.zoho.accounts.AppResourceProto.App.Scope.SubScopes;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthZID.UserRestrictedScope;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScopeType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps one scope record, or one internal scope name, together with its per-operation
 * descriptions, allowed-operation bitmask, exposure type and, for group scopes, the records of its
 * sub-scopes.
 */
public class OAuthScope {
	
    static final Logger LOGGER = Logger.getLogger(OAuthScope.class.getName());
    
    /**
     * Scope type codes held in scopeType. initOAuthScopeCache picks SCOPE, GROUP_SCOPE, API_SCOPE
     * or OEMBED_SCOPE from a record's internal field, while INTERNAL_SCOPE is set only by the
     * service-name/scope-name constructor.
     */
    public static final int SCOPE = 1;
    public static final int GROUP_SCOPE = 2;
    public static final int INTERNAL_SCOPE = 3;
    public static final int API_SCOPE = 4;
    public static final int OEMBED_SCOPE = 5;
    
    /**
     * Appended to the lookup key of API-key scopes, so an OAuth scope and an API-key scope with
     * the same name in one service get separate keys, for example "svc_items" and "svc_items_api".
     */
    public static final String API_KEY_SUFIX = "_api" ;
    
    private String appName ;
    private String oauthScopeName ;
    private String scopeDefaultDescription ;
    /**
     * Keyed by operation name such as "READ", "WRITE" or the combined "CREATE-UPDATE";
     * getDescription(BitSet) picks entries from it by these keys.
     */
    private Map<String,ScopeDescriptions> oauthScopeDesc;
    private int scopeType;
    /**
     * Bitmask of allowed operations, turned into a BitSet by AccountsUtil.toBitSet and compared
     * through OAuthScopeDetails.isOperationAllowed.
     */
    private int allowedOperationType;
    private String oauthScopeGroupID;
    /**
     * For a non-group scope this holds just its own record; for a group scope it starts empty and
     * loadSubScopes fills it with the records of the sub-scopes.
     */
    private List<App.Scope> oauthScopeList;
    
    private App.Scope parentScope;
    /**
     * Set to false when a group scope has no sub-scopes, or when one of its sub-scopes allows
     * CUSTOM together with other operations; addscopes and getOAuthDefaultScope reject scopes
     * marked invalid.
     */
    private boolean isValidScope = true;
    private ScopeExposedType scopeExposedtype = null;
    private List<SubScopes> subScopes = new ArrayList<>();
    /**
     * Read once when the class loads, with false as the default; when false, addscopes and
     * getScopeDetail reject internal scopes whose isCharm is true.
     */
    public static boolean isCharmServer = Boolean.valueOf(AccountsConfiguration.getConfiguration("is.charm.setup", "false"));
    
    
    public OAuthScope(App.Scope scope , int type) {
        this.appName = scope.getParent().getAppName() ;
        this.oauthScopeName = scope.getScope() ;
        // toMap builds the per-operation description map; when the record's list is null it makes
        // generic "<OP> <description>" entries for every operation instead.
        this.oauthScopeDesc = toMap(scope.getScopeDescriptionsList(), scope.getDescription());
        this.scopeDefaultDescription = scope.getDescription();
        this.oauthScopeGroupID = scope.getScopeId() ;
        this.oauthScopeList = new ArrayList<>();
        this.parentScope = scope;
        this.allowedOperationType = scope.getOperationType();
        scopeExposedtype = AccountsConstants.ScopeExposedType.getScopeExposedType(scope.getExposed());
        this.scopeType = type;
        // A group scope does not add its own record to oauthScopeList, so that getScopes later
        // fills the list with sub-scope records; an empty or null sub-scope list marks the group
        // invalid at once.
        if (type == GROUP_SCOPE) {
            subScopes = scope.getSubScopesList();
            if (subScopes == null || subScopes.isEmpty()) {
                isValidScope = false;
            }
        } else {
            oauthScopeList.add(scope);
        }
    }
    
    /**
     * Builds an internal scope. Callers pass only names that OAuthInternalScope recognizes
     * (addscopes and getScopeDetail check getInternalscope, and getScope and
     * getDeviceTokenScopesAsString check isInternalscope), because internalScope is used below
     * without a null check.
     */
    public OAuthScope(String servName, String scope) {
    		OAuthInternalScope internalScope = OAuthInternalScope.getInternalscope(scope);
    		this.appName = servName ;
        this.oauthScopeName = scope ;
        oauthScopeDesc = new HashMap<>();
        // Only the ALL key gets a description, so getDescription(BitSet) returns it directly only
        // when the full-access branch matches; any other operation set falls through to generated
        // text.
        oauthScopeDesc.put(OAuthScopeOperation.ALL.name(), OAuthConstants.OAuthInternalScope.getDescription(scope));
        this.scopeDefaultDescription = OAuthConstants.OAuthInternalScope.getDescription(scope).getDescription();
        // The synthetic record uses the scope name as its scope ID and a lower-cased parent app
        // name, while this.appName keeps servName exactly as it was passed.
        App.Scope scp = App.Scope.newBuilder().setScope(scope).setScopeId(scope).setExposed(internalScope.getScopeExposedType().getScopeExposedType()).setParent(App.Scope.Parent.newBuilder().setAppName("AaaServer".toLowerCase()).build()).build();
        this.oauthScopeList = new ArrayList<>();
        this.oauthScopeGroupID = scope;
        this.oauthScopeList.add(scp);
        scopeExposedtype = internalScope.getScopeExposedType();
        // parentScope stays null and allowedOperationType stays 0 for instances built here.
        this.scopeType = INTERNAL_SCOPE;
    }
    
    /**
     * To get parent application name
     * @return application name
     */
    public String getAppName() {
        return appName;
    }
    
    /**
     * To get the general name of the scope (not specific to operation type)
     * @return scope name
     */
    public String getScopeName() {
        return oauthScopeName;
    }
    
    /**
     * To get the scope details
     * @return
     */
    public App.Scope getParentScope() {
        return parentScope;
    }
    
    /**
     * To get allowed operation type
     * @return operation type
     */
    public int getAllowedOperationType() {
        return allowedOperationType;
    }
    
    /**
     * To get the description basedd on operation list 
     * <br/>
     * This will get the description based on the passed operation type by performing various operations to get the description list.
     * @param ops
     * @return list of descriptions
     */
    public List<ScopeDescriptions> getDescription(BitSet ops) {
    	// Tries combined descriptions in a fixed order and returns the first one the map holds:
    	// full access (the ALL bit, or all four of READ, CREATE, UPDATE, DELETE) gives ALL, then
    	// write access gives WRITE, then read-only gives READ, then CREATE plus UPDATE without
    	// READ or DELETE gives "CREATE-UPDATE". When a branch matches but its key is missing,
    	// checking continues with the next branch. Example: READ, CREATE, UPDATE and DELETE set,
    	// with no "ALL" key but a "WRITE" key, returns only the WRITE description.
    	if((ops.get(OAuthScopeOperation.ALL.getValue())) || (ops.get(OAuthScopeOperation.READ.getValue()) && ops.get(OAuthScopeOperation.CREATE.getValue()) && ops.get(OAuthScopeOperation.UPDATE.getValue()) && ops.get(OAuthScopeOperation.DELETE.getValue()))) {
        	String name = OAuthScopeOperation.ALL.name();
            if (oauthScopeDesc.containsKey(name)) {
                return toList(oauthScopeDesc.get(name));
            }
        }
    	if(ops.get(OAuthScopeOperation.WRITE.getValue()) || (ops.get(OAuthScopeOperation.CREATE.getValue()) && ops.get(OAuthScopeOperation.UPDATE.getValue())  && ops.get(OAuthScopeOperation.DELETE.getValue()))) {
        	String name = OAuthScopeOperation.WRITE.name();
            if (oauthScopeDesc.containsKey(name)) {
                return toList(oauthScopeDesc.get(name));
            }
        }
        
        if (ops.get(OAuthScopeOperation.READ.getValue()) && !ops.get(OAuthScopeOperation.UPDATE.getValue()) && !ops.get(OAuthScopeOperation.DELETE.getValue()) && !ops.get(OAuthScopeOperation.CREATE.getValue())) {
            String name = OAuthScopeOperation.READ.name();
            if (oauthScopeDesc.containsKey(name)) {
                return toList(oauthScopeDesc.get(name));
            }
        }
        if (ops.get(OAuthScopeOperation.CREATE.getValue()) &&  ops.get(OAuthScopeOperation.UPDATE.getValue()) && !ops.get(OAuthScopeOperation.DELETE.getValue()) && !ops.get(OAuthScopeOperation.READ.getValue())) {
            String name = OAuthScopeOperation.CREATE.name() +"-"+OAuthScopeOperation.UPDATE.name();
            if (oauthScopeDesc.containsKey(name)) {
                
                return toList(oauthScopeDesc.get(name));
            }
        }
        
        // Fallback: one entry for each set operation that has its own description, plus one
        // generated entry covering the set operations that have none. Example: READ and DELETE
        // set, with only READ in the map, gives the READ description and "DELETE <default
        // description>".
        List<ScopeDescriptions> scpList = new ArrayList<>();
        String operationName = "";
        for (OAuthScopeOperation op : OAuthScopeOperation.values()) {
            if (ops.get(op.getValue())) {
                if (oauthScopeDesc.containsKey(op.name())) {
                    scpList.add(oauthScopeDesc.get(op.name()));
                } else {
                    operationName += op.name()+",";
                }
            }
        }
        if (!(operationName == "")) { 
            // The operation-type text keeps its trailing comma, while the description strips it:
            // "CREATE,DELETE," becomes the description "CREATE,DELETE <default description>".
            scpList.add(ScopeDescriptions.newBuilder().setOperationType(operationName).setDescription(operationName.substring(0, operationName.length()-1)+" "+ getDescription()).setIsI18N(false).build());
        }  
        
        return scpList;
    }
    
    /**
     * To get specific operation description
     * @param name
     * @return OAuthScopeDescription
     */
    public ScopeDescriptions getDescription(String name) {
        // Returns null when the map has no entry for that operation name.
        return oauthScopeDesc.get(name);
    }
    
    /**
     * To get default description to any operations
     * @return default decription
     */
    public String getDescription() {
        return scopeDefaultDescription;
    }
    
    /**
     * To get group ID (scope ID)
     * @return scope ID
     */
    public String getGroupID() {
        return oauthScopeGroupID;
    }
    
    /**
     * To get the type of scope
     * <br/> SCOPE = 1 
     * <br/> GROUP_SCOPE = 2
     * <br/> INTERNAL_SCOPE = 3
     * @return scope type
     */
    public int getScopeType() {
        return scopeType;
    }
    
    /**
     * To check whether is it a group scope
     * @return true/false
     */
    public boolean isGroupScope() {
        return (getScopeType() == GROUP_SCOPE);
    }
    
    /**
     * Built from getScopes, so for a group scope these are the sub-scopes' IDs, and calling this
     * triggers the lazy sub-scope load.
     */
    public List<String> getScopeIds() {
        List<String> sIdList = new ArrayList<>();
        for (App.Scope s : getScopes()) {
            sIdList.add(s.getScopeId());
        }
        return sIdList;
    }
    
    /**
     * To get scope
     * @return
     */
    public List<App.Scope> getScopes() {
        // On the first call for a group scope, its sub-scopes are loaded while holding this
        // instance's lock, and the instance is then stored again under its group ID in the shared
        // ID map. If no sub-scope resolves, the list stays empty and the load is retried on the
        // next call.
        if(scopeType == GROUP_SCOPE && oauthScopeList.isEmpty()) {
            synchronized (this){
                loadSubScopes();
                oAuthServiceScopeIDToScopeCache.put(getGroupID(),this);
            }
        }
        return oauthScopeList;
    }
    
    /**
     * Looks up each sub-scope by ID in the shared ID map and skips IDs that are unknown. It adds
     * the sub-scope's own getScopes result, so a nested group is expanded through its own lazy
     * load.
     */
    private void loadSubScopes() {
        for (SubScopes su : subScopes) {
            String scpID = su.getScopeId();
            OAuthScope subScope = getOAuthScope(scpID);
            if( subScope == null ) {
                continue;
            }
            oauthScopeList.addAll(subScope.getScopes());
            // A sub-scope whose mask has CUSTOM together with other bits marks this group invalid
            // and stops the loop; a mask holding only CUSTOM passes. The sub-scope's records are
            // added before this check, so they stay in the list.
            if (OAuthScopeDetails.isOperationAllowed(subScope.allowedOperationType, OAuthScopeOperation.CUSTOM) && !AccountsUtil.toBitSet(subScope.allowedOperationType).equals(AccountsUtil.toBitSet(OAuthScopeOperation.CUSTOM.getValue()))) {
                isValidScope = false;
                break;
            }
           // When the group's allowed operations do not cover a sub-scope's operations, this is
           // only logged at SEVERE and loading goes on.
           if (!OAuthScopeDetails.isOperationAllowed(allowedOperationType, subScope.getAllowedOperationType())) {
                LOGGER.log(Level.SEVERE, "OAuth group scope operation type not valid for subscope {0}.{1} sub scope {2}.{3}",new Object[]{appName,oauthScopeName,subScope.getAppName(),subScope.getScopeName()});
           }
        }
    }
    
    /**
     * To get the scope exposure type
     * @return
     */
    public ScopeExposedType getScopeExposedType() {
        return scopeExposedtype;
    }
    
    /**
     * Static lookup tables, all null until initOAuthScopeCache runs and null again after
     * clearScopeCache. Keys are lower-cased "service_scope" strings (with "_api" for API-key
     * scopes), scope IDs, or lower-cased service names.
     */
    private static Map<String , String> oAuthServiceScopeToScopeIDCache = null;
    private static Map<String , OAuthScope> oAuthServiceScopeIDToScopeCache = null;
    private static Map<String , List<String>> oAuthServiceToAllOAuthScopeIDCache = null;
    private static Map<String , List<String>> oAuthServiceToAllAPIScopeIDCache = null;
    
    /**
     * Returns the shared map field itself. It is still null if initialization returned early
     * because no services were found.
     */
    public static Map<String , OAuthScope> getAllOAuthScopeIDvsScope() throws ResourceException {
        if ( oAuthServiceScopeIDToScopeCache == null ) {
        		initOAuthScopeCache();
        }
        return oAuthServiceScopeIDToScopeCache;
    }
    
    /**
     * To get OAuth Scope
     * @param appName
     * @param scopeName
     * @param isApiKey
     * @return OAuthScope
     * @throws OAuthException
     */
    public static OAuthScope getOAuthScope(String appName , String scopeName , boolean isApiKey) throws OAuthException {
        // Resolves the app first by service name and then by alias; a lookup error or an unknown
        // app both end in invalid_scope.
        appName = OAuth2Util.resolveAppName(appName);
        Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(appName);
        try {
            if (app == null) {
                app = Util.SERVICEAPI.getServiceByAliasName(appName);
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting app {0}", appName);
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
        }
        if( app == null ) {
            LOGGER.log(Level.WARNING, "Exception while getting app {0}", appName);
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
        }
        return getOAuthScope(app ,scopeName, isApiKey);
    }
    
    /**
     * Builds the same key that initOAuthScopeCache stores: service "Svc", scope "Items" and
     * isApiKey true give "svc_items_api". Returns null when the maps could not be built or the key
     * is unknown.
     */
    public static OAuthScope getOAuthScope(Service app ,String scopeName , boolean isApiKey) {
        if(oAuthServiceScopeToScopeIDCache == null) {
            try {
                initOAuthScopeCache();
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while initializing scope map",e);
            }
        }
        String key = app.getServiceName().toLowerCase() + "_" + scopeName.toLowerCase();
        if (isApiKey) {
            key = key + API_KEY_SUFIX;
        }
        // Initialization errors above are only logged, so the map can still be null here.
        if(oAuthServiceScopeToScopeIDCache == null) {
            return null;
        }
        String scopeId = oAuthServiceScopeToScopeIDCache.get(key);
        if (scopeId == null) {
            return null;
        }
        return oAuthServiceScopeIDToScopeCache.get(scopeId);
    }
    
    /**
     * Synchronized, and it rebuilds only when at least one map is null. All four maps are built as
     * locals and assigned together at the end, so a ResourceException thrown while loading leaves
     * the fields as they were.
     */
    public synchronized static void initOAuthScopeCache() throws ResourceException {
    		if(oAuthServiceScopeToScopeIDCache == null || oAuthServiceScopeIDToScopeCache == null || oAuthServiceToAllOAuthScopeIDCache == null || oAuthServiceToAllAPIScopeIDCache == null) {
    		    	Map<String ,String> oAuthServiceScopeToScopeCachetemp = new HashMap<>();
            Map<String ,OAuthScope> oAuthServiceScopeIDToScopeCachetemp = new HashMap<>();
            Map<String , List<String>> oAuthServiceToAllScopeCacheTemp = new HashMap<>();
            Map<String , List<String>> oAuthServiceToAllAPIScopeCacheTemp = new HashMap<>();
            Collection<Service> services = IAMProxy._getIAMInstance().getServiceAPI()._getAllServices();
            
            // With no services the method returns before any assignment, and the maps stay null.
            if(services == null) {
                return;
            }
            ScopeURI scURI = null;
            App.Scope[] scopeMessages = null ;
            for(Service service : services ) {
            		// Requests each service's scopes together with their sub-scope and description
            		// tables. The first page comes from GETS and later pages from next() while
            		// hasNext(); a failing page is logged at FINE and skipped.
            		scURI = (ScopeURI) AppResource.getScopeURI(service.getServiceName()).getQueryString().addSubResource(RESOURCE.SUBSCOPES.table()).addSubResource(RESOURCE.SCOPEDESCRIPTIONS.table()).build();
            		scopeMessages = scURI.GETS();
                // A service with no scope records gets no entries at all; this includes the
                // internal-scope ID list added below for the IAM service.
                if (scopeMessages != null && scopeMessages.length > 0) {
                    ArrayList<App.Scope> scopes = new ArrayList<App.Scope>(Arrays.asList(scopeMessages));
                    while (scURI.hasNext()) {
                        try {
                            scopeMessages = scURI.next();
                            if (scopeMessages != null) {
                    	            scopes.addAll(Arrays.asList(scopeMessages));
                            }
                        } catch (ResourceException rex) {
                            LOGGER.log(Level.FINE, rex.getMessage(),rex);
                        }
                    }
                    String sName = service.getServiceName().toLowerCase() ;
                    List<String> oAuthScopeIds = new ArrayList<>();
                    List<String> apiScopeIds = new ArrayList<>();
                    for (App.Scope scope : scopes) {
                        OAuthScope scp = null;
                        String key = sName + "_"+ scope.getScope().toLowerCase();
                        // The record's internal field chooses the wrapper type. Group scopes enter
                        // the two lookup maps but neither ID list, OAuth and oEmbed scopes go to
                        // the OAuth ID list, API-key scopes get the suffixed key and go to the API
                        // list, and any other value is skipped.
                        if (scope.getInternal() == ScopeType.GROUPSCOPE.getScopeAsInt()) {
                            scp = new OAuthScope(scope, OAuthScope.GROUP_SCOPE);
                        } else if (scope.getInternal() == ScopeType.OAUTH.getScopeAsInt()) {
                    	    	    scp = new OAuthScope(scope, OAuthScope.SCOPE);
                    	    		oAuthScopeIds.add(scope.getScopeId());  	
                        } else if (scope.getInternal() == ScopeType.APIKEY.getScopeAsInt()) {
                            key = key+API_KEY_SUFIX ;
                            scp = new OAuthScope(scope, OAuthScope.API_SCOPE);
                            apiScopeIds.add(scope.getScopeId());
                      } else if (scope.getInternal() == ScopeType.OEMBED.getScopeAsInt()) {
	                      scp = new OAuthScope(scope, OAuthScope.OEMBED_SCOPE);
	                      oAuthScopeIds.add(scope.getScopeId());
                      }
                        if(scp != null) {
                            // When a later record yields the same key or scope ID, it overwrites
                            // the earlier entry.
                            oAuthServiceScopeToScopeCachetemp.put(key , scope.getScopeId());
                            oAuthServiceScopeIDToScopeCachetemp.put(scope.getScopeId(), scp);
                        }
                        
                    }
                    // For the IAM service, each internal scope's lower-cased enum name is added to
                    // its OAuth ID list; these names are not added to the ID-to-scope map.
                    if(service.getServiceName().equals(Util.getIAMServiceName())) {
                    		for(OAuthInternalScope intScope : OAuthInternalScope.values()) {
                    			oAuthScopeIds.add(intScope.name().toLowerCase());
                    		}
                    }
                    if(!oAuthScopeIds.isEmpty()) {
                        oAuthServiceToAllScopeCacheTemp.put(sName, oAuthScopeIds);
                    }
                    if(!apiScopeIds.isEmpty()) {
                        oAuthServiceToAllAPIScopeCacheTemp.put(sName, apiScopeIds);
                    }
                }
            }
            oAuthServiceScopeToScopeIDCache = oAuthServiceScopeToScopeCachetemp;
            oAuthServiceScopeIDToScopeCache = oAuthServiceScopeIDToScopeCachetemp;
            oAuthServiceToAllOAuthScopeIDCache = oAuthServiceToAllScopeCacheTemp;
            oAuthServiceToAllAPIScopeIDCache = oAuthServiceToAllAPIScopeCacheTemp;
    		}
    }
    
    /**
     * To clear the static scope maps
     */
    public static void clearScopeCache() {
        oAuthServiceScopeToScopeIDCache = null;
        oAuthServiceScopeIDToScopeCache = null;
        oAuthServiceToAllOAuthScopeIDCache = null;
        oAuthServiceToAllAPIScopeIDCache = null;
    }
    
    /**
     * A null app name gives an empty list. An unknown app gives null, because the lower-cased name
     * is looked up directly in the map.
     */
    public static List<String> getAllOAuthScope(String appName){
        if( appName == null){
            return new ArrayList<>();
        }
        if(oAuthServiceToAllOAuthScopeIDCache == null) {
            try {
				initOAuthScopeCache();
			} catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while initializing scope map",e);
			}
        }
        return oAuthServiceToAllOAuthScopeIDCache.get(appName.toLowerCase());
    }
    
    /**
     * Same contract as getAllOAuthScope, but for API-key scope IDs.
     */
    public static List<String> getAllAPIScope(String appName){
        if( appName == null){
            return new ArrayList<>();
        }
        if(oAuthServiceToAllAPIScopeIDCache == null) {
            try {
                initOAuthScopeCache();
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while initializing scope map",e);
            }
        }
        return oAuthServiceToAllAPIScopeIDCache.get(appName.toLowerCase());
    }
    
    /**
     * Expands each requested scope (group or single) into its underlying records and merges them
     * by scope ID. A record reached from several requested scopes shares one ScopeDetails, which
     * gets setUpdatedOperationBitSet once for each occurrence, and whose exposure type is the one
     * of the last requested scope that reached it. Null input returns null.
     */
    public static List<ScopeDetails> getasScopeDetails(List<OAuthScopeDetails> oAuthscopedtails) throws OAuthException {
        if (oAuthscopedtails != null) {
            Map<String, ScopeDetails> scp = new HashMap<>();
            for (OAuthScopeDetails oas : oAuthscopedtails) {
                for (App.Scope scpID : oas.getScope().getScopes()) {
                    ScopeDetails s = null;
                    String scopeId = scpID.getScopeId();
                    if (scp.containsKey(scopeId)) {
                        s = scp.get(scopeId);
                    } else {
                        s = new ScopeDetails(scpID);
                    }
                    s.setUpdatedOperationBitSet(oas.getOperationsAsInt());
                    s.setScopeExposedType(oas.getScope().getScopeExposedType());
                    scp.put(scopeId, s);
                }
            }
            
            return new ArrayList<>(scp.values());
        }
        return null;
    }
    
    public static List<OAuthScopeDetails> getScopesDetail(String[] scopes , boolean isApiKey) throws OAuthException {
        return getScopesDetail(scopes, isApiKey, null);
    }
    
    public static List<OAuthScopeDetails> getScopesDetail(String[] scopes,boolean isApiKey, ScopeType scopeType) throws OAuthException {
        return getScopesDetail(scopes, isApiKey, scopeType, false);
    }
    
    /**
     * With trackErrors, every failing scope string is collected, logged once at INFO, and a single
     * invalid_scope is thrown after all have been tried. Without it, the first failure throws. The
     * result holds one OAuthScopeDetails for each distinct scope without its operation suffix, and
     * null input gives null.
     */
    public static List<OAuthScopeDetails> getScopesDetail(String[] scopes,boolean isApiKey, ScopeType scopeType, boolean trackErrors) throws OAuthException {
        if(scopes != null) {
            Map<String ,OAuthScopeDetails> scopeMap = new HashMap<>();
            if(trackErrors) {
                StringBuilder caputureInvalidScope = new StringBuilder();
                for (String indScope : scopes) {
                    try {
                        addscopes(indScope, scopeMap , isApiKey, scopeType);
                    } catch (OAuthException e) {
                        caputureInvalidScope.append(indScope).append(",");
                     }
                }
                if(caputureInvalidScope.length() > 0) {
                    LOGGER.log(Level.INFO, "Invalid scope list {0}", new Object[] {caputureInvalidScope.toString()});
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
                 }
            }else {
                for (String indScope : scopes) {
                    addscopes(indScope, scopeMap , isApiKey, scopeType);
                }
            }
            return new ArrayList<>(scopeMap.values());
        }
        return null;
    }
    /**
     * @param scope
     * @param scopeMap
     * @param isApiKey
     * @param scopeType Scope Type to Check
     * @throws OAuthException
     */
    public static void addscopes(String scope, Map<String, OAuthScopeDetails> scopeMap , boolean isApiKey , ScopeType scopeType) throws OAuthException {
        scope = scope.toLowerCase();
        String scopeDetail = null ;
        String scopename = null;
        String scopeArray[] =  scope.split("\\.");
        // A name without dots is accepted only as an internal scope: it is keyed by the whole name
        // and given the NONE operation bitset, and charm scopes are refused when this is not a
        // charm server.
        if(scopeArray.length < 2) {        	
        		OAuthInternalScope intScope = null;
        		if((intScope = OAuthInternalScope.getInternalscope(scope)) != null) {
        			if(intScope.isCharm() && !isCharmServer) {
        				LOGGER.log(Level.INFO, "Exception while getting a scope {0}", new Object[] {scope});
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
        			}else {
        				OAuthScope scp = new OAuthScope("AaaServer" , scope);
                        OAuthScopeDetails sd = new OAuthScopeDetails(scp);
                        sd.setOpeartionBitset(AccountsUtil.toBitSet(OAuthScopeOperation.NONE.getValue()));
                        scopeMap.put(scope, sd);
                        return;
        			}
        		}
        		LOGGER.log(Level.INFO, "Exception while getting a scope {0}", new Object[] {scope});
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
        }
        // The last segment is parsed as an operation. When it is not a known operation name, the
        // whole string names the scope and the operation becomes CUSTOM. Example: "svc.items.read"
        // gives key "svc.items", scope name "items" and READ, while "svc.items" gives key
        // "svc.items", scope name "items" and CUSTOM.
        OAuthScopeOperation scopeOperation = OAuthScopeOperation.getValue(scopeArray[scopeArray.length - 1]);
        boolean isNoopNotInScope = scopeOperation == null;
        scopeOperation = scopeOperation == null ? OAuthScopeOperation.CUSTOM : scopeOperation ;
        // The flag separates an unknown suffix from a last segment that names CUSTOM itself; the
        // latter takes the else branch, so its suffix is stripped like any other operation.
        if (scopeOperation == OAuthScopeOperation.CUSTOM && isNoopNotInScope) {
            scopeDetail = scope;
            // Everything after the first dot is the scope name, so "svc.a.b" with an unknown last
            // segment looks up scope "a.b".
            scopename = scope.substring(scope.indexOf(".") + 1, scope.length());
        } else {
            // A string of only "app.operation" is rejected, because no scope name would remain.
            if (scopeArray.length <= 2) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
            }
            scopeDetail = scope.substring(0, scope.lastIndexOf("."));
            scopename = scope.substring(scope.indexOf(".") + 1, scope.lastIndexOf("."));
        }
        OAuthScopeDetails scd = null ;
        // Repeated requests for the same scope with different operations reuse one details object,
        // and setAllowedOperation is called on it for each one.
        if(scopeMap.containsKey(scopeDetail)) {
           scd = scopeMap.get(scopeDetail);
        } else { 
            // The first segment is the app name; an unknown app throws invalid_scope inside
            // getOAuthScope.
            OAuthScope scp = getOAuthScope(scopeArray[0], scopename,isApiKey);
            if (scp == null || !scp.isValidScope) {
                LOGGER.log(Level.INFO, "Exception while getting a scope {0}", new Object[] {scope});
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
            }
            // When a ScopeType filter is given, its int value must equal this class's type code
            // for the scope.
            if(scopeType != null && scopeType.getScopeAsInt() != scp.getScopeType()) {
                LOGGER.log(Level.INFO, "Exception while getting a scope {0}", new Object[] {scope});
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
            }
            scd = new OAuthScopeDetails(scp);
        }
        scd.setAllowedOperation(scopeOperation);
        scopeMap.put(scopeDetail, scd);
    }
    
    /**
     * Sets the bit of every operation flagged by getIsOpeartion and packs the result into an int
     * with AccountsUtil.toInt.
     */
    public static int getAllOperationsAsInt() {
    	 BitSet allBitset = new BitSet();
     	for(OAuthScopeOperation ops : OAuthScopeOperation.getAllValuesAsList()) {
     		if(ops.getIsOpeartion()) {
     			allBitset.set(ops.getValue());
     		}
     	}
     	return AccountsUtil.toInt(allBitset);
    }
    
    /**
     * Same as getAllOperationsAsInt, limited to operations flagged by getIsWriteOpeartion.
     */
    public static int getAllWriteOperationsAsInt() {
   	 BitSet allBitset = new BitSet();
    	for(OAuthScopeOperation ops : OAuthScopeOperation.getAllValuesAsList()) {
    		if(ops.getIsWriteOpeartion()) {
    			allBitset.set(ops.getValue());
    		}
    	}
    	return AccountsUtil.toInt(allBitset);
   }
    
    /**
     * Direct lookup by scope ID, building the maps first when they are null.
     */
    public static OAuthScope getOAuthScope(String scopeId) {
        if(oAuthServiceScopeIDToScopeCache == null) {
            try {
                initOAuthScopeCache();
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while initializing scope map", e);
            }
        }
         return oAuthServiceScopeIDToScopeCache.get(scopeId);
    }
    
    /**
     * Example for a null list: description "access items" gives "READ access items" under the
     * "READ" key, and likewise for every operation. With a list, entries are keyed by their
     * operation type, and a later duplicate overwrites an earlier one.
     */
    private Map<String ,ScopeDescriptions > toMap(List<ScopeDescriptions> scopeDescriptionsList , String desc) {
        Map<String ,ScopeDescriptions> retMap = new HashMap<>();
        if(scopeDescriptionsList == null) {
            for(OAuthScopeOperation op : OAuthScopeOperation.values()) {
                retMap.put(op.name(), ScopeDescriptions.newBuilder().setIsI18N(false).setOperationType(op.name()).setDescription(op.name()+" "+desc).build());
            }
        }else {
            for(ScopeDescriptions sc : scopeDescriptionsList) {
                retMap.put(sc.getOperationType(), sc);
            }
        }
        return retMap;
        
    }
    
    private List<ScopeDescriptions> toList(ScopeDescriptions scopeDescriptions) {
            List<ScopeDescriptions> retList = new ArrayList<>();
            retList.add(scopeDescriptions);
            return retList;
    }
    
    /**
     * An exposure type that does not fit the request type is logged, and throws incompatable_scope
     * only when "throw.exception.scope.exposed.type" is enabled. Restricted scopes are always
     * checked against the user's grant, and a null list passes.
     */
    public static void checkScopeSanity(String zuid , List<OAuthScopeDetails> scopeDetail , OAuthRequestType requestType) throws OAuthException {
        if(scopeDetail == null) {
            return;
        }
        for(OAuthScopeDetails sc : scopeDetail) {
            OAuthScope scope = sc.getScope();
            if (!requestType.isScopeCompatableForRequest(scope.getScopeExposedType())) {
                LOGGER.log(Level.INFO, "Scope is not compatable for this request {0}.{1}", new Object[] { scope.getAppName(), scope.getScopeName() });
                if ((Boolean) AccountsConfiguration.getConfigurationTyped("throw.exception.scope.exposed.type", false)) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.incompatable_scope);
                }
            }
            if(scope.getScopeExposedType() == ScopeExposedType.RESTRICTED) {
                checkRestrictedScopeAccess(zuid, sc.getScope().getGroupID(),sc.getOperationsAsInt());
            }
        }
    }
    /**
     * A null zuid skips the check. Otherwise the user needs an OAuthZID record and a
     * restricted-scope record whose allowed operations cover allowedOp; a missing record, too few
     * operations or a lookup error all end in restricted_scope.
     */
    private static void checkRestrictedScopeAccess(String zuid , String scopeId , int allowedOp) throws OAuthException {
        if(zuid == null) {
            return;
        }
        try {
            UserRestrictedScope restricted_scope;
            if(OAuthResource.getOAuthZIDURI(zuid).GET() == null || (restricted_scope = OAuthResource.getUserRestrictedScopeURI(zuid, scopeId).GET()) == null || !OAuthScopeDetails.isOperationAllowed(restricted_scope.getAllowedOperations(),allowedOp)) {
                throw new OAuthException(OAuthException.OAuthErrorCode.restricted_scope);
            }
        } catch (ResourceException e) {
           LOGGER.log(Level.SEVERE, "Exception while getting restrictedScope",e );
           throw new OAuthException(OAuthException.OAuthErrorCode.restricted_scope);
        }
    }
    
    /**
     * Resolves the scopes configured for a client by ID. Unknown IDs are logged and skipped, an
     * invalid group throws, and restricted scopes are checked against the user. Each resolved
     * scope is expanded into its records, merged by scope ID as in getasScopeDetails, but without
     * setting an exposure type.
     */
    public static List<ScopeDetails> getOAuthDefaultScope(String zuid ,List<OAuthClientScopes> clientScope , OAuthRequestType requestType) throws OAuthException{
        Map<String ,ScopeDetails> scopeMap = new HashMap<>();
        for(OAuthClientScopes clientsc : clientScope) {
            String scopeId = clientsc.getScopeId();
            OAuthScope oauthScope = getOAuthScope(scopeId);
            if( oauthScope == null ) {
                LOGGER.log(Level.INFO,"Invalid scope configured for the client: scope id {0}, client Id {1}",new Object[]{scopeId,clientsc.getParent().getClientId()});
                 continue;
            }
            if(!oauthScope.isValidScope) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
            }
            if(oauthScope.getScopeExposedType() == ScopeExposedType.RESTRICTED) {
                checkRestrictedScopeAccess(zuid, scopeId,clientsc.getAllowedOperations());
            }
            List<App.Scope> allScope = oauthScope.getScopes();
            for(App.Scope sc : allScope) {
                ScopeDetails scopeDetails;
                if(scopeMap.containsKey(sc.getScopeId())) {
                    scopeDetails = scopeMap.get(sc.getScopeId());
                 }else {
                     scopeDetails = new ScopeDetails(sc);
                 }
                scopeDetails.setUpdatedOperationBitSet(clientsc.getAllowedOperations());
                scopeMap.put(sc.getScopeId(), scopeDetails);
            }
        }
        return new ArrayList<>(scopeMap.values());
    }
    
    /**
     * Parses like addscopes, but with no map, no length check for operation-suffixed names, no
     * validity or type check, and always as a non-API-key scope.
     */
    public static OAuthScopeDetails getScopeDetail(String scope) throws OAuthException {
        String[] scopeArray = scope.split("\\.");
        String scopename = null;
        if (scopeArray.length < 2) {
        	OAuthInternalScope intScope = null;
    		if((intScope = OAuthInternalScope.getInternalscope(scope)) != null) {
    			if(intScope.isCharm() && !isCharmServer) {
    				LOGGER.log(Level.INFO, "Exception while getting a scope {0}", new Object[] {scope});
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
    			}else {
    				OAuthScope scp = new OAuthScope("AaaServer" , scope);
	                OAuthScopeDetails sd = new OAuthScopeDetails(scp);
	                sd.setOpeartionBitset(AccountsUtil.toBitSet(OAuthScopeOperation.NONE.getValue()));
                return sd;
    			}
    		}
            LOGGER.log(Level.INFO, "Exception while getting a scope {0}", new Object[] {scope});
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
        }
        OAuthScopeOperation scopeOperation = OAuthScopeOperation.getValue(scopeArray[scopeArray.length - 1]);
        boolean isNoopNotInScope = scopeOperation == null;
        scopeOperation = scopeOperation == null ? OAuthScopeOperation.CUSTOM : scopeOperation;
        if (scopeOperation == OAuthScopeOperation.CUSTOM && isNoopNotInScope) {
            scopename = scope.substring(scope.indexOf(".") + 1, scope.length());
        } else {
            scopename = scope.substring(scope.indexOf(".") + 1, scope.lastIndexOf("."));
        }
        OAuthScope scp = getOAuthScope(scopeArray[0], scopename,false);
        OAuthScopeDetails scd = new OAuthScopeDetails(scp);
        scd.setAllowedOperation(scopeOperation);
        return scd;
    }
    
    /**
     * Does not parse an operation: everything after the first dot is the scope name, so
     * "svc.items" looks up "items" in app "svc". A dotless name gives an internal scope when
     * recognized, and null otherwise.
     */
    public static OAuthScope getScope(String scope, boolean isApiKey) throws OAuthException {
    		String scopename = null;
    		String[] scopeArray = scope.split("\\.");
        if (scopeArray.length < 2) {
        		if(OAuthInternalScope.isInternalscope(scope)){
	    			return new OAuthScope("AaaServer" , scope);
	    		}
        		return null;
        }
        scopename = scope.substring(scope.indexOf(".") + 1, scope.length());
        return getOAuthScope(scopeArray[0], scopename,isApiKey);
    }
    
    /**
     * HTML-encodes each description and joins them with no separator.
     */
    private static String getViewable(List<String> desc) {
        String result="";
        for(String des : desc) {
            result+=IAMEncoder.encodeHTML(des);
       }
        return result;
    }
    
    public static JSONObject scopesDescriptionAsJSON(String[] scopes,HttpServletRequest request)throws OAuthException {
    		return scopesDescriptionAsJSON(scopes, request, false);
    }
    
    /**
     * Returns an object keyed by service name. Each service holds a "Scopes" array, a
     * "DisplayName" (the service name when the display name is not valid), and an optional
     * HTML-encoded "Default_Description" from app configuration. Each scope entry holds
     * "Description", the requested string as "s_n" and the exposure type as "s_e_t".
     */
    public static JSONObject scopesDescriptionAsJSON(String[] scopes, HttpServletRequest request, boolean sendGroupDescription) throws OAuthException {
    	JSONObject allservicescpsjson = new JSONObject();
    	for(String scope : scopes) {
    		 OAuthScopeDetails scopeDetail = getScopeDetail(scope);
    		 List<String> scopeDesc = scopeDetail.getDescription(request);
    		// A scope whose descriptions come back null is left out of the result.
    		if(scopeDesc == null) {
    			continue;
    		}
    		JSONObject descJson = new JSONObject();
		descJson.put("Description",getViewable(scopeDesc));
		descJson.put("s_n", scope);
		descJson.put("s_e_t", scopeDetail.getScope().getScopeExposedType().getScopeExposedType());
		// For a group scope, when requested, each child's descriptions are built using the
		// parent's operation bitset and listed under "childScopes".
		if(sendGroupDescription && (scopeDetail.getScopeType() == OAuthScope.GROUP_SCOPE)) {
		    List<String> childScopesIds = scopeDetail.getScope().getScopeIds();
		    List<String> childDescriptions = new ArrayList<>(childScopesIds.size());
		    for(String scopeId : childScopesIds) {
		        OAuthScope childScope = OAuthScope.getOAuthScope(scopeId);
		        OAuthScopeDetails csd = new OAuthScopeDetails(childScope);
		        csd.setOpeartionBitset(scopeDetail.getOperationsAsBitSet());
		        childDescriptions.addAll(csd.getDescription(request));
		    }
		    descJson.put("childScopes",childDescriptions);
		}
		String servicename = scopeDetail.getAppName();
		// The first scope of a service creates the service's object; later scopes of that service
		// are appended to its existing "Scopes" array.
		if(allservicescpsjson.has(servicename)) {
			allservicescpsjson.getJSONObject(servicename).getJSONArray("Scopes").put(descJson);
		}else {
			Service app = Util.SERVICEAPI.getService(servicename);
			String displayName = Util.isValid(app.getDisplayName()) ? app.getDisplayName() : servicename;
			JSONObject servicejson = new JSONObject();
			JSONArray scopesArr= new JSONArray();
			scopesArr.put(descJson);
			servicejson.put("Scopes", scopesArr);
			servicejson.put("DisplayName",displayName);
			String defaultdesc = AppConfiguration.getConfiguration(servicename, "default.oauth.scope.desc", null);
			if(defaultdesc != null) {
				servicejson.put("Default_Description", IAMEncoder.encodeHTML(defaultdesc));
			}
			allservicescpsjson.put(servicename, servicejson);
		}
    	}
    	return allservicescpsjson;
    	
    }

    /**
     * Returns a copy of the token in which each scope ID is replaced by "app.scope" text. Internal
     * scopes and IDs that do not resolve keep their ID, and an invalid token gives null.
     */
    public static OAuthDeviceToken getDeviceTokenScopesAsString(OAuthDeviceToken deviceToken) {
        if (IAMUtil.isValid(deviceToken)) {
            OAuthDeviceToken.Builder tokenBuilder = OAuthDeviceToken.newBuilder().mergeFrom(deviceToken);
            List<OAuthDeviceTokenScopes> deviceTokenScopes = deviceToken.getOAuthDeviceTokenScopesList();
            for (int i = 0; i < deviceTokenScopes.size(); i++) {
                OAuthDeviceTokenScopes.Builder scopeObj = OAuthDeviceTokenScopes.newBuilder().mergeFrom(deviceToken.getOAuthDeviceTokenScopes(i));
                String scopeID = scopeObj.getScopeId();
                OAuthScope scope = OAuthScope.getOAuthScope(scopeID);
                // Internal scope IDs are not in the ID map, so they are recognized by name here
                // instead.
                if(scope == null && OAuthInternalScope.isInternalscope(scopeID)) {
                		scope = new OAuthScope("AaaServer" , scopeID);
                }
                String scopeshrt = scope != null && scope.getScopeType() != INTERNAL_SCOPE ? scope.getAppName() + "." + scope.getScopeName() : scopeID ;
                if (scopeshrt != null) {
                    scopeObj.setScopeId(scopeshrt);
                    tokenBuilder.setOAuthDeviceTokenScopes(i, scopeObj.build());
                }
            }
            return tokenBuilder.build();
        }
        return null;
    }

    /**
     * Reverse of getDeviceTokenScopesAsString: each stored "app.scope" text is resolved through
     * getScope and replaced by its group ID, so every entry must resolve to a scope.
     */
    public static OAuthDeviceToken getDeviceTokenScopesAsScopes(OAuthDeviceToken deviceToken) throws OAuthException {
        if (IAMUtil.isValid(deviceToken)) {
            OAuthDeviceToken.Builder tokenBuilder = OAuthDeviceToken.newBuilder().mergeFrom(deviceToken);
            List<OAuthDeviceTokenScopes> deviceTokenScopes = deviceToken.getOAuthDeviceTokenScopesList();
            for (int i = 0; i < deviceTokenScopes.size(); i++) {
                OAuthDeviceTokenScopes.Builder scopeObj = OAuthDeviceTokenScopes.newBuilder().mergeFrom(deviceToken.getOAuthDeviceTokenScopes(i));
                String scopeID = scopeObj.getScopeId();
                OAuthScope scope = getScope(scopeID, false);
                scopeObj.setScopeId(scope.getGroupID());
                tokenBuilder.setOAuthDeviceTokenScopes(i, scopeObj.build());
            }
            return tokenBuilder.build();
        }
        return null;
    }
    
    

	/**
	 * Returns whether the user may use the scope. A zuid of "-1" is always allowed. A restricted
	 * scope is allowed only with an OAuthZID record and a restricted-scope grant covering
	 * allowedOperations, so a null zuid is refused. Any other scope is allowed, with an
	 * incompatible exposure type only logged.
	 */
	public static boolean isRequestedScopeAccessableToUser(String zuid, String scopeId, int allowedOperations, ScopeExposedType scopeExposedType, OAuthRequestType requestType) {
		/*
		 * true:allowed false:not allowed
		 */
		try {
			if ("-1".equalsIgnoreCase(zuid)) {
				return true;
			}
			if (scopeExposedType == ScopeExposedType.RESTRICTED) {
				if (zuid != null && OAuthResource.getOAuthZIDURI(zuid).GET() != null) {
					UserRestrictedScope restrictedScope = OAuthResource.getUserRestrictedScopeURI(zuid, scopeId).GET();
					if (restrictedScope != null) {
						if (OAuthScopeDetails.isOperationAllowed(restrictedScope.getAllowedOperations(), allowedOperations)) {
							return true;
						}
					}
				}
				return false;
			} else {
				if (!requestType.isScopeCompatableForRequest(scopeExposedType)) {
					// The scope is looked up here only to name its app and scope in the log
					// message.
					OAuthScope scope = getOAuthScope(scopeId);
					LOGGER.log(Level.INFO, "Scope is not compatable for this request " + scope.getAppName() + "." + scope.getScopeName());
				}
			}
		} catch (Exception e) {
			// A failure refuses a restricted scope and allows any other exposure type.
			LOGGER.log(Level.SEVERE, "Exception while getting restrictedScope", e);
			if (scopeExposedType == ScopeExposedType.RESTRICTED) {
				return false;
			}
		}
		return true;
	}
}
