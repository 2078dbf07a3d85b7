package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts {

    /**
     * Typed handle for one AuthSecret entry, or for all of them, under an account's auth domain.
     * It is built from alternating type and key segments under the "accounts" service, and the
     * typed overrides narrow the inherited results to AccountsProto AuthSecret objects.
     */
    public static class AuthSecretURI extends URI {
        /**
         * The segments alternate type name and key: "Account", zaid, "AuthDomain", domain_name,
         * "AuthSecret", auth_secret. With zaid 5, domain "d" and secret "s", the keys in order are
         * 5, d and s.
         */
        AuthSecretURI(Object zaid, Object domain_name, Object auth_secret) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AuthDomain", domain_name, "AuthSecret", auth_secret }));
        }

        /**
         * This form stops at the "AuthSecret" type segment and names no single entry. It is the
         * form for GETS or for a POST that adds to the set.
         */
        AuthSecretURI(Object zaid, Object domain_name) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AuthDomain", domain_name, "AuthSecret" }));
        }

        /**
         * Rebuilds a typed URI around one the base class returned. The resource name, query and
         * representation are copied, but the auth header is not, so callers have to set it again.
         */
        AuthSecretURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The cast makes this call take the generic QueryString overload. That overload
            // re-parses the query text into an AuthSecretURIQueryString bound to this URI, so
            // getQueryString's cast holds.
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AuthSecretURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        /**
         * The cast throws ClassCastException if the response model is not an AuthSecret.
         */
        public AccountsProto.Account.AuthDomain.AuthSecret GET() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret) super.GET();
        }

        public AccountsProto.Account.AuthDomain.AuthSecret[] GETS() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.GETS();
        }

        public AccountsProto.Account.AuthDomain.AuthSecret[] next() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.next();
        }

        public AccountsProto.Account.AuthDomain.AuthSecret[] previous() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.previous();
        }

        /**
         * The base class hands back an untyped URI without an auth header. This method wraps it
         * and copies this URI's header, so calls made on the returned URI authenticate like this
         * one.
         */
        public AuthSecretURI POST(AccountsProto.Account.AuthDomain.AuthSecret model) throws ResourceException {
            URI uri = super.POST(model);
            return new AuthSecretURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AuthSecretURI PUT(AccountsProto.Account.AuthDomain.AuthSecret model) throws ResourceException {
            URI uri = super.PUT(model);
            return new AuthSecretURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AuthSecretURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthSecret model) throws ResourceException {
            URI uri = super.POSTONPUT(model);
            return new AuthSecretURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Unlike POST, this returns the stored model itself rather than a URI to it.
         */
        public AccountsProto.Account.AuthDomain.AuthSecret POSTnGET(AccountsProto.Account.AuthDomain.AuthSecret model) throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret) super.POSTnGET(model);
        }

        /**
         * All three overloads end in the typed one. This way the stored query is always an
         * AuthSecretURIQueryString.
         */
        public AuthSecretURI setQueryString(String queryStr) {
            return this.setQueryString(new AuthSecretURIQueryString(this, queryStr));
        }

        /**
         * The query is carried over as text, not as the object. The new query string belongs to
         * this URI, not to whichever URI owned qs.
         */
        public AuthSecretURI setQueryString(com.zoho.resource.QueryString qs) {
            return this.setQueryString(qs.toString());
        }

        public AuthSecretURI setQueryString(AuthSecretURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * A query string is created on first access, so this never returns null. It is safe to
         * call setLimit or setCriteria on it right away and then call build().
         */
        public AuthSecretURIQueryString getQueryString() {
            if (hasQueryString() == false) {
                this.setQueryString(new AuthSecretURIQueryString(this));
            }
            return (AuthSecretURIQueryString) super.getQueryString();
        }

        /**
         * The returned URI carries no auth header from this one. Set it before making requests.
         */
        public AuthSecretURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
            return new AuthSecretURI(uri);
        }

        /**
         * This is an inner class, so each instance belongs to an enclosing URI. The uri field
         * names the URI that build() attaches this query to.
         */
        public class AuthSecretURIQueryString extends QueryString {
            AuthSecretURI uri = null;

            public AuthSecretURIQueryString(AuthSecretURI parentUri) {
                super(parentUri);
                uri = parentUri;
            }

            public AuthSecretURIQueryString(AuthSecretURI parentUri, String queryStr) {
                super(parentUri, queryStr);
                uri = parentUri;
            }

            /**
             * The typed return lets calls chain, for example getQueryString().setLimit(0,
             * 50).setCriteria(c).build().
             */
            public AuthSecretURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AuthSecretURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query on the parent URI and returns that URI, ready for GETS or the
             * other typed calls.
             */
            public AuthSecretURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Callers outside the package use this factory because the constructors are package-private.
     * With three keys it names one Attribute; the two-key form below names the whole set.
     */
    public static AttributeURI getAttributeURI(Object zaid, Object zaaid, Object zuid) {
        return new AttributeURI(zaid, zaaid, zuid);
    }

    public static AttributeURI getAttributeURI(Object zaid, Object zaaid) {
        return new AttributeURI(zaid, zaaid);
    }

    /**
     * Typed handle for an Attribute under an account's AppAccount. The path is "Account", zaid,
     * "AppAccount", zaaid, "Attribute", and then zuid when one entry is meant. Copying,
     * auth-header and query-string handling match AuthSecretURI.
     */
    public static class AttributeURI extends URI {
        AttributeURI(Object zaid, Object zaaid, Object zuid) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "Attribute", zuid }));
        }

        AttributeURI(Object zaid, Object zaaid) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "Attribute" }));
        }

        AttributeURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AttributeURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AccountsProto.Account.AppAccount.Attribute GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute) super.GET();
        }

        public AccountsProto.Account.AppAccount.Attribute[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.GETS();
        }

        public AccountsProto.Account.AppAccount.Attribute[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.next();
        }

        public AccountsProto.Account.AppAccount.Attribute[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.previous();
        }

        /**
         * The returned URI gets this URI's auth header again, because the copy constructor leaves
         * it out.
         */
        public AttributeURI POST(AccountsProto.Account.AppAccount.Attribute model) throws ResourceException {
            URI uri = super.POST(model);
            return new AttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AttributeURI PUT(AccountsProto.Account.AppAccount.Attribute model) throws ResourceException {
            URI uri = super.PUT(model);
            return new AttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AttributeURI POSTONPUT(AccountsProto.Account.AppAccount.Attribute model) throws ResourceException {
            URI uri = super.POSTONPUT(model);
            return new AttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.Attribute POSTnGET(AccountsProto.Account.AppAccount.Attribute model) throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute) super.POSTnGET(model);
        }

        public AttributeURI setQueryString(String queryStr) {
            return this.setQueryString(new AttributeURIQueryString(this, queryStr));
        }

        /**
         * The query is re-parsed as text so that the stored query string is always an
         * AttributeURIQueryString.
         */
        public AttributeURI setQueryString(com.zoho.resource.QueryString qs) {
            return this.setQueryString(qs.toString());
        }

        public AttributeURI setQueryString(AttributeURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * A query string is created on first access, so the cast below always sees the typed
         * subclass.
         */
        public AttributeURIQueryString getQueryString() {
            if (hasQueryString() == false) {
                this.setQueryString(new AttributeURIQueryString(this));
            }
            return (AttributeURIQueryString) super.getQueryString();
        }

        /**
         * Like the other getInstance methods, this returns a URI with no auth header.
         */
        public AttributeURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
            return new AttributeURI(uri);
        }

        public class AttributeURIQueryString extends QueryString {
            AttributeURI uri = null;

            public AttributeURIQueryString(AttributeURI parentUri) {
                super(parentUri);
                uri = parentUri;
            }

            public AttributeURIQueryString(AttributeURI parentUri, String queryStr) {
                super(parentUri, queryStr);
                uri = parentUri;
            }

            public AttributeURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AttributeURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            public AttributeURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The four-key form names one license by license_attribute_key. The three-key form names every
     * license under that AppAccountService.
     */
    public static AppAccountLicenseURI getAppAccountLicenseURI(Object zaid, Object zaaid, Object app_name, Object license_attribute_key) {
        return new AppAccountLicenseURI(zaid, zaaid, app_name, license_attribute_key);
    }

    public static AppAccountLicenseURI getAppAccountLicenseURI(Object zaid, Object zaaid, Object app_name) {
        return new AppAccountLicenseURI(zaid, zaaid, app_name);
    }

    /**
     * Typed handle for an AppAccountLicense. It sits one level deeper than the others, with the
     * path "Account", zaid, "AppAccount", zaaid, "AppAccountService", app_name,
     * "AppAccountLicense", then the optional key.
     */
    public static class AppAccountLicenseURI extends URI {
        AppAccountLicenseURI(Object zaid, Object zaaid, Object app_name, Object license_attribute_key) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", app_name, "AppAccountLicense", license_attribute_key }));
        }

        AppAccountLicenseURI(Object zaid, Object zaaid, Object app_name) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", app_name, "AppAccountLicense" }));
        }

        AppAccountLicenseURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppAccountLicenseURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) super.GET();
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.GETS();
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.next();
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.previous();
        }

        /**
         * The base POST result is rewrapped and this URI's auth header is attached to it again.
         */
        public AppAccountLicenseURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense model) throws ResourceException {
            URI uri = super.POST(model);
            return new AppAccountLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppAccountLicenseURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense model) throws ResourceException {
            URI uri = super.PUT(model);
            return new AppAccountLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppAccountLicenseURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense model) throws ResourceException {
            URI uri = super.POSTONPUT(model);
            return new AppAccountLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense model) throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) super.POSTnGET(model);
        }

        public AppAccountLicenseURI setQueryString(String queryStr) {
            return this.setQueryString(new AppAccountLicenseURIQueryString(this, queryStr));
        }

        /**
         * The query is carried over as text so that it ends up bound to this URI as an
         * AppAccountLicenseURIQueryString.
         */
        public AppAccountLicenseURI setQueryString(com.zoho.resource.QueryString qs) {
            return this.setQueryString(qs.toString());
        }

        public AppAccountLicenseURI setQueryString(AppAccountLicenseURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * This method never returns null. An empty typed query string is stored on first access.
         */
        public AppAccountLicenseURIQueryString getQueryString() {
            if (hasQueryString() == false) {
                this.setQueryString(new AppAccountLicenseURIQueryString(this));
            }
            return (AppAccountLicenseURIQueryString) super.getQueryString();
        }

        public AppAccountLicenseURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
            return new AppAccountLicenseURI(uri);
        }

        public class AppAccountLicenseURIQueryString extends QueryString {
            AppAccountLicenseURI uri = null;

            public AppAccountLicenseURIQueryString(AppAccountLicenseURI parentUri) {
                super(parentUri);
                uri = parentUri;
            }

            public AppAccountLicenseURIQueryString(AppAccountLicenseURI parentUri, String queryStr) {
                super(parentUri, queryStr);
                uri = parentUri;
            }

            public AppAccountLicenseURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppAccountLicenseURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            public AppAccountLicenseURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The three-key form names one email by email_id. The two-key form covers every email of the
     * user.
     */
    public static UserEmailURI getUserEmailURI(Object zaid, Object zuid, Object email_id) {
        return new UserEmailURI(zaid, zuid, email_id);
    }

    public static UserEmailURI getUserEmailURI(Object zaid, Object zuid) {
        return new UserEmailURI(zaid, zuid);
    }

    /**
     * Typed handle for a UserEmail under an account's User. The path is "Account", zaid, "User",
     * zuid, "UserEmail", then email_id when one entry is meant.
     */
    public static class UserEmailURI extends URI {
        UserEmailURI(Object zaid, Object zuid, Object email_id) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "UserEmail", email_id }));
        }

        UserEmailURI(Object zaid, Object zuid) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "UserEmail" }));
        }

        UserEmailURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public UserEmailURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AccountsProto.Account.User.UserEmail GET() throws ResourceException {
            return (AccountsProto.Account.User.UserEmail) super.GET();
        }

        public AccountsProto.Account.User.UserEmail[] GETS() throws ResourceException {
            return (AccountsProto.Account.User.UserEmail[]) (AccountsProto.Account.User.UserEmail[]) super.GETS();
        }

        public AccountsProto.Account.User.UserEmail[] next() throws ResourceException {
            return (AccountsProto.Account.User.UserEmail[]) (AccountsProto.Account.User.UserEmail[]) super.next();
        }

        public AccountsProto.Account.User.UserEmail[] previous() throws ResourceException {
            return (AccountsProto.Account.User.UserEmail[]) (AccountsProto.Account.User.UserEmail[]) super.previous();
        }

        /**
         * The copy constructor drops the auth header, so it is set again here from this URI.
         */
        public UserEmailURI POST(AccountsProto.Account.User.UserEmail model) throws ResourceException {
            URI uri = super.POST(model);
            return new UserEmailURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public UserEmailURI PUT(AccountsProto.Account.User.UserEmail model) throws ResourceException {
            URI uri = super.PUT(model);
            return new UserEmailURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public UserEmailURI POSTONPUT(AccountsProto.Account.User.UserEmail model) throws ResourceException {
            URI uri = super.POSTONPUT(model);
            return new UserEmailURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AccountsProto.Account.User.UserEmail POSTnGET(AccountsProto.Account.User.UserEmail model) throws ResourceException {
            return (AccountsProto.Account.User.UserEmail) super.POSTnGET(model);
        }

        public UserEmailURI setQueryString(String queryStr) {
            return this.setQueryString(new UserEmailURIQueryString(this, queryStr));
        }

        /**
         * The query is re-parsed from its text so that the stored query string is a
         * UserEmailURIQueryString.
         */
        public UserEmailURI setQueryString(com.zoho.resource.QueryString qs) {
            return this.setQueryString(qs.toString());
        }

        public UserEmailURI setQueryString(UserEmailURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * A typed query string is created on demand, which keeps the cast below from failing.
         */
        public UserEmailURIQueryString getQueryString() {
            if (hasQueryString() == false) {
                this.setQueryString(new UserEmailURIQueryString(this));
            }
            return (UserEmailURIQueryString) super.getQueryString();
        }

        public UserEmailURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
            return new UserEmailURI(uri);
        }

        public class UserEmailURIQueryString extends QueryString {
            UserEmailURI uri = null;

            public UserEmailURIQueryString(UserEmailURI parentUri) {
                super(parentUri);
                uri = parentUri;
            }

            public UserEmailURIQueryString(UserEmailURI parentUri, String queryStr) {
                super(parentUri, queryStr);
                uri = parentUri;
            }

            public UserEmailURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public UserEmailURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            public UserEmailURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The three-key form names one attribute by attribute_key. The two-key form names every
     * attribute under the AppAccount.
     */
    public static AccountAttributeURI getAccountAttributeURI(Object zaid, Object zaaid, Object attribute_key) {
        return new AccountAttributeURI(zaid, zaaid, attribute_key);
    }

    public static AccountAttributeURI getAccountAttributeURI(Object zaid, Object zaaid) {
        return new AccountAttributeURI(zaid, zaaid);
    }

}
