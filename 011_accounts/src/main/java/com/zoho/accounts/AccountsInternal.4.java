package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Static factories and typed URI classes for internal account resources. Each factory passes its
 * arguments straight to the matching constructor.
 */
public class AccountsInternal extends Accounts {
	

	/**
	 * A typed URI for invites under one org sub-service. It narrows each base call to the matching
	 * AccountsInternalProto message, so callers get typed entities and URIs back.
	 */
	public static class ServiceOrgEntityInviteURI extends URI {
    	ServiceOrgEntityInviteURI(Object org_type,Object zsoid,Object sub_org_type,Object entity_identifier) {
    		// Segment names and identifiers alternate and are joined with '/'. For example,
    		// org_type 1, zsoid 2, sub_org_type 3 and entity_identifier 4 give
    		// ServiceOrgType/1/ServiceOrg/2/ServiceOrgSubService/3/ServiceOrgEntityInvite/4. The
    		// segment order must match the resource hierarchy.
    		super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrg" ,zsoid,"ServiceOrgSubService" ,sub_org_type,"ServiceOrgEntityInvite" ,entity_identifier}));
    	}
    	ServiceOrgEntityInviteURI(Object org_type,Object zsoid,Object sub_org_type) {
    		// Without an entity identifier the path ends at ServiceOrgEntityInvite. This addresses
    		// the whole collection under one sub-service, which is what GETS, next and previous
    		// page through.
    		super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrg" ,zsoid,"ServiceOrgSubService" ,sub_org_type,"ServiceOrgEntityInvite"}));
    	}
    	ServiceOrgEntityInviteURI(URI uri) {
    		super("accounts", uri.getUniqueResourceName());
    		// The cast to QueryString selects the overload that rebuilds a typed query string from
    		// text. This keeps the cast in getQueryString valid. The auth header is not copied
    		// here, so callers that need it must set it again.
    		this.setQueryString((QueryString)uri.getQueryString());
    		this.setRepresentation(uri.getRepresentation());
    	}
        public ServiceOrgEntityInviteURI setAuthHeader(AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
       	 	return this;
        }
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite GET() throws ResourceException {
    		return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite) super.GET();
    	}
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[] GETS() throws ResourceException {
    		return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[]) super.GETS();
    	}
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[] next() throws ResourceException {
    		return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[]) super.next();
    	}
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[] previous() throws ResourceException {
    		return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[]) super.previous();
    	}
    	public ServiceOrgEntityInviteURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite m) throws ResourceException {		
    		URI uri = super.POST(m);
    		// The URI returned by the base POST carries no auth header for this type, so the
    		// header of this URI is copied onto the wrapped result. Without it, a follow-up GET on
    		// the returned URI would go out without authentication.
    		return new ServiceOrgEntityInviteURI(uri).setAuthHeader(this.getAuthHeader());
    	}
    	public ServiceOrgEntityInviteURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite m) throws ResourceException {
    		URI uri = super.PUT(m);
    		return new ServiceOrgEntityInviteURI(uri).setAuthHeader(this.getAuthHeader());
    	}
    	public ServiceOrgEntityInviteURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite m) throws ResourceException {
    		URI uri = super.POSTONPUT(m);
    		return new ServiceOrgEntityInviteURI(uri).setAuthHeader(this.getAuthHeader());
    	}
    	/**
    	 * Unlike POST, which returns the URI of the created resource, this returns the entity
    	 * itself.
    	 */
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite m) throws ResourceException {
    		return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite) super.POSTnGET(m);
    	}
        public ServiceOrgEntityInviteURI setQueryString(String queryStr) {
            return this.setQueryString(new ServiceOrgEntityInviteURIQueryString(this, queryStr));
        }
        public ServiceOrgEntityInviteURI setQueryString(QueryString  qs) {
            // This overload only turns the query string into text and lets the String overload
            // re-parse it into the typed query string. A caller holding a
            // ServiceOrgEntityInviteURIQueryString reaches the more specific overload instead, so
            // the two never call each other in a loop.
            return setQueryString(qs.toString());
        }
        public ServiceOrgEntityInviteURI setQueryString(ServiceOrgEntityInviteURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        /**
         * The query string is created empty on first access, so the cast below always sees the
         * typed subclass. This holds only while every setter stores a
         * ServiceOrgEntityInviteURIQueryString, which all three overloads do.
         */
        public ServiceOrgEntityInviteURIQueryString getQueryString() {
            if (!this.hasQueryString()) {
				this.setQueryString(new ServiceOrgEntityInviteURIQueryString(this));
            }
            return (ServiceOrgEntityInviteURIQueryString)super.getQueryString();
        }
        public ServiceOrgEntityInviteURI getInstance(String selfUrl) {
     		// The new URI takes the context of this one but not its auth header. Set it on the
     		// result before sending requests.
     		URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
    		return new ServiceOrgEntityInviteURI(uri);    
        }
        /**
         * This is an inner class, so every instance belongs to one URI, and build always writes
         * back to that URI, not to whichever URI the chain began on.
         */
        public class ServiceOrgEntityInviteURIQueryString extends QueryString {
            ServiceOrgEntityInviteURI uri = null;			
            public ServiceOrgEntityInviteURIQueryString(ServiceOrgEntityInviteURI uri) {
                super(uri);
                this.uri = uri;
            }
            public ServiceOrgEntityInviteURIQueryString(ServiceOrgEntityInviteURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            /**
             * Returns this query string rather than the URI, so more settings can be chained
             * before build.
             */
            public ServiceOrgEntityInviteURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            public ServiceOrgEntityInviteURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            /**
             * Attaches this query string to the URI it was created for and returns that URI, so a
             * chain like getQueryString().setLimit(...).build() ends on the URI itself.
             */
            public ServiceOrgEntityInviteURI build() {
                return uri.setQueryString(this);
            }
        }		
    }
	public static ServiceOrgProductionZSOIDURI getServiceOrgProductionZSOIDURI(Object org_type,Object sub_zsoid) {
		return new ServiceOrgProductionZSOIDURI(org_type,sub_zsoid);			
	}
	/**
	 * Leaving out sub_zsoid addresses the collection for the org type, for use with GETS and
	 * paging.
	 */
	public static ServiceOrgProductionZSOIDURI getServiceOrgProductionZSOIDURI(Object org_type) {
		return new ServiceOrgProductionZSOIDURI(org_type);			
	}
	/**
	 * A typed URI for production ZSOID records under one org type. The path holds no zsoid
	 * segment, only the org type and the optional sub_zsoid.
	 */
	public static class ServiceOrgProductionZSOIDURI extends URI {
		ServiceOrgProductionZSOIDURI(Object org_type,Object sub_zsoid) {
			// For example, org_type 1 and sub_zsoid 5 give
			// ServiceOrgType/1/ServiceOrgProductionZSOID/5.
			super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrgProductionZSOID" ,sub_zsoid}));
		}
		ServiceOrgProductionZSOIDURI(Object org_type) {
			super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrgProductionZSOID"}));
		}
		ServiceOrgProductionZSOIDURI(URI uri) {
			 super("accounts", uri.getUniqueResourceName());
			 this.setQueryString((QueryString)uri.getQueryString());
			 this.setRepresentation(uri.getRepresentation());
		}
        public ServiceOrgProductionZSOIDURI setAuthHeader(AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
       	 	return this;
        }
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID GET() throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID) super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[] GETS() throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[]) super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[]) super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[] previous() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[]) super.previous();
		}
		public ServiceOrgProductionZSOIDURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID m) throws ResourceException {		
			URI uri = super.POST(m);
			// The auth header is carried over from this URI, because the constructor from a URI
			// copies only the name, query string and representation.
			return new ServiceOrgProductionZSOIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgProductionZSOIDURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgProductionZSOIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgProductionZSOIDURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgProductionZSOIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID m) throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID) super.POSTnGET(m);
		}
        public ServiceOrgProductionZSOIDURI setQueryString(String queryStr) {
            return this.setQueryString(new ServiceOrgProductionZSOIDURIQueryString(this, queryStr));
        }
        public ServiceOrgProductionZSOIDURI setQueryString(QueryString  qs) {
            return setQueryString(qs.toString());
        }
        public ServiceOrgProductionZSOIDURI setQueryString(ServiceOrgProductionZSOIDURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        /**
         * The query string is created lazily so the cast always succeeds. Every setter stores the
         * typed subclass.
         */
        public ServiceOrgProductionZSOIDURIQueryString getQueryString() {
            if (!this.hasQueryString()) {
				this.setQueryString(new ServiceOrgProductionZSOIDURIQueryString(this));
            }
            return (ServiceOrgProductionZSOIDURIQueryString)super.getQueryString();
        }
        public ServiceOrgProductionZSOIDURI getInstance(String selfUrl) {
     		URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
    		return new ServiceOrgProductionZSOIDURI(uri);    
        }
        public class ServiceOrgProductionZSOIDURIQueryString extends QueryString {
            ServiceOrgProductionZSOIDURI uri = null;			
            public ServiceOrgProductionZSOIDURIQueryString(ServiceOrgProductionZSOIDURI uri) {
                super(uri);
                this.uri = uri;
            }
            public ServiceOrgProductionZSOIDURIQueryString(ServiceOrgProductionZSOIDURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            public ServiceOrgProductionZSOIDURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            public ServiceOrgProductionZSOIDURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            public ServiceOrgProductionZSOIDURI build() {
                return uri.setQueryString(this);
            }
        }	
	}
	public static ServiceOrgSubServiceInfoURI getServiceOrgSubServiceInfoURI(Object org_type,Object zsoid,Object sub_org_type) {
		return new ServiceOrgSubServiceInfoURI(org_type,zsoid,sub_org_type);			
	}
	/**
	 * The int argument is ignored. It only gives this factory a signature distinct from the public
	 * one.
	 */
	private static ServiceOrgSubServiceInfoURI getServiceOrgSubServiceInfoURI(int dummy) {
		return new ServiceOrgSubServiceInfoURI(dummy);			
	}
	public static class ServiceOrgSubServiceInfoURI extends URI {
		ServiceOrgSubServiceInfoURI(Object org_type,Object zsoid,Object sub_org_type) {
			// Unlike the other URIs here, this path always ends at the fixed
			// ServiceOrgSubServiceInfo segment with no trailing identifier. One resource sits
			// under each sub-service.
			super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrg" ,zsoid,"ServiceOrgSubService" ,sub_org_type,"ServiceOrgSubServiceInfo"}));
		}
		// Placeholder instance without a resource name
		private ServiceOrgSubServiceInfoURI(int dummy) {
			// The resource name is null, so no path is built for this instance.
			super("accounts", null);
		}
		ServiceOrgSubServiceInfoURI(URI uri) {
			 super("accounts", uri.getUniqueResourceName());
			 this.setQueryString((QueryString)uri.getQueryString());
			 this.setRepresentation(uri.getRepresentation());
		}
        public ServiceOrgSubServiceInfoURI setAuthHeader(AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
       	 	return this;
        }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo GET() throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo) super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[] GETS() throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[]) super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[]) super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[] previous() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[]) super.previous();
		}
		public ServiceOrgSubServiceInfoURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo m) throws ResourceException {		
			URI uri = super.POST(m);
			// The auth header is copied forward here, as in the other write methods.
			return new ServiceOrgSubServiceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgSubServiceInfoURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgSubServiceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgSubServiceInfoURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgSubServiceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo m) throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo) super.POSTnGET(m);
		}
        public ServiceOrgSubServiceInfoURI setQueryString(String queryStr) {
            return this.setQueryString(new ServiceOrgSubServiceInfoURIQueryString(this, queryStr));
        }
        public ServiceOrgSubServiceInfoURI setQueryString(QueryString  qs) {
            return setQueryString(qs.toString());
        }
        public ServiceOrgSubServiceInfoURI setQueryString(ServiceOrgSubServiceInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        public ServiceOrgSubServiceInfoURIQueryString getQueryString() {
            // The lazy creation keeps the cast below safe even on the placeholder instance.
            if (!this.hasQueryString()) {
				this.setQueryString(new ServiceOrgSubServiceInfoURIQueryString(this));
            }
            return (ServiceOrgSubServiceInfoURIQueryString)super.getQueryString();
        }
        public ServiceOrgSubServiceInfoURI getInstance(String selfUrl) {
     		URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
    		return new ServiceOrgSubServiceInfoURI(uri);    
        }
        public class ServiceOrgSubServiceInfoURIQueryString extends QueryString {
            ServiceOrgSubServiceInfoURI uri = null;			
            public ServiceOrgSubServiceInfoURIQueryString(ServiceOrgSubServiceInfoURI uri) {
                super(uri);
                this.uri = uri;
            }
            public ServiceOrgSubServiceInfoURIQueryString(ServiceOrgSubServiceInfoURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            public ServiceOrgSubServiceInfoURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            public ServiceOrgSubServiceInfoURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            public ServiceOrgSubServiceInfoURI build() {
                return uri.setQueryString(this);
            }
        }	
	}
	public static ServiceOrgRestrictedAccessGroupURI getServiceOrgRestrictedAccessGroupURI(Object org_type,Object zsoid,Object zagid) {
		return new ServiceOrgRestrictedAccessGroupURI(org_type,zsoid,zagid);			
	}
	/**
	 * This form omits zagid, unlike the three-argument form above.
	 */
	public static ServiceOrgRestrictedAccessGroupURI getServiceOrgRestrictedAccessGroupURI(Object org_type,Object zsoid) {
		return new ServiceOrgRestrictedAccessGroupURI(org_type,zsoid);			
	}
}
