package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;

/**
 * Entry points that build typed URIs for resources in the accounts service. Each nested class
 * repeats one pattern, described in full on AppAccountChildZIDURI.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Typed client URI for an AppAccountChildZID under an account and app account. It narrows the
	 * base URI's return types so callers need no casts.
	 */
	public static class AppAccountChildZIDURI extends com.zoho.resource.URI
	{
		AppAccountChildZIDURI(Object zaid,Object zaaid,Object child_zid)
		{
			// The ids go in the order the path is nested: account, app account, then child.
			// Swapping arguments still compiles, because they are all Object, but it addresses a
			// different resource.
			super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountChildZID",child_zid));
		}

		/**
		 * Without a child id the path stops at the type name. Use this form for GETS and for
		 * paging with next and previous.
		 */
		AppAccountChildZIDURI(Object zaid,Object zaaid)
		{
			super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountChildZID"));
		}

		/**
		 * Rewraps a URI returned by the base class as this typed URI. Only the resource name,
		 * query string and representation are copied, so callers must set the auth header again.
		 */
		AppAccountChildZIDURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the generic overload, which rebuilds the query string bound to this new
			// URI rather than to the source one.
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppAccountChildZIDURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * The cast assumes the base returns this message type for this path. Any other type throws
		 * ClassCastException.
		 */
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID GET() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID)super.GET();
		}

		/**
		 * Array cast: the base must create an array of exactly this component type, not Object[],
		 * or a ClassCastException follows.
		 */
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID[] GETS() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID[] next() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID[] previous() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID[])super.previous();
		}

		public AppAccountChildZIDURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID zoho_accounts_Account_AppAccount_AppAccountChildZID) throws ResourceException
		{
			com.zoho.resource.URI uri = super.POST(zoho_accounts_Account_AppAccount_AppAccountChildZID);
			// The rewrapped URI has no auth header of its own, so the one on this URI is carried
			// over. Dropping this call makes follow-up requests on the returned URI go out without
			// it.
			return new AppAccountChildZIDURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAccountChildZIDURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID zoho_accounts_Account_AppAccount_AppAccountChildZID) throws ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(zoho_accounts_Account_AppAccount_AppAccountChildZID);
			return new AppAccountChildZIDURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAccountChildZIDURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID zoho_accounts_Account_AppAccount_AppAccountChildZID) throws ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(zoho_accounts_Account_AppAccount_AppAccountChildZID);
			return new AppAccountChildZIDURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the stored message rather than its URI, in one call.
		 */
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID zoho_accounts_Account_AppAccount_AppAccountChildZID) throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID)super.POSTnGET(zoho_accounts_Account_AppAccount_AppAccountChildZID);
		}

		public AppAccountChildZIDURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountChildZIDURIQueryString(this,queryStr));
		}

		/**
		 * Generic query strings are flattened to text and re-parsed through the String overload,
		 * so the stored query string is always an AppAccountChildZIDURIQueryString and the cast in
		 * getQueryString holds. A typed argument picks the more specific overload below, so this
		 * never recurses. A null qs throws NullPointerException.
		 */
		public AppAccountChildZIDURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppAccountChildZIDURI setQueryString(AppAccountChildZIDURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first access, so callers can chain setLimit or
		 * setCriteria without a null check. This mutates the URI even when used only for reading.
		 */
		public AppAccountChildZIDURIQueryString getQueryString()
		{
			if(hasQueryString() == false)
			{
				setQueryString(new AppAccountChildZIDURIQueryString(this));
			}
			return (AppAccountChildZIDURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl against this URI's REST and switched remote contexts. Unlike POST and
		 * PUT, the auth header is not copied here.
		 */
		public AppAccountChildZIDURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppAccountChildZIDURI(uri);
		}

		/**
		 * Non-static inner class, so each instance also needs an enclosing URI. Code outside this
		 * class must write uri.new AppAccountChildZIDURIQueryString(...). The uri field, not the
		 * enclosing instance, is what build() attaches to.
		 */
		public class AppAccountChildZIDURIQueryString extends com.zoho.resource.QueryString
		{
			AppAccountChildZIDURI uri = null;
			public AppAccountChildZIDURIQueryString(AppAccountChildZIDURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AppAccountChildZIDURIQueryString(AppAccountChildZIDURI uri, String qs)
			{
				super(uri, qs);
				this.uri = uri;
			}

			/**
			 * Returns this instead of the base type so that chained calls keep the typed build()
			 * method.
			 */
			public AppAccountChildZIDURIQueryString setLimit(int startIndex, int maxLimit)
			{
				super.setLimit(startIndex, maxLimit);return this;
			}

			public AppAccountChildZIDURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);return this;
			}

			/**
			 * Attaches this query string to its URI through the typed overload and returns that
			 * URI, so a chain such as getQueryString().setLimit(0, 50).build() ends back on the
			 * URI.
			 */
			public AppAccountChildZIDURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Full form, addressing one role by zarid.
	 */
	public static AccountMemberRoleURI getAccountMemberRoleURI(Object zaid,Object zaaid,Object sub_service_type,Object zid,Object zarid)
	{
		return new AccountMemberRoleURI(zaid,zaaid,sub_service_type,zid,zarid);
	}

	/**
	 * Without zarid the path ends at the AccountMemberRole segment.
	 */
	public static AccountMemberRoleURI getAccountMemberRoleURI(Object zaid,Object zaaid,Object sub_service_type,Object zid)
	{
		return new AccountMemberRoleURI(zaid,zaaid,sub_service_type,zid);
	}

	/**
	 * Same pattern as AppAccountChildZIDURI, five levels deep: account, app account, service,
	 * member, role.
	 */
	public static class AccountMemberRoleURI extends com.zoho.resource.URI
	{
		AccountMemberRoleURI(Object zaid,Object zaaid,Object sub_service_type,Object zid,Object zarid)
		{
			// sub_service_type sits between the AppAccountService and AccountMember segments. Keep
			// the argument order in step with the factory methods above.
			super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AccountMember",zid,"AccountMemberRole",zarid));
		}

		AccountMemberRoleURI(Object zaid,Object zaaid,Object sub_service_type,Object zid)
		{
			super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AccountMember",zid,"AccountMemberRole"));
		}

		/**
		 * Only the name, query string and representation are copied. POST, PUT and POSTONPUT
		 * re-apply the auth header.
		 */
		AccountMemberRoleURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountMemberRoleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole GET() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[] GETS() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[] next() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[] previous() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[])super.previous();
		}

		public AccountMemberRoleURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole zoho_accounts_Account_AppAccount_AppAccountService_AccountMember_AccountMemberRole) throws ResourceException
		{
			com.zoho.resource.URI uri = super.POST(zoho_accounts_Account_AppAccount_AppAccountService_AccountMember_AccountMemberRole);
			return new AccountMemberRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountMemberRoleURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole zoho_accounts_Account_AppAccount_AppAccountService_AccountMember_AccountMemberRole) throws ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(zoho_accounts_Account_AppAccount_AppAccountService_AccountMember_AccountMemberRole);
			return new AccountMemberRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountMemberRoleURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole zoho_accounts_Account_AppAccount_AppAccountService_AccountMember_AccountMemberRole) throws ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(zoho_accounts_Account_AppAccount_AppAccountService_AccountMember_AccountMemberRole);
			return new AccountMemberRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole zoho_accounts_Account_AppAccount_AppAccountService_AccountMember_AccountMemberRole) throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole)super.POSTnGET(zoho_accounts_Account_AppAccount_AppAccountService_AccountMember_AccountMemberRole);
		}

		public AccountMemberRoleURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountMemberRoleURIQueryString(this,queryStr));
		}

		/**
		 * Rewraps into the typed query string via the String overload, as in
		 * AppAccountChildZIDURI.
		 */
		public AccountMemberRoleURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountMemberRoleURI setQueryString(AccountMemberRoleURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public AccountMemberRoleURIQueryString getQueryString()
		{
			if(hasQueryString() == false)
			{
				setQueryString(new AccountMemberRoleURIQueryString(this));
			}
			return (AccountMemberRoleURIQueryString)super.getQueryString();
		}

		public AccountMemberRoleURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountMemberRoleURI(uri);
		}

		/**
		 * Inner class. It needs an enclosing AccountMemberRoleURI, and build() attaches to the uri
		 * field.
		 */
		public class AccountMemberRoleURIQueryString extends com.zoho.resource.QueryString
		{
			AccountMemberRoleURI uri = null;
			public AccountMemberRoleURIQueryString(AccountMemberRoleURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AccountMemberRoleURIQueryString(AccountMemberRoleURI uri, String qs)
			{
				super(uri, qs);
				this.uri = uri;
			}

			public AccountMemberRoleURIQueryString setLimit(int startIndex, int maxLimit)
			{
				super.setLimit(startIndex, maxLimit);return this;
			}

			public AccountMemberRoleURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);return this;
			}

			public AccountMemberRoleURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Full form, addressing one mapping by zgrsrid.
	 */
	public static UnifiedGroupRoleVsServiceRoleURI getUnifiedGroupRoleVsServiceRoleURI(Object zaid,Object zgid,Object zgssid,Object zgrsrid)
	{
		return new UnifiedGroupRoleVsServiceRoleURI(zaid,zgid,zgssid,zgrsrid);
	}

	public static UnifiedGroupRoleVsServiceRoleURI getUnifiedGroupRoleVsServiceRoleURI(Object zaid,Object zgid,Object zgssid)
	{
		return new UnifiedGroupRoleVsServiceRoleURI(zaid,zgid,zgssid);
	}

	/**
	 * Same pattern as AppAccountChildZIDURI, for a role mapping under a unified group's sync
	 * service.
	 */
	public static class UnifiedGroupRoleVsServiceRoleURI extends com.zoho.resource.URI
	{
		UnifiedGroupRoleVsServiceRoleURI(Object zaid,Object zgid,Object zgssid,Object zgrsrid)
		{
			// The order is account, group, sync service, then mapping id. All parameters are
			// Object, so a misordered call still compiles.
			super("accounts", combine('/',"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupSyncServices",zgssid,"UnifiedGroupRoleVsServiceRole",zgrsrid));
		}

		UnifiedGroupRoleVsServiceRoleURI(Object zaid,Object zgid,Object zgssid)
		{
			super("accounts", combine('/',"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupSyncServices",zgssid,"UnifiedGroupRoleVsServiceRole"));
		}

		/**
		 * The auth header is not copied here. The write methods below re-apply it.
		 */
		UnifiedGroupRoleVsServiceRoleURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UnifiedGroupRoleVsServiceRoleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole GET() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole[] GETS() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole[] next() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole[] previous() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole[])super.previous();
		}

		public UnifiedGroupRoleVsServiceRoleURI POST(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole zoho_accounts_Account_UnifiedGroup_UnifiedGroupSyncServices_UnifiedGroupRoleVsServiceRole) throws ResourceException
		{
			com.zoho.resource.URI uri = super.POST(zoho_accounts_Account_UnifiedGroup_UnifiedGroupSyncServices_UnifiedGroupRoleVsServiceRole);
			return new UnifiedGroupRoleVsServiceRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public UnifiedGroupRoleVsServiceRoleURI PUT(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole zoho_accounts_Account_UnifiedGroup_UnifiedGroupSyncServices_UnifiedGroupRoleVsServiceRole) throws ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(zoho_accounts_Account_UnifiedGroup_UnifiedGroupSyncServices_UnifiedGroupRoleVsServiceRole);
			return new UnifiedGroupRoleVsServiceRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public UnifiedGroupRoleVsServiceRoleURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole zoho_accounts_Account_UnifiedGroup_UnifiedGroupSyncServices_UnifiedGroupRoleVsServiceRole) throws ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(zoho_accounts_Account_UnifiedGroup_UnifiedGroupSyncServices_UnifiedGroupRoleVsServiceRole);
			return new UnifiedGroupRoleVsServiceRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole POSTnGET(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole zoho_accounts_Account_UnifiedGroup_UnifiedGroupSyncServices_UnifiedGroupRoleVsServiceRole) throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.UnifiedGroupRoleVsServiceRole)super.POSTnGET(zoho_accounts_Account_UnifiedGroup_UnifiedGroupSyncServices_UnifiedGroupRoleVsServiceRole);
		}

		public UnifiedGroupRoleVsServiceRoleURI setQueryString(String queryStr)
		{
			return setQueryString(new UnifiedGroupRoleVsServiceRoleURIQueryString(this,queryStr));
		}

		/**
		 * Rewraps into the typed query string via the String overload, as in
		 * AppAccountChildZIDURI.
		 */
		public UnifiedGroupRoleVsServiceRoleURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UnifiedGroupRoleVsServiceRoleURI setQueryString(UnifiedGroupRoleVsServiceRoleURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public UnifiedGroupRoleVsServiceRoleURIQueryString getQueryString()
		{
			if(hasQueryString() == false)
			{
				setQueryString(new UnifiedGroupRoleVsServiceRoleURIQueryString(this));
			}
			return (UnifiedGroupRoleVsServiceRoleURIQueryString)super.getQueryString();
		}

		public UnifiedGroupRoleVsServiceRoleURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UnifiedGroupRoleVsServiceRoleURI(uri);
		}

		public class UnifiedGroupRoleVsServiceRoleURIQueryString extends com.zoho.resource.QueryString
		{
			UnifiedGroupRoleVsServiceRoleURI uri = null;
			public UnifiedGroupRoleVsServiceRoleURIQueryString(UnifiedGroupRoleVsServiceRoleURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public UnifiedGroupRoleVsServiceRoleURIQueryString(UnifiedGroupRoleVsServiceRoleURI uri, String qs)
			{
				super(uri, qs);
				this.uri = uri;
			}

			public UnifiedGroupRoleVsServiceRoleURIQueryString setLimit(int startIndex, int maxLimit)
			{
				super.setLimit(startIndex, maxLimit);return this;
			}

			public UnifiedGroupRoleVsServiceRoleURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);return this;
			}

			public UnifiedGroupRoleVsServiceRoleURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Full form, addressing one ACE by ace_index.
	 */
	public static ACEURI getACEURI(Object zaid,Object zaaid,Object acp_id,Object ace_index)
	{
		return new ACEURI(zaid,zaaid,acp_id,ace_index);
	}

	public static ACEURI getACEURI(Object zaid,Object zaaid,Object acp_id)
	{
		return new ACEURI(zaid,zaaid,acp_id);
	}

	/**
	 * Same pattern as AppAccountChildZIDURI, for ACE entries under an ACP of an app account.
	 */
	public static class ACEURI extends com.zoho.resource.URI
	{
		ACEURI(Object zaid,Object zaaid,Object acp_id,Object ace_index)
		{
			// ace_index fills the last path segment after ACE. The shorter constructor omits it.
			super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"ACE",ace_index));
		}

		ACEURI(Object zaid,Object zaaid,Object acp_id)
		{
			super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"ACE"));
		}

		/**
		 * The auth header is not copied here. The write methods below re-apply it.
		 */
		ACEURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ACEURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE GET() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE[] GETS() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE[] next() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE[] previous() throws ResourceException
		{
			return(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE[])super.previous();
		}

		public ACEURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE zoho_accounts_Account_AppAccount_ACP_ACE) throws ResourceException
		{
			com.zoho.resource.URI uri = super.POST(zoho_accounts_Account_AppAccount_ACP_ACE);
			return new ACEURI(uri).setAuthHeader(getAuthHeader());
		}

		public ACEURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE zoho_accounts_Account_AppAccount_ACP_ACE) throws ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(zoho_accounts_Account_AppAccount_ACP_ACE);
			return new ACEURI(uri).setAuthHeader(getAuthHeader());
		}

		public ACEURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE zoho_accounts_Account_AppAccount_ACP_ACE) throws ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(zoho_accounts_Account_AppAccount_ACP_ACE);
			return new ACEURI(uri).setAuthHeader(getAuthHeader());
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE zoho_accounts_Account_AppAccount_ACP_ACE) throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP.ACE)super.POSTnGET(zoho_accounts_Account_AppAccount_ACP_ACE);
		}

		public ACEURI setQueryString(String queryStr)
		{
			return setQueryString(new ACEURIQueryString(this,queryStr));
		}

		/**
		 * Rewraps into the typed query string via the String overload, as in
		 * AppAccountChildZIDURI.
		 */
		public ACEURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ACEURI setQueryString(ACEURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public ACEURIQueryString getQueryString()
		{
			if(hasQueryString() == false)
			{
				setQueryString(new ACEURIQueryString(this));
			}
			return (ACEURIQueryString)super.getQueryString();
		}

		public ACEURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ACEURI(uri);
		}

		public class ACEURIQueryString extends com.zoho.resource.QueryString
		{
			ACEURI uri = null;
			public ACEURIQueryString(ACEURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ACEURIQueryString(ACEURI uri, String qs)
			{
				super(uri, qs);
				this.uri = uri;
			}

			public ACEURIQueryString setLimit(int startIndex, int maxLimit)
			{
				super.setLimit(startIndex, maxLimit);return this;
			}

			public ACEURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);return this;
			}

			public ACEURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Builds the URI from the account and app account ids alone. No further id segment is passed.
	 */
	public static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(Object zaid,Object zaaid)
	{
		return new AppAccountFinancialSettingsURI(zaid,zaaid);
	}

	private static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(int temp)
	{
		return new AppAccountFinancialSettingsURI(temp);
	}

}
