package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// Nested URI wrapper classes for OAuth client, key pair and refresh token resources,
// and factory methods that build them.
public class OAuthResource extends Accounts {


    /**
     * URI for one OAuth client, or for the client collection, under an OAuth app group in the
     * "accounts" service. GET and list calls narrow their results to the OAuthClient message type,
     * and the write calls return a typed URI.
     */
    public static class OAuthClientURI extends URI {

		OAuthClientURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id ) {
			// Path segments are combined with '/'. For example, group 5 and client 7 give
			// OAuthAppGroup/5/OAuthClient/7.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id } ) );
		}

		OAuthClientURI( java.lang.Object oauth_app_group_id ) {
			// Without a client id this addresses the collection, which GETS, next, previous and
			// POST work on.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient" } ) );
		}

		/**
		 * Rewraps a URI from the base class. Only the resource name, query string and
		 * representation are carried over, so callers must set the auth header again themselves.
		 */
		OAuthClientURI( URI uri ) {
			super( "accounts", uri.getUniqueResourceName() );
			// This goes through the QueryString overload, which re-parses the text into this
			// class's own query string type.
			setQueryString( ( QueryString ) uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthClientURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient GET() throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthClient ) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient[] ) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient[] ) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient[] ) super.previous();
		}

		public OAuthClientURI POST ( OAuthResourceProto.OAuthAppGroup.OAuthClient m ) throws ResourceException {
			URI uri = super.POST( m );
			// The rewrapped URI does not carry the auth header, so it is copied from this URI.
			// Without it, further calls on the result would go without it.
			return new OAuthClientURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthClientURI PUT ( OAuthResourceProto.OAuthAppGroup.OAuthClient m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthClientURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthClientURI POSTONPUT ( OAuthResourceProto.OAuthAppGroup.OAuthClient m ) throws ResourceException {
			URI uri = super.POSTONPUT( m );
			return new OAuthClientURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthResourceProto.OAuthAppGroup.OAuthClient POSTnGET ( OAuthResourceProto.OAuthAppGroup.OAuthClient m ) throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthClient ) super.POSTnGET( m );
		}

		@Override
		public OAuthClientURI setQueryString( String queryStr ) {
			// Every query string stored on this URI is the typed subclass. getQueryString relies
			// on this for its cast.
			return setQueryString( new OAuthClientURIQueryString( this, queryStr ));
		}

		@Override
		public OAuthClientURI setQueryString( QueryString qs ) {
			// Converts any QueryString to text and rebuilds it as the typed subclass. Storing qs
			// directly would make the cast in getQueryString fail.
			return setQueryString( qs.toString());
		}

		/**
		 * This is the only overload that stores the query string directly. The other two overloads
		 * funnel into it.
		 */
		public OAuthClientURI setQueryString( OAuthClientURIQueryString qs ) {
			super.setQueryString( qs );
			return this;
		}

		@Override
		public OAuthClientURIQueryString getQueryString() {
			// Lazily installs an empty typed query string, so callers can chain setLimit or
			// setCriteria without checking for null first.
			if( !hasQueryString() ) {
				setQueryString( new OAuthClientURIQueryString( this ));
			}
			return ( OAuthClientURIQueryString ) super.getQueryString();
		}

		/**
		 * Resolves a self URL against this URI's REST and remote contexts. Like the URI
		 * constructor, it does not copy the auth header.
		 */
		public OAuthClientURI getInstance( String selfUrl ) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthClientURI( uri );
		}

		/**
		 * Query string builder tied to its owning URI, so build() can hand back that URI.
		 */
		public class OAuthClientURIQueryString extends QueryString {
			OAuthClientURI uri = null;

			public OAuthClientURIQueryString ( OAuthClientURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthClientURIQueryString ( OAuthClientURI uri, String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			@Override
			public OAuthClientURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthClientURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			@Override
			public OAuthClientURI build() {
				// The static type of this picks the typed overload, which stores this object as
				// is. Routing it through the QueryString overload would rebuild it from text
				// instead.
				return uri.setQueryString( this );
			}
		}
	}

    /**
     * Constructors are package-private, so code outside this package gets key pair URIs through
     * these factories or through getInstance.
     */
    public static OAuthKeyPairURI getOAuthKeyPairURI( java.lang.Object oauth_app_group_id, java.lang.Object key_id ) {
		return new OAuthKeyPairURI( oauth_app_group_id, key_id );
	}

	public static OAuthKeyPairURI getOAuthKeyPairURI( java.lang.Object oauth_app_group_id ) {
		return new OAuthKeyPairURI( oauth_app_group_id );
	}


    /**
     * Same shape as OAuthClientURI, but for key pairs under an app group. Results are narrowed to
     * OAuthKeyPair.
     */
    public static class OAuthKeyPairURI extends URI {

		OAuthKeyPairURI( java.lang.Object oauth_app_group_id, java.lang.Object key_id ) {
			// For example, group 5 and key 3 give OAuthAppGroup/5/OAuthKeyPair/3. Leaving out
			// key_id addresses the collection.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthKeyPair", key_id } ) );
		}

		OAuthKeyPairURI( java.lang.Object oauth_app_group_id ) {
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthKeyPair" } ) );
		}

		/**
		 * Carries over only the resource name, query string and representation. Callers re-apply
		 * the auth header.
		 */
		OAuthKeyPairURI( URI uri ) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString( ( QueryString ) uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthKeyPairURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair GET() throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair ) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.previous();
		}

		public OAuthKeyPairURI POST ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.POST( m );
			// Copies the auth header onto the new URI, because the URI constructor leaves it
			// unset.
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthKeyPairURI PUT ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthKeyPairURI POSTONPUT ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.POSTONPUT( m );
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair POSTnGET ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair ) super.POSTnGET( m );
		}

		@Override
		public OAuthKeyPairURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthKeyPairURIQueryString( this, queryStr ));
		}

		@Override
		public OAuthKeyPairURI setQueryString( QueryString qs ) {
			// Rebuilds a foreign QueryString from its text so getQueryString's cast to
			// OAuthKeyPairURIQueryString holds.
			return setQueryString( qs.toString());
		}

		public OAuthKeyPairURI setQueryString( OAuthKeyPairURIQueryString qs ) {
			super.setQueryString( qs );
			return this;
		}

		@Override
		public OAuthKeyPairURIQueryString getQueryString() {
			// Creates an empty typed query string on first access.
			if( !hasQueryString() ) {
				setQueryString( new OAuthKeyPairURIQueryString( this ));
			}
			return ( OAuthKeyPairURIQueryString ) super.getQueryString();
		}

		public OAuthKeyPairURI getInstance( String selfUrl ) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthKeyPairURI( uri );
		}

		public class OAuthKeyPairURIQueryString extends QueryString {
			OAuthKeyPairURI uri = null;

			public OAuthKeyPairURIQueryString ( OAuthKeyPairURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthKeyPairURIQueryString ( OAuthKeyPairURI uri, String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			@Override
			public OAuthKeyPairURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthKeyPairURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			@Override
			public OAuthKeyPairURI build() {
				// Resolves to the typed overload and installs this exact instance on the owning
				// URI.
				return uri.setQueryString( this );
			}
		}
	}

    public static OAuthRefreshTokenURI getOAuthRefreshTokenURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id, java.lang.Object refresh_token ) {
		return new OAuthRefreshTokenURI( oauth_app_group_id, client_id, refresh_token );
	}

	public static OAuthRefreshTokenURI getOAuthRefreshTokenURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id ) {
		return new OAuthRefreshTokenURI( oauth_app_group_id, client_id );
	}


    /**
     * URI for refresh tokens. These are nested one level deeper than the other resources, under a
     * client within an app group.
     */
    public static class OAuthRefreshTokenURI extends URI {

		OAuthRefreshTokenURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id, java.lang.Object refresh_token ) {
			// For example, group 5, client 7 and token 9 give
			// OAuthAppGroup/5/OAuthClient/7/OAuthRefreshToken/9. A token can only be addressed
			// together with both of its parent ids.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token } ) );
		}

		OAuthRefreshTokenURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id ) {
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken" } ) );
		}

		/**
		 * Carries over only the resource name, query string and representation. The auth header is
		 * added by the callers.
		 */
		OAuthRefreshTokenURI( URI uri ) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString( ( QueryString ) uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthRefreshTokenURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken GET() throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken ) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] ) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] ) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] ) super.previous();
		}

		public OAuthRefreshTokenURI POST ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m ) throws ResourceException {
			URI uri = super.POST( m );
			// Copies the auth header onto the returned URI, because the constructor does not carry
			// it.
			return new OAuthRefreshTokenURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthRefreshTokenURI PUT ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthRefreshTokenURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthRefreshTokenURI POSTONPUT ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m ) throws ResourceException {
			URI uri = super.POSTONPUT( m );
			return new OAuthRefreshTokenURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken POSTnGET ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m ) throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken ) super.POSTnGET( m );
		}

		@Override
		public OAuthRefreshTokenURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthRefreshTokenURIQueryString( this, queryStr ));
		}

		@Override
		public OAuthRefreshTokenURI setQueryString( QueryString qs ) {
			// Rebuilds a foreign QueryString as OAuthRefreshTokenURIQueryString so the cast in
			// getQueryString holds.
			return setQueryString( qs.toString());
		}

		public OAuthRefreshTokenURI setQueryString( OAuthRefreshTokenURIQueryString qs ) {
			super.setQueryString( qs );
			return this;
		}

		@Override
		public OAuthRefreshTokenURIQueryString getQueryString() {
			// Creates an empty typed query string on first access, so chained setLimit or
			// setCriteria calls have a target.
			if( !hasQueryString() ) {
				setQueryString( new OAuthRefreshTokenURIQueryString( this ));
			}
			return ( OAuthRefreshTokenURIQueryString ) super.getQueryString();
		}

		public OAuthRefreshTokenURI getInstance( String selfUrl ) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthRefreshTokenURI( uri );
		}

		public class OAuthRefreshTokenURIQueryString extends QueryString {
			OAuthRefreshTokenURI uri = null;

			public OAuthRefreshTokenURIQueryString ( OAuthRefreshTokenURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthRefreshTokenURIQueryString ( OAuthRefreshTokenURI uri, String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			@Override
			public OAuthRefreshTokenURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthRefreshTokenURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			@Override
			public OAuthRefreshTokenURI build() {
				// Uses the typed overload and installs this instance on the owning URI, then
				// returns that URI for chaining.
				return uri.setQueryString( this );
			}
		}
	}

    public static OAuthJavaScriptDomainsURI getOAuthJavaScriptDomainsURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id, java.lang.Object domain_apl ) {
		return new OAuthJavaScriptDomainsURI( oauth_app_group_id, client_id, domain_apl );
	}

	public static OAuthJavaScriptDomainsURI getOAuthJavaScriptDomainsURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id ) {
		return new OAuthJavaScriptDomainsURI( oauth_app_group_id, client_id );
	}

}
