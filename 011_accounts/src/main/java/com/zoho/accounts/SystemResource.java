/*
 * Maps a group of accounts-service tables to column metadata and to typed REST handles over the
 * matching resources. The RESOURCE enums list each table's columns as constants, and their static
 * table() and sqlname() give the short table name and the result of RESTUtil.checkROTable for it.
 * Each XxxURI class, reached through a static getXxxURI factory, builds a path under the
 * "accounts" service from fixed segment names and key objects. It then narrows the inherited GET,
 * GETS, paging and write calls to the matching SystemResourceProto type by casting. Write calls
 * return a new typed handle rebuilt from the base result and given this handle's auth header.
 * Query options go through an inner query-string class tied to its URI: getQueryString() creates
 * it on demand, setLimit and setCriteria chain, and build() stores it back and returns the URI.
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
 * Declares no instance fields or instance methods. Table metadata sits in the static RESOURCE
 * class and the REST handles in static nested URI classes, each with a static getter. The two
 * query-string classes declared directly on this class are the only non-static members.
 */
public class SystemResource extends Accounts
{

    /**
     * One enum per table, each with the same three accessors, so code can pass any of them around
     * through column(), table() and sqlname() in the same way.
     */
    public static class RESOURCE
    {

/**
 * Columns of the listener table. Because column() returns name(), a constant's spelling is the
 * column string used elsewhere; renaming a constant changes the column it stands for.
 */
public enum LISTENER{


                                                             NAME,

RESOURCE_TYPE_PATTERN,

LAST_NOTIFIED_TIME,

LAST_UPDATED_TIME,

CREATED_TIME

;


    /**
     * Returns the constant's own name with no mapping in between, so LAST_NOTIFIED_TIME.column()
     * gives "LAST_NOTIFIED_TIME".
     */
    public String column()
    {
        return this.name();
    }

    /**
     * Static, so it is called on the enum type rather than on a constant; the value is the same
     * short name passed as the second argument to checkROTable below.
     */
    public static String table()
    {
        return "listener";
    }


    /**
     * Passes the service name "accounts", the short table name and the IAM-prefixed name to
     * RESTUtil.checkROTable and returns its result unchanged; this enum adds no logic of its own
     * to that choice.
     */
    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"listener","IAMAuditListener");
    }



}

/**
 * Columns of the isdcode table. COUNTRY_CODE matches the name of the key that getISDCodeURI puts
 * into the path, and the accessors follow the same pattern as LISTENER.
 */
public enum ISDCODE{


                                                             COUNTRY_NAME,

COUNTRY_CODE,

DIALING_CODE,

NEWSLETTER_SUBSCRIPTION_MODE,

IS_EXCLUDED,

CREATED_TIME,

MODIFIED_TIME

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "isdcode";
    }


    public static String sqlname()
    {
        // The third argument is "IAMISDCode"; changing either string here changes what every
        // caller of sqlname() receives.
        return RESTUtil.checkROTable("accounts" ,"isdcode","IAMISDCode");
    }



}

/**
 * Columns of the telesignlanguage table; LANG_CODE matches the name of the key used by
 * getTelesignLanguageURI.
 */
public enum TELESIGNLANGUAGE{


                                                             LANG_NAME,

LANG_CODE,

CREATED_TIME,

MODIFIED_TIME

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "telesignlanguage";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"telesignlanguage","IAMTelesignLanguage");
    }



}

/**
 * Columns of the uniqueid table. UNIQUE_ID_RANGE_NAME has the same spelling as the key column of
 * UNIQUEIDRANGE, and column() strings alone are what tie the two together in this code.
 */
public enum UNIQUEID{


                                                             NAME,

CURRENT_RANGE_STARTING_VALUE,

BATCH_SIZE,

RESERVED_UPTO
,

RESERVED_BY_IP,

UNIQUE_ID_RANGE_NAME,

CURRENT_RANGE_MAX_VALUE

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "uniqueid";
    }


    public static String sqlname()
    {
        // Unlike the other enums, the third argument here does not repeat the enum name: it is
        // "IAMUniqueIDGeneration".
        return RESTUtil.checkROTable("accounts" ,"uniqueid","IAMUniqueIDGeneration");
    }



}

/**
 * Columns of the uniqueidrange table. UNIQUE_ID_RANGE_NAME is also the first path key of
 * UniqueIdRangeGenerationAuditURI, which nests its audit records under a range.
 */
public enum UNIQUEIDRANGE{


                                                             UNIQUE_ID_RANGE_NAME,

RANGE_SIZE,

RANGE_RESET_THRESHOLD,

RESERVED_UPTO,

DC_RANGE_RESET_THRESHOLD,

DC_RESERVED_UPTO

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "uniqueidrange";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"uniqueidrange","IAMUniqueIDRange");
    }



}

/**
 * Columns of the uniqueidrangegenerationaudit table. UNIQUE_ID_RANGE_NAME and RESERVED_FROM carry
 * the same names as the two keys of getUniqueIdRangeGenerationAuditURI.
 */
public enum UNIQUEIDRANGEGENERATIONAUDIT{


                                                             UNIQUE_ID_RANGE_NAME,

UNIQUE_ID_NAME,

RESERVED_FROM,

RESERVED_TO,

RESERVED_BY_IP,

CREATED_TIME

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "uniqueidrangegenerationaudit";
    }


    public static String sqlname()
    {
        // The third argument shortens the name to "IAMUIDRangeGenerationAudit", so it cannot be
        // derived from the enum name by a simple rule.
        return RESTUtil.checkROTable("accounts" ,"uniqueidrangegenerationaudit","IAMUIDRangeGenerationAudit");
    }



}

/**
 * Columns of the userannouncementstatus table; ARID is the column whose name matches the key used
 * by getUserAnnouncementStatusURI.
 */
public enum USERANNOUNCEMENTSTATUS{


                                                             ZUID,

ANNOUNCEMENT_ID,

ARID,

STATUS,

VISITED_TIME

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "userannouncementstatus";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"userannouncementstatus","IAMUserAnnouncementStatus");
    }



}

/**
 * Columns of the dclocation table. LOCATION matches the first path key of DCLocationURI,
 * DCCustomDomainsURI and DCDigestURI, which all start with the "DCLocation" segment.
 */
public enum DCLOCATION{


                                                             LOCATION,

BASEDOMAIN,

EQUIVALENT_BASEDOMAINS,

IS_PREFIXED,

DESCRIPTION,

SERVER_URL,

SALT,

SYMMETRIC_KEY,

TIME_ZONES,

DC_ORDINAL

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "dclocation";
    }


    public static String sqlname()
    {
        // The third argument is the plural "IAMDCLocations", while the short name stays singular.
        return RESTUtil.checkROTable("accounts" ,"dclocation","IAMDCLocations");
    }



}

/**
 * Columns of the dccustomdomains table. The table has no LOCATION column, although
 * DCCustomDomainsURI puts a location key in its path ahead of ENTITY_NAME.
 */
public enum DCCUSTOMDOMAINS{


                                                             ENTITY_NAME,

ORIGINAL_BASEDOMAIN,

TRANSFORMED_BASEDOMAIN

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "dccustomdomains";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"dccustomdomains","IAMDCCustomDomains");
    }



}

/**
 * Columns of the shortenurl table; SHORTEN_ID matches the name of the key used by
 * getShortenURLURI.
 */
public enum SHORTENURL{


                                                             SHORTEN_ID,

URL,

EXPIRY_TIME,

CREATED_TIME

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "shortenurl";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"shortenurl","IAMShortenURL");
    }



}

/**
 * Columns of the userapp table; APP_ID matches the name of the key used by getUserAppURI.
 */
public enum USERAPP{


                                                             APP_ID,

ZUID,

IP_ADDRESS,

CREATED_TIME

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "userapp";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"userapp","IAMUserApp");
    }



}

/**
 * Columns of the mobilecount table; MOBILE matches the name of the key used by getMobileCountURI.
 */
public enum MOBILECOUNT{


                                                             MOBILE,

COUNT,

ZUIDS

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "mobilecount";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"mobilecount","IAMMobileCount");
    }



}

/**
 * Columns of the breachedpassword table; PASSWORD matches the name of the key used by
 * getBreachedPasswordURI.
 */
public enum BREACHEDPASSWORD{


                                                             PASSWORD,

COUNT

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "breachedpassword";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"breachedpassword","IAMBreachedPassword");
    }



}

/**
 * Columns of the tenant table, whose TENANT_NAME matches the name of the key used by getTenantURI.
 */
public enum TENANT{


                                                             TENANT_NAME,

TENANT_TYPE,

MANAGEMENT_ORG_ID,

DATASPACE_NAME,

DISPLAY_NAME,

TENANT_DOMAIN,

CREATED_BY,

MODIFIED_BY,

CREATED_TIME,

MODIFIED_TIME

;


    public String column()
    {
        return this.name();
    }

