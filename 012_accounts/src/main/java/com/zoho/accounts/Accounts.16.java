package com.zoho.accounts;

import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;

/**
 * This class holds typed URI builders for resources nested under Account. Each builder wraps the
 * base URI calls and casts the results to the matching AccountsProto message.
 */
public class Accounts extends com.zoho.accounts.base.Accounts{

public static AuthorizedIpURI getAuthorizedIpURI(java.lang.Object zaid, java.lang.Object domain_name, java.lang.Object from_ip){
return new AuthorizedIpURI( zaid, domain_name, from_ip);
}
public static AuthorizedIpURI getAuthorizedIpURI(java.lang.Object zaid, java.lang.Object domain_name){
return new AuthorizedIpURI( zaid, domain_name);
}
/**
 * This is the URI for AuthorizedIp entries under an Account's AuthDomain. Each override only
 * narrows the base return type so callers can chain without casting.
 */
public static class AuthorizedIpURI extends com.zoho.resource.URI{
AuthorizedIpURI(Object zaid, Object domain_name, Object from_ip){
// The path alternates a fixed type name with its key: Account, zaid, AuthDomain, domain_name,
// AuthorizedIp, from_ip. Keys must be given in this order, outermost first.
super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp",from_ip}));
}
AuthorizedIpURI(Object zaid, Object domain_name){
// This has the same path without a from_ip key, so it stops at the AuthorizedIp type name.
super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp"}));
}
/**
 * Whatever the source URI was built with, the copy is always re-rooted under "accounts".
 */
AuthorizedIpURI(com.zoho.resource.URI uri){
super("accounts",uri.getUniqueResourceName());
// The cast picks the setQueryString(QueryString) overload. That overload rebuilds the source URI's
// query string as this class's own type instead of storing the foreign object.
setQueryString((QueryString)uri.getQueryString());
setRepresentation(uri.getRepresentation());
}
/**
 * This overload returns the typed URI so setters can be chained.
 */
public AuthorizedIpURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
super.setAuthHeader(authHeader);
return this;
}
/**
 * The cast holds only while the base returns an AuthorizedIp for this resource path. Any other
 * type throws ClassCastException here.
 */
public AccountsProto.Account.AuthDomain.AuthorizedIp GET() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.GET();
}
/**
 * GETS, next and previous return arrays that are cast the same way. next and previous page from
 * the limit set on the query string.
 */
public AccountsProto.Account.AuthDomain.AuthorizedIp[] GETS() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.GETS();
}
public AccountsProto.Account.AuthDomain.AuthorizedIp[] next() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.next();
}
public AccountsProto.Account.AuthDomain.AuthorizedIp[] previous() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.previous();
}
/**
 * POST, PUT and POSTONPUT all wrap the URI the base returns in this typed class.
 */
