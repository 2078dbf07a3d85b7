package com.zoho.accounts;

import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources of the "accounts" service. Each nested class pins a path shape
 * and casts the base URI results to the matching AccountsProto type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

    /**
     * Only the three-id form is offered here, so the result addresses the UserBaseDomainToken
     * collection under one token, not a single entry.
     */
    public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid, Object zuid, Object token) 
    {
        return new UserBaseDomainTokenURI(zaid, zuid, token);
    }
	
	public static class UserBaseDomainTokenURI extends URI  {

		UserBaseDomainTokenURI(Object zaid, Object zuid, Object token, Object base_domain_token) {
			// The path alternates type names and ids in this order: Account, zaid, User, zuid,
			// UserAllDomainsToken, token, UserBaseDomainToken, base_domain_token. Changing the
			// order changes which resource is addressed.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"UserBaseDomainToken",base_domain_token}));
		}

		UserBaseDomainTokenURI(Object zaid, Object zuid, Object token) {
			// Same path, but it stops at the type name with no trailing id, so it names the
			// collection rather than one item.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"UserBaseDomainToken"}));
		}
		
		/**
		 * Rewraps an untyped URI under the same unique resource name. The cast picks the
		 * QueryString overload, so the query text is re-parsed into a query string owned by this
		 * new instance. The auth header is not carried over; callers set it themselves.
		 */
		UserBaseDomainTokenURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		
		}

		public UserBaseDomainTokenURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * The cast assumes the base GET returns this resource's proto type. Any other type throws
		 * ClassCastException here.
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken GET() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken)super.GET();
		}
		
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.GETS();
		}
		
		/**
		 * next and previous return the neighbouring page of the listing as typed arrays. They use
		 * the same cast rule as GETS.
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.next();
		}
		
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.previous();
		}
		
		/**
		 * The base call returns a plain URI. It is rewrapped so chained calls stay typed, and this
		 * URI's auth header is copied on because the rewrapping constructor does not set one.
		 */
		public UserBaseDomainTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserBaseDomainTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserBaseDomainTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the resource itself, cast to the proto type, rather than a
		 * URI.
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken)super.POSTnGET(m);
		}
				
		public UserBaseDomainTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new UserBaseDomainTokenURIQueryString(this,queryStr));
		}
		
		/**
		 * Goes through the string form so a query string built for any other URI is rebuilt as
		 * this class's typed query string, bound to this instance. Its build() then returns this
		 * URI.
		 */
		public UserBaseDomainTokenURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		public UserBaseDomainTokenURI setQueryString(UserBaseDomainTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria without a null check. The cast holds as long as the query string was stored
		 * through this class's setters, which all store the typed subclass.
		 */
		public UserBaseDomainTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserBaseDomainTokenURIQueryString(this));
			}
			return (UserBaseDomainTokenURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl against this URI's REST context. The returned wrapper has no auth
		 * header set.
		 */
		public UserBaseDomainTokenURI getInstance(String selfUrl) {
			URI uri =  URI.getInstance(getRESTContext(),selfUrl);
			return new UserBaseDomainTokenURI(uri);
		}
				
				
		/**
		 * Fluent query string tied to one owning URI. The setters return this so calls chain, and
		 * build() writes the result back into the owner.
		 */
		public class UserBaseDomainTokenURIQueryString extends QueryString	{

			UserBaseDomainTokenURI uri = null;

			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI owner) {
				super(owner);
				uri = owner;
			}

			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI owner, String queryStr) {
				super(owner,queryStr);
				uri = owner;
			}
	        
			/**
			 * startIndex and noOfResults are passed to the base unchanged. No range check happens
			 * here.
			 */
			public UserBaseDomainTokenURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;	
			}
			
			public UserBaseDomainTokenURIQueryString setCriteria(Criteria criteria)	{
				super.setCriteria(criteria);
				return this;
			}
			

			/**
			 * Stores this query string on the owner and returns the owner, ending a chain started
			 * from getQueryString().
			 */
			public UserBaseDomainTokenURI build() {
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * With url_action_id the URI addresses one NotifyAction; without it, the collection under the
     * automation.
     */
    public static NotifyActionURI getNotifyActionURI(Object zaid, Object automation_name, Object url_action_id) 
    {
        return new NotifyActionURI(zaid, automation_name, url_action_id);
    }
	
    public static NotifyActionURI getNotifyActionURI(Object zaid, Object automation_name) 
    {
        return new NotifyActionURI(zaid, automation_name);
    }
	
	public static class NotifyActionURI extends URI  {

		NotifyActionURI(Object zaid, Object automation_name, Object url_action_id) {
			// Segment order: Account, zaid, Automation, automation_name, NotifyAction, then the
			// optional id.
			super("accounts",combine('/',new Object[]{"Account",zaid,"Automation",automation_name,"NotifyAction",url_action_id}));
		}

		NotifyActionURI(Object zaid, Object automation_name) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"Automation",automation_name,"NotifyAction"}));
		}
		
		/**
		 * The query text is re-parsed into a query string owned by this instance. The auth header
		 * is not copied.
		 */
		NotifyActionURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		
		}

		public NotifyActionURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Automation.NotifyAction GET() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction)super.GET();
		}
		
		public AccountsProto.Account.Automation.NotifyAction[] GETS() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[])(AccountsProto.Account.Automation.NotifyAction[])super.GETS();
		}
		
		public AccountsProto.Account.Automation.NotifyAction[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[])(AccountsProto.Account.Automation.NotifyAction[])super.next();
		}
		
		public AccountsProto.Account.Automation.NotifyAction[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[])(AccountsProto.Account.Automation.NotifyAction[])super.previous();
		}
		
		/**
		 * Rewrapped and given this URI's auth header, since the wrapping constructor drops it.
		 */
		public NotifyActionURI POST(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.POST(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public NotifyActionURI PUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.PUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public NotifyActionURI POSTONPUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Automation.NotifyAction POSTnGET(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction)super.POSTnGET(m);
		}
				
		public NotifyActionURI setQueryString(String queryStr)
		{
			return setQueryString(new NotifyActionURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilt from the string form so build() returns this URI.
		 */
		public NotifyActionURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		public NotifyActionURI setQueryString(NotifyActionURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates an empty typed query string so chaining never starts from null.
		 */
		public NotifyActionURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new NotifyActionURIQueryString(this));
			}
			return (NotifyActionURIQueryString)super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public NotifyActionURI getInstance(String selfUrl) {
			URI uri =  URI.getInstance(getRESTContext(),selfUrl);
			return new NotifyActionURI(uri);
		}
				
				
		public class NotifyActionURIQueryString extends QueryString	{

			NotifyActionURI uri = null;

			public NotifyActionURIQueryString(NotifyActionURI owner) {
				super(owner);
				uri = owner;
			}

			public NotifyActionURIQueryString(NotifyActionURI owner, String queryStr) {
				super(owner,queryStr);
				uri = owner;
			}
	        
			public NotifyActionURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;	
			}
			
			public NotifyActionURIQueryString setCriteria(Criteria criteria)	{
				super.setCriteria(criteria);
				return this;
			}
			

			public NotifyActionURI build() {
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * With config_name the URI addresses one configuration; without it, the service's
     * configuration collection.
     */
    public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object app_name, Object config_name) 
    {
        return new AppAccountConfigurationURI(zaid, zaaid, app_name, config_name);
    }
	
    public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object app_name) 
    {
        return new AppAccountConfigurationURI(zaid, zaaid, app_name);
    }
	
	public static class AppAccountConfigurationURI extends URI  {

		AppAccountConfigurationURI(Object zaid, Object zaaid, Object app_name, Object config_name) {
			// Segment order: Account, zaid, AppAccount, zaaid, AppAccountService, app_name,
			// AppAccountConfiguration, then the optional config_name.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",app_name,"AppAccountConfiguration",config_name}));
		}

		AppAccountConfigurationURI(Object zaid, Object zaaid, Object app_name) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",app_name,"AppAccountConfiguration"}));
		}
		
		/**
		 * The query text is re-parsed into a query string owned by this instance. The auth header
		 * is not copied.
		 */
		AppAccountConfigurationURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		
		}

		public AppAccountConfigurationURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration)super.GET();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])super.GETS();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])super.next();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])super.previous();
		}
		
		/**
		 * Rewrapped with this URI's auth header, which the wrapping constructor does not carry
		 * over.
		 */
		public AppAccountConfigurationURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountConfigurationURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountConfigurationURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration)super.POSTnGET(m);
		}
				
		public AppAccountConfigurationURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountConfigurationURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilt from the string form so the typed query string is bound to this URI.
		 */
		public AppAccountConfigurationURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		public AppAccountConfigurationURI setQueryString(AppAccountConfigurationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountConfigurationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppAccountConfigurationURIQueryString(this));
			}
			return (AppAccountConfigurationURIQueryString)super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public AppAccountConfigurationURI getInstance(String selfUrl) {
			URI uri =  URI.getInstance(getRESTContext(),selfUrl);
			return new AppAccountConfigurationURI(uri);
		}
				
				
		public class AppAccountConfigurationURIQueryString extends QueryString	{

			AppAccountConfigurationURI uri = null;

			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI owner) {
				super(owner);
				uri = owner;
			}

			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI owner, String queryStr) {
				super(owner,queryStr);
				uri = owner;
			}
	        
			public AppAccountConfigurationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;	
			}
			
			public AppAccountConfigurationURIQueryString setCriteria(Criteria criteria)	{
				super.setCriteria(criteria);
				return this;
			}
			

			public AppAccountConfigurationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * With mobile the URI addresses one UserMobile entry; without it, all mobiles of the user.
     */
    public static UserMobileURI getUserMobileURI(Object zaid, Object zuid, Object mobile) 
    {
        return new UserMobileURI(zaid, zuid, mobile);
    }
	
    public static UserMobileURI getUserMobileURI(Object zaid, Object zuid) 
    {
        return new UserMobileURI(zaid, zuid);
    }
	
	public static class UserMobileURI extends URI  {

		UserMobileURI(Object zaid, Object zuid, Object mobile) {
			// Segment order: Account, zaid, User, zuid, UserMobile, then the optional mobile id.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserMobile",mobile}));
		}

		UserMobileURI(Object zaid, Object zuid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserMobile"}));
		}
		
		/**
		 * The query text is re-parsed into a query string owned by this instance. The auth header
		 * is not copied.
		 */
		UserMobileURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		
		}

		public UserMobileURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserMobile GET() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile)super.GET();
		}
		
		public AccountsProto.Account.User.UserMobile[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[])(AccountsProto.Account.User.UserMobile[])super.GETS();
		}
		
		public AccountsProto.Account.User.UserMobile[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[])(AccountsProto.Account.User.UserMobile[])super.next();
		}
		
		public AccountsProto.Account.User.UserMobile[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[])(AccountsProto.Account.User.UserMobile[])super.previous();
		}
		
		/**
		 * Rewrapped with this URI's auth header, which the wrapping constructor does not carry
		 * over.
		 */
		public UserMobileURI POST(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserMobileURI PUT(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserMobileURI POSTONPUT(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserMobile POSTnGET(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			return (AccountsProto.Account.User.UserMobile)super.POSTnGET(m);
		}
				
		public UserMobileURI setQueryString(String queryStr)
		{
			return setQueryString(new UserMobileURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilt from the string form so build() returns this URI.
		 */
		public UserMobileURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		public UserMobileURI setQueryString(UserMobileURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public UserMobileURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserMobileURIQueryString(this));
			}
			return (UserMobileURIQueryString)super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public UserMobileURI getInstance(String selfUrl) {
			URI uri =  URI.getInstance(getRESTContext(),selfUrl);
			return new UserMobileURI(uri);
		}
				
				
		public class UserMobileURIQueryString extends QueryString	{

			UserMobileURI uri = null;

			public UserMobileURIQueryString(UserMobileURI owner) {
				super(owner);
				uri = owner;
			}

			public UserMobileURIQueryString(UserMobileURI owner, String queryStr) {
				super(owner,queryStr);
				uri = owner;
			}
	        
			public UserMobileURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;	
			}
			
			public UserMobileURIQueryString setCriteria(Criteria criteria)	{
				super.setCriteria(criteria);
				return this;
			}
			

			public UserMobileURI build() {
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * Arguments go to the constructor in the same order. The three-argument form leaves out
     * image_name_apl.
     */
    public static TemplateImageURI getTemplateImageURI(Object zaid, Object zaaid, Object template_name, Object image_name_apl) 
    {
        return new TemplateImageURI(zaid, zaaid, template_name, image_name_apl);
    }
	
    public static TemplateImageURI getTemplateImageURI(Object zaid, Object zaaid, Object template_name) 
    {
        return new TemplateImageURI(zaid, zaaid, template_name);
    }
	

}
