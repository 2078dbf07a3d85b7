package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.URI;

// Nested URI builder classes for several account resources (auth domain policies, parent groups,
// app account preferences, user reserved apps) and factory methods for them.
public class Accounts extends com.zoho.accounts.base.Accounts {
  /**
   * Typed URI for auth domain policies under an account's auth domain. It casts responses to the
   * policy message and wraps returned URIs in this type.
   */
  public static class AuthDomainPolicyURI extends URI {

    /**
     * Builds a path that names one policy. With zaid 5, domain "a" and key "k", the segments
     * joined with '/' give Account/5/AuthDomain/a/AuthDomainPolicy/k.
     */
    AuthDomainPolicyURI(Object zaid, Object domain_name, Object policy_key) {
      super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy", policy_key}));
    }

    /**
     * Without a policy key, the path stops at the AuthDomainPolicy segment and names the whole set
     * under that domain.
     */
    AuthDomainPolicyURI(Object zaid, Object domain_name) {
      super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy"}));
    }

    /**
     * Rebuilds a typed URI from a generic one. It copies the resource name, the query string
     * (re-parsed through the QueryString overload) and the representation. The auth header is not
     * copied, so callers must set it again.
     */
    AuthDomainPolicyURI(URI uri) {
      super("accounts", uri.getUniqueResourceName());
      setQueryString((QueryString) uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    @Override
    public AuthDomainPolicyURI setAuthHeader(AuthHeader authHeader) {
      super.setAuthHeader(authHeader);
      return this;
    }

    @Override
    public AccountsProto.Account.AuthDomain.AuthDomainPolicy GET()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AuthDomain.AuthDomainPolicy) super.GET();
    }

