package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts {

	// UserAccountsProperties
	public static class UserAccountsPropertiesURI extends URI {
		
		UserAccountsPropertiesURI(Object zaid, Object zuid) {
			// zaid 5 and zuid 7 give the segments Account, 5, User, 7, UserAccountsProperties,
			// joined by '/'. The order must match the resource path.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAccountsProperties"}));
		}
		/**
		 * This builds a URI with no resource name. Because it is private, it can only be reached
		 * from inside this class.
		 */
		private UserAccountsPropertiesURI(int dummy) {
			super("accounts", null);
		}
		/**
		 * This copies only the resource name, the query string and the representation. The auth
		 * header is not copied, so callers that need it must set it again.
		 */
		UserAccountsPropertiesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast makes the QueryString overload handle this, so the copied query is rebuilt
			// with this URI as its owner.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserAccountsPropertiesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties GET() throws ResourceException {
			// The base result is narrowed to this resource's message type. If the response holds
			// another type, the cast throws ClassCastException.
			return (AccountsProto.Account.User.UserAccountsProperties) super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.next();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.previous();
		}
		
		public UserAccountsPropertiesURI POST(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException {
			URI uri = super.POST(m);
			// The URI returned by the call is rewrapped as the typed class, and it gets this URI's
			// auth header because the copy constructor drops it.
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAccountsPropertiesURI PUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAccountsPropertiesURI POSTONPUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserAccountsProperties POSTnGET(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties) super.POSTnGET(m);
		}
		
		@Override
		public UserAccountsPropertiesURI setQueryString(String queryStr) {
			// The typed overload must stay, because this argument's static type picks it. Without
			// it, the call would go to the QueryString overload, which calls toString and comes
			// back here, looping until the stack overflows.
			return setQueryString(new UserAccountsPropertiesURIQueryString(this, queryStr));
		}
		@Override
		public UserAccountsPropertiesURI setQueryString(QueryString qs) {
			// A query string from any owner is turned into text and rebuilt as one owned by this
			// URI. This way the query string stored here always points back to this URI, and
			// build() returns this URI.
			return setQueryString(qs.toString());
		}
		public UserAccountsPropertiesURI setQueryString(UserAccountsPropertiesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public UserAccountsPropertiesURIQueryString getQueryString() {
			// The empty query string is created on first access, so callers can chain
			// getQueryString().setLimit(...).build() without checking for null.
			if(!(this.hasQueryString())) {
				setQueryString(new UserAccountsPropertiesURIQueryString(this));
			}
			// Every setter in this class stores the typed query string, so this cast holds as long
			// as nothing outside calls the base setter with another type.
			return (UserAccountsPropertiesURIQueryString) super.getQueryString();
		}
		
		/**
		 * The URL is resolved in this URI's REST context. Unlike the results of POST and PUT, the
		 * new URI has no auth header.
		 */
		public UserAccountsPropertiesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserAccountsPropertiesURI(uri);
		}
		
		public class UserAccountsPropertiesURIQueryString extends QueryString {
			/**
			 * The explicit owner reference is what build() returns, so a query string always
			 * builds back onto the URI it was made for.
			 */
			UserAccountsPropertiesURI uri = null;
			
			public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI owner) {
				super(owner);
				this.uri = owner;
			}
			public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI owner, String queryStr) {
				super(owner, queryStr);
				this.uri = owner;
			}
			
			@Override
			public UserAccountsPropertiesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;				
			}
			
			@Override
			public UserAccountsPropertiesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public UserAccountsPropertiesURI build() {
				return this.uri.setQueryString(this);
			}	
			
		}
	}
	
	// Rebrand
	public static RebrandURI getRebrandURI(Object zaid, Object zaaid, Object rebrand_attribute_key) {
		return new RebrandURI(zaid, zaaid, rebrand_attribute_key);
	}
	
	/**
	 * Without a key, the path stops at Rebrand.
	 */
	public static RebrandURI getRebrandURI(Object zaid, Object zaaid) {
		return new RebrandURI(zaid, zaaid);
	}
	
	public static class RebrandURI extends URI {
		
		RebrandURI(Object zaid, Object zaaid, Object rebrand_attribute_key) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand", rebrand_attribute_key}));
		}
		RebrandURI(Object zaid, Object zaaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand"}));
		}
		/**
		 * As with the other copy constructors, the auth header is not carried over.
		 */
		RebrandURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public RebrandURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.AppAccount.Rebrand GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Rebrand) super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.Rebrand[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Rebrand[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.Rebrand[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Rebrand[]) super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.Rebrand[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Rebrand[]) super.previous();
		}
		
		public RebrandURI POST(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied onto the returned URI so that follow-up calls stay
			// authorized in the same way.
			return new RebrandURI(uri).setAuthHeader(getAuthHeader());
		}
		public RebrandURI PUT(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
			URI uri = super.PUT(m);
			return new RebrandURI(uri).setAuthHeader(getAuthHeader());
		}
		public RebrandURI POSTONPUT(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new RebrandURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.Rebrand POSTnGET(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.Rebrand) super.POSTnGET(m);
		}
		
		@Override
		public RebrandURI setQueryString(String queryStr) {
			return setQueryString(new RebrandURIQueryString(this, queryStr));
		}
		@Override
		public RebrandURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		public RebrandURI setQueryString(RebrandURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public RebrandURIQueryString getQueryString() {
			// A query string is created lazily on first access so that it can be chained.
			if(!(this.hasQueryString())) {
				setQueryString(new RebrandURIQueryString(this));
			}
			return (RebrandURIQueryString) super.getQueryString();
		}
		
		public RebrandURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new RebrandURI(uri);
		}
		
		public class RebrandURIQueryString extends QueryString {
			RebrandURI uri = null;
			
			public RebrandURIQueryString(RebrandURI owner) {
				super(owner);
				this.uri = owner;
			}
			public RebrandURIQueryString(RebrandURI owner, String queryStr) {
				super(owner, queryStr);
				this.uri = owner;
			}
			
			@Override
			public RebrandURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;				
			}
			
			@Override
			public RebrandURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public RebrandURI build() {
				return this.uri.setQueryString(this);
			}	
			
		}
	}
	
	// SAML
	public static SamlURI getSamlURI(Object zaid, Object domain_name) {
		return new SamlURI(zaid, domain_name);
	}
	/**
	 * This factory is private, so the nameless SamlURI it builds is only available inside this
	 * class.
	 */
	private static SamlURI getSamlURI(int dummy) {
		return new SamlURI(dummy);
	}
	public static class SamlURI extends URI {
		
		SamlURI(Object zaid, Object domain_name) {
			// zaid 5 and domain_name d give the segments Account, 5, AuthDomain, d, Saml.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml"}));
		}
		private SamlURI(int dummy) {
			super("accounts", null);
		}
		/**
		 * The auth header is not copied, and callers add it as POST, PUT and POSTONPUT do.
		 */
		SamlURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public SamlURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml) super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml[]) super.next();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml[]) super.previous();
		}
		
		public SamlURI POST(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri = super.POST(m);
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		public SamlURI PUT(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		public SamlURI POSTONPUT(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AuthDomain.Saml POSTnGET(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml) super.POSTnGET(m);
		}
		
		@Override
		public SamlURI setQueryString(String queryStr) {
			return setQueryString(new SamlURIQueryString(this, queryStr));
		}
		@Override
		public SamlURI setQueryString(QueryString qs) {
			// This reparents the query through its text form, and the typed overload below stops
			// the recursion.
			return setQueryString(qs.toString());
		}
		public SamlURI setQueryString(SamlURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public SamlURIQueryString getQueryString() {
			if(!(this.hasQueryString())) {
				setQueryString(new SamlURIQueryString(this));
			}
			return (SamlURIQueryString) super.getQueryString();
		}
		
		public SamlURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new SamlURI(uri);
		}
		
		public class SamlURIQueryString extends QueryString {
			SamlURI uri = null;
			
			public SamlURIQueryString(SamlURI owner) {
				super(owner);
				this.uri = owner;
			}
			public SamlURIQueryString(SamlURI owner, String queryStr) {
				super(owner, queryStr);
				this.uri = owner;
			}
			
			@Override
			public SamlURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;				
			}
			
			@Override
			public SamlURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public SamlURI build() {
				return this.uri.setQueryString(this);
			}	
			
		}
	}
	
	// ResourceProperties
	public static ResourcePropertiesURI getResourcePropertiesURI(Object zaid, Object zaaid, Object zrid, Object resource_prop_name) {
		return new ResourcePropertiesURI(zaid, zaaid, zrid, resource_prop_name);
	}
	
	public static ResourcePropertiesURI getResourcePropertiesURI(Object zaid, Object zaaid, Object zrid) {
		return new ResourcePropertiesURI(zaid, zaaid, zrid);
	}
	
	public static class ResourcePropertiesURI extends URI {
		
		ResourcePropertiesURI(Object zaid, Object zaaid, Object zrid, Object resource_prop_name) {
			// zaid 1, zaaid 2, zrid 3 and name p give Account, 1, AppAccount, 2, AccountResource,
			// 3, ResourceProperties, p.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AccountResource", zrid, "ResourceProperties", resource_prop_name}));
		}
		ResourcePropertiesURI(Object zaid, Object zaaid, Object zrid) {
			// Without a property name, the path ends at ResourceProperties.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AccountResource", zrid, "ResourceProperties"}));
		}
		ResourcePropertiesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ResourcePropertiesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties) super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[]) super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[]) super.previous();
		}
		
		public ResourcePropertiesURI POST(AccountsProto.Account.AppAccount.AccountResource.ResourceProperties m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied here because the copy constructor does not carry it.
			return new ResourcePropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourcePropertiesURI PUT(AccountsProto.Account.AppAccount.AccountResource.ResourceProperties m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ResourcePropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourcePropertiesURI POSTONPUT(AccountsProto.Account.AppAccount.AccountResource.ResourceProperties m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ResourcePropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties POSTnGET(AccountsProto.Account.AppAccount.AccountResource.ResourceProperties m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties) super.POSTnGET(m);
		}
		
		@Override
		public ResourcePropertiesURI setQueryString(String queryStr) {
			return setQueryString(new ResourcePropertiesURIQueryString(this, queryStr));
		}
		@Override
		public ResourcePropertiesURI setQueryString(QueryString qs) {
			// Going through text rebuilds the query as one owned by this URI. The typed overload
			// below must stay, or line 419 would recurse.
			return setQueryString(qs.toString());
		}
		public ResourcePropertiesURI setQueryString(ResourcePropertiesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public ResourcePropertiesURIQueryString getQueryString() {
			if(!(this.hasQueryString())) {
				setQueryString(new ResourcePropertiesURIQueryString(this));
			}
			return (ResourcePropertiesURIQueryString) super.getQueryString();
		}
		
		public ResourcePropertiesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ResourcePropertiesURI(uri);
		}
		
		public class ResourcePropertiesURIQueryString extends QueryString {
			ResourcePropertiesURI uri = null;
			
			public ResourcePropertiesURIQueryString(ResourcePropertiesURI owner) {
				super(owner);
				this.uri = owner;
			}
			public ResourcePropertiesURIQueryString(ResourcePropertiesURI owner, String queryStr) {
				super(owner, queryStr);
				this.uri = owner;
			}
			
			@Override
			public ResourcePropertiesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;				
			}
			
			@Override
			public ResourcePropertiesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public ResourcePropertiesURI build() {
				return this.uri.setQueryString(this);
			}	
			
		}
	}
	
	// AuthorizedIP
	public static AuthorizedIpURI getAuthorizedIpURI(Object zaid, Object domain_name, Object from_ip) {
		return new AuthorizedIpURI(zaid, domain_name, from_ip);
	}

	public static AuthorizedIpURI getAuthorizedIpURI(Object zaid, Object domain_name) {
		return new AuthorizedIpURI(zaid, domain_name);
	}
}
