/*
 * Declares internal organization operations on top of OrgAPI. These cover listing org users with
 * status, sort and range options, handling service invitations, SAML settings, domains, org status
 * and policy, creating and deleting orgs, and org groups and designations. Access rules come from
 * AccessControlMetaData annotations on selected methods, and two getOrgUsers overloads name
 * OrgAPIAgentCache.getOrgUsers through UseVOIterator. SAML data is passed both as flat parameters
 * and as AccountsProto Saml messages, and some overloads accept JSONObject maps. Several older
 * SAML and domain methods are marked Deprecated.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.AccessControlMetaData;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsProto;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public interface OrgInternalAPI extends OrgAPI {

  public boolean activateOrgUsers(long orgId, boolean activated) throws IAMException;

  /**
   * Accept, reject and change of an invitation all key on user id and service name and use
   * orgusercustom without args; changeInvitationStatus also takes an int status.
   */
  @AccessControlMetaData.orgusercustom
  public void acceptInvitation(long userId, String serviceName) throws IAMException;

  @AccessControlMetaData.orgusercustom
  public void rejectInvitation(long userId, String serviceName) throws IAMException;

  @AccessControlMetaData.orgusercustom
  public void changeInvitationStatus(long userId, String serviceName, int status) throws IAMException;
  
  /**
   * Both overloads name the same cache method; the second adds an int status.
   */
  @AccessControlMetaData.orgmembercustom
  @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPIAgentCache.getOrgUsers")
  public Collection<User> getOrgUsers(long orgId) throws IAMException;
  
  @AccessControlMetaData.orgmembercustom
  @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPIAgentCache.getOrgUsers")
  public Collection<User> getOrgUsers(long orgId, int status) throws IAMException;

  /**
   * The sorted variants take an ascending flag; internalGetOrgUsers below has no annotation and
   * takes a from/to window plus a status.
   */
  @AccessControlMetaData.orgmembercustom
  public Collection<User> getOrgUsersByName(long orgId, boolean ascending) throws IAMException;

  @AccessControlMetaData.orgmembercustom
  public Collection<User> getOrgUsersByEmail(long orgId, boolean ascending) throws IAMException;

  public Collection<User> internalGetOrgUsers(long orgId,int from,int to,int status) throws IAMException;
  
  /**
   * Here orgusercustom has args {2,1}, while the other orgusercustom methods in this file give
   * none.
   */
  @AccessControlMetaData.orgusercustom(
      args = {2,1}
  )
  public OrgInvitation getUserInvitation(long orgId, long userId) throws IAMException;

  /**
   * Skips the access check, as addOrg further down also does.
   */
  @AccessControlMetaData.skipaccesscheck
  public boolean isAdminUser(long orgId, long userId) throws IAMException;

  public List<IPRange> getAllowedIPsForOrgRole(long orgId, int roleId) throws IAMException;

  /**
   * The four non-deprecated updateOrgSAMLAuth overloads carry no annotation. They grow from flat
   * URL and certificate fields to XML request and response strings, then a JSONObject samlMap, and
   * finally attribute and request-data maps.
   */
  public boolean updateOrgSAMLAuth(long orgId, String samlName, String samlIssuerName, String ssoURL, String logoutURL, String certificate,  boolean isSigned, boolean isEncrypt, boolean autoDomainMap, String nameId) throws IAMException ;

  public boolean updateOrgSAMLAuth(long orgId, String samlName, String samlIssuerName, String ssoUrl, String logoutUrl, String certificate, String xmlResponse, boolean isSigned, boolean isEncrypt, boolean isHTTpPostRequest, String xmlRequest, String nameId) throws IAMException;

  public boolean updateOrgSAMLAuth(long orgId, String samlName, String samlIssuerName, String ssoUrl, String logoutUrl, String certificate, String xmlResponse, boolean isSigned, boolean isEncrypt, boolean isHTTpPostRequest, String xmlRequest, String nameId, JSONObject samlMap) throws IAMException;

  /**
   * This overload mixes int flags (is_signed, is_encrypted) with boolean options and three
   * JSONObject maps.
   */
  public boolean updateOrgSAMLAuth(long orgId, String samlName, String samlIssuerName, int ssoType, String ssoUrl, int is_signed, int is_encrypted, String certificate, boolean auto_create, boolean password_login, boolean autoRedirect, boolean broadcastUserChange, boolean smart_signup, String nameid, String sp_init_url_param, JSONObject key_attrs, JSONObject attribute_map, JSONObject saml_req_data) throws IAMException ;

  /**
   * getSaml and getSAMLParams look up by domain and provider rather than by orgId, and return
   * protobuf messages.
   */
  public AccountsProto.Account.AuthDomain.Saml getSaml(String domain,String provider) throws IAMException;
  
  public List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> getSAMLParams(String domain,String provider) throws IAMException;
  
  /**
   * This is the only orgadmincustom use in this file, and the method takes just the domain string
   * with no orgId.
   */
  @AccessControlMetaData.orgadmincustom(
      args = {7}
  )
  public boolean deleteOrgDomain(String domain) throws IAMException;

  public boolean updateOrgStatus(long orgId,int status) throws IAMException; 

  public boolean updateOrgPolicy(long orgId, OrgPolicy policy) throws IAMException;

  public boolean deleteOrg(long orgId, boolean idpEnabled) throws IAMException;

  
  /**
   * These three deprecated SAML methods take fewer settings than the updateOrgSAMLAuth overloads
   * above.
   */
  @Deprecated
  public boolean addOrgSAMLAuth(long orgId, String samlName, String samlIssuerName, String ssoURL, String logoutURL, String certificate) throws IAMException ;

  @Deprecated
  public boolean updateOrgSAMLAuth(long orgId, String samlName, String samlIssuerName, String ssoURL, String logoutURL, String certificate) throws IAMException ; 

  @Deprecated
  public boolean updateOrgSAMLAuth(long orgId, String samlName, String samlIssuerName, String ssoURL, String logoutURL, String certificate,  boolean isSigned) throws IAMException ;

  @AccessControlMetaData.skipaccesscheck
  public long addOrg(String orgName, String primaryDomain, long adminId) throws IAMException;

  @Deprecated
  public boolean addOrgDomain(long orgId, String domain, boolean isVerified, boolean isPrimary) throws IAMException;

  /**
   * getOrgGroupsCount is proxy-thread-local and guarded by orgmembercustom, while getOrgGroups
   * below takes a groupType and an offset and has no annotation.
   */
  @IAMProxy.ProxyThreadLocalStore
  @AccessControlMetaData.orgmembercustom
  public long getOrgGroupsCount(long orgID) throws IAMException;

  public List<Group> getOrgGroups(long orgID, int groupType, int offset) throws IAMException;

  /**
   * Keyed by domain rather than orgId, and takes a Designations protobuf message.
   */
  public boolean upsertDesignation(String domain,AccountsProto.Account.Designations designation) throws IAMException;
}
