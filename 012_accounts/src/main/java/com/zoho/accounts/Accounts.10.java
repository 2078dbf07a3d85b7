package com.zoho.accounts;

import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// URI wrapper classes for several account resources, with their constructors, typed REST operations,
// query-string helpers, and factory methods.
public class Accounts extends com.zoho.accounts.base.Accounts
{	
	/**
	 * Typed URI for the financial settings of one app account. The path has no id segment, so it
	 * names a single resource under the given zaid and zaaid.
	 */
	public static class AppAccountFinancialSettingsURI extends URI
	{
		AppAccountFinancialSettingsURI(Object zaid, Object zaaid)
		{
		  	// The segments are joined with '/'. For zaid 5 and zaaid 7 they are Account, 5,
		  	// AppAccount, 7, AppAccountFinancialSettings.
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "AppAccount" , zaaid , "AppAccountFinancialSettings"}))));
		}
		/**
		 * Passes a null resource name. The int only selects this overload, and its value is
		 * ignored.
		 */
		private AppAccountFinancialSettingsURI(int dummy)
		{
		  	super("accounts",null);
		}
		/**
		 * Rebuilds a typed URI from the generic URI the base class returns. It copies the resource
		 * name, query string and representation, but not the auth header.
		 */
		AppAccountFinancialSettingsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the setQueryString(QueryString) overload, which goes through
			// toString() and rebuilds a typed query string bound to this URI rather than to the
			// source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		public AppAccountFinancialSettingsURI setAuthHeader(com.zoho.resource.AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings GET() throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] GETS() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] next() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] previous() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.previous();
		}
		public AppAccountFinancialSettingsURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The copy constructor does not carry the auth header over, so the returned URI is
				// given this URI's header to keep later calls authenticated.
				return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountFinancialSettingsURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountFinancialSettingsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the entity itself rather than a URI for it.
		 */
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings)super.POSTnGET(m);
		}

		public AppAccountFinancialSettingsURI setQueryString(String queryStr)
		{
			// Every string form ends up as a typed query string whose build() returns this URI.
			return setQueryString(new AppAccountFinancialSettingsURIQueryString(this,queryStr));
		}		
		/**
		 * Any other QueryString is flattened to text and re-parsed, so the stored instance is
		 * always the typed class and is bound to this URI.
		 */
		public AppAccountFinancialSettingsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public AppAccountFinancialSettingsURI setQueryString(AppAccountFinancialSettingsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates and stores an empty typed query string on first use, so callers can chain
		 * setLimit or setCriteria without a null check. This call therefore changes the URI.
		 */
		public AppAccountFinancialSettingsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new AppAccountFinancialSettingsURIQueryString(this));
			}
			// Every setQueryString overload in this class stores an
			// AppAccountFinancialSettingsURIQueryString, and this cast relies on that.
			return (AppAccountFinancialSettingsURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl within this URI's REST context and switched remote context. Unlike POST
		 * and PUT, the result is given no auth header here.
		 */
		public AppAccountFinancialSettingsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AppAccountFinancialSettingsURI(uri);
		}
		/**
		* This is QueryString of AppAccountFinancialSettingsURI.
		*/
		public class AppAccountFinancialSettingsURIQueryString extends QueryString 
		{
			/**
			 * Back-reference used by build() to attach this query string to its URI.
			 */
			AppAccountFinancialSettingsURI uri=null;
			public AppAccountFinancialSettingsURIQueryString(AppAccountFinancialSettingsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public AppAccountFinancialSettingsURIQueryString(AppAccountFinancialSettingsURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			/**
			 * Delegates to the base class and returns this so calls can be chained.
			 */
			public AppAccountFinancialSettingsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AppAccountFinancialSettingsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query string on its URI and returns that URI. A query string obtained
			 * from getQueryString() is already stored, so build() then returns the same URI.
			 */
			public AppAccountFinancialSettingsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The form with designation_id addresses one designation, and the form without it addresses
	 * the collection. For zaid 5 and designation_id 9 the segments are Account, 5, Designations,
	 * 9.
	 */
	public static DesignationsURI getDesignationsURI(Object zaid,Object designation_id)
	{
	  return new DesignationsURI(zaid,designation_id);
	}
	public static DesignationsURI getDesignationsURI(Object zaid)
	{
	  return new DesignationsURI(zaid);
	}
	/**
	 * Typed URI for designations under an account. It follows the same pattern as
	 * AppAccountFinancialSettingsURI: a copy constructor without the auth header, re-applied
	 * headers on POST and PUT, and a lazily created typed query string.
	 */
	public static class DesignationsURI extends URI
	{
		DesignationsURI(Object zaid,Object designation_id)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "Designations" , designation_id}))));
		}
		DesignationsURI(Object zaid)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "Designations"}))));
		}
		/**
		 * Copies the resource name, query string and representation, but not the auth header.
		 * Callers that return a new instance set the header again.
		 */
		DesignationsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		public DesignationsURI setAuthHeader(com.zoho.resource.AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.Designations GET() throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.Designations)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.Designations[] GETS() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.Designations[] next() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.Designations[] previous() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.previous();
		}
		public DesignationsURI POST(com.zoho.accounts.AccountsProto.Account.Designations m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The header is set again because the copy constructor drops it.
				return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public DesignationsURI PUT(com.zoho.accounts.AccountsProto.Account.Designations m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public DesignationsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.Designations m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.Designations POSTnGET(com.zoho.accounts.AccountsProto.Account.Designations m) throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.Designations)super.POSTnGET(m);
		}

		public DesignationsURI setQueryString(String queryStr)
		{
			return setQueryString(new DesignationsURIQueryString(this,queryStr));
		}		
		public DesignationsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public DesignationsURI setQueryString(DesignationsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public DesignationsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				// Creates the empty typed query string on first access, which also stores it on
				// this URI.
				this.setQueryString(new DesignationsURIQueryString(this));
			}
			return (DesignationsURIQueryString)super.getQueryString();
		}
		public DesignationsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new DesignationsURI(uri);
		}
		/**
		* This is QueryString of DesignationsURI.
		*/
		public class DesignationsURIQueryString extends QueryString 
		{
			DesignationsURI uri=null;
			public DesignationsURIQueryString(DesignationsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public DesignationsURIQueryString(DesignationsURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			public DesignationsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public DesignationsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public DesignationsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The form with token addresses one token, and the form without it addresses the user's token
	 * collection. For zaid 5, zuid 8 and token t, the segments are Account, 5, User, 8,
	 * UserAllDomainsToken, t.
	 */
	public static UserAllDomainsTokenURI getUserAllDomainsTokenURI(Object zaid,Object zuid,Object token)
	{
	  return new UserAllDomainsTokenURI(zaid,zuid,token);
	}
	public static UserAllDomainsTokenURI getUserAllDomainsTokenURI(Object zaid,Object zuid)
	{
	  return new UserAllDomainsTokenURI(zaid,zuid);
	}
	/**
	 * Typed URI for a user's all-domains tokens. It has the same structure as DesignationsURI,
	 * with the user segment added.
	 */
	public static class UserAllDomainsTokenURI extends URI
	{
		UserAllDomainsTokenURI(Object zaid,Object zuid,Object token)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "User" , zuid , "UserAllDomainsToken" , token}))));
		}
		UserAllDomainsTokenURI(Object zaid,Object zuid)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "User" , zuid , "UserAllDomainsToken"}))));
		}
		UserAllDomainsTokenURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		public UserAllDomainsTokenURI setAuthHeader(com.zoho.resource.AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken GET() throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] GETS() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] next() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] previous() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.previous();
		}
		public UserAllDomainsTokenURI POST(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The header is set again because the copy constructor drops it.
				return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAllDomainsTokenURI PUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAllDomainsTokenURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken POSTnGET(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m) throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken)super.POSTnGET(m);
		}

		public UserAllDomainsTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new UserAllDomainsTokenURIQueryString(this,queryStr));
		}		
		public UserAllDomainsTokenURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public UserAllDomainsTokenURI setQueryString(UserAllDomainsTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public UserAllDomainsTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				// Creates the empty typed query string on first access, which also stores it on
				// this URI.
				this.setQueryString(new UserAllDomainsTokenURIQueryString(this));
			}
			return (UserAllDomainsTokenURIQueryString)super.getQueryString();
		}
		public UserAllDomainsTokenURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new UserAllDomainsTokenURI(uri);
		}
		/**
		* This is QueryString of UserAllDomainsTokenURI.
		*/
		public class UserAllDomainsTokenURIQueryString extends QueryString 
		{
			UserAllDomainsTokenURI uri=null;
			public UserAllDomainsTokenURIQueryString(UserAllDomainsTokenURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public UserAllDomainsTokenURIQueryString(UserAllDomainsTokenURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			public UserAllDomainsTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UserAllDomainsTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public UserAllDomainsTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The form with acp_id addresses one ACP entry, and the form without it addresses the
	 * collection under the app account. For zaid 5, zaaid 7 and acp_id 3, the segments are
	 * Account, 5, AppAccount, 7, ACP, 3.
	 */
	public static ACPURI getACPURI(Object zaid,Object zaaid,Object acp_id)
	{
	  return new ACPURI(zaid,zaaid,acp_id);
	}
	public static ACPURI getACPURI(Object zaid,Object zaaid)
	{
	  return new ACPURI(zaid,zaaid);
	}
	/**
	 * Typed URI for ACP entries of an app account. It has the same structure as the other URI
	 * classes here.
	 */
	public static class ACPURI extends URI
	{
		ACPURI(Object zaid,Object zaaid,Object acp_id)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "AppAccount" , zaaid , "ACP" , acp_id}))));
		}
		ACPURI(Object zaid,Object zaaid)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "AppAccount" , zaaid , "ACP"}))));
		}
		ACPURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		public ACPURI setAuthHeader(com.zoho.resource.AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP GET() throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] GETS() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] next() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] previous() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.previous();
		}
		public ACPURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The header is set again because the copy constructor drops it.
				return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		public ACPURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		public ACPURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP)super.POSTnGET(m);
		}

		public ACPURI setQueryString(String queryStr)
		{
			return setQueryString(new ACPURIQueryString(this,queryStr));
		}		
		public ACPURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public ACPURI setQueryString(ACPURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public ACPURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				// Creates the empty typed query string on first access, which also stores it on
				// this URI.
				this.setQueryString(new ACPURIQueryString(this));
			}
			return (ACPURIQueryString)super.getQueryString();
		}
		public ACPURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new ACPURI(uri);
		}
		/**
		* This is QueryString of ACPURI.
		*/
		public class ACPURIQueryString extends QueryString 
		{
			ACPURI uri=null;
			public ACPURIQueryString(ACPURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ACPURIQueryString(ACPURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			public ACPURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ACPURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ACPURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The two-argument form below omits appaccount_invitation_id. The three arguments are passed
	 * through in this order.
	 */
	public static InvitationDetailsURI getInvitationDetailsURI(Object zaid,Object email_id,Object appaccount_invitation_id)
	{
	  return new InvitationDetailsURI(zaid,email_id,appaccount_invitation_id);
	}
	public static InvitationDetailsURI getInvitationDetailsURI(Object zaid,Object email_id)
	{
	  return new InvitationDetailsURI(zaid,email_id);
	}
}
