package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed REST URIs for the accounts service. Each nested URI class narrows the base URI's return
 * types to one resource, so callers get typed results and chainable setters.
 */
public class AccountsInternal extends Accounts {

    /**
     * Every URI class here follows the same layout: key-based and copy constructors, typed verbs
     * that keep the auth header, and a bound query-string builder.
     */
    public static class ServiceOrgZAIDURI extends URI {
        /**
         * Paths alternate a fixed type name and a key. For example, org_type "A", zsoid 5 and zaid
         * 7 give ServiceOrgType/A/ServiceOrg/5/ServiceOrgZAID/7.
         */
        ServiceOrgZAIDURI(Object _org_type, Object _zsoid, Object _zaid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgZAID", _zaid}));
        }

        /**
         * With no ZAID key the path ends at the ServiceOrgZAID collection, which is the form used
         * for GETS and POST.
         */
        ServiceOrgZAIDURI(Object _org_type, Object _zsoid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgZAID"}));
        }

        /**
         * Rebuilds this typed URI from another URI's resource name, copying its query string and
         * representation. The auth header is not copied, so callers that need one must set it
         * again.
         */
        ServiceOrgZAIDURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // Passing through the QueryString overload re-parses the text into a
            // ServiceOrgZAIDURIQueryString bound to this instance. Keeping the other URI's query
            // object would leave build() writing to the wrong URI.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public ServiceOrgZAIDURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID GET() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID)super.GET();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[] GETS() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[]) super.GETS();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[] next() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[]) super.next();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[] previous() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[]) super.previous();
        }

