package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

/**
 * Typed REST handles for the OAuth resources of the "accounts" service. Each nested URI class
 * fixes its path and narrows the results of the inherited calls to its own proto type.
 */
public class OAuthResource extends Accounts
{
	/**
	 * Handle for OAuthMobileAppDetails records. Its constructors are package-private, so code
	 * outside this package can't construct it directly.
	 */
	public static class OAuthMobileAppDetailsURI extends URI
	{
		/**
		 * Addresses one entry by app_name. The no-argument form below addresses only the
		 * collection path.
		 */
		OAuthMobileAppDetailsURI(Object app_name)
		{
			super("accounts", combine('/',"OAuthMobileAppDetails",app_name));
		}
		
		OAuthMobileAppDetailsURI()
		{
			super("accounts", combine('/',"OAuthMobileAppDetails"));
		}
		
		/**
		 * Rewraps a URI returned by the base calls so the caller keeps the typed methods. Only the
		 * resource name, query string and representation are taken over, not the auth header.
		 */
		OAuthMobileAppDetailsURI(URI uri )
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which rebuilds the query string from its
			// text. The copy is therefore bound to this URI rather than to the source.
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Overridden only to return this type, so calls can be chained.
		 */
		@Override
		public OAuthMobileAppDetailsURI setAuthHeader(com.zoho.resource.AuthHeader _authHeader)
		{
			super.setAuthHeader(_authHeader);
			return this;
		}
		
		/**
		 * Narrowing cast. If the base call yields another type, this throws ClassCastException
		 * instead of returning the wrong record.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppDetails GET() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails) super.GET();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAppDetails[] GETS() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails[]) super.GETS();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAppDetails[] next() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails[]) super.next();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAppDetails[] previous() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails[]) super.previous();
		}
		
		/**
		 * The result is a new URI object. The auth header is copied onto it so that a follow-up
		 * call on it goes out with the same credentials.
		 */
		public OAuthMobileAppDetailsURI POST(OAuthResourceProto.OAuthMobileAppDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POST(m);
			return new OAuthMobileAppDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthMobileAppDetailsURI PUT(OAuthResourceProto.OAuthMobileAppDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.PUT(m);
			return new OAuthMobileAppDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthMobileAppDetailsURI POSTONPUT(OAuthResourceProto.OAuthMobileAppDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POSTONPUT(m);
			return new OAuthMobileAppDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthResourceProto.OAuthMobileAppDetails POSTnGET(OAuthResourceProto.OAuthMobileAppDetails m) throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails) super.POSTnGET(m);
		}
		
		/**
		 * Wrapping the text in the typed query string before storing it is what makes the cast in
		 * getQueryString hold.
		 */
		@Override
		public OAuthMobileAppDetailsURI setQueryString(String queryStr)
		{
			// This resolves to the typed overload because that is the most specific match. If that
			// overload were removed, this would pick the QueryString overload, and the two methods
			// would call each other until the stack overflows.
			return setQueryString(new OAuthMobileAppDetailsURIQueryString(this,queryStr));
		}
		
		/**
		 * A query string of any other class is turned into text and reparsed. What gets stored
		 * through these setters is always the typed class bound to this URI.
		 */
		@Override
		public OAuthMobileAppDetailsURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public OAuthMobileAppDetailsURI setQueryString(OAuthMobileAppDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria without a null check. Every setter here stores the typed class, and the cast
		 * below depends on that.
		 */
		@Override
		public OAuthMobileAppDetailsURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
				this.setQueryString(new OAuthMobileAppDetailsURIQueryString(this));
			
			return (OAuthMobileAppDetailsURIQueryString) super.getQueryString();
		}
		
		/**
		 * This is an inner, non-static class, so it can only be created with an enclosing URI
		 * instance. The uri field is what build() writes back to: the URI passed to the
		 * constructor, not necessarily the enclosing one.
		 */
		public class OAuthMobileAppDetailsURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthMobileAppDetailsURI uri=null;
			
			public OAuthMobileAppDetailsURIQueryString(OAuthMobileAppDetailsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public OAuthMobileAppDetailsURIQueryString(OAuthMobileAppDetailsURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			
			/**
			 * Overridden only to keep the typed return, so that build() can end the chain.
			 */
			@Override
			public OAuthMobileAppDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public OAuthMobileAppDetailsURIQueryString setCriteria( Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Stores this query string on its URI and returns that URI. For example:
			 * uri.getQueryString().setLimit(0, 20).build().GETS().
			 */
			@Override
			public OAuthMobileAppDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * Resolves a self URL using this URI's REST context and switched remote context. Unlike
		 * the results of POST and PUT, the returned URI is not given this URI's auth header.
		 */
		public OAuthMobileAppDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileAppDetailsURI(uri);
		}
	}
	
	/**
	 * One audience group by audience_group_id. The no-argument factory below gives the collection
	 * path.
	 */
	public static OAuthMobileAudienceURI getOAuthMobileAudienceURI(Object audience_group_id)
	{
		return new OAuthMobileAudienceURI(audience_group_id);
	}
	
	public static OAuthMobileAudienceURI getOAuthMobileAudienceURI()
	{
		return new OAuthMobileAudienceURI();
	}
	
	/**
	 * Same pattern as OAuthMobileAppDetailsURI, for OAuthMobileAudience records.
	 */
	public static class OAuthMobileAudienceURI extends URI
	{
		OAuthMobileAudienceURI(Object audience_group_id)
		{
			super("accounts", combine('/',"OAuthMobileAudience",audience_group_id));
		}
		
		OAuthMobileAudienceURI()
		{
			super("accounts", combine('/',"OAuthMobileAudience"));
		}
		
		OAuthMobileAudienceURI(URI uri )
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthMobileAudienceURI setAuthHeader(com.zoho.resource.AuthHeader _authHeader)
		{
			super.setAuthHeader(_authHeader);
			return this;
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAudience GET() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience) super.GET();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAudience[] GETS() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience[]) super.GETS();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAudience[] next() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience[]) super.next();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAudience[] previous() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience[]) super.previous();
		}
		
