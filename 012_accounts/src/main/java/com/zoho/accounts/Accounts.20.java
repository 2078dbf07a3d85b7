package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{

	public static class AppAccountAddressURI extends URI
	{

		AppAccountAddressURI(Object zaid, Object zaaid, Object address_type)
		{
			// Path segments follow in this fixed order. For example, zaid 1, zaaid 2 and
			// address_type "home" combine with '/' into Account, 1, AppAccount, 2,
			// AppAccountAddress, home.
			super("accounts", combine('/', "Account", zaid, "AppAccount", zaaid, "AppAccountAddress", address_type));
		}
		
		AppAccountAddressURI(Object zaid, Object zaaid)
		{
			// Without address_type the path stops at the AppAccountAddress segment.
			super("accounts", combine('/', "Account", zaid, "AppAccount", zaaid, "AppAccountAddress"));
		}
		
		/**
		 * Rewraps a URI returned by the base class in this typed form. It keeps the resource name,
		 * query string and representation but not the auth header, which is why POST, PUT and
		 * POSTONPUT set the header again on the result.
		 */
		AppAccountAddressURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload parses the text again into
			// an AppAccountAddressURIQueryString, so the cast in getQueryString holds.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AppAccountAddressURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.AppAccount.AppAccountAddress GET() throws ResourceException
		{
			// Throws ClassCastException if the base returns any other message type for this path.
			return (AccountsProto.Account.AppAccount.AppAccountAddress) super.GET();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountAddress[] GETS() throws ResourceException
		{
			// The array cast succeeds only if the base class built an array of exactly this
			// element type. An Object[] holding the right elements would still throw
			// ClassCastException.
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.GETS();
		}
		
		/**
		 * Carries the same array cast rule as GETS.
		 */
		public AccountsProto.Account.AppAccount.AppAccountAddress[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.next();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountAddress[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.previous();
		}
		
		public AppAccountAddressURI POST(AccountsProto.Account.AppAccount.AppAccountAddress appaccountaddress) throws ResourceException
		{
			URI uri = super.POST(appaccountaddress);
			// Returns a new typed URI for whatever the base call returned, with this object's auth
			// header applied again, so follow-up calls on it send the same header.
			return new AppAccountAddressURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public AppAccountAddressURI PUT(AccountsProto.Account.AppAccount.AppAccountAddress appaccountaddress) throws ResourceException
		{
			URI uri = super.PUT(appaccountaddress);
			return new AppAccountAddressURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public AppAccountAddressURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountAddress appaccountaddress) throws ResourceException
		{
			URI uri = super.POSTONPUT(appaccountaddress);
			return new AppAccountAddressURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		/**
		 * Unlike POST, this returns the message object itself rather than a URI.
		 */
		public AccountsProto.Account.AppAccount.AppAccountAddress POSTnGET(AccountsProto.Account.AppAccount.AppAccountAddress appaccountaddress) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress) super.POSTnGET(appaccountaddress);
		}

		public AppAccountAddressURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountAddressURIQueryString(this, queryStr));
		}

		/**
		 * Any QueryString is turned into text and parsed again, so what gets stored is the typed
		 * subclass and never the plain base type.
		 */
		public AppAccountAddressURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AppAccountAddressURI setQueryString(AppAccountAddressURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountAddressURIQueryString getQueryString()
		{
			// The query string is created on first access, so callers can chain setLimit or
			// setCriteria without setting one first. The cast below relies on this class storing
			// only the typed subclass.
			if(!hasQueryString())
			{
				setQueryString(new AppAccountAddressURIQueryString(this));
			}
			return (AppAccountAddressURIQueryString) super.getQueryString();
		}
		
		/**
		 * This is an inner, non-static class, so it can only be created through an
		 * AppAccountAddressURI instance. It also keeps the uri it was built for so that build can
		 * return it.
		 */
		public class AppAccountAddressURIQueryString extends QueryString
		{
			AppAccountAddressURI uri = null;
			public AppAccountAddressURIQueryString(AppAccountAddressURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountAddressURIQueryString(AppAccountAddressURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			/**
			 * Returns this query string rather than the base type, so calls can chain on to build.
			 */
			public AppAccountAddressURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AppAccountAddressURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Attaches this query string to its URI and returns that URI, ending a chain such as
			 * getQueryString().setLimit(0, 10).build().
			 */
			public AppAccountAddressURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * Resolves href against this URI's REST context and switched remote context. Unlike the
		 * write methods, the result gets no auth header from this object.
		 */
		public AppAccountAddressURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new AppAccountAddressURI(uri);
		}
		
	}
	
	public static AuthTokenDetailsURI getAuthTokenDetailsURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenDetailsURI(zaid, zuid, token);
	}
	
	/**
	 * Builds a URI with a null resource name through the private constructor below, and can only
	 * be reached from within this class.
	 */
	private static AuthTokenDetailsURI getAuthTokenDetailsURI(int dummy)
	{
		return new AuthTokenDetailsURI(dummy);
	}
	/**
	 * Same pattern as AppAccountAddressURI: a typed wrapper whose methods narrow the base class
	 * results, with a query string class that must stay the typed subclass.
	 */
	public static class AuthTokenDetailsURI extends URI
	{
		AuthTokenDetailsURI(Object zaid, Object zuid, Object token)
		{
			// There is no shorter public form, so token and the trailing AuthTokenDetails segment
			// are always part of the path.
			super("accounts", combine('/', "Account", zaid, "User", zuid, "AuthToken", token, "AuthTokenDetails"));
		}
		
		/**
		 * The int argument only separates this signature from the others, and the resource name is
		 * left null.
		 */
		private AuthTokenDetailsURI(int dummy)
		{
			super("accounts", null);
		}	

		AuthTokenDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the stored query string becomes
			// AuthTokenDetailsURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AuthTokenDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails) super.GET();
		}
		
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] GETS() throws ResourceException
		{
			// The array cast succeeds only if the base class built an array of exactly this
			// element type.
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) super.GETS();
		}
		
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) super.next();
		}
		
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) super.previous();
		}
		
		public AuthTokenDetailsURI POST(AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails) throws ResourceException
		{
			URI uri = super.POST(authtokendetails);
			// The auth header is not kept by the rewrapping constructor, so it is set again here.
			return new AuthTokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public AuthTokenDetailsURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails) throws ResourceException
		{
			URI uri = super.PUT(authtokendetails);
			return new AuthTokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public AuthTokenDetailsURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails) throws ResourceException
		{
			URI uri = super.POSTONPUT(authtokendetails);
			return new AuthTokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails) super.POSTnGET(authtokendetails);
		}

		public AuthTokenDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthTokenDetailsURIQueryString(this, queryStr));
		}

		public AuthTokenDetailsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AuthTokenDetailsURI setQueryString(AuthTokenDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AuthTokenDetailsURIQueryString getQueryString()
		{
			// Created on first access so the cast below always sees the typed subclass.
			if(!hasQueryString())
			{
				setQueryString(new AuthTokenDetailsURIQueryString(this));
			}
			return (AuthTokenDetailsURIQueryString) super.getQueryString();
		}
		
		public class AuthTokenDetailsURIQueryString extends QueryString
		{
			AuthTokenDetailsURI uri = null;
			public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			public AuthTokenDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AuthTokenDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AuthTokenDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * The result gets no auth header from this object.
		 */
		public AuthTokenDetailsURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new AuthTokenDetailsURI(uri);
		}
		
	}
	
	public static AuthTokenURI getAuthTokenURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenURI(zaid, zuid, token);
	}
	
	public static AuthTokenURI getAuthTokenURI(Object zaid, Object zuid)
	{
		return new AuthTokenURI(zaid, zuid);
	}
	/**
	 * Same pattern, and the two-argument constructor stops at the AuthToken segment with no token.
	 */
	public static class AuthTokenURI extends URI
	{

		AuthTokenURI(Object zaid, Object zuid, Object token)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "AuthToken", token));
		}
		
		AuthTokenURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "AuthToken"));
		}
		
		AuthTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the stored query string becomes
			// AuthTokenURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AuthTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.User.AuthToken GET() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken) super.GET();
		}
		
		public AccountsProto.Account.User.AuthToken[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken[]) (AccountsProto.Account.User.AuthToken[]) super.GETS();
		}
		
		public AccountsProto.Account.User.AuthToken[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken[]) (AccountsProto.Account.User.AuthToken[]) super.next();
		}
		
		public AccountsProto.Account.User.AuthToken[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken[]) (AccountsProto.Account.User.AuthToken[]) super.previous();
		}
		
		public AuthTokenURI POST(AccountsProto.Account.User.AuthToken authtoken) throws ResourceException
		{
			URI uri = super.POST(authtoken);
			// The auth header is set again because the rewrapping constructor does not keep it.
			return new AuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public AuthTokenURI PUT(AccountsProto.Account.User.AuthToken authtoken) throws ResourceException
		{
			URI uri = super.PUT(authtoken);
			return new AuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public AuthTokenURI POSTONPUT(AccountsProto.Account.User.AuthToken authtoken) throws ResourceException
		{
			URI uri = super.POSTONPUT(authtoken);
			return new AuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		public AccountsProto.Account.User.AuthToken POSTnGET(AccountsProto.Account.User.AuthToken authtoken) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken) super.POSTnGET(authtoken);
		}

		public AuthTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthTokenURIQueryString(this, queryStr));
		}

		public AuthTokenURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AuthTokenURI setQueryString(AuthTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AuthTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AuthTokenURIQueryString(this));
			}
			return (AuthTokenURIQueryString) super.getQueryString();
		}
		
		public class AuthTokenURIQueryString extends QueryString
		{
			AuthTokenURI uri = null;
			public AuthTokenURIQueryString(AuthTokenURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AuthTokenURIQueryString(AuthTokenURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			public AuthTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AuthTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AuthTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * The result gets no auth header from this object.
		 */
		public AuthTokenURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new AuthTokenURI(uri);
		}
		
	}
	
	public static LocationURI getLocationURI(Object zaid, Object location_name_apl)
	{
		return new LocationURI(zaid, location_name_apl);
	}
	
	public static LocationURI getLocationURI(Object zaid)
	{
		return new LocationURI(zaid);
	}
	/**
	 * Same pattern, and the one-argument form stops at the Location segment.
	 */
	public static class LocationURI extends URI
	{

		LocationURI(Object zaid, Object location_name_apl)
		{
			super("accounts", combine('/', "Account", zaid, "Location", location_name_apl));
		}
		
		LocationURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "Location"));
		}
		
		LocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the stored query string becomes
			// LocationURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public LocationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.Location GET() throws ResourceException
		{
			return (AccountsProto.Account.Location) super.GET();
		}
		
		public AccountsProto.Account.Location[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) (AccountsProto.Account.Location[]) super.GETS();
		}
		
		public AccountsProto.Account.Location[] next() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) (AccountsProto.Account.Location[]) super.next();
		}
		
		public AccountsProto.Account.Location[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) (AccountsProto.Account.Location[]) super.previous();
		}
		
		public LocationURI POST(AccountsProto.Account.Location location) throws ResourceException
		{
			URI uri = super.POST(location);
			// The auth header is set again because the rewrapping constructor does not keep it.
			return new LocationURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public LocationURI PUT(AccountsProto.Account.Location location) throws ResourceException
		{
			URI uri = super.PUT(location);
			return new LocationURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public LocationURI POSTONPUT(AccountsProto.Account.Location location) throws ResourceException
		{
			URI uri = super.POSTONPUT(location);
			return new LocationURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		public AccountsProto.Account.Location POSTnGET(AccountsProto.Account.Location location) throws ResourceException
		{
			return (AccountsProto.Account.Location) super.POSTnGET(location);
		}

		public LocationURI setQueryString(String queryStr)
		{
			return setQueryString(new LocationURIQueryString(this, queryStr));
		}

		public LocationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public LocationURI setQueryString(LocationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public LocationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new LocationURIQueryString(this));
			}
			return (LocationURIQueryString) super.getQueryString();
		}
		
		public class LocationURIQueryString extends QueryString
		{
			LocationURI uri = null;
			public LocationURIQueryString(LocationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public LocationURIQueryString(LocationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			public LocationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public LocationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public LocationURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * The result gets no auth header from this object.
		 */
		public LocationURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new LocationURI(uri);
		}
		
	}
	
	public static AddressURI getAddressURI(Object zaid, Object zuid, Object address_type)
	{
		return new AddressURI(zaid, zuid, address_type);
	}
	
	public static AddressURI getAddressURI(Object zaid, Object zuid)
	{
		return new AddressURI(zaid, zuid);
	}
	/**
	 * Same pattern for a user's Address, where address_type is the last segment and can be left
	 * out.
	 */
	public static class AddressURI extends URI
	{

		AddressURI(Object zaid, Object zuid, Object address_type)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "Address", address_type));
		}
		
		AddressURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "Address"));
		}
		
		AddressURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the stored query string becomes
			// AddressURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AddressURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.User.Address GET() throws ResourceException
		{
			return (AccountsProto.Account.User.Address) super.GET();
		}
		
		public AccountsProto.Account.User.Address[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[]) (AccountsProto.Account.User.Address[]) super.GETS();
		}
		
		public AccountsProto.Account.User.Address[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[]) (AccountsProto.Account.User.Address[]) super.next();
		}
		
		public AccountsProto.Account.User.Address[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[]) (AccountsProto.Account.User.Address[]) super.previous();
		}
		
		public AddressURI POST(AccountsProto.Account.User.Address address) throws ResourceException
		{
			URI uri = super.POST(address);
			// The auth header is set again because the rewrapping constructor does not keep it.
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public AddressURI PUT(AccountsProto.Account.User.Address address) throws ResourceException
		{
			URI uri = super.PUT(address);
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public AddressURI POSTONPUT(AccountsProto.Account.User.Address address) throws ResourceException
		{
			URI uri = super.POSTONPUT(address);
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		public AccountsProto.Account.User.Address POSTnGET(AccountsProto.Account.User.Address address) throws ResourceException
		{
			return (AccountsProto.Account.User.Address) super.POSTnGET(address);
		}

		public AddressURI setQueryString(String queryStr)
		{
			return setQueryString(new AddressURIQueryString(this, queryStr));
		}

		public AddressURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AddressURI setQueryString(AddressURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AddressURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AddressURIQueryString(this));
			}
			return (AddressURIQueryString) super.getQueryString();
		}
		
		public class AddressURIQueryString extends QueryString
		{
			AddressURI uri = null;
			public AddressURIQueryString(AddressURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AddressURIQueryString(AddressURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			public AddressURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AddressURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AddressURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * The result gets no auth header from this object.
		 */
		public AddressURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new AddressURI(uri);
		}
		
	}
	/**
	 * The four ids select one scope under one token of one user.
	 */
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object zaid, Object zuid, Object token, Object scope_id)
	{
		return new AuthTokenScopeURI(zaid, zuid, token, scope_id);
	}
	
	/**
	 * The same as the four-argument form but without scope_id.
	 */
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenScopeURI(zaid, zuid, token);
	}
	
}
