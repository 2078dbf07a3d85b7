package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Nested URI wrappers for account configuration, mobile screen names, group properties, users
 * and account members, each with typed request builders and query string helpers, plus factory
 * methods for SAML attribute URIs.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	public static class AccountConfigurationURI extends URI
	{
		AccountConfigurationURI(Object zaid,Object config_name)
		{
			// Path segments in order; zaid 42 and config_name "theme" give Account, 42,
			// AccountConfiguration, theme, combined with '/'.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AccountConfiguration",config_name}));
		}

		AccountConfigurationURI(Object zaid)
		{
			// Same path without the trailing config name.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AccountConfiguration"}));
		}

		AccountConfigurationURI(URI uri) {
			// Only the resource name is taken from the source; the service name is always
			// "accounts".
			super("accounts",uri.getUniqueResourceName());
			// The cast to QueryString picks the overload that flattens to text and rewraps it, so
			// the copy gets its own AccountConfigurationURIQueryString whose build() returns this
			// new URI rather than the source.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AccountConfiguration GET() throws ResourceException {
			// The cast narrows the base result; a body of another type fails here with
			// ClassCastException.
			return (AccountsProto.Account.AccountConfiguration)super.GET();
		}

		@Override
		public AccountsProto.Account.AccountConfiguration[] GETS() throws ResourceException {
			// The base array must have this element type at runtime for the cast to succeed. The
			// same rule holds for next and previous.
			return (AccountsProto.Account.AccountConfiguration[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AccountConfiguration[] next() throws ResourceException {
			return (AccountsProto.Account.AccountConfiguration[])super.next();
		}

		@Override
		public AccountsProto.Account.AccountConfiguration[] previous() throws ResourceException {
			return (AccountsProto.Account.AccountConfiguration[])super.previous();
		}

		public AccountConfigurationURI POST(AccountsProto.Account.AccountConfiguration body) throws ResourceException
		{
			URI uri = super.POST(body);
			// The base call yields a plain URI. Wrapping it restores the typed API and copies this
			// URI's auth header, so calls on the returned URI use the same credentials.
			return new AccountConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountConfigurationURI PUT(AccountsProto.Account.AccountConfiguration body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new AccountConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountConfigurationURI POSTONPUT(AccountsProto.Account.AccountConfiguration body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new AccountConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns a body rather than a URI, so no auth header or query string is carried forward.
		 */
		public AccountsProto.Account.AccountConfiguration POSTnGET(AccountsProto.Account.AccountConfiguration body) throws ResourceException
		{
			return (AccountsProto.Account.AccountConfiguration)super.POSTnGET(body);
		}

		@Override
		public AccountConfigurationURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountConfigurationURIQueryString(this,queryStr));
		}

		@Override
		public AccountConfigurationURI setQueryString(QueryString qs)
		{
			// Any QueryString, including one bound to another URI, is turned into text and
			// reparsed here. Only what survives toString carries over, and the result is always
			// owned by this URI.
			return setQueryString(qs.toString());
		}

		/**
		 * Stores the typed query string without the text round trip. An argument whose static type
		 * is plain QueryString goes to the overload above instead.
		 */
		public AccountConfigurationURI setQueryString(AccountConfigurationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountConfigurationURIQueryString getQueryString()
		{
			// Created on first access so a chain like
			// getQueryString().setLimit(...).setCriteria(...).build() works on a URI that never
			// had a query string. The empty one stays installed afterwards.
			if(!hasQueryString())
			{
				setQueryString(new AccountConfigurationURIQueryString(this));
			}
			return (AccountConfigurationURIQueryString)super.getQueryString();
		}

		public AccountConfigurationURI getInstance(String selfUrl)
		{
			// The self URL is resolved against this URI's REST context. The new wrapper copies
			// only query string and representation; no auth header is set on it.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new AccountConfigurationURI(uri);
		}

		/**
		 * Non-static inner class, so each instance also holds the enclosing URI that created it.
		 */
		public class AccountConfigurationURIQueryString extends QueryString
		{
			/**
			 * The owner is kept so build() can return it typed as AccountConfigurationURI.
			 */
			AccountConfigurationURI uri = null;
			public AccountConfigurationURIQueryString(AccountConfigurationURI owner)
			{
				super(owner);
				uri=owner;
			}

			public AccountConfigurationURIQueryString(AccountConfigurationURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public AccountConfigurationURIQueryString setLimit(int startIndex,int noOfResults)
			{
				// Returns the typed query string so a chain keeps access to build().
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public AccountConfigurationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AccountConfigurationURI build()
			{
				// Installs this query string on the owner given at construction and returns that
				// owner, which ends a builder chain on the URI.
				return uri.setQueryString(this);
			}

		};

	}
	/**
	 * The constructors are package-private, so code outside this package gets instances through
	 * these factories.
	 */
	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid,Object zuid,Object mobile_screen_name) {
		return new MobileScreenNameURI(zaid,zuid,mobile_screen_name);
	}

	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid,Object zuid) {
		return new MobileScreenNameURI(zaid,zuid);
	}

	public static class MobileScreenNameURI extends URI
	{
		MobileScreenNameURI(Object zaid,Object zuid,Object mobile_screen_name)
		{
			// Path is Account, zaid, User, zuid, MobileScreenName, mobile_screen_name; the
			// two-argument form stops at MobileScreenName.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"MobileScreenName",mobile_screen_name}));
		}

		MobileScreenNameURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"MobileScreenName"}));
		}

		MobileScreenNameURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// Same rebinding as in AccountConfigurationURI: the cast routes through the text
			// overload so the copied query string is owned by this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public MobileScreenNameURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.MobileScreenName GET() throws ResourceException {
			return (AccountsProto.Account.User.MobileScreenName)super.GET();
		}

		@Override
		public AccountsProto.Account.User.MobileScreenName[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.MobileScreenName[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.MobileScreenName[] next() throws ResourceException {
			return (AccountsProto.Account.User.MobileScreenName[])super.next();
		}

		@Override
		public AccountsProto.Account.User.MobileScreenName[] previous() throws ResourceException {
			return (AccountsProto.Account.User.MobileScreenName[])super.previous();
		}

		public MobileScreenNameURI POST(AccountsProto.Account.User.MobileScreenName body) throws ResourceException
		{
			URI uri = super.POST(body);
			// Wraps the plain URI from the base call and keeps this URI's auth header.
			return new MobileScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public MobileScreenNameURI PUT(AccountsProto.Account.User.MobileScreenName body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new MobileScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public MobileScreenNameURI POSTONPUT(AccountsProto.Account.User.MobileScreenName body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new MobileScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.MobileScreenName POSTnGET(AccountsProto.Account.User.MobileScreenName body) throws ResourceException
		{
			return (AccountsProto.Account.User.MobileScreenName)super.POSTnGET(body);
		}

		@Override
		public MobileScreenNameURI setQueryString(String queryStr)
		{
			return setQueryString(new MobileScreenNameURIQueryString(this,queryStr));
		}

		@Override
		public MobileScreenNameURI setQueryString(QueryString qs)
		{
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}

		public MobileScreenNameURI setQueryString(MobileScreenNameURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public MobileScreenNameURIQueryString getQueryString()
		{
			// Installs an empty query string on first access for builder chains.
			if(!hasQueryString())
			{
				setQueryString(new MobileScreenNameURIQueryString(this));
			}
			return (MobileScreenNameURIQueryString)super.getQueryString();
		}

		public MobileScreenNameURI getInstance(String selfUrl)
		{
			// No auth header is copied onto the result.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new MobileScreenNameURI(uri);
		}

		public class MobileScreenNameURIQueryString extends QueryString
		{
			MobileScreenNameURI uri = null;
			public MobileScreenNameURIQueryString(MobileScreenNameURI owner)
			{
				super(owner);
				uri=owner;
			}

			public MobileScreenNameURIQueryString(MobileScreenNameURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public MobileScreenNameURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public MobileScreenNameURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public MobileScreenNameURI build()
			{
				return uri.setQueryString(this);
			}

		};

	}
	/**
	 * The arguments go to the constructor in path order: account, then group, then property name.
	 */
	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid,Object zgid,Object prop_name) {
		return new GroupPropertiesURI(zaid,zgid,prop_name);
	}

	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid,Object zgid) {
		return new GroupPropertiesURI(zaid,zgid);
	}

	public static class GroupPropertiesURI extends URI
	{
		GroupPropertiesURI(Object zaid,Object zgid,Object prop_name)
		{
			// Path is Account, zaid, Group, zgid, GroupProperties, prop_name; the two-argument
			// form stops at GroupProperties.
			super("accounts",combine('/',new Object[]{"Account",zaid,"Group",zgid,"GroupProperties",prop_name}));
		}

		GroupPropertiesURI(Object zaid,Object zgid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"Group",zgid,"GroupProperties"}));
		}

		GroupPropertiesURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast routes through the text overload so the copied query string is owned by
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public GroupPropertiesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties GET() throws ResourceException {
			return (AccountsProto.Account.Group.GroupProperties)super.GET();
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.Group.GroupProperties[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties[] next() throws ResourceException {
			return (AccountsProto.Account.Group.GroupProperties[])super.next();
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties[] previous() throws ResourceException {
			return (AccountsProto.Account.Group.GroupProperties[])super.previous();
		}

		public GroupPropertiesURI POST(AccountsProto.Account.Group.GroupProperties body) throws ResourceException
		{
			URI uri = super.POST(body);
			// Wraps the plain URI from the base call and keeps this URI's auth header.
			return new GroupPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public GroupPropertiesURI PUT(AccountsProto.Account.Group.GroupProperties body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new GroupPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public GroupPropertiesURI POSTONPUT(AccountsProto.Account.Group.GroupProperties body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new GroupPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.Group.GroupProperties POSTnGET(AccountsProto.Account.Group.GroupProperties body) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupProperties)super.POSTnGET(body);
		}

		@Override
		public GroupPropertiesURI setQueryString(String queryStr)
		{
			return setQueryString(new GroupPropertiesURIQueryString(this,queryStr));
		}

		@Override
		public GroupPropertiesURI setQueryString(QueryString qs)
		{
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}

		public GroupPropertiesURI setQueryString(GroupPropertiesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public GroupPropertiesURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new GroupPropertiesURIQueryString(this));
			}
			return (GroupPropertiesURIQueryString)super.getQueryString();
		}

		public GroupPropertiesURI getInstance(String selfUrl)
		{
			// No auth header is copied onto the result.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new GroupPropertiesURI(uri);
		}

		public class GroupPropertiesURIQueryString extends QueryString
		{
			GroupPropertiesURI uri = null;
			public GroupPropertiesURIQueryString(GroupPropertiesURI owner)
			{
				super(owner);
				uri=owner;
			}

			public GroupPropertiesURIQueryString(GroupPropertiesURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public GroupPropertiesURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public GroupPropertiesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public GroupPropertiesURI build()
			{
				return uri.setQueryString(this);
			}

		};

	}
	public static UserURI getUserURI(Object zaid,Object zuid) {
		return new UserURI(zaid,zuid);
	}

	public static UserURI getUserURI(Object zaid) {
		return new UserURI(zaid);
	}

	public static class UserURI extends URI
	{
		UserURI(Object zaid,Object zuid)
		{
			// Path is Account, zaid, User, zuid; with only zaid the path ends at User.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid}));
		}

		UserURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User"}));
		}

		UserURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast routes through the text overload so the copied query string is owned by
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User GET() throws ResourceException {
			return (AccountsProto.Account.User)super.GET();
		}

		@Override
		public AccountsProto.Account.User[] GETS() throws ResourceException {
			return (AccountsProto.Account.User[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User[] next() throws ResourceException {
			return (AccountsProto.Account.User[])super.next();
		}

		@Override
		public AccountsProto.Account.User[] previous() throws ResourceException {
			return (AccountsProto.Account.User[])super.previous();
		}

		public UserURI POST(AccountsProto.Account.User body) throws ResourceException
		{
			URI uri = super.POST(body);
			// Wraps the plain URI from the base call and keeps this URI's auth header.
			return new UserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserURI PUT(AccountsProto.Account.User body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new UserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserURI POSTONPUT(AccountsProto.Account.User body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new UserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User POSTnGET(AccountsProto.Account.User body) throws ResourceException
		{
			return (AccountsProto.Account.User)super.POSTnGET(body);
		}

		@Override
		public UserURI setQueryString(String queryStr)
		{
			return setQueryString(new UserURIQueryString(this,queryStr));
		}

		@Override
		public UserURI setQueryString(QueryString qs)
		{
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}

		public UserURI setQueryString(UserURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserURIQueryString(this));
			}
			return (UserURIQueryString)super.getQueryString();
		}

		public UserURI getInstance(String selfUrl)
		{
			// No auth header is copied onto the result.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new UserURI(uri);
		}

		public class UserURIQueryString extends QueryString
		{
			UserURI uri = null;
			public UserURIQueryString(UserURI owner)
			{
				super(owner);
				uri=owner;
			}

			public UserURIQueryString(UserURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public UserURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public UserURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserURI build()
			{
				return uri.setQueryString(this);
			}

		};

	}
	/**
	 * Argument order follows the path: zaid, zaaid, app_name, then zid.
	 */
	public static AccountMemberURI getAccountMemberURI(Object zaid,Object zaaid,Object app_name,Object zid) {
		return new AccountMemberURI(zaid,zaaid,app_name,zid);
	}

	public static AccountMemberURI getAccountMemberURI(Object zaid,Object zaaid,Object app_name) {
		return new AccountMemberURI(zaid,zaaid,app_name);
	}

	public static class AccountMemberURI extends URI
	{
		AccountMemberURI(Object zaid,Object zaaid,Object app_name,Object zid)
		{
			// Path is Account, zaid, AppAccount, zaaid, AppAccountService, app_name,
			// AccountMember, zid; the three-argument form stops at AccountMember.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",app_name,"AccountMember",zid}));
		}

		AccountMemberURI(Object zaid,Object zaaid,Object app_name)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",app_name,"AccountMember"}));
		}

		AccountMemberURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast routes through the text overload so the copied query string is owned by
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountMemberURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.previous();
		}

		public AccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember body) throws ResourceException
		{
			URI uri = super.POST(body);
			// Wraps the plain URI from the base call and keeps this URI's auth header.
			return new AccountMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new AccountMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new AccountMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountMember body) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)super.POSTnGET(body);
		}

		@Override
		public AccountMemberURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountMemberURIQueryString(this,queryStr));
		}

		@Override
		public AccountMemberURI setQueryString(QueryString qs)
		{
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}

		public AccountMemberURI setQueryString(AccountMemberURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountMemberURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountMemberURIQueryString(this));
			}
			return (AccountMemberURIQueryString)super.getQueryString();
		}

		public AccountMemberURI getInstance(String selfUrl)
		{
			// No auth header is copied onto the result.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new AccountMemberURI(uri);
		}

		public class AccountMemberURIQueryString extends QueryString
		{
			AccountMemberURI uri = null;
			public AccountMemberURIQueryString(AccountMemberURI owner)
			{
				super(owner);
				uri=owner;
			}

			public AccountMemberURIQueryString(AccountMemberURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public AccountMemberURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public AccountMemberURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AccountMemberURI build()
			{
				return uri.setQueryString(this);
			}

		};

	}
	/**
	 * The arguments are passed to the constructor unchanged and in the same order.
	 */
	public static SAMLAttributeURI getSAMLAttributeURI(Object zaid,Object app_id,Object attribute_name) {
		return new SAMLAttributeURI(zaid,app_id,attribute_name);
	}

	public static SAMLAttributeURI getSAMLAttributeURI(Object zaid,Object app_id) {
		return new SAMLAttributeURI(zaid,app_id);
	}
}
