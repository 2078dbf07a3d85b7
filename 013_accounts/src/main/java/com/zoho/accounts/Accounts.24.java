package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI wrappers for resources of the "accounts" service. Every path starts with "Account" and
 * the zaid key. Each wrapper narrows the base URI's results to one message type and keeps chained
 * calls on its own type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Invitations of one account. The wrappers below repeat this structure member for member, so a
	 * change to one usually needs the same change in each of them.
	 */
	public static class InvitationURI extends URI
	{
		/**
		 * The path segments are passed in the order Account, zaid, Invitation, email_id.
		 */
		InvitationURI(Object zaid, Object email_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Invitation", email_id}));
		}
		
		/**
		 * This path is one segment shorter and is used when no email_id is given.
		 */
		InvitationURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Invitation"}));
		}
		
		/**
		 * Rewraps a plain URI returned by the base class. Only the resource name, query string and
		 * representation are copied. The auth header is not copied, which is why POST, PUT and
		 * POSTONPUT set it again afterwards.
		 */
		InvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// This call goes through the QueryString overload below. That overload re-parses the
			// text into a query string bound to this new URI rather than to the source one.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public InvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * The cast assumes the base class decodes the response into an Invitation message for this
		 * path. Any other type surfaces as a ClassCastException.
		 */
		public AccountsProto.Account.Invitation GET() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.Invitation)super.GET();
		}
		
		public AccountsProto.Account.Invitation[] GETS() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.Invitation[])super.GETS();
		}
		
		/**
		 * The next and previous results are cast the same way as GETS.
		 */
		public AccountsProto.Account.Invitation[] next() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.Invitation[])super.next();
		}
		
		public AccountsProto.Account.Invitation[] previous() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.Invitation[])super.previous();
		}
		
		public InvitationURI POST(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{
			// The returned URI is wrapped and given this URI's auth header, so that follow-up
			// calls on it carry the same credentials.
			URI uri = super.POST(m);
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public InvitationURI PUT(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public InvitationURI POSTONPUT(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the decoded message, not a URI.
		 */
		public AccountsProto.Account.Invitation POSTnGET(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.Invitation)super.POSTnGET(m);
		}
		
		@Override
		public InvitationURI setQueryString(String queryStr)
		{
			// The text is wrapped in the typed query string so that getQueryString can always cast
			// what is stored.
			return setQueryString(new InvitationURIQueryString(this, queryStr));
		}
		
		@Override
		public InvitationURI setQueryString(QueryString qs)
		{
			// Any QueryString, including one taken from another URI, is converted through its text
			// form. This keeps the stored object the typed subclass and bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public InvitationURI setQueryString(InvitationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public InvitationURIQueryString getQueryString()
		{
			// Lazily installs an empty typed query string, so callers can chain setLimit or
			// setCriteria and then build without a null check. After this call hasQueryString is
			// true even if nothing was set.
			if(!hasQueryString())
				setQueryString(new InvitationURIQueryString(this));
			return (InvitationURIQueryString)super.getQueryString();
		}
		
		/**
		 * Resolves selfUrl against this URI's REST and switched remote contexts. Unlike the
		 * results of POST and PUT, the new URI is not given this URI's auth header.
		 */
		public InvitationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new InvitationURI(uri);
		}
		
		/**
		 * Query string builder that keeps its URI, so that build can install the string there and
		 * return the URI for further calls.
		 */
		public class InvitationURIQueryString extends QueryString
		{
			InvitationURI uri=null;
			public InvitationURIQueryString(InvitationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public InvitationURIQueryString(InvitationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			/**
			 * Both values are forwarded unchanged. No range checks are made here.
			 */
			public InvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public InvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public InvitationURI build()
			{
				// Hands this object back to its URI and returns that URI.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Arguments keep path order: zaid, then zuid, then email_id.
	 */
	public static AccountMYCInvitationURI getAccountMYCInvitationURI(Object zaid, Object zuid, Object email_id)
	{
		return new AccountMYCInvitationURI(zaid, zuid, email_id);
	}
	
	public static AccountMYCInvitationURI getAccountMYCInvitationURI(Object zaid, Object zuid)
	{
		return new AccountMYCInvitationURI(zaid, zuid);
	}
	
	/**
	 * Same pattern as InvitationURI. The path is Account, zaid, AccountKYC, zuid,
	 * AccountMYCInvitation, email_id.
	 */
	public static class AccountMYCInvitationURI extends URI
	{
		AccountMYCInvitationURI(Object zaid, Object zuid, Object email_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountKYC", zuid, "AccountMYCInvitation", email_id}));
		}
		
		AccountMYCInvitationURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountKYC", zuid, "AccountMYCInvitation"}));
		}
		
		/**
		 * As in InvitationURI, the auth header is not copied here. POST, PUT and POSTONPUT reapply
		 * it.
		 */
		AccountMYCInvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AccountMYCInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AccountKYC.AccountMYCInvitation GET() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountKYC.AccountMYCInvitation)super.GET();
		}
		
		public AccountsProto.Account.AccountKYC.AccountMYCInvitation[] GETS() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountKYC.AccountMYCInvitation[])super.GETS();
		}
		
		public AccountsProto.Account.AccountKYC.AccountMYCInvitation[] next() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountKYC.AccountMYCInvitation[])super.next();
		}
		
		public AccountsProto.Account.AccountKYC.AccountMYCInvitation[] previous() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountKYC.AccountMYCInvitation[])super.previous();
		}
		
		public AccountMYCInvitationURI POST(AccountsProto.Account.AccountKYC.AccountMYCInvitation m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(m);
			// Reapplies this URI's auth header, since the copy constructor drops it.
			return new AccountMYCInvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountMYCInvitationURI PUT(AccountsProto.Account.AccountKYC.AccountMYCInvitation m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountMYCInvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountMYCInvitationURI POSTONPUT(AccountsProto.Account.AccountKYC.AccountMYCInvitation m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountMYCInvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AccountKYC.AccountMYCInvitation POSTnGET(AccountsProto.Account.AccountKYC.AccountMYCInvitation m) throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountKYC.AccountMYCInvitation)super.POSTnGET(m);
		}
		
		@Override
		public AccountMYCInvitationURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountMYCInvitationURIQueryString(this, queryStr));
		}
		
		@Override
		public AccountMYCInvitationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AccountMYCInvitationURI setQueryString(AccountMYCInvitationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AccountMYCInvitationURIQueryString getQueryString()
		{
			// Lazily installs an empty typed query string so the cast below holds.
			if(!hasQueryString())
				setQueryString(new AccountMYCInvitationURIQueryString(this));
			return (AccountMYCInvitationURIQueryString)super.getQueryString();
		}
		
		public AccountMYCInvitationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountMYCInvitationURI(uri);
		}
		
		public class AccountMYCInvitationURIQueryString extends QueryString
		{
			AccountMYCInvitationURI uri=null;
			public AccountMYCInvitationURIQueryString(AccountMYCInvitationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AccountMYCInvitationURIQueryString(AccountMYCInvitationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public AccountMYCInvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public AccountMYCInvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AccountMYCInvitationURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Arguments keep path order: zaid, then config_name.
	 */
	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid, Object config_name)
	{
		return new AccountConfigurationURI(zaid, config_name);
	}
	
	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid)
	{
		return new AccountConfigurationURI(zaid);
	}
	
	/**
	 * Same pattern as InvitationURI for configuration entries of an account, keyed by config_name.
	 */
	public static class AccountConfigurationURI extends URI
	{
		AccountConfigurationURI(Object zaid, Object config_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountConfiguration", config_name}));
		}
		
		AccountConfigurationURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountConfiguration"}));
		}
		
		/**
		 * As in InvitationURI, the auth header is not copied here. The POST-style methods reapply
		 * it.
		 */
		AccountConfigurationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AccountConfigurationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AccountConfiguration GET() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountConfiguration)super.GET();
		}
		
		public AccountsProto.Account.AccountConfiguration[] GETS() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountConfiguration[])super.GETS();
		}
		
		public AccountsProto.Account.AccountConfiguration[] next() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountConfiguration[])super.next();
		}
		
		public AccountsProto.Account.AccountConfiguration[] previous() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountConfiguration[])super.previous();
		}
		
		public AccountConfigurationURI POST(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(m);
			return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountConfigurationURI PUT(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountConfigurationURI POSTONPUT(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AccountConfiguration POSTnGET(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountConfiguration)super.POSTnGET(m);
		}
		
		@Override
		public AccountConfigurationURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountConfigurationURIQueryString(this, queryStr));
		}
		
		@Override
		public AccountConfigurationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AccountConfigurationURI setQueryString(AccountConfigurationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AccountConfigurationURIQueryString getQueryString()
		{
			// Lazily installs an empty typed query string so the cast below holds.
			if(!hasQueryString())
				setQueryString(new AccountConfigurationURIQueryString(this));
			return (AccountConfigurationURIQueryString)super.getQueryString();
		}
		
		public AccountConfigurationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountConfigurationURI(uri);
		}
		
		public class AccountConfigurationURIQueryString extends QueryString
		{
			AccountConfigurationURI uri=null;
			public AccountConfigurationURIQueryString(AccountConfigurationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AccountConfigurationURIQueryString(AccountConfigurationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public AccountConfigurationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public AccountConfigurationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AccountConfigurationURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Arguments keep path order: zaid, zuid, then question_apl.
	 */
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid, Object question_apl)
	{
		return new SecurityQAURI(zaid, zuid, question_apl);
	}
	
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid)
	{
		return new SecurityQAURI(zaid, zuid);
	}
	
	/**
	 * Same pattern as InvitationURI for the security questions of a user. The path is Account,
	 * zaid, User, zuid, SecurityQA, question_apl.
	 */
	public static class SecurityQAURI extends URI
	{
		SecurityQAURI(Object zaid, Object zuid, Object question_apl)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "SecurityQA", question_apl}));
		}
		
		SecurityQAURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "SecurityQA"}));
		}
		
		/**
		 * As in InvitationURI, the auth header is not copied here. The POST-style methods reapply
		 * it.
		 */
		SecurityQAURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public SecurityQAURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.SecurityQA GET() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.GET();
		}
		
		public AccountsProto.Account.User.SecurityQA[] GETS() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])super.GETS();
		}
		
		public AccountsProto.Account.User.SecurityQA[] next() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])super.next();
		}
		
		public AccountsProto.Account.User.SecurityQA[] previous() throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])super.previous();
		}
		
		public SecurityQAURI POST(AccountsProto.Account.User.SecurityQA m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public SecurityQAURI PUT(AccountsProto.Account.User.SecurityQA m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public SecurityQAURI POSTONPUT(AccountsProto.Account.User.SecurityQA m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.SecurityQA POSTnGET(AccountsProto.Account.User.SecurityQA m) throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.POSTnGET(m);
		}
		
		@Override
		public SecurityQAURI setQueryString(String queryStr)
		{
			return setQueryString(new SecurityQAURIQueryString(this, queryStr));
		}
		
		@Override
		public SecurityQAURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public SecurityQAURI setQueryString(SecurityQAURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public SecurityQAURIQueryString getQueryString()
		{
			// Lazily installs an empty typed query string so the cast below holds.
			if(!hasQueryString())
				setQueryString(new SecurityQAURIQueryString(this));
			return (SecurityQAURIQueryString)super.getQueryString();
		}
		
		public SecurityQAURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SecurityQAURI(uri);
		}
		
		public class SecurityQAURIQueryString extends QueryString
		{
			SecurityQAURI uri=null;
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
			
			public SecurityQAURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public SecurityQAURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public SecurityQAURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Arguments are forwarded in path order: zaid, zuid, token, then allowed_zid.
	 */
	public static UserSessionAllowedAppsURI getUserSessionAllowedAppsURI(Object zaid, Object zuid, Object token, Object allowed_zid)
	{
		return new UserSessionAllowedAppsURI(zaid, zuid, token, allowed_zid);
	}
	
	/**
	 * Same as above, but without allowed_zid.
	 */
	public static UserSessionAllowedAppsURI getUserSessionAllowedAppsURI(Object zaid, Object zuid, Object token)
	{
		return new UserSessionAllowedAppsURI(zaid, zuid, token);
	}
}
