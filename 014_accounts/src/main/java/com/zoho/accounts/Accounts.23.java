package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * URI builder types and factory methods for SAML apps, OAuth access grant scopes, templates,
 * hierarchies and user OAuth apps.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

    /**
         * GETURI = Account/{zaid}/SAMLApp/{app_id}
         * GETSURI = Account/{zaid}/SAMLApp
         *
         */
        public static class SAMLAppURI extends URI {
            SAMLAppURI(Object zaid, Object app_id) {
                // With zaid 5 and app_id 7 this gives Account/5/SAMLApp/7, the GETURI form in the
                // class comment.
                super("accounts", combine('/', new Object[] { "Account", zaid, "SAMLApp", app_id}));
            }

            SAMLAppURI(Object zaid) {
                // Without an id the path is the collection, for example Account/5/SAMLApp, the
                // GETSURI form.
                super("accounts", combine('/', new Object[] { "Account", zaid, "SAMLApp"}));
            }

            /**
             * Rewraps a plain URI, such as the one a POST or PUT response yields or one parsed
             * from a self URL, as a SAMLAppURI. The cast picks the QueryString overload, which
             * re-parses the text into a SAMLAppURIQueryString bound to this object, so the cast in
             * getQueryString later holds.
             */
            SAMLAppURI(URI uri) {
                super("accounts", uri.getUniqueResourceName());
                setQueryString((QueryString)uri.getQueryString());
                // The representation is carried over, but the auth header is not.
                setRepresentation(uri.getRepresentation());
            }

            /**
             * Overridden only to narrow the return type so calls chain without casts.
             */
            @Override
            public SAMLAppURI setAuthHeader(AuthHeader authHeader) {
                super.setAuthHeader(authHeader);
                return this;
            }

            @Override
            public AccountsProto.Account.SAMLApp GET() throws ResourceException {
                // The cast holds only if the base returns a SAMLApp message for this path. Any
                // other type surfaces as ClassCastException, not ResourceException.
                return (AccountsProto.Account.SAMLApp)super.GET();
            }

            @Override
            public AccountsProto.Account.SAMLApp[] GETS() throws ResourceException {
                // An array cast needs the runtime array type to be SAMLApp[]. An Object[] holding
                // SAMLApp elements would still fail here.
                return (AccountsProto.Account.SAMLApp[])super.GETS();
            }

            @Override
            public AccountsProto.Account.SAMLApp[] next() throws ResourceException {
                // The same array-type rule applies to every page.
                return (AccountsProto.Account.SAMLApp[])super.next();
            }

            @Override
            public AccountsProto.Account.SAMLApp[] previous() throws ResourceException {
                return (AccountsProto.Account.SAMLApp[])super.previous();
            }

            /**
             * The result is a new object built from the response URI and starts without an auth
             * header. The header is copied explicitly so follow-up calls on the returned URI carry
             * the same credentials.
             */
            public SAMLAppURI POST(AccountsProto.Account.SAMLApp m) throws ResourceException {
                URI uri = super.POST(m);
                return new SAMLAppURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public SAMLAppURI PUT(AccountsProto.Account.SAMLApp m) throws ResourceException {
                URI uri = super.PUT(m);
                return new SAMLAppURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public SAMLAppURI POSTONPUT(AccountsProto.Account.SAMLApp m) throws ResourceException {
                URI uri = super.POSTONPUT(m);
                return new SAMLAppURI(uri).setAuthHeader(this.getAuthHeader());
            }

            /**
             * Returns the message itself rather than a URI, so there is no header to copy.
             */
            public AccountsProto.Account.SAMLApp POSTnGET(AccountsProto.Account.SAMLApp m) throws ResourceException {
                return (AccountsProto.Account.SAMLApp)super.POSTnGET(m);
            }

            @Override
            public SAMLAppURI setQueryString(String queryStr) {
                // Every string is wrapped in the typed query string bound to this URI, so the
                // stored query string is always a SAMLAppURIQueryString.
                return setQueryString(new SAMLAppURIQueryString(this, queryStr));
            }
            @Override
            public SAMLAppURI setQueryString(QueryString qs) {
                // Round-tripping through text rebinds a query string that belongs to another URI
                // or has an untyped class. Storing it directly would leave a foreign type in
                // place, and getQueryString would then throw ClassCastException.
                return setQueryString(qs.toString());
            }
            /**
             * All the other setQueryString overloads end here, and this is the only one that
             * reaches the base setter.
             */
            public SAMLAppURI setQueryString(SAMLAppURIQueryString qs) {
                super.setQueryString(qs);
                return this;
            }

            @Override
            public SAMLAppURIQueryString getQueryString() {
                // An empty query string is created on first access, so this never returns null.
                // Chains like getQueryString().setLimit(0, 10).build() therefore work on a fresh
                // URI.
                if(!hasQueryString())
                {
                    setQueryString(new SAMLAppURIQueryString(this));
                }
                return (SAMLAppURIQueryString)super.getQueryString();
            }


            /**
             * Parses selfUrl against this URI's REST context. Unlike POST and PUT, the result does
             * not get this object's auth header, so set one before issuing requests with it.
             */
            public SAMLAppURI getInstance (String selfUrl){
                URI uri = URI.getInstance(getRESTContext(), selfUrl);
                return new SAMLAppURI(uri);
            }

        
            /**
             * Each instance keeps the URI it was made for. build writes this query string back
             * onto that same URI and returns it, so a chain of setters ends as a configured URI.
             */
            public  class SAMLAppURIQueryString extends QueryString {
                SAMLAppURI uri = null;
                public SAMLAppURIQueryString(SAMLAppURI uri) {
                    super(uri);
                    this.uri = uri;
                }

                public SAMLAppURIQueryString(SAMLAppURI uri, String queryStr) {
                    super(uri, queryStr);
                    this.uri = uri;
                }

                @Override
                public SAMLAppURIQueryString setLimit(int startIndex, int noOfResults) {
                    super.setLimit(startIndex, noOfResults);
                    return this;
                }

                @Override
                public SAMLAppURIQueryString setCriteria(Criteria criteria) {
                    super.setCriteria(criteria);
                    return this;
                }
        
                @Override
                public SAMLAppURI build() {
                    // Returns the URI this query string was created with, not a copy.
                    return uri.setQueryString(this);
                }
            }



        }
/**
 * The four-argument form addresses one scope. With zaid 1, zuid 2, client_zid 3 and scope_id 4 the
 * path is Account/1/User/2/OAuthAccessGrant/3/OAuthAccessGrantScopes/4.
 */
public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid,Object scope_id)
        {
            return new OAuthAccessGrantScopesURI (zaid, zuid,client_zid, scope_id);
        }

        /**
         * Omitting scope_id gives the collection path, used for listing scopes of one grant.
         */
        public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid)
        {
            return new OAuthAccessGrantScopesURI (zaid, zuid,client_zid);
        }
        /**
         * GETURI = Account/{zaid}/User/{zuid}/OAuthAccessGrant/{client_zid}/OAuthAccessGrantScopes/{scope_id}
         * GETSURI = Account/{zaid}/User/{zuid}/OAuthAccessGrant/{client_zid}/OAuthAccessGrantScopes
         *
         */
        public static class OAuthAccessGrantScopesURI extends URI {
            OAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid,Object scope_id) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid, "OAuthAccessGrantScopes", scope_id}));
            }

            OAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid, "OAuthAccessGrantScopes"}));
            }

            /**
             * Rewrapping works as in SAMLAppURI: the query string is re-parsed into the typed
             * class bound to this object.
             */
            OAuthAccessGrantScopesURI(URI uri) {
                super("accounts", uri.getUniqueResourceName());
                setQueryString((QueryString)uri.getQueryString());
                setRepresentation(uri.getRepresentation());
            }

            @Override
            public OAuthAccessGrantScopesURI setAuthHeader(AuthHeader authHeader) {
                super.setAuthHeader(authHeader);
                return this;
            }

            @Override
            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes GET() throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes)super.GET();
            }

            @Override
            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] GETS() throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.GETS();
            }

            @Override
            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] next() throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.next();
            }

            @Override
            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] previous() throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.previous();
            }

            public OAuthAccessGrantScopesURI POST(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException {
                URI uri = super.POST(m);
                // The auth header is copied because the rebuilt URI starts without one.
                return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public OAuthAccessGrantScopesURI PUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException {
                URI uri = super.PUT(m);
                return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public OAuthAccessGrantScopesURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException {
                URI uri = super.POSTONPUT(m);
                return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes POSTnGET(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes)super.POSTnGET(m);
            }

            @Override
            public OAuthAccessGrantScopesURI setQueryString(String queryStr) {
                return setQueryString(new OAuthAccessGrantScopesURIQueryString(this, queryStr));
            }
            @Override
            public OAuthAccessGrantScopesURI setQueryString(QueryString qs) {
                // Going through text keeps the stored query string an
                // OAuthAccessGrantScopesURIQueryString, which the cast in getQueryString depends
                // on.
                return setQueryString(qs.toString());
            }
            public OAuthAccessGrantScopesURI setQueryString(OAuthAccessGrantScopesURIQueryString qs) {
                super.setQueryString(qs);
                return this;
            }

            @Override
            public OAuthAccessGrantScopesURIQueryString getQueryString() {
                // Created lazily so callers never get null.
                if(!hasQueryString())
                {
                    setQueryString(new OAuthAccessGrantScopesURIQueryString(this));
                }
                return (OAuthAccessGrantScopesURIQueryString)super.getQueryString();
            }


            /**
             * The auth header is not carried over to the parsed URI.
             */
            public OAuthAccessGrantScopesURI getInstance (String selfUrl){
                URI uri = URI.getInstance(getRESTContext(), selfUrl);
                return new OAuthAccessGrantScopesURI(uri);
            }

        
            /**
             * build returns the OAuthAccessGrantScopesURI this query string was created for.
             */
            public  class OAuthAccessGrantScopesURIQueryString extends QueryString {
                OAuthAccessGrantScopesURI uri = null;
                public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri) {
                    super(uri);
                    this.uri = uri;
                }

                public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri, String queryStr) {
                    super(uri, queryStr);
                    this.uri = uri;
                }

                @Override
                public OAuthAccessGrantScopesURIQueryString setLimit(int startIndex, int noOfResults) {
                    super.setLimit(startIndex, noOfResults);
                    return this;
                }

                @Override
                public OAuthAccessGrantScopesURIQueryString setCriteria(Criteria criteria) {
                    super.setCriteria(criteria);
                    return this;
                }
        
                @Override
                public OAuthAccessGrantScopesURI build() {
                    return uri.setQueryString(this);
                }
            }



        }
