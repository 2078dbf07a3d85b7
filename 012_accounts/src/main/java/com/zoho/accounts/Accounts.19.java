package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * The base class is fully qualified because it has the same simple name as this class.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	//PasswordURI Starts
	public static class PasswordURI extends URI
	{
		PasswordURI(Object zaid, Object zuid)
		{
			// Path parts are joined with '/'. With zaid 10 and zuid 20 this gives
			// Account/10/User/20/Password. There is no form taking an id; the path always ends at
			// Password.
			super("accounts", combine('/', "Account", zaid, "User", zuid, "Password"));
		}

		private PasswordURI(int dummy)
		{
			super("accounts", null);
		}

		PasswordURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebuilds the copied query string as a
			// PasswordURIQueryString tied to this new URI instead of sharing the source URI's
			// object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public PasswordURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.Password GET() throws ResourceException
		{
			// Casts the generic result. A resource of any other type fails with
			// ClassCastException.
			return (AccountsProto.Account.User.Password)super.GET();
		}

		public AccountsProto.Account.User.Password[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.GETS();
		}

		public AccountsProto.Account.User.Password[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.next();
		}

		public AccountsProto.Account.User.Password[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.previous();
		}

		public PasswordURI POST(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The copy constructor carries over the name, query string and representation but not
			// the auth header, so the header is set here. Without it the returned URI would have
			// no auth header.
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public PasswordURI PUT(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public PasswordURI POSTONPUT(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the resource object itself rather than a URI.
		 */
		public AccountsProto.Account.User.Password POSTnGET(AccountsProto.Account.User.Password m) throws ResourceException
		{
			return (AccountsProto.Account.User.Password)super.POSTnGET(m);
		}

		public PasswordURI setQueryString(String queryString)
		{
			PasswordURIQueryString qs = new PasswordURIQueryString(this, queryString);
			return setQueryString(qs);
		}

		public PasswordURI setQueryString(QueryString queryString)
		{
			// The query string is turned back into text and reparsed, so the stored query string
			// is always this class's own subclass bound to this URI. The cast in getQueryString
			// depends on that.
			return setQueryString(queryString.toString());
		}

		public PasswordURI setQueryString(PasswordURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public PasswordURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				// Created lazily so callers can chain on a URI that had no query string, e.g.
				// getQueryString().setLimit(0, 10).build().
				setQueryString(new PasswordURIQueryString(this));
			}
			// This cast holds only because every setter above stores a PasswordURIQueryString.
			return (PasswordURIQueryString)super.getQueryString();
		}

		public PasswordURI getInstance(String uri)
		{
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uri);
			// The new URI has no auth header, because the copy constructor does not take one.
			// Callers must set it again.
			return new PasswordURI(u);
		}

		/**
		 * This is a non-static inner class, so it can only be created through a PasswordURI
		 * instance. uri is the URI that build() returns.
		 */
		public class PasswordURIQueryString extends QueryString
		{
			PasswordURI uri=null;

			public PasswordURIQueryString(PasswordURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public PasswordURIQueryString(PasswordURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			public PasswordURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public PasswordURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public PasswordURI build()
			{
				// Attaches this query string to its URI and returns that URI, which ends a builder
				// chain.
				return uri.setQueryString(this);
			}

		}

	}
	//PasswordURI Ends

	//GroupInvitationURI Starts
	public static GroupInvitationURI getGroupInvitationURI(Object zaid, Object zgid, Object invite_email_id)
	{
		return new GroupInvitationURI(zaid, zgid, invite_email_id);
	}

	public static GroupInvitationURI getGroupInvitationURI(Object zaid, Object zgid)
	{
		return new GroupInvitationURI(zaid, zgid);
	}

	/**
	 * Same pattern as PasswordURI, for group invitations. The two-argument form leaves off
	 * invite_email_id and names the whole GroupInvitation collection of the group.
	 */
	public static class GroupInvitationURI extends URI
	{
		GroupInvitationURI(Object zaid, Object zgid, Object invite_email_id)
		{
			// With zaid 1, zgid 2 and invite_email_id e this gives
			// Account/1/Group/2/GroupInvitation/e.
			super("accounts", combine('/', "Account", zaid, "Group", zgid, "GroupInvitation", invite_email_id));
		}

		GroupInvitationURI(Object zaid, Object zgid)
		{
			super("accounts", combine('/', "Account", zaid, "Group", zgid, "GroupInvitation"));
		}

		GroupInvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public GroupInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.Group.GroupInvitation GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation)super.GET();
		}

		public AccountsProto.Account.Group.GroupInvitation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.GETS();
		}

		public AccountsProto.Account.Group.GroupInvitation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.next();
		}

		public AccountsProto.Account.Group.GroupInvitation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.previous();
		}

		public GroupInvitationURI POST(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied for the same reason as in PasswordURI.POST.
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

		public AccountsProto.Account.Group.GroupInvitation POSTnGET(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation)super.POSTnGET(m);
		}

		public GroupInvitationURI setQueryString(String queryString)
		{
			GroupInvitationURIQueryString qs = new GroupInvitationURIQueryString(this, queryString);
			return setQueryString(qs);
		}

		public GroupInvitationURI setQueryString(QueryString queryString)
		{
			// The query string is reparsed so the stored one is always a
			// GroupInvitationURIQueryString.
			return setQueryString(queryString.toString());
		}

		public GroupInvitationURI setQueryString(GroupInvitationURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public GroupInvitationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new GroupInvitationURIQueryString(this));
			}
			return (GroupInvitationURIQueryString)super.getQueryString();
		}

		public GroupInvitationURI getInstance(String uri)
		{
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uri);
			return new GroupInvitationURI(u);
		}

		public class GroupInvitationURIQueryString extends QueryString
		{
			GroupInvitationURI uri=null;

			public GroupInvitationURIQueryString(GroupInvitationURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public GroupInvitationURIQueryString(GroupInvitationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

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
				return uri.setQueryString(this);
			}

		}

	}
	//GroupInvitationURI Ends

	//UserMailFetchLocationURI Starts
	public static UserMailFetchLocationURI getUserMailFetchLocationURI(Object zaid, Object zuid, Object location_id)
	{
		return new UserMailFetchLocationURI(zaid, zuid, location_id);
	}

	public static UserMailFetchLocationURI getUserMailFetchLocationURI(Object zaid, Object zuid)
	{
		return new UserMailFetchLocationURI(zaid, zuid);
	}

	/**
	 * Same pattern, for a user's mail fetch locations. Without location_id the path stops at
	 * UserMailFetchLocation.
	 */
	public static class UserMailFetchLocationURI extends URI
	{
		UserMailFetchLocationURI(Object zaid, Object zuid, Object location_id)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserMailFetchLocation", location_id));
		}

		UserMailFetchLocationURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserMailFetchLocation"));
		}

		UserMailFetchLocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the overload that rebuilds the query string for this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserMailFetchLocationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.UserMailFetchLocation GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation)super.GET();
		}

		public AccountsProto.Account.User.UserMailFetchLocation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation[])super.GETS();
		}

		public AccountsProto.Account.User.UserMailFetchLocation[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation[])super.next();
		}

		public AccountsProto.Account.User.UserMailFetchLocation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation[])super.previous();
		}

		public UserMailFetchLocationURI POST(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it over.
			return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserMailFetchLocationURI PUT(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserMailFetchLocationURI POSTONPUT(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.UserMailFetchLocation POSTnGET(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation)super.POSTnGET(m);
		}

		public UserMailFetchLocationURI setQueryString(String queryString)
		{
			UserMailFetchLocationURIQueryString qs = new UserMailFetchLocationURIQueryString(this, queryString);
			return setQueryString(qs);
		}

		public UserMailFetchLocationURI setQueryString(QueryString queryString)
		{
			return setQueryString(queryString.toString());
		}

		public UserMailFetchLocationURI setQueryString(UserMailFetchLocationURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public UserMailFetchLocationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserMailFetchLocationURIQueryString(this));
			}
			return (UserMailFetchLocationURIQueryString)super.getQueryString();
		}

		public UserMailFetchLocationURI getInstance(String uri)
		{
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uri);
			return new UserMailFetchLocationURI(u);
		}

		public class UserMailFetchLocationURIQueryString extends QueryString
		{
			UserMailFetchLocationURI uri=null;

			public UserMailFetchLocationURIQueryString(UserMailFetchLocationURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public UserMailFetchLocationURIQueryString(UserMailFetchLocationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			public UserMailFetchLocationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserMailFetchLocationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public UserMailFetchLocationURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}
	//UserMailFetchLocationURI Ends

	//AccountRemoteAuthConfURI Starts
	public static AccountRemoteAuthConfURI getAccountRemoteAuthConfURI(Object zaid, Object remote_auth_name)
	{
		return new AccountRemoteAuthConfURI(zaid, remote_auth_name);
	}

	public static AccountRemoteAuthConfURI getAccountRemoteAuthConfURI(Object zaid)
	{
		return new AccountRemoteAuthConfURI(zaid);
	}

	/**
	 * Same pattern, for an account's remote auth configurations, keyed by remote_auth_name.
	 */
	public static class AccountRemoteAuthConfURI extends URI
	{
		AccountRemoteAuthConfURI(Object zaid, Object remote_auth_name)
		{
			// With zaid 3 and remote_auth_name r this gives Account/3/AccountRemoteAuthConf/r.
			super("accounts", combine('/', "Account", zaid, "AccountRemoteAuthConf", remote_auth_name));
		}

		AccountRemoteAuthConfURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "AccountRemoteAuthConf"));
		}

		AccountRemoteAuthConfURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountRemoteAuthConfURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.AccountRemoteAuthConf GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf)super.GET();
		}

		public AccountsProto.Account.AccountRemoteAuthConf[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf[])super.GETS();
		}

		public AccountsProto.Account.AccountRemoteAuthConf[] next() throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf[])super.next();
		}

		public AccountsProto.Account.AccountRemoteAuthConf[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf[])super.previous();
		}

		public AccountRemoteAuthConfURI POST(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it over.
			return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountRemoteAuthConfURI PUT(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountRemoteAuthConfURI POSTONPUT(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AccountRemoteAuthConf POSTnGET(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf)super.POSTnGET(m);
		}

		public AccountRemoteAuthConfURI setQueryString(String queryString)
		{
			AccountRemoteAuthConfURIQueryString qs = new AccountRemoteAuthConfURIQueryString(this, queryString);
			return setQueryString(qs);
		}

		public AccountRemoteAuthConfURI setQueryString(QueryString queryString)
		{
			// The query string is reparsed so the stored one is always an
			// AccountRemoteAuthConfURIQueryString.
			return setQueryString(queryString.toString());
		}

		public AccountRemoteAuthConfURI setQueryString(AccountRemoteAuthConfURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public AccountRemoteAuthConfURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountRemoteAuthConfURIQueryString(this));
			}
			return (AccountRemoteAuthConfURIQueryString)super.getQueryString();
		}

		public AccountRemoteAuthConfURI getInstance(String uri)
		{
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uri);
			return new AccountRemoteAuthConfURI(u);
		}

		public class AccountRemoteAuthConfURIQueryString extends QueryString
		{
			AccountRemoteAuthConfURI uri=null;

			public AccountRemoteAuthConfURIQueryString(AccountRemoteAuthConfURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public AccountRemoteAuthConfURIQueryString(AccountRemoteAuthConfURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			public AccountRemoteAuthConfURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AccountRemoteAuthConfURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public AccountRemoteAuthConfURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}
	//AccountRemoteAuthConfURI Ends

	//AppAccountAddressURI Starts
	public static AppAccountAddressURI getAppAccountAddressURI(Object zaid, Object zaaid, Object address_type)
	{
		// The path parts are zaid, zaaid and address_type. The two-argument form below leaves off
		// address_type.
		return new AppAccountAddressURI(zaid, zaaid, address_type);
	}

	public static AppAccountAddressURI getAppAccountAddressURI(Object zaid, Object zaaid)
	{
		return new AppAccountAddressURI(zaid, zaaid);
	}

}
