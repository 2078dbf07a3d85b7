package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Typed handle on one InvitationDetails entry of an invitation, or on all of them. Each call
	 * narrows the base result to the matching AccountsProto message type.
	 */
	public static class InvitationDetailsURI extends URI
	{
		InvitationDetailsURI(Object zaid,Object email_id,Object appaccount_invitation_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"Invitation",email_id,"InvitationDetails",appaccount_invitation_id}));
		}
		InvitationDetailsURI(Object zaid,Object email_id)
		{
			// Collection path ending at "InvitationDetails", with no entry id.
			super("accounts",combine('/',new Object[]{"Account",zaid,"Invitation",email_id,"InvitationDetails"}));
		}
		/**
		 * Rewraps a URI returned by the base class as this type. It copies the resource name,
		 * query string and representation, but not the auth header. The cast selects the
		 * QueryString overload, so the query string is reparsed into this class's type.
		 */
		InvitationDetailsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public InvitationDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails GET() throws com.zoho.resource.ResourceException
		{
			// The cast assumes the base returns the message type mapped to this path. Any other
			// type surfaces as a ClassCastException.
			return (com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails)super.GET();
		}
		/**
		 * Returns an array of entries; next and previous return the same array type.
		 */
		public com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails[] GETS() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails[])super.previous();
		}
		public InvitationDetailsURI POST(com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(m);
			// The copy constructor carries no auth header, so this URI's header is set on the
			// returned one. Without it, calls chained on the result would not use the same header.
			return new InvitationDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		public InvitationDetailsURI PUT(com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new InvitationDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		public InvitationDetailsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new InvitationDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, returns the entity as a message rather than a URI.
		 */
		public com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails POSTnGET(com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails)super.POSTnGET(m);
		}
		public InvitationDetailsURI setQueryString(String queryStr){ return setQueryString(new InvitationDetailsURIQueryString(this,queryStr)); }
		/**
		 * Any QueryString, even one typed for another URI class, is turned into text and reparsed
		 * into this class's own type, bound to this URI. That is what keeps the cast in
		 * getQueryString from failing.
		 */
		public InvitationDetailsURI setQueryString(QueryString qs){ return setQueryString(qs.toString()); }
		public InvitationDetailsURI setQueryString(InvitationDetailsURIQueryString qs) { super.setQueryString(qs);return this; }
		/**
		 * Lazily installs an empty typed query string so callers can chain setLimit or setCriteria
		 * and then build(). The cast holds because every setter in this class stores only the
		 * typed subclass.
		 */
		public InvitationDetailsURIQueryString getQueryString(){ if(!hasQueryString()){ setQueryString(new InvitationDetailsURIQueryString(this)); }return (InvitationDetailsURIQueryString) super.getQueryString(); }
		/**
		 * Builds a URI of this type from selfUrl, within this URI's REST and remote context.
		 * Unlike POST, PUT and POSTONPUT, this URI's auth header is not set on the result.
		 */
		public InvitationDetailsURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new InvitationDetailsURI(uri);
		}
		/**
		 * An inner class, so each instance also holds its enclosing URI. build() uses the uri
		 * field instead, which is the URI given to the constructor.
		 */
		public class InvitationDetailsURIQueryString extends QueryString
		{
			InvitationDetailsURI uri=null;
			public InvitationDetailsURIQueryString(InvitationDetailsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public InvitationDetailsURIQueryString(InvitationDetailsURI uri,String queryStr){ super(uri, queryStr);this.uri = uri; }
			/**
			 * Returns this query string so the chain can go on to setCriteria or build().
			 */
			public InvitationDetailsURIQueryString setLimit(int startIndex,int noOfResults){ super.setLimit(startIndex,noOfResults);return this;}
			public InvitationDetailsURIQueryString setCriteria(Criteria criteria){ super.setCriteria(criteria);return this;}
			/**
			 * Stores this query string on its URI and returns that URI, closing a chain such as
			 * getQueryString().setLimit(0, 50).build().
			 */
			public InvitationDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Public entry point, since the constructors are package-private. With sub_service_type the
	 * URI names one service; without it, the path ends at "AppAccountService".
	 */
	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid,Object zaaid,Object sub_service_type)
	{
		return new AppAccountServiceURI(zaid,zaaid,sub_service_type);
	}
	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid,Object zaaid)
	{
		return new AppAccountServiceURI(zaid,zaaid);
	}
	/**
	 * Same pattern as InvitationDetailsURI, for AppAccountService under one AppAccount of an
	 * account.
	 */
	public static class AppAccountServiceURI extends URI
	{
		AppAccountServiceURI(Object zaid,Object zaaid,Object sub_service_type)
		{
			// zaid 42, zaaid 9 and sub_service_type 3 give
			// "Account/42/AppAccount/9/AppAccountService/3".
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type}));
		}
		AppAccountServiceURI(Object zaid,Object zaaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService"}));
		}
		/**
		 * Same rewrap as in InvitationDetailsURI: the query string is reparsed into
		 * AppAccountServiceURIQueryString, and the auth header is not copied.
		 */
		AppAccountServiceURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AppAccountServiceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService[] GETS() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService[])super.previous();
		}
		public AppAccountServiceURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(m);
			// Sets this URI's auth header on the result, since the copy constructor does not carry
			// it.
			return new AppAccountServiceURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountServiceURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountServiceURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountServiceURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountServiceURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService)super.POSTnGET(m);
		}
		public AppAccountServiceURI setQueryString(String queryStr){ return setQueryString(new AppAccountServiceURIQueryString(this,queryStr)); }
		/**
		 * Reparses any QueryString through its text, so only AppAccountServiceURIQueryString is
		 * ever stored.
		 */
		public AppAccountServiceURI setQueryString(QueryString qs){ return setQueryString(qs.toString()); }
		public AppAccountServiceURI setQueryString(AppAccountServiceURIQueryString qs) { super.setQueryString(qs);return this; }
		/**
		 * The cast relies on the setters above storing only the typed subclass.
		 */
		public AppAccountServiceURIQueryString getQueryString(){ if(!hasQueryString()){ setQueryString(new AppAccountServiceURIQueryString(this)); }return (AppAccountServiceURIQueryString) super.getQueryString(); }
		public AppAccountServiceURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppAccountServiceURI(uri);
		}
		public class AppAccountServiceURIQueryString extends QueryString
		{
			AppAccountServiceURI uri=null;
			public AppAccountServiceURIQueryString(AppAccountServiceURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public AppAccountServiceURIQueryString(AppAccountServiceURI uri,String queryStr){ super(uri, queryStr);this.uri = uri; }
			public AppAccountServiceURIQueryString setLimit(int startIndex,int noOfResults){ super.setLimit(startIndex,noOfResults);return this;}
			public AppAccountServiceURIQueryString setCriteria(Criteria criteria){ super.setCriteria(criteria);return this;}
			public AppAccountServiceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Needs both zaid and domain_name; the path always ends at "MFAPolicy", with no entry id after
	 * it.
	 */
	public static MFAPolicyURI getMFAPolicyURI(Object zaid,Object domain_name)
	{
		return new MFAPolicyURI(zaid,domain_name);
	}
	private static MFAPolicyURI getMFAPolicyURI(int dummy)
	{
		return new MFAPolicyURI(dummy);
	}
	/**
	 * MFAPolicy sits under one AuthDomain of an account. GET and GETS both address the same path.
	 */
	public static class MFAPolicyURI extends URI
	{
		MFAPolicyURI(Object zaid,Object domain_name)
		{
			// zaid 42 and domain_name "example.com" give
			// "Account/42/AuthDomain/example.com/MFAPolicy".
			super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"MFAPolicy"}));
		}
		private MFAPolicyURI(int dummy)
		{
			super("accounts",null);
		}
		MFAPolicyURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public MFAPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy[] GETS() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy[])super.previous();
		}
		public MFAPolicyURI POST(com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(m);
			// Sets this URI's auth header on the result, since the copy constructor does not carry
			// it.
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public MFAPolicyURI PUT(com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public MFAPolicyURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy POSTnGET(com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy)super.POSTnGET(m);
		}
		public MFAPolicyURI setQueryString(String queryStr){ return setQueryString(new MFAPolicyURIQueryString(this,queryStr)); }
		/**
		 * Reparses any QueryString through its text, so only MFAPolicyURIQueryString is ever
		 * stored.
		 */
		public MFAPolicyURI setQueryString(QueryString qs){ return setQueryString(qs.toString()); }
		public MFAPolicyURI setQueryString(MFAPolicyURIQueryString qs) { super.setQueryString(qs);return this; }
		public MFAPolicyURIQueryString getQueryString(){ if(!hasQueryString()){ setQueryString(new MFAPolicyURIQueryString(this)); }return (MFAPolicyURIQueryString) super.getQueryString(); }
		public MFAPolicyURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MFAPolicyURI(uri);
		}
		public class MFAPolicyURIQueryString extends QueryString
		{
			MFAPolicyURI uri=null;
			public MFAPolicyURIQueryString(MFAPolicyURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public MFAPolicyURIQueryString(MFAPolicyURI uri,String queryStr){ super(uri, queryStr);this.uri = uri; }
			public MFAPolicyURIQueryString setLimit(int startIndex,int noOfResults){ super.setLimit(startIndex,noOfResults);return this;}
			public MFAPolicyURIQueryString setCriteria(Criteria criteria){ super.setCriteria(criteria);return this;}
			public MFAPolicyURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static IpAddressURI getIpAddressURI(Object zaid,Object ip_id)
	{
		return new IpAddressURI(zaid,ip_id);
	}
	public static IpAddressURI getIpAddressURI(Object zaid)
	{
		return new IpAddressURI(zaid);
	}
	/**
	 * Same pattern, for IpAddress entries that sit directly under an account. The one-argument
	 * form addresses the whole list.
	 */
	public static class IpAddressURI extends URI
	{
		IpAddressURI(Object zaid,Object ip_id)
		{
			// zaid 42 and ip_id 5 give "Account/42/IpAddress/5".
			super("accounts",combine('/',new Object[]{"Account",zaid,"IpAddress",ip_id}));
		}
		IpAddressURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"IpAddress"}));
		}
		IpAddressURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public IpAddressURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.IpAddress GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.IpAddress)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.IpAddress[] GETS() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.IpAddress[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.IpAddress[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.IpAddress[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.IpAddress[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.IpAddress[])super.previous();
		}
		public IpAddressURI POST(com.zoho.accounts.AccountsProto.Account.IpAddress m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(m);
			// Sets this URI's auth header on the result, since the copy constructor does not carry
			// it.
			return new IpAddressURI(uri).setAuthHeader(getAuthHeader());
		}
		public IpAddressURI PUT(com.zoho.accounts.AccountsProto.Account.IpAddress m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new IpAddressURI(uri).setAuthHeader(getAuthHeader());
		}
		public IpAddressURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.IpAddress m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new IpAddressURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.IpAddress POSTnGET(com.zoho.accounts.AccountsProto.Account.IpAddress m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.IpAddress)super.POSTnGET(m);
		}
		public IpAddressURI setQueryString(String queryStr){ return setQueryString(new IpAddressURIQueryString(this,queryStr)); }
		/**
		 * Reparses any QueryString through its text, so only IpAddressURIQueryString is ever
		 * stored.
		 */
		public IpAddressURI setQueryString(QueryString qs){ return setQueryString(qs.toString()); }
		public IpAddressURI setQueryString(IpAddressURIQueryString qs) { super.setQueryString(qs);return this; }
		public IpAddressURIQueryString getQueryString(){ if(!hasQueryString()){ setQueryString(new IpAddressURIQueryString(this)); }return (IpAddressURIQueryString) super.getQueryString(); }
		public IpAddressURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new IpAddressURI(uri);
		}
		public class IpAddressURIQueryString extends QueryString
		{
			IpAddressURI uri=null;
			public IpAddressURIQueryString(IpAddressURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public IpAddressURIQueryString(IpAddressURI uri,String queryStr){ super(uri, queryStr);this.uri = uri; }
			public IpAddressURIQueryString setLimit(int startIndex,int noOfResults){ super.setLimit(startIndex,noOfResults);return this;}
			public IpAddressURIQueryString setCriteria(Criteria criteria){ super.setCriteria(criteria);return this;}
			public IpAddressURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static ClientPortalOrgTypeURI getClientPortalOrgTypeURI(Object zaid,Object org_type)
	{
		return new ClientPortalOrgTypeURI(zaid,org_type);
	}
	public static ClientPortalOrgTypeURI getClientPortalOrgTypeURI(Object zaid)
	{
		return new ClientPortalOrgTypeURI(zaid);
	}
	/**
	 * Same pattern, for ClientPortalOrgType entries keyed by org_type under an account.
	 */
	public static class ClientPortalOrgTypeURI extends URI
	{
		ClientPortalOrgTypeURI(Object zaid,Object org_type)
		{
			// zaid 42 and org_type "x" give "Account/42/ClientPortalOrgType/x".
			super("accounts",combine('/',new Object[]{"Account",zaid,"ClientPortalOrgType",org_type}));
		}
		ClientPortalOrgTypeURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"ClientPortalOrgType"}));
		}
		ClientPortalOrgTypeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ClientPortalOrgTypeURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType[] GETS() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType[])super.previous();
		}
		public ClientPortalOrgTypeURI POST(com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(m);
			// Sets this URI's auth header on the result, since the copy constructor does not carry
			// it.
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ClientPortalOrgTypeURI PUT(com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(m);
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ClientPortalOrgTypeURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType m) throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType POSTnGET(com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType)super.POSTnGET(m);
		}
		public ClientPortalOrgTypeURI setQueryString(String queryStr){ return setQueryString(new ClientPortalOrgTypeURIQueryString(this,queryStr)); }
		/**
		 * Reparses any QueryString through its text, so only ClientPortalOrgTypeURIQueryString is
		 * ever stored.
		 */
		public ClientPortalOrgTypeURI setQueryString(QueryString qs){ return setQueryString(qs.toString()); }
		public ClientPortalOrgTypeURI setQueryString(ClientPortalOrgTypeURIQueryString qs) { super.setQueryString(qs);return this; }
		public ClientPortalOrgTypeURIQueryString getQueryString(){ if(!hasQueryString()){ setQueryString(new ClientPortalOrgTypeURIQueryString(this)); }return (ClientPortalOrgTypeURIQueryString) super.getQueryString(); }
		public ClientPortalOrgTypeURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ClientPortalOrgTypeURI(uri);
		}
		public class ClientPortalOrgTypeURIQueryString extends QueryString
		{
			ClientPortalOrgTypeURI uri=null;
			public ClientPortalOrgTypeURIQueryString(ClientPortalOrgTypeURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ClientPortalOrgTypeURIQueryString(ClientPortalOrgTypeURI uri,String queryStr){ super(uri, queryStr);this.uri = uri; }
			public ClientPortalOrgTypeURIQueryString setLimit(int startIndex,int noOfResults){ super.setLimit(startIndex,noOfResults);return this;}
			public ClientPortalOrgTypeURIQueryString setCriteria(Criteria criteria){ super.setCriteria(criteria);return this;}
			public ClientPortalOrgTypeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The four-argument form names one mapping action. The three-argument form stops at
	 * resource_action_id, so it addresses the level above it.
	 */
	public static ResourceMappingURI getResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id,Object resource_mapping_action_id)
	{
		return new ResourceMappingURI(zaid,automation_name,resource_action_id,resource_mapping_action_id);
	}
	public static ResourceMappingURI getResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id)
	{
		return new ResourceMappingURI(zaid,automation_name,resource_action_id);
	}
}
