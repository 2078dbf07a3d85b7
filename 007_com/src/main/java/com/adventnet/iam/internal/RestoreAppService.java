/*
 * Carries one restore request, made of org type, zid, zaid, optional member ZUIDs and an
 * app-restoration flag. RestoreResourcesUtil.notifyAppServices queues it through
 * UserUpdateDispatcher, and notifyRestoreAppService reads it back through the package-private
 * getters.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;

import java.util.HashSet;
import java.util.Set;

public class RestoreAppService {

    private final int orgType;
    private final String zid;
    private Set<String> membersToRestore;
    private boolean isAppRestoration;
    private String parentThreadDetails;
    private final String zaid;

    public RestoreAppService(int orgType, String zid, String zaid) {
        this.orgType = orgType;
        this.zid = zid;
        this.zaid = zaid;
    }

    public void addMemberToRestore(String zuid) {
        // The set is created on the first add, so getZuidsToRestore returns null until a member is
        // added; duplicate ZUIDs collapse.
        if (membersToRestore == null) {
            membersToRestore = new HashSet<>();
        }
        membersToRestore.add(zuid);
    }

    public void setIsAppRestorationTrue() {
        isAppRestoration = true;
    }

    public void setParentThreadDetails(String parentThreadDetails) {
        this.parentThreadDetails = parentThreadDetails;
    }

    int getOrgType() {
        return orgType;
    }

    String getZID() {
        return zid;
    }

    String getZAID() {
        return zaid;
    }

    Set<String> getZuidsToRestore() {
        return membersToRestore;
    }

    boolean isAppRestoration() {
        return isAppRestoration;
    }

    boolean isValidForNotification() {
        // Notify only for non-ACCOUNTS org types that either restore the app or have a member set
        // passing IAMUtil.isValidCollection.
        return orgType != AccountsConstants.OrgType.ACCOUNTS.getType() && (isAppRestoration || IAMUtil.isValidCollection(membersToRestore));
    }

    @Override
    public String toString() {
        return "Parent Thread Detail: " + parentThreadDetails + " Zaid: " + zaid +", OrgType: " + orgType + ", zid: " + zid + ", isAppRestore: " + isAppRestoration + ", zuids: " + membersToRestore;
    }

}
