/*
 * Adds one newly created org user to each smart group of the org whose formulae the user matches.
 * runTask checks the org id and user row, then times and logs addUserToSmartGroups, which fetches
 * the user again over REST and tries every smart group in turn. Failures for single groups go into
 * a shared map instead of stopping the loop, and runTask's finally block logs that map. The member
 * status comes from the user row given to the constructor, while the fetched user is what gets
 * checked against each group.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.task.TaskRunnable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddingNewOrgUserToEligibleSmartGroups extends TaskRunnable {
	
	private static final Logger LOGGER = Logger.getLogger(AddingNewOrgUserToEligibleSmartGroups.class.getName());
	
	private String zaid = null;
	private String zuid = null;
	private AccountsDataObject.IAMUser userRow = null;
	/**
	 * Keyed by group ZGID, holding the exception text; filled inside the per-group loop and read
	 * only in runTask's finally block.
	 */
	private Map<String, String> failedGroupsAndExceptions = new HashMap<String, String>();
	
	/**
	 * userRow must be non-null here because its ZUID is read at once, even though runTask checks
	 * its validity later.
	 */
	public AddingNewOrgUserToEligibleSmartGroups(String zaid, AccountsDataObject.IAMUser userRow) {
		this.zaid = zaid;
		this.zuid = userRow.getZuid();
		this.userRow = userRow;
	}

	@Override
	public void runTask() {
		
		// If either value is invalid, nothing is fetched and the task only logs that it was
		// skipped.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(userRow)) {
			try {
				long startTime = System.currentTimeMillis();
				LOGGER.log(Level.INFO, "Adding new org user {0} to eligible Smart Groups started. StartTime. {1}", new Object[] {zuid, startTime});
				
				addUserToSmartGroups();
				
				long endTime = System.currentTimeMillis();
				LOGGER.log(Level.INFO, "Adding new org user {0} to eligible Smart Groups completed. EndTime. {1}. Total time taken {2}", new Object[] {zuid, endTime, (endTime-startTime)});
			} 
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding new org user {0} to smart groups", new Object[] {zuid});
			}
			finally {
				// Runs on both success and failure, so groups that failed before an exception are
				// still reported.
				if(IAMUtil.isValidMap(failedGroupsAndExceptions)) {
					LOGGER.log(Level.SEVERE, "User {0} was failed to be added to the SmartGroups {1}", new Object[] {zuid, failedGroupsAndExceptions});
				}
			}
		}
		else {
			//Neutral case scenario
			LOGGER.log(Level.INFO, "AddingNewOrgUserToEligibleSmartGroups skipped due to improper params."); 
		}
	}
	
	public void addUserToSmartGroups() throws IAMException {
		
		String zgid = null;
		try {
			//Fetch Updated User Object.
			Accounts.UserURI userURI = Accounts.getUserURI(zaid, zuid);
			
			AccountsProto.Account.User userProto = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);
			// The REST proto is turned into the User model that the smart formula check takes.
			User user = ProtoToZliteUtil.toUser(userProto);
			
			if(IAMUtil.isValid(user)) {
				// Derived from the stored row's status, not the fetched user's; a negative result
				// aborts with UGM118 before any group is tried.
				int groupMemberStatus = UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(userRow.getUserStatus());

				//This scenario should never occur.
				if(!IAMUtil.isValidNonNegativeNumber(groupMemberStatus)) {
					LOGGER.log(Level.WARNING, "Invalid Group Member Status for User {0}", new Object[] {user.getZuid()});
					throw new IAMException(IAMException.IAMErrorCode.UGM118);
				}
			
				//Get List of All Groups in this Org first and verify if the newly created user matches formulae of any other Smart Group.
				List<UnifiedGroupVO> smartGroups = Util.unifiedGroupAPI.getAllIAMSmartGroupsInTheOrg(zaid);
				
				if(IAMUtil.isValidCollection(smartGroups)) {
					for(UnifiedGroupVO smartGroup : smartGroups) {
						
						try {
							// Each group is tried on its own; an exception is recorded under that
							// group's ZGID and the loop moves on to the next group.
							UnifiedGroupUtil.validateSmartFormulaeAndAddUserToSmartGroup(user, smartGroup, groupMemberStatus, null);
						} 
						catch (Exception e) {
							failedGroupsAndExceptions.put(smartGroup.getZGID(), e.toString());
						}
					}
				}
			}
		}	
		catch (Exception e) {
			// Logged and rethrown, so runTask's catch sees the failure.
			LOGGER.log(Level.SEVERE, "Exception occured while adding User {0} to smart group {1}", new Object[] {userRow.getZuid(), zgid});
			throw e;
		}
	}
}
