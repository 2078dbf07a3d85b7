package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources nested under an account. Each nested class fixes the service
 * name "accounts" and narrows the base URI calls to one resource type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts 
{
	/**
	 * URI for a member of a realm inside a unified group of an account.
	 */
	public static class UnifiedGroupMemberURI extends URI
	{
		/**
		 * Segments alternate type name and id. With zaid 1, zgid 2, zgrid 3 and zuid 4 they are
		 * Account, 1, UnifiedGroup, 2, UnifiedGroupRealm, 3, UnifiedGroupMember, 4, joined by '/'.
		 */
		UnifiedGroupMemberURI(Object zaid,Object zgid,Object zgrid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupRealm",zgrid,"UnifiedGroupMember",zuid}));
		}
		/**
		 * Same path but ending at the type name with no member id, so it addresses the members of
		 * the realm as a collection.
		 */
		UnifiedGroupMemberURI(Object zaid,Object zgid,Object zgrid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupRealm",zgrid,"UnifiedGroupMember"}));
		}
		/**
		 * Rewraps a generic URI. The query string goes through the setQueryString(QueryString)
		 * overload, so it is rebuilt from its text and bound to this instance. The auth header is
		 * not carried over here, so callers must set it again.
		 */
		UnifiedGroupMemberURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public UnifiedGroupMemberURI setAuthHeader(AuthHeader header)
		{
			super.setAuthHeader(header);
			return this;
		}
		/**
		 * The cast throws ClassCastException if the response is not a UnifiedGroupMember.
		 */
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember [] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember [] )super.GETS();
		}
		/**
		 * Pages forward through a result list. Like previous(), it casts the page to the typed
		 * array.
		 */
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember [] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember [] )super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember [] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember [] )super.previous();
		}
		/**
		 * The URI returned by the base call is rewrapped so callers keep the typed API. The auth
		 * header is copied explicitly because the rewrapping constructor does not copy it. PUT and
		 * POSTONPUT follow the same rule.
		 */
		public UnifiedGroupMemberURI POST(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember m)throws ResourceException
		{
			URI uri = super.POST(m);
			return new UnifiedGroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public UnifiedGroupMemberURI PUT(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UnifiedGroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public UnifiedGroupMemberURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UnifiedGroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored object, not a URI, so no rewrapping or auth copy is needed.
		 */
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember POSTnGET(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember)super.POSTnGET(m);
		}
		/**
		 * Parses the text into a query string owned by this URI.
		 */
		public UnifiedGroupMemberURI setQueryString(String str)
		{
			return this.setQueryString(new UnifiedGroupMemberURIQueryString(this,str));
		}
		/**
		 * Round-trips through text so a query string made for another URI is rebound to this one.
		 * A value whose static type is the typed subclass resolves to the next overload instead
		 * and is stored as is.
		 */
		public UnifiedGroupMemberURI setQueryString(QueryString query)
		{
			return this.setQueryString(query.toString());
		}
		public UnifiedGroupMemberURI setQueryString(UnifiedGroupMemberURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		/**
		 * Creates an empty typed query string on first use so setLimit and setCriteria can be
		 * chained. The cast holds because every setter in this class stores the typed subclass.
		 */
		public UnifiedGroupMemberURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new UnifiedGroupMemberURIQueryString(this));
			}
			return (UnifiedGroupMemberURIQueryString) super.getQueryString();
		}

		/**
		 * Query string that keeps the URI it was made for, so build() can hand back the typed URI
		 * after chaining.
		 */
		public class UnifiedGroupMemberURIQueryString extends QueryString
		{
			UnifiedGroupMemberURI uri = null;
			public UnifiedGroupMemberURIQueryString(UnifiedGroupMemberURI uri) 
			{
				super(uri);
				this.uri = uri;
			}
			public UnifiedGroupMemberURIQueryString(UnifiedGroupMemberURI uri, String query) 
			{
				super(uri,query);
				this.uri = uri;
			}
			public UnifiedGroupMemberURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UnifiedGroupMemberURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches this query string to its URI, replacing any earlier one, and returns that
			 * URI.
			 */
			public UnifiedGroupMemberURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
		/**
		 * Resolves the string with this instance's REST and switched remote contexts, so the new
		 * URI uses the same contexts, then wraps it in the typed class.
		 */
		public UnifiedGroupMemberURI getInstance(String uri)
		{
			URI temp = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),uri);
			return new UnifiedGroupMemberURI(temp);
		}
	}
	/**
	 * Factory for a single member. Segments: Account, zaid, AppAccount, zaaid, AppAccountMember,
	 * zid.
	 */
	public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid,Object zaaid,Object zid)
	{
		return new DeprecatedAppAccountMemberURI(zaid,zaaid,zid);
	}
	/**
	 * Factory for the member collection of an app account, with no member id.
	 */
	public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid,Object zaaid)
	{
		return new DeprecatedAppAccountMemberURI(zaid,zaaid);
	}
	/**
	 * URI for a member of an app account. Its methods follow the same rules as
	 * UnifiedGroupMemberURI.
	 */
	public static class DeprecatedAppAccountMemberURI extends URI
	{
		DeprecatedAppAccountMemberURI(Object zaid,Object zaaid,Object zid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountMember",zid}));
		}
		DeprecatedAppAccountMemberURI(Object zaid,Object zaaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountMember"}));
		}
		/**
		 * Rewraps a generic URI. The auth header is not copied, so POST, PUT and POSTONPUT set it
		 * after wrapping.
		 */
		DeprecatedAppAccountMemberURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public DeprecatedAppAccountMemberURI setAuthHeader(AuthHeader header)
		{
			super.setAuthHeader(header);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember [] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember [] )super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember [] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember [] )super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember [] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember [] )super.previous();
		}
		/**
		 * Rewrapped so the typed API survives, with the auth header carried over by hand.
		 */
		public DeprecatedAppAccountMemberURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember m)throws ResourceException
		{
			URI uri = super.POST(m);
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public DeprecatedAppAccountMemberURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public DeprecatedAppAccountMemberURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountMember)super.POSTnGET(m);
		}
		public DeprecatedAppAccountMemberURI setQueryString(String str)
		{
			return this.setQueryString(new DeprecatedAppAccountMemberURIQueryString(this,str));
		}
		public DeprecatedAppAccountMemberURI setQueryString(QueryString query)
		{
			return this.setQueryString(query.toString());
		}
		public DeprecatedAppAccountMemberURI setQueryString(DeprecatedAppAccountMemberURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		/**
		 * Lazily creates an empty typed query string. The cast relies on every setter here storing
		 * the typed subclass.
		 */
		public DeprecatedAppAccountMemberURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new DeprecatedAppAccountMemberURIQueryString(this));
			}
			return (DeprecatedAppAccountMemberURIQueryString) super.getQueryString();
		}

		public class DeprecatedAppAccountMemberURIQueryString extends QueryString
		{
			DeprecatedAppAccountMemberURI uri = null;
			public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri) 
			{
				super(uri);
				this.uri = uri;
			}
			public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri, String query) 
			{
				super(uri,query);
				this.uri = uri;
			}
			public DeprecatedAppAccountMemberURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public DeprecatedAppAccountMemberURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public DeprecatedAppAccountMemberURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
		/**
		 * Parses the string in this instance's contexts and rewraps it.
		 */
		public DeprecatedAppAccountMemberURI getInstance(String uri)
		{
			URI temp = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),uri);
			return new DeprecatedAppAccountMemberURI(temp);
		}
	}
	/**
	 * Factory for one condition. With zaid 1, policy_id 2 and condition_id 3 the segments are
	 * Account, 1, RoutingPolicy, 2, RoutingPolicyCondition, 3.
	 */
	public static RoutingPolicyConditionURI getRoutingPolicyConditionURI(Object zaid,Object policy_id,Object condition_id)
	{
		return new RoutingPolicyConditionURI(zaid,policy_id,condition_id);
	}
	/**
	 * Factory for the condition collection of a routing policy.
	 */
	public static RoutingPolicyConditionURI getRoutingPolicyConditionURI(Object zaid,Object policy_id)
	{
		return new RoutingPolicyConditionURI(zaid,policy_id);
	}
	/**
	 * URI for a condition of a routing policy in an account. Its methods follow the same rules as
	 * UnifiedGroupMemberURI.
	 */
	public static class RoutingPolicyConditionURI extends URI
	{
		RoutingPolicyConditionURI(Object zaid,Object policy_id,Object condition_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"RoutingPolicy",policy_id,"RoutingPolicyCondition",condition_id}));
		}
		RoutingPolicyConditionURI(Object zaid,Object policy_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"RoutingPolicy",policy_id,"RoutingPolicyCondition"}));
		}
		/**
		 * Rewraps a generic URI without its auth header, which callers set again.
		 */
		RoutingPolicyConditionURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public RoutingPolicyConditionURI setAuthHeader(AuthHeader header)
		{
			super.setAuthHeader(header);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition [] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition [] )super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition [] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition [] )super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition [] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition [] )super.previous();
		}
		/**
		 * Rewrapped so the typed API survives, with the auth header carried over by hand.
		 */
		public RoutingPolicyConditionURI POST(com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition m)throws ResourceException
		{
			URI uri = super.POST(m);
			return new RoutingPolicyConditionURI(uri).setAuthHeader(getAuthHeader());
		}
		public RoutingPolicyConditionURI PUT(com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RoutingPolicyConditionURI(uri).setAuthHeader(getAuthHeader());
		}
		public RoutingPolicyConditionURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RoutingPolicyConditionURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition POSTnGET(com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyCondition)super.POSTnGET(m);
		}
		public RoutingPolicyConditionURI setQueryString(String str)
		{
			return this.setQueryString(new RoutingPolicyConditionURIQueryString(this,str));
		}
		public RoutingPolicyConditionURI setQueryString(QueryString query)
		{
			return this.setQueryString(query.toString());
		}
		public RoutingPolicyConditionURI setQueryString(RoutingPolicyConditionURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		/**
		 * Lazily creates an empty typed query string. The cast relies on every setter here storing
		 * the typed subclass.
		 */
		public RoutingPolicyConditionURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new RoutingPolicyConditionURIQueryString(this));
			}
			return (RoutingPolicyConditionURIQueryString) super.getQueryString();
		}

		public class RoutingPolicyConditionURIQueryString extends QueryString
		{
			RoutingPolicyConditionURI uri = null;
			public RoutingPolicyConditionURIQueryString(RoutingPolicyConditionURI uri) 
			{
				super(uri);
				this.uri = uri;
			}
			public RoutingPolicyConditionURIQueryString(RoutingPolicyConditionURI uri, String query) 
			{
				super(uri,query);
				this.uri = uri;
			}
			public RoutingPolicyConditionURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public RoutingPolicyConditionURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public RoutingPolicyConditionURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
		/**
		 * Parses the string in this instance's contexts and rewraps it.
		 */
		public RoutingPolicyConditionURI getInstance(String uri)
		{
			URI temp = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),uri);
			return new RoutingPolicyConditionURI(temp);
		}
	}
	/**
	 * Factory for one realm. Segments: Account, zaid, UnifiedGroup, zgid, UnifiedGroupRealm,
	 * zgrid.
	 */
	public static UnifiedGroupRealmURI getUnifiedGroupRealmURI(Object zaid,Object zgid,Object zgrid)
	{
		return new UnifiedGroupRealmURI(zaid,zgid,zgrid);
	}
	/**
	 * Factory for the realm collection of a unified group.
	 */
	public static UnifiedGroupRealmURI getUnifiedGroupRealmURI(Object zaid,Object zgid)
	{
		return new UnifiedGroupRealmURI(zaid,zgid);
	}
	/**
	 * URI for a realm inside a unified group. This is the parent path of UnifiedGroupMemberURI,
	 * and its methods follow the same rules.
	 */
	public static class UnifiedGroupRealmURI extends URI
	{
		UnifiedGroupRealmURI(Object zaid,Object zgid,Object zgrid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupRealm",zgrid}));
		}
		UnifiedGroupRealmURI(Object zaid,Object zgid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupRealm"}));
		}
		/**
		 * Rewraps a generic URI without its auth header, which callers set again.
		 */
		UnifiedGroupRealmURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public UnifiedGroupRealmURI setAuthHeader(AuthHeader header)
		{
			super.setAuthHeader(header);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm [] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm [] )super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm [] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm [] )super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm [] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm [] )super.previous();
		}
		/**
		 * Rewrapped so the typed API survives, with the auth header carried over by hand.
		 */
		public UnifiedGroupRealmURI POST(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm m)throws ResourceException
		{
			URI uri = super.POST(m);
			return new UnifiedGroupRealmURI(uri).setAuthHeader(getAuthHeader());
		}
		public UnifiedGroupRealmURI PUT(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UnifiedGroupRealmURI(uri).setAuthHeader(getAuthHeader());
		}
		public UnifiedGroupRealmURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UnifiedGroupRealmURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm POSTnGET(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm)super.POSTnGET(m);
		}
		public UnifiedGroupRealmURI setQueryString(String str)
		{
			return this.setQueryString(new UnifiedGroupRealmURIQueryString(this,str));
		}
		public UnifiedGroupRealmURI setQueryString(QueryString query)
		{
			return this.setQueryString(query.toString());
		}
		public UnifiedGroupRealmURI setQueryString(UnifiedGroupRealmURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		/**
		 * Lazily creates an empty typed query string. The cast relies on every setter here storing
		 * the typed subclass.
		 */
		public UnifiedGroupRealmURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new UnifiedGroupRealmURIQueryString(this));
			}
			return (UnifiedGroupRealmURIQueryString) super.getQueryString();
		}

		public class UnifiedGroupRealmURIQueryString extends QueryString
		{
			UnifiedGroupRealmURI uri = null;
			public UnifiedGroupRealmURIQueryString(UnifiedGroupRealmURI uri) 
			{
				super(uri);
				this.uri = uri;
			}
			public UnifiedGroupRealmURIQueryString(UnifiedGroupRealmURI uri, String query) 
			{
				super(uri,query);
				this.uri = uri;
			}
			public UnifiedGroupRealmURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UnifiedGroupRealmURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public UnifiedGroupRealmURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
		/**
		 * Parses the string in this instance's contexts and rewraps it.
		 */
		public UnifiedGroupRealmURI getInstance(String uri)
		{
			URI temp = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),uri);
			return new UnifiedGroupRealmURI(temp);
		}
	}
	/**
	 * Factory addressing one entry by token_id under the given account and user.
	 */
	public static UserSecretKeyURI getUserSecretKeyURI(Object zaid,Object zuid,Object token_id)
	{
		return new UserSecretKeyURI(zaid,zuid,token_id);
	}

	/**
	 * Factory for the same path without token_id.
	 */
	public static UserSecretKeyURI getUserSecretKeyURI(Object zaid,Object zuid)
	{
		return new UserSecretKeyURI(zaid,zuid);
	}
}
