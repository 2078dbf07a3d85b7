/*
 * Turns each app account call into REST requests on account, app account, member, invitation and
 * service-org URIs, and converts the protobuf messages that come back into VO objects. Most
 * methods first load the app account through Util.appAccountVOAPI.getAppAccount and check that it
 * exists and is enabled, so a lookup passes through whatever implementation is registered there.
 * Each then builds a protobuf message and sends it with POST, PUT or DELETE. The passed orgType is
 * mapped to a parent org type with ServiceOrgUtil.getconvertedOrgType, and most readers reject a
 * -1 mapping with AA115. Org-side members sit under account member URIs, while external members,
 * domains and linked zaids sit in service-org records reached through getParentOrgType, which
 * needs external-user support. Apart from the static logger the class keeps no state, but the
 * directory methods set thread-local flags that later calls on the same thread read.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;
import com.adventnet.iam.Address;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.resource.ResourceException;
import java.util.HashMap;
import java.util.Map;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.VO;
import com.zoho.accounts.Accounts.AppAccountURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsInternal.ServiceOrgMemberURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountAddress;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPolicy;
import com.adventnet.iam.Service;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import java.util.Iterator;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import java.util.Arrays;
import java.util.Set;
import com.adventnet.iam.OrgPolicy;
import com.zoho.accounts.AccountsConstants.Header;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.ServiceOrgDomain;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.OrgDomain;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.Objects;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.zoho.accounts.AccountsConstants.CRMDataPushType;
import com.zoho.accounts.AccountsConstants.IDPAppType;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.resource.util.RESTConstants;
import org.json.JSONArray;
import com.adventnet.iam.IAMUtil.ZIDType;
import com.adventnet.iam.InvitationTemplate;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.saml.SamlProviderUtil;

/**
 * Implements the app account API over the REST protocol: reading, listing, adding,
 * status changes, and closing app accounts, along with their CRM notifications and
 * email cleanup.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI {

  /**
   * Shared logger. Side steps such as CRM pushes, bundle-type storage and email cleanup log their
   * failures here instead of throwing, so the main operation still returns its normal result.
   */
  public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
  
  
  /**
   * Loads one app account. The orgType is mapped to its parent org type and the owning zaid is
   * looked up from the zaaid; the app account URI built from both is then fetched and converted to
   * a VO. Many methods reach this through Util.appAccountVOAPI and rely on its AA115 and AA103
   * failures.
   */
  @Override
  public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
    
    int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
    
    // -1 means the orgType has no parent mapping, so no URI can be built.
    if (porgType == -1) {
      throw new IAMException(IAMException.IAMErrorCode.AA115);
    }
    
    // A zaaid in the valid id range paired with an orgType that is not an app account type is only
    // logged with the calling service's name. The lookup still goes ahead.
    if (IAMUtil.isValidZohoIdRange(String.valueOf(zaaid)) && !AccountsConstants.OrgType.isAppAccountType(orgType)) {
      LOGGER.log(Level.INFO, "Invalid orgType {0} passed for the zaaid {1} from the service {2}", new Object[] { orgType, zaaid, InvokerUtil.getRequestServiceName()});
    }
    
    String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    // A zaaid with no owning zaid is reported as a missing app account (AA103) rather than
    // returned as null.
    if(zaid == null) {//this is occur for orphan entry
      throw new IAMException(IAMException.IAMErrorCode.AA103);
    }
    // Both the parent type and the original orgType go into the URI; the null argument means no
    // member criteria.
    Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, porgType, zaaid, orgType, null);
    AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
    return ProtoToZliteUtil.toAppAccount(appAccount);
  }

  /**
   * Lists every app account the user belongs to: those where the user is an account member under
   * their own zaid, and those reached as an external member of service orgs. Returns null rather
   * than an empty list.
   */
  @Override
  public List<AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException {
    
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
    
    if (orgOrgType == -1) {
      throw new IAMException(IAMException.IAMErrorCode.AA115);
    }
    
    if (!AccountsConstants.OrgType.isAppAccountType(orgType)) {
      LOGGER.log(Level.INFO, "Invalid orgType {0} passed for getAllAppAccounts API for zuid {1} from the service {2}", new Object[] { orgType, zuid, InvokerUtil.getRequestServiceName()});
    }
    
    // A user without an owning zaid has no org-side accounts, and the method returns null before
    // the external lookup runs.
    String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
    if(zaid == null) {
      return null;
    }
    // The member criteria limits the app accounts to those that have zuid as an account member.
    Criteria accountMemCri = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
    Accounts.AppAccountURI uri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, -1L, orgType ,accountMemCri);
    
    // GETS returns only the first page; the loop below pulls the remaining pages with next while
    // the URI reports more.
    AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);
    
    ArrayList<AppAccount> result = new ArrayList<AppAccount>();
    
    if(appAccounts != null && appAccounts.length > 0) {
      for (int i = 0; i < appAccounts.length; i++) {
        result.add(ProtoToZliteUtil.toAppAccount(appAccounts[i]));
      }
      
      if(uri.hasNext()) {
        while(uri.hasNext()) {
          appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.next(uri);
          for (int i = 0; i < appAccounts.length; i++) {
            result.add(ProtoToZliteUtil.toAppAccount(appAccounts[i]));
          }
        }
      }
    }
    // External memberships come from service-org member records. getExternalAppAccountIds returns
    // null when the parent type has no external-user support, and then only org-side accounts are
    // returned.
    List<Long> zaaids = getExternalAppAccountIds(orgType, zuid);
    if(zaaids != null) {
      List<AppAccount> aps = getExternalAppAccounts(orgType, zaaids.toArray(new Long[zaaids.size()]));
      result.addAll(aps);
    }
    
    // An empty result becomes null, matching the other list readers in this class.
    return result.size() > 0 ? result : null;
  }

  /**
   * Same as getAllAppAccounts but drops accounts whose isEnabled is false. The list comes through
   * Util.appAccountVOAPI, so any registered wrapper sees this call too.
   */
  @Override
  public List<AppAccount> getAppAccounts(int orgType, long zuid) throws IAMException {
    List<AppAccount> appAccList = Util.appAccountVOAPI.getAllAppAccounts(orgType, zuid);
    if (appAccList == null) {
      return null;
    }
    
    List<AppAccount> activeAppAccounts = new ArrayList<>();
    for (AppAccount app : appAccList) {
      if (app.isEnabled()) {
        activeAppAccounts.add(app);
      }
    }

    // A list in which every account is disabled also gives null.
    return !activeAppAccounts.isEmpty() ? activeAppAccounts : null;
  }

  /**
   * Creates an app account without initial members.
   */
  @Override
  public long addAppAccount(int orgType, AppAccount appAccount) throws IAMException {
    return addAppAccount(orgType, appAccount, null);
  }

  /**
   * Creates an app account for orgType and returns the new zaaid. The owning zaid comes from the
   * VO's ZOID or the creator's account, and a new org is created when that account is neither an
   * org nor a client. Service and app names are resolved from the org type, and one POST creates
   * the account with its first service row and members. Storing the bundle type and the CRM
   * notification follow as separate steps that tolerate failure, and the creator's ticket clear is
   * sent at the end.
   */
  @Override
  public long addAppAccount(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException {
    
    // With neither an org id nor a creator there is nothing to attach the account to, so -1 is
    // returned without any REST call.
    if (appAccount.getZOID() == -1 && appAccount.getCreatedBy() == -1) {
      return -1;
    }

    // ZOID wins over the creator's zaid when both are set.
    String zaid = (appAccount.getZOID() != -1) ? String.valueOf(appAccount.getZOID()) : RestProtoUtil.getZAIDFromZUID(appAccount.getCreatedBy());
    // An unrecognised exposure value falls back to NORMAL_ORG; its numeric type is stored on both
    // the account and the service row.
    AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
    if (exposedType == null) {
      exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
    }
    
    int isExposed = exposedType.getType();
    // getValidEnvironment normalises the environment before use, so an out-of-range value is not
    // stored as given.
    int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());

    boolean addOrg = false;
    // The account is read even when zaid came from the creator, because its type decides whether a
    // new org is needed.
    AccountsProto.Account acc =  (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
    AccountsConstants.AccountType accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
    
    // addOrg is set for a known account type that is neither an org nor CLIENT; an unknown type
    // (null) leaves it false.
    if(accType != null && (!accType.isOrg() && (!AccountsConstants.AccountType.CLIENT.equals(accType)))) {
      addOrg = true;
    }
    
    // A new org is created for the creator and its id replaces zaid; a -1 id from addOrg raises
    // O101.
    if (zaid == null || addOrg) {
      long zoid = Util.ORGAPI.addOrg(appAccount.getOrgName(), appAccount.getScreenName(), appAccount.getCreatedBy());
      if (zoid == -1) {
        throw new IAMException(IAMException.IAMErrorCode.O101);
      }
      zaid = zoid + ""; // NO I18N
    }
    // serviceType is the parent org type stored on the account, and appName names that parent.
    // serAppName names orgType itself when it differs, so a sub type keeps its own name on the
    // service row: the account gets the parent's name and the service row gets the sub type's
    // name.
    int serviceType = -1;
    String appName = "";
    String serAppName = null;
    if(!addOrg) {
      // Org accounts use the two-argument conversion and CLIENT accounts below use the
      // three-argument forms; both reject an unsupported type with AA115.
      if(accType.isOrg()) {
        serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true);//orgType gives the bundle type
        if (serviceType == -1) {
          throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true); 
        if(serviceType != orgType) {
          serAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true); 
        }
      }
      else if(AccountsConstants.AccountType.CLIENT.equals(accType)) {
        serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);//orgType gives the bundle type
        if (serviceType == -1) {
          throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);
        if(serviceType != orgType) {
          serAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true); 
        }
      }
    }else {
      serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true);//orgType gives the bundle type
      if (serviceType != -1) {
        appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);
        if(serviceType != orgType) {
          serAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true); 
        }
      }
    }
    
    
    
    // The service row stores orgType as its sub service type and the creator as zuid, with the
    // same exposure and environment as the account.
    AccountsProto.Account.AppAccount.AppAccountService.Builder accBuilder = AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
        .setSubServiceType(orgType) //IAM's orgType
        .setAppName(serAppName != null ? serAppName : appName).setZuid(String.valueOf(appAccount.getCreatedBy()))
        .setIsExposed(isExposed).setEnvironment(environment);
    
    // Member conversion checks every role first, so an invalid role throws AA105 before the
    // account POST.
    if(members != null) {
      List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> cm = convertToMemberProto(orgType, members);
      for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : cm) {
        accBuilder.addAccountMember(mem);
      }
    }
    
    // Partner orgs are marked with an ACCOUNT_TYPE configuration of "1" on the service row.
    if(appAccount.getIsPartnersOrg()) {
      AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration
      .newBuilder()
      .setConfigName(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())
      .setConfigValue(String.valueOf(1));
      
      accBuilder.addAppAccountConfiguration(appConfig);
    }
    
   Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zaid);
   // Flags the POST when the stored service type differs from orgType. That covers every sub type
   // and the -1 case after org creation.
   if(serviceType != orgType) {
     appUri.addAttribute("x-appaccount-type-missmatch", true);
   }
    // The new zaaid is the resource instance of the URI the POST returns. The account, its service
    // row, members and configurations go in one request.
    String zaaid =
        RestProtoUtil
            .POST(appUri, AccountsProto.Account.AppAccount.newBuilder().setAppName(appName)
                .setScreenName(appAccount.getScreenName()).setDisplayName(appAccount.getOrgName()).setZuid(appAccount.getCreatedBy() + "")
                .setIsExposed(isExposed).setEnvironment(environment).addAppAccountService(accBuilder).setServiceType(serviceType).build())
            .getResourceInstance();
    

    // The bundle type is stored as a separate configuration after creation. Any failure is logged
    // and the new account is kept.
    try {
      if(IAMUtil.isValid(zaaid) && appAccount.getBundleType() != -1) {
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.BUNDLE_TYPE.getConfigName())
        .setConfigValue(String.valueOf(appAccount.getBundleType())).build();
        Accounts.getAppAccountConfigurationURI(zaid, zaaid, Integer.valueOf(orgType)).POST(conf);
      }
    }catch(Exception e) {
      LOGGER.log(Level.WARNING, "Exception while storing bundle type for {0}.EX: {1}", new Object[] {zaaid, e});
    }
    // From here on appName is the sub type's name when orgType is a sub type, so CRM receives the
    // service that was asked for.
    if(serviceType != orgType && IAMUtil.isValid(serAppName) ) {
      appName = serAppName;
    }
    try {
    // The whole CRM step is wrapped, so a failure is logged and neither undoes the account
    // creation nor blocks the ticket clear below.
    if(Util.isCRMPushEnabledForAppAccount(zaaid , appAccount, appName, appAccount.getIsPartnersOrg()) ) {
      LOGGER.log(Level.FINE, "CRM push enabled for zaaid {0} zuid {1} bundle type {2}",  new Object[] {zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
      // isValidIp records that the caller already put IP_Address in the CRM mark data; otherwise
      // remoteIP is read from the current request. The notification gets the mark-data IP when
      // isValidIp is true, else remoteIP, which is null when no request is bound.
      boolean isValidIp = false;
      String remoteIP = null;
      try {
        if(appAccount.getCRMMarkData() != null && appAccount.getCRMMarkData().has("IP_Address")) {
          isValidIp = true;//pass the existing IP instead of the current request's IP
        }else if(IAMUtil.getCurrentRequest() != null) {
          remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
          // Only a valid, non-private address is written into the mark data; a new JSONObject is
          // created when the VO had none.
          if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
          JSONObject crmData = appAccount.getCRMMarkData();
            if(crmData != null) {
              crmData.put("IP_Address", remoteIP);
              appAccount.setCRMMarkData(crmData);
            }else {
              crmData = new JSONObject();
              crmData.put("IP_Address", remoteIP);
              appAccount.setCRMMarkData(crmData);
            }
          }else {
            LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid {0} ip {1}", new Object[] {zaaid, remoteIP});
          }
        }else {
          LOGGER.log(Level.INFO, "Current request not found while creating zaaid {0}", zaaid);
        }
      }catch(Exception e) {
        LOGGER.log(Level.WARNING, "Exception while trying to set remote ip", e);
      }
      String orgName = appAccount.getOrgName();
      // For CRM accounts named "CRMUser", the org name sent to CRM is blanked.
      if(AccountsConstants.OrgType.CRM.getType() == serviceType && "CRMUser".equals(orgName)) {
        orgName = "";//CRM dummy organization name getting avoided while posting to CRM
        LOGGER.log(Level.WARNING, "@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}", new Object[] {appAccount.getZaaid(), appAccount.getCreatedBy()});
      }
      //Should initiate CRM push
      if("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false"))) {
        LOGGER.log(Level.FINE, "CRM push initiated for zaaid {0} zuid {1} bundle type {2}", new Object[] {zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
        AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(),isValidIp?appAccount.getCRMMarkData().optString("IP_Address"):remoteIP);
      }else{
        // Without a bundle type this branch sends nothing.
        if(appAccount.getBundleType() != -1) {
          String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(appAccount.getBundleType(), true, false);
          if(!IAMUtil.isValid(customServiceName)) {
            LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[] {zaaid, appName});
          }
          LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[] {zaaid, appAccount.getBundleType(), customServiceName, appName});
          appName = IAMUtil.isValid(customServiceName) ? customServiceName : appName;//fall back to the app name if the bundle type has no service name
          AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, appAccount.getOrgName(), zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(),isValidIp?appAccount.getCRMMarkData().optString("IP_Address"):remoteIP);
        }
      }
    }
    }catch(Exception ex) {
      LOGGER.log(Level.WARNING,"@@@CRMDataPush Error while pushing service creation into CRM" , ex); 
    }
    
    // Sent after the CRM step whether it succeeded or not; Long.parseLong then turns the returned
    // resource instance into the result.
    RedisMessageInterface.notifyUserTicketClear(appAccount.getCreatedBy() +"");
    return Long.parseLong(zaaid);
  }

  /**
   * Sets the service row's account status and reports whether anything changed: false when the
   * status already equals the requested one, true after the PUT. The service URI uses the
   * account's own org type, not the passed one.
   */
  @Override
  public boolean changeAppAccountStatus(int orgType, long zaaid, int status) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAcc == null) {
      throw new IAMException(IAMException.IAMErrorCode.AA103);
    }
    // No PUT is made when the status is unchanged, so a repeated call makes no write.
    if(appAcc.getAccountStatus() == status) {
      return false;
    }
    RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAccountStatus(status).build());
    return true;
  }

  /**
   * Tells CRM that an app account closed. Every failure, including the AA103 thrown here for a
   * missing account, is caught and logged, so a close never fails because of CRM.
   */
  private void pushAppAccountCloseToCRM(int orgType, long zaaid) {
    try {
    AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAccount == null) {
      throw new IAMException(IAMException.IAMErrorCode.AA103);
    }
    // This service name is used only for the push-enabled check; the name actually sent is
    // recomputed below.
    AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, true);//resolves the service name for both org types and bundle types
    String serviceName = sot.getServiceName();
    //Partners will not support bundle modal , 
    if(!appAccount.getIsPartnersOrg() && Util.isCRMPushEnabledForAppAccountClose(appAccount.getZaaid(), appAccount, serviceName,false) ) {//NO I18N
      
      // The name sent to CRM comes from the account's zaid, zaaid, service org type and app name;
      // an invalid result skips the notification.
      serviceName = com.zoho.accounts.internal.util.Util.getAppNameFromAppAccountForCRMPush(appAccount.getZaid(), appAccount.getZaaid(), appAccount.getAppAccountService().getOrgType(), appAccount.getAppName());
      
      if( IAMUtil.isValid(serviceName) ) {
      AuditProxy.getAuditAPI().sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM, appAccount.getZaaid(), serviceName,appAccount.getCreatedBy() +"");
      }
    }
    }catch(Exception ex) {
      LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing AppAccount close to CRM", ex);
    }
  }
  
  /**
   * Closes one service of an app account, in this order: set the service status to 2, delete all
   * its members, and close the whole app account once every service is closed. It then removes
   * external data, deletes the stored folder and templates, and notifies CRM. Returns whether the
   * service ended up disabled.
   */
  @Override
  public boolean closeAppAccount(int orgType, long zaaid) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAcc == null) {
      throw new IAMException(IAMException.IAMErrorCode.AA103);
    }

    // An account already at status 2 skips the status change but still runs the cleanup below.
    boolean disabled = (appAcc.getAccountStatus() == 2) ? true : changeAppAccountStatus(orgType, zaaid, 2);
    if(disabled) {      
      // skip.member.audit is set on the member delete, and the deleted messages come back on the
      // URI.
      URI uri = Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()).addAttribute("skip.member.audit", "true");
      
      long memberCount = 0;
      // Counts the deleted messages that are AccountMember instances; checkAndCloseAppAccount
      // sends the count as the delete.account.member.count attribute.
      if(RestProtoUtil.DELETE(uri) && uri.getDeletedMessages() != null) {
        for (Message message : uri.getDeletedMessages()) {
          if(message instanceof AccountMember) {
            memberCount+=1;
          }
        }
      }
      boolean isClosed = checkAndCloseAppAccount(appAcc, memberCount);
    
      // Emails belong to the whole app account, so they are removed only once the account itself
      // closed.
      if(isClosed) {
        deleteAppAccountEmails(appAcc);
      }
      // getParentOrgType raises AA121 when the parent type has no external-user support. That case
      // has no external data and is ignored, while other errors propagate.
      try {
        deleteExternalData(orgType, zaaid);
      }
      catch (IAMException e) {
        if(IAMException.IAMErrorCode.AA121 != e.getErrorCodeObj()) {
          throw e;
        }
      }
    }
    if(disabled) {
      // The folder path is zaid/zaaid/, for example "10/55/". Template records are deleted only
      // when the folder delete succeeds, so files and records stay in step.
      if(AccountsSetup.getInstance().deleteDFolderPermanently(appAcc.getZaid()+"/"+zaaid+"/")) {
        RestProtoUtil.DELETE(Accounts.getAppAccountInvitationTemplateURI(appAcc.getZaid(), zaaid, orgType));
      }
      // The CRM push runs last and never throws.
      pushAppAccountCloseToCRM(orgType, zaaid);
    }
    return disabled;
  }
  
  /**
   * Deletes every email of the user whose id is the zaaid, one at a time. A missing email is
   * logged and the loop goes on; any exception stops the loop and is only logged.
   */
  private void deleteAppAccountEmails(AppAccount app) {
    try {
      List<UserEmail> emails = Util.appAccountVOAPI.getAppAccountEmails(app.getOrgType(), app.getZAAID());
      if(emails != null && emails.size()>0) {
        for (UserEmail userEmail : emails) {
          Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(app.getZaid(), app.getZAAID(), userEmail.getEmailId());
          if(!RestProtoUtil.DELETE(emailuri )) {
            LOGGER.log(Level.WARNING, "No Such AppAccountEmail {0}, ZAAID {1}", new Object[] {userEmail.getEmailId(), app.getZAAID()});
          }
        }
      }
    }catch (Exception e) {
      LOGGER.log(Level.WARNING, "Exception while deleting AppAccountEmail in ZAAID {0}, exception trace {1} ", new Object[] {app.getZAAID() ,e});
    }
  }

	// Closes the app account (status 2) only when every one of its services is already closed.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean checkAndCloseAppAccount(AppAccount app,long memberCount)
	{
		// Reads all service rows of the app account. Returns false when the account is missing,
		// already at status 2, has no services, or still has an open service. Otherwise it sets
		// status 2 and suffixes the screen name: "acme" becomes "acme_closed_" followed by the
		// current time in milliseconds. Exceptions are logged and give false.
		boolean isClosed = false;

		try
		{
			String zaaid = app.getZaaid();
			String zaid = app.getZaid();

			AccountsProto.Account.AppAccount ap = (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI(zaid,app.getZaaid()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET();
			// The else branch covers a missing account, one already closed, and one with no
			// services.
			if(ap != null && ap.getAccountStatus() != 2 && ap.getAppAccountServiceCount() > 0)
			{
				for(AccountsProto.Account.AppAccount.AppAccountService s :ap.getAppAccountServiceList())
				{
					if(s.getAccountStatus()!= 2)
					{
						return false;
					}
				}
			}
			else
			{
				return isClosed;	
			}

			// The member count from closeAppAccount goes along as a URI attribute.
			Accounts.getAppAccountURI(zaid,zaaid).addAttribute("delete.account.member.count",memberCount).PUT(AccountsProto.Account.AppAccount.newBuilder().setAccountStatus(2).setScreenName(app.getScreenName()+"_closed_"+System.currentTimeMillis()).build());
			isClosed = true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception when closing AppAccount and setting its screenname",e);
		}
		return isClosed;
	}

	/**
	 * Adds one org-side member with a single role. zuid -1 gives false, and the role is checked
	 * before the member object is built.
	 */
	@Override
	public boolean addMember(int orgType,long zaaid,long zuid,String zarid) throws IAMException
	{
		if(zuid == -1)
		{
			return false;
		}

		if(!ServiceOrgUtil.isValidRole(orgType, zarid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}

		List<String> zarids = new ArrayList<>();
		zarids.add(zarid);
		return addMember(orgType,zaaid,new AccountMember(String.valueOf(zuid),zarids));	
	}

	/**
	 * Posts one member with its roles and user type to the account member URI. The account must
	 * exist (AA103) and be enabled (AA111). Roles are checked while the message is built, so one
	 * invalid role throws AA105 and nothing is posted. A null member gives false.
	 */
	@Override
	public boolean addMember(int orgType,long zaaid,AccountMember member) throws IAMException
	{
		if(member == null)
		{
			return false;
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}

		AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
		memberB.setZid(String.valueOf(member.getZUID()));
		if(member.getZarids() != null)
		{
			for(String zarid :member.getZarids())
			{
				if(!ServiceOrgUtil.isValidRole(orgType, zarid))
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
			}
		}
		// -1 means no user type, and the field is then left unset on the message.
		if(member.getUserType() != -1)
		{
			memberB.setUserType(member.getUserType());
		}

		// The member URI uses the org type from the loaded VO.
		RestProtoUtil.POST(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(zaaid), Integer.valueOf(appAcc.getOrgType())), memberB.build());
		return true;
	}

	/**
	 * Batch form of addMember. All members are converted and checked first, then sent in one POST,
	 * so a single invalid role rejects the whole batch.
	 */
	public boolean addMembers(int orgType,long zaaid,List<AccountMember> members) throws IAMException
	{
		if(members == null || members.isEmpty())
		{
			return false;
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled()) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = convertToMemberProto(orgType, members);

		RestProtoUtil.POST(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(zaaid), Integer.valueOf(appAcc.getOrgType())), newMembersList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember[newMembersList.size()]));

		return true;
	}

	/**
	 * Looks up org-side members by zuid with their roles, up to 1000 ids per call. Ids that are
	 * not members are simply missing from the result, and no matches gives null.
	 */
	@Override
	public List<AccountMember> _getMembers(int orgType,long zaaid,Long[] zuids) throws IAMException
	{
		if(zuids.length < 1)
		{
			return null;
		}
		else if(zuids.length>1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// A ZID IN criteria plus the role sub-resource fetches all listed members and their roles
		// in one query.
		Accounts.AccountMemberURI uri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(zaaid), Integer.valueOf(appAcc.getOrgType())).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[])zuids)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.GETS(uri);
		if(members == null)
		{
			return null;
		}
		List<AccountMember> memberList = new ArrayList<>(members.length);
		for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member :members)
		{
			memberList.add(ProtoToZliteUtil.toAccountMember(member));
		}
		return memberList;	
	}

	/**
	 * type 2 reads external members from service-org records, type 0 reads both kinds, and any
	 * other type gives null.
	 */
	@Override
	public List<AccountMember> _getMembers(int orgType,long zaaid,int type,Long[] zuids) throws IAMException
	{
		if(zuids == null || zuids.length<1)
		{
			return null;
		}
		if(zuids.length>1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);	
		}
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// type 2: external members only; type 0: split the users into org and external members
		if(type == 2)
		{

			// getParentOrgType throws AA121 here when the parent type has no external-user
			// support.
			int orgOrgType = getParentOrgType(orgType, false);
			AccountsInternal.ServiceOrgMemberURI uri = (AccountsInternal.ServiceOrgMemberURI) AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType)).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID,Criteria.Comparator.IN,(Object[])zuids)).addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table()).build();
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] sorgmembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])RestProtoUtil.GETS(uri);
			List<AccountMember> externalMembers = null;
			if(sorgmembers != null)
			{
				externalMembers = new ArrayList<>(sorgmembers.length);
				for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : sorgmembers)
				{
					externalMembers.add(ProtoToZliteUtil.toAccountMember(member));
				}
				// When no service-org members match, control falls through to the final null.
				return externalMembers;
			}
		}
		else if(type == 0)
		{
			// Each zuid is sorted by comparing its owning zaid with the app account's zaid: the
			// same zaid means an org member, otherwise an external one. For example, u1 from the
			// org and u2 from elsewhere give an org lookup for [u1] and an external lookup for
			// [u2]. This costs one zaid lookup per zuid.
			String orgZaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			List<Long> orgUsers = new ArrayList<>();
			List<Long> externalUsers = new ArrayList<>();
			for(Long zuid :zuids)
			{
				String userZaid = RestProtoUtil.getZAIDFromZUID(zuid);
				if(userZaid.equals(orgZaid))
				{
					orgUsers.add(zuid);	
				}
				else
				{
					externalUsers.add(zuid);
				}
			}
			List<AccountMember> allmem = new ArrayList<>();
			if(!orgUsers.isEmpty())
			{
				List<AccountMember>	orgMembers = _getMembers(orgType,zaaid,orgUsers.toArray(new Long[orgUsers.size()]));
				if(orgMembers != null)
				{
					allmem.addAll(orgMembers);
				}
			}

			if(!externalUsers.isEmpty())
			{
				List<AccountMember> externalMembers = _getMembers(orgType,zaaid, 2, externalUsers.toArray(new Long[externalUsers.size()]));
				if(externalMembers != null)
				{
					allmem.addAll(externalMembers);
				}
			}

			// Both partial results are merged, and an empty merge gives null.
			return !allmem.isEmpty() ? allmem : null;
		}

		return null;
	}

	/**
	 * Single-user form of updateMembersRole.
	 */
	@Override
	public boolean updateMemberRole(int orgType,long zaaid,long zuid, String zarid) throws IAMException
	{
		return updateMembersRole(orgType,zaaid,new Long[]{zuid},zarid);
	}

	/**
	 * Gives up to 500 org members exactly one role. A member already holding only that role is
	 * skipped; others have all their role rows deleted and the new role posted. Members are
	 * updated one at a time, so a ResourceException midway (reported as Z101) leaves earlier
	 * members updated.
	 */
	@Override
	public boolean updateMembersRole(int orgType,long zaaid,Long[] zuids,String zarid) throws IAMException
	{
		if(zuids == null || zuids.length<1)
		{
			return false;
		}
		if(zuids.length > 500)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		if(! ServiceOrgUtil.isValidRole(orgType, zarid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		// Only org-side members come back, and zuids that are not members are skipped. No members
		// at all gives false.
		List<AccountMember> members = Util.appAccountVOAPI.getAccountMembers(orgType, zaaid, zuids);
		if(members == null)
		{
			return false;
		}

		try
		{
			for(AccountMember member : members)
			{
				List<String> roles = member.getZarids();
				if(roles != null && roles.size()>0)
				{
					// the member already has exactly this role
					if(roles.size()==1 && roles.contains(zarid))
					{
						continue;
					}
					// A member with no roles skips the delete and only gets the POST.
					Accounts.getAccountMemberRoleURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(appAcc.getZAAID()),Integer.valueOf(appAcc.getOrgType()),member.getZuid()).DELETE();
				}
				Accounts.getAccountMemberRoleURI(Long.valueOf(appAcc.getZOID()), appAcc.getZaaid(),Integer.valueOf(appAcc.getOrgType()),member.getZuid()).POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
			}
		}
		catch(ResourceException re)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
		return true;
	}

	/**
	 * Makes a member's role set equal the given zarids. Missing roles are checked and posted
	 * together, then every role not in the list is deleted through a NOT_IN criteria. Example: a
	 * member with [A, B] and zarids [B, C] gets C posted and A deleted. An empty list gives false
	 * with no change.
	 */
	public boolean updateMemberRoles(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException
	{
		if(zarids == null || zarids.length < 1){
			return false;
		}
		AccountMember member = Util.appAccountVOAPI.getMember(orgType,IAMUtil.getLong(zaaid),IAMUtil.getLong(zuid));
		if(member == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA123);
		}

		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole> memberRolesList = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole>();

		for(String zarid : zarids)
		{
			if(!member.getZarids().contains(zarid))
			{
				if(!ServiceOrgUtil.isValidRole(orgType, zarid))
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				memberRolesList.add(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
			}
		}
		Accounts.AccountMemberRoleURI uri = Accounts.getAccountMemberRoleURI(member.getZaid(), zaaid,Integer.valueOf(orgType), zuid);
		if(!memberRolesList.isEmpty())
		{
			// The POST is skipped when the member already holds every given role, but the delete
			// below still runs.
			RestProtoUtil.POST(uri, memberRolesList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()])) ;
		}	
		// remove every role that is not in the given list
		uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID,Criteria.Comparator.NOT_IN,(Object[])zarids));
		RestProtoUtil.DELETE(uri);
		return true;
	}

	/**
	 * Resolves the service name for orgType and hands the role change to Util.appAccountAPI.
	 */
	public boolean changeOrgUserRole(int orgType,long zaaid, long zuid) throws IAMException
	{
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		return Util.appAccountAPI.changeOrgUserRole(orgType, zaaid,zuid,serviceName);
	}

	/**
	 * Changes the org role of each zuid and groups the zuids by outcome. The key is the call's
	 * boolean as a string, or the error code of an IAMException, for example {"true": [1, 2],
	 * "AA123": [3]}. A failure does not stop the later zuids.
	 */
	public Map<String, List<Long>> changeOrgUserRole(int orgType,long zaaid, List<Long> zuids) throws IAMException
	{
		Map<String, List<Long>> result = new HashMap<>();
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		if(serviceName == null)
			throw new IAMException(IAMException.IAMErrorCode.AA100);

		for(long zuid : zuids) 
		{

			String output = null;
			try
			{
				output = Util.appAccountAPI.changeOrgUserRole(orgType,zaaid,zuid,serviceName)+"";
			}
			catch(IAMException e)
			{
				output = e.getErrorCode();
			}
			if(result.get(output) == null)
			{
				result.put(output,new ArrayList<>());
			}
			result.get(output).add(zuid);
		}
		return result;
	}

	/**
	 * Creates or replaces one policy by name on an existing, enabled app account; POSTonPUT
	 * chooses between create and update.
	 */
	public boolean updateAppAccountPolicy(int orgType,long zaaid,String policyName,String policyValue) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		RestProtoUtil.POSTonPUT(Accounts.getAppAccountPolicyURI(Long.valueOf(appAc.getZOID()), Long.valueOf(zaaid),policyName), AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
		return true;
	}

	/**
	 * Removes one policy and returns what the DELETE reports.
	 */
	public boolean deleteAppAccountPolicy(int orgType,long zaaid,String policyName) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		return RestProtoUtil.DELETE(Accounts.getAppAccountPolicyURI(Long.valueOf(appAc.getZOID()), Long.valueOf(zaaid), policyName));

	}

	/**
	 * Writes one address of the given type; the type must be valid (Z227). Here the account only
	 * has to exist, not be enabled.
	 */
	public boolean updateAppAccountAddress(int orgType,long zaaid,int addressType,Address address) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!AccountsConstants.AddressType.isValidType(addressType))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		// a null address removes the stored one
		if(address != null)
		{
			AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress = ProtoToZliteUtil.toAppAccountAddress(addressType,address);

			RestProtoUtil.POSTonPUT(Accounts.getAppAccountAddressURI(appAc.getZOID(),zaaid, addressType), appAccountAddress);
		}
		else
		{
			RestProtoUtil.DELETE(Accounts.getAppAccountAddressURI(appAc.getZOID(),zaaid, addressType));	
		}
		return true;
	}

	/**
	 * Lists the user's app accounts in which the user holds zarid, from a single GETS page.
	 */
	public List<AppAccount> getAppAccounts(int orgType,long zuid, String zarid) throws IAMException
	{
		// The early null needs both checks to fail: zarid is not a valid string and is not a valid
		// role for orgType.
		if(!IAMUtil.isValid(zarid) && !ServiceOrgUtil.isValidRole(orgType, zarid))
		{
			return null;
		}

		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(porgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid == null)
		{
			return null;
		}

		// This role filter uses the ACCOUNTMEMBER.ZARID column, while the four-argument variant
		// further down uses ACCOUNTMEMBERROLE.ZARID.
		Criteria criteria  = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Long.valueOf(zuid)).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID,zarid);
		AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(AppModelUtil.getAppAccountURI(zaid,porgType,-1L,orgType,criteria));
		if(appAccounts == null)
		{
			return null;
		}

		List<AppAccount> appAccountList = new ArrayList<>(appAccounts.length);
		for(AccountsProto.Account.AppAccount appAccount :appAccounts)
		{
			appAccountList.add(ProtoToZliteUtil.toAppAccount(appAccount));
		}
		return appAccountList;	
	}

	/**
	 * Reads the org-side member with roles first, then falls back to the external member record.
	 * getExternalMember returns null when the parent type has no external-user support, so null
	 * means the user is neither kind of member.
	 */
	@Override
	public AccountMember getMember(int orgType,long zaaid,long zuid) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)).getQueryString().addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
		if(memb != null){
			return ProtoToZliteUtil.toAccountMember(memb);
		}
		else{
			return getExternalMember(orgType, zaaid, zuid);
		}
	}

	/**
	 * True for both org-side and external members, since getMember falls back to the service-org
	 * record.
	 */
	@Override
	public boolean isMember(int orgType,long zaaid,long zuid) throws IAMException
	{
		return Util.appAccountVOAPI.getMember(orgType, zaaid, zuid) != null;
	}

	/**
	 * Checks only for a stored logo resource under the owning zaid. orgType is not used, and an
	 * unknown zaaid gives false.
	 */
	@Override
	public boolean isAppAccountLogoExist(int orgType,long zaaid) throws IAMException
	{
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid != null)
		{
			return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid,zaaid)) != null;
		}
		return false;
	}

	
	/**
	 * Returns logo metadata as a map with view_permission, modified_time and created_time. Unset
	 * fields become the public permission value and -1 times, and a missing logo or zaid gives
	 * null.
	 */
	public VOMap<Object> getAppAccountLogoInfo(int orgType,long zaaid) throws IAMException
	{
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid != null)
		{
			AccountsProto.Account.AppAccount.AppAccountLogo logo = (AccountsProto.Account.AppAccount.AppAccountLogo) RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid,zaaid));
			if(logo == null)
			{
				return null;
			}
			VOMap<Object> vomap = new VOMap<>();
			vomap.put("view_permission",logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()) : PhotoUtil.Permission.PUBLIC.value+"");
			vomap.put("modified_time", logo.hasModifiedTime() ? logo.getModifiedTime() : -1L);
			vomap.put("created_time",logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
			return vomap;
		}
		return null;
	}

  /**
   * {@inheritDoc}
   */
  @Override
  public List<AppAccount> getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
    // Guards the size (null for none, U122 above 1000) before delegating to _getAppAccounts.
    if ((zaaids == null) || (zaaids.length < 1)) {
      return null;
    }
    else if (zaaids.length > 1000) {
      throw new IAMException(IAMErrorCode.U122);
    }
    return _getAppAccounts(orgType, zaaids);
  }

  /**
   * Maps each zuid to the zaaids of the app accounts of orgType where it is a member, keyed by the
   * zuid string. Example: member rows (u1, 10), (u1, 11) and (u2, 10) give {u1: [10, 11], u2:
   * [10]}. The query is rooted at the owning zaid of the first zuid, so members are found only
   * under that account.
   */
  public VOMap<List<Long>> getZAAIDS(int orgType, Long[] zuids) throws IAMException {
    if ((zuids == null) || (zuids.length < 1)) {
      return null;
    }
    else if (zuids.length > 1000) {
      throw new IAMException(IAMErrorCode.U122);
    }
    int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);

    if (porgType == -1) {
      throw new IAMException(IAMErrorCode.AA115);
    }
    String zaid = RestProtoUtil.getZAIDFromZUID(zuids[0].longValue());
    Criteria criteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
    AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = RestProtoUtil.GETS(Accounts.getAccountMemberURI(zaid, "_@DOUBLE_SLASH@", orgType).getQueryString().setCriteria(criteria).build());

    if (members == null) {
      return null;
    }
    VOMap<List<Long>> voMap = new VOMap<List<Long>>();

    for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
      final String zuid = member.getZid();
      List<Long> zaaids = voMap.get(zuid);

      if (zaaids == null) {
        zaaids = new ArrayList<Long>();
        voMap.put(zuid, zaaids);
      }
      // Each returned member row carries its parent zaaid, which is what gets collected.
      zaaids.add(IAMUtil.getLong(member.getParent().getZaaid())); 
    }
    return voMap;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AppAccount getAppAccount(int orgType, long zaaid, long zuid) throws IAMException {
    // Returns the app account only as seen by an active member. After the existence and enabled
    // checks, a second GET filters on ZID = zuid and IS_ACTIVE = 1.
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
    if (orgOrgType == -1) {
      throw new IAMException(IAMErrorCode.AA115);
    }
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid);
    memberCriteria.and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1);
    AccountsProto.Account.AppAccount appAccount = RestProtoUtil.GET(AppModelUtil.getAppAccountURI(appAcc.getZaid(), orgOrgType, zaaid, orgType, memberCriteria));
    return ProtoToZliteUtil.toAppAccount(appAccount);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<UserEmail> getAppAccountEmails(int orgType, long zaaid) throws IAMException {
    // The emails are those of the user whose id is the zaaid; orgType is not used.
    return Util.USERAPI.getUserEmail(zaaid);
  }

  public long getMemberCount(int orgType, long zaaid) throws IAMException {
    // Counts org-side members of any status, through the registered API.
    return Util.appAccountVOAPI.getMemberCount(orgType, zaaid, -1);
  }

  @Override
  public long getMemberCount(int orgType, long zaaid, int status) throws IAMException {
    // Default: no role filter.
    return getMemberCount(orgType, zaaid, status, null);
  }

  @Override
  public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException {
    // Default type 1: org-side members only.
    return getMemberCount(orgType, zaaid, status, zarid, 1);
  }

  /**
   * Counts members by status, role and kind: type 1 counts org-side members, type 2 external ones,
   * and any other value both, added together. For example, 5 matching org members and 3 external
   * ones give 8 for type 0. status -1, and a zarid that is "-1" or not a valid string, mean no
   * filter.
   */
  public long getMemberCount(int orgType, long zaaid, int status, String zarid, int type) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    long memCount = 0;

    if (type != 2) {
      Accounts.AccountMemberURI accURI = Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, orgType);
      Criteria criteria = null;
      Accounts.AccountMemberURI.AccountMemberURIQueryString queryString = accURI.getQueryString();
      if (status != -1) {
        criteria = new Criteria(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, status);
      }
      // A filter on the role table needs the role sub-resource in the query; an invalid role for
      // orgType throws AA105.
      if (IAMUtil.isValid(zarid) && !"-1".equals(zarid)) { // No I18N
        if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
          throw new IAMException(IAMErrorCode.AA105);
        }
        if (criteria == null) {
          criteria = new Criteria(RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
        }
        else {
          criteria.and(new Criteria(RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid));
        }
        queryString.addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table());
      }
      if (criteria != null) {
        queryString.setCriteria(criteria);
      }
      memCount += RestProtoUtil.COUNT(accURI);
    }
    if (type != 1) { // External Members
      // getParentOrgType is silent here, so a parent type without external-user support adds
      // nothing instead of throwing.
      int orgOrgType = getParentOrgType(orgType, true);
      if (orgOrgType != -1) {
        Criteria criteria = null;
        ServiceOrgMemberURI sorgMem = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
        ServiceOrgMemberURI.ServiceOrgMemberURIQueryString queryString = sorgMem.getQueryString();
        if (status != -1) {
          criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, status);
        }
        if (IAMUtil.isValid(zarid) && !"-1".equals(zarid)) { // No I18N
          if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
            throw new IAMException(IAMErrorCode.AA105);
          }
          if (criteria == null) {
            criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid);
          }
          else {
            criteria.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid));
          }
          queryString.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());
        }
        if (criteria != null) {
          queryString.setCriteria(criteria);
        }
        memCount += RestProtoUtil.COUNT(sorgMem);
      }
    }
    return memCount;
  }

  /**
   * True when a favicon file named from the zaaid exists in stored files. A missing account or any
   * exception gives false.
   */
  public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException {
    try {
      AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

      if(appAcc == null) {
        return false;
      }
      return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
    }
    catch(Exception e) {
      LOGGER.log(Level.WARNING, null, e);
      return false;
    }
  }

  /**
   * Collects the account's policies into a VO of key to value. A repeated key keeps the last
   * value, and no policies gives null.
   */
  public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    AppAccountPolicy[] pols = RestProtoUtil.GETS(Accounts.getAppAccountPolicyURI(appAcc.getZOID(), zaaid));

    if (pols == null) {
      return null;
    }
    Map<String, Object> map = new HashMap<String, Object>(pols.length);
    for (AppAccountPolicy policy : pols) {
      map.put(policy.getPolicyKey(), policy.getPolicyValue());
    }
    return new VO(map);
  }

  /**
   * Reads one address of a valid type from an existing, enabled account.
   */
  public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    if (!AccountsConstants.AddressType.isValidType(addressType))
    {
      throw new IAMException(IAMErrorCode.Z227);
    }
    AppAccountAddress appAccountAddress = RestProtoUtil.GET(Accounts.getAppAccountAddressURI(appAcc.getZOID(), zaaid, addressType));
    return ProtoToZliteUtil.toAddress(appAccountAddress);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException {
    // Returns the invitation for emailId, limited to this app account and service. The same
    // details criteria filters both the invitation and its details sub-resource, and the first
    // matching details row is used.
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    // APP_NAME is the service name of orgType, so invitations for other services on the same zaaid
    // are excluded.
    Criteria detCrt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));

    AccountsProto.Account.Invitation inv = RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailId).getQueryString().setCriteria(detCrt).addSubResource(RESOURCE.INVITATIONDETAILS.table(), detCrt).build());

    if (inv == null) {
      return null;
    }
    return ProtoToZliteUtil.toInvitation(String.valueOf(appAcc.getZOID()), inv, inv.getInvitationDetails(0));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException {
    // Status -1 means no status filter.
    return getAppAccountInvitations(orgType, zaaid, -1);
  }

  /**
   * Like getAppAccountInvitation but for every invitation of this app account and service,
   * optionally filtered by invite status. getAllMessages pulls all pages, and none gives null.
   */
  public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, int status) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    Criteria detCrt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
    if (status != -1) {
      detCrt.and(new Criteria(RESOURCE.INVITATION.INVITE_STATUS, status));
    }
    AccountsProto.Account.Invitation[] inv = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString().setCriteria(detCrt).addSubResource(RESOURCE.INVITATIONDETAILS.table(), detCrt).build());

    if ((inv  == null) || (inv.length == 0)) {
      return null;
    }
    ArrayList<Invitation> invs = new ArrayList<Invitation>(inv.length);
    String zaid = String.valueOf(appAcc.getZOID());

    for (AccountsProto.Account.Invitation in :  inv ) {
      invs.add(ProtoToZliteUtil.toInvitation(zaid, in, in.getInvitationDetails(0)));
    }
    return invs;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Invitation> _getAppAccountInvitations(int orgType, long zaaid, String[] emails) throws IAMException {
    // Reads the invitations for the listed emails of this app account and service from one GETS
    // page.
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    Criteria detCrt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));

    AccountsProto.Account.Invitation[] inv = RestProtoUtil.GETS(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString().setCriteria(new Criteria(RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[])emails).and(detCrt)).addSubResource(RESOURCE.INVITATIONDETAILS.table(), detCrt).build()); 

    if (inv == null) {
      return null;
    }
    ArrayList<Invitation> invs = new ArrayList<Invitation>(inv.length);
    String zaid = String.valueOf(appAcc.getZOID());

    for (AccountsProto.Account.Invitation in : inv ) {
      invs.add(ProtoToZliteUtil.toInvitation(zaid, in, in.getInvitationDetails(0)));
    }
    return invs;
  }

  public Invitation getExternalInvitation(int orgType, String zaaid, String emailId) throws IAMException {
    // External invitations live in service-org records and are read through serviceOrgAPI.
    return Util.serviceOrgAPI.getInvitation(orgType, IAMUtil.getLong(zaaid), emailId);
  }

  public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException {
    // Lists the external invitations of the service org for orgType. The account lookup uses the
    // parent type. The service-org invitation URI is paged from its first page with hasNext and
    // next, and non-IAM failures become Z101.
    int orgOrgType = getParentOrgType(orgType, false);
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgOrgType, IAMUtil.getLong(zaaid));

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    AccountsInternal.ServiceOrgInvitationURI sorgInvURI = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zaaid, orgType);
    try {
      ArrayList<Invitation> invitation = new ArrayList<Invitation>();
      while (sorgInvURI.hasNext()) {
        ServiceOrgInvitation[] invs = sorgInvURI.next();

        if( (invs != null) && (invs.length > 0)) {
          for(ServiceOrgInvitation sorgInv : invs) {
            invitation.add(ProtoToZliteUtil.toInvitation(sorgInv));
          }
        }
      }
      return invitation.size() > 0 ? invitation : null;
    }
    catch(Exception ex) {
      if(ex instanceof IAMException) {
        throw (IAMException)ex;
      }
      throw new IAMException(IAMErrorCode.Z101, ex);
    }
  }

  /**
   * Converts VO members to protobuf members in input order, checking each role against orgType;
   * the first invalid role throws AA105. A null role list yields a member without roles, and a
   * user type of -1 is left unset.
   */
  private List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> convertToMemberProto(int orgType, List<AccountMember> members) throws IAMException {
    List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService.AccountMember>(members.size());
    for (AccountMember member : members) {
      AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
      memberB.setZid(String.valueOf(member.getZUID()));
      if (member.getZarids() != null) {
        for (String role : member.getZarids()) {
          if (!ServiceOrgUtil.isValidRole(orgType, role)) {
            throw new IAMException(IAMErrorCode.AA105);
          }
          memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(role));
        }
      } 
      if (member.getUserType() != -1) {
        memberB.setUserType(member.getUserType());
      }
      newMembersList.add(memberB.build());
    }
    return newMembersList;
  }

  /**
   * Lists the app accounts under zaid where zuid holds zarid, filtering on
   * ACCOUNTMEMBERROLE.ZARID. A non-null empty array gives an empty list; null gives null.
   */
  public List<AppAccount> getAppAccounts(int orgType, long zaid, long zuid, String zarid) throws IAMException {
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);

    if (orgOrgType == -1) {
      throw new IAMException(IAMErrorCode.AA115);
    }
    Criteria memCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
    AppAccountURI aapUri = AppModelUtil.getAppAccountURI(String.valueOf(zaid), orgOrgType, -1, orgType, memCriteria);
    AccountsProto.Account.AppAccount accounts[] = RestProtoUtil.GETS(aapUri);
  
    List<AppAccount> appAccounts = null;
    if (accounts != null) {
      appAccounts = new ArrayList<AppAccount>();
      for (AccountsProto.Account.AppAccount aa : accounts) {
        appAccounts.add(ProtoToZliteUtil.toAppAccount(aa));
      }
      return appAccounts;
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean validateRunAsAppAccount(int orgType, long zaaid, long zuid) throws IAMException {

    // Only an existing member, org-side or external, whose isActive is true can act for the app
    // account.
    AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);

    return (member != null) && member.isActive();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean updateMemberStatus(int orgType, long zaaid, long zuid, boolean active) throws IAMException, ResourceException {
    // Single-user form of updateMembersStatus.
    return updateMembersStatus(orgType, zaaid, new Long[] {zuid}, active);
  }

	/**
	 * Sets IS_ACTIVE to 1 or 0 for all listed org members in one PUT with an IN criteria. The
	 * account must exist; the PUT's result is not checked and true is returned.
	 */
	@Override
	public boolean updateMembersStatus(int orgType, long zaaid, Long[] zuids, boolean active) throws IAMException, ResourceException
	{
		if (zuids == null || zuids.length < 1)
		{
			return false;
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if (appAccount == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		
		Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(c).build(), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(active?1:0).build());
		return true;
	}
	
	@Override
	public boolean deleteMember(int orgType, long zaaid, long zuid) throws IAMException, ResourceException
	{
		return deleteMembers(orgType, zaaid, new Long[]{zuid});
	}

	/**
	 * Deletes the listed org members in one DELETE once the caller passes
	 * validateCurrentUserRoleForAPIAccess with partner admins allowed. Returns the DELETE result.
	 */
	@Override
	public boolean deleteMembers(int orgType, long zaaid, Long[] zuids) throws IAMException, ResourceException
	{
		if (zuids == null || zuids.length < 1)
		{
			return false;
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if (appAccount == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		else
		{
			validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAccount.getZOID()), zaaid, "deleteAppAccountMember", true);

			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
			return RestProtoUtil.DELETE( Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(c).build() );
		}
		
	}

	/**
	 * This implementation offers no iteration; every iterator method throws.
	 */
	@Override
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid) 
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public boolean setDefaultZaaid(int orgType, long zaaid, long zuid) throws IAMException
	{
		// Production environment default.
		return setDefaultZaaid(orgType, zaaid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	/**
	 * Sets or clears the user's default app account for the service of orgType. Two stores are
	 * kept: the UserServiceDetails default, only for production when
	 * default.servicedetails.migrated is "true", and a UserServicePreference keyed by the
	 * environment's default-org key. zaaid -1 clears whichever exists; any other zaaid must be an
	 * enabled account the user belongs to. Returns false only when the preference already holds
	 * this zaaid.
	 */
	public boolean setDefaultZaaid(int orgType, long zaaid, long zuid, int environment) throws IAMException
	{
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
		
		// In a development setup the current service's id overrides the configured app id.
		String appID = CSUtil.getServiceAppID(orgType);
		if (Util.isDevelopmentSetup())
		{
			Service serv = Util.getCurrentService();
			if (serv != null)
			{
				appID = String.valueOf(serv.getServiceId());
			}
		}
		if (appID == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		if (zaid == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		if (environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")))
		{
			// Clearing writes an empty default instead of deleting the details, and only when
			// details exist.
			if (zaaid == -1L)
			{
				AccountsProto.Account.User.UserServiceDetails used = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if (used != null)
				{
					RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
				}
			}
			else if (zaid != null)
			{
				// If default zaaid is being set and Zaaid is not present then throw exception.
				validateAppAccountStatus(orgType, zaaid);
				AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
				if (member == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.AA123);
				}
				RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount(String.valueOf(zaaid)).build());
			}
		}
		// The key depends on the environment, so each environment keeps its own default.
		String key =  Util.getDefaultOrgKey(environment);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference used = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
		// Preference handling runs for every environment. For example, a stored "44" with zaaid 55
		// leads to a PUT of "55", while a stored "55" returns false.
		if (zaaid == -1L)
		{
			if (used != null)
			{
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
			}
		}
		else if (zaid != null)
		{
			// If default zaaid is being set and Zaaid is not present then throw exception.
			validateAppAccountStatus(orgType, zaaid);
			AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
			if (member == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA123);
			}
			if (used != null)
			{
				if (used.getPreferenceValue().equalsIgnoreCase( String.valueOf(zaaid) ))
				{
					return false;
				}
				RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zaaid)).build());
			}
			else
			{
				// With no preference, a missing details row is created with the preference inside
				// it; an existing one gets the preference posted under it.
				AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if (usd == null)
				{
					AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
					usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zaaid)));
					RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
				}
				else
				{
					RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zaaid)).build());
				}
			}
		}
		// Also reached when clearing found nothing to delete.
		return true;
	}

	/**
	 * Adds a service row for orgType to an app account that already exists with the matching
	 * parent service type (AA103 otherwise). The service is found by the org type's name, or by
	 * the configured app id when no service has that name; AA117 when neither works. Member roles
	 * are posted as given, without the role checks that addMember makes.
	 */
	public boolean addAppAccountForZaaid(int orgType, long zaaid, long createdBy, List<AccountMember> members, int isExposedToUser, int environment) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// the app account must already exist for this org type.
		AccountsProto.Account.AppAccount aap = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true))).build());
		if (aap == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
		if (exposedType == null)
		{
			//Default should be a normal org only
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		
		AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(orgType, false, true);
		AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
		Service ser = Util.SERVICEAPI.getService(ort.getServiceName());
		if (ser == null)
		{
			String sid = CSUtil.getServiceAppID(orgType);
			if (sid == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA117);
			}
			ser = Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		}
		aasb.setSubServiceType(orgType).setZuid(String.valueOf(createdBy)).setIsExposed(isExposed).setEnvironment(environment).setAppName(ser.getServiceName());
		if (members != null)
		{
			for(AccountMember mem : members)
			{
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder amb = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
				amb.setZid(String.valueOf(mem.getZUID()));
				if (mem.getZarids() != null)
				{
					for(String zarid : mem.getZarids())
					{
						amb.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
					}
				}
				if (mem.getUserType() != -1) 
				{
					amb.setUserType(mem.getUserType());
				}
				aasb.addAccountMember(amb.build());
			}
		}
		RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid, zaaid), aasb.build());
		return true;
	}
	
	public boolean addAppAccountForZaaid(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException 
	{
		// Same as the other addAppAccountForZaaid, but driven by a VO. It also marks partner orgs
		// and stores IS_CRM_PUSH_DISABLED "true" when the VO has CRM push off. After the POST it
		// sends the CRM creation notification, whose failures are only logged.
		String zaid = RestProtoUtil.getZAIDFromZAAID(appAccount.getZaaid());
		// the app account must already exist for this org type.
		AccountsProto.Account.AppAccount aap = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, appAccount.getZaaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true))).build());
		if (aap == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
		if (exposedType == null)
		{
			//Default should be a normal org only
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();
		int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
		
		AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(orgType, false, true);
		AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
		Service ser = Util.SERVICEAPI.getService(ort.getServiceName());
		if (ser == null)
		{
			String sid = CSUtil.getServiceAppID(orgType);
			if (sid == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA117);
			}
			ser = Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		}
		aasb.setSubServiceType(orgType).setZuid(String.valueOf(appAccount.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment).setAppName(ser.getServiceName());
		if (members != null)
		{
			for(AccountMember mem : members)
			{
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder amb = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
				amb.setZid(String.valueOf(mem.getZUID()));
				if (mem.getZarids() != null)
				{
					for(String zarid : mem.getZarids())
					{
						amb.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
					}
				}
				if (mem.getUserType() != -1) 
				{
					amb.setUserType(mem.getUserType());
				}
				aasb.addAccountMember(amb.build());
			}
		}
		if (appAccount.getIsPartnersOrg())
		{		
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
					.setConfigName(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())
					.setConfigValue(String.valueOf(1));
			aasb.addAppAccountConfiguration(appConfig);
		}
		
		// The configuration is written only when push is disabled; an enabled push leaves no
		// entry.
		if (!appAccount.isCRMPushEnabled())
		{
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
					.setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())
					.setConfigValue("true");
			aasb.addAppAccountConfiguration(appConfig);
		}
		String zaaid = RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid, appAccount.getZaaid()), aasb.build()).getResourceInstance();
		try {
			// The push check uses the VO's app name, while the notification below uses the
			// resolved service name.
			if (Util.isCRMPushEnabledForAppAccount(zaaid, appAccount, appAccount.getAppName(), appAccount.getIsPartnersOrg()))
			{
				LOGGER.log(Level.FINE, "CRM push enabled for zaaid {0} zuid {1} bundle type {2}", new Object[]{zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
				boolean isValidIp = false;
				String remoteIP = null;
				try
				{
					// Same IP rules as addAppAccount: a caller-supplied IP_Address wins; otherwise
					// a valid, non-private address from the current request is written into the
					// mark data.
					if (appAccount.getCRMMarkData() != null && appAccount.getCRMMarkData().has("IP_Address"))
					{
						isValidIp = true;
					}
					else
					{
						if (IAMUtil.getCurrentRequest() != null) {
							remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
							if (IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP))
							{
								JSONObject crmData = appAccount.getCRMMarkData();
								if (crmData != null) {
									crmData.put("IP_Address", remoteIP);
									appAccount.setCRMMarkData(crmData);
								}
								else
								{
									crmData = new JSONObject();
									crmData.put("IP_Address", remoteIP);
									appAccount.setCRMMarkData(crmData);
								}
							}
							else
							{
								LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid {0} ip {1}", new Object[]{zaaid, remoteIP});
							}
						}
						else
						{
							LOGGER.log(Level.INFO, "Current request not found while creating zaaid {0}", zaaid);
						}
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while trying to set remote ip", e);
				}
				
				String orgName = appAccount.getOrgName();

				if ((orgType == AccountsConstants.OrgType.CRM.getType()) && "CRMUser".equals(orgName))
				{
					// send an empty org name instead of the CRM dummy name.
					orgName = "";
					LOGGER.log(Level.WARNING, "@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}", new Object[]{appAccount.getZaaid(), appAccount.getCreatedBy()});
				}

				String appName = ser.getServiceName();
				// "false" for push.crm.is.bundle sends the service name. Otherwise only accounts
				// with a bundle type notify, under the bundle type's service name when it has one.
				if ("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false")))
				{
					// notify CRM about the created service.
					LOGGER.log(Level.FINE, "CRM push initiated for zaaid {0} zuid {1} bundle type {2}", new Object[]{zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(), isValidIp? appAccount.getCRMMarkData().optString("IP_Address") : remoteIP);
				}
				else if (appAccount.getBundleType() != -1)
				{
					String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(appAccount.getBundleType(), true, false);
					if (!IAMUtil.isValid(customServiceName)) // without a service name for the bundle type, the service's own name is pushed.
					{
						LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[]{zaaid, appName});
					}
					LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zaaid, appAccount.getBundleType(), customServiceName, appName});
					appName = IAMUtil.isValid(customServiceName) ? customServiceName : appName;
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, appAccount.getOrgName(), zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(), isValidIp? appAccount.getCRMMarkData().optString("IP_Address") : remoteIP);
				}
			}
		}
		catch (Exception ex) 
		{
			LOGGER.log(java.util.logging.Level.WARNING, "@@@CRMDataPush Error while pushing app account creation into CRM zaaid : "+zaaid, ex);
		} 
		return true;
	}
	
	public List<AppAccount> getAllAppAccountsForZaaid(int orgType, long zaaid) throws IAMException
	{
		// Returns one VO per service row of the app account. The account message is rebuilt with
		// exactly one service each time, so an account with two services yields two VOs that share
		// the account fields. -1 as the sub type asks for all services, and no services gives
		// null.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if (orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (zaid == null)
		{
			return null;
		}
		Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, zaaid, -1, null);
		
		AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
		if (appAccount == null)
		{
			return null;
		}
		if (appAccount.getAppAccountServiceCount() > 0)
		{
			List<AppAccount> appAccountList = new ArrayList<AppAccount>(appAccount.getAppAccountServiceCount());
			List<AccountsProto.Account.AppAccount.AppAccountService> appServices = appAccount.getAppAccountServiceList();
			AccountsProto.Account.AppAccount.Builder appAccB = appAccount.toBuilder();
			for (AccountsProto.Account.AppAccount.AppAccountService appService : appServices)
			{
				appAccB.clearAppAccountService();
				appAccB.addAppAccountService(appService);
				appAccountList.add(ProtoToZliteUtil.toAppAccount(appAccB.build()));
			}
			return appAccountList;
		}
		return null;
	}

	public AppAccount getDefaultAppAccount(int orgType, long zuid) throws IAMException
	{
		// Production environment default.
		return Util.appAccountVOAPI.getDefaultAppAccount(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

    /**
     * Returns the user's default app account for the service of orgType and environment, read from
     * the same two stores that setDefaultZaaid writes. The account is returned only when it has
     * status 1 and the user is an active member; otherwise null.
     */
    @Override
    public AppAccount getDefaultAppAccount(int orgType,long zuid,int environment) throws IAMException {
        environment = AccountsConstants.Environment.getValidEnvironment(environment);

        String appID = CSUtil.getServiceAppID(orgType);
        // in a development setup, use the current service's id
        if (Util.isDevelopmentSetup()) {
            Service serv = Util.getCurrentService();
            if (serv != null) {
                appID = String.valueOf(serv.getServiceId());
            }
        }

        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        Long defZaaid = -1l;

        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

        // Production with the migrated flag reads UserServiceDetails; every other case reads the
        // environment's preference.
        if (environment == AccountsConstants.Environment.PRODUCTION.getasInt()
            && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {

            AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts
                .getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
            if (usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
                defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
            }

        } else {
            String key =  Util.getDefaultOrgKey(environment);
            AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts
                .getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));
            if (pref != null && Util.isValid(pref.getPreferenceValue())) {
                defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
            }        
        }

        if (defZaaid != -1 && defZaaid != -1l) {
            AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, defZaaid);
            if (ap != null && ap.getAccountStatus() == 1) {
                AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
                if (mem != null && mem.isActive()) {
                    return ap;
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getDefaultAppAccount but returns the zaaid. Gives -1 when no default is set,
     * the account is missing or not at status 1, or the user is not an active member. A stored
     * default that points to a missing account is logged.
     */
    @Override
    public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException {
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        
        String appID = CSUtil.getServiceAppID(orgType);
        // in a development setup, use the current service's id
        if (Util.isDevelopmentSetup()) {
            Service serv = Util.getCurrentService();
            if (serv != null) {
                appID = String.valueOf(serv.getServiceId());
            }
        }

        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        Long defZaaid = -1l;

        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

        if (environment == AccountsConstants.Environment.PRODUCTION.getasInt()
            && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {

            AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts
                .getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
            if (usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
                defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
            }
        } else {

            String key = Util.getDefaultOrgKey(environment);
            AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts
            .getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));
            if (pref != null && Util.isValid(pref.getPreferenceValue())) {
                defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
            }

        }


        if (defZaaid != -1) {
            
            AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, defZaaid);
            if(ap == null) {
                LOGGER.log(Level.WARNING, "Default zaaid {0} present for user {1} but not appaccount", new Object []{defZaaid, zuid});
                return -1;
            }       

            if (ap.getAccountStatus() == 1) {
                AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
                if (mem != null && mem.isActive()) {
                    return ap.getZAAID();
                }
            }
        }

        return -1;
    }


    public List<AccountMember> getMembers(int orgType,long zaaid,int start,int limit) throws IAMException {
        // No role filter; passes through the registered API.
        return Util.appAccountVOAPI.getMembers(orgType, zaaid, null, start, limit);
    }

    /**
     * Member status -1 means no status filter.
     */
    @Override
    public List<AccountMember> getMembers(int orgType,long zaaid,String zarid,int start, int limit) throws IAMException {
        return getMembers(orgType, zaaid, -1, zarid, start, limit);
    }

    /**
     * Reads one page of org-side members with roles, filtered by role and status. For example,
     * memberStatus 1 with zarid R gives ZARID = R AND IS_ACTIVE = 1, while -1 with "-1" gives no
     * criteria. An unknown zaaid raises AA103 and an invalid role AA105.
     */
    @Override
    public List<AccountMember> getMembers(int orgType,long zaaid,int memberStatus, String zarid,int start,int limit) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);


        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        var uri = Accounts.getAccountMemberURI(zaid, zaaid, orgType);
        var qs = uri.getQueryString();
        qs.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());


        Criteria criteria = null, criteria2 = null;


        if (IAMUtil.isValid(zarid) && !"-1".equals(zarid)) {
            if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
            criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
        }

        // -2 selects both active and inactive members; other values filter nothing
        switch(memberStatus) {
            case 0:
            case 1:
            case 2:
                criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, memberStatus);
                break;
            case -2:
                criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1)
                    .or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 0));
        }

        
        // criteria2 is used alone when there is no role filter; otherwise it is ANDed into the
        // role criteria, which is set below.
        if (criteria == null && criteria2 != null) {
            qs.setCriteria(criteria2);
        } else if (criteria != null && criteria2 != null) {
            criteria.and(criteria2);
        }

        if (criteria != null) {
            qs.setCriteria(criteria);
        }

        // start and limit go straight to the query as a single page.
        qs.setLimit(start, limit);


        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.GETS(uri);

        if (members == null) {
            return null;
        }

        List<AccountMember> accountMems = new ArrayList<AccountMember>(members.length);

        for(var member : members) {
            accountMems.add(ProtoToZliteUtil.toAccountMember(member));
        }

        return accountMems;


    }

    /**
     * Fetches up to 1000 app accounts by zaaid with one IN query rooted at the owning zaid of the
     * first zaaid, so accounts under other zaids are not found. Gives null when that zaid is
     * unknown or nothing matches.
     */
    public List<AppAccount> _getAppAccounts(int orgType,Long[] zaaids) throws IAMException {
        if (zaaids == null || zaaids.length < 1) {
            return null;
        }
        if (zaaids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        if (zaaids.length > 0) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
            if (orgOrgType == -1) {
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            String zaid = RestProtoUtil.getZAIDFromZAAID(zaaids[0]);
            if (zaid == null) {
                return null;
            }
            
            Criteria crit = new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids);

            URI uri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, -1, orgType, crit);
            
            AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);
            if (aas != null) {
                List<AppAccount> apps = new ArrayList<AppAccount>();
                for(AccountsProto.Account.AppAccount appAccount : aas) {
                    apps.add(ProtoToZliteUtil.toAppAccount(appAccount));
                }
                return apps;
            }
        }
        return null;
    }

    /**
     * Lists the app accounts of orgType under an org whose service row is not at status 2, across
     * all pages. zaid -1 or no matches gives null.
     */
    @Override
    public List<AppAccount> getAppAccountsForZAID(int orgType,long zaid) throws IAMException {
        if (zaid == -1) {
            return null;
        }
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);  
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        Criteria serviceCrt = new Criteria(
        	Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS,
            Criteria.Comparator.NOT_EQUALS,
            2
        );

        Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(String.valueOf(zaid), porgType,-1,orgType, serviceCrt);

        AccountsProto.Account.AppAccount[] apps = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appUri);
        if (apps != null && apps.length > 0) {
            List<AppAccount> appAccounts = new ArrayList<AppAccount>();
            for(AccountsProto.Account.AppAccount app : apps) {
                appAccounts.add(ProtoToZliteUtil.toAppAccount(app));
            }
            return appAccounts;
        }
        return null;

    }

    /**
     * Finds an app account by screen name inside the org and returns the first match, or null.
     */
    @Override
    public AppAccount getAppAccountByScreenName(int orgType, long zoid,String screenName) throws IAMException {
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        Criteria screenNameCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME,screenName);

        Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(String.valueOf(zoid),porgType,-1,orgType, screenNameCriteria);

        AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
        if(app != null) {
            return ProtoToZliteUtil.toAppAccount(app);
        }
        return null;
    }

    /**
     * Changes only the screen name. Gives false when the account is missing, otherwise whether the
     * PUT returned a URI.
     */
    public boolean changeAppAccountScreenName(int orgType, long zaaid, String screenName) throws IAMException {

        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType,zaaid);
        if(appAcc==null) {
            return false;
        }
        return RestProtoUtil.PUT(
            Accounts.getAppAccountURI(appAcc.getZOID(),zaaid),
            AccountsProto.Account.AppAccount.newBuilder()
                .setScreenName(screenName)
                .build()
        ) != null;
    }

    /**
     * Reads org-side members for the given ids across all pages, without the 1000-id limit of
     * _getMembers; none gives null.
     */
    public List<AccountMember> _getAppAccountMembers(int orgType, long zaaid, Long []zids) throws IAMException {
        if(zids == null || zids.length<1) {
            return null;
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI)Accounts.getAccountMemberURI(zaid, zaaid, orgType)
            .getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[]) zids))
            .addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table())
            .build();
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.getAllMessages(accMemUri);
        if(accMembers!=null && accMembers.length>0) {
            List<AccountMember> appMems = new ArrayList<AccountMember>();
            for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : accMembers){
                appMems.add(ProtoToZliteUtil.toAccountMember(mem));
            }
            return appMems;
        }
        return null;
    }
    
    /**
     * Updates only the fields that are set: -1 for isExposed or environment, and null for the
     * strings, mean unchanged. The display name goes only to the account row; the other fields go
     * to both the account and the service row. Returns false, with no write, when nothing was set.
     */
    public boolean updateAppAccountInfo(int orgType, long zaaid, String displayName, String description, int isExposed, int environment) throws IAMException {
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        boolean update = false;

        AccountsProto.Account.AppAccount.Builder apb = AccountsProto.Account.AppAccount.newBuilder();
        AccountsProto.Account.AppAccount.AppAccountService.Builder apsb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();


        if (isExposed != -1) {
            update = true;
            // Unknown exposure values fall back to NORMAL_ORG, as on creation.
            AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed);
            if (exposedType == null) {
                exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
            }
            apb.setIsExposed(exposedType.getType());
            apsb.setIsExposed(exposedType.getType());
        }

        if (environment != -1) {
            update = true;
            int venvironment = AccountsConstants.Environment.getValidEnvironment(environment);
            apb.setEnvironment(venvironment);
            apsb.setEnvironment(venvironment);
        }

        if (description != null) {
            update = true;
            apb.setDescription(description);
            apsb.setDescription(description);
        }

        if (displayName != null) {
            update = true;
            apb.setDisplayName(displayName);
        }

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if (update) {

            Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zaid, zaaid);

            // For a sub type, the account PUT carries the sub type as the ORG_TYPE attribute.
            if (porgType != orgType) {
                appUri.addAttribute("ORG_TYPE", String.valueOf(orgType));
            }

            // The account row is written first, then the service row with
            // aa.sync.parentappaccount.
            RestProtoUtil.PUT(appUri, apb.build());
            RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"), apsb.build());
            return true;
        }

        return false;
    }


    /**
     * Moves ownership to zuid by setting the service row's zuid. zuid must already be an org-side
     * member (AA101 otherwise). Returns whether the PUT returned a URI.
     */
    @Override
    public boolean updateAppAccountOwner(int orgType, long zaaid,long zuid) throws IAMException {
        
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        Object member = RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid));
        
        if( member != null) {
            return RestProtoUtil.PUT(
                Accounts.getAppAccountServiceURI(zaid, zaaid, orgType), 
                AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setZuid(String.valueOf(zuid)).build()) != null;
        }

        throw new IAMException(IAMException.IAMErrorCode.AA101);

    }


    /**
     * Links a parent app account. When orgType is itself the parent type the link goes on the
     * account row; otherwise it goes on the service row for orgType. parentZaaid -1 raises AA109.
     */
    public boolean associateParentAppAccount(int orgType, long zaaid, int parentzaaidType, long parentZaaid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if (parentZaaid == -1l) {
            throw new IAMException(IAMException.IAMErrorCode.AA109);
        }


        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if (orgType == orgOrgType) {
            RestProtoUtil.PUT(
                Accounts.getAppAccountURI(zaid, zaaid),
                AccountsProto.Account.AppAccount.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build()
            );
        } else {
            RestProtoUtil.PUT(
                Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"),
                AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build()
            );
        } 


        return true;
    }

    /**
     * Links a directory app account the same way as associateParentAppAccount, storing
     * directoryZaaid instead.
     */
    public boolean associateDirectoryAppAccount(int orgType, long zaaid, long directoryZaaid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if (directoryZaaid == -1l) {
            throw new IAMException(IAMException.IAMErrorCode.AA109);
        }

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if (orgType == orgOrgType) {
            RestProtoUtil.PUT(
                Accounts.getAppAccountURI(zaid, zaaid),
                AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build()
            );
        } else {
            RestProtoUtil.PUT(
                Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"),
                AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build()
            );
        }
        return true;
    }

    /**
     * Removes the parent link by writing "-1". It goes on the account row with the disassociate
     * attribute, or on the service row with the sync attribute; AA110 when no parent is set.
     */
    public boolean disassociateParentAppAccount(int orgType, long zaaid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        AppAccount aa = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        long existingParentZaaid = aa.getParentZaaid() !=-1 ? aa.getParentZaaid() : -1;
        if (existingParentZaaid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA110);
        }
        if (orgOrgType == orgType) {
            Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getZOID(),zaaid);
            aaURI.addAttribute("aa.disassociate.parentappaccount","true");
            RestProtoUtil.PUT(aaURI,AccountsProto.Account.AppAccount.newBuilder().setParentZaaid("-1").build());
        } else {
            RestProtoUtil.PUT(
                Accounts.getAppAccountServiceURI(aa.getZOID(),zaaid,orgType).addAttribute("aa.sync.parentappaccount","true"),
                AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid("-1").build()
            );
        }
        return true;

    }

    /**
     * Directory counterpart of disassociateParentAppAccount. The account-row path sends the same
     * aa.disassociate.parentappaccount attribute, and AA110 means no directory is linked.
     */
    public boolean disassociateDirectoryAppAccount(int type, long zaaid) throws IAMException {

        int orgType = ServiceOrgUtil.getconvertedOrgType(type, true);

        AppAccount aa = Util.appAccountVOAPI.getAppAccount(type, zaaid);

        long existingParentZaaid = (aa.getDirectoryZaaid() != -1) ? aa.getDirectoryZaaid() : -1;
        if (existingParentZaaid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA110);
        }

        if (orgType == type) {
            Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getZOID(), zaaid);
            aaURI.addAttribute("aa.disassociate.parentappaccount", "true");
            RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.newBuilder()
                    .setDirectoryZaaid("-1")
                    .build());
        } else {
            Accounts.AppAccountServiceURI aaURI = Accounts.getAppAccountServiceURI(aa.getZOID(), zaaid, type);
            aaURI.addAttribute("aa.sync.parentappaccount", "true");
            RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
                    .setDirectoryZaaid("-1")
                    .build());
        }
        return true;
    }

    public boolean addAppAccountEmail(int type, long zaaid, String emailId) throws IAMException {
        // Adds an email without a password.
        return addAppAccountEmail(type, zaaid, emailId, null);
    }

    /**
     * Adds an email to the user whose id is the zaaid. Checks run in order: email format (U104),
     * email not already in use anywhere (U106), account exists and is enabled, and caller role. If
     * no user has that id, a group user carrying the email is created. An existing non-group user
     * gives AA103, and a given password must verify (U110) before the email is added.
     */
    public boolean addAppAccountEmail(int type, long zaaid, String emailId, String password) throws IAMException {

        if (!IAMUtil.isValidEmailId(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U104); //Invalid email-Id
        }
        if (Util.USERAPI.isEmailExist(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U106); //emailid already exist
        }

        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
        validateAppAccountStatus(appAcc);

        validateCurrentUserRoleForAPIAccess(type, String.valueOf(appAcc.getZOID()), zaaid, "addAppAccountEmail", true);

        AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).build();
        User user = Util.USERAPI.getUser(zaaid);
        String referrer = null;
        AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(type, false, true);
        // The referrer stored on a new user is the service's web URL, or the IAM URL when no
        // service has the org type's name.
        Service service = Util.SERVICEAPI.getService(ot.getServiceName());
        if (service != null) {
            referrer = service.getWebUrl();
        } else {
            referrer = Util.getIAMURL();
        }
        if (user == null) {
            // The new user gets status 3, the group type, and the screen name as both display and
            // first name; the password is attached only when given.
            AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zaaid))
                    .setDisplayName(appAcc.getScreenName())
                    .setFirstName(appAcc.getScreenName())
                    .setUserStatus(3)
                    .setUserType(AccountsConstants.UserType.GROUP.name().toLowerCase())
                    .setReferrer(referrer)
                    .addUserEmail(ue);
            if (password != null) {
                AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder()
                        .setPassword(password)
                        .build();
                uB.setPassword(p);
            }
            RestProtoUtil.POST(Accounts.getUserURI(appAcc.getZOID())
                    .addAttribute("SERVICE_NAME", ot.getServiceName()), uB.build());
        } else if (!user.isGroup()) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        } else if (password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password)) {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        } else {
            RestProtoUtil.POST(Accounts.getUserEmailURI(appAcc.getZOID(), user.getZUID())
                    .addAttribute("SERVICE_NAME", ot.getServiceName()), ue);
        }
        return true;
    }

    /**
     * Deletes one email of the user whose id is the zaaid. The caller role check is skipped when
     * the account's status is 2.
     */
    public boolean deleteAppAccountEmail(int type, long zaaid, String emailId) throws IAMException {

        //validations
        if (!IAMUtil.isValidEmailId(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U104); //Invalid email-Id
        }

        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);

        validateAppAccountStatus(appAcc);
        if (appAcc.getAccountStatus() != 2) {
            validateCurrentUserRoleForAPIAccess(type, String.valueOf(appAcc.getZOID()), zaaid, "deleteAppAccountEmail", true);
        }

        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(appAcc.getZOID(), zaaid, emailId);
        return RestProtoUtil.DELETE(emailuri);
    }

    /**
     * Resets that user's password after the status and caller role checks.
     */
    public boolean resetAppAccountPassword(int type, long zaaid, String newPassword) throws IAMException {

        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);

        validateAppAccountStatus(appAcc);
        validateCurrentUserRoleForAPIAccess(type, String.valueOf(appAcc.getZOID()), zaaid, "resetAppAccountPassword", true);

        return CSPersistenceAPIImpl.resetPassword(zaaid, newPassword);

    }

    /**
     * Deletes the stored logo; false when the zaaid has no owning zaid.
     */
    public boolean deleteAppAccountLogo(int type, long zaaid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (zaid != null) {
            return RestProtoUtil.DELETE(Accounts.getAppAccountLogoURI(zaid, zaaid));
        }
        return false;
    }

    /**
     * Deletes the favicon file named from the zaaid; any exception gives false.
     */
    public boolean deleteAppAccountFavicon(int type, long zaaid) throws IAMException {
        try {
            return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            return false;
        }
    }

    /**
     * App account admins are allowed by default.
     */
    public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid, String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException {
        validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, invokerMethod, isPartnerAdminAllowed, true);
    }

    /**
     * Returns normally when the current user may act on the org, else throws ACL01. Allowed, in
     * turn: an org admin of the same zaid; an app account admin, when allowed; and a partner admin
     * whose org is the parent of the target org, when allowed. After that, anyone passes when the
     * target org has no contact (getOrgContact -1), as do users holding one of the two listed IAM
     * roles.
     */
    public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid, String invokerMethod, boolean isPartnerAdminAllowed, boolean isAAppAccountAdminAllowed) throws IAMException {

        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser != null && currentUser.isOrgAdmin() && currentUser.getZaid().equals(zaid)) {
            return;
        } else if (currentUser != null && isAAppAccountAdminAllowed && isAppAccountAdmin(type, zaid, zaaid, currentUser.getZUID())) {
            return;
        } else {
            boolean result = false;
            Org apiOrg = null;
            long zoid = IAMUtil.getLong(zaid);
            if (isPartnerAdminAllowed) {
                apiOrg = Util.ORGAPI.getOrg(zoid);
                result = currentUser != null && currentUser.isPartnerAdmin() && apiOrg.getParentZAID() == currentUser.getZOID();
            }
            if (!result) {
                // The org is fetched once and reused when the partner check already loaded it.
                apiOrg = (isPartnerAdminAllowed) ? apiOrg : Util.ORGAPI.getOrg(zoid);
                if (apiOrg != null && apiOrg.getOrgContact() == -1) {
                    result = true;
                }
            }
            String[] roles = {"IAMAdmininistrator", "IAMSupportAdmin"};

            // The IAM role check is the last chance; a denial is logged with the invoking method
            // before ACL01.
            if (!result) {
                if (!Util.isUserinIAMRole(currentUser, roles)) {
                    LOGGER.log(Level.INFO, "ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod, zaid, currentUser});
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            }
        }
    }

    //true when the user holds the SuperAdmin or Admin role in any service of the app account
    private boolean isAppAccountAdmin(int type, String zaid, long zaaid, long zuid) throws IAMException {
        // Each service row is checked with its own sub service type. The SuperAdmin and Admin role
        // ids are resolved by the service's app name and compared ignoring case.
        List<AccountsProto.Account.AppAccount.AppAccountService> appServices = null;
        appServices = getAppAccountServices(zaid, zaaid);
        if(appServices == null) {
            return false;
        }
        for (AccountsProto.Account.AppAccount.AppAccountService apS : appServices) {
            AccountMember appAccountMember = Util.appAccountVOAPI.getMember(apS.getSubServiceType(), zaaid, zuid);
            if (appAccountMember != null) {

                String superAdminZarid = ProtoUtil.getZarid(apS.getAppName(), "SuperAdmin", false);
                String adminZarid = ProtoUtil.getZarid(apS.getAppName(), "Admin", false);

                if (appAccountMember.getZarids() != null) {
                    for (String role : appAccountMember.getZarids()) {
                        if (role.equalsIgnoreCase(superAdminZarid) || role.equalsIgnoreCase(adminZarid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private List<AccountsProto.Account.AppAccount.AppAccountService> getAppAccountServices(String zaid, long zaaid) throws IAMException {
        // Returns all service rows of the app account across pages, or null when there are none.
        Accounts.AppAccountServiceURI aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid);
        AccountsProto.Account.AppAccount.AppAccountService[] aas = (AccountsProto.Account.AppAccount.AppAccountService[]) RestProtoUtil.getAllMessages(aasURI);
        if(aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }

    public void validateAppAccountStatus(int type, long zaaid) throws IAMException {
        // Loads the app account through the registered API and applies the checks below.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
        validateAppAccountStatus(appAcc);
    }

    public static void validateAppAccountStatus(AppAccount appAcc) throws IAMException {
        // Callers run this before any write: null is AA103 and a disabled account AA111.
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103); //Invalid App Account
        }
        if (!appAcc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111); //App Account is disabled
        }
    }

    @Override
    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
        // The overloads fill in defaults: no callback, no org name, no app account logo.
        return inviteUserToAppAccount(type, invitation, ipAddress, customParam, false, sendMail);
    }

    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean useCallback, boolean sendMail) throws IAMException {
        return inviteUserToAppAccount(type, invitation, ipAddress, customParam, null, useCallback, sendMail);
    }

    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, String orgName, boolean useCallback, boolean sendMail) throws IAMException {
        return inviteUserToAppAccount(type, invitation, ipAddress, customParam, orgName, useCallback, sendMail, false);
    }

    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, String orgName, boolean useCallback, boolean sendMail, boolean useAppAccountLogo) throws IAMException {
        //input validation
        if (invitation == null) {
            // Invites one external user to the app account by email or mobile number. The
            // invitation details carry the zaaid, role, service name, URLs, org role and a JSON
            // argsData. When the org already has an invitation for this email, its details for
            // this zaaid are replaced and the invitation is re-sent with a PUT; otherwise a new
            // invitation is POSTed with the details inside. Returns true when the write returned a
            // resource instance.
            throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid invitation");
        }

        long zaaid = invitation.getZAAID();
        String emailID = invitation.getEmailId();
        int idp = invitation.getIDP();

        // The owning org is needed first; O101 when the zaaid has none.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }

        validateAppAccountStatus(type, zaaid);

        User u = Util.USERAPI.getUser(emailID);
        boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);
        if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo) {
            throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
        }

        //invitation can be sent only to external user.
        if (u != null && u.getZaid().equals(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O114);
        }

        // An unknown or -1 identity provider falls back to the default provider constant.
        if (!(idp != -1 && AccountsConstants.IdentityProvider.valueOfInt(idp) != null)) {
            idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
        }

        String retzuid = null;
        AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
        invDetails.setZaaid(zaaid + "").setRoleName(invitation.getRoleName()).setAppName(ServiceOrgUtil.getServiceNameFromOrgType(type, true));
        if (Util.isValid(invitation.getAcceptUrl())) {
            invDetails.setAcceptUrl(invitation.getAcceptUrl());
        }
        if (Util.isValid(invitation.getRejectUrl())) {
            invDetails.setRejectUrl(invitation.getRejectUrl());
        }
        if (invitation.getOrgRole() != -1) {
            invDetails.setOrgRole(invitation.getOrgRole());
        }
        // argsData starts from the invitation's own JSON and gains invitation_language,
        // DISPLAY_NAME, callback, ORG_NAME and TEMPLATE_ID when set. For example, org name "Acme"
        // with template id 7 gives {"ORG_NAME":"Acme","TEMPLATE_ID":7}. An empty JSON is not
        // stored.
        JSONObject invitationDetailsJson = null;
        if (Util.isValid(invitation.getArgsData())) {
            invitationDetailsJson = new JSONObject(invitation.getArgsData());
        } else {
            invitationDetailsJson = new JSONObject();
        }
        if (IAMUtil.isValid(invitation.getInvitationLanguage())) {
            invitationDetailsJson.put("invitation_language", invitation.getInvitationLanguage());
        }
        if (IAMUtil.isValid(invitation.getDisplayName() != null)) {
            invitationDetailsJson.put("DISPLAY_NAME", invitation.getDisplayName());
        }
        if (useCallback) {
            invitationDetailsJson.put("callback", useCallback);
        }
        if (IAMUtil.isValid(orgName)) {
            invitationDetailsJson.put("ORG_NAME", orgName);
        }
        if (invitation.getInvitationTemplateID() > 0) {
            invitationDetailsJson.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
        }
        if (invitationDetailsJson.length() > 0) {
            invDetails.setArgsData(invitationDetailsJson.toString());
        }
        JSONObject job = null;
        AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID));
        // customParam is copied key by key into JSON. A failure is logged and whatever was copied
        // so far is kept.
        if (customParam != null) {
            try {
                Set<String> keys = customParam.keySet();
                job = new JSONObject();
                for (String key : keys) {
                    job.put(key, (Object) customParam.get(key));
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Invalid param map", e);
            }
        }
        if (inv != null) {
            // Details already stored for this zaaid are deleted first, so the invitation holds one
            // entry per app account. A failed delete is logged and the flow goes on.
            Accounts.InvitationDetailsURI invDetUri = Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)).build();
            try {
                if (invDetUri != null && invDetUri.GET() != null) {
                    invDetUri.DELETE();
                }
            } catch (com.zoho.resource.ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
            }

            // The new details are read back so the full stored record goes on the invitation PUT
            // as INVITATION_DETAILS, with status reset to 0 and reinvite.restrict off.
            com.zoho.resource.URI invu = RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailID), invDetails.build());
            retzuid = invu.getResourceInstance();
            AccountsProto.Account.Invitation.InvitationDetails getDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID, retzuid));
            AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
            URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS", getDet);
            if (sendMail) {
                invUri = invUri.addAttribute("send.mail", "true");
            }
            if (job != null && job.length() > 0) {
                invUri = invUri.addAttribute("CUSTOM_PARAM", job);
            }
            invUri.addAttribute("reinvite.restrict", "false");
            if (useAppAccountLogo) {
                invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(type, zaaid));
            }
            RestProtoUtil.PUT(invUri, invbuilder.build());
        } else {
            // No invitation exists yet: names are set only when valid, and the details are nested
            // in the POSTed invitation.
            AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder()
                    .setEmailId(emailID)
                    .setIpAddress(ipAddress)
                    .setIdp(idp);
            if (Util.isValid(invitation.getFirstName())) {
                invbuilder.setFirstName(invitation.getFirstName());
            }
            if (Util.isValid(invitation.getLastName())) {
                invbuilder.setLastName(invitation.getLastName());
            }
            invbuilder.addInvitationDetails(invDetails);
            URI invUri = Accounts.getInvitationURI(zaid);
            if (sendMail) {
                invUri = invUri.addAttribute("send.mail", "true");
            }
            if (job != null && job.length() > 0) {
                invUri = invUri.addAttribute("CUSTOM_PARAM", job);
            }
            if (useAppAccountLogo) {
                invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(type, zaaid));
            }
            com.zoho.resource.URI invu = RestProtoUtil.POST(invUri, invbuilder.build());
            retzuid = invu.getResourceInstance();
        }
        if (retzuid != null) {
            return true;
        }
        return false;
    }

    public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
        // External invitations go through serviceOrgAPI; the second form passes fixed defaults
        // plus orgName.
        return Util.serviceOrgAPI.inviteUser(type, invitation, ipAddress, customParam, sendMail);
    }

    public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, String orgName) throws IAMException {
        return Util.serviceOrgAPI.inviteUser(type, invitation, ipAddress, customParam, sendMail, false, false, false, null, false, orgName);
    }

    public Map<String, List<String>> inviteExternalUser(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendmail) throws IAMException {
        return Util.serviceOrgAPI.inviteUsers(type, invitations, ipAddress, customParam, sendmail);
    }

    @Override
    public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
        // The batch overloads fill the same defaults as the single-invite ones.
        inviteUserToAppAccount(type, invitations, ipAddress, customParams, false, sendMail);
    }

    public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean useCallback, boolean sendMail) throws IAMException {
        inviteUserToAppAccount(type, invitations, ipAddress, customParams, null, useCallback, sendMail);
    }

    public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, String orgName, boolean useCallback, boolean sendMail) throws IAMException {
        inviteUserToAppAccount(type, invitations, ipAddress, customParams, orgName, useCallback, sendMail, false);
    }

    public void inviteUserToAppAccount(int type, List<Invitation> invitations,String ipAddress,VOMap<VOMap<Object>> customParams,String orgName,boolean useCallback,boolean sendMail,boolean useAppAccountLogo) throws IAMException
    {
        // Invites up to 100 users, skipping addresses already invited in this call; a null list
        // does nothing. A Z112 failure is collected and the loop goes on, and after all
        // invitations one Z112 is thrown and the affected addresses logged. Any other failure is
        // rethrown at once, and invitations already sent stay sent.
        if (invitations == null)
        {
            return;
        }
        if (invitations.size() > 100)
        {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        List<String> addedEmailIDS = new ArrayList<String>();
        StringBuilder otherDCEmails = new StringBuilder();
        for(Invitation inv : invitations)
        {
            // Only successful addresses are remembered, so a repeat of a failed address is tried
            // again.
            if(addedEmailIDS.contains(inv.getEmailId()))
            {
               continue;
            }
            VOMap<Object> customParam = null;
            if(customParams != null)
            {
                customParam = customParams.get(inv.getEmailId());
            }
            try
            {
                inviteUserToAppAccount(type,inv, ipAddress,customParam, orgName, useCallback, sendMail, useAppAccountLogo);
                addedEmailIDS.add(inv.getEmailId()); //remember invited emails so duplicates are skipped
            }
            catch (IAMException e)
            {
                if(e.getErrorCode().equals(IAMException.IAMErrorCode.Z112.getErrorCode()))
                {
                    if (otherDCEmails.length() > 0)
                    {
                        otherDCEmails.append(",");
                    }
                    otherDCEmails.append(inv.getEmailId());
                }
                else
                {
                    throw e;
                }
            }
        }
        if(otherDCEmails.length() > 0)
        {
            LOGGER.log(Level.WARNING, "Z112 error affected emails : {0}", otherDCEmails.toString());
            throw new IAMException(IAMException.IAMErrorCode.Z112);
        }
    }

    @Override
    public boolean deleteInvitation(int orgType, long zaaid, String emailID) throws IAMException
    {
        // Deletes the invitation details of this app account and service. When the invitation then
        // has no details left and no from URL, the whole invitation is deleted. Returns the result
        // of the details delete.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        //only the invitation details of this app account and service are deleted
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType ,true);
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);
        // Only details rows matching both the zaaid and the service name are deleted.
        boolean deleteStatus = RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(appAcc.getZOID(),emailID).getQueryString().setCriteria(detCrt).build());
        if (deleteStatus)
        {
            AccountsProto.Account.Invitation invLis = RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailID).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
            if ((invLis != null && invLis.getInvitationDetailsCount() == 0 )&& !invLis.hasFromUrl())
            {
                RestProtoUtil.DELETE(Accounts.getInvitationURI(appAcc.getZOID(),emailID));
            }
        }
        return deleteStatus;
    }

    public boolean deleteExternalInvitation(int orgType, String zaaid, String emailID) throws IAMException {
        return Util.serviceOrgAPI.deleteInvitation(orgType, IAMUtil.getLong(zaaid), emailID);
    }

    public boolean updateAppAccountInvitationStatus(int orgType, long zaaid, String emailID, boolean status) throws IAMException
    {
        // Sets the details status to 1 or 0 for this app account and service. Write failures are
        // logged and give false, while a missing or disabled account still throws.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true);
        Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);
        int invitationStatus = status ? 1 : 0;
        try
        {
            Accounts.getInvitationDetailsURI(appAcc.getZOID(),emailID).getQueryString().setCriteria(criteria).build().PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setStatus(invitationStatus).build());
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception occured while updating AppAccountInvitation status, ZAAID : {0}, Status : {1}, ex - {2} " ,new Object[]{zaaid, status, e});
        }
        return false;
    }

    @Override
    public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID,String firstName,String lastName,String roleName,String ipAddress,String acceptURL, String rejectURl, int idp) throws IAMException
    {
        // The overloads default sendMail to true, then pass no argsData or customParam and no
        // logo.
        return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURl, idp, true);
    }

    @Override
    public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID,String firstName,String lastName,String roleName,String ipAddress,String acceptURL, String rejectURl, int idp, boolean sendMail) throws IAMException
    {
        return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURl, null,null,idp,sendMail,false);
    }

    public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID,String firstName,String lastName,String roleName,String ipAddress,String acceptURL, String rejectURl, String argsData,VOMap<Object> customParam, int idp, boolean sendMail,boolean useAppAccountLogo) throws IAMException
    {
        // Re-sends an existing invitation (A102 when there is none). argsData is merged into the
        // stored JSON with new keys winning: stored {"a":1,"b":2} plus {"b":3} gives
        // {"a":1,"b":3}. Role and URLs are written only when they differ, ignoring case. The
        // details are PUT and read back, then attached to an invitation PUT with status 0 and the
        // send.mail flag. Returns true when that PUT returned a resource instance.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        Invitation inv = Util.appAccountVOAPI.getAppAccountInvitation(orgType, zaaid, emailID);
        if(inv == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }
        String oldargData = inv.getArgsData();  //Need to use old one
        JSONObject newargJson = null;
        if(IAMUtil.isValid(oldargData))
        {
            newargJson = new JSONObject(oldargData);
        }
        else
        {
            newargJson = new JSONObject();
        }
        if(IAMUtil.isValid(argsData))
        {
            JSONObject serviceArgData = new JSONObject(argsData);
            Iterator<String> keys = serviceArgData.keys();
            while(keys.hasNext())
            {
                String key = keys.next();
                newargJson.put(key,serviceArgData.get(key));
            }
        }
        if (idp == -1 || AccountsConstants.IdentityProvider.valueOfInt(idp) == null)
        {
            idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
        }
        AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
        AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
        if(!(inv.getRoleName().equalsIgnoreCase(roleName)))
        {
            invDetails.setRoleName(roleName);
        }
        if(firstName != null)
        {
            invbuilder.setFirstName(firstName);
        }
        if(lastName != null)
        {
            invbuilder.setLastName(lastName);
        }
        if(Util.isValid(acceptURL) && !(inv.getAcceptUrl().equalsIgnoreCase(acceptURL)))
        {
            invDetails.setAcceptUrl(acceptURL);
        }
        if(Util.isValid(rejectURl) && !(inv.getRejectUrl().equalsIgnoreCase(rejectURl)))
        {
            invDetails.setRejectUrl(rejectURl);
        }
        if(newargJson.length() > 0)
        {
            invDetails.setArgsData(newargJson.toString());
        }

        RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID,inv.getAppaccountInvitationId()).addAttribute("allow.restrict", "true"),invDetails.build());
        AccountsProto.Account.Invitation.InvitationDetails invDet =  RestProtoUtil.GET(Accounts.getInvitationDetailsURI(appAcc.getZOID(),emailID,inv.getAppaccountInvitationId()));

        Accounts.InvitationURI invUri = (Accounts.InvitationURI)  Accounts.getInvitationURI(appAcc.getZOID(),emailID).addAttribute("send.mail",sendMail ? "true":"false" ).addAttribute("INVITATION_DETAILS", invDet);
        if(useAppAccountLogo)
        {
            invUri.addAttribute("use.appservice.logo",Util.appAccountVOAPI.isAppAccountLogoExist(orgType, zaaid));
        }
        URI invu = RestProtoUtil.PUT(invUri, invbuilder.build());
        String retzuid = invu.getResourceInstance();
        if(retzuid != null)
        {
         return true;
        }
        return false;
    }

    public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURl, String argsData, VOMap<Object> customParam, int idp, boolean sendMail) throws IAMException {
        // External re-invites go through serviceOrgAPI with fixed trailing defaults.
        return Util.serviceOrgAPI.reInviteUser(orgType ,IAMUtil.getLong(zaaid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURl, argsData, customParam, idp, sendMail,false,null,false);
    }

    public boolean syncUserToAccountMember(int orgType, long zaaid, long zid, int zidType, String zidAppAccountServiceName, boolean syncUsersInitailly) throws IAMException
    {
        // Registers zaaid as a sync target of a source zid and can copy the source's users in as
        // members right away. The source's AUTO_PROVISION_APPACCOUNT_ID configuration gets this
        // zaaid and service added through CSUtil, and is written before any copy. In a development
        // setup the current service's name is used.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        long zaid = appAcc.getZOID();
        URI uri = null;
        Message message = null;
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true);
        if(Util.isDevelopmentSetup())
        {
            serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : serviceName;
        }
        URI usersUri = null;
        // For zidType 34 the zid must equal the app account's own zoid (O121). The org
        // configuration is updated, the AUTO_PROVISION_SAML_USERS policy is set to "true", and all
        // org users become the copy source.
        if(zidType == 34)
        {
            if(zaid != zid)
            {
                throw new IAMException(IAMException.IAMErrorCode.O121);
            }
            AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid),serviceName,true);
            uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
            message = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();
            RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zaid,OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyValue("true").build());
            usersUri = Accounts.getUserURI(zaid);
        }
        else  if(AccountsConstants.OrgType.isAppAccountType(zidType))
        {
            // For an app account type, the source must be in the same zoid (AA111). Its service
            // configuration is updated, and its members not at status 2, with roles, become the
            // copy source. A missing source service gives false after the configuration was read
            // but before it is written.
            long zaidZid = Util.appAccountAPI.getZaid(zidType, zid);
            if(zaid != zaidZid)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid,zid,zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid),serviceName,true);
            uri = Accounts.getAppAccountConfigurationURI(String.valueOf(zaid),String.valueOf(zid),zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
            message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();
            AccountsProto.Account.AppAccount.AppAccountService dAppAcc = RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid,zid,zidType));
            if(dAppAcc == null)
            {
                LOGGER.log(Level.WARNING, "Source AppAccount is Not available");
                return false;
            }
            usersUri = Accounts.getAccountMemberURI(zaid,zid,dAppAcc.getSubServiceType()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Criteria.Comparator.NOT_EQUALS,2)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        }
        if(uri != null && message != null)
        {
            RestProtoUtil.POSTonPUT(uri,message);
        }
        // The initial copy runs only when the target service exists. The first page comes from
        // GETS and the rest through next; a ResourceException on a later page becomes an
        // IAMException.
        if(syncUsersInitailly)
        {
            AccountsProto.Account.AppAccount.AppAccountService aps = RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid,zaaid,orgType));
            if(aps != null)
            {
                Message[] users = RestProtoUtil.GETS(usersUri);
                syncUserAsMembers(users,String.valueOf(zaid),String.valueOf(zaaid),orgType,zidAppAccountServiceName,zidType);
                while (usersUri.hasNext())
                {
                    try {
                        users = usersUri.next();
                        syncUserAsMembers(users,String.valueOf(zaid),String.valueOf(zaaid),orgType,zidAppAccountServiceName,zidType);
                    } catch (ResourceException e) {
                        LOGGER.log(Level.WARNING,"Exception while syncing users",e);
                        throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorCodeObj().getDescription());
                    }
                }
            }
        }
        return true;
    }

    private static boolean syncUserAsMembers(Message[] users, String zaid, String zaaid, int orgType,String appAccountServiceName,int zidType) throws IAMException
    {
        try
        {
            // Copies one page of users or members into the target service, re-reading the target
            // first; a missing target gives false. The array is cast by zidType, and any other
            // type copies nothing and returns true.
            AccountsProto.Account.AppAccount.AppAccountService aps = Accounts.getAppAccountServiceURI(zaid,zaaid,orgType).GET();
            if(aps == null)
            {
                return false;
            }
            if(zidType == 34)
            {
                CSUtil.addUserToAccountMember(zaid,zaaid,orgType,(AccountsProto.Account.User[])users);
            }
            else if(AccountsConstants.OrgType.isAppAccountType(zidType))
            {
                CSUtil.addAccountMemberToAccountMember(zaid,zaaid,orgType,(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])users);
            }
            return true;
        }
        catch (ResourceException e)
        {
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    public boolean removeAccountMemberSync(int orgType, long zaaid, long zid, int zidType,String zidAppAccountServiceName) throws IAMException
    {
        // Removes zaaid from one source's sync configuration, mirroring syncUserToAccountMember.
        // An empty remaining value deletes the configuration; otherwise it is rewritten. For
        // zidType 34 the auto-provision policy is deleted when no valid value remains. AA114 when
        // there was no configuration to change.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        URI uri = null;
        String newpolVal = null;
        Message message = null;
        long zaid = appAcc.getZOID();
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true);
        if(Util.isDevelopmentSetup())
        {
            serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : serviceName;
        }
        if(zidType == 34)
        {
            if(appAcc.getZOID() != zid)
            {
                throw new IAMException(IAMException.IAMErrorCode.O121);
            }
            AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if(conf != null)
            {
                newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(),String.valueOf(zaaid),serviceName,true);
                uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
                message = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newpolVal).build();
                if (!IAMUtil.isValid(newpolVal))
                {
                    RestProtoUtil.DELETE(Accounts.getPolicyURI(zaid,OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()));
                }
            }
        }
        else if(AccountsConstants.OrgType.isAppAccountType(zidType))
        {
            AppAccount syncAcc = Util.appAccountVOAPI.getAppAccount(zidType,zid);
            if(syncAcc == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA103);
            }
            if(zaid != syncAcc.getZOID())
            {
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid,zid,zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if(conf != null)
            {
                newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(),String.valueOf(zaaid),serviceName,true);
                uri = Accounts.getAppAccountConfigurationURI(zaid,zid,zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
                message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newpolVal).build();
            }
        }
        if(uri != null && newpolVal != null)
        {
            if(newpolVal.isEmpty())
            {
                RestProtoUtil.DELETE(uri);
            }
            else
            {
                RestProtoUtil.POSTonPUT(uri,message);
            }
            return true;
        }
        else
        {
            throw new IAMException(IAMException.IAMErrorCode.AA114);
        }
    }

  @Override
  public void removeAllAccountMemberSync(int orgType, long zaaid) throws IAMException {
    // Removes zaaid from every sync configuration in the org: the org-level one and each app
    // account service's. Each changed configuration is rewritten, or deleted when empty. AA114
    // when neither kind held this zaaid.
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    validateAppAccountStatus(appAcc);
    boolean isOrgSyncRemoved = false;
    boolean isAppAccSyncRemoved = false;
    long zaid = appAcc.getZOID();
    String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
    if (Util.isDevelopmentSetup()) {
      serviceName = (Util.getCurrentService() != null ? Util.getCurrentService().getServiceName()
          : serviceName);
    }
    AccountConfiguration orgConf = (AccountConfiguration) RestProtoUtil
        .GET(Accounts.getAccountConfigurationURI(zaid, AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
    if (orgConf != null) {
      String newpolVal = CSUtil.getRemovedSyncConfiguration(orgConf.getConfigValue(), String.valueOf(zaaid),
          serviceName, false);
      if (newpolVal != null)
      {
        isOrgSyncRemoved = true;
        if (!newpolVal.isEmpty()) // still some exists
        {
          RestProtoUtil.POSTonPUT(
              Accounts.getAccountConfigurationURI(String.valueOf(zaid),
                  AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()),
              AccountConfiguration.newBuilder()
                  .setConfigName(AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                  .setConfigValue(newpolVal).build());
        } else {
          RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(String.valueOf(zaid),
              AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
        }
      }
    }
    // Each returned row's parent supplies the zaaid and sub type used to rewrite or delete that
    // row.
    com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] appConfs = (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) RestProtoUtil
        .GETS(Accounts.getAppAccountConfigurationURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
    if (appConfs != null) {
      for (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConf : appConfs) {
        String newpolVal = CSUtil.getRemovedSyncConfiguration(appConf.getConfigValue(), String.valueOf(zaaid),
            serviceName, false);
        if (newpolVal != null)
        {
          isAppAccSyncRemoved = true;
          if (!newpolVal.isEmpty()) // still some exists
          {
            RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid),
                appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(),
                AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()),
                com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
                    .setConfigName(AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                    .setConfigValue(newpolVal).build());
          } else {
            RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid),
                appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(),
                AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
          }
        }
      }
    }
    if (!isAppAccSyncRemoved && !isOrgSyncRemoved) {
      throw new IAMException(IAMErrorCode.AA114);
    }
  }

  @Override
  public boolean addExternalMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
    // Single-role form.
    return addExternalMember(orgType, zaaid, zuid, new String[] {zarid});
  }

  public boolean addExternalMember(int orgType, long zaaid, long zuid, String[] zarids) throws IAMException {

    // Adds an external member with roles to the app account's service org. The parent type must
    // support external users (AA121) and the account must exist (AA122). Every role is checked
    // before the service org is ensured and the member POSTed; a ResourceException on the POST
    // becomes SORG142.
    int orgOrgType = getParentOrgType(orgType, false);

    AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if (currAppAcc == null) {
      throw new IAMException(IAMErrorCode.AA122);
    }

    for (String zarid : zarids) {
      if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
        throw new IAMException(IAMErrorCode.AA105);
      }
    }

    boolean isAdded = checkAndAddExternalAppAccount(orgOrgType, zaaid, orgType, currAppAcc);
    if (!isAdded) {
      throw new IAMException(IAMErrorCode.SORG141);
    }

    try {
      AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType).POST(getAsSorgMember(zuid, zarids));
    } catch (ResourceException e) {
      LOGGER.log(Level.INFO, "Exception while adding External Member {0} -- {1}", new Object[] {zuid, e});
      throw new IAMException(IAMErrorCode.SORG142);
    }

    return true;
  }

  public Map<String, List<String>> addExternalMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException {
    // Adds several external members and reports each zuid string under "SUCCESS" or its error
    // code, for example {"SUCCESS": ["1"], "AA105": ["2"]}. A failure for one member does not stop
    // the others, and non-IAM errors are filed under SORG142. A null list gives null.
    if (members == null) {
      return null;
    }
    int orgOrgType = getParentOrgType(orgType, false);

    AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if (appAccount == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }

    boolean isAdded = checkAndAddExternalAppAccount(orgOrgType, zaaid, orgType, appAccount);
    if (!isAdded) {
      throw new IAMException(IAMErrorCode.SORG141);
    }

    Map<String, List<String>> result = new HashMap<String, List<String>>();

    for (AccountMember member : members) {
      try {
        List<String> zarids = member.getZarids();
        for (String zarid : zarids) {
          if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
            throw new IAMException(IAMErrorCode.AA105);
          }
        }
        ServiceOrgMember sorgmem = getAsSorgMember(member.getZUID(), zarids.toArray(new String[zarids.size()]));
        AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType).POST(sorgmem);
        if(!(result.containsKey("SUCCESS"))){
          result.put("SUCCESS", new ArrayList<>());
        }
        result.get("SUCCESS").add(member.getZuid());
      } catch (Exception ex) {
        LOGGER.log(Level.INFO, "Exception while adding External Member {0} -- {1}", new Object[] {member.getZuid(), ex});
        String errorKey = (ex instanceof IAMException)?((IAMException) ex).getErrorCode():IAMErrorCode.SORG142.getErrorCode();
        if(!(result.containsKey(errorKey))){
          result.put(errorKey, new ArrayList<>());
        }
        result.get(errorKey).add(member.getZuid());
      }
    }
    return result;
  }

  private boolean checkAndAddExternalAppAccount(int orgOrgType, long zaaid, int orgType, AppAccount appAccount) throws IAMException {
    // Makes sure a service org with zsoid equal to the zaaid exists with a sub-service row for
    // orgType. If not, it creates one from the account's name, description, creator, exposure and
    // environment, in service migration mode. A ResourceException is logged and true is returned.
    AppModelUtil.addOrgType(orgOrgType);
    ServiceOrg sorg = null;
    try {
      sorg = (ServiceOrg) AccountsInternal.getServiceOrgURI(orgOrgType, zaaid)
          .addSubResource(RESOURCE.SERVICEORGSUBSERVICE.table(),
              new Criteria(RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType))
          .GET();

      if (sorg == null) { // else Create as if app Account
        ServiceOrg.Builder serviceOrgB = ServiceOrg.newBuilder();
        OrgExposedTypes exposedType = OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
        if (exposedType == null) {
          exposedType = OrgExposedTypes.NORMAL_ORG;
        }
        int isExposed = exposedType.getType();
        int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
        serviceOrgB.setOrgName(appAccount.getOrgName()).setDescription(appAccount.getDescription()).setCreatedBy(String.valueOf(appAccount.getCreatedBy()))
            .setIsExposed(isExposed).setEnvironment(environment);

        serviceOrgB.setZsoid(String.valueOf(zaaid));
        ServiceOrgSubService.Builder suborg = ServiceOrgSubService.newBuilder().setSubOrgType(orgType);

        suborg.setDescription(appAccount.getDescription()).setZuid(String.valueOf(appAccount.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
        serviceOrgB.addServiceOrgSubService(suborg);
        RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addHeader(Header.SERVICE_MIGRATION_MODE.getValue(), "true"), serviceOrgB.build());
      }
    } catch (ResourceException e) {
      LOGGER.log(Level.INFO, "Exception while creating ServiceOrg {0} -- {1}", new Object[] {zaaid, e});
    }
    return true;
  }


  public boolean updateExternalMemberRoles(int orgType,long zaaid, long zuid, String[] zarids,
      boolean removeExistingRoles) throws IAMException {

    // Adds the given roles the member lacks and, with removeExistingRoles, deletes each held role
    // that is not in the list. Example: held [A, B] and given [B, C] with removal on posts C and
    // deletes A. When no new role is needed it returns false without removing anything. A
    // ResourceException becomes SORG143.
    AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
    if(member == null) {
      throw new IAMException(IAMErrorCode.AA123);
    }

    if(zarids != null && zarids.length >= 1) {

      List<ServiceOrgMemberRole> memberRolesList = new ArrayList<>();
      for(String zarid : zarids) {
        if(!member.getZarids().contains(zarid)) {
          if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
            throw new IAMException(IAMErrorCode.AA105);
          }
          memberRolesList.add(ServiceOrgMemberRole.newBuilder().setZarid(zarid).build());
        }
      }
      if(memberRolesList.isEmpty()) {
        return false;
      }

      int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
      try {
        RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid),
            memberRolesList.toArray(new ServiceOrgMemberRole[memberRolesList.size()]));

        if(removeExistingRoles) {
          
          List<String> zaridsList = Arrays.asList(zarids);
          for(String zarid : member.getZarids()) {
            if(!zaridsList.contains(zarid)) {
              RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid,zarid));
            }
          }
        }
        return true;
      }
      catch (ResourceException re) {
        LOGGER.log(Level.WARNING, "Exception while updating external member roles", re);
        throw new IAMException(IAMErrorCode.SORG143);
      }
    }
    return false;
  }

  public boolean updateExternalMemberRole(int orgType,long zaaid, long zuid, String zarid,
      boolean removeExistingRoles) throws IAMException {

    // Sets one role on an external member: with removeExistingRoles all its role rows are deleted
    // first, then the role is posted. A ResourceException becomes SORG143.
    AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
    if(member == null) {
      throw new IAMException(IAMErrorCode.AA123);
    }
    if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
      throw new IAMException(IAMErrorCode.AA105);
    }
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

    // The returned list is not used.
    Util.getSpamFilteredZuids(new Long[] {zuid});
    try {
      if(removeExistingRoles) {
        AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid).DELETE();
      }

      AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid).POST(ServiceOrgMemberRole.newBuilder().setZarid(zarid).build());
      return true;
    }
    catch (ResourceException re) {
      LOGGER.log(Level.WARNING, "Exception while updating external members role", re);
      throw new IAMException(IAMErrorCode.SORG143);
    }
  }

  public Map<String,List<Long>> updateExternalMembersRole(int orgType,long zaaid, Long[] zuids, String zarid,
      boolean removeExistingRoles) throws IAMException {

    // Sets one role for several external members and reports the zuids by outcome. Only zuids kept
    // by the spam filter are processed or reported. Each zuid is handled on its own, so a failure
    // does not stop the rest. Empty input gives null.
    if(zuids != null && zuids.length >= 1) {

      AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType,zaaid);
      if(appAccount == null) {
        throw new IAMException(IAMErrorCode.AA122);
      }
      if(!appAccount.isEnabled()) {
        throw new IAMException(IAMErrorCode.AA111);
      }
      if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
        throw new IAMException(IAMErrorCode.AA105);
      }

      ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
      int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
      
      Map<String, List<Long>> result = new HashMap<>();
      
      ServiceOrgMemberRole memberRole = ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();    
      for(Long zuid : filteredZuids) {
        try {
          if(removeExistingRoles) {
            AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid).DELETE();
          }
          
          AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid).POST(memberRole);
          if(!(result.containsKey("SUCCESS"))){
            result.put("SUCCESS", new ArrayList<>());
          }
          result.get("SUCCESS").add(zuid);
        }
        catch(Exception ex) {
          LOGGER.log(Level.WARNING, "Exception while updating external members role :: zuid {0}, ex {1}", new Object[] {zuid,ex});
          String errorKey = (ex instanceof IAMException)?((IAMException) ex).getErrorCode():IAMErrorCode.SORG143.getErrorCode();
          if(!(result.containsKey(errorKey))){
            result.put(errorKey, new ArrayList<>());
          }
          result.get(errorKey).add(zuid);
        }
      }
      return result;
    }
    return null;
  }

  public Map<String,List<Long>> updateExternalMembersStatus(int orgType, long zaaid, Long[] zuids, int status) throws IAMException {

    // Sets IS_ACTIVE on up to 500 external members and reports the zuids under "SUCCESS" or an
    // error code, with SORG144 for non-IAM errors. Empty input gives null.
    if(zuids != null && zuids.length >= 1) {

      if(zuids.length>500) {
        throw new IAMException(IAMErrorCode.U122);
      }

      AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
      if(appAccount == null) {
        throw new IAMException(IAMErrorCode.AA122);
      }
      
      int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

      ArrayList<Long> filteredZuids = null;
      // only members being activated are spam-filtered
      if(status == 1){
        filteredZuids = Util.getSpamFilteredZuids(zuids);
      }
      else {
        filteredZuids = new ArrayList<Long>(zuids.length);
        for(Long zuid : zuids)
        {
          filteredZuids.add(zuid);
        }
      }
      
      Map<String, List<Long>> result = new HashMap<>();
      
      for(Long zuid : filteredZuids) {
        try {
          RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid),
              ServiceOrgMember.newBuilder().setIsActive(status).build());
          if(!(result.containsKey("SUCCESS"))){
            result.put("SUCCESS", new ArrayList<>());
          }
          result.get("SUCCESS").add(zuid);
        }
        catch (Exception ex) {
          LOGGER.log(Level.WARNING, "Exception while updating external member status :: {0} , ex {1}", new Object[] {zuid,ex});
          String errorKey = (ex instanceof IAMException)?((IAMException) ex).getErrorCode():IAMErrorCode.SORG144.getErrorCode();
          if(!(result.containsKey(errorKey))){
            result.put(errorKey, new ArrayList<>());
          }
          result.get(errorKey).add(zuid); 
        }
      }
      return result;
    }
    return null;
  }

  public boolean updateExternalMemberStatus(int orgType,long zaaid, long zuid, int status) throws IAMException{

    // Updates one external member's status; activating runs the spam filter first. A
    // ResourceException becomes SORG144.
    AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAccount == null) {
      throw new IAMException(IAMErrorCode.AA122);
    }

    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

    try {
      if(status == 1) {
        Util.getSpamFilteredZuids(new Long[] {zuid});
      }
      ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid);
      RestProtoUtil.PUT(uri,
          ServiceOrgMember.newBuilder().setIsActive(status).build());
      return true;
    }
    catch (ResourceException re) {
      LOGGER.log(Level.WARNING, "Exception while updating external member status", re);
      throw new IAMException(IAMErrorCode.SORG144);
    }
  }
	
	private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember getAsSorgMember(long zuid, String[] zarids) throws IAMException
	{
		// Builds an external member message with role EXTERNAL_USER, user type 4 and the given
		// roles. The user is fetched only to log closed or spam users, and the message is built
		// for them too.
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, Long.valueOf(zuid)));
		if(user == null || user.getUserStatus() == 2 || user.getUserStatus() == 5) //2 and 5 are the closed and spam statuses
		{
			LOGGER.log(Level.INFO,"User with zuid - {0} is marked closed/spam with status- {1}",new Object[]{zuid, user == null ? null : Integer.valueOf(user.getUserStatus())});
		}
		
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
		memberB.setZuid(String.valueOf(zuid));
		memberB.setUserRole(AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt());
		memberB.setUserType(4);
		for(String zarid : zarids)
		{
			memberB.addServiceOrgMemberRole(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid));
		}
		return memberB.build();
	}
	
	public List<AccountMember> getExternalMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException
	{
		// No status filter.
		return getExternalMembers(orgType, zaaid, -1 , zarid, start, limit);
	}
	private List<AccountMember> getExternalMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit) throws IAMException
	{
		// Reads one page of external members with roles from the service org, filtered like
		// getMembers. zarid filters unless it is "-1" or not a valid string, and status filters
		// for 0, 1, 2 or -2. The account must exist (AA122) and the parent type must support
		// external users (AA121).
		int orgOrgType = getParentOrgType(orgType, false);
		
		AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		if(currAppAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		
		AccountsInternal.ServiceOrgMemberURI uri =  AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs =  uri.getQueryString();
		qs.setLimit(start, limit);
		
		Criteria criteria = null;
		
		if(IAMUtil.isValid(zarid) && !"-1".equals(zarid) )
		{
			if(!ServiceOrgUtil.isValidRole(orgType, zarid))
			{
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}
			criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID,zarid);
		}
		Criteria criteria2 = null;
		switch(memberStatus)
		{
			case 0 :
			case 1 :
            case 2 :
            	criteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
            	break;
            	
            case -2 : //both active and inactive
            	criteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 0));
            	break;
		}
		
		if(criteria == null && criteria2 != null)
		{
			qs.setCriteria(criteria2);
		}
		else if(criteria != null && criteria2 != null)
		{
			criteria.and(criteria2);
		}
		
		if(criteria != null)
		{
			qs.setCriteria(criteria);
		}
		
		qs.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(uri);
		if(members == null)
		{
			return null;
		}
		List<AccountMember> serviceOrgList = new ArrayList<>(members.length);

		for( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember  member :  members)
		{
			serviceOrgList.add(ProtoToZliteUtil.toAccountMember(member));
		}
		return serviceOrgList;
	}
	
	private List<Long> getExternalAppAccountIds(int orgType, long zuid) throws IAMException
	{
		// Returns the zaaids of service orgs where zuid is an external member, read from one page.
		// Gives null when the parent type has no external-user support or there are no records.
		// Each member's parent zsoid is taken as the zaaid.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		if(!det.isExternalUserSupportAdded())
		{
			return null;
		}
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,"_@DOUBLE_SLASH@",orgType, zuid);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(uri);
		if(members == null)
		{
			return null;
		}
		List<Long> zaaids = new ArrayList<>();
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember mem : members )
		{
			zaaids.add(Long.valueOf(IAMUtil.getLong(mem.getParent().getZsoid())));
		}
		return zaaids;
	}
	
	private AccountMember getExternalMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		// Reads one external member with roles, or null when the parent type is unsupported or the
		// member is absent.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		if(!det.isExternalUserSupportAdded())
		{
			return null;
		}
		
		AccountsInternal.ServiceOrgMemberURI uri = (AccountsInternal.ServiceOrgMemberURI) AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).getQueryString().addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table()).build();
		
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) RestProtoUtil.GET(uri);
		
		if(member == null)
		{
			return null;
		}
		return ProtoToZliteUtil.toAccountMember(member);
	}
	
	/**
	 * Deletes an external member. AA121 for unsupported parent types; a ResourceException becomes
	 * an IAMException with its code.
	 */
	@Override
	public boolean deleteExternalMember( int orgType, long zaaid, long zuid) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		
		try
		{
			return AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).DELETE();
		}
		catch (ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode() , e.getErrorMessage());
		}
	}
	
	public boolean deleteExternalData( int orgType, long zaaid) throws IAMException
	{
		// Deletes the sub-service row for orgType in the zaaid's service org, under which external
		// members are stored. closeAppAccount ignores the AA121 raised here for unsupported types.
		int orgOrgType = getParentOrgType(orgType, false);
		
		try
		{
			AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zaaid, orgType).DELETE();
			return true;
		}
		catch (ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode() , e.getErrorMessage());
		}
	}
	
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit) throws IAMException
	{
		// No status filter.
		return getMembers(orgType, zaaid, -1, zarid, type, start, limit);
	}
	
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start, int limit) throws IAMException
	{
		// Pages over org-side and external members as one list, org members first. type 1 reads
		// org members only, type 2 external only, type 0 both, and other types give null.
		if(type == 1)
		{
			return Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, limit);
		}
		else if(type == 2)
		{
			return getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
		}
		else if(type == 0)
		{
			// count is the number of org-side members that match the filters. The page is all org
			// members when count >= start + limit, and all external members, with start shifted by
			// count, when count < start.
			int count = (int) Util.appAccountVOAPI.getMemberCount(orgType, zaaid, memberStatus, zarid);
			if(count >= (start + limit) )
			{
				return Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, limit);
			}
			else if( count < start )
			{
				start = start - count;
				return getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
			}
			else //mixed case
			{
				// Mixed page, for example count 10, start 8, limit 5: start becomes 7 and
				// appacount 3. That reads org members from 7 taking 3, then external members from
				// 0 taking the remaining 2.
				if(start != 0)
				{
					start--;
				}
				int appacount = count - start;
				List<AccountMember> allmem = new ArrayList<>();
				if(appacount > 0)
				{
					List<AccountMember> ormem = Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, appacount);
					if(ormem != null)
					{
						allmem.addAll(ormem);
					}
					
					start = 0;
					limit -= appacount;
				}
				else
				{
					start -= count;
				}
				if(limit > 0)
				{
					List<AccountMember> extmem = getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
					if(extmem != null)
					{
						allmem.addAll(extmem);
					}
				}
				return allmem;
			}
		}
		return null;
		
	}
	
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid, int userType) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, int memberStatus, String zarid, int userType) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	@Override
	public Iterator<AccountMember> getExternalMembersIterator(int orgType, long zaaid, String zarid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException
	{
		// Org-side members only, through the registered API.
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, zuids);
	}
	
	public List<AccountMember> getExternalMembers(int orgType,long zaaid,Long[] zuids) throws IAMException
	{
		// External members only (type 2).
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, 2, zuids);
	}
	
	public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException
	{
		// Lists the zsoids of service orgs whose sub-service for orgType has zuid as a member,
		// across all pages. Gives null when unsupported, when nothing is found, or on any
		// exception, which is logged.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
				
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		if(!det.isExternalUserSupportAdded())
		{
			return null;
		}
		
		Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
		Criteria memberCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID,zuid);
		
		// memberCriteria.and changes memberCriteria itself, so the query holds both conditions;
		// the sub-service sub-resource is filtered by the same type.
		AccountsInternal.ServiceOrgURI sorgUri =(AccountsInternal.ServiceOrgURI) AccountsInternal.getServiceOrgURI(orgOrgType, "_@DOUBLE_SLASH@").getQueryString().setCriteria(memberCriteria.and(subSercriteria))
												.addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),subSercriteria).build();
		try
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = sorgUri.GETS();
			if(serviceOrgs == null || serviceOrgs.length==0)
			{
				return null;
			}
			List<Long> zaaids = new ArrayList<>();
			for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs)
			{
				zaaids.add(Long.valueOf(sorg.getZsoid()));
			}
			if(sorgUri.hasNext())
			{
				while(sorgUri.hasNext())
				{
					serviceOrgs = sorgUri.next();
					for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs)
					{
						zaaids.add(Long.valueOf(sorg.getZsoid()));
					}
					
				}
			}
			
			return zaaids;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO,"Exception while fetching external appaccounts for {0} - {1}",new Object[]{zuid,e});
		}
		return null;
	}
	
	public void setAppAccountUserLicense(int type, long zaaid, String licValue) throws IAMException, ResourceException 
	{
		// Stores the NO_OF_USERS license value for the app account service, creating or replacing
		// it. An invalid value is L105 and an unknown zaaid AA103.
		if(!IAMUtil.isValid(licValue))
		{	
			throw new IAMException(IAMException.IAMErrorCode.L105);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus( type,zaaid);
		com.zoho.accounts.Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue())
				.POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense.newBuilder().setLicenseAttributeValue(licValue).build());
	}
	
	public String getAppAccountUserLicense(int type,long zaaid) throws IAMException, ResourceException 
	{
		// Reads the NO_OF_USERS license value, or null when not set.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type, zaaid);
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense lic = com.zoho.accounts.Accounts.getAppAccountLicenseURI(zaid, zaaid, type,  AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
		if(IAMUtil.isValid(lic))
		{
			return lic.getLicenseAttributeValue();
		}
		else
		{	
			return null;
		}
	}
	
	/**
	 * Looks up a service-org domain record under the parent type; AA121 for unsupported types.
	 */
	@Override
	public ServiceOrgDomain getDomain(int orgType,String domain) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		return ProtoToZliteUtil.toServiceOrgDomain( (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain)RestProtoUtil.GET(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain)));
	}
	
	public List<ServiceOrgDomain> getDomains(int orgType,long zsoid) throws IAMException
	{
		// Lists the domain records of one service org by zsoid; none gives null.
		int orgOrgType = getParentOrgType(orgType, false);
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build());
		if(domains == null)
		{
			return null;
		}
		
		List<ServiceOrgDomain> domainList = new ArrayList<>(domains.length);
		
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain : domains)
		{
			domainList.add(ProtoToZliteUtil.toServiceOrgDomain(domain));
		}
		
		return domainList;
	}
	
  public AppAccount getAppAccount(int orgType, String domain) throws IAMException
  {
	  // Resolves a domain to its zsoid and loads that app account; null when the domain is
	  // unknown.
	  ServiceOrgDomain sod = Util.appAccountVOAPI.getDomain(orgType,domain);
	  if(sod == null)
	  {
		  return null;
	  }
	  return Util.appAccountVOAPI.getAppAccount(orgType, sod.getZSOID());
  }
  
  public boolean isDomainExists( int orgType,String domain) throws IAMException
  {
	  // True when a domain record exists.
	  return Util.appAccountVOAPI.getDomain(orgType, domain) != null;
  }
  
  public VOMap<AppAccount> getAppAccounts( int orgType, String[] domains) throws IAMException
  {
	  // Maps each requested domain, as given, to its app account using one domain query and one
	  // account query. Example: ["Foo.com", "bar.com"] with rows foo.com→10 and bar.com→11 gives
	  // {"Foo.com": account 10, "bar.com": account 11}. Domains without a record or account are
	  // left out, and AA121 comes before the empty check.
	  int orgOrgType = getParentOrgType(orgType, false);
	  
	  if(domains == null || domains.length < 1) //just returning null (no error yet) if list is empty. Doesn't make sense bothering the DB
	  {
		  return null;
	  }
	  else if(domains.length > 1000)
	  {
		  throw new IAMException(IAMException.IAMErrorCode.U122);
	  }
	  AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] sods = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.DOMAIN, Criteria.Comparator.IN, (Object[])domains)).build());
	
	  if(sods == null || sods.length < 1)
	  {
		  return null;
	  }
	  
	  // domainVsZaaid is keyed by the stored domain, which the loop below looks up in lowercase.
	  Map<String,String> domainVsZaaid = new HashMap<String, String>(sods.length);
	  List<Long> zaaids = new ArrayList<>(sods.length);
	  
	  for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod : sods)
	  {
		  Long zaaid = IAMUtil.getLong(sod.getZsoid());
		  if(!zaaids.contains(zaaid))
		  {
			  zaaids.add(zaaid);//This is to avoid duplicates . 
		  }
		  domainVsZaaid.put(sod.getDomain(), sod.getZsoid());
	  }
	  
	  // A zaaid shared by several domains is fetched once.
	  List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(orgType, zaaids.toArray(new Long[zaaids.size()]));
	  
	  if(appAccounts == null || appAccounts.size() < 1)
	  {
		  LOGGER.log(Level.WARNING,"AppAccounts not found for the list of ZAAIDs : {0}",domainVsZaaid);
		  return null;
	  }
	  
	  VOMap<AppAccount> voMap = new VOMap<AppAccount>();
	  Map<String,AppAccount> zaaidVsAppAccount = new HashMap<>(appAccounts.size());
	  
	  for(AppAccount app : appAccounts)
	  {
		  zaaidVsAppAccount.put(app.getZaaid(),  app);
	  }
	  
	  for(String domain : domains)
	  {
		  String zaaid = domainVsZaaid.get(domain.toLowerCase());//stored domains are lowercase
		  
		  if(zaaid != null)
		  {
			 AppAccount app = zaaidVsAppAccount.get(zaaid);
			 if(app != null)
			 {
				 voMap.put(domain, app);
			 }
		  }
	  }
	  return voMap;
  }

	public boolean addDomain(int orgType,long zaaid,ServiceOrgDomain domain) throws IAMException
	{
		// Adds a domain to the app account's service org, creating the service org (zsoid = zaaid)
		// when it is missing. The domain must pass the portal name check (SORG104) and the account
		// must be enabled. Gives false when no zsoid is obtained.
		int orgOrgType = getParentOrgType(orgType, false);
		AppAccount currAppAcc= Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		validateAppAccountStatus(currAppAcc);
		if(domain==null|| !IAMUtil.isValidPortalName(domain.getDomain()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		AppModelUtil.addOrgType(orgOrgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg =null;
		try
		{
			sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)AccountsInternal.getServiceOrgURI(orgOrgType, zaaid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE,orgType)).GET();
		}
		catch(ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
		}
		
		String zsoid=null;
		if(sorg ==null)
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
			AccountsConstants.OrgExposedTypes exposedType =  AccountsConstants.OrgExposedTypes.getOrgExposedTypes(currAppAcc.isExposed());
			if(exposedType ==null)
			{
				exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
			}
			int isExposed = exposedType.getType();
			int environment = AccountsConstants.Environment.getValidEnvironment(currAppAcc.getEnvironment());
			serviceOrgB.setOrgName(currAppAcc.getOrgName()).setDescription(currAppAcc.getDescription()).setCreatedBy(String.valueOf(currAppAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
			
			serviceOrgB.setZsoid(String.valueOf(zaaid));
			
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
			suborg.setDescription(currAppAcc.getDescription()).setZuid(String.valueOf(currAppAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
			serviceOrgB.addServiceOrgSubService(suborg);	
			
			zsoid = RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addHeader(AccountsConstants.Header.SERVICE_MIGRATION_MODE.getValue(), "true"),serviceOrgB.build()).getResourceInstance();
			
		}
		else
		{
			zsoid = sorg.getZsoid();
		}
		
		if(zsoid==null)
		{
			return false;
		}
		
		
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
		
		domainB.setZsoid(zsoid).setDomain(domain.getDomain()).setIsPrimary(domain.isPrimary());
		
		RestProtoUtil.POST(AccountsInternal.getServiceOrgDomainURI(orgOrgType), domainB.build());
		return true;
		
	}

	public boolean updateDomain(int orgType,long zaaid,String oldDomain,String newDomain) throws IAMException
	{
		// Renames a domain of this zaaid's service org. A102 from the PUT gives false; other
		// errors propagate.
		int orgOrgType = getParentOrgType(orgType, false);
		validateAppAccountStatus(orgType, zaaid);
		if(!IAMUtil.isValid(oldDomain) || !IAMUtil.isValidPortalName(newDomain))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		try
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod =    AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setDomain(newDomain).build();
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, oldDomain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID,zaaid)).build(), sod);
		}
		catch(IAMException e)
		{
			if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
			{
				return false;
			}
			throw e;
		}
		return true;
		
		
	
	}

	public boolean updateDomainInfo(int orgType, long zaaid, String domain, boolean primary) throws IAMException 
	{
		// Changes only the primary flag of a domain; A102 gives false.
		int orgOrgType = getParentOrgType(orgType, false);
		validateAppAccountStatus(orgType, zaaid);
		try
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setIsPrimary(primary);			
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID,zaaid)).build(), domainB.build());
		}
		catch(IAMException e)
		{
			if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
			{
				return false;
			}
			throw e;
		}
		return true;
	}
	
	public boolean deleteDomain(int orgType,long zaaid,String domain) throws IAMException
	{
		// Deletes a domain of this zaaid's service org after checking that the account exists.
		int orgOrgType = getParentOrgType(orgType, false);
		AppAccount app =Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(app== null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID,zaaid)).build());
	}


	public String addResellerOrg(int orgType, String clientEmail, String clientfirstName, String clientlastName,
			String orgName, String screenName, String description,String resellerRole, String clientZarid,String orgDomain,int idp)
			throws IAMException {
		
		// Creates a client org for a reseller and returns the new zaaid; without a current user
		// and a valid client email it returns null. The caller's account must be a reseller
		// (RS101). An org account is then POSTed with the client as its user and an optional
		// domain, and an app account is created with the client as a member under clientZarid.
		// Finally the reseller is added as an external member with resellerRole.
		if(IAMUtil.getCurrentUser()!=null && IAMUtil.isValidEmailId(clientEmail))
		{
			User currentUser = IAMUtil.getCurrentUser();
			if (!validateReseller(currentUser.getZaid())) {
				throw new IAMException(IAMException.IAMErrorCode.RS101);
			}
			if (clientEmail == null || !IAMUtil.isValidEmailId(clientEmail)) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			// The org domain may not equal the client's email domain (U133). Domains under the two
			// listed suffixes skip or narrow the check; other domains must be valid external
			// domains (O104).
			if(orgDomain != null) {
				String emailDomain = IAMUtil.getDomainFromEmail(clientEmail);
				if(emailDomain.equalsIgnoreCase(orgDomain)) {
					throw new IAMException(IAMException.IAMErrorCode.U133);
				} else if(!(orgDomain.endsWith(".projects.zoho.com"))) { // No I18N
					if(orgDomain.endsWith(".business.zoho.com")) { // No I18N
						if(!IAMUtil.isValidSubDomainName(orgDomain.replaceAll(".business.zoho.com", ""))){ // No I18N
							throw new IAMException(IAMException.IAMErrorCode.O104);
						}
					} else if(!IAMUtil.isValidExternalDomainName(orgDomain)) {
						throw new IAMException(IAMException.IAMErrorCode.O104);
					}
				}
			}
			
			clientEmail = clientEmail.toLowerCase();
			// Blocked email domains raise U112 and emails already in use raise U106.
			if(IAMUtil.isEmailHavingBlockedEmailDomain(clientEmail) || DCLUtil.isBlockedEmailDomain(clientEmail)) {
				throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added");
			}
			if(Util.USERAPI.isEmailExist(clientEmail.toLowerCase())) {
				throw new IAMException(IAMException.IAMErrorCode.U106);
			}
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder()
																						.setUserStatus(1)
																						.setUserRole(2);
			
			AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder()
																							.setEmailId(clientEmail)
																							.setIsPrimary(true)
																							.setIsVerified(false).build();
			userBuilder.addUserEmail(userEmail);
			if (IAMUtil.isValid(clientfirstName)) {
				userBuilder.setFirstName(clientfirstName);
			}
			if (IAMUtil.isValid(clientlastName)) {
				userBuilder.setLastName(clientlastName);
			}
			
			AccountsProto.Account.Builder ab= AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgName)
			.setAccountType(AccountsConstants.AccountType.ORG.name())
			.setIsEnabled(true);
			// A given domain is added as primary and not registered, with a freshly generated
			// verification code.
			if(orgDomain!=null){
				String verCode = Util.generateDashFreeUUID();
				AccountsProto.Account.Domain d=AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain)
				.setIsRegisteredByZoho(0).setVerificationCode(verCode)
				.setIsPrimary(1).build();
				ab.addDomain(d);
				
			}
			
			ab.addUser(userBuilder);
			
			
			try {
				// send.mail is set on the org POST, and the client's new ids are then read back by
				// email.
				Accounts.getAccountURI().addAttribute("send.mail", "true").POST(ab.build());
				User user = Util.USERAPI.getUser(clientEmail);
				
				AppAccount apac = new AppAccount(user.getZOID(), -1L, orgName, screenName, description, orgType, user.getZUID());
				
				AccountMember amm = new AccountMember(user.getZUID(),clientZarid);
				List<AccountMember> ammLis= new ArrayList<>();
				ammLis.add(amm);
				long zaaid = Util.appAccountVOAPI.addAppAccount(orgType, apac, ammLis);
				Util.appAccountVOAPI.addExternalMember(orgType, zaaid, currentUser.getZUID(), resellerRole);
				return String.valueOf(zaaid);
				
			} catch (ResourceException e) {
			    LOGGER.log(Level.WARNING, "Exception while adding  partner Org", e); // No I18N
				throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
			}
		}
		return null;
		
		
	}

	private boolean validateReseller(String zaid) throws IAMException 
	{
		// True only when the account type is RESELLER, ignoring case.
		if(zaid!=null)
		{
			AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(zaid));
			if(acc!= null)
			{
				return (AccountsConstants.AccountType.RESELLER.name().equalsIgnoreCase(acc.getAccountType()));
			}
		}
		return false;
	}
	
	public boolean addAccountJoinRequest(int orgType, String zaaid, String zuid, String roleName, JSONObject argsDataJSON) throws IAMException {
		//If account id or zuid is invalid return false
		if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid)) {
			return false;
		}
		try {
			AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid));
			if (currAppAcc == null || !currAppAcc.isEnabled()) {
				return false;
			}
			String userZaid = RestProtoUtil.getZAIDFromZUID(zuid);
			if(userZaid == null) {
				return false;
			}
		    AccountsProto.Account userAcc = RestProtoUtil.GET(Accounts.getAccountURI(userZaid));
			if(userAcc == null || !AccountsConstants.AccountType.PERSONAL.name().equalsIgnoreCase(userAcc.getAccountType()) || currAppAcc.getZaid().equalsIgnoreCase(userZaid)) {
				throw new IAMException(IAMException.IAMErrorCode.JR102);
			}
			AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(currAppAcc.getZaid()));
			AccountsConstants.AccountType acT = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
			if(acT == null || !acT.isOrg()) {
				throw new IAMException(IAMException.IAMErrorCode.JR106);
			}
			AccountsProto.Account.AccountJoinRequests.Builder ajrsBuilder = AccountsProto.Account.AccountJoinRequests.newBuilder().setZuid(zuid);
			if(argsDataJSON == null) {
				argsDataJSON = new JSONObject();
			}
			argsDataJSON.put(AccountsConstants.DigestParams.ZAAID.dbValue(), zaaid);
			if(IAMUtil.isValid(roleName)) {
				argsDataJSON.put(AccountsConstants.DigestParams.ROLE.dbValue(), roleName);
			}
			ajrsBuilder.setArgsData(argsDataJSON.toString());
			RestProtoUtil.POST(Accounts.getAccountJoinRequestsURI(currAppAcc.getZaid()), ajrsBuilder.build());
			return true;
		}
		catch(Exception e) {
	
			LOGGER.log(Level.WARNING, "Exception during AccountJoin for {0} - {1} {2}", new Object[]{zaaid,zuid,e}); // No I18N
			throw e;
		}
	}
	
	@Override
	public AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int orgType, String zaaid, String zuid) throws IAMException {
		// Join requests are stored per org and zuid, so the ZAAID stored in argsData decides
		// whether the request belongs to this zaaid. A mismatch is JR108, and a request without
		// argsData gives null.
		if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid)) {
			return null;
		}
		String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(requestZoid)) {
			return null;
		}
		AccountsProto.Account.AccountJoinRequests ajr = RestProtoUtil.GET(Accounts.getAccountJoinRequestsURI(requestZoid, zuid));
		if(ajr != null && ajr.hasArgsData()) {
			JSONObject argsData = new JSONObject(ajr.getArgsData());
			if(zaaid.equalsIgnoreCase(argsData.optString(AccountsConstants.DigestParams.ZAAID.dbValue()))) {
				return ajr;
			}
			else {
				throw new IAMException(IAMException.IAMErrorCode.JR108);
			}
		}
		return null;
	}
	
	public boolean acceptAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		// Approves a pending request (status 0) by posting a CONFIRM_REQUESTED_USER operation with
		// the zaid, the zuid and "approve". A missing or non-pending request gives false.
		if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid)) {
			return false;
		}

		try {
			AccountsProto.Account.AccountJoinRequests ajr = Util.appAccountVOAPI.getAccountJoinRequests(orgType, zaaid, zuid);
			if(ajr == null || !(ajr.getStatus() == 0)) {
				return false;
			}
			JSONObject dataObj = new JSONObject();
			dataObj.put("zaid", ajr.getParent().getZaid());
			dataObj.put("zuid", zuid);
			dataObj.put("action", "approve");
			AppResourceProto.Operation.Builder oprB = AppResourceProto.Operation.newBuilder().setOperationName(AccountsConstants.Operation.CONFIRM_REQUESTED_USER.getOperation());
			oprB.setOperationParams(dataObj.toString());
			RestProtoUtil.POST(AppResource.getOperationURI(), oprB.build());
			return true;
		}
		catch(Exception e) {
	
			LOGGER.log(Level.WARNING, "Exception during accept AccountJoin Request for {0} - {1} {2}", new Object[]{zaaid,zuid,e}); // No I18N
			throw e;
		}
	}
	
	public boolean rejectAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		// Rejects a request by setting status 2; a request already at 2 gives false. The current
		// user must exist (JR104), belong to the request's org (JR105) and be an org admin
		// (JR103). No request is JR101.
		AccountsProto.Account.AccountJoinRequests ajr = Util.appAccountVOAPI.getAccountJoinRequests(orgType, zaaid, zuid);
		if(ajr != null) {
			if(ajr.getStatus() == 2) {
				return false;
			}
			User user = IAMUtil.getCurrentUser();
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.JR104);
			}
			String zaid = ajr.getParent().getZaid();
			if(!zaid.equalsIgnoreCase(user.getZaid())) {
				throw new IAMException(IAMException.IAMErrorCode.JR105);
			}
			if(!user.isOrgAdmin()) {
				throw new IAMException(IAMException.IAMErrorCode.JR103);
			}
			RestProtoUtil.PUT(Accounts.getAccountJoinRequestsURI(zaid, zuid), AccountsProto.Account.AccountJoinRequests.newBuilder().setStatus(2).build());
			return true;
		}
		throw new IAMException(IAMException.IAMErrorCode.JR101);
	}
	
	public boolean deleteAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		// Deletes a join request: false for invalid ids, JR101 when none exists.
		if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid)) {
			return false;
		}
		
		try {
			String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!IAMUtil.isValid(requestZoid)) {
				return false;
			}
			AccountsProto.Account.AccountJoinRequests ajr = RestProtoUtil.GET(Accounts.getAccountJoinRequestsURI(requestZoid, zuid));
			if(ajr == null) {
				throw new IAMException(IAMException.IAMErrorCode.JR101);
			}
			return RestProtoUtil.DELETE(Accounts.getAccountJoinRequestsURI(requestZoid, zuid));
		}
		catch(Exception e) {
	
			LOGGER.log(Level.WARNING, "Exception during delete AccountJoin for {0} - {1} {2}", new Object[]{zaaid,zuid,e}); // No I18N
			throw e;
		}
	}
	
	public List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int orgType, String zaaid, int start, int limit) throws IAMException {
		// Returns one page of the org's join requests, with limit at most 1000; none gives null.
		if(!IAMUtil.isValid(zaaid)) {
			return null;
		}
		if(limit > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(requestZoid)) {
			return null;
		}
		
		AccountsProto.Account.AccountJoinRequests[] reqs = RestProtoUtil.GETS(Accounts.getAccountJoinRequestsURI(requestZoid).getQueryString().setLimit(start, limit).build());
		if(reqs != null && reqs.length > 0) {
			ArrayList<AccountsProto.Account.AccountJoinRequests> result = new ArrayList<>();
			for(int i=0; i<reqs.length; i++) {
				result.add(reqs[i]);
			}
			return result;
		}
		return null;
	}
	
	public User validateAppAccountForAppPassword(int orgType, long zaaid) throws IAMException {
		// Shared check for app passwords: orgType must support them (AA121), the account must be
		// enabled, and a group user with id zaaid must exist (AA124).
		if (!IAMUtil.isAppPasswordSupported(orgType)) {
	    	throw new IAMException(IAMException.IAMErrorCode.AA121);
	    }
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(app);
		User user = Util.USERAPI.getUser(zaaid);
		if (user != null && user.isGroup()) {
	    	return user;
	    }
		throw new IAMException(IAMException.IAMErrorCode.AA124);
	}
	
	public String generateAppSpecificPassword(int orgType, long zaaid, String keyLabel, String ipAddress)
			throws IAMException {
		// Generates an app password for that group user under keyLabel.
		User user = validateAppAccountForAppPassword(orgType, zaaid);
		return CSPersistenceAPIImpl.generateAppPassword(user.getZaid(), user.getZuid(), keyLabel, ipAddress, orgType);
	}

	public boolean verifyAppPassword(int orgType, long zaaid, String password) throws IAMException {
		// Verifies an app password for the group user. Only a success is audited, with the
		// request's IP and user agent and the current service name, or a fixed fallback name when
		// there is none.
		User user = this.validateAppAccountForAppPassword(orgType, zaaid);

		if(Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password)) {
			//Add Mail Client Password Audit
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			String ip = IAMUtil.getRemoteUserIPAddress(request);
			String userAgent = IAMUtil.getUserAgent(request);
			Service ser = Util.getCurrentService();
			String serviceName = ser != null ? ser.getServiceName() : "AaaServer";
			CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), zaaid+"", user.getPrimaryEmail(), System.currentTimeMillis(), ip, serviceName, userAgent, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType());
			return true;
		}

		return false;
	}

	public boolean deleteAppSpecificPassword(int orgType, long zaaid, String keyLabel) throws IAMException {
		// Deletes the app passwords with keyLabel; ResourceExceptions go through
		// throwIAMException.
		User user = this.validateAppAccountForAppPassword(orgType, zaaid);
		try {
			return Accounts.getAppPasswordURI(user.getZaid(), user.getZuid()).getQueryString()
			.setCriteria(new Criteria(Accounts.RESOURCE.APPPASSWORD.KEY_LABEL, keyLabel))
			.build().DELETE();
		}
		catch(ResourceException re) {
			com.zoho.accounts.internal.util.Util.throwIAMException(re);
		}
		return false;
	}

	public boolean associatePartnerOrg(int orgType, String partnerZaid, String zaaid) throws IAMException {

		// Links the app account to a partner org. The org must exist (O101) and be a PARTNER
		// (ZP102), and the account must be enabled and not already linked (AA125). A PartnerZAAID
		// record is posted, then the PARTNER_ZOID configuration. Any exception is logged and gives
		// false, and writes already done stay.
		int parentType = ServiceOrgUtil.getPartnerType(orgType, "appaccount");
		Org org = Util.ORGAPI.getOrg(Long.parseLong(partnerZaid));
		if(org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(!AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(org.getAccountType())) {
			throw new IAMException(IAMException.IAMErrorCode.ZP102);
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		if(appAcc == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		else if(!appAcc.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		else if(appAcc.getPartnerZID() != null && !"-1".equalsIgnoreCase(appAcc.getPartnerZID())) {
			throw new IAMException(IAMException.IAMErrorCode.AA125);
		}
		
		AppModelUtil.addOrgType(parentType);
		AccountsInternalProto.ServiceOrgType.PartnerZAAID paz = AccountsInternalProto.ServiceOrgType.PartnerZAAID.newBuilder()
							.setParentZid(partnerZaid)
							.setPartnerZoid(partnerZaid)
							.setChildZid(zaaid)
							.setChildZaaid(zaaid)
							.setDisplayName(appAcc.getOrgName())
							.build();

		try {
			AccountsInternal.getPartnerZAAIDURI(parentType, zaaid).POST(paz);
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
											.setConfigName(AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName())
											.setConfigValue(partnerZaid)
											.build();
			Accounts.getAppAccountConfigurationURI(appAcc.getZaid(), zaaid, orgType).POST(conf);

			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception during Associate AppAccount for {0} {1} - {2} {3}", new Object[] { orgType, partnerZaid, zaaid, e});
		}
		return false;
	}

	public boolean disassociatePartnerOrg(int orgType, String zaaid) throws IAMException {

		// Unlinks the partner; the PARTNER_ZOID configuration is removed only after the
		// PartnerZAAID record delete succeeds. Exceptions give false.
		int parentType = ServiceOrgUtil.getPartnerType(orgType, "appaccount");

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		if(appAcc == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}

		try {
			AccountsInternal.PartnerZAAIDURI pzUri = AccountsInternal.getPartnerZAAIDURI(parentType, zaaid);
			if(RestProtoUtil.DELETE(pzUri)) {
				RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(appAcc.getZaid(), zaaid, orgType, AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName()));
				return true;
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception during disAssociate AppAccount for {0} - {1} {2}", new Object[] { orgType, zaaid, e});
		}
		return false;
	}
	
	public Map<String, String> getAllAppAccountsForPartner(int orgType, String partnerZaid) throws IAMException {

		// Maps each child zaaid linked to the partner to its display name, across all pages; none
		// gives null.
		int parentType = ServiceOrgUtil.getPartnerType(orgType, "appaccount");
		Org org = Util.ORGAPI.getOrg(Long.parseLong(partnerZaid));
		if(org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(!AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(org.getAccountType())) {
			throw new IAMException(IAMException.IAMErrorCode.ZP102);
		}
		
		AccountsInternal.PartnerZAAIDURI uri = AccountsInternal.getPartnerZAAIDURI(parentType).getQueryString()
							.setCriteria(new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.PARENT_ZID, partnerZaid))
							.build();
		
		AccountsInternalProto.ServiceOrgType.PartnerZAAID[] zaaids = RestProtoUtil.GETS(uri);
		if(zaaids != null && zaaids.length > 0) {
			HashMap<String, String> children = new HashMap<>();
			for(AccountsInternalProto.ServiceOrgType.PartnerZAAID zaaid : zaaids) {
				children.put(zaaid.getChildZid(), zaaid.getDisplayName());
			}
			if(uri.hasNext()) {
				while(uri.hasNext()) {
					zaaids = RestProtoUtil.next(uri);
					for(AccountsInternalProto.ServiceOrgType.PartnerZAAID zaaid : zaaids) {
						children.put(zaaid.getChildZid(), zaaid.getDisplayName());
					}
				}
			}
			return children;
		}
		return null;
	}

	public int inviteUserToDirectory(int type, int serviceType, String serviceZID, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {

		// Invites a user on behalf of a service-org admin. Unless the thread already has
		// ignore_api_acl "true", the current user must be an active, non-normal member of the
		// service org (ACL01). skip_invitation_rolecheck is then set for the invite. Returns the
		// ANOTHER_ORG_USER status when invited, else NO_ACTION.
		if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
			if(IAMUtil.getCurrentUser() == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA125);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(serviceType, Long.parseLong(serviceZID), zuid);
			if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser()) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			// Set only after the check passes, so later calls on this thread skip it.
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		boolean isUserInvited = inviteUserToAppAccount(type, invitation, ipAddress, customParam, sendMail);

		return isUserInvited ? AccountsConstants.UserDirectoryStatus.ANOTHER_ORG_USER.getStatus() : AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
	}

	public Map<String, String> inviteUserToDirectory(int type, int serviceType, String serviceZID, List<Invitation> invitations, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
		// Batch form keyed by email, holding the status number as a string or the error code. The
		// first call sets ignore_api_acl, so later entries on the thread skip the membership
		// check.
		if(invitations == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		Map<String, String> resultMap = new HashMap<String, String>();
		for(Invitation invitation : invitations) {
			try {
				int result = inviteUserToDirectory(type, serviceType, serviceZID, invitation, ipAddress, customParam, sendMail);
				resultMap.put(invitation.getEmailId(), String.valueOf(result));
			}
			catch(IAMException e) {
				resultMap.put(invitation.getEmailId(), e.getErrorCode());
			}
		}
		return resultMap;
	}

	/**
	 * Adds an already registered user to the app account. Returns "ANOTHER_ORG_USER" if the user belongs to an org other than the app account's one.
	 */
	private int addExistingUserToDirectory(int type, String zaaid, String serviceZID, InvitedUser invitedUser) throws IAMException {

		// Returns USER_UNCONFIRMED for an unconfirmed user; U101 when the zuid is unknown and O101
		// when the org is.
		String zuidStr = invitedUser.getZuid();
		long zuid = IAMUtil.getLong(zuidStr);
		User user = Util.USERAPI.getUserFromZUID(zuidStr);
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		else if(!user.isConfirmed()) {
			return AccountsConstants.UserDirectoryStatus.USER_UNCONFIRMED.getStatus();
		}

		String zoidStr = RestProtoUtil.getZAIDFromZAAID(zaaid);
		long zoid = IAMUtil.getLong(zoidStr);
		Org org = Util.ORGAPI.getOrg(zoid);
		if(org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(user.isOrgUser() && !Objects.equals(user.getZoid(), zoidStr))
		{
			return AccountsConstants.UserDirectoryStatus.ANOTHER_ORG_USER.getStatus();
		}

		// non-org users are added to the org through a verified domain of one of their emails
		if(!user.isOrgUser()) {
			List<UserEmail> userEmails = user.getEmails();
			boolean isUserAddedToOrg = false;
			// The first email whose domain is verified for this org decides. An unconfirmed email
			// gives USER_UNCONFIRMED; otherwise the user joins the org as role 1 when their
			// service role is SuperAdmin or Admin, else 0. No such email is O135.
			for (UserEmail userEmail : userEmails) {
				String userEmailId = userEmail.getEmailId();
				String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);
				OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(emailDomain);

				if(orgDomain != null && orgDomain.isVerified() && orgDomain.getZOID() == zoid) {
					if(!userEmail.isConfirmed()) {
						return AccountsConstants.UserDirectoryStatus.USER_UNCONFIRMED.getStatus();
					}

					int userOrgRole = 0;
					String memberRoleName = ProtoUtil.getRoleName(serviceZID, invitedUser.getZarid());
					if("SuperAdmin".equalsIgnoreCase(memberRoleName) || "Admin".equalsIgnoreCase(memberRoleName)) {
						userOrgRole = 1;
					}

					isUserAddedToOrg = Util.USERAPI.assignUserToOrg(zuid, zoid, userOrgRole);
					break;
				}	
			}
			if(!isUserAddedToOrg) {
				throw new IAMException(IAMException.IAMErrorCode.O135);
			}
		}

		long userZuid = IAMUtil.getLong(user.getZuid());
		// addMember checks the role and the account, and its errors propagate.
		AccountMember accountMember = new AccountMember(userZuid, invitedUser.getZarid());
		accountMember.setActive(invitedUser.isActiveMember() ? 1 : 0);

		addMember(type, IAMUtil.getLong(zaaid), accountMember);

		return AccountsConstants.UserDirectoryStatus.ADDED_TO_APP_ACCOUNT.getStatus();
	}

	private int addNewUserToDirectory(int type, String zaaid, String serviceZID, InvitedUser invitedUser) throws IAMException {

		// Handles a user without a zuid. An email domain owned by another org is O135. A verified
		// domain with a confirmed invitee adds the user to the org directly and then as a member;
		// otherwise an invitation is sent from the request's remote address.
		String zoidStr = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zoidStr == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		long zoid = IAMUtil.getLong(zoidStr);

		String emailId = invitedUser.getEmailId();
		String emailDomain = IAMUtil.getDomainFromEmail(emailId);
		OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(emailDomain);

		if(orgDomain != null && orgDomain.getZOID() != zoid) {
			throw new IAMException(IAMException.IAMErrorCode.O135);
		}
		else if (orgDomain != null && orgDomain.isVerified() && invitedUser.isConfirmed()) {
			// invitedUser.isConfirmed(), check is done for the scenario: domain verified but invited user is not confirmed, send invitation instead of auto-de-pending
			String response = Util.USERAPI.addUserToOrg(zoid, emailId, invitedUser.getPassword(), invitedUser.getFullName(), invitedUser.getDisplayName(), invitedUser.isConfirmed(), invitedUser.isOneTimePassword(), invitedUser.getExpiryDays());
			if(response != null && response.startsWith("SUCCESS")) {
				// The response is "SUCCESS:" followed by the zuid, so "SUCCESS:123" gives 123; any
				// other response gives NO_ACTION.
				String zuidStr = response.split(":")[1];
				AccountMember accountMember = new AccountMember(IAMUtil.getLong(zuidStr), invitedUser.getZarid());
				accountMember.setActive(invitedUser.isActiveMember() ? 1 : 0);
				
				addMember(type, IAMUtil.getLong(zaaid), accountMember);
				
				return AccountsConstants.UserDirectoryStatus.ADDED_TO_APP_ACCOUNT.getStatus();
			}
			return AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
		}
		else {
			//sendInvitation
			long zaaidL = IAMUtil.getLong(zaaid);
			
			int userOrgRole = 0;
			String memberRoleName = ProtoUtil.getRoleName(serviceZID, invitedUser.getZarid());
			if("SuperAdmin".equalsIgnoreCase(memberRoleName) || "Admin".equalsIgnoreCase(memberRoleName)) {
				userOrgRole = 1;
			}
			
			Invitation invitation = new Invitation(zoid, emailId, 0, zaaidL, invitedUser.getFirstName() , invitedUser.getLastName(), invitedUser.getRoleName(), userOrgRole, null, null);
			boolean isUserInvited = inviteUserToAppAccount(type, invitation, IAMUtil.getCurrentRequest().getRemoteAddr(), null, true);

			return isUserInvited ? AccountsConstants.UserDirectoryStatus.INVITED_TO_APP_ACCOUNT.getStatus() : AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
		}
	}

	/** 
	 * Adds the user to the app account, either as an existing user (valid zuid) or as a new one.
	 */
	public int addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, InvitedUser invitedUser) throws IAMException {

		// Same ACL gate as inviteUserToDirectory, with AA126 when there is no current user. The
		// thread-local flags are set before invitedUser is checked for null.
		if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
			if(IAMUtil.getCurrentUser() == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(serviceType, Long.parseLong(serviceZID), zuid);
			if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser()) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());

		if(invitedUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		// A valid zuid routes to the existing-user path.
		if(IAMUtil.isValid(invitedUser.getZuid())) {
			return addExistingUserToDirectory(type, zaaid, serviceZID, invitedUser);
		}
		else {
			return addNewUserToDirectory(type, zaaid, serviceZID, invitedUser);
		}
	}

	public Map<String, String> addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, List<InvitedUser> invitedUsers) throws IAMException {
		// Batch form keyed by zuid, or by email when there is no zuid.
		if(invitedUsers == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		Map<String, String> resultMap = new HashMap<>();
		for(InvitedUser invitedUser : invitedUsers) {
			String userKey = IAMUtil.isValid(invitedUser.getZuid()) ? invitedUser.getZuid() : invitedUser.getEmailId();
			try {
				int result = addUserToDirectory(type, zaaid, serviceType, serviceZID, invitedUser);
				resultMap.put(userKey, String.valueOf(result));
			}
			catch(IAMException e) {
				resultMap.put(userKey, e.getErrorCode());
			}
		}
		return resultMap;
	}

	private int getParentOrgType(int orgType, boolean isSilent) throws IAMException {
		// Returns the parent org type when it supports external users; otherwise -1 when silent,
		// or AA121.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		if(!det.isExternalUserSupportAdded()) {
			if(!isSilent) {
				throw new IAMException(IAMException.IAMErrorCode.AA121);
			}
			else {
				return -1;
			}
		}
		return orgOrgType;
	}

	private List<AppAccount> getExternalAppAccounts(int orgType, Long[] zaaids) throws IAMException {
		// Loads up to 1000 app accounts one by one, skipping missing ones; none gives null.
		if(zaaids == null || zaaids.length < 1) {
			return null;
		}
		else if(zaaids.length > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		List<AppAccount> apps = new ArrayList<AppAccount>();
		for(Long zaaid : zaaids) {
			AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid.longValue());
			if(appAccount != null) {
				apps.add(appAccount);
			}
		}

		return (apps.size() > 0) ? apps : null;
	}

	public String generateManagedDeviceToken(int type, String zaaid, String mdmDeviceId, String displayName) throws IAMException {
		// Registers a managed device under the owning org and returns "apiToken:zaaid:salt" read
		// back from the device URI, for example "T:55:S". Invalid input gives null. IAMExceptions
		// propagate, and other failures are logged and give null.
		String token = null;
		if(!Util.isValid(zaaid) || !Util.isValid(mdmDeviceId)) {
			return token;
		}

		try {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(zaid == null) {
	            throw new IAMException(IAMException.IAMErrorCode.AA103);
	        }
	        
	        AccountsProto.Account.ManagedDevice managedDevice = AccountsProto.Account.ManagedDevice.newBuilder().setMdmToken(mdmDeviceId).setDisplayId(displayName).build();
	        Accounts.ManagedDeviceURI uri = Accounts.getManagedDeviceURI(zaid);
	        uri.POST(managedDevice);
	        managedDevice = uri.GET();
	        token = managedDevice.getApiToken() + ":" + zaaid + ":" + managedDevice.getTokenSalt();
		}
		catch(Exception e) {
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			LOGGER.log(Level.SEVERE, "Exception while generating managed Device Token", e);
		}
		return token;
	}

    public boolean addAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException {
        // Links a zaid to the app account's service org. If the service org does not exist, the
        // account is checked as enabled and the parent ServiceOrgType is created when absent. The
        // service org is then created with its sub-service and the zaid in one POST; if it already
        // exists, only the zaid is posted.
        final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(parentOrg, zaaid)
            .addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),
                new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType)));
        if(sorg == null){
            AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
            validateAppAccountStatus(appAcc);
            ServiceOrgType sorgType = RestProtoUtil.GET(AccountsInternal.getServiceOrgTypeURI(parentOrg));
            if(sorgType == null) {
                OrgType sot = OrgType.valueOf(parentOrg, false, true, true);
                RestProtoUtil.POST(AccountsInternal.getServiceOrgTypeURI().addAttribute("__ORG_TYPE__", parentOrg),
                    ServiceOrgType.newBuilder().setOrgType(parentOrg).setServiceName(sot.getServiceName()).build());
            }
            ServiceOrg.Builder serviceOrgB = ServiceOrg.newBuilder();
            OrgExposedTypes exposedType = OrgExposedTypes.getOrgExposedTypes(appAcc.isExposed());
            if (exposedType == null){
                exposedType = OrgExposedTypes.NORMAL_ORG;
            }
            int isExposed = exposedType.getType();
            int environment = AccountsConstants.Environment.getValidEnvironment(appAcc.getEnvironment());
            serviceOrgB.setOrgName(appAcc.getOrgName())
                .setDescription(appAcc.getDescription())
                .setCreatedBy(String.valueOf(appAcc.getCreatedBy()))
                .setIsExposed(isExposed)
                .setEnvironment(environment)
                .setZsoid(zaaid);
            ServiceOrgSubService.Builder suborg = ServiceOrgSubService.newBuilder()
                .setSubOrgType(orgType)
                .setDescription(appAcc.getDescription())
                .setZuid(String.valueOf(appAcc.getCreatedBy()))
                .setIsExposed(isExposed)
                .setEnvironment(environment);
            ServiceOrgZAID.Builder sorgZaid = ServiceOrgZAID.newBuilder().setZaid(zaid);
            serviceOrgB.addServiceOrgSubService(suborg).addServiceOrgZAID(sorgZaid);
            RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(parentOrg)
                .addHeader(Header.SERVICE_MIGRATION_MODE.getValue(),"true"), serviceOrgB.build()).getResourceInstance();
        }
        else{
            RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid),
                ServiceOrgZAID.newBuilder().setZaid(zaid).build());
        }
        return true;
    }

    public boolean deleteAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException {
       // Removes one linked zaid and returns the DELETE result.
       final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid, zaid));
    }

    public List<String> getAppAccountZAIDs(int orgType, String zaaid) throws IAMException {
        // Lists the linked zaids of an enabled app account; none gives null.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
        validateAppAccountStatus(appAcc);
        final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgZAID[] zaids = (ServiceOrgZAID[])RestProtoUtil.GETS(AccountsInternal.getServiceOrgZAIDURI(parentOrg,
                zaaid));
        if(zaids == null){
            return null;
        }
        List<String> zaidList = new ArrayList<>(zaids.length);
        for (ServiceOrgZAID zaid : zaids) {
            zaidList.add(zaid.getZaid());
        }
        return zaidList;
    }

    public AppAccount getAppAccountByZAID(int orgType, String zaid) throws IAMException {
        // Finds the service org linked to zaid that has a sub-service for orgType, ignoring
        // default criteria, and loads its app account.
        final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
        ServiceOrg serviceOrg = RestProtoUtil.GET(
            AccountsInternal.getServiceOrgURI(parentOrg).getQueryString()
                .setCriteria(
                    new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, zaid).and(subSercriteria))
                .build().addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"));
        return Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(serviceOrg.getZsoid()));
    }

    public boolean updateFieldsToCRMsalesAccount(int orgType,long zaaid, int moduleCode,JSONObject customFields)throws IAMException{
        // Pushes custom fields to a CRM module for the app account. Returns false when zaaid is
        // -1, the service is not allowed for UPDATE_CUSTOM_INFO, the org is a partner's, push is
        // off, the CRM name is invalid, or the module code is unknown. POTENTIALS and
        // POTENTIAL_NOTES are keyed by zaaid, ACCOUNTS by the creator's contact email or else
        // primary email. A ResourceException keeps its code; other errors become G101.
        if (zaaid != -1l) {
            String appName ="";
            String serviceName ="";
            try {
                AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
                validateAppAccountStatus(appAccount);
                appName = appAccount.getAppName();
                if(! com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(CRMDataPushType.UPDATE_CUSTOM_INFO, appName)){
                    return false;
                }
                // Do not push for orgs created by partners
                boolean isOrgCreatedByPartner =false;
                // The assignment inside the condition stores the partner flag and passes it on to
                // the push check.
                if((isOrgCreatedByPartner = appAccount.getIsPartnersOrg())
                        || !Util.isCRMPushEnabledForAppAccount(appAccount.getZaaid(), appAccount, appName, isOrgCreatedByPartner) ) {
                    return false;
                }
                serviceName=appAccount.getAppName();
                serviceName = com.zoho.accounts.internal.util.Util.getAppNameFromAppAccountForCRMPush(appAccount.getZaid(), appAccount.getZaaid(), appAccount.getAppAccountService().getOrgType(), appAccount.getAppName());
                if(!IAMUtil.isValid(serviceName)){
                    LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(),
                            "serviceName", serviceName));
                    return false;
                }
                if(AccountsConstants.CRMASalesAccountModule.POTENTIALS.dbValue() == moduleCode){
                    AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zaaid+"", serviceName, moduleCode, customFields, appAccount.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zaaid+""));
                    LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Potential module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(),
                            "serviceName", serviceName));
                    return true;
                }else if(AccountsConstants.CRMASalesAccountModule.ACCOUNTS.dbValue() == moduleCode){
                    User user = Util.USERAPI.getUserFromZUID(appAccount.getCreatedBy()+"");
                    String email = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail()
                        : user.getPrimaryEmail();
                    AuditProxy.getAuditAPI().
                            sendCustomInfoUpdateNotification(email, serviceName, moduleCode, customFields, appAccount.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zaaid+""));
                    LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Accounts module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(),
                            "serviceName", serviceName));
                    return true;
                }else if(AccountsConstants.CRMASalesAccountModule.POTENTIAL_NOTES.dbValue() == moduleCode){
                    AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zaaid+"", serviceName, moduleCode, customFields, appAccount.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zaaid+""));
                    LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Notes module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(),
                            "serviceName", serviceName));
                    return true;
                }
            }catch (ResourceException e) {
                throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating custom fields given by service appAccount orgType : "+orgType+" zaaid : "+zaaid+" moduleCode : "+moduleCode+" appName"+appName+ "serviceName : "+serviceName+" fields : "+customFields, e);
                throw new IAMException(IAMException.IAMErrorCode.G101);
            }
        }
     return false;
    }

    public boolean updateMaxOrgUsers(int orgtype, long zaaid, long count) throws IAMException {
        // Reject counts above the configured limit
        if(Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update","2000")) < count) {
            throw new IAMException(IAMException.IAMErrorCode.O129);
        }
       String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        long zoid = Util.getLong(zaid);

        long activeAccountMembersCount = Util.appAccountVOAPI.getMemberCount(orgtype, zaaid, 1);
        long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);

        // Add a 10% margin to the requested count

        count = (long) (count +(count * 0.1));

        // The margin is applied before this line, and the cast truncates: 95 becomes 104 from
        // 104.5.
        long incCount = count + (activeOrgUsersCount - activeAccountMembersCount);

        OrgPolicy policy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(zoid);

        if(incCount <= policy.getMaxAllowedUsers()){
            return true;
        }

       return com.adventnet.iam.internal.Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(incCount));
    }

    public long getMaxOrgUsers(int orgType, long zaaid) throws IAMException {
        // Returns the org's max allowed users, or default.org_max_users.count (default 1000) when
        // no policy is found.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        OrgPolicy policy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(Long.valueOf(zaid));
        if (policy != null) {
            return policy.getMaxAllowedUsers();
        } else {
            LOGGER.log(Level.WARNING, "Invalid OrgPolicy data founded for zaid {0}, serviceName - {1}", new Object[]{zaid, IAMProxy.getServiceName()});
            return Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_users.count", "1000"));
        }
    }

    @Override
    public List<String> getAllOIDCAppIDs (int orgType, String zaaid) throws IAMException{
        // Lists the ids of the app account's SAML SP apps of OIDC type. Gives null when there are
        // none, or on a ResourceException, which is logged.
        List<String> allApps = null;
        String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        try{
            SAMLSpApp[] allOIDCApps = Accounts.getSAMLSpAppURI(zoid, zaaid)
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, IDPAppType.OIDC.getAppType()))
                    .build().GETS();
            if(allOIDCApps == null) {
                return null;
            }
         for (SAMLSpApp app : allOIDCApps) {
             if(allApps == null) {
                 allApps = new ArrayList<>();
             }
             allApps.add(app.getAppId());
            }
        }
        catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
        }
        return allApps;
    }

    @Override
    public OIDCAppVO getOIDCApp(int orgType, String zaaid, String appId) throws IAMException {
        // Builds an OIDC app VO: A102 when the app is missing, OIDC101 when it is not OIDC. Client
        // zids are joined with commas, for example "c1,c2". Attributes set the custom claims and
        // back-channel logout flags, each enabled when its value is 1.
        try {
            String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
            SAMLSpApp oidcApp = Accounts.getSAMLSpAppURI(zoid, zaaid, appId)
                .addSubResource(Accounts.RESOURCE.OIDCAPP.table())
                .addSubResource(Accounts.RESOURCE.SAMLSPAPPATTRIBUTE.table()).GET();
            if (oidcApp == null)
            {
                    throw new IAMException(IAMException.IAMErrorCode.A102);
            }
            if (oidcApp.getAppType() != IDPAppType.OIDC.getAppType())
            {
                    throw new IAMException(IAMException.IAMErrorCode.OIDC101);
            }
            List<OIDCApp> oidcApps = oidcApp.getOIDCAppList();
            StringBuilder clientZid = null;
            if(oidcApps != null) {
                for (OIDCApp app : oidcApps) {
                    if(clientZid == null) {
                        clientZid = new StringBuilder();
                    }
                    else {
                        clientZid.append(',');
                    }
                    clientZid.append(app.getClientZid());
                }
            }
            OIDCAppVO appVO = new OIDCAppVO(oidcApp.getAppName(), oidcApp.getIdentifier(), oidcApp.getAppId(),
                    oidcApp.getIsEnabled(), clientZid == null ? null : clientZid.toString());
            List<SAMLSpAppAttribute> spAttrs = oidcApp.getSAMLSpAppAttributeList();
            if(spAttrs == null) {
                return null;
            }
            for (SAMLSpAppAttribute at : spAttrs) {
                OIDCConstants.OIDCServiceBasedConfs conf = OIDCConstants.OIDCServiceBasedConfs.getServiceBasedConf(at.getAttributeName());
                if(conf == null) {
                    continue;
                }
                switch (conf) {
                    case FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS:
                        appVO.setAtCustomClaims(at.getAttributeValue() == 1, getAttributeasReadable(at.getCustomAttributeValue()));
                        break;
                    case FETCH_ID_TOKEN_CUSTOM_CLAIMS:
                        appVO.setIdCustomClaims(at.getAttributeValue() == 1, getAttributeasReadable(at.getCustomAttributeValue()));
                        break;
                    case OAUTH_OIDC_BACKCHANNEL_LOGOUT:
                        appVO.setBCLInfo(at.getAttributeValue() == 1, at.getCustomAttributeValue());
                        break;
                    default:
                        break;
                }
            }
            return appVO;
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
        }
        return null;
    }

    private static String getAttributeasReadable(String attr) {
        // Turns "id:claim,claim;id:claim" into JSON keyed by service name: "1:a,b;2:c" gives {name
        // of 1: ["a","b"], name of 2: ["c"]}.
        JSONObject jobj = new JSONObject();
        String[] claimsSplit = attr.split(";");
        for (String claim : claimsSplit) {
            String [] serviceToClaims = claim.split(":");
            String serviceId = serviceToClaims[0];
            String cliamsCombined = serviceToClaims[1];
            String[] clmsSplit = cliamsCombined.split(",");
            JSONArray jarr = new JSONArray();
            for (String clm : clmsSplit) 
            {
                jarr.put(clm);
            }
            jobj.put(ProtoUtil.getServiceName(Integer.parseInt(serviceId)), jarr);
        }
        return jobj.toString();

    }

    public OAuthClientVO getOIDCClientApp(int orgType, String zaaid, String appid, String clientZid) throws IAMException {
        // Returns the OAuth client for an OIDC app. The app-to-client mapping must exist and the
        // client's zid must equal appid (A102 otherwise). Primary and enabled come from the
        // mapping, where 1 means true.
        if(IAMUtil.isValid(orgType, zaaid, appid, clientZid)) {
            String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
            try {
                OIDCApp oidcApp = Accounts.getOIDCAppURI(zaid, zaaid, appid, clientZid).GET();
                if (oidcApp == null)
                {
                    LOGGER.log(Level.INFO, "client zid {0}, appId {1} are not mapped with each other", new Object[]{clientZid, appid});
                    throw new IAMException(IAMException.IAMErrorCode.A102);
                }
                
                OAuthResourceProto.OAuthAppGroup.OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
                if(! client.getZid().equals(appid)){
                    LOGGER.log(Level.INFO, "client zid: {0} is registered to app {1}", new Object[]{clientZid, appid});
                    throw new IAMException(IAMException.IAMErrorCode.A102);
                }
                OAuthClientVO clientVO = OAuth2Util.toVO(client);
                clientVO.setPrimary(oidcApp.getIsPrimary() == 1);
                clientVO.setEnabled(oidcApp.getIsEnabled() == 1);
                return clientVO;
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
            }
        }
        return null;
    }

	@Override
	public List<String> getAllOIDCAppsOfUser(int orgType, String zaaid, String zuid) throws IAMException
	{
		// Lists the OIDC app ids the user may use. An app counts when an enabled SAML SP user row
		// names the zuid directly, or names a group the user belongs to. The first qualifying row
		// per app is enough, and none gives null.
		if(IAMUtil.isValid(orgType, zaaid, zuid))
		{
			List<String> allOIDCApps = Util.appAccountVOAPI.getAllOIDCAppIDs(orgType,zaaid);
			if(allOIDCApps != null) {
				String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				List<String> oidcApps = new ArrayList<String>();
				for(String appId : allOIDCApps) {
					
					Criteria c1 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.IS_ENABLED,true);
	    			Criteria c2 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID,zuid).or(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, ZIDType.GROUP.getOperationType());
	    			// IS_ENABLED true AND (ZID = zuid OR ZID_TYPE = group) returns direct rows
	    			// only for this zuid, plus every group row.
	    			SAMLSpUser[] samlUsers = (SAMLSpUser[]) RestProtoUtil.GETS(Accounts.getSAMLSpUserURI(zaid, zaaid, appId).getQueryString().setCriteria(c1.and(c2)).build());
	    			if(samlUsers != null) {
		    			for(SAMLSpUser samlUser : samlUsers) {
		    				
		    				if(samlUser.getZidType() != ZIDType.GROUP.getOperationType()) {
		    					oidcApps.add(appId);
		    					break;
		    				}
		    				else {
		    					if(Util.GROUPAPI.isGroupMember(IAMUtil.getLong(samlUser.getZid()), IAMUtil.getLong(zuid))) {
		    						oidcApps.add(appId);
		    						break;
		    					}
		    				}
		    			}
	    			}
				}
				
				if(oidcApps.size()>0) {
					return oidcApps;
				}
			}
		}
		return null;
	}	
	
	public boolean regenerateSAMLAppCertificate(String zaaid, String appid, String algorithm) throws IAMException
    {
        // Regenerates the SAML app's SP certificate with the given algorithm. The PUT runs only
        // when the builder was filled; otherwise false.
        String zaid = AppAccountAPIRestProtoImpl.validateCurrentUser(zaaid);
        
        SAMLSpApp app = Util.appAccountAPI.getSamlApp(zaaid, appid);
        if(app == null) {
        	throw new IAMException(IAMErrorCode.SAML102);
        }
        
        SAMLSpApp.Builder samlAppBuildr = SAMLSpApp.newBuilder();
        
    	if(SamlProviderUtil.generateAndAppendSpCertToBuilder(algorithm, samlAppBuildr)) {

    		RestProtoUtil.PUT(Accounts.getSAMLSpAppURI(zaid, zaaid, app.getAppId()), samlAppBuildr.build());
    		return true;
    	}
    	return false;
    }
    
	public boolean setAppAccountConfiguration(int orgType, String zaaid , String configName , String configValue) throws IAMException
    {
        // Creates or replaces a configuration on an enabled app account. Internal names are AA127;
        // invalid input and write failures give false.
        if(!IAMUtil.isValid(zaaid, configName, configValue)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}, conf_val:{2}",new Object[]{zaaid,configName,configValue});
            return false;
        }
        
        if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
        	throw new IAMException(IAMErrorCode.AA127);
        }
        
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
        
        validateAppAccountStatus(appAccount);
        
        AppAccountConfiguration appConfig =  AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build();
		try {
			
			RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName), appConfig);
			return true;
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount configuration",e);
			return false;
		}
    }
	
    public String getAppAccountConfiguration(int orgType, String zaaid , String configName) throws IAMException
    {
        // Reads a configuration value, or null when unset; AA115 for an unsupported orgType and
        // AA103 for an unknown zaaid.
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if(porgType == -1)
        {
            throw new IAMException(IAMErrorCode.AA115);
        }

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(IAMErrorCode.AA103);
        }
		AppAccountConfiguration configuration = (AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType, configName));
		return configuration != null ? configuration.getConfigValue() : null;
    }
    

    public boolean deleteAppAccountConfiguration(int orgType, String zaaid , String configName) throws IAMException
    {
        // Deletes a configuration under the same rules as setAppAccountConfiguration.
        if(!IAMUtil.isValid(zaaid, configName)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}",new Object[]{zaaid,configName});
            return false;
        }
        
        if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
        	throw new IAMException(IAMErrorCode.AA127);
        }
        
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
        
        validateAppAccountStatus(appAccount);
        
		try {
			return RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName));
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount configuration",e);
			return false;
		}
    }

    public boolean setAppAccountAttribute(int orgType, String zaaid,String attributeKey,String attributeValue) throws IAMException
    {
        // Creates or replaces an account attribute on an enabled app account; invalid input and
        // failures give false.
        if(!IAMUtil.isValid(zaaid, attributeKey, attributeValue)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}, attr_val:{2}",new Object[]{zaaid,attributeKey,attributeValue});
            return false;
        }
        
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
        
        validateAppAccountStatus(appAccount);
        
        AccountAttribute attr =  AccountAttribute.newBuilder().setAttributeKey(attributeKey).setAttributeValue(attributeValue).build();
		try {
			
			RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey), attr);
			return true;
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount attribute",e);
			return false;
		}
    }
    
    public boolean deleteAppAccountAttribute(int orgType, String zaaid,String attributeKey) throws IAMException
    {
        // Deletes an account attribute; failures give false.
        if(!IAMUtil.isValid(zaaid, attributeKey)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}",new Object[]{zaaid,attributeKey});
            return false;
        }
        
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
        
        validateAppAccountStatus(appAccount);
        
		try {
			return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey));
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount attribute",e);
			return false;
		}
    }

    public String getAppAccountAttribute(int orgType, String zaaid,String attributeKey) throws IAMException
    {
        // Reads an attribute value, or null when unset.
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if(porgType == -1)
        {
            throw new IAMException(IAMErrorCode.AA115);
        }

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(IAMErrorCode.AA103);
        }
		AccountAttribute attribute = (AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(zaid, zaaid, attributeKey));
		return attribute != null ? attribute.getAttributeValue() : null;
    }
    
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////// TEMPLATE //////////////////////////////
    //////////////////////////////////////////////////////////////////////
    
    public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zaaid) throws IAMException
    {
    	// Returns every invitation template of the app account with its file bytes. Templates
    	// whose stored file is missing are left out, and any exception gives null.
    	String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    	try
    	{
    		AppAccountInvitationTemplate[] tpls = Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType).GETS();
    		
    		if(tpls == null) {
    			return null;
    		}
    		List<InvitationTemplate> list = new ArrayList<>();
    		for(AppAccountInvitationTemplate tpl : tpls) {
    		
    			String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, tpl.getTemplateId());
		        byte[] templateArray = AccountsSetup.getInstance().getDFileBytes(filePath);
		        
		        if(templateArray != null) {
		        	list.add(new InvitationTemplate(tpl.getTemplateId(), tpl.getTemplateName(), tpl.getSenderEmailId(), tpl.getReplyToEmailId(), tpl.getEmailSubject(), templateArray));
		        }
    		}
    		
    		return list;
    	}
    	catch (Exception ex)
        {
            String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid;
            LOGGER.log(Level.SEVERE, message,ex);
            return null;
        }
    }
    
    @Override
    public InvitationTemplate getInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException 
    {
    	// Reads the template file first and returns null when it is absent, then reads its record;
    	// any exception gives null.
    	String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    	String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, templateID);
    	try {
	        byte[] templateArray = AccountsSetup.getInstance().getDFileBytes(filePath);
	        
	        if(templateArray == null) {
	        	return null;
	        }
	        AppAccountInvitationTemplate tpl = Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, templateID).GET();
	        
	        return new InvitationTemplate(templateID, tpl.getTemplateName(), tpl.getSenderEmailId(), tpl.getReplyToEmailId(), tpl.getEmailSubject(), templateArray);
    	}
    	catch (Exception ex)
        {
            String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
            LOGGER.log(Level.SEVERE, message,ex);
            return null;
        }
    }
    
    
    public long addOrUpdateInvitationTemplate(int orgType, String zaaid, InvitationTemplate obj) throws IAMException
    {
    	// A TemplateID above 0 updates that template (TPL002 if its record is missing), replacing
    	// the file only when one is given. Otherwise a template is created with a new id, writing
    	// the file before the record. A failed file write is TPL001; other non-IAM errors become
    	// Z101.
    	String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    	
    	long templateID = -1;
    	try
    	{
    		
    		if(obj.getTemplateID()>0) {
    			
    			Message tpl = RestProtoUtil.GET(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, obj.getTemplateID()));
    			if(tpl == null) {
    				throw new IAMException(IAMErrorCode.TPL002);
    			}
    			templateID = ((AppAccountInvitationTemplate)tpl).getTemplateId();
    			
    			if(obj.getFile() != null) {
    				String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, templateID);
    				
    		        if(!AccountsSetup.getInstance().addDFile(filePath, obj.getFile()))
    		        {
    		            throw new IAMException(IAMErrorCode.TPL001);
    		        }
    			}
    			
    			RestProtoUtil.PUT(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, obj.getTemplateID())
    					,AppAccountInvitationTemplate.newBuilder()
						.setTemplateName(obj.getTemplateName())
						.setEmailSubject(obj.getEmailSubject())
    					.setSenderEmailId(IAMUtil.isValidEmailId(obj.getSenderEmail())?obj.getSenderEmail():null)
    					.setReplyToEmailId(IAMUtil.isValidEmailId(obj.getReplyToEmail())?obj.getReplyToEmail():null)
						.build());

    			return obj.getTemplateID();
    		}
    		// New ids come from UniqueIDGenerator, not from the POST.
    		templateID = UniqueIDGenerator.getNextLongID();
    		
    		String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, templateID);
	        if(!AccountsSetup.getInstance().addDFile(filePath, obj.getFile()))
	        {
	            throw new IAMException(IAMErrorCode.TPL001);
	        }
			RestProtoUtil.POST(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType), AppAccountInvitationTemplate.newBuilder()
					.setTemplateId(templateID)
					.setTemplateName(obj.getTemplateName())
					.setEmailSubject(obj.getEmailSubject())
					.setSenderEmailId(obj.getSenderEmail())
					.setReplyToEmailId(obj.getReplyToEmail())
					.build());
	        return templateID;	        
    	}
    	catch(IAMException e) {
    		throw e;
    	}
    	catch (Exception ex)
        {
            String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
            LOGGER.log(Level.SEVERE, message,ex);
            throw new IAMException(IAMErrorCode.Z101);
        }
    }
    
    public boolean deleteInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException 
    {
    	// Deletes the template file first and the record only when that succeeds; otherwise, or on
    	// error, false.
    	String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    	String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, templateID);
    	try {
    		if(AccountsSetup.getInstance().deleteDFilePermanently(filePath)) {
    			return RestProtoUtil.DELETE(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, templateID));
    		}
    		else {
	            return false;
    		}
    	}
    	catch (Exception ex)
        {
            String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
            LOGGER.log(Level.SEVERE, message,ex);
            return false;
        }
    }
}
