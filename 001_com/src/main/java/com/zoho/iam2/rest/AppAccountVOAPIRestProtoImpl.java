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

/**
 * Implements the app account API over the REST protocol: reading, listing, adding,
 * status changes, and closing app accounts, along with their CRM notifications and
 * email cleanup.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI {

  public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
  
  
  @Override
  public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
    
    // getconvertedOrgType returns -1 when the caller's orgType has no converted type. That case is
    // rejected with AA115 before any lookup.
    int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
    
    if (porgType == -1) {
      throw new IAMException(IAMException.IAMErrorCode.AA115);
    }
    
    // This check only logs. A zaaid in the valid id range with a non-app-account orgType still
    // goes on to the lookup below.
    if (IAMUtil.isValidZohoIdRange(String.valueOf(zaaid)) && !AccountsConstants.OrgType.isAppAccountType(orgType)) {
      LOGGER.log(Level.INFO, "Invalid orgType {0} passed for the zaaid {1} from the service {2}", new Object[] { orgType, zaaid, InvokerUtil.getRequestServiceName()});
    }
    
    String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    // A zaaid with no owning zaid fails with AA103 instead of returning null.
    if(zaid == null) {//this is occur for orphan entry
      throw new IAMException(IAMException.IAMErrorCode.AA103);
    }
    // Both the converted type and the caller's orgType are passed on, so the URI can carry each of
    // them.
    Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, porgType, zaaid, orgType, null);
    AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
    return ProtoToZliteUtil.toAppAccount(appAccount);
  }

  @Override
  public List<AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException {
    
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
    
    if (orgOrgType == -1) {
      throw new IAMException(IAMException.IAMErrorCode.AA115);
    }
    
    if (!AccountsConstants.OrgType.isAppAccountType(orgType)) {
      LOGGER.log(Level.INFO, "Invalid orgType {0} passed for getAllAppAccounts API for zuid {1} from the service {2}", new Object[] { orgType, zuid, InvokerUtil.getRequestServiceName()});
    }
    
    String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
    if(zaid == null) {
      // A zuid with no zaid returns null, not an empty list. External app accounts are not looked
      // up in that case.
      return null;
    }
    Criteria accountMemCri = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
    Accounts.AppAccountURI uri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, -1L, orgType ,accountMemCri);
    
    AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);
    
    ArrayList<AppAccount> result = new ArrayList<AppAccount>();
    
    if(appAccounts != null && appAccounts.length > 0) {
      for (int i = 0; i < appAccounts.length; i++) {
        result.add(ProtoToZliteUtil.toAppAccount(appAccounts[i]));
      }
      
      // Later pages are fetched only when the first page was non-empty. Each next() call appends
      // one more page in order.
      if(uri.hasNext()) {
        while(uri.hasNext()) {
          appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.next(uri);
          for (int i = 0; i < appAccounts.length; i++) {
            result.add(ProtoToZliteUtil.toAppAccount(appAccounts[i]));
          }
        }
      }
    }
    // External app accounts are appended after the local ones. The method returns null rather than
    // an empty list when neither source yields anything.
    List<Long> zaaids = getExternalAppAccountIds(orgType, zuid);
    if(zaaids != null) {
      List<AppAccount> aps = getExternalAppAccounts(orgType, zaaids.toArray(new Long[zaaids.size()]));
      result.addAll(aps);
    }
    
    return result.size() > 0 ? result : null;
  }

  @Override
  public List<AppAccount> getAppAccounts(int orgType, long zuid) throws IAMException {
    // This goes through Util.appAccountVOAPI rather than this instance. It returns null, never an
    // empty list, when no account is enabled.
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

    return !activeAppAccounts.isEmpty() ? activeAppAccounts : null;
  }

  @Override
  public long addAppAccount(int orgType, AppAccount appAccount) throws IAMException {
    return addAppAccount(orgType, appAccount, null);
  }

  @Override
  public long addAppAccount(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException {
    
    // With neither an org id nor a creator, nothing is created and -1 is returned.
    if (appAccount.getZOID() == -1 && appAccount.getCreatedBy() == -1) {
      return -1;
    }

    // The org id wins when set. Otherwise the zaid is resolved from the creator's zuid.
    String zaid = (appAccount.getZOID() != -1) ? String.valueOf(appAccount.getZOID()) : RestProtoUtil.getZAIDFromZUID(appAccount.getCreatedBy());
    AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
    // An unrecognised exposed value falls back to NORMAL_ORG.
    if (exposedType == null) {
      exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
    }
    
    int isExposed = exposedType.getType();
    int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());

    boolean addOrg = false;
    AccountsProto.Account acc =  (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
    AccountsConstants.AccountType accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
    
    // A known account type that is neither an org nor CLIENT gets a new org created for it below.
    // The app account is then attached to that org.
    if(accType != null && (!accType.isOrg() && (!AccountsConstants.AccountType.CLIENT.equals(accType)))) {
      addOrg = true;
    }
    
    if (zaid == null || addOrg) {
      long zoid = Util.ORGAPI.addOrg(appAccount.getOrgName(), appAccount.getScreenName(), appAccount.getCreatedBy());
      if (zoid == -1) {
        throw new IAMException(IAMException.IAMErrorCode.O101);
      }
      zaid = zoid + ""; // NO I18N
    }
    int serviceType = -1;
    String appName = "";
    String serAppName = null;
    if(!addOrg) {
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
        // CLIENT accounts use the three-argument conversion and name lookup, unlike org accounts.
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
      // Unlike the other branches, an unmapped orgType does not throw here. serviceType stays -1
      // and appName stays empty.
      serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true);//orgType gives the bundle type
      if (serviceType != -1) {
        appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);
        if(serviceType != orgType) {
          serAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true); 
        }
      }
    }
    
    
    
    // The sub service type is the caller's orgType. When that differs from the converted type, the
    // sub service is named after the caller's own service.
    AccountsProto.Account.AppAccount.AppAccountService.Builder accBuilder = AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
        .setSubServiceType(orgType) //IAM's orgType
        .setAppName(serAppName != null ? serAppName : appName).setZuid(String.valueOf(appAccount.getCreatedBy()))
        .setIsExposed(isExposed).setEnvironment(environment);
    
    if(members != null) {
      List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> cm = convertToMemberProto(orgType, members);
      for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : cm) {
        accBuilder.addAccountMember(mem);
      }
    }
    
    if(appAccount.getIsPartnersOrg()) {
      AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration
      .newBuilder()
      .setConfigName(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())
      .setConfigValue(String.valueOf(1));
      
      accBuilder.addAppAccountConfiguration(appConfig);
    }
    
   Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zaid);
   // This flags the POST when the caller's orgType differs from the converted service type,
   // including when serviceType is -1.
   if(serviceType != orgType) {
     appUri.addAttribute("x-appaccount-type-missmatch", true);
   }
    // The new zaaid comes back as the resource instance string of the POST.
    String zaaid =
        RestProtoUtil
            .POST(appUri, AccountsProto.Account.AppAccount.newBuilder().setAppName(appName)
                .setScreenName(appAccount.getScreenName()).setDisplayName(appAccount.getOrgName()).setZuid(appAccount.getCreatedBy() + "")
                .setIsExposed(isExposed).setEnvironment(environment).addAppAccountService(accBuilder).setServiceType(serviceType).build())
            .getResourceInstance();
    

    // Storing the bundle type is best effort. A failure is only logged and the created account is
    // kept.
    try {
      if(IAMUtil.isValid(zaaid) && appAccount.getBundleType() != -1) {
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.BUNDLE_TYPE.getConfigName())
        .setConfigValue(String.valueOf(appAccount.getBundleType())).build();
        Accounts.getAppAccountConfigurationURI(zaid, zaaid, Integer.valueOf(orgType)).POST(conf);
      }
    }catch(Exception e) {
      LOGGER.log(Level.WARNING, "Exception while storing bundle type for {0}.EX: {1}", new Object[] {zaaid, e});
    }
    // From here on, the CRM push uses the caller's specific service name when one was resolved.
    if(serviceType != orgType && IAMUtil.isValid(serAppName) ) {
      appName = serAppName;
    }
    try {
    if(Util.isCRMPushEnabledForAppAccount(zaaid , appAccount, appName, appAccount.getIsPartnersOrg()) ) {
      LOGGER.log(Level.FINE, "CRM push enabled for zaaid {0} zuid {1} bundle type {2}",  new Object[] {zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
      boolean isValidIp = false;
      String remoteIP = null;
      try {
        // For the IP sent to CRM, an IP_Address already in the CRM mark data takes precedence.
        // Otherwise the current request's remote IP is stored into the mark data, but only when
        // valid and not private.
        if(appAccount.getCRMMarkData() != null && appAccount.getCRMMarkData().has("IP_Address")) {
          isValidIp = true;//pass the existing IP instead of the current request's IP
        }else if(IAMUtil.getCurrentRequest() != null) {
          remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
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
      // The CRM dummy org name is blanked only in the non-bundle push below.
      if(AccountsConstants.OrgType.CRM.getType() == serviceType && "CRMUser".equals(orgName)) {
        orgName = "";//CRM dummy organization name getting avoided while posting to CRM
        LOGGER.log(Level.WARNING, "@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}", new Object[] {appAccount.getZaaid(), appAccount.getCreatedBy()});
      }
      //Should initiate CRM push
      if("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false"))) {
        LOGGER.log(Level.FINE, "CRM push initiated for zaaid {0} zuid {1} bundle type {2}", new Object[] {zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
        AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(),isValidIp?appAccount.getCRMMarkData().optString("IP_Address"):remoteIP);
      }else{
        // When the app is configured as a bundle, a push happens only if the account carries a
        // bundle type. With bundle type -1 nothing is sent.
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
    
    // The creator's ticket is cleared after creation whether or not the CRM push succeeded.
    RedisMessageInterface.notifyUserTicketClear(appAccount.getCreatedBy() +"");
    // Long.parseLong throws NumberFormatException if the POST did not return a numeric id.
    return Long.parseLong(zaaid);
  }

  @Override
  public boolean changeAppAccountStatus(int orgType, long zaaid, int status) throws IAMException {
    // A missing account fails with AA103.
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAcc == null) {
      throw new IAMException(IAMException.IAMErrorCode.AA103);
    }
    // Returns false without sending a PUT when the status is unchanged. closeAppAccount relies on
    // this.
    if(appAcc.getAccountStatus() == status) {
      return false;
    }
    // The PUT targets the account's stored org type, not the caller's orgType.
    RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAccountStatus(status).build());
    return true;
  }

  /**
   * Every failure here, including AA103 for a missing account, is logged and swallowed so closing
   * is never blocked.
   */
  private void pushAppAccountCloseToCRM(int orgType, long zaaid) {
    try {
    AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAccount == null) {
      throw new IAMException(IAMException.IAMErrorCode.AA103);
    }
    AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, true);//resolves the service name for both org types and bundle types
    String serviceName = sot.getServiceName();
    //Partners will not support bundle modal , 
    if(!appAccount.getIsPartnersOrg() && Util.isCRMPushEnabledForAppAccountClose(appAccount.getZaaid(), appAccount, serviceName,false) ) {//NO I18N
      
      // The service name is re-derived from the stored account. The push is skipped when that name
      // is empty.
      serviceName = com.zoho.accounts.internal.util.Util.getAppNameFromAppAccountForCRMPush(appAccount.getZaid(), appAccount.getZaaid(), appAccount.getAppAccountService().getOrgType(), appAccount.getAppName());
      
      if( IAMUtil.isValid(serviceName) ) {
      AuditProxy.getAuditAPI().sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM, appAccount.getZaaid(), serviceName,appAccount.getCreatedBy() +"");
      }
    }
    }catch(Exception ex) {
      LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing AppAccount close to CRM", ex);
    }
  }
  
  @Override
  public boolean closeAppAccount(int orgType, long zaaid) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAcc == null) {
      throw new IAMException(IAMException.IAMErrorCode.AA103);
    }

    // An account already at status 2 counts as disabled without a PUT. Otherwise it is moved to 2
    // first.
    boolean disabled = (appAcc.getAccountStatus() == 2) ? true : changeAppAccountStatus(orgType, zaaid, 2);
    if(disabled) {      
      // All members are deleted in one call with member auditing skipped. Only deleted messages
      // that are AccountMember instances are counted, and the count stays 0 when the delete fails
      // or reports nothing.
      URI uri = Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()).addAttribute("skip.member.audit", "true");
      
      long memberCount = 0;
      if(RestProtoUtil.DELETE(uri) && uri.getDeletedMessages() != null) {
        for (Message message : uri.getDeletedMessages()) {
          if(message instanceof AccountMember) {
            memberCount+=1;
          }
        }
      }
      boolean isClosed = checkAndCloseAppAccount(appAcc, memberCount);
    
      // Emails are removed only when checkAndCloseAppAccount reports the account closed.
      if(isClosed) {
        deleteAppAccountEmails(appAcc);
      }
      try {
        deleteExternalData(orgType, zaaid);
      }
      catch (IAMException e) {
        // AA121 from external data deletion is ignored. Any other error propagates after the
        // members are already deleted, and nothing is restored.
        if(IAMException.IAMErrorCode.AA121 != e.getErrorCodeObj()) {
          throw e;
        }
      }
    }
    if(disabled) {
      // The invitation template is deleted only when the "zaid/zaaid/" folder was removed
      // permanently.
      if(AccountsSetup.getInstance().deleteDFolderPermanently(appAcc.getZaid()+"/"+zaaid+"/")) {
        RestProtoUtil.DELETE(Accounts.getAppAccountInvitationTemplateURI(appAcc.getZaid(), zaaid, orgType));
      }
      // The CRM close push runs last and cannot throw.
      pushAppAccountCloseToCRM(orgType, zaaid);
    }
    return disabled;
  }
  
  /**
   * Deletes each email of the app account in turn. A missing email is only logged. Any exception
   * stops the remaining deletions and is logged, never thrown.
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
}
