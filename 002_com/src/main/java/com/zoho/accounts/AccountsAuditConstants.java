/*
 * Holds the fixed codes used when writing audit records: a digest key name and enums for the
 * source of a failed sign-in, alert sources, request origin, ticket kind, resource groups, feature
 * statistics, signup kind, suspicious cause, close operations and sign-in stage. Each enum maps
 * its constants to an int or to strings. Two enums read a stored int back: SignInFailedRequestType
 * returns null for an unknown code, while AuditRequestType returns DEFAULT.
 */
package com.zoho.accounts;

public class AccountsAuditConstants
{
	public static final String AUDIT_TOKEN_DIGEST = "audit_token_digest";

    /**
     * FAILURE_VIA_RELOGIN (4) is a relogin not told apart as web or mobile.
     */
    public enum SignInFailedRequestType 
    {
    	 FAILURE_VIA_WEB_LOGIN(1),
         FAILURE_VIA_VERIFY_PASSWORD(2),
         FAILURE_VIA_VERIFY_APPPASSWORD(3),
         FAILURE_VIA_RELOGIN(4),
         FAILURE_VIA_WEB_RELOGIN(5),
         FAILURE_VIA_MOBILE_RELOGIN(6),
         FAILURE_VIA_MOBILE_LOGIN(7),
         FAILURE_VIA_API_LOGIN(8);
        
        /**
         * The -1 start value is overwritten by every constant's constructor.
         */
        private int value = -1;
        private SignInFailedRequestType( int value )
        {
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
        public boolean isRelogin()
        {
        	// The relogin codes 4, 5 and 6 count as relogin.
        	return value == FAILURE_VIA_RELOGIN.value || value == FAILURE_VIA_WEB_RELOGIN.value || value == FAILURE_VIA_MOBILE_RELOGIN.value ;
        }
        /**
         * Linear scan over the constants: 5 gives FAILURE_VIA_WEB_RELOGIN, while 9 or -1 gives
         * null, so callers must handle null.
         */
        public static SignInFailedRequestType getInstance( int type )
        {
            if( type != -1 )
            {
                for( SignInFailedRequestType err : SignInFailedRequestType.values() )
                {
                    if( type == err.getValue() )
                    {
                        return err;
                    }
                }
            }
            return null;
        }
    }
	
    /**
     * The audits a push alert comes from; the prefix starts the id of the alert's audit entry.
     */
    public enum NotificationAlertType
    {
        UserAudit,
        ResourceAudit;

        public String getPrefix()
        {
            // The prefix is the constant's own name, so renaming a constant changes the prefix of
            // new audit ids.
            return name();
        }
    }

    public enum AuditRequestType
    {
        /**
         * DEFAULT (-1) covers both an unset origin and any code with no match.
         */
        DEFAULT(-1),
        IS_SERVER(0),
        IS_AGENT(1);
        int type = -1;
        private AuditRequestType(int type)
        {
            this.type = type;
        }
        public int getType()
        {
            return type;
        };
        
        /**
         * Never returns null: 1 gives IS_AGENT, while 7 falls through to DEFAULT.
         */
        public static AuditRequestType getRequestType(int type) 
        {
			for ( AuditRequestType reqType : values() ) 
			{
				if ( type == reqType.getType() ) 
				{
					return reqType;
				}
			}
			
			return DEFAULT;
		}
    };

    public enum TicketType
    {
        COOKIE_TICKET(0),
        APT_TICKET(1);
        
        int value = 0;
        
        private TicketType(int value)
        {
            this.value = value;
        }

        public int getType()
        {
            return this.value;
        }

        /**
         * APT_TICKET for a ticket of the token pair API, COOKIE_TICKET for any other.
         */
        public static TicketType getTicketType(String ticket)
        {
            // The kind depends only on whether AccountsUtil sees the ticket as a token pair API
            // ticket.
            return AccountsUtil.isTokenPairAPI(ticket) ? APT_TICKET : COOKIE_TICKET;
        }
        
    }
    
	/**
	 * Each category groups the resource names whose audits fall under it; getValues hands out the
	 * enum's own array, so callers must not change its entries.
	 */
	public enum ResourceType {
		PROFILE( new String[] { "user", "address", "userextendedinfo", "password", "location", "designation" }),
		GROUP( new String[] { "groupmember" }),
		ORGINFO( new String[] { "domain" }),
		SECURITY( new String[] { "authdomain" , "authdomainsignup" , "authsecret" , "saml" ,"authorizedip" ,"passwordpolicy" ,"userdomain" ,"authdomainpolicy" ,"mfapolicy" , "jwtconfiguration" , "whitelistedclients"});

		String[] val;

		private ResourceType(String[] val) 
		{
			this.val = val;
		}

		public String[] getValues() 
		{
			return val;
		}
	}

	public enum FeatureStatisticsAudit
    {
    	/**
    	 * Codes 1 to 6, read through getAsInt; there is no lookup from code back to constant.
    	 */
    	AccountRecoveryAudit(1),
    	SignupFailureAudit(2),
    	SignupSuccessAudit(3),
		AMFAAudit(4),
		ContactAdminAudit(5),
		AMFAARMScoreAudit(6);
    	
        private int type;

        private FeatureStatisticsAudit(int type)
        {
            this.type = type;
        }
        
        public int getAsInt()
        {
            return this.type ;
        }
    }
	
	public enum AuditSignupType
	{
		/**
		 * Signup kinds use codes 1 to 7.
		 */
		SIGN_UP(1), INVITATION(2), FEDERATED_SIGNUP(3), SERVICEORG_INVITATION(4), ORGUSER_INVITATION(5),GROUP_INVITATION(6), MOB_SIGNUP(7);
		
		private int signupType = 0;
		AuditSignupType(int signupType)
		{
			this.signupType = signupType;
		}
		
		public int getValue()
		{
			return signupType;
		}
	}

	public enum SuspiciousCause
	{
		/**
		 * Codes 0 and 1 name what made a sign-in suspicious.
		 */
		LOCATION(0), USERAGENT(1);

		private int susType = -1;

		SuspiciousCause(int susType)
		{
			this.susType = susType;
		}

		public int getValue()
		{
			return susType;
		}
	}

    public enum CloseAuditOperation
    {
    	/**
    	 * Codes 0 to 4 name the kind of closing or deletion audited.
    	 */
    	ACCOUNT_CLOSE(0),
        EMAIL_DELETE(1),
    	MOBILE_DELETE(2),
        SCREEN_NAME_DELETE(3),
        MOBILE_SCREEN_NAME_DELETE(4);

        private int value;
        private CloseAuditOperation(int val)
        {
            this.value = val;
        }

        public int getValue()
        {
            return	value;
        }
    }
    public enum SigninRequestType
    {
    	NONE(0),
    	PRIMARYAUTH(1),
    	SECONDARYAUTH(2);
    	private int requestType;
    	/**
    	 * These status codes are plain int constants beside the stage codes, not enum constants.
    	 */
    	public static final int REQ_INITIATED=0;
    	public static final int REQ_VERIFIED=1;
		SigninRequestType(int requestType){
    		this.requestType=requestType;
    	}
    	public int getType() {
    		return requestType;
    	};
  
    }
}
