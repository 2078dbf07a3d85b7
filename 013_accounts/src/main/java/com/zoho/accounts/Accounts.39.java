package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds typed URI builders to the base Accounts class. Each nested URI class fixes one resource
 * path and the message type its calls cast to.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	public static class TagItemURI extends URI
	{
		/**
		 * Parts are passed to combine with '/' in this order: Account, zaid, Tag, tag_name,
		 * TagItem, resource_type. Swapping arguments changes the path without any compile error,
		 * since all keys are Object.
		 */
		TagItemURI(Object zaid, Object tag_name, Object resource_type)
		{
			super("accounts",combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem", resource_type}));
		}
		/**
		 * Form without the last key. For zaid 10 and tag_name "red" the parts are Account, 10,
		 * Tag, red, TagItem.
		 */
		TagItemURI(Object zaid, Object tag_name)
		{
			super("accounts",combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem"}));
		}

		/**
		 * Retypes a plain URI. It keeps only the resource name, query string and representation.
		 * The auth header is not copied, which is why POST, PUT and POSTONPUT set it again on the
		 * result.
		 */
		TagItemURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload rebuilds the query from its
			// text as a TagItemURIQueryString bound to this object, instead of sharing the source
			// URI's instance.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Returns this as the typed class so calls can be chained without a cast.
		 */
		@Override
		public TagItemURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader); return this;
		}

		/**
		 * Throws ClassCastException if the base returns any other message type.
		 */
		@Override public com.zoho.accounts.AccountsProto.Account.Tag.TagItem GET()throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.Tag.TagItem)super.GET();}

		/**
		 * An array cast only works if the base created the array with this element type. An
		 * Object[] that happens to hold TagItem values still throws ClassCastException.
		 */
		@Override public com.zoho.accounts.AccountsProto.Account.Tag.TagItem[] GETS() throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.Tag.TagItem[])super.GETS();}

		/**
		 * The same array cast rule as GETS applies to next and previous.
		 */
		@Override public com.zoho.accounts.AccountsProto.Account.Tag.TagItem[] next() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.Tag.TagItem[])super.next();}
		@Override public com.zoho.accounts.AccountsProto.Account.Tag.TagItem[] previous() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.Tag.TagItem[])super.previous();}

		/**
		 * The base returns a plain URI for the written resource. Wrapping it keeps the typed API,
		 * and copying the current auth header lets the result be used for the next call directly.
		 */
		public TagItemURI POST(com.zoho.accounts.AccountsProto.Account.Tag.TagItem m)throws ResourceException{
			URI uri=super.POST(m);return new TagItemURI(uri).setAuthHeader(getAuthHeader());}
		public TagItemURI PUT(com.zoho.accounts.AccountsProto.Account.Tag.TagItem m)throws ResourceException{
			URI uri=super.PUT(m);return new TagItemURI(uri).setAuthHeader(getAuthHeader());}
		public TagItemURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.Tag.TagItem m)throws ResourceException{
			URI uri=super.POSTONPUT(m);return new TagItemURI(uri).setAuthHeader(getAuthHeader());}
		/**
		 * Unlike POST, this returns the message rather than a URI, so no auth header handling is
		 * needed.
		 */
		public com.zoho.accounts.AccountsProto.Account.Tag.TagItem POSTnGET(com.zoho.accounts.AccountsProto.Account.Tag.TagItem m)throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.Tag.TagItem)super.POSTnGET(m);}

		/**
		 * Every string query ends up as a TagItemURIQueryString bound to this URI.
		 */
		@Override
		public TagItemURI setQueryString(String queryStr)
		{return setQueryString(new TagItemURIQueryString(this,queryStr));}

		/**
		 * Any other QueryString is converted through its text. Inside the String overload the new
		 * object is typed TagItemURIQueryString, so Java picks the typed overload. If it were
		 * widened to QueryString, these two methods would call each other without end.
		 */
		@Override
		public TagItemURI setQueryString(QueryString qs)
		{return setQueryString(qs.toString());}

		public TagItemURI setQueryString(TagItemURIQueryString qs)
		{super.setQueryString(qs);return this;}

		/**
		 * Creates an empty typed query string on first use so callers can chain setLimit or
		 * setCriteria. The cast relies on every setQueryString path storing a
		 * TagItemURIQueryString.
		 */
		@Override
		public TagItemURIQueryString getQueryString()
		{if(!hasQueryString())setQueryString(new TagItemURIQueryString(this));return (TagItemURIQueryString)super.getQueryString();}

		/**
		 * Resolves a self link against this URI's REST context and switched remote context. The
		 * auth header is not carried over, so set it on the result before calling it.
		 */
		public TagItemURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new TagItemURI(uri);
		}

		/**
		 * Non-static inner class, so it can only be created against a TagItemURI. The uri field is
		 * the object build() writes back to.
		 */
		public class TagItemURIQueryString extends QueryString
		{
			TagItemURI uri=null;
			public TagItemURIQueryString(TagItemURI uri){super(uri); this.uri=uri; }
			public TagItemURIQueryString(TagItemURI uri,String qs){super(uri,qs); this.uri=uri; }

			/**
			 * Overrides only narrow the return type for chaining. Limits and criteria are handled
			 * by QueryString.
			 */
			@Override
			public TagItemURIQueryString setLimit(int startIndex,int noOfResults)
			{super.setLimit(startIndex,noOfResults);return this;}

			@Override
			public TagItemURIQueryString setCriteria(Criteria criteria)
			{super.setCriteria(criteria);return this;}

			/**
			 * Stores this query on its URI and returns that URI, so a chain ends on the URI.
			 */
			@Override
			public TagItemURI build(){return uri.setQueryString(this);}
		}
	}

	/**
	 * The four-argument form ends with attribute_name_apl. The three-argument form stops at
	 * SAMLSpAppAttribute.
	 */
	public static SAMLSpAppAttributeURI getSAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id, Object attribute_name_apl)
	{
		return new SAMLSpAppAttributeURI(zaid, zaaid, app_id, attribute_name_apl);
	}

	public static SAMLSpAppAttributeURI getSAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id)
	{
		return new SAMLSpAppAttributeURI(zaid, zaaid, app_id);
	}

	/**
	 * Follows the TagItemURI pattern for SAMLSpAppAttribute. The same rules apply to the copy
	 * constructor, query string overloads, array casts and auth header.
	 */
	public static class SAMLSpAppAttributeURI extends URI
	{
		SAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id, Object attribute_name_apl)
		{
			// Part order: Account, zaid, AppAccount, zaaid, SAMLSpApp, app_id, SAMLSpAppAttribute,
			// attribute_name_apl.
			super("accounts",combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id, "SAMLSpAppAttribute", attribute_name_apl}));
		}
		SAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id)
		{
			super("accounts",combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id, "SAMLSpAppAttribute"}));
		}

		SAMLSpAppAttributeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public SAMLSpAppAttributeURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader); return this;
		}

		@Override public com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute GET()throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute)super.GET();}

		@Override public com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] GETS() throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.GETS();}

		@Override public com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] next() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.next();}
		@Override public com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] previous() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.previous();}

		public SAMLSpAppAttributeURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute m)throws ResourceException{
			// The auth header is reapplied because the copy constructor drops it.
			URI uri=super.POST(m);return new SAMLSpAppAttributeURI(uri).setAuthHeader(getAuthHeader());}
		public SAMLSpAppAttributeURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute m)throws ResourceException{
			URI uri=super.PUT(m);return new SAMLSpAppAttributeURI(uri).setAuthHeader(getAuthHeader());}
		public SAMLSpAppAttributeURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute m)throws ResourceException{
			URI uri=super.POSTONPUT(m);return new SAMLSpAppAttributeURI(uri).setAuthHeader(getAuthHeader());}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute m)throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute)super.POSTnGET(m);}

		@Override
		public SAMLSpAppAttributeURI setQueryString(String queryStr)
		{return setQueryString(new SAMLSpAppAttributeURIQueryString(this,queryStr));}

		/**
		 * Must keep converting through the String overload. Widening the typed query string there
		 * would make the overloads recurse.
		 */
		@Override
		public SAMLSpAppAttributeURI setQueryString(QueryString qs)
		{return setQueryString(qs.toString());}

		public SAMLSpAppAttributeURI setQueryString(SAMLSpAppAttributeURIQueryString qs)
		{super.setQueryString(qs);return this;}

		@Override
		public SAMLSpAppAttributeURIQueryString getQueryString()
		{if(!hasQueryString())setQueryString(new SAMLSpAppAttributeURIQueryString(this));return (SAMLSpAppAttributeURIQueryString)super.getQueryString();}

		public SAMLSpAppAttributeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new SAMLSpAppAttributeURI(uri);
		}

		public class SAMLSpAppAttributeURIQueryString extends QueryString
		{
			SAMLSpAppAttributeURI uri=null;
			public SAMLSpAppAttributeURIQueryString(SAMLSpAppAttributeURI uri){super(uri); this.uri=uri; }
			public SAMLSpAppAttributeURIQueryString(SAMLSpAppAttributeURI uri,String qs){super(uri,qs); this.uri=uri; }

			@Override
			public SAMLSpAppAttributeURIQueryString setLimit(int startIndex,int noOfResults)
			{super.setLimit(startIndex,noOfResults);return this;}

			@Override
			public SAMLSpAppAttributeURIQueryString setCriteria(Criteria criteria)
			{super.setCriteria(criteria);return this;}

			@Override
			public SAMLSpAppAttributeURI build(){return uri.setQueryString(this);}
		}
	}

	/**
	 * The two-argument form ends with domain_name. The one-argument form stops at AuthDomain.
	 */
	public static AuthDomainURI getAuthDomainURI(Object zaid, Object domain_name)
	{
		return new AuthDomainURI(zaid, domain_name);
	}

	public static AuthDomainURI getAuthDomainURI(Object zaid)
	{
		return new AuthDomainURI(zaid);
	}

	/**
	 * Follows the TagItemURI pattern for AuthDomain directly under an account.
	 */
	public static class AuthDomainURI extends URI
	{
		AuthDomainURI(Object zaid, Object domain_name)
		{
			// Part order: Account, zaid, AuthDomain, domain_name.
			super("accounts",combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name}));
		}
		AuthDomainURI(Object zaid)
		{
			super("accounts",combine('/', new Object[]{"Account", zaid, "AuthDomain"}));
		}

		AuthDomainURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AuthDomainURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader); return this;
		}

		@Override public com.zoho.accounts.AccountsProto.Account.AuthDomain GET()throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.AuthDomain)super.GET();}

		@Override public com.zoho.accounts.AccountsProto.Account.AuthDomain[] GETS() throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.AuthDomain[])super.GETS();}

		@Override public com.zoho.accounts.AccountsProto.Account.AuthDomain[] next() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.AuthDomain[])super.next();}
		@Override public com.zoho.accounts.AccountsProto.Account.AuthDomain[] previous() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.AuthDomain[])super.previous();}

		public AuthDomainURI POST(com.zoho.accounts.AccountsProto.Account.AuthDomain m)throws ResourceException{
			// The auth header is reapplied because the copy constructor drops it.
			URI uri=super.POST(m);return new AuthDomainURI(uri).setAuthHeader(getAuthHeader());}
		public AuthDomainURI PUT(com.zoho.accounts.AccountsProto.Account.AuthDomain m)throws ResourceException{
			URI uri=super.PUT(m);return new AuthDomainURI(uri).setAuthHeader(getAuthHeader());}
		public AuthDomainURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AuthDomain m)throws ResourceException{
			URI uri=super.POSTONPUT(m);return new AuthDomainURI(uri).setAuthHeader(getAuthHeader());}
		public com.zoho.accounts.AccountsProto.Account.AuthDomain POSTnGET(com.zoho.accounts.AccountsProto.Account.AuthDomain m)throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.AuthDomain)super.POSTnGET(m);}

		@Override
		public AuthDomainURI setQueryString(String queryStr)
		{return setQueryString(new AuthDomainURIQueryString(this,queryStr));}

		@Override
		public AuthDomainURI setQueryString(QueryString qs)
		{return setQueryString(qs.toString());}

		public AuthDomainURI setQueryString(AuthDomainURIQueryString qs)
		{super.setQueryString(qs);return this;}

		@Override
		public AuthDomainURIQueryString getQueryString()
		{if(!hasQueryString())setQueryString(new AuthDomainURIQueryString(this));return (AuthDomainURIQueryString)super.getQueryString();}

		public AuthDomainURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AuthDomainURI(uri);
		}

		public class AuthDomainURIQueryString extends QueryString
		{
			AuthDomainURI uri=null;
			public AuthDomainURIQueryString(AuthDomainURI uri){super(uri); this.uri=uri; }
			public AuthDomainURIQueryString(AuthDomainURI uri,String qs){super(uri,qs); this.uri=uri; }

			@Override
			public AuthDomainURIQueryString setLimit(int startIndex,int noOfResults)
			{super.setLimit(startIndex,noOfResults);return this;}

			@Override
			public AuthDomainURIQueryString setCriteria(Criteria criteria)
			{super.setCriteria(criteria);return this;}

			@Override
			public AuthDomainURI build(){return uri.setQueryString(this);}
		}
	}

	/**
	 * The two-argument form ends with tag_name. The one-argument form stops at Tag.
	 */
	public static TagURI getTagURI(Object zaid, Object tag_name)
	{
		return new TagURI(zaid, tag_name);
	}

	public static TagURI getTagURI(Object zaid)
	{
		return new TagURI(zaid);
	}

	/**
	 * Follows the TagItemURI pattern for Tag. TagItemURI paths extend these paths with TagItem.
	 */
	public static class TagURI extends URI
	{
		TagURI(Object zaid, Object tag_name)
		{
			// Part order: Account, zaid, Tag, tag_name.
			super("accounts",combine('/', new Object[]{"Account", zaid, "Tag", tag_name}));
		}
		TagURI(Object zaid)
		{
			super("accounts",combine('/', new Object[]{"Account", zaid, "Tag"}));
		}

		TagURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public TagURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader); return this;
		}

		@Override public com.zoho.accounts.AccountsProto.Account.Tag GET()throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.Tag)super.GET();}

		@Override public com.zoho.accounts.AccountsProto.Account.Tag[] GETS() throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.Tag[])super.GETS();}

		@Override public com.zoho.accounts.AccountsProto.Account.Tag[] next() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.Tag[])super.next();}
		@Override public com.zoho.accounts.AccountsProto.Account.Tag[] previous() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.Tag[])super.previous();}

		public TagURI POST(com.zoho.accounts.AccountsProto.Account.Tag m)throws ResourceException{
			URI uri=super.POST(m);return new TagURI(uri).setAuthHeader(getAuthHeader());}
		public TagURI PUT(com.zoho.accounts.AccountsProto.Account.Tag m)throws ResourceException{
			URI uri=super.PUT(m);return new TagURI(uri).setAuthHeader(getAuthHeader());}
		public TagURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.Tag m)throws ResourceException{
			URI uri=super.POSTONPUT(m);return new TagURI(uri).setAuthHeader(getAuthHeader());}
		public com.zoho.accounts.AccountsProto.Account.Tag POSTnGET(com.zoho.accounts.AccountsProto.Account.Tag m)throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.Tag)super.POSTnGET(m);}

		@Override
		public TagURI setQueryString(String queryStr)
		{return setQueryString(new TagURIQueryString(this,queryStr));}

		@Override
		public TagURI setQueryString(QueryString qs)
		{return setQueryString(qs.toString());}

		public TagURI setQueryString(TagURIQueryString qs)
		{super.setQueryString(qs);return this;}

		@Override
		public TagURIQueryString getQueryString()
		{if(!hasQueryString())setQueryString(new TagURIQueryString(this));return (TagURIQueryString)super.getQueryString();}

		public TagURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new TagURI(uri);
		}

		public class TagURIQueryString extends QueryString
		{
			TagURI uri=null;
			public TagURIQueryString(TagURI uri){super(uri); this.uri=uri; }
			public TagURIQueryString(TagURI uri,String qs){super(uri,qs); this.uri=uri; }

			@Override
			public TagURIQueryString setLimit(int startIndex,int noOfResults)
			{super.setLimit(startIndex,noOfResults);return this;}

			@Override
			public TagURIQueryString setCriteria(Criteria criteria)
			{super.setCriteria(criteria);return this;}

			@Override
			public TagURI build(){return uri.setQueryString(this);}
		}
	}

	/**
	 * The two-argument form ends with policy_key. The one-argument form stops at Policy.
	 */
	public static PolicyURI getPolicyURI(Object zaid, Object policy_key)
	{
		return new PolicyURI(zaid, policy_key);
	}

	public static PolicyURI getPolicyURI(Object zaid)
	{
		return new PolicyURI(zaid);
	}

	/**
	 * Follows the TagItemURI pattern for Policy directly under an account.
	 */
	public static class PolicyURI extends URI
	{
		PolicyURI(Object zaid, Object policy_key)
		{
			// Part order: Account, zaid, Policy, policy_key.
			super("accounts",combine('/', new Object[]{"Account", zaid, "Policy", policy_key}));
		}
		PolicyURI(Object zaid)
		{
			super("accounts",combine('/', new Object[]{"Account", zaid, "Policy"}));
		}

		PolicyURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public PolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader); return this;
		}

		@Override public com.zoho.accounts.AccountsProto.Account.Policy GET()throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.Policy)super.GET();}

		@Override public com.zoho.accounts.AccountsProto.Account.Policy[] GETS() throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.Policy[])super.GETS();}

		@Override public com.zoho.accounts.AccountsProto.Account.Policy[] next() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.Policy[])super.next();}
		@Override public com.zoho.accounts.AccountsProto.Account.Policy[] previous() throws ResourceException{return (com.zoho.accounts.AccountsProto.Account.Policy[])super.previous();}

		public PolicyURI POST(com.zoho.accounts.AccountsProto.Account.Policy m)throws ResourceException{
			URI uri=super.POST(m);return new PolicyURI(uri).setAuthHeader(getAuthHeader());}
		public PolicyURI PUT(com.zoho.accounts.AccountsProto.Account.Policy m)throws ResourceException{
			URI uri=super.PUT(m);return new PolicyURI(uri).setAuthHeader(getAuthHeader());}
		public PolicyURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.Policy m)throws ResourceException{
			URI uri=super.POSTONPUT(m);return new PolicyURI(uri).setAuthHeader(getAuthHeader());}
		public com.zoho.accounts.AccountsProto.Account.Policy POSTnGET(com.zoho.accounts.AccountsProto.Account.Policy m)throws ResourceException
		{return (com.zoho.accounts.AccountsProto.Account.Policy)super.POSTnGET(m);}

		@Override
		public PolicyURI setQueryString(String queryStr)
		{return setQueryString(new PolicyURIQueryString(this,queryStr));}

		@Override
		public PolicyURI setQueryString(QueryString qs)
		{return setQueryString(qs.toString());}

		public PolicyURI setQueryString(PolicyURIQueryString qs)
		{super.setQueryString(qs);return this;}

		@Override
		public PolicyURIQueryString getQueryString()
		{if(!hasQueryString())setQueryString(new PolicyURIQueryString(this));return (PolicyURIQueryString)super.getQueryString();}

		public PolicyURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new PolicyURI(uri);
		}

		public class PolicyURIQueryString extends QueryString
		{
			PolicyURI uri=null;
			public PolicyURIQueryString(PolicyURI uri){super(uri); this.uri=uri; }
			public PolicyURIQueryString(PolicyURI uri,String qs){super(uri,qs); this.uri=uri; }

			@Override
			public PolicyURIQueryString setLimit(int startIndex,int noOfResults)
			{super.setLimit(startIndex,noOfResults);return this;}

			@Override
			public PolicyURIQueryString setCriteria(Criteria criteria)
			{super.setCriteria(criteria);return this;}

			@Override
			public PolicyURI build(){return uri.setQueryString(this);}
		}
	}

	/**
	 * Both overloads pass their arguments unchanged and in the same order to the
	 * OAuthAccessGrantScopesURI constructors.
	 */
	public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid, Object scope_id)
	{
		return new OAuthAccessGrantScopesURI(zaid, zuid, client_zid, scope_id);
	}

	public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid)
	{
		return new OAuthAccessGrantScopesURI(zaid, zuid, client_zid);
	}

}
