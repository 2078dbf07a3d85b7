package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class AccountsInternal extends Accounts {

	/**
	 * The argument order must match the path order: org type, service org, sub-service, then
	 * member.
	 */
	public static ServiceOrgMemberInfoURI getServiceOrgMemberInfoURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid) {
		return new ServiceOrgMemberInfoURI(org_type, zsoid, sub_org_type, zuid);
	}

	@SuppressWarnings("unused")
	private static ServiceOrgMemberInfoURI getServiceOrgMemberInfoURI(int dummy) {
		return new ServiceOrgMemberInfoURI(dummy);
	}

	/**
	 * Typed wrapper over URI for ServiceOrgMemberInfo in the "accounts" context. The overrides
	 * narrow return types so calls chain and callers get proto objects without casting.
	 */
	public static class ServiceOrgMemberInfoURI extends URI {

		ServiceOrgMemberInfoURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid) {
			// The element order fixes the resource path: each resource name is followed by its
			// key, and the path ends at ServiceOrgMemberInfo, which has no key. With org_type "X",
			// zsoid 10, sub_org_type "Y" and zuid 20, the array is ServiceOrgType, X, ServiceOrg,
			// 10, ServiceOrgSubService, Y, ServiceOrgMember, 20, ServiceOrgMemberInfo, combined
			// with '/' as separator.
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgMember",zuid,"ServiceOrgMemberInfo"}));
		}

		private ServiceOrgMemberInfoURI(int dummy) {
			super("accounts", null);
		}

		ServiceOrgMemberInfoURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebuilds the query from its text as a
			// ServiceOrgMemberInfoURIQueryString owned by this URI instead of reusing the source's
			// object. The source must return a non-null query string here.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgMemberInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo GET() throws ResourceException {
			// The cast relies on the base class decoding the response into this proto type; any
			// other type throws ClassCastException here.
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo)super.GET();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[] GETS() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[])super.GETS();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[] next() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[])super.next();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[] previous() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[])super.previous();
		}

		public ServiceOrgMemberInfoURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo m) throws ResourceException {
			URI uri = super.POST(m);
			// The copy constructor carries over only the resource name, query string and
			// representation, so this URI's auth header is set on the returned one explicitly.
			return new ServiceOrgMemberInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public ServiceOrgMemberInfoURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgMemberInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public ServiceOrgMemberInfoURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgMemberInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo m) throws ResourceException {
			// Unlike POST, this returns the entity itself rather than a URI to it.
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo)super.POSTnGET(m);
		}

		@Override
		public ServiceOrgMemberInfoURI setQueryString(String queryStr) {
			return setQueryString(new ServiceOrgMemberInfoURIQueryString(this, queryStr));
		}

		@Override
		public ServiceOrgMemberInfoURI setQueryString(QueryString qs) {
			// Going through toString() turns any QueryString into the typed subclass bound to this
			// URI, which keeps the cast in getQueryString valid. A null qs throws
			// NullPointerException.
			return setQueryString(qs.toString());
		}

		public ServiceOrgMemberInfoURI setQueryString(ServiceOrgMemberInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgMemberInfoURIQueryString getQueryString() {
			// Creates an empty typed query string on first access, so this never returns null.
			// Even a plain read leaves hasQueryString() true afterwards.
			if(!hasQueryString()) {
				setQueryString(new ServiceOrgMemberInfoURIQueryString(this));
			}
			return (ServiceOrgMemberInfoURIQueryString)super.getQueryString();
		}

		public ServiceOrgMemberInfoURI getInstance(String selfUrl) {
			// The new URI is resolved from selfUrl within this URI's REST and switched remote
			// contexts, then wrapped so the result keeps this typed API.
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgMemberInfoURI(uri);
		}

		/**
		 * This is an inner class, so each instance belongs to a URI. Every creation shown passes
		 * the enclosing URI, so build() writes back to the URI the query string came from.
		 */
		public class ServiceOrgMemberInfoURIQueryString extends QueryString {
			ServiceOrgMemberInfoURI uri=null;

			public ServiceOrgMemberInfoURIQueryString(ServiceOrgMemberInfoURI uri) {
				super(uri);
				this.uri=uri;
			}

			public ServiceOrgMemberInfoURIQueryString(ServiceOrgMemberInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}
				
			@Override
			public ServiceOrgMemberInfoURI.ServiceOrgMemberInfoURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
				
			@Override
			public ServiceOrgMemberInfoURI.ServiceOrgMemberInfoURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgMemberInfoURI build() {
				// Stores this query string on the owning URI and returns that URI. This ends a
				// chain such as getQueryString().setLimit(0, 50).build().
				return uri.setQueryString(this);
			}
		}
	}

	public static ServiceOrgInvitationTemplateURI getServiceOrgInvitationTemplateURI(Object org_type, Object zsoid, Object sub_org_type, Object template_id) {
		return new ServiceOrgInvitationTemplateURI(org_type, zsoid, sub_org_type, template_id);
	}

	public static ServiceOrgInvitationTemplateURI getServiceOrgInvitationTemplateURI(Object org_type, Object zsoid, Object sub_org_type) {
		return new ServiceOrgInvitationTemplateURI(org_type, zsoid, sub_org_type);
	}

	/**
	 * Typed wrapper over URI for ServiceOrgInvitationTemplate. It follows the same rules as
	 * ServiceOrgMemberInfoURI for query strings, auth headers and casts.
	 */
	public static class ServiceOrgInvitationTemplateURI extends URI {

		ServiceOrgInvitationTemplateURI(Object org_type, Object zsoid, Object sub_org_type, Object template_id) {
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgInvitationTemplate",template_id}));
		}

		ServiceOrgInvitationTemplateURI(Object org_type, Object zsoid, Object sub_org_type) {
			// Without template_id the path stops at ServiceOrgInvitationTemplate with no key,
			// unlike the four-argument form.
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgInvitationTemplate"}));
		}

		ServiceOrgInvitationTemplateURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// As in ServiceOrgMemberInfoURI, the cast routes the query through its text into a
			// typed query string owned by this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgInvitationTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate GET() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate)super.GET();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[] GETS() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[])super.GETS();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[] next() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[])super.next();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[] previous() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[])super.previous();
		}

		public ServiceOrgInvitationTemplateURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied explicitly because the copy constructor does not carry it.
			return new ServiceOrgInvitationTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public ServiceOrgInvitationTemplateURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgInvitationTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public ServiceOrgInvitationTemplateURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgInvitationTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate m) throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate)super.POSTnGET(m);
		}

		@Override
		public ServiceOrgInvitationTemplateURI setQueryString(String queryStr) {
			return setQueryString(new ServiceOrgInvitationTemplateURIQueryString(this, queryStr));
		}

		@Override
		public ServiceOrgInvitationTemplateURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public ServiceOrgInvitationTemplateURI setQueryString(ServiceOrgInvitationTemplateURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgInvitationTemplateURIQueryString getQueryString() {
			// Lazily creates the typed query string, so the cast below holds and the result is
			// never null.
			if(!hasQueryString()) {
				setQueryString(new ServiceOrgInvitationTemplateURIQueryString(this));
			}
			return (ServiceOrgInvitationTemplateURIQueryString)super.getQueryString();
		}

		public ServiceOrgInvitationTemplateURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgInvitationTemplateURI(uri);
		}

		public class ServiceOrgInvitationTemplateURIQueryString extends QueryString {
			ServiceOrgInvitationTemplateURI uri=null;

			public ServiceOrgInvitationTemplateURIQueryString(ServiceOrgInvitationTemplateURI uri) {
				super(uri);
				this.uri=uri;
			}

			public ServiceOrgInvitationTemplateURIQueryString(ServiceOrgInvitationTemplateURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}
				
			@Override
			public ServiceOrgInvitationTemplateURI.ServiceOrgInvitationTemplateURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
				
			@Override
			public ServiceOrgInvitationTemplateURI.ServiceOrgInvitationTemplateURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgInvitationTemplateURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static ServiceOrgConfigurationURI getServiceOrgConfigurationURI(Object org_type, Object zsoid, Object sub_org_type, Object config_name) {
		return new ServiceOrgConfigurationURI(org_type, zsoid, sub_org_type, config_name);
	}

	public static ServiceOrgConfigurationURI getServiceOrgConfigurationURI(Object org_type, Object zsoid, Object sub_org_type) {
		return new ServiceOrgConfigurationURI(org_type, zsoid, sub_org_type);
	}

	/**
	 * Typed wrapper over URI for ServiceOrgConfiguration, keyed by config_name. It follows the
	 * same rules as ServiceOrgMemberInfoURI.
	 */
	public static class ServiceOrgConfigurationURI extends URI {

		ServiceOrgConfigurationURI(Object org_type, Object zsoid, Object sub_org_type, Object config_name) {
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgConfiguration",config_name}));
		}

		ServiceOrgConfigurationURI(Object org_type, Object zsoid, Object sub_org_type) {
			// Without config_name the path stops at ServiceOrgConfiguration with no key.
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgConfiguration"}));
		}

		ServiceOrgConfigurationURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the text into a
			// ServiceOrgConfigurationURIQueryString bound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration GET() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration)super.GET();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[] GETS() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[])super.GETS();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[] next() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[])super.next();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[] previous() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[])super.previous();
		}

		public ServiceOrgConfigurationURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration m) throws ResourceException {
			URI uri = super.POST(m);
			return new ServiceOrgConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		public ServiceOrgConfigurationURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		public ServiceOrgConfigurationURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration m) throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration)super.POSTnGET(m);
		}

		@Override
		public ServiceOrgConfigurationURI setQueryString(String queryStr) {
			return setQueryString(new ServiceOrgConfigurationURIQueryString(this, queryStr));
		}

		@Override
		public ServiceOrgConfigurationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public ServiceOrgConfigurationURI setQueryString(ServiceOrgConfigurationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgConfigurationURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new ServiceOrgConfigurationURIQueryString(this));
			}
			return (ServiceOrgConfigurationURIQueryString)super.getQueryString();
		}

		public ServiceOrgConfigurationURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgConfigurationURI(uri);
		}

		public class ServiceOrgConfigurationURIQueryString extends QueryString {
			ServiceOrgConfigurationURI uri=null;

			public ServiceOrgConfigurationURIQueryString(ServiceOrgConfigurationURI uri) {
				super(uri);
				this.uri=uri;
			}

			public ServiceOrgConfigurationURIQueryString(ServiceOrgConfigurationURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}
				
			@Override
			public ServiceOrgConfigurationURI.ServiceOrgConfigurationURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
				
			@Override
			public ServiceOrgConfigurationURI.ServiceOrgConfigurationURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgConfigurationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static UserServiceOrgPreferenceURI getUserServiceOrgPreferenceURI(Object org_type, Object zuid) {
		return new UserServiceOrgPreferenceURI(org_type, zuid);
	}

	public static UserServiceOrgPreferenceURI getUserServiceOrgPreferenceURI(Object org_type) {
		return new UserServiceOrgPreferenceURI(org_type);
	}

}
