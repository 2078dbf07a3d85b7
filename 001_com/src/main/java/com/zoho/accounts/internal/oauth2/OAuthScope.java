/*
 * Models OAuth scopes per service and keeps four static caches that link lowercase "service_scope"
 * keys, scope IDs and per-service ID lists. initOAuthScopeCache builds all four caches together.
 * Every static lookup builds them lazily when they are null, and clearScopeCache drops them
 * together. Requested scope strings such as "service.scope.operation" are parsed into
 * OAuthScopeDetails by addscopes and getScopeDetail. Group scopes expand into their sub-scopes
 * through the ID cache the first time getScopes is called. Client scopes are resolved into
 * ScopeDetails, restricted scopes are checked per user, and scope descriptions are rendered as
 * JSON grouped by service.
 */
package com.zoho.accounts.internal.oauth2;

import static com.zoho.accounts.AccountsUtil.toBitSet;
import static com.zoho.accounts.AccountsUtil.toInt;
import static com.zoho.accounts.AppResource.getScopeURI;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource.RESOURCE;
import com.zoho.accounts.AppResource.ScopeURI;
import com.zoho.accounts.AppResourceProto.App.Scope;
import com.zoho.accounts.AppResourceProto.App.Scope.SubScopes;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthZID;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScopeExposedType;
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
 * Each instance wraps one stored scope record, or one internal scope, together with its
 * per-operation descriptions. oauthScopeList holds the concrete scopes the instance resolves to.
 */
public class OAuthScope {

	static final Logger LOGGER = Logger.getLogger(OAuthScope.class.getName());

	/**
	 * Kind codes stored in scopeType. initOAuthScopeCache picks SCOPE, GROUP_SCOPE, API_SCOPE or
	 * OEMBED_SCOPE from the record's internal field, and only the two-string constructor sets
	 * INTERNAL_SCOPE.
	 */
	public static final int SCOPE = 1;
	public static final int GROUP_SCOPE = 2;
	public static final int INTERNAL_SCOPE = 3;

	public static final int API_SCOPE = 4;
	public static final int OEMBED_SCOPE = 5;

	/**
	 * Appended to the cache keys of API-key scopes, so an API scope and an OAuth scope with the
	 * same name in one service get distinct keys, e.g. "svc_users_api" and "svc_users".
	 */
	public static final String API_KEY_SUFIX = "_api";

	private String appName;
	/**
	 * For a group scope this stays empty until getScopes loads the sub-scopes. For every other
	 * kind it holds the single wrapped scope.
	 */
	private List<Scope> oauthScopeList; /* only scopes */
	private Scope parentScope;
	private String oauthScopeGroupID;
	private String oauthScopeName;
	private String scopeDefaultDescription;
	/**
	 * Keyed by operation name, such as "READ", or by the combined "CREATE-UPDATE" entry that
	 * getDescription(BitSet) looks up.
	 */
	private Map<String, Scope.ScopeDescriptions> oauthScopeDesc;
	private int scopeType;
	private int allowedOperationType;
	/**
	 * Cleared when a group has no sub-scopes, or when a sub-scope allows CUSTOM together with
	 * other operations. addscopes and getOAuthDefaultScope reject scopes with this flag cleared.
	 */
	private boolean isValidScope = true;
	private ScopeExposedType scopeExposedtype = null;
	/**
	 * Only group scopes replace this with the record's sub-scope list, and loadSubScopes reads it.
	 */
	private List<SubScopes> subScopes = new ArrayList<SubScopes>();
	/**
	 * Read once when the class loads, with false as the default. Internal scopes whose isCharm is
	 * true are rejected with invalid_scope unless this is true.
	 */
	public static boolean isCharmServer = Boolean.valueOf(AccountsConfiguration.getConfiguration("is.charm.setup", "false"));

	/**
	 * Wraps a stored scope record, where type is one of the kind constants. Group scopes keep an
	 * empty scope list and their sub-scope references. Other kinds hold the record itself as their
	 * only scope.
	 */
	public OAuthScope(Scope scope, int type) {
		this.appName = scope.getParent().getAppName();
		this.oauthScopeName = scope.getScope();
		// When the record has no description list, toMap generates one description per operation
		// from the default description.
		this.oauthScopeDesc = toMap(scope.getScopeDescriptionsList(), scope.getDescription());
		this.scopeDefaultDescription = scope.getDescription();
		this.oauthScopeGroupID = scope.getScopeId();
		this.oauthScopeList = new ArrayList<Scope>();
		this.parentScope = scope;
		this.allowedOperationType = scope.getOperationType();
		this.scopeExposedtype = ScopeExposedType.getScopeExposedType(scope.getExposed());
		this.scopeType = type;
		if (type == GROUP_SCOPE) {
			this.subScopes = scope.getSubScopesList();
			if (this.subScopes == null || this.subScopes.isEmpty()) {
				this.isValidScope = false;
			}
		} else {
			this.oauthScopeList.add(scope);
		}
	}

