package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Holds typed URI builders for the OAuth mobile app resource tree of the "accounts" service. Each
 * level adds segments to the path of the level above it.
 */
public class OAuthResource extends Accounts
{

	/**
	 * Typed URI for the details of one OAuth client's mobile devices under a service and app in
	 * the "accounts" service. Every setter returns this type for chaining.
	 */
	public static class OAuthMobileDevicesDetailsURI extends URI
	{
		OAuthMobileDevicesDetailsURI( Object service_name,Object mobile_app_name,Object oauth_client_id )
		{
			// The path alternates fixed names and ids. With "s", "a" and "c" the segments are
			// OAuthMobileAppService, s, OAuthMobileAppName, a, OAuthMobileDevices, c,
			// OAuthMobileDevicesDetails, joined with '/'.
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id, "OAuthMobileDevicesDetails" }) );
		}

		private OAuthMobileDevicesDetailsURI( int dummy )
		{
			// Builds the URI with a null resource name.
			super( "accounts", null );
		}

		OAuthMobileDevicesDetailsURI( URI uri )
		{
			super( "accounts", uri.getUniqueResourceName() );
			// This routes through setQueryString(QueryString) below, so the source's parameters
			// are copied as text rather than shared.
			this.setQueryString( (QueryString)uri.getQueryString() ); 
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthMobileDevicesDetailsURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails GET() throws ResourceException 
		{ 
// The cast assumes the base GET returns this resource's proto type for this path.
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails) super.GET(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] GETS() throws ResourceException 
		{ 
// GETS, next and previous return arrays of the same proto type. next and previous step through a
// paged listing.
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.GETS(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] next() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.next(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] previous() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.previous(); 
}

		public OAuthMobileDevicesDetailsURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
		{
			URI uri = super.POST( m );
			// The copy constructor does not carry the auth header over, so it is reattached here.
			// Without it, a follow-up GET on the returned URI would go out without credentials.
			return new OAuthMobileDevicesDetailsURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileDevicesDetailsURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new OAuthMobileDevicesDetailsURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileDevicesDetailsURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new OAuthMobileDevicesDetailsURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails POSTnGET( OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m ) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails) super.POSTnGET( m );
		}

		@Override
		public OAuthMobileDevicesDetailsURI setQueryString( String queryStr )
		{
			return this.setQueryString( new OAuthMobileDevicesDetailsURIQueryString( this, queryStr ) );
		}

		@Override
		public OAuthMobileDevicesDetailsURI setQueryString( QueryString qs )
		{
			// Any QueryString, including one of another URI's type, is flattened to text and
			// re-parsed into this URI's own query-string class. That keeps the cast in
			// getQueryString valid and binds the copy to this URI instead of the source one.
			return this.setQueryString( qs.toString() );
		}

		public OAuthMobileDevicesDetailsURI setQueryString( OAuthMobileDevicesDetailsURIQueryString qs )
		{
			super.setQueryString( qs );
			return this;
		}

		/**
		* Get the custom queryString of this uri
		*/
			

		@Override
		public OAuthMobileDevicesDetailsURIQueryString getQueryString()
		{
			// An empty typed query string is created on first access, so callers can chain
			// setLimit or setCriteria without a null check.
			if( !hasQueryString() )
				this.setQueryString( new OAuthMobileDevicesDetailsURIQueryString( this ) );
			// The cast holds only because every setter overload above ends by storing an
			// OAuthMobileDevicesDetailsURIQueryString. A query string stored through a different
			// path would fail here.
			return (OAuthMobileDevicesDetailsURIQueryString)super.getQueryString();
		}

		/**
		* Get the customURI instance with the selfUrl
		*/
		public OAuthMobileDevicesDetailsURI getInstance( String selfUrl )
		{
			// Unlike POST and PUT, this does not copy the auth header to the new instance, so
			// callers set it on the result themselves.
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthMobileDevicesDetailsURI( uri );
		}


		/**
		 * A non-static inner class, so each instance is tied to an enclosing URI. It keeps its own
		 * uri reference for build().
		 */
		public class OAuthMobileDevicesDetailsURIQueryString extends QueryString
		{
			OAuthMobileDevicesDetailsURI uri = null;

			public OAuthMobileDevicesDetailsURIQueryString( OAuthMobileDevicesDetailsURI uri )
			{
				super( uri );
				this.uri = uri;
			}

			public OAuthMobileDevicesDetailsURIQueryString( OAuthMobileDevicesDetailsURI uri, String queryStr )
			{
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			* Sets the start index and the number of results to be fetched
			*/
			@Override
			public OAuthMobileDevicesDetailsURIQueryString setLimit( int startIndex, int noOfResults )
			{
				// Overridden only to narrow the return type, so chained calls keep the typed query
				// string.
				super.setLimit( startIndex, noOfResults );
				return this;
			}


			@Override
			public OAuthMobileDevicesDetailsURIQueryString setCriteria( Criteria criteria )
			{
				super.setCriteria( criteria );
				return this;
			}



			@Override
			public OAuthMobileDevicesDetailsURI build()
			{
				// Writes this query string back onto its owning URI and returns that URI, so a
				// chain such as uri.getQueryString().setLimit(0, 10).build() ends on the URI.
				return uri.setQueryString( this );
			}
		}
	}

	/**
	 * Returns resource of the specified service_name and mobile_app_name
	 */
	public static OAuthMobileAppNameURI getOAuthMobileAppNameURI( Object service_name, Object mobile_app_name )
	{
		return new OAuthMobileAppNameURI(service_name, mobile_app_name);
	}
	/**
	 * Returns resource of the specified service_name
	 */
	public static OAuthMobileAppNameURI getOAuthMobileAppNameURI( Object service_name )
	{
		return new OAuthMobileAppNameURI(service_name);
	}

	public static class OAuthMobileAppNameURI extends URI
	{
		OAuthMobileAppNameURI( Object service_name,Object mobile_app_name )
		{
			// With "s" and "a" the segments are OAuthMobileAppService, s, OAuthMobileAppName, a.
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name }) );
		}

		OAuthMobileAppNameURI( Object service_name )
		{
			// Without an app name the path stops at the OAuthMobileAppName collection. Such a URI
			// addresses the list of apps under the service, for use with GETS.
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName" }) );
		}

		OAuthMobileAppNameURI( URI uri )
		{
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString)uri.getQueryString() ); 
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthMobileAppNameURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName GET() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName) super.GET(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] GETS() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.GETS(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] next() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.next(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] previous() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.previous(); 
}

		public OAuthMobileAppNameURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
		{
			URI uri = super.POST( m );
			// The auth header is reattached because the copy constructor does not carry it.
			return new OAuthMobileAppNameURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileAppNameURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new OAuthMobileAppNameURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileAppNameURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new OAuthMobileAppNameURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName POSTnGET( OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m ) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName) super.POSTnGET( m );
		}

		@Override
		public OAuthMobileAppNameURI setQueryString( String queryStr )
		{
			return this.setQueryString( new OAuthMobileAppNameURIQueryString( this, queryStr ) );
		}

		@Override
		public OAuthMobileAppNameURI setQueryString( QueryString qs )
		{
			// Re-parses the text into this URI's own query-string class, which keeps the cast in
			// getQueryString valid.
			return this.setQueryString( qs.toString() );
		}

		public OAuthMobileAppNameURI setQueryString( OAuthMobileAppNameURIQueryString qs )
		{
			super.setQueryString( qs );
			return this;
		}

		/**
		* Get the custom queryString of this uri
		*/
			

		@Override
		public OAuthMobileAppNameURIQueryString getQueryString()
		{
			if( !hasQueryString() )
				this.setQueryString( new OAuthMobileAppNameURIQueryString( this ) );
			// The cast relies on every setter storing an OAuthMobileAppNameURIQueryString. It is
			// created empty on first access.
			return (OAuthMobileAppNameURIQueryString)super.getQueryString();
		}

		/**
		* Get the customURI instance with the selfUrl
		*/
		public OAuthMobileAppNameURI getInstance( String selfUrl )
		{
			// The new instance gets no auth header from this one.
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthMobileAppNameURI( uri );
		}


		public class OAuthMobileAppNameURIQueryString extends QueryString
		{
			OAuthMobileAppNameURI uri = null;

			public OAuthMobileAppNameURIQueryString( OAuthMobileAppNameURI uri )
			{
				super( uri );
				this.uri = uri;
			}

			public OAuthMobileAppNameURIQueryString( OAuthMobileAppNameURI uri, String queryStr )
			{
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			* Sets the start index and the number of results to be fetched
			*/
			@Override
			public OAuthMobileAppNameURIQueryString setLimit( int startIndex, int noOfResults )
			{
				super.setLimit( startIndex, noOfResults );
				return this;
			}


			@Override
			public OAuthMobileAppNameURIQueryString setCriteria( Criteria criteria )
			{
				super.setCriteria( criteria );
				return this;
			}



			@Override
			public OAuthMobileAppNameURI build()
			{
				// Stores this query string on its owning URI and returns that URI for chaining.
				return uri.setQueryString( this );
			}
		}
	}

	/**
	 * Returns resource of the specified service_name, mobile_app_name and oauth_client_id
	 */
	public static OAuthMobileDevicesURI getOAuthMobileDevicesURI( Object service_name, Object mobile_app_name, Object oauth_client_id )
	{
		return new OAuthMobileDevicesURI(service_name, mobile_app_name, oauth_client_id);
	}
	/**
	 * Returns resource of the specified service_name and mobile_app_name
	 */

	public static OAuthMobileDevicesURI getOAuthMobileDevicesURI( Object service_name, Object mobile_app_name )
	{
		return new OAuthMobileDevicesURI(service_name, mobile_app_name);
	}

	public static class OAuthMobileDevicesURI extends URI
	{
		OAuthMobileDevicesURI( Object service_name,Object mobile_app_name,Object oauth_client_id )
		{
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id }) );
		}

		OAuthMobileDevicesURI( Object service_name,Object mobile_app_name )
		{
			// Without a client id the path ends at the OAuthMobileDevices collection of the given
			// app.
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices" }) );
		}


		OAuthMobileDevicesURI( URI uri )
		{
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString)uri.getQueryString() ); 
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthMobileDevicesURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices GET() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices) super.GET(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] GETS() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.GETS(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] next() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.next(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] previous() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.previous(); 
}

		public OAuthMobileDevicesURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices m) throws ResourceException
		{
			URI uri = super.POST( m );
			// The auth header is reattached because the copy constructor drops it.
			return new OAuthMobileDevicesURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileDevicesURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices m) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new OAuthMobileDevicesURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileDevicesURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices m) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new OAuthMobileDevicesURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices POSTnGET( OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices m ) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices) super.POSTnGET( m );
		}

		@Override
		public OAuthMobileDevicesURI setQueryString( String queryStr )
		{
			return this.setQueryString( new OAuthMobileDevicesURIQueryString( this, queryStr ) );
		}

		@Override
		public OAuthMobileDevicesURI setQueryString( QueryString qs )
		{
			// Re-parses into OAuthMobileDevicesURIQueryString so the cast in getQueryString holds.
			return this.setQueryString( qs.toString() );
		}

		public OAuthMobileDevicesURI setQueryString( OAuthMobileDevicesURIQueryString qs )
		{
			super.setQueryString( qs );
			return this;
		}

		/**
		* Get the custom queryString of this uri
		*/
			

		@Override
		public OAuthMobileDevicesURIQueryString getQueryString()
		{
			if( !hasQueryString() )
				this.setQueryString( new OAuthMobileDevicesURIQueryString( this ) );
			// Valid only because every setter stores the typed class, which is created empty when
			// none is set.
			return (OAuthMobileDevicesURIQueryString)super.getQueryString();
		}

		/**
		* Get the customURI instance with the selfUrl
		*/
		public OAuthMobileDevicesURI getInstance( String selfUrl )
		{
			// The returned instance carries no auth header from this one.
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthMobileDevicesURI( uri );
		}


		public class OAuthMobileDevicesURIQueryString extends QueryString
		{
			OAuthMobileDevicesURI uri = null;

			public OAuthMobileDevicesURIQueryString( OAuthMobileDevicesURI uri )
			{
				super( uri );
				this.uri = uri;
			}

			public OAuthMobileDevicesURIQueryString( OAuthMobileDevicesURI uri, String queryStr )
			{
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			* Sets the start index and the number of results to be fetched
			*/
			@Override
			public OAuthMobileDevicesURIQueryString setLimit( int startIndex, int noOfResults )
			{
				super.setLimit( startIndex, noOfResults );
				return this;
			}


			@Override
			public OAuthMobileDevicesURIQueryString setCriteria( Criteria criteria )
			{
				super.setCriteria( criteria );
				return this;
			}



			@Override
			public OAuthMobileDevicesURI build()
			{
				// Puts this query string back on its owning URI and returns that URI.
				return uri.setQueryString( this );
			}
		}
	}

	/**
	 * Returns resource of the specified device_id
	 */
	public static OAuthMobileUserDeviceURI getOAuthMobileUserDeviceURI( Object device_id )
	{
		return new OAuthMobileUserDeviceURI(device_id);
	}
	/**
	 * Returns resource without a device_id
	 */
	public static OAuthMobileUserDeviceURI getOAuthMobileUserDeviceURI()
	{
		return new OAuthMobileUserDeviceURI();
	}

}
