package com.zoho.accounts;

/*
 * Nested URI wrapper classes of the Accounts class for the JWT parameters, account
 * schedule details, digests, user extended info and registration, with their factory
 * methods and typed query-string helpers.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Typed URI for the JWTParams under an account's auth domain JWT configuration. Every call
	 * returns JWTParams objects or JWTParamsURI instances in place of the base types.
	 */
	public static class JWTParamsURI extends com.zoho.resource.URI
	{
		/**
		 * GET, GETS, next and previous only narrow the base results to JWTParams types. A result
		 * of any other type fails here with ClassCastException.
		 */
		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams GET() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams)super.GET();};
		public JWTParamsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {super.setAuthHeader(authHeader); return(this);};
		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] GETS() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.GETS();};
		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] next() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.next();};
		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] previous() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.previous();};
		
		public JWTParamsURI POST(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
			// The copy built from the returned URI keeps its resource name, query string and
			// representation but not the auth header. The header of this URI is set on it so later
			// calls on the result authenticate the same way.
			com.zoho.resource.URI uri = super.POST(m);
			JWTParamsURI muri = new JWTParamsURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public JWTParamsURI PUT(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			JWTParamsURI muri = new JWTParamsURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public JWTParamsURI POSTONPUT(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			JWTParamsURI muri = new JWTParamsURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		/**
		 * Unlike POST, this returns the resulting JWTParams object rather than a URI to it.
		 */
		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams POSTnGET(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams)super.POSTnGET(m);};
		/**
		 * This is an inner class, so creating one needs an enclosing JWTParamsURI. The uri field
		 * is the URI that build writes this query string back to.
		 */
		public class JWTParamsURIQueryString extends com.zoho.resource.QueryString
		{
			JWTParamsURI uri = null;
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
			/**
			 * Returns this so the limit and criteria can be chained before build.
			 */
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
			/**
			 * Stores this query string on its URI and returns that URI, which ends a chained
			 * build.
			 */
			public JWTParamsURI build()
			{
				return uri.setQueryString(this);
			}
		}
		public JWTParamsURI setQueryString(String queryStr)
		{
			return this.setQueryString(new JWTParamsURIQueryString(this, queryStr));
		}
		/**
		 * A query string of any other class is rendered with toString and parsed again through the
		 * String overload, so the stored query string is always a JWTParamsURIQueryString and the
		 * cast in getQueryString holds. A JWTParamsURIQueryString argument picks the more specific
		 * overload below instead.
		 */
		public JWTParamsURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		public JWTParamsURI setQueryString(JWTParamsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria without setting one first.
		 */
		@SuppressWarnings("unchecked")
		public JWTParamsURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				this.setQueryString(new JWTParamsURIQueryString(this));
			}
			return (JWTParamsURIQueryString) super.getQueryString();
		}

		JWTParamsURI(Object zaid, Object domain_name,  Object jwt, Object param_name)
		{
			// The segments are combined with '/'. For example, zaid 5, domain_name d, jwt j and
			// param_name p name the resource
			// Account/5/AuthDomain/d/JWTConfiguration/j/JWTParams/p.
			super("accounts",combine('/',new Object[]{"Account", zaid, "AuthDomain", domain_name, "JWTConfiguration", jwt, "JWTParams", param_name}));
		};
		JWTParamsURI(Object zaid, Object domain_name,  Object jwt)
		{
			// Without param_name the path stops at the JWTParams collection and addresses all
			// entries rather than one.
			super("accounts",combine('/',new Object[]{"Account", zaid, "AuthDomain", domain_name, "JWTConfiguration", jwt, "JWTParams"}));
		};
		JWTParamsURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the generic QueryString overload. That overload rebuilds the copied
			// query string as a new instance of this class's typed query string.
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		};

		/**
		 * Resolves selfUrl in this URI's REST context and switched remote context. The auth header
		 * is not carried over, because the copy constructor does not set it.
		 */
		public JWTParamsURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new JWTParamsURI(uri);
		}
	}
	/**
	 * Addresses one schedule entry. For example, zaid 5 and jobid 9 give
	 * Account/5/AccountScheduleDetails/9.
	 */
	public static AccountScheduleDetailsURI getAccountScheduleDetailsURI(Object zaid, Object jobid)
	{
		return new AccountScheduleDetailsURI(zaid, jobid);
	}
	/**
	 * Addresses the whole AccountScheduleDetails collection of the account.
	 */
	public static AccountScheduleDetailsURI getAccountScheduleDetailsURI(Object zaid)
	{
		return new AccountScheduleDetailsURI(zaid);
	}
	/**
	 * Typed URI for AccountScheduleDetails of an account. It follows the same pattern as
	 * JWTParamsURI: narrowed results, the auth header copied onto returned URIs, and a lazily
	 * created typed query string.
	 */
	public static class AccountScheduleDetailsURI extends com.zoho.resource.URI
	{
		public AccountsProto.Account.AccountScheduleDetails GET() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AccountScheduleDetails)super.GET();};
		public AccountScheduleDetailsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {super.setAuthHeader(authHeader); return(this);};
		public AccountsProto.Account.AccountScheduleDetails[] GETS() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AccountScheduleDetails[])super.GETS();};
		public AccountsProto.Account.AccountScheduleDetails[] next() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AccountScheduleDetails[])super.next();};
		public AccountsProto.Account.AccountScheduleDetails[] previous() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AccountScheduleDetails[])super.previous();};
		
		public AccountScheduleDetailsURI POST(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it.
			AccountScheduleDetailsURI muri = new AccountScheduleDetailsURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public AccountScheduleDetailsURI PUT(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			AccountScheduleDetailsURI muri = new AccountScheduleDetailsURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public AccountScheduleDetailsURI POSTONPUT(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			AccountScheduleDetailsURI muri = new AccountScheduleDetailsURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public AccountsProto.Account.AccountScheduleDetails POSTnGET(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException {return (AccountsProto.Account.AccountScheduleDetails)super.POSTnGET(m);};
		public class AccountScheduleDetailsURIQueryString extends com.zoho.resource.QueryString
		{
			AccountScheduleDetailsURI uri = null;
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
		public AccountScheduleDetailsURI setQueryString(String queryStr)
		{
			return this.setQueryString(new AccountScheduleDetailsURIQueryString(this, queryStr));
		}
		/**
		 * Re-parsed through the String overload so the stored query string stays an
		 * AccountScheduleDetailsURIQueryString.
		 */
		public AccountScheduleDetailsURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		public AccountScheduleDetailsURI setQueryString(AccountScheduleDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@SuppressWarnings("unchecked")
		public AccountScheduleDetailsURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				this.setQueryString(new AccountScheduleDetailsURIQueryString(this));
			}
			return (AccountScheduleDetailsURIQueryString) super.getQueryString();
		}

		AccountScheduleDetailsURI(Object zaid, Object jobid)
		{
			super("accounts",combine('/',new Object[]{"Account", zaid, "AccountScheduleDetails", jobid}));
		};
		AccountScheduleDetailsURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account", zaid, "AccountScheduleDetails"}));
		};
		AccountScheduleDetailsURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		};

		public AccountScheduleDetailsURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new AccountScheduleDetailsURI(uri);
		}
	}
	/**
	 * For example, zaid 5 and digest x give Account/5/Digest/x. The single-argument form addresses
	 * the whole Digest collection.
	 */
	public static DigestURI getDigestURI(Object zaid, Object digest)
	{
		return new DigestURI(zaid, digest);
	}
	public static DigestURI getDigestURI(Object zaid)
	{
		return new DigestURI(zaid);
	}
	/**
	 * Typed URI for an account's Digest resources, built on the same pattern as JWTParamsURI.
	 */
	public static class DigestURI extends com.zoho.resource.URI
	{
		public AccountsProto.Account.Digest GET() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.Digest)super.GET();};
		public DigestURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {super.setAuthHeader(authHeader); return(this);};
		public AccountsProto.Account.Digest[] GETS() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.Digest[])super.GETS();};
		public AccountsProto.Account.Digest[] next() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.Digest[])super.next();};
		public AccountsProto.Account.Digest[] previous() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.Digest[])super.previous();};
		
		public DigestURI POST(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it.
			DigestURI muri = new DigestURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public DigestURI PUT(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			DigestURI muri = new DigestURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public DigestURI POSTONPUT(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			DigestURI muri = new DigestURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public AccountsProto.Account.Digest POSTnGET(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException {return (AccountsProto.Account.Digest)super.POSTnGET(m);};
		public class DigestURIQueryString extends com.zoho.resource.QueryString
		{
			DigestURI uri = null;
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
		public DigestURI setQueryString(String queryStr)
		{
			return this.setQueryString(new DigestURIQueryString(this, queryStr));
		}
		/**
		 * Re-parsed through the String overload so the stored query string stays a
		 * DigestURIQueryString.
		 */
		public DigestURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		public DigestURI setQueryString(DigestURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@SuppressWarnings("unchecked")
		public DigestURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				this.setQueryString(new DigestURIQueryString(this));
			}
			return (DigestURIQueryString) super.getQueryString();
		}

		DigestURI(Object zaid, Object digest)
		{
			super("accounts",combine('/',new Object[]{"Account", zaid, "Digest", digest}));
		};
		DigestURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account", zaid, "Digest"}));
		};
		DigestURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		};

		public DigestURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new DigestURI(uri);
		}
	}
	public static UserExtendedInfoURI getUserExtendedInfoURI(Object zaid, Object zuid)
	{
		return new UserExtendedInfoURI(zaid, zuid);
	}
	/**
	 * Returns a UserExtendedInfoURI with a null resource name. The argument has no effect on the
	 * result.
	 */
	private static UserExtendedInfoURI getUserExtendedInfoURI(int dummy)
	{
		return new UserExtendedInfoURI(dummy);
	}
	/**
	 * Typed URI for a user's UserExtendedInfo. Unlike the other classes here, its public
	 * constructor always names a single user and has no collection form.
	 */
	public static class UserExtendedInfoURI extends com.zoho.resource.URI
	{
		public AccountsProto.Account.User.UserExtendedInfo GET() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.User.UserExtendedInfo)super.GET();};
		public UserExtendedInfoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {super.setAuthHeader(authHeader); return(this);};
		public AccountsProto.Account.User.UserExtendedInfo[] GETS() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.User.UserExtendedInfo[])super.GETS();};
		public AccountsProto.Account.User.UserExtendedInfo[] next() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.User.UserExtendedInfo[])super.next();};
		public AccountsProto.Account.User.UserExtendedInfo[] previous() throws com.zoho.resource.ResourceException {return (AccountsProto.Account.User.UserExtendedInfo[])super.previous();};
		
		public UserExtendedInfoURI POST(AccountsProto.Account.User.UserExtendedInfo m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it.
			UserExtendedInfoURI muri = new UserExtendedInfoURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public UserExtendedInfoURI PUT(AccountsProto.Account.User.UserExtendedInfo m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			UserExtendedInfoURI muri = new UserExtendedInfoURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public UserExtendedInfoURI POSTONPUT(AccountsProto.Account.User.UserExtendedInfo m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			UserExtendedInfoURI muri = new UserExtendedInfoURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public AccountsProto.Account.User.UserExtendedInfo POSTnGET(AccountsProto.Account.User.UserExtendedInfo m) throws com.zoho.resource.ResourceException {return (AccountsProto.Account.User.UserExtendedInfo)super.POSTnGET(m);};
		public class UserExtendedInfoURIQueryString extends com.zoho.resource.QueryString
		{
			UserExtendedInfoURI uri = null;
			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public UserExtendedInfoURIQueryString setLimit(int startIndex, int noOfResults) 
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UserExtendedInfoURIQueryString setCriteria(com.zoho.resource.Criteria criteria) 
			{
				super.setCriteria(criteria);
				return this;
			}
			public UserExtendedInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
		public UserExtendedInfoURI setQueryString(String queryStr)
		{
			return this.setQueryString(new UserExtendedInfoURIQueryString(this, queryStr));
		}
		/**
		 * Re-parsed through the String overload so the stored query string stays a
		 * UserExtendedInfoURIQueryString.
		 */
		public UserExtendedInfoURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		public UserExtendedInfoURI setQueryString(UserExtendedInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@SuppressWarnings("unchecked")
		public UserExtendedInfoURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				this.setQueryString(new UserExtendedInfoURIQueryString(this));
			}
			return (UserExtendedInfoURIQueryString) super.getQueryString();
		}

		UserExtendedInfoURI(Object zaid, Object zuid)
		{
			// For example, zaid 5 and zuid 7 give Account/5/User/7/UserExtendedInfo. The resource
			// segment comes last, after the user id.
			super("accounts",combine('/',new Object[]{"Account", zaid, "User", zuid, "UserExtendedInfo"}));
		};
		/**
		 * The int is ignored and the resource name is left null. Only the private factory
		 * getUserExtendedInfoURI(int) calls this constructor.
		 */
		private UserExtendedInfoURI(int dummy)
		{
			super("accounts",null);
		};
		UserExtendedInfoURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		};

		public UserExtendedInfoURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new UserExtendedInfoURI(uri);
		}
	}
	public static RegisterURI getRegisterURI()
	{
		return new RegisterURI();
	}
	/**
	 * Returns a RegisterURI with a null resource name. The argument has no effect on the result.
	 */
	private static RegisterURI getRegisterURI(int dummy)
	{
		return new RegisterURI(dummy);
	}
	/**
	 * Typed URI for the top-level Register resource. Its path has no account or other id segments.
	 */
	public static class RegisterURI extends com.zoho.resource.URI
	{
		public AccountsProto.Register GET() throws com.zoho.resource.ResourceException {return (AccountsProto.Register)super.GET();};
		public RegisterURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {super.setAuthHeader(authHeader); return(this);};
		public AccountsProto.Register[] GETS() throws com.zoho.resource.ResourceException {return (AccountsProto.Register[])super.GETS();};
		public AccountsProto.Register[] next() throws com.zoho.resource.ResourceException {return (AccountsProto.Register[])super.next();};
		public AccountsProto.Register[] previous() throws com.zoho.resource.ResourceException {return (AccountsProto.Register[])super.previous();};
		
		public RegisterURI POST(AccountsProto.Register m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it.
			RegisterURI muri = new RegisterURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public RegisterURI PUT(AccountsProto.Register m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			RegisterURI muri = new RegisterURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public RegisterURI POSTONPUT(AccountsProto.Register m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			RegisterURI muri = new RegisterURI(uri);
			muri.setAuthHeader(this.getAuthHeader());
			return muri;
		};
		
		public AccountsProto.Register POSTnGET(AccountsProto.Register m) throws com.zoho.resource.ResourceException {return (AccountsProto.Register)super.POSTnGET(m);};
		public class RegisterURIQueryString extends com.zoho.resource.QueryString
		{
			RegisterURI uri = null;
			public RegisterURIQueryString(RegisterURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public RegisterURIQueryString(RegisterURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public RegisterURIQueryString setLimit(int startIndex, int noOfResults) 
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public RegisterURIQueryString setCriteria(com.zoho.resource.Criteria criteria) 
			{
				super.setCriteria(criteria);
				return this;
			}
			public RegisterURI build()
			{
				return uri.setQueryString(this);
			}
		}
		public RegisterURI setQueryString(String queryStr)
		{
			return this.setQueryString(new RegisterURIQueryString(this, queryStr));
		}
		/**
		 * Re-parsed through the String overload so the stored query string stays a
		 * RegisterURIQueryString.
		 */
		public RegisterURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		public RegisterURI setQueryString(RegisterURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@SuppressWarnings("unchecked")
		public RegisterURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				this.setQueryString(new RegisterURIQueryString(this));
			}
			return (RegisterURIQueryString) super.getQueryString();
		}

		RegisterURI()
		{
			// The path is the single segment Register under the accounts prefix.
			super("accounts",combine('/',new Object[]{"Register"}));
		};
		/**
		 * The int is ignored and the resource name is left null. Only the private factory
		 * getRegisterURI(int) calls this constructor.
		 */
		private RegisterURI(int dummy)
		{
			super("accounts",null);
		};
		RegisterURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		};

		public RegisterURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new RegisterURI(uri);
		}
	}
}
