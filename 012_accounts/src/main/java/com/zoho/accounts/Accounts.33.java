package com.zoho.accounts;

/**
 * Groups per-resource URI classes for the "accounts" service. Each pairs static factories with a
 * URI subclass whose methods narrow base results to AccountsProto types and keep the subclass type
 * across chained calls.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{

        /**
         * Typed URI for one app account's logo under the "accounts" service. Its path holds two
         * keys: zaid for the account and zaaid for the app account.
         */
        public static class AppAccountLogoURI extends com.zoho.resource.URI
        {

               AppAccountLogoURI(Object zaid, Object zaaid) 
                {
                         // Segments alternate a type name and its key in a fixed order. Both keys
                         // are required, since the only other way in is the no-path constructor.
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountLogo"}));;
                }
		// Instance without a resource path
		private AppAccountLogoURI(int dummy)
		{
			super("accounts", (String) null);

		}
                /**
                 * Copies the resource name, the query string and the representation, but not the
                 * auth header. Callers that need the header must set it again, as POST and PUT do.
                 */
                AppAccountLogoURI(com.zoho.resource.URI uri) 
                {
		        super("accounts", uri.getUniqueResourceName());
        		// The cast makes the call bind to the QueryString overload. That overload
        		// re-parses the text into this class's own query-string type, bound to the new
        		// URI, so the two URIs never share one query-string object.
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public AppAccountLogoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		/**
		 * The cast throws ClassCastException if the base result is not an AppAccountLogo message.
		 */
		public AccountsProto.Account.AppAccount.AppAccountLogo GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo)super.GET();
		}

	    /**
	     * The same narrowing as GET, for array results. next and previous narrow the same way.
	     */
	    public AccountsProto.Account.AppAccount.AppAccountLogo[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])super.GETS();
	    }

	    public AccountsProto.Account.AppAccount.AppAccountLogo[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])super.next();
		}

	    public AccountsProto.Account.AppAccount.AppAccountLogo[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])super.previous();
		}

		public AppAccountLogoURI POST(AccountsProto.Account.AppAccount.AppAccountLogo m) throws com.zoho.resource.ResourceException
		{
                	// The URI returned by the base call does not get this URI's auth header, so it
                	// is copied over. Without this, a follow-up call on the result would go out
                	// without the header.
                	com.zoho.resource.URI res = super.POST(m);
                	return new AppAccountLogoURI(res).setAuthHeader(getAuthHeader());
		}

		public AppAccountLogoURI PUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new AppAccountLogoURI(res).setAuthHeader(getAuthHeader());
		}

		public AppAccountLogoURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws com.zoho.resource.ResourceException
		{
			// Same wrapping as POST: a new typed URI carrying this URI's auth header.
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new AppAccountLogoURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountLogo POSTnGET(AccountsProto.Account.AppAccount.AppAccountLogo m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo)super.POSTnGET(m);
		}

		public AppAccountLogoURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new AppAccountLogoURIQueryString(this, queryStr));	
        	}

		/**
		 * Goes through the text form so that any QueryString, whatever its class, is rebuilt as an
		 * AppAccountLogoURIQueryString tied to this URI. An argument whose declared type is the
		 * subtype binds to the next overload, so this method never calls itself.
		 */
		public AppAccountLogoURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public AppAccountLogoURI setQueryString(AppAccountLogoURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		/**
		 * Creates an empty typed query string on first access, so setLimit or setCriteria can be
		 * chained and closed with build(). The cast relies on the setters in this class storing
		 * only the typed class.
		 */
		public AppAccountLogoURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AppAccountLogoURIQueryString(this));
			}
			return (AppAccountLogoURIQueryString)super.getQueryString();
		}



		/**
		 * Resolves a self URL under this URI's REST context and switched remote context. Unlike
		 * POST and PUT, the result does not inherit this URI's auth header.
		 */
		public AppAccountLogoURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountLogoURI(uri);
		}

		/**
		 * Inner class, so every instance needs an enclosing URI. The uri field, not the enclosing
		 * instance, decides where build() installs the query.
		 */
		public class AppAccountLogoURIQueryString extends com.zoho.resource.QueryString
		{
			AppAccountLogoURI uri =  null;

			public AppAccountLogoURIQueryString(AppAccountLogoURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public AppAccountLogoURIQueryString(AppAccountLogoURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	/**
	        	 * Returns this so that setCriteria and build() can follow in one chain.
	        	 */
	        	public AppAccountLogoURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public AppAccountLogoURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			/**
			 * Installs this query string on the URI passed to the constructor and returns that
			 * URI. This ends a chain such as getQueryString().setLimit(0, 50).build().
			 */
			public AppAccountLogoURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    /**
     * Path to a single parameter: all four keys are used, in the order given.
     */
    public static JWTParamsURI getJWTParamsURI(Object zaid, Object domain_name, Object jwt, Object param_name)
    {
        return new JWTParamsURI(zaid, domain_name, jwt, param_name);
    }

    /**
     * Without param_name the path stops at JWTParams, one level above a single entry.
     */
    public static JWTParamsURI getJWTParamsURI(Object zaid, Object domain_name, Object jwt)
    {
        return new JWTParamsURI(zaid, domain_name, jwt);
    }

        /**
         * Typed URI for JWT parameters nested under an account, an auth domain and a JWT
         * configuration. The copy, query-string and auth-header rules match AppAccountLogoURI.
         */
        public static class JWTParamsURI extends com.zoho.resource.URI
        {

               JWTParamsURI(Object zaid, Object domain_name, Object jwt, Object param_name) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "JWTConfiguration", jwt, "JWTParams", param_name}));;
                }
               /**
                * Omits the trailing key; otherwise the same as the four-key constructor.
                */
               JWTParamsURI(Object zaid, Object domain_name, Object jwt) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "JWTConfiguration", jwt, "JWTParams"}));;
                }
                JWTParamsURI(com.zoho.resource.URI uri) 
                {
        	        super("accounts", uri.getUniqueResourceName());
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public JWTParamsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams)super.GET();
		}

	    public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.GETS();
	    }

	    public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.next();
		}

	    public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.previous();
		}

		public JWTParamsURI POST(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.POST(m);
                	// Copies this URI's auth header onto the returned URI, as in
                	// AppAccountLogoURI.
                	return new JWTParamsURI(res).setAuthHeader(getAuthHeader());
		}

		public JWTParamsURI PUT(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new JWTParamsURI(res).setAuthHeader(getAuthHeader());
		}

		public JWTParamsURI POSTONPUT(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new JWTParamsURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams POSTnGET(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams)super.POSTnGET(m);
		}

		public JWTParamsURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new JWTParamsURIQueryString(this, queryStr));	
        	}

		public JWTParamsURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public JWTParamsURI setQueryString(JWTParamsURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		public JWTParamsURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new JWTParamsURIQueryString(this));
			}
			return (JWTParamsURIQueryString)super.getQueryString();
		}



		/**
		 * Does not carry this URI's auth header over to the result.
		 */
		public JWTParamsURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new JWTParamsURI(uri);
		}

		public class JWTParamsURIQueryString extends com.zoho.resource.QueryString
		{
			JWTParamsURI uri =  null;

			public JWTParamsURIQueryString(JWTParamsURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public JWTParamsURIQueryString(JWTParamsURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	public JWTParamsURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public JWTParamsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			public JWTParamsURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    public static AccountScheduleDetailsURI getAccountScheduleDetailsURI(Object zaid, Object jobid)
    {
        return new AccountScheduleDetailsURI(zaid, jobid);
    }

    /**
     * Without jobid the path ends at AccountScheduleDetails with no key.
     */
    public static AccountScheduleDetailsURI getAccountScheduleDetailsURI(Object zaid)
    {
        return new AccountScheduleDetailsURI(zaid);
    }

        /**
         * Typed URI for schedule details of one account, keyed by jobid. The copy, query-string
         * and auth-header rules match AppAccountLogoURI.
         */
        public static class AccountScheduleDetailsURI extends com.zoho.resource.URI
        {

               AccountScheduleDetailsURI(Object zaid, Object jobid) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AccountScheduleDetails", jobid}));;
                }
               AccountScheduleDetailsURI(Object zaid) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AccountScheduleDetails"}));;
                }
                AccountScheduleDetailsURI(com.zoho.resource.URI uri) 
                {
        	        super("accounts", uri.getUniqueResourceName());
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public AccountScheduleDetailsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		public AccountsProto.Account.AccountScheduleDetails GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails)super.GET();
		}

	    public AccountsProto.Account.AccountScheduleDetails[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])(com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])super.GETS();
	    }

	    public AccountsProto.Account.AccountScheduleDetails[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])(com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])super.next();
		}

	    public AccountsProto.Account.AccountScheduleDetails[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])(com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])super.previous();
		}

		public AccountScheduleDetailsURI POST(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.POST(m);
                	// The auth header is copied because the wrapped result does not carry it.
                	return new AccountScheduleDetailsURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountScheduleDetailsURI PUT(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new AccountScheduleDetailsURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountScheduleDetailsURI POSTONPUT(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new AccountScheduleDetailsURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AccountScheduleDetails POSTnGET(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails)super.POSTnGET(m);
		}

		public AccountScheduleDetailsURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new AccountScheduleDetailsURIQueryString(this, queryStr));	
        	}

		public AccountScheduleDetailsURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public AccountScheduleDetailsURI setQueryString(AccountScheduleDetailsURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		public AccountScheduleDetailsURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AccountScheduleDetailsURIQueryString(this));
			}
			return (AccountScheduleDetailsURIQueryString)super.getQueryString();
		}



		/**
		 * The result has no auth header until one is set.
		 */
		public AccountScheduleDetailsURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountScheduleDetailsURI(uri);
		}

		public class AccountScheduleDetailsURIQueryString extends com.zoho.resource.QueryString
		{
			AccountScheduleDetailsURI uri =  null;

			public AccountScheduleDetailsURIQueryString(AccountScheduleDetailsURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public AccountScheduleDetailsURIQueryString(AccountScheduleDetailsURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	public AccountScheduleDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public AccountScheduleDetailsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			public AccountScheduleDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    public static DigestURI getDigestURI(Object zaid, Object digest)
    {
        return new DigestURI(zaid, digest);
    }

    /**
     * Without digest the path ends at Digest with no key.
     */
    public static DigestURI getDigestURI(Object zaid)
    {
        return new DigestURI(zaid);
    }

        /**
         * Typed URI for an account's digests, keyed by digest. The rules match AppAccountLogoURI.
         */
        public static class DigestURI extends com.zoho.resource.URI
        {

               DigestURI(Object zaid, Object digest) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "Digest", digest}));;
                }
               DigestURI(Object zaid) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "Digest"}));;
                }
                DigestURI(com.zoho.resource.URI uri) 
                {
        	        super("accounts", uri.getUniqueResourceName());
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public DigestURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		public AccountsProto.Account.Digest GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Digest)super.GET();
		}

	    public AccountsProto.Account.Digest[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.Digest[])(com.zoho.accounts.AccountsProto.Account.Digest[])super.GETS();
	    }

	    public AccountsProto.Account.Digest[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Digest[])(com.zoho.accounts.AccountsProto.Account.Digest[])super.next();
		}

	    public AccountsProto.Account.Digest[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Digest[])(com.zoho.accounts.AccountsProto.Account.Digest[])super.previous();
		}

		public DigestURI POST(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.POST(m);
                	// The auth header is copied because the wrapped result does not carry it.
                	return new DigestURI(res).setAuthHeader(getAuthHeader());
		}

		public DigestURI PUT(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new DigestURI(res).setAuthHeader(getAuthHeader());
		}

		public DigestURI POSTONPUT(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new DigestURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Digest POSTnGET(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Digest)super.POSTnGET(m);
		}

		public DigestURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new DigestURIQueryString(this, queryStr));	
        	}

		public DigestURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public DigestURI setQueryString(DigestURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		public DigestURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new DigestURIQueryString(this));
			}
			return (DigestURIQueryString)super.getQueryString();
		}



		/**
		 * The result has no auth header until one is set.
		 */
		public DigestURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new DigestURI(uri);
		}

		public class DigestURIQueryString extends com.zoho.resource.QueryString
		{
			DigestURI uri =  null;

			public DigestURIQueryString(DigestURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public DigestURIQueryString(DigestURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	public DigestURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public DigestURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			public DigestURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    /**
     * Public entry point. Only this overload is visible outside Accounts, whatever type zaid has.
     */
    public static LogoURI getLogoURI(Object zaid)
    {
        return new LogoURI(zaid);
    }

    /**
     * An int argument matches this overload exactly, so inside Accounts an int goes here and
     * yields the no-path instance instead of being boxed as an account key. This method is
     * private, so outside callers calling getLogoURI with an int reach the Object overload and get
     * the keyed path.
     */
    private static LogoURI getLogoURI(int dummy)
    {
        return new LogoURI(dummy);
    }

        /**
         * Typed URI for an account's logo. Its path has only the account key, plus a private
         * no-path form reachable from Accounts.
         */
        public static class LogoURI extends com.zoho.resource.URI
        {

               LogoURI(Object zaid) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "Logo"}));;
                }
		// Instance without a resource path
		private LogoURI(int dummy)
		{
			super("accounts", (String) null);

		}
                LogoURI(com.zoho.resource.URI uri) 
                {
		        super("accounts", uri.getUniqueResourceName());
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public LogoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		public AccountsProto.Account.Logo GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Logo)super.GET();
		}

	    public AccountsProto.Account.Logo[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.Logo[])(com.zoho.accounts.AccountsProto.Account.Logo[])super.GETS();
	    }

	    public AccountsProto.Account.Logo[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Logo[])(com.zoho.accounts.AccountsProto.Account.Logo[])super.next();
		}

	    public AccountsProto.Account.Logo[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Logo[])(com.zoho.accounts.AccountsProto.Account.Logo[])super.previous();
		}

		public LogoURI POST(AccountsProto.Account.Logo m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.POST(m);
                	// The auth header is copied because the wrapped result does not carry it.
                	return new LogoURI(res).setAuthHeader(getAuthHeader());
		}

		public LogoURI PUT(AccountsProto.Account.Logo m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new LogoURI(res).setAuthHeader(getAuthHeader());
		}

		public LogoURI POSTONPUT(AccountsProto.Account.Logo m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new LogoURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Logo POSTnGET(AccountsProto.Account.Logo m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Logo)super.POSTnGET(m);
		}

		public LogoURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new LogoURIQueryString(this, queryStr));	
        	}

		public LogoURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public LogoURI setQueryString(LogoURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		public LogoURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new LogoURIQueryString(this));
			}
			return (LogoURIQueryString)super.getQueryString();
		}



		/**
		 * The result has no auth header until one is set.
		 */
		public LogoURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new LogoURI(uri);
		}

		public class LogoURIQueryString extends com.zoho.resource.QueryString
		{
			LogoURI uri =  null;

			public LogoURIQueryString(LogoURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public LogoURIQueryString(LogoURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	public LogoURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public LogoURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			public LogoURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    /**
     * Passes the account key and the user key in that order. The constructor's parameters are
     * positional, so swapping them changes the path.
     */
    public static UserExtendedInfoURI getUserExtendedInfoURI(Object zaid, Object zuid)
    {
        return new UserExtendedInfoURI(zaid, zuid);
    }
}
