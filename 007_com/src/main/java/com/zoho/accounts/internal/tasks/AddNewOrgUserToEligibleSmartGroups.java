/*
 * Adds one newly created org user to each smart group in the org whose formula the user satisfies.
 * runTask checks the inputs, times and logs the run, and catches every exception, while
 * addUserToSmartGroups does the work. addUserToSmartGroups re-reads the user, maps the stored user
 * status to a group-member status, then tries each smart group in turn. Per-group failures go into
 * a map that both methods share, so one failing group does not stop the others, and runTask's
 * finally block logs whatever the map holds.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddNewOrgUserToEligibleSmartGroups extends NotificationTaskRunnable{

    private static final Logger LOGGER = Logger.getLogger(AddNewOrgUserToEligibleSmartGroups.class.getName());
    private String  zaid        = null;
    private String  zuid        = null;
    private AccountsDataObject.IAMUser userRow     = null;
    /**
     * Keyed by the failing group's ZGID and holding the exception's toString(); a later failure
     * for the same ZGID replaces the earlier entry.
     */
    private Map<String, String> failedGroupsAndExceptions = new HashMap<>();
    private String remoteAppName = null;

    /**
     * zuid is read from userRow here, so a null userRow throws NullPointerException at
     * construction, before runTask's validity check can run.
     */
    public AddNewOrgUserToEligibleSmartGroups(String zaid, AccountsDataObject.IAMUser userRow, String remoteAppName){
        this.zaid       = zaid;
        this.zuid       = userRow.getZuid();
        this.userRow    = userRow;
        this.remoteAppName = remoteAppName;
    }

    public void runTask() {
        // Both the org id and the user row must pass isValid; otherwise the task only logs and
        // does no work.
        if(IAMUtil.isValid(zaid) && IAMUtil.isValid(userRow)) {
            try {
                long startTime = System.currentTimeMillis(); 
            
                LOGGER.log(Level.INFO, "Adding new org user {0} to eligible Smart Groups started. StartTime. {1}", new Object[] {zuid, startTime});

                addUserToSmartGroups();

                long endTime = System.currentTimeMillis();
                LOGGER.log(Level.INFO, "Adding new org user {0} to eligible Smart Groups completed. EndTime. {1}. Total time taken {2}", new Object[] {zuid, endTime, endTime-startTime});
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while adding new org user {0} to smart groups. Exception {1}", new Object[] {zuid, e});
            }
            finally {
                // Runs after success and after failure alike, so group failures collected before
                // an abort are still reported.
                if(IAMUtil.isValidMap(failedGroupsAndExceptions)) {
                    LOGGER.log(Level.SEVERE, "User {0} was failed to be added to the SmartGroups {1}", new Object[] {zuid, failedGroupsAndExceptions});
                }
            }
        }
        else {
            LOGGER.log(Level.INFO, "AddNewOrgUserToEligibleSmartGroups skipped due to improper params.");
        }
    }

    public void addUserToSmartGroups() throws IAMException {
        String zgid = null;

        try {
            Accounts.UserURI userURI = Accounts.getUserURI(zaid, zuid);
            // The user is fetched again through the REST layer and converted to a User value
            // object, which the smart-formula check works on.
            AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);
            User userVO = ProtoToZliteUtil.toUser(user);
            if(IAMUtil.isValid(userVO)) {
                // The member status comes from userRow's status, not from the freshly fetched
                // user.
                int groupMemberStatus = UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(userRow.getUserStatus());

                // A negative status means the user status has no group-member equivalent; throwing
                // UGM118 here aborts before any group is touched.
                if(!IAMUtil.isValidNonNegativeNumber(groupMemberStatus)) {
                    LOGGER.log(Level.WARNING, "Invalid Group Member Status for User {0}", new Object[] {userVO.getZuid()});
                    throw new IAMException(IAMException.IAMErrorCode.UGM118);
                }

                List<UnifiedGroupVO> smartGroups = Util.unifiedGroupAPI.getAllIAMSmartGroupsInTheOrg(zaid);

                if(IAMUtil.isValidCollection(smartGroups)) {
                    for(UnifiedGroupVO smartGroup : smartGroups) {
                        // Each group has its own try, so a failure is recorded in
                        // failedGroupsAndExceptions and the loop moves on to the next group.
                        try {
                            UnifiedGroupUtil.validateSmartFormulaeAndAddUserToSmartGroup(userVO, smartGroup, groupMemberStatus, remoteAppName);
                        }
                        catch (Exception e) {
                            failedGroupsAndExceptions.put(smartGroup.getZGID(), e.toString());
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Logs the failure and rethrows it, so runTask can log it again and still report the
            // collected group failures.
            LOGGER.log(Level.SEVERE, "Exception occured while adding User {0} to smart group {1}. Exception {2}", new Object[] {
                userRow.getZuid(), zgid, e});

            throw e;
        }
    }
}
