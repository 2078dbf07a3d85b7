package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * This URI is built from an account id and an app account id. Its methods return typed results
	 * in place of the base class's generic ones.
	 */
	public static class AppAccountFinancialSettingsURI extends URI
	{
		AppAccountFinancialSettingsURI(Object zaid, Object zaaid)
        {
			// Fixed type names and ids alternate along the path, with the account id first and the
			// app account id second.
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountFinancialSettings"}));
        }
		private AppAccountFinancialSettingsURI(int dummy)
		{
            super("accounts", null);
        }
		
		/**
		 * Copies the resource name, query string and representation of a URI returned by the base
		 * class. It sets no auth header, which is why the POST, PUT and POSTONPUT callers set one
		 * on the result.
		 */
		AppAccountFinancialSettingsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast binds this call to the QueryString overload. That overload stringifies the
			// query and rebuilds it as this class's typed query string, so the getQueryString cast
			// further down holds.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}	
		
		/**
		 * Returns this so the auth header can be set inside a call chain.
		 */
		public AppAccountFinancialSettingsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}	
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings)super.GET();
		}
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.GETS();
		}
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.next();
		}
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.previous();
		}
		
		/**
		 * Returns a new URI for the created resource with this URI's auth header copied onto it.
		 * Without that, follow-up calls on the result would go out unauthenticated.
		 */
		public AppAccountFinancialSettingsURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m)throws ResourceException
		{
			URI uri=super.POST(m);
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountFinancialSettingsURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m)throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		
	
		public AppAccountFinancialSettingsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		
	
		/**
		 * Unlike POST, this returns the resource itself rather than a URI to it.
		 */
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings)super.POSTnGET(m);
		}
	
	

	   /**
	    * A raw string is wrapped in the typed query string, so the paging and criteria setters
	    * stay available on it.
	    */
	   public AppAccountFinancialSettingsURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountFinancialSettingsURIQueryString(this, queryStr));
		}
	   
	
		 /**
		  * The text is re-parsed into a query string bound to this URI, so a query string built
		  * for some other URI is never stored as is. The choice of overload is made at compile
		  * time: a typed query string held in a variable of type QueryString also goes through
		  * this text route.
		  */
		 public AppAccountFinancialSettingsURI setQueryString(QueryString qs)
		 {
			 return setQueryString(qs.toString());
		 }

	
		 public AppAccountFinancialSettingsURI setQueryString(AppAccountFinancialSettingsURIQueryString qs)
		 {
			 super.setQueryString(qs);
			 return this;
		 }

	
		 /**
		  * Creates an empty typed query string on first use, so callers can chain setLimit or
		  * setCriteria and then build() without a null check. The cast below holds because every
		  * setter in this class stores only this typed class.
		  */
		 public AppAccountFinancialSettingsURIQueryString getQueryString()
		 {
			 if(!hasQueryString())
			 {
				 setQueryString(new AppAccountFinancialSettingsURIQueryString(this));
			 }
			 return (AppAccountFinancialSettingsURIQueryString)super.getQueryString();
		 }

		 /**
		  * Resolves the URL in this URI's REST context. The result carries no auth header, so set
		  * one before issuing requests.
		  */
		 public AppAccountFinancialSettingsURI getInstance(String selfUrl)
		 {
			 URI uri= URI.getInstance(this.getRESTContext(), selfUrl);
			 return new AppAccountFinancialSettingsURI(uri);
		 }
	
		
		  /**
		   * Each instance keeps the URI it was created for. Calling build() installs the query
		   * string on that URI and returns it, not on whichever URI created the object.
		   */
		  public class AppAccountFinancialSettingsURIQueryString extends QueryString
		  {
			  AppAccountFinancialSettingsURI uri=null;
			  public AppAccountFinancialSettingsURIQueryString(AppAccountFinancialSettingsURI uri)
			  {
				  super(uri);
				  this.uri=uri;
			  }
		
		
			  public AppAccountFinancialSettingsURIQueryString(AppAccountFinancialSettingsURI uri, String queryStr)
			  {
				  super(uri,queryStr);
				  this.uri=uri;
			  }
		
		
			  /**
			   * Overridden only to narrow the return type, so the chain stays on the typed class
			   * and can end in build().
			   */
			  public AppAccountFinancialSettingsURIQueryString setLimit(int startIndex, int noOfResults)
			  {
				  super.setLimit(startIndex, noOfResults);
				  return this;
			  }
		
			  public AppAccountFinancialSettingsURIQueryString setCriteria(Criteria criteria)
			  {
				  super.setCriteria(criteria);
				  return this;
			  }
			
			  /**
			   * Returns the owning URI, so a chain like getQueryString().setLimit(...).build()
			   * yields a URI ready for GETS.
			   */
			  public AppAccountFinancialSettingsURI build()
			  {
				  return uri.setQueryString(this);
			  }
		
		  }
	
	}
	
	public static DesignationsURI getDesignationsURI(Object zaid, Object designation_id)
    {
        return new DesignationsURI(zaid,designation_id);
    }

	public static DesignationsURI getDesignationsURI(Object zaid)
    {
      return new DesignationsURI(zaid);
    }

	/**
	 * This URI is built from an account id and an optional designation id. Its overrides narrow
	 * the base class's return types.
	 */
	public static class DesignationsURI extends URI
	{
		DesignationsURI(Object zaid, Object designation_id)
        {
			// Both arguments must be given. Use the one-argument form to address the path that
			// ends at Designations.
			super("accounts", combine('/', new Object[]{"Account",zaid,"Designations",designation_id}));
        }

		DesignationsURI(Object zaid)
        {
			// Same path as the two-argument form but without the trailing id.
			super("accounts", combine('/', new Object[]{"Account",zaid,"Designations"}));
        }

		/**
		 * Adopts a URI produced by the base class under this typed wrapper. The wrapper starts
		 * with no auth header.
		 */
		DesignationsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public DesignationsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.Designations GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.Designations[] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.Designations[] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.Designations[] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.previous();
		}

		public DesignationsURI POST(com.zoho.accounts.AccountsProto.Account.Designations m)throws ResourceException
		{
			URI uri=super.POST(m);
			return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}

		public DesignationsURI PUT(com.zoho.accounts.AccountsProto.Account.Designations m)throws ResourceException
		{
			URI uri=super.PUT(m);
			return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}


		public DesignationsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.Designations m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}


		public com.zoho.accounts.AccountsProto.Account.Designations POSTnGET(com.zoho.accounts.AccountsProto.Account.Designations m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations)super.POSTnGET(m);
		}



		/**
		 * The String, QueryString and typed overloads all end in the typed one. That keeps every
		 * stored query string a DesignationsURIQueryString.
		 */
		public DesignationsURI setQueryString(String queryStr)
		 {
			 return setQueryString(new DesignationsURIQueryString(this, queryStr));
		 }


		 public DesignationsURI setQueryString(QueryString qs)
		 {
			 return setQueryString(qs.toString());
		 }


		 public DesignationsURI setQueryString(DesignationsURIQueryString qs)
		 {
			 super.setQueryString(qs);
			 return this;
		 }


		 /**
		  * Creates an empty typed query string on first use, so the cast below cannot fail for
		  * values set through this class.
		  */
		 public DesignationsURIQueryString getQueryString()
		 {
			 if(!hasQueryString())
			 {
				 setQueryString(new DesignationsURIQueryString(this));
			 }
			 return (DesignationsURIQueryString)super.getQueryString();
		 }

		 public DesignationsURI getInstance(String selfUrl)
		 {
			 URI uri= URI.getInstance(this.getRESTContext(), selfUrl);
			 return new DesignationsURI(uri);
		 }


		  public class DesignationsURIQueryString extends QueryString
		  {
			  DesignationsURI uri=null;
			  public DesignationsURIQueryString(DesignationsURI uri)
			  {
				  super(uri);
				  this.uri=uri;
			  }


			  public DesignationsURIQueryString(DesignationsURI uri, String queryStr)
			  {
				  super(uri,queryStr);
				  this.uri=uri;
			  }


			  public DesignationsURIQueryString setLimit(int startIndex, int noOfResults)
			  {
				  super.setLimit(startIndex, noOfResults);
				  return this;
			  }

			  public DesignationsURIQueryString setCriteria(Criteria criteria)
			  {
				  super.setCriteria(criteria);
				  return this;
			  }

			  public DesignationsURI build()
			  {
				  return uri.setQueryString(this);
			  }
		  }
	}
	
	/**
	 * The arguments are the account id, then the user id, then the token. Swapping the first two
	 * builds a path under the wrong account.
	 */
	public static UserAllDomainsTokenURI getUserAllDomainsTokenURI(Object zaid, Object zuid, Object token)
    {
        return new UserAllDomainsTokenURI(zaid,zuid,token);
    }

	/**
	 * Drops the token, so the path ends at UserAllDomainsToken.
	 */
	public static UserAllDomainsTokenURI getUserAllDomainsTokenURI(Object zaid, Object zuid)
    {
      return new UserAllDomainsTokenURI(zaid,zuid);
    }

	/**
	 * This URI is built from an account id, a user id and an optional token.
	 */
	public static class UserAllDomainsTokenURI extends URI
	{
		UserAllDomainsTokenURI(Object zaid, Object zuid, Object token)
        {
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token}));
        }

		UserAllDomainsTokenURI(Object zaid, Object zuid)
        {
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken"}));
        }

		/**
		 * Carries over the resource name, query string and representation, but not the auth
		 * header.
		 */
		UserAllDomainsTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserAllDomainsTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.previous();
		}

		public UserAllDomainsTokenURI POST(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m)throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserAllDomainsTokenURI PUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m)throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}


		public UserAllDomainsTokenURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}


		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken POSTnGET(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken)super.POSTnGET(m);
		}



		/**
		 * Wraps the raw text so the typed paging and criteria setters stay usable.
		 */
		public UserAllDomainsTokenURI setQueryString(String queryStr)
		 {
			 return setQueryString(new UserAllDomainsTokenURIQueryString(this, queryStr));
		 }


		 public UserAllDomainsTokenURI setQueryString(QueryString qs)
		 {
			 return setQueryString(qs.toString());
		 }


		 public UserAllDomainsTokenURI setQueryString(UserAllDomainsTokenURIQueryString qs)
		 {
			 super.setQueryString(qs);
			 return this;
		 }


		 /**
		  * Lazily creates the typed query string. The cast holds because every setter here stores
		  * that type.
		  */
		 public UserAllDomainsTokenURIQueryString getQueryString()
		 {
			 if(!hasQueryString())
			 {
				 setQueryString(new UserAllDomainsTokenURIQueryString(this));
			 }
			 return (UserAllDomainsTokenURIQueryString)super.getQueryString();
		 }

		 public UserAllDomainsTokenURI getInstance(String selfUrl)
		 {
			 URI uri= URI.getInstance(this.getRESTContext(), selfUrl);
			 return new UserAllDomainsTokenURI(uri);
		 }


		  public class UserAllDomainsTokenURIQueryString extends QueryString
		  {
			  UserAllDomainsTokenURI uri=null;
			  public UserAllDomainsTokenURIQueryString(UserAllDomainsTokenURI uri)
			  {
				  super(uri);
				  this.uri=uri;
			  }


			  public UserAllDomainsTokenURIQueryString(UserAllDomainsTokenURI uri, String queryStr)
			  {
				  super(uri,queryStr);
				  this.uri=uri;
			  }


			  public UserAllDomainsTokenURIQueryString setLimit(int startIndex, int noOfResults)
			  {
				  super.setLimit(startIndex, noOfResults);
				  return this;
			  }

			  public UserAllDomainsTokenURIQueryString setCriteria(Criteria criteria)
			  {
				  super.setCriteria(criteria);
				  return this;
			  }

			  public UserAllDomainsTokenURI build()
			  {
				  return uri.setQueryString(this);
			  }
		  }
	}
	
	/**
	 * The arguments are the account id, then the app account id, then the ACP id.
	 */
	public static ACPURI getACPURI(Object zaid, Object zaaid, Object acp_id)
    {
        return new ACPURI(zaid,zaaid,acp_id);
    }

	/**
	 * Drops the ACP id, so the path ends at ACP.
	 */
	public static ACPURI getACPURI(Object zaid, Object zaaid)
    {
      return new ACPURI(zaid,zaaid);
    }

	/**
	 * This URI is built from an account id, an app account id and an optional ACP id.
	 */
	public static class ACPURI extends URI
	{
		ACPURI(Object zaid, Object zaaid, Object acp_id)
        {
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP",acp_id}));
        }

		ACPURI(Object zaid, Object zaaid)
        {
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP"}));
        }

		/**
		 * Rewraps a base URI. The caller must set the auth header again, as POST and PUT do.
		 */
		ACPURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ACPURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.previous();
		}

		public ACPURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m)throws ResourceException
		{
			URI uri=super.POST(m);
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}

		public ACPURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m)throws ResourceException
		{
			URI uri=super.PUT(m);
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}


		public ACPURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}


		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP)super.POSTnGET(m);
		}



		/**
		 * Routes through the typed overload so that only ACPURIQueryString values are ever stored.
		 */
		public ACPURI setQueryString(String queryStr)
		 {
			 return setQueryString(new ACPURIQueryString(this, queryStr));
		 }


		 public ACPURI setQueryString(QueryString qs)
		 {
			 return setQueryString(qs.toString());
		 }


		 public ACPURI setQueryString(ACPURIQueryString qs)
		 {
			 super.setQueryString(qs);
			 return this;
		 }


		 /**
		  * Creates the typed query string on first use, so the cast cannot fail for values set
		  * through this class.
		  */
		 public ACPURIQueryString getQueryString()
		 {
			 if(!hasQueryString())
			 {
				 setQueryString(new ACPURIQueryString(this));
			 }
			 return (ACPURIQueryString)super.getQueryString();
		 }

		 public ACPURI getInstance(String selfUrl)
		 {
			 URI uri= URI.getInstance(this.getRESTContext(), selfUrl);
			 return new ACPURI(uri);
		 }


		  /**
		   * Holds the ACPURI it was created for, and build() returns that same URI with this query
		   * string installed.
		   */
		  public class ACPURIQueryString extends QueryString
		  {
			  ACPURI uri=null;
			  public ACPURIQueryString(ACPURI uri)
			  {
				  super(uri);
				  this.uri=uri;
			  }


			  public ACPURIQueryString(ACPURI uri, String queryStr)
			  {
				  super(uri,queryStr);
				  this.uri=uri;
			  }


			  public ACPURIQueryString setLimit(int startIndex, int noOfResults)
			  {
				  super.setLimit(startIndex, noOfResults);
				  return this;
			  }

			  public ACPURIQueryString setCriteria(Criteria criteria)
			  {
				  super.setCriteria(criteria);
				  return this;
			  }

			  public ACPURI build()
			  {
				  return uri.setQueryString(this);
			  }
		  }
	}
		/**
		 * The email id comes second and the invitation id last. The two-argument form drops the
		 * invitation id.
		 */
		public static InvitationDetailsURI getInvitationDetailsURI(Object zaid, Object email_id, Object appaccount_invitation_id)
    {
        return new InvitationDetailsURI(zaid,email_id,appaccount_invitation_id);
    }

	public static InvitationDetailsURI getInvitationDetailsURI(Object zaid, Object email_id)
     {
        return new InvitationDetailsURI(zaid,email_id);
     }

	
}
