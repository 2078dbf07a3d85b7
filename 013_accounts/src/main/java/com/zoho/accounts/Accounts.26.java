package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * Typed client for SAMLParams nested under Account, AuthDomain and Saml. Each request method
	 * narrows the base result to the SAMLParams message type.
	 */
	public static class SAMLParamsURI extends URI
	{
		/**
		 * Constructors are package-private, so this type is created only from code in
		 * com.zoho.accounts.
		 */
		SAMLParamsURI(Object zaid, Object domain_name, Object saml, Object param_name)
		{
			// The full form addresses one SAMLParams entry by param_name. The form without it
			// stops at the SAMLParams collection, which GETS, next, previous and POST act on.
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "AuthDomain", domain_name, "Saml", saml, "SAMLParams", param_name 
				}));
		}
		
		SAMLParamsURI(Object zaid, Object domain_name, Object saml)
		{
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "AuthDomain", domain_name, "Saml", saml, "SAMLParams"
				}));
		}

		SAMLParamsURI(URI uri)
		{
			// Rebuilds a typed wrapper around a URI that the base class returns. Only the resource
			// name, query string and representation are copied. The auth header is not carried
			// over, so POST, PUT and POSTONPUT set it again afterwards.
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload reparses the text into a
			// SAMLParamsURIQueryString bound to this new URI, instead of keeping one bound to the
			// source URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SAMLParamsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams GET() throws ResourceException
		{
			// A base result of any other type fails here with ClassCastException.
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.GETS();
		}
		
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.previous();
		}

		public SAMLParamsURI POST ( com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The wrapper built from the result has no auth header of its own, so this URI's
			// header is copied onto it before it is returned.
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLParamsURI PUT ( com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLParamsURI POSTONPUT ( com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());
		}

		public  com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams POSTnGET ( com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException
		{
			// Unlike POST, this returns a message rather than a URI, so no auth header is
			// reattached.
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams)super.POSTnGET(m);
		}

		public SAMLParamsURI setQueryString(String queryStr)
		{
			return setQueryString(new SAMLParamsURIQueryString(this,queryStr));
		}

		public SAMLParamsURI setQueryString(QueryString qs)
		{
			// Goes through the string form so that what gets stored is always the typed query
			// string tied to this URI. The cast in getQueryString depends on that.
			return setQueryString(qs.toString());
		}

		public SAMLParamsURI setQueryString (SAMLParamsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public SAMLParamsURIQueryString getQueryString()
		{
			// Creates an empty query string on first access, so setLimit and setCriteria can be
			// chained without a null check.
			if(!hasQueryString())
			{
				setQueryString(new SAMLParamsURIQueryString(this));
			}
			return (SAMLParamsURIQueryString)super.getQueryString();
		}
		
		public SAMLParamsURI getInstance(String selfUrl)
		{
			// Only the REST context and the switched remote context come from this URI. The
			// returned URI has no auth header set.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SAMLParamsURI(uri);
		}

		 
	/**
	 * This is an inner class of SAMLParamsURI, not of Accounts. It keeps its own reference to the
	 * URI it was created for. build() writes the query back to that URI only.
	 */
	public class SAMLParamsURIQueryString extends QueryString
	{
		SAMLParamsURI uri = null;

		public SAMLParamsURIQueryString (SAMLParamsURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public SAMLParamsURIQueryString (SAMLParamsURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri = uri;
		}

		public SAMLParamsURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}

		public SAMLParamsURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		public SAMLParamsURI build()
		{
			// Returns the URI so a query can be written as getQueryString().setLimit(0,
			// 10).build() and then fetched.
			return uri.setQueryString(this);
		}
	}

		
		
	}
	public static ConditionalPolicyURI getConditionalPolicyURI(Object zaid, Object condition_id)
	{
		return new ConditionalPolicyURI(zaid, condition_id);
	}
	/**
	 * Without condition_id the URI addresses the whole ConditionalPolicy collection of the
	 * account.
	 */
	public static ConditionalPolicyURI getConditionalPolicyURI(Object zaid)
	{
		return new ConditionalPolicyURI(zaid);
	}
	/**
	 * Typed client for the ConditionalPolicy entries of one account. Its query string, copying and
	 * auth header rules are the same as SAMLParamsURI's.
	 */
	public static class ConditionalPolicyURI extends URI
	{
		ConditionalPolicyURI(Object zaid, Object condition_id)
		{
			// With '/' as the separator, zaid 42 and condition_id 7 give the segments Account, 42,
			// ConditionalPolicy, 7.
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "ConditionalPolicy", condition_id }));
		}
		
		ConditionalPolicyURI(Object zaid)
		{
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "ConditionalPolicy"}));
		}

		ConditionalPolicyURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast again routes through the reparsing overload, so the copy gets a
			// ConditionalPolicyURIQueryString bound to itself.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ConditionalPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		
		public com.zoho.accounts.AccountsProto.Account.ConditionalPolicy GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ConditionalPolicy)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.ConditionalPolicy[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ConditionalPolicy[])super.GETS();
		}
		
		public com.zoho.accounts.AccountsProto.Account.ConditionalPolicy[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ConditionalPolicy[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.ConditionalPolicy[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ConditionalPolicy[])super.previous();
		}

		public ConditionalPolicyURI POST ( com.zoho.accounts.AccountsProto.Account.ConditionalPolicy m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is reattached because the copy constructor drops it.
			return new ConditionalPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		public ConditionalPolicyURI PUT ( com.zoho.accounts.AccountsProto.Account.ConditionalPolicy m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ConditionalPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		public ConditionalPolicyURI POSTONPUT ( com.zoho.accounts.AccountsProto.Account.ConditionalPolicy m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ConditionalPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		public  com.zoho.accounts.AccountsProto.Account.ConditionalPolicy POSTnGET ( com.zoho.accounts.AccountsProto.Account.ConditionalPolicy m) throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.ConditionalPolicy)super.POSTnGET(m);
		}

		public ConditionalPolicyURI setQueryString(String queryStr)
		{
			return setQueryString(new ConditionalPolicyURIQueryString(this,queryStr));
		}

		public ConditionalPolicyURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ConditionalPolicyURI setQueryString (ConditionalPolicyURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public ConditionalPolicyURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ConditionalPolicyURIQueryString(this));
			}
			return (ConditionalPolicyURIQueryString)super.getQueryString();
		}
		
		public ConditionalPolicyURI getInstance(String selfUrl)
		{
			// The returned URI has no auth header set.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ConditionalPolicyURI(uri);
		}

		 
	/**
	 * Inner class of ConditionalPolicyURI. build() writes back only to the URI given to the
	 * constructor.
	 */
	public class ConditionalPolicyURIQueryString extends QueryString
	{
		ConditionalPolicyURI uri = null;

		public ConditionalPolicyURIQueryString (ConditionalPolicyURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public ConditionalPolicyURIQueryString (ConditionalPolicyURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri = uri;
		}

		public ConditionalPolicyURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}

		public ConditionalPolicyURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		public ConditionalPolicyURI build()
		{
			return uri.setQueryString(this);
		}
	}

		
	}
	public static SAMLAuthenticationURI getSAMLAuthenticationURI(Object zaid, Object saml_id)
	{
		return new SAMLAuthenticationURI(zaid, saml_id);
	}
	public static SAMLAuthenticationURI getSAMLAuthenticationURI(Object zaid)
	{
		return new SAMLAuthenticationURI(zaid);
	}
	/**
	 * Typed client for SAMLAuthentication under an account. The two-argument form names one entry
	 * by saml_id. The one-argument form names the collection.
	 */
	public static class SAMLAuthenticationURI extends URI
	{
		SAMLAuthenticationURI(Object zaid, Object saml_id)
		{
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "SAMLAuthentication", saml_id }));
		}
		
		SAMLAuthenticationURI(Object zaid)
		{
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "SAMLAuthentication"}));
		}

		SAMLAuthenticationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast routes through the reparsing overload, so the copy gets a query string
			// bound to itself.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SAMLAuthenticationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		
		public com.zoho.accounts.AccountsProto.Account.SAMLAuthentication GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.SAMLAuthentication)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.SAMLAuthentication[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.SAMLAuthentication[])super.GETS();
		}
		
		public com.zoho.accounts.AccountsProto.Account.SAMLAuthentication[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.SAMLAuthentication[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.SAMLAuthentication[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.SAMLAuthentication[])super.previous();
		}

		public SAMLAuthenticationURI POST ( com.zoho.accounts.AccountsProto.Account.SAMLAuthentication m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is reattached because the copy constructor drops it.
			return new SAMLAuthenticationURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLAuthenticationURI PUT ( com.zoho.accounts.AccountsProto.Account.SAMLAuthentication m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SAMLAuthenticationURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLAuthenticationURI POSTONPUT ( com.zoho.accounts.AccountsProto.Account.SAMLAuthentication m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SAMLAuthenticationURI(uri).setAuthHeader(getAuthHeader());
		}

		public  com.zoho.accounts.AccountsProto.Account.SAMLAuthentication POSTnGET ( com.zoho.accounts.AccountsProto.Account.SAMLAuthentication m) throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.SAMLAuthentication)super.POSTnGET(m);
		}

		public SAMLAuthenticationURI setQueryString(String queryStr)
		{
			return setQueryString(new SAMLAuthenticationURIQueryString(this,queryStr));
		}

		public SAMLAuthenticationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public SAMLAuthenticationURI setQueryString (SAMLAuthenticationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public SAMLAuthenticationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new SAMLAuthenticationURIQueryString(this));
			}
			return (SAMLAuthenticationURIQueryString)super.getQueryString();
		}
		
		public SAMLAuthenticationURI getInstance(String selfUrl)
		{
			// The returned URI has no auth header set.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SAMLAuthenticationURI(uri);
		}

		 
	/**
	 * Inner class of SAMLAuthenticationURI. build() writes back only to the URI given to the
	 * constructor.
	 */
	public class SAMLAuthenticationURIQueryString extends QueryString
	{
		SAMLAuthenticationURI uri = null;

		public SAMLAuthenticationURIQueryString (SAMLAuthenticationURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public SAMLAuthenticationURIQueryString (SAMLAuthenticationURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri = uri;
		}

		public SAMLAuthenticationURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}

		public SAMLAuthenticationURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		public SAMLAuthenticationURI build()
		{
			return uri.setQueryString(this);
		}
	}

		
	}
	public static I18nURI getI18nURI(Object zaid, Object zaaid, Object language_code, Object i18n_attribute_name)
	{
		return new I18nURI(zaid, zaaid, language_code, i18n_attribute_name);
	}
	/**
	 * Without i18n_attribute_name the URI addresses all I18n entries for that language.
	 */
	public static I18nURI getI18nURI(Object zaid, Object zaaid, Object language_code)
	{
		return new I18nURI(zaid, zaaid, language_code);
	}
	/**
	 * Typed client for I18n attributes of one language under an app account. The segment order is
	 * Account, AppAccount, Lang, I18n.
	 */
	public static class I18nURI extends URI
	{
		I18nURI(Object zaid, Object zaaid, Object language_code, Object i18n_attribute_name)
		{
			// With '/' as the separator, zaid 1, zaaid 2, language_code "en" and
			// i18n_attribute_name "title" give Account, 1, AppAccount, 2, Lang, en, I18n, title.
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "I18n", i18n_attribute_name 
				}));
		}
		
		I18nURI(Object zaid, Object zaaid, Object language_code)
		{
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "I18n"
				}));
		}

		I18nURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast routes through the reparsing overload, so the copy gets an
			// I18nURIQueryString bound to itself.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public I18nURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n[])super.GETS();
		}
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n[])super.previous();
		}

		public I18nURI POST ( com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is reattached because the copy constructor drops it.
			return new I18nURI(uri).setAuthHeader(getAuthHeader());
		}

		public I18nURI PUT ( com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new I18nURI(uri).setAuthHeader(getAuthHeader());
		}

		public I18nURI POSTONPUT ( com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new I18nURI(uri).setAuthHeader(getAuthHeader());
		}

		public  com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n POSTnGET ( com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n m) throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n)super.POSTnGET(m);
		}

		public I18nURI setQueryString(String queryStr)
		{
			return setQueryString(new I18nURIQueryString(this,queryStr));
		}

		public I18nURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public I18nURI setQueryString (I18nURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public I18nURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new I18nURIQueryString(this));
			}
			return (I18nURIQueryString)super.getQueryString();
		}
		
		public I18nURI getInstance(String selfUrl)
		{
			// The returned URI has no auth header set.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new I18nURI(uri);
		}

		 
	/**
	 * Inner class of I18nURI. build() writes back only to the URI given to the constructor.
	 */
	public class I18nURIQueryString extends QueryString
	{
		I18nURI uri = null;

		public I18nURIQueryString (I18nURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public I18nURIQueryString (I18nURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri = uri;
		}

		public I18nURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}

		public I18nURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		public I18nURI build()
		{
			return uri.setQueryString(this);
		}
	}

		
	}
	public static UserTrustedEntityURI getUserTrustedEntityURI(Object zaid, Object zuid, Object entity_id)
	{
		return new UserTrustedEntityURI(zaid, zuid, entity_id);
	}
	public static UserTrustedEntityURI getUserTrustedEntityURI(Object zaid, Object zuid)
	{
		return new UserTrustedEntityURI(zaid, zuid);
	}
	/**
	 * Typed client for the UserTrustedEntity entries of one user in an account. The three-argument
	 * form names one entity. The two-argument form names the collection.
	 */
	public static class UserTrustedEntityURI extends URI
	{
		UserTrustedEntityURI(Object zaid, Object zuid, Object entity_id)
		{
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "User", zuid, "UserTrustedEntity", entity_id 
				}));
		}
		
		UserTrustedEntityURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', 	new Object[] {"Account", zaid, "User", zuid, "UserTrustedEntity"
				}));
		}

		UserTrustedEntityURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast routes through the reparsing overload, so the copy gets a query string
			// bound to itself.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserTrustedEntityURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		
		public com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity[])super.GETS();
		}
		
		public com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity[])super.previous();
		}

		public UserTrustedEntityURI POST ( com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is reattached because the copy constructor drops it.
			return new UserTrustedEntityURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserTrustedEntityURI PUT ( com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserTrustedEntityURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserTrustedEntityURI POSTONPUT ( com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserTrustedEntityURI(uri).setAuthHeader(getAuthHeader());
		}

		public  com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity POSTnGET ( com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity m) throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity)super.POSTnGET(m);
		}

		public UserTrustedEntityURI setQueryString(String queryStr)
		{
			return setQueryString(new UserTrustedEntityURIQueryString(this,queryStr));
		}

		public UserTrustedEntityURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserTrustedEntityURI setQueryString (UserTrustedEntityURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public UserTrustedEntityURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserTrustedEntityURIQueryString(this));
			}
			return (UserTrustedEntityURIQueryString)super.getQueryString();
		}
		
		public UserTrustedEntityURI getInstance(String selfUrl)
		{
			// The returned URI has no auth header set.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserTrustedEntityURI(uri);
		}

		 
	/**
	 * Inner class of UserTrustedEntityURI. build() writes back only to the URI given to the
	 * constructor.
	 */
	public class UserTrustedEntityURIQueryString extends QueryString
	{
		UserTrustedEntityURI uri = null;

		public UserTrustedEntityURIQueryString (UserTrustedEntityURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public UserTrustedEntityURIQueryString (UserTrustedEntityURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri = uri;
		}

		public UserTrustedEntityURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}

		public UserTrustedEntityURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		public UserTrustedEntityURI build()
		{
			return uri.setQueryString(this);
		}
	}

		
	}
}
