package com.zoho.accounts;

import com.zoho.resource.URI;

/**
 * Typed URI builders for resources under the "accounts" service. Each nested class fixes the path
 * layout and narrows the base request methods to one message type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
	public static class AppAccountFinancialSettingsURI extends URI {
		AppAccountFinancialSettingsURI(Object zaid, Object zaaid) {
			// The path alternates resource names and ids. For example, zaid 10 and zaaid 20 give
			// Account/10/AppAccount/20/AppAccountFinancialSettings.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,"AppAccountFinancialSettings"}));
		}
		private AppAccountFinancialSettingsURI(int dummy) {
			// Builds a URI with a null resource name. Being private, it can only be reached from
			// inside Accounts.
			super("accounts", null);
		}
		@SuppressWarnings("unchecked")
		AppAccountFinancialSettingsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the generic setQueryString overload, so the copied query string is
			// rebuilt as this class's type. Only the resource name, query string and
			// representation are carried over; the auth header is not.
			setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppAccountFinancialSettingsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings GET() throws com.zoho.resource.ResourceException {
			// Narrows the base result to this resource's message type. A response of any other
			// type fails here with ClassCastException.
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings) super.GET();
		}	
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] GETS() throws com.zoho.resource.ResourceException {
		    // An array cast only succeeds if the base call built the array with this exact
		    // component type. A plain Object[] would throw ClassCastException here even if every
		    // element matched.
		    return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[]) super.GETS();
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] next() throws com.zoho.resource.ResourceException {
		    return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[]) super.next();
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] previous() throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[]) super.previous();
		}	
		public AppAccountFinancialSettingsURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws com.zoho.resource.ResourceException {
			URI uri = super.POST(m);
			// The base POST result is rewrapped in this typed class. The copy constructor drops
			// the auth header, so it is set again here so the returned URI can issue further
			// requests with the same credentials.
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountFinancialSettingsURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws com.zoho.resource.ResourceException {
			URI uri = super.PUT(m);
			// Rewrapped and re-authenticated for the same reason as POST.
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountFinancialSettingsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			// Rewrapped and re-authenticated for the same reason as POST.
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		@SuppressWarnings("unchecked")
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws com.zoho.resource.ResourceException {
			// Unlike POST, this returns the stored message itself rather than a URI pointing to
			// it.
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings) super.POSTnGET(m);
		}
		public AppAccountFinancialSettingsURI setQueryString(String queryStr) {
		    return setQueryString(new AppAccountFinancialSettingsURIQueryString(this, queryStr));
		}
		public AppAccountFinancialSettingsURI setQueryString(com.zoho.resource.QueryString qs) {
		    // A generic query string is turned into text and re-parsed as this class's own type,
		    // bound to this URI. This keeps the cast in getQueryString valid whatever query string
		    // subclass was passed in.
		    return setQueryString(qs.toString());
		}
		public AppAccountFinancialSettingsURI setQueryString(AppAccountFinancialSettingsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		public AppAccountFinancialSettingsURIQueryString getQueryString() {
		    // On first access an empty typed query string is attached, so callers can chain
		    // setLimit or setCriteria straight away without a null check.
		    if(!hasQueryString()) {
		    	setQueryString(new AppAccountFinancialSettingsURIQueryString(this));
		    }
		    // The cast relies on every setter in this class storing an
		    // AppAccountFinancialSettingsURIQueryString.
		    return (AppAccountFinancialSettingsURIQueryString) super.getQueryString();
		}
		
		public AppAccountFinancialSettingsURI getInstance(String selfUrl) {
		    // Resolves selfUrl against this URI's REST context and switched remote context. The
		    // result gets no auth header here, unlike the POST and PUT results.
		    URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);
		    return new AppAccountFinancialSettingsURI(uri);
		}
				/**
				 * Inner class, so each query string also keeps the URI it was made for. build()
				 * uses that URI.
				 */
				public class AppAccountFinancialSettingsURIQueryString extends com.zoho.resource.QueryString {
			AppAccountFinancialSettingsURI uri = null;
			
			public AppAccountFinancialSettingsURIQueryString(AppAccountFinancialSettingsURI uri) {
				super(uri);
				this.uri = uri;
			}
			public AppAccountFinancialSettingsURIQueryString(AppAccountFinancialSettingsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			/**
			 * Both values go to the base unchanged. Returning this keeps the chain typed to this
			 * class.
			 */
			public AppAccountFinancialSettingsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public AppAccountFinancialSettingsURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Stores this query string on its own URI and returns that URI, which ends a setLimit
			 * or setCriteria chain. For example, new
			 * AppAccountFinancialSettingsURIQueryString(u).setLimit(0, 50).build() returns u with
			 * that limit attached.
			 */
			public AppAccountFinancialSettingsURI build() {
				return this.uri.setQueryString(this);
			}
		}
					}
	/**
	 * Arguments fill the path in the order given. All three are needed, because sub_service_type
	 * sits between AppAccountService and AppAccountServiceInfo.
	 */
	public static AppAccountServiceInfoURI getAppAccountServiceInfoURI(Object zaid,Object zaaid,Object sub_service_type) {
		return new AppAccountServiceInfoURI(zaid,zaaid,sub_service_type);
	}
	
	/**
	 * Private counterpart of the public factory, producing a URI with a null resource name.
	 */
	private static AppAccountServiceInfoURI getAppAccountServiceInfoURI(int dummy) {
		return new AppAccountServiceInfoURI(dummy);
	}
	
	public static class AppAccountServiceInfoURI extends URI {
		AppAccountServiceInfoURI(Object zaid,Object zaaid,Object sub_service_type) {
			// For example, zaid 1, zaaid 2 and sub_service_type 3 give
			// Account/1/AppAccount/2/AppAccountService/3/AppAccountServiceInfo.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,"AppAccountService",sub_service_type,"AppAccountServiceInfo"}));
		}
		private AppAccountServiceInfoURI(int dummy) {
			super("accounts", null);
		}
		@SuppressWarnings("unchecked")
		AppAccountServiceInfoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Rebuilt as this class's query string type via the generic overload. The auth header
			// is not copied.
			setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppAccountServiceInfoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo GET() throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo) super.GET();
		}	
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo[] GETS() throws com.zoho.resource.ResourceException {
		    return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo[]) super.GETS();
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo[] next() throws com.zoho.resource.ResourceException {
		    return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo[]) super.next();
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo[] previous() throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo[]) super.previous();
		}	
		public AppAccountServiceInfoURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo m) throws com.zoho.resource.ResourceException {
			URI uri = super.POST(m);
			// Auth header reattached because the copy constructor does not carry it.
			return new AppAccountServiceInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountServiceInfoURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo m) throws com.zoho.resource.ResourceException {
			URI uri = super.PUT(m);
			return new AppAccountServiceInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountServiceInfoURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo m) throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAccountServiceInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		@SuppressWarnings("unchecked")
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo m) throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo) super.POSTnGET(m);
		}
		public AppAccountServiceInfoURI setQueryString(String queryStr) {
		    return setQueryString(new AppAccountServiceInfoURIQueryString(this, queryStr));
		}
		public AppAccountServiceInfoURI setQueryString(com.zoho.resource.QueryString qs) {
		    return setQueryString(qs.toString());
		}
		public AppAccountServiceInfoURI setQueryString(AppAccountServiceInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		public AppAccountServiceInfoURIQueryString getQueryString() {
		    if(!hasQueryString()) {
		    	setQueryString(new AppAccountServiceInfoURIQueryString(this));
		    }
		    // The cast relies on every setter in this class storing an
		    // AppAccountServiceInfoURIQueryString.
		    return (AppAccountServiceInfoURIQueryString) super.getQueryString();
		}
		
		public AppAccountServiceInfoURI getInstance(String selfUrl) {
		    URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);
		    return new AppAccountServiceInfoURI(uri);
		}
				public class AppAccountServiceInfoURIQueryString extends com.zoho.resource.QueryString {
			AppAccountServiceInfoURI uri = null;
			
			public AppAccountServiceInfoURIQueryString(AppAccountServiceInfoURI uri) {
				super(uri);
				this.uri = uri;
			}
			public AppAccountServiceInfoURIQueryString(AppAccountServiceInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			public AppAccountServiceInfoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public AppAccountServiceInfoURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Stores this query string on its own URI and returns that URI.
			 */
			public AppAccountServiceInfoURI build() {
				return this.uri.setQueryString(this);
			}
		}
					}
	/**
	 * Addresses one AccountUniqueId entry by name under the account.
	 */
	public static AccountUniqueIdURI getAccountUniqueIdURI(Object zaid,Object name) {
		return new AccountUniqueIdURI(zaid,name);
	}
	/**
	 * Without a name, the path ends at AccountUniqueId and covers all entries of the account.
	 */
	public static AccountUniqueIdURI getAccountUniqueIdURI(Object zaid) {
		return new AccountUniqueIdURI(zaid);
	}
	public static class AccountUniqueIdURI extends URI {
		AccountUniqueIdURI(Object zaid,Object name) {
			// For example, zaid 7 and name "x" give Account/7/AccountUniqueId/x.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountUniqueId",name}));
		}
		AccountUniqueIdURI(Object zaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountUniqueId"}));
		}
		@SuppressWarnings("unchecked")
		AccountUniqueIdURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Rebuilt as this class's query string type via the generic overload. The auth header
			// is not copied.
			setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AccountUniqueIdURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AccountUniqueId GET() throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AccountUniqueId) super.GET();
		}	
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AccountUniqueId[] GETS() throws com.zoho.resource.ResourceException {
		    return (com.zoho.accounts.AccountsProto.Account.AccountUniqueId[]) super.GETS();
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AccountUniqueId[] next() throws com.zoho.resource.ResourceException {
		    return (com.zoho.accounts.AccountsProto.Account.AccountUniqueId[]) super.next();
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AccountUniqueId[] previous() throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AccountUniqueId[]) super.previous();
		}	
		public AccountUniqueIdURI POST(com.zoho.accounts.AccountsProto.Account.AccountUniqueId m) throws com.zoho.resource.ResourceException {
			URI uri = super.POST(m);
			// Auth header reattached because the copy constructor does not carry it.
			return new AccountUniqueIdURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountUniqueIdURI PUT(com.zoho.accounts.AccountsProto.Account.AccountUniqueId m) throws com.zoho.resource.ResourceException {
			URI uri = super.PUT(m);
			return new AccountUniqueIdURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountUniqueIdURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AccountUniqueId m) throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AccountUniqueIdURI(uri).setAuthHeader(getAuthHeader());
		}
		@SuppressWarnings("unchecked")
		public com.zoho.accounts.AccountsProto.Account.AccountUniqueId POSTnGET(com.zoho.accounts.AccountsProto.Account.AccountUniqueId m) throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AccountUniqueId) super.POSTnGET(m);
		}
		public AccountUniqueIdURI setQueryString(String queryStr) {
		    return setQueryString(new AccountUniqueIdURIQueryString(this, queryStr));
		}
		public AccountUniqueIdURI setQueryString(com.zoho.resource.QueryString qs) {
		    return setQueryString(qs.toString());
		}
		public AccountUniqueIdURI setQueryString(AccountUniqueIdURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		public AccountUniqueIdURIQueryString getQueryString() {
		    if(!hasQueryString()) {
		    	setQueryString(new AccountUniqueIdURIQueryString(this));
		    }
		    // The cast relies on every setter in this class storing an
		    // AccountUniqueIdURIQueryString.
		    return (AccountUniqueIdURIQueryString) super.getQueryString();
		}
		
		public AccountUniqueIdURI getInstance(String selfUrl) {
		    URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);
		    return new AccountUniqueIdURI(uri);
		}
				public class AccountUniqueIdURIQueryString extends com.zoho.resource.QueryString {
			AccountUniqueIdURI uri = null;
			
			public AccountUniqueIdURIQueryString(AccountUniqueIdURI uri) {
				super(uri);
				this.uri = uri;
			}
			public AccountUniqueIdURIQueryString(AccountUniqueIdURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			public AccountUniqueIdURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public AccountUniqueIdURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public AccountUniqueIdURI build() {
				return this.uri.setQueryString(this);
			}
		}
					}
	/**
	 * Addresses one ACP by acp_id under an app account.
	 */
	public static ACPURI getACPURI(Object zaid,Object zaaid,Object acp_id) {
		return new ACPURI(zaid,zaaid,acp_id);
	}
	/**
	 * Without acp_id, the path ends at ACP and covers every ACP of the app account.
	 */
	public static ACPURI getACPURI(Object zaid,Object zaaid) {
		return new ACPURI(zaid,zaaid);
	}
	public static class ACPURI extends URI {
		ACPURI(Object zaid,Object zaaid,Object acp_id) {
			// For example, zaid 1, zaaid 2 and acp_id 3 give Account/1/AppAccount/2/ACP/3.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,"ACP",acp_id}));
		}
		ACPURI(Object zaid,Object zaaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,"ACP"}));
		}
		@SuppressWarnings("unchecked")
		ACPURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Rebuilt as this class's query string type via the generic overload. The auth header
			// is not copied.
			setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public ACPURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP GET() throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP) super.GET();
		}	
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] GETS() throws com.zoho.resource.ResourceException {
		    return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[]) super.GETS();
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] next() throws com.zoho.resource.ResourceException {
		    return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[]) super.next();
		}
		@SuppressWarnings("unchecked")
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] previous() throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[]) super.previous();
		}	
		public ACPURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws com.zoho.resource.ResourceException {
			URI uri = super.POST(m);
			// Auth header reattached because the copy constructor does not carry it.
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		public ACPURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws com.zoho.resource.ResourceException {
			URI uri = super.PUT(m);
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		public ACPURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		@SuppressWarnings("unchecked")
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws com.zoho.resource.ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP) super.POSTnGET(m);
		}
		public ACPURI setQueryString(String queryStr) {
		    return setQueryString(new ACPURIQueryString(this, queryStr));
		}
		public ACPURI setQueryString(com.zoho.resource.QueryString qs) {
		    return setQueryString(qs.toString());
		}
		public ACPURI setQueryString(ACPURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		public ACPURIQueryString getQueryString() {
		    if(!hasQueryString()) {
		    	setQueryString(new ACPURIQueryString(this));
		    }
		    // The cast relies on every setter in this class storing an ACPURIQueryString.
		    return (ACPURIQueryString) super.getQueryString();
		}
		
		public ACPURI getInstance(String selfUrl) {
		    URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);
		    return new ACPURI(uri);
		}
				public class ACPURIQueryString extends com.zoho.resource.QueryString {
			ACPURI uri = null;
			
			public ACPURIQueryString(ACPURI uri) {
				super(uri);
				this.uri = uri;
			}
			public ACPURIQueryString(ACPURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			public ACPURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public ACPURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public ACPURI build() {
				return this.uri.setQueryString(this);
			}
		}
					}
	/**
	 * Arguments are passed on in the order given.
	 */
	public static InvitationDetailsURI getInvitationDetailsURI(Object zaid,Object email_id,Object appaccount_invitation_id) {
		return new InvitationDetailsURI(zaid,email_id,appaccount_invitation_id);
	}
	/**
	 * Same as above but without appaccount_invitation_id.
	 */
	public static InvitationDetailsURI getInvitationDetailsURI(Object zaid,Object email_id) {
		return new InvitationDetailsURI(zaid,email_id);
	}
	}
