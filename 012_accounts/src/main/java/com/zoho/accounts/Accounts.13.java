package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources of the "accounts" service. Each nested class fixes one resource
 * path and casts results from the base URI calls to the matching AccountsProto message type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

    public static class AuthorizedDevicesURI extends URI {

        /**
         * Addresses one device. The path segments, in order, are Account, zaid, AuthDomain,
         * domain_name, AuthorizedDevices and api_token, combined with '/'.
         */
        AuthorizedDevicesURI(Object zaid,Object domain_name,Object api_token) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedDevices",api_token}));
        }

          /**
           * Without api_token the path ends at AuthorizedDevices, so it addresses the whole device
           * collection of that domain.
           */
          AuthorizedDevicesURI(Object zaid,Object domain_name) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedDevices"}));
        }

        AuthorizedDevicesURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The cast to QueryString picks the overload that rebuilds the query string as this
            // class's own type, so later typed getQueryString calls keep working. This constructor
            // sets no auth header itself; POST, PUT and POSTONPUT set it afterwards.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public AuthorizedDevicesURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.AuthDomain.AuthorizedDevices GET() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices)super.GET();
        }
        
        /**
         * The array cast succeeds only if the base returns an array whose runtime component type
         * is this message type. An Object[] holding such messages still throws ClassCastException.
         */
        public AccountsProto.Account.AuthDomain.AuthorizedDevices[] GETS() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices[])super.GETS();
        }
 
        /**
         * next and previous follow the same array cast rule as GETS.
         */
        public AccountsProto.Account.AuthDomain.AuthorizedDevices[] next() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices[])super.next();
        }
        
        public AccountsProto.Account.AuthDomain.AuthorizedDevices[] previous() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices[])super.previous();
        }

        /**
         * Wraps the URI returned by the base call in this typed class and copies the current auth
         * header, so calls on the returned URI use the same credentials.
         */
        public AuthorizedDevicesURI POST(AccountsProto.Account.AuthDomain.AuthorizedDevices m) throws ResourceException {
            URI uri = super.POST(m);
            return new AuthorizedDevicesURI(uri).setAuthHeader(getAuthHeader());
        }
        public AuthorizedDevicesURI PUT(AccountsProto.Account.AuthDomain.AuthorizedDevices m) throws ResourceException {
            URI uri = super.PUT(m);
            return new AuthorizedDevicesURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AuthorizedDevicesURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthorizedDevices m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new AuthorizedDevicesURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Unlike POST, this returns the message itself rather than a URI, so no auth header is
         * carried over.
         */
        public AccountsProto.Account.AuthDomain.AuthorizedDevices POSTnGET( AccountsProto.Account.AuthDomain.AuthorizedDevices m) throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices)super.POSTnGET(m);
        }
        
        public AuthorizedDevicesURI setQueryString(String queryStr) {
            // The argument's static type selects the typed overload below, not the QueryString
            // one. If it resolved to the QueryString overload, the two methods would call each
            // other without end.
            return setQueryString(new AuthorizedDevicesURIQueryString(this, queryStr));
        }
        
        public AuthorizedDevicesURI setQueryString(QueryString qs) {
            // The typed overload does not accept a plain QueryString, so this one rebuilds it from
            // its text as this class's own query-string type. getQueryString casts to that type
            // and would throw ClassCastException if a plain QueryString were stored.
            return setQueryString(qs.toString());
        }
        
        public AuthorizedDevicesURI setQueryString(AuthorizedDevicesURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public AuthorizedDevicesURIQueryString getQueryString() {
            // Created on first access so callers can chain setLimit or setCriteria straight away.
            // The cast below holds because every setter in this class stores this query-string
            // type.
            if(!hasQueryString()) {
                setQueryString(new AuthorizedDevicesURIQueryString(this));
            }
            return (AuthorizedDevicesURIQueryString) super.getQueryString();
        }

        /**
         * An inner, non-static class, so it can only be created through an AuthorizedDevicesURI
         * instance.
         */
        public class AuthorizedDevicesURIQueryString extends QueryString {
            AuthorizedDevicesURI uri = null;
            
            public AuthorizedDevicesURIQueryString(AuthorizedDevicesURI uri) {
                super(uri);
                this.uri = uri;
            }
            
            public AuthorizedDevicesURIQueryString(AuthorizedDevicesURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            
            /**
             * Overridden only to return this subtype so calls can chain; the limit itself is
             * handled by QueryString.
             */
            public AuthorizedDevicesURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AuthorizedDevicesURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Attaches this query string to the URI it was constructed with, which need not be the
             * enclosing instance, and returns that URI for chaining.
             */
            public AuthorizedDevicesURI build() {
                return uri.setQueryString(this);
            }
        }
        /**
         * Resolves a self URL against this URI's REST and remote contexts. Unlike POST, the result
         * does not receive this URI's auth header.
         */
        public AuthorizedDevicesURI getInstance(String selfUrl){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return (new AuthorizedDevicesURI(uri));
        }
    }
    
	/**
	 * The four-argument form addresses one mapping; the three-argument form stops at the
	 * ResourceMapping collection.
	 */
	public static ResourceMappingURI getResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id,Object resource_mapping_action_id) {
	    return new ResourceMappingURI(zaid,automation_name,resource_action_id,resource_mapping_action_id);
	}
	public static ResourceMappingURI getResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id) {
	    return new ResourceMappingURI(zaid,automation_name,resource_action_id);
	}

    /**
     * Same structure as AuthorizedDevicesURI, typed for ResourceMapping messages. The same
     * overload and cast rules apply to its query-string methods.
     */
    public static class ResourceMappingURI extends URI {

        /**
         * The path segments, in order, are Account, zaid, Automation, automation_name,
         * ResourceAction, resource_action_id, ResourceMapping and resource_mapping_action_id.
         */
        ResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id,Object resource_mapping_action_id) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"Automation",automation_name,"ResourceAction",resource_action_id,"ResourceMapping",resource_mapping_action_id}));
        }

          ResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"Automation",automation_name,"ResourceAction",resource_action_id,"ResourceMapping"}));
        }

        ResourceMappingURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The QueryString cast rebuilds the typed query string, as in AuthorizedDevicesURI.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public ResourceMappingURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping GET() throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping)super.GET();
        }
        
        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] GETS() throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[])super.GETS();
        }
 
        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] next() throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[])super.next();
        }
        
        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] previous() throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[])super.previous();
        }

        public ResourceMappingURI POST(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException {
            URI uri = super.POST(m);
            return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        public ResourceMappingURI PUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException {
            URI uri = super.PUT(m);
            return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public ResourceMappingURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping POSTnGET( AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping)super.POSTnGET(m);
        }
        
        public ResourceMappingURI setQueryString(String queryStr) {
            // The typed argument selects the ResourceMappingURIQueryString overload; resolving to
            // the QueryString overload would recurse without end.
            return setQueryString(new ResourceMappingURIQueryString(this, queryStr));
        }
        
        public ResourceMappingURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public ResourceMappingURI setQueryString(ResourceMappingURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public ResourceMappingURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new ResourceMappingURIQueryString(this));
            }
            return (ResourceMappingURIQueryString) super.getQueryString();
        }

        public class ResourceMappingURIQueryString extends QueryString {
            ResourceMappingURI uri = null;
            
            public ResourceMappingURIQueryString(ResourceMappingURI uri) {
                super(uri);
                this.uri = uri;
            }
            
            public ResourceMappingURIQueryString(ResourceMappingURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            
            public ResourceMappingURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public ResourceMappingURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            
            public ResourceMappingURI build() {
                return uri.setQueryString(this);
            }
        }
        public ResourceMappingURI getInstance(String selfUrl){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return (new ResourceMappingURI(uri));
        }
    }
    
	/**
	 * The four-argument form addresses one user agent; the three-argument form stops at the
	 * UserSigninUserAgent collection under that location.
	 */
	public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid,Object zuid,Object location,Object user_agent_id) {
	    return new UserSigninUserAgentURI(zaid,zuid,location,user_agent_id);
	}
	public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid,Object zuid,Object location) {
	    return new UserSigninUserAgentURI(zaid,zuid,location);
	}

    /**
     * Same structure as AuthorizedDevicesURI, typed for UserSigninUserAgent messages under a
     * user's sign-in location.
     */
    public static class UserSigninUserAgentURI extends URI {

        /**
         * The path segments, in order, are Account, zaid, User, zuid, UserSigninLocation,
         * location, UserSigninUserAgent and user_agent_id.
         */
        UserSigninUserAgentURI(Object zaid,Object zuid,Object location,Object user_agent_id) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserSigninLocation",location,"UserSigninUserAgent",user_agent_id}));
        }

          UserSigninUserAgentURI(Object zaid,Object zuid,Object location) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserSigninLocation",location,"UserSigninUserAgent"}));
        }

        UserSigninUserAgentURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The QueryString cast rebuilds the typed query string, as in AuthorizedDevicesURI.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public UserSigninUserAgentURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent GET() throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)super.GET();
        }
        
        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] GETS() throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])super.GETS();
        }
 
        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] next() throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])super.next();
        }
        
        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] previous() throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])super.previous();
        }

        public UserSigninUserAgentURI POST(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException {
            URI uri = super.POST(m);
            return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
        }
        public UserSigninUserAgentURI PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException {
            URI uri = super.PUT(m);
            return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserSigninUserAgentURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent POSTnGET( AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)super.POSTnGET(m);
        }
        
        public UserSigninUserAgentURI setQueryString(String queryStr) {
            return setQueryString(new UserSigninUserAgentURIQueryString(this, queryStr));
        }
        
        public UserSigninUserAgentURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserSigninUserAgentURI setQueryString(UserSigninUserAgentURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public UserSigninUserAgentURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new UserSigninUserAgentURIQueryString(this));
            }
            return (UserSigninUserAgentURIQueryString) super.getQueryString();
        }

        public class UserSigninUserAgentURIQueryString extends QueryString {
            UserSigninUserAgentURI uri = null;
            
            public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI uri) {
                super(uri);
                this.uri = uri;
            }
            
            public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            
            public UserSigninUserAgentURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public UserSigninUserAgentURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            
            public UserSigninUserAgentURI build() {
                return uri.setQueryString(this);
            }
        }
        public UserSigninUserAgentURI getInstance(String selfUrl){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return (new UserSigninUserAgentURI(uri));
        }
    }
    
	/**
	 * The path has no per-item identifier, so the domain name alone selects the password policy.
	 */
	public static PasswordPolicyURI getPasswordPolicyURI(Object zaid,Object domain_name) {
	    return new PasswordPolicyURI(zaid,domain_name);
	}
	private static PasswordPolicyURI getPasswordPolicyURI(int i) {
	    return new PasswordPolicyURI(i);
	}

    /**
     * Same structure as AuthorizedDevicesURI, typed for PasswordPolicy messages. The path always
     * ends at PasswordPolicy, with no trailing identifier.
     */
    public static class PasswordPolicyURI extends URI {

        PasswordPolicyURI(Object zaid,Object domain_name) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"AuthDomain",domain_name,"PasswordPolicy"}));
        }

        private PasswordPolicyURI(int i) {
            super("accounts", null);
        }

        PasswordPolicyURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The QueryString cast rebuilds the typed query string, as in AuthorizedDevicesURI.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public PasswordPolicyURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.AuthDomain.PasswordPolicy GET() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy)super.GET();
        }
        
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] GETS() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])super.GETS();
        }
 
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] next() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])super.next();
        }
        
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] previous() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])super.previous();
        }

        public PasswordPolicyURI POST(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException {
            URI uri = super.POST(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        public PasswordPolicyURI PUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException {
            URI uri = super.PUT(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public PasswordPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.AuthDomain.PasswordPolicy POSTnGET( AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy)super.POSTnGET(m);
        }
        
        public PasswordPolicyURI setQueryString(String queryStr) {
            return setQueryString(new PasswordPolicyURIQueryString(this, queryStr));
        }
        
        public PasswordPolicyURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public PasswordPolicyURI setQueryString(PasswordPolicyURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public PasswordPolicyURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new PasswordPolicyURIQueryString(this));
            }
            return (PasswordPolicyURIQueryString) super.getQueryString();
        }

        public class PasswordPolicyURIQueryString extends QueryString {
            PasswordPolicyURI uri = null;
            
            public PasswordPolicyURIQueryString(PasswordPolicyURI uri) {
                super(uri);
                this.uri = uri;
            }
            
            public PasswordPolicyURIQueryString(PasswordPolicyURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            
            public PasswordPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public PasswordPolicyURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            
            public PasswordPolicyURI build() {
                return uri.setQueryString(this);
            }
        }
        public PasswordPolicyURI getInstance(String selfUrl){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return (new PasswordPolicyURI(uri));
        }
    }

	public static CPortalAdminURI getCPortalAdminURI(Object zaid) {
	    return new CPortalAdminURI(zaid);
	}
	public static CPortalAdminURI getCPortalAdminURI(Object zaid,Object zuid) {
	    return new CPortalAdminURI(zaid,zuid);
	}

}
