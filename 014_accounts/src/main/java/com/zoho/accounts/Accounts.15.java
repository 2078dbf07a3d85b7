package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{
	public static TrustedDomainURI getTrustedDomainURI(Object zaid,Object  zuid,Object  trusted_domain)
		{
			return new TrustedDomainURI(zaid,zuid,trusted_domain);
		}
	public static TrustedDomainURI getTrustedDomainURI(Object zaid,Object  zuid)
		{
			return new TrustedDomainURI(zaid,zuid);
		}
	
	public static class TrustedDomainURI extends URI
		{
			TrustedDomainURI(Object zaid,Object zuid,Object trusted_domain)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"TrustedDomain",trusted_domain}));
				}
			TrustedDomainURI(Object zaid,Object zuid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"TrustedDomain"}));
				}
			TrustedDomainURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public TrustedDomainURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.User.TrustedDomain GET() throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain) super.GET();
				}
			public AccountsProto.Account.User.TrustedDomain[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain[]) (AccountsProto.Account.User.TrustedDomain[]) super.GETS();
				}
			public AccountsProto.Account.User.TrustedDomain[] next() throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain[]) (AccountsProto.Account.User.TrustedDomain[]) super.next();
				}
			public AccountsProto.Account.User.TrustedDomain[] previous() throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain[]) (AccountsProto.Account.User.TrustedDomain[]) super.previous();
				}
			public TrustedDomainURI POST(AccountsProto.Account.User.TrustedDomain m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
				}
			public TrustedDomainURI PUT(AccountsProto.Account.User.TrustedDomain m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
				}
			public TrustedDomainURI POSTONPUT(AccountsProto.Account.User.TrustedDomain m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.User.TrustedDomain POSTnGET(AccountsProto.Account.User.TrustedDomain m) throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain) super.POSTnGET(m);
				}
			 
			public TrustedDomainURI setQueryString(String queryStr)
				{
					return setQueryString(new TrustedDomainURIQueryString(this,queryStr));
				}
			 
			public TrustedDomainURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public TrustedDomainURI setQueryString(TrustedDomainURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public TrustedDomainURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new TrustedDomainURIQueryString(this));
					return (TrustedDomainURIQueryString) super.getQueryString();
				}
			public TrustedDomainURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new TrustedDomainURI(uri);
				}
			public class TrustedDomainURIQueryString extends com.zoho.resource.QueryString
				{
					TrustedDomainURI uri = null;
					public TrustedDomainURIQueryString(TrustedDomainURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public TrustedDomainURIQueryString(TrustedDomainURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public TrustedDomainURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public TrustedDomainURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public TrustedDomainURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static AppAccountURI getAppAccountURI(Object zaid,Object  zaaid)
		{
			return new AppAccountURI(zaid,zaaid);
		}
	public static AppAccountURI getAppAccountURI(Object zaid)
		{
			return new AppAccountURI(zaid);
		}
	
	public static class AppAccountURI extends URI
		{
			AppAccountURI(Object zaid,Object zaaid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid}));
				}
			AppAccountURI(Object zaid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount"}));
				}
			AppAccountURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public AppAccountURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.AppAccount GET() throws ResourceException
				{
					return (AccountsProto.Account.AppAccount) super.GET();
				}
			public AccountsProto.Account.AppAccount[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.AppAccount[]) (AccountsProto.Account.AppAccount[]) super.GETS();
				}
			public AccountsProto.Account.AppAccount[] next() throws ResourceException
				{
					return (AccountsProto.Account.AppAccount[]) (AccountsProto.Account.AppAccount[]) super.next();
				}
			public AccountsProto.Account.AppAccount[] previous() throws ResourceException
				{
					return (AccountsProto.Account.AppAccount[]) (AccountsProto.Account.AppAccount[]) super.previous();
				}
			public AppAccountURI POST(AccountsProto.Account.AppAccount m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
				}
			public AppAccountURI PUT(AccountsProto.Account.AppAccount m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
				}
			public AppAccountURI POSTONPUT(AccountsProto.Account.AppAccount m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.AppAccount POSTnGET(AccountsProto.Account.AppAccount m) throws ResourceException
				{
					return (AccountsProto.Account.AppAccount) super.POSTnGET(m);
				}
			 
			public AppAccountURI setQueryString(String queryStr)
				{
					return setQueryString(new AppAccountURIQueryString(this,queryStr));
				}
			 
			public AppAccountURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public AppAccountURI setQueryString(AppAccountURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public AppAccountURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new AppAccountURIQueryString(this));
					return (AppAccountURIQueryString) super.getQueryString();
				}
			public AppAccountURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new AppAccountURI(uri);
				}
			public class AppAccountURIQueryString extends com.zoho.resource.QueryString
				{
					AppAccountURI uri = null;
					public AppAccountURIQueryString(AppAccountURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public AppAccountURIQueryString(AppAccountURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public AppAccountURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public AppAccountURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public AppAccountURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static PropertiesURI getPropertiesURI(Object zaid,Object  zuid,Object  prop_name)
		{
			return new PropertiesURI(zaid,zuid,prop_name);
		}
	public static PropertiesURI getPropertiesURI(Object zaid,Object  zuid)
		{
			return new PropertiesURI(zaid,zuid);
		}
	
	public static class PropertiesURI extends URI
		{
			PropertiesURI(Object zaid,Object zuid,Object prop_name)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"Properties",prop_name}));
				}
			PropertiesURI(Object zaid,Object zuid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"Properties"}));
				}
			PropertiesURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public PropertiesURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.User.Properties GET() throws ResourceException
				{
					return (AccountsProto.Account.User.Properties) super.GET();
				}
			public AccountsProto.Account.User.Properties[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.User.Properties[]) (AccountsProto.Account.User.Properties[]) super.GETS();
				}
			public AccountsProto.Account.User.Properties[] next() throws ResourceException
				{
					return (AccountsProto.Account.User.Properties[]) (AccountsProto.Account.User.Properties[]) super.next();
				}
			public AccountsProto.Account.User.Properties[] previous() throws ResourceException
				{
					return (AccountsProto.Account.User.Properties[]) (AccountsProto.Account.User.Properties[]) super.previous();
				}
			public PropertiesURI POST(AccountsProto.Account.User.Properties m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new PropertiesURI(uri).setAuthHeader(getAuthHeader());
				}
			public PropertiesURI PUT(AccountsProto.Account.User.Properties m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new PropertiesURI(uri).setAuthHeader(getAuthHeader());
				}
			public PropertiesURI POSTONPUT(AccountsProto.Account.User.Properties m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new PropertiesURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.User.Properties POSTnGET(AccountsProto.Account.User.Properties m) throws ResourceException
				{
					return (AccountsProto.Account.User.Properties) super.POSTnGET(m);
				}
			 
			public PropertiesURI setQueryString(String queryStr)
				{
					return setQueryString(new PropertiesURIQueryString(this,queryStr));
				}
			 
			public PropertiesURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public PropertiesURI setQueryString(PropertiesURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public PropertiesURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new PropertiesURIQueryString(this));
					return (PropertiesURIQueryString) super.getQueryString();
				}
			public PropertiesURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new PropertiesURI(uri);
				}
			public class PropertiesURIQueryString extends com.zoho.resource.QueryString
				{
					PropertiesURI uri = null;
					public PropertiesURIQueryString(PropertiesURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public PropertiesURIQueryString(PropertiesURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public PropertiesURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public PropertiesURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public PropertiesURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static ScreenNameURI getScreenNameURI(Object zaid,Object  zuid,Object  screen_name)
		{
			return new ScreenNameURI(zaid,zuid,screen_name);
		}
	public static ScreenNameURI getScreenNameURI(Object zaid,Object  zuid)
		{
			return new ScreenNameURI(zaid,zuid);
		}
	
	public static class ScreenNameURI extends URI
		{
			ScreenNameURI(Object zaid,Object zuid,Object screen_name)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"ScreenName",screen_name}));
				}
			ScreenNameURI(Object zaid,Object zuid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"ScreenName"}));
				}
			ScreenNameURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public ScreenNameURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.User.ScreenName GET() throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName) super.GET();
				}
			public AccountsProto.Account.User.ScreenName[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName[]) (AccountsProto.Account.User.ScreenName[]) super.GETS();
				}
			public AccountsProto.Account.User.ScreenName[] next() throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName[]) (AccountsProto.Account.User.ScreenName[]) super.next();
				}
			public AccountsProto.Account.User.ScreenName[] previous() throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName[]) (AccountsProto.Account.User.ScreenName[]) super.previous();
				}
			public ScreenNameURI POST(AccountsProto.Account.User.ScreenName m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new ScreenNameURI(uri).setAuthHeader(getAuthHeader());
				}
			public ScreenNameURI PUT(AccountsProto.Account.User.ScreenName m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new ScreenNameURI(uri).setAuthHeader(getAuthHeader());
				}
			public ScreenNameURI POSTONPUT(AccountsProto.Account.User.ScreenName m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new ScreenNameURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.User.ScreenName POSTnGET(AccountsProto.Account.User.ScreenName m) throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName) super.POSTnGET(m);
				}
			 
			public ScreenNameURI setQueryString(String queryStr)
				{
					return setQueryString(new ScreenNameURIQueryString(this,queryStr));
				}
			 
			public ScreenNameURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public ScreenNameURI setQueryString(ScreenNameURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public ScreenNameURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new ScreenNameURIQueryString(this));
					return (ScreenNameURIQueryString) super.getQueryString();
				}
			public ScreenNameURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new ScreenNameURI(uri);
				}
			public class ScreenNameURIQueryString extends com.zoho.resource.QueryString
				{
					ScreenNameURI uri = null;
					public ScreenNameURIQueryString(ScreenNameURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public ScreenNameURIQueryString(ScreenNameURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public ScreenNameURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public ScreenNameURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public ScreenNameURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static PasswordURI getPasswordURI(Object zaid,Object  zuid)
		{
			return new PasswordURI(zaid,zuid);
		}
	private static PasswordURI getPasswordURI(int dummy)
		{
			return new PasswordURI(dummy);
		}
	
	public static class PasswordURI extends URI
		{
			PasswordURI(Object zaid,Object zuid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"Password"}));
				}
			// Instance without a resource path
			private PasswordURI(int dummy)
				{
					super("accounts",null);
				}
			PasswordURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public PasswordURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.User.Password GET() throws ResourceException
				{
					return (AccountsProto.Account.User.Password) super.GET();
				}
			public AccountsProto.Account.User.Password[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.User.Password[]) (AccountsProto.Account.User.Password[]) super.GETS();
				}
			public AccountsProto.Account.User.Password[] next() throws ResourceException
				{
					return (AccountsProto.Account.User.Password[]) (AccountsProto.Account.User.Password[]) super.next();
				}
			public AccountsProto.Account.User.Password[] previous() throws ResourceException
				{
					return (AccountsProto.Account.User.Password[]) (AccountsProto.Account.User.Password[]) super.previous();
				}
			public PasswordURI POST(AccountsProto.Account.User.Password m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new PasswordURI(uri).setAuthHeader(getAuthHeader());
				}
			public PasswordURI PUT(AccountsProto.Account.User.Password m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new PasswordURI(uri).setAuthHeader(getAuthHeader());
				}
			public PasswordURI POSTONPUT(AccountsProto.Account.User.Password m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new PasswordURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.User.Password POSTnGET(AccountsProto.Account.User.Password m) throws ResourceException
				{
					return (AccountsProto.Account.User.Password) super.POSTnGET(m);
				}
			 
			public PasswordURI setQueryString(String queryStr)
				{
					return setQueryString(new PasswordURIQueryString(this,queryStr));
				}
			 
			public PasswordURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public PasswordURI setQueryString(PasswordURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public PasswordURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new PasswordURIQueryString(this));
					return (PasswordURIQueryString) super.getQueryString();
				}
			public PasswordURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new PasswordURI(uri);
				}
			public class PasswordURIQueryString extends com.zoho.resource.QueryString
				{
					PasswordURI uri = null;
					public PasswordURIQueryString(PasswordURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public PasswordURIQueryString(PasswordURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public PasswordURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public PasswordURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public PasswordURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static GroupInvitationURI getGroupInvitationURI(Object zaid,Object  zgid,Object  invite_email_id)
		{
			return new GroupInvitationURI(zaid,zgid,invite_email_id);
		}
	public static GroupInvitationURI getGroupInvitationURI(Object zaid,Object  zgid)
		{
			return new GroupInvitationURI(zaid,zgid);
		}
	

}
