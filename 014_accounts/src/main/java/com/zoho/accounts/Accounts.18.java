package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed entry points for "accounts" resources. Each nested URI class builds a path from
 * alternating type names and ids and narrows the base GET/POST results to one AccountsProto
 * message type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
	{
	/**
	 * Builds the collection URI with no secret-key segment, so GETS lists the secrets under one
	 * ACP. The keyed constructor is package-private and no factory here calls it.
	 */
	public static AcpSecretURI getAcpSecretURI(Object zaid, Object zaaid, Object acp_id)
		{
		return new AcpSecretURI(zaid, zaaid, acp_id);
		}
	/**
	 * The path is Account/zaid/AppAccount/zaaid/ACP/acp_id/AcpSecret, with a secret key appended
	 * for one item. The pattern here repeats in every URI class below.
	 */
	public static class AcpSecretURI extends URI
		{
		
		AcpSecretURI(Object zaid, Object zaaid, Object acp_id,  Object secret_key)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "ACP", acp_id, "AcpSecret", secret_key}));
			}
			
			
		AcpSecretURI(Object zaid, Object zaaid, Object acp_id)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "ACP", acp_id, "AcpSecret"}));
			}
			
			
		/**
		 * Rewraps a base URI returned by the REST calls, keeping its resource name, query string
		 * and representation. The auth header is not copied, so callers must set it again.
		 */
		AcpSecretURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which turns the value into text and
			// re-parses it into an AcpSecretURIQueryString. Without that, the cast in
			// getQueryString would fail.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public AcpSecretURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.AppAccount.ACP.AcpSecret GET() throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret)super.GET();
			}
		
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[])(AccountsProto.Account.AppAccount.ACP.AcpSecret[])super.GETS();
			}
			
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] next() throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[])(AccountsProto.Account.AppAccount.ACP.AcpSecret[])super.next();
			}
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] previous() throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[])(AccountsProto.Account.AppAccount.ACP.AcpSecret[])super.previous();
			}
		
			/**
			 * The wrapper built from the returned URI starts without credentials. Copying this
			 * URI's auth header lets the result be used for a follow-up call straight away.
			 */
			public AcpSecretURI POST(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public AcpSecretURI PUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public AcpSecretURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
			}
		/**
		 * Unlike POST, this returns the stored message rather than a URI, so no rewrap or auth
		 * copy is needed.
		 */
		public AccountsProto.Account.AppAccount.ACP.AcpSecret POSTnGET(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret)super.POSTnGET(m);
			}

		
		public AcpSecretURI setQueryString(String queryStr)
			{
			return setQueryString(new AcpSecretURIQueryString(this, queryStr));
			}
		
		
		/**
		 * Round-trips any QueryString through its text form. The stored value is then always the
		 * typed subclass, whatever kind was passed in.
		 */
		public AcpSecretURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public AcpSecretURI setQueryString(AcpSecretURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria without a null check. The cast holds because the overloads in this class
		 * only store AcpSecretURIQueryString.
		 */
		public AcpSecretURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new AcpSecretURIQueryString(this));
				}
			return (AcpSecretURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The new wrapper does not carry over this URI's auth header. Call setAuthHeader on the
		 * result before any request.
		 */
		public AcpSecretURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new AcpSecretURI( uri);
			}
		/**
		 * Query builder bound to one URI. Its setters return this for chaining, and build()
		 * installs the finished query string on that URI.
		 */
		public class AcpSecretURIQueryString extends QueryString
			{
			AcpSecretURI uri = null;
			public AcpSecretURIQueryString(AcpSecretURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public AcpSecretURIQueryString(AcpSecretURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			/**
			 * Returns this typed builder, not the base QueryString, so the chain can still end in
			 * build().
			 */
			public AcpSecretURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public AcpSecretURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			/**
			 * Installs this object on the URI it was built for, which need not be the enclosing
			 * instance, and returns that URI.
			 */
			public AcpSecretURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * Preference has no id segment, so each user has one preference resource at
	 * Account/zaid/User/zuid/Preference.
	 */
	public static PreferenceURI getPreferenceURI(Object zaid, Object zuid)
		{
		return new PreferenceURI(zaid, zuid);
		}
	private static PreferenceURI getPreferenceURI(int dummy)
            {
            return new PreferenceURI(dummy);
            }
	/**
	 * Same wrapper pattern as AcpSecretURI, narrowed to AccountsProto.Account.User.Preference.
	 */
	public static class PreferenceURI extends URI
		{
		
		PreferenceURI(Object zaid, Object zuid)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "Preference"}));
			}
		private PreferenceURI(int dummy)
                     {
                     super("accounts",null);
                     }
			
		/**
		 * Auth header is not copied here either; POST, PUT and POSTONPUT set it again from the
		 * calling URI.
		 */
		PreferenceURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public PreferenceURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.User.Preference GET() throws ResourceException
			{
			return (AccountsProto.Account.User.Preference)super.GET();
			}
		
		public AccountsProto.Account.User.Preference[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.User.Preference[])(AccountsProto.Account.User.Preference[])super.GETS();
			}
			
		public AccountsProto.Account.User.Preference[] next() throws ResourceException
			{
			return (AccountsProto.Account.User.Preference[])(AccountsProto.Account.User.Preference[])super.next();
			}
		public AccountsProto.Account.User.Preference[] previous() throws ResourceException
			{
			return (AccountsProto.Account.User.Preference[])(AccountsProto.Account.User.Preference[])super.previous();
			}
		
			/**
			 * The server-side result is rewrapped, then this URI's credentials are reattached.
			 */
			public PreferenceURI POST(AccountsProto.Account.User.Preference m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new PreferenceURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public PreferenceURI PUT(AccountsProto.Account.User.Preference m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new PreferenceURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public PreferenceURI POSTONPUT(AccountsProto.Account.User.Preference m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new PreferenceURI(uri).setAuthHeader(this.getAuthHeader());
			}
		public AccountsProto.Account.User.Preference POSTnGET(AccountsProto.Account.User.Preference m) throws ResourceException
			{
			return (AccountsProto.Account.User.Preference)super.POSTnGET(m);
			}

		
		public PreferenceURI setQueryString(String queryStr)
			{
			return setQueryString(new PreferenceURIQueryString(this, queryStr));
			}
		
		
		public PreferenceURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public PreferenceURI setQueryString(PreferenceURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Lazy creation keeps the PreferenceURIQueryString cast valid on first access.
		 */
		public PreferenceURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new PreferenceURIQueryString(this));
				}
			return (PreferenceURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The result has no auth header until one is set.
		 */
		public PreferenceURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new PreferenceURI( uri);
			}
		public class PreferenceURIQueryString extends QueryString
			{
			PreferenceURI uri = null;
			public PreferenceURIQueryString(PreferenceURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public PreferenceURIQueryString(PreferenceURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			public PreferenceURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public PreferenceURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			public PreferenceURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * Item form with vcid, for one verification code of a user.
	 */
	public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid, Object vcid)
		{
		return new UserVerificationCodeURI(zaid, zuid, vcid);
		}
	/**
	 * Collection form without vcid, for listing or creating a user's verification codes.
	 */
	public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid)
		{
		return new UserVerificationCodeURI(zaid, zuid);
		}
	/**
	 * Path is Account/zaid/User/zuid/UserVerificationCode, with an optional vcid segment.
	 */
	public static class UserVerificationCodeURI extends URI
		{
		
		UserVerificationCodeURI(Object zaid, Object zuid, Object vcid)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserVerificationCode", vcid}));
			}
			
			
		UserVerificationCodeURI(Object zaid, Object zuid)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserVerificationCode"}));
			}
			
			
		/**
		 * Auth header is not copied; the POST-family methods below reattach it.
		 */
		UserVerificationCodeURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public UserVerificationCodeURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.User.UserVerificationCode GET() throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode)super.GET();
			}
		
		public AccountsProto.Account.User.UserVerificationCode[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode[])(AccountsProto.Account.User.UserVerificationCode[])super.GETS();
			}
			
		public AccountsProto.Account.User.UserVerificationCode[] next() throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode[])(AccountsProto.Account.User.UserVerificationCode[])super.next();
			}
		public AccountsProto.Account.User.UserVerificationCode[] previous() throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode[])(AccountsProto.Account.User.UserVerificationCode[])super.previous();
			}
		
			/**
			 * Rewraps the returned URI and copies this URI's auth header onto it.
			 */
			public UserVerificationCodeURI POST(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public UserVerificationCodeURI PUT(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public UserVerificationCodeURI POSTONPUT(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(this.getAuthHeader());
			}
		public AccountsProto.Account.User.UserVerificationCode POSTnGET(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode)super.POSTnGET(m);
			}

		
		public UserVerificationCodeURI setQueryString(String queryStr)
			{
			return setQueryString(new UserVerificationCodeURIQueryString(this, queryStr));
			}
		
		
		public UserVerificationCodeURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public UserVerificationCodeURI setQueryString(UserVerificationCodeURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Lazy creation keeps the UserVerificationCodeURIQueryString cast valid.
		 */
		public UserVerificationCodeURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new UserVerificationCodeURIQueryString(this));
				}
			return (UserVerificationCodeURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The returned wrapper starts without credentials.
		 */
		public UserVerificationCodeURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new UserVerificationCodeURI( uri);
			}
		public class UserVerificationCodeURIQueryString extends QueryString
			{
			UserVerificationCodeURI uri = null;
			public UserVerificationCodeURIQueryString(UserVerificationCodeURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public UserVerificationCodeURIQueryString(UserVerificationCodeURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			public UserVerificationCodeURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public UserVerificationCodeURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			public UserVerificationCodeURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * The second segment is an automation name, not a numeric id; it is placed in the path as
	 * given.
	 */
	public static EmailActionURI getEmailActionURI(Object zaid, Object automation_name, Object email_action_id)
		{
		return new EmailActionURI(zaid, automation_name, email_action_id);
		}
	/**
	 * Collection form for listing or creating the email actions of one automation.
	 */
	public static EmailActionURI getEmailActionURI(Object zaid, Object automation_name)
		{
		return new EmailActionURI(zaid, automation_name);
		}
	/**
	 * Path is Account/zaid/Automation/automation_name/EmailAction, with an optional
	 * email_action_id segment.
	 */
	public static class EmailActionURI extends URI
		{
		
		EmailActionURI(Object zaid, Object automation_name, Object email_action_id)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "EmailAction", email_action_id}));
			}
			
			
		EmailActionURI(Object zaid, Object automation_name)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "EmailAction"}));
			}
			
			
		/**
		 * Auth header is not copied; POST, PUT and POSTONPUT reattach it.
		 */
		EmailActionURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public EmailActionURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.Automation.EmailAction GET() throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction)super.GET();
			}
		
		public AccountsProto.Account.Automation.EmailAction[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction[])(AccountsProto.Account.Automation.EmailAction[])super.GETS();
			}
			
		public AccountsProto.Account.Automation.EmailAction[] next() throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction[])(AccountsProto.Account.Automation.EmailAction[])super.next();
			}
		public AccountsProto.Account.Automation.EmailAction[] previous() throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction[])(AccountsProto.Account.Automation.EmailAction[])super.previous();
			}
		
			/**
			 * Rewraps the returned URI and copies this URI's auth header onto it.
			 */
			public EmailActionURI POST(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new EmailActionURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public EmailActionURI PUT(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new EmailActionURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public EmailActionURI POSTONPUT(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new EmailActionURI(uri).setAuthHeader(this.getAuthHeader());
			}
		public AccountsProto.Account.Automation.EmailAction POSTnGET(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction)super.POSTnGET(m);
			}

		
		public EmailActionURI setQueryString(String queryStr)
			{
			return setQueryString(new EmailActionURIQueryString(this, queryStr));
			}
		
		
		public EmailActionURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public EmailActionURI setQueryString(EmailActionURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Lazy creation keeps the EmailActionURIQueryString cast valid.
		 */
		public EmailActionURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new EmailActionURIQueryString(this));
				}
			return (EmailActionURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The returned wrapper starts without credentials.
		 */
		public EmailActionURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new EmailActionURI( uri);
			}
		public class EmailActionURIQueryString extends QueryString
			{
			EmailActionURI uri = null;
			public EmailActionURIQueryString(EmailActionURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public EmailActionURIQueryString(EmailActionURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			public EmailActionURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public EmailActionURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			public EmailActionURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * Item form with password_id, for one app password of a user.
	 */
	public static AppPasswordURI getAppPasswordURI(Object zaid, Object zuid, Object password_id)
		{
		return new AppPasswordURI(zaid, zuid, password_id);
		}
	/**
	 * Collection form for listing or creating a user's app passwords.
	 */
	public static AppPasswordURI getAppPasswordURI(Object zaid, Object zuid)
		{
		return new AppPasswordURI(zaid, zuid);
		}
	/**
	 * Path is Account/zaid/User/zuid/AppPassword, with an optional password_id segment.
	 */
	public static class AppPasswordURI extends URI
		{
		
		AppPasswordURI(Object zaid, Object zuid, Object password_id)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "AppPassword", password_id}));
			}
			
			
		AppPasswordURI(Object zaid, Object zuid)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "AppPassword"}));
			}
			
			
		/**
		 * Auth header is not copied; the POST-family methods below reattach it.
		 */
		AppPasswordURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public AppPasswordURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.User.AppPassword GET() throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword)super.GET();
			}
		
		public AccountsProto.Account.User.AppPassword[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword[])(AccountsProto.Account.User.AppPassword[])super.GETS();
			}
			
		public AccountsProto.Account.User.AppPassword[] next() throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword[])(AccountsProto.Account.User.AppPassword[])super.next();
			}
		public AccountsProto.Account.User.AppPassword[] previous() throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword[])(AccountsProto.Account.User.AppPassword[])super.previous();
			}
		
			/**
			 * Rewraps the returned URI and copies this URI's auth header onto it.
			 */
			public AppPasswordURI POST(AccountsProto.Account.User.AppPassword m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new AppPasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public AppPasswordURI PUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new AppPasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public AppPasswordURI POSTONPUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new AppPasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		public AccountsProto.Account.User.AppPassword POSTnGET(AccountsProto.Account.User.AppPassword m) throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword)super.POSTnGET(m);
			}

		
		public AppPasswordURI setQueryString(String queryStr)
			{
			return setQueryString(new AppPasswordURIQueryString(this, queryStr));
			}
		
		
		public AppPasswordURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public AppPasswordURI setQueryString(AppPasswordURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Lazy creation keeps the AppPasswordURIQueryString cast valid.
		 */
		public AppPasswordURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new AppPasswordURIQueryString(this));
				}
			return (AppPasswordURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The returned wrapper starts without credentials.
		 */
		public AppPasswordURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new AppPasswordURI( uri);
			}
		public class AppPasswordURIQueryString extends QueryString
			{
			AppPasswordURI uri = null;
			public AppPasswordURIQueryString(AppPasswordURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public AppPasswordURIQueryString(AppPasswordURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			public AppPasswordURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public AppPasswordURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			public AppPasswordURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * All four values are passed through to the constructor in this order, with token before
	 * base_domain_token.
	 */
	public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid, Object zuid, Object token,  Object base_domain_token)
		{
		return new UserBaseDomainTokenURI(zaid, zuid, token,base_domain_token);
		}
	
}
