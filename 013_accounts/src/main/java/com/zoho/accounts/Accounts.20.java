package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	* This class represents the /Account/{zaid}/UnifiedGroup/{zgid}/UnifiedGroupSmartFormula/{zgsfid} URI
	*/
	public static class UnifiedGroupSmartFormulaURI extends URI
	{

		/**
		 * The constructor is package-private, so instances come from factory methods. The full
		 * form names one formula by zgsfid.
		 */
		UnifiedGroupSmartFormulaURI(Object zaid, Object zgid, Object zgsfid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "UnifiedGroup", zgid, "UnifiedGroupSmartFormula", zgsfid}));
		}

		/**
		 * Leaves off the trailing id, so the path ends at the UnifiedGroupSmartFormula collection
		 * segment.
		 */
		UnifiedGroupSmartFormulaURI(Object zaid, Object zgid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "UnifiedGroup", zgid, "UnifiedGroupSmartFormula"}));
		}

		/**
		 * Rewraps a plain URI from the base class. Only the resource name, query string and
		 * representation are carried over; the auth header is not.
		 */
		UnifiedGroupSmartFormulaURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			
			// The cast routes to setQueryString(QueryString), which rebuilds the query from its
			// text bound to this URI rather than to the source URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

        @Override
		public UnifiedGroupSmartFormulaURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			
			return this;
		}

		/**
		 * The cast holds only if the base class returned a UnifiedGroupSmartFormula; any other
		 * type throws ClassCastException here.
		 */
		@Override
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula GET() throws ResourceException
		{	
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula) super.GET();
		}
		
		/**
		 * The same cast rule applies to the array forms used for listing and paging.
		 */
		@Override
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula[] GETS() throws ResourceException
		{
		    return (AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula[] next() throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula[])super.next();
		}
		
		@Override
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula[] previous() throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula[])super.previous();
		}
				
		public UnifiedGroupSmartFormulaURI POST(AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula m) throws ResourceException
		{
			// The copy constructor does not carry the auth header, so it is set again to let the
			// returned URI make further calls with the same credentials.
			URI uri = super.POST(m);
						
			return new UnifiedGroupSmartFormulaURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UnifiedGroupSmartFormulaURI PUT(AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula m) throws ResourceException
		{
			URI uri = super.PUT(m);
			
			return new UnifiedGroupSmartFormulaURI(uri).setAuthHeader(getAuthHeader());
		}
		
	    public UnifiedGroupSmartFormulaURI POSTONPUT(AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			
			return new UnifiedGroupSmartFormulaURI(uri).setAuthHeader(getAuthHeader());
		}

        /**
         * Unlike POST, this returns the stored object rather than a URI to it.
         */
        public AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula POSTnGET(AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula m) throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula)super.POSTnGET(m);
		}
		
		@Override
		public UnifiedGroupSmartFormulaURI setQueryString(String queryStr)
		{
			// The argument's static type selects the typed overload below, so this call does not
			// loop back into either generic setter.
			return setQueryString(new UnifiedGroupSmartFormulaURIQueryString(this,queryStr));
		}
		
		@Override
		public UnifiedGroupSmartFormulaURI setQueryString(QueryString qs)
		{
			// Passing qs on directly would pick this same overload again and recurse without end.
			// Going through its text instead builds a fresh query string owned by this URI, so the
			// typed cast in getQueryString holds.
			return setQueryString(qs.toString());
		}

		public UnifiedGroupSmartFormulaURI setQueryString(UnifiedGroupSmartFormulaURIQueryString qs)
		{
			super.setQueryString(qs);
						
			return this;
		}
		
		@Override
		public UnifiedGroupSmartFormulaURIQueryString getQueryString()
		{
			// The query string is created lazily and stored on the URI, so callers can chain
			// getQueryString().setLimit(0, 50).build() without a null check.
			if(hasQueryString() == false)
			{
				setQueryString(new UnifiedGroupSmartFormulaURIQueryString(this));
			}
			
			return (UnifiedGroupSmartFormulaURIQueryString)super.getQueryString();
		}
		
		/**
		 * The result keeps this URI's REST and remote contexts but gets no auth header, unlike the
		 * URIs returned by POST, PUT and POSTONPUT.
		 */
		public UnifiedGroupSmartFormulaURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			
			return new UnifiedGroupSmartFormulaURI(uri);
		}

		/**
		 * This is a non-static inner class, so it needs an enclosing URI instance. It keeps its
		 * URI so build() can attach the finished query back to it.
		 */
		public class UnifiedGroupSmartFormulaURIQueryString extends QueryString
		{
			UnifiedGroupSmartFormulaURI uri = null;

		    public UnifiedGroupSmartFormulaURIQueryString(UnifiedGroupSmartFormulaURI uri)
		    {
		    	super(uri);
		    	
		    	this.uri = uri;
		    }

		    public UnifiedGroupSmartFormulaURIQueryString(UnifiedGroupSmartFormulaURI uri, String queryStr)
		    {
		    	super(uri, queryStr);
		    	
		    	this.uri = uri;
		    }
		    
		    /**
		     * Overridden only to narrow the return type, so chained calls keep the typed query
		     * string.
		     */
		    @Override
			public UnifiedGroupSmartFormulaURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				
				return this;
			}
			
			@Override
			public UnifiedGroupSmartFormulaURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				
				return this;
			}

			/**
			 * Sets this query string on its URI and returns that URI, ending a builder chain.
			 */
			@Override
			public UnifiedGroupSmartFormulaURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * With policy_id the URI names one routing policy; without it, it names the account's
     * RoutingPolicy collection.
     */
    public static RoutingPolicyURI getRoutingPolicyURI(Object zaid, Object policy_id)
    {
        return new RoutingPolicyURI(zaid, policy_id);
    }

    public static RoutingPolicyURI getRoutingPolicyURI(Object zaid)
    {
        return new RoutingPolicyURI(zaid);
    }

	/**
	* This class represents the /Account/{zaid}/RoutingPolicy/{policy_id} URI
	*/
	public static class RoutingPolicyURI extends URI
	{

		RoutingPolicyURI(Object zaid, Object policy_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "RoutingPolicy", policy_id}));
		}

		RoutingPolicyURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "RoutingPolicy"}));
		}

		/**
		 * Only the resource name, query string and representation are copied, as in
		 * UnifiedGroupSmartFormulaURI.
		 */
		RoutingPolicyURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			
			// The cast selects the generic setter, which re-parses the query bound to this URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

        @Override
		public RoutingPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			
			return this;
		}

		@Override
		public AccountsProto.Account.RoutingPolicy GET() throws ResourceException
		{	
			return (AccountsProto.Account.RoutingPolicy) super.GET();
		}
		
		@Override
		public AccountsProto.Account.RoutingPolicy[] GETS() throws ResourceException
		{
		    return (AccountsProto.Account.RoutingPolicy[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.RoutingPolicy[] next() throws ResourceException
		{
			return (AccountsProto.Account.RoutingPolicy[])super.next();
		}
		
		@Override
		public AccountsProto.Account.RoutingPolicy[] previous() throws ResourceException
		{
			return (AccountsProto.Account.RoutingPolicy[])super.previous();
		}
				
		public RoutingPolicyURI POST(AccountsProto.Account.RoutingPolicy m) throws ResourceException
		{
			URI uri = super.POST(m);
						
			// The auth header is set again because the copy constructor does not carry it.
			return new RoutingPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public RoutingPolicyURI PUT(AccountsProto.Account.RoutingPolicy m) throws ResourceException
		{
			URI uri = super.PUT(m);
			
			return new RoutingPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
	    public RoutingPolicyURI POSTONPUT(AccountsProto.Account.RoutingPolicy m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			
			return new RoutingPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

        public AccountsProto.Account.RoutingPolicy POSTnGET(AccountsProto.Account.RoutingPolicy m) throws ResourceException
		{
			// This returns the stored object, not its URI.
			return (AccountsProto.Account.RoutingPolicy)super.POSTnGET(m);
		}
		
		@Override
		public RoutingPolicyURI setQueryString(String queryStr)
		{
			// The typed argument selects the typed overload, so this does not recurse.
			return setQueryString(new RoutingPolicyURIQueryString(this,queryStr));
		}
		
		@Override
		public RoutingPolicyURI setQueryString(QueryString qs)
		{
			// Going through the text keeps this from calling itself and binds the query to this
			// URI.
			return setQueryString(qs.toString());
		}

		public RoutingPolicyURI setQueryString(RoutingPolicyURIQueryString qs)
		{
			super.setQueryString(qs);
						
			return this;
		}
		
		@Override
		public RoutingPolicyURIQueryString getQueryString()
		{
			// The empty query string is created on first use, so builder chains never start from
			// null.
			if(hasQueryString() == false)
			{
				setQueryString(new RoutingPolicyURIQueryString(this));
			}
			
			return (RoutingPolicyURIQueryString)super.getQueryString();
		}
		
		/**
		 * The result carries no auth header from this URI.
		 */
		public RoutingPolicyURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			
			return new RoutingPolicyURI(uri);
		}

		/**
		 * This inner class keeps its URI so build() can return it with this query attached.
		 */
		public class RoutingPolicyURIQueryString extends QueryString
		{
			RoutingPolicyURI uri = null;

		    public RoutingPolicyURIQueryString(RoutingPolicyURI uri)
		    {
		    	super(uri);
		    	
		    	this.uri = uri;
		    }

		    public RoutingPolicyURIQueryString(RoutingPolicyURI uri, String queryStr)
		    {
		    	super(uri, queryStr);
		    	
		    	this.uri = uri;
		    }
		    
		    @Override
			public RoutingPolicyURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				
				return this;
			}
			
			@Override
			public RoutingPolicyURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				
				return this;
			}

			@Override
			public RoutingPolicyURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * The two-argument form ends at the RoutingPolicyMode collection under one policy.
     */
    public static RoutingPolicyModeURI getRoutingPolicyModeURI(Object zaid, Object policy_id, Object auth_type)
    {
        return new RoutingPolicyModeURI(zaid, policy_id, auth_type);
    }

    public static RoutingPolicyModeURI getRoutingPolicyModeURI(Object zaid, Object policy_id)
    {
        return new RoutingPolicyModeURI(zaid, policy_id);
    }

	/**
	* This class represents the /Account/{zaid}/RoutingPolicy/{policy_id}/RoutingPolicyMode/{auth_type} URI
	*/
	public static class RoutingPolicyModeURI extends URI
	{

		RoutingPolicyModeURI(Object zaid, Object policy_id, Object auth_type)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "RoutingPolicy", policy_id, "RoutingPolicyMode", auth_type}));
		}

		RoutingPolicyModeURI(Object zaid, Object policy_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "RoutingPolicy", policy_id, "RoutingPolicyMode"}));
		}

		/**
		 * Only the name, query string and representation are copied; the auth header is set by the
		 * callers that need it.
		 */
		RoutingPolicyModeURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

        @Override
		public RoutingPolicyModeURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			
			return this;
		}

		@Override
		public AccountsProto.Account.RoutingPolicy.RoutingPolicyMode GET() throws ResourceException
		{	
			return (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) super.GET();
		}
		
		@Override
		public AccountsProto.Account.RoutingPolicy.RoutingPolicyMode[] GETS() throws ResourceException
		{
		    return (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.RoutingPolicy.RoutingPolicyMode[] next() throws ResourceException
		{
			return (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode[])super.next();
		}
		
		@Override
		public AccountsProto.Account.RoutingPolicy.RoutingPolicyMode[] previous() throws ResourceException
		{
			return (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode[])super.previous();
		}
				
		public RoutingPolicyModeURI POST(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode m) throws ResourceException
		{
			URI uri = super.POST(m);
						
			// The auth header is reapplied because the copy constructor drops it.
			return new RoutingPolicyModeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public RoutingPolicyModeURI PUT(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode m) throws ResourceException
		{
			URI uri = super.PUT(m);
			
			return new RoutingPolicyModeURI(uri).setAuthHeader(getAuthHeader());
		}
		
	    public RoutingPolicyModeURI POSTONPUT(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			
			return new RoutingPolicyModeURI(uri).setAuthHeader(getAuthHeader());
		}

        public AccountsProto.Account.RoutingPolicy.RoutingPolicyMode POSTnGET(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode m) throws ResourceException
		{
			return (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode)super.POSTnGET(m);
		}
		
		@Override
		public RoutingPolicyModeURI setQueryString(String queryStr)
		{
			// The typed argument avoids recursing into the generic setter.
			return setQueryString(new RoutingPolicyModeURIQueryString(this,queryStr));
		}
		
		@Override
		public RoutingPolicyModeURI setQueryString(QueryString qs)
		{
			// Passing qs itself would recurse forever; its text is re-parsed into a query string
			// owned by this URI.
			return setQueryString(qs.toString());
		}

		public RoutingPolicyModeURI setQueryString(RoutingPolicyModeURIQueryString qs)
		{
			super.setQueryString(qs);
						
			return this;
		}
		
		@Override
		public RoutingPolicyModeURIQueryString getQueryString()
		{
			// The query string is created lazily so chaining on getQueryString always has a
			// target.
			if(hasQueryString() == false)
			{
				setQueryString(new RoutingPolicyModeURIQueryString(this));
			}
			
			return (RoutingPolicyModeURIQueryString)super.getQueryString();
		}
		
		public RoutingPolicyModeURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			
			return new RoutingPolicyModeURI(uri);
		}

		/**
		 * This inner class holds its URI for build().
		 */
		public class RoutingPolicyModeURIQueryString extends QueryString
		{
			RoutingPolicyModeURI uri = null;

		    public RoutingPolicyModeURIQueryString(RoutingPolicyModeURI uri)
		    {
		    	super(uri);
		    	
		    	this.uri = uri;
		    }

		    public RoutingPolicyModeURIQueryString(RoutingPolicyModeURI uri, String queryStr)
		    {
		    	super(uri, queryStr);
		    	
		    	this.uri = uri;
		    }
		    
		    @Override
			public RoutingPolicyModeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				
				return this;
			}
			
			@Override
			public RoutingPolicyModeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				
				return this;
			}

			@Override
			public RoutingPolicyModeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * Without device_token_apl, the path ends at the UserDevice collection of the user.
     */
    public static UserDeviceURI getUserDeviceURI(Object zaid, Object zuid, Object device_token_apl)
    {
        return new UserDeviceURI(zaid, zuid, device_token_apl);
    }

    public static UserDeviceURI getUserDeviceURI(Object zaid, Object zuid)
    {
        return new UserDeviceURI(zaid, zuid);
    }

	/**
	* This class represents the /Account/{zaid}/User/{zuid}/UserDevice/{device_token_apl} URI
	*/
	public static class UserDeviceURI extends URI
	{

		UserDeviceURI(Object zaid, Object zuid, Object device_token_apl)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDevice", device_token_apl}));
		}

		UserDeviceURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDevice"}));
		}

		/**
		 * The auth header is not copied here, only the name, query string and representation.
		 */
		UserDeviceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

        @Override
		public UserDeviceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserDevice GET() throws ResourceException
		{	
			return (AccountsProto.Account.User.UserDevice) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.UserDevice[] GETS() throws ResourceException
		{
		    return (AccountsProto.Account.User.UserDevice[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.UserDevice[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice[])super.next();
		}
		
		@Override
		public AccountsProto.Account.User.UserDevice[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice[])super.previous();
		}
				
		public UserDeviceURI POST(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			URI uri = super.POST(m);
						
			// The auth header is set again on the rewrapped URI.
			return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserDeviceURI PUT(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			URI uri = super.PUT(m);
			
			return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		
	    public UserDeviceURI POSTONPUT(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			
			return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}

        public AccountsProto.Account.User.UserDevice POSTnGET(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice)super.POSTnGET(m);
		}
		
		@Override
		public UserDeviceURI setQueryString(String queryStr)
		{
			// The typed argument picks the typed overload, so this does not loop.
			return setQueryString(new UserDeviceURIQueryString(this,queryStr));
		}
		
		@Override
		public UserDeviceURI setQueryString(QueryString qs)
		{
			// Re-parsing the text binds the query to this URI and avoids calling this overload
			// again.
			return setQueryString(qs.toString());
		}

		public UserDeviceURI setQueryString(UserDeviceURIQueryString qs)
		{
			super.setQueryString(qs);
						
			return this;
		}
		
		@Override
		public UserDeviceURIQueryString getQueryString()
		{
			// The query string is created on first use so getQueryString never returns null.
			if(hasQueryString() == false)
			{
				setQueryString(new UserDeviceURIQueryString(this));
			}
			
			return (UserDeviceURIQueryString)super.getQueryString();
		}
		
		/**
		 * The returned URI has no auth header from this one.
		 */
		public UserDeviceURI getInstance(String selfUrl) 
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			
			return new UserDeviceURI(uri);
		}

		/**
		 * This inner class keeps its URI so build() can attach the query back to it.
		 */
		public class UserDeviceURIQueryString extends QueryString
		{
			UserDeviceURI uri = null;

		    public UserDeviceURIQueryString(UserDeviceURI uri)
		    {
		    	super(uri);
		    	
		    	this.uri = uri;
		    }

		    public UserDeviceURIQueryString(UserDeviceURI uri, String queryStr)
		    {
		    	super(uri, queryStr);
		    	
		    	this.uri = uri;
		    }
		    
		    @Override
			public UserDeviceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				
				return this;
			}
			
			@Override
			public UserDeviceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				
				return this;
			}

			@Override
			public UserDeviceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * With zuid the URI names one member; the three-argument form leaves zuid off.
     */
    public static UnifiedGroupMemberURI getUnifiedGroupMemberURI(Object zaid, Object zgid, Object zgrid, Object zuid)
    {
        return new UnifiedGroupMemberURI(zaid, zgid, zgrid, zuid);
    }

    public static UnifiedGroupMemberURI getUnifiedGroupMemberURI(Object zaid, Object zgid, Object zgrid)
    {
        return new UnifiedGroupMemberURI(zaid, zgid, zgrid);
    }
}
