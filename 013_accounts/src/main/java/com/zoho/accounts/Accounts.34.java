package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds typed URI classes to the base Accounts class. Each nested class wraps one resource path and
 * casts the base results to the matching AccountsProto message.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * Typed handle for the public invitations of a unified group within an account. Its
	 * constructors are package-private.
	 */
	public static class UnifiedGroupPublicInvitationURI extends URI
	{
		/**
		 * With a role the path names a single invitation, and without one it names the collection.
		 * Segments run from parent to child: Account, UnifiedGroup, then
		 * UnifiedGroupPublicInvitation.
		 */
		UnifiedGroupPublicInvitationURI(Object zaid, Object zgid, Object role)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "UnifiedGroup", zgid, "UnifiedGroupPublicInvitation", role}));
		}

		UnifiedGroupPublicInvitationURI(Object zaid, Object zgid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "UnifiedGroup", zgid, "UnifiedGroupPublicInvitation"}));
		}

		/**
		 * Rewraps a URI from the base class under this type. It keeps the resource name, query
		 * string and representation but not the auth header, so POST, PUT and POSTONPUT set that
		 * again.
		 */
		UnifiedGroupPublicInvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which turns the query into text and parses
			// it into this class's own query-string type. That keeps the cast in getQueryString
			// valid.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UnifiedGroupPublicInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * GET, GETS, next and previous only narrow the base results to the invitation message
		 * type. A result of another type would fail the cast.
		 */
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation GET() throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation) super.GET();
		}

		public AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation[]) super.GETS();
		}

		public AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation[] next() throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation[]) super.next();
		}

		public AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation[]) super.previous();
		}

		/**
		 * The base call returns a plain URI for the created resource. It is rewrapped as this type
		 * and given this URI's auth header, so the caller can use it on the new resource straight
		 * away.
		 */
		public UnifiedGroupPublicInvitationURI POST(AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new UnifiedGroupPublicInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UnifiedGroupPublicInvitationURI PUT(AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UnifiedGroupPublicInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UnifiedGroupPublicInvitationURI POSTONPUT(AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UnifiedGroupPublicInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the resulting message rather than a URI.
		 */
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation POSTnGET(AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation m) throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupPublicInvitation) super.POSTnGET(m);
		}

		/**
		 * Builds a typed query string bound to this URI. The argument's static type selects the
		 * typed overload, so the call never comes back into this method.
		 */
		public UnifiedGroupPublicInvitationURI setQueryString(String queryStr)
		{
			return this.setQueryString(new UnifiedGroupPublicInvitationURIQueryString(this, queryStr));
		}

		/**
		 * A query string of any other class is turned into text and parsed into the typed
		 * subclass. The typed overload below is the one that stores it, so this chain ends there
		 * instead of looping.
		 */
		public UnifiedGroupPublicInvitationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UnifiedGroupPublicInvitationURI setQueryString(UnifiedGroupPublicInvitationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first use. Callers can then chain setLimit or
		 * setCriteria without a null check. The cast below holds as long as the query string was
		 * stored through the setters of this class.
		 */
		public UnifiedGroupPublicInvitationURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				setQueryString(new UnifiedGroupPublicInvitationURIQueryString(this));
			}
			return (UnifiedGroupPublicInvitationURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves a self link using this URI's REST context and switched remote context. The
		 * result takes its path from the link, not from this URI.
		 */
		public UnifiedGroupPublicInvitationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new UnifiedGroupPublicInvitationURI(uri);
		}

		/**
		 * This is a non-static inner class, so each instance belongs to the URI it was created
		 * for, and build() writes it back to that URI.
		 */
		public class UnifiedGroupPublicInvitationURIQueryString extends QueryString
		{

			UnifiedGroupPublicInvitationURI uri = null;

			public UnifiedGroupPublicInvitationURIQueryString(UnifiedGroupPublicInvitationURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public UnifiedGroupPublicInvitationURIQueryString(UnifiedGroupPublicInvitationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Returns this so limit and criteria can be chained before build().
			 */
			public UnifiedGroupPublicInvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UnifiedGroupPublicInvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query string on its URI and returns the URI, which ends a builder chain.
			 */
			public UnifiedGroupPublicInvitationURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * Four arguments address one radius policy. Three address all policies for that
	 * sub_service_type of the app account.
	 */
	public static RadiusPolicyURI getRadiusPolicyURI(Object zaid, Object zaaid,  Object sub_service_type, Object radius_policy_id)
	{
		return new RadiusPolicyURI(zaid, zaaid, sub_service_type, radius_policy_id);
	}

	public static RadiusPolicyURI getRadiusPolicyURI(Object zaid, Object zaaid,  Object sub_service_type)
	{
		return new RadiusPolicyURI(zaid, zaaid, sub_service_type);
	}

	/**
	 * Typed handle for radius policies nested under Account, AppAccount and AppAccountService. It
	 * follows the same pattern as UnifiedGroupPublicInvitationURI.
	 */
	public static class RadiusPolicyURI extends URI
	{
		/**
		 * The argument order must follow the path from parent to child, because each id is placed
		 * right after the segment name it belongs to.
		 */
		RadiusPolicyURI(Object zaid, Object zaaid,  Object sub_service_type, Object radius_policy_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,  "AppAccountService", sub_service_type, "RadiusPolicy", radius_policy_id}));
		}

		RadiusPolicyURI(Object zaid, Object zaaid,  Object sub_service_type)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,  "AppAccountService", sub_service_type, "RadiusPolicy"}));
		}

		/**
		 * Rewraps a base URI as this type. The auth header is not carried over here, which is why
		 * the write methods set it again.
		 */
		RadiusPolicyURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public RadiusPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * These methods narrow the base results to RadiusPolicy messages.
		 */
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy) super.GET();
		}

		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy[]) super.GETS();
		}

		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy[]) super.next();
		}

		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy[]) super.previous();
		}

		public RadiusPolicyURI POST(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RadiusPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public RadiusPolicyURI PUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RadiusPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public RadiusPolicyURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RadiusPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy) super.POSTnGET(m);
		}

		public RadiusPolicyURI setQueryString(String queryStr)
		{
			return this.setQueryString(new RadiusPolicyURIQueryString(this, queryStr));
		}

		public RadiusPolicyURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public RadiusPolicyURI setQueryString(RadiusPolicyURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public RadiusPolicyURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				setQueryString(new RadiusPolicyURIQueryString(this));
			}
			return (RadiusPolicyURIQueryString) super.getQueryString();
		}

		public RadiusPolicyURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new RadiusPolicyURI(uri);
		}

		public class RadiusPolicyURIQueryString extends QueryString
		{

			RadiusPolicyURI uri = null;

			public RadiusPolicyURIQueryString(RadiusPolicyURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public RadiusPolicyURIQueryString(RadiusPolicyURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			public RadiusPolicyURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public RadiusPolicyURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public RadiusPolicyURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * Passing location_name_apl addresses one location, and leaving it out addresses all locations
	 * of the account.
	 */
	public static LocationURI getLocationURI(Object zaid, Object location_name_apl)
	{
		return new LocationURI(zaid, location_name_apl);
	}

	public static LocationURI getLocationURI(Object zaid)
	{
		return new LocationURI(zaid);
	}

	/**
	 * Typed handle for locations directly under an account, built the same way as the other URI
	 * classes here.
	 */
	public static class LocationURI extends URI
	{
		LocationURI(Object zaid, Object location_name_apl)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Location", location_name_apl}));
		}

		LocationURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Location"}));
		}

		/**
		 * Rewraps a base URI as a LocationURI. The write methods reattach the auth header because
		 * this constructor does not copy it.
		 */
		LocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public LocationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.Location GET() throws ResourceException
		{
			return (AccountsProto.Account.Location) super.GET();
		}

		public AccountsProto.Account.Location[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) super.GETS();
		}

		public AccountsProto.Account.Location[] next() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) super.next();
		}

		public AccountsProto.Account.Location[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) super.previous();
		}

		public LocationURI POST(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LocationURI PUT(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LocationURI POSTONPUT(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.Location POSTnGET(AccountsProto.Account.Location m) throws ResourceException
		{
			return (AccountsProto.Account.Location) super.POSTnGET(m);
		}

		public LocationURI setQueryString(String queryStr)
		{
			return this.setQueryString(new LocationURIQueryString(this, queryStr));
		}

		public LocationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public LocationURI setQueryString(LocationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public LocationURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				setQueryString(new LocationURIQueryString(this));
			}
			return (LocationURIQueryString) super.getQueryString();
		}

		public LocationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new LocationURI(uri);
		}

		public class LocationURIQueryString extends QueryString
		{

			LocationURI uri = null;

			public LocationURIQueryString(LocationURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public LocationURIQueryString(LocationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			public LocationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public LocationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public LocationURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * Passing zagid addresses one restricted access group of the app account, and leaving it out
	 * addresses the collection.
	 */
	public static AppAccountRestrictedAccessGroupURI getAppAccountRestrictedAccessGroupURI(Object zaid, Object zaaid, Object zagid)
	{
		return new AppAccountRestrictedAccessGroupURI(zaid, zaaid, zagid);
	}

	public static AppAccountRestrictedAccessGroupURI getAppAccountRestrictedAccessGroupURI(Object zaid, Object zaaid)
	{
		return new AppAccountRestrictedAccessGroupURI(zaid, zaaid);
	}

	/**
	 * Typed handle for restricted access groups under Account and AppAccount.
	 */
	public static class AppAccountRestrictedAccessGroupURI extends URI
	{
		AppAccountRestrictedAccessGroupURI(Object zaid, Object zaaid, Object zagid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountRestrictedAccessGroup", zagid}));
		}

		AppAccountRestrictedAccessGroupURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountRestrictedAccessGroup"}));
		}

		/**
		 * Rewraps a base URI as this type. The auth header is set afresh by POST, PUT and
		 * POSTONPUT.
		 */
		AppAccountRestrictedAccessGroupURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppAccountRestrictedAccessGroupURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup) super.GET();
		}

		public AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup[]) super.GETS();
		}

		public AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup[]) super.next();
		}

		public AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup[]) super.previous();
		}

		public AppAccountRestrictedAccessGroupURI POST(AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppAccountRestrictedAccessGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountRestrictedAccessGroupURI PUT(AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountRestrictedAccessGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountRestrictedAccessGroupURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountRestrictedAccessGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup POSTnGET(AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountRestrictedAccessGroup) super.POSTnGET(m);
		}

		public AppAccountRestrictedAccessGroupURI setQueryString(String queryStr)
		{
			return this.setQueryString(new AppAccountRestrictedAccessGroupURIQueryString(this, queryStr));
		}

		public AppAccountRestrictedAccessGroupURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppAccountRestrictedAccessGroupURI setQueryString(AppAccountRestrictedAccessGroupURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public AppAccountRestrictedAccessGroupURIQueryString getQueryString()
		{
			if (!this.hasQueryString())
			{
				setQueryString(new AppAccountRestrictedAccessGroupURIQueryString(this));
			}
			return (AppAccountRestrictedAccessGroupURIQueryString) super.getQueryString();
		}

		public AppAccountRestrictedAccessGroupURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new AppAccountRestrictedAccessGroupURI(uri);
		}

		public class AppAccountRestrictedAccessGroupURIQueryString extends QueryString
		{

			AppAccountRestrictedAccessGroupURI uri = null;

			public AppAccountRestrictedAccessGroupURIQueryString(AppAccountRestrictedAccessGroupURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AppAccountRestrictedAccessGroupURIQueryString(AppAccountRestrictedAccessGroupURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppAccountRestrictedAccessGroupURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppAccountRestrictedAccessGroupURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public AppAccountRestrictedAccessGroupURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * Four arguments include radius_id, and the three-argument form leaves it out. This follows
	 * the same split as the radius policy factories.
	 */
	public static RadiusClientURI getRadiusClientURI(Object zaid, Object zaaid,  Object sub_service_type, Object radius_id)
	{
		return new RadiusClientURI(zaid, zaaid, sub_service_type, radius_id);
	}

	public static RadiusClientURI getRadiusClientURI(Object zaid, Object zaaid,  Object sub_service_type)
	{
		return new RadiusClientURI(zaid, zaaid, sub_service_type);
	}

}
