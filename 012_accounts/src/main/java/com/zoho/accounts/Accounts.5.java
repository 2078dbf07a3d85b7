package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * URI wrapper classes and factory methods for the OpenId, TokenPairAuthToken, I18n and Lang
 * resources of the accounts REST context.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Typed handle for the OpenId resource under Account/User in the "accounts" context. Results
	 * come back as OpenId messages instead of untyped objects.
	 */
	public static class OpenIdURI extends URI
	{
		/**
		 * Addresses a single OpenId. For example, zaid 1, zuid 2 and open_id_apl 3 give the path
		 * segments Account/1/User/2/OpenId/3, joined with '/'.
		 */
		OpenIdURI(Object zaid, Object zuid, Object open_id_apl)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"User", zuid,"OpenId", open_id_apl}) );
		}
		
		/**
		 * Addresses a user's OpenId collection, with no trailing id. This is the form used for
		 * GETS and POST.
		 */
		OpenIdURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"User", zuid,"OpenId"}) );
		}
		
		/**
		 * Rewraps a generic URI returned by the framework. Only the resource name, query string
		 * and representation are copied. The auth header is not copied, so callers set it
		 * afterwards.
		 */
		OpenIdURI(URI generalisedURI){
			super("accounts", generalisedURI.getUniqueResourceName());
			// This calls the overridden setQueryString(QueryString). That override re-parses the
			// text into an OpenIdURIQueryString bound to this new instance, not to the source URI.
			setQueryString( (QueryString)generalisedURI.getQueryString() );
			setRepresentation( generalisedURI.getRepresentation() );
		}
		
		@Override
		public OpenIdURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.OpenId GET() throws ResourceException
		{
			// The cast throws ClassCastException if the response is not an OpenId message. The
			// same applies to GETS, next, previous and POSTnGET.
			return (AccountsProto.Account.User.OpenId)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.OpenId[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.OpenId[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.OpenId[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.OpenId[])super.next();
		}

		@Override
		public AccountsProto.Account.User.OpenId[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.OpenId[])super.previous();
		}

		/**
		 * The server-side result is rewrapped as a typed URI. This URI's auth header is copied
		 * onto it so it can be used for a follow-up request right away. PUT and POSTONPUT do the
		 * same.
		 */
		public OpenIdURI POST(AccountsProto.Account.User.OpenId instance) throws ResourceException{
			URI generalisedURI = super.POST(instance);
			return new OpenIdURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public OpenIdURI PUT(AccountsProto.Account.User.OpenId instance) throws ResourceException
		{
			URI generalisedURI = super.PUT(instance);
			return new OpenIdURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public OpenIdURI POSTONPUT(AccountsProto.Account.User.OpenId instance) throws ResourceException
		{
			URI generalisedURI = super.POSTONPUT(instance);
			return new OpenIdURI(generalisedURI).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.OpenId POSTnGET(AccountsProto.Account.User.OpenId instance) throws ResourceException
		{
			return (AccountsProto.Account.User.OpenId)super.POSTnGET(instance);
		}

		/**
		 * The argument must be the typed query string so that setQueryString(OpenIdURIQueryString)
		 * is chosen. A plain QueryString would call back into the overload below, and the two
		 * would recurse without end.
		 */
		@Override
		public OpenIdURI setQueryString(String queryString)
		{
			return ((OpenIdURI)setQueryString(new OpenIdURIQueryString(this, queryString)));
		}
		
		/**
		 * Goes through the text form so that a query string built for another URI is rebound to
		 * this one. Criteria and limits carry over only as far as toString renders them.
		 */
		@Override
		public OpenIdURI setQueryString(QueryString queryString)
		{
			return ((OpenIdURI)setQueryString(queryString.toString()));
		}
		public OpenIdURI setQueryString(OpenIdURIQueryString openIdURIQueryString)
		{
			super.setQueryString(openIdURIQueryString);
			return this;
		}
		
		@Override
		public OpenIdURIQueryString getQueryString()
		{
			// Created lazily and empty, so getQueryString().setLimit(...).build() can be chained
			// on a URI that has no query string yet.
			if(!hasQueryString())
				setQueryString(new OpenIdURIQueryString(this));
			return (OpenIdURIQueryString)super.getQueryString();
		}

		/**
		 * Parses a URI string in this URI's REST context and switched remote context. The auth
		 * header of this URI is not carried over to the result.
		 */
		public OpenIdURI getInstance(String uri)
		{
			URI generalizedURI = URI.getInstance(getRESTContext(),  getSwitchedRemoteContext(), uri);
			return new OpenIdURI(generalizedURI);
		}
		
		/**
		 * Inner class so that each query string stays tied to the URI it will be applied to.
		 * build() writes it back to that URI.
		 */
		public class OpenIdURIQueryString extends QueryString
		{
			OpenIdURI uri = null;
			public OpenIdURIQueryString(OpenIdURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public OpenIdURIQueryString(OpenIdURI uri, String queryString)
			{
				super(uri, queryString);
				this.uri = uri;
			}
			
			/**
			 * Overridden only to narrow the return type, so that setLimit and setCriteria chain
			 * without casts.
			 */
			@Override
			public OpenIdURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OpenIdURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Installs this query string on the bound URI and returns that URI for further calls.
			 */
			@Override
			public OpenIdURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * Four ids address one TokenPairAuthToken. The three-id overload below addresses the
	 * collection under the given UserAllDomainsToken.
	 */
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid, Object zuid, Object user_all_domains_token, Object token_pair_auth_token)
	{
		return new TokenPairAuthTokenURI(zaid, zuid, user_all_domains_token, token_pair_auth_token);
	}
	
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid, Object zuid, Object user_all_domains_token)
	{
		return new TokenPairAuthTokenURI(zaid, zuid, user_all_domains_token);
	}
	
	/**
	 * Follows the same pattern as OpenIdURI, for TokenPairAuthToken nested under
	 * Account/User/UserAllDomainsToken.
	 */
	public static class TokenPairAuthTokenURI extends URI
	{
		TokenPairAuthTokenURI(Object zaid, Object zuid, Object user_all_domains_token, Object token_pair_auth_token)
		{
			// For example, ids 1, 2, 3 and 4 give
			// Account/1/User/2/UserAllDomainsToken/3/TokenPairAuthToken/4.
			super("accounts", combine('/', new Object[]{"Account", zaid,"User", zuid,"UserAllDomainsToken", user_all_domains_token,"TokenPairAuthToken", token_pair_auth_token}) );
		}
		
		TokenPairAuthTokenURI(Object zaid, Object zuid, Object user_all_domains_token)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"User", zuid,"UserAllDomainsToken", user_all_domains_token,"TokenPairAuthToken"}) );
		}
		
		/**
		 * As with OpenIdURI, the auth header is not copied here. POST, PUT and POSTONPUT add it
		 * afterwards.
		 */
		TokenPairAuthTokenURI(URI generalisedURI){
			super("accounts", generalisedURI.getUniqueResourceName());
			setQueryString( (QueryString)generalisedURI.getQueryString() );
			setRepresentation( generalisedURI.getRepresentation() );
		}
		
		@Override
		public TokenPairAuthTokenURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.previous();
		}

		public TokenPairAuthTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken instance) throws ResourceException{
			URI generalisedURI = super.POST(instance);
			return new TokenPairAuthTokenURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public TokenPairAuthTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken instance) throws ResourceException
		{
			URI generalisedURI = super.PUT(instance);
			return new TokenPairAuthTokenURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public TokenPairAuthTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken instance) throws ResourceException
		{
			URI generalisedURI = super.POSTONPUT(instance);
			return new TokenPairAuthTokenURI(generalisedURI).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken instance) throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)super.POSTnGET(instance);
		}

		/**
		 * As in OpenIdURI, passing the typed query string is what stops this from recursing
		 * through the QueryString overload.
		 */
		@Override
		public TokenPairAuthTokenURI setQueryString(String queryString)
		{
			return ((TokenPairAuthTokenURI)setQueryString(new TokenPairAuthTokenURIQueryString(this, queryString)));
		}
		
		@Override
		public TokenPairAuthTokenURI setQueryString(QueryString queryString)
		{
			return ((TokenPairAuthTokenURI)setQueryString(queryString.toString()));
		}
		public TokenPairAuthTokenURI setQueryString(TokenPairAuthTokenURIQueryString tokenPairAuthTokenURIQueryString)
		{
			super.setQueryString(tokenPairAuthTokenURIQueryString);
			return this;
		}
		
		@Override
		public TokenPairAuthTokenURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string so that chained calls never start from a
			// missing one.
			if(!hasQueryString())
				setQueryString(new TokenPairAuthTokenURIQueryString(this));
			return (TokenPairAuthTokenURIQueryString)super.getQueryString();
		}

		public TokenPairAuthTokenURI getInstance(String uri)
		{
			URI generalizedURI = URI.getInstance(getRESTContext(),  getSwitchedRemoteContext(), uri);
			return new TokenPairAuthTokenURI(generalizedURI);
		}
		
		public class TokenPairAuthTokenURIQueryString extends QueryString
		{
			TokenPairAuthTokenURI uri = null;
			public TokenPairAuthTokenURIQueryString(TokenPairAuthTokenURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public TokenPairAuthTokenURIQueryString(TokenPairAuthTokenURI uri, String queryString)
			{
				super(uri, queryString);
				this.uri = uri;
			}
			
			@Override
			public TokenPairAuthTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public TokenPairAuthTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public TokenPairAuthTokenURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * Four ids address one I18n entry of a Lang. Omitting i18n addresses all entries of that Lang.
	 */
	public static I18nURI getI18nURI(Object zaid, Object zaaid, Object lang, Object i18n)
	{
		return new I18nURI(zaid, zaaid, lang, i18n);
	}
	
	public static I18nURI getI18nURI(Object zaid, Object zaaid, Object lang)
	{
		return new I18nURI(zaid, zaaid, lang);
	}
	
	/**
	 * Same pattern as OpenIdURI, for I18n entries under a Lang of an AppAccount. The path begins
	 * Account/zaid/AppAccount/zaaid rather than Account/zaid/User/zuid.
	 */
	public static class I18nURI extends URI
	{
		I18nURI(Object zaid, Object zaaid, Object lang, Object i18n)
		{
			// For example, ids 1, 2, "en" and 5 give Account/1/AppAccount/2/Lang/en/I18n/5.
			super("accounts", combine('/', new Object[]{"Account", zaid,"AppAccount", zaaid,"Lang", lang,"I18n", i18n}) );
		}
		
		I18nURI(Object zaid, Object zaaid, Object lang)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"AppAccount", zaaid,"Lang", lang,"I18n"}) );
		}
		
		I18nURI(URI generalisedURI){
			super("accounts", generalisedURI.getUniqueResourceName());
			setQueryString( (QueryString)generalisedURI.getQueryString() );
			setRepresentation( generalisedURI.getRepresentation() );
		}
		
		@Override
		public I18nURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.I18n GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.I18n[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang.I18n[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang.I18n[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n[])super.previous();
		}

		public I18nURI POST(AccountsProto.Account.AppAccount.Lang.I18n instance) throws ResourceException{
			URI generalisedURI = super.POST(instance);
			return new I18nURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public I18nURI PUT(AccountsProto.Account.AppAccount.Lang.I18n instance) throws ResourceException
		{
			URI generalisedURI = super.PUT(instance);
			return new I18nURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public I18nURI POSTONPUT(AccountsProto.Account.AppAccount.Lang.I18n instance) throws ResourceException
		{
			URI generalisedURI = super.POSTONPUT(instance);
			return new I18nURI(generalisedURI).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Lang.I18n POSTnGET(AccountsProto.Account.AppAccount.Lang.I18n instance) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n)super.POSTnGET(instance);
		}

		/**
		 * Passing the typed query string keeps this from recursing through the QueryString
		 * overload.
		 */
		@Override
		public I18nURI setQueryString(String queryString)
		{
			return ((I18nURI)setQueryString(new I18nURIQueryString(this, queryString)));
		}
		
		@Override
		public I18nURI setQueryString(QueryString queryString)
		{
			return ((I18nURI)setQueryString(queryString.toString()));
		}
		public I18nURI setQueryString(I18nURIQueryString i18nURIQueryString)
		{
			super.setQueryString(i18nURIQueryString);
			return this;
		}
		
		@Override
		public I18nURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new I18nURIQueryString(this));
			return (I18nURIQueryString)super.getQueryString();
		}

		public I18nURI getInstance(String uri)
		{
			URI generalizedURI = URI.getInstance(getRESTContext(),  getSwitchedRemoteContext(), uri);
			return new I18nURI(generalizedURI);
		}
		
		public class I18nURIQueryString extends QueryString
		{
			I18nURI uri = null;
			public I18nURIQueryString(I18nURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public I18nURIQueryString(I18nURI uri, String queryString)
			{
				super(uri, queryString);
				this.uri = uri;
			}
			
			@Override
			public I18nURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public I18nURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public I18nURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * Three ids address one Lang. The two-id overload below addresses every Lang of the
	 * AppAccount.
	 */
	public static LangURI getLangURI(Object zaid, Object zaaid, Object lang)
	{
		return new LangURI(zaid, zaaid, lang);
	}
	
	public static LangURI getLangURI(Object zaid, Object zaaid)
	{
		return new LangURI(zaid, zaaid);
	}
	
	/**
	 * Same pattern as OpenIdURI, for Lang under Account/AppAccount. It has no id beyond lang, so
	 * it is one level above I18nURI.
	 */
	public static class LangURI extends URI
	{
		LangURI(Object zaid, Object zaaid, Object lang)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"AppAccount", zaaid,"Lang", lang}) );
		}
		
		LangURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"AppAccount", zaaid,"Lang"}) );
		}
		
		LangURI(URI generalisedURI){
			super("accounts", generalisedURI.getUniqueResourceName());
			setQueryString( (QueryString)generalisedURI.getQueryString() );
			setRepresentation( generalisedURI.getRepresentation() );
		}
		
		@Override
		public LangURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang[])super.previous();
		}

		public LangURI POST(AccountsProto.Account.AppAccount.Lang instance) throws ResourceException{
			URI generalisedURI = super.POST(instance);
			return new LangURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public LangURI PUT(AccountsProto.Account.AppAccount.Lang instance) throws ResourceException
		{
			URI generalisedURI = super.PUT(instance);
			return new LangURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public LangURI POSTONPUT(AccountsProto.Account.AppAccount.Lang instance) throws ResourceException
		{
			URI generalisedURI = super.POSTONPUT(instance);
			return new LangURI(generalisedURI).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Lang POSTnGET(AccountsProto.Account.AppAccount.Lang instance) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang)super.POSTnGET(instance);
		}

		/**
		 * Passing the typed query string keeps this from recursing through the QueryString
		 * overload.
		 */
		@Override
		public LangURI setQueryString(String queryString)
		{
			return ((LangURI)setQueryString(new LangURIQueryString(this, queryString)));
		}
		
		@Override
		public LangURI setQueryString(QueryString queryString)
		{
			return ((LangURI)setQueryString(queryString.toString()));
		}
		public LangURI setQueryString(LangURIQueryString langURIQueryString)
		{
			super.setQueryString(langURIQueryString);
			return this;
		}
		
		@Override
		public LangURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string so that the cast below always succeeds
			// for a query string set through these overloads.
			if(!hasQueryString())
				setQueryString(new LangURIQueryString(this));
			return (LangURIQueryString)super.getQueryString();
		}

		public LangURI getInstance(String uri)
		{
			URI generalizedURI = URI.getInstance(getRESTContext(),  getSwitchedRemoteContext(), uri);
			return new LangURI(generalizedURI);
		}
		
		public class LangURIQueryString extends QueryString
		{
			LangURI uri = null;
			public LangURIQueryString(LangURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public LangURIQueryString(LangURI uri, String queryString)
			{
				super(uri, queryString);
				this.uri = uri;
			}
			
			@Override
			public LangURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public LangURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public LangURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	public static OAuthAccessGrantURI getOAuthAccessGrantURI(Object zaid, Object zuid, Object client_zid)
	{
		return new OAuthAccessGrantURI(zaid, zuid, client_zid);
	}
	
	public static OAuthAccessGrantURI getOAuthAccessGrantURI(Object zaid, Object zuid)
	{
		return new OAuthAccessGrantURI(zaid, zuid);
	}
	
}
