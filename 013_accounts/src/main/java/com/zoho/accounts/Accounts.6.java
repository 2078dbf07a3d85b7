package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for the accounts service. Each nested class fixes one resource path and
 * narrows the base calls' return types to the matching AccountsProto message.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Addresses OIDCAuthentication entries under one account. The typed URIs below follow the same
	 * pattern and differ only in path and message type.
	 */
	public static class OIDCAuthenticationURI extends URI
	{
		/**
		 * Single-entry URI. Segments join in order with '/', so zaid 12 and oidc_id 3 give
		 * Account/12/OIDCAuthentication/3.
		 */
		OIDCAuthenticationURI(Object zaid, Object oidc_id)
		{
			super("accounts", combine('/',"Account",zaid,"OIDCAuthentication",oidc_id));
		}
		/**
		 * Collection URI with no entry id, the form used for GETS and POST.
		 */
		OIDCAuthenticationURI(Object zaid)
		{
			super("accounts", combine('/',"Account",zaid,"OIDCAuthentication"));
		}
		/**
		 * Rewraps a plain URI returned by the base calls. Resource name, query string and
		 * representation are carried over; the auth header is not.
		 */
		OIDCAuthenticationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebuilds from text so the copied
			// query string belongs to this URI rather than to the source.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public OIDCAuthenticationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Covariant overrides. Each cast holds only if the base call decodes the message type
		 * matching this path.
		 */
		@Override
		public AccountsProto.Account.OIDCAuthentication GET() throws ResourceException
		{
			return (AccountsProto.Account.OIDCAuthentication) super.GET();
		}

		@Override
		public AccountsProto.Account.OIDCAuthentication[] GETS() throws ResourceException
		{
                return (AccountsProto.Account.OIDCAuthentication[]) super.GETS();
		}

		/**
		 * Page navigation, with the same cast as GETS.
		 */
		@Override
		public AccountsProto.Account.OIDCAuthentication[] next() throws ResourceException
		{
			return (AccountsProto.Account.OIDCAuthentication[]) super.next();
		}

		@Override
		public AccountsProto.Account.OIDCAuthentication[] previous() throws ResourceException
		{
			return (AccountsProto.Account.OIDCAuthentication[]) super.previous();
		}

		/**
		 * The base call returns a plain URI. Wrapping it restores the typed API, and the auth
		 * header is set again because the copy constructor leaves it out.
		 */
		public OIDCAuthenticationURI POST(AccountsProto.Account.OIDCAuthentication m) throws ResourceException
		{
			URI uri= super.POST(m);
			return new OIDCAuthenticationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OIDCAuthenticationURI PUT(AccountsProto.Account.OIDCAuthentication m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new OIDCAuthenticationURI(uri).setAuthHeader(getAuthHeader());
		}

		public OIDCAuthenticationURI POSTONPUT(AccountsProto.Account.OIDCAuthentication m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new OIDCAuthenticationURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, PUT and POSTONPUT, this returns a message, not a URI.
		 */
		public AccountsProto.Account.OIDCAuthentication POSTnGET(AccountsProto.Account.OIDCAuthentication m) throws ResourceException
		{
			return (AccountsProto.Account.OIDCAuthentication) super.POSTnGET(m);
		}
		
        /**
         * Every path that sets a query string here ends up storing the typed subclass, which the
         * cast in getQueryString relies on.
         */
        public OIDCAuthenticationURI setQueryString(String queryStr)
        {
            return setQueryString(new OIDCAuthenticationURIQueryString(this, queryStr));
        }

		/**
		 * Any QueryString, including one bound to another URI, is flattened with toString and
		 * rebuilt for this URI. Anything toString leaves out is lost.
		 */
		@Override
        public OIDCAuthenticationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public OIDCAuthenticationURI setQueryString(OIDCAuthenticationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates an empty query string, so callers can chain setLimit or setCriteria
		 * without a null check.
		 */
		public OIDCAuthenticationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OIDCAuthenticationURIQueryString(this));
			}
			return (OIDCAuthenticationURIQueryString) super.getQueryString();
		}
		
		/**
		 * Builds a URI from a self link in the current REST and remote context. The result carries
		 * no auth header, unlike the URIs returned by POST and PUT.
		 */
		public OIDCAuthenticationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OIDCAuthenticationURI(uri);
		}
        /* end of Action methods */

        /* QueryString */
		public class OIDCAuthenticationURIQueryString extends QueryString
		{
			/**
			 * Kept so build can hand back the typed owner instead of a plain URI.
			 */
			OIDCAuthenticationURI uri = null;
			public OIDCAuthenticationURIQueryString(OIDCAuthenticationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public OIDCAuthenticationURIQueryString(OIDCAuthenticationURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			/**
			 * Overrides return this typed class so setLimit and setCriteria can be chained before
			 * build.
			 */
			@Override
			public OIDCAuthenticationURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OIDCAuthenticationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches this query string to its URI and returns that URI, ending a fluent chain.
			 */
			@Override
			public OIDCAuthenticationURI build()
			{
				return uri.setQueryString(this);
				
			}
		}
    /* end of QueryString */
	}
	/**
	 * Factories for app account policies. With policy_key the URI names one policy; without it,
	 * the collection.
	 */
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid,Object policy_key)
	{
		return new AppAccountPolicyURI(zaid, zaaid,policy_key);
	}
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid)
	{
		return new AppAccountPolicyURI(zaid, zaaid);
	}
	public static class AppAccountPolicyURI extends URI
	{
		/**
		 * zaid 12, zaaid 4 and policy_key 9 give Account/12/AppAccount/4/AppAccountPolicy/9.
		 */
		AppAccountPolicyURI(Object zaid, Object zaaid,Object policy_key)
		{
			super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountPolicy",policy_key));
		}
		AppAccountPolicyURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountPolicy"));
		}
		/**
		 * Same rewrap as the OIDCAuthentication copy constructor. The cast again routes through
		 * the text-rebuilding overload.
		 */
		AppAccountPolicyURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppAccountPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountPolicy GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPolicy) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] GETS() throws ResourceException
		{
                return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.previous();
		}

		/**
		 * Results are rewrapped as AppAccountPolicyURI and keep this URI's auth header.
		 */
		public AppAccountPolicyURI POST(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException
		{
			URI uri= super.POST(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountPolicyURI PUT(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAccountPolicyURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AppAccountPolicy POSTnGET(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPolicy) super.POSTnGET(m);
		}
		
        public AppAccountPolicyURI setQueryString(String queryStr)
        {
            return setQueryString(new AppAccountPolicyURIQueryString(this, queryStr));
        }

		@Override
        public AppAccountPolicyURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AppAccountPolicyURI setQueryString(AppAccountPolicyURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountPolicyURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppAccountPolicyURIQueryString(this));
			}
			return (AppAccountPolicyURIQueryString) super.getQueryString();
		}
		
		/**
		 * The result carries no auth header.
		 */
		public AppAccountPolicyURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountPolicyURI(uri);
		}
        /* end of Action methods */

        /* QueryString */
		public class AppAccountPolicyURIQueryString extends QueryString
		{
			AppAccountPolicyURI uri = null;
			public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public AppAccountPolicyURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public AppAccountPolicyURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AppAccountPolicyURI build()
			{
				return uri.setQueryString(this);
				
			}
		}
    /* end of QueryString */
	}
	/**
	 * Factories for group members. zuid picks one member; omitting it addresses all members of the
	 * group.
	 */
	public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid,Object zuid)
	{
		return new GroupMemberURI(zaid, zgid,zuid);
	}
	public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid)
	{
		return new GroupMemberURI(zaid, zgid);
	}
	public static class GroupMemberURI extends URI
	{
		/**
		 * zaid 12, zgid 6 and zuid 8 give Account/12/Group/6/GroupMember/8.
		 */
		GroupMemberURI(Object zaid, Object zgid,Object zuid)
		{
			super("accounts", combine('/',"Account",zaid,"Group",zgid,"GroupMember",zuid));
		}
		GroupMemberURI(Object zaid, Object zgid)
		{
			super("accounts", combine('/',"Account",zaid,"Group",zgid,"GroupMember"));
		}
		GroupMemberURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public GroupMemberURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.Group.GroupMember GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupMember) super.GET();
		}

		@Override
		public AccountsProto.Account.Group.GroupMember[] GETS() throws ResourceException
		{
                return (AccountsProto.Account.Group.GroupMember[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.Group.GroupMember[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupMember[]) super.next();
		}

		@Override
		public AccountsProto.Account.Group.GroupMember[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupMember[]) super.previous();
		}

		/**
		 * Results are rewrapped as GroupMemberURI and keep this URI's auth header.
		 */
		public GroupMemberURI POST(AccountsProto.Account.Group.GroupMember m) throws ResourceException
		{
			URI uri= super.POST(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupMemberURI PUT(AccountsProto.Account.Group.GroupMember m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}

		public GroupMemberURI POSTONPUT(AccountsProto.Account.Group.GroupMember m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.Group.GroupMember POSTnGET(AccountsProto.Account.Group.GroupMember m) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupMember) super.POSTnGET(m);
		}
		
        public GroupMemberURI setQueryString(String queryStr)
        {
            return setQueryString(new GroupMemberURIQueryString(this, queryStr));
        }

		@Override
        public GroupMemberURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public GroupMemberURI setQueryString(GroupMemberURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public GroupMemberURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new GroupMemberURIQueryString(this));
			}
			return (GroupMemberURIQueryString) super.getQueryString();
		}
		
		/**
		 * The result carries no auth header.
		 */
		public GroupMemberURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new GroupMemberURI(uri);
		}
        /* end of Action methods */

        /* QueryString */
		public class GroupMemberURIQueryString extends QueryString
		{
			GroupMemberURI uri = null;
			public GroupMemberURIQueryString(GroupMemberURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public GroupMemberURIQueryString(GroupMemberURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public GroupMemberURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public GroupMemberURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public GroupMemberURI build()
			{
				return uri.setQueryString(this);
				
			}
		}
    /* end of QueryString */
	}
	/**
	 * Factories for user custom fields. Here zuid is a middle path segment, not a trailing entry
	 * id.
	 */
	public static UserCustomFieldURI getUserCustomFieldURI(Object zaid, Object zuid)
	{
		return new UserCustomFieldURI(zaid, zuid);
	}
	public static UserCustomFieldURI getUserCustomFieldURI(Object zaid)
	{
		return new UserCustomFieldURI(zaid);
	}
	public static class UserCustomFieldURI extends URI
	{
		/**
		 * zaid 12 and zuid 8 give Account/12/User/8/UserCustomField.
		 */
		UserCustomFieldURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/',"Account",zaid,"User",zuid,"UserCustomField"));
		}
		/**
		 * Without zuid the path is Account/zaid/User/UserCustomField, with nothing between User
		 * and UserCustomField.
		 */
		UserCustomFieldURI(Object zaid)
		{
			super("accounts", combine('/',"Account",zaid,"User","UserCustomField"));
		}
		UserCustomFieldURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserCustomFieldURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.User.UserCustomField GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] GETS() throws ResourceException
		{
                return (AccountsProto.Account.User.UserCustomField[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField[]) super.previous();
		}

		/**
		 * Results are rewrapped as UserCustomFieldURI and keep this URI's auth header.
		 */
		public UserCustomFieldURI POST(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
			URI uri= super.POST(m);
			return new UserCustomFieldURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserCustomFieldURI PUT(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new UserCustomFieldURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserCustomFieldURI POSTONPUT(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new UserCustomFieldURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserCustomField POSTnGET(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField) super.POSTnGET(m);
		}
		
        public UserCustomFieldURI setQueryString(String queryStr)
        {
            return setQueryString(new UserCustomFieldURIQueryString(this, queryStr));
        }

		@Override
        public UserCustomFieldURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public UserCustomFieldURI setQueryString(UserCustomFieldURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public UserCustomFieldURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserCustomFieldURIQueryString(this));
			}
			return (UserCustomFieldURIQueryString) super.getQueryString();
		}
		
		/**
		 * The result carries no auth header.
		 */
		public UserCustomFieldURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserCustomFieldURI(uri);
		}
        /* end of Action methods */

        /* QueryString */
		public class UserCustomFieldURIQueryString extends QueryString
		{
			UserCustomFieldURI uri = null;
			public UserCustomFieldURIQueryString(UserCustomFieldURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserCustomFieldURIQueryString(UserCustomFieldURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public UserCustomFieldURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public UserCustomFieldURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public UserCustomFieldURI build()
			{
				return uri.setQueryString(this);
				
			}
		}
    /* end of QueryString */
	}
	/**
	 * Factories for user email entries. email_id picks one entry; omitting it addresses the user's
	 * email collection.
	 */
	public static UserEmailURI getUserEmailURI(Object zaid, Object zuid,Object email_id)
	{
		return new UserEmailURI(zaid, zuid,email_id);
	}
	public static UserEmailURI getUserEmailURI(Object zaid, Object zuid)
	{
		return new UserEmailURI(zaid, zuid);
	}
	public static class UserEmailURI extends URI
	{
		/**
		 * zaid 12, zuid 8 and email_id 2 give Account/12/User/8/UserEmail/2.
		 */
		UserEmailURI(Object zaid, Object zuid,Object email_id)
		{
			super("accounts", combine('/',"Account",zaid,"User",zuid,"UserEmail",email_id));
		}
		UserEmailURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/',"Account",zaid,"User",zuid,"UserEmail"));
		}
		UserEmailURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserEmailURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.User.UserEmail GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserEmail) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserEmail[] GETS() throws ResourceException
		{
                return (AccountsProto.Account.User.UserEmail[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserEmail[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserEmail[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.UserEmail[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserEmail[]) super.previous();
		}

		/**
		 * Results are rewrapped as UserEmailURI and keep this URI's auth header.
		 */
		public UserEmailURI POST(AccountsProto.Account.User.UserEmail m) throws ResourceException
		{
			URI uri= super.POST(m);
			return new UserEmailURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserEmailURI PUT(AccountsProto.Account.User.UserEmail m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new UserEmailURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserEmailURI POSTONPUT(AccountsProto.Account.User.UserEmail m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new UserEmailURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserEmail POSTnGET(AccountsProto.Account.User.UserEmail m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserEmail) super.POSTnGET(m);
		}
		
        public UserEmailURI setQueryString(String queryStr)
        {
            return setQueryString(new UserEmailURIQueryString(this, queryStr));
        }

		@Override
        public UserEmailURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public UserEmailURI setQueryString(UserEmailURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public UserEmailURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserEmailURIQueryString(this));
			}
			return (UserEmailURIQueryString) super.getQueryString();
		}
		
		/**
		 * The result carries no auth header.
		 */
		public UserEmailURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserEmailURI(uri);
		}
        /* end of Action methods */

        /* QueryString */
		public class UserEmailURIQueryString extends QueryString
		{
			UserEmailURI uri = null;
			public UserEmailURIQueryString(UserEmailURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserEmailURIQueryString(UserEmailURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public UserEmailURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public UserEmailURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public UserEmailURI build()
			{
				return uri.setQueryString(this);
				
			}
		}
    /* end of QueryString */
	}
	/**
	 * Factories for child ZID URIs under an app account. The two-argument form leaves out
	 * child_zid.
	 */
	public static AppAccountChildZIDURI getAppAccountChildZIDURI(Object zaid, Object zaaid,Object child_zid)
	{
		return new AppAccountChildZIDURI(zaid, zaaid,child_zid);
	}
	public static AppAccountChildZIDURI getAppAccountChildZIDURI(Object zaid, Object zaaid)
	{
		return new AppAccountChildZIDURI(zaid, zaaid);
	}
}
