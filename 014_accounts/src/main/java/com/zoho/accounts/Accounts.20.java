package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed URI for a template image under an app account; each call returns TemplateImageURI or
	 * TemplateImage so callers need no casts.
	 */
	public static class TemplateImageURI extends URI
	{
		/**
		 * Path segments alternate a type name and its key, outermost first: account, app account,
		 * template, then image.
		 */
		TemplateImageURI(java.lang.Object zaid, java.lang.Object zaaid, java.lang.Object template_name, java.lang.Object image_name_apl)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name, "TemplateImage", image_name_apl}));
		}

		/**
		 * Same path without the trailing image key, so it ends at the "TemplateImage" segment; use
		 * this form for GETS and for POST of a new image.
		 */
		TemplateImageURI(java.lang.Object zaid, java.lang.Object zaaid, java.lang.Object template_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name, "TemplateImage"}));
		}

		/**
		 * Rewraps a plain URI returned by the base class as this typed URI. It copies only the
		 * resource name, query string and representation, not the auth header, so callers must set
		 * that again.
		 */
		TemplateImageURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, which rebuilds the value as
			// TemplateImageURIQueryString so the cast in getQueryString holds.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * @param authHeader -- authorization header
		 */
		@Override
		public TemplateImageURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Throws ClassCastException if the base class returns anything other than a TemplateImage.
		 */
		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])(AccountsProto.Account.AppAccount.Template.TemplateImage[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])(AccountsProto.Account.AppAccount.Template.TemplateImage[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])(AccountsProto.Account.AppAccount.Template.TemplateImage[]) super.previous();
		}

		/**
		 * @param m object 
		 */
		public TemplateImageURI POST(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			// The copy constructor drops the auth header, so it is put back from this URI before
			// returning. Without it, calls on the returned URI would go out with no authorization.
			URI uri = super.POST(m);
			return new TemplateImageURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public TemplateImageURI PUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new TemplateImageURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public TemplateImageURI POSTONPUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new TemplateImageURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m Object
		 */
		public AccountsProto.Account.AppAccount.Template.TemplateImage POSTnGET(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage)super.POSTnGET(m);
		}
		/**
		 * Parses the string into the typed query string bound to this URI, so it is never stored
		 * as a plain QueryString.
		 */
		@Override
		public TemplateImageURI setQueryString(String queryStr)
		{
			return setQueryString(new TemplateImageURIQueryString(this, queryStr));
		}

		/** 
		 * @param qs
		 * @return this
		 */
		@Override
		public TemplateImageURI setQueryString(QueryString qs)
		{
			// Any QueryString subclass is reduced to its text and reparsed; a null argument throws
			// NullPointerException here.
			return setQueryString(qs.toString());
		}

		public TemplateImageURI setQueryString(TemplateImageURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first access, so the result is never null and the
		 * cast below cannot fail. Calling this has the side effect of attaching a query string to
		 * the URI.
		 */
		@Override
		public TemplateImageURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TemplateImageURIQueryString(this));
			}
			return (TemplateImageURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves a URL against this URI's REST context. The new URI has no auth header of its
		 * own.
		 */
		public TemplateImageURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new TemplateImageURI(uri);
		}
		/**
		 * Query string tied to one TemplateImageURI; setLimit and setCriteria return this type so
		 * calls chain, and build attaches the result back to that URI.
		 */
		public class TemplateImageURIQueryString extends QueryString
		{
			TemplateImageURI uri = null;

			public TemplateImageURIQueryString(
					TemplateImageURI uri) {
				super(uri);
				this.uri = uri;
			}

			public TemplateImageURIQueryString(
					TemplateImageURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public TemplateImageURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public TemplateImageURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public TemplateImageURI build()
			{
				// Installs this query string on the owning URI and returns that URI, not a copy.
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Points to one policy under an auth domain of an account.
	 */
	public static AuthDomainPolicyURI getAuthDomainPolicyURI(java.lang.Object zaid, java.lang.Object domain_name, java.lang.Object policy_key)
	{
		return new AuthDomainPolicyURI(zaid, domain_name, policy_key);
	}

	/**
	 * Omits the policy key, so the path ends at "AuthDomainPolicy".
	 */
	public static AuthDomainPolicyURI getAuthDomainPolicyURI(java.lang.Object zaid, java.lang.Object domain_name)
	{
		return new AuthDomainPolicyURI(zaid, domain_name);
	}

	/**
	 * Typed URI for auth domain policies; same rules as TemplateImageURI: the copy constructor
	 * drops the auth header, and query strings are always stored as
	 * AuthDomainPolicyURIQueryString.
	 */
	public static class AuthDomainPolicyURI extends URI
	{
		AuthDomainPolicyURI(java.lang.Object zaid, java.lang.Object domain_name, java.lang.Object policy_key)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy", policy_key}));
		}

		AuthDomainPolicyURI(java.lang.Object zaid, java.lang.Object domain_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy"}));
		}

		AuthDomainPolicyURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * @param authHeader -- authorization header
		 */
		@Override
		public AuthDomainPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy GET() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy)super.GET();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[])(AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] next() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[])(AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.next();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[])(AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.previous();
		}

		/**
		 * @param m object 
		 */
		public AuthDomainPolicyURI POST(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			// Reattaches this URI's auth header, which the copy constructor does not carry over.
			URI uri = super.POST(m);
			return new AuthDomainPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public AuthDomainPolicyURI PUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthDomainPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public AuthDomainPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthDomainPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m Object
		 */
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy)super.POSTnGET(m);
		}
		@Override
		public AuthDomainPolicyURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthDomainPolicyURIQueryString(this, queryStr));
		}

		/** 
		 * @param qs
		 * @return this
		 */
		@Override
		public AuthDomainPolicyURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AuthDomainPolicyURI setQueryString(AuthDomainPolicyURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AuthDomainPolicyURIQueryString getQueryString()
		{
			// Lazily creates the typed query string so the cast below is always valid.
			if(!hasQueryString())
			{
				setQueryString(new AuthDomainPolicyURIQueryString(this));
			}
			return (AuthDomainPolicyURIQueryString)super.getQueryString();
		}

		public AuthDomainPolicyURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AuthDomainPolicyURI(uri);
		}
		/**
		 * build returns the owning AuthDomainPolicyURI with this query string set.
		 */
		public class AuthDomainPolicyURIQueryString extends QueryString
		{
			AuthDomainPolicyURI uri = null;

			public AuthDomainPolicyURIQueryString(
					AuthDomainPolicyURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AuthDomainPolicyURIQueryString(
					AuthDomainPolicyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public AuthDomainPolicyURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public AuthDomainPolicyURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AuthDomainPolicyURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Points to one parent group of a group; parent_zgid is the key of the parent entry.
	 */
	public static ParentGroupURI getParentGroupURI(java.lang.Object zaid, java.lang.Object zgid, java.lang.Object parent_zgid)
	{
		return new ParentGroupURI(zaid, zgid, parent_zgid);
	}

	/**
	 * Omits parent_zgid, so the path ends at "ParentGroup".
	 */
	public static ParentGroupURI getParentGroupURI(java.lang.Object zaid, java.lang.Object zgid)
	{
		return new ParentGroupURI(zaid, zgid);
	}

	/**
	 * Typed URI for parent groups of a group; follows the same header and query string rules as
	 * the other URI types here.
	 */
	public static class ParentGroupURI extends URI
	{
		ParentGroupURI(java.lang.Object zaid, java.lang.Object zgid, java.lang.Object parent_zgid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup", parent_zgid}));
		}

		ParentGroupURI(java.lang.Object zaid, java.lang.Object zgid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup"}));
		}

		ParentGroupURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * @param authHeader -- authorization header
		 */
		@Override
		public ParentGroupURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup)super.GET();
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup[])(AccountsProto.Account.Group.ParentGroup[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup[])(AccountsProto.Account.Group.ParentGroup[]) super.next();
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup[])(AccountsProto.Account.Group.ParentGroup[]) super.previous();
		}

		/**
		 * @param m object 
		 */
		public ParentGroupURI POST(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			// Reattaches the auth header lost by the copy constructor.
			URI uri = super.POST(m);
			return new ParentGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public ParentGroupURI PUT(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ParentGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public ParentGroupURI POSTONPUT(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ParentGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m Object
		 */
		public AccountsProto.Account.Group.ParentGroup POSTnGET(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup)super.POSTnGET(m);
		}
		@Override
		public ParentGroupURI setQueryString(String queryStr)
		{
			return setQueryString(new ParentGroupURIQueryString(this, queryStr));
		}

		/** 
		 * @param qs
		 * @return this
		 */
		@Override
		public ParentGroupURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ParentGroupURI setQueryString(ParentGroupURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ParentGroupURIQueryString getQueryString()
		{
			// Lazily creates the typed query string so the cast below is always valid.
			if(!hasQueryString())
			{
				setQueryString(new ParentGroupURIQueryString(this));
			}
			return (ParentGroupURIQueryString)super.getQueryString();
		}

		public ParentGroupURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ParentGroupURI(uri);
		}
		public class ParentGroupURIQueryString extends QueryString
		{
			ParentGroupURI uri = null;

			public ParentGroupURIQueryString(
					ParentGroupURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ParentGroupURIQueryString(
					ParentGroupURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public ParentGroupURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public ParentGroupURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public ParentGroupURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Only one path form exists here: preferences have no key segment of their own, so the path
	 * always ends at "AppAccountPreference".
	 */
	public static AppAccountPreferenceURI getAppAccountPreferenceURI(java.lang.Object zaid, java.lang.Object zaaid)
	{
		return new AppAccountPreferenceURI(zaid, zaaid);
	}


	/**
	 * Private, and reachable only inside this class; it yields a URI whose resource name is null.
	 */
	private static AppAccountPreferenceURI getAppAccountPreferenceURI(int dummy)
	{
		return new AppAccountPreferenceURI(dummy);
	}

	/**
	 * Typed URI for app account preferences; same header and query string rules as the other URI
	 * types here.
	 */
	public static class AppAccountPreferenceURI extends URI
	{
		AppAccountPreferenceURI(java.lang.Object zaid, java.lang.Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPreference"}));
		}

		// Builds a URI without a resource path; the argument only selects this overload
		private AppAccountPreferenceURI(int dummy)
		{
			super("accounts",null);
		}

		AppAccountPreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * @param authHeader -- authorization header
		 */
		@Override
		public AppAccountPreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference[])(AccountsProto.Account.AppAccount.AppAccountPreference[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference[])(AccountsProto.Account.AppAccount.AppAccountPreference[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference[])(AccountsProto.Account.AppAccount.AppAccountPreference[]) super.previous();
		}

		/**
		 * @param m object 
		 */
		public AppAccountPreferenceURI POST(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			// Reattaches the auth header lost by the copy constructor.
			URI uri = super.POST(m);
			return new AppAccountPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public AppAccountPreferenceURI PUT(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public AppAccountPreferenceURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m Object
		 */
		public AccountsProto.Account.AppAccount.AppAccountPreference POSTnGET(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference)super.POSTnGET(m);
		}
		@Override
		public AppAccountPreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountPreferenceURIQueryString(this, queryStr));
		}

		/** 
		 * @param qs
		 * @return this
		 */
		@Override
		public AppAccountPreferenceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppAccountPreferenceURI setQueryString(AppAccountPreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppAccountPreferenceURIQueryString getQueryString()
		{
			// Lazily creates the typed query string so the cast below is always valid.
			if(!hasQueryString())
			{
				setQueryString(new AppAccountPreferenceURIQueryString(this));
			}
			return (AppAccountPreferenceURIQueryString)super.getQueryString();
		}

		public AppAccountPreferenceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAccountPreferenceURI(uri);
		}
		public class AppAccountPreferenceURIQueryString extends QueryString
		{
			AppAccountPreferenceURI uri = null;

			public AppAccountPreferenceURIQueryString(
					AppAccountPreferenceURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppAccountPreferenceURIQueryString(
					AppAccountPreferenceURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public AppAccountPreferenceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public AppAccountPreferenceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AppAccountPreferenceURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Points to one sign-in location of a user within an account.
	 */
	public static UserSigninLocationURI getUserSigninLocationURI(java.lang.Object zaid, java.lang.Object zuid, java.lang.Object location)
	{
		return new UserSigninLocationURI(zaid, zuid, location);
	}

	/**
	 * Omits the location key.
	 */
	public static UserSigninLocationURI getUserSigninLocationURI(java.lang.Object zaid, java.lang.Object zuid)
	{
		return new UserSigninLocationURI(zaid, zuid);
	}
}
