package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * Typed URI wrapper classes for account resources, with factory methods that build them
 * and query string builders for each one.
 */
public class Accounts extends com.zoho.accounts.base.Accounts 
{
	/**
	 * Typed URI for group properties under an account. GET, GETS and the write methods are
	 * narrowed to GroupProperties types.
	 */
	public static class GroupPropertiesURI extends URI
	{
		GroupPropertiesURI(Object zaid, Object zgid, Object prop_name)
		{
			// Segments are joined by '/', so zaid 5, zgid 7 and prop_name "x" give
			// Account/5/Group/7/GroupProperties/x.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Group", zgid, "GroupProperties", prop_name}));
		}
		GroupPropertiesURI(Object zaid, Object zgid)
		{
			// Without prop_name the path stops at GroupProperties, naming all properties of the
			// group instead of a single one.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Group", zgid, "GroupProperties"}));
		}
	
		/**
		 * Rebuilds a typed wrapper from a generic URI by copying its resource name, query string
		 * and representation. The auth header is not copied, so callers that need it must set it
		 * again, as POST and PUT do.
		 */
		GroupPropertiesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// The cast selects the setQueryString(QueryString) overload. That overload goes
			// through toString and re-parses the text into a GroupPropertiesURIQueryString bound
			// to this new URI, not to the source URI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public GroupPropertiesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupProperties)super.GET();
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties[] GETS() throws ResourceException
		{
			// The base returns an untyped array. If its element type is not GroupProperties, this
			// cast throws ClassCastException.
			return (AccountsProto.Account.Group.GroupProperties[])(AccountsProto.Account.Group.GroupProperties[])super.GETS();
		}
		@Override
		public AccountsProto.Account.Group.GroupProperties[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupProperties[])(AccountsProto.Account.Group.GroupProperties[])super.next();
		}
		@Override
		public AccountsProto.Account.Group.GroupProperties[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupProperties[])(AccountsProto.Account.Group.GroupProperties[])super.previous();
		}
		public GroupPropertiesURI POST(AccountsProto.Account.Group.GroupProperties m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new wrapper starts without an auth header, so the caller's header is copied onto
			// it and follow-up calls on the result use the same credentials.
			return new GroupPropertiesURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public GroupPropertiesURI PUT(AccountsProto.Account.Group.GroupProperties m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new GroupPropertiesURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public GroupPropertiesURI POSTONPUT(AccountsProto.Account.Group.GroupProperties m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new GroupPropertiesURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.Group.GroupProperties POSTnGET(AccountsProto.Account.Group.GroupProperties m) throws ResourceException
		{
			// Unlike POST, this returns the entity itself rather than a URI to it.
			return (AccountsProto.Account.Group.GroupProperties)super.POSTnGET(m);
		}
		@Override
		public GroupPropertiesURI setQueryString(String queryStr)
		{
			return setQueryString (new GroupPropertiesURIQueryString(this, queryStr));
		}
		
		@Override
		public GroupPropertiesURI setQueryString(QueryString qs)
		{
			// Round-tripping through the string form lets any QueryString, even one built for
			// another URI, be stored as this class's own subclass. The cast in getQueryString
			// relies on that.
			return setQueryString(qs.toString());
		}

		public GroupPropertiesURI setQueryString (GroupPropertiesURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public GroupPropertiesURIQueryString getQueryString()
		{
			// Creates an empty typed query string on first access, so callers can chain setLimit
			// or setCriteria and then build without checking for null.
			if ( !hasQueryString())
			{
				setQueryString(new GroupPropertiesURIQueryString(this));
			}
			// Holds because every setter in this class stores a GroupPropertiesURIQueryString. A
			// plain QueryString stored any other way would throw ClassCastException here.
			return (GroupPropertiesURIQueryString)super.getQueryString();
		}
		public GroupPropertiesURI getInstance(String selfUrl) 
		{
	        // Resolves a self link using this URI's REST context and switched remote context.
	        // Unlike POST and PUT, the result gets no auth header.
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new GroupPropertiesURI(uri);
		}
		/**
		 * Query string tied to one GroupPropertiesURI. Its setters return this subtype so limits
		 * and criteria can be chained before build.
		 */
		public class GroupPropertiesURIQueryString extends QueryString
		{
			/**
			 * Both constructors set this, and build depends on it.
			 */
			GroupPropertiesURI uri = null;
			
			public GroupPropertiesURIQueryString(GroupPropertiesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public GroupPropertiesURIQueryString(GroupPropertiesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public GroupPropertiesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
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
				// Ends a builder chain by storing this query string on its owning URI and
				// returning that URI.
				return uri.setQueryString(this);
			}
		}
	}
	public static UserURI getUserURI(Object zaid, Object zuid)
	{
		return new UserURI(zaid, zuid);
	}
	public static UserURI getUserURI(Object zaid)
	{
		return new UserURI(zaid);
	}
	/**
	 * Typed URI for users of an account. It follows the same pattern as GroupPropertiesURI.
	 */
	public static class UserURI extends URI
	{
		UserURI(Object zaid, Object zuid)
		{
			// zaid 5 and zuid 9 give Account/5/User/9.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid}));
		}
		UserURI(Object zaid)
		{
			// Without zuid the path ends at User.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User"}));
		}
	
		/**
		 * Same rebuild as GroupPropertiesURI(URI); the auth header is not carried over.
		 */
		UserURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// Goes through the QueryString overload so the copy is bound to this UserURI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User GET() throws ResourceException
		{
			return (AccountsProto.Account.User)super.GET();
		}

		@Override
		public AccountsProto.Account.User[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User[])(AccountsProto.Account.User[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User[] next() throws ResourceException
		{
			return (AccountsProto.Account.User[])(AccountsProto.Account.User[])super.next();
		}
		@Override
		public AccountsProto.Account.User[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User[])(AccountsProto.Account.User[])super.previous();
		}
		public UserURI POST(AccountsProto.Account.User m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Re-applies the caller's auth header to the wrapper around the returned URI.
			return new UserURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public UserURI PUT(AccountsProto.Account.User m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public UserURI POSTONPUT(AccountsProto.Account.User m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.User POSTnGET(AccountsProto.Account.User m) throws ResourceException
		{
			return (AccountsProto.Account.User)super.POSTnGET(m);
		}
		@Override
		public UserURI setQueryString(String queryStr)
		{
			return setQueryString (new UserURIQueryString(this, queryStr));
		}
		
		@Override
		public UserURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserURI setQueryString (UserURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public UserURIQueryString getQueryString()
		{
			if ( !hasQueryString())
			{
				setQueryString(new UserURIQueryString(this));
			}
			// Safe only while every setter stores a UserURIQueryString.
			return (UserURIQueryString)super.getQueryString();
		}
		public UserURI getInstance(String selfUrl) 
		{
	        // The returned URI has no auth header.
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new UserURI(uri);
		}
		public class UserURIQueryString extends QueryString
		{
			UserURI uri = null;
			
			public UserURIQueryString(UserURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserURIQueryString(UserURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public UserURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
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
		}
	}
	public static AccountMemberURI getAccountMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object zid)
	{
		return new AccountMemberURI(zaid, zaaid, sub_service_type, zid);
	}
	public static AccountMemberURI getAccountMemberURI(Object zaid, Object zaaid, Object sub_service_type)
	{
		return new AccountMemberURI(zaid, zaaid, sub_service_type);
	}
	/**
	 * Typed URI for account members, nested three levels below the account.
	 */
	public static class AccountMemberURI extends URI
	{
		AccountMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object zid)
		{
			// zaid 1, zaaid 2, sub_service_type 3 and zid 4 give
			// Account/1/AppAccount/2/AppAccountService/3/AccountMember/4.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountMember", zid}));
		}
		AccountMemberURI(Object zaid, Object zaaid, Object sub_service_type)
		{
			// Without zid the path ends at AccountMember.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountMember"}));
		}
	
		AccountMemberURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// The QueryString overload rebinds the copied query string to this URI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AccountMemberURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.previous();
		}
		public AccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AccountMemberURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountMemberURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountMemberURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)super.POSTnGET(m);
		}
		@Override
		public AccountMemberURI setQueryString(String queryStr)
		{
			return setQueryString (new AccountMemberURIQueryString(this, queryStr));
		}
		
		@Override
		public AccountMemberURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountMemberURI setQueryString (AccountMemberURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public AccountMemberURIQueryString getQueryString()
		{
			if ( !hasQueryString())
			{
				setQueryString(new AccountMemberURIQueryString(this));
			}
			// Safe only while every setter stores an AccountMemberURIQueryString.
			return (AccountMemberURIQueryString)super.getQueryString();
		}
		public AccountMemberURI getInstance(String selfUrl) 
		{
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new AccountMemberURI(uri);
		}
		public class AccountMemberURIQueryString extends QueryString
		{
			AccountMemberURI uri = null;
			
			public AccountMemberURIQueryString(AccountMemberURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountMemberURIQueryString(AccountMemberURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public AccountMemberURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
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
		}
	}
	public static UserPhotoURI getUserPhotoURI(Object zaid, Object zuid)
	{
		return new UserPhotoURI(zaid, zuid);
	}
	/**
	 * Private, so code outside Accounts can only get a UserPhotoURI by passing both ids.
	 */
	private static UserPhotoURI getUserPhotoURI(int dummy)
	{
		return new UserPhotoURI(dummy);
	}
	/**
	 * Typed URI for a user's photo. The only public factory needs both zaid and zuid, and there is
	 * no form without zuid.
	 */
	public static class UserPhotoURI extends URI
	{
		UserPhotoURI(Object zaid, Object zuid)
		{
			// zaid 5 and zuid 9 give Account/5/User/9/UserPhoto.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid, "UserPhoto"}));
		}
		/**
		 * The argument is never read. This builds a URI with a null resource name and is called
		 * only from getUserPhotoURI(int).
		 */
		private UserPhotoURI(int dummy)
		{
			super("accounts",  null);
		}
		UserPhotoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// The QueryString overload rebinds the copied query string to this URI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserPhotoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserPhoto GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto)super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserPhoto[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[])(AccountsProto.Account.User.UserPhoto[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserPhoto[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[])(AccountsProto.Account.User.UserPhoto[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserPhoto[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[])(AccountsProto.Account.User.UserPhoto[])super.previous();
		}
		public UserPhotoURI POST(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new UserPhotoURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public UserPhotoURI PUT(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserPhotoURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public UserPhotoURI POSTONPUT(AccountsProto.Account.User.UserPhoto m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserPhotoURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.User.UserPhoto POSTnGET(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto)super.POSTnGET(m);
		}
		@Override
		public UserPhotoURI setQueryString(String queryStr)
		{
			return setQueryString (new UserPhotoURIQueryString(this, queryStr));
		}
		
		@Override
		public UserPhotoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserPhotoURI setQueryString (UserPhotoURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public UserPhotoURIQueryString getQueryString()
		{
			if ( !hasQueryString())
			{
				setQueryString(new UserPhotoURIQueryString(this));
			}
			// Safe only while every setter stores a UserPhotoURIQueryString.
			return (UserPhotoURIQueryString)super.getQueryString();
		}
		public UserPhotoURI getInstance(String selfUrl) 
		{
	        // The returned URI has no auth header.
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new UserPhotoURI(uri);
		}
		public class UserPhotoURIQueryString extends QueryString
		{
			UserPhotoURI uri = null;
			
			public UserPhotoURIQueryString(UserPhotoURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserPhotoURIQueryString(UserPhotoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public UserPhotoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public UserPhotoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public UserPhotoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid, Object question_apl)
	{
		return new SecurityQAURI(zaid, zuid, question_apl);
	}
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid)
	{
		return new SecurityQAURI(zaid, zuid);
	}
	/**
	 * Typed URI for a user's security questions and answers.
	 */
	public static class SecurityQAURI extends URI
	{
		SecurityQAURI(Object zaid, Object zuid, Object question_apl)
		{
			// zaid 5, zuid 9 and question_apl "q" give Account/5/User/9/SecurityQA/q.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid, "SecurityQA", question_apl}));
		}
		SecurityQAURI(Object zaid, Object zuid)
		{
			// Without question_apl the path ends at SecurityQA.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid, "SecurityQA"}));
		}
	
		SecurityQAURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// The QueryString overload rebinds the copied query string to this URI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public SecurityQAURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.SecurityQA GET() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.GET();
		}

		@Override
		public AccountsProto.Account.User.SecurityQA[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])(AccountsProto.Account.User.SecurityQA[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.SecurityQA[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])(AccountsProto.Account.User.SecurityQA[])super.next();
		}
		@Override
		public AccountsProto.Account.User.SecurityQA[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])(AccountsProto.Account.User.SecurityQA[])super.previous();
		}
		public SecurityQAURI POST(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Re-applies the caller's auth header to the returned wrapper.
			return new SecurityQAURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public SecurityQAURI PUT(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SecurityQAURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public SecurityQAURI POSTONPUT(AccountsProto.Account.User.SecurityQA m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SecurityQAURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.User.SecurityQA POSTnGET(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.POSTnGET(m);
		}
		@Override
		public SecurityQAURI setQueryString(String queryStr)
		{
			return setQueryString (new SecurityQAURIQueryString(this, queryStr));
		}
		
		@Override
		public SecurityQAURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public SecurityQAURI setQueryString (SecurityQAURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public SecurityQAURIQueryString getQueryString()
		{
			if ( !hasQueryString())
			{
				setQueryString(new SecurityQAURIQueryString(this));
			}
			// Safe only while every setter stores a SecurityQAURIQueryString.
			return (SecurityQAURIQueryString)super.getQueryString();
		}
		public SecurityQAURI getInstance(String selfUrl) 
		{
	        // The returned URI has no auth header.
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new SecurityQAURI(uri);
		}
		public class SecurityQAURIQueryString extends QueryString
		{
			SecurityQAURI uri = null;
			
			public SecurityQAURIQueryString(SecurityQAURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SecurityQAURIQueryString(SecurityQAURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public SecurityQAURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public SecurityQAURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public SecurityQAURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Both zaid and zaaid are required; there is no public form with fewer ids.
	 */
	public static AppAccountLogoURI getAppAccountLogoURI(Object zaid, Object zaaid)
	{
		return new AppAccountLogoURI(zaid, zaaid);
	}
	/**
	 * Private and takes no ids; the argument is only passed on.
	 */
	private static AppAccountLogoURI getAppAccountLogoURI(int dummy)
	{
		return new AppAccountLogoURI(dummy);
	}
}
