package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed entry points for child resources under App. Each nested URI class fixes the path segments,
 * narrows the return types of the base REST calls, and keeps its query string in its own subtype.
 */
public class AppResource extends com.zoho.accounts.base.Accounts {

public static class AppLanguagesURI extends URI {
		/**
		 * Path segments in order: "App", app_name, "AppLanguages", language_code, joined with '/'
		 * and placed under "accounts".
		 */
		AppLanguagesURI(Object app_name, Object language_code) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppLanguages", language_code}));
		}

		/**
		 * Same path without the trailing language_code segment.
		 */
		AppLanguagesURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppLanguages"}));
		}

		/**
		 * Rebuilds a typed URI from any URI, keeping the resource name, query string and
		 * representation. The auth header is not copied, which is why POST, PUT and POSTONPUT set
		 * it again on the result. The setQueryString call here goes to the override above, so the
		 * copied query string is re-typed.
		 */
		AppLanguagesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppLanguagesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AppResourceProto.App.AppLanguages GET() throws ResourceException {
			// The cast relies on the base GET yielding an App.AppLanguages message; any other type
			// throws ClassCastException.
			return (AppResourceProto.App.AppLanguages) super.GET();
		}

		@Override
		public AppResourceProto.App.AppLanguages[] GETS() throws ResourceException {
			// An array cast checks the runtime array type. The base must create an AppLanguages[]
			// itself; an Object[] holding AppLanguages elements still fails. The same rule holds
			// for next and previous.
			return (AppResourceProto.App.AppLanguages[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.AppLanguages[] next() throws ResourceException {
			return (AppResourceProto.App.AppLanguages[]) super.next();
		}

		@Override
		public AppResourceProto.App.AppLanguages[] previous() throws ResourceException {
			return (AppResourceProto.App.AppLanguages[]) super.previous();
		}

		/**
		 * Returns a typed wrapper around the URI the base POST gives back, not the message body;
		 * POSTnGET returns the body instead. This URI's auth header is copied onto the result so
		 * it can be used straight away.
		 */
		public AppLanguagesURI POST(AppResourceProto.App.AppLanguages m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppLanguagesURI PUT(AppResourceProto.App.AppLanguages m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppLanguagesURI POSTONPUT(AppResourceProto.App.AppLanguages m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the message from the response, cast the same way as GET.
		 */
		public AppResourceProto.App.AppLanguages POSTnGET(AppResourceProto.App.AppLanguages m) throws ResourceException {
			return (AppResourceProto.App.AppLanguages) super.POSTnGET(m);
		}

		@Override
		public AppLanguagesURI setQueryString(String queryStr) {
			return setQueryString(new AppLanguagesURIQueryString(this, queryStr));
		}

		@Override
		public AppLanguagesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public AppLanguagesURI setQueryString(AppLanguagesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppLanguagesURIQueryString getQueryString() {
			// The first call with no query string attaches an empty typed one. The cast below then
			// sees the subclass, and callers can chain setLimit or setCriteria without setting one
			// first.
			if(!this.hasQueryString()) {
				this.setQueryString(new AppLanguagesURIQueryString(this));
			}
			return (AppLanguagesURIQueryString)super.getQueryString();
		}
		
		/**
		 * Builds a sibling URI from a self URL, using this instance's REST context and switched
		 * remote context. The result carries no auth header; callers must set one before making
		 * requests.
		 */
		public AppLanguagesURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppLanguagesURI(uri);
		}
		
		/**
		 * A non-static inner class, so an enclosing AppLanguagesURI instance is needed to create
		 * one. The uri field, not the enclosing instance, is the one build() attaches to.
		 */
		public class AppLanguagesURIQueryString extends QueryString {
			AppLanguagesURI uri = null;

			public AppLanguagesURIQueryString(AppLanguagesURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppLanguagesURIQueryString(AppLanguagesURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppLanguagesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public AppLanguagesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Stores this query string on its uri and returns that uri, so a chain such as
			 * getQueryString().setLimit(0, 10).build() yields the URI, ready for GETS.
			 */
			public AppLanguagesURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	/**
	 * Each factory pair differs only in whether the trailing id segment is added; both forms share
	 * one class and one set of calls.
	 */
	public static SubScopesURI getSubScopesURI(Object app_name, Object scope_id){
		return new SubScopesURI(app_name, scope_id);
	}
	
	public static SubScopesURI getSubScopesURI(Object app_name){
		return new SubScopesURI(app_name);
	}
	/**
	 * Same pattern as AppLanguagesURI, typed to App.Scope.SubScopes.
	 */
	public static class SubScopesURI extends URI {
		SubScopesURI(Object app_name, Object scope_id) {
			// Here the id sits in the middle: "App", app_name, "Scope", scope_id, "SubScopes".
			super("accounts", combine('/', new Object[]{"App", app_name,"Scope", scope_id,"SubScopes"}));
		}

		SubScopesURI(Object app_name) {
			// Without scope_id the "Scope" segment is still kept and is followed directly by
			// "SubScopes".
			super("accounts", combine('/', new Object[]{"App", app_name,"Scope","SubScopes"}));
		}

		SubScopesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public SubScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AppResourceProto.App.Scope.SubScopes GET() throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes) super.GET();
		}

		@Override
		public AppResourceProto.App.Scope.SubScopes[] GETS() throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.Scope.SubScopes[] next() throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes[]) super.next();
		}

		@Override
		public AppResourceProto.App.Scope.SubScopes[] previous() throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes[]) super.previous();
		}

		public SubScopesURI POST(AppResourceProto.App.Scope.SubScopes m) throws ResourceException {
			URI uri = super.POST(m);
			return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public SubScopesURI PUT(AppResourceProto.App.Scope.SubScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public SubScopesURI POSTONPUT(AppResourceProto.App.Scope.SubScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppResourceProto.App.Scope.SubScopes POSTnGET(AppResourceProto.App.Scope.SubScopes m) throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes) super.POSTnGET(m);
		}

		@Override
		public SubScopesURI setQueryString(String queryStr) {
			return setQueryString(new SubScopesURIQueryString(this, queryStr));
		}

		@Override
		public SubScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public SubScopesURI setQueryString(SubScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public SubScopesURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new SubScopesURIQueryString(this));
			}
			return (SubScopesURIQueryString)super.getQueryString();
		}
		
		public SubScopesURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SubScopesURI(uri);
		}
		
		public class SubScopesURIQueryString extends QueryString {
			SubScopesURI uri = null;

			public SubScopesURIQueryString(SubScopesURI uri) {
				super(uri);
				this.uri = uri;
			}

			public SubScopesURIQueryString(SubScopesURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public SubScopesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public SubScopesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			public SubScopesURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	public static AppProjectsURI getAppProjectsURI(Object app_name, Object project_id){
		return new AppProjectsURI(app_name, project_id);
	}
	
	public static AppProjectsURI getAppProjectsURI(Object app_name){
		return new AppProjectsURI(app_name);
	}
	/**
	 * Same pattern as AppLanguagesURI, typed to App.AppProjects; project_id is the optional last
	 * segment.
	 */
	public static class AppProjectsURI extends URI {
		AppProjectsURI(Object app_name, Object project_id) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppProjects", project_id}));
		}

		AppProjectsURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppProjects"}));
		}

		AppProjectsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppProjectsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AppResourceProto.App.AppProjects GET() throws ResourceException {
			return (AppResourceProto.App.AppProjects) super.GET();
		}

		@Override
		public AppResourceProto.App.AppProjects[] GETS() throws ResourceException {
			return (AppResourceProto.App.AppProjects[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.AppProjects[] next() throws ResourceException {
			return (AppResourceProto.App.AppProjects[]) super.next();
		}

		@Override
		public AppResourceProto.App.AppProjects[] previous() throws ResourceException {
			return (AppResourceProto.App.AppProjects[]) super.previous();
		}

		public AppProjectsURI POST(AppResourceProto.App.AppProjects m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppProjectsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppProjectsURI PUT(AppResourceProto.App.AppProjects m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppProjectsURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppProjectsURI POSTONPUT(AppResourceProto.App.AppProjects m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppProjectsURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppResourceProto.App.AppProjects POSTnGET(AppResourceProto.App.AppProjects m) throws ResourceException {
			return (AppResourceProto.App.AppProjects) super.POSTnGET(m);
		}

		@Override
		public AppProjectsURI setQueryString(String queryStr) {
			return setQueryString(new AppProjectsURIQueryString(this, queryStr));
		}

		@Override
		public AppProjectsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public AppProjectsURI setQueryString(AppProjectsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppProjectsURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new AppProjectsURIQueryString(this));
			}
			return (AppProjectsURIQueryString)super.getQueryString();
		}
		
		public AppProjectsURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppProjectsURI(uri);
		}
		
		public class AppProjectsURIQueryString extends QueryString {
			AppProjectsURI uri = null;

			public AppProjectsURIQueryString(AppProjectsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppProjectsURIQueryString(AppProjectsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppProjectsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public AppProjectsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			public AppProjectsURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	public static ConfigurationURI getConfigurationURI(Object app_name, Object config_name){
		return new ConfigurationURI(app_name, config_name);
	}
	
	public static ConfigurationURI getConfigurationURI(Object app_name){
		return new ConfigurationURI(app_name);
	}
	/**
	 * Same pattern as AppLanguagesURI, typed to App.Configuration; config_name is the optional
	 * last segment.
	 */
	public static class ConfigurationURI extends URI {
		ConfigurationURI(Object app_name, Object config_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"Configuration", config_name}));
		}

		ConfigurationURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"Configuration"}));
		}

		ConfigurationURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AppResourceProto.App.Configuration GET() throws ResourceException {
			return (AppResourceProto.App.Configuration) super.GET();
		}

		@Override
		public AppResourceProto.App.Configuration[] GETS() throws ResourceException {
			return (AppResourceProto.App.Configuration[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.Configuration[] next() throws ResourceException {
			return (AppResourceProto.App.Configuration[]) super.next();
		}

		@Override
		public AppResourceProto.App.Configuration[] previous() throws ResourceException {
			return (AppResourceProto.App.Configuration[]) super.previous();
		}

		public ConfigurationURI POST(AppResourceProto.App.Configuration m) throws ResourceException {
			URI uri = super.POST(m);
			return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ConfigurationURI PUT(AppResourceProto.App.Configuration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ConfigurationURI POSTONPUT(AppResourceProto.App.Configuration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppResourceProto.App.Configuration POSTnGET(AppResourceProto.App.Configuration m) throws ResourceException {
			return (AppResourceProto.App.Configuration) super.POSTnGET(m);
		}

		@Override
		public ConfigurationURI setQueryString(String queryStr) {
			return setQueryString(new ConfigurationURIQueryString(this, queryStr));
		}

		@Override
		public ConfigurationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public ConfigurationURI setQueryString(ConfigurationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ConfigurationURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new ConfigurationURIQueryString(this));
			}
			return (ConfigurationURIQueryString)super.getQueryString();
		}
		
		public ConfigurationURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ConfigurationURI(uri);
		}
		
		public class ConfigurationURIQueryString extends QueryString {
			ConfigurationURI uri = null;

			public ConfigurationURIQueryString(ConfigurationURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ConfigurationURIQueryString(ConfigurationURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public ConfigurationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public ConfigurationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			public ConfigurationURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	public static AppSystemRoleURI getAppSystemRoleURI(Object app_name, Object system_role_name){
		return new AppSystemRoleURI(app_name, system_role_name);
	}
	
	public static AppSystemRoleURI getAppSystemRoleURI(Object app_name){
		return new AppSystemRoleURI(app_name);
	}
	/**
	 * Same pattern as AppLanguagesURI, typed to App.AppSystemRole; system_role_name is the
	 * optional last segment.
	 */
	public static class AppSystemRoleURI extends URI {
		AppSystemRoleURI(Object app_name, Object system_role_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppSystemRole", system_role_name}));
		}

		AppSystemRoleURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppSystemRole"}));
		}

		AppSystemRoleURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppSystemRoleURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AppResourceProto.App.AppSystemRole GET() throws ResourceException {
			return (AppResourceProto.App.AppSystemRole) super.GET();
		}

		@Override
		public AppResourceProto.App.AppSystemRole[] GETS() throws ResourceException {
			return (AppResourceProto.App.AppSystemRole[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.AppSystemRole[] next() throws ResourceException {
			return (AppResourceProto.App.AppSystemRole[]) super.next();
		}

		@Override
		public AppResourceProto.App.AppSystemRole[] previous() throws ResourceException {
			return (AppResourceProto.App.AppSystemRole[]) super.previous();
		}

		public AppSystemRoleURI POST(AppResourceProto.App.AppSystemRole m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppSystemRoleURI PUT(AppResourceProto.App.AppSystemRole m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppSystemRoleURI POSTONPUT(AppResourceProto.App.AppSystemRole m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppResourceProto.App.AppSystemRole POSTnGET(AppResourceProto.App.AppSystemRole m) throws ResourceException {
			return (AppResourceProto.App.AppSystemRole) super.POSTnGET(m);
		}

		@Override
		public AppSystemRoleURI setQueryString(String queryStr) {
			return setQueryString(new AppSystemRoleURIQueryString(this, queryStr));
		}

		@Override
		public AppSystemRoleURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public AppSystemRoleURI setQueryString(AppSystemRoleURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppSystemRoleURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new AppSystemRoleURIQueryString(this));
			}
			return (AppSystemRoleURIQueryString)super.getQueryString();
		}
		
		public AppSystemRoleURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppSystemRoleURI(uri);
		}
		
		public class AppSystemRoleURIQueryString extends QueryString {
			AppSystemRoleURI uri = null;

			public AppSystemRoleURIQueryString(AppSystemRoleURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppSystemRoleURIQueryString(AppSystemRoleURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppSystemRoleURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public AppSystemRoleURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			public AppSystemRoleURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	/**
	 * Same two-form factory as the others: with appsync_id for one entry, or without it for the
	 * path ending at the resource name.
	 */
	public static AppSyncReinitDataURI getAppSyncReinitDataURI(Object app_name, Object appsync_id){
		return new AppSyncReinitDataURI(app_name, appsync_id);
	}
	
	public static AppSyncReinitDataURI getAppSyncReinitDataURI(Object app_name){
		return new AppSyncReinitDataURI(app_name);
	}
}