/**
 * template_name is a path segment. With zaid 1, zaaid 2 and template_name x the path is
 * Account/1/AppAccount/2/Template/x.
 */
public static TemplateURI getTemplateURI(Object zaid, Object zaaid, Object template_name)
        {
            return new TemplateURI (zaid, zaaid, template_name);
        }

        /**
         * Without template_name the path is the collection of templates under one app account.
         */
        public static TemplateURI getTemplateURI(Object zaid, Object zaaid)
        {
            return new TemplateURI (zaid, zaaid);
        }
        /**
         * GETURI = Account/{zaid}/AppAccount/{zaaid}/Template/{template_name}
         * GETSURI = Account/{zaid}/AppAccount/{zaaid}/Template
         *
         */
        public static class TemplateURI extends URI {
            TemplateURI(Object zaid, Object zaaid, Object template_name) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "Template", template_name}));
            }

            TemplateURI(Object zaid, Object zaaid) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "Template"}));
            }

            /**
             * The query string is re-parsed into a TemplateURIQueryString bound to this object.
             * The auth header is not copied here.
             */
            TemplateURI(URI uri) {
                super("accounts", uri.getUniqueResourceName());
                setQueryString((QueryString)uri.getQueryString());
                setRepresentation(uri.getRepresentation());
            }

            @Override
            public TemplateURI setAuthHeader(AuthHeader authHeader) {
                super.setAuthHeader(authHeader);
                return this;
            }

            @Override
            public AccountsProto.Account.AppAccount.Template GET() throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template)super.GET();
            }

            @Override
            public AccountsProto.Account.AppAccount.Template[] GETS() throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template[])super.GETS();
            }

            @Override
            public AccountsProto.Account.AppAccount.Template[] next() throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template[])super.next();
            }

            @Override
            public AccountsProto.Account.AppAccount.Template[] previous() throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template[])super.previous();
            }

            public TemplateURI POST(AccountsProto.Account.AppAccount.Template m) throws ResourceException {
                URI uri = super.POST(m);
                // The auth header is copied onto the rebuilt URI so follow-up calls keep it.
                return new TemplateURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public TemplateURI PUT(AccountsProto.Account.AppAccount.Template m) throws ResourceException {
                URI uri = super.PUT(m);
                return new TemplateURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public TemplateURI POSTONPUT(AccountsProto.Account.AppAccount.Template m) throws ResourceException {
                URI uri = super.POSTONPUT(m);
                return new TemplateURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public AccountsProto.Account.AppAccount.Template POSTnGET(AccountsProto.Account.AppAccount.Template m) throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template)super.POSTnGET(m);
            }

            @Override
            public TemplateURI setQueryString(String queryStr) {
                return setQueryString(new TemplateURIQueryString(this, queryStr));
            }
            @Override
            public TemplateURI setQueryString(QueryString qs) {
                // Conversion to text rebinds any QueryString to this URI's typed class.
                return setQueryString(qs.toString());
            }
            public TemplateURI setQueryString(TemplateURIQueryString qs) {
                super.setQueryString(qs);
                return this;
            }

            @Override
            public TemplateURIQueryString getQueryString() {
                // Created empty on first access so the cast below always succeeds.
                if(!hasQueryString())
                {
                    setQueryString(new TemplateURIQueryString(this));
                }
                return (TemplateURIQueryString)super.getQueryString();
            }


            /**
             * The result has no auth header from this object.
             */
            public TemplateURI getInstance (String selfUrl){
                URI uri = URI.getInstance(getRESTContext(), selfUrl);
                return new TemplateURI(uri);
            }

        
            public  class TemplateURIQueryString extends QueryString {
                TemplateURI uri = null;
                public TemplateURIQueryString(TemplateURI uri) {
                    super(uri);
                    this.uri = uri;
                }

                public TemplateURIQueryString(TemplateURI uri, String queryStr) {
                    super(uri, queryStr);
                    this.uri = uri;
                }

                @Override
                public TemplateURIQueryString setLimit(int startIndex, int noOfResults) {
                    super.setLimit(startIndex, noOfResults);
                    return this;
                }

                @Override
                public TemplateURIQueryString setCriteria(Criteria criteria) {
                    super.setCriteria(criteria);
                    return this;
                }
        
                @Override
                public TemplateURI build() {
                    return uri.setQueryString(this);
                }
            }



        }
