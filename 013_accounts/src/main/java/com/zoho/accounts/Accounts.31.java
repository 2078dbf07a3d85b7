package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds typed URI classes, one per resource, each with factory methods. Each class narrows the base
 * URI's return types to its own message type and keeps its query string typed to it.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * Typed handle for one SAMLSpUser, or for the SAMLSpUser collection, under Account, AppAccount
	 * and SAMLSpApp. Path segments alternate a fixed type name with the id passed in, in the order
	 * the constructor lists them.
	 */
	public static class SAMLSpUserURI extends URI
	{
		/**
		 * All four ids are placed in the path in this fixed order. Swapping zaid and zaaid yields
		 * a different resource path with no error raised here.
		 */
		SAMLSpUserURI(Object zaid,Object zaaid,Object app_id,Object zid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpUser",zid}));
		}
		
		/**
		 * With no zid the path ends at the SAMLSpUser type name, addressing the collection rather
		 * than one member.
		 */
		SAMLSpUserURI(Object zaid,Object zaaid,Object app_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpUser"}));
		}
		
		/**
		 * Rewraps an untyped URI, such as one returned by the base POST or URI.getInstance, as
		 * this type.
		 */
		SAMLSpUserURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast forces the setQueryString(QueryString) overload, so the source URI's query
			// is re-parsed and bound to this new instance rather than left tied to the old one.
			// The call runs during construction but touches no fields of this subclass.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Overridden only to narrow the return type, so a chained call stays a SAMLSpUserURI.
		 */
		@Override
		public SAMLSpUserURI setAuthHeader(AuthHeader authHeader) {
		    super.setAuthHeader(authHeader);
		    return this;
        }
		
		/**
		 * The cast throws ClassCastException if the base call returns another message type for
		 * this path.
		 */
		@Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser GET() throws ResourceException
        {
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser) super.GET();
        }

		@Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] GETS() throws ResourceException
        {
        	return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[]) super.GETS();
        }
        
		/**
		 * Pages forward from the last GETS result. previous pages back the same way.
		 */
		@Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] next() throws ResourceException
        {
        	return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[]) super.next();
        }
        
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] previous() throws ResourceException
        {
        	return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[]) super.previous();
        }
        
        /**
         * The URI built from the response copies only the resource name, query string and
         * representation. The auth header is copied here so follow-up calls on the result carry
         * the same credentials.
         */
        public SAMLSpUserURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException
        {
        	URI uri =  super.POST(m);
        	return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public SAMLSpUserURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException
        {
        	URI uri =  super.PUT(m);
        	return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public SAMLSpUserURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException
        {
        	URI uri =  super.POSTONPUT(m);
        	return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Unlike POST, this returns the stored entity itself rather than a URI to it.
         */
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException
        {
        	return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser) super.POSTnGET(m);
        }
        
        @Override
        public SAMLSpUserURI setQueryString(String queryStr)
		{
			return setQueryString(new SAMLSpUserURIQueryString(this,queryStr));
		}
		
		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria and then build() without a null check. Repeated calls return the same stored
		 * instance.
		 */
		@Override
		public SAMLSpUserURIQueryString getQueryString() {
			if(!hasQueryString())
			{
			    setQueryString(new SAMLSpUserURIQueryString(this));
			}
		
			// The cast holds because every setQueryString overload in this class stores a
			// SAMLSpUserURIQueryString.
			return (SAMLSpUserURIQueryString)super.getQueryString();
		}
		
		/**
		 * Converting to a string and back re-parses the query into a SAMLSpUserURIQueryString
		 * bound to this URI. This lets a plain QueryString, or one taken from another URI, be
		 * stored without breaking the cast in getQueryString.
		 */
		@Override
		public SAMLSpUserURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * This overload is chosen only when the argument's static type is the typed query string.
		 * Any other QueryString goes through the string round trip above.
		 */
		public SAMLSpUserURI setQueryString(SAMLSpUserURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Builder for this URI's query. Each setter returns this subtype, so a chain keeps access
		 * to build(), which hands back the owning URI and not a bare QueryString.
		 */
		public class SAMLSpUserURIQueryString extends QueryString
		{


			SAMLSpUserURI uri = null;
			public SAMLSpUserURIQueryString(SAMLSpUserURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SAMLSpUserURIQueryString(SAMLSpUserURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			@Override
			public SAMLSpUserURIQueryString setLimit(int startIndex, int noOfResults) 
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public SAMLSpUserURIQueryString setCriteria(Criteria criteria) 
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query string to its URI and returns that URI, so one expression can
			 * end in GET, GETS or next.
			 */
			@Override
			public SAMLSpUserURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		/**
		 * Parses a self URL under this URI's REST and remote context. The result gets no auth
		 * header from this instance, so one must be set before calling it.
		 */
		public SAMLSpUserURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new SAMLSpUserURI(uri);
        }
	}
	
	
	/**
	 * Path order is Account, zaid, Group, zgid, GroupSyncServices, arid.
	 */
	public static GroupSyncServicesURI getGroupSyncServicesURI(Object zaid,Object zgid,Object arid)
	{
		return new GroupSyncServicesURI(zaid,zgid,arid);
	}
	
	/**
	 * Omits arid, so the URI names the GroupSyncServices collection of the group.
	 */
	public static GroupSyncServicesURI getGroupSyncServicesURI(Object zaid,Object zgid)
	{
		return new GroupSyncServicesURI(zaid,zgid);
	}
	
	/**
	 * Same pattern as SAMLSpUserURI, for GroupSyncServices under Account and Group. Paths ending
	 * with arid address one entry; paths without it address the collection.
	 */
	public static class GroupSyncServicesURI extends URI
	{
		GroupSyncServicesURI(Object zaid,Object zgid,Object arid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"Group",zgid,"GroupSyncServices",arid}));
		}
		
		GroupSyncServicesURI(Object zaid,Object zgid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"Group",zgid,"GroupSyncServices"}));
		}
		
		GroupSyncServicesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		
		@Override
		public GroupSyncServicesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
        public AccountsProto.Account.Group.GroupSyncServices GET() throws ResourceException
        {
			return (AccountsProto.Account.Group.GroupSyncServices) super.GET();
        }

		@Override
        public AccountsProto.Account.Group.GroupSyncServices[] GETS() throws ResourceException
        {
        	return (AccountsProto.Account.Group.GroupSyncServices[]) super.GETS();
        }
        
		@Override
        public AccountsProto.Account.Group.GroupSyncServices[] next() throws ResourceException
        {
        	return (AccountsProto.Account.Group.GroupSyncServices[]) super.next();
        }
        
        @Override
        public AccountsProto.Account.Group.GroupSyncServices[] previous() throws ResourceException
        {
        	return (AccountsProto.Account.Group.GroupSyncServices[]) super.previous();
        }
        
        public GroupSyncServicesURI POST(AccountsProto.Account.Group.GroupSyncServices m) throws ResourceException
        {
        	URI uri =  super.POST(m);
        	return new GroupSyncServicesURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public GroupSyncServicesURI PUT(AccountsProto.Account.Group.GroupSyncServices m) throws ResourceException
        {
        	URI uri =  super.PUT(m);
        	return new GroupSyncServicesURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public GroupSyncServicesURI POSTONPUT(AccountsProto.Account.Group.GroupSyncServices m) throws ResourceException
        {
        	URI uri =  super.POSTONPUT(m);
        	return new GroupSyncServicesURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.Group.GroupSyncServices POSTnGET(AccountsProto.Account.Group.GroupSyncServices m) throws ResourceException
        {
        	return (AccountsProto.Account.Group.GroupSyncServices) super.POSTnGET(m);
        }
        
        @Override
        public GroupSyncServicesURI setQueryString(String queryStr)
		{
			return setQueryString(new GroupSyncServicesURIQueryString(this,queryStr));
		}
		
		@Override
		public GroupSyncServicesURIQueryString getQueryString() {
			if(!hasQueryString())
			{
			    setQueryString(new GroupSyncServicesURIQueryString(this));
			}
		
			return (GroupSyncServicesURIQueryString)super.getQueryString();
		}
		
		/**
		 * Same string round trip as in SAMLSpUserURI, keeping every stored query typed as
		 * GroupSyncServicesURIQueryString.
		 */
		@Override
		public GroupSyncServicesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public GroupSyncServicesURI setQueryString(GroupSyncServicesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public class GroupSyncServicesURIQueryString extends QueryString
		{


			GroupSyncServicesURI uri = null;
			public GroupSyncServicesURIQueryString(GroupSyncServicesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public GroupSyncServicesURIQueryString(GroupSyncServicesURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			@Override
			public GroupSyncServicesURIQueryString setLimit(int startIndex, int noOfResults) 
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public GroupSyncServicesURIQueryString setCriteria(Criteria criteria) 
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public GroupSyncServicesURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		public GroupSyncServicesURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new GroupSyncServicesURI(uri);
        }
	}
	
	
	public static UnifiedGroupURI getUnifiedGroupURI(Object zaid,Object zgid)
	{
		return new UnifiedGroupURI(zaid,zgid);
	}
	
	/**
	 * Omits zgid, so the URI names all UnifiedGroup entries of the account.
	 */
	public static UnifiedGroupURI getUnifiedGroupURI(Object zaid)
	{
		return new UnifiedGroupURI(zaid);
	}
	
	/**
	 * Same pattern as SAMLSpUserURI, for UnifiedGroup directly under Account. A path with zgid
	 * addresses one group; a path without it addresses the collection.
	 */
	public static class UnifiedGroupURI extends URI
	{
		UnifiedGroupURI(Object zaid,Object zgid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"UnifiedGroup",zgid}));
		}
		
		UnifiedGroupURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"UnifiedGroup"}));
		}
		
		UnifiedGroupURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		
		@Override
		public UnifiedGroupURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
        public AccountsProto.Account.UnifiedGroup GET() throws ResourceException
        {
			return (AccountsProto.Account.UnifiedGroup) super.GET();
        }

		@Override
        public AccountsProto.Account.UnifiedGroup[] GETS() throws ResourceException
        {
        	return (AccountsProto.Account.UnifiedGroup[]) super.GETS();
        }
        
		@Override
        public AccountsProto.Account.UnifiedGroup[] next() throws ResourceException
        {
        	return (AccountsProto.Account.UnifiedGroup[]) super.next();
        }
        
        @Override
        public AccountsProto.Account.UnifiedGroup[] previous() throws ResourceException
        {
        	return (AccountsProto.Account.UnifiedGroup[]) super.previous();
        }
        
        public UnifiedGroupURI POST(AccountsProto.Account.UnifiedGroup m) throws ResourceException
        {
        	URI uri =  super.POST(m);
        	return new UnifiedGroupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UnifiedGroupURI PUT(AccountsProto.Account.UnifiedGroup m) throws ResourceException
        {
        	URI uri =  super.PUT(m);
        	return new UnifiedGroupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UnifiedGroupURI POSTONPUT(AccountsProto.Account.UnifiedGroup m) throws ResourceException
        {
        	URI uri =  super.POSTONPUT(m);
        	return new UnifiedGroupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.UnifiedGroup POSTnGET(AccountsProto.Account.UnifiedGroup m) throws ResourceException
        {
        	return (AccountsProto.Account.UnifiedGroup) super.POSTnGET(m);
        }
        
        @Override
        public UnifiedGroupURI setQueryString(String queryStr)
		{
			return setQueryString(new UnifiedGroupURIQueryString(this,queryStr));
		}
		
		@Override
		public UnifiedGroupURIQueryString getQueryString() {
			if(!hasQueryString())
			{
			    setQueryString(new UnifiedGroupURIQueryString(this));
			}
		
			return (UnifiedGroupURIQueryString)super.getQueryString();
		}
		
		/**
		 * Same string round trip as in SAMLSpUserURI, keeping every stored query typed as
		 * UnifiedGroupURIQueryString.
		 */
		@Override
		public UnifiedGroupURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public UnifiedGroupURI setQueryString(UnifiedGroupURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public class UnifiedGroupURIQueryString extends QueryString
		{


			UnifiedGroupURI uri = null;
			public UnifiedGroupURIQueryString(UnifiedGroupURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UnifiedGroupURIQueryString(UnifiedGroupURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			@Override
			public UnifiedGroupURIQueryString setLimit(int startIndex, int noOfResults) 
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public UnifiedGroupURIQueryString setCriteria(Criteria criteria) 
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UnifiedGroupURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		public UnifiedGroupURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new UnifiedGroupURI(uri);
        }
	}
	
	
	/**
	 * Path order is Account, zaid, AppAccount, zaaid, AppAccountService, sub_service_type,
	 * PortalAccountMapping, account_id.
	 */
	public static PortalAccountMappingURI getPortalAccountMappingURI(Object zaid,Object zaaid,Object sub_service_type,Object account_id)
	{
		return new PortalAccountMappingURI(zaid,zaaid,sub_service_type,account_id);
	}
	
	/**
	 * Omits account_id, so the URI names every mapping for that sub_service_type.
	 */
	public static PortalAccountMappingURI getPortalAccountMappingURI(Object zaid,Object zaaid,Object sub_service_type)
	{
		return new PortalAccountMappingURI(zaid,zaaid,sub_service_type);
	}
	
	/**
	 * Same pattern as SAMLSpUserURI, for PortalAccountMapping under Account, AppAccount and
	 * AppAccountService. The service is keyed by sub_service_type.
	 */
	public static class PortalAccountMappingURI extends URI
	{
		PortalAccountMappingURI(Object zaid,Object zaaid,Object sub_service_type,Object account_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"PortalAccountMapping",account_id}));
		}
		
		PortalAccountMappingURI(Object zaid,Object zaaid,Object sub_service_type)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"PortalAccountMapping"}));
		}
		
		PortalAccountMappingURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		
		@Override
		public PortalAccountMappingURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
        public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping GET() throws ResourceException
        {
			return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping) super.GET();
        }

		@Override
        public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] GETS() throws ResourceException
        {
        	return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[]) super.GETS();
        }
        
		@Override
        public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] next() throws ResourceException
        {
        	return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[]) super.next();
        }
        
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] previous() throws ResourceException
        {
        	return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[]) super.previous();
        }
        
        public PortalAccountMappingURI POST(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException
        {
        	URI uri =  super.POST(m);
        	return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public PortalAccountMappingURI PUT(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException
        {
        	URI uri =  super.PUT(m);
        	return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public PortalAccountMappingURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException
        {
        	URI uri =  super.POSTONPUT(m);
        	return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException
        {
        	return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping) super.POSTnGET(m);
        }
        
        @Override
        public PortalAccountMappingURI setQueryString(String queryStr)
		{
			return setQueryString(new PortalAccountMappingURIQueryString(this,queryStr));
		}
		
		@Override
		public PortalAccountMappingURIQueryString getQueryString() {
			if(!hasQueryString())
			{
			    setQueryString(new PortalAccountMappingURIQueryString(this));
			}
		
			return (PortalAccountMappingURIQueryString)super.getQueryString();
		}
		
		/**
		 * Same string round trip as in SAMLSpUserURI, keeping every stored query typed as
		 * PortalAccountMappingURIQueryString.
		 */
		@Override
		public PortalAccountMappingURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public PortalAccountMappingURI setQueryString(PortalAccountMappingURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public class PortalAccountMappingURIQueryString extends QueryString
		{


			PortalAccountMappingURI uri = null;
			public PortalAccountMappingURIQueryString(PortalAccountMappingURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public PortalAccountMappingURIQueryString(PortalAccountMappingURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			@Override
			public PortalAccountMappingURIQueryString setLimit(int startIndex, int noOfResults) 
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public PortalAccountMappingURIQueryString setCriteria(Criteria criteria) 
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public PortalAccountMappingURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		public PortalAccountMappingURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new PortalAccountMappingURI(uri);
        }
	}
	
	
	public static DomainURI getDomainURI(Object zaid,Object domain)
	{
		return new DomainURI(zaid,domain);
	}
	
	public static DomainURI getDomainURI(Object zaid)
	{
		return new DomainURI(zaid);
	}
	

	
}
