package com.zoho.accounts;

import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for accounts resources. Each nested URI class fixes one path shape and casts
 * responses to the matching AccountsProto message.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

    public static class AppAccountDeviceUserAccountURI extends URI {
        AppAccountDeviceUserAccountURI(Object zaid, Object zaaid, Object sub_service_type, Object device_id, Object account_name) {
            // The path alternates resource names with their ids, outermost first. Each id must
            // directly follow its own name, and this form ends on account_name.
            super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AppAccountDeviceEntity",device_id,"AppAccountDeviceUserAccount",account_name}));
        }

        AppAccountDeviceUserAccountURI(Object zaid, Object zaaid, Object sub_service_type, Object device_id) {
            // Without account_name the path ends on the resource name with no trailing id.
            super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AppAccountDeviceEntity",device_id,"AppAccountDeviceUserAccount"}));
        }

        AppAccountDeviceUserAccountURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            // The cast to QueryString selects the generic overload. That overload turns the query
            // text back into this class's own query string type, bound to the new instance, so the
            // source URI's object is not shared.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public AppAccountDeviceUserAccountURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
	    {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount GET() throws ResourceException {
            // The cast throws ClassCastException if the response is not this proto type. The same
            // holds for GETS, next, previous and POSTnGET.
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount)super.GET();
        }
        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount[])super.GETS();
        }
        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount[])super.next();
        }
        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount[])super.previous();
        }
        public AppAccountDeviceUserAccountURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount m) throws ResourceException {
            URI uri = super.POST(m);
            // The returned URI is rewrapped as this type and given this URI's auth header, so
            // calls made on the result, such as GET, authenticate the same way as this one.
            return new AppAccountDeviceUserAccountURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppAccountDeviceUserAccountURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount m) throws ResourceException {
            URI uri = super.PUT(m);
            return new AppAccountDeviceUserAccountURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Like POST and PUT, the result is rewrapped as this type and carries this URI's auth
         * header.
         */
        public AppAccountDeviceUserAccountURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new AppAccountDeviceUserAccountURI(uri).setAuthHeader(getAuthHeader());
        }
        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount m) throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceUserAccount)super.POSTnGET(m);
        }
        public AppAccountDeviceUserAccountURI setQueryString(String queryStr) {
	        return setQueryString(new AppAccountDeviceUserAccountURIQueryString(this, queryStr));
	    }
        public AppAccountDeviceUserAccountURI setQueryString(QueryString qs) {
	        // Going through the text rebinds any QueryString, including one built for another URI,
	        // to this URI as the typed subclass. This never loops, because the String overload
	        // always passes a typed instance, and that binds to the more specific overload.
	        return setQueryString(qs.toString());
	    }

        public AppAccountDeviceUserAccountURI setQueryString(AppAccountDeviceUserAccountURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        public AppAccountDeviceUserAccountURIQueryString getQueryString() {
	        // Creates an empty query string on first access, so callers can chain setLimit or
	        // setCriteria and then build() without a null check.
	        if(!hasQueryString())
	            setQueryString(new AppAccountDeviceUserAccountURIQueryString(this));
            // The cast holds for any query string set through this class, since every setter here
            // stores the typed subclass.
            return (AppAccountDeviceUserAccountURIQueryString)super.getQueryString();
	    }
         public AppAccountDeviceUserAccountURI getInstance(String selfUrl) {
            // Resolves selfUrl against this URI's REST context and switched remote context. Unlike
            // the POST and PUT results, the instance returned here is not given this URI's auth
            // header, so callers must set it.
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new AppAccountDeviceUserAccountURI(uri);
        }
         /**
          * An inner, non-static class that remembers the URI it was created for. Its setters
          * return this for chaining, and build() installs the query string on that URI.
          */
         public class AppAccountDeviceUserAccountURIQueryString extends QueryString {
            AppAccountDeviceUserAccountURI uri = null;

            public AppAccountDeviceUserAccountURIQueryString(AppAccountDeviceUserAccountURI uri) {
                super(uri);
                this.uri = uri;
            }

            public AppAccountDeviceUserAccountURIQueryString(AppAccountDeviceUserAccountURI uri, String queryStr){
                super(uri, queryStr);
                this.uri = uri;
            }

            public AppAccountDeviceUserAccountURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppAccountDeviceUserAccountURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            public AppAccountDeviceUserAccountURI build() {
                // Returns the URI itself, so a chain such as getQueryString().setLimit(0,
                // 10).build() ends on the URI and can go straight on to GETS.
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The four-argument form ends on client_zid. The three-argument form below stops at the
     * OAuthSessionGrant name with no id.
     */
    public static OAuthSessionGrantURI getOAuthSessionGrantURI(Object zaid, Object zuid, Object token, Object client_zid) {
        return new OAuthSessionGrantURI(zaid, zuid, token, client_zid);
    }
    public static OAuthSessionGrantURI getOAuthSessionGrantURI(Object zaid, Object zuid, Object token) {
        return new OAuthSessionGrantURI(zaid, zuid, token);
    }
    public static class OAuthSessionGrantURI extends URI {
        /**
         * Constructors are package-private, so code outside this package obtains instances through
         * the static factories or getInstance.
         */
        OAuthSessionGrantURI(Object zaid, Object zuid, Object token, Object client_zid) {
            // Order is fixed: Account, User, UserAllDomainsToken, OAuthSessionGrant. Here token is
            // the id that follows UserAllDomainsToken.
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"OAuthSessionGrant",client_zid}));
        }

        OAuthSessionGrantURI(Object zaid, Object zuid, Object token) {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"OAuthSessionGrant"}));
        }

        OAuthSessionGrantURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            // Rebinds the copied query string to the new instance through the generic overload, as
            // in the other URI classes.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public OAuthSessionGrantURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
	    {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant GET() throws ResourceException {
            return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant)super.GET();
        }
        public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] GETS() throws ResourceException {
            return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.GETS();
        }
        public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] next() throws ResourceException {
            return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.next();
        }
        public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] previous() throws ResourceException {
            return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.previous();
        }
        public OAuthSessionGrantURI POST(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
            URI uri = super.POST(m);
            // Copies the auth header onto the rewrapped result, so later calls on it are sent with
            // the same header.
            return new OAuthSessionGrantURI(uri).setAuthHeader(getAuthHeader());
        }
        public OAuthSessionGrantURI PUT(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthSessionGrantURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthSessionGrantURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthSessionGrantURI(uri).setAuthHeader(getAuthHeader());
        }
        public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
            return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant)super.POSTnGET(m);
        }
        public OAuthSessionGrantURI setQueryString(String queryStr) {
	        return setQueryString(new OAuthSessionGrantURIQueryString(this, queryStr));
	    }
        public OAuthSessionGrantURI setQueryString(QueryString qs) {
	        return setQueryString(qs.toString());
	    }

        public OAuthSessionGrantURI setQueryString(OAuthSessionGrantURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        public OAuthSessionGrantURIQueryString getQueryString() {
	        if(!hasQueryString())
	            setQueryString(new OAuthSessionGrantURIQueryString(this));
            return (OAuthSessionGrantURIQueryString)super.getQueryString();
	    }
         public OAuthSessionGrantURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthSessionGrantURI(uri);
        }
         public  class OAuthSessionGrantURIQueryString extends QueryString {
            OAuthSessionGrantURI uri = null;

            public OAuthSessionGrantURIQueryString(OAuthSessionGrantURI uri) {
                super(uri);
                this.uri = uri;
            }

            public OAuthSessionGrantURIQueryString(OAuthSessionGrantURI uri, String queryStr){
                super(uri, queryStr);
                this.uri = uri;
            }

            public OAuthSessionGrantURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public OAuthSessionGrantURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            public OAuthSessionGrantURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * With jwt_id the path ends on one JWTAuthentication id. Without it, the path ends on the
     * JWTAuthentication name.
     */
    public static JWTAuthenticationURI getJWTAuthenticationURI(Object zaid, Object jwt_id) {
        return new JWTAuthenticationURI(zaid, jwt_id);
    }
    public static JWTAuthenticationURI getJWTAuthenticationURI(Object zaid) {
        return new JWTAuthenticationURI(zaid);
    }
    public static class JWTAuthenticationURI extends URI {
        JWTAuthenticationURI(Object zaid, Object jwt_id) {
            // The path is Account, zaid, JWTAuthentication, jwt_id, in that order.
            super("accounts",combine('/',new Object[]{"Account",zaid,"JWTAuthentication",jwt_id}));
        }

        JWTAuthenticationURI(Object zaid) {
            super("accounts",combine('/',new Object[]{"Account",zaid,"JWTAuthentication"}));
        }

        JWTAuthenticationURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            // The cast routes to the generic overload, which re-parses into
            // JWTAuthenticationURIQueryString for this instance.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public JWTAuthenticationURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
	    {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.JWTAuthentication GET() throws ResourceException {
            return (AccountsProto.Account.JWTAuthentication)super.GET();
        }
        public AccountsProto.Account.JWTAuthentication[] GETS() throws ResourceException {
            return (AccountsProto.Account.JWTAuthentication[])super.GETS();
        }
        public AccountsProto.Account.JWTAuthentication[] next() throws ResourceException {
            return (AccountsProto.Account.JWTAuthentication[])super.next();
        }
        public AccountsProto.Account.JWTAuthentication[] previous() throws ResourceException {
            return (AccountsProto.Account.JWTAuthentication[])super.previous();
        }
        public JWTAuthenticationURI POST(AccountsProto.Account.JWTAuthentication m) throws ResourceException {
            URI uri = super.POST(m);
            // The result takes this URI's auth header, so follow-up calls on it use the same
            // credentials.
            return new JWTAuthenticationURI(uri).setAuthHeader(getAuthHeader());
        }
        public JWTAuthenticationURI PUT(AccountsProto.Account.JWTAuthentication m) throws ResourceException {
            URI uri = super.PUT(m);
            return new JWTAuthenticationURI(uri).setAuthHeader(getAuthHeader());
        }

        public JWTAuthenticationURI POSTONPUT(AccountsProto.Account.JWTAuthentication m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new JWTAuthenticationURI(uri).setAuthHeader(getAuthHeader());
        }
        public AccountsProto.Account.JWTAuthentication POSTnGET(AccountsProto.Account.JWTAuthentication m) throws ResourceException {
            return (AccountsProto.Account.JWTAuthentication)super.POSTnGET(m);
        }
        public JWTAuthenticationURI setQueryString(String queryStr) {
	        return setQueryString(new JWTAuthenticationURIQueryString(this, queryStr));
	    }
        public JWTAuthenticationURI setQueryString(QueryString qs) {
	        return setQueryString(qs.toString());
	    }

        public JWTAuthenticationURI setQueryString(JWTAuthenticationURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        public JWTAuthenticationURIQueryString getQueryString() {
	        if(!hasQueryString())
	            setQueryString(new JWTAuthenticationURIQueryString(this));
            return (JWTAuthenticationURIQueryString)super.getQueryString();
	    }
         public JWTAuthenticationURI getInstance(String selfUrl) {
            // The auth header is not copied onto this instance.
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new JWTAuthenticationURI(uri);
        }
         public  class JWTAuthenticationURIQueryString extends QueryString {
            JWTAuthenticationURI uri = null;

            public JWTAuthenticationURIQueryString(JWTAuthenticationURI uri) {
                super(uri);
                this.uri = uri;
            }

            public JWTAuthenticationURIQueryString(JWTAuthenticationURI uri, String queryStr){
                super(uri, queryStr);
                this.uri = uri;
            }

            public JWTAuthenticationURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public JWTAuthenticationURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            public JWTAuthenticationURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * from_ip is the id segment after UserAuthorizedIp. The two-argument form leaves it off and
     * ends on the UserAuthorizedIp name.
     */
    public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid, Object zuid, Object from_ip) {
        return new UserAuthorizedIpURI(zaid, zuid, from_ip);
    }
    public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid, Object zuid) {
        return new UserAuthorizedIpURI(zaid, zuid);
    }
    public static class UserAuthorizedIpURI extends URI {
        UserAuthorizedIpURI(Object zaid, Object zuid, Object from_ip) {
            // The path is Account, zaid, User, zuid, UserAuthorizedIp, from_ip, in that order.
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAuthorizedIp",from_ip}));
        }

        UserAuthorizedIpURI(Object zaid, Object zuid) {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAuthorizedIp"}));
        }

        UserAuthorizedIpURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public UserAuthorizedIpURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
	    {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserAuthorizedIp GET() throws ResourceException {
            return (AccountsProto.Account.User.UserAuthorizedIp)super.GET();
        }
        public AccountsProto.Account.User.UserAuthorizedIp[] GETS() throws ResourceException {
            return (AccountsProto.Account.User.UserAuthorizedIp[])super.GETS();
        }
        public AccountsProto.Account.User.UserAuthorizedIp[] next() throws ResourceException {
            return (AccountsProto.Account.User.UserAuthorizedIp[])super.next();
        }
        public AccountsProto.Account.User.UserAuthorizedIp[] previous() throws ResourceException {
            return (AccountsProto.Account.User.UserAuthorizedIp[])super.previous();
        }
        public UserAuthorizedIpURI POST(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException {
            URI uri = super.POST(m);
            // Rewrapping keeps the typed return and the same auth header for later calls on the
            // result.
            return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
        }
        public UserAuthorizedIpURI PUT(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException {
            URI uri = super.PUT(m);
            return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserAuthorizedIpURI POSTONPUT(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
        }
        public AccountsProto.Account.User.UserAuthorizedIp POSTnGET(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException {
            return (AccountsProto.Account.User.UserAuthorizedIp)super.POSTnGET(m);
        }
        public UserAuthorizedIpURI setQueryString(String queryStr) {
	        return setQueryString(new UserAuthorizedIpURIQueryString(this, queryStr));
	    }
        public UserAuthorizedIpURI setQueryString(QueryString qs) {
	        return setQueryString(qs.toString());
	    }

        public UserAuthorizedIpURI setQueryString(UserAuthorizedIpURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        public UserAuthorizedIpURIQueryString getQueryString() {
	        if(!hasQueryString())
	            setQueryString(new UserAuthorizedIpURIQueryString(this));
            return (UserAuthorizedIpURIQueryString)super.getQueryString();
	    }
         public UserAuthorizedIpURI getInstance(String selfUrl) {
            // Only the contexts and selfUrl carry over, and the auth header is not set here.
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new UserAuthorizedIpURI(uri);
        }
         public  class UserAuthorizedIpURIQueryString extends QueryString {
            UserAuthorizedIpURI uri = null;

            public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri) {
                super(uri);
                this.uri = uri;
            }

            public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri, String queryStr){
                super(uri, queryStr);
                this.uri = uri;
            }

            public UserAuthorizedIpURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public UserAuthorizedIpURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            public UserAuthorizedIpURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The three-argument form adds zgsfid as the last id, and the two-argument form below leaves
     * it off.
     */
    public static UnifiedGroupSmartFormulaURI getUnifiedGroupSmartFormulaURI(Object zaid, Object zgid, Object zgsfid) {
        return new UnifiedGroupSmartFormulaURI(zaid, zgid, zgsfid);
    }
    public static UnifiedGroupSmartFormulaURI getUnifiedGroupSmartFormulaURI(Object zaid, Object zgid) {
        return new UnifiedGroupSmartFormulaURI(zaid, zgid);
    }
}
