package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Typed client for one template image, or for the list of images under a template. Its methods
	 * narrow the base URI results to TemplateImage, so callers need no casts.
	 */
	public static class TemplateImageURI extends URI
	{
		/**
		 * Path segments go in this fixed order:
		 * Account/zaid/AppAccount/zaaid/Template/template_name/TemplateImage/image_name_apl.
		 * Reordering them addresses a different resource.
		 */
		TemplateImageURI(Object zaid, Object zaaid, Object template_name, Object image_name_apl)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name, "TemplateImage", image_name_apl}));
		}

		/**
		 * Same path as above, but it stops at "TemplateImage" with no image key.
		 */
		TemplateImageURI(Object zaid, Object zaaid, Object template_name)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name, "TemplateImage"}));
		}

		/**
		 * Rewraps a plain URI, such as one returned by a write call, as this typed class. Only the
		 * resource name, query string and representation are copied. The auth header is not, so
		 * callers must set it again.
		 */
		TemplateImageURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// This goes through the QueryString overload below. It turns the source query string
			// into text and rebuilds it as a TemplateImageURIQueryString bound to this instance,
			// not to the source URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public TemplateImageURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage) super.GET();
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
		 * The base call returns an untyped URI. It is rewrapped, and this instance's auth header
		 * is copied onto it, because the copy constructor drops the header. A follow-up call on
		 * the result would otherwise go out without one.
		 */
		public TemplateImageURI POST(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new TemplateImageURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public TemplateImageURI PUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new TemplateImageURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public TemplateImageURI POSTONPUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new TemplateImageURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the decoded entity rather than a URI, so no auth header needs
		 * to be carried over.
		 */
		public AccountsProto.Account.AppAccount.Template.TemplateImage POSTnGET(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage) super.POSTnGET(m);
		}

		/**
		 * Every string query goes through the typed overload. The stored value is then always a
		 * TemplateImageURIQueryString, which getQueryString relies on when it casts.
		 */
		@Override
		public TemplateImageURI setQueryString(String queryStr)	{
			return setQueryString(new TemplateImageURIQueryString(this, queryStr));
		}

		/**
		 * Only the text of the given query string is kept. Any binding to another URI is dropped,
		 * and the text is parsed again against this one.
		 */
		@Override
		public TemplateImageURI setQueryString(QueryString qs)	{
			return setQueryString(qs.toString());
		}

		public TemplateImageURI setQueryString(TemplateImageURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public TemplateImageURIQueryString getQueryString()
		{
			// A typed query string is created the first time it is asked for. Callers can then
			// chain setLimit or setCriteria straight away without a null check. Every setter in
			// this class stores the typed form, so the cast below holds for values set here.
			if(!hasQueryString())
				setQueryString(new TemplateImageURIQueryString(this));
			return (TemplateImageURIQueryString)super.getQueryString();
		}

		/**
		 * Builds a typed URI from a self URL, using this instance's REST context and switched
		 * remote context. The auth header is not copied onto the result.
		 */
		public TemplateImageURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new TemplateImageURI(uri);
		}

		/**
		 * Inner, non-static class tied to the URI that created it. Each setter returns this same
		 * type, so calls can be chained and then closed with build().
		 */
		public class TemplateImageURIQueryString extends com.zoho.resource.QueryString
		{
			TemplateImageURI uri = null;

			public TemplateImageURIQueryString(TemplateImageURI uri) {
				super(uri);
				this.uri = uri;
			}

			public TemplateImageURIQueryString(TemplateImageURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public TemplateImageURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public TemplateImageURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this query string on the owning URI and returns that URI, so a chain ends
			 * back on the typed client.
			 */
			@Override
			public TemplateImageURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Pass policy_key to address one policy, or leave it out to address the AuthDomainPolicy
	 * collection of the domain.
	 */
	public static AuthDomainPolicyURI getAuthDomainPolicyURI(Object zaid, Object domain_name, Object policy_key)
	{
		return new AuthDomainPolicyURI(zaid, domain_name, policy_key);
	}

	public static AuthDomainPolicyURI getAuthDomainPolicyURI(Object zaid, Object domain_name)
	{
		return new AuthDomainPolicyURI(zaid, domain_name);
	}

	/**
	 * Typed client for the policies of one auth domain. It has the same structure and the same
	 * auth-header rules as TemplateImageURI.
	 */
	public static class AuthDomainPolicyURI extends URI
	{
		AuthDomainPolicyURI(Object zaid, Object domain_name, Object policy_key)
		{
			// Path order: Account/zaid/AuthDomain/domain_name/AuthDomainPolicy/policy_key.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy", policy_key}));
		}

		AuthDomainPolicyURI(Object zaid, Object domain_name)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy"}));
		}

		AuthDomainPolicyURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AuthDomainPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy GET() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy) super.GET();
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

		public AuthDomainPolicyURI POST(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AuthDomainPolicyURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AuthDomainPolicyURI PUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthDomainPolicyURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AuthDomainPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthDomainPolicyURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AuthDomain.AuthDomainPolicy POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy) super.POSTnGET(m);
		}

		@Override
		public AuthDomainPolicyURI setQueryString(String queryStr)	{
			return setQueryString(new AuthDomainPolicyURIQueryString(this, queryStr));
		}

		@Override
		public AuthDomainPolicyURI setQueryString(QueryString qs)	{
			return setQueryString(qs.toString());
		}

		public AuthDomainPolicyURI setQueryString(AuthDomainPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AuthDomainPolicyURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new AuthDomainPolicyURIQueryString(this));
			return (AuthDomainPolicyURIQueryString)super.getQueryString();
		}

		public AuthDomainPolicyURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AuthDomainPolicyURI(uri);
		}

		public class AuthDomainPolicyURIQueryString extends com.zoho.resource.QueryString
		{
			AuthDomainPolicyURI uri = null;

			public AuthDomainPolicyURIQueryString(AuthDomainPolicyURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AuthDomainPolicyURIQueryString(AuthDomainPolicyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AuthDomainPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public AuthDomainPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AuthDomainPolicyURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Pass parent_zgid to address one parent group of zgid, or leave it out to address all parent
	 * groups of zgid.
	 */
	public static ParentGroupURI getParentGroupURI(Object zaid, Object zgid, Object parent_zgid)
	{
		return new ParentGroupURI(zaid, zgid, parent_zgid);
	}

	public static ParentGroupURI getParentGroupURI(Object zaid, Object zgid)
	{
		return new ParentGroupURI(zaid, zgid);
	}

	/**
	 * Typed client for the parent groups of a group. Its query string and write calls follow the
	 * same rules as TemplateImageURI.
	 */
	public static class ParentGroupURI extends URI
	{
		ParentGroupURI(Object zaid, Object zgid, Object parent_zgid)
		{
			// Path order: Account/zaid/Group/zgid/ParentGroup/parent_zgid.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup", parent_zgid}));
		}

		ParentGroupURI(Object zaid, Object zgid)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup"}));
		}

		ParentGroupURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ParentGroupURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup) super.GET();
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

		public ParentGroupURI POST(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ParentGroupURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public ParentGroupURI PUT(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ParentGroupURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public ParentGroupURI POSTONPUT(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ParentGroupURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Group.ParentGroup POSTnGET(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup) super.POSTnGET(m);
		}

		@Override
		public ParentGroupURI setQueryString(String queryStr)	{
			return setQueryString(new ParentGroupURIQueryString(this, queryStr));
		}

		@Override
		public ParentGroupURI setQueryString(QueryString qs)	{
			return setQueryString(qs.toString());
		}

		public ParentGroupURI setQueryString(ParentGroupURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ParentGroupURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new ParentGroupURIQueryString(this));
			return (ParentGroupURIQueryString)super.getQueryString();
		}

		public ParentGroupURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ParentGroupURI(uri);
		}

		public class ParentGroupURIQueryString extends com.zoho.resource.QueryString
		{
			ParentGroupURI uri = null;

			public ParentGroupURIQueryString(ParentGroupURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ParentGroupURIQueryString(ParentGroupURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public ParentGroupURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ParentGroupURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ParentGroupURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * There is only one public form, and it has no key after AppAccountPreference.
	 */
	public static AppAccountPreferenceURI getAppAccountPreferenceURI(Object zaid, Object zaaid)
	{
		return new AppAccountPreferenceURI(zaid, zaaid);
	}

	/**
	 * Reaches the private constructor that takes an int. The value passed in is ignored.
	 */
	private static AppAccountPreferenceURI getAppAccountPreferenceURI(int dummy)
	{
		return new AppAccountPreferenceURI(dummy);
	}

	/**
	 * Typed client for the preference of one app account. Both the constructors and the write
	 * results follow the same rules as TemplateImageURI.
	 */
	public static class AppAccountPreferenceURI extends URI
	{
		AppAccountPreferenceURI(Object zaid, Object zaaid)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPreference"}));
		}

		/**
		 * The int only sets this signature apart from the other constructors. Its value is never
		 * read.
		 */
		private AppAccountPreferenceURI(int dummy)
		{
			// Passes a null resource name, unlike every other constructor here, which builds a
			// path.
			super("accounts", null);
		}

		AppAccountPreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppAccountPreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference) super.GET();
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

		public AppAccountPreferenceURI POST(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppAccountPreferenceURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AppAccountPreferenceURI PUT(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountPreferenceURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AppAccountPreferenceURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountPreferenceURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountPreference POSTnGET(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference) super.POSTnGET(m);
		}

		@Override
		public AppAccountPreferenceURI setQueryString(String queryStr)	{
			return setQueryString(new AppAccountPreferenceURIQueryString(this, queryStr));
		}

		@Override
		public AppAccountPreferenceURI setQueryString(QueryString qs)	{
			return setQueryString(qs.toString());
		}

		public AppAccountPreferenceURI setQueryString(AppAccountPreferenceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppAccountPreferenceURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new AppAccountPreferenceURIQueryString(this));
			return (AppAccountPreferenceURIQueryString)super.getQueryString();
		}

		public AppAccountPreferenceURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountPreferenceURI(uri);
		}

		public class AppAccountPreferenceURIQueryString extends com.zoho.resource.QueryString
		{
			AppAccountPreferenceURI uri = null;

			public AppAccountPreferenceURIQueryString(AppAccountPreferenceURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppAccountPreferenceURIQueryString(AppAccountPreferenceURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppAccountPreferenceURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public AppAccountPreferenceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AppAccountPreferenceURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static UserSigninLocationURI getUserSigninLocationURI(Object zaid, Object zuid, Object location)
	{
		return new UserSigninLocationURI(zaid, zuid, location);
	}

	public static UserSigninLocationURI getUserSigninLocationURI(Object zaid, Object zuid)
	{
		return new UserSigninLocationURI(zaid, zuid);
	}
}
