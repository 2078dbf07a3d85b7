package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources of the "accounts" service. Each nested class fixes the path
 * shape and the entity type that its requests return.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	public static class ResourceActionURI extends URI {
		ResourceActionURI(Object zaid, Object automation_name, Object resource_action_id) {
			// Segments go in the order given, with each id following the type name it belongs to.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id }));
		}
		
		ResourceActionURI(Object zaid, Object automation_name) {
			// Leaves off the trailing id, so the path stops at the ResourceAction level instead of
			// naming one entry.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Automation", automation_name, "ResourceAction" }));
		}
		
		ResourceActionURI(URI uri) {
			// Copies only the resource path, query string and representation. The auth header is
			// not carried over, which is why POST, PUT and POSTONPUT set it again on the result.
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. The copied query string is reparsed into
			// a new typed instance owned by this URI, not shared with the source.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public ResourceActionURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Automation.ResourceAction GET() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction) super.GET();
		}
		
		public AccountsProto.Account.Automation.ResourceAction[] GETS() throws ResourceException {
			// An array cast checks the runtime array type. This succeeds only if the base builds a
			// ResourceAction[]; an Object[] holding ResourceAction elements would throw
			// ClassCastException. The doubled cast adds nothing.
			return (AccountsProto.Account.Automation.ResourceAction[]) (AccountsProto.Account.Automation.ResourceAction[]) super.GETS();
		}
		
		public AccountsProto.Account.Automation.ResourceAction[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) (AccountsProto.Account.Automation.ResourceAction[]) super.next();
		}
		
		public AccountsProto.Account.Automation.ResourceAction[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) (AccountsProto.Account.Automation.ResourceAction[]) super.previous();
		}
		
		public ResourceActionURI POST(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.POST(m);
			// Wraps the URI the base returned for the write and reuses this URI's auth header, so
			// the result can be requested straight away.
			return new ResourceActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public ResourceActionURI PUT(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ResourceActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public ResourceActionURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ResourceActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Automation.ResourceAction POSTnGET(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			// Unlike POST, this returns the entity itself rather than a URI to it.
			return (AccountsProto.Account.Automation.ResourceAction) super.POSTnGET(m);
		}
		
		public ResourceActionURI setQueryString(String queryStr) {
			return setQueryString(new ResourceActionURIQueryString(this, queryStr));
		}
		
		public ResourceActionURI setQueryString(QueryString qs) {
			// Rebuilds qs from its string form as a ResourceActionURIQueryString bound to this
			// URI, so a query string taken from another URI can be attached here. This depends on
			// overload resolution. The String overload passes a ResourceActionURIQueryString,
			// which picks the more specific typed overload. Removing that overload would route the
			// call back here and recurse without end.
			return setQueryString(qs.toString());
		}
		
		public ResourceActionURI setQueryString(ResourceActionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public ResourceActionURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new ResourceActionURIQueryString(this));
			}
			// Installs an empty typed query string on first use, so setLimit or setCriteria can be
			// chained on a URI that had none. The cast holds as long as every query string reaches
			// the base through this class's setters, all of which store a
			// ResourceActionURIQueryString.
			return (ResourceActionURIQueryString) super.getQueryString();
		}

		
		public ResourceActionURI getInstance(String selfUrl) {
			// The result carries no auth header, unlike the URIs returned by POST, PUT and
			// POSTONPUT.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ResourceActionURI(uri);
		}
		public class ResourceActionURIQueryString extends QueryString {
			/**
			 * Kept so build() can return the typed URI. It is set from the constructor argument,
			 * which need not be the enclosing instance.
			 */
			ResourceActionURI uri = null;
			public ResourceActionURIQueryString(ResourceActionURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public ResourceActionURIQueryString(ResourceActionURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Returns this query string rather than the URI, so limit and criteria can be chained
			 * before build().
			 */
			public ResourceActionURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public ResourceActionURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			/**
			 * Installs this query string on its URI and returns that URI, ending a chain such as
			 * getQueryString().setLimit(0, 10).build().
			 */
			public ResourceActionURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid, Object policy_key) {
		return new AppAccountPolicyURI(zaid, zaaid, policy_key);
	}
	
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid) {
		return new AppAccountPolicyURI(zaid, zaaid);
	}
	
	/**
	 * Same pattern as ResourceActionURI. Writes rewrap the result with the current auth header,
	 * and getQueryString never hands back a query string of another type.
	 */
	public static class AppAccountPolicyURI extends URI {
		AppAccountPolicyURI(Object zaid, Object zaaid, Object policy_key) {
			super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "AppAccountPolicy", policy_key }));
		}
		
		AppAccountPolicyURI(Object zaid, Object zaaid) {
			// Without policy_key the path ends at AppAccountPolicy and names no single policy.
			super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "AppAccountPolicy" }));
		}
		
		AppAccountPolicyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast routes through the QueryString overload, reparsing into an
			// AppAccountPolicyURIQueryString owned by this URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AppAccountPolicyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy) super.GET();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.GETS();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.next();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.previous();
		}
		
		public AppAccountPolicyURI POST(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountPolicyURI PUT(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountPolicyURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy POSTnGET(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy) super.POSTnGET(m);
		}
		
		public AppAccountPolicyURI setQueryString(String queryStr) {
			return setQueryString(new AppAccountPolicyURIQueryString(this, queryStr));
		}
		
		public AppAccountPolicyURI setQueryString(QueryString qs) {
			// Relies on the typed overload below being the most specific match for the String
			// overload's argument; without it this call recurses.
			return setQueryString(qs.toString());
		}
		
		public AppAccountPolicyURI setQueryString(AppAccountPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountPolicyURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppAccountPolicyURIQueryString(this));
			}
			return (AppAccountPolicyURIQueryString) super.getQueryString();
		}

		
		public AppAccountPolicyURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountPolicyURI(uri);
		}
		public class AppAccountPolicyURIQueryString extends QueryString {
			AppAccountPolicyURI uri = null;
			public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			public AppAccountPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AppAccountPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			public AppAccountPolicyURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
	public static GroupURI getGroupURI(Object zaid, Object zgid) {
		return new GroupURI(zaid, zgid);
	}
	
	public static GroupURI getGroupURI(Object zaid) {
		return new GroupURI(zaid);
	}
	
	/**
	 * Same pattern as ResourceActionURI, for groups directly under an account.
	 */
	public static class GroupURI extends URI {
		GroupURI(Object zaid, Object zgid) {
			super("accounts", combine('/', new Object[] { "Account", zaid, "Group", zgid }));
		}
		
		GroupURI(Object zaid) {
			// Without zgid the path ends at Group and names no single group.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Group" }));
		}
		
		GroupURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public GroupURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Group GET() throws ResourceException {
			return (AccountsProto.Account.Group) super.GET();
		}
		
		public AccountsProto.Account.Group[] GETS() throws ResourceException {
			return (AccountsProto.Account.Group[]) (AccountsProto.Account.Group[]) super.GETS();
		}
		
		public AccountsProto.Account.Group[] next() throws ResourceException {
			return (AccountsProto.Account.Group[]) (AccountsProto.Account.Group[]) super.next();
		}
		
		public AccountsProto.Account.Group[] previous() throws ResourceException {
			return (AccountsProto.Account.Group[]) (AccountsProto.Account.Group[]) super.previous();
		}
		
		public GroupURI POST(AccountsProto.Account.Group m) throws ResourceException {
			URI uri = super.POST(m);
			return new GroupURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupURI PUT(AccountsProto.Account.Group m) throws ResourceException {
			URI uri = super.PUT(m);
			return new GroupURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupURI POSTONPUT(AccountsProto.Account.Group m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new GroupURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Group POSTnGET(AccountsProto.Account.Group m) throws ResourceException {
			return (AccountsProto.Account.Group) super.POSTnGET(m);
		}
		
		public GroupURI setQueryString(String queryStr) {
			return setQueryString(new GroupURIQueryString(this, queryStr));
		}
		
		public GroupURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public GroupURI setQueryString(GroupURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public GroupURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new GroupURIQueryString(this));
			}
			return (GroupURIQueryString) super.getQueryString();
		}

		
		public GroupURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new GroupURI(uri);
		}
		public class GroupURIQueryString extends QueryString {
			GroupURI uri = null;
			public GroupURIQueryString(GroupURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public GroupURIQueryString(GroupURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			public GroupURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public GroupURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			public GroupURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
	public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid, Object zuid) {
		return new GroupMemberURI(zaid, zgid, zuid);
	}
	
	public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid) {
		return new GroupMemberURI(zaid, zgid);
	}
	
	/**
	 * Same pattern as ResourceActionURI. Members sit under a group, so both zaid and zgid are
	 * always required.
	 */
	public static class GroupMemberURI extends URI {
		GroupMemberURI(Object zaid, Object zgid, Object zuid) {
			super("accounts", combine('/', new Object[] { "Account", zaid, "Group", zgid, "GroupMember", zuid }));
		}
		
		GroupMemberURI(Object zaid, Object zgid) {
			// Without zuid the path ends at GroupMember and names no single member.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Group", zgid, "GroupMember" }));
		}
		
		GroupMemberURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public GroupMemberURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Group.GroupMember GET() throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember) super.GET();
		}
		
		public AccountsProto.Account.Group.GroupMember[] GETS() throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember[]) (AccountsProto.Account.Group.GroupMember[]) super.GETS();
		}
		
		public AccountsProto.Account.Group.GroupMember[] next() throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember[]) (AccountsProto.Account.Group.GroupMember[]) super.next();
		}
		
		public AccountsProto.Account.Group.GroupMember[] previous() throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember[]) (AccountsProto.Account.Group.GroupMember[]) super.previous();
		}
		
		public GroupMemberURI POST(AccountsProto.Account.Group.GroupMember m) throws ResourceException {
			URI uri = super.POST(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupMemberURI PUT(AccountsProto.Account.Group.GroupMember m) throws ResourceException {
			URI uri = super.PUT(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupMemberURI POSTONPUT(AccountsProto.Account.Group.GroupMember m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Group.GroupMember POSTnGET(AccountsProto.Account.Group.GroupMember m) throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember) super.POSTnGET(m);
		}
		
		public GroupMemberURI setQueryString(String queryStr) {
			return setQueryString(new GroupMemberURIQueryString(this, queryStr));
		}
		
		public GroupMemberURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public GroupMemberURI setQueryString(GroupMemberURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public GroupMemberURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new GroupMemberURIQueryString(this));
			}
			return (GroupMemberURIQueryString) super.getQueryString();
		}

		
		public GroupMemberURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new GroupMemberURI(uri);
		}
		public class GroupMemberURIQueryString extends QueryString {
			GroupMemberURI uri = null;
			public GroupMemberURIQueryString(GroupMemberURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public GroupMemberURIQueryString(GroupMemberURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			public GroupMemberURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public GroupMemberURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			public GroupMemberURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
	public static UserSystemPropertiesURI getUserSystemPropertiesURI(Object zaid, Object zuid) {
		return new UserSystemPropertiesURI(zaid, zuid);
	}
	
	/**
	 * Private, so only code inside Accounts can obtain the path-less UserSystemPropertiesURI.
	 */
	private static UserSystemPropertiesURI getUserSystemPropertiesURI(int dummy) {
		return new UserSystemPropertiesURI(dummy);
	}
	
	/**
	 * Same pattern as ResourceActionURI, except there is no form without the user id, since the
	 * path always ends at UserSystemProperties.
	 */
	public static class UserSystemPropertiesURI extends URI {
		UserSystemPropertiesURI(Object zaid, Object zuid) {
			// No trailing id follows UserSystemProperties, so each user has exactly one such path.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserSystemProperties" }));
		}
		
		/**
		 * The int value is never read. It only gives this constructor a signature distinct from
		 * the others. The resource name passed up is null, so no path is built.
		 */
		private UserSystemPropertiesURI(int dummy) {
			super("accounts",  null);
		}
		
		UserSystemPropertiesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// As in the other copy constructors, the auth header is not copied; callers that need
			// it must set it again.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserSystemPropertiesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserSystemProperties GET() throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties) super.GET();
		}
		
		public AccountsProto.Account.User.UserSystemProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties[]) (AccountsProto.Account.User.UserSystemProperties[]) super.GETS();
		}
		
		public AccountsProto.Account.User.UserSystemProperties[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties[]) (AccountsProto.Account.User.UserSystemProperties[]) super.next();
		}
		
		public AccountsProto.Account.User.UserSystemProperties[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties[]) (AccountsProto.Account.User.UserSystemProperties[]) super.previous();
		}
		
		public UserSystemPropertiesURI POST(AccountsProto.Account.User.UserSystemProperties m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserSystemPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserSystemPropertiesURI PUT(AccountsProto.Account.User.UserSystemProperties m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserSystemPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserSystemPropertiesURI POSTONPUT(AccountsProto.Account.User.UserSystemProperties m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserSystemPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserSystemProperties POSTnGET(AccountsProto.Account.User.UserSystemProperties m) throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties) super.POSTnGET(m);
		}
		
		public UserSystemPropertiesURI setQueryString(String queryStr) {
			return setQueryString(new UserSystemPropertiesURIQueryString(this, queryStr));
		}
		
		public UserSystemPropertiesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public UserSystemPropertiesURI setQueryString(UserSystemPropertiesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * The lazy empty query string lets callers chain setLimit without checking hasQueryString
		 * first.
		 */
		public UserSystemPropertiesURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new UserSystemPropertiesURIQueryString(this));
			}
			return (UserSystemPropertiesURIQueryString) super.getQueryString();
		}

		
		public UserSystemPropertiesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserSystemPropertiesURI(uri);
		}
		public class UserSystemPropertiesURIQueryString extends QueryString {
			UserSystemPropertiesURI uri = null;
			public UserSystemPropertiesURIQueryString(UserSystemPropertiesURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public UserSystemPropertiesURIQueryString(UserSystemPropertiesURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			public UserSystemPropertiesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public UserSystemPropertiesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			public UserSystemPropertiesURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
}
