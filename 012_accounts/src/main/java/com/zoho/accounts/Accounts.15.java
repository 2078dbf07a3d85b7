package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for the "accounts" service. Each nested class fixes one resource path and
 * narrows the base GET, POST and query-string calls to that resource's proto type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
    /**
     * Addresses the UserWhiteListedClient list under one user's OAuth access grant.
     */
    public static class UserWhiteListedClientURI extends URI {
        UserWhiteListedClientURI(
                Object zaid,
                Object zuid,
                Object client_zid) {
            // Path segments alternate fixed names and ids. For zaid 1, zuid 2 and client_zid 3 the
            // segments are Account/1/User/2/OAuthAccessGrant/3/UserWhiteListedClient.
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid, "UserWhiteListedClient"}));
        }

        private UserWhiteListedClientURI(int dummy) {
            super("accounts", null);
        }

        /**
         * Rewraps a URI returned by the base class as this type, keeping its resource name, query
         * string and representation. The auth header is not carried over here, so callers that
         * need it set it afterwards.
         */
        UserWhiteListedClientURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // This goes through the overridden setQueryString(QueryString), so the source's query
            // string is rebuilt as the typed subclass that getQueryString() casts to.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /**
         * Returns this type so calls can be chained without a cast.
         */
        @Override
        public UserWhiteListedClientURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);

            return this;
        }

        /**
         * The cast only narrows the base result. A body of another type surfaces as
         * ClassCastException, not ResourceException.
         */
        @Override
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient GET() throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient) super.GET();
        }

        @Override
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] GETS() throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.GETS();
        }

        @Override
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] next() throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.next();
        }

        @Override
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] previous() throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.previous();
        }

        /**
         * The base call yields a plain URI. It is rewrapped and given this instance's auth header
         * so follow-up calls on it send the same header.
         */
        public UserWhiteListedClientURI POST(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException {
            URI uri = super.POST(m);
            return new UserWhiteListedClientURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserWhiteListedClientURI PUT(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException {
            URI uri = super.PUT(m);
            return new UserWhiteListedClientURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserWhiteListedClientURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new UserWhiteListedClientURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Returns the resulting entity instead of its URI, so nothing is rewrapped and no header
         * is copied.
         */
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient POSTnGET(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient) super.POSTnGET(m);
        }

        /**
         * Parses the string into a query string bound to this URI. The typed overload is chosen at
         * compile time, so this does not loop back through the QueryString overload.
         */
        @Override
        public UserWhiteListedClientURI setQueryString(String s) {
            return setQueryString(new UserWhiteListedClientURIQueryString(this, s));
        }

        /**
         * Round-trips any QueryString through its text so the stored one is always the typed
         * subclass. q must not be null, since toString() is called on it.
         */
        @Override
        public UserWhiteListedClientURI setQueryString(QueryString q) {
            return setQueryString(q.toString());
        }

        /**
         * The only overload that stores the value directly; the other two funnel into it.
         */
        public UserWhiteListedClientURI setQueryString(UserWhiteListedClientURIQueryString q) {
            super.setQueryString(q);

            return this;
        }

        /**
         * Creates an empty query string on first access so callers can chain setLimit or
         * setCriteria and then build(). The cast holds because every setter on this class stores
         * the typed subclass.
         */
        @Override
        public UserWhiteListedClientURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new UserWhiteListedClientURIQueryString(this));
            }

            return (UserWhiteListedClientURIQueryString)super.getQueryString();
        }

        /**
         * Resolves url against this URI's REST and switched remote contexts. Unlike POST and PUT,
         * the result gets no auth header from this instance.
         */
        public UserWhiteListedClientURI getInstance(String url)  {
            URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
            return new UserWhiteListedClientURI(u);
        }

        /**
         * Inner, not static. It keeps the owning URI so build() can return the typed URI rather
         * than the base type.
         */
        public class UserWhiteListedClientURIQueryString extends QueryString {
            UserWhiteListedClientURI uri = null;

            public UserWhiteListedClientURIQueryString(UserWhiteListedClientURI uri) {
                super(uri);
                this.uri = uri;
            }

            public UserWhiteListedClientURIQueryString(UserWhiteListedClientURI uri, String s) {
                super(uri, s);
                this.uri = uri;
            }

            /**
             * Overridden only to narrow the return type for chaining; from and limit pass to the
             * base unchanged.
             */
            @Override
            public UserWhiteListedClientURIQueryString setLimit(int from , int limit) {
                super.setLimit(from, limit);

                return this;
            }

            @Override
            public UserWhiteListedClientURIQueryString setCriteria(Criteria c) {
                super.setCriteria(c);

                return this;
            }

            /**
             * Attaches this query string to the owning URI and returns that URI. Calling it again
             * stores the same object again.
             */
            @Override
            public UserWhiteListedClientURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Addresses one Rebrand entry by its attribute key.
     */
    public static RebrandURI getRebrandURI(Object zaid, Object zaaid, Object rebrand_attribute_key) {
        return new RebrandURI(zaid, zaaid, rebrand_attribute_key);
    }

    /**
     * Without a key the path stops at Rebrand, one segment shorter, for calls on the Rebrand level
     * rather than a single key.
     */
    public static RebrandURI getRebrandURI(Object zaid, Object zaaid) {
        return new RebrandURI(zaid, zaaid);
    }

    /**
     * Same pattern as UserWhiteListedClientURI, typed to AccountsProto.Account.AppAccount.Rebrand.
     */
    public static class RebrandURI extends URI {
        RebrandURI(
                Object zaid,
                Object zaaid,
                Object rebrand_attribute_key) {
            // For zaid 1, zaaid 2 and key k the segments are Account/1/AppAccount/2/Rebrand/k.
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand", rebrand_attribute_key}));
        }
        RebrandURI(
                Object zaid,
                Object zaaid) {
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand"}));
        }

        /**
         * Keeps the resource name, query string and representation. The auth header is reapplied
         * by POST, PUT and POSTONPUT.
         */
        RebrandURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public RebrandURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);

            return this;
        }

        @Override
        public AccountsProto.Account.AppAccount.Rebrand GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand) super.GET();
        }

        @Override
        public AccountsProto.Account.AppAccount.Rebrand[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand[]) super.GETS();
        }

        @Override
        public AccountsProto.Account.AppAccount.Rebrand[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand[]) super.next();
        }

        @Override
        public AccountsProto.Account.AppAccount.Rebrand[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand[]) super.previous();
        }

        /**
         * Rewrapped with this instance's auth header, as in the other write calls.
         */
        public RebrandURI POST(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
            URI uri = super.POST(m);
            return new RebrandURI(uri).setAuthHeader(getAuthHeader());
        }

        public RebrandURI PUT(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
            URI uri = super.PUT(m);
            return new RebrandURI(uri).setAuthHeader(getAuthHeader());
        }

        public RebrandURI POSTONPUT(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new RebrandURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.Rebrand POSTnGET(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand) super.POSTnGET(m);
        }

        @Override
        public RebrandURI setQueryString(String s) {
            return setQueryString(new RebrandURIQueryString(this, s));
        }

        /**
         * Converts through the text form so the stored query string is a RebrandURIQueryString.
         */
        @Override
        public RebrandURI setQueryString(QueryString q) {
            return setQueryString(q.toString());
        }

        public RebrandURI setQueryString(RebrandURIQueryString q) {
            super.setQueryString(q);

            return this;
        }

        /**
         * Created lazily. This class's setters only ever store a RebrandURIQueryString, so the
         * cast below holds.
         */
        @Override
        public RebrandURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new RebrandURIQueryString(this));
            }

            return (RebrandURIQueryString)super.getQueryString();
        }

        public RebrandURI getInstance(String url)  {
            URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
            return new RebrandURI(u);
        }

        /**
         * Keeps the owning RebrandURI so build() returns it typed.
         */
        public class RebrandURIQueryString extends QueryString {
            RebrandURI uri = null;

            public RebrandURIQueryString(RebrandURI uri) {
                super(uri);
                this.uri = uri;
            }

            public RebrandURIQueryString(RebrandURI uri, String s) {
                super(uri, s);
                this.uri = uri;
            }

            @Override
            public RebrandURIQueryString setLimit(int from , int limit) {
                super.setLimit(from, limit);

                return this;
            }

            @Override
            public RebrandURIQueryString setCriteria(Criteria c) {
                super.setCriteria(c);

                return this;
            }

            @Override
            public RebrandURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Entry point for one SAML service-provider app's info under an app account.
     */
    public static SAMLSpAppInfoURI getSAMLSpAppInfoURI(Object zaid, Object zaaid, Object app_id) {
        return new SAMLSpAppInfoURI(zaid, zaaid, app_id);
    }

    private static SAMLSpAppInfoURI getSAMLSpAppInfoURI(int dummy) {
        return new SAMLSpAppInfoURI(dummy);
    }

    /**
     * The path runs Account/zaid/AppAccount/zaaid/SAMLSpApp/app_id/SAMLSpAppInfo.
     */
    public static class SAMLSpAppInfoURI extends URI {
        SAMLSpAppInfoURI(
                Object zaid,
                Object zaaid,
                Object app_id) {
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id, "SAMLSpAppInfo"}));
        }

        private SAMLSpAppInfoURI(int dummy) {
            super("accounts", null);
        }

        SAMLSpAppInfoURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public SAMLSpAppInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);

            return this;
        }

        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo) super.GET();
        }

        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.GETS();
        }

        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.next();
        }

        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.previous();
        }

        /**
         * Write calls rewrap the returned URI and reapply this instance's auth header.
         */
        public SAMLSpAppInfoURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
            URI uri = super.POST(m);
            return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public SAMLSpAppInfoURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
            URI uri = super.PUT(m);
            return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public SAMLSpAppInfoURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo) super.POSTnGET(m);
        }

        @Override
        public SAMLSpAppInfoURI setQueryString(String s) {
            return setQueryString(new SAMLSpAppInfoURIQueryString(this, s));
        }

        /**
         * Converts through the text form so getQueryString() can cast without failing.
         */
        @Override
        public SAMLSpAppInfoURI setQueryString(QueryString q) {
            return setQueryString(q.toString());
        }

        public SAMLSpAppInfoURI setQueryString(SAMLSpAppInfoURIQueryString q) {
            super.setQueryString(q);

            return this;
        }

        @Override
        public SAMLSpAppInfoURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new SAMLSpAppInfoURIQueryString(this));
            }

            return (SAMLSpAppInfoURIQueryString)super.getQueryString();
        }

        /**
         * No auth header is copied onto the parsed URI.
         */
        public SAMLSpAppInfoURI getInstance(String url)  {
            URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
            return new SAMLSpAppInfoURI(u);
        }

        public class SAMLSpAppInfoURIQueryString extends QueryString {
            SAMLSpAppInfoURI uri = null;

            public SAMLSpAppInfoURIQueryString(SAMLSpAppInfoURI uri) {
                super(uri);
                this.uri = uri;
            }

            public SAMLSpAppInfoURIQueryString(SAMLSpAppInfoURI uri, String s) {
                super(uri, s);
                this.uri = uri;
            }

            @Override
            public SAMLSpAppInfoURIQueryString setLimit(int from , int limit) {
                super.setLimit(from, limit);

                return this;
            }

            @Override
            public SAMLSpAppInfoURIQueryString setCriteria(Criteria c) {
                super.setCriteria(c);

                return this;
            }

            @Override
            public SAMLSpAppInfoURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * With saml, the path ends at that Saml entry. Without it, the path ends at Saml under the
     * auth domain.
     */
    public static SamlURI getSamlURI(Object zaid, Object domain_name, Object saml) {
        return new SamlURI(zaid, domain_name, saml);
    }

    public static SamlURI getSamlURI(Object zaid, Object domain_name) {
        return new SamlURI(zaid, domain_name);
    }

    /**
     * Keyed by auth domain name rather than by an app account id.
     */
    public static class SamlURI extends URI {
        SamlURI(
                Object zaid,
                Object domain_name,
                Object saml) {
            // For zaid 1, domain_name d and saml s the segments are Account/1/AuthDomain/d/Saml/s.
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml" , saml}));
        }
        SamlURI(Object zaid,
                Object domain_name){
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml"}));
        }

        SamlURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public SamlURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);

            return this;
        }

        @Override
        public AccountsProto.Account.AuthDomain.Saml GET() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.Saml) super.GET();
        }

        @Override
        public AccountsProto.Account.AuthDomain.Saml[] GETS() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.Saml[]) super.GETS();
        }

        @Override
        public AccountsProto.Account.AuthDomain.Saml[] next() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.Saml[]) super.next();
        }

        @Override
        public AccountsProto.Account.AuthDomain.Saml[] previous() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.Saml[]) super.previous();
        }

        /**
         * Rewraps the returned URI with this instance's auth header.
         */
        public SamlURI POST(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException{
            URI uri = super.POST(m);
            return new SamlURI(uri).setAuthHeader(getAuthHeader());
        }

        public SamlURI PUT(AccountsProto.Account.AuthDomain.Saml m)throws ResourceException {
            URI uri = super.PUT(m);
            return new SamlURI(uri).setAuthHeader(getAuthHeader());
        }

        public SamlURI POSTONPUT(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new SamlURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.AuthDomain.Saml POSTnGET(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException{
            return (AccountsProto.Account.AuthDomain.Saml) super.POSTnGET(m);
        }

        @Override
        public SamlURI setQueryString(String s) {
            return setQueryString(new SamlURIQueryString(this, s));
        }

        @Override
        public SamlURI setQueryString(QueryString q) {
            return setQueryString(q.toString());
        }

        public SamlURI setQueryString(SamlURIQueryString q) {
            super.setQueryString(q);

            return this;
        }

        /**
         * Created on first access. The setters keep it a SamlURIQueryString, so the cast holds.
         */
        @Override
        public SamlURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new SamlURIQueryString(this));
            }

            return (SamlURIQueryString)super.getQueryString();
        }

        public SamlURI getInstance(String url)  {
            URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
            return new SamlURI(u);
        }

        /**
         * Keeps the owning SamlURI so build() returns it typed.
         */
        public class SamlURIQueryString extends QueryString {
            SamlURI uri = null;

            public SamlURIQueryString(SamlURI uri) {
                super(uri);
                this.uri = uri;
            }

            public SamlURIQueryString(SamlURI uri, String s) {
                super(uri, s);
                this.uri = uri;
            }

            @Override
            public SamlURIQueryString setLimit(int from , int limit) {
                super.setLimit(from, limit);

                return this;
            }

            @Override
            public SamlURIQueryString setCriteria(Criteria c) {
                super.setCriteria(c);

                return this;
            }

            @Override
            public SamlURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The four-argument form names one zid under the SAML SP app. The three-argument form stops
     * before it.
     */
    public static SAMLSpUserURI getSAMLSpUserURI(Object zaid, Object zaaid, Object app_id, Object zid) {
        return new SAMLSpUserURI(zaid, zaaid, app_id, zid);
    }

    public static SAMLSpUserURI getSAMLSpUserURI(Object zaid, Object zaaid, Object app_id) {
        return new SAMLSpUserURI(zaid, zaaid, app_id);
    }
}
