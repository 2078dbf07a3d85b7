/*
 * Gives typed handles on the accounts service's REST resources and on the column and table names
 * behind them. RESOURCE holds one enum per table: its constants are the columns, and its static
 * methods give the table key and, through RESTUtil.checkROTable, the SQL name. Each nested URI
 * class builds a resource path from ZAID, ZUID and other ids. It then narrows the untyped results
 * of the base URI's GET, GETS, paging and POST calls to the matching AgentResourceProto type. A
 * typical call runs a static factory, then setAuthHeader, then getQueryString with setLimit or
 * setCriteria and build, then GETS, with next or previous to page.
 */
package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Every URI constructor is package-private, so code outside this package reaches a resource only
 * through the static get...URI factories declared on this class.
 */
public class AgentResource extends Accounts
{
	/**
	 * Each enum below follows one pattern. Constants name the columns in declaration order, and
	 * column() returns the constant's own name unchanged. table() gives the lower-case key, and
	 * sqlname() passes "accounts", that key and a table name to RESTUtil.checkROTable, returning
	 * whatever it resolves.
	 */
	public static class RESOURCE 
	{
		/**
		 * Columns of the zaid table. Declaration order fixes ordinal() and the order of values(),
		 * so a new column added at the end keeps existing ordinals, while inserting or reordering
		 * shifts them.
		 */
		public static enum ZAID
		{
			ZAID,
			AUTH_TYPE;
			/**
			 * Because this returns name(), renaming a constant changes the column string as well;
			 * ZAID.AUTH_TYPE.column() gives "AUTH_TYPE".
			 */
			public String column()
			{
				return name();
			}
			/**
			 * Static, so it is called on the type, as RESOURCE.ZAID.table(), and needs no
			 * constant.
			 */
			public static String table()
			{
				return "zaid";
			}
			/**
			 * Computed on every call rather than stored, so the result is whatever
			 * RESTUtil.checkROTable returns at that moment.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","zaid","IAMZAID");
			}
		}
		/**
		 * Columns of the userticket table. The same UserTicket label appears in the paths of
		 * UserTicketURI and ServiceTicketURI.
		 */
		public static enum USERTICKET
		{
			TICKET,
			CS_TICKET,
			ZUID,
			IP_ADDRESS,
			CREATED_TIME,
			VALID_UPTO;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "userticket";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","userticket","IAMUserTicket");
			}
		}
		/**
		 * Lists PARENT_ZAID before ZAID, while ParentZAIDURI puts the ZAID segment first and
		 * ParentZAID second.
		 */
		public static enum PARENTZAID
		{
			PARENT_ZAID,
			ZAID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "parentzaid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","parentzaid","IAMParentZAID");
			}
		}
		/**
		 * Two columns, EMAIL_ID and ZUID; EmailURI addresses these rows under a ZAID and a ZUID.
		 */
		public static enum EMAIL
		{
			EMAIL_ID,
			ZUID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "email";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","email","IAMEmail");
			}
		}
		/**
		 * Six columns for the orgupauthtoken table, read through OrgUPAuthTokenURI.
		 */
		public static enum ORGUPAUTHTOKEN
		{
			ZUID,
			AUTH_TOKEN,
			CS_AUTH_TOKEN,
			VALIDITY_UPTO,
			CREATED_TIME,
			MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "orgupauthtoken";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","orgupauthtoken","IAMOrgUPAuthToken");
			}
		}
		/**
		 * Two columns, USER_NAME and ZUID, matching the UserName path segment used by UserNameURI.
		 */
		public static enum USERNAME
		{
			USER_NAME,
			ZUID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "username";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","username","IAMUserName");
			}
		}
		/**
		 * The table key is iscticketscope, but sqlname passes IAMISCUserTicketScope. The SQL name
		 * therefore does not follow from the key by a fixed rule, which is why every enum spells
		 * both out.
		 */
		public static enum ISCTICKETSCOPE
		{
			ISC_TICKET,
			SCOPE_ID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "iscticketscope";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","iscticketscope","IAMISCUserTicketScope");
			}
		}
		/**
		 * The constant ZGID shares its enum's name, so RESOURCE.ZGID.ZGID is the column and
		 * RESOURCE.ZGID is the table.
		 */
		public static enum ZGID
		{
			ZGID,
			ZAID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zgid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","zgid","IAMZGID");
			}
		}
		/**
		 * Three columns; ACCOUNT_NAME and ZAID match the two parent segments in
		 * DomainVsAuthSecretURI's path.
		 */
		public static enum DOMAINVSAUTHSECRET
		{
			AUTH_SECRET,
			ACCOUNT_NAME,
			ZAID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "domainvsauthsecret";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","domainvsauthsecret","IAMDomainVsAuthSecret");
			}
		}
		/**
		 * ACCOUNT_NAME comes first, while AccountNameURI names the ZAID segment before
		 * AccountName.
		 */
		public static enum ACCOUNTNAME
		{
			ACCOUNT_NAME,
			ZAID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountname";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","accountname","IAMAccountName");
			}
		}
		/**
		 * Six columns, with OPEN_ID_APL first; SystemOpenIdURI puts its OpenIdAplID argument in
		 * the last path slot.
		 */
		public static enum SYSTEMOPENID
		{
			OPEN_ID_APL,
			OPEN_ID,
			ZUID,
			EMAIL_ID,
			IDP,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "systemopenid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","systemopenid","IAMSystemOpenId");
			}
		}
		/**
		 * Like ZGID, the constant ZAAID shares the enum's name.
		 */
		public static enum ZAAID
		{
			ZAAID,
			ZAID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zaaid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","zaaid","IAMZAAID");
			}
		}
		/**
		 * Holds TICKET as a column besides SERVICE_TICKET, in line with ServiceTicketURI, which
		 * nests a service ticket under a UserTicket path segment.
		 */
		public static enum SERVICETICKET
		{
			SERVICE_TICKET,
			CS_SERVICE_TICKET,
			SERVICE_DOMAIN,
			TICKET,
			IS_TEMPORARY_TICKET,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "serviceticket";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","serviceticket","IAMServiceTicket");
			}
		}
		/**
		 * Five columns for the zuid table, the entity type that ZUIDURI reads.
		 */
		public static enum ZUID
		{
			ZUID,
			ZAID,
			PRIMARY_ZUID,
			USER_DELETED_TIME,
			AUTH_TYPE;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zuid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","zuid","IAMZUID");
			}
		}
		/**
		 * Ten columns, the most of any enum here; the column order defines ordinal() for each.
		 */
		public static enum ISCTICKET
		{
			ISC_TICKET,
			CS_TICKET,
			ZUID,
			DISPLAY_NAME,
			INTERNAL,
			IS_ENABLED,
			VALIDITY_PERIOD,
			IP_ADDRESS,
			CREATED_TIME,
			IP_AUDIT_INFO;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "iscticket";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts","iscticket","IAMISCUserTicket");
			}
		}
			/**
		 * Columns of the normalizedscreenname table, the same as the fields of AgentResourceProto.ZAID.ZUID.NormalizedScreenName.
		 */
		public enum NORMALIZEDSCREENNAME
		{
			/**
			 * Nested enums are implicitly static, so the lack of the static keyword on this enum
			 * makes no difference.
			 */
			SCREEN_NAME,
			NORMALIZED_SCREEN_NAME;

			public String column()
			{
				return this.name();
			}

			public static String table()
			{
				return "normalizedscreenname";
			}

			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "normalizedscreenname", "IAMNormalizedScreenName");
			}
		}
}
	/**
	 * Given an id, the URI names one ZAID entry. The no-argument overload below passes only
	 * "ZAID", the path shape used for GETS over all entries or for POST.
	 */
	public static ZAIDURI getZAIDURI(java.lang.Object ZAID)
	{
		return new ZAIDURI(ZAID);
	}
	public static ZAIDURI getZAIDURI()
	{
		return new ZAIDURI();
	}
	/**
	 * Typed handle on the top-level ZAID resource. For getZAIDURI(42) the constructor hands
	 * combine the separator '/' and the segments "ZAID" and 42 under the service name "accounts".
	 */
	public static class ZAIDURI extends URI
	{
		ZAIDURI(java.lang.Object ZAID)
		{
				super("accounts", combine('/',"ZAID",ZAID));
		}
		ZAIDURI()
		{
				super("accounts", combine('/',"ZAID"));
		}
		/**
		 * Rebuilds a typed URI from a generic one by reusing its unique resource name, query
		 * string and representation. The auth header is not copied here, which is why every caller
		 * chains setAuthHeader.
		 */
		ZAIDURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the string form into a
			// ZAIDURIQueryString bound to this new URI, instead of sharing the source's object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Overridden only to return ZAIDURI, so a header can be set inside a chain such as
		 * getZAIDURI(42).setAuthHeader(h).GET().
		 */
		public ZAIDURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * The cast throws ClassCastException if the base GET yields anything other than an
		 * AgentResourceProto.ZAID.
		 */
		public AgentResourceProto.ZAID GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID)super.GET();
		}
		/**
		 * Array casts check the runtime array type. This one succeeds only when the base class
		 * builds an AgentResourceProto.ZAID[] or an array of a subtype, not a plain Object[].
		 */
		public AgentResourceProto.ZAID[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID[])super.GETS();
		}
		/**
		 * next and previous return the neighbouring pages that the base URI keeps track of, cast
		 * in the same way as GETS.
		 */
		public AgentResourceProto.ZAID[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID[])super.next();
		}
		public AgentResourceProto.ZAID[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID[])super.previous();
		}
		/**
		 * The base POST returns a generic URI. Wrapping it restores the typed methods and carries
		 * this URI's auth header, so the result can be fetched at once with GET.
		 */
		public ZAIDURI POST(AgentResourceProto.ZAID m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ZAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ZAIDURI PUT(AgentResourceProto.ZAID m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ZAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Wrapped the same way as POST and PUT; only the base call differs.
		 */
		public ZAIDURI POSTONPUT(AgentResourceProto.ZAID m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ZAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the entity rather than a URI, so no header has to be carried over.
		 */
		public AgentResourceProto.ZAID POSTnGET(AgentResourceProto.ZAID m) throws ResourceException
		{
			return (AgentResourceProto.ZAID)super.POSTnGET(m);
		}

	/**
	 * Created on the first call and stored on this URI, so later calls return the same object, and
	 * edits to it apply here even without build(). The cast holds as long as the query string is
	 * set through this class's setters, which all end in the typed overload.
	 */
	public ZAIDURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ZAIDURIQueryString(this));
		}
		return (ZAIDURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves selfUrl against this URI's REST context, so a link returned by the service becomes
	 * a typed ZAIDURI. Its query string and representation come from the parsed URI, and no auth
	 * header is set.
	 */
	public ZAIDURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ZAIDURI(uri);
	}
	/**
	 * Every setQueryString overload ends here; it stores qs and returns this for chaining.
	 */
	public ZAIDURI setQueryString(ZAIDURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Going through toString() drops the type of qs, so any QueryString, even one built for
	 * another URI class, is copied as text into a new ZAIDURIQueryString.
	 */
	public ZAIDURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ZAIDURI setQueryString(String queryStr)
	{
		return setQueryString(new ZAIDURIQueryString(this,queryStr));
	}
	/**
	 * An inner, not static, class, so each instance is created from a ZAIDURI. It also keeps the
	 * URI passed in uri, which build() writes back to.
	 */
	public class ZAIDURIQueryString extends QueryString
	{
		ZAIDURI uri= null;
		public ZAIDURIQueryString(ZAIDURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ZAIDURIQueryString(ZAIDURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		/**
		 * Returns this type, so setLimit and setCriteria chain in any order. For example,
		 * getQueryString().setLimit(0, 50).setCriteria(c).build() returns the same ZAIDURI with
		 * both settings.
		 */
		public ZAIDURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ZAIDURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on its URI and returns that URI. getQueryString has usually
		 * stored it already, so the point of build is to get the typed URI back at the end of a
		 * chain.
		 */
		public ZAIDURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getUserTicketURI(10, 20, 30) hands combine the separator '/' with "ZAID", 10, "ZUID", 20,
	 * "UserTicket", 30. The overload below stops after the "UserTicket" label.
	 */
	public static UserTicketURI getUserTicketURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object Ticket)
	{
		return new UserTicketURI(ZAID, ZUID, Ticket);
	}
	public static UserTicketURI getUserTicketURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new UserTicketURI(ZAID, ZUID);
	}
	/**
	 * Same shape as ZAIDURI, but three levels deep, with every result narrowed to
	 * AgentResourceProto.ZAID.ZUID.UserTicket.
	 */
	public static class UserTicketURI extends URI
	{
		UserTicketURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object Ticket)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "UserTicket",Ticket));
		}
		UserTicketURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "UserTicket"));
		}
		/**
		 * Copies the parsed URI's name, query string and representation; the caller adds the auth
		 * header.
		 */
		UserTicketURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public UserTicketURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.UserTicket GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserTicket)super.GET();
		}
		/**
		 * Succeeds only if the base class returns an array whose runtime type is UserTicket[] or a
		 * subtype array.
		 */
		public AgentResourceProto.ZAID.ZUID.UserTicket[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.UserTicket[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.UserTicket[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserTicket[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.UserTicket[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserTicket[])super.previous();
		}
		/**
		 * The URI from the base POST is rewrapped so the caller keeps typed GET and the same
		 * AuthHeader for the next request.
		 */
		public UserTicketURI POST(AgentResourceProto.ZAID.ZUID.UserTicket m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserTicketURI PUT(AgentResourceProto.ZAID.ZUID.UserTicket m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new UserTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserTicketURI POSTONPUT(AgentResourceProto.ZAID.ZUID.UserTicket m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.UserTicket POSTnGET(AgentResourceProto.ZAID.ZUID.UserTicket m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserTicket)super.POSTnGET(m);
		}

	/**
	 * Lazily creates a UserTicketURIQueryString bound to this URI. Later calls reuse it, so a
	 * limit set once stays in force for the GETS, next and previous calls that follow.
	 */
	public UserTicketURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new UserTicketURIQueryString(this));
		}
		return (UserTicketURIQueryString)super.getQueryString();
	}
	/**
	 * Turns a self link into a UserTicketURI through this URI's REST context; set the header again
	 * on the result.
	 */
	public UserTicketURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new UserTicketURI(uri);
	}
	public UserTicketURI setQueryString(UserTicketURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Copies only the text of qs, building a fresh UserTicketURIQueryString owned by this URI.
	 */
	public UserTicketURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public UserTicketURI setQueryString(String queryStr)
	{
		return setQueryString(new UserTicketURIQueryString(this,queryStr));
	}
	/**
	 * Each instance is tied to the UserTicketURI it was made from and to the one stored in uri.
	 */
	public class UserTicketURIQueryString extends QueryString
	{
		UserTicketURI uri= null;
		public UserTicketURIQueryString(UserTicketURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public UserTicketURIQueryString(UserTicketURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public UserTicketURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public UserTicketURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Writes this query string back to uri and returns it, typed as UserTicketURI.
		 */
		public UserTicketURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getParentZAIDURI(10, 5) passes "ZAID", 10, "ParentZAID", 5 to combine; with only a ZAID the
	 * path ends at the "ParentZAID" label.
	 */
	public static ParentZAIDURI getParentZAIDURI(java.lang.Object ZAID, java.lang.Object ParentZAID)
	{
		return new ParentZAIDURI(ZAID, ParentZAID);
	}
	public static ParentZAIDURI getParentZAIDURI(java.lang.Object ZAID)
	{
		return new ParentZAIDURI(ZAID);
	}
	/**
	 * Two-level path; results are narrowed to AgentResourceProto.ZAID.ParentZAID.
	 */
	public static class ParentZAIDURI extends URI
	{
		ParentZAIDURI(java.lang.Object ZAID, java.lang.Object ParentZAID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ParentZAID",ParentZAID));
		}
		ParentZAIDURI(java.lang.Object ZAID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ParentZAID"));
		}
		/**
		 * Reuses the generic URI's resource name and re-parses its query string, which leaves the
		 * new object with its own ParentZAIDURIQueryString.
		 */
		ParentZAIDURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ParentZAIDURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ParentZAID GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ParentZAID)super.GET();
		}
		/**
		 * The array cast succeeds only for a ParentZAID[] (or subtype array) at runtime.
		 */
		public AgentResourceProto.ZAID.ParentZAID[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ParentZAID[])super.GETS();
		}
		public AgentResourceProto.ZAID.ParentZAID[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ParentZAID[])super.next();
		}
		public AgentResourceProto.ZAID.ParentZAID[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ParentZAID[])super.previous();
		}
		/**
		 * Wraps the created resource's URI and copies this URI's header, so the returned handle
		 * can be used without another setAuthHeader call.
		 */
		public ParentZAIDURI POST(AgentResourceProto.ZAID.ParentZAID m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ParentZAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ParentZAIDURI PUT(AgentResourceProto.ZAID.ParentZAID m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ParentZAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ParentZAIDURI POSTONPUT(AgentResourceProto.ZAID.ParentZAID m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ParentZAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ParentZAID POSTnGET(AgentResourceProto.ZAID.ParentZAID m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ParentZAID)super.POSTnGET(m);
		}

	/**
	 * Builds the typed query string on first use and keeps it on this URI for every later call.
	 */
	public ParentZAIDURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ParentZAIDURIQueryString(this));
		}
		return (ParentZAIDURIQueryString)super.getQueryString();
	}
	/**
	 * Parses selfUrl with this URI's REST context; the header is not carried over.
	 */
	public ParentZAIDURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ParentZAIDURI(uri);
	}
	public ParentZAIDURI setQueryString(ParentZAIDURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Accepts a query string of any URI class by passing its text through the String overload.
	 */
	public ParentZAIDURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ParentZAIDURI setQueryString(String queryStr)
	{
		return setQueryString(new ParentZAIDURIQueryString(this,queryStr));
	}
	/**
	 * Holds the ParentZAIDURI in uri so build() can hand it back.
	 */
	public class ParentZAIDURIQueryString extends QueryString
	{
		ParentZAIDURI uri= null;
		public ParentZAIDURIQueryString(ParentZAIDURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ParentZAIDURIQueryString(ParentZAIDURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public ParentZAIDURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ParentZAIDURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Sets this query string on uri and returns uri, closing a setLimit and setCriteria chain.
		 */
		public ParentZAIDURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getEmailURI(10, 20, "a") passes "ZAID", 10, "ZUID", 20, "Email", "a"; any Object may be
	 * passed as an id, and how it appears in the path depends on combine.
	 */
	public static EmailURI getEmailURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object Email)
	{
		return new EmailURI(ZAID, ZUID, Email);
	}
	public static EmailURI getEmailURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new EmailURI(ZAID, ZUID);
	}
	/**
	 * Three-level path under a ZUID; results are narrowed to AgentResourceProto.ZAID.ZUID.Email.
	 */
	public static class EmailURI extends URI
	{
		EmailURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object Email)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "Email",Email));
		}
		EmailURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "Email"));
		}
		/**
		 * The query string is re-parsed and the representation reused; the auth header must come
		 * from the caller.
		 */
		EmailURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public EmailURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.Email GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.Email)super.GET();
		}
		/**
		 * The array cast must match the runtime type built by the base class, Email[] or a subtype
		 * array.
		 */
		public AgentResourceProto.ZAID.ZUID.Email[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.Email[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.Email[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.Email[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.Email[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.Email[])super.previous();
		}
		/**
		 * The returned EmailURI carries this URI's header, so POST then GET can run on one chain.
		 */
		public EmailURI POST(AgentResourceProto.ZAID.ZUID.Email m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new EmailURI(uri).setAuthHeader(getAuthHeader());
		}
		public EmailURI PUT(AgentResourceProto.ZAID.ZUID.Email m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new EmailURI(uri).setAuthHeader(getAuthHeader());
		}
		public EmailURI POSTONPUT(AgentResourceProto.ZAID.ZUID.Email m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new EmailURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.Email POSTnGET(AgentResourceProto.ZAID.ZUID.Email m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.Email)super.POSTnGET(m);
		}

	/**
	 * Stores a new EmailURIQueryString the first time and returns the stored one from then on.
	 */
	public EmailURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new EmailURIQueryString(this));
		}
		return (EmailURIQueryString)super.getQueryString();
	}
	/**
	 * Gives a typed EmailURI for a link, resolved against this URI's REST context.
	 */
	public EmailURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new EmailURI(uri);
	}
	public EmailURI setQueryString(EmailURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Converts any QueryString to text and re-parses it, so this URI never holds a query string
	 * typed for another class.
	 */
	public EmailURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public EmailURI setQueryString(String queryStr)
	{
		return setQueryString(new EmailURIQueryString(this,queryStr));
	}
	/**
	 * Bound at construction to one EmailURI, the one build() returns.
	 */
	public class EmailURIQueryString extends QueryString
	{
		EmailURI uri= null;
		public EmailURIQueryString(EmailURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public EmailURIQueryString(EmailURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public EmailURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public EmailURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Hands this object to uri's typed setter and returns that EmailURI.
		 */
		public EmailURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getOrgUPAuthTokenURI(10, 20, 30) passes "ZAID", 10, "ZUID", 20, "OrgUPAuthToken", 30; the
	 * two-argument form ends at the label.
	 */
	public static OrgUPAuthTokenURI getOrgUPAuthTokenURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object AuthToken)
	{
		return new OrgUPAuthTokenURI(ZAID, ZUID, AuthToken);
	}
	public static OrgUPAuthTokenURI getOrgUPAuthTokenURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new OrgUPAuthTokenURI(ZAID, ZUID);
	}
	/**
	 * Three-level path under a ZUID, typed to AgentResourceProto.ZAID.ZUID.OrgUPAuthToken.
	 */
	public static class OrgUPAuthTokenURI extends URI
	{
		OrgUPAuthTokenURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object AuthToken)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "OrgUPAuthToken",AuthToken));
		}
		OrgUPAuthTokenURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "OrgUPAuthToken"));
		}
		/**
		 * Rebuilds from a generic URI without its header; the POST, PUT and POSTONPUT wrappers add
		 * the header right after.
		 */
		OrgUPAuthTokenURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OrgUPAuthTokenURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken)super.GET();
		}
		/**
		 * Array cast; it holds only for an OrgUPAuthToken[] (or subtype array) built by the base
		 * class.
		 */
		public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])super.previous();
		}
		/**
		 * Returns a typed URI for what was created, carrying this URI's AuthHeader.
		 */
		public OrgUPAuthTokenURI POST(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new OrgUPAuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public OrgUPAuthTokenURI PUT(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new OrgUPAuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public OrgUPAuthTokenURI POSTONPUT(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OrgUPAuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken POSTnGET(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken)super.POSTnGET(m);
		}

	/**
	 * Lazily attaches a typed query string to this URI and reuses it afterwards.
	 */
	public OrgUPAuthTokenURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new OrgUPAuthTokenURIQueryString(this));
		}
		return (OrgUPAuthTokenURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves a link to an OrgUPAuthTokenURI; call setAuthHeader on the result before using it.
	 */
	public OrgUPAuthTokenURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new OrgUPAuthTokenURI(uri);
	}
	public OrgUPAuthTokenURI setQueryString(OrgUPAuthTokenURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Copies any QueryString by its text into this class's own query-string type.
	 */
	public OrgUPAuthTokenURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public OrgUPAuthTokenURI setQueryString(String queryStr)
	{
		return setQueryString(new OrgUPAuthTokenURIQueryString(this,queryStr));
	}
	/**
	 * Keeps the OrgUPAuthTokenURI that build() writes back to.
	 */
	public class OrgUPAuthTokenURIQueryString extends QueryString
	{
		OrgUPAuthTokenURI uri= null;
		public OrgUPAuthTokenURIQueryString(OrgUPAuthTokenURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public OrgUPAuthTokenURIQueryString(OrgUPAuthTokenURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public OrgUPAuthTokenURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public OrgUPAuthTokenURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Returns uri after storing this query string on it.
		 */
		public OrgUPAuthTokenURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getUserNameURI(10, 20, "n") passes "ZAID", 10, "ZUID", 20, "UserName", "n" to combine with
	 * the separator '/'.
	 */
	public static UserNameURI getUserNameURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object UserName)
	{
		return new UserNameURI(ZAID, ZUID, UserName);
	}
	public static UserNameURI getUserNameURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new UserNameURI(ZAID, ZUID);
	}
	/**
	 * Typed to AgentResourceProto.ZAID.ZUID.UserName, addressed under a ZAID and a ZUID.
	 */
	public static class UserNameURI extends URI
	{
		UserNameURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object UserName)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "UserName",UserName));
		}
		UserNameURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "UserName"));
		}
		/**
		 * Reuses the resource name and representation and re-parses the query string into a
		 * UserNameURIQueryString.
		 */
		UserNameURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public UserNameURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.UserName GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserName)super.GET();
		}
		/**
		 * The cast holds only if the runtime array is a UserName[] or a subtype array.
		 */
		public AgentResourceProto.ZAID.ZUID.UserName[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.UserName[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.UserName[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserName[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.UserName[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserName[])super.previous();
		}
		/**
		 * Wraps the URI returned by the base POST and copies this URI's header onto it.
		 */
		public UserNameURI POST(AgentResourceProto.ZAID.ZUID.UserName m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserNameURI PUT(AgentResourceProto.ZAID.ZUID.UserName m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new UserNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserNameURI POSTONPUT(AgentResourceProto.ZAID.ZUID.UserName m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.UserName POSTnGET(AgentResourceProto.ZAID.ZUID.UserName m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserName)super.POSTnGET(m);
		}

	/**
	 * First call creates and stores the typed query string; later calls return that same object.
	 */
	public UserNameURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new UserNameURIQueryString(this));
		}
		return (UserNameURIQueryString)super.getQueryString();
	}
	/**
	 * Maps a self link back to a typed UserNameURI without any auth header.
	 */
	public UserNameURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new UserNameURI(uri);
	}
	public UserNameURI setQueryString(UserNameURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Text-based copy, so a query string from another URI class can be reused here.
	 */
	public UserNameURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public UserNameURI setQueryString(String queryStr)
	{
		return setQueryString(new UserNameURIQueryString(this,queryStr));
	}
	/**
	 * Bound to one UserNameURI, held in uri for build().
	 */
	public class UserNameURIQueryString extends QueryString
	{
		UserNameURI uri= null;
		public UserNameURIQueryString(UserNameURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public UserNameURIQueryString(UserNameURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public UserNameURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public UserNameURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on uri and returns it, typed as UserNameURI.
		 */
		public UserNameURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * The deepest path in this class. getISCTicketScopeURI(1, 2, 3, 4) passes "ZAID", 1, "ZUID",
	 * 2, "ISCTicket", 3, "ISCTicketScope", 4, so a scope sits under an ISC ticket of a ZUID.
	 */
	public static ISCTicketScopeURI getISCTicketScopeURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ISCTicket, java.lang.Object ScopeID)
	{
		return new ISCTicketScopeURI(ZAID, ZUID, ISCTicket, ScopeID);
	}
	public static ISCTicketScopeURI getISCTicketScopeURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ISCTicket)
	{
		return new ISCTicketScopeURI(ZAID, ZUID, ISCTicket);
	}
	/**
	 * Four-level path; results are narrowed to
	 * AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope.
	 */
	public static class ISCTicketScopeURI extends URI
	{
		ISCTicketScopeURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ISCTicket, java.lang.Object ScopeID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "ISCTicket",ISCTicket, "ISCTicketScope",ScopeID));
		}
		ISCTicketScopeURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ISCTicket)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "ISCTicket",ISCTicket, "ISCTicketScope"));
		}
		/**
		 * Rebuilds from a generic URI, keeping its name, query text and representation but not its
		 * header.
		 */
		ISCTicketScopeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ISCTicketScopeURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope)super.GET();
		}
		/**
		 * The array cast requires a runtime ISCTicketScope[] or subtype array from the base class.
		 */
		public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])super.previous();
		}
		/**
		 * The returned ISCTicketScopeURI keeps this URI's header for follow-up calls.
		 */
		public ISCTicketScopeURI POST(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ISCTicketScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ISCTicketScopeURI PUT(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ISCTicketScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ISCTicketScopeURI POSTONPUT(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ISCTicketScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope POSTnGET(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope)super.POSTnGET(m);
		}

	/**
	 * Lazily creates and stores an ISCTicketScopeURIQueryString, then returns the stored object on
	 * every call.
	 */
	public ISCTicketScopeURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ISCTicketScopeURIQueryString(this));
		}
		return (ISCTicketScopeURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves selfUrl against this URI's REST context into a typed ISCTicketScopeURI.
	 */
	public ISCTicketScopeURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ISCTicketScopeURI(uri);
	}
	public ISCTicketScopeURI setQueryString(ISCTicketScopeURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Re-parses the text of qs into this class's query-string type.
	 */
	public ISCTicketScopeURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ISCTicketScopeURI setQueryString(String queryStr)
	{
		return setQueryString(new ISCTicketScopeURIQueryString(this,queryStr));
	}
	/**
	 * Tied to the ISCTicketScopeURI kept in uri.
	 */
	public class ISCTicketScopeURIQueryString extends QueryString
	{
		ISCTicketScopeURI uri= null;
		public ISCTicketScopeURIQueryString(ISCTicketScopeURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ISCTicketScopeURIQueryString(ISCTicketScopeURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public ISCTicketScopeURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ISCTicketScopeURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Writes this query string to uri and returns uri.
		 */
		public ISCTicketScopeURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getZGIDURI(10, 3) passes "ZAID", 10, "ZGID", 3; this path sits directly under a ZAID, not
	 * under a ZUID.
	 */
	public static ZGIDURI getZGIDURI(java.lang.Object ZAID, java.lang.Object ZGID)
	{
		return new ZGIDURI(ZAID, ZGID);
	}
	public static ZGIDURI getZGIDURI(java.lang.Object ZAID)
	{
		return new ZGIDURI(ZAID);
	}
	/**
	 * Two-level path typed to AgentResourceProto.ZAID.ZGID.
	 */
	public static class ZGIDURI extends URI
	{
		ZGIDURI(java.lang.Object ZAID, java.lang.Object ZGID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZGID",ZGID));
		}
		ZGIDURI(java.lang.Object ZAID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZGID"));
		}
		/**
		 * Copies the name, query text and representation from the generic URI; the header comes
		 * separately.
		 */
		ZGIDURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ZGIDURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZGID GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZGID)super.GET();
		}
		/**
		 * Succeeds only for a runtime ZGID[] or subtype array.
		 */
		public AgentResourceProto.ZAID.ZGID[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZGID[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZGID[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZGID[])super.next();
		}
		public AgentResourceProto.ZAID.ZGID[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZGID[])super.previous();
		}
		/**
		 * Rewraps the created resource's URI and carries over this URI's header.
		 */
		public ZGIDURI POST(AgentResourceProto.ZAID.ZGID m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ZGIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ZGIDURI PUT(AgentResourceProto.ZAID.ZGID m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ZGIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ZGIDURI POSTONPUT(AgentResourceProto.ZAID.ZGID m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ZGIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZGID POSTnGET(AgentResourceProto.ZAID.ZGID m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZGID)super.POSTnGET(m);
		}

	/**
	 * Creates the typed query string once and returns the same one afterwards.
	 */
	public ZGIDURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ZGIDURIQueryString(this));
		}
		return (ZGIDURIQueryString)super.getQueryString();
	}
	/**
	 * Turns a link into a ZGIDURI using this URI's REST context; the header is not set.
	 */
	public ZGIDURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ZGIDURI(uri);
	}
	public ZGIDURI setQueryString(ZGIDURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Accepts any QueryString and copies it as text.
	 */
	public ZGIDURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ZGIDURI setQueryString(String queryStr)
	{
		return setQueryString(new ZGIDURIQueryString(this,queryStr));
	}
	/**
	 * Holds the ZGIDURI that build() returns.
	 */
	public class ZGIDURIQueryString extends QueryString
	{
		ZGIDURI uri= null;
		public ZGIDURIQueryString(ZGIDURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ZGIDURIQueryString(ZGIDURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public ZGIDURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ZGIDURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on uri and returns it.
		 */
		public ZGIDURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getDomainVsAuthSecretURI(10, "acme", "s") passes "ZAID", 10, "AccountName", "acme",
	 * "DomainVsAuthSecret", "s". Its parent is an AccountName segment, not a ZUID.
	 */
	public static DomainVsAuthSecretURI getDomainVsAuthSecretURI(java.lang.Object ZAID, java.lang.Object AccountName, java.lang.Object AuthSecret)
	{
		return new DomainVsAuthSecretURI(ZAID, AccountName, AuthSecret);
	}
	public static DomainVsAuthSecretURI getDomainVsAuthSecretURI(java.lang.Object ZAID, java.lang.Object AccountName)
	{
		return new DomainVsAuthSecretURI(ZAID, AccountName);
	}
	/**
	 * Three-level path under ZAID and AccountName, typed to
	 * AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret.
	 */
	public static class DomainVsAuthSecretURI extends URI
	{
		DomainVsAuthSecretURI(java.lang.Object ZAID, java.lang.Object AccountName, java.lang.Object AuthSecret)
		{
				super("accounts", combine('/',"ZAID",ZAID, "AccountName",AccountName, "DomainVsAuthSecret",AuthSecret));
		}
		DomainVsAuthSecretURI(java.lang.Object ZAID, java.lang.Object AccountName)
		{
				super("accounts", combine('/',"ZAID",ZAID, "AccountName",AccountName, "DomainVsAuthSecret"));
		}
		/**
		 * Reuses the generic URI's name and representation and re-parses its query string.
		 */
		DomainVsAuthSecretURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public DomainVsAuthSecretURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret)super.GET();
		}
		/**
		 * The array cast holds only for a runtime DomainVsAuthSecret[] or subtype array.
		 */
		public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])super.GETS();
		}
		public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])super.next();
		}
		public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])super.previous();
		}
		/**
		 * The returned URI is typed and carries this URI's AuthHeader.
		 */
		public DomainVsAuthSecretURI POST(AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new DomainVsAuthSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		public DomainVsAuthSecretURI PUT(AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new DomainVsAuthSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		public DomainVsAuthSecretURI POSTONPUT(AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new DomainVsAuthSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret POSTnGET(AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret)super.POSTnGET(m);
		}

	/**
	 * Lazily stores a DomainVsAuthSecretURIQueryString and reuses it on later calls.
	 */
	public DomainVsAuthSecretURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new DomainVsAuthSecretURIQueryString(this));
		}
		return (DomainVsAuthSecretURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves a link with this URI's REST context; the result has no header until one is set.
	 */
	public DomainVsAuthSecretURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new DomainVsAuthSecretURI(uri);
	}
	public DomainVsAuthSecretURI setQueryString(DomainVsAuthSecretURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Copies the text of qs into a new typed query string owned by this URI.
	 */
	public DomainVsAuthSecretURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public DomainVsAuthSecretURI setQueryString(String queryStr)
	{
		return setQueryString(new DomainVsAuthSecretURIQueryString(this,queryStr));
	}
	/**
	 * Bound to one DomainVsAuthSecretURI, kept in uri.
	 */
	public class DomainVsAuthSecretURIQueryString extends QueryString
	{
		DomainVsAuthSecretURI uri= null;
		public DomainVsAuthSecretURIQueryString(DomainVsAuthSecretURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public DomainVsAuthSecretURIQueryString(DomainVsAuthSecretURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public DomainVsAuthSecretURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public DomainVsAuthSecretURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Hands this query string to uri's typed setter and returns uri.
		 */
		public DomainVsAuthSecretURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getAccountNameURI(10, "acme") passes "ZAID", 10, "AccountName", "acme".
	 * DomainVsAuthSecretURI extends this same path by one more level.
	 */
	public static AccountNameURI getAccountNameURI(java.lang.Object ZAID, java.lang.Object AccountName)
	{
		return new AccountNameURI(ZAID, AccountName);
	}
	public static AccountNameURI getAccountNameURI(java.lang.Object ZAID)
	{
		return new AccountNameURI(ZAID);
	}
	/**
	 * Two-level path typed to AgentResourceProto.ZAID.AccountName.
	 */
	public static class AccountNameURI extends URI
	{
		AccountNameURI(java.lang.Object ZAID, java.lang.Object AccountName)
		{
				super("accounts", combine('/',"ZAID",ZAID, "AccountName",AccountName));
		}
		AccountNameURI(java.lang.Object ZAID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "AccountName"));
		}
		/**
		 * Copies the name, query text and representation, but not the auth header.
		 */
		AccountNameURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AccountNameURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.AccountName GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.AccountName)super.GET();
		}
		/**
		 * Requires the base class to return an AccountName[] or subtype array at runtime.
		 */
		public AgentResourceProto.ZAID.AccountName[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.AccountName[])super.GETS();
		}
		public AgentResourceProto.ZAID.AccountName[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.AccountName[])super.next();
		}
		public AgentResourceProto.ZAID.AccountName[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.AccountName[])super.previous();
		}
		/**
		 * Wraps the URI from the base POST and sets this URI's header on it.
		 */
		public AccountNameURI POST(AgentResourceProto.ZAID.AccountName m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AccountNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountNameURI PUT(AgentResourceProto.ZAID.AccountName m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new AccountNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountNameURI POSTONPUT(AgentResourceProto.ZAID.AccountName m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.AccountName POSTnGET(AgentResourceProto.ZAID.AccountName m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.AccountName)super.POSTnGET(m);
		}

	/**
	 * Builds the typed query string once, stores it and returns it from then on.
	 */
	public AccountNameURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new AccountNameURIQueryString(this));
		}
		return (AccountNameURIQueryString)super.getQueryString();
	}
	/**
	 * Maps a self link back to an AccountNameURI through this URI's REST context.
	 */
	public AccountNameURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new AccountNameURI(uri);
	}
	public AccountNameURI setQueryString(AccountNameURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Text copy of any QueryString into this class's own type.
	 */
	public AccountNameURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public AccountNameURI setQueryString(String queryStr)
	{
		return setQueryString(new AccountNameURIQueryString(this,queryStr));
	}
	/**
	 * Keeps the AccountNameURI that build() returns.
	 */
	public class AccountNameURIQueryString extends QueryString
	{
		AccountNameURI uri= null;
		public AccountNameURIQueryString(AccountNameURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public AccountNameURIQueryString(AccountNameURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public AccountNameURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public AccountNameURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on uri and returns it.
		 */
		public AccountNameURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getSystemOpenIdURI(10, 20, 7) passes "ZAID", 10, "ZUID", 20, "SystemOpenId", 7, with the
	 * argument named OpenIdAplID filling the last slot.
	 */
	public static SystemOpenIdURI getSystemOpenIdURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object OpenIdAplID)
	{
		return new SystemOpenIdURI(ZAID, ZUID, OpenIdAplID);
	}
	public static SystemOpenIdURI getSystemOpenIdURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new SystemOpenIdURI(ZAID, ZUID);
	}
	/**
	 * Three-level path under a ZUID, typed to AgentResourceProto.ZAID.ZUID.SystemOpenId.
	 */
	public static class SystemOpenIdURI extends URI
	{
		SystemOpenIdURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object OpenIdAplID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "SystemOpenId",OpenIdAplID));
		}
		SystemOpenIdURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "SystemOpenId"));
		}
		/**
		 * Rebuilds from a generic URI; the header is added by the wrapping callers.
		 */
		SystemOpenIdURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public SystemOpenIdURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.SystemOpenId GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.SystemOpenId)super.GET();
		}
		/**
		 * The array cast succeeds only for a runtime SystemOpenId[] or subtype array.
		 */
		public AgentResourceProto.ZAID.ZUID.SystemOpenId[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.SystemOpenId[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.SystemOpenId[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.SystemOpenId[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.SystemOpenId[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.SystemOpenId[])super.previous();
		}
		/**
		 * Returns a typed handle on the created resource with this URI's header.
		 */
		public SystemOpenIdURI POST(AgentResourceProto.ZAID.ZUID.SystemOpenId m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new SystemOpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		public SystemOpenIdURI PUT(AgentResourceProto.ZAID.ZUID.SystemOpenId m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new SystemOpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		public SystemOpenIdURI POSTONPUT(AgentResourceProto.ZAID.ZUID.SystemOpenId m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SystemOpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.SystemOpenId POSTnGET(AgentResourceProto.ZAID.ZUID.SystemOpenId m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.SystemOpenId)super.POSTnGET(m);
		}

	/**
	 * The query string is created on first call and the same object is returned afterwards.
	 */
	public SystemOpenIdURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new SystemOpenIdURIQueryString(this));
		}
		return (SystemOpenIdURIQueryString)super.getQueryString();
	}
	/**
	 * Parses selfUrl with this URI's REST context into a SystemOpenIdURI.
	 */
	public SystemOpenIdURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new SystemOpenIdURI(uri);
	}
	public SystemOpenIdURI setQueryString(SystemOpenIdURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Passes the text of qs to the String overload, so a query string of any URI class can be
	 * used.
	 */
	public SystemOpenIdURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public SystemOpenIdURI setQueryString(String queryStr)
	{
		return setQueryString(new SystemOpenIdURIQueryString(this,queryStr));
	}
	/**
	 * Bound to the SystemOpenIdURI kept in uri.
	 */
	public class SystemOpenIdURIQueryString extends QueryString
	{
		SystemOpenIdURI uri= null;
		public SystemOpenIdURIQueryString(SystemOpenIdURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public SystemOpenIdURIQueryString(SystemOpenIdURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public SystemOpenIdURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public SystemOpenIdURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Writes this query string to uri and returns uri.
		 */
		public SystemOpenIdURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getZAAIDURI(10, 8) passes "ZAID", 10, "ZAAID", 8; the one-argument form stops at the "ZAAID"
	 * label.
	 */
	public static ZAAIDURI getZAAIDURI(java.lang.Object ZAID, java.lang.Object ZAAID)
	{
		return new ZAAIDURI(ZAID, ZAAID);
	}
	public static ZAAIDURI getZAAIDURI(java.lang.Object ZAID)
	{
		return new ZAAIDURI(ZAID);
	}
	/**
	 * Two-level path typed to AgentResourceProto.ZAID.ZAAID.
	 */
	public static class ZAAIDURI extends URI
	{
		ZAAIDURI(java.lang.Object ZAID, java.lang.Object ZAAID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZAAID",ZAAID));
		}
		ZAAIDURI(java.lang.Object ZAID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZAAID"));
		}
		/**
		 * Copies the name, query text and representation from the generic URI.
		 */
		ZAAIDURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ZAAIDURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZAAID GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZAAID)super.GET();
		}
		/**
		 * Requires a runtime ZAAID[] or subtype array from the base class.
		 */
		public AgentResourceProto.ZAID.ZAAID[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZAAID[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZAAID[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZAAID[])super.next();
		}
		public AgentResourceProto.ZAID.ZAAID[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZAAID[])super.previous();
		}
		/**
		 * Wraps the created URI and copies this URI's header onto it.
		 */
		public ZAAIDURI POST(AgentResourceProto.ZAID.ZAAID m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ZAAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ZAAIDURI PUT(AgentResourceProto.ZAID.ZAAID m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ZAAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ZAAIDURI POSTONPUT(AgentResourceProto.ZAID.ZAAID m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ZAAIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZAAID POSTnGET(AgentResourceProto.ZAID.ZAAID m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZAAID)super.POSTnGET(m);
		}

	/**
	 * Lazily creates the typed query string and reuses it.
	 */
	public ZAAIDURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ZAAIDURIQueryString(this));
		}
		return (ZAAIDURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves a link to a ZAAIDURI through this URI's REST context.
	 */
	public ZAAIDURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ZAAIDURI(uri);
	}
	public ZAAIDURI setQueryString(ZAAIDURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Converts qs to text and re-parses it as a ZAAIDURIQueryString.
	 */
	public ZAAIDURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ZAAIDURI setQueryString(String queryStr)
	{
		return setQueryString(new ZAAIDURIQueryString(this,queryStr));
	}
	/**
	 * Keeps the ZAAIDURI that build() writes back to.
	 */
	public class ZAAIDURIQueryString extends QueryString
	{
		ZAAIDURI uri= null;
		public ZAAIDURIQueryString(ZAAIDURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ZAAIDURIQueryString(ZAAIDURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public ZAAIDURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ZAAIDURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on uri and returns it.
		 */
		public ZAAIDURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getServiceTicketURI(1, 2, 3, 4) passes "ZAID", 1, "ZUID", 2, "UserTicket", 3,
	 * "ServiceTicket", 4. A service ticket is thus addressed under the user ticket that
	 * UserTicketURI would name with the first three ids.
	 */
	public static ServiceTicketURI getServiceTicketURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object Ticket, java.lang.Object ServiceTicket)
	{
		return new ServiceTicketURI(ZAID, ZUID, Ticket, ServiceTicket);
	}
	public static ServiceTicketURI getServiceTicketURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object Ticket)
	{
		return new ServiceTicketURI(ZAID, ZUID, Ticket);
	}
	/**
	 * Four-level path typed to AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket.
	 */
	public static class ServiceTicketURI extends URI
	{
		ServiceTicketURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object Ticket, java.lang.Object ServiceTicket)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "UserTicket",Ticket, "ServiceTicket",ServiceTicket));
		}
		ServiceTicketURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object Ticket)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "UserTicket",Ticket, "ServiceTicket"));
		}
		/**
		 * Reuses the generic URI's name and representation and re-parses its query string into
		 * this class's type.
		 */
		ServiceTicketURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ServiceTicketURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket)super.GET();
		}
		/**
		 * The array cast holds only when the base class returns a ServiceTicket[] or subtype
		 * array.
		 */
		public AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket[])super.previous();
		}
		/**
		 * The returned ServiceTicketURI carries this URI's header for the next call.
		 */
		public ServiceTicketURI POST(AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ServiceTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public ServiceTicketURI PUT(AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ServiceTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public ServiceTicketURI POSTONPUT(AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket POSTnGET(AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.UserTicket.ServiceTicket)super.POSTnGET(m);
		}

	/**
	 * Creates and stores the typed query string on first use, then returns that object.
	 */
	public ServiceTicketURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ServiceTicketURIQueryString(this));
		}
		return (ServiceTicketURIQueryString)super.getQueryString();
	}
	/**
	 * Turns a self link into a ServiceTicketURI with this URI's REST context; no header is set.
	 */
	public ServiceTicketURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ServiceTicketURI(uri);
	}
	public ServiceTicketURI setQueryString(ServiceTicketURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Reuses any QueryString by copying its text.
	 */
	public ServiceTicketURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ServiceTicketURI setQueryString(String queryStr)
	{
		return setQueryString(new ServiceTicketURIQueryString(this,queryStr));
	}
	/**
	 * Tied to the ServiceTicketURI in uri, which build() returns.
	 */
	public class ServiceTicketURIQueryString extends QueryString
	{
		ServiceTicketURI uri= null;
		public ServiceTicketURIQueryString(ServiceTicketURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ServiceTicketURIQueryString(ServiceTicketURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public ServiceTicketURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ServiceTicketURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Sets this query string on uri and returns uri.
		 */
		public ServiceTicketURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getZUIDURI(10, 20) passes "ZAID", 10, "ZUID", 20. This is the prefix shared by the
	 * UserTicket, Email, OrgUPAuthToken, UserName, SystemOpenId, ISCTicket, ExternalZGID and
	 * NormalizedScreenName paths.
	 */
	public static ZUIDURI getZUIDURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new ZUIDURI(ZAID, ZUID);
	}
	public static ZUIDURI getZUIDURI(java.lang.Object ZAID)
	{
		return new ZUIDURI(ZAID);
	}
	/**
	 * Two-level path typed to AgentResourceProto.ZAID.ZUID.
	 */
	public static class ZUIDURI extends URI
	{
		ZUIDURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID));
		}
		ZUIDURI(java.lang.Object ZAID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID"));
		}
		/**
		 * Copies the name, query text and representation; the header is added by the callers.
		 */
		ZUIDURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ZUIDURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID)super.GET();
		}
		/**
		 * Succeeds only for a runtime ZUID[] or subtype array.
		 */
		public AgentResourceProto.ZAID.ZUID[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID[])super.previous();
		}
		/**
		 * Wraps the URI from the base POST and sets this URI's header on it.
		 */
		public ZUIDURI POST(AgentResourceProto.ZAID.ZUID m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ZUIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ZUIDURI PUT(AgentResourceProto.ZAID.ZUID m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ZUIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ZUIDURI POSTONPUT(AgentResourceProto.ZAID.ZUID m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ZUIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID POSTnGET(AgentResourceProto.ZAID.ZUID m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID)super.POSTnGET(m);
		}

	/**
	 * Lazily stores a ZUIDURIQueryString and returns the same one afterwards.
	 */
	public ZUIDURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ZUIDURIQueryString(this));
		}
		return (ZUIDURIQueryString)super.getQueryString();
	}
	/**
	 * Maps a link to a ZUIDURI using this URI's REST context.
	 */
	public ZUIDURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ZUIDURI(uri);
	}
	public ZUIDURI setQueryString(ZUIDURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Copies qs as text into this class's query-string type.
	 */
	public ZUIDURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ZUIDURI setQueryString(String queryStr)
	{
		return setQueryString(new ZUIDURIQueryString(this,queryStr));
	}
	/**
	 * Keeps the ZUIDURI that build() hands back.
	 */
	public class ZUIDURIQueryString extends QueryString
	{
		ZUIDURI uri= null;
		public ZUIDURIQueryString(ZUIDURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ZUIDURIQueryString(ZUIDURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public ZUIDURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ZUIDURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on uri and returns it.
		 */
		public ZUIDURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getISCTicketURI(10, 20, 30) passes "ZAID", 10, "ZUID", 20, "ISCTicket", 30.
	 * ISCTicketScopeURI extends this path with one more label and id.
	 */
	public static ISCTicketURI getISCTicketURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ISCTicket)
	{
		return new ISCTicketURI(ZAID, ZUID, ISCTicket);
	}
	public static ISCTicketURI getISCTicketURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new ISCTicketURI(ZAID, ZUID);
	}
	/**
	 * Three-level path typed to AgentResourceProto.ZAID.ZUID.ISCTicket.
	 */
	public static class ISCTicketURI extends URI
	{
		ISCTicketURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ISCTicket)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "ISCTicket",ISCTicket));
		}
		ISCTicketURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "ISCTicket"));
		}
		/**
		 * Rebuilds from a generic URI without its auth header.
		 */
		ISCTicketURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ISCTicketURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.ISCTicket GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ISCTicket)super.GET();
		}
		/**
		 * The array cast requires a runtime ISCTicket[] or subtype array.
		 */
		public AgentResourceProto.ZAID.ZUID.ISCTicket[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.ISCTicket[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.ISCTicket[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ISCTicket[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.ISCTicket[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ISCTicket[])super.previous();
		}
		/**
		 * Returns a typed ISCTicketURI carrying this URI's header.
		 */
		public ISCTicketURI POST(AgentResourceProto.ZAID.ZUID.ISCTicket m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ISCTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public ISCTicketURI PUT(AgentResourceProto.ZAID.ZUID.ISCTicket m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ISCTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public ISCTicketURI POSTONPUT(AgentResourceProto.ZAID.ZUID.ISCTicket m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ISCTicketURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.ISCTicket POSTnGET(AgentResourceProto.ZAID.ZUID.ISCTicket m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ISCTicket)super.POSTnGET(m);
		}

	/**
	 * Creates the typed query string once and returns the stored object on later calls.
	 */
	public ISCTicketURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ISCTicketURIQueryString(this));
		}
		return (ISCTicketURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves selfUrl against this URI's REST context into an ISCTicketURI.
	 */
	public ISCTicketURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ISCTicketURI(uri);
	}
	public ISCTicketURI setQueryString(ISCTicketURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Copies any QueryString by text into a new ISCTicketURIQueryString.
	 */
	public ISCTicketURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ISCTicketURI setQueryString(String queryStr)
	{
		return setQueryString(new ISCTicketURIQueryString(this,queryStr));
	}
	/**
	 * Bound to the ISCTicketURI held in uri.
	 */
	public class ISCTicketURIQueryString extends QueryString
	{
		ISCTicketURI uri= null;
		public ISCTicketURIQueryString(ISCTicketURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ISCTicketURIQueryString(ISCTicketURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public ISCTicketURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ISCTicketURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Writes this query string to uri and returns uri.
		 */
		public ISCTicketURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * getExternalZGIDURI(10, 20, 9) passes "ZAID", 10, "ZUID", 20, "ExternalZGID", 9; the next
	 * overload ends at the label.
	 */
	public static ExternalZGIDURI getExternalZGIDURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ExternalZGID)
	{
		return new ExternalZGIDURI(ZAID, ZUID, ExternalZGID);
	}

	public static ExternalZGIDURI getExternalZGIDURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new ExternalZGIDURI(ZAID, ZUID);
	}

	/**
	 * Three-level path typed to AgentResourceProto.ZAID.ZUID.ExternalZGID. Inside this class the
	 * name ExternalZGIDURIQueryString refers to its own nested class.
	 */
	public static class ExternalZGIDURI extends URI
	{
		ExternalZGIDURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ExternalZGID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "ExternalZGID",ExternalZGID));
		}
		ExternalZGIDURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "ExternalZGID"));
		}
		/**
		 * Copies the generic URI's name, query text and representation; the header comes from the
		 * wrapping callers.
		 */
		ExternalZGIDURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ExternalZGIDURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.ExternalZGID GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ExternalZGID)super.GET();
		}
		/**
		 * The array cast holds only for a runtime ExternalZGID[] or subtype array.
		 */
		public AgentResourceProto.ZAID.ZUID.ExternalZGID[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.ExternalZGID[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.ExternalZGID[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ExternalZGID[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.ExternalZGID[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ExternalZGID[])super.previous();
		}
		/**
		 * Wraps the created URI and carries this URI's AuthHeader.
		 */
		public ExternalZGIDURI POST(AgentResourceProto.ZAID.ZUID.ExternalZGID m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ExternalZGIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ExternalZGIDURI PUT(AgentResourceProto.ZAID.ZUID.ExternalZGID m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new ExternalZGIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public ExternalZGIDURI POSTONPUT(AgentResourceProto.ZAID.ZUID.ExternalZGID m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ExternalZGIDURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.ExternalZGID POSTnGET(AgentResourceProto.ZAID.ZUID.ExternalZGID m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.ExternalZGID)super.POSTnGET(m);
		}

	/**
	 * Lazily creates the nested ExternalZGIDURIQueryString and returns the same one afterwards.
	 */
	public ExternalZGIDURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new ExternalZGIDURIQueryString(this));
		}
		return (ExternalZGIDURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves a link to an ExternalZGIDURI; the header is not carried over.
	 */
	public ExternalZGIDURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new ExternalZGIDURI(uri);
	}
	public ExternalZGIDURI setQueryString(ExternalZGIDURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Re-parses qs as text, so an AgentResource.ExternalZGIDURIQueryString passed here is copied
	 * into the nested type.
	 */
	public ExternalZGIDURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public ExternalZGIDURI setQueryString(String queryStr)
	{
		return setQueryString(new ExternalZGIDURIQueryString(this,queryStr));
	}
	/**
	 * The nested query-string type that this URI's typed setter and getQueryString use.
	 */
	public class ExternalZGIDURIQueryString extends QueryString
	{
		ExternalZGIDURI uri= null;
		public ExternalZGIDURIQueryString(ExternalZGIDURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ExternalZGIDURIQueryString(ExternalZGIDURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public ExternalZGIDURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ExternalZGIDURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on uri and returns it.
		 */
		public ExternalZGIDURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}

	/**
	 * Declared on AgentResource itself, beside the nested class of the same simple name inside
	 * ExternalZGIDURI. As an inner class of AgentResource it needs an AgentResource instance to
	 * construct, and it is reached as AgentResource.ExternalZGIDURIQueryString.
	 */
	public class ExternalZGIDURIQueryString extends QueryString
	{
		ExternalZGIDURI uri= null;
		public ExternalZGIDURIQueryString(ExternalZGIDURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public ExternalZGIDURIQueryString(ExternalZGIDURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		/**
		 * Chains like the nested version, returning this outer type.
		 */
		public ExternalZGIDURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ExternalZGIDURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * This type is not the one ExternalZGIDURI's typed setter takes, so the call resolves to
		 * the QueryString overload. The text of this object is re-parsed into the nested type, and
		 * later edits to this object no longer reach the URI.
		 */
		public ExternalZGIDURI build()
		{
			return uri.setQueryString(this);
		}
	}
	/**
	 * getNormalizedScreenNameURI(10, 20, "n") passes "ZAID", 10, "ZUID", 20,
	 * "NormalizedScreenName", "n", with the ScreenName argument in the last slot.
	 */
	public static NormalizedScreenNameURI getNormalizedScreenNameURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ScreenName)
	{
		return new NormalizedScreenNameURI(ZAID, ZUID, ScreenName);
	}

	public static NormalizedScreenNameURI getNormalizedScreenNameURI(java.lang.Object ZAID, java.lang.Object ZUID)
	{
		return new NormalizedScreenNameURI(ZAID, ZUID);
	}

	/**
	 * Three-level path typed to AgentResourceProto.ZAID.ZUID.NormalizedScreenName, whose columns
	 * RESOURCE.NORMALIZEDSCREENNAME lists.
	 */
	public static class NormalizedScreenNameURI extends URI
	{
		NormalizedScreenNameURI(java.lang.Object ZAID, java.lang.Object ZUID, java.lang.Object ScreenName)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "NormalizedScreenName",ScreenName));
		}
		NormalizedScreenNameURI(java.lang.Object ZAID, java.lang.Object ZUID)
		{
				super("accounts", combine('/',"ZAID",ZAID, "ZUID",ZUID, "NormalizedScreenName"));
		}
		/**
		 * Reuses the generic URI's name and representation and re-parses its query string into the
		 * nested type.
		 */
		NormalizedScreenNameURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public NormalizedScreenNameURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AgentResourceProto.ZAID.ZUID.NormalizedScreenName GET() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.NormalizedScreenName)super.GET();
		}
		/**
		 * Requires a runtime NormalizedScreenName[] or subtype array from the base class.
		 */
		public AgentResourceProto.ZAID.ZUID.NormalizedScreenName[] GETS() throws ResourceException
		{ 
			return (AgentResourceProto.ZAID.ZUID.NormalizedScreenName[])super.GETS();
		}
		public AgentResourceProto.ZAID.ZUID.NormalizedScreenName[] next() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.NormalizedScreenName[])super.next();
		}
		public AgentResourceProto.ZAID.ZUID.NormalizedScreenName[] previous() throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.NormalizedScreenName[])super.previous();
		}
		/**
		 * Returns a typed handle on the created resource with this URI's header.
		 */
		public NormalizedScreenNameURI POST(AgentResourceProto.ZAID.ZUID.NormalizedScreenName m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new NormalizedScreenNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public NormalizedScreenNameURI PUT(AgentResourceProto.ZAID.ZUID.NormalizedScreenName m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new NormalizedScreenNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public NormalizedScreenNameURI POSTONPUT(AgentResourceProto.ZAID.ZUID.NormalizedScreenName m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new NormalizedScreenNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public AgentResourceProto.ZAID.ZUID.NormalizedScreenName POSTnGET(AgentResourceProto.ZAID.ZUID.NormalizedScreenName m) throws ResourceException
		{
			return (AgentResourceProto.ZAID.ZUID.NormalizedScreenName)super.POSTnGET(m);
		}

	/**
	 * Creates the nested query string on first use and returns the stored one afterwards.
	 */
	public NormalizedScreenNameURIQueryString getQueryString()
	{
		if(!hasQueryString()) 
		{
			setQueryString(new NormalizedScreenNameURIQueryString(this));
		}
		return (NormalizedScreenNameURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves selfUrl with this URI's REST context; the result has no header.
	 */
	public NormalizedScreenNameURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),selfUrl);
		return new NormalizedScreenNameURI(uri);
	}
	public NormalizedScreenNameURI setQueryString(NormalizedScreenNameURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Copies any QueryString, including the outer class of the same name, by its text.
	 */
	public NormalizedScreenNameURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}
	public NormalizedScreenNameURI setQueryString(String queryStr)
	{
		return setQueryString(new NormalizedScreenNameURIQueryString(this,queryStr));
	}
	/**
	 * The nested type that getQueryString and the typed setter of NormalizedScreenNameURI work
	 * with.
	 */
	public class NormalizedScreenNameURIQueryString extends QueryString
	{
		NormalizedScreenNameURI uri= null;
		public NormalizedScreenNameURIQueryString(NormalizedScreenNameURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public NormalizedScreenNameURIQueryString(NormalizedScreenNameURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public NormalizedScreenNameURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public NormalizedScreenNameURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on uri and returns it.
		 */
		public NormalizedScreenNameURI build()
		{
			return uri.setQueryString(this);
		}
	}
	}

	/**
	 * Member of AgentResource rather than of NormalizedScreenNameURI, so it is a different type
	 * from the nested class of the same simple name and needs an AgentResource instance to
	 * construct.
	 */
	public class NormalizedScreenNameURIQueryString extends QueryString
	{
		NormalizedScreenNameURI uri= null;
		public NormalizedScreenNameURIQueryString(NormalizedScreenNameURI uri)
		{
			super(uri);
			this.uri = uri;
		}
		public NormalizedScreenNameURIQueryString(NormalizedScreenNameURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		public NormalizedScreenNameURIQueryString setLimit(int startIndex,int noOfResults)
		{ 
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public NormalizedScreenNameURIQueryString setCriteria(Criteria criteria) 
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * The call resolves to NormalizedScreenNameURI's QueryString overload, because this outer
		 * type does not match the typed setter. The URI ends up holding a re-parsed copy of this
		 * object's text, not this object.
		 */
		public NormalizedScreenNameURI build()
		{
			return uri.setQueryString(this);
		}
	}
}
