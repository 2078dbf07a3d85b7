package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds typed URI wrappers on top of the base Accounts class. Every wrapper follows one pattern:
 * path constructors, a rewrapping constructor, casts of base results to the matching AccountsProto
 * message, and a query string subclass bound to its URI.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Its constructors are package-private, so code outside this package cannot build one
	 * directly.
	 */
	public static class SAMLAttributeURI extends URI
	{
		SAMLAttributeURI(Object zaid,Object app_id,Object attribute_name)
		{
			// Path segments are joined with '/'. For example, zaid 12, app_id 7 and attribute_name
			// "mail" give Account/12/SAMLApp/7/SAMLAttribute/mail, which addresses one attribute.
			super("accounts",combine('/',new Object[]{"Account",zaid,"SAMLApp",app_id,"SAMLAttribute",attribute_name}));
		}
	
		SAMLAttributeURI(Object zaid,Object app_id)
		{
			// Without the attribute name the path ends at SAMLAttribute and addresses the
			// collection that GETS and POST work on.
			super("accounts",combine('/',new Object[]{"Account",zaid,"SAMLApp",app_id,"SAMLAttribute"}));	
		}
	
		SAMLAttributeURI(URI uri) 
		{
			// Rewraps the plain URI returned by the base request methods. The resource name, query
			// string and representation are copied, but the auth header is not, so callers set it
			// afterwards.
			super("accounts",uri.getUniqueResourceName());
			// The argument's static type is QueryString, so this goes through the string overload.
			// It is re-parsed into a query string bound to this new URI rather than the old one.
			setQueryString(uri.getQueryString());
			setRepresentation(uri.getRepresentation());	
		}
	
		@Override
		public SAMLAttributeURI setAuthHeader(AuthHeader authHeader) 
		{
			// Overridden only to return SAMLAttributeURI, so setAuthHeader can sit inside a chain
			// without a cast.
			super.setAuthHeader(authHeader);
			return this;
		}
	
		@Override
		public AccountsProto.Account.SAMLApp.SAMLAttribute GET() throws ResourceException
		{
			// Narrows the generic result to the message type of this path. A response of another
			// type raises ClassCastException here.
			return (AccountsProto.Account.SAMLApp.SAMLAttribute)super.GET();	
		}
	
		@Override
		public AccountsProto.Account.SAMLApp.SAMLAttribute[] GETS() throws ResourceException
		{
			// An array cast checks the array's runtime type, not its elements. It succeeds only if
			// the base returns a SAMLAttribute[] or an array of a subtype; an Object[] holding
			// attributes would throw ClassCastException.
			return (AccountsProto.Account.SAMLApp.SAMLAttribute[]) (AccountsProto.Account.SAMLApp.SAMLAttribute[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.SAMLApp.SAMLAttribute[] next() throws ResourceException
		{
			// Fetches the following page under the current query. The same array-type rule as GETS
			// applies, and likewise in previous().
			return (AccountsProto.Account.SAMLApp.SAMLAttribute[]) (AccountsProto.Account.SAMLApp.SAMLAttribute[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.SAMLApp.SAMLAttribute[] previous() throws ResourceException
		{
			return (AccountsProto.Account.SAMLApp.SAMLAttribute[]) (AccountsProto.Account.SAMLApp.SAMLAttribute[]) super.previous();	
		}
	
		public SAMLAttributeURI POST(AccountsProto.Account.SAMLApp.SAMLAttribute m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The rewrapped URI starts without an auth header, so this URI's header is carried
			// over to keep follow-up calls on the result authenticated.
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public SAMLAttributeURI PUT(AccountsProto.Account.SAMLApp.SAMLAttribute m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public SAMLAttributeURI POSTONPUT(AccountsProto.Account.SAMLApp.SAMLAttribute m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.SAMLApp.SAMLAttribute POSTnGET(AccountsProto.Account.SAMLApp.SAMLAttribute m) throws ResourceException
		{
			// Unlike POST, this returns the stored message rather than a URI to it.
			return (AccountsProto.Account.SAMLApp.SAMLAttribute)super.POSTnGET(m);	
		}
	
		public SAMLAttributeURI setQueryString(String queryStr){
			// The text is parsed into a query string tied to this URI, so its build() applies back
			// here.
			return setQueryString(new SAMLAttributeURIQueryString(this,queryStr));
		}
	
		public SAMLAttributeURI setQueryString(QueryString qs){
			// The typed query string is rebuilt from the text of qs, so the stored query string is
			// always the nested subclass and the cast in getQueryString holds. Overloads resolve
			// on the static type, so a SAMLAttributeURIQueryString held in a QueryString variable
			// also takes this copying route.
			return setQueryString(qs.toString());
		}
					
		public SAMLAttributeURI setQueryString(SAMLAttributeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public SAMLAttributeURIQueryString getQueryString()
		{
			// Creates an empty typed query string on first access. The cast below then sees the
			// subclass, and callers can chain setLimit and setCriteria without a null check.
			if(!hasQueryString()){setQueryString(new SAMLAttributeURIQueryString(this));}
			return (SAMLAttributeURIQueryString) super.getQueryString();
		}
	
		public SAMLAttributeURI getInstance(String selfUrl){
	    		// Resolves selfUrl within this URI's REST context. Unlike POST and PUT, no auth
	    		// header is copied to the result, so set one before sending requests.
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);
	    		return new SAMLAttributeURI(uri);
		}
	
		/**
		 * As an inner class, each instance also holds the enclosing URI. build() uses the explicit
		 * uri field instead, and every construction in this class passes this.
		 */
		public class SAMLAttributeURIQueryString extends QueryString
		{
			SAMLAttributeURI uri=null;
	
			public SAMLAttributeURIQueryString(SAMLAttributeURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public SAMLAttributeURIQueryString(SAMLAttributeURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			/**
			 * Returns the typed query string rather than the base type so further setters and
			 * build() can be chained.
			 */
			public SAMLAttributeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public SAMLAttributeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public SAMLAttributeURI build()
			{
				// Stores this query string on the URI and returns the URI. This ends a chain such
				// as getQueryString().setLimit(0, 50).build().
				return uri.setQueryString(this);
			}
		}
	}

	
	public static UserPhotoURI getUserPhotoURI(Object zaid, Object zuid){
		return new UserPhotoURI(zaid,zuid);
	}
	
	/**
	 * The int only selects this overload and is never read.
	 */
	private static UserPhotoURI getUserPhotoURI(int dummy){
		return new UserPhotoURI(dummy);
	}

	public static class UserPhotoURI extends URI
	{
		UserPhotoURI(Object zaid, Object zuid){
			// The path ends at UserPhoto with no identifier segment. Unlike SecurityQA, one URI
			// per user is built here, and there is no collection form.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserPhoto"}));
		}
	
		/**
		 * Passes a null resource name, so this URI carries no path. It is called from
		 * getUserPhotoURI(int).
		 */
		private UserPhotoURI(int dummy){
			super("accounts",null);
		}
	
		UserPhotoURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString(uri.getQueryString());
			setRepresentation(uri.getRepresentation());	
		}
	
		@Override
		public UserPhotoURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		@Override
		public AccountsProto.Account.User.UserPhoto GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto)super.GET();	
		}
	
		@Override
		public AccountsProto.Account.User.UserPhoto[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[]) (AccountsProto.Account.User.UserPhoto[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.User.UserPhoto[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[]) (AccountsProto.Account.User.UserPhoto[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.User.UserPhoto[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[]) (AccountsProto.Account.User.UserPhoto[]) super.previous();	
		}
	
		public UserPhotoURI POST(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public UserPhotoURI PUT(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public UserPhotoURI POSTONPUT(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.User.UserPhoto POSTnGET(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto)super.POSTnGET(m);	
		}
	
		public UserPhotoURI setQueryString(String queryStr){
			return setQueryString(new UserPhotoURIQueryString(this,queryStr));
		}
	
		public UserPhotoURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
					
		public UserPhotoURI setQueryString(UserPhotoURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public UserPhotoURIQueryString getQueryString(){
			if(!hasQueryString()){setQueryString(new UserPhotoURIQueryString(this));}
			return (UserPhotoURIQueryString) super.getQueryString();
		}
	
		public UserPhotoURI getInstance(String selfUrl){
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);	    		
	    		return new UserPhotoURI(uri);
		}
	
		public class UserPhotoURIQueryString extends QueryString
		{
			UserPhotoURI uri=null;
	
			public UserPhotoURIQueryString(UserPhotoURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public UserPhotoURIQueryString(UserPhotoURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			public UserPhotoURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public UserPhotoURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public UserPhotoURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	
	/**
	 * The three-argument form addresses one question under the user. The two-argument form below
	 * addresses the user's whole SecurityQA collection.
	 */
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid, Object question_apl){
		return new SecurityQAURI(zaid,zuid,question_apl);
	}
	
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid){
		return new SecurityQAURI(zaid,zuid);
	}

	public static class SecurityQAURI extends URI
	{
		SecurityQAURI(Object zaid,Object zuid,Object question_apl)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"SecurityQA",question_apl}));
		}
	
		SecurityQAURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"SecurityQA"}));
		}
	
		SecurityQAURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString(uri.getQueryString());
			setRepresentation(uri.getRepresentation());	
		}
	
		@Override
		public SecurityQAURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		@Override
		public AccountsProto.Account.User.SecurityQA GET() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.GET();	
		}
	
		@Override
		public AccountsProto.Account.User.SecurityQA[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[]) (AccountsProto.Account.User.SecurityQA[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.User.SecurityQA[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[]) (AccountsProto.Account.User.SecurityQA[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.User.SecurityQA[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[]) (AccountsProto.Account.User.SecurityQA[]) super.previous();	
		}
	
		public SecurityQAURI POST(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public SecurityQAURI PUT(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public SecurityQAURI POSTONPUT(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.User.SecurityQA POSTnGET(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.POSTnGET(m);	
		}
	
		public SecurityQAURI setQueryString(String queryStr){
			return setQueryString(new SecurityQAURIQueryString(this,queryStr));
		}
	
		public SecurityQAURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
					
		public SecurityQAURI setQueryString(SecurityQAURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public SecurityQAURIQueryString getQueryString(){
			if(!hasQueryString()){setQueryString(new SecurityQAURIQueryString(this));}
			return (SecurityQAURIQueryString) super.getQueryString();
		}
	
		public SecurityQAURI getInstance(String selfUrl){
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);	    		
	    		return new SecurityQAURI(uri);
		}
	
		public class SecurityQAURIQueryString extends QueryString
		{
			SecurityQAURI uri=null;
	
			public SecurityQAURIQueryString(SecurityQAURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public SecurityQAURIQueryString(SecurityQAURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			public SecurityQAURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public SecurityQAURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public SecurityQAURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	
	public static AppAccountLogoURI getAppAccountLogoURI(Object zaid, Object zaaid){
		return new AppAccountLogoURI(zaid,zaaid);
	}
	
	private static AppAccountLogoURI getAppAccountLogoURI(int dummy){
		return new AppAccountLogoURI(dummy);
	}

	public static class AppAccountLogoURI extends URI
	{
		AppAccountLogoURI(Object zaid, Object zaaid){
			// As with UserPhotoURI, no identifier follows AppAccountLogo, so each app account maps
			// to a single logo path.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountLogo"}));
		}
	
		/**
		 * The int only selects this overload and is never read. The null resource name leaves the
		 * URI without a path.
		 */
		private AppAccountLogoURI(int dummy){
			super("accounts",null);
		}
	
		AppAccountLogoURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString(uri.getQueryString());
			setRepresentation(uri.getRepresentation());	
		}
	
		@Override
		public AppAccountLogoURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountLogo GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo)super.GET();	
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountLogo[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo[]) (AccountsProto.Account.AppAccount.AppAccountLogo[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountLogo[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo[]) (AccountsProto.Account.AppAccount.AppAccountLogo[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountLogo[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo[]) (AccountsProto.Account.AppAccount.AppAccountLogo[]) super.previous();	
		}
	
		public AppAccountLogoURI POST(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AppAccountLogoURI PUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AppAccountLogoURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.AppAccount.AppAccountLogo POSTnGET(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo)super.POSTnGET(m);	
		}
	
		public AppAccountLogoURI setQueryString(String queryStr){
			return setQueryString(new AppAccountLogoURIQueryString(this,queryStr));
		}
	
		public AppAccountLogoURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
					
		public AppAccountLogoURI setQueryString(AppAccountLogoURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public AppAccountLogoURIQueryString getQueryString(){
			if(!hasQueryString()){setQueryString(new AppAccountLogoURIQueryString(this));}
			return (AppAccountLogoURIQueryString) super.getQueryString();
		}
	
		public AppAccountLogoURI getInstance(String selfUrl){
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);	    		
	    		return new AppAccountLogoURI(uri);
		}
	
		public class AppAccountLogoURIQueryString extends QueryString
		{
			AppAccountLogoURI uri=null;
	
			public AppAccountLogoURIQueryString(AppAccountLogoURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public AppAccountLogoURIQueryString(AppAccountLogoURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			public AppAccountLogoURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public AppAccountLogoURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public AppAccountLogoURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	
	public static DigestURI getDigestURI(Object zaid, Object digest){
		return new DigestURI(zaid,digest);
	}
	
	public static DigestURI getDigestURI(Object zaid){
		return new DigestURI(zaid);
	}

	public static class DigestURI extends URI
	{
		DigestURI(Object zaid,Object digest)
		{
			// With digest the path addresses one item. getDigestURI(zaid) stops at Digest and
			// addresses the collection.
			super("accounts",combine('/',new Object[]{"Account",zaid,"Digest",digest}));
		}
	
		DigestURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"Digest"}));
		}
	
		DigestURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString(uri.getQueryString());
			setRepresentation(uri.getRepresentation());	
		}
	
		@Override
		public DigestURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		@Override
		public AccountsProto.Account.Digest GET() throws ResourceException
		{
			return (AccountsProto.Account.Digest)super.GET();	
		}
	
		@Override
		public AccountsProto.Account.Digest[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Digest[]) (AccountsProto.Account.Digest[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.Digest[] next() throws ResourceException
		{
			return (AccountsProto.Account.Digest[]) (AccountsProto.Account.Digest[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.Digest[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Digest[]) (AccountsProto.Account.Digest[]) super.previous();	
		}
	
		public DigestURI POST(AccountsProto.Account.Digest m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new DigestURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public DigestURI PUT(AccountsProto.Account.Digest m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new DigestURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public DigestURI POSTONPUT(AccountsProto.Account.Digest m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new DigestURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.Digest POSTnGET(AccountsProto.Account.Digest m) throws ResourceException
		{
			return (AccountsProto.Account.Digest)super.POSTnGET(m);	
		}
	
		public DigestURI setQueryString(String queryStr){
			return setQueryString(new DigestURIQueryString(this,queryStr));
		}
	
		public DigestURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
					
		public DigestURI setQueryString(DigestURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public DigestURIQueryString getQueryString(){
			if(!hasQueryString()){setQueryString(new DigestURIQueryString(this));}
			return (DigestURIQueryString) super.getQueryString();
		}
	
		public DigestURI getInstance(String selfUrl){
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);	    		
	    		return new DigestURI(uri);
		}
	
		public class DigestURIQueryString extends QueryString
		{
			DigestURI uri=null;
	
			public DigestURIQueryString(DigestURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public DigestURIQueryString(DigestURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			public DigestURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public DigestURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public DigestURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	
	public static SAMLUserURI getSAMLUserURI(Object zaid,Object app_id,Object zid){
		return new SAMLUserURI(zaid,app_id,zid);
	}
	
	public static SAMLUserURI getSAMLUserURI(Object zaid,Object app_id){
		return new SAMLUserURI(zaid,app_id);
	}

	
}
