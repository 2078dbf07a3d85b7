package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

@SuppressWarnings("all")
public class Accounts  extends com.zoho.accounts.base.Accounts {
	public static class AccountAttributeURI extends URI
	{
		AccountAttributeURI(Object zaid, Object zaaid, Object attribute_key) // NO I18N
		{
			// With a key, the path addresses one attribute. The two-argument form below stops at
			// the AccountAttribute collection under the app account.
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"AccountAttribute",attribute_key));// NO I18N
		}
		AccountAttributeURI(Object zaid, Object zaaid) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"AccountAttribute"));// NO I18N
		}
		/**
		 * Rewraps a generic URI from the base class as this typed class, keeping its resource
		 * name, query string and representation. The auth header is not copied here; callers
		 * attach it.
		 */
		AccountAttributeURI(URI uridetails)
		{
			super("accounts",uridetails.getUniqueResourceName());// NO I18N
			// This binds to the QueryString overload, which re-parses the text into an
			// AccountAttributeURIQueryString tied to this URI. The cast in getQueryString relies
			// on the stored query string always being of that typed class.
			setQueryString((com.zoho.resource.QueryString)uridetails.getQueryString());
			setRepresentation(uridetails.getRepresentation());
		}
		/**
		 * Overridden only to return this subtype, so calls chain without casts.
		 */
		public AccountAttributeURI setAuthHeader(AuthHeader authheader)
		{
			super.setAuthHeader(authheader);
			return this;
		}
		public AccountsProto.Account.AppAccount.AccountAttribute GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AccountAttribute)super.GET();
		}
		public AccountsProto.Account.AppAccount.AccountAttribute[] GETS() throws ResourceException
		{
			// The cast succeeds only if the base class returns an array created with this element
			// type. A plain Object[] would raise ClassCastException.
			return (AccountsProto.Account.AppAccount.AccountAttribute[])(AccountsProto.Account.AppAccount.AccountAttribute[])super.GETS();
		}
		public AccountsProto.Account.AppAccount.AccountAttribute[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AccountAttribute[])(AccountsProto.Account.AppAccount.AccountAttribute[]) super.next();
		}
		public AccountsProto.Account.AppAccount.AccountAttribute[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AccountAttribute[])(AccountsProto.Account.AppAccount.AccountAttribute[]) super.previous();
		}
		public AccountAttributeURI POST(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
		{
			URI uridetails = super.POST(accountattribute);
			// The URI rebuilt from the base result does not carry the auth header, so it is copied
			// from this instance. Without this line, follow-up calls on the returned URI would
			// have no auth header set.
			return new AccountAttributeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountAttributeURI PUT(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
		{
			URI uridetails = super.PUT(accountattribute);
			return new AccountAttributeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountAttributeURI POSTONPUT(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
		{
			URI uridetails = super.POSTONPUT(accountattribute);
			return new AccountAttributeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the created resource itself rather than a URI for it.
		 */
		public AccountsProto.Account.AppAccount.AccountAttribute POSTnGET(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AccountAttribute)super.POSTnGET(accountattribute);
		}
		public AccountAttributeURI setQueryString(String querystr)
		{
			return setQueryString(new AccountAttributeURIQueryString(this,querystr));
		}
		public AccountAttributeURI setQueryString(QueryString qs)
		{
			// The query string goes through its text form, so a plain QueryString is replaced by a
			// new typed one bound to this URI. Changes made to qs afterwards do not reach this
			// URI.
			return setQueryString(qs.toString());
		}
		public AccountAttributeURI setQueryString(AccountAttributeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public AccountAttributeURIQueryString getQueryString()
		{
			// An empty typed query string is attached on first access. This never returns null,
			// and edits to the returned object apply to this URI.
			if(!hasQueryString())
			{
				setQueryString(new AccountAttributeURIQueryString(this));
			}
			// This cast holds because the setters in this class store only
			// AccountAttributeURIQueryString instances.
			return (AccountAttributeURIQueryString)super.getQueryString();
		}
		public AccountAttributeURI getInstance(String selflink)
		{
			URI uridetails = getInstance(getRESTContext(),getSwitchedRemoteContext(),selflink);
			// Unlike POST and PUT, the result gets no auth header; set one before making calls
			// with it. The REST and remote contexts come from this instance, not from selflink.
			return new AccountAttributeURI(uridetails);
		}
		/**
		 * This is an inner class, so each instance needs an enclosing AccountAttributeURI. build()
		 * writes the query string into uri, which need not be the enclosing instance.
		 */
		public class AccountAttributeURIQueryString extends QueryString
		{
			AccountAttributeURI uri = null;
			public AccountAttributeURIQueryString(AccountAttributeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountAttributeURIQueryString(AccountAttributeURI uri,String querystring)
			{
				super(uri,querystring);
				this.uri = uri;
			}
			public AccountAttributeURIQueryString setLimit(int start,int end)
			{
				super.setLimit(start,end);
				return this;
			}
			public AccountAttributeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public AccountAttributeURI build()
			{
				// Returns the URI so query edits chain back to a call, as in
				// getQueryString().setCriteria(c).build().GETS().
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The public way to build an AutomationURI, since its constructors are package-private. The
	 * one-argument form addresses the Automation collection of the account.
	 */
	public static AutomationURI getAutomationURI(Object zaid, Object automation_name) // NO I18N
	{
		return new AutomationURI(zaid,automation_name);
	}public static AutomationURI getAutomationURI(Object zaid) // NO I18N
	{
		return new AutomationURI(zaid);
	}
	/**
	 * Same wrapper pattern as AccountAttributeURI: typed results, auth header carried onto
	 * returned URIs, and a lazily created typed query string.
	 */
	public static class AutomationURI extends URI
	{
		AutomationURI(Object zaid, Object automation_name) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"Automation",automation_name));// NO I18N
		}
		AutomationURI(Object zaid) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"Automation"));// NO I18N
		}
		AutomationURI(URI uridetails)
		{
			super("accounts",uridetails.getUniqueResourceName());// NO I18N
			setQueryString((com.zoho.resource.QueryString)uridetails.getQueryString());
			setRepresentation(uridetails.getRepresentation());
		}
		public AutomationURI setAuthHeader(AuthHeader authheader)
		{
			super.setAuthHeader(authheader);
			return this;
		}
		public AccountsProto.Account.Automation GET() throws ResourceException
		{
			return (AccountsProto.Account.Automation)super.GET();
		}
		public AccountsProto.Account.Automation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Automation[])(AccountsProto.Account.Automation[])super.GETS();
		}
		public AccountsProto.Account.Automation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Automation[])(AccountsProto.Account.Automation[]) super.next();
		}
		public AccountsProto.Account.Automation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Automation[])(AccountsProto.Account.Automation[]) super.previous();
		}
		public AutomationURI POST(AccountsProto.Account.Automation automation) throws ResourceException
		{
			URI uridetails = super.POST(automation);
			// The auth header is re-attached for the same reason as in AccountAttributeURI.POST.
			return new AutomationURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AutomationURI PUT(AccountsProto.Account.Automation automation) throws ResourceException
		{
			URI uridetails = super.PUT(automation);
			return new AutomationURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AutomationURI POSTONPUT(AccountsProto.Account.Automation automation) throws ResourceException
		{
			URI uridetails = super.POSTONPUT(automation);
			return new AutomationURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.Automation POSTnGET(AccountsProto.Account.Automation automation) throws ResourceException
		{
			return (AccountsProto.Account.Automation)super.POSTnGET(automation);
		}
		public AutomationURI setQueryString(String querystr)
		{
			return setQueryString(new AutomationURIQueryString(this,querystr));
		}
		public AutomationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public AutomationURI setQueryString(AutomationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public AutomationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AutomationURIQueryString(this));
			}
			return (AutomationURIQueryString)super.getQueryString();
		}
		public AutomationURI getInstance(String selflink)
		{
			URI uridetails = getInstance(getRESTContext(),getSwitchedRemoteContext(),selflink);
			// As with AccountAttributeURI.getInstance, the returned URI has no auth header.
			return new AutomationURI(uridetails);
		}
		public class AutomationURIQueryString extends QueryString
		{
			AutomationURI uri = null;
			public AutomationURIQueryString(AutomationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AutomationURIQueryString(AutomationURI uri,String querystring)
			{
				super(uri,querystring);
				this.uri = uri;
			}
			public AutomationURIQueryString setLimit(int start,int end)
			{
				super.setLimit(start,end);
				return this;
			}
			public AutomationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public AutomationURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The three-argument form addresses every ACE under one ACP. The four-argument form picks one
	 * entry by ace_index.
	 */
	public static ACEURI getACEURI(Object zaid, Object zaaid, Object acp_id, Object ace_index) // NO I18N
	{
		return new ACEURI(zaid,zaaid,acp_id,ace_index);
	}public static ACEURI getACEURI(Object zaid, Object zaaid, Object acp_id) // NO I18N
	{
		return new ACEURI(zaid,zaaid,acp_id);
	}
	/**
	 * Same wrapper pattern as AccountAttributeURI, for access control entries.
	 */
	public static class ACEURI extends URI
	{
		ACEURI(Object zaid, Object zaaid, Object acp_id, Object ace_index) // NO I18N
		{
			// The path nests four levels: account, app account, ACP, then the ACE index.
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"ACE",ace_index));// NO I18N
		}
		ACEURI(Object zaid, Object zaaid, Object acp_id) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"ACE"));// NO I18N
		}
		ACEURI(URI uridetails)
		{
			super("accounts",uridetails.getUniqueResourceName());// NO I18N
			setQueryString((com.zoho.resource.QueryString)uridetails.getQueryString());
			setRepresentation(uridetails.getRepresentation());
		}
		public ACEURI setAuthHeader(AuthHeader authheader)
		{
			super.setAuthHeader(authheader);
			return this;
		}
		public AccountsProto.Account.AppAccount.ACP.ACE GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE)super.GET();
		}
		public AccountsProto.Account.AppAccount.ACP.ACE[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE[])(AccountsProto.Account.AppAccount.ACP.ACE[])super.GETS();
		}
		public AccountsProto.Account.AppAccount.ACP.ACE[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE[])(AccountsProto.Account.AppAccount.ACP.ACE[]) super.next();
		}
		public AccountsProto.Account.AppAccount.ACP.ACE[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE[])(AccountsProto.Account.AppAccount.ACP.ACE[]) super.previous();
		}
		public ACEURI POST(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
		{
			URI uridetails = super.POST(ace);
			return new ACEURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public ACEURI PUT(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
		{
			URI uridetails = super.PUT(ace);
			return new ACEURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public ACEURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
		{
			URI uridetails = super.POSTONPUT(ace);
			return new ACEURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.ACP.ACE POSTnGET(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE)super.POSTnGET(ace);
		}
		public ACEURI setQueryString(String querystr)
		{
			return setQueryString(new ACEURIQueryString(this,querystr));
		}
		public ACEURI setQueryString(QueryString qs)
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
			if(!hasQueryString())
			{
				setQueryString(new ACEURIQueryString(this));
			}
			return (ACEURIQueryString)super.getQueryString();
		}
		public ACEURI getInstance(String selflink)
		{
			URI uridetails = getInstance(getRESTContext(),getSwitchedRemoteContext(),selflink);
			return new ACEURI(uridetails);
		}
		public class ACEURIQueryString extends QueryString
		{
			ACEURI uri = null;
			public ACEURIQueryString(ACEURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ACEURIQueryString(ACEURI uri,String querystring)
			{
				super(uri,querystring);
				this.uri = uri;
			}
			public ACEURIQueryString setLimit(int start,int end)
			{
				super.setLimit(start,end);
				return this;
			}
			public ACEURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ACEURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Both forms need the user as well as the account. The two-argument form addresses the user's
	 * RecoveryCode collection.
	 */
	public static RecoveryCodeURI getRecoveryCodeURI(Object zaid, Object zuid, Object recovery_code) // NO I18N
	{
		return new RecoveryCodeURI(zaid,zuid,recovery_code);
	}public static RecoveryCodeURI getRecoveryCodeURI(Object zaid, Object zuid) // NO I18N
	{
		return new RecoveryCodeURI(zaid,zuid);
	}
	/**
	 * Same wrapper pattern as AccountAttributeURI, returning RecoveryCode protos.
	 */
	public static class RecoveryCodeURI extends URI
	{
		RecoveryCodeURI(Object zaid, Object zuid, Object recovery_code) // NO I18N
		{
			// Recovery codes hang off a User under the account, not off an AppAccount.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"RecoveryCode",recovery_code));// NO I18N
		}
		RecoveryCodeURI(Object zaid, Object zuid) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"User",zuid,"RecoveryCode"));// NO I18N
		}
		RecoveryCodeURI(URI uridetails)
		{
			super("accounts",uridetails.getUniqueResourceName());// NO I18N
			setQueryString((com.zoho.resource.QueryString)uridetails.getQueryString());
			setRepresentation(uridetails.getRepresentation());
		}
		public RecoveryCodeURI setAuthHeader(AuthHeader authheader)
		{
			super.setAuthHeader(authheader);
			return this;
		}
		public AccountsProto.Account.User.RecoveryCode GET() throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode)super.GET();
		}
		public AccountsProto.Account.User.RecoveryCode[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode[])(AccountsProto.Account.User.RecoveryCode[])super.GETS();
		}
		public AccountsProto.Account.User.RecoveryCode[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode[])(AccountsProto.Account.User.RecoveryCode[]) super.next();
		}
		public AccountsProto.Account.User.RecoveryCode[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode[])(AccountsProto.Account.User.RecoveryCode[]) super.previous();
		}
		public RecoveryCodeURI POST(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
		{
			URI uridetails = super.POST(recoverycode);
			return new RecoveryCodeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public RecoveryCodeURI PUT(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
		{
			URI uridetails = super.PUT(recoverycode);
			return new RecoveryCodeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public RecoveryCodeURI POSTONPUT(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
		{
			URI uridetails = super.POSTONPUT(recoverycode);
			return new RecoveryCodeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.User.RecoveryCode POSTnGET(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode)super.POSTnGET(recoverycode);
		}
		public RecoveryCodeURI setQueryString(String querystr)
		{
			return setQueryString(new RecoveryCodeURIQueryString(this,querystr));
		}
		public RecoveryCodeURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public RecoveryCodeURI setQueryString(RecoveryCodeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public RecoveryCodeURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new RecoveryCodeURIQueryString(this));
			}
			return (RecoveryCodeURIQueryString)super.getQueryString();
		}
		public RecoveryCodeURI getInstance(String selflink)
		{
			URI uridetails = getInstance(getRESTContext(),getSwitchedRemoteContext(),selflink);
			return new RecoveryCodeURI(uridetails);
		}
		public class RecoveryCodeURIQueryString extends QueryString
		{
			RecoveryCodeURI uri = null;
			public RecoveryCodeURIQueryString(RecoveryCodeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public RecoveryCodeURIQueryString(RecoveryCodeURI uri,String querystring)
			{
				super(uri,querystring);
				this.uri = uri;
			}
			public RecoveryCodeURIQueryString setLimit(int start,int end)
			{
				super.setLimit(start,end);
				return this;
			}
			public RecoveryCodeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public RecoveryCodeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Unlike the other factories here, this one has a single form, and both zaid and zaaid are
	 * required.
	 */
	public static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(Object zaid, Object zaaid)//NO I18N
	{
		return new AppAccountFinancialSettingsURI(zaid,zaaid);
	}
	private static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(int dummy)
	{
		return new AppAccountFinancialSettingsURI(dummy);
	}
}
