package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Root class of <b>accounts</b> namespace.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * URI handler for the UserOAuthApps resource of one user in one account. Each request method
	 * casts the base result to the matching proto type, so a result of any other type fails with
	 * ClassCastException.
	 */
	public static class UserOAuthAppsURI extends URI
	{
		/**
		 * Path segments, in order: Account, zaid, User, zuid, UserOAuthApps, app_client_zid. This
		 * form names a single app entry.
		 */
		UserOAuthAppsURI(Object zaid,Object zuid, Object app_client_zid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserOAuthApps", app_client_zid));
		}
		
		/**
		 * The same path without the app id, naming the user's UserOAuthApps as a whole.
		 */
		UserOAuthAppsURI(Object zaid,Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserOAuthApps"));
		}
		
		UserOAuthAppsURI(URI uri)
		{
			// Only the resource name, query string and representation come from the source. The
			// auth header does not, so a handler built here has none until one is set.
			super("accounts", uri.getUniqueResourceName());
			// The cast makes Java pick the setQueryString(QueryString) overload. That overload
			// re-parses the text into a UserOAuthAppsURIQueryString bound to this new handler
			// rather than to the source URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserOAuthAppsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserOAuthApps GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps)super.GET();
		}
		
		public AccountsProto.Account.User.UserOAuthApps[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.GETS();
		}
		
		public AccountsProto.Account.User.UserOAuthApps[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.next();
		}
		
		public AccountsProto.Account.User.UserOAuthApps[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.previous();
		}
		
		public UserOAuthAppsURI POST(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The handler for the URI returned by POST is given this handler's auth header,
			// because the copying constructor leaves it unset. PUT and POSTONPUT do the same.
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserOAuthAppsURI PUT(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserOAuthAppsURI POSTONPUT(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserOAuthApps POSTnGET(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException
		{
			// Unlike POST, this returns the resource itself rather than a handler for it.
			return (AccountsProto.Account.User.UserOAuthApps)super.POSTnGET(m);
		}
		
		public UserOAuthAppsURI setQueryString(String queryStr)
		{
			return setQueryString(new UserOAuthAppsURIQueryString(this, queryStr));
		}
	
		public UserOAuthAppsURI setQueryString(QueryString qs)
		{
			// Going through the string form turns any QueryString into the typed subclass, which
			// keeps the cast in getQueryString valid. A null argument fails here with
			// NullPointerException.
			return setQueryString(qs.toString());
		}
		
		public UserOAuthAppsURI setQueryString(UserOAuthAppsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public UserOAuthAppsURIQueryString getQueryString()
		{
			// An empty typed query string is created on first access. Callers therefore never
			// receive null, and the cast below always sees the typed subclass, since every setter
			// stores one.
			if(!hasQueryString())
			{
				setQueryString(new UserOAuthAppsURIQueryString(this));
			}
			return (UserOAuthAppsURIQueryString)super.getQueryString();
		}
		
		public UserOAuthAppsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			// The handler returned here gets no auth header from this one, unlike the handlers
			// returned by POST and PUT.
			return new UserOAuthAppsURI(uri);
		}
		
		public class UserOAuthAppsURIQueryString extends QueryString
		{
			/**
			 * The handler this query string belongs to; build() writes the query string back into
			 * it.
			 */
			UserOAuthAppsURI uri = null;
			
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI source)
			{
				super(source);
				uri = source;
			}
			
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			/**
			 * Returns this so that limit and criteria can be chained before build().
			 */
			public UserOAuthAppsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public UserOAuthAppsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public UserOAuthAppsURI build()
			{
				// Stores this query string on the handler it was created for and returns that
				// handler. This allows chaining such as getQueryString().setLimit(0, 10).build().
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.UserLocationURI} for the given account and user.
     * @return The {@link Accounts.UserLocationURI} uri handler object
     */
	public static UserLocationURI getUserLocationURI(Object zaid,Object zuid)
	{
		return new UserLocationURI(zaid,zuid);
	}
	
	/**
     * Gets uri handler of {@link Accounts.UserLocationURI} for the given account.
     * @return The {@link Accounts.UserLocationURI} uri handler object
     */
	public static UserLocationURI getUserLocationURI(Object zaid)
	{
		return new UserLocationURI(zaid);
	}
	
	/**
	 * URI handler of {@link Accounts}.It contains methods to operate following resources:<br>
	 * UserLocation<br>
	 *
	 */
	public static class UserLocationURI extends URI
	{
		/**
		 * Path segments, in order: Account, zaid, User, zuid, UserLocation.
		 */
		UserLocationURI(Object zaid,Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserLocation"));
		}
		
		UserLocationURI(Object zaid)
		{
			// Unlike the two-argument form, no user id goes between "User" and "UserLocation".
			// This handler addresses the location resource on the account's user path without
			// naming a user.
			super("accounts", combine('/', "Account", zaid, "User", "UserLocation"));
		}
		
		UserLocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the re-parsing overload, so the stored query string is a
			// UserLocationURIQueryString tied to this handler.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserLocationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserLocation GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation)super.GET();
		}
		
		public AccountsProto.Account.User.UserLocation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation[])(AccountsProto.Account.User.UserLocation[])super.GETS();
		}
		
		public AccountsProto.Account.User.UserLocation[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation[])(AccountsProto.Account.User.UserLocation[])super.next();
		}
		
		public AccountsProto.Account.User.UserLocation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation[])(AccountsProto.Account.User.UserLocation[])super.previous();
		}
		
		public UserLocationURI POST(AccountsProto.Account.User.UserLocation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new handler inherits this one's auth header, because the copying constructor
			// does not carry it.
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserLocationURI PUT(AccountsProto.Account.User.UserLocation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserLocationURI POSTONPUT(AccountsProto.Account.User.UserLocation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserLocation POSTnGET(AccountsProto.Account.User.UserLocation m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation)super.POSTnGET(m);
		}
		
		public UserLocationURI setQueryString(String queryStr)
		{
			return setQueryString(new UserLocationURIQueryString(this, queryStr));
		}
	
		public UserLocationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public UserLocationURI setQueryString(UserLocationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public UserLocationURIQueryString getQueryString()
		{
			// Lazily creating the typed query string keeps the cast below valid.
			if(!hasQueryString())
			{
				setQueryString(new UserLocationURIQueryString(this));
			}
			return (UserLocationURIQueryString)super.getQueryString();
		}
		
		public UserLocationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserLocationURI(uri);
		}
		
		public class UserLocationURIQueryString extends QueryString
		{
			UserLocationURI uri = null;
			
			public UserLocationURIQueryString(UserLocationURI source)
			{
				super(source);
				uri = source;
			}
			
			public UserLocationURIQueryString(UserLocationURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			public UserLocationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public UserLocationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public UserLocationURI build()
			{
				// Writes this query string back into its handler and returns that handler for
				// further calls.
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.GroupLogoURI} for the given account and group.
     * @return The {@link Accounts.GroupLogoURI} uri handler object
     */
	public static GroupLogoURI getGroupLogoURI(Object zaid,Object zgid)
	{
		return new GroupLogoURI(zaid,zgid);
	}
	
	/**
     * Gets a {@link Accounts.GroupLogoURI} uri handler without a resource name.
     * @return The {@link Accounts.GroupLogoURI} uri handler object
     */
	private static GroupLogoURI getGroupLogoURI(int i)
	{
		// The argument is ignored. It only selects the private constructor that builds a handler
		// without a resource name.
		return new GroupLogoURI(i);
	}
	
	/**
	 * URI handler of {@link Accounts}.It contains methods to operate following resources:<br>
	 * GroupLogo<br>
	 *
	 */
	public static class GroupLogoURI extends URI
	{
		GroupLogoURI(Object zaid,Object zgid)
		{
			// Path segments, in order: Account, zaid, Group, zgid, GroupLogo.
			super("accounts", combine('/', "Account", zaid, "Group", zgid, "GroupLogo"));
		}
	
		private GroupLogoURI(int i)
		{
			// Passes a null resource name, so this handler names no resource. The int argument
			// only selects this overload and is never read.
			super("accounts", null);
		}
		
		GroupLogoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the re-parsing overload, so the stored query string is a
			// GroupLogoURIQueryString tied to this handler.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public GroupLogoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Group.GroupLogo GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo)super.GET();
		}
		
		public AccountsProto.Account.Group.GroupLogo[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo[])(AccountsProto.Account.Group.GroupLogo[])super.GETS();
		}
		
		public AccountsProto.Account.Group.GroupLogo[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo[])(AccountsProto.Account.Group.GroupLogo[])super.next();
		}
		
		public AccountsProto.Account.Group.GroupLogo[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo[])(AccountsProto.Account.Group.GroupLogo[])super.previous();
		}
		
		public GroupLogoURI POST(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new handler inherits this one's auth header, because the copying constructor
			// does not carry it.
			return new GroupLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupLogoURI PUT(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new GroupLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupLogoURI POSTONPUT(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new GroupLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Group.GroupLogo POSTnGET(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo)super.POSTnGET(m);
		}
		
		public GroupLogoURI setQueryString(String queryStr)
		{
			return setQueryString(new GroupLogoURIQueryString(this, queryStr));
		}
	
		public GroupLogoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public GroupLogoURI setQueryString(GroupLogoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public GroupLogoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new GroupLogoURIQueryString(this));
			}
			return (GroupLogoURIQueryString)super.getQueryString();
		}
		
		public GroupLogoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new GroupLogoURI(uri);
		}
		
		public class GroupLogoURIQueryString extends QueryString
		{
			GroupLogoURI uri = null;
			
			public GroupLogoURIQueryString(GroupLogoURI source)
			{
				super(source);
				uri = source;
			}
			
			public GroupLogoURIQueryString(GroupLogoURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			public GroupLogoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public GroupLogoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public GroupLogoURI build()
			{
				// Writes this query string back into its handler and returns that handler for
				// further calls.
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.InvitationURI} for the given account and email id.
     * @return The {@link Accounts.InvitationURI} uri handler object
     */
	public static InvitationURI getInvitationURI(Object zaid,Object email_id)
	{
		return new InvitationURI(zaid,email_id);
	}
	
	/**
     * Gets uri handler of {@link Accounts.InvitationURI} for the given account.
     * @return The {@link Accounts.InvitationURI} uri handler object
     */
	public static InvitationURI getInvitationURI(Object zaid)
	{
		return new InvitationURI(zaid);
	}
	
	/**
	 * URI handler of {@link Accounts}.It contains methods to operate following resources:<br>
	 * Invitation<br>
	 *
	 */
	public static class InvitationURI extends URI
	{
		InvitationURI(Object zaid,Object email_id)
		{
			// The email id is used directly as the last path segment after "Invitation".
			super("accounts", combine('/', "Account", zaid, "Invitation", email_id));
		}
		
		InvitationURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "Invitation"));
		}
		
		InvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the re-parsing overload, so the stored query string is an
			// InvitationURIQueryString tied to this handler.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public InvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Invitation GET() throws ResourceException
		{
			return (AccountsProto.Account.Invitation)super.GET();
		}
		
		public AccountsProto.Account.Invitation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Invitation[])(AccountsProto.Account.Invitation[])super.GETS();
		}
		
		public AccountsProto.Account.Invitation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Invitation[])(AccountsProto.Account.Invitation[])super.next();
		}
		
		public AccountsProto.Account.Invitation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Invitation[])(AccountsProto.Account.Invitation[])super.previous();
		}
		
		public InvitationURI POST(AccountsProto.Account.Invitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new handler inherits this one's auth header, because the copying constructor
			// does not carry it.
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public InvitationURI PUT(AccountsProto.Account.Invitation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public InvitationURI POSTONPUT(AccountsProto.Account.Invitation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Invitation POSTnGET(AccountsProto.Account.Invitation m) throws ResourceException
		{
			return (AccountsProto.Account.Invitation)super.POSTnGET(m);
		}
		
		public InvitationURI setQueryString(String queryStr)
		{
			return setQueryString(new InvitationURIQueryString(this, queryStr));
		}
	
		public InvitationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public InvitationURI setQueryString(InvitationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public InvitationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new InvitationURIQueryString(this));
			}
			return (InvitationURIQueryString)super.getQueryString();
		}
		
		public InvitationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new InvitationURI(uri);
		}
		
		public class InvitationURIQueryString extends QueryString
		{
			InvitationURI uri = null;
			
			public InvitationURIQueryString(InvitationURI source)
			{
				super(source);
				uri = source;
			}
			
			public InvitationURIQueryString(InvitationURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			public InvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public InvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public InvitationURI build()
			{
				// Writes this query string back into its handler and returns that handler for
				// further calls.
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.CustomFieldsURI} for the given account and custom field id.
     * @return The {@link Accounts.CustomFieldsURI} uri handler object
     */
	public static CustomFieldsURI getCustomFieldsURI(Object zaid,Object custom_field_id)
	{
		return new CustomFieldsURI(zaid,custom_field_id);
	}
	
	/**
     * Gets uri handler of {@link Accounts.CustomFieldsURI} for the given account.
     * @return The {@link Accounts.CustomFieldsURI} uri handler object
     */
	public static CustomFieldsURI getCustomFieldsURI(Object zaid)
	{
		return new CustomFieldsURI(zaid);
	}
	
	/**
	 * URI handler of {@link Accounts}.It contains methods to operate following resources:<br>
	 * CustomFields<br>
	 *
	 */
	public static class CustomFieldsURI extends URI
	{
		CustomFieldsURI(Object zaid,Object custom_field_id)
		{
			// The custom field id is used directly as the last path segment after "CustomFields".
			super("accounts", combine('/', "Account", zaid, "CustomFields", custom_field_id));
		}
		
		CustomFieldsURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "CustomFields"));
		}
		
		CustomFieldsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the re-parsing overload, so the stored query string is a
			// CustomFieldsURIQueryString tied to this handler.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public CustomFieldsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.CustomFields GET() throws ResourceException
		{
			return (AccountsProto.Account.CustomFields)super.GET();
		}
		
		public AccountsProto.Account.CustomFields[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.CustomFields[])(AccountsProto.Account.CustomFields[])super.GETS();
		}
		
		public AccountsProto.Account.CustomFields[] next() throws ResourceException
		{
			return (AccountsProto.Account.CustomFields[])(AccountsProto.Account.CustomFields[])super.next();
		}
		
		public AccountsProto.Account.CustomFields[] previous() throws ResourceException
		{
			return (AccountsProto.Account.CustomFields[])(AccountsProto.Account.CustomFields[])super.previous();
		}
		
		public CustomFieldsURI POST(AccountsProto.Account.CustomFields m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new handler inherits this one's auth header, because the copying constructor
			// does not carry it.
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public CustomFieldsURI PUT(AccountsProto.Account.CustomFields m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public CustomFieldsURI POSTONPUT(AccountsProto.Account.CustomFields m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.CustomFields POSTnGET(AccountsProto.Account.CustomFields m) throws ResourceException
		{
			return (AccountsProto.Account.CustomFields)super.POSTnGET(m);
		}
		
		public CustomFieldsURI setQueryString(String queryStr)
		{
			return setQueryString(new CustomFieldsURIQueryString(this, queryStr));
		}
	
		public CustomFieldsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public CustomFieldsURI setQueryString(CustomFieldsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public CustomFieldsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new CustomFieldsURIQueryString(this));
			}
			return (CustomFieldsURIQueryString)super.getQueryString();
		}
		
		public CustomFieldsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new CustomFieldsURI(uri);
		}
		
		public class CustomFieldsURIQueryString extends QueryString
		{
			CustomFieldsURI uri = null;
			
			public CustomFieldsURIQueryString(CustomFieldsURI source)
			{
				super(source);
				uri = source;
			}
			
			public CustomFieldsURIQueryString(CustomFieldsURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			public CustomFieldsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public CustomFieldsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public CustomFieldsURI build()
			{
				// Writes this query string back into its handler and returns that handler for
				// further calls.
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.AccountConfigurationURI} for the given account and configuration name.
     * @return The {@link Accounts.AccountConfigurationURI} uri handler object
     */
	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid,Object config_name)
	{
		return new AccountConfigurationURI(zaid,config_name);
	}
	
	/**
     * Gets uri handler of {@link Accounts.AccountConfigurationURI} for the given account.
     * @return The {@link Accounts.AccountConfigurationURI} uri handler object
     */
	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid)
	{
		return new AccountConfigurationURI(zaid);
	}
	
	}
