package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// Nested URI builders and query-string helpers for the OAuth mobile app, device, and verification-key resources.
public class OAuthResource extends Accounts{

/**
 * Typed URI for verification keys under one mobile device. Every call returns the
 * OAuthResourceProto type for this level instead of the base URI type.
 */
public static class OAuthMobileAppVerificationKeysURI extends URI
{
	
	OAuthMobileAppVerificationKeysURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id, Object  store_id)
	{
		
		// Arguments alternate fixed segment names with identifier values, parent first. Changing
		// their order changes the addressed resource.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id, "OAuthMobileAppVerificationKeys", store_id));
		
	}
	
		/* OPTIONAL CONSTRUCTOR*/
	OAuthMobileAppVerificationKeysURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id)
	{
		
		// Leaves out store_id, so the path stops at the OAuthMobileAppVerificationKeys segment
		// instead of naming one key.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id, "OAuthMobileAppVerificationKeys"));
		
	}

	OAuthMobileAppVerificationKeysURI(URI uri)
	{
		// Rebuilds a typed URI from another URI's resource name, query string and representation.
		// The auth header is not copied, so callers that need it set it afterwards.
		super("accounts" ,uri.getUniqueResourceName());
		// This call runs the overridden setQueryString(QueryString) below, so the copied query
		// string is re-parsed into the typed form bound to the new instance.
		setQueryString((QueryString) uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	
	/**
	 * Overridden only to return this type, so calls can be chained.
	 */
	public OAuthMobileAppVerificationKeysURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys GET() throws ResourceException
	{
		// The cast throws ClassCastException if the base returns an object of another type.
		return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys) super.GET();
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[] GETS() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[]) super.GETS());
	}
	
	/**
	 * Pages the same way as the base next(), with the result typed for this resource.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[] next() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[]) super.next());
	}
	
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[] previous() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[]) super.previous());
	}
	
	public OAuthMobileAppVerificationKeysURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys m) throws ResourceException
	{
		URI uri = super.POST(m);
		// The base call returns an untyped URI. It is rewrapped as this type and given this
		// instance's auth header, so follow-up calls on the result use the same credentials.
		return new OAuthMobileAppVerificationKeysURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileAppVerificationKeysURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new OAuthMobileAppVerificationKeysURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileAppVerificationKeysURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new OAuthMobileAppVerificationKeysURI(uri).setAuthHeader(getAuthHeader());
	}
	
	
	/**
	 * Unlike POST, this returns the resource object rather than a URI.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys POSTnGET(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys m) throws ResourceException
	{
		return  (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys) super.POSTnGET(m);
	}
	
	/**
	* Returns specific Resource object.
	*
	* @param selfUrl self url of the Resource
	* @return Resource
	*/
	public OAuthMobileAppVerificationKeysURI getInstance(String selfUrl)
	{
		// The self URL is resolved against this URI's REST context and switched remote context.
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		// No auth header is set here, unlike the POST and PUT wrappers.
		return new OAuthMobileAppVerificationKeysURI(uri);
	}
	//Override query string
	public OAuthMobileAppVerificationKeysURI setQueryString(String queryStr)
	{
		// The argument's static type is the typed query string, so Java binds this call to the
		// overload taking that type, not the QueryString one. Passing it as a plain QueryString
		// would go back through toString and recurse without end.
		return setQueryString(new OAuthMobileAppVerificationKeysURIQueryString(this, queryStr));
	}
	
	/**
	 * A plain QueryString is flattened to text and re-parsed, so the stored query string is always
	 * the typed subclass bound to this URI.
	 */
	public OAuthMobileAppVerificationKeysURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	
	public OAuthMobileAppVerificationKeysURI setQueryString(OAuthMobileAppVerificationKeysURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	public OAuthMobileAppVerificationKeysURIQueryString getQueryString()
	{
		// Creates an empty typed query string on first use, so callers can chain setLimit or
		// setCriteria without a null check.
		if(!hasQueryString())
		{
			setQueryString(new OAuthMobileAppVerificationKeysURIQueryString(this));
		}
		// This cast holds only because every setter in this class stores the typed subclass. A
		// plain QueryString reaching super.setQueryString would make it throw ClassCastException.
		return (OAuthMobileAppVerificationKeysURIQueryString) super.getQueryString();
	}
	/*Query string for URI class*/
	public class OAuthMobileAppVerificationKeysURIQueryString extends QueryString
	{
		/**
		 * Back-reference to the owning URI, used by build to attach this query string.
		 */
		OAuthMobileAppVerificationKeysURI uri = null;
		public OAuthMobileAppVerificationKeysURIQueryString(OAuthMobileAppVerificationKeysURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		
		public OAuthMobileAppVerificationKeysURIQueryString(OAuthMobileAppVerificationKeysURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri=uri;
		}
			
		public OAuthMobileAppVerificationKeysURIQueryString setLimit(int startIndex, int  noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		public OAuthMobileAppVerificationKeysURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		/**
		 * Stores this query string on the owning URI and returns that URI, ending a chained
		 * builder call.
		 */
		public OAuthMobileAppVerificationKeysURI build()
		{
			return uri.setQueryString(this);
		}
		
	}
	
}

public static OAuthMobileDevicesDetailsURI getOAuthMobileDevicesDetailsURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id)
{
			return new OAuthMobileDevicesDetailsURI(service_name, mobile_app_name, oauth_client_id);
}

/**
 * Private, so only code inside OAuthResource can get the pathless instance.
 */
private static OAuthMobileDevicesDetailsURI getOAuthMobileDevicesDetailsURI(int dummybit)
{
		return new OAuthMobileDevicesDetailsURI(dummybit);
}
	
/**
 * Typed URI for the device details under one mobile device client id.
 */
public static class OAuthMobileDevicesDetailsURI extends URI
{
	
	OAuthMobileDevicesDetailsURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id)
	{
		
		// Nothing follows the OAuthMobileDevicesDetails segment, so this type has only the
		// three-argument form, unlike the verification keys URI.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id, "OAuthMobileDevicesDetails"));
		
	}
		
	/* Placeholder instance without a resource name */
	private OAuthMobileDevicesDetailsURI(int dummybit)
	{
			// Passes a null resource name, so this instance carries no path. The int argument only
			// selects this overload and its value is never read.
			super("accounts", null);
	}

	OAuthMobileDevicesDetailsURI(URI uri)
	{
		super("accounts" ,uri.getUniqueResourceName());
		setQueryString((QueryString) uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	
	public OAuthMobileDevicesDetailsURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails GET() throws ResourceException
	{
		return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails) super.GET();
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] GETS() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.GETS());
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] next() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.next());
	}
	
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] previous() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.previous());
	}
	
	public OAuthMobileDevicesDetailsURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new OAuthMobileDevicesDetailsURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileDevicesDetailsURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new OAuthMobileDevicesDetailsURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileDevicesDetailsURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new OAuthMobileDevicesDetailsURI(uri).setAuthHeader(getAuthHeader());
	}
	
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails POSTnGET(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
	{
		return  (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails) super.POSTnGET(m);
	}
	
	/**
	* Returns specific Resource object.
	*
	* @param selfUrl self url of the Resource
	* @return Resource
	*/
	public OAuthMobileDevicesDetailsURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new OAuthMobileDevicesDetailsURI(uri);
	}
	//Override query string
	public OAuthMobileDevicesDetailsURI setQueryString(String queryStr)
	{
		return setQueryString(new OAuthMobileDevicesDetailsURIQueryString(this, queryStr));
	}
	
	public OAuthMobileDevicesDetailsURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	
	public OAuthMobileDevicesDetailsURI setQueryString(OAuthMobileDevicesDetailsURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	public OAuthMobileDevicesDetailsURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new OAuthMobileDevicesDetailsURIQueryString(this));
		}
		return (OAuthMobileDevicesDetailsURIQueryString) super.getQueryString();
	}
	/*Query string for URI class*/
	public class OAuthMobileDevicesDetailsURIQueryString extends QueryString
	{
		OAuthMobileDevicesDetailsURI uri = null;
		public OAuthMobileDevicesDetailsURIQueryString(OAuthMobileDevicesDetailsURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		
		public OAuthMobileDevicesDetailsURIQueryString(OAuthMobileDevicesDetailsURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri=uri;
		}
			
		public OAuthMobileDevicesDetailsURIQueryString setLimit(int startIndex, int  noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		public OAuthMobileDevicesDetailsURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		public OAuthMobileDevicesDetailsURI build()
		{
			return uri.setQueryString(this);
		}
		
	}
	
}

public static OAuthMobileAppNameURI getOAuthMobileAppNameURI(Object  service_name, Object  mobile_app_name)
{
			return new OAuthMobileAppNameURI(service_name, mobile_app_name);
}
	public static OAuthMobileAppNameURI getOAuthMobileAppNameURI(Object  service_name)
{
			return new OAuthMobileAppNameURI(service_name);
}
	
/**
 * Typed URI for a mobile app name under one service. The one-argument form addresses the level
 * above a single name.
 */
public static class OAuthMobileAppNameURI extends URI
{
	
	OAuthMobileAppNameURI(Object  service_name, Object  mobile_app_name)
	{
		
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name));
		
	}
	
		/* OPTIONAL CONSTRUCTOR*/
	OAuthMobileAppNameURI(Object  service_name)
	{
		
		// Leaves out mobile_app_name, so the path stops at the OAuthMobileAppName segment.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName"));
		
	}

	OAuthMobileAppNameURI(URI uri)
	{
		super("accounts" ,uri.getUniqueResourceName());
		setQueryString((QueryString) uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	
	public OAuthMobileAppNameURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName GET() throws ResourceException
	{
		return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName) super.GET();
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] GETS() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.GETS());
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] next() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.next());
	}
	
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] previous() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.previous());
	}
	
	public OAuthMobileAppNameURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new OAuthMobileAppNameURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileAppNameURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new OAuthMobileAppNameURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileAppNameURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new OAuthMobileAppNameURI(uri).setAuthHeader(getAuthHeader());
	}
	
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName POSTnGET(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
	{
		return  (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName) super.POSTnGET(m);
	}
	
	/**
	* Returns specific Resource object.
	*
	* @param selfUrl self url of the Resource
	* @return Resource
	*/
	public OAuthMobileAppNameURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new OAuthMobileAppNameURI(uri);
	}
	//Override query string
	public OAuthMobileAppNameURI setQueryString(String queryStr)
	{
		return setQueryString(new OAuthMobileAppNameURIQueryString(this, queryStr));
	}
	
	public OAuthMobileAppNameURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	
	public OAuthMobileAppNameURI setQueryString(OAuthMobileAppNameURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	public OAuthMobileAppNameURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new OAuthMobileAppNameURIQueryString(this));
		}
		return (OAuthMobileAppNameURIQueryString) super.getQueryString();
	}
	/*Query string for URI class*/
	public class OAuthMobileAppNameURIQueryString extends QueryString
	{
		OAuthMobileAppNameURI uri = null;
		public OAuthMobileAppNameURIQueryString(OAuthMobileAppNameURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		
		public OAuthMobileAppNameURIQueryString(OAuthMobileAppNameURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri=uri;
		}
			
		public OAuthMobileAppNameURIQueryString setLimit(int startIndex, int  noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		public OAuthMobileAppNameURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		public OAuthMobileAppNameURI build()
		{
			return uri.setQueryString(this);
		}
		
	}
	
}
public static OAuthMobileDevicesURI getOAuthMobileDevicesURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id)
{
			return new OAuthMobileDevicesURI(service_name, mobile_app_name, oauth_client_id);
}
	/**
	 * Leaves out oauth_client_id, giving the shorter path form.
	 */
	public static OAuthMobileDevicesURI getOAuthMobileDevicesURI(Object  service_name, Object  mobile_app_name)
{
			return new OAuthMobileDevicesURI(service_name, mobile_app_name);
}
}