    /**
     * The array cast holds only if the base returns an array whose runtime component type is
     * AuthDomainPolicy or a subtype. An Object[] holding such elements would still throw
     * ClassCastException.
     */
    @Override
    public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] GETS()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.GETS();
    }

    /**
     * next and previous page through a result list with the same cast rule as GETS.
     */
    @Override
    public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] next()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.next();
    }

    @Override
    public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] previous()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.previous();
    }

    public AuthDomainPolicyURI POST(AccountsProto.Account.AuthDomain.AuthDomainPolicy m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.POST(m);
      // The server's reply comes back as a plain URI. Wrapping it restores the typed GET and
      // query-string methods, and the auth header is reapplied because the copying constructor
      // leaves it unset.
      return new AuthDomainPolicyURI(uri).setAuthHeader(getAuthHeader());
    }

    public AuthDomainPolicyURI PUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.PUT(m);
      return new AuthDomainPolicyURI(uri).setAuthHeader(getAuthHeader());
    }

    public AuthDomainPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.POSTONPUT(m);
      return new AuthDomainPolicyURI(uri).setAuthHeader(getAuthHeader());
    }

    /**
     * Unlike POST, this returns the created entity itself rather than a URI to it.
     */
    public AccountsProto.Account.AuthDomain.AuthDomainPolicy POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainPolicy m)
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AuthDomain.AuthDomainPolicy)super.POSTnGET(m);
    }

    @Override
    public AuthDomainPolicyURI setQueryString(String queryStr) {
      return setQueryString(new AuthDomainPolicyURIQueryString(this, queryStr));
    }
    /**
     * Any QueryString is turned into text and re-parsed into a typed query string bound to this
     * URI. This keeps the stored value an AuthDomainPolicyURIQueryString, so the cast in
     * getQueryString cannot fail.
     */
    @Override
    public AuthDomainPolicyURI setQueryString(QueryString qs) {
      return setQueryString(qs.toString());
    }

    /**
     * The typed overload is the only one that reaches super.setQueryString. The String and
     * QueryString overloads both end here. Without it, each would call the other and never return.
     */
    public AuthDomainPolicyURI setQueryString(AuthDomainPolicyURIQueryString qs) {
      super.setQueryString(qs);
      return this;
    }

    /**
     * Creates an empty typed query string on first access. A caller can then chain setLimit or
     * setCriteria and build without checking for null.
     */
    @Override
    public AuthDomainPolicyURIQueryString getQueryString() {
      if(!hasQueryString()) {
        setQueryString(new AuthDomainPolicyURIQueryString(this));
      }
      return (AuthDomainPolicyURIQueryString) super.getQueryString();
    }

    /**
     * Resolves a self link against this URI's REST and remote context. Unlike POST and PUT, the
     * result carries no auth header.
     */
    public AuthDomainPolicyURI getInstance(String selfUrl) {
      URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
      return new AuthDomainPolicyURI(uri);
    }

        /**
         * This is an inner class, so each instance also holds the enclosing URI. The explicit uri
         * field is the target that build writes back into.
         */
        public class AuthDomainPolicyURIQueryString extends QueryString {
          AuthDomainPolicyURI uri = null;
          public AuthDomainPolicyURIQueryString(AuthDomainPolicyURI uri) {
            super(uri);
            this.uri = uri;
          }

          public AuthDomainPolicyURIQueryString(AuthDomainPolicyURI uri, String queryStr) {
            super(uri, queryStr);
            this.uri = uri;
          }

          /**
           * These overrides only narrow the return type, so a chain stays typed through setLimit
           * and setCriteria.
           */
          @Override
          public AuthDomainPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
            super.setLimit(startIndex, noOfResults);
            return this;
          }

          @Override
          public AuthDomainPolicyURIQueryString setCriteria(Criteria criteria) {
            super.setCriteria(criteria);
            return this;
          }

          /**
           * Installs this query string on the owning URI and returns that URI, which ends a fluent
           * chain.
           */
          @Override
          public AuthDomainPolicyURI build() {
            return uri.setQueryString(this);
          }
        }
    }

  public static ParentGroupURI getParentGroupURI(Object zaid, Object zgid, Object parent_zgid) {
    return new ParentGroupURI(zaid, zgid, parent_zgid);
  }

  public static ParentGroupURI getParentGroupURI(Object zaid, Object zgid) {
    return new ParentGroupURI(zaid, zgid);
  }

  /**
   * Typed URI for the parent groups of a group. It follows the same rules as AuthDomainPolicyURI:
   * typed casts, auth header reapplied after POST, PUT and POSTONPUT, and a lazily created typed
   * query string.
   */
  public static class ParentGroupURI extends URI {

    /**
     * With zaid 5, zgid 7 and parent_zgid 9, this gives Account/5/Group/7/ParentGroup/9. The
     * two-argument form drops the last segment.
     */
    ParentGroupURI(Object zaid, Object zgid, Object parent_zgid) {
      super("accounts", combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup", parent_zgid}));
    }

    ParentGroupURI(Object zaid, Object zgid) {
      super("accounts", combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup"}));
    }

    /**
     * The auth header is not carried over here. POST, PUT and POSTONPUT set it again after
     * wrapping.
     */
    ParentGroupURI(URI uri) {
      super("accounts", uri.getUniqueResourceName());
      setQueryString((QueryString) uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    @Override
    public ParentGroupURI setAuthHeader(AuthHeader authHeader) {
      super.setAuthHeader(authHeader);
      return this;
    }

    @Override
    public AccountsProto.Account.Group.ParentGroup GET()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.Group.ParentGroup) super.GET();
    }

    @Override
    public AccountsProto.Account.Group.ParentGroup[] GETS()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.Group.ParentGroup[]) super.GETS();
    }

    @Override
    public AccountsProto.Account.Group.ParentGroup[] next()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.Group.ParentGroup[]) super.next();
    }

    @Override
    public AccountsProto.Account.Group.ParentGroup[] previous()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.Group.ParentGroup[]) super.previous();
    }

    public ParentGroupURI POST(AccountsProto.Account.Group.ParentGroup m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.POST(m);
      return new ParentGroupURI(uri).setAuthHeader(getAuthHeader());
    }

    public ParentGroupURI PUT(AccountsProto.Account.Group.ParentGroup m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.PUT(m);
      return new ParentGroupURI(uri).setAuthHeader(getAuthHeader());
    }

    public ParentGroupURI POSTONPUT(AccountsProto.Account.Group.ParentGroup m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.POSTONPUT(m);
      return new ParentGroupURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.Group.ParentGroup POSTnGET(AccountsProto.Account.Group.ParentGroup m)
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.Group.ParentGroup)super.POSTnGET(m);
    }

    @Override
    public ParentGroupURI setQueryString(String queryStr) {
      return setQueryString(new ParentGroupURIQueryString(this, queryStr));
    }
    /**
     * The query string is re-parsed so the stored value stays a ParentGroupURIQueryString.
     */
    @Override
    public ParentGroupURI setQueryString(QueryString qs) {
      return setQueryString(qs.toString());
    }

    public ParentGroupURI setQueryString(ParentGroupURIQueryString qs) {
      super.setQueryString(qs);
      return this;
    }

    @Override
    public ParentGroupURIQueryString getQueryString() {
      if(!hasQueryString()) {
        setQueryString(new ParentGroupURIQueryString(this));
      }
      return (ParentGroupURIQueryString) super.getQueryString();
    }

    public ParentGroupURI getInstance(String selfUrl) {
      URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
      return new ParentGroupURI(uri);
    }

        public class ParentGroupURIQueryString extends QueryString {
          ParentGroupURI uri = null;
          public ParentGroupURIQueryString(ParentGroupURI uri) {
            super(uri);
            this.uri = uri;
          }

          public ParentGroupURIQueryString(ParentGroupURI uri, String queryStr) {
            super(uri, queryStr);
            this.uri = uri;
          }

          @Override
          public ParentGroupURIQueryString setLimit(int startIndex, int noOfResults) {
            super.setLimit(startIndex, noOfResults);
            return this;
          }

          @Override
          public ParentGroupURIQueryString setCriteria(Criteria criteria) {
            super.setCriteria(criteria);
            return this;
          }

          @Override
          public ParentGroupURI build() {
            return uri.setQueryString(this);
          }
        }
    }

  public static AppAccountPreferenceURI getAppAccountPreferenceURI(Object zaid, Object zaaid) {
    return new AppAccountPreferenceURI(zaid, zaaid);
  }

  /**
   * Private, and the int argument is ignored. It only reaches the constructor that passes a null
   * resource name.
   */
  private static AppAccountPreferenceURI getAppAccountPreferenceURI(int dummy) {
    return new AppAccountPreferenceURI(dummy);
  }

  /**
   * Typed URI for an app account's preference. It has only a two-segment-identifier form and no
   * per-entry key.
   */
  public static class AppAccountPreferenceURI extends URI {

    /**
     * With zaid 5 and zaaid 3, this gives Account/5/AppAccount/3/AppAccountPreference.
     */
    AppAccountPreferenceURI(Object zaid, Object zaaid) {
      super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPreference"}));
    }

    /**
     * Passes null as the resource name instead of a combined path.
     */
    private AppAccountPreferenceURI(int dummy) {
      super("accounts", null);
    }

    AppAccountPreferenceURI(URI uri) {
      super("accounts", uri.getUniqueResourceName());
      setQueryString((QueryString) uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    @Override
    public AppAccountPreferenceURI setAuthHeader(AuthHeader authHeader) {
      super.setAuthHeader(authHeader);
      return this;
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountPreference GET()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AppAccount.AppAccountPreference) super.GET();
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountPreference[] GETS()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AppAccount.AppAccountPreference[]) super.GETS();
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountPreference[] next()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AppAccount.AppAccountPreference[]) super.next();
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountPreference[] previous()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AppAccount.AppAccountPreference[]) super.previous();
    }

    public AppAccountPreferenceURI POST(AccountsProto.Account.AppAccount.AppAccountPreference m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.POST(m);
      return new AppAccountPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }

    public AppAccountPreferenceURI PUT(AccountsProto.Account.AppAccount.AppAccountPreference m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.PUT(m);
      return new AppAccountPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }

    public AppAccountPreferenceURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPreference m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.POSTONPUT(m);
      return new AppAccountPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.AppAccount.AppAccountPreference POSTnGET(AccountsProto.Account.AppAccount.AppAccountPreference m)
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.AppAccount.AppAccountPreference)super.POSTnGET(m);
    }

    @Override
    public AppAccountPreferenceURI setQueryString(String queryStr) {
      return setQueryString(new AppAccountPreferenceURIQueryString(this, queryStr));
    }
    /**
     * The query string is re-parsed into the typed subclass so getQueryString's cast holds.
     */
    @Override
    public AppAccountPreferenceURI setQueryString(QueryString qs) {
      return setQueryString(qs.toString());
    }

    public AppAccountPreferenceURI setQueryString(AppAccountPreferenceURIQueryString qs) {
      super.setQueryString(qs);
      return this;
    }

    @Override
    public AppAccountPreferenceURIQueryString getQueryString() {
      if(!hasQueryString()) {
        setQueryString(new AppAccountPreferenceURIQueryString(this));
      }
      return (AppAccountPreferenceURIQueryString) super.getQueryString();
    }

    public AppAccountPreferenceURI getInstance(String selfUrl) {
      URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
      return new AppAccountPreferenceURI(uri);
    }

        public class AppAccountPreferenceURIQueryString extends QueryString {
          AppAccountPreferenceURI uri = null;
          public AppAccountPreferenceURIQueryString(AppAccountPreferenceURI uri) {
            super(uri);
            this.uri = uri;
          }

          public AppAccountPreferenceURIQueryString(AppAccountPreferenceURI uri, String queryStr) {
            super(uri, queryStr);
            this.uri = uri;
          }

          @Override
          public AppAccountPreferenceURIQueryString setLimit(int startIndex, int noOfResults) {
            super.setLimit(startIndex, noOfResults);
            return this;
          }

          @Override
          public AppAccountPreferenceURIQueryString setCriteria(Criteria criteria) {
            super.setCriteria(criteria);
            return this;
          }

          @Override
          public AppAccountPreferenceURI build() {
            return uri.setQueryString(this);
          }
        }
    }

  public static UserReservedAppURI getUserReservedAppURI(Object zaid, Object zuid, Object app_id) {
    return new UserReservedAppURI(zaid, zuid, app_id);
  }

  public static UserReservedAppURI getUserReservedAppURI(Object zaid, Object zuid) {
    return new UserReservedAppURI(zaid, zuid);
  }

  /**
   * Typed URI for apps reserved for a user within an account. It follows the same casting and auth
   * header rules as the other URI classes here.
   */
  public static class UserReservedAppURI extends URI {

    /**
     * With zaid 5, zuid 2 and app_id 4, this gives Account/5/User/2/UserReservedApp/4. The
     * two-argument form stops at UserReservedApp.
     */
    UserReservedAppURI(Object zaid, Object zuid, Object app_id) {
      super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserReservedApp", app_id}));
    }

    UserReservedAppURI(Object zaid, Object zuid) {
      super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserReservedApp"}));
    }

    /**
     * The auth header is not copied and must be set again by the caller.
     */
    UserReservedAppURI(URI uri) {
      super("accounts", uri.getUniqueResourceName());
      setQueryString((QueryString) uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    @Override
    public UserReservedAppURI setAuthHeader(AuthHeader authHeader) {
      super.setAuthHeader(authHeader);
      return this;
    }

    @Override
    public AccountsProto.Account.User.UserReservedApp GET()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.User.UserReservedApp) super.GET();
    }

    @Override
    public AccountsProto.Account.User.UserReservedApp[] GETS()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.User.UserReservedApp[]) super.GETS();
    }

    @Override
    public AccountsProto.Account.User.UserReservedApp[] next()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.User.UserReservedApp[]) super.next();
    }

    @Override
    public AccountsProto.Account.User.UserReservedApp[] previous()
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.User.UserReservedApp[]) super.previous();
    }

    public UserReservedAppURI POST(AccountsProto.Account.User.UserReservedApp m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.POST(m);
      return new UserReservedAppURI(uri).setAuthHeader(getAuthHeader());
    }

    public UserReservedAppURI PUT(AccountsProto.Account.User.UserReservedApp m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.PUT(m);
      return new UserReservedAppURI(uri).setAuthHeader(getAuthHeader());
    }

    public UserReservedAppURI POSTONPUT(AccountsProto.Account.User.UserReservedApp m)
    throws com.zoho.resource.ResourceException {
      URI uri = super.POSTONPUT(m);
      return new UserReservedAppURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.User.UserReservedApp POSTnGET(AccountsProto.Account.User.UserReservedApp m)
    throws com.zoho.resource.ResourceException {
      return (AccountsProto.Account.User.UserReservedApp)super.POSTnGET(m);
    }

    @Override
    public UserReservedAppURI setQueryString(String queryStr) {
      return setQueryString(new UserReservedAppURIQueryString(this, queryStr));
    }
    /**
     * The query string is re-parsed so the stored value stays a UserReservedAppURIQueryString.
     */
    @Override
    public UserReservedAppURI setQueryString(QueryString qs) {
      return setQueryString(qs.toString());
    }

    public UserReservedAppURI setQueryString(UserReservedAppURIQueryString qs) {
      super.setQueryString(qs);
      return this;
    }

    @Override
    public UserReservedAppURIQueryString getQueryString() {
      if(!hasQueryString()) {
        setQueryString(new UserReservedAppURIQueryString(this));
      }
      return (UserReservedAppURIQueryString) super.getQueryString();
    }

    public UserReservedAppURI getInstance(String selfUrl) {
      URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
      return new UserReservedAppURI(uri);
    }

        public class UserReservedAppURIQueryString extends QueryString {
          UserReservedAppURI uri = null;
          public UserReservedAppURIQueryString(UserReservedAppURI uri) {
            super(uri);
            this.uri = uri;
          }

          public UserReservedAppURIQueryString(UserReservedAppURI uri, String queryStr) {
            super(uri, queryStr);
            this.uri = uri;
          }

          @Override
          public UserReservedAppURIQueryString setLimit(int startIndex, int noOfResults) {
            super.setLimit(startIndex, noOfResults);
            return this;
          }

          @Override
          public UserReservedAppURIQueryString setCriteria(Criteria criteria) {
            super.setCriteria(criteria);
            return this;
          }

          @Override
          public UserReservedAppURI build() {
            return uri.setQueryString(this);
          }
        }
    }

  /**
   * The five-argument form includes account_name as the last identifier. The four-argument form
   * below omits it.
   */
  public static AppAccountDeviceUserAccountURI getAppAccountDeviceUserAccountURI(Object zaid, Object zaaid, Object sub_service_type, Object device_id, Object account_name) {
    return new AppAccountDeviceUserAccountURI(zaid, zaaid, sub_service_type, device_id, account_name);
  }

  public static AppAccountDeviceUserAccountURI getAppAccountDeviceUserAccountURI(Object zaid, Object zaaid, Object sub_service_type, Object device_id) {
    return new AppAccountDeviceUserAccountURI(zaid, zaaid, sub_service_type, device_id);
  }

}
