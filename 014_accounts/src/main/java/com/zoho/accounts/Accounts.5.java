package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * URI wrapper classes and factory methods for OAuth access grants, secret keys, rebrand
 * localisation, resource actions and app account policies.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed wrapper for one user's OAuth access grants under an account. Each override only
	 * narrows the return type, so callers get grant messages and chainable setters without
	 * casting.
	 */
	public static class OAuthAccessGrantURI extends URI {
		OAuthAccessGrantURI(Object zaid, Object zuid, Object client_zid) {
			// Path for a single grant: zaid 5, zuid 7 and client_zid 9 give
			// Account/5/User/7/OAuthAccessGrant/9 under the "accounts" service.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid}));
		}
		
		OAuthAccessGrantURI(Object zaid, Object zuid) {
			// Without client_zid the path ends at OAuthAccessGrant, so it names all of the user's
			// grants rather than one entry.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAccessGrant"}));
		}
		
		/**
		 * Rewraps a URI returned by the base class, keeping its resource name, query string and
		 * representation.
		 */
		OAuthAccessGrantURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload re-parses the text into a
			// query string bound to this new wrapper, not to the old URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthAccessGrantURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant GET() throws ResourceException {
			// Narrowing cast: a response of another message type throws ClassCastException here.
			return (AccountsProto.Account.User.OAuthAccessGrant) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] GETS() throws ResourceException {
			// An array cast checks the runtime array type, so the base must build an array of
			// exactly this element type, not just fill one with these elements.
			return (AccountsProto.Account.User.OAuthAccessGrant[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] next() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAccessGrant[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] previous() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAccessGrant[]) super.previous();
		}
		
		public OAuthAccessGrantURI POST(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			// The base returns a plain URI. It is rewrapped and given this wrapper's auth header
			// so later calls on the result send the same credentials; PUT and POSTONPUT follow the
			// same order.
			URI uri = super.POST(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public OAuthAccessGrantURI PUT(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public OAuthAccessGrantURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.User.OAuthAccessGrant POSTnGET(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			return (AccountsProto.Account.User.OAuthAccessGrant) super.POSTnGET(m);
		}
		
		@Override
		public OAuthAccessGrantURI setQueryString(String queryStr) {
			// Every string becomes a typed query string bound to this wrapper. This is what keeps
			// the cast in getQueryString valid.
			return this.setQueryString(new OAuthAccessGrantURIQueryString(this, queryStr));
		}

		@Override
		public OAuthAccessGrantURI setQueryString(QueryString qs) {
			// Round-trips through text so a query string built for another URI is rebound to this
			// one. A typed query string whose static type is QueryString also takes this path.
			return this.setQueryString(qs.toString());
		}
		
		public OAuthAccessGrantURI setQueryString(OAuthAccessGrantURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAccessGrantURIQueryString getQueryString() {
			// Creates an empty query string on first access so callers can chain setLimit or
			// setCriteria and then build.
			if(!hasQueryString()) {
				this.setQueryString(new OAuthAccessGrantURIQueryString(this));
			}
			return (OAuthAccessGrantURIQueryString) super.getQueryString();
		}
		
		/**
		 * Resolves a self URL against this wrapper's REST context. Unlike POST and PUT, this does
		 * not copy the auth header, so set it on the result before sending.
		 */
		public OAuthAccessGrantURI getInstance(String selfUrl){
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			return new OAuthAccessGrantURI(uri);
		}

		/**
		 * Keeps a reference to its typed URI so that build returns the typed wrapper and the
		 * setters chain without casts.
		 */
		public class OAuthAccessGrantURIQueryString extends QueryString {
	
			OAuthAccessGrantURI uri = null;
			
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthAccessGrantURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthAccessGrantURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthAccessGrantURI build() {
				return uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Factories for secret keys. The one-argument form addresses every key of the account.
	 */
	public static SecretKeyURI getSecretKeyURI(Object zaid, Object key_label) {
		return new SecretKeyURI(zaid, key_label);
	}
	public static SecretKeyURI getSecretKeyURI(Object zaid) {
		return new SecretKeyURI(zaid);
	}
	/**
	 * Same wrapper pattern as OAuthAccessGrantURI, typed to account secret keys.
	 */
	public static class SecretKeyURI extends URI {
		SecretKeyURI(Object zaid, Object key_label) {
			// zaid 5 and key_label "k1" give Account/5/SecretKey/k1.
			super("accounts", combine('/', new Object[]{"Account", zaid, "SecretKey", key_label}));
		}
		
		SecretKeyURI(Object zaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "SecretKey"}));
		}
		
		SecretKeyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public SecretKeyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.SecretKey GET() throws ResourceException {
			return (AccountsProto.Account.SecretKey) super.GET();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] GETS() throws ResourceException {
			return (AccountsProto.Account.SecretKey[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] next() throws ResourceException {
			return (AccountsProto.Account.SecretKey[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] previous() throws ResourceException {
			return (AccountsProto.Account.SecretKey[]) super.previous();
		}
		
		public SecretKeyURI POST(AccountsProto.Account.SecretKey m) throws ResourceException {
			URI uri = super.POST(m);
			return new SecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public SecretKeyURI PUT(AccountsProto.Account.SecretKey m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public SecretKeyURI POSTONPUT(AccountsProto.Account.SecretKey m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.SecretKey POSTnGET(AccountsProto.Account.SecretKey m) throws ResourceException {
			return (AccountsProto.Account.SecretKey) super.POSTnGET(m);
		}
		
		@Override
		public SecretKeyURI setQueryString(String queryStr) {
			return this.setQueryString(new SecretKeyURIQueryString(this, queryStr));
		}

		@Override
		public SecretKeyURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public SecretKeyURI setQueryString(SecretKeyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public SecretKeyURIQueryString getQueryString() {
			if(!hasQueryString()) {
				this.setQueryString(new SecretKeyURIQueryString(this));
			}
			return (SecretKeyURIQueryString) super.getQueryString();
		}
		
		public SecretKeyURI getInstance(String selfUrl){
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			return new SecretKeyURI(uri);
		}

		public class SecretKeyURIQueryString extends QueryString {
	
			SecretKeyURI uri = null;
			
			public SecretKeyURIQueryString(SecretKeyURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public SecretKeyURIQueryString(SecretKeyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public SecretKeyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public SecretKeyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public SecretKeyURI build() {
				return uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * With rebrand_attribute_name the URI names one localised attribute. Without it, it names
	 * every rebrand entry for that app account and language.
	 */
	public static RebrandL10nURI getRebrandL10nURI(Object zaid, Object zaaid, Object language_code, Object rebrand_attribute_name) {
		return new RebrandL10nURI(zaid, zaaid, language_code, rebrand_attribute_name);
	}
	public static RebrandL10nURI getRebrandL10nURI(Object zaid, Object zaaid, Object language_code) {
		return new RebrandL10nURI(zaid, zaaid, language_code);
	}
	/**
	 * Same wrapper pattern as OAuthAccessGrantURI, typed to rebrand localisation entries.
	 */
	public static class RebrandL10nURI extends URI {
		RebrandL10nURI(Object zaid, Object zaaid, Object language_code, Object rebrand_attribute_name) {
			// zaid 5, zaaid 3, language_code "en" and attribute "title" give
			// Account/5/AppAccount/3/Lang/en/RebrandL10n/title. Arguments are placed in path
			// order, so swapping zaaid and language_code builds a different path with no error.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "RebrandL10n", rebrand_attribute_name}));
		}
		
		RebrandL10nURI(Object zaid, Object zaaid, Object language_code) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "RebrandL10n"}));
		}
		
		RebrandL10nURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public RebrandL10nURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n) super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[]) super.previous();
		}
		
		public RebrandL10nURI POST(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException {
			URI uri = super.POST(m);
			return new RebrandL10nURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public RebrandL10nURI PUT(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException {
			URI uri = super.PUT(m);
			return new RebrandL10nURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public RebrandL10nURI POSTONPUT(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new RebrandL10nURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n POSTnGET(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n) super.POSTnGET(m);
		}
		
		@Override
		public RebrandL10nURI setQueryString(String queryStr) {
			return this.setQueryString(new RebrandL10nURIQueryString(this, queryStr));
		}

		@Override
		public RebrandL10nURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public RebrandL10nURI setQueryString(RebrandL10nURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RebrandL10nURIQueryString getQueryString() {
			if(!hasQueryString()) {
				this.setQueryString(new RebrandL10nURIQueryString(this));
			}
			return (RebrandL10nURIQueryString) super.getQueryString();
		}
		
		public RebrandL10nURI getInstance(String selfUrl){
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			return new RebrandL10nURI(uri);
		}

		public class RebrandL10nURIQueryString extends QueryString {
	
			RebrandL10nURI uri = null;
			
			public RebrandL10nURIQueryString(RebrandL10nURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public RebrandL10nURIQueryString(RebrandL10nURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public RebrandL10nURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public RebrandL10nURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public RebrandL10nURI build() {
				return uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Factories for the resource actions of one automation. Omitting resource_action_id addresses
	 * the whole collection.
	 */
	public static ResourceActionURI getResourceActionURI(Object zaid, Object automation_name, Object resource_action_id) {
		return new ResourceActionURI(zaid, automation_name, resource_action_id);
	}
	public static ResourceActionURI getResourceActionURI(Object zaid, Object automation_name) {
		return new ResourceActionURI(zaid, automation_name);
	}
	/**
	 * Same wrapper pattern as OAuthAccessGrantURI, typed to an automation's resource actions.
	 */
	public static class ResourceActionURI extends URI {
		ResourceActionURI(Object zaid, Object automation_name, Object resource_action_id) {
			// zaid 5, automation_name "sync" and resource_action_id 12 give
			// Account/5/Automation/sync/ResourceAction/12.
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id}));
		}
		
		ResourceActionURI(Object zaid, Object automation_name) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "ResourceAction"}));
		}
		
		ResourceActionURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ResourceActionURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.Automation.ResourceAction GET() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction) super.GET();
		}
		
		@Override
		public AccountsProto.Account.Automation.ResourceAction[] GETS() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.Automation.ResourceAction[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.Automation.ResourceAction[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) super.previous();
		}
		
		public ResourceActionURI POST(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.POST(m);
			return new ResourceActionURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ResourceActionURI PUT(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ResourceActionURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ResourceActionURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ResourceActionURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.Automation.ResourceAction POSTnGET(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction) super.POSTnGET(m);
		}
		
		@Override
		public ResourceActionURI setQueryString(String queryStr) {
			return this.setQueryString(new ResourceActionURIQueryString(this, queryStr));
		}

		@Override
		public ResourceActionURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public ResourceActionURI setQueryString(ResourceActionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ResourceActionURIQueryString getQueryString() {
			if(!hasQueryString()) {
				this.setQueryString(new ResourceActionURIQueryString(this));
			}
			return (ResourceActionURIQueryString) super.getQueryString();
		}
		
		public ResourceActionURI getInstance(String selfUrl){
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			return new ResourceActionURI(uri);
		}

		public class ResourceActionURIQueryString extends QueryString {
	
			ResourceActionURI uri = null;
			
			public ResourceActionURIQueryString(ResourceActionURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public ResourceActionURIQueryString(ResourceActionURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public ResourceActionURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public ResourceActionURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public ResourceActionURI build() {
				return uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Factories for AppAccountPolicyURI. The two-argument form passes no policy_key.
	 */
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid, Object policy_key) {
		return new AppAccountPolicyURI(zaid, zaaid, policy_key);
	}
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid) {
		return new AppAccountPolicyURI(zaid, zaaid);
	}
}
