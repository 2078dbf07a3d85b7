package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Extends the base Accounts class with one nested URI type per resource. Each type pins the
 * service name "accounts" and casts results to its own message type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
 /**
  * Typed handle for app account policies. The constructors are package-private, so code outside
  * the package gets instances from other factories, from POST/PUT results or from getInstance.
  */
 public static class AppAccountPolicyURI extends URI {
  AppAccountPolicyURI(Object zaid, Object zaaid, Object policy_key) {
   // combine joins the parts with '/'. For example, zaid 12, zaaid 34 and policy_key "p" give
   // "Account/12/AppAccount/34/AppAccountPolicy/p".
   super("accounts", combine('/',new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPolicy", policy_key})); 
  }

  /**
   * Without a policy key the path ends at "AppAccountPolicy", naming the collection under one app
   * account rather than a single entry.
   */
  AppAccountPolicyURI(Object zaid, Object zaaid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPolicy"})); 
  }

  /**
   * Rewraps a URI returned by a base call or by getInstance. The query string goes through
   * setQueryString(QueryString), which copies it as text into a new typed instance. The auth
   * header is not copied here.
   */
  AppAccountPolicyURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public AppAccountPolicyURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.AppAccount.AppAccountPolicy GET() throws ResourceException
  {
   // Throws ClassCastException if the base call decodes a different message type.
   return (AccountsProto.Account.AppAccount.AppAccountPolicy)super.GET(); 
  }

  public AccountsProto.Account.AppAccount.AppAccountPolicy[] GETS() throws ResourceException
  {
   // An array cast checks the runtime array type. It only succeeds when the base class builds an
   // array of this message type; a plain Object[] throws ClassCastException.
   return (AccountsProto.Account.AppAccount.AppAccountPolicy[])super.GETS(); 
  } 

   public AccountsProto.Account.AppAccount.AppAccountPolicy[] next() throws ResourceException
  {
   return (AccountsProto.Account.AppAccount.AppAccountPolicy[])super.next(); 
  }

   public AccountsProto.Account.AppAccount.AppAccountPolicy[] previous() throws ResourceException
  {
   return (AccountsProto.Account.AppAccount.AppAccountPolicy[])super.previous(); 
  }

  public AppAccountPolicyURI POST(AccountsProto.Account.AppAccount.AppAccountPolicy appAccountPolicy) throws ResourceException
  {
   URI uri = super.POST(appAccountPolicy);
   // The new instance starts without an auth header, so this one's header is carried over. That
   // lets the returned URI make further calls directly.
   return new AppAccountPolicyURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AppAccountPolicyURI PUT(AccountsProto.Account.AppAccount.AppAccountPolicy appAccountPolicy) throws ResourceException
  {
   URI uri = super.PUT(appAccountPolicy);
   // Returns a new URI built from the one the base call returns, with this URI's auth header.
   return new AppAccountPolicyURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AppAccountPolicyURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPolicy appAccountPolicy) throws ResourceException
  {
   URI uri = super.POSTONPUT(appAccountPolicy);
   return new AppAccountPolicyURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  /**
   * Unlike POST, this returns the decoded message rather than a URI.
   */
  public AccountsProto.Account.AppAccount.AppAccountPolicy POSTnGET(AccountsProto.Account.AppAccount.AppAccountPolicy appAccountPolicy) throws ResourceException
  {
   return (AccountsProto.Account.AppAccount.AppAccountPolicy)super.POSTnGET(appAccountPolicy); 
  }
 

  public AppAccountPolicyURI setQueryString(String queryStr) {
      return setQueryString(new AppAccountPolicyURIQueryString(this, queryStr));
  }

  /**
   * Converts the argument to text and parses it again. The stored query string is therefore always
   * this URI's typed subclass, bound to this instance. The cast in getQueryString depends on that,
   * and build() on it returns this URI rather than the one the argument came from.
   */
  public AppAccountPolicyURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public AppAccountPolicyURI setQueryString(AppAccountPolicyURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  /**
   * Lazily attaches an empty typed query string, so callers can chain setLimit or setCriteria
   * without a null check. Later calls return the same stored object.
   */
  public AppAccountPolicyURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new AppAccountPolicyURIQueryString(this));
      return (AppAccountPolicyURIQueryString)super.getQueryString();
  }
  
  /**
   * Resolves the link against this URI's REST context. The result gets no auth header from this
   * method, so set one before calling it.
   */
  public AppAccountPolicyURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new AppAccountPolicyURI(uri);
  } 


  /**
   * Non-static inner class, so each instance also holds the enclosing URI. The uri field records
   * the URI that build() returns, which is the one passed to the constructor.
   */
  public class AppAccountPolicyURIQueryString extends QueryString {
     AppAccountPolicyURI uri = null;

     public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri){
          super(uri); 
          this.uri = uri;
     }

     public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     /**
      * Overridden only to narrow the return type, so calls keep chaining on this subclass.
      */
     public AppAccountPolicyURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public AppAccountPolicyURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     /**
      * Stores this query string on its URI, replacing any earlier one, and returns that URI.
      */
     public AppAccountPolicyURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static GroupURI getGroupURI(Object zaid, Object zgid) {
    return new GroupURI(zaid,zgid);
 }

 public static GroupURI getGroupURI(Object zaid) {
    return new GroupURI(zaid);
 }

 /**
  * Follows the same pattern as AppAccountPolicyURI, for the groups of an account. Code outside the
  * package creates it through getGroupURI.
  */
 public static class GroupURI extends URI {
  GroupURI(Object zaid, Object zgid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "Group", zgid})); 
  }

  GroupURI(Object zaid) {
   // Without zgid the path stops at "Group", e.g. zaid 12 gives "Account/12/Group".
   super("accounts", combine('/',new Object[]{"Account", zaid, "Group"})); 
  }

  GroupURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public GroupURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.Group GET() throws ResourceException
  {
   return (AccountsProto.Account.Group)super.GET(); 
  }

  public AccountsProto.Account.Group[] GETS() throws ResourceException
  {
   return (AccountsProto.Account.Group[])super.GETS(); 
  } 

   public AccountsProto.Account.Group[] next() throws ResourceException
  {
   return (AccountsProto.Account.Group[])super.next(); 
  }

   public AccountsProto.Account.Group[] previous() throws ResourceException
  {
   return (AccountsProto.Account.Group[])super.previous(); 
  }

  public GroupURI POST(AccountsProto.Account.Group group) throws ResourceException
  {
   URI uri = super.POST(group);
   return new GroupURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public GroupURI PUT(AccountsProto.Account.Group group) throws ResourceException
  {
   URI uri = super.PUT(group);
   return new GroupURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public GroupURI POSTONPUT(AccountsProto.Account.Group group) throws ResourceException
  {
   URI uri = super.POSTONPUT(group);
   return new GroupURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AccountsProto.Account.Group POSTnGET(AccountsProto.Account.Group group) throws ResourceException
  {
   return (AccountsProto.Account.Group)super.POSTnGET(group); 
  }
 

  public GroupURI setQueryString(String queryStr) {
      return setQueryString(new GroupURIQueryString(this, queryStr));
  }

  public GroupURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public GroupURI setQueryString(GroupURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  public GroupURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new GroupURIQueryString(this));
      return (GroupURIQueryString)super.getQueryString();
  }
  
  public GroupURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new GroupURI(uri);
  } 


  public class GroupURIQueryString extends QueryString {
     GroupURI uri = null;

     public GroupURIQueryString(GroupURI uri){
          super(uri); 
          this.uri = uri;
     }

     public GroupURIQueryString(GroupURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     public GroupURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public GroupURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     public GroupURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid, Object zuid) {
    return new GroupMemberURI(zaid,zgid,zuid);
 }

 public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid) {
    return new GroupMemberURI(zaid,zgid);
 }

 /**
  * Follows the same pattern for the members of one group. A group id is always required; only the
  * member id is optional.
  */
 public static class GroupMemberURI extends URI {
  GroupMemberURI(Object zaid, Object zgid, Object zuid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "Group", zgid, "GroupMember", zuid})); 
  }

  GroupMemberURI(Object zaid, Object zgid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "Group", zgid, "GroupMember"})); 
  }

  GroupMemberURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public GroupMemberURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.Group.GroupMember GET() throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember)super.GET(); 
  }

  public AccountsProto.Account.Group.GroupMember[] GETS() throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember[])super.GETS(); 
  } 

   public AccountsProto.Account.Group.GroupMember[] next() throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember[])super.next(); 
  }

   public AccountsProto.Account.Group.GroupMember[] previous() throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember[])super.previous(); 
  }

  public GroupMemberURI POST(AccountsProto.Account.Group.GroupMember groupMember) throws ResourceException
  {
   URI uri = super.POST(groupMember);
   return new GroupMemberURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public GroupMemberURI PUT(AccountsProto.Account.Group.GroupMember groupMember) throws ResourceException
  {
   URI uri = super.PUT(groupMember);
   return new GroupMemberURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public GroupMemberURI POSTONPUT(AccountsProto.Account.Group.GroupMember groupMember) throws ResourceException
  {
   URI uri = super.POSTONPUT(groupMember);
   return new GroupMemberURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AccountsProto.Account.Group.GroupMember POSTnGET(AccountsProto.Account.Group.GroupMember groupMember) throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember)super.POSTnGET(groupMember); 
  }
 

  public GroupMemberURI setQueryString(String queryStr) {
      return setQueryString(new GroupMemberURIQueryString(this, queryStr));
  }

  public GroupMemberURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public GroupMemberURI setQueryString(GroupMemberURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  public GroupMemberURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new GroupMemberURIQueryString(this));
      return (GroupMemberURIQueryString)super.getQueryString();
  }
  
  public GroupMemberURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new GroupMemberURI(uri);
  } 


  public class GroupMemberURIQueryString extends QueryString {
     GroupMemberURI uri = null;

     public GroupMemberURIQueryString(GroupMemberURI uri){
          super(uri); 
          this.uri = uri;
     }

     public GroupMemberURIQueryString(GroupMemberURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     public GroupMemberURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public GroupMemberURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     public GroupMemberURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static UserSystemPropertiesURI getUserSystemPropertiesURI(Object zaid, Object zuid) {
    return new UserSystemPropertiesURI(zaid,zuid);
 }

 private static UserSystemPropertiesURI getUserSystemPropertiesURI(int dummy) {
    return new UserSystemPropertiesURI(dummy);
 }

 /**
  * Follows the same pattern for the system properties of one user. The public factory always takes
  * both ids, so the path always has the form "Account/<zaid>/User/<zuid>/UserSystemProperties".
  */
 public static class UserSystemPropertiesURI extends URI {
  UserSystemPropertiesURI(Object zaid, Object zuid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserSystemProperties"})); 
  }

  private UserSystemPropertiesURI(int dummy) {
   super("accounts", null);
  }

  UserSystemPropertiesURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public UserSystemPropertiesURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.User.UserSystemProperties GET() throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties)super.GET(); 
  }

  public AccountsProto.Account.User.UserSystemProperties[] GETS() throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties[])super.GETS(); 
  } 

   public AccountsProto.Account.User.UserSystemProperties[] next() throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties[])super.next(); 
  }

   public AccountsProto.Account.User.UserSystemProperties[] previous() throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties[])super.previous(); 
  }

  public UserSystemPropertiesURI POST(AccountsProto.Account.User.UserSystemProperties userSystemProperties) throws ResourceException
  {
   URI uri = super.POST(userSystemProperties);
   return new UserSystemPropertiesURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public UserSystemPropertiesURI PUT(AccountsProto.Account.User.UserSystemProperties userSystemProperties) throws ResourceException
  {
   URI uri = super.PUT(userSystemProperties);
   return new UserSystemPropertiesURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public UserSystemPropertiesURI POSTONPUT(AccountsProto.Account.User.UserSystemProperties userSystemProperties) throws ResourceException
  {
   URI uri = super.POSTONPUT(userSystemProperties);
   return new UserSystemPropertiesURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AccountsProto.Account.User.UserSystemProperties POSTnGET(AccountsProto.Account.User.UserSystemProperties userSystemProperties) throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties)super.POSTnGET(userSystemProperties); 
  }
 

  public UserSystemPropertiesURI setQueryString(String queryStr) {
      return setQueryString(new UserSystemPropertiesURIQueryString(this, queryStr));
  }

  public UserSystemPropertiesURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public UserSystemPropertiesURI setQueryString(UserSystemPropertiesURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  public UserSystemPropertiesURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new UserSystemPropertiesURIQueryString(this));
      return (UserSystemPropertiesURIQueryString)super.getQueryString();
  }
  
  public UserSystemPropertiesURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new UserSystemPropertiesURI(uri);
  } 


  public class UserSystemPropertiesURIQueryString extends QueryString {
     UserSystemPropertiesURI uri = null;

     public UserSystemPropertiesURIQueryString(UserSystemPropertiesURI uri){
          super(uri); 
          this.uri = uri;
     }

     public UserSystemPropertiesURIQueryString(UserSystemPropertiesURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     public UserSystemPropertiesURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public UserSystemPropertiesURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     public UserSystemPropertiesURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static UserCustomFieldURI getUserCustomFieldURI(Object zaid, Object zuid) {
    return new UserCustomFieldURI(zaid,zuid);
 }

 public static UserCustomFieldURI getUserCustomFieldURI(Object zaid) {
    return new UserCustomFieldURI(zaid);
 }

 /**
  * Follows the same pattern for user custom fields.
  */
 public static class UserCustomFieldURI extends URI {
  UserCustomFieldURI(Object zaid, Object zuid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserCustomField"})); 
  }

  /**
   * Without a user id, "User" is followed directly by "UserCustomField", e.g. zaid 12 gives
   * "Account/12/User/UserCustomField".
   */
  UserCustomFieldURI(Object zaid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "User", "UserCustomField"})); 
  }

  UserCustomFieldURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public UserCustomFieldURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.User.UserCustomField GET() throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField)super.GET(); 
  }

  public AccountsProto.Account.User.UserCustomField[] GETS() throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField[])super.GETS(); 
  } 

   public AccountsProto.Account.User.UserCustomField[] next() throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField[])super.next(); 
  }

   public AccountsProto.Account.User.UserCustomField[] previous() throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField[])super.previous(); 
  }

  public UserCustomFieldURI POST(AccountsProto.Account.User.UserCustomField userCustomField) throws ResourceException
  {
   URI uri = super.POST(userCustomField);
   return new UserCustomFieldURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public UserCustomFieldURI PUT(AccountsProto.Account.User.UserCustomField userCustomField) throws ResourceException
  {
   URI uri = super.PUT(userCustomField);
   return new UserCustomFieldURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public UserCustomFieldURI POSTONPUT(AccountsProto.Account.User.UserCustomField userCustomField) throws ResourceException
  {
   URI uri = super.POSTONPUT(userCustomField);
   return new UserCustomFieldURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AccountsProto.Account.User.UserCustomField POSTnGET(AccountsProto.Account.User.UserCustomField userCustomField) throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField)super.POSTnGET(userCustomField); 
  }
 

  public UserCustomFieldURI setQueryString(String queryStr) {
      return setQueryString(new UserCustomFieldURIQueryString(this, queryStr));
  }

  public UserCustomFieldURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public UserCustomFieldURI setQueryString(UserCustomFieldURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  public UserCustomFieldURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new UserCustomFieldURIQueryString(this));
      return (UserCustomFieldURIQueryString)super.getQueryString();
  }
  
  public UserCustomFieldURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new UserCustomFieldURI(uri);
  } 


  public class UserCustomFieldURIQueryString extends QueryString {
     UserCustomFieldURI uri = null;

     public UserCustomFieldURIQueryString(UserCustomFieldURI uri){
          super(uri); 
          this.uri = uri;
     }

     public UserCustomFieldURIQueryString(UserCustomFieldURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     public UserCustomFieldURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public UserCustomFieldURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     public UserCustomFieldURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static AuthSecretURI getAuthSecretURI(Object zaid, Object domain_name, Object auth_secret) {
    return new AuthSecretURI(zaid,domain_name,auth_secret);
 }

 public static AuthSecretURI getAuthSecretURI(Object zaid, Object domain_name) {
    return new AuthSecretURI(zaid,domain_name);
 }

}
