package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds typed URI classes per resource on top of the base Accounts. Each class fixes the path
 * layout and narrows the generic results to one AccountsProto message type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{

////////// UserAuthorizedIp ///////////

	public static class UserAuthorizedIpURI extends URI
	{
		UserAuthorizedIpURI(Object zaid, Object zuid, Object from_ip)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAuthorizedIp", from_ip}));
		}
		/**
		 * Without the last key the path ends at the UserAuthorizedIp collection. GETS, POST and
		 * paging are aimed at this form.
		 */
		UserAuthorizedIpURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAuthorizedIp"}));
		}
		/**
		 * Re-wraps a generic URI, such as one returned by the base POST/PUT, as this typed class.
		 * The service stays "accounts" and the resource name, query string and representation are
		 * copied. The auth header is not copied.
		 */
		UserAuthorizedIpURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the source's string form
			// into a query string bound to this new URI, so the two URIs never share one query
			// object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserAuthorizedIpURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserAuthorizedIp GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAuthorizedIp)super.GET();
		}
		public AccountsProto.Account.User.UserAuthorizedIp[] GETS() throws ResourceException
		{
			// An array cast succeeds only if the runtime array type is UserAuthorizedIp[]. A plain
			// Object[] from the base would throw ClassCastException here.
			return (AccountsProto.Account.User.UserAuthorizedIp[])(AccountsProto.Account.User.UserAuthorizedIp[])super.GETS();
		}
		public AccountsProto.Account.User.UserAuthorizedIp[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAuthorizedIp[])(AccountsProto.Account.User.UserAuthorizedIp[])super.next();
		}
		public AccountsProto.Account.User.UserAuthorizedIp[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAuthorizedIp[])(AccountsProto.Account.User.UserAuthorizedIp[])super.previous();
		}
		
		
		public UserAuthorizedIpURI POST(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
		{
			// The base returns a plain URI. It is wrapped so callers keep the typed methods.
			URI uri = super.POST(m);
			// The copy constructor does not carry the auth header, so it is set again here.
			// Without this, calls on the returned URI would go out without it.
			return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAuthorizedIpURI PUT(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAuthorizedIpURI POSTONPUT(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * Posts and reads back in one call, returning the message instead of a URI.
		 */
		public AccountsProto.Account.User.UserAuthorizedIp POSTnGET(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserAuthorizedIp)super.POSTnGET(m);
		}
		
		
		
		
		
		/// Query String ///
		public UserAuthorizedIpURI setQueryString(String queryStr)
		{
			// The raw string is wrapped in a typed query string bound to this URI before it is
			// stored.
			return setQueryString(new UserAuthorizedIpURIQueryString(this, queryStr));
		}
		public UserAuthorizedIpURI setQueryString(QueryString qs)
		{
			// Any QueryString, even one bound to another URI, is rebuilt from its string form. The
			// stored query string is then always the typed subclass, which the cast in
			// getQueryString() relies on.
			return setQueryString(qs.toString());
		}
		public UserAuthorizedIpURI setQueryString(UserAuthorizedIpURIQueryString qs)
		{
			super.setQueryString(qs);
			// Same object as this. The qualified form names the outer URI, not a query string.
			return UserAuthorizedIpURI.this;
		}
		public UserAuthorizedIpURIQueryString getQueryString()
		{
			// The first call installs an empty typed query string, so a read changes the URI.
			// After it the cast below cannot fail and setLimit/setCriteria can be chained straight
			// away.
			if(!hasQueryString())
				setQueryString(new UserAuthorizedIpURIQueryString(this));
			return (UserAuthorizedIpURIQueryString)super.getQueryString();
		}
		
		/// Instance ///
		public UserAuthorizedIpURI getInstance(String selfUrl)
		{
			// The result is built through the copy constructor, so it uses this URI's REST and
			// remote context but does not get this URI's auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserAuthorizedIpURI(uri);
		}
		
		
		
		
		/**
		 * An inner class, so each instance also keeps a reference to the enclosing URI. The uri
		 * field is the one build() writes back into.
		 */
		public class UserAuthorizedIpURIQueryString extends QueryString
		{
			UserAuthorizedIpURI uri = null;
			
			public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			/**
			 * Returns the typed builder so criteria and limit can be chained before build().
			 */
			public UserAuthorizedIpURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserAuthorizedIpURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public UserAuthorizedIpURI build()
			{
				// Installs this query string on the bound URI, replacing any earlier one, and
				// returns that URI for the request call.
				return uri.setQueryString(this);
			}	
		}
	}

////////// UserDevice ///////////
	public static UserDeviceURI getUserDeviceURI(Object zaid, Object zuid, Object device_token_apl)
	{
		// The key-less overload below gives the collection URI.
		return new UserDeviceURI(zaid, zuid, device_token_apl);
	}
	public static UserDeviceURI getUserDeviceURI(Object zaid, Object zuid)
	{
		return new UserDeviceURI(zaid, zuid);
	}

	/**
	 * Same shape as UserAuthorizedIpURI, addressing Account/zaid/User/zuid/UserDevice with
	 * device_token_apl as the optional last key.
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
		UserDeviceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserDeviceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserDevice GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice)super.GET();
		}
		public AccountsProto.Account.User.UserDevice[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice[])(AccountsProto.Account.User.UserDevice[])super.GETS();
		}
		public AccountsProto.Account.User.UserDevice[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice[])(AccountsProto.Account.User.UserDevice[])super.next();
		}
		public AccountsProto.Account.User.UserDevice[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice[])(AccountsProto.Account.User.UserDevice[])super.previous();
		}
		
		
		public UserDeviceURI POST(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor drops it.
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
		
		
		
		
		
		/// Query String ///
		public UserDeviceURI setQueryString(String queryStr)
		{
			return setQueryString(new UserDeviceURIQueryString(this, queryStr));
		}
		public UserDeviceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public UserDeviceURI setQueryString(UserDeviceURIQueryString qs)
		{
			super.setQueryString(qs);
			return UserDeviceURI.this;
		}
		public UserDeviceURIQueryString getQueryString()
		{
			// This read installs an empty typed query string when none is present.
			if(!hasQueryString())
				setQueryString(new UserDeviceURIQueryString(this));
			return (UserDeviceURIQueryString)super.getQueryString();
		}
		
		/// Instance ///
		public UserDeviceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserDeviceURI(uri);
		}
		
		
		
		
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
			
			public UserDeviceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserDeviceURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public UserDeviceURI build()
			{
				return uri.setQueryString(this);
			}	
		}
	}

////////// TagItem ///////////
	public static TagItemURI getTagItemURI(Object zaid, Object tag_name, Object resource_type)
	{
		return new TagItemURI(zaid, tag_name, resource_type);
	}
	public static TagItemURI getTagItemURI(Object zaid, Object tag_name)
	{
		return new TagItemURI(zaid, tag_name);
	}

	/**
	 * Same shape as UserAuthorizedIpURI under Account/zaid/Tag/tag_name/TagItem, with
	 * resource_type as the optional last key.
	 */
	public static class TagItemURI extends URI
	{
		TagItemURI(Object zaid, Object tag_name, Object resource_type)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem", resource_type}));
		}
		TagItemURI(Object zaid, Object tag_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem"}));
		}
		TagItemURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public TagItemURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Tag.TagItem GET() throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem)super.GET();
		}
		public AccountsProto.Account.Tag.TagItem[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem[])(AccountsProto.Account.Tag.TagItem[])super.GETS();
		}
		public AccountsProto.Account.Tag.TagItem[] next() throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem[])(AccountsProto.Account.Tag.TagItem[])super.next();
		}
		public AccountsProto.Account.Tag.TagItem[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem[])(AccountsProto.Account.Tag.TagItem[])super.previous();
		}
		
		
		public TagItemURI POST(AccountsProto.Account.Tag.TagItem m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor drops it.
			return new TagItemURI(uri).setAuthHeader(getAuthHeader());
		}
		public TagItemURI PUT(AccountsProto.Account.Tag.TagItem m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new TagItemURI(uri).setAuthHeader(getAuthHeader());
		}
		public TagItemURI POSTONPUT(AccountsProto.Account.Tag.TagItem m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new TagItemURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		public AccountsProto.Account.Tag.TagItem POSTnGET(AccountsProto.Account.Tag.TagItem m) throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem)super.POSTnGET(m);
		}
		
		
		
		
		
		/// Query String ///
		public TagItemURI setQueryString(String queryStr)
		{
			return setQueryString(new TagItemURIQueryString(this, queryStr));
		}
		public TagItemURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public TagItemURI setQueryString(TagItemURIQueryString qs)
		{
			super.setQueryString(qs);
			return TagItemURI.this;
		}
		public TagItemURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new TagItemURIQueryString(this));
			return (TagItemURIQueryString)super.getQueryString();
		}
		
		/// Instance ///
		public TagItemURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new TagItemURI(uri);
		}
		
		
		
		
		public class TagItemURIQueryString extends QueryString
		{
			TagItemURI uri = null;
			
			public TagItemURIQueryString(TagItemURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public TagItemURIQueryString(TagItemURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public TagItemURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public TagItemURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public TagItemURI build()
			{
				return uri.setQueryString(this);
			}	
		}
	}

////////// DeprecatedAppAccountMember ///////////
	public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid, Object zaaid, Object zid)
	{
		return new DeprecatedAppAccountMemberURI(zaid, zaaid, zid);
	}
	public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid, Object zaaid)
	{
		return new DeprecatedAppAccountMemberURI(zaid, zaaid);
	}

	public static class DeprecatedAppAccountMemberURI extends URI
	{
		DeprecatedAppAccountMemberURI(Object zaid, Object zaaid, Object zid)
		{
			// The class name has a Deprecated prefix, but the path segment is AppAccountMember and
			// results are AppAccount.AppAccountMember messages.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountMember", zid}));
		}
		DeprecatedAppAccountMemberURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountMember"}));
		}
		DeprecatedAppAccountMemberURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public DeprecatedAppAccountMemberURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AppAccount.AppAccountMember GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember)super.GET();
		}
		public AccountsProto.Account.AppAccount.AppAccountMember[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[])super.GETS();
		}
		public AccountsProto.Account.AppAccount.AppAccountMember[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[])super.next();
		}
		public AccountsProto.Account.AppAccount.AppAccountMember[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[])super.previous();
		}
		
		
		public DeprecatedAppAccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountMember m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor drops it.
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public DeprecatedAppAccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountMember m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public DeprecatedAppAccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountMember m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		public AccountsProto.Account.AppAccount.AppAccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountMember m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember)super.POSTnGET(m);
		}
		
		
		
		
		
		/// Query String ///
		public DeprecatedAppAccountMemberURI setQueryString(String queryStr)
		{
			return setQueryString(new DeprecatedAppAccountMemberURIQueryString(this, queryStr));
		}
		public DeprecatedAppAccountMemberURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public DeprecatedAppAccountMemberURI setQueryString(DeprecatedAppAccountMemberURIQueryString qs)
		{
			super.setQueryString(qs);
			return DeprecatedAppAccountMemberURI.this;
		}
		public DeprecatedAppAccountMemberURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new DeprecatedAppAccountMemberURIQueryString(this));
			return (DeprecatedAppAccountMemberURIQueryString)super.getQueryString();
		}
		
		/// Instance ///
		public DeprecatedAppAccountMemberURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new DeprecatedAppAccountMemberURI(uri);
		}
		

		public class DeprecatedAppAccountMemberURIQueryString extends QueryString
		{
			DeprecatedAppAccountMemberURI uri = null;
			
			public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public DeprecatedAppAccountMemberURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public DeprecatedAppAccountMemberURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public DeprecatedAppAccountMemberURI build()
			{
				return uri.setQueryString(this);
			}	
		}
	}

////////// SAMLSpAppAttribute ///////////
	public static SAMLSpAppAttributeURI getSAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id, Object attribute_name_apl)
	{
		// Four keys address one attribute. The three-argument overload below omits
		// attribute_name_apl.
		return new SAMLSpAppAttributeURI(zaid, zaaid, app_id, attribute_name_apl);
	}
	public static SAMLSpAppAttributeURI getSAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id)
	{
		return new SAMLSpAppAttributeURI(zaid, zaaid, app_id);
	}

}