public AuthorizedIpURI  POST(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException{
com.zoho.resource.URI  uri=super.POST(m);
// The copy constructor brings over only the resource name, query string and representation. The
// auth header must be set again here, or later calls on the returned URI would go out without it.
return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
}
public AuthorizedIpURI  PUT(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException{
com.zoho.resource.URI  uri=super.PUT(m);
return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
}
public AuthorizedIpURI  POSTONPUT(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException{
com.zoho.resource.URI  uri=super.POSTONPUT(m);
return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
}
/**
 * Unlike POST, this returns the message itself rather than a URI.
 */
public AccountsProto.Account.AuthDomain.AuthorizedIp POSTnGET(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.POSTnGET(m);
}
/**
 * A raw string is parsed into a query string owned by this URI.
 */
public AuthorizedIpURI setQueryString(String queryStr){
return setQueryString(new AuthorizedIpURIQueryString(this,queryStr));
}
/**
 * The string round trip rebinds the query string to this URI. A plain QueryString, or one taken
 * from another URI, becomes an AuthorizedIpURIQueryString owned by this URI, so the cast in
 * getQueryString holds.
 */
public AuthorizedIpURI setQueryString(QueryString qs){
return setQueryString(qs.toString());
}
public AuthorizedIpURI setQueryString(AuthorizedIpURIQueryString qs){
super.setQueryString(qs);
return this;
}
/**
 * Every stored query string is an AuthorizedIpURIQueryString, because all three setters end in
 * that overload. The cast below relies on this.
 */
public AuthorizedIpURIQueryString getQueryString(){
if(!hasQueryString()){
// If no query string is set yet, an empty one is attached. Callers can then chain setLimit or
// setCriteria and build without a null check.
setQueryString(new AuthorizedIpURIQueryString(this));
}
return (AuthorizedIpURIQueryString)super.getQueryString();
}

public AuthorizedIpURI getInstance(String selfUrl)
{
	// The new URI uses this URI's REST context and switched remote context, so it targets the same
	// remote as the current one. The auth header is not carried over.
	com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	return new AuthorizedIpURI(uri);
}

/**
 * This is an inner, non-static class, so each instance belongs to one enclosing URI. Its uri field
 * records which URI build attaches it to.
 */
public class AuthorizedIpURIQueryString extends QueryString{
AuthorizedIpURI uri=null;
public AuthorizedIpURIQueryString(AuthorizedIpURI uri){
super(uri);
this.uri=uri;
}
public AuthorizedIpURIQueryString (AuthorizedIpURI uri,String queryStr){
super(uri,queryStr);
this.uri=uri;
}
/**
 * This returns the typed query string so setCriteria and build can follow in one chain.
 */
public AuthorizedIpURIQueryString setLimit(int startIndex, int noOfResults){
super.setLimit(startIndex,noOfResults);
return this;
}
public AuthorizedIpURIQueryString setCriteria(Criteria criteria){
super.setCriteria(criteria);
return this;
}
/**
 * This stores the query string on its owning URI and returns that URI. A chain like
 * getQueryString().setLimit(0, 50).build() ends back on the URI, ready for GETS.
 */
public AuthorizedIpURI build(){
return uri.setQueryString(this);
}
}
}
/**
 * This follows the same pattern as AuthorizedIpURI. Its path is Account, zaid, AppAccount, zaaid,
 * SAMLSpApp, app_id, SAMLSpUser, then zid.
 */
public static class SAMLSpUserURI extends com.zoho.resource.URI{
SAMLSpUserURI(Object zaid, Object zaaid, Object app_id, Object zid){
super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpUser",zid}));
}
SAMLSpUserURI(Object zaid, Object zaaid, Object app_id){
super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpUser"}));
}
SAMLSpUserURI(com.zoho.resource.URI uri){
super("accounts",uri.getUniqueResourceName());
setQueryString((QueryString)uri.getQueryString());
setRepresentation(uri.getRepresentation());
}
public SAMLSpUserURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
super.setAuthHeader(authHeader);
return this;
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser GET() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser)super.GET();
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] GETS() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[])super.GETS();
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] next() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[])super.next();
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] previous() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[])super.previous();
}
public SAMLSpUserURI  POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException{
com.zoho.resource.URI  uri=super.POST(m);
// As with POST above, the auth header is copied because the copy constructor drops it.
return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
}
public SAMLSpUserURI  PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException{
com.zoho.resource.URI  uri=super.PUT(m);
return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
}
public SAMLSpUserURI  POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException{
com.zoho.resource.URI  uri=super.POSTONPUT(m);
return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser)super.POSTnGET(m);
}
public SAMLSpUserURI setQueryString(String queryStr){
return setQueryString(new SAMLSpUserURIQueryString(this,queryStr));
}
public SAMLSpUserURI setQueryString(QueryString qs){
return setQueryString(qs.toString());
}
public SAMLSpUserURI setQueryString(SAMLSpUserURIQueryString qs){
super.setQueryString(qs);
return this;
}
public SAMLSpUserURIQueryString getQueryString(){
if(!hasQueryString()){
setQueryString(new SAMLSpUserURIQueryString(this));
}
return (SAMLSpUserURIQueryString)super.getQueryString();
}

