package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed handle for a user's secret keys. Requests and responses go through the base URI class;
	 * this class fixes the path shape and narrows the types.
	 */
	public static class UserSecretKeyURI extends URI {
		/**
		 * The path alternates type names and ids. For example, zaid 1, zuid 2 and token_id 3 give
		 * "Account/1/User/2/UserSecretKey/3".
		 */
		UserSecretKeyURI(Object zaid, Object zuid, Object token_id) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSecretKey", token_id}));
		}

		/**
		 * Same path without the trailing id, so it stops at UserSecretKey under the user instead
		 * of naming one key.
		 */
		UserSecretKeyURI(Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSecretKey"}));
		}

		/**
		 * Rewraps a base URI as this type. It keeps the resource name, query string and
		 * representation, but not the auth header, which is why POST, PUT and POSTONPUT set it
		 * again on the result.
		 */
		UserSecretKeyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserSecretKeyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader((authHeader));
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserSecretKey GET() throws ResourceException {
			// The cast assumes the base class decoded the response as this resource's message
			// type; any other type fails with ClassCastException.
			return (AccountsProto.Account.User.UserSecretKey) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserSecretKey[] GETS() throws ResourceException {
			// The same assumption holds for array results, including the paging calls next() and
			// previous().
			return (AccountsProto.Account.User.UserSecretKey[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserSecretKey[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserSecretKey[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.UserSecretKey[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserSecretKey[]) super.previous();
		}

		/**
		 * The URI from the base call is rewrapped so the caller keeps the typed methods and this
		 * URI's auth header for follow-up calls.
		 */
		public UserSecretKeyURI POST(AccountsProto.Account.User.UserSecretKey m) throws ResourceException{
			URI uri = super.POST(m);
			return new UserSecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserSecretKeyURI PUT(AccountsProto.Account.User.UserSecretKey m) throws ResourceException{
			URI uri = super.PUT(m);
			return new UserSecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserSecretKeyURI POSTONPUT(AccountsProto.Account.User.UserSecretKey m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new UserSecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the entity itself rather than its address.
		 */
		public AccountsProto.Account.User.UserSecretKey POSTnGET(AccountsProto.Account.User.UserSecretKey m) throws ResourceException{
			return (AccountsProto.Account.User.UserSecretKey) super.POSTnGET(m);
		}


		@Override
		public UserSecretKeyURI setQueryString(String queryStr){
			return setQueryString(new UserSecretKeyURIQueryString(this, queryStr));
		}

		/**
		 * Converting to text and re-parsing means the stored query string is always this URI's own
		 * subtype, bound to this instance. getQueryString casts on that, so storing a foreign
		 * QueryString directly would make that cast throw ClassCastException.
		 */
		@Override
		public UserSecretKeyURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}


		public UserSecretKeyURI setQueryString(UserSecretKeyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty query string on first access, so callers can chain setLimit or
		 * setCriteria and then build() without a null check.
		 */
		@Override
		public UserSecretKeyURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new UserSecretKeyURIQueryString(this));
			}
			return (UserSecretKeyURIQueryString) super.getQueryString();
		}

		/**
		 * The result has no auth header of its own, unlike the URIs returned by POST, PUT and
		 * POSTONPUT.
		 */
		public UserSecretKeyURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserSecretKeyURI(uri);
		}

		/**
		 * This is an inner class, so each instance also belongs to an enclosing URI. build()
		 * writes the query string back into the uri given at construction, not into the enclosing
		 * one.
		 */
		public class UserSecretKeyURIQueryString extends QueryString {
			UserSecretKeyURI uri = null;

			public UserSecretKeyURIQueryString(UserSecretKeyURI uri) {
				super(uri);
				this.uri = uri;
			}

			public UserSecretKeyURIQueryString(UserSecretKeyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Overridden only to narrow the return type, so chained calls keep the typed builder.
			 */
			@Override
			public UserSecretKeyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}


			@Override
			public UserSecretKeyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Returns the owning URI, so a chain like getQueryString().setLimit(0, 10).build()
			 * ends back at the URI with the query string applied.
			 */
			@Override
			public UserSecretKeyURI build(){
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * The constructors are package-private, so code outside this package gets instances through
	 * these factories.
	 */
	public static ConditionalAccessURI getConditionalAccessURI(Object zaid, Object condition_id, Object condition_type){
		return new ConditionalAccessURI(zaid, condition_id, condition_type);
	}

	public static ConditionalAccessURI getConditionalAccessURI(Object zaid, Object condition_id){
		return new ConditionalAccessURI(zaid, condition_id);
	}

	/**
	 * Same pattern as UserSecretKeyURI, for ConditionalAccess entries under a conditional policy.
	 */
	public static class ConditionalAccessURI extends URI {
		ConditionalAccessURI(Object zaid, Object condition_id, Object condition_type) {
			// For example, zaid 1, condition_id 5 and condition_type 2 give
			// "Account/1/ConditionalPolicy/5/ConditionalAccess/2".
			super("accounts", combine('/', new Object[]{"Account", zaid, "ConditionalPolicy", condition_id, "ConditionalAccess", condition_type}));
		}

		ConditionalAccessURI(Object zaid, Object condition_id) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "ConditionalPolicy", condition_id, "ConditionalAccess"}));
		}

		ConditionalAccessURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ConditionalAccessURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader((authHeader));
			return this;
		}

		@Override
		public AccountsProto.Account.ConditionalPolicy.ConditionalAccess GET() throws ResourceException {
			return (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) super.GET();
		}

		@Override
		public AccountsProto.Account.ConditionalPolicy.ConditionalAccess[] GETS() throws ResourceException {
			return (AccountsProto.Account.ConditionalPolicy.ConditionalAccess[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.ConditionalPolicy.ConditionalAccess[] next() throws ResourceException {
			return (AccountsProto.Account.ConditionalPolicy.ConditionalAccess[]) super.next();
		}

		@Override
		public AccountsProto.Account.ConditionalPolicy.ConditionalAccess[] previous() throws ResourceException {
			return (AccountsProto.Account.ConditionalPolicy.ConditionalAccess[]) super.previous();
		}

		public ConditionalAccessURI POST(AccountsProto.Account.ConditionalPolicy.ConditionalAccess m) throws ResourceException{
			URI uri = super.POST(m);
			return new ConditionalAccessURI(uri).setAuthHeader(getAuthHeader());
		}
		public ConditionalAccessURI PUT(AccountsProto.Account.ConditionalPolicy.ConditionalAccess m) throws ResourceException{
			URI uri = super.PUT(m);
			return new ConditionalAccessURI(uri).setAuthHeader(getAuthHeader());
		}
		public ConditionalAccessURI POSTONPUT(AccountsProto.Account.ConditionalPolicy.ConditionalAccess m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new ConditionalAccessURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.ConditionalPolicy.ConditionalAccess POSTnGET(AccountsProto.Account.ConditionalPolicy.ConditionalAccess m) throws ResourceException{
			return (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) super.POSTnGET(m);
		}


		@Override
		public ConditionalAccessURI setQueryString(String queryStr){
			return setQueryString(new ConditionalAccessURIQueryString(this, queryStr));
		}

		@Override
		public ConditionalAccessURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}


		public ConditionalAccessURI setQueryString(ConditionalAccessURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ConditionalAccessURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ConditionalAccessURIQueryString(this));
			}
			return (ConditionalAccessURIQueryString) super.getQueryString();
		}

		public ConditionalAccessURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ConditionalAccessURI(uri);
		}

		public class ConditionalAccessURIQueryString extends QueryString {
			ConditionalAccessURI uri = null;

			public ConditionalAccessURIQueryString(ConditionalAccessURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ConditionalAccessURIQueryString(ConditionalAccessURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public ConditionalAccessURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}


			@Override
			public ConditionalAccessURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ConditionalAccessURI build(){
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * The two-argument form names one KYC entry; the one-argument form leaves off zuid.
	 */
	public static AccountKYCURI getAccountKYCURI(Object zaid, Object zuid){
		return new AccountKYCURI(zaid, zuid);
	}

	public static AccountKYCURI getAccountKYCURI(Object zaid){
		return new AccountKYCURI(zaid);
	}

	/**
	 * Same pattern, with the AccountKYC entry keyed by zuid directly under the account.
	 */
	public static class AccountKYCURI extends URI {
		AccountKYCURI(Object zaid, Object zuid) {
			// For example, zaid 1 and zuid 2 give "Account/1/AccountKYC/2"; the one-argument form
			// stops at "Account/1/AccountKYC".
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountKYC", zuid}));
		}

		AccountKYCURI(Object zaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountKYC"}));
		}

		AccountKYCURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountKYCURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader((authHeader));
			return this;
		}

		@Override
		public AccountsProto.Account.AccountKYC GET() throws ResourceException {
			return (AccountsProto.Account.AccountKYC) super.GET();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] GETS() throws ResourceException {
			return (AccountsProto.Account.AccountKYC[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] next() throws ResourceException {
			return (AccountsProto.Account.AccountKYC[]) super.next();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] previous() throws ResourceException {
			return (AccountsProto.Account.AccountKYC[]) super.previous();
		}

		public AccountKYCURI POST(AccountsProto.Account.AccountKYC m) throws ResourceException{
			URI uri = super.POST(m);
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountKYCURI PUT(AccountsProto.Account.AccountKYC m) throws ResourceException{
			URI uri = super.PUT(m);
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountKYCURI POSTONPUT(AccountsProto.Account.AccountKYC m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AccountKYC POSTnGET(AccountsProto.Account.AccountKYC m) throws ResourceException{
			return (AccountsProto.Account.AccountKYC) super.POSTnGET(m);
		}


		@Override
		public AccountKYCURI setQueryString(String queryStr){
			return setQueryString(new AccountKYCURIQueryString(this, queryStr));
		}

		@Override
		public AccountKYCURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}


		public AccountKYCURI setQueryString(AccountKYCURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountKYCURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new AccountKYCURIQueryString(this));
			}
			return (AccountKYCURIQueryString) super.getQueryString();
		}

		public AccountKYCURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountKYCURI(uri);
		}

		public class AccountKYCURIQueryString extends QueryString {
			AccountKYCURI uri = null;

			public AccountKYCURIQueryString(AccountKYCURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AccountKYCURIQueryString(AccountKYCURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AccountKYCURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}


			@Override
			public AccountKYCURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AccountKYCURI build(){
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Both forms need the full chain of parent ids; only the member id zid is optional.
	 */
	public static RadiusSSIDMemberURI getRadiusSSIDMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object ssid_id, Object zid){
		return new RadiusSSIDMemberURI(zaid, zaaid, sub_service_type, ssid_id, zid);
	}

	public static RadiusSSIDMemberURI getRadiusSSIDMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object ssid_id){
		return new RadiusSSIDMemberURI(zaid, zaaid, sub_service_type, ssid_id);
	}

	/**
	 * Same pattern, five levels deep. The four-argument form stops at RadiusSSIDMember under one
	 * SSID.
	 */
	public static class RadiusSSIDMemberURI extends URI {
		RadiusSSIDMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object ssid_id, Object zid) {
			// Argument order matters. (1, 2, 3, 4, 5) gives
			// "Account/1/AppAccount/2/AppAccountService/3/RadiusSSID/4/RadiusSSIDMember/5", and
			// swapped ids still build a well-formed path, only to a different resource.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "RadiusSSID", ssid_id, "RadiusSSIDMember", zid}));
		}

		RadiusSSIDMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object ssid_id) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "RadiusSSID", ssid_id, "RadiusSSIDMember"}));
		}

		RadiusSSIDMemberURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public RadiusSSIDMemberURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader((authHeader));
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember[]) super.previous();
		}

		public RadiusSSIDMemberURI POST(AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember m) throws ResourceException{
			URI uri = super.POST(m);
			return new RadiusSSIDMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public RadiusSSIDMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember m) throws ResourceException{
			URI uri = super.PUT(m);
			return new RadiusSSIDMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public RadiusSSIDMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new RadiusSSIDMemberURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember m) throws ResourceException{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember) super.POSTnGET(m);
		}


		@Override
		public RadiusSSIDMemberURI setQueryString(String queryStr){
			return setQueryString(new RadiusSSIDMemberURIQueryString(this, queryStr));
		}

		@Override
		public RadiusSSIDMemberURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}


		public RadiusSSIDMemberURI setQueryString(RadiusSSIDMemberURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RadiusSSIDMemberURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new RadiusSSIDMemberURIQueryString(this));
			}
			return (RadiusSSIDMemberURIQueryString) super.getQueryString();
		}

		public RadiusSSIDMemberURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new RadiusSSIDMemberURI(uri);
		}

		public class RadiusSSIDMemberURIQueryString extends QueryString {
			RadiusSSIDMemberURI uri = null;

			public RadiusSSIDMemberURIQueryString(RadiusSSIDMemberURI uri) {
				super(uri);
				this.uri = uri;
			}

			public RadiusSSIDMemberURIQueryString(RadiusSSIDMemberURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public RadiusSSIDMemberURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}


			@Override
			public RadiusSSIDMemberURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public RadiusSSIDMemberURI build(){
				return uri.setQueryString(this);
			}
		}

	}

	public static UserMultiDCInfoURI getUserMultiDCInfoURI(Object zaid, Object zuid, Object multidc_zuid){
		return new UserMultiDCInfoURI(zaid, zuid, multidc_zuid);
	}

	public static UserMultiDCInfoURI getUserMultiDCInfoURI(Object zaid, Object zuid){
		return new UserMultiDCInfoURI(zaid, zuid);
	}

}
