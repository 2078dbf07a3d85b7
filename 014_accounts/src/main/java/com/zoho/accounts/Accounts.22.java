package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources of the accounts service. Each resource has one static factory
 * taking every key, for a single item, and one taking only the parent keys, for the collection.
 * The nested URI classes narrow the base URI's results to the matching AccountsProto type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

  public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid,Object zaaid)
  {
    return new DeprecatedAppAccountMemberURI(zaid,zaaid);
  }

  /**
   * Typed URI for AppAccountMember records under an account's app account. The other URI classes
   * in this file follow the same pattern and differ only in path and message type.
   */
  public static class DeprecatedAppAccountMemberURI extends URI
  {
    /**
     * Path to one member, with segments in this order:
     * Account/{zaid}/AppAccount/{zaaid}/AppAccountMember/{zid}. This constructor is
     * package-private, and the static factory above exposes only the collection form.
     */
    DeprecatedAppAccountMemberURI(Object zaid,Object zaaid,Object zid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountMember",zid}));
    }
    /**
     * Collection path ending at AppAccountMember, with no member key.
     */
    DeprecatedAppAccountMemberURI(Object zaid,Object zaaid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountMember"}));
    }
    DeprecatedAppAccountMemberURI(URI m)
    {
      // The service name is always "accounts", whatever m holds. Only m's resource name, query
      // string and representation are carried over.
      super("accounts", m.getUniqueResourceName());
      // The cast selects the QueryString overload, so the copied query string is re-parsed and
      // bound to the new URI rather than shared with m. When m is itself one of these typed URIs,
      // its getQueryString first attaches an empty query string to m.
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public DeprecatedAppAccountMemberURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.AppAccount.AppAccountMember GET() throws ResourceException 
    {
      return (AccountsProto.Account.AppAccount.AppAccountMember)super.GET();
    }
    @Override
    public AccountsProto.Account.AppAccount.AppAccountMember[] GETS() throws ResourceException
    {
      // The cast requires the base call to return an array whose runtime element type is
      // AppAccountMember. The repeated cast adds nothing.
      return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.AppAccount.AppAccountMember[] next() throws ResourceException
    {
      return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[]) super.next();
    }
    @Override
    public AccountsProto.Account.AppAccount.AppAccountMember[] previous() throws ResourceException
    {
      return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[]) super.previous();
    }
    public DeprecatedAppAccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountMember object) throws ResourceException
    {
      URI uri  = super.POST(object);
      // The copy built from the base result starts without credentials, so this URI's auth header
      // is set on it. Follow-up calls on the returned URI then use the same header.
      return (new DeprecatedAppAccountMemberURI(uri)).setAuthHeader(getAuthHeader());
    }
    public DeprecatedAppAccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountMember object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new DeprecatedAppAccountMemberURI(uri)).setAuthHeader(getAuthHeader());
    }
    public DeprecatedAppAccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountMember object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new DeprecatedAppAccountMemberURI(uri)).setAuthHeader(getAuthHeader());
    }
    /**
     * Returns the base call's result typed as an AppAccountMember, rather than a URI as POST does.
     */
    public AccountsProto.Account.AppAccount.AppAccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountMember object) throws ResourceException
    {
      return (AccountsProto.Account.AppAccount.AppAccountMember)super.POSTnGET(object);
    }

    public DeprecatedAppAccountMemberURI setQueryString(String queryString) 
    {
        // Parses the text into a query string bound to this URI. Because the argument is the typed
        // class, the typed overload below stores it, so there is no recursion.
        return setQueryString((new DeprecatedAppAccountMemberURIQueryString(this,queryString)));
    }
    public DeprecatedAppAccountMemberURI setQueryString(QueryString queryString) 
    {
        // Any QueryString, including one built for another URI, is turned back into text and
        // re-parsed into this class's typed query string, bound to this URI. A typed instance
        // whose static type is QueryString also takes this round trip, because the overload is
        // picked at compile time.
        return setQueryString(queryString.toString());
    }
    public DeprecatedAppAccountMemberURI setQueryString(DeprecatedAppAccountMemberURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public DeprecatedAppAccountMemberURIQueryString getQueryString() 
    {
        // Lazily attaches an empty typed query string so callers can chain setLimit and
        // setCriteria on the result. Calling this getter therefore changes the URI's state.
        if(!hasQueryString())
        {
          setQueryString(new DeprecatedAppAccountMemberURIQueryString(this));
        }
        // Every setQueryString overload in this class ends in the typed one, and this cast relies
        // on that. A query string stored on the base URI by other means would not be of this type.
        return (DeprecatedAppAccountMemberURIQueryString)super.getQueryString();
    }
    public DeprecatedAppAccountMemberURI getInstance(String uniqueurl) {
        // The unique URL is resolved in this URI's REST context. No auth header is carried over
        // here, unlike the URIs returned by POST, PUT and POSTONPUT.
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new DeprecatedAppAccountMemberURI(uri);
    }

    /**
     * This is a non-static inner class, so each instance also keeps a reference to the enclosing
     * URI. The uri field is the one passed to the constructor, and build attaches the query string
     * there.
     */
    public class DeprecatedAppAccountMemberURIQueryString extends QueryString {
      DeprecatedAppAccountMemberURI uri = null;
      public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      /**
       * Returns this so that limit and criteria can be chained before build.
       */
      public DeprecatedAppAccountMemberURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public DeprecatedAppAccountMemberURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public DeprecatedAppAccountMemberURI build() {
        // Attaches this query string to the URI it was created for and returns that URI, which
        // ends the builder chain.
        return uri.setQueryString(this);
      }
    }
  }

  public static AuthDomainURI getAuthDomainURI(Object zaid,Object domain_name)
  {
    return new AuthDomainURI(zaid,domain_name);
  }

  /**
   * Collection form, which takes only the account key and no domain name.
   */
  public static AuthDomainURI getAuthDomainURI(Object zaid)
  {
    return new AuthDomainURI(zaid);
  }

  /**
   * Same pattern as DeprecatedAppAccountMemberURI, for Account/{zaid}/AuthDomain/{domain_name}.
   */
  public static class AuthDomainURI extends URI
  {
    AuthDomainURI(Object zaid,Object domain_name)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name}));
    }
    AuthDomainURI(Object zaid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"AuthDomain"}));
    }
    AuthDomainURI(URI m)
    {
      super("accounts", m.getUniqueResourceName());
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public AuthDomainURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.AuthDomain GET() throws ResourceException 
    {
      return (AccountsProto.Account.AuthDomain)super.GET();
    }
    @Override
    public AccountsProto.Account.AuthDomain[] GETS() throws ResourceException
    {
      return (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.AuthDomain[] next() throws ResourceException
    {
      return (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[]) super.next();
    }
    @Override
    public AccountsProto.Account.AuthDomain[] previous() throws ResourceException
    {
      return (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[]) super.previous();
    }
    public AuthDomainURI POST(AccountsProto.Account.AuthDomain object) throws ResourceException
    {
      URI uri  = super.POST(object);
      return (new AuthDomainURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AuthDomainURI PUT(AccountsProto.Account.AuthDomain object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new AuthDomainURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AuthDomainURI POSTONPUT(AccountsProto.Account.AuthDomain object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new AuthDomainURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AccountsProto.Account.AuthDomain POSTnGET(AccountsProto.Account.AuthDomain object) throws ResourceException
    {
      return (AccountsProto.Account.AuthDomain)super.POSTnGET(object);
    }

    public AuthDomainURI setQueryString(String queryString) 
    {
        return setQueryString((new AuthDomainURIQueryString(this,queryString)));
    }
    public AuthDomainURI setQueryString(QueryString queryString) 
    {
        return setQueryString(queryString.toString());
    }
    public AuthDomainURI setQueryString(AuthDomainURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public AuthDomainURIQueryString getQueryString() 
    {
        if(!hasQueryString())
        {
          setQueryString(new AuthDomainURIQueryString(this));
        }
        return (AuthDomainURIQueryString)super.getQueryString();
    }
    public AuthDomainURI getInstance(String uniqueurl) {
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new AuthDomainURI(uri);
    }

    public class AuthDomainURIQueryString extends QueryString {
      AuthDomainURI uri = null;
      public AuthDomainURIQueryString(AuthDomainURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public AuthDomainURIQueryString(AuthDomainURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      public AuthDomainURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public AuthDomainURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public AuthDomainURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  public static TagURI getTagURI(Object zaid,Object tag_name)
  {
    return new TagURI(zaid,tag_name);
  }

  public static TagURI getTagURI(Object zaid)
  {
    return new TagURI(zaid);
  }

  /**
   * Same pattern, for Account/{zaid}/Tag/{tag_name}.
   */
  public static class TagURI extends URI
  {
    TagURI(Object zaid,Object tag_name)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"Tag",tag_name}));
    }
    TagURI(Object zaid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"Tag"}));
    }
    TagURI(URI m)
    {
      super("accounts", m.getUniqueResourceName());
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public TagURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.Tag GET() throws ResourceException 
    {
      return (AccountsProto.Account.Tag)super.GET();
    }
    @Override
    public AccountsProto.Account.Tag[] GETS() throws ResourceException
    {
      return (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.Tag[] next() throws ResourceException
    {
      return (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[]) super.next();
    }
    @Override
    public AccountsProto.Account.Tag[] previous() throws ResourceException
    {
      return (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[]) super.previous();
    }
    public TagURI POST(AccountsProto.Account.Tag object) throws ResourceException
    {
      URI uri  = super.POST(object);
      return (new TagURI(uri)).setAuthHeader(getAuthHeader());
    }
    public TagURI PUT(AccountsProto.Account.Tag object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new TagURI(uri)).setAuthHeader(getAuthHeader());
    }
    public TagURI POSTONPUT(AccountsProto.Account.Tag object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new TagURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AccountsProto.Account.Tag POSTnGET(AccountsProto.Account.Tag object) throws ResourceException
    {
      return (AccountsProto.Account.Tag)super.POSTnGET(object);
    }

    public TagURI setQueryString(String queryString) 
    {
        return setQueryString((new TagURIQueryString(this,queryString)));
    }
    public TagURI setQueryString(QueryString queryString) 
    {
        return setQueryString(queryString.toString());
    }
    public TagURI setQueryString(TagURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public TagURIQueryString getQueryString() 
    {
        if(!hasQueryString())
        {
          setQueryString(new TagURIQueryString(this));
        }
        return (TagURIQueryString)super.getQueryString();
    }
    public TagURI getInstance(String uniqueurl) {
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new TagURI(uri);
    }

    public class TagURIQueryString extends QueryString {
      TagURI uri = null;
      public TagURIQueryString(TagURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public TagURIQueryString(TagURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      public TagURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public TagURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public TagURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  public static UserSecretKeyURI getUserSecretKeyURI(Object zaid,Object zuid,Object token_id)
  {
    return new UserSecretKeyURI(zaid,zuid,token_id);
  }

  /**
   * Without token_id this addresses every key of one user, not of the whole account.
   */
  public static UserSecretKeyURI getUserSecretKeyURI(Object zaid,Object zuid)
  {
    return new UserSecretKeyURI(zaid,zuid);
  }

  /**
   * Same pattern, nested two levels deep: Account/{zaid}/User/{zuid}/UserSecretKey/{token_id}.
   */
  public static class UserSecretKeyURI extends URI
  {
    UserSecretKeyURI(Object zaid,Object zuid,Object token_id)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"UserSecretKey",token_id}));
    }
    UserSecretKeyURI(Object zaid,Object zuid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"UserSecretKey"}));
    }
    UserSecretKeyURI(URI m)
    {
      super("accounts", m.getUniqueResourceName());
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public UserSecretKeyURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.User.UserSecretKey GET() throws ResourceException 
    {
      return (AccountsProto.Account.User.UserSecretKey)super.GET();
    }
    @Override
    public AccountsProto.Account.User.UserSecretKey[] GETS() throws ResourceException
    {
      return (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.User.UserSecretKey[] next() throws ResourceException
    {
      return (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[]) super.next();
    }
    @Override
    public AccountsProto.Account.User.UserSecretKey[] previous() throws ResourceException
    {
      return (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[]) super.previous();
    }
    public UserSecretKeyURI POST(AccountsProto.Account.User.UserSecretKey object) throws ResourceException
    {
      URI uri  = super.POST(object);
      return (new UserSecretKeyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public UserSecretKeyURI PUT(AccountsProto.Account.User.UserSecretKey object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new UserSecretKeyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public UserSecretKeyURI POSTONPUT(AccountsProto.Account.User.UserSecretKey object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new UserSecretKeyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AccountsProto.Account.User.UserSecretKey POSTnGET(AccountsProto.Account.User.UserSecretKey object) throws ResourceException
    {
      return (AccountsProto.Account.User.UserSecretKey)super.POSTnGET(object);
    }

    public UserSecretKeyURI setQueryString(String queryString) 
    {
        return setQueryString((new UserSecretKeyURIQueryString(this,queryString)));
    }
    public UserSecretKeyURI setQueryString(QueryString queryString) 
    {
        return setQueryString(queryString.toString());
    }
    public UserSecretKeyURI setQueryString(UserSecretKeyURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public UserSecretKeyURIQueryString getQueryString() 
    {
        if(!hasQueryString())
        {
          setQueryString(new UserSecretKeyURIQueryString(this));
        }
        return (UserSecretKeyURIQueryString)super.getQueryString();
    }
    public UserSecretKeyURI getInstance(String uniqueurl) {
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new UserSecretKeyURI(uri);
    }

    public class UserSecretKeyURIQueryString extends QueryString {
      UserSecretKeyURI uri = null;
      public UserSecretKeyURIQueryString(UserSecretKeyURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public UserSecretKeyURIQueryString(UserSecretKeyURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      public UserSecretKeyURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public UserSecretKeyURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public UserSecretKeyURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  public static PolicyURI getPolicyURI(Object zaid,Object policy_key)
  {
    return new PolicyURI(zaid,policy_key);
  }

  public static PolicyURI getPolicyURI(Object zaid)
  {
    return new PolicyURI(zaid);
  }

  /**
   * Same pattern, for Account/{zaid}/Policy/{policy_key}.
   */
  public static class PolicyURI extends URI
  {
    PolicyURI(Object zaid,Object policy_key)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"Policy",policy_key}));
    }
    PolicyURI(Object zaid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"Policy"}));
    }
    PolicyURI(URI m)
    {
      super("accounts", m.getUniqueResourceName());
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public PolicyURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.Policy GET() throws ResourceException 
    {
      return (AccountsProto.Account.Policy)super.GET();
    }
    @Override
    public AccountsProto.Account.Policy[] GETS() throws ResourceException
    {
      return (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.Policy[] next() throws ResourceException
    {
      return (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[]) super.next();
    }
    @Override
    public AccountsProto.Account.Policy[] previous() throws ResourceException
    {
      return (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[]) super.previous();
    }
    public PolicyURI POST(AccountsProto.Account.Policy object) throws ResourceException
    {
      URI uri  = super.POST(object);
      return (new PolicyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public PolicyURI PUT(AccountsProto.Account.Policy object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new PolicyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public PolicyURI POSTONPUT(AccountsProto.Account.Policy object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new PolicyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AccountsProto.Account.Policy POSTnGET(AccountsProto.Account.Policy object) throws ResourceException
    {
      return (AccountsProto.Account.Policy)super.POSTnGET(object);
    }

    public PolicyURI setQueryString(String queryString) 
    {
        return setQueryString((new PolicyURIQueryString(this,queryString)));
    }
    public PolicyURI setQueryString(QueryString queryString) 
    {
        return setQueryString(queryString.toString());
    }
    public PolicyURI setQueryString(PolicyURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public PolicyURIQueryString getQueryString() 
    {
        if(!hasQueryString())
        {
          setQueryString(new PolicyURIQueryString(this));
        }
        return (PolicyURIQueryString)super.getQueryString();
    }
    public PolicyURI getInstance(String uniqueurl) {
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new PolicyURI(uri);
    }

    public class PolicyURIQueryString extends QueryString {
      PolicyURI uri = null;
      public PolicyURIQueryString(PolicyURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public PolicyURIQueryString(PolicyURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      public PolicyURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public PolicyURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public PolicyURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  /**
   * Single-app form keyed by app_id. The one-argument overload below takes only zaid.
   */
  public static SAMLAppURI getSAMLAppURI(Object zaid,Object app_id)
  {
    return new SAMLAppURI(zaid,app_id);
  }

  public static SAMLAppURI getSAMLAppURI(Object zaid)
  {
    return new SAMLAppURI(zaid);
  }

}
