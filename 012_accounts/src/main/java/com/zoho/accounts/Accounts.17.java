package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources of the "accounts" service. Each nested URI class narrows the
 * generic URI calls to its own protobuf message type, so callers need no casts of their own.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * URI for an account's announcements. With announcement_id it names one announcement; without
	 * it, the whole collection under the account.
	 */
	public static class AnnouncementsURI extends URI
	{
		AnnouncementsURI(Object zaid, Object announcement_id)
		{
			// Path segments in this order: Account, zaid, Announcements, announcement_id, combined
			// with '/'.
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "Announcements", announcement_id }));
		}

		AnnouncementsURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "Announcements" }));
		}
		
		/**
		 * Rewraps a URI returned by the base class. It keeps the resource name, query string and
		 * representation but sets no auth header. Callers that need one must apply it afterwards,
		 * as POST, PUT and POSTONPUT do.
		 */
		AnnouncementsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which rebuilds the query from its text as
			// an AnnouncementsURIQueryString. getQueryString depends on that when it casts.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AnnouncementsURI setAuthHeader(AuthHeader anAuthHeader)
		{
        	super.setAuthHeader(anAuthHeader);
        	return this;
		}	
		
		@Override
		public AccountsProto.Account.Announcements GET() throws ResourceException
		{
			// Throws ClassCastException if the base returns any other message type.
			return (AccountsProto.Account.Announcements)super.GET();
		}
		
		@Override
		public AccountsProto.Account.Announcements[] GETS() throws ResourceException
		{
			// An array cast succeeds only when the runtime array was created with this element
			// type. An Object[] holding these messages would still fail.
			return (AccountsProto.Account.Announcements[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.Announcements[] next() throws ResourceException
		{
			return (AccountsProto.Account.Announcements[])super.next();
		}
		
		@Override
		public AccountsProto.Account.Announcements[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Announcements[])super.previous();
		}

		/**
		 * The base returns a plain URI for the result. It is rewrapped as this type and given this
		 * URI's auth header, so follow-up calls on it carry the same header.
		 */
		public AnnouncementsURI POST(AccountsProto.Account.Announcements toPost) throws ResourceException
		{
			URI postURI = super.POST(toPost);
			return (new AnnouncementsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AnnouncementsURI PUT(AccountsProto.Account.Announcements toPost) throws ResourceException
		{
			URI postURI = super.PUT(toPost);
			return (new AnnouncementsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AnnouncementsURI POSTONPUT(AccountsProto.Account.Announcements toPost) throws ResourceException
		{
			URI postURI = super.POSTONPUT(toPost);
			return (new AnnouncementsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the message itself rather than a URI.
		 */
		public AccountsProto.Account.Announcements POSTnGET(AccountsProto.Account.Announcements toGet) throws ResourceException
		{
			return (AccountsProto.Account.Announcements)super.POSTnGET(toGet);
		}
		
		@Override
		public AnnouncementsURI setQueryString(String queryStr)
		{
			return setQueryString(new AnnouncementsURIQueryString(this, queryStr));
		}
		
		@Override
		public AnnouncementsURI setQueryString(QueryString qs)
		{
			// Goes through the text form, so a QueryString of any class ends up stored as an
			// AnnouncementsURIQueryString.
			return setQueryString(qs.toString());
		}
		
		public AnnouncementsURI setQueryString(AnnouncementsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AnnouncementsURIQueryString getQueryString()
		{
			// Creates an empty query string on first use. This lets callers chain
			// getQueryString().setLimit(...).build() without a null check.
			if(!hasQueryString())
			{
				setQueryString(new AnnouncementsURIQueryString(this));
			}

			return (AnnouncementsURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves a self URL in this URI's REST and remote context. Unlike POST, the result is
		 * not given this URI's auth header.
		 */
		public AnnouncementsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AnnouncementsURI(uri);
		}
		
		/**
		 * Non-static inner class. build() writes back to the uri field, which need not be the
		 * enclosing instance.
		 */
		public class AnnouncementsURIQueryString extends QueryString
		{
			AnnouncementsURI uri = null;
			
			public AnnouncementsURIQueryString(AnnouncementsURI uri) 
			{
    			super(uri);
    			this.uri = uri;
			}
			
			public AnnouncementsURIQueryString(AnnouncementsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Overridden only to return this subtype, so a chain can still end in build().
			 */
			@Override
			public AnnouncementsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}		
			
			@Override
			public AnnouncementsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}		

			@Override
			public AnnouncementsURI build()
			{
				// Stores this query string on its URI and returns that URI for further calls.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This method returns UserTokenPairDetailsURI object 
	 */	
	public static UserTokenPairDetailsURI getUserTokenPairDetailsURI(Object zaid, Object zuid, Object token)
	{
		return new UserTokenPairDetailsURI(zaid, zuid, token);
	}

	/**
	 * Reachable only inside Accounts. It yields a URI with no resource name.
	 */
	private static UserTokenPairDetailsURI getUserTokenPairDetailsURI(int dummy)
	{
		return new UserTokenPairDetailsURI(dummy);
	}

	/**
	 * URI for the token pair details under Account, zaid, User, zuid, UserAllDomainsToken, token.
	 * It follows the AnnouncementsURI pattern but has no collection form.
	 */
	public static class UserTokenPairDetailsURI extends URI
	{
		UserTokenPairDetailsURI(Object zaid, Object zuid, Object token)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "User", zuid, "UserAllDomainsToken", token, "UserTokenPairDetails" }));
		}
		
		private UserTokenPairDetailsURI(int dummy)
		{
			// Passes null as the resource name. Only the private factory
			// getUserTokenPairDetailsURI(int) calls this constructor.
			super("accounts", null);
		}
		
		UserTokenPairDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so the stored query string becomes a
			// UserTokenPairDetailsURIQueryString, as getQueryString expects.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserTokenPairDetailsURI setAuthHeader(AuthHeader anAuthHeader)
		{
        	super.setAuthHeader(anAuthHeader);
        	return this;
		}	
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.next();
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.previous();
		}

		public UserTokenPairDetailsURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails toPost) throws ResourceException
		{
			URI postURI = super.POST(toPost);
			// The rewrapped URI gets no auth header from its constructor, so it is reapplied here.
			return (new UserTokenPairDetailsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public UserTokenPairDetailsURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails toPost) throws ResourceException
		{
			URI postURI = super.PUT(toPost);
			return (new UserTokenPairDetailsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public UserTokenPairDetailsURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails toPost) throws ResourceException
		{
			URI postURI = super.POSTONPUT(toPost);
			return (new UserTokenPairDetailsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails toGet) throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.POSTnGET(toGet);
		}
		
		@Override
		public UserTokenPairDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new UserTokenPairDetailsURIQueryString(this, queryStr));
		}
		
		@Override
		public UserTokenPairDetailsURI setQueryString(QueryString qs)
		{
			// Rebuilt from text, so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}
		
		public UserTokenPairDetailsURI setQueryString(UserTokenPairDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public UserTokenPairDetailsURIQueryString getQueryString()
		{
			// Lazily creates an empty query string so chained calls never start from null.
			if(!hasQueryString())
			{
				setQueryString(new UserTokenPairDetailsURIQueryString(this));
			}

			return (UserTokenPairDetailsURIQueryString)super.getQueryString();
		}

		public UserTokenPairDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserTokenPairDetailsURI(uri);
		}
		
		public class UserTokenPairDetailsURIQueryString extends QueryString
		{
			UserTokenPairDetailsURI uri = null;
			
			public UserTokenPairDetailsURIQueryString(UserTokenPairDetailsURI uri) 
			{
    			super(uri);
    			this.uri = uri;
			}
			
			public UserTokenPairDetailsURIQueryString(UserTokenPairDetailsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public UserTokenPairDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}		
			
			@Override
			public UserTokenPairDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}		

			@Override
			public UserTokenPairDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This method returns AccountJoinRequestsURI object 
	 */	
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object zaid, Object zuid)
	{
		return new AccountJoinRequestsURI(zaid, zuid);
	}

	/**
	 * Without zuid, names the account's whole AccountJoinRequests collection.
	 */
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object zaid)
	{
		return new AccountJoinRequestsURI(zaid);
	}

	/**
	 * URI for join requests under an account. It follows the AnnouncementsURI pattern.
	 */
	public static class AccountJoinRequestsURI extends URI
	{
		AccountJoinRequestsURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "AccountJoinRequests", zuid }));
		}

		AccountJoinRequestsURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "AccountJoinRequests" }));
		}
		
		AccountJoinRequestsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so getQueryString's cast to
			// AccountJoinRequestsURIQueryString holds.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountJoinRequestsURI setAuthHeader(AuthHeader anAuthHeader)
		{
        	super.setAuthHeader(anAuthHeader);
        	return this;
		}	
		
		@Override
		public AccountsProto.Account.AccountJoinRequests GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] next() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests[])super.next();
		}
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests[])super.previous();
		}

		public AccountJoinRequestsURI POST(AccountsProto.Account.AccountJoinRequests toPost) throws ResourceException
		{
			URI postURI = super.POST(toPost);
			// Reapplies the auth header, which the rewrapping constructor does not set.
			return (new AccountJoinRequestsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountJoinRequestsURI PUT(AccountsProto.Account.AccountJoinRequests toPost) throws ResourceException
		{
			URI postURI = super.PUT(toPost);
			return (new AccountJoinRequestsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountJoinRequestsURI POSTONPUT(AccountsProto.Account.AccountJoinRequests toPost) throws ResourceException
		{
			URI postURI = super.POSTONPUT(toPost);
			return (new AccountJoinRequestsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AccountJoinRequests POSTnGET(AccountsProto.Account.AccountJoinRequests toGet) throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests)super.POSTnGET(toGet);
		}
		
		@Override
		public AccountJoinRequestsURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountJoinRequestsURIQueryString(this, queryStr));
		}
		
		@Override
		public AccountJoinRequestsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AccountJoinRequestsURI setQueryString(AccountJoinRequestsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AccountJoinRequestsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountJoinRequestsURIQueryString(this));
			}

			return (AccountJoinRequestsURIQueryString)super.getQueryString();
		}

		public AccountJoinRequestsURI getInstance(String selfUrl)
		{
			// The returned URI carries no auth header from this one.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountJoinRequestsURI(uri);
		}
		
		public class AccountJoinRequestsURIQueryString extends QueryString
		{
			AccountJoinRequestsURI uri = null;
			
			public AccountJoinRequestsURIQueryString(AccountJoinRequestsURI uri) 
			{
    			super(uri);
    			this.uri = uri;
			}
			
			public AccountJoinRequestsURIQueryString(AccountJoinRequestsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AccountJoinRequestsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}		
			
			@Override
			public AccountJoinRequestsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}		

			@Override
			public AccountJoinRequestsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This method returns TrustedDomainURI object 
	 */	
	public static TrustedDomainURI getTrustedDomainURI(Object zaid, Object zuid, Object trusted_domain)
	{
		return new TrustedDomainURI(zaid, zuid, trusted_domain);
	}

	public static TrustedDomainURI getTrustedDomainURI(Object zaid, Object zuid)
	{
		return new TrustedDomainURI(zaid, zuid);
	}

	/**
	 * URI for a user's trusted domains under Account, zaid, User, zuid. It follows the
	 * AnnouncementsURI pattern.
	 */
	public static class TrustedDomainURI extends URI
	{
		TrustedDomainURI(Object zaid, Object zuid, Object trusted_domain)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "User", zuid, "TrustedDomain", trusted_domain }));
		}

		TrustedDomainURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "User", zuid, "TrustedDomain" }));
		}
		
		TrustedDomainURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so getQueryString's cast to
			// TrustedDomainURIQueryString holds.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public TrustedDomainURI setAuthHeader(AuthHeader anAuthHeader)
		{
        	super.setAuthHeader(anAuthHeader);
        	return this;
		}	
		
		@Override
		public AccountsProto.Account.User.TrustedDomain GET() throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.TrustedDomain[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.TrustedDomain[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain[])super.next();
		}
		
		@Override
		public AccountsProto.Account.User.TrustedDomain[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain[])super.previous();
		}

		public TrustedDomainURI POST(AccountsProto.Account.User.TrustedDomain toPost) throws ResourceException
		{
			URI postURI = super.POST(toPost);
			// Reapplies the auth header, which the rewrapping constructor does not set.
			return (new TrustedDomainURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public TrustedDomainURI PUT(AccountsProto.Account.User.TrustedDomain toPost) throws ResourceException
		{
			URI postURI = super.PUT(toPost);
			return (new TrustedDomainURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public TrustedDomainURI POSTONPUT(AccountsProto.Account.User.TrustedDomain toPost) throws ResourceException
		{
			URI postURI = super.POSTONPUT(toPost);
			return (new TrustedDomainURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.TrustedDomain POSTnGET(AccountsProto.Account.User.TrustedDomain toGet) throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain)super.POSTnGET(toGet);
		}
		
		@Override
		public TrustedDomainURI setQueryString(String queryStr)
		{
			return setQueryString(new TrustedDomainURIQueryString(this, queryStr));
		}
		
		@Override
		public TrustedDomainURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public TrustedDomainURI setQueryString(TrustedDomainURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public TrustedDomainURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TrustedDomainURIQueryString(this));
			}

			return (TrustedDomainURIQueryString)super.getQueryString();
		}

		public TrustedDomainURI getInstance(String selfUrl)
		{
			// The returned URI carries no auth header from this one.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new TrustedDomainURI(uri);
		}
		
		public class TrustedDomainURIQueryString extends QueryString
		{
			TrustedDomainURI uri = null;
			
			public TrustedDomainURIQueryString(TrustedDomainURI uri) 
			{
    			super(uri);
    			this.uri = uri;
			}
			
			public TrustedDomainURIQueryString(TrustedDomainURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public TrustedDomainURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}		
			
			@Override
			public TrustedDomainURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}		

			@Override
			public TrustedDomainURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This method returns UserInfoURI object 
	 */	
	public static UserInfoURI getUserInfoURI(Object zaid, Object zuid)
	{
		return new UserInfoURI(zaid, zuid);
	}

	/**
	 * Reachable only inside Accounts.
	 */
	private static UserInfoURI getUserInfoURI(int dummy)
	{
		return new UserInfoURI(dummy);
	}
}
