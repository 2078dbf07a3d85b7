package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds one typed URI class per resource on top of the base Accounts class. Each class builds its
 * path from the ids given, narrows the return types of the REST calls, and keeps its query string
 * in its own typed form.
 */
public class Accounts extends com.zoho.accounts.base.Accounts 
{
	
	/**
	 * Addresses an invitation template under Account/AppAccount/AppAccountService. The other URI
	 * classes here follow the same pattern with a different path.
	 */
	public static class AppAccountInvitationTemplateURI extends URI
	{
		AppAccountInvitationTemplateURI(Object zaid, Object zaaid, Object sub_service_type, Object template_id)
		{
			// Path segments are joined with '/'. For example, zaid=10, zaaid=20,
			// sub_service_type=3, template_id=7 gives
			// "Account/10/AppAccount/20/AppAccountService/3/AppAccountInvitationTemplate/7".
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountInvitationTemplate", template_id}));
			}
		
		/**
		 * Same path without the trailing template_id, so it ends at
		 * "AppAccountInvitationTemplate".
		 */
		AppAccountInvitationTemplateURI(Object zaid, Object zaaid, Object sub_service_type)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountInvitationTemplate"}));
			}
		
		/**
		 * Copies the resource name, query string and representation from another URI, but not its
		 * auth header. Callers that need the header must set it again.
		 */
		AppAccountInvitationTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast makes Java pick the setQueryString(QueryString) overload, which rebuilds
			// the query into this class's own query string type. That keeps the cast in
			// getQueryString valid.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
			}
		
		@Override
		public AppAccountInvitationTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate GET() throws ResourceException
		{
			// The cast throws ClassCastException if the base call returns a different message
			// type. A null result passes through unchanged.
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate)super.GET();
			}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate[])super.GETS();
			}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate[])super.next();
			}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate[])super.previous();
			}
		
		public AppAccountInvitationTemplateURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The URI returned by the base call is rewrapped so callers get the typed class back.
			// The auth header is copied because the copy constructor drops it, and follow-up calls
			// on the result would otherwise go without it.
			return new AppAccountInvitationTemplateURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public AppAccountInvitationTemplateURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountInvitationTemplateURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public AppAccountInvitationTemplateURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountInvitationTemplateURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		/**
		 * Unlike POST, this returns the stored entity rather than a URI, so there is nothing to
		 * rewrap here.
		 */
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate)super.POSTnGET(m);
			}
		
		@Override
		public AppAccountInvitationTemplateURI setQueryString(String queryStr)
		{
			// Wraps the raw string in the typed query string so that getQueryString can always
			// cast what is stored.
			return this.setQueryString(new AppAccountInvitationTemplateURIQueryString(this, queryStr));
			}
		
		@Override
		public AppAccountInvitationTemplateURI setQueryString(QueryString qs)
		{
			// Goes through toString so that a query string of any other type is re-parsed into
			// this class's type and never stored as is. qs must not be null, since toString is
			// called on it.
			return this.setQueryString(qs.toString());
			}
		
		public AppAccountInvitationTemplateURI setQueryString(AppAccountInvitationTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
			}
		
		@Override
		public AppAccountInvitationTemplateURIQueryString getQueryString()
		{
			// Creates an empty typed query string on first access, so a call like
			// getQueryString().setLimit(0, 10).build() works even when none was set.
			if(!this.hasQueryString())
			{
				this.setQueryString(new AppAccountInvitationTemplateURIQueryString(this));
				}
			return (AppAccountInvitationTemplateURIQueryString)super.getQueryString();
			}
		
		public AppAccountInvitationTemplateURI getInstance(String selfUrl)
		{
			// The auth header is not carried over to the new URI. Set it on the result before
			// making calls that need it.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new AppAccountInvitationTemplateURI(uri);
			}
		
		public class AppAccountInvitationTemplateURIQueryString extends QueryString
		{
			/**
			 * Keeps the typed owner so that build() can return it without a cast.
			 */
			AppAccountInvitationTemplateURI uri = null;
			public AppAccountInvitationTemplateURIQueryString(AppAccountInvitationTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
				}
			public AppAccountInvitationTemplateURIQueryString(AppAccountInvitationTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			@Override
			public AppAccountInvitationTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				// Overridden only to narrow the return type, so chained calls keep the typed query
				// string.
				super.setLimit(startIndex, noOfResults);
				return this;
				}
			
			@Override
			public AppAccountInvitationTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
				}
			
			@Override
			public AppAccountInvitationTemplateURI build()
			{
				return this.uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * Factory for a single redirect URL entry. The three-argument overload below leaves out
	 * app_url_id.
	 */
	public static SPAppRedirectURLURI getSPAppRedirectURLURI(Object zaid, Object zaaid, Object app_id, Object app_url_id)
	{
		return new SPAppRedirectURLURI(zaid, zaaid, app_id, app_url_id);
		}
	
	public static SPAppRedirectURLURI getSPAppRedirectURLURI(Object zaid, Object zaaid, Object app_id)
	{
		return new SPAppRedirectURLURI(zaid, zaaid, app_id);
		}
	
	public static class SPAppRedirectURLURI extends URI
	{
		SPAppRedirectURLURI(Object zaid, Object zaaid, Object app_id, Object app_url_id)
		{
			// For example, zaid=10, zaaid=20, app_id=5, app_url_id=9 gives
			// "Account/10/AppAccount/20/SAMLSpApp/5/SPAppRedirectURL/9".
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id, "SPAppRedirectURL", app_url_id}));
			}
		
		SPAppRedirectURLURI(Object zaid, Object zaaid, Object app_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id, "SPAppRedirectURL"}));
			}
		
		SPAppRedirectURLURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the copied query into
			// SPAppRedirectURLURIQueryString.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
			}
		
		@Override
		public SPAppRedirectURLURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL)super.GET();
			}
		
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL[])super.GETS();
			}
		
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL[])super.next();
			}
		
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL[])super.previous();
			}
		
		public SPAppRedirectURLURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Rewraps the result and reapplies this URI's auth header, because the copy
			// constructor does not copy it.
			return new SPAppRedirectURLURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public SPAppRedirectURLURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SPAppRedirectURLURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public SPAppRedirectURLURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SPAppRedirectURLURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL)super.POSTnGET(m);
			}
		
		@Override
		public SPAppRedirectURLURI setQueryString(String queryStr)
		{
			return this.setQueryString(new SPAppRedirectURLURIQueryString(this, queryStr));
			}
		
		@Override
		public SPAppRedirectURLURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
			}
		
		public SPAppRedirectURLURI setQueryString(SPAppRedirectURLURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
			}
		
		@Override
		public SPAppRedirectURLURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new SPAppRedirectURLURIQueryString(this));
				}
			return (SPAppRedirectURLURIQueryString)super.getQueryString();
			}
		
		public SPAppRedirectURLURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new SPAppRedirectURLURI(uri);
			}
		
		public class SPAppRedirectURLURIQueryString extends QueryString
		{
			SPAppRedirectURLURI uri = null;
			public SPAppRedirectURLURIQueryString(SPAppRedirectURLURI uri)
			{
				super(uri);
				this.uri = uri;
				}
			public SPAppRedirectURLURIQueryString(SPAppRedirectURLURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			@Override
			public SPAppRedirectURLURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
			
			@Override
			public SPAppRedirectURLURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
				}
			
			@Override
			public SPAppRedirectURLURI build()
			{
				return this.uri.setQueryString(this);
				}
			}
		}
	
	public static PasswordURI getPasswordURI(Object zaid, Object zuid)
	{
		return new PasswordURI(zaid, zuid);
		}
	
	/**
	 * Private and reached only from inside this class. The int value is ignored.
	 */
	private static PasswordURI getPasswordURI(int dummy)
	{
		return new PasswordURI(dummy);
		}
	
	public static class PasswordURI extends URI
	{
		PasswordURI(Object zaid, Object zuid)
		{
			// For example, zaid=10, zuid=42 gives "Account/10/User/42/Password". There is no
			// overload without zuid.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "Password"}));
			}
		
		/**
		 * The int only tells this overload apart from the others, and its value is never read. The
		 * resource name passed up is null.
		 */
		private PasswordURI(int dummy)
		{
			super("accounts", null);
			}
		
		PasswordURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast makes Java use the QueryString overload, so the stored query string becomes
			// a PasswordURIQueryString.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
			}
		
		@Override
		public PasswordURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		@Override
		public AccountsProto.Account.User.Password GET() throws ResourceException
		{
			return (AccountsProto.Account.User.Password)super.GET();
			}
		
		@Override
		public AccountsProto.Account.User.Password[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.GETS();
			}
		
		@Override
		public AccountsProto.Account.User.Password[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.next();
			}
		
		@Override
		public AccountsProto.Account.User.Password[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.previous();
			}
		
		public PasswordURI POST(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Reapplies the auth header, which the copy constructor does not carry over.
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public PasswordURI PUT(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public PasswordURI POSTONPUT(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public AccountsProto.Account.User.Password POSTnGET(AccountsProto.Account.User.Password m) throws ResourceException
		{
			return (AccountsProto.Account.User.Password)super.POSTnGET(m);
			}
		
		@Override
		public PasswordURI setQueryString(String queryStr)
		{
			return this.setQueryString(new PasswordURIQueryString(this, queryStr));
			}
		
		@Override
		public PasswordURI setQueryString(QueryString qs)
		{
			// Re-parses the query through toString so that only PasswordURIQueryString is ever
			// stored. Passing null fails here.
			return this.setQueryString(qs.toString());
			}
		
		public PasswordURI setQueryString(PasswordURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
			}
		
		@Override
		public PasswordURIQueryString getQueryString()
		{
			// Creates an empty query string on first access, so the cast below holds.
			if(!this.hasQueryString())
			{
				this.setQueryString(new PasswordURIQueryString(this));
				}
			return (PasswordURIQueryString)super.getQueryString();
			}
		
		public PasswordURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new PasswordURI(uri);
			}
		
		public class PasswordURIQueryString extends QueryString
		{
			PasswordURI uri = null;
			public PasswordURIQueryString(PasswordURI uri)
			{
				super(uri);
				this.uri = uri;
				}
			public PasswordURIQueryString(PasswordURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			@Override
			public PasswordURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
			
			@Override
			public PasswordURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
				}
			
			@Override
			public PasswordURI build()
			{
				return this.uri.setQueryString(this);
				}
			}
		}
	
	public static GroupInvitationURI getGroupInvitationURI(Object zaid, Object zgid, Object invite_email_id)
	{
		return new GroupInvitationURI(zaid, zgid, invite_email_id);
		}
	
	public static GroupInvitationURI getGroupInvitationURI(Object zaid, Object zgid)
	{
		return new GroupInvitationURI(zaid, zgid);
		}
	
	public static class GroupInvitationURI extends URI
	{
		GroupInvitationURI(Object zaid, Object zgid, Object invite_email_id)
		{
			// For example, zaid=10, zgid=7 and an invite_email_id of "x" give
			// "Account/10/Group/7/GroupInvitation/x".
			super("accounts", combine('/', new Object[]{"Account", zaid, "Group", zgid, "GroupInvitation", invite_email_id}));
			}
		
		GroupInvitationURI(Object zaid, Object zgid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Group", zgid, "GroupInvitation"}));
			}
		
		GroupInvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
			}
		
		@Override
		public GroupInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		@Override
		public AccountsProto.Account.Group.GroupInvitation GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation)super.GET();
			}
		
		@Override
		public AccountsProto.Account.Group.GroupInvitation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.GETS();
			}
		
		@Override
		public AccountsProto.Account.Group.GroupInvitation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.next();
			}
		
		@Override
		public AccountsProto.Account.Group.GroupInvitation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.previous();
			}
		
		public GroupInvitationURI POST(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Rewraps the result and copies the auth header onto it, because the copy constructor
			// leaves the header out.
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public GroupInvitationURI PUT(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public GroupInvitationURI POSTONPUT(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
		public AccountsProto.Account.Group.GroupInvitation POSTnGET(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation)super.POSTnGET(m);
			}
		
		@Override
		public GroupInvitationURI setQueryString(String queryStr)
		{
			return this.setQueryString(new GroupInvitationURIQueryString(this, queryStr));
			}
		
		@Override
		public GroupInvitationURI setQueryString(QueryString qs)
		{
			// Round-trips through a string so that the stored value is always a
			// GroupInvitationURIQueryString, as getQueryString expects.
			return this.setQueryString(qs.toString());
			}
		
		public GroupInvitationURI setQueryString(GroupInvitationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
			}
		
		@Override
		public GroupInvitationURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new GroupInvitationURIQueryString(this));
				}
			return (GroupInvitationURIQueryString)super.getQueryString();
			}
		
		public GroupInvitationURI getInstance(String selfUrl)
		{
			// The auth header of this URI is not copied to the new instance.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new GroupInvitationURI(uri);
			}
		
		public class GroupInvitationURIQueryString extends QueryString
		{
			GroupInvitationURI uri = null;
			public GroupInvitationURIQueryString(GroupInvitationURI uri)
			{
				super(uri);
				this.uri = uri;
				}
			public GroupInvitationURIQueryString(GroupInvitationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			@Override
			public GroupInvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
			
			@Override
			public GroupInvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
				}
			
			@Override
			public GroupInvitationURI build()
			{
				return this.uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * Factory for a public invitation addressed by role. The two-argument overload below leaves
	 * out role.
	 */
	public static UnifiedGroupPublicInvitationURI getUnifiedGroupPublicInvitationURI(Object zaid, Object zgid, Object role)
	{
		return new UnifiedGroupPublicInvitationURI(zaid, zgid, role);
		}
	
	public static UnifiedGroupPublicInvitationURI getUnifiedGroupPublicInvitationURI(Object zaid, Object zgid)
	{
		return new UnifiedGroupPublicInvitationURI(zaid, zgid);
		}
}