public SAMLSpUserURI getInstance(String selfUrl)
{
	com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	return new SAMLSpUserURI(uri);
}

public class SAMLSpUserURIQueryString extends QueryString{
SAMLSpUserURI uri=null;
public SAMLSpUserURIQueryString(SAMLSpUserURI uri){
super(uri);
this.uri=uri;
}
public SAMLSpUserURIQueryString (SAMLSpUserURI uri,String queryStr){
super(uri,queryStr);
this.uri=uri;
}
public SAMLSpUserURIQueryString setLimit(int startIndex, int noOfResults){
super.setLimit(startIndex,noOfResults);
return this;
}
public SAMLSpUserURIQueryString setCriteria(Criteria criteria){
super.setCriteria(criteria);
return this;
}
public SAMLSpUserURI build(){
return uri.setQueryString(this);
}
}
}
/**
 * The four-key form addresses one mapping. The three-key form ends at the PortalAccountMapping
 * type name.
 */
public static PortalAccountMappingURI getPortalAccountMappingURI(java.lang.Object zaid, java.lang.Object zaaid, java.lang.Object sub_service_type, java.lang.Object account_id){
return new PortalAccountMappingURI( zaid, zaaid, sub_service_type, account_id);
}
public static PortalAccountMappingURI getPortalAccountMappingURI(java.lang.Object zaid, java.lang.Object zaaid, java.lang.Object sub_service_type){
return new PortalAccountMappingURI( zaid, zaaid, sub_service_type);
}
/**
 * This follows the same pattern, keyed by zaid, zaaid, sub_service_type and account_id in that
 * order.
 */
public static class PortalAccountMappingURI extends com.zoho.resource.URI{
PortalAccountMappingURI(Object zaid, Object zaaid, Object sub_service_type, Object account_id){
super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"PortalAccountMapping",account_id}));
}
PortalAccountMappingURI(Object zaid, Object zaaid, Object sub_service_type){
super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"PortalAccountMapping"}));
}
PortalAccountMappingURI(com.zoho.resource.URI uri){
super("accounts",uri.getUniqueResourceName());
setQueryString((QueryString)uri.getQueryString());
setRepresentation(uri.getRepresentation());
}
public PortalAccountMappingURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
super.setAuthHeader(authHeader);
return this;
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping GET() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping)super.GET();
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] GETS() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[])super.GETS();
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] next() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[])super.next();
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] previous() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[])super.previous();
}
public PortalAccountMappingURI  POST(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException{
com.zoho.resource.URI  uri=super.POST(m);
return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
}
public PortalAccountMappingURI  PUT(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException{
com.zoho.resource.URI  uri=super.PUT(m);
return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
}
public PortalAccountMappingURI  POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException{
com.zoho.resource.URI  uri=super.POSTONPUT(m);
return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping)super.POSTnGET(m);
}
public PortalAccountMappingURI setQueryString(String queryStr){
return setQueryString(new PortalAccountMappingURIQueryString(this,queryStr));
}
public PortalAccountMappingURI setQueryString(QueryString qs){
return setQueryString(qs.toString());
}
public PortalAccountMappingURI setQueryString(PortalAccountMappingURIQueryString qs){
super.setQueryString(qs);
return this;
}
public PortalAccountMappingURIQueryString getQueryString(){
if(!hasQueryString()){
setQueryString(new PortalAccountMappingURIQueryString(this));
}
return (PortalAccountMappingURIQueryString)super.getQueryString();
}

public PortalAccountMappingURI getInstance(String selfUrl)
{
	com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	return new PortalAccountMappingURI(uri);
}

public class PortalAccountMappingURIQueryString extends QueryString{
PortalAccountMappingURI uri=null;
public PortalAccountMappingURIQueryString(PortalAccountMappingURI uri){
super(uri);
this.uri=uri;
}
public PortalAccountMappingURIQueryString (PortalAccountMappingURI uri,String queryStr){
super(uri,queryStr);
this.uri=uri;
}
public PortalAccountMappingURIQueryString setLimit(int startIndex, int noOfResults){
super.setLimit(startIndex,noOfResults);
return this;
}
public PortalAccountMappingURIQueryString setCriteria(Criteria criteria){
super.setCriteria(criteria);
return this;
}
public PortalAccountMappingURI build(){
return uri.setQueryString(this);
}
}
}
public static DomainURI getDomainURI(java.lang.Object zaid, java.lang.Object domain){
return new DomainURI( zaid, domain);
}
public static DomainURI getDomainURI(java.lang.Object zaid){
return new DomainURI( zaid);
}
/**
 * This is the Domain URI under an Account. Its path has only two levels, so there are one- and
 * two-key forms.
 */
