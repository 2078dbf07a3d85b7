package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed URI for CPortalAdmin resources under an account in the "accounts" service. It narrows
	 * the base URI's return types so callers need no casts.
	 */
	public static class CPortalAdminURI extends URI
	{
	
		
		/**
		 * The path segments are, in order, "Account", zaid and "CPortalAdmin". Without a zuid, the
		 * path ends at the CPortalAdmin segment.
		 */
		CPortalAdminURI(Object zaid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"CPortalAdmin"}));
		}
		/**
		 * Adding zuid as the last segment selects a single CPortalAdmin.
		 */
		CPortalAdminURI(Object zaid,Object zuid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"CPortalAdmin",zuid}));
		}
		
		CPortalAdminURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			// This goes through setQueryString(QueryString), so the source's query string is
			// copied as text and rebuilt bound to this new URI rather than shared with the source.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public CPortalAdminURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		
			
		@Override
		public AccountsProto.Account.CPortalAdmin GET() throws ResourceException {
			// The cast holds only while the resource name points at a CPortalAdmin resource. Any
			// other payload type raises ClassCastException here.
			return (AccountsProto.Account.CPortalAdmin) super.GET();
		}
		@Override
		public AccountsProto.Account.CPortalAdmin[] GETS() throws ResourceException {
			// Paging methods share the cast rule of GET, but on arrays of CPortalAdmin.
			return (AccountsProto.Account.CPortalAdmin[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.CPortalAdmin[] next() throws ResourceException{
			return (AccountsProto.Account.CPortalAdmin[]) super.next();
		}
		@Override
		public AccountsProto.Account.CPortalAdmin[] previous() throws ResourceException{
			return (AccountsProto.Account.CPortalAdmin[]) super.previous();
		}
		public CPortalAdminURI POST(AccountsProto.Account.CPortalAdmin m) throws ResourceException
		{
			URI uri =  super.POST(m);
			// The base POST returns a plain URI. It is wrapped again so callers keep the typed GET
			// and paging methods. The auth header is copied because the wrapping constructor
			// carries over only the resource name, query string and representation.
			return new CPortalAdminURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public CPortalAdminURI PUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException
		{
			URI uri =  super.PUT(m);
			// Rewrapped for the same reasons as POST, so the result keeps typed methods and this
			// URI's auth header.
			return new CPortalAdminURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public CPortalAdminURI POSTONPUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
			URI uri =  super.POSTONPUT(m);
			// Rewrapped for the same reasons as POST.
			return new CPortalAdminURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the message itself rather than a URI, so no auth header needs
		 * copying.
		 */
		public AccountsProto.Account.CPortalAdmin POSTnGET(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
			return (AccountsProto.Account.CPortalAdmin) super.POSTnGET(m);
		}
		@Override
		public CPortalAdminURI setQueryString(String qstr){
			return setQueryString(new CPortalAdminURIQueryString(this,qstr));
		}
		@Override
		public CPortalAdminURI setQueryString(QueryString q){
			// Any QueryString, even one built for another URI, goes through its text form and is
			// parsed again into this class's own typed query string, bound to this URI.
			// getQueryString casts whatever is stored, so storing a foreign QueryString object
			// directly would make that cast fail.
			return setQueryString(q.toString());
		}
		public CPortalAdminURI setQueryString(CPortalAdminURIQueryString q){
			super.setQueryString(q);
			return this;
		}
		@Override
		public CPortalAdminURIQueryString getQueryString(){
			// A typed, empty query string is created on first read, so this never returns null and
			// the cast below always sees this class's own query string type.
			if(!hasQueryString()){
				setQueryString(new CPortalAdminURIQueryString(this));
			}
			return (CPortalAdminURIQueryString)super.getQueryString();
		}
		/**
		 * Query string tied to one CPortalAdminURI. It overrides the setters only so chained calls
		 * keep this type.
		 */
		public class CPortalAdminURIQueryString extends QueryString{
			CPortalAdminURI uri = null;
			public CPortalAdminURIQueryString(CPortalAdminURI uri) {
				super(uri);
		this.uri = uri;
			}
			public CPortalAdminURIQueryString(CPortalAdminURI uri,String qstr) {
				super(uri,qstr);
				this.uri = uri;
			}	
			
			
			
			@Override
			public CPortalAdminURIQueryString setLimit(int sindex, int len){
				super.setLimit(sindex, len);
				return this;
			}
			@Override
			public CPortalAdminURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}				
			
			
			@Override
			public CPortalAdminURI build(){
				// This installs this query string on its owning URI and returns that URI, so a
				// chain such as getQueryString().setLimit(...).build() ends back on the typed URI.
				return uri.setQueryString(this);
			}
		}
		public CPortalAdminURI getInstance(String path)
		{
			// The new URI reuses this URI's REST context and switched remote context, so only the
			// path changes.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),path);
			return new CPortalAdminURI(uri);
		}
	}
	public static AuthDomainSignupURI getAuthDomainSignupURI(Object zaid,Object domain_name)
	{
		return new AuthDomainSignupURI(zaid,domain_name);
	}

	private static AuthDomainSignupURI getAuthDomainSignupURI(int num)
	{
		return new AuthDomainSignupURI(num);
	}

	/**
	 * Typed URI for an AuthDomainSignup, addressed through an account and one of its auth domains.
	 * It follows the same wrapping and casting rules as CPortalAdminURI.
	 */
	public static class AuthDomainSignupURI extends URI
	{
	
		
		AuthDomainSignupURI(Object zaid,Object domain_name) {
			// The path segments are, in order, "Account", zaid, "AuthDomain", domain_name and
			// "AuthDomainSignup". There is no trailing id.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthDomainSignup"}));
		}
		
		private AuthDomainSignupURI(int num) {
			super("accounts",null);
		}
		
		AuthDomainSignupURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AuthDomainSignupURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		
			
		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainSignup GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup) super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainSignup[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainSignup[] next() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup[]) super.next();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainSignup[] previous() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup[]) super.previous();
		}
		public AuthDomainSignupURI POST(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException
		{
			URI uri =  super.POST(m);
			// Rewrapped so callers keep typed methods and this URI's auth header.
			return new AuthDomainSignupURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AuthDomainSignupURI PUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException
		{
			URI uri =  super.PUT(m);
			return new AuthDomainSignupURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AuthDomainSignupURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
			URI uri =  super.POSTONPUT(m);
			return new AuthDomainSignupURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.AuthDomain.AuthDomainSignup POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup) super.POSTnGET(m);
		}
		@Override
		public AuthDomainSignupURI setQueryString(String qstr){
			return setQueryString(new AuthDomainSignupURIQueryString(this,qstr));
		}
		@Override
		public AuthDomainSignupURI setQueryString(QueryString q){
			// Same text round trip as CPortalAdminURI, so the cast in getQueryString holds.
			return setQueryString(q.toString());
		}
		public AuthDomainSignupURI setQueryString(AuthDomainSignupURIQueryString q){
			super.setQueryString(q);
			return this;
		}
		@Override
		public AuthDomainSignupURIQueryString getQueryString(){
			// Lazily created so the cast below always holds.
			if(!hasQueryString()){
				setQueryString(new AuthDomainSignupURIQueryString(this));
			}
			return (AuthDomainSignupURIQueryString)super.getQueryString();
		}
		public class AuthDomainSignupURIQueryString extends QueryString{
			AuthDomainSignupURI uri = null;
			public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri) {
				super(uri);
		this.uri = uri;
			}
			public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri,String qstr) {
				super(uri,qstr);
				this.uri = uri;
			}	
			
			
			
			@Override
			public AuthDomainSignupURIQueryString setLimit(int sindex, int len){
				super.setLimit(sindex, len);
				return this;
			}
			@Override
			public AuthDomainSignupURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}				
			
			
			@Override
			public AuthDomainSignupURI build(){
				return uri.setQueryString(this);
			}
		}
		public AuthDomainSignupURI getInstance(String path)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),path);
			return new AuthDomainSignupURI(uri);
		}
	}
	/**
	 * Builds a path ending in yubikey_id, which addresses a single registration entry.
	 */
	public static YubikeyRegistrationDataURI getYubikeyRegistrationDataURI(Object zaid,Object zuid,Object yubikey_id)
	{
		return new YubikeyRegistrationDataURI(zaid,zuid,yubikey_id);
	}
	/**
	 * Builds a path without an id, which addresses the user's whole YubikeyRegistrationData path.
	 */
	public static YubikeyRegistrationDataURI getYubikeyRegistrationDataURI(Object zaid,Object zuid)
	{
		return new YubikeyRegistrationDataURI(zaid,zuid);
	}

	/**
	 * Typed URI for YubikeyRegistrationData belonging to one user of an account.
	 */
	public static class YubikeyRegistrationDataURI extends URI
	{
	
		
		/**
		 * Passing yubikey_id adds a last path segment that selects one entry. The two-argument
		 * form stops at "YubikeyRegistrationData".
		 */
		YubikeyRegistrationDataURI(Object zaid,Object zuid,Object yubikey_id) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"YubikeyRegistrationData",yubikey_id}));
		}
		YubikeyRegistrationDataURI(Object zaid,Object zuid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"YubikeyRegistrationData"}));
		}
		
		YubikeyRegistrationDataURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public YubikeyRegistrationDataURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		
			
		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData GET() throws ResourceException {
			return (AccountsProto.Account.User.YubikeyRegistrationData) super.GET();
		}
		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] next() throws ResourceException{
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.next();
		}
		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] previous() throws ResourceException{
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.previous();
		}
		public YubikeyRegistrationDataURI POST(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException
		{
			URI uri =  super.POST(m);
			// Rewrapped so callers keep typed methods and this URI's auth header.
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public YubikeyRegistrationDataURI PUT(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException
		{
			URI uri =  super.PUT(m);
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public YubikeyRegistrationDataURI POSTONPUT(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException{
			URI uri =  super.POSTONPUT(m);
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.User.YubikeyRegistrationData POSTnGET(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException{
			return (AccountsProto.Account.User.YubikeyRegistrationData) super.POSTnGET(m);
		}
		@Override
		public YubikeyRegistrationDataURI setQueryString(String qstr){
			return setQueryString(new YubikeyRegistrationDataURIQueryString(this,qstr));
		}
		@Override
		public YubikeyRegistrationDataURI setQueryString(QueryString q){
			// Same text round trip as CPortalAdminURI, so the cast in getQueryString holds.
			return setQueryString(q.toString());
		}
		public YubikeyRegistrationDataURI setQueryString(YubikeyRegistrationDataURIQueryString q){
			super.setQueryString(q);
			return this;
		}
		@Override
		public YubikeyRegistrationDataURIQueryString getQueryString(){
			// Lazily created so the cast below always holds.
			if(!hasQueryString()){
				setQueryString(new YubikeyRegistrationDataURIQueryString(this));
			}
			return (YubikeyRegistrationDataURIQueryString)super.getQueryString();
		}
		public class YubikeyRegistrationDataURIQueryString extends QueryString{
			YubikeyRegistrationDataURI uri = null;
			public YubikeyRegistrationDataURIQueryString(YubikeyRegistrationDataURI uri) {
				super(uri);
		this.uri = uri;
			}
			public YubikeyRegistrationDataURIQueryString(YubikeyRegistrationDataURI uri,String qstr) {
				super(uri,qstr);
				this.uri = uri;
			}	
			
			
			
			@Override
			public YubikeyRegistrationDataURIQueryString setLimit(int sindex, int len){
				super.setLimit(sindex, len);
				return this;
			}
			@Override
			public YubikeyRegistrationDataURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}				
			
			
			@Override
			public YubikeyRegistrationDataURI build(){
				return uri.setQueryString(this);
			}
		}
		public YubikeyRegistrationDataURI getInstance(String path)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),path);
			return new YubikeyRegistrationDataURI(uri);
		}
	}
	public static UserAccountsPropertiesURI getUserAccountsPropertiesURI(Object zaid,Object zuid)
	{
		return new UserAccountsPropertiesURI(zaid,zuid);
	}

	private static UserAccountsPropertiesURI getUserAccountsPropertiesURI(int num)
	{
		return new UserAccountsPropertiesURI(num);
	}

	/**
	 * Typed URI for the UserAccountsProperties of one user in an account. It has no per-item id
	 * segment.
	 */
	public static class UserAccountsPropertiesURI extends URI
	{
	
		
		UserAccountsPropertiesURI(Object zaid,Object zuid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAccountsProperties"}));
		}
		
		private UserAccountsPropertiesURI(int num) {
			super("accounts",null);
		}
		
		UserAccountsPropertiesURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserAccountsPropertiesURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		
			
		@Override
		public AccountsProto.Account.User.UserAccountsProperties GET() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties) super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] next() throws ResourceException{
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.next();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] previous() throws ResourceException{
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.previous();
		}
		public UserAccountsPropertiesURI POST(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException
		{
			URI uri =  super.POST(m);
			// Rewrapped so callers keep typed methods and this URI's auth header.
			return new UserAccountsPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public UserAccountsPropertiesURI PUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException
		{
			URI uri =  super.PUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public UserAccountsPropertiesURI POSTONPUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException{
			URI uri =  super.POSTONPUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.User.UserAccountsProperties POSTnGET(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException{
			return (AccountsProto.Account.User.UserAccountsProperties) super.POSTnGET(m);
		}
		@Override
		public UserAccountsPropertiesURI setQueryString(String qstr){
			return setQueryString(new UserAccountsPropertiesURIQueryString(this,qstr));
		}
		@Override
		public UserAccountsPropertiesURI setQueryString(QueryString q){
			// Same text round trip as CPortalAdminURI, so the cast in getQueryString holds.
			return setQueryString(q.toString());
		}
		public UserAccountsPropertiesURI setQueryString(UserAccountsPropertiesURIQueryString q){
			super.setQueryString(q);
			return this;
		}
		@Override
		public UserAccountsPropertiesURIQueryString getQueryString(){
			// Lazily created so the cast below always holds.
			if(!hasQueryString()){
				setQueryString(new UserAccountsPropertiesURIQueryString(this));
			}
			return (UserAccountsPropertiesURIQueryString)super.getQueryString();
		}
		public class UserAccountsPropertiesURIQueryString extends QueryString{
			UserAccountsPropertiesURI uri = null;
			public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI uri) {
				super(uri);
		this.uri = uri;
			}
			public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI uri,String qstr) {
				super(uri,qstr);
				this.uri = uri;
			}	
			
			
			
			@Override
			public UserAccountsPropertiesURIQueryString setLimit(int sindex, int len){
				super.setLimit(sindex, len);
				return this;
			}
			@Override
			public UserAccountsPropertiesURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}				
			
			
			@Override
			public UserAccountsPropertiesURI build(){
				return uri.setQueryString(this);
			}
		}
		public UserAccountsPropertiesURI getInstance(String path)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),path);
			return new UserAccountsPropertiesURI(uri);
		}
	}
	/**
	 * The path is built from zaid, zuid and client_zid.
	 */
	public static UserWhiteListedClientURI getUserWhiteListedClientURI(Object zaid,Object zuid,Object client_zid)
	{
		return new UserWhiteListedClientURI(zaid,zuid,client_zid);
	}

	private static UserWhiteListedClientURI getUserWhiteListedClientURI(int num)
	{
		return new UserWhiteListedClientURI(num);
	}

}
