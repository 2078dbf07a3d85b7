package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Extends com.zoho.accounts.base.Accounts with typed URI classes. Each nested class covers one
 * resource path and wraps the untyped URI calls with casts to its AccountsProto type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

  /**
   * This method creates the RadiusMemberURI with the given parameters
   *
   * @param zaid Object instance
   * @param zaaid Object instance
   * @param sub_service_type Object instance
   * @param radius_id Object instance
   * @param zid Object instance
   *
   * @return RadiusMemberURI instance
   */
  public static RadiusMemberURI getRadiusMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object radius_id, Object zid) {
    // zid becomes the last path segment, so this URI addresses a single RadiusMember.
    return new RadiusMemberURI(zaid, zaaid, sub_service_type, radius_id, zid);
  }

  /**
   * This method creates the RadiusMemberURI with the given parameters
   *
   * @param zaid Object instance
   * @param zaaid Object instance
   * @param sub_service_type Object instance
   * @param radius_id Object instance
   *
   * @return RadiusMemberURI instance
   */
  public static RadiusMemberURI getRadiusMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object radius_id) {
    // Without zid the URI stops at the RadiusMember segment.
    return new RadiusMemberURI(zaid, zaaid, sub_service_type, radius_id);
  }

  /**
   * A typed URI for RadiusMember resources under the accounts service. The constructors are
   * package-private, so code outside com.zoho.accounts gets instances from the static factories,
   * from POST, PUT and POSTONPUT results, or from getInstance. Every method narrows a base URI
   * call to the RadiusMember proto type.
   */
  public static class RadiusMemberURI extends URI {
    RadiusMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object radius_id, Object zid){
      // Path segments alternate a fixed resource name with its id and are joined with '/'. With
      // ids 1, 2, 3, 4 and 5 this gives
      // Account/1/AppAccount/2/AppAccountService/3/RadiusClient/4/RadiusMember/5.
      super("accounts", URI.combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusClient",radius_id,"RadiusMember",zid}));
    }
    RadiusMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object radius_id) {
      // The same path without the member id. It stops at the RadiusMember segment and so addresses
      // the members under one radius client rather than a single member.
      super("accounts", URI.combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusClient",radius_id,"RadiusMember"}));
    }
    RadiusMemberURI(URI uri){
      // The resource path comes from the given URI, such as one returned by the server after a
      // write, not from id arguments.
      super("accounts", uri.getUniqueResourceName());
      // The cast to QueryString selects the overload that rewraps the copied query as this class's
      // own query-string type, so getQueryString's cast also holds on the copy. The auth header is
      // not copied here; POST, PUT and POSTONPUT set it on their results themselves.
      this.setQueryString((QueryString)uri.getQueryString());
      this.setRepresentation(uri.getRepresentation());
    }

  /**
   * This method sets the authentication header to this request
   *
   * @param authHeader Instance of AuthHeader object
   * @return RadiusMemberURI instance
   */
    public RadiusMemberURI setAuthHeader(AuthHeader authHeader) {
      // Overridden only to return this subtype so the call can be chained, as on the POST result
      // below.
      super.setAuthHeader(authHeader);
      return this;
    }

    /**
     * This method fetches the RadiusMember object from the server
     *
     *@return RadiusMember instance
     *
     *@throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember GET() throws ResourceException {
      // The cast throws ClassCastException if the object returned is not a RadiusMember; the same
      // holds for the array casts in GETS, next and previous.
      return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember) super.GET();
    }

    /**
     * This method fetches the RadiusMember objects from the server
     *
     *@return RadiusMember[] instance
     *
     *@throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember[] GETS() throws ResourceException {
      return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember[]) super.GETS();
    }

    /**
     * This method loads the next list of resources
     *
     * @return RadiusMember[] instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember[] next() throws ResourceException {
      return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember[]) super.next();
    }

    /**
     * This method loads the previous list of resources
     *
     * @return RadiusMember[] instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember[] previous() throws ResourceException {
      return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember[]) super.previous();
    }

    /**
     * This method adds the RadiusMember object in the server
     *
     * @param m Instance of RadiusMember pojo
     *
     * @return RadiusMemberURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public RadiusMemberURI POST(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember m) throws ResourceException {
      URI uri = super.POST(m);
      // The server answers with a plain URI. Wrapping it restores the typed methods, and the auth
      // header has to be copied across because the copy constructor does not carry it. Without
      // this, calls on the returned URI would not carry this URI's auth header.
      return new RadiusMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method updates the RadiusMember object in the server
     *
     * @param m Instance of RadiusMember pojo
     *
     * @return RadiusMemberURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public RadiusMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember m) throws ResourceException {
      URI uri = super.PUT(m);
      // Same rewrap and auth-header copy as in POST.
      return new RadiusMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method adds/updates the RadiusMember object in the server
     *
     * @param m Instance of RadiusMember pojo
     *
     * @return RadiusMemberURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public RadiusMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember m) throws ResourceException {
      URI uri = super.POSTONPUT(m);
      // Same rewrap and auth-header copy as in POST.
      return new RadiusMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method adds the RadiusMember object in the server and fetches the newly inserted data
     *
     * @param m Instance of RadiusMember pojo
     *
     * @return RadiusMember instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember m) throws ResourceException {
			// Returns the stored object rather than a URI, so there is no auth header to carry
			// over.
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember)super.POSTnGET(m);
		}

    /**
     * This method sets the query string param for get request
     *
     * @param queryStr String instance for query string
     *
     * @return RadiusMemberURI instance
    */
    public RadiusMemberURI setQueryString(String queryStr) {
      // Wraps the raw string in this URI's own query-string type, so the stored query is never a
      // plain QueryString.
      return this.setQueryString(new RadiusMemberURIQueryString(this, queryStr));
    }

    /**
     * This method sets the query string param for get request
     *
     * @param qs QueryString instance for query string
     *
     * @return RadiusMemberURI instance
    */
    public RadiusMemberURI setQueryString(QueryString qs) {
      // Overload resolution lands here only when the argument's static type is plain QueryString.
      // The query is rebuilt from its text through the String overload, so what gets stored is
      // always a RadiusMemberURIQueryString bound to this URI, and that is what keeps the cast in
      // getQueryString from failing. An argument already typed as RadiusMemberURIQueryString goes
      // straight to the more specific overload below and is stored as is.
      return this.setQueryString(qs.toString());
    }

    /**
     * The single place in this class that stores a query on the base URI; the other setQueryString
     * overloads and getQueryString all end here.
     */
    public RadiusMemberURI setQueryString(RadiusMemberURIQueryString qs) {
      super.setQueryString(qs);
      return this;
    }

    /**
     * Creates an empty query string bound to this URI on first use, so a chain like
     * getQueryString().setLimit(0, 50).build() works on a URI that never had one. The cast below
     * holds because every setter in this class stores a RadiusMemberURIQueryString.
     */
    public RadiusMemberURIQueryString getQueryString() {
      if(!this.hasQueryString()){
        this.setQueryString(new RadiusMemberURIQueryString(this));
      }
      return (RadiusMemberURIQueryString) super.getQueryString();
    }

    /**
     * This method generates the Remote Instance of RadiusMemberURI with the given selfURL
     *
     * @param selfUrl String instance for getting URI instance
     *
     * @return RadiusMemberURI instance
     *
     */
    public RadiusMemberURI getInstance(String selfUrl) {
      // The URI is resolved from selfUrl against this URI's REST context and switched remote
      // context. The result gets no auth header from this instance, unlike the POST and PUT
      // results, so set one on it before making calls that need it.
      URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
      return new RadiusMemberURI(uri);
    }

    /**
     * A non-static inner class, so each instance holds the URI it was made for, and build() writes
     * the query back to exactly that URI. Its setters return this subtype so limit and criteria
     * calls chain before build().
     */
    public class RadiusMemberURIQueryString extends QueryString{
      RadiusMemberURI uri = null;
      public RadiusMemberURIQueryString(RadiusMemberURI uri) {
        super(uri);
        this.uri = uri;
      }
      public RadiusMemberURIQueryString(RadiusMemberURI uri, String queryStr) {
        super(uri,queryStr);
        this.uri = uri;
      }
      public RadiusMemberURIQueryString setLimit(int startIndex, int noOfResults) {
        super.setLimit(startIndex, noOfResults);
        return this;
      }
      public RadiusMemberURIQueryString setCriteria(Criteria criteria) {
        super.setCriteria(criteria);
        return this;
      }
      /**
       * Stores this query on its URI through the typed overload and returns that URI, ready for
       * GET or GETS.
       */
      public RadiusMemberURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  /**
   * Same pattern as RadiusMemberURI, for AccountKYCContact resources. The path runs Account, zaid,
   * AccountKYC, zuid, AccountKYCContact, and when email_id is given it ends with that id.
   */
  public static class AccountKYCContactURI extends URI {
    AccountKYCContactURI(Object zaid, Object zuid, Object email_id){
      // With zaid 7, zuid 8 and email_id e this gives Account/7/AccountKYC/8/AccountKYCContact/e.
      super("accounts", URI.combine('/', new Object[]{"Account",zaid,"AccountKYC",zuid,"AccountKYCContact",email_id}));
    }
    AccountKYCContactURI(Object zaid, Object zuid) {
      super("accounts", URI.combine('/', new Object[]{"Account",zaid,"AccountKYC",zuid,"AccountKYCContact"}));
    }
    AccountKYCContactURI(URI uri){
      super("accounts", uri.getUniqueResourceName());
      // Rewraps the copied query as an AccountKYCContactURIQueryString, so getQueryString's cast
      // holds on the copy.
      this.setQueryString((QueryString)uri.getQueryString());
      this.setRepresentation(uri.getRepresentation());
    }

  /**
   * This method sets the authentication header to this request
   *
   * @param authHeader Instance of AuthHeader object
   * @return AccountKYCContactURI instance
   */
    public AccountKYCContactURI setAuthHeader(AuthHeader authHeader) {
      super.setAuthHeader(authHeader);
      return this;
    }

    /**
     * This method fetches the AccountKYCContact object from the server
     *
     *@return AccountKYCContact instance
     *
     *@throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AccountKYC.AccountKYCContact GET() throws ResourceException {
      return (AccountsProto.Account.AccountKYC.AccountKYCContact) super.GET();
    }

    /**
     * This method fetches the AccountKYCContact objects from the server
     *
     *@return AccountKYCContact[] instance
     *
     *@throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AccountKYC.AccountKYCContact[] GETS() throws ResourceException {
      return (AccountsProto.Account.AccountKYC.AccountKYCContact[]) super.GETS();
    }

    /**
     * This method loads the next list of resources
     *
     * @return AccountKYCContact[] instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AccountKYC.AccountKYCContact[] next() throws ResourceException {
      return (AccountsProto.Account.AccountKYC.AccountKYCContact[]) super.next();
    }

    /**
     * This method loads the previous list of resources
     *
     * @return AccountKYCContact[] instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AccountKYC.AccountKYCContact[] previous() throws ResourceException {
      return (AccountsProto.Account.AccountKYC.AccountKYCContact[]) super.previous();
    }

    /**
     * This method adds the AccountKYCContact object in the server
     *
     * @param m Instance of AccountKYCContact pojo
     *
     * @return AccountKYCContactURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountKYCContactURI POST(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException {
      URI uri = super.POST(m);
      // Carries this URI's auth header over to the returned one, because the copy constructor does
      // not.
      return new AccountKYCContactURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method updates the AccountKYCContact object in the server
     *
     * @param m Instance of AccountKYCContact pojo
     *
     * @return AccountKYCContactURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public AccountKYCContactURI PUT(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException {
      URI uri = super.PUT(m);
      return new AccountKYCContactURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method adds/updates the AccountKYCContact object in the server
     *
     * @param m Instance of AccountKYCContact pojo
     *
     * @return AccountKYCContactURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public AccountKYCContactURI POSTONPUT(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException {
      URI uri = super.POSTONPUT(m);
      return new AccountKYCContactURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method adds the AccountKYCContact object in the server and fetches the newly inserted data
     *
     * @param m Instance of AccountKYCContact pojo
     *
     * @return AccountKYCContact instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public AccountsProto.Account.AccountKYC.AccountKYCContact POSTnGET(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException {
			return (AccountsProto.Account.AccountKYC.AccountKYCContact)super.POSTnGET(m);
		}

    /**
     * This method sets the query string param for get request
     *
     * @param queryStr String instance for query string
     *
     * @return AccountKYCContactURI instance
    */
    public AccountKYCContactURI setQueryString(String queryStr) {
      return this.setQueryString(new AccountKYCContactURIQueryString(this, queryStr));
    }

    /**
     * This method sets the query string param for get request
     *
     * @param qs QueryString instance for query string
     *
     * @return AccountKYCContactURI instance
    */
    public AccountKYCContactURI setQueryString(QueryString qs) {
      // Rebuilds the query from its text so the stored object is always an
      // AccountKYCContactURIQueryString.
      return this.setQueryString(qs.toString());
    }

    public AccountKYCContactURI setQueryString(AccountKYCContactURIQueryString qs) {
      super.setQueryString(qs);
      return this;
    }

    /**
     * Creates an empty typed query string on first use; the cast below holds because this class
     * only ever stores that type.
     */
    public AccountKYCContactURIQueryString getQueryString() {
      if(!this.hasQueryString()){
        this.setQueryString(new AccountKYCContactURIQueryString(this));
      }
      return (AccountKYCContactURIQueryString) super.getQueryString();
    }

    /**
     * This method generates the Remote Instance of AccountKYCContactURI with the given selfURL
     *
     * @param selfUrl String instance for getting URI instance
     *
     * @return AccountKYCContactURI instance
     *
     */
    public AccountKYCContactURI getInstance(String selfUrl) {
      // The returned URI gets no auth header from this instance.
      URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
      return new AccountKYCContactURI(uri);
    }

    public class AccountKYCContactURIQueryString extends QueryString{
      AccountKYCContactURI uri = null;
      public AccountKYCContactURIQueryString(AccountKYCContactURI uri) {
        super(uri);
        this.uri = uri;
      }
      public AccountKYCContactURIQueryString(AccountKYCContactURI uri, String queryStr) {
        super(uri,queryStr);
        this.uri = uri;
      }
      public AccountKYCContactURIQueryString setLimit(int startIndex, int noOfResults) {
        super.setLimit(startIndex, noOfResults);
        return this;
      }
      public AccountKYCContactURIQueryString setCriteria(Criteria criteria) {
        super.setCriteria(criteria);
        return this;
      }
      public AccountKYCContactURI build() {
        return uri.setQueryString(this);
      }
    }
  }
  /**
   * This method creates the UserCryptPINURI with the given parameters
   *
   * @param zaid Object instance
   * @param zuid Object instance
   * @param app_id Object instance
   *
   * @return UserCryptPINURI instance
   */
  public static UserCryptPINURI getUserCryptPINURI(Object zaid, Object zuid, Object app_id) {
    return new UserCryptPINURI(zaid, zuid, app_id);
  }

  /**
   * This method creates the UserCryptPINURI with the given parameters
   *
   * @param zaid Object instance
   * @param zuid Object instance
   *
   * @return UserCryptPINURI instance
   */
  public static UserCryptPINURI getUserCryptPINURI(Object zaid, Object zuid) {
    return new UserCryptPINURI(zaid, zuid);
  }

  /**
   * Same pattern as RadiusMemberURI, for UserCryptPIN resources. The path runs Account, zaid,
   * User, zuid, UserCryptPIN, and when app_id is given it ends with that id.
   */
  public static class UserCryptPINURI extends URI {
    UserCryptPINURI(Object zaid, Object zuid, Object app_id){
      // With zaid 1, zuid 2 and app_id 3 this gives Account/1/User/2/UserCryptPIN/3.
      super("accounts", URI.combine('/', new Object[]{"Account",zaid,"User",zuid,"UserCryptPIN",app_id}));
    }
    UserCryptPINURI(Object zaid, Object zuid) {
      super("accounts", URI.combine('/', new Object[]{"Account",zaid,"User",zuid,"UserCryptPIN"}));
    }
    UserCryptPINURI(URI uri){
      super("accounts", uri.getUniqueResourceName());
      // Rewraps the copied query as a UserCryptPINURIQueryString, so getQueryString's cast holds
      // on the copy.
      this.setQueryString((QueryString)uri.getQueryString());
      this.setRepresentation(uri.getRepresentation());
    }

  /**
   * This method sets the authentication header to this request
   *
   * @param authHeader Instance of AuthHeader object
   * @return UserCryptPINURI instance
   */
    public UserCryptPINURI setAuthHeader(AuthHeader authHeader) {
      super.setAuthHeader(authHeader);
      return this;
    }

    /**
     * This method fetches the UserCryptPIN object from the server
     *
     *@return UserCryptPIN instance
     *
     *@throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.User.UserCryptPIN GET() throws ResourceException {
      return (AccountsProto.Account.User.UserCryptPIN) super.GET();
    }

    /**
     * This method fetches the UserCryptPIN objects from the server
     *
     *@return UserCryptPIN[] instance
     *
     *@throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.User.UserCryptPIN[] GETS() throws ResourceException {
      return (AccountsProto.Account.User.UserCryptPIN[]) super.GETS();
    }

    /**
     * This method loads the next list of resources
     *
     * @return UserCryptPIN[] instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.User.UserCryptPIN[] next() throws ResourceException {
      return (AccountsProto.Account.User.UserCryptPIN[]) super.next();
    }

    /**
     * This method loads the previous list of resources
     *
     * @return UserCryptPIN[] instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.User.UserCryptPIN[] previous() throws ResourceException {
      return (AccountsProto.Account.User.UserCryptPIN[]) super.previous();
    }

    /**
     * This method adds the UserCryptPIN object in the server
     *
     * @param m Instance of UserCryptPIN pojo
     *
     * @return UserCryptPINURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public UserCryptPINURI POST(AccountsProto.Account.User.UserCryptPIN m) throws ResourceException {
      URI uri = super.POST(m);
      // Carries this URI's auth header over to the returned one, because the copy constructor does
      // not.
      return new UserCryptPINURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method updates the UserCryptPIN object in the server
     *
     * @param m Instance of UserCryptPIN pojo
     *
     * @return UserCryptPINURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public UserCryptPINURI PUT(AccountsProto.Account.User.UserCryptPIN m) throws ResourceException {
      URI uri = super.PUT(m);
      return new UserCryptPINURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method adds/updates the UserCryptPIN object in the server
     *
     * @param m Instance of UserCryptPIN pojo
     *
     * @return UserCryptPINURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public UserCryptPINURI POSTONPUT(AccountsProto.Account.User.UserCryptPIN m) throws ResourceException {
      URI uri = super.POSTONPUT(m);
      return new UserCryptPINURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method adds the UserCryptPIN object in the server and fetches the newly inserted data
     *
     * @param m Instance of UserCryptPIN pojo
     *
     * @return UserCryptPIN instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public AccountsProto.Account.User.UserCryptPIN POSTnGET(AccountsProto.Account.User.UserCryptPIN m) throws ResourceException {
			return (AccountsProto.Account.User.UserCryptPIN)super.POSTnGET(m);
		}

    /**
     * This method sets the query string param for get request
     *
     * @param queryStr String instance for query string
     *
     * @return UserCryptPINURI instance
    */
    public UserCryptPINURI setQueryString(String queryStr) {
      return this.setQueryString(new UserCryptPINURIQueryString(this, queryStr));
    }

    /**
     * This method sets the query string param for get request
     *
     * @param qs QueryString instance for query string
     *
     * @return UserCryptPINURI instance
    */
    public UserCryptPINURI setQueryString(QueryString qs) {
      // Rebuilds the query from its text so the stored object is always a
      // UserCryptPINURIQueryString.
      return this.setQueryString(qs.toString());
    }

    public UserCryptPINURI setQueryString(UserCryptPINURIQueryString qs) {
      super.setQueryString(qs);
      return this;
    }

    /**
     * Creates an empty typed query string on first use; the cast below holds because this class
     * only ever stores that type.
     */
    public UserCryptPINURIQueryString getQueryString() {
      if(!this.hasQueryString()){
        this.setQueryString(new UserCryptPINURIQueryString(this));
      }
      return (UserCryptPINURIQueryString) super.getQueryString();
    }

    /**
     * This method generates the Remote Instance of UserCryptPINURI with the given selfURL
     *
     * @param selfUrl String instance for getting URI instance
     *
     * @return UserCryptPINURI instance
     *
     */
    public UserCryptPINURI getInstance(String selfUrl) {
      // The returned URI gets no auth header from this instance.
      URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
      return new UserCryptPINURI(uri);
    }

    public class UserCryptPINURIQueryString extends QueryString{
      UserCryptPINURI uri = null;
      public UserCryptPINURIQueryString(UserCryptPINURI uri) {
        super(uri);
        this.uri = uri;
      }
      public UserCryptPINURIQueryString(UserCryptPINURI uri, String queryStr) {
        super(uri,queryStr);
        this.uri = uri;
      }
      public UserCryptPINURIQueryString setLimit(int startIndex, int noOfResults) {
        super.setLimit(startIndex, noOfResults);
        return this;
      }
      public UserCryptPINURIQueryString setCriteria(Criteria criteria) {
        super.setCriteria(criteria);
        return this;
      }
      public UserCryptPINURI build() {
        return uri.setQueryString(this);
      }
    }
  }
  /**
   * This method creates the AcpSecretURI with the given parameters
   *
   * @param zaid Object instance
   * @param zaaid Object instance
   * @param acp_id Object instance
   * @param secret_key Object instance
   *
   * @return AcpSecretURI instance
   */
  public static AcpSecretURI getAcpSecretURI(Object zaid, Object zaaid, Object acp_id, Object secret_key) {
    return new AcpSecretURI(zaid, zaaid, acp_id, secret_key);
  }

  /**
   * This method creates the AcpSecretURI with the given parameters
   *
   * @param zaid Object instance
   * @param zaaid Object instance
   * @param acp_id Object instance
   *
   * @return AcpSecretURI instance
   */
  public static AcpSecretURI getAcpSecretURI(Object zaid, Object zaaid, Object acp_id) {
    return new AcpSecretURI(zaid, zaaid, acp_id);
  }

  /**
   * Same pattern as RadiusMemberURI, for AcpSecret resources. The path runs Account, zaid,
   * AppAccount, zaaid, ACP, acp_id, AcpSecret, and when secret_key is given it ends with that
   * value.
   */
  public static class AcpSecretURI extends URI {
    AcpSecretURI(Object zaid, Object zaaid, Object acp_id, Object secret_key){
      // With zaid 1, zaaid 2, acp_id 3 and secret_key 4 this gives
      // Account/1/AppAccount/2/ACP/3/AcpSecret/4.
      super("accounts", URI.combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"AcpSecret",secret_key}));
    }
    AcpSecretURI(Object zaid, Object zaaid, Object acp_id) {
      super("accounts", URI.combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"AcpSecret"}));
    }
    AcpSecretURI(URI uri){
      super("accounts", uri.getUniqueResourceName());
      // Rewraps the copied query as an AcpSecretURIQueryString, so getQueryString's cast holds on
      // the copy.
      this.setQueryString((QueryString)uri.getQueryString());
      this.setRepresentation(uri.getRepresentation());
    }

  /**
   * This method sets the authentication header to this request
   *
   * @param authHeader Instance of AuthHeader object
   * @return AcpSecretURI instance
   */
    public AcpSecretURI setAuthHeader(AuthHeader authHeader) {
      super.setAuthHeader(authHeader);
      return this;
    }

    /**
     * This method fetches the AcpSecret object from the server
     *
     *@return AcpSecret instance
     *
     *@throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AppAccount.ACP.AcpSecret GET() throws ResourceException {
      return (AccountsProto.Account.AppAccount.ACP.AcpSecret) super.GET();
    }

    /**
     * This method fetches the AcpSecret objects from the server
     *
     *@return AcpSecret[] instance
     *
     *@throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AppAccount.ACP.AcpSecret[] GETS() throws ResourceException {
      return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.GETS();
    }

    /**
     * This method loads the next list of resources
     *
     * @return AcpSecret[] instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AppAccount.ACP.AcpSecret[] next() throws ResourceException {
      return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.next();
    }

    /**
     * This method loads the previous list of resources
     *
     * @return AcpSecret[] instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AccountsProto.Account.AppAccount.ACP.AcpSecret[] previous() throws ResourceException {
      return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.previous();
    }

    /**
     * This method adds the AcpSecret object in the server
     *
     * @param m Instance of AcpSecret pojo
     *
     * @return AcpSecretURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
    public AcpSecretURI POST(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException {
      URI uri = super.POST(m);
      // Carries this URI's auth header over to the returned one, because the copy constructor does
      // not.
      return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method updates the AcpSecret object in the server
     *
     * @param m Instance of AcpSecret pojo
     *
     * @return AcpSecretURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public AcpSecretURI PUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException {
      URI uri = super.PUT(m);
      return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method adds/updates the AcpSecret object in the server
     *
     * @param m Instance of AcpSecret pojo
     *
     * @return AcpSecretURI instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public AcpSecretURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException {
      URI uri = super.POSTONPUT(m);
      return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
		}

    /**
     * This method adds the AcpSecret object in the server and fetches the newly inserted data
     *
     * @param m Instance of AcpSecret pojo
     *
     * @return AcpSecret instance
     *
     * @throws ResourceException Throws official REST exceptions
     */
		public AccountsProto.Account.AppAccount.ACP.AcpSecret POSTnGET(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret)super.POSTnGET(m);
		}

    /**
     * This method sets the query string param for get request
     *
     * @param queryStr String instance for query string
     *
     * @return AcpSecretURI instance
    */
    public AcpSecretURI setQueryString(String queryStr) {
      return this.setQueryString(new AcpSecretURIQueryString(this, queryStr));
    }

    /**
     * This method sets the query string param for get request
     *
     * @param qs QueryString instance for query string
     *
     * @return AcpSecretURI instance
    */
    public AcpSecretURI setQueryString(QueryString qs) {
      // Rebuilds the query from its text so the stored object is always an
      // AcpSecretURIQueryString.
      return this.setQueryString(qs.toString());
    }

    public AcpSecretURI setQueryString(AcpSecretURIQueryString qs) {
      super.setQueryString(qs);
      return this;
    }

    /**
     * Creates an empty typed query string on first use; the cast below holds because this class
     * only ever stores that type.
     */
    public AcpSecretURIQueryString getQueryString() {
      if(!this.hasQueryString()){
        this.setQueryString(new AcpSecretURIQueryString(this));
      }
      return (AcpSecretURIQueryString) super.getQueryString();
    }

    /**
     * This method generates the Remote Instance of AcpSecretURI with the given selfURL
     *
     * @param selfUrl String instance for getting URI instance
     *
     * @return AcpSecretURI instance
     *
     */
    public AcpSecretURI getInstance(String selfUrl) {
      // The returned URI gets no auth header from this instance.
      URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
      return new AcpSecretURI(uri);
    }

    public class AcpSecretURIQueryString extends QueryString{
      AcpSecretURI uri = null;
      public AcpSecretURIQueryString(AcpSecretURI uri) {
        super(uri);
        this.uri = uri;
      }
      public AcpSecretURIQueryString(AcpSecretURI uri, String queryStr) {
        super(uri,queryStr);
        this.uri = uri;
      }
      public AcpSecretURIQueryString setLimit(int startIndex, int noOfResults) {
        super.setLimit(startIndex, noOfResults);
        return this;
      }
      public AcpSecretURIQueryString setCriteria(Criteria criteria) {
        super.setCriteria(criteria);
        return this;
      }
      public AcpSecretURI build() {
        return uri.setQueryString(this);
      }
    }
  }
  /**
   * This method creates the UserVerificationCodeURI with the given parameters
   *
   * @param zaid Object instance
   * @param zuid Object instance
   * @param vcid Object instance
   *
   * @return UserVerificationCodeURI instance
   */
  public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid, Object vcid) {
    return new UserVerificationCodeURI(zaid, zuid, vcid);
  }

  /**
   * This method creates the UserVerificationCodeURI with the given parameters
   *
   * @param zaid Object instance
   * @param zuid Object instance
   *
   * @return UserVerificationCodeURI instance
   */
  public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid) {
    return new UserVerificationCodeURI(zaid, zuid);
  }

}
