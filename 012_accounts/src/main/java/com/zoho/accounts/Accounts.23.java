package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

@SuppressWarnings("all")
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * This is a typed URI for AcpSecret resources under the "accounts" service. Each override
	 * narrows the return type, so results need no casts and calls can be chained.
	 */
	public static class AcpSecretURI extends URI
	{
		
		
		
		/**
		 * The path points to one secret; zaid 5, zaaid 7, acp_id 9 and secret_key k give
		 * Account/5/AppAccount/7/ACP/9/AcpSecret/k.
		 */
		AcpSecretURI(Object zaid, Object zaaid, Object acp_id, Object secret_key)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"AcpSecret",secret_key}));
		}
		
		/**
		 * With no key the path names the AcpSecret collection, e.g.
		 * Account/5/AppAccount/7/ACP/9/AcpSecret. Use this form for GETS, next, previous and POST.
		 */
		AcpSecretURI(Object zaid, Object zaaid, Object acp_id)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"AcpSecret"}));
		}		
		
		/**
		 * This rewraps a URI returned by the base operations. The auth header is not copied here.
		 */
		AcpSecretURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// This goes through the setQueryString(QueryString) overload, so the source's query
			// string is rebuilt from its text as a new object bound to this URI. The source URI's
			// query string object is not attached here.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AcpSecretURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.ACP.AcpSecret GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret) super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] GETS() throws ResourceException
		{
			// The cast succeeds only if the base returns an array whose runtime type is
			// AcpSecret[]. An Object[] would throw ClassCastException even if every element
			// matched.
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.previous();
		}
		
		public AcpSecretURI POST(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The wrapping constructor copies only the name, query string and representation, so
			// the auth header is set again here. Otherwise the returned URI would carry no
			// credentials for follow-up calls.
			return new AcpSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AcpSecretURI PUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AcpSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AcpSecretURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AcpSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the stored entity itself instead of a URI pointing to it.
		 */
		public AccountsProto.Account.AppAccount.ACP.AcpSecret POSTnGET(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret) super.POSTnGET(m);
		}
		
		@Override
		public AcpSecretURI setQueryString(String qs) {
			return setQueryString(new AcpSecretURIQueryString(this,qs));
		}
		
		@Override
		public AcpSecretURI setQueryString(QueryString qs) {
			// Rewrapping through the string form makes every stored query string an
			// AcpSecretURIQueryString bound to this URI. The cast in getQueryString relies on
			// that, so a setter that stored a plain QueryString would make it throw
			// ClassCastException.
			return setQueryString(qs.toString());
		}
		
		public AcpSecretURI setQueryString(AcpSecretURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AcpSecretURIQueryString getQueryString()
		{
			// A query string is created on first access, so getQueryString().setLimit(...).build()
			// works on a fresh URI. Calling it for a read also attaches an empty query string to
			// the URI.
			if(!hasQueryString()) {
				setQueryString(new AcpSecretURIQueryString(this));
			}
			return (AcpSecretURIQueryString) super.getQueryString();
		}
		
		public AcpSecretURI getInstance(String path)
		{
			// The base result is rewrapped to keep the typed return values. Unlike POST and PUT,
			// no auth header is set on the returned URI, so callers must set one before using it.
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new AcpSecretURI(uri);
		}
		
		/**
		 * This is an inner class, so each instance is tied to an enclosing AcpSecretURI as well as
		 * the one passed in.
		 */
		public class AcpSecretURIQueryString extends QueryString
		{
			/**
			 * This is the URI build() attaches to. Both constructors set it, so it is only null if
			 * reassigned.
			 */
			AcpSecretURI uri=null;
			
			public  AcpSecretURIQueryString(AcpSecretURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public AcpSecretURIQueryString(AcpSecretURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public AcpSecretURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public AcpSecretURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public AcpSecretURI build()
			{
				// This attaches this query string to the owning URI and returns that URI, closing
				// a chain that starts at getQueryString(). A query string made with the
				// constructor has no effect until build() is called.
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
	/**
	 * This builds Account/<zaid>/User/<zuid>/Preference, e.g. zaid 5 and zuid 8 give
	 * Account/5/User/8/Preference. There is no per-item id.
	 */
	public static PreferenceURI getPreferenceURI(Object zaid, Object zuid)
	{
		return new PreferenceURI(zaid, zuid);
	}
	
	/**
	 * This gives a PreferenceURI with a null resource name; the int only selects the constructor.
	 */
	private static PreferenceURI getPreferenceURI(int dummy) 
	{
		return new PreferenceURI(dummy);
	}

	/**
	 * This is the typed URI for a user's Preference resource. It follows the same chaining and
	 * rewrapping rules as AcpSecretURI.
	 */
	public static class PreferenceURI extends URI
	{
		
		
		
		PreferenceURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"Preference"}));
		}
		
		// Placeholder instance without a resource name; the argument is ignored
		private PreferenceURI(int dummy) 
		{
			super("accounts", null);
		}
		
		/**
		 * The auth header is not copied; POST, PUT and POSTONPUT set it again after wrapping.
		 */
		PreferenceURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public PreferenceURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.Preference GET() throws ResourceException
		{
			return (AccountsProto.Account.User.Preference) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.Preference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Preference[]) (AccountsProto.Account.User.Preference[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.Preference[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Preference[]) (AccountsProto.Account.User.Preference[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.Preference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Preference[]) (AccountsProto.Account.User.Preference[]) super.previous();
		}
		
		public PreferenceURI POST(AccountsProto.Account.User.Preference m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new PreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public PreferenceURI PUT(AccountsProto.Account.User.Preference m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new PreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public PreferenceURI POSTONPUT(AccountsProto.Account.User.Preference m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new PreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.Preference POSTnGET(AccountsProto.Account.User.Preference m) throws ResourceException
		{
			return (AccountsProto.Account.User.Preference) super.POSTnGET(m);
		}
		
		@Override
		public PreferenceURI setQueryString(String qs) {
			return setQueryString(new PreferenceURIQueryString(this,qs));
		}
		
		@Override
		public PreferenceURI setQueryString(QueryString qs) {
			// Going through the string keeps the stored query string a PreferenceURIQueryString,
			// which getQueryString casts to.
			return setQueryString(qs.toString());
		}
		
		public PreferenceURI setQueryString(PreferenceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public PreferenceURIQueryString getQueryString()
		{
			if(!hasQueryString()) {
				setQueryString(new PreferenceURIQueryString(this));
			}
			return (PreferenceURIQueryString) super.getQueryString();
		}
		
		public PreferenceURI getInstance(String path)
		{
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new PreferenceURI(uri);
		}
		
		public class PreferenceURIQueryString extends QueryString
		{
			PreferenceURI uri=null;
			
			public  PreferenceURIQueryString(PreferenceURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public PreferenceURIQueryString(PreferenceURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public PreferenceURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public PreferenceURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public PreferenceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
	/**
	 * This addresses a single code: zaid 5, zuid 8 and vcid 3 give
	 * Account/5/User/8/UserVerificationCode/3.
	 */
	public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid, Object vcid)
	{
		return new UserVerificationCodeURI(zaid, zuid, vcid);
	}
	
	/**
	 * Without vcid the URI names the user's UserVerificationCode collection.
	 */
	public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid)
	{
		return new UserVerificationCodeURI(zaid, zuid);
	}

	/**
	 * This is the typed URI for a user's verification codes, with the same auth-header and
	 * query-string rules as AcpSecretURI.
	 */
	public static class UserVerificationCodeURI extends URI
	{
		
		
		
		UserVerificationCodeURI(Object zaid, Object zuid, Object vcid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserVerificationCode",vcid}));
		}
		
		UserVerificationCodeURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserVerificationCode"}));
		}		
		
		UserVerificationCodeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserVerificationCodeURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.UserVerificationCode GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.UserVerificationCode[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode[]) (AccountsProto.Account.User.UserVerificationCode[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.UserVerificationCode[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode[]) (AccountsProto.Account.User.UserVerificationCode[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.UserVerificationCode[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode[]) (AccountsProto.Account.User.UserVerificationCode[]) super.previous();
		}
		
		public UserVerificationCodeURI POST(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserVerificationCodeURI PUT(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserVerificationCodeURI POSTONPUT(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserVerificationCode POSTnGET(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode) super.POSTnGET(m);
		}
		
		@Override
		public UserVerificationCodeURI setQueryString(String qs) {
			return setQueryString(new UserVerificationCodeURIQueryString(this,qs));
		}
		
		@Override
		public UserVerificationCodeURI setQueryString(QueryString qs) {
			// Text round-trip so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}
		
		public UserVerificationCodeURI setQueryString(UserVerificationCodeURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public UserVerificationCodeURIQueryString getQueryString()
		{
			if(!hasQueryString()) {
				setQueryString(new UserVerificationCodeURIQueryString(this));
			}
			return (UserVerificationCodeURIQueryString) super.getQueryString();
		}
		
		public UserVerificationCodeURI getInstance(String path)
		{
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new UserVerificationCodeURI(uri);
		}
		
		public class UserVerificationCodeURIQueryString extends QueryString
		{
			UserVerificationCodeURI uri=null;
			
			public  UserVerificationCodeURIQueryString(UserVerificationCodeURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public UserVerificationCodeURIQueryString(UserVerificationCodeURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public UserVerificationCodeURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public UserVerificationCodeURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public UserVerificationCodeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
	/**
	 * The automation segment takes automation_name as given, e.g.
	 * Account/5/Automation/welcome/EmailAction/2.
	 */
	public static EmailActionURI getEmailActionURI(Object zaid, Object automation_name, Object email_action_id)
	{
		return new EmailActionURI(zaid, automation_name, email_action_id);
	}
	
	/**
	 * The collection form ends at EmailAction and is used for listing and POST.
	 */
	public static EmailActionURI getEmailActionURI(Object zaid, Object automation_name)
	{
		return new EmailActionURI(zaid, automation_name);
	}

	/**
	 * This is the typed URI for email actions of an automation, with the same rules as
	 * AcpSecretURI.
	 */
	public static class EmailActionURI extends URI
	{
		
		
		
		EmailActionURI(Object zaid, Object automation_name, Object email_action_id)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"Automation",automation_name,"EmailAction",email_action_id}));
		}
		
		EmailActionURI(Object zaid, Object automation_name)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"Automation",automation_name,"EmailAction"}));
		}		
		
		EmailActionURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public EmailActionURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.Automation.EmailAction GET() throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction) super.GET();
		}
		
		@Override
		public AccountsProto.Account.Automation.EmailAction[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction[]) (AccountsProto.Account.Automation.EmailAction[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.Automation.EmailAction[] next() throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction[]) (AccountsProto.Account.Automation.EmailAction[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.Automation.EmailAction[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction[]) (AccountsProto.Account.Automation.EmailAction[]) super.previous();
		}
		
		public EmailActionURI POST(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new EmailActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public EmailActionURI PUT(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new EmailActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public EmailActionURI POSTONPUT(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new EmailActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Automation.EmailAction POSTnGET(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction) super.POSTnGET(m);
		}
		
		@Override
		public EmailActionURI setQueryString(String qs) {
			return setQueryString(new EmailActionURIQueryString(this,qs));
		}
		
		@Override
		public EmailActionURI setQueryString(QueryString qs) {
			// Text round-trip so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}
		
		public EmailActionURI setQueryString(EmailActionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public EmailActionURIQueryString getQueryString()
		{
			if(!hasQueryString()) {
				setQueryString(new EmailActionURIQueryString(this));
			}
			return (EmailActionURIQueryString) super.getQueryString();
		}
		
		public EmailActionURI getInstance(String path)
		{
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new EmailActionURI(uri);
		}
		
		public class EmailActionURIQueryString extends QueryString
		{
			EmailActionURI uri=null;
			
			public  EmailActionURIQueryString(EmailActionURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public EmailActionURIQueryString(EmailActionURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public EmailActionURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public EmailActionURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public EmailActionURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
	/**
	 * This addresses one app password: Account/5/User/8/AppPassword/4 for password_id 4.
	 */
	public static AppPasswordURI getAppPasswordURI(Object zaid, Object zuid, Object password_id)
	{
		return new AppPasswordURI(zaid, zuid, password_id);
	}
	
	/**
	 * The collection form ends at AppPassword and is used for listing and POST.
	 */
	public static AppPasswordURI getAppPasswordURI(Object zaid, Object zuid)
	{
		return new AppPasswordURI(zaid, zuid);
	}

	/**
	 * This is the typed URI for a user's app passwords, with the same auth-header and query-string
	 * rules as AcpSecretURI.
	 */
	public static class AppPasswordURI extends URI
	{
		
		
		
		AppPasswordURI(Object zaid, Object zuid, Object password_id)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"AppPassword",password_id}));
		}
		
		AppPasswordURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"AppPassword"}));
		}		
		
		AppPasswordURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AppPasswordURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.AppPassword GET() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.AppPassword[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword[]) (AccountsProto.Account.User.AppPassword[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.AppPassword[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword[]) (AccountsProto.Account.User.AppPassword[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.AppPassword[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword[]) (AccountsProto.Account.User.AppPassword[]) super.previous();
		}
		
		public AppPasswordURI POST(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The auth header is set again because the wrapping constructor does not copy it.
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppPasswordURI PUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppPasswordURI POSTONPUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.AppPassword POSTnGET(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword) super.POSTnGET(m);
		}
		
		@Override
		public AppPasswordURI setQueryString(String qs) {
			return setQueryString(new AppPasswordURIQueryString(this,qs));
		}
		
		@Override
		public AppPasswordURI setQueryString(QueryString qs) {
			// Text round-trip so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}
		
		public AppPasswordURI setQueryString(AppPasswordURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AppPasswordURIQueryString getQueryString()
		{
			if(!hasQueryString()) {
				setQueryString(new AppPasswordURIQueryString(this));
			}
			return (AppPasswordURIQueryString) super.getQueryString();
		}
		
		public AppPasswordURI getInstance(String path)
		{
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new AppPasswordURI(uri);
		}
		
		public class AppPasswordURIQueryString extends QueryString
		{
			AppPasswordURI uri=null;
			
			public  AppPasswordURIQueryString(AppPasswordURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public AppPasswordURIQueryString(AppPasswordURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public AppPasswordURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public AppPasswordURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public AppPasswordURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
}
