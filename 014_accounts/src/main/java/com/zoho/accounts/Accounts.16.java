package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// Nested URI builder classes for several account resources, each with typed GET, POST, PUT and
// query string support, plus their factory methods.
public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * Typed view of the Account/Group/GroupInvitation resource. Reads cast the base results to
	 * GroupInvitation, and writes return a new GroupInvitationURI built from the URI the base
	 * class reports.
	 */
	public static class GroupInvitationURI extends URI
	{
		GroupInvitationURI(Object zaid, Object zgid, Object invite_email_id)
		{
			// Segments alternate between a fixed resource name and its key, so with zaid 12 and
			// zgid 34 the array is Account, 12, Group, 34, GroupInvitation, then invite_email_id.
			// The keys must be passed in this order.
			super("accounts", combine('/', new Object[] {"Account", zaid, "Group", zgid, "GroupInvitation", invite_email_id}));
		}
		GroupInvitationURI(Object zaid, Object zgid)
		{
			// Same path, ending at the GroupInvitation name without a key.
			super("accounts", combine('/', new Object[] {"Account", zaid, "Group", zgid, "GroupInvitation"}));
		}
		GroupInvitationURI(URI uri)
		{
			// Copies the resource name, query string and representation of a URI returned by the
			// base class, but not its auth header; callers that need one set it afterwards, as
			// POST and PUT do.
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public GroupInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.Group.GroupInvitation GET() throws ResourceException
		{
			// The cast throws ClassCastException if the base class returns any other message type.
			return (AccountsProto.Account.Group.GroupInvitation) super.GET();
		}

		public AccountsProto.Account.Group.GroupInvitation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[]) (AccountsProto.Account.Group.GroupInvitation[]) super.GETS();
		}

		public AccountsProto.Account.Group.GroupInvitation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[]) (AccountsProto.Account.Group.GroupInvitation[]) super.next();
		}

		public AccountsProto.Account.Group.GroupInvitation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[]) (AccountsProto.Account.Group.GroupInvitation[]) super.previous();
		}

		public GroupInvitationURI POST(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The rebuilt URI starts without an auth header, so this instance's header is carried
			// over and follow-up calls on the returned URI send the same one.
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public GroupInvitationURI PUT(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public GroupInvitationURI POSTONPUT(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, returns the resulting message instead of a URI, so no auth header needs
		 * carrying over.
		 */
		public AccountsProto.Account.Group.GroupInvitation POSTnGET(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation) super.POSTnGET(m);
		}

		public GroupInvitationURI setQueryString(String queryStr)
		{
			return this.setQueryString(new GroupInvitationURI.GroupInvitationURIQueryString(this, queryStr));
		}
		@Override
		public GroupInvitationURI setQueryString(QueryString qs)
		{
			// Re-parses any generic QueryString through its text into the typed subclass, so the
			// cast in getQueryString() cannot fail on a value stored through the base type. The
			// copy constructor relies on this, because uri.getQueryString() is statically a plain
			// QueryString and lands in this overload. A null argument throws NullPointerException
			// here.
			return this.setQueryString(qs.toString());
		}
		public GroupInvitationURI setQueryString(GroupInvitationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public GroupInvitationURIQueryString getQueryString()
		{
			// Lazily installs an empty typed query string, so
			// getQueryString().setLimit(...).build() works on a fresh URI. The cast below holds
			// only while every setter stores a GroupInvitationURIQueryString, which the overloads
			// above ensure.
			if(!this.hasQueryString())
			{
				this.setQueryString(new GroupInvitationURI.GroupInvitationURIQueryString(this));
			}
			return (GroupInvitationURIQueryString) super.getQueryString();
		}
		public GroupInvitationURI getInstance(String selfUrl)
		{
			// The result gets no auth header from this instance, unlike the URIs returned by POST
			// and PUT; set one before using it.
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new GroupInvitationURI(uri);
			}
		/**
		 * Non-static inner class, so each instance is also bound to an enclosing
		 * GroupInvitationURI; the uri field holds the owner passed in, and build() writes back to
		 * that owner.
		 */
		public class GroupInvitationURIQueryString extends QueryString
		{
			GroupInvitationURI uri = null;
			public GroupInvitationURIQueryString(GroupInvitationURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public GroupInvitationURIQueryString(GroupInvitationURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
			}
			/**
			 * Returns the typed query string rather than the base type so the chain can continue
			 * into build().
			 */
			public GroupInvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public GroupInvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public GroupInvitationURI build()
			{
				// Stores this query string on its owner and returns the owner, ending a chain
				// started from getQueryString().
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds the path Account, zaid, AppAccount, zaaid, AppAccountAddress, address_type; the
	 * overload below stops before address_type.
	 */
	public static AppAccountAddressURI getAppAccountAddressURI(Object zaid, Object zaaid, Object address_type)
	{
		return new AppAccountAddressURI(zaid, zaaid, address_type);
	}
	public static AppAccountAddressURI getAppAccountAddressURI(Object zaid, Object zaaid)
	{
		return new AppAccountAddressURI(zaid, zaaid);
	}

	/**
	 * Same pattern as GroupInvitationURI for Account/AppAccount/AppAccountAddress; the notes there
	 * on query string typing, copying and auth headers apply here too.
	 */
	public static class AppAccountAddressURI extends URI
	{
		AppAccountAddressURI(Object zaid, Object zaaid, Object address_type)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountAddress", address_type}));
		}
		AppAccountAddressURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountAddress"}));
		}
		AppAccountAddressURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, which re-parses the source query string into
			// AppAccountAddressURIQueryString.
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public AppAccountAddressURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.AppAccount.AppAccountAddress GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress) super.GET();
		}

		public AccountsProto.Account.AppAccount.AppAccountAddress[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.GETS();
		}

		public AccountsProto.Account.AppAccount.AppAccountAddress[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.next();
		}

		public AccountsProto.Account.AppAccount.AppAccountAddress[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.previous();
		}

		public AppAccountAddressURI POST(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Carries the auth header over, since the copy constructor does not.
			return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountAddressURI PUT(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountAddressURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountAddress POSTnGET(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress) super.POSTnGET(m);
		}

		public AppAccountAddressURI setQueryString(String queryStr)
		{
			return this.setQueryString(new AppAccountAddressURI.AppAccountAddressURIQueryString(this, queryStr));
		}
		@Override
		public AppAccountAddressURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}
		public AppAccountAddressURI setQueryString(AppAccountAddressURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AppAccountAddressURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AppAccountAddressURI.AppAccountAddressURIQueryString(this));
			}
			return (AppAccountAddressURIQueryString) super.getQueryString();
		}
		public AppAccountAddressURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new AppAccountAddressURI(uri);
			}
		public class AppAccountAddressURIQueryString extends QueryString
		{
			AppAccountAddressURI uri = null;
			public AppAccountAddressURIQueryString(AppAccountAddressURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public AppAccountAddressURIQueryString(AppAccountAddressURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
			}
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
			public AppAccountAddressURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * The only public factory here, and it needs all three keys.
	 */
	public static AuthTokenDetailsURI getAuthTokenDetailsURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenDetailsURI(zaid, zuid, token);
	}

	private static AuthTokenDetailsURI getAuthTokenDetailsURI(int dummy)
	{
		return new AuthTokenDetailsURI(dummy);
	}

	/**
	 * Same pattern as GroupInvitationURI. The path always ends in the fixed AuthTokenDetails
	 * segment with no key after it.
	 */
	public static class AuthTokenDetailsURI extends URI
	{
		AuthTokenDetailsURI(Object zaid, Object zuid, Object token)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "AuthToken", token, "AuthTokenDetails"}));
		}
		/**
		 * Reachable only through the private factory getAuthTokenDetailsURI(int); it passes a null
		 * resource name to the base class.
		 */
		private AuthTokenDetailsURI(int dummy)
		{
			super("accounts", null);
		}
		AuthTokenDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, which re-parses the source query string into
			// the typed AuthTokenDetailsURIQueryString.
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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

		public AuthTokenDetailsURI POST(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Carries the auth header over, since the copy constructor does not.
			return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenDetailsURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenDetailsURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.AuthToken.AuthTokenDetails POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails) super.POSTnGET(m);
		}

		public AuthTokenDetailsURI setQueryString(String queryStr)
		{
			return this.setQueryString(new AuthTokenDetailsURI.AuthTokenDetailsURIQueryString(this, queryStr));
		}
		@Override
		public AuthTokenDetailsURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}
		public AuthTokenDetailsURI setQueryString(AuthTokenDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AuthTokenDetailsURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AuthTokenDetailsURI.AuthTokenDetailsURIQueryString(this));
			}
			return (AuthTokenDetailsURIQueryString) super.getQueryString();
		}
		public AuthTokenDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new AuthTokenDetailsURI(uri);
			}
		public class AuthTokenDetailsURIQueryString extends QueryString
		{
			AuthTokenDetailsURI uri = null;
			public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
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
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keys go in path order: zaid, then zuid, then token; the overload below omits token.
	 */
	public static AuthTokenURI getAuthTokenURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenURI(zaid, zuid, token);
	}
	public static AuthTokenURI getAuthTokenURI(Object zaid, Object zuid)
	{
		return new AuthTokenURI(zaid, zuid);
	}

	/**
	 * Same pattern as GroupInvitationURI for Account/User/AuthToken; the three-key form addresses
	 * one token and the two-key form ends at the AuthToken name.
	 */
	public static class AuthTokenURI extends URI
	{
		AuthTokenURI(Object zaid, Object zuid, Object token)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "AuthToken", token}));
		}
		AuthTokenURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "AuthToken"}));
		}
		AuthTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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

		public AuthTokenURI POST(AccountsProto.Account.User.AuthToken m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Carries the auth header over, since the copy constructor does not.
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenURI PUT(AccountsProto.Account.User.AuthToken m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenURI POSTONPUT(AccountsProto.Account.User.AuthToken m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.AuthToken POSTnGET(AccountsProto.Account.User.AuthToken m) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken) super.POSTnGET(m);
		}

		public AuthTokenURI setQueryString(String queryStr)
		{
			return this.setQueryString(new AuthTokenURI.AuthTokenURIQueryString(this, queryStr));
		}
		@Override
		public AuthTokenURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}
		public AuthTokenURI setQueryString(AuthTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AuthTokenURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AuthTokenURI.AuthTokenURIQueryString(this));
			}
			return (AuthTokenURIQueryString) super.getQueryString();
		}
		public AuthTokenURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new AuthTokenURI(uri);
			}
		public class AuthTokenURIQueryString extends QueryString
		{
			AuthTokenURI uri = null;
			public AuthTokenURIQueryString(AuthTokenURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public AuthTokenURIQueryString(AuthTokenURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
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
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * The overload below omits location_name_apl and ends at the Location name.
	 */
	public static LocationURI getLocationURI(Object zaid, Object location_name_apl)
	{
		return new LocationURI(zaid, location_name_apl);
	}
	public static LocationURI getLocationURI(Object zaid)
	{
		return new LocationURI(zaid);
	}

	/**
	 * Same pattern as GroupInvitationURI with a single level under Account: Account, zaid,
	 * Location, then location_name_apl if given.
	 */
	public static class LocationURI extends URI
	{
		LocationURI(Object zaid, Object location_name_apl)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "Location", location_name_apl}));
		}
		LocationURI(Object zaid)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "Location"}));
		}
		LocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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

		public LocationURI POST(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Carries the auth header over, since the copy constructor does not.
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LocationURI PUT(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LocationURI POSTONPUT(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.Location POSTnGET(AccountsProto.Account.Location m) throws ResourceException
		{
			return (AccountsProto.Account.Location) super.POSTnGET(m);
		}

		public LocationURI setQueryString(String queryStr)
		{
			return this.setQueryString(new LocationURI.LocationURIQueryString(this, queryStr));
		}
		@Override
		public LocationURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}
		public LocationURI setQueryString(LocationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public LocationURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new LocationURI.LocationURIQueryString(this));
			}
			// The cast holds only while every setter stores a LocationURIQueryString, which the
			// String and QueryString overloads ensure.
			return (LocationURIQueryString) super.getQueryString();
		}
		public LocationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new LocationURI(uri);
			}
		public class LocationURIQueryString extends QueryString
		{
			LocationURI uri = null;
			public LocationURIQueryString(LocationURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public LocationURIQueryString(LocationURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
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
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keys go in the order zaid, zuid, address_type; the overload below omits address_type.
	 */
	public static AddressURI getAddressURI(Object zaid, Object zuid, Object address_type)
	{
		return new AddressURI(zaid, zuid, address_type);
	}
	public static AddressURI getAddressURI(Object zaid, Object zuid)
	{
		return new AddressURI(zaid, zuid);
	}


}