        /**
         * The server's returned URI comes back without this URI's auth header. It is wrapped in
         * the typed class and given the header again, so follow-up GET or PUT calls on the result
         * send the same credentials.
         */
        public ServiceOrgZAIDURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID m) throws ResourceException {
            URI u = super.POST(m);
            return new ServiceOrgZAIDURI(u).setAuthHeader(getAuthHeader());
        }

        public ServiceOrgZAIDURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID m) throws ResourceException {
            URI u = super.PUT(m);
            return new ServiceOrgZAIDURI(u).setAuthHeader(getAuthHeader());
        }
        public ServiceOrgZAIDURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID m) throws ResourceException {
            URI u = super.POSTONPUT(m);
            return new ServiceOrgZAIDURI(u).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the created resource itself rather than its URI, so no second typed wrapper or
         * auth header copy is needed.
         */
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID m) throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID)super.POSTnGET(m);
        }

        @Override
        public ServiceOrgZAIDURI setQueryString(String qs) {
            ServiceOrgZAIDURIQueryString t = (ServiceOrgZAIDURIQueryString) new ServiceOrgZAIDURIQueryString(this, qs);
            return setQueryString(t);
        }

        /**
         * Any QueryString, including one bound to another URI, is turned into text and rebuilt
         * here. Limit and criteria therefore survive only as far as toString() carries them.
         */
        @Override
        public ServiceOrgZAIDURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }

        public ServiceOrgZAIDURI setQueryString(ServiceOrgZAIDURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty typed query string on first access, so the cast below cannot fail and
         * callers can chain setLimit/setCriteria without a null check. Reading the query string
         * therefore also attaches one to this URI.
         */
        @Override
        public ServiceOrgZAIDURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new ServiceOrgZAIDURIQueryString(this));
            }
            return (ServiceOrgZAIDURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self URL in this URI's REST and switched remote context. The result carries
         * no auth header unless the caller sets one.
         */
        public ServiceOrgZAIDURI getInstance(String selfURL){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfURL);
            return new ServiceOrgZAIDURI(uri);
        }

        /**
         * Query builder tied to one ServiceOrgZAIDURI. Its setters return this type so calls
         * chain, and build() attaches the result back to that URI.
         */
        public class ServiceOrgZAIDURIQueryString extends QueryString {
            ServiceOrgZAIDURI uri = null;
            public ServiceOrgZAIDURIQueryString(ServiceOrgZAIDURI uri) {
                super(uri);
                this.uri = uri;
            }

            public ServiceOrgZAIDURIQueryString(ServiceOrgZAIDURI uri, String qs) {
                super(uri, qs);
                this.uri = uri;
            }

            @Override
            public ServiceOrgZAIDURIQueryString setLimit(int startIndex, int noOfEntries) {
                super.setLimit(startIndex, noOfEntries);
                return this;
            }

            @Override
            public ServiceOrgZAIDURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on the bound URI and returns that URI, so a chain like
             * getQueryString().setLimit(0, 10).build() ends on a URI ready for GETS.
             */
            @Override
            public ServiceOrgZAIDURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Points at one scope under a service-org OAuth access grant. All five keys are required to
     * address a single entry.
     */
    public static SOOAuthAccessGrantScopesURI getSOOAuthAccessGrantScopesURI(Object org_type, Object zsoid, Object sub_org_type, Object client_zid, Object scope_id) {
        return new SOOAuthAccessGrantScopesURI(org_type, zsoid, sub_org_type, client_zid, scope_id);
    }

    /**
     * Without scope_id this addresses the scopes collection of the grant.
     */
    public static SOOAuthAccessGrantScopesURI getSOOAuthAccessGrantScopesURI(Object org_type, Object zsoid, Object sub_org_type, Object client_zid) {
        return new SOOAuthAccessGrantScopesURI(org_type, zsoid, sub_org_type, client_zid);
    }

    /**
     * Same layout as ServiceOrgZAIDURI. The path runs through ServiceOrgSubService and
     * ServiceOrgOAuthAccessGrant before SOOAuthAccessGrantScopes.
     */
    public static class SOOAuthAccessGrantScopesURI extends URI {
        SOOAuthAccessGrantScopesURI(Object _org_type, Object _zsoid, Object _sub_org_type, Object _client_zid, Object _scope_id) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgSubService", _sub_org_type, "ServiceOrgOAuthAccessGrant", _client_zid, "SOOAuthAccessGrantScopes", _scope_id}));
        }

        SOOAuthAccessGrantScopesURI(Object _org_type, Object _zsoid, Object _sub_org_type, Object _client_zid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgSubService", _sub_org_type, "ServiceOrgOAuthAccessGrant", _client_zid, "SOOAuthAccessGrantScopes"}));
        }

        SOOAuthAccessGrantScopesURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public SOOAuthAccessGrantScopesURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes GET() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes)super.GET();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[] GETS() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[]) super.GETS();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[] next() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[]) super.next();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[] previous() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[]) super.previous();
        }

        /**
         * As in ServiceOrgZAIDURI, the auth header is copied onto the returned URI because the
         * copy constructor does not carry it.
         */
        public SOOAuthAccessGrantScopesURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes m) throws ResourceException {
            URI u = super.POST(m);
            return new SOOAuthAccessGrantScopesURI(u).setAuthHeader(getAuthHeader());
        }

        public SOOAuthAccessGrantScopesURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes m) throws ResourceException {
            URI u = super.PUT(m);
            return new SOOAuthAccessGrantScopesURI(u).setAuthHeader(getAuthHeader());
        }
        public SOOAuthAccessGrantScopesURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes m) throws ResourceException {
            URI u = super.POSTONPUT(m);
            return new SOOAuthAccessGrantScopesURI(u).setAuthHeader(getAuthHeader());
        }
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes m) throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes)super.POSTnGET(m);
        }

        @Override
        public SOOAuthAccessGrantScopesURI setQueryString(String qs) {
            SOOAuthAccessGrantScopesURIQueryString t = (SOOAuthAccessGrantScopesURIQueryString) new SOOAuthAccessGrantScopesURIQueryString(this, qs);
            return setQueryString(t);
        }

        @Override
        public SOOAuthAccessGrantScopesURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }

        public SOOAuthAccessGrantScopesURI setQueryString(SOOAuthAccessGrantScopesURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily creates an empty typed query string, so reading it also attaches one to this URI.
         */
        @Override
        public SOOAuthAccessGrantScopesURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new SOOAuthAccessGrantScopesURIQueryString(this));
            }
            return (SOOAuthAccessGrantScopesURIQueryString)super.getQueryString();
        }

        public SOOAuthAccessGrantScopesURI getInstance(String selfURL){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfURL);
            return new SOOAuthAccessGrantScopesURI(uri);
        }

        public class SOOAuthAccessGrantScopesURIQueryString extends QueryString {
            SOOAuthAccessGrantScopesURI uri = null;
            public SOOAuthAccessGrantScopesURIQueryString(SOOAuthAccessGrantScopesURI uri) {
                super(uri);
                this.uri = uri;
            }

            public SOOAuthAccessGrantScopesURIQueryString(SOOAuthAccessGrantScopesURI uri, String qs) {
                super(uri, qs);
                this.uri = uri;
            }

            @Override
            public SOOAuthAccessGrantScopesURIQueryString setLimit(int startIndex, int noOfEntries) {
                super.setLimit(startIndex, noOfEntries);
                return this;
            }

            @Override
            public SOOAuthAccessGrantScopesURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            @Override
            public SOOAuthAccessGrantScopesURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Points at one child ZID of a service org.
     */
    public static ServiceOrgChildZIDURI getServiceOrgChildZIDURI(Object org_type, Object zsoid, Object child_zid) {
        return new ServiceOrgChildZIDURI(org_type, zsoid, child_zid);
    }

    /**
     * Without child_zid this addresses the whole ServiceOrgChildZID collection.
     */
    public static ServiceOrgChildZIDURI getServiceOrgChildZIDURI(Object org_type, Object zsoid) {
        return new ServiceOrgChildZIDURI(org_type, zsoid);
    }

    /**
     * Same layout as ServiceOrgZAIDURI, with ServiceOrgChildZID as the last path segment.
     */
    public static class ServiceOrgChildZIDURI extends URI {
        ServiceOrgChildZIDURI(Object _org_type, Object _zsoid, Object _child_zid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgChildZID", _child_zid}));
        }

        ServiceOrgChildZIDURI(Object _org_type, Object _zsoid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgChildZID"}));
        }

        ServiceOrgChildZIDURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public ServiceOrgChildZIDURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID GET() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID)super.GET();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[] GETS() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[]) super.GETS();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[] next() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[]) super.next();
        }

        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[] previous() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[]) super.previous();
        }

        /**
         * As in ServiceOrgZAIDURI, the auth header is copied onto the returned URI because the
         * copy constructor does not carry it.
         */
        public ServiceOrgChildZIDURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID m) throws ResourceException {
            URI u = super.POST(m);
            return new ServiceOrgChildZIDURI(u).setAuthHeader(getAuthHeader());
        }

        public ServiceOrgChildZIDURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID m) throws ResourceException {
            URI u = super.PUT(m);
            return new ServiceOrgChildZIDURI(u).setAuthHeader(getAuthHeader());
        }
        public ServiceOrgChildZIDURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID m) throws ResourceException {
            URI u = super.POSTONPUT(m);
            return new ServiceOrgChildZIDURI(u).setAuthHeader(getAuthHeader());
        }
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID m) throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID)super.POSTnGET(m);
        }

        @Override
        public ServiceOrgChildZIDURI setQueryString(String qs) {
            ServiceOrgChildZIDURIQueryString t = (ServiceOrgChildZIDURIQueryString) new ServiceOrgChildZIDURIQueryString(this, qs);
            return setQueryString(t);
        }

        @Override
        public ServiceOrgChildZIDURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }

        public ServiceOrgChildZIDURI setQueryString(ServiceOrgChildZIDURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        @Override
        public ServiceOrgChildZIDURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new ServiceOrgChildZIDURIQueryString(this));
            }
            return (ServiceOrgChildZIDURIQueryString)super.getQueryString();
        }

        public ServiceOrgChildZIDURI getInstance(String selfURL){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfURL);
            return new ServiceOrgChildZIDURI(uri);
        }

        public class ServiceOrgChildZIDURIQueryString extends QueryString {
            ServiceOrgChildZIDURI uri = null;
            public ServiceOrgChildZIDURIQueryString(ServiceOrgChildZIDURI uri) {
                super(uri);
                this.uri = uri;
            }

            public ServiceOrgChildZIDURIQueryString(ServiceOrgChildZIDURI uri, String qs) {
                super(uri, qs);
                this.uri = uri;
            }

            @Override
            public ServiceOrgChildZIDURIQueryString setLimit(int startIndex, int noOfEntries) {
                super.setLimit(startIndex, noOfEntries);
                return this;
            }

            @Override
            public ServiceOrgChildZIDURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            @Override
            public ServiceOrgChildZIDURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Points at one invitation, keyed by email_id, under a service org's sub-service type.
     */
    public static ServiceOrgInvitationURI getServiceOrgInvitationURI(Object org_type, Object zsoid, Object sub_org_type, Object email_id) {
        return new ServiceOrgInvitationURI(org_type, zsoid, sub_org_type, email_id);
    }

    /**
     * Without email_id this addresses the invitation collection for that sub-service type.
     */
    public static ServiceOrgInvitationURI getServiceOrgInvitationURI(Object org_type, Object zsoid, Object sub_org_type) {
        return new ServiceOrgInvitationURI(org_type, zsoid, sub_org_type);
    }

}
