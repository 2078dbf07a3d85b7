package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AppAccountURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.ServiceOrgMemberURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountAddress;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPolicy;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI {

  public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

  /**
   * {@inheritDoc}
   */
  @Override
  public List<AppAccount> getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
    // A null or empty id array returns null instead of an empty list. More than 1000 ids are
    // rejected with U122.
    if ((zaaids == null) || (zaaids.length < 1)) {
      return null;
    }
    else if (zaaids.length > 1000) {
      throw new IAMException(IAMErrorCode.U122);
    }
    return _getAppAccounts(orgType, zaaids);
  }

  /**
   * The same 1000-id limit and the null-on-empty rule apply here. The org type must also convert,
   * or AA115 is thrown.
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
    // The account id is taken from the first zuid only, so every zuid in the batch is looked up
    // under that one account.
    String zaid = RestProtoUtil.getZAIDFromZUID(zuids[0].longValue());
    Criteria criteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
    AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = RestProtoUtil.GETS(Accounts.getAccountMemberURI(zaid, "_@DOUBLE_SLASH@", orgType).getQueryString().setCriteria(criteria).build());

    if (members == null) {
      return null;
    }
    VOMap<List<Long>> voMap = new VOMap<List<Long>>();

    // One zuid can be a member of several app accounts, so each zuid key collects a list of zaaids
    // rather than a single value.
    for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
      final String zuid = member.getZid();
      List<Long> zaaids = voMap.get(zuid);

      if (zaaids == null) {
        zaaids = new ArrayList<Long>();
        voMap.put(zuid, zaaids);
      }
      zaaids.add(IAMUtil.getLong(member.getParent().getZaaid())); 
    }
    return voMap;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AppAccount getAppAccount(int orgType, long zaaid, long zuid) throws IAMException {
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
    // Only an active membership of this zuid is matched, so an inactive member sees the account
    // without its membership data.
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
    return Util.USERAPI.getUserEmail(zaaid);
  }

  public long getMemberCount(int orgType, long zaaid) throws IAMException {
    // The status -1 requests the count without an IS_ACTIVE filter.
    return Util.appAccountVOAPI.getMemberCount(orgType, zaaid, -1);
  }

  @Override
  public long getMemberCount(int orgType, long zaaid, int status) throws IAMException {
    return getMemberCount(orgType, zaaid, status, null);
  }

  @Override
  public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException {
    return getMemberCount(orgType, zaaid, status, zarid, 1);
  }

  /**
   * The status -1 means no IS_ACTIVE filter, and a null, invalid or "-1" zarid means no role
   * filter. A role that does not belong to orgType is rejected with AA105 in either branch.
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

    // The type argument picks which members are counted: 1 counts only account members, 2 counts
    // only external service-org members, and any other value adds both, so type 0 with 7 account
    // members and 3 external ones returns 10.
    if (type != 2) {
      Accounts.AccountMemberURI accURI = Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, orgType);
      Criteria criteria = null;
      Accounts.AccountMemberURI.AccountMemberURIQueryString queryString = accURI.getQueryString();
      if (status != -1) {
        criteria = new Criteria(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, status);
      }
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
        // The role table is added as a sub-resource so the ZARID condition in the criteria can be
        // resolved. Without it the role filter has nothing to match against.
        queryString.addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table());
      }
      if (criteria != null) {
        queryString.setCriteria(criteria);
      }
      memCount += RestProtoUtil.COUNT(accURI);
    }
    if (type != 1) { // External Members
      int orgOrgType = getParentOrgType(orgType, true);
      // When there is no parent org type the external members are skipped without an error, so
      // type 2 then returns 0.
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
   * Any failure, including a lookup error, is logged and reported as false. Unlike the other
   * lookups, a disabled account is not rejected here.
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
   * The account must exist (AA103) and be enabled (AA111) before its policies are read. Null is
   * returned when there are none, and a repeated policy key keeps the last value.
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

  public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException {
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    // The address type is validated only after the account checks, so a missing or disabled
    // account is reported before Z227.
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
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    Criteria detCrt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));

    // The same criteria filter both the invitations and their attached details. Every returned
    // invitation then has at least one detail for this zaaid and service, which makes
    // getInvitationDetails(0) the matching entry.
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
    return getAppAccountInvitations(orgType, zaaid, -1);
  }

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
      // The status condition is added to detCrt, so it is also applied to the details sub-resource
      // query below.
      detCrt.and(new Criteria(RESOURCE.INVITATION.INVITE_STATUS, status));
    }
    AccountsProto.Account.Invitation[] inv = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString().setCriteria(detCrt).addSubResource(RESOURCE.INVITATIONDETAILS.table(), detCrt).build());

    // A null or empty result is returned as null. Status -1 returns invitations of every status.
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
    AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

    if(appAcc == null) {
      throw new IAMException(IAMErrorCode.AA103);
    }
    if(!appAcc.isEnabled()) {
      throw new IAMException(IAMErrorCode.AA111);
    }
    Criteria detCrt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));

    // Only invitations whose email is in the given array and that have details for this zaaid and
    // service are returned.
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
    return Util.serviceOrgAPI.getInvitation(orgType, IAMUtil.getLong(zaaid), emailId);
  }

  public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException {
    int orgOrgType = getParentOrgType(orgType, false);
    // The account is resolved with the parent org type, while the invitation URI is built from
    // both the parent and the given org type.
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
      // Results arrive in pages. Null or empty pages are skipped, and an empty overall result is
      // returned as null rather than an empty list.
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
      // IAMExceptions pass through unchanged. Any other failure, including paging errors, is
      // wrapped as Z101.
      if(ex instanceof IAMException) {
        throw (IAMException)ex;
      }
      throw new IAMException(IAMErrorCode.Z101, ex);
    }
  }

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

  public List<AppAccount> getAppAccounts(int orgType, long zaid, long zuid, String zarid) throws IAMException {
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);

    if (orgOrgType == -1) {
      throw new IAMException(IAMErrorCode.AA115);
    }
    Criteria memCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
    AppAccountURI aapUri = AppModelUtil.getAppAccountURI(String.valueOf(zaid), orgOrgType, -1, orgType, memCriteria);
    AccountsProto.Account.AppAccount accounts[] = RestProtoUtil.GETS(aapUri);
  
    List<AppAccount> appAccounts = null;
    // A null response gives null. A non-null response gives a list, which may be empty.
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

    AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);

    // Only an existing and active membership allows running as the app account.
    return (member != null) && member.isActive();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean updateMemberStatus(int orgType, long zaaid, long zuid, boolean active) throws IAMException, ResourceException {
    // The single zuid is wrapped into a one-element array so the batch update handles it.
    return updateMembersStatus(orgType, zaaid, new Long[] {zuid}, active);
  }

}
