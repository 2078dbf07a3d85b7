package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds typed URI classes to the base Accounts. Each one fixes the service name "accounts" and one
 * message type, and all follow the rules described on GroupLogoURI.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
	
	/**
	 * Typed URI for a group's logo. Reads return GroupLogo messages and writes return a
	 * GroupLogoURI, so callers need no casts of their own.
	 */
	public static class GroupLogoURI extends URI
	{
		GroupLogoURI(Object zaid, Object zgid)
		{
			// The path segments are "Account", zaid, "Group", zgid, "GroupLogo" in that order,
			// with '/' passed as the separator.
			super("accounts", combine('/',new Object[] {"Account",zaid,"Group",zgid,"GroupLogo"}));
		}
		private GroupLogoURI(int dummy)
		{
			super("accounts", null);
		}
		GroupLogoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast to QueryString selects the generic overload. The source's query string is
			// therefore parsed again into a new object owned by this URI, not stored as the same
			// instance.
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public GroupLogoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.Group.GroupLogo GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo)super.GET(); }
		@Override public AccountsProto.Account.Group.GroupLogo[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo[])super.GETS(); }
		@Override public AccountsProto.Account.Group.GroupLogo[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo[])super.next(); }
		@Override public AccountsProto.Account.Group.GroupLogo[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo[])super.previous(); }
		public GroupLogoURI POST(AccountsProto.Account.Group.GroupLogo m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new GroupLogoURI(uri).setAuthHeader(getAuthHeader()); }
		public GroupLogoURI PUT(AccountsProto.Account.Group.GroupLogo m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new GroupLogoURI(uri).setAuthHeader(getAuthHeader()); }
		public GroupLogoURI POSTONPUT(AccountsProto.Account.Group.GroupLogo m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new GroupLogoURI(uri).setAuthHeader(getAuthHeader()); }
		/**
		 * Unlike POST, this returns the message itself rather than a URI, so no auth header is
		 * carried to a follow-up object.
		 */
		public AccountsProto.Account.Group.GroupLogo POSTnGET(AccountsProto.Account.Group.GroupLogo m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo)super.POSTnGET(m); }
		
		@Override public GroupLogoURI setQueryString(String queryStr)
		{ return setQueryString(new GroupLogoURIQueryString(this,queryStr)); }
		/**
		 * Any QueryString, whatever its class, is turned into text and parsed again as a
		 * GroupLogoURIQueryString bound to this URI. This keeps the cast in getQueryString from
		 * failing. It does not recurse, because setQueryString(String) passes a
		 * GroupLogoURIQueryString, which selects the more specific overload.
		 */
		@Override public GroupLogoURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public GroupLogoURI setQueryString(GroupLogoURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public GroupLogoURIQueryString getQueryString()
		{
			// The query string is created lazily and empty, so a caller always gets a typed object
			// to chain setLimit or setCriteria on before build().
			if(!hasQueryString())
			{
				setQueryString(new GroupLogoURIQueryString(this));
			}
			return (GroupLogoURIQueryString)super.getQueryString();
		}
		public GroupLogoURI getInstance(String selfUrl)
		{
			// The self URL is resolved against this URI's REST context and switched remote
			// context. The result gets the parsed query string and representation but not this
			// URI's auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new GroupLogoURI(uri);
		}

		/**
		 * This is a non-static inner class, so each instance also needs an enclosing GroupLogoURI.
		 * The uri field is the URI that build() writes back to.
		 */
		public  class GroupLogoURIQueryString extends QueryString
		{
			GroupLogoURI uri = null;
			public GroupLogoURIQueryString(GroupLogoURI uri)
			{
				super(uri); this.uri = uri;
			}
			public GroupLogoURIQueryString(GroupLogoURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			/**
			 * Returns this subclass instead of QueryString, so limit and criteria can be chained
			 * and closed with build().
			 */
			@Override public GroupLogoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public GroupLogoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public GroupLogoURI build()
			{
				// Attaches this query string to the URI given to the constructor and returns that
				// URI. This ends a chain such as getQueryString().setLimit(0, 10).build(), which
				// asks for 10 results starting at index 0.
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Arguments follow path order: zaid first, then email_id.
	 */
	public static InvitationURI getInvitationURI(Object zaid, Object email_id)
	{
		return new InvitationURI(zaid, email_id);
	}
	
	public static InvitationURI getInvitationURI(Object zaid)
	{
		return new InvitationURI(zaid);
	}
	
	/**
	 * Same rules as GroupLogoURI, for invitations under one account. Writes return an
	 * InvitationURI that carries this URI's auth header.
	 */
	public static class InvitationURI extends URI
	{
		InvitationURI(Object zaid, Object email_id)
		{
			// The segments are "Account", zaid, "Invitation", email_id; email_id is placed as
			// given.
			super("accounts", combine('/',new Object[] {"Account",zaid,"Invitation",email_id}));
		}
		
		InvitationURI(Object zaid)
		{
			// The path ends at "Invitation" with no email_id segment.
			super("accounts", combine('/',new Object[] {"Account",zaid,"Invitation"}));
		}
		InvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public InvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.Invitation GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation)super.GET(); }
		@Override public AccountsProto.Account.Invitation[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation[])super.GETS(); }
		@Override public AccountsProto.Account.Invitation[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation[])super.next(); }
		@Override public AccountsProto.Account.Invitation[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation[])super.previous(); }
		public InvitationURI POST(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new InvitationURI(uri).setAuthHeader(getAuthHeader()); }
		public InvitationURI PUT(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new InvitationURI(uri).setAuthHeader(getAuthHeader()); }
		public InvitationURI POSTONPUT(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new InvitationURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountsProto.Account.Invitation POSTnGET(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation)super.POSTnGET(m); }
		
		@Override public InvitationURI setQueryString(String queryStr)
		{ return setQueryString(new InvitationURIQueryString(this,queryStr)); }
		@Override public InvitationURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public InvitationURI setQueryString(InvitationURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public InvitationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new InvitationURIQueryString(this));
			}
			return (InvitationURIQueryString)super.getQueryString();
		}
		public InvitationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new InvitationURI(uri);
		}

		public  class InvitationURIQueryString extends QueryString
		{
			InvitationURI uri = null;
			public InvitationURIQueryString(InvitationURI uri)
			{
				super(uri); this.uri = uri;
			}
			public InvitationURIQueryString(InvitationURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			@Override public InvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public InvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public InvitationURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	public static CustomFieldsURI getCustomFieldsURI(Object zaid, Object custom_field_id)
	{
		return new CustomFieldsURI(zaid, custom_field_id);
	}
	
	public static CustomFieldsURI getCustomFieldsURI(Object zaid)
	{
		return new CustomFieldsURI(zaid);
	}
	
	/**
	 * Same rules as GroupLogoURI, for custom fields of one account.
	 */
	public static class CustomFieldsURI extends URI 
	{
		CustomFieldsURI(Object zaid, Object custom_field_id)
		{
			// The segments are "Account", zaid, "CustomFields", custom_field_id.
			super("accounts", combine('/',new Object[] {"Account",zaid,"CustomFields",custom_field_id}));
		}
		CustomFieldsURI(Object zaid)
		{
			// The path ends at "CustomFields" with no custom_field_id segment.
			super("accounts", combine('/',new Object[] {"Account",zaid,"CustomFields"}));
		}
		CustomFieldsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public CustomFieldsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.CustomFields GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields)super.GET(); }
		@Override public AccountsProto.Account.CustomFields[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields[])super.GETS(); }
		@Override public AccountsProto.Account.CustomFields[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields[])super.next(); }
		@Override public AccountsProto.Account.CustomFields[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields[])super.previous(); }
		public CustomFieldsURI POST(AccountsProto.Account.CustomFields m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader()); }
		public CustomFieldsURI PUT(AccountsProto.Account.CustomFields m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader()); }
		public CustomFieldsURI POSTONPUT(AccountsProto.Account.CustomFields m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountsProto.Account.CustomFields POSTnGET(AccountsProto.Account.CustomFields m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields)super.POSTnGET(m); }
		
		@Override public CustomFieldsURI setQueryString(String queryStr)
		{ return setQueryString(new CustomFieldsURIQueryString(this,queryStr)); }
		@Override public CustomFieldsURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public CustomFieldsURI setQueryString(CustomFieldsURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public CustomFieldsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new CustomFieldsURIQueryString(this));
			}
			return (CustomFieldsURIQueryString)super.getQueryString();
		}
		public CustomFieldsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new CustomFieldsURI(uri);
		}

		public  class CustomFieldsURIQueryString extends QueryString
		{
			CustomFieldsURI uri = null;
			public CustomFieldsURIQueryString(CustomFieldsURI uri)
			{
				super(uri); this.uri = uri;
			}
			public CustomFieldsURIQueryString(CustomFieldsURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			@Override public CustomFieldsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public CustomFieldsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public CustomFieldsURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid, Object config_name)
	{
		return new AccountConfigurationURI(zaid, config_name);
	}
	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid)
	{
		return new AccountConfigurationURI(zaid);
	}
	
	/**
	 * Same rules as GroupLogoURI, for configuration entries of one account, keyed by config_name.
	 */
	public static class AccountConfigurationURI extends URI 
	{
		AccountConfigurationURI(Object zaid, Object config_name)
		{
			// The segments are "Account", zaid, "AccountConfiguration", config_name.
			super("accounts", combine('/',new Object[] {"Account",zaid,"AccountConfiguration",config_name}));
		}
		AccountConfigurationURI(Object zaid)
		{
			// The path ends at "AccountConfiguration" with no config_name segment.
			super("accounts", combine('/',new Object[] {"Account",zaid,"AccountConfiguration"}));
		}
		AccountConfigurationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public AccountConfigurationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.AccountConfiguration GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration)super.GET(); }
		@Override public AccountsProto.Account.AccountConfiguration[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration[])super.GETS(); }
		@Override public AccountsProto.Account.AccountConfiguration[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration[])super.next(); }
		@Override public AccountsProto.Account.AccountConfiguration[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration[])super.previous(); }
		public AccountConfigurationURI POST(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountConfigurationURI PUT(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountConfigurationURI POSTONPUT(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountsProto.Account.AccountConfiguration POSTnGET(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration)super.POSTnGET(m); }
		
		@Override public AccountConfigurationURI setQueryString(String queryStr)
		{ return setQueryString(new AccountConfigurationURIQueryString(this,queryStr)); }
		@Override public AccountConfigurationURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public AccountConfigurationURI setQueryString(AccountConfigurationURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public AccountConfigurationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountConfigurationURIQueryString(this));
			}
			return (AccountConfigurationURIQueryString)super.getQueryString();
		}
		public AccountConfigurationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountConfigurationURI(uri);
		}

		public  class AccountConfigurationURIQueryString extends QueryString
		{
			AccountConfigurationURI uri = null;
			public AccountConfigurationURIQueryString(AccountConfigurationURI uri)
			{
				super(uri); this.uri = uri;
			}
			public AccountConfigurationURIQueryString(AccountConfigurationURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			@Override public AccountConfigurationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public AccountConfigurationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public AccountConfigurationURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}
	
	/**
	 * Arguments follow path order: zaid, then zuid, then mobile_screen_name.
	 */
	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid, Object zuid, Object mobile_screen_name)
	{
		return new MobileScreenNameURI(zaid, zuid, mobile_screen_name);
	}
	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid, Object zuid)
	{
		return new MobileScreenNameURI(zaid, zuid);
	}
	
	/**
	 * Same rules as GroupLogoURI, one level deeper: account, then user, then mobile screen name.
	 */
	public static class MobileScreenNameURI extends URI 
	{
		MobileScreenNameURI(Object zaid, Object zuid, Object mobile_screen_name)
		{
			// The segments are "Account", zaid, "User", zuid, "MobileScreenName",
			// mobile_screen_name. Swapping zaid and zuid builds a different path.
			super("accounts", combine('/',new Object[] {"Account",zaid,"User",zuid,"MobileScreenName",mobile_screen_name}));
		}
		MobileScreenNameURI(Object zaid, Object zuid)
		{
			// The path ends at "MobileScreenName" with no mobile_screen_name segment.
			super("accounts", combine('/',new Object[] {"Account",zaid,"User",zuid,"MobileScreenName"}));
		}
		MobileScreenNameURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public MobileScreenNameURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.User.MobileScreenName GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName)super.GET(); }
		@Override public AccountsProto.Account.User.MobileScreenName[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName[])super.GETS(); }
		@Override public AccountsProto.Account.User.MobileScreenName[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName[])super.next(); }
		@Override public AccountsProto.Account.User.MobileScreenName[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName[])super.previous(); }
		public MobileScreenNameURI POST(AccountsProto.Account.User.MobileScreenName m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader()); }
		public MobileScreenNameURI PUT(AccountsProto.Account.User.MobileScreenName m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader()); }
		public MobileScreenNameURI POSTONPUT(AccountsProto.Account.User.MobileScreenName m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountsProto.Account.User.MobileScreenName POSTnGET(AccountsProto.Account.User.MobileScreenName m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName)super.POSTnGET(m); }
		
		@Override public MobileScreenNameURI setQueryString(String queryStr)
		{ return setQueryString(new MobileScreenNameURIQueryString(this,queryStr)); }
		@Override public MobileScreenNameURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public MobileScreenNameURI setQueryString(MobileScreenNameURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public MobileScreenNameURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MobileScreenNameURIQueryString(this));
			}
			return (MobileScreenNameURIQueryString)super.getQueryString();
		}
		public MobileScreenNameURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new MobileScreenNameURI(uri);
		}

		public  class MobileScreenNameURIQueryString extends QueryString
		{
			MobileScreenNameURI uri = null;
			public MobileScreenNameURIQueryString(MobileScreenNameURI uri)
			{
				super(uri); this.uri = uri;
			}
			public MobileScreenNameURIQueryString(MobileScreenNameURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			@Override public MobileScreenNameURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public MobileScreenNameURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public MobileScreenNameURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}
	
	/**
	 * Arguments follow path order: zaid, then zgid, then prop_name.
	 */
	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid, Object zgid, Object prop_name)
	{
		return new GroupPropertiesURI(zaid, zgid, prop_name); 
	}
	
	/**
	 * Omitting prop_name gives a URI that stops at the group's properties rather than at one named
	 * property.
	 */
	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid, Object zgid)
	{
		return new GroupPropertiesURI(zaid, zgid);
	}
	
}
