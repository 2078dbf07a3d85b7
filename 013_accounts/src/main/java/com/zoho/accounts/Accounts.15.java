package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts{
	/**
	* Wrapper Class for <code>OIDCApp</code> resource.
	* Contains methods to select, create and update <code>OIDCApp</code> resources.
	*/
	public static class OIDCAppURI extends URI
	{
		/**
		 * The last id selects one OIDCApp. The segments are passed to combine with '/' as
		 * separator, in this fixed order, under the "accounts" context.
		 */
		OIDCAppURI(Object zaid,Object zaaid,Object app_id,Object client_zid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"OIDCApp",client_zid}));
		}
		/**
		 * Without client_zid the path ends at the OIDCApp collection, which is the form GETS,
		 * next, previous and POST work on.
		 */
		OIDCAppURI(Object zaid,Object zaaid,Object app_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"OIDCApp"}));
		}
		/**
		 * The text of the query string is copied through setQueryString(QueryString) and rebuilt
		 * against this instance. The auth header is not copied, so callers that need it set it
		 * afterwards.
		 */
		OIDCAppURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
        public OIDCAppURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
			return this;
        }
		/**
		 * The cast throws ClassCastException if the base call returns a different resource type.
		 * The same holds for every typed GET, GETS, next, previous and POSTnGET.
		 */
		public AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp GET() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp)super.GET();
        }
		public AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp[])super.GETS();
        }
		public AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp[] next() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp[])super.next();
        }
		public AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp[] previous() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp[])super.previous();
        }
		/**
		 * The URI returned by the base call is rewrapped so callers keep the typed methods. The
		 * current auth header is copied because the copy constructor does not carry it.
		 */
		public OIDCAppURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp m) throws ResourceException
        {
			URI uri = super.POST(m);
			return new OIDCAppURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public OIDCAppURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp m) throws ResourceException
        {
			URI uri = super.PUT(m);
			return new OIDCAppURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public OIDCAppURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp m) throws ResourceException
        {
			URI uri = super.POSTONPUT(m);
			return new OIDCAppURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp m) throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp)super.POSTnGET(m);
        }
		@Override
        public OIDCAppURI setQueryString(String queryStr)
        {
            // Overload choice matters here: the argument's static type is OIDCAppURIQueryString,
            // so this goes to the typed overload below and does not loop back through
            // setQueryString(QueryString).
            return setQueryString(new OIDCAppURIQueryString(this,queryStr));
        }
        @Override
        public OIDCAppURI setQueryString(QueryString qs)
        {
            // Any QueryString, including one bound to another URI, is turned into text and rebuilt
            // as a query string bound to this URI. Only then can getQueryString's cast succeed and
            // build() return this instance.
            return setQueryString(qs.toString());
        }
        public OIDCAppURI setQueryString(OIDCAppURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
		@Override
        public OIDCAppURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                this.setQueryString(new OIDCAppURIQueryString(this));
            }
            return (OIDCAppURIQueryString)super.getQueryString();
        }
        /**
         * The returned instance has no auth header set here, unlike the results of POST, PUT and
         * POSTONPUT.
         */
        public OIDCAppURI getInstance(String selfUrl)
        {
            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new OIDCAppURI(uri);
        }
		/**
		 * This is an inner class, so it also holds the enclosing URI. build() uses the uri field
		 * given to the constructor instead.
		 */
		public  class OIDCAppURIQueryString extends QueryString
        {
			OIDCAppURI uri=null;
            public OIDCAppURIQueryString(OIDCAppURI uri)
            {
                super(uri);
				this.uri=uri;
			}
            public OIDCAppURIQueryString(OIDCAppURI uri,String queryStr)
            {
                super(uri,queryStr);
				this.uri=uri;
			}
            /**
             * The override only narrows the return type, so calls can be chained before build().
             */
            @Override
            public OIDCAppURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }
            @Override
            public OIDCAppURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            /**
             * Attaches this query string to its bound URI and returns that URI, ready for GET or
             * GETS.
             */
            public OIDCAppURI build()
            {
                return uri.setQueryString(this);
            }
		}
	}
	/**
	 * The token is the last path segment. Use the two-argument form to address the user's whole
	 * AuthToken collection.
	 */
	public static AuthTokenURI getAuthTokenURI(Object zaid,Object zuid,Object token)
	{
		return new AuthTokenURI(zaid,zuid,token);
	}
	public static AuthTokenURI getAuthTokenURI(Object zaid,Object zuid)
	{
		return new AuthTokenURI(zaid,zuid);
	}
	/**
	* Wrapper Class for <code>AuthToken</code> resource, returned from {@link Accounts#getAuthTokenURI}.
	* Contains methods to select, create and update <code>AuthToken</code> resources.
	*/
	public static class AuthTokenURI extends URI
	{
		/**
		 * The path is Account, zaid, User, zuid, AuthToken, token. With zaid 5, zuid 7 and token
		 * "a", the segments are "Account", 5, "User", 7, "AuthToken", "a".
		 */
		AuthTokenURI(Object zaid,Object zuid,Object token)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AuthToken",token}));
		}
		/**
		 * Leaving out token addresses the AuthToken collection under the user.
		 */
		AuthTokenURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AuthToken"}));
		}
		/**
		 * Same copy rule as the other typed URIs: the query text and representation are copied,
		 * the auth header is not.
		 */
		AuthTokenURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
        public AuthTokenURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
			return this;
        }
		public AccountsProto.Account.User.AuthToken GET() throws ResourceException
        {
            return (AccountsProto.Account.User.AuthToken)super.GET();
        }
		public AccountsProto.Account.User.AuthToken[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.User.AuthToken[])super.GETS();
        }
		public AccountsProto.Account.User.AuthToken[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.AuthToken[])super.next();
        }
		public AccountsProto.Account.User.AuthToken[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.AuthToken[])super.previous();
        }
		/**
		 * The auth header is carried over to the returned URI because the copy constructor leaves
		 * it unset.
		 */
		public AuthTokenURI POST(AccountsProto.Account.User.AuthToken m) throws ResourceException
        {
			URI uri = super.POST(m);
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AuthTokenURI PUT(AccountsProto.Account.User.AuthToken m) throws ResourceException
        {
			URI uri = super.PUT(m);
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AuthTokenURI POSTONPUT(AccountsProto.Account.User.AuthToken m) throws ResourceException
        {
			URI uri = super.POSTONPUT(m);
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AccountsProto.Account.User.AuthToken POSTnGET(AccountsProto.Account.User.AuthToken m) throws ResourceException
        {
            return (AccountsProto.Account.User.AuthToken)super.POSTnGET(m);
        }
		@Override
        public AuthTokenURI setQueryString(String queryStr)
        {
            return setQueryString(new AuthTokenURIQueryString(this,queryStr));
        }
        @Override
        public AuthTokenURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public AuthTokenURI setQueryString(AuthTokenURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
		@Override
        public AuthTokenURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                this.setQueryString(new AuthTokenURIQueryString(this));
            }
            return (AuthTokenURIQueryString)super.getQueryString();
        }
        public AuthTokenURI getInstance(String selfUrl)
        {
            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AuthTokenURI(uri);
        }
		public  class AuthTokenURIQueryString extends QueryString
        {
			AuthTokenURI uri=null;
            public AuthTokenURIQueryString(AuthTokenURI uri)
            {
                super(uri);
				this.uri=uri;
			}
            public AuthTokenURIQueryString(AuthTokenURI uri,String queryStr)
            {
                super(uri,queryStr);
				this.uri=uri;
			}
            @Override
            public AuthTokenURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }
            @Override
            public AuthTokenURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            public AuthTokenURI build()
            {
                return uri.setQueryString(this);
            }
		}
	}
	/**
	 * Pass target_zoid for one policy, or use the one-argument form for the account's policy
	 * collection.
	 */
	public static MultiDCPolicyURI getMultiDCPolicyURI(Object zaid,Object target_zoid)
	{
		return new MultiDCPolicyURI(zaid,target_zoid);
	}
	public static MultiDCPolicyURI getMultiDCPolicyURI(Object zaid)
	{
		return new MultiDCPolicyURI(zaid);
	}
	/**
	* Wrapper Class for <code>MultiDCPolicy</code> resource, returned from {@link Accounts#getMultiDCPolicyURI}.
	* Contains methods to select, create and update <code>MultiDCPolicy</code> resources.
	*/
	public static class MultiDCPolicyURI extends URI
	{
		/**
		 * target_zoid is the final segment. Leaving it out, as the one-argument form does,
		 * addresses the MultiDCPolicy collection of the account.
		 */
		MultiDCPolicyURI(Object zaid,Object target_zoid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"MultiDCPolicy",target_zoid}));
		}
		MultiDCPolicyURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"MultiDCPolicy"}));
		}
		/**
		 * Only the query text and representation are copied, so the auth header has to be set
		 * again.
		 */
		MultiDCPolicyURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
        public MultiDCPolicyURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
			return this;
        }
		public AccountsProto.Account.MultiDCPolicy GET() throws ResourceException
        {
            return (AccountsProto.Account.MultiDCPolicy)super.GET();
        }
		public AccountsProto.Account.MultiDCPolicy[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.MultiDCPolicy[])super.GETS();
        }
		public AccountsProto.Account.MultiDCPolicy[] next() throws ResourceException
        {
            return (AccountsProto.Account.MultiDCPolicy[])super.next();
        }
		public AccountsProto.Account.MultiDCPolicy[] previous() throws ResourceException
        {
            return (AccountsProto.Account.MultiDCPolicy[])super.previous();
        }
		/**
		 * The result is rewrapped as MultiDCPolicyURI with this instance's auth header.
		 */
		public MultiDCPolicyURI POST(AccountsProto.Account.MultiDCPolicy m) throws ResourceException
        {
			URI uri = super.POST(m);
			return new MultiDCPolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public MultiDCPolicyURI PUT(AccountsProto.Account.MultiDCPolicy m) throws ResourceException
        {
			URI uri = super.PUT(m);
			return new MultiDCPolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public MultiDCPolicyURI POSTONPUT(AccountsProto.Account.MultiDCPolicy m) throws ResourceException
        {
			URI uri = super.POSTONPUT(m);
			return new MultiDCPolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AccountsProto.Account.MultiDCPolicy POSTnGET(AccountsProto.Account.MultiDCPolicy m) throws ResourceException
        {
            return (AccountsProto.Account.MultiDCPolicy)super.POSTnGET(m);
        }
		@Override
        public MultiDCPolicyURI setQueryString(String queryStr)
        {
            return setQueryString(new MultiDCPolicyURIQueryString(this,queryStr));
        }
        @Override
        public MultiDCPolicyURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public MultiDCPolicyURI setQueryString(MultiDCPolicyURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
		@Override
        public MultiDCPolicyURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                this.setQueryString(new MultiDCPolicyURIQueryString(this));
            }
            return (MultiDCPolicyURIQueryString)super.getQueryString();
        }
        public MultiDCPolicyURI getInstance(String selfUrl)
        {
            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new MultiDCPolicyURI(uri);
        }
		public  class MultiDCPolicyURIQueryString extends QueryString
        {
			MultiDCPolicyURI uri=null;
            public MultiDCPolicyURIQueryString(MultiDCPolicyURI uri)
            {
                super(uri);
				this.uri=uri;
			}
            public MultiDCPolicyURIQueryString(MultiDCPolicyURI uri,String queryStr)
            {
                super(uri,queryStr);
				this.uri=uri;
			}
            @Override
            public MultiDCPolicyURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }
            @Override
            public MultiDCPolicyURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            public MultiDCPolicyURI build()
            {
                return uri.setQueryString(this);
            }
		}
	}
	/**
	 * Pass address_type for one address, or use the two-argument form for all of the user's
	 * addresses.
	 */
	public static AddressURI getAddressURI(Object zaid,Object zuid,Object address_type)
	{
		return new AddressURI(zaid,zuid,address_type);
	}
	public static AddressURI getAddressURI(Object zaid,Object zuid)
	{
		return new AddressURI(zaid,zuid);
	}
	/**
	* Wrapper Class for <code>Address</code> resource, returned from {@link Accounts#getAddressURI}.
	* Contains methods to select, create and update <code>Address</code> resources.
	*/
	public static class AddressURI extends URI
	{
		/**
		 * address_type is the final segment, after Account, zaid, User and zuid.
		 */
		AddressURI(Object zaid,Object zuid,Object address_type)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"Address",address_type}));
		}
		AddressURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"Address"}));
		}
		/**
		 * The auth header is not copied here. POST, PUT and POSTONPUT set it on the new instance
		 * themselves.
		 */
		AddressURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
        public AddressURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
			return this;
        }
		public AccountsProto.Account.User.Address GET() throws ResourceException
        {
            return (AccountsProto.Account.User.Address)super.GET();
        }
		public AccountsProto.Account.User.Address[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.User.Address[])super.GETS();
        }
		public AccountsProto.Account.User.Address[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.Address[])super.next();
        }
		public AccountsProto.Account.User.Address[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.Address[])super.previous();
        }
		/**
		 * Rewraps the resulting URI and carries over the auth header.
		 */
		public AddressURI POST(AccountsProto.Account.User.Address m) throws ResourceException
        {
			URI uri = super.POST(m);
			return new AddressURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AddressURI PUT(AccountsProto.Account.User.Address m) throws ResourceException
        {
			URI uri = super.PUT(m);
			return new AddressURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AddressURI POSTONPUT(AccountsProto.Account.User.Address m) throws ResourceException
        {
			URI uri = super.POSTONPUT(m);
			return new AddressURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AccountsProto.Account.User.Address POSTnGET(AccountsProto.Account.User.Address m) throws ResourceException
        {
            return (AccountsProto.Account.User.Address)super.POSTnGET(m);
        }
		@Override
        public AddressURI setQueryString(String queryStr)
        {
            return setQueryString(new AddressURIQueryString(this,queryStr));
        }
        @Override
        public AddressURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public AddressURI setQueryString(AddressURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
		@Override
        public AddressURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                this.setQueryString(new AddressURIQueryString(this));
            }
            return (AddressURIQueryString)super.getQueryString();
        }
        public AddressURI getInstance(String selfUrl)
        {
            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AddressURI(uri);
        }
		public  class AddressURIQueryString extends QueryString
        {
			AddressURI uri=null;
            public AddressURIQueryString(AddressURI uri)
            {
                super(uri);
				this.uri=uri;
			}
            public AddressURIQueryString(AddressURI uri,String queryStr)
            {
                super(uri,queryStr);
				this.uri=uri;
			}
            @Override
            public AddressURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }
            @Override
            public AddressURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            public AddressURI build()
            {
                return uri.setQueryString(this);
            }
		}
	}
	/**
	 * Pass license_attribute_key for one license entry, or use the two-argument form for the whole
	 * collection.
	 */
	public static LicenseURI getLicenseURI(Object zaid,Object zaaid,Object license_attribute_key)
	{
		return new LicenseURI(zaid,zaaid,license_attribute_key);
	}
	public static LicenseURI getLicenseURI(Object zaid,Object zaaid)
	{
		return new LicenseURI(zaid,zaaid);
	}
	/**
	* Wrapper Class for <code>License</code> resource, returned from {@link Accounts#getLicenseURI}.
	* Contains methods to select, create and update <code>License</code> resources.
	*/
	public static class LicenseURI extends URI
	{
		/**
		 * The path is Account, zaid, AppAccount, zaaid, License, license_attribute_key. It runs
		 * under the app account, not under a user.
		 */
		LicenseURI(Object zaid,Object zaaid,Object license_attribute_key)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"License",license_attribute_key}));
		}
		LicenseURI(Object zaid,Object zaaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"License"}));
		}
		/**
		 * Copies the query text and representation only. The auth header is set by the callers
		 * that need it.
		 */
		LicenseURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
        public LicenseURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
			return this;
        }
		public AccountsProto.Account.AppAccount.License GET() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.License)super.GET();
        }
		public AccountsProto.Account.AppAccount.License[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.License[])super.GETS();
        }
		public AccountsProto.Account.AppAccount.License[] next() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.License[])super.next();
        }
		public AccountsProto.Account.AppAccount.License[] previous() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.License[])super.previous();
        }
		/**
		 * The auth header is carried onto the rewrapped URI.
		 */
		public LicenseURI POST(AccountsProto.Account.AppAccount.License m) throws ResourceException
        {
			URI uri = super.POST(m);
			return new LicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public LicenseURI PUT(AccountsProto.Account.AppAccount.License m) throws ResourceException
        {
			URI uri = super.PUT(m);
			return new LicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public LicenseURI POSTONPUT(AccountsProto.Account.AppAccount.License m) throws ResourceException
        {
			URI uri = super.POSTONPUT(m);
			return new LicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }
		public AccountsProto.Account.AppAccount.License POSTnGET(AccountsProto.Account.AppAccount.License m) throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.License)super.POSTnGET(m);
        }
		@Override
        public LicenseURI setQueryString(String queryStr)
        {
            return setQueryString(new LicenseURIQueryString(this,queryStr));
        }
        @Override
        public LicenseURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public LicenseURI setQueryString(LicenseURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
		@Override
        public LicenseURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                this.setQueryString(new LicenseURIQueryString(this));
            }
            return (LicenseURIQueryString)super.getQueryString();
        }
        public LicenseURI getInstance(String selfUrl)
        {
            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new LicenseURI(uri);
        }
		public  class LicenseURIQueryString extends QueryString
        {
			LicenseURI uri=null;
            public LicenseURIQueryString(LicenseURI uri)
            {
                super(uri);
				this.uri=uri;
			}
            public LicenseURIQueryString(LicenseURI uri,String queryStr)
            {
                super(uri,queryStr);
				this.uri=uri;
			}
            @Override
            public LicenseURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }
            @Override
            public LicenseURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            public LicenseURI build()
            {
                return uri.setQueryString(this);
            }
		}
	}
	public static AccountKYCContactURI getAccountKYCContactURI(Object zaid,Object zuid,Object email_id)
	{
		return new AccountKYCContactURI(zaid,zuid,email_id);
	}
	public static AccountKYCContactURI getAccountKYCContactURI(Object zaid,Object zuid)
	{
		return new AccountKYCContactURI(zaid,zuid);
	}
	}
