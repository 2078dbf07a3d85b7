/*
 * Gates and prepares REST requests against the account resources. init loads configuration.
 * isAllowed refuses requests before initialization and refuses unfiltered reads or deletes of
 * sensitive or configured resources. setResourceSpaceAndGetRootResource and getResourceSpace
 * choose the resource space a request runs in, and canonicalize rewrites join URIs into a direct
 * path or the record's self URI. The isInitialized flag set by init is read by isAllowed, so every
 * request other than configuration ones is refused until init has succeeded on this instance.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.RESTHandler;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Implementation of {@link RESTHandler} for IAM.
 */
public class AccountsRESTHandlerImpl implements RESTHandler {

    /** Logger object for this class. */
    private static final Logger LOGGER = Logger.getLogger(AccountsRESTHandlerImpl.class.getName());

    /** Boolean value denoting whether the configuration has been initialized. */
    private boolean isInitialized = false;

    /**
     * Marks the thread currently running init, so a nested init call made on that thread while
     * configuration loads returns false instead of recursing.
     */
    private static ThreadLocal<Boolean> initingConfig = new ThreadLocal<Boolean>();

    /**
     * <p>
     * Initialization of {@link AccountsRESTHandlerImpl}.
     * </p>
     * 
     * <p>
     * The following is done as a part of initialization:
     * <ul>
     *      <li>The configuration is initialized.</li>
     *      <li>If the configuration is inited, the accounts configuration is loaded.</li>
     * </ul>
     * </p>
     */
    @Override
    public boolean init() {
        if (initingConfig.get() == Boolean.TRUE) {
            LOGGER.fine("Ignoring RESTHandler.init as it is config initilization thread");
            return false;
        }

        try {
            LOGGER.log(Level.FINE, "Gonna initialize RESTHandler...");
            // Set before initConfiguration and cleared in finally, so a failed attempt leaves the
            // thread free to call init again.
            initingConfig.set(Boolean.TRUE);
            AccountsConfiguration.initConfiguration();
            // Account settings are loaded only when configuration reports itself inited; otherwise
            // init returns false and isAllowed keeps refusing requests.
            isInitialized = AccountsConfiguration.isInited();
            if (isInitialized) {
                Util.initAccountsConf();
            }
            LOGGER.log(Level.INFO, "RESTHandler is{0}initialized", (isInitialized ? " " : " NOT "));
            return isInitialized;
        }
        finally {
            initingConfig.remove();
        }
    }

