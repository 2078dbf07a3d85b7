package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Static factories and typed URI classes for the "accounts" service. Every URI class here passes
 * "accounts" to the base constructor and builds its path from segment names alternating with key
 * values, parent keys first.
 */
public class AgentResource extends Accounts
{

                                	/**
                                	 * Column and table names for each resource. Each column()
                                	 * returns the constant's own name, so renaming a constant
                                	 * changes the column name it stands for.
                                	 */
                                	public static class RESOURCE // No I18N
                                	{
                                						/**
                                						 * table() and the second argument of sqlname() must
                                						 * name the same table, "zaid". The third argument is
                                						 * passed to RESTUtil.checkROTable as given.
                                						 */
                                						public enum ZAID{
ZAID,
AUTH_TYPE;
public String column() 
{
return name();
}
public static String table() 
{
return "zaid";
}
public static String sqlname()
{
return RESTUtil.checkROTable("accounts","zaid","IAMZAID");
}
}
						
						/**
						 * Columns of "parentzaid". sqlname() repeats that table name for
						 * RESTUtil.checkROTable, so the two strings have to change together.
						 */
						public enum PARENTZAID{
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
						 * Columns of "email". The table name is written twice, in table() and in
						 * sqlname(), and both must match.
						 */
						public enum EMAIL{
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
						 * Columns of "orgupauthtoken". column() returns the constant name as it
						 * stands, so AUTH_TOKEN maps to a column of exactly that name.
						 */
						public enum ORGUPAUTHTOKEN{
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
						 * Columns of "username". As in the other enums, table() and sqlname() name
						 * the same table.
						 */
						public enum USERNAME{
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
						 * Columns of "iscticketscope". Keep the table string in table() and
						 * sqlname() identical.
						 */
						public enum ISCTICKETSCOPE{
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
						 * Columns of "zgid". Constant order and spelling follow the column names
						 * used by column().
						 */
						public enum ZGID{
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
						 * Columns of "domainvsauthsecret". The table name appears in both table()
						 * and sqlname().
						 */
						public enum DOMAINVSAUTHSECRET{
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
						 * Columns of "accountname". Both static methods name this table.
						 */
						public enum ACCOUNTNAME{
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
						 * Columns of "systemopenid". column() returns each constant's name
						 * unchanged.
						 */
						public enum SYSTEMOPENID{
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
						 * Columns of "zaaid". The table name is kept in step between table() and
						 * sqlname().
						 */
						public enum ZAAID{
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
						 * Columns of "zuid". The table name is kept in step between table() and
						 * sqlname().
						 */
						public enum ZUID{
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
						 * Columns of "iscticket". The table name is kept in step between table()
						 * and sqlname().
						 */
						public enum ISCTICKET{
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
						
						}
	
	
		/**
		 * The constructors are package-private, so code outside this package obtains a ZAIDURI
		 * through these factories.
		 */
		public static ZAIDURI getZAIDURI(Object zaid)
		{
			return  new ZAIDURI(zaid);
		}
		
		public static ZAIDURI getZAIDURI()
		{
			return  new ZAIDURI();
		}

																			/**
																			 * Typed handle on the ZAID resource of the
																			 * "accounts" service. Its methods delegate to the
																			 * base URI and only cast the results to
																			 * AgentResourceProto.ZAID types, or return ZAIDURI
																			 * so calls can be chained.
																			 */
																			public static class ZAIDURI extends URI
    {
    	
	    	/**
	    	 * Path for one ZAID: the segment name "ZAID" followed by the given key, passed to
	    	 * combine with '/' as separator.
	    	 */
	    	ZAIDURI(Object zaid)
					{
						super("accounts",combine('/',"ZAID",zaid));	    	}
	    	
	    	/**
	    	 * ZAID is the top segment, so this form takes no key at all and the path is the single
	    	 * segment "ZAID".
	    	 */
	    	ZAIDURI()
		    	{
		    		super("accounts",combine('/',"ZAID"));
		    	}
		    	
		    	/**
		    	 * Rewraps a URI returned by the base class so later calls come back typed. Only
		    	 * the resource name, query string and representation are copied. The auth header
		    	 * is not copied, which is why POST, PUT and POSTONPUT set it again on the new
		    	 * instance.
		    	 */
		    	ZAIDURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        // The cast selects this class's QueryString overload. That overload turns the
		        // source query string into its string form and rebuilds it as a ZAIDURIQueryString
		        // bound to this instance, so the two URIs do not share one query object.
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public ZAIDURI setAuthHeader(AuthHeader authHeader)
			{
				// Overridden only to return ZAIDURI, so setting the header can be chained with the
				// typed calls.
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return ZAID
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID GET   () throws ResourceException
			{
				// The base result is cast to the proto type. A null result passes through the cast
				// unchanged, and a row of another type throws ClassCastException.
				return (AgentResourceProto.ZAID)super.GET()	;
			}

			public AgentResourceProto.ZAID[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID[])(AgentResourceProto.ZAID[])super.GETS()	;
			}