    public static String table()
    {
        return "tenant";
    }


    public static String sqlname()
    {
        return RESTUtil.checkROTable("accounts" ,"tenant","IAMTenant");
    }



}
    		/**
		 * Columns of the dcdigest table, the same as the fields of SystemResourceProto.DCLocation.DCDigest.
		 */
		public enum DCDIGEST
		{
			/**
			 * LOCATION here has the same spelling as DCLOCATION.LOCATION, which is also the first
			 * path key of DCDigestURI.
			 */
			LOCATION,
			IS_VALIDATED,
			VALID_UPTO,
			EMAIL_ID;

			/**
			 * Same rule as the other enums: the column string is the constant name, so
			 * VALID_UPTO.column() gives "VALID_UPTO".
			 */
			public String column()
			{
				return this.name();
			}

			public static String table()
			{
				return "dcdigest";
			}

			/**
			 * Passes the same three kinds of argument as the other enums; the result of
			 * checkROTable is returned unchanged.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "dcdigest", "IAMDCDigest");
			}
		}
}




    /**
     * Builds a handle on one listener: the segments "Listener" and name are handed to combine with
     * '/' as the separator, so getListenerURI("x") uses the segments "Listener" and "x".
     */
    public static ListenerURI getListenerURI(Object name)
    {

        return new ListenerURI(name);
    }

    /**
     * Collection form: the path is built from the single segment "Listener" with no key.
     */
    public static ListenerURI getListenerURI()
    {

        return new ListenerURI();
    }

    /**
     * Typed handle on the listener resource. It declares no fields; every method either narrows a
     * return type by cast or rewraps a base URI into this class, so state such as auth header,
     * query string and representation is held by URI.
     */
    public static class ListenerURI extends URI
    {
        /**
         * Package-private, so code outside com.zoho.accounts reaches this type through the static
         * getters; the key is stored in the segment array as the Object it was given.
         */
        ListenerURI(Object name)
        {
            super("accounts",combine('/', new Object[] { "Listener",name }));
        }

        ListenerURI()
        {
            super("accounts",combine('/', new Object[] { "Listener"}));
        }

        /**
         * Rewraps a URI returned by the REST layer, keeping its unique resource name, query string
         * and representation. The cast to QueryString picks the overload that goes through
         * toString(), so the stored query string is re-parsed into a ListenerURIQueryString bound
         * to this new object rather than to the source. The auth header is not copied here, which
         * is why the write methods set it on the result.
         */
        ListenerURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
         * Covariant override so calls chain without casts, as in
         * getListenerURI("x").setAuthHeader(h).GET().
         */
        @Override
        public ListenerURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Narrows the base result by cast; if the base returns an object of another type, a
         * ClassCastException is thrown here rather than later in the caller.
         */
        @Override
        public SystemResourceProto.Listener GET() throws ResourceException
        {
            return (SystemResourceProto.Listener) super.GET();
        }

        /**
         * An array cast succeeds only if the base created a SystemResourceProto.Listener[] or an
         * array of a subtype, not a plain Object[] that merely holds listeners.
         */
        @Override
        public SystemResourceProto.Listener[] GETS() throws ResourceException
        {
            return (SystemResourceProto.Listener[]) super.GETS();
        }

        /**
         * Same array-type rule as GETS, applied to the next page returned by the base.
         */
        @Override
        public SystemResourceProto.Listener[] next() throws ResourceException
        {
            return (SystemResourceProto.Listener[]) super.next();
        }

        @Override
        public SystemResourceProto.Listener[] previous() throws ResourceException
        {
            return (SystemResourceProto.Listener[]) super.previous();
        }

        /**
         * Sends m, wraps the URI the base call returns in a new ListenerURI, and gives it this
         * handle's auth header, since the copy constructor carries only path, query string and
         * representation. The caller receives that new handle, so later calls on the created
         * record should go through it.
         */
        public ListenerURI POST(SystemResourceProto.Listener m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new ListenerURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same rewrap-and-reauthorise steps as POST, applied to the URI the base PUT returns.
         */
        public ListenerURI PUT(SystemResourceProto.Listener m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new ListenerURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Follows the same steps as POST and PUT; the result is again a new ListenerURI carrying
         * this handle's auth header.
         */
        public ListenerURI POSTONPUT(SystemResourceProto.Listener m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new ListenerURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Unlike POST, returns the record itself rather than a new handle, by casting what the
         * base POSTnGET returns.
         */
        public SystemResourceProto.Listener POSTnGET(SystemResourceProto.Listener m) throws ResourceException
        {
            return (SystemResourceProto.Listener) super.POSTnGET(m);
        }

        /**
         * Hands the raw text to a new ListenerURIQueryString owned by this URI, then stores it
         * through the typed overload; every path for setting a query string ends in that overload,
         * and the cast in getQueryString relies on it.
         */
        @Override
        public ListenerURI setQueryString(String queryStr)
        {
            return this.setQueryString(new ListenerURIQueryString(this,queryStr));
        }

        /**
         * Flattens any QueryString to text and re-parses it, so one built for another URI is
         * rebound to this one. Trace: qs, then qs.toString(), then setQueryString(String), then
         * new ListenerURIQueryString(this, text), then the typed overload.
         */
        @Override
        public ListenerURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        /**
         * End of the chain: hands the typed object to URI and returns this for chaining. A query
         * string bound to some other ListenerURI is stored as it is, and its build() would then
         * act on that other URI.
         */
        public ListenerURI setQueryString(ListenerURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty typed query string on first use, so callers can chain
         * getQueryString().setLimit(...) without a prior setQueryString call; later calls return
         * the stored object.
         */
        @Override
        public ListenerURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new ListenerURIQueryString(this));
            }
            return (ListenerURIQueryString) super.getQueryString();
        }

        /**
         * Resolves a self URL through URI.getInstance with this handle's REST context and switched
         * remote context, then rewraps it. No auth header is applied here, unlike the write
         * methods, so set one on the result before using it where one is needed.
         */
        public ListenerURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new ListenerURI(uri);
        }

        /**
         * Non-static inner class, so each instance also has an enclosing ListenerURI; the explicit
         * uri field is the one build() writes to, and the code in ListenerURI always passes the
         * enclosing object as that argument.
         */
        public class ListenerURIQueryString extends QueryString
        {
            /**
             * Target of build(); set in each constructor and not reassigned by any code here.
             */
            ListenerURI uri=null;

            public ListenerURIQueryString(ListenerURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            /**
             * Starts from the given text, handed to QueryString; the one-argument form starts
             * without any text.
             */
            public ListenerURIQueryString(ListenerURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            /**
             * Returns this typed object so setLimit and setCriteria chain in any order before
             * build(); setLimit(0, 25) passes start index 0 and result count 25 through to
             * QueryString.
             */
            @Override
            public ListenerURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            /**
             * Only narrows the return type; how the criteria are encoded is left to QueryString.
             */
            @Override
            public ListenerURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this object on its URI through the typed overload and returns that URI,
             * ending a chain such as getListenerURI().getQueryString().setLimit(0,
             * 25).build().GETS().
             */
            @Override
            public ListenerURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one ISD code record: the segments are "ISDCode" and the country_code object,
     * passed to combine with '/' as the separator.
     */
    public static ISDCodeURI getISDCodeURI(Object country_code)
    {

        return new ISDCodeURI(country_code);
    }

    public static ISDCodeURI getISDCodeURI()
    {

        return new ISDCodeURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.ISDCode; the key's name
     * matches the COUNTRY_CODE column of RESOURCE.ISDCODE.
     */
    public static class ISDCodeURI extends URI
    {
        ISDCodeURI(Object country_code)
        {
            super("accounts",combine('/', new Object[] { "ISDCode",country_code }));
        }

        ISDCodeURI()
        {
            super("accounts",combine('/', new Object[] { "ISDCode"}));
        }

        /**
         * Rebuilds from a base URI's resource name, query string and representation; the
         * QueryString cast routes through toString() so the copy is bound to this object, and the
         * auth header is left for the caller to set.
         */
        ISDCodeURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public ISDCodeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.ISDCode GET() throws ResourceException
        {
            return (SystemResourceProto.ISDCode) super.GET();
        }

        @Override
        public SystemResourceProto.ISDCode[] GETS() throws ResourceException
        {
            return (SystemResourceProto.ISDCode[]) super.GETS();
        }

        @Override
        public SystemResourceProto.ISDCode[] next() throws ResourceException
        {
            return (SystemResourceProto.ISDCode[]) super.next();
        }

        @Override
        public SystemResourceProto.ISDCode[] previous() throws ResourceException
        {
            return (SystemResourceProto.ISDCode[]) super.previous();
        }

        /**
         * Returns a new ISDCodeURI built from the base result, with this handle's auth header
         * reapplied because the copy constructor does not carry it.
         */
        public ISDCodeURI POST(SystemResourceProto.ISDCode m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new ISDCodeURI(uri).setAuthHeader(getAuthHeader());
        }
        public ISDCodeURI PUT(SystemResourceProto.ISDCode m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new ISDCodeURI(uri).setAuthHeader(getAuthHeader());
        }
        public ISDCodeURI POSTONPUT(SystemResourceProto.ISDCode m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new ISDCodeURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Returns the record from the combined post-and-get call instead of a handle, narrowed by
         * cast.
         */
        public SystemResourceProto.ISDCode POSTnGET(SystemResourceProto.ISDCode m) throws ResourceException
        {
            return (SystemResourceProto.ISDCode) super.POSTnGET(m);
        }

        /**
         * Wraps the text in an ISDCodeURIQueryString owned by this URI and stores it through the
         * typed overload.
         */
        @Override
        public ISDCodeURI setQueryString(String queryStr)
        {
            return this.setQueryString(new ISDCodeURIQueryString(this,queryStr));
        }

        /**
         * Converts any QueryString to text and back, so the stored object is always an
         * ISDCodeURIQueryString bound to this URI.
         */
        @Override
        public ISDCodeURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public ISDCodeURI setQueryString(ISDCodeURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily sets an empty typed query string, so the cast below applies to an object created
         * by this class.
         */
        @Override
        public ISDCodeURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new ISDCodeURIQueryString(this));
            }
            return (ISDCodeURIQueryString) super.getQueryString();
        }

        /**
         * Builds the handle from a self URL using this URI's REST context and switched remote
         * context; the result carries no auth header.
         */
        public ISDCodeURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new ISDCodeURI(uri);
        }

        /**
         * Query options for ISDCodeURI; each setter returns this type so a chain stays typed up to
         * build().
         */
        public class ISDCodeURIQueryString extends QueryString
        {
            ISDCodeURI uri=null;

            public ISDCodeURIQueryString(ISDCodeURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public ISDCodeURIQueryString(ISDCodeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public ISDCodeURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public ISDCodeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Writes this query string back to its own URI and returns that URI, ready for GETS.
             */
            @Override
            public ISDCodeURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one language record: the segments are "TelesignLanguage" and lang_code, joined by
     * combine with '/' as the separator.
     */
    public static TelesignLanguageURI getTelesignLanguageURI(Object lang_code)
    {

        return new TelesignLanguageURI(lang_code);
    }

    public static TelesignLanguageURI getTelesignLanguageURI()
    {

        return new TelesignLanguageURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.TelesignLanguage; the key's
     * name matches LANG_CODE in RESOURCE.TELESIGNLANGUAGE.
     */
    public static class TelesignLanguageURI extends URI
    {
        TelesignLanguageURI(Object lang_code)
        {
            super("accounts",combine('/', new Object[] { "TelesignLanguage",lang_code }));
        }

        TelesignLanguageURI()
        {
            super("accounts",combine('/', new Object[] { "TelesignLanguage"}));
        }

        /**
         * Keeps only resource name, query string and representation of the base URI; the query
         * string is re-parsed so it is bound to this handle.
         */
        TelesignLanguageURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public TelesignLanguageURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.TelesignLanguage GET() throws ResourceException
        {
            return (SystemResourceProto.TelesignLanguage) super.GET();
        }

        @Override
        public SystemResourceProto.TelesignLanguage[] GETS() throws ResourceException
        {
            return (SystemResourceProto.TelesignLanguage[]) super.GETS();
        }

        @Override
        public SystemResourceProto.TelesignLanguage[] next() throws ResourceException
        {
            return (SystemResourceProto.TelesignLanguage[]) super.next();
        }

        @Override
        public SystemResourceProto.TelesignLanguage[] previous() throws ResourceException
        {
            return (SystemResourceProto.TelesignLanguage[]) super.previous();
        }

        /**
         * Wraps the URI returned by the base POST and reapplies this handle's auth header; PUT and
         * POSTONPUT below do the same.
         */
        public TelesignLanguageURI POST(SystemResourceProto.TelesignLanguage m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new TelesignLanguageURI(uri).setAuthHeader(getAuthHeader());
        }
        public TelesignLanguageURI PUT(SystemResourceProto.TelesignLanguage m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new TelesignLanguageURI(uri).setAuthHeader(getAuthHeader());
        }
        public TelesignLanguageURI POSTONPUT(SystemResourceProto.TelesignLanguage m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new TelesignLanguageURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.TelesignLanguage POSTnGET(SystemResourceProto.TelesignLanguage m) throws ResourceException
        {
            return (SystemResourceProto.TelesignLanguage) super.POSTnGET(m);
        }

        /**
         * Routes raw text into a TelesignLanguageURIQueryString bound to this object, then stores
         * it through the typed overload.
         */
        @Override
        public TelesignLanguageURI setQueryString(String queryStr)
        {
            return this.setQueryString(new TelesignLanguageURIQueryString(this,queryStr));
        }

        @Override
        public TelesignLanguageURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public TelesignLanguageURI setQueryString(TelesignLanguageURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * First call creates and stores an empty typed query string; later calls return what is
         * stored.
         */
        @Override
        public TelesignLanguageURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new TelesignLanguageURIQueryString(this));
            }
            return (TelesignLanguageURIQueryString) super.getQueryString();
        }

        /**
         * Resolves a self URL with this URI's contexts; no auth header is set on the result.
         */
        public TelesignLanguageURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new TelesignLanguageURI(uri);
        }

        public class TelesignLanguageURIQueryString extends QueryString
        {
            TelesignLanguageURI uri=null;

            public TelesignLanguageURIQueryString(TelesignLanguageURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public TelesignLanguageURIQueryString(TelesignLanguageURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public TelesignLanguageURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public TelesignLanguageURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on the URI held in its field and returns that URI for the
             * request.
             */
            @Override
            public TelesignLanguageURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one unique-id record: the segments are "UniqueId" and name, so
     * getUniqueIdURI("orders") uses "UniqueId" and "orders".
     */
    public static UniqueIdURI getUniqueIdURI(Object name)
    {

        return new UniqueIdURI(name);
    }

    public static UniqueIdURI getUniqueIdURI()
    {

        return new UniqueIdURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.UniqueId; its key's name
     * matches the NAME column of RESOURCE.UNIQUEID.
     */
    public static class UniqueIdURI extends URI
    {
        UniqueIdURI(Object name)
        {
            super("accounts",combine('/', new Object[] { "UniqueId",name }));
        }

        UniqueIdURI()
        {
            super("accounts",combine('/', new Object[] { "UniqueId"}));
        }

        /**
         * Rewrap constructor used by POST, PUT, POSTONPUT and getInstance; it does not carry the
         * auth header.
         */
        UniqueIdURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public UniqueIdURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.UniqueId GET() throws ResourceException
        {
            return (SystemResourceProto.UniqueId) super.GET();
        }

        /**
         * Throws ClassCastException unless the base returned a UniqueId[] or an array of a
         * subtype.
         */
        @Override
        public SystemResourceProto.UniqueId[] GETS() throws ResourceException
        {
            return (SystemResourceProto.UniqueId[]) super.GETS();
        }

        @Override
        public SystemResourceProto.UniqueId[] next() throws ResourceException
        {
            return (SystemResourceProto.UniqueId[]) super.next();
        }

        @Override
        public SystemResourceProto.UniqueId[] previous() throws ResourceException
        {
            return (SystemResourceProto.UniqueId[]) super.previous();
        }

        /**
         * Returns a new UniqueIdURI for the URI the base POST produced, with this handle's auth
         * header set on it.
         */
        public UniqueIdURI POST(SystemResourceProto.UniqueId m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new UniqueIdURI(uri).setAuthHeader(getAuthHeader());
        }
        public UniqueIdURI PUT(SystemResourceProto.UniqueId m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new UniqueIdURI(uri).setAuthHeader(getAuthHeader());
        }
        public UniqueIdURI POSTONPUT(SystemResourceProto.UniqueId m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new UniqueIdURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Returns the stored record rather than a handle, by casting the base result.
         */
        public SystemResourceProto.UniqueId POSTnGET(SystemResourceProto.UniqueId m) throws ResourceException
        {
            return (SystemResourceProto.UniqueId) super.POSTnGET(m);
        }

        @Override
        public UniqueIdURI setQueryString(String queryStr)
        {
            return this.setQueryString(new UniqueIdURIQueryString(this,queryStr));
        }

        /**
         * Text round trip: any QueryString becomes a UniqueIdURIQueryString bound to this URI
         * before it is stored.
         */
        @Override
        public UniqueIdURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public UniqueIdURI setQueryString(UniqueIdURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Ensures a typed query string exists before the cast, creating an empty one on first
         * call.
         */
        @Override
        public UniqueIdURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new UniqueIdURIQueryString(this));
            }
            return (UniqueIdURIQueryString) super.getQueryString();
        }

        /**
         * Rewraps the instance that URI.getInstance builds from the self URL and this handle's
         * contexts; the auth header is not set.
         */
        public UniqueIdURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new UniqueIdURI(uri);
        }

        /**
         * Query options for UniqueIdURI; setLimit and setCriteria return this type so the chain
         * keeps reaching build().
         */
        public class UniqueIdURIQueryString extends QueryString
        {
            UniqueIdURI uri=null;

            public UniqueIdURIQueryString(UniqueIdURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public UniqueIdURIQueryString(UniqueIdURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public UniqueIdURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public UniqueIdURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its URI and returns that URI for the request.
             */
            @Override
            public UniqueIdURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one range: the segments are "UniqueIdRange" and unique_id_range_name, joined by
     * combine with '/' as the separator.
     */
    public static UniqueIdRangeURI getUniqueIdRangeURI(Object unique_id_range_name)
    {

        return new UniqueIdRangeURI(unique_id_range_name);
    }

    public static UniqueIdRangeURI getUniqueIdRangeURI()
    {

        return new UniqueIdRangeURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.UniqueIdRange; the same first
     * segment and range key also open the path of UniqueIdRangeGenerationAuditURI.
     */
    public static class UniqueIdRangeURI extends URI
    {
        UniqueIdRangeURI(Object unique_id_range_name)
        {
            super("accounts",combine('/', new Object[] { "UniqueIdRange",unique_id_range_name }));
        }

        UniqueIdRangeURI()
        {
            super("accounts",combine('/', new Object[] { "UniqueIdRange"}));
        }

        /**
         * Copies resource name, query string and representation from a base URI; the auth header
         * is set afterwards by the write methods.
         */
        UniqueIdRangeURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public UniqueIdRangeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.UniqueIdRange GET() throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange) super.GET();
        }

        @Override
        public SystemResourceProto.UniqueIdRange[] GETS() throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange[]) super.GETS();
        }

        @Override
        public SystemResourceProto.UniqueIdRange[] next() throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange[]) super.next();
        }

        @Override
        public SystemResourceProto.UniqueIdRange[] previous() throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange[]) super.previous();
        }

        /**
         * Wraps the base POST result in a new UniqueIdRangeURI and hands it this handle's auth
         * header.
         */
        public UniqueIdRangeURI POST(SystemResourceProto.UniqueIdRange m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new UniqueIdRangeURI(uri).setAuthHeader(getAuthHeader());
        }
        public UniqueIdRangeURI PUT(SystemResourceProto.UniqueIdRange m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new UniqueIdRangeURI(uri).setAuthHeader(getAuthHeader());
        }
        public UniqueIdRangeURI POSTONPUT(SystemResourceProto.UniqueIdRange m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new UniqueIdRangeURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.UniqueIdRange POSTnGET(SystemResourceProto.UniqueIdRange m) throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange) super.POSTnGET(m);
        }

        /**
         * Builds a UniqueIdRangeURIQueryString from the text, bound to this URI, and stores it
         * through the typed overload.
         */
        @Override
        public UniqueIdRangeURI setQueryString(String queryStr)
        {
            return this.setQueryString(new UniqueIdRangeURIQueryString(this,queryStr));
        }

        @Override
        public UniqueIdRangeURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public UniqueIdRangeURI setQueryString(UniqueIdRangeURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates the typed query string on demand, so the cast below never sees one of another
         * class set by this class's methods.
         */
        @Override
        public UniqueIdRangeURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new UniqueIdRangeURIQueryString(this));
            }
            return (UniqueIdRangeURIQueryString) super.getQueryString();
        }

        /**
         * Resolves the self URL with this handle's contexts; the result has no auth header until
         * one is set.
         */
        public UniqueIdRangeURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new UniqueIdRangeURI(uri);
        }

        public class UniqueIdRangeURIQueryString extends QueryString
        {
            UniqueIdRangeURI uri=null;

            public UniqueIdRangeURIQueryString(UniqueIdRangeURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public UniqueIdRangeURIQueryString(UniqueIdRangeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public UniqueIdRangeURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public UniqueIdRangeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Writes this query string back to the range handle and returns it.
             */
            @Override
            public UniqueIdRangeURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one audit record of a range: the segments are "UniqueIdRange", the range name,
     * "UniqueIdRangeGenerationAudit" and reserved_from, so ("r", 1000) uses those four in that
     * order.
     */
    public static UniqueIdRangeGenerationAuditURI getUniqueIdRangeGenerationAuditURI(Object unique_id_range_name,Object reserved_from)
    {

        return new UniqueIdRangeGenerationAuditURI(unique_id_range_name,reserved_from);
    }
    /**
     * Collection of audit records under one range; there is no form without a range name, so every
     * audit path is scoped to a range.
     */
    public static UniqueIdRangeGenerationAuditURI getUniqueIdRangeGenerationAuditURI(Object unique_id_range_name)
    {

        return new UniqueIdRangeGenerationAuditURI(unique_id_range_name);
    }

    /**
     * Same structure as ListenerURI, narrowed to the UniqueIdRangeGenerationAudit type nested in
     * SystemResourceProto.UniqueIdRange; its keys match UNIQUE_ID_RANGE_NAME and RESERVED_FROM in
     * the audit enum.
     */
    public static class UniqueIdRangeGenerationAuditURI extends URI
    {
        UniqueIdRangeGenerationAuditURI(Object unique_id_range_name,Object reserved_from)
        {
            super("accounts",combine('/', new Object[] { "UniqueIdRange",unique_id_range_name,"UniqueIdRangeGenerationAudit",reserved_from }));
        }
        UniqueIdRangeGenerationAuditURI(Object unique_id_range_name)
        {
            super("accounts",combine('/', new Object[] { "UniqueIdRange",unique_id_range_name,"UniqueIdRangeGenerationAudit" }));
        }


        /**
         * Keeps the full nested resource name of the base URI, so a result of POST still points
         * under its range; the auth header is not copied.
         */
        UniqueIdRangeGenerationAuditURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public UniqueIdRangeGenerationAuditURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit GET() throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit) super.GET();
        }

        /**
         * The cast needs an array whose component type is the nested audit type or a subtype.
         */
        @Override
        public SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit[] GETS() throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit[]) super.GETS();
        }

        @Override
        public SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit[] next() throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit[]) super.next();
        }

        @Override
        public SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit[] previous() throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit[]) super.previous();
        }

        /**
         * Wraps the base POST result in a new audit handle with this handle's auth header; PUT and
         * POSTONPUT below follow the same steps.
         */
        public UniqueIdRangeGenerationAuditURI POST(SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new UniqueIdRangeGenerationAuditURI(uri).setAuthHeader(getAuthHeader());
        }
        public UniqueIdRangeGenerationAuditURI PUT(SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new UniqueIdRangeGenerationAuditURI(uri).setAuthHeader(getAuthHeader());
        }
        public UniqueIdRangeGenerationAuditURI POSTONPUT(SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new UniqueIdRangeGenerationAuditURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit POSTnGET(SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit m) throws ResourceException
        {
            return (SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit) super.POSTnGET(m);
        }

        /**
         * Rebinds raw query text to a UniqueIdRangeGenerationAuditURIQueryString owned by this
         * URI.
         */
        @Override
        public UniqueIdRangeGenerationAuditURI setQueryString(String queryStr)
        {
            return this.setQueryString(new UniqueIdRangeGenerationAuditURIQueryString(this,queryStr));
        }

        @Override
        public UniqueIdRangeGenerationAuditURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public UniqueIdRangeGenerationAuditURI setQueryString(UniqueIdRangeGenerationAuditURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty typed query string on first call, then returns the stored one.
         */
        @Override
        public UniqueIdRangeGenerationAuditURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new UniqueIdRangeGenerationAuditURIQueryString(this));
            }
            return (UniqueIdRangeGenerationAuditURIQueryString) super.getQueryString();
        }

        /**
         * Builds a handle from a self URL through this URI's contexts; no auth header is set.
         */
        public UniqueIdRangeGenerationAuditURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new UniqueIdRangeGenerationAuditURI(uri);
        }

        public class UniqueIdRangeGenerationAuditURIQueryString extends QueryString
        {
            UniqueIdRangeGenerationAuditURI uri=null;

            public UniqueIdRangeGenerationAuditURIQueryString(UniqueIdRangeGenerationAuditURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public UniqueIdRangeGenerationAuditURIQueryString(UniqueIdRangeGenerationAuditURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public UniqueIdRangeGenerationAuditURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public UniqueIdRangeGenerationAuditURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its audit handle and returns it.
             */
            @Override
            public UniqueIdRangeGenerationAuditURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one status record: the segments are "UserAnnouncementStatus" and arid, joined by
     * combine with '/' as the separator.
     */
    public static UserAnnouncementStatusURI getUserAnnouncementStatusURI(Object arid)
    {

        return new UserAnnouncementStatusURI(arid);
    }

    public static UserAnnouncementStatusURI getUserAnnouncementStatusURI()
    {

        return new UserAnnouncementStatusURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.UserAnnouncementStatus; the
     * key's name matches the ARID column of RESOURCE.USERANNOUNCEMENTSTATUS.
     */
    public static class UserAnnouncementStatusURI extends URI
    {
        UserAnnouncementStatusURI(Object arid)
        {
            super("accounts",combine('/', new Object[] { "UserAnnouncementStatus",arid }));
        }

        UserAnnouncementStatusURI()
        {
            super("accounts",combine('/', new Object[] { "UserAnnouncementStatus"}));
        }

        /**
         * Rebuilds from a base URI without its auth header; the query string is re-parsed so it is
         * bound to this new handle.
         */
        UserAnnouncementStatusURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public UserAnnouncementStatusURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.UserAnnouncementStatus GET() throws ResourceException
        {
            return (SystemResourceProto.UserAnnouncementStatus) super.GET();
        }

        @Override
        public SystemResourceProto.UserAnnouncementStatus[] GETS() throws ResourceException
        {
            return (SystemResourceProto.UserAnnouncementStatus[]) super.GETS();
        }

        @Override
        public SystemResourceProto.UserAnnouncementStatus[] next() throws ResourceException
        {
            return (SystemResourceProto.UserAnnouncementStatus[]) super.next();
        }

        @Override
        public SystemResourceProto.UserAnnouncementStatus[] previous() throws ResourceException
        {
            return (SystemResourceProto.UserAnnouncementStatus[]) super.previous();
        }

        /**
         * Wraps the base POST result and reapplies this handle's auth header so calls on the
         * returned handle use the same header.
         */
        public UserAnnouncementStatusURI POST(SystemResourceProto.UserAnnouncementStatus m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new UserAnnouncementStatusURI(uri).setAuthHeader(getAuthHeader());
        }
        public UserAnnouncementStatusURI PUT(SystemResourceProto.UserAnnouncementStatus m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new UserAnnouncementStatusURI(uri).setAuthHeader(getAuthHeader());
        }
        public UserAnnouncementStatusURI POSTONPUT(SystemResourceProto.UserAnnouncementStatus m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new UserAnnouncementStatusURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.UserAnnouncementStatus POSTnGET(SystemResourceProto.UserAnnouncementStatus m) throws ResourceException
        {
            return (SystemResourceProto.UserAnnouncementStatus) super.POSTnGET(m);
        }

        /**
         * Converts the text into a UserAnnouncementStatusURIQueryString owned by this URI and
         * stores it.
         */
        @Override
        public UserAnnouncementStatusURI setQueryString(String queryStr)
        {
            return this.setQueryString(new UserAnnouncementStatusURIQueryString(this,queryStr));
        }

        @Override
        public UserAnnouncementStatusURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public UserAnnouncementStatusURI setQueryString(UserAnnouncementStatusURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily creates an empty typed query string so chained option calls work on a fresh
         * handle.
         */
        @Override
        public UserAnnouncementStatusURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new UserAnnouncementStatusURIQueryString(this));
            }
            return (UserAnnouncementStatusURIQueryString) super.getQueryString();
        }

        /**
         * Resolves a self URL with this handle's contexts; the auth header must be set on the
         * result separately.
         */
        public UserAnnouncementStatusURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new UserAnnouncementStatusURI(uri);
        }

        public class UserAnnouncementStatusURIQueryString extends QueryString
        {
            UserAnnouncementStatusURI uri=null;

            public UserAnnouncementStatusURIQueryString(UserAnnouncementStatusURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public UserAnnouncementStatusURIQueryString(UserAnnouncementStatusURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public UserAnnouncementStatusURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public UserAnnouncementStatusURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its URI and returns that URI.
             */
            @Override
            public UserAnnouncementStatusURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one data-centre location: the segments are "DCLocation" and location, joined by
     * combine with '/' as the separator.
     */
    public static DCLocationURI getDCLocationURI(Object location)
    {

        return new DCLocationURI(location);
    }

    public static DCLocationURI getDCLocationURI()
    {

        return new DCLocationURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.DCLocation;
     * DCCustomDomainsURI and DCDigestURI build their paths below the same "DCLocation" segment and
     * location key.
     */
    public static class DCLocationURI extends URI
    {
        DCLocationURI(Object location)
        {
            super("accounts",combine('/', new Object[] { "DCLocation",location }));
        }

        DCLocationURI()
        {
            super("accounts",combine('/', new Object[] { "DCLocation"}));
        }

        /**
         * Copies resource name, query string and representation from a base URI; the write methods
         * then add the auth header.
         */
        DCLocationURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public DCLocationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.DCLocation GET() throws ResourceException
        {
            return (SystemResourceProto.DCLocation) super.GET();
        }

        @Override
        public SystemResourceProto.DCLocation[] GETS() throws ResourceException
        {
            return (SystemResourceProto.DCLocation[]) super.GETS();
        }

        @Override
        public SystemResourceProto.DCLocation[] next() throws ResourceException
        {
            return (SystemResourceProto.DCLocation[]) super.next();
        }

        @Override
        public SystemResourceProto.DCLocation[] previous() throws ResourceException
        {
            return (SystemResourceProto.DCLocation[]) super.previous();
        }

        /**
         * Wraps the base POST result in a new DCLocationURI and gives it this handle's auth
         * header.
         */
        public DCLocationURI POST(SystemResourceProto.DCLocation m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new DCLocationURI(uri).setAuthHeader(getAuthHeader());
        }
        public DCLocationURI PUT(SystemResourceProto.DCLocation m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new DCLocationURI(uri).setAuthHeader(getAuthHeader());
        }
        public DCLocationURI POSTONPUT(SystemResourceProto.DCLocation m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new DCLocationURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.DCLocation POSTnGET(SystemResourceProto.DCLocation m) throws ResourceException
        {
            return (SystemResourceProto.DCLocation) super.POSTnGET(m);
        }

        /**
         * Turns the text into a DCLocationURIQueryString bound to this URI before storing it.
         */
        @Override
        public DCLocationURI setQueryString(String queryStr)
        {
            return this.setQueryString(new DCLocationURIQueryString(this,queryStr));
        }

        @Override
        public DCLocationURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public DCLocationURI setQueryString(DCLocationURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates and stores an empty typed query string on first call.
         */
        @Override
        public DCLocationURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new DCLocationURIQueryString(this));
            }
            return (DCLocationURIQueryString) super.getQueryString();
        }

        /**
         * Builds the handle from a self URL and this URI's contexts; no auth header is applied.
         */
        public DCLocationURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new DCLocationURI(uri);
        }

        public class DCLocationURIQueryString extends QueryString
        {
            DCLocationURI uri=null;

            public DCLocationURIQueryString(DCLocationURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public DCLocationURIQueryString(DCLocationURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public DCLocationURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public DCLocationURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on the location handle and returns it.
             */
            @Override
            public DCLocationURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one custom domain of a location: the segments are "DCLocation", location,
     * "DCCustomDomains" and entity_name, in that order.
     */
    public static DCCustomDomainsURI getDCCustomDomainsURI(Object location,Object entity_name)
    {

        return new DCCustomDomainsURI(location,entity_name);
    }
    /**
     * Collection of custom domains under one location; a location is always required, as there is
     * no form without it.
     */
    public static DCCustomDomainsURI getDCCustomDomainsURI(Object location)
    {

        return new DCCustomDomainsURI(location);
    }

    /**
     * Same structure as ListenerURI, narrowed to the DCCustomDomains type nested in
     * SystemResourceProto.DCLocation; its second key's name matches ENTITY_NAME in
     * RESOURCE.DCCUSTOMDOMAINS.
     */
    public static class DCCustomDomainsURI extends URI
    {
        DCCustomDomainsURI(Object location,Object entity_name)
        {
            super("accounts",combine('/', new Object[] { "DCLocation",location,"DCCustomDomains",entity_name }));
        }
        DCCustomDomainsURI(Object location)
        {
            super("accounts",combine('/', new Object[] { "DCLocation",location,"DCCustomDomains" }));
        }


        /**
         * Keeps the nested resource name from the base URI, so results stay under their location;
         * the auth header is not copied.
         */
        DCCustomDomainsURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public DCCustomDomainsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.DCLocation.DCCustomDomains GET() throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCCustomDomains) super.GET();
        }

        @Override
        public SystemResourceProto.DCLocation.DCCustomDomains[] GETS() throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCCustomDomains[]) super.GETS();
        }

        @Override
        public SystemResourceProto.DCLocation.DCCustomDomains[] next() throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCCustomDomains[]) super.next();
        }

        @Override
        public SystemResourceProto.DCLocation.DCCustomDomains[] previous() throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCCustomDomains[]) super.previous();
        }

        /**
         * Wraps the base POST result in a new DCCustomDomainsURI with this handle's auth header;
         * PUT and POSTONPUT repeat this.
         */
        public DCCustomDomainsURI POST(SystemResourceProto.DCLocation.DCCustomDomains m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new DCCustomDomainsURI(uri).setAuthHeader(getAuthHeader());
        }
        public DCCustomDomainsURI PUT(SystemResourceProto.DCLocation.DCCustomDomains m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new DCCustomDomainsURI(uri).setAuthHeader(getAuthHeader());
        }
        public DCCustomDomainsURI POSTONPUT(SystemResourceProto.DCLocation.DCCustomDomains m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new DCCustomDomainsURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.DCLocation.DCCustomDomains POSTnGET(SystemResourceProto.DCLocation.DCCustomDomains m) throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCCustomDomains) super.POSTnGET(m);
        }

        /**
         * Rebinds the text to a DCCustomDomainsURIQueryString owned by this URI.
         */
        @Override
        public DCCustomDomainsURI setQueryString(String queryStr)
        {
            return this.setQueryString(new DCCustomDomainsURIQueryString(this,queryStr));
        }

        @Override
        public DCCustomDomainsURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public DCCustomDomainsURI setQueryString(DCCustomDomainsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates the typed query string on first use, then returns the stored one.
         */
        @Override
        public DCCustomDomainsURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new DCCustomDomainsURIQueryString(this));
            }
            return (DCCustomDomainsURIQueryString) super.getQueryString();
        }

        /**
         * Resolves the self URL with this handle's contexts; no auth header is set.
         */
        public DCCustomDomainsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new DCCustomDomainsURI(uri);
        }

        public class DCCustomDomainsURIQueryString extends QueryString
        {
            DCCustomDomainsURI uri=null;

            public DCCustomDomainsURIQueryString(DCCustomDomainsURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public DCCustomDomainsURIQueryString(DCCustomDomainsURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public DCCustomDomainsURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public DCCustomDomainsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its URI and returns that URI.
             */
            @Override
            public DCCustomDomainsURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one shortened entry: the segments are "ShortenURL" and shorten_id, joined by
     * combine with '/' as the separator.
     */
    public static ShortenURLURI getShortenURLURI(Object shorten_id)
    {

        return new ShortenURLURI(shorten_id);
    }

    public static ShortenURLURI getShortenURLURI()
    {

        return new ShortenURLURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.ShortenURL; the key's name
     * matches SHORTEN_ID in RESOURCE.SHORTENURL.
     */
    public static class ShortenURLURI extends URI
    {
        ShortenURLURI(Object shorten_id)
        {
            super("accounts",combine('/', new Object[] { "ShortenURL",shorten_id }));
        }

        ShortenURLURI()
        {
            super("accounts",combine('/', new Object[] { "ShortenURL"}));
        }

        /**
         * Rebuilds from a base URI's resource name, query string and representation; the auth
         * header is added by the caller.
         */
        ShortenURLURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public ShortenURLURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.ShortenURL GET() throws ResourceException
        {
            return (SystemResourceProto.ShortenURL) super.GET();
        }

        @Override
        public SystemResourceProto.ShortenURL[] GETS() throws ResourceException
        {
            return (SystemResourceProto.ShortenURL[]) super.GETS();
        }

        @Override
        public SystemResourceProto.ShortenURL[] next() throws ResourceException
        {
            return (SystemResourceProto.ShortenURL[]) super.next();
        }

        @Override
        public SystemResourceProto.ShortenURL[] previous() throws ResourceException
        {
            return (SystemResourceProto.ShortenURL[]) super.previous();
        }

        /**
         * Wraps the base POST result and reapplies this handle's auth header.
         */
        public ShortenURLURI POST(SystemResourceProto.ShortenURL m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new ShortenURLURI(uri).setAuthHeader(getAuthHeader());
        }
        public ShortenURLURI PUT(SystemResourceProto.ShortenURL m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new ShortenURLURI(uri).setAuthHeader(getAuthHeader());
        }
        public ShortenURLURI POSTONPUT(SystemResourceProto.ShortenURL m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new ShortenURLURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.ShortenURL POSTnGET(SystemResourceProto.ShortenURL m) throws ResourceException
        {
            return (SystemResourceProto.ShortenURL) super.POSTnGET(m);
        }

        /**
         * Converts the text into a ShortenURLURIQueryString bound to this URI and stores it
         * through the typed overload.
         */
        @Override
        public ShortenURLURI setQueryString(String queryStr)
        {
            return this.setQueryString(new ShortenURLURIQueryString(this,queryStr));
        }

        @Override
        public ShortenURLURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public ShortenURLURI setQueryString(ShortenURLURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily creates an empty typed query string, which the cast below depends on.
         */
        @Override
        public ShortenURLURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new ShortenURLURIQueryString(this));
            }
            return (ShortenURLURIQueryString) super.getQueryString();
        }

        /**
         * Builds a handle from a self URL using this URI's contexts; the result has no auth
         * header.
         */
        public ShortenURLURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new ShortenURLURI(uri);
        }

        public class ShortenURLURIQueryString extends QueryString
        {
            ShortenURLURI uri=null;

            public ShortenURLURIQueryString(ShortenURLURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public ShortenURLURIQueryString(ShortenURLURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public ShortenURLURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public ShortenURLURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its URI and returns that URI.
             */
            @Override
            public ShortenURLURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one user-app record: the segments are "UserApp" and app_id, joined by combine with
     * '/' as the separator.
     */
    public static UserAppURI getUserAppURI(Object app_id)
    {

        return new UserAppURI(app_id);
    }

    public static UserAppURI getUserAppURI()
    {

        return new UserAppURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.UserApp; the key's name
     * matches APP_ID in RESOURCE.USERAPP.
     */
    public static class UserAppURI extends URI
    {
        UserAppURI(Object app_id)
        {
            super("accounts",combine('/', new Object[] { "UserApp",app_id }));
        }

        UserAppURI()
        {
            super("accounts",combine('/', new Object[] { "UserApp"}));
        }

        /**
         * Copies resource name, query string and representation from a base URI; the auth header
         * is left to the write methods.
         */
        UserAppURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public UserAppURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.UserApp GET() throws ResourceException
        {
            return (SystemResourceProto.UserApp) super.GET();
        }

        @Override
        public SystemResourceProto.UserApp[] GETS() throws ResourceException
        {
            return (SystemResourceProto.UserApp[]) super.GETS();
        }

        @Override
        public SystemResourceProto.UserApp[] next() throws ResourceException
        {
            return (SystemResourceProto.UserApp[]) super.next();
        }

        @Override
        public SystemResourceProto.UserApp[] previous() throws ResourceException
        {
            return (SystemResourceProto.UserApp[]) super.previous();
        }

        /**
         * Wraps the base POST result in a new UserAppURI and gives it this handle's auth header.
         */
        public UserAppURI POST(SystemResourceProto.UserApp m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new UserAppURI(uri).setAuthHeader(getAuthHeader());
        }
        public UserAppURI PUT(SystemResourceProto.UserApp m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new UserAppURI(uri).setAuthHeader(getAuthHeader());
        }
        public UserAppURI POSTONPUT(SystemResourceProto.UserApp m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new UserAppURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.UserApp POSTnGET(SystemResourceProto.UserApp m) throws ResourceException
        {
            return (SystemResourceProto.UserApp) super.POSTnGET(m);
        }

        /**
         * Rebinds the text to a UserAppURIQueryString owned by this URI.
         */
        @Override
        public UserAppURI setQueryString(String queryStr)
        {
            return this.setQueryString(new UserAppURIQueryString(this,queryStr));
        }

        @Override
        public UserAppURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public UserAppURI setQueryString(UserAppURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty typed query string on first call.
         */
        @Override
        public UserAppURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new UserAppURIQueryString(this));
            }
            return (UserAppURIQueryString) super.getQueryString();
        }

        /**
         * Resolves a self URL with this handle's contexts; no auth header is applied.
         */
        public UserAppURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new UserAppURI(uri);
        }

        public class UserAppURIQueryString extends QueryString
        {
            UserAppURI uri=null;

            public UserAppURIQueryString(UserAppURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public UserAppURIQueryString(UserAppURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public UserAppURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public UserAppURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its URI and returns that URI.
             */
            @Override
            public UserAppURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one mobile-count record: the segments are "MobileCount" and mobile, joined by
     * combine with '/' as the separator.
     */
    public static MobileCountURI getMobileCountURI(Object mobile)
    {

        return new MobileCountURI(mobile);
    }

    public static MobileCountURI getMobileCountURI()
    {

        return new MobileCountURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.MobileCount; the key's name
     * matches MOBILE in RESOURCE.MOBILECOUNT.
     */
    public static class MobileCountURI extends URI
    {
        MobileCountURI(Object mobile)
        {
            super("accounts",combine('/', new Object[] { "MobileCount",mobile }));
        }

        MobileCountURI()
        {
            super("accounts",combine('/', new Object[] { "MobileCount"}));
        }

        /**
         * Rebuilds from a base URI without its auth header; the query string is re-parsed and
         * bound to this handle.
         */
        MobileCountURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public MobileCountURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.MobileCount GET() throws ResourceException
        {
            return (SystemResourceProto.MobileCount) super.GET();
        }

        @Override
        public SystemResourceProto.MobileCount[] GETS() throws ResourceException
        {
            return (SystemResourceProto.MobileCount[]) super.GETS();
        }

        @Override
        public SystemResourceProto.MobileCount[] next() throws ResourceException
        {
            return (SystemResourceProto.MobileCount[]) super.next();
        }

        @Override
        public SystemResourceProto.MobileCount[] previous() throws ResourceException
        {
            return (SystemResourceProto.MobileCount[]) super.previous();
        }

        /**
         * Wraps the base POST result and reapplies this handle's auth header.
         */
        public MobileCountURI POST(SystemResourceProto.MobileCount m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new MobileCountURI(uri).setAuthHeader(getAuthHeader());
        }
        public MobileCountURI PUT(SystemResourceProto.MobileCount m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new MobileCountURI(uri).setAuthHeader(getAuthHeader());
        }
        public MobileCountURI POSTONPUT(SystemResourceProto.MobileCount m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new MobileCountURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.MobileCount POSTnGET(SystemResourceProto.MobileCount m) throws ResourceException
        {
            return (SystemResourceProto.MobileCount) super.POSTnGET(m);
        }

        /**
         * Turns the text into a MobileCountURIQueryString bound to this URI.
         */
        @Override
        public MobileCountURI setQueryString(String queryStr)
        {
            return this.setQueryString(new MobileCountURIQueryString(this,queryStr));
        }

        @Override
        public MobileCountURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public MobileCountURI setQueryString(MobileCountURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates and stores an empty typed query string on first use.
         */
        @Override
        public MobileCountURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new MobileCountURIQueryString(this));
            }
            return (MobileCountURIQueryString) super.getQueryString();
        }

        /**
         * Resolves a self URL with this handle's contexts; no auth header is set.
         */
        public MobileCountURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new MobileCountURI(uri);
        }

        public class MobileCountURIQueryString extends QueryString
        {
            MobileCountURI uri=null;

            public MobileCountURIQueryString(MobileCountURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public MobileCountURIQueryString(MobileCountURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public MobileCountURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public MobileCountURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its URI and returns that URI.
             */
            @Override
            public MobileCountURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one record: the segments are "BreachedPassword" and the given key object, joined
     * by combine with '/' as the separator.
     */
    public static BreachedPasswordURI getBreachedPasswordURI(Object password)
    {

        return new BreachedPasswordURI(password);
    }

    public static BreachedPasswordURI getBreachedPasswordURI()
    {

        return new BreachedPasswordURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.BreachedPassword; the key's
     * name matches PASSWORD in RESOURCE.BREACHEDPASSWORD.
     */
    public static class BreachedPasswordURI extends URI
    {
        BreachedPasswordURI(Object password)
        {
            super("accounts",combine('/', new Object[] { "BreachedPassword",password }));
        }

        BreachedPasswordURI()
        {
            super("accounts",combine('/', new Object[] { "BreachedPassword"}));
        }

        /**
         * Copies resource name, query string and representation from a base URI; the auth header
         * is set afterwards by the write methods.
         */
        BreachedPasswordURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public BreachedPasswordURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.BreachedPassword GET() throws ResourceException
        {
            return (SystemResourceProto.BreachedPassword) super.GET();
        }

        @Override
        public SystemResourceProto.BreachedPassword[] GETS() throws ResourceException
        {
            return (SystemResourceProto.BreachedPassword[]) super.GETS();
        }

        @Override
        public SystemResourceProto.BreachedPassword[] next() throws ResourceException
        {
            return (SystemResourceProto.BreachedPassword[]) super.next();
        }

        @Override
        public SystemResourceProto.BreachedPassword[] previous() throws ResourceException
        {
            return (SystemResourceProto.BreachedPassword[]) super.previous();
        }

        /**
         * Wraps the base POST result and gives it this handle's auth header.
         */
        public BreachedPasswordURI POST(SystemResourceProto.BreachedPassword m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new BreachedPasswordURI(uri).setAuthHeader(getAuthHeader());
        }
        public BreachedPasswordURI PUT(SystemResourceProto.BreachedPassword m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new BreachedPasswordURI(uri).setAuthHeader(getAuthHeader());
        }
        public BreachedPasswordURI POSTONPUT(SystemResourceProto.BreachedPassword m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new BreachedPasswordURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.BreachedPassword POSTnGET(SystemResourceProto.BreachedPassword m) throws ResourceException
        {
            return (SystemResourceProto.BreachedPassword) super.POSTnGET(m);
        }

        /**
         * Rebinds the text to a BreachedPasswordURIQueryString owned by this URI.
         */
        @Override
        public BreachedPasswordURI setQueryString(String queryStr)
        {
            return this.setQueryString(new BreachedPasswordURIQueryString(this,queryStr));
        }

        @Override
        public BreachedPasswordURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public BreachedPasswordURI setQueryString(BreachedPasswordURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty typed query string on first call, then returns the stored one.
         */
        @Override
        public BreachedPasswordURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new BreachedPasswordURIQueryString(this));
            }
            return (BreachedPasswordURIQueryString) super.getQueryString();
        }

        /**
         * Builds a handle from a self URL and this URI's contexts; no auth header is applied.
         */
        public BreachedPasswordURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new BreachedPasswordURI(uri);
        }

        public class BreachedPasswordURIQueryString extends QueryString
        {
            BreachedPasswordURI uri=null;

            public BreachedPasswordURIQueryString(BreachedPasswordURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public BreachedPasswordURIQueryString(BreachedPasswordURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public BreachedPasswordURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public BreachedPasswordURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its URI and returns that URI.
             */
            @Override
            public BreachedPasswordURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

    /**
     * Handle on one tenant: the segments are "Tenant" and tenant_name, joined by combine with '/'
     * as the separator.
     */
    public static TenantURI getTenantURI(Object tenant_name)
    {

        return new TenantURI(tenant_name);
    }

    public static TenantURI getTenantURI()
    {

        return new TenantURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.Tenant; the key's name
     * matches TENANT_NAME in RESOURCE.TENANT.
     */
    public static class TenantURI extends URI
    {
        TenantURI(Object tenant_name)
        {
            super("accounts",combine('/', new Object[] { "Tenant",tenant_name }));
        }

        TenantURI()
        {
            super("accounts",combine('/', new Object[] { "Tenant"}));
        }

        /**
         * Rebuilds from a base URI's resource name, query string and representation, without its
         * auth header.
         */
        TenantURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public TenantURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.Tenant GET() throws ResourceException
        {
            return (SystemResourceProto.Tenant) super.GET();
        }

        @Override
        public SystemResourceProto.Tenant[] GETS() throws ResourceException
        {
            return (SystemResourceProto.Tenant[]) super.GETS();
        }

        @Override
        public SystemResourceProto.Tenant[] next() throws ResourceException
        {
            return (SystemResourceProto.Tenant[]) super.next();
        }

        @Override
        public SystemResourceProto.Tenant[] previous() throws ResourceException
        {
            return (SystemResourceProto.Tenant[]) super.previous();
        }

        /**
         * Wraps the base POST result in a new TenantURI and reapplies this handle's auth header.
         */
        public TenantURI POST(SystemResourceProto.Tenant m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new TenantURI(uri).setAuthHeader(getAuthHeader());
        }
        public TenantURI PUT(SystemResourceProto.Tenant m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new TenantURI(uri).setAuthHeader(getAuthHeader());
        }
        public TenantURI POSTONPUT(SystemResourceProto.Tenant m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new TenantURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.Tenant POSTnGET(SystemResourceProto.Tenant m) throws ResourceException
        {
            return (SystemResourceProto.Tenant) super.POSTnGET(m);
        }

        /**
         * Converts the text into a TenantURIQueryString bound to this URI and stores it.
         */
        @Override
        public TenantURI setQueryString(String queryStr)
        {
            return this.setQueryString(new TenantURIQueryString(this,queryStr));
        }

        @Override
        public TenantURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public TenantURI setQueryString(TenantURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily creates an empty typed query string for chained option calls.
         */
        @Override
        public TenantURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new TenantURIQueryString(this));
            }
            return (TenantURIQueryString) super.getQueryString();
        }

        /**
         * Resolves a self URL with this handle's contexts; the result carries no auth header.
         */
        public TenantURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new TenantURI(uri);
        }

        public class TenantURIQueryString extends QueryString
        {
            TenantURI uri=null;

            public TenantURIQueryString(TenantURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public TenantURIQueryString(TenantURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public TenantURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public TenantURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on the tenant handle and returns it.
             */
            @Override
            public TenantURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }


    /**
     * Handle on one digest of a location: the segments are "DCLocation", location, "DCDigest" and
     * digest, in that order.
     */
    public static DCDigestURI getDCDigestURI(Object location,Object digest)
    {
        return new DCDigestURI(location,digest);
    }

    /**
     * Collection of digests under one location; as with custom domains, a location is always
     * required.
     */
    public static DCDigestURI getDCDigestURI(Object location)
    {
        return new DCDigestURI(location);
    }

    /**
     * Same structure as ListenerURI, narrowed to the DCDigest type nested in
     * SystemResourceProto.DCLocation; its first key's name matches LOCATION in RESOURCE.DCDIGEST.
     */
    public static class DCDigestURI extends URI
    {
        DCDigestURI(Object location,Object digest)
        {
            super("accounts",combine('/', new Object[] { "DCLocation",location,"DCDigest",digest }));
        }
        DCDigestURI(Object location)
        {
            super("accounts",combine('/', new Object[] { "DCLocation",location,"DCDigest" }));
        }

        /**
         * Keeps the nested resource name of the base URI, so results stay under their location;
         * the auth header is not copied.
         */
        DCDigestURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public DCDigestURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.DCLocation.DCDigest GET() throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCDigest) super.GET();
        }

        @Override
        public SystemResourceProto.DCLocation.DCDigest[] GETS() throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCDigest[]) super.GETS();
        }

        @Override
        public SystemResourceProto.DCLocation.DCDigest[] next() throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCDigest[]) super.next();
        }

        @Override
        public SystemResourceProto.DCLocation.DCDigest[] previous() throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCDigest[]) super.previous();
        }

        /**
         * Wraps the base POST result in a new DCDigestURI with this handle's auth header; PUT and
         * POSTONPUT do the same.
         */
        public DCDigestURI POST(SystemResourceProto.DCLocation.DCDigest m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new DCDigestURI(uri).setAuthHeader(getAuthHeader());
        }
        public DCDigestURI PUT(SystemResourceProto.DCLocation.DCDigest m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new DCDigestURI(uri).setAuthHeader(getAuthHeader());
        }
        public DCDigestURI POSTONPUT(SystemResourceProto.DCLocation.DCDigest m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new DCDigestURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.DCLocation.DCDigest POSTnGET(SystemResourceProto.DCLocation.DCDigest m) throws ResourceException
        {
            return (SystemResourceProto.DCLocation.DCDigest) super.POSTnGET(m);
        }

        /**
         * Rebinds the text to the DCDigestURIQueryString nested in this class, which shadows the
         * class of the same name declared on SystemResource.
         */
        @Override
        public DCDigestURI setQueryString(String queryStr)
        {
            return this.setQueryString(new DCDigestURIQueryString(this,queryStr));
        }

        @Override
        public DCDigestURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public DCDigestURI setQueryString(DCDigestURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates the nested typed query string on first call; the cast below is to that nested
         * class.
         */
        @Override
        public DCDigestURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new DCDigestURIQueryString(this));
            }
            return (DCDigestURIQueryString) super.getQueryString();
        }

        /**
         * Resolves a self URL with this handle's contexts; no auth header is set.
         */
        public DCDigestURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new DCDigestURI(uri);
        }

        public class DCDigestURIQueryString extends QueryString
        {
            DCDigestURI uri=null;

            public DCDigestURIQueryString(DCDigestURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public DCDigestURIQueryString(DCDigestURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public DCDigestURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public DCDigestURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its digest handle and returns it.
             */
            @Override
            public DCDigestURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

        /**
         * Declared on SystemResource itself, so it is a separate type from
         * DCDigestURI.DCDigestURIQueryString, and constructing it needs an enclosing
         * SystemResource instance. Its members match the nested class, but DCDigestURI's typed
         * setQueryString overload accepts only the nested type.
         */
        public class DCDigestURIQueryString extends QueryString
        {
            DCDigestURI uri=null;

            public DCDigestURIQueryString(DCDigestURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public DCDigestURIQueryString(DCDigestURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public DCDigestURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public DCDigestURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            @Override
            public DCDigestURI build()
            {
                // Passes this object to DCDigestURI's setQueryString(QueryString) overload, which
                // flattens it to text and builds a new nested query string, so later changes to
                // this object do not reach the URI.
                return uri.setQueryString(this);
            }
        }
    /**
     * Handle on one partner: the segments are "Partner" and domain, joined by combine with '/' as
     * the separator.
     */
    public static PartnerURI getPartnerURI(Object domain)
    {
        return new PartnerURI(domain);
    }

    /**
     * Collection form: the path holds only the "Partner" segment.
     */
    public static PartnerURI getPartnerURI()
    {
        return new PartnerURI();
    }

    /**
     * Same structure as ListenerURI, narrowed to SystemResourceProto.Partner.
     */
    public static class PartnerURI extends URI
    {
        PartnerURI(Object domain)
        {
            super("accounts",combine('/', new Object[] { "Partner",domain }));
        }

        PartnerURI()
        {
            super("accounts",combine('/', new Object[] { "Partner"}));
        }

        /**
         * Copies resource name, query string and representation from a base URI; the write methods
         * then add the auth header.
         */
        PartnerURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        @Override
        public PartnerURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public SystemResourceProto.Partner GET() throws ResourceException
        {
            return (SystemResourceProto.Partner) super.GET();
        }

        @Override
        public SystemResourceProto.Partner[] GETS() throws ResourceException
        {
            return (SystemResourceProto.Partner[]) super.GETS();
        }

        @Override
        public SystemResourceProto.Partner[] next() throws ResourceException
        {
            return (SystemResourceProto.Partner[]) super.next();
        }

        @Override
        public SystemResourceProto.Partner[] previous() throws ResourceException
        {
            return (SystemResourceProto.Partner[]) super.previous();
        }

        /**
         * Wraps the base POST result in a new PartnerURI and reapplies this handle's auth header.
         */
        public PartnerURI POST(SystemResourceProto.Partner m) throws ResourceException
        {
            URI uri =  super.POST(m);
            return new PartnerURI(uri).setAuthHeader(getAuthHeader());
        }
        public PartnerURI PUT(SystemResourceProto.Partner m) throws ResourceException
        {
            URI uri =  super.PUT(m);
            return new PartnerURI(uri).setAuthHeader(getAuthHeader());
        }
        public PartnerURI POSTONPUT(SystemResourceProto.Partner m) throws ResourceException
        {
            URI uri =  super.POSTONPUT(m);
            return new PartnerURI(uri).setAuthHeader(getAuthHeader());
        }

        public SystemResourceProto.Partner POSTnGET(SystemResourceProto.Partner m) throws ResourceException
        {
            return (SystemResourceProto.Partner) super.POSTnGET(m);
        }

        /**
         * Rebinds the text to the PartnerURIQueryString nested in this class, which shadows the
         * one declared on SystemResource.
         */
        @Override
        public PartnerURI setQueryString(String queryStr)
        {
            return this.setQueryString(new PartnerURIQueryString(this,queryStr));
        }

        @Override
        public PartnerURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public PartnerURI setQueryString(PartnerURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates the nested typed query string on first call and casts to that nested class.
         */
        @Override
        public PartnerURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new PartnerURIQueryString(this));
            }
            return (PartnerURIQueryString) super.getQueryString();
        }

        /**
         * Resolves a self URL with this handle's contexts; no auth header is applied.
         */
        public PartnerURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return new PartnerURI(uri);
        }

        public class PartnerURIQueryString extends QueryString
        {
            PartnerURI uri=null;

            public PartnerURIQueryString(PartnerURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public PartnerURIQueryString(PartnerURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public PartnerURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public PartnerURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its partner handle and returns it.
             */
            @Override
            public PartnerURI build()
            {
                return uri.setQueryString(this);
            }
        }

    }

        /**
         * Declared on SystemResource, so it is distinct from PartnerURI.PartnerURIQueryString and
         * needs an enclosing SystemResource instance to be created. PartnerURI's typed overload
         * accepts only the nested type, so this one is taken by the QueryString overload instead.
         */
        public class PartnerURIQueryString extends QueryString
        {
            PartnerURI uri=null;

            public PartnerURIQueryString(PartnerURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public PartnerURIQueryString(PartnerURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public PartnerURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public PartnerURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            @Override
            public PartnerURI build()
            {
                // Resolves to PartnerURI's setQueryString(QueryString), which re-parses this
                // object's text into a new nested query string; this object itself is not kept by
                // the URI.
                return uri.setQueryString(this);
            }
        }
}
