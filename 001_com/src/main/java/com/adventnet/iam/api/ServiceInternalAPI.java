/*
 * Declares internal service administration on top of ServiceAPI. It covers adding roles and
 * services, updating service attributes one field at a time or all together, and reading
 * agent-cache settings, deployment and partner data. It also resolves role ids and switch-service
 * URLs. None of the methods carries an access-control annotation, and two are marked
 * ProxyThreadLocalStore. Most throw IAMException, but the role-id, switch-URL and validation
 * helpers declare no checked exception.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPI;

public interface ServiceInternalAPI extends ServiceAPI{

  public boolean addRole(String serviceName, String roleName, String roleDescription, boolean uniqueServiceRole) throws IAMException;
  
  /**
   * addService and updateService take the full attribute set positionally; updateService keys on
   * an int serviceId, while addService takes the name.
   */
  public boolean addService(String serviceName, String displayName, String description, String url, String socialLoginCallback, boolean autoRegistration, boolean publicService, boolean registrationEnabled, boolean IDPEnabled,int authTypes, String keyStoreType, int appType, int displayImage, int loginMode, int visibilityRange,String default_role, String origins, int Allow_localUser_signup) throws IAMException ;

  public boolean updateKeyStore(String serviceName, String keyStore,String password) throws IAMException;

  public boolean deleteService(String serviceName) throws IAMException;

  public boolean updateService(int serviceId, String serviceName, String displayName, String description, String redirectURL, String origins, boolean is_visible, boolean self_registration, boolean is_signin_enabled, boolean auto_registration, int m_service_id2, String keyStoreType, int app_type, int representation_image, int visibility, int account_type,String default_role, String partner, int unauth_access) throws IAMException; 
  
  /**
   * Each single-field update here keys on serviceName and returns a boolean.
   */
  public boolean changeDisplayName(String serviceName, String newDisplayName) throws IAMException;

  public boolean changeDescription(String serviceName, String newDescription) throws IAMException; 

  public boolean changeURL(String serviceName, String newURL) throws IAMException;

  public boolean changeHomePage(String serviceName, String newHomePageURL) throws IAMException;
  
  public boolean allowRegistration(String serviceName, boolean registrationAllowed) throws IAMException;

  public boolean enableAutoRegistration(String serviceName, boolean autoRegistrationEnable) throws IAMException;
  
  public boolean setPublic(String serviceName, boolean makePublic) throws IAMException;
  
  public boolean updateServiceOrder(int serviceId, int serviceOrder) throws IAMException;

  /**
   * Agent-cache checks come in several forms, and the IAM3 getters also take an aliasName next to
   * the service name.
   */
  public boolean isAgentCacheEnabled(String serviceName) throws IAMException;

  public String getAccountsDeployment() throws IAMException;

  Service getServiceByAliasName(String aliasName) throws IAMException;

  @IAMProxy.ProxyThreadLocalStore
  public PartnerAccount getPartnerAccount(String domain) throws IAMException;

  public String getIAM3AgentCacheExcludeResources(String serviceName,  String aliasName) throws IAMException;

  public boolean isIAM3AgentCacheEnabled(String serviceName) throws IAMException;

  public String getIAM3AgentCacheExcludeResourceSpaces(String serviceName,  String aliasName) throws IAMException;

  public boolean isAgentCacheEnabledForService(String serviceName) throws IAMException;

  /**
   * getRoleId takes one name, while getRoleIds takes several names and a service id and returns
   * them as one String.
   */
  public int getRoleId(String roleName);

  @IAMProxy.ProxyThreadLocalStore
  public String getRoleIds(String[] roleNames, int serviceId);
  
  /**
   * The deprecated form lacks the targetServiceName parameter.
   */
  @Deprecated
  public String getSwitchServiceURL(String servName, String redirectURL);

  public String getSwitchServiceURL(String servName, String redirectURL, String targetServiceName);

  @Deprecated
  public boolean validateServiceAllowedMethods(String allowedMethods);
}
