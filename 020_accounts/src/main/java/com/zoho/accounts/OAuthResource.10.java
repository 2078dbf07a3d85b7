package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Groups typed URI builders for OAuth resources of the "accounts" service. Each nested URI class
 * narrows the base return types to its own model and URI type, so calls can be chained without
 * casts.
 */
public class OAuthResource extends Accounts{

	/**
	 * Typed URI for the JavaScript domains of one OAuth client within an app group, on the
	 * "accounts" service. Constructors are package-private, so instances are created inside this
	 * package or from a returned URI.
	 */
	public static class OAuthJavaScriptDomainsURI extends URI{
	
		OAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id,Object domain_apl) {
			// Path segments in this order: OAuthAppGroup, group id, OAuthClient, client id,
			// OAuthJavaScriptDomains, domain. This form addresses one domain entry.
			super("accounts", combine('/',new Object[] {"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthJavaScriptDomains",domain_apl}));
		}
		OAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id) {
			// Same path without a trailing domain id. It addresses the collection, for use with
			// GETS or POST.
			super("accounts", combine('/',new Object[] {"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthJavaScriptDomains"}));
		}
		
		/**
		 * Copies the resource name, query string and representation from a URI returned by the
		 * server. The Authorization header is not copied, which is why POST, PUT and POSTONPUT set
		 * it again on the result.
		 */
		OAuthJavaScriptDomainsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the Authorization header value to be sent to the server for this URI.
		 *@return this URI
		 */
		@Override
		public OAuthJavaScriptDomainsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		
		
		/**
		 * Performs an HTTP GET operation to retrieve the JavaScript domains resource identified by this URI.
		 *@return OAuthJavaScriptDomains
				    The requested OAuthJavaScriptDomains which is identified by the URI.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains GET() throws ResourceException {
			// The cast assumes the base GET returns the OAuthJavaScriptDomains model for this
			// path. Any other type raises ClassCastException here instead of reaching the caller.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains)super.GET();
		}
	
		
		/**
		 * Performs an HTTP GET operation on the URI to retrieve the collection of OAuthJavaScriptDomains matching this URI.<br>
		 * The URI could be optionally formed with a query string with criteria.
		 *@return array of the OAuthJavaScriptDomains matching the given URI. 
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] GETS() throws ResourceException {
			// Same cast rule as GET, applied to the array. Paging with next and previous returns
			// arrays of the same element type.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.previous();
		}

		
		/**
		 * Performs an HTTP POST operation to post the given domain to this URI.
		 *@param m The representation of the OAuthJavaScriptDomains which is passed as the request body of the request message.
		 *@return The OAuthJavaScriptDomainsURI of the posted resource, carrying this URI's Authorization header
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthJavaScriptDomainsURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException {
			URI uri=super.POST(m);
			// Without this call, the returned URI would carry no Authorization header, and the
			// next request made through it would go out without one.
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * Performs an HTTP PUT operation to change the representation of the resource referenced by this URI.
		 *@param m representation of the OAuthJavaScriptDomains which is passed as the request body of the request message.
		 *@return The URI returned from the PUT request, carrying this URI's Authorization header.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthJavaScriptDomainsURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException {
			 URI uri=super.PUT(m);
			 return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST or a PUT operation of the given representation, depending on the URI.
		 *@param m : The posted representation of the OAuthJavaScriptDomains 
		 *@return The URI of the posted representation after doing a POST/PUT.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthJavaScriptDomainsURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException {
			URI uri=super.POSTONPUT(m);
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST operation and returns the representation of the posted entity.
		 *@param m The representation of the posted OAuthJavaScriptDomains which is passed as the request body of the request message.
		 *@return The returned representation from the POST+GET operation .
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains)super.POSTnGET(m);
		}
	
		@Override
		public OAuthJavaScriptDomainsURI setQueryString(String queryStr) {
			// The argument's static type is OAuthJavaScriptDomainsURIQueryString, so this call
			// resolves to the most specific overload below. If that overload were removed, it
			// would resolve to the QueryString overload, which calls toString and comes back here,
			// recursing without end.
			return setQueryString(new OAuthJavaScriptDomainsURIQueryString(this, queryStr));
		}
		
		@Override
		public OAuthJavaScriptDomainsURI setQueryString(QueryString qs) {
			// A query string from any source, including another URI, is turned into text and
			// parsed again. The result is a typed query string bound to this URI, so
			// getQueryString's cast cannot fail.
			return setQueryString(qs.toString());
		}
		
		public OAuthJavaScriptDomainsURI setQueryString(OAuthJavaScriptDomainsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public OAuthJavaScriptDomainsURIQueryString getQueryString() {
			// Creates an empty typed query string on first use, so callers can always chain
			// setLimit or setCriteria and then build() without a null check.
			if(!hasQueryString()) {
				setQueryString(new OAuthJavaScriptDomainsURIQueryString(this));
			}
			return (OAuthJavaScriptDomainsURIQueryString)super.getQueryString();
		}
		
		public OAuthJavaScriptDomainsURI getInstance(String selfUrl) {
			// Unlike POST and PUT, this does not carry over this URI's Authorization header.
			// Callers must set it on the returned URI themselves.
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() ,selfUrl);
			return new OAuthJavaScriptDomainsURI(uri);	
		}
	
		/**
		 * Query-string type bound to one OAuthJavaScriptDomainsURI. Because it is an inner class,
		 * it needs an enclosing instance, and build() writes it back to the URI stored in the
		 * field, not to the enclosing one.
		 */
		public class OAuthJavaScriptDomainsURIQueryString extends QueryString {
		
			OAuthJavaScriptDomainsURI uri = null;
			
			public OAuthJavaScriptDomainsURIQueryString(OAuthJavaScriptDomainsURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public OAuthJavaScriptDomainsURIQueryString(OAuthJavaScriptDomainsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthJavaScriptDomainsURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthJavaScriptDomainsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			@Override
			public OAuthJavaScriptDomainsURI build() {
				// Attaches this query string to its owning URI and returns that URI, ending a
				// fluent chain such as getQueryString().setLimit(0, 10).build().
				return uri.setQueryString(this);
			}
	
		}
	}
	public static OAuthKeysURI getOAuthKeysURI(Object key_id) {
		return new OAuthKeysURI(key_id);
	}
	
	public static OAuthKeysURI getOAuthKeysURI() {
		return new OAuthKeysURI();
	}
	
	/**
	 * Typed URI for OAuthKeys. Query-string handling, Authorization-header copying and casts
	 * follow the same rules as OAuthJavaScriptDomainsURI.
	 */
	public static class OAuthKeysURI extends URI{
	
		OAuthKeysURI(Object key_id) {
			// Path "OAuthKeys" followed by the key id. This addresses a single key.
			super("accounts", combine('/',new Object[] {"OAuthKeys",key_id}));
		}
		OAuthKeysURI() {
			// Collection path with no key id, for GETS and POST.
			super("accounts", combine('/',new Object[] {"OAuthKeys"}));
		}
		
		/**
		 * Does not copy the Authorization header. Callers that wrap a returned URI must set it
		 * again.
		 */
		OAuthKeysURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the Authorization header value to be sent to the server for this URI.
		 *@return this URI
		 */
		@Override
		public OAuthKeysURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		
		
		/**
		 * Performs an HTTP GET operation to retrieve the OAuthKeys resource identified by this URI.
		 *@return OAuthKeys
				    The requested OAuthKeys which is identified by the URI.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		@Override
		public OAuthResourceProto.OAuthKeys GET() throws ResourceException {
			return (OAuthResourceProto.OAuthKeys)super.GET();
		}
	
		
		/**
		 * Gets the collection of OAuthKeys matching this URI and its query string.
		 *@return array of the OAuthKeys matching the given URI. 
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		@Override
		public OAuthResourceProto.OAuthKeys[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthKeys[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthKeys[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthKeys[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthKeys[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthKeys[])super.previous();
		}

		
		/**
		 * Performs an HTTP POST operation to post the given key to this URI.
		 *@param m The representation of the OAuthKeys which is passed as the request body of the request message.
		 *@return The OAuthKeysURI of the posted resource, carrying this URI's Authorization header
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthKeysURI POST(OAuthResourceProto.OAuthKeys m) throws ResourceException {
			URI uri=super.POST(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * Performs an HTTP PUT operation to change the representation of the resource referenced by this URI.
		 *@param m representation of the OAuthKeys which is passed as the request body of the request message.
		 *@return The URI returned from the PUT request, carrying this URI's Authorization header.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthKeysURI PUT(OAuthResourceProto.OAuthKeys m) throws ResourceException {
			 URI uri=super.PUT(m);
			 return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST or a PUT operation of the given representation, depending on the URI.
		 *@param m : The posted representation of the OAuthKeys 
		 *@return The URI of the posted representation after doing a POST/PUT.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthKeysURI POSTONPUT(OAuthResourceProto.OAuthKeys m) throws ResourceException {
			URI uri=super.POSTONPUT(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST operation and returns the representation of the posted entity.
		 *@param m The representation of the posted OAuthKeys which is passed as the request body of the request message.
		 *@return The returned representation from the POST+GET operation .
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthResourceProto.OAuthKeys POSTnGET(OAuthResourceProto.OAuthKeys m) throws ResourceException {
			return (OAuthResourceProto.OAuthKeys)super.POSTnGET(m);
		}
	
		@Override
		public OAuthKeysURI setQueryString(String queryStr) {
			// Passes a typed query string, so the most specific overload is chosen. Routing
			// through the QueryString overload would recurse.
			return setQueryString(new OAuthKeysURIQueryString(this, queryStr));
		}
		
		@Override
		public OAuthKeysURI setQueryString(QueryString qs) {
			// Text round-trip rebinds a foreign query string to this URI.
			return setQueryString(qs.toString());
		}
		
		public OAuthKeysURI setQueryString(OAuthKeysURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public OAuthKeysURIQueryString getQueryString() {
			// Lazily creates an empty typed query string so that the cast below always holds.
			if(!hasQueryString()) {
				setQueryString(new OAuthKeysURIQueryString(this));
			}
			return (OAuthKeysURIQueryString)super.getQueryString();
		}
		
		public OAuthKeysURI getInstance(String selfUrl) {
			// The returned URI has no Authorization header set.
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() ,selfUrl);
			return new OAuthKeysURI(uri);	
		}
	
		public class OAuthKeysURIQueryString extends QueryString {
		
			OAuthKeysURI uri = null;
			
			public OAuthKeysURIQueryString(OAuthKeysURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public OAuthKeysURIQueryString(OAuthKeysURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthKeysURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthKeysURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			@Override
			public OAuthKeysURI build() {
				// Returns the owning URI with this query string attached.
				return uri.setQueryString(this);
			}
	
		}
	}
	
	public static OAuthZIDURI getOAuthZIDURI(Object zid) {
		return new OAuthZIDURI(zid);
	}
	
	public static OAuthZIDURI getOAuthZIDURI() {
		return new OAuthZIDURI();
	}
	
	/**
	 * Typed URI for OAuthZID. It is also the parent path of UserRestrictedScopeURI.
	 */
	public static class OAuthZIDURI extends URI{
	
		OAuthZIDURI(Object zid) {
			// Path "OAuthZID" followed by the zid. It addresses one entry.
			super("accounts", combine('/',new Object[] {"OAuthZID",zid}));
		}
		OAuthZIDURI() {
			super("accounts", combine('/',new Object[] {"OAuthZID"}));
		}
		
		/**
		 * Copies name, query string and representation, but not the Authorization header.
		 */
		OAuthZIDURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the Authorization header value to be sent to the server for this URI.
		 *@return this URI
		 */
		@Override
		public OAuthZIDURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		
		/**
		 * Gets the instance identified by this URI.
		 *@return OAuthZID
				    The requested OAuthZID which is identified by the URI.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		@Override
		public OAuthResourceProto.OAuthZID GET() throws ResourceException {
			return (OAuthResourceProto.OAuthZID)super.GET();
		}
	
		
		/**
		 * Gets the collection of OAuthZID instances matching this URI and its query string.
		 *@return array of the OAuthZID matching the given URI. 
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		@Override
		public OAuthResourceProto.OAuthZID[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthZID[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthZID[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthZID[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthZID[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthZID[])super.previous();
		}

		
		/**
		 * Posts a new entity represented by the model class to the URI & returns the URI of the newly created entity.
		 *@return The OAuthZIDURI of the posted resource, carrying this URI's Authorization header
		 *@param m The representation of the OAuthZID which is passed as the request body of the request message.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthZIDURI POST(OAuthResourceProto.OAuthZID m) throws ResourceException {
			URI uri=super.POST(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * PUTs an existing instance of OAuthZID represented by the model class to the URI.
		 *@param m representation of the OAuthZID which is passed as the request body of the request message.
		 *@return The URI returned from the PUT request, carrying this URI's Authorization header.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthZIDURI PUT(OAuthResourceProto.OAuthZID m) throws ResourceException {
			 URI uri=super.PUT(m);
			 return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST or a PUT operation of the given representation, depending on the URI.
		 *@param m : The posted representation of the OAuthZID 
		 *@return The URI of the posted representation after doing a POST/PUT.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthZIDURI POSTONPUT(OAuthResourceProto.OAuthZID m) throws ResourceException {
			URI uri=super.POSTONPUT(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST operation and returns the representation of the posted entity.
		 *@param m The representation of the posted OAuthZID which is passed as the request body of the request message.
		 *@return The returned representation from the POST+GET operation .
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthResourceProto.OAuthZID POSTnGET(OAuthResourceProto.OAuthZID m) throws ResourceException {
			return (OAuthResourceProto.OAuthZID)super.POSTnGET(m);
		}
	
		@Override
		public OAuthZIDURI setQueryString(String queryStr) {
			// Typed argument selects the specific overload. Through the QueryString overload the
			// call would recurse.
			return setQueryString(new OAuthZIDURIQueryString(this, queryStr));
		}
		
		@Override
		public OAuthZIDURI setQueryString(QueryString qs) {
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public OAuthZIDURI setQueryString(OAuthZIDURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public OAuthZIDURIQueryString getQueryString() {
			// An empty typed query string is created on first access, so the cast cannot fail.
			if(!hasQueryString()) {
				setQueryString(new OAuthZIDURIQueryString(this));
			}
			return (OAuthZIDURIQueryString)super.getQueryString();
		}
		
		public OAuthZIDURI getInstance(String selfUrl) {
			// No Authorization header is carried into the new URI.
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() ,selfUrl);
			return new OAuthZIDURI(uri);	
		}
	
		public class OAuthZIDURIQueryString extends QueryString {
		
			OAuthZIDURI uri = null;
			
			public OAuthZIDURIQueryString(OAuthZIDURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public OAuthZIDURIQueryString(OAuthZIDURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthZIDURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthZIDURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			@Override
			public OAuthZIDURI build() {
				// Attaches this query string to its owning URI and returns that URI.
				return uri.setQueryString(this);
			}
	
		}
	}
	
	public static UserRestrictedScopeURI getUserRestrictedScopeURI(Object zid,Object scope_id) {
		return new UserRestrictedScopeURI(zid,scope_id);
	}
	
	public static UserRestrictedScopeURI getUserRestrictedScopeURI(Object zid) {
		return new UserRestrictedScopeURI(zid);
	}
	
	/**
	 * Typed URI for the restricted scopes of one OAuthZID. The zid is always the first path id, so
	 * a scope cannot be addressed without it.
	 */
	public static class UserRestrictedScopeURI extends URI{
	
		UserRestrictedScopeURI(Object zid,Object scope_id) {
			// Path segments: OAuthZID, zid, UserRestrictedScope, scope id.
			super("accounts", combine('/',new Object[] {"OAuthZID",zid,"UserRestrictedScope",scope_id}));
		}
		UserRestrictedScopeURI(Object zid) {
			// Collection of restricted scopes under one zid, for GETS and POST.
			super("accounts", combine('/',new Object[] {"OAuthZID",zid,"UserRestrictedScope"}));
		}
		
		/**
		 * The Authorization header is not part of the copy and must be set on the result.
		 */
		UserRestrictedScopeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the Authorization header value to be sent to the server for this URI.
		 *@return this URI
		 */
		@Override
		public UserRestrictedScopeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		
		/**
		 * Gets the instance identified by this URI.
		 *@return UserRestrictedScope
				    The requested UserRestrictedScope which is identified by the URI.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope GET() throws ResourceException {
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope)super.GET();
		}
	
		
		/**
		 * Gets the collection of UserRestrictedScope instances matching this URI and its query string.
		 *@return array of the UserRestrictedScope matching the given URI. 
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[])super.previous();
		}

		
		/**
		 * Posts a new entity represented by the model class to the URI & returns the URI of the newly created entity.
		 *@return The UserRestrictedScopeURI of the posted resource, carrying this URI's Authorization header
		 *@param m The representation of the UserRestrictedScope which is passed as the request body of the request message.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public UserRestrictedScopeURI POST(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws ResourceException {
			URI uri=super.POST(m);
			// The header is copied from this URI so that follow-up calls on the returned URI stay
			// authorized.
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * PUTs an existing instance of UserRestrictedScope represented by the model class to the URI.
		 *@param m representation of the UserRestrictedScope which is passed as the request body of the request message.
		 *@return The URI returned from the PUT request, carrying this URI's Authorization header.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public UserRestrictedScopeURI PUT(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws ResourceException {
			 URI uri=super.PUT(m);
			 return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST or a PUT operation of the given representation, depending on the URI.
		 *@param m : The posted representation of the UserRestrictedScope 
		 *@return The URI of the posted representation after doing a POST/PUT.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public UserRestrictedScopeURI POSTONPUT(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws ResourceException {
			URI uri=super.POSTONPUT(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST operation and returns the representation of the posted entity.
		 *@param m The representation of the posted UserRestrictedScope which is passed as the request body of the request message.
		 *@return The returned representation from the POST+GET operation .
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthResourceProto.OAuthZID.UserRestrictedScope POSTnGET(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws ResourceException {
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope)super.POSTnGET(m);
		}
	
		@Override
		public UserRestrictedScopeURI setQueryString(String queryStr) {
			// Typed argument keeps overload resolution off the QueryString version, which would
			// loop back here.
			return setQueryString(new UserRestrictedScopeURIQueryString(this, queryStr));
		}
		
		@Override
		public UserRestrictedScopeURI setQueryString(QueryString qs) {
			// Any QueryString is rebound to this URI through its text form.
			return setQueryString(qs.toString());
		}
		
		public UserRestrictedScopeURI setQueryString(UserRestrictedScopeURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public UserRestrictedScopeURIQueryString getQueryString() {
			// Lazily created, so chained setLimit or setCriteria calls always have a typed target.
			if(!hasQueryString()) {
				setQueryString(new UserRestrictedScopeURIQueryString(this));
			}
			return (UserRestrictedScopeURIQueryString)super.getQueryString();
		}
		
		public UserRestrictedScopeURI getInstance(String selfUrl) {
			// The result has no Authorization header set.
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() ,selfUrl);
			return new UserRestrictedScopeURI(uri);	
		}
	
		public class UserRestrictedScopeURIQueryString extends QueryString {
		
			UserRestrictedScopeURI uri = null;
			
			public UserRestrictedScopeURIQueryString(UserRestrictedScopeURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public UserRestrictedScopeURIQueryString(UserRestrictedScopeURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public UserRestrictedScopeURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public UserRestrictedScopeURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			@Override
			public UserRestrictedScopeURI build() {
				// Returns the owning URI with this query string attached.
				return uri.setQueryString(this);
			}
	
		}
	}
	
	/**
	 * The client id selects a single entry. The no-argument overload below addresses the
	 * collection.
	 */
	public static AuthtoOAuthURI getAuthtoOAuthURI(Object client_id) {
		return new AuthtoOAuthURI(client_id);
	}
	
	public static AuthtoOAuthURI getAuthtoOAuthURI() {
		return new AuthtoOAuthURI();
	}
	
}
