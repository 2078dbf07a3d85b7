package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds typed URI builders for resources under Account. Each nested class repeats one pattern,
 * narrowing the base URI's return types to a single AccountsProto message type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * Addresses one ResourceMapping, or all of them, under an automation's resource action.
	 */
	public static class ResourceMappingURI extends URI
	{	
		
		ResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id, Object resource_mapping_action_id)
		{
			// Segments alternate between type name and key and are joined with '/'. With zaid 12,
			// automation_name "sync", resource_action_id 5 and resource_mapping_action_id 7, the
			// segments are Account, 12, Automation, sync, ResourceAction, 5, ResourceMapping, 7.
			super("accounts",combine('/', "Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id, "ResourceMapping", resource_mapping_action_id));
		}
		ResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id)
		{
			// Ends at the type name with no key, so it names the mappings under one resource
			// action rather than a single mapping.
			super("accounts",combine('/', "Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id, "ResourceMapping"));
		}
		
		ResourceMappingURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects setQueryString(QueryString), which rewraps the copied query string
			// for this URI. The auth header is not copied here, so POST, PUT and POSTONPUT set it
			// afterwards.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		
		/**
		 * Returns this typed class so setAuthHeader can be chained before GET or POST.
		 */
		public ResourceMappingURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping GET() throws ResourceException 
		{
			// The cast holds only when the base class decodes the response into a ResourceMapping.
			// Any other type throws ClassCastException here.
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping) super.GET();
		}		
		
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] GETS() throws ResourceException
		{
    		// Same cast rule as GET, applied to the whole array. next and previous below follow it
    		// too.
    		return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.GETS();
    	}
		
    	public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] next() throws ResourceException
    	{
    		return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.next();
    	}
    	
    	public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] previous() throws ResourceException
    	{
    		return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.previous();
    	}
    	
    	
    	//OVERRIDE START
    	
    	public ResourceMappingURI POST(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException 
    	{
			URI uri = super.POST(m);
			// super.POST returns a plain URI. Wrapping it restores the typed GET and query
			// methods, and carrying the auth header over lets the returned URI be requested with
			// the same credentials.
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public ResourceMappingURI PUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException 
    	{
			URI uri = super.PUT(m);
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public ResourceMappingURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException
    	{
			URI uri = super.POSTONPUT(m);
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	/**
    	 * Unlike POST, returns the stored entity instead of its URI.
    	 */
    	public AccountsProto.Account.Automation.ResourceAction.ResourceMapping POSTnGET(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException 
    	{
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping) super.POSTnGET(m);
		}
		
		//OVERRIDE END
    	
    	public ResourceMappingURI setQueryString(String queryStr)
    	{
    		return setQueryString(new ResourceMappingURIQueryString(this, queryStr));
    	}
    	
    	public ResourceMappingURI setQueryString(QueryString qs)
    	{
    		// Goes through the string form so that any QueryString is rewrapped as a
    		// ResourceMappingURIQueryString. getQueryString casts to that subclass, and storing a
    		// plain QueryString would make that cast throw ClassCastException.
    		return setQueryString(qs.toString());
    	}
    	
    	public ResourceMappingURI setQueryString(ResourceMappingURIQueryString qs)
    	{
    		
    		super.setQueryString(qs);
    		return this;
    	}	 
    	public ResourceMappingURIQueryString getQueryString()
    	{
    		// Creates an empty query string on first access, so callers can chain setLimit and
    		// setCriteria and end with build() without a null check.
    		if(!hasQueryString()) setQueryString(new ResourceMappingURIQueryString(this));
    		return (ResourceMappingURIQueryString) super.getQueryString();
    	}
    	
    	
    	public ResourceMappingURI getInstance(String selfUrl) 
    	{
    		// Resolves selfUrl against this URI's REST and switched remote contexts, so the result
    		// targets the same service. The auth header is not copied.
    		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl );
    		return new ResourceMappingURI(uri);
    	}
    	
    	/**
    	 * This is a non-static inner class, so each instance also holds the enclosing URI. build()
    	 * writes back through the explicit uri field. Every constructor call in this class passes
    	 * the enclosing URI, so both refer to the same object.
    	 */
    	public class ResourceMappingURIQueryString extends QueryString
    	{
    		ResourceMappingURI uri = null;
    		
    		public ResourceMappingURIQueryString(ResourceMappingURI uri)
    		{
    			super(uri);
    			this.uri = uri;
    			
    		}
    		
    		public ResourceMappingURIQueryString(ResourceMappingURI uri, String queryStr)
    		{
    			super(uri, queryStr);    		
    			this.uri = uri;
    			
    		}	
    		
    		public ResourceMappingURIQueryString setLimit(int startIndex, int noOfResults) 
    		{
    			// Returns the typed query string so calls keep chaining up to build().
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public ResourceMappingURIQueryString setCriteria(Criteria criteria)
    		{
    			super.setCriteria(criteria);
    			return this;
    		}
    			
    		public ResourceMappingURI build()
    		{
    			// Attaches this query string to the URI given to the constructor, replacing any
    			// earlier one, and returns that URI for the next request call.
    			return uri.setQueryString(this);
    		}		
    		
    	}
    	
	}

	
	public static PasswordPolicyURI getPasswordPolicyURI(Object zaid, Object domain_name)
	{
		return new PasswordPolicyURI(zaid, domain_name);
	}
	/**
	 * The int only tells this overload apart from the public one. Its value is ignored.
	 */
	private static PasswordPolicyURI getPasswordPolicyURI(int dummy)
	{
		return new PasswordPolicyURI(dummy);
	}
	/**
	 * Same pattern as ResourceMappingURI, for the PasswordPolicy of one auth domain.
	 */
	public static class PasswordPolicyURI extends URI
	{	
		
		PasswordPolicyURI(Object zaid, Object domain_name)
		{
			// With zaid 12 and domain_name "corp", the segments are Account, 12, AuthDomain, corp,
			// PasswordPolicy. No key follows PasswordPolicy.
			super("accounts",combine('/', "Account", zaid, "AuthDomain", domain_name, "PasswordPolicy"));
		}
		private PasswordPolicyURI(int dummy)
		{
			// Passes a null resource name. Only the private int factory above reaches this
			// constructor.
			super("accounts",null);
		}
		
		PasswordPolicyURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		
		public PasswordPolicyURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AuthDomain.PasswordPolicy GET() throws ResourceException 
		{
			return (AccountsProto.Account.AuthDomain.PasswordPolicy) super.GET();
		}		
		
		public AccountsProto.Account.AuthDomain.PasswordPolicy[] GETS() throws ResourceException
		{
    		return (AccountsProto.Account.AuthDomain.PasswordPolicy[]) super.GETS();
    	}
		
    	public AccountsProto.Account.AuthDomain.PasswordPolicy[] next() throws ResourceException
    	{
    		return (AccountsProto.Account.AuthDomain.PasswordPolicy[]) super.next();
    	}
    	
    	public AccountsProto.Account.AuthDomain.PasswordPolicy[] previous() throws ResourceException
    	{
    		return (AccountsProto.Account.AuthDomain.PasswordPolicy[]) super.previous();
    	}
    	
    	
    	//OVERRIDE START
    	
    	public PasswordPolicyURI POST(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException 
    	{
			URI uri = super.POST(m);
			// The auth header is carried over for the same reason as in ResourceMappingURI.POST.
			return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public PasswordPolicyURI PUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException 
    	{
			URI uri = super.PUT(m);
			return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public PasswordPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException
    	{
			URI uri = super.POSTONPUT(m);
			return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public AccountsProto.Account.AuthDomain.PasswordPolicy POSTnGET(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException 
    	{
			return (AccountsProto.Account.AuthDomain.PasswordPolicy) super.POSTnGET(m);
		}
		
		//OVERRIDE END
    	
    	public PasswordPolicyURI setQueryString(String queryStr)
    	{
    		return setQueryString(new PasswordPolicyURIQueryString(this, queryStr));
    	}
    	
    	public PasswordPolicyURI setQueryString(QueryString qs)
    	{
    		// Rewraps as PasswordPolicyURIQueryString so the cast in getQueryString holds.
    		return setQueryString(qs.toString());
    	}
    	
    	public PasswordPolicyURI setQueryString(PasswordPolicyURIQueryString qs)
    	{
    		
    		super.setQueryString(qs);
    		return this;
    	}	 
    	public PasswordPolicyURIQueryString getQueryString()
    	{
    		if(!hasQueryString()) setQueryString(new PasswordPolicyURIQueryString(this));
    		return (PasswordPolicyURIQueryString) super.getQueryString();
    	}
    	
    	
    	public PasswordPolicyURI getInstance(String selfUrl) 
    	{
    		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl );
    		return new PasswordPolicyURI(uri);
    	}
    	
    	public class PasswordPolicyURIQueryString extends QueryString
    	{
    		PasswordPolicyURI uri = null;
    		
    		public PasswordPolicyURIQueryString(PasswordPolicyURI uri)
    		{
    			super(uri);
    			this.uri = uri;
    			
    		}
    		
    		public PasswordPolicyURIQueryString(PasswordPolicyURI uri, String queryStr)
    		{
    			super(uri, queryStr);    		
    			this.uri = uri;
    			
    		}	
    		
    		public PasswordPolicyURIQueryString setLimit(int startIndex, int noOfResults) 
    		{
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public PasswordPolicyURIQueryString setCriteria(Criteria criteria)
    		{
    			super.setCriteria(criteria);
    			return this;
    		}
    			
    		public PasswordPolicyURI build()
    		{
    			return uri.setQueryString(this);
    		}		
    		
    	}
    	
	}

	
	public static CPortalAdminURI getCPortalAdminURI(Object zaid, Object zuid)
	{
		return new CPortalAdminURI(zaid, zuid);
	}
	public static CPortalAdminURI getCPortalAdminURI(Object zaid)
	{
		return new CPortalAdminURI(zaid);
	}
	/**
	 * Same pattern, for the CPortalAdmin entries of one account.
	 */
	public static class CPortalAdminURI extends URI
	{	
		
		CPortalAdminURI(Object zaid, Object zuid)
		{
			// With zaid 12 and zuid 34, the segments are Account, 12, CPortalAdmin, 34.
			super("accounts",combine('/', "Account", zaid, "CPortalAdmin", zuid));
		}
		CPortalAdminURI(Object zaid)
		{
			// Without zuid, the name stops at CPortalAdmin and covers the whole account.
			super("accounts",combine('/', "Account", zaid, "CPortalAdmin"));
		}
		
		CPortalAdminURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		
		public CPortalAdminURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.CPortalAdmin GET() throws ResourceException 
		{
			return (AccountsProto.Account.CPortalAdmin) super.GET();
		}		
		
		public AccountsProto.Account.CPortalAdmin[] GETS() throws ResourceException
		{
    		return (AccountsProto.Account.CPortalAdmin[]) super.GETS();
    	}
		
    	public AccountsProto.Account.CPortalAdmin[] next() throws ResourceException
    	{
    		return (AccountsProto.Account.CPortalAdmin[]) super.next();
    	}
    	
    	public AccountsProto.Account.CPortalAdmin[] previous() throws ResourceException
    	{
    		return (AccountsProto.Account.CPortalAdmin[]) super.previous();
    	}
    	
    	
    	//OVERRIDE START
    	
    	public CPortalAdminURI POST(AccountsProto.Account.CPortalAdmin m) throws ResourceException 
    	{
			URI uri = super.POST(m);
			return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public CPortalAdminURI PUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException 
    	{
			URI uri = super.PUT(m);
			return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public CPortalAdminURI POSTONPUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException
    	{
			URI uri = super.POSTONPUT(m);
			return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public AccountsProto.Account.CPortalAdmin POSTnGET(AccountsProto.Account.CPortalAdmin m) throws ResourceException 
    	{
			return (AccountsProto.Account.CPortalAdmin) super.POSTnGET(m);
		}
		
		//OVERRIDE END
    	
    	public CPortalAdminURI setQueryString(String queryStr)
    	{
    		return setQueryString(new CPortalAdminURIQueryString(this, queryStr));
    	}
    	
    	public CPortalAdminURI setQueryString(QueryString qs)
    	{
    		// Rewraps as CPortalAdminURIQueryString so the cast in getQueryString holds.
    		return setQueryString(qs.toString());
    	}
    	
    	public CPortalAdminURI setQueryString(CPortalAdminURIQueryString qs)
    	{
    		
    		super.setQueryString(qs);
    		return this;
    	}	 
    	public CPortalAdminURIQueryString getQueryString()
    	{
    		if(!hasQueryString()) setQueryString(new CPortalAdminURIQueryString(this));
    		return (CPortalAdminURIQueryString) super.getQueryString();
    	}
    	
    	
    	public CPortalAdminURI getInstance(String selfUrl) 
    	{
    		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl );
    		return new CPortalAdminURI(uri);
    	}
    	
    	public class CPortalAdminURIQueryString extends QueryString
    	{
    		CPortalAdminURI uri = null;
    		
    		public CPortalAdminURIQueryString(CPortalAdminURI uri)
    		{
    			super(uri);
    			this.uri = uri;
    			
    		}
    		
    		public CPortalAdminURIQueryString(CPortalAdminURI uri, String queryStr)
    		{
    			super(uri, queryStr);    		
    			this.uri = uri;
    			
    		}	
    		
    		public CPortalAdminURIQueryString setLimit(int startIndex, int noOfResults) 
    		{
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public CPortalAdminURIQueryString setCriteria(Criteria criteria)
    		{
    			super.setCriteria(criteria);
    			return this;
    		}
    			
    		public CPortalAdminURI build()
    		{
    			return uri.setQueryString(this);
    		}		
    		
    	}
    	
	}

	
	public static UserAccountsPropertiesURI getUserAccountsPropertiesURI(Object zaid, Object zuid)
	{
		return new UserAccountsPropertiesURI(zaid, zuid);
	}
	/**
	 * The int only tells this overload apart from the public one. Its value is ignored.
	 */
	private static UserAccountsPropertiesURI getUserAccountsPropertiesURI(int dummy)
	{
		return new UserAccountsPropertiesURI(dummy);
	}
	/**
	 * Same pattern, for the UserAccountsProperties of one user.
	 */
	public static class UserAccountsPropertiesURI extends URI
	{	
		
		UserAccountsPropertiesURI(Object zaid, Object zuid)
		{
			// With zaid 12 and zuid 34, the segments are Account, 12, User, 34,
			// UserAccountsProperties.
			super("accounts",combine('/', "Account", zaid, "User", zuid, "UserAccountsProperties"));
		}
		private UserAccountsPropertiesURI(int dummy)
		{
			super("accounts",null);
		}
		
		UserAccountsPropertiesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		
		public UserAccountsPropertiesURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserAccountsProperties GET() throws ResourceException 
		{
			return (AccountsProto.Account.User.UserAccountsProperties) super.GET();
		}		
		
		public AccountsProto.Account.User.UserAccountsProperties[] GETS() throws ResourceException
		{
    		return (AccountsProto.Account.User.UserAccountsProperties[]) super.GETS();
    	}
		
    	public AccountsProto.Account.User.UserAccountsProperties[] next() throws ResourceException
    	{
    		return (AccountsProto.Account.User.UserAccountsProperties[]) super.next();
    	}
    	
    	public AccountsProto.Account.User.UserAccountsProperties[] previous() throws ResourceException
    	{
    		return (AccountsProto.Account.User.UserAccountsProperties[]) super.previous();
    	}
    	
    	
    	//OVERRIDE START
    	
    	public UserAccountsPropertiesURI POST(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException 
    	{
			URI uri = super.POST(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public UserAccountsPropertiesURI PUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException 
    	{
			URI uri = super.PUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public UserAccountsPropertiesURI POSTONPUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException
    	{
			URI uri = super.POSTONPUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
    	
    	public AccountsProto.Account.User.UserAccountsProperties POSTnGET(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException 
    	{
			return (AccountsProto.Account.User.UserAccountsProperties) super.POSTnGET(m);
		}
		
		//OVERRIDE END
    	
    	public UserAccountsPropertiesURI setQueryString(String queryStr)
    	{
    		return setQueryString(new UserAccountsPropertiesURIQueryString(this, queryStr));
    	}
    	
    	public UserAccountsPropertiesURI setQueryString(QueryString qs)
    	{
    		// Rewraps as UserAccountsPropertiesURIQueryString so the cast in getQueryString holds.
    		return setQueryString(qs.toString());
    	}
    	
    	public UserAccountsPropertiesURI setQueryString(UserAccountsPropertiesURIQueryString qs)
    	{
    		
    		super.setQueryString(qs);
    		return this;
    	}	 
    	public UserAccountsPropertiesURIQueryString getQueryString()
    	{
    		if(!hasQueryString()) setQueryString(new UserAccountsPropertiesURIQueryString(this));
    		return (UserAccountsPropertiesURIQueryString) super.getQueryString();
    	}
    	
    	
    	public UserAccountsPropertiesURI getInstance(String selfUrl) 
    	{
    		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl );
    		return new UserAccountsPropertiesURI(uri);
    	}
    	
    	public class UserAccountsPropertiesURIQueryString extends QueryString
    	{
    		UserAccountsPropertiesURI uri = null;
    		
    		public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI uri)
    		{
    			super(uri);
    			this.uri = uri;
    			
    		}
    		
    		public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI uri, String queryStr)
    		{
    			super(uri, queryStr);    		
    			this.uri = uri;
    			
    		}	
    		
    		public UserAccountsPropertiesURIQueryString setLimit(int startIndex, int noOfResults) 
    		{
    			super.setLimit(startIndex, noOfResults);
    			return this;
    		}
    		
    		public UserAccountsPropertiesURIQueryString setCriteria(Criteria criteria)
    		{
    			super.setCriteria(criteria);
    			return this;
    		}
    			
    		public UserAccountsPropertiesURI build()
    		{
    			return uri.setQueryString(this);
    		}		
    		
    	}
    	
	}

	/**
	 * Passes zaid, zaaid and app_id to the constructor in the same order.
	 */
	public static SAMLSpAppInfoURI getSAMLSpAppInfoURI(Object zaid, Object zaaid,Object app_id)
	{
		return new SAMLSpAppInfoURI(zaid,zaaid,app_id);
	}

	private static SAMLSpAppInfoURI getSAMLSpAppInfoURI(int dummy)
	{
		return new SAMLSpAppInfoURI(dummy);
	}
}
