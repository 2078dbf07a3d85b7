package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * Typed REST URI for invitation details below an account, with its own query string type.
	 */
	public static class InvitationDetailsURI extends URI
	{
		/**
		 * Addresses one item, e.g. Account/12/Invitation/<email_id>/InvitationDetails/7. The
		 * two-argument form stops at the collection name and is the target for GETS and POST.
		 */
		InvitationDetailsURI(Object zaid, Object email_id, Object appaccount_invitation_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Invitation", email_id, "InvitationDetails", appaccount_invitation_id}));
		}

		InvitationDetailsURI(Object zaid, Object email_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Invitation", email_id, "InvitationDetails"}));
		}

		/**
		 * Rewraps a URI returned by the base class as this typed class. It copies the resource
		 * name, query string and representation, but not the auth header.
		 */
		InvitationDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast pins this call to the setQueryString(QueryString) overload, which re-parses
			// the text so the new query string is bound to this instance, not to the source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public InvitationDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the base result to this path's proto type; a body of another type fails here
		 * with a ClassCastException.
		 */
		@Override
		public AccountsProto.Account.Invitation.InvitationDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails)super.GET();
		}

		/**
		 * The same narrowing applies to the array results of GETS, next and previous.
		 */
		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])(AccountsProto.Account.Invitation.InvitationDetails[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])(AccountsProto.Account.Invitation.InvitationDetails[])super.next();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])(AccountsProto.Account.Invitation.InvitationDetails[])super.previous();
		}

		/**
		 * POST, PUT and POSTONPUT return the resulting URI rewrapped; POSTnGET returns the stored
		 * entity instead.
		 */
		public InvitationDetailsURI POST(AccountsProto.Account.Invitation.InvitationDetails m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new instance starts without an auth header, so this one's is copied over;
			// otherwise further calls on the returned URI would go out unauthenticated.
			return (new InvitationDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}

		public InvitationDetailsURI PUT(AccountsProto.Account.Invitation.InvitationDetails m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return (new InvitationDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}

		public InvitationDetailsURI POSTONPUT(AccountsProto.Account.Invitation.InvitationDetails m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return (new InvitationDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Invitation.InvitationDetails POSTnGET(AccountsProto.Account.Invitation.InvitationDetails m) throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails)super.POSTnGET(m);
		}

		@Override
		public InvitationDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new InvitationDetailsURIQueryString(this, queryStr));
		}

		/**
		 * Any other QueryString is converted through its text form, so the stored object is always
		 * the typed subclass bound to this URI.
		 */
		@Override
		public InvitationDetailsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public InvitationDetailsURI setQueryString(InvitationDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first access. Every setter stores the typed
		 * subclass, so the cast below holds and callers can always chain on the result.
		 */
		@Override
		public InvitationDetailsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new InvitationDetailsURIQueryString(this));
			}
			return (InvitationDetailsURIQueryString)super.getQueryString();
		}

		/**
		 * Parses a self link in this URI's REST context. This method sets no auth header on the
		 * result.
		 */
		public InvitationDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new InvitationDetailsURI(uri);
		}

		/**
		 * An inner, non-static class, so each instance is tied to its URI; it narrows the setLimit
		 * and setCriteria return types for chaining.
		 */
		public class InvitationDetailsURIQueryString extends QueryString
		{
			InvitationDetailsURI uri = null;

			public InvitationDetailsURIQueryString(InvitationDetailsURI parentUri)
			{
				super(parentUri);
				this.uri = parentUri;
			}

			public InvitationDetailsURIQueryString(InvitationDetailsURI parentUri, String queryStr)
			{
				super(parentUri, queryStr);
				this.uri = parentUri;
			}

			/**
			 * Overridden only to return this subtype so the chain can end in build().
			 */
			@Override
			public InvitationDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public InvitationDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this query string on its parent and returns the parent, so
			 * uri.getQueryString().setLimit(0, 10).setCriteria(c).build() yields the configured
			 * URI.
			 */
			@Override
			public InvitationDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid, Object zaaid, Object app_name)
	{
		return new AppAccountServiceURI(zaid, zaaid, app_name);
	}
	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid, Object zaaid)
	{
		return new AppAccountServiceURI(zaid, zaaid);
	}

	/**
	 * Same pattern as InvitationDetailsURI, for AppAccountService below an account's app account.
	 */
	public static class AppAccountServiceURI extends URI
	{
		/**
		 * For example, zaid 12, zaaid 34 and app_name x give
		 * Account/12/AppAccount/34/AppAccountService/x.
		 */
		AppAccountServiceURI(Object zaid, Object zaaid, Object app_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", app_name}));
		}

		/**
		 * Collection form, without app_name.
		 */
		AppAccountServiceURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService"}));
		}

		AppAccountServiceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// As in InvitationDetailsURI, this rebinds the query string to this instance.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppAccountServiceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])(AccountsProto.Account.AppAccount.AppAccountService[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])(AccountsProto.Account.AppAccount.AppAccountService[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])(AccountsProto.Account.AppAccount.AppAccountService[])super.previous();
		}

		public AppAccountServiceURI POST(AccountsProto.Account.AppAccount.AppAccountService m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is carried over because the rewrapped instance has none.
			return (new AppAccountServiceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AppAccountServiceURI PUT(AccountsProto.Account.AppAccount.AppAccountService m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return (new AppAccountServiceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AppAccountServiceURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return (new AppAccountServiceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService POSTnGET(AccountsProto.Account.AppAccount.AppAccountService m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService)super.POSTnGET(m);
		}

		@Override
		public AppAccountServiceURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountServiceURIQueryString(this, queryStr));
		}

		@Override
		public AppAccountServiceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppAccountServiceURI setQueryString(AppAccountServiceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string so the cast always holds.
		 */
		@Override
		public AppAccountServiceURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppAccountServiceURIQueryString(this));
			}
			return (AppAccountServiceURIQueryString)super.getQueryString();
		}

		public AppAccountServiceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAccountServiceURI(uri);
		}

		public class AppAccountServiceURIQueryString extends QueryString
		{
			AppAccountServiceURI uri = null;

			public AppAccountServiceURIQueryString(AppAccountServiceURI parentUri)
			{
				super(parentUri);
				this.uri = parentUri;
			}

			public AppAccountServiceURIQueryString(AppAccountServiceURI parentUri, String queryStr)
			{
				super(parentUri, queryStr);
				this.uri = parentUri;
			}

			@Override
			public AppAccountServiceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public AppAccountServiceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query string on its parent and returns that URI.
			 */
			@Override
			public AppAccountServiceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factories for a user's service preference. The key form names one preference; the shorter
	 * form names the collection under app_id.
	 */
	public static UserServicePreferenceURI getUserServicePreferenceURI(Object zaid, Object zuid, Object app_id, Object preference_key)
	{
		return new UserServicePreferenceURI(zaid, zuid, app_id, preference_key);
	}
	public static UserServicePreferenceURI getUserServicePreferenceURI(Object zaid, Object zuid, Object app_id)
	{
		return new UserServicePreferenceURI(zaid, zuid, app_id);
	}

	/**
	 * Same pattern, four levels deep: Account, User, UserServiceDetails and UserServicePreference.
	 */
	public static class UserServicePreferenceURI extends URI
	{
		UserServicePreferenceURI(Object zaid, Object zuid, Object app_id, Object preference_key)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserServiceDetails", app_id, "UserServicePreference", preference_key}));
		}

		UserServicePreferenceURI(Object zaid, Object zuid, Object app_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserServiceDetails", app_id, "UserServicePreference"}));
		}

		UserServicePreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Rebinds the copied query string to this instance.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserServicePreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference)super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])(AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])(AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])(AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.previous();
		}

		public UserServicePreferenceURI POST(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Copies the auth header so the rewrapped URI keeps the caller's credentials.
			return (new UserServicePreferenceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public UserServicePreferenceURI PUT(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return (new UserServicePreferenceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public UserServicePreferenceURI POSTONPUT(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return (new UserServicePreferenceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference POSTnGET(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference)super.POSTnGET(m);
		}

		@Override
		public UserServicePreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new UserServicePreferenceURIQueryString(this, queryStr));
		}

		@Override
		public UserServicePreferenceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserServicePreferenceURI setQueryString(UserServicePreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string so the cast always holds.
		 */
		@Override
		public UserServicePreferenceURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserServicePreferenceURIQueryString(this));
			}
			return (UserServicePreferenceURIQueryString)super.getQueryString();
		}

		public UserServicePreferenceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserServicePreferenceURI(uri);
		}

		public class UserServicePreferenceURIQueryString extends QueryString
		{
			UserServicePreferenceURI uri = null;

			public UserServicePreferenceURIQueryString(UserServicePreferenceURI parentUri)
			{
				super(parentUri);
				this.uri = parentUri;
			}

			public UserServicePreferenceURIQueryString(UserServicePreferenceURI parentUri, String queryStr)
			{
				super(parentUri, queryStr);
				this.uri = parentUri;
			}

			@Override
			public UserServicePreferenceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public UserServicePreferenceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserServicePreferenceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one captcha by digest, or for the captcha collection of an account.
	 */
	public static CaptchaURI getCaptchaURI(Object zaid, Object captcha_digest)
	{
		return new CaptchaURI(zaid, captcha_digest);
	}
	public static CaptchaURI getCaptchaURI(Object zaid)
	{
		return new CaptchaURI(zaid);
	}
	/**
	 * Same typed-URI pattern, for Account/<zaid>/Captcha/<captcha_digest>.
	 */
	public static class CaptchaURI extends URI
	{
		CaptchaURI(Object zaid, Object captcha_digest)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Captcha", captcha_digest}));
		}
		CaptchaURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Captcha"}));
		}

		CaptchaURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Rebinds the copied query string to this instance.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public CaptchaURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Captcha GET() throws ResourceException
		{
			return (AccountsProto.Account.Captcha)super.GET();
		}

		@Override
		public AccountsProto.Account.Captcha[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])(AccountsProto.Account.Captcha[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Captcha[] next() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])(AccountsProto.Account.Captcha[])super.next();
		}

		@Override
		public AccountsProto.Account.Captcha[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])(AccountsProto.Account.Captcha[])super.previous();
		}

		public CaptchaURI POST(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Copies the auth header so the rewrapped URI keeps the caller's credentials.
			return (new CaptchaURI(uri)).setAuthHeader(getAuthHeader());
		}

		public CaptchaURI PUT(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return (new CaptchaURI(uri)).setAuthHeader(getAuthHeader());
		}

		public CaptchaURI POSTONPUT(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return (new CaptchaURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Captcha POSTnGET(AccountsProto.Account.Captcha m) throws ResourceException
		{
			return (AccountsProto.Account.Captcha)super.POSTnGET(m);
		}

		@Override
		public CaptchaURI setQueryString(String queryStr)
		{
			return setQueryString(new CaptchaURIQueryString(this, queryStr));
		}

		@Override
		public CaptchaURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public CaptchaURI setQueryString(CaptchaURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string so the cast always holds.
		 */
		@Override
		public CaptchaURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new CaptchaURIQueryString(this));
			}
			return (CaptchaURIQueryString)super.getQueryString();
		}

		public CaptchaURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new CaptchaURI(uri);
		}

		public class CaptchaURIQueryString extends QueryString
		{
			CaptchaURI uri = null;

			public CaptchaURIQueryString(CaptchaURI parentUri)
			{
				super(parentUri);
				this.uri = parentUri;
			}

			public CaptchaURIQueryString(CaptchaURI parentUri, String queryStr)
			{
				super(parentUri, queryStr);
				this.uri = parentUri;
			}

			@Override
			public CaptchaURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public CaptchaURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query string on its parent and returns that URI.
			 */
			@Override
			public CaptchaURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static MFAPolicyURI getMFAPolicyURI(Object zaid, Object domain_name)
	{
		return new MFAPolicyURI(zaid, domain_name);
	}
	private static MFAPolicyURI getMFAPolicyURI(int dummy)
	{
		return new MFAPolicyURI(dummy);
	}
}