	/**
	 * Builds an internal scope that has no stored record. The scope name doubles as scope ID and
	 * group ID, and the only description is stored under ALL. parentScope stays null and
	 * allowedOperationType stays 0.
	 */
	public OAuthScope(String servName, String scope) {
		this.appName = servName;
		this.oauthScopeName = scope;
		this.oauthScopeDesc = new HashMap<>();
		oauthScopeDesc.put(OAuthScopeOperation.ALL.name(), OAuthConstants.OAuthInternalScope.getDescription(scope));

		this.scopeDefaultDescription = OAuthConstants.OAuthInternalScope.getDescription(scope).getDescription();
		Scope scp = Scope.newBuilder().setScope(scope).setScopeId(scope).build();
		this.oauthScopeList = new ArrayList<Scope>();
		this.oauthScopeGroupID = scope;
		this.oauthScopeList.add(scp);
		scopeExposedtype = ScopeExposedType.EXTERNAL;
		this.scopeType = INTERNAL_SCOPE;
	}

	public String getAppName() {
		return appName;
	}

	public String getScopeName() {
		return oauthScopeName;
	}

	public Scope getParentScope() {
		return parentScope;
	}

	public int getAllowedOperationType() {
		return allowedOperationType;
	}

	/**
	 * Picks the broadest combined description the requested bits satisfy, falling through when
	 * that key has no description. The checks run in this order: ALL (or
	 * READ+CREATE+UPDATE+DELETE), then WRITE (or CREATE+UPDATE+DELETE), then READ alone, then
	 * CREATE+UPDATE without READ or DELETE.
	 */
	public List<Scope.ScopeDescriptions> getDescription(BitSet ops) {
		if (ops.get(OAuthScopeOperation.ALL.getValue())
				|| ops.get(OAuthScopeOperation.READ.getValue()) && ops.get(OAuthScopeOperation.CREATE.getValue())
						&& ops.get(OAuthScopeOperation.UPDATE.getValue()) && ops.get(OAuthScopeOperation.DELETE.getValue())) {
			String name = OAuthScopeOperation.ALL.name();
			if (oauthScopeDesc.containsKey(name)) {
				return toList(oauthScopeDesc.get(name));
			}
		}

		// This check ignores READ, so bits READ+WRITE return only the WRITE description when one
		// exists.
		if (ops.get(OAuthScopeOperation.WRITE.getValue())
				|| ops.get(OAuthScopeOperation.CREATE.getValue()) && ops.get(OAuthScopeOperation.UPDATE.getValue()) && ops.get(OAuthScopeOperation.DELETE.getValue())) {
			String name = OAuthScopeOperation.WRITE.name();
			if (oauthScopeDesc.containsKey(name)) {
				return toList(oauthScopeDesc.get(name));
			}
		}

		// READ with none of CREATE, UPDATE or DELETE set. Other bits such as WRITE would already
		// have matched above if they had a description.
		if ((ops.get(OAuthScopeOperation.READ.getValue()) && !ops.get(OAuthScopeOperation.UPDATE.getValue()) && !ops.get(OAuthScopeOperation.DELETE.getValue())
				&& !ops.get(OAuthScopeOperation.CREATE.getValue()))) {
			String name = OAuthScopeOperation.READ.name();
			if (oauthScopeDesc.containsKey(name)) {
				return toList(oauthScopeDesc.get(name));
			}
		}

		if (ops.get(OAuthScopeOperation.CREATE.getValue()) && ops.get(OAuthScopeOperation.UPDATE.getValue()) && !ops.get(OAuthScopeOperation.DELETE.getValue())
				&& !ops.get(OAuthScopeOperation.READ.getValue())) {
			String name = OAuthScopeOperation.CREATE.name() + "-" + OAuthScopeOperation.UPDATE.name();
			if (oauthScopeDesc.containsKey(name)) {
				return toList(oauthScopeDesc.get(name));
			}
		}

		// Fallback, reached for example by READ+CREATE+UPDATE, which matches none of the checks
		// above. Each set operation contributes its own description. Operations without one are
		// joined, e.g. "CREATE,DELETE,", into a single generated entry whose description is
		// "CREATE,DELETE " followed by the default description.
		List<Scope.ScopeDescriptions> scpList = new ArrayList<>();
		String operationName = "";
		// Entries follow the declaration order of OAuthScopeOperation, not the order the bits were
		// set.
		for (OAuthScopeOperation op : OAuthScopeOperation.values()) {
			if (ops.get(op.getValue())) {
				if (oauthScopeDesc.containsKey(op.name())) {
					scpList.add(oauthScopeDesc.get(op.name()));
				} else {
					operationName = operationName + op.name() + ",";
				}
			}
		}
		if (operationName != "") {
			// The trailing comma is trimmed only from the description text; the operation type
			// keeps it.
			scpList.add(Scope.ScopeDescriptions.newBuilder().setOperationType(operationName).setDescription(operationName.substring(0, operationName.length() - 1) + " " + getDescription()).setIsI18N(false).build());
		}
		return scpList;
	}