		public OAuthMobileAudienceURI POST(OAuthResourceProto.OAuthMobileAudience m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POST(m);
			return new OAuthMobileAudienceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthMobileAudienceURI PUT(OAuthResourceProto.OAuthMobileAudience m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.PUT(m);
			return new OAuthMobileAudienceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthMobileAudienceURI POSTONPUT(OAuthResourceProto.OAuthMobileAudience m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POSTONPUT(m);
			return new OAuthMobileAudienceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthResourceProto.OAuthMobileAudience POSTnGET(OAuthResourceProto.OAuthMobileAudience m) throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience) super.POSTnGET(m);
		}
		
		@Override
		public OAuthMobileAudienceURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileAudienceURIQueryString(this,queryStr));
		}
		
		@Override
		public OAuthMobileAudienceURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public OAuthMobileAudienceURI setQueryString(OAuthMobileAudienceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public OAuthMobileAudienceURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
				this.setQueryString(new OAuthMobileAudienceURIQueryString(this));
			
			return (OAuthMobileAudienceURIQueryString) super.getQueryString();
		}
		
		public class OAuthMobileAudienceURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthMobileAudienceURI uri=null;
			
			public OAuthMobileAudienceURIQueryString(OAuthMobileAudienceURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public OAuthMobileAudienceURIQueryString(OAuthMobileAudienceURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			
			@Override
			public OAuthMobileAudienceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public OAuthMobileAudienceURIQueryString setCriteria( Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public OAuthMobileAudienceURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		public OAuthMobileAudienceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileAudienceURI(uri);
		}
	}
	
	public static OAuthZIDURI getOAuthZIDURI(Object zid)
	{
		return new OAuthZIDURI(zid);
	}
	
	public static OAuthZIDURI getOAuthZIDURI()
	{
		return new OAuthZIDURI();
	}
	
	/**
	 * Same pattern, for OAuthZID records. UserRestrictedScopeURI paths begin with this resource's
	 * path.
	 */
	public static class OAuthZIDURI extends URI
	{
		OAuthZIDURI(Object zid)
		{
			super("accounts", combine('/',"OAuthZID",zid));
		}
		
		OAuthZIDURI()
		{
			super("accounts", combine('/',"OAuthZID"));
		}
		
		OAuthZIDURI(URI uri )
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthZIDURI setAuthHeader(com.zoho.resource.AuthHeader _authHeader)
		{
			super.setAuthHeader(_authHeader);
			return this;
		}
		
		@Override
		public OAuthResourceProto.OAuthZID GET() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID) super.GET();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID[] GETS() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID[]) super.GETS();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID[] next() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID[]) super.next();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID[] previous() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID[]) super.previous();
		}
		
		public OAuthZIDURI POST(OAuthResourceProto.OAuthZID m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POST(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthZIDURI PUT(OAuthResourceProto.OAuthZID m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.PUT(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthZIDURI POSTONPUT(OAuthResourceProto.OAuthZID m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POSTONPUT(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthResourceProto.OAuthZID POSTnGET(OAuthResourceProto.OAuthZID m) throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID) super.POSTnGET(m);
		}
		
		@Override
		public OAuthZIDURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthZIDURIQueryString(this,queryStr));
		}
		
		@Override
		public OAuthZIDURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public OAuthZIDURI setQueryString(OAuthZIDURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public OAuthZIDURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
				this.setQueryString(new OAuthZIDURIQueryString(this));
			
			return (OAuthZIDURIQueryString) super.getQueryString();
		}
		
		public class OAuthZIDURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthZIDURI uri=null;
			
			public OAuthZIDURIQueryString(OAuthZIDURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public OAuthZIDURIQueryString(OAuthZIDURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			
			@Override
			public OAuthZIDURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public OAuthZIDURIQueryString setCriteria( Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public OAuthZIDURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		public OAuthZIDURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new OAuthZIDURI(uri);
		}
	}
	
	/**
	 * A single scope needs both zid and scope_id. With zid alone, the handle addresses all
	 * restricted scopes of that zid.
	 */
	public static UserRestrictedScopeURI getUserRestrictedScopeURI(Object zid, Object scope_id)
	{
		return new UserRestrictedScopeURI(zid,scope_id);
	}
	
	public static UserRestrictedScopeURI getUserRestrictedScopeURI(Object zid)
	{
		return new UserRestrictedScopeURI(zid);
	}
	
	public static class UserRestrictedScopeURI extends URI
	{
		/**
		 * Path parts are given in the order OAuthZID, zid, UserRestrictedScope, scope_id, so a
		 * scope is always addressed beneath its owning zid.
		 */
		UserRestrictedScopeURI(Object zid, Object scope_id)
		{
			super("accounts", combine('/',"OAuthZID",zid,"UserRestrictedScope",scope_id));
		}
		
		UserRestrictedScopeURI(Object zid)
		{
			super("accounts", combine('/',"OAuthZID",zid,"UserRestrictedScope"));
		}
		
		UserRestrictedScopeURI(URI uri )
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserRestrictedScopeURI setAuthHeader(com.zoho.resource.AuthHeader _authHeader)
		{
			super.setAuthHeader(_authHeader);
			return this;
		}
		
		/**
		 * Results are of the nested OAuthZID.UserRestrictedScope type, not OAuthZID itself.
		 */
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope GET() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope) super.GET();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] GETS() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[]) super.GETS();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] next() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[]) super.next();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] previous() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[]) super.previous();
		}
		
		public UserRestrictedScopeURI POST(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POST(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserRestrictedScopeURI PUT(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.PUT(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserRestrictedScopeURI POSTONPUT(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POSTONPUT(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthResourceProto.OAuthZID.UserRestrictedScope POSTnGET(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope) super.POSTnGET(m);
		}
		
		@Override
		public UserRestrictedScopeURI setQueryString(String queryStr)
		{
			return setQueryString(new UserRestrictedScopeURIQueryString(this,queryStr));
		}
		
		@Override
		public UserRestrictedScopeURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public UserRestrictedScopeURI setQueryString(UserRestrictedScopeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public UserRestrictedScopeURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
				this.setQueryString(new UserRestrictedScopeURIQueryString(this));
			
			return (UserRestrictedScopeURIQueryString) super.getQueryString();
		}
		
		public class UserRestrictedScopeURIQueryString extends com.zoho.resource.QueryString
		{
			UserRestrictedScopeURI uri=null;
			
			public UserRestrictedScopeURIQueryString(UserRestrictedScopeURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public UserRestrictedScopeURIQueryString(UserRestrictedScopeURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			
			@Override
			public UserRestrictedScopeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public UserRestrictedScopeURIQueryString setCriteria( Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public UserRestrictedScopeURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		public UserRestrictedScopeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new UserRestrictedScopeURI(uri);
		}
	}
	
	public static AuthtoOAuthURI getAuthtoOAuthURI(Object client_id)
	{
		return new AuthtoOAuthURI(client_id);
	}
	
	public static AuthtoOAuthURI getAuthtoOAuthURI()
	{
		return new AuthtoOAuthURI();
	}
}
