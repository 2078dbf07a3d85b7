package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * This class holds static factories plus one URI subclass per child resource of OAuthProject. All
 * four subclasses follow one pattern, and each passes "accounts" as the first URI argument.
 */
public class OAuthResource extends Accounts {

	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectClients</code>
	 * @param project_id resource id
	 * @return <code>OAuthProjectClientsURI</code>
	 */

	public static OAuthProjectClientsURI  getOAuthProjectClientsURI(Object project_id) {
		return new OAuthProjectClientsURI(project_id);
	}
	public static class OAuthProjectClientsURI extends URI {
	
		/**
		 * The item path is built from the segments "OAuthProject", project_id,
		 * "OAuthProjectClients" and client_zid, in that order, combined with '/'. For example,
		 * project 42 and client 7 give OAuthProject/42/OAuthProjectClients/7.
		 */
		OAuthProjectClientsURI(Object project_id,Object client_zid) {
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectClients",client_zid } ) );
		}

		/**
		 * This is the collection path: the same segments without the trailing client_zid, for
		 * example OAuthProject/42/OAuthProjectClients.
		 */
		OAuthProjectClientsURI(Object project_id) {
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectClients" } ) );
		}

		OAuthProjectClientsURI(URI uri) {
			// This copies the resource name, query string and representation of a URI returned by
			// the base class. The auth header is not carried over, so POST, PUT, POSTONPUT and
			// getInstance results need it set again.
			super( "accounts", uri.getUniqueResourceName() );
			// The cast selects the QueryString overload, which rebuilds the query as this class's
			// typed form bound to the new object. Note that this runs an overridden method while
			// the object is still being constructed.
			this.setQueryString( (QueryString) uri.getQueryString() );
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthProjectClientsURI setAuthHeader( AuthHeader authHeader ) {
			// This returns the typed class so calls chain without casts, as the POST and PUT
			// wrappers below do.
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectClients  GET() throws ResourceException {
			// The cast relies on the base GET returning the entity type for this path.
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients)super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectClients[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients[])(OAuthResourceProto.OAuthProject.OAuthProjectClients[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectClients[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients[])(OAuthResourceProto.OAuthProject.OAuthProjectClients[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectClients[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients[])(OAuthResourceProto.OAuthProject.OAuthProjectClients[]) super.previous();
		}

		public OAuthProjectClientsURI POST( OAuthResourceProto.OAuthProject.OAuthProjectClients m ) throws ResourceException {
			URI uri = super.POST( m );
			// The base call returns a plain URI. Wrapping it restores the typed return types, and
			// the header is copied from this URI because the wrapping constructor does not copy
			// it.
			return new OAuthProjectClientsURI( uri ).setAuthHeader( getAuthHeader() );
		}


		public OAuthProjectClientsURI PUT( OAuthResourceProto.OAuthProject.OAuthProjectClients m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthProjectClientsURI( uri ).setAuthHeader( getAuthHeader() );
		}

        public OAuthProjectClientsURI  POSTONPUT(OAuthResourceProto.OAuthProject.OAuthProjectClients m) throws ResourceException{
			URI uri = super.POSTONPUT( m );
			return new OAuthProjectClientsURI( uri ).setAuthHeader( getAuthHeader() );
        }

		public OAuthResourceProto.OAuthProject.OAuthProjectClients POSTnGET( OAuthResourceProto.OAuthProject.OAuthProjectClients m ) throws ResourceException {
			// Unlike POST, this returns the entity itself rather than a URI, so no auth header
			// needs to be reattached.
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients)super.POSTnGET( m );
		}

		@Override
		public OAuthProjectClientsURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthProjectClientsURIQueryString( this, queryStr ) );
		}

		@Override
		public OAuthProjectClientsURI setQueryString( QueryString qs ) {
			// Any QueryString, whatever its class, is turned back into text and parsed again into
			// this class's typed query string bound to this URI. That is what lets getQueryString
			// cast safely. The typed overload below must stay. Without it, the call in
			// setQueryString(String) would resolve to this method, and the two would call each
			// other until the stack overflows.
			return setQueryString( qs.toString() );
		}

		/**
		 * This most specific overload is the only path that reaches the base setter. Both other
		 * overloads end here.
		 */
		public OAuthProjectClientsURI  setQueryString( OAuthProjectClientsURIQueryString qs ) {
			super.setQueryString( qs );
			return  this;
		}

		@Override
		public OAuthProjectClientsURIQueryString getQueryString() {
			if(!hasQueryString() ) {
				setQueryString( new OAuthProjectClientsURIQueryString( this ) );
			}

			// The cast holds because every setter in this class stores the typed form. The branch
			// above makes the first call on a URI that has no query string create and attach an
			// empty typed one.
			return ( OAuthProjectClientsURIQueryString)super.getQueryString();
		}

		public OAuthProjectClientsURI getInstance(String selfUrl) {
			// The new URI uses this URI's REST context and switched remote context, but this URI's
			// auth header is not passed on. Callers set it on the result before making requests.
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthProjectClientsURI(uri);
		}

		/**
		 * This is a non-static inner class, so creating one needs an enclosing URI instance;
		 * outside code normally gets one from getQueryString(). build() attaches the query to the
		 * uri field, not to the enclosing instance, so the two should be the same object.
		 */
		public class OAuthProjectClientsURIQueryString extends QueryString {
			OAuthProjectClientsURI uri = null;

			public OAuthProjectClientsURIQueryString( OAuthProjectClientsURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthProjectClientsURIQueryString( OAuthProjectClientsURI uri , String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			@Override 
			public  OAuthProjectClientsURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthProjectClientsURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			@Override
			public OAuthProjectClientsURI build() {
				// The typed overload stores this object as it is, with no second parse, and
				// returns the URI so calls can continue.
				return this.uri.setQueryString( this );
			}
		}
	}
	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectProperties</code>
	 * @param project_id resource id
	 * @param prop_name resource id
	 * @return <code>OAuthProjectPropertiesURI</code>
	 */

	public static OAuthProjectPropertiesURI  getOAuthProjectPropertiesURI(Object project_id,Object prop_name) {
		return new OAuthProjectPropertiesURI(project_id,prop_name);
	}

	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectProperties</code>
	 * @param project_id resource id
	 * @return <code>OAuthProjectPropertiesURI</code>
	 */

	public static OAuthProjectPropertiesURI  getOAuthProjectPropertiesURI(Object project_id) {
		return new OAuthProjectPropertiesURI(project_id);
	}
	/**
	 * This follows the same pattern as OAuthProjectClientsURI, for OAuthProjectProperties. The
	 * setQueryString overload rule applies here as well.
	 */
	public static class OAuthProjectPropertiesURI extends URI {
	
		OAuthProjectPropertiesURI(Object project_id,Object prop_name) {
			// For example, project 42 and prop_name p1 give the segments
			// OAuthProject/42/OAuthProjectProperties/p1.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectProperties",prop_name } ) );
		}

		OAuthProjectPropertiesURI(Object project_id) {
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectProperties" } ) );
		}

		OAuthProjectPropertiesURI(URI uri) {
			// As in the other wrappers, the auth header is not copied, so callers reattach it.
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString) uri.getQueryString() );
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthProjectPropertiesURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties  GET() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties)super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties[])(OAuthResourceProto.OAuthProject.OAuthProjectProperties[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties[])(OAuthResourceProto.OAuthProject.OAuthProjectProperties[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties[])(OAuthResourceProto.OAuthProject.OAuthProjectProperties[]) super.previous();
		}

		public OAuthProjectPropertiesURI POST( OAuthResourceProto.OAuthProject.OAuthProjectProperties m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthProjectPropertiesURI( uri ).setAuthHeader( getAuthHeader() );
		}


		public OAuthProjectPropertiesURI PUT( OAuthResourceProto.OAuthProject.OAuthProjectProperties m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthProjectPropertiesURI( uri ).setAuthHeader( getAuthHeader() );
		}

        public OAuthProjectPropertiesURI  POSTONPUT(OAuthResourceProto.OAuthProject.OAuthProjectProperties m) throws ResourceException{
			URI uri = super.POSTONPUT( m );
			return new OAuthProjectPropertiesURI( uri ).setAuthHeader( getAuthHeader() );
        }

		public OAuthResourceProto.OAuthProject.OAuthProjectProperties POSTnGET( OAuthResourceProto.OAuthProject.OAuthProjectProperties m ) throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties)super.POSTnGET( m );
		}