	public Scope.ScopeDescriptions getDescription(String name) {
		return oauthScopeDesc.get(name);
	}

	public String getDescription() {
		return this.scopeDefaultDescription;
	}

	public String getGroupID() {
		return this.oauthScopeGroupID;
	}

	public int getScopeType() {
		return scopeType;
	}

	public boolean isGroupScope() {
		return this.getScopeType() == GROUP_SCOPE;
	}

	/**
	 * Goes through getScopes, so calling this on a group scope triggers the lazy sub-scope load.
	 */
	public List<String> getScopeIds() {
		List<String> sIdList = new ArrayList<>();
		for (Scope s : this.getScopes()) {
			sIdList.add(s.getScopeId());
		}
		return sIdList;
	}

	/**
	 * Group scopes resolve their sub-scopes on the first call, and the instance is then put back
	 * into the scope-ID cache under its group ID. If no sub-scope resolves, the list stays empty
	 * and the load runs again on the next call.
	 */
	public List<Scope> getScopes() {
		if (scopeType == GROUP_SCOPE && oauthScopeList.isEmpty()) {
			synchronized (this) {
				loadSubScopes();
				oAuthServiceScopeIDToScopeCache.put(this.getGroupID(), this);
			}

		}
		return oauthScopeList;
	}

	/**
	 * Looks up each sub-scope ID in the ID cache, skips unknown IDs and appends the sub-scope's
	 * own resolved scopes. A sub-scope that is itself a group therefore expands recursively.
	 */
	private void loadSubScopes() {
		for (SubScopes su : this.subScopes) {
			String scpID = su.getScopeId();
			OAuthScope subScope = getOAuthScope(scpID);
			if (subScope == null) {
				continue;
			}
			this.oauthScopeList.addAll(subScope.getScopes());

			// Runs after that sub-scope's scopes have been appended. If it allows CUSTOM together
			// with any other operation, the whole group becomes invalid and loading stops. A
			// sub-scope allowing exactly CUSTOM passes this check.
			if (OAuthScopeDetails.isOperationAllowed(subScope.allowedOperationType, OAuthScopeOperation.CUSTOM) && !toBitSet(subScope.allowedOperationType).equals(toBitSet(OAuthScopeOperation.CUSTOM.getValue()))) {
				isValidScope = false;
				break;
			}

			// An operation mismatch between the group and a sub-scope is only logged, and the
			// sub-scope's scopes stay in the list.
			if (!OAuthScopeDetails.isOperationAllowed(this.allowedOperationType, subScope.getAllowedOperationType())) {
				LOGGER.log(Level.SEVERE, "OAuth group scope operation type not valid for subscope {0}.{1} sub scope {2}.{3}",
						new Object[] { this.appName, this.oauthScopeName, subScope.getAppName(), subScope.getScopeName() });
			}
		}
	}

	public ScopeExposedType getScopeExposedType() {
		return scopeExposedtype;
	}

	/**
	 * Maps a lowercase "service_scope" key, with the "_api" suffix for API-key scopes, to a scope
	 * ID. This map and the three below are always replaced or nulled together.
	 */
	private static Map<String, String> oAuthServiceScopeToScopeIDCache = null;
	/**
	 * Scope ID to instance. Group instances are put here again after they load their sub-scopes.
	 */
	private static Map<String, OAuthScope> oAuthServiceScopeIDToScopeCache = null;
	/**
	 * Lowercase service name to the IDs of its OAuth and oEmbed scopes. For the IAM service it
	 * also holds the lowercase internal scope names.
	 */
	private static Map<String, List<String>> oAuthServiceToAllOAuthScopeIDCache = null;
	/**
	 * Lowercase service name to the IDs of its API-key scopes.
	 */
	private static Map<String, List<String>> oAuthServiceToAllAPIScopeIDCache = null;

