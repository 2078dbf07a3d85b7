package com.zoho.iam2.rest;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.GroupSyncServicesURI;
import com.zoho.accounts.Accounts.GroupURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Group API backed by the Accounts REST proto resources. Paged and batched reads are bounded by
 * IAMUtil.getIteratorThreshold(); the iterator methods are not supported.
 */
public class GroupAPIRestProtoImpl extends Cacheable implements com.adventnet.iam.api.GroupInternalAPI
{

  private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());

  public String addOrgGroup(String ZOID, String groupName, String description, String[] moderators ,String[] members) throws IAMException
  {
    long longZoid = Util.getLong(ZOID);
    if(Util.ORGAPI.getOrg(longZoid) == null)
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    OrgPolicy policy = Util.ORGAPI.getOrgPolicy(longZoid);
    long count = Util.ORGAPI.getOrgGroupsCount(longZoid);
    // The count is read before the create, so the check fails once the count reaches the limit.
    // With a limit of 10 and 10 existing groups, the 11th is rejected with G115.
    if(policy.getMaxAllowedGroups() <= count)
    {
      throw new IAMException(IAMErrorCode.G115);
    }
    try
    {
      List<AccountsProto.Account.Group.GroupMember> groupMembersList = null;
      // Members are attached only inside this branch. If moderators is null, the group is created
      // with no members even when members are given.
      if(moderators != null)
      {
        int membersCount = members != null ? members.length : 0;
        // Sized for moderators plus members, so the list does not grow while filling.
        groupMembersList = new ArrayList<AccountsProto.Account.Group.GroupMember>(moderators.length + membersCount);
        for(String moderator : moderators)
        {
          String zaid = RestProtoUtil.getZAIDFromZUID(moderator);
          // Every ZUID must resolve to the same account as ZOID. One mismatch aborts with G130
          // before the POST, so no group is created.
          if(zaid != null && zaid.equals(ZOID))
          {
            groupMembersList.add(AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(1).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).setZuid(moderator).build());
          }
          else
          {
            throw new IAMException(IAMErrorCode.G130);
          }
        }

        if(members != null)
        {
          for(String member : members)
          {
            String zaid = RestProtoUtil.getZAIDFromZUID(member);
            if(zaid != null && zaid.equals(ZOID))
            {
              groupMembersList.add(AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(0).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).setZuid(member).build());
            }
            else
            {
              throw new IAMException(IAMErrorCode.G130);
            }
          }
        }
      }
      AccountsProto.Account.Group.Builder group = AccountsProto.Account.Group.newBuilder()
                                                  .setGroupName(groupName)
                                                  .setGroupDescription(description)
                                                  .setGroupType(AccountsConstants.GroupType.IAM.getType());
      if(groupMembersList != null)
      {
        group.addAllGroupMember(groupMembersList);
      }
      // Returns the id of the created resource instance.
      return Accounts.getGroupURI(ZOID).POST(group.build()).getResourceInstance();
    }
    catch(Exception e)
    {
      // IAMExceptions raised by the member checks are logged and rethrown unchanged. Any other
      // failure is wrapped as Z101.
      LOGGER.log(Level.WARNING, "@@@ FAILED TO ADD ORG GROUP @@@", e); //No I18N
      if(e instanceof IAMException)
      {
        throw (IAMException)e;
      }
      throw new IAMException(IAMErrorCode.Z101, e);
    }

  }

  public AccountsProto.Account.Group.GroupLogo getGroupLogo(String ZGID) throws IAMException
  {
    return (AccountsProto.Account.Group.GroupLogo)RestProtoUtil.GET(Accounts.getGroupLogoURI(RestProtoUtil.getZAIDFromZGID(ZGID), ZGID));
  }


  @Override
  public List<com.adventnet.iam.Group> _getGroups(Long[] ZGIDs) throws IAMException {
    // Null or empty input returns null, not an empty list.
    if(ZGIDs == null || ZGIDs.length < 1)
    {
       return null;
    }
    // Requests larger than the iterator threshold are rejected with U122 before any lookup.
    if(ZGIDs.length > IAMUtil.getIteratorThreshold())
    {
      throw new IAMException(IAMErrorCode.U122);
    }
    try{
         List<com.adventnet.iam.Group> l = new ArrayList<com.adventnet.iam.Group>(ZGIDs.length);
         for(Long ZGID : ZGIDs) {
           String zaid = RestProtoUtil.getZAIDFromZGID(ZGID.longValue());
           // IDs whose account cannot be resolved, and groups the GET does not return, are skipped
           // silently. The result can be shorter than the input but keeps the input order.
           if(zaid != null) {
             GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
             // With lazy loading off, members are fetched in the same request as a sub-resource.
             if (!Util.isEnabledLazyGroupLoading()) {
               String[] subRes = {Accounts.RESOURCE.GROUPMEMBER.table()};
               guri.setSubResources(new ArrayList<String>(Arrays.asList(subRes)));
             }
             AccountsProto.Account.Group g = (AccountsProto.Account.Group) RestProtoUtil.GET(guri);
             if(g != null) {
               l.add(ProtoToZliteUtil.toGroup(g));
             }
           }
         }
         return l;
       }catch(Exception ex){
       if(ex instanceof IAMException){
       throw (IAMException)ex;
       }else{
       throw new IAMException(IAMErrorCode.Z101,ex);
       }
       }
  }

  @Override
  public long getOrgGroupsCount(long ZOID) throws IAMException
  {
    // Counts only the IAM, DEPARTMENT and ADHOC types. This is the same set that
    // internalGetOrgGroups uses for "all groups" (-1).
    Criteria crit = new Criteria(RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, new Integer[]{AccountsConstants.GroupType.IAM.getType(),
                                  AccountsConstants.GroupType.DEPARTMENT.getType(),AccountsConstants.GroupType.ADHOC.getType()});
    return RestProtoUtil.COUNT(Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(crit).build());
  }

  public VOMap<Long> getOrgGroupsCount(long ZOID, List<Integer> types) throws IAMException {
    if(ZOID == -1)
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(types == null || types.isEmpty())
    {
      throw new IAMException(IAMErrorCode.G118);
    }

    // All types are validated before any count query, so one unknown type fails with G118 and
    // nothing is queried.
    for(int type : types)
    {
      if(AccountsConstants.GroupType.valueOf(type, true) == null)
      {
        throw new IAMException(IAMErrorCode.G118);
      }
    }

    VOMap<Long> result  = new VOMap<Long>();
    for(int type:types) {
      long count = RestProtoUtil.COUNT(Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(new Criteria(RESOURCE.GROUP.GROUP_TYPE, type)).build());
      // Keys are the type as a decimal string, e.g. types [1, 3] give keys "1" and "3". A
      // duplicate type overwrites its own entry with the same count.
      result.put(String.valueOf(type), count);
    }
    return result;
  }

  /**
   * Always throws; callers must use the paged getOrgGroups overloads.
   */
  public Iterator<com.adventnet.iam.Group> getOrgGroupsIterator(long ZOID) throws IAMException
  {
    throw new UnsupportedOperationException("VOIterator is not Supported here."); //No I18N
  }

  public Iterator<com.adventnet.iam.Group> getOrgGroupsIterator(long ZOID, List<Integer> types) throws IAMException
  {
    throw new UnsupportedOperationException("VOIterator is not Supported here."); //No I18N
  }

  @Override
  public List<com.adventnet.iam.Group> getOrgGroups(long ZOID, int start, int limit) throws IAMException
  {
    List<Integer> types = new ArrayList<Integer>(1);
    // -1 is expanded to the IAM, DEPARTMENT and ADHOC types in internalGetOrgGroups.
    types.add(-1); //All groups
    // Goes to internalGetOrgGroups directly, so the start/limit range check of the list overload
    // does not apply here.
    return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
  }

  public List<com.adventnet.iam.Group> getOrgGroups(long ZOID, List<Integer> types, int start, int limit) throws IAMException
  {
    // Requires start >= 0 and 1 <= limit <= the iterator threshold; anything else is U122.
    if(start >= 0 && limit > 0 && limit<=IAMUtil.getIteratorThreshold())
    {
      return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
    }
    else
    {
      throw new IAMException(IAMErrorCode.U122);
    }
  }

  public List<com.adventnet.iam.Group> getOrgGroups(long ZOID, int type, int start, int limit) throws IAMException
  {
    List<Integer> types = new ArrayList<Integer>(1);
    types.add(type);
    // Like the all-groups overload, this skips the start/limit range check.
    return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
  }

  @Override
  public List<com.adventnet.iam.Group> internalGetOrgGroups(final long ZOID, final List<Integer> types, int start, int limit) throws IAMException
  {
    if(Util.ORGAPI.getOrg(ZOID) == null)
    { 
      throw new IAMException(IAMErrorCode.O101);
    }
    
    // Null or empty types returns null after the org check.
    if(types==null || types.isEmpty())
    {
      return null;
    }
    
    final boolean allGroups = types.contains(-1);
    
    // -1 cannot be combined with other types: [-1] is accepted, [-1, 2] is G118.
    if(allGroups && types.size()>1)
    {
      throw new IAMException(IAMErrorCode.G118);
    }
    
    try{
         Accounts.GroupURI groupURI = null;
        if(allGroups){
          Integer[] groupTypes = {AccountsConstants.GroupType.IAM.getType(),AccountsConstants.GroupType.DEPARTMENT.getType(),
      				  AccountsConstants.GroupType.ADHOC.getType()};
          groupURI = Accounts.getGroupURI(Long.valueOf(ZOID)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypes )).build();
        }
        else {
          groupURI = Accounts.getGroupURI(Long.valueOf(ZOID)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, types.toArray() )).build();
        }
        
       Accounts.GroupURI guri = ProtoToZliteUtil.toOrgGroupURIWithSubResources(groupURI);
       // Paging applies only when both start and limit differ from -1. If either is -1, every
       // matching group is fetched.
       AccountsProto.Account.Group[] gs = (AccountsProto.Account.Group[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(guri, start, limit) : RestProtoUtil.getAllMessages(guri));

       // A null fetch result is passed on as null, not as an empty list.
       if(gs == null) {
         return null;
       }
         List<com.adventnet.iam.Group> gList = new ArrayList<com.adventnet.iam.Group>(gs.length);
         for(AccountsProto.Account.Group g : gs){
           gList.add(ProtoToZliteUtil.toGroup(g));
         }
         return gList;
    }catch(Exception ex){
      if(ex instanceof IAMException) {
        throw (IAMException)ex;
      }
      else {
        throw new IAMException(IAMErrorCode.Z101,ex);
      }
    }
  }

  @Override
  public List<com.adventnet.iam.Group> getAllOrgGroups(long ZOID) throws IAMException
  {
    // Returns at most getProxyAPIResultsThreshold() groups, starting at offset 0.
    return Util.GROUPAPI.getOrgGroups(ZOID, 0, Util.getProxyAPIResultsThreshold());
  }

  public List<AccountsProto.Account.Group.GroupMember> updateGroupMembers(String zaid, String zgid,List<AccountsProto.Account.Group.GroupMember> groupMembers) throws IAMException
  {
   if(!Util.isValid(zaid) || zaid == "-1" || !Util.isValid(zgid) || zgid == "-1")
   {
     throw new IAMException(IAMErrorCode.Z103);
   }
   // Batch size must be 1 to 1000, otherwise U122.
   if(groupMembers.size() == 0 || groupMembers.size() > 1000)
    {
      throw new IAMException(IAMErrorCode.U122);
    }
     List<AccountsProto.Account.Group.GroupMember> failedlist = new ArrayList<AccountsProto.Account.Group.GroupMember>();
     // Each member is PUT on its own. A failure does not stop the loop or undo earlier PUTs; the
     // failed entries are returned, so an empty list means all succeeded.
     for(AccountsProto.Account.Group.GroupMember groupmem : groupMembers)
     {
      try
      {
       Accounts.getGroupMemberURI(zaid,zgid,groupmem.getZuid()).PUT(groupmem);
      } catch (Exception ex)
      {
       failedlist.add(groupmem);
      }
     }
   return failedlist;
  }

  /**
   * Returns false when the group is not found, and true once the sync entry is posted. Only a
   * group admin, org admin or org super admin of the group's own account may add it.
   */
  public boolean addGroupServiceSyncEntry(long ZGID, long serviceResourceId, int serviceResourceType,int appId) throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }
    if(!IAMUtil.isValidZid(String.valueOf(serviceResourceId)))
    {
      throw new IAMException(IAMErrorCode.G135);
    }
    String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
    // The account id is derived from ZGID and must be a valid id along with ZGID itself.
    if(!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID)))
    {
      throw new IAMException(IAMErrorCode.G101);
    }

    String zgid = String.valueOf(ZGID);

    Group group = Util.GROUPAPI.getGroup(ZGID);
    if(group != null)
    {
      if(Util.ORGAPI.getOrg(group.getZOID()) == null) 
      { 
        throw new IAMException(IAMErrorCode.O138); 
      }
      // The caller must belong to the same account as the group, otherwise U123.
      if(!currentUser.getZaid().equals(zaid))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      if(Util.SERVICEAPI.getService(appId)==null) 
      { 
        throw new IAMException(IAMErrorCode.S101); 
      }
      

      if(group.isGroupAdmin(currentUser.getZUID()) || currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())
      {
        GroupSyncServicesURI gpsyncuri = Accounts.getGroupSyncServicesURI(zaid, zgid);
        // The app id is stored as a string and the entry is created enabled. The
        // getGroupSyncServiceSettings filters compare against these stored forms.
        AccountsProto.Account.Group.GroupSyncServices gp = AccountsProto.Account.Group.GroupSyncServices.newBuilder().setServiceResourceId(serviceResourceId).setServiceResourceType(serviceResourceType).setAppId(Integer.toString(appId)).setIsEnabled(true).build();
        RestProtoUtil.POST(gpsyncuri,gp);
        return true;
      }
      throw new IAMException(IAMErrorCode.ACL01);
    }
    return false;
  }

  public List<com.adventnet.iam.Group> getGroupsbyServiceResourceid(long zoid,long serviceResourceId) throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();

    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }
    if(!IAMUtil.isValidZid(String.valueOf(serviceResourceId)))
    {
      throw new IAMException(IAMErrorCode.G135);
    }

    if(!IAMUtil.isValidZid(String.valueOf((zoid))))
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(Util.ORGAPI.getOrg(zoid) != null) 
    {
      // The caller's account id must equal the org id, otherwise U123.
      if(!currentUser.getZaid().equals(String.valueOf(zoid)))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      try{
      List<com.adventnet.iam.Group> groups = new ArrayList<com.adventnet.iam.Group>();
      GroupURI grpURI = Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(zoid),"_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID,serviceResourceId)).build();
      // A null fetch result returns null, not an empty list.
      AccountsProto.Account.Group[] grpProtos = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(grpURI);
      if(grpProtos == null) {
        return null;
      }
      for(AccountsProto.Account.Group grpProto : grpProtos)
      {
        String zgid = grpProto.getZgid();
        // Each match is reloaded through GROUPAPI to get the full group.
        com.adventnet.iam.Group grp = Util.GROUPAPI.getGroup(Long.valueOf(zgid));
        // Only groups that are both sync-enabled and active are returned.
        if(grp.isServiceSyncEnabled() && grp.isActive())
        {
        groups.add(grp);
        }
      }

        return groups;
      }catch(Exception ex)
      {
      // Here every failure, including IAMException, is wrapped as Z101.
      throw new IAMException(IAMErrorCode.Z101,ex);
      }
    }
    else
    {
      throw new IAMException(IAMErrorCode.O101);
    }
  }

  /**
   * Checks run in this order: caller, app id, org id, org exists, caller in org, group id, group
   * active, group in org, sync enabled. The first failure decides the error code.
   */
  public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid,int appId)throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }
    
    if(Util.SERVICEAPI.getService(appId)==null)
    {
      throw new IAMException(IAMErrorCode.S101);
    }
    
    if(!IAMUtil.isValidZid(String.valueOf(zoid)))
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(Util.ORGAPI.getOrg(zoid) != null) 
    {
      if(!currentUser.getZaid().equals(String.valueOf(zoid)))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
      if(!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(zgid)))
      {
        throw new IAMException(IAMErrorCode.G101);
      }

      Group group = Util.GROUPAPI.getGroup(zgid);
      
      if(!group.isActive())
      {
        throw new IAMException(IAMErrorCode.G131);
      }

      // The group's account must be the org's account, otherwise G133.
      if(!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid)))
      {
        throw new IAMException(IAMErrorCode.G133);
      }

      if(!group.isServiceSyncEnabled())
      {
        throw new IAMException(IAMErrorCode.G134);
      }
      try{
      // App id is matched as a string, the same form addGroupServiceSyncEntry stores.
      GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString().setCriteria(new Criteria(RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.toString(appId))).build();
      AccountsProto.Account.Group.GroupSyncServices[] grpSyncProtos = (AccountsProto.Account.Group.GroupSyncServices[]) RestProtoUtil.getAllMessages(grpSyncURI);
      return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);

      }catch(Exception ex) 
      {
        throw new IAMException(IAMErrorCode.Z101,ex);
      }
    }
    else
    {
      throw new IAMException(IAMErrorCode.O101);
    }
  }

  /**
   * Same checks as the app-id overload, with results also filtered by service resource type.
   */
  public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId,int serviceResourceType)throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }
    
    if(Util.SERVICEAPI.getService(appId)==null)
    {
      throw new IAMException(IAMErrorCode.S101);
    }
    
    if(!IAMUtil.isValidZid(String.valueOf(zoid)))
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(Util.ORGAPI.getOrg(zoid) != null) 
    {
      if(!currentUser.getZaid().equals(String.valueOf(zoid)))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
      if(!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(zgid)))
      {
        throw new IAMException(IAMErrorCode.G101);
      }

      Group group = Util.GROUPAPI.getGroup(zgid);
      
      if(!group.isActive())
      {
        throw new IAMException(IAMErrorCode.G131);
      }

      if(!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid)))
      {
        throw new IAMException(IAMErrorCode.G133);
      }

      if(!group.isServiceSyncEnabled())
      {
        throw new IAMException(IAMErrorCode.G134);
      }
      try{
      GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString()
                                        .setCriteria(new Criteria(RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.toString(appId))
                                        .and(new Criteria(RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_TYPE, serviceResourceType))).build();
      AccountsProto.Account.Group.GroupSyncServices[] grpSyncProtos = (AccountsProto.Account.Group.GroupSyncServices[]) RestProtoUtil.getAllMessages(grpSyncURI);
      return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);

      }catch(Exception ex) 
      {
        throw new IAMException(IAMErrorCode.Z101,ex);
      }

    }
    else
    {
      throw new IAMException(IAMErrorCode.O101);
    }
  }

  /**
   * Same checks as the other overloads except that the app id is not validated; results are
   * filtered only by the enabled flag.
   */
  public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid,boolean isEnabled) throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }

    if(!IAMUtil.isValidZid(String.valueOf(zoid)))
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(Util.ORGAPI.getOrg(zoid) != null) 
    {
      if(!currentUser.getZaid().equals(String.valueOf(zoid)))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
      if(!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(zgid)))
      {
        throw new IAMException(IAMErrorCode.G101);
      }

      Group group = Util.GROUPAPI.getGroup(zgid);
      
      if(!group.isActive())
      {
        throw new IAMException(IAMErrorCode.G131);
      }

      if(!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid)))
      {
        throw new IAMException(IAMErrorCode.G133);
      }

      if(!group.isServiceSyncEnabled())
      {
        throw new IAMException(IAMErrorCode.G134);
      }
      try{
      GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString().setCriteria(new Criteria(RESOURCE.GROUPSYNCSERVICES.IS_ENABLED, isEnabled)).build();
      AccountsProto.Account.Group.GroupSyncServices[] grpSyncProtos = (AccountsProto.Account.Group.GroupSyncServices[]) RestProtoUtil.getAllMessages(grpSyncURI);
      return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);

      }catch(Exception ex) 
      {
        throw new IAMException(IAMErrorCode.Z101,ex);
      }
    }
    else
    {
      throw new IAMException(IAMErrorCode.O101);
    }
  }
}
