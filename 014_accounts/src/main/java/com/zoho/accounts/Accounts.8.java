package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Each nested URI class below narrows the base URI's return types to one resource type. Each one
 * repeats the same pattern of overloads and rewrapping.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{

    /**
     * This is a typed URI for account attributes nested under an app account. The constructors are
     * package-private, so outside code gets instances through getInstance or the write methods.
     */
    public static class AccountAttributeURI extends URI
    {
        AccountAttributeURI(Object zaid, Object zaaid, Object attribute_key)
        {
            // For zaid 1, zaaid 2 and key k, the segments are Account, 1, AppAccount, 2,
            // AccountAttribute, k, combined with '/'. The ids are passed in as given, with no
            // conversion here.
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AccountAttribute", attribute_key}));
        }
        
        AccountAttributeURI(Object zaid, Object zaaid)
        {
            // Without an attribute key the path stops at the AccountAttribute collection segment.
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AccountAttribute"}));
        }
        
        AccountAttributeURI(URI uri)
        {
            // Only the resource name of the given URI is kept. After a write, the new object
            // addresses whatever resource the server reported, not the path this object was built
            // with.
            super("accounts", uri.getUniqueResourceName());
            // Called from the constructor, this dispatches to the override above. The response's
            // query string is therefore re-parsed into this class's typed query string, not kept
            // as the original object.
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        
        public @Override AccountAttributeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public @Override AccountsProto.Account.AppAccount.AccountAttribute GET() throws ResourceException
        {
            // The cast is checked at run time. A response of any other type throws
            // ClassCastException, not ResourceException.
            return (AccountsProto.Account.AppAccount.AccountAttribute) super.GET();
        }
        
        public @Override AccountsProto.Account.AppAccount.AccountAttribute[] GETS() throws ResourceException
        {
            // The array cast succeeds only if the base call creates the array with this component
            // type. An array created as a plain Object[] would throw ClassCastException here, even
            // if every element were an AccountAttribute.
            return (AccountsProto.Account.AppAccount.AccountAttribute[]) super.GETS();
        }
        
        public @Override AccountsProto.Account.AppAccount.AccountAttribute[] next() throws ResourceException
        {
            // Paging returns the same element type as GETS, so the same cast rule applies to next
            // and previous.
            return (AccountsProto.Account.AppAccount.AccountAttribute[]) super.next();
        }
        
        public @Override AccountsProto.Account.AppAccount.AccountAttribute[] previous() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.AccountAttribute[]) super.previous();
        }
        
        public AccountAttributeURI POST(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
        {
            URI resp = super.POST(accountattribute);
            // The response is rewrapped so the caller gets the typed URI back. The auth header is
            // copied because the URI constructor does not carry it over; without this line,
            // follow-up calls on the result would go out with no header.
            return (new AccountAttributeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AccountAttributeURI PUT(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
        {
            URI resp = super.PUT(accountattribute);
            return (new AccountAttributeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AccountAttributeURI POSTONPUT(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
        {
            URI resp = super.POSTONPUT(accountattribute);
            return (new AccountAttributeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        /**
         * Unlike POST, this returns the entity itself rather than a URI. That means no auth header
         * is copied forward.
         */
        public AccountsProto.Account.AppAccount.AccountAttribute POSTnGET(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.AccountAttribute) super.POSTnGET(accountattribute);
        }
        
        public @Override AccountAttributeURI setQueryString(String queryStr)
        {
            return setQueryString(new AccountAttributeURIQueryString(this, queryStr));
        }
        
        public @Override AccountAttributeURI setQueryString(QueryString qs)
        {
            // Any QueryString, including a plain base one, is rendered to text and re-parsed into
            // an AccountAttributeURIQueryString. That keeps the cast in getQueryString valid
            // whatever kind of query string the caller passed.
            return this.setQueryString(qs.toString());
        }
        
        /**
         * This overload must stay. Because it is the most specific match, the calls in
         * setQueryString(String) and build() resolve here. Without it they would resolve to
         * setQueryString(QueryString), which calls setQueryString(String) again and recurses until
         * the stack overflows.
         */
        public AccountAttributeURI setQueryString(AccountAttributeURIQueryString qs)
        {
            // This goes straight to the base setter, not this.setQueryString. That stops the
            // overloads from bouncing back into each other.
            super.setQueryString(qs);
            return this;
        }
        
        public @Override AccountAttributeURIQueryString getQueryString()
        {
            // An empty typed query string is created on first access. That way a caller can always
            // chain setLimit or setCriteria, and the cast below holds.
            if(! hasQueryString())
            {
                setQueryString(new AccountAttributeURIQueryString(this));
            }
            return (AccountAttributeURIQueryString) super.getQueryString();
        }
        
        public AccountAttributeURI getInstance(String selfUrl)
        {
            // The result gets query string and representation from the parsed URL but no auth
            // header. Call setAuthHeader on it before making requests that need one.
            URI uri = URI.getInstance(getRESTContext(), selfUrl);
            return new AccountAttributeURI(uri);
        }
        
        /**
         * This is an inner class so each query string is tied to one URI instance, the one build()
         * hands back.
         */
        public class AccountAttributeURIQueryString extends QueryString
        {
            AccountAttributeURI uri = null;
            public AccountAttributeURIQueryString(AccountAttributeURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            
            public AccountAttributeURIQueryString(AccountAttributeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
                
            }
            
            /**
             * The return type is narrowed so fluent chains keep the typed query string and can
             * still reach build().
             */
            public @Override AccountAttributeURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            public @Override AccountAttributeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            
            public @Override AccountAttributeURI build()
            {
                // This installs the query string on its owning URI and returns that URI, so a
                // chain can end in a request. For example, getQueryString().setLimit(0,
                // 10).build().GETS() sends start index 0 and a limit of 10 results.
                return uri.setQueryString(this);
            }
            
        }
    }
    
    /**
     * The two factories differ only in whether the path ends at one automation or at the
     * collection.
     */
    public static AutomationURI getAutomationURI(Object zaid, Object automation_name)
    {
        return new AutomationURI(zaid, automation_name);
    }
    
    public static AutomationURI getAutomationURI(Object zaid)
    {
        return new AutomationURI(zaid);
    }
    
    /**
     * Same layout as AccountAttributeURI, with Automation under Account and no app account
     * segment. The overload order and auth-header copying rules above apply here as well.
     */
    public static class AutomationURI extends URI
    {
        AutomationURI(Object zaid, Object automation_name)
        {
            // For zaid 1 and name n, the segments are Account, 1, Automation, n.
            super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name}));
        }
        
        AutomationURI(Object zaid)
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "Automation"}));
        }
        
        AutomationURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        
        public @Override AutomationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public @Override AccountsProto.Account.Automation GET() throws ResourceException
        {
            return (AccountsProto.Account.Automation) super.GET();
        }
        
        public @Override AccountsProto.Account.Automation[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.Automation[]) super.GETS();
        }
        
        public @Override AccountsProto.Account.Automation[] next() throws ResourceException
        {
            return (AccountsProto.Account.Automation[]) super.next();
        }
        
        public @Override AccountsProto.Account.Automation[] previous() throws ResourceException
        {
            return (AccountsProto.Account.Automation[]) super.previous();
        }
        
        public AutomationURI POST(AccountsProto.Account.Automation automation) throws ResourceException
        {
            URI resp = super.POST(automation);
            return (new AutomationURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AutomationURI PUT(AccountsProto.Account.Automation automation) throws ResourceException
        {
            URI resp = super.PUT(automation);
            return (new AutomationURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AutomationURI POSTONPUT(AccountsProto.Account.Automation automation) throws ResourceException
        {
            URI resp = super.POSTONPUT(automation);
            return (new AutomationURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AccountsProto.Account.Automation POSTnGET(AccountsProto.Account.Automation automation) throws ResourceException
        {
            return (AccountsProto.Account.Automation) super.POSTnGET(automation);
        }
        
        public @Override AutomationURI setQueryString(String queryStr)
        {
            return setQueryString(new AutomationURIQueryString(this, queryStr));
        }
        
        public @Override AutomationURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Keep this overload for the same reason as in AccountAttributeURI: without it,
         * setQueryString(String) would recurse.
         */
        public AutomationURI setQueryString(AutomationURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public @Override AutomationURIQueryString getQueryString()
        {
            if(! hasQueryString())
            {
                setQueryString(new AutomationURIQueryString(this));
            }
            return (AutomationURIQueryString) super.getQueryString();
        }
        
        public AutomationURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), selfUrl);
            return new AutomationURI(uri);
        }
        
        public class AutomationURIQueryString extends QueryString
        {
            AutomationURI uri = null;
            public AutomationURIQueryString(AutomationURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            
            public AutomationURIQueryString(AutomationURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
                
            }
            
            public @Override AutomationURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            public @Override AutomationURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            
            public @Override AutomationURI build()
            {
                return uri.setQueryString(this);
            }
            
        }
    }
    
    public static ACEURI getACEURI(Object zaid, Object zaaid, Object acp_id, Object ace_index){
        return new ACEURI(zaid,zaaid,acp_id,ace_index);
    }
    
    public static ACEURI getACEURI(Object zaid, Object zaaid, Object acp_id){
        return new ACEURI(zaid,zaaid,acp_id);
    }
    
    
    /**
     * Same layout as AccountAttributeURI, three levels deep: Account, AppAccount, ACP, then ACE.
     */
    public static class ACEURI extends URI
    {
        ACEURI(Object zaid, Object zaaid, Object acp_id, Object ace_index)
        {
            // For ids 1, 2, 3 and index 0, the segments are Account, 1, AppAccount, 2, ACP, 3,
            // ACE, 0.
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,"ACP", acp_id,"ACE", ace_index}));
        }
        
        ACEURI(Object zaid, Object zaaid, Object acp_id)
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,"ACP", acp_id,"ACE"}));
        }
        
        ACEURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        
        public @Override ACEURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public @Override AccountsProto.Account.AppAccount.ACP.ACE GET() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE) super.GET();
        }
        
        public @Override AccountsProto.Account.AppAccount.ACP.ACE[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE[]) super.GETS();
        }
        
        public @Override AccountsProto.Account.AppAccount.ACP.ACE[] next() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE[]) super.next();
        }
        
        public @Override AccountsProto.Account.AppAccount.ACP.ACE[] previous() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE[]) super.previous();
        }
        
        public ACEURI POST(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
        {
            URI resp = super.POST(ace);
            return (new ACEURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public ACEURI PUT(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
        {
            URI resp = super.PUT(ace);
            return (new ACEURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public ACEURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
        {
            URI resp = super.POSTONPUT(ace);
            return (new ACEURI(resp)).setAuthHeader(this.getAuthHeader());
        }
              
        public AccountsProto.Account.AppAccount.ACP.ACE POSTnGET(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE) super.POSTnGET(ace);
        }
        
        public @Override ACEURI setQueryString(String queryStr)
        {
            return setQueryString(new ACEURIQueryString(this, queryStr));
        }
        
        public @Override ACEURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Keep this overload so the String and QueryString setters do not call each other
         * endlessly.
         */
        public ACEURI setQueryString(ACEURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public @Override ACEURIQueryString getQueryString()
        {
            if(! hasQueryString())
            {
                setQueryString(new ACEURIQueryString(this));
            }
            return (ACEURIQueryString) super.getQueryString();
        }
        
        public ACEURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), selfUrl);
            return new ACEURI(uri);
        }
        
        public class ACEURIQueryString extends QueryString
        {
            ACEURI uri = null;
            public ACEURIQueryString(ACEURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            
            public ACEURIQueryString(ACEURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
                
            }
            
            public @Override ACEURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            public @Override ACEURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            
            public @Override ACEURI build()
            {
                return uri.setQueryString(this);
            }
            
        }
    }
    
    public static RecoveryCodeURI getRecoveryCodeURI(Object zaid, Object zuid, Object recovery_code)
    {
        return new RecoveryCodeURI(zaid, zuid,recovery_code);
    }
    
    public static RecoveryCodeURI getRecoveryCodeURI(Object zaid, Object zuid)
    {
        return new RecoveryCodeURI(zaid, zuid);
    }
    
    /**
     * Same layout as AccountAttributeURI, but the parent under Account is User, keyed by zuid, not
     * an app account.
     */
    public static class RecoveryCodeURI extends URI
    {
        RecoveryCodeURI(Object zaid, Object zuid, Object recovery_code)
        {
            // For zaid 1, zuid 5 and code c, the segments are Account, 1, User, 5, RecoveryCode,
            // c.
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "RecoveryCode", recovery_code}));
        }
        
        RecoveryCodeURI(Object zaid, Object zuid)
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "RecoveryCode"}));
        }
        
        RecoveryCodeURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        
        public @Override RecoveryCodeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public @Override AccountsProto.Account.User.RecoveryCode GET() throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode) super.GET();
        }
        
        public @Override AccountsProto.Account.User.RecoveryCode[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode[]) super.GETS();
        }
        
        public @Override AccountsProto.Account.User.RecoveryCode[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode[]) super.next();
        }
        
        public @Override AccountsProto.Account.User.RecoveryCode[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode[]) super.previous();
        }
        
        public RecoveryCodeURI POST(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
        {
            URI resp = super.POST(recoverycode);
            return (new RecoveryCodeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public RecoveryCodeURI PUT(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
        {
            URI resp = super.PUT(recoverycode);
            return (new RecoveryCodeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public RecoveryCodeURI POSTONPUT(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
        {
            URI resp = super.POSTONPUT(recoverycode);
            return (new RecoveryCodeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AccountsProto.Account.User.RecoveryCode POSTnGET(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode) super.POSTnGET(recoverycode);
        }
        
        public @Override RecoveryCodeURI setQueryString(String queryStr)
        {
            return setQueryString(new RecoveryCodeURIQueryString(this, queryStr));
        }
        
        public @Override RecoveryCodeURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Keep this overload so the String and QueryString setters do not call each other
         * endlessly.
         */
        public RecoveryCodeURI setQueryString(RecoveryCodeURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public @Override RecoveryCodeURIQueryString getQueryString()
        {
            if(! hasQueryString())
            {
                setQueryString(new RecoveryCodeURIQueryString(this));
            }
            return (RecoveryCodeURIQueryString) super.getQueryString();
        }
        
        public RecoveryCodeURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), selfUrl);
            return new RecoveryCodeURI(uri);
        }
        
        public class RecoveryCodeURIQueryString extends QueryString
        {
            RecoveryCodeURI uri = null;
            public RecoveryCodeURIQueryString(RecoveryCodeURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            
            public RecoveryCodeURIQueryString(RecoveryCodeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
                
            }
            
            public @Override RecoveryCodeURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            public @Override RecoveryCodeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            
            public @Override RecoveryCodeURI build()
            {
                return uri.setQueryString(this);
            }
            
        }
    }
    
    /**
     * This builds the URI from the account id and the app account id only, with no further key.
     */
    public static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(Object zaid, Object zaaid){
        return new AppAccountFinancialSettingsURI(zaid,zaaid);
    }
    
    private static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(int dummy){
        return new AppAccountFinancialSettingsURI(dummy);
    }
}