    /**
     * <p>
     * Checks whether a request is allowed
     * </p>
     * 
     * @return true if request is allowed, false otherwise.
     */
    @Override
    public boolean isAllowed(URI uri, Transferer.Method method) {
        // Before init succeeds, only requests for the configuration resource pass.
        if (!isInitialized && !uri.getResourceType().equalsIgnoreCase(AppResource.RESOURCE.CONFIGURATION.table())) {
            LOGGER.log(Level.WARNING, "Request coming even before server ready to serve. URI : {0}, Method : {1}", new Object[] { uri, method });
            return false;
        }
        String resourceType = uri.getResourceType();
        if (method == Transferer.Method.GET) {
            // For GETs under the closed-account or personal-group-space root, only a single
            // instance or a criteria query is allowed. This branch returns directly, so such user
            // and group reads skip the restricted-resource and bulk checks below.
            if (AccountsConstants.CLOSED_ACCOUNT.equals(uri.getIdentifier(uri.getRootResource()))
                    && (Accounts.RESOURCE.USER.table().equals(resourceType) || AgentResource.RESOURCE.ZUID.table().equals(resourceType))) {
                return uri.isInstance() || uri.getQueryString().hasCriteria();
            }
            else if (AccountsConstants.PERSONAL_GROUP_SPACE.equals(uri.getIdentifier(uri.getRootResource()))
                    && (Accounts.RESOURCE.GROUP.table().equals(resourceType) || AgentResource.RESOURCE.ZGID.table().equals(resourceType)
                            || Accounts.RESOURCE.USER.table().equals(resourceType) || AgentResource.RESOURCE.ZUID.table().equals(resourceType))) {
                return uri.isInstance() || uri.getQueryString().hasCriteria();
            }
        }
        // OAuth token, client and app-group resources and service-org resources may not be read,
        // updated or deleted without an instance id or criteria; POST is exempt.
        boolean isRestrictedResource = OAuthResource.RESOURCE.OAUTHAPPGROUP.table().equals(resourceType) || OAuthResource.RESOURCE.OAUTHCLIENT.table().equals(resourceType) || OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table().equals(resourceType)
                || OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table().equals(resourceType) || OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table().equals(resourceType) || OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table().equals(resourceType)
                || OAuthResource.RESOURCE.OAUTHAPITOKEN.table().equals(resourceType) || AccountsInternal.RESOURCE.SERVICEORG.table().equals(resourceType) || AccountsInternal.RESOURCE.SERVICEORGDOMAIN.table().equals(resourceType); 
        if( method != Transferer.Method.POST && !uri.isInstance() && !uri.getQueryString().hasCriteria() && isRestrictedResource) {
            return false;
        }
        // A GET or DELETE with no instance and no criteria, where getResourcesWithoutIdentifier
        // has exactly one element fewer than getResources, is treated as a bulk operation. It is
        // refused if any resource or sub-resource name matches the configured pattern.
        if(( method == Transferer.Method.GET || method == Transferer.Method.DELETE) && !uri.isInstance() && !uri.getQueryString().hasCriteria() && uri.getResourcesWithoutIdentifier() != null && uri.getResourcesWithoutIdentifier().size() == uri.getResources().size() - 1) {  
            for(String resource : uri.getResources()) {
                if (isBlockedForBulkOperations(resource)) {
                    return false;
                }
            } 
            if (uri.getSubResources() != null && uri.getSubResources().size() > 0) {
                for(String subResource : uri.getSubResources()) {
                    if (isBlockedForBulkOperations(subResource)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * <p>
     * Set the ResourceSpace and gets the rootResource for the {@link URI}
     * </p>
     * 
     * @param uri
     *            to get the rootResource
     * @param operation
     *            the requested method
     * @return rootResource
     * @throws ResourceException
     *             if rootResource is not found
     */
    @Override
    public String setResourceSpaceAndGetRootResource(URI uri, Transferer.Method operation) throws ResourceException {
        // The id from AuthUtil becomes the resource space only when non-null, but it is returned
        // either way, so callers can receive null.
        String zaid = AuthUtil.getZAID(uri, operation);
        if( zaid != null) {
            uri.setResourceSpace(zaid);
        }
        return zaid;
    }

    /**
     * <p>
     * Canonicalize the URI for values passed on URI
     * </p>
     * 
     * @param rootResourceValue
     *            value associated to the rootResource
     * @param uri
     *            to be canonicalized
     * @return canonicalized {@link URI}
     * @throws Exception
     *             when failed to canonicalize
     */
    @Override
    public URI canonicalize(String rootResourceValue, URI uri, Transferer.Method method) throws Exception {
        // Only join URIs for which getResourcesWithoutIdentifier is null are rewritten; every
        // other URI is returned unchanged.
        if (uri.getType().isJoin() && uri.getResourcesWithoutIdentifier() == null) {
            RESTProperties rp = uri.getRESTProperties();
            // A direct rewrite needs a root value, a root equal to the segment resource, exactly
            // one joined node and a dot in the first node. The first two nodes are replaced by
            // root and value: nodes [a.b, x, user, 5] with root R and value v give /R/v/user/5,
            // and the query string is carried over.
            if (rootResourceValue != null && uri.getRootResource().equalsIgnoreCase(rp.getSegmentResource()) && uri.getJoinedNodes().size() == 1 && uri.getNodes()[0].contains(".")) {
                StringBuilder sb = new StringBuilder("/");
                sb.append(uri.getRootResource()).append('/').append(rootResourceValue);
                String[] nodes = uri.getNodes();
                for (int i = 2; i < nodes.length; i++) {
                    sb.append('/').append(nodes[i]);
                }
                URI newURI = URI.getInstance(uri.getRESTContext(), uri.getSwitchedRemoteContext(), sb.toString());
                return uri.copy(newURI.setQueryString(uri.getQueryString()));
            } else {
                // Otherwise the self URI is looked up. When none exists, a POST-on-PUT request
                // keeps its original URI and any other request fails with A102.
                URI newURI = DBUtil.getSelfURI(uri, method);
                if (newURI == null) {
                    if (uri.isPOSTonPUT()) {
                        return uri;
                    }
                    throw new ResourceException(ResourceException.ResourceErrorCode.A102);
                } else {
                    return newURI;
                }
            }
        } else {
            return uri;
        }
    }

    /**
     * Indicates whether delete and fetch all operations for this resource need
     * to be blocked or not.
     * 
     * @param resource
     *            The requested resource name
     * @return true if operation is blocked for resource, false otherwise.
     */
    private boolean isBlockedForBulkOperations(String resource) {
        // matches requires the whole resource name to fit the configured pattern, not just a
        // substring.
        Pattern pattern = (Pattern) AccountsConfiguration.BLOCK_BULKOPERATION_RESOURCES.getValue();
        return pattern.matcher(resource).matches();
    }

    @Override
    public String getResourceSpace(URI uri) {
        // Service-org-type roots map the org type to a configured space. The type comes from the
        // root identifier or, failing that, the __ORG_TYPE__ attribute; a missing attribute
        // becomes the text "null", which parseInt rejects with NumberFormatException.
        if (uri.getRootResource().equalsIgnoreCase(AccountsInternal.RESOURCE.SERVICEORGTYPE.table())) {
            String orgType = uri.getIdentifier(uri.getRootResource());
            if (orgType == null || orgType.isEmpty()) {
                orgType = String.valueOf((Object) uri.getAttribute("__ORG_TYPE__"));
            }
            String resourceSpace = ServiceOrgUtil.getResourceSpace(Integer.parseInt(orgType));
            if (resourceSpace == null) {
                // An org type with no configured space aborts the request rather than falling back
                // to a default.
                throw new RuntimeException("Resource Space not configured for the ServiceOrg. Org Type : " + orgType + ", URI : " + uri);
            }
            return resourceSpace;
        } else if (uri.getRootResource().equalsIgnoreCase(OAuthResource.RESOURCE.OAUTHAPPGROUP.table())) {
            String groupID = uri.getIdentifier(uri.getRootResource());
            // Group ids of the form type-id, e.g. "7-abc", carry an org type before the first
            // dash. Only the part after it is used for the account lookup, and any further
            // dash-separated parts are ignored.
            if (groupID.contains("-")) {
                String[] groupSplit = groupID.split("-");
                String orgType = groupSplit[0];
                AccountsConstants.OrgType type = AccountsConstants.OrgType.valueOf(Integer.parseInt(orgType), true, true, true);
                // App-account types take the org account id for that id as the space, and
                // service-org types use the configured space. Any other type falls through to the
                // group lookup below, which uses the full id.
                if (type.isAppAccountType()) {
                    try {
                        String zaid = OAuth2Util.getAccountIdForGroupId(groupSplit[1], AccountsConstants.AccountType.ORG);
                        return zaid;
                    } catch (ResourceException e) {
                        LOGGER.log(Level.WARNING, "Exception while checking Client Account Space", e);
                        throw new RuntimeException(new IAMException(IAMException.IAMErrorCode.OA105));
                    }
                } else if (type.isServiceOrg()) {
                    String resourceSpace = ServiceOrgUtil.getResourceSpace(Integer.parseInt(orgType));
                    if (resourceSpace == null) {
                        throw new RuntimeException("Resource Space not configured for the ServiceOrg. Org Type : " + orgType + ", URI : " + uri);
                    }
                    return resourceSpace;
                }
            }

            // A known app group supplies its own space name; an unknown one is resolved as a
            // client or org account.
            OAuth2Util.OAuthAppGroup group = OAuth2Util.OAuthAppGroup.valueByGroupID(groupID, true);
            if (group == null) {
                try {
                    String zaid = OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT, AccountsConstants.AccountType.ORG);
                    // A null account id is accepted only when the X-CLIENT-DELETE header is true;
                    // otherwise, as on any lookup error, the request fails with OA105.
                    if (zaid != null || "true".equalsIgnoreCase(uri.getHeader("X-CLIENT-DELETE"))) {
                        return zaid;
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while checking Client Account Space", e);
                }
                throw new RuntimeException(new IAMException(IAMException.IAMErrorCode.OA105));
            }
            return group.getSpaceName();
        }

        // Roots other than these two get no space here.
        return null;
    }

    @Override
    public void setSkeletonURIForIntrumentationRequest() {
        // Delegates to the AccountsSetup singleton.
        AccountsSetup.getInstance().setIntrumentationRequest();
    }

}
