package com.zoho.iam2.rest;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.GroupMemberURI;
import com.zoho.accounts.Accounts.GroupPropertiesURI;
import com.zoho.accounts.Accounts.ParentGroupURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.GroupMemberRole;
import com.zoho.accounts.AccountsConstants.GroupPropertiesName;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI
{
    public List<GroupMember> getGroupMembers(long ZGID, int start,int limit) throws IAMException
    {
    	// Validated here only. iGetGroupMembers applies no range check, so callers going straight
    	// to it can pass any start or limit.
    	if(start<0 || limit<=0 || limit>IAMUtil.getIteratorThreshold())
    	{
    		throw new IAMException(IAMErrorCode.U122);
    	}

    	return Util.GROUPAPI.iGetGroupMembers(ZGID,start,limit);
    }
    
    @Override
    public List<GroupMember> iGetGroupMembers(long ZGID,int start,int limit) throws IAMException
    {
    	try
        {
            String zgid = String.valueOf(ZGID);
            String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
	        if(zaid == null)
	        {
	            return null;
	        }
	    	List<GroupMember> members  = RestProtoUtil.loadGroupMembers(zaid,ZGID, start, limit);
	    	// An empty page is reported as null, the same as an unknown group.
	    	return (members == null || members.isEmpty()) ? null : members;
        }
        catch(IAMException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
    }
   
    @Override
    public List<GroupMember> getDirectGroupMembers(long ZGID,int start,int limit) throws IAMException
	{
        try
        {
            // This check sits inside the try, so U122 reaches callers wrapped as Z101 like every
            // other failure.
            if(start<0 || limit<1)
            {
            	throw new IAMException(IAMErrorCode.U122);
            }
    		//check if it is valid group and fetch group information to populate in GroupMember object
    		String zgid=String.valueOf(ZGID);
            String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
            if(zaid == null)
            {
                return null;
            }
    		AccountsProto.Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(zaid,ZGID));
    		if(g==null)
    		{
    			return null;
    		}
    		Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid,zgid);
    		
    		//set criteria
    		gmuri = (GroupMemberURI) gmuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,0x01).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR,Criteria.Comparator.NOT_EQUALS,GroupMemberRole.EXTERNAL_MEMBER.getValue()))).build();
    		
    		//fetch data
    		AccountsProto.Account.Group.GroupMember[] gms = RestProtoUtil.getAllMessages(gmuri,start,limit);
    		
    		if(gms == null)
    		{
    			return null;
    		}
    		
    		//populate data
    		List<GroupMember> members = new ArrayList<>(gms.length);
    		for(AccountsProto.Account.Group.GroupMember gm : gms)
    		{
    			// The group's creator is passed along with every member row.
    			members.add(ProtoToZliteUtil.toGroupMember(g.getCreatedBy(),gm));
    		}
    		
            return members;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
	}
    
    public List<GroupMember> getDirectGroupMembers(String zgid,int status,int role) throws IAMException
    {
        if(!IAMUtil.isValidZid(zgid))
        {
            throw new IAMException(IAMErrorCode.Z101,"ZGID id should be vaild");
        }
    	
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
        
        if(!IAMUtil.isValidZid(zaid))
        {
            throw new IAMException(IAMErrorCode.O101);
        }
        AccountsProto.Account.Group group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
        
        if(group == null)
        {
            throw new IAMException(IAMErrorCode.G101);
            
        }
        
        Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,0x01);
        // A role of -1 means no role filter.
        if(role!=-1)
        {
        	criteria.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR,role));
        }
        
        if("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("dgm.status.support","false")))
        {
        	status=-1;
        }
        
        GroupMemberURI gmemURI = Accounts.getGroupMemberURI(zaid, zgid);
        // External members are excluded whatever role was asked for.
        gmemURI = gmemURI.getQueryString().setCriteria(criteria.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR,Criteria.Comparator.NOT_EQUALS,GroupMemberRole.EXTERNAL_MEMBER.getValue()))).build();
        
        try
        {
        	List<GroupMember> grpMemsList = new ArrayList<>();
            // Pages through the whole result set; there is no start or limit here.
            while(gmemURI.hasNext())
            {
                AccountsProto.Account.Group.GroupMember[] grpMems = gmemURI.next();
                if(grpMems!=null && grpMems.length>0)
                {
                	for(AccountsProto.Account.Group.GroupMember grpMem : grpMems)
                	{
                		grpMemsList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(),grpMem));
                	}
                }
            }
            // No members is reported as null, not as an empty list.
            return grpMemsList.size() > 0 ? grpMemsList : null;
        }
        catch(Exception ex)
        {
            if(ex instanceof IAMException)
            {
                throw (IAMException)ex;
            }
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
    }
    
    public List<GroupMember> _getDirectGroupMembers(String zgid,String [] zuids) throws IAMException
    {
        if(!IAMUtil.isValidZid(zgid))
        {
            throw new IAMException(IAMErrorCode.Z101,"ZGID id should be vaild");
        }
    	
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
        
        if(!IAMUtil.isValidZid(zaid))
        {
            throw new IAMException(IAMErrorCode.O101);
        }
        AccountsProto.Account.Group group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
        
        if(group == null)
        {
            throw new IAMException(IAMErrorCode.G101);
            
        }
        
        Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,0x01);
        // Unlike the other member queries, this filter does not exclude external members.
        criteria.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,Criteria.Comparator.IN,(Object[]) zuids));
        
        GroupMemberURI gmemURI = Accounts.getGroupMemberURI(zaid, zgid);
        gmemURI = gmemURI.getQueryString().setCriteria(criteria).build();
        
        try
        {
        	List<GroupMember> grpMemsList = new ArrayList<>();
        	while(gmemURI.hasNext())
            {
                AccountsProto.Account.Group.GroupMember[] grpMems = gmemURI.next();
                if(grpMems!=null && grpMems.length>0)
                {
                	for(AccountsProto.Account.Group.GroupMember grpMem : grpMems)
                	{
                		grpMemsList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(),grpMem));
                	}
                }
            }
            // No matching members is reported as null.
            return grpMemsList.size() > 0 ? grpMemsList : null;
        }
        catch(Exception ex)
        {
            if(ex instanceof IAMException)
            {
                throw (IAMException)ex;
            }
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
    }
    
    public Iterator<Group> getUserGroupsForSharingIterator(long ZUID) throws IAMException
    {
    	// UnsupportedOperationException is unchecked, so it escapes the declared IAMException.
    	throw new UnsupportedOperationException("Iterator is not supported here.");
    	
    }
    
    @Override
    public Iterator<GroupMember> getGroupMembersIterator(long ZGID) throws IAMException 
	{
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}
	
	public List<GroupMember> _getGroupMembersWithSubGroups(String zaid,long zgid,String [] zIDs) throws IAMException 
    {
    	try
        {
            if(zaid == null)
            {
                return null;
            }
            
     		AccountsProto.Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(zaid,zgid));
     		
     		// A missing group and a null or empty zIDs array both give null.
     		if(g == null || zIDs==null || zIDs.length<=0)
    		{
    			return null;
    		}
     		
     		// key is the grp id and value is List of usr ids which belong to that grp
     		HashMap<Long,List<Long>> grp_usrID=new HashMap<Long,List<Long>>();
     		List<GroupMember> list=new ArrayList<GroupMember>(zIDs.length);
     		
     		//grouping the user IDs by the group they belong to ("<zuid>-g-<zgid>" names another group)
     		for (String  zuid : zIDs)
     		{
     			long zgid1=zgid; 
     			String zuid1=zuid;
     			// An entry of the form "<zuid>-g-<zgid>" names a member of another group. For
     			// example, "123-g-456" files user 123 under group 456. If either side is empty,
     			// the whole string is kept as the zuid.
     			if(zuid.contains("-g-"))
     			{
     				String[] ug_id=zuid.split("-g-");
     				if(!ug_id[0].isEmpty() && !ug_id[1].isEmpty())
     				{
     					zgid1=Long.parseLong(ug_id[1]);
     					zuid1=ug_id[0];
     				}
     			}
     			// Zuids are bucketed per group so that each group is queried only once.
     			if (grp_usrID.containsKey(zgid1)) 
     				grp_usrID.get(zgid1).add(Long.valueOf(zuid1));
     			else
     				grp_usrID.put(zgid1, new ArrayList<Long>(Arrays.asList(Long.valueOf(zuid1))));
     		}
     			
     		for(long Zgid :grp_usrID.keySet())
     		{
     			List<Long> zuids= grp_usrID.get(Zgid);
     			// Each group in the map is searched together with its subgroups for just its own
     			// zuids.
     			List<GroupMember> gms = _getGroupMembers(zaid,Zgid,zuids.toArray(new Long[zuids.size()]));
     		
     			if(gms!=null && !gms.isEmpty())
     			{
     				list.addAll(gms);
     			}
     		}
     			
        	return list.isEmpty() ? null : list;
        }
        catch(IAMException ex)
        {
        	// API109 is turned into an empty (null) result rather than an error.
        	if(IAMErrorCode.API109==ex.getErrorCodeObj())
			{
				return null;
			}    
            throw ex;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
	}
	
	/**
     * Return the GroupMember List for a set of zuids whose member role is not external.
     * @param zgid
     * @return List<GroupMember>
     * @throws IAMException
     */
	public List<GroupMember> getGroupMembers(long zgid,Long[] zuids) throws IAMException
	{
		return _getGroupMembers(RestProtoUtil.getZAIDFromZGID(zgid),zgid,zuids);
	}
	
	@Override
	public List<GroupMember> _getGroupMembers(String zaid,long zgid,Long[] zuids) throws IAMException  
	{
		try
        {
            if(zaid == null)
            {
                return null;
            }
            AccountsProto.Account.Group group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
        
            if(group==null) // if group is not found, we need to return null.
            {
                return null;
            }
            // Copied into an ArrayList because fetchMembersFromSubGroups removes found zuids from
            // it, and the fixed-size list from Arrays.asList would throw on remove.
            List<Long> zuidsList = new ArrayList<Long>(Arrays.asList(zuids));
            // A fresh visited set is used per call, so separate lookups do not share cycle state.
            List<AccountsProto.Account.Group.GroupMember> members = fetchMembersFromSubGroups(zaid,zgid,zuidsList, new HashSet<Long>());
            List<GroupMember> membersList = new ArrayList<GroupMember>();
            if(members!=null)
            {
            	for(AccountsProto.Account.Group.GroupMember member:members)
            	{
            		// A member found through a subgroup (its parent zgid differs from the queried
            		// group) has a role of 1 or 2 reset to 0. That role is not carried over into
            		// the queried group.
            		if(!member.getParent().getZgid().equals(String.valueOf(zgid)) && (member.getIsModerator() == 1 ||  member.getIsModerator() == 2))
            		{
            			member = member.toBuilder().setIsModerator(0).build();
            		}
                    membersList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(),member));
            	}
            }
            // No matching members gives null.
            return membersList.size() > 0 ? membersList : null;
        }
        catch(IAMException ex)
        {
            throw ex;
        }
        catch(Exception ex1)
        {
            throw new IAMException(IAMErrorCode.Z101,ex1);
        }
	}

    @Override
	public List<Group> getDirectParentGroups(long zgid) throws IAMException {
		 try
	        {
	            String zgidStr = String.valueOf(zgid);
	            String zaid = RestProtoUtil.getZAIDFromZGID(zgidStr);
	            if(zaid == null)
	            {
	                return null;
	            }
	    		ParentGroupURI pguri = Accounts.getParentGroupURI(zaid,zgidStr);
	    		AccountsProto.Account.Group.ParentGroup[] parentGrps = RestProtoUtil.GETS(pguri);
	    		if(parentGrps==null)
	    		{
	    			return null;
	    		}

	    		List<Group> l = new ArrayList<>();
	    		// The threshold comes from configuration and defaults to 15. A group with more
	    		// direct parents than that fails with G122 instead of returning a partial list.
	    		long maxLimit =  Long.parseLong(AccountsConfiguration.getConfiguration("parentGroups.threshold.limit","15"));
	    		if(parentGrps.length > maxLimit )
	    		{
	    			throw new IAMException(IAMErrorCode.G122);
	    		}
				for (AccountsProto.Account.Group.ParentGroup pGrp : parentGrps) {
					// Each parent can belong to a different account, so its zaid is resolved from
					// its own zgid.
					String ZAID = RestProtoUtil.getZAIDFromZGID(pGrp.getParentZgid());
					if (ZAID != null) {
						AccountsProto.Account.Group g = (AccountsProto.Account.Group) RestProtoUtil
								.GET(Accounts.getGroupURI(ZAID, pGrp.getParentZgid()));
						if (g != null) {
							l.add(ProtoToZliteUtil.toGroup(g));
						}
					}
				}
	    		return l.isEmpty() ? null : l;
	        }
	        catch(IAMException ex)
	        {
	        	// API109 yields null; every other IAMException propagates, including G122.
	        	if(IAMErrorCode.API109==ex.getErrorCodeObj())
				{
					return null;
				}
	            throw ex;
	        }
	        catch(Exception ex)
	        {
	            throw new IAMException(IAMErrorCode.Z101,ex);
	        }
	}
	
	@Override
	public List<Group> getAllParentGroups(long zgid) throws IAMException   
	{
		 try
	        {
	            String zgidStr = String.valueOf(zgid);
	            String zaid = RestProtoUtil.getZAIDFromZGID(zgidStr);
	            if(zaid == null)
	            {
	                return null;
	            }

	    		// get immediate parents followed by across the tree parents.
				List<Group> d_parents = Util.GROUPAPI.getDirectParentGroups(zgid);
				// Dedupes ancestors by zgid while keeping the order in which they were first seen.
				// Direct parents come first, then each parent's own ancestors.
				LinkedHashMap<String,Group> parentMap = new LinkedHashMap<>();
				for(Group grp : d_parents)
				{
					List<Group> parentGrps= new ArrayList<>();
					if(!parentMap.containsKey(String.valueOf(grp.getZGID())) || parentMap.isEmpty())
					{ 
						parentMap.put(String.valueOf(grp.getZGID()),grp);
						// Only parents that are themselves subgroups have ancestors to fetch
						// recursively.
						if(isSubGroup(grp.getZGID()))
						{
							parentGrps= Util.GROUPAPI.getAllParentGroups(grp.getZGID());
						}

						if(parentGrps != null && !parentGrps.isEmpty())
						{
							for(Group g :parentGrps)
							{
								parentMap.put(String.valueOf(g.getZGID()),g);
							}
						}
					}
					// Checked after each direct parent's ancestors are merged in, so one parent's
					// chain can push the size past 100 before G124 is raised.
					if(parentMap.size() > 100) // max 100 parents are supported.
					{
						throw new IAMException(IAMErrorCode.G124);
					}
				}
				return parentMap.isEmpty() ? null :new ArrayList<>(parentMap.values());
	        }
	        catch(Exception ex)
	        {
	        	return null;
	        }
	}

	@Override
	public List<Long> getAllParentGroupIDs(long zgid) throws IAMException {
		// Only parent ZGIDs are kept, in the order getAllParentGroups returns them. Null or empty
		// gives null.
		List<Group> parentGroups= Util.GROUPAPI.getAllParentGroups(zgid);
		if(parentGroups== null || parentGroups.isEmpty())
		{
			return null;
		}
		List<Long>parentGroupIDs=new ArrayList<>();
		for(Group grp : parentGroups)
		{
			parentGroupIDs.add(grp.getZGID());
		}
		return parentGroupIDs;
	}

	/**
	 * Walks the group and then its subgroups depth-first, collecting member rows for the requested
	 * zuids. zuidsList is shared across the whole recursion and shrinks as members are found, so
	 * each zuid is returned from the first group that holds it. visitedGroups stops the walk from
	 * looping when groups nest each other.
	 */
	private List<AccountsProto.Account.Group.GroupMember> fetchMembersFromSubGroups(String zaid,long zgid,List<Long> zuidsList,Set<Long> visitedGroups) throws IAMException 
	{
		// Marked before any recursion, so a subgroup that lists this group again is skipped.
		visitedGroups.add(zgid);
		List<AccountsProto.Account.Group.GroupMember> membersList = new ArrayList<>();
		GroupMemberURI guri = Accounts.getGroupMemberURI(zaid, zgid);
		guri = (GroupMemberURI) guri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,Criteria.Comparator.IN,zuidsList.toArray(new Long[zuidsList.size()])).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR,Criteria.Comparator.NOT_EQUALS,GroupMemberRole.EXTERNAL_MEMBER.getValue()))).build();
		AccountsProto.Account.Group.GroupMember[] members = RestProtoUtil.getAllMessages(guri);
		if (members != null) {
			for (AccountsProto.Account.Group.GroupMember member : members) {
				membersList.add(member);
				// Boxing with Long.valueOf makes this List.remove(Object), which removes the zuid
				// value rather than an element at an index.
				zuidsList.remove(Long.valueOf(member.getZuid()));
			}
		}
		if (zuidsList.size() > 0) {
			// get all subgroups
			List<Group> subGroups = Util.GROUPAPI.getSubGroups(zgid);
			if (subGroups != null && subGroups.size() > 0) {
				for (Group subgroup : subGroups) {

					if (visitedGroups.contains(subgroup.getZGID())) {
						continue;
					} else {
						List<AccountsProto.Account.Group.GroupMember> subGroupMembers = fetchMembersFromSubGroups(zaid, subgroup.getZGID(),zuidsList,visitedGroups);
						if (subGroupMembers != null) {
							for (AccountsProto.Account.Group.GroupMember member : subGroupMembers) {
								membersList.add(member);
								zuidsList.remove(Long.valueOf(member.getZuid()));
							}
							// Stops scanning further subgroups once every requested zuid has been
							// found.
							if (zuidsList.isEmpty()) {
								return membersList;
							}
						}
					}
				}
			}
		}
		return membersList;
	}
	
	public boolean addGroupProperty(long ZGID,String propertyName,String propertyValue) throws IAMException 
	{
        String zgid = String.valueOf(ZGID);
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		Group g = Util.GROUPAPI.getGroup(ZGID);
        if(g!=null)
		{
			if(IAMUtil.isValid(propertyName) && IAMUtil.isValid(propertyValue))
			{
				// DEPT_ID and NO_OF_DEPT_LEVELS are reserved and cannot be set through this method
				// (G159). An unknown group, or a name or value that fails IAMUtil.isValid, returns
				// false without a call.
				if(!propertyName.equals(GroupPropertiesName.DEPT_ID.getPropName()) && !(propertyName.equals(GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName())))
				{
					GroupPropertiesURI gpuri = Accounts.getGroupPropertiesURI(zaid,zgid);
					AccountsProto.Account.Group.GroupProperties gp = AccountsProto.Account.Group.GroupProperties.newBuilder().setPropName(propertyName).setPropValue(propertyValue).build();
					RestProtoUtil.POST(gpuri,gp);
				}
				else
				{
					throw new IAMException(IAMErrorCode.G159);
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	
	@Override
	public String getGroupProperty(long ZGID, String propName) throws IAMException 
	{
        String zgid = String.valueOf(ZGID);
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		Group g = Util.GROUPAPI.getGroup(ZGID);
		if(g!=null)
		{
			AccountsProto.Account.Group.GroupProperties grpProp = RestProtoUtil.GET(Accounts.getGroupPropertiesURI(zaid,zgid,propName));
			// Null when the group or the property is absent.
			if(grpProp!=null)
			{
				return grpProp.getPropValue();
			}
		}
		return null;
	}
	
	public boolean updateGroupProperty(long ZGID, String propName, String propValue) throws IAMException 
	{
        String zgid = String.valueOf(ZGID);
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
        // An unresolvable account for the group is reported as G101 before the group itself is
        // loaded.
        if(!IAMUtil.isValidZid(zaid))
        {
        	throw new IAMException(IAMErrorCode.G101);
        }
		Group g = Util.GROUPAPI.getGroup(ZGID);
		if(g!=null)
		{
			// Inactive groups reject property changes with G131.
			if(!g.isActive())
			{
               throw new IAMException(IAMErrorCode.G131);
            }
			if(IAMUtil.isValid(propName) && IAMUtil.isValid(propValue))
			{
				// The same reserved names as addGroupProperty are refused here with G159.
				if(!propName.equals(GroupPropertiesName.DEPT_ID.getPropName()) && !(propName.equals(GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName())))
				{
					GroupPropertiesURI gpuri = Accounts.getGroupPropertiesURI(zaid,zgid,propName);
					AccountsProto.Account.Group.GroupProperties gp = AccountsProto.Account.Group.GroupProperties.newBuilder().setPropName(propName).setPropValue(propValue).build();
					RestProtoUtil.POSTonPUT(gpuri,gp);
				}
				else
				{
					throw new IAMException(IAMErrorCode.G159);
				}
			}
			else 
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
     * updates the role of the member ZUID in the group ZGID
     *
     * @param ZGID String the group in which the member's role is updated
     * @param ZUID String the member whose role is updated
     * @param role int the role which the member should get
     * @return true if role updation succeeds
     * @throws IAMException
     */
	public boolean updateOrgGroupMemberRole(String ZGID,String ZUID,int role) throws IAMException
    {
        // GROUPAPI takes the member first and the group second, the reverse of this method's
        // parameters.
        return Util.GROUPAPI.updateGroupMemberRole(IAMUtil.getLong(ZUID),IAMUtil.getLong(ZGID),role);
    }
    
    /**
     * Method to delete organization group
     *
     * @param ZGID String
     * @return boolean
     * @throws IAMException
     */
	public boolean deleteOrgGroup(String ZGID) throws IAMException
    {
        return Util.GROUPAPI.deleteGroup(IAMUtil.getLong(ZGID));
    }
    
    /**
     * Deletes an org group's email address
     * @param ZGID
     * @param email
     * @return boolean true if success false if failed
     * @throws IAMException
     */
	public boolean deleteOrgGroupEmail(String ZGID, String email) throws IAMException
    {
        UserEmail ue = Util.USERAPI.getEmail(email);
        if(ue != null)
        {
            // Only group emails are deleted here; any other or unknown email returns false.
            if(ue.isGroupEmail())
            {
                // Only confirmed emails are checked against Mail hosting. A hosted one cannot be
                // deleted (DHE101).
                if(ue.isConfirmed())
                {
                    //Email is confirmed. Check if it is a hosted one in Mail
                    if(CSPersistenceAPIImpl.isEmailHostedInMail(email))
                    {
                        throw new IAMException(IAMErrorCode.DHE101);
                    }
                }
                // The account used is the current user's zaid, not one looked up from ZGID.
                Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(IAMUtil.getCurrentUser().getZaid(), ZGID, email);
                return RestProtoUtil.DELETE(emailuri);
            }
        }
        return false;
    }
    
    /**
     * Method to delete member from group
     *
     * @param ZGID String
     * @param ZUID String
     * @return boolean
     * @throws IAMException
     */
	public boolean deleteOrgGroupMember(String ZGID,String ZUID) throws IAMException
    {
        // Member id first, group id second, matching GROUPAPI's order.
        return Util.GROUPAPI.deleteMemberFromGroup(IAMUtil.getLong(ZUID),IAMUtil.getLong(ZGID));
        
    }
    
    /**
     * Update Group displayname and description
     *
     * @param ZGID
     * @param newName New Display Name. null if not to be changed
     * @param description New Description. null if not to be changed
     * @return boolean
     * @throws IAMException
     */
	public boolean updateOrgGroup(String ZGID,String newName,String description) throws IAMException
    {
        AccountsProto.Account.Group.Builder groupBuilder = AccountsProto.Account.Group.newBuilder();
        // Fields left unset in the builder are the ones not being changed. Passing both as null
        // sends a PUT with neither field set.
        if(newName != null)
            groupBuilder.setGroupName(newName);
        if(description != null)
            groupBuilder.setGroupDescription(description);   
        RestProtoUtil.PUT(Accounts.getGroupURI(IAMUtil.getCurrentUser().getZaid(), ZGID), groupBuilder.build());
        // Always true once PUT returns; failures surface only as exceptions.
        return true;
    }
}
