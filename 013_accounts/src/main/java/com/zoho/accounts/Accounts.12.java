package com.zoho.accounts;

import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

@SuppressWarnings("serial")
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed URI for one UserTokenPairDetails entry under an account, user and all-domains token.
	 * Each call delegates to the base URI and narrows the result to this resource's proto type or
	 * to this class, so callers need no casts.
	 */
	public static class UserTokenPairDetailsURI extends com.zoho.resource.URI {
    	UserTokenPairDetailsURI(Object zaid, Object zuid, Object token) {
    		// The ids sit between fixed type names in the order account, user, token. Swapping
    		// zaid and zuid yields a path to a different resource, not an error.
    		super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAllDomainsToken", token, "UserTokenPairDetails"}));
    	}

        private UserTokenPairDetailsURI(int dummy) {
        	// Builds a URI with a null resource name; the int only selects this overload and is
        	// never read.
        	super("accounts", null);
        }

        @SuppressWarnings("unchecked")
		UserTokenPairDetailsURI(com.zoho.resource.URI uri) {
        	// Copies the resource name, query string and representation from the generic URI. The
        	// auth header is not copied, so callers that need it must set it afterwards, as POST
        	// and PUT do.
        	super("accounts", uri.getUniqueResourceName());
        	// The cast to QueryString picks the generic overload below. That overload re-parses
        	// the source's query string into this class's typed query string instead of sharing
        	// the source object.
        	setQueryString((QueryString) uri.getQueryString());
        	setRepresentation(uri.getRepresentation());
        }

        @SuppressWarnings("unchecked")
		public UserTokenPairDetailsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
        	return this;
        }

        public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails GET() throws ResourceException {
    		// The base result is cast to this resource's type. A response of another type throws
    		// ClassCastException here, not later at the caller.
    		return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.GET();
    	}

        public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] GETS() throws ResourceException {
    		// An array cast succeeds only when the base call built an array of exactly this
    		// element type; an Object[] throws ClassCastException even if every element fits.
    		return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.GETS();
    	}

        /**
         * Returns the page after the current results, narrowed the same way as GETS.
         */
        public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] next() throws ResourceException {
        	return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.next();
        }

        public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] previous() throws ResourceException {
        	return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.previous();
        }

        public UserTokenPairDetailsURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POST(m);
        	// The base POST returns a generic URI for the created resource. It is rewrapped as
        	// this type and given this URI's auth header, so follow-up calls on the result carry
        	// the same credentials.
        	return new UserTokenPairDetailsURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserTokenPairDetailsURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m) throws ResourceException {
        	com.zoho.resource.URI uri = super.PUT(m);
        	return new UserTokenPairDetailsURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserTokenPairDetailsURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POSTONPUT(m);
        	return new UserTokenPairDetailsURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m) throws ResourceException {
        	// Unlike POST, this returns the stored entity itself rather than a URI to it.
        	return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.POSTnGET(m);
        }

        @SuppressWarnings("unchecked")
		public UserTokenPairDetailsURI setQueryString(String queryStr) {
    		// The string is parsed into a query string bound to this URI, replacing any previous
    		// one.
    		return setQueryString(new UserTokenPairDetailsURIQueryString(this, queryStr));
    	}

    	@SuppressWarnings("unchecked")
		public UserTokenPairDetailsURI setQueryString(com.zoho.resource.QueryString qs) {
    		// A query string of another class is flattened to text and re-parsed. Every stored
    		// query string therefore ends up as the typed subclass that getQueryString casts to. A
    		// null qs throws NullPointerException at toString.
    		return setQueryString(qs.toString());
    	}

    	@SuppressWarnings("unchecked")
		public UserTokenPairDetailsURI setQueryString(UserTokenPairDetailsURIQueryString qs) {
    		// All setQueryString overloads in this class end here, which is the only place in this
    		// class that hands a query string to the base class.
    		super.setQueryString(qs);
    		return this;
    	}

    	public UserTokenPairDetailsURIQueryString getQueryString() {
    		// Creates an empty query string bound to this URI on first access. Callers can then
    		// chain setLimit or setCriteria and finish with build() without checking for null.
    		if(!hasQueryString()) {
    			setQueryString(new UserTokenPairDetailsURIQueryString(this));
    		}
    		// This cast assumes the stored query string came through the typed setter above.
    		return (UserTokenPairDetailsURIQueryString) super.getQueryString();
    	}

        @SuppressWarnings("unchecked")
		public UserTokenPairDetailsURI getInstance(String selfUrl) {
        	// The new URI is resolved with this URI's REST context and switched remote context, so
        	// it reaches the same remote as this one. The auth header is not carried over.
        	URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
        	return new UserTokenPairDetailsURI(uri);
        }
    	
    	/**
    	 * Query-string builder whose setters return this subclass, so a chain stays typed until
    	 * build().
    	 */
    	public class UserTokenPairDetailsURIQueryString extends QueryString {
    		/**
    		 * The URI that build() attaches to. It is the constructor argument, not the enclosing
    		 * instance, and the two may differ.
    		 */
    		UserTokenPairDetailsURI uri = null;
    		
    		@SuppressWarnings("unchecked")
			public UserTokenPairDetailsURIQueryString(UserTokenPairDetailsURI uri) {
    			super(uri);
    			this.uri = uri;
    		}
    		
    		@SuppressWarnings("unchecked")
			public UserTokenPairDetailsURIQueryString(UserTokenPairDetailsURI uri, String queryStr) {
    			super(uri, queryStr);
    			this.uri = uri;
    		}

    		/**
    		 * Returns this typed builder instead of the base type, so the chain can continue with
    		 * setCriteria or build().
    		 */
    		public UserTokenPairDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public UserTokenPairDetailsURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
    			super.setCriteria(criteria);
    			return this;
    		}
    		
    		public UserTokenPairDetailsURI build() {
    			// Stores this query string on the constructor's URI and returns that URI, ready
    			// for GET or GETS.
    			return uri.setQueryString(this);
    		}
    	}
    }

    public static TrustedDomainURI getTrustedDomainURI(Object zaid, Object zuid, Object trusted_domain) {
        return new TrustedDomainURI(zaid, zuid, trusted_domain);
    }

    public static TrustedDomainURI getTrustedDomainURI(Object zaid, Object zuid) {
        return new TrustedDomainURI(zaid, zuid);
    }

    /**
     * Typed URI for a user's TrustedDomain. It follows the same delegation, rewrapping and
     * query-string rules as UserTokenPairDetailsURI.
     */
    public static class TrustedDomainURI extends com.zoho.resource.URI {
    	TrustedDomainURI(Object zaid, Object zuid, Object trusted_domain) {
    		super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "TrustedDomain", trusted_domain}));
    	}

    	TrustedDomainURI(Object zaid, Object zuid) {
    		// Without trusted_domain the path ends at the TrustedDomain type name, with no id
    		// segment.
    		super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "TrustedDomain"}));
    	}

        @SuppressWarnings("unchecked")
		TrustedDomainURI(com.zoho.resource.URI uri) {
        	super("accounts", uri.getUniqueResourceName());
        	setQueryString((QueryString) uri.getQueryString());
        	setRepresentation(uri.getRepresentation());
        }

        @SuppressWarnings("unchecked")
		public TrustedDomainURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
        	return this;
        }

        public AccountsProto.Account.User.TrustedDomain GET() throws ResourceException {
    		return (AccountsProto.Account.User.TrustedDomain)super.GET();
    	}

        public AccountsProto.Account.User.TrustedDomain[] GETS() throws ResourceException {
    		return (AccountsProto.Account.User.TrustedDomain[])super.GETS();
    	}

        public AccountsProto.Account.User.TrustedDomain[] next() throws ResourceException {
        	return (AccountsProto.Account.User.TrustedDomain[])super.next();
        }

        public AccountsProto.Account.User.TrustedDomain[] previous() throws ResourceException {
        	return (AccountsProto.Account.User.TrustedDomain[])super.previous();
        }

        public TrustedDomainURI POST(AccountsProto.Account.User.TrustedDomain m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POST(m);
        	// The result is rewrapped and given this URI's auth header, because the copying
        	// constructor does not carry the auth header.
        	return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
        }

        public TrustedDomainURI PUT(AccountsProto.Account.User.TrustedDomain m) throws ResourceException {
        	com.zoho.resource.URI uri = super.PUT(m);
        	return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
        }

        public TrustedDomainURI POSTONPUT(AccountsProto.Account.User.TrustedDomain m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POSTONPUT(m);
        	return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.User.TrustedDomain POSTnGET(AccountsProto.Account.User.TrustedDomain m) throws ResourceException {
        	return (AccountsProto.Account.User.TrustedDomain)super.POSTnGET(m);
        }

        @SuppressWarnings("unchecked")
		public TrustedDomainURI setQueryString(String queryStr) {
    		return setQueryString(new TrustedDomainURIQueryString(this, queryStr));
    	}

    	@SuppressWarnings("unchecked")
		public TrustedDomainURI setQueryString(com.zoho.resource.QueryString qs) {
    		return setQueryString(qs.toString());
    	}

    	@SuppressWarnings("unchecked")
		public TrustedDomainURI setQueryString(TrustedDomainURIQueryString qs) {
    		super.setQueryString(qs);
    		return this;
    	}

    	public TrustedDomainURIQueryString getQueryString() {
    		if(!hasQueryString()) {
    			setQueryString(new TrustedDomainURIQueryString(this));
    		}
    		return (TrustedDomainURIQueryString) super.getQueryString();
    	}

        @SuppressWarnings("unchecked")
		public TrustedDomainURI getInstance(String selfUrl) {
        	// Resolved with this URI's contexts; set the auth header on the result before calling
        	// it.
        	URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
        	return new TrustedDomainURI(uri);
        }
    	
    	public class TrustedDomainURIQueryString extends QueryString {
    		TrustedDomainURI uri = null;
    		
    		@SuppressWarnings("unchecked")
			public TrustedDomainURIQueryString(TrustedDomainURI uri) {
    			super(uri);
    			this.uri = uri;
    		}
    		
    		@SuppressWarnings("unchecked")
			public TrustedDomainURIQueryString(TrustedDomainURI uri, String queryStr) {
    			super(uri, queryStr);
    			this.uri = uri;
    		}

    		public TrustedDomainURIQueryString setLimit(int startIndex, int noOfResults) {
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public TrustedDomainURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
    			super.setCriteria(criteria);
    			return this;
    		}
    		
    		public TrustedDomainURI build() {
    			return uri.setQueryString(this);
    		}
    	}
    }

    public static UserDeviceAccountURI getUserDeviceAccountURI(Object zaid, Object zuid, Object account_name) {
        return new UserDeviceAccountURI(zaid, zuid, account_name);
    }

    public static UserDeviceAccountURI getUserDeviceAccountURI(Object zaid, Object zuid) {
        return new UserDeviceAccountURI(zaid, zuid);
    }

    /**
     * Typed URI for a user's UserDeviceAccount, keyed by account_name. It follows the same pattern
     * as UserTokenPairDetailsURI.
     */
    public static class UserDeviceAccountURI extends com.zoho.resource.URI {
    	UserDeviceAccountURI(Object zaid, Object zuid, Object account_name) {
    		super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDeviceAccount", account_name}));
    	}

    	UserDeviceAccountURI(Object zaid, Object zuid) {
    		// Without account_name the path ends at the UserDeviceAccount type name.
    		super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDeviceAccount"}));
    	}

        @SuppressWarnings("unchecked")
		UserDeviceAccountURI(com.zoho.resource.URI uri) {
        	super("accounts", uri.getUniqueResourceName());
        	setQueryString((QueryString) uri.getQueryString());
        	setRepresentation(uri.getRepresentation());
        }

        @SuppressWarnings("unchecked")
		public UserDeviceAccountURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
        	return this;
        }

        public AccountsProto.Account.User.UserDeviceAccount GET() throws ResourceException {
    		return (AccountsProto.Account.User.UserDeviceAccount)super.GET();
    	}

        public AccountsProto.Account.User.UserDeviceAccount[] GETS() throws ResourceException {
    		return (AccountsProto.Account.User.UserDeviceAccount[])super.GETS();
    	}

        public AccountsProto.Account.User.UserDeviceAccount[] next() throws ResourceException {
        	return (AccountsProto.Account.User.UserDeviceAccount[])super.next();
        }

        public AccountsProto.Account.User.UserDeviceAccount[] previous() throws ResourceException {
        	return (AccountsProto.Account.User.UserDeviceAccount[])super.previous();
        }

        public UserDeviceAccountURI POST(AccountsProto.Account.User.UserDeviceAccount m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POST(m);
        	// The result is rewrapped and given this URI's auth header, because the copying
        	// constructor does not copy it.
        	return new UserDeviceAccountURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserDeviceAccountURI PUT(AccountsProto.Account.User.UserDeviceAccount m) throws ResourceException {
        	com.zoho.resource.URI uri = super.PUT(m);
        	return new UserDeviceAccountURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserDeviceAccountURI POSTONPUT(AccountsProto.Account.User.UserDeviceAccount m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POSTONPUT(m);
        	return new UserDeviceAccountURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.User.UserDeviceAccount POSTnGET(AccountsProto.Account.User.UserDeviceAccount m) throws ResourceException {
        	return (AccountsProto.Account.User.UserDeviceAccount)super.POSTnGET(m);
        }

        @SuppressWarnings("unchecked")
		public UserDeviceAccountURI setQueryString(String queryStr) {
    		return setQueryString(new UserDeviceAccountURIQueryString(this, queryStr));
    	}

    	@SuppressWarnings("unchecked")
		public UserDeviceAccountURI setQueryString(com.zoho.resource.QueryString qs) {
    		return setQueryString(qs.toString());
    	}

    	@SuppressWarnings("unchecked")
		public UserDeviceAccountURI setQueryString(UserDeviceAccountURIQueryString qs) {
    		super.setQueryString(qs);
    		return this;
    	}

    	public UserDeviceAccountURIQueryString getQueryString() {
    		if(!hasQueryString()) {
    			setQueryString(new UserDeviceAccountURIQueryString(this));
    		}
    		return (UserDeviceAccountURIQueryString) super.getQueryString();
    	}

        @SuppressWarnings("unchecked")
		public UserDeviceAccountURI getInstance(String selfUrl) {
        	URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
        	return new UserDeviceAccountURI(uri);
        }
    	
    	public class UserDeviceAccountURIQueryString extends QueryString {
    		UserDeviceAccountURI uri = null;
    		
    		@SuppressWarnings("unchecked")
			public UserDeviceAccountURIQueryString(UserDeviceAccountURI uri) {
    			super(uri);
    			this.uri = uri;
    		}
    		
    		@SuppressWarnings("unchecked")
			public UserDeviceAccountURIQueryString(UserDeviceAccountURI uri, String queryStr) {
    			super(uri, queryStr);
    			this.uri = uri;
    		}

    		public UserDeviceAccountURIQueryString setLimit(int startIndex, int noOfResults) {
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public UserDeviceAccountURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
    			super.setCriteria(criteria);
    			return this;
    		}
    		
    		public UserDeviceAccountURI build() {
    			return uri.setQueryString(this);
    		}
    	}
    }

    public static UserInfoURI getUserInfoURI(Object zaid, Object zuid) {
        return new UserInfoURI(zaid, zuid);
    }

    private static UserInfoURI getUserInfoURI(int dummy) {
        // Returns a UserInfoURI whose resource name is null; the int value is ignored.
        return new UserInfoURI(dummy);
    }

    /**
     * Typed URI for a user's UserInfo. No id follows UserInfo, so each account and user pair has
     * exactly one such path.
     */
    public static class UserInfoURI extends com.zoho.resource.URI {
    	UserInfoURI(Object zaid, Object zuid) {
    		super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserInfo"}));
    	}

        private UserInfoURI(int dummy) {
        	super("accounts", null);
        }

        @SuppressWarnings("unchecked")
		UserInfoURI(com.zoho.resource.URI uri) {
        	super("accounts", uri.getUniqueResourceName());
        	setQueryString((QueryString) uri.getQueryString());
        	setRepresentation(uri.getRepresentation());
        }

        @SuppressWarnings("unchecked")
		public UserInfoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
        	return this;
        }

        public AccountsProto.Account.User.UserInfo GET() throws ResourceException {
    		return (AccountsProto.Account.User.UserInfo)super.GET();
    	}

        public AccountsProto.Account.User.UserInfo[] GETS() throws ResourceException {
    		return (AccountsProto.Account.User.UserInfo[])super.GETS();
    	}

        public AccountsProto.Account.User.UserInfo[] next() throws ResourceException {
        	return (AccountsProto.Account.User.UserInfo[])super.next();
        }

        public AccountsProto.Account.User.UserInfo[] previous() throws ResourceException {
        	return (AccountsProto.Account.User.UserInfo[])super.previous();
        }

        public UserInfoURI POST(AccountsProto.Account.User.UserInfo m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POST(m);
        	// The result is rewrapped and given this URI's auth header, because the copying
        	// constructor does not copy it.
        	return new UserInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserInfoURI PUT(AccountsProto.Account.User.UserInfo m) throws ResourceException {
        	com.zoho.resource.URI uri = super.PUT(m);
        	return new UserInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserInfoURI POSTONPUT(AccountsProto.Account.User.UserInfo m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POSTONPUT(m);
        	return new UserInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.User.UserInfo POSTnGET(AccountsProto.Account.User.UserInfo m) throws ResourceException {
        	return (AccountsProto.Account.User.UserInfo)super.POSTnGET(m);
        }

        @SuppressWarnings("unchecked")
		public UserInfoURI setQueryString(String queryStr) {
    		return setQueryString(new UserInfoURIQueryString(this, queryStr));
    	}

    	@SuppressWarnings("unchecked")
		public UserInfoURI setQueryString(com.zoho.resource.QueryString qs) {
    		return setQueryString(qs.toString());
    	}

    	@SuppressWarnings("unchecked")
		public UserInfoURI setQueryString(UserInfoURIQueryString qs) {
    		super.setQueryString(qs);
    		return this;
    	}

    	public UserInfoURIQueryString getQueryString() {
    		if(!hasQueryString()) {
    			setQueryString(new UserInfoURIQueryString(this));
    		}
    		return (UserInfoURIQueryString) super.getQueryString();
    	}

        @SuppressWarnings("unchecked")
		public UserInfoURI getInstance(String selfUrl) {
        	URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
        	return new UserInfoURI(uri);
        }
    	
    	public class UserInfoURIQueryString extends QueryString {
    		UserInfoURI uri = null;
    		
    		@SuppressWarnings("unchecked")
			public UserInfoURIQueryString(UserInfoURI uri) {
    			super(uri);
    			this.uri = uri;
    		}
    		
    		@SuppressWarnings("unchecked")
			public UserInfoURIQueryString(UserInfoURI uri, String queryStr) {
    			super(uri, queryStr);
    			this.uri = uri;
    		}

    		public UserInfoURIQueryString setLimit(int startIndex, int noOfResults) {
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public UserInfoURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
    			super.setCriteria(criteria);
    			return this;
    		}
    		
    		public UserInfoURI build() {
    			return uri.setQueryString(this);
    		}
    	}
    }

    public static AppAccountURI getAppAccountURI(Object zaid, Object zaaid) {
        return new AppAccountURI(zaid, zaaid);
    }

    public static AppAccountURI getAppAccountURI(Object zaid) {
        return new AppAccountURI(zaid);
    }

    /**
     * Typed URI for an account's AppAccount, keyed by zaaid directly under the account with no
     * user segment.
     */
    public static class AppAccountURI extends com.zoho.resource.URI {
    	AppAccountURI(Object zaid, Object zaaid) {
    		super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid}));
    	}

    	AppAccountURI(Object zaid) {
    		// Without zaaid the path ends at the AppAccount type name.
    		super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount"}));
    	}

        @SuppressWarnings("unchecked")
		AppAccountURI(com.zoho.resource.URI uri) {
        	super("accounts", uri.getUniqueResourceName());
        	setQueryString((QueryString) uri.getQueryString());
        	setRepresentation(uri.getRepresentation());
        }

        @SuppressWarnings("unchecked")
		public AppAccountURI setAuthHeader(com.zoho.resource.AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
        	return this;
        }

        public AccountsProto.Account.AppAccount GET() throws ResourceException {
    		return (AccountsProto.Account.AppAccount)super.GET();
    	}

        public AccountsProto.Account.AppAccount[] GETS() throws ResourceException {
    		return (AccountsProto.Account.AppAccount[])super.GETS();
    	}

        public AccountsProto.Account.AppAccount[] next() throws ResourceException {
        	return (AccountsProto.Account.AppAccount[])super.next();
        }

        public AccountsProto.Account.AppAccount[] previous() throws ResourceException {
        	return (AccountsProto.Account.AppAccount[])super.previous();
        }

        public AppAccountURI POST(AccountsProto.Account.AppAccount m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POST(m);
        	// The result is rewrapped and given this URI's auth header, because the copying
        	// constructor does not copy it.
        	return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
        }

        public AppAccountURI PUT(AccountsProto.Account.AppAccount m) throws ResourceException {
        	com.zoho.resource.URI uri = super.PUT(m);
        	return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
        }

        public AppAccountURI POSTONPUT(AccountsProto.Account.AppAccount m) throws ResourceException {
        	com.zoho.resource.URI uri = super.POSTONPUT(m);
        	return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.AppAccount POSTnGET(AccountsProto.Account.AppAccount m) throws ResourceException {
        	return (AccountsProto.Account.AppAccount)super.POSTnGET(m);
        }

        @SuppressWarnings("unchecked")
		public AppAccountURI setQueryString(String queryStr) {
    		return setQueryString(new AppAccountURIQueryString(this, queryStr));
    	}

    	@SuppressWarnings("unchecked")
		public AppAccountURI setQueryString(com.zoho.resource.QueryString qs) {
    		return setQueryString(qs.toString());
    	}

    	@SuppressWarnings("unchecked")
		public AppAccountURI setQueryString(AppAccountURIQueryString qs) {
    		super.setQueryString(qs);
    		return this;
    	}

    	public AppAccountURIQueryString getQueryString() {
    		if(!hasQueryString()) {
    			setQueryString(new AppAccountURIQueryString(this));
    		}
    		return (AppAccountURIQueryString) super.getQueryString();
    	}

        @SuppressWarnings("unchecked")
		public AppAccountURI getInstance(String selfUrl) {
        	// Resolved with this URI's contexts; the auth header is not carried over.
        	URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
        	return new AppAccountURI(uri);
        }
    	
    	public class AppAccountURIQueryString extends QueryString {
    		AppAccountURI uri = null;
    		
    		@SuppressWarnings("unchecked")
			public AppAccountURIQueryString(AppAccountURI uri) {
    			super(uri);
    			this.uri = uri;
    		}
    		
    		@SuppressWarnings("unchecked")
			public AppAccountURIQueryString(AppAccountURI uri, String queryStr) {
    			super(uri, queryStr);
    			this.uri = uri;
    		}

    		public AppAccountURIQueryString setLimit(int startIndex, int noOfResults) {
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public AppAccountURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
    			super.setCriteria(criteria);
    			return this;
    		}
    		
    		public AppAccountURI build() {
    			return uri.setQueryString(this);
    		}
    	}
    }

    public static UnifiedGroupLogoURI getUnifiedGroupLogoURI(Object zaid, Object zgid, Object zglrid) {
        return new UnifiedGroupLogoURI(zaid, zgid, zglrid);
    }

    public static UnifiedGroupLogoURI getUnifiedGroupLogoURI(Object zaid, Object zgid) {
        return new UnifiedGroupLogoURI(zaid, zgid);
    }
}