			public AgentResourceProto.ZAID[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID[])(AgentResourceProto.ZAID[])super.next()	;
			}
			public AgentResourceProto.ZAID[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID[])(AgentResourceProto.ZAID[])super.previous()	;
			}
			public ZAIDURI POST (AgentResourceProto.ZAID m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// The wrapped URI starts without an auth header, so this URI's header is copied
				// onto it. Without that call, requests made through the returned URI would go out
				// without the header this one had.
				return new ZAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ZAIDURI PUT (AgentResourceProto.ZAID m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new ZAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ZAIDURI POSTONPUT (AgentResourceProto.ZAID m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new ZAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			
			/**
			 * Unlike POST, returns the base class's result cast to ZAID, not a URI.
			 */
			public AgentResourceProto.ZAID POSTnGET (AgentResourceProto.ZAID m) throws ResourceException
			{
				return (AgentResourceProto.ZAID)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return ZAIDURI instance.
		     **/
	       public ZAIDURI setQueryString(String queryStr)
	       {
		       // Builds a new typed query string from queryStr, bound to this URI, and replaces
		       // any earlier one.
		       return setQueryString(new ZAIDURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return ZAIDURI instance.
	         */
	       public ZAIDURI setQueryString(QueryString qs)
	       {
		       // Any QueryString, including one built for another URI, goes through its string
		       // form and is rebuilt as a ZAIDURIQueryString tied to this URI. Java picks
		       // overloads by static type, so a ZAIDURIQueryString held in a QueryString variable
		       // also takes this round trip instead of being stored as it is.
		       return setQueryString(qs.toString());
	       }
	      
	       public ZAIDURI setQueryString(ZAIDURIQueryString qs)
	       {
	       		// Stores the given object itself rather than a copy. Later setLimit or setCriteria
	       		// calls on that object change the query string this URI holds.
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public ZAIDURIQueryString getQueryString()
	       {
		       // Attaches an empty query string when none is set. This lets callers chain setLimit
		       // or setCriteria onto the result and have the change land on this URI.
		       if(!hasQueryString())
		       {
			       setQueryString(new ZAIDURIQueryString(this));
		       }
		        // Every setter in this class ends by storing a ZAIDURIQueryString, and that is
		        // what keeps this cast valid. A query string of any other type stored through the
		        // base class would make it throw ClassCastException.
		        return (ZAIDURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * Resolves selfUrl using this URI's REST context and switched remote context. Unlike
	        * POST and PUT, it does not copy the auth header onto the result.
	        */
	       public ZAIDURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new ZAIDURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI ZAID 
	         *
	         */
           public class ZAIDURIQueryString extends QueryString
            {
	            /**
	             * The URI that build() writes this query string back into. As an inner class, an
	             * instance also holds its enclosing ZAIDURI. Every constructor call in this class
	             * passes that same URI, so the two never differ here.
	             */
	            ZAIDURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public ZAIDURIQueryString(ZAIDURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public ZAIDURIQueryString(ZAIDURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return ZAIDURIQueryString
			      */   
			            public ZAIDURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return ZAIDURIQueryString
		   	 */
				public ZAIDURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the ZAIDURI after setup QueryString
	              * @return ZAIDURI
	              */	
		           public ZAIDURI build()
		           {
			           // Attaches this query string to its URI and returns that URI. A chain such
			           // as getQueryString().setCriteria(c).build() therefore ends with a usable
			           // ZAIDURI.
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static ParentZAIDURI getParentZAIDURI(Object zaid,Object parent_zaid)
		{
			return  new ParentZAIDURI(zaid,parent_zaid);
		}
		
		public static ParentZAIDURI getParentZAIDURI(Object zaid)
		{
			return  new ParentZAIDURI(zaid);
		}

																			/**
																			 * Typed handle on ParentZAID rows under one ZAID.
																			 * Results are cast to
																			 * AgentResourceProto.ZAID.ParentZAID, a type nested
																			 * the same way as the path.
																			 */
																			public static class ParentZAIDURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ParentZAID", parent_zaid. The parent key has to come
	    	 * first.
	    	 */
	    	ParentZAIDURI(Object zaid,Object parent_zaid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ParentZAID",parent_zaid));	    	}
	    	
	    	/**
	    	 * Without parent_zaid, the path ends at the "ParentZAID" segment with no key after it.
	    	 */
	    	ParentZAIDURI(Object zaid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ParentZAID"));	    	}
	    	
	    	
		    	/**
		    	 * Only the resource name, query string and representation are copied here. The
		    	 * auth header is not, so callers that wrap a base URI set it again.
		    	 */
		    	ParentZAIDURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        // The cast routes through the QueryString overload, which rebuilds the query
		        // string as a ParentZAIDURIQueryString bound to this instance.
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public ParentZAIDURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return PARENTZAID
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ParentZAID GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ParentZAID)super.GET()	;
			}

			public AgentResourceProto.ZAID.ParentZAID[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ParentZAID[])(AgentResourceProto.ZAID.ParentZAID[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ParentZAID[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ParentZAID[])(AgentResourceProto.ZAID.ParentZAID[])super.next()	;
			}
			public AgentResourceProto.ZAID.ParentZAID[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ParentZAID[])(AgentResourceProto.ZAID.ParentZAID[])super.previous()	;
			}
			public ParentZAIDURI POST (AgentResourceProto.ZAID.ParentZAID m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// The new instance lacks an auth header until this call copies this URI's header
				// onto it.
				return new ParentZAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ParentZAIDURI PUT (AgentResourceProto.ZAID.ParentZAID m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new ParentZAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ParentZAIDURI POSTONPUT (AgentResourceProto.ZAID.ParentZAID m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new ParentZAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ParentZAID POSTnGET (AgentResourceProto.ZAID.ParentZAID m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ParentZAID)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return ParentZAIDURI instance.
		     **/
	       public ParentZAIDURI setQueryString(String queryStr)
	       {
		       return setQueryString(new ParentZAIDURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return ParentZAIDURI instance.
	         */
	       public ParentZAIDURI setQueryString(QueryString qs)
	       {
		       // Any QueryString is converted through its string form and rebuilt as a
		       // ParentZAIDURIQueryString for this URI. The choice depends on static type, as in
		       // ZAIDURI.
		       return setQueryString(qs.toString());
	       }
	      
	       public ParentZAIDURI setQueryString(ParentZAIDURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public ParentZAIDURIQueryString getQueryString()
	       {
		       // Attaches an empty query string when none exists, so the cast below holds and
		       // chained changes apply to this URI.
		       if(!hasQueryString())
		       {
			       setQueryString(new ParentZAIDURIQueryString(this));
		       }
		        return (ParentZAIDURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * The result is built from selfUrl with this URI's contexts, and no auth header is
	        * copied onto it.
	        */
	       public ParentZAIDURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new ParentZAIDURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI PARENTZAID 
	         *
	         */
           public class ParentZAIDURIQueryString extends QueryString
            {
	            ParentZAIDURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public ParentZAIDURIQueryString(ParentZAIDURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public ParentZAIDURIQueryString(ParentZAIDURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return ParentZAIDURIQueryString
			      */   
			            public ParentZAIDURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return ParentZAIDURIQueryString
		   	 */
				public ParentZAIDURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the ParentZAIDURI after setup QueryString
	              * @return ParentZAIDURI
	              */	
		           public ParentZAIDURI build()
		           {
			           // Writes this query string back into its URI and returns that URI for
			           // further calls.
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static EmailURI getEmailURI(Object zaid,Object zuid,Object email_id)
		{
			return  new EmailURI(zaid,zuid,email_id);
		}
		
		public static EmailURI getEmailURI(Object zaid,Object zuid)
		{
			return  new EmailURI(zaid,zuid);
		}

																			/**
																			 * Typed handle on Email rows under one ZUID, which
																			 * sits under one ZAID. Results use
																			 * AgentResourceProto.ZAID.ZUID.Email.
																			 */
																			public static class EmailURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZUID", zuid, "Email", email_id. Both parent keys are
	    	 * required.
	    	 */
	    	EmailURI(Object zaid,Object zuid,Object email_id)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"Email",email_id));	    	}
	    	
	    	/**
	    	 * Without email_id, the path ends at the "Email" segment under the given zaid and
	    	 * zuid.
	    	 */
	    	EmailURI(Object zaid,Object zuid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"Email"));	    	}
	    	
	    	
		    	/**
		    	 * Copies name, query string and representation but not the auth header, which
		    	 * POST, PUT and POSTONPUT restore.
		    	 */
		    	EmailURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public EmailURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return EMAIL
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZUID.Email GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.Email)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZUID.Email[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.Email[])(AgentResourceProto.ZAID.ZUID.Email[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZUID.Email[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.Email[])(AgentResourceProto.ZAID.ZUID.Email[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZUID.Email[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.Email[])(AgentResourceProto.ZAID.ZUID.Email[])super.previous()	;
			}
			public EmailURI POST (AgentResourceProto.ZAID.ZUID.Email m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Restores this URI's auth header on the rewrapped result.
				return new EmailURI(uri).setAuthHeader(getAuthHeader());
			}
			public EmailURI PUT (AgentResourceProto.ZAID.ZUID.Email m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new EmailURI(uri).setAuthHeader(getAuthHeader());
			}
			public EmailURI POSTONPUT (AgentResourceProto.ZAID.ZUID.Email m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new EmailURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZUID.Email POSTnGET (AgentResourceProto.ZAID.ZUID.Email m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.Email)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return EmailURI instance.
		     **/
	       public EmailURI setQueryString(String queryStr)
	       {
		       return setQueryString(new EmailURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return EmailURI instance.
	         */
	       public EmailURI setQueryString(QueryString qs)
	       {
		       // Rebuilds any QueryString from its string form as an EmailURIQueryString bound to
		       // this URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public EmailURI setQueryString(EmailURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public EmailURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new EmailURIQueryString(this));
		       }
		        return (EmailURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * No auth header is copied onto the URI built from selfUrl.
	        */
	       public EmailURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new EmailURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI EMAIL 
	         *
	         */
           public class EmailURIQueryString extends QueryString
            {
	            EmailURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public EmailURIQueryString(EmailURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public EmailURIQueryString(EmailURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return EmailURIQueryString
			      */   
			            public EmailURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return EmailURIQueryString
		   	 */
				public EmailURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the EmailURI after setup QueryString
	              * @return EmailURI
	              */	
		           public EmailURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static OrgUPAuthTokenURI getOrgUPAuthTokenURI(Object zaid,Object zuid,Object auth_token)
		{
			return  new OrgUPAuthTokenURI(zaid,zuid,auth_token);
		}
		
		public static OrgUPAuthTokenURI getOrgUPAuthTokenURI(Object zaid,Object zuid)
		{
			return  new OrgUPAuthTokenURI(zaid,zuid);
		}

																			/**
																			 * Typed handle on OrgUPAuthToken rows under one ZUID
																			 * and ZAID. Results use
																			 * AgentResourceProto.ZAID.ZUID.OrgUPAuthToken.
																			 */
																			public static class OrgUPAuthTokenURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZUID", zuid, "OrgUPAuthToken", auth_token. The token
	    	 * value is the last path key.
	    	 */
	    	OrgUPAuthTokenURI(Object zaid,Object zuid,Object auth_token)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"OrgUPAuthToken",auth_token));	    	}
	    	
	    	/**
	    	 * Without auth_token, the path ends at the "OrgUPAuthToken" segment.
	    	 */
	    	OrgUPAuthTokenURI(Object zaid,Object zuid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"OrgUPAuthToken"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not part of what this constructor copies.
		    	 */
		    	OrgUPAuthTokenURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public OrgUPAuthTokenURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return ORGUPAUTHTOKEN
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken[])super.previous()	;
			}
			public OrgUPAuthTokenURI POST (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Copies this URI's auth header onto the rewrapped result.
				return new OrgUPAuthTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OrgUPAuthTokenURI PUT (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new OrgUPAuthTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OrgUPAuthTokenURI POSTONPUT (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new OrgUPAuthTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZUID.OrgUPAuthToken POSTnGET (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.OrgUPAuthToken)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return OrgUPAuthTokenURI instance.
		     **/
	       public OrgUPAuthTokenURI setQueryString(String queryStr)
	       {
		       return setQueryString(new OrgUPAuthTokenURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return OrgUPAuthTokenURI instance.
	         */
	       public OrgUPAuthTokenURI setQueryString(QueryString qs)
	       {
		       // A foreign QueryString is rebuilt from its string form, bound to this URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public OrgUPAuthTokenURI setQueryString(OrgUPAuthTokenURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public OrgUPAuthTokenURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new OrgUPAuthTokenURIQueryString(this));
		       }
		        return (OrgUPAuthTokenURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * The URI built from selfUrl carries no auth header from this one.
	        */
	       public OrgUPAuthTokenURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new OrgUPAuthTokenURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI ORGUPAUTHTOKEN 
	         *
	         */
           public class OrgUPAuthTokenURIQueryString extends QueryString
            {
	            OrgUPAuthTokenURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public OrgUPAuthTokenURIQueryString(OrgUPAuthTokenURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public OrgUPAuthTokenURIQueryString(OrgUPAuthTokenURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return OrgUPAuthTokenURIQueryString
			      */   
			            public OrgUPAuthTokenURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return OrgUPAuthTokenURIQueryString
		   	 */
				public OrgUPAuthTokenURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the OrgUPAuthTokenURI after setup QueryString
	              * @return OrgUPAuthTokenURI
	              */	
		           public OrgUPAuthTokenURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static UserNameURI getUserNameURI(Object zaid,Object zuid,Object user_name)
		{
			return  new UserNameURI(zaid,zuid,user_name);
		}
		
		public static UserNameURI getUserNameURI(Object zaid,Object zuid)
		{
			return  new UserNameURI(zaid,zuid);
		}

																			/**
																			 * Typed handle on UserName rows under one ZUID and
																			 * ZAID. Results use
																			 * AgentResourceProto.ZAID.ZUID.UserName.
																			 */
																			public static class UserNameURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZUID", zuid, "UserName", user_name.
	    	 */
	    	UserNameURI(Object zaid,Object zuid,Object user_name)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"UserName",user_name));	    	}
	    	
	    	/**
	    	 * Without user_name, the path ends at the "UserName" segment.
	    	 */
	    	UserNameURI(Object zaid,Object zuid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"UserName"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not copied, so callers that wrap a base URI set it again.
		    	 */
		    	UserNameURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public UserNameURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return USERNAME
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZUID.UserName GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.UserName)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZUID.UserName[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.UserName[])(AgentResourceProto.ZAID.ZUID.UserName[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZUID.UserName[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.UserName[])(AgentResourceProto.ZAID.ZUID.UserName[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZUID.UserName[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.UserName[])(AgentResourceProto.ZAID.ZUID.UserName[])super.previous()	;
			}
			public UserNameURI POST (AgentResourceProto.ZAID.ZUID.UserName m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Restores the auth header on the rewrapped result.
				return new UserNameURI(uri).setAuthHeader(getAuthHeader());
			}
			public UserNameURI PUT (AgentResourceProto.ZAID.ZUID.UserName m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new UserNameURI(uri).setAuthHeader(getAuthHeader());
			}
			public UserNameURI POSTONPUT (AgentResourceProto.ZAID.ZUID.UserName m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new UserNameURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZUID.UserName POSTnGET (AgentResourceProto.ZAID.ZUID.UserName m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.UserName)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return UserNameURI instance.
		     **/
	       public UserNameURI setQueryString(String queryStr)
	       {
		       return setQueryString(new UserNameURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return UserNameURI instance.
	         */
	       public UserNameURI setQueryString(QueryString qs)
	       {
		       // Rebuilt from the string form so the stored object is always a
		       // UserNameURIQueryString.
		       return setQueryString(qs.toString());
	       }
	      
	       public UserNameURI setQueryString(UserNameURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public UserNameURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new UserNameURIQueryString(this));
		       }
		        return (UserNameURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * No auth header is copied onto the new URI.
	        */
	       public UserNameURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new UserNameURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI USERNAME 
	         *
	         */
           public class UserNameURIQueryString extends QueryString
            {
	            UserNameURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public UserNameURIQueryString(UserNameURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public UserNameURIQueryString(UserNameURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return UserNameURIQueryString
			      */   
			            public UserNameURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return UserNameURIQueryString
		   	 */
				public UserNameURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the UserNameURI after setup QueryString
	              * @return UserNameURI
	              */	
		           public UserNameURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static ISCTicketScopeURI getISCTicketScopeURI(Object zaid,Object zuid,Object isc_ticket,Object scope_id)
		{
			return  new ISCTicketScopeURI(zaid,zuid,isc_ticket,scope_id);
		}
		
		public static ISCTicketScopeURI getISCTicketScopeURI(Object zaid,Object zuid,Object isc_ticket)
		{
			return  new ISCTicketScopeURI(zaid,zuid,isc_ticket);
		}

																			/**
																			 * Typed handle on ISCTicketScope rows, the deepest
																			 * path in this class: ZAID, then ZUID, then
																			 * ISCTicket, then scope.
																			 */
																			public static class ISCTicketScopeURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZUID", zuid, "ISCTicket", isc_ticket, "ISCTicketScope",
	    	 * scope_id. The four keys have to be passed in that order.
	    	 */
	    	ISCTicketScopeURI(Object zaid,Object zuid,Object isc_ticket,Object scope_id)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"ISCTicket",isc_ticket,"ISCTicketScope",scope_id));	    	}
	    	
	    	/**
	    	 * Without scope_id, the path ends at the "ISCTicketScope" segment under the given
	    	 * ticket.
	    	 */
	    	ISCTicketScopeURI(Object zaid,Object zuid,Object isc_ticket)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"ISCTicket",isc_ticket,"ISCTicketScope"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not copied here, which is why POST, PUT and POSTONPUT set it
		    	 * again.
		    	 */
		    	ISCTicketScopeURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public ISCTicketScopeURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return ISCTICKETSCOPE
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope[])super.previous()	;
			}
			public ISCTicketScopeURI POST (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Copies this URI's auth header onto the rewrapped result.
				return new ISCTicketScopeURI(uri).setAuthHeader(getAuthHeader());
			}
			public ISCTicketScopeURI PUT (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new ISCTicketScopeURI(uri).setAuthHeader(getAuthHeader());
			}
			public ISCTicketScopeURI POSTONPUT (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new ISCTicketScopeURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope POSTnGET (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return ISCTicketScopeURI instance.
		     **/
	       public ISCTicketScopeURI setQueryString(String queryStr)
	       {
		       return setQueryString(new ISCTicketScopeURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return ISCTicketScopeURI instance.
	         */
	       public ISCTicketScopeURI setQueryString(QueryString qs)
	       {
		       // Rebuilt from the string form as an ISCTicketScopeURIQueryString bound to this
		       // URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public ISCTicketScopeURI setQueryString(ISCTicketScopeURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public ISCTicketScopeURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new ISCTicketScopeURIQueryString(this));
		       }
		        return (ISCTicketScopeURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * No auth header is copied onto the URI built from selfUrl.
	        */
	       public ISCTicketScopeURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new ISCTicketScopeURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI ISCTICKETSCOPE 
	         *
	         */
           public class ISCTicketScopeURIQueryString extends QueryString
            {
	            ISCTicketScopeURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public ISCTicketScopeURIQueryString(ISCTicketScopeURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public ISCTicketScopeURIQueryString(ISCTicketScopeURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return ISCTicketScopeURIQueryString
			      */   
			            public ISCTicketScopeURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return ISCTicketScopeURIQueryString
		   	 */
				public ISCTicketScopeURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the ISCTicketScopeURI after setup QueryString
	              * @return ISCTicketScopeURI
	              */	
		           public ISCTicketScopeURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static ZGIDURI getZGIDURI(Object zaid,Object zgid)
		{
			return  new ZGIDURI(zaid,zgid);
		}
		
		public static ZGIDURI getZGIDURI(Object zaid)
		{
			return  new ZGIDURI(zaid);
		}

																			/**
																			 * Typed handle on ZGID rows under one ZAID. Results
																			 * use AgentResourceProto.ZAID.ZGID.
																			 */
																			public static class ZGIDURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZGID", zgid.
	    	 */
	    	ZGIDURI(Object zaid,Object zgid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZGID",zgid));	    	}
	    	
	    	/**
	    	 * Without zgid, the path ends at the "ZGID" segment.
	    	 */
	    	ZGIDURI(Object zaid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZGID"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not copied by this constructor.
		    	 */
		    	ZGIDURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public ZGIDURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return ZGID
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZGID GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZGID)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZGID[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZGID[])(AgentResourceProto.ZAID.ZGID[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZGID[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZGID[])(AgentResourceProto.ZAID.ZGID[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZGID[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZGID[])(AgentResourceProto.ZAID.ZGID[])super.previous()	;
			}
			public ZGIDURI POST (AgentResourceProto.ZAID.ZGID m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Restores this URI's auth header on the rewrapped result.
				return new ZGIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ZGIDURI PUT (AgentResourceProto.ZAID.ZGID m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new ZGIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ZGIDURI POSTONPUT (AgentResourceProto.ZAID.ZGID m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new ZGIDURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZGID POSTnGET (AgentResourceProto.ZAID.ZGID m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZGID)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return ZGIDURI instance.
		     **/
	       public ZGIDURI setQueryString(String queryStr)
	       {
		       return setQueryString(new ZGIDURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return ZGIDURI instance.
	         */
	       public ZGIDURI setQueryString(QueryString qs)
	       {
		       // Any QueryString is rebuilt from its string form for this URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public ZGIDURI setQueryString(ZGIDURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public ZGIDURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new ZGIDURIQueryString(this));
		       }
		        return (ZGIDURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * The result carries no auth header from this URI.
	        */
	       public ZGIDURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new ZGIDURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI ZGID 
	         *
	         */
           public class ZGIDURIQueryString extends QueryString
            {
	            ZGIDURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public ZGIDURIQueryString(ZGIDURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public ZGIDURIQueryString(ZGIDURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return ZGIDURIQueryString
			      */   
			            public ZGIDURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return ZGIDURIQueryString
		   	 */
				public ZGIDURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the ZGIDURI after setup QueryString
	              * @return ZGIDURI
	              */	
		           public ZGIDURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		/**
		 * Argument order follows the path: zaid, then account_name, then auth_secret.
		 */
		public static DomainVsAuthSecretURI getDomainVsAuthSecretURI(Object zaid,Object account_name,Object auth_secret)
		{
			return  new DomainVsAuthSecretURI(zaid,account_name,auth_secret);
		}
		
		public static DomainVsAuthSecretURI getDomainVsAuthSecretURI(Object zaid,Object account_name)
		{
			return  new DomainVsAuthSecretURI(zaid,account_name);
		}

																			/**
																			 * Typed handle on DomainVsAuthSecret rows. Its
																			 * parent is AccountName under ZAID, not ZUID, and
																			 * results use
																			 * AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret.
																			 */
																			public static class DomainVsAuthSecretURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "AccountName", account_name, "DomainVsAuthSecret",
	    	 * auth_secret.
	    	 */
	    	DomainVsAuthSecretURI(Object zaid,Object account_name,Object auth_secret)
					{
						super("accounts",combine('/',"ZAID",zaid,"AccountName",account_name,"DomainVsAuthSecret",auth_secret));	    	}
	    	
	    	/**
	    	 * Without auth_secret, the path ends at the "DomainVsAuthSecret" segment under the
	    	 * given account name.
	    	 */
	    	DomainVsAuthSecretURI(Object zaid,Object account_name)
					{
						super("accounts",combine('/',"ZAID",zaid,"AccountName",account_name,"DomainVsAuthSecret"));	    	}
	    	
	    	
		    	/**
		    	 * Name, query string and representation are copied, but not the auth header.
		    	 */
		    	DomainVsAuthSecretURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public DomainVsAuthSecretURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return DOMAINVSAUTHSECRET
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret)super.GET()	;
			}

			public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])(AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])(AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])super.next()	;
			}
			public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])(AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret[])super.previous()	;
			}
			public DomainVsAuthSecretURI POST (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Copies the auth header onto the rewrapped result.
				return new DomainVsAuthSecretURI(uri).setAuthHeader(getAuthHeader());
			}
			public DomainVsAuthSecretURI PUT (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new DomainVsAuthSecretURI(uri).setAuthHeader(getAuthHeader());
			}
			public DomainVsAuthSecretURI POSTONPUT (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new DomainVsAuthSecretURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret POSTnGET (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return DomainVsAuthSecretURI instance.
		     **/
	       public DomainVsAuthSecretURI setQueryString(String queryStr)
	       {
		       return setQueryString(new DomainVsAuthSecretURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return DomainVsAuthSecretURI instance.
	         */
	       public DomainVsAuthSecretURI setQueryString(QueryString qs)
	       {
		       // Rebuilt from the string form as a DomainVsAuthSecretURIQueryString bound to this
		       // URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public DomainVsAuthSecretURI setQueryString(DomainVsAuthSecretURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public DomainVsAuthSecretURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new DomainVsAuthSecretURIQueryString(this));
		       }
		        return (DomainVsAuthSecretURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * No auth header is copied onto the URI built from selfUrl.
	        */
	       public DomainVsAuthSecretURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new DomainVsAuthSecretURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI DOMAINVSAUTHSECRET 
	         *
	         */
           public class DomainVsAuthSecretURIQueryString extends QueryString
            {
	            DomainVsAuthSecretURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public DomainVsAuthSecretURIQueryString(DomainVsAuthSecretURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public DomainVsAuthSecretURIQueryString(DomainVsAuthSecretURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return DomainVsAuthSecretURIQueryString
			      */   
			            public DomainVsAuthSecretURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return DomainVsAuthSecretURIQueryString
		   	 */
				public DomainVsAuthSecretURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the DomainVsAuthSecretURI after setup QueryString
	              * @return DomainVsAuthSecretURI
	              */	
		           public DomainVsAuthSecretURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static AccountNameURI getAccountNameURI(Object zaid,Object account_name)
		{
			return  new AccountNameURI(zaid,account_name);
		}
		
		public static AccountNameURI getAccountNameURI(Object zaid)
		{
			return  new AccountNameURI(zaid);
		}

																			/**
																			 * Typed handle on AccountName rows under one ZAID.
																			 * It is also the parent path of
																			 * DomainVsAuthSecretURI.
																			 */
																			public static class AccountNameURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "AccountName", account_name.
	    	 */
	    	AccountNameURI(Object zaid,Object account_name)
					{
						super("accounts",combine('/',"ZAID",zaid,"AccountName",account_name));	    	}
	    	
	    	/**
	    	 * Without account_name, the path ends at the "AccountName" segment.
	    	 */
	    	AccountNameURI(Object zaid)
					{
						super("accounts",combine('/',"ZAID",zaid,"AccountName"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not copied by this constructor.
		    	 */
		    	AccountNameURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public AccountNameURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return ACCOUNTNAME
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.AccountName GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName)super.GET()	;
			}

			public AgentResourceProto.ZAID.AccountName[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName[])(AgentResourceProto.ZAID.AccountName[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.AccountName[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName[])(AgentResourceProto.ZAID.AccountName[])super.next()	;
			}
			public AgentResourceProto.ZAID.AccountName[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName[])(AgentResourceProto.ZAID.AccountName[])super.previous()	;
			}
			public AccountNameURI POST (AgentResourceProto.ZAID.AccountName m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Restores the auth header on the rewrapped result.
				return new AccountNameURI(uri).setAuthHeader(getAuthHeader());
			}
			public AccountNameURI PUT (AgentResourceProto.ZAID.AccountName m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new AccountNameURI(uri).setAuthHeader(getAuthHeader());
			}
			public AccountNameURI POSTONPUT (AgentResourceProto.ZAID.AccountName m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new AccountNameURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.AccountName POSTnGET (AgentResourceProto.ZAID.AccountName m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.AccountName)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return AccountNameURI instance.
		     **/
	       public AccountNameURI setQueryString(String queryStr)
	       {
		       return setQueryString(new AccountNameURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return AccountNameURI instance.
	         */
	       public AccountNameURI setQueryString(QueryString qs)
	       {
		       // Any QueryString is rebuilt from its string form for this URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public AccountNameURI setQueryString(AccountNameURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public AccountNameURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new AccountNameURIQueryString(this));
		       }
		        return (AccountNameURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * The result carries no auth header from this URI.
	        */
	       public AccountNameURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new AccountNameURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI ACCOUNTNAME 
	         *
	         */
           public class AccountNameURIQueryString extends QueryString
            {
	            AccountNameURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public AccountNameURIQueryString(AccountNameURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public AccountNameURIQueryString(AccountNameURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return AccountNameURIQueryString
			      */   
			            public AccountNameURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return AccountNameURIQueryString
		   	 */
				public AccountNameURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the AccountNameURI after setup QueryString
	              * @return AccountNameURI
	              */	
		           public AccountNameURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static SystemOpenIdURI getSystemOpenIdURI(Object zaid,Object zuid,Object open_id_apl)
		{
			return  new SystemOpenIdURI(zaid,zuid,open_id_apl);
		}
		
		public static SystemOpenIdURI getSystemOpenIdURI(Object zaid,Object zuid)
		{
			return  new SystemOpenIdURI(zaid,zuid);
		}

																			/**
																			 * Typed handle on SystemOpenId rows under one ZUID
																			 * and ZAID. Its path key is open_id_apl, not
																			 * OPEN_ID.
																			 */
																			public static class SystemOpenIdURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZUID", zuid, "SystemOpenId", open_id_apl.
	    	 */
	    	SystemOpenIdURI(Object zaid,Object zuid,Object open_id_apl)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"SystemOpenId",open_id_apl));	    	}
	    	
	    	/**
	    	 * Without open_id_apl, the path ends at the "SystemOpenId" segment.
	    	 */
	    	SystemOpenIdURI(Object zaid,Object zuid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"SystemOpenId"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not copied by this constructor.
		    	 */
		    	SystemOpenIdURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public SystemOpenIdURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return SYSTEMOPENID
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZUID.SystemOpenId GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.SystemOpenId)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZUID.SystemOpenId[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.SystemOpenId[])(AgentResourceProto.ZAID.ZUID.SystemOpenId[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZUID.SystemOpenId[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.SystemOpenId[])(AgentResourceProto.ZAID.ZUID.SystemOpenId[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZUID.SystemOpenId[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.SystemOpenId[])(AgentResourceProto.ZAID.ZUID.SystemOpenId[])super.previous()	;
			}
			public SystemOpenIdURI POST (AgentResourceProto.ZAID.ZUID.SystemOpenId m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Copies the auth header onto the rewrapped result.
				return new SystemOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			public SystemOpenIdURI PUT (AgentResourceProto.ZAID.ZUID.SystemOpenId m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new SystemOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			public SystemOpenIdURI POSTONPUT (AgentResourceProto.ZAID.ZUID.SystemOpenId m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new SystemOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZUID.SystemOpenId POSTnGET (AgentResourceProto.ZAID.ZUID.SystemOpenId m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.SystemOpenId)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return SystemOpenIdURI instance.
		     **/
	       public SystemOpenIdURI setQueryString(String queryStr)
	       {
		       return setQueryString(new SystemOpenIdURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return SystemOpenIdURI instance.
	         */
	       public SystemOpenIdURI setQueryString(QueryString qs)
	       {
		       // Rebuilt from the string form as a SystemOpenIdURIQueryString bound to this URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public SystemOpenIdURI setQueryString(SystemOpenIdURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public SystemOpenIdURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new SystemOpenIdURIQueryString(this));
		       }
		        return (SystemOpenIdURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * No auth header is copied onto the new URI.
	        */
	       public SystemOpenIdURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new SystemOpenIdURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI SYSTEMOPENID 
	         *
	         */
           public class SystemOpenIdURIQueryString extends QueryString
            {
	            SystemOpenIdURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public SystemOpenIdURIQueryString(SystemOpenIdURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public SystemOpenIdURIQueryString(SystemOpenIdURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return SystemOpenIdURIQueryString
			      */   
			            public SystemOpenIdURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return SystemOpenIdURIQueryString
		   	 */
				public SystemOpenIdURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the SystemOpenIdURI after setup QueryString
	              * @return SystemOpenIdURI
	              */	
		           public SystemOpenIdURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static ZAAIDURI getZAAIDURI(Object zaid,Object zaaid)
		{
			return  new ZAAIDURI(zaid,zaaid);
		}
		
		public static ZAAIDURI getZAAIDURI(Object zaid)
		{
			return  new ZAAIDURI(zaid);
		}

																			/**
																			 * Typed handle on ZAAID rows under one ZAID. Results
																			 * use AgentResourceProto.ZAID.ZAAID.
																			 */
																			public static class ZAAIDURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZAAID", zaaid.
	    	 */
	    	ZAAIDURI(Object zaid,Object zaaid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZAAID",zaaid));	    	}
	    	
	    	/**
	    	 * Without zaaid, the path ends at the "ZAAID" segment.
	    	 */
	    	ZAAIDURI(Object zaid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZAAID"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not copied by this constructor.
		    	 */
		    	ZAAIDURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public ZAAIDURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return ZAAID
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZAAID GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZAAID)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZAAID[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZAAID[])(AgentResourceProto.ZAID.ZAAID[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZAAID[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZAAID[])(AgentResourceProto.ZAID.ZAAID[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZAAID[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZAAID[])(AgentResourceProto.ZAID.ZAAID[])super.previous()	;
			}
			public ZAAIDURI POST (AgentResourceProto.ZAID.ZAAID m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Restores the auth header on the rewrapped result.
				return new ZAAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ZAAIDURI PUT (AgentResourceProto.ZAID.ZAAID m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new ZAAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ZAAIDURI POSTONPUT (AgentResourceProto.ZAID.ZAAID m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new ZAAIDURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZAAID POSTnGET (AgentResourceProto.ZAID.ZAAID m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZAAID)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return ZAAIDURI instance.
		     **/
	       public ZAAIDURI setQueryString(String queryStr)
	       {
		       return setQueryString(new ZAAIDURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return ZAAIDURI instance.
	         */
	       public ZAAIDURI setQueryString(QueryString qs)
	       {
		       // Any QueryString is rebuilt from its string form for this URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public ZAAIDURI setQueryString(ZAAIDURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public ZAAIDURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new ZAAIDURIQueryString(this));
		       }
		        return (ZAAIDURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * The result carries no auth header from this URI.
	        */
	       public ZAAIDURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new ZAAIDURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI ZAAID 
	         *
	         */
           public class ZAAIDURIQueryString extends QueryString
            {
	            ZAAIDURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public ZAAIDURIQueryString(ZAAIDURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public ZAAIDURIQueryString(ZAAIDURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return ZAAIDURIQueryString
			      */   
			            public ZAAIDURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return ZAAIDURIQueryString
		   	 */
				public ZAAIDURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the ZAAIDURI after setup QueryString
	              * @return ZAAIDURI
	              */	
		           public ZAAIDURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static ZUIDURI getZUIDURI(Object zaid,Object zuid)
		{
			return  new ZUIDURI(zaid,zuid);
		}
		
		public static ZUIDURI getZUIDURI(Object zaid)
		{
			return  new ZUIDURI(zaid);
		}

																			/**
																			 * Typed handle on ZUID rows under one ZAID. It is
																			 * the parent path of the Email, OrgUPAuthToken,
																			 * UserName, SystemOpenId and ISCTicket URIs.
																			 */
																			public static class ZUIDURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZUID", zuid.
	    	 */
	    	ZUIDURI(Object zaid,Object zuid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid));	    	}
	    	
	    	/**
	    	 * Without zuid, the path ends at the "ZUID" segment.
	    	 */
	    	ZUIDURI(Object zaid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not copied by this constructor.
		    	 */
		    	ZUIDURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public ZUIDURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return ZUID
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZUID GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZUID[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID[])(AgentResourceProto.ZAID.ZUID[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZUID[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID[])(AgentResourceProto.ZAID.ZUID[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZUID[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID[])(AgentResourceProto.ZAID.ZUID[])super.previous()	;
			}
			public ZUIDURI POST (AgentResourceProto.ZAID.ZUID m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Copies the auth header onto the rewrapped result.
				return new ZUIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ZUIDURI PUT (AgentResourceProto.ZAID.ZUID m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new ZUIDURI(uri).setAuthHeader(getAuthHeader());
			}
			public ZUIDURI POSTONPUT (AgentResourceProto.ZAID.ZUID m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new ZUIDURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZUID POSTnGET (AgentResourceProto.ZAID.ZUID m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return ZUIDURI instance.
		     **/
	       public ZUIDURI setQueryString(String queryStr)
	       {
		       return setQueryString(new ZUIDURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return ZUIDURI instance.
	         */
	       public ZUIDURI setQueryString(QueryString qs)
	       {
		       // Rebuilt from the string form as a ZUIDURIQueryString bound to this URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public ZUIDURI setQueryString(ZUIDURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public ZUIDURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new ZUIDURIQueryString(this));
		       }
		        return (ZUIDURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * No auth header is copied onto the URI built from selfUrl.
	        */
	       public ZUIDURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new ZUIDURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI ZUID 
	         *
	         */
           public class ZUIDURIQueryString extends QueryString
            {
	            ZUIDURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public ZUIDURIQueryString(ZUIDURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public ZUIDURIQueryString(ZUIDURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return ZUIDURIQueryString
			      */   
			            public ZUIDURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return ZUIDURIQueryString
		   	 */
				public ZUIDURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the ZUIDURI after setup QueryString
	              * @return ZUIDURI
	              */	
		           public ZUIDURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

    
		public static ISCTicketURI getISCTicketURI(Object zaid,Object zuid,Object isc_ticket)
		{
			return  new ISCTicketURI(zaid,zuid,isc_ticket);
		}
		
		public static ISCTicketURI getISCTicketURI(Object zaid,Object zuid)
		{
			return  new ISCTicketURI(zaid,zuid);
		}

																			/**
																			 * Typed handle on ISCTicket rows under one ZUID and
																			 * ZAID. It is the parent path of ISCTicketScopeURI.
																			 */
																			public static class ISCTicketURI extends URI
    {
    	
	    	/**
	    	 * Path order is "ZAID", zaid, "ZUID", zuid, "ISCTicket", isc_ticket.
	    	 */
	    	ISCTicketURI(Object zaid,Object zuid,Object isc_ticket)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"ISCTicket",isc_ticket));	    	}
	    	
	    	/**
	    	 * Without isc_ticket, the path ends at the "ISCTicket" segment.
	    	 */
	    	ISCTicketURI(Object zaid,Object zuid)
					{
						super("accounts",combine('/',"ZAID",zaid,"ZUID",zuid,"ISCTicket"));	    	}
	    	
	    	
		    	/**
		    	 * The auth header is not copied by this constructor.
		    	 */
		    	ISCTicketURI(URI uri)
	        {
		        super("accounts", uri.getUniqueResourceName());
		        setQueryString((QueryString) uri.getQueryString());
		        setRepresentation(uri.getRepresentation());
	        }

		    // Sets the AuthHeader of this URI
			public ISCTicketURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
    		/**
			 * Attempts to fetch a single row value which satisfies the parameters in the URI 
			 * @return ISCTICKET
			 * @throws ResourceException
			 */
			public AgentResourceProto.ZAID.ZUID.ISCTicket GET   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket)super.GET()	;
			}

			public AgentResourceProto.ZAID.ZUID.ISCTicket[] GETS   () throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket[])(AgentResourceProto.ZAID.ZUID.ISCTicket[])super.GETS()	;
			}

			public AgentResourceProto.ZAID.ZUID.ISCTicket[] next() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket[])(AgentResourceProto.ZAID.ZUID.ISCTicket[])super.next()	;
			}
			public AgentResourceProto.ZAID.ZUID.ISCTicket[] previous() throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket[])(AgentResourceProto.ZAID.ZUID.ISCTicket[])super.previous()	;
			}
			public ISCTicketURI POST (AgentResourceProto.ZAID.ZUID.ISCTicket m) throws ResourceException
			{
				URI uri =  super.POST(m);
				// Restores the auth header on the rewrapped result.
				return new ISCTicketURI(uri).setAuthHeader(getAuthHeader());
			}
			public ISCTicketURI PUT (AgentResourceProto.ZAID.ZUID.ISCTicket m) throws ResourceException
			{
				URI uri = super.PUT(m);
				return new ISCTicketURI(uri).setAuthHeader(getAuthHeader());
			}
			public ISCTicketURI POSTONPUT (AgentResourceProto.ZAID.ZUID.ISCTicket m) throws ResourceException
			{
				URI uri = super.POSTONPUT(m);
				return new ISCTicketURI(uri).setAuthHeader(getAuthHeader());
			}
			
			public AgentResourceProto.ZAID.ZUID.ISCTicket POSTnGET (AgentResourceProto.ZAID.ZUID.ISCTicket m) throws ResourceException
			{
				return (AgentResourceProto.ZAID.ZUID.ISCTicket)super.POSTnGET(m)	;
			}
												          
		    /**
		     * Sets The QueryString to be used along with the request
		     * @param queryStr as String
		     * @return ISCTicketURI instance.
		     **/
	       public ISCTicketURI setQueryString(String queryStr)
	       {
		       return setQueryString(new ISCTicketURIQueryString(this,queryStr));
	       }
	       
	        /**
	         * Sets QueryString for this URI as a QueryString Object
	         * @param qs as QueryString
	         * @return ISCTicketURI instance.
	         */
	       public ISCTicketURI setQueryString(QueryString qs)
	       {
		       // Any QueryString is rebuilt from its string form for this URI.
		       return setQueryString(qs.toString());
	       }
	      
	       public ISCTicketURI setQueryString(ISCTicketURIQueryString qs)
	       {
	       		super.setQueryString(qs);
		        return this;
	       }
	        
	      /**
	       * Returns The QueryString set to this URI
	       * @return QueryString as QueryString
	       */
	       public ISCTicketURIQueryString getQueryString()
	       {
		       // Lazily attaches an empty typed query string so the cast below holds.
		       if(!hasQueryString())
		       {
			       setQueryString(new ISCTicketURIQueryString(this));
		       }
		        return (ISCTicketURIQueryString)super.getQueryString();
	       }
	       
	       /**
	        * The result carries no auth header from this URI.
	        */
	       public ISCTicketURI getInstance(String selfUrl)
	        {
		        URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		        return new ISCTicketURI(uri);
	        }
														       
														          /**
	         * QueryString for the URI ISCTICKET 
	         *
	         */
           public class ISCTicketURIQueryString extends QueryString
            {
	            ISCTicketURI uri = null;
	            /**
	             * constructor
	             * @param uri as URI
	             */
    			public ISCTicketURIQueryString(ISCTicketURI uri)
		            {
			            super(uri);
			            this.uri = uri;
		            }
		        /**
		         * constructor
		         * @param uri as URI
		         * @param queryStr as String
		         */    
		            public ISCTicketURIQueryString(ISCTicketURI uri, String queryStr)
			            {
				            super(uri,queryStr);
				            this.uri = uri;
			            }
			            
			     /**
			      * set the limit for this QueryString
			      * @param startIndex as int
			      * @param noOfResults as int
			      *@return ISCTicketURIQueryString
			      */   
			            public ISCTicketURIQueryString setLimit(int startIndex ,int noOfResults)
			            {
				            super.setLimit(startIndex,noOfResults);
				            return this;
			            }
		   	/**
		   	 * Set Criteria for this QueryString.
		   	 * @param criteria
		   	 * @return ISCTicketURIQueryString
		   	 */
				public ISCTicketURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this; 
				}
            	/**
	              * To get the ISCTicketURI after setup QueryString
	              * @return ISCTicketURI
	              */	
		           public ISCTicketURI build()
		           {
			           return uri.setQueryString(this);
		           }
          }
          
					        
    		
    }
            

	        
}
