package com.zoho.accounts;

/**
 * Defines URI wrapper classes for several account resources, each with typed GET/POST/PUT
 * operations and a matching query-string helper, plus factory methods that build those URIs.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
  /**
   * Typed wrapper whose overrides return this class or the WhiteListedClients message type, so
   * calls chain and results need no cast at the call site.
   */
  public static class WhiteListedClientsURI extends com.zoho.resource.URI
  {
    /**
     * Package-private, so code outside this package obtains instances through the other
     * constructors' callers or getInstance.
     */
    WhiteListedClientsURI(java.lang.Object zaid,java.lang.Object domain_name,java.lang.Object client_zid)
    {
      // Segments are passed to combine in this fixed order. For zaid 5, domain_name "x" and
      // client_zid 7 they are Account, 5, AuthDomain, x, WhiteListedClients, 7.
      super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"WhiteListedClients",client_zid}));
    }

    /**
     * Ends at the WhiteListedClients segment with no client id, so it addresses the collection
     * rather than one entry.
     */
    WhiteListedClientsURI(java.lang.Object zaid,java.lang.Object domain_name)
    {
      super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"WhiteListedClients"}));
    }

    WhiteListedClientsURI(com.zoho.resource.URI uri)
    {
      super("accounts",uri.getUniqueResourceName());
      // The explicit cast picks the generic QueryString overload at compile time. That overload
      // rebuilds the query as a WhiteListedClientsURIQueryString bound to this new instance,
      // rather than reusing the one bound to the source URI.
      setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    /**
     * Overridden only to narrow the return type so it can be chained.
     */
    public WhiteListedClientsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
    {
      super.setAuthHeader(authHeader);
      return this;
    }

    public AccountsProto.Account.AuthDomain.WhiteListedClients GET() throws com.zoho.resource.ResourceException
    {
      // Throws ClassCastException if the response is not a WhiteListedClients message.
      return (AccountsProto.Account.AuthDomain.WhiteListedClients)super.GET();
    }

    public AccountsProto.Account.AuthDomain.WhiteListedClients[] GETS() throws com.zoho.resource.ResourceException
    {
      // The same typed cast as GET, applied to the array of results.
      return (AccountsProto.Account.AuthDomain.WhiteListedClients[])super.GETS();
    }

    public AccountsProto.Account.AuthDomain.WhiteListedClients[] next() throws com.zoho.resource.ResourceException
    {
      // Returns the array cast to the typed element, the same way GETS does.
      return (AccountsProto.Account.AuthDomain.WhiteListedClients[])super.next();
    }

    public AccountsProto.Account.AuthDomain.WhiteListedClients[] previous() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AuthDomain.WhiteListedClients[])super.previous();
    }

    public WhiteListedClientsURI POST(final AccountsProto.Account.AuthDomain.WhiteListedClients m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POST(m);
      // The copy constructor takes only the resource name, query string and representation, so the
      // auth header is set again here. Without it, later calls on the returned URI would carry no
      // auth header.
      return new WhiteListedClientsURI(uri).setAuthHeader(getAuthHeader());
    }
    public WhiteListedClientsURI PUT(final AccountsProto.Account.AuthDomain.WhiteListedClients m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.PUT(m);
      return new WhiteListedClientsURI(uri).setAuthHeader(getAuthHeader());
    }

    public WhiteListedClientsURI POSTONPUT(final AccountsProto.Account.AuthDomain.WhiteListedClients m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POSTONPUT(m);
      return new WhiteListedClientsURI(uri).setAuthHeader(getAuthHeader());
    }

    /**
     * Unlike POST, this returns the message cast to its type instead of a URI wrapper.
     */
    public AccountsProto.Account.AuthDomain.WhiteListedClients POSTnGET(AccountsProto.Account.AuthDomain.WhiteListedClients m) throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AuthDomain.WhiteListedClients)super.POSTnGET(m);
    }

    public WhiteListedClientsURI setQueryString(java.lang.String queryStr)
    {
      return setQueryString(new  WhiteListedClientsURIQueryString(this,queryStr));
    }

    public WhiteListedClientsURI setQueryString(com.zoho.resource.QueryString qs)
    {
      // The generic query string is turned into text and reparsed through the String overload. The
      // stored object is therefore always the typed subclass bound to this URI, which is what
      // keeps the cast in getQueryString from failing.
      return setQueryString(qs.toString());
    }

    public WhiteListedClientsURI setQueryString(WhiteListedClientsURIQueryString qs)
    {
      super.setQueryString(qs);
      return this;
    }

    public WhiteListedClientsURIQueryString getQueryString()
    {
      // An empty typed query string is created on first access, so callers can chain
      // getQueryString().setLimit(0, 25).build() without setting one first.
      if(!hasQueryString())
      {
        setQueryString(new  WhiteListedClientsURIQueryString(this));
      }
      return (WhiteListedClientsURIQueryString)super.getQueryString();
    }

    /**
     * Resolves selfUrl against this URI's REST context and switched remote context.
     */
    public WhiteListedClientsURI getInstance(java.lang.String selfUrl)
    {
      com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
      // Unlike POST, PUT and POSTONPUT, this does not copy the auth header onto the result, so
      // callers set one before issuing requests.
      return new  WhiteListedClientsURI(uri);
    }

    /**
     * Each instance holds the URI it was created for, and build() writes back to that URI rather
     * than to any other.
     */
    public class WhiteListedClientsURIQueryString extends com.zoho.resource.QueryString
    {
      WhiteListedClientsURI uri = null;

      public WhiteListedClientsURIQueryString(WhiteListedClientsURI uri)
      {
        super(uri);
        this.uri=uri;
      }
      public WhiteListedClientsURIQueryString(WhiteListedClientsURI uri,java.lang.String queryStr)
      {
        super(uri,queryStr);
        this.uri=uri;
      }

      /**
       * Returns this query string, not the URI, so more settings can follow before build().
       */
      public WhiteListedClientsURIQueryString setLimit(int startIndex, int noOfResults)
      {
        super.setLimit(startIndex,noOfResults);
        return this;
      }

      public WhiteListedClientsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
      {
        super.setCriteria(criteria);
        return this;
      }

      public WhiteListedClientsURI build()
      {
        // Installs this query string on the owning URI and returns that URI, ending a chain such
        // as setLimit(...).setCriteria(...).build().
        return uri.setQueryString(this);
      }

    }

  }

  /**
   * Both user id and account id are included in the path. The one-argument form leaves the user id
   * out.
   */
  public static  UserLocationURI getUserLocationURI(java.lang.Object zaid,java.lang.Object zuid)
  {
    return new  UserLocationURI(zaid,zuid);
  }

  public static  UserLocationURI getUserLocationURI(java.lang.Object zaid)
  {
    return new  UserLocationURI(zaid);
  }

  public static class UserLocationURI extends com.zoho.resource.URI
  {
    UserLocationURI(java.lang.Object zaid,java.lang.Object zuid)
    {
      // For zaid 5 and zuid 9 the segments are Account, 5, User, 9, UserLocation.
      super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserLocation"}));
    }

    UserLocationURI(java.lang.Object zaid)
    {
      // Unlike the two-argument form, no user id segment sits between User and UserLocation.
      super("accounts",combine('/',new Object[]{"Account",zaid,"User","UserLocation"}));
    }

    UserLocationURI(com.zoho.resource.URI uri)
    {
      super("accounts",uri.getUniqueResourceName());
      // Cast for the same overload choice as in WhiteListedClientsURI, so the query is rebound to
      // this instance.
      setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    public UserLocationURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
    {
      super.setAuthHeader(authHeader);
      return this;
    }

    public AccountsProto.Account.User.UserLocation GET() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation)super.GET();
    }

    public AccountsProto.Account.User.UserLocation[] GETS() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation[])super.GETS();
    }

    public AccountsProto.Account.User.UserLocation[] next() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation[])super.next();
    }

    public AccountsProto.Account.User.UserLocation[] previous() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation[])super.previous();
    }

    public UserLocationURI POST(final AccountsProto.Account.User.UserLocation m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POST(m);
      // The auth header is reapplied because the copy constructor does not carry it over.
      return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
    }
    public UserLocationURI PUT(final AccountsProto.Account.User.UserLocation m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.PUT(m);
      return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
    }

    public UserLocationURI POSTONPUT(final AccountsProto.Account.User.UserLocation m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POSTONPUT(m);
      return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.User.UserLocation POSTnGET(AccountsProto.Account.User.UserLocation m) throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation)super.POSTnGET(m);
    }

    public UserLocationURI setQueryString(java.lang.String queryStr)
    {
      return setQueryString(new  UserLocationURIQueryString(this,queryStr));
    }

    public UserLocationURI setQueryString(com.zoho.resource.QueryString qs)
    {
      return setQueryString(qs.toString());
    }

    public UserLocationURI setQueryString(UserLocationURIQueryString qs)
    {
      super.setQueryString(qs);
      return this;
    }

    public UserLocationURIQueryString getQueryString()
    {
      if(!hasQueryString())
      {
        setQueryString(new  UserLocationURIQueryString(this));
      }
      return (UserLocationURIQueryString)super.getQueryString();
    }

    public UserLocationURI getInstance(java.lang.String selfUrl)
    {
      com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
      return new  UserLocationURI(uri);
    }

    public class UserLocationURIQueryString extends com.zoho.resource.QueryString
    {
      UserLocationURI uri = null;

      public UserLocationURIQueryString(UserLocationURI uri)
      {
        super(uri);
        this.uri=uri;
      }
      public UserLocationURIQueryString(UserLocationURI uri,java.lang.String queryStr)
      {
        super(uri,queryStr);
        this.uri=uri;
      }

      public UserLocationURIQueryString setLimit(int startIndex, int noOfResults)
      {
        super.setLimit(startIndex,noOfResults);
        return this;
      }

      public UserLocationURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
      {
        super.setCriteria(criteria);
        return this;
      }

      public UserLocationURI build()
      {
        return uri.setQueryString(this);
      }

    }

  }

  /**
   * Both ids are required; no public form without a user id exists here.
   */
  public static  OneAuthPreferenceURI getOneAuthPreferenceURI(java.lang.Object zaid,java.lang.Object zuid)
  {
    return new  OneAuthPreferenceURI(zaid,zuid);
  }


  /**
   * The only way to reach the private constructor; its argument has no effect on the result.
   */
  private static  OneAuthPreferenceURI getOneAuthPreferenceURI(int dummy)
  {
    return new  OneAuthPreferenceURI(dummy);
  }

  public static class OneAuthPreferenceURI extends com.zoho.resource.URI
  {
    OneAuthPreferenceURI(java.lang.Object zaid,java.lang.Object zuid)
    {
      super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"OneAuthPreference"}));
    }

    
    /**
     * Private, so only the private factory getOneAuthPreferenceURI(int) can create it. The int is
     * ignored and the URI is given no resource name.
     */
    private OneAuthPreferenceURI(int dummy)
    {
      super("accounts",null);
    }

    OneAuthPreferenceURI(com.zoho.resource.URI uri)
    {
      super("accounts",uri.getUniqueResourceName());
      // Cast for the same overload choice as in WhiteListedClientsURI, so the query is rebound to
      // this instance.
      setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    public OneAuthPreferenceURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
    {
      super.setAuthHeader(authHeader);
      return this;
    }

    public AccountsProto.Account.User.OneAuthPreference GET() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference)super.GET();
    }

    public AccountsProto.Account.User.OneAuthPreference[] GETS() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference[])super.GETS();
    }

    public AccountsProto.Account.User.OneAuthPreference[] next() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference[])super.next();
    }

    public AccountsProto.Account.User.OneAuthPreference[] previous() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference[])super.previous();
    }

    public OneAuthPreferenceURI POST(final AccountsProto.Account.User.OneAuthPreference m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POST(m);
      // The auth header is reapplied because the copy constructor does not carry it over.
      return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }
    public OneAuthPreferenceURI PUT(final AccountsProto.Account.User.OneAuthPreference m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.PUT(m);
      return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }

    public OneAuthPreferenceURI POSTONPUT(final AccountsProto.Account.User.OneAuthPreference m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POSTONPUT(m);
      return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.User.OneAuthPreference POSTnGET(AccountsProto.Account.User.OneAuthPreference m) throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference)super.POSTnGET(m);
    }

    public OneAuthPreferenceURI setQueryString(java.lang.String queryStr)
    {
      return setQueryString(new  OneAuthPreferenceURIQueryString(this,queryStr));
    }

    public OneAuthPreferenceURI setQueryString(com.zoho.resource.QueryString qs)
    {
      return setQueryString(qs.toString());
    }

    public OneAuthPreferenceURI setQueryString(OneAuthPreferenceURIQueryString qs)
    {
      super.setQueryString(qs);
      return this;
    }

    public OneAuthPreferenceURIQueryString getQueryString()
    {
      if(!hasQueryString())
      {
        setQueryString(new  OneAuthPreferenceURIQueryString(this));
      }
      return (OneAuthPreferenceURIQueryString)super.getQueryString();
    }

    public OneAuthPreferenceURI getInstance(java.lang.String selfUrl)
    {
      com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
      return new  OneAuthPreferenceURI(uri);
    }

    public class OneAuthPreferenceURIQueryString extends com.zoho.resource.QueryString
    {
      OneAuthPreferenceURI uri = null;

      public OneAuthPreferenceURIQueryString(OneAuthPreferenceURI uri)
      {
        super(uri);
        this.uri=uri;
      }
      public OneAuthPreferenceURIQueryString(OneAuthPreferenceURI uri,java.lang.String queryStr)
      {
        super(uri,queryStr);
        this.uri=uri;
      }

      public OneAuthPreferenceURIQueryString setLimit(int startIndex, int noOfResults)
      {
        super.setLimit(startIndex,noOfResults);
        return this;
      }

      public OneAuthPreferenceURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
      {
        super.setCriteria(criteria);
        return this;
      }

      public OneAuthPreferenceURI build()
      {
        return uri.setQueryString(this);
      }

    }

  }

  /**
   * All three ids are required to reach the logo resource.
   */
  public static  SAMLSpAppLogoURI getSAMLSpAppLogoURI(java.lang.Object zaid,java.lang.Object zaaid,java.lang.Object app_id)
  {
    return new  SAMLSpAppLogoURI(zaid,zaaid,app_id);
  }


  /**
   * The only way to reach the private constructor; its argument has no effect on the result.
   */
  private static  SAMLSpAppLogoURI getSAMLSpAppLogoURI(int dummy)
  {
    return new  SAMLSpAppLogoURI(dummy);
  }

  public static class SAMLSpAppLogoURI extends com.zoho.resource.URI
  {
    SAMLSpAppLogoURI(java.lang.Object zaid,java.lang.Object zaaid,java.lang.Object app_id)
    {
      // For zaid 1, zaaid 2 and app_id 3 the segments are Account, 1, AppAccount, 2, SAMLSpApp, 3,
      // SAMLSpAppLogo.
      super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpAppLogo"}));
    }

    
    /**
     * Private, so only the private factory getSAMLSpAppLogoURI(int) can create it. The int is
     * ignored and the URI is given no resource name.
     */
    private SAMLSpAppLogoURI(int dummy)
    {
      super("accounts",null);
    }

    SAMLSpAppLogoURI(com.zoho.resource.URI uri)
    {
      super("accounts",uri.getUniqueResourceName());
      // Cast for the same overload choice as in WhiteListedClientsURI, so the query is rebound to
      // this instance.
      setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    public SAMLSpAppLogoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
    {
      super.setAuthHeader(authHeader);
      return this;
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo GET() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo)super.GET();
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] GETS() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[])super.GETS();
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] next() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[])super.next();
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] previous() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[])super.previous();
    }

    public SAMLSpAppLogoURI POST(final AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POST(m);
      // The auth header is reapplied because the copy constructor does not carry it over.
      return new SAMLSpAppLogoURI(uri).setAuthHeader(getAuthHeader());
    }
    public SAMLSpAppLogoURI PUT(final AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.PUT(m);
      return new SAMLSpAppLogoURI(uri).setAuthHeader(getAuthHeader());
    }

    public SAMLSpAppLogoURI POSTONPUT(final AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POSTONPUT(m);
      return new SAMLSpAppLogoURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo)super.POSTnGET(m);
    }

    public SAMLSpAppLogoURI setQueryString(java.lang.String queryStr)
    {
      return setQueryString(new  SAMLSpAppLogoURIQueryString(this,queryStr));
    }

    public SAMLSpAppLogoURI setQueryString(com.zoho.resource.QueryString qs)
    {
      return setQueryString(qs.toString());
    }

    public SAMLSpAppLogoURI setQueryString(SAMLSpAppLogoURIQueryString qs)
    {
      super.setQueryString(qs);
      return this;
    }

    public SAMLSpAppLogoURIQueryString getQueryString()
    {
      if(!hasQueryString())
      {
        setQueryString(new  SAMLSpAppLogoURIQueryString(this));
      }
      return (SAMLSpAppLogoURIQueryString)super.getQueryString();
    }

    public SAMLSpAppLogoURI getInstance(java.lang.String selfUrl)
    {
      com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
      return new  SAMLSpAppLogoURI(uri);
    }

    public class SAMLSpAppLogoURIQueryString extends com.zoho.resource.QueryString
    {
      SAMLSpAppLogoURI uri = null;

      public SAMLSpAppLogoURIQueryString(SAMLSpAppLogoURI uri)
      {
        super(uri);
        this.uri=uri;
      }
      public SAMLSpAppLogoURIQueryString(SAMLSpAppLogoURI uri,java.lang.String queryStr)
      {
        super(uri,queryStr);
        this.uri=uri;
      }

      public SAMLSpAppLogoURIQueryString setLimit(int startIndex, int noOfResults)
      {
        super.setLimit(startIndex,noOfResults);
        return this;
      }

      public SAMLSpAppLogoURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
      {
        super.setCriteria(criteria);
        return this;
      }

      public SAMLSpAppLogoURI build()
      {
        return uri.setQueryString(this);
      }

    }

  }

  public static  GroupLogoURI getGroupLogoURI(java.lang.Object zaid,java.lang.Object zgid)
  {
    return new  GroupLogoURI(zaid,zgid);
  }


  private static  GroupLogoURI getGroupLogoURI(int dummy)
  {
    return new  GroupLogoURI(dummy);
  }

}
