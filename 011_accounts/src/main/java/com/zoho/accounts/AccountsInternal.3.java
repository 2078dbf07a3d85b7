package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class AccountsInternal extends Accounts
{

                    /**
                     * URI for ServiceOrgAccountMapping records under one service org. The casts in
                     * GET, GETS, next and previous throw ClassCastException if the response is not
                     * this proto type.
                     */
                    public static class ServiceOrgAccountMappingURI extends URI
                    {
                        
                        /**
                         * Addresses one mapping. combine joins the segments with '/' in this
                         * order, so ("t", 7, 42) gives
                         * ServiceOrgType/t/ServiceOrg/7/ServiceOrgAccountMapping/42.
                         */
                        ServiceOrgAccountMappingURI( Object org_type, Object zsoid, Object account_id) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgAccountMapping", account_id}));
                      
                        }

                        /**
                         * Without account_id the path ends at the ServiceOrgAccountMapping
                         * collection.
                         */
                        ServiceOrgAccountMappingURI( Object org_type, Object zsoid ) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgAccountMapping"}));
                      
                        }
                        
                        /**
                         * Rewraps a generic URI as this type, keeping its resource name and
                         * representation. The setQueryString call dispatches to this class's
                         * override, so the copied query string is rebuilt from its text and bound
                         * to the new object. The auth header is not copied here; POST, PUT and
                         * POSTONPUT set it themselves.
                         */
                        ServiceOrgAccountMappingURI( URI uri )
                        {
                            super( "accounts", uri.getUniqueResourceName( ) );
                            setQueryString((QueryString) uri.getQueryString( ) );
                            setRepresentation( uri.getRepresentation() );
                        }
                        
                        
                        /**
                         * Narrows only the return type, so setting the header can be chained with
                         * typed calls.
                         */
                        @Override
                        public ServiceOrgAccountMappingURI setAuthHeader( AuthHeader authHeader ){
                            super.setAuthHeader( authHeader );
                            return this;
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping GET() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping) super.GET();
                        }
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] GETS() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) super.GETS();
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] next() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) super.next();
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] previous() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) super.previous();
                        }
                        
                        
                        /**
                         * The server result comes back as a generic URI. It is rewrapped as this
                         * type and given this URI's auth header, so calls on the returned URI send
                         * the same header.
                         */
                        public ServiceOrgAccountMappingURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping proto) throws ResourceException{
                                return (ServiceOrgAccountMappingURI) new ServiceOrgAccountMappingURI( (URI)super.POST(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Rewraps the result and carries the auth header over, as POST does.
                         */
                        public ServiceOrgAccountMappingURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping proto) throws ResourceException{
                                return (ServiceOrgAccountMappingURI) new ServiceOrgAccountMappingURI( (URI)super.PUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Rewraps the result and carries the auth header over, as POST does.
                         */
                        public ServiceOrgAccountMappingURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping proto) throws ResourceException{
                                return (ServiceOrgAccountMappingURI) new ServiceOrgAccountMappingURI( (URI)super.POSTONPUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Returns the record itself rather than a URI, so nothing is rewrapped and
                         * no header is copied.
                         */
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping proto) throws ResourceException{
                                return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping)super.POSTnGET(proto);
                        }
                        
                        
                        /**
                         * Every query-string setter in this class passes through here or the typed
                         * overload. That routing is what keeps the cast in getQueryString valid.
                         */
                        @Override
                        public ServiceOrgAccountMappingURI setQueryString(String queryStr) {
                            return setQueryString((ServiceOrgAccountMappingURIQueryString)new ServiceOrgAccountMappingURIQueryString(this, queryStr));
                        }
                        
                        
                        /**
                         * Any QueryString, including a wrapper built for another URI, is turned
                         * into text with toString and parsed again. The stored object is therefore
                         * always a wrapper whose build() returns this URI. State that the text
                         * form does not carry is lost.
                         */
                        @Override
                        public ServiceOrgAccountMappingURI setQueryString(QueryString qs) {
                            return setQueryString(qs.toString());
                        }
                        
                        /**
                         * Stores the wrapper as given. Its build() returns the URI it was created
                         * with, which is not necessarily this one.
                         */
                        public ServiceOrgAccountMappingURI setQueryString(ServiceOrgAccountMappingURIQueryString qs) {
                            super.setQueryString(qs);
                            return this;
                        }
                        
                        
                        /**
                         * Creates an empty typed wrapper on first access, so a chain like
                         * getQueryString().setLimit(0, 10).build() needs no null check. The cast
                         * relies on the setters in this class storing only this wrapper type.
                         */
                        @Override
                        public ServiceOrgAccountMappingURIQueryString getQueryString() {
                            if(!hasQueryString()) {
                                setQueryString(new ServiceOrgAccountMappingURIQueryString(this));
                            }
                            return (ServiceOrgAccountMappingURIQueryString) super.getQueryString();
                        }
                        
                        
                        /**
                         * Resolves a self URL against this URI's REST context and switched remote
                         * context. Unlike the POST result, the returned URI carries no auth
                         * header, so set one before calling it.
                         */
                        public ServiceOrgAccountMappingURI getInstance(String selfUrl)
                        {
                            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
                            return new ServiceOrgAccountMappingURI(uri);
                        }
                            
                        
                        /**
                         * Typed query string. Its setters return this type for chaining, and
                         * build() installs it on the owning URI.
                         */
                        public class ServiceOrgAccountMappingURIQueryString extends QueryString {
                            
                            /**
                             * Kept so build() can hand back the URI that created this wrapper.
                             */
                            ServiceOrgAccountMappingURI uri = null;
                            public ServiceOrgAccountMappingURIQueryString(ServiceOrgAccountMappingURI uri){
                                super(uri);
                                this.uri = uri;
                            }
                            
                            public ServiceOrgAccountMappingURIQueryString(ServiceOrgAccountMappingURI uri, String queryStr){
                                super(uri, queryStr);
                                this.uri = uri;
                            }
                            
                            /**
                             * Narrows only the return type; startIndex and noOfResults pass
                             * through unchanged.
                             */
                            @Override
                            public ServiceOrgAccountMappingURIQueryString setLimit(int startIndex,int noOfResults){
                                super.setLimit(startIndex,noOfResults);
                                return this;
                            }
                            
                            
                            @Override
                            public ServiceOrgAccountMappingURIQueryString setCriteria(Criteria criteria){
                                super.setCriteria(criteria);
                                return this;
                            }
                            
                            
                            /**
                             * Ends a chain by installing this wrapper on its URI and returning
                             * that URI.
                             */
                            @Override
                            public ServiceOrgAccountMappingURI build() {
                                return uri.setQueryString(this);
                            }
                        }
                    }
                        

                        /**
                         * Addresses one invitation by email_id beneath the ServiceOrgKYC entry
                         * keyed by zuid.
                         */
                        public static ServiceOrgMYCInvitationURI getServiceOrgMYCInvitationURI( Object org_type, Object zsoid, Object zuid, Object email_id)
                        {
                            return new ServiceOrgMYCInvitationURI(org_type, zsoid, zuid, email_id);
                        }

                        /**
                         * Without email_id the path ends at the ServiceOrgMYCInvitation
                         * collection.
                         */
                        public static ServiceOrgMYCInvitationURI getServiceOrgMYCInvitationURI( Object org_type, Object zsoid, Object zuid)
                        {
                            return new ServiceOrgMYCInvitationURI(org_type, zsoid, zuid);
                        }
                        
                    /**
                     * Same pattern as ServiceOrgAccountMappingURI, with the path running through
                     * ServiceOrgKYC and zuid. The casts throw ClassCastException on any other
                     * response type.
                     */
                    public static class ServiceOrgMYCInvitationURI extends URI
                    {
                        
                        ServiceOrgMYCInvitationURI( Object org_type, Object zsoid, Object zuid, Object email_id) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgKYC", zuid, "ServiceOrgMYCInvitation", email_id}));
                      
                        }

                        ServiceOrgMYCInvitationURI( Object org_type, Object zsoid, Object zuid ) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgKYC", zuid, "ServiceOrgMYCInvitation"}));
                      
                        }
                        
                        /**
                         * Rewraps a generic URI. The query string is reparsed through this class's
                         * override, and the auth header is not copied.
                         */
                        ServiceOrgMYCInvitationURI( URI uri )
                        {
                            super( "accounts", uri.getUniqueResourceName( ) );
                            setQueryString((QueryString) uri.getQueryString( ) );
                            setRepresentation( uri.getRepresentation() );
                        }
                        
                        
                        @Override
                        public ServiceOrgMYCInvitationURI setAuthHeader( AuthHeader authHeader ){
                            super.setAuthHeader( authHeader );
                            return this;
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation GET() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation) super.GET();
                        }
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[] GETS() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[]) super.GETS();
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[] next() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[]) super.next();
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[] previous() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[]) super.previous();
                        }
                        
                        
                        /**
                         * Rewraps the result and gives it this URI's auth header.
                         */
                        public ServiceOrgMYCInvitationURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation proto) throws ResourceException{
                                return (ServiceOrgMYCInvitationURI) new ServiceOrgMYCInvitationURI( (URI)super.POST(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Rewraps the result and carries the auth header over, as POST does.
                         */
                        public ServiceOrgMYCInvitationURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation proto) throws ResourceException{
                                return (ServiceOrgMYCInvitationURI) new ServiceOrgMYCInvitationURI( (URI)super.PUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Rewraps the result and carries the auth header over, as POST does.
                         */
                        public ServiceOrgMYCInvitationURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation proto) throws ResourceException{
                                return (ServiceOrgMYCInvitationURI) new ServiceOrgMYCInvitationURI( (URI)super.POSTONPUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation proto) throws ResourceException{
                                return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation)super.POSTnGET(proto);
                        }
                        
                        
                        /**
                         * All setters route here or through the typed overload, which keeps the
                         * cast in getQueryString valid.
                         */
                        @Override
                        public ServiceOrgMYCInvitationURI setQueryString(String queryStr) {
                            return setQueryString((ServiceOrgMYCInvitationURIQueryString)new ServiceOrgMYCInvitationURIQueryString(this, queryStr));
                        }
                        
                        
                        /**
                         * Flattens any QueryString to text and reparses it, so build() always
                         * returns this URI.
                         */
                        @Override
                        public ServiceOrgMYCInvitationURI setQueryString(QueryString qs) {
                            return setQueryString(qs.toString());
                        }
                        
                        public ServiceOrgMYCInvitationURI setQueryString(ServiceOrgMYCInvitationURIQueryString qs) {
                            super.setQueryString(qs);
                            return this;
                        }
                        
                        
                        /**
                         * Creates an empty typed wrapper on first access so chains need no null
                         * check.
                         */
                        @Override
                        public ServiceOrgMYCInvitationURIQueryString getQueryString() {
                            if(!hasQueryString()) {
                                setQueryString(new ServiceOrgMYCInvitationURIQueryString(this));
                            }
                            return (ServiceOrgMYCInvitationURIQueryString) super.getQueryString();
                        }
                        
                        
                        /**
                         * The resolved URI carries no auth header.
                         */
                        public ServiceOrgMYCInvitationURI getInstance(String selfUrl)
                        {
                            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
                            return new ServiceOrgMYCInvitationURI(uri);
                        }
                            
                        
                        /**
                         * Typed query string whose build() installs it on the owning URI.
                         */
                        public class ServiceOrgMYCInvitationURIQueryString extends QueryString {
                            
                            ServiceOrgMYCInvitationURI uri = null;
                            public ServiceOrgMYCInvitationURIQueryString(ServiceOrgMYCInvitationURI uri){
                                super(uri);
                                this.uri = uri;
                            }
                            
                            public ServiceOrgMYCInvitationURIQueryString(ServiceOrgMYCInvitationURI uri, String queryStr){
                                super(uri, queryStr);
                                this.uri = uri;
                            }
                            
                            @Override
                            public ServiceOrgMYCInvitationURIQueryString setLimit(int startIndex,int noOfResults){
                                super.setLimit(startIndex,noOfResults);
                                return this;
                            }
                            
                            
                            @Override
                            public ServiceOrgMYCInvitationURIQueryString setCriteria(Criteria criteria){
                                super.setCriteria(criteria);
                                return this;
                            }
                            
                            
                            @Override
                            public ServiceOrgMYCInvitationURI build() {
                                return uri.setQueryString(this);
                            }
                        }
                    }
                        

                        /**
                         * The logo path has no trailing id segment; org_type and zsoid alone form
                         * it.
                         */
                        public static ServiceOrgLogoURI getServiceOrgLogoURI( Object org_type, Object zsoid)
                        {
                            return new ServiceOrgLogoURI(org_type, zsoid);
                        }

                        /**
                         * The int is never read; it only selects the private constructor over the
                         * public overload.
                         */
                        private static ServiceOrgLogoURI getServiceOrgLogoURI(int dummy)
                        {
                            return new ServiceOrgLogoURI(dummy);
                        }
                        
                    /**
                     * Same pattern as the other URI types, for the ServiceOrgLogo resource.
                     */
                    public static class ServiceOrgLogoURI extends URI
                    {
                        
                        ServiceOrgLogoURI( Object org_type, Object zsoid) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgLogo"}));
                      
                        }
                        
                        
                        // URI without a resource path
                        private ServiceOrgLogoURI(int i) {
                
                            // The argument i is never read.
                            super("accounts", null);
                      
                        }
                        
                        /**
                         * Rewraps a generic URI. The query string is reparsed through this class's
                         * override, and the auth header is not copied.
                         */
                        ServiceOrgLogoURI( URI uri )
                        {
                            super( "accounts", uri.getUniqueResourceName( ) );
                            setQueryString((QueryString) uri.getQueryString( ) );
                            setRepresentation( uri.getRepresentation() );
                        }
                        
                        
                        @Override
                        public ServiceOrgLogoURI setAuthHeader( AuthHeader authHeader ){
                            super.setAuthHeader( authHeader );
                            return this;
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo GET() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo) super.GET();
                        }
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[] GETS() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[]) super.GETS();
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[] next() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[]) super.next();
                        }
                        
                        
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[] previous() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[]) super.previous();
                        }
                        
                        
                        /**
                         * Rewraps the result and gives it this URI's auth header.
                         */
                        public ServiceOrgLogoURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo proto) throws ResourceException{
                                return (ServiceOrgLogoURI) new ServiceOrgLogoURI( (URI)super.POST(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Rewraps the result and carries the auth header over, as POST does.
                         */
                        public ServiceOrgLogoURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo proto) throws ResourceException{
                                return (ServiceOrgLogoURI) new ServiceOrgLogoURI( (URI)super.PUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Rewraps the result and carries the auth header over, as POST does.
                         */
                        public ServiceOrgLogoURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo proto) throws ResourceException{
                                return (ServiceOrgLogoURI) new ServiceOrgLogoURI( (URI)super.POSTONPUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo proto) throws ResourceException{
                                return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo)super.POSTnGET(proto);
                        }
                        
                        
                        @Override
                        public ServiceOrgLogoURI setQueryString(String queryStr) {
                            return setQueryString((ServiceOrgLogoURIQueryString)new ServiceOrgLogoURIQueryString(this, queryStr));
                        }
                        
                        
                        /**
                         * Flattens any QueryString to text and reparses it, so build() always
                         * returns this URI.
                         */
                        @Override
                        public ServiceOrgLogoURI setQueryString(QueryString qs) {
                            return setQueryString(qs.toString());
                        }
                        
                        public ServiceOrgLogoURI setQueryString(ServiceOrgLogoURIQueryString qs) {
                            super.setQueryString(qs);
                            return this;
                        }
                        
                        
                        /**
                         * Creates an empty typed wrapper on first access so chains need no null
                         * check.
                         */
                        @Override
                        public ServiceOrgLogoURIQueryString getQueryString() {
                            if(!hasQueryString()) {
                                setQueryString(new ServiceOrgLogoURIQueryString(this));
                            }
                            return (ServiceOrgLogoURIQueryString) super.getQueryString();
                        }
                        
                        
                        /**
                         * The resolved URI carries no auth header.
                         */
                        public ServiceOrgLogoURI getInstance(String selfUrl)
                        {
                            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
                            return new ServiceOrgLogoURI(uri);
                        }
                            
                        
                        /**
                         * Typed query string whose build() installs it on the owning URI.
                         */
                        public class ServiceOrgLogoURIQueryString extends QueryString {
                            
                            ServiceOrgLogoURI uri = null;
                            public ServiceOrgLogoURIQueryString(ServiceOrgLogoURI uri){
                                super(uri);
                                this.uri = uri;
                            }
                            
                            public ServiceOrgLogoURIQueryString(ServiceOrgLogoURI uri, String queryStr){
                                super(uri, queryStr);
                                this.uri = uri;
                            }
                            
                            @Override
                            public ServiceOrgLogoURIQueryString setLimit(int startIndex,int noOfResults){
                                super.setLimit(startIndex,noOfResults);
                                return this;
                            }
                            
                            
                            @Override
                            public ServiceOrgLogoURIQueryString setCriteria(Criteria criteria){
                                super.setCriteria(criteria);
                                return this;
                            }
                            
                            
                            @Override
                            public ServiceOrgLogoURI build() {
                                return uri.setQueryString(this);
                            }
                        }
                    }
                        

                        /**
                         * Addresses one invite by entity_identifier beneath sub_org_type.
                         */
                        public static ServiceOrgEntityInviteURI getServiceOrgEntityInviteURI( Object org_type, Object zsoid, Object sub_org_type, Object entity_identifier)
                        {
                            return new ServiceOrgEntityInviteURI(org_type, zsoid, sub_org_type, entity_identifier);
                        }

                        /**
                         * Without entity_identifier the target stops at sub_org_type.
                         */
                        public static ServiceOrgEntityInviteURI getServiceOrgEntityInviteURI( Object org_type, Object zsoid, Object sub_org_type)
                        {
                            return new ServiceOrgEntityInviteURI(org_type, zsoid, sub_org_type);
                        }

}