	/**
	 * Returns the shared cache map itself, so group loading that runs later also shows up in it.
	 */
	public static Map<String, OAuthScope> getAllOAuthScopeIDvsScope() throws ResourceException {
		if (oAuthServiceScopeIDToScopeCache == null) {
			initOAuthScopeCache();
		}
		return oAuthServiceScopeIDToScopeCache;
	}

	/**
	 * Resolves the service by name, then by alias. An alias lookup failure or an unknown service
	 * becomes invalid_scope, while a known service with an unknown scope returns null.
	 */
	public static OAuthScope getOAuthScope(String appName, String scopeName, boolean isApiKey) throws OAuthException {
		Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(appName);
		try {
			if (app == null) {
				app = Util.SERVICEAPI.getServiceByAliasName(appName);
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting app {0}", appName);
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		if (app == null) {
			LOGGER.log(Level.WARNING, "Exception while getting app {0}", appName);
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		return getOAuthScope(app, scopeName, isApiKey);
	}

	/**
	 * Builds the key from the service's canonical name, so a caller that passed an alias still
	 * hits the stored key. For example, service "Svc" and scope "Users" give "svc_users", or
	 * "svc_users_api" when isApiKey is set.
	 */
	public static OAuthScope getOAuthScope(Service app, String scopeName, boolean isApiKey) {
		if (oAuthServiceScopeToScopeIDCache == null) {
			try {
				initOAuthScopeCache();
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while initializing scope map", e);
			}
		}
		String key = app.getServiceName().toLowerCase() + "_" + scopeName.toLowerCase();
		if (isApiKey) {
			key = key + OAuthScope.API_KEY_SUFIX;
		}
		// The caches stay null when init threw or found no services, and the lookup then yields
		// null.
		if (oAuthServiceScopeToScopeIDCache == null) {
			return null;
		}
		String scopeId = oAuthServiceScopeToScopeIDCache.get(key);
		if (scopeId == null) {
			return null;
		}
		return oAuthServiceScopeIDToScopeCache.get(scopeId);
	}

	/**
	 * Rebuilds only when one of the caches is null, so callers that waited on the lock find them
	 * set and skip the work. The maps are filled as temporaries and published only at the end, so
	 * readers never see a half-built map.
	 */
	public synchronized static void initOAuthScopeCache() throws ResourceException {
		if (oAuthServiceScopeToScopeIDCache == null || oAuthServiceScopeIDToScopeCache == null || oAuthServiceToAllOAuthScopeIDCache == null || oAuthServiceToAllAPIScopeIDCache == null) {
			Map<String, String> oAuthServiceScopeToScopeCachetemp = new HashMap<String, String>();
			Map<String, OAuthScope> oAuthServiceScopeIDToScopeCachetemp = new HashMap<String, OAuthScope>();
			Map<String, List<String>> oAuthServiceToAllScopeCacheTemp = new HashMap<>();
			Map<String, List<String>> oAuthServiceToAllAPIScopeCacheTemp = new HashMap<>();

			Collection<Service> services = Util.SERVICEAPI._getAllServices();
			if (services == null) {
				// Returns without assigning, so the caches stay null and the next lookup tries
				// again.
				return;
			}
			for (Service service : services) {
				// Asks for the service's scopes with their sub-scopes and descriptions. The
				// results come in pages, and hasNext and next pull the pages after the first.
				ScopeURI scURI = (ScopeURI) getScopeURI(service.getServiceName()).getQueryString().addSubResource(RESOURCE.SUBSCOPES.table()).addSubResource(RESOURCE.SCOPEDESCRIPTIONS.table()).build();
				Scope[] scopeMessages = scURI.GETS();
				// A service with no scopes on the first page adds nothing, not even the internal
				// scope names for the IAM service, because that step is inside this block.
				if (scopeMessages != null && scopeMessages.length > 0) {
					ArrayList<Scope> scopes = new ArrayList<Scope>(Arrays.asList(scopeMessages));
					while (scURI.hasNext()) {
						try {
							scopeMessages = scURI.next();
							if (scopeMessages != null) {
								scopes.addAll(Arrays.asList(scopeMessages));
							}
						} catch (ResourceException rex) {
							// A failing page is logged at FINE and skipped, and fetching continues
							// while hasNext is true.
							LOGGER.log(Level.FINE, rex.getMessage(), rex);
						}
					}
					String sName = service.getServiceName().toLowerCase();
					List<String> oAuthScopeIds = new ArrayList<String>();
					List<String> apiScopeIds = new ArrayList<String>();
					for (Scope scope : scopes) {
						OAuthScope scp = null;
						String key = sName + "_" + scope.getScope().toLowerCase();
						// The record's internal field chooses the kind. Records with any other
						// value stay out of every map. Group scopes are keyed but are not added to
						// either per-service list.
						if (scope.getInternal() == ScopeType.GROUPSCOPE.getScopeAsInt()) {
							scp = new OAuthScope(scope, GROUP_SCOPE);
						} else if (scope.getInternal() == ScopeType.OAUTH.getScopeAsInt()) {
							scp = new OAuthScope(scope, SCOPE);
							oAuthScopeIds.add(scope.getScopeId());
						} else if (scope.getInternal() == ScopeType.APIKEY.getScopeAsInt()) {
							key = key + OAuthScope.API_KEY_SUFIX;
							scp = new OAuthScope(scope, API_SCOPE);
							apiScopeIds.add(scope.getScopeId());
						} else if (scope.getInternal() == ScopeType.OEMBED.getScopeAsInt()) {
							scp = new OAuthScope(scope, OEMBED_SCOPE);
							oAuthScopeIds.add(scope.getScopeId());
						}
						if (scp != null) {
							// A later record with the same key or scope ID overwrites an earlier
							// one.
							oAuthServiceScopeToScopeCachetemp.put(key, scope.getScopeId());
							oAuthServiceScopeIDToScopeCachetemp.put(scope.getScopeId(), scp);
						}
					}
					// Internal scope names are listed for the IAM service but get no entry in the
					// ID cache; they are resolved through OAuthInternalScope instead.
					if (service.getServiceName().equals(Util.getIAMServiceName())) {
						for (OAuthInternalScope intScope : OAuthInternalScope.values()) {
							oAuthScopeIds.add(intScope.name().toLowerCase());
						}
					}
					// A service with no IDs of a kind gets no entry, so getAllOAuthScope and
					// getAllAPIScope return null for it.
					if (!oAuthScopeIds.isEmpty()) {
						oAuthServiceToAllScopeCacheTemp.put(sName, oAuthScopeIds);
					}
					if (!apiScopeIds.isEmpty()) {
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
	 * Nulls the caches without taking the init lock, and the next lookup rebuilds them. Instances
	 * already handed out keep their loaded data.
	 */
	public static void clearScopeCache() {
		oAuthServiceScopeToScopeIDCache = null;
		oAuthServiceScopeIDToScopeCache = null;
		oAuthServiceToAllOAuthScopeIDCache = null;
		oAuthServiceToAllAPIScopeIDCache = null;
	}

	/**
	 * A null name yields an empty list, while an unknown service yields null. Otherwise the cached
	 * list itself is returned.
	 */
	public static List<String> getAllOAuthScope(String appName) {
		if (appName == null) {
			return new ArrayList<>();
		}
		if (oAuthServiceToAllOAuthScopeIDCache == null) {
			try {
				initOAuthScopeCache();
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while initializing scope map", e);
			}
		}
		return oAuthServiceToAllOAuthScopeIDCache.get(appName.toLowerCase());
	}

	public static List<String> getAllAPIScope(String appName) {
		if (appName == null) {
			return new ArrayList<>();
		}
		if (oAuthServiceToAllAPIScopeIDCache == null) {
			try {
				initOAuthScopeCache();
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while initializing scope map", e);
			}
		}
		return oAuthServiceToAllAPIScopeIDCache.get(appName.toLowerCase());
	}

	/**
	 * Flattens each detail's scopes, with groups expanded, into one ScopeDetails per scope ID. A
	 * scope reached through several details receives each detail's operations in turn through
	 * setUpdatedOperationBitSet. The exposed type comes from the last detail processed. Null input
	 * returns null.
	 */
	public static List<ScopeDetails> getasScopeDetails(List<OAuthScopeDetails> oAuthscopedtails) throws OAuthException {
		if (oAuthscopedtails != null) {
			Map<String, ScopeDetails> scp = new HashMap<>();
			for (OAuthScopeDetails oas : oAuthscopedtails) {
				for (Scope scpID : oas.getScope().getScopes()) {
					String scopeId = scpID.getScopeId();
					ScopeDetails s;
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

	public static List<OAuthScopeDetails> getScopesDetail(String[] scopes, boolean isApiKey) throws OAuthException {
		return getScopesDetail(scopes, isApiKey, null);
	}

	/**
	 * Duplicate requests merge through the shared map. When scopeType is not null, addscopes
	 * compares its getScopeAsInt with each resolved scope's kind constant.
	 */
	public static List<OAuthScopeDetails> getScopesDetail(String[] scopes, boolean isApiKey, ScopeType scopeType) throws OAuthException {
		if (scopes != null) {
			Map<String, OAuthScopeDetails> scopeMap = new HashMap<String, OAuthScopeDetails>();
			for (String indScope : scopes) {
				addscopes(indScope, scopeMap, isApiKey, scopeType);
			}
			return new ArrayList<OAuthScopeDetails>(scopeMap.values());
		}
		return null;
	}

	/**
	 * Splits on dots. A single-part string must name an internal scope. For "svc.users.READ",
	 * where READ names an operation, the key is "svc.users" and the scope name is "users". For
	 * "svc.users.x", where x names no operation, the operation is CUSTOM, the key is the whole
	 * string and the scope name is "users.x".
	 */
	public static void addscopes(String scope, Map<String, OAuthScopeDetails> scopeMap, boolean isApiKey, ScopeType scopeType) throws OAuthException {
		String[] scopeArray = scope.split("\\.");
		OAuthInternalScope intScope;
		if (scopeArray.length < 2) {
			if ((intScope = OAuthInternalScope.getInternalscope(scope)) != null) {
				if (intScope.isCharm() && !isCharmServer) {
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				// Internal scopes get a new instance under a fixed service name, with NONE as the
				// operation bits, and are stored under the lowercased name.
				OAuthScope scp = new OAuthScope("AaaServer", scope);// using AaaServer as default
				OAuthScopeDetails sd = new OAuthScopeDetails(scp);
				sd.setOpeartionBitset(toBitSet(OAuthScopeOperation.NONE.getValue()));
				scopeMap.put(scope.toLowerCase(), sd);
				return;
			}
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		OAuthScopeOperation scopeOperation = OAuthScopeOperation.getValue((scopeArray[scopeArray.length - 1]));

		boolean isNoopNotInScope = scopeOperation == null;
		scopeOperation = scopeOperation == null ? OAuthScopeOperation.CUSTOM : scopeOperation;
		String scopeDetail;
		String scopename;
		if (scopeOperation == OAuthScopeOperation.CUSTOM && isNoopNotInScope) {
			scopeDetail = scope;
			scopename = scope.substring(scope.indexOf(".") + 1, scope.length());
		} else {
			scopeDetail = scope.substring(0, scope.lastIndexOf("."));
			// Everything between the first and the last dot is the scope name, so "svc.a.b.READ"
			// looks up "a.b".
			scopename = scope.substring(scope.indexOf(".") + 1, scope.lastIndexOf("."));
		}
		OAuthScopeDetails scd;
		// The key keeps the original case, so "svc.users.READ" and "svc.users.WRITE" share one
		// details object and setAllowedOperation runs once for each.
		if (scopeMap.containsKey(scopeDetail)) {
			scd = scopeMap.get(scopeDetail);
		} else {
			OAuthScope scp = getOAuthScope(scopeArray[0], scopename, isApiKey);
			// A missing scope, an invalid group or a kind mismatch rejects the whole request with
			// invalid_scope.
			if (scp == null || !scp.isValidScope || (scopeType != null && scopeType.getScopeAsInt() != scp.getScopeType())) {
				throw new OAuthException(OAuthErrorCode.invalid_scope);
			}
			scd = new OAuthScopeDetails(scp);
		}
		scd.setAllowedOperation(scopeOperation);
		scopeMap.put(scopeDetail, scd);
	}

	/**
	 * Sets the bit at each operation's value where getIsOpeartion is true, then packs the bits
	 * into an int with toInt.
	 */
	public static int getAllOperationsAsInt() {
		BitSet allBitset = new BitSet();
		for (OAuthScopeOperation ops : OAuthScopeOperation.getAllValuesAsList()) {
			if (ops.getIsOpeartion()) {
				allBitset.set(ops.getValue());
			}
		}
		return toInt(allBitset);
	}

	/**
	 * Same packing, restricted to operations whose getIsWriteOpeartion is true.
	 */
	public static int getAllWriteOperationsAsInt() {
		BitSet allBitset = new BitSet();
		for (OAuthScopeOperation ops : OAuthScopeOperation.getAllValuesAsList()) {
			if (ops.getIsWriteOpeartion()) {
				allBitset.set(ops.getValue());
			}
		}
		return toInt(allBitset);
	}

	/**
	 * Direct lookup by scope ID, or by group ID for groups. Returns null for an unknown ID.
	 */
	public static OAuthScope getOAuthScope(String scopeId) {
		if (oAuthServiceScopeIDToScopeCache == null) {
			try {
				initOAuthScopeCache();
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while initializing scope map", e);
			}
		}
		return oAuthServiceScopeIDToScopeCache.get(scopeId);
	}

	/**
	 * Without a description list, generates one entry per operation, e.g. READ with the
	 * description "Users" gives "READ Users". Otherwise each entry is keyed by its operation type,
	 * and a later duplicate replaces an earlier one.
	 */
	private Map<String, Scope.ScopeDescriptions> toMap(List<Scope.ScopeDescriptions> scopeDescriptionsList, String desc) {
		Map<String, Scope.ScopeDescriptions> retMap = new HashMap<String, Scope.ScopeDescriptions>();
		if (scopeDescriptionsList == null) {
			for (OAuthScopeOperation op : OAuthScopeOperation.values()) {
				retMap.put(op.name(), Scope.ScopeDescriptions.newBuilder().setIsI18N(false).setOperationType(op.name()).setDescription(op.name() + " " + desc).build());
			}
		} else {
			for (Scope.ScopeDescriptions sc : scopeDescriptionsList) {
				retMap.put(sc.getOperationType(), sc);
			}
		}
		return retMap;
	}

	private List<Scope.ScopeDescriptions> toList(Scope.ScopeDescriptions scopeDescriptions) {
		List<Scope.ScopeDescriptions> retList = new ArrayList<Scope.ScopeDescriptions>();
		retList.add(scopeDescriptions);
		return retList;
	}

	/**
	 * A zuid of "-1" is always allowed. A restricted scope needs an OAuthZID record for the user
	 * and a restricted-scope entry whose operations cover the requested ones. Any other exposed
	 * type is allowed, and a request-type mismatch is only logged. On an exception, restricted
	 * scopes are denied and the rest are allowed.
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
					OAuthZID.UserRestrictedScope restrictedScope = OAuthResource.getUserRestrictedScopeURI(zuid, scopeId).GET();
					if (restrictedScope != null) {
						if (OAuthScopeDetails.isOperationAllowed(restrictedScope.getAllowedOperations(), allowedOperations)) {
							return true;
						}
					}
				}
				return false;
			} else {
				if (!requestType.isScopeCompatableForRequest(scopeExposedType)) {
					OAuthScope scope = getOAuthScope(scopeId);
					LOGGER.log(Level.INFO, "Scope is not compatable for this request " + scope.getAppName() + "." + scope.getScopeName());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting restrictedScope", e);
			if (scopeExposedType == ScopeExposedType.RESTRICTED) {
				return false;
			}
		}
		return true;
	}

	public static List<ScopeDetails> getOAuthDefaultScope(String zuid, List<OAuthClientScopes> clientScope, OAuthRequestType requestType) throws OAuthException {
		return getOAuthDefaultScope(zuid, clientScope, requestType, true);
	}

	/**
	 * Resolves each client scope by ID and expands groups. The user check runs only the first time
	 * a scope ID is seen, using that client scope's operations, and later client scopes only add
	 * their operations. Throws invalid_scope for an invalid group and restricted_scope when the
	 * check denies access.
	 */
	public static List<ScopeDetails> getOAuthDefaultScope(String zuid, List<OAuthClientScopes> clientScope, OAuthRequestType requestType, boolean zidCheckRequired) throws OAuthException {
		Map<String, ScopeDetails> scopeMap = new HashMap<>();
		ScopeDetails scopeDetails;
		for (OAuthClientScopes clientsc : clientScope) {
			String scopeId = clientsc.getScopeId();
			OAuthScope oauthScope = getOAuthScope(scopeId);
			if (!oauthScope.isValidScope) {
				throw new OAuthException(OAuthErrorCode.invalid_scope);
			}
			List<Scope> allScope = oauthScope.getScopes();
			for (Scope sc : allScope) {

				if (scopeMap.containsKey(sc.getScopeId())) {
					scopeDetails = scopeMap.get(sc.getScopeId());
				} else {
					scopeDetails = new ScopeDetails(sc);
					if (zidCheckRequired && !isRequestedScopeAccessableToUser(zuid, sc.getScopeId(), clientsc.getAllowedOperations(), scopeDetails.getScopeExposedType(), requestType)) {
						throw new OAuthException(OAuthErrorCode.restricted_scope);
					}
				}
				scopeDetails.setUpdatedOperationBitSet(clientsc.getAllowedOperations());
				scopeMap.put(sc.getScopeId(), scopeDetails);
			}

		}
		return new ArrayList<>(scopeMap.values());
	}

	/**
	 * 
	 * @param scopes List of scope to get description.
	 * @param request for language
	 * @return scope descriptions grouped by service name
	 * @throws OAuthException if a scope is invalid
	 */
	public static JSONObject scopesDescriptionAsJSON(String[] scopes, HttpServletRequest request) throws OAuthException {
		// Builds {service: {DisplayName, Description[], scopeName[]}}. Each description entry is
		// one scope's HTML-encoded descriptions joined together. Each step adds one description
		// and one scope name, so the two arrays stay aligned by index.
		JSONObject allservicescpsjson = new JSONObject();
		for (String scope : scopes) {
			OAuthScopeDetails scopeDetail = getScopeDetail(scope);
			List<String> scopeDesc = scopeDetail.getDescription(request);
			if (scopeDesc != null) {
				String servicename = scopeDetail.getAppName();
				if (allservicescpsjson.has(servicename)) {
					// org.json's accumulate appends to the existing array under the key.
					allservicescpsjson.getJSONObject(servicename).accumulate("Description", getViewable(scopeDesc));
					allservicescpsjson.getJSONObject(servicename).accumulate("scopeName", scope);
				} else {
					Service app = Util.SERVICEAPI.getService(servicename);
					// Falls back to the service key when the display name is not valid.
					String displayName = Util.isValid(app.getDisplayName()) ? app.getDisplayName() : servicename;
					JSONObject servicejson = new JSONObject();
					servicejson.put("DisplayName", displayName);
					servicejson.put("Description", new JSONArray().put(getViewable(scopeDetail.getDescription(request))));
					servicejson.put("scopeName", new JSONArray().put(scope));
					// A configured default description is added only once per service, when the
					// service's first scope creates the entry, and it is paired with that scope's
					// name.
					String defaultdesc = AppConfiguration.getConfiguration(servicename, "default.oauth.scope.desc", null);
					if (defaultdesc != null) {
						servicejson.accumulate("Description", IAMEncoder.encodeHTML(defaultdesc));
						servicejson.accumulate("scopeName", scope);
					}
					allservicescpsjson.put(servicename, servicejson);
				}
			}
		}
		return allservicescpsjson;
	}

	/**
	 * Parses the string the same way addscopes does, but for a single scope. It only looks up
	 * non-API scopes and skips the validity and kind checks.
	 */
	public static OAuthScopeDetails getScopeDetail(String scope) throws OAuthException {
		String[] scopeArray = scope.split("\\."); // NO I18N
		OAuthInternalScope intScope;
		if (scopeArray.length < 2) {
			if ((intScope = OAuthInternalScope.getInternalscope(scope)) != null) {
				if (intScope.isCharm() && !isCharmServer) {
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				OAuthScope scp = new OAuthScope("AaaServer", scope);// using AaaServer as default
				OAuthScopeDetails sd = new OAuthScopeDetails(scp);
				sd.setOpeartionBitset(toBitSet(OAuthScopeOperation.NONE.getValue()));
				return sd;
			}
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		OAuthScopeOperation scopeOperation = OAuthScopeOperation.getValue((scopeArray[scopeArray.length - 1]));
		boolean isNoopNotInScope = scopeOperation == null;

		scopeOperation = scopeOperation == null ? OAuthScopeOperation.CUSTOM : scopeOperation;
		String scopename;
		if (scopeOperation == OAuthScopeOperation.CUSTOM && isNoopNotInScope) {
			scopename = scope.substring(scope.indexOf(".") + 1, scope.length());
		} else {
			scopename = scope.substring(scope.indexOf(".") + 1, scope.lastIndexOf("."));
		}
		OAuthScope scp = getOAuthScope(scopeArray[0], scopename, false);// we are not checking for api scope here

		OAuthScopeDetails scd = new OAuthScopeDetails(scp);

		scd.setAllowedOperation(scopeOperation);

		return scd;
	}

	/**
	 * Encodes each description and joins them with no separator, so ["a","b"] becomes "ab".
	 */
	private static String getViewable(List<String> desc) {
		String result = "";
		for (String des : desc) {
			result += IAMEncoder.encodeHTML(des);
		}
		return result;
	}

}
