package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Typed handle for a user's UserTPSecretGroup resource. It narrows the base URI's results to
	 * the matching proto type and keeps the fluent setters returning this class.
	 */
	public  static class UserTPSecretGroupURI extends URI
	{
		/**
		 * Segments are combined with '/' in this fixed order. For example, zaid 5, zuid 7 and
		 * group_id 9 give Account/5/User/7/UserTPSecretGroup/9 under the "accounts" service.
		 */
		UserTPSecretGroupURI(Object zaid,Object zuid,Object group_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserTPSecretGroup",group_id}));
		}
		
		/**
		 * Same path without the trailing group id, addressing the whole UserTPSecretGroup
		 * collection of one user.
		 */
		UserTPSecretGroupURI(Object zaid,Object zuid){
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserTPSecretGroup"}));
		}
		/**
		 * Rebuilds the typed URI from the generic one that the base POST, PUT or POSTONPUT
		 * returned. Only the resource name, query string and representation are carried over, not
		 * the auth header.
		 */
		UserTPSecretGroupURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast makes this call the QueryString overload, which re-parses the copied query
			// into a UserTPSecretGroupURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserTPSecretGroupURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.UserTPSecretGroup GET() throws ResourceException
		{
			// The cast holds only while the base class maps this resource name to the matching
			// proto type. A mismatch fails here with ClassCastException.
			return (AccountsProto.Account.User.UserTPSecretGroup) super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserTPSecretGroup[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserTPSecretGroup[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup[]) super.next();
		}
		@Override
		public AccountsProto.Account.User.UserTPSecretGroup[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup[]) super.previous();
		}
		public UserTPSecretGroupURI POST(AccountsProto.Account.User.UserTPSecretGroup newInstance) throws ResourceException
		{
			URI uri = super.POST(newInstance);
			// Re-applies this URI's auth header, because the copy constructor leaves it out.
			// Without it, follow-up calls on the returned URI would go out without credentials.
			return new UserTPSecretGroupURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserTPSecretGroupURI PUT(AccountsProto.Account.User.UserTPSecretGroup newInstance) throws ResourceException
		{
			URI uri = super.PUT(newInstance);
			return new UserTPSecretGroupURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserTPSecretGroupURI POSTONPUT(AccountsProto.Account.User.UserTPSecretGroup newInstance) throws ResourceException
		{
			URI uri = super.POSTONPUT(newInstance);
			return new UserTPSecretGroupURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the stored entity instead of a URI to it.
		 */
		public AccountsProto.Account.User.UserTPSecretGroup POSTnGET(AccountsProto.Account.User.UserTPSecretGroup newInstance) throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup) super.POSTnGET(newInstance);
		}
		public UserTPSecretGroupURI setQueryString(String queryString)
		{
			return setQueryString(new UserTPSecretGroupURIQueryString(this,queryString));
		}
		/**
		 * Any QueryString is flattened with toString and re-parsed into this resource's own type.
		 * getQueryString relies on this for its cast, so the string-based overload must stay the
		 * only way a foreign type gets stored.
		 */
		public UserTPSecretGroupURI setQueryString(QueryString queryStringObj)
		{
			return setQueryString(queryStringObj.toString());
		}
		public UserTPSecretGroupURI setQueryString(UserTPSecretGroupURIQueryString queryStringObj)
		{
			super.setQueryString(queryStringObj);
			return this;
		}
		@Override
		public UserTPSecretGroupURIQueryString getQueryString()
		{
			// Creates an empty typed query string on first access, so callers never get null and
			// the cast below always sees the right subclass.
			if(!hasQueryString()) setQueryString(new UserTPSecretGroupURIQueryString(this));
			return (UserTPSecretGroupURIQueryString) super.getQueryString();
		}
		/**
		 * The returned URI has no auth header from this one, so callers must set it before issuing
		 * requests.
		 */
		public UserTPSecretGroupURI getInstance(String remoteUri)
		{
			// Resolves the remote string against this URI's REST context and switched remote
			// context, so the result targets the same service as this URI.
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), remoteUri);
			return new UserTPSecretGroupURI(uri);
		}
		/**
		 * An inner, non-static class, so each instance belongs to an enclosing URI. build hands it
		 * back to the URI held in the field.
		 */
		public class UserTPSecretGroupURIQueryString extends QueryString
		{
			UserTPSecretGroupURI uri=null;
			public UserTPSecretGroupURIQueryString(UserTPSecretGroupURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public UserTPSecretGroupURIQueryString(UserTPSecretGroupURI uri, String qs)
			{
				super(uri,qs);
				this.uri=uri;
			}
			/**
			 * Returns this query string instead of the base type, so setLimit and setCriteria can
			 * be chained before build.
			 */
			public UserTPSecretGroupURIQueryString setLimit(int startIndex, int range)
			{
				super.setLimit(startIndex,range);
				return this;
			}
			public UserTPSecretGroupURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches this query string to its URI and returns that URI, ending a fluent chain.
			 */
			@Override
			public UserTPSecretGroupURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
	}
	/**
	 * Factory for a single reply attribute. The four-argument overload below addresses the
	 * collection.
	 */
	public static RadiusReplyAttributeURI getRadiusReplyAttributeURI(Object zaid,Object zaaid,Object sub_service_type,Object radius_policy_id,Object attribute_type){
		return new RadiusReplyAttributeURI(zaid,zaaid,sub_service_type,radius_policy_id,attribute_type);
	}
	public static RadiusReplyAttributeURI getRadiusReplyAttributeURI(Object zaid,Object zaaid,Object sub_service_type,Object radius_policy_id){
		return new RadiusReplyAttributeURI(zaid,zaaid,sub_service_type,radius_policy_id);
	}
	public  static class RadiusReplyAttributeURI extends URI
	{
		/**
		 * Five ids nest the attribute under account, app account, service, policy and attribute
		 * type. For example, 1,2,3,4,5 give
		 * Account/1/AppAccount/2/AppAccountService/3/RadiusPolicy/4/RadiusReplyAttribute/5.
		 */
		RadiusReplyAttributeURI(Object zaid,Object zaaid,Object sub_service_type,Object radius_policy_id,Object attribute_type)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusPolicy",radius_policy_id,"RadiusReplyAttribute",attribute_type}));
		}
		
		/**
		 * Omits attribute_type, addressing all reply attributes of one policy.
		 */
		RadiusReplyAttributeURI(Object zaid,Object zaaid,Object sub_service_type,Object radius_policy_id){
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusPolicy",radius_policy_id,"RadiusReplyAttribute"}));
		}
		RadiusReplyAttributeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Like the other copy constructors, this goes through the QueryString overload and
			// re-parses into RadiusReplyAttributeURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public RadiusReplyAttributeURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute) super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute[]) super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute[]) super.previous();
		}
		public RadiusReplyAttributeURI POST(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute newInstance) throws ResourceException
		{
			URI uri = super.POST(newInstance);
			// The auth header is copied explicitly, because the copy constructor does not carry
			// it.
			return new RadiusReplyAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public RadiusReplyAttributeURI PUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute newInstance) throws ResourceException
		{
			URI uri = super.PUT(newInstance);
			return new RadiusReplyAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public RadiusReplyAttributeURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute newInstance) throws ResourceException
		{
			URI uri = super.POSTONPUT(newInstance);
			return new RadiusReplyAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute newInstance) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute) super.POSTnGET(newInstance);
		}
		public RadiusReplyAttributeURI setQueryString(String queryString)
		{
			return setQueryString(new RadiusReplyAttributeURIQueryString(this,queryString));
		}
		public RadiusReplyAttributeURI setQueryString(QueryString queryStringObj)
		{
			return setQueryString(queryStringObj.toString());
		}
		public RadiusReplyAttributeURI setQueryString(RadiusReplyAttributeURIQueryString queryStringObj)
		{
			super.setQueryString(queryStringObj);
			return this;
		}
		@Override
		public RadiusReplyAttributeURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string so the cast below cannot fail on null.
			if(!hasQueryString()) setQueryString(new RadiusReplyAttributeURIQueryString(this));
			return (RadiusReplyAttributeURIQueryString) super.getQueryString();
		}
		public RadiusReplyAttributeURI getInstance(String remoteUri)
		{
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), remoteUri);
			return new RadiusReplyAttributeURI(uri);
		}
		public class RadiusReplyAttributeURIQueryString extends QueryString
		{
			RadiusReplyAttributeURI uri=null;
			public RadiusReplyAttributeURIQueryString(RadiusReplyAttributeURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public RadiusReplyAttributeURIQueryString(RadiusReplyAttributeURI uri, String qs)
			{
				super(uri,qs);
				this.uri=uri;
			}
			public RadiusReplyAttributeURIQueryString setLimit(int startIndex, int range)
			{
				super.setLimit(startIndex,range);
				return this;
			}
			public RadiusReplyAttributeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public RadiusReplyAttributeURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
	}
	/**
	 * Factory for one device user by zid. The two-argument overload addresses the collection.
	 */
	public static ManagedDeviceUsersURI getManagedDeviceUsersURI(Object zaid,Object api_token,Object zid){
		return new ManagedDeviceUsersURI(zaid,api_token,zid);
	}
	public static ManagedDeviceUsersURI getManagedDeviceUsersURI(Object zaid,Object api_token){
		return new ManagedDeviceUsersURI(zaid,api_token);
	}
	public  static class ManagedDeviceUsersURI extends URI
	{
		ManagedDeviceUsersURI(Object zaid,Object api_token,Object zid)
		{
			// api_token is a path segment here. For example, zaid 5, token t and zid 8 give
			// Account/5/ManagedDevice/t/ManagedDeviceUsers/8.
			super("accounts",combine('/',new Object[]{"Account",zaid,"ManagedDevice",api_token,"ManagedDeviceUsers",zid}));
		}
		
		/**
		 * Without zid, this addresses every ManagedDeviceUsers entry of the device.
		 */
		ManagedDeviceUsersURI(Object zaid,Object api_token){
			super("accounts",combine('/',new Object[]{"Account",zaid,"ManagedDevice",api_token,"ManagedDeviceUsers"}));
		}
		ManagedDeviceUsersURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ManagedDeviceUsersURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers GET() throws ResourceException
		{
			return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers) super.GET();
		}
		@Override
		public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] next() throws ResourceException
		{
			return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[]) super.next();
		}
		@Override
		public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] previous() throws ResourceException
		{
			return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[]) super.previous();
		}
		public ManagedDeviceUsersURI POST(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers newInstance) throws ResourceException
		{
			URI uri = super.POST(newInstance);
			// Carries the auth header over to the URI of the created resource.
			return new ManagedDeviceUsersURI(uri).setAuthHeader(getAuthHeader());
		}
		public ManagedDeviceUsersURI PUT(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers newInstance) throws ResourceException
		{
			URI uri = super.PUT(newInstance);
			return new ManagedDeviceUsersURI(uri).setAuthHeader(getAuthHeader());
		}
		public ManagedDeviceUsersURI POSTONPUT(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers newInstance) throws ResourceException
		{
			URI uri = super.POSTONPUT(newInstance);
			return new ManagedDeviceUsersURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers POSTnGET(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers newInstance) throws ResourceException
		{
			return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers) super.POSTnGET(newInstance);
		}
		public ManagedDeviceUsersURI setQueryString(String queryString)
		{
			return setQueryString(new ManagedDeviceUsersURIQueryString(this,queryString));
		}
		public ManagedDeviceUsersURI setQueryString(QueryString queryStringObj)
		{
			return setQueryString(queryStringObj.toString());
		}
		public ManagedDeviceUsersURI setQueryString(ManagedDeviceUsersURIQueryString queryStringObj)
		{
			super.setQueryString(queryStringObj);
			return this;
		}
		@Override
		public ManagedDeviceUsersURIQueryString getQueryString()
		{
			if(!hasQueryString()) setQueryString(new ManagedDeviceUsersURIQueryString(this));
			return (ManagedDeviceUsersURIQueryString) super.getQueryString();
		}
		public ManagedDeviceUsersURI getInstance(String remoteUri)
		{
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), remoteUri);
			return new ManagedDeviceUsersURI(uri);
		}
		public class ManagedDeviceUsersURIQueryString extends QueryString
		{
			ManagedDeviceUsersURI uri=null;
			public ManagedDeviceUsersURIQueryString(ManagedDeviceUsersURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ManagedDeviceUsersURIQueryString(ManagedDeviceUsersURI uri, String qs)
			{
				super(uri,qs);
				this.uri=uri;
			}
			public ManagedDeviceUsersURIQueryString setLimit(int startIndex, int range)
			{
				super.setLimit(startIndex,range);
				return this;
			}
			public ManagedDeviceUsersURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public ManagedDeviceUsersURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
	}
	/**
	 * Factory for one key entry by app_id. The three-argument overload addresses the collection.
	 */
	public static UserThirdPartySecretKeysURI getUserThirdPartySecretKeysURI(Object zaid,Object zuid,Object group_id,Object app_id){
		return new UserThirdPartySecretKeysURI(zaid,zuid,group_id,app_id);
	}
	public static UserThirdPartySecretKeysURI getUserThirdPartySecretKeysURI(Object zaid,Object zuid,Object group_id){
		return new UserThirdPartySecretKeysURI(zaid,zuid,group_id);
	}
	public  static class UserThirdPartySecretKeysURI extends URI
	{
		/**
		 * Nests under UserTPSecretGroup, so zaid, zuid and group_id must name an existing group
		 * path. For example, 5,7,9,3 give
		 * Account/5/User/7/UserTPSecretGroup/9/UserThirdPartySecretKeys/3.
		 */
		UserThirdPartySecretKeysURI(Object zaid,Object zuid,Object group_id,Object app_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserTPSecretGroup",group_id,"UserThirdPartySecretKeys",app_id}));
		}
		
		/**
		 * Without app_id, this addresses all key entries of one group.
		 */
		UserThirdPartySecretKeysURI(Object zaid,Object zuid,Object group_id){
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserTPSecretGroup",group_id,"UserThirdPartySecretKeys"}));
		}
		UserThirdPartySecretKeysURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserThirdPartySecretKeysURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys) super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[]) super.next();
		}
		@Override
		public AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[]) super.previous();
		}
		public UserThirdPartySecretKeysURI POST(AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys newInstance) throws ResourceException
		{
			URI uri = super.POST(newInstance);
			// Re-applies the auth header, which the copy constructor leaves out.
			return new UserThirdPartySecretKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserThirdPartySecretKeysURI PUT(AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys newInstance) throws ResourceException
		{
			URI uri = super.PUT(newInstance);
			return new UserThirdPartySecretKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserThirdPartySecretKeysURI POSTONPUT(AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys newInstance) throws ResourceException
		{
			URI uri = super.POSTONPUT(newInstance);
			return new UserThirdPartySecretKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys POSTnGET(AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys newInstance) throws ResourceException
		{
			return (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys) super.POSTnGET(newInstance);
		}
		public UserThirdPartySecretKeysURI setQueryString(String queryString)
		{
			return setQueryString(new UserThirdPartySecretKeysURIQueryString(this,queryString));
		}
		public UserThirdPartySecretKeysURI setQueryString(QueryString queryStringObj)
		{
			return setQueryString(queryStringObj.toString());
		}
		public UserThirdPartySecretKeysURI setQueryString(UserThirdPartySecretKeysURIQueryString queryStringObj)
		{
			super.setQueryString(queryStringObj);
			return this;
		}
		@Override
		public UserThirdPartySecretKeysURIQueryString getQueryString()
		{
			// Lazily creates the typed query string so callers can chain setLimit and setCriteria
			// without a null check.
			if(!hasQueryString()) setQueryString(new UserThirdPartySecretKeysURIQueryString(this));
			return (UserThirdPartySecretKeysURIQueryString) super.getQueryString();
		}
		public UserThirdPartySecretKeysURI getInstance(String remoteUri)
		{
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), remoteUri);
			return new UserThirdPartySecretKeysURI(uri);
		}
		public class UserThirdPartySecretKeysURIQueryString extends QueryString
		{
			UserThirdPartySecretKeysURI uri=null;
			public UserThirdPartySecretKeysURIQueryString(UserThirdPartySecretKeysURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public UserThirdPartySecretKeysURIQueryString(UserThirdPartySecretKeysURI uri, String qs)
			{
				super(uri,qs);
				this.uri=uri;
			}
			public UserThirdPartySecretKeysURIQueryString setLimit(int startIndex, int range)
			{
				super.setLimit(startIndex,range);
				return this;
			}
			public UserThirdPartySecretKeysURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public UserThirdPartySecretKeysURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
	}
	/**
	 * Factory with zid for a single entry. The two-argument overload omits it.
	 */
	public static RoutingPolicyUserURI getRoutingPolicyUserURI(Object zaid,Object policy_id,Object zid){
		return new RoutingPolicyUserURI(zaid,policy_id,zid);
	}
	public static RoutingPolicyUserURI getRoutingPolicyUserURI(Object zaid,Object policy_id){
		return new RoutingPolicyUserURI(zaid,policy_id);
	}
	
}