		@Override
		public OAuthProjectPropertiesURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthProjectPropertiesURIQueryString( this, queryStr ) );
		}

		@Override
		public OAuthProjectPropertiesURI setQueryString( QueryString qs ) {
			// Re-parsing into the typed form depends on the typed overload below. Removing that
			// overload makes the setters recurse without end.
			return setQueryString( qs.toString() );
		}

		public OAuthProjectPropertiesURI  setQueryString( OAuthProjectPropertiesURIQueryString qs ) {
			super.setQueryString( qs );
			return  this;
		}

		@Override
		public OAuthProjectPropertiesURIQueryString getQueryString() {
			if(!hasQueryString() ) {
				setQueryString( new OAuthProjectPropertiesURIQueryString( this ) );
			}

			return ( OAuthProjectPropertiesURIQueryString)super.getQueryString();
		}

		public OAuthProjectPropertiesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthProjectPropertiesURI(uri);
		}

		public class OAuthProjectPropertiesURIQueryString extends QueryString {
			OAuthProjectPropertiesURI uri = null;

			public OAuthProjectPropertiesURIQueryString( OAuthProjectPropertiesURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthProjectPropertiesURIQueryString( OAuthProjectPropertiesURI uri , String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			@Override 
			public  OAuthProjectPropertiesURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthProjectPropertiesURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			@Override
			public OAuthProjectPropertiesURI build() {
				return this.uri.setQueryString( this );
			}
		}
	}
	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectDcDetails</code>
	 * @param project_id resource id
	 * @param dc_location resource id
	 * @return <code>OAuthProjectDcDetailsURI</code>
	 */

	public static OAuthProjectDcDetailsURI  getOAuthProjectDcDetailsURI(Object project_id,Object dc_location) {
		return new OAuthProjectDcDetailsURI(project_id,dc_location);
	}

	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectDcDetails</code>
	 * @param project_id resource id
	 * @return <code>OAuthProjectDcDetailsURI</code>
	 */

	public static OAuthProjectDcDetailsURI  getOAuthProjectDcDetailsURI(Object project_id) {
		return new OAuthProjectDcDetailsURI(project_id);
	}
	/**
	 * This follows the same pattern as OAuthProjectClientsURI, for OAuthProjectDcDetails, with
	 * dc_location as the last path segment.
	 */
	public static class OAuthProjectDcDetailsURI extends URI {
	
		OAuthProjectDcDetailsURI(Object project_id,Object dc_location) {
			// For example, project 42 and dc_location x give
			// OAuthProject/42/OAuthProjectDcDetails/x.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectDcDetails",dc_location } ) );
		}

		OAuthProjectDcDetailsURI(Object project_id) {
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectDcDetails" } ) );
		}

		OAuthProjectDcDetailsURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString) uri.getQueryString() );
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthProjectDcDetailsURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails  GET() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails)super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[])(OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[])(OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[])(OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[]) super.previous();
		}

		public OAuthProjectDcDetailsURI POST( OAuthResourceProto.OAuthProject.OAuthProjectDcDetails m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthProjectDcDetailsURI( uri ).setAuthHeader( getAuthHeader() );
		}


		public OAuthProjectDcDetailsURI PUT( OAuthResourceProto.OAuthProject.OAuthProjectDcDetails m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthProjectDcDetailsURI( uri ).setAuthHeader( getAuthHeader() );
		}

        public OAuthProjectDcDetailsURI  POSTONPUT(OAuthResourceProto.OAuthProject.OAuthProjectDcDetails m) throws ResourceException{
			URI uri = super.POSTONPUT( m );
			return new OAuthProjectDcDetailsURI( uri ).setAuthHeader( getAuthHeader() );
        }

		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails POSTnGET( OAuthResourceProto.OAuthProject.OAuthProjectDcDetails m ) throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails)super.POSTnGET( m );
		}

		@Override
		public OAuthProjectDcDetailsURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthProjectDcDetailsURIQueryString( this, queryStr ) );
		}

		@Override
		public OAuthProjectDcDetailsURI setQueryString( QueryString qs ) {
			// Re-parsing into the typed form depends on the typed overload below. Removing that
			// overload makes the setters recurse without end.
			return setQueryString( qs.toString() );
		}

		public OAuthProjectDcDetailsURI  setQueryString( OAuthProjectDcDetailsURIQueryString qs ) {
			super.setQueryString( qs );
			return  this;
		}

		@Override
		public OAuthProjectDcDetailsURIQueryString getQueryString() {
			if(!hasQueryString() ) {
				setQueryString( new OAuthProjectDcDetailsURIQueryString( this ) );
			}

			return ( OAuthProjectDcDetailsURIQueryString)super.getQueryString();
		}

		public OAuthProjectDcDetailsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthProjectDcDetailsURI(uri);
		}

		public class OAuthProjectDcDetailsURIQueryString extends QueryString {
			OAuthProjectDcDetailsURI uri = null;

			public OAuthProjectDcDetailsURIQueryString( OAuthProjectDcDetailsURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthProjectDcDetailsURIQueryString( OAuthProjectDcDetailsURI uri , String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			@Override 
			public  OAuthProjectDcDetailsURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthProjectDcDetailsURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			@Override
			public OAuthProjectDcDetailsURI build() {
				return this.uri.setQueryString( this );
			}
		}
	}
	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectOpenID</code>
	 * @param project_id resource id
	 * @param open_id resource id
	 * @return <code>OAuthProjectOpenIDURI</code>
	 */

	public static OAuthProjectOpenIDURI  getOAuthProjectOpenIDURI(Object project_id,Object open_id) {
		return new OAuthProjectOpenIDURI(project_id,open_id);
	}

	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectOpenID</code>
	 * @param project_id resource id
	 * @return <code>OAuthProjectOpenIDURI</code>
	 */

	public static OAuthProjectOpenIDURI  getOAuthProjectOpenIDURI(Object project_id) {
		return new OAuthProjectOpenIDURI(project_id);
	}
	/**
	 * This follows the same pattern as OAuthProjectClientsURI, for OAuthProjectOpenID, with
	 * open_id as the last path segment.
	 */
	public static class OAuthProjectOpenIDURI extends URI {
	
		OAuthProjectOpenIDURI(Object project_id,Object open_id) {
			// For example, project 42 and open_id 5 give OAuthProject/42/OAuthProjectOpenID/5.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectOpenID",open_id } ) );
		}

		OAuthProjectOpenIDURI(Object project_id) {
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectOpenID" } ) );
		}

		OAuthProjectOpenIDURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString) uri.getQueryString() );
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthProjectOpenIDURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID  GET() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID)super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID[])(OAuthResourceProto.OAuthProject.OAuthProjectOpenID[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID[])(OAuthResourceProto.OAuthProject.OAuthProjectOpenID[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID[])(OAuthResourceProto.OAuthProject.OAuthProjectOpenID[]) super.previous();
		}

		public OAuthProjectOpenIDURI POST( OAuthResourceProto.OAuthProject.OAuthProjectOpenID m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthProjectOpenIDURI( uri ).setAuthHeader( getAuthHeader() );
		}


		public OAuthProjectOpenIDURI PUT( OAuthResourceProto.OAuthProject.OAuthProjectOpenID m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthProjectOpenIDURI( uri ).setAuthHeader( getAuthHeader() );
		}

        public OAuthProjectOpenIDURI  POSTONPUT(OAuthResourceProto.OAuthProject.OAuthProjectOpenID m) throws ResourceException{
			URI uri = super.POSTONPUT( m );
			return new OAuthProjectOpenIDURI( uri ).setAuthHeader( getAuthHeader() );
        }

		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID POSTnGET( OAuthResourceProto.OAuthProject.OAuthProjectOpenID m ) throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID)super.POSTnGET( m );
		}

		@Override
		public OAuthProjectOpenIDURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthProjectOpenIDURIQueryString( this, queryStr ) );
		}

		@Override
		public OAuthProjectOpenIDURI setQueryString( QueryString qs ) {
			// Re-parsing into the typed form depends on the typed overload below. Removing that
			// overload makes the setters recurse without end.
			return setQueryString( qs.toString() );
		}

		public OAuthProjectOpenIDURI  setQueryString( OAuthProjectOpenIDURIQueryString qs ) {
			super.setQueryString( qs );
			return  this;
		}

		@Override
		public OAuthProjectOpenIDURIQueryString getQueryString() {
			if(!hasQueryString() ) {
				setQueryString( new OAuthProjectOpenIDURIQueryString( this ) );
			}

			return ( OAuthProjectOpenIDURIQueryString)super.getQueryString();
		}

		public OAuthProjectOpenIDURI getInstance(String selfUrl) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthProjectOpenIDURI(uri);
		}

		public class OAuthProjectOpenIDURIQueryString extends QueryString {
			OAuthProjectOpenIDURI uri = null;

			public OAuthProjectOpenIDURIQueryString( OAuthProjectOpenIDURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthProjectOpenIDURIQueryString( OAuthProjectOpenIDURI uri , String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			@Override 
			public  OAuthProjectOpenIDURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthProjectOpenIDURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			@Override
			public OAuthProjectOpenIDURI build() {
				return this.uri.setQueryString( this );
			}
		}
	}
}
