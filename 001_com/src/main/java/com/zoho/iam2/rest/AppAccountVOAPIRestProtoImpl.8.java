package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.Header;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternal.ServiceOrgMemberURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * REST-backed app account operations. App accounts are handled as service orgs under a parent org
 * type, and each external member is stored as a service-org member with its roles.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI {

  public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

  @Override
  public void removeAllAccountMemberSync(int orgType, long zaaid) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    validateAppAccountStatus(appAcc);
    boolean isOrgSyncRemoved = false;
    boolean isAppAccSyncRemoved = false;
    long zaid = appAcc.getZOID();
    String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
    // On a development setup the current service's name, when one is set, replaces the name
    // derived from orgType.
    if (Util.isDevelopmentSetup()) {
      serviceName = (Util.getCurrentService() != null ? Util.getCurrentService().getServiceName()
          : serviceName);
    }
    AccountConfiguration orgConf = (AccountConfiguration) RestProtoUtil
        .GET(Accounts.getAccountConfigurationURI(zaid, AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
    if (orgConf != null) {
      String newpolVal = CSUtil.getRemovedSyncConfiguration(orgConf.getConfigValue(), String.valueOf(zaaid),
          serviceName, false);
      // A null result means nothing was removed for this zaaid and service, so the config is left
      // as it is. An empty result means the entry was the last one, so the config is deleted
      // rather than stored empty.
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
            // Each app-account config is written back under its own parent zaaid and sub-service
            // type, not the zaaid being removed.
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
    // Fails with AA114 only when neither the org-level config nor any app-account-level config
    // held an entry for this zaaid and service.
    if (!isAppAccSyncRemoved && !isOrgSyncRemoved) {
      throw new IAMException(IAMErrorCode.AA114);
    }
  }

  @Override
  public boolean addExternalMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
    // Single-role form. It delegates to the array overload with a one-element array.
    return addExternalMember(orgType, zaaid, zuid, new String[] {zarid});
  }

  public boolean addExternalMember(int orgType, long zaaid, long zuid, String[] zarids) throws IAMException {

    int orgOrgType = getParentOrgType(orgType, false);

    AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if (currAppAcc == null) {
      throw new IAMException(IAMErrorCode.AA122);
    }

    // All roles are validated before the service org is touched or the member is posted, so one
    // invalid role leaves nothing written.
    for (String zarid : zarids) {
      if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
        throw new IAMException(IAMErrorCode.AA105);
      }
    }

    boolean isAdded = checkAndAddExternalAppAccount(orgOrgType, zaaid, orgType, currAppAcc);
    if (!isAdded) {
      throw new IAMException(IAMErrorCode.SORG141);
    }

    // Member and roles go out in one POST. A ResourceException is reported as SORG142.
    try {
      AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType).POST(getAsSorgMember(zuid, zarids));
    } catch (ResourceException e) {
      LOGGER.log(Level.INFO, "Exception while adding External Member {0} -- {1}", new Object[] {zuid, e});
      throw new IAMException(IAMErrorCode.SORG142);
    }

    return true;
  }

  public Map<String, List<String>> addExternalMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException {
    // A null list returns null. An empty list still checks for and creates the service org, then
    // returns an empty map.
    if (members == null) {
      return null;
    }
    int orgOrgType = getParentOrgType(orgType, false);

    AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if (appAccount == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }

    // The service org is checked or created once, before any member is posted.
    boolean isAdded = checkAndAddExternalAppAccount(orgOrgType, zaaid, orgType, appAccount);
    if (!isAdded) {
      throw new IAMException(IAMErrorCode.SORG141);
    }

    Map<String, List<String>> result = new HashMap<String, List<String>>();

    // Each member's roles are checked before its own POST, so an invalid role skips only that
    // member. Failures are grouped by IAM error code, with SORG142 for any other exception.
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
    AppModelUtil.addOrgType(orgOrgType);
    ServiceOrg sorg = null;
    try {
      sorg = (ServiceOrg) AccountsInternal.getServiceOrgURI(orgOrgType, zaaid)
          .addSubResource(RESOURCE.SERVICEORGSUBSERVICE.table(),
              new Criteria(RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType))
          .GET();

      // The lookup is filtered to the sub-service of orgType, so a null result means that
      // sub-service has no service org yet. A new one is then created with the app account's name,
      // description, creator, exposure and environment.
      if (sorg == null) { // else Create as if app Account
        ServiceOrg.Builder serviceOrgB = ServiceOrg.newBuilder();
        OrgExposedTypes exposedType = OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
        // Exposure values with no matching OrgExposedTypes are stored as NORMAL_ORG.
        if (exposedType == null) {
          exposedType = OrgExposedTypes.NORMAL_ORG;
        }
        int isExposed = exposedType.getType();
        int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
        serviceOrgB.setOrgName(appAccount.getOrgName()).setDescription(appAccount.getDescription()).setCreatedBy(String.valueOf(appAccount.getCreatedBy()))
            .setIsExposed(isExposed).setEnvironment(environment);

        // The new service org takes zaaid as its zsoid, so later member and role URIs built from
        // zaaid address it.
        serviceOrgB.setZsoid(String.valueOf(zaaid));
        ServiceOrgSubService.Builder suborg = ServiceOrgSubService.newBuilder().setSubOrgType(orgType);

        suborg.setDescription(appAccount.getDescription()).setZuid(String.valueOf(appAccount.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
        serviceOrgB.addServiceOrgSubService(suborg);
        RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addHeader(Header.SERVICE_MIGRATION_MODE.getValue(), "true"), serviceOrgB.build());
      }
    } catch (ResourceException e) {
      LOGGER.log(Level.INFO, "Exception while creating ServiceOrg {0} -- {1}", new Object[] {zaaid, e});
    }
    // Returns true on every path. A ResourceException from the lookup or the create is logged
    // here, not thrown.
    return true;
  }


  public boolean updateExternalMemberRoles(int orgType,long zaaid, long zuid, String[] zarids,
      boolean removeExistingRoles) throws IAMException {

    AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
    if(member == null) {
      throw new IAMException(IAMErrorCode.AA123);
    }

    if(zarids != null && zarids.length >= 1) {

      List<ServiceOrgMemberRole> memberRolesList = new ArrayList<>();
      // Roles the member already holds are skipped and not validated. Only new roles are checked
      // and posted.
      for(String zarid : zarids) {
        if(!member.getZarids().contains(zarid)) {
          if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
            throw new IAMException(IAMErrorCode.AA105);
          }
          memberRolesList.add(ServiceOrgMemberRole.newBuilder().setZarid(zarid).build());
        }
      }
      // Returns false when every requested role is already held. In that case removeExistingRoles
      // is not applied either.
      if(memberRolesList.isEmpty()) {
        return false;
      }

      int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
      try {
        RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid),
            memberRolesList.toArray(new ServiceOrgMemberRole[memberRolesList.size()]));

        // Old roles are removed only after the new ones are added. If a delete fails, the member
        // keeps extra roles rather than none, and SORG143 is thrown.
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

    AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
    if(member == null) {
      throw new IAMException(IAMErrorCode.AA123);
    }
    if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
      throw new IAMException(IAMErrorCode.AA105);
    }
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

    Util.getSpamFilteredZuids(new Long[] {zuid});
    try {
      if(removeExistingRoles) {
        // The DELETE on the role collection runs before the POST. If the POST then fails, the
        // member is left without roles and SORG143 is thrown.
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

    // Null or empty zuids returns null without looking up the app account.
    if(zuids != null && zuids.length >= 1) {

      AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType,zaaid);
      if(appAccount == null) {
        throw new IAMException(IAMErrorCode.AA122);
      }
      // Roles can be changed only while the app account is enabled (AA111 otherwise).
      if(!appAccount.isEnabled()) {
        throw new IAMException(IAMErrorCode.AA111);
      }
      if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
        throw new IAMException(IAMErrorCode.AA105);
      }

      // Zuids dropped by the spam filter are neither updated nor listed in the result.
      ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
      int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
      
      Map<String, List<Long>> result = new HashMap<>();
      
      ServiceOrgMemberRole memberRole = ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();    
      // One failing zuid does not stop the loop. Each zuid ends up under "SUCCESS" or under its
      // error code, and SORG143 is used for exceptions that carry no IAM code.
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

    if(zuids != null && zuids.length >= 1) {

      // At most 500 zuids per call; more are rejected with U122 before any lookup.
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
        // For any status other than 1, every zuid is updated, unfiltered and in input order.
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

    AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAccount == null) {
      throw new IAMException(IAMErrorCode.AA122);
    }

    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

    try {
      // Only activation (status 1) passes the zuid through the spam filter before the PUT.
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

}
