package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts 
{
	
//########################################Authorized IP URI Starts ###########################  	//No i18n

	public static class AuthorizedIpURI extends URI
	{
		/**
		 * There is no static factory for this type and its constructors are package-private, so
		 * only code in com.zoho.accounts can create one. The segment order mirrors the nesting of
		 * AccountsProto.Account.AuthDomain.AuthorizedIp.
		 */
		AuthorizedIpURI(Object zaid,Object domain_name,Object from_ip)
		{
			super("accounts",combine('/',"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp",from_ip));  //No i18n
		}
		
		/**
		 * This form has no trailing from_ip segment, so the path names the authorized IPs under
		 * the domain as a whole.
		 */
		AuthorizedIpURI(Object zaid,Object domain_name)
		{
			super("accounts",combine('/',"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp"));  //No i18n
		}
		
		AuthorizedIpURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());  //No i18n
			// This runs the overridden setQueryString(QueryString), so the source query string is
			// rebuilt from its text into an AuthorizedIpURIQueryString rather than shared as the
			// same object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AuthorizedIpURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp GET() throws ResourceException
		{
			// The cast narrows the untyped result and throws ClassCastException if the response is
			// some other message type.
			return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] GETS() throws ResourceException { return (AccountsProto.Account.AuthDomain.AuthorizedIp[])(AccountsProto.Account.AuthDomain.AuthorizedIp[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] next() throws ResourceException { return (AccountsProto.Account.AuthDomain.AuthorizedIp[])(AccountsProto.Account.AuthDomain.AuthorizedIp[])super.next(); }
		
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] previous() throws ResourceException { return (AccountsProto.Account.AuthDomain.AuthorizedIp[])(AccountsProto.Account.AuthDomain.AuthorizedIp[])super.previous(); }
		
		public AuthorizedIpURI POST(AccountsProto.Account.AuthDomain.AuthorizedIp m)throws ResourceException
		{
			URI uri=super.POST(m);			
			
				// The copy constructor carries over only the resource name, query string and
				// representation. The auth header must be reapplied here, or the returned URI
				// would have none.
				return new AuthorizedIpURI(uri)
				.setAuthHeader(this.getAuthHeader());
		}
		
		public AuthorizedIpURI PUT(AccountsProto.Account.AuthDomain.AuthorizedIp m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			// The auth header is reapplied for the same reason as in POST.
			return new AuthorizedIpURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AuthorizedIpURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthorizedIp m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new AuthorizedIpURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.AuthDomain.AuthorizedIp POSTnGET(AccountsProto.Account.AuthDomain.AuthorizedIp m)throws ResourceException
		{			
			return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.POSTnGET(m);
		}
		
		@Override
		public AuthorizedIpURI setQueryString(String queryStr)
		{
			// This call resolves to the typed overload below, because it is the most specific
			// match. Without that overload, this method and setQueryString(QueryString) would call
			// each other until the stack overflows.
			return setQueryString(new AuthorizedIpURIQueryString(this,queryStr));
		}
		
		@Override
		public AuthorizedIpURI setQueryString(QueryString qs)
		{
			// Any QueryString is flattened to text and rebuilt as the typed subclass bound to this
			// URI. That keeps the downcast in getQueryString valid for every value stored through
			// these setters.
			return setQueryString(qs.toString());
		}
		
		public AuthorizedIpURI setQueryString(AuthorizedIpURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AuthorizedIpURIQueryString getQueryString()
		{
			// On the first call this attaches an empty typed query string, so callers can chain
			// setLimit or setCriteria without a null check. Because of this, even a read changes
			// this URI.
			if(!hasQueryString())
				setQueryString(new AuthorizedIpURIQueryString(this));
			return (AuthorizedIpURIQueryString)super.getQueryString();	
		}
		
		
		
		public AuthorizedIpURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// Unlike POST, PUT and POSTONPUT, this method copies no auth header onto the returned
			// URI.
			return new AuthorizedIpURI(uri);
		}	
		
	
		/**
		 * This is an inner, non-static class, so each instance stays tied to the URI it was
		 * created for. build() writes the query string back to that URI.
		 */
		public class AuthorizedIpURIQueryString extends QueryString
		{
			AuthorizedIpURI uri = null;
			
			public AuthorizedIpURIQueryString(AuthorizedIpURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AuthorizedIpURIQueryString(AuthorizedIpURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public AuthorizedIpURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override
			public AuthorizedIpURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public AuthorizedIpURI build()
			{
				// This returns the owning URI rather than the query string. A chain like
				// getQueryString().setLimit(0, 10).build() therefore ends with the URI ready to
				// send.
				return uri.setQueryString(this);
			}

		}

	} //AuthorizedIpURI
//Authorized IP URI Ends	
	
//########################################Domain URI Starts ###########################
	
	public static DomainURI getDomainURI(Object zaid,Object domain)
	{
		return new DomainURI(zaid,domain);
	}
	
	public static DomainURI getDomainURI(Object zaid)
	{
		return new DomainURI(zaid);
	}

	public static class DomainURI extends URI
	{

		DomainURI(Object zaid,Object domain_name)
		{
			// Domain sits directly under Account, unlike AuthorizedIp, which sits under
			// AuthDomain.
			super("accounts",combine('/',"Account",zaid,"Domain",domain_name)); //No I18N
		}
		
		DomainURI(Object zaid)
		{
			// This form has no trailing domain_name segment, so the path names all domains of the
			// account.
			super("accounts",combine('/',"Account",zaid,"Domain")); //No I18N
		}

		
		DomainURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName()); //No I18N
			// As in AuthorizedIpURI, the overridden setter rebuilds this as a
			// DomainURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public DomainURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.Domain GET() throws ResourceException
		{
			return (AccountsProto.Account.Domain)super.GET();
		}
		@Override
		public AccountsProto.Account.Domain[] GETS() throws ResourceException { return (AccountsProto.Account.Domain[])(AccountsProto.Account.Domain[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.Domain[] next() throws ResourceException { return (AccountsProto.Account.Domain[])(AccountsProto.Account.Domain[])super.next(); }
		
		@Override
		public AccountsProto.Account.Domain[] previous() throws ResourceException { return (AccountsProto.Account.Domain[])(AccountsProto.Account.Domain[])super.previous(); }
		
		public DomainURI POST(AccountsProto.Account.Domain m)throws ResourceException
		{
			URI uri=super.POST(m);		
			
			// The copy constructor drops the auth header, so it is set again on the result.
			return new DomainURI(uri)
			.setAuthHeader(this.getAuthHeader());
		}
		
		public DomainURI PUT(AccountsProto.Account.Domain m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			return new DomainURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public DomainURI POSTONPUT(AccountsProto.Account.Domain m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new DomainURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.Domain POSTnGET(AccountsProto.Account.Domain m)throws ResourceException
		{			
			return (AccountsProto.Account.Domain)super.POSTnGET(m);
		}
		
		@Override
		public DomainURI setQueryString(String queryStr)
		{
			// This resolves to the DomainURIQueryString overload; removing that overload would
			// make the String and QueryString setters recurse into each other.
			return setQueryString(new DomainURIQueryString(this,queryStr));
		}
		
		@Override
		public DomainURI setQueryString(QueryString qs)
		{
			// Converting through text guarantees the stored query string is a
			// DomainURIQueryString.
			return setQueryString(qs.toString());
		}
		
		public DomainURI setQueryString(DomainURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public DomainURIQueryString getQueryString()
		{
			// Creating the typed query string lazily keeps the cast below from failing on a URI
			// that has none yet.
			if(!hasQueryString())
				setQueryString(new DomainURIQueryString(this));
			return (DomainURIQueryString)super.getQueryString();	
		}
		
		
		
		public DomainURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// No auth header is carried onto this URI.
			return new DomainURI(uri);
		}	
		
	
		public class DomainURIQueryString extends QueryString
		{
			DomainURI uri = null;
			
			public DomainURIQueryString(DomainURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public DomainURIQueryString(DomainURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public DomainURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override
			public DomainURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public DomainURI build()
			{
				return uri.setQueryString(this);
			}

		}

	} //DomainURI
//Domain URI Ends	
	
//########################################Announcements URI Starts ###########################  	//No i18n

	
	public static AnnouncementsURI getAnnouncementsURI(Object zaid,Object announcement_id)
	{
		return new AnnouncementsURI(zaid,announcement_id);
	}
	
	public static AnnouncementsURI getAnnouncementsURI(Object zaid)
	{
		return new AnnouncementsURI(zaid);
	}
	
	public static class AnnouncementsURI extends URI
	{
		AnnouncementsURI(Object zaid,Object announcement_id)
		{
			super("accounts",combine('/',"Account",zaid,"Announcements",announcement_id));  //No i18n
		}
		
		AnnouncementsURI(Object zaid)
		{
			super("accounts",combine('/',"Account",zaid,"Announcements"));  //No i18n
		}
		
		AnnouncementsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());  //No i18n
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AnnouncementsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.Announcements GET() throws ResourceException
		{
			return (AccountsProto.Account.Announcements)super.GET();
		}
		@Override
		public AccountsProto.Account.Announcements[] GETS() throws ResourceException { return (AccountsProto.Account.Announcements[])(AccountsProto.Account.Announcements[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.Announcements[] next() throws ResourceException { return (AccountsProto.Account.Announcements[])(AccountsProto.Account.Announcements[])super.next(); }
		
		@Override
		public AccountsProto.Account.Announcements[] previous() throws ResourceException { return (AccountsProto.Account.Announcements[])(AccountsProto.Account.Announcements[])super.previous(); }
		
		public AnnouncementsURI POST(AccountsProto.Account.Announcements m)throws ResourceException
		{
			URI uri=super.POST(m);			
			
				// The auth header is reapplied because the copy constructor does not carry it.
				return new AnnouncementsURI(uri)
				.setAuthHeader(this.getAuthHeader());
		}
		
		public AnnouncementsURI PUT(AccountsProto.Account.Announcements m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			return new AnnouncementsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AnnouncementsURI POSTONPUT(AccountsProto.Account.Announcements m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new AnnouncementsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.Announcements POSTnGET(AccountsProto.Account.Announcements m)throws ResourceException
		{			
			return (AccountsProto.Account.Announcements)super.POSTnGET(m);
		}
		
		@Override
		public AnnouncementsURI setQueryString(String queryStr)
		{
			// This resolves to the typed overload; the same recursion rule applies as in
			// DomainURI.
			return setQueryString(new AnnouncementsURIQueryString(this,queryStr));
		}
		
		@Override
		public AnnouncementsURI setQueryString(QueryString qs)
		{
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
			// Creating the typed query string lazily lets the cast below succeed on a URI that has
			// none yet.
			if(!hasQueryString())
				setQueryString(new AnnouncementsURIQueryString(this));
			return (AnnouncementsURIQueryString)super.getQueryString();	
		}
		
		
		
		public AnnouncementsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// No auth header is carried onto this URI.
			return new AnnouncementsURI(uri);
		}	
		
	
		public class AnnouncementsURIQueryString extends QueryString
		{
			AnnouncementsURI uri = null;
			
			public AnnouncementsURIQueryString(AnnouncementsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AnnouncementsURIQueryString(AnnouncementsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public AnnouncementsURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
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
				return uri.setQueryString(this);
			}

		}

	} //AnnouncementsURI
//Announcements URI Ends	
	
//########################################User Token Pair Details URI Starts ###########################
	
	public static UserTokenPairDetailsURI getUserTokenPairDetailsURI(Object zaid,Object zuid,Object token)
	{
		return new UserTokenPairDetailsURI(zaid,zuid,token);
	}

		/**
		 * This method is private, so a URI with no resource path cannot be obtained from outside
		 * Accounts.
		 */
		private static UserTokenPairDetailsURI getUserTokenPairDetailsURI(int dummy)
	{
		return new UserTokenPairDetailsURI(dummy);
	}

	public static class UserTokenPairDetailsURI extends URI
	{


		UserTokenPairDetailsURI(Object zaid,Object zuid,Object token)
		{
			// Every path built here ends in UserTokenPairDetails; no public form omits zuid or
			// token.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"UserTokenPairDetails")); //No I18N
		}

		/**
		 * The int only selects this signature; its value is ignored, and null is passed as the
		 * resource path.
		 */
		private UserTokenPairDetailsURI(int dummy)
		{
			super("accounts",null); //No I18N
		}

		
		UserTokenPairDetailsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName()); //No I18N
			// The overridden setter rebuilds the query string as
			// UserTokenPairDetailsURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserTokenPairDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] GETS() throws ResourceException { return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] next() throws ResourceException { return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.next(); }
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] previous() throws ResourceException { return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.previous(); }
		
		public UserTokenPairDetailsURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m)throws ResourceException
		{
			URI uri=super.POST(m);		
			
			// The auth header is reapplied because the copy constructor does not carry it.
			return new UserTokenPairDetailsURI(uri)
			.setAuthHeader(this.getAuthHeader());
		}
		
		public UserTokenPairDetailsURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			return new UserTokenPairDetailsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public UserTokenPairDetailsURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new UserTokenPairDetailsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m)throws ResourceException
		{			
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.POSTnGET(m);
		}
		
		@Override
		public UserTokenPairDetailsURI setQueryString(String queryStr)
		{
			// This resolves to the typed overload; without it, the two setters would recurse into
			// each other.
			return setQueryString(new UserTokenPairDetailsURIQueryString(this,queryStr));
		}
		
		@Override
		public UserTokenPairDetailsURI setQueryString(QueryString qs)
		{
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
			if(!hasQueryString())
				setQueryString(new UserTokenPairDetailsURIQueryString(this));
			return (UserTokenPairDetailsURIQueryString)super.getQueryString();	
		}
		
		
		
		public UserTokenPairDetailsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// No auth header is carried onto this URI.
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
			
			public UserTokenPairDetailsURIQueryString(UserTokenPairDetailsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public UserTokenPairDetailsURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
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

	} //UserTokenPairDetailsURI
//User Token Pair Details URI Ends	
	
//########################################Account Join Requests URI Starts ###########################
	
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object zaid,Object zuid)
	{
		return new AccountJoinRequestsURI(zaid,zuid);
	}
	
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object zaid)
	{
		return new AccountJoinRequestsURI(zaid);
	}

	public static class AccountJoinRequestsURI extends URI
	{

		AccountJoinRequestsURI(Object zaid,Object zuid)
		{
			// The zuid is the last segment, so this URI addresses one user's join request within
			// the account.
			super("accounts",combine('/',"Account",zaid,"AccountJoinRequests",zuid)); //No I18N
		}
		
		AccountJoinRequestsURI(Object zaid)
		{
			// This form has no zuid segment, so the path names all join requests of the account.
			super("accounts",combine('/',"Account",zaid,"AccountJoinRequests")); //No I18N
		}

		
		AccountJoinRequestsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName()); //No I18N
			// The overridden setter rebuilds the query string as
			// AccountJoinRequestsURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountJoinRequestsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AccountJoinRequests GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests)super.GET();
		}
		@Override
		public AccountsProto.Account.AccountJoinRequests[] GETS() throws ResourceException { return (AccountsProto.Account.AccountJoinRequests[])(AccountsProto.Account.AccountJoinRequests[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] next() throws ResourceException { return (AccountsProto.Account.AccountJoinRequests[])(AccountsProto.Account.AccountJoinRequests[])super.next(); }
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] previous() throws ResourceException { return (AccountsProto.Account.AccountJoinRequests[])(AccountsProto.Account.AccountJoinRequests[])super.previous(); }
		
		public AccountJoinRequestsURI POST(AccountsProto.Account.AccountJoinRequests m)throws ResourceException
		{
			URI uri=super.POST(m);		
			
			// The auth header is reapplied because the copy constructor does not carry it.
			return new AccountJoinRequestsURI(uri)
			.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountJoinRequestsURI PUT(AccountsProto.Account.AccountJoinRequests m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			return new AccountJoinRequestsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountJoinRequestsURI POSTONPUT(AccountsProto.Account.AccountJoinRequests m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new AccountJoinRequestsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.AccountJoinRequests POSTnGET(AccountsProto.Account.AccountJoinRequests m)throws ResourceException
		{			
			return (AccountsProto.Account.AccountJoinRequests)super.POSTnGET(m);
		}
		
		@Override
		public AccountJoinRequestsURI setQueryString(String queryStr)
		{
			// This resolves to the typed overload; without it, the two setters would recurse into
			// each other.
			return setQueryString(new AccountJoinRequestsURIQueryString(this,queryStr));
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
			// Creating the typed query string lazily lets the cast below succeed on a URI that has
			// none yet.
			if(!hasQueryString())
				setQueryString(new AccountJoinRequestsURIQueryString(this));
			return (AccountJoinRequestsURIQueryString)super.getQueryString();	
		}
		
		
		
		public AccountJoinRequestsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// No auth header is carried onto this URI.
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
			
			public AccountJoinRequestsURIQueryString(AccountJoinRequestsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public AccountJoinRequestsURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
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
				// This returns the owning URI so the chain ends with a URI that can be sent.
				return uri.setQueryString(this);
			}

		}

	} //AccountJoinRequestsURI
//Account Join Requests URI Ends	

} //Accounts
