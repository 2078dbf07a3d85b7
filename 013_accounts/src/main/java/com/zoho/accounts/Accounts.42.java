package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Each nested URI class maps one resource path under the "accounts" service and follows one
 * pattern, so the notes on GroupPropertiesURI apply to the others too.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {


    
    /**
     * Typed handle for the GroupProperties resource of a group. Every request method delegates to
     * the base URI and only narrows the result type.
     */
    public static class GroupPropertiesURI extends URI {
        GroupPropertiesURI(Object zaid,Object zgid,Object prop_name){
            // Path segments alternate between fixed type names and ids, in this order, joined with
            // '/'. For zaid 7, zgid 3 and prop_name "color" the path is
            // Account/7/Group/3/GroupProperties/color under the "accounts" service.
            super("accounts",combine('/', new Object[]{"Account",zaid,"Group",zgid,"GroupProperties",prop_name}));
        }
    
        GroupPropertiesURI(Object zaid,Object zgid){
            // Same path without the trailing prop_name segment, naming the GroupProperties
            // collection of one group.
            super("accounts",combine('/', new Object[]{"Account",zaid,"Group",zgid,"GroupProperties"}));
        }
    
        GroupPropertiesURI(URI uri) {
            super("accounts",uri.getUniqueResourceName());
            // This call dispatches to the override in this class. The copied query string is
            // rebuilt from its text as a GroupPropertiesURIQueryString bound to the new URI, so it
            // is not the source URI's object. The auth header is not copied.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        /**
         * Covariant return, so a chained setAuthHeader still yields a GroupPropertiesURI.
         */
        @Override
        public GroupPropertiesURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        
        @Override
        public AccountsProto.Account.Group.GroupProperties GET() throws ResourceException {
            // The cast throws ClassCastException if the base call returns any other message type.
            return (AccountsProto.Account.Group.GroupProperties) super.GET();
        }
    
        @Override
        public AccountsProto.Account.Group.GroupProperties[] GETS() throws ResourceException{
            // An array cast checks the runtime array type, not the elements. It succeeds only if
            // the base call created a GroupProperties[] or a subtype array. It throws
            // ClassCastException for an Object[] even when every element is a GroupProperties.
            return (AccountsProto.Account.Group.GroupProperties[]) super.GETS(); 
        }
    
        @Override
        public AccountsProto.Account.Group.GroupProperties[] next() throws ResourceException{
            return (AccountsProto.Account.Group.GroupProperties[]) super.next(); 
        }
    
        @Override
        public AccountsProto.Account.Group.GroupProperties[] previous() throws ResourceException{
            return (AccountsProto.Account.Group.GroupProperties[]) super.previous(); 
        }
    
        public GroupPropertiesURI POST(AccountsProto.Account.Group.GroupProperties m) throws ResourceException{
            URI uri=super.POST(m);
            // The base POST returns a plain URI. Wrapping it gives back the typed URI, and the
            // auth header is carried over so follow-up calls on the result send the same
            // credentials. setAuthHeader returns this, which keeps the chain to one expression.
            return new GroupPropertiesURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public GroupPropertiesURI PUT(AccountsProto.Account.Group.GroupProperties m) throws ResourceException{
            URI uri=super.PUT(m);
            return new GroupPropertiesURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public GroupPropertiesURI POSTONPUT(AccountsProto.Account.Group.GroupProperties m) throws ResourceException{
            URI uri=super.POSTONPUT(m);
            return new GroupPropertiesURI(uri).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Unlike POST, this returns the entity itself rather than a URI, so there is no auth
         * header to carry over.
         */
        public AccountsProto.Account.Group.GroupProperties POSTnGET(AccountsProto.Account.Group.GroupProperties m) throws ResourceException{
            return (AccountsProto.Account.Group.GroupProperties) super.POSTnGET(m);
        }
    
    
    
        @Override
        public GroupPropertiesURI setQueryString(String queryStr){
            // The argument's static type picks the setQueryString(GroupPropertiesURIQueryString)
            // overload at compile time. Without that overload this call would resolve to
            // setQueryString(QueryString), which calls back here through toString and recurses
            // until the stack overflows.
            return setQueryString(new GroupPropertiesURIQueryString(this, queryStr));
        }
    
        @Override
        public GroupPropertiesURI setQueryString(QueryString qs){
            // Any QueryString, including one built for another URI type, is flattened to text and
            // re-parsed into a GroupPropertiesURIQueryString bound to this URI. A null argument
            // throws NullPointerException on toString.
            return setQueryString(qs.toString());
        }
    
        public GroupPropertiesURI setQueryString(GroupPropertiesURIQueryString qs) {
            // This must call super, because routing through this class's own setters would loop
            // back here. Every setter in this class ends here, so the stored query string is
            // always the typed subclass, which keeps the cast in getQueryString valid.
            super.setQueryString(qs);
            return this;
        }
    
        @Override
        @SuppressWarnings("unchecked")
        public GroupPropertiesURIQueryString getQueryString(){
            // This creates an empty query string on first access, so callers can chain setLimit or
            // setCriteria without a null check. Later calls return the same stored object.
            if(!hasQueryString()){
                setQueryString(new GroupPropertiesURIQueryString(this));
            }
            return (GroupPropertiesURIQueryString)super.getQueryString();
        }
        
            /**
             * selfUrl is resolved against this URI's REST context and switched remote context, so
             * the result targets the same service. Only the copy constructor runs, so the result
             * has no auth header; set one before sending requests.
             */
            public  GroupPropertiesURI getInstance(String selfUrl){
             URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new GroupPropertiesURI(uri);
            }
        
                public  class GroupPropertiesURIQueryString extends QueryString {
                        /**
                         * build() writes into this field, not into the enclosing instance. A query
                         * string created from one URI but given another in its constructor
                         * attaches to the one passed to the constructor.
                         */
                        GroupPropertiesURI uri=null;    
                    
                    public GroupPropertiesURIQueryString(GroupPropertiesURI uri){
                        super(uri);
                        this.uri=uri;
                    }
                    public GroupPropertiesURIQueryString(GroupPropertiesURI uri, String queryStr){
                        super(uri,queryStr);
                        this.uri=uri;
                    }
                
                    @Override
                    public GroupPropertiesURIQueryString setLimit(int startIndex, int noOfResults){
                        super.setLimit(startIndex,noOfResults);
                        return this;
                    }
                
                    @Override
                    public GroupPropertiesURIQueryString setCriteria(Criteria criteria){
                        super.setCriteria(criteria);
                        return this;
                    }
                
                
                    @Override
                    public GroupPropertiesURI build(){
                        // This installs the query string on the bound URI and returns that URI, so
                        // a chain such as getQueryString().setLimit(0, 20).build() ends back at
                        // the URI. When this object came from getQueryString, the URI already
                        // holds it and the call stores it again.
                        return uri.setQueryString(this);
                    }
                }
            }
    
   
    
    /**
     * The two-argument form addresses one user; the single-argument overload stops at the
     * account's User collection path.
     */
    public static UserURI getUserURI(Object zaid, Object zuid){
        return new UserURI(zaid,zuid);
    }
    
    public static UserURI getUserURI(Object zaid){
        return new UserURI(zaid);
    }
    
    /**
     * User resource within an account. It behaves like GroupPropertiesURI: typed results, auth
     * header carried over from POST, PUT and POSTONPUT, and query strings rebuilt as
     * UserURIQueryString.
     */
    public static class UserURI extends URI {
        UserURI(Object zaid,Object zuid){
            super("accounts",combine('/', new Object[]{"Account",zaid,"User",zuid}));
        }
    
        UserURI(Object zaid){
            super("accounts",combine('/', new Object[]{"Account",zaid,"User"}));
        }
    
        UserURI(URI uri) {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public UserURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        
        @Override
        public AccountsProto.Account.User GET() throws ResourceException {
            return (AccountsProto.Account.User) super.GET();
        }
    
        @Override
        public AccountsProto.Account.User[] GETS() throws ResourceException{
            return (AccountsProto.Account.User[]) super.GETS(); 
        }
    
        @Override
        public AccountsProto.Account.User[] next() throws ResourceException{
            return (AccountsProto.Account.User[]) super.next(); 
        }
    
        @Override
        public AccountsProto.Account.User[] previous() throws ResourceException{
            return (AccountsProto.Account.User[]) super.previous(); 
        }
    
        public UserURI POST(AccountsProto.Account.User m) throws ResourceException{
            URI uri=super.POST(m);
            return new UserURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public UserURI PUT(AccountsProto.Account.User m) throws ResourceException{
            URI uri=super.PUT(m);
            return new UserURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public UserURI POSTONPUT(AccountsProto.Account.User m) throws ResourceException{
            URI uri=super.POSTONPUT(m);
            return new UserURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public AccountsProto.Account.User POSTnGET(AccountsProto.Account.User m) throws ResourceException{
            return (AccountsProto.Account.User) super.POSTnGET(m);
        }
    
    
    
        @Override
        public UserURI setQueryString(String queryStr){
            // Same overload rule as in GroupPropertiesURI: the typed overload must exist, or this
            // call recurses through setQueryString(QueryString).
            return setQueryString(new UserURIQueryString(this, queryStr));
        }
    
        @Override
        public UserURI setQueryString(QueryString qs){
            return setQueryString(qs.toString());
        }
    
        public UserURI setQueryString(UserURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        @Override
        @SuppressWarnings("unchecked")
        public UserURIQueryString getQueryString(){
            if(!hasQueryString()){
                setQueryString(new UserURIQueryString(this));
            }
            return (UserURIQueryString)super.getQueryString();
        }
        
            public  UserURI getInstance(String selfUrl){
             URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new UserURI(uri);
            }
        
                public  class UserURIQueryString extends QueryString {
                        UserURI uri=null;    
                    
                    public UserURIQueryString(UserURI uri){
                        super(uri);
                        this.uri=uri;
                    }
                    public UserURIQueryString(UserURI uri, String queryStr){
                        super(uri,queryStr);
                        this.uri=uri;
                    }
                
                    @Override
                    public UserURIQueryString setLimit(int startIndex, int noOfResults){
                        super.setLimit(startIndex,noOfResults);
                        return this;
                    }
                
                    @Override
                    public UserURIQueryString setCriteria(Criteria criteria){
                        super.setCriteria(criteria);
                        return this;
                    }
                
                
                    @Override
                    public UserURI build(){
                        return uri.setQueryString(this);
                    }
                }
            }
    
   
    
    public static AccessibilityURI getAccessibilityURI(Object zaid,Object zuid,Object app_id){
        return new AccessibilityURI(zaid,zuid,app_id);
    }
    
    public static AccessibilityURI getAccessibilityURI(Object zaid,Object zuid){
        return new AccessibilityURI(zaid,zuid);
    }
    
    /**
     * Accessibility entry of one user for one app_id. The two-argument constructor stops at the
     * Accessibility collection path.
     */
    public static class AccessibilityURI extends URI {
        AccessibilityURI(Object zaid,Object zuid,Object app_id){
            super("accounts",combine('/', new Object[]{"Account",zaid,"User",zuid,"Accessibility",app_id}));
        }
    
        AccessibilityURI(Object zaid,Object zuid){
            super("accounts",combine('/', new Object[]{"Account",zaid,"User",zuid,"Accessibility"}));
        }
    
        AccessibilityURI(URI uri) {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public AccessibilityURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        
        @Override
        public AccountsProto.Account.User.Accessibility GET() throws ResourceException {
            return (AccountsProto.Account.User.Accessibility) super.GET();
        }
    
        @Override
        public AccountsProto.Account.User.Accessibility[] GETS() throws ResourceException{
            return (AccountsProto.Account.User.Accessibility[]) super.GETS(); 
        }
    
        @Override
        public AccountsProto.Account.User.Accessibility[] next() throws ResourceException{
            return (AccountsProto.Account.User.Accessibility[]) super.next(); 
        }
    
        @Override
        public AccountsProto.Account.User.Accessibility[] previous() throws ResourceException{
            return (AccountsProto.Account.User.Accessibility[]) super.previous(); 
        }
    
        public AccessibilityURI POST(AccountsProto.Account.User.Accessibility m) throws ResourceException{
            URI uri=super.POST(m);
            return new AccessibilityURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public AccessibilityURI PUT(AccountsProto.Account.User.Accessibility m) throws ResourceException{
            URI uri=super.PUT(m);
            return new AccessibilityURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public AccessibilityURI POSTONPUT(AccountsProto.Account.User.Accessibility m) throws ResourceException{
            URI uri=super.POSTONPUT(m);
            return new AccessibilityURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public AccountsProto.Account.User.Accessibility POSTnGET(AccountsProto.Account.User.Accessibility m) throws ResourceException{
            return (AccountsProto.Account.User.Accessibility) super.POSTnGET(m);
        }
    
    
    
        @Override
        public AccessibilityURI setQueryString(String queryStr){
            // Same overload rule as in GroupPropertiesURI: without the typed overload this call
            // would recurse.
            return setQueryString(new AccessibilityURIQueryString(this, queryStr));
        }
    
        @Override
        public AccessibilityURI setQueryString(QueryString qs){
            return setQueryString(qs.toString());
        }
    
        public AccessibilityURI setQueryString(AccessibilityURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        @Override
        @SuppressWarnings("unchecked")
        public AccessibilityURIQueryString getQueryString(){
            if(!hasQueryString()){
                setQueryString(new AccessibilityURIQueryString(this));
            }
            return (AccessibilityURIQueryString)super.getQueryString();
        }
        
            public  AccessibilityURI getInstance(String selfUrl){
             URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new AccessibilityURI(uri);
            }
        
                public  class AccessibilityURIQueryString extends QueryString {
                        AccessibilityURI uri=null;    
                    
                    public AccessibilityURIQueryString(AccessibilityURI uri){
                        super(uri);
                        this.uri=uri;
                    }
                    public AccessibilityURIQueryString(AccessibilityURI uri, String queryStr){
                        super(uri,queryStr);
                        this.uri=uri;
                    }
                
                    @Override
                    public AccessibilityURIQueryString setLimit(int startIndex, int noOfResults){
                        super.setLimit(startIndex,noOfResults);
                        return this;
                    }
                
                    @Override
                    public AccessibilityURIQueryString setCriteria(Criteria criteria){
                        super.setCriteria(criteria);
                        return this;
                    }
                
                
                    @Override
                    public AccessibilityURI build(){
                        return uri.setQueryString(this);
                    }
                }
            }
    
   
    
    public static AccountMemberURI getAccountMemberURI(Object zaid,Object zaaid,Object sub_service_type,Object zid){
        return new AccountMemberURI(zaid,zaaid,sub_service_type,zid);
    }
    
    public static AccountMemberURI getAccountMemberURI(Object zaid,Object zaaid,Object sub_service_type){
        return new AccountMemberURI(zaid,zaaid,sub_service_type);
    }
    
    /**
     * AccountMember resource under an app account service. The three-argument constructor drops
     * zid and stops at the AccountMember collection path.
     */
    public static class AccountMemberURI extends URI {
        AccountMemberURI(Object zaid,Object zaaid,Object sub_service_type,Object zid){
            // For zaid 7, zaaid 5, sub_service_type "s" and zid 9 the path is
            // Account/7/AppAccount/5/AppAccountService/s/AccountMember/9.
            super("accounts",combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AccountMember",zid}));
        }
    
        AccountMemberURI(Object zaid,Object zaaid,Object sub_service_type){
            super("accounts",combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AccountMember"}));
        }
    
        AccountMemberURI(URI uri) {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public AccountMemberURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.AccountMember GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) super.GET();
        }
    
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] GETS() throws ResourceException{
            return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) super.GETS(); 
        }
    
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] next() throws ResourceException{
            return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) super.next(); 
        }
    
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] previous() throws ResourceException{
            return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) super.previous(); 
        }
    
        public AccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException{
            URI uri=super.POST(m);
            return new AccountMemberURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public AccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException{
            URI uri=super.PUT(m);
            return new AccountMemberURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public AccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException{
            URI uri=super.POSTONPUT(m);
            return new AccountMemberURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public AccountsProto.Account.AppAccount.AppAccountService.AccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException{
            return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) super.POSTnGET(m);
        }
    
    
    
        @Override
        public AccountMemberURI setQueryString(String queryStr){
            // Same overload rule as in GroupPropertiesURI: without the typed overload this call
            // would recurse.
            return setQueryString(new AccountMemberURIQueryString(this, queryStr));
        }
    
        @Override
        public AccountMemberURI setQueryString(QueryString qs){
            return setQueryString(qs.toString());
        }
    
        public AccountMemberURI setQueryString(AccountMemberURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        @Override
        @SuppressWarnings("unchecked")
        public AccountMemberURIQueryString getQueryString(){
            if(!hasQueryString()){
                setQueryString(new AccountMemberURIQueryString(this));
            }
            return (AccountMemberURIQueryString)super.getQueryString();
        }
        
            public  AccountMemberURI getInstance(String selfUrl){
             URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new AccountMemberURI(uri);
            }
        
                public  class AccountMemberURIQueryString extends QueryString {
                        AccountMemberURI uri=null;    
                    
                    public AccountMemberURIQueryString(AccountMemberURI uri){
                        super(uri);
                        this.uri=uri;
                    }
                    public AccountMemberURIQueryString(AccountMemberURI uri, String queryStr){
                        super(uri,queryStr);
                        this.uri=uri;
                    }
                
                    @Override
                    public AccountMemberURIQueryString setLimit(int startIndex, int noOfResults){
                        super.setLimit(startIndex,noOfResults);
                        return this;
                    }
                
                    @Override
                    public AccountMemberURIQueryString setCriteria(Criteria criteria){
                        super.setCriteria(criteria);
                        return this;
                    }
                
                
                    @Override
                    public AccountMemberURI build(){
                        return uri.setQueryString(this);
                    }
                }
            }
    
   
    
    public static RadiusClientInfoURI getRadiusClientInfoURI(Object zaid,Object zaaid,Object sub_service_type,Object radius_id){
        return new RadiusClientInfoURI(zaid,zaaid,sub_service_type,radius_id);
    }
    
    /**
     * Private factory for the null-path form of RadiusClientInfoURI.
     */
    private static RadiusClientInfoURI getRadiusClientInfoURI(int dummy){
        return new RadiusClientInfoURI(dummy);
    }
    
    /**
     * Handle for the RadiusClientInfo of one RadiusClient. Unlike the other classes it has no
     * shorter collection constructor; its only other form is the private null-path one.
     */
    public static class RadiusClientInfoURI extends URI {
        RadiusClientInfoURI(Object zaid,Object zaaid,Object sub_service_type,Object radius_id){
            // Unlike the other resources here, the path ends at the RadiusClientInfo type name
            // with no id segment after it.
            super("accounts",combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusClient",radius_id,"RadiusClientInfo"}));
        }
    
        /**
         * Builds a URI with a null resource name. The int argument only selects this overload; its
         * value is never read.
         */
        private RadiusClientInfoURI(int dummy){
            super("accounts",null);
        }
    
        RadiusClientInfoURI(URI uri) {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public RadiusClientInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo) super.GET();
        }
    
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo[] GETS() throws ResourceException{
            return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo[]) super.GETS(); 
        }
    
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo[] next() throws ResourceException{
            return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo[]) super.next(); 
        }
    
        @Override
        public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo[] previous() throws ResourceException{
            return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo[]) super.previous(); 
        }
    
        public RadiusClientInfoURI POST(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo m) throws ResourceException{
            URI uri=super.POST(m);
            return new RadiusClientInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public RadiusClientInfoURI PUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo m) throws ResourceException{
            URI uri=super.PUT(m);
            return new RadiusClientInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public RadiusClientInfoURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo m) throws ResourceException{
            URI uri=super.POSTONPUT(m);
            return new RadiusClientInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo m) throws ResourceException{
            return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo) super.POSTnGET(m);
        }
    
    
    
        @Override
        public RadiusClientInfoURI setQueryString(String queryStr){
            // Same overload rule as in GroupPropertiesURI: without the typed overload this call
            // would recurse.
            return setQueryString(new RadiusClientInfoURIQueryString(this, queryStr));
        }
    
        @Override
        public RadiusClientInfoURI setQueryString(QueryString qs){
            return setQueryString(qs.toString());
        }
    
        public RadiusClientInfoURI setQueryString(RadiusClientInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        @Override
        @SuppressWarnings("unchecked")
        public RadiusClientInfoURIQueryString getQueryString(){
            if(!hasQueryString()){
                setQueryString(new RadiusClientInfoURIQueryString(this));
            }
            return (RadiusClientInfoURIQueryString)super.getQueryString();
        }
        
            public  RadiusClientInfoURI getInstance(String selfUrl){
             URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new RadiusClientInfoURI(uri);
            }
        
                public  class RadiusClientInfoURIQueryString extends QueryString {
                        RadiusClientInfoURI uri=null;    
                    
                    public RadiusClientInfoURIQueryString(RadiusClientInfoURI uri){
                        super(uri);
                        this.uri=uri;
                    }
                    public RadiusClientInfoURIQueryString(RadiusClientInfoURI uri, String queryStr){
                        super(uri,queryStr);
                        this.uri=uri;
                    }
                
                    @Override
                    public RadiusClientInfoURIQueryString setLimit(int startIndex, int noOfResults){
                        super.setLimit(startIndex,noOfResults);
                        return this;
                    }
                
                    @Override
                    public RadiusClientInfoURIQueryString setCriteria(Criteria criteria){
                        super.setCriteria(criteria);
                        return this;
                    }
                
                
                    @Override
                    public RadiusClientInfoURI build(){
                        return uri.setQueryString(this);
                    }
                }
            }
    
   
    
    /**
     * Factories for SAMLAttributeURI from zaid, saml_id and app_id; the two-argument form leaves
     * out app_id.
     */
    public static SAMLAttributeURI getSAMLAttributeURI(Object zaid,Object saml_id,Object app_id){
        return new SAMLAttributeURI(zaid,saml_id,app_id);
    }
    
    public static SAMLAttributeURI getSAMLAttributeURI(Object zaid,Object saml_id){
        return new SAMLAttributeURI(zaid,saml_id);
    }

}
