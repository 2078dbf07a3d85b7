package com.zoho.accounts;

import com.zoho.accounts.AccountsProto.Account.AccountJoinRequests;
import com.zoho.accounts.AccountsProto.Account.Announcements;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.LDAPClient;
import com.zoho.accounts.AccountsProto.Account.Certificate;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed client for resources under Account and a ZAID. Each nested URI class wraps the generic URI
 * calls, so results come back as the matching AccountsProto message and query strings stay bound
 * to their URI.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/*
	    Nested URI Class 
	*/
	 
	public static class DomainURI extends URI
	{
		DomainURI(Object _PathVar_ZAID,Object _PathVar_Domain)
		{
			// Path segments go to combine in the order Account, ZAID, Domain, domain. This form
			// addresses a single domain.
			super("accounts", combine('/',"Account",_PathVar_ZAID,"Domain",_PathVar_Domain));
		}
		DomainURI(Object _PathVar_ZAID)
		{
			// Stops at the Domain segment, so this form addresses the collection that GETS, next
			// and previous read.
			super("accounts", combine('/',"Account",_PathVar_ZAID,"Domain"));
		}
		
		/**
		 * Rebuilds a typed URI from a generic one, keeping its resource name, query string and
		 * representation. The auth header is not carried over.
		 */
		DomainURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The source query string is passed as a plain QueryString, so the override below
			// re-parses it into one bound to this new URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public DomainURI setAuthHeader(AuthHeader header)
		{
			// Returns the typed URI, so setAuthHeader(h).GET() still yields a Domain.
			super.setAuthHeader(header);
			return this;
		}

		
		/**
		 * The cast assumes the base call decodes the response for this path as a Domain. Any other
		 * type throws ClassCastException.
		 */
		@Override
		public Domain GET() throws ResourceException
		{
			return (Domain)super.GET();
		}
		
		@Override
		public Domain[] GETS() throws ResourceException
		{
			// The array form is for the collection path built by the one-argument constructor.
			// next and previous page through the same results.
			return (Domain[])super.GETS();
		}
		@Override
		public Domain[] next() throws ResourceException
		{
			return (Domain[])super.next();
		}
		
		@Override
		public Domain[] previous() throws ResourceException
		{
			return (Domain[])super.previous();
		}
		public DomainURI POST(Domain m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The rebuilding constructor does not carry over the auth header, so it is copied from
			// this URI. Without this call the returned URI would hold no header from this one.
			return new DomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public DomainURI PUT(Domain m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new DomainURI(uri).setAuthHeader(this.getAuthHeader());
		}

		
		/**
		 * Rewraps the result the same way as POST and PUT, so the auth header stays on it.
		 */
		public DomainURI POSTONPUT(Domain m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new DomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the entity itself rather than a URI for it.
		 */
		public Domain POSTnGET(Domain m) throws ResourceException
		{
			return (Domain)super.POSTnGET(m);
		}
		
		@Override
		public DomainURI setQueryString(String _QueryString)
		{
			// Wraps the raw text in a query string bound to this URI before storing it.
			return setQueryString(new DomainURIQueryString(this,_QueryString));
		}
		@Override
		public DomainURI setQueryString(QueryString _QueryString)
		{
			// The given query string is rebuilt from its text, so any QueryString ends up bound to
			// this URI, even one taken from another URI. This keeps the cast in getQueryString
			// valid. A null argument throws NullPointerException here.
			return setQueryString(_QueryString.toString());
		}
		public DomainURI setQueryString(com.zoho.accounts.Accounts.DomainURI.DomainURIQueryString _QueryString)
		{
			super.setQueryString(_QueryString);
			return this;
		}
		@Override
		public DomainURIQueryString getQueryString()
		{
			// The query string is created lazily, so a chain like
			// getQueryString().setLimit(...).build() works on a URI that had none.
			if(!hasQueryString())
			{
				setQueryString(new DomainURIQueryString(this));
			}
			// Every setter in this class ends in the typed overload, so the stored value is a
			// DomainURIQueryString. The check above means this never returns null.
			return (DomainURIQueryString)super.getQueryString();
		}
		public DomainURI getInstance(String self_url)
		{
			// Resolves self_url against this URI's REST and remote contexts. The result takes no
			// auth header from this URI.
			URI uri= URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),self_url);
			return new DomainURI(uri);
		}
		/*
		    Nested QueryString Class
		*/
		public class DomainURIQueryString extends QueryString
		{
			/**
			 * Holds the URI that build() returns. Both constructors set it.
			 */
			DomainURI uri=null;
			public DomainURIQueryString(DomainURI _uri)
			{
				super(_uri);
				uri= _uri;
			}
			public DomainURIQueryString(DomainURI _uri, String _QueryString)
			{
				super(_uri, _QueryString);
				uri= _uri;
			}
			
			/**
			 * Overridden only to narrow the return type, so a chain keeps this class and can end
			 * in build().
			 */
			@Override
			public DomainURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public DomainURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			/**
			 * Installs this query string on the owning URI and returns that URI. This ends a chain
			 * started from getQueryString().
			 */
			@Override
			public DomainURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * The two-argument form addresses one announcement; the one-argument form addresses the whole
	 * collection.
	 */
	public static AnnouncementsURI getAnnouncementsURI(Object _PathVar_ZAID,Object _PathVar_announcement_id)
	{
		return new AnnouncementsURI(_PathVar_ZAID,_PathVar_announcement_id);
	}
	public static AnnouncementsURI getAnnouncementsURI(Object _PathVar_ZAID)
	{
		return new AnnouncementsURI(_PathVar_ZAID);
	}

	/*
	    Nested URI Class 
	*/
	 
	public static class AnnouncementsURI extends URI
	{
		AnnouncementsURI(Object _PathVar_ZAID,Object _PathVar_announcement_id)
		{
			super("accounts", combine('/',"Account",_PathVar_ZAID,"Announcements",_PathVar_announcement_id));
		}
		AnnouncementsURI(Object _PathVar_ZAID)
		{
			super("accounts", combine('/',"Account",_PathVar_ZAID,"Announcements"));
		}
		
		AnnouncementsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Same re-parsing as in DomainURI, so the copied query string is bound to this
			// AnnouncementsURI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AnnouncementsURI setAuthHeader(AuthHeader header)
		{
			super.setAuthHeader(header);
			return this;
		}

		
		@Override
		public Announcements GET() throws ResourceException
		{
			return (Announcements)super.GET();
		}
		
		@Override
		public Announcements[] GETS() throws ResourceException
		{
			return (Announcements[])super.GETS();
		}
		@Override
		public Announcements[] next() throws ResourceException
		{
			return (Announcements[])super.next();
		}
		
		@Override
		public Announcements[] previous() throws ResourceException
		{
			return (Announcements[])super.previous();
		}
		public AnnouncementsURI POST(Announcements m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AnnouncementsURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AnnouncementsURI PUT(Announcements m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AnnouncementsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		
		public AnnouncementsURI POSTONPUT(Announcements m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AnnouncementsURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public Announcements POSTnGET(Announcements m) throws ResourceException
		{
			return (Announcements)super.POSTnGET(m);
		}
		
		@Override
		public AnnouncementsURI setQueryString(String _QueryString)
		{
			return setQueryString(new AnnouncementsURIQueryString(this,_QueryString));
		}
		@Override
		public AnnouncementsURI setQueryString(QueryString _QueryString)
		{
			return setQueryString(_QueryString.toString());
		}
		public AnnouncementsURI setQueryString(com.zoho.accounts.Accounts.AnnouncementsURI.AnnouncementsURIQueryString _QueryString)
		{
			super.setQueryString(_QueryString);
			return this;
		}
		@Override
		public AnnouncementsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AnnouncementsURIQueryString(this));
			}
			return (AnnouncementsURIQueryString)super.getQueryString();
		}
		public AnnouncementsURI getInstance(String self_url)
		{
			URI uri= URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),self_url);
			return new AnnouncementsURI(uri);
		}
		/*
		    Nested QueryString Class
		*/
		public class AnnouncementsURIQueryString extends QueryString
		{
			AnnouncementsURI uri=null;
			public AnnouncementsURIQueryString(AnnouncementsURI _uri)
			{
				super(_uri);
				uri= _uri;
			}
			public AnnouncementsURIQueryString(AnnouncementsURI _uri, String _QueryString)
			{
				super(_uri, _QueryString);
				uri= _uri;
			}
			
			@Override
			public AnnouncementsURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public AnnouncementsURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			@Override
			public AnnouncementsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * The two-argument form addresses the join request of one ZUID; the one-argument form
	 * addresses all of them for the ZAID.
	 */
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object _PathVar_ZAID,Object _PathVar_ZUID)
	{
		return new AccountJoinRequestsURI(_PathVar_ZAID,_PathVar_ZUID);
	}
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object _PathVar_ZAID)
	{
		return new AccountJoinRequestsURI(_PathVar_ZAID);
	}

	/*
	    Nested URI Class 
	*/
	 
	public static class AccountJoinRequestsURI extends URI
	{
		AccountJoinRequestsURI(Object _PathVar_ZAID,Object _PathVar_ZUID)
		{
			super("accounts", combine('/',"Account",_PathVar_ZAID,"AccountJoinRequests",_PathVar_ZUID));
		}
		AccountJoinRequestsURI(Object _PathVar_ZAID)
		{
			super("accounts", combine('/',"Account",_PathVar_ZAID,"AccountJoinRequests"));
		}
		
		AccountJoinRequestsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Same re-parsing as in DomainURI, so the copied query string is bound to this
			// AccountJoinRequestsURI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountJoinRequestsURI setAuthHeader(AuthHeader header)
		{
			super.setAuthHeader(header);
			return this;
		}

		
		@Override
		public AccountJoinRequests GET() throws ResourceException
		{
			return (AccountJoinRequests)super.GET();
		}
		
		@Override
		public AccountJoinRequests[] GETS() throws ResourceException
		{
			return (AccountJoinRequests[])super.GETS();
		}
		@Override
		public AccountJoinRequests[] next() throws ResourceException
		{
			return (AccountJoinRequests[])super.next();
		}
		
		@Override
		public AccountJoinRequests[] previous() throws ResourceException
		{
			return (AccountJoinRequests[])super.previous();
		}
		public AccountJoinRequestsURI POST(AccountJoinRequests m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AccountJoinRequestsURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountJoinRequestsURI PUT(AccountJoinRequests m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AccountJoinRequestsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		
		public AccountJoinRequestsURI POSTONPUT(AccountJoinRequests m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AccountJoinRequestsURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountJoinRequests POSTnGET(AccountJoinRequests m) throws ResourceException
		{
			return (AccountJoinRequests)super.POSTnGET(m);
		}
		
		@Override
		public AccountJoinRequestsURI setQueryString(String _QueryString)
		{
			return setQueryString(new AccountJoinRequestsURIQueryString(this,_QueryString));
		}
		@Override
		public AccountJoinRequestsURI setQueryString(QueryString _QueryString)
		{
			return setQueryString(_QueryString.toString());
		}
		public AccountJoinRequestsURI setQueryString(com.zoho.accounts.Accounts.AccountJoinRequestsURI.AccountJoinRequestsURIQueryString _QueryString)
		{
			super.setQueryString(_QueryString);
			return this;
		}
		@Override
		public AccountJoinRequestsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountJoinRequestsURIQueryString(this));
			}
			return (AccountJoinRequestsURIQueryString)super.getQueryString();
		}
		public AccountJoinRequestsURI getInstance(String self_url)
		{
			URI uri= URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),self_url);
			return new AccountJoinRequestsURI(uri);
		}
		/*
		    Nested QueryString Class
		*/
		public class AccountJoinRequestsURIQueryString extends QueryString
		{
			AccountJoinRequestsURI uri=null;
			public AccountJoinRequestsURIQueryString(AccountJoinRequestsURI _uri)
			{
				super(_uri);
				uri= _uri;
			}
			public AccountJoinRequestsURIQueryString(AccountJoinRequestsURI _uri, String _QueryString)
			{
				super(_uri, _QueryString);
				uri= _uri;
			}
			
			@Override
			public AccountJoinRequestsURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public AccountJoinRequestsURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			@Override
			public AccountJoinRequestsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * The two-argument form addresses one certificate by its hash; the one-argument form addresses
	 * the collection.
	 */
	public static CertificateURI getCertificateURI(Object _PathVar_ZAID,Object _PathVar_certificate_hash)
	{
		return new CertificateURI(_PathVar_ZAID,_PathVar_certificate_hash);
	}
	public static CertificateURI getCertificateURI(Object _PathVar_ZAID)
	{
		return new CertificateURI(_PathVar_ZAID);
	}

	/*
	    Nested URI Class 
	*/
	 
	public static class CertificateURI extends URI
	{
		CertificateURI(Object _PathVar_ZAID,Object _PathVar_certificate_hash)
		{
			super("accounts", combine('/',"Account",_PathVar_ZAID,"Certificate",_PathVar_certificate_hash));
		}
		CertificateURI(Object _PathVar_ZAID)
		{
			super("accounts", combine('/',"Account",_PathVar_ZAID,"Certificate"));
		}
		
		CertificateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Same re-parsing as in DomainURI, so the copied query string is bound to this
			// CertificateURI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public CertificateURI setAuthHeader(AuthHeader header)
		{
			super.setAuthHeader(header);
			return this;
		}

		
		@Override
		public Certificate GET() throws ResourceException
		{
			return (Certificate)super.GET();
		}
		
		@Override
		public Certificate[] GETS() throws ResourceException
		{
			return (Certificate[])super.GETS();
		}
		@Override
		public Certificate[] next() throws ResourceException
		{
			return (Certificate[])super.next();
		}
		
		@Override
		public Certificate[] previous() throws ResourceException
		{
			return (Certificate[])super.previous();
		}
		public CertificateURI POST(Certificate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new CertificateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public CertificateURI PUT(Certificate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new CertificateURI(uri).setAuthHeader(this.getAuthHeader());
		}

		
		public CertificateURI POSTONPUT(Certificate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new CertificateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public Certificate POSTnGET(Certificate m) throws ResourceException
		{
			return (Certificate)super.POSTnGET(m);
		}
		
		@Override
		public CertificateURI setQueryString(String _QueryString)
		{
			return setQueryString(new CertificateURIQueryString(this,_QueryString));
		}
		@Override
		public CertificateURI setQueryString(QueryString _QueryString)
		{
			return setQueryString(_QueryString.toString());
		}
		public CertificateURI setQueryString(com.zoho.accounts.Accounts.CertificateURI.CertificateURIQueryString _QueryString)
		{
			super.setQueryString(_QueryString);
			return this;
		}
		@Override
		public CertificateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new CertificateURIQueryString(this));
			}
			return (CertificateURIQueryString)super.getQueryString();
		}
		public CertificateURI getInstance(String self_url)
		{
			URI uri= URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),self_url);
			return new CertificateURI(uri);
		}
		/*
		    Nested QueryString Class
		*/
		public class CertificateURIQueryString extends QueryString
		{
			CertificateURI uri=null;
			public CertificateURIQueryString(CertificateURI _uri)
			{
				super(_uri);
				uri= _uri;
			}
			public CertificateURIQueryString(CertificateURI _uri, String _QueryString)
			{
				super(_uri, _QueryString);
				uri= _uri;
			}
			
			@Override
			public CertificateURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public CertificateURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			@Override
			public CertificateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * All four values are needed to address one client. The three-argument overload stops at the
	 * LDAPClient collection of that sub_service_type.
	 */
	public static LDAPClientURI getLDAPClientURI(Object _PathVar_ZAID,Object _PathVar_ZAAID,Object _PathVar_sub_service_type,Object _PathVar_ldap_client_id)
	{
		return new LDAPClientURI(_PathVar_ZAID,_PathVar_ZAAID,_PathVar_sub_service_type,_PathVar_ldap_client_id);
	}
	public static LDAPClientURI getLDAPClientURI(Object _PathVar_ZAID,Object _PathVar_ZAAID,Object _PathVar_sub_service_type)
	{
		return new LDAPClientURI(_PathVar_ZAID,_PathVar_ZAAID,_PathVar_sub_service_type);
	}

	/*
	    Nested URI Class 
	*/
	 
	public static class LDAPClientURI extends URI
	{
		LDAPClientURI(Object _PathVar_ZAID,Object _PathVar_ZAAID,Object _PathVar_sub_service_type,Object _PathVar_ldap_client_id)
		{
			// The order of the values must match the nesting. Swapping ZAAID and sub_service_type
			// builds a different path without any error here.
			super("accounts", combine('/',"Account",_PathVar_ZAID,"AppAccount",_PathVar_ZAAID,"AppAccountService",_PathVar_sub_service_type,"LDAPClient",_PathVar_ldap_client_id));
		}
		LDAPClientURI(Object _PathVar_ZAID,Object _PathVar_ZAAID,Object _PathVar_sub_service_type)
		{
			super("accounts", combine('/',"Account",_PathVar_ZAID,"AppAccount",_PathVar_ZAAID,"AppAccountService",_PathVar_sub_service_type,"LDAPClient"));
		}
		
		LDAPClientURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Same re-parsing as in DomainURI, so the copied query string is bound to this
			// LDAPClientURI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public LDAPClientURI setAuthHeader(AuthHeader header)
		{
			super.setAuthHeader(header);
			return this;
		}

		
		@Override
		public LDAPClient GET() throws ResourceException
		{
			return (LDAPClient)super.GET();
		}
		
		@Override
		public LDAPClient[] GETS() throws ResourceException
		{
			return (LDAPClient[])super.GETS();
		}
		@Override
		public LDAPClient[] next() throws ResourceException
		{
			return (LDAPClient[])super.next();
		}
		
		@Override
		public LDAPClient[] previous() throws ResourceException
		{
			return (LDAPClient[])super.previous();
		}
		public LDAPClientURI POST(LDAPClient m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new LDAPClientURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public LDAPClientURI PUT(LDAPClient m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new LDAPClientURI(uri).setAuthHeader(this.getAuthHeader());
		}

		
		public LDAPClientURI POSTONPUT(LDAPClient m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new LDAPClientURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public LDAPClient POSTnGET(LDAPClient m) throws ResourceException
		{
			return (LDAPClient)super.POSTnGET(m);
		}
		
		@Override
		public LDAPClientURI setQueryString(String _QueryString)
		{
			return setQueryString(new LDAPClientURIQueryString(this,_QueryString));
		}
		@Override
		public LDAPClientURI setQueryString(QueryString _QueryString)
		{
			return setQueryString(_QueryString.toString());
		}
		public LDAPClientURI setQueryString(com.zoho.accounts.Accounts.LDAPClientURI.LDAPClientURIQueryString _QueryString)
		{
			super.setQueryString(_QueryString);
			return this;
		}
		@Override
		public LDAPClientURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new LDAPClientURIQueryString(this));
			}
			return (LDAPClientURIQueryString)super.getQueryString();
		}
		public LDAPClientURI getInstance(String self_url)
		{
			URI uri= URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),self_url);
			return new LDAPClientURI(uri);
		}
		/*
		    Nested QueryString Class
		*/
		public class LDAPClientURIQueryString extends QueryString
		{
			LDAPClientURI uri=null;
			public LDAPClientURIQueryString(LDAPClientURI _uri)
			{
				super(_uri);
				uri= _uri;
			}
			public LDAPClientURIQueryString(LDAPClientURI _uri, String _QueryString)
			{
				super(_uri, _QueryString);
				uri= _uri;
			}
			
			@Override
			public LDAPClientURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public LDAPClientURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			@Override
			public LDAPClientURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * The prop_name argument adds one more path value after ZUID. The two-argument overload leaves
	 * it out.
	 */
	public static PropertiesURI getPropertiesURI(Object _PathVar_ZAID,Object _PathVar_ZUID,Object _PathVar_prop_name)
	{
		return new PropertiesURI(_PathVar_ZAID,_PathVar_ZUID,_PathVar_prop_name);
	}
	public static PropertiesURI getPropertiesURI(Object _PathVar_ZAID,Object _PathVar_ZUID)
	{
		return new PropertiesURI(_PathVar_ZAID,_PathVar_ZUID);
	}
}