/**
 * zhid selects one hierarchy. With zaid 1 and zhid 9 the path is Account/1/Hierarchy/9.
 */
public static HierarchyURI getHierarchyURI(Object zaid, Object zhid)
        {
            return new HierarchyURI (zaid, zhid);
        }

        /**
         * Without zhid the path is the collection of hierarchies for the account.
         */
        public static HierarchyURI getHierarchyURI(Object zaid)
        {
            return new HierarchyURI (zaid);
        }
        /**
         * GETURI = Account/{zaid}/Hierarchy/{zhid}
         * GETSURI = Account/{zaid}/Hierarchy
         *
         */
        public static class HierarchyURI extends URI {
            HierarchyURI(Object zaid, Object zhid) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "Hierarchy", zhid}));
            }

            HierarchyURI(Object zaid) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "Hierarchy"}));
            }

            /**
             * Rewraps a plain URI and rebinds its query string to a HierarchyURIQueryString.
             */
            HierarchyURI(URI uri) {
                super("accounts", uri.getUniqueResourceName());
                setQueryString((QueryString)uri.getQueryString());
                setRepresentation(uri.getRepresentation());
            }

            @Override
            public HierarchyURI setAuthHeader(AuthHeader authHeader) {
                super.setAuthHeader(authHeader);
                return this;
            }

            @Override
            public AccountsProto.Account.Hierarchy GET() throws ResourceException {
                return (AccountsProto.Account.Hierarchy)super.GET();
            }

            @Override
            public AccountsProto.Account.Hierarchy[] GETS() throws ResourceException {
                return (AccountsProto.Account.Hierarchy[])super.GETS();
            }

            @Override
            public AccountsProto.Account.Hierarchy[] next() throws ResourceException {
                return (AccountsProto.Account.Hierarchy[])super.next();
            }

            @Override
            public AccountsProto.Account.Hierarchy[] previous() throws ResourceException {
                return (AccountsProto.Account.Hierarchy[])super.previous();
            }

            public HierarchyURI POST(AccountsProto.Account.Hierarchy m) throws ResourceException {
                URI uri = super.POST(m);
                // The header is copied for the same reason as in the other POST methods.
                return new HierarchyURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public HierarchyURI PUT(AccountsProto.Account.Hierarchy m) throws ResourceException {
                URI uri = super.PUT(m);
                return new HierarchyURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public HierarchyURI POSTONPUT(AccountsProto.Account.Hierarchy m) throws ResourceException {
                URI uri = super.POSTONPUT(m);
                return new HierarchyURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public AccountsProto.Account.Hierarchy POSTnGET(AccountsProto.Account.Hierarchy m) throws ResourceException {
                return (AccountsProto.Account.Hierarchy)super.POSTnGET(m);
            }

            @Override
            public HierarchyURI setQueryString(String queryStr) {
                return setQueryString(new HierarchyURIQueryString(this, queryStr));
            }
            @Override
            public HierarchyURI setQueryString(QueryString qs) {
                // Conversion to text keeps the stored type HierarchyURIQueryString.
                return setQueryString(qs.toString());
            }
            public HierarchyURI setQueryString(HierarchyURIQueryString qs) {
                super.setQueryString(qs);
                return this;
            }

            @Override
            public HierarchyURIQueryString getQueryString() {
                // Created empty on first access so the cast below always succeeds.
                if(!hasQueryString())
                {
                    setQueryString(new HierarchyURIQueryString(this));
                }
                return (HierarchyURIQueryString)super.getQueryString();
            }


            /**
             * The auth header is not copied to the returned URI.
             */
            public HierarchyURI getInstance (String selfUrl){
                URI uri = URI.getInstance(getRESTContext(), selfUrl);
                return new HierarchyURI(uri);
            }

        
            public  class HierarchyURIQueryString extends QueryString {
                HierarchyURI uri = null;
                public HierarchyURIQueryString(HierarchyURI uri) {
                    super(uri);
                    this.uri = uri;
                }

                public HierarchyURIQueryString(HierarchyURI uri, String queryStr) {
                    super(uri, queryStr);
                    this.uri = uri;
                }

                @Override
                public HierarchyURIQueryString setLimit(int startIndex, int noOfResults) {
                    super.setLimit(startIndex, noOfResults);
                    return this;
                }

                @Override
                public HierarchyURIQueryString setCriteria(Criteria criteria) {
                    super.setCriteria(criteria);
                    return this;
                }
        
                @Override
                public HierarchyURI build() {
                    return uri.setQueryString(this);
                }
            }



        }
/**
 * The three-argument form addresses one app by app_client_zid.
 */
public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid, Object zuid, Object app_client_zid)
        {
            return new UserOAuthAppsURI (zaid, zuid, app_client_zid);
        }

        /**
         * Omitting app_client_zid addresses the collection under the user.
         */
        public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid, Object zuid)
        {
            return new UserOAuthAppsURI (zaid, zuid);
        }
}