public static class DomainURI extends com.zoho.resource.URI{
DomainURI(Object zaid, Object domain){
super("accounts",combine('/',new Object[]{"Account",zaid,"Domain",domain}));
}
DomainURI(Object zaid){
super("accounts",combine('/',new Object[]{"Account",zaid,"Domain"}));
}
DomainURI(com.zoho.resource.URI uri){
super("accounts",uri.getUniqueResourceName());
setQueryString((QueryString)uri.getQueryString());
setRepresentation(uri.getRepresentation());
}
public DomainURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
super.setAuthHeader(authHeader);
return this;
}
public AccountsProto.Account.Domain GET() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.Domain)super.GET();
}
public AccountsProto.Account.Domain[] GETS() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.Domain[])super.GETS();
}
public AccountsProto.Account.Domain[] next() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.Domain[])super.next();
}
public AccountsProto.Account.Domain[] previous() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.Domain[])super.previous();
}
public DomainURI  POST(AccountsProto.Account.Domain m) throws ResourceException{
com.zoho.resource.URI  uri=super.POST(m);
return new DomainURI(uri).setAuthHeader(getAuthHeader());
}
public DomainURI  PUT(AccountsProto.Account.Domain m) throws ResourceException{
com.zoho.resource.URI  uri=super.PUT(m);
return new DomainURI(uri).setAuthHeader(getAuthHeader());
}
public DomainURI  POSTONPUT(AccountsProto.Account.Domain m) throws ResourceException{
com.zoho.resource.URI  uri=super.POSTONPUT(m);
return new DomainURI(uri).setAuthHeader(getAuthHeader());
}
public AccountsProto.Account.Domain POSTnGET(AccountsProto.Account.Domain m) throws ResourceException{
return (AccountsProto.Account.Domain)super.POSTnGET(m);
}
public DomainURI setQueryString(String queryStr){
return setQueryString(new DomainURIQueryString(this,queryStr));
}
public DomainURI setQueryString(QueryString qs){
return setQueryString(qs.toString());
}
public DomainURI setQueryString(DomainURIQueryString qs){
super.setQueryString(qs);
return this;
}
public DomainURIQueryString getQueryString(){
if(!hasQueryString()){
setQueryString(new DomainURIQueryString(this));
}
return (DomainURIQueryString)super.getQueryString();
}

public DomainURI getInstance(String selfUrl)
{
	com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	return new DomainURI(uri);
}

public class DomainURIQueryString extends QueryString{
DomainURI uri=null;
public DomainURIQueryString(DomainURI uri){
super(uri);
this.uri=uri;
}
public DomainURIQueryString (DomainURI uri,String queryStr){
super(uri,queryStr);
this.uri=uri;
}
public DomainURIQueryString setLimit(int startIndex, int noOfResults){
super.setLimit(startIndex,noOfResults);
return this;
}
public DomainURIQueryString setCriteria(Criteria criteria){
super.setCriteria(criteria);
return this;
}
public DomainURI build(){
return uri.setQueryString(this);
}
}
}
/**
 * The two-key form includes announcement_id. The one-key form passes only zaid.
 */
public static AnnouncementsURI getAnnouncementsURI(java.lang.Object zaid, java.lang.Object announcement_id){
return new AnnouncementsURI( zaid, announcement_id);
}
public static AnnouncementsURI getAnnouncementsURI(java.lang.Object zaid){
return new AnnouncementsURI( zaid);
}
}
