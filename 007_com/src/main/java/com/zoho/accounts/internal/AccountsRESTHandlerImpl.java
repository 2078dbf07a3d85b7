/*
 * Implements the REST framework's handler hooks for the accounts service. It loads configuration
 * once, decides whether a request may proceed, and resolves the account or resource space a URI
 * belongs to. It also rewrites join URIs to their canonical form and rejects writes on portals
 * being migrated. init sets the isInitialized flag that isAllowed checks, so until init succeeds
 * only configuration requests get through. A thread-local marker makes a nested init call on the
 * same thread return false instead of re-running configuration loading.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.RESTHandler;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class AccountsRESTHandlerImpl implements RESTHandler {

	private static final Logger LOGGER = Logger.getLogger(AccountsRESTHandlerImpl.class.getName());
	/**
	 * Set only by init and read by isAllowed; stays false until configuration reports itself
	 * inited.
	 */
	private boolean isInitialized = false;
	
	/**
	 * Marks the thread currently inside init so that a nested init call from configuration loading
	 * returns false at once.
	 */
	private static ThreadLocal<Boolean> initingConfig = new ThreadLocal<Boolean>();
	
	@Override
	public boolean init() {
		// Comparing by reference works because the only value ever stored is Boolean.TRUE.
		if(initingConfig.get() == Boolean.TRUE) {
			LOGGER.fine("Ignoring RESTHandler.init as it is config initilization thread");
			return false;
		}
		
		try {
			LOGGER.log(Level.FINE,"Gonna initialize RESTHandler...");
			// Set before initConfiguration so any nested init triggered by it hits the guard
			// above.
			initingConfig.set(Boolean.TRUE);
			AccountsConfiguration.initConfiguration();
			isInitialized = AccountsConfiguration.isInited();
			if(isInitialized) {
				Util.initAccountsConf();
			}
			LOGGER.log(Level.INFO,"RESTHandler is{0}initialized", isInitialized ? " ": " NOT ");
			return isInitialized;
		}
		finally {
			// Cleared even when initConfiguration throws, so a later init on the same thread can
			// try again.
			initingConfig.remove();
		}	
		
	}
	/**
	 * Refuses requests before initialization, unfiltered reads on closed-account and personal group spaces,
	 * unfiltered access to restricted OAuth and service org resources, and blocked bulk reads and deletes.
	 */
	public boolean isAllowed(URI uri,Method method) {
		// Before init succeeds, only the configuration resource type (compared case-insensitively)
		// passes this check.
		if(!isInitialized && !uri.getResourceType().equalsIgnoreCase(AppResource.RESOURCE.CONFIGURATION.table())) {
			LOGGER.log(Level.WARNING, "Request coming even before server ready to serve. URI : {0}, Method : {1}", new Object[] {uri, method});
			return false;
		}
	
		String resourceType = uri.getResourceType();
	
		if(method == Method.GET) {
			// A GET under the closed-account root on users or ZUIDs is decided here. Only a single
			// instance or a criteria query is allowed, and returning true skips the bulk checks
			// below.
			if(AccountsConstants.CLOSED_ACCOUNT.equals(uri.getIdentifier(uri.getRootResource())) && (Accounts.RESOURCE.USER.table().equals(resourceType) || AgentResource.RESOURCE.ZUID.table().equals(resourceType))) {
				return uri.isInstance() || uri.getQueryString().hasCriteria();
			}
			// The personal group space gets the same rule, covering groups and ZGIDs as well as
			// users and ZUIDs.
			if(AccountsConstants.PERSONAL_GROUP_SPACE.equals(uri.getIdentifier(uri.getRootResource())) && (Accounts.RESOURCE.GROUP.table().equals(resourceType) || AgentResource.RESOURCE.ZGID.table().equals(resourceType) || Accounts.RESOURCE.USER.table().equals(resourceType) || AgentResource.RESOURCE.ZUID.table().equals(resourceType))) {
				return uri.isInstance() || uri.getQueryString().hasCriteria();
			}
		}
		// These OAuth and service org types may never be listed or changed as a whole collection.
		boolean isRestrictedResource = OAuthResource.RESOURCE.OAUTHAPPGROUP.table().equals(resourceType) ||
				OAuthResource.RESOURCE.OAUTHCLIENT.table().equals(resourceType) ||
				OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table().equals(resourceType) ||
				OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table().equals(resourceType) ||
				OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table().equals(resourceType)||
				OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table().equals(resourceType)||
				OAuthResource.RESOURCE.OAUTHAPITOKEN.table().equals(resourceType)||
				AccountsInternal.RESOURCE.SERVICEORG.table().equals(resourceType)||
				AccountsInternal.RESOURCE.SERVICEORGDOMAIN.table().equals(resourceType);
		
		// Any method but POST on a restricted type needs an instance or criteria. For example, a
		// GET on the whole OAuth client collection with no criteria is refused.
		if ( method != Method.POST && (!uri.isInstance() && !uri.getQueryString().hasCriteria() && isRestrictedResource)) {
			return false;
		}
		// Applies when the number of resources lacking an identifier is one less than the total,
		// for example 1 of 2. Each resource and sub-resource is then matched against the blocked
		// pattern, and any match refuses the request.
		if((method == Method.GET || method == Method.DELETE) && (!uri.isInstance() && !uri.getQueryString().hasCriteria()) && (uri.getResourcesWithoutIdentifier() != null) && (uri.getResourcesWithoutIdentifier().size() == uri.getResources().size() - 1)) {
			for(String resource : uri.getResources()) {
				if(isBlockedForBulkOperations(resource)) {
					return false;
				}
			}
			if(uri.getSubResources() != null && uri.getSubResources().size() > 0) {
				for(String subResource : uri.getSubResources()) {
					if(isBlockedForBulkOperations(subResource)) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
			
	@Override
	public String setResourceSpaceAndGetRootResource(URI uri, Method operation) throws ResourceException {
		// When no ZAID is found, the resource space is left untouched and null is returned.
		String zaid = AuthUtil.getZAID(uri,operation);
		if (zaid != null)
		{
			uri.setResourceSpace(zaid);
		}
		return zaid;
	}

	@Override
	public URI canonicalize(String rootResourceValue, URI uri, Method method) throws Exception {
		// Only join URIs in which every resource carries an identifier are rewritten; all others
		// are returned unchanged.
		if(uri.getType().isJoin() && (uri.getResourcesWithoutIdentifier() == null)) {
			RESTProperties rp = uri.getRESTProperties();
			if((rootResourceValue != null) && uri.getRootResource().equalsIgnoreCase(rp.getSegmentResource()) && (uri.getJoinedNodes().size() == 1) && uri.getNodes()[0].contains("."))
			{
				StringBuilder sb = new StringBuilder("/");
				sb.append(uri.getRootResource()).append('/').append(rootResourceValue);
				String[] nodes = uri.getNodes();
				// Starts at 2 because nodes 0 and 1 are replaced by the root resource and
				// rootResourceValue. For nodes [a.b, c, d], the result is "/<root>/<value>/d".
				for (int i=2;i<nodes.length;i++) {
					sb.append('/').append(nodes[i]);
				}
				URI newURI = URI.getInstance(uri.getRESTContext(), uri.getSwitchedRemoteContext(), sb.toString());
				// The original query string is carried onto the rebuilt URI before it is copied
				// into the request's URI.
				return uri.copy(newURI.setQueryString(uri.getQueryString()));
			}
			else {
				URI newURI = DBUtil.getSelfURI(uri, method);
				// A URI that cannot be resolved is accepted unchanged for POST-on-PUT and for a GET
				// (which then reads no row, as its callers expect); otherwise the request fails with
				// A102.
				if(newURI == null) {
					if(uri.isPOSTonPUT() || method == Method.GET) {
						return uri;
					}
					throw new ResourceException(ResourceException.ResourceErrorCode.A102);
				}
				return newURI;
			}
		}
		return uri;
	}
	
	private boolean isBlockedForBulkOperations(String resource) { 
		Pattern pattern = (Pattern)AccountsConfiguration.BLOCK_BULKOPERATION_RESOURCES.getValue();
		// matches() requires the whole resource name to fit the configured pattern, not just a
		// substring.
		return pattern.matcher(resource).matches();
	}
	
	@Override
	public String getResourceSpace(URI uri) {
		// The org type comes from the root identifier, or from the __ORG_TYPE__ attribute when the
		// identifier is empty. Integer.parseInt throws NumberFormatException for a non-numeric
		// value.
		if (uri.getRootResource().equalsIgnoreCase(AccountsInternal.RESOURCE.SERVICEORGTYPE.table())) {
			String orgType = uri.getIdentifier(uri.getRootResource());
			if(orgType == null || orgType.isEmpty()) {
				orgType = String.valueOf((Object) uri.getAttribute("__ORG_TYPE__"));
			}
			
			String resourceSpace = ServiceOrgUtil.getResourceSpace(Integer.parseInt(orgType));
			if(resourceSpace == null) {
				throw new RuntimeException("Resource Space not configured for the ServiceOrg. Org Type : "+orgType+", URI : "+uri);
			}
			return resourceSpace;
		}

		if(uri.getRootResource().equalsIgnoreCase(OAuthResource.RESOURCE.OAUTHAPPGROUP.table())){
			String groupID = uri.getIdentifier(uri.getRootResource());
			// Group IDs containing a hyphen are resolved as org clients; others are looked up
			// among the known app groups.
			if(groupID.contains("-")) {
				return OAuth2Util.getResourceSpaceForOrgClients(groupID);
			}
			OAuth2Util.OAuthAppGroup group = OAuth2Util.OAuthAppGroup.valueByGroupID(groupID,true);
			// For an unknown group, the owning account is searched across the listed account
			// types. Its ID is returned, or even null when the X-CLIENT-DELETE header is "true".
			// Otherwise, or when the lookup throws, the result is OA105.
			if(group == null) {
				try {
					String zaid = OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT, AccountsConstants.AccountType.ORG, AccountsConstants.AccountType.PARTNER, AccountsConstants.AccountType.CENTRALORG, AccountsConstants.AccountType.RESELLER);
					if(zaid != null || "true".equalsIgnoreCase(uri.getHeader("X-CLIENT-DELETE"))) {
						return zaid;
					}
				}
				catch(Exception e) {
					LOGGER.log(Level.WARNING, "Exception while checking Client Account Space",e);
				}
				throw new RuntimeException(new IAMException(IAMException.IAMErrorCode.OA105));
			}
			return group.getSpaceName();
		}
		else if (uri.getRootResource().equalsIgnoreCase(OAuthResource.RESOURCE.OAUTHCLIENTUSAGEINFO.table())){
			// Here the identifier is a client ID, which is first mapped to its group. Known groups
			// yield their audit space rather than their main space.
			String rootResource = uri.getIdentifier(uri.getRootResource());
			if (!Util.isValid(rootResource)) {
				throw new RuntimeException(new IAMException(IAMException.IAMErrorCode.OA105));
			}
			String groupID = OAuth2Util.getOAuthGroupForClientID(rootResource);
			if(groupID.contains("-")) {
				return OAuth2Util.getResourceSpaceForOrgClients(groupID);
			}
			OAuth2Util.OAuthAppGroup group = OAuth2Util.OAuthAppGroup.valueByGroupID(groupID,true);
			if(group == null) {
				try {
					// The fallback lookup here covers only the CLIENT and ORG account types.
					String zaid = OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT, AccountsConstants.AccountType.ORG);
					if(zaid != null || "true".equalsIgnoreCase(uri.getHeader("X-CLIENT-DELETE"))) {
						return zaid;
					}
				}
				catch(Exception e) {
					LOGGER.log(Level.WARNING, "Exception while checking Client Account Space",e);
				}
				throw new RuntimeException(new IAMException(IAMException.IAMErrorCode.OA105));
			}
			return group.getAuditSpaceName();
		}
		// Any other root resource has no resource space from this handler.
		return null;
	}
	
	@Override
	public void setSkeletonURIForIntrumentationRequest() {
		AccountsSetup.getInstance().setIntrumentationRequest();
	}
	
	@Override
	public void blockCUDForMigratingPortal(URI uri, Method httpMethod) {
		// Skipped for portal-org merge requests. Only non-GET methods on the account root are
		// checked, and setting block.cud.migrating.portal (default "true") to anything else turns
		// the check off.
		if(!HandlerUtil.isPortalOrgMerge(uri)) {
			if(httpMethod != Method.GET && uri.getRootResource().equalsIgnoreCase(Accounts.RESOURCE.ACCOUNT.table())) {
				if(!"true".equals(AccountsConfiguration.getConfiguration("block.cud.migrating.portal","true"))) {
					return;
				}
				String zaid = uri.getIdentifier(uri.getRootResource());
				if(zaid == null) {
					return;
				}
				try {
					// If portal.migrating.mode is "true", the request fails with CP130 inside a
					// RuntimeException, which the IAMException catch below does not intercept. An
					// IAMException from the fetch is only logged, and the request proceeds.
					AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,"portal.migrating.mode"));
					if(conf!=null && "true".equalsIgnoreCase(conf.getConfigValue())) {
						throw new RuntimeException(new IAMException(IAMException.IAMErrorCode.CP130));
					}
				}
				catch(IAMException e) {
					LOGGER.log(Level.WARNING, "Exception while fetching migrating portal configuration",e);
				}
			}
		}
	}
}
